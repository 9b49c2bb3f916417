/*
 * Holds one payment record as a plain mutable bean. Each private field has a getter that returns
 * it and a setter that stores the argument unchanged, with no checks, conversion or link between
 * fields. Ids are primitives, money is BigDecimal, and times and references are text, so the
 * object carries whatever the caller last set.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

public class PendingOrderPayment {
    /**
     * id and userId are ints and the uid fields are longs, so an unset one reads as 0 rather than
     * null.
     */
    private int id;
    private int userId;
    private long uid;
    private long pendingOrderUid;
    /**
     * The pay method is kept as an int code and as two strings; setting one leaves the others as
     * they were, so callers must keep them in step.
     */
    private int payMethodCode;
    private String payMethod;
    private String payMethodCaption;
    private String localOrderNo;
    private String paymentId;
    private String extenalOrderNo;
    private String code;
    /**
     * otherDatas is opaque text here; nothing in this class parses it.
     */
    private String otherDatas;
    /**
     * amount and changeAmount start null, unlike the numeric fields, so arithmetic on an unfilled
     * record needs a null check first.
     */
    private BigDecimal amount;
    private BigDecimal changeAmount;
    /**
     * Both times are plain strings; no format is checked or parsed.
     */
    private String createdDateTime;
    private String updatedDateTime;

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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayMethodCaption() {
        return payMethodCaption;
    }

    public void setPayMethodCaption(String payMethodCaption) {
        this.payMethodCaption = payMethodCaption;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getExtenalOrderNo() {
        return extenalOrderNo;
    }

    public void setExtenalOrderNo(String extenalOrderNo) {
        this.extenalOrderNo = extenalOrderNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOtherDatas() {
        return otherDatas;
    }

    public void setOtherDatas(String otherDatas) {
        this.otherDatas = otherDatas;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
}
