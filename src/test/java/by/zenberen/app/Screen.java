package by.zenberen.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import by.zenberen.stub.server.StubServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

	/** Starts the backend stand-in, then the manifest's launcher activity, as the home screen does. */
	public static Activity launch() {
		StubServer.start();
		newProcess();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	private static Application process;

	/**
	 * Each test installs the app anew, with its own Application and files, but Robolectric keeps
	 * the app's classes, and so their static fields, from the test before. On the first start in
	 * a test the app's own static references are cleared, as a new process would have them.
	 */
	private static void newProcess() {
		if (process == RuntimeEnvironment.getApplication()) {
			return;
		}
		process = RuntimeEnvironment.getApplication();
		try (Stream<Path> files = Files.walk(Paths.get("target/classes/by"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				String name = Paths.get("target/classes").relativize(file).toString();
				Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Screen.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
							&& !field.getType().isPrimitive() && field.getType() != String.class) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The started activities, oldest first, as the task's back stack; the top one is resumed. */
	private static final Map<Application, List<ActivityController<? extends Activity>>> STACK = new WeakHashMap<>();
	private static final Set<Activity> STOPPED = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Starts the activity that the intent names on top of the others, which stops the one below,
	 * and runs the main looper until it is idle.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		List<ActivityController<? extends Activity>> stack = STACK.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new ArrayList<>());
		if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
			STOPPED.add(stack.get(stack.size() - 1).get());
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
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

	/**
	 * Runs the main looper until it is idle. Finished activities are destroyed, and the one that
	 * comes to the top again is resumed.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		List<ActivityController<? extends Activity>> stack = STACK.get(RuntimeEnvironment.getApplication());
		for (int i = stack == null ? -1 : stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				if (!STOPPED.contains(controller.get())) {
					controller.pause().stop();
				}
				if (i == stack.size() && i > 0 && STOPPED.remove(stack.get(i - 1).get())) {
					stack.get(i - 1).restart().start().resume();
				}
				controller.destroy();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Services live as long as the application, one instance per class, as on a device. */
	private static final Map<Application, Map<String, Service>> SERVICES = new WeakHashMap<>();

	/**
	 * Hands every started service intent to its service, creating the service once, and runs
	 * the main looper. Returns whether there was any.
	 */
	@SuppressWarnings("unchecked")
	public static boolean runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Service> running = SERVICES.computeIfAbsent(app, a -> new HashMap<>());
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			String name = intent.getComponent().getClassName();
			Service service = running.get(name);
			try {
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
					running.put(name, service);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			service.onStartCommand(intent, 0, 1);
		}
		idle();
		return any;
	}

	/**
	 * Lets the app work (its services, background tasks and main looper) until the condition
	 * holds, for at most a minute.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			runServices();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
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

	/** Waits for a dialog and taps its positive or negative button. */
	public static void answer(boolean positive) {
		waitFor("a dialog", () -> dialog() != null);
		((MaterialDialog) dialog()).getActionButton(positive ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
		idle();
	}

	/**
	 * Taps the shown text as a finger would, in the dialog if one is showing, else in the activity
	 * or the given view: its nearest clickable view takes it, else the list or grid row it lies in.
	 */
	public static void click(Activity activity, String text) {
		Dialog d = dialog();
		click(d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView(), text);
	}

	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on\n" + texts(root));
		}
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		idle();
	}

	/** The shown text view with this text under the view, or null. */
	public static TextView find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String texts(View root) {
		StringBuilder out = new StringBuilder();
		texts(root, out, null);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out, View skip) {
		if (v == skip || !v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append('\n');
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
