package cn.valririo.www.vo.web_order;

import java.io.Serializable;

/** Takeout details of a web order; lowIncomeOrder 1 marks an order the platform flags as low income. */
public class ProductOrderTakeAwayInfo implements Serializable {
    private Integer lowIncomeOrder;

    public Integer getLowIncomeOrder() { return lowIncomeOrder; }
    public void setLowIncomeOrder(Integer lowIncomeOrder) { this.lowIncomeOrder = lowIncomeOrder; }

    /** The platform guarantees the order (its items are priced as the store's products). */
    private boolean guaranteedOrder;

    public boolean getGuaranteedOrder() { return guaranteedOrder; }
}
