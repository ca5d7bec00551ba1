/*
 * Launches the app through its launcher intent under Robolectric and checks the start-up WebView
 * setup: the loaded URL, the referer header, the bridge registered as ykAPP, the mixed-content
 * mode and that a fragment fills the container.
 */
package com.quanetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebSettings;

import app.config.AppConfig;
import app.ui.WebJsBridge;

import com.quanetra.MyWebApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLoadsThePageWithRefererAndRegistersTheBridge() {
        // The assertion fails unless the application object Robolectric created is
        // MyWebApplication, so the manifest's application class is in use for the rest of the
        // test.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyWebApplication);
        // The intent comes from the package manager, so the activity is reached through the
        // manifest's launcher entry rather than by naming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(AppConfig.baseUrl, web.getLastLoadedUrl());
        // The header map is read with the exact key "referer", so the activity must send the
        // header under that lower-case name.
        assertEquals(AppConfig.apiHost, web.getLastAdditionalHttpHeaders().get("referer"));
        assertTrue(web.getJavascriptInterface("ykAPP") instanceof WebJsBridge);
        // NEVER_ALLOW blocks http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
