/*
 * Builds the About dialog from the dialog_about layout: app icon, label and formatted version from
 * AppInfo, plus translators, pro-version, contacts and licences rows. The pro-version row is shown
 * only when the package name does not end in ".pro". The contacts and pro-version texts are HTML
 * strings converted by FileUtils.fromHtmlCompat, and each linked row gets LinkMovementMethod so
 * its links respond to taps. The result is an AlertDialog whose OK button does nothing beyond
 * closing it.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.updates.UpdateInfo;
import ru.bellevio.android.iptv.common.util.AppInfo;
import ru.bellevio.android.iptv.common.util.FileUtils;

public class AboutDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AppInfo appInfo = new AppInfo(context);
        boolean isPro = context.getPackageName().endsWith(".pro");

        // No parent view is passed: the layout is handed to the AlertDialog builder below, which
        // attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);

        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());

        ((TextView) view.findViewById(R.id.app_name)).setText(
                appInfo.getLabel());

        ((TextView) view.findViewById(R.id.app_version)).setText(
                String.format(getString(R.string.dialog_about_version), appInfo.getVersionName()));

        TextView translators = view.findViewById(R.id.translators);
        // The translators text comes only from the layout, so an empty value removes the whole
        // row.
        if (translators.getText().length() == 0)
            translators.setVisibility(View.GONE);

        TextView proVersion = view.findViewById(R.id.pro_version);
        if (!isPro) {
            String keySuffix = UpdateInfo.keySuffix;
            proVersion.setText(FileUtils.fromHtmlCompat(
                            getString(R.string.dialog_about_pro_version)));
            proVersion.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            proVersion.setVisibility(View.GONE);
        }

        TextView contacts = view.findViewById(R.id.contacts);
        contacts.setText(FileUtils.fromHtmlCompat(
                        (getString(R.string.dialog_about_contacts))));
        contacts.setMovementMethod(LinkMovementMethod.getInstance());

        // The licences link opens LicensesActivity.
        TextView licenses = view.findViewById(R.id.licenses);
        SpannableString link = new SpannableString(getString(R.string.open_source_licenses));
        // The span covers the whole label, so a tap anywhere on it goes to LicensesLinkSpan.
        link.setSpan(new LicensesLinkSpan(this), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenses.setText(link);
        // Without this movement method the span would not receive clicks.
        licenses.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(context)
            .setTitle(R.string.menu_about)
            .setView(view)
            .setPositiveButton(R.string.button_ok, (dialogInterface, id) -> {})
            .create();
    }
}
