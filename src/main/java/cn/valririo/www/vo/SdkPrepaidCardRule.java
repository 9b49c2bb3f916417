package cn.valririo.www.vo;

import java.math.BigDecimal;

/** How a prepaid card is sold: its price and the dates it is good from and until. */
public class SdkPrepaidCardRule {
    private BigDecimal sellPrice;
    private String beginDateTime;
    private String endDateTime;

    public SdkPrepaidCardRule(BigDecimal sellPrice, String beginDateTime, String endDateTime) {
        this.sellPrice = sellPrice;
        this.beginDateTime = beginDateTime;
        this.endDateTime = endDateTime;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
}
