/*
 * Single-method contract, onSearchRequested, with no arguments or result.
 */
package by.zenberen.app.page.core.callback;

public interface SearchPageInterface {
	public void onSearchRequested();
}
