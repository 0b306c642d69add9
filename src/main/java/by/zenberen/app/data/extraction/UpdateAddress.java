/*
 * Gson target for an address update response, mapping the ALL and COUNT numbers and the RESULT
 * array of AddressExtended entries; the list stays null when RESULT is absent.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.AddressExtended;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateAddress extends BaseUpdateElement {
    @SerializedName("ALL")
    private long all;
    @SerializedName("COUNT")
    private long count;
    @SerializedName("RESULT")
    private List<AddressExtended> list;

    public long getCount() {
        return count;
    }

    public long getAll() {
        return all;
    }

    public List<AddressExtended> getList() {
        return list;
    }
}
