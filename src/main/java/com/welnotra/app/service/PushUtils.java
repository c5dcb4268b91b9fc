package com.welnotra.app.service;

import android.content.Context;
import android.os.PowerManager;

public class PushUtils {

    /**
     * Each call releases the lock that an earlier call left held before it acquires a new one.
     */
    public static void acquireWakeLock(final Context ctx) {
        releaseWakeLock();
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
