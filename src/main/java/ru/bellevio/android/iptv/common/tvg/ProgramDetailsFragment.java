/*
 * Shows one EPG program in a bottom sheet: title, time range, a progress bar while it airs, an
 * optional icon, text fields, colored genre chips and a play button for catchup. newInstance packs
 * the channel options and a ProgramDetails parcel into the arguments. onViewCreated reads them
 * back and fills the views, dismissing the sheet when the playlist or any argument is missing. The
 * play button calls onPlayClicked, which builds a PlayCommand and hands it to the PlayCallback
 * taken from the parent fragment or the host at attach time. A layout listener keeps the sheet
 * fully expanded with no peek height, so collapsing it dismisses the dialog.
 */
package ru.bellevio.android.iptv.common.tvg;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Date;
import java.util.List;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.icon.CategoryColors;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.TintUtils;
import epg.cache.Program;

public class ProgramDetailsFragment extends BottomSheetDialogFragment {
    private PlayCallback callback;
    private TextView titleView;
    private TextView timeView;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView subtitleView;
    private TextView descriptionView;
    private LinearLayoutCompat categoriesView;
    private Button scheduleButton;

    public interface PlayCallback {
        void onPlay(PlayCommand command);
    }

    private static void setTextOrHide(TextView textView, String value) {
        textView.setText(value);
        textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /**
     * Channel options travel as an Intent's extras because ChannelOptions writes itself into an
     * Intent; onViewCreated rebuilds them the same way with fromIntent.
     */
    public static ProgramDetailsFragment newInstance(ChannelOptions channelOptions, ProgramDetails program) {
        ProgramDetailsFragment fragment = new ProgramDetailsFragment();
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        channelOptions.fillIntent(intent);
        bundle.putBundle("channel_options", intent.getExtras());
        bundle.putParcelable("program", program);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The parent fragment takes precedence over the host. Whichever is chosen must implement
        // PlayCallback, or the cast throws ClassCastException.
        callback = (PlayCallback) (parent != null ? parent : context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Inflates through a clone of the inflater wrapped in the context's own theme, so the
        // layout resolves theme attributes from that theme.
        return inflater.cloneInContext(new ContextThemeWrapper(context, context.getTheme())).
                inflate(R.layout.fragment_program_details, container, false);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // When the instance is retained, the dismiss message is cleared before the view goes, so
        // the dialog closing with the view sends no dismiss message.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // onPlayClicked relies on getContext() being non-null to know that callback is still set.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.title);
        timeView = view.findViewById(R.id.time);
        progressBar = view.findViewById(R.id.progress);
        TintUtils.tintProgressBar(progressBar);
        // Uses the same 0–1000 scale that progressAt is given below, so its result fills the bar
        // directly.
        progressBar.setMax(1000);
        iconView = view.findViewById(R.id.icon);
        subtitleView = view.findViewById(R.id.subtitle);
        descriptionView = view.findViewById(R.id.description);
        categoriesView = view.findViewById(R.id.categories);
        scheduleButton = view.findViewById(R.id.schedule_play);

        // The listener is never removed, so it re-applies the expanded state on every layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        Bundle args = getArguments();
        if (args != null) {
            App app = App.getInstance();
            Playlist playlist = app.getPlaylist();

            if (playlist != null) {
                ProgramDetails program = args.getParcelable("program");
                Bundle optionsBundle = args.getBundle("channel_options");
                Context context = getContext();
                ChannelOptions options = optionsBundle != null ? ChannelOptions.fromIntent(new Intent().putExtras(optionsBundle)) : null;

                // Any missing piece falls through to dismissAllowingStateLoss below; the return at
                // the end skips it on success.
                if (program != null && optionsBundle != null && options != null) {
                    setTextOrHide(titleView, program.getTitle());

                    long start = program.getStartTime();
                    java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(getActivity());
                    timeView.setText(format.format(new Date(start)) + " - " + format.format(new Date(program.getEndTime())));

                    long now = System.currentTimeMillis();
                    // The bar shows only while now lies in [start, end); a future or finished
                    // program hides it.
                    if (start > now || program.getEndTime() <= now) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setProgress(program.progressAt(now, progressBar.getMax()));
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    String iconUrl = program.getIconUrl();
                    IconLoader iconLoader = IconLoader.getInstance(context);

                    // With a URL, the icon loader gets a UrlConsumer for this fragment and URL;
                    // otherwise it gets a ResultConsumer and the view is hidden. loadIcon and
                    // clearIcon fill or cancel the icon view with the Picasso instance they are
                    // given.
                    if (iconUrl != null) {
                        iconLoader.consume(new UrlConsumer(this, iconUrl));
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconLoader.consume(new ResultConsumer(this));
                        iconView.setVisibility(View.GONE);
                    }

                    setTextOrHide(subtitleView, program.getDescription());
                    setTextOrHide(descriptionView, program.getCategory());

                    List<String> genres = program.getGenres();
                    if (genres.isEmpty()) {
                        categoriesView.setVisibility(View.GONE);
                    } else {
                        LayoutInflater inflater = getLayoutInflater();

                        // Chip views are reused across calls. More are inflated only when there
                        // are fewer children than genres, and extra children are hidden below,
                        // because setTextOrHide with null hides the view. Each child is cast to
                        // TextView, so the item layout's root must be one.
                        while (categoriesView.getChildCount() < genres.size()) {
                            inflater.inflate(R.layout.item_schedule_category, categoriesView);
                        }

                        for (int i = 0; i < genres.size(); i++) {
                            TextView textView = (TextView) categoriesView.getChildAt(i);
                            String genre = genres.get(i);
                            // mutate() gives the chip its own background drawable before it is
                            // recolored, so the genre color does not spread to other views sharing
                            // that drawable's state. The background must be a GradientDrawable.
                            setTextOrHide(textView, genre);
                            ((GradientDrawable) textView.getBackground().mutate()).setColor(CategoryColors.INSTANCE.getColor(genre));
                        }

                        for (int i = genres.size(); i < categoriesView.getChildCount(); i++) {
                            setTextOrHide((TextView) categoriesView.getChildAt(i), null);
                        }

                        categoriesView.setVisibility(View.VISIBLE);
                    }

                    // A Program is rebuilt from the parcel's times, title and update time, so
                    // CatchupUtils can derive catchup options from the playlist and channel.
                    CatchupOptions catchupOptions = CatchupUtils.fromPlaylist(
                            playlist,
                            options,
                            program.getStartTime(),
                            now,
                            new Program(
                                program.getStartTime(),
                                program.getEndTime(),
                                program.getTitle(),
                                program.getUpdateTime()
                            )
                    );

                    // The button is hidden when no catchup applies, when the program has not
                    // started, or when a positive catchup window is exceeded. Example: with 3
                    // catchup days at time T, a start earlier than T minus three days hides it; 0
                    // days sets no age limit.
                    if (catchupOptions == null ||
                            catchupOptions.getProgram().getStartTime() >= now ||
                            (
                                    catchupOptions.getCatchupDays() > 0 &&
                                            catchupOptions.getProgram().getStartTime() < now - DateUtils.DAY_IN_MILLIS * catchupOptions.getCatchupDays())
                    ) {
                        scheduleButton.setVisibility(View.GONE);
                    } else {
                        scheduleButton.setOnClickListener(new ProgramClickListener(this, options, catchupOptions));
                        scheduleButton.setVisibility(View.VISIBLE);
                        // Focus moves to the button so that key navigation lands on it.
                        scheduleButton.requestFocus();
                    }

                    return;
                }
            }
        }

        dismissAllowingStateLoss();
    }

    public void loadIcon(String iconUrl, com.squareup.picasso.Picasso requestManager) {
        requestManager.load(iconUrl).into(iconView, null);
    }

    public void clearIcon(com.squareup.picasso.Picasso requestManager) {
        requestManager.cancelRequest(iconView);
    }

    public void onPlayClicked(ChannelOptions channelOptions, CatchupOptions catchupOptions, View view) {
        // A null context means the fragment is detached and callback is cleared, so nothing is
        // played.
        Context context = getContext();

        if (context != null) {
            dismissAllowingStateLoss();

            channelOptions = channelOptions.withCatchupOptions(catchupOptions);
            ChromecastService chromecastService = ChromecastService.getInstance(context);
            // A connected Chromecast session selects the cast variant of the playback URL.
            boolean useChromecast = chromecastService.isConnected();

            PlayCommand playCommand = new PlayCommand(
                    Uri.parse(channelOptions.getPlaybackUrl(useChromecast)),
                    channelOptions, null);

            callback.onPlay(playCommand);
        }
    }

    /**
     * With a peek height of 0 the collapsed sheet is out of view, so the collapsed state is
     * treated as closing.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
        }
    };

    @SuppressWarnings("deprecation")
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Assumes the dialog is a BottomSheetDialog whose container carries the library's
            // design_bottom_sheet id.
            FrameLayout bottomSheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
            behavior.setBottomSheetCallback(sheetCallback);
        }
    };
}
