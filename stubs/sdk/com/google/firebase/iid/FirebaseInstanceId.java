package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), which no
 * registry serves. getToken() gives this install's device token: made once per process from a
 * random UUID and never null, since the app stores it with putString and a null would remove the
 * preference instead.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "local-" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
