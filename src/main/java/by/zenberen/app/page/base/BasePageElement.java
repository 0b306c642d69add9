package by.zenberen.app.page.base;

import android.app.Activity;

import by.zenberen.app.page.core.callback.PageElementCallBack;

public class BasePageElement extends BasePage {
	protected PageElementCallBack listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement PageElementCallBack, or attaching throws
			// ClassCastException naming it.
			listener = (PageElementCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PageElementCallBack");
		}
	}
}
