package listener;

/** The end of a payment step: it went through, or why not. */
public interface PayListener {
    void success();

    void error(String msg);
}
