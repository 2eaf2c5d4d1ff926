// A stand-in for the RakNet native transport (NAT punch-through and relay) of the video-consult SDK,
// which can't be had here: it connects nowhere, sends nothing and never receives data.
package com.welvidex.ftraknet;

public class RakNet {
    public static final int PR_NOT_NEED_UP_DEAL = 0;
    public static final int PR_CONNECT_SUCCEED = -1;
    public static final int PR_CONNECT_FAILED = -2;
    public static final int PR_CONNECT_LOST = -3;
    public static final int PR_PUNCHTHROUGH_FAILURE = -4;

    public RakNet create(int mode) {
        return this;
    }

    public void connect(String ip, int port, int clientId) {
    }

    public void closeConnect() {
    }

    public void openNatConnect(String targetId, String ip, int port) {
    }

    public void closeNatConnect() {
    }

    public int unreliableSend(byte[] data, int offset, int size) {
        return 0;
    }

    public int partReliableSend(byte[] data, int offset, int size) {
        return 0;
    }

    public int reciveData(byte[] buffer, int offset, int size) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return PR_NOT_NEED_UP_DEAL;
    }

    public void release() {
    }
}
