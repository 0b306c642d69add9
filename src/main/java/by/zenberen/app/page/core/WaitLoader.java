/*
 * A Loader that yields true about 500 ms after each forced load, on the main thread. onForceLoad
 * cancels any task still waiting and starts a fresh one, so calls made within the delay restart it
 * and only the last of them delivers.
 */
package by.zenberen.app.page.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;
import android.util.Log;

public class WaitLoader extends Loader<Boolean>{
	

	GetTimeTask getTimeTask;

	public WaitLoader(Context context) {
		super(context);
	}
	
	@Override
	protected void onAbandon() {
		super.onAbandon();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		Log.d("onScroll", "WaitLoader");
		if(getTimeTask!=null){
			// cancel(true) interrupts the sleep, and a cancelled AsyncTask skips onPostExecute, so
			// the replaced task delivers nothing.
			getTimeTask.cancel(true);
		}
		getTimeTask = new GetTimeTask();
		getTimeTask.execute();
	}

	// Аналога Oncomletre в Activity, но уже для Loader
	private void getResultFromTask(boolean ret) {
        // Передаем полученные от AsyncTask данные
        deliverResult(ret);
        Log.d("onScroll", "deliverResult");
    }

	  class GetTimeTask extends AsyncTask<Void, Void, Void>
	  {
	    @Override
	    protected Void doInBackground(Void... params)
	    {
            try {
                // Runs off the main thread; an interrupt from cancel ends the wait early.
                Thread.sleep(500);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	    	
	      return null;      
	    }
	 
	    @Override 
	    protected void onPostExecute(Void result)
	    {
	      super.onPostExecute(result);
	      // Передаем результат в Loader
	      getResultFromTask(true);    
	    }
	  }
}
