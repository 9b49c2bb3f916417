/*
 * Describes a request to show a page and converts it to and from an Android Bundle. The request
 * names the page, gives it a timeout and carries a PageInfo holding a string-to-string map. The
 * PageInfo travels as a Java-serialized value under one key, while the name and timeout use plain
 * string and int keys. The Response extends BaseResponse directly, so unlike the sale and scan
 * responses it has none of TransResponse's fields. Both classes return type 14.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;

public final class ShowPageMsg {

    private ShowPageMsg() {

    }

    public static class Response extends BaseResponse {
        public Response() {}

        public Response(Bundle b) {
            fromBundle(b);
        }

        protected boolean checkArgs() {
            return true;
        }

        protected int getType() {
            return 14;
        }
    }

    public static class Request extends BaseRequest {

        PageInfo pageInfo;
        String pageName;
        int timeout;

        /**
         * Only this constructor creates an empty PageInfo; the Bundle constructor leaves pageInfo
         * to whatever fromBundle finds.
         */
        public Request() {
            pageInfo = new PageInfo();
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public String getPageName() {
            return pageName;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        Request(Bundle b) {
            fromBundle(b);
        }

        public boolean checkArgs() {
            return true;
        }

        int getType() {
            return 14;
        }

        void fromBundle(Bundle b) {
            super.fromBundle(b);

            // Bundle.getSerializable returns null when the key is absent, which leaves pageInfo
            // null. A value of another Serializable type under this key makes the cast throw
            // ClassCastException.
            this.pageInfo = (PageInfo) b.getSerializable("request_page");
            this.pageName = BundleReader.readString(b, "request_page_name");
            this.timeout = BundleReader.readInt(b, "request_page_timeout");
        }

        @NonNull
        @Override
        public Bundle toBundle(@NonNull Bundle b) {
            super.toBundle(b);

            b.putSerializable("request_page", this.pageInfo);
            b.putString("request_page_name", this.pageName);
            b.putInt("request_page_timeout", this.timeout);

            return b;
        }

        /**
         * Serializing a PageInfo also serializes the map it holds, so that map object must itself
         * be serializable for the write to succeed.
         */
        public static class PageInfo implements Serializable {
            private Map<String,String> pageInfoMap;

            public Map<String, String> getPageInfoMap() {
                return pageInfoMap;
            }

            public void setPageInfoMap(Map<String, String> pageInfoMap) {
                this.pageInfoMap = pageInfoMap;
            }
        }
    }
}
