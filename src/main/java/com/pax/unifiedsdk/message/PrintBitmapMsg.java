/*
 * Request and response for command type 12 that send a bitmap encoded as a String in a Bundle. The
 * request writes request_bitmap after the base fields and reads it back through fromBundle; the
 * response extends BaseResponse directly, so it carries only the base code, message, app id and
 * extra Bundle.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class PrintBitmapMsg {
    private PrintBitmapMsg() {}

    public static class Request extends BaseRequest {
        private String bitmap;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putString("request_bitmap", bitmap);
            return b;
        }

        Request(Bundle b) {
            fromBundle(b);
        }

        @Override
        void fromBundle(Bundle b) {
            super.fromBundle(b);
            bitmap = BundleReader.readString(b, "request_bitmap");
        }

        @Override public boolean checkArgs() {
            return true;
        }

        @Override
        int getType() {
            return 12;
        }

        public String getBitmap() {
            return bitmap;
        }

        public void setBitmap(String bitmap) {
            this.bitmap = bitmap;
        }

        @Override public String toString() {
            // Appends the whole bitmap string to super.toString(), so the output grows with the
            // encoded image.
            return super.toString() + " " + bitmap;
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
            return 12;
        }
    }
}
