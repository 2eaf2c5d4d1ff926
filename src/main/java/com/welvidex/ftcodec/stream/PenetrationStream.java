/*
 * Carries audio and video over a RakNet NAT punchthrough connection to a target id, and hands
 * received packets to a callback from a background thread. The constructor creates the RakNet
 * instance. start opens the NAT connection and launches the receive loop in run. stop closes the
 * connection, clears runFlag and joins that thread. release drops the RakNet reference, so it
 * belongs after stop. runFlag is the only state shared between the caller's thread and the loop.
 */
package com.welvidex.ftcodec.stream;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;
import com.welvidex.ftraknet.RakNet;

/**
 * 穿透流
 */

public class PenetrationStream implements MediaStream, Runnable {
    private static final String TAG = "PenetrationStream";

    private final String ip;
    private final int port;
    private final String targetId;
    private final Callback callback;
    private final OnConnectListener onConnectListener;
    private Thread thread;
    /**
     * Volatile so the receive thread sees stop clear it and leaves its loop.
     */
    private volatile boolean runFlag;

    private RakNet rakNet = new RakNet();

    public interface OnConnectListener {
        void onFail(int errorCode);
    }

    public PenetrationStream(Callback callback, String ip, int port, String targetId, OnConnectListener onConnectListener) {
        this.callback = callback;
        this.ip = ip;
        this.port = port;
        this.targetId = targetId;
        this.onConnectListener = onConnectListener;
        rakNet.create(0);
    }

    public void release()
    {
        // The null check makes a second release call do nothing.
        if(rakNet!=null) {
            rakNet.release();
            rakNet = null;
        }
    }

    @Override
    public boolean start() {
        // Returns false while already running, so a second start neither reopens the connection
        // nor spawns another thread.
        if (runFlag)
            return false;
        rakNet.openNatConnect(targetId,ip,port);
        runFlag = true;
        thread = new Thread(this);
        thread.start();
        return true;
    }

    @Override
    public void stop() {
        if (!runFlag)
            return;
        // Clearing runFlag lets the loop exit, and join then waits until the current loop
        // iteration finishes.
        rakNet.closeNatConnect();
        runFlag = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    @Override
    public boolean send(byte[] data, int offset, int size, int type) {
        if (!runFlag)
            return false;
        // Here type is compared with codec constants: OPUS goes unreliable, VP8 part-reliable, and
        // any other type returns false without sending. A nonzero RakNet return counts as success.
        if (type == CodecType.OPUS) {
            return rakNet.unreliableSend(data,offset,size) != 0;
        } else if (type == CodecType.VP8) {
            return rakNet.partReliableSend(data,offset,size) != 0;
        }
        return false;
    }

    @Override
    public void run() {
        int recvBufferSize =  1024*100;
        byte[] recvBuf = new byte[recvBufferSize];
        int errorCount = 0;
        while (runFlag) {
            // The return value is either a byte count or one of RakNet's status codes, so the
            // codes are checked before it is used as a length.
            int recvSize = rakNet.reciveData(recvBuf,0,recvBuf.length);

            // Reports -1 and ends the loop, but runFlag stays true, so stop must still be called
            // before start can succeed again.
            if (recvSize == RakNet.PR_PUNCHTHROUGH_FAILURE)
            {
                if (onConnectListener != null)
                    onConnectListener.onFail(-1);
                break;
            }

            if (recvSize == RakNet.PR_NOT_NEED_UP_DEAL) {
                //没有需要外部处理的消息，sleep后继续处理
                try {
                    // Sleeps 10 ms so an idle connection does not spin the CPU.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Byte 1 holds the codec type, so a packet needs more than 4 bytes; a 3-byte result is
            // logged and skipped.
            if (recvSize <= 4) {
                // Only the first 10 consecutive errors are logged: the 11th bad packet is silent,
                // and a valid packet resets the count to 0.
                if (errorCount++ < 10)
                    Log.e(TAG, String.format("接收udp数据错误，recvSize%d", recvSize));
                continue;
            }
            // The whole packet, header bytes included, is passed from offset 0 on the loop thread;
            // recvBuf is reused by the next receive, so a callback that keeps data must copy it.
            if (recvBuf[1] == CodecType.OPUS) {
                if (callback != null)
                    callback.onStreamData(recvBuf,0,recvSize, MediaType.AUDIO);
            }
            else if (recvBuf[1] == CodecType.VP8) {
                if (callback != null)
                    callback.onStreamData(recvBuf,0,recvSize, MediaType.VIDEO);
            }
            else {
                if (errorCount++ < 10)
                    Log.e(TAG, String.format("接收udp数据错误，codecType%d", recvBuf[1]));
                continue;
            }
            //收到有效数据后重置错误计数
            errorCount = 0;
        }
    }
}
