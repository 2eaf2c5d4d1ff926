/*
 * Signals when a record action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface RecordCallback {

    void onStart();

    void onFinish();

}
