/*
 * Signals when a question action starts and when it finishes; neither hook passes any data.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface QuestionCallback {

    void onStart();

    void onFinish();

}
