/*
 * Lifecycle observer that casts each changed value, whatever its parameter name suggests, to
 * PlayCommand and passes it to the binder's setRecording.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class CodecObserver implements Observer {

    public final ProgressBinder owner;

    public CodecObserver(ProgressBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object size) {
        this.owner.setRecording((PlayCommand) size);
    }
}
