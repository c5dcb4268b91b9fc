/*
 * Robolectric helpers that stand in for what the device does during the tests. waitFor polls a
 * condition while draining the main looper, so results posted by the app's worker threads get
 * delivered. next turns the last started Intent into a live, resumed activity. alert, title,
 * message and press read and click the latest dialog. callPage invokes the WebView's "native"
 * bridge object by reflection, just as page JavaScript would, and loadedUrl reports the last URL
 * handed to loadUrl.
 */
package com.welnotra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, which Android plays on a device: runs the main looper while the app's own
 * threads work, creates the activities the app starts, and reads what the screens show.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds; with a 10 ms sleep per round, that is roughly 2000 checks
        // before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // This runs every task already queued on the main looper; without it, callbacks posted
            // from background threads would never run and the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Creates and resumes the activity that from started last, which must be of the given class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        // This consumes the started Intent, so a later call sees the next one; it throws if
        // nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // setup drives create, start, postCreate, resume and visible, so the returned activity is
        // in front.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static AlertDialog alert() {
        // This can be null when no dialog was shown, and the cast fails if the latest dialog is
        // not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String title(AlertDialog dialog) {
        // AppCompat's alert uses its own title id, not android.R.id.title.
        return text(dialog, androidx.appcompat.R.id.alertTitle);
    }

    public static String message(AlertDialog dialog) {
        return text(dialog, android.R.id.message);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work posted by the click handler, such as starting an activity, runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen's WebView.
     */
    public static WebView webView(Activity activity) {
        // This is the first WebView in depth-first order; it throws if the screen has none.
        return webViews(activity.getWindow().getDecorView()).get(0);
    }

    public static List<WebView> webViews(View view) {
        List<WebView> found = new ArrayList<>();
        // WebView is itself a ViewGroup; matching it first stops the search from descending into
        // its internal children.
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Calls a method of the JavaScript interface that webView holds under "native", as its page
     * would.
     */
    public static void callPage(WebView webView, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("native");
        // The first public method with that name is used, so overloads are not told apart. Boxed
        // arguments such as 1L are unboxed by invoke to fit a long parameter.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // The bridge is an anonymous, non-public class, so its public methods cannot be
                // invoked reflectively without this.
                method.setAccessible(true);
                method.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    public static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
