/*
 * Exposes one SQLite table, DBAddress.TABLE_NAME, through content URIs, plus two action URIs: an
 * insert on sync downloads a fresh database archive, and a query on check only reports whether the
 * database is usable. The address, street, house and korpus URIs all map onto that same table. The
 * street, house and korpus variants differ only in their GROUP BY column, so each returns one row
 * per distinct value. Each data operation first runs checkState, which reopens the shared
 * DBAddress singleton and broadcasts an error intent when the table is empty or unreadable.
 * applyBatch wraps the inherited per-operation dispatch in one transaction on that same database.
 */
package by.zenberen.app.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.server.helpers.DownLoaderHelper;

import java.util.ArrayList;

public class AddressContentProvider extends ContentProvider implements ProviderAddress {

    /**
     * Base address of the web service; updateDb appends the archive path to it.
     */
    public static final String BASE_URL_WEB_SWERVICE = "https://addressdb.example";

    /**
     * Codes returned by uriMatcher. They only need to be distinct, because query, insert, delete
     * and update all switch on them.
     */
    public static final int KEY_SYNC = 11;
    public static final int KEY_CHECK = 12;

    public static final int KEY_ADDRESS = 31;
    public static final int KEY_ADDRESS_ID = 32;

    public static final int KEY_HOUSE = 41;
    public static final int KEY_STREET_EN = 42;
    public static final int KEY_KORPUS = 43;
    public static final int KEY_STREET_RU = 44;

    /**
     * Path segments of the two action URIs; no table stands behind them.
     */
    public static final String SYNC = "sync";
    public static final String CHECK = "check";

    /**
     * The TABLE_* strings serve only as URI path segments. Every matching URI reads or writes
     * DBAddress.TABLE_NAME, not a table with one of these names.
     */
    public static final String TABLE_ADDRESS = "address";

    public static final String TABLE_STREET = "street";

    public static final String TABLE_HOUSE = "house";

    public static final String TABLE_KORPUS = "korpus";

    /**
     * All URIs share AUTHORITY with the uriMatcher entries and with the applyBatch calls in
     * DBAddress.
     */
    public static final Uri URI_ADDRESS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ADDRESS);

    /**
     * The trailing RU or EN segment only chooses which street-name column query groups by.
     */
    public static final Uri URI_STREET_RU = Uri.parse("content://" + AUTHORITY + "/" + TABLE_STREET + "/RU");

    public static final Uri URI_STREET_EN = Uri.parse("content://" + AUTHORITY + "/" + TABLE_STREET + "/EN");

    public static final Uri URI_HOUSE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_HOUSE);

    public static final Uri URI_KORPUS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_KORPUS);

    public static final Uri URI_SYNC = Uri.parse("content://" + AUTHORITY + "/" + SYNC);

    public static final Uri URI_CHECK = Uri.parse("content://" + AUTHORITY + "/" + CHECK);

    /**
     * Maps incoming URIs to the KEY_* codes. An unmatched URI yields NO_MATCH, which each
     * operation's default branch turns into IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, SYNC, KEY_SYNC);
        uriMatcher.addURI(AUTHORITY, CHECK, KEY_CHECK);
        uriMatcher.addURI(AUTHORITY, TABLE_ADDRESS, KEY_ADDRESS);
        // The # wildcard matches only a numeric segment, so address/abc falls through to NO_MATCH.
        uriMatcher.addURI(AUTHORITY, TABLE_ADDRESS + "/#", KEY_ADDRESS_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_HOUSE, KEY_HOUSE);
        uriMatcher.addURI(AUTHORITY, TABLE_KORPUS, KEY_KORPUS);
        uriMatcher.addURI(AUTHORITY, TABLE_STREET + "/RU", KEY_STREET_RU);
        uriMatcher.addURI(AUTHORITY, TABLE_STREET + "/EN", KEY_STREET_EN);
    }

    /**
     * The shared DBAddress singleton; checkState fetches it again before every data operation.
     */
    private DBAddress helper;

    @Override
    public boolean onCreate() {
        // The result of open is ignored and onCreate still returns true, so a failed open only
        // shows up later through checkState.
        helper = DBAddress.getInstance();
        helper.open(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // query returns null when the database is unusable or the query throws, so callers must
        // handle a null cursor.
        Cursor cursor = null;
        String tableName = null;
        String groupBy = null;
        int id = uriMatcher.match(uri);

        // Because checkState runs before the check test, check works as a probe. A null cursor
        // means the database is empty or unreadable, and an empty MatrixCursor means it holds
        // data.
        if (!checkState()) {
            return cursor;
        }

        if (id == KEY_CHECK) {
            return new MatrixCursor(new String[]{});
        }

        switch (id) {
            case KEY_ADDRESS:
                tableName = DBAddress.TABLE_NAME;
                break;
            case KEY_ADDRESS_ID:
                // The address whose id is the last segment, within the caller's selection.
                tableName = DBAddress.TABLE_NAME;
                // concatenateWhere wraps both parts in parentheses and joins them with AND, and
                // appendSelectionArgs puts the id last, matching the final ?. Example: selection
                // type = ? with args {2} on address/15 becomes (type = ?) AND (id = ?) with {2,
                // 15}.
                selection = DatabaseUtils.concatenateWhere(selection, DBAddress.COLUMN_ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;
            case KEY_STREET_RU:
                // Grouping by the street column gives one row per distinct street name, however
                // many houses that street has.
                groupBy = DBAddress.COLUMN_NAME;
                tableName = DBAddress.TABLE_NAME;
                break;
            case KEY_STREET_EN:
                groupBy = DBAddress.COLUMN_NAME_EN;
                tableName = DBAddress.TABLE_NAME;
                break;
            case KEY_HOUSE:
                groupBy = DBAddress.COLUMN_HOUSE;
                tableName = DBAddress.TABLE_NAME;
                break;
            case KEY_KORPUS:
                groupBy = DBAddress.COLUMN_KORPUS;
                tableName = DBAddress.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        if (tableName != null) {
            try {
                cursor = helper.getmDB().query(tableName, projection, selection, selectionArgs, groupBy, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } catch (Exception e) {
                // The exception is swallowed, so a bad selection or projection yields a null
                // cursor rather than a crash.
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * DBAddress.open returns false both for an empty table and for a read failure. On a failure it
     * also drops its handles, so the next call reopens from scratch.
     */
    private boolean checkState() {
        helper = DBAddress.getInstance();
        boolean openState = helper.open(getContext());
        if (!openState) {
            sendErrorDataBaseState();
        }
        return openState;
    }

    private void sendErrorDataBaseState() {
        // The broadcast carries a single extra, type = address.
        Intent intent = new Intent("action_error");
        intent.putExtra("type", "address");
        getContext().sendBroadcast(intent);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On failure the result is null. On success the row id, or 1 for sync, is appended to the
        // request URI, for example .../sync/1.
        Uri resultUri = null;
        String tableName = null;
        long rowID = -1l;
        int id = uriMatcher.match(uri);

        // Sync is handled before checkState because checkState returns false for an empty or
        // unreadable database, which is the very case a download must be able to fill.
        if (id == KEY_SYNC) {
            if (updateDb()) {
                rowID = 1;
            } else {
                rowID = -1;
            }
        } else {

            if (!checkState()) {
                return resultUri;
            }
            switch (id) {
                case KEY_SYNC:
                    if (updateDb()) {
                        rowID = 1;
                    } else {
                        rowID = -1;
                    }
                    break;
                case KEY_ADDRESS:
                    tableName = DBAddress.TABLE_NAME;
                    break;
                default:
                    throw new IllegalArgumentException("Wrong URI: " + uri);
            }

            if (tableName != null) {
                // replace acts as INSERT OR REPLACE, so a row with an existing id overwrites the
                // old one instead of failing. Its -1 error result leaves resultUri null.
                rowID = helper.getmDB().replace(tableName, null, values);
            }
        }

        if (rowID > 0) {
            resultUri = Uri.withAppendedPath(uri, String.valueOf(rowID));
        }
        return resultUri;
    }

    private boolean updateDb() {
        // The result is exactly the success flag that downloadHttpTr reports for fetching the
        // archive into the database folder.
        return DownLoaderHelper.downloadHttpTr(getContext(), BASE_URL_WEB_SWERVICE + "/bitrix/AddressDB.zip", Utils.getDBFolderPath(getContext()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns -1 rather than 0 when the database is unusable, so callers can tell a failure
        // apart from nothing being deleted.
        if (!checkState()) {
            return -1;
        }

        String tableName = null;
        int delCount = 0;
        int id = uriMatcher.match(uri);
        switch (id) {
            case KEY_ADDRESS:
                tableName = DBAddress.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        if (tableName != null) {
            // A null selection deletes every row, which removeAddressAll relies on.
            delCount = helper.getmDB().delete(tableName, selection, selectionArgs);
        }

        return delCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        if (!checkState()) {
            return -1;
        }
        String tableName = null;
        int updCount = 0;
        int id = uriMatcher.match(uri);
        switch (id) {
            case KEY_ADDRESS:
                tableName = DBAddress.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        if (tableName != null) {
            // Returns the number of changed rows; as in delete, -1 from the state check means the
            // database was unusable.
            updCount = helper.getmDB().update(tableName, values, selection, selectionArgs);
        }

        return updCount;
    }

    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] contentProviderResults = null;
        try {
            // The whole batch runs in one transaction. If any operation throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back. The
            // exception is printed and thrown on to the caller.
            helper.getmDB().beginTransaction();
            // super.applyBatch calls this provider's insert, delete or update once per operation.
            // Each call's checkState keeps the already open handle, so all the operations run
            // inside this transaction.
            contentProviderResults = super.applyBatch(operations);
            helper.getmDB().setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            helper.getmDB().endTransaction();
        }
        return contentProviderResults;
    }

}
