package ticket;

/** The end of a customer (stored-value) payment: it went through, or why not. */
public interface PayCallback {
    void success();

    void error(String errorMsg);
}
