/*
 * Signals a start and then delivers a time as a long; this interface does not state the unit.
 */
package com.galrarix.sdk.familydoctor.request.statecallback;

public interface TimeCallback {

    void onStart();

    void onTimeReceived(long time);

}
