/*
 * Callback contract: onFavoriteChange with an Element, plus onFilterFinish.
 */
package by.zenberen.app.page.core.callback;

import by.zenberen.app.data.models.Element;

public interface ElementCallBack {
	public void onFavoriteChange(Element element);
	public void onFilterFinish();
}
