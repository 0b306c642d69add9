/*
 * Callback contract with one method, onFavoriteChange, taking a Category.
 */
package by.zenberen.app.page.core.callback;

import by.zenberen.app.data.models.Category;

public interface CategoryCallBack {
	public void onFavoriteChange(Category model);
}
