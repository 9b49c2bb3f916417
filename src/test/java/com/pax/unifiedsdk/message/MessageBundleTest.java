/*
 * Each message writes its fields into an Android Bundle with toBundle and reads them back through
 * its Bundle constructor. The command_type key names the message: 2 for a sale request and 9 for a
 * connect request. The tests round-trip a sale request, a sale response and a connect request and
 * compare them field by field.
 */
package com.pax.unifiedsdk.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBundleTest {

    @Test
    public void saleRequestAndResponseSurviveTheirBundles() {
        SaleMsg.Request request = new SaleMsg.Request();
        // An amount past Integer.MAX_VALUE (2147483647), so it survives only if it is carried as a
        // long.
        request.setAmount(9999999999L);
        request.setTipAmount(150);
        request.setCurrencyCode("HKD");
        Bundle sent = request.toBundle(new Bundle());
        assertEquals(2, sent.getInt("command_type"));

        SaleMsg.Request read = new SaleMsg.Request(sent);
        assertEquals(9999999999L, read.getAmount());
        assertEquals(150, read.getTipAmount());
        assertEquals("HKD", read.getCurrencyCode());

        SaleMsg.Response response = new SaleMsg.Response();
        response.setRspCode(0);
        response.setAmount("10000.00");
        response.setCardType(TransResponse.PICC);
        response.setVoucherNo(42);
        // A byte array goes through the bundle too, and the signature comes back equal in content.
        response.setCardholderSignature(new byte[]{1, 2, 3});
        response.setTsi("E800");
        SaleMsg.Response back = new SaleMsg.Response(response.toBundle(new Bundle()));
        assertEquals("10000.00", back.getAmount());
        assertEquals(TransResponse.PICC, back.getCardType());
        assertEquals(42, back.getVoucherNo());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getCardholderSignature());
        assertEquals("E800", back.getTsi());
    }

    @Test
    public void connectRequestKeepsItsFlagAndCommType() {
        CommConnectMsg.Request connect = new CommConnectMsg.Request();
        connect.setDefault(true);
        connect.setCommType(CommConnectMsg.Request.WIFI);
        Bundle b = connect.toBundle(new Bundle());
        assertEquals(9, b.getInt("command_type"));
        CommConnectMsg.Request back = new CommConnectMsg.Request(b);
        assertTrue(back.isDefault());
        assertEquals(CommConnectMsg.Request.WIFI, back.getCommType());
    }
}
