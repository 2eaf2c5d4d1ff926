package com.galrarix.sdk.familydoctor.request.callback;

/**
 * Signals when a delete action starts and when it finishes; neither hook carries a result.
 */
public interface DeleteCallback {

    void onStart();

    void onFinish();

}
