/*
 * Gson target for a category update response: ALL and COUNT become longs and RESULT a list of
 * CategoryExtended, each left at 0 or null when its key is missing.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.CategoryExtended;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateCategory extends BaseUpdateElement {
    @SerializedName("ALL")
    private long all;
    @SerializedName("COUNT")
    private long count;
    @SerializedName("RESULT")
    private List<CategoryExtended> list;

    public long getCount() {
        return count;
    }

    public long getAll() {
        return all;
    }

    public List<CategoryExtended> getList() {
        return list;
    }
}
