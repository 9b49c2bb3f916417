package pay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the AllInHK payment terminal (card, scan and Octopus), which is not here: its
 * HTTP service (POST /trans, JSON in and out) on 127.0.0.1 at the port AllInHkPayHelper asks
 * (9801). A card (or the payer's code, or an Octopus card) is held to it with the money it can
 * pay (presentCard); a payment (BUSINESS_ID 100100001, 100300001, 100300002, 900200004) in the
 * terminal's currency is approved (REJCODE 00 with trace, reference and ticket numbers) when the
 * card covers it, else declined; a void (200100001, 200300001, 900200005) takes back a payment
 * of its trace number, a refund (300100001, 300300001) one of its reference or ticket number, once;
 * a query (900200003) and a check (900100020) answer with the last transaction.
 * Run alone: java pay.AllInHkTerminal.
 */
public final class AllInHkTerminal {
    private final HttpServer server;
    private final String currency;
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private JsonObject last;
    private BigDecimal card;
    private int trace;

    private AllInHkTerminal(int port, String currency) throws IOException {
        this.currency = currency;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/trans", this::handle);
    }

    /** The terminal on 127.0.0.1:port, taking payments in the currency (HKD, SGD). */
    public static AllInHkTerminal start(int port, String currency) throws IOException {
        AllInHkTerminal terminal = new AllInHkTerminal(port, currency);
        terminal.server.start();
        return terminal;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(9801, "HKD").presentCard(new BigDecimal("1000"));
        System.out.println("AllInHK terminal stand-in at 127.0.0.1:9801");
    }

    /** A card held to the terminal that can pay this much (null: none). */
    public synchronized void presentCard(BigDecimal available) {
        card = available;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(request);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject reject(String code, String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("REJCODE", code);
        answer.addProperty("REJCODE_CN", reason);
        return answer;
    }

    private static BigDecimal amountOf(JsonObject request) {
        return new BigDecimal(request.get("AMOUNT").getAsString()).movePointLeft(2);
    }

    private JsonObject answer(JsonObject request) {
        String business = request.has("BUSINESS_ID") ? request.get("BUSINESS_ID").getAsString() : "";
        switch (business) {
            case "100100001":
            case "100300001":
            case "100300002":
            case "900200004":
                return pay(request, business);
            case "200100001":
            case "200300001":
            case "900200005":
                return takeBack(request, "TRACE_NO", "ORIG_TRACE_NO");
            case "300100001":
                return takeBack(request, "REF_NO", "ORIG_REF_NO");
            case "300300001":
                return takeBack(request, "TRANS_TICKET_NO", "ORIG_TRANS_TICKET_NO");
            case "900200003":
            case "900100020":
                return last == null ? reject("25", "no transaction") : last;
            default:
                return reject("12", "unknown business " + business);
        }
    }

    private JsonObject pay(JsonObject request, String business) {
        if (!"900200004".equals(business) && !currency.equals(request.has("CURRENCY") ? request.get("CURRENCY").getAsString() : "")) {
            return reject("13", "currency not taken");
        }
        BigDecimal amount = amountOf(request);
        if (amount.signum() <= 0) {
            return reject("13", "invalid amount");
        }
        if (card == null) {
            return reject("A9", "no card");
        }
        if (card.compareTo(amount) < 0) {
            return reject("51", "insufficient funds");
        }
        card = card.subtract(amount);
        trace++;
        JsonObject answer = new JsonObject();
        answer.addProperty("REJCODE", "00");
        answer.addProperty("BUSINESS_ID", business);
        answer.addProperty("AMOUNT", request.get("AMOUNT").getAsString());
        answer.addProperty("TRACE_NO", String.format("%06d", trace));
        answer.addProperty("REF_NO", String.format("%012d", 880000000000L + trace));
        answer.addProperty("TRANS_TICKET_NO", "T" + request.get("TRANS_ORDER_NO").getAsString());
        answer.add("TRANS_ORDER_NO", request.get("TRANS_ORDER_NO"));
        payments.put(answer.get("TRACE_NO").getAsString(), answer);
        last = answer;
        return answer;
    }

    /** A void or refund of the payment whose number (field) the request names (origField); once. */
    private JsonObject takeBack(JsonObject request, String field, String origField) {
        String wanted = request.has(origField) ? request.get(origField).getAsString() : "";
        for (JsonObject payment : payments.values()) {
            if (payment.get(field).getAsString().equals(wanted) && !payment.has("TAKEN_BACK")) {
                if (amountOf(request).compareTo(amountOf(payment)) > 0) {
                    return reject("13", "more than was paid");
                }
                payment.addProperty("TAKEN_BACK", true);
                trace++;
                JsonObject answer = new JsonObject();
                answer.addProperty("REJCODE", "00");
                answer.add("BUSINESS_ID", request.get("BUSINESS_ID"));
                answer.addProperty("TRACE_NO", String.format("%06d", trace));
                answer.add(origField, request.get(origField));
                last = answer;
                return answer;
            }
        }
        return reject("25", "no payment " + wanted);
    }
}
