/*
 * Holds the add-device request parameters, filled in the constructor from the thread's activity
 * fields plus the device id and family name that AddDevice.onClick already URL-encoded.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class AddDeviceParams extends HashMap {
    AddDeviceThread outer;

    AddDeviceParams(AddDeviceThread outer, String deviceId, String familyName) {
        super();
        this.outer = outer;
        put("action", "adddeveice");
        put("userid", outer.activity.appContext.getLoginUid());
        put("add_userid", outer.activity.addUserId);
        put("deveicetype", outer.activity.deviceType);
        put("deveiceid", deviceId);
        put("fam_name", familyName );
        put("access_token", "access_token");
    }
}
