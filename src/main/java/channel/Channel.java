package channel;

/**
 * The channel the PAX link hands to {@code comm.frame.CommProtocol}: the same link as
 * {@link transport.Channel}.
 */
public interface Channel extends transport.Channel {
}
