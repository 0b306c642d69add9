package by.zenberen.app.core.server.helpers;

import android.content.Context;
import android.net.Uri;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.ZIP;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads for the content providers, which run them on their caller's thread.
 */
public class DownLoaderHelper {

	/**
	 * Downloads the zip at link into dir, then unpacks it there with ZIP. The archive is saved
	 * first, so a broken download leaves the files in dir as they were. Returns true only when a
	 * 200 answer was unpacked.
	 */
	public static boolean downloadHttpTr(Context context, String link, String dir) {
		if (!Utils.isNetworkConnected(context)) {
			return false;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File archive = new File(folder, Uri.parse(link).getLastPathSegment() + ".tmp");
		Log.i("DownLoaderHelper", "start link = " + link);

		HttpClient httpclient = new DefaultHttpClient();
		{
			// Connection timeout 180000 ms = 3 min; socket read timeout 15000 ms = 15 s, as in
			// DownLoaderDB.
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		}
		HttpGet httpget = new HttpGet(link);
		boolean result = false;
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
				InputStream in = entity.getContent();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(archive));
				try {
					byte[] buffer = new byte[8192];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
				} finally {
					out.close();
					in.close();
				}
				removeSqliteCompanions(archive, folder);
				// UnPackZIP deletes the archive when it succeeds.
				result = ZIP.UnPackZIP(archive.getAbsolutePath(), folder.getAbsolutePath());
			} else {
				Log.i("DownLoaderHelper", "answer = " + response.getStatusLine());
				if (entity != null) {
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			httpget.abort();
		} catch (RuntimeException e) {
			e.printStackTrace();
			httpget.abort();
		} finally {
			archive.delete();
			httpclient.getConnectionManager().shutdown();
		}
		Log.i("DownLoaderHelper", "end link = " + link + "; " + result);
		return result;
	}

	/**
	 * A journal or write-ahead log left beside an old database would be replayed into the new
	 * file of the same name, so those of the archive's entries are removed before unpacking.
	 */
	private static void removeSqliteCompanions(File archive, File folder) throws IOException {
		ZipFile zip = new ZipFile(archive);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// ZIP refuses entries outside the folder; they are skipped here too.
				if (!new File(folder, name).getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					continue;
				}
				new File(folder, name + "-journal").delete();
				new File(folder, name + "-wal").delete();
				new File(folder, name + "-shm").delete();
			}
		} finally {
			zip.close();
		}
	}
}
