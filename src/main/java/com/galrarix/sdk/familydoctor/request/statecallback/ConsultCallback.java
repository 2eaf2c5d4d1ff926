/*
 * Signals when a consult action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface ConsultCallback {

    void onStart();

    void onFinish();

}
