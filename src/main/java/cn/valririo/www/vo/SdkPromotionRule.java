/*
 * Holds a rule's uid, given by a constructor or the setter, and a name that has only a getter.
 */
package cn.valririo.www.vo;

public class SdkPromotionRule {
    private long uid;

    public SdkPromotionRule() {
    }

    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    private String name;

    public String getName() {
        return name;
    }
}
