/*
 * Carries one web order's fields as getter and setter pairs, plus two checks of where the order
 * came from. The class is Serializable, so an order can be passed between components as one
 * object. Primitive fields read 0 when unset, while cargoType, cargoWeight and cargoNum stay null.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

/** A web (takeout or self-service) order as the store receives it. */
public class Productorder implements Serializable {

    /** The delivery companies an order can be handed to. */
    public enum LogisticsPlatform {
        ShanSong, ShunFeng
    }

    private long id;
    private String orderNo;
    /** The platform the order came from: "meituan", "eleme", or the store's own shop. */
    private String orderSource;
    private int platType;
    private int businessType;
    private String daySeq;
    private int state;
    /**
     * Boxed, unlike the int fields, so an absent cargo type reads as null rather than 0; a caller
     * that unboxes it must check for null first.
     */
    private Integer cargoType;
    private BigDecimal cargoWeight;
    private BigDecimal cargoNum;
    private int isNeedPackage;

    public boolean isMeituanWaimai() {
        // The literal goes first so a null orderSource gives false instead of throwing; the match
        // ignores case, so "MeiTuan" also counts.
        return "meituan".equalsIgnoreCase(orderSource);
    }

    public boolean isElemeWaimai() {
        // Uses the same null-tolerant, case-insensitive comparison; both checks are false for any
        // other source.
        return "eleme".equalsIgnoreCase(orderSource);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getOrderSource() { return orderSource; }
    public void setOrderSource(String orderSource) { this.orderSource = orderSource; }
    public int getPlatType() { return platType; }
    public void setPlatType(int platType) { this.platType = platType; }
    public int getBusinessType() { return businessType; }
    public void setBusinessType(int businessType) { this.businessType = businessType; }
    public String getDaySeq() { return daySeq; }
    public void setDaySeq(String daySeq) { this.daySeq = daySeq; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public Integer getCargoType() { return cargoType; }
    public void setCargoType(Integer cargoType) { this.cargoType = cargoType; }
    public BigDecimal getCargoWeight() { return cargoWeight; }
    public void setCargoWeight(BigDecimal cargoWeight) { this.cargoWeight = cargoWeight; }
    public BigDecimal getCargoNum() { return cargoNum; }
    public void setCargoNum(BigDecimal cargoNum) { this.cargoNum = cargoNum; }
    public int getIsNeedPackage() { return isNeedPackage; }
    public void setIsNeedPackage(int isNeedPackage) { this.isNeedPackage = isNeedPackage; }
}
