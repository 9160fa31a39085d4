/*
 * Playlist dialog for Xtream Codes servers. It builds a get.php playlist URL from a base address,
 * a login, a password and an output format, and it splits such a URL back into fields when
 * editing. onViewInflated must run before getUrl or fillFields, because both read the views it
 * looks up. It also hides the extra options and fills the format spinner with TS and HLS.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.bellevio.android.iptv.common.loader.Playlist;

public abstract class XtreamCodesPlaylistDialog extends PlaylistDialogFragment {

    private TextView loginView;
    private TextView passwordView;
    private Spinner outputSpinner;

    /**
     * The order matters: spinner positions match list indexes, and fillFields maps a parsed output
     * back through indexOf.
     */
    public static final List<String> OUTPUT_FORMATS = Arrays.asList("TS", "HLS");

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_xtream_codes;
    }

    @Override
    protected String getUrl() {
        final String rawUrl = super.getUrl().trim();
        // No URL is built when app.util.StringUtils.isEmpty is true for the trimmed base URL.
        if (app.util.StringUtils.isEmpty(rawUrl)) return null;

        final String baseUrl = rawUrl.endsWith("/") ? rawUrl.substring(0, rawUrl.length() - 1) : rawUrl;
        final String login = loginView.getText().toString().trim();
        final String password = passwordView.getText().toString().trim();

        // An empty login or password leaves its parameter out. Values are percent-encoded, so a
        // password "a&b" is sent as "a%26b".
        final StringBuilder url = new StringBuilder(baseUrl).append("/get.php?");
        if (!app.util.StringUtils.isEmpty(login)) url.append("username=").append(Uri.encode(login)).append('&');
        if (!app.util.StringUtils.isEmpty(password)) url.append("password=").append(Uri.encode(password)).append('&');
        //noinspection ConstantConditions
        url.append("type=m3u_plus&output=").append(((String) outputSpinner.getSelectedItem()).toLowerCase(Locale.ROOT));

        return url.toString();
    }

    @Override
    protected void onViewInflated(View view) {
        loginView = view.findViewById(R.id.login);
        passwordView = view.findViewById(R.id.password);

        view.findViewById(R.id.moreButtonLayout).setVisibility(View.GONE);
        view.findViewById(R.id.moreLayout).setVisibility(View.GONE);

        outputSpinner = view.findViewById(R.id.spinner_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_dropdown_item, OUTPUT_FORMATS);
        outputSpinner.setAdapter(adapter);
        // Defaults to TS until fillFields selects a stored format.
        outputSpinner.setSelection(0);

        TextView spinner = view.findViewById(R.id.spinner_hint);
        // The hint text is padded with a space on each side and gets the theme's
        // colorBackgroundFloating as its background.
        spinner.setText(String.format(" %s ", getString(R.string.dialog_playlist_output_format_hint)));

        TypedValue value = new TypedValue();
        requireActivity().getTheme().resolveAttribute(R.attr.colorBackgroundFloating, value, true);
        spinner.setBackgroundColor(value.data);

        view.findViewById(R.id.new_spinner_item).setVisibility(View.GONE);
    }

    @Override
    protected void fillFields(View view, Playlist item) {
        super.fillFields(view, item);

        Uri uri = Uri.parse(item.getUrl());

        ((TextView) view.findViewById(R.id.url)).setText(uri.getScheme() + "://" + uri.getAuthority());
        loginView.setText(uri.getQueryParameter("username"));
        passwordView.setText(uri.getQueryParameter("password"));

        String output = uri.getQueryParameter("output");
        if (output != null) {
            // The stored output is matched by upper-casing it, and "m3u8" is treated as HLS. An
            // unknown format keeps the current selection.
            output = output.toUpperCase();
            if ("M3U8".equals(output)) output = "HLS";
            int index = OUTPUT_FORMATS.indexOf(output);
            if (index != -1) outputSpinner.setSelection(index);
        }
    }
}
