/*
 * Runs a PIN or password dialog in one of two flows chosen by PinMode flags. With INIT_PIN_CODE,
 * the user types a new code and then repeats it, and a match is written to the storage from
 * getPinCodeStorage. Without it, the typed text is checked against that storage. initArguments
 * packs the modes and the listener into the arguments, onCreateDialog unpacks them and builds the
 * view, and onPositiveClick drives the steps. The listener gets onSuccess on success, and onFailed
 * on cancel or a negative click. The dialog is shown either through the fragment manager or built
 * directly by showPinDialog.
 */
package ru.bellevio.android.iptv.common.parent;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public abstract class BasePinCodeDialogFragment extends DialogFragment {

    /**
     * Starting value for the mode bit mask. It stays 0 when no mode is given, and 0 decodes back
     * to an empty set.
     */
    public static final int NO_FLAGS = 0;

    private boolean isPasswordMode() {
        return modes.contains(PinMode.TEXT_PASSWORD);
    }

    /**
     * Failure is reported only while some context is reachable. With none, the listener hears
     * nothing.
     */
    private void notifyFailure() {

        Context context = getContext();
        if (context != null) {
            listener.onFailed(context);
        }
    }

    private void showKeyboard() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        pinInput.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                pinInput,
                InputMethodManager.SHOW_IMPLICIT
        );
    }

    public enum PinMode {
        INIT_PIN_CODE,
        TEXT_PASSWORD
    }

    /**
     * Filled by onCreateDialog from the "flags" argument. An empty set means the
     * check-against-storage flow with PIN wording.
     */
    private EnumSet modes;
    private TextInputLayout pinLayout;
    private TextView messageView;
    private TextInputEditText pinInput;
    private PinCodeHelper.PinCodeDialogListener listener;
    /**
     * Holds the first entry of a new code while the user is on the confirm step; null means the
     * first step. It is kept across recreation through onSaveInstanceState.
     */
    private String confirmPinCode;
    /**
     * Set by initArguments and preferred by getContext. It is a plain field, not part of the
     * arguments, so a recreated fragment falls back to the attached context.
     */
    private Context context;
    /**
     * Only showPinDialog sets this. getDialog then returns it instead of the fragment-managed
     * dialog.
     */
    private AlertDialog dialog;

    /**
     * Each mode sets the bit at its ordinal: INIT_PIN_CODE gives 1, TEXT_PASSWORD gives 2, and
     * both give 3. Flags and the Parcelable listener go into the arguments Bundle, which the
     * fragment keeps across recreation, so onCreateDialog can rebuild modes and listener from it.
     */
    protected static BasePinCodeDialogFragment initArguments(
            PinCodeHelper.PinCodeDialogListener listener,
            Context context,
            BasePinCodeDialogFragment fragment,
            EnumSet modes
    ) {

        Bundle arguments = new Bundle();

        int flags = NO_FLAGS;
        for (PinMode mode : (Iterable<PinMode>) modes) {
            flags |= 1 << mode.ordinal();
        }

        arguments.putInt("flags", flags);
        arguments.putParcelable("listener", listener);

        fragment.setArguments(arguments);
        fragment.context = context;

        return fragment;
    }

    /**
     * Shows the message under the field, selects the typed text so the next key press replaces it,
     * and brings the keyboard back.
     */
    private void showError(@StringRes int id) {

        Context context = getContext();
        if (context == null) {
            return;
        }

        pinLayout.setError(context.getString(id));
        pinInput.selectAll();
        showKeyboard();
    }

    /**
     * Returns false after showing an error, and true after clearing it. In the check flow the text
     * must be accepted by the storage's matchesStoredValue. In the set flow it needs at least 4
     * characters, so "123" fails with the minimum-length message while "1234" passes. Each flow
     * skips the other's test.
     */
    private boolean validateInput() {

        String key = pinInput.getText().toString();
        if (!modes.contains(PinMode.INIT_PIN_CODE) && !getPinCodeStorage().matchesStoredValue(key)) {
            showError(isPasswordMode() ? R.string.dialog_error_incorrect_password
                    : R.string.dialog_error_incorrect_pin);
            return false;
        }

        if (modes.contains(PinMode.INIT_PIN_CODE) && key.length() < 4) {
            showError(isPasswordMode() ? R.string.dialog_error_password_min
                    : R.string.dialog_error_pin_code_min);
            return false;
        }

        pinLayout.setError("");
        return true;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context == null ? super.getContext() : context;
    }

    @Override
    public Dialog getDialog() {
        return dialog == null ? super.getDialog() : dialog;
    }

    protected abstract PrefsExpiry getPinCodeStorage();

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        notifyFailure();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // confirmPinCode is restored before the titles are chosen, so after recreation the dialog
        // reopens on the step the user was on.
        if (savedInstanceState != null) {
            confirmPinCode = savedInstanceState.getString("confirmPinCode");
        }

        Bundle arguments = getArguments();

        // Decodes the bit mask: a mode is kept when the bit at its ordinal is set, so flags 3
        // restore both modes.
        List<PinMode> modes = new ArrayList<>();
        PinMode[] modesArray = BasePinCodeDialogFragment.PinMode.values();
        int flags = arguments.getInt("flags");
        for (int i = 0; i < modesArray.length; i++) {
            PinMode mode = modesArray[i];
            if ((1 << mode.ordinal() & flags) != 0) {
                modes.add(mode);
            }
        }

        // EnumSet.copyOf throws on an empty collection, hence noneOf when no flag is set.
        this.modes = modes.isEmpty() ? EnumSet.noneOf(PinMode.class) : EnumSet.copyOf(modes);
        listener = arguments.getParcelable("listener");

        Context context = requireContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_pin_code, null);
        pinLayout = view.findViewById(R.id.pin_code_layout);
        messageView = view.findViewById(R.id.message);
        pinInput = view.findViewById(R.id.pin_code);

        boolean textPasswordMode = isPasswordMode();
        if (textPasswordMode) {
            pinInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // The set flow shows the confirm texts when a first entry is pending, and the set texts
        // otherwise. The check flow has a title only, so message stays null and the message view
        // is hidden.
        String title;
        String message = null;
        if (modes.contains(BasePinCodeDialogFragment.PinMode.INIT_PIN_CODE)) {
            if (confirmPinCode != null) {
                title = context.getString(textPasswordMode ? R.string.confirm_password_title : R.string.confirm_pin_code_title);
                message = context.getString(textPasswordMode ? R.string.confirm_password_message : R.string.confirm_pin_code_message);
            } else {
                title = context.getString(textPasswordMode ? R.string.set_password_title : R.string.set_pin_code_title);
                message = context.getString(textPasswordMode ? R.string.set_password_message : R.string.set_pin_code_message);
            }
        } else {
            title = context.getString(textPasswordMode ? R.string.enter_your_password_title : R.string.enter_your_pin_title);
        }

        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);

        // The positive button gets a placeholder here. Its real handler goes on the button view
        // later, because AlertDialog's own button handling dismisses the dialog after each click,
        // and getButton only returns the button once the dialog has been shown.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.button_ok, EmptyDialogClickListener.INSTANCE)
                .setNegativeButton(R.string.button_cancel, new DialogClickListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // By onResume the fragment's dialog is showing, so the button exists. The view
            // listener replaces the dismissing default, so a wrong entry leaves the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ViewClickListener(this));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only a pending first entry is saved. A missing key restores null, which is the first
        // step.
        if (confirmPinCode != null) {
            outState.putString("confirmPinCode", confirmPinCode);
        }
        super.onSaveInstanceState(outState);
    }

    public void onNegativeClick(DialogInterface dialog, int which) {
        notifyFailure();
    }

    public void onDialogCancelled(DialogInterface dialog) {
        notifyFailure();
    }

    /**
     * In the set flow, the first press runs the length check, keeps the entry in confirmPinCode,
     * switches to the confirm wording and clears the field. The second press either stores a
     * matching code, dismisses and calls onSuccess, or shows a mismatch error and stays on the
     * confirm step with the first entry kept. In the check flow, a stored-value match dismisses
     * and calls onSuccess, while a miss leaves the dialog open with the error.
     */
    public void onPositiveClick(View v) {
        if (modes.contains(BasePinCodeDialogFragment.PinMode.INIT_PIN_CODE)) {
            String key = pinInput.getText().toString();

            Context context = getContext();
            if (context == null) {
                return;
            }
            if (confirmPinCode != null) {
                if (confirmPinCode.equals(key)) {
                    getPinCodeStorage().setValue(context, confirmPinCode);

                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Context is fetched again after dismissing, and success is reported only if
                    // one is still reachable.
                    context = getContext();
                    if (context != null) {
                        listener.onSuccess(context, context);
                    }
                } else {
                        showError(isPasswordMode() ? R.string.dialog_error_password_dont_match :
                                R.string.dialog_error_pin_dont_match);
                }
            } else {
                if (validateInput()) {
                    getDialog().setTitle(context.getString(isPasswordMode() ?
                            R.string.confirm_password_title :
                            R.string.confirm_pin_code_title));

                    String msg = context.getString(isPasswordMode() ? R.string.confirm_password_message
                            : R.string.confirm_pin_code_message);
                    messageView.setText(msg);
                    messageView.setVisibility(msg == null ? View.GONE : View.VISIBLE);

                    confirmPinCode = key;
                    pinInput.getText().clear();
                    showKeyboard();
                }
            }
        } else {
            if (validateInput()) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                Context context = getContext();
                if (context != null) {
                    listener.onSuccess(context, context);
                }
            }
        }
    }

    /**
     * Builds the dialog from the first step, with no saved state, and shows it. The positive
     * button is wired only after show() has created it.
     */
    public void showPinDialog() {
        AlertDialog dialog = (AlertDialog) onCreateDialog(null);
        dialog.show();
        this.dialog = dialog;

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewClickListener(this));
    }
}
