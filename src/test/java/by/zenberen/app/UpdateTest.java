package by.zenberen.app;

import android.app.Activity;
import android.content.SharedPreferences;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.data.models.Property;
import by.zenberen.stub.server.StubServer;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J3: an update after a day brings what changed on the backend, a failed one offers the data
 * there is; J4: an unchanged map stays, and a newer one that fails to download lets the start go
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void updateAfterADayBringsTheChanges() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		StubServer server = StubServer.start();
		server.renameElement(283, "Пиццерия «Темпо»", "Tempo Pizzeria");
		server.deleteElement(284);
		server.addAddress(1100, "Сурганова", "Surganova St.", 7, "", 1, 53.92, 27.59);
		aDayLater(auth);

		File map = new File(Utils.getMapFolderPath(auth) + Utils.getSharedPreferences(auth, "server").getString("map_name_en", ""));
		assertTrue(map.setLastModified(1000000000000L));

		Activity splash = Screen.launch();
		Screen.answer(true);
		// J4: the unchanged map is neither offered nor downloaded again.
		assertTrue(Runs.startedNext(splash) instanceof AuthActivity);
		assertEquals(1000000000000L, map.lastModified());
		assertChanged(auth);
		// Pizza Tempo's list of delivery kinds came with an empty (null) entry; the other is kept.
		Property delivery = GuideDataSource.getInstance(auth).getElement(283, Locale.RU).getProperties().stream()
				.filter(p -> p.getId() == 105).findFirst().get();
		assertEquals("самовывоз", delivery.getValue());
	}

	@Test
	public void failedUpdateOffersTheDataThereIs() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		StubServer server = StubServer.start();
		server.setFailing(true);
		try {
			aDayLater(auth);
			Activity splash = updateFails();
			Screen.answer(true);
			Activity main = Runs.skipSignIn(Runs.startedNext(splash));
			assertTrue(Screen.describe(main), Screen.describe(main).contains("Food"));

			splash = updateFails();
			Screen.answer(false);
			assertTrue(splash.isFinishing());

			// Dismissed with back, the offer closes the app as its Cancel does.
			splash = updateFails();
			Screen.dialog().onBackPressed();
			Screen.idle();
			assertTrue(splash.isFinishing());
		} finally {
			server.setFailing(false);
		}
	}

	@Test
	public void failedNewerMapGoesOnToSignIn() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		aDayLater(auth);
		SharedPreferences server = Utils.getSharedPreferences(auth, "server");
		server.edit().putLong("map_time_en", 0L).commit();
		File map = new File(Utils.getMapFolderPath(auth) + server.getString("map_name_en", ""));
		// A folder that is not empty stands where the map goes, so writing the map fails.
		assertTrue(map.delete() && map.mkdir() && new File(map, "in the way").createNewFile());

		Activity splash = Screen.launch();
		Screen.answer(true);
		Screen.answer(true);
		assertTrue(Runs.startedNext(splash) instanceof AuthActivity);
	}

	/** Starts the app, says yes to the update, and waits for the offer to go on with the old data. */
	private static Activity updateFails() {
		Activity splash = Screen.launch();
		Screen.answer(true);
		String old = splash.getString(R.string.dialog_message_data_old);
		Screen.waitFor("the update error", () -> Screen.describe(splash).contains(old));
		return splash;
	}

	/** The last update was 25 hours ago. */
	private static void aDayLater(Activity app) {
		Utils.getSharedPreferences(app, "server").edit()
				.putLong("time_last", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
	}

	private static void assertChanged(Activity app) {
		GuideDataSource db = GuideDataSource.getInstance(app);
		assertEquals("Tempo Pizzeria", db.getElement(283, Locale.EN).getName());
		assertNull(db.getElement(284, Locale.EN));
		boolean found = false;
		for (Address a : DBAddress.getAddress(app, Locale.EN)) {
			found |= a.getName().startsWith("Surganova");
		}
		assertTrue(found);
	}
}
