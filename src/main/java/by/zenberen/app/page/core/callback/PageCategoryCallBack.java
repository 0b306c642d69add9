/*
 * Extends PageNavigationCallBack with three calls: a Category, an Element, and a category id for
 * onShowMap.
 */
package by.zenberen.app.page.core.callback;

import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;

public interface PageCategoryCallBack extends PageNavigationCallBack {
	void onCategorySelected(Category category);
	void onElementsSelect(Element element);
	void onShowMap(int categoryId);
}
