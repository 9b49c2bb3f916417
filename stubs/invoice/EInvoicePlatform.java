/*
 * Serves three JSON endpoints on loopback, each run under the server's lock and always answered
 * with HTTP 200, with success or refusal carried in the body's code. Invoice numbers come from one
 * counter with the fixed prefix AB, shared by every seller and period, so they never repeat while
 * the process runs. Upload takes only a number booked under the same seller and period with its
 * matching random number, and void only one that seller uploaded, each once.
 */
package invoice;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Taiwan e-invoice platform (the tax authority's value-added centre that
 * invoice.DeviceFeatures talks to), which is not here: a small HTTP server on 127.0.0.1. POST
 * /book {sellerId, period, count} books the next invoice numbers of the seller's period (their
 * sequence, random number and encrypted data); POST /upload {sellerId, period, invoiceNo,
 * randomNumber, date, buyer, ticketSn} takes an invoice of a number booked to that seller for that
 * period with its random number, once; POST /void {sellerId, invoiceNo, ticketSn} voids an invoice
 * the seller uploaded, once. Answers {"code":0,"data":..} or {"code":n,"message":..}.
 * Run alone: java invoice.EInvoicePlatform [port].
 */
public final class EInvoicePlatform {
    private final HttpServer server;
    /** Each seller's and period's numbers booked, by number. */
    private final Map<String, Map<String, JsonObject>> booked = new HashMap<>();
    private final Map<String, JsonObject> uploaded = new LinkedHashMap<>();
    private int nextNumber = 10000000;

    private EInvoicePlatform(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/book", exchange -> handle(exchange, this::book));
        server.createContext("/upload", exchange -> handle(exchange, this::upload));
        server.createContext("/void", exchange -> handle(exchange, this::voidInvoice));
    }

    public static EInvoicePlatform start(int port) throws IOException {
        EInvoicePlatform platform = new EInvoicePlatform(port);
        platform.server.start();
        return platform;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("e-invoice platform stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18090).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The invoices taken, in order (their number, ticket and upload). */
    public synchronized List<JsonObject> uploadedInvoices() {
        return new ArrayList<>(uploaded.values());
    }

    private interface Handler {
        JsonObject answer(JsonObject request);
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data;
            synchronized (this) {
                data = handler.answer(request);
            }
            answer.addProperty("code", 0);
            answer.add("data", data);
        } catch (Refused e) {
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "bad request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject request, String name) {
        if (!request.has(name) || request.get(name).isJsonNull()) {
            throw new Refused(401, "missing " + name);
        }
        return request.get(name).getAsString();
    }

    /** The next numbers of the seller's period, each with its sequence in the batch, random number and encrypted data. */
    private JsonObject book(JsonObject request) {
        String seller = text(request, "sellerId");
        String period = text(request, "period");
        int count = request.has("count") ? request.get("count").getAsInt() : 50;
        if (!period.matches("\\d{5}")) {
            throw new Refused(402, "no period " + period);
        }
        Map<String, JsonObject> numbers = booked.computeIfAbsent(seller + "/" + period, key -> new LinkedHashMap<>());
        JsonArray batch = new JsonArray();
        for (int i = 1; i <= count; i++) {
            String number = "AB" + nextNumber++;
            JsonObject entry = new JsonObject();
            entry.addProperty("invoicenumber", number);
            entry.addProperty("sequence", i);
            // The random number here is the hash of seller plus number, taken modulo 10000 and
            // padded to four digits. The encrypted data is a hex hash of period, number and
            // seller. Both are therefore the same every time for the same inputs, rather than
            // values drawn at random.
            entry.addProperty("randomnumber", String.format("%04d", Math.abs((seller + number).hashCode()) % 10000));
            entry.addProperty("encryptdata", Integer.toHexString((period + number + seller).hashCode()));
            numbers.put(number, entry);
            batch.add(entry);
        }
        JsonObject details = new JsonObject();
        details.add("eInvNumber", batch);
        JsonObject result = new JsonObject();
        result.addProperty("period", period);
        result.add("BookingDetails", details);
        return result;
    }

    private JsonObject upload(JsonObject request) {
        String seller = text(request, "sellerId");
        String period = text(request, "period");
        String number = text(request, "invoiceNo");
        JsonObject entry = booked.getOrDefault(seller + "/" + period, new HashMap<>()).get(number);
        if (entry == null) {
            throw new Refused(403, "invoice " + number + " is not booked to seller " + seller + " for " + period);
        }
        if (!entry.get("randomnumber").getAsString().equals(text(request, "randomNumber"))) {
            throw new Refused(404, "wrong random number for invoice " + number);
        }
        if (uploaded.containsKey(number)) {
            throw new Refused(405, "invoice " + number + " was uploaded already");
        }
        JsonObject invoice = request.deepCopy();
        uploaded.put(number, invoice);
        return invoice;
    }

    private JsonObject voidInvoice(JsonObject request) {
        String number = text(request, "invoiceNo");
        JsonObject invoice = uploaded.get(number);
        if (invoice == null || !invoice.get("sellerId").getAsString().equals(text(request, "sellerId"))) {
            throw new Refused(406, "invoice " + number + " was not uploaded by seller " + text(request, "sellerId"));
        }
        if (invoice.has("voided")) {
            throw new Refused(407, "invoice " + number + " was voided already");
        }
        invoice.addProperty("voided", true);
        return invoice;
    }
}
