// A stand-in for the gallery library's image-loader interface, which can't be had here.
package com.galrarix.lib.sdk.rcgallery.inter;

import android.app.Activity;
import android.widget.ImageView;

import com.galrarix.lib.sdk.rcgallery.dto.RCPhotoDTO;

public interface ImageLoader {
    void showLocationImage(Activity activity, String localPath, ImageView imageView, boolean isThumbnail);

    void showNetworkImage(Activity activity, RCPhotoDTO photo, ImageView imageView, boolean isThumbnail);

    void clearMemoryCache();
}
