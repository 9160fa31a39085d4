/*
 * Shows the open-source licenses page bundled in the app assets inside a WebView, with an up arrow
 * when an action bar exists.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

public class LicensesActivity extends IptvBaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_licenses);
    setTitle(getResources().getString(R.string.open_source_licenses));
    ((WebView) findViewById(R.id.web_view)).loadUrl(
        "file:///android_asset/open_source_licenses.html");
    ActionBar actionBar = getSupportActionBar();
    // getSupportActionBar can return null when no action bar is set.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }
}
