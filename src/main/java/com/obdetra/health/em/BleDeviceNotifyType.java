package com.obdetra.health.em;

public enum BleDeviceNotifyType {
    INCOMING_CALL,//来电提醒
    MISSED_CALL,//未接来电提醒
    SMS,//短信提醒
    WE_CHAT,//微信提醒
    QQ,//QQ提醒
}
