/*
 * Hosts one fragment, made by the subclass, in a layout with a bottom banner frame. onCreate turns
 * on the up button when an action bar exists and uses the intent's EXTRA_TITLE as the title. On
 * first creation it passes the intent's data URI, action and extras to the fragment as arguments.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

/**
 * Base class for single pane activities.
 * {@link #onCreateFragment()} is used to create default fragment in {@link #onCreate(android.os.Bundle)} method.
 */
public abstract class BaseSinglePaneActivity extends IptvBaseActivity implements AdVisibilityListener {

    @Override
    public void setAdVisible(boolean isVisible) {
        if (isVisible) {
            getSupportFragmentManager().findFragmentById(R.id.ad_frame);
        } else {
            // Hiding removes whatever fragment sits in the ad frame; the commit is allowed even
            // after the state has been saved.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ad_frame);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_bottom_banner);

        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // Only on first creation: after a restore the fragment manager re-adds the earlier
        // fragment, and adding here would create a second one.
        if (savedInstanceState == null) {
            Fragment fragment = onCreateFragment();
            Intent intent = getIntent();

            Bundle args = new Bundle();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null)
                    args.putParcelable("_uri", data);

                String action = intent.getAction();
                if (action != null) {
                    args.putString("_action", action);
                }

                // Extras are copied last, so an extra named "_uri" or "_action" overwrites the
                // value set above.
                if (intent.getExtras() != null)
                    args.putAll(intent.getExtras());

            }
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, fragment).commit();
        }
    }

    protected abstract Fragment onCreateFragment();
}
