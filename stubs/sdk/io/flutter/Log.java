package io.flutter;

/**
 * Stand-in for Flutter's log wrapper (io.flutter.Log), which no registry serves: writes to
 * android.util.Log.
 */
public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
