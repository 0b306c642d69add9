/*
 * Two calls taking the SearchPageInterface that starts or stops searching.
 */
package by.zenberen.app.page.core.callback;

public interface PageSearchCallBack {
	
	public void onPageSearchStart(SearchPageInterface page);
	public void onPageSearchStop(SearchPageInterface page);
}
