/*
 * Receives each request's outcome: success, error, or progress update.
 */
package by.zenberen.app.core.server;

public interface OnRequestCallBack {
	
	public void onLoadOk(Request request);
	
	public void onLoadError(Request request);
	
	public void onProgressUpdate(Request request);

}
