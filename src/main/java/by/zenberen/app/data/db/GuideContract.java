/*
 * Names of tables and columns for a separate guide database, grouped by table in abstract nested
 * classes that are never instantiated and only hold constants. Each nested class also inherits _ID
 * and _COUNT from BaseColumns. Most classes name more than one table, such as an _en or _fav
 * variant, while sharing a single set of column constants.
 */
package by.zenberen.app.data.db;

import android.provider.BaseColumns;

/**
 * Contains the strings for sql content shemes of database.
 */
public class GuideContract {

    /**
     * Strings for categories table content sheme.
     */
    public static abstract class Categories implements BaseColumns {
        /**
         * These are three distinct table names. The column constants below carry no table prefix,
         * so every query must choose one of these tables itself.
         */
        public static final String TABLE_NAME = "categories";
        public static final String TABLE_NAME_EN = "categories_en";
        public static final String TABLE_NAME_FAVORITE = "categories_fav";
        public static final String COLUMN_NAME_PARENT_CATEGORY = "parent_category";
        public static final String COLUMN_NAME_CATEGORY_NAME = "category_name";
        /**
         * Each value is the exact SQL column name. Changing the string renames nothing in an
         * existing database, so it must keep matching the stored schema.
         */
        public static final String COLUMN_NAME_CATEGORY_COUNT_ELEMENTS = "elemtns_count";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_FAVORITE_STATUS = "favorite";
        /**
         * sort also appears in Elements and CategoryElementsPropertyTypes, so a query joining
         * those tables must qualify the column with its table name to avoid ambiguity.
         */
        public static final String COLUMN_NAME_CATEGORY_SORT = "sort";
        public static final String COLUMN_NAME_PICTURE_URL = "picture_url";
    }

    /**
     * Strings for elements table content sheme.
     */
    public static abstract class Elements implements BaseColumns {
        public static final String TABLE_NAME = "elements";
        public static final String TABLE_NAME_EN = "elements_en";
        public static final String TABLE_NAME_FAVORITE = "elements_fav";
        /**
         * category_id has the same value in Categories, Elements, CategoryElementsPropertyTypes
         * and BankElement, so joins across these tables need table-qualified column names.
         */
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_ELEMENT_NAME = "element_name";
        public static final String COLUMN_NAME_ELEMENT_SEARCH = "element_search";
        public static final String COLUMN_NAME_ELEMENT_ID = "element_id";
        public static final String COLUMN_NAME_SITE = "site";
        public static final String COLUMN_NAME_LOCATION_DETAILS = "location";
        public static final String COLUMN_NAME_RATING = "rating";
        public static final String COLUMN_NAME_COUNT_REVIEW = "count_reviews";
        public static final String COLUMN_NAME_PHONE_NUMBERS = "phone_numbers";
        public static final String COLUMN_NAME_WORKTIME = "worktime";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_PICTURE_URL = "picture_url";
        public static final String COLUMN_NAME_PICTURE_URL_LOCAL = "picture_url_local";
        public static final String COLUMN_NAME_PICTURE_LOADING_STATUS = "pic_load_status";
        /**
         * Addresses uses the same latitude and longitude names. DBAddress's addressdb table uses
         * lat and lng instead, so these constants do not apply to it.
         */
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_FAVORITE = "favorite";
        public static final String COLUMN_NAME_ELEMENT_SORT = "sort";
        public static final String COLUMN_NAME_TID = "topic_id";
        public static final String COLUMN_NAME_DISCOUNT = "discount";
        public static final String COLUMN_NAME_ACTION = "action";
    }

    /**
     * Strings for elements addresses table content sheme.
     */
    public static abstract class Addresses implements BaseColumns {
        /**
         * addresses and addresses_en are tables of the guide database, separate from DBAddress's
         * addressdb, which has its own column constants.
         */
        public static final String TABLE_NAME = "addresses";
        public static final String TABLE_NAME_EN = "addresses_en";
        public static final String COLUMN_NAME_ADDRESS_ID = "address_id";
        public static final String COLUMN_NAME_VALUE = "address_value";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
    }

    /**
     * Strings for maps table content sheme.
     */
    public static abstract class Maps implements BaseColumns {
        /**
         * Maps names a single table, with no English or favorite variant.
         */
        public static final String TABLE_NAME = "maps";
        public static final String COLUMN_NAME_MAP_NAME = "map_name";
        public static final String COLUMN_NAME_MAP_LANG = "map_lang";
        public static final String COLUMN_NAME_MAP_TIME = "map_time";
        public static final String COLUMN_NAME_MAP_SIZE = "map_size";
        public static final String COLUMN_NAME_MAP_MD5 = "map_md5";
    }

    /**
     * Strings for elements properties table content sheme.
     */
    public static abstract class Properties implements BaseColumns {
        /**
         * The sort column here is property_sort, not the plain sort used by Categories and
         * Elements.
         */
        public static final String TABLE_NAME = "properties";
        public static final String TABLE_NAME_EN = "properties_en";
        public static final String COLUMN_NAME_ELEMENT_ID = "element_id";
        public static final String COLUMN_NAME_PROPERTY_ID = "property_id";
        public static final String COLUMN_NAME_PROPERTY_NAME = "property_name";
        public static final String COLUMN_NAME_PROPERTY_VALUE = "property_value";
        public static final String COLUMN_NAME_SORT = "property_sort";
    }

    /**
     * Strings for elements reviews table content sheme.
     */
    public static abstract class Reviews implements BaseColumns {
        /**
         * Reviews names a single table, with no _en variant.
         */
        public static final String TABLE_NAME = "reviews";
        public static final String COLUMN_NAME_ELEMENT_ID = "element_id";
        public static final String COLUMN_NAME_REVIEW_NAME = "review_name";
        public static final String COLUMN_NAME_REVIEW_TEXT = "review_text";
        public static final String COLUMN_NAME_REVIEW_TIME = "review_time";
        public static final String COLUMN_NAME_REVIEW_RATE = "review_rate";
    }

    /**
     * The column for the property name here is prop_name, whereas Properties uses property_name,
     * so the same constant name maps to different columns in the two classes.
     */
    public static abstract class CategoryElementsPropertyTypes implements BaseColumns {
        public static final String TABLE_NAME = "propertytypes";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_PROPERTY_ID = "property_id";
        public static final String COLUMN_NAME_PROPERTY_NAME = "prop_name";
        public static final String COLUMN_NAME_MULTIPLE = "multiple";
        public static final String COLUMN_NAME_POSS_VALUES = "props_values";
        public static final String COLUMN_NAME_PTYPE_SORT = "sort";
        public static final String COLUMN_NAME_FILTRABLE = "filtrable";
        public static final String COLUMN_NAME_IS_ENG = "is_eng";
    }

    /**
     * BankElement names a plain and an _en table and links to categories through the shared
     * category_id value.
     */
    public static abstract class BankElement implements BaseColumns {
        public static final String TABLE_NAME = "bank_elements";
        public static final String TABLE_NAME_EN = "bank_elements_en";
        public static final String COLUMN_NAME_BANKS = "banks_partner";
        public static final String COLUMN_NAME_BANK_NAME = "bank_name";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    }
}
