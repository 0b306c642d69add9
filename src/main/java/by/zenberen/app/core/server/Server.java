/*
 * Runs as an Android started service that turns command intents into background downloads
 * (database archives, incremental updates, images, the map and review posts) and reports outcomes
 * as broadcasts with BROADCAST_ACTION. onStartCommand dispatches on the intent action or on the
 * RequestType id under "key". Each job is an AsyncTask held in a field, and a non-null field means
 * that job is running, so a second request for it is ignored until the job's callback clears the
 * field. Times of past runs kept in the "server" shared preferences decide whether a full database
 * download, an incremental update or a transport refresh starts. The city guide and address
 * archives run as a chain: finishing the first starts the second, and finishing the second reports
 * the update as done.
 */
package by.zenberen.app.core.server;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.enums.UpdaterStatus;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.MapModel;
import by.zenberen.app.data.models.ReviewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that downloads data from the web server and reports progress via broadcasts
 */
public class Server extends Service implements OnRequestCallBack, DownLoaderDB.onDownloaderCallBask, Updater.onUpdaterCallBask {
    /**
     * Action of every broadcast this service sends; receivers read KEY_STATUS (an UpdaterStatus
     * id), KEY_KEY (a RequestType id) and, for progress, a float under "progress".
     */
    public static final String BROADCAST_ACTION = "by.zenberen.app.core.server.callback.action";

    /**
     * Intent action that makes onStartCommand start the database download named by the "key_type"
     * extra instead of dispatching on "key".
     */
    public static final String ACTION_CMD_SYNC = "action_sync";
    public static final String ACTION_CMD_STATE = "action_state";

    public static final String ACTION_STATE = "action_state";
    public static final String ACTION_ERROR = "action_error";
    /**
     * Extra name of the Bundle from which a ReviewModel is built for REQUEST_POST_REVIEW.
     */
    public static final String MODEL = "model";
    public static final String KEY_KEY = "key";
    public static final String KEY_STATUS = "keystatus";
    private static final String LOG = "SERVER";

    /**
     * Queue for the review post; it is created in onCreate, so it exists before any onStartCommand
     * call.
     */
    private RequestTask task;
    /**
     * Running jobs: each stays non-null while its task is in progress and is set back to null by
     * its own success or error callback, which lets the next request start a fresh task.
     */
    private Updater updater;
    private DownLoaderImage image;
    private DownLoaderMap map;

    /**
     * Database archive loaders, told apart in the callbacks by the type number given at
     * construction: 1 city guide, 2 address, 3 transport. checkState treats any non-null one as a
     * database download in progress.
     */
    private DownLoaderDB loaderCityGuideDB;
    DownLoaderDB loaderAddressDB;
    private DownLoaderDB loaderTransportDB;

    /**
     * Set when the Updater or the image download starts and cleared by their callbacks; checkState
     * only logs it.
     */
    private boolean work;


    @Override
    public IBinder onBind(Intent intent) {
        // Service doesn't allow binding
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Server", "onDestroy = " + this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Server", "onCreate = " + this);
        task = new RequestTask();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.i(LOG, "onStartCommand intent = " + intent);
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_CMD_SYNC)) {
                syncDatabase(intent.getStringExtra("key_type"));
            } else {
                final RequestType type = RequestType.valueOf(intent.getIntExtra("key", 0));
                Log.i(LOG, "key = " + type);
                final Bundle bundle = intent.getBundleExtra(MODEL);
                switch (type) {
                    case REQUEST_POST_REVIEW:
                        // Without the MODEL bundle nothing is posted and nothing is broadcast.
                        if (bundle != null) {
                            postReview(new ReviewModel(bundle));
                        }
                        break;
                    case REQUEST_CHECK_STATE:
                        checkState(intent.getLongExtra("time", 0));
                        break;
                    case REQUEST_UPDATE_MAP:
                        updateMap();
                        break;
                    case REQUEST_UPDATE_IMAGES:
                        updateImages(intent.getLongExtra("time", 0));
                        break;
                    case REQUEST_UPDATE:
                        updateData(intent.getLongExtra("time", 0L));
                        break;
                    case REQUEST_UPDATE_FORCE:
                        updateData(intent.getLongExtra("time", 0L), true);
                        break;
                }
            }
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts the transport or address archive download unless one is already running; other type
     * values do nothing. The transport loader receives the previously stored "transport" string
     * (empty on the first run), while the address loader always receives the fixed name
     * "addressDB".
     */
    private void syncDatabase(final String type) {
        switch (type) {
            case "transport":
                if (loaderTransportDB == null) {
                    final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
                    loaderTransportDB = new DownLoaderDB(this, "http://cityguide.example/bitrix/TransBase.zip", Utils.getDBFolderPath(this), sp.getString("transport", ""), this, 3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        loaderTransportDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        loaderTransportDB.execute();
                    }
                }
                break;
            case "address":
                if (loaderAddressDB == null) {
                    loaderAddressDB = new DownLoaderDB(this, "http://cityguide.example/bitrix/AddressDB.zip", Utils.getDBFolderPath(this), "addressDB", this, 2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        loaderAddressDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        loaderAddressDB.execute();
                    }
                }
                break;
        }
    }

    /**
     * Non-forced entry used for REQUEST_UPDATE.
     */
    private void updateData(final long time) {
        updateData(time, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateData(long time, boolean force) {
        Log.d("server", "updateData");
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        // The stored time is moved back by 36000000 ms (ten hours). On a fresh install the stored
        // 0 gives -36000000, so isLoaded is false and updateDB downloads the whole database.
        long lastTime = sp.getLong("time_last", 0L) - 36000000L;
        Log.d("server", "updateData time = " + lastTime);
        final GuideDataSource db = GuideDataSource.getInstance(getApplicationContext());
        final boolean isLoaded = lastTime > 0 && db.isInit();
        // Incremental path: it needs both a past update and a database that reports itself
        // initialised, and it starts an Updater only when none runs.
        if (isLoaded) {
            if (updater == null) {
                work = true;
                // Thumbnail size in pixels: 60 scaled by screen density and clamped to 60..180;
                // for example, density 1.5 gives 90, and density 4 gives 240, which is clamped to
                // 180.
                int imageSize = (int) (this.getResources().getDisplayMetrics().density * 60.0f);
                if (imageSize < 60) {
                    imageSize = 60;
                }
                if (imageSize > 180) {
                    imageSize = 180;
                }
                final GuideDataSource dataSource = GuideDataSource.getInstance(getApplicationContext());
                final String local = Utils.getSharedPreferences(this, "local").getString("local", "");
                // The Updater receives the shifted time rather than the stored one, plus the
                // locale saved under "local" in the "local" preferences.
                updater = new Updater(lastTime, imageSize, dataSource, this, Locale.getValue(local), this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    updater.execute();
                }
            }
        } else {
            updateDB(time);
        }
        // Writes the caller's time to "time_last" when it is greater than the shifted value
        // computed above.
        if (lastTime < time) {
            lastTime = time;
            sp.edit().putLong("time_last", lastTime).apply();
        }
        updateTransport(time);
    }

    /**
     * Returns true when more than 86400000 ms (one day) have passed since the later of the stored
     * "time_last" and the given time, and saves the given time if it is newer. Example: stored
     * time two days ago and time 0 leave the stored value as it is and return true.
     */
    private boolean checkUpdate(long time) {
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        long lastTime = sp.getLong("time_last", 0L);
        if (lastTime < time) {
            lastTime = time;
            sp.edit().putLong("time_last", lastTime).apply();
        }
        return (System.currentTimeMillis() - lastTime) > 86400000L;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateTransport(final long time) {
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        long lastTime = sp.getLong("trantime", 0L);
        if (lastTime < time) {
            lastTime = time;
            sp.edit().putLong("trantime", lastTime).apply();
        }
        Log.e("Server", "updateDB = " + loaderTransportDB + "; this" + this);
        if (loaderTransportDB == null && (System.currentTimeMillis() - lastTime) > 604800000L) {
            loaderTransportDB = new DownLoaderDB(this, "http://cityguide.example/bitrix/TransBase.zip", Utils.getDBFolderPath(this), sp.getString("transport", ""), this, 3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loaderTransportDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loaderTransportDB.execute();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateDB(final long time) {
        Utils.getSharedPreferences(this, "server");
        int imageSize = (int) (this.getResources().getDisplayMetrics().density * 60.0f);
        if (imageSize <= 60) {
            imageSize = 60;
        } else if (imageSize < 90) {
            imageSize = 60;
        } else if (imageSize < 120) {
            imageSize = 90;
        } else if (imageSize < 180) {
            imageSize = 120;
        } else if (imageSize >= 180) {
            imageSize = 180;
        }
        final String pathCityGuideDB;
        // Size 60 uses the archive without a suffix; the other sizes use the one named with the
        // size, for example CityGuideDB_120.zip.
        if (imageSize != 60) {
            pathCityGuideDB = "/bitrix/CityGuideDB_" + imageSize + ".zip";
        } else {
            pathCityGuideDB = "/bitrix/CityGuideDB.zip";
        }
        Log.e("Server", "updateDB = " + loaderCityGuideDB + "; this" + this);
        if (loaderCityGuideDB == null) {
            Log.i("Server", "pathCityGuideDB = " + pathCityGuideDB);
            // Type 1 makes this the first link of the chain; its success callback starts the
            // address download.
            loaderCityGuideDB = new DownLoaderDB(this, "http://cityguide.example" + pathCityGuideDB, Utils.getDBFolderPath(this), "cityGuideDB", this, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loaderCityGuideDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loaderCityGuideDB.execute();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateMap() {
        final SharedPreferences sp = Utils.getSharedPreferences(this, "local");
        final String lang = sp.getString("local", "en");
        if (map == null) {
            final GuideDataSource db = GuideDataSource.getInstance(this);
            final MapModel model = db.getMap(lang);
            if (model != null) {
                map = new DownLoaderMap("http://cityguide.example/minsk/karta/" + model.getName(), Utils.getMapFolderPath(this) + model.getName(), model, mapCallBask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    map.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    map.execute();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateImages(final long time) {
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        Log.i(LOG, "updateImages = " + time);
        long lastTime = sp.getLong("imagestime", 0L);
        if (lastTime < time) {
            lastTime = time;
            sp.edit().putLong("imagestime", lastTime).apply();
        }
        Log.i(LOG, "updateImages = " + time);

        int imageSize = (int) (this.getResources().getDisplayMetrics().density * 60.0f);
        if (imageSize < 60) {
            imageSize = 60;
        }
        if (imageSize > 180) {
            imageSize = 180;
        }
        if (image == null) {
            work = true;
            image = new DownLoaderImage(Utils.getImageFolderPathServer(this), lastTime, imageSize, listenerImages);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                image.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                image.execute();
            }
        }
    }

    /**
     * Sends one broadcast per call, chosen in a fixed priority: database archive loaders first,
     * then the Updater, the image download and the map download.
     */
    private void checkState(final long time) {
        Log.d("server", "checkState = " + work);
        final boolean isDBLoading = loaderAddressDB != null || loaderCityGuideDB != null || loaderTransportDB != null;
        if (isDBLoading) {
            final Intent intent = new Intent(Server.BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
            // Gives coarse progress for the database chain: 0.5 while the address archive (the
            // second step) runs and 0 otherwise.
            intent.putExtra("progress", loaderAddressDB != null ? 0.5f : 0.0f);
            sendBroadcast(intent);
        } else {
            if (updater != null && updater.isWork()) {
                final Intent intent = new Intent(Server.BROADCAST_ACTION);
                intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
                intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
                intent.putExtra("progress", updater.getCurrent());
                sendBroadcast(intent);
            } else if (image != null && image.isWork()) {
                final Intent intent = new Intent(Server.BROADCAST_ACTION);
                intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
                intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_IMAGES.getId());
                intent.putExtra("progress", image.getCurrent());
                sendBroadcast(intent);
            } else if (map != null && map.isWork()) {
                final Intent intent = new Intent(Server.BROADCAST_ACTION);
                intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
                intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_IMAGES.getId());
                intent.putExtra("progress", map.getCurrent());
                sendBroadcast(intent);
            } else if (!isDBLoading) {
                // When nothing runs, it reports UPDATE_NEED if more than a day has passed since
                // the last update and UPDATE_NONE otherwise, then stops the service.
                final Intent intent = new Intent(Server.BROADCAST_ACTION);
                if (checkUpdate(time)) {
                    intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_NEED.getId());
                } else {
                    intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_NONE.getId());
                }
                intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
                sendBroadcast(intent);
                stopSelf();
            }
        }
    }

    /**
     * Applies the saved language (default "en") to the default locale and to this service's
     * resources before queuing the request, so the toasts use that language. This toast appears at
     * once, and the outcome arrives later in postReviewCallBack.
     */
    private void postReview(ReviewModel model) {
        Utils.getSharedPreferences(this, "local").getString("local", "");
        final java.util.Locale locale = new java.util.Locale(Utils.getSharedPreferences(this, "local").getString("local", "en"));
        java.util.Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        task.AddRequestApis(Request.createRequestPostReview(model, this.postReviewCallBack));
        Toast.makeText(this.getApplicationContext(), R.string.message_send_review, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadOk(final Request request) {
        Log.d("Server", "onLoadOk = " + request.getKeyRequest());
        final Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(KEY_STATUS, request.getStatus().getId());
        intent.putExtra(KEY_KEY, request.getKeyRequest().getId());
        sendBroadcast(intent);
    }

    @Override
    public void onProgressUpdate(final Request request) {
    }

    @Override
    public void onLoadError(final Request request) {
        Log.d("Server", "onError = " + request.getResult());

        final Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(KEY_STATUS, request.getStatus().getId());
        intent.putExtra(KEY_KEY, request.getKeyRequest().getId());
        sendBroadcast(intent);
    }

    @Override
    public void onLoadOk(String date, int type) {
        Log.e("Server", "onLoadOk = " + loaderTransportDB + "; this-");
        Log.e("Server", "onLoadOk = " + loaderAddressDB + "; this-");
        Log.e("Server", "onLoadOk = " + loaderCityGuideDB + "; this-");
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        switch (type) {
            case 1:
                onProgressUpdate(0.5f);
                if (loaderAddressDB == null) {
                    loaderAddressDB = new DownLoaderDB(this, "http://cityguide.example/bitrix/AddressDB.zip", Utils.getDBFolderPath(this), "addressDB", this, 2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        loaderAddressDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        loaderAddressDB.execute();
                    }
                }
                // Cleared only after the address loader is assigned, so isDBLoading in checkState
                // stays true across the hand-over.
                loaderCityGuideDB = null;
                break;
            case 2:
                loaderAddressDB = null;
                onProgressUpdate(1.0f);
                onUpdaterOk();
                break;
            case 3:
                loaderTransportDB = null;
                sp.edit().putString("transport", date).putLong("trantime", System.currentTimeMillis()).apply();
                break;
        }

        Log.e("Server", "--------------" + this);

        Log.e("Server", "onLoadOk = " + loaderTransportDB + "; this-");
        Log.e("Server", "onLoadOk = " + loaderAddressDB + "; this-");
        Log.e("Server", "onLoadOk = " + loaderCityGuideDB + "; this-");
    }

    @Override
    public void onLoadError(String date, int type) {
        if (type == 1) {
            loaderCityGuideDB = null;
        } else if (type == 2) {
            loaderAddressDB = null;
        } else if (type == 3) {
            loaderTransportDB = null;
        }
        if (date.equals("cityGuideDB") || date.equals("addressDB")) {
            onUpdaterError(date);
        }
    }


    @Override
    public void onUpdaterOk() {
        updater = null;
        work = false;
        final SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        sp.edit().putLong("time_last", System.currentTimeMillis()).apply();
        final Intent intent = new Intent(Server.BROADCAST_ACTION);
        intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_NEED_MAP.getId());
        intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
        sendBroadcast(intent);
    }

    @Override
    public void onUpdaterError(String message) {
        updater = null;
        work = false;
        final Intent intent = new Intent(Server.BROADCAST_ACTION);
        intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_ERROR.getId());
        intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
        sendBroadcast(intent);
    }


    @Override
    public void onProgressUpdate(float progress) {
        final Intent intent = new Intent(Server.BROADCAST_ACTION);
        intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
        intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE.getId());
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }


    /**
     * Callback used only for the review post; it adds the server's id for the review to the
     * broadcast and shows a toast with the result.
     */
    OnRequestCallBack postReviewCallBack = new OnRequestCallBack() {
        @Override
        public void onProgressUpdate(Request request) {
        }

        @Override
        public void onLoadOk(Request request) {
            final Intent intent = new Intent(BROADCAST_ACTION);
            // If the response is not JSON or has no integer "TID", the id stays 0 and the
            // broadcast is still sent.
            int id = 0;
            try {
                id = new JSONObject(request.getResult()).getInt("TID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra(KEY_STATUS, request.getStatus().getId());
            intent.putExtra(KEY_KEY, request.getKeyRequest().getId());
            intent.putExtra("TID", id);
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), R.string.message_review_post_ok, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onLoadError(Request request) {
            final Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, request.getStatus().getId());
            intent.putExtra(KEY_KEY, request.getKeyRequest().getId());
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), R.string.message_review_post_error, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Image download callbacks. Success stamps "imagestime" with the current time, which
     * updateImages then passes to the next image download unless a newer time is given.
     */
    private DownLoaderImage.onDownloaderImageCallBask listenerImages = new DownLoaderImage.onDownloaderImageCallBask() {
        @Override
        public void onProgressUpdateImage(float progress) {
            final Intent intent = new Intent(Server.BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_IMAGES.getId());
            intent.putExtra("progress", progress);
            sendBroadcast(intent);
        }

        @Override
        public void onLoadOk() {
            image = null;
            work = false;
            Log.w("server", "onLoadOk");
            final SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext(), "server");
            sp.edit().putLong("imagestime", System.currentTimeMillis()).apply();
            final Intent intent = new Intent(Server.BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_OK.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_IMAGES.getId());
            sendBroadcast(intent);
        }

        @Override
        public void onLoadError(String error) {
            Log.w("server", "onLoadError = " + error);
            image = null;
            work = false;

            final Intent intent = new Intent(Server.BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_ERROR.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_IMAGES.getId());
            sendBroadcast(intent);
        }
    };

    /**
     * Map download callbacks; both success and error clear map so updateMap can start again.
     */
    private DownLoaderMap.onDownloaderMapCallBask mapCallBask = new DownLoaderMap.onDownloaderMapCallBask() {
        @Override
        public void onLoadMapError(final MapModel mapModel, String error) {
            final SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext(), "server");
            if (sp.contains("map_time_" + mapModel.getLang())
                    && sp.contains("map_name_" + mapModel.getLang())
                    && sp.contains("map_time_" + mapModel.getLang())
                    && sp.contains("map_size_" + mapModel.getLang())
                    && sp.contains("map_md5_" + mapModel.getLang())
                    ) {
                final Intent intentMap = new Intent(BROADCAST_ACTION);
                intentMap.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_ERROR_MAP.getId());
                intentMap.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_MAP.getId());
                sendBroadcast(intentMap);
            } else {
                final Intent intentMap = new Intent(BROADCAST_ACTION);
                intentMap.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_ERROR.getId());
                intentMap.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_MAP.getId());
                sendBroadcast(intentMap);
            }
            map = null;
        }

        @Override
        public void onLoadMapOk(MapModel mapModel) {
            final SharedPreferences sp = Utils.getSharedPreferences(getApplicationContext(), "server");
            sp.edit()
                    .putLong("map_time_" + mapModel.getLang(), mapModel.getTime())
                    .putLong("map_size_" + mapModel.getLang(), mapModel.getSize())
                    .putString("map_md5_" + mapModel.getLang(), mapModel.getMd5())
                    .putString("map_name_" + mapModel.getLang(), mapModel.getName())
                    .apply();
            final Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_NEED_IMAGE.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_MAP.getId());
            sendBroadcast(intent);
            map = null;
        }

        @Override
        public void onLoadMapProgress(float progress) {
            final Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(KEY_STATUS, UpdaterStatus.UPDATE_UPDATE.getId());
            intent.putExtra(KEY_KEY, RequestType.REQUEST_UPDATE_MAP.getId());
            intent.putExtra("progress", progress);
            sendBroadcast(intent);
        }
    };

}
