/*
 * Request and response pair for command type 16, carrying an amount and currency code to and from
 * an Android Bundle. toBundle writes the base fields through super and then its own keys, and the
 * Bundle constructor reads them back through fromBundle, so both must use the same key strings; an
 * amount of 1250 put under request_amount returns as 1250.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class BarCodeMsg {
    private BarCodeMsg() {}

    public static class Request extends BaseRequest {
        /**
         * Kept as long because the annotated upper bound 9999999999 exceeds int's range; the
         * IntRange annotation is only a static hint and nothing here rejects values outside it.
         */
        private @IntRange(from = 0, to = 9999999999L) long amount;
        private String currencyCode;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putLong("request_amount", amount);
            b.putString("request_currency_code", currencyCode);
            return b;
        }

        Request(Bundle b) {
            fromBundle(b);
        }

        @Override
        void fromBundle(Bundle b) {
            super.fromBundle(b);
            amount = BundleReader.readLong(b, "request_amount");
            currencyCode = BundleReader.readString(b, "request_currency_code");
        }

        /**
         * Accepts every combination of fields, including a null currency code.
         */
        @Override public boolean checkArgs() {
            return true;
        }

        @Override
        int getType() {
            return 16;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(@IntRange(from = 0, to = 9999999999L) long amount) {
            this.amount = amount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        @Override public String toString() {
            return "Request{" +
                    "amount=" + amount +
                    ", currencyCode='" + currencyCode + '\'' +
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
            return 16;
        }
    }
}
