package ru.bellevio.android.iptv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import OnlineTV.iptv.R;

/**
 * J36: the licences screen (opened from the about dialog) shows the shipped licences page, which
 * names every library the build puts into the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicensesActivityTest {

    @Test
    public void showsLicencesOfTheLibrariesTheAppShips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class,
                new Intent(app, LicensesActivity.class)).setup().get();

        assertEquals(app.getString(R.string.open_source_licenses), activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/open_source_licenses.html", url);

        String page;
        try (InputStream in = app.getAssets().open("open_source_licenses.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8)
                .replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "")
                .replaceAll("(?s)<build>.*</build>", "");
        Matcher dep = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(pom);
        int shipped = 0;
        while (dep.find()) {
            String d = dep.group(1);
            if (d.contains("<scope>test</scope>") || d.contains("<scope>provided</scope>"))
                continue;
            String name = tag(d, "groupId") + ":" + tag(d, "artifactId");
            assertTrue("licences page lacks " + name, page.contains(name));
            shipped++;
        }
        assertTrue(shipped > 10);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
