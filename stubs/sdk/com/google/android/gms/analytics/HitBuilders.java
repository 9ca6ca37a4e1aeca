package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders), which
 * no registry serves: builders of the parameter map that Tracker.send() takes.
 */
public class HitBuilders {
    /**
     * This stub keys hits by these plain names, where Google Analytics uses the Measurement
     * Protocol keys "&t", "&ec" and "&ea".
     */
    static final String HIT_TYPE = "hitType";
    static final String CATEGORY = "category";
    static final String ACTION = "action";

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
