/*
 * Gson target for an element update response, mapping ALL and COUNT to longs and RESULT to a list
 * of ElementExtended that stays null when absent.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.ElementExtended;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateElements extends BaseUpdateElement {
    @SerializedName("ALL")
    private long all;
    @SerializedName("COUNT")
    private long count;
    @SerializedName("RESULT")
    private List<ElementExtended> list;

    public long getCount() {
        return count;
    }

    public long getAll() {
        return all;
    }

    public List<ElementExtended> getList() {
        return list;
    }

}
