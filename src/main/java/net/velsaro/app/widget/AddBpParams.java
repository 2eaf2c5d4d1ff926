/*
 * Builds parameters for saving one manually entered reading from the owning activity's form
 * fields, sent as text, plus the signed-in user and the target user.
 */
package net.velsaro.app.widget;

import java.util.HashMap;

import net.tortavia.app.ui.IndexActivity;

class AddBpParams extends HashMap {
    final AddBpDataThread thread;

    AddBpParams(AddBpDataThread thread) {
        this.thread = thread;
        System.out.println("datatime>>>" + thread.activity.inputDateText.getText().toString() + " " + thread.activity.inputTimeText.getText().toString());
        put("action", "addbpdata");
        put("userid", thread.activity.appContext.getUserId());
        put("foruserid", IndexActivity.currentItem.get("key_userid"));
        // Date and time are joined by an already encoded space, so date D and time T become
        // "D%20T".
        put("bp_measuretime", thread.activity.inputDateText.getText().toString() + "%20" + thread.activity.inputTimeText.getText().toString());
        put("bp_sbp", thread.activity.sbpText.getText().toString());
        put("bp_dbp", thread.activity.dbpText.getText().toString());
        put("bp_pulse", thread.activity.pulseText.getText().toString());
    }
}
