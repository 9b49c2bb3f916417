/*
 * Bean for a gift package: its uid and user id, name, sell price, two int display settings, the
 * list of items it contains and start and end datetimes held as plain strings. It only stores
 * values; no field is checked, derived or defaulted beyond Java's zero and null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * A gift package on sale, with its items and the time it is offered.
 */
public class SdkGiftPackage {
    private long uid;
    private int userId;
    private String name;
    /**
     * Null until set; BigDecimal keeps the price's scale as given.
     */
    private BigDecimal sellPrice;
    private int showInEshop;
    private int showInRshop;
    /**
     * Held by reference as the setter receives it, not copied, so changes to the caller's list
     * show here; null until set.
     */
    private List<SdkGiftPackageItem> giftPackageItems;
    /**
     * Kept as unparsed strings; no format, and no order between start and end, is checked here.
     */
    private String startDatetime;
    private String endDatetime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getShowInEshop() {
        return showInEshop;
    }

    public void setShowInEshop(int showInEshop) {
        this.showInEshop = showInEshop;
    }

    public int getShowInRshop() {
        return showInRshop;
    }

    public void setShowInRshop(int showInRshop) {
        this.showInRshop = showInRshop;
    }

    public List<SdkGiftPackageItem> getGiftPackageItems() {
        return giftPackageItems;
    }

    public void setGiftPackageItems(List<SdkGiftPackageItem> giftPackageItems) {
        this.giftPackageItems = giftPackageItems;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }
}
