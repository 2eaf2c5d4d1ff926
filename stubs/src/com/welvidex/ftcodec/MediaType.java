// A stand-in for the video-consult SDK's media kinds (native codec library), which can't be had here.
package com.welvidex.ftcodec;

public final class MediaType {
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;

    private MediaType() {
    }
}
