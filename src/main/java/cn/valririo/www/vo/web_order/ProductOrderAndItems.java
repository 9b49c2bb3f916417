package cn.valririo.www.vo.web_order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A web order with its lines and its takeout details. */
public class ProductOrderAndItems extends Productorder {
    private List<Item> orderItems = new ArrayList<>();
    private ProductOrderTakeAwayInfo takeAwayInfo;

    public List<Item> getOrderItems() { return orderItems; }
    public void setOrderItems(List<Item> orderItems) { this.orderItems = orderItems; }
    public ProductOrderTakeAwayInfo getTakeAwayInfo() { return takeAwayInfo; }
    public void setTakeAwayInfo(ProductOrderTakeAwayInfo takeAwayInfo) { this.takeAwayInfo = takeAwayInfo; }

    /** The sum of the lines' quantities. */
    public BigDecimal getTotalQuantity() {
        BigDecimal total = BigDecimal.ZERO;
        for (Item item : orderItems) {
            if (item.getProductQuantity() != null) {
                total = total.add(item.getProductQuantity());
            }
        }
        return total;
    }
}
