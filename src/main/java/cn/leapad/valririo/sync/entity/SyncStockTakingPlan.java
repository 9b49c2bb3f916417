package cn.leapad.valririo.sync.entity;

import java.util.Date;

/**
 * A stock-taking plan: its scope type and the time its stock baseline was taken.
 */
public class SyncStockTakingPlan {
    private long uid;
    private int planType;
    private Date createTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
