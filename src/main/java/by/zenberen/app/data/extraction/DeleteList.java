/*
 * Gson target for a delete response: ALL and COUNT map to longs and RESULT to a long array, each
 * left at 0 or null when absent.
 */
package by.zenberen.app.data.extraction;

import com.google.gson.annotations.SerializedName;

public class DeleteList extends BaseUpdateElement {
    @SerializedName("ALL")
    private long all;
    @SerializedName("COUNT")
    private long count;
    @SerializedName("RESULT")
    private long[] list;

    public long getCount() {
        return count;
    }

    public long getAll() {
        return all;
    }

    public long[] getList() {
        return list;
    }
}
