/*
 * Shows four seek bars that edit playback settings held elsewhere: aspect ratio, brightness, scale
 * and clock mode. onAttach finds a SettingsProvider and a BrightnessControl through
 * ScopedObjectRegistry. onCreateDialog then wires each bar to its listener and calls
 * refreshSettings, which copies the current values into bars and labels. Each listener maps bar
 * progress to a value, writes it back and updates its label. AbstractSeekBarListener forwards only
 * user-made changes, so the setProgress calls in refreshSettings never write settings back.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings.AspectRatio;
import ru.bellevio.android.iptv.common.util.AppPreferences.ClockMode;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;

public class VideoSettingsDialogFragment extends DialogFragment {
    /**
     * getAspectRatio may return null, and then the aspect ratio bar and label keep their inflated
     * state.
     */
    public interface SettingsProvider {
        @Nullable
        AspectRatio getAspectRatio();

        void setAspectRatio(@NonNull AspectRatio aspectRatio);

        int getScale();

        void setScale(int scale);

        @NonNull
        ClockMode getClockMode();

        void setClockMode(@NonNull ClockMode clockMode);
    }

    /**
     * Brightness is a fraction. The brightness listener maps progress p to (p + 1) / 100, so the
     * lowest position gives 0.01, never 0.
     */
    public interface BrightnessControl {
        boolean isAutomatic();

        float getBrightness();

        void setBrightness(float brightness);
    }

    private TextView brightnessText;
    private TextView scaleText;
    private TextView aspectRatioText;
    private TextView clockText;

    private SeekBar aspectRatioBar;
    private SeekBar scaleBar;
    private SeekBar brightnessBar;
    private SeekBar clockBar;

    private SettingsProvider settingsProvider;
    private BrightnessControl brightnessControl;

    // Scale percent at seek bar progress 0
    private static final int SCALE_MIN = 50;

    private static abstract class AbstractSeekBarListener
            implements SeekBar.OnSeekBarChangeListener
    {
            public abstract void onValueChanged(int progress);

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                            onValueChanged(progress);
                    }
            }
    };

    private SeekBar.OnSeekBarChangeListener aspectRatioListener = new AbstractSeekBarListener() {
            @Override
            public void onValueChanged(int progress) {
                    // Progress is the enum ordinal, and onCreateDialog sets the bar's max to
                    // values().length - 1 so the index stays in range. refreshSettings then
                    // rereads every setting from the provider and the brightness control, not just
                    // the aspect ratio.
                    AspectRatio ratio = AspectRatio.values()[progress];
                    VideoSettingsDialogFragment.this.settingsProvider.setAspectRatio(ratio);
                    VideoSettingsDialogFragment.this.refreshSettings();
            }
    };

    private SeekBar.OnSeekBarChangeListener brightnessListener = new AbstractSeekBarListener() {
            @Override
            public void onValueChanged(int progress) {
                    // Progress 49 gives brightness 0.5, shown as 50 percent.
                    VideoSettingsDialogFragment.this.brightnessControl
                                    .setBrightness((progress + 1.0f) / 100f);
                    VideoSettingsDialogFragment.this.updateBrightnessText(progress + 1);
            }
    };

    private SeekBar.OnSeekBarChangeListener scaleListener = new AbstractSeekBarListener() {
            @Override
            public void onValueChanged(int progress) {
                    // Progress 0 gives 50 percent and progress 50 gives 100 percent.
                    int scale = progress + SCALE_MIN;
                    VideoSettingsDialogFragment.this.settingsProvider.setScale(scale);
                    VideoSettingsDialogFragment.this.updateScaleText(scale);
            }
    };

    private SeekBar.OnSeekBarChangeListener clockListener = new AbstractSeekBarListener() {
            @Override
            public void onValueChanged(int progress) {
                    // Indexed like the aspect ratio bar, whose max onCreateDialog also sets to the
                    // enum count minus one.
                    ClockMode mode = ClockMode.values()[progress];
                    VideoSettingsDialogFragment.this.settingsProvider.setClockMode(mode);
                    VideoSettingsDialogFragment.this.updateClockText(mode);
            }
    };

    private void updateClockText(ClockMode mode) {
        Context context = getContext();
        // Leaves the label unchanged while the fragment has no context.
        if (context != null) {
            clockText.setText(getString(R.string.preference_show_clock) + ": "
                            + mode.getLabel(context));
        }
    }

    private void refreshSettings() {
        AspectRatio aspectRatio = settingsProvider.getAspectRatio();
        if (aspectRatio != null) {
            Context context = getContext();
            if (context != null) {
                aspectRatioText.setText(getString(R.string.aspect_ratio) + ": "
                                + aspectRatio.getLabel(context));
            }
            aspectRatioBar.setProgress(aspectRatio.ordinal());
        }

        int visibility;
        // Under automatic brightness the bar and its label are hidden and left unchanged.
        if (brightnessControl.isAutomatic()) {
            visibility = View.GONE;
        }
        else {
            visibility = View.VISIBLE;
            // Reverses the brightness listener's mapping. 0.5 gives 50 percent and progress 49,
            // and the cast truncates, so 0.555 becomes 55.
            int brightnessPercent = (int) (100 * brightnessControl.getBrightness());
            updateBrightnessText(brightnessPercent);
            brightnessBar.setProgress(brightnessPercent - 1);
        }
        brightnessBar.setVisibility(visibility);
        brightnessText.setVisibility(visibility);

        int scale = settingsProvider.getScale();
        updateScaleText(scale);
        // A scale below SCALE_MIN would give negative progress, which SeekBar clamps to its
        // minimum.
        scaleBar.setProgress(scale - SCALE_MIN);

        ClockMode clockMode = settingsProvider.getClockMode();
        updateClockText(clockMode);
        clockBar.setProgress(clockMode.ordinal());
    }

    private void updateBrightnessText(int percent) {
        brightnessText.setText(getString(R.string.brightness) + ": "
                        + IptvUtils.formatPercent(percent));
    }

    private void updateScaleText(int percent) {
        scaleText.setText(getString(R.string.scale) + ": " + IptvUtils.formatPercent(percent));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both lookups happen here because onCreateDialog, which runs after attach, calls
        // refreshSettings, and that reads both objects.
        settingsProvider = ScopedObjectRegistry.findForFragment(this, SettingsProvider.class);
        brightnessControl = ScopedObjectRegistry.findForFragment(this, BrightnessControl.class);
    }

    @SuppressLint("InflateParams")
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_video_player_settings, null);

        aspectRatioBar = v.findViewById(R.id.aspect_ratio);
        aspectRatioBar.setMax(AspectRatio.values().length - 1);
        aspectRatioBar.setOnSeekBarChangeListener(aspectRatioListener);
        aspectRatioText = v.findViewById(R.id.aspect_ratio_value);

        brightnessBar = v.findViewById(R.id.brightness);
        brightnessBar.setOnSeekBarChangeListener(brightnessListener);
        brightnessText = v.findViewById(R.id.brightness_value);

        scaleBar = v.findViewById(R.id.scale);
        scaleBar.setOnSeekBarChangeListener(scaleListener);
        scaleText = v.findViewById(R.id.scale_value);

        clockBar = v.findViewById(R.id.clock);
        clockBar.setMax(ClockMode.values().length - 1);
        clockBar.setOnSeekBarChangeListener(clockListener);
        clockText = v.findViewById(R.id.clock_value);

        // Must run after every bar and label above is found, since it writes to each of them.
        refreshSettings();

        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        dialog.setContentView(v);
        return dialog;
    }
}
