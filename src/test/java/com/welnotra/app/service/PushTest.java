/*
 * Robolectric tests of invite pushes against a local MQTT broker. FirebaseMessagingServiceExtends
 * takes push data and posts the invite notification under id 1004 with a looping ringtone. It also
 * connects to the broker as the receiver, so answers published there can clear the invite. Before
 * each test, the static Foreground, ActivityManager and ringtone state is reset, and after each
 * test an open MQTT connection is closed. Other tests cover the notification's buttons and its tap
 * and delete intents, cancel and rejection pushes, and three cases that show nothing: a stale
 * push, a blocked channel and an app in front.
 */
package com.welnotra.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welnotra.app.AppHost;
import com.welnotra.app.R;
import com.welnotra.app.activity.ActivityManager;
import com.welnotra.app.activity.IntroActivity;
import com.welnotra.app.activity.WebViewActivity;
import com.welnotra.app.api.Api;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A topic is the user type prefix plus a user id; the invite goes from 7 to 42, so the app
     * listens on 42's topic and answers on 7's.
     */
    private static final String RECEIVER_TOPIC = Api.MQTT_TYPE_USER + 42;
    private static final String SENDER_TOPIC = Api.MQTT_TYPE_USER + 7;
    private Application app;
    private NotificationManager notifications;
    private FirebaseMessagingServiceExtends service;

    @BeforeClass
    public static void startBroker() throws Exception {
        Broker.start();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        Broker.stop();
    }

    @Before
    public void createService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's part: it plays the app's sounds, with the ringer on, and binds paho's
        // MqttService.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Broker.bindMqttService(app);
        // A new process: no activity of the app has run yet.
        Field foreground = Foreground.class.getDeclaredField("instance");
        foreground.setAccessible(true);
        foreground.set(null, null);
        ActivityManager.getInstance().setWebViewActivity(null);
        // The ringtone is static too; clearing it means the assertions see only the ringtone this
        // test's invite started.
        FirebaseMessagingServiceExtends.inviteRingtone = null;
        notifications = app.getSystemService(NotificationManager.class);
        service = Robolectric.setupService(FirebaseMessagingServiceExtends.class);
    }

    @After
    public void disconnect() {
        // Only a connected service is disconnected; the wait lets the asynchronous disconnect
        // finish and set mqttClient to null before the next test builds its own service.
        if (service.isAlreadyConnected()) {
            service.disconnect();
            AppHost.waitFor("the MQTT disconnect", () -> service.mqttClient == null);
        }
    }

    /**
     * An invite from user 7 to user 42, sent sentAgo ms ago, as the push host delivers it.
     */
    private static RemoteMessage push(int type, long sentAgo) {
        return new RemoteMessage(data(type, sentAgo));
    }

    /**
     * google.sent_time is now minus sentAgo, so sentAgo 6000 makes the push look 6 s old; the
     * message is URL-encoded, and 1%3A1%20invite is shown as 1:1 invite.
     */
    private static Bundle data(int type, long sentAgo) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        bundle.putLong("google.sent_time", System.currentTimeMillis() - sentAgo);
        bundle.putString("type", String.valueOf(type));
        bundle.putString("sender", "7");
        bundle.putString("senderName", "Mina");
        bundle.putString("senderGender", "F");
        bundle.putString("senderThumbnail", "https://thumb.welnotra.example/7.png");
        bundle.putString("receiver", "42");
        bundle.putString("receiverName", "Jun");
        bundle.putString("message", "1%3A1%20invite");
        return bundle;
    }

    private Notification invite() {
        // Invites are posted under id 1004; null means no invite is showing.
        return shadowOf(notifications).getNotification(1004);
    }

    /**
     * The messages that paho's MqttService holds because the app has not yet handled them.
     */
    private long unhandledMqttMessages() {
        // MqttService keeps arrived messages in this table until the app has handled them, so a
        // count of zero means every delivery was handled.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mqttAndroidService.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "MqttArrivedMessageTable");
        }
    }

    private View bigView(Notification notification) {
        // The buttons sit in the big content view, so it is inflated here so that they can be
        // found and clicked.
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private void press(Notification notification, int button) {
        bigView(notification).findViewById(button).performClick();
        // Idling the main looper runs whatever the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shows an invite and waits until the app is subscribed to the receiver's topic: it clears each
     * message that arrives there, so a retained probe comes back empty.
     */
    private void showInviteAndConnect() throws Exception {
        // The probe first sees its own retained message and then an empty retained one, which no
        // other client publishes, so it comes from the app clearing the topic.
        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 0));
        try (Broker.Client probe = new Broker.Client(RECEIVER_TOPIC)) {
            probe.publish(RECEIVER_TOPIC, "{\"type\":0}", true);
            assertEquals(RECEIVER_TOPIC + " {\"type\":0}", probe.next());
            assertEquals(RECEIVER_TOPIC + " ", probe.next());
        }
    }

    @Test
    public void backgroundPushShowsInviteRingsAndConnectsAsReceiver() throws Exception {
        showInviteAndConnect();
        Notification notification = invite();
        // Invites use the max channel; the sender's gender F appears as the label asserted below,
        // and both answer buttons are visible.
        assertEquals(app.getPackageName() + "_CHANNEL_MAX", notification.getChannelId());
        assertEquals("1:1 invite", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View view = bigView(notification);
        assertEquals("Mina", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("여", ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.allowBtn).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rejectBtn).getVisibility());
        assertTrue(FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());
        assertTrue(FirebaseMessagingServiceExtends.inviteRingtone.isLooping());
        // The client id is app_client_ plus the receiver id 42, so the app connected as the
        // receiver.
        assertEquals("app_client_42", service.mqttClient.getClientId());
    }

    @Test
    public void mqttAnswersClearInviteAndTheirRetainedCopy() throws Exception {
        showInviteAndConnect();
        try (Broker.Client other = new Broker.Client(RECEIVER_TOPIC)) {
            // A retained type 9 answer on the receiver topic clears the invite and stops the ring,
            // and the app then clears the retained copy with an empty message.
            other.publish(RECEIVER_TOPIC, "{\"type\":9}", true);
            assertEquals(RECEIVER_TOPIC + " {\"type\":9}", other.next());
            AppHost.waitFor("the invite cleared", () -> invite() == null);
            assertFalse(FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());
            assertEquals(RECEIVER_TOPIC + " ", other.next());
        }
        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 0));
        try (Broker.Client other = new Broker.Client()) {
            // A new invite is also cleared by a type 11 message on the system topic, sent without
            // retain.
            other.publish(Api.MQTT_TYPE_SYSTEM, "{\"type\":11}", false);
            AppHost.waitFor("the invite cleared", () -> invite() == null);
        }
        // The empty retained clears come back too; each is handled, none is left pending.
        AppHost.waitFor("every MQTT message handled", () -> unhandledMqttMessages() == 0);
    }

    @Test
    public void rejectAnswersSenderOnBrokerAndReloadsMainScreen() throws Exception {
        WebViewActivity main = Robolectric.setupActivity(WebViewActivity.class);
        showInviteAndConnect();
        try (Broker.Client sender = new Broker.Client(SENDER_TOPIC)) {
            // Rejecting publishes on the sender's topic a type 9 answer from 42 to 7 with a
            // message naming the receiver, and then an empty message that clears it.
            press(invite(), R.id.rejectBtn);
            String answer = sender.next();
            assertTrue(answer, answer.startsWith(SENDER_TOPIC + " "));
            // The JSON starts after the topic and one space, as Client.next joins them.
            JSONObject json = new JSONObject(answer.substring(SENDER_TOPIC.length() + 1));
            assertEquals(42, json.getInt("from"));
            assertEquals(7, json.getInt("to"));
            assertEquals(9, json.getInt("type"));
            assertEquals("'Jun'님이 1:1 영상대화를 거절하였습니다.", json.getString("message"));
            assertEquals(SENDER_TOPIC + " ", sender.next());
        }
        // After answering, the app disconnects from the broker, removes the invite and reloads the
        // main screen exactly once.
        AppHost.waitFor("the MQTT disconnect after the answer", () -> service.mqttClient == null);
        assertNull(invite());
        assertEquals(1, shadowOf(AppHost.webView(main)).getReloadInvocations());
    }

    @Test
    public void rejectAfterMessagingServiceIsGoneStillReloadsMainScreen() throws Exception {
        WebViewActivity main = Robolectric.setupActivity(WebViewActivity.class);
        showInviteAndConnect();
        // Clearing the service's static instance makes it look gone; the reject button still
        // reloads the main screen.
        Field instance = FirebaseMessagingServiceExtends.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        press(invite(), R.id.rejectBtn);
        assertEquals(1, shadowOf(AppHost.webView(main)).getReloadInvocations());
    }

    @Test
    public void acceptStartsIntroWithInviteOnce() throws Exception {
        showInviteAndConnect();
        Notification notification = invite();
        press(notification, R.id.allowBtn);
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The invite itself reaches IntroActivity as a JSON string in the data extra.
        assertTrue(intro.getBooleanExtra("introGone", false));
        assertTrue(intro.getStringExtra("data").contains("\"senderName\":\"Mina\""));
        // A second press on the same notification starts no activity, so accepting leads to
        // IntroActivity once.
        press(notification, R.id.allowBtn);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapStartsIntroWithInviteAndDismissStopsRing() throws Exception {
        showInviteAndConnect();
        Notification notification = invite();
        // Tapping removes the notification and opens IntroActivity with the invite, but the ring
        // goes on until the delete intent is sent.
        notification.contentIntent.send();
        AppHost.waitFor("the invite cleared", () -> invite() == null);
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getStringExtra("data").contains("\"receiver\":\"42\""));

        assertTrue(FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());
        notification.deleteIntent.send();
        AppHost.waitFor("the ring stopped", () -> !FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());
    }

    @Test
    public void stalePushForegroundPushAndBlockedChannelShowNothingAndLetScreenSleep() {
        // Each case here shows no invite and leaves no wake lock held: first a push sent 6000 ms
        // ago, then a push while the max channel has IMPORTANCE_NONE, then a push while
        // IntroActivity runs.
        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 6000));
        assertNull(invite());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        NotificationChannel blocked = new NotificationChannel(app.getPackageName() + "_CHANNEL_MAX", "max", NotificationManager.IMPORTANCE_NONE);
        notifications.createNotificationChannel(blocked);
        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 0));
        assertNull(invite());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The blocked channel is deleted, so the last case is decided only by the running
        // activity.
        notifications.deleteNotificationChannel(blocked.getId());

        Robolectric.setupActivity(IntroActivity.class);
        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 0));
        assertNull(invite());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushWithOnlyNotificationBodyAndNoThumbnailStillShowsInvite() {
        // Without message, thumbnail and receiver, the text comes from gcm.notification.body,
        // URL-decoded: Mina%20calls becomes Mina calls.
        Bundle data = data(Api.PUSH_TYPE_JOIN, 0);
        data.remove("message");
        data.remove("senderThumbnail");
        data.remove("receiver");
        data.putString("gcm.notification.body", "Mina%20calls");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Mina calls", invite().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelAndRejectionPushesClearInvite() throws Exception {
        showInviteAndConnect();
        // A cancel push clears the invite and stops the ring; a rejection push after a new invite
        // does the same.
        service.onMessageReceived(push(Api.PUSH_TYPE_INVITION_CANCEL, 0));
        assertNull(invite());
        assertFalse(FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());

        service.onMessageReceived(push(Api.PUSH_TYPE_JOIN, 0));
        service.onMessageReceived(push(Api.PUSH_TYPE_INVITION_REJECTION, 0));
        assertNull(invite());
        assertFalse(FirebaseMessagingServiceExtends.inviteRingtone.isPlaying());
    }
}
