/*
 * Base page that, when attached, keeps the host activity as its PageCategoryCallBack listener. It
 * fails with a ClassCastException naming the activity if the host lacks that interface.
 */
package by.zenberen.app.page.base;

import android.app.Activity;

import by.zenberen.app.page.core.callback.PageCategoryCallBack;

public class BasePageCategoty extends BasePage {
	protected PageCategoryCallBack listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (PageCategoryCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PageCategoryCallBack");
		}
	}
}
