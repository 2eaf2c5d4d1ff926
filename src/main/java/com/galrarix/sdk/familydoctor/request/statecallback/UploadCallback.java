/*
 * Signals when an upload starts and when it finishes; neither hook passes a result.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface UploadCallback {

    void onStart();

    void onFinish();


}
