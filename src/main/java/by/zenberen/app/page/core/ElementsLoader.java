/*
 * Builds a list of guide elements off the main thread for a category, search query and locale,
 * then delivers it through the loader framework. onForceLoad cancels any running GetTask and
 * starts a new one. doInBackground picks a query path from the all, idCategory and fav fields, and
 * can compute each element's distance to location and sort. onPostExecute hands the list to
 * deliverResult. In the all mode each source list is cut to at most 15 entries.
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
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElementsLoader extends Loader<List<Element>> {

    private Locale locale;
    private GuideDataSource db;

    private String query;
    private boolean fav;
    private int idCategory;
    private boolean all;
    /**
     * When null, no distances are computed and lists keep the order returned by the database.
     */
    private Location location;

    private GetTask getTask;

    public ElementsLoader(Context context, Locale locale, String query, boolean fav, int idCategory, boolean all, Location location) {
        super(context);

        this.db = GuideDataSource.getInstance(context);
        this.locale = locale;
        this.fav = fav;
        this.query = query;
        this.idCategory = idCategory;
        this.all = all;
        this.location = location;

    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        // Cancelling the earlier task keeps its onPostExecute from firing, so only the newest
        // query's result is delivered.
        if (getTask != null) getTask.cancel(true);
        getTask = new GetTask();
        // execute() is serial from Honeycomb on, and the thread pool lets this load run alongside
        // other AsyncTasks.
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

            // With all set and a positive category, each subcategory contributes its own top 15. A
            // category without subcategories, or an idCategory of 0 or less, yields one list cut
            // to 15.
            if (all) {
                if (idCategory > 0) {
                    Category category = db.getCategory(locale, idCategory);
                    if (category.getCategories() != null && category.getCategories().size() > 0) {
                        // Capacity matches the 15-per-subcategory limit, so 4 subcategories
                        // reserve 60 slots.
                        result = new ArrayList<Element>(category.getCategories().size() * 15);
                        // elements of subcategory 46 are placed at the start of the list
                        List<Element> firstElements = new ArrayList<Element>();
                        for (Category cat : category.getCategories()) {

                            List<Element> elements = db.getElements(cat.getId(), query, locale);
                            if (cat.getId() == 46) {
                                firstElements.addAll(sortAndCut(elements));
                            } else {
                                // Example: subcategories with 40, 10 and 20 elements add 15, 10
                                // and 15 entries, 40 in total.
                                result.addAll(sortAndCut(elements));
                            }
                        }
                        // inserting at index 0 keeps firstElements, in their order, ahead of all other
                        // subcategories
                        result.addAll(0, firstElements);
                    } else {
                        result = db.getElements(idCategory, query, locale);
                        result = sortAndCut(result);
                    }
                } else {
                    result = db.getElements(idCategory, query, locale);
                    result = sortAndCut(result);
                }
            } else {

                // Without all, the fav flag is passed to the query and the list is not cut.
                result = db.getElements(idCategory, query, locale, fav);

                if (location != null && result != null) {
                    for (final Element element : result) {
                        element.setDistanse(Utils.calculateDistanse(location, element.getLongitude(), element.getLatitude()));
                    }
                    Collections.sort(result);
                }
            }

            Log.w("TEST", "END " + (System.currentTimeMillis() - time));
            return null;
        }

        /**
         * Refreshes each distance before sorting so Element's own ordering sees the current
         * location, then keeps the first 15, so 22 elements give indices 0 to 14.
         */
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
            // subList is a view of elements. The addAll calls copy from it, while the single-list
            // branches deliver the view itself.
            return elements.subList(0, size);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getResultFromTask(result);
        }
    }

}
