package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker), which no
 * registry serves. A tracker has a tracking id and a current screen name; send() stamps both on
 * the hit (a map built by HitBuilders) and keeps it in memory (the latest MAX_KEPT), logged.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private static final int MAX_KEPT = 100;
    static final String TRACKING_ID = "trackingId";
    static final String SCREEN_NAME = "screenName";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put(TRACKING_ID, trackingId);
        if (screenName != null) hit.put(SCREEN_NAME, screenName);
        if (hits.size() == MAX_KEPT) hits.remove(0);
        hits.add(hit);
        Log.d(TAG, "send " + hit);
    }
}
