/*
 * Robolectric tests of the main web screen: a server URI is stored in preferences before each
 * test. The first test checks that the screen loads that URI and tags the WebView user agent. It
 * also checks that the screen restores and re-saves the session cookie, closes popups through
 * JavaScript, and registers and unregisters itself with ActivityManager. The second test checks
 * that the screen starts ForecdTerminationService, which stops itself when the task is removed.
 */
package com.welnotra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welnotra.app.AppHost;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.app.service.ForecdTerminationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String SERVER = "https://service.example";
    private Application app;

    @Before
    public void setServer() {
        // Each test gets a new Robolectric application, so the server preference is written again
        // before any activity is built; setup then loads exactly this URI.
        app = RuntimeEnvironment.getApplication();
        BaseUtil.setPreference(app, "serverURI", SERVER);
    }

    @Test
    public void mainScreenLoadsServicePageAndKeepsSessionCookie() {
        // Stored before setup so the test can see the saved cookie already placed in CookieManager
        // for the server once the screen has started.
        BaseUtil.setPreference(app, "COOKIE", "SESSION=saved");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebView webView = AppHost.webView(controller.get());
        assertEquals(SERVER, AppHost.loadedUrl(webView));
        // Only the appended app tags are checked, by substring, because the rest of the string
        // comes from the WebView's own user agent.
        assertTrue(webView.getSettings().getUserAgentString().contains(" APP_com.welnotra.app ATYPE_AOS AVERSION_1.2.0"));
        assertTrue(webView.getSettings().getUserAgentString().contains(" deviceId_"));
        assertEquals("SESSION=saved", CookieManager.getInstance().getCookie(SERVER));
        assertEquals(controller.get(), ActivityManager.getInstance().getWebViewActivity());

        // A cookie that the page changes, for instance at login; the page-finished callback copies
        // it back into the COOKIE preference, replacing SESSION=saved.
        CookieManager.getInstance().setCookie(SERVER, "SESSION=login");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SERVER);
        assertEquals("SESSION=login", BaseUtil.getPreference(app, "COOKIE"));

        // Closing popups loads a JavaScript URL into the page, so the last loaded URL is the
        // script itself.
        controller.get().closeAllPopup();
        assertEquals("javascript:$('.btn-popup-close').click();", AppHost.loadedUrl(webView));
        // Destroying the screen unregisters it, so ActivityManager no longer returns an activity
        // that has gone.
        controller.destroy();
        assertNull(ActivityManager.getInstance().getWebViewActivity());
    }

    @Test
    public void terminationServiceStartedByMainScreenStopsWhenTaskIsRemoved() {
        Robolectric.setupActivity(WebViewActivity.class);
        // Robolectric only records the start request, so the service is built from that same
        // intent and driven through create and startCommand here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForecdTerminationService.class.getName(), started.getComponent().getClassName());
        ForecdTerminationService service = Robolectric.buildService(ForecdTerminationService.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
