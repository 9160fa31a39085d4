package ru.bellevio.android.iptv.pro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.BaseSinglePaneActivity;
import ru.bellevio.android.iptv.common.PlaylistsFragment;

public class PlaylistsActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new PlaylistsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity finishes as soon as it is created.
        finish();
    }
}
