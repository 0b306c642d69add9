/*
 * ElementExtended adds reviews and an English name to Element when parsing the detailed JSON form
 * of an element. Each constructor lets the superclass read the base fields. It then walks REVIEWS
 * into ReviewModel objects and PROPERTIES into Property objects, moving the English-name property
 * into nameEN and replacing the element's property list with the rest.
 */
package by.zenberen.app.data.models;

import by.zenberen.app.core.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementExtended extends Element {

    private List<ReviewModel> reviews;

    /**
     * Null when the JSON had no REVIEWS array; otherwise holds every review that parsed.
     */
    public List<ReviewModel> getReviews() {
        return reviews;
    }

    public String getNameEN() {
        // Falls back to Utils.transliterate of the base name when no English-name property was
        // found.
        return nameEN == null ? Utils.transliterate(name) : nameEN;
    }

    private String nameEN;

    @Deprecated
    public ElementExtended(JSONObject jElement) throws JSONException {
        // The short super constructor parses no properties, so this constructor builds the whole
        // list itself. A missing ID, NAME, IBLOCK_SECTION_ID, SORT or PROPERTIES throws
        // JSONException.
        super(jElement.getInt("ID"), jElement.getString("NAME"), jElement.getInt("IBLOCK_SECTION_ID"),
                jElement.getInt("SORT"), jElement.optString("DETAIL_PICTURE"));

        JSONArray jProperties = jElement.getJSONArray("PROPERTIES");
        int elementID = jElement.getInt("ID");

        JSONArray jReviews = jElement.optJSONArray("REVIEWS");

        if (jReviews != null) {
            reviews = new ArrayList<>();
            for (int i = 0; i < jReviews.length(); i++ ) {
                try {
                    ReviewModel reviewModel = new ReviewModel(jReviews.getJSONObject(i));
                    reviews.add(reviewModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList<Property> properties = new ArrayList<>();
        for (int i = 0; i < jProperties.length(); i++) {
            Property property = new Property(jProperties.getJSONObject(i), elementID);

            // The English-name property goes into nameEN and is kept out of the list; if several
            // appear, the last one wins.
            if (property.getId() == Property.PROPERTY_ID_ELEMENT_EN_NAME) {
                this.nameEN = property.getValue();
            } else {
                properties.add(property);
            }
        }

        setProperties(properties);
    }

    public ElementExtended(JsonObject jObject) throws JsonParseException {
        // super(jObject) has already filled a property list that includes the English-name entry;
        // the list built below replaces it through setProperties.
        super(jObject);

        JsonArray jProperties = null;

        JsonElement getJProperties = jObject.get("PROPERTIES");
        if (getJProperties != null && !getJProperties.isJsonNull())
            jProperties = getJProperties.getAsJsonArray();

        JsonArray jReviews = null;

        JsonElement getJReviews = jObject.get("REVIEWS");
        if (getJReviews != null && !getJReviews.isJsonNull())
            jReviews = getJReviews.getAsJsonArray();

        if (jReviews != null) {
            reviews = new ArrayList<>();
            for (int i = 0; i < jReviews.size(); i++ ) {
                try {
                    ReviewModel reviewModel = new ReviewModel(jReviews.get(i).getAsJsonObject());
                    reviews.add(reviewModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList<Property> properties = new ArrayList<>();
        for (int i = 0; jProperties != null && i < jProperties.size(); i++) {
            // Skip corrupted property.
            JsonElement getNameProperty = jProperties.get(i).getAsJsonObject().get("NAME");
            JsonElement getIdProperty = jProperties.get(i).getAsJsonObject().get("ID");
            if (getNameProperty == null || getNameProperty.isJsonNull() || getIdProperty == null || getIdProperty.isJsonNull()) {
                // Entries lacking NAME or ID are skipped here, just as in Element's Gson
                // constructor.
                continue;
            }

            Property property = new Property(jProperties.get(i).getAsJsonObject(), this.id, getNameProperty, getIdProperty);

            if (property.getId() == Property.PROPERTY_ID_ELEMENT_EN_NAME) {
                this.nameEN = property.getValue();
            } else {
                properties.add(property);
            }
        }

        setProperties(properties);
    }
}
