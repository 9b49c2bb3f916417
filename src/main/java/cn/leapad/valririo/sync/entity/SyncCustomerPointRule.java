package cn.leapad.valririo.sync.entity;

/**
 * The store's customer-point rule. With enableLimitDate 1, points apply only on the days of
 * limitDate, read by limitDateType: 1 a range "from~to", 2 days of the month "1,15", 3 weekdays
 * "1,7" (1 = Monday).
 */
public class SyncCustomerPointRule {
    private Integer enableLimitDate;
    private Integer limitDateType;
    private String limitDate;

    public Integer getEnableLimitDate() { return enableLimitDate; }
    public void setEnableLimitDate(Integer enableLimitDate) { this.enableLimitDate = enableLimitDate; }
    public Integer getLimitDateType() { return limitDateType; }
    public void setLimitDateType(Integer limitDateType) { this.limitDateType = limitDateType; }
    public String getLimitDate() { return limitDate; }
    public void setLimitDate(String limitDate) { this.limitDate = limitDate; }

    /** Points may pay for sales (1), as money (type 1 or 3) at pointExchangeAmount a point. */
    private Integer enablePointExchange = 0;
    private Integer pointExchangeType = 0;
    private java.math.BigDecimal pointExchangeAmount = java.math.BigDecimal.ZERO;

    public Integer getEnablePointExchange() { return enablePointExchange; }
    public void setEnablePointExchange(Integer enablePointExchange) { this.enablePointExchange = enablePointExchange; }
    public Integer getPointExchangeType() { return pointExchangeType; }
    public void setPointExchangeType(Integer pointExchangeType) { this.pointExchangeType = pointExchangeType; }
    public java.math.BigDecimal getPointExchangeAmount() { return pointExchangeAmount; }
    public void setPointExchangeAmount(java.math.BigDecimal pointExchangeAmount) { this.pointExchangeAmount = pointExchangeAmount; }
}
