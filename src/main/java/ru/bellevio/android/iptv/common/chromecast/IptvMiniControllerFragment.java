/*
 * Adds a channel icon and the title of the current program to a mini controller fragment. accept
 * receives the current PlayCommand from a CastPlaybackSync registered while the fragment is
 * resumed. onChanged receives the current Program from whichever guide holder the app-wide TVG
 * holder publishes. Both store their value and call updateView, which posts a
 * MiniControllerUpdater so that bindPlayback runs on the view's thread. Observers added in
 * onActivityCreated are removed in onDestroy.
 */
package ru.bellevio.android.iptv.common.chromecast;

import OnlineTV.iptv.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

import com.google.android.gms.cast.framework.media.widget.a;

import epg.cache.Program;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.progress.CatchupProgressProvider;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;

public class IptvMiniControllerFragment
        extends a implements Observer, Consumer {

    private static final String TAG = IptvMiniControllerFragment.class.getSimpleName();

    /**
     * Set by accept. While it is null, no view update is posted.
     */
    private PlayCommand currentPlayback;
    private Program currentProgram;
    private CurrentProgramHolder currentGuide;
    private TextView subtitleView;
    private ImageView iconView;
    private IconLoader iconLoader;

    private CastPlaybackSync castCallback;

    /**
     * When the app holder publishes a different CurrentProgramHolder, the fragment's program
     * observer moves from the old holder to the new one. The same instance again is a no-op, and
     * null leaves the fragment detached.
     */
    private final Observer currentGuideObserver = currentGuideHolder -> {
        if (currentGuideHolder != currentGuide) {
            // Move observer to current guide holder.
            if (currentGuide != null) {
                currentGuide.removeObserver(IptvMiniControllerFragment.this);
            }
            currentGuide = (CurrentProgramHolder) currentGuideHolder;
            if (currentGuide != null) {
                currentGuide.addObserver(IptvMiniControllerFragment.this);
            }
        }
    };

    /**
     * Does nothing until a playback has arrived and the view exists, so a program update alone
     * never draws. The runnable captures the playback now, but bindPlayback reads currentProgram
     * when it runs.
     */
    private void updateView() {
        PlayCommand playback = currentPlayback;
        if (playback == null)
            return;

        final View view = getView();
        if (view == null)
            return;
        view.post(new MiniControllerUpdater(this, playback, view));
    }


    @Override
    public void accept(@Nullable Object o) {
        currentPlayback = (PlayCommand) o;
        updateView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        iconLoader = IconLoader.getInstance(requireContext());

        App.getInstance().getTvgHolder().addObserver(currentGuideObserver);
    }

    @Override
    public void onChanged(@Nullable Object program) {
        // Updates that arrive while the fragment has no context are dropped rather than stored.
        if (getContext() != null) {
            currentProgram = (Program) program;
            updateView();
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A failed lookup is logged and the view is still returned, which can leave subtitleView
        // or iconView unset.
        try {
            subtitleView = view.findViewById(R.id.subtitle_view);
            iconView = view.findViewById(R.id.icon_view);
        } catch (Exception e) {
            Analytics.getInstance().logError(TAG, "Error inflating Chromecast mini controller fragment", e);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        App.getInstance().getTvgHolder().removeObserver(currentGuideObserver);

        CurrentProgramHolder gh = currentGuide;
        if (gh != null)
            gh.removeObserver(this);
    }

    @Override
    public void onPause() {
        // A new sync is built on each resume and released here, so the service holds it only while
        // the fragment is resumed.
        ChromecastService.getInstance(requireContext()).removeCallback(castCallback);
        castCallback = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        castCallback = new CastPlaybackSync(requireContext(), this);
        // Passing true replays an already connected session to the new sync at once.
        ChromecastService.getInstance(requireContext()).addCallback(castCallback, true);
    }

    /**
     * The icon is loaded by channel name and icon id. The subtitle shows the program title only
     * when a program is known and not flagged as having no title; INVISIBLE keeps its layout
     * space.
     */
    public void bindPlayback(PlayCommand playBack, View view) {
        iconLoader.loadIcon(playBack.getChannelOptions().getName(), playBack.getChannelOptions().getIconId(), iconView);
        if (currentProgram != null && !CatchupProgressProvider.isNoTitleProgram(view.getContext(), currentProgram)) {
            subtitleView.setText(currentProgram.getTitle());
            subtitleView.setVisibility(View.VISIBLE);
        }  else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }
}
