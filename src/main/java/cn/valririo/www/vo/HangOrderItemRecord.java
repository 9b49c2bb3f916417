/*
 * Mutable record of one item in a hang order, linked to the order by hangOrderUid and to another
 * item by originItemUid. It also carries the item's product, price, quantity, discount, total,
 * attributes and update details. Each getter returns its field and each setter stores its argument
 * unchecked, so nothing is derived here: changing currPrice or quantity leaves totalAmount as it
 * was. Primitive fields read 0 when unset, and object fields read null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class HangOrderItemRecord {
    private long uid;
    private long originItemUid;
    private long hangOrderUid;
    /**
     * manualDiscount has no default and may be null; this class does not apply it to totalAmount.
     */
    private BigDecimal manualDiscount;
    private long productUid;
    private String barcode;
    private BigDecimal currPrice;
    private BigDecimal quantity;
    private int sort;
    private String remarks;
    private BigDecimal totalAmount;
    /**
     * A single String, not a list: any splitting into uids is left to the code that reads it.
     */
    private String guiderUidList;
    private long groupUid;
    /**
     * flag, sort and lastOperate are ints whose values are not checked here; when unset they read
     * 0.
     */
    private int flag;
    /**
     * The times are kept as Strings; nothing here parses or enforces a format, so an ill-formed
     * value is stored as given.
     */
    private String servingTime;
    private String datetime;
    private int lastOperate;
    private String updateDateTime;
    private long updateCashierUid;
    private String operateRemark;
    /**
     * Null until set; setAttrs keeps the caller's list itself rather than a copy, so later changes
     * to that list show through this record.
     */
    private List<SdkProductAttribute> attrs;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getOriginItemUid() {
        return originItemUid;
    }

    public void setOriginItemUid(long originItemUid) {
        this.originItemUid = originItemUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getCurrPrice() {
        return currPrice;
    }

    public void setCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Stores the total as given; it is never recomputed from currPrice, quantity or
     * manualDiscount.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getGuiderUidList() {
        return guiderUidList;
    }

    public void setGuiderUidList(String guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getLastOperate() {
        return lastOperate;
    }

    public void setLastOperate(int lastOperate) {
        this.lastOperate = lastOperate;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public void setUpdateCashierUid(long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public List<SdkProductAttribute> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<SdkProductAttribute> attrs) {
        this.attrs = attrs;
    }
}
