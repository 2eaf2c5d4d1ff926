package com.litesuits.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Small working replacement of the litesuits phone-state receiver (the library isn't served): it
 * follows the system's phone-state broadcasts and tells the listener when a call rings, is taken,
 * ends, or is placed.
 */
public class PhoneReceiver extends BroadcastReceiver {

    public enum CallState {
        Outgoing, OutgoingEnd, IncomingRing, Incoming, IncomingEnd
    }

    public interface PhoneListener {
        void onPhoneStateChanged(CallState state, String num);
    }

    private PhoneListener listener;
    private boolean incoming;
    private boolean offHook;
    private String number;

    public void registerReceiver(Context context, PhoneListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(this, filter);
    }

    public void unRegisterReceiver(Context context) {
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
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            incoming = false;
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            listener.onPhoneStateChanged(CallState.Outgoing, number);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String num = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (num != null)
            number = num;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            offHook = false;
            listener.onPhoneStateChanged(CallState.IncomingRing, number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            offHook = true;
            if (incoming)
                listener.onPhoneStateChanged(CallState.Incoming, number);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            listener.onPhoneStateChanged(incoming ? CallState.IncomingEnd : CallState.OutgoingEnd, number);
            incoming = false;
            offHook = false;
        }
    }
}
