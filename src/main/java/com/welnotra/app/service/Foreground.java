package com.welnotra.app.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows the app's activities: whether any is alive, and whether one of them is in front.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;

    private final Application application;
    /**
     * Activities created or resumed and not yet destroyed; init runs inside the first activity's
     * onCreate, after its creation was announced, so that one is added when it resumes.
     */
    private final Set<Activity> live = new HashSet<>();
    /**
     * Resumes minus pauses. It is 0 exactly when no activity of the app is in front.
     */
    private int resumed = 0;

    private Foreground(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        // A second init with the same application does nothing, so callbacks are never registered
        // twice.
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * True while the app has an activity that is not destroyed.
     */
    public static boolean isAppActivate() {
        return instance != null && !instance.live.isEmpty();
    }

    /**
     * True when none of the app's activities is in front.
     */
    public static boolean isBackground() {
        return instance == null || instance.resumed == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The set ignores the second add when the same activity also resumes.
        live.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        live.add(activity);
        // The first activity's resume is counted, because init runs in its onCreate.
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Each pause matches an earlier resume, so the count never drops below 0.
        resumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal is by the same activity object; destroy is the only way out of the set.
        live.remove(activity);
    }
}
