/*
 * Defines the request and response messages for QR code scanning and copies the request to and
 * from an Android Bundle; both classes use type value 15. The Request carries an amount and a
 * currency code on top of BaseRequest's fields. Its fromBundle reads the base keys before its own,
 * and toBundle writes under the same two keys and returns the bundle it was given. The Response
 * only supplies its type and an argument check that accepts everything, and it inherits all of
 * TransResponse's fields.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class ScanQRCodeMsg {

    private ScanQRCodeMsg() {

    }

    public static class Response extends TransResponse {

        public Response() {}

        public Response(Bundle b) {
            fromBundle(b);
        }

        protected boolean checkArgs() {
            return true;
        }

        protected int getType() {
            return 15;
        }

    }

    public static class Request extends BaseRequest {

        @IntRange(from = 0, to = 9999999999L)
        private long amount;

        private String currencyCode;

        public Request() {

        }

        Request(Bundle b) {
            fromBundle(b);
        }

        public boolean checkArgs() {
            return true;
        }

        public long getAmount() {
            return amount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setAmount(
                @IntRange(from = 0, to = 9999999999L)
                long amount) {
            this.amount = amount;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        int getType() {
            return 15;
        }

        void fromBundle(Bundle b) {
            super.fromBundle(b);

            // Reads the same keys that toBundle writes; renaming one side without the other breaks
            // the round trip.
            this.amount = BundleReader.readLong(b, "request_amount");
            this.currencyCode = BundleReader.readString(b, "request_currency_code");
        }

        @NonNull
        @Override
        public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);

            // Uses the same key names as SaleMsg.Request for amount and currency.
            b.putLong("request_amount", this.amount);
            b.putString("request_currency_code", this.currencyCode);

            return b;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "amount=" + amount +
                    ", currencyCode='" + currencyCode + '\'' +
                    '}';
        }
    }
}
