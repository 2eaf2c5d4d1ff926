package cn.calrotra.walle.ble.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.calrotra.walle.ble.utils.BleUtil;

/**
 * Plain stand-in for the walle BLE library's radio and its one link to a device (no Bluetooth here):
 * devices in range advertise themselves (stand-ins of the hardware, see stubs/src/devices), a scan
 * lists them, a connect to an address in range succeeds, a write goes to the connected device and
 * each frame it answers comes back as the library's broadcasts: ACTION_CONNECTED_SUCCESS,
 * ACTION_GATT_DISCONNECTED and ACTION_DEVICE_RESULT (extras uuid, data as unsigned bytes, srcData).
 * BleUtil.bleConnected follows the link.
 */
public final class BleLink {

    public static final String ACTION_CONNECTED_SUCCESS = "cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS";
    public static final String ACTION_GATT_DISCONNECTED = "cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DEVICE_RESULT = "cn.calrotra.walle.ble.ACTION_DEVICE_RESULT";
    /** The notify characteristic the answers arrive on. */
    public static final String NOTIFY_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    /** A device in range: it advertises a name and address and answers what is written to it. */
    public interface Peripheral {
        String getName();

        String getAddress();

        int getRssi();

        /** Takes a written frame; returns the frames the device notifies in answer (maybe none). */
        List<byte[]> onWrite(byte[] frame);
    }

    /** Told of each device whose advertisement a running scan hears (on the main thread). */
    public interface ScanListener {
        void onFound(Peripheral peripheral);
    }

    private static final List<Peripheral> inRange = new CopyOnWriteArrayList<>();
    private static final List<ScanListener> scans = new CopyOnWriteArrayList<>();
    private static volatile Peripheral connected;
    private static Context appContext;

    private BleLink() {
    }

    /** A device comes into range (replaces one with the same address). */
    public static void advertise(Peripheral peripheral) {
        leave(peripheral.getAddress());
        inRange.add(peripheral);
        for (ScanListener scan : scans)
            heard(scan, peripheral);
    }

    /** A device goes out of range; a link to it drops. */
    public static void leave(String address) {
        for (Peripheral p : inRange)
            if (p.getAddress().equalsIgnoreCase(address))
                inRange.remove(p);
        Peripheral now = connected;
        if (now != null && now.getAddress().equalsIgnoreCase(address) && appContext != null)
            disconnect(appContext);
    }

    /** The devices in range now. */
    public static List<Peripheral> scan() {
        return new ArrayList<>(inRange);
    }

    /** Starts a scan: the listener hears every device in range, and each one that comes into range until stopScan. */
    public static void startScan(ScanListener listener) {
        scans.add(listener);
        for (Peripheral p : inRange)
            heard(listener, p);
    }

    public static void stopScan(ScanListener listener) {
        scans.remove(listener);
    }

    private static void heard(final ScanListener listener, final Peripheral peripheral) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (scans.contains(listener))
                    listener.onFound(peripheral);
            }
        });
    }

    /** Connects to the device with that address if it is in range; false if not (no broadcast then). */
    public static boolean connect(Context context, String name, String address) {
        appContext = context.getApplicationContext();
        if (address == null)
            return false;
        for (Peripheral p : inRange) {
            if (p.getAddress().equalsIgnoreCase(address)) {
                connected = p;
                BleUtil.bleConnected = true;
                broadcast(new Intent(ACTION_CONNECTED_SUCCESS));
                return true;
            }
        }
        return false;
    }

    public static void disconnect(Context context) {
        appContext = context.getApplicationContext();
        if (connected != null) {
            connected = null;
            BleUtil.bleConnected = false;
            broadcast(new Intent(ACTION_GATT_DISCONNECTED));
        }
    }

    public static boolean isConnected() {
        return connected != null;
    }

    public static Peripheral connected() {
        return connected;
    }

    /** Writes a frame to the connected device; nothing happens without a link. */
    public static void write(Context context, byte[] frame) {
        appContext = context.getApplicationContext();
        Peripheral now = connected;
        if (now == null)
            return;
        List<byte[]> answers = now.onWrite(frame);
        if (answers != null)
            for (byte[] answer : answers)
                notifyFrom(now, answer);
    }

    /** A frame the device sends on its own (e.g. a button pressed on it). */
    public static void notifyFrom(Peripheral device, byte[] frame) {
        if (device != connected || appContext == null)
            return;
        ArrayList<Integer> data = new ArrayList<>();
        for (byte b : frame)
            data.add(b & 0xFF);
        broadcast(new Intent(ACTION_DEVICE_RESULT).putExtra("uuid", NOTIFY_UUID)
                .putIntegerArrayListExtra("data", data).putExtra("srcData", frame));
    }

    /** The library delivers on the main thread, as its GATT callbacks hand over there. */
    private static void broadcast(final Intent intent) {
        final Context context = appContext;
        if (context == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
