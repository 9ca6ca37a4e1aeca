package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service base (com.google.firebase.messaging
 * .FirebaseMessagingService), which no registry serves. There is no push channel: a message is
 * delivered by starting the service with an intent whose extras are the message (see
 * RemoteMessage.fromExtras); it is handed to onMessageReceived on the main thread and the service
 * then stops itself, as the real one does after each message.
 */
public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) onMessageReceived(RemoteMessage.fromExtras(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Started, never bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
