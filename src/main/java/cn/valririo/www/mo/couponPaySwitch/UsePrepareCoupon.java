/*
 * Records one group-buy coupon applied at checkout, with how many were used and the pay method
 * code it settles under. The outer object points to a nested PrepareCoupon holding the coupon code
 * and three money amounts. Both classes implement Serializable and their fields are Strings,
 * BigDecimals and ints, so the whole pair can be serialized as one object graph.
 */
package cn.valririo.www.mo.couponPaySwitch;

public class UsePrepareCoupon implements java.io.Serializable {
    /** The group-buy coupon used, how many of it, and the pay method it pays as. */
    private PrepareCoupon prepareCoupon;
    /**
     * Primitive int, so it reads 0 until set; nothing here rejects zero or negative counts.
     */
    private int qty;
    /**
     * Plain int code; this class never checks it against any list of pay methods.
     */
    private int payMethodCode;

    public PrepareCoupon getPrepareCoupon() {
        return prepareCoupon;
    }

    public void setPrepareCoupon(PrepareCoupon prepareCoupon) {
        this.prepareCoupon = prepareCoupon;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    /** A group-buy coupon: its code, what it sells for (dealValue), its booked value and the discount on top. */
    public static class PrepareCoupon implements java.io.Serializable {
        /**
         * Null until set; the amounts below have no link to it enforced here.
         */
        private String couponCode;
        /**
         * The three amounts start at BigDecimal.ZERO, so an unset amount reads as zero rather than
         * null; a setter can still store null, and nothing here keeps them consistent with each
         * other.
         */
        private java.math.BigDecimal dealValue = java.math.BigDecimal.ZERO;
        private java.math.BigDecimal bookAmount = java.math.BigDecimal.ZERO;
        private java.math.BigDecimal discountAmount = java.math.BigDecimal.ZERO;

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public java.math.BigDecimal getDealValue() {
            return dealValue;
        }

        public void setDealValue(java.math.BigDecimal dealValue) {
            this.dealValue = dealValue;
        }

        public java.math.BigDecimal getBookAmount() {
            return bookAmount;
        }

        public void setBookAmount(java.math.BigDecimal bookAmount) {
            this.bookAmount = bookAmount;
        }

        public java.math.BigDecimal getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(java.math.BigDecimal discountAmount) {
            this.discountAmount = discountAmount;
        }
    }
}
