/*
 * Extends PageNavigationCallBack with element selection, a progress toggle, two onShowMap
 * overloads (a list or a single Element, each with a category id), review writing and posting, and
 * onNeedLogin.
 */
package by.zenberen.app.page.core.callback;

import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.ReviewModel;

import java.util.List;

public interface PageElementCallBack extends PageNavigationCallBack {
	public void onElementsSelect(Element element);
	public void onShowProgress(boolean show);
	public void onShowMap(List<Element> elements, int categoryId);
	public void onShowMap(Element element, int categoryId);
	public void onWriteReview(Element element);
	public void onPostReview(ReviewModel model);
	public void onNeedLogin();
}
