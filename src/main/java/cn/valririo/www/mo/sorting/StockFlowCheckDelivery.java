package cn.valririo.www.mo.sorting;

/** A delivery going out: the name it shows under and its delivery number. */
public class StockFlowCheckDelivery {
    private String showName;
    private String deliveryNo;

    public StockFlowCheckDelivery(String showName, String deliveryNo) {
        this.showName = showName;
        this.deliveryNo = deliveryNo;
    }

    public String getShowName() {
        return showName;
    }

    public String getDeliveryNo() {
        return deliveryNo;
    }
}
