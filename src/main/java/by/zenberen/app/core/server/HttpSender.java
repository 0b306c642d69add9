/*
 * Sends GET and POST calls to the server through one shared Apache HttpClient, unpacks gzip
 * bodies, and writes the outcome back into the given Request. sendRequestPost and
 * sendRequestGetOld read the whole body as text into the request's result. sendRequestGet instead
 * parses the body with Gson, using custom deserializers, into the request's type and returns the
 * object. Each send method sets the request status to TASK_OK when the response code is below 400,
 * and to TASK_ERROR for a higher code or an IO or protocol exception. Cookies stay in the shared
 * client between calls.
 */
package by.zenberen.app.core.server;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.enums.RequestStatus;
import by.zenberen.app.data.extraction.AddresDeserializer;
import by.zenberen.app.data.extraction.BaseUpdateElement;
import by.zenberen.app.data.extraction.CategoryBanksDeserializer;
import by.zenberen.app.data.extraction.CategoryDeserializer;
import by.zenberen.app.data.extraction.ElementsDeserializer;
import by.zenberen.app.data.extraction.MapDataDeserializer;
import by.zenberen.app.data.models.AddressExtended;
import by.zenberen.app.data.models.Bank;
import by.zenberen.app.data.models.CategoryExtended;
import by.zenberen.app.data.models.ElementExtended;
import by.zenberen.app.data.models.MapModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * класс содержит в себе метода для отправки запросов на сервер, и парсинга полученного ответа
 * @see HttpSender#sendRequestGet(Request)
 * @see HttpSender#sendRequestPost(Request)
 */
public class HttpSender {

	private boolean cancel; 
	
	
	/**
	 * One client per HttpSender, reused by every send method, so its cookie store and timeouts
	 * carry over from call to call. RequestTask reads and changes cookies through getHttpclient.
	 */
	private DefaultHttpClient httpclient = getThreadSafeClient() ;
	
	/**
	 * Connect timeout is 10 * 1000 = 10000 ms and read timeout is 60 * 1000 = 60000 ms. A connect
	 * or read that stalls past these throws an IOException, which the send methods turn into
	 * TASK_ERROR.
	 */
	private static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		int connection = 10 * 1000;
		HttpConnectionParams.setConnectionTimeout(params,  connection);
		int socket = 60 * 1000;
		HttpConnectionParams.setSoTimeout(params, socket);
		client.setParams(params);
		return client;
	}
	 
	public DefaultHttpClient getHttpclient() {
		return httpclient;
	}
	
	
	private Gson gson;
	
	/**
	 * Gson is built once with type adapters, so fromJson in sendRequestGet applies these
	 * deserializers wherever the target type contains these model classes, including nested fields
	 * and arrays.
	 */
	public HttpSender() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(AddressExtended.class, new AddresDeserializer());
		gsonBuilder.registerTypeAdapter(ElementExtended.class, new ElementsDeserializer());
		gsonBuilder.registerTypeAdapter(CategoryExtended.class, new CategoryDeserializer());
		gsonBuilder.registerTypeAdapter(MapModel.class, new MapDataDeserializer());
		gsonBuilder.registerTypeAdapter(Bank.class, new CategoryBanksDeserializer());
		gson = gsonBuilder.create();
	}
	
	/**
	 * метод отправки результата постом
	 * @param request - request
	 */
	public void sendRequestPost(Request request) {
		// Status starts as an error, so any path that leaves before the final assignment reports
		// TASK_ERROR.
		RequestStatus status = RequestStatus.TASK_ERROR;
		HttpPost http = new HttpPost(request.getUrl());
		HttpEntity httpEntity = null;
		InputStream instream = null;
		try {
			Log.e("sendRequestPost", "URL =" + request.getUrl());
			Log.e("sendRequestPost", "POST params =" + request.getParams());
			
			// The request's name/value pairs are form-encoded as UTF-8 in the body, so params must
			// be non-null for a POST request.
			http.setEntity(new UrlEncodedFormEntity(request.getParams(), "UTF-8"));
			// Blocks until the response arrives, so this must run off the UI thread. RequestTask
			// calls it from doInBackground.
			HttpResponse response = httpclient.execute(http);
			httpEntity = response.getEntity();
			instream = httpEntity.getContent();
			
			Header[] headers = response.getAllHeaders();
			for(Header header : headers){Log.d("header", "header = " + header.getName() + "; value = " +header.getValue());}
			// Only the first Content-Encoding header is checked, and case is ignored, so "gzip"
			// and "GZIP" both wrap the stream in GZIPInputStream. Any other encoding is read as
			// is.
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
        		instream = new GZIPInputStream(instream);
			
			// readLine strips each line ending, and a "\n" is appended after every line. A body
			// "a\r\nb" therefore becomes "a\nb\n", and any non-empty result ends with a newline.
			BufferedReader in = new BufferedReader(new InputStreamReader(instream,"UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
            	text.append(line);
            	text.append("\n");
            }
            
            instream.close();
            String entity = text.toString();
            Log.d("sendRequestPost", "пришло = " + entity);
           
            // The result is stored before the status code is checked, so the body of a 404 or 500
            // response still reaches getResult.
            request.setResult(entity);
            httpEntity.consumeContent();
			
            // Codes 1xx through 3xx count as TASK_OK. For example 302 gives OK, while 400 or 404
            // gives TASK_ERROR.
            status = response.getStatusLine().getStatusCode() < 400 ? RequestStatus.TASK_OK : RequestStatus.TASK_ERROR;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		}finally{
			try {
				if (httpEntity != null) {
					httpEntity.consumeContent();
	            }
			} catch (Exception e2) {}
			try {
				if (instream != null) {
	                instream.close();
	            }
			} catch (Exception e) {}
		}
		// Set after the finally block, so the caller sees a status even after a caught exception.
		// ClientProtocolException is a subclass of IOException and is caught first.
		request.setStatus(status);
	}
	/**
	 * отправка запроса на получение данных
	 * @param request - request
	 * @return -
	 */
	public <T extends BaseUpdateElement> T sendRequestGet(Request request){
		// T is inferred from the caller's assignment and is not checked against request.getType().
		// If the two differ, a ClassCastException occurs at the caller.
		RequestStatus status = RequestStatus.TASK_ERROR;
		HttpGet http = new HttpGet(request.getUrl());
		T data = null;
		HttpEntity httpEntity = null;
		InputStream instream = null;
        try {
			Log.e("sendRequestGet", "URL =" + request.getUrl());
			HttpResponse response = httpclient.execute(http);
			httpEntity = response.getEntity();
			instream = httpEntity.getContent();
			
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
        		instream = new GZIPInputStream(instream);
			
			InputStreamReader  inputStreamReader = new InputStreamReader(instream,"UTF-8");
			// Gson reads straight from the stream without buffering the text. Malformed JSON
			// throws Gson's unchecked JsonParseException, which leaves this method without
			// reaching setStatus. Parsed data is returned even when the status code is 400 or
			// above.
			data = gson.fromJson(inputStreamReader, request.getType());
			httpEntity.consumeContent();
			
            status = response.getStatusLine().getStatusCode() < 400 ? RequestStatus.TASK_OK : RequestStatus.TASK_ERROR;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		}finally{
			try {
				if (httpEntity != null) {
					httpEntity.consumeContent();
	            }
			} catch (Exception e2) {}
			try {
				if (instream != null) {
	                instream.close();
	            }
			} catch (Exception e) {}
		};
		request.setStatus(status);
		return data;
	}

	
	/**
	 * устаревший метод
	 * @param request - request
	 */
	@Deprecated
	public void  sendRequestGetOld(Request request)  {
		// Same text reading as sendRequestPost, but sent as GET. RequestTask uses this path for
		// TYPE_GET, so GET results arrive as raw strings in getResult instead of parsed objects.
		RequestStatus status = RequestStatus.TASK_ERROR;
		HttpGet http = new HttpGet(request.getUrl());
		HttpEntity httpEntity = null;
		InputStream instream = null;
    	try {
			Log.e("sendRequestGet", "URL =" + request.getUrl());
			HttpResponse response = httpclient.execute(http);
			httpEntity = response.getEntity();
			instream = httpEntity.getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
        		instream = new GZIPInputStream(instream);
			BufferedReader in = new BufferedReader(new InputStreamReader(instream,"UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
            	text.append(line);
            	text.append("\n");
            }
            
            instream.close();
            String entity = text.toString();
            Log.d("sendRequestGet", "пришло = " + entity);
           
            request.setResult(entity);
            httpEntity.consumeContent();
			
            status = response.getStatusLine().getStatusCode() < 400 ? RequestStatus.TASK_OK : RequestStatus.TASK_ERROR;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			status = RequestStatus.TASK_ERROR;
		}finally{
			try {
				if (httpEntity != null) {
					httpEntity.consumeContent();
	            }
			} catch (Exception e2) {}
			try {
				if (instream != null) {
	                instream.close();
	            }
			} catch (Exception e) {}
		};
		request.setStatus(status);
	}
	
	public void cancel() {
		cancel = true;
	}

}
