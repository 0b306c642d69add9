/*
 * Element holds one catalogue entry, built either from stored field values or from server JSON,
 * and carries the category, picture, contact, rating and property data that screens and the map
 * use. The full-argument constructor also derives the close flag from the work-time string and
 * then picks the map and main icons through setIcon. The JSON constructors fill only id, name,
 * category, sort, pictures and properties. Distance is stored later through setDistanse and then
 * drives compareTo, so lists of elements can be sorted by nearness.
 */
package by.zenberen.app.data.models;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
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

public class Element extends BaseElement implements Comparable<Element> {

    private int categoryId;

    private int sortNumber;

    private String pictureURL;

    /**
     * Starts at -1, which compareTo treats as an unknown distance until setDistanse stores a
     * measured one.
     */
    private double distanse = -1;

    private List<Property> properties;

    private boolean picIsLoaded;

    private int countReviews;

    public int getCountReviews() {
        return countReviews;
    }

    public void setCountReviews(int countReviews) {
        this.countReviews = countReviews;
    }

    private String address;

    /**
     * Marker id taken from CategoryIcon by setIcon in the full constructor, or set directly
     * through setMapIcon; otherwise it stays 0.
     */
    private int mapIcon;

    private int mainIcon;

    /**
     * Chooses the map marker by priority. A closed element gets the closed marker even if it has
     * an action or a discount. Otherwise a non-empty action wins over a non-empty discount, and
     * the plain marker is used only when none of these apply. For example, close false, action ""
     * and discount "10%" gives the discount marker. The main icon depends only on the category.
     */
    private void setIcon(CategoryIcon categoryIcon) {
        if (close) {
            mapIcon = categoryIcon.getMarkerIdClose();
        } else if (action != null && action.length() > 0) {
            mapIcon = categoryIcon.getMarkerIdAction();
        } else if (discount != null && discount.length() > 0) {
            mapIcon = categoryIcon.getMarkerIdDiscount();
        } else {
            mapIcon = categoryIcon.getMarkerId();
        }

        mainIcon = categoryIcon.getMainIcon();
    }

    public int getMapIcon() {
        return mapIcon;
    }

    public int getMainIcon() {
        return mainIcon;
    }

    public void setMainIcon(int mainIcon) {
        this.mainIcon = mainIcon;
    }

    private float rating;

    private boolean favorite;

    public void setMapIcon(int mapIcon) {
        this.mapIcon = mapIcon;
    }

    public boolean isPicIsLoaded() {
        // Judges the picture from the URL length, not from the picIsLoaded flag. Only a URL longer
        // than 20 characters counts, so null, empty or short strings return false.
        return pictureURL != null && pictureURL.length() > 20;
    }

    public boolean isPicIsLoadedLocal() {
        // Same length test as isPicIsLoaded, applied to the local picture path.
        return pictureURLLocal != null && pictureURLLocal.length() > 20;
    }

    public void setPicIsLoaded(boolean picIsLoaded) {
        this.picIsLoaded = picIsLoaded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public float getRating() {
        return rating;
    }

    private String subName;

    private String action;

    private String discount;

    private int topiId;

    private String pictureURLLocal;

    private int parentCategoryId;

    private String locationDetails;

    private String[] phoneNumbers;

    private String worktime;

    private String site;

    private boolean close;

    public String getSubName() {
        return subName;
    }

    public String getAddress() {
        // Never returns null; a missing address becomes an empty string.
        return address != null ? address : "";
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public String getPictureURLLocal() {
        return pictureURLLocal;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getAction() {
        return action;
    }

    public String getDiscount() {
        return discount;
    }

    public void setPicLoadingStatus(boolean loadingStatus) {
        this.picIsLoaded = loadingStatus;
    }

    /**
     * Returns the flag stored by setPicIsLoaded, setPicLoadingStatus or the full constructor,
     * unlike isPicIsLoaded, which tests the URL instead.
     */
    public boolean pictureIsLoaded() {
        return picIsLoaded;
    }

    public int getTopiId() {
        return topiId;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public String getLocationDetails() {
        // An absent value comes back as an empty string, so callers can append it without a null
        // check.
        return locationDetails == null ? "" : locationDetails;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getWorktime() {
        return worktime;
    }

    public String getSite() {
        return site;
    }

    /**
     * @param id    - element id.
     * @param name  - element name.
     * @param sort  - element sort.
     * @param photo - url photo.
     */
    public Element(int id, String name, int categoryId, int sort, String photo) {
        // Only the five given fields are set here; address, icons and the remaining fields keep
        // their defaults, and properties stays null.
        super(TypeElement.ELEMENT);

        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.sortNumber = sort;
        this.pictureURL = photo;
    }

    public Element(int id, String name, int categoryId, int parentCategoryId, List<Property> p,
                   int sort, String photo, String photoLoc, boolean photoIsLoaded, String addr, double latitude,
                   double longitude, float rating, boolean favorite, String subName, String action,
                   String discount, int topiId, String locationDetails, String[] phoneNumbers,
                   String workTime, String site, int countReviews) {
        super(name, latitude, longitude, TypeElement.ELEMENT);

        this.id = id;
        this.countReviews = countReviews;
        this.categoryId = categoryId;
        this.properties = p;
        this.sortNumber = sort;
        this.pictureURL = photo;
        this.picIsLoaded = photoIsLoaded;
        this.address = addr;
        this.rating = rating;
        this.favorite = favorite;
        this.subName = subName;
        this.action = action;
        this.discount = discount;
        this.topiId = topiId;
        this.pictureURLLocal = photoLoc;
        this.parentCategoryId = parentCategoryId;
        this.locationDetails = locationDetails;
        this.phoneNumbers = phoneNumbers;
        this.worktime = workTime;
        this.site = site;

        this.latitude = latitude;
        this.longitude = longitude;

        // close is the inverse of Utils.isElementOpen for the given work-time string. It must be
        // set before setIcon below reads it to choose the closed marker, just as action and
        // discount are assigned above first.
        this.close = !Utils.isElementOpen(workTime);

        // Create element icon.
        if (parentCategoryId > 0) {
            // A positive parent category takes precedence, so an element in a subcategory uses its
            // parent's icon set; with parentCategoryId 0 or negative, the element's own category
            // is used.
            setIcon(CategoryIcon.getValueOf(parentCategoryId));
        } else {
            setIcon(CategoryIcon.getValueOf(categoryId));
        }
    }

    /**
     * @param jObject - element to get data.
     * @throws JsonParseException
     */
    public Element(JsonObject jObject) throws JsonParseException {
        super(TypeElement.ELEMENT);

        // Name and id are required, and a JsonParseException is thrown when either is absent or
        // JSON null. Every other field is optional and keeps its default (0 or null) when missing.
        // Icons and the close flag are not computed by this constructor.
        JsonElement getName = jObject.get("NAME");
        JsonElement getId = jObject.get("ID");
        if (getName == null || getName.isJsonNull() || getId == null || getId.isJsonNull()) {
            throw new JsonParseException("jSon");
        }
        this.name = getName.getAsString();
        this.id = getId.getAsInt();

        JsonElement getCategodyId = jObject.get("IBLOCK_SECTION_ID");
        if (getCategodyId != null && !getCategodyId.isJsonNull())
            this.categoryId = getCategodyId.getAsInt();

        JsonElement getSort = jObject.get("SORT");
        if (getSort != null && !getSort.isJsonNull())
            this.sortNumber = getSort.getAsInt();

        // Both picture fields are set to null explicitly when their key is absent or holds JSON
        // null.
        JsonElement getPictureURL = jObject.get("DETAIL_PICTURE");
        if (getPictureURL != null && !getPictureURL.isJsonNull())
            this.pictureURL = getPictureURL.getAsString();
        else
            this.pictureURL = null;

        getPictureURL = jObject.get("ARCHIVE_IMAGE");
        if (getPictureURL != null && !getPictureURL.isJsonNull())
            this.pictureURLLocal = getPictureURL.getAsString();
        else
            this.pictureURLLocal = null;

        JsonArray jProperties = null;

        JsonElement getJProperties = jObject.get("PROPERTIES");
        if (getJProperties != null && !getJProperties.isJsonNull())
            jProperties = getJProperties.getAsJsonArray();

        // The list is always created, so an element without PROPERTIES gets an empty list rather
        // than null; the null check in the loop condition then skips the loop.
        properties = new ArrayList<Property>();

        for (int i = 0; jProperties != null && i < jProperties.size(); i++) {
            // Skip corrupted property.
            JsonElement getNameProperty = jProperties.get(i).getAsJsonObject().get("NAME");
            JsonElement getIdProperty = jProperties.get(i).getAsJsonObject().get("ID");
            // An entry lacking NAME or ID, or holding JSON null in either, is skipped instead of
            // failing the whole element. The values already read are passed on so Property does
            // not look them up again.
            if (getNameProperty == null || getNameProperty.isJsonNull() || getIdProperty == null || getIdProperty.isJsonNull()) {
                continue;
            }

            Property property = new Property(jProperties.get(i).getAsJsonObject(), this.id, getNameProperty, getIdProperty);
            properties.add(property);
        }
    }

    /**
     * @param jElement - element to get data.
     * @throws JSONException
     */
    @Deprecated
    public Element(JSONObject jElement) throws JSONException {
        super(TypeElement.ELEMENT);

        // Unlike the Gson constructor, every key here except DETAIL_PICTURE is required. A missing
        // ID, IBLOCK_SECTION_ID, NAME, SORT or PROPERTIES makes org.json throw, and the exception
        // is logged with the source JSON and rethrown. optString yields an empty string, not null,
        // for an absent picture.
        try {
            this.id = jElement.getInt("ID");
            this.categoryId = jElement.getInt("IBLOCK_SECTION_ID");
            this.name = jElement.getString("NAME");
            this.sortNumber = jElement.getInt("SORT");
            this.pictureURL = jElement.optString("DETAIL_PICTURE");

            JSONArray jProperties = jElement.getJSONArray("PROPERTIES");
            properties = new ArrayList<Property>();
            // A single bad property entry aborts the whole element here, because Property's
            // constructor rethrows its JSONException.
            for (int i = 0; i < jProperties.length(); i++) {
                Property property = new Property(jProperties.getJSONObject(i), this.id);
                properties.add(property);
            }
        } catch (JSONException jsonExc) {
            Log.d("Element instanse construcror.", "Failed to obtain data from " + jElement.toString() + ".");
            jsonExc.printStackTrace();
            throw jsonExc;
        }
    }

    public void setTopiId(int topiId) {
        this.topiId = topiId;
    }

    public double getDistanse() {
        return distanse;
    }

    public void setDistanse(double distanse) {
        this.distanse = distanse;
    }

    public boolean isClose() {
        return close;
    }

    @Override
    public int compareTo(Element another) {
        // Two unknown (negative) distances compare equal. Otherwise the sign of the difference
        // decides, so -1 against 5 gives -1 and an element of unknown distance sorts before
        // measured ones. Math.signum keeps the result at -1, 0 or 1; casting a small difference
        // such as 0.3 straight to int would give 0.
        return distanse < 0 && another.distanse < 0 ? 0 : (int) Math.signum(this.distanse - another.distanse);
    }
}
