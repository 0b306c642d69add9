/*
 * Loads guide elements off the main thread through one filtered database query and delivers them
 * via the loader framework. doInBackground passes category, search text, locale, filter and bank
 * strings and the open and fav flags to getElementsFilter. If a location is set, it stores each
 * element's distance and sorts the list before onPostExecute hands it to deliverResult. The whole
 * result is delivered without a size limit.
 */
package by.zenberen.app.page.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;
import android.util.Log;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Element;

import java.util.Collections;
import java.util.List;

public class ElementsLoaderV2Short extends Loader<List<Element>> {

    /**
     * Fields are final with no setters, so a new loader is needed for each change of query or
     * filters.
     */
    private final Locale locale;
    private GuideDataSource db;

    private final String query;
    private final boolean fav;
    private final String filters;
    private final String banks;
    private final boolean open;
    private final int idCategory;
    private final boolean all;
    /**
     * A null location skips distance calculation and sorting.
     */
    private final Location location;

    private GetTask getTask;

    public ElementsLoaderV2Short(Context context, Locale locale, String query, boolean fav, int idCategory, boolean all, Location location, String filters, String banks, boolean open) {
        super(context);

        this.db = GuideDataSource.getInstance(context);
        this.locale = locale;
        this.fav = fav;
        this.query = query;
        this.idCategory = idCategory;
        this.all = all;
        this.location = location;
        this.banks = banks;
        this.filters = filters;
        this.open = open;

    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        // Cancelling stops the earlier task's onPostExecute, so a slower older query cannot
        // overwrite a newer result.
        if (getTask != null) getTask.cancel(true);
        getTask = new GetTask();
        // On Honeycomb and later the pool runs this task alongside others instead of in
        // execute()'s serial queue.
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
            long time = System.currentTimeMillis();
            Log.w("TEST", "START");

            result = db.getElementsFilter(idCategory, query, locale, filters, banks, open, fav);

            // A null result skips this step and is delivered as null. A non-null list is sorted in
            // place by Element's own ordering after each distance is refreshed.
            if (location != null && result != null) {
                for (final Element element : result) {
                    element.setDistanse(Utils.calculateDistanse(location, element.getLongitude(), element.getLatitude()));
                }
                Collections.sort(result);
            }

            // Logs the elapsed milliseconds of the query plus sorting under the TEST tag.
            Log.w("TEST", "END " + (System.currentTimeMillis() - time));
            return null;
        }

        private List<Element> sortAndCut(final List<Element> elements) {
            if (location != null) {
                for (final Element element : elements) {
                    element.setDistanse(Utils.calculateDistanse(location, element.getLongitude(), element.getLatitude()));
                }
                Collections.sort(elements);
            }
            int size = elements.size();
            if (size > 15) {
                size = 15;
            }
            return elements.subList(0, size);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getResultFromTask(result);
        }
    }

}
