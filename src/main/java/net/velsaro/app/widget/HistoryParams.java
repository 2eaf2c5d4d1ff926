/*
 * Builds day-data parameters for HistoryThread, sending nowDate unchanged with the signed-in user
 * and the target user from IndexActivity.currentItem.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class HistoryParams extends HashMap {
    final HistoryThread thread;

    HistoryParams(HistoryThread thread, String nowDate) {
        this.thread = thread;
        put("action", "getbpdaydata");
        put("userid", thread.activity.appContext.getUserId());
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
        put("nowdate", nowDate);
    }
}
