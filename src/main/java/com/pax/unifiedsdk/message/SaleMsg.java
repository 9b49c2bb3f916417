/*
 * Holds the request and response messages for a sale and converts each to and from an Android
 * Bundle. The Request stores a base amount, a tip amount and a currency code. Its fromBundle lets
 * BaseRequest read its own keys first and then reads these three, and toBundle writes them under
 * the same keys, so a Request written and read back keeps its values. The Response adds nothing to
 * TransResponse but its type value and an argument check. Both nested classes return type 2, and
 * both checkArgs methods accept every field set.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * sale message.
 */
public final class SaleMsg {

    /**
     * Private, so SaleMsg is never instantiated and serves only to hold its nested classes.
     */
    private SaleMsg() {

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
            return 2;
        }

    }

    public static class Request extends BaseRequest {

        /**
         * The upper bound 9999999999 has ten digits and exceeds int's maximum of 2147483647, which
         * is why the amounts are long. The annotation is only a lint hint, and setAmount stores
         * any value.
         */
        @IntRange(from = 0, to = 9999999999L)
        private long amount;

        @IntRange(from = 0, to = 9999999999L)
        private long tipAmount;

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

        public long getTipAmount() {
            return tipAmount;
        }

        public void setAmount(
                @IntRange(from = 0, to = 9999999999L)
                long amount) {
            this.amount = amount;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setTipAmount(
                @IntRange(from = 0, to = 9999999999L)
                long tipAmount) {
            this.tipAmount = tipAmount;
        }

        int getType() {
            return 2;
        }

        void fromBundle(Bundle b) {
            super.fromBundle(b);

            this.amount = BundleReader.readLong(b, "request_amount");
            this.tipAmount = BundleReader.readLong(b, "request_tip_amount");
            this.currencyCode = BundleReader.readString(b, "request_currency_code");
        }

        @NonNull
        public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);

            b.putLong("request_amount", this.amount);
            b.putLong("request_tip_amount", this.tipAmount);
            b.putString("request_currency_code", this.currencyCode);

            return b;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "amount=" + amount +
                    ", tipAmount=" + tipAmount +
                    ", currencyCode='" + currencyCode + '\'' +
                    '}';
        }
    }
}
