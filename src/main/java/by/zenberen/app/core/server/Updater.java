/*
 * Runs a full data sync on a background thread. It first removes records the server reports as
 * deleted, or wipes the local tables, and then downloads addresses, elements and categories page
 * by page. After that it re-fetches elements for categories whose stored counts disagree, and
 * finally fetches map data and bank lists. Each stage after deletion starts only while the shared
 * error field is still null, and steps record failures in that field instead of throwing. Progress
 * lives in the shared float current, which the page handlers rewrite and the UI-thread callback
 * forwards. At the end the listener gets onUpdaterOk, or onUpdaterError with the stored code.
 */
package by.zenberen.app.core.server;

import android.content.Context;
import android.os.AsyncTask;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.core.enums.RequestStatus;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.extraction.DeleteList;
import by.zenberen.app.data.extraction.UpdateAddress;
import by.zenberen.app.data.extraction.UpdateCategory;
import by.zenberen.app.data.extraction.UpdateElements;
import by.zenberen.app.data.extraction.UpdateMapData;
import by.zenberen.app.data.models.Bank;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.MapModel;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No input parameters and no result; Float progress values are published, but the progress
 * callback reads the current field instead of them.
 */
public class Updater extends AsyncTask<Void, Float, Void> {
    /**
     * Page-size multiplier shared by all instances and reset in every constructor. The paging
     * loops scale it per stage: addresses ×100, elements ×50, categories ×10, element and section
     * deletes ×10000.
     */
    public static int COUNT_BASE = 5;

    private final onUpdaterCallBask listener;
    private final GuideDataSource db;
    private final Context context;
    /**
     * Sent with every request. When it is 1000 or less, the delete steps clear whole local tables
     * instead of asking the server what was removed.
     */
    private final long time;
    /**
     * Overall progress from 0 to 1. It is written by the page handlers on the background thread
     * and read by onProgressUpdate and getCurrent.
     */
    private float current = 0;
    /**
     * True from onPreExecute until onPostExecute, so callers can tell whether a sync is running.
     */
    private boolean work;
    private int imageSize;
    private Locale locale;
    /**
     * Null while every step succeeds. It becomes "json" after a parse failure or "error" after a
     * request reports TASK_ERROR, and is passed as is to onUpdaterError.
     */
    private String error;
    private Type type;


    /**
     * Progress calls arrive through AsyncTask's UI-thread progress delivery; the single terminal
     * call comes from onPostExecute.
     */
    public interface onUpdaterCallBask {
        void onProgressUpdate(float progress);

        void onUpdaterOk();
        void onUpdaterError(String message);
    }

    /**
     * Latest value written by a page handler, in the same 0..1 range the listener receives.
     */
    public float getCurrent() {
        return  current;
    }

    public boolean isWork() {
        return work;
    }

    public Updater(long time, int imageSize,  GuideDataSource db, Context context, Locale locale,
                   onUpdaterCallBask listener) {
        this.imageSize = imageSize;
        this.listener = listener;
        this.time     = time;
        this.locale   = locale;
        this.db       = db;
        this.context  = context;
        Utils.logHeap();
        float mem = Utils.getMemory();
        Log.d("tag", "mem = " + mem);
        // Page sizes shrink under low memory: from the default 5, integer division gives 2 below
        // 40 and 1 below 30. COUNT_BASE is static, so every instance uses the scaled value.
        COUNT_BASE = 5;
        if (mem < 30) {
            COUNT_BASE /= 3;
        } else if (mem < 40) {
            COUNT_BASE /= 2;
        }
        COUNT_BASE = COUNT_BASE >= 1 ? COUNT_BASE : 1;

        type = MapModel.class;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        // Forwards the field, not the published values, so the listener sees whatever the
        // background thread has written by the time this runs on the UI thread.
        listener.onProgressUpdate(current);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        work = true;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        work = false;
        // doInBackground has returned by now, so error holds the final outcome of the whole sync.
        if (error == null) {
            listener.onUpdaterOk();
        } else {
            listener.onUpdaterError(error);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        boolean hasNextPage = false;
        HttpSender sender = new HttpSender();
        int page = 0;

        // The published value itself is ignored by onProgressUpdate; this call only triggers a
        // progress notification.
        publishProgress(0f);
        error = null;
        try {
            deleteData(sender);
        } catch (JsonParseException e) {
            Log.d("Updater", "doInBackground deleteData = error");
            e.printStackTrace();
            error = "json";
        }
        Log.d("Updater", "doInBackground = start");
        // Each later stage sits inside an error == null check, so the first failure skips every
        // remaining download, and that code reaches the listener.
        if (error == null) {
            do {
                publishProgress(current);
                hasNextPage = false;
                // Pages are 1-based, and each handler resets current to 0 when it sees page 1.
                page++;
                try {
                    // True only when a page came back full. With COUNT_BASE 5, a page of 500
                    // addresses leads to a request for the next page, while 320 ends the loop.
                    hasNextPage = getAddresses(sender, page, COUNT_BASE * 100);
                } catch (JsonParseException e) {
                    Log.d("Updater", "doInBackground getAddresses = error");
                    e.printStackTrace();
                    error = "json";
                }
            } while (hasNextPage && error == null);
            if (error == null) {
                // Reset because the next stage also starts counting from page 1.
                page = 0;
                do {
                    publishProgress(current);
                    hasNextPage = false;
                    page++;
                    try {
                        // -1 is passed as the category here, while checkData passes real category
                        // ids for its per-category re-download.
                        hasNextPage = getElements(sender, page, COUNT_BASE * 50, -1);
                    } catch (JsonParseException e) {
                        Log.d("Updater", "doInBackground getElements = error");
                        e.printStackTrace();
                        hasNextPage = false;
                        error = "json";
                    }
                } while (hasNextPage && error == null);
                if (error == null) {
                    page = 0;
                    do {
                        publishProgress(current);
                        hasNextPage = false;
                        page++;
                        try {
                            // Categories use the smallest page size, COUNT_BASE * 10.
                            hasNextPage = getCategory(sender, page, COUNT_BASE * 10);
                        } catch (JsonParseException e) {
                            Log.d("Updater", "doInBackground getCategory = error");
                            e.printStackTrace();
                            hasNextPage = false;
                            error = "json";
                        }
                    } while (hasNextPage && error == null);

                    if (error == null) {
                        // Runs only after elements and categories are stored, since it compares
                        // the category counts read back from the database.
                        checkData(sender);
                        if (error == null) {
                            try {
                                getMapData(sender);
                            } catch (JsonParseException e) {
                                Log.d("Updater", "doInBackground getMapData = error");
                                e.printStackTrace();
                                error = "json";
                            }
                            if (error == null) {
                                try {
                                    // The bank step parses with org.json, which throws
                                    // JSONException, so that is caught alongside
                                    // JsonParseException; both map to "json".
                                    getCategoryBanks(sender);
                                } catch (JsonParseException e) {
                                    Log.d("Updater", "doInBackground getCategoryBanks = error");
                                    e.printStackTrace();
                                    error = "json";
                                } catch (JSONException e) {
                                    Log.d("Updater", "doInBackground getCategoryBanks = error");
                                    e.printStackTrace();
                                    error = "json";
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Single unpaged request. Its per-language data is written to the database only when the
     * status is TASK_OK.
     */
    private void getMapData(HttpSender sender) throws JsonParseException {
        Request request = Request.createRequestMap(null);
        UpdateMapData mapData = sender.sendRequestGet(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {
            db.updateMapsData(mapData.getLangs());
            System.gc();
        }
    }

    /**
     * Three paged delete passes in a fixed order: addresses, then elements, then sections. When
     * time is 1000 or less, each pass takes one iteration that clears its table and returns false.
     */
    private void deleteData(HttpSender sender) throws JsonParseException {
        boolean hasNextPage;
        int numPage = 0;
        do {
            publishProgress(current);
            hasNextPage = false;
            numPage++;
            try {
                hasNextPage = deleteAddress(sender, numPage, COUNT_BASE * 100);
            } catch (JsonParseException e) {
                Log.d("Updater", "doInBackground deleteAddress = error");
                e.printStackTrace();
                hasNextPage = false;
                error = "json";
            }
        } while (hasNextPage && error == null);

        numPage = 0;
        do {
            publishProgress(current);
            hasNextPage = false;
            numPage++;
            try {
                hasNextPage = deleteElements(sender, numPage, COUNT_BASE * 10000);
            } catch (JsonParseException e) {
                Log.d("Updater", "doInBackground deleteElements = error");
                e.printStackTrace();
                hasNextPage = false;
                error = "json";
            }
        } while (hasNextPage && error == null);

        numPage = 0;
        do {
            publishProgress(current);
            hasNextPage = false;
            numPage++;
            try {
                hasNextPage = deleteSections(sender, numPage, COUNT_BASE * 10000);
            } catch (JsonParseException e) {
                Log.d("Updater", "doInBackground deleteSections = error");
                e.printStackTrace();
                hasNextPage = false;
                error = "json";
            }
        } while (hasNextPage && error == null);
    }

    /**
     * Returns whether another page should be requested. With time over 1000 it asks the server for
     * deleted addresses and removes their ids. Otherwise it clears all addresses and returns
     * false.
     */
    private boolean deleteAddress(HttpSender sender, long numPage, long count) {
        Request request;
        DeleteList addressInfo;
        long countResult = -1;

        if (time > 1000) {
            request = Request.createRequestDeleteAddress(time, null, numPage, count);

            addressInfo = sender.sendRequestGet(request);
            if (request.getStatus() == RequestStatus.TASK_OK) {

                if (addressInfo != null && addressInfo.getList() != null) {
                    DBAddress.removeAddress(context, addressInfo.getList());
                }

                // A null body with TASK_OK counts as an empty page, so the loop stops.
                countResult = addressInfo == null ? 0 : addressInfo.getCount();
                System.gc();

                if (numPage == 0)
                    current = 0;
                // Progress is items requested so far over the server total, capped at 1 and
                // divided into the first twelfth of the bar. For example, count 500, page 1 and
                // total 2000 give 0.25 / 12 ≈ 0.021. A missing or zero total counts as finished,
                // which gives 1/12.
                if (addressInfo != null && addressInfo.getAll() != 0)
                    current = (float) (count * numPage) / addressInfo.getAll();
                if (current > 1 || addressInfo == null || addressInfo.getAll() == 0)
                    current = 1;

                current /= 12f;

                System.gc();
            } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
                error = "error";
            }
        } else {
            DBAddress.removeAddressAll(context);
            countResult = -1;
        }

        // -1 is below every positive page size, so the wipe branch and failed requests both report
        // no next page.
        return countResult >= count;
    }

    /**
     * Same paging and progress scheme as deleteAddress, but it removes elements through the data
     * source, and with time at 1000 or less it clears all elements.
     */
    private boolean deleteElements(HttpSender sender, long numPage, long count) {
        Request request;
        DeleteList deleted;
        long countResult = -1;

        if (time > 1000) {
            request = Request.createRequestDeleteElements(time, null, numPage, count);

            deleted = sender.sendRequestGet(request);
            if (request.getStatus() == RequestStatus.TASK_OK) {

                if (deleted != null && deleted.getList() != null) {
                    db.removeElements(deleted.getList());
                }

                countResult = deleted == null ? 0 : deleted.getCount();
                System.gc();

                if (numPage == 0)
                    current = 0;
                if (deleted != null && deleted.getAll() != 0)
                    current = (float) (count * numPage) / deleted.getAll();
                if (current > 1 || deleted == null || deleted.getAll() == 0)
                    current = 1;

                current += 0;
                current /= 12f;

                System.gc();
            } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
                error = "error";
            }
        } else {
            db.removeElementsAll();
            countResult = -1;

        }

        return countResult >= count;
    }

    /**
     * Same scheme again for sections, which are removed from the database as categories.
     */
    private boolean deleteSections(HttpSender sender, long numPage, long count) {
        Request request;
        DeleteList deleted;
        long countResult = -1;

        if (time > 1000) {
            request = Request.createRequestDeleteSections(time, null, numPage, count);

            deleted = sender.sendRequestGet(request);
            if (request.getStatus() == RequestStatus.TASK_OK) {

                if (deleted != null && deleted.getList() != null) {
                    db.removeCategory(deleted.getList());
                }

                countResult = deleted == null ? 0 : deleted.getCount();
                System.gc();

                if (numPage == 0)
                    current = 0;
                if (deleted != null && deleted.getAll() != 0)
                    current = (float) (count * numPage) / deleted.getAll();
                if (current > 1 || deleted == null || deleted.getAll() == 0)
                    current = 1;

                current += 0;
                current /= 12f;
                System.gc();
            } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
                error = "error";
            }
        } else {
            db.removeCategoryAll();
            countResult = -1;
        }

        return countResult >= count;
    }

    /**
     * Downloads one page of addresses for the given time and stores them through DBAddress.
     * Progress maps the page fraction f into the 0.25..0.5 band as (f + 1) / 4. For example, count
     * 500, page 2 and total 2000 give (0.5 + 1) / 4 = 0.375.
     */
    private boolean getAddresses(HttpSender sender, int page, int count) throws JsonParseException {
        Request request;
        UpdateAddress addressInfo;
        long countResult = -1;

        request = Request.createRequestUpdateAddress(time, page, count, null);

        addressInfo = sender.sendRequestGet(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {

            if (addressInfo.getList() != null) {
                DBAddress.fillAddress(context, addressInfo.getList());
            }

            // The count returned in the response is compared with the requested page size to
            // decide whether to page further.
            countResult = addressInfo.getCount();
            System.gc();

            if (page == 1)
                current = 0;
            if (addressInfo.getAll() != 0)
                current = (float) (count * page) / addressInfo.getAll();
            if (current > 1)
                current = 1;

            current += 1;
            current /= 4f;
            System.gc();
        } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
            // countResult stays -1 here, so the loop in doInBackground ends as well as recording
            // the error.
            error = "error";
        }

        Log.d("Updater", "getAddresses = page = " + page + "; current = " + current + "; count = " + countResult);

        return countResult >= count;
    }

    /**
     * Downloads one page of elements, passing imageSize and the category filter to the request.
     * Progress maps the page fraction into 0.75..1 as (f + 3) / 4, so a completed pass reports 1.
     */
    private boolean getElements(HttpSender sender, int page, int count, int idCat) throws JsonParseException {
        Request request;
        UpdateElements elementsInfo;
        long countResult = -1;

        request = Request.createRequestUpdateElements(time, page, count, idCat, imageSize, null);

        elementsInfo = sender.sendRequestGet(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {
            if (elementsInfo.getList() != null) {
                db.fillElements(elementsInfo.getList());
            }

            countResult = elementsInfo.getCount();
            System.gc();

            if (page == 1)
                current = 0;
            if (elementsInfo.getAll() != 0)
                current = (float) (count * page) / elementsInfo.getAll();
            if (current > 1)
                current = 1;

            current += 3;
            current /= 4f;
            System.gc();
        } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
            error = "error";
        }
        Log.d("Updater", "getElements = page = " + page + "; current = " + current + "; count = " + countResult);

        return countResult >= count;
    }

    /**
     * One page of categories. Progress lands in 0.5..0.75 as (f + 2) / 4; for example, f = 0.2
     * gives 0.55.
     */
    private boolean getCategory(HttpSender sender, int page, int count) throws JsonParseException {
        Request request;
        UpdateCategory categoryInfo;
        long countResult = -1;

        request = Request.createRequestUpdateCategory(time, page, count, null);

        categoryInfo = sender.sendRequestGet(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {

            if (categoryInfo.getList() != null) {
                db.fillCategory(categoryInfo.getList());
            }

            countResult = categoryInfo.getCount();

            if (page == 1)
                current = 0;
            if (categoryInfo.getAll() != 0)
                current = (float) (count * page) / categoryInfo.getAll();
            if (current > 1)
                current = 1;

            current += 2;
            current /= 4f;
            System.gc();
        } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
            error = "error";
        }

        Log.d("Updater", "getCategory = page = " + page + "; current = " + current + "; count = " + countResult);

        return countResult >= count;
    }

    /**
     * Builds Russian and English bank lists, each from two unpaged requests: a list of sections,
     * then a flat list of banks that is grouped under those sections. Both languages are stored
     * together through fiilBanks only after both have been fetched. A TASK_ERROR on either section
     * request sets error and returns before anything is stored. The method always returns false,
     * and the caller ignores the value.
     */
    private boolean getCategoryBanks(HttpSender sender) throws JSONException {
        Request request;
        JSONArray sections;
        List<Bank> banksRu = new ArrayList<>();
        List<Bank> banksEn = new ArrayList<>();

        request = Request.createRequestUpdateBanksSectionsRU(time, null);

        sender.sendRequestGetOld(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {
            // getResult is raw text, and the JSONArray constructor throws JSONException when that
            // text is not a JSON array.
            sections = new JSONArray(request.getResult());

            Log.e("Updater", "createRequestUpdateBanksSectionsRU = " + sections.toString());
            for (int i = 0; i < sections.length(); i++) {
                // Entries that are not objects give null and are skipped; missing NAME or ID
                // fields fall back to the optString and optInt defaults.
                JSONObject sectionJson = sections.optJSONObject(i);
                if (sectionJson != null) {
                    banksRu.add(new Bank(sectionJson.optString("NAME"), sectionJson.optInt("ID")));
                }
            }

            request = Request.createRequestUpdateBanksRU(time, null);

            sender.sendRequestGetOld(request);
            if (request.getStatus() == RequestStatus.TASK_OK) {
                JSONArray banks = new JSONArray(request.getResult());

                Log.e("Updater", "createRequestUpdateBanksRU = " + banks.toString());
                // Each section gets an array with one slot per bank in the response, filled only
                // at indexes whose IBLOCK_SECTION_ID matches the section id; other slots stay
                // null. For example, three banks in sections 7, 9 and 7 give section 7 the array
                // {name0, null, name2}.
                for (Bank section : banksRu) {
                    String[] list = new String[banks.length()];
                    for (int i = 0; i < banks.length(); i++) {
                        JSONObject bankJson = banks.optJSONObject(i);
                        if (bankJson.optInt("IBLOCK_SECTION_ID") == section.getId()) {
                            // Unlike the opt getters used elsewhere, getString throws
                            // JSONException when NAME is missing.
                            list[i] = bankJson.getString("NAME");
                        }
                    }
                    section.setChilds(list);
                }
                System.gc();
            }
            System.gc();
        } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
            error = "error";
            return false;
        }

        // The English lists follow the same two-step pattern, while banksRu is kept for the
        // combined write at the end.
        request = Request.createRequestUpdateBanksSectionsEN(time, null);

        sender.sendRequestGetOld(request);
        if (request.getStatus() == RequestStatus.TASK_OK) {
            sections = new JSONArray(request.getResult());

            Log.e("Updater", "createRequestUpdateBanksSectionsEN = " + sections.toString());
            for (int i = 0; i < sections.length(); i++) {
                JSONObject sectionJson = sections.optJSONObject(i);
                if (sectionJson != null) {
                    banksEn.add(new Bank(sectionJson.optString("NAME"), sectionJson.optInt("ID")));
                }
            }

            request = Request.createRequestUpdateBanksEN(time, null);

            sender.sendRequestGetOld(request);
            if (request.getStatus() == RequestStatus.TASK_OK) {
                JSONArray banks = new JSONArray(request.getResult());

                Log.e("Updater", "createRequestUpdateBanksEN = " + banks.toString());
                for (Bank section : banksEn) {
                    String[] list = new String[banks.length()];
                    for (int i = 0; i < banks.length(); i++) {
                        JSONObject bankJson = banks.optJSONObject(i);
                        if (bankJson.optInt("IBLOCK_SECTION_ID") == section.getId()) {
                            list[i] = bankJson.getString("NAME");
                        }
                    }
                    section.setChilds(list);
                }
                System.gc();
            }
            System.gc();
        } else if (request.getStatus() == RequestStatus.TASK_ERROR) {
            error = "error";
            return false;
        }

        // Reached when neither section request reported TASK_ERROR. A list may still be empty if a
        // status was neither OK nor error.
        db.fiilBanks(banksRu, banksEn);

        return false;
    }

    /**
     * For each category of the current locale, compares its count with its element count, both
     * taken from the data source. When they differ, it downloads that category's elements page by
     * page again. Each getElements call rewrites current within the 0.75..1 band, and the method
     * always returns false.
     */
    private boolean checkData(HttpSender sender) {
        boolean hasNextPage;
        List<Category> list = db.getCategoryCount(locale);
        // A null list from the data source means there is nothing to check.
        if (list != null) {
            for (Category category : list) {
                Log.e("updater", "id = " + category.getId() + "count = " + category.getCount() + "; elem = " +
                        category.getCountElements());
                if (category.getCount() != category.getCountElements()) {
                    int page = 0;
                    do {
                        publishProgress(current);
                        hasNextPage = false;
                        page++;
                        try {
                            // Uses the same page size as the main element pass, and the category
                            // id limits the request to that category.
                            hasNextPage = getElements(sender, page, COUNT_BASE * 50, category.getId());
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            hasNextPage = false;
                            error = "json";
                        }
                    } while (hasNextPage && error == null);
                }
            }
        }
        return false;
    }
}
