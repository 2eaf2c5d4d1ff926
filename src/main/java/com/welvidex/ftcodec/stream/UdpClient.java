/*
 * Wraps a DatagramSocket that binds the given port locally and is connected to the same port at
 * ip, so packets go to that peer without an address per packet. open must succeed before send or
 * recv do anything useful; close frees the socket. isOpen and sendedSendError limit send-failure
 * logging to a single message.
 */
package com.welvidex.ftcodec.stream;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP 客户的实现
 */

public class UdpClient {
    static final String TAG = "UdpClient";
    private DatagramSocket socket;
    private String ip;
    private int port;
    boolean isOpen = false;//标识UDP在open成功过才被设置为true
    boolean sendedSendError = false;//标识是否发送过一次失败

    public UdpClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean open() {

        try{
            // Binds local port equal to the remote port, with 102400-byte (1024*100) send and
            // receive buffers.
            socket = new DatagramSocket(port);
            socket.setReceiveBufferSize(1024*100);
            socket.setSendBufferSize(1024*100);
        } catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // If the name cannot be resolved or connect fails, the bound socket is closed and nulled
        // so the port is released.
        try {
            InetAddress inetIp = InetAddress.getByName(ip);
            socket.connect(inetIp,port);
            isOpen = true;
            return  true;
        } catch (Exception e) {
            e.printStackTrace();
            socket.close();
            socket = null;
            return false;
        }
    }

    public void close()
    {
        if (socket != null) {
            isOpen = false;
            socket.close();
            socket = null;
        }
    }


    public boolean send(byte[] buf, int offset, int len) {
        try {
            // The packet carries no address, so it goes to the connected peer; a null socket
            // (before open or after close) throws, is caught here, and returns false.
            socket.send(new DatagramPacket(buf, offset, len));
            return true;
        } catch (Exception e) {
            // sendedSendError is never reset, so at most one failure is logged for the life of the
            // object, and only while open.
            if (isOpen && !sendedSendError) {
                Log.e(TAG, "socket.send失败");
            }
            sendedSendError = true;
        }
        return false;
    }

    public int recv(byte[] buf, int offset, int len) {
        DatagramPacket pkg = new DatagramPacket(buf, offset, len);
        // Copies the field so a close from another thread cannot null it between the check and
        // receive.
        DatagramSocket s = socket;
        if (s == null) {
            return 0;
        }
        try {
            // Blocks until a packet arrives; closing the socket makes it throw, which returns 0.
            s.receive(pkg);
            // A datagram longer than len is cut to len bytes.
            return pkg.getLength();
        } catch (IOException e) {
            return 0;
        }
    }
}
