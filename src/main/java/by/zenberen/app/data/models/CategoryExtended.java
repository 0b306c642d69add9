/*
 * Extends Category with an English name read from UF_EN_NAME. The value-based constructor sets the
 * picture URL and loading flag after calling super and always creates the category as not
 * favorite.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryExtended extends Category {
    private String nameEN;

    public String getNameEN() {
        return nameEN;
    }


    public CategoryExtended(int id, String name, int parent, List<PropertyType> types, int sortNumber, String pictureURL, boolean picIsLoaded, String nameEN) {
        super(id, name, parent, types, sortNumber, false);
        this.pictureURL = pictureURL;
        setPicLoadingStatus(picIsLoaded);
        this.nameEN = nameEN;
    }

    @Deprecated
    public CategoryExtended(JSONObject jCategory) throws JSONException {
        super(jCategory);
        // optString gives "" when UF_EN_NAME is missing. The Gson constructor leaves nameEN null
        // instead.
        this.nameEN = jCategory.optString("UF_EN_NAME");
    }

    /**
     * No throws clause is needed because JsonParseException from super is unchecked. A missing or
     * null UF_EN_NAME leaves nameEN null.
     */
    public CategoryExtended(JsonObject jObject) {
        super(jObject);
        JsonElement getEnName = jObject.get("UF_EN_NAME");
        if( getEnName != null && !getEnName.isJsonNull())
        this.nameEN = getEnName.getAsString();

    }
}
