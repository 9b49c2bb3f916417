package mode;

import cn.valririo.www.mo.Product;

/**
 * One mode of the main sales screen (sale, refund, stock check, discard, flow in/out, ...): the
 * main screen holds one current mode and hands it the products that are picked or scanned.
 */
public interface ActiveMode {
    /** Sets up the screen for this mode. */
    void onEnter();

    /** Takes a picked or scanned product into this mode's list. */
    void addProduct(Product product);

    /** The mode's confirm button (checkout, finish the check, ...). */
    void confirm();

    /** Asks to leave the mode; false when it stays (e.g. after asking the user). */
    boolean canLeave();

    /** canLeave, as the bake-list callback (KdsBakeCallback) names it. */
    default boolean exit() {
        return canLeave();
    }

    /** onEnter, as the bake-list callback (KdsBakeCallback) names it. */
    default void enter() {
        onEnter();
    }
}
