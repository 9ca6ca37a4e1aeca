package rs.webrest.com.screen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.metrics.Trace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class PlaceOrder extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {

    private TextView tvTitleLong, tvTitleShort, tvExch, tvPrice, tvChange, tvPerChng, tvLotPO, tvValidDate,
            tvCost, tvBuyPerPO, tvSellPerPO, tvBuyRangePO, tvSellRangePO;
    private ScheduledExecutorService threadSvcAll, threadSvcTrg;
    private ViewSwitcher switchPerPO, switchRangePO;
    private EditText etQty, etPrc, etTrgPrc, etDqty, etMktProt;
    private Spinner spProduct, spValid, spOrdType;
    private ArrayAdapter<CharSequence> validAdapter, otAdapter;
    private DecimalFormat df, dfPC;
    private int currDD, currMM, currYY, max_qty;
    private int currDD1, currMM1, currYY1;
    private DecimalFormat tick_df;
    private double dpr_high, dpr_low;
    private String qty, prc, triggerPriceRange;
    private LinearLayout llTriggerRangePO, lltrigTitlePO, llDatePO, parentTab;
    private String TAG = "screen.PlaceOrder", orderNum = "", mktProtPerc = "";
    private LoginQAP loginQAP;
    private TextView buy, sell, posQty, negQty, posPrc, negPrc, posTrigPrc, negTrigPrc, posMktProt,
            negMktProt, posDQ, negDQ;
    private String nestOrderReqID = "", exch = "", action = "";
    private double dTickSize = 0;
    private RadioButton rbTickSO, rbAbsSO, rbTickSL, rbAbsSL;
    private DatePickerDialog dpd;
    private Calendar calendar, calendar1;
    private String Validity = "", buySell = "";
    private Trace myTrace;
    private double targetprice = 0.0;
    private String iAction = "";
    private DecimalFormat two_df = new DecimalFormat("#0.00");



    BroadcastReceiver finish_activity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getAction().equalsIgnoreCase("finish")) {

                    try {
                        // The receiver unregisters itself before finishing. A failed unregister is
                        // only reported and does not stop finish().
                        unregisterReceiver((BroadcastReceiver) this);
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                    PlaceOrder.this.finish();
                }

            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

        }

    };
    private boolean isCOProd = false;
    private GetSetSymbol object;
    private double bCoverValueMax = 0, bCoverValueMin = 0, sCoverValueMax = 0, sCoverValueMin = 0;
    private boolean check = true;
    private boolean session = true;
    private String oldQty = "", oldPrc = "", oldTrgPrc = "", oldDQty = "", oldOrdType = "",
            oldValidity = "";

    private String oldValidDate = "";

    private CheckBox cbTSLBO, checkAMO;
    private EditText etSqOffBO, etTSLBO, etSLBO;
    private boolean isAMO = false;

    private int posM = 0;
    GetSetTL valObj;

    private boolean ischck = false;
    private Dialog dialog;

    // Updates the price, change and percentage change from live feed broadcasts for the current scrip
    private BroadcastReceiver MarketData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only type 20 broadcasts on "watchlistHub" carry a quote. The data is
                // comma-separated as key, price, change and percent change.
                if (intent.getAction().equalsIgnoreCase("watchlistHub") && intent.getIntExtra("type", -1) == 20) {
                    String[] feed = intent.getStringExtra("data").split(",");
                    // Feeds for other scrips arrive on the same action and are ignored.
                    if (feed[0].equalsIgnoreCase(object.getKey())) {
                        tvPrice.setText(feed[1]);
                        tvChange.setText(feed[2]);
                        String perChange = feed[3];
                        tvPerChng.setText("(" + dfPC.format(Double.parseDouble(perChange)) + " %)");
                        // Colour follows the sign of the raw text, not the parsed value, so
                        // "-0.00" shows red.
                        if (perChange.startsWith("-")) {
                            tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
                            tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
                        } else {
                            tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
                            tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
                        }
                    }
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order);


        try {
            if (!getIntent().equals("")) {
                if (!(getIntent().getAction()).equalsIgnoreCase("researchnoti")) {
                    object = ((MyApplication) getApplication()).getGetSetSymbol();
                    // Returning here skips init() and the screen-name report, so the screen stays
                    // unpopulated when the application holds no symbol.
                    if (object == null) {
                        return;
                    }
                    if (getIntent().hasExtra("buysell")) {
                        buySell = getIntent().getStringExtra("buysell");
                    }

                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        // getDouble yields 0.0 when "entryprice" is absent, so targetprice
                        // defaults to zero.
                        targetprice = bundle.getDouble("entryprice");
                    }

                    tick_df = new DecimalFormat("#");
                    // Segment "C" prices are shown to four decimals, for example 82.1234. All
                    // other segments use two, for example 82.12.
                    if (object.getSeg().equalsIgnoreCase("C")) {
                        df = new DecimalFormat("#0.0000");
                    } else {
                        df = new DecimalFormat("#0.00");
                    }
                } else {
                    Intent extra = getIntent();
                    int noti_id = extra.getIntExtra("noti_id", -1);
                    // -1 means no notification id was passed, so there is nothing to cancel.
                    if (noti_id != -1) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(noti_id);
                    }
                    String exch = extra.getStringExtra("exch");
                    String seg = extra.getStringExtra("seg");
                    buySell = extra.getStringExtra("buySell");

                    // Without a segment no lookup can be built, so this returns before init() and
                    // nothing is fetched.
                    if ((seg == null || seg.equals(""))) {
                        return;
                    }


                    // With a security id the scrip is fetched directly. Otherwise it is looked up
                    // by ISIN first.
                    if(extra.hasExtra("secid")){

                        String scripID = extra.getStringExtra("secid");

                        ESI_Master master = new ESI_Master();
                        int exch_I = master.getExchID(exch);
                        int seg_I = 0;

                        // Segment codes longer than one character resolve through getSegID1,
                        // single-character codes through getSegID.
                        if (seg.length() > 1) {
                            seg_I = master.getSegID1(exch, seg.toUpperCase());
                        } else {
                            seg_I = master.getSegID(exch, seg.toUpperCase());
                        }
                        RequestHeader rh = new RequestHeader();
                        String obj = createScriptObject(exch_I, seg_I, scripID);
                        String[] postData = rh.createRequestHeader(StatVar.tokenReqCode, obj, Url.getScripData());
                        new GetScripDetail(buySell).execute(postData);
                    }
                    else {
                        String isinCode = extra.getStringExtra("isin");


                        // The ISIN is sent as a one-element array under "ScripIdISIN".
                        JSONArray scripIdIsin = new JSONArray();
                        scripIdIsin.put(isinCode);


                        ESI_Master master = new ESI_Master();
                        int exchId = master.getExchID(exch);
                        int segId = master.getSegID(exch, seg);
                        JSONObject jObj = new JSONObject();

                        try {
                            jObj.put("Exch", exchId);
                            jObj.put("Seg", segId);
                            jObj.put("ScripIdISIN", scripIdIsin);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        RequestHeader rh = new RequestHeader();
                        String[] request = rh.createRequestHeader(215, jObj.toString(), Url.getScripData());

                        new FetchScripCode(exch, buySell).execute(request[0], request[1]);
                    }
                }
            }
            StatMethod.sendScreenName(this, getString(R.string.place_order));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // init() runs on every path that gets this far, including the research path that has only
        // started a background scrip fetch. GetScripDetail calls init() again once the scrip
        // arrives, so init() must tolerate running twice.
        init();
    }

    private String createScriptObject(int exchId, int segId, String scripId) {
        // Builds the scrip request body with keys Exch, ScripId and Segment. A failed put is only
        // logged, so the returned JSON may lack keys.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Exch", exchId);
            jObj.put("ScripId", scripId);
            jObj.put("Segment", segId);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return jObj.toString();
    }

    private void killAllDataTimer() {
        try {
            if (threadSvcAll != null) {
                // The reference is cleared only when a running executor is shut down; one that is
                // already shut down stays referenced.
                if (!threadSvcAll.isShutdown()) {
                    threadSvcAll.shutdownNow();
                    threadSvcAll = null;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void killTrgDataTimer() {
        try {
            if (threadSvcTrg != null) {
                if (!threadSvcTrg.isShutdown()) {
                    threadSvcTrg.shutdownNow();
                    threadSvcTrg = null;

                    // Stopping trigger polling reloads the symbol held by the application and
                    // rebuilds the formats with the same rule onCreate uses.
                    object = ((MyApplication) getApplication()).getGetSetSymbol();

                    tick_df = new DecimalFormat("#");
                    if (object.getSeg().equalsIgnoreCase("C")) {
                        df = new DecimalFormat("#0.0000");
                    } else {
                        df = new DecimalFormat("#0.00");
                    }
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void startAllPull() {
        try {
            // Any previous executor is stopped first, so at most one pull executor is alive at a
            // time.
            killAllDataTimer();
            threadSvcAll = Executors.newSingleThreadScheduledExecutor();
            // submit() runs FetchLtp once; unlike the trigger thread it is not repeated.
            threadSvcAll.submit(new FetchLtp());

        } catch (Exception ex) {

            Crashlytics.logException(ex);
        }
    }

    private void startThreadTrigger() {
        try {
            killTrgDataTimer();
            threadSvcTrg = Executors.newSingleThreadScheduledExecutor();
            // FetchTrigger first runs after one second, then one second after each run finishes,
            // so a slow run delays the next rather than overlapping it.
            threadSvcTrg.scheduleWithFixedDelay(new FetchTrigger(), 1, 1,
                    TimeUnit.SECONDS);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private class GetScripDetail extends AsyncTask<String, Void, String> {
        private Dialog dialog;
        private String action = "";

        private GetScripDetail(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the two strings built by createRequestHeader, passed to postJsonUrl in
            // that order.
            return new HttpFetch().postJsonUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty response leaves the screen as it was.
            if (result != null) {
                try {
                    if (!result.equals("")) {
                        ArrayList<GetSetSymbol> scrip = new JsonReader().srchSymbol(result);
                        // Only the first match is used. An empty list throws here, and the catch
                        // below logs it, leaving the previous object and screen untouched.
                        object = scrip.get(0);
                        // The buy/sell value passed to the constructor is stored as the scrip's
                        // type.
                        object.setType(action);
                        init();

                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            Intent intent = getIntent();
            // Special back handling applies only when the screen was opened from a research
            // notification. The action match ignores case.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("ResearchNoti")) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // getRunningTasks(1) returns just the foreground task, whose top activity decides
                // whether Main is reopened.
                List taskList = am.getRunningTasks(1);
                ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskList.get(0);
                Log.e(TAG, task.topActivity.getClassName().endsWith("Main") + "");
                Log.e(TAG, task.topActivity.getClassName() + "");

                int mTracker = StatMethod.getIntPref(this, StatVar.screenTracker, StatVar.screenTracker);
                Log.e(TAG, "screenTracker======" + mTracker);

                if (task.topActivity.getClassName().endsWith("Main")) {
                    // A tracker value of 13 is rewritten to 7 before Main is reopened.
                    if (mTracker == 13) {
                        StatMethod.saveIntPrefs(this, StatVar.screenTracker, StatVar.screenTracker, 7);
                    }

                    Intent mIntent = new Intent(this, Main.class);
                    startActivity(mIntent);

                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);

                }
            }

            // The screen is finished on every back press, whichever branch ran.
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

}
