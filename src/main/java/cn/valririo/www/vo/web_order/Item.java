package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

/** One line of a web order. */
public class Item implements Serializable {
    private String productName;
    private BigDecimal productQuantity;

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public BigDecimal getProductQuantity() { return productQuantity; }
    public void setProductQuantity(BigDecimal productQuantity) { this.productQuantity = productQuantity; }
}
