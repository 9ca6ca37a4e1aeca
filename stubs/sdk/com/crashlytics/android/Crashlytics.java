package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which no registry serves.
 * It sends nothing anywhere: the exceptions the app reports are written to the log and kept in
 * memory (the latest MAX_KEPT), and an instance is the kit handed to Fabric.Builder.kits().
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final int MAX_KEPT = 100;
    private static final List<Throwable> logged = new ArrayList<>();

    public static void logException(Throwable throwable) {
        synchronized (logged) {
            if (logged.size() == MAX_KEPT) logged.remove(0);
            logged.add(throwable);
        }
        Log.w(TAG, "logException", throwable);
    }
}
