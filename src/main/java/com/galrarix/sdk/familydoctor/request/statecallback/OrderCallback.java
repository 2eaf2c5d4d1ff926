/*
 * Signals when an order action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface OrderCallback {

    void onStart();

    void onFinish();

}
