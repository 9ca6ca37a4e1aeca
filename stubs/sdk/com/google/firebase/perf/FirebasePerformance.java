package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance),
 * which no registry serves. newTrace() hands out a Trace that only keeps its own name and its
 * start and stop times in memory; nothing is uploaded.
 */
public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
