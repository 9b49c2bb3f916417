/*
 * Request and response for command type 9, selecting a communication channel and whether it is the
 * default. The request writes its flag and channel code after the base fields and reads them back
 * under the same keys; the response adds nothing beyond BaseResponse.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CommConnectMsg {

    private CommConnectMsg() {}

    public static class Request extends BaseRequest {
        /**
         * Channel codes are sequential values 1 to 4, not bit flags, so commType holds exactly one
         * channel.
         */
        public static final int BLUETOOTH       = 0x0001;
        public static final int USB             = 0x0002;
        public static final int WIFI            = 0x0003;
        public static final int IPC             = 0x0004;

        /**
         * Source-retained marker with no members; it lists no allowed values, so the compiler does
         * not limit commType to these constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}

        private boolean isDefault;
        /**
         * Defaults to USB (2) when the setter is never called.
         */
        private int commType = USB;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putBoolean("request_connect_default", isDefault);
            b.putInt("request_connect_comm", commType);
            return b;
        }

        Request(Bundle b) {
            fromBundle(b);
        }

        @Override void fromBundle(Bundle b) {
            super.fromBundle(b);
            isDefault = BundleReader.readBoolean(b, "request_connect_default");
            commType = BundleReader.readInt(b, "request_connect_comm");
        }


        /**
         * No check that commType is one of the four codes.
         */
        @Override public boolean checkArgs() {
            return true;
        }

        @Override int getType() {
            return 9;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        public int getCommType() {
            return commType;
        }

        public void setCommType(int commType) {
            this.commType = commType;
        }
    }

    public static class Response extends BaseResponse {
        public Response() {
            super();
        }

        public Response(Bundle b) {
            fromBundle(b);
        }

        @Override protected boolean checkArgs() {
            return true;
        }

        @Override protected int getType() {
            return 9;
        }
    }
}
