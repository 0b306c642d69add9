/*
 * MapModel describes one map entry by name, language, time, size and an MD5 string, filled either
 * through its setters or from a Gson object.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MapModel {

    public String getMd5() {
        return md5;
    }

    private String md5;

    /**
     * Leaves the string fields null, unlike the JSON constructor, which substitutes empty strings.
     */
    public MapModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    private String lang;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private long time;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    private long size;

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public MapModel(JsonObject jObject) {

        // Each key is optional. When a key is absent or JSON null, the strings become empty and
        // time and size become 0, so no field is null after this constructor.
        JsonElement getName = jObject.get("name");
        this.name = getName != null && !getName.isJsonNull() ? getName.getAsString() : "";

        JsonElement getLang = jObject.get("lang");
        this.lang = getLang != null && !getLang.isJsonNull() ? getLang.getAsString() : "";

        JsonElement getTime = jObject.get("time");
        this.time = getTime != null && !getTime.isJsonNull() ? getTime.getAsLong() : 0;

        JsonElement getSize = jObject.get("size");
        this.size = getSize != null && !getSize.isJsonNull() ? getSize.getAsLong() : 0;

        JsonElement getMD5 = jObject.get("md5");
        this.md5 = getMD5 != null && !getMD5.isJsonNull() ? getMD5.getAsString() : "";

    }

}
