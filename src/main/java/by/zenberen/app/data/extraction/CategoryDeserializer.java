/*
 * Gson adapter that converts one JSON object into a CategoryExtended through the model's
 * JsonObject constructor, and returns null when conversion is impossible.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.CategoryExtended;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CategoryDeserializer implements JsonDeserializer<CategoryExtended>{
    @Override
    public CategoryExtended deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        CategoryExtended res = null;
        JsonObject jObject;
        try {
            // Gson throws here for any element that is not an object, and the catch turns that
            // into a null result.
            jObject = json.getAsJsonObject();
        } catch (Exception e) {
            return res;
        }
        try {
            // A JsonParseException raised inside the constructor is swallowed, so the caller
            // receives null rather than an exception.
            res = new CategoryExtended(jObject);
        } catch (JsonParseException e) {

        }
        return res;
    }
}
