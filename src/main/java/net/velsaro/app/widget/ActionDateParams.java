/*
 * Builds request parameters for a date-based action: the action, the signed-in user, the target
 * user from IndexActivity.currentItem (which must be non-null), and the date after
 * ApiUtil.toDateParam.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class ActionDateParams extends HashMap {
    final BpLoadThread thread;

    ActionDateParams(BpLoadThread thread, String action, String date) {
        this.thread = thread;
        put("action", action);
        put("userid", thread.activity.appContext.getUserId());
        put("nowdate", net.velsaro.app.api.ApiUtil.toDateParam(date));
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
    }
}
