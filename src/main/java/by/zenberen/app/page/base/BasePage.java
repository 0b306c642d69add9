package by.zenberen.app.page.base;

import android.support.v4.app.Fragment;

/**
 * Base of every page that an activity hosts in R.id.content_view.
 */
public class BasePage extends Fragment {

	/**
	 * The host activity asks the current page first. Returning true means the page consumed the
	 * back press.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
