package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric kit base type (io.fabric.sdk.android.Kit), which no registry serves:
 * the type of what Fabric.Builder.kits() takes (here only com.crashlytics.android.Crashlytics).
 */
public abstract class Kit {
}
