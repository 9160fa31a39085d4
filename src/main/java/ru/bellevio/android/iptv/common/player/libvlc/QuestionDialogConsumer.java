/*
 * Handles a VLC question dialog once a PlayerHost is available, choosing by the dialog title. An
 * "Insecure site" dialog is dismissed and nothing else happens. A "Performance warning" dialog
 * makes the controller's state controller dispatch PlayerEvent.Error and then stops playback with
 * a no-op follow-up. Any other title is left untouched.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;

import androidx.core.util.Consumer;

import org.videolan.libvlc.Dialog;

import ru.bellevio.android.iptv.common.player.NoOpRunnable;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public final class QuestionDialogConsumer implements Consumer {
    public final VlcPlaybackController.PlayerCallbacks callbacks;
    public final Dialog.QuestionDialog dialog;

    public QuestionDialogConsumer(VlcPlaybackController.PlayerCallbacks playerCallbacks, Dialog.QuestionDialog questionDialog) {
        this.callbacks = playerCallbacks;
        this.dialog = questionDialog;
    }

    @Override
    public final void accept(Object obj) {
        VlcPlaybackController.PlayerCallbacks playerCallbacks = this.callbacks;
        Dialog.QuestionDialog questionDialog = this.dialog;
        PlayerHost playerHost = (PlayerHost) obj;
        Context context = playerCallbacks.playbackController.context;
        // The host must be a VideoActivity; any other PlayerHost fails this cast.
        VideoActivity videoActivity = (VideoActivity) playerHost;
        videoActivity.getDialogManager();
        boolean performanceWarning;
        // Comparing from the literal side means a null title matches neither branch and the dialog
        // is ignored.
        if ("Insecure site".equals(questionDialog.getTitle())) {
            questionDialog.dismiss();
            performanceWarning = false;
        } else {
            performanceWarning = "Performance warning".equals(questionDialog.getTitle());
        }
        if (performanceWarning) {
            playerCallbacks.playbackController.getStateController().dispatch(PlayerEvent.Error, false);
            playerCallbacks.playbackController.stopThen(NoOpRunnable.INSTANCE);
        }
    }
}
