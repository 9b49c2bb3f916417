package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stands in for the store's cloud API server (the host behind ApiConfig.host), and for the Hys
 * member service (myshopapi) that the Hys customer-pay screen asks; neither is part of this code.
 * A small HTTP server on 127.0.0.1 only: each endpoint the app calls takes the JSON body the app
 * posts and answers from what it was sent or holds, in the envelope the client reads
 * ({"status":"success","result":...} or {"status":"error","errorCode":n,"messages":[...]}).
 * It holds the discard records, appointments, handovers, sales (their refunds and reversals, the
 * payments' state) and case unpacks it was sent, the
 * RFID tags received and the abnormal tags reported (the cloud ERP and supply warehouse), the
 * bakery kitchen orders, appointment messages and pictures sent,
 * tokens it issued, and what the stores have in the cloud (customers, chain stores, bakery KDS
 * clients, production stores, the parent accounts' VIP flow service, app upgrades on offer and
 * their packages, each store's config, products and their stocks, sync changes, extra barcodes,
 * case relations, couriers' goods types, takeout orders, product pictures) read from cloud-store.json
 * next to this file (the pictures from images/ beside it, served at /images/); what belongs to a
 * store is answered to that store (the body's userId) only.
 * Run alone: java api.CloudApiServer [settings file]; the port is the one of "serverUrl" in the
 * settings file (pos.properties).
 */
public final class CloudApiServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Function<JsonObject, Object>> endpoints = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, JsonObject> discards = new LinkedHashMap<>();
    private final Map<Long, JsonObject> appointments = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, JsonArray> unpacks = new HashMap<>();
    private final List<JsonObject> handovers = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<JsonElement> tickets = new ArrayList<>();
    private final Set<String> receivedTags = new HashSet<>();
    private final List<JsonObject> abnormalTagReports = new ArrayList<>();
    private final List<JsonObject> kdsBakePrints = new ArrayList<>();
    private final List<String> appointmentMessages = new ArrayList<>();
    private final Map<String, Integer> uploadedImages = new HashMap<>();
    private final JsonObject store;
    private final JsonArray customers;

    /** An answer of status error. */
    static final class ApiError extends RuntimeException {
        final int code;
        final Object result;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object result) {
            super(message);
            this.code = code;
            this.result = result;
        }
    }

    private CloudApiServer(int port, JsonObject store) throws IOException {
        this.store = store;
        customers = list("customers");
        for (JsonElement product : list("products")) {
            JsonObject held = product.getAsJsonObject().deepCopy();
            held.addProperty("stockId", ids.incrementAndGet());
            products.put(held.get("uid").getAsLong(), held);
        }
        new PayGateway(store).addTo(endpoints);
        endpoints.put("pos/v1/discardInventory/add", this::addDiscard);
        endpoints.put("pos/v1/discardInventory/queryDiscardInventoryById", this::queryDiscard);
        endpoints.put("pos/v1/discardInventory/update", this::updateDiscard);
        endpoints.put("pos/v1/discardInventory/cancelDiscardInventory", this::cancelDiscard);
        endpoints.put("pos/v1/appointment/add", this::addAppointment);
        endpoints.put("pos/v1/appointment/query", this::queryAppointment);
        endpoints.put("pos/v1/appointment/updateTicket", this::updateAppointmentTicket);
        endpoints.put("pos/v1/appointment/cancel", this::cancelAppointment);
        endpoints.put("pos/v1/appointment/queryKdsBakes", this::queryKdsBakes);
        endpoints.put("pos/v1/appointment/queryProductionReceiveStoreConfig", this::queryProductionReceiveStoreConfig);
        endpoints.put("pos/v1/user/queryBrotherUsers", this::brotherUsers);
        endpoints.put("pos/v1/user/queryParentUserType1800VipUser", this::queryParentVipUser);
        endpoints.put("pos/v1/version/queryLatestUserUpdateVersion", this::queryLatestVersion);
        endpoints.put("pos/v1/customer/searchCustomers", this::searchCustomers);
        endpoints.put("pos/v1/oauth/token", this::issueToken);
        endpoints.put("pos/v1/cashier/handover", this::handover);
        endpoints.put("pos/v1/config/query", this::queryConfig);
        endpoints.put("pos/v1/sync/changes", this::syncChanges);
        endpoints.put("pos/v1/product/update-stock", this::updatedStocks);
        endpoints.put("pos/v1/product/unpackCaseProduct", this::unpackCaseProduct);
        endpoints.put("pos/v1/product/queryProductsByUids", this::queryProductsByUids);
        endpoints.put("pos/v1/product/multi-codes", this::multiCodes);
        endpoints.put("pos/v1/takeout/orders", this::takeoutOrders);
        endpoints.put("pos/v1/takeout/deliver-goods-type", this::deliverGoodsType);
        endpoints.put("pos/v1/ticket/upload", this::uploadTickets);
        endpoints.put("pos/v1/ticket/queryTicketsBySellTicket", this::ticketsBySellTicket);
        endpoints.put("pos/v1/pay/newPaymentQuery", this::paymentQuery);
        endpoints.put("pos/v1/customer/queryCustomer", this::queryCustomer);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/myshopapi/service/call", this::queryMember);
        server.createContext("/downloads/", this::download);
        server.createContext("/cloud-erp/rfid/modifyRFIDStatus", this::receiveRfidTags);
        endpoints.put("pos/v1/ChainStoreSupplyWarehouse/SubmitRfidAbnormalEpcData", this::reportAbnormalTags);
        endpoints.put("pos/v1/appointment/sendKdsBakePrint", this::sendKdsBakePrint);
        endpoints.put("pos/v1/appointment/sendNewAppointmentMessage", body -> appointmentMessages.add(required(body, "message").getAsString()));
        endpoints.put("pos/v1/image/upload", this::uploadImage);
        server.createContext("/images/", this::productImage);
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) holding the store of cloud-store.json. */
    public static CloudApiServer start(int port) throws IOException {
        return start(port, readStore());
    }

    /** Starts a server holding the given store (a test gives one read by readStore() and changed). */
    public static CloudApiServer start(int port, JsonObject store) throws IOException {
        CloudApiServer api = new CloudApiServer(port, store);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "pos.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("serverUrl").trim()).getPort();
        System.out.println("cloud API stand-in at " + start(port).baseUrl());
    }

    /** What cloud-store.json holds. */
    public static JsonObject readStore() throws IOException {
        File file = new File("stubs/api/cloud-store.json");
        if (!file.isFile()) {
            return new JsonObject();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        JsonObject answer = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            Function<JsonObject, Object> endpoint = endpoints.get(path);
            if (endpoint == null) {
                throw new ApiError(404, "unknown endpoint: " + path);
            }
            JsonObject body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Object result;
            synchronized (this) {
                result = endpoint.apply(body);
            }
            answer.addProperty("status", "success");
            answer.add("result", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
        } catch (ApiError e) {
            answer.addProperty("status", "error");
            answer.addProperty("errorCode", e.code);
            JsonArray messages = new JsonArray();
            messages.add(e.getMessage());
            answer.add("messages", messages);
            if (e.result != null) {
                answer.add("result", GSON.toJsonTree(e.result));
            }
        } catch (RuntimeException e) {
            answer.addProperty("status", "error");
            answer.addProperty("errorCode", 400);
            JsonArray messages = new JsonArray();
            messages.add("bad request: " + e);
            answer.add("messages", messages);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The Hys member service (myshop API): the members whose mobile number is the one asked for,
     * in that service's own answer {"data":[{"mobile":...,"name":...}]}.
     */
    private void queryMember(HttpExchange exchange) throws IOException {
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray members = new JsonArray();
        for (JsonElement element : customers) {
            JsonObject customer = element.getAsJsonObject();
            if (body.has("Mobile") && customer.get("tel").getAsString().equals(body.get("Mobile").getAsString())) {
                JsonObject member = new JsonObject();
                member.add("mobile", customer.get("tel"));
                member.add("name", customer.get("name"));
                members.add(member);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", members);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The cloud ERP (cloud-erp/rfid/modifyRFIDStatus, a JSON array of tags): each tag is marked
     * received; a tag received before is refused, and then none of them is taken.
     */
    private void receiveRfidTags(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            JsonArray tags = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            synchronized (this) {
                for (JsonElement tag : tags) {
                    String epc = required(tag.getAsJsonObject(), "rfidCardEpc").getAsString().toLowerCase();
                    if (receivedTags.contains(epc)) {
                        throw new ApiError(6001, "tag " + epc + " was received already");
                    }
                }
                for (JsonElement tag : tags) {
                    receivedTags.add(tag.getAsJsonObject().get("rfidCardEpc").getAsString().toLowerCase());
                }
            }
            answer.addProperty("status", "success");
            answer.addProperty("result", tags.size());
        } catch (ApiError e) {
            answer.addProperty("status", "error");
            answer.addProperty("errorCode", e.code);
            JsonArray messages = new JsonArray();
            messages.add(e.getMessage());
            answer.add("messages", messages);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The image host (GET /images/path): the picture of a product the store lists with that
     * image, a file under images/ next to cloud-store.json; any other path is not found.
     */
    private void productImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] bytes = null;
        synchronized (this) {
            for (JsonObject product : products.values()) {
                File file = new File("stubs/api/images", path);
                if (product.has("image") && product.get("image").getAsString().equals(path) && file.isFile()) {
                    bytes = java.nio.file.Files.readAllBytes(file.toPath());
                }
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The supply warehouse: the tags a store could not take, kept under the allocation plan's order number. */
    private Object reportAbnormalTags(JsonObject body) {
        JsonObject report = new JsonObject();
        report.add("allocationPlanOrderNo", required(body, "allocationPlanOrderNo"));
        report.add("cashierUid", body.get("cashierUid"));
        int tags = 0;
        for (JsonElement product : required(body, "productItems").getAsJsonArray()) {
            tags += required(product.getAsJsonObject(), "productEpcItems").getAsJsonArray().size();
        }
        if (tags == 0) {
            throw new ApiError(400, "no tags reported");
        }
        report.add("productItems", body.get("productItems"));
        abnormalTagReports.add(report);
        return report;
    }

    private static JsonElement required(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            throw new ApiError(400, "missing " + name);
        }
        return value;
    }

    // ---- discard records: added with status 1, updated while 1, cancelled to status 2 ----

    private Object addDiscard(JsonObject body) {
        long id = ids.incrementAndGet();
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("status", 1);
        for (String name : new String[]{"cashierUid", "confirmCashierUid", "remarks", "createdDateTime", "submitType", "originalDiscardInventoryId"}) {
            if (body.has(name)) {
                record.add(name, body.get(name));
            }
        }
        JsonArray items = required(body, "items").getAsJsonArray().deepCopy();
        if (items.isEmpty()) {
            throw new ApiError(400, "no items");
        }
        for (JsonElement item : items) {
            item.getAsJsonObject().addProperty("id", ids.incrementAndGet());
        }
        record.add("items", items);
        discards.put(id, record);
        return id;
    }

    private JsonObject discard(JsonElement id) {
        JsonObject record = discards.get(id.getAsLong());
        if (record == null) {
            throw new ApiError(1001, "discard inventory " + id.getAsString() + " not found");
        }
        return record;
    }

    private Object queryDiscard(JsonObject body) {
        JsonObject record = discard(required(body, "discardInventoryId")).deepCopy();
        JsonArray reverses = new JsonArray();
        for (JsonObject other : discards.values()) {
            if (other.has("originalDiscardInventoryId")
                    && other.get("originalDiscardInventoryId").getAsLong() == record.get("id").getAsLong()) {
                reverses.add(other);
            }
        }
        record.add("reverseDiscardInventories", reverses);
        return record;
    }

    private Object updateDiscard(JsonObject body) {
        JsonObject dto = required(body, "updateDto").getAsJsonObject();
        JsonObject record = discard(required(dto, "discardInventoryId"));
        if (record.get("status").getAsInt() != 1) {
            throw new ApiError(1002, "discard inventory " + record.get("id") + " can no longer be changed");
        }
        for (JsonElement change : required(dto, "updateItems").getAsJsonArray()) {
            JsonObject update = change.getAsJsonObject();
            JsonObject item = null;
            for (JsonElement candidate : record.getAsJsonArray("items")) {
                if (candidate.getAsJsonObject().get("id").getAsLong() == required(update, "id").getAsLong()) {
                    item = candidate.getAsJsonObject();
                }
            }
            if (item == null) {
                throw new ApiError(1003, "item " + update.get("id") + " is not in discard inventory " + record.get("id"));
            }
            item.add("quantity", required(update, "quantity"));
        }
        return record.get("id").getAsString();
    }

    private Object cancelDiscard(JsonObject body) {
        JsonObject record = discard(required(body, "discardInventoryId"));
        if (record.get("status").getAsInt() == 2) {
            throw new ApiError(1004, "discard inventory " + record.get("id") + " is already cancelled");
        }
        record.addProperty("status", 2);
        record.add("cancelCashierUid", body.get("cashierUid"));
        return record.get("id").getAsString();
    }

    // ---- appointments: kept by the uid the app gives them ----

    private Object addAppointment(JsonObject body) {
        long uid = required(body, "uid").getAsLong();
        if (!body.has("beginDateTime") || !body.get("beginDateTime").getAsString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            throw new ApiError(2005, "appointment " + uid + " has no pickup time");
        }
        if (appointments.containsKey(uid)) {
            throw new ApiError(2001, "appointment " + uid + " exists already");
        }
        JsonObject appointment = body.deepCopy();
        appointment.addProperty("status", 0);
        appointments.put(uid, appointment);
        return appointment;
    }

    /** Kitchen orders of appointments, each for a bakery KDS of the chain (kdsBakes): kept per KDS, one unknown refused. */
    private Object sendKdsBakePrint(JsonObject body) {
        JsonArray infos = required(body, "printInfos").getAsJsonArray();
        for (JsonElement info : infos) {
            String kdsNo = required(info.getAsJsonObject(), "kdsNo").getAsString();
            boolean known = false;
            for (JsonElement kds : list("kdsBakes")) {
                known |= kds.getAsJsonObject().get("clientNo").getAsString().equals(kdsNo);
            }
            if (!known) {
                throw new ApiError(2006, "no bakery KDS " + kdsNo);
            }
        }
        for (JsonElement info : infos) {
            kdsBakePrints.add(info.getAsJsonObject());
        }
        return infos.size();
    }

    /** A picture kept under its path (its size in bytes is the answer). */
    private Object uploadImage(JsonObject body) {
        String path = required(body, "path").getAsString();
        int size = java.util.Base64.getDecoder().decode(required(body, "content").getAsString()).length;
        uploadedImages.put(path, size);
        return path;
    }

    private JsonObject appointment(JsonObject body) {
        JsonObject appointment = appointments.get(required(body, "uid").getAsLong());
        if (appointment == null) {
            throw new ApiError(2002, "appointment " + body.get("uid") + " not found");
        }
        return appointment;
    }

    private Object queryAppointment(JsonObject body) {
        return appointment(body);
    }

    private Object updateAppointmentTicket(JsonObject body) {
        JsonObject appointment = appointment(body);
        appointment.add("ticketUid", required(body, "ticketUid"));
        return appointment;
    }

    private Object cancelAppointment(JsonObject body) {
        JsonObject appointment = appointment(body);
        if (appointment.get("status").getAsInt() == 1) {
            throw new ApiError(2003, "appointment " + body.get("uid") + " is already cancelled");
        }
        appointment.addProperty("status", 1);
        return appointment;
    }

    private JsonArray list(String name) {
        return store.has(name) ? store.getAsJsonArray(name) : new JsonArray();
    }

    private Object queryProductionReceiveStoreConfig(JsonObject body) {
        String userId = required(body, "userId").getAsString();
        JsonObject configs = store.has("productionReceiveStoreConfigs") ? store.getAsJsonObject("productionReceiveStoreConfigs") : new JsonObject();
        if (!configs.has(userId)) {
            throw new ApiError(2004, "no production store configured for store " + userId);
        }
        return configs.get(userId);
    }

    /** The newest version the cloud offers for the client type, or none; its package is downloaded from this server. */
    private Object queryLatestVersion(JsonObject body) {
        String clientType = required(body, "clientType").getAsString();
        JsonObject upgrades = store.has("upgrades") ? store.getAsJsonObject("upgrades") : new JsonObject();
        if (!upgrades.has(clientType)) {
            return null;
        }
        JsonObject upgrade = upgrades.getAsJsonObject(clientType).deepCopy();
        upgrade.addProperty("url", baseUrl() + "downloads/" + clientType + "-" + upgrade.get("edition").getAsString() + ".apk");
        return upgrade;
    }

    /** The package of an upgrade on offer (GET /downloads/<client type>-<edition>.apk): its bytes name it. */
    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/downloads/".length());
        JsonObject upgrades = store.has("upgrades") ? store.getAsJsonObject("upgrades") : new JsonObject();
        byte[] bytes = null;
        for (Map.Entry<String, JsonElement> offer : upgrades.entrySet()) {
            if (name.equals(offer.getKey() + "-" + offer.getValue().getAsJsonObject().get("edition").getAsString() + ".apk")) {
                bytes = ("upgrade package " + name).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    // ---- the store asking (userId of the body) and its chain (the stores of the same parent account) ----

    private JsonObject storeEntry(JsonObject body) {
        long userId = required(body, "userId").getAsLong();
        for (JsonElement user : list("brotherUsers")) {
            if (user.getAsJsonObject().get("userId").getAsLong() == userId) {
                return user.getAsJsonObject();
            }
        }
        throw new ApiError(6001, "store " + userId + " is not known");
    }

    private Object brotherUsers(JsonObject body) {
        JsonElement parent = storeEntry(body).get("parentUserId");
        JsonArray chain = new JsonArray();
        for (JsonElement user : list("brotherUsers")) {
            if (user.getAsJsonObject().get("parentUserId").equals(parent)) {
                chain.add(user);
            }
        }
        return chain;
    }

    /** The KDS clients of the chain's stores. */
    private Object queryKdsBakes(JsonObject body) {
        Set<Long> chain = new HashSet<>();
        for (JsonElement user : (JsonArray) brotherUsers(body)) {
            chain.add(user.getAsJsonObject().get("userId").getAsLong());
        }
        JsonArray bakes = new JsonArray();
        for (JsonElement bake : list("kdsBakes")) {
            if (chain.contains(bake.getAsJsonObject().get("userId").getAsLong())) {
                bakes.add(bake);
            }
        }
        return bakes;
    }

    /** The parent account's VIP flow-request service, as the cloud holds it for the asking store's parent. */
    private Object queryParentVipUser(JsonObject body) {
        String parent = storeEntry(body).get("parentUserId").getAsString();
        JsonObject vipUsers = store.has("parentVipUsers") ? store.getAsJsonObject("parentVipUsers") : new JsonObject();
        if (!vipUsers.has(parent)) {
            throw new ApiError(6002, "no VIP flow-request service for parent account " + parent);
        }
        return vipUsers.get(parent);
    }

    /** The asking store's configuration. */
    private Object queryConfig(JsonObject body) {
        String userId = required(body, "userId").getAsString();
        JsonObject configs = store.has("configs") ? store.getAsJsonObject("configs") : new JsonObject();
        if (!configs.has(userId)) {
            throw new ApiError(6003, "no configuration for store " + userId);
        }
        return configs.get(userId);
    }

    /** The entries of a list that belong to the asking store. */
    private List<JsonObject> ofStore(String name, JsonObject body) {
        long userId = required(body, "userId").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement entry : list(name)) {
            if (entry.getAsJsonObject().get("userId").getAsLong() == userId) {
                found.add(entry.getAsJsonObject());
            }
        }
        return found;
    }

    /** The store's changes after the change id "since" (0: all), oldest first. */
    private Object syncChanges(JsonObject body) {
        long since = body.has("since") ? body.get("since").getAsLong() : 0L;
        JsonArray changes = new JsonArray();
        ofStore("changes", body).stream()
                .filter(change -> change.get("id").getAsLong() > since)
                .sorted(Comparator.comparingLong(change -> change.get("id").getAsLong()))
                .forEach(changes::add);
        return changes;
    }

    /** The store's extra barcodes, of the products asked for when "productUids" is given. */
    private Object multiCodes(JsonObject body) {
        Set<Long> asked = new HashSet<>();
        if (body.has("productUids")) {
            body.getAsJsonArray("productUids").forEach(uid -> asked.add(uid.getAsLong()));
        }
        JsonArray codes = new JsonArray();
        for (JsonObject code : ofStore("multiCodes", body)) {
            if (asked.isEmpty() || asked.contains(code.get("productUid").getAsLong())) {
                codes.add(code);
            }
        }
        return codes;
    }

    /** The store's takeout orders placed after "since" (yyyy-MM-dd HH:mm:ss; none: all). */
    private Object takeoutOrders(JsonObject body) {
        String since = body.has("since") ? body.get("since").getAsString() : "";
        JsonArray orders = new JsonArray();
        for (JsonObject order : ofStore("takeoutOrders", body)) {
            if (order.get("datetime").getAsString().compareTo(since) > 0) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** A token for the store's web pages, good while the server runs. */
    private Object issueToken(JsonObject body) {
        required(body, "account");
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** A shift handed over: the cashier's record, with the cash counted when given. */
    private Object handover(JsonObject body) {
        JsonObject record = new JsonObject();
        record.addProperty("id", ids.incrementAndGet());
        record.add("cashierUid", required(body, "cashierUid"));
        if (body.has("amount")) {
            record.add("amount", body.get("amount"));
        }
        handovers.add(record);
        return record;
    }

    /** The goods types a courier takes, as the store has them for the courier. */
    private Object deliverGoodsType(JsonObject body) {
        String platform = required(body, "logisticsPlatform").getAsString();
        JsonObject types = store.has("deliverGoodsTypes") ? store.getAsJsonObject("deliverGoodsTypes") : new JsonObject();
        if (!types.has(platform)) {
            throw new ApiError(4001, "no goods types for courier " + platform);
        }
        return types.get(platform);
    }

    /** Keeps the sales sent; one sent again is kept once. The answer: how many are new. */
    private Object uploadTickets(JsonObject body) {
        int added = 0;
        for (JsonElement ticket : required(body, "tickets").getAsJsonArray()) {
            if (!tickets.contains(ticket)) {
                tickets.add(ticket);
                added++;
            }
        }
        return added;
    }

    private static long longOf(JsonObject ticket, String name) {
        return ticket.has(name) && !ticket.get(name).isJsonNull() ? ticket.get(name).getAsLong() : 0L;
    }

    /**
     * What it holds of a sale: the refund tickets sent for it (sellTicketUid), and the sale
     * itself, reversed once a reversal of it was sent (null: the sale was never sent).
     */
    private Object ticketsBySellTicket(JsonObject body) {
        long sellTicketUid = required(body, "sellTicketUid").getAsLong();
        JsonArray refunds = new JsonArray();
        JsonObject sale = null;
        int reversed = 0;
        for (JsonElement element : tickets) {
            JsonObject ticket = element.getAsJsonObject();
            if (longOf(ticket, "sellTicketUid") == sellTicketUid && longOf(ticket, "refund") != 0) {
                refunds.add(ticket);
            }
            if (longOf(ticket, "uid") == sellTicketUid) {
                if (longOf(ticket, "reversed") == 1) {
                    reversed = 1;
                } else {
                    sale = ticket.deepCopy();
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("refundTickets", refunds);
        if (sale != null) {
            sale.addProperty("reversed", reversed);
            answer.add("ticket", sale);
        }
        return answer;
    }

    /**
     * How the payment of a pay code on a sale went, from the sale sent: 3 paid (that pay method
     * paid it; the cloud's trade number is the sale's sn and the pay code), 4 closed (the sale
     * was paid otherwise), 2 paying (the sale has not come yet).
     */
    private Object paymentQuery(JsonObject body) {
        long ticketUid = required(body, "ticketUid").getAsLong();
        int payMethodCode = required(body, "payMethodCode").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("payStatus", 2);
        for (JsonElement element : tickets) {
            JsonObject ticket = element.getAsJsonObject();
            if (longOf(ticket, "uid") != ticketUid || !ticket.has("payments")) {
                continue;
            }
            answer.addProperty("payStatus", 4);
            for (JsonElement payment : ticket.getAsJsonArray("payments")) {
                if (payment.getAsJsonObject().get("payMethodCode").getAsInt() == payMethodCode) {
                    answer.addProperty("payStatus", 3);
                    answer.add("localOrderNo", ticket.get("sn"));
                    answer.addProperty("externalOrderNo", ticket.get("sn").getAsString() + "-" + payMethodCode);
                }
            }
        }
        return answer;
    }

    // ---- product stock: pages of the stocks changed since an id, and case unpacking ----

    private static JsonObject stockOf(JsonObject product) {
        JsonObject stock = new JsonObject();
        stock.add("id", product.get("stockId"));
        stock.add("productUid", product.get("uid"));
        stock.add("stock", product.get("stock"));
        return stock;
    }

    private Object updatedStocks(JsonObject body) {
        long lastId = body.has("lastId") ? body.get("lastId").getAsLong() : 0L;
        JsonArray page = new JsonArray();
        products.values().stream()
                .filter(product -> product.get("stockId").getAsLong() > lastId)
                .sorted(Comparator.comparingLong(product -> product.get("stockId").getAsLong()))
                .limit(100)
                .forEach(product -> page.add(stockOf(product)));
        return page;
    }

    /** The products held whose uids are asked for. */
    private Object queryProductsByUids(JsonObject body) {
        JsonArray found = new JsonArray();
        for (JsonElement uid : required(body, "productUids").getAsJsonArray()) {
            if (products.containsKey(uid.getAsLong())) {
                found.add(products.get(uid.getAsLong()));
            }
        }
        return found;
    }

    private static JsonObject caseResponse(JsonObject product, BigDecimal buyPrice) {
        JsonObject response = new JsonObject();
        response.add("productUid", product.get("uid"));
        response.add("stock", product.get("stock"));
        response.addProperty("buyPrice", buyPrice);
        return response;
    }

    /** Opens as few whole cases as cover the item's need; an unpack uid sent again gets its first answer. */
    private Object unpackCaseProduct(JsonObject body) {
        long unpackUid = required(body, "unPackUid").getAsLong();
        if (unpacks.containsKey(unpackUid)) {
            return unpacks.get(unpackUid);
        }
        long itemUid = required(body, "caseItemProductUid").getAsLong();
        BigDecimal needed = required(body, "atLeastNeedCaseItemProductStock").getAsBigDecimal();
        JsonObject relation = null;
        for (JsonElement candidate : list("caseRelations")) {
            if (candidate.getAsJsonObject().get("caseItemProductUid").getAsLong() == itemUid) {
                relation = candidate.getAsJsonObject();
            }
        }
        JsonObject item = products.get(itemUid);
        JsonObject caseProduct = relation == null ? null : products.get(relation.get("caseProductUid").getAsLong());
        if (relation == null || item == null || caseProduct == null) {
            throw new ApiError(5014, "product " + itemUid + " is not unpacked from a case");
        }
        BigDecimal perCase = relation.get("caseItemQuantity").getAsBigDecimal();
        BigDecimal caseBuyPrice = caseProduct.get("buyPrice").getAsBigDecimal();
        BigDecimal itemBuyPrice = caseBuyPrice.divide(perCase, 4, RoundingMode.HALF_UP);
        BigDecimal shortage = needed.subtract(item.get("stock").getAsBigDecimal());
        JsonArray result = new JsonArray();
        if (shortage.signum() > 0) {
            BigDecimal cases = shortage.divide(perCase, 0, RoundingMode.CEILING);
            BigDecimal caseStock = caseProduct.get("stock").getAsBigDecimal();
            if (caseStock.compareTo(cases) < 0) {
                result.add(caseResponse(caseProduct, caseBuyPrice));
                result.add(caseResponse(item, item.has("buyPrice") ? item.get("buyPrice").getAsBigDecimal() : itemBuyPrice));
                throw new ApiError(5011, "not enough cases of product " + caseProduct.get("uid") + " in stock", result);
            }
            caseProduct.addProperty("stock", caseStock.subtract(cases));
            caseProduct.addProperty("stockId", ids.incrementAndGet());
            item.addProperty("stock", item.get("stock").getAsBigDecimal().add(cases.multiply(perCase)));
            item.addProperty("buyPrice", itemBuyPrice);
            item.addProperty("stockId", ids.incrementAndGet());
            result.add(caseResponse(caseProduct, caseBuyPrice));
            result.add(caseResponse(item, itemBuyPrice));
        }
        unpacks.put(unpackUid, result);
        return result;
    }

    // ---- customers of the store ----

    private Object searchCustomers(JsonObject body) {
        String keyword = required(body, "keyword").getAsString();
        JsonArray found = new JsonArray();
        for (JsonElement element : customers) {
            JsonObject customer = element.getAsJsonObject();
            for (String name : new String[]{"number", "tel", "name"}) {
                if (customer.has(name) && customer.get(name).getAsString().contains(keyword)) {
                    found.add(customer);
                    break;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("sdkCustomers", found);
        return result;
    }

    private Object queryCustomer(JsonObject body) {
        long uid = required(body, "customerUid").getAsLong();
        for (JsonElement element : customers) {
            if (element.getAsJsonObject().get("uid").getAsLong() == uid) {
                return element;
            }
        }
        throw new ApiError(3001, "customer " + uid + " not found");
    }
}
