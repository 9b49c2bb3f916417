package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A request to the payment app: each message writes its fields after the command type.
 */
public abstract class BaseRequest {

    abstract int getType();

    public abstract boolean checkArgs();

    @NonNull
    public Bundle toBundle(@NonNull Bundle b) {
        b.putInt("command_type", getType());
        return b;
    }

    void fromBundle(Bundle b) {
    }
}
