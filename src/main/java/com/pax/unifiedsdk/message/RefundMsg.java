/*
 * Request and response for command type 4, carrying a refund amount, the original transaction's
 * reference number and date, and a currency code. toBundle writes base fields then four request_
 * keys; the Bundle constructor restores the same keys through fromBundle, so any renamed key must
 * change in both methods.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class RefundMsg {
    private RefundMsg() {}

    public static class Request extends BaseRequest {
        /**
         * long because the annotated upper bound 9999999999 exceeds int; the range is not enforced
         * at runtime.
         */
        private @IntRange(from = 0, to = 9999999999L) long amount;
        private String orgRefNo;
        /**
         * Stored as plain text; no format is parsed or checked here.
         */
        private String orgDate;
        private String currencyCode;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putLong("request_amount", amount);
            b.putString("request_org_ref_no", orgRefNo);
            b.putString("request_org_date", orgDate);
            b.putString("request_currency_code", currencyCode);
            return b;
        }

        /**
         * Delegates to fromBundle, which restores base fields before the refund fields.
         */
        Request(Bundle b) {
            fromBundle(b);
        }

        @Override
        void fromBundle(Bundle b) {
            super.fromBundle(b);
            amount = BundleReader.readLong(b, "request_amount");
            orgRefNo = BundleReader.readString(b, "request_org_ref_no");
            orgDate = BundleReader.readString(b, "request_org_date");
            currencyCode = BundleReader.readString(b, "request_currency_code");
        }

        /**
         * No field is required: a refund with a null orgRefNo or orgDate is still accepted.
         */
        @Override public boolean checkArgs() {
            return true;
        }

        @Override
        int getType() {
            return 4;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(@IntRange(from = 0, to = 9999999999L) long amount) {
            this.amount = amount;
        }

        public String getOrgRefNo() {
            return orgRefNo;
        }

        public void setOrgRefNo(String orgRefNo) {
            this.orgRefNo = orgRefNo;
        }

        public String getOrgDate() {
            return orgDate;
        }

        public void setOrgDate(String orgDate) {
            this.orgDate = orgDate;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        /**
         * Lists only the four refund fields, not the base request fields.
         */
        @Override public String toString() {
            return "Request{" +
                    "amount=" + amount +
                    ", orgRefNo='" + orgRefNo + '\'' +
                    ", orgDate='" + orgDate + '\'' +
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
            // Kept equal to Request.getType so both share command number 4.
            return 4;
        }
    }
}
