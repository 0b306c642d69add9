/*
 * Refreshes one data set on a background thread, chosen by type. Types 3 and 2 start a sync by
 * inserting into a content provider's sync URI; any other type downloads a ZIP archive over HTTP
 * and unpacks it into the directory named by file. A broadcast with key_progress 1 goes out before
 * the work and one with 0 after it. The worker thread records the outcome in error, and
 * onPostExecute then calls onLoadOk or onLoadError, passing date and type back unchanged.
 */
package by.zenberen.app.core.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.ZIP;
import by.zenberen.app.data.db.AddressContentProvider;
import by.zenberen.app.data.db.TransportContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownLoaderDB extends AsyncTask<Void, Void, Void> {

	protected final String link;
	protected final String file;
	protected onDownloaderCallBask listener;
	/**
	 * Handed back to both callbacks; the address branch also uses it as the error text when the
	 * sync fails.
	 */
	protected String date;
	protected final Context context;
	/**
	 * Null or empty means success. It is written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs only after the background work has returned.
	 */
	private String error;
	/**
	 * Selects the branch in doInBackground: 3 is the transport sync, 2 the address sync, and any
	 * other value the HTTP download.
	 */
	protected final int type;

	public DownLoaderDB(Context context, String link, String file,
			String date, onDownloaderCallBask callback, int type) {
		Log.i("DownLoaderDB", "file = " + link);
		this.link = link;
		this.file = file;
		this.listener = callback;
		this.date = date;
		this.type = type;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Intent intent = new Intent("action_state");
		intent.putExtra("key_progress", 1);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Any non-empty text counts as a failure. Date and type are echoed so that a listener
		// serving several loaders can tell which one finished.
		if (error != null && error.length() != 0) {
			listener.onLoadError(date, type);
		} else {
			listener.onLoadOk(date, type);
		}

		// Sent after the callback, so receivers see the progress flag cleared once the result has
		// been delivered.
		Intent intent = new Intent("action_state");
		intent.putExtra("key_progress", 0);
		context.sendBroadcast(intent);
	}

	@Override
	protected Void doInBackground(Void... params) {

		Uri res;
		switch (type) {
		case 3:// транспорт
			// Inserting null values on URI_SYNC starts the sync. A null Uri means it failed. The
			// transport date may be empty, which counts as success, so a fixed text marks it.
			res = context.getContentResolver().insert(TransportContentProvider.URI_SYNC,
					null);
			if (res != null) {
				error = null;
			} else {
				error = "syncError";
			}
			break;
		// Starts the address sync the same way, but on failure the error text is the date.
		case 2:// адреса
			res = context.getContentResolver().insert(AddressContentProvider.URI_SYNC,
					null);
			if (res != null) {
				error = null;
			} else {
				error = date;
			}
			break;
		default:
			Log.i("DownLoaderDB", "start link = " + link);
			// The boolean result is not needed here, because the outcome reaches onPostExecute
			// through error.
			downloadHttpTr(link, new File(file));
			Log.i("DownLoaderDB", "end link = " + link);
			break;
		}

		return null;
	}

	private boolean downloadHttpTr(final String link, final File file) {
		boolean success = true;
		Log.i("UpdateService", "down start = DB");
		// The connection timeout is 180 s and the socket read timeout is 15 s between packets.
		int timeoutConnection = 180000;
		int timeoutSocket = 15000;
		HttpClient httpclient = new DefaultHttpClient();
		{
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		}
		HttpGet httpget = new HttpGet(link);
		try {
			HttpResponse response = httpclient.execute(httpget);
			System.out.println(response.getStatusLine());
			HttpEntity entity = response.getEntity();
			// The body is unpacked only for a 200 response that has an entity; anything else is
			// reported as "no data".
			if (entity != null && response.getStatusLine().getStatusCode() == 200) {
				InputStream instream = entity.getContent();
				try {
					// The file argument is the target directory, so the directory itself is
					// created before extraction.
					file.mkdirs();
					// The response stream is extracted directly, with no intermediate archive file
					// on disk.
					if (ZIP.UnPackZIP(instream, file.getAbsolutePath())) {
						error = null;
					} else {
						error = "unzipError";
					}
				} catch (RuntimeException ex) {
					ex.printStackTrace();
					// Aborting the request on an unexpected runtime failure keeps its half-read
					// connection from being reused.
					httpget.abort();
					success = false;
					error = ex.toString();
				} finally {
					try {
						instream.close();
					} catch (Exception ignore) {
					}
				}
			} else {
				error = "no data";
			}
			// Releases the entity's connection even when the body was not read.
			if (entity != null) {
				entity.consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			success = false;
			error = e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			error = e.toString();
		} finally {
			// The client is created per call, so its connections are shut down on every exit path.
			httpclient.getConnectionManager().shutdown();
		}
		Log.i("UpdateService", "down finish DB");
		return success;

	}

	public interface onDownloaderCallBask {
		public void onLoadOk(String date, int type);

		public void onLoadError(String date, int type);
	}

}
