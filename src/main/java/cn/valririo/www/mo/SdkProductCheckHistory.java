/*
 * Tracks one category's stock-check record, with its identity resting on categoryUid alone.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/** The stock-check state (1: started) of one category. Histories of one category are equal. */
public class SdkProductCheckHistory implements Serializable {
    private long categoryUid;
    private String datetime;
    private int state;

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        // Compares categoryUid only: two histories for category 7, one with state 1 and one with
        // state 0 and another datetime, are equal, so a HashSet keeps whichever was added first.
        return o instanceof SdkProductCheckHistory && ((SdkProductCheckHistory) o).categoryUid == categoryUid;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals uses, so equal histories always land in the same
        // hash bucket.
        return Long.hashCode(categoryUid);
    }
}
