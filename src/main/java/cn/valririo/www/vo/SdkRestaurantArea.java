/*
 * Groups an area uid with its tables. The setter stores the caller's list itself, so later edits
 * to that list show through the getter.
 */
package cn.valririo.www.vo;

import java.util.List;

public class SdkRestaurantArea {
    private long uid;
    private List<SdkRestaurantTable> sdkRestaurantTables;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }
}
