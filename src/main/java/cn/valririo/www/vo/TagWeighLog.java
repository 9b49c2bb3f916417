/*
 * A plain record of one weighing: who weighed, on which device, what product, category and unit,
 * how much and for how much, plus timestamps and upload bookkeeping. It has only getters and
 * setters, and no method links the fields, so keeping them consistent is up to callers. Each name
 * is stored beside its uid rather than looked up, so both must be set.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * One weighing done on a labelling scale, with its upload state.
 */
public class TagWeighLog {
    private long uid;
    /**
     * Kept as a raw int code whose values are not defined in this class.
     */
    private int operateType;
    private String deviceName;
    private long cashierUid;
    private String cashierName;
    private long productUid;
    private String productName;
    private String productBarcode;
    private long categoryUid;
    private String categoryName;
    private long unitUid;
    private String unitName;
    /**
     * Both amounts are BigDecimal and null until set, so code that adds or compares them should
     * check for null first.
     */
    private BigDecimal quantity;
    private BigDecimal totalAmount;
    private String remark;
    /**
     * Times are plain strings that this class neither parses nor formats, so callers that compare
     * or sort them must agree on one format.
     */
    private String operateDateTime;
    private String updateDateTime;
    /**
     * The upload bookkeeping is two raw ints that start at 0 on a new instance. No method here
     * changes uploadCount, so any counting happens in callers.
     */
    private int sentState;
    private int uploadCount;
    /**
     * A separate serial string for the weighing, distinct from uid, which is null until set.
     */
    private String weightSn;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getUnitUid() {
        return unitUid;
    }

    public void setUnitUid(long unitUid) {
        this.unitUid = unitUid;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOperateDateTime() {
        return operateDateTime;
    }

    public void setOperateDateTime(String operateDateTime) {
        this.operateDateTime = operateDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getWeightSn() {
        return weightSn;
    }

    public void setWeightSn(String weightSn) {
        this.weightSn = weightSn;
    }
}
