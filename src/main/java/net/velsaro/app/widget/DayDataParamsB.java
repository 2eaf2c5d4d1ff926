/*
 * Builds day-data query parameters for SportsLoadThreadB; nowDate is sent exactly as passed, next
 * to the signed-in user and the target user.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class DayDataParamsB extends HashMap {
    final SportsLoadThreadB thread;

    DayDataParamsB(SportsLoadThreadB thread, String nowDate) {
        this.thread = thread;
        put("action", "getbpdaydata");
        put("userid", thread.activity.appContext.getUserId());
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
        put("nowdate", nowDate);
    }
}
