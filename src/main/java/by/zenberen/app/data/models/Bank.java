/*
 * Holds a bank's name, id, parent section id and a list of child strings. It is built either
 * directly or from a Gson object that must contain NAME and ID. The child strings can be joined
 * into one backslash-separated string and split back.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class Bank {

    private String name;
    private int id;
    private String[] childs;
    private int iblockSectionId;

    public Bank(String name, int id, String[] childs) {
        this.name = name;
        this.id = id;
        this.childs = childs;
    }

    public Bank(String name, int id) {
        this.name = name;
        this.id = id;
        this.childs = new String[0];
    }

    /**
     * NAME and ID are required and a JsonParseException is thrown otherwise. A missing
     * IBLOCK_SECTION_ID becomes 0. childs is not set here and stays null, so set it with setChilds
     * before calling possibleValuesToString.
     */
    public Bank(JsonObject jObject) throws JsonParseException {
        JsonElement getName = jObject.get("NAME");
        JsonElement getId = jObject.get("ID");
        if(getName != null && !getName.isJsonNull() &&
                getId != null && !getId.isJsonNull())
        {
            this.name = getName.getAsString();
            this.id =  getId.getAsInt();
        } else {
            throw new JsonParseException("jSon");
        }

        JsonElement getIblockSectionId = jObject.get("IBLOCK_SECTION_ID");
        if(getIblockSectionId != null && !getIblockSectionId.isJsonNull() )
        {
            this.iblockSectionId = getIblockSectionId.getAsInt();
        } else {
            this.iblockSectionId = 0;
        }
    }

    public int getIblockSectionId() {
        return iblockSectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String[] getChilds() {
        return childs;
    }

    public void setChilds(String[] childs) {
        this.childs = childs;
    }

    /**
     * Skips null and empty entries, appends each kept value with a trailing backslash, then cuts
     * off the last one. For example, {"a", "", "b"} gives "a\b", and an empty array gives "".
     */
    public String possibleValuesToString(){
        StringBuilder result = new StringBuilder();
        for (String aValue : childs) {
            if (aValue != null && aValue.length() > 0) {
                result.append(aValue);
                result.append("\\");
            }
        }
        return result.length() > 0 ? result.substring(0, result.length() - 1) : result.toString();
    }
    public static String[] possibleValuesFromString(String valuesString){
        // The regex "\\\\" matches one literal backslash, so "a\b" splits into {"a", "b"}. Null
        // input returns null, and "" gives a single empty string.
        return valuesString != null ? valuesString.split("\\\\") : null;
    }
}
