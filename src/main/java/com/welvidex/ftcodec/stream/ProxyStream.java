/*
 * Carries audio and video through a RakNet connection to a server at ip and port, identified by
 * clientId, and delivers received packets to a callback from a background thread. start connects
 * and launches the receive loop. stop closes the connection, clears runFlag and joins the thread.
 * release drops the RakNet reference and belongs after stop. The loop also handles connection
 * status codes and reconnects on failure. Unlike the punchthrough stream, send picks the delivery
 * mode by media type.
 */
package com.welvidex.ftcodec.stream;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;
import com.welvidex.ftraknet.RakNet;

/**
 * 代理流
 */

public class ProxyStream implements MediaStream, Runnable {
    private static final String TAG = "ProxyStream";

    private final String ip;
    private final int port;
	private final int clientId;
    private final Callback callback;
    private Thread thread;
    /**
     * Volatile so the receive thread sees stop clear it.
     */
    private volatile boolean runFlag;

    private RakNet rakNet = new RakNet();

    public ProxyStream(Callback callback, String ip, int port, int clientId) {
        // The RakNet instance is created before the fields are assigned; it does not use them
        // until start.
        rakNet.create(0);
        this.callback = callback;
        this.ip = ip;
        this.port = port;
		this.clientId = clientId;
    }

    public void release()
    {
        if(rakNet!=null) {
            rakNet.release();
            rakNet = null;
        }
    }

    @Override
    public boolean start() {
        if (runFlag)
            return false;
        // Connects before setting runFlag, so the loop only starts once a connection attempt is
        // under way.
        rakNet.connect(ip,port,clientId);
		Log.e( "connect", Integer.toString(clientId));
        runFlag = true;
        thread = new Thread(this);
        thread.start();
        return true;
    }

    @Override
    public void stop() {
        if (!runFlag)
            return;
        // Closing first and then clearing runFlag lets join wait for the loop's current iteration
        // to end.
        rakNet.closeConnect();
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
        // AUDIO goes unreliable and VIDEO part-reliable; any other type returns false, and a
        // nonzero RakNet return counts as success.
        if (type == MediaType.AUDIO) {
            return rakNet.unreliableSend(data,offset,size) != 0;
        } else if (type == MediaType.VIDEO) {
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
            int recvSize = rakNet.reciveData(recvBuf,0,recvBuf.length);

            // No message for the caller to handle; the 10 ms sleep keeps the loop from spinning,
            // and an interrupt is ignored.
            if (recvSize == RakNet.PR_NOT_NEED_UP_DEAL) {
                //没有需要外部处理的消息，sleep后继续处理
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                continue;
            }

            // Retries right away with the same ip, port and clientId while still running, and logs
            // each failure, so a server that stays down gives one log line per failed attempt.
            if (recvSize == RakNet.PR_CONNECT_FAILED) {
                if (runFlag && ip != null) {
                    rakNet.connect(ip,port,clientId);
                }
                Log.e(TAG, String.format("connect udp %s:%d failed", ip, port));
                continue;
            }

            // Success only produces a log line; data packets then arrive through the normal path
            // below.
            if (recvSize == RakNet.PR_CONNECT_SUCCEED) {
				Log.e(TAG, String.format("connect udp %s:%d success", ip, port));
                continue;
            }

            // A lost connection is only logged; this branch does not reconnect.
            if (recvSize == RakNet.PR_CONNECT_LOST) {
				Log.e(TAG, String.format("connect udp %s:%d lost", ip, port));
                continue;
            }

            // A packet needs more than 4 bytes because byte 1 carries the codec type; shorter
            // results are logged, at most 10 in a row.
            if (recvSize <= 4) {
                if (errorCount++ < 10)
                    Log.e(TAG, String.format("接收udp数据错误，recvSize%d", recvSize));
                continue;
            }
            // OPUS maps to AUDIO and VP8 to VIDEO; recvBuf is reused by the next receive, so a
            // callback that keeps data must copy it.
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
