/*
 * Hosts the main screen, swapping fragments into the single container flFrameMain when a tab is
 * tapped, when the back button is pressed, from intent extras and from the numeric screen codes
 * passed to goToScreen. onCreate reads stored preferences and extras, wires the tabs, drawer and
 * index strip, opens one screen, and then sends a push-token registration through the
 * application's Volley queue. onResume starts a background poller that flips the index
 * ViewSwitcher, starts the index broadcasts and registers a receiver that refreshes the
 * notification badge, and onPause stops all three. The whichView field and the back-stack entry
 * names work together to keep the highlighted tab in step with the fragment on screen.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.IndicesMain;
import rs.webrest.com.custom.MainDrawer;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJarray;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.GCMRegister;
import rs.webrest.com.utility.RequestHeader;

public class Main extends FragmentActivity {

    /**
     * Tab views stored in the same order as the indices used by TabClick and onTabClick, 0 to 4.
     * Any whichView used to index this array must stay in that range.
     */
    private View rlArray[];
    /**
     * Index of the highlighted tab, or -1 when no tab has been chosen yet. resetSelected relies on
     * -1 to skip clearing.
     */
    private int whichView = -1;
    /**
     * Holds the tab index that was current before the most recent onTabClick call.
     */
    private int prevWhichView = -1;
    /**
     * String preference handed to IndicesMain. It defaults to "true", and that default is written
     * back to preferences the first time the key is missing.
     */
    private String check = "true";
    /**
     * Argument that goToScreen code 9 passes to FragMarkets. It starts from the "subWhich" extra,
     * or -1 when the extra is absent, and is reset to 0 after its first use.
     */
    private int subWhich = -1;
    /**
     * Screen code restored from preferences, used by onCreate only when neither launch extra names
     * a screen.
     */
    private int iScreenTracker = -1;
    private MainDrawer drawer;
    private String TAG = "screen.Main";
    private ScheduledExecutorService threadSvc;
    private boolean isMktIndexOpen = false;
    private IndicesMain indexObj;
    private ViewSwitcher vwIndexMH;
    private ImageView notify;
    private Service service;
    private ArrayList<GetSetPortfolio> listEQ;
    private List<GetSetPortDeri> listDeri;
    private List<GetSetPortComm> listComm;
    private List<GetSetPortCurr> listCurr;
    private Trace myTrace;
    /**
     * Refreshes the badge whenever a broadcast arrives whose action equals
     * StatVar.gcmCounter_Pref, ignoring case. That includes the broadcast the notification icon
     * sends after zeroing the count. The receiver is registered in onResume and removed in
     * onPause, so the badge updates only while the activity is in the foreground.
     */
    private BroadcastReceiver GCMBcastRcvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(StatVar.gcmCounter_Pref)) {
                showNotiBadge();
            }
        }
    };
    /**
     * spinItemPosition, whichBook and spinItem are plain values kept across fragment swaps and
     * reached only through their getters and setters. Nothing else in this class reads them.
     */
    private int spinItemPosition = 0;

    /**
     * Passed as the "which" argument to FragWatchlist. It is taken from the "watchname" extra, or
     * the empty string when that extra is absent.
     */
    private String watchName = "";
    private int whichBook = 0;
    private int spinItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // check must be loaded before initIndices runs, because initIndices hands it to the
        // IndicesMain constructor.
        if (StatMethod.hasPrefKey(this, StatVar.saveData, StatVar.saveData)) {
            check = StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData);
        } else {
            StatMethod.savePrefs(this, StatVar.saveData, StatVar.saveData, check);
        }

        // Hides the badge at launch when the stored count is zero. If the key was never saved, the
        // badge keeps the visibility set in the layout.
        if (StatMethod.hasPrefKey(this, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref)) {
            int badgeCount = StatMethod.getIntPref(this, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref);
            if (badgeCount == 0) {
                ((TextView) findViewById(R.id.tvBadgeNMH)).setVisibility(View.GONE);
            }
        }


        iScreenTracker = StatMethod.getIntPref(this, StatVar.screenTracker, StatVar.screenTracker);

        Intent extras = getIntent();
        // Three extras decide which screen opens first; -1 means the extra was absent.
        whichView = extras.getIntExtra("which", -1);
        int iScreen = extras.getIntExtra("whichScreen", -1);
        subWhich = extras.getIntExtra("subWhich", -1);

        watchName = extras.hasExtra("watchname") ? extras.getStringExtra("watchname")
                : "";

        // The tabs must exist before the first screen is chosen, because both performClick and
        // goToScreen index rlArray. initIndices runs last, so its click listener on ivHomeDashM
        // replaces the one initTabs set, since a view keeps only one OnClickListener.
        initTabs();
        initDrawer();
        initIndices();

        // Priority order: an explicit tab index, then a screen code, then the saved screen, then a
        // default chosen by user type. For example, with no extras, a saved tracker of -1 and user
        // type "G", the markets screen (code 9) opens; any other user type gets code 7, the
        // dashboard.
        if (whichView != -1) {
            // Routes through TabClick, so it follows the same path as a real tap. whichView must
            // be 0 to 4 here.
            rlArray[whichView].performClick();
        } else if (iScreen != -1) {
            goToScreen(iScreen);
        } else {
            if (iScreenTracker != -1)
                goToScreen(iScreenTracker);
            else {
                if (StatVar.userType.equals("G")) {
                    goToScreen(9);
                } else {
                    goToScreen(7);
                }
            }
        }

        MyApplication application = (MyApplication) getApplication();
        application.configureLots();

        if (StatVar.fileName.equals("C"))
            setFBProps();
        else if (StatVar.fileName.equals("G"))
            setFBPropsG();

        // userInfo dereferences service, which is only assigned after this call. userInfo must
        // therefore not run before onCreate reaches this point.
        callFcmReg();
        service = new Service();

        final String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final String build = StatMethod.getStrPref(this, StatVar.build_Pref, StatVar.build_Pref);
        final String model = StatMethod.getStrPref(this, StatVar.model_Pref, StatVar.model_Pref);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        String deviceToken = StatMethod.hasPrefKey(this, StatVar.gcm_Pref, StatVar.gcm_Pref) ?
                StatMethod.getStrPref(this, StatVar.gcm_Pref, StatVar.gcm_Pref) : new GCMRegister(this).getToken();

        JSONObject ob = new JSONObject();

        try {
            ob.put("IS_SIMPLIFIED_LOGIN", "FALSE");
            ob.put("APP_VERSION", "1.4.7.0");
            ob.put("MRM_MODEL_OS", "Android");
            ob.put("MRM_MODEL_NUMBER", model);
            ob.put("MOB_NUMBER", "");
            ob.put("MRM_IMEI_NUMBER", ANDROID_ID);
            ob.put("MRM_REG_NUMBER", deviceToken);
            ob.put("MRM_TNC_FLAG", "Y");
            ob.put("MRM_USER_TYPE", StatVar.userType);
            ob.put("MRM_MODEL_OS_VER", build);
            ob.put("DEVICE_KEY", ANDROID_ID);
            ob.put("OVERRIDE_REG", "FALSE");
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Sends device details and the stored session token to the push-notification service over
     * Retrofit. The token is Base64-encoded without line breaks; if encoding throws, the raw token
     * is sent instead. RequestObj builds the JSON body, and the call is enqueued so the network
     * work happens off the UI thread. Neither callback changes any state in this activity.
     */
    public void userInfo(String deviceKey, String device_model, String device_name, String operating_system,
                         String app_version, String deviceToken, JSONObject jOb) {

        String token = StatMethod.getStrPref(this, StatVar.token_Pref, StatVar.token_Pref);
        String base64 = token;

        try {
            base64 = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
            // Base64 output is plain ASCII, so turning its bytes back into a UTF-8 string leaves
            // the text as it was.
            base64 = new String(base64.getBytes(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        JsonObject jsonObject = new RequestObj().userInfo(deviceKey, device_model, device_name,
                operating_system, app_version, deviceToken, base64, jOb);

        retrofit2.Call<JsonObject> userInfo = service.getpushNoti().userInfo(jsonObject);
        userInfo.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                response.isSuccessful();

            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                Log.e("Failure me gay kya", "Ha failure me gaya bhai....");
            }
        });
    }

    /**
     * Registers the push token with the backend. The body with user, imei, device and
     * registrationId is encrypted by RSACrypto and sent as the form parameter jData, next to the
     * stored key jKey. It goes to a URL that carries the stored session id as jsessionid. The
     * token comes from preferences when one was saved, and from GCMRegister.getToken() otherwise.
     */
    private void callFcmReg() {

        String loginID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
        String build = StatMethod.getStrPref(this, StatVar.build_Pref, StatVar.build_Pref);
        String model = StatMethod.getStrPref(this, StatVar.model_Pref, StatVar.model_Pref);
        String deviceToken = StatMethod.hasPrefKey(this, StatVar.gcm_Pref, StatVar.gcm_Pref) ?
                StatMethod.getStrPref(this, StatVar.gcm_Pref, StatVar.gcm_Pref) : new GCMRegister(this).getToken();

        JSONObject ob = new JSONObject();

        try {
            ob.put("user", loginID);
            ob.put("imei", imei);
            ob.put("device", model);
            ob.put("registrationId", deviceToken);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jUrl = Url.omneUrl("user/gcmkey/publish?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));

        String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String jData = new RSACrypto().encryptDataWithKey(this, ob.toString());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jKey", jKey);
        params.put("jData", jData);

        // A Firebase Performance trace named "FCMReg" is started before the request is queued.
        // Both the success listener and the error listener stop it, so the trace closes whichever
        // way the request ends.
        myTrace = FirebasePerformance.getInstance().newTrace("FCMReg");
        myTrace.start();

        VolleyStringRequestJobject fcmRequest = new VolleyStringRequestJobject(Request.Method.POST, jUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                myTrace.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
            }
        });

        addToRequestQueue(fcmRequest);
    }


    private void showMyDialog(String msg) {
        StatUI mUI = new StatUI(this);
        Dialog dialog = mUI.createOneBtnDialog(true, msg);
        dialog.show();
    }

    /**
     * Builds the index strip and two header controls. The home button hides the index panel,
     * clears the tab highlight and then opens the dashboard code 7. Tapping the switcher toggles
     * the index panel open or closed.
     */
    private void initIndices() {
        vwIndexMH = (ViewSwitcher) findViewById(R.id.vwIndexMH);
        indexObj = new IndicesMain(this, check);

        findViewById(R.id.ivHomeDashM).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                indexObj.hideIndex();
                resetSelected();
                goToScreen(7);
            }
        });

        vwIndexMH.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                indexObj.showHideIndex();
            }
        });

        ImageView notifyy;
        notifyy = (ImageView) findViewById(R.id.ivnotify);

        // Opening notifications first saves a badge count of 0, then broadcasts gcmCounter_Pref.
        // GCMBcastRcvr reacts by calling showNotiBadge, which reads the zero just written and
        // hides the badge; reversing the two steps would show the old count. The fragment is
        // pushed with a null back-stack name, so returning to it through back navigation clears
        // the tab highlight in selectTabAR.
        notifyy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFrameMain);

                StatMethod.saveIntPrefs(Main.this, StatVar.gcmCounter_Pref,
                        StatVar.gcmCounter_Pref, 0);

                getApplicationContext().sendBroadcast(new Intent(StatVar.gcmCounter_Pref));

                FragmentManager manager = getSupportFragmentManager();

                FragNotifications fragNoti = new FragNotifications();
                manager.beginTransaction().replace(R.id.flFrameMain, fragNoti)
                        .addToBackStack(null).commit();
                // executePendingTransactions runs the commit at once. Later findFragmentById calls
                // then see the new fragment instead of the old one.
                manager.executePendingTransactions();
            }
        });

    }

    /**
     * Shows the stored count on tvBadgeNMH when it is above zero, and hides the badge at zero or
     * below. It does nothing if the count was never stored. For example, a stored count of 3 shows
     * the text "3".
     */
    private void showNotiBadge() {

        if (StatMethod.hasPrefKey(this, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref)) {
            int i = 0;
            i = StatMethod.getIntPref(this, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref);
            ImageView notifyy;
            notifyy = (ImageView) findViewById(R.id.ivnotify);
            TextView counter = (TextView) findViewById(R.id.tvBadgeNMH);
            if (i > 0) {
                counter.setText(i + "");
                counter.setVisibility(View.VISIBLE);
            } else
                counter.setVisibility(View.GONE);
        }
    }

    /**
     * A failure to register is logged to Crashlytics instead of being thrown out of onResume.
     */
    private void regRcvr() {

        try {
            StatMethod.registerAppReceiver(Main.this, GCMBcastRcvr, new IntentFilter(StatVar.gcmCounter_Pref));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * onDestroy calls this after onPause has already unregistered the receiver. Unregistering a
     * receiver that is not registered throws IllegalArgumentException; the catch logs it and lets
     * teardown continue.
     */
    private void unRegRcvr() {

        try {
            unregisterReceiver(GCMBcastRcvr);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * check is re-read on every resume, so a value changed on another screen reaches IndicesMain
     * through setCheck before startBcast. A stored isSession of "true" sets the user type to "C"
     * before any later screen check reads it.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (StatMethod.hasPrefKey(this, StatVar.saveData, StatVar.saveData)) {
            check = StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData);
        } else {
            StatMethod.savePrefs(this, StatVar.saveData, StatVar.saveData, check);
        }

        if (StatMethod.hasPrefKey(this, StatVar.isSession, StatVar.isSession)) {
            String isSes = StatMethod.getStrPref(this, StatVar.isSession, StatVar.isSession);
            if (isSes.equalsIgnoreCase("true")) {
                StatVar.userType = "C";
            }
        }
        // A fresh executor is created on every resume, to match the shutdown done in onPause.
        startThread();
        indexObj.setCheck(check);
        indexObj.startBcast();


        regRcvr();
    }

    /**
     * Records whether the index panel is open; callers outside this class set it.
     */
    public void setIsMktIndexOpen(boolean b) {
        isMktIndexOpen = b;
    }

    /**
     * Stops the index broadcasts, interrupts the poller and removes the badge receiver, undoing
     * each step onResume took.
     */
    @Override
    protected void onPause() {

        super.onPause();
        indexObj.stopBcast();
        stopThread();

        unRegRcvr();
    }

    /**
     * Repeats the onPause teardown, which is harmless because stopThread and unRegRcvr both
     * tolerate a second call. It then blanks the cached portfolio lists.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        indexObj.stopBcast();
        stopThread();

        unRegRcvr();


        makePortfolioBlank();
    }

    /**
     * Sets the four portfolio lists to null and passes those nulls to the matching StatMethod save
     * call under the segment names "Equity", "Derivative", "Commodity" and "Currency". Any failure
     * is logged, not thrown.
     */
    private void makePortfolioBlank() {
        try {
            listEQ = null;
            listDeri = null;
            listComm = null;
            listCurr = null;
            StatMethod.savePortEquityList(this, listEQ, "Equity");
            StatMethod.savePortDeriList(this, listDeri, "Derivative");
            StatMethod.savePortCommList(this, listComm, "Commodity");
            StatMethod.savePortCurrList(this, listCurr, "Currency");
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * IndexIndi is a Thread but is used here only as a Runnable. Its run() executes on the
     * executor's single worker thread, which is the thread that shutdownNow interrupts.
     */
    private void startThread() {
        threadSvc = Executors.newSingleThreadScheduledExecutor();
        threadSvc.submit(new IndexIndi());
    }

    /**
     * shutdownNow interrupts the worker. That ends IndexIndi's loop either through its
     * isInterrupted check or through an InterruptedException thrown from sleep. The isShutdown
     * guard turns the second call from onDestroy into a no-op, and a null threadSvc means onResume
     * never ran.
     */
    private void stopThread() {
        if (threadSvc != null && !threadSvc.isShutdown()) {
            threadSvc.shutdownNow();
        }
    }

    public int getSpinItemPosition() {
        return spinItemPosition;
    }

    public void setSpinItemPosition(int spinItemPosition) {
        this.spinItemPosition = spinItemPosition;
    }


    /**
     * An open drawer is closed first. Otherwise, with more than one back-stack entry, one entry is
     * popped and the tab matching the new top entry's name is highlighted. With one entry or none,
     * the logout dialog appears if the dashboard is showing; on any other screen the dashboard
     * (code 7) opens. The drawer is rebuilt if it is still null.
     */
    @Override
    public void onBackPressed() {

        if (drawer == null) {
            initDrawer();
        }

        if (drawer.isDrawerOpen()) {
            drawer.menuSlide();
        } else {
            FragmentManager mngr = getSupportFragmentManager();
            int count = mngr.getBackStackEntryCount();

            // Example: with entries FragDashBoard then FragMarkets (count 2), back pops
            // FragMarkets. The top entry becomes FragDashBoard, which selectTabAR does not know,
            // so the highlight is cleared.
            if (count > 1) {
                super.onBackPressed();
                FragmentManager mngr1 = getSupportFragmentManager();
                FragmentManager.BackStackEntry topEntry = null;
                if (mngr1 != null) {
                    // The count is read again after the pop. Because more than one entry existed
                    // before, at least one remains, so the index is never negative.
                    topEntry = mngr1.getBackStackEntryAt(mngr1.getBackStackEntryCount() - 1);
                }

                String name = "";

                if (topEntry != null) {
                    name = topEntry.getName();
                }
                selectTabAR(name);
            } else {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.flFrameMain);
                if (frag instanceof FragDashboard) {
                    StatUI ui = new StatUI(this);
                    ui.showLogoutDialog();
                } else {
                    goToScreen(7);
                }
            }
        }
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    /**
     * Opens a screen by numeric code; codes 4 and 8, and any code not listed, do nothing. Several
     * codes check StatVar.userType and show the guest login dialog for "G" instead of the
     * fragment. Codes 0 and 3 go through onTabClick, so the tab highlight follows them. The other
     * codes replace flFrameMain directly under a back-stack name that selectTabAR may later map to
     * a tab.
     */
    public void goToScreen(int which) {

        String userType = StatVar.userType;

        switch (which) {
            case 0:
                resetSelected();
                // Code 0 opens the watchlist tab; code 3 opens the search tab, which sits at index
                // 4.
                onTabClick(rlArray[0], 0);
                break;

            case 1:
                resetSelected();

                if (userType.equals("G")) {
                    StatUI mui = new StatUI(this);
                    mui.showGuestLoginDialog();
                } else {
                    FragmentManager manager = getSupportFragmentManager();
                    FragLimit fragLimit = new FragLimit();
                    manager.beginTransaction().replace(R.id.flFrameMain, fragLimit)
                            .addToBackStack("FragLimit").commit();
                    manager.executePendingTransactions();
                }
                break;

            case 2:
                FragmentManager manager = getSupportFragmentManager();

                Bundle bundle = new Bundle();
                bundle.putInt("pos", 0);
                FragOrderStatus objFragOrderStatus = new FragOrderStatus();
                objFragOrderStatus.setArguments(bundle);

                manager.beginTransaction()
                        .replace(R.id.flFrameMain, objFragOrderStatus).addToBackStack("FragOrderStatus")
                        .commit();
                manager.executePendingTransactions();
                break;

            case 3:
                resetSelected();
                onTabClick(rlArray[4], 4);
                break;

            // Code 5 is an alias for code 2, the order status screen opened at position 0.
            case 5:
                goToScreen(2);
                break;

            case 6:
                if (userType.equals("G")) {
                    StatUI mui = new StatUI(this);
                    mui.showGuestLoginDialog();
                } else {
                    FragmentManager dpHolding = getSupportFragmentManager();
                    FragDPHolding objFragDPHolding = new FragDPHolding();
                    dpHolding.beginTransaction().replace(R.id.flFrameMain, objFragDPHolding)
                            .addToBackStack("FragDPHolding").commit();
                    dpHolding.executePendingTransactions();
                }
                break;

            case 7:
                if (userType.equals("G")) {
                    StatUI mui = new StatUI(this);
                    mui.showGuestLoginDialog();

                } else {

                    // When the dashboard is already showing, nothing is pushed, so repeated home
                    // taps do not stack duplicate dashboards.
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.flFrameMain);

                    if (frag instanceof FragDashboard) {
                        return;
                    }

                    FragmentManager manager1 = getSupportFragmentManager();
                    FragDashboard objFragDashboard = new FragDashboard();
                    manager1.beginTransaction()
                            .replace(R.id.flFrameMain, objFragDashboard)
                            .addToBackStack("FragDashBoard").commit();
                    manager1.executePendingTransactions();
                }
                break;

            case 9:
                resetSelected();

                FragMarkets objFragMarkets = new FragMarkets();

                Bundle bundle1 = new Bundle();
                // Example: launched with subWhich 2, the first visit passes 2. The reset below
                // then makes every later visit pass 0.
                bundle1.putInt("which", subWhich);
                objFragMarkets.setArguments(bundle1);

                FragmentManager manager9 = getSupportFragmentManager();
                manager9.beginTransaction().replace(R.id.flFrameMain, objFragMarkets)
                        .addToBackStack("FragMarkets").commit();
                manager9.executePendingTransactions();

                subWhich = 0;
                break;

            case 10:
                resetSelected();
                FragPosition objFragPosition = new FragPosition();

                FragmentManager manager2 = getSupportFragmentManager();
                manager2.beginTransaction().replace(R.id.flFrameMain, objFragPosition)
                        .addToBackStack("FragPosition").commit();
                manager2.executePendingTransactions();
                break;

            // Code 11 opens the transaction screen for the segment "Equity".
            case 11:
                FragTransaction objFragTransaction = new FragTransaction();
                objFragTransaction.setArguments(new Bundle());
                objFragTransaction.getArguments().putString("segment", "Equity");

                FragmentManager manager3 = getSupportFragmentManager();
                manager3.beginTransaction().replace(R.id.flFrameMain, objFragTransaction).addToBackStack("FragEqTransaction").commit();
                manager3.executePendingTransactions();


                break;

            case 12: // Research (Notifications)
                // Users of type "C" see the notifications fragment. Anyone else is sent to
                // Login_New1, and this activity finishes.
                if (userType.equals("C")) {
                    FragNotifications objFragResearch = new FragNotifications();

                    FragmentManager manager4 = getSupportFragmentManager();
                    manager4.beginTransaction().replace(R.id.flFrameMain, objFragResearch)
                            .addToBackStack("FragResearch").commit();
                    manager4.executePendingTransactions();

                } else {
                    startActivity(new Intent(this, Login_New1.class));
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }

                break;

            case 13: // Research
                if (StatVar.userType.equals("C")) {

                    // The research notification is kept in two preferences, one holding JSON and
                    // one an int id. When the JSON key is missing, the user lands on the dashboard
                    // instead of the order screen.
                    if (!StatMethod.hasPrefKey(this, StatVar.researchNotiPref, StatVar.researchNotiPref)) {

                        if (StatVar.userType.equals("G"))
                            goToScreen(9);
                        else
                            goToScreen(7);
                        return;
                    }

                    Intent rsrchIntent = new Intent(this, PlaceOrder.class);

                    String rsrchObj = StatMethod.getStrPref(this, StatVar.researchNotiPref,
                            StatVar.researchNotiPref);
                    int rsrchNoti = StatMethod.getIntPref(this, StatVar.researchNotiPref1,
                            StatVar.researchNotiPref1);

                    // Both keys are removed before the order screen starts, so each stored
                    // notification opens it at most once.
                    StatMethod.removePrefs(this, StatVar.researchNotiPref, StatVar.researchNotiPref);
                    StatMethod.removePrefs(this, StatVar.researchNotiPref1, StatVar.researchNotiPref1);

                    rsrchIntent.setAction("ResearchNoti");

                    GetSetRsrchModel model = new GetSetRsrchModel();

                    // If parsing throws, the freshly constructed model above is used instead.
                    try {
                        model = new Gson().fromJson(rsrchObj, GetSetRsrchModel.class);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    // A notification of type "MF" does not open PlaceOrder; the user lands on the
                    // dashboard instead.
                    if (model.getType() != null && model.getType().equals("MF")) {
                        if (userType.equals("G"))
                            goToScreen(9);
                        else
                            goToScreen(7);
                        return;
                    }

                    rsrchIntent.putExtra("exch", model.getExch());
                    rsrchIntent.putExtra("seg", model.getSeg());
                    rsrchIntent.putExtra("isin", model.getIsin());
                    rsrchIntent.putExtra("secid", model.getScripID());
                    rsrchIntent.putExtra("noti_id", rsrchNoti);
                    // The action is lower-cased and trimmed before StatMethod.isBuySellR maps it.
                    // A missing action defaults to "buy".
                    rsrchIntent.putExtra("buySell", model.getAction() != null
                            ? StatMethod.isBuySellR(model.getAction().toLowerCase().trim())
                            : "buy");

                    startActivity(rsrchIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else {
                    StatUI mUI = new StatUI(this);
                    mUI.showGuestLoginDialog();
                }

                break;
        }
    }

    protected void setSubWhich(int which) {
        subWhich = which;
    }

    private void selectTab(String fragKey) {

        int tab = -1;

        if (fragKey == null) {
            resetSelected();
        } else {

            switch (fragKey) {

                case "FragWatchlist":
                    tab = 0;
                    break;

                case "FragHolding":
                    tab = 1;
                    break;

                case "FragOrderStatus":
                    tab = 2;
                    break;

                case "FragPosition":
                    tab = 3;
                    break;

                case "FragMarkets":
                    tab = 4;
                    break;
            }
            switch (tab) {

                case 0:
                    whichView = 0;
                    setIconSelected(0);
                    break;

                case 1:
                    whichView = 1;
                    setIconSelected(1);
                    break;

                case 2:
                    whichView = 2;
                    setIconSelected(2);
                    break;

                case 3:
                    whichView = 3;
                    setIconSelected(3);
                    break;

                case 4:
                    whichView = 4;
                    setIconSelected(4);
                    break;

                default:
                    resetSelected();
                    break;
            }
        }
    }

    /**
     * Maps a back-stack name to the tab that created it. These names must match the addToBackStack
     * names used in onTabClick, including "FragStratScans" for the basket web view. A null or
     * unknown name clears the current highlight; every known name sets whichView before calling
     * setIconSelected.
     */
    private void selectTabAR(String fragKey) {

        int tab = -1;

        if (fragKey == null) {
            resetSelected();
        } else {

            switch (fragKey) {

                case "FragWatchlist":
                    tab = 0;
                    break;

                case "FragMarkets":
                    tab = 1;
                    break;

                case "FragPortfolio":
                    tab = 2;
                    break;

                case "FragStratScans":
                    tab = 3;
                    break;

                case "FragSearchSymbolNew":
                    tab = 4;
                    break;
            }
            switch (tab) {

                case 0:
                    whichView = 0;
                    setIconSelected(0);
                    break;

                case 1:
                    whichView = 1;
                    setIconSelected(1);
                    break;

                case 2:
                    whichView = 2;
                    setIconSelected(2);
                    break;

                case 3:
                    whichView = 3;
                    setIconSelected(3);
                    break;

                case 4:
                    whichView = 4;
                    setIconSelected(4);
                    break;

                default:
                    resetSelected();
                    break;
            }
        }
    }

    /**
     * Clears only the highlight of whichView and leaves whichView itself unchanged. When whichView
     * is -1, nothing happens.
     */
    public void resetSelected() {
        if (whichView != -1) {
            rlArray[whichView].setSelected(false);
        }
    }

    /**
     * Each tab's index is its position in this array, and TabClick uses the same order. That is
     * why rlHoldingMM opens markets and rlOrdersMM opens the basket web view. The home button
     * starts invisible, and the listener set here is later replaced by the one in initIndices.
     */
    private void initTabs() {

        rlArray = new View[5];
        rlArray[0] = findViewById(R.id.rlWatchListMM);
        rlArray[1] = findViewById(R.id.rlHoldingMM);
        rlArray[2] = findViewById(R.id.rlPortfolioMM);
        rlArray[3] = findViewById(R.id.rlOrdersMM);
        rlArray[4] = findViewById(R.id.rlSearchMM);

        TabClick mTabClicked = new TabClick();

        for (int i = 0; i < rlArray.length; i++) {
            rlArray[i].setOnClickListener(mTabClicked);
        }

        findViewById(R.id.ivHomeDashM).setVisibility(View.INVISIBLE);

        findViewById(R.id.ivHomeDashM).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSelected();
                goToScreen(7);
            }
        });
    }

    protected int getWhichBook() {
        return whichBook;
    }

    protected void setWhichBook(int which) {
        whichBook = which;
    }

    public int getSpinItem() {
        return spinItem;
    }

    public void setSpinItem(int spinItem) {
        this.spinItem = spinItem;
    }

    /**
     * Central tab handler. It records the previous and new tab, marks the tapped view selected and
     * hides the index panel, then swaps the fragment. If the target fragment is already showing,
     * it returns before setIconSelected, so the other tabs' highlight flags stay as they were. Any
     * exception is logged to Crashlytics instead of crashing the tap.
     */
    private void onTabClick(View v, int which) {
      try {
            String userType = StatVar.userType;
            FragmentManager manager = getSupportFragmentManager();

            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.flFrameMain);

            prevWhichView = whichView;
            whichView = which;

            // The view is marked before the switch, so the highlight appears even when a guest
            // dialog takes the place of navigation.
            v.setSelected(true);
            indexObj.hideIndex();

            switch (which) {
                case 0: // watchlist
                    if (frag instanceof FragWatchlist) {
                        return;
                    }
                    if (userType.equals("G")) {
                        StatUI mui = new StatUI(this);
                        mui.showGuestLoginDialog();
                    } else {
                        // watchName starts as "" and stays "" without the extra, so this branch
                        // runs unless a caller sets null.
                        if (watchName != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("which", watchName);
                            FragWatchlist objFragWatchlist = new FragWatchlist();
                            objFragWatchlist.setArguments(bundle);
                            manager.beginTransaction().replace(R.id.flFrameMain, objFragWatchlist)
                                    .addToBackStack("FragWatchlist").commit();
                        } else {
                            FragWatchlist objFragWatchlist = new FragWatchlist();
                            manager.beginTransaction().replace(R.id.flFrameMain, objFragWatchlist)
                                    .addToBackStack("FragWatchlist").commit();
                        }
                        manager.executePendingTransactions();
                    }
                    break;

                case 1: // markets
                    if (frag instanceof FragMarkets) {
                        return;
                    }
                    if (userType.equals("G")) {
                        StatUI mui = new StatUI(this);
                        mui.showGuestLoginDialog();

                    } else {
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("which", 0);
                        FragMarkets objFragMarkets = new FragMarkets();
                        objFragMarkets.setArguments(bundle1);

                        FragmentManager manager1 = getSupportFragmentManager();
                        manager1.beginTransaction().replace(R.id.flFrameMain, objFragMarkets)
                                .addToBackStack("FragMarkets").commit();
                        manager1.executePendingTransactions();
                    }
                    break;

                case 2: // portfolio
                    if (frag instanceof FragPortfolio) {
                        return;
                    }
                    FragPortfolio objFragPortfolio = new FragPortfolio();

                    FragmentManager manager2 = getSupportFragmentManager();
                    manager2.beginTransaction().replace(R.id.flFrameMain, objFragPortfolio)
                            .addToBackStack("FragPortfolio").commit();
                    manager2.executePendingTransactions();
                    break;

                // The basket screen is pushed under the name "FragStratScans", which selectTabAR
                // maps back to index 3.
                case 3: // basket web view

                    if (!(frag instanceof FragBasketWebView)) {

                        if (userType.equals("G")) {
                            StatUI mui = new StatUI(this);
                            mui.showGuestLoginDialog();
                        } else {
                            FragBasketWebView objFragBasketWebView = new FragBasketWebView();

                            Bundle bundle = new Bundle();
                            bundle.putInt("pos", 0);
                            objFragBasketWebView.setArguments(bundle);

                            FragmentManager manager3 = getSupportFragmentManager();
                            manager3.beginTransaction().replace(R.id.flFrameMain, objFragBasketWebView)
                                    .addToBackStack("FragStratScans").commit();
                            manager3.executePendingTransactions();
                        }
                    } else {
                        return;
                    }
                    break;

                // Search always pushes a new instance, even when it is already showing; the other
                // tabs return early in that case.
                case 4: // search symbol

                    FragmentManager manager4 = getSupportFragmentManager();


                    FragSearchSymbolNew objFragSearchSymbol1 = new FragSearchSymbolNew();
                    manager4.beginTransaction().replace(R.id.flFrameMain, objFragSearchSymbol1)
                            .addToBackStack("FragSearchSymbolNew").commit();

                    manager4.executePendingTransactions();
                    break;

                case 5:
                    FragmentManager manager5 = getSupportFragmentManager();

                    Bundle bundle = new Bundle();
                    bundle.putInt("pos", 0);
                    FragOrderStatus objFragOrderStatus = new FragOrderStatus();
                    objFragOrderStatus.setArguments(bundle);

                    manager5.beginTransaction()
                            .replace(R.id.flFrameMain, objFragOrderStatus).addToBackStack("FragOrderStatus")
                            .commit();
                    manager5.executePendingTransactions();
                    break;
            }
            // Reached only when no case returned early. It makes which the only highlighted tab.
            setIconSelected(which);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Marks which as selected and clears every other tab; which must be 0 to 4.
     */
    private void setIconSelected(int which) {

        rlArray[which].setSelected(true);

        for (int i = 0; i < rlArray.length; i++) {

            if (i != which) {
                rlArray[i].setSelected(false);
            }
        }
    }

    /**
     * Maps each tab view id to its rlArray index and then delegates to onTabClick.
     */
    private class TabClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.rlWatchListMM:
                    onTabClick(v, 0);
                    break;
                case R.id.rlHoldingMM:
                    onTabClick(v, 1);
                    break;
                case R.id.rlPortfolioMM:
                    onTabClick(v, 2);
                    break;
                case R.id.rlOrdersMM:
                    onTabClick(v, 3);
                    break;
                case R.id.rlSearchMM:
                    onTabClick(v, 4);
                    break;
            }
        }
    }

    /**
     * Builds the drawer around this activity; onBackPressed rebuilds it if it is still null.
     */
    private void initDrawer() {
        drawer = new MainDrawer(this);
    }

    /**
     * Opens ChangePwdGuide with the same slide-in animation used for the other activity launches
     * here.
     */
    protected void callChangePwdGuide() {

        startActivity(new Intent(this, ChangePwdGuide.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void checkWeightLot() {

        String loginID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String tempUrl = Url.omneUrl("GetLotWeight?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));

        JSONObject jData = new JSONObject();

        try {
            jData.put("uid", loginID);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String jsonData = new RSACrypto().encryptDataWithKey(this, jData.toString());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jKey", jKey);
        params.put("jData", jsonData);

        VolleyStringRequestJarray sendPadOTP = new VolleyStringRequestJarray(Request.Method.POST,
                tempUrl, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.e("checkWeightLot", response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("checkWeightLot", error.toString());
            }
        });

        addToRequestQueue(sendPadOTP);
    }

    /**
     * Every request from this activity is tagged "Main", so a Volley cancelAll call with that tag
     * can remove them as a group from the application's shared queue.
     */
    private void addToRequestQueue(Request request) {
        request.setTag("Main");
        MyApplication application = (MyApplication) getApplication();
        application.getQueue().add(request);
    }

    private void setFBProps() {
        String id = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String accountName = StatMethod.getStrPref(this, StatVar.accountname_pref, StatVar.accountname_pref);
        String emailID = StatMethod.getStrPref(this, StatVar.email_Pref, StatVar.email_Pref);
        accountName = StatMethod.decodeUTF_8(accountName);
    }

    /**
     * Polls index status until interrupted, and switches vwIndexMH to match.
     */
    private class IndexIndi extends Thread {
        /**
         * Built once in the constructor from RequestHeader and reused on every poll. Element 0 and
         * element 1 are passed to postJsonUrlI.
         */
        String[] urlParams;
        String response;

        /**
         * Builds the fixed request body once. Each later poll reuses the resulting urlParams
         * instead of rebuilding it.
         */
        public IndexIndi() {
            JSONObject obj = new JSONObject();
            RequestHeader rh = new RequestHeader();
            try {
                obj.put("Exch", "0");
                obj.put("ScripIdLst", "");
                obj.put("SecIdxCode", 13);
                obj.put("Seg", "0");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            urlParams = rh.createRequestHeader(128, obj.toString(), Url.getLiveFeed());
        }

        @Override
        public void run() {
            super.run();
            try {
                // The loop ends when the executor interrupts this worker. Both the check at the
                // top and every Thread.sleep call observe that interrupt.
                while (!Thread.currentThread().isInterrupted()) {
                    HttpFetch objHttpFetch = new HttpFetch();
                    response = objHttpFetch.postJsonUrlI(urlParams[0], urlParams[1]);
                    // A null or empty response skips this round, and the status is polled again
                    // after the same wait.
                    if (response == null || response.equals("")) {
                        Thread.sleep(4000 + StatVar.sleeper);
                        continue;
                    }
                    String decryptResponse;
                    // The reply is trimmed, parsed as one JSON value and turned back into text. A
                    // quoted JSON string holding 1 and a bare number 1 therefore both compare as
                    // 1. If parsing fails, the trimmed text is compared unchanged.
                    decryptResponse = response.trim();
                    try {
                        Object json1 = new JSONTokener(decryptResponse).nextValue();
                        decryptResponse = json1.toString();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    // "0" and "1" show child 0, "-1" shows child 1, and any other value leaves the
                    // switcher as it is. Views are changed only through runOnUiThread, because
                    // this code runs on the executor thread.
                    switch (decryptResponse) {
                        case "0":
                        case "1":
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    vwIndexMH.setDisplayedChild(0);
                                }
                            });
                            break;
                        case "-1":
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    vwIndexMH.setDisplayedChild(1);
                                }
                            });
                            break;
                    }

                    // Waits in one-second steps, so the total rounds up to a whole second. With a
                    // sleeper of 500, the loop sleeps at timer 0, 1000, 2000, 3000 and 4000,
                    // ending after 5000 ms. The empty-reply path instead sleeps 4000 plus sleeper
                    // in one call.
                    int timer = 0;
                    while (timer < (4000 + StatVar.sleeper)) {
                        Thread.sleep(1000);
                        timer = timer + 1000;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the poller quietly. Any other exception also ends it, after
                // being sent to Crashlytics.
                Log.e(TAG, "interrupted");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

        }
    }

    private void setFBPropsG() {
        String id = StatMethod.getStrPref(this, StatVar.guestID_Pref, StatVar.guestID_Pref);
        String accountName = StatMethod.getStrPref(this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref);
    }
}
