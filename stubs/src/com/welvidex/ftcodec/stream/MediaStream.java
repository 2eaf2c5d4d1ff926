// A stand-in for the video-consult SDK's media stream interface (native codec library), which can't be had here.
package com.welvidex.ftcodec.stream;

public interface MediaStream {

    boolean start();

    void stop();

    boolean send(byte[] data, int offset, int size, int mediaType);

    void release();

    interface Callback {
        void onStreamData(byte[] data, int offset, int size, int mediaType);
    }
}
