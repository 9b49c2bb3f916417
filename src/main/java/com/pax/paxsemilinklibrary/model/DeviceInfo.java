/*
 * Mutable description of an attached device: a name, an identifier, a file descriptor kept as
 * text, vendor and product ids, a communication channel and a free-form attribute string.
 * Instances are filled through setters or the two-argument constructor, and no field is validated.
 */
package com.pax.paxsemilinklibrary.model;

public class DeviceInfo {

    private String deviceName;
    private String identifier;
    private String fileDescriptor;
    /**
     * Primitive ids default to 0 when never set, so 0 cannot be told apart from an unset id.
     */
    private int vendorId;
    private int productId;
    private CommType commType;
    private String attr;

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public CommType getCommType() {
        return commType;
    }

    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    public enum CommType {
        USB,
        SERIAL_PORT
    }

    public DeviceInfo() {
    }

    /**
     * Sets only name and identifier; commType and the other object fields stay null.
     */
    public DeviceInfo(String deviceName, String identifier) {
        this.deviceName = deviceName;
        this.identifier = identifier;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFileDescriptor() {
        return fileDescriptor;
    }

    public void setFileDescriptor(String fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
