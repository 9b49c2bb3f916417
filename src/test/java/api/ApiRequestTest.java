package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.android_phone_pos.activity.appointment.BrotherUsersCallback;
import settings.PosSettings;
import store.BrotherUserCache;

/** Requests through ApiRequest to the cloud API stand-in, the app pointed at it by its settings file. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private CloudApiServer server;
    private final List<ApiRespondData<?>> onBus = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\nposTerminalConnectionAddress=127.0.0.1\n");
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        System.clearProperty("pos.settings");
        server.stop();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData<?> data) {
        onBus.add(data);
    }

    private static <T> ApiRespondData<T> send(String path, Map<String, Object> fields, Class<T> resultClass) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.putAll(fields);
        List<ApiRespondData<T>> answer = new ArrayList<>();
        ApiRequest<T> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path), body, resultClass, path);
        request.setResponseListener(answer::add);
        ManagerApp.getRequestQueue().add(request);
        await(answer);
        return answer.get(0);
    }

    static void await(List<?> arrived) {
        long end = System.currentTimeMillis() + 10000;
        while (arrived.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertFalse("no answer", arrived.isEmpty());
    }

    @Test
    public void settingsFilePointsTheClientAtTheServer() {
        assertEquals(server.baseUrl(), ApiConfig.host);
        assertEquals("127.0.0.1", PosSettings.getPosTerminalConnectionAddress());
        assertEquals(server.baseUrl() + "pos/v1/x", ApiConfig.buildUrl(ApiConfig.host, "/pos/v1/x"));
    }

    @Test
    public void discardRecordIsAddedUpdatedAndCancelledOnce() {
        Map<String, Object> item = new HashMap<>();
        item.put("productUid", 55L);
        item.put("quantity", 3);
        Map<String, Object> add = new HashMap<>();
        add.put("cashierUid", 9L);
        add.put("items", Collections.singletonList(item));
        ApiRespondData<Long> added = send("pos/v1/discardInventory/add", add, Long.class);
        assertTrue(added.isSuccess());
        assertEquals("pos/v1/discardInventory/add", added.getTag());
        Long id = added.getResult();

        Map<String, Object> cancel = new HashMap<>();
        cancel.put("discardInventoryId", String.valueOf(id));
        assertTrue(send("pos/v1/discardInventory/cancelDiscardInventory", cancel, String.class).isSuccess());

        ApiRespondData<String> again = send("pos/v1/discardInventory/cancelDiscardInventory", cancel, String.class);
        assertFalse(again.isSuccess());
        assertEquals(Integer.valueOf(1004), again.getErrorCode());
        assertEquals("discard inventory " + id + " is already cancelled", again.getAllErrorMessage());
        assertNull(again.getResult());
    }

    @Test
    public void withoutListenerTheAnswerGoesOnTheBusByTag() {
        Map<String, Object> body = new HashMap<>();
        body.put("keyword", "6123000");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/searchCustomers"), body, Map.class, "page1searchCustomers").setRequestType(7));
        await(onBus);
        ApiRespondData<?> data = onBus.get(0);
        assertTrue(data.isSuccess());
        assertEquals("page1searchCustomers", data.getTag());
        assertEquals(Integer.valueOf(7), data.getRequestType());
        assertEquals(3, ((List<?>) ((Map<?, ?>) data.getResult()).get("sdkCustomers")).size());
    }

    @Test
    public void chainStoresReachTheCacheThroughBrotherUsersCallback() {
        List<Boolean> called = new ArrayList<>();
        BrotherUserCache.queryBrotherUsers("page1queryBrotherUsers", new BrotherUsersCallback(() -> { called.add(true); return kotlin.Unit.INSTANCE; }));
        await(called);
        assertEquals("Demo Central Bakery", BrotherUserCache.getBrotherUsers()[1].getCompany());

        // No answer: the caller still continues, and the cache keeps what it had.
        server.stop();
        called.clear();
        BrotherUserCache.queryBrotherUsers("page1queryBrotherUsers", new BrotherUsersCallback(() -> { called.add(true); return kotlin.Unit.INSTANCE; }));
        await(called);
        assertEquals(2, BrotherUserCache.getBrotherUsers().length);
    }

    @Test
    public void unknownEndpointAndNoServerGiveErrorEnvelopes() {
        ApiRespondData<Object> unknown = send("pos/v1/nowhere", new HashMap<>(), Object.class);
        assertFalse(unknown.isSuccess());
        assertEquals(Integer.valueOf(404), unknown.getErrorCode());

        server.stop();
        ApiRespondData<Object> down = send("pos/v1/discardInventory/add", new HashMap<>(), Object.class);
        assertFalse(down.isSuccess());
        assertNotNull(down.getVolleyError());
        assertNotNull(ApiRespondData.getVolleyErrorString(down.getVolleyError()));
    }
}
