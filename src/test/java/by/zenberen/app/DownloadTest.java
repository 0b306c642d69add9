package by.zenberen.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.server.Server;
import by.zenberen.app.data.db.AddressContentProvider;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.db.TransportContentProvider;
import by.zenberen.app.data.models.Category;
import by.zenberen.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 and J4: the first start downloads the three databases, the map and the pictures, given a
 * network; without one, or when the catalog database download fails, it says so and closes, and
 * the next start downloads again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void firstRunBringsEverything() {
		Activity auth = Runs.firstRun(R.id.button_eng);

		for (android.net.Uri uri : new android.net.Uri[]{TransportContentProvider.URI_CHECK, AddressContentProvider.URI_CHECK}) {
			Cursor c = auth.getContentResolver().query(uri, null, null, null, null);
			assertNotNull(uri.toString(), c);
			c.close();
		}
		SharedPreferences server = Utils.getSharedPreferences(auth, "server");
		File map = new File(Utils.getMapFolderPath(auth) + server.getString("map_name_en", ""));
		assertTrue(map.isFile());
		assertEquals(map.length(), server.getLong("map_size_en", -1));
		assertEquals(5, new File(Utils.getImageFolderPathServer(auth)).list().length);

		GuideDataSource db = GuideDataSource.getInstance(auth);
		assertEquals("Vasilki Cafe", db.getElement(281, Locale.EN).getName());
		assertEquals("Кафе «Васильки»", db.getElement(281, Locale.RU).getName());
		String ru = Arrays.toString(names(db.getCategories(Locale.RU, false)));
		String en = Arrays.toString(names(db.getCategories(Locale.EN, false)));
		assertTrue(ru, ru.contains("Питание") && ru.contains("Финансы"));
		assertTrue(en, en.contains("Food") && en.contains("Money"));

		// The address provider counts the rows it changes, and a closed address database opens again.
		ContentValues korpus = new ContentValues();
		korpus.put(DBAddress.COLUMN_KORPUS, "2");
		String[] id = {"1003"};
		assertEquals(1, auth.getContentResolver().update(AddressContentProvider.URI_ADDRESS, korpus, DBAddress.COLUMN_ID + " = ?", id));
		assertEquals(1, auth.getContentResolver().delete(AddressContentProvider.URI_ADDRESS, DBAddress.COLUMN_ID + " = ?", id));
		DBAddress.getInstance().close();
		assertNotNull(DBAddress.getAddress(auth, Locale.EN));
	}

	@Test
	public void firstRunWithoutNetworkSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Screen.launch();
		splash.findViewById(R.id.button_eng).performClick();
		Screen.idle();
		Screen.answer(true);
		Screen.waitFor("a dialog", () -> Screen.dialog() != null);
		assertTrue(Screen.describe(splash), Screen.describe(splash).contains(splash.getString(R.string.dialog_message_update_no_internet)));
		Screen.answer(true);
		assertTrue(splash.isFinishing());

		// The next start, with a network: no data came, so declining the first download still closes.
		shadowOf(cm).setActiveNetworkInfo(network);
		Activity again = Screen.launch();
		Screen.waitFor("a dialog", () -> Screen.dialog() != null);
		assertTrue(Screen.describe(again), Screen.describe(again).contains(again.getString(R.string.dialog_message_update_first)));
		Screen.answer(false);
		assertTrue(again.isFinishing());
	}

	@Test
	public void droppedDatabaseDownloadSaysSoAndCloses() {
		StubServer server = StubServer.start();
		server.setFailing(true);
		try {
			Activity splash = firstDownloadFails();
			Screen.answer(true);
			assertTrue(splash.isFinishing());
			server.setFailing(false);
			// The stops' download that started beside it ends first; the Server service stays.
			Screen.waitFor("the stops' download", () -> Utils.getSharedPreferences(splash, "server").contains("trantime"));

			Activity again = Screen.launch();
			Screen.answer(true);
			Screen.answer(true);
			Screen.answer(true);
			assertTrue(Runs.startedNext(again) instanceof AuthActivity);
		} finally {
			server.setFailing(false);
		}
	}

	/** J2: a catalog database the backend answers with an error status is reported as not loaded. */
	@Test
	public void databaseErrorAnswerIsReported() {
		StubServer server = StubServer.start();
		server.setFailingPath("/bitrix/CityGuideDB.zip");
		try {
			firstDownloadFails();
		} finally {
			server.setFailingPath(null);
		}
	}

	/** J4: a map the backend answers with an error status is reported, not kept as the map. */
	@Test
	public void mapErrorAnswerIsReported() {
		StubServer server = StubServer.start();
		server.setFailingPath("/minsk/karta/minsk_en.map");
		try {
			Activity splash = Screen.launch();
			splash.findViewById(R.id.button_eng).performClick();
			Screen.idle();
			Screen.answer(true);
			Screen.answer(true);
			String old = splash.getString(R.string.dialog_message_data_old);
			Screen.waitFor("the map's end", () -> Screen.dialog() != null);
			assertTrue(Screen.describe(splash), Screen.describe(splash).contains(old));
			assertFalse(Utils.getSharedPreferences(splash, "server").contains("map_name_en"));
		} finally {
			server.setFailingPath(null);
		}
	}

	/**
	 * J4: the pictures' download reports its progress as a fraction, and pictures that cannot be
	 * unpacked (a folder stands where one goes) are reported, not taken as loaded.
	 */
	@Test
	public void unpackedPicturesFailureIsReported() throws IOException {
		File inTheWay = new File(Utils.getImageFolderPathServer(RuntimeEnvironment.getApplication()) + "element_281_vasilki.png");
		assertTrue(inTheWay.mkdirs() && new File(inTheWay, "in the way").createNewFile());
		Activity splash = Screen.launch();
		splash.findViewById(R.id.button_eng).performClick();
		Screen.idle();
		Screen.answer(true);
		Screen.answer(true);
		Screen.answer(true);
		Screen.waitFor("the pictures' end", () -> splash.isFinishing() || Screen.dialog() != null);
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getIntExtra(Server.KEY_KEY, 0) == RequestType.REQUEST_UPDATE_IMAGES.getId() && i.hasExtra("progress")) {
				float progress = i.getFloatExtra("progress", 0);
				assertTrue(String.valueOf(progress), progress >= 0 && progress <= 1);
			}
		}
		assertTrue(Screen.describe(splash), Screen.describe(splash).contains(splash.getString(R.string.dialog_message_data_old)));
		assertFalse(Utils.getSharedPreferences(splash, "server").contains("imagestime"));
	}

	/** First start in English, yes to the first download: waits until the splash says that no data came. */
	private static Activity firstDownloadFails() {
		Activity splash = Screen.launch();
		splash.findViewById(R.id.button_eng).performClick();
		Screen.idle();
		Screen.answer(true);
		String noData = splash.getString(R.string.dialog_message_no_data);
		Screen.waitFor("the download error", () -> Screen.describe(splash).contains(noData));
		return splash;
	}

	private static String[] names(Category[] categories) {
		String[] names = new String[categories.length];
		for (int i = 0; i < categories.length; i++) {
			names[i] = categories[i].getName();
		}
		return names;
	}
}
