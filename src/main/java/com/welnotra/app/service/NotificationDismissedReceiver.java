/*
 * Stops the invite ringtone that FirebaseMessagingServiceExtends keeps in a static field whenever
 * this broadcast arrives. If no ringtone has been set, the broadcast is ignored.
 */
package com.welnotra.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotra.app.api.BaseUtil;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static final String LOG_CATEGORY = "NotificationDismissedReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(FirebaseMessagingServiceExtends.inviteRingtone != null) {
            BaseUtil.error(LOG_CATEGORY, "Ring Stop");
            FirebaseMessagingServiceExtends.inviteRingtone.stop();
        }
    }
}
