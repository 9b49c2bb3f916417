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
 * cancel an order not paid yet; the multi-code lookup (the customer a pay code belongs to,
 * "payCodeCustomers" of cloud-store.json); the customers' coupons, redeemed once
 * ("customerCoupons"), shopping cards and prepaid cards with their balances and dates
 * ("shoppingCards", "prepaidCards"), and the group-buy platforms' vouchers, looked up and verified
 * once ("groupBuyVouchers").
 */
final class PayGateway {
    private final JsonObject store;
    /** The gateway's orders by the till's order number. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long serial = 4200000000L;
    /** The coupons redeemed and the vouchers verified (their codes). */
    private final java.util.Set<String> used = new java.util.HashSet<>();

    PayGateway(JsonObject store) {
        this.store = store;
    }

    void addTo(Map<String, Function<JsonObject, Object>> endpoints) {
        endpoints.put("pos/v1/pay/onlinePay", this::pay);
        endpoints.put("pos/v1/pay/queryStatus", this::queryStatus);
        endpoints.put("pos/v1/pay/cancel", this::cancel);
        endpoints.put("pos/v1/pay/scanCancel", this::scanCancel);
        endpoints.put("pos/V1/Customer/AuthMutiCodeToCustomer", this::customerOfCode);
        endpoints.put("pos/v1/customer/queryCoupons", this::customerCoupons);
        endpoints.put("pos/v1/customer/useCoupon", this::useCoupon);
        endpoints.put("pos/v1/customer/queryShoppingCards", body -> cardsOf("shoppingCards", body));
        endpoints.put("pos/v1/customer/queryPrepaidCards", body -> cardsOf("prepaidCards", body));
        endpoints.put("pos/v1/tuangou/prepare", this::prepareVoucher);
        endpoints.put("pos/v1/tuangou/verify", this::verifyVouchers);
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

    private com.google.gson.JsonArray list(String name) {
        return store.has(name) ? store.getAsJsonArray(name) : new com.google.gson.JsonArray();
    }

    /** The customer's coupons not redeemed yet, as the till reads them (code and its promotion coupon). */
    private Object customerCoupons(JsonObject body) {
        long customerUid = required(body, "customerUid").getAsLong();
        com.google.gson.JsonArray coupons = new com.google.gson.JsonArray();
        for (JsonElement entry : list("customerCoupons")) {
            JsonObject coupon = entry.getAsJsonObject();
            if (coupon.get("customerUid").getAsLong() == customerUid && !used.contains(coupon.get("code").getAsString())) {
                JsonObject promotion = new JsonObject();
                promotion.add("uid", coupon.get("uid"));
                promotion.add("name", coupon.get("name"));
                promotion.add("promotionCouponCode", coupon.get("code"));
                JsonObject held = new JsonObject();
                held.add("code", coupon.get("code"));
                held.add("promotionCoupon", promotion);
                coupons.add(held);
            }
        }
        return coupons;
    }

    /** Redeems a coupon once; an unknown one or one redeemed before is refused. */
    private Object useCoupon(JsonObject body) {
        String code = required(body, "code").getAsString();
        for (JsonElement entry : list("customerCoupons")) {
            if (entry.getAsJsonObject().get("code").getAsString().equals(code)) {
                if (!used.add(code)) {
                    throw new CloudApiServer.ApiError(3102, "coupon " + code + " was used already");
                }
                return code;
            }
        }
        throw new CloudApiServer.ApiError(3101, "no coupon " + code);
    }

    /** The customer's cards of the list that pay today: started, not expired, with money left. */
    private Object cardsOf(String name, JsonObject body) {
        long customerUid = required(body, "customerUid").getAsLong();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        com.google.gson.JsonArray cards = new com.google.gson.JsonArray();
        for (JsonElement entry : list(name)) {
            JsonObject card = entry.getAsJsonObject();
            boolean started = !card.has("startUseDateTime") || card.get("startUseDateTime").getAsString().compareTo(today) <= 0;
            boolean expired = card.has("expireDateTime") && card.get("expireDateTime").getAsString().compareTo(today) < 0;
            if (card.get("customerUid").getAsLong() == customerUid && started && !expired && card.get("balance").getAsBigDecimal().signum() > 0) {
                cards.add(card);
            }
        }
        return cards;
    }

    private JsonObject voucher(String code) {
        for (JsonElement entry : list("groupBuyVouchers")) {
            if (entry.getAsJsonObject().get("couponCode").getAsString().equals(code)) {
                return entry.getAsJsonObject();
            }
        }
        throw new CloudApiServer.ApiError(3201, "no group-buy voucher " + code);
    }

    /** A voucher the payer shows: what it is worth; one verified before is refused. */
    private Object prepareVoucher(JsonObject body) {
        JsonObject voucher = voucher(required(body, "couponCode").getAsString());
        if (used.contains(voucher.get("couponCode").getAsString())) {
            throw new CloudApiServer.ApiError(3202, "voucher " + voucher.get("couponCode").getAsString() + " was verified already");
        }
        return voucher;
    }

    /** Verifies the sale's vouchers together: all of them, or none when one is unknown or verified before. */
    private Object verifyVouchers(JsonObject body) {
        com.google.gson.JsonArray codes = required(body, "couponCodes").getAsJsonArray();
        for (JsonElement code : codes) {
            prepareVoucher(voucherBody(code.getAsString()));
        }
        com.google.gson.JsonArray verified = new com.google.gson.JsonArray();
        for (JsonElement code : codes) {
            used.add(code.getAsString());
            JsonObject answer = new JsonObject();
            answer.add("couponCode", code);
            answer.add("orderSn", body.get("orderSn"));
            verified.add(answer);
        }
        return verified;
    }

    private static JsonObject voucherBody(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("couponCode", code);
        return body;
    }
}
