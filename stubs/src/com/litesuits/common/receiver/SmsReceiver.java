package com.litesuits.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Small working replacement of the litesuits SMS receiver (the library isn't served): it follows
 * the system's SMS_RECEIVED broadcast and hands each message's sender, text and time to the
 * listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void onMessage(String sender, String message, String cacheTime);
    }

    private SmsListener listener;

    public void registerSmsReceiver(Context context, SmsListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(this, filter);
    }

    public void unRegisterSmsReceiver(Context context) {
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null)
            return;
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null)
            return;
        for (SmsMessage message : messages) {
            if (message != null)
                listener.onMessage(message.getOriginatingAddress(), message.getMessageBody(), String.valueOf(message.getTimestampMillis()));
        }
    }
}
