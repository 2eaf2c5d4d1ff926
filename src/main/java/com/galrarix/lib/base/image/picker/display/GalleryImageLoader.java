/*
 * Adapts the gallery's ImageLoader interface to RCImageShow. Local files choose a GIF, thumbnail
 * or full-image loader by extension and flag. Network photos load by path with an int chosen by
 * the thumbnail flag. Clearing the memory cache does nothing.
 */
package com.galrarix.lib.base.image.picker.display;

import android.app.Activity;
import android.widget.ImageView;

import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.unit.RCJavaUtil;
import com.galrarix.lib.sdk.rcgallery.dto.RCPhotoDTO;
import com.galrarix.lib.sdk.rcgallery.inter.ImageLoader;

public class GalleryImageLoader implements ImageLoader {

    @Override
    public void showLocationImage(Activity activity, String localPath, ImageView imageView, boolean isThumbnail) {
        // The extension is lowercased before comparing, so photo.GIF counts as a GIF; GIFs take
        // the same path whatever isThumbnail is.
        String extension = RCJavaUtil.getExtensionNames(localPath).toLowerCase();
        if (extension.equals("gif")) {
            RCImageShow.loadFileGif(localPath, imageView);
        } else {
            if (isThumbnail) {
                RCImageShow.loadFilethumbnail(localPath, imageView);
            } else {
                RCImageShow.loadFileImage(localPath, imageView);
            }
        }
    }

    @Override
    public void showNetworkImage(Activity activity, RCPhotoDTO photo, ImageView imageView, boolean isThumbnail) {
        // Passes 3 for thumbnails and 2 for full views, with photo.path in both cases.
        RCImageShow.loadUrl(isThumbnail ? photo.path : photo.path, imageView, isThumbnail ? 3 : 2);
    }

    @Override
    public void clearMemoryCache() {
    }
}
