package io.flutter.plugin.common;

import java.util.Map;

/**
 * Stand-in for Flutter's MethodCall (io.flutter.plugin.common.MethodCall), which no registry
 * serves: a method name and its arguments (null, a value, or a Map of named arguments).
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument key; null if there are no arguments. Throws if the arguments are no Map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        if (!(arguments instanceof Map)) throw new ClassCastException("arguments are not a map: " + arguments);
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
