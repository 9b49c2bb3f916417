package cn.valririo.www.pay;

/** How a payment ended. */
public interface PayCallback {
    void onSuccess();

    void error();
}
