package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.App;

/**
 * When run, registers the fragment as an observer of the app's current channel.
 */
public final class MediaControllerRunnable implements Runnable {

    public final MediaControllerFragment mediaControllerFragment;

    public MediaControllerRunnable(MediaControllerFragment fragment) {
        mediaControllerFragment = fragment;
    }

    @Override
    public void run() {
        App.getInstance().getChannelHolder().addObserver(mediaControllerFragment);
    }
}
