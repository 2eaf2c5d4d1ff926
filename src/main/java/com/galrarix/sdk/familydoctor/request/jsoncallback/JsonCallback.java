/*
 * Hands back the raw JSONObject result without parsing it, or reports failure through an onError
 * that takes no arguments.
 */
package com.galrarix.sdk.familydoctor.request.jsoncallback;

import org.json.JSONObject;

public interface JsonCallback {
    void onError();

    void onJsonLoaded(JSONObject result);

}
