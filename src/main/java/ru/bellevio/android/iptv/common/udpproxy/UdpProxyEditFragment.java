/*
 * Shows a dialog that creates a UDP proxy row, or edits an existing one when arguments are
 * supplied. onCreateDialog fills the fields from the arguments. Once the dialog is shown, it
 * replaces the OK button's handler with SaveClickListener so that invalid input keeps the dialog
 * open. validateHost and validatePort set or clear error text on the input layouts, both as the
 * user types through HostPortWatcher and again on save. A valid save inserts or updates the row
 * through the content provider and keeps the saved proxy selection in step through IptvUtils.
 */
package ru.bellevio.android.iptv.common.udpproxy;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

public class UdpProxyEditFragment extends DialogFragment {

    private EditText nameEdit;
    private EditText hostEdit;
    private EditText portEdit;
    private Spinner typeSpinner;
    private TextInputLayout hostLayout;
    private TextInputLayout portLayout;
    private AlertDialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.dialog_udp_proxy, null);

        nameEdit = view.findViewById(R.id.proxy_name);
        hostEdit = view.findViewById(R.id.host);
        portEdit = view.findViewById(R.id.port);
        typeSpinner = view.findViewById(R.id.proxy_type);
        hostLayout = view.findViewById(R.id.input_layout_proxy_host);
        portLayout = view.findViewById(R.id.input_layout_proxy_port);

        hostEdit.addTextChangedListener(new HostPortWatcher(hostEdit));
        portEdit.addTextChangedListener(new HostPortWatcher(portEdit));

        // Keys match those written by the list's edit action. Port and type are ints, and type is
        // the spinner position.
        Bundle arguments = getArguments();
        if (arguments != null) {
            nameEdit.setText(arguments.getString("name"));
            hostEdit.setText(arguments.getString("host"));
            portEdit.setText(String.valueOf(arguments.getInt("port")));
            typeSpinner.setSelection(arguments.getInt("type"));
        }

        // Whether arguments are present is the only edit-mode signal, here and in
        // SaveClickListener.
        int title = arguments == null
                ? R.string.dialog_new_udp_proxy_title
                : R.string.dialog_edit_udp_proxy_title;

        // The OK button gets a null listener here and its real handler in onShow. AlertDialog's
        // own button handling dismisses the dialog on any click, and replacing the button's
        // listener avoids that.
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.button_ok, null)
                .setNegativeButton(R.string.button_cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons exist only once it is shown, which is why this runs in
                // onShow. Focus then moves down from the spinner to OK.
                Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                typeSpinner.setNextFocusDownId(btnOk.getId());

                btnOk.setOnClickListener(new SaveClickListener(arguments));
            }
        });

        return dialog;
    }

    /**
     * Returns the text unchanged; only the error state depends on it, so callers check emptiness
     * themselves.
     */
    static String validateHost(UdpProxyEditFragment f, String host) {
        if (TextUtils.isEmpty(host)) {
            f.hostLayout.setError(f.getString(R.string.dialog_udp_proxy_host_error));
        } else {
            f.hostLayout.setErrorEnabled(false);
        }
        return host;
    }

    /**
     * Returns the port or -1. "8080" gives 8080. "abc" or an empty string makes parseInt throw,
     * leaving -1, which fails the range check. "70000" parses but fails the range. 0 is accepted.
     */
    static int validatePort(UdpProxyEditFragment f, String sPort) {
        int port = -1;
        try {
            port = Integer.parseInt(sPort);
            f.portLayout.setErrorEnabled(false);
        } catch (NumberFormatException ignored) {
            f.portLayout.setError(f.getString(R.string.dialog_udp_proxy_port_error));
        }

        boolean success = (port >= 0) && (port <= 65535);
        if (!success) {
            f.portLayout.setError(f.getString(R.string.dialog_udp_proxy_port_error));
            return -1;
        }

        f.portLayout.setErrorEnabled(false);
        return port;
    }

    /**
     * Holds the dialog arguments so the save path knows whether to insert or update and, for
     * updates, which row id.
     */
    private class SaveClickListener implements View.OnClickListener {

        Bundle arguments;

        public SaveClickListener(Bundle arguments) {
            this.arguments = arguments;
        }

        @Override
        public void onClick(View v) {
            Context context = getContext();
            // Nothing is saved when the fragment is no longer attached.
            if (context == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

            String name = nameEdit.getText().toString();
            int type = typeSpinner.getSelectedItemPosition();
            String host = validateHost(UdpProxyEditFragment.this, hostEdit.getText().toString());
            // Both validators run before the check, so each field shows its own error even when
            // the other is also invalid.
            int port = validatePort(UdpProxyEditFragment.this, portEdit.getText().toString());

            // An empty name is stored as null, which the list shows as the host.
            if (TextUtils.isEmpty(name)) {
                name = null;
            }

            if (!TextUtils.isEmpty(host) && (port != -1)) {
                long id;
                if (arguments == null) {
                    // A new proxy is inserted and made the selected one straight away.
                    id = IptvUtils.insertProxy(context, name, host, port, type);
                    IptvUtils.saveProxy(context, id, host, port, type);
                } else {
                    id = arguments.getLong(BaseColumns._ID);
                    Uri uri = ContentUris.withAppendedId(ProviderContract.getUris().udpProxiesUri(), id);
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("host", host);
                    values.put("port", port);
                    values.put("type", type);
                    context.getContentResolver().update(uri, values, null, null);

                    // Editing updates the saved selection only when this row is the selected
                    // proxy, so the stored host, port and type stay in step with the row.
                    if (IptvUtils.getProxyId(context) == id) {
                        IptvUtils.saveProxy(context, id, host, port, type);
                    }
                }
                // The dialog is dismissed only on success; invalid input leaves it open with the
                // errors shown.
                dialog.dismiss();
            }
        }
    }

    private class HostPortWatcher implements TextWatcher {
        View watchedView;

        public HostPortWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Validates on every edit, choosing the check by the id of the field the watcher was
            // attached to.
            if (watchedView.getId() == R.id.host) {
                validateHost(UdpProxyEditFragment.this, s.toString());
            }
            else if (watchedView.getId() == R.id.port) {
                validatePort(UdpProxyEditFragment.this, s.toString());
            }
        }
    }
}
