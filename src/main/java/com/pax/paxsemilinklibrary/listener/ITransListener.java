/*
 * Callback for a transaction: an error code on failure, response text on success.
 */
package com.pax.paxsemilinklibrary.listener;

import org.json.JSONException;

public interface ITransListener {

     void onResponseFailure(int errCode);

     void onResponseSuccess(String response) throws JSONException;
}
