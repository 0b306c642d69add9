/*
 * Exposes the transport database, reached through the DBTransport singleton, as a content provider
 * under the ProviderTransport authority. A static UriMatcher turns each URI into an integer code.
 * query reads either stops or a join of route stops and routes, and an insert on the sync URI
 * hands a download URL and the database folder to DownLoaderHelper. query, delete, update and
 * non-sync inserts first call checkState, which reopens the database and broadcasts an error
 * intent when that fails, so the caller gets null or -1 instead of data. applyBatch runs a batch
 * inside one transaction on the database that helper returns.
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
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import by.zenberen.app.core.Utils;
import by.zenberen.app.core.server.helpers.DownLoaderHelper;

import java.util.ArrayList;

public class TransportContentProvider extends ContentProvider implements ProviderTransport {
    public static final String BASE_URL_WEB_SWERVICE = "https://city-guide.example";

    /**
     * Path segments appended to the authority; the same strings build both the public URIs and the
     * matcher patterns, so they must stay in step.
     */
    public static final String
            TABLE_STOPS = "stops",
            TABLE_TRANSPORTS = "transports",
            SYNC = "sync",
            CHECK = "check";

    public static final Uri
            URI_STOPS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_STOPS),
            URI_TRANSPORT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_TRANSPORTS),
            URI_SYNC = Uri.parse("content://" + AUTHORITY + "/" + SYNC),
            URI_CHECK = Uri.parse("content://" + AUTHORITY + "/" + CHECK);

    /**
     * Distinct codes that uriMatcher returns for each pattern; NO_MATCH is -1, which no entry here
     * equals.
     */
    public static final int
            KEY_SYNC = 0x0b,
            KEY_CHECK = 0x0c,
            KEY_STOPS = 0x1f,
            KEY_STOPS_ID = 0x20,
            KEY_TRANSPORTS = 0x29,
            KEY_TRANSPORTS_ID = 0x2a;

    /**
     * Shared by every instance and filled once in the static block below, before any call to
     * match.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, SYNC, KEY_SYNC);
        uriMatcher.addURI(AUTHORITY, CHECK, KEY_CHECK);
        uriMatcher.addURI(AUTHORITY, TABLE_STOPS, KEY_STOPS);
        // The "#" wildcard matches one numeric path segment, so "stops/12" yields KEY_STOPS_ID
        // while "stops/abc" does not match.
        uriMatcher.addURI(AUTHORITY, TABLE_STOPS + "/#", KEY_STOPS_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_TRANSPORTS, KEY_TRANSPORTS);
        uriMatcher.addURI(AUTHORITY, TABLE_TRANSPORTS + "/#", KEY_TRANSPORTS_ID);
    }

    /**
     * Replaced from DBTransport.getInstance() on every checkState call, so it always refers to the
     * current singleton.
     */
    private DBTransport helper;

    public TransportContentProvider() {
    }

    @Override
    public boolean onCreate() {
        helper = DBTransport.getInstance();
        helper.open(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sQuery = null;
        Cursor cursor = null;
        int uriType = uriMatcher.match(uri);
        String groupBy = null;

        // Runs before the URI is examined, so even a check URI returns null when the database
        // cannot be opened.
        boolean check = checkState();

        if (!check) return cursor;

        // The empty, column-less cursor lets a caller tell an openable database (non-null result)
        // from a failed open (null result).
        if (uriType == KEY_CHECK) {
            return new MatrixCursor(new String[]{});
        }

        switch (uriType) {
            case KEY_STOPS:
                sQuery = TABLE_STOPS;
                break;
            // Sets no table, so a URI such as "stops/5" returns null at the null check below.
            case KEY_STOPS_ID:
                break;
            case KEY_TRANSPORTS:
                // The join expression is passed as the table argument to SQLiteDatabase.query, so
                // projection, selection and sortOrder must refer to the aliases stops and route.
                sQuery = "route_stops as stops INNER JOIN routes as route on stops.route_id = route.id";
                break;
            default:
                // KEY_TRANSPORTS_ID, and any URI the matcher rejects, end up here and throw.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        if (sQuery == null) return cursor;

        try {
            cursor = helper.getmDB().query(sQuery, projection, selection, selectionArgs, groupBy, null, sortOrder);
            if (cursor != null) {
                // Registers the cursor for this URI, so a notifyChange on the same URI tells the
                // cursor's observers to reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // Any query error is printed and swallowed, and the method then returns null, the same
            // as a failed open.
            e.printStackTrace();
        }

        return cursor;
    }

    private boolean checkState() {
        // Fetches the singleton again and calls open each time, so every operation goes through
        // the same open check as onCreate.
        helper = DBTransport.getInstance();
        boolean result = helper.open(getContext());

        if (!result) {

            sendErrorDataBaseState();
        }
        return result;
    }

    private void sendErrorDataBaseState() {
        // The broadcast carries action "action_error" with extra "type" set to "transport", so a
        // receiver can tell which database failed.
        Intent intent = new Intent("action_error");
        intent.putExtra("type", "transport");
        getContext().sendBroadcast(intent);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String sInsert = null;
        long result = -1;
        Uri resultUri = null;
        int uriType = uriMatcher.match(uri);

        // Syncing replaces the database file, so it does not need an open database
        if (uriType == KEY_SYNC) {
            if (updateDb()) {
                result = 1;
            }
        } else {
            if (!checkState()) return resultUri;

            switch (uriType) {
                case KEY_SYNC:
                    if (updateDb()) {
                        result = 1;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Wrong URI: " + uri);
            }

            if (sInsert != null) result = helper.getmDB().insert(sInsert, null, values);
        }

        // A positive result appends it as a path segment. A successful sync turns URI_SYNC into
        // ".../sync/1", and a failed one returns null.
        if (result > 0) resultUri = Uri.withAppendedPath(uri, String.valueOf(result));

        return resultUri;
    }

    private boolean updateDb() {
        // The archive URL is the web service base followed by a fixed path.
        String url = BASE_URL_WEB_SWERVICE + "/bitrix/TransBase.zip";
        // Returns whatever boolean DownLoaderHelper.downloadHttpTr reports; insert maps true to
        // result 1.
        return DownLoaderHelper.downloadHttpTr(getContext(), url, Utils.getDBFolderPath(getContext()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        String sDelete = null;
        boolean check = checkState();

        // A failed open returns -1, which a caller can tell apart from the 0 rows of a normal run.
        if (!check) return -1;

        if (sDelete != null) result = helper.getmDB().delete(sDelete, selection, selectionArgs);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        String sUpdate = null;
        boolean check = checkState();

        if (!check) return -1;

        if (sUpdate != null) result = helper.getmDB().update(sUpdate, values, selection, selectionArgs);

        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result = null;

        try {
            // All operations run in one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back. The
            // exception is then thrown on to the caller.
            helper.getmDB().beginTransaction();
            result = super.applyBatch(operations);
            helper.getmDB().setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            helper.getmDB().endTransaction();
        }

        return result;
    }
}
