/*
 * Responds to the two action buttons of a video-chat invite notification:
 * "action.cancel.notification" rejects and "action.allow.notification" accepts. A reject stops the
 * ringtone and the messaging service's foreground state. It then sends a rejection from the
 * invited user back to the inviter over MQTT, clears both users' topics and reloads the registered
 * webview. An accept brings the app's live task to the front if the app is in the foreground.
 * Otherwise it starts IntroActivity with the notification extras. One flag lets each receiver
 * instance act on only the first button press.
 */
package com.welnotra.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnotra.app.activity.ActivityManager;
import com.welnotra.app.activity.IntroActivity;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationResponse extends BroadcastReceiver {

    public static final String LOG_CATEGORY = "NotificationResponse";

    /**
     * Both actions read and set this flag. Once either action has been handled, every later
     * broadcast to this instance returns early, whichever button it came from.
     */
    private boolean isClickResponse = false;

    public NotificationResponse() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if( intent == null )
            return;

        if( "action.cancel.notification".equalsIgnoreCase(intent.getAction())){

            if( isClickResponse )
                return;

            BaseUtil.error(LOG_CATEGORY, "rejectClass Call");
            // The flag is set before the work starts. A reject whose data fails to parse still
            // blocks later clicks on this instance.
            isClickResponse = true;

            try {

                // The ringtone and the foreground state are stopped before the extras are read. A
                // notification without "data" therefore still goes silent, but sends nothing and
                // reloads nothing.
                if(FirebaseMessagingServiceExtends.inviteRingtone != null) {
                    FirebaseMessagingServiceExtends.inviteRingtone.stop();
                }

                if (FirebaseMessagingServiceExtends.getInstance() != null) {
                    FirebaseMessagingServiceExtends.getInstance().stopFore();
                }

                Bundle b = intent.getExtras();

                if( b != null && b.containsKey("data")) {

                    String datas = b.getString("data");
                    JSONObject user = new JSONObject(datas);

                    {
                        JSONObject temp = new JSONObject();
                        // The sender and receiver are swapped, so the answer goes back to the
                        // inviter. Example: sender 7 invites receiver 12, which gives from 12 and
                        // to 7, published on the MQTT_TYPE_USER topic of user 7.
                        temp.put("from", user.getInt("receiver"));
                        temp.put("to", user.getInt("sender"));
                        // If "receiverName" is missing, getString throws a JSONException before
                        // anything is published. That exception is caught below.
                        temp.put("message", "'" + user.getString("receiverName") + "'님이 1:1 영상대화를 거절하였습니다.");
                        temp.put("type", Api.PUSH_TYPE_INVITION_REJECTION);
                        // The answer needs the messaging service's MQTT client; without a live
                        // service nothing is sent, and the main screen is still reloaded below.
                        if (FirebaseMessagingServiceExtends.getInstance() != null) {
                            FirebaseMessagingServiceExtends.getInstance()
                                    .sendMQTTMessage(Api.MQTT_TYPE_USER + user.getInt("sender"), temp.toString(), user.getInt("receiver"), user.getInt("sender"));

                            // After the rejection is sent, the clear is run on the receiver's
                            // topic and then on the sender's topic.
                            FirebaseMessagingServiceExtends.getInstance().mqttTopicRetainClear(Api.MQTT_TYPE_USER + user.getInt("receiver"));
                            FirebaseMessagingServiceExtends.getInstance().mqttTopicRetainClear(Api.MQTT_TYPE_USER + user.getInt("sender"));
                        }


                        if ( ActivityManager.getInstance().getWebViewActivity() != null ){
                            // The "webviewReload" preference is written before reloadWebview is
                            // called. Both happen only when ActivityManager holds a webview
                            // activity.
                            BaseUtil.setPreference(context, "webviewReload", true);
                            ActivityManager.getInstance().getWebViewActivity().reloadWebview();
                        }
                    }

                }
            } catch (JSONException je) {
                BaseUtil.error(LOG_CATEGORY, "rejectClass Error = " + je.toString());
                je.printStackTrace();
            }
        }
        // This is a separate if, not an else. An action matches at most one of the two strings, so
        // at most one block runs.
        if( "action.allow.notification".equalsIgnoreCase(intent.getAction())) {

            if( isClickResponse ) {
                BaseUtil.error(LOG_CATEGORY, "allow isClickResponse is true");
                return;
            }

            isClickResponse = true;

            BaseUtil.error(LOG_CATEGORY, "allow Call");

            // This foreground path uses the same task search as NotificationInviteReceiver: the
            // first running recent task whose package name contains this app's package is moved to
            // the front.
            if( Foreground.isAppActivate() ) {

                android.app.ActivityManager am  = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {

                    List<android.app.ActivityManager.RecentTaskInfo> taskInfo = am.getRecentTasks(Integer.MAX_VALUE, android.app.ActivityManager.RECENT_IGNORE_UNAVAILABLE);

                    android.app.ActivityManager.RecentTaskInfo recentTaskInfo = null;
                    for( int i = 0; i < taskInfo.size(); i++){
                        if( taskInfo.get(i).baseIntent.getComponent().getPackageName().contains(context.getPackageName()) ){
                            recentTaskInfo = taskInfo.get(i);
                            break;
                        }
                    }

                    if( recentTaskInfo != null && recentTaskInfo.id > -1 ) {
                        // The ringtone is stopped only on this move-to-front path. The
                        // IntroActivity launch below leaves it alone.
                        if (FirebaseMessagingServiceExtends.inviteRingtone != null) {
                            BaseUtil.error(LOG_CATEGORY, "Ring Stop");
                            FirebaseMessagingServiceExtends.inviteRingtone.stop();
                        }

                        BaseUtil.log(LOG_CATEGORY, "recentTaskInfo Active = " + taskInfo.size());
                        am.moveTaskToFront(recentTaskInfo.persistentId, android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                        return;
                    }
                }
            }

            // Control reaches this launch when the app is not in the foreground, when no
            // ActivityManager is available or when no running task matched.
            final Bundle bundle = intent.getExtras();
            final Intent startIntent = new Intent(context, IntroActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if( bundle != null) {
                // The extras get "introGone" set to true, and the "isResumeRoom" and "roomid"
                // preferences are removed before IntroActivity starts. This happens only when
                // extras exist.
                bundle.putBoolean("introGone", true);
                BaseUtil.error(LOG_CATEGORY, "bundle is ok");
                BaseUtil.error(LOG_CATEGORY, bundle.getString("data"));
                BaseUtil.removePreference(context, "isResumeRoom");
                BaseUtil.removePreference(context, "roomid");
                startIntent.putExtras(bundle);
            } else {
                // If there are no extras, IntroActivity is still started, but with no data and
                // without the preference changes.
                BaseUtil.error(LOG_CATEGORY, "bundle is null");
            }

            context.startActivity(startIntent);
        }
    }
}
