/*
 * Carries a privilege card rule's uid and name with plain getters and setters; uid reads 0 and
 * name null until set.
 */
package cn.leapad.valririo.sync.entity;

/**
 * A customer privilege card rule.
 */
public class SyncCustomerPrivilegeCardRule {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
