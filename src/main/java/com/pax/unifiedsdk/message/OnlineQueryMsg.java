/*
 * Request and response for command type 17, identifying a transaction by its voucher number
 * string. The request writes request_voucher_no after the base fields and fromBundle reads the
 * same key back; the response extends TransResponse without adding fields.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class OnlineQueryMsg {
    private OnlineQueryMsg() {}

    public static class Request extends BaseRequest {
        private String voucherNo;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putString("request_voucher_no", voucherNo);
            return b;
        }

        Request(Bundle b) {
            fromBundle(b);
        }

        @Override
        void fromBundle(Bundle b) {
            super.fromBundle(b);
            voucherNo = BundleReader.readString(b, "request_voucher_no");
        }

        /**
         * A null or empty voucher number is still accepted.
         */
        @Override public boolean checkArgs() {
            return true;
        }

        @Override
        int getType() {
            return 17;
        }

        public String getVoucherNo() {
            return voucherNo;
        }

        public void setVoucherNo(String voucherNo) {
            this.voucherNo = voucherNo;
        }

        /**
         * Prints voucherNo without quotes, so a null value appears as the text null.
         */
        @Override public String toString() {
            return "Request{" +
                    "voucherNo=" + voucherNo +
                    '}';
        }
    }

    public static class Response extends TransResponse {
        public Response() {
            super();
        }

        public Response(Bundle b) {
            fromBundle(b);
        }

        @Override protected boolean checkArgs() {
            return true;
        }

        @Override
        protected int getType() {
            // Kept equal to Request.getType.
            return 17;
        }
    }
}
