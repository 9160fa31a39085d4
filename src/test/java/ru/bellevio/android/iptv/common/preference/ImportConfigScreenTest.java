/*
 * Checks the settings import screen under Robolectric: a file is chosen through the picker that
 * the select button starts, it is imported, and the outcome is read from the text that appears in
 * the window. importFile writes the XML to a temporary file, hands its URI back as the picker's
 * result and polls until the expected message shows. The test imports a valid config that adds an
 * EPG source, then one whose root element is Config, to see the failure and its details dialog.
 * Last, a file is opened by ACTION_VIEW, where success starts the app's main activity and finishes
 * the import screen.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/** A settings file picked on the import screen is imported; the snackbar tells success or failure. */
@RunWith(RobolectricTestRunner.class)
public class ImportConfigScreenTest {

    /** Imports the file as picked on the screen; returns the root once the snackbar shows the message. */
    private static View importFile(Activity activity, String config, String message) throws Exception {
        File file = File.createTempFile("config", ".xml");
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.import_select_file_button).performClick();
        // The select button starts an activity for result; its intent is taken so that the result
        // can be delivered back to the same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's file: URI is what a finished pick returns to the screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ParentalControlTest.idle();
        activity.findViewById(R.id.import_button).performClick();
        View root = activity.getWindow().getDecorView();
        // The message can appear only after later looper work, so each round idles the main looper
        // and sleeps 20 ms, for at most 200 rounds, about 4 seconds of sleep; the assert after the
        // loop fails if it never shows.
        for (int i = 0; i < 200 && ParentalControlTest.find(root, message) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(ParentalControlTest.find(root, message));
        return root;
    }

    @Test
    public void importTellsSuccessAndFailure() throws Exception {
        Application app = (Application) DataTestSupport.init();
        AppPreferences.getInstance(app);
        Activity activity = Robolectric.buildActivity(ImportConfigActivity.class,
                new Intent(app, ImportConfigActivity.class)).setup().get();
        ParentalControlTest.idle();

        View root = importFile(activity, "<IptvConfig version=\"2\"><EpgSources><EpgSource active=\"true\">"
                + "<Url>http://127.0.0.1/epg.xml</Url></EpgSource></EpgSources></IptvConfig>",
                app.getString(R.string.import_success_message));
        // The imported EPG source must show up as a row in the tvg sources table, found with the
        // type=2 filter.
        assertEquals(Collections.singletonList("http://127.0.0.1/epg.xml"),
                DataTestSupport.column(app, DataTestSupport.uris().tvgSourcesUri(), "url", "type=2"));

        root = importFile(activity, "<Config version=\"2\"/>", "Import failed");
        // The failure message offers a details action; the dialog it opens must hold the re-export
        // advice followed by a newline.
        ParentalControlTest.find(root, app.getString(R.string.import_details)).performClick();
        ParentalControlTest.idle();
        assertNotNull(ParentalControlTest.find(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.import_message_reexport_configuration) + "\n"));

        // A config file opened from outside: success restarts the task at the main screen.
        File file = File.createTempFile("config", ".xml");
        Files.write(file.toPath(), ("<IptvConfig version=\"2\"><EpgSources><EpgSource active=\"true\">"
                + "<Url>http://127.0.0.1/epg2.xml</Url></EpgSource></EpgSources></IptvConfig>").getBytes(StandardCharsets.UTF_8));
        // A new activity started with ACTION_VIEW and the file's URI, as another app opening the
        // file would; no select step is needed because the intent already carries the file.
        activity = Robolectric.buildActivity(ImportConfigActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.fromFile(file), app, ImportConfigActivity.class)).setup().get();
        ParentalControlTest.idle();
        // Earlier started activities are cleared, so the poll below sees only what the import
        // starts.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.import_button).performClick();
        Intent restart = null;
        // The same polling as importFile, but waiting for a started activity rather than for a
        // message.
        for (int i = 0; i < 200 && (restart = shadowOf(app).getNextStartedActivity()) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The started activity must be the main activity class that IptvApplication reports, and
        // the import screen must be finishing.
        assertEquals(IptvApplication.get(app).getMainActivityClass().getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
