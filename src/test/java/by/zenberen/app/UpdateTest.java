package by.zenberen.app;

import android.app.Activity;

import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Address;
import by.zenberen.stub.server.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3: an update after a day brings what changed on the backend; J4: an unchanged map stays. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void updateAfterADayBringsTheChanges() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		StubServer server = StubServer.start();
		server.renameElement(283, "Пиццерия «Темпо»", "Tempo Pizzeria");
		server.deleteElement(284);
		server.addAddress(1100, "Сурганова", "Surganova St.", 7, "", 1, 53.92, 27.59);
		Utils.getSharedPreferences(auth, "server").edit()
				.putLong("time_last", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();

		File map = new File(Utils.getMapFolderPath(auth) + Utils.getSharedPreferences(auth, "server").getString("map_name_en", ""));
		assertTrue(map.setLastModified(1000000000000L));

		Activity splash = Screen.launch();
		Screen.answer(true);
		// J4: the unchanged map is neither offered nor downloaded again.
		assertTrue(Runs.startedNext(splash) instanceof AuthActivity);
		assertEquals(1000000000000L, map.lastModified());
		assertChanged(auth);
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
