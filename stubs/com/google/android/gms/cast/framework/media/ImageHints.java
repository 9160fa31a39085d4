/*
 * Stand-in for the Google Cast SDK: what an image is wanted for. B() is the image type.
 */
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;
    private final int width;
    private final int height;

    public ImageHints(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public int B() {
        return type;
    }
}
