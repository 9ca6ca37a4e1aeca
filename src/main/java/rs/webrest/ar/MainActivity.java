/*
 * Flutter host activity that exposes native Android features to Dart. When the embedding calls
 * configureFlutterEngine, it registers six method channels, and each one dispatches on the method
 * name to a helper: the biometric enrollment check, an AppsFlyer purchase event, the tapjacking
 * filter and suspicious-package scan, closing the app, opening a PDF through FileProvider, and the
 * exact-alarm grant. A non-cancelable alert sets the freeRasp flag until its button closes the
 * app. A separate chain deletes Firebase children one at a time, and a main-looper Handler spaces
 * each deletion after the previous one succeeds.
 */
package rs.webrest.ar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.hardware.biometrics.BiometricManager;
import android.support.v4.content.FileProvider;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FlutterFragmentActivity {
    /**
     * These channel names must match, character for character, the names the Dart side uses, or
     * calls on that side get no handler.
     */
    private static final String EXIT_CHANNEL = "IntentData";
    private static final String FileLoadChannel = "FileLoad";
    private static final String CallAlarmPermission = "AlarmPermission";
    private static final String appsFlyerRevenueEvent = "appsFlyerRevenueEvent";
    private static final String CHANNEL = "app_detector";
    private static final String FIREBASE_DELETE_CHANNEL = "firebase_delete_channel";
    private static final String ENROLLMENT_CHANNEL = "rs.webrest.ar/enrollment";
    private static final boolean isProd = false;
    private static final String watcherMail = "";
    private static final String expectedPackageName = "rs.webrest.ar";
    private static final String[] supportedAlternativeStores = {"com.sec.android.app.samsungapps"};
    private static final String[] expectedSigningCertificateHashBase64 = {""};
    /**
     * Set to true while showAlert's dialog is up, and reset when its button is pressed or when the
     * activity is destroyed.
     */
    boolean freeRasp = false;
    private Activity currentActivity = null;
    private Activity.ScreenCaptureCallback screenCaptureCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // replacing all intents coming to MainActivity with currently processed one
    @Override
    public void onNewIntent(Intent intent, @NonNull ComponentCaller caller) {
        super.onNewIntent(intent, caller);
        // Without this, getIntent would keep returning the intent that first launched the
        // activity, not the latest one delivered.
        setIntent(intent);
    }

    /**
     * Returns true only when BiometricManager reports BIOMETRIC_SUCCESS. Any other status, such as
     * no hardware or nothing enrolled, gives false.
     */
    private boolean isBiometricEnrolled() {
        return getSystemService(BiometricManager.class).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The parent call keeps the embedding's default engine setup before the custom channels
        // are added.
        super.configureFlutterEngine(flutterEngine);
        // Use the BinaryMessenger from DartExecutor to get an instance of the MethodChannel
        MethodChannel channel2 = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), appsFlyerRevenueEvent);
        channel2.setMethodCallHandler(
                (call, result) -> {
                    // Check for each method that can be called from the Flutter app and call it
                    if ("appFlyer".equals(call.method)) {
                        // Each "appFlyer" call logs a PURCHASE with a fixed revenue of 200. The
                        // reply sent back is the biometric enrollment result, not a status for the
                        // event.
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put(AFInAppEventParameterName.REVENUE, 200);
                        com.appsflyer.AppsFlyerLib.getInstance().logEvent(
                                getApplicationContext(),
                                AFInAppEventType.PURCHASE,
                                eventValues);
                        result.success(isBiometricEnrolled());
                    } else {
                        // Report that the method is not implemented
                        result.notImplemented();
                    }
                }
        );
        // Answers only "isBiometricEnrolled". Any other method name gets notImplemented.
        MethodChannel channel1 = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ENROLLMENT_CHANNEL);
        channel1.setMethodCallHandler(
                (call, result) -> {
                    // Check for each method that can be called from the Flutter app and call it
                    if ("isBiometricEnrolled".equals(call.method)) {
                        result.success(isBiometricEnrolled());
                    } else {
                        // Report that the method is not implemented
                        result.notImplemented();
                    }
                });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        if (call.method.equals("enableAndroidTapJacking")) {
                            String output = enableAndroidTapJacking();
                            // On success Dart receives the map {"Status": "SUCCESS"}. On failure
                            // the exception text is passed as the error code, the message and the
                            // details.
                            if (output.equals("SUCCESS")) {
                                result.success(Collections.singletonMap("Status", output));
                            } else {
                                result.error(output, output, output);
                            }
                        } else if (call.method.equals("getSuspiciousApps")) {
                            // Replies with the matching package names, or an empty list when none
                            // are installed.
                            result.success(getSuspiciousApps());
                        } else {
                            result.notImplemented();
                        }
                    }
                });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EXIT_CHANNEL)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("EXITAPP")) {
                                Log.e("========EXIT APP========", "========EXIT APP========");
                                // Finishes this activity and every activity below it in the
                                // current task that shares its affinity.
                                finishAffinity();
                                Log.e("========EXIT APP========", "========EXIT APP========");
                            } else {
                                result.notImplemented();
                            }
                        }
                );


        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), FileLoadChannel)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("launchPdf")) {
                                // The path from Dart is relative to the app's external files
                                // directory.
                                boolean opened = launchPdf(call.argument("filePath"));
                                result.success(opened);
                            } else {
                                result.notImplemented();
                            }
                        }
                );

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CallAlarmPermission)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("requestExactAlarm")) {
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                // Exact alarms need a user grant only from Android 12 (API 31) on.
                                // Earlier versions always reply "true".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (!alarmManager.canScheduleExactAlarms()) {
                                        Intent intent1 = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent1);
                                        // The reply reflects the state at call time. Whatever the
                                        // user then chooses in the settings screen is not reported
                                        // back, so Dart has to ask again to learn the new state.
                                        result.success("false");
                                    } else {
                                        result.success("true");
                                    }
                                } else {
                                    result.success("true");
                                }
                            } else {
                                result.notImplemented();
                            }
                        }
                );

    }

    /**
     * Sets filterTouchesWhenObscured on the window's root view, so touches are dropped while
     * another window covers it. Any exception, for example a null content view, is turned into its
     * toString text and returned instead of "SUCCESS".
     */
    private String enableAndroidTapJacking() {
        try {
            View decorView = findViewById(android.R.id.content);
            View rootView = decorView.getRootView();
            rootView.setFilterTouchesWhenObscured(true);
            return "SUCCESS";
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Fetches every installed application the system lets this app see, and keeps those whose
     * package name exactly matches an entry in a fixed list. Matches come back in the order of the
     * installed list.
     */
    private List<String> getSuspiciousApps() {
        final PackageManager packageManager = this.getPackageManager();
        final List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<String> suPackages = new ArrayList<String>();
        suPackages.add("");
        suPackages.add("com.koushikdutta.superuser");
        suPackages.add("com.noshufu.android.su");
        suPackages.add("com.noshufu.android.su.elite");
        suPackages.add("com.thirdparty.superuser");
        suPackages.add("com.yellowes.su");
        suPackages.add("eu.chainfire.supersu");
        suPackages.add("com.koushikdutta.rommanager.license");
        suPackages.add("com.dimonvideo.luckypatcher");
        final List<String> suspiciousApps = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            if (suPackages.contains(packageInfo.packageName)) {
                suspiciousApps.add(packageInfo.packageName);
            }
        }
        return suspiciousApps;

    }

    /**
     * Shows a dialog that cannot be dismissed with back or an outside tap, so pressing its button
     * is the only way out. That button clears the flag, finishes the task's activities, and then
     * ends the process with System.exit(0).
     */
    void showAlert(String title, String messsage) {
        freeRasp = true;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(messsage)
                .setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                freeRasp = false;
                                dialog.dismiss();
                                finishAffinity();
                                System.exit(0);
                            }
                        });
        // Show the AlertDialog
        builder.show();
    }

    public void freeRasp() {
    }

    /**
     * Runs the freeRasp hook each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        freeRasp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        freeRasp = false;
    }

    /**
     * Builds the file under getExternalFilesDir(null). For example, "docs/a.pdf" becomes <external
     * files dir>/docs/a.pdf, which is then turned into a content URI. The authority packageName +
     * ".provider" must match a declared FileProvider, or getUriForFile throws.
     */
    boolean launchPdf(String filePath) {
        try {
            File file = new File(getExternalFilesDir(null), filePath);
            // Use a FileProvider to get content URI
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    file
            );
            // Create intent to view the PDF
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer app open the content URI without needing any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A null result means no installed app handles PDFs. The user then sees a toast and
            // the method returns false.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(this, "No app found to open this file", Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            // Every failure is rethrown as a RuntimeException, so the caller never receives false
            // for errors such as a path outside the provider's configured roots.
            throw new RuntimeException(e);
        }

    }

    /**
     * Start deleting children sequentially with a delay between each deletion.
     *
     * @param items The list of string symbols to delete
     */
    private void deleteWithDelay(List<String> items, String uid) {
        int index = 0;
        // The root reference and the main-looper handler are created once and passed to every
        // step, so each delayed deletion runs on the UI thread.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Handler handler = new Handler(Looper.getMainLooper());

        deleteNext(index, items, uid, reference, handler);
    }

    /**
     * Delete one child, then call again after 1 second for the next.
     */
    private void deleteNext(
            int index,
            List<String> items,
            String uid,
            DatabaseReference reference,
            Handler handler
    ) {
        // Stops the recursion once the list is used up. An empty list prints the completion
        // message at once.
        if (index >= items.size()) {
            System.out.println("All symbols deleted");
            return;
        }

        String key = items.get(index);

        // Each key is removed at BroadCast/<uid>/<key>.
        DatabaseReference itemRef = reference
                .child("BroadCast")
                .child(uid)
                .child(key);

        System.out.println("DELETE START: " + key);

        // The next deletion is scheduled only from the success listener. With items [A, B, C], if
        // B fails, its error is printed and C is never tried. When all succeed, C starts at least
        // 2 seconds after A finishes.
        itemRef.removeValue()
                .addOnSuccessListener(unused -> {
                    System.out.println("DELETE END: " + key);

                    // Wait 1 second then delete next item
                    handler.postDelayed(() ->
                            deleteNext(index + 1, items, uid, reference, handler), 1_000);
                })
                .addOnFailureListener(e -> System.out.println("Error deleting " + key + ": " + e.getMessage()));
    }


}
