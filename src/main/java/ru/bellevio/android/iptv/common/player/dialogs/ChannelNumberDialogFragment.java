/*
 * Collects channel digits typed on a remote into a text view and passes the resulting number to
 * the host activity, which must implement Listener. newInstance stores the key that opened the
 * dialog and a digit limit derived from the channel count, and onCreateDialog replays that key
 * through handleKey. Every later key-down also goes through handleKey. A delayed DigitHandler
 * message acts as an inactivity timer that every key press restarts. When it fires it submits the
 * digits typed so far, or dismisses the dialog. onResume places the window in a top corner, sized
 * to fit max digits.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

public class ChannelNumberDialogFragment extends DialogFragment
{
    /**
     * selectChannel answers through ready. True closes the dialog. False restarts the timer for
     * one last wait, after which the dialog closes unless another key is pressed.
     */
    public interface Listener
    {
        void selectChannel(int channelNumber, @NonNull Consumer<Boolean> ready);
    }

    private int timeout;
    /**
     * Digit count that triggers submission as soon as it is reached.
     */
    private int max;
    private TextView channelNumber;
    private Handler handler = new DigitHandler();

    public static @NonNull ChannelNumberDialogFragment newInstance(int keyCode, int maxChannels)
    {
        ChannelNumberDialogFragment fragment = new ChannelNumberDialogFragment();
        Bundle args = new Bundle();
        args.putInt("keyCode", keyCode);
        // Number of decimal digits in maxChannels, e.g. 250 gives log10 of about 2.4, plus 1,
        // truncated to 3. A maxChannels of 0 makes log10 negative infinity, and the cast gives
        // Integer.MIN_VALUE, which no text length ever equals.
        args.putInt("maxDigits", (int) (Math.log10(maxChannels) + 1));
        fragment.setArguments(args);
        return fragment;
    }

    private boolean handleKey(int keyCode)
    {
        // Every key, handled or not, restarts the timer. The new message has arg1 0, so when it
        // fires with digits typed it submits rather than dismisses.
        Message msg = handler.obtainMessage(RESET_TIMEOUT);
        handler.removeMessages(RESET_TIMEOUT);
        handler.sendMessageDelayed(msg, timeout);

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
        {
            channelNumber.setText(channelNumber.getText()
                            + String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            // With max 3, typing 1, 2 and 5 submits 125 at once instead of waiting for the timer.
            if (channelNumber.getText().length() == max)
            {
                submitChannel();
            }
            return true;
        }

        switch (keyCode)
        {
            // Center and Enter submit whatever has been typed. Any other key returns false, so the
            // dialog's own key handling still receives it.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                submitChannel();
                return true;
        }
        return false;
    }

    private void submitChannel()
    {
        try
        {
            // Empty text makes parseInt throw, and the catch below swallows it, so the pending
            // timer later dismisses the dialog. A host activity that does not implement Listener
            // makes the cast throw, which is swallowed the same way.
            int channel = Integer.parseInt(channelNumber.getText().toString());
            Listener listener = (Listener) getActivity();
            if (listener == null)
            {
                return;
            }
            listener.selectChannel(channel, ready ->
            {
                // If video is not ready to play we reset timeout,
                // else dismiss dialog
                if (ready)
                {
                    dismissAllowingStateLoss();
                }
                else
                {
                    // arg1 of 1 marks the wait after a not-ready answer. When that message fires,
                    // DigitHandler dismisses instead of submitting the same number again.
                    Message msg = handler.obtainMessage(RESET_TIMEOUT, 1, 0);
                    handler.removeMessages(RESET_TIMEOUT);
                    handler.sendMessageDelayed(msg, timeout);
                }
            });
        }
        catch (Throwable t)
        {
        }
    }

    private static final int RESET_TIMEOUT = 1;

    private class DigitHandler extends Handler
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            if (msg.what == RESET_TIMEOUT)
            {
                // Submits only for a key-press timer with digits present. An empty field or a wait
                // after a not-ready answer closes the dialog.
                if (msg.arg1 == 0 && channelNumber.getText().length() > 0)
                {
                    submitChannel();
                }
                else
                {
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        int keyCode = args.getInt("keyCode");

        // max and timeout must be set before handleKey runs below, because it reads both.
        max = args.getInt("maxDigits");
        timeout = 2000; // ms

        Activity context = requireActivity();

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_select_channel, null);
        channelNumber = v.findViewById(R.id.channel_number);

        // -1 means the dialog was opened without a starting key. Otherwise that key becomes the
        // first digit and starts the timer.
        if (keyCode != -1)
        {
            handleKey(keyCode);
        }

        Dialog dialog = new Dialog(context, R.style.NotCloseableTransparentDialog);
        dialog.setContentView(channelNumber);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                // Only key-down is acted on, so each press adds one digit. The matching key-up
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return handleKey(keyCode);
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                // Top right for left-to-right layouts, top left otherwise.
                int align = Gravity.RIGHT;
                if (getResources().getConfiguration()
                                .getLayoutDirection() != View.LAYOUT_DIRECTION_LTR)
                {
                    align = Gravity.LEFT;
                }
                window.setGravity(align | Gravity.TOP);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The same offset applies to both x and y, measured from the chosen corner.
                attributes.x = attributes.y = getResources()
                                .getDimensionPixelOffset(R.dimen.dialog_select_channel_offset);

                // Measures the view filled with max zeros, e.g. "000" for max 3, and then restores
                // the typed text. This gives the window room for a full number from the first
                // digit.
                CharSequence text = channelNumber.getText();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < max; i++)
                {
                    sb.append('0');
                }
                channelNumber.setText(sb.toString());
                channelNumber.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                channelNumber.setText(text);
                attributes.width = channelNumber.getMeasuredWidth();
                attributes.height = channelNumber.getMeasuredHeight();
                window.setAttributes(attributes);
            }
        }
    }
}
