/*
 * Mutable, Serializable and Cloneable record of a member: identity and contact, money, points,
 * discount, photo path, category, pay password, enabled state, expiry and credit terms. Most
 * fields have getter and setter pairs, but password, enable and expiryDate have getters only in
 * this class. A new instance reads enable 1 and creditLimit ZERO, while the other object fields
 * start null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkCustomer implements java.io.Serializable, Cloneable {
    private long uid;
    private String number;
    private String tel;
    private String createdDate;

    /**
     * Leaves uid at 0 and every field at its declared default.
     */
    public SdkCustomer() {
    }

    /**
     * Sets uid only; every other field keeps its default.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private BigDecimal money;

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    private BigDecimal point;

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    private BigDecimal discount;

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    private SdkCustomerCategory sdkCustomerCategory;

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    /** The member's pay password (null: none), whether the member may buy (0: disabled), the card's expiry (yyyy-MM-dd HH:mm:ss, empty: none), and whether the member may pay beyond the balance (0: no). */
    private String password;
    /**
     * Defaults to 1, so an instance never given a value counts as enabled.
     */
    private int enable = 1;
    private String expiryDate;
    /**
     * An int defaulting to 0, which the comment above reads as no paying beyond the balance.
     */
    private int credit;
    /** The amount the customer may leave owing (credit 1), and what is owing now. */
    private BigDecimal creditLimit = BigDecimal.ZERO;
    /**
     * Unlike creditLimit, this has no default and may be null.
     */
    private BigDecimal amountInArrear;

    public String getPassword() {
        return password;
    }

    public int getEnable() {
        return enable;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setAmountInArrear(BigDecimal amountInArrear) {
        this.amountInArrear = amountInArrear;
    }

    /**
     * Shallow copy through Object.clone: the copy and the original share the same
     * sdkCustomerCategory, so changes to it show in both. Because the class implements Cloneable,
     * super.clone does not throw here, but callers still have to handle the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
