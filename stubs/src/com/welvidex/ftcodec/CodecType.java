// A stand-in for the video-consult SDK's codec constants (native OPUS/VP8 codec library), which can't be had here.
package com.welvidex.ftcodec;

public final class CodecType {
    public static final byte OPUS = 1;
    public static final byte VP8 = 2;

    private CodecType() {
    }
}
