/*
 * Common response state for message responses: a result code, message text, app id and an optional
 * nested Bundle. Subclasses supply the command number written under command_type and decide
 * argument validity.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {
    private int rspCode;
    private String rspMsg;
    private String appId;
    private Bundle extraBundle;

    protected abstract int getType();

    protected abstract boolean checkArgs();

    /**
     * command_type is written but fromBundle never reads it; a response's type always comes from
     * its class's getType.
     */
    @NonNull Bundle toBundle(@NonNull Bundle b) {
        b.putInt("command_type", getType());
        b.putInt("response_code", rspCode);
        b.putString("response_message", rspMsg);
        b.putString("app_id", appId);
        b.putBundle("response_extra_bundle", extraBundle);
        return b;
    }

    void fromBundle(Bundle b) {
        rspCode = BundleReader.readInt(b, "response_code");
        rspMsg = BundleReader.readString(b, "response_message");
        appId = BundleReader.readString(b, "app_id");
        // Read directly rather than through BundleReader; Bundle.getBundle yields null when the
        // key is absent.
        extraBundle = b.getBundle("response_extra_bundle");
    }

    public int getRspCode() {
        return rspCode;
    }

    public void setRspCode(int rspCode) {
        this.rspCode = rspCode;
    }

    public String getRspMsg() {
        return rspMsg;
    }

    public void setRspMsg(String rspMsg) {
        this.rspMsg = rspMsg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public void setExtraBundle(Bundle extraBundle) {
        this.extraBundle = extraBundle;
    }
}
