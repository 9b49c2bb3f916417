/*
 * Bean for one item of a gift package: its own id and user id, the uid of the package it belongs
 * to, an int gift type, the user id and uid of the gifted thing, a quantity and a name.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * One gift of a gift package: balance, points, a coupon, a card or a pass product.
 */
public class SdkGiftPackageItem {
    private int id;
    private int userId;
    /**
     * Stored as given; nothing here checks it against any SdkGiftPackage uid.
     */
    private long giftPackageUid;
    /**
     * No constant or check for its values exists in this class.
     */
    private int giftType;
    private int giftUserId;
    private long giftUid;
    /**
     * BigDecimal, so fractional quantities keep their scale; null until set.
     */
    private BigDecimal quantity;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
