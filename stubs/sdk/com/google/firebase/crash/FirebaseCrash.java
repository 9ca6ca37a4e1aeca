package com.google.firebase.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash), which no
 * registry serves. Reports and log lines are written to the log and kept in memory (the latest
 * MAX_KEPT of each); nothing is uploaded.
 */
public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";
    private static final int MAX_KEPT = 100;
    private static final List<Throwable> reports = new ArrayList<>();
    private static final List<String> logs = new ArrayList<>();

    public static void report(Throwable throwable) {
        synchronized (reports) {
            if (reports.size() == MAX_KEPT) reports.remove(0);
            reports.add(throwable);
        }
        Log.w(TAG, "report", throwable);
    }

    public static void log(String message) {
        synchronized (logs) {
            if (logs.size() == MAX_KEPT) logs.remove(0);
            logs.add(message);
        }
        Log.d(TAG, message);
    }
}
