/*
 * Signals when a submit starts and when it finishes; neither hook passes a result or error detail.
 */
package com.galrarix.sdk.familydoctor.request.callback;

public interface SubmitCallback {

    void onStart();

    void onFinish();

}
