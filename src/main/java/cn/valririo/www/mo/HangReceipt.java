/*
 * Holds a parked order as plain state: the sale lines, tables, customer, guider, totals and flags.
 * Each field is read and written through its own getter and setter, with no checks and no derived
 * values. Nothing here links one field to another, so amount and cnt are stored as given rather
 * than computed from the product lines.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** A hung (parked) order: its lines, tables, customer and totals. */
public class HangReceipt implements Serializable {
    /**
     * Primitive, so a receipt whose uid was never set has uid 0 rather than null.
     */
    private long uid;
    /**
     * Null until setProducts is called. Product.equals compares only line uids, so contains or
     * remove on this list matches a line by its uid alone.
     */
    private List<Product> products;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private SdkCustomer sdkCustomer;
    private SdkGuider sdkGuider;
    /**
     * Kept as text, so nothing here parses the value or checks its format.
     */
    private String datetime;
    private long sameId;
    private int cnt;
    /**
     * May be null, since nothing here gives it a default.
     */
    private BigDecimal amount;
    private String remark;
    private String markNO;
    private int payFlag;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getProducts.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    private int peopleNum;

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * An int that the class does not constrain, so any value passed to setState is kept.
     */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
