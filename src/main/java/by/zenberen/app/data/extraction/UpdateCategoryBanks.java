/*
 * Gson target for a bank update response, holding the ALL and COUNT longs and the RESULT list of
 * Bank entries, which is null when RESULT is absent.
 */
package by.zenberen.app.data.extraction;

import by.zenberen.app.data.models.Bank;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateCategoryBanks extends BaseUpdateElement {
    @SerializedName("ALL")
    private long all;
    @SerializedName("COUNT")
    private long count;
    @SerializedName("RESULT")
    private List<Bank> list;

    public long getCount() {
        return count;
    }

    public long getAll() {
        return all;
    }

    public List<Bank> getList() {
        return list;
    }

}
