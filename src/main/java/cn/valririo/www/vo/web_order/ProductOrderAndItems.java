/*
 * Extends Productorder with the order's lines, takeout info, receiver and delivery fields, pay
 * records and payment details. orderItems and orderPayinfos start as empty lists, so reading them
 * gives null only after a setter is passed null. getTotalQuantity walks orderItems to add up
 * quantities. payType, paymentMethod, subOrderSource and webOrderNo have getters but no setters,
 * so this class offers no way to change them besides reflection.
 */
package cn.valririo.www.vo.web_order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.OrderPayInfo;

/** A web order with its lines and its takeout details. */
public class ProductOrderAndItems extends Productorder {
    /**
     * Starts as an empty ArrayList; setOrderItems replaces it with the caller's list, and a null
     * passed there makes getTotalQuantity throw NullPointerException when its loop starts.
     */
    private List<Item> orderItems = new ArrayList<>();
    private ProductOrderTakeAwayInfo takeAwayInfo;

    public List<Item> getOrderItems() { return orderItems; }
    public void setOrderItems(List<Item> orderItems) { this.orderItems = orderItems; }
    public ProductOrderTakeAwayInfo getTakeAwayInfo() { return takeAwayInfo; }
    public void setTakeAwayInfo(ProductOrderTakeAwayInfo takeAwayInfo) { this.takeAwayInfo = takeAwayInfo; }

    /** The sum of the lines' quantities. */
    public BigDecimal getTotalQuantity() {
        // Starting from BigDecimal.ZERO means an order with no lines, or only null quantities,
        // totals 0; lines of 2 and 1.5 give 3.5.
        BigDecimal total = BigDecimal.ZERO;
        for (Item item : orderItems) {
            // A null quantity is skipped rather than added, because BigDecimal.add throws
            // NullPointerException on a null argument.
            if (item.getProductQuantity() != null) {
                total = total.add(item.getProductQuantity());
            }
        }
        return total;
    }

    // Its receiver, what it costs and how it is delivered (2: picked up; a shipping template: by express).
    private String receiverName;
    private String receiverTel;
    private String receiverAddress;
    private String remark;
    private BigDecimal totalAmount;
    /**
     * deliveryType is a boxed Integer and can be null, unlike shippingtemplateUid, a primitive
     * long that reads 0 when unset.
     */
    private Integer deliveryType;
    private BigDecimal shippingFee;
    private long shippingtemplateUid;
    private List<OrderPayInfo> orderPayinfos = new ArrayList<>();

    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
    public String getReceiverTel() { return receiverTel; }
    public void setReceiverTel(String receiverTel) { this.receiverTel = receiverTel; }
    public String getReceiverAddress() { return receiverAddress; }
    public void setReceiverAddress(String receiverAddress) { this.receiverAddress = receiverAddress; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public BigDecimal getTotalAmount() { return totalAmount; }
    public void setTotalAmount(BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    public Integer getDeliveryType() { return deliveryType; }
    public void setDeliveryType(Integer deliveryType) { this.deliveryType = deliveryType; }
    public BigDecimal getShippingFee() { return shippingFee; }
    public void setShippingFee(BigDecimal shippingFee) { this.shippingFee = shippingFee; }
    public long getShippingtemplateUid() { return shippingtemplateUid; }
    public void setShippingtemplateUid(long shippingtemplateUid) { this.shippingtemplateUid = shippingtemplateUid; }
    public List<OrderPayInfo> getOrderPayinfos() { return orderPayinfos; }
    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) { this.orderPayinfos = orderPayinfos; }

    /** How it was paid (2: online), the pay method ("Wxpay"), where it came from within the source, and the platform's own number. */
    private int payType;
    private String paymentMethod;
    private String subOrderSource;
    private String webOrderNo;

    public int getPayType() { return payType; }
    public String getPaymentMethod() { return paymentMethod; }
    public String getSubOrderSource() { return subOrderSource; }
    public String getWebOrderNo() { return webOrderNo; }
}
