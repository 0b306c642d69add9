/*
 * Keeps a local SQLite copy of a catalogue of categories and elements, plus reviews, favourites,
 * map records and bank lists, with Russian and English text in parallel tables such as elements
 * and elements_en. Each element has a name, a picture, an address, coordinates, a rating, contacts
 * and free-form properties. getInstance hands out one shared object whose static connection is
 * opened at construction and reopened by open(), which most public methods call before touching
 * the database. Imports go through insertCategoryAndItsPropertyTypes and
 * insertElementAndItsProperty, which split each incoming model into rows for both languages, and
 * the bulk writers wrap that work in a transaction that rolls back when an exception reaches them.
 * Readers join elements or categories with their favourites tables, alias each column to a plain
 * name and rebuild Element and Category objects; the full variants load properties with one extra
 * query per element, while the Short variants leave them null.
 */
package by.zenberen.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.data.models.Bank;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.CategoryExtended;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.ElementExtended;
import by.zenberen.app.data.models.Filter;
import by.zenberen.app.data.models.MapModel;
import by.zenberen.app.data.models.Property;
import by.zenberen.app.data.models.PropertyType;
import by.zenberen.app.data.models.ReviewModel;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GuideDataSource {

    /**
     * The single connection every method reads and writes through. It is static, so all callers
     * share it, and open() replaces it whenever it is still null or has been closed.
     */
    private static SQLiteDatabase database;
    /**
     * Created by the constructor from the first Context given to getInstance. open() asks it for a
     * writable database each time the connection has to be created again.
     */
    private static GuideDBHelper dbHelper;
    /**
     * Lazily created shared instance. Every later getInstance call returns it, whatever Context
     * that call passes.
     */
    private static GuideDataSource dataSource;

    // half sizes of the search box around a point
    private static final double LAT_DELTA = 0.0045;
    /**
     * With latitude 53.9 the box runs from 53.8955 to 53.9045, and with longitude 27.56 it runs
     * from 27.5523716 to 27.5676284. The two half sizes differ, so the box is wider in degrees of
     * longitude than of latitude.
     */
    private static final double LON_DELTA = 0.0076284;

    /**
     * Private, so instances only come from getInstance. The connection is opened here, which is
     * why fillData, obtainCategories and the insert methods can use database without calling
     * open() themselves.
     */
    private GuideDataSource(Context context) {
        dbHelper = new GuideDBHelper(context);
        open();
    }

    /**
     * Returns the shared instance, creating it and opening the database on the first call. The
     * Context matters only for that first call; no locking guards the null check.
     */
    public static GuideDataSource getInstance(Context context) {
        if (dataSource == null) {
            dataSource = new GuideDataSource(context);
        }
        return dataSource;
    }

    /**
     * Reopens the shared connection if it was never opened or has been closed since, and otherwise
     * leaves it as it is. getWritableDatabase can throw SQLiteException; isInit catches it, while
     * the other callers let it reach their own callers.
     */
    public void open() throws SQLiteException {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        } else if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
    }

    /**
     * Writes one category to both language tables and then rebuilds its property types. The same
     * ContentValues are written first to categories with the Russian name, then to categories_en
     * with getNameEN, so every other column is identical in both rows. category_id is the primary
     * key, so replace overwrites an earlier row instead of adding one. Atomicity comes only from a
     * caller's transaction, as in fillData and fillCategory.
     */
    public void insertCategoryAndItsPropertyTypes(CategoryExtended category) {
        ContentValues values = new ContentValues();
        values.put("category_id", category.getId());

        values.put("category_name", category.getName());
        values.put("parent_category", category.getParent_id());
        values.put("elemtns_count", category.getCountElements());

        values.put("sort", category.getSortNumber());
        database.replace("categories", null, values);

        values.remove("category_name");
        values.put("category_name", category.getNameEN());
        database.replace("categories_en", null, values);
        // All property types of the category are removed before the loop inserts them again, so
        // types that are no longer in the model disappear. One table holds the types of both
        // languages, told apart by is_eng, so this single delete covers both.
        database.delete("propertytypes", "category_id = " + category.getId(), null);

        for (PropertyType aPropertyType : category.getPropertyTypes()) {
            insertPropertyType(aPropertyType, category.getId());
        }
    }

    /**
     * Stores one property type under the given category id, not under any id the type object might
     * carry. Booleans become 1 or 0. The possible values are serialised with
     * possibleValuesToString, or left NULL when the type has none. fetchCategoryPropertyTypes and
     * getFilters read these columns back. The key is (category_id, property_id), so replace keeps
     * one row per type per category.
     */
    public void insertPropertyType(PropertyType propertyType, int categoryId) {
        ContentValues values = new ContentValues();
        values.put("property_id", propertyType.getId());
        values.put("category_id", categoryId);

        values.put("prop_name", propertyType.getName());
        values.put("filtrable", propertyType.isFilterable() ? 1 : 0);
        values.put("multiple", propertyType.isMultiple() ? 1 : 0);
        values.put("sort", propertyType.getSortNumber());
        values.put("is_eng", propertyType.isEng() ? 1 : 0);
        values.put("props_values", (propertyType.getPossibleValues() == null) ? null : propertyType.possibleValuesToString());

        database.replace("propertytypes", null, values);
    }

    /**
     * Writes one element to elements and elements_en, its free-form properties to properties and
     * properties_en, and its reviews. The base columns come from the element's getters first. The
     * loop over properties then overwrites or adds columns, so a property value wins over the
     * getter value for the same column. Properties whose id maps to a column are folded into the
     * element row of one or both languages; all others become rows of their own. Both names must
     * be non-null, since toUpperCase is called on them.
     */
    public void insertElementAndItsProperty(ElementExtended element) {
        ContentValues values = new ContentValues();
        values.put("element_id", element.getId());

        values.put("element_name", element.getName());
        // element_search holds the upper-cased name. The search methods upper-case the user's text
        // and match it with LIKE '%TEXT%', so a search for "bar" finds a name stored as "Bar".
        values.put("element_search", element.getName().toUpperCase());
        values.put("category_id", element.getCategoryId());

        values.put("sort", element.getSortNumber());
        values.put("picture_url", element.getPictureURL());
        values.put("picture_url_local", element.getPictureURLLocal());
        values.put("pic_load_status", (element.pictureIsLoaded() ? 1 : 0));
        values.put("address", element.getAddress());
        values.put("latitude", element.getLatitude());
        values.put("longitude", element.getLongitude());
        values.put("rating", element.getRating());
        values.put("action", element.getAction());
        values.put("discount", element.getDiscount());

        // A copy of the base columns taken before the property loop. The English row therefore
        // starts with the same picture, address, coordinates, rating, action and discount values,
        // and only the columns set below differ. Its name and search key are replaced after the
        // loop.
        ContentValues valuesEN = new ContentValues(values);

        // Old property rows of the element are cleared in both languages before the loop inserts
        // the new ones, so properties dropped from the source do not linger.
        database.delete("properties", "element_id = " + element.getId(), null);
        database.delete("properties_en", "element_id = " + element.getId(), null);
        for (Property aProperty : element.getProperties()) {
            // Each case names the element column the property value lands in. Cases that touch
            // only values change the Russian row, and cases that touch only valuesEN change the
            // English row. Cases that touch both share the value across languages: coordinates,
            // rating, work time, topic and review count. The two ignore ids are dropped.
            switch (aProperty.getId()) {
                case Property.PROPERTY_ID_ELEMENT_IGNORE_1:
                case Property.PROPERTY_ID_ELEMENT_IGNORE_3:
                    break;
                case Property.PROPERTY_ID_ADDRESS_MORE:
                    values.put("location", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_PHONE:
                    values.put("phone_numbers", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_WORKTIME:
                    values.put("worktime", aProperty.getValue());
                    valuesEN.put("worktime", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_SITE:
                    values.put("site", aProperty.getValue());
                    break;
                // Property id 56 is stored as a separate row in both properties and properties_en,
                // whatever its isEng flag says.
                case 56:
                    insertProperty(aProperty, Locale.RU);
                    insertProperty(aProperty, Locale.EN);
                    break;
                case Property.PROPERTY_ID_ACTION:
                    values.put("action", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_DISCOUNT:
                    values.put("discount", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_LAT_LONG:
                    // The value is read as "latitude,longitude"; for example, "53.9,27.56" yields
                    // 53.9 and 27.56. A missing comma, a non-number or a null value throws. In
                    // that case both rows get 999 for both coordinates instead of keeping the
                    // getter values.
                    try {
                        String[] latAndLong = aProperty.getValue().split(",");
                        values.put("latitude", Double.parseDouble(latAndLong[0]));
                        values.put("longitude", Double.parseDouble(latAndLong[1]));
                        valuesEN.put("latitude", Double.parseDouble(latAndLong[0]));
                        valuesEN.put("longitude", Double.parseDouble(latAndLong[1]));
                    } catch (Exception e) {
                        values.put("latitude", 999);
                        values.put("longitude", 999);
                        valuesEN.put("latitude", 999);
                        valuesEN.put("longitude", 999);
                    }
                    break;
                case Property.PROPERTY_ID_ADRESS:
                    values.put("address", aProperty.getValue());
                    break;
                // Unlike the coordinates, the rating is parsed without a guard. A non-numeric
                // value throws out of this method before either element row is written.
                // fillElementsAndPropertiesTables catches that and goes on with the next element.
                case Property.PROPERTY_ID_RATING:
                    values.put("rating", Float.parseFloat(aProperty.getValue()));
                    valuesEN.put("rating", Float.parseFloat(aProperty.getValue()));
                    break;
                case Property.PROPERTY_ID_ADDRESS_MORE_EN:
                    valuesEN.put("location", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_ACTION_EN:
                    valuesEN.put("action", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_SITE_EN:
                    valuesEN.put("site", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_DISCOUNT_EN:
                    valuesEN.put("discount", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_FORUM_TOPIC_ID:
                    values.put("topic_id", aProperty.getValue());
                    valuesEN.put("topic_id", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_ELEMENT_COUNT_REVIEW:
                    values.put("count_reviews", aProperty.getValue());
                    valuesEN.put("count_reviews", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_ADRESS_EN:
                    valuesEN.put("address", aProperty.getValue());
                    break;
                case Property.PROPERTY_ID_PHONE_EN:
                    valuesEN.put("phone_numbers", aProperty.getValue());
                    break;
                // Any other property becomes a row in the properties table of its own language,
                // chosen by isEng.
                default:
                    if (!aProperty.isEng()) {
                        insertProperty(aProperty, Locale.RU);
                    } else {
                        insertProperty(aProperty, Locale.EN);
                    }
                    break;
            }
        }

        // The element rows are written only after the loop, because the loop is what completes
        // values and valuesEN. replace on the element_id key overwrites an earlier copy of the
        // element.
        database.replace("elements", null, values);

        // The English row gets its own name and search key here, overriding the Russian ones it
        // copied from values.
        valuesEN.put("element_name", element.getNameEN());
        valuesEN.put("element_search", element.getNameEN().toUpperCase());
        database.replace("elements_en", null, valuesEN);

        // Reviews are replaced only when the element carries a list. insertReviews also ignores an
        // empty list, so in both cases the stored reviews stay as they were.
        if (element.getReviews() != null) {
            insertReviews(element.getReviews(), element.getId());
        }
    }

    /**
     * Replaces all stored reviews of an element with the given list. The reviews table has an
     * autoincrement key, so plain inserts would add duplicates on every import; that is why the
     * old rows are deleted first. Nothing happens for a null or empty list.
     */
    private void insertReviews(List<ReviewModel> models, int idElement) {
        if (models != null && models.size() > 0) {
            database.delete("reviews", "element_id = " + idElement, null);
            // The list is walked from its last entry to its first. The last model is therefore
            // inserted first and gets the lowest _id of the batch.
            for (int i = models.size() - 1; i >= 0; i--) {
                ReviewModel model = models.get(i);
                ContentValues values = new ContentValues();
                values.put("element_id", idElement);
                values.put("review_name", model.getName());
                values.put("review_rate", model.getRating());
                values.put("review_text", model.getText());
                values.put("review_time", model.getTime());
                database.insert("reviews", null, values);
            }
        }
    }


    /**
     * Reads the reviews of one element and returns them ordered by their time text, oldest first,
     * or as an empty list when there are none. review_time is text in day.month.year form, so
     * comparing it as a string would order by day first. The rows are therefore parsed and sorted
     * in memory.
     */
    public List<ReviewModel> getReviews(int idElement) {
        open();
        List<ReviewModel> models = null;
        Cursor cursor = database.query("reviews", null, "element_id = " + idElement, null, null, null, null);
        if (cursor.moveToFirst()) {
            models = new ArrayList<ReviewModel>();
            do {
                models.add(new ReviewModel(cursor.getString(cursor.getColumnIndex("review_name")),
                        cursor.getString(cursor.getColumnIndex("review_text")),
                        cursor.getFloat(cursor.getColumnIndex("review_rate")),
                        cursor.getString(cursor.getColumnIndex("review_time"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        List<ReviewModel> listModels = new ArrayList<ReviewModel>();
        if (models != null) {
            // The pattern review_time must follow. A time in any other form fails to parse and is
            // printed. Only parsed times enter tmpList, so that review is left out of the result
            // entirely.
            SimpleDateFormat dtFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            List<Long> tmpList = new ArrayList<Long>();
            for (int i = 0; i < models.size(); i++) {
                try {
                    Date date = dtFormat.parse(models.get(i).getTime());
                    tmpList.add(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Sorting the millisecond values ascending gives the output order. For reviews whose
            // times parse to 300, 100 and 200, the list becomes 100, 200, 300. The nested loop
            // then appends, for each value in turn, every model whose time parses to it.
            Collections.sort(tmpList);
            for (int i = 0; i < tmpList.size(); i++) {
                // The inner loop parses every model again for each sorted time, so the work grows
                // with the square of the review count. Models with equal times are appended from
                // the end of the cursor order backwards.
                for (int j = models.size() - 1; j >= 0; j--) {
                    try {
                        Date date = dtFormat.parse(models.get(j).getTime());
                        // A time that occurs twice appears twice in tmpList, so without the
                        // contains check each review with that time would be added once per
                        // occurrence.
                        if (date.getTime() == (tmpList.get(i)) && !listModels.contains(models.get(j))) {
                            listModels.add(models.get(j));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return listModels;
    }

    /**
     * Stores one property row under the property's own element id: in properties for RU and in
     * properties_en for any other locale. The key is (property_id, element_id), so a second
     * property with the same id on the same element replaces the first. property_sort is the key
     * fetchElementProperties orders by when reading back.
     */
    public void insertProperty(Property property, Locale locale) {
        ContentValues values = new ContentValues();
        values.put("property_id", property.getId());

        values.put("property_name", property.getName());
        values.put("property_value", property.getValue());
        values.put("element_id", property.getElementId());
        values.put("property_sort", property.getSort());

        switch (locale) {
            case RU:
                database.replace("properties", null, values);
                break;
            default:
                database.replace("properties_en", null, values);
                break;
        }
    }

    /**
     * Inserts the categories one by one without catching anything. The first exception stops the
     * loop and reaches the caller's transaction, which then rolls back. A null list throws the
     * same way.
     */
    private void fillCategoriesAndPropertyTypesTables(List<CategoryExtended> categories) {
        for (int i = 0; i < categories.size(); i++) {
            insertCategoryAndItsPropertyTypes(categories.get(i));
        }
    }

    /**
     * Unlike the category loop, each element has its own try. One element that fails, for example
     * on an unparsable rating, is printed and skipped. The others are still written, and the
     * enclosing transaction still commits.
     */
    private void fillElementsAndPropertiesTables(List<ElementExtended> elements) {
        for (int i = 0; i < elements.size(); i++) {
            try {
                insertElementAndItsProperty(elements.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the catalogue in one transaction. properties, addresses, elements, propertytypes
     * and categories are emptied, and then categories and elements are written. The _en tables are
     * not emptied here; their rows are only overwritten by replace for the ids present in the new
     * data. The connection is used without calling open(), so it must already be open.
     */
    public void fillData(ArrayList<CategoryExtended> categories, ArrayList<ElementExtended> elements, ArrayList<Address> addresses) {
        database.beginTransaction();
        database.delete("properties", null, null);
        database.delete("addresses", null, null);
        database.delete("elements", null, null);
        database.delete("propertytypes", null, null);
        database.delete("categories", null, null);
        try {
            fillCategoriesAndPropertyTypesTables(categories);
            fillElementsAndPropertiesTables(elements);

            // Reached only when no exception escaped. In practice a failure can come only from the
            // category step or a null elements list, since element failures are swallowed per
            // element.
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. Otherwise the deletes
            // at the top are rolled back too, and the previous data stays.
            database.endTransaction();
        }

    }

    /**
     * Writes categories and their property types in one transaction without clearing anything
     * first, so stored categories missing from the list remain. A failing category rolls back the
     * whole batch and is only printed.
     */
    public void fillCategory(List<CategoryExtended> categories) {
        open();
        database.beginTransaction();
        try {
            fillCategoriesAndPropertyTypesTables(categories);

            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Writes elements in one transaction without clearing anything first. Failures of single
     * elements are swallowed by fillElementsAndPropertiesTables, so the batch commits with the
     * elements that succeeded.
     */
    public void fillElements(List<ElementExtended> elements) {
        open();
        database.beginTransaction();

        try {
            fillElementsAndPropertiesTables(elements);
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Builds a two-level tree of categories with their property types for the given locale. The
     * top-level rows are those with parent_category 0. For each of them a second query loads the
     * direct children, which are attached with addCategory; deeper levels are not read. There is
     * no ORDER BY, so the order is whatever SQLite returns. A missing column closes the cursor and
     * rethrows IllegalArgumentException.
     */
    public Category[] obtainCategories(Locale locale) throws IllegalArgumentException {
        Cursor aCursor;
        if (locale == Locale.RU) {
            // The LEFT JOIN with categories_fav keeps categories without a favourites row. For
            // those the favorite column is NULL, which getInt reads as 0, so they come back as not
            // favourite.
            aCursor = database.query("categories LEFT JOIN categories_fav USING (category_id)", null, "parent_category = ?",
                    new String[]{String.valueOf(0)}, null, null, null);
        } else {
            aCursor = database.query("categories_en LEFT JOIN categories_fav USING (category_id)", null, "parent_category = ?",
                    new String[]{String.valueOf(0)}, null, null, null);
        }
        // The array is sized from the row count, so the for loop fills every slot by stepping the
        // cursor once per index. With no rows the array is empty, and the second loop does
        // nothing.
        Category[] categories = new Category[aCursor.getCount()];
        if (aCursor.moveToFirst()) {
            int categoryIdColumnIndex;
            int categoryNameColumnIndex;
            int parentCategoryIdColumnIndex;
            int categorySortColumnIndex;
            int categoryFavoriteStatusColumnIndex;
            try {
                categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                categorySortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            for (int i = 0; i < categories.length; i++) {
                int categoryId = aCursor.getInt(categoryIdColumnIndex);
                // Each category costs one more query through fetchCategoryPropertyTypes, and the
                // same happens again for every child below.
                categories[i] = new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                        fetchCategoryPropertyTypes(categoryId), aCursor.getInt(categorySortColumnIndex),
                        aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0);
                aCursor.moveToNext();
            }
        }

        if (aCursor != null) {
            aCursor.close();
        }

        for (Category category : categories) {
            // The same join as the first query, but filtered with this category's id as parent,
            // which gives its direct children. The locale picks the Russian or the English table,
            // just as above.
            aCursor = database.query(locale == Locale.RU ? "categories LEFT JOIN categories_fav USING (category_id)" : "categories_en LEFT JOIN categories_fav USING (category_id)", null, "parent_category = ?",
                    new String[]{String.valueOf(category.getId())}, null, null, null);
            if (aCursor.moveToFirst()) {
                int categoryIdColumnIndex;
                int categoryNameColumnIndex;
                int parentCategoryIdColumnIndex;
                int categorySortColumnIndex;
                int categoryFavoriteStatusColumnIndex;
                try {
                    categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                    categorySortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                do {
                    int categoryId = aCursor.getInt(categoryIdColumnIndex);
                    category.addCategory(new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                            fetchCategoryPropertyTypes(categoryId), aCursor.getInt(categorySortColumnIndex),
                            aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0));
                } while (aCursor.moveToNext());
            }
            aCursor.close();
        }

        return categories;
    }

    /**
     * Loads every property type stored for a category, both is_eng values together, in cursor
     * order. Flags are read back with non-zero meaning true, and props_values is parsed with
     * possibleValuesFromStringSort. An empty list comes back when there are none, and a missing
     * column closes the cursor and rethrows.
     */
    private List<PropertyType> fetchCategoryPropertyTypes(int categoryId) throws IllegalArgumentException {
        final String select = "category_id = " + categoryId;
        Cursor aCursor = database.query("propertytypes", null, select, null, null, null, null);
        List<PropertyType> pTypes = new ArrayList<PropertyType>(aCursor.getCount());
        if (aCursor.moveToFirst()) {
            int pTypeIdColumnIndex;
            int pTypeNameColumnIndex;
            int pTypeFilterableColumnIndex;
            int pTypeMultipleColumnIndex;
            int pTypePossibleValuesColumnIndex;
            int pTypeIsEngColumnIndex;
            int pTypeSortColumnIndex;
            try {
                pTypeIdColumnIndex = aCursor.getColumnIndexOrThrow("property_id");
                pTypeNameColumnIndex = aCursor.getColumnIndexOrThrow("prop_name");
                pTypeFilterableColumnIndex = aCursor.getColumnIndexOrThrow("filtrable");
                pTypeMultipleColumnIndex = aCursor.getColumnIndexOrThrow("multiple");
                pTypePossibleValuesColumnIndex = aCursor.getColumnIndexOrThrow("props_values");
                pTypeIsEngColumnIndex = aCursor.getColumnIndexOrThrow("is_eng");
                pTypeSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            do {
                pTypes.add(new PropertyType(aCursor.getInt(pTypeIdColumnIndex), aCursor.getString(pTypeNameColumnIndex),
                        aCursor.getInt(pTypeFilterableColumnIndex) != 0, aCursor.getInt(pTypeMultipleColumnIndex) != 0,
                        PropertyType.possibleValuesFromStringSort(aCursor.getString(pTypePossibleValuesColumnIndex)),
                        categoryId, aCursor.getInt(pTypeSortColumnIndex), aCursor.getInt(pTypeIsEngColumnIndex) > 0));
            } while (aCursor.moveToNext());
        }
        if (aCursor != null) {
            aCursor.close();
        }

        return pTypes;
    }

    /**
     * Lists elements with everything a list row shows plus their properties. It covers one
     * category or all of them, optionally only favourites, and optionally filtered by search text.
     * The FROM clause picks the language tables and the favourites join, and the results are
     * ordered by sort, then element_id. A missing column closes the cursor and rethrows to the
     * caller.
     */
    private List<Element> obtainCategoryElements(int categoryId, String query, Locale locale, boolean isFavorite) throws IllegalArgumentException {
        String from;
        switch (locale) {
            case RU:
                // Without isFavorite, the LEFT JOIN keeps every element and only fills favorite.
                // With it, starting from elements_fav and using INNER JOINs keeps only elements
                // that have a favourites row.
                if (!isFavorite) {
                    from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id)) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                } else {
                    from = "elements_fav as fav INNER JOIN elements as el on fav.element_id = el.element_id INNER JOIN categories as cat on (el.category_id = cat.category_id)";
                }
                break;
            default:
                if (!isFavorite) {
                    from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id))";
                } else {
                    from = "elements_fav as fav INNER JOIN elements_en as el on fav.element_id = el.element_id INNER JOIN categories_en as cat on (el.category_id = cat.category_id)";
                }
                break;
        }
        // Every column is aliased to a plain name, so the reads below can find it with
        // getColumnIndexOrThrow whichever joined table it comes from.
        String[] select = new String[]{"el.element_id AS element_id", "el.count_reviews AS count_reviews",
                "el.element_name AS element_name", "el.sort AS sort",
                "el.picture_url AS picture_url",
                "el.picture_url_local AS picture_url_local",
                "el.pic_load_status AS pic_load_status",
                "el.category_id AS category_id",
                "el.address AS address",
                "el.latitude AS latitude",
                "el.longitude AS longitude",
                "el.rating AS rating",
                "el.action AS action",
                "el.discount AS discount",
                "el.topic_id AS topic_id",
                "el.location AS location",
                "el.phone_numbers AS phone_numbers",
                "el.worktime AS worktime",
                "el.site AS site",
                "fav.favorite AS favorite",
                "cat.parent_category AS parent_category",
                "cat.category_name AS category_name"};

        String where = null;
        String[] whereArgs = null;
        // The WHERE clause has four forms. With text and a positive categoryId both conditions
        // apply; with text only the LIKE applies; with a positive id only the category applies.
        // With neither, where stays null and every row of the join is returned. An id of 0 or
        // below means no category condition.
        if (query != null && query.length() > 0) {
            if (categoryId > 0)
                where = "cat.category_id = " + categoryId + " AND el.element_search LIKE ?";
            else
                where = "el.element_search LIKE ?";
            // For categoryId 12 and query "bar" this binds "%BAR%", and where reads
            // cat.category_id = 12 AND el.element_search LIKE ?. The text is bound as an argument,
            // while the id is concatenated as an int.
            whereArgs = new String[]{"%" + query.toUpperCase() + "%"};
        } else if (categoryId > 0)
            where = "cat.category_id = " + categoryId;


        String orderBy = "el.sort, el.element_id";

        Cursor aCursor = database.query(from, select, where, whereArgs, null, null, orderBy);

        List<Element> elements = new ArrayList<Element>(aCursor.getCount());
        if (aCursor.moveToFirst()) {
            int elementIdColumnIndex;
            int elementCountReviewsColumnIndex;
            int elementNameColumnIndex;
            int elementCategoryIdColumnIndex;
            int elementSortColumnIndex;
            int elementPictureURLColumnIndex;
            int elementPictureURLLocalColumnIndex;
            int elementPicLoadingStatusColumnIndex;
            int categoryParentColumnIndex;
            int elementAddressColumnIndex;
            int elementLatitudeColumnIndex;
            int elementLongitudeColumnIndex;
            int elementRatingColumnIndex;
            int elementFavoriteColumnIndex;
            int elementSubnameColumnIndex;
            int elementActionColumnIndex;
            int elementDiscountColumnIndex;
            int elementTIDColumnIndex;
            int elementLocationColumnIndex;
            int elementPhoneNumbersColumnIndex;
            int elementWorktimeColumnIndex;
            int elementSiteColumnIndex;
            try {
                elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                elementCountReviewsColumnIndex = aCursor.getColumnIndexOrThrow("count_reviews");
                elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            do {
                // Each row costs one more query through fetchElementProperties. Phone numbers are
                // stored as one string and split back with Property.multipleValuesFromString.
                // favourite is true when the joined favorite value is above 0, and NULL from the
                // LEFT JOIN reads as 0.
                int elementId = aCursor.getInt(elementIdColumnIndex);
                int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                        categoryIdElement, parentCategoryId,
                        fetchElementProperties(elementId, locale), aCursor.getInt(elementSortColumnIndex),
                        aCursor.getString(elementPictureURLColumnIndex),
                        aCursor.getString(elementPictureURLLocalColumnIndex),
                        aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                        aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                        aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                        aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                        aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                        aCursor.getString(elementWorktimeColumnIndex),aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
            } while (aCursor.moveToNext());

        }

        if (aCursor != null) {
            aCursor.close();
        }
        return elements;
    }

    /**
     * Same query, filters and order as obtainCategoryElements, but each element is built with null
     * properties. This skips the per-row properties query, so callers get elements without
     * property lists.
     */
    private List<Element> obtainCategoryElementsShort(int categoryId, String query, Locale locale, boolean isFavorite) throws IllegalArgumentException {
        String from;
        switch (locale) {
            case RU:
                if (!isFavorite) {
                    from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id)) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                } else {
                    from = "elements_fav as fav INNER JOIN elements as el on fav.element_id = el.element_id INNER JOIN categories as cat on (el.category_id = cat.category_id)";
                }
                break;
            default:
                if (!isFavorite) {
                    from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id))";
                } else {
                    from = "elements_fav as fav INNER JOIN elements_en as el on fav.element_id = el.element_id INNER JOIN categories_en as cat on (el.category_id = cat.category_id)";
                }
                break;
        }
        String[] select = new String[]{"el.element_id AS element_id", "el.count_reviews AS count_reviews",
                "el.element_name AS element_name", "el.sort AS sort",
                "el.picture_url AS picture_url",
                "el.picture_url_local AS picture_url_local",
                "el.pic_load_status AS pic_load_status",
                "el.category_id AS category_id",
                "el.address AS address",
                "el.latitude AS latitude",
                "el.longitude AS longitude",
                "el.rating AS rating",
                "el.action AS action",
                "el.discount AS discount",
                "el.topic_id AS topic_id",
                "el.location AS location",
                "el.phone_numbers AS phone_numbers",
                "el.worktime AS worktime",
                "el.site AS site",
                "fav.favorite AS favorite",
                "cat.parent_category AS parent_category",
                "cat.category_name AS category_name"};

        String where = null;
        String[] whereArgs = null;
        if (query != null && query.length() > 0) {
            if (categoryId > 0)
                where = "cat.category_id = " + categoryId + " AND el.element_search LIKE ?";
            else
                where = "el.element_search LIKE ?";
            whereArgs = new String[]{"%" + query.toUpperCase() + "%"};
        } else if (categoryId > 0)
            where = "cat.category_id = " + categoryId;


        String orderBy = "el.sort, el.element_id";

        // One query in total, since no row triggers a properties lookup. This is the whole
        // difference in cost from the full variant.
        Cursor aCursor = database.query(from, select, where, whereArgs, null, null, orderBy);

        List<Element> elements = new ArrayList<Element>(aCursor.getCount());
        if (aCursor.moveToFirst()) {
            int elementIdColumnIndex;
            int elementCountReviewsColumnIndex;
            int elementNameColumnIndex;
            int elementCategoryIdColumnIndex;
            int elementSortColumnIndex;
            int elementPictureURLColumnIndex;
            int elementPictureURLLocalColumnIndex;
            int elementPicLoadingStatusColumnIndex;
            int categoryParentColumnIndex;
            int elementAddressColumnIndex;
            int elementLatitudeColumnIndex;
            int elementLongitudeColumnIndex;
            int elementRatingColumnIndex;
            int elementFavoriteColumnIndex;
            int elementSubnameColumnIndex;
            int elementActionColumnIndex;
            int elementDiscountColumnIndex;
            int elementTIDColumnIndex;
            int elementLocationColumnIndex;
            int elementPhoneNumbersColumnIndex;
            int elementWorktimeColumnIndex;
            int elementSiteColumnIndex;
            try {
                elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                elementCountReviewsColumnIndex = aCursor.getColumnIndexOrThrow("count_reviews");
                elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            do {
                int elementId = aCursor.getInt(elementIdColumnIndex);
                int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                        categoryIdElement, parentCategoryId,
                        null, aCursor.getInt(elementSortColumnIndex),
                        aCursor.getString(elementPictureURLColumnIndex),
                        aCursor.getString(elementPictureURLLocalColumnIndex),
                        aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                        aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                        aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                        aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                        aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                        aCursor.getString(elementWorktimeColumnIndex),aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
            } while (aCursor.moveToNext());

        }

        if (aCursor != null) {
            aCursor.close();
        }
        return elements;
    }

    /**
     * Returns the full element list. It returns null when reading fails, and the exception is only
     * printed, so callers must handle null. open() sits outside the try, so a failure to open
     * reaches the caller instead.
     */
    public List<Element> getElements(int idCategory, String query, Locale locale, boolean favorite) {
        List<Element> elements = null;
        open();
        try {
            elements = obtainCategoryElements(idCategory, query, locale, favorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Short counterpart of getElements: same arguments and the same null-on-failure behaviour, but
     * the elements come without properties.
     */
    public List<Element> getElementsShort(int idCategory, String query, Locale locale, boolean favorite) {
        List<Element> elements = null;
        open();
        try {
            elements = obtainCategoryElementsShort(idCategory, query, locale, favorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Returns the element with the given id in the given language, with its properties. It returns
     * null when the element does not exist or reading fails.
     */
    public Element getElement(int id, Locale locale) {
        Element element = null;
        open();
        try {
            element = obtainElement(id, locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return element;
    }

    /**
     * Uses the same non-favourite join as the list queries, so the result carries its favourite
     * flag and its category name. element_id is the primary key, so at most one row matches, and
     * only the first is read.
     */
    private Element obtainElement(int id, Locale locale) {
        String from;
        switch (locale) {
            case RU:
                from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id)) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                break;
            default:
                from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id))";
                break;
        }
        String[] select = new String[]{"el.element_id AS element_id", "el.count_reviews AS count_reviews",
                "el.element_name AS element_name", "el.sort AS sort",
                "el.picture_url AS picture_url",
                "el.picture_url_local AS picture_url_local",
                "el.pic_load_status AS pic_load_status",
                "el.category_id AS category_id",
                "el.address AS address",
                "el.latitude AS latitude",
                "el.longitude AS longitude",
                "el.rating AS rating",
                "el.action AS action",
                "el.discount AS discount",
                "el.topic_id AS topic_id",
                "el.location AS location",
                "el.phone_numbers AS phone_numbers",
                "el.worktime AS worktime",
                "el.site AS site",
                "fav.favorite AS favorite",
                "cat.parent_category AS parent_category",
                "cat.category_name AS category_name"};

        String where = "el.element_id = " + id;

        Cursor aCursor = database.query(from, select, where, null, null, null, null);

        Element element = null;
        if (aCursor.moveToFirst()) {
            int elementIdColumnIndex;
            int elementCountReviewsColumnIndex;
            int elementNameColumnIndex;
            int elementCategoryIdColumnIndex;
            int elementSortColumnIndex;
            int elementPictureURLColumnIndex;
            int elementPictureURLLocalColumnIndex;
            int elementPicLoadingStatusColumnIndex;
            int categoryParentColumnIndex;
            int elementAddressColumnIndex;
            int elementLatitudeColumnIndex;
            int elementLongitudeColumnIndex;
            int elementRatingColumnIndex;
            int elementFavoriteColumnIndex;
            int elementSubnameColumnIndex;
            int elementActionColumnIndex;
            int elementDiscountColumnIndex;
            int elementTIDColumnIndex;
            int elementLocationColumnIndex;
            int elementPhoneNumbersColumnIndex;
            int elementWorktimeColumnIndex;
            int elementSiteColumnIndex;
            try {
                elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                elementCountReviewsColumnIndex = aCursor.getColumnIndexOrThrow("count_reviews");
                elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }

            // These reads use the column indexes just checked. The Element constructor takes the
            // same argument order as in the list methods, so a change there must be made in every
            // copy.
            int elementId = aCursor.getInt(elementIdColumnIndex);
            int categoryId = aCursor.getInt(elementCategoryIdColumnIndex);
            int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);

            element = new Element(elementId, aCursor.getString(elementNameColumnIndex),
                    categoryId, parentCategoryId,
                    fetchElementProperties(elementId, locale), aCursor.getInt(elementSortColumnIndex),
                    aCursor.getString(elementPictureURLColumnIndex),
                    aCursor.getString(elementPictureURLLocalColumnIndex),
                    aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                    aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                    aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                    aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                    aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                    aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex), aCursor.getInt(elementCountReviewsColumnIndex));


            aCursor.moveToNext();

        }

        if (aCursor != null) {
            aCursor.close();
        }
        return element;

    }

    /**
     * Reads the properties of one element, from properties for RU and from properties_en
     * otherwise, ordered by property_sort and then property_name. Each Property is marked isEng by
     * the table it came from. The sort value itself is not passed into the objects. The result is
     * an empty list when there are none, and a missing column closes the cursor and rethrows.
     */
    private List<Property> fetchElementProperties(int elementId, Locale locale) throws IllegalArgumentException {
        final String select = "element_id = " + elementId;

        Cursor aCursor;
        List<Property> properties = new ArrayList<Property>();
        boolean isEng;
        switch (locale) {
            case RU:
                aCursor = database.query("properties", null, select, null, null, null, "property_sort, property_name");
                isEng = false;
                break;

            default:
                aCursor = database.query("properties_en", null, select, null, null, null, "property_sort, property_name");
                isEng = true;
                break;
        }

        if (aCursor != null && aCursor.moveToFirst()) {
            int propertyIdColumnIndex;
            int propertyNameColumnIndex;
            int propertyValueColumnIndex;
            try {
                propertyIdColumnIndex = aCursor.getColumnIndexOrThrow("property_id");
                propertyNameColumnIndex = aCursor.getColumnIndexOrThrow("property_name");
                propertyValueColumnIndex = aCursor.getColumnIndexOrThrow("property_value");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            properties = new ArrayList<Property>();
            do {
                properties.add(new Property(aCursor.getInt(propertyIdColumnIndex), aCursor.getString(propertyNameColumnIndex),
                        aCursor.getString(propertyValueColumnIndex), elementId, isEng));
            } while (aCursor.moveToNext());
        }

        if (aCursor != null) {
            aCursor.close();
        }

        return properties;
    }

    /**
     * Lists elements with their properties. A positive idCategory filters by that category, 0
     * lists all, and a negative one lists only elements that have a row with property_id 59. The
     * join is aliased as test, so columns are read as test.* and the category condition uses
     * test.category_id. There is no ORDER BY. Failures are printed, and whatever was collected so
     * far is returned, never null.
     */
    public List<Element> getElements(int idCategory, String query, Locale locale) {
        List<Element> elements = new ArrayList<Element>();
        open();
        try {
            String from;
            String where = null;
            switch (locale) {
                case RU:
                    // For a negative id the property condition is written into the FROM string
                    // itself as a WHERE. That works only because no other WHERE is added in that
                    // case: the category condition below is used only for ids above 0.
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id where prop.property_id = 59";
                    else
                        from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
                default:
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id where prop.property_id = 59";
                    else
                        from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
            }
            // Aliases give the cursor plain column names, as in obtainCategoryElements, but
            // prefixed through the alias test instead of el, cat and fav.
            String[] select = new String[]{"test.element_id AS element_id", "test.count_reviews AS count_reviews",
                    "test.element_name AS element_name", "test.sort AS sort",
                    "test.picture_url AS picture_url",
                    "test.picture_url_local AS picture_url_local",
                    "test.pic_load_status AS pic_load_status",
                    "test.category_id AS category_id",
                    "test.address AS address",
                    "test.latitude AS latitude",
                    "test.longitude AS longitude",
                    "test.rating AS rating",
                    "test.action AS action",
                    "test.discount AS discount",
                    "test.topic_id AS topic_id",
                    "test.location AS location",
                    "test.phone_numbers AS phone_numbers",
                    "test.worktime AS worktime",
                    "test.site AS site",
                    "test.favorite AS favorite",
                    "test.parent_category AS parent_category",
                    "test.category_name AS category_name"};

            if (idCategory > 0) {
                where = "test.category_id = " + idCategory;
            }
            Cursor aCursor = database.query(from, select, where, null, null, null, null);

            if (aCursor.moveToFirst()) {
                int elementIdColumnIndex;
                int elementCountReviewsColumnIndex;
                int elementNameColumnIndex;
                int elementCategoryIdColumnIndex;
                int elementSortColumnIndex;
                int elementPictureURLColumnIndex;
                int elementPictureURLLocalColumnIndex;
                int elementPicLoadingStatusColumnIndex;
                int categoryParentColumnIndex;
                int elementAddressColumnIndex;
                int elementLatitudeColumnIndex;
                int elementLongitudeColumnIndex;
                int elementRatingColumnIndex;
                int elementFavoriteColumnIndex;
                int elementSubnameColumnIndex;
                int elementActionColumnIndex;
                int elementDiscountColumnIndex;
                int elementTIDColumnIndex;
                int elementLocationColumnIndex;
                int elementPhoneNumbersColumnIndex;
                int elementWorktimeColumnIndex;
                int elementSiteColumnIndex;
                try {
                    elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                    elementCountReviewsColumnIndex = aCursor.getColumnIndexOrThrow("count_reviews");
                    elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                    elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                    elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                    elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                    categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                    elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                    elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                    elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                    elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                    elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                    elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                    elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                    elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                    elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                    elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                    elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                do {
                    int elementId = aCursor.getInt(elementIdColumnIndex);
                    int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                    int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                    elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                            categoryIdElement, parentCategoryId,
                            fetchElementProperties(elementId, locale), aCursor.getInt(elementSortColumnIndex),
                            aCursor.getString(elementPictureURLColumnIndex),
                            aCursor.getString(elementPictureURLLocalColumnIndex),
                            aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                            aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                            aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                            aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                            aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                            aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex), aCursor.getInt(elementCountReviewsColumnIndex)));
                } while (aCursor.moveToNext());

            }

            if (aCursor != null) {
                aCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Lists elements for the filter screen, without properties, ordered by sort and then
     * element_id. fav selects an INNER JOIN with elements_fav, which keeps only favourites,
     * instead of the LEFT JOIN that keeps all elements. With open set, elements whose isClose() is
     * true are dropped after reading. Failures are printed, and whatever was collected is
     * returned, never null.
     */
    public List<Element> getElementsFilter(int idCategory, String query, Locale locale, String filter, String banksFilter, boolean open, boolean fav) {
        List<Element> elements = new ArrayList<Element>();
        // This calls the method, not the boolean parameter of the same name, because Java looks up
        // method names separately from variables.
        open();
        try {
            String from;
            String where = null;
            switch (locale) {
                case RU:
                    if (fav)
                        from = "elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) INNER JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                    else
                        from = "elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                    break;
                default:
                    if (fav)
                        from = "elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) INNER JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                    else
                        from = "elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)";
                    break;
            }
            String[] select = new String[]{"el.element_id AS element_id", "el.count_reviews AS count_reviews",
                    "el.element_name AS element_name", "el.sort AS sort",
                    "el.picture_url AS picture_url",
                    "el.picture_url_local AS picture_url_local",
                    "el.pic_load_status AS pic_load_status",
                    "el.category_id AS category_id",
                    "el.address AS address",
                    "el.latitude AS latitude",
                    "el.longitude AS longitude",
                    "el.rating AS rating",
                    "el.action AS action",
                    "el.discount AS discount",
                    "el.topic_id AS topic_id",
                    "el.location AS location",
                    "el.phone_numbers AS phone_numbers",
                    "el.worktime AS worktime",
                    "el.site AS site",
                    "fav.favorite AS favorite",
                    "cat.parent_category AS parent_category",
                    "cat.category_name AS category_name"};

            // The filter strings count only together with a positive category. They are appended
            // to the FROM clause as they are, so they must be complete SQL join fragments that
            // refer to the aliases el, cat or fav. For other ids both strings are ignored.
            if (idCategory > 0) {
                where = "cat.category_id = " + idCategory;
                if (!TextUtils.isEmpty(filter)) {
                    from = from + " " + filter;
                }
                if (!TextUtils.isEmpty(banksFilter)) {
                    from = from + " " + banksFilter;
                }
            }
            // The search text is bound and upper-cased to match element_search, as in
            // obtainCategoryElements.
            String[] whereArgs = null;
            // With where already "cat.category_id = 5" and query "bar", this gives
            // "cat.category_id = 5 AND el.element_search LIKE ?" with "%BAR%" bound. Without a
            // category it is just the LIKE condition.
            if (!TextUtils.isEmpty(query)) {
                where = (where == null ? "" : where + " AND ") + "el.element_search LIKE ?";
                whereArgs = new String[]{"%" + query.toUpperCase() + "%"};
            }

            Cursor aCursor = database.query(from, select, where, whereArgs, null, null, "el.sort, el.element_id");

            if (aCursor.moveToFirst()) {
                int elementIdColumnIndex;
                int elementCountReviewsColumnIndex;
                int elementNameColumnIndex;
                int elementCategoryIdColumnIndex;
                int elementSortColumnIndex;
                int elementPictureURLColumnIndex;
                int elementPictureURLLocalColumnIndex;
                int elementPicLoadingStatusColumnIndex;
                int categoryParentColumnIndex;
                int elementAddressColumnIndex;
                int elementLatitudeColumnIndex;
                int elementLongitudeColumnIndex;
                int elementRatingColumnIndex;
                int elementFavoriteColumnIndex;
                int elementSubnameColumnIndex;
                int elementActionColumnIndex;
                int elementDiscountColumnIndex;
                int elementTIDColumnIndex;
                int elementLocationColumnIndex;
                int elementPhoneNumbersColumnIndex;
                int elementWorktimeColumnIndex;
                int elementSiteColumnIndex;
                try {
                    elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                    elementCountReviewsColumnIndex = aCursor.getColumnIndexOrThrow("count_reviews");
                    elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                    elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                    elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                    elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                    categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                    elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                    elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                    elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                    elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                    elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                    elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                    elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                    elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                    elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                    elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                    elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                do {
                    int elementId = aCursor.getInt(elementIdColumnIndex);
                    int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                    int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                    // properties is null here, as in the Short variants, so building a row costs
                    // no extra query.
                    Element element = new Element(elementId, aCursor.getString(elementNameColumnIndex),
                            categoryIdElement, parentCategoryId,
                            null, aCursor.getInt(elementSortColumnIndex),
                            aCursor.getString(elementPictureURLColumnIndex),
                            aCursor.getString(elementPictureURLLocalColumnIndex),
                            aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                            aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                            aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                            aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                            aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                            aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex), aCursor.getInt(elementCountReviewsColumnIndex));

                    // isClose() is computed on the built element rather than stored in a column,
                    // so this filter cannot be part of the query and runs for each row after
                    // reading.
                    if (!open)
                        elements.add(element);
                    else {
                        if (!element.isClose())
                            elements.add(element);
                    }
                } while (aCursor.moveToNext());

            }

            if (aCursor != null) {
                aCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Short counterpart of getElements(int, String, Locale). It has the same category choices, the
     * same property 59 join for negative ids and no ORDER BY, but the elements are built without
     * properties. Failures return what was collected, never null.
     */
    public List<Element> getElementsShort(int idCategory, String query, Locale locale) {
        List<Element> elements = new ArrayList<Element>();
        open();
        try {
            String from;
            String where = null;
            switch (locale) {
                case RU:
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id where prop.property_id = 59";
                    else
                        from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
                default:
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id where prop.property_id = 59";
                    else
                        from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
            }
            String[] select = new String[]{"test.element_id AS element_id", "test.count_reviews AS count_reviews",
                    "test.element_name AS element_name", "test.sort AS sort",
                    "test.picture_url AS picture_url",
                    "test.picture_url_local AS picture_url_local",
                    "test.pic_load_status AS pic_load_status",
                    "test.category_id AS category_id",
                    "test.address AS address",
                    "test.latitude AS latitude",
                    "test.longitude AS longitude",
                    "test.rating AS rating",
                    "test.action AS action",
                    "test.discount AS discount",
                    "test.topic_id AS topic_id",
                    "test.location AS location",
                    "test.phone_numbers AS phone_numbers",
                    "test.worktime AS worktime",
                    "test.site AS site",
                    "test.favorite AS favorite",
                    "test.parent_category AS parent_category",
                    "test.category_name AS category_name"};

            // Only positive ids add a WHERE. For a negative id, the WHERE embedded in the FROM
            // string is the only condition, and 0 lists everything.
            if (idCategory > 0) {
                where = "test.category_id = " + idCategory;
            }
            Cursor aCursor = database.query(from, select, where, null, null, null, null);

            if (aCursor.moveToFirst()) {
                int elementIdColumnIndex;
                int elementCountReviewsColumnIndex;
                int elementNameColumnIndex;
                int elementCategoryIdColumnIndex;
                int elementSortColumnIndex;
                int elementPictureURLColumnIndex;
                int elementPictureURLLocalColumnIndex;
                int elementPicLoadingStatusColumnIndex;
                int categoryParentColumnIndex;
                int elementAddressColumnIndex;
                int elementLatitudeColumnIndex;
                int elementLongitudeColumnIndex;
                int elementRatingColumnIndex;
                int elementFavoriteColumnIndex;
                int elementSubnameColumnIndex;
                int elementActionColumnIndex;
                int elementDiscountColumnIndex;
                int elementTIDColumnIndex;
                int elementLocationColumnIndex;
                int elementPhoneNumbersColumnIndex;
                int elementWorktimeColumnIndex;
                int elementSiteColumnIndex;
                try {
                    elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                    elementCountReviewsColumnIndex=aCursor.getColumnIndexOrThrow("count_reviews");
                    elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                    elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                    elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                    elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                    categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                    elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                    elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                    elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                    elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                    elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                    elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                    elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                    elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                    elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                    elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                    elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                do {
                    int elementId = aCursor.getInt(elementIdColumnIndex);
                    int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                    int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                    elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                            categoryIdElement, parentCategoryId,
                            null, aCursor.getInt(elementSortColumnIndex),
                            aCursor.getString(elementPictureURLColumnIndex),
                            aCursor.getString(elementPictureURLLocalColumnIndex),
                            aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                            aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                            aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                            aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                            aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                            aCursor.getString(elementWorktimeColumnIndex),aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
                } while (aCursor.moveToNext());

            }

            if (aCursor != null) {
                aCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Returns elements whose coordinates lie strictly inside the box latitude ± LAT_DELTA,
     * longitude ± LON_DELTA, so points exactly on an edge are excluded. With idCategory above 0
     * the category and its direct children are searched, with 0 there is no category condition, and
     * below 0 only elements with a property 59 row count, each once. Elements stored with the 999
     * coordinates never fall inside the box. Every element is loaded with its properties, and the
     * list is empty, not null, on failure.
     */
    public List<Element> getElementsNear(int idCategory, Locale locale, double latitude, double longitude) {
        List<Element> elements = new ArrayList<Element>();
        open();
        try {
            String from;
            String where;
            switch (locale) {
                case RU:
                    // For a negative id the property 59 condition sits in the ON clause of the
                    // join here, not as a WHERE inside the FROM string. The box conditions form
                    // the WHERE clause in every case. The English branch joins properties_en.
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id and prop.property_id = 59";
                    else
                        from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
                default:
                    if (idCategory < 0)
                        from = "properties_en as prop inner join (elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id and prop.property_id = 59";
                    else
                        from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
            }
            String[] select = new String[]{"test.element_id AS element_id", "test.count_reviews AS count_reviews",
                    "test.element_name AS element_name", "test.sort AS sort",
                    "test.picture_url AS picture_url",
                    "test.picture_url_local AS picture_url_local",
                    "test.pic_load_status AS pic_load_status",
                    "test.category_id AS category_id",
                    "test.address AS address",
                    "test.latitude AS latitude",
                    "test.longitude AS longitude",
                    "test.rating AS rating",
                    "test.action AS action",
                    "test.discount AS discount",
                    "test.topic_id AS topic_id",
                    "test.location AS location",
                    "test.phone_numbers AS phone_numbers",
                    "test.worktime AS worktime",
                    "test.site AS site",
                    "test.favorite AS favorite",
                    "test.parent_category AS parent_category",
                    "test.category_name AS category_name"};

            // The WHERE text is built by appending the numbers directly. For idCategory 7 with
            // children 11 and 12, latitude 53.9 and longitude 27.56, it becomes (test.category_id
            // = 7 OR test.category_id = 11 OR test.category_id = 12) AND test.latitude > 53.8955
            // AND test.latitude < 53.9045 AND test.longitude > 27.5523716 AND test.longitude <
            // 27.5676284. The printed bounds may carry extra floating-point digits.
            StringBuilder sb = new StringBuilder();
            if (idCategory > 0) {
                // Children are read from the Russian categories table whatever the locale, and
                // only one level down, so grandchildren are not included.
                List<Integer> ids = getListSubVategoryIds(idCategory);
                // The parentheses keep the OR list together. Without them AND binds tighter, and
                // the box would apply only to the last category id.
                sb.append("(");
                sb.append("test.");
                sb.append("category_id");
                sb.append(" = ");
                sb.append(idCategory);
                if (ids.size() > 0) {
                    for (Integer id : ids) {
                        sb.append(" OR ");
                        sb.append("test.");
                        sb.append("category_id");
                        sb.append(" = ");
                        sb.append(id);
                    }
                }
                sb.append(")");

                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" > ");
                sb.append(latitude - LAT_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" < ");
                sb.append(LAT_DELTA + latitude);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" > ");
                sb.append(longitude - LON_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" < ");
                sb.append(LON_DELTA + longitude);
                where = sb.toString();

            } else {
                // For idCategory 0 or below only the box applies. For negative ids the property
                // join in from narrows the rows further.
                sb.append("test.");
                sb.append("latitude");
                sb.append(" > ");
                sb.append(latitude - LAT_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" < ");
                sb.append(LAT_DELTA + latitude);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" > ");
                sb.append(longitude - LON_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" < ");
                sb.append(LON_DELTA + longitude);
                where = sb.toString();
            }
            Cursor aCursor = database.query(from, select, where, null, null, null, null, null);
            // Logs the final condition and the row count at error level under the DB tag on every
            // call. getCount is what runs the query at this point.
            Log.e("DB", "selcet = " + where + "\ncount = " + aCursor.getCount());
            if (aCursor.moveToFirst()) {
                int elementIdColumnIndex;
                int elementCountReviewsColumnIndex;
                int elementNameColumnIndex;
                int elementCategoryIdColumnIndex;
                int elementSortColumnIndex;
                int elementPictureURLColumnIndex;
                int elementPictureURLLocalColumnIndex;
                int elementPicLoadingStatusColumnIndex;
                int categoryParentColumnIndex;
                int elementAddressColumnIndex;
                int elementLatitudeColumnIndex;
                int elementLongitudeColumnIndex;
                int elementRatingColumnIndex;
                int elementFavoriteColumnIndex;
                int elementSubnameColumnIndex;
                int elementActionColumnIndex;
                int elementDiscountColumnIndex;
                int elementTIDColumnIndex;
                int elementLocationColumnIndex;
                int elementPhoneNumbersColumnIndex;
                int elementWorktimeColumnIndex;
                int elementSiteColumnIndex;
                try {
                    elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                    elementCountReviewsColumnIndex=aCursor.getColumnIndexOrThrow("count_reviews");
                    elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                    elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                    elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                    elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                    categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                    elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                    elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                    elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                    elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                    elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                    elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                    elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                    elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                    elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                    elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                    elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                // elements of category 46 go to the head of the list
                List<Element> headElements = new ArrayList<Element>();
                do {
                    int elementId = aCursor.getInt(elementIdColumnIndex);
                    int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                    int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                    // Rows of that category are built the same way but collected separately, so
                    // they can be placed ahead of all other rows afterwards.
                    if (categoryIdElement == 46)
                        headElements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                                categoryIdElement, parentCategoryId,
                                fetchElementProperties(elementId, locale), aCursor.getInt(elementSortColumnIndex),
                                aCursor.getString(elementPictureURLColumnIndex),
                                aCursor.getString(elementPictureURLLocalColumnIndex),
                                aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                                aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                                aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                                aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                                aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                                aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
                    else
                        elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                                categoryIdElement, parentCategoryId,
                                fetchElementProperties(elementId, locale), aCursor.getInt(elementSortColumnIndex),
                                aCursor.getString(elementPictureURLColumnIndex),
                                aCursor.getString(elementPictureURLLocalColumnIndex),
                                aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                                aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                                aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                                aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                                aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                                aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
                } while (aCursor.moveToNext());
                // With cursor rows A in category 46, then B, then C in category 46, then D, the
                // result is A, C, B, D. Each group keeps its cursor order.
                if (elements != null && headElements != null)
                    elements.addAll(0, headElements);
            }

            if (aCursor != null) {
                aCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Short counterpart of getElementsNear. It uses the same box, category handling and category
     * 46 ordering, but the elements come without properties, so a row costs no extra query.
     */
    public List<Element> getElementsNearShort(int idCategory, Locale locale, double latitude, double longitude) {
        List<Element> elements = new ArrayList<Element>();
        open();
        try {
            String from;
            String where;
            switch (locale) {
                case RU:
                    if (idCategory < 0)
                        from = "properties as prop inner join (elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id and prop.property_id = 59";
                    else
                        from = "(elements as el INNER JOIN categories as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
                default:
                    if (idCategory < 0)
                        from = "properties_en as prop inner join (elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test on prop.element_id = test.element_id and prop.property_id = 59";
                    else
                        from = "(elements_en as el INNER JOIN categories_en as cat on (el.category_id = cat.category_id) LEFT JOIN elements_fav as fav  on (el.element_id = fav.element_id)) as test";
                    break;
            }
            String[] select = new String[]{"test.element_id AS element_id", "test.count_reviews AS count_reviews",
                    "test.element_name AS element_name", "test.sort AS sort",
                    "test.picture_url AS picture_url",
                    "test.picture_url_local AS picture_url_local",
                    "test.pic_load_status AS pic_load_status",
                    "test.category_id AS category_id",
                    "test.address AS address",
                    "test.latitude AS latitude",
                    "test.longitude AS longitude",
                    "test.rating AS rating",
                    "test.action AS action",
                    "test.discount AS discount",
                    "test.topic_id AS topic_id",
                    "test.location AS location",
                    "test.phone_numbers AS phone_numbers",
                    "test.worktime AS worktime",
                    "test.site AS site",
                    "test.favorite AS favorite",
                    "test.parent_category AS parent_category",
                    "test.category_name AS category_name"};

            StringBuilder sb = new StringBuilder();
            if (idCategory > 0) {
                // Same one-level expansion as in getElementsNear, read from the Russian categories
                // table for either locale.
                List<Integer> ids = getListSubVategoryIds(idCategory);
                sb.append("(");
                sb.append("test.");
                sb.append("category_id");
                sb.append(" = ");
                sb.append(idCategory);
                if (ids.size() > 0) {
                    for (Integer id : ids) {
                        sb.append(" OR ");
                        sb.append("test.");
                        sb.append("category_id");
                        sb.append(" = ");
                        sb.append(id);
                    }
                }
                sb.append(")");

                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" > ");
                sb.append(latitude - LAT_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" < ");
                sb.append(LAT_DELTA + latitude);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" > ");
                sb.append(longitude - LON_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" < ");
                sb.append(LON_DELTA + longitude);
                where = sb.toString();

            } else {
                sb.append("test.");
                sb.append("latitude");
                sb.append(" > ");
                sb.append(latitude - LAT_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("latitude");
                sb.append(" < ");
                sb.append(LAT_DELTA + latitude);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" > ");
                sb.append(longitude - LON_DELTA);
                sb.append(" AND ");
                sb.append("test.");
                sb.append("longitude");
                sb.append(" < ");
                sb.append(LON_DELTA + longitude);
                where = sb.toString();
            }
            Cursor aCursor = database.query(from, select, where, null, null, null, null, null);
            // Logs the same condition and count as getElementsNear, so log lines from the two
            // methods look identical.
            Log.e("DB", "selcet = " + where + "\ncount = " + aCursor.getCount());
            if (aCursor.moveToFirst()) {
                int elementIdColumnIndex;
                int elementCountReviewsColumnIndex;
                int elementNameColumnIndex;
                int elementCategoryIdColumnIndex;
                int elementSortColumnIndex;
                int elementPictureURLColumnIndex;
                int elementPictureURLLocalColumnIndex;
                int elementPicLoadingStatusColumnIndex;
                int categoryParentColumnIndex;
                int elementAddressColumnIndex;
                int elementLatitudeColumnIndex;
                int elementLongitudeColumnIndex;
                int elementRatingColumnIndex;
                int elementFavoriteColumnIndex;
                int elementSubnameColumnIndex;
                int elementActionColumnIndex;
                int elementDiscountColumnIndex;
                int elementTIDColumnIndex;
                int elementLocationColumnIndex;
                int elementPhoneNumbersColumnIndex;
                int elementWorktimeColumnIndex;
                int elementSiteColumnIndex;
                try {
                    elementIdColumnIndex = aCursor.getColumnIndexOrThrow("element_id");
                    elementCountReviewsColumnIndex=aCursor.getColumnIndexOrThrow("count_reviews");
                    elementNameColumnIndex = aCursor.getColumnIndexOrThrow("element_name");
                    elementCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    elementSortColumnIndex = aCursor.getColumnIndexOrThrow("sort");
                    elementPictureURLColumnIndex = aCursor.getColumnIndexOrThrow("picture_url");
                    elementPictureURLLocalColumnIndex = aCursor.getColumnIndexOrThrow("picture_url_local");
                    elementPicLoadingStatusColumnIndex = aCursor.getColumnIndexOrThrow("pic_load_status");
                    categoryParentColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");

                    elementAddressColumnIndex = aCursor.getColumnIndexOrThrow("address");
                    elementLatitudeColumnIndex = aCursor.getColumnIndexOrThrow("latitude");
                    elementLongitudeColumnIndex = aCursor.getColumnIndexOrThrow("longitude");
                    elementRatingColumnIndex = aCursor.getColumnIndexOrThrow("rating");
                    elementFavoriteColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    elementSubnameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    elementActionColumnIndex = aCursor.getColumnIndexOrThrow("action");
                    elementDiscountColumnIndex = aCursor.getColumnIndexOrThrow("discount");
                    elementTIDColumnIndex = aCursor.getColumnIndexOrThrow("topic_id");
                    elementLocationColumnIndex = aCursor.getColumnIndexOrThrow("location");
                    elementPhoneNumbersColumnIndex = aCursor.getColumnIndexOrThrow("phone_numbers");
                    elementWorktimeColumnIndex = aCursor.getColumnIndexOrThrow("worktime");
                    elementSiteColumnIndex = aCursor.getColumnIndexOrThrow("site");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                // elements of category 46 go to the head of the list
                List<Element> headElements = new ArrayList<Element>();
                do {
                    int elementId = aCursor.getInt(elementIdColumnIndex);
                    int categoryIdElement = aCursor.getInt(elementCategoryIdColumnIndex);
                    int parentCategoryId = aCursor.getInt(categoryParentColumnIndex);
                    if (categoryIdElement == 46)
                        headElements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                                categoryIdElement, parentCategoryId,
                                null, aCursor.getInt(elementSortColumnIndex),
                                aCursor.getString(elementPictureURLColumnIndex),
                                aCursor.getString(elementPictureURLLocalColumnIndex),
                                aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                                aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                                aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                                aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                                aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                                aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
                    else
                        elements.add(new Element(elementId, aCursor.getString(elementNameColumnIndex),
                                categoryIdElement, parentCategoryId,
                                null, aCursor.getInt(elementSortColumnIndex),
                                aCursor.getString(elementPictureURLColumnIndex),
                                aCursor.getString(elementPictureURLLocalColumnIndex),
                                aCursor.getInt(elementPicLoadingStatusColumnIndex) > 0,
                                aCursor.getString(elementAddressColumnIndex), aCursor.getDouble(elementLatitudeColumnIndex), aCursor.getDouble(elementLongitudeColumnIndex),
                                aCursor.getFloat(elementRatingColumnIndex), aCursor.getInt(elementFavoriteColumnIndex) > 0, aCursor.getString(elementSubnameColumnIndex),
                                aCursor.getString(elementActionColumnIndex), aCursor.getString(elementDiscountColumnIndex), aCursor.getInt(elementTIDColumnIndex),
                                aCursor.getString(elementLocationColumnIndex), Property.multipleValuesFromString(aCursor.getString(elementPhoneNumbersColumnIndex)),
                                aCursor.getString(elementWorktimeColumnIndex), aCursor.getString(elementSiteColumnIndex),aCursor.getInt(elementCountReviewsColumnIndex)));
                } while (aCursor.moveToNext());
                // Puts the category 46 group in front, each group keeping its cursor order,
                // exactly as getElementsNear does.
                if (elements != null && headElements != null)
                    elements.addAll(0, headElements);
            }

            if (aCursor != null) {
                aCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return elements;
    }

    /**
     * Returns either the favourite categories (favorite true) or the top-level categories with
     * their direct children (favorite false). Property types are not loaded. Top level means
     * parent_category 0 or an empty string. The array is sized from the row count, so the for loop
     * fills every slot. There is no ORDER BY.
     */
    public Category[] getCategories(Locale locale, boolean favorite) {
        open();
        String[] columns = new String[]{"cat.category_id AS category_id", "cat.category_name AS category_name",
                "cat.parent_category AS parent_category", "fav.favorite AS favorite"};
        String select;
        if (favorite)
            select = "favorite > 0";
        else
            select = "parent_category = 0 or parent_category = ''";
        String from;
        switch (locale) {
            case RU:
                // In favourite mode, starting from categories_fav with an INNER JOIN and requiring
                // favorite > 0 keeps only favourited categories. In the other mode the LEFT JOIN
                // keeps all categories and only fills favorite.
                if (favorite)
                    from = "(categories_fav as fav INNER JOIN categories as cat on (fav.category_id = cat.category_id))";
                else
                    from = "categories as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                break;
            default:
                if (favorite)
                    from = "(categories_fav as fav INNER JOIN categories_en as cat on (fav.category_id = cat.category_id))";
                else
                    from = "categories_en as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                break;
        }
        Cursor aCursor = database.query(from, columns, select, null, null, null, null);
        Category[] categories = new Category[aCursor.getCount()];
        if (aCursor != null && aCursor.moveToFirst()) {
            int categoryIdColumnIndex;
            int categoryNameColumnIndex;
            int parentCategoryIdColumnIndex;
            int categoryFavoriteStatusColumnIndex;
            try {
                categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            for (int i = 0; i < categories.length; i++) {
                int categoryId = aCursor.getInt(categoryIdColumnIndex);
                categories[i] = new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                        aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0);
                aCursor.moveToNext();
            }
        }

        if (aCursor != null) {
            aCursor.close();
        }
        // Children are attached only in the non-favourite mode and only one level deep. Each
        // top-level category costs one more query.
        if (!favorite) {
            for (Category category : categories) {
                switch (locale) {
                    case RU:
                        from = "categories as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                        break;
                    default:
                        from = "categories_en as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                        break;
                }
                // The parent id is bound as text, and SQLite compares it against the integer
                // column through type affinity, so 7 and "7" match.
                aCursor = database.query(from, columns, "parent_category = ?",
                        new String[]{String.valueOf(category.getId())}, null, null, null);
                if (aCursor.moveToFirst()) {
                    int categoryIdColumnIndex;
                    int categoryNameColumnIndex;
                    int parentCategoryIdColumnIndex;
                    int categoryFavoriteStatusColumnIndex;
                    try {
                        categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                        categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                        parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                        categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        aCursor.close();
                        throw e;
                    }
                    do {
                        int categoryId = aCursor.getInt(categoryIdColumnIndex);
                        category.addCategory(new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                                aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0));
                    } while (aCursor.moveToNext());
                }
                aCursor.close();
            }
        }
        close();
        return categories;
    }

    /**
     * Mirrors the category's favourite flag into categories_fav: true inserts a row with favorite
     * 1, and false deletes every row for the id. The table's key is its own autoincrement _id, so
     * each insert adds a row even when one exists already.
     */
    public void setCategoryFavorite(Category category) {
        open();
        if (category.isFavorite()) {
            ContentValues values = new ContentValues();
            values.put("category_id", category.getId());
            values.put("favorite", 1);
            database.insert("categories_fav", null, values);
        } else {
            String where = "category_id = " + category.getId();
            database.delete("categories_fav", where, null);
        }
        close();
    }

    /**
     * Same as setCategoryFavorite, for elements_fav. The element queries read this table back
     * through joins on element_id, so a row here is what makes favorite true there.
     */
    public void setElementFavorite(Element element) {
        open();
        if (element.isFavorite()) {
            ContentValues values = new ContentValues();
            values.put("element_id", element.getId());
            values.put("favorite", 1);
            database.insert("elements_fav", null, values);
        } else {
            String where = "element_id = " + element.getId();
            database.delete("elements_fav", where, null);
        }
        close();
    }

    // returns the query that selects all elements which satisfy the filtering condition
    private String getfilteringQueryBody(int categoryID, int[][] filteringPropIDs, String[][] propertiesFiltValues) {
        String queryHolderBase = "SELECT el.id FROM %s AS el" +
                "JOIN properties AS prop%d" +
                "ON prop%d.elementid = el.elementid" +
                "WHERE prop%d.propertyid = %d",
                queryFilterHolder = " AND prop%d LIKE %s";

        String query = queryHolderBase;
        for (int i = 0; i < filteringPropIDs.length; ++i) {
            query = String.format(query, " (" + queryHolderBase + ") ", i, i, i, filteringPropIDs[i]);

            String queryFilter = "";
            for (int j = 0; j < propertiesFiltValues[i].length; ++j) {
                queryFilter += String.format(queryFilterHolder, i, propertiesFiltValues[i][j]);
            }

            query += queryFilter;
        }

        return query;
    }

    /**
     * Returns the property types of a category for the given locale as Filter objects, ordered by
     * sort and then prop_name. Rows are chosen by is_eng: 0 for RU and 1 otherwise. The result is
     * null, not an empty array, when the category has none. Possible values are parsed with
     * possibleValuesFromString, not with the sorting variant used by fetchCategoryPropertyTypes.
     */
    public Filter[] getFilters(int categoryId, Locale locale) {
        open();
        Filter[] filters = null;
        String select;
        switch (locale) {
            case RU:
                select = "is_eng = 0 AND category_id = " + categoryId;
                break;
            default:
                select = "is_eng = 1 AND category_id = " + categoryId;
                break;
        }
        Cursor cursor = database.query("propertytypes", null, select, null, null, null, "sort, prop_name");
        if (cursor.moveToFirst()) {
            filters = new Filter[cursor.getCount()];
            for (int i = 0; i < filters.length; i++) {
                // moveToPosition(i) keeps the cursor in step with the array index. moveToFirst
                // above only established that there is at least one row.
                cursor.moveToPosition(i);
                filters[i] = new Filter(cursor.getString(cursor.getColumnIndex("prop_name")),
                        PropertyType.possibleValuesFromString(cursor.getString(cursor.getColumnIndex("props_values"))),
                        cursor.getInt(cursor.getColumnIndex("property_id")));
            }
        }
        cursor.close();
        close();
        return filters;
    }

    /**
     * Copies only the element's topic id into both language rows and leaves every other column as
     * stored. An id with no row updates nothing.
     */
    public void updateElement(Element element) {
        open();
        ContentValues values = new ContentValues();
        values.put("topic_id", element.getTopiId());
        database.update("elements", values, "element_id = " + element.getId(), null);
        database.update("elements_en", values, "element_id = " + element.getId(), null);
        close();
    }

    /**
     * Returns one category with its direct children for the given locale, or null when the id does
     * not exist. The children are ordered by sort, and property types are not loaded.
     */
    public Category getCategory(Locale locale, int id) {
        open();
        Category category = null;
        String[] columns = new String[]{"cat.category_id AS category_id", "cat.category_name AS category_name",
                "cat.parent_category AS parent_category", "fav.favorite AS favorite"};
        String from;
        String select = "cat.category_id = " + id;
        Cursor aCursor;
        switch (locale) {
            case RU:
                from = "categories as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                break;
            default:
                from = "categories_en as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                break;
        }
        aCursor = database.query(from, columns, select, null, null, null, "sort");

        if (aCursor != null && aCursor.moveToFirst()) {
            int categoryIdColumnIndex;
            int categoryNameColumnIndex;
            int parentCategoryIdColumnIndex;
            int categoryFavoriteStatusColumnIndex;
            try {
                categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            int categoryId = aCursor.getInt(categoryIdColumnIndex);
            category = new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                    aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0);
        }

        if (aCursor != null) {
            aCursor.close();
        }
        if (category == null) {
            return null;
        } else {
            switch (locale) {
                case RU:
                    from = "categories as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                    break;
                default:
                    from = "categories_en as cat LEFT JOIN categories_fav as fav on (fav.category_id = cat.category_id)";
                    break;
            }
            // Children are matched by parent id, bound as a string and compared through SQLite
            // type affinity, as in getCategories.
            aCursor = database.query(from, columns, "parent_category = ?",
                    new String[]{String.valueOf(category.getId())}, null, null, "sort");
            if (aCursor.moveToFirst()) {
                int categoryIdColumnIndex;
                int categoryNameColumnIndex;
                int parentCategoryIdColumnIndex;
                int categoryFavoriteStatusColumnIndex;
                try {
                    categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
                    categoryNameColumnIndex = aCursor.getColumnIndexOrThrow("category_name");
                    parentCategoryIdColumnIndex = aCursor.getColumnIndexOrThrow("parent_category");
                    categoryFavoriteStatusColumnIndex = aCursor.getColumnIndexOrThrow("favorite");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    aCursor.close();
                    throw e;
                }
                do {
                    int categoryId = aCursor.getInt(categoryIdColumnIndex);
                    category.addCategory(new Category(categoryId, aCursor.getString(categoryNameColumnIndex), aCursor.getInt(parentCategoryIdColumnIndex),
                            aCursor.getInt(categoryFavoriteStatusColumnIndex) > 0));
                } while (aCursor.moveToNext());
            }
            aCursor.close();
            close();
        }
        return category;
    }

    /**
     * Deletes each given element from both language tables, together with its properties in both
     * languages, its favourite rows and its reviews, all in one transaction. If any delete throws,
     * nothing is removed. The ids are passed as bind arguments.
     */
    public void removeElements(long[] ids) {
        open();
        database.beginTransaction();
        try {
            for (long id : ids) {
                String[] where = new String[]{String.valueOf(id)};
                database.delete("elements", "element_id = ?", where);
                database.delete("elements_en", "element_id = ?", where);
                database.delete("properties", "element_id = ?", where);
                database.delete("properties_en", "element_id = ?", where);
                database.delete("elements_fav", "element_id = ?", where);
                database.delete("reviews", "element_id = ?", where);
            }
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Empties every element-related table, favourites and reviews included, in one transaction.
     * Categories, property types, maps and banks stay.
     */
    public void removeElementsAll() {
        open();
        database.beginTransaction();
        try {
            database.delete("elements", null, null);
            database.delete("elements_en", null, null);
            database.delete("properties", null, null);
            database.delete("properties_en", null, null);
            database.delete("elements_fav", null, null);
            database.delete("reviews", null, null);
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Deletes the given categories from both language tables, together with their property types
     * and favourite rows, in one transaction. Elements in these categories and child categories
     * that point to them are left in place.
     */
    public void removeCategory(long[] ids) {
        open();
        database.beginTransaction();
        try {
            for (long id : ids) {
                String[] where = new String[]{String.valueOf(id)};
                database.delete("categories", "category_id = ?", where);
                database.delete("categories_en", "category_id = ?", where);
                database.delete("propertytypes", "category_id = ?", where);
                database.delete("categories_fav", "category_id = ?", where);
            }
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Empties both category tables, the property types and the category favourites in one
     * transaction; elements stay.
     */
    public void removeCategoryAll() {
        open();
        database.beginTransaction();
        try {
            database.delete("categories", null, null);
            database.delete("categories_en", null, null);
            database.delete("propertytypes", null, null);
            database.delete("categories_fav", null, null);
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }

    /**
     * Replaces the maps table with the given records. A null list leaves the table untouched,
     * while an empty list clears it. No transaction is used, so a failure partway leaves only the
     * records inserted before it.
     */
    public void updateMapsData(List<MapModel> mapModels) {
        if (mapModels != null) {
            open();
            database.delete("maps", null, null);

            for (MapModel item : mapModels) {
                ContentValues values = new ContentValues();
                values.put("map_lang", item.getLang());
                values.put("map_md5", item.getMd5());
                values.put("map_name", item.getName());
                values.put("map_size", item.getSize());
                values.put("map_time", item.getTime());
                database.insert("maps", null, values);
            }
            close();
        }
    }

    /**
     * Returns the first stored map record for the language, which is bound as a query argument, or
     * null when none matches.
     */
    public MapModel getMap(String lang) {
        MapModel mapModel = null;
        open();
        Cursor cursor = database.query("maps", null, "map_lang = ?", new String[]{lang}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mapModel = new MapModel();
                mapModel.setLang(cursor.getString(cursor.getColumnIndex("map_lang")));
                mapModel.setMd5(cursor.getString(cursor.getColumnIndex("map_md5")));
                mapModel.setName(cursor.getString(cursor.getColumnIndex("map_name")));
                mapModel.setSize(cursor.getLong(cursor.getColumnIndex("map_size")));
                mapModel.setTime(cursor.getLong(cursor.getColumnIndex("map_time")));
            }
            cursor.close();
        }
        close();
        return mapModel;
    }

    /**
     * Returns the ids of the direct children of a category, read from the Russian categories
     * table, or an empty list when there are none. getElementsNear and getElementsNearShort use it
     * to widen their category condition.
     */
    private List<Integer> getListSubVategoryIds(int id) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor aCursor = database.query("categories", null, "parent_category = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (aCursor.moveToFirst()) {
            int categoryIdColumnIndex;
            try {
                categoryIdColumnIndex = aCursor.getColumnIndexOrThrow("category_id");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                aCursor.close();
                throw e;
            }
            do {
                ids.add(aCursor.getInt(categoryIdColumnIndex));
            } while (aCursor.moveToNext());
        }
        aCursor.close();
        return ids;

    }

    /**
     * Reads all bank entries for the locale from bank_elements or bank_elements_en, parsing
     * banks_partner back with Bank.possibleValuesFromString. Returns an empty list when none are
     * stored.
     */
    public List<Bank> getBanks(Locale locale) {
        open();
        List<Bank> banks = new ArrayList<>();
        Cursor cursor = database.query(locale == Locale.RU ? "bank_elements" : "bank_elements_en", null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                Bank bankItem = new Bank(cursor.getString(cursor.getColumnIndex("bank_name")),
                        cursor.getInt(cursor.getColumnIndex("category_id")),
                        Bank.possibleValuesFromString(cursor.getString(cursor.getColumnIndex("banks_partner")))
                );
                banks.add(bankItem);
            } while (cursor.moveToNext());

        }

        cursor.close();
        close();
        return banks;
    }
    /**
     * Replaces both bank tables in one transaction. A bank's getId() is stored in category_id, and
     * possibleValuesToString produces the banks_partner text that getBanks parses. If anything
     * throws, both deletes are rolled back and the old banks stay. A null list throws inside the
     * try and rolls back the same way.
     */
    public void fiilBanks(List<Bank> banks, List<Bank> banksEn) {
        open();
        database.beginTransaction();
        try {
            database.delete("bank_elements", null, null);
            database.delete("bank_elements_en", null, null);
            for (Bank b : banks) {
                ContentValues cv = new ContentValues();
                cv.put("bank_name", b.getName());
                cv.put("category_id", b.getId());
                cv.put("banks_partner", b.possibleValuesToString());
                database.insert("bank_elements", null, cv);
            }
            for (Bank b : banksEn) {
                ContentValues cv = new ContentValues();
                cv.put("bank_name", b.getName());
                cv.put("category_id", b.getId());
                cv.put("banks_partner", b.possibleValuesToString());
                database.insert("bank_elements_en", null, cv);
            }

            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
        }
        close();
    }
    /**
     * For each category with at least one element, returns its stored elemtns_count next to the
     * number of element rows actually present, through the three-value Category constructor. The
     * JOIN is inner, so categories without elements are left out. The result is null, not empty,
     * when no row comes back.
     */
    public List<Category> getCategoryCount(Locale locale) {
        List<Category> categories = null;
        String request;
        switch (locale) {
            case RU:
                // For example, if category 3 has elemtns_count 10 and four element rows, its group
                // yields category_id 3, elemtns_count 10 and num_elements 4.
                request = "SELECT elemtns_count, category_name, categories.category_id"
                        + ", COUNT(elements.element_id) as num_elements" +
                        " FROM categories JOIN elements"
                        + " ON elements.category_id = categories.category_id" +
                        " GROUP BY category_name, categories.category_id";
                break;
            default:
                request = "SELECT elemtns_count, category_name, categories_en.category_id"
                        + ", COUNT(elements_en.element_id) as num_elements" +
                        " FROM categories_en JOIN elements_en"
                        + " ON elements_en.category_id = categories_en.category_id" +
                        " GROUP BY category_name, categories_en.category_id";
                break;
        }
        open();
        Cursor cursor = database.rawQuery(request, null);
        if (cursor.moveToFirst()) {
            categories = new ArrayList<Category>();
            do {
                // Logs each category's stored and counted totals at error level under the updater
                // tag.
                Log.e("updater", "id = " + cursor.getInt(cursor.getColumnIndex("category_id")) + " count = " + cursor.getInt(cursor.getColumnIndex("elemtns_count"))
                        + "; elem = " + cursor.getInt(cursor.getColumnIndex("num_elements")));
                categories.add(new Category(cursor.getInt(cursor.getColumnIndex("category_id")),
                        cursor.getInt(cursor.getColumnIndex("elemtns_count")),
                        cursor.getInt(cursor.getColumnIndex("num_elements"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return categories;
    }
    /**
     * Drops every table the class uses and recreates them empty, losing favourites, reviews, maps
     * and banks as well as the catalogue. No transaction wraps the statements, so a failure
     * partway leaves some tables dropped and not yet recreated.
     */
    public void clearData() {
        open();
        database.execSQL("DROP TABLE IF EXISTS categories");
        database.execSQL("DROP TABLE IF EXISTS categories_en");
        database.execSQL("DROP TABLE IF EXISTS categories_fav");
        database.execSQL("DROP TABLE IF EXISTS elements");
        database.execSQL("DROP TABLE IF EXISTS elements_en");
        database.execSQL("DROP TABLE IF EXISTS elements_fav");
        database.execSQL("DROP TABLE IF EXISTS properties");
        database.execSQL("DROP TABLE IF EXISTS properties_en");
        database.execSQL("DROP TABLE IF EXISTS propertytypes");
        database.execSQL("DROP TABLE IF EXISTS reviews");
        database.execSQL("DROP TABLE IF EXISTS maps");
        database.execSQL("DROP TABLE IF EXISTS bank_elements");
        database.execSQL("DROP TABLE IF EXISTS bank_elements_en");

        // category_id is the primary key, which is what makes replace in
        // insertCategoryAndItsPropertyTypes overwrite a row instead of duplicating it.
        database.execSQL("CREATE TABLE categories (" +
                "category_id INTEGER PRIMARY KEY," +
                "category_name TEXT," +
                "sort INTEGER," +
                "elemtns_count INTEGER," +
                "parent_category INTEGER," +
                "FOREIGN KEY ( parent_category ) REFERENCES " +
                "categories ( category_id ) )");

        database.execSQL("CREATE TABLE categories_en (" +
                "category_id INTEGER PRIMARY KEY," +
                "category_name TEXT," +
                "sort INTEGER," +
                "elemtns_count INTEGER," +
                "parent_category INTEGER," +
                "FOREIGN KEY ( parent_category ) REFERENCES " +
                "categories_en ( category_id ) )");

        // The composite key allows the same property id once per category, and insertPropertyType
        // relies on it with replace.
        database.execSQL("CREATE TABLE propertytypes (" +
                "prop_name TEXT," +
                "property_id INTEGER," +
                "filtrable INTEGER," +
                "multiple INTEGER," +
                "props_values TEXT," +
                "is_eng INTEGER," +
                "sort INTEGER," +
                "category_id INTEGER," +
                "PRIMARY KEY ( category_id, property_id)," +
                "FOREIGN KEY ( category_id ) REFERENCES " +
                "categories ( category_id ) )");


        // elements and elements_en share one layout. element_search is the upper-cased copy of the
        // name used by the LIKE searches.
        database.execSQL("CREATE TABLE elements (" +
                "element_id INTEGER PRIMARY KEY," +
                "element_name TEXT," +
                "element_search TEXT," +
                "sort INTEGER," +
                "picture_url TEXT," +
                "picture_url_local TEXT," +
                "pic_load_status INTEGER," +
                "count_reviews INTEGER," +
                "address TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "rating REAL," +
                "action TEXT," +
                "discount TEXT," +
                "topic_id INTEGER," +
                "location TEXT," +
                "phone_numbers TEXT," +
                "worktime TEXT," +
                "site TEXT," +
                "category_id INTEGER," +
                "FOREIGN KEY ( category_id ) REFERENCES " +
                "categories ( category_id ) )");

        database.execSQL("CREATE TABLE elements_en (" +
                "element_id INTEGER PRIMARY KEY," +
                "element_name TEXT," +
                "element_search TEXT," +
                "sort INTEGER," +
                "picture_url TEXT," +
                "picture_url_local TEXT," +
                "pic_load_status INTEGER," +
                "count_reviews INTEGER," +
                "address TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "rating REAL," +
                "action TEXT," +
                "discount TEXT," +
                "topic_id INTEGER," +
                "location TEXT," +
                "phone_numbers TEXT," +
                "worktime TEXT," +
                "site TEXT," +
                "category_id INTEGER," +
                "FOREIGN KEY ( category_id ) REFERENCES " +
                "categories ( category_id ) )");

        // The key (property_id, element_id) allows one value per property per element. So
        // insertProperty replaces an earlier row, and the property 59 joins match an element at
        // most once.
        database.execSQL("CREATE TABLE properties (" +
                "property_sort INTEGER," +
                "property_id INTEGER," +
                "property_name TEXT," +
                "property_value TEXT," +
                "element_id INTEGER," +
                "PRIMARY KEY (property_id, " +
                "element_id)," +
                "FOREIGN KEY ( element_id ) REFERENCES " +
                "elements ( element_id ) )");

        database.execSQL("CREATE TABLE properties_en (" +
                "property_sort INTEGER," +
                "property_id INTEGER," +
                "property_name TEXT," +
                "property_value TEXT," +
                "element_id INTEGER," +
                "PRIMARY KEY (property_id, " +
                "element_id)," +
                "FOREIGN KEY ( element_id ) REFERENCES " +
                "elements_en ( element_id ) )");

        // The favourites tables are keyed by their own autoincrement _id, not by the category or
        // element id, so the same id can have several rows.
        database.execSQL("CREATE TABLE categories_fav (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "favorite INTEGER,category_id INTEGER,"
                + "FOREIGN KEY ( category_id ) REFERENCES categories ( category_id ) )");

        database.execSQL("CREATE TABLE elements_fav (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "favorite INTEGER,element_id INTEGER,"
                + "FOREIGN KEY ( element_id ) REFERENCES elements ( element_id ) )");

        // reviews, maps and the two bank tables also use autoincrement keys, which is why their
        // writers delete old rows before inserting.
        database.execSQL("CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "review_name TEXT,review_rate REAL,"
                + "review_text TEXT,review_time TEXT,element_id INTEGER)");

        database.execSQL("CREATE TABLE maps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "map_lang TEXT,map_md5 TEXT,"
                + "map_name TEXT,map_size INTEGER,map_time INTEGER )");

        database.execSQL("CREATE TABLE bank_elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "bank_name TEXT,banks_partner TEXT,"
                + "category_id INTEGER )");
        database.execSQL("CREATE TABLE bank_elements_en (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "bank_name TEXT,banks_partner TEXT,"
                + "category_id INTEGER )");
        close();

    }

    /**
     * Reports whether the connection can be opened. Any exception from open() is sent to
     * Crashlytics and reported as false instead of being thrown.
     */
    public boolean isInit() {
        boolean result = false;
        try {
            open();
            result = database.isOpen();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }
}
