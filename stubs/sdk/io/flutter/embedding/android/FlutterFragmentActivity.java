package io.flutter.embedding.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's host activity (io.flutter.embedding.android.FlutterFragmentActivity),
 * which no registry serves. No Flutter UI is drawn: onCreate makes a FlutterEngine and passes it to
 * configureFlutterEngine(), whose base takes it as this activity's engine; subclasses register
 * their channels there, on the engine's messenger, where getFlutterEngine() lets them be reached.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(new FlutterEngine(this));
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
