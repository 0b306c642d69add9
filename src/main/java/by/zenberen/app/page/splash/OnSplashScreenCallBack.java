/*
 * Host contract PageSplash casts its activity to: finish or complete startup, start an update with
 * a RequestType and a time, query map existence, register or unregister receivers, and hide or
 * show the action bar.
 */
package by.zenberen.app.page.splash;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import by.zenberen.app.core.enums.RequestType;

public interface OnSplashScreenCallBack {
	void finish();
	void onComplite();
	void onUpdate(RequestType update, long time);
	boolean isMapExist();
	boolean isMapExistDialog();
	void onUnregisterReceiver(BroadcastReceiver receiver);
	void onRegisterReceiver(BroadcastReceiver receiver, IntentFilter filters);
	void hideActionBar();
	void showActionBar();
}
