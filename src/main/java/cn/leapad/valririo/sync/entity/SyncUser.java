/*
 * Carries one setting, isReturnOut, an Integer that is null until set and must be checked before
 * unboxing.
 */
package cn.leapad.valririo.sync.entity;

/** The store's user (account) settings. */
public class SyncUser {
    private Integer isReturnOut;

    public Integer getIsReturnOut() { return isReturnOut; }
    public void setIsReturnOut(Integer isReturnOut) { this.isReturnOut = isReturnOut; }
}
