package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.BaseSinglePaneActivity;
import ru.bellevio.android.iptv.common.ImportConfigFragment;

/**
 * Hosts the settings import (settings key screen_import, or a config file opened with
 * ACTION_VIEW).
 */
public class ImportConfigActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new ImportConfigFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.preference_import);
    }
}
