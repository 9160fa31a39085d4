/*
 * Stand-in for the Google Cast SDK: options of the cast media notification (actions, the activity
 * it opens, c(int) its pause icon).
 */
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    private List<String> actions;
    private int[] compatActionIndices;
    private String targetActivityClassName;
    private int pauseDrawableResId;

    private NotificationOptions() {
    }

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = actions;
            options.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        /** Sets the pause icon. */
        public Builder c(int drawableResId) {
            options.pauseDrawableResId = drawableResId;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
