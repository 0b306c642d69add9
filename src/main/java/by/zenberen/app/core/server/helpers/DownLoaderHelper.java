package by.zenberen.app.core.server.helpers;

import android.content.Context;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.ZIP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
	 * Downloads the zip at link and unpacks it into dir with ZIP. Returns true only when a 200
	 * answer was unpacked.
	 */
	public static boolean downloadHttpTr(Context context, String link, String dir) {
		Log.i("DownLoaderHelper", "start link = " + link);
		HttpClient httpclient = new DefaultHttpClient();
		{
			// The timeouts of DownLoaderDB: 3 min to connect, 15 s for each read.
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
				new File(dir).mkdirs();
				InputStream in = entity.getContent();
				try {
					result = ZIP.UnPackZIP(in, dir);
				} finally {
					in.close();
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			httpget.abort();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		Log.i("DownLoaderHelper", "end link = " + link + "; " + result);
		return result;
	}
}
