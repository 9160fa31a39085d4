/*
 * Stand-in for the Google Cast SDK: picks the image of a media item to show (first one by default).
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {
    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints hints) {
        if (mediaMetadata == null || !mediaMetadata.hasImages())
            return null;
        return mediaMetadata.getImages().get(0);
    }
}
