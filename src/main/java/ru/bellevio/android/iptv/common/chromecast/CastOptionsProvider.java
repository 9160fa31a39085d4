/*
 * Supplies the Cast framework options: media notifications that open the application's video
 * activity, an image picker for artwork and a fixed receiver application id.
 * getAdditionalSessionProviders returns null, so no extra session providers are given.
 */
package ru.bellevio.android.iptv.common.chromecast;

import OnlineTV.iptv.R;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

import ru.bellevio.android.iptv.common.IptvApplication;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public List getAdditionalSessionProviders(@NonNull Context appContext) {
        return null;
    }

    @Override
    @NonNull
    public CastOptions getCastOptions(Context context) {
        // The video activity class is read from the application object, so the context's
        // application must be an IptvApplication or the cast fails.
        String name = ((IptvApplication) context.getApplicationContext()).getVideoActivityClass().getName();

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
            .setActions(
                Arrays.asList(
                    "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                    "com.google.android.gms.cast.framework.action.STOP_CASTING"
                ),
                new int[] {0, 1}
            )
            .setTargetActivityClassName(name)
            .c(R.drawable.cast_ic_notification_pause)
            .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
            .setImagePicker(new CastImagePicker())
            .setNotificationOptions(notificationOptions)
            .b(name).build();

        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    private static class CastImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata,
                          @NonNull ImageHints hints) {
            // Returns null when there is no metadata or it has no images, leaving the framework
            // without an image to show.
            if (mediaMetadata == null || !mediaMetadata.hasImages()
            ) {
                return null;
            }

            List<WebImage> images = mediaMetadata.getImages();
            // A single image is always returned as is; with more, the first is used when B()
            // returns 0 and the second otherwise.
            return images.size() == 1 || hints.B() == 0
                ? images.get(0) : images.get(1);
        }
    }
}
