/*
 * Connects the semi-link API over a serial port described by DeviceInfo, sends a sale, reads its
 * reply through the listener, then disconnects. A port path that doesn't exist fails to connect,
 * while an existing temp file is accepted as the port. The listener is called before doTransaction
 * returns, as the asserts right after it show. After disconnect, the same sale fails with the
 * not-connected code.
 */
package com.pax.paxsemilinklibrary.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pax.paxsemilinklibrary.listener.ITransListener;
import com.pax.paxsemilinklibrary.model.BaseSemiRequest;
import com.pax.paxsemilinklibrary.model.DeviceInfo;
import com.pax.paxsemilinklibrary.model.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SemiLinkApiTest {

    @Test
    public void saleGoesOverTheSerialLinkAndTheTerminalsReplyComesBack() throws Exception {
        SemiLinkApi api = SemiLinkApi.getInstance(RuntimeEnvironment.getApplication());
        DeviceInfo port = new DeviceInfo("terminal", "ttyS1");
        port.setCommType(DeviceInfo.CommType.SERIAL_PORT);
        // Baud rate, data bits, parity and stop bits, in the usual serial notation.
        port.setAttr("115200,8,n,1");
        port.setFileDescriptor(new File("missing-tty").getAbsolutePath());
        assertEquals(ResponseCode.SM_COMM_RET_DEVICE_NOT_AVAILABLE, api.connect(port));

        File tty = File.createTempFile("ttyS", null);
        tty.deleteOnExit();
        port.setFileDescriptor(tty.getPath());
        assertEquals(ResponseCode.SM_RET_OK, api.connect(port));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("amount", 2500);
        data.put("currency", "HKD");
        data.put("orderNo", "ORD-20261217-0001-POS01");
        BaseSemiRequest<Map<String, Object>> sale = new BaseSemiRequest<>();
        sale.setTask(TaskType.SALE);
        sale.setData(data);
        // Anonymous classes can only capture effectively final locals, so the reply and the error
        // code travel out in one-element arrays.
        final String[] reply = new String[1];
        final int[] failure = {0};
        api.doTransaction(sale, 10, new ITransListener() {
            public void onResponseFailure(int errCode) {
                failure[0] = errCode;
            }

            public void onResponseSuccess(String response) {
                reply[0] = response;
            }
        });

        assertEquals(0, failure[0]);
        JSONObject json = JSON.parseObject(reply[0]);
        // The reply is JSON naming the task, with rspCode 00 and the request's order number echoed
        // under data.
        assertEquals("sale", json.getString("task"));
        assertEquals("00", json.getString("rspCode"));
        assertEquals("ORD-20261217-0001-POS01", json.getJSONObject("data").getString("orderNo"));

        assertEquals(ResponseCode.SM_RET_OK, api.disconnect());
        api.doTransaction(sale, 10, new ITransListener() {
            public void onResponseFailure(int errCode) {
                failure[0] = errCode;
            }

            public void onResponseSuccess(String response) {
            }
        });
        assertEquals(ResponseCode.SM_COMM_RET_NOT_CONNECT, failure[0]);
    }
}
