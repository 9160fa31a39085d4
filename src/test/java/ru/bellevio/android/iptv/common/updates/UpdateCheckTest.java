/*
 * Runs the update check flow with a loopback server standing in for the update host. The served
 * config text is swapped between two checks, first offering version code 1 and then 2. The APK
 * body is a three-byte placeholder. check() presses the button and runs the started UpdateService
 * synchronously, so each result is on screen when it returns. The package manager is given
 * matching signatures for the installed app and the downloaded archive. After the newer version is
 * found, resuming the channels screen must show the install dialog, whose confirm button starts an
 * install intent with a content URI.
 */
package ru.bellevio.android.iptv.common.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.preference.SettingsScreensTest;
import ru.bellevio.android.iptv.common.preference.UpdateActivity;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.pro.ChannelsActivity;

/**
 * "Check for updates" reads the update config from 127.0.0.1; an equal version says there is
 * no update, a newer one is downloaded and offered with the install dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Only its length is asserted; the file is never parsed.
     */
    private static final byte[] APK = "apk".getBytes(StandardCharsets.US_ASCII);
    /**
     * Read by the server thread while the test thread writes it, hence volatile.
     */
    private volatile String config;

    /** Presses "check for updates" and runs the service that the button starts, as Android would. */
    private static void check(Application app, UpdateActivity activity) throws InterruptedException {
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.update_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateService.class, service).create().get().onHandleIntent(service);
        ParentalControlTest.idle();
    }

    @Test
    public void equalVersionHasNoUpdateAndNewerIsOfferedForInstall() throws Exception {
        Application app = (Application) DataTestSupport.init();
        // FileProvider keeps the roots of the first application it served (an earlier test's).
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        String pkg = app.getPackageName();
        // Config keys are prefixed with the package name plus ".armv7.", e.g.
        // "<pkg>.armv7.version_code=2".
        String prefix = pkg + ".armv7.";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path ending in config.txt gets the current config; every other path, including
        // /app.apk, gets the APK bytes.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("config.txt")
                    ? config.getBytes(StandardCharsets.UTF_8) : APK;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updates_config_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/config.txt").commit();
            // The platform's view of this package and of the served APK (Robolectric reads no signatures).
            Signature signature = new Signature("0123abcd");
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{signature};
            PackageInfo archive = new PackageInfo();
            archive.packageName = pkg;
            archive.versionCode = 2;
            archive.versionName = "2.0";
            archive.signatures = new Signature[]{signature};
            File apk = new File(app.getExternalFilesDir(null), "update/update.apk");
            // The archive info is registered for update/update.apk under external files, the path
            // whose length is asserted after the download.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

            // The channels screen is created first and stays paused in the background until it is
            // resumed near the end.
            ActivityController<ChannelsActivity> channels = Robolectric.buildActivity(ChannelsActivity.class,
                    new Intent(app, ChannelsActivity.class)).setup();
            // Settings -> "Check for updates" opens the app's own update screen.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    new Intent(app, SettingsActivity.class)).setup().get();
            // Old started activities are cleared so the next one read is the intent fired by the
            // preference click.
            shadowOf(app).clearNextStartedActivities();
            SettingsScreensTest.screen(settings).findPreference("screen_update").performClick();
            Intent update = shadowOf(app).getNextStartedActivity();
            // The intent must resolve to an activity, proving the preference targets a screen
            // declared for this app.
            assertNotNull(app.getPackageManager().resolveActivity(update, 0));
            UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();

            // The first config offers version code 1, which the test expects to be reported as "no
            // update".
            config = prefix + "enabled=true\n" + prefix + "version_code=1\n" + prefix + "apk_url=/app.apk\n";
            check(app, activity);
            assertEquals(app.getString(R.string.preference_update_no_update_title, app.getString(R.string.app_name)),
                    ((TextView) activity.findViewById(R.id.status)).getText().toString());

            // Raising the code to 2 matches the archive's versionCode; the status shows the
            // archive's versionName "2.0".
            config = config.replace("version_code=1", "version_code=2");
            check(app, activity);
            // The downloaded file must hold exactly the three served bytes.
            assertEquals(APK.length, apk.length());
            assertEquals(app.getString(R.string.preference_update_new_version, "2.0"),
                    ((TextView) activity.findViewById(R.id.status)).getText().toString());

            // Back on the channels screen the install dialog offers the update.
            channels.pause().resume();
            ParentalControlTest.idle();
            UpdateDialogFragment dialog = (UpdateDialogFragment) channels.get().getSupportFragmentManager()
                    .findFragmentByTag(UpdateDialogFragment.class.getSimpleName());
            assertNotNull(dialog);
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ParentalControlTest.idle();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            assertEquals("content", install.getData().getScheme());
        } finally {
            server.stop(0);
        }
    }
}
