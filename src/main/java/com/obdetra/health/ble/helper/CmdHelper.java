/*
 * Routes bracelet commands by model name. Every public command method checks isNB202 and only then
 * forwards to NB202Helper, so for any other model, including null, the call does nothing. The
 * caller supplies the model string and a Context on every call, and no state is kept between
 * calls. notify also translates a BleDeviceNotifyType into the integer code that
 * NB202Helper.notify receives.
 */
package com.obdetra.health.ble.helper;

import android.content.Context;

import com.obdetra.health.em.BleDeviceNotifyType;

public class CmdHelper {


    public static void readBattery(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readBattery(context);
        }
    }

    /**
     * True for exactly the strings "NB-201" and "NB-202". equals is called on the literal, so a
     * null model returns false instead of throwing.
     */
    public static boolean isNB202(String model){
        if("NB-201".equals(model) || "NB-202".equals(model)){
            return true;
        }
        return false;
    }

    public static void readVersionInfo(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readVersionInfo(context);
        }
    }

    /**
     * Passes 0 as the step argument, where readHistoricalStep passes 6. The sleep pair below does
     * the same with 1 and 6.
     */
    public static void readStepOfToday(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readStep(context,0);
        }
    }

    public static void readHistoricalStep(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readStep(context,6);
        }
    }

    public static void readSleepOfToday(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readSleep(context,1);
        }
    }

    public static void readHistoricalSleep(Context context,String model){
        if(isNB202(model)){
            NB202Helper.readSleep(context,6);
        }
    }

    public static void measurementHR(Context context,String model,boolean open){
        if(isNB202(model)){
            NB202Helper.measurementHR(context,open);
        }
    }

    public static void findBracelet(Context context,String model){
        if(isNB202(model)){
            NB202Helper.findBracelet(context);
        }
    }

    public static void remoteCamera(Context context,String model,boolean openCamera){
        if(isNB202(model)){
            NB202Helper.remoteCamera(context,openCamera);
        }
    }

    public static void syncTime(Context context,String model){
        if(isNB202(model)){
            NB202Helper.syncTime(context);
        }
    }

    public static void brightenTheScreen(Context context,String model,boolean open){
        if(isNB202(model)){
            NB202Helper.brightenTheScreen(context,open);
        }
    }

    public static void clear(Context context,String model){
        if(isNB202(model)){
            NB202Helper.clear(context);
        }
    }

    public static void reset(Context context,String model){
        if(isNB202(model)){
            NB202Helper.reset(context);
        }
    }

    /**
     * The switch runs only when the model matches, and a null type then throws
     * NullPointerException, as any switch on a null enum does.
     */
    public static void notify(Context context,String model,BleDeviceNotifyType type){
        if(isNB202(model)) {
            // Each listed constant maps to a fixed code, for example SMS to 3. A constant not
            // listed leaves result at 0, and 0 is still sent.
            int result = 0;
            switch (type){
                case INCOMING_CALL:
                    result = 1;
                    break;
                case MISSED_CALL:
                    result = 2;
                    break;
                case SMS:
                    result = 3;
                    break;
                case QQ:
                    result = 7;
                    break;
                case WE_CHAT:
                    result = 9;
                    break;
            }
            NB202Helper.notify(context,result);
        }
    }

}
