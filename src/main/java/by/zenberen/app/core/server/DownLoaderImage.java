/*
 * Downloads an image archive described by Request.createRequestImages to dir + "tmp", reporting
 * progress, then unpacks it into dir. The listener gets progress fractions while the download
 * streams and, at the end, onLoadOk or onLoadError depending on whether error holds text. work and
 * current let the UI poll the state: work is set in onPreExecute and cleared in onPostExecute, and
 * current holds the last fraction computed on the UI thread.
 */
package by.zenberen.app.core.server;

import android.os.AsyncTask;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.ZIP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownLoaderImage extends AsyncTask<Void, Long, Void> {

	private final String dir;
	private final int size;
	private final long date;
	/**
	 * Set from the response's Content-Length, which HttpEntity reports as negative when it is
	 * unknown.
	 */
	private long max;
	private float current;
	private boolean work;
	/**
	 * Null or empty means success; it is set on the worker thread and read in onPostExecute.
	 */
	String error;
	private onDownloaderImageCallBask listener;

	public float getCurrent() {
		return current;
	}

	public boolean isWork() {
		return work;
	}

	public DownLoaderImage(final String dir, final long date, final int size,
			onDownloaderImageCallBask callback) {
		this.dir = dir;
		this.listener = callback;
		this.date = date;
		this.size = size;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		work = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		work = false;
		// A 201 response leaves error null, so it is reported through onLoadOk even though nothing
		// was unpacked.
		if (error != null && error.length() != 0) {
			listener.onLoadError(error);
		} else {
			listener.onLoadOk();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Built by plain concatenation, so dir needs a trailing separator: "/a/img/" gives
		// "/a/img/tmp", while "/a/img" would give "/a/imgtmp".
		File archive = new File(dir + "tmp");
		// Unpacking runs only after a successful download; failures have already set error.
		if (downloadHttpImages(archive)) {
			if (ZIP.UnPackZIP(dir + "tmp", dir)) {
				error = null;
			} else {
				error = "ziperror";
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// max is the response Content-Length; e.g. 4000 of 8000 bytes gives 0.5. Before it is known,
		// or without one, the fraction is 0.
		current = max > 0 ? (float) values[0] / max : 0;
		listener.onProgressUpdateImage(current);
	}

	private boolean downloadHttpImages(final File file) {
		boolean success = true;
		// Published before max is known, so onProgressUpdate yields 0.
		publishProgress(0L);
		Request request = Request.createRequestImages(date, 0, 0, size, null);
		Log.i("UpdateService", "downloadHttpImages=" + request.getUrl());
		HttpClient httpclient = new DefaultHttpClient();
		{
			HttpParams httpParameters = httpclient.getParams();
			// The connection timeout is 60 s and the socket read timeout is 600 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 600000);
		}
		HttpGet httpget = new HttpGet(request.getUrl());
		HttpResponse response;
		HttpEntity entity = null;
		InputStream instream = null;
		try {
			response = httpclient.execute(httpget);
			StatusLine statusLine = response.getStatusLine();
			Log.d("DownloadDB", "StatusLine = " + statusLine);
			if (statusLine.getStatusCode() == 200) {
				entity = response.getEntity();
				if (entity != null) {
					instream = entity.getContent();
					max = entity.getContentLength();
					Log.d("DownloadDB", "max " + max);
					BufferedOutputStream bos = null;
					try {
						BufferedInputStream bis = new BufferedInputStream(
								instream);
						file.getParentFile().mkdirs();
						// Any previous archive is removed so the new download starts from an empty
						// file.
						if (file.exists())
							file.delete();
						bos = new BufferedOutputStream(
								new FileOutputStream(file));
						long current = 0;
						int inByte;
						Log.d("DownloadDB", "current = " + current);
						// The archive is copied one byte at a time through buffered streams, with
						// progress published every 1000 bytes. For example, after 3000 bytes with
						// max 6000, onProgressUpdate computes 0.5.
						while ((inByte = bis.read()) != -1) {

							current++;
							if (current % 1000 == 0) {
								Log.d("DownloadDB", "current = " + current);
								publishProgress(current);
							}
							bos.write(inByte);
						}
						bis.close();
						bos.close();
						// Publishing max at the end gives exactly 1.0 when the length is known.
						publishProgress(max);
					} catch (IOException ex) {
						ex.printStackTrace();
						success = false;
						error = ex.toString();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
						// Aborting on a runtime failure drops the connection instead of leaving it
						// half-read.
						httpget.abort();
						success = false;
						error = ex.toString();
					} finally {
						try {
							instream.close();
						} catch (Exception ignore) {
						}
						try {
							if (bos != null)
								bos.close();
						} catch (Exception ignore) {
						}
					}
				}
			} else if (statusLine.getStatusCode() == 201) {
				success = false;
				error = null;
			} else {
				success = false;
				error = "no data";
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
			error = e.toString();
		} finally {
			// Releasing the entity and shutting down the per-call client frees the connection on
			// every path.
			if (entity != null)
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			httpclient.getConnectionManager().shutdown();
		}
		Log.i("UpdateService", "downloadHttpImages");
		return success;
	}

	public interface onDownloaderImageCallBask {
		public void onLoadOk();

		public void onLoadError(String error);

		public void onProgressUpdateImage(float value);
	}

}
