/*
 * PageNavigationCallBack plus onCategorySelected, which takes a Category.
 */
package by.zenberen.app.page.core.callback;

import by.zenberen.app.data.models.Category;

public interface PageCallBack extends PageNavigationCallBack{
	public void onCategorySelected(Category category);
}
