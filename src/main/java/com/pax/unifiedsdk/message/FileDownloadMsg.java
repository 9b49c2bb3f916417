/*
 * Request and response for command type 13, asking for a set of files chosen by a bit mask.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FileDownloadMsg {

    private FileDownloadMsg() {}

    public static class Request extends BaseRequest {
        /**
         * Each constant is a single bit (1, 2, 4), so types combine with bitwise OR.
         */
        public static final int EMV_FILE               = 0x0001;
        public static final int CLSS_FILE               = 0x0002;
        public static final int UI_FILE              = 0x0004;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}

        /**
         * Default requests all three: 1 | 2 | 4 = 7; for example setFileType(EMV_FILE | UI_FILE)
         * sends 5.
         */
        private int fileType = EMV_FILE | CLSS_FILE | UI_FILE;

        public Request() {
            super();
        }

        @Override @NonNull public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);
            b.putInt("request_download_file", fileType);
            return b;
        }

        Request(Bundle b) {
            fromBundle(b);
            // fromBundle is not overridden in this class, so the mask is read here after the base
            // fields instead.
            fileType = BundleReader.readInt(b, "request_download_file");
        }

        /**
         * Does not reject a mask of 0 or one with bits beyond the three constants.
         */
        @Override public boolean checkArgs() {
            return true;
        }

        @Override int getType() {
            return 13;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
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
            return 13;
        }
    }
}
