/*
 * Stand-in for the Google Cast SDK: the app's cast options (receiver application, media options).
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    private CastOptions() {
    }

    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) {
            options.receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) {
            options.castMediaOptions = mediaOptions;
            return this;
        }

        /**
         * This returns the builder's single instance, so setters called after build still change
         * it; the SDK's build makes a new object.
         */
        public CastOptions build() {
            return options;
        }
    }
}
