/*
 * Plain message dialog whose text is the "MESSAGE_KEY" string from the fragment arguments, with an
 * OK button that only closes it.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialog extends DialogFragment
{

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstances)
    {
        Context context = getContext();
        Bundle arguments = getArguments();
        // Arguments must be set before the dialog is shown, because the message is read only from
        // them.
        if (arguments != null)
        {
            String message = arguments.getString("MESSAGE_KEY");

            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getResources()
                            .getString(R.string.button_ok), null)
                    .create();
        }

        return null;
    }
}
