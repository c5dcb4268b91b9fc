package com.welnotra.app.service;

import android.content.Context;
import android.os.PowerManager;

public class PushUtils {

    /**
     * Each call replaces the stored lock without releasing any earlier one, so releaseWakeLock
     * only releases the newest.
     */
    public static void acquireWakeLock(final Context ctx) {
        PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; ON_AFTER_RELEASE
        // keeps it lit for a short time after release.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |  PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKEUP");
        mWakeLock.acquire();
    }
    public static void releaseWakeLock() {
        if ( mWakeLock != null   ) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    private static PowerManager.WakeLock mWakeLock = null;

}
