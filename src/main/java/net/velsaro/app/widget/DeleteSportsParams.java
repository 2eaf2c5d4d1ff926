/*
 * Builds parameters to delete one sport entry. The user id is reached through two outer links of
 * the thread, and the entry id is stored as an Integer.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class DeleteSportsParams extends HashMap {
    final DeleteSportsThread thread;

    DeleteSportsParams(DeleteSportsThread thread, int sportId) {
        this.thread = thread;
        put("action", "delsports");
        put("userid", thread.outer.outer.activity.appContext.getUserId());
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
        put("sportid", Integer.valueOf(sportId));
    }
}
