package cn.valririo.www.mo.pay_data;

/** One row of the checkout's pay summary: its name and text, the amount it takes off or adds (result), its kind (0 discount, 1 coupon, 2 points, 3 a payment, 5 surcharge, 8 group-buy coupons) and what it refers to (pay code, coupon uid, discount kind). */
public class PayInfoData implements java.io.Serializable {
    private String name;
    private String info;
    private java.math.BigDecimal result;
    private int type;
    private int index;
    private long couponUid;
    private cn.leapad.valririo.checkout.vo.DiscountType discountType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public java.math.BigDecimal getResult() {
        return result;
    }

    public void setResult(java.math.BigDecimal result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCouponUid() {
        return couponUid;
    }

    public void setCouponUid(long couponUid) {
        this.couponUid = couponUid;
    }

    public cn.leapad.valririo.checkout.vo.DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(cn.leapad.valririo.checkout.vo.DiscountType discountType) {
        this.discountType = discountType;
    }
}
