package transport;

/**
 * The byte link under {@code comm.frame.CommProtocol}: reads up to a given number of bytes, writes,
 * drops pending input, and tells whether the link is up.
 */
public interface Channel {

    byte[] recv(int len);

    void send(byte[] data);

    void reset();

    boolean isConnected();
}
