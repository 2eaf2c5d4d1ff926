/*
 * Signals when an operation starts and when it finishes; neither hook carries any data.
 */
package com.galrarix.sdk.familydoctor.request.jsoncallback;

public interface StatusCallback {

    void onStart();

    void onFinish();

}
