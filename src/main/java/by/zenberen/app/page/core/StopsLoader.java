/*
 * Loads the full transport stop list for one locale off the main thread and passes it to the
 * loader framework. onForceLoad starts a GetTimeTask whose doInBackground reads DBTransport and
 * whose onPostExecute hands the list to deliverResult on the main thread. The remaining lifecycle
 * overrides only call Loader, so a load begins only through forceLoad.
 */
package by.zenberen.app.page.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;

import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBTransport;
import by.zenberen.app.data.models.StopT;

import java.util.List;

public class StopsLoader extends Loader<List<StopT>> {

    GetTimeTask getTimeTask;
    Locale locale;

    public StopsLoader(Context context, Locale locale) {
        super(context);
        this.locale = locale;
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        // A cancelled task never reaches onPostExecute, so an older stop list is not delivered
        // once a new load starts.
        if (getTimeTask != null) getTimeTask.cancel(true);
        getTimeTask = new GetTimeTask();
        // execute() is serial from Honeycomb on, and the thread pool lets this load run in
        // parallel with other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getTimeTask.execute();

        }

    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    private void getResultFromTask(List<StopT> result) {

        deliverResult(result);
    }

    class GetTimeTask extends AsyncTask<Void, Void, Void> {

        List<StopT> result;

        @Override
        protected Void doInBackground(Void ... params) {

            // The result is held in a field because the task returns Void, and onPostExecute reads
            // it back on the main thread.
            result = DBTransport.getAllTransport(getContext(), locale);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getResultFromTask(result);
        }
    }

}
