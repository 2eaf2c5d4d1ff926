package devices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.calrotra.walle.ble.core.BleLink;

/**
 * Plain stand-in for an NB-201/NB-202 bluetooth bracelet (the hardware can't be had here). It
 * advertises through the walle stand-in's radio, keeps what its sensors recorded (hourly steps,
 * heart rates, sleep segments: put in by a test or start step, as the wearer's day would) and
 * answers the command frames NB202Helper writes with the notify frames NB202Parse reads:
 * frame = AB 00 len FF cmd sub payload..., len counting the bytes after it.
 */
public class NB202Bracelet implements BleLink.Peripheral {

    public static final int BATTERY = 0x91, VERSION = 0x92, STEP = 0x51, SLEEP = 0x52, HEART_RATE = 0x84,
            FIND = 0x71, NOTIFY = 0x72, SCREEN = 0x77, CAMERA = 0x79, SYNC_TIME = 0x93, CLEAR = 0x23, RESET = 0x7F;
    private static final int SUB_HOUR = 0x20, SUB_NOW = 0x08, SUB_HR = 0x11;

    private final String name;
    private final String address;
    private int rssi = -60;
    public int battery = 85;
    public int versionMajor = 1, versionMinor = 5, versionCode = 15;

    /** What the bracelet did on the commands it got. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<Integer> alerts = new CopyOnWriteArrayList<>();
    public int vibrations;
    public boolean screenOn;
    public boolean cameraMode;
    public Date clock;

    private final List<int[]> hours = new CopyOnWriteArrayList<>();   // step, calorie (the hour is in hourTimes)
    private final List<long[]> heartRates = new CopyOnWriteArrayList<>(); // time(ms), bpm
    private final List<long[]> sleeps = new CopyOnWriteArrayList<>();     // time(ms), type, minutes
    private final List<Date> hourTimes = new CopyOnWriteArrayList<>();

    public NB202Bracelet(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Comes into range of the phone. */
    public NB202Bracelet advertise() {
        BleLink.advertise(this);
        return this;
    }

    /** The wearer's steps in the hour starting at that time, and the calories they burnt in cal (as the bracelet reports them). */
    public void walk(Date hour, int step, int calorie) {
        hourTimes.add(hour);
        hours.add(new int[]{step, calorie});
    }

    public void heartRate(Date time, int bpm) {
        heartRates.add(new long[]{time.getTime(), bpm});
    }

    public void sleep(Date start, int type, int minutes) {
        sleeps.add(new long[]{start.getTime(), type, minutes});
    }

    /** The button on the bracelet: in camera mode it tells the phone to take a picture. */
    public void pressButton() {
        if (cameraMode)
            BleLink.notifyFrom(this, frame(CAMERA, 0x80));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public List<byte[]> onWrite(byte[] in) {
        List<byte[]> out = new ArrayList<>();
        if (in.length < 6 || (in[0] & 0xFF) != 0xAB)
            return out;
        int cmd = in[4] & 0xFF;
        int arg = in.length > 6 ? in[6] & 0xFF : 0;
        received.add(Integer.toHexString(cmd));
        switch (cmd) {
            case BATTERY:
                out.add(frame(BATTERY, 0x80, 0, battery));
                break;
            case VERSION:
                out.add(frame(VERSION, 0x80, versionMajor, versionMinor, versionCode));
                break;
            case STEP:
                if (arg == 0) {
                    int step = 0, calorie = 0;
                    for (int i = 0; i < hours.size(); i++)
                        if (withinDays(hourTimes.get(i).getTime(), 0)) {
                            step += hours.get(i)[0];
                            calorie += hours.get(i)[1];
                        }
                    out.add(frame(STEP, SUB_NOW, step >> 16 & 0xFF, step >> 8 & 0xFF, step & 0xFF, calorie >> 16 & 0xFF, calorie >> 8 & 0xFF, calorie & 0xFF));
                } else {
                    for (int i = 0; i < hours.size(); i++) {
                        long t = hourTimes.get(i).getTime();
                        if (!withinDays(t, arg))
                            continue;
                        int[] c = time(t);
                        int step = hours.get(i)[0], calorie = hours.get(i)[1];
                        out.add(frame(STEP, SUB_HOUR, c[0], c[1], c[2], c[3], step >> 16 & 0xFF, step >> 8 & 0xFF, step & 0xFF,
                                calorie >> 16 & 0xFF, calorie >> 8 & 0xFF, calorie & 0xFF));
                    }
                    for (long[] hr : heartRates) {
                        if (!withinDays(hr[0], arg))
                            continue;
                        int[] c = time(hr[0]);
                        out.add(frame(STEP, SUB_HR, c[0], c[1], c[2], c[3], c[4], (int) hr[1]));
                    }
                }
                break;
            case SLEEP:
                for (long[] s : sleeps) {
                    if (!withinDays(s[0], arg))
                        continue;
                    int[] c = time(s[0]);
                    int minutes = (int) s[2];
                    out.add(frame(SLEEP, 0x80, c[0], c[1], c[2], c[3], c[4], (int) s[1], minutes >> 8 & 0xFF, minutes & 0xFF));
                }
                break;
            case FIND:
                vibrations++;
                break;
            case NOTIFY:
                alerts.add(arg);
                vibrations++;
                break;
            case SCREEN:
                screenOn = arg == 1;
                break;
            case CAMERA:
                cameraMode = arg == 1;
                break;
            case SYNC_TIME:
                if (in.length >= 12) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(2000 + (in[6] & 0xFF), (in[7] & 0xFF) - 1, in[8] & 0xFF, in[9] & 0xFF, in[10] & 0xFF, in[11] & 0xFF);
                    clock = c.getTime();
                }
                break;
            case CLEAR:
                hours.clear();
                hourTimes.clear();
                heartRates.clear();
                sleeps.clear();
                break;
            case RESET:
                hours.clear();
                hourTimes.clear();
                heartRates.clear();
                sleeps.clear();
                screenOn = false;
                cameraMode = false;
                alerts.clear();
                break;
            default:
                break;
        }
        return out;
    }

    /** Records from today and the days before, up to that many days back. */
    private static boolean withinDays(long time, int days) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, -days);
        return time >= start.getTimeInMillis();
    }

    private static int[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    static byte[] frame(int cmd, int sub, int... payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0xAB;
        f[1] = 0;
        f[2] = (byte) (f.length - 3);
        f[3] = (byte) 0xFF;
        f[4] = (byte) cmd;
        f[5] = (byte) sub;
        for (int i = 0; i < payload.length; i++)
            f[6 + i] = (byte) payload[i];
        return f;
    }
}
