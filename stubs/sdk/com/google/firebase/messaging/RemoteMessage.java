package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging.RemoteMessage),
 * which no registry serves. A message is its data map plus, when it had a notification payload,
 * that notification's body. Tests build one directly; FirebaseMessagingService builds one from the
 * extras of the intent that starts it (see fromExtras).
 */
public class RemoteMessage {
    /** Extra that carries the notification body; every other string extra is a data entry. */
    public static final String EXTRA_NOTIFICATION_BODY = "notification.body";

    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with a notification payload whose body is notificationBody (null: none). */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    static RemoteMessage fromExtras(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (EXTRA_NOTIFICATION_BODY.equals(key)) body = String.valueOf(value);
                else if (value != null) data.put(key, String.valueOf(value));
            }
        }
        return new RemoteMessage(data, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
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
