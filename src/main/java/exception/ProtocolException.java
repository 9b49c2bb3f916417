package exception;

/**
 * A frame protocol failure, carrying one of the negative protocol codes (-100 to -110).
 */
public class ProtocolException extends Exception {

    private final int code;

    public ProtocolException(int code) {
        super("protocol error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
