package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Answers' CustomEvent (com.crashlytics.android.answers.CustomEvent), which no
 * registry serves: an event name and the attributes put on it, in the order they were put.
 */
public class CustomEvent {
    private final String eventName;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return eventName + attributes;
    }
}
