// Stand-in for Firebase Cloud Messaging's RemoteMessage: one push, read from the Bundle in which
// the push host delivers it. "from", "google.message_type" and "google.sent_time" describe the
// push, "gcm.notification.title" and "gcm.notification.body" its notification block, and every
// other key is its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageType() {
        return bundle.getString("google.message_type");
    }

    /**
     * The time the push was sent, in milliseconds since the epoch; 0 when not given.
     */
    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        // Text that is not a number throws here; Firebase returns 0 instead.
        return sentTime == null ? 0 : Long.parseLong(sentTime.toString());
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Keeps "collapse_key" and "message_type" as data; Firebase leaves them out.
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    /**
     * The notification block, or null when the push has none.
     */
    public Notification getNotification() {
        if (!bundle.containsKey("gcm.notification.title") && !bundle.containsKey("gcm.notification.body")) {
            return null;
        }
        return new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
    }

    @Override
    public String toString() {
        return "RemoteMessage" + bundle;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
