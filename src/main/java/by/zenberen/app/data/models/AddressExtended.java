/*
 * Extends Address with an English street name read from STREET_EN. Either JSON library can supply
 * it.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressExtended extends Address {

    private String nameEN;

    public String getNameEN() {
        return nameEN;
    }


    @Deprecated
    public AddressExtended(JSONObject jAddress) throws JSONException {
        super(jAddress);
        // optString returns "" for a missing key, while the Gson constructor below leaves nameEN
        // null in that case.
        this.nameEN = jAddress.optString("STREET_EN");
    }

    public AddressExtended(JsonObject jObject) throws JsonParseException {
        super(jObject);
        JsonElement getNameEN = jObject.get("STREET_EN");
        if(getNameEN != null && !getNameEN.isJsonNull() ) {
            this.nameEN = getNameEN.getAsString();
        }
    }
}
