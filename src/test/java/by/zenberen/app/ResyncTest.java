/*
 * Overwrites the downloaded transport database file with 4096 bytes, then has a re-download of it
 * fail, and checks that the stored transport load time stays as it was. The next start must show
 * the database error title. Accepting it downloads the file again until the transport provider
 * answers a query and the progress bar is gone.
 */
package by.zenberen.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import by.zenberen.app.core.Utils;
import by.zenberen.app.data.db.TransportContentProvider;
import by.zenberen.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** J13: a broken database is reported, and "Load" downloads it again, also after a failed download. */
@RunWith(RobolectricTestRunner.class)
public class ResyncTest {

	@Test
	public void brokenTransportDatabaseIsLoadedAgain() throws IOException {
		Activity auth = Runs.firstRun(R.id.button_eng);
		try (FileOutputStream out = new FileOutputStream(Utils.getDBFolderPath(auth) + "TransBase.db")) {
			out.write(new byte[4096]);
		}

		// A resync that fails is not taken for a loaded one, and can be asked for again.
		SharedPreferences server = Utils.getSharedPreferences(auth, "server");
		// The time of the last successful load, compared after the failed attempt.
		long loaded = server.getLong("trantime", 0);
		StubServer.start().setFailingPath("/bitrix/TransBase.zip");
		try {
			Activity failed = Screen.launch();
			Screen.answer(true);
			Screen.waitFor("the failed download's end", () -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		} finally {
			// The failing path is cleared even if the wait fails, so the later launch in this test
			// can download.
			StubServer.start().setFailingPath(null);
		}
		assertEquals(loaded, server.getLong("trantime", 0));

		Activity splash = Screen.launch();
		Screen.waitFor("the database error", () -> Screen.dialog() != null);
		TextView title = Screen.dialog().findViewById(com.afollestad.materialdialogs.R.id.md_title);
		assertEquals(auth.getString(R.string.dialog_title_database_error), title.getText().toString());
		Screen.answer(true);

		// A null cursor means the database is not usable yet. Any cursor that comes back is closed
		// before the check returns.
		Screen.waitFor("the transport database", () -> {
			Cursor c = auth.getContentResolver().query(TransportContentProvider.URI_CHECK, null, null, null, null);
			if (c != null) {
				c.close();
			}
			return c != null;
		});
		Screen.waitFor("the download's end", () -> splash.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}
}
