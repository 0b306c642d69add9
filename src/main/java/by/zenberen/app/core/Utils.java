package by.zenberen.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import by.zenberen.app.core.server.Request;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the whole app: preferences, network state, storage folders, distances, text.
 */
public class Utils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private static final String[] DAYS_EN = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final String[] DAYS_RU = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};

    private static final Pattern HOURS_PART = Pattern.compile(
            "(\\d{1,2}):(\\d{2})\\s*[-–]\\s*(\\d{1,2}):(\\d{2})");

    private static final String[][] CYRILLIC = {
            {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "e"}, {"ё", "yo"},
            {"ж", "zh"}, {"з", "z"}, {"и", "i"}, {"й", "y"}, {"к", "k"}, {"л", "l"}, {"м", "m"},
            {"н", "n"}, {"о", "o"}, {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"}, {"у", "u"},
            {"ф", "f"}, {"х", "kh"}, {"ц", "ts"}, {"ч", "ch"}, {"ш", "sh"}, {"щ", "shch"},
            {"ъ", ""}, {"ы", "y"}, {"ь", ""}, {"э", "e"}, {"ю", "yu"}, {"я", "ya"}};

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The folder SQLiteOpenHelper opens its databases from (GuideDBHelper, DBAddress, the
     * transport base), so the downloaded zips are unpacked there.
     */
    public static String getDBFolderPath(Context context) {
        return folder(context.getDatabasePath("CityGuideDB.db").getParentFile());
    }

    public static String getMapFolderPath(Context context) {
        return folder(new File(context.getFilesDir(), "map"));
    }

    /**
     * The pictures archive from the server is unpacked here; its entries are named as the
     * elements' ARCHIVE_IMAGE.
     */
    public static String getImageFolderPathServer(Context context) {
        return folder(new File(context.getFilesDir(), "images"));
    }

    /**
     * The prefix for the image loader. Local: "file://" and the pictures folder, followed by an
     * ARCHIVE_IMAGE name. Otherwise the backend's base, followed by a DETAIL_PICTURE, which is a
     * site path starting with "/" (e.g. "/upload/iblock/...").
     */
    public static String getImageFolderPath(Context context, boolean local) {
        return local ? "file://" + getImageFolderPathServer(context) : Request.BASE_URL_WEB_SWERVICE;
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Kilometres from the location to the point; -1 (unknown, as in Element) without a location.
     */
    public static double calculateDistanse(Location location, double longitude, double latitude) {
        if (location == null) {
            return -1;
        }
        return calculateDistanse(location.getLongitude(), location.getLatitude(), longitude, latitude);
    }

    /**
     * Great-circle distance in kilometres (haversine formula).
     */
    public static double calculateDistanse(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Russian Cyrillic to Latin letters; a capital keeps its first Latin letter capital. Other
     * characters are kept.
     */
    public static String transliterate(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String latin = null;
            boolean upper = Character.isUpperCase(c);
            String lower = String.valueOf(Character.toLowerCase(c));
            for (String[] pair : CYRILLIC) {
                if (pair[0].equals(lower)) {
                    latin = pair[1];
                    break;
                }
            }
            if (latin == null) {
                result.append(c);
            } else if (upper && latin.length() > 0) {
                result.append(Character.toUpperCase(latin.charAt(0))).append(latin.substring(1));
            } else {
                result.append(latin);
            }
        }
        return result.toString();
    }

    /**
     * Whether the place is open now by its work time (property 40 as stored): one entry per open
     * day, joined by "\\", each "Ddd HH:mm-HH:mm" with more intervals after commas, e.g.
     * "Mon 09:00-13:00,14:00-18:00\\Sat 10:00-15:00". A day without an entry is closed;
     * "00:00-24:00" is the whole day. A missing or empty work time counts as open, since nothing
     * says the place is closed.
     */
    public static boolean isElementOpen(String worktime) {
        if (worktime == null || worktime.trim().length() == 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7.
        String today = DAYS_EN[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7];
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (String entry : worktime.split("\\\\")) {
            entry = entry.trim();
            if (entry.startsWith(today)) {
                Matcher hm = HOURS_PART.matcher(entry);
                while (hm.find()) {
                    int from = Integer.parseInt(hm.group(1)) * 60 + Integer.parseInt(hm.group(2));
                    int to = Integer.parseInt(hm.group(3)) * 60 + Integer.parseInt(hm.group(4));
                    if (minute >= from && minute < to) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The work time's day names (see isElementOpen) in Russian.
     */
    public static String replaceDayRu(String work) {
        if (work == null) {
            return null;
        }
        for (int i = 0; i < DAYS_EN.length; i++) {
            work = work.replace(DAYS_EN[i], DAYS_RU[i]);
        }
        return work;
    }

    /**
     * The icon of a phone number by its first letter: v (velcom), m (MTS) and l (life:) are
     * mobile numbers, c a city number; numbers without a letter get the city icon.
     */
    public static int getPhoneIcon(String phoneNumber) {
        char first = phoneNumber != null && phoneNumber.length() > 0 ? phoneNumber.charAt(0) : ' ';
        switch (first) {
            case 'v':
            case 'm':
            case 'l':
                return android.R.drawable.sym_action_call;
            case 'c':
            default:
                return android.R.drawable.ic_menu_call;
        }
    }

    /**
     * The most memory the heap may grow to, in megabytes.
     */
    public static float getMemory() {
        return Runtime.getRuntime().maxMemory() / (1024f * 1024f);
    }

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        float mb = 1024f * 1024f;
        Log.d("heap", "used = " + (runtime.totalMemory() - runtime.freeMemory()) / mb
                + " MB; total = " + runtime.totalMemory() / mb + " MB; max = " + runtime.maxMemory() / mb + " MB");
    }
}
