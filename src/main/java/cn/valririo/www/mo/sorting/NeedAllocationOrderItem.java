/*
 * Holds one order line awaiting allocation as a flat set of fields: its source type and keys,
 * product, supplier and unit, several quantities, route placement, status values, unit price and
 * packing. The class does no arithmetic and no validation; every setter stores its argument
 * unchanged. Primitive long uids and the id read 0 when unset, while the boxed Integer and Long
 * fields and every BigDecimal read null, so callers must check those for null before doing
 * arithmetic or unboxing.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;

public class NeedAllocationOrderItem {
    /**
     * Read through getRemarkRaw and written through setRemark; since no getRemark exists, under
     * JavaBeans naming remark is a write-only property and remarkRaw a read-only one.
     */
    private String remark;
    /**
     * The three source fields are opaque strings; the class neither parses them nor checks that
     * orderItemSourceKey belongs to orderSourceKey.
     */
    private String orderSourceType;
    private String orderSourceKey;
    private String orderItemSourceKey;
    /**
     * Primitive uid, so 0 marks a product never set; there is no null case.
     */
    private long productUid;
    private long supplierUid;
    /**
     * A bare amount; the unit it is counted in sits apart in productUnitUid and productUnitName,
     * and converting between units is left to callers.
     */
    private BigDecimal quantity;
    private long productUnitUid;
    private String innerRemark;
    /**
     * Has its own unit uid in sortingProductUnitUid, which can hold a different value from
     * productUnitUid; nothing here converts one into the other.
     */
    private BigDecimal sortingQty;
    private long sortingProductUnitUid;
    /**
     * Null until set; the class does not derive it from quantity or sortingQty.
     */
    private BigDecimal shortageQuantity;
    private String productUnitName;
    /**
     * Boxed Integer, so an unset route reads null rather than 0, and unboxing it into an int would
     * throw NullPointerException.
     */
    private Integer deliveryRouteId;
    private Integer deliveryRouteStoreSortNumber;
    /**
     * Kept in its own amount, unit uid and unit name fields, so setting quantity or productUnitUid
     * leaves the original request untouched.
     */
    private BigDecimal originalRequestQuantity;
    private long originalRequestProductUnitUid;
    private String originalRequestProductUnitName;
    /**
     * A BigDecimal with no unit field of its own in this class.
     */
    private BigDecimal sortingAssistQty;
    /**
     * Status and shortageState are boxed Integers with no values defined in this class; null means
     * never set.
     */
    private Integer status;
    /**
     * Gift and ordinary requested amounts are separate fields; nothing here adds them together.
     */
    private BigDecimal requestGiftQuantity;
    private BigDecimal requestQuantity;
    private Integer shortageState;
    /**
     * Nothing here computes a line total; callers multiply by a quantity in the matching unit
     * themselves.
     */
    private BigDecimal productUnitPrice;
    /**
     * packingUnitUid is a boxed Long, unlike the other unit uids, so it alone can be null when no
     * packing unit has been set.
     */
    private BigDecimal packingQuantity;
    private Long packingUnitUid;
    /**
     * Primitive id, so it reads 0 until set.
     */
    private long id;

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getOrderItemSourceKey() {
        return orderItemSourceKey;
    }

    public void setOrderItemSourceKey(String orderItemSourceKey) {
        this.orderItemSourceKey = orderItemSourceKey;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getInnerRemark() {
        return innerRemark;
    }

    public void setInnerRemark(String innerRemark) {
        this.innerRemark = innerRemark;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }

    public long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public void setSortingProductUnitUid(long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public Integer getDeliveryRouteId() {
        return deliveryRouteId;
    }

    public void setDeliveryRouteId(Integer deliveryRouteId) {
        this.deliveryRouteId = deliveryRouteId;
    }

    public Integer getDeliveryRouteStoreSortNumber() {
        return deliveryRouteStoreSortNumber;
    }

    public void setDeliveryRouteStoreSortNumber(Integer deliveryRouteStoreSortNumber) {
        this.deliveryRouteStoreSortNumber = deliveryRouteStoreSortNumber;
    }

    public BigDecimal getOriginalRequestQuantity() {
        return originalRequestQuantity;
    }

    public void setOriginalRequestQuantity(BigDecimal originalRequestQuantity) {
        this.originalRequestQuantity = originalRequestQuantity;
    }

    public long getOriginalRequestProductUnitUid() {
        return originalRequestProductUnitUid;
    }

    public void setOriginalRequestProductUnitUid(long originalRequestProductUnitUid) {
        this.originalRequestProductUnitUid = originalRequestProductUnitUid;
    }

    public String getOriginalRequestProductUnitName() {
        return originalRequestProductUnitName;
    }

    public void setOriginalRequestProductUnitName(String originalRequestProductUnitName) {
        this.originalRequestProductUnitName = originalRequestProductUnitName;
    }

    public BigDecimal getSortingAssistQty() {
        return sortingAssistQty;
    }

    public void setSortingAssistQty(BigDecimal sortingAssistQty) {
        this.sortingAssistQty = sortingAssistQty;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public BigDecimal getRequestGiftQuantity() {
        return requestGiftQuantity;
    }

    public void setRequestGiftQuantity(BigDecimal requestGiftQuantity) {
        this.requestGiftQuantity = requestGiftQuantity;
    }

    public BigDecimal getRequestQuantity() {
        return requestQuantity;
    }

    public void setRequestQuantity(BigDecimal requestQuantity) {
        this.requestQuantity = requestQuantity;
    }

    public Integer getShortageState() {
        return shortageState;
    }

    public void setShortageState(Integer shortageState) {
        this.shortageState = shortageState;
    }

    public BigDecimal getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(BigDecimal productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public BigDecimal getPackingQuantity() {
        return packingQuantity;
    }

    public void setPackingQuantity(BigDecimal packingQuantity) {
        this.packingQuantity = packingQuantity;
    }

    public Long getPackingUnitUid() {
        return packingUnitUid;
    }

    public void setPackingUnitUid(Long packingUnitUid) {
        this.packingUnitUid = packingUnitUid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns whatever setRemark last stored, unchanged and possibly null.
     */
    public String getRemarkRaw() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
