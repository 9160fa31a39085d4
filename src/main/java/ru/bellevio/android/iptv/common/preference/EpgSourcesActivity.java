/*
 * Single-pane settings screen: the base activity takes its content from onCreateFragment, which
 * returns a new TvgSourcesFragment, and onCreate sets the window title once the base setup has
 * run.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.BaseSinglePaneActivity;
import ru.bellevio.android.iptv.common.tvg.TvgSourcesFragment;

/**
 * Hosts the EPG sources list (settings key screen_epg_sources).
 */
public class EpgSourcesActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new TvgSourcesFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.preference_epg_sources);
    }
}
