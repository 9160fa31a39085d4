/*
 * Shared function that casts its argument to PlaybackController and returns that controller's
 * getVideoOutput result.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class PlayerStateFunction implements Function {
    public static final PlayerStateFunction INSTANCE = new PlayerStateFunction();

    private PlayerStateFunction() {
    }

    @Override
    public final Object apply(Object obj) {
        return ((PlaybackController) obj).getVideoOutput();
    }
}
