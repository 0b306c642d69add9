/*
 * First screen of the app. If a language is saved and the Intent does not ask to change it, it
 * applies that locale and goes straight to the splash page. Otherwise it shows the language page,
 * which calls startNext when done. The splash page drives loading through callbacks: onUpdate
 * starts Server requests, receivers are registered on this activity, and onComplite checks two
 * content providers before moving on to AuthActivity.
 */
package by.zenberen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import by.zenberen.app.R;
import by.zenberen.app.activity.base.BaseActivity;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.server.Server;
import by.zenberen.app.data.db.AddressContentProvider;
import by.zenberen.app.data.db.TransportContentProvider;
import by.zenberen.app.page.splash.OnSplashScreenCallBack;
import by.zenberen.app.page.splash.PageLang;
import by.zenberen.app.page.splash.PageSplash;

import java.util.Locale;

public class SplashActivity extends BaseActivity implements PageLang.OnPageLangCallBack, OnSplashScreenCallBack {

	private static final String	LOG			= "SplashActivity";
	
	protected void showLangChoose() {
		
		Log.d(LOG, "showLangChoose - " + (Utils.getSharedPreferences(this, "local").contains("local"))+" - "+ (!getIntent().getBooleanExtra("update_local", false)));
		// The language page is skipped only when the "local" key exists and "update_local" is not
		// true. An Intent with "update_local" true always shows the language page, even if a
		// language was saved earlier.
		if (Utils.getSharedPreferences(this, "local").contains("local") && !getIntent().getBooleanExtra("update_local", false)) {
			// This is java.util.Locale, not the app's Locale enum. The "en" default applies only
			// if the stored value is missing.
			Locale locale = new Locale(Utils.getSharedPreferences(this, "local").getString("local", "en"));
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			 // Updating the resource configuration makes the strings of the pages that follow use
			 // the chosen locale.
			 getResources().updateConfiguration(config, getResources().getDisplayMetrics());

			startNext(false);
		} else {
			switchPage(getPage(R.string.page_lang), false, true);
			
		}

	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_city_guide_splash);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showLangChoose();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void startNext(boolean choose) {
		// "first" is written with commit, which blocks until saved, before the splash page is
		// shown.
		Utils.getSharedPreferences(this, "main").edit().putBoolean("first", true).commit();
		PageSplash splash = (PageSplash) getPage(R.string.page_splash);
		// The splash page is told to update only when the launching Intent carries "update_server"
		// true. The default is false.
		splash.needUpdate(getIntent().getBooleanExtra("update_server", false));
		switchPage(splash, false, true);
	}

	@Override
	public void onBackStackChanged() {

	}

	@Override
	protected Fragment getPage(int id) {
		Fragment f = null;
		switch (id) {
		case R.string.page_lang:
			f = new PageLang();
			break;
		case R.string.page_splash:
			f = new PageSplash();
			break;
		default:
			break;
		}
		return f;
	}

	@Override
	protected boolean isNeedLocation() {
		return false;
	}

	@Override
	protected int setCurrentScreen() {
		return 0;
	}

	@Override
	public void onComplite() {
		boolean startMain = true;
		// Each cursor is closed at once, since only whether it exists matters. A null cursor from
		// either check URI keeps the activity on the splash screen.
		Cursor c = getContentResolver().query(TransportContentProvider.URI_CHECK, null, null, null, null);
		if (c != null) {
			c.close();
		} else {
			startMain = false;
		}
		
		c = getContentResolver().query(AddressContentProvider.URI_CHECK, null, null, null, null);
		if (c != null) {
			c.close();
		} else {
			startMain = false;
		}
		
		if (startMain) {
			Intent intent = new Intent(SplashActivity.this, AuthActivity.class);
			// The splash activity finishes after starting AuthActivity, so going back does not
			// return to it.
			intent.putExtra("lang", true);
			startActivity(intent);
			SplashActivity.this.finish();
		}
		
	}

	@Override
	public void onUpdate(RequestType type, long time) {
		Intent i = new Intent(getApplicationContext(), Server.class);
		i.putExtra("key", type.getId());
		// The Server service receives the request type id under "key" and the time under "time".
		i.putExtra("time", time);
		startService(i);
		
	}

	@Override
	public void onRegisterReceiver(BroadcastReceiver broadcast, IntentFilter intentFilter) {
		registerReceiver(broadcast, intentFilter);
		
	}

	@Override
	public void onUnregisterReceiver(BroadcastReceiver broadcast) {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so every call must match an earlier onRegisterReceiver.
		unregisterReceiver(broadcast);
		
	}


	@Override
	public void onTitleSet(int id) {
		onSetTitle(id);
		
	}

	@Override
	protected void onSetMainPage(boolean start) {
	
	}

}
