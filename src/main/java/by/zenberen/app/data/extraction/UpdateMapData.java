/*
 * Gson target whose lowercase keys differ from the other update classes: map holds a string and
 * langs a list of MapModel entries, both null when absent.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.MapModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateMapData extends BaseUpdateElement{
    @SerializedName("map")
    private String map;
    @SerializedName("langs")
    private List<MapModel> langs;

    public String getMap() {
        return map;
    }

    public List<MapModel> getLangs() {
        return langs;
    }
}
