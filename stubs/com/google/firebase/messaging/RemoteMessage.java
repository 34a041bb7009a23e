package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served here): a push message
 * whose notification body is the "body" extra of the intent that delivered it; without that extra the message
 * carries data only and has no notification part.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        // FCM keys this on gcm.n fields, not "body".
        return data.containsKey("body") ? new Notification(data.getString("body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
