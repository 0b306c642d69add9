/*
 * Serves a city guide's search data through a content provider. query() resolves the URI kind with
 * a static UriMatcher and picks the Russian or English element and category tables from a stored
 * locale preference. It then narrows the query by that kind and returns a cursor over the joined
 * tables. Suggestion URIs get a LIKE filter on element_search and a projection map that renames
 * columns to the search framework's suggestion columns. Facility URIs return all rows or one
 * element by id, and insert, delete and update always throw.
 */
package by.zenberen.app.core;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDBHelper;

import java.util.HashMap;

public class SuggestionContentProvider extends SearchRecentSuggestionsProvider {
    /**
     * The authority is the fully qualified class name, so URIs carrying any other authority fail
     * to match in sURIMatcher.
     */
    public static String AUTHORITY = SuggestionContentProvider.class.getName();
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/facility");

    private static final int SEARCH_FACILITY = 0;
    private static final int GET_FACILITY = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;

    /**
     * Built during class initialization after AUTHORITY, which is declared earlier; moving this
     * above AUTHORITY would register every pattern with a null authority.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of facilities.
     */
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cityguide.android.searchabledict";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single facility.
     */
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cityguide.android.searchabledict";

    private GuideDBHelper db;

    String TAG = "DictionaryProvider";

    @Override
    public boolean onCreate() {
        db = new GuideDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "projection = " + projection + "\nselection = " + selection + "\narg = " + selectionArgs);
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                Log.i(TAG, "string = " + arg);
            }
        }

        Cursor cursor = null;

            // A suggestion query without a selection carries its term as the last path segment.
            if (selection == null && sURIMatcher.match(uri) == SEARCH_SUGGEST) {
                selectionArgs = new String[]{uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : ""};
            }

            // The locale name comes from the "local" key of the preferences file named "local", or
            // an empty string when unset.
            String currName = Utils.getSharedPreferences(getContext(), "local").getString("local", "");
            Locale currLocale = Locale.getValue(currName);

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Only RU selects the unsuffixed tables and every other locale falls to the _en tables.
        // Both joins alias them as el and cat, so the later column names work for either language.
        switch (currLocale) {
            case RU: {
                builder.setTables("(elements as el" +
                        " INNER JOIN categories as cat" +
                        " on (el.category_id = cat.category_id))");
                break;
            }
            default: {
                builder.setTables("(elements_en as el" +
                        " INNER JOIN categories_en as cat" +
                        " on (el.category_id = cat.category_id))");
                break;
            }
        }


            // REFRESH_SHORTCUT and unmatched URIs both reach the default branch and throw,
            // although getType answers for shortcut URIs.
            switch (sURIMatcher.match(uri)) {
                case SEARCH_SUGGEST:
                    Log.i(TAG, "selec arg = " + selectionArgs[0]);
                    // With a selection, throws if selectionArgs is null or empty. The term is
                    // upper-cased and its single quotes doubled so it fits inside a SQL string
                    // literal, e.g. o'k -> O''K, matched anywhere in element_search.
                    String uCaseStr = selectionArgs[0].toUpperCase();
                    String quoted = uCaseStr.replace("'", "''");
                        selection = "el.element_search LIKE '%" + quoted + "%'";
                    builder.setProjectionMap(SEARCH_SUGGEST_PROJECTION_MAP);
                    break;

                case GET_FACILITY:
                    // The # wildcard in the matcher accepts only digits, so the appended segment
                    // is always a number.
                    builder.appendWhere("el.element_id=" + uri.getLastPathSegment());
                    break;

                // The caller's selection and projection run unchanged over the joined tables.
                case SEARCH_FACILITY:
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI");
            }
        // No selection arguments are bound here, so the selection must be complete SQL.
        cursor = builder.query(db.getReadableDatabase(), projection, selection, null, null, null, sortOrder);

            // make sure that potential listeners are getting notified
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Uses the same match codes as query(); a URI added to the matcher without a branch here
        // makes this method throw.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_FACILITY:
                return WORDS_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case GET_FACILITY:
                return DEFINITION_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Maps requested column names to SQL over el and cat, with element_id aliased to _id. text_2
     * joins the category name and the address with two spaces, e.g. "Cafe  Main St 5". With a null
     * projection, SQLiteQueryBuilder selects every mapped expression.
     */
    private static final HashMap<String, String> SEARCH_SUGGEST_PROJECTION_MAP;
    static {
        SEARCH_SUGGEST_PROJECTION_MAP = new HashMap<String, String>();
        SEARCH_SUGGEST_PROJECTION_MAP.put("element_id", "el.element_id AS _id");
        SEARCH_SUGGEST_PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "el.element_name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        SEARCH_SUGGEST_PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "(cat.category_name || '  ' || el.address) AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
        SEARCH_SUGGEST_PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "el.element_id AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, "facility", SEARCH_FACILITY);
        matcher.addURI(AUTHORITY, "facility/#", GET_FACILITY);

        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // Registered with and without a trailing segment, so both the bare suggestion path and one
        // carrying a typed term reach SEARCH_SUGGEST.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // shortcut refresh URIs; query() does not handle them
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

        return matcher;
    }

    /**
     * The provider is read-only, so all three write methods throw UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
