/*
 * Settings screen. It sets the settings title in onCreate and shows PageSettings when
 * onSetMainPage is called with true. getPage always returns null because no other page is opened
 * from here, and location is not requested.
 */
package by.zenberen.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import by.zenberen.app.R;
import by.zenberen.app.activity.base.BaseActivity;
import by.zenberen.app.page.PageSettings;

public class SettingsActivity extends BaseActivity {
	@Override
	protected Fragment getPage(int id) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetTitle(R.string.page_settings);
	}

	@Override
	protected boolean isNeedLocation() {
		return false;
	}

	@Override
	protected int setCurrentScreen() {
		return R.id.main_settings;
	}

	@Override
	protected void onSetMainPage(boolean start) {
		if (start) {
			switchPage(new PageSettings(), false, true);
		}
	}

}
