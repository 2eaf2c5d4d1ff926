/*
 * Builds one command frame for each call and hands it to BleLink.write. Each public method only
 * chooses a command byte and its parameter bytes; write adds the fixed header and the length. No
 * state is kept between calls, so any method can be called at any time. A call makes no attempt to
 * wait for or check a reply.
 */
package com.obdetra.health.ble.helper;

import android.content.Context;

import cn.calrotra.walle.ble.core.BleLink;

import java.util.Calendar;

/**
 * NB-202 手环命令：AB 00 长度 FF 命令 80 参数...（长度为其后的字节数），经 walle 写入已连接的手环，
 * 手环的回复由 NB202Parse 解析
 */
public class NB202Helper {

    /**
     * Command codes go into byte 4 of the frame.
     */
    private static final int CMD_READ_BATTERY = 0x91;
    private static final int CMD_READ_VERSION = 0x92;
    private static final int CMD_READ_STEP = 0x51;
    private static final int CMD_READ_SLEEP = 0x52;
    private static final int CMD_MEASUREMENT_HR = 0x84;
    private static final int CMD_FIND_BRACELET = 0x71;
    private static final int CMD_NOTIFY = 0x72;
    private static final int CMD_BRIGHTEN_THE_SCREEN = 0x77;
    private static final int CMD_REMOTE_CAMERA = 0x79;
    private static final int CMD_SYNC_TIME = 0x93;
    private static final int CMD_CLEAR = 0x23;
    private static final int CMD_RESET = 0x7F;

    public static void readBattery(Context context) {
        write(context, CMD_READ_BATTERY);
    }

    public static void readVersionInfo(Context context) {
        write(context, CMD_READ_VERSION);
    }

    /**
     * @param day 0：今天的实时步数；n：最近 n 天的每小时步数和心率
     */
    public static void readStep(Context context, int day) {
        // day is cast to a single byte, so values above 255 wrap; for example, 256 is sent as 0.
        write(context, CMD_READ_STEP, day);
    }

    /**
     * @param day 读取最近 day 天的睡眠
     */
    public static void readSleep(Context context, int day) {
        write(context, CMD_READ_SLEEP, day);
    }

    public static void measurementHR(Context context, boolean open) {
        // Booleans travel as one parameter byte: 1 for on, 0 for off.
        write(context, CMD_MEASUREMENT_HR, open ? 1 : 0);
    }

    public static void findBracelet(Context context) {
        write(context, CMD_FIND_BRACELET);
    }

    public static void remoteCamera(Context context, boolean openCamera) {
        write(context, CMD_REMOTE_CAMERA, openCamera ? 1 : 0);
    }

    public static void syncTime(Context context) {
        Calendar c = Calendar.getInstance();
        // Six parameter bytes from the default time zone: the year mod 100 so it fits a byte, the
        // month plus 1 because Calendar months start at 0, then day, 24-hour hour, minute and
        // second. For example, 15:04:09 ends the frame with 0x0F 0x04 0x09.
        write(context, CMD_SYNC_TIME, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static void brightenTheScreen(Context context, boolean open) {
        write(context, CMD_BRIGHTEN_THE_SCREEN, open ? 1 : 0);
    }

    public static void clear(Context context) {
        write(context, CMD_CLEAR);
    }

    public static void reset(Context context) {
        write(context, CMD_RESET);
    }

    /**
     * @param type 1 来电，2 未接来电，3 短信，7 QQ，9 微信
     */
    public static void notify(Context context, int type) {
        write(context, CMD_NOTIFY, type);
    }

    private static void write(Context context, int cmd, int... args) {
        // Six fixed header bytes plus one byte for each argument.
        byte[] frame = new byte[6 + args.length];
        frame[0] = (byte) 0xAB;
        frame[1] = 0;
        // Counts the bytes after the length byte: readBattery builds 6 bytes, so 3; syncTime
        // builds 12, so 9.
        frame[2] = (byte) (frame.length - 3);
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) cmd;
        frame[5] = (byte) 0x80;
        for (int i = 0; i < args.length; i++) {
            // Each argument keeps only its low 8 bits.
            frame[6 + i] = (byte) args[i];
        }
        BleLink.write(context, frame);
    }
}
