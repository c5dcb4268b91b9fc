/*
 * Receives push messages, drops any sent more than five seconds earlier, and merges the
 * notification title, body and data pairs into one JSON object. When the app is not in the
 * foreground, sendNotification turns that object into a custom notification with accept and reject
 * buttons, a one-time sound and, for join pushes, a looping invite ringtone. The same service
 * keeps an MQTT client over a TLS WebSocket connection. initMQTT connects and subscribes to a
 * system topic and a per-user topic. sendMQTTMessage publishes retained payloads, reconnecting
 * first if needed, and each publish ends by unsubscribing and disconnecting. The MQTT methods
 * share mqttClient and token, while the static ringtone, notification manager and instance let the
 * stop methods reach whatever sendNotification started.
 */
package com.welnotra.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welnotra.app.R;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class FirebaseMessagingServiceExtends extends FirebaseMessagingService {


    /**
     * Connection settings shared by initMQTT and sendMQTTMessage; every client built here uses the
     * same broker, user name and password.
     */
    public static final String BROKER = "wss://mqtt.streamora.example:8083";
    public static final String USERNAME = "YOUR_MQTT_USERNAME";
    public static final String PASSWORD = "YOUR_MQTT_PASSWORD";
    public static final String LOG_CATEGORY = "FCMLOG";

    public MqttAndroidClient mqttClient;
    /**
     * Static so the looping ringtone started in sendNotification can be stopped later, from an
     * MQTT callback or through getInstance.
     */
    public static Ringtone inviteRingtone;
    /**
     * Assigned only in sendNotification, so it stays null until the first notification; until then
     * stopForeNotFinish skips the cancel and stopFore falls back to context.
     */
    public static NotificationManager notificationManager;

    /**
     * Set in onCreate; getInstance returns null before the service has been created.
     */
    private static FirebaseMessagingServiceExtends instance;
    Context context;
    public MqttConnectOptions mqttClientOptions;

    Thread download;
    TextView fullScreenText;
    boolean stopThread = false;
    boolean isUsingSystemBell = false;
    ProgressBar progressBar;
    ProgressBar redProgressBar;
    int progress = 0;
    String notiTextColor = "#c70000";
    private SSLContext sslContext;
    /**
     * Holds the latest connect token, which disconnect replaces with the disconnect token;
     * publish, isAlreadyConnected, mqttTopicRetainClear and disconnect all reach the async client
     * through it.
     */
    IMqttToken token;

    /**
     * Set when initMQTT starts and reset by disconnect, so a later initMQTT can build a fresh
     * client.
     */
    private boolean alreadyMqttInit = false;

    /**
     * Negative ids are ignored. The client id is "app_client_" followed by the id, and on a
     * successful connect both topics are subscribed at QoS 1.
     */
    public void initMQTT(long userId) {
        if (userId < 0) {
            return;
        }

        // Init is skipped only while the flag is set and a client exists; after disconnect nulls
        // the client, the whole setup runs again.
        if (alreadyMqttInit) {
            if (mqttClient != null) {
                return;
            }
        }

        try {
            alreadyMqttInit = true;
            // Passing null key and trust managers makes the context use the platform defaults.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            mqttClient = new MqttAndroidClient(getBaseContext(), BROKER, "app_client_" + userId);
            mqttClientOptions = new MqttConnectOptions();
            mqttClientOptions.setConnectionTimeout(5);
            mqttClientOptions.setAutomaticReconnect(true);
            // With a clean session the broker keeps no subscriptions between connections, so
            // onSuccess must subscribe again after every connect.
            mqttClientOptions.setCleanSession(true);
            mqttClientOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            mqttClientOptions.setUserName(USERNAME);
            mqttClientOptions.setSocketFactory(sslContext.getSocketFactory());
            mqttClientOptions.setPassword(PASSWORD.toCharArray());

            if (mqttClient.getClientId().length() == 0) {
                BaseUtil.error(LOG_CATEGORY, "MQTT Client Id Error");
            }

            try {
                if (mqttClient != null) {
                    // connect returns before the connection is up, so the subscriptions wait for
                    // the onSuccess callback.
                    token = mqttClient.connect(mqttClientOptions);

                    token.setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            // For userId 42 the second topic is MQTT_TYPE_USER followed by "42".
                            subscribe(Api.MQTT_TYPE_SYSTEM, (byte) 1);
                            subscribe(Api.MQTT_TYPE_USER + userId, (byte) 1);
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        }
                    });
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }

            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {

                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // A non-empty payload is treated as a retained message that has now been
                    // consumed. It is cleared so it is not delivered again on the next subscribe.
                    // The empty clearing message that comes back is skipped, so it neither
                    // triggers another clear nor reaches the JSON parse.
                    if (message.toString().isEmpty()) {
                        return;
                    }
                    mqttTopicRetainClear(topic);

                    // The payload must be JSON with an integer "type"; otherwise the parse throws
                    // out of messageArrived.
                    JSONObject obj = new JSONObject(message.toString());
                    int type = obj.getInt("type");
                    switch (type) {
                        // A cancel or rejection arriving over MQTT removes the invite notification
                        // and silences the ringtone, the same as when it arrives as a push.
                        case Api.PUSH_TYPE_INVITION_CANCEL:
                        case Api.PUSH_TYPE_INVITION_REJECTION:
                            stopForeNotFinish();
                            stopNotiRingtone();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales to the given width and keeps the aspect ratio, without filtering. Example: 200x100 at
     * width 50 gives ratio 2.0 and height round(25.0) = 25. Any exception, including a null image,
     * returns null.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();

            float bitmapRatio = (float)width / (float)height;
            // The ratio is a float, so this is float division before rounding.
            int bitmapHeight = Math.round(bitmapWidth / bitmapRatio);
            image = Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, false);
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }

        return image;
    }


    /**
     * Reads the state through the token's client. A missing token, a missing client or an
     * exception from isConnected all give false. After disconnect, token holds the disconnect
     * token, whose client reports not connected.
     */
    public boolean isAlreadyConnected() {
        boolean isConnect = false;
        if (token != null) {
            IMqttAsyncClient client = token.getClient();
            if (client != null) {
                try {
                    isConnect = client.isConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (isConnect) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }



    /**
     * Publishes at once when connected. Otherwise it builds a new client like initMQTT, and
     * publishes only after the connect succeeds and the subscriptions are requested. The owner or
     * user subscription is skipped when that id is -999999.
     */
    public void sendMQTTMessage(final String topic, final String payload, final long userId, final long ownerId) {
        try {


            if (isAlreadyConnected()) {
                publish(topic, payload);
            } else {
                BaseUtil.error(LOG_CATEGORY, "MQTT IS NULL");
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                mqttClient = new MqttAndroidClient(getBaseContext(), BROKER, "app_client_" + userId);
                mqttClientOptions = new MqttConnectOptions();
                mqttClientOptions.setConnectionTimeout(5);
                mqttClientOptions.setAutomaticReconnect(true);
                mqttClientOptions.setCleanSession(true);
                mqttClientOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
                mqttClientOptions.setUserName(USERNAME);
                mqttClientOptions.setSocketFactory(sslContext.getSocketFactory());
                mqttClientOptions.setPassword(PASSWORD.toCharArray());
                BaseUtil.error(LOG_CATEGORY, "MQTT user Id = " + mqttClient.getClientId());
                // This check only logs and the connect still goes ahead. With the 11-character
                // prefix, a 13-digit id such as 1234567890123 gives 24 characters and is logged.
                if ((mqttClient.getClientId().length() == 0) || (mqttClient.getClientId().length() > 23)) {
                    BaseUtil.error(LOG_CATEGORY, "MQTT Client Id Error");
                }

                try {
                    token = mqttClient.connect(mqttClientOptions);

                    token.setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            subscribe(Api.MQTT_TYPE_SYSTEM, (byte) 1);
                            if (ownerId != -999999) {
                                subscribe(Api.MQTT_TYPE_USER + ownerId, (byte) 1);
                            }

                            if (userId != -999999) {
                                subscribe(Api.MQTT_TYPE_USER + userId, (byte) 1);
                            }

                            // Subscribe calls are asynchronous, so this publish can be sent before
                            // the subscriptions are confirmed.
                            publish(topic, payload);
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Log.d("MQTT", "mqtt: not connected ");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This callback only logs and clears retained messages; unlike the one in
                // initMQTT, it does not act on cancel or rejection payloads.
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {

                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {

                        Log.d("MQTT", "topic:" + topic + " message:" + message.toString());
                        // Skipping empty payloads keeps the cleared-retain echo from causing
                        // another clear.
                        if (!message.toString().isEmpty()) {
                            mqttTopicRetainClear(topic);
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * A null client is ignored and subscribe errors are only logged; it is called from the connect
     * success callbacks.
     */
    public void subscribe(String topic, byte qos) {
        try {
            if (mqttClient != null) {
                mqttClient.subscribe(topic, qos);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * Messages are retained, so a subscriber that connects later still gets them until
     * mqttTopicRetainClear removes them. After publishing, it unsubscribes from the topic and
     * disconnects whether or not the unsubscribe succeeds, so each publish ends the connection and
     * the next sendMQTTMessage must reconnect.
     */
    public void publish(final String topic, String message) {
        try {
            // Needs both a connect token and a client; if either is missing the message is
            // silently dropped.
            if ((token != null) && (mqttClient != null)) {
                MqttMessage publishMessage = new MqttMessage(message.getBytes());
                publishMessage.setRetained(true);

                IMqttAsyncClient client = token.getClient();
                if (client != null) {
                    client.publish(topic, publishMessage);
                    client.unsubscribe(topic, this, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            disconnect();
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            disconnect();
                        }
                    });
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }



    /**
     * A zero-length retained publish tells the broker to delete the retained message on that
     * topic. It is sent only while connected.
     */
    public void mqttTopicRetainClear(final String topic) {
        try {
            if (isAlreadyConnected()) {
                if (token != null) {
                    IMqttAsyncClient client = token.getClient();
                    MqttMessage publishMessage = new MqttMessage(new byte[0]);
                    publishMessage.setRetained(true);
                    client.publish(topic, publishMessage);
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces token with the disconnect token and resets the init flag as soon as that token
     * exists. When the disconnect succeeds or fails, the client's resources are released and
     * mqttClient is nulled, so initMQTT will build a new client.
     */
    public void disconnect() {
        try {
            if (token != null) {
                IMqttAsyncClient client = token.getClient();
                if (client != null) {
                    token = client.disconnect();

                    if (token != null) {
                        alreadyMqttInit = false;
                        token.setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                try {
                                    if (mqttClient != null) {
                                        mqttClient.unregisterResources();
                                        mqttClient.close();
                                        mqttClient = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                try {
                                    if (mqttClient != null) {
                                        mqttClient.unregisterResources();
                                        mqttClient.close();
                                        mqttClient = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }


    public static FirebaseMessagingServiceExtends getInstance() {
        return instance;
    }

    /**
     * Removes the foreground state together with its notification, cancels id 1004 (the id
     * sendNotification posts), stops the invite ringtone and interrupts the download thread if it
     * is running.
     */
    public void stopForeNotFinish() {
        stopThread = true;
        stopForeground(true);

        if (notificationManager != null) {
            notificationManager.cancel(1004);
        }
        stopNotiRingtone();
        if (download != null) {
            if (download.isAlive()) {
                download.interrupt();
            }
        }
    }

    public void stopNotiRingtone() {
        if (inviteRingtone != null) {
            BaseUtil.error(LOG_CATEGORY, "Ring Stop");
            inviteRingtone.stop();

        }
    }

    /**
     * stopForeground(false) leaves the notification up, but cancelAll then clears every
     * notification this app has posted. When notificationManager was never set, the manager is
     * taken from context. Errors are logged.
     */
    public void stopFore() {
        try {
            stopThread = true;
            stopForeground(false);

            if (notificationManager != null) {
                notificationManager.cancel(1004);
                notificationManager.cancelAll();
            } else {
                if (context != null) {
                    NotificationManager nm;
                    nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }
            }

            if (download != null) {
                if (download.isAlive()) {
                    download.interrupt();
                }
            }
        } catch (Exception e) {
            BaseUtil.error(LOG_CATEGORY, "stopFore error = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * context is used by onMessageReceived for the notification-enabled check and by stopFore as a
     * fallback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;

    }

    /**
     * On API 24 and later, DETACH leaves any foreground notification on screen after the service
     * ends. The MQTT client is released but the field is not nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        }

        try {
            if (mqttClient != null) {
                mqttClient.unregisterResources();
                mqttClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs API 26 for getNotificationChannel, so callers check the version first. A channel that
     * does not exist yet counts as not blocked; only IMPORTANCE_NONE, set when the user turns the
     * channel off, counts as blocked.
     */
    private boolean isChannelBlocked(String channelID) {
        NotificationManager nm;
        nm = getSystemService(NotificationManager.class);
        NotificationChannel channel = nm.getNotificationChannel(channelID);

        if (channel != null) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                return true;
        }

        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Keeps the CPU awake while the push is handled. It is released at the start of
        // sendNotification, or when the push is dropped or handled without a notification.
        PushUtils.acquireWakeLock(this);
        BaseUtil.log(LOG_CATEGORY, "From: " + remoteMessage.getFrom() + ">>" + remoteMessage.getMessageType() + ">>" + remoteMessage.toString() + ">>" + remoteMessage.getNotification());

        // Ignore pushes sent more than 5 seconds ago.
        long systemTime = System.currentTimeMillis();
        // Example: sent at 10:00:00 and received at 10:00:06 gives sent+5 = 10:00:05, which is
        // before now, so the push is dropped; received at exactly 10:00:05, the comparison is 0
        // and the push is kept.
        long sentTime = remoteMessage.getSentTime();

        Date dateSys = new Date(systemTime);
        Date dateSent = new Date(sentTime);

        Calendar calSys = Calendar.getInstance();
        Calendar calSent = Calendar.getInstance();

        calSys.setTime(dateSys);
        calSent.setTime(dateSent);

        calSent.add(Calendar.SECOND, 5);


        if (calSent.compareTo(calSys) < 0) {
            BaseUtil.log(LOG_CATEGORY, ">>>>> return call");
            PushUtils.releaseWakeLock();
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            Map<String, String> data = remoteMessage.getData();
            Iterator<String> keys = data.keySet().iterator();

            // Title and body go in first, so a data key named "title" or "body" overwrites them.
            if (remoteMessage.getNotification() != null) {
                    obj.put("title", remoteMessage.getNotification().getTitle());
                    obj.put("body", remoteMessage.getNotification().getBody());
            }

            while (keys.hasNext()) {
                String key = keys.next();
                String value = data.get(key);
                obj.put(key, value);

                // A data value with a malformed percent escape makes decode throw here, and the
                // whole push ends in the catch.
                BaseUtil.log(LOG_CATEGORY, key + ":" + value + " : " + URLDecoder.decode(value, "UTF-8") + " : " + new String(value.getBytes("UTF-8")));
            }



            boolean isBG = false;

            // Only when Foreground says the app is not active, or active but in the background, is
            // the push acted on; in the foreground it is merged and logged only.
            if (Foreground.isAppActivate()) {
                BaseUtil.log(LOG_CATEGORY,"isBack = " + Foreground.isBackground());
                if (Foreground.isBackground()) {
                    isBG = true;
                } else {
                    isBG = false;
                }
            } else {
                isBG = true;
            }

            if (isBG) {
                    BaseUtil.log(LOG_CATEGORY, "BackGround/Exit");
                    // A missing or non-numeric "type" throws, and the push ends in the catch.
                    if (obj.getInt("type") == Api.PUSH_TYPE_INVITION_CANCEL) {
                        stopForeNotFinish();
                    } else {

                        // These early returns still pass through finally, so the wake lock is
                        // released.
                        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            BaseUtil.log(LOG_CATEGORY, "Notification is Disable");
                            return;
                        }

                        // Either channel being turned off drops the push. On first use neither
                        // channel exists yet, so neither blocks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (isChannelBlocked(this.getPackageName() + "_CHANNEL_MAX")) {
                                BaseUtil.log(LOG_CATEGORY, "_CHANNEL_MAX block");
                                return;
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (isChannelBlocked(this.getPackageName() + "_CHANNEL_DEFAULT")) {
                                BaseUtil.log(LOG_CATEGORY, "_CHANNEL_DEFAULT block");
                                return;
                            }
                        }


                        sendNotification(obj);
                    }
                }
        } catch (Exception e) {
            BaseUtil.error(LOG_CATEGORY,"onMessageReceived " + e.toString());
            e.printStackTrace();
        } finally {
            PushUtils.releaseWakeLock();
        }
    }

    /**
     * Only logs; the new token is not sent anywhere from here.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        BaseUtil.log(LOG_CATEGORY,"Refreshed token received");
    }


    /**
     * Draws an opaque circle, then SRC_IN keeps bitmap pixels only inside it, so everything else
     * is transparent. The radius comes from the width alone: a 50x60 bitmap gives radius 25
     * centred at (25,25), so rows 50 to 59 are cleared.
     */
    public Bitmap cropCircle(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        float radius = bitmap.getWidth() / 2;

        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outputBitmap;
    }


    /**
     * Requires "type", "sender", "senderGender", "senderName" and either "message" or "body"; a
     * missing one throws and no notification is posted. "senderThumbnail" is optional.
     */
    private void sendNotification(JSONObject obj) {
        BaseUtil.log(LOG_CATEGORY, "sendNotification ("+obj.toString()+")");

        try {
            PushUtils.releaseWakeLock();

            Bundle bundle = new Bundle();
            bundle.putString("data", obj.toString());

            // A null default lets a missing "message" fall back to "body"; if both are missing,
            // getString throws.
            String message = obj.optString("message", null);

            if (message != null) {
                message = message.replaceAll("<br/>", "");
                message = message.replaceAll("<br>", "");
            } else {
                message = obj.getString("body");
            }

            BaseUtil.log(LOG_CATEGORY, "message = " + message);

            int type = obj.getInt("type");
            // The value is discarded; the call only makes a missing or non-numeric sender abort
            // the notification.
            obj.getLong("sender");
            long receiver = -1;

            if (obj.has("receiver")) {
                receiver = obj.getLong("receiver");
            }

            // Connecting as the receiver subscribes to the receiver's user topic, so a later
            // cancel or rejection over MQTT can stop this notification. The default -1 skips this.
            if (receiver != -1) {
                initMQTT(receiver);
            }

            // A rejection reaches this switch from onMessageReceived, while a cancel is normally
            // handled there before sendNotification is called.
            switch (type) {
                case Api.PUSH_TYPE_INVITION_CANCEL:
                case Api.PUSH_TYPE_INVITION_REJECTION:
                    BaseUtil.log(LOG_CATEGORY, "stop Push");
                    stopForeNotFinish();
                    return;
                default:
                    break;
            }


            String CHANNEL_ID_MAX = this.getPackageName() + "_CHANNEL_MAX";
            String CHANNEL_ID_DEFAULT = this.getPackageName() + "_CHANNEL_DEFAULT";

            Intent dismissIntent = new Intent(this, NotificationDismissedReceiver.class);
            dismissIntent.putExtras(bundle);
            // The dismiss and content intents share request code 12345 but target different
            // receivers, so they stay separate; FLAG_CANCEL_CURRENT replaces any earlier one with
            // the new bundle.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(this, 12345, dismissIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Intent contentIntent = new Intent(this, NotificationInviteReceiver.class);
            contentIntent.putExtras(bundle);
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(this, 12345, contentIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);


            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("logo_intro_top_welnotra", "drawable", this.getPackageName()));
            IconCompat iconCompat = IconCompat.createWithBitmap(largeIcon);

            PackageManager packageManager = this.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {}
            // When the package info cannot be read, a fixed name is used as the sender name and
            // title.
            final String name = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Streamora");
            Person person = new Person.Builder()
                    .setIcon(iconCompat)
                    .setName(name)
                    .build();

            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(person);
            // The message is URL-decoded for display, so "Hello+there%21" shows as "Hello there!".
            messagingStyle.addMessage(URLDecoder.decode(message, "UTF-8"), System.currentTimeMillis(), person);

            RemoteViews customPushView = new RemoteViews(getPackageName(), R.layout.custom_push);
            RemoteViews customSmallPushView = new RemoteViews(getPackageName(), R.layout.custom_small_push);

            // The sender thumbnail is fetched synchronously on this thread. A missing or invalid
            // URL, or any network or decode error, only leaves the image unset; the notification
            // is still built.
            try {
                String urlPath = obj.getString("senderThumbnail");
                URL urlBuilder = new URL(urlPath);

                HttpURLConnection connection = (HttpURLConnection) urlBuilder.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();


                Bitmap photo = BitmapFactory.decodeStream(input);
                // Shrinks the downloaded photo to 50 pixels wide before the circle crop.
                photo = getResizedBitmap(photo, 50);


                if (photo != null) {
                    customPushView.setImageViewBitmap(R.id.userImage, cropCircle(photo));
                    customSmallPushView.setImageViewBitmap(R.id.userImage, cropCircle(photo));
                }
            } catch (Exception e) {
                BaseUtil.error(LOG_CATEGORY, ">>>>>>>>>>>Thunail Error");
            }

            // Only "F" selects the second text; any other value keeps the first, and a missing key
            // throws.
            String gender = "남";
            if (obj.getString("senderGender").equals("F")) {
                gender = "여";
            }

            customPushView.setTextViewText(R.id.title, obj.getString("senderName"));
            customPushView.setTextViewText(R.id.text, gender);

            customSmallPushView.setTextViewText(R.id.title, obj.getString("senderName"));
            customSmallPushView.setTextViewText(R.id.text, gender);

            // Kept in the static field so the stop methods can later cancel id 1004.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The channels are created on every notification, but creating an existing channel
            // does not change its importance. Channel sound is null because the sound is played
            // through Ringtone instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channelMax = new NotificationChannel(CHANNEL_ID_MAX, CHANNEL_ID_MAX, NotificationManager.IMPORTANCE_MAX);
                channelMax.setSound(null, null);
                channelMax.enableVibration(true);

                NotificationChannel channelDefault = new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_ID_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT);
                channelDefault.setSound(null, null);
                channelDefault.enableVibration(true);

                notificationManager.createNotificationChannel(channelMax);
                notificationManager.createNotificationChannel(channelDefault);
            }

            Intent cancelIntent = new Intent("action.cancel.notification");
            cancelIntent.setClass(this, NotificationResponse.class);
            cancelIntent.putExtras(bundle);
            // Cancel and allow share request code 54321 and the receiver class but differ in
            // action, so each keeps its own PendingIntent.
            PendingIntent cancelPintent = PendingIntent.getBroadcast(this, 54321, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            customPushView.setOnClickPendingIntent(R.id.rejectBtn, cancelPintent);

            // 수락
            Intent allowintent = new Intent("action.allow.notification");
            allowintent.putExtras(bundle);
            allowintent.setClass(this, NotificationResponse.class);
            PendingIntent allowPintent = PendingIntent.getBroadcast(this, 54321, allowintent, PendingIntent.FLAG_CANCEL_CURRENT);
            customPushView.setOnClickPendingIntent(R.id.allowBtn, allowPintent);

            // Posted on the MAX channel; the DEFAULT channel is created and checked for blocking
            // but not used for posting.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID_MAX)
                    .setSmallIcon(getResources().getIdentifier("pushicon_welnotra", "drawable", this.getPackageName()))
                    .setLargeIcon(largeIcon)
                    .setContentTitle(name)
                    .setContentText(URLDecoder.decode(message, "UTF-8"))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 0, 100, 0})
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setContentIntent(contentPendingIntent)
                    .setWhen(0)
                    .setDeleteIntent(dismissPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(messagingStyle)
                    .setCustomContentView(customSmallPushView)
                    .setCustomBigContentView(customPushView);

            // Played once for every notification, whatever the channel settings.
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier("push_sound", "raw", getPackageName()));

            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            ringtone.play();

            // Only join pushes start the looping invite sound; it keeps playing until
            // stopNotiRingtone is called on a cancel or rejection.
            if (type == Api.PUSH_TYPE_JOIN) {
                Uri ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier("invite_sound", "raw", getPackageName()));
                inviteRingtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);

                inviteRingtone.setLooping(true);
                inviteRingtone.play();
            }

            // The fixed id 1004 makes each new notification replace the previous one, and it is
            // the id the stop methods cancel.
            notificationManager.notify(1004, notificationBuilder.build());
        } catch (Exception e) {
            BaseUtil.error(LOG_CATEGORY, "sendNotification " + e.toString());
            e.printStackTrace();
        }
    }

}
