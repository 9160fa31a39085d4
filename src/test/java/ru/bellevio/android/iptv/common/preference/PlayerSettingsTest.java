package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.player.VideoPlayerPreferenceFragment;
import ru.bellevio.android.iptv.common.widget.NumberPicker;

/** J32, player settings: the screen shows the device's background choices and stores the picked controls timeout. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest {

    @Test
    public void timeoutPickerStoresTheValueAndBackgroundChoicesFitTheDevice() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        VideoPlayerPreferenceFragment fragment = new VideoPlayerPreferenceFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Without picture-in-picture the background list offers only the no-pip choices.
        ListPreference background = fragment.findPreference("background_play_type");
        assertEquals(activity.getResources().getStringArray(R.array.background_play_type_no_pip_values).length,
                background.getEntryValues().length);

        fragment.onDisplayPreferenceDialog(fragment.findPreference("video_player_ui_timeout"));
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerPreferenceFragment.DIALOG_TAG);
        assertNotNull(dialogFragment);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) dialogFragment.getDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        assertEquals(4, picker.getValue());
        picker.setValue(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(2, prefs.getInt("video_player_ui_timeout", -1));
    }
}
