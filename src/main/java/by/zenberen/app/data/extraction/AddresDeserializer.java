/*
 * Gson adapter that builds an AddressExtended from one JSON object through the model's JsonObject
 * constructor, returning null instead of throwing when the input cannot be used.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.AddressExtended;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AddresDeserializer implements JsonDeserializer<AddressExtended> {
    @Override
    public AddressExtended deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AddressExtended res = null;
        JsonObject jObject;
        try {
            // Gson throws here for an array, a primitive or JSON null, and any such exception
            // makes the result null.
            jObject = json.getAsJsonObject();
        } catch (Exception e) {
            return res;
        }
        try {
            // A JsonParseException from the constructor is swallowed and res stays null; other
            // runtime exceptions still propagate.
            res = new AddressExtended(jObject);
        } catch (JsonParseException e) {

        }
        return res;
    }
}
