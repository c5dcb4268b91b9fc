/*
 * Tests IntroActivity's start path. launch builds the activity, waits for its storage permission
 * request, stores the given serverURI, and answers every permission with the same result. The
 * outcome then depends on that answer and on the version reported by BackendServer: the main
 * screen, the update alert, the settings alert, or the network alert. controller is kept so a test
 * can replay the user leaving for the settings screen and coming back.
 */
package com.welnotra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.welnotra.app.AppHost;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.backend.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * This is kept between launch and the test body so the denied-permission test can drive pause,
     * stop, restart, start and resume.
     */
    private ActivityController<IntroActivity> controller;

    /**
     * Launches IntroActivity and answers its permission prompt; the version request then goes to
     * serverURI.
     */
    private IntroActivity launch(String serverURI, int answer) {
        controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        AppHost.waitFor("the permission prompt", () -> shadowOf(intro).getLastRequestedPermission() != null);
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        // Both storage permissions must be among those asked for; further permissions do not fail
        // the check.
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // This clears any Intent started before the answer, so later checks see only what the
        // answer caused.
        shadowOf(intro).getNextStartedActivity();
        BaseUtil.setPreference(intro, "serverURI", serverURI);
        int[] results = new int[asked.length];
        // Every permission asked for gets the same answer, either all granted or all denied.
        Arrays.fill(results, answer);
        intro.onRequestPermissionsResult(1, asked, results);
        return intro;
    }

    @Test
    public void deniedPermissionShowsSettingsAlertAndGrantInSettingsGoesOn() throws Exception {
        BackendServer backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        try {
            IntroActivity intro = launch(backend.getURI(), PackageManager.PERMISSION_DENIED);
            AlertDialog alert = AppHost.alert();
            assertEquals("Info", AppHost.title(alert));
            assertEquals("Service is possible only after permission is granted.", AppHost.message(alert));
            AppHost.press(alert);
            Intent settings = shadowOf(intro).getNextStartedActivity();
            // Pressing the alert's button must open this app's own details page in the system
            // settings.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.welnotra.app", settings.getDataString());

            // The user allows storage in the settings screen and comes back.
            controller.pause().stop();
            shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Coming back from settings runs restart, start and resume in that order; the test
            // expects this path to go on to the main screen now that storage is granted.
            controller.restart().start().resume();
            AppHost.waitFor("the main screen", () -> shadowOf(intro).peekNextStartedActivity() != null);
            AppHost.next(intro, WebViewActivity.class);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void upToDateOpensMainScreen() throws Exception {
        BackendServer backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        try {
            IntroActivity intro = launch(backend.getURI(), PackageManager.PERMISSION_GRANTED);
            AppHost.waitFor("the main screen", () -> shadowOf(intro).peekNextStartedActivity() != null);
            WebViewActivity main = AppHost.next(intro, WebViewActivity.class);
            // WebViewActivity registers itself in onCreate, so the registered instance is the one
            // just created.
            assertEquals(main, ActivityManager.getInstance().getWebViewActivity());
            // The main page is serverURI exactly as stored, with nothing added.
            assertEquals(backend.getURI(), AppHost.loadedUrl(AppHost.webView(main)));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void outOfDateShowsUpdateAlertThatOpensStore() throws Exception {
        // The server reports "1.3.0" instead of CURRENT_VERSION, which the app must treat as out
        // of date.
        BackendServer backend = new BackendServer(0, "1.3.0");
        try {
            IntroActivity intro = launch(backend.getURI(), PackageManager.PERMISSION_GRANTED);
            AppHost.waitFor("the update alert", () -> AppHost.alert() != null);
            assertEquals("서비스가 업데이트 되었습니다.", AppHost.message(AppHost.alert()));
            AppHost.press(AppHost.alert());
            // The store link is built from the application id, and the intro screen finishes once
            // it has opened it.
            assertEquals("market://details?id=com.welnotra.app", shadowOf(intro).getNextStartedActivity().getDataString());
            assertTrue(intro.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void unreachableServerShowsNetworkAlertThatCloses() throws Exception {
        BackendServer backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        // Stopping the server before launch keeps its URI valid but makes the version request fail
        // to connect.
        backend.stop();
        IntroActivity intro = launch(backend.getURI(), PackageManager.PERMISSION_GRANTED);
        AppHost.waitFor("the network alert", () -> AppHost.alert() != null);
        assertEquals("Info", AppHost.title(AppHost.alert()));
        // Only the start of the message is compared, so the rest of its wording may change.
        assertTrue(AppHost.message(AppHost.alert()).startsWith("네트워크 연결상태에 문제가 있거나"));
        AppHost.press(AppHost.alert());
        assertTrue(intro.isFinishing());
    }
}
