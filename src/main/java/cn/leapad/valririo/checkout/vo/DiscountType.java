package cn.leapad.valririo.checkout.vo;

/** A kind of discount a cart line can carry; NONE: the line is at its own price. */
public enum DiscountType {
    NONE,
    /** A product taken in exchange for the customer's points. */
    CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT,
    /** The whole order's discount. */
    ENTIRE_DISCOUNT,
    /** A line free or cheaper for a customer holding a pass product. */
    CUSTOMER_PASS_PRODUCT_DISCOUNT
}
