/*
 * Loads the address list for one locale off the main thread and hands it to the loader framework.
 * onForceLoad starts a GetTimeTask whose doInBackground reads DBAddress and whose onPostExecute
 * passes the list to deliverResult on the main thread. The other lifecycle overrides just call
 * Loader, so loading starts only when forceLoad is called.
 */
package by.zenberen.app.page.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;

import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.models.Address;

import java.util.List;

public class AddressLoader extends Loader<List<Address>> {

    GetTimeTask getTimeTask;
    Locale locale;

    public AddressLoader(Context context, Locale locale) {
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

        // Cancelling the previous task keeps its onPostExecute from running, so a stale list is
        // not delivered after a newer load starts.
        if (getTimeTask != null) getTimeTask.cancel(true);
        getTimeTask = new GetTimeTask();
        // From Honeycomb on, execute() runs tasks one at a time, and the thread pool lets this
        // load run alongside other AsyncTasks.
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

    private void getResultFromTask(List<Address> result) {

        deliverResult(result);
    }

    class GetTimeTask extends AsyncTask<Void, Void, Void> {

        List<Address> result;

        @Override
        protected Void doInBackground(Void ... params) {

            // The list is kept in a field because doInBackground returns Void, and onPostExecute
            // reads it on the main thread.
            result = DBAddress.getAddress(getContext(), locale);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getResultFromTask(result);
        }
    }

}
