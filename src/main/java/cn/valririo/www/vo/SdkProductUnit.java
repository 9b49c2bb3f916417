/*
 * Ties a unit uid to its synced unit entity and an exchange quantity, each a mutable field read
 * and written through plain accessors.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

import cn.leapad.valririo.sync.entity.SyncProductUnit;
import java.io.Serializable;

/** A unit a product is sold in. */
public class SdkProductUnit implements Serializable {
    private long uid;
    private SyncProductUnit syncProductUnit;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public void setSyncProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }

    /**
     * A BigDecimal that reads null until set, whereas the uid beside it is a primitive that reads
     * 0.
     */
    private BigDecimal exchangeQuantity;

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }
}
