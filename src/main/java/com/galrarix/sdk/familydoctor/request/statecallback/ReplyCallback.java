/*
 * Signals when a reply action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface ReplyCallback {

    void onStart();

    void onFinish();

}
