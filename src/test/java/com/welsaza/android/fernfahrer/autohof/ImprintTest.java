/*
 * Opens the imprint from the drawer of the started map and checks that its web view loaded a page
 * from the app's bundled assets. It also checks that this asset really holds the imprint heading.
 * The asset path is cut from the loaded URL, so a wrong URL makes the asset open fail instead of
 * passing.
 */
package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ImprintTest {

    /** The drawer's imprint item shows the imprint page packed with the app. */
    @Test
    public void imprintShowsThePackedPage() throws Exception {
        MapsActivity maps = AppRun.startToMap();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_impressum, 0);
        ImprintActivity imprint = Host.next(ImprintActivity.class);

        String url = shadowOf((WebView) imprint.findViewById(R.id.wv)).getLastLoadedUrl();
        assertEquals("file:///android_asset/impressum.html", url);
        // try-with-resources closes the asset stream even when the assertion below fails.
        try (InputStream page = imprint.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Impressum</h1>"));
        }
    }
}
