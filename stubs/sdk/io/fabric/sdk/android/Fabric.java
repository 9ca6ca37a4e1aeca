package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves. Fabric.with()
 * keeps the built instance (its context and kits) as the process-wide one; it contacts nothing and
 * installs no crash handler.
 */
public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) singleton = fabric;
            return singleton;
        }
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            return new Fabric(context, Collections.unmodifiableList(new ArrayList<>(kits)));
        }
    }
}
