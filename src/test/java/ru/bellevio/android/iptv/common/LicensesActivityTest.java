/*
 * Drives the launcher activity, its drawer and the about dialog under Robolectric, then starts the
 * licences activity from the intent the dialog's link fires. It then reads pom.xml from the
 * working directory and requires the licences asset to contain the groupId:artifactId of every
 * dependency outside the test and provided scopes.
 */
package ru.bellevio.android.iptv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.dialog.AboutDialog;

/**
 * The drawer's About item of the launcher shows the about dialog, whose licences link opens the
 * licences screen with the shipped licences page, which names every library the build puts into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {

    @Test
    public void aboutDialogOpensLicencesOfTheLibrariesTheAppShips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up through the package manager, so the test follows
        // whichever class the manifest declares.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        AbstractChannelsActivity channels = (AbstractChannelsActivity) Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(AbstractChannelsActivity.class), main)
                .setup().get();
        NavigationView navigation = channels.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.menu_about, 0);
        // Idling the main looper lets the menu action's fragment transaction run before the
        // fragments are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // If the fragment list holds more than one AboutDialog, the last one found is kept.
        DialogFragment about = null;
        for (Fragment fragment : channels.getSupportFragmentManager().getFragments())
            if (fragment instanceof AboutDialog)
                about = (DialogFragment) fragment;
        TextView version = about.getDialog().findViewById(R.id.app_version);
        assertEquals(app.getString(R.string.dialog_about_version, "1.0"), version.getText().toString());
        // This is the pro build: no offer of a pro version.
        assertFalse(about.getDialog().findViewById(R.id.pro_version).isShown());
        TextView link = about.getDialog().findViewById(R.id.licenses);
        // Clearing the started-activity queue first makes the next started activity the one the
        // licences link opens.
        shadowOf(channels).clearNextStartedActivities();
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        Intent next = shadowOf(channels).getNextStartedActivity();
        // The licences activity is built from that intent rather than started by the framework.
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class, next).setup().get();

        assertEquals(app.getString(R.string.open_source_licenses), activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page is loaded from the app's assets folder.
        assertEquals("file:///android_asset/open_source_licenses.html", url);

        String page;
        try (InputStream in = app.getAssets().open("open_source_licenses.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Stripping dependencyManagement and the build section (greedily, up to the last closing
        // tag) leaves only the project's own dependency blocks, without managed versions or plugin
        // dependencies.
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8)
                .replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "")
                .replaceAll("(?s)<build>.*</build>", "");
        Matcher dep = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(pom);
        int shipped = 0;
        while (dep.find()) {
            String d = dep.group(1);
            // Test and provided scopes are not packaged into the app, so they need no licence
            // entry.
            if (d.contains("<scope>test</scope>") || d.contains("<scope>provided</scope>"))
                continue;
            String name = tag(d, "groupId") + ":" + tag(d, "artifactId");
            assertTrue("licences page lacks " + name, page.contains(name));
            shipped++;
        }
        // Guards against the pattern matching nothing and the loop passing without checking
        // anything.
        assertTrue(shipped > 10);
    }

    /**
     * Returns the text of the first element with that name, or an empty string if there is none.
     */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
