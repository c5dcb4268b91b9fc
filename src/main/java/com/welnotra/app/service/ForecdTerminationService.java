/*
 * Stops itself when the app's task is removed from recents; onBind returns null, so it cannot be
 * bound.
 */
package com.welnotra.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForecdTerminationService extends Service {
    public ForecdTerminationService() {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
