/*
 * Clickable span for the About dialog's licences label; a tap starts LicensesActivity, using the
 * dialog fragment's host activity as the intent's context.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.bellevio.android.iptv.common.LicensesActivity;

class LicensesLinkSpan extends ClickableSpan {

    final AboutDialog fragment;

    LicensesLinkSpan(AboutDialog dialog) {
        fragment = dialog;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), LicensesActivity.class));
    }
}
