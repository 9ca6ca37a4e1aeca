/*
 * These tests drive each method channel MainActivity registers through a real MethodChannel on its
 * engine's messenger, and keep each answer in a Reply. Before a call, a test sets platform state
 * through Robolectric shadows (package manager, alarm manager, biometric manager). After it, the
 * test checks both the answer and its side effects, such as toasts, started intents, finishing and
 * view flags. Each channel is also given an unknown method name, which must answer notImplemented.
 */
package rs.webrest.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import rs.webrest.com.Device;

/**
 * The Flutter version's host screen: each channel handler it registers in configureFlutterEngine,
 * called by name on the engine's messenger the way its Dart side would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built anew in setUp, so finishing state and started intents from one test never reach the
     * next.
     */
    private MainActivity activity;

    /** What a handler answered; kind stays null if it never answered. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * One of "success", "error" or "notImplemented"; on error only the code is kept in value,
         * and the message and details are dropped.
         */
        String kind;
        Object value;

        @Override public void success(Object result) { kind = "success"; value = result; }
        @Override public void error(String code, String message, Object details) { kind = "error"; value = code; }
        @Override public void notImplemented() { kind = "notImplemented"; }
    }

    @Before
    public void setUp() {
        new Device(); // drops MyApplication's crash handler, which would end the JVM on a failure
        // setup() takes the activity through create, start and resume, so its engine and channel
        // handlers exist before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each test reads the reply as soon as call returns, so it depends on the handler answering
     * within invokeMethod; a handler that never answers leaves kind null.
     */
    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger(), channel)
                .invokeMethod(method, arguments, reply);
        return reply;
    }

    /**
     * Fails unless the handler answered success, so callers compare only the payload.
     */
    private Object success(Reply reply) {
        assertEquals("success", reply.kind);
        return reply.value;
    }

    @Test
    public void exitAppFinishesWithoutAnswering() {
        // An unknown method leaves the activity running, so the finishing checked below comes from
        // EXITAPP alone.
        assertEquals("notImplemented", call("IntentData", "close", null).kind);
        assertFalse(activity.isFinishing());

        // EXITAPP finishes the activity without calling any Result method, so kind stays null.
        assertNull(call("IntentData", "EXITAPP", null).kind);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchPdfOpensTheFileThroughTheProviderOrAnswersFalse() throws Exception {
        // filePath is relative; the content URI checked at the end shows the file resolved under
        // the provider's files path.
        File pdf = new File(activity.getExternalFilesDir(null), "contract.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Map<String, Object> args = Collections.singletonMap("filePath", "contract.pdf");

        // With no activity for application/pdf, the handler answers false, shows the toast and
        // starts nothing.
        assertEquals(false, success(call("FileLoad", "launchPdf", args)));
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A viewer with a VIEW/DEFAULT filter for the pdf type lets the intent resolve, so the
        // second call answers true.
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);

        assertEquals(true, success(call("FileLoad", "launchPdf", args)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without the read grant the viewer could not open a content URI of the app's own
        // provider.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Uri.parse("content://rs.webrest.ar.provider/files/contract.pdf"), view.getData());

        assertEquals("notImplemented", call("FileLoad", "launch", args).kind);
    }

    @Test
    public void requestExactAlarmAsksForThePermissionOnlyWhenNotGranted() {
        // The answer is the string "false", not a boolean, and the system screen for exact alarms
        // is opened.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals("false", success(call("AlarmPermission", "requestExactAlarm", null)));
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals("true", success(call("AlarmPermission", "requestExactAlarm", null)));
        // getNextStartedActivity consumes what it returns, so null here means this call started
        // nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("notImplemented", call("AlarmPermission", "requestAlarm", null).kind);
    }

    /** The enrollment channel and the AppsFlyer revenue event both answer whether a biometric is enrolled. */
    @Test
    public void biometricEnrolmentIsAnswered() {
        // The shadow of the BiometricManager the activity obtains, so setCanAuthenticate changes
        // what both handlers see.
        ShadowBiometricManager biometrics = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        assertEquals(false, success(call("rs.webrest.ar/enrollment", "isBiometricEnrolled", null)));
        assertEquals(false, success(call("appsFlyerRevenueEvent", "appFlyer", null)));

        biometrics.setCanAuthenticate(true);
        assertEquals(true, success(call("rs.webrest.ar/enrollment", "isBiometricEnrolled", null)));
        assertEquals(true, success(call("appsFlyerRevenueEvent", "appFlyer", null)));

        assertEquals("notImplemented", call("rs.webrest.ar/enrollment", "enroll", null).kind);
        assertEquals("notImplemented", call("appsFlyerRevenueEvent", "purchase", null).kind);
    }

    /** The one app_detector channel answers both its methods: tap-jacking filtering and the suspicious apps. */
    @Test
    public void appDetectorAnswersTapJackingAndListsSuspiciousApps() {
        // The answer below is a list with this package alone, so no other installed package, such
        // as the app's own, may count as suspicious.
        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        su.applicationInfo = new ApplicationInfo();
        su.applicationInfo.packageName = su.packageName;
        shadowOf(activity.getPackageManager()).installPackage(su);

        assertEquals(Collections.singletonList("eu.chainfire.supersu"), success(call("app_detector", "getSuspiciousApps", null)));
        // The tap-jacking call answers a map with Status SUCCESS and sets
        // filterTouchesWhenObscured on the content view's root, as the next line checks.
        assertEquals(Collections.singletonMap("Status", "SUCCESS"), success(call("app_detector", "enableAndroidTapJacking", null)));
        assertTrue(activity.findViewById(android.R.id.content).getRootView().getFilterTouchesWhenObscured());
    }
}
