/*
 * Runs the main settings screen and its sub-screens under Robolectric in one test, and provides
 * helpers that the other preference tests share: screen, choose, dialog and click. Each helper
 * idles the main looper before or after it acts, so fragment transactions and dialog callbacks
 * have run by the time the caller reads a result. The test changes theme, font size and language
 * on the main screen, then player options through their dialogs and lists, and at the end clears
 * custom channel icons. Each effect is checked through AppPreferences, the default
 * SharedPreferences, the UI mode service or the provider.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.player.VideoPlayerPreferenceFragment;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.widget.NumberPicker;

/** The settings screens open from the drawer's intent and change what they hold (incl. the number pickers). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Returns the fragment in android.R.id.content; idling first lets a screen opened by a click
     * be committed, so it is the one returned.
     */
    public static PreferenceFragmentCompat screen(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails with an exception if the fragment on top is not a preference screen.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What a list dialog does with the picked value. */
    public static void choose(ListPreference preference, String value) {
        // The change listener runs first and can refuse the value, as the language preference does
        // until the restart is confirmed; only an accepted value is stored.
        if (preference.callChangeListener(value))
            preference.setValue(value);
    }

    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idling first lets a show() started by a click commit before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's handler and any dismissal run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRestarted(Application app) {
        // Advances the looper clock by 200 ms so that work posted with a delay has run; the next
        // started activity must be the main activity with FLAG_ACTIVITY_CLEAR_TASK set, tested as
        // a bit of the flags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IptvApplication.get(app).getMainActivityClass().getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void settingsScreensChangeWhatTheyHold() throws Exception {
        Context context = DataTestSupport.init();
        Application app = (Application) context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppPreferences.getInstance(app); // made by the launcher screen before the drawer opens settings
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        PreferenceFragmentCompat main = screen(activity);

        // The stored theme (dark by default) is applied at the application's start.
        UiModeManager uiMode = app.getSystemService(UiModeManager.class);
        // With the default dark theme the night mode set at start is MODE_NIGHT_YES; choosing
        // light turns it to MODE_NIGHT_NO and writes light under both active_theme and theme.
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());
        choose(main.findPreference("theme"), "light");
        assertEquals(UiModeManager.MODE_NIGHT_NO, shadowOf(uiMode).getApplicationNightMode());
        assertEquals("light", prefs.getString("active_theme", null));
        assertEquals("light", prefs.getString("theme", null));

        choose(main.findPreference("font_size"), "1.3");
        assertEquals(1.3f, AppPreferences.getInstance(app).getFontSize(), 0.001f);
        // A font size change is expected to restart the app at its main activity.
        assertRestarted(app);

        // The language is stored only once the restart is confirmed.
        assertFalse(main.findPreference("language").callChangeListener("ru"));
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ru", AppPreferences.getInstance(app).getLanguageLocale().getLocaleSetting());
        assertRestarted(app);

        // Player settings: the user agent with its reset, the background play type the player reads.
        main.findPreference("screen_video_player").performClick();
        PreferenceFragmentCompat player = screen(activity);
        assertTrue(player instanceof VideoPlayerPreferenceFragment);
        player.findPreference("user_agent").performClick();
        // The user agent edit dialog is shown under the fragment's DIALOG_TAG, and the text is
        // typed into its android.R.id.edit field.
        AlertDialog agent = dialog(activity, VideoPlayerPreferenceFragment.DIALOG_TAG);
        ((EditText) agent.findViewById(android.R.id.edit)).setText("TestAgent/1.0");
        click(agent, DialogInterface.BUTTON_POSITIVE);
        assertEquals("TestAgent/1.0", AppPreferences.getInstance(app).getUserAgent());
        player.findPreference("user_agent").performClick();
        // The neutral button resets the user agent to the default one that AppPreferences reports.
        click(dialog(activity, VideoPlayerPreferenceFragment.DIALOG_TAG), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(AppPreferences.getInstance(app).getDefaultUserAgent(), AppPreferences.getInstance(app).getUserAgent());
        player.findPreference("video_player_ui_timeout").performClick();
        AlertDialog timeout = dialog(activity, VideoPlayerPreferenceFragment.DIALOG_TAG);
        NumberPicker picker = timeout.findViewById(R.id.number_picker);
        // The UI timeout picker opens at 4; after picking 2 the stored int is that same 2.
        assertEquals(4, picker.getValue());
        picker.setValue(2);
        click(timeout, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, prefs.getInt("video_player_ui_timeout", -1));
        // List values are names; AppPreferences gives them back in other forms, an int for
        // background play type and orientation and a codec mode for hardware acceleration, as the
        // asserts expect.
        choose(player.findPreference("background_play_type"), "AUDIO");
        assertEquals(3, AppPreferences.getInstance(app).getBackgroundPlayType());
        choose(player.findPreference("hardware_acceleration"), "DISABLED");
        assertEquals(PlayerSettings.CodecMode.SOFTWARE, AppPreferences.getInstance(app).getVideoDecoderMode());
        choose(player.findPreference("video_screen_orientation"), "SENSOR");
        assertEquals(2, AppPreferences.getInstance(app).getVideoScreenOrientation());
        // The track languages the player picks by.
        choose(player.findPreference("default_audio_track_locale"), "de");
        assertEquals(java.util.Locale.GERMAN, AppPreferences.getInstance(app).getDefaultAudioTrackLocale().getLocale());
        ListPreference subtitles = player.findPreference("default_subtitles_track_locale");
        // Subtitles start as disabled; choosing pt_BR must yield a locale with language pt and
        // country BR.
        assertEquals("disabled", subtitles.getValue());
        choose(subtitles, "pt_BR");
        assertEquals(new java.util.Locale("pt", "BR"), AppPreferences.getInstance(app).getDefaultSubtitlesTrackLocale().getLocale());
        // The libvlc reset is expected as the last preference on the screen, and its click
        // listener must report the click as handled.
        Preference reset = player.getPreferenceScreen().getPreference(player.getPreferenceScreen().getPreferenceCount() - 1);
        assertEquals(app.getString(R.string.preference_reset_libvlc), reset.getTitle().toString());
        assertTrue(reset.getOnPreferenceClickListener().onPreferenceClick(reset));

        // Icons: clearing the custom icons drops every chosen logo.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // A channel preferences row with a custom logo is inserted first, so the clear has a logo
        // to drop.
        ContentValues logo = new ContentValues();
        logo.put("channel_name", "Sport");
        logo.put("logo_uri", "file:///icons/sport.png");
        app.getContentResolver().insert(ProviderContract.getUris().channelPreferencesUri(), logo);
        screen(activity).findPreference("screen_icons").performClick();
        PreferenceFragmentCompat icons = screen(activity);
        icons.findPreference("clear_custom_icons").performClick();
        click(dialog(activity, "icons_dialog"), DialogInterface.BUTTON_POSITIVE);
        // The clear is awaited by polling until the one Sport row still exists with a null
        // logo_uri.
        DataTestSupport.await(() -> DataTestSupport.column(app, ProviderContract.getUris().channelPreferencesUri(),
                "logo_uri", "channel_name=?", "Sport").equals(java.util.Collections.singletonList(null)));
    }
}
