package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stands in for a network receipt or label printer (ESC/POS over a raw TCP socket, as on port
 * 9100): it listens on 127.0.0.1 at the port the settings name ("printerIpInfo",
 * "labelPrinterIpInfo"...) and keeps every byte it is sent, readable as text (GBK, the printer's
 * code page) with the ESC/POS commands in it.
 * Alone: {@code java printer.NetworkPrinter 9100} prints what each job sent.
 */
public class NetworkPrinter implements AutoCloseable {
    private static final Charset GBK = Charset.forName("GBK");
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final boolean echo;

    private NetworkPrinter(int port, boolean echo) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.echo = echo;
        Thread thread = new Thread(this::serve, "printer-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** A printer on the port (0: a free one). */
    public static NetworkPrinter start(int port) throws IOException {
        return new NetworkPrinter(port, false);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** All that the printer was sent, as text. */
    public synchronized String text() {
        return new String(received.toByteArray(), GBK);
    }

    /** Waits up to timeoutMillis for the text to hold the part; whether it does. */
    public boolean waitFor(String part, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            while (!text().contains(part) && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return text().contains(part);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    job.write(buffer, 0, n);
                }
                synchronized (this) {
                    received.write(job.toByteArray());
                    notifyAll();
                }
                if (echo) {
                    System.out.println(new String(job.toByteArray(), GBK));
                }
            } catch (IOException e) {
                // the printer was closed, or a sender went away: it goes on listening while open
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        new NetworkPrinter(Integer.parseInt(args[0]), true);
        Thread.currentThread().join();
    }
}
