/*
 * Gson adapter that turns one JSON object into a MapModel through the model's JsonObject
 * constructor, with null for unusable input.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.MapModel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MapDataDeserializer implements JsonDeserializer<MapModel> {
    @Override
    public MapModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MapModel res = null;
        JsonObject jsonObject;
        try {
            // Gson throws here for any element that is not an object, and the catch returns null.
            jsonObject = json.getAsJsonObject();
        } catch (Exception e) {
            return res;
        }
        try {
            // A JsonParseException here leaves res null; other exceptions propagate to Gson.
            res = new MapModel(jsonObject);
        } catch (JsonParseException e) {

        }
        return res;
    }
}
