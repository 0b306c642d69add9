/*
 * Holds the JSON key strings read when building category, element, property, property type and
 * address models, grouped per model in nested classes. The nested classes are abstract, so they
 * cannot be instantiated directly, and callers use the static constants by name. ID, NAME and SORT
 * repeat with identical strings across groups, so the choice of group documents which model is
 * read but does not change the key.
 */
package by.zenberen.app.data.extraction;

public class DataModelsJSONKeysContract {
    public static abstract class CategoriesJSONKeysNames {
        public static final String ID = "ID";
        public static final String NAME = "NAME";
        /**
         * This is the same string as ElementsJSONKeysNames.CATEGORY; both read IBLOCK_SECTION_ID.
         */
        public static final String PARENT_CATEGORY = "IBLOCK_SECTION_ID";
        public static final String SORT = "SORT";
        public static final String PICTURE_URL = "PICTURE";
        public static final String COUNT = "ELEMENTS_COUNT";
        public static final String EN_NAME = "UF_EN_NAME";
        public static final String PROPERTY_TYPES = "PROPERTY";
    }
    public static abstract class ElementsJSONKeysNames {
        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String CATEGORY = "IBLOCK_SECTION_ID";
        public static final String PROPERTIES = "PROPERTIES";
        public static final String SORT = "SORT";
        public static final String PICTURE_URL = "DETAIL_PICTURE";
        public static final String EN_NAME = "EN_NAME";
        /**
         * PICTURE_URL and PICTURE_URL_LOCAL name two separate JSON fields of an element.
         */
        public static final String PICTURE_URL_LOCAL = "ARCHIVE_IMAGE";
        public static final String REVIEWS = "REVIEWS";
    }
    public static abstract class PropertiesJSONKeysNames {
        public static final String ID = "ID";
        public static final String IS_ENG ="ENG";
        public static final String NAME = "NAME";
        public static final String VALUE = "VALUE";
        public static final String SORT = "SORT";
    }
    public static abstract class PropertyTypesJSONKeysNames {
        public static final String ID = "ID";
        public static final String IS_ENG = "ENG";
        public static final String NAME = "NAME";
        /**
         * POSSIBLE_VALUES uses the same VALUE key as a property's value, so the key alone does not
         * tell the two JSON shapes apart.
         */
        public static final String POSSIBLE_VALUES = "VALUE";
        public static final String SORT = "SORT";
        public static final String MULTIPLE = "MULTIPLE";
        public static final String VALUE_TYPE = "PROPERTY_TYPE";
        /**
         * The key string is spelled FILTRABLE, unlike the constant name; lookups use the string,
         * so it must match the JSON exactly.
         */
        public static final String FILTERABLE = "FILTRABLE";
    }
    public static abstract class AddressJSONKeysNames {
        public static final String ID = "ID";
        public static final String LATTITUDE = "LAT";
        public static final String LONGITUDE = "LON";
        public static final String NAME = "STREET";
        public static final String NAME_EN = "STREET_EN";
        public static final String HOUSE = "HOUSE";
        public static final String KORPUS = "BUILDING";
        public static final String TYPE = "TYPE";
    }
}
