/*
 * Loads nearby elements of one category through the short database query, off the main thread, and
 * delivers those inside a distance band. onForceLoad replaces any running GetTask. doInBackground
 * calls getElementsNearShort, then sortAndCut stores each element's distance from the saved point
 * and filters. onPostExecute hands the list to deliverResult.
 */
package by.zenberen.app.page.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;
import android.util.Log;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementsLoaderNearShort extends Loader<List<Element>> {

    private Locale locale;
    private GuideDataSource db;
    private double longitude;
    private double latitude;

    private int idCategory;

    private GetTask getTask;

    /**
     * Latitude comes first here and in the database call, but the distance calculation takes
     * longitude first, so neither order may be swapped.
     */
    public ElementsLoaderNearShort(Context context, Locale locale, double latitude, double longitude, int idCategory) {
        super(context);

        this.db = GuideDataSource.getInstance(context);
        this.locale = locale;
        this.longitude = longitude;
        this.latitude = latitude;
        this.idCategory = idCategory;
        Log.w("address", "ElementsLoaderNear = " + latitude + ";" + longitude);

    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        // A cancelled task skips onPostExecute, so an older query cannot deliver after a newer one
        // starts.
        if (getTask != null) getTask.cancel(true);
        getTask = new GetTask();
        // On Honeycomb and later this keeps the load out of execute()'s serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getTask.execute();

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

    private void getResultFromTask(List<Element> result) {

        deliverResult(result);
    }

    class GetTask extends AsyncTask<Void, Void, Void> {

        List<Element> result;

        @Override
        protected Void doInBackground(Void ... params) {

            result = db.getElementsNearShort(idCategory, locale, latitude, longitude);
            result = sortAndCut(result);

            return null;
        }

        // keeps only elements whose distance is above 0 and below 0.5
        private List<Element> sortAndCut(final List<Element> elements) {
            // A null list from the query is passed through and delivered as null.
            List<Element> result = null;
            if (elements != null) {
                Log.i("address", "elements = " + elements.size());
                result = new ArrayList<Element>();
                for (final Element element : elements) {

                    element.setDistanse(Utils.calculateDistanse(longitude, latitude, element.getLongitude(), element.getLatitude()));
                    // Example: distances 0.0, 0.2, 0.5 and 0.9 leave only 0.2. Survivors keep
                    // database order, with no sorting and no size cap.
                    if (element.getDistanse() > 0 && element.getDistanse() < 0.5) {
                        result.add(element);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getResultFromTask(result);
        }
    }

}
