package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Answers (com.crashlytics.android.answers.Answers), which no registry serves. It
 * sends nothing: each logged event is written to the log and kept in memory (the latest MAX_KEPT).
 */
public class Answers {
    private static final String TAG = "Answers";
    private static final int MAX_KEPT = 100;
    private static final Answers instance = new Answers();

    private final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        synchronized (events) {
            if (events.size() == MAX_KEPT) events.remove(0);
            events.add(event);
        }
        Log.d(TAG, "logCustom " + event);
    }
}
