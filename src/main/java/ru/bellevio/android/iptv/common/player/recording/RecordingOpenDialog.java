/*
 * Dialog that reuses the stop-recording dialog's layout but, on confirm, opens a stored command in
 * the player instead of stopping the service. The command is kept in the fragment's arguments, so
 * it survives the fragment being recreated.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public class RecordingOpenDialog extends StopRecordDialog {

    /**
     * Public no-argument constructor that the fragment framework uses when it recreates the
     * dialog.
     */
    public RecordingOpenDialog() {}
    public RecordingOpenDialog(final PlayCommand command) {
        final Intent intent = new Intent();
        command.writeToIntent(intent);
        final Bundle bundle = intent.getExtras();
        // The command's URI is stored as a string under "data" next to the extras the command
        // wrote.
        bundle.putString("data", String.valueOf(command.getUri()));
        setArguments(bundle);
    }

    @Override
    protected void confirmStop() {
        // Any missing piece ends confirm quietly: no arguments, no "data" entry, or a command that
        // cannot be parsed.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        final FragmentActivity activity = requireActivity();
        final String uri = arguments.getString("data");
        final PlayCommand command;
        if (uri == null) {
            command = null;
        } else {
            final Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            // Puts the stored URI and extras back into an Intent so PlayCommand.parseIntent can
            // read them as it would a launch intent.
            intent.putExtras(arguments);
            command = PlayCommand.parseIntent(intent);
        }

        if (command == null) {
            return;
        }

        PlayerLauncher.launch(activity, command);
    }

}
