/*
 * Signals that an action has started and, on failure, reports an integer code with a message; it
 * declares no success hook.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface ErrorCallback {

    void onStart();

    void onError(int errorCode, String exception);


}
