/*
 * Declares three state codes (loading 1, success 2, failed 3) and one completion callback.
 */
package com.galrarix.sdk.familydoctor.app;

public interface ProgressCallback {

    int STATE_LOADING = 1;
    int STATE_SUCCESS = 2;
    int STATE_FAILED = 3;

    void onDone();
}
