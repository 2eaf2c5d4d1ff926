/*
 * Signals when an operation starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.callback;

public interface ProgressCallback {

    void onStart();

    void onFinish();

}
