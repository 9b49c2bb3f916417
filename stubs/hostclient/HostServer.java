package hostclient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the restaurant's LAN host (the host till that holds the tables' orders for the
 * other tills), which is not part of this code: a small HTTP server on 127.0.0.1, answering in the
 * app's envelope ({"status":"success"} or {"status":"error","errorCode":n,"messages":[..]}).
 * POST tables/lock {till, tableUid, groupUid} locks a table to the till (a table another till
 * holds is refused); POST tables/status {till, tableUid, groupUid, additionalInfo} keeps the
 * table's status, unless another till holds it. Run alone: java hostclient.HostServer [port].
 */
public final class HostServer {
    private final HttpServer server;
    /** The till holding each table. */
    private final Map<Long, String> locks = new HashMap<>();
    private final Map<Long, JsonObject> statuses = new HashMap<>();

    private HostServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tables/lock", exchange -> handle(exchange, true));
        server.createContext("/tables/status", exchange -> handle(exchange, false));
    }

    public static HostServer start(int port) throws IOException {
        HostServer host = new HostServer(port);
        host.server.start();
        return host;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("LAN host stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18070).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The till holding the table (null: none). */
    public synchronized String lockOf(long tableUid) {
        return locks.get(tableUid);
    }

    /** The table's status as the host keeps it (null: none sent). */
    public synchronized JsonObject statusOf(long tableUid) {
        return statuses.get(tableUid);
    }

    private void handle(HttpExchange exchange, boolean lock) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            long table = request.get("tableUid").getAsLong();
            String till = request.get("till").getAsString();
            String holder = locks.get(table);
            if (holder != null && !holder.equals(till)) {
                answer.addProperty("status", "error");
                answer.addProperty("errorCode", 4090);
                JsonArray messages = new JsonArray();
                messages.add("table " + table + " is being paid at till " + holder);
                answer.add("messages", messages);
            } else {
                if (lock) {
                    locks.put(table, till);
                } else {
                    statuses.put(table, request);
                }
                answer.addProperty("status", "success");
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
