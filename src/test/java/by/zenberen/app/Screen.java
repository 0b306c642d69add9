package by.zenberen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts activities as Android would and tells what their screen shows.
 */
public final class Screen {

	private Screen() {
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the activity that the intent names and runs the main looper until it is idle. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the given one started last, if any. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The title and the visible texts of the activity's screen, and of a dialog over it. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		CharSequence title = toolbar != null && toolbar.isShown() ? toolbar.getTitle() : activity.getTitle();
		out.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(title).append('\n');
		texts(activity.getWindow().getDecorView(), out, toolbar);
		Dialog d = dialog();
		if (d != null) {
			out.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), out, null);
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out, View skip) {
		if (v == skip || !v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(v instanceof android.widget.Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append('\n');
		} else if (v instanceof ProgressBar) {
			ProgressBar p = (ProgressBar) v;
			out.append(p.isIndeterminate() ? "(progress)" : "(progress " + p.getProgress() + "/" + p.getMax() + ")").append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out, skip);
			}
		}
	}
}
