/*
 * Represents a node in a category tree, with an id, name, parent id, sort order, icon, picture
 * URL, filter property types, child list, counters and a favorite flag. The icon comes from
 * CategoryIcon keyed by the parent id when it is positive, otherwise by the category's own id. The
 * two JSON constructors keep only property types that are filterable and have possible values.
 * addCategory builds the tree by attaching children whose parent id matches this id.
 */
package by.zenberen.app.data.models;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.enums.CategoryIcon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private int id;
    private int icon;
    private int parent_id;
    private String name;
	protected String pictureURL;
	private boolean picIsLoaded;
    private List<PropertyType> propertyTypes;
    private int sortNumber;
    private ArrayList<Category> categories;
    private int countElements;
    private boolean favorite;

    /** Счетчик организаций, который можно получить через метод getCount.
     * */
    private int count;

    public int getCount() {
        return count;
    }
    public int getCountElements() {
        return countElements;
    }

    /**
     * Counter-only instance: the name and propertyTypes stay null and the icon stays 0.
     */
    public Category(int id, int countElements, int count){
        this.id = id;
        this.count = count;
        this.countElements = countElements;
    }

    public Category(int id, String name, int parent_id, List<PropertyType> propertyTypes, int sortNumber, boolean favorite){
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.propertyTypes = propertyTypes;
        this.sortNumber = sortNumber;
        this.favorite = favorite;
        // With parent_id 12 the icon is the one for 12, so subcategories share their parent's
        // icon. With parent_id 0 the category's own id is used.
        if(parent_id > 0){
            this.icon = CategoryIcon.getValueOf(parent_id).getMainIcon();
        }else {
            this.icon = CategoryIcon.getValueOf(id).getMainIcon();
        }
    }

    public Category(int id, String name, int parent_id, int sortNumber){
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.sortNumber = sortNumber;
        if(parent_id > 0){
            this.icon = CategoryIcon.getValueOf(parent_id).getMainIcon();
        }else {
            this.icon = CategoryIcon.getValueOf(id).getMainIcon();
        }
    }

    public Category(int id, String name, int parent_id, boolean favorite){
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.favorite = favorite;
        if(parent_id > 0){
            this.icon = CategoryIcon.getValueOf(parent_id).getMainIcon();
        }else {
            this.icon = CategoryIcon.getValueOf(id).getMainIcon();
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * ID, NAME, SORT and PROPERTY are required, because the getX calls throw when a key is
     * missing. Any JSONException is logged with the source object and then rethrown.
     */
    @Deprecated
    public Category(JSONObject jCategory) throws JSONException {
        try {
            this.id = jCategory.getInt("ID");
            this.name = jCategory.getString("NAME");
            this.countElements = jCategory.optInt("ELEMENTS_COUNT", 0);
            this.parent_id = jCategory.optInt("IBLOCK_SECTION_ID", 0);

            this.sortNumber = jCategory.getInt("SORT");

            // optString yields "" for a missing PICTURE, whereas the Gson constructor stores null.
            this.pictureURL = jCategory.optString("PICTURE");

            JSONArray jPropertyTypes = jCategory.getJSONArray("PROPERTY");
            this.propertyTypes = new ArrayList<>(jPropertyTypes.length());

            // Each property type is built with this category's id. A property is dropped unless it
            // is filterable and has a non-null possible-values list.
            for ( int i = 0; i < jPropertyTypes.length(); i++) {
                PropertyType p = new PropertyType(jPropertyTypes.getJSONObject(i), this.id);
                if (p.isFilterable() && p.getPossibleValues() != null) {
                    propertyTypes.add(p);
                }
            }
        } catch (JSONException jsonExc) {
            Log.d("Category instanse construcror.", "Failed to obtain data from " + jCategory.toString() + ".");
            jsonExc.printStackTrace();
            throw jsonExc;
        }
    }
    /**
     * ID and NAME are required and a JsonParseException is thrown otherwise. A missing
     * ELEMENTS_COUNT or IBLOCK_SECTION_ID becomes 0, a missing SORT leaves 0, and a missing
     * PICTURE gives null.
     */
    public Category(JsonObject jObject) throws JsonParseException{
        JsonElement getId = jObject.get("ID");
        JsonElement getName = jObject.get("NAME");
        if( getId != null && !getId.isJsonNull() &&
                getName != null && !getName.isJsonNull())
        {
            this.id = getId.getAsInt();
            this.name = getName.getAsString();
            JsonElement getCount = jObject.get("ELEMENTS_COUNT");
            if( getCount != null && !getCount.isJsonNull())
                this.countElements = getCount.getAsInt();
            else
                this.countElements = 0;

            JsonElement getParentCategory = jObject.get("IBLOCK_SECTION_ID");
            if( getParentCategory != null && !getParentCategory.isJsonNull())
                this.parent_id = getParentCategory.getAsInt();
            else
                this.parent_id = 0;

            JsonElement getSort = jObject.get("SORT");
            if( getSort != null && !getSort.isJsonNull())
                this.sortNumber = getSort.getAsInt();

            JsonElement getPictureURL = jObject.get("PICTURE");
            if( getPictureURL != null && !getPictureURL.isJsonNull())
                this.pictureURL = getPictureURL.getAsString();
            else
                this.pictureURL = null;

            JsonArray jPropertyTypes = null;
            JsonElement getPropertyTypes = jObject.get("PROPERTY");
            if( getPropertyTypes != null && !getPropertyTypes.isJsonNull())
                jPropertyTypes = getPropertyTypes.getAsJsonArray();

            // A missing property list yields an empty list
            if (jPropertyTypes == null)
                jPropertyTypes = new JsonArray();

            this.propertyTypes = new ArrayList<>(jPropertyTypes.size());
            for ( int i = 0; i < jPropertyTypes.size(); i++) {
                // Each array entry must be a JSON object, because getAsJsonObject throws on any
                // other element.
                PropertyType p = new PropertyType(jPropertyTypes.get(i).getAsJsonObject(), this.id);
                if (p.isFilterable() && p.getPossibleValues() != null) {
                    propertyTypes.add(p);
                }
            }
        }else {
            throw new JsonParseException("jSon");
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public List<PropertyType> getPropertyTypes() {
        return propertyTypes;
    }

    /** Добавление дочерней категории
     *  */
    public boolean addCategory(Category category){
        // Rejects a child whose parent id differs and returns false without changing anything. The
        // list is created on the first accepted child, and duplicates are not checked, so adding
        // the same category twice stores it twice.
        if( category.getParent_id() != this.id) return false;

        if( this.categories == null){
            this.categories = new ArrayList<>();
        }
        this.categories.add(category);
        return true;
    }
    /**
     * Returns null until addCategory has accepted at least one child.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public int getSortNumber() {
        return sortNumber;
    }

	public String getPictureURL(){
			return this.pictureURL;
	}
	/**
	 * The loading flag only changes through this setter, which CategoryExtended also calls when it
	 * is created from stored values.
	 */
	public void setPicLoadingStatus(boolean loadingStatus){
			this.picIsLoaded = loadingStatus;
	}
	public boolean pictureIsLoaded(){
			return this.picIsLoaded;
	}

	public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
