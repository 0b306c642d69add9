/*
 * Keeps a FIFO queue of Requests and runs them one at a time on an AsyncTask, then hands each
 * finished request to its listener on the UI thread. Adding requests calls run(), which starts a
 * new Task only when no task is working. That task drains the queue from the head, and its
 * onPostExecute and onCancelled call run() again to pick up requests added later. TYPE_GET goes to
 * sendRequestGetOld and TYPE_POST to sendRequestPost, both on one shared HttpSender, so cookies
 * added here apply to every queued request.
 */
package by.zenberen.app.core.server;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.enums.RequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * класс для вызова запросов и коллбака в UI поток
 */
public class RequestTask {
	private static final String LOG = "RequestTast";
	Task task;
	//очередь запросов
	Vector<Request> requestApis = new Vector<Request>();
	HttpSender api = new HttpSender(); 
	
	/**
	 * запуск задачи
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void run(){ 
		Log.d(LOG, "run task size = " + requestApis.size());
		if(requestApis.size() > 0){
			// executeOnExecutor calls onPreExecute before it returns, so work is true at once.
			// Requests added while work is true are taken by the running drain loop or by the
			// run() called from onPostExecute.
			if(task == null || !task.work){
				Log.d(LOG, "run new task = " + requestApis.size());
				task = new Task();
				// Uses the thread pool on Honeycomb and later, so this task does not wait behind
				// other AsyncTasks on the default serial executor.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else task.execute();
			}
			else Log.d(LOG, "run still work = " + requestApis.size());
		}
	}
	public class Task extends AsyncTask<Void,Request,Void>{
		private boolean work;
		/**
		 * поведение на отмену задачи
		 */
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel(false). It clears work and calls run so
			// that requests added after the cancel start a fresh task.
			super.onCancelled();
			work = false;
			Log.d(LOG, "on !! cancel");
			run();
		}
		
		/**
		 * отправка результата в лкбек 
		 */
		@Override
		protected void onProgressUpdate(Request... values) {
			for(Request requestApi : values){
				// Status is never null for requests published by doInBackground, because every
				// send method sets it before returning normally.
				switch (requestApi.getStatus()) {
				case TASK_ERROR:
					requestApi.getListener().onLoadError(requestApi);
					break;
				case TASK_OK:
					requestApi.getListener().onLoadOk(requestApi);
					break;
				case TASK_UPDATE:
					requestApi.getListener().onProgressUpdate(requestApi);
					break;
				
				default:
					break;
				}
			}
		}
		

		@Override
		protected void onPostExecute(Void result) {
			Log.d(LOG, "on post");
			work = false;
			run(); 
		}

		@Override
		protected void onPreExecute() {
			Log.d(LOG, "on pre");
			work = true;
		}
		/**
		 * в зависимости от типа запроса вызывает метод загрузки запроса из {@link HttpSender}
		 */
		@Override
		protected Void doInBackground(Void... params) {
			

			if(requestApis.size() > 0) {
				if(isCancelled()) return null; 
				do{
					// The head is read but not removed until the send finishes, so isWork stays
					// true while a request is in flight.
					Request request = requestApis.get(0);
					switch (request.getTypeRequest()) {
					case Request.TYPE_GET:
						api.sendRequestGetOld(request);
						break;
					case Request.TYPE_POST:
						api.sendRequestPost(request);
						break;
					default:
						break;
					}
					// When cancelled during a send, the request is dropped without being
					// published, so its listener is never called.
					if(isCancelled()){requestApis.remove(request); return null;}
					
					requestApis.remove(request);
					publishProgress(request);
				}while(requestApis.size() > 0);
				Log.d(LOG, "back finish"); 
			}
			return null;
		} 
	}
	
	public void AddRequestApis(ArrayList<Request> newRequest){
		requestApis.addAll(newRequest); 
		run();
	}
	
	public void AddRequestApis(Request newRequest){
		Log.d(LOG, "add task = " + newRequest.getKeyRequest() + "; " + newRequest.getUrl()); 
		requestApis.add(newRequest);
		run();
	}
	
	public void cancel(){
		if(task != null){
			// cancel(false) does not interrupt an HTTP call in progress. The loop checks
			// isCancelled after the call returns.
			task.cancel(false);
			api.cancel();
		}
		requestApis.removeAllElements();
		Log.d(LOG, "cancel");
	}
	
	/**
	 * @return если компонент в данный момент занят - true, есл нет то false
	 */
	public boolean isWork(){
		// Returns true only when a task exists and the queue is not empty. Once the queue drains,
		// this returns false even though the task object remains.
		return !(task == null || requestApis.size() <= 0);
	}
	
	/**
	 * @return куки
	 */
	public List<Cookie> getCookies(){
		return api.getHttpclient().getCookieStore().getCookies();
	}
	/**
	 * добавить куки в менеджер
	 * @param newCookie
	 */
	public void addCookie(BasicClientCookie newCookie){
		// Changes the shared client's cookie store, so the cookie is sent with later queued
		// requests.
		CookieStore cookieStore = api.getHttpclient().getCookieStore();
		cookieStore.addCookie(newCookie);
		Log.d("addCookie", "addCookie = " + newCookie.getName() + "; v = " + newCookie.getValue());
		api.getHttpclient().setCookieStore(cookieStore);
	}
	/**
	 * удалить куки
	 */
	public void removeCookie(){
		api.getHttpclient().getCookieStore().clear();
	}
	
	public RequestType getlastRequestType(){
		// Returns the key of the tail request, the one that will run last, or REQUEST_NONE when
		// the queue is empty.
		return (requestApis != null && requestApis.size() > 0) ? requestApis.get(requestApis.size() -1).getKeyRequest() :
			RequestType.REQUEST_NONE;
	}
}
