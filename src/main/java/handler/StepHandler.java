package handler;

import cn.valririo.www.mo.Product;

/**
 * One step of the chain a picked or scanned product runs through before it lands in the cart.
 * A step that applies to the product runs onHandle; true passes the product on to the next
 * step, false stops here (the step opened a page or a dialog and goes on from its answer).
 */
public abstract class StepHandler {
    protected StepHandler next;

    public void setNext(StepHandler next) {
        this.next = next;
    }

    public void handle(Product product) {
        if (!applies(product) || onHandle(product)) {
            if (next != null) {
                next.handle(product);
            }
        }
    }

    /** Whether this step has anything to do for the product. */
    protected boolean applies(Product product) {
        return true;
    }

    protected boolean onHandle(Product product) {
        return true;
    }
}
