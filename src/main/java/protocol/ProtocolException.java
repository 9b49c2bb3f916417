package protocol;

/**
 * The failure {@code comm.frame.CommProtocol} throws; callers catch it as
 * {@link exception.ProtocolException}.
 */
public class ProtocolException extends exception.ProtocolException {

    public ProtocolException(int code) {
        super(code);
    }
}
