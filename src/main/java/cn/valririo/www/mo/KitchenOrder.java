/*
 * Carries one kitchen order as plain data: store contact details, cashier, timing, appointment
 * references, the pick-up or delivery choice, three money totals and the product items. Every
 * member is a field with a trivial getter and setter, so the class validates nothing and derives
 * nothing. Unlike HangReceipt, it does not implement Serializable.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

/** An order for a kitchen (a bakery's kitchen display): the store, the appointment it is for, and its lines. */
public class KitchenOrder {
    /**
     * Primitive, so it is 0 when never set. It is separate from appointmentUid, and nothing here
     * ties the two together.
     */
    private long uid;
    private String sysAppointmentNo;
    /**
     * A bare int state: the class defines no allowed values and accepts any number.
     */
    private int orderState;
    private String storeName;
    private String storeTel;
    private String storeAddress;
    private String account;
    private String cashierName;
    /**
     * Times are kept as strings, so nothing here parses them or compares them as dates.
     */
    private String datetime;
    private String remarks;
    private String reservationTime;
    private String pickupStoreName;
    private String pickerTel;
    private String pickerName;
    /**
     * appointmentUid is a long and appointmentOrderNO a string. Both are stored as given and are
     * independent of sysAppointmentNo.
     */
    private long appointmentUid;
    private String appointmentOrderNO;
    /** 0 picked up at the store, 1 delivered. */
    private int takeType;
    /**
     * Free text stored as given, with no link to takeType enforced here.
     */
    private String takeMsg;
    /**
     * The three amounts are independent BigDecimals, each null until set. Changing totalAmount or
     * discountAmount does not update realAmount, so callers must keep the three consistent.
     */
    private BigDecimal totalAmount;
    private BigDecimal discountAmount;
    private BigDecimal realAmount;
    /**
     * Null until setProductItems is called. The setter keeps the caller's list itself, so later
     * changes to it show through getProductItems.
     */
    private List<SdkKitchenProductItem> productItems;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getSysAppointmentNo() { return sysAppointmentNo; }
    public void setSysAppointmentNo(String sysAppointmentNo) { this.sysAppointmentNo = sysAppointmentNo; }
    public int getOrderState() { return orderState; }
    public void setOrderState(int orderState) { this.orderState = orderState; }
    public String getStoreName() { return storeName; }
    public void setStoreName(String storeName) { this.storeName = storeName; }
    public String getStoreTel() { return storeTel; }
    public void setStoreTel(String storeTel) { this.storeTel = storeTel; }
    public String getStoreAddress() { return storeAddress; }
    public void setStoreAddress(String storeAddress) { this.storeAddress = storeAddress; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getCashierName() { return cashierName; }
    public void setCashierName(String cashierName) { this.cashierName = cashierName; }
    public String getDatetime() { return datetime; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getReservationTime() { return reservationTime; }
    public void setReservationTime(String reservationTime) { this.reservationTime = reservationTime; }
    public String getPickupStoreName() { return pickupStoreName; }
    public void setPickupStoreName(String pickupStoreName) { this.pickupStoreName = pickupStoreName; }
    public String getPickerTel() { return pickerTel; }
    public void setPickerTel(String pickerTel) { this.pickerTel = pickerTel; }
    public String getPickerName() { return pickerName; }
    public void setPickerName(String pickerName) { this.pickerName = pickerName; }
    public long getAppointmentUid() { return appointmentUid; }
    public void setAppointmentUid(long appointmentUid) { this.appointmentUid = appointmentUid; }
    public String getAppointmentOrderNO() { return appointmentOrderNO; }
    public void setAppointmentOrderNO(String appointmentOrderNO) { this.appointmentOrderNO = appointmentOrderNO; }
    public int getTakeType() { return takeType; }
    public void setTakeType(int takeType) { this.takeType = takeType; }
    public String getTakeMsg() { return takeMsg; }
    public void setTakeMsg(String takeMsg) { this.takeMsg = takeMsg; }
    public BigDecimal getTotalAmount() { return totalAmount; }
    public void setTotalAmount(BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    public BigDecimal getDiscountAmount() { return discountAmount; }
    public void setDiscountAmount(BigDecimal discountAmount) { this.discountAmount = discountAmount; }
    public BigDecimal getRealAmount() { return realAmount; }
    public void setRealAmount(BigDecimal realAmount) { this.realAmount = realAmount; }
    public List<SdkKitchenProductItem> getProductItems() { return productItems; }
    public void setProductItems(List<SdkKitchenProductItem> productItems) { this.productItems = productItems; }
}
