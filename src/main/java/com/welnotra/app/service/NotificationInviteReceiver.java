/*
 * Handles a tap on an invite notification by bringing the app's running task forward or starting
 * IntroActivity with the notification's extras. First the "data" extra is parsed as JSON. If that
 * fails, or the extras are missing, the exception is caught and logged, and nothing is launched.
 * When Foreground reports the app as active, the recent tasks are searched for this app. Every
 * path except the move-to-front one ends by cancelling notification 1004.
 */
package com.welnotra.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.welnotra.app.activity.IntroActivity;
import com.welnotra.app.api.BaseUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationInviteReceiver extends BroadcastReceiver {

    public static final String LOG_CATEGORY = "NotificationInviteReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {

            Bundle b = intent.getExtras();
            String datas = b.getString("data");
            // Parsing checks that "data" is valid JSON before anything is launched. Malformed data
            // throws here and goes straight to the catch below.
            JSONObject user = new JSONObject(datas);

            BaseUtil.error(LOG_CATEGORY, "onReceive CALL");
            BaseUtil.log(LOG_CATEGORY, "isAppActivate: " + Foreground.isAppActivate());
            if (Foreground.isAppActivate()) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.app.ActivityManager am  = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {

                        // Integer.MAX_VALUE asks for every recent task. RECENT_IGNORE_UNAVAILABLE
                        // drops tasks that cannot be resumed. The loop keeps the first task whose
                        // base component's package name contains this app's package name.
                        List<android.app.ActivityManager.RecentTaskInfo> taskInfo = am.getRecentTasks(Integer.MAX_VALUE, android.app.ActivityManager.RECENT_IGNORE_UNAVAILABLE);

                        android.app.ActivityManager.RecentTaskInfo recentTaskInfo = null;
                        for (int i = 0; i < taskInfo.size(); i++) {
                            if (taskInfo.get(i).baseIntent.getComponent().getPackageName().contains(context.getPackageName())) {
                                recentTaskInfo = taskInfo.get(i);
                                break;
                            }
                        }

                        // RecentTaskInfo.id is -1 when the task is not running, so only a live
                        // task is moved forward. moveTaskToFront takes the persistentId, not the
                        // id.
                        if (recentTaskInfo != null && recentTaskInfo.id > -1) {
                            BaseUtil.log(LOG_CATEGORY, "recentTaskInfo Active = " + taskInfo.size());
                            am.moveTaskToFront(recentTaskInfo.persistentId, android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                            // Returning here skips the cancel of notification 1004 below, so that
                            // notification stays posted when the existing task is reused.
                            return;
                        } else {
                            Intent startIntent = new Intent(context, IntroActivity.class);
                            startIntent.putExtras(b);
                            // Unlike the other launch branches, this one adds SINGLE_TOP. An
                            // IntroActivity already on top then gets the extras as a new intent
                            // and no second instance is created.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(startIntent);
                        }

                    } else {
                        Intent startIntent = new Intent(context, IntroActivity.class);
                        startIntent.putExtras(b);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }

                } else {
                    Intent startIntent = new Intent(context, IntroActivity.class);
                    startIntent.putExtras(b);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            } else {
                Intent startIntent = new Intent(context, IntroActivity.class);
                startIntent.putExtras(b);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            }

            final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The notification with id 1004 is removed only after an activity has been started
            // from one of the branches above.
            manager.cancel(1004);

        } catch (Exception e) {
            BaseUtil.error(LOG_CATEGORY, "onReceive " + e.toString());

            e.printStackTrace();
        }
    }
}
