package by.zenberen.app.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.models.StopT;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that holds the one SQLiteDatabase for transport data: TransBase.db in
 * Utils.getDBFolderPath, where TransportContentProvider unpacks it. The file comes whole from the
 * server: stops(id, name, name_en, lat, lng), routes(id, name, name_en, type),
 * route_stops(id, route_id, stop_id, sort).
 */
public class DBTransport {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NAME_EN = "name_en";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LONG = "lng";
    public static final String TABLE_STOPS = "stops";

    public static final String DB_NAME = "TransBase.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Fixes the cursor indexes read in getAllTransport: 0 id, 1 name, 2 name_en, 3 lat, 4 lng.
     */
    private static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_NAME_EN, COLUMN_LAT, COLUMN_LONG};

    private static TransportOpenHelper mDatabaseOpenHelper;

    private static DBTransport db;

    private SQLiteDatabase database;

    private DBTransport() {
    }

    public static DBTransport getInstance() {
        if (db == null) {
            db = new DBTransport();
        }
        return db;
    }

    public SQLiteDatabase getmDB() {
        return database;
    }

    /**
     * Returns true only when the stops table can be queried and holds at least one row. On a query
     * error (no file yet gives an empty database without tables) the database and the helper are
     * closed and dropped, so the next call opens the file anew, e.g. after a download replaced it.
     */
    public boolean open(Context mContext) {
        if (mDatabaseOpenHelper == null) {
            mDatabaseOpenHelper = new TransportOpenHelper(mContext);
        }
        if (database == null || !database.isOpen()) {
            database = mDatabaseOpenHelper.getWritableDatabase();
        }
        try {
            Cursor c = database.query(TABLE_STOPS, null, null, null, null, null, null, "1");
            if (c != null) {
                boolean status = c.moveToFirst();
                c.close();
                return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                database.close();
            } catch (Exception ex) {
            }

            try {
                mDatabaseOpenHelper.close();
            } catch (Exception ex) {
            }

            database = null;
            mDatabaseOpenHelper = null;
            return false;
        }

        return false;
    }

    public void close() {
        database.close();
    }

    /**
     * One StopT per stop, named in the locale's language (RU the name column, else name_en, which
     * falls back to name when empty). Null when the provider gives no cursor.
     */
    public static List<StopT> getAllTransport(Context context, Locale curLocale) {
        List<StopT> stops = null;
        Cursor cursor = context.getContentResolver().query(TransportContentProvider.URI_STOPS, COLUMNS, null, null, null);
        if (cursor != null) {
            stops = new ArrayList<StopT>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (curLocale != Locale.RU && !TextUtils.isEmpty(cursor.getString(2))) {
                        name = cursor.getString(2);
                    }
                    stops.add(new StopT(cursor.getInt(0), name, cursor.getDouble(3), cursor.getDouble(4)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return stops;
    }

    /**
     * Opens the file by its full path, so it is the one the download writes. onCreate and onUpgrade
     * are empty: the tables come with the downloaded file.
     */
    private static class TransportOpenHelper extends SQLiteOpenHelper {

        TransportOpenHelper(Context context) {
            super(context, Utils.getDBFolderPath(context) + DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
