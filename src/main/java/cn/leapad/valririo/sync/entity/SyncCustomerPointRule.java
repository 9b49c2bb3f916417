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
}
