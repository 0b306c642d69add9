/*
 * Language choice page: two buttons store "ru" or "en" in the "local" preference group, switch the
 * default Locale and the resources' configuration to it, then call the host's startNext(true).
 * PageSplash later reads the same "local" value, defaulting to "en", to pick its map record.
 */
package by.zenberen.app.page.splash;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.page.base.BasePage;

import java.util.Locale;

public class PageLang extends BasePage implements View.OnClickListener {
	// Container Activity must implement this interface
	public interface OnPageLangCallBack {
		public void startNext(boolean needChange);
		public void onTitleSet(int title);
	}
	protected OnPageLangCallBack listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast is checked once at attach, so a host without the callback fails here with a
			// message naming it, not later at a button press.
			listener = (OnPageLangCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPageLangCallBack");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("PageLang", "PageLang");
		// The title is passed as a string resource id, not text.
		listener.onTitleSet(R.string.page_lang_diz);
		View v = inflater.inflate(R.layout.lang_activity, container, false);
		v.findViewById(R.id.button_eng).setOnClickListener(this);
		v.findViewById(R.id.button_ru).setOnClickListener(this);
		return v;
	}
	
	private void onChangeLocal(String lang){
		// commit writes synchronously, so the choice is stored before the locale switch and
		// startNext run.
		Utils.getSharedPreferences(getActivity(), "local").edit().putString("local", lang).commit();
		Locale locale = new Locale(lang); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // A fresh Configuration holding only the new locale is applied to this app's resources, so
        // strings loaded after this point come in the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        
		// Always true here, as the only callers pass "ru" or "en" from the two buttons.
		listener.startNext(true);
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through both cases and does nothing.
		switch (v.getId()) {
		case R.id.button_ru: {
			onChangeLocal("ru");
			break;
		}
		case R.id.button_eng: {
			onChangeLocal("en");
			break;
		}
		}	
	}

}
