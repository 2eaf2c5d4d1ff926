/*
 * Carries audio and video over plain UDP through a UdpClient and dispatches received packets to a
 * callback from a background thread. start opens the socket and starts run. send writes raw bytes
 * and ignores the type argument. stop clears runFlag, closes the socket so a blocked receive
 * returns, then joins the thread. release has nothing to free.
 */
package com.welvidex.ftcodec.stream;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;

/**
 * UDP 流
 */

public class UdpStream implements MediaStream, Runnable {
	private static final String TAG = "UdpStream";

	private MediaStream.Callback callback;
	private UdpClient client;
    private Thread thread;
    private volatile boolean runFlag;
    /**
     * Counts consecutive send failures; a successful send resets it to 0.
     */
    private int sendErrorCount = 0;//发送错误次数

	public UdpStream(MediaStream.Callback callback, String ip, int port) {
		this.callback = callback;
		client = new UdpClient(ip, port);
	}

	@Override
	public boolean start() {
        // If open fails, no thread is started and the error counter is left alone.
        if (!client.open()) {
            Log.e(TAG,String.format("打开udp失败"));
            return false;
        }
        runFlag = true;
        sendErrorCount = 0;
        thread = new Thread(this);
        thread.start();
		return true;
	}

	@Override
	public void stop() {
        // Clearing the flag and closing the socket before join lets run's blocked receive return 0
        // and the loop exit, so join does not hang.
        runFlag = false;
        client.close();
		try {
            if (thread != null)
                thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        thread = null;
	}

	@Override
    public boolean send(byte[] data, int offset, int size, int type) {
        if (!runFlag)
            return  false;
        boolean ret = client.send(data,offset,size);
        if (!ret) {
            // Logs only the first 10 consecutive failures: the 11th is silent until a success
            // resets the count.
            if (sendErrorCount++ < 10)
                Log.e(TAG,String.format("发送数据错误:%d，seize%d", sendErrorCount,size));
        }else{
            sendErrorCount = 0;
        }
        return ret;
	}

    @Override
    public void run() {
        int recvBufferSize =  1024*100;
        byte[] recvBuf = new byte[recvBufferSize];
        int errorCount = 0;
        while (runFlag) {
            int recvSize = client.recv(recvBuf,0,recvBuf.length);
            // recv returns 0 on a socket error or missing socket, so the loop sleeps 10 ms rather
            // than spinning.
            if (recvSize <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Byte 1 carries the codec type, so packets of 4 bytes or fewer are rejected.
            if (recvSize <= 4) {
                if (errorCount++ < 10)
                    Log.e(TAG, String.format("接收udp数据错误，recvSize%d", recvSize));
                continue;
            }
            // OPUS maps to AUDIO and VP8 to VIDEO; recvBuf is reused, so a callback that keeps
            // data must copy it.
            if (recvBuf[1] == CodecType.OPUS) {
                if (callback != null)
                callback.onStreamData(recvBuf,0,recvSize,MediaType.AUDIO);
            }
            else if (recvBuf[1] == CodecType.VP8) {
                if (callback != null)
                callback.onStreamData(recvBuf,0,recvSize,MediaType.VIDEO);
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

    /**
     * stop already closes the socket, so there is nothing more to free here.
     */
    @Override
    public void release() {

    }
}
