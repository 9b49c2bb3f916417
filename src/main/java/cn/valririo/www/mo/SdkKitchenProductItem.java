/*
 * Carries one kitchen item: the dish's number name and name, then an order line's uid, product
 * uid, price, quantity, time, remarks, attributes, image path and custom images. Being
 * Serializable, the object can be written only if every non-null field's runtime type is
 * serializable too, so the lists and SdkProductAttribute decide whether writing succeeds.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/** A dish the kitchen finished: its table/number and name. */
public class SdkKitchenProductItem implements Serializable {
    /**
     * Both name fields are plain strings, null until set.
     */
    private String numberName;
    private String name;

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // A line of a kitchen order (an appointment's bakes): what, how many, how made, its pictures.
    private long uid;
    /**
     * uid and productUid are primitive longs, so they read 0 until set rather than null.
     */
    private long productUid;
    /**
     * price and qty are BigDecimal, null until set; nothing here multiplies them into a line
     * total.
     */
    private java.math.BigDecimal price;
    private java.math.BigDecimal qty;
    /**
     * Kept as text; the class neither parses nor checks its format.
     */
    private String datetime;
    private String remarks;
    /**
     * Stored by reference, so changing the passed list later changes this item's attributes too.
     */
    private java.util.List<cn.valririo.www.vo.SdkProductAttribute> sdkProductAttributes;
    private String productImgPath;
    /**
     * Each custom image is a plain string, held in the caller's list itself.
     */
    private java.util.List<String> customImages;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public java.math.BigDecimal getPrice() { return price; }
    public void setPrice(java.math.BigDecimal price) { this.price = price; }
    public java.math.BigDecimal getQty() { return qty; }
    public void setQty(java.math.BigDecimal qty) { this.qty = qty; }
    public String getDatetime() { return datetime; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public java.util.List<cn.valririo.www.vo.SdkProductAttribute> getSdkProductAttributes() { return sdkProductAttributes; }
    public void setSdkProductAttributes(java.util.List<cn.valririo.www.vo.SdkProductAttribute> sdkProductAttributes) { this.sdkProductAttributes = sdkProductAttributes; }
    public String getProductImgPath() { return productImgPath; }
    public void setProductImgPath(String productImgPath) { this.productImgPath = productImgPath; }
    public java.util.List<String> getCustomImages() { return customImages; }
    public void setCustomImages(java.util.List<String> customImages) { this.customImages = customImages; }
}
