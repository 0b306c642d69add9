package by.zenberen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.activity.MainActivity;
import by.zenberen.app.core.Utils;
import by.zenreno.social.login.button.UserLoginButtonTwitter;
import by.zenreno.social.login.button.UserLoginButtonVK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: on the AuthActivity of a first run, sign in with Twitter or VK through their web login
 * pages (served by the sign-in stand-in), or skip; log out from Settings; leave or deny a web login.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void twitterSignsInAndIsKept() throws Exception {
		Activity auth = Runs.firstRun(R.id.button_eng);
		webLogin(auth, "Sign in with Twitter", Answer.ALLOW);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// the redirect's verifier stays out of the log
			assertFalse(item.msg, String.valueOf(item.msg).contains("oauth_verifier"));
		}
		Activity main = Runs.startedNext(auth);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		assertEquals("{firstName=olga_minsk, idSocial=3, lastName=Olga Kovalenko}", social(main));
		assertEnters(nextStart());
		// The session restored from the kept token pair is one that Twitter takes.
		SharedPreferences sp = Utils.getSharedPreferences(main, "social");
		AccessToken token = new AccessToken(sp.getString("twitter_accessToken", null), sp.getString("twitter_accessTokenSecret", null));
		Twitter restored = UserLoginButtonTwitter.createTwitterFactory().getInstance(token);
		assertEquals("olga_minsk", restored.showUser(token.getUserId()).getScreenName());
	}

	@Test
	public void buttonsWorkInAContainerOfAnotherHost() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		webLogin(auth, "Sign in with Twitter", Answer.ALLOW);
		FragmentActivity main = (FragmentActivity) Runs.startedNext(auth);
		// MainActivity takes no button events; the buttons go into its content view.
		UserLoginButtonTwitter twitter = new UserLoginButtonTwitter();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, twitter)
				.add(android.R.id.content, new UserLoginButtonVK()).commitNow();
		String screen = Screen.describe(main);
		assertTrue(screen, screen.contains("[Sign out of Twitter]") && screen.contains("[Sign in with VK]"));
		twitter.login();
	}

	@Test
	public void vkSignsInAndIsKept() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		webLogin(auth, "Sign in with VK", Answer.ALLOW);
		Activity main = Runs.startedNext(auth);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		assertEquals("{firstName=Ivan, idSocial=1, lastName=Sidorov}", social(main));
		assertEnters(nextStart());
	}

	@Test
	public void skipEntersWithoutNames() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		auth.findViewById(R.id.button_none).performClick();
		Activity main = Runs.startedNext(auth);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		assertEquals("{idSocial=0}", social(main));
		assertEnters(nextStart());
	}

	@Test
	public void logoutFromSettingsAsksAgain() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		webLogin(auth, "Sign in with Twitter", Answer.ALLOW);
		Activity main = Runs.startedNext(auth);
		main.findViewById(R.id.main_settings).performClick();
		Activity settings = Screen.next(main);
		Screen.click(settings, settings.getString(R.string.settings_auth_logout));
		Activity logout = Screen.next(settings);
		assertTrue(String.valueOf(logout), logout instanceof AuthActivity);
		assertAsks(logout);
		assertEquals("{}", Utils.getSharedPreferences(logout, "social").getAll().toString());
		assertAsks(nextStart());
	}

	@Test
	public void leavingOrDenyingWebLoginStaysOnAuth() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		webLogin(auth, "Sign in with Twitter", Answer.BACK);
		assertAsks(auth);
		assertFalse(auth.findViewById(R.id.progress).isShown());
		assertEquals("{}", social(auth));
		for (Answer answer : new Answer[]{Answer.BACK, Answer.DENY}) {
			int toasts = ShadowToast.shownToastCount();
			webLogin(auth, "Sign in with VK", answer);
			assertAsks(auth);
			assertEquals(answer.name(), toasts + 1, ShadowToast.shownToastCount());
			assertEquals("{}", Utils.getSharedPreferences(auth, "social").getAll().toString());
		}
		assertEquals(auth.getString(by.zenreno.socialapi.R.string.error_vk), ShadowToast.getTextOfLatestToast());
		assertEquals("{idSocial=0}", social(Runs.skipSignIn(auth)));
	}

	/** What the user does on a web login page. */
	private enum Answer {ALLOW, DENY, BACK}

	/**
	 * Taps the network's button and plays the browser on the web login page it opens: allows the
	 * app there, denies it, or leaves with back. The page's result goes back to AuthActivity.
	 */
	private static void webLogin(Activity auth, String button, Answer answer) throws IOException {
		ShadowActivity shadow = shadowOf(auth);
		// Robolectric keeps the app's starts in one list, and those for a result in another.
		while (shadow.getNextStartedActivityForResult() != null) {
			// started before the click
		}
		Screen.click(auth, button);
		Screen.waitFor("the web login", () -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertSame(started.intent, shadow.getNextStartedActivity());
		Activity web = Screen.start(started.intent);
		if (answer != Answer.BACK) {
			// The login page answers with a redirect, which the WebView reports to its client.
			WebView view = web.findViewById(by.zenreno.socialapi.R.id.web);
			String location = answer == Answer.ALLOW ? redirect(started.intent.getStringExtra("url"))
					: started.intent.getStringExtra("redirect_url") + "#error=access_denied&error_reason=user_denied";
			shadowOf(view).getWebViewClient().onPageStarted(view, location, null);
		} else {
			web.onBackPressed();
		}
		Screen.idle();
		assertTrue(web.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		Screen.idle();
	}

	/** The login page's answer: where it sends the browser. */
	private static String redirect(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Starts the app again and returns the AuthActivity the splash opens. */
	private static Activity nextStart() {
		started(MainActivity.class);
		Activity splash = Screen.launch();
		Activity auth = Runs.startedNext(splash);
		assertTrue(String.valueOf(auth), auth instanceof AuthActivity);
		return auth;
	}

	/** The AuthActivity enters the app at once, opening MainActivity once. */
	private static void assertEnters(Activity auth) {
		Screen.idle();
		assertTrue(auth.isFinishing());
		assertEquals(1, started(MainActivity.class));
	}

	/** The AuthActivity stays, showing the sign-in choices, and opens no MainActivity. */
	private static void assertAsks(Activity auth) {
		Screen.idle();
		assertFalse(auth.isFinishing());
		assertEquals(0, started(MainActivity.class));
		String screen = Screen.describe(auth);
		assertTrue(screen, screen.contains("[Sign in with Twitter]") && screen.contains("[Sign in with VK]"));
	}

	/**
	 * How many of the activity starts not yet taken were of this class; takes them all. (Under
	 * Robolectric a finished activity is never stopped: the first run's splash keeps its receiver
	 * and opens an AuthActivity again on the next start, which is left alone here.)
	 */
	private static int started(Class<? extends Activity> type) {
		int count = 0;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				count++;
			}
		}
		return count;
	}

	/** The app's own keys of the "social" preferences. */
	private static String social(Activity activity) {
		SharedPreferences sp = Utils.getSharedPreferences(activity, "social");
		Map<String, Object> own = new TreeMap<>();
		for (String key : new String[]{"idSocial", "firstName", "lastName"}) {
			if (sp.contains(key)) {
				own.put(key, sp.getAll().get(key));
			}
		}
		return own.toString();
	}
}
