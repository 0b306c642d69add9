/*
 * Defines the schema of the local city-guide SQLite database as SQL strings and lets
 * SQLiteOpenHelper create or migrate it. Categories, elements, element properties, banks and
 * addresses each have a base table and an _en twin with the same column names. Maps, reviews,
 * favorites and property types exist only once. The nested classes hold the table and column names
 * that the CREATE statements are built from. On a fresh install onCreate runs every CREATE
 * statement, and on an older stored version onUpgrade adds the columns introduced since then
 * through a fall-through switch.
 */
package by.zenberen.app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * SQLiteOpenHelper compares the version stored in the database file with DATABASE_VERSION and
 * calls onCreate or onUpgrade on first access.
 */
public class GuideDBHelper extends SQLiteOpenHelper
{

    /**
     * File name handed to SQLiteOpenHelper; a different name would open a separate, empty
     * database.
     */
    public static final String DATABASE_NAME = "CityGuideDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old stored value, so
     * every bump needs a matching case there. At 8, a database stored at version 7 gets only the
     * picture_url_local columns.
     */
    public static final int DATABASE_VERSION = 8;

    /**
     * The type fragments start with a space so that a column name plus a type concatenates to
     * "name TEXT". COMMA_SEP has no space, and the statements rely on SQLite accepting that.
     */
    private static final String TEXT_TYPE = " TEXT",
            INTEGER_TYPE = " INTEGER",
            REAL_TYPE = " REAL",
            COMMA_SEP = ",";

    /**
     * Builds a category tree in which parent_category refers back to category_id of the same
     * table. With the constants below it reads "CREATE TABLE categories (category_id INTEGER
     * PRIMARY KEY,category_name TEXT,sort INTEGER,elemtns_count INTEGER,parent_category
     * INTEGER,FOREIGN KEY ( parent_category ) REFERENCES categories ( category_id ) )". INTEGER
     * PRIMARY KEY makes category_id the SQLite rowid alias. SQLite checks FOREIGN KEY clauses only
     * on connections where foreign key enforcement is switched on.
     */
    static final String SQL_CREATE_CATEGORIES =
            "CREATE TABLE " + TableCategories.TABLE_NAME + " (" +
                    TableCategories.CATEGORY_ID + " INTEGER PRIMARY KEY,"
                    + TableCategories.CATEGORY_NAME + TEXT_TYPE + COMMA_SEP
                    + TableCategories.CATEGORY_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableCategories.COUNT_ELMENTS + INTEGER_TYPE + COMMA_SEP
                    + TableCategories.PARENT + INTEGER_TYPE + COMMA_SEP
                    + "FOREIGN KEY ( " + TableCategories.PARENT + " ) "
                    + "REFERENCES " + TableCategories.TABLE_NAME
                    + " ( " + TableCategories.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_CATEGORIES_EN =
            "CREATE TABLE " + TableCategoriesEn.TABLE_NAME + " ("
                    + TableCategoriesEn.CATEGORY_ID + " INTEGER PRIMARY KEY,"
                    + TableCategoriesEn.CATEGORY_NAME + TEXT_TYPE + COMMA_SEP
                    + TableCategoriesEn.CATEGORY_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableCategoriesEn.COUNT_ELMENTS + INTEGER_TYPE + COMMA_SEP
                    + TableCategoriesEn.PARENT + INTEGER_TYPE + COMMA_SEP
                    + "FOREIGN KEY ( " + TableCategoriesEn.PARENT + " ) "
                    + "REFERENCES " + TableCategoriesEn.TABLE_NAME
                    + " ( " + TableCategoriesEn.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_CATEGORY_ELEMENTS_PROPERTY_TYPES =
            "CREATE TABLE " + TableCategoryElementPropertiesType.TABLE_NAME + " ("
                    + TableCategoryElementPropertiesType.PROPERTY_NAME + TEXT_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_ID + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_FILTRABLE + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_MULTIPLE + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_FILTRABLE_VALUES + TEXT_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_LANGUAGE + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryElementPropertiesType.PROPERTY_CATEGORY_ID + INTEGER_TYPE
                    + ",PRIMARY KEY ( " + TableCategoryElementPropertiesType.PROPERTY_CATEGORY_ID + ", " + TableCategoryElementPropertiesType.PROPERTY_ID + "),"
                    + "FOREIGN KEY ( " + TableCategoryElementPropertiesType.PROPERTY_CATEGORY_ID + " ) "
                    + "REFERENCES " + TableCategories.TABLE_NAME
                    + " ( " + TableCategories.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_ELEMENTS =
            "CREATE TABLE " + TableElements.TABLE_NAME + " ("
                    + TableElements.ELEMENT_ID + " INTEGER PRIMARY KEY,"
                    + TableElements.ELEMENT_NAME + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_NAME_SEARCH + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_PICTURE_URL + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_PICTURE_LOCAL + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_PIC_LOAD_STATUS + INTEGER_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_REVIEWS_COUNT + INTEGER_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_ADDRESS + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_LATITUDE + REAL_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_RATING + REAL_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_ACTION + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_SALE + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_TOPIC_ID + INTEGER_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_LOCATION + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_WORK_HOURS + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_SITE + TEXT_TYPE + COMMA_SEP
                    + TableElements.ELEMENT_CATEGORY + INTEGER_TYPE + COMMA_SEP
                    + "FOREIGN KEY ( " + TableElements.ELEMENT_CATEGORY + " ) "
                    + "REFERENCES " + TableCategories.TABLE_NAME
                    + " ( " + TableCategories.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_ELEMENTS_EN =
            "CREATE TABLE " + TableElementsEn.TABLE_NAME + " ("
                    + TableElementsEn.ELEMENT_ID + " INTEGER PRIMARY KEY,"
                    + TableElementsEn.ELEMENT_NAME + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_NAME_SEARCH + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_PICTURE_URL + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_PICTURE_LOCAL + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_PIC_LOAD_STATUS + INTEGER_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_REVIEWS_COUNT + INTEGER_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_ADDRESS + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_LATITUDE + REAL_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_RATING + REAL_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_ACTION + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_SALE + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_TOPIC_ID + INTEGER_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_LOCATION + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_WORK_HOURS + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_SITE + TEXT_TYPE + COMMA_SEP
                    + TableElementsEn.ELEMENT_CATEGORY + INTEGER_TYPE + COMMA_SEP
                    + "FOREIGN KEY ( " + TableElementsEn.ELEMENT_CATEGORY + " ) "
                    + "REFERENCES " + TableCategories.TABLE_NAME
                    + " ( " + TableCategories.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_ELEMENTS_PROPERTIES =
                    "CREATE TABLE " + TableElementProperties.TABLE_NAME + " ("
                            + TableElementProperties.PROPERTY_SORT + INTEGER_TYPE + COMMA_SEP
                            + TableElementProperties.PROPERTY_ID + INTEGER_TYPE + COMMA_SEP
                            + TableElementProperties.PROPERTY_NAME + TEXT_TYPE + COMMA_SEP
                            + TableElementProperties.PROPERTY_VALUE + TEXT_TYPE + COMMA_SEP
                            + TableElementProperties.PROPERTY_ELEMENT_ID + INTEGER_TYPE
                            + ",PRIMARY KEY (" + TableElementProperties.PROPERTY_ID + ", " + TableElementProperties.PROPERTY_ELEMENT_ID + ")"
                            + ",FOREIGN KEY ( " + TableElementProperties.PROPERTY_ELEMENT_ID + " ) "
                            + "REFERENCES " + TableElements.TABLE_NAME
                            + " ( " + TableElements.ELEMENT_ID + " )"
                            + " )",

    SQL_CREATE_ELEMENTS_PROPERTIES_EN =
            "CREATE TABLE " + TableElementPropertiesEn.TABLE_NAME + " ("
                    + TableElementPropertiesEn.PROPERTY_SORT + INTEGER_TYPE + COMMA_SEP
                    + TableElementPropertiesEn.PROPERTY_ID + INTEGER_TYPE + COMMA_SEP
                    + TableElementPropertiesEn.PROPERTY_NAME + TEXT_TYPE + COMMA_SEP
                    + TableElementPropertiesEn.PROPERTY_VALUE + TEXT_TYPE + COMMA_SEP
                    + TableElementPropertiesEn.PROPERTY_ELEMENT_ID + INTEGER_TYPE
                    + ",PRIMARY KEY (" + TableElementPropertiesEn.PROPERTY_ID + ", " + TableElementPropertiesEn.PROPERTY_ELEMENT_ID + ")"
                    + ",FOREIGN KEY ( " + TableElementPropertiesEn.PROPERTY_ELEMENT_ID + " ) "
                    + "REFERENCES " + TableElementsEn.TABLE_NAME
                    + " ( " + TableElementsEn.ELEMENT_ID + " )"
                    + " )",

    SQL_CREATE_FAVORITE_CATEGOTIES =
            "CREATE TABLE " + TableCategoryFavorite.TABLE_NAME + " ("
                    + TableCategoryFavorite._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TableCategoryFavorite.FAVORITE_FLAG + INTEGER_TYPE + COMMA_SEP
                    + TableCategoryFavorite.CATEGORY_ID + INTEGER_TYPE
                    + ",FOREIGN KEY ( " + TableCategoryFavorite.CATEGORY_ID + " ) "
                    + "REFERENCES " + TableCategories.TABLE_NAME
                    + " ( " + TableCategories.CATEGORY_ID + " )"
                    + " )",

    SQL_CREATE_MAPS =
            "CREATE TABLE " + TableMaps.TABLE_NAME + " ("
                    + TableMaps._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TableMaps.MAP_LANGUAGE + TEXT_TYPE + COMMA_SEP
                    + TableMaps.MAP_MD5 + TEXT_TYPE + COMMA_SEP
                    + TableMaps.MAP_NAME + TEXT_TYPE + COMMA_SEP
                    + TableMaps.MAP_SIZE + INTEGER_TYPE + COMMA_SEP
                    + TableMaps.MAP_LAST_TIME + INTEGER_TYPE
                    + " )",

    SQL_CREATE_FAVORITE_ELEMENTS =
            "CREATE TABLE " + TableElementFavorite.TABLE_NAME + " ("
                    + TableElementFavorite._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TableElementFavorite.FAVORITE_FLAG + INTEGER_TYPE + COMMA_SEP
                    + TableElementFavorite.ELEMENT_ID + INTEGER_TYPE
                    + ",FOREIGN KEY ( " + TableElementFavorite.ELEMENT_ID + " ) "
                    + "REFERENCES " + TableElements.TABLE_NAME
                    + " ( " + TableElements.ELEMENT_ID + " )"
                    + " )",

    SQL_CREATE_ELEMENTS_REVIEWS =
              "CREATE TABLE " + TableElementReviews.TABLE_NAME + " ("
                    + TableElementReviews._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TableElementReviews.REVIEW_NAME + TEXT_TYPE + COMMA_SEP
                    + TableElementReviews.REVIEW_RATE + REAL_TYPE + COMMA_SEP
                    + TableElementReviews.REVIEWS_TEXT + TEXT_TYPE + COMMA_SEP
                    + TableElementReviews.REVIEW_TIME + TEXT_TYPE + COMMA_SEP
                    + TableElementReviews.REVIEW_ELEMENT_ID + INTEGER_TYPE
                    + ")",

    SQL_CREATE_ADDRESSES =
              "CREATE TABLE " + TableAddresses.TABLE_NAME + " ("
                    + TableAddresses.ID + " INTEGER PRIMARY KEY,"
                    + TableAddresses.VALUE + TEXT_TYPE + COMMA_SEP
                    + TableAddresses.LATITUDE + REAL_TYPE + COMMA_SEP
                    + TableAddresses.LONGITUDE + REAL_TYPE
                    + " )",

    SQL_CREATE_ADDRESSES_EN =
                "CREATE TABLE " + TableAddressesEn.TABLE_NAME + " ("
                        + TableAddressesEn.ID + " INTEGER PRIMARY KEY,"
                        + TableAddressesEn.VALUE + TEXT_TYPE + COMMA_SEP
                        + TableAddressesEn.LATITUDE + REAL_TYPE + COMMA_SEP
                        + TableAddressesEn.LONGITUDE + REAL_TYPE
                        + " )",

    SQL_CREATE_BANKS =
                "CREATE TABLE " + TableBanks.TABLE_NAME + " ("
                        + TableBanks._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TableBanks.BANK_NAME + TEXT_TYPE + COMMA_SEP
                        + TableBanks.BANK_PARTNER + TEXT_TYPE + COMMA_SEP
                        + TableBanks.BANK_CATEGORY + INTEGER_TYPE
                        + " )",

    SQL_CREATE_BANKS_EN =
                "CREATE TABLE " + TableBanksEn.TABLE_NAME + " ("
                        + TableBanksEn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TableBanksEn.BANK_NAME + TEXT_TYPE + COMMA_SEP
                        + TableBanksEn.BANK_PARTNER + TEXT_TYPE + COMMA_SEP
                        + TableBanksEn.BANK_CATEGORY + INTEGER_TYPE
                        + " )";

    /**
     * Passing null as the cursor factory gives the default SQLiteCursor. The database file is not
     * opened or created until the first getReadableDatabase or getWritableDatabase call.
     */
    public GuideDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when no database file exists yet, and builds the full current schema directly, so
     * no onUpgrade step is needed afterwards. SQLiteOpenHelper wraps this call in a transaction,
     * so an exception from any statement leaves no partly created tables. Each table named in a
     * FOREIGN KEY clause is created before the tables that refer to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Must come before the other tables because most of the later foreign keys point at
        // categories.category_id.
        db.execSQL(SQL_CREATE_CATEGORIES);
        // Same layout as categories, with its own self-referencing parent key inside
        // categories_en.
        db.execSQL(SQL_CREATE_CATEGORIES_EN);
        // The composite primary key (category_id, property_id) lets the same property id appear
        // under many categories but at most once per category; a second insert of the same pair
        // fails unless a conflict strategy is given.
        db.execSQL(SQL_CREATE_CATEGORY_ELEMENTS_PROPERTY_TYPES);
        // element_id is the rowid alias, and category_id ties each element to a categories row.
        // latitude, longitude and rating are REAL, while phone_numbers, worktime and site are free
        // TEXT.
        db.execSQL(SQL_CREATE_ELEMENTS);
        // Column-for-column the same as elements; its category_id foreign key names the categories
        // table.
        db.execSQL(SQL_CREATE_ELEMENTS_EN);
        // The primary key (property_id, element_id) allows one row per property per element.
        // element_id refers to elements, so properties must be created after elements.
        db.execSQL(SQL_CREATE_ELEMENTS_PROPERTIES);
        // Mirrors properties, but its element_id refers to elements_en.
        db.execSQL(SQL_CREATE_ELEMENTS_PROPERTIES_EN);
        // The AUTOINCREMENT _id means ids of deleted rows are not reused. The schema has no UNIQUE
        // constraint on category_id, so the same category can hold several favorite rows.
        db.execSQL(SQL_CREATE_FAVORITE_CATEGOTIES);
        // Same shape as categories_fav, keyed by an AUTOINCREMENT _id, with element_id referring
        // to elements.
        db.execSQL(SQL_CREATE_FAVORITE_ELEMENTS);
        // element_id here is a plain integer with no FOREIGN KEY clause. review_rate is REAL and
        // review_time is stored as TEXT.
        db.execSQL(SQL_CREATE_ELEMENTS_REVIEWS);
        // Standalone table with an AUTOINCREMENT _id and no keys to the other tables; map_size and
        // map_time are INTEGER columns.
        db.execSQL(SQL_CREATE_MAPS);
        // category_id is a plain integer here, with no FOREIGN KEY clause.
        db.execSQL(SQL_CREATE_BANKS);
        db.execSQL(SQL_CREATE_BANKS_EN);
        // The key is address_id declared as INTEGER PRIMARY KEY, not the _id inherited from
        // BaseColumns.
        db.execSQL(SQL_CREATE_ADDRESSES);
        db.execSQL(SQL_CREATE_ADDRESSES_EN);
    }

    /**
     * Each case adds only columns, using ALTER TABLE ADD COLUMN, so existing rows are kept. For
     * example, oldVersion 6 enters at case 6 and falls into case 7, adding property_sort to both
     * property tables and then picture_url_local to both element tables. Versions 1 to 5 also get
     * elemtns_count first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Cases fall through so that every later migration step is applied as well
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // SQLite fills the new column with NULL in every existing row, so readers must
                // allow a null count until it is written.
                db.execSQL("ALTER TABLE " + TableCategories.TABLE_NAME + " ADD COLUMN " + TableCategories.COUNT_ELMENTS + INTEGER_TYPE);
                db.execSQL("ALTER TABLE " + TableCategoriesEn.TABLE_NAME + " ADD COLUMN " + TableCategoriesEn.COUNT_ELMENTS + INTEGER_TYPE);
            // Upgrades from 6 and from every earlier version, which fall through from above, add
            // the property ordering column.
            case 6:
                db.execSQL("ALTER TABLE " + TableElementProperties.TABLE_NAME + " ADD COLUMN " + TableElementProperties.PROPERTY_SORT + INTEGER_TYPE);
                db.execSQL("ALTER TABLE " + TableElementPropertiesEn.TABLE_NAME + " ADD COLUMN " + TableElementPropertiesEn.PROPERTY_SORT + INTEGER_TYPE);
            // Upgrades from 7, and every earlier version falling through, add the local picture
            // path to both element tables.
            case 7:
                db.execSQL("ALTER TABLE " + TableElements.TABLE_NAME + " ADD COLUMN " + TableElements.ELEMENT_PICTURE_LOCAL + TEXT_TYPE);
                db.execSQL("ALTER TABLE " + TableElementsEn.TABLE_NAME + " ADD COLUMN " + TableElementsEn.ELEMENT_PICTURE_LOCAL + TEXT_TYPE);
            // A stored version of 8 or any value not listed reaches here and changes nothing.
            default:
        }
    }

    /**
     * Implementing BaseColumns supplies the _ID constant ("_id") that SQL_CREATE_MAPS uses as its
     * AUTOINCREMENT key.
     */
    static class TableMaps implements BaseColumns {
        public static final String
                TABLE_NAME = "maps",
                MAP_LANGUAGE = "map_lang",
                MAP_MD5 = "map_md5",
                MAP_NAME = "map_name",
                MAP_SIZE = "map_size",
                MAP_LAST_TIME = "map_time";
    }

    /**
     * The ID constant names the primary key address_id. Latitude and longitude share their names
     * with the element columns but live in a separate table.
     */
    static class TableAddresses implements BaseColumns {
        public static final String
                TABLE_NAME = "addresses",
                ID = "address_id",
                VALUE = "address_value",
                LATITUDE = "latitude",
                LONGITUDE = "longitude";
    }

    /**
     * Identical column names to TableAddresses; only TABLE_NAME differs, so code can switch
     * language by switching the table.
     */
    static class TableAddressesEn implements BaseColumns {
        public static final String
                TABLE_NAME = "addresses_en",
                ID = "address_id",
                VALUE = "address_value",
                LATITUDE = "latitude",
                LONGITUDE = "longitude";
    }

    /**
     * BANK_CATEGORY reuses the name category_id, which lets queries join on categories by a column
     * of the same name.
     */
    static class TableBanks implements BaseColumns {
        public static final String
                TABLE_NAME = "bank_elements",
                BANK_NAME = "bank_name",
                BANK_PARTNER = "banks_partner",
                BANK_CATEGORY = "category_id";
    }

    /**
     * Same column names as TableBanks with its own table name.
     */
    static class TableBanksEn implements BaseColumns {
        public static final String
                TABLE_NAME = "bank_elements_en",
                BANK_NAME = "bank_name",
                BANK_PARTNER = "banks_partner",
                BANK_CATEGORY = "category_id";
    }

    /**
     * REVIEW_ELEMENT_ID uses the column name element_id, the same name as the key in elements,
     * without a schema-level link.
     */
    static class TableElementReviews implements BaseColumns {
        public static final String
                TABLE_NAME = "reviews",
                REVIEW_NAME = "review_name",
                REVIEW_RATE = "review_rate",
                REVIEW_TIME = "review_time",
                REVIEW_ELEMENT_ID = "element_id",
                REVIEWS_TEXT = "review_text";
    }

    /**
     * The favorite flag is stored as INTEGER, since SQLite has no boolean type.
     */
    static class TableElementFavorite implements BaseColumns {
        public static final String
                TABLE_NAME = "elements_fav",
                FAVORITE_FLAG = "favorite",
                ELEMENT_ID = "element_id";
    }

    /**
     * Mirrors TableElementFavorite, pointing at category_id instead of element_id.
     */
    static class TableCategoryFavorite implements BaseColumns {
        public static final String
                TABLE_NAME = "categories_fav",
                FAVORITE_FLAG = "favorite",
                CATEGORY_ID = "category_id";
    }

    /**
     * Shares every column name with TableElementProperties; PROPERTY_SORT was added to existing
     * databases by the version 6 step of onUpgrade.
     */
    static class TableElementPropertiesEn implements BaseColumns {
        public static final String
                TABLE_NAME = "properties_en",
                PROPERTY_ID = "property_id",
                PROPERTY_SORT = "property_sort",
                PROPERTY_NAME = "property_name",
                PROPERTY_VALUE = "property_value",
                PROPERTY_ELEMENT_ID = "element_id";
    }

    /**
     * property_id and element_id together form the primary key of this table.
     */
    static class TableElementProperties implements BaseColumns {
        public static final String
                TABLE_NAME = "properties",
                PROPERTY_ID = "property_id",
                PROPERTY_SORT = "property_sort",
                PROPERTY_NAME = "property_name",
                PROPERTY_VALUE = "property_value",
                PROPERTY_ELEMENT_ID = "element_id";
    }

    /**
     * Must keep the same column names as TableElements, because the two CREATE statements list the
     * same columns and the version 7 upgrade adds picture_url_local to both.
     */
    static class TableElementsEn implements BaseColumns {
        public static final String
                TABLE_NAME = "elements_en",
                ELEMENT_ID = "element_id",
                ELEMENT_NAME = "element_name",
                ELEMENT_NAME_SEARCH = "element_search",
                ELEMENT_ADDRESS = "address",
                ELEMENT_PICTURE_URL = "picture_url",
                ELEMENT_PICTURE_LOCAL = "picture_url_local",
                ELEMENT_PIC_LOAD_STATUS = "pic_load_status",
                ELEMENT_LATITUDE = "latitude",
                ELEMENT_LONGITUDE = "longitude",
                ELEMENT_LOCATION = "location",
                ELEMENT_REVIEWS_COUNT = "count_reviews",
                ELEMENT_SORT = "sort",
                ELEMENT_RATING = "rating",
                ELEMENT_ACTION = "action",
                ELEMENT_SALE = "discount",
                ELEMENT_TOPIC_ID = "topic_id",
                ELEMENT_PHONE_NUMBER = "phone_numbers",
                ELEMENT_WORK_HOURS = "worktime",
                ELEMENT_SITE = "site",
                ELEMENT_CATEGORY = "category_id";
    }

    /**
     * ELEMENT_PICTURE_LOCAL joined existing databases through the version 7 step; the other
     * columns come from the original CREATE statement.
     */
    static class TableElements implements BaseColumns {
        public static final String
                TABLE_NAME = "elements",
                ELEMENT_ID = "element_id",
                ELEMENT_NAME = "element_name",
                ELEMENT_NAME_SEARCH = "element_search",
                ELEMENT_ADDRESS = "address",
                ELEMENT_PICTURE_URL = "picture_url",
                ELEMENT_PICTURE_LOCAL = "picture_url_local",
                ELEMENT_PIC_LOAD_STATUS = "pic_load_status",
                ELEMENT_LATITUDE = "latitude",
                ELEMENT_LONGITUDE = "longitude",
                ELEMENT_LOCATION = "location",
                ELEMENT_REVIEWS_COUNT = "count_reviews",
                ELEMENT_SORT = "sort",
                ELEMENT_RATING = "rating",
                ELEMENT_ACTION = "action",
                ELEMENT_SALE = "discount",
                ELEMENT_TOPIC_ID = "topic_id",
                ELEMENT_PHONE_NUMBER = "phone_numbers",
                ELEMENT_WORK_HOURS = "worktime",
                ELEMENT_SITE = "site",
                ELEMENT_CATEGORY = "category_id";
    }

    /**
     * PROPERTY_SORT is the column name "sort", the same name used for category and element
     * ordering. PROPERTY_LANGUAGE is an INTEGER column, unlike the separate _en tables used
     * elsewhere.
     */
    static class TableCategoryElementPropertiesType implements BaseColumns {
        public static final String
                TABLE_NAME = "propertytypes",
                PROPERTY_CATEGORY_ID = "category_id",
                PROPERTY_ID = "property_id",
                PROPERTY_NAME = "prop_name",
                PROPERTY_FILTRABLE = "filtrable",
                PROPERTY_SORT = "sort",
                PROPERTY_LANGUAGE = "is_eng",
                PROPERTY_MULTIPLE = "multiple",
                PROPERTY_FILTRABLE_VALUES = "props_values";
    }

    /**
     * Same names as TableCategories; COUNT_ELMENTS keeps the spelling "elemtns_count", which must
     * match the column already created on devices.
     */
    static class TableCategoriesEn implements BaseColumns {
        public static final String
                TABLE_NAME = "categories_en",
                CATEGORY_ID = "category_id",
                CATEGORY_NAME = "category_name",
                CATEGORY_SORT = "sort",
                COUNT_ELMENTS = "elemtns_count",
                PARENT = "parent_category";
    }

    /**
     * COUNT_ELMENTS was added to databases from versions 1 to 5 by onUpgrade, so its value may be
     * NULL in rows written before that.
     */
    static class TableCategories implements BaseColumns {
        public static final String
                TABLE_NAME = "categories",
                CATEGORY_ID = "category_id",
                CATEGORY_NAME = "category_name",
                CATEGORY_SORT = "sort",
                COUNT_ELMENTS = "elemtns_count",
                PARENT = "parent_category";
    }
}
