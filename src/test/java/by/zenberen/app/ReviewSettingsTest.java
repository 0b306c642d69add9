package by.zenberen.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.activity.MainActivity;
import by.zenberen.app.activity.SettingsActivity;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.page.PageElement;
import by.zenberen.app.page.PageReviewPost;
import by.zenberen.stub.server.StubServer;
import by.zenreno.social.Account;
import by.zenreno.social.SocialEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: a review written on PageReviewPost goes to the backend and comes back on PageElement.
 * J10: the settings page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ReviewSettingsTest {

	private static Fragment page(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_view);
	}

	/** Category grid -> category -> element, by their shown names. */
	private static void openElement(Activity main, String category, String element) {
		Screen.click(main, category);
		Screen.waitFor("the element list", () -> main.findViewById(R.id.list) != null
				&& ((ListView) main.findViewById(R.id.list)).getCount() > 1);
		Screen.click(main, element);
		assertTrue(page(main) instanceof PageElement);
	}

	/**
	 * Skipped sign-in: writing a review asks to sign in first. Signed in, a too-short text gets a
	 * warning and nothing is sent; a proper one goes to the backend, and the element shows it.
	 */
	@Test
	public void reviewIsPostedAndShown() {
		Activity main = Runs.catalog(R.id.button_eng);
		openElement(main, "Food", "Pizza Tempo");
		Screen.click(main, "Write a review");
		assertTrue(Screen.describe(main), Screen.describe(main).contains("Sign in to write a review."));
		Screen.click(main, "Sign in");
		Activity auth = Screen.next(main);
		assertTrue(auth instanceof AuthActivity);
		// What the sign-in button hands over once the network has signed the user in.
		Account account = new Account(SocialEnum.TWITTER);
		account.firstName = "Anna";
		account.lastName = "Smith";
		((AuthActivity) auth).onLoggedIn(false, null, account);
		assertTrue(auth.isFinishing());
		Screen.idle();

		Screen.click(main, "Write a review");
		assertTrue(page(main) instanceof PageReviewPost);
		assertEquals("Anna Smith", ((EditText) main.findViewById(R.id.review_edit_name)).getText().toString());
		EditText text = main.findViewById(R.id.review_edit_text);
		text.setText("Too short");
		shadowOf(main).clickMenuItem(R.id.action_send);
		Screen.idle();
		assertTrue(Screen.describe(main), Screen.describe(main).contains("The review is too short"));
		assertNull(shadowOf(main.getApplication()).peekNextStartedService());
		Screen.answer(true);

		text.setText("Thin crust, quick service.");
		shadowOf(main).clickMenuItem(R.id.action_send);
		Screen.idle();
		assertTrue(page(main) instanceof PageElement);
		Screen.waitFor("the new review", () -> Screen.describe(main).contains("Thin crust, quick service."));
		assertTrue(Screen.describe(main).contains("Anna Smith"));

		// Leaving the place at once after sending: the topic the backend opens is still stored.
		main.onBackPressed();
		Screen.idle();
		main.onBackPressed();
		Screen.idle();
		openElement(main, "Places of interest", "Red Church");
		Screen.click(main, "Write a review");
		((EditText) main.findViewById(R.id.review_edit_text)).setText("Quiet inside, worth a visit.");
		shadowOf(main).clickMenuItem(R.id.action_send);
		Screen.idle();
		main.onBackPressed();
		Screen.idle();
		GuideDataSource db = GuideDataSource.getInstance(main);
		Screen.waitFor("the new topic", () -> db.getElement(323, Locale.EN).getTopiId() > 0);
	}

	/** A review the backend answers with an error status is reported as not sent. */
	@Test
	public void refusedReviewIsReported() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		Account account = new Account(SocialEnum.TWITTER);
		account.firstName = "Anna";
		account.lastName = "Smith";
		((AuthActivity) auth).onLoggedIn(false, null, account);
		Activity main = Runs.startedNext(auth);
		openElement(main, "Food", "Pizza Tempo");
		Screen.click(main, "Write a review");
		((EditText) main.findViewById(R.id.review_edit_text)).setText("Thin crust, quick service.");
		StubServer server = StubServer.start();
		server.setFailing(true);
		try {
			shadowOf(main).clickMenuItem(R.id.action_send);
			String ok = main.getString(R.string.message_review_post_ok);
			String error = main.getString(R.string.message_review_post_error);
			Screen.waitFor("the backend's answer", () -> ok.equals(ShadowToast.getTextOfLatestToast())
					|| error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(error, ShadowToast.getTextOfLatestToast());
		} finally {
			server.setFailing(false);
		}
	}

	/** Settings from the bottom bar of the given screen. */
	private static Activity settings(Activity from) {
		Screen.click(from, "Settings");
		Activity settings = Screen.next(from);
		assertTrue(settings instanceof SettingsActivity);
		return settings;
	}

	/** The splash the settings page restarted, through its questions, to the catalog. */
	private static Activity throughSplash(Activity splash) {
		while (true) {
			Screen.waitFor("the splash to end or ask", () -> splash.isFinishing() || Screen.dialog() != null);
			if (splash.isFinishing()) {
				break;
			}
			Screen.answer(true);
		}
		Activity auth = Screen.next(splash);
		assertTrue(auth instanceof AuthActivity);
		Activity main = Runs.startedNext(auth);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/**
	 * Settings shows the version, writes to the developers, rates the app, updates the data from
	 * the backend, and switches the language, after which the catalog comes back in Russian.
	 */
	@Test
	public void settings() {
		Activity settings = settings(Runs.catalog(R.id.button_eng));
		assertTrue(Screen.describe(settings), Screen.describe(settings).contains("Version 1.0.3.1, © 2015"));

		Screen.click(settings, "Write to us");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{"support@cityguide.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("City Guide", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Screen.click(settings, "Rate the app");
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=by.zenberen.app", market.getDataString());

		// The stand-in lives as long as the test JVM: the change is undone for the other tests.
		StubServer.start().renameElement(281, "Кафе «Васильки-2»", "Vasilki Two");
		Activity main;
		try {
			Screen.click(settings, "Update the data");
			main = throughSplash(Runs.startedNext(settings));
		} finally {
			StubServer.start().renameElement(281, "Кафе «Васильки»", "Vasilki Cafe");
		}
		assertEquals("Vasilki Two", GuideDataSource.getInstance(main).getElement(281, Locale.EN).getName());

		settings = settings(main);
		Screen.click(settings, "Language");
		Activity splash = Runs.startedNext(settings);
		splash.findViewById(R.id.button_ru).performClick();
		main = throughSplash(splash);
		String screen = Screen.describe(main);
		assertTrue(screen, screen.contains("Питание") && screen.contains("Финансы"));
	}
}
