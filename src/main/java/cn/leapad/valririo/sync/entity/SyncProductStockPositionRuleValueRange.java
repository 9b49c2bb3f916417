/*
 * Carries one value row as four plain fields with getters and setters and no checks on what is
 * set.
 */
package cn.leapad.valririo.sync.entity;

/** One value of a stock-position rule. */
public class SyncProductStockPositionRuleValueRange {
    private long uid;
    /**
     * ruleUserId and ruleUid are kept as plain numbers; nothing here ties them to a rule object or
     * checks that one exists.
     */
    private int ruleUserId;
    private long ruleUid;
    private String value;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public int getRuleUserId() { return ruleUserId; }
    public void setRuleUserId(int ruleUserId) { this.ruleUserId = ruleUserId; }
    public long getRuleUid() { return ruleUid; }
    public void setRuleUid(long ruleUid) { this.ruleUid = ruleUid; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
