/*
 * Hosts page fragments in R.id.content_view, keeps the latest device location from a
 * GoogleApiClient with the fused location provider, and drives the toolbar and the bottom
 * navigation buttons. onCreate builds the client, lets the subclass set its content and reads the
 * stored locale. onResume connects the client when isNeedLocation() is true, and onPause
 * disconnects it. onConnected seeds the last known fix and requests periodic updates. Each update
 * passes through onSetLocation into the location field and the registered listener. switchPage
 * holds fragment transactions made while paused and onResume replays them; pages reach the
 * activity through the PageNavigationCallBack methods.
 */
package by.zenberen.app.activity.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import by.zenberen.app.R;
import by.zenberen.app.activity.FavoriteActivity;
import by.zenberen.app.activity.MainActivity;
import by.zenberen.app.activity.SettingsActivity;
import by.zenberen.app.activity.SplashActivity;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.page.base.BasePage;
import by.zenberen.app.page.core.callback.PageNavigationCallBack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;

public abstract class BaseActivity extends BaseDataActivity implements
        FragmentManager.OnBackStackChangedListener, PageNavigationCallBack,
        GooglePlayServicesClient.ConnectionCallbacks, LocationListener,
        GooglePlayServicesClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String GPS_ACTION_MAP = "by.jl.gps.ACTION_MAP";
    public static final String GPS_ACTION = "by.jl.gps.ACTION";
    /**
     * Picks the request that onConnected builds: true gives high accuracy every 5000 ms, false
     * gives balanced power every 10000 ms. onSetNeedFastLocationUpdater sets it.
     */
    protected boolean needFastLoaction;
    /**
     * True from onResume until onPause; switchPage commits at once only while this is set, and
     * otherwise leaves the work to onResume.
     */
    private boolean start;
    /**
     * Transaction built by switchPage while paused and committed in onResume. A later call while
     * still paused replaces it, so only the newest pending page is shown.
     */
    private FragmentTransaction ft;
    /**
     * Set when a page switch happens while paused, so that onResume pops the whole back stack
     * before committing the pending transaction.
     */
    private boolean needClear;
    private boolean needCommit;
    /**
     * The single listener told about every value onSetLocation stores, null included; each
     * onSetNeedFastLocationUpdater call replaces it.
     */
    private LocationListener locationListener;
    /**
     * Last accepted fix. It is null when no fix is known or the newest one is more than an hour
     * old.
     */
    protected Location location;
    private GoogleApiClient mGoogleApiClient;
    protected View progressToolbar;
    protected Toolbar toolbar;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("map", "onConnectionFailed = " + location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        synchronized (mGoogleApiClient) {
            // The cached last fix goes through the same age check as live updates, so pages may
            // get a usable location before the first update arrives.
            onSetLocation(LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient));
            LocationRequest mLocationRequest = LocationRequest.create();
            if (needFastLoaction) {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(5000);
            } else {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(10000);
            }
            // Removing first means that calling this again after a priority change leaves one
            // registration, with the new request, rather than two.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * After a suspension the client is connected again; onConnected then runs once more and
     * re-requests updates.
     */
    @Override
    public void onConnectionSuspended(int i) {
        synchronized (mGoogleApiClient) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDisconnected() {
        Log.i("map", "onDisconnected = " + location);
    }

    public void hideActionBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showActionBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    protected abstract Fragment getPage(int id);

    @Override
    public boolean onLoadingImages() {
        return Utils.getSharedPreferences(this, "main").getBoolean("imageLoading", false);
    }

    /**
     * Stores the listener and the speed choice, then applies them. If the client is already
     * connected, onConnected runs at once to replace the request; otherwise connecting leads to
     * onConnected later. The returned value is whatever is cached now, possibly null, and fresher
     * fixes arrive only through the listener.
     */
    @Override
    public Location onSetNeedFastLocationUpdater(LocationListener listener, boolean needFastLocaion) {
        this.needFastLoaction = needFastLocaion;
        this.locationListener = listener;
        synchronized (mGoogleApiClient) {
            if (mGoogleApiClient.isConnected()) {
                onConnected(null);
            } else {
                mGoogleApiClient.connect();
            }
        }
        return location;
    }

    protected abstract boolean isNeedLocation();

    /**
     * Fixes are judged by getTime against the device clock. A fix taken 90 minutes ago gives dt =
     * 5,400,000 ms, which is not below 3,600,000, so location becomes null. The listener is called
     * in every case, so it must accept null.
     */
    public void onSetLocation(Location location) {
        if (location != null) {
            Log.i("map", "time = " + System.currentTimeMillis() + "; location = " + location.getTime() + "; dt = " + (System.currentTimeMillis() - location.getTime()));
            // Fixes older than one hour are discarded
            if (System.currentTimeMillis() - location.getTime() < 60 * 60 * 1000) {
                this.location = location;
            } else {
                Log.i("map", "onLocationChanged = " + "time end = " + location);
                this.location = null;
            }
        } else {
            this.location = null;
        }
        if (locationListener != null) {
            locationListener.onLocationChanged(this.location);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ids of zero or below are ignored, so callers can pass 0 to leave the title as it is.
     */
    @Override
    public void onSetTitle(int id) {
        if ( id > 0) {
            onSetTitle(getString(id));
        }
    }

    /**
     * A null title leaves the toolbar unchanged; a null subtitle clears the old one instead of
     * keeping it.
     */
    @Override
    public void onSetTitle(String title, String subtitle) {
        if (toolbar != null && title != null) {
            toolbar.setTitle(title);
            toolbar.setSubtitle(subtitle == null ? "" : subtitle);
        }
    }

    @Override
    public void onSetTitle(String title) {
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setSubtitle("");
        }
    }

    /**
     * The page in content_view gets the press first; if its onBackPressed returns true, the
     * activity does not handle it.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (f != null && f instanceof BasePage) {
            BasePage page = (BasePage) f;
            if (!page.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns isMapExist's answer at once. When the map is missing it also shows a dialog whose
     * load button opens SplashActivity with the update_server and key extras; the caller does not
     * wait for the dialog.
     */
    public boolean isMapExistDialog() {
        boolean map = isMapExist();
        if (!map) {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_title_warning)
                    .content(R.string.dialog_message_no_map)
                    .positiveText(R.string.dialog_load)
                    .negativeText(R.string.dialog_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
                            intent.putExtra("update_server", true);
                            intent.putExtra("key", 1);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
        return map;
    }

    /**
     * Language comes from the "local" preferences and defaults to "en". The map counts as present
     * only if the "server" preferences hold time, size and md5 entries for that language, and the
     * file named by map_name_<language> in the map folder exists with exactly the stored size. For
     * example, map_size_en = 1048576 with a 1048575-byte file gives false.
     */
    public boolean isMapExist() {
        String language = Utils.getSharedPreferences(this, "local").getString("local", "en");
        SharedPreferences sp = Utils.getSharedPreferences(this, "server");
        File filemap = new File(Utils.getMapFolderPath(this) + sp.getString("map_name_" + language, ".sdjs"));

        return sp.contains("map_time_" + language)
                && sp.contains("map_time_" + language)
                && sp.contains("map_size_" + language)
                && sp.contains("map_md5_" + language)
                && filemap.exists()
                && filemap.length() == sp.getLong("map_size_" + language, -1L);
    }

    /**
     * Every activity start, including the ones made by this class, plays the page slide animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
        super.finish();
    }

    protected Locale locale;

    @Override
    public Location onGetLocation() {
        return location;
    }

    @Override
    public Locale onGetLocale() {
        return locale;
    }

    /**
     * Home pops every back stack entry, returning to the root page, and reports the item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            getSupportFragmentManager().popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this has to come before
        // onSetContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        onSetContentView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.ic_launcher_2);
            setSupportActionBar(toolbar);
            progressToolbar = toolbar.findViewById(R.id.progressBar);
            // Progress starts hidden until an "action_state" broadcast or a page asks for it.
            onShowProgress(false);
        }
        String language = Utils.getSharedPreferences(this, "local").getString("local", "");
        locale = Locale.getValue(language);
    }

    protected Locale getLocale() {
        return locale;
    }

    /**
     * Default content: wires the three main buttons, highlights the one for this screen when
     * setCurrentScreen gives a positive id that is a Button, then shows the first page with start
     * = true.
     */
    protected void onSetContentView() {
        setContentView(R.layout.activity_city_guide);
        findViewById(R.id.main_catalog).setOnClickListener(mainListener);
        findViewById(R.id.main_favorite).setOnClickListener(mainListener);
        findViewById(R.id.main_settings).setOnClickListener(mainListener);
        int id = setCurrentScreen();
        if (id > 0) {
            View view = findViewById(id);
            if (view != null && view instanceof Button) {
                Button button = (Button) view;
                button.setBackgroundColor(getResources().getColor(R.color.button_down_select));
                button.setTextColor(getResources().getColor(R.color.color_btn_text_select));
            }
        }
        onSetMainPage(true);
    }

    /**
     * Tapping the current screen's button reloads its main page with start = false. Catalog opens
     * MainActivity with the reload action and finishes this one, while favorites and settings open
     * on top of it.
     */
    protected View.OnClickListener mainListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == setCurrentScreen()) {
                onSetMainPage(false);
            } else {
                switch (v.getId()) {
                    case R.id.main_catalog:
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setAction("by.zenberen.app.activity.reload");
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.main_favorite:
                        Intent intentFavorite = new Intent(getApplicationContext(), FavoriteActivity.class);
                        startActivity(intentFavorite);
                        break;
                    case R.id.main_settings:
                        Intent intentSettings = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intentSettings);
                        break;

                }
            }
        }
    };

    /**
     * Returns the id of this screen's navigation button; a value of zero or below means no button
     * is highlighted.
     */
    protected abstract int setCurrentScreen();

    protected abstract void onSetMainPage(boolean start);

    /**
     * A null fragment does nothing. While resumed, a switch without backStack first pops every
     * entry and then commits now. While paused, needClear is set whatever backStack is, and the
     * commit waits for onResume, which empties the stack before replaying.
     */
    protected void switchPage(Fragment fragment, boolean backStack, boolean clear) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (start) {
                needClear = false;
                if (!backStack) {
                    fm.popBackStackImmediate(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                needClear = true;
            }
            ft = fm
                    .beginTransaction()
                    .setCustomAnimations(R.anim.page_in,
                            R.anim.page_out, R.anim.page_pop_in,
                            R.anim.page_pop_out);
            ft.replace(R.id.content_view, fragment);
            if (backStack) {
                ft.addToBackStack(null);
            }
            if (start) {
                ft.commitAllowingStateLoss();
                needCommit = false;
            } else {
                needCommit = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        start = true;
        // The stack is cleared before the pending commit so the replayed page is not removed along
        // with the old entries.
        if (needClear) {
            getSupportFragmentManager().popBackStackImmediate(
                    null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            needClear = false;
        }
        if (needCommit && ft != null) {
            ft.commitAllowingStateLoss();
            needCommit = false;
        }
        Log.i("map", "onResume size = " + isNeedLocation());
        // Connects only when the screen wants location and the client is neither connected nor
        // connecting; the connection then triggers onConnected.
        if (isNeedLocation()) {
            synchronized (mGoogleApiClient) {
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Disconnecting stops updates while the screen is in the background; onResume reconnects it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        start = false;
        synchronized (mGoogleApiClient) {
            if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Returns the same field as onGetLocation and also logs it.
     */
    public Location getLocation() {
        Log.e("getLocation", "getLocation = " + location);
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        onSetLocation(location);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics reporting is paired with onStart and onStop, so each visible span of the
        // activity is reported once.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Does nothing when the toolbar or its progress view is absent.
     */
    @Override
    public void onShowProgress(boolean needShow) {
        if (progressToolbar != null) {
            progressToolbar.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }
    }

}
