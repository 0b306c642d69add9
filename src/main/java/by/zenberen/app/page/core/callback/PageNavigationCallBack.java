/*
 * Base page-to-host contract: back handling, three onSetTitle overloads (string, string with
 * subtitle, resource id), Location and Locale queries, a boolean onLoadingImages query, and a
 * toggle that takes a LocationListener and returns a Location.
 */
package by.zenberen.app.page.core.callback;

import android.location.Location;

import by.zenberen.app.core.enums.Locale;

import com.google.android.gms.location.LocationListener;

public interface PageNavigationCallBack {
	public void onBackPressed();
	public void onSetTitle(String title);
	public void onSetTitle(String title, String subTitle);
	public void onSetTitle(int title);
	public Location onGetLocation();
	public Locale onGetLocale();
	public boolean onLoadingImages();
	public Location onSetNeedFastLocationUpdater(LocationListener listener, boolean need);
}
