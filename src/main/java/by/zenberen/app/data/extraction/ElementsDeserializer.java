/*
 * Gson adapter that builds an ElementExtended from one JSON object through the model's JsonObject
 * constructor, giving null when the input is unusable.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.ElementExtended;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ElementsDeserializer implements JsonDeserializer<ElementExtended> {
    @Override
    public ElementExtended deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ElementExtended res = null;
        JsonObject jObject;
        try {
            // Arrays, primitives and JSON null make this call throw, which returns null at once.
            jObject = json.getAsJsonObject();
        } catch (Exception e) {
            return res;
        }
        try {
            // The constructor's JsonParseException is swallowed and res remains null; other
            // exceptions are not caught.
            res = new ElementExtended(jObject);
        } catch (JsonParseException e) {

        }
        return res;
    }
}
