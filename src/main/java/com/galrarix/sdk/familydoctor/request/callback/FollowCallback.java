/*
 * Signals when a follow action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.callback;

public interface FollowCallback {

    void onStart();

    void onFinish();
}
