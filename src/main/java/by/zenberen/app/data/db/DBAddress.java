/*
 * Holds the single SQLiteDatabase handle behind AddressContentProvider and offers static helpers
 * that read and write the address table through the ContentResolver rather than directly.
 * Instances come from a lazily created singleton, and open must succeed before getmDB returns a
 * usable handle; the provider calls open before each operation. The read helpers query the
 * provider with COLUMNS, walk the cursor and build Address objects from fixed column positions,
 * taking the Russian or English street column by Locale. The write helpers build
 * ContentProviderOperation batches, so many inserts or deletes run in one transaction inside the
 * provider's applyBatch.
 */
package by.zenberen.app.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.data.models.AddressExtended;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class DBAddress {

    public static final String COLUMN_TYPE = "type";
    /**
     * COLUMN_NAME is the column read for Locale RU and COLUMN_NAME_EN the one read for EN and
     * every other locale.
     */
    public static final String COLUMN_NAME = "street";
    public static final String COLUMN_NAME_EN = "street_en";
    public static final String COLUMN_HOUSE = "house";
    public static final String COLUMN_KORPUS = "korpus";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LONG = "lng";
    public static final String COLUMN_ID = "id";
    public static final String TABLE_NAME = "addressdb";

    /**
     * Version 1 combined with an empty onUpgrade means that raising DATABASE_VERSION would change
     * nothing in an existing file.
     */
    public static final String DB_NAME = "AddressDB.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * The order matters. Readers take id, house, korpus, lat, lng and type by the positions 0, 1,
     * 2, 3, 4 and 7, and look up only the street name by column name.
     */
    private static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_HOUSE, COLUMN_KORPUS,
            DBAddress.COLUMN_LAT, DBAddress.COLUMN_LONG, DBAddress.COLUMN_NAME
            , DBAddress.COLUMN_NAME_EN, DBAddress.COLUMN_TYPE};

    /**
     * Static, so one helper is shared by all callers. open builds it again after a failure has
     * reset it to null.
     */
    private static TransportOpenHelper mDatabaseOpenHelper;

    private static DBAddress db;

    private SQLiteDatabase database;

    private DBAddress() {
    }

    /**
     * Created on the first call and then returned unchanged for the life of the process.
     */
    public static DBAddress getInstance() {
        if (db == null) {
            db = new DBAddress();
        }
        return db;
    }

    public SQLiteDatabase getmDB() {
        return database;
    }

    /**
     * Returns true only when the table has at least one row. An empty table returns false but
     * keeps the handle open. A missing or unreadable table throws in the probe, and both handles
     * are closed and set to null so the next call rebuilds the helper.
     */
    public boolean open(Context mContext) {
        if (mDatabaseOpenHelper == null) {
            mDatabaseOpenHelper = new TransportOpenHelper(mContext);
        }
        if (database == null || !database.isOpen()) {
            database = mDatabaseOpenHelper.getWritableDatabase();
        }
        try {
            // A limit of "1" keeps the probe to at most one row.
            Cursor c = database.query(TABLE_NAME, null, null, null, null, null, null, "1");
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

        // Reached only when query returns a null cursor.
        return false;
    }

    /**
     * Precondition: open has succeeded. After a failed open, database is null and this call throws
     * NullPointerException.
     */
    public void close() {
        database.close();
    }


    /**
     * Returns null when the provider gives a null cursor, for example when the database is
     * unusable. Otherwise it returns one Address per row, skipping rows whose conversion throws. A
     * null curLocale throws at the switch.
     */
    public static List<Address> getAddress(Context context, Locale curLocale) {
        List<Address> addressList = null;
        Cursor cursor = context.getContentResolver().query(AddressContentProvider.URI_ADDRESS, DBAddress.COLUMNS, null, null, null);
        String fieldName = DBAddress.COLUMN_NAME;
        Address address;
        if (cursor != null) {
            addressList = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                switch (curLocale) {
                    case RU:
                        fieldName = DBAddress.COLUMN_NAME;
                        break;
                    case EN:
                    default:
                        fieldName = DBAddress.COLUMN_NAME_EN;
                        break;
                }
                do {
                    try {
                        // The indexes 0, 1, 2, 7, 3 and 4 follow COLUMNS: id, house, korpus, type,
                        // lat and lng. Only the street name is looked up by name, because its
                        // column depends on the locale.
                        address = new Address(cursor.getInt(0), cursor.getString(cursor.getColumnIndex(fieldName)), cursor.getInt(1),
                                cursor.getString(2), cursor.getInt(7), cursor.getDouble(3),
                                cursor.getDouble(4));
                        addressList.add(address);
                    } catch (Exception ex) {
                        continue;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return addressList;
    }

    /**
     * Fills and returns the reused ContentValues. clear runs first so that no value from the
     * previous address carries over. An English name that is null or at most one character long is
     * replaced by a transliteration of the Russian name.
     */
    private static ContentValues insertAddress(ContentValues mAddressCV, AddressExtended adress) {
        mAddressCV.clear();
        mAddressCV.put(DBAddress.COLUMN_NAME, adress.getName());

        if (adress.getNameEN() == null || adress.getNameEN().length() <= 1) {
            mAddressCV.put(DBAddress.COLUMN_NAME_EN, Utils.transliterate(adress.getName()));
        } else {
            mAddressCV.put(DBAddress.COLUMN_NAME_EN, adress.getNameEN());
        }

        mAddressCV.put(DBAddress.COLUMN_HOUSE, adress.getHouse());
        mAddressCV.put(DBAddress.COLUMN_KORPUS, adress.getKorp());
        mAddressCV.put(DBAddress.COLUMN_ID, adress.getId());
        mAddressCV.put(DBAddress.COLUMN_LAT, adress.getLatitude());
        mAddressCV.put(DBAddress.COLUMN_LONG, adress.getLongitude());

        int type = adress.getType().getId();

        // A type id of 0 is logged as an invalid address
        if (type == 0) {
            try {
                // The exception is thrown and caught at once only to print a stack trace, and the
                // row is still stored with type 0.
                throw new Exception("address = " + adress.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAddressCV.put(DBAddress.COLUMN_TYPE, adress.getType().getId());
        return mAddressCV;
    }

    /**
     * Supplies only the file name and version. Its onCreate and onUpgrade are empty, so the table
     * exists only if the file already contains it; otherwise the probe in open throws and open
     * returns false.
     */
    private static class TransportOpenHelper extends SQLiteOpenHelper {
        private final Context mHelperContext;
        private SQLiteDatabase mDatabase;

        TransportOpenHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
            mHelperContext = context;
        }

        public Context getContext() {
            return mHelperContext;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }

    /**
     * Builds one delete per id, matched on the id column, and sends them as one batch. If any
     * operation throws, the provider rolls the whole batch back, and the exception is printed and
     * swallowed here.
     */
    public static void removeAddress(Context context, long[] idArray) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Long _id : idArray) {
                operations.add(ContentProviderOperation.newDelete(AddressContentProvider.URI_ADDRESS)
                        .withSelection(DBAddress.COLUMN_ID + " = ?", new String[]{String.valueOf(_id)})
                        .build());
            }
            context.getContentResolver().applyBatch(ProviderAddress.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null selection deletes every row in one statement, and the result of the state check is
     * ignored.
     */
    public static void removeAddressAll(Context context) {
        context.getContentResolver().delete(AddressContentProvider.URI_ADDRESS, null, null);
    }

    /**
     * Returns one Address per distinct street name of the given type, sorted by that name. Returns
     * null if the cursor is null or anything throws, and the exception is reported to Crashlytics.
     */
    public static List<Address> getStreet(Context context, Locale curLocale, int type) {
        String fieldName = DBAddress.COLUMN_NAME;
        String query = null;
        Uri uri = null;

        List<Address> addressList = null;
        Address address;

        try {
            if (curLocale != null) {
                switch (curLocale) {
                    case RU:
                        fieldName = DBAddress.COLUMN_NAME;
                        // The type is an int concatenated into the clause. Example: type 2 gives
                        // type = 2 OR type = 7 for EN, but only type = 2 for RU.
                        query = DBAddress.COLUMN_TYPE + " = " + type;
                        uri = AddressContentProvider.URI_STREET_RU;
                        break;
                    case EN:
                    default:
                        fieldName = DBAddress.COLUMN_NAME_EN;
                        query = DBAddress.COLUMN_TYPE + " = " + type;
                        uri = AddressContentProvider.URI_STREET_EN;
                        // Types 2 and 7 are listed together
                        if (type == 2) {
                            query = query + " OR " + DBAddress.COLUMN_TYPE + " = " + 7;
                        }
                        if (type == 7) {
                            query = query + " OR " + DBAddress.COLUMN_TYPE + " = " + 2;
                        }
                        break;
                }
            } else {
                // A null locale reads the English column like EN, but without the pairing of types
                // 2 and 7.
                fieldName = DBAddress.COLUMN_NAME_EN;
                query = DBAddress.COLUMN_TYPE + " = " + type;
                uri = AddressContentProvider.URI_STREET_EN;
            }

            Cursor c = context.getContentResolver().query(uri, DBAddress.COLUMNS, query,
                    null, fieldName);
            if (c != null) {
                addressList = new ArrayList<Address>(c.getCount());
                if (c.moveToFirst()) {
                    // fieldName is chosen again here for reading; it names the same column used
                    // for sorting above.
                    fieldName = DBAddress.COLUMN_NAME_EN;
                    if (curLocale != null) {
                        switch (curLocale) {
                            case RU:
                                fieldName = DBAddress.COLUMN_NAME;
                                break;
                            case EN:
                            default:
                                fieldName = DBAddress.COLUMN_NAME_EN;
                                break;
                        }
                    }
                    do {
                        try {
                            address = new Address(c.getInt(0), c.getString(c.getColumnIndex(fieldName)),
                                    c.getInt(1), c.getString(2),
                                    c.getInt(7), c.getDouble(3),
                                    c.getDouble(4));
                            addressList.add(address);
                        } catch (Exception ex) {
                            continue;
                        }
                    } while (c.moveToNext());

                }
                c.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return addressList;
    }

    public static List<Address> getAddressHome(Context context, Locale curLocale, Address adress) {
        String fieldName;

        // Unlike getStreet, curLocale must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (curLocale) {
            case RU:
                fieldName = DBAddress.COLUMN_NAME;
                break;
            case EN:
            default:
                fieldName = DBAddress.COLUMN_NAME_EN;
                break;
        }

        // Filters by the selected street name and type id, groups by house through URI_HOUSE and
        // sorts by house, giving one row per house of that street.
        Cursor c = context.getContentResolver().query(AddressContentProvider.URI_HOUSE, DBAddress.COLUMNS,
                fieldName + " = ? AND " + DBAddress.COLUMN_TYPE + " = ?", new String[]{adress.getName(), String.valueOf(adress.getType().getId())},
                DBAddress.COLUMN_HOUSE);
        // The cursor is not checked for null here, so an unusable database makes this line throw
        // NullPointerException.
        List<Address> addressList = new ArrayList<Address>(c.getCount());
        Address address;
        if (c.moveToFirst()) {
            switch (curLocale) {
                case RU:
                    fieldName = DBAddress.COLUMN_NAME;
                    break;
                case EN:
                default:
                    fieldName = DBAddress.COLUMN_NAME_EN;
                    break;
            }
            do {
                try {
                    address = new Address(c.getInt(0), c.getString(c.getColumnIndex(fieldName)),
                            c.getInt(1), c.getString(2),
                            c.getInt(7), c.getDouble(3),
                            c.getDouble(4));
                    addressList.add(address);
                } catch (Exception ex) {
                    continue;
                }
            } while (c.moveToNext());

        }
        c.close();
        return addressList;
    }

    public static List<Address> getAddressKorpus(Context context, Locale curLocale, Address adress) {
        String fieldName;

        switch (curLocale) {
            case RU:
                fieldName = DBAddress.COLUMN_NAME;
                break;
            case EN:
            default:
                fieldName = DBAddress.COLUMN_NAME_EN;
                break;
        }

        // Works like getAddressHome but adds the house to the filter, giving one row per korpus of
        // that house, sorted by korpus.
        Cursor c = context.getContentResolver().query(AddressContentProvider.URI_KORPUS, DBAddress.COLUMNS,
                fieldName + " = ? AND "
                        + DBAddress.COLUMN_HOUSE + " = ? AND "
                        + DBAddress.COLUMN_TYPE + " = ?",
                new String[]{adress.getName(), String.valueOf(adress.getHouse()), String.valueOf(adress.getType().getId())},
                DBAddress.COLUMN_KORPUS);
        List<Address> addressList = new ArrayList<Address>(c.getCount());
        Address address;
        if (c.moveToFirst()) {
            switch (curLocale) {
                case RU:
                    fieldName = DBAddress.COLUMN_NAME;
                    break;
                case EN:
                default:
                    fieldName = DBAddress.COLUMN_NAME_EN;
                    break;
            }
            do {
                try {
                    address = new Address(c.getInt(0), c.getString(c.getColumnIndex(fieldName)),
                            c.getInt(1), c.getString(2),
                            c.getInt(7), c.getDouble(3),
                            c.getDouble(4));
                    addressList.add(address);
                } catch (Exception ex) {
                    continue;
                }
            } while (c.moveToNext());

        }
        c.close();
        return addressList;
    }

    /**
     * Turns each AddressExtended into one insert in a single batch. Because the provider inserts
     * with replace, sending an address again with the same id overwrites the stored row. Errors
     * are printed and swallowed, and an empty list sends an empty batch.
     */
    public static void fillAddress(Context context, List<AddressExtended> addressList) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues mAddressCV = new ContentValues();
            for (AddressExtended adress : addressList) {
                insertAddress(mAddressCV, adress);
                operations.add(ContentProviderOperation.newInsert(AddressContentProvider.URI_ADDRESS)
                        .withValues(mAddressCV)
                        .build());
            }
            context.getContentResolver().applyBatch(ProviderAddress.AUTHORITY, operations);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
