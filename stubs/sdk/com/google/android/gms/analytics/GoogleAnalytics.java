package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics),
 * which no registry serves. One instance per process; newTracker() gives a Tracker that keeps its
 * hits in memory and sends nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
