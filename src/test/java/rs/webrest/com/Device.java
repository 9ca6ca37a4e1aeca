package rs.webrest.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rs.webrest.ar.R;
import standin.StandIn;

/**
 * The device's part for tests and the start under Robolectric: starts activities as the system
 * would, keeps the main looper turning while the network answers on other threads, follows each
 * activity the app starts, and reads what a screen shows. One per test, made after the app is.
 */
public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The activity on top: the last one started. */
    public Activity top;
    /** The last intent the app started an activity with, whether or not it names one (ACTION_VIEW, ACTION_DIAL). */
    public Intent started;
    /** Every activity started since the server did, so that the app is left when the server stops. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    public Device() {
        // MyApplication.onCreate installs a handler that ends the JVM on any uncaught exception
        // (after starting Login_New1); under test the failure is to be reported instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Retrofit picks its platform once, by the VM's name: on a device ("Dalvik") it hands
        // replies to the main thread, as the app expects; on a plain JVM to OkHttp's thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity start() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            top = controller.get();
            return top;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets ms of the app's time pass, then starts the activity the app asked for, if any. */
    public void pump(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10); // the network answers on other threads
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null)
            started = next;
        if (next != null && next.getComponent() != null)
            launch(next);
    }

    /** The user leaves the top screen for good: it pauses, stops and is destroyed. */
    public void leave() {
        for (ActivityController<? extends Activity> c : running)
            if (c.get() == top)
                c.pause().stop().destroy();
    }

    /** Pumps until the condition holds, for at most 30 s of the app's time; false if it never did. */
    public boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean())
                return true;
            pump(100);
        }
        return condition.getAsBoolean();
    }

    /** Pumps until an activity of this type is on top, and returns it. */
    public <T extends Activity> T reach(Class<T> type) {
        if (!until(() -> type.isInstance(top)))
            throw new AssertionError("never reached " + type.getSimpleName() + "; on top: " + screen());
        return type.cast(top);
    }

    /** Pumps until a fragment of this type is in the top activity's R.id.flFrameMain (Main's frame). */
    public <T extends Fragment> T reachFragment(Class<T> type) {
        if (!until(() -> type.isInstance(fragment())))
            throw new AssertionError("never reached " + type.getSimpleName() + "; on top: " + screen());
        return type.cast(fragment());
    }

    public Fragment fragment() {
        return top instanceof FragmentActivity
                ? ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(R.id.flFrameMain) : null;
    }

    /** Client login through the real login screen, from the launcher on: ends on Main. */
    public Activity loginClient(String uid, String password, String panOrDob) {
        start();
        Activity login = reach(rs.webrest.com.screen.Login_New1.class);
        type(R.id.etLoginIDL, uid);
        type(R.id.etPwdL, password);
        type(R.id.etDobPanL, panOrDob);
        click(R.id.btnValidateL);
        return reach(rs.webrest.com.screen.Main.class);
    }

    public void type(int id, String text) {
        ((EditText) top.findViewById(id)).setText(text);
    }

    public void click(int id) {
        View v = top.findViewById(id);
        if (v == null)
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + screen());
        v.performClick();
        pump(10);
    }

    /** The dialog showing over the top activity, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE) of the dialog showing, as a user taps it. */
    public void press(int which) {
        Dialog d = dialog();
        if (d == null)
            throw new AssertionError("no dialog on " + screen());
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        pump(10);
    }

    /** What the top activity (and a dialog over it) shows. */
    public String screen() {
        if (top == null)
            return "nothing";
        Dialog d = dialog();
        return top.getClass().getSimpleName() + (d != null ? " + dialog" : "") + ": "
                + text(top.getWindow().getDecorView())
                + (d != null ? " || " + text(d.getWindow().getDecorView()) : "");
    }

    /** The visible text of a view tree: each shown TextView's text, or an empty field's hint in brackets. */
    public static String text(View v) {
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

    /** Saves a PNG of what shows (the dialog if one is up) as screens/NAME.png in the build dir (-Dbuild.dir, else target). */
    public File savePng(String name) throws Exception {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : top.getWindow().getDecorView();
        File file = new File(new File(System.getProperty("build.dir", "target"), "screens"), name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The stand-in server, fresh for each test. */
    public static void startServer() {
        StandIn.start(StandIn.DEFAULT_PORT);
    }

    /**
     * The user leaves the app, then the server goes. Each screen pauses, stops and is destroyed, so
     * that its own lifecycle stops its polling threads; else they would poll the next test's server.
     */
    public static void stopServer() {
        for (int i = running.size() - 1; i >= 0; i--) {
            try {
                running.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // the process ends with the test; a screen that can't close cleanly polls no more than before
            }
        }
        running.clear();
        StandIn.stop();
    }
}
