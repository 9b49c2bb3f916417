package cn.valririo.www.vo.web_order;

/** A web order as the cloud answers a query for it. */
public class ProductOrderInfo implements java.io.Serializable {
    private ProductOrderAndItems productOrder;

    public ProductOrderAndItems getProductOrder() {
        return productOrder;
    }
}
