package by.zenberen.app;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import by.zenberen.app.core.Utils;
import by.zenberen.app.page.splash.PageSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher shows the language page; a choice is stored, applied, and the splash page follows. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/** Starts from the launcher, taps the language button and checks that the splash page shows. */
	private Activity choose(int button, String splashText) {
		Activity splash = Screen.launch();
		String screen = Screen.describe(splash);
		assertTrue(screen, screen.contains("[Русский]") || screen.contains("[English]"));
		splash.findViewById(button).performClick();
		Screen.idle();
		assertTrue(((FragmentActivity) splash).getSupportFragmentManager()
				.findFragmentById(R.id.content_view) instanceof PageSplash);
		assertTrue(splash.findViewById(R.id.progress) instanceof ProgressBar);
		screen = Screen.describe(splash);
		assertTrue(screen, screen.contains(splashText) && screen.contains("(progress 0/100)"));
		return splash;
	}

	@Test
	public void russianIsStoredAndShown() {
		Activity splash = choose(R.id.button_ru, "Проверка обновлений");
		assertEquals("ru", Utils.getSharedPreferences(splash, "local").getString("local", null));
	}

	@Test
	public void englishIsStoredAndShown() {
		Activity splash = choose(R.id.button_eng, "Checking for updates");
		assertEquals("en", Utils.getSharedPreferences(splash, "local").getString("local", null));
	}
}
