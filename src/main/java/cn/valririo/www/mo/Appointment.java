/*
 * Serializable bean that the rest of the program fills and reads through plain getters and
 * setters; no method computes or checks a value. The first four fields describe the sitting, a
 * second block adds store appointment details, and a status code closes the class. Fields that are
 * objects or boxed numbers start null, and primitives start at 0.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * A reservation: when it begins, for how many people, at which tables.
 */
public class Appointment implements Serializable {
    /**
     * uid is a primitive long, so a new object reports 0 until it is set.
     */
    private long uid;
    /**
     * Starts null, not empty, so callers walking the tables must check for null first.
     */
    private List<AppointmentTable> appointmentTables;
    /**
     * Times here and below are plain strings; nothing parses or orders them.
     */
    private String beginDateTime;
    /**
     * numberOfPeople is an int with no range check, so 0 or a negative count is stored as given.
     */
    private int numberOfPeople;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<AppointmentTable> getAppointmentTables() {
        return appointmentTables;
    }

    public void setAppointmentTables(List<AppointmentTable> appointmentTables) {
        this.appointmentTables = appointmentTables;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public int getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(int numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    // A bakery's appointment: its numbers, the customer, how it is picked up (1 at a store, 2
    // delivered) and where it is made, what it comes to and the deposit paid.
    private String appointmentNo;
    /**
     * sysAppointmentNo is kept apart from appointmentNo; neither is generated or checked here.
     */
    private String sysAppointmentNo;
    /**
     * The four amounts are independent: setting appointAmount to 100 leaves restAmount as it was,
     * since no method here derives one from the others.
     */
    private java.math.BigDecimal appointAmount;
    private java.math.BigDecimal appointDiscount;
    private java.math.BigDecimal prepayAount;
    private java.math.BigDecimal restAmount;
    private String endDateTime;
    private String createdDatetime;
    private String customerName;
    private String customerTel;
    private String customerAddress;
    /**
     * As a primitive int it starts at 0, which is neither of the two pickup codes above until a
     * setter runs.
     */
    private int pickupType;
    private String remarks;
    private long beReservedorUid;
    /**
     * The two store ids are boxed, so null means unset; the pickup id is a Long while the produce
     * id is an Integer.
     */
    private Long pickupStoreId;
    private String pickupStoreName;
    private Integer produceStoreId;
    private String produceStoreName;
    /**
     * Payments start null, and the setter stores the passed list by reference.
     */
    private List<cn.valririo.www.vo.AppointmentPayment> payments;

    /**
     * Compact accessors: each getter returns its field and each setter stores the argument without
     * checks.
     */
    public String getAppointmentNo() { return appointmentNo; }
    public void setAppointmentNo(String appointmentNo) { this.appointmentNo = appointmentNo; }
    public String getSysAppointmentNo() { return sysAppointmentNo; }
    public void setSysAppointmentNo(String sysAppointmentNo) { this.sysAppointmentNo = sysAppointmentNo; }
    public java.math.BigDecimal getAppointAmount() { return appointAmount; }
    public void setAppointAmount(java.math.BigDecimal appointAmount) { this.appointAmount = appointAmount; }
    public java.math.BigDecimal getAppointDiscount() { return appointDiscount; }
    public void setAppointDiscount(java.math.BigDecimal appointDiscount) { this.appointDiscount = appointDiscount; }
    public java.math.BigDecimal getPrepayAount() { return prepayAount; }
    public void setPrepayAount(java.math.BigDecimal prepayAount) { this.prepayAount = prepayAount; }
    public java.math.BigDecimal getRestAmount() { return restAmount; }
    public void setRestAmount(java.math.BigDecimal restAmount) { this.restAmount = restAmount; }
    public String getEndDateTime() { return endDateTime; }
    public void setEndDateTime(String endDateTime) { this.endDateTime = endDateTime; }
    public String getCreatedDatetime() { return createdDatetime; }
    public void setCreatedDatetime(String createdDatetime) { this.createdDatetime = createdDatetime; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getCustomerTel() { return customerTel; }
    public void setCustomerTel(String customerTel) { this.customerTel = customerTel; }
    public String getCustomerAddress() { return customerAddress; }
    public void setCustomerAddress(String customerAddress) { this.customerAddress = customerAddress; }
    public int getPickupType() { return pickupType; }
    public void setPickupType(int pickupType) { this.pickupType = pickupType; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public long getBeReservedorUid() { return beReservedorUid; }
    public void setBeReservedorUid(long beReservedorUid) { this.beReservedorUid = beReservedorUid; }
    public Long getPickupStoreId() { return pickupStoreId; }
    public void setPickupStoreId(Long pickupStoreId) { this.pickupStoreId = pickupStoreId; }
    public String getPickupStoreName() { return pickupStoreName; }
    public void setPickupStoreName(String pickupStoreName) { this.pickupStoreName = pickupStoreName; }
    public Integer getProduceStoreId() { return produceStoreId; }
    public void setProduceStoreId(Integer produceStoreId) { this.produceStoreId = produceStoreId; }
    public String getProduceStoreName() { return produceStoreName; }
    public void setProduceStoreName(String produceStoreName) { this.produceStoreName = produceStoreName; }
    public List<cn.valririo.www.vo.AppointmentPayment> getPayments() { return payments; }
    public void setPayments(List<cn.valririo.www.vo.AppointmentPayment> payments) { this.payments = payments; }

    /** 0 open, 1 completed (its sale is done), -1 cancelled. */
    private int status;

    /**
     * A new Appointment reads 0 here, so it counts as open until status is set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
