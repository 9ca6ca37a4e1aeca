package rs.webrest.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIn;

/**
 * The start: the device's part for the app under Robolectric. It starts the stand-in server on
 * 127.0.0.1, starts the manifest's launcher activity, keeps the main looper turning, follows each
 * activity the app starts, prints each screen (and dialog) it shows with its visible text, saves a
 * PNG of the last one in target/screens/last.png and stops by itself.
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name does not end in Test, so the ordinary test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The app's clock runs at most this long; the run also ends after QUIET of nothing new. */
    private static final int STEPS = 600, STEP_MS = 100, QUIET = 50;

    @Test
    public void start() throws Exception {
        // MyApplication's handler ends the JVM on any uncaught exception; here the run reports it instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandIn.start(StandIn.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity top = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            int changed = 0;
            for (int step = 0; step < STEPS && step - changed < QUIET; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                Thread.sleep(20); // the network answers on other threads
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null)
                    top = launch(next);
                if (show(top))
                    changed = step;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            save(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView());
        } finally {
            StandIn.stop();
        }
    }

    private String last;

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Prints the screen (with a dialog over it, if one shows) when it differs from the last one printed. */
    private boolean show(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        String screen = top.getClass().getSimpleName() + (dialogShown ? " + dialog" : "") + ": "
                + text(top.getWindow().getDecorView())
                + (dialogShown ? " || " + text(dialog.getWindow().getDecorView()) : "");
        if (screen.equals(last))
            return false;
        System.out.println("SCREEN " + screen);
        last = screen;
        return true;
    }

    /** The visible text of a view tree: each shown TextView's text, or an empty field's hint in brackets. */
    private static String text(View v) {
        if (!v.isShown())
            return "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0)
                return t.getText().toString().replace('\n', ' ').trim() + " | ";
            return t instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "] | " : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void save(View root) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "last.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + new File(dir, "last.png").getAbsolutePath());
    }
}
