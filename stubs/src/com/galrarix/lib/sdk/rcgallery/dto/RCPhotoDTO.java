// A stand-in for the gallery library's photo entry, which can't be had here.
package com.galrarix.lib.sdk.rcgallery.dto;

import java.io.Serializable;

public class RCPhotoDTO implements Serializable {
    public String path;
}
