/*
 * Property models one named attribute of an element, keyed by id and holding a string value, a
 * sort weight and an English flag. The JSON constructors read ID and NAME, default SORT to 500 and
 * ENG to false, and flatten an array VALUE into one backslash-separated string.
 * multipleValuesFromString splits that string back apart. The id constants let callers pick out
 * specific properties, such as ElementExtended removing the English-name entry.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Comparable<Property> {

    private final int id;

    public static final int PROPERTY_ID_ELEMENT_IGNORE_1 = 37;
    public static final int PROPERTY_ID_ELEMENT_EN_NAME = 75;
    public static final int PROPERTY_ID_ELEMENT_IGNORE_3 = 67;
    public static final int PROPERTY_ID_ELEMENT_COUNT_REVIEW = 180;

    public static final int PROPERTY_ID_LAT_LONG = 62;
    public static final int PROPERTY_ID_ADRESS = 63;
    public static final int PROPERTY_ID_ADDRESS_MORE = 38;
    public static final int PROPERTY_ID_RATING = 66;
    public static final int PROPERTY_ID_PHONE = 39;
    public static final int PROPERTY_ID_WORKTIME = 40;
    public static final int PROPERTY_ID_SITE = 44;
    public static final int PROPERTY_ID_ACTION = 57;
    public static final int PROPERTY_ID_DISCOUNT = 58;
    public static final int PROPERTY_ID_FORUM_TOPIC_ID = 179;

    // EN

    public static final int PROPERTY_ID_ADDRESS_MORE_EN = 71;
    public static final int PROPERTY_ID_ACTION_EN = 74;
    public static final int PROPERTY_ID_DISCOUNT_EN = 159;
    public static final int PROPERTY_ID_SITE_EN = 135;
    public static final int PROPERTY_ID_PHONE_EN = 369;
    public static final int PROPERTY_ID_ADRESS_EN = 185;

    private final String name;

    private final int sort;

    public int getElementId() {
        return elementId;
    }

    private final int elementId;

    private String value;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public boolean isEng() {
        return isEng;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        // A null value is reported as an empty string.
        return value != null ? value : "";
    }

    private final boolean isEng;

    /**
     * Builds a property from stored fields; sort is fixed at 0 here, unlike the 500 default used
     * by the JSON constructors.
     */
    public Property(int id, String name, String value, int elementId, boolean isEng) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.sort = 0;
        this.elementId = elementId;
        this.isEng = isEng;
    }

    public static String[] multipleValuesFromString(String valuesString) {
        // The regex literal matches one backslash, the separator the JSON constructors insert, so
        // "a\b" yields ["a", "b"]; null input gives null.
        return valuesString != null ? valuesString.split("\\\\") : null;
    }

    @Deprecated
    public Property(JSONObject jProperty, int elementId) throws JSONException {
        try {
            this.id = jProperty.getInt("ID");
            this.name = jProperty.getString("NAME");
            this.elementId = elementId;
            // ENG counts as true only when it equals 1; optInt returns 0 for a missing key.
            this.isEng = jProperty.optInt("ENG") == 1;
            this.sort = jProperty.optInt("SORT", 500);

            // An array VALUE is flattened: empty strings are dropped, the rest are sorted unless
            // this is the work-time property, and then they are joined with backslashes. For
            // ["b","","a"], the kept values ["b","a"] sort to ["a","b"] and join to a\b. An empty
            // array leaves value as the empty string.
            Object valueObject = jProperty.opt("VALUE");
            if (valueObject instanceof JSONArray) {
                JSONArray jValues = (JSONArray) valueObject;
                this.value = "";
                String v;
                List<String> values = new ArrayList<>();
                for (int i = 0; i < jValues.length(); i++) {
                    v = jValues.getString(i);
                    if (v != null && v.length() > 0) {
                        values.add(v);
                    }
                }
                // Work-time entries keep their incoming order; every other multi-value property is
                // sorted by String order.
                if (id != PROPERTY_ID_WORKTIME) {
                    Collections.sort(values);
                }
                for (int i = 0; i < values.size(); i++) {
                    this.value += values.get(i) + "\\";
                }
                // Removes the trailing separator left by the loop above; the length check keeps
                // substring from failing when no values were kept.
                if (this.value.length() > 0) {
                    this.value = this.value.substring(0, this.value.length() - 1);
                }
            } else if (valueObject != null) {
                this.value = jProperty.getString("VALUE");
            } else {
                // A missing VALUE key leaves value null, which getValue reports as empty.
                this.value = null;
            }
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
            throw jsonExc;
        }
    }

    /**
     * Name and id arrive already read by the caller, which skips entries lacking them.
     */
    public Property(JsonObject jProperty, int elementId, JsonElement getNameProperty, JsonElement getIdProperty) throws JsonParseException {
        try {
            this.id = getIdProperty.getAsInt();
            this.name = getNameProperty.getAsString();
            this.elementId = elementId;

            JsonElement getIsEng = jProperty.get("ENG");
            if (getIsEng != null  && !getIsEng.isJsonNull()) {
                this.isEng = getIsEng.getAsInt() == 1;
            } else {
                this.isEng = false;
            }

            JsonElement getSort = jProperty.get("SORT");
            if (getSort != null  && !getSort.isJsonNull()) {
                this.sort = getSort.getAsInt();
            } else {
                // Same 500 default as the org.json constructor when SORT is absent or null.
                this.sort = 500;
            }


            JsonElement valueObject = jProperty.get("VALUE");

            if (valueObject instanceof JsonArray) {
                JsonArray jValues = (JsonArray) valueObject;
                this.value = "";
                String v;
                List<String> values = new ArrayList<>();
                for (int i = 0; i < jValues.size(); i++) {
                    // JSON null array entries become null and are dropped by the check below.
                    v = jValues.get(i).isJsonNull() ? null : jValues.get(i).getAsString();

                    if (v != null && v.length() > 0) {
                        values.add(v);
                    }
                }
                if (id != PROPERTY_ID_WORKTIME) {
                    Collections.sort(values);
                }
                for (int i = 0; i < values.size(); i++) {
                    this.value += values.get(i) + "\\";
                }
                if (this.value.length() > 0) {
                    this.value = this.value.substring(0, this.value.length() - 1);
                }
            } else if (valueObject != null && !valueObject.isJsonNull()) {
                this.value = valueObject.getAsString();
            } else {
                this.value = null;
            }
        } catch (JsonParseException jsonExc) {
            jsonExc.printStackTrace();
            throw jsonExc;
        }
    }

    @Override
    public int compareTo(Property another) {
        // Orders properties by name alone using String.compareTo, so the order is case-sensitive
        // and two properties with equal names compare as 0 regardless of id.
        return name.compareTo(another.name);
    }
}
