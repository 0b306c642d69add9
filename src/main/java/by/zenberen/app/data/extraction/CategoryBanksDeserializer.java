/*
 * Gson adapter that turns one JSON object into a Bank through the model's JsonObject constructor,
 * giving null for unusable input.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.Bank;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CategoryBanksDeserializer implements JsonDeserializer<Bank> {
    @Override
    public Bank deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Bank res = null;
        JsonObject jObject;
        try {
            // A non-object element, such as an array, primitive or JSON null, throws here and
            // returns null.
            jObject = json.getAsJsonObject();
        } catch (Exception e) {
            return res;
        }
        try {
            // Only JsonParseException is caught, which leaves res null; any other exception from
            // the constructor reaches Gson.
            res = new Bank(jObject);
        } catch (JsonParseException e) {

        }
        return res;
    }
}
