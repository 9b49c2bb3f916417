package adyen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for an Adyen payment terminal and its terminal API (its local "sync" endpoint, JSON
 * SaleToPOIRequest in, SaleToPOIResponse out), which is not rebuilt here: on 127.0.0.1 at a port
 * given. A payment request for this terminal (its POIID) in its currency is put to the card held
 * to it (insertCard: the money it can pay): the terminal adds its surcharge (a percentage of the
 * amount, as the terminal is set up) and approves when the card covers the total (Result
 * Success, the authorised amount, the surcharge and a transaction id), else refuses.
 */
public final class AdyenTerminal {
    private final HttpServer server;
    private final String poiId;
    private final String currency;
    private final BigDecimal surchargePercent;
    private BigDecimal card;
    private int transactions;

    private AdyenTerminal(int port, String poiId, String currency, BigDecimal surchargePercent) throws IOException {
        this.poiId = poiId;
        this.currency = currency;
        this.surchargePercent = surchargePercent;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sync", this::handle);
    }

    public static AdyenTerminal start(int port, String poiId, String currency, BigDecimal surchargePercent) throws IOException {
        AdyenTerminal terminal = new AdyenTerminal(port, poiId, currency, surchargePercent);
        terminal.server.start();
        return terminal;
    }

    /** The terminal API's address (what the store's Adyen configuration names). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
    }

    public void stop() {
        server.stop(0);
    }

    /** A card held to the terminal that can pay this much (null: none). */
    public synchronized void insertCard(BigDecimal available) {
        card = available;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(request.getAsJsonObject("SaleToPOIRequest"));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(JsonObject request) {
        JsonObject header = request.getAsJsonObject("MessageHeader");
        JsonObject payment = request.getAsJsonObject("PaymentRequest");
        JsonObject amounts = payment.getAsJsonObject("PaymentTransaction").getAsJsonObject("AmountsReq");
        BigDecimal amount = amounts.get("RequestedAmount").getAsBigDecimal();
        BigDecimal surcharge = amount.multiply(surchargePercent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        String refusal = null;
        if (!poiId.equals(header.get("POIID").getAsString())) {
            refusal = "NotFound: no terminal " + header.get("POIID").getAsString();
        } else if (!currency.equals(amounts.get("Currency").getAsString())) {
            refusal = "NotAllowed: currency " + amounts.get("Currency").getAsString();
        } else if (amount.signum() <= 0) {
            refusal = "NotAllowed: amount";
        } else if (card == null) {
            refusal = "Cancel: no card presented";
        } else if (card.compareTo(amount.add(surcharge)) < 0) {
            refusal = "Refusal: not enough balance";
        }
        JsonObject result = new JsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("Result", refusal == null ? "Success" : "Failure");
        if (refusal != null) {
            response.addProperty("ErrorCondition", refusal.substring(0, refusal.indexOf(':')));
            response.addProperty("AdditionalResponse", refusal);
        } else {
            card = card.subtract(amount.add(surcharge));
            transactions++;
            JsonObject paid = new JsonObject();
            paid.addProperty("Currency", currency);
            paid.addProperty("AuthorizedAmount", amount.add(surcharge));
            paid.addProperty("SurchargeAmount", surcharge);
            JsonObject paymentResult = new JsonObject();
            paymentResult.add("AmountsResp", paid);
            result.add("PaymentResult", paymentResult);
            JsonObject transaction = new JsonObject();
            transaction.addProperty("TransactionID", poiId + "-" + transactions);
            JsonObject poiData = new JsonObject();
            poiData.add("POITransactionID", transaction);
            result.add("POIData", poiData);
        }
        result.add("Response", response);
        JsonObject saleData = new JsonObject();
        saleData.add("SaleTransactionID", payment.getAsJsonObject("SaleData").get("SaleTransactionID"));
        result.add("SaleData", saleData);
        JsonObject body = new JsonObject();
        body.add("MessageHeader", header);
        body.add("PaymentResponse", result);
        JsonObject answer = new JsonObject();
        answer.add("SaleToPOIResponse", body);
        return answer;
    }
}
