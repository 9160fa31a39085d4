/*
 * Shows a dialog for entering or editing a playlist, with a URL, an optional name and catchup
 * settings in a collapsible extra section, and hands the result to a subclass through onSubmit.
 * onCreateDialog inflates the layout, binds the views and wires the expand button and the catchup
 * type spinner. It then lets subclasses adjust the view and fills the fields from a "playlist"
 * argument when one is given. Pressing OK runs submitForm, which reads the fields back into a new
 * Playlist. Spinner positions 0, 1 and 2 mean autodetect, append and no catchup, both when filling
 * and when reading.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.util.StringUtils;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.util.FileUtils;

public abstract class PlaylistDialogFragment extends DialogFragment {

    /**
     * Playlist passed in the arguments, or null for a new one; submitForm reuses its id so that an
     * edited playlist keeps the same id.
     */
    private Playlist playlist;
    private TextView urlView;
    private Spinner catchupTypeSpinner;
    private View moreLayout;
    private Button moreButton;
    /**
     * Positive dialog button; it is only assigned once the dialog is shown, because AlertDialog
     * creates its buttons at that point.
     */
    private Button okButton;
    private TextView catchupDaysView;
    private TextInputLayout catchupTemplateLayout;
    private TextView catchupTemplateView;
    private TextView nameView;
    private View catchupDaysLayout;

    abstract protected void onSubmit(Playlist playlist);

    /**
     * Loads an existing playlist into the form. APPEND selects spinner position 1, any other type
     * selects 0, and no settings at all selects 2, which hides the days and template rows through
     * the spinner listener.
     */
    protected void fillFields(View v, Playlist playlist) {
        // URL
        String url = playlist.getUrl();
        urlView.setText(url);

        // Catchup
        CatchupSettings settings = playlist.getCatchupSettings();
        if (settings != null) {
            catchupTypeSpinner.setSelection(settings.getType() == CatchupType.APPEND ? 1 : 0);
            // Zero or negative days show as an empty field, which submitForm then parses back as
            // 0.
            catchupDaysView.setText(settings.getDays() > 0 ? String.valueOf(settings.getDays()) : "");
            catchupTemplateView.setText(settings.getTemplate());
        } else {
            catchupTypeSpinner.setSelection(2);
            catchupDaysView.setText("");
            catchupTemplateView.setText("");
        }

        // Name
        nameView.setText(playlist.getName());
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(requireContext()).inflate(getLayoutId(), null);

        urlView = v.findViewById(R.id.url);
        urlView.requestFocus();

        nameView = v.findViewById(R.id.name);

        urlView.setNextFocusDownId(nameView.getId());

        // More
        moreLayout = v.findViewById(R.id.moreLayout);
        catchupTypeSpinner = v.findViewById(R.id.catchupType);
        catchupTemplateView = v.findViewById(R.id.catchupTemplate);
        catchupTemplateLayout = v.findViewById(R.id.catchupTemplateLayout);
        String hint = requireContext().getString(R.string.dialog_playlist_catchup_template_hint);
        // The template hint is a format string whose placeholder is filled with the suffix text.
        catchupTemplateLayout.setHint(String.format(hint, requireContext().getString(R.string.playlist_catchup_template_suffix)));
        catchupDaysView = v.findViewById(R.id.catchupDays);
        catchupDaysLayout = v.findViewById(R.id.catchupDaysLayout);

        moreButton = v.findViewById(R.id.moreButton);
        moreButton.setOnClickListener( e -> {
            // Toggles the extra section and swaps the arrow icon. When collapsing, focus moves
            // from the button straight to OK; when opening, it moves to the catchup type spinner.
            boolean isVisible = moreLayout.getVisibility() == View.VISIBLE;
            moreLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            moreButton.setCompoundDrawablesWithIntrinsicBounds(isVisible ? R.drawable.ic_baseline_expand_more_18 : R.drawable.ic_baseline_expand_less_18,
                    0, 0, 0);

            moreButton.setNextFocusDownId(isVisible ? okButton.getId() : catchupTypeSpinner.getId());
        });

        catchupTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 shows only the days row, 1 shows days and template, and 2 hides both;
                // any other position leaves visibility unchanged.
                switch (position) {
                    case 0:
                        catchupTemplateLayout.setVisibility(View.GONE);
                        catchupDaysLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        catchupTemplateLayout.setVisibility(View.VISIBLE);
                        catchupDaysLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        catchupTemplateLayout.setVisibility(View.GONE);
                        catchupDaysLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Runs after the views are bound but before the fields are filled, so text a subclass sets
        // here is still overwritten by fillFields when a playlist is passed.
        onViewInflated(v);

        Bundle args = getArguments();
        if (args != null) {
            playlist = args.getParcelable("playlist");
            if (playlist != null) {
                fillFields(v, playlist);
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
            .setTitle(getDialogTitle())
            .setView(v)
            .setPositiveButton(R.string.button_ok, (d, which) -> submitForm())
            .setNegativeButton(R.string.button_cancel, (d, which) -> {})
            .create();

        // Button ids exist only after show, so the focus chain from the expand button and the days
        // field down to OK is set here.
        dialog.setOnShowListener(e -> {
            okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int okButtonId = okButton.getId();
            moreButton.setNextFocusDownId(okButtonId);
            catchupDaysView.setNextFocusDownId(okButtonId);
        });

        return dialog;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.dialog_new_url;
    }

    protected abstract String getDialogTitle();

    protected void onViewInflated(View v) {}

    /**
     * Subclasses may override this to supply the URL another way; submitForm only checks and
     * stores whatever this returns.
     */
    protected String getUrl() {
        return urlView.getText().toString();
    }

    private void submitForm() {
        Playlist.Builder builder = Playlist.builder();
        String url = getUrl();
        // An empty URL submits nothing, but the dialog still closes because AlertDialog dismisses
        // itself on its buttons.
        if (!StringUtils.isEmpty(url)) {
            // The URL is normalized only while the field is editable; a disabled field keeps its
            // text unchanged.
            builder.setUrl(urlView.isEnabled() ? FileUtils.normalizeUrl(url) : url);

            String name = nameView.getText().toString();
            builder.setName(StringUtils.isEmpty(name) ? null : name);

            // Days fall back to 0 when the field is empty or not a number, so both "" and "7d"
            // give 0.
            int days = 0;
            try {
                days = Integer.parseInt(catchupDaysView.getText().toString());
            } catch (Exception ignored) {}

            // 0 marks a new playlist, while an edited one keeps its own id.
            builder.setId(playlist != null ? playlist.getId() : 0);
            CatchupSettings catchupSettings = null;
            CatchupType catchupType;
            // Position 2 leaves catchupSettings null, so the builder receives no catchup settings
            // at all.
            switch (catchupTypeSpinner.getSelectedItemPosition()) {
                case 0:
                    catchupType = CatchupType.AUTODETECT;
                    catchupSettings = new CatchupSettings(
                        catchupType,
                        null,
                        days
                    );
                    break;
                case 1:
                    catchupType = CatchupType.APPEND;
                    catchupSettings = new CatchupSettings(
                        catchupType,
                        catchupTemplateView.getText().toString(),
                        days
                    );
                    break;
            }

            if (catchupSettings != null) {
                builder.setCatchupSettings(catchupSettings);
            }

            onSubmit(builder.build());
        }
    }
}
