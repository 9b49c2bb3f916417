/*
 * Starts a local HTTP server that counts requests and answers only after a 3 s pause, sends one
 * appointment call to it through the app's request queue, and checks that the answer arrives
 * without error and that the server saw exactly one request.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/** A call that changes data (a refund, a new appointment) is sent once, however long the cloud takes to answer. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void aSlowAnswerIsWaitedForAndTheCallIsNotSentAgain() throws IOException {
        AtomicInteger received = new AtomicInteger();
        // Port 0 lets the system pick a free port; the real one is read back when the URL is
        // built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor runs each exchange on its own thread, so the 3 s sleep does not block
        // the server's dispatch.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            // Counted before the pause, so a second send made while the first is waiting would
            // show up as 2.
            received.incrementAndGet();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] answer = "{\"status\":\"success\",\"result\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        slow.start();
        try {
            // A one-slot array, because the listener lambda can only capture an effectively final
            // local.
            ApiRespondData<?>[] answered = new ApiRespondData<?>[1];
            ManagerApp.getRequestQueue().add(new ApiRequest<>("http://127.0.0.1:" + slow.getAddress().getPort() + "/pos/v1/appointment/add",
                    new HashMap<String, Object>(), Object.class, "slow").setResponseListener(data -> answered[0] = data));
            // Waits up to 10 s, well past the 3 s pause.
            CloudStandIn.idleUntil(() -> answered[0] != null);
            assertNull(answered[0].getVolleyError());
            assertEquals(1, received.get());
        } finally {
            slow.stop(0);
        }
    }
}
