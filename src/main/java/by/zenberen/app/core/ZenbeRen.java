/*
 * Sets up app-wide services when the process starts: Crashlytics through Fabric, the Analytics
 * dispatch period, Universal Image Loader with memory and disk caches, and the interface language.
 * The language comes from the local value in the local preferences, falling back to English when
 * the device language is neither ru nor en. getTracker hands out one shared Analytics tracker
 * built on first use.
 */
package by.zenberen.app.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import by.zenberen.app.R;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Locale;

public class ZenbeRen extends Application {

    private static Tracker tracker;

    /**
     * Synchronized on the class, so concurrent first calls build only one tracker from
     * R.xml.global_tracker.
     */
    public synchronized static Tracker getTracker(Context c) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(c).newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    /**
     * The annotation covers the long StatFs getters, which run only behind the SDK check below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(30);

        // Free external storage in decimal megabytes. The first operand is cast to double before
        // multiplying because the pre-18 getters return int. For example, 2,500,000 blocks × 4096
        // bytes = 10,240,000,000 bytes, which is 10240 MB.
        double sdAvailSize;
        Context c = getApplicationContext();
        // Screen width and height in pixels cap the size of images kept in the memory cache.
        int w = c.getResources().getDisplayMetrics().widthPixels;
        int h = c.getResources().getDisplayMetrics().heightPixels;
        // получаем путь к SD
        File sdPath = Environment.getExternalStorageDirectory();
        // получаем статистику по SD
        StatFs sdStat = new StatFs(sdPath.getPath());
        // начиная с API 18 используем long-версии методов
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sdAvailSize = (double) sdStat.getAvailableBlocks()
                    * sdStat.getBlockSize();
        } else {
            sdAvailSize = (double) sdStat.getAvailableBlocksLong()
                    * sdStat.getBlockSizeLong();
        }
        double megaAvailable = sdAvailSize / 1000000;

        DisplayImageOptions.Builder builderDisplayImageOptions = new DisplayImageOptions.Builder();
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builderImageLoaderConfiguration = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(c);

        if (megaAvailable > 10) {
            builderDisplayImageOptions.cacheOnDisc(true);
        } else {
            builderDisplayImageOptions.cacheOnDisc(true);
        }

        // Loading, empty-URI and failed images all show no_img, and the view is reset before each
        // load.
        builderDisplayImageOptions
                .showImageOnLoading(R.drawable.no_img)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true);

        // Keeps one size per image in memory, within an LRU limit of 6 × 1024 × 1024 = 6,291,456
        // bytes.
        builderImageLoaderConfiguration.memoryCacheExtraOptions(w, h)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(6 * 1024 * 1024))
        ;

        // Disk cache limit of 25 × 1024 × 1024 = 26,214,400 bytes.
        builderImageLoaderConfiguration.diskCacheSize(25*1024*1024);

        builderImageLoaderConfiguration.defaultDisplayImageOptions(builderDisplayImageOptions.build());

        ImageLoaderConfiguration config = builderImageLoaderConfiguration.build();
        // The loader is set up once here, before any activity asks it for an image.
        ImageLoader.getInstance().init(config);

        // The preference file and its key are both named local; an empty string means no language
        // has been saved.
        SharedPreferences settings = Utils.getSharedPreferences(this, "local");
        Configuration appConfig = c.getResources().getConfiguration();
        String lang = settings.getString("local", "");
        if (!"".equals(lang)) {
            Log.d("zenberen", "lang = " + lang);
            // This Locale is java.util.Locale, not the app enum used by the address dialog.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            appConfig.locale = locale;
            // Updating the application context's resources makes later lookups through them use
            // this language.
            c.getResources().updateConfiguration(appConfig, c.getResources().getDisplayMetrics());
        } else {
            // default lang
            lang = appConfig.locale.getLanguage();
            // A ru or en device language is used as it is and nothing is saved, so this check runs
            // again on the next launch; any other, for example de, stores en, and the next launch
            // takes the branch above.
            if (!"ru".equals(lang) && !"en".equals(lang)) {
                lang = "en";
                settings.edit().putString("local", lang).commit();
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                appConfig.locale = locale;
                c.getResources().updateConfiguration(appConfig, c.getResources().getDisplayMetrics());
            }
        }
    }
}
