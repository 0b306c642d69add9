package by.zenberen.app;

import android.app.Activity;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.activity.MainActivity;

import static org.junit.Assert.assertTrue;

/** Runs through the app from its start as a user would, for the tests of the jobs. */
final class Runs {

	private Runs() {
	}

	/**
	 * First start: the language (R.id.button_ru or button_eng), yes to the first download, then
	 * to the map and the pictures. Returns the AuthActivity that follows.
	 */
	static Activity firstRun(int language) {
		Activity splash = Screen.launch();
		splash.findViewById(language).performClick();
		Screen.idle();
		Screen.answer(true);
		Screen.answer(true);
		Screen.answer(true);
		Activity auth = startedNext(splash);
		assertTrue(auth instanceof AuthActivity);
		return auth;
	}

	/** First start in this language, sign-in skipped: the MainActivity that AuthActivity opens. */
	static Activity catalog(int language) {
		return skipSignIn(firstRun(language));
	}

	/** Sign-in skipped on this AuthActivity: the MainActivity it opens. */
	static Activity skipSignIn(Activity auth) {
		auth.findViewById(R.id.button_none).performClick();
		Screen.idle();
		Activity main = startedNext(auth);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Waits until the activity finishes and starts the one it asked for. */
	static Activity startedNext(Activity from) {
		Screen.waitFor(from.getClass().getSimpleName() + " to finish", from::isFinishing);
		return Screen.next(from);
	}
}
