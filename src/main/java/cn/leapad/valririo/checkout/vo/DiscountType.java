package cn.leapad.valririo.checkout.vo;

/** A kind of discount a cart line can carry; NONE: the line is at its own price. */
public enum DiscountType {
    NONE
}
