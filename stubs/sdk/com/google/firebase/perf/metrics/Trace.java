package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Firebase Performance's Trace (com.google.firebase.perf.metrics.Trace), which no
 * registry serves. It keeps its start and stop times (SystemClock.elapsedRealtime) in memory and
 * logs the duration when stopped. As with a real trace, only the first start counts, and stop()
 * counts only on a started trace that is not stopped yet.
 */
public class Trace {
    private static final String TAG = "Trace";
    private final String name;
    private long startTime = -1, stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startTime != -1) {
            Log.w(TAG, "Trace '" + name + "' has already started");
            return;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startTime == -1 || stopTime != -1) {
            Log.w(TAG, "Trace '" + name + "' is not running");
            return;
        }
        stopTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "Trace '" + name + "' took " + (stopTime - startTime) + " ms");
    }
}
