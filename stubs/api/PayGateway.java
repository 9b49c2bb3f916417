package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for what the cloud does with the checkout's payments (part of the cloud API
 * stand-in, CloudApiServer): the payment gateways behind it (WeChat Pay, Alipay, UnionPay scan
 * pay), which take a payer's code once, report the order paid when its state is asked and
 * cancel an order not paid yet; and the multi-code lookup (the customer a pay code belongs to,
 * "payCodeCustomers" of cloud-store.json).
 */
final class PayGateway {
    private final JsonObject store;
    /** The gateway's orders by the till's order number. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long serial = 4200000000L;

    PayGateway(JsonObject store) {
        this.store = store;
    }

    void addTo(Map<String, Function<JsonObject, Object>> endpoints) {
        endpoints.put("pos/v1/pay/onlinePay", this::pay);
        endpoints.put("pos/v1/pay/queryStatus", this::queryStatus);
        endpoints.put("pos/v1/pay/cancel", this::cancel);
        endpoints.put("pos/v1/pay/scanCancel", this::scanCancel);
        endpoints.put("pos/V1/Customer/AuthMutiCodeToCustomer", this::customerOfCode);
    }

    private static JsonElement required(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            throw new CloudApiServer.ApiError(400, "missing " + name);
        }
        return value;
    }

    /** The wallet that issued a payer's code, by its digits; null: no pay code. */
    static String walletOf(String code) {
        if (code == null || !code.matches("\\d+")) {
            return null;
        }
        int head = Integer.parseInt(code.substring(0, 2));
        if (code.length() == 18 && head >= 10 && head <= 15) {
            return "WeChat";
        }
        if (code.length() >= 16 && code.length() <= 24 && head >= 25 && head <= 30) {
            return "Alipay";
        }
        if (code.length() == 19 && head == 62) {
            return "UnionPay";
        }
        return null;
    }

    /** The wallet a pay method takes (WeChat 11, Alipay 13); null: any. */
    private static String walletOfMethod(int payMethodCode) {
        return payMethodCode == 11 ? "WeChat" : payMethodCode == 13 ? "Alipay" : null;
    }

    /** Takes the payer's code for the order: the order waits for the payer until its state is asked. */
    private Object pay(JsonObject body) {
        String orderNo = required(body, "orderNo").getAsString();
        String code = body.has("payCode") && !body.get("payCode").isJsonNull() ? body.get("payCode").getAsString() : null;
        int method = required(body, "payMethodCode").getAsInt();
        BigDecimal amount = required(body, "amount").getAsBigDecimal();
        JsonObject held = orders.get(orderNo);
        if (held != null && !"cancelled".equals(held.get("payState").getAsString())) {
            return held;
        }
        String wallet = walletOf(code);
        if (wallet == null) {
            throw new CloudApiServer.ApiError(4101, "not a pay code: " + code);
        }
        if (walletOfMethod(method) != null && !walletOfMethod(method).equals(wallet)) {
            throw new CloudApiServer.ApiError(4102, wallet + " code does not pay by " + walletOfMethod(method));
        }
        for (JsonObject order : orders.values()) {
            if (order.get("payCode").getAsString().equals(code)) {
                throw new CloudApiServer.ApiError(4103, "pay code " + code + " was used already");
            }
        }
        if (amount.signum() <= 0) {
            throw new CloudApiServer.ApiError(4104, "nothing to pay");
        }
        JsonObject order = new JsonObject();
        serial++;
        order.addProperty("orderNo", orderNo);
        order.addProperty("payCode", code);
        order.addProperty("payMethodCode", method);
        order.addProperty("localOrderNo", "L" + orderNo + "-" + serial);
        order.addProperty("externalOrderNo", String.valueOf(serial));
        order.addProperty("receiptAmount", amount);
        order.addProperty("thirdPartReceiptAmount", amount);
        order.addProperty("payState", "paying");
        orders.put(orderNo, order);
        return order;
    }

    private JsonObject order(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null) {
            throw new CloudApiServer.ApiError(4004, "no payment of order " + orderNo);
        }
        return order;
    }

    /** The order's state; the payer confirms a waiting order by the time it is asked. */
    private Object queryStatus(JsonObject body) {
        JsonObject order = order(required(body, "orderNo").getAsString());
        if ("paying".equals(order.get("payState").getAsString())) {
            order.addProperty("payState", "paid");
        }
        return order;
    }

    private JsonObject byLocalOrderNo(String localOrderNo) {
        for (JsonObject order : orders.values()) {
            if (order.get("localOrderNo").getAsString().equals(localOrderNo)) {
                return order;
            }
        }
        throw new CloudApiServer.ApiError(4004, "no payment " + localOrderNo);
    }

    /** Cancels an order not paid yet; a paid one stays paid ("payed"). */
    private Object cancel(JsonObject body) {
        JsonObject order = byLocalOrderNo(required(body, "localOrderNo").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("payed", "paid".equals(order.get("payState").getAsString()));
        if ("paying".equals(order.get("payState").getAsString())) {
            order.addProperty("payState", "cancelled");
        }
        return result;
    }

    /** The payment made with a scanned code is cancelled (its money goes back to the payer). */
    private Object scanCancel(JsonObject body) {
        String code = required(body, "payCode").getAsString();
        for (JsonObject order : orders.values()) {
            if (order.get("payCode").getAsString().equals(code) && !"cancelled".equals(order.get("payState").getAsString())) {
                order.addProperty("payState", "cancelled");
                return order;
            }
        }
        throw new CloudApiServer.ApiError(4004, "no payment with code " + code);
    }

    /** The customer whose wallet issued the pay code (multi-code pay); none: no result. */
    private Object customerOfCode(JsonObject body) {
        String code = required(body, "payCode").getAsString();
        if (!store.has("payCodeCustomers")) {
            return null;
        }
        for (JsonElement entry : store.getAsJsonArray("payCodeCustomers")) {
            JsonObject owner = entry.getAsJsonObject();
            if (owner.get("payCode").getAsString().equals(code)) {
                JsonObject customer = new JsonObject();
                customer.add("uid", owner.get("customerUid"));
                customer.addProperty("travel", owner.has("travel") && owner.get("travel").getAsBoolean());
                return customer;
            }
        }
        return null;
    }
}
