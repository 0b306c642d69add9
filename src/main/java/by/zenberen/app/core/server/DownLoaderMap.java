/*
 * Downloads one map file from link and writes it to the file path, reporting progress to the
 * listener as a fraction. The MapModel plays no part in the download and is only handed back to
 * the callbacks. The worker thread records the outcome in error, and onPostExecute picks
 * onLoadMapOk or onLoadMapError from it and clears work, which was set in onPreExecute.
 */
package by.zenberen.app.core.server;

import android.os.AsyncTask;

import by.zenberen.app.core.Log;
import by.zenberen.app.data.models.MapModel;

import java.io.File;
import java.io.FileOutputStream;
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

public class DownLoaderMap extends AsyncTask<Void, Float, Void> {

	private final String link;
	private final String file;
	/**
	 * Passed through unchanged to every result callback so the listener can tell which map
	 * finished.
	 */
	private final MapModel model;
	private onDownloaderMapCallBask listener;
	private boolean work;
	/**
	 * Null or empty means success; it is written in downloadHttpMap and read in onPostExecute.
	 */
	private String error;
	private float current = 0;

	public DownLoaderMap(final String link, final String file,
			final MapModel model, onDownloaderMapCallBask callback) {
		this.link = link;
		this.file = file;
		this.listener = callback;
		this.model = model;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.work = true;
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		super.onProgressUpdate(values);
		// Forwards the fraction computed on the worker thread, already in 0..1 when the length is
		// known.
		listener.onLoadMapProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		work = false;
		// Any non-empty error text, including "no data" for a non-200 response, goes to the error
		// callback.
		if (error != null && error.length() != 0) {
			listener.onLoadMapError(model, error);
		} else {
			listener.onLoadMapOk(model);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The boolean result is not needed, because the outcome reaches onPostExecute through
		// error.
		downloadHttpMap(link, new File(file));
		return null;
	}

	public boolean isWork() {
		return this.work;
	}

	public float getCurrent() {
		return this.current;
	}

	/**
	 * @return статус загрузки
	 */
	private boolean downloadHttpMap(final String link, final File file) {
		boolean success = true;
		Log.i("UpdateService", "down start = MAP = " + link);
		// The connection timeout is 15 s and the socket read timeout is 300 s.
		int timeoutConnection = 15000;
		int timeoutSocket = 300000;
		HttpClient httpclient = new DefaultHttpClient();
		{
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		}
		HttpGet httpget = new HttpGet(link);
		HttpResponse response;
		InputStream instream = null;
		FileOutputStream fout = null;
		try {
			response = httpclient.execute(httpget);
			System.out.println(response.getStatusLine());
			HttpEntity entity = response.getEntity();
			// Only a 200 carries the map; an error page is not written over it.
			if (entity != null && response.getStatusLine().getStatusCode() == 200) {
				// max is in KB, while readCount counts reads of up to 1024 bytes. With 2048000 bytes, max
				// is 2000, and 1000 full reads give 0.5. Shorter reads make readCount only an
				// approximation of kilobytes.
				long max = entity.getContentLength() / 1024;
				long readCount = 0;
				// Creates the parent folders and removes any previous copy before the new stream
				// is written.
				file.getParentFile().mkdirs();
				file.delete();
				byte[] buffer = new byte[1024];
				int count;
				instream = entity.getContent();
				fout = new FileOutputStream(file);
				// Copies the body in reads of up to 1024 bytes until the stream ends at -1,
				// publishing progress after each read.
				while ((count = instream.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
					readCount++;
					// When the length is unknown or under 1 KB, max is 0 and the fraction stays 0
					// instead of dividing by zero.
					publishProgress(max > 0 ? (float) readCount / max : 0f);
				}
				fout.close();
			} else {
				error = "no data";
			}
			// Releases the connection held by the entity, including the non-200 case where the
			// body was never read.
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
			// Both streams are closed on every path, and close errors are ignored so they cannot
			// replace the recorded error.
			if (instream != null) {
				try {
					instream.close();
				} catch (Exception ignore) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ignore) {
				}
			}
			// The client is created per call, so shutting it down here frees its connections.
			httpclient.getConnectionManager().shutdown();
		}
		Log.i("UpdateService", "down finish MAP");
		return success;

	}

	public interface onDownloaderMapCallBask {
		public void onLoadMapOk(MapModel model);

		public void onLoadMapError(MapModel model, String error);

		public void onLoadMapProgress(float value);
	}
}
