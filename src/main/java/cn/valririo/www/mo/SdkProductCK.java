/*
 * Records one product's count in a stock taking: the product object, the counted stock, remarks,
 * the unit by uid and name, and the plan and participant uids. Being Serializable, writing it
 * needs SdkProduct to be serializable as well whenever that field is set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.vo.SdkProduct;

/** A product as counted in a stock taking: the stock counted, in which unit, for which plan. */
public class SdkProductCK implements Serializable {
    private SdkProduct sdkProduct;
    /**
     * The counted stock, null until set; the product's own stock is not changed by setting it.
     */
    private BigDecimal updateStock;
    private String remarks;
    /**
     * The three uids are boxed Long, so null can show a value was never set, unlike a primitive 0.
     */
    private Long productUnitUid;
    /**
     * Kept apart from productUnitUid; nothing here checks that the name and uid point to the same
     * unit.
     */
    private String updateUnitName;
    private Long planUid;
    private Long participantUid;

    public SdkProduct getSdkProduct() { return sdkProduct; }
    public void setSdkProduct(SdkProduct sdkProduct) { this.sdkProduct = sdkProduct; }
    public BigDecimal getUpdateStock() { return updateStock; }
    public void setUpdateStock(BigDecimal updateStock) { this.updateStock = updateStock; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public Long getProductUnitUid() { return productUnitUid; }
    public void setProductUnitUid(Long productUnitUid) { this.productUnitUid = productUnitUid; }
    public String getUpdateUnitName() { return updateUnitName; }
    public void setUpdateUnitName(String updateUnitName) { this.updateUnitName = updateUnitName; }
    public Long getPlanUid() { return planUid; }
    public void setPlanUid(Long planUid) { this.planUid = planUid; }
    public Long getParticipantUid() { return participantUid; }
    public void setParticipantUid(Long participantUid) { this.participantUid = participantUid; }
}
