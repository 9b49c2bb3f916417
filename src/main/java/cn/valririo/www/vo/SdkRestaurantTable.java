/*
 * Describes one table: its uid, name and number, the uid and name of the area it sits in, a show
 * state and a status object. All are mutable serializable fields with plain accessors.
 */
package cn.valririo.www.vo;

public class SdkRestaurantTable implements java.io.Serializable {
    private long uid;
    private String name;
    /**
     * A String, so a number like "A12" fits, and ordering by String comparison puts "10" before
     * "9".
     */
    private String number;
    /**
     * The area is copied as a uid and a name rather than linked to an SdkRestaurantArea. Whoever
     * sets them must keep them in step with that area.
     */
    private long restaurantAreaUid;
    private String restaurantAreaName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    private int showState;

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    /** The table's status on the LAN host (its order, who holds it). */
    private cn.valririo.www.hostclient.objects.TableStatus tableStatus;

    public cn.valririo.www.hostclient.objects.TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(cn.valririo.www.hostclient.objects.TableStatus tableStatus) {
        this.tableStatus = tableStatus;
    }
}
