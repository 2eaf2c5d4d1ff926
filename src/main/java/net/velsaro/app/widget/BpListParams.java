/*
 * Builds parameters for the reading-list request: a fixed action, the signed-in user and the
 * target user, with no date or paging values.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class BpListParams extends HashMap {
    final DayDataThread thread;

    BpListParams(DayDataThread thread) {
        this.thread = thread;
        put("action", "getbpdatalist");
        put("userid", thread.activity.appContext.getUserId());
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
    }
}
