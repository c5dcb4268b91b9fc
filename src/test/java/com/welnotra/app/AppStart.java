/*
 * Replays a device launch from start to finish in a single test. It starts a BackendServer
 * reporting the current version and resolves the manifest's launcher activity. It waits for the
 * permission request, points serverURI at the server, and grants everything asked for. It then
 * follows each started activity until a WebViewActivity appears or an alert ends the run, printing
 * every screen and the URLs its WebViews loaded.
 */
package com.welnotra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.welnotra.app.activity.WebViewActivity;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.backend.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the backend stand-in and launches the manifest's launcher activity as a
 * device would, answering the permission prompt with "allow", until the main screen is up. It
 * prints what each screen showed. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        BackendServer backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        System.out.println("backend stand-in: " + backend.getURI());
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welnotra.app");
            // The launcher class is loaded by name from the manifest's launch intent, so the test
            // follows whatever the manifest declares.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
            show(screen);
            Activity intro = screen;
            // The permission request may be made after asynchronous work, so the test waits for it
            // instead of reading it right after setup.
            AppHost.waitFor("the permission prompt", () -> shadowOf(intro).getLastRequestedPermission() != null);
            String[] permissions = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
            System.out.println("permission prompt " + Arrays.toString(permissions) + ": allow");
            // Whatever the intro screen already started is discarded, so the loop below sees only
            // screens started after the permission answer.
            shadowOf(intro).getNextStartedActivity();
            // This must be stored before the permission result, because that result sets off the
            // version request that reads serverURI.
            BaseUtil.setPreference(intro, "serverURI", backend.getURI());
            // Granting in the shadow application as well keeps later permission checks consistent
            // with the grant results passed below.
            shadowOf(intro.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Request code 1 is the same code IntroActivityTest passes.
            intro.onRequestPermissionsResult(1, permissions, granted);
            while (!(screen instanceof WebViewActivity)) {
                Activity from = screen;
                // Each step ends with either a newly started screen or an alert; only an alert
                // stops the walk early.
                AppHost.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null || AppHost.alert() != null);
                // peek leaves the Intent in place, so AppHost.next can still consume it below.
                if (shadowOf(from).peekNextStartedActivity() == null) {
                    AlertDialog alert = AppHost.alert();
                    System.out.println("alert: " + AppHost.title(alert) + " / " + AppHost.message(alert));
                    return;
                }
                Intent intent = shadowOf(from).peekNextStartedActivity();
                screen = AppHost.next(from, (Class<Activity>) Class.forName(intent.getComponent().getClassName()));
                show(screen);
            }
            System.out.println("the main screen is up");
        } finally {
            // The server is stopped even when an assertion or timeout fails the run.
            backend.stop();
        }
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (WebView webView : AppHost.webViews(screen.getWindow().getDecorView())) {
            // The value is null for a WebView that has not loaded anything yet.
            System.out.println("  WebView loaded: " + AppHost.loadedUrl(webView));
        }
    }
}
