/*
 * Drives an order-entry screen for one symbol held in the field object, taken from the application
 * or, for the "researchnoti" action, fetched by security id or ISIN before init runs again. init
 * binds views, builds the product, order-type and validity spinners, and prefills from modify,
 * square-off, add-more or preview intents. While resumed, FetchLtp polls the last traded price;
 * CO, BO and stop-loss choices also start FetchTrigger, which polls the buy and sell cover ranges
 * every second. onItemSelected keeps fields and validity lists consistent, and changeValue steps
 * values. validate checks every entry, then registers a finish receiver and opens PreviewOrder.
 */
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
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.CompoundButton;
import rs.webrest.com.R;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.DatePicker;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import rs.webrest.com.global.StatUI;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.Arrays;
import java.util.HashMap;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.VolleyStringRequestJobject;
import com.google.firebase.perf.FirebasePerformance;
import rs.webrest.com.getset.GetSetSymInfo;
import android.content.IntentFilter;
import java.text.ParseException;
import rs.webrest.com.connection.WatchlistHub1;
import java.util.regex.Pattern;
import rs.webrest.com.utility.FBEvents;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Order entry screen. It can also prefill from an existing position for a square off, or from an
 * existing order for a modify. In both of those cases the product and buy/sell side are locked.
 *
 * Order placement screen. Fetches cover-percentage ranges for buy and sell
 * orders, computes cover values, and sets up the product, order type and
 * validity spinners.
 *
 * Order entry screen that steps quantity, price, trigger, disclosed quantity, bracket-order
 * offsets and market protection for one symbol (object), while subscribed to its live feed.
 */
public class PlaceOrder extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {

    /**
     * tvBuyRangePO/tvSellRangePO and tvBuyPerPO/tvSellPerPO show the server's trigger range text
     * and cover percentage for each side; tvCost shows the order value that OnTextChange
     * recomputes from price and quantity.
     */
    private TextView tvTitleLong, tvTitleShort, tvExch, tvPrice, tvChange, tvPerChng, tvLotPO, tvValidDate,
            tvCost, tvBuyPerPO, tvSellPerPO, tvBuyRangePO, tvSellRangePO;
    /**
     * threadSvcAll runs one self-looping FetchLtp, and threadSvcTrg reruns FetchTrigger every
     * second. The kill methods null each field after shutdownNow, so the start methods can tell a
     * stopped executor from a live one and create a fresh one.
     */
    private ScheduledExecutorService threadSvcAll, threadSvcTrg;
    /**
     * Each switcher holds two children; onClick and the CO branch of onItemSelected show child 0
     * for buy and child 1 for sell.
     */
    private ViewSwitcher switchPerPO, switchRangePO;
    /**
     * etMktProt holds the market protection percentage; it is filled with getMktProtPerc's default
     * when enabled and checked against that default in validate.
     */
    private EditText etQty, etPrc, etTrgPrc, etDqty, etMktProt;
    private Spinner spProduct, spValid, spOrdType;
    /**
     * validAdapter is swapped between the full, stop-loss and exchange-specific validity lists.
     * onItemSelected reads its item count (2, 3, 4 or 5) to tell which list is loaded before
     * replacing it, and an otAdapter count of 4 marks the standard order-type list.
     */
    private ArrayAdapter<CharSequence> validAdapter, otAdapter;
    /**
     * df formats prices with four decimals when the segment is "C" and two otherwise. It is
     * rebuilt in onCreate and killTrgDataTimer, and validate replaces it with "#00.0000" for that
     * segment. dfPC formats percentage changes.
     */
    private DecimalFormat df, dfPC;
    /**
     * currDD, currMM and currYY are the day, month and year the GTD picker opens on; they later
     * hold the last picked date. max_qty comes from the MaxOrderSize entry of the SecurityInfo
     * reply and stays 0 until that reply arrives.
     */
    private int currDD, currMM, currYY, max_qty;
    /**
     * Today's day, month and year; the picker listener uses them to reject today and earlier days
     * of the current month.
     */
    private int currDD1, currMM1, currYY1;
    /**
     * Formats bracket-order offsets entered in ticks as whole numbers.
     */
    private DecimalFormat tick_df;
    /**
     * Price band from the DPR1 and DPR2 SecurityInfo entries; validate applies the band check only
     * to segment "M", and only when both ends are nonzero.
     */
    private double dpr_high, dpr_low;
    /**
     * qty and prc hold the last text read by OnTextChange. triggerPriceRange carries the buy range
     * text from FetchTrigger's worker thread to the UI runnable it posts.
     */
    private String qty, prc, triggerPriceRange;
    private LinearLayout llTriggerRangePO, lltrigTitlePO, llDatePO, parentTab;
    /**
     * orderNum is nonempty only when an existing order is being changed; validate then runs
     * validateModify and adds the order details to the preview intent. TAG doubles as the Volley
     * request tag.
     */
    private String TAG = "screen.PlaceOrder", orderNum = "", mktProtPerc = "";
    private LoginQAP loginQAP;
    /**
     * Minus and plus steppers for each field; onClick maps each to an even (decrease) or odd
     * (increase) changeValue case.
     */
    private TextView buy, sell, posQty, negQty, posPrc, negPrc, posTrigPrc, negTrigPrc, posMktProt,
            negMktProt, posDQ, negDQ;
    /**
     * nestOrderReqID and exch are read only from a modify intent, so exch stays empty for new
     * orders, which the product branch of onItemSelected tests. action holds BUY or SELL once
     * validate reads the side.
     */
    private String nestOrderReqID = "", exch = "", action = "";
    /**
     * Tick size copied from the symbol in validate; the tick checks there run only when it is
     * positive.
     */
    private double dTickSize = 0;
    /**
     * Bracket-order radio buttons that choose whether the square-off and stop-loss offsets are in
     * ticks or in absolute price; they are bound only when the BO product is chosen.
     */
    private RadioButton rbTickSO, rbAbsSO, rbTickSL, rbAbsSL;
    private DatePickerDialog dpd;
    /**
     * calendar holds the old GTD date when one parses, otherwise now; calendar1 always holds now.
     * initDateGTD rebuilds both on each call.
     */
    private Calendar calendar, calendar1;
    /**
     * Validity records the last validity text chosen in the spinner. buySell is the side requested
     * by the caller, which init matches against several synonyms.
     */
    private String Validity = "", buySell = "";
    /**
     * Performance trace for the SecurityInfo request; it starts before the request is queued and
     * stops in both response callbacks.
     */
    private Trace myTrace;
    /**
     * Entry price passed as the "entryprice" extra, where 0.0 means none. When nonzero it replaces
     * the LTP that LIMIT selection and the first FetchLtp result write into the price field.
     */
    private double targetprice = 0.0;
    /**
     * Intent action captured by init; "modify" stops selection changes and side clicks from
     * clearing or refilling the price and trigger fields.
     */
    private String iAction = "";
    /**
     * Two-decimal format for the market protection field.
     */
    private DecimalFormat two_df = new DecimalFormat("#0.00");



    /**
     * Closes this screen when a "finish" broadcast arrives. validate registers it just before
     * opening PreviewOrder, so the preview can close the entry screen behind it.
     */
    BroadcastReceiver finish_activity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getAction().equalsIgnoreCase("finish")) {

                    try {
                        // The receiver removes itself before finishing; the unregister in
                        // onDestroy then throws, and that exception is ignored there.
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
    /**
     * True while the CO product is selected; the product branch of onItemSelected sets it.
     */
    private boolean isCOProd = false;
    /**
     * Symbol the order is for. Almost every method dereferences it, so it must be set before init
     * runs; onCreate sets it from the application, or the fetch tasks set it from search results.
     */
    private GetSetSymbol object;
    /**
     * Cover-order trigger bounds for each side. FetchTrigger and the one-shot API calls set them
     * from the server's "min-max" range; validate checks a CO trigger against them only when both
     * bounds of the selected side are nonzero.
     */
    private double bCoverValueMax = 0, bCoverValueMin = 0, sCoverValueMax = 0, sCoverValueMin = 0;
    /**
     * One-shot flag: the first FetchTrigger reply that finds it set may prefill the trigger field,
     * then clears it. Choosing CO sets it again.
     */
    private boolean check = true;
    /**
     * Ensures only one session-expired handling runs, even though each FetchTrigger pass can
     * report expiry for both the buy and the sell request.
     */
    private boolean session = true;
    //variables for order modify
    private String oldQty = "", oldPrc = "", oldTrgPrc = "", oldDQty = "", oldOrdType = "",
            oldValidity = "";

    /**
     * Valid-till date of the order being modified, in dd-MM-yyyy form; it is set only for GTD
     * orders and compared with the shown date in validateModify.
     */
    private String oldValidDate = "";

    /**
     * cbTSLBO enables the trailing stop-loss field, and checkAMO marks an after-market order. The
     * bracket-order views are bound only in the BO product branch, so they stay null until BO has
     * been chosen once.
     */
    private CheckBox cbTSLBO, checkAMO;
    private EditText etSqOffBO, etTSLBO, etSLBO;
    /**
     * Whether the order being modified is an after-market order; it hides the AMO row and makes
     * the preview's isAmo true.
     */
    private boolean isAMO = false;

    /**
     * Order-type spinner position of the order being modified (0 market, 1 limit, 2 SL, 3 SL-M).
     * fillModifyData sets it, and the product branch reuses it when it rebuilds the order-type
     * list.
     */
    private int posM = 0;
    /**
     * Latest touchline values for this symbol from FetchLtp; null until the first reply. Several
     * field-clearing steps are skipped while it is null, and the cover calculations read its LTP.
     */
    GetSetTL valObj;

    /**
     * Tracks the trailing stop-loss checkbox state; onClick flips it and sets the checkbox itself.
     */
    private boolean ischck = false;
    private Dialog dialog;

    // Updates the price, change and percentage change from live feed broadcasts for the current scrip
    private BroadcastReceiver MarketData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("watchlistHub") && intent.getIntExtra("type", -1) == 20) {
                    // The feed is a comma-separated record whose first field is the instrument
                    // key. Fields 1 to 3 are price, change and percentage change, and they are
                    // applied only when the key matches this symbol.
                    String[] feed = intent.getStringExtra("data").split(",");
                    if (feed[0].equalsIgnoreCase(object.getKey())) {
                        tvPrice.setText(feed[1]);
                        tvChange.setText(feed[2]);
                        String perChange = feed[3];
                        tvPerChng.setText("(" + dfPC.format(Double.parseDouble(perChange)) + " %)");
                        // Colour follows the sign of the percentage text: a leading minus paints
                        // both fields red, anything else paints them green.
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
                    // The calling screen leaves the chosen symbol in the application object. If
                    // none is there the method returns early, which also skips init and leaves the
                    // screen unbound.
                    object = ((MyApplication) getApplication()).getGetSetSymbol();
                    if (object == null) {
                        return;
                    }
                    if (getIntent().hasExtra("buysell")) {
                        buySell = getIntent().getStringExtra("buysell");
                    }

                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        // getDouble yields 0.0 when the key is absent, which leaves the
                        // entry-price override off.
                        targetprice = bundle.getDouble("entryprice");
                    }

                    tick_df = new DecimalFormat("#");
                    if (object.getSeg().equalsIgnoreCase("C")) {
                        df = new DecimalFormat("#0.0000");
                    } else {
                        df = new DecimalFormat("#0.00");
                    }
                } else {
                    Intent extra = getIntent();
                    // A notification id of -1 means none was passed; otherwise the notification
                    // with that id is removed.
                    int noti_id = extra.getIntExtra("noti_id", -1);
                    if (noti_id != -1) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(noti_id);
                    }
                    String exch = extra.getStringExtra("exch");
                    String seg = extra.getStringExtra("seg");
                    buySell = extra.getStringExtra("buySell");

                    // Without a segment no lookup is possible; the return exits onCreate, so init
                    // does not run either.
                    if ((seg == null || seg.equals(""))) {
                        return;
                    }
                    // the formats the other paths set above, by the segment of the research call
                    tick_df = new DecimalFormat("#");
                    df = new DecimalFormat(seg.equalsIgnoreCase("C") ? "#0.0000" : "#0.00");


                    // A security id is looked up through the scrip-data request; otherwise the
                    // ISIN is looked up and the result is matched on exchange.
                    if(extra.hasExtra("secid")){

                        String scripID = extra.getStringExtra("secid");

                        ESI_Master master = new ESI_Master();
                        int exch_I = master.getExchID(exch);
                        int seg_I = 0;

                        // Segment codes longer than one character go through getSegID1, and
                        // single-letter codes through getSegID.
                        if (seg.length() > 1) {
                            seg_I = master.getSegID1(exch, seg.toUpperCase());
                        } else {
                            seg_I = master.getSegID(exch, seg.toUpperCase());
                        }
                        RequestHeader rh = new RequestHeader();
                        String obj = createScriptObject(exch_I, seg_I, scripID);
                        // The request header pairs StatVar.tokenReqCode with the JSON body and the
                        // scrip-data URL. GetScripDetail posts params[0] and params[1] and adopts
                        // the first symbol returned.
                        String[] postData = rh.createRequestHeader(StatVar.tokenReqCode, obj, Url.getScripData());
                        new GetScripDetail(buySell).execute(postData);
                    }
                    else {
                        String isinCode = extra.getStringExtra("isin");


                        // The ISIN is sent inside a JSON array under ScripIdISIN, together with
                        // numeric exchange and segment ids from ESI_Master.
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

                        // FetchScripCode keeps the returned symbol whose exchange equals the
                        // requested one and tags it with the side before calling init.
                        new FetchScripCode(exch, buySell).execute(request[0], request[1]);
                    }
                }
            }
            StatMethod.sendScreenName(this, getString(R.string.place_order));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // On the "researchnoti" path object is still null at this point, so init's symbol accesses
        // throw and are logged. The full setup happens when the fetch task calls init again.
        init();
    }

    /**
     * Body for a lookup by security id. A failing put is logged, and whatever was added so far is
     * returned.
     */
    private String createScriptObject(int exchId, int segId, String scripId) {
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

    /**
     * shutdownNow interrupts FetchLtp's sleep, and the InterruptedException ends its loop. The
     * field is cleared only when the executor was still running.
     */
    private void killAllDataTimer() {
        try {
            if (threadSvcAll != null) {
                if (!threadSvcAll.isShutdown()) {
                    threadSvcAll.shutdownNow();
                    threadSvcAll = null;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Stops cover-range polling and, when polling was running, rebuilds the price formats from the
     * symbol's segment.
     */
    private void killTrgDataTimer() {
        try {
            if (threadSvcTrg != null) {
                if (!threadSvcTrg.isShutdown()) {
                    threadSvcTrg.shutdownNow();
                    threadSvcTrg = null;

                    // Stopping trigger polling falls back to the symbol held by the application
                    // only when none is set, and rebuilds the formats with the same rule onCreate
                    // uses.
                    if (object == null) {
                        object = ((MyApplication) getApplication()).getGetSetSymbol();
                    }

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

    /**
     * Replaces any running LTP poller with a new single-thread executor. The task is submitted
     * once because FetchLtp loops and sleeps on its own until interrupted.
     */
    private void startAllPull() {
        try {
            killAllDataTimer();
            threadSvcAll = Executors.newSingleThreadScheduledExecutor();
            threadSvcAll.submit(new FetchLtp());

        } catch (Exception ex) {

            Crashlytics.logException(ex);
        }
    }

    /**
     * Restarts cover-range polling. FetchTrigger first runs after one second, then one second
     * after each run ends, so two slow HTTP calls delay the next pass instead of overlapping it.
     */
    private void startThreadTrigger() {
        try {
            killTrgDataTimer();
            threadSvcTrg = Executors.newSingleThreadScheduledExecutor();
            threadSvcTrg.scheduleWithFixedDelay(new FetchTrigger(), 1, 1,
                    TimeUnit.SECONDS);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Fetches one symbol's details off the UI thread. On a nonempty reply it makes the first
     * parsed symbol current, tags it with the side, and reruns init and LTP polling; an empty
     * parsed list throws on get(0) and is logged.
     */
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
            return new HttpFetch().postJsonUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (!result.equals("")) {
                        ArrayList<GetSetSymbol> scrip = new JsonReader().srchSymbol(result);
                        object = scrip.get(0);
                        object.setType(action);
                        init();
                        // onResume's LTP pull ran before the scrip arrived; it starts again with it
                        startAllPull();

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
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("ResearchNoti")) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // getRunningTasks(1) returns the current task, whose top activity decides whether
                // Main is relaunched.
                List taskList = am.getRunningTasks(1);
                ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskList.get(0);
                Log.e(TAG, task.topActivity.getClassName().endsWith("Main") + "");
                Log.e(TAG, task.topActivity.getClassName() + "");

                int mTracker = StatMethod.getIntPref(this, StatVar.screenTracker, StatVar.screenTracker);
                Log.e(TAG, "screenTracker======" + mTracker);

                if (task.topActivity.getClassName().endsWith("Main")) {
                    if (mTracker == 13) {
                        StatMethod.saveIntPrefs(this, StatVar.screenTracker, StatVar.screenTracker, 7);
                    }

                    Intent mIntent = new Intent(this, Main.class);
                    startActivity(mIntent);

                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);

                }
            }

            // Calling finish again also runs the overridden finish, which removes this symbol from
            // the live-feed hub.
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }



    /**
     * Binds every view, builds the spinners through initSpinners, sets the side and input filters,
     * fills the titles and default quantity, requests security info, and finally prefills by
     * intent action. It runs from onCreate and again after a scrip fetch.
     */
    private void init() {
        try {
            (findViewById(R.id.imgBackPO)).setOnClickListener(this);
            dfPC = StatMethod.decimalFormat(false);
            llTriggerRangePO = (LinearLayout) findViewById(R.id.llTriggerRangePO);
            lltrigTitlePO = (LinearLayout) findViewById(R.id.lltrigTitlePO);
            switchRangePO = (ViewSwitcher) findViewById(R.id.switchRangePO);
            switchPerPO = (ViewSwitcher) findViewById(R.id.switchPerPO);
            tvBuyRangePO = (TextView) findViewById(R.id.tvBuyRangePO);
            tvBuyPerPO = (TextView) findViewById(R.id.tvBuyPerPO);
            tvSellRangePO = (TextView) findViewById(R.id.tvSellRangePO);
            tvSellPerPO = (TextView) findViewById(R.id.tvSellPerPO);
            parentTab = (LinearLayout) findViewById(R.id.llTabPO);
            checkAMO = (CheckBox) findViewById(R.id.checkAMO);
            // The listener does nothing; validate reads checkAMO.isChecked directly.
            checkAMO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            findViewById(R.id.rlDepthTitlePO).setOnClickListener(this);
            findViewById(R.id.rlTabOMD).setOnClickListener(this);
            findViewById(R.id.rlRNSPO).setOnClickListener(this);
            findViewById(R.id.rlTabOR).setOnClickListener(this);
            findViewById(R.id.btnPreviewPO).setOnClickListener(this);

            negPrc = (TextView) findViewById(R.id.negPrcPO);
            posPrc = (TextView) findViewById(R.id.posPrcPO);
            negTrigPrc = (TextView) findViewById(R.id.negTrigPrcPO);
            posTrigPrc = (TextView) findViewById(R.id.posTrigPrcPO);
            negDQ = (TextView) findViewById(R.id.negDQPO);
            posDQ = (TextView) findViewById(R.id.posDQPO);
            negQty = (TextView) findViewById(R.id.negQtyPO);
            posQty = (TextView) findViewById(R.id.posQtyPO);
            negMktProt = (TextView) findViewById(R.id.negMktProtPO);
            posMktProt = (TextView) findViewById(R.id.posMktProtPO);

            tvLotPO = (TextView) findViewById(R.id.tvLotPO);
            tvValidDate = (TextView) findViewById(R.id.tvDatePO);

            negPrc.setOnClickListener(this);
            posPrc.setOnClickListener(this);
            negTrigPrc.setOnClickListener(this);
            posTrigPrc.setOnClickListener(this);
            negTrigPrc.setOnClickListener(this);
            negQty.setOnClickListener(this);
            posQty.setOnClickListener(this);
            posTrigPrc.setOnClickListener(this);
            negDQ.setOnClickListener(this);
            posDQ.setOnClickListener(this);
            negMktProt.setOnClickListener(this);
            posMktProt.setOnClickListener(this);

            llDatePO = (LinearLayout) findViewById(R.id.llDatePO);
            // The spinners are built before the edit fields are bound; Android delivers their
            // selection callbacks on a later layout pass, by which time those fields exist.
            initSpinners();

            etPrc = (EditText) findViewById(R.id.etPricePO);
            etTrgPrc = (EditText) findViewById(R.id.etTrigPrcPO);
            etQty = (EditText) findViewById(R.id.etQtyPO);
            etDqty = (EditText) findViewById(R.id.etDQPO);
            etMktProt = (EditText) findViewById(R.id.etMktProtPO);
            buy = (TextView) findViewById(R.id.buyPO);
            sell = (TextView) findViewById(R.id.sellPO);
            tvTitleShort = (TextView) findViewById(R.id.symShortPO);
            tvTitleLong = (TextView) findViewById(R.id.symLongPO);
            tvExch = (TextView) findViewById(R.id.tvExchPO);
            tvPrice = (TextView) findViewById(R.id.tvLTPPO);
            tvChange = (TextView) findViewById(R.id.tvChangePO);
            tvPerChng = (TextView) findViewById(R.id.tvPercChngPO);
            tvCost = (TextView) findViewById(R.id.tvOrdValuePO);

            // One watcher serves quantity, price and trigger, so any edit recomputes the order
            // value shown in tvCost.
            OnTextChange onTextChange = new OnTextChange();
            etQty.addTextChangedListener(onTextChange);
            etPrc.addTextChangedListener(onTextChange);
            etTrgPrc.addTextChangedListener(onTextChange);

            // Caller-supplied side words map to buy or sell; setSelected marks the side that
            // validate later reads.
            if (buySell.equalsIgnoreCase("buy") || buySell.equalsIgnoreCase("buyabove") || buySell.equalsIgnoreCase("accumulate") || buySell.equalsIgnoreCase("btst")) {
                buy.setSelected(true);
                buy.performClick();
            } else if (buySell.equalsIgnoreCase("sell") || buySell.equalsIgnoreCase("sell below") || buySell.equalsIgnoreCase("reduce") || buySell.equalsIgnoreCase("stbt")) {
                sell.setSelected(true);
                sell.performClick();
            }
            // Input filters by segment: "C" allows 7 integer and 4 decimal digits; "M" limits only
            // the decimals, to 2, and leaves market protection unfiltered; other segments allow 7
            // and 2.
            if (object.getSeg().equalsIgnoreCase("C"))
            {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
                etMktProt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
            } else if (object.getSeg().equalsIgnoreCase("M")) {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter_New(2)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter_New(2)});
            } else {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                etMktProt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
            }

            // Segment "D" does not take a disclosed quantity.
            if (object.getSeg().equalsIgnoreCase("D")) {
                enableDisableDQ(false);
            }

            if (object != null) {

                String inst = object.getInst();
                tvTitleShort.setText(object.getUnderlying());

                // The second title line depends on the instrument prefix: the long name for EQ,
                // the expiry for FUT, and expiry, option type and strike for OPT.
                String instTitle = inst.toUpperCase();
                if (instTitle.startsWith("EQ")) {
                    tvTitleLong.setText(object.getSymLong());

                } else if (instTitle.startsWith("FUT")) {
                    tvTitleLong.setText(object.getExpDate() + "  FUT");
                } else if (instTitle.startsWith("OPT")) {
                    tvTitleLong.setText(object.getExpDate() + "  " + object.getOptnType() + "  " + object.getStrkPrc());

                }

                // Quantity defaults to one lot; OnTextChange then computes the first order value.
                etQty.setText("" + object.getLotSize());

                tvExch.setText(object.getExch());

                // For segment "M" the lot unit is shown next to the quantity.
                if (object.getSeg().equals("M")) {
                    tvLotPO.setText("(1 Lot = " + object.getLotUnit() + ")");
                    tvLotPO.setVisibility(View.VISIBLE);
                }
            }

            // Requests security info, which later sets max_qty, the price band and the symbol's
            // multiplier.
            callContactInfo();
            findViewById(R.id.btnMoreLessPO).setOnClickListener(this);
            findViewById(R.id.rbLtp_BO).setOnClickListener(this);
            findViewById(R.id.rbAtp_BO).setOnClickListener(this);
            findViewById(R.id.negSqOffSellBO).setOnClickListener(this);
            findViewById(R.id.posSqOffSellBO).setOnClickListener(this);
            findViewById(R.id.negSLSellBO).setOnClickListener(this);
            findViewById(R.id.posSLSellBO).setOnClickListener(this);
            findViewById(R.id.negTSLSellBO).setOnClickListener(this);
            findViewById(R.id.posTSLSellBO).setOnClickListener(this);
            buy.setOnClickListener(this);
            sell.setOnClickListener(this);

            Intent getFromWatch = getIntent();
            // The action selects the prefill: modify loads an existing order, square-off and
            // add-more load a position, and preview restores the values a preview was built from.
            iAction = getIntent().getAction();
            if (iAction.equalsIgnoreCase("modify")) {
                fillModifyData(getFromWatch);
            }else if (iAction.equalsIgnoreCase("squareOff") || iAction.equalsIgnoreCase("addMore") || iAction.equalsIgnoreCase("squareOff_pos")) {
                fillPositionData(getFromWatch);
            } else if (iAction.equalsIgnoreCase("preview")) {
                fillPreviewData(getFromWatch);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Restores the fields a preview was built from. Each text maps to a spinner position in the
     * default list order, and an unknown text falls back to 0. A missing extra yields null, the
     * next call throws, and the catch skips the remaining steps.
     */
    private void fillPreviewData(Intent getFromWatch) {
        try {
            String sValidity = getFromWatch.getStringExtra("validity").toLowerCase();
            int iValidSpin = 0;
            switch (sValidity) {
                case "day":
                    iValidSpin = 0;
                    break;
                case "ioc":
                    iValidSpin = 1;
                    break;
                case "gtc":
                    iValidSpin = 2;
                    break;
                case "gtd":
                    iValidSpin = 3;
                    break;
                case "eos":
                    iValidSpin = 4;
                    break;
            }
            spValid.setSelection(iValidSpin, false);

            String sOrdType = getFromWatch.getStringExtra("orderType").toLowerCase();
            int iOrdTypeSpin = 0;
            switch (sOrdType) {
                case "market":
                    iOrdTypeSpin = 0;
                    break;
                case "limit":
                    iOrdTypeSpin = 1;
                    break;
                case "sl":
                    iOrdTypeSpin = 2;
                    break;
                case "sl-m":
                    iOrdTypeSpin = 3;
                    break;
            }
            spOrdType.setSelection(iOrdTypeSpin, false);

            String sProdType = getFromWatch.getStringExtra("prod").toLowerCase();
            int iProdSpin = 0;
            // For segment "E" the positions assume CNC and MIS first, then CO, BO and MTF in the
            // order initSpinners appends them; other segments start with MIS, then NRML.
            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (sProdType) {
                    case "cnc":
                        iProdSpin = 0;
                        break;
                    case "mis":
                        iProdSpin = 1;
                        break;
                    case "co":
                        iProdSpin = 2;
                        break;
                    case "bo":
                        iProdSpin = 3;
                        break;
                    case "mtf":
                        iProdSpin = 4;
                        break;
                }
            } else {
                switch (sProdType) {
                    case "nrml":
                        iProdSpin = 1;
                        break;
                    case "mis":
                        iProdSpin = 0;
                        break;
                    case "co":
                        iProdSpin = 2;
                        break;
                    case "bo":
                        iProdSpin = 3;
                        break;
                }
            }
            spProduct.setSelection(iProdSpin, false);

            etQty.setText(getFromWatch.getStringExtra("qty"));
            String sPrice = getFromWatch.getStringExtra("price");
            if (!sPrice.equals(""))
                etPrc.setText(sPrice);
            String sTrig_price = getFromWatch.getStringExtra("trgPrc");
            if (!sTrig_price.equals(""))
                etTrgPrc.setText(sTrig_price);
            String sDisclosed = getFromWatch.getStringExtra("dqty");
            if (!sDisclosed.equals(""))
                etDqty.setText(sDisclosed);
            if (getFromWatch.hasExtra("orderNum")) {
                orderNum = getFromWatch.getStringExtra("orderNum");
            }
            if (getFromWatch.hasExtra("mktProtPerc")) {
                mktProtPerc = getFromWatch.getStringExtra("mktProtPerc");
            }

            // The side is fixed to the one the preview used, and both side buttons are disabled.
            if (getFromWatch.getStringExtra("buySell").equalsIgnoreCase("buy")) {
                buy.performClick();
                buy.setEnabled(false);
                sell.setEnabled(false);
            } else {
                sell.performClick();
                buy.setEnabled(false);
                sell.setEnabled(false);
            }

            // Clicking the more/less button expands the extra options when they are collapsed, and
            // shows the trigger and AMO rows as onClick decides.
            findViewById(R.id.btnMoreLessPO).performClick();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

  

    /**
     * Limits the number of digits after a '.' or ',' separator.
     */
    public class DecimalDigitsInputFilter_New implements InputFilter {

        private final int decimalDigits;

        /**
         * Constructor.
         *
         * @param decimalDigits maximum decimal digits
         */
        public DecimalDigitsInputFilter_New(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }

        /**
         * Returns null to accept the input and "" to drop it, limiting only text inserted after an
         * existing separator. With decimalDigits 2, "12.3" accepts another digit (length 4 minus
         * dot index 2 is 2), but "12.34" refuses one (5 minus 2 is 3). A separator typed when one
         * already exists is dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int dotPos = -1;
            int len = dest.length();
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            if (dotPos >= 0) {

                // protects against many dots
                if (source.equals(".") || source.equals(","))
                {
                    return "";
                }
                // if the text is entered before the dot
                if (dend <= dotPos) {
                    return null;
                }
                if (len - dotPos > decimalDigits) {
                    return "";
                }
            }

            return null;
        }
    }


    /**
     * Loads an open position for square-off or add-more. It retitles the screen for square-off,
     * locks product and side to the position's, and fills in the position's quantity, which
     * validate then uses as the square-off ceiling.
     */
    private void fillPositionData(Intent intent){
        try {
            String act  = intent.getAction();
            if (act.equalsIgnoreCase("squareOff") || act.equalsIgnoreCase("squareOff_pos"))
                ((TextView)findViewById(R.id.tvTitlePO)).setText(getString(R.string.square_off_order));

            String bs = intent.getStringExtra("buysell");
            String prod = intent.getStringExtra("product").toLowerCase();

            spProduct.setEnabled(false);

            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (prod) {
                    case "cnc":
                        spProduct.setSelection(0,false);
                        break;
                    case "mis":
                        spProduct.setSelection(1,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        // initSpinners sets StatVar.isCO when it appends CO, so BO sits at
                        // position 3 after CO and at position 2 without it.
                        if (StatVar.isCO)
                            spProduct.setSelection(3,false);
                        else spProduct.setSelection(2,false);
                        break;
                    case "mtf":  //position depends on whether CO and BO are offered
                        // With both CO and BO appended MTF is at 4; with neither it is at 2 when
                        // the list holds more than the two base entries; with only one of them it
                        // is at 3.
                        if (StatVar.isCO && StatVar.isBO)
                            spProduct.setSelection(4,false);
                        else if (!StatVar.isCO && !StatVar.isBO) {
                            if (spProduct.getCount() > 2)
                                spProduct.setSelection(2,false);
                            else spProduct.setSelection(0,false);
                        }else if(StatVar.isCO || StatVar.isBO )
                            spProduct.setSelection(3,false);
                        break;
                }
            } else {  //Derivative
                switch (prod) {
                    case "nrml":
                        spProduct.setSelection(1,false);
                        break;
                    case "mis":
                        spProduct.setSelection(0,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        spProduct.setSelection(3,false);
                        break;
                }
            }

            // Position intents spell the side "buy", while modify intents use "b".
            if (bs.equalsIgnoreCase("buy")) {
                    buy.performClick();
                    buy.setEnabled(false); sell.setEnabled(false);
            }
            else {
                sell.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }

            String qty = intent.getStringExtra("qty");
            etQty.setText(qty);
        } catch (IndexOutOfBoundsException e) {
            Crashlytics.logException(e);
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Loads an order being modified. Old values are stripped of thousands separators so
     * validateModify can compare them numerically; product and side are locked; and the validity
     * list matches the exchange and old order type. The validity listener is detached while
     * adapters are replaced, so those swaps do not run onItemSelected.
     */
    private void fillModifyData(Intent intent){
        try {
            ((TextView)findViewById(R.id.tvTitlePO)).setText(getString(R.string.modify_order));
            String bs = intent.getStringExtra("buysell");
            oldQty =  intent.getStringExtra("qty"); oldQty = oldQty.replaceAll(",","");
            oldQty =  intent.getStringExtra("qty"); oldQty = oldQty.replaceAll(",","");
            oldDQty =  intent.getStringExtra("dqty"); oldDQty = oldDQty.replaceAll(",","");
            oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
            oldOrdType =  intent.getStringExtra("ordType").toLowerCase();
            oldValidity =  intent.getStringExtra("validity");
            orderNum =  intent.getStringExtra("orderNum");
            mktProtPerc = intent.getStringExtra("mktProtPerc");
            nestOrderReqID = intent.getStringExtra("nestOrderReqID");
            exch = intent.getStringExtra("exch");
            isAMO = intent.getBooleanExtra("isAMO",false);
            String prod = intent.getStringExtra("product").toLowerCase();

            spProduct.setEnabled(false);
            spValid.setOnItemSelectedListener(null);

            // This branch covers every exchange except MCX, NCDEX and BSE. Here, SL and SL-M orders are
            // forced to day validity, and both validity and disclosed quantity are locked.
            if (!exch.equalsIgnoreCase("MCX") && !exch.equalsIgnoreCase("NCDEX") && !exch.equalsIgnoreCase("BSE")) {
                if (oldOrdType.equalsIgnoreCase("SL") || oldOrdType.equalsIgnoreCase("SL-M")) {
                    spValid.setSelection(0); //select day validity
                    spValid.setEnabled(false);
                    enableDisableDQ(false);
                }else spValid.setEnabled(true);
            } else if (exch.equalsIgnoreCase("MCX") || exch.equalsIgnoreCase("NCDEX")){
                // Non-stop-loss orders on these exchanges use the five-entry list. A day order
                // keeps position 0, and the other validities map through validityPos to their list
                // positions, with ioc going to 1.
                if(!oldOrdType.equalsIgnoreCase("SL") && !oldOrdType.equalsIgnoreCase("SL-M") ) {
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "ioc":
                            validityPos = 0;
                            break;
                        case "gtc":
                            validityPos = 2;
                            break;
                        case "gtd":
                            validityPos = 3;
                            break;
                        case "eos":
                            validityPos = 4;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(2);
                            break;
                        case 3:
                            spValid.setSelection(3);
                            break;
                        case 4:
                            spValid.setSelection(4);
                            break;
                    }
                } else {
                    // Stop-loss orders use the four-entry stop-loss list, which has no IOC, and do
                    // not take a disclosed quantity.
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "gtc":
                            validityPos = 1;
                            break;
                        case "gtd":
                            validityPos = 2;
                            break;
                        case "eos":
                            validityPos = 3;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(2);
                            break;
                        case 3:
                            spValid.setSelection(3);
                            break;
                    }
                    enableDisableDQ(false);
                }
            }else{
                // On "BSE", stop-loss orders get the two-entry list of day and EOS.
                if(oldOrdType.equalsIgnoreCase("SL") || oldOrdType.equalsIgnoreCase("SL-M")){
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "eos":
                            validityPos = 1;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                    }
                    enableDisableDQ(false);
                }else {
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "eos":
                            validityPos = 2;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(4);
                            break;
                    }
                }
            }


            // The listener is reattached only after all adapter swaps, so later user choices run
            // onItemSelected again.
            spValid.setOnItemSelectedListener(this);

            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (prod) {
                    case "cnc":
                        spProduct.setSelection(0,false);
                        break;
                    case "mis":
                        spProduct.setSelection(1,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        if (StatVar.isCO)
                            spProduct.setSelection(3,false);
                        else spProduct.setSelection(2,false);
                        break;
                    case "mtf":  //position depends on whether CO and BO are offered
                        if (StatVar.isCO && StatVar.isBO)
                            spProduct.setSelection(4,false);
                        else if (!StatVar.isCO && !StatVar.isBO) {
                            if (spProduct.getCount() > 2)
                                spProduct.setSelection(2,false);
                            else spProduct.setSelection(0,false);
                        }else if(StatVar.isCO || StatVar.isBO )
                            spProduct.setSelection(3,false);
                        break;
                }
            } else {  //Derivative
                switch (prod) {
                    case "nrml":
                        spProduct.setSelection(1,false);
                        break;
                    case "mis":
                        spProduct.setSelection(0,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        spProduct.setSelection(3,false);
                        break;
                }
            }


            // posM follows the old order type. Price is loaded only for limit and SL, and the
            // trigger is reread only for SL and SL-M, so unused fields keep their defaults.
            switch (oldOrdType) {
                case "limit":
                    oldPrc =  intent.getStringExtra("price"); oldPrc = oldPrc.replaceAll(",","");
                    posM = 1;
                    break;
                case "sl":
                    oldPrc =  intent.getStringExtra("price"); oldPrc = oldPrc.replaceAll(",","");
                    oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
                    posM = 2;
                    break;
                case "sl-m":
                    oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
                    posM = 3;
                    break;
                default:
                    posM = 0;
            }

            // A second pass sets the validity position without animation from the same old
            // validity, now keyed on the order type. For GTD it also loads the old date and sets
            // up the date picker.
            String oldVal = oldValidity.toLowerCase();
            int validityPos;
            if (exch.equalsIgnoreCase("mcx") || exch.equalsIgnoreCase("ncdex")){
                if (posM == 2 || posM == 3) {
                    switch (oldVal) {
                        case "gtc":
                            validityPos = 1;
                            break;
                        case "gtd":
                            //copy the valid date of the order
                            oldValidDate = intent.getStringExtra("validDate");
                            initDateGTD();
                            validityPos = 2;
                            break;
                        case "eos":
                            validityPos = 3;
                            break;
                        default:
                            validityPos = 0;
                    }
                }else {
                    switch (oldVal) {
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "gtc":
                            validityPos = 2;
                            break;
                        case "gtd":
                            //copy the valid date of the order
                            oldValidDate = intent.getStringExtra("validDate");
                            initDateGTD();
                            validityPos = 3;
                            break;
                        case "eos":
                            validityPos = 4;
                            break;
                        default:
                            validityPos = 0;
                    }
                }
            } else if (exch.equalsIgnoreCase("bse")){
                if (posM == 2 || posM == 3) {
                    switch (oldVal) {
                        case "eos":
                            validityPos = 1;
                            break;
                        default:
                            validityPos = 0;
                    }
                }else {
                    switch (oldVal) {
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "eos":
                            validityPos = 2;
                            break;
                        default:
                            validityPos = 0;
                    }
                }
            }else {
                // Other exchanges fall back to a two-way choice: day at position 0 and anything
                // else at position 1.
                if( oldValidity.equalsIgnoreCase("day")) validityPos = 0; //for other exchanges index 0 is day validity
                else validityPos = 1;
            }
            spValid.setSelection(validityPos, false);

            etQty.setText(oldQty);
            // After the order type is set, market disables price and trigger, limit disables the
            // trigger, SL-M disables the price, and SL keeps both.
            spOrdType.setSelection(posM, false);
            switch (posM) {
                case 0: enableDisablePrc(false); enableDisableTrigPrc(false); break;
                case 1:enableDisableTrigPrc(false);  break;
                case 3:enableDisablePrc(false) ;  break;
            }

            if (!oldPrc.equals("")) etPrc.setText(oldPrc);
            // A zero trigger in any of the listed spellings is left out, so the field stays empty.
            if (!(oldTrgPrc.equals("") || oldTrgPrc.equals("00.00") || oldTrgPrc.equals("0.00") || oldTrgPrc.equals("0.0000") || oldTrgPrc.equals("00.0000"))) etTrgPrc.setText(oldTrgPrc);
            // A disclosed quantity of 0 is not shown.
            if (!oldDQty.equals("") && !oldDQty.equals("0"))  etDqty.setText(oldDQty);
            if (bs.equalsIgnoreCase("b")){
                buy.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }
            else {
                sell.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Prepares the GTD date row. It shows the old valid date if one parses, and installs a click
     * handler that opens a date picker bounded by today and the symbol's expiry; a parse failure
     * is logged and the picker starts from today.
     */
    private void initDateGTD() {
        try {
            calendar = Calendar.getInstance(Locale.US);
            calendar1 = Calendar.getInstance(Locale.US);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                if (oldValidDate != null && !oldValidDate.equals("")) {
                    Date d = sdf.parse(oldValidDate);
                    calendar.setTime(d);
                    tvValidDate.setText(oldValidDate);
                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // The picker opens on the day after the day held in calendar, but in today's month and
            // year; a picked date later replaces all three.
            currYY = calendar1.get(Calendar.YEAR);
            currMM = calendar1.get(Calendar.MONTH);
            currDD1 = calendar1.get(Calendar.DAY_OF_MONTH);
            currMM1 = calendar1.get(Calendar.MONTH);
            currYY1 = calendar1.get(Calendar.YEAR);
            currDD = calendar.get(Calendar.DAY_OF_MONTH);
            currDD += 1;
            // The listener writes the picked date to tvValidDate, where validate and
            // validateModify read it.
            final DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    try {
                        // Only today and earlier days of the current month are rejected here;
                        // earlier dates in other months are blocked by the picker's minimum date.
                        if (selectedYear == currYY1 && selectedMonth == currMM1 && selectedDay <= currDD1) {
                            createDialog("Only future dates allowed!").show();
                            return;
                        } else {
                            currDD = selectedDay;
                            currMM = selectedMonth;
                            currYY = selectedYear;

                            // The month is zero-based. Parsing and formatting again zero-pads the
                            // parts, so day 5 with month index 6 becomes "05-07-" followed by the
                            // year.
                            String date = currDD + "-" + (currMM + 1) + "-" + currYY;
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            try {
                                Date myDate = formatter.parse(String.valueOf(date));
                                date = formatter.format(myDate);
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }

                            tvValidDate.setText(date);

                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            };
            tvValidDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dpd = new DatePickerDialog(PlaceOrder.this, AlertDialog.THEME_HOLO_LIGHT, pickerListener, currYY, currMM, currDD);
                        dpd.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
                        // Setting the minimum one second before now keeps today selectable in the
                        // widget; the listener then rejects it.
                        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        // The expiry text is parsed as dd-MMM-yyyy when it contains a dash,
                        // otherwise as ddMMMyy.
                        SimpleDateFormat sdf = new SimpleDateFormat(object.getExpDate().contains("-") ? "dd-MMM-yyyy" : "ddMMMyy", Locale.US);
                        String selOrdType = spValid.getSelectedItem().toString().trim();
                        // The expiry date is read as ddMMMyy from the scrip master or dd-MMM-yyyy
                        // from the search, unlike the dd-MM-yyyy validity date. If it fails to
                        // parse, the exception is logged and the picker is not shown.
                        Date max = sdf.parse(object.getExpDate());
                        // Upper bound: "NCDEX" symbols get six days from today whatever their
                        // expiry. Other exchanges starting with "N" get the earlier of the expiry
                        // and six days from today for GTD or GTDys. All others get the expiry.
                        if (object.getExch() != null && !object.getExch().equals("") && object.getExch().equalsIgnoreCase("NCDEX")) {
                            Calendar maxC = Calendar.getInstance();
                            // Calendar is lenient by default, so a day of year past the end of the
                            // year rolls into the next year.
                            maxC.set(Calendar.DAY_OF_YEAR, maxC.get(Calendar.DAY_OF_YEAR) + 6);
                            max = maxC.getTime();
                        } else if (object.getExch().startsWith("N")) {
                            if (selOrdType.equalsIgnoreCase("gtdys") || selOrdType.equalsIgnoreCase("gtd")) {
                                Calendar maxC = Calendar.getInstance();
                                maxC.set(Calendar.DAY_OF_YEAR, maxC.get(Calendar.DAY_OF_YEAR) + 6);
                                Date maxtemp = maxC.getTime();
                                if (max.after(maxtemp))
                                    max = maxtemp;
                            }
                        }
                        dpd.getDatePicker().setMaxDate(max.getTime());
                        dpd.show();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            llDatePO.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnPreviewPO:
                    validate();
                    break;
                case R.id.btnMoreLessPO:
                    LinearLayout llmoreOptions = (LinearLayout) findViewById(R.id.llmoreOptionsPO);
                    LinearLayout llTrg = (LinearLayout) findViewById(R.id.llTrgPrcPO);
                    Button b = (Button) v;
                    LinearLayout llAMO = (LinearLayout) findViewById(R.id.llAMOPO);
                    // Expanding shows the trigger row for SL types and CO. It shows the AMO row
                    // unless the order is a modify or an after-market order, or the product is BO
                    // or CO.
                    if (llmoreOptions.getVisibility() == View.GONE) {
                        llmoreOptions.setVisibility(View.VISIBLE);
                        if (getOrderType().startsWith("SL") || (getProduct()).equalsIgnoreCase("CO")) {
                            llTrg.setVisibility(View.VISIBLE);
                        } else {
                            llTrg.setVisibility(View.GONE);
                        }
                        b.setText(getString(R.string.lessFields));
                        String strProd = getProduct();
                        if (getIntent().getAction().equalsIgnoreCase("modify") || isAMO || strProd.equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
                            llAMO.setVisibility(View.GONE);
                        } else {
                            llAMO.setVisibility(View.VISIBLE);
                        }
                    } else if (llmoreOptions.getVisibility() == View.VISIBLE) {
                        llmoreOptions.setVisibility(View.GONE);
                        // Collapsing still leaves the trigger row visible for SL types and CO, and
                        // the AMO row visible while AMO is checked.
                        if (!getOrderType().startsWith("SL")) {
                            llTrg.setVisibility(View.GONE);
                        }
                        if (getProduct().equalsIgnoreCase("co")) {
                            llTrg.setVisibility(View.VISIBLE);
                        }
                        if (!checkAMO.isChecked()) {
                            llAMO.setVisibility(View.GONE);
                        }
                        b.setText(getString(R.string.moreFields));
                    }
                    break;
                case R.id.buyPO:
                    buy.setSelected(true);
                    sell.setSelected(false);
                    // For SL types, CO and BO, a side change clears the trigger and shows that
                    // side's range. It does so only once prices have loaded and not during a
                    // modify, so an existing order's trigger survives.
                    if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(0);
                        }
                    } else if (getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(0);
                        }
                    } else {
                        // For other order types a buy click always clears the trigger.
                        etTrgPrc.setText("");
                    }
                    break;

                case R.id.sellPO:
                    sell.setSelected(true);
                    buy.setSelected(false);
                    if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(1);
                        }
                    } else if (getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(1);
                        }
                    } else {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify"))
                            etTrgPrc.setText("");

                    }
                    break;

                case R.id.imgBackPO:
                    onBackPressed();
                    break;
                case R.id.posQtyPO:
                    negQty.setPressed(false);
                    posQty.setPressed(true);
                    changeValue(1);
                    break;
                case R.id.negQtyPO:
                    negQty.setPressed(true);
                    posQty.setPressed(false);
                    changeValue(0);
                    break;

                case R.id.posPrcPO:
                    negPrc.setPressed(false);
                    posPrc.setPressed(true);
                    changeValue(3);
                    break;
                case R.id.negPrcPO:
                    negPrc.setPressed(true);
                    posPrc.setPressed(false);
                    changeValue(2);
                    break;
                case R.id.posTrigPrcPO:
                    negTrigPrc.setPressed(false);
                    posTrigPrc.setPressed(true);
                    changeValue(5);
                    break;
                case R.id.negTrigPrcPO:
                    negTrigPrc.setPressed(true);
                    posTrigPrc.setPressed(false);
                    changeValue(4);
                    break;
                case R.id.posDQPO:
                    negDQ.setPressed(false);
                    posDQ.setPressed(true);
                    changeValue(7);
                    break;
                case R.id.negDQPO:
                    negDQ.setPressed(true);
                    posDQ.setPressed(false);
                    changeValue(6);
                    break;
                case R.id.posMktProtPO:
                    negMktProt.setPressed(false);
                    posMktProt.setPressed(true);
                    changeValue(15);
                    break;
                case R.id.negMktProtPO:
                    negMktProt.setPressed(true);
                    posMktProt.setPressed(false);
                    changeValue(14);
                    break;
                case R.id.posSqOffSellBO:
                    changeValue(9);
                    break;
                case R.id.negSqOffSellBO:
                    changeValue(8);
                    break;
                case R.id.posSLSellBO:
                    changeValue(11);
                    break;
                case R.id.negSLSellBO:
                    changeValue(10);
                    break;
                case R.id.posTSLSellBO:
                    changeValue(13);
                    break;
                case R.id.negTSLSellBO:
                    changeValue(12);
                    break;
                // The checkbox state is driven by ischck. Turning it on enables the trailing
                // stop-loss steppers and field; turning it off disables them and clears the field.
                case R.id.cbTSLBO:
                    if (!ischck) {
                        cbTSLBO.setChecked(true);
                        (findViewById(R.id.posTSLSellBO)).setEnabled(true);
                        (findViewById(R.id.negTSLSellBO)).setEnabled(true);
                        etTSLBO.setEnabled(true);
                        ischck = true;
                    } else {
                        cbTSLBO.setChecked(false);
                        (findViewById(R.id.posTSLSellBO)).setEnabled(false);
                        (findViewById(R.id.negTSLSellBO)).setEnabled(false);
                        etTSLBO.setEnabled(false);
                        etTSLBO.setText("");
                        ischck = false;
                    }
                    break;
                // These two radio buttons are kept exclusive by hand; validate sends ATP when
                // rbAtp_BO is checked and LTP otherwise.
                case R.id.rbLtp_BO:
                    ((RadioButton) findViewById(R.id.rbAtp_BO)).setChecked(false);
                    break;
                case R.id.rbAtp_BO:
                    ((RadioButton) findViewById(R.id.rbLtp_BO)).setChecked(false);
                    break;
                // Switching an offset between ticks and absolute price clears its value, because
                // the value's meaning changes.
                case R.id.rbAbsSLBO:
                    rbTickSL.setChecked(false);
                    etSLBO.setText("");
                    break;
                case R.id.rbTickSLBO:
                    rbAbsSL.setChecked(false);
                    etSLBO.setText("");
                    break;
                case R.id.rbAbsSOBO:
                    rbTickSO.setChecked(false);
                    etSqOffBO.setText("");
                    break;
                case R.id.rbTickSOBO:
                    rbAbsSO.setChecked(false);
                    etSqOffBO.setText("");
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			String selected = parent.getSelectedItem().toString().trim();
			// ignore re-selection of the position already handled for this spinner
			if (parent.getTag() != null && parent.getTag().toString().equals("" + position))
				return;
			LinearLayout llAMO = (LinearLayout) findViewById(R.id.llAMOPO);
			LinearLayout llDate = (LinearLayout) findViewById(R.id.llDatePO);
			switch (parent.getId()) {

			case R.id.spinOrdTypePO:

				// MARKET clears and disables the price and gives market protection its default;
				// the trigger stays for CO. Disclosed quantity is allowed unless the segment is
				// "D" or the validity is IOC.
				if (selected.equalsIgnoreCase("MARKET")) {
					etPrc.setText("");
					enableDisablePrc(false);
					enableDisableMktProt(true);
					if (!getProduct().equalsIgnoreCase("co")) {
						etTrgPrc.setText("");
						enableDisableTrigPrc(false);
						spValid.setEnabled(true);
					}
					// For CO and BO, cover-range polling restarts.
					if (getProduct().equalsIgnoreCase("co") || getProduct().equalsIgnoreCase("bo"))
						startThreadTrigger();
					if (!object.getSeg().equalsIgnoreCase("D")
							&& !getValidity().equalsIgnoreCase("ioc")) {
						enableDisableDQ(true);
					} else {
						enableDisableDQ(false);
					}
					if (object.getExch().equalsIgnoreCase("BSE")) {
						// A count other than 3 means a stop-loss list is loaded. The full
						// three-entry list replaces it with the listener detached, and for a
						// modify the old validity is reselected.
						if (validAdapter.getCount() != 3) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "ioc":
									spValid.setSelection(1);
									break;
								case "eos":
									spValid.setSelection(2);
									break;
								}
								spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					} else if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						// A count other than 5 means the four-entry stop-loss list is loaded, so
						// the five-entry list replaces it.
						if (validAdapter.getCount() != 5) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "ioc":
									spValid.setSelection(1);
									break;
								case "gtc":
									spValid.setSelection(2);
									break;
								case "gtd":
									spValid.setSelection(3);
									break;
								case "eos":
									spValid.setSelection(4);
									break;
								}
								spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					}
				} else if (selected.equalsIgnoreCase("LIMIT")) {
					// LIMIT prefills the price from the displayed price (currency sign, commas and
					// spaces removed), then from the polled LTP when not modifying, then from the
					// entry-price override when set. The last assignment that runs wins.
					String targetprice = tvPrice.getText().toString().trim();
					if (!targetprice.equals("0.00")) {
						targetprice = targetprice.replace("\u20b9", "").replace(",", "").replace(" ", "");
						if (targetprice != null && !iAction.equalsIgnoreCase("modify")) {
							etPrc.setText(targetprice);
							etPrc.setSelection(etPrc.length());
						}
					}
					if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
						etPrc.setText(valObj.getLtp());
					if(this.targetprice!=0.0)
						etPrc.setText(""+this.targetprice);
					enableDisablePrc(true);
					enableDisableMktProt(false);
					if (!getProduct().equalsIgnoreCase("co") && valObj!=null && !iAction.equalsIgnoreCase("modify")) {
						etTrgPrc.setText("");
						enableDisableTrigPrc(false);
					}
					// Disclosed quantity is disabled in segment "D"; outside it, it is enabled
					// unless the validity is IOC.
					if (object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(false);
					}
					if (getProduct().equalsIgnoreCase("co") || getProduct().equalsIgnoreCase("bo"))
						startThreadTrigger();
					if (!object.getSeg().equalsIgnoreCase("D")
							&& !getValidity().equalsIgnoreCase("ioc")) {
						enableDisableDQ(true);
					}
					if (getProduct().equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
						if (object.getSeg().equalsIgnoreCase("D"))
							enableDisableDQ(false);
					}
					if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 3) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "ioc":
									spValid.setSelection(1);
									break;
								case "eos":
									spValid.setSelection(2);
									break;
								}
								if (!getProduct().equalsIgnoreCase("co") && !getProduct().equalsIgnoreCase("bo"))
									spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					} else {
						// For a modify, the full list returns with the old validity selected. The
						// next block does the same for new orders, where the empty old validity
						// matches nothing and position 0 remains.
						if (!oldValidity.equals("")
								&& validAdapter.getCount() != 5
								&& (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex"))) {
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							switch (oldValidity.toLowerCase()) {
							case "ioc":
								spValid.setSelection(1);
								break;
							case "gtc":
								spValid.setSelection(2);
								break;
							case "gtd":
								spValid.setSelection(3);
								break;
							case "eos":
								spValid.setSelection(4);
								break;
							}
						}
						if (validAdapter.getCount() != 5
								&& (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex"))) {
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							switch (oldValidity.toLowerCase()) {
							case "ioc":
								spValid.setSelection(1);
								break;
							case "gtc":
								spValid.setSelection(2);
								break;
							case "gtd":
								spValid.setSelection(3);
								break;
							case "eos":
								spValid.setSelection(4);
								break;
							}
						}
						// CO and BO orders stay at validity position 0 with the spinner locked.
						if (getProduct().equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
							spValid.setEnabled(false);
							spValid.setSelection(0, false);
						} else
							spValid.setEnabled(true);
						if (!getProduct().equalsIgnoreCase("co") && !getProduct().equalsIgnoreCase("bo"))
							spValid.setEnabled(true);
					}
				} else if (selected.equalsIgnoreCase("SL")) {
					// SL prefills the price from the displayed price, even during a modify, then
					// from the polled LTP when not modifying. It enables the trigger, turns
					// disclosed quantity and market protection off, and starts cover-range
					// polling.
					String targetprice = tvPrice.getText().toString().trim();
					if (!targetprice.equals("0.00")) {
						targetprice = targetprice.replace("\u20b9", "").replace(",", "").replace(" ", "");
						etPrc.setText(targetprice);
						etPrc.setSelection(etPrc.length());
					}
					if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
						etPrc.setText(valObj.getLtp());
					enableDisablePrc(true);
					enableDisableTrigPrc(true);
					enableDisableDQ(false);
					enableDisableMktProt(false);
					startThreadTrigger();
					if (getOrderType().equalsIgnoreCase("SL")) {
						if(sell.isSelected()){
							if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
								etTrgPrc.setText("");

						}else{
							if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
								etTrgPrc.setText("");

						}
					}
					// Exchanges with stop-loss validity choices get the four-entry list, and "BSE"
					// gets the two-entry list; everywhere else the validity is forced to position
					// 0 and locked.
					if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						if (validAdapter.getCount() != 4) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "gtc":
									spValid.setSelection(1);
									break;
								case "gtd":
									spValid.setSelection(2);
									break;
								case "eos":
									spValid.setSelection(3);
									break;
								}
							}
							spValid.setEnabled(true);
							spValid.setOnItemSelectedListener(this);
						}
					} else if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 2) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "eos":
									spValid.setSelection(1);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else {
						spValid.setSelection(0);
						spValid.setEnabled(false);
					}
				} else if (selected.equalsIgnoreCase("SL-M")) {
					// SL-M clears and disables the price, enables the trigger, and shows market
					// protection with its default. The validity lists follow the same rules as for
					// SL.
					etPrc.setText("");
					enableDisablePrc(false);
					enableDisableTrigPrc(true);
					enableDisableDQ(false);
					enableDisableMktProt(true);
					startThreadTrigger();
					if (getOrderType().equalsIgnoreCase("SL-M")) {
						if(sell.isSelected()){
							etTrgPrc.setText("");
						}else{
							etTrgPrc.setText("");

						}
					}
					if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						if (validAdapter.getCount() != 4) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "gtc":
									spValid.setSelection(1);
									break;
								case "gtd":
									spValid.setSelection(2);
									break;
								case "eos":
									spValid.setSelection(3);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 2) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "eos":
									spValid.setSelection(1);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else {
						spValid.setSelection(0);
						spValid.setEnabled(false);
					}
				}
				break;


			case R.id.spinProdPO:

				// CO switches the order-type list to the IOC variant at position 1, prefills the
				// price from the displayed price, shows the trigger and its range rows, locks
				// validity at position 0, and starts cover-range polling.
				if (selected.equalsIgnoreCase("CO")) {
					llAMO.setVisibility(View.GONE);
					isCOProd = true;
					check = true;
					enableDisablePrc(true);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeIOC_O,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
					spOrdType.setEnabled(true);
					spOrdType.setSelection(1, false);
					String targetprice2 = tvPrice.getText().toString().trim();
					if (!targetprice2.equals("0.00")) {
						targetprice2 = targetprice2.replace("\u20b9", "").replace(",", "").replace(" ", "");
						etPrc.setText(targetprice2);
						etPrc.setSelection(etPrc.length());
					}
					enableDisableTrigPrc(true);
					spValid.setSelection(0, false);
					spValid.setEnabled(false);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					findViewById(R.id.llBOPO).setVisibility(View.GONE);
					// The loading dialog is shown and dismissed within this same call.
					Dialog ld = new StatUI(PlaceOrder.this).createLoadingDialog(getString(R.string.stdLoad), "");
					ld.show();

					llTriggerRangePO.setVisibility(View.VISIBLE);
					lltrigTitlePO.setVisibility(View.VISIBLE);
					startThreadTrigger();

					// With no side chosen, CO defaults to buy, and the range view shows the chosen
					// side.
					if(!sell.isSelected())
						buy.setSelected(true);
					if(buy.isSelected()){
						switchRangePO.setDisplayedChild(0);
					}else{
						switchRangePO.setDisplayedChild(1);
					}
					ld.dismiss();
				}
				else if (selected.equalsIgnoreCase("BO")) {
					// BO fixes the order type at position 1 and locks it, turns the trigger off,
					// shows the bracket-order panel, and locks validity at position 0. Its views
					// and click listeners are bound here, and validate and changeValue rely on
					// that.
					killTrgDataTimer();
					llAMO.setVisibility(View.GONE);
					llTriggerRangePO.setVisibility(View.GONE);
					lltrigTitlePO.setVisibility(View.GONE);
					isCOProd = false;
					spOrdType.setSelection(1, false);
					spOrdType.setEnabled(false);
					enableDisablePrc(true);
					enableDisableTrigPrc(false);
					startThreadTrigger();
					findViewById(R.id.llBOPO).setVisibility(View.VISIBLE);
					spValid.setSelection(0, false);
					spValid.setEnabled(false);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					findViewById(R.id.llAMOPO).setVisibility(View.GONE);



					etSqOffBO = findViewById(R.id.etSqOffBO);
					etSLBO = findViewById(R.id.etSLBO);
					etTSLBO = findViewById(R.id.etTSLBO);
					cbTSLBO = findViewById(R.id.cbTSLBO);
					rbAbsSL = findViewById(R.id.rbAbsSLBO);
					rbTickSL = findViewById(R.id.rbTickSLBO);
					rbAbsSO = findViewById(R.id.rbAbsSOBO);
					rbTickSO = findViewById(R.id.rbTickSOBO);
					findViewById(R.id.posTSLSellBO).setEnabled(false);
					findViewById(R.id.negTSLSellBO).setEnabled(false);

					etTSLBO.setEnabled(false);

					rbAbsSL.setOnClickListener(this);
					rbTickSL.setOnClickListener(this);
					rbAbsSO.setOnClickListener(this);
					rbTickSO.setOnClickListener(this);
					cbTSLBO.setOnClickListener(this);
				}
				else {
					// Other products stop trigger polling and restore the standard four-entry
					// order-type list, selecting the modified order's type or LIMIT. SL types
					// start trigger polling again below.
					killTrgDataTimer();
					llTriggerRangePO.setVisibility(View.GONE);
					isCOProd = false;
					spOrdType.setEnabled(true);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeO,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
					if (getIntent().getAction().equalsIgnoreCase("modify"))
						spOrdType.setSelection(posM);
					else
						spOrdType.setSelection(1);
					enableDisableTrigPrc(false);
					findViewById(R.id.llBOPO).setVisibility(View.GONE);
					spValid.setEnabled(true);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
						enableDisableDQ(false);
						enableDisableTrigPrc(true);
						// exch is set only for modifies. When it is "mcx", "bse" or empty, the
						// validity is left alone; otherwise SL types force it to position 0 and
						// lock it.
						if (exch.equalsIgnoreCase("mcx") || exch.equalsIgnoreCase("bse") || exch.equalsIgnoreCase("")
								);
						else {
							spValid.setSelection(0);
							spValid.setEnabled(false);
						}
						// Symbols on "NSE" always get validity position 0, locked, for SL types.
						if (object.getExch().equalsIgnoreCase("NSE")) {
							spValid.setSelection(0);
							spValid.setEnabled(false);
						}
						startThreadTrigger();
					}
					if (getValidity().equalsIgnoreCase("IOC")) {
						enableDisableDQ(false);
					}
					// When the extra options are expanded, the AMO row returns for these products.
					if (findViewById(R.id.llmoreOptionsPO).getVisibility() == View.VISIBLE) {
						findViewById(R.id.llAMOPO).setVisibility(View.VISIBLE);
					}
				}
				break;

			case R.id.spinValidPO:
				// The order-type position is read before the IOC branch replaces the order-type
				// adapter, which would reset it.
				int selection = spOrdType.getSelectedItemPosition();
				Validity = selected;
				// IOC turns off trigger and disclosed quantity, hides the date row, and shrinks
				// the order types to the IOC list.
				if (selected.equalsIgnoreCase("IOC")) {
					enableDisableTrigPrc(false);
					enableDisableDQ(false);
					llDate.setVisibility(View.GONE);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeIOC_O,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
				} else {
					// Positions 2 and 3 are SL and SL-M in the standard list. They enable the
					// trigger and, outside segment "D", disable disclosed quantity.
					int selectionTag = spOrdType.getSelectedItemPosition();
					spValid.getSelectedItemPosition();
					if(selectionTag==2 || selectionTag==3){
						enableDisableTrigPrc(true);
					}
					if (!object.getSeg().equalsIgnoreCase("D")) {
						if (selectionTag==2 || selectionTag==3) {
							enableDisableDQ(false);
						}else {
							enableDisableDQ(true);
						}
					}
					// Leaving IOC restores the four-entry order-type list unless the product is
					// CO, which keeps its own list.
					if(otAdapter.getCount()!=4){
						if(!getProduct().equalsIgnoreCase("co")){
							otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeO,
									R.layout.sp_ord_type);
							otAdapter.setDropDownViewResource(R.layout.splist);
							spOrdType.setAdapter(otAdapter);
						}
					}

					// GTC, DAY and EOS hide the date row; GTD and GTDys show it through
					// initDateGTD.
					if(selected.equalsIgnoreCase("GTC") || selected.equalsIgnoreCase("DAY")
								|| selected.equalsIgnoreCase("EOS")){
						llDate.setVisibility(View.GONE);
					}

					else if (selected.equalsIgnoreCase("GTD") ||
							selected.equalsIgnoreCase("GTDys")) {
						initDateGTD();

					}
				}
				// During a modify, the order type captured above is reselected and stored as that
				// spinner's tag, so the resulting callback matches the tag and is ignored.
				if ((selection == 0 || selection == 1 || selection == 2 || selection == 3) && getIntent().getAction().equalsIgnoreCase("modify")) {
					spOrdType.setSelection(selection);
					spOrdType.setTag(selection);
				}
				break;
			default:
				break;

			}
			// Recording the handled position makes a repeated callback for the same position
			// return early.
			parent.setTag(position);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
	}

	/**
	 * One-shot request for the buy-side cover range. The symbol is mapped to the service's
	 * exchange code and encrypted into jData, and the reply sets bCoverValueMin and bCoverValueMax
	 * along with the buy range and percentage texts.
	 */
	private void callTriggerAPIBUY() {
		try {
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref, StatVar.encodedID_pref));
			
			JSONObject obj = new JSONObject();

			// Map the symbol's exchange/segment to the exchange code expected by the service
			String exchange = object.getExch();
			String segment = object.getSeg();
			String tradeSym = object.getSecID();
			// Segment "C" maps to CDS and "E" keeps the exchange; other segments map by the
			// exchange's first letter. For "M" on an "N" exchange the trade symbol replaces the
			// security id.
			if (segment.equalsIgnoreCase("C")) {
				exchange = "CDS";
			} else if (segment.equalsIgnoreCase("E")) {

			} else if (exchange.startsWith("N")) {
				if (segment.equalsIgnoreCase("M")) {
					exchange = "NCDEX";
					tradeSym = object.getTradeSym();
				} else
					exchange = "NFO";
			} else if (exchange.startsWith("B"))
				exchange = "BFO";
			else if (exchange.startsWith("M"))
				exchange = "MCX";
			
			try {
				obj.put("Exchange", exchange);
				obj.put("Symbol", tradeSym);
				obj.put("Transtype", "B");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(PlaceOrder.this,obj.toString());
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("jKey", jKey);
			parms.put("jData", jData);
			VolleyStringRequestJobject strReq = new VolleyStringRequestJobject(Request.Method.POST,
					url, parms, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try{
							String stat = response.getString("stat").trim();
							if (stat.equalsIgnoreCase("Not_Ok")) {
								String Emsg = response.getString("Emsg");
								if (Emsg.equalsIgnoreCase("Session Expired")) {
									StatMethod.sessionExpired(PlaceOrder.this);
								} else {
									showError(Emsg);
								}
							} else if (stat.equalsIgnoreCase("Ok")) {
								// Ltp and Decprc are parsed only so that a missing or malformed
								// field throws; only Coverprc is used.
								Double.parseDouble(response.getString("Ltp").trim());
								String TriggerPriceRange = response.getString(
										"TriggerPriceRange").trim();
								response.getInt("Decprc");
								double Coverprc = response.getDouble("Coverprc");
								// calcBuySellVNS first sets the bounds from the polled LTP, then
								// the server's range text overwrites them. Splitting
								// "196.00-200.00" on '-' gives 196.0 and 200.0.
								calcBuySellVNS(Double.parseDouble(valObj.getLtp()),
										Coverprc, true);
								tvBuyRangePO.setText(TriggerPriceRange);

								String[] sep = TriggerPriceRange.split("-");
								bCoverValueMin = Double.parseDouble(sep[0]);
								bCoverValueMax = Double.parseDouble(sep[1]);

								// The percentage is shown with the price format df.
								tvBuyPerPO.setText(df.format(Coverprc) + "%");

							}
							}catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});

			addToRequestQueue(strReq);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Computes the lower cover bound on the price scaled by multiplier times 10^decPrc, and moves
	 * it up to the tick size when the scaled value is off the tick. With LTP 100, cover 2.5 %,
	 * decPrc 2, multiplier 1 and tick 5, the bound is 97.5, scaled 9750, remainder 0, so it stays
	 * 97.5; the upper bound is the LTP.
	 */
	private void calcBuyKarvy(double ltp, int decPrc, double coverPrc) {

		try {
			double mul, dec;
			long multiplier = object.getMultiplier();
			double tickSize = object.getTickSize();
			mul = multiplier;
			dec = Math.pow(10, decPrc);
			
			// Lower cover value, aligned to the tick size on the scaled price
			double coverValue_1 = ltp - ((coverPrc * ltp) / 100);
			double coverValue_2 = coverValue_1 * (mul * dec);
			double coverValue_3 = Math.round(coverValue_2);
			double cmp1 = coverValue_3 % tickSize;
			if (cmp1 != 0)
				coverValue_1 = (((coverValue_2) - cmp1) + tickSize)
						/ (mul * dec);
			
			
			bCoverValueMin=coverValue_1;
			bCoverValueMax=ltp;
			
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Cover bounds from a percentage of LTP: LTP 200 with 2 % gives a buy range of 196 to 200 and
	 * a sell range of 200 to 204.
	 */
	private void calcBuySellVNS(double ltp, double coverPrc, boolean isBuy) {
		double result = (coverPrc / 100) * ltp;
		try {
			if (isBuy) {
				bCoverValueMin = (ltp - result);
				bCoverValueMax = ltp;
				// Upper range == LTP
			} else {
				sCoverValueMin = ltp;
				sCoverValueMax = ltp + result;
				// Lower range == LTP
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	/**
	 * Sell-side counterpart of callTriggerAPIBUY. Unlike the buy request, it maps every non-"C",
	 * non-"E" symbol on an "N" exchange to NFO and always sends the security id.
	 */
	private void callTriggerAPISELL() {
		try {
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref, StatVar.encodedID_pref));
			
			JSONObject obj = new JSONObject();

			// Map the symbol's exchange/segment to the exchange code expected by the service
			String exchange = object.getExch();
			String segment = object.getSeg();
			if (segment.equalsIgnoreCase("C")) {
				exchange = "CDS";
			} else if (segment.equalsIgnoreCase("E")) {

			} else if (exchange.startsWith("N"))
				exchange = "NFO";
			else if (exchange.startsWith("B"))
				exchange = "BFO";
			else if (exchange.startsWith("M"))
				exchange = "MCX";
			
			
			try {
				obj.put("Exchange", exchange);
				obj.put("Symbol", object.getSecID());
				obj.put("Transtype", "S");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(PlaceOrder.this,obj.toString());
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("jKey", jKey);
			parms.put("jData", jData);
			VolleyStringRequestJobject strReq = new VolleyStringRequestJobject(Request.Method.POST,
					url, parms,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try{
							String stat = response.getString("stat").trim();
							if (stat.equalsIgnoreCase("Not_Ok")) {
								String Emsg = response.getString("Emsg");
								if (Emsg.equalsIgnoreCase("Session Expired")) {
									StatMethod.sessionExpired(PlaceOrder.this);
								} else {
									showError(Emsg);
								}
							} else if (stat.equalsIgnoreCase("Ok")) {
								Double.parseDouble(response.getString("Ltp").trim());
								String TriggerPriceRange = response.getString(
										"TriggerPriceRange").trim();
								response.getInt("Decprc");
								double Coverprc = response.getDouble("Coverprc");
								calcBuySellVNS(Double.parseDouble(valObj.getLtp()),
										Coverprc, false);

								// As on the buy side, the server's range overwrites the bounds
								// just computed.
								String[] sep = TriggerPriceRange.split("-");
								sCoverValueMin = Double.parseDouble(sep[0]);
								sCoverValueMax = Double.parseDouble(sep[1]);

								tvSellRangePO.setText(TriggerPriceRange);

								tvSellPerPO.setText(df.format(Coverprc) + "%");
							}
							}catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});

			addToRequestQueue(strReq);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Computes the upper cover bound for sells and aligns it down to the tick on the scaled price.
	 * With LTP 100, cover 2.5 %, decPrc 2, multiplier 1 and tick 5, the scaled value 10250 has
	 * remainder 0, so the range is 100 to 102.5.
	 */
	private void calcSellKarvy(double ltp, int decPrc, double coverPrc) {

		try {
			double mul, dec;
			long multiplier = object.getMultiplier();
			double tickSize = object.getTickSize();

			mul = multiplier;
			dec = Math.pow(10, decPrc);
			// Upper cover value, aligned to the tick size on the scaled price
			double coverValue_1 = (coverPrc / 100) * ltp + ltp;
			double coverValue_2 = coverValue_1 * (mul * dec);
			double coverValue_3 = Math.round(coverValue_2);
			double cmp1 = coverValue_3 % tickSize;
			if (cmp1 != 0)
				coverValue_1 = ((coverValue_2) - cmp1) / (mul * dec);

			sCoverValueMin=ltp;
			sCoverValueMax=coverValue_1;
			
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	
	/**
	 * Shows the server's error text in a one-button dialog.
	 */
	private void showError(String message) {
		Dialog ErrorDialog= new StatUI(PlaceOrder.this).createOneBtnDialog(true, message);
		ErrorDialog.show();
	}

	/**
	 * Every request from this screen goes onto the application's shared Volley queue with TAG as
	 * its tag.
	 */
	private void addToRequestQueue(Request<?> req) {

		try {
			req.setTag(TAG);
			((MyApplication) getApplication()).getQueue().add(req);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * These getters read the visible spinner text, so comparisons elsewhere match array strings
	 * such as CO, SL-M or IOC.
	 */
	private String getProduct() {
		return spProduct.getSelectedItem().toString().trim();
	}

	private String getValidity() {
		return spValid.getSelectedItem().toString().trim();
	}

	private String getOrderType() {
		return spOrdType.getSelectedItem().toString().trim();
	}

	/**
	 * Builds the product list from the segment's base array, appending CO, BO and MTF in that
	 * order when the exchange-plus-segment product map lists them. It then builds the order-type
	 * list with LIMIT selected and the validity list for the exchange. Without any cached map it
	 * starts a default login, whose callback rebuilds the product spinner.
	 */
	private void initSpinners() {
		try {
			ArrayList<String> orderList;
			List<String> prodmap = null;

			object.getExch().toUpperCase();
			spProduct = (Spinner) findViewById(R.id.spinProdPO);
			((MyApplication) getApplication()).getOrderList();
			switch (object.getSeg().toUpperCase()) {
			case "E":
				orderList = new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.prodEQ_O)));
				break;

			default:
				orderList = new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.prodFO_O)));
				break;
			}
			String exch_seg = object.getExch() + object.getSeg();
			prodmap = ((MyApplication) this.getApplication()).getProdMap(exch_seg);

			try {
				if (prodmap == null || prodmap.equals("")) {
					// Falls back to the static product map that successDefaultLogin fills.
					prodmap = StatVar.productmap.get(exch_seg);
				}

				if (prodmap == null || prodmap.equals("")) {

					if (null == loginQAP) {
						loginQAP = new LoginQAP(this);
					}
					String clientCode = StatMethod.getStrPref(PlaceOrder.this,StatVar.loginID_Pref, StatVar.loginID_Pref);
					loginQAP.getDefaultLogin(clientCode);

				}
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
				// showspinners builds the same spinners from the application's map alone.
				showspinners();
			}

			try {
				if (prodmap != null) {

					if (prodmap.contains("CO")) {
						orderList.add("CO");
						// fillPositionData and fillModifyData read these static flags to find
						// product positions.
						StatVar.isCO = true;
					}
					if (prodmap.contains("BO")) {
						orderList.add("BO");
						StatVar.isBO = true;
					}
					if (prodmap.contains("MTF")) {
						orderList.add("MTF");
						StatVar.isMTF = true;
					}
				}
				
				ArrayAdapter<String> prodadapter = new ArrayAdapter<String>(
						PlaceOrder.this, R.layout.sp_prod_valid, orderList);
				prodadapter.setDropDownViewResource(R.layout.splist);
				spProduct.setAdapter(prodadapter);

				spProduct.getAdapter().getCount();

				spOrdType = (Spinner) findViewById(R.id.spinOrdTypePO);

				otAdapter = ArrayAdapter.createFromResource(this,
						R.array.ordTypeO, R.layout.sp_ord_type);
				otAdapter.setDropDownViewResource(R.layout.splist);

				spOrdType.setAdapter(otAdapter);

				spOrdType.setSelection(1);

				if (object.getExch().equalsIgnoreCase("MCX")
						|| object.getExch().equalsIgnoreCase("NCDEX")) {
					spValid = (Spinner) findViewById(R.id.spinValidPO);

					validAdapter = ArrayAdapter.createFromResource(this,
							R.array.validO_mcx, R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					
					spValid.setAdapter(validAdapter);
				} else {
					if (object.getExch().equalsIgnoreCase("BSE")) {
						spValid = (Spinner) findViewById(R.id.spinValidPO);

						validAdapter = ArrayAdapter.createFromResource(this,
								R.array.validO_bse, R.layout.sp_prod_valid);
						validAdapter.setDropDownViewResource(R.layout.splist);
						
						spValid.setAdapter(validAdapter);
					} else {
						spValid = (Spinner) findViewById(R.id.spinValidPO);

						validAdapter = ArrayAdapter.createFromResource(this,
								R.array.validO, R.layout.sp_prod_valid);
						validAdapter.setDropDownViewResource(R.layout.splist);
						
						spValid.setAdapter(validAdapter);

					}
				}

				spProduct.setOnItemSelectedListener(this);
				spOrdType.setOnItemSelectedListener(this);
				spValid.setOnItemSelectedListener(this);
				// The order type is reselected at LIMIT after the listeners attach, and once more
				// after the saved product is restored.
				spOrdType.setSelection(1);
				
				// Restore the last used product for the segment, if any
				if ((object.getSeg().equals("E")) && StatMethod.hasPrefKey(this, StatVar.prodEq, StatVar.prodEq)) {
					// indexOf gives -1 when the saved product is not in this list, which leaves
					// the default selection.
					int pos_eq = orderList.indexOf(StatMethod.getStrPref(this, StatVar.prodEq, StatVar.prodEq));
					if (pos_eq != -1) {
						spProduct.setSelection(pos_eq);
					} 
				}
				else if ((!object.getSeg().equals("E"))) {
					if ((StatMethod.hasPrefKey(this, StatVar.prodFno, StatVar.prodFno))) {
						int pos_fo = orderList.indexOf(StatMethod.getStrPref(this, StatVar.prodFno, StatVar.prodFno));
						if (pos_fo != -1) {
							spProduct.setSelection(pos_fo);
						} 
					} else {
						// Without a saved preference, other segments start at position 1.
						spProduct.setSelection(1);
					}
				}

				spOrdType.setSelection(1);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Same construction as initSpinners, but using only the application's product map; it runs
	 * when the fallback lookup there throws.
	 */
	private void showspinners() {
		try{
			String exch=object.getExch().toUpperCase();
			
		        spProduct = (Spinner) findViewById(R.id.spinProdPO);	
		        ((MyApplication)getApplication()).getOrderList();
		        ArrayList<String> productList1= null;
		        if (object.getSeg().toUpperCase().equals("E")) {
		        	productList1 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.prodEQ_O)));
				}else{
					productList1 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.prodFO_O)));
				}
		        String segment=object.getExch()+object.getSeg();
		        List list=((MyApplication) getApplication()).getProdMap(segment);
		        if(list!=null) {
		        	if (list.contains("CO")) {
						productList1.add("CO");
						StatVar.isCO=true;
					}
					if (list.contains("BO")) {
						productList1.add("BO");
						StatVar.isBO=true;
					}
					if (list.contains("MTF")) {
			        	productList1.add("MTF");
						StatVar.isMTF=true;
			        }
		        }
		        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.sp_prod_valid, productList1);
		        adapter.setDropDownViewResource(R.layout.splist);
		        spProduct.setAdapter(adapter);
				spProduct.getAdapter().getCount();
				
		        spOrdType = (Spinner) findViewById(R.id.spinOrdTypePO);
				otAdapter = ArrayAdapter.createFromResource
						(this, R.array.ordTypeO,R.layout.sp_ord_type);

				otAdapter.setDropDownViewResource(R.layout.splist);
				spOrdType.setAdapter(otAdapter);
				spOrdType.setSelection(1);

				if(object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("NCDEX")){
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO_mcx,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				}else if(object.getExch().equalsIgnoreCase("BSE")) {
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO_bse,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				} else{
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				}

		        spProduct.setOnItemSelectedListener(this);
		        spOrdType.setOnItemSelectedListener(this);
		        spValid.setOnItemSelectedListener(this);
				spOrdType.setSelection(1);
			if(object.getSeg().equals("E")) {
				if (StatMethod.hasPrefKey(PlaceOrder.this, StatVar.prodEq, StatVar.prodEq)) {
					String prod = StatMethod.getStrPref(PlaceOrder.this, StatVar.prodEq, StatVar.prodEq);
					int pos = productList1.indexOf(prod);
					if (pos != -1) {
						spProduct.setSelection(pos);
					}
				}
			} else if(!object.getSeg().equals("E")){
				if (StatMethod.hasPrefKey(PlaceOrder.this, StatVar.prodFno, StatVar.prodFno)) {
					String prod = StatMethod.getStrPref(PlaceOrder.this, StatVar.prodFno, StatVar.prodFno);
					int pos = productList1.indexOf(prod);
					if (pos != -1) {
						spProduct.setSelection(pos);
					}
				} else {
					spProduct.setSelection(1);
				}
			}

			spOrdType.setSelection(1);

		}catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}
	private Dialog createDialog(String msg) {
		StatUI statUI = new StatUI(this);
		Dialog dialog = statUI.createOneBtnDialog(true, msg);
		return dialog;
	}

	/**
	 * Counts the parameters that differ between the old order and the form; with none it shows a
	 * dialog and returns false. Prices are compared numerically, so 100 and 100.00 count as
	 * unchanged. Any parse failure is logged and returns true, letting the modify proceed.
	 */
	private boolean validateModify(){
		try{
			int count=0;
			if (!oldQty.equals("")) {
				oldQty = oldQty.replaceAll(",", "");
				String newQty = etQty.getText().toString().trim().replaceAll(",", "");
				int ol = Integer.parseInt(oldQty);
				int nl = Integer.parseInt(newQty);
				if (ol != nl) {
					count++;
				}
			}
			//================================== Ord Type
			if (oldOrdType.equalsIgnoreCase(spOrdType.getSelectedItem().toString())) {
				// With the order type unchanged, market orders have no price to compare; other
				// types compare old and new prices numerically, and a changed type counts once.
				if (oldOrdType.equalsIgnoreCase("market")) {

				}else if (!oldPrc.equals("")) {
					double chkOldPrice, chkNewPrice;
					oldPrc = oldPrc.replaceAll(",", "");
					String sNewPrc = etPrc.getText().toString().trim().replaceAll(",", "");
					chkOldPrice = Double.parseDouble(oldPrc);
					chkNewPrice = Double.parseDouble(sNewPrc);
					if(chkOldPrice != chkNewPrice)
						count++;
				}
			}else{
				count++;
			}
			//================================================================== Trigger Price
			if (oldOrdType.equalsIgnoreCase("sl") || oldOrdType.equalsIgnoreCase("sl-m")) {
				// The trigger is compared only for old SL types, and an emptied trigger field is
				// not counted.
				if (!oldTrgPrc.equals("")) {
					double chkOldPrice, chkNewPrice;
					oldTrgPrc = oldTrgPrc.replaceAll(",", "");
					String newTrgPrc = etTrgPrc.getText().toString().trim().replaceAll(",", "");
					if (!newTrgPrc.equals("")) {
						chkOldPrice = Double.parseDouble(oldTrgPrc);
						chkNewPrice = Double.parseDouble(newTrgPrc);
						if(chkOldPrice != chkNewPrice){
							count++;
						}
					}
				}
			}
			//================================================================= Disclose Qty
			
			if (!oldDQty.equals("") ) {
				oldDQty = oldDQty.replaceAll(",", "");
				String newDQty = etDqty.getText().toString().trim().replaceAll(",", "");
				int chkOldDQty=Integer.parseInt(oldDQty);
				// An emptied disclosed quantity counts as a change only when the old one was not
				// 0.
				if(newDQty.equals("")){
					if (chkOldDQty != 0) {
						count++;
					}
				}else {
					int chkNewDQty=Integer.parseInt(newDQty);
					if(chkOldDQty != chkNewDQty){
						count++;
					}
				}
			}
			//======================================Validity=============================
			String newValidity=spValid.getSelectedItem().toString();
			if (!oldValidity.equalsIgnoreCase(newValidity)) {
				count++;
			}
			// A GTD order kept as GTD also counts a changed date; both dates are dd-MM-yyyy text.
			if(oldValidity.equalsIgnoreCase("gtd")){
				if(oldValidity.equalsIgnoreCase(newValidity)){
						String newValidDate=tvValidDate.getText().toString().trim();
						if(!oldValidDate.equalsIgnoreCase(newValidDate)){
							count++;
						}
				}
			}
			if(count==0){
				Dialog dialog = createDialog("No parameters have been changed for modification !!!");
				dialog.show();
				return false;
			}
			return true;
		}catch (Exception e) {
			Crashlytics.logException(e);
			return true;
		}
	}

	/**
	 * Posts the encrypted SecurityInfo request for this symbol and, on "Ok", reads the maximum
	 * order size, the price band and the lot multiplier from the reply. Session expiry goes to the
	 * expiry flow; network errors are only logged.
	 */
	private void callContactInfo() {
		String url = "";
		try {
			url = Url.omneUrl("SecurityInfo?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this, StatVar.encodedID_pref, StatVar.encodedID_pref));
			String userId = StatMethod.getStrPref(PlaceOrder.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
			JSONObject requestBody = new JSONObject();
			try {
				requestBody.put("uid", userId);
				requestBody.put("Exchange", object.getExch());
				// For "ncdex" the search uses the trade symbol, elsewhere the security id.
				if (object.getExch().equalsIgnoreCase("ncdex")) {
					requestBody.put("SrchFor", object.getTradeSym());
				} else {
					requestBody.put("SrchFor", object.getSecID());
				}
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			RSACrypto rsaCrypto = new RSACrypto();
			String encodedData = rsaCrypto.encryptDataWithKey(PlaceOrder.this,requestBody.toString());
			String encodedKey = StatMethod.getStrPref(PlaceOrder.this, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jKey", encodedKey);
			params.put("jData", encodedData);
			VolleyStringRequestJobject request = null;
			myTrace = FirebasePerformance.getInstance().newTrace("PlaceOrder");
			myTrace.start();
			request = new VolleyStringRequestJobject(
					Request.Method.POST,
					url,
					params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							try {
								String stat = response.getString("stat").trim();
								if (stat.equalsIgnoreCase("Ok")) {
									response.remove("stat");
									JsonReader js = new JsonReader();
									ArrayList<GetSetSymInfo> resSecInfo = js.securityInfo(response);
									for (int i = 0; i < resSecInfo.size(); i++) {
										String key = resSecInfo.get(i).getKey();
										if (key.equalsIgnoreCase("MaxOrderSize")) {
											// The value may carry a "(Lots)" suffix, which is
											// removed before parsing.
											String val = resSecInfo.get(i).getValue().replace("(Lots)", "");
											max_qty = Integer.parseInt(val);
										}
										if (key.equalsIgnoreCase("DPR2")) {
											dpr_high = Double.parseDouble(resSecInfo.get(i).getValue());
										}
										if (key.equalsIgnoreCase("DPR1")) {
											dpr_low = Double.parseDouble(resSecInfo.get(i).getValue());
										}
										// The multiplier is recomputed for every list entry from
										// top-level fields, so an empty list leaves it unchanged.
										// Numerators 1 and 1, denominators 1 and 100 and Blq 1000
										// give (1/1)×(1/100)×1000 = 10; the cast to long truncates
										// any fraction.
										double genDen = 0, genNum = 0, prcDen = 0, prcNum = 0, multiplierVal = 0;
										int blq = 1;
										double multiplierPower;
										String genNumStr = response.getString("GeneralNumerator").trim();
										String genDenStr = response.getString("GeneralDenomenator").trim();
										String prcNumStr = response.getString("PriceNumerator").trim();
										String prcDenStr = response.getString("PriceDenomenator").trim();
										blq = response.getInt("Blq");
										genNum = Double.parseDouble(genNumStr);
										genDen = Double.parseDouble(genDenStr);
										prcNum = Double.parseDouble(prcNumStr);
										prcDen = Double.parseDouble(prcDenStr);
										multiplierPower = (genNum / genDen) * (prcNum / prcDen);
										multiplierVal = multiplierPower * blq;
										object.setMultiplier((long) multiplierVal); // Multiplier
										// Setting the same quantity text again fires OnTextChange,
										// so the order value uses the new multiplier.
										String qty = etQty.getText().toString();
										etQty.setText(qty);
									}
								} else if (stat.equalsIgnoreCase("Not_Ok")) {
									if (response.getString("emsg").trim().equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(PlaceOrder.this);
									}
								}
							} catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							myTrace.stop();
							Log.d("responseErrr===>  ", error.toString());
						}
					});
			addToRequestQueue(request);
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure with a dialog: validity
	 * date, side, modify limits, quantity, lot multiple, square-off ceiling, prices per order
	 * type, CO range, bracket-order offsets, disclosed quantity, then modify changes. When all
	 * pass it registers the finish receiver and opens PreviewOrder.
	 */
	private void validate() 
	{
		try 
		{
			String qty = etQty.getText().toString().trim().replaceAll(",", "");
			String prc = etPrc.getText().toString().trim().replaceAll(",", "");
			String dqty = etDqty.getText().toString().trim().replaceAll(",", "");
			String trgPrc = etTrgPrc.getText().toString().trim().replaceAll(",", "");
			String prod = spProduct.getSelectedItem().toString();
			String orderType = spOrdType.getSelectedItem().toString();
			String ValidityType = spValid.getSelectedItem().toString();
			String dateDays = tvValidDate.getText().toString().trim();
			String MktProte = etMktProt.getText().toString().trim().replaceAll(",", "");

			if(ValidityType.equalsIgnoreCase("GTD") || ValidityType.equalsIgnoreCase("gtdys")) 
			{
				if(dateDays.equals("")) 
				{
					createDialog("Please enter valid date").show();
					return;
				}
				
				String expDate = object.getExpDate();
				// The expiry format is chosen by the presence of a dash, exactly as in the picker.
				String pattern = expDate != null && expDate.contains("-") ? "dd-MMM-yyyy" : "ddMMMyy";
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
				
				try 
				{
					Date inpdate = sdf.parse(String.valueOf(expDate));
					Date mydate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(String.valueOf(dateDays));
					
					// A valid date later than the expiry is refused; a date equal to it is
					// allowed.
					if(inpdate.compareTo(mydate) < 0) {
						createDialog("Date should be less than/equal to expiry date").show();
						return;
					} else {
						Calendar adate = Calendar.getInstance(Locale.US);
						Date currentDate = adate.getTime();
						// Whole days by integer division from the current time: a date 6.9 days
						// ahead counts as 6 and passes the GTDys limit.
						int diffDays = (int) ((mydate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24));
						String exchName = object.getExch().toUpperCase();

						if(exchName.equals("NCDEX")) 
						{
							if(ValidityType.equalsIgnoreCase("gtdys") && diffDays > 6) {
								createDialog("Date cannot be more than 6 days from the current date").show();
								return;
							}
						}

					}
				} catch(ParseException e) {
					// A date that does not parse is logged, and the remaining date checks are
					// skipped.
					StatMethod.sendCrashlytics(e);
				}
			}

			if(buy.isSelected())
				action = "BUY";
			else if(sell.isSelected())
				action = "SELL";
			else 
			{
				createDialog("Please select Buy/Sell").show();
				return;
			}

			String scripName = object.getInst();
			dTickSize = object.getTickSize();

			// When modifying a limit or market order on "MCX", the type may not become a stop-loss
			// type and the quantity may not exceed max_qty.
			if(getIntent().getAction().equalsIgnoreCase("modify")) 
			{
				if(object.getExch().equalsIgnoreCase("MCX")
						&& (oldOrdType.equalsIgnoreCase("limit") || oldOrdType.equalsIgnoreCase("market"))) 
				{
					if(!(orderType.equalsIgnoreCase("market") || orderType.equalsIgnoreCase("limit"))) {
						createDialog("Cannot modify order type from Limit to SL").show();
						return;
					}
					
					int cQty = Integer.parseInt(qty);
					if(cQty > max_qty) {
						createDialog("Quantity should not be greater than " + max_qty).show();
						return;
					}
				}
			}

			if(StatMethod.isZeroBlankNull(qty)) {
				createDialog("Please enter valid quantity!").show();
				return;
			}

			String seg = object.getSeg().toUpperCase();
			long lQty = Long.parseLong(qty);
			
			// For segment "M", a max_qty of 0 means the limit is unknown and is ignored; a
			// negative value rejects every quantity.
			if(seg.equals("M")) 
			{
				if((max_qty != 0 && lQty > max_qty) || max_qty < 0) {
					createDialog("Quantity should not be greater than " + max_qty).show();
					return;
				}
			}

			// Outside segment "E" the quantity must be a whole number of lots: with lot 50, 120
			// leaves 20 and is refused, while 150 passes. A lot of 0 means the scrip details are
			// missing.
			if(!seg.equals("E")) 
			{
				long iLot = object.getLotSize();
				if(iLot == 0) {
					createDialog("Unable to fetch scrip details. Please search the scrip and try again !").show();
					return;
				}
				else if((lQty % iLot) != 0) {
					createDialog("Quantity should be multiple of " + iLot + " !").show();
					return;
				}
			}

			// A square-off may not exceed the position quantity passed in the intent.
			if(getIntent().getAction().equalsIgnoreCase("squareOff") ||
					getIntent().getAction().equalsIgnoreCase("squareOff_pos")) 
			{
				String quantity = getIntent().getStringExtra("qty");
				long lqty = Long.parseLong(quantity);
				if(lQty > lqty) {
					createDialog("Quantity cannot be greater than " + lqty + " for Square Off!").show();
					return;
				}
			}

			// startsWith("M") matches MARKET. Market protection above the instrument default is
			// refused and reset to that default: OPTIDX allows 50, so 60 becomes 50.00.
			// Unparseable text counts as 0.
			if(orderType.startsWith("M") || orderType.equals("SL-M")) 
			{
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				int perc = getMktProtPerc();
				String mP = etMktProt.getText().toString().trim();
				double mktP;
				
				try {
					mktP = Double.parseDouble(mP);
				} catch(Exception ex) {
					StatMethod.sendCrashlytics(ex);
					mktP = 0;
				}
				
				if(mktP > perc) {
					createDialog("Market protection % cannot be greater than " + decimalFormat.format(perc) + "% !").show();
					etMktProt.setText("" + decimalFormat.format(perc));
					return;
				} else if(orderType.equals("SL-M")) {
					if(StatMethod.isZeroBlankNull(trgPrc)) {
						createDialog("Please enter valid trigger price!").show();
						return;
					} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
							dTickSize, false))
						return;
				}
			} else if(orderType.equalsIgnoreCase("limit")) 
			{
				// LIMIT needs a price that lies inside the price band for segment "M" when both
				// band ends are known, and that is aligned to the tick size as
				// StatMethod.decimalCheck decides.
				if(StatMethod.isZeroBlankNull(prc)) 
				{
					createDialog("Please enter valid price!").show();
					return;
				} 
				else if(seg.equals("M") && dpr_low != 0
						&& dpr_high != 0
						&& (Double.parseDouble(prc) < dpr_low || Double.parseDouble(prc) > dpr_high)) 
				{
					createDialog("Price should be in range of " + dpr_low + " - " + dpr_high).show();
					return;
				}
				else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, prc, scripName,
						dTickSize, false))
					return;
			} else if(orderType.equalsIgnoreCase("sl") || prod.equalsIgnoreCase("bo")) 
			{
				// SL orders, and BO orders whose type is neither MARKET nor LIMIT, need both a
				// price and a trigger.
				if(StatMethod.isZeroBlankNull(prc)) {
					createDialog("Please enter valid price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, prc, scripName,
						dTickSize, false))
					return;
				else if(seg.equals("M") && dpr_high != 0
						&& dpr_low != 0) 
				{
					if(Double.parseDouble(prc) < dpr_low || Double.parseDouble(prc) > dpr_high) {
						createDialog("Price should be in range of " + dpr_low + " - " + dpr_high).show();
						return;
					}
				}

				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
				else 
				{
					try {
						float prcVal = Float.parseFloat(prc);
						float trgVal = Float.parseFloat(trgPrc);
						
						// A buy stop-loss needs its trigger below the price, and a sell needs it
						// above: a buy at price 100 allows a trigger of 99.95 but not 100.
						if(action.equalsIgnoreCase("buy")) {
							if(!(trgVal < prcVal)) {
								createDialog("Trigger Price should be less than Price !").show();
								return;
							}
						}
						else if(action.equalsIgnoreCase("sell")) {
							if(!(trgVal > prcVal)) {
								createDialog("Trigger Price should be greater than Price !").show();
								return;
							}
						}
					}
					catch(Exception ex) {
						StatMethod.sendCrashlytics(ex);
					}
				}
			} else if(orderType.equalsIgnoreCase("sl-m") || prod.equalsIgnoreCase("co")) 
			{
				// Reached by CO orders that none of the earlier branches took; they need a
				// tick-aligned trigger.
				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
			}

			// CO needs a trigger inside the selected side's cover range when both bounds are
			// known: with a buy range of 196 to 200, a trigger of 195 is refused.
			if(prod.equalsIgnoreCase("co")) 
			{
				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
				else if(!buy.isSelected() && !sell.isSelected()) {
					createDialog("Please select Buy/Sell").show();
					return;
				} else 
				{
					try {
						double prcVal = Double.parseDouble(trgPrc);
						
						if(buy.isSelected() && bCoverValueMax != 0
								&& bCoverValueMin != 0) 
						{
							if((prcVal < bCoverValueMin) || (prcVal > bCoverValueMax)) {
								createDialog("Please enter trigger price in the given range : " + bCoverValueMin + " - "
										+ bCoverValueMax).show();
								etTrgPrc.requestFocus();
								return;
							}
						} else if(sell.isSelected() && sCoverValueMin != 0
								&& sCoverValueMax != 0) 
						{
							if((prcVal < sCoverValueMin) || (prcVal > sCoverValueMax)) {
								createDialog("Please enter trigger price in the given range : " + sCoverValueMin + " - "
										+ sCoverValueMax).show();
								etTrgPrc.requestFocus();
								return;
							}
						}
					}
					catch(Exception ex) {
						StatMethod.sendCrashlytics(ex);
					}
					
					// For a CO limit order the trigger must also sit below the price for buys and
					// above it for sells.
					if(orderType.equalsIgnoreCase("limit")) 
					{
						double prcVal = Double.parseDouble(prc);
						double trgVal = 0;
						
						if(!trgPrc.equals(""))
							trgVal = Double.parseDouble(trgPrc);
						
						if(buy.isSelected()) {
							if(trgVal >= prcVal) {
								createDialog("Trigger Price should be less than Normal Price").show();
								return;
							}
						} else if(sell.isSelected()) {
							if(trgVal <= prcVal) {
								createDialog("Trigger Price should be greater than Normal Price").show();
								return;
							}
						}
					}
				}
			}

			if(prod.equalsIgnoreCase("bo")) 
			{
				String sl = etSLBO.getText().toString().trim();
				String tsl;
				
				// The pattern accepts an optional minus, digits, an optional dot and more digits,
				// so "12." passes but ".5" and "" fail; the positive check below refuses zero and
				// negative values.
				if(!sl.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Stop Loss price!").show();
					etSLBO.requestFocus();
					return;
				}
				
				tsl = etTSLBO.getText().toString().trim();
				if(cbTSLBO.isChecked() && !tsl.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Trailing Stop Loss price!").show();
					etTSLBO.requestFocus();
					return;
				}
				
				String sqoff = etSqOffBO.getText().toString().trim();
				if(!sqoff.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Square Off price!").show();
					etSqOffBO.requestFocus();
					return;
				}

				// Values given in ticks are whole numbers; absolute values follow the tick size
				double tickSO, tickSL;
				if(rbTickSO.isChecked())
					tickSO = 1.0;
				else
					tickSO = object.getTickSize();
				
				// Ticks use step 1.0, so decimalCheck demands a whole number; absolute values use
				// the tick size.
				if(!StatMethod.decimalCheck(PlaceOrder.this, sqoff, object.getInst(), tickSO, false)) {
					etSqOffBO.requestFocus();
					return;
				}

				if(rbTickSL.isChecked())
					tickSL = 1.0;
				else
					tickSL = object.getTickSize();

				if(!StatMethod.decimalCheck(PlaceOrder.this, sl, object.getInst(), tickSL, false)) {
					etSLBO.requestFocus();
					return;
				}

				// A trailing stop-loss is checked against the tick size only when one is entered.
				if(!tsl.equals("")) 
				{
					double tickTSL = object.getTickSize();
					if(!StatMethod.decimalCheck(PlaceOrder.this, tsl, object.getInst(), tickTSL, false)) {
						etTSLBO.requestFocus();
						return;
					}
				}

				try 
				{
					if(Double.parseDouble(sqoff) <= 0) {
						createDialog("Please enter valid Square Off price!").show();
						etSqOffBO.requestFocus();
						return;
					} else if(Double.parseDouble(sl) <= 0) {
						createDialog("Please enter valid Stop Loss price!").show();
						etSLBO.requestFocus();
						return;
					} else if(cbTSLBO.isChecked() && !tsl.equals("")) {
						if(Double.parseDouble(tsl) <= 0) {
							createDialog("Please enter valid Trailing Stop Loss price!").show();
							etTSLBO.requestFocus();
							return;
						}
					}
				}
				catch(Exception ex) {
					StatMethod.sendCrashlytics(ex);
				}
			}

			// Disclosed quantity may not exceed the quantity and must be at least 25 % of it on
			// "mcx" and 10 % elsewhere. For a quantity of 100, 9 is refused and 10 accepted; on
			// "mcx", 24 is refused and 25 accepted.
			if(!StatMethod.isZeroBlankNull(dqty)) 
			{
				try 
				{
					int iQty = Integer.parseInt(qty);
					int i_dQty = Integer.parseInt(dqty);

					if(i_dQty > iQty) {
						createDialog("Disclose quantity cannot be greater than quantity!").show();
						return;
					}
					
					// Disclosed quantity must be at least 25% of quantity on MCX, 10% elsewhere
					double perDQ;
					if(object.getExch().equalsIgnoreCase("mcx")) {
						perDQ = 0.25;
						if(i_dQty < iQty * perDQ) 
						{
							createDialog("Disclose quantity cannot be less than 25% of Quantity !").show();
							return;
						}
					}
					else 
					{
						perDQ = 0.1;
						if(i_dQty < iQty * perDQ) 
						{
							createDialog("Disclose quantity cannot be less than 10% of Quantity !").show();
							return;
						}
					}

					// On a square-off, the disclosed quantity also may not exceed the position
					// quantity.
					if(getIntent().getAction().equalsIgnoreCase("squareOff") || getIntent().getAction().equalsIgnoreCase("squareOff_pos")) 
					{
						String quantity = getIntent().getStringExtra("qty");
						long lqty = Long.parseLong(quantity);
						if(i_dQty > lqty) {
							createDialog("Quantity cannot be greater than " + lqty + " for Square Off!").show();
							return;
						}
					}
				} catch(Exception e) {
					StatMethod.sendCrashlytics(e);
				}
			}

			try 
			{
				// A modify must change something before the preview opens.
				if(!orderNum.equals("") && !validateModify()) 
				{
					return;
				}

				// The receiver may not be registered yet
				try {
					unregisterReceiver(finish_activity);
				} catch(Exception ex) {
				}
				
				// Registering here lets the preview broadcast "finish" to close this screen.
				try {
					StatMethod.registerAppReceiver(PlaceOrder.this, finish_activity, new IntentFilter("finish"));
				} catch(Exception e) {
					StatMethod.sendCrashlytics(e);
				}
				
				String exch = object.getExch();
				String seg1 = object.getSeg();
				String newExch;

				// Map exchange and segment to the exchange code of the order
				if(seg1.equalsIgnoreCase("C"))
					newExch = "CDS";
				else if(seg1.equalsIgnoreCase("E"))
					newExch = exch;
				else if(exch.startsWith("N")) 
					newExch = seg1.equalsIgnoreCase("M") ? "NCDEX" : "NFO";
				else if(exch.startsWith("B"))
					newExch = "BFO";
				else if(exch.startsWith("M"))
					newExch = "MCX";
				else
					newExch = exch;

				String tsym = object.getTradeSym();

				// The preview receives everything it needs to show and send the order; price and
				// trigger are the cleaned form texts.
				Intent intent = new Intent(this, PreviewOrder.class);
				intent.putExtra("exch", exch);
				intent.putExtra("newExch", newExch);
				intent.putExtra("tradeSym", tsym);
				intent.putExtra("buySell", action);
				intent.putExtra("validity", ValidityType);
				intent.putExtra("qty", qty);
				intent.putExtra("orderType", orderType);
				intent.putExtra("DateDays", dateDays);
				intent.putExtra("prod", prod);
				intent.putExtra("dqty", dqty);
				intent.putExtra("ordValue", tvCost.getText().toString().trim());
				intent.putExtra("secID", object.getSecID());
				intent.putExtra("seg", object.getSeg());
				
				// Flags a square-off that came from the positions list.
				if(iAction.equalsIgnoreCase("squareOff_pos"))
					intent.putExtra("PosSquareFlg", "Y");
				else
					intent.putExtra("PosSquareFlg", "N");

				if(seg1.equalsIgnoreCase("C")) 
				{
					// Segment "C" prices go out formatted as "#00.0000", so 5.5 becomes "05.5000".
					// df is replaced here, so later price display on this screen uses that format
					// too.
					df = new DecimalFormat("#00.0000");
					if (!prc.equals("")) {
						double fprc = Double.parseDouble(prc);
						String str = df.format(fprc);
						intent.putExtra("price", String.valueOf(str));
					} else
						intent.putExtra("price", prc);

					// A trigger is sent only for SL types or CO; otherwise it is empty.
					if (!trgPrc.equals("") && (getOrderType().startsWith("SL") ||
							getProduct().equals("CO"))) {
						double ftrg = Double.parseDouble(trgPrc);

						String trg = df.format(ftrg);
						intent.putExtra("trgPrc", String.valueOf(trg));
					} else
						intent.putExtra("trgPrc", "");
				} else {
					intent.putExtra("price", prc);
					if (getOrderType().startsWith("SL") || getProduct().equals("CO"))
						intent.putExtra("trgPrc", trgPrc);
					else
						intent.putExtra("trgPrc", "");
				}

				// Segment "M" passes the multiplier set from SecurityInfo.
				if(seg1.equalsIgnoreCase("M"))
					intent.putExtra("multiplier", object.getMultiplier());

				if(nestOrderReqID != null && !nestOrderReqID.equals(""))
					intent.putExtra("nestOrderReqID", nestOrderReqID);

				if(!orderNum.equals("")) 
				{
					intent.putExtra("orderNum", orderNum);

					String fullName = object.getSymLong();
					String status = getIntent().getStringExtra("status");
					String exgSeg = getIntent().getStringExtra("exgSeg");
					String filledQty = getIntent().getStringExtra("filledQty");
					intent.putExtra("fullName", fullName);
					intent.putExtra("status", status);
					intent.putExtra("exgSeg", exgSeg);
					intent.putExtra("filledQty", filledQty);
				}

				// A placeholder "--" counts as no market protection.
				if(!MktProte.equals("") && !MktProte.equals("--"))
					intent.putExtra("mktProtPerc", MktProte);

				boolean b_isAMO = false;
				if(isAMO || checkAMO.isChecked())
					b_isAMO = true;

				// CO and BO send isAmo as the string "false"; other products send a boolean taken
				// from the modify flag or the checkbox.
				if(getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) 
				{
					intent.putExtra("isAmo", "false");
				} else
					intent.putExtra("isAmo", b_isAMO);

				// Bracket orders add the trailing flag and value, the LTP or ATP base, the
				// square-off and stop-loss offsets, and whether each offset is in ticks or
				// absolute price.
				if(prod.equalsIgnoreCase("BO")) 
				{
					boolean b = ((RadioButton) findViewById(R.id.rbAtp_BO)).isChecked();
					String sqoff, sl, tsl;
					sqoff = etSqOffBO.getText().toString().trim();
					sl = etSLBO.getText().toString().trim();

					if(!etTSLBO.getText().toString().trim().equals("")) {
						intent.putExtra("isTrailingBO", "Y");
						tsl = etTSLBO.getText().toString().trim();
						intent.putExtra("tslBO", tsl);
					}
					
					else 
					{
						intent.putExtra("isTrailingBO", "N");
						intent.putExtra("tslBO", "");
					}

					String sqoffType, slType;
					if(b)
						intent.putExtra("ltpatp", "ATP");
					else
						intent.putExtra("ltpatp", "LTP");

					intent.putExtra("sqOffBO", sqoff);
					intent.putExtra("slBO", sl);

					if(rbTickSO.isChecked())
						sqoffType = "Ticks";
					else
						sqoffType = "Absolute";

					if(rbTickSL.isChecked())
						slType = "Ticks";
					else
						slType = "Absolute";

					intent.putExtra("sqOffAbsOrTicks", sqoffType);
					intent.putExtra("slAbsOrTicks", slType);
				}

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			catch(Exception e) {
				Crashlytics.logException(e);
			}
		} catch(Exception e) {
			Crashlytics.logException(e);
		}
	}

    /**
     * Subscribes this symbol on the shared hub connection, creating and starting the connection
     * when StatVar holds none and otherwise switching its touchline flag on.
     */
    private void initHub() {
        try {
            if (StatVar.hubConn == null) {
                StatVar.hubConn = new WatchlistHub1(this, true, false, false);
                StatVar.hubConn.start();
            } else {
                StatVar.hubConn.touchLine = true;
            }
            int iSegID = new ESI_Master().getSegID(object.getExch(), object.getSeg());
            StatVar.hubConn.addScript(new String[]{object.getSecID()}, iSegID, 1);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Listens for "watchlistHub" broadcasts, which MarketData handles; unRegRcvr in onPause undoes
     * this.
     */
    private void regRcvr() {
        try {
            StatMethod.registerAppReceiver(PlaceOrder.this, MarketData, new IntentFilter("watchlistHub"));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void unRegRcvr() {
        try {
            unregisterReceiver(this.MarketData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Stops both pollers and the feed receiver while the screen is hidden. onResume restarts only
     * LTP polling and the receiver; cover-range polling resumes on the next selection that starts
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            killAllDataTimer();
            killTrgDataTimer();
            unRegRcvr();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            startAllPull();
            regRcvr();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Unsubscribes this symbol from the hub and turns off the hub's touchline and mbp flags; it
     * does nothing when no hub exists.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (StatVar.hubConn == null) {
                return;
            }
            StatVar.hubConn.touchLine = false;
            StatVar.hubConn.mbp = false;
            int iSegID = new ESI_Master().getSegID(object.getExch(), object.getSeg());
            StatVar.hubConn.delScript(new String[]{object.getSecID()}, iSegID, 1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Steps one field by one unit and snaps it to that unit: quantity and disclosed quantity by
     * lot size, price and trigger by tick size, bracket offsets by 1 in tick mode or by tick size
     * otherwise, and market protection by 1. Even cases decrease, odd cases increase.
     */
    private void changeValue(int iCase) {

        String qtyVal;
        long qtyL;
        double qtyD;

        switch (iCase) {

            case 0: // Negetive

                try {
                    qtyVal = etQty.getText().toString().trim();
                    // An empty field counts as 0, which getQty raises to one lot.
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0;
                    qtyL = getQty(qtyL, object.getLotSize(), false);
                    etQty.setText(qtyL + "");
                    etQty.setSelection(etQty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 1: // Positive
                try {
                    qtyVal = etQty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0;
                    qtyL = getQty(qtyL, object.getLotSize(), true);
                    etQty.setText(qtyL + "");
                    etQty.setSelection(etQty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 2: // Prc - Negetive
                try {
                    qtyVal = etPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    // Decrease steps first and then snaps down: with tick 0.05, 100.07 becomes
                    // 100.02 and snaps to 100.00.
                    qtyD = qtyD - object.getTickSize();
                    // Segment "C" compares remainders at four decimals, other segments at two.
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    etPrc.setText(df.format(qtyD));
                    etPrc.setSelection(etPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 3: // Prc - Positive
                try {
                    qtyVal = etPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    // Increase snaps down first and then steps: with tick 0.05, 100.07 becomes
                    // 100.05 and then 100.10.
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    qtyD = qtyD + object.getTickSize();
                    etPrc.setText(df.format(qtyD));
                    etPrc.setSelection(etPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 4: // Trgg - Negetive
                try {
                    qtyVal = etTrgPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = qtyD - object.getTickSize();
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    etTrgPrc.setText(df.format(qtyD));
                    etTrgPrc.setSelection(etTrgPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 5: // Trgg - Positive
                try {
                    qtyVal = etTrgPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    qtyD = qtyD + object.getTickSize();
                    etTrgPrc.setText(df.format(qtyD));
                    etTrgPrc.setSelection(etTrgPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 6: // Disq - Negetive
                try {
                    qtyVal = etDqty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0L;
                    qtyL = qtyL - object.getLotSize();
                    // Disclosed quantity never drops below one lot.
                    if (qtyL < object.getLotSize())
                        qtyL = object.getLotSize();
                    etDqty.setText(qtyL + "");
                    etDqty.setSelection(etDqty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 7: // Disq - Positive
                try {
                    qtyVal = etDqty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0L;
                    qtyL = qtyL + object.getLotSize();
                    etDqty.setText(qtyL + "");
                    etDqty.setSelection(etDqty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 8: // Sq-Off - Negetive
                try {
                    qtyVal = etSqOffBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double sqOffVal = object.getTickSize();
                    // In tick mode the step is 1 and the value is printed without decimals.
                    sqOffVal = rbTickSO.isChecked() ? 1 : sqOffVal;
                    qtyD = qtyD - sqOffVal;
                    qtyD = getPrice(qtyD, sqOffVal, false);
                    if (rbTickSO.isChecked())
                        etSqOffBO.setText(tick_df.format(qtyD));
                    else
                        etSqOffBO.setText(df.format(qtyD));
                    etSqOffBO.setSelection(etSqOffBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 9: // Sq-Off - Positive
                try {
                    qtyVal = etSqOffBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double sqOffVal = object.getTickSize();
                    sqOffVal = rbTickSO.isChecked() ? 1 : sqOffVal;
                    qtyD = getPrice(qtyD, sqOffVal, false);
                    qtyD = qtyD + sqOffVal;
                    if (rbTickSO.isChecked())
                        etSqOffBO.setText(tick_df.format(qtyD));
                    else
                        etSqOffBO.setText(df.format(qtyD));
                    etSqOffBO.setSelection(etSqOffBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 10: // SL-BO - Negetive
                try {
                    qtyVal = etSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double slVal = object.getTickSize();
                    slVal = rbTickSL.isChecked() ? 1 : slVal;
                    qtyD = qtyD - slVal;
                    qtyD = getPrice(qtyD, slVal, false);
                    if (rbTickSL.isChecked())
                        etSLBO.setText(tick_df.format(qtyD));
                    else
                        etSLBO.setText(df.format(qtyD));
                    etSLBO.setSelection(etSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 11: // SL-BO - Positive
                try {
                    qtyVal = etSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double slVal = object.getTickSize();
                    slVal = rbTickSL.isChecked() ? 1 : slVal;
                    qtyD = getPrice(qtyD, slVal, false);
                    qtyD = qtyD + slVal;
                    if (rbTickSL.isChecked())
                        etSLBO.setText(tick_df.format(qtyD));
                    else
                        etSLBO.setText(df.format(qtyD));
                    etSLBO.setSelection(etSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 12: // TSL-BO - Negetive
                try {
                    qtyVal = etTSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = qtyD - object.getTickSize();
                    qtyD = getPrice(qtyD, object.getTickSize(), false);
                    etTSLBO.setText(df.format(qtyD));
                    etTSLBO.setSelection(etTSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 13: // TSL-BO - Positive
                try {
                    qtyVal = etTSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = getPrice(qtyD, object.getTickSize(), false);
                    qtyD = qtyD + object.getTickSize();
                    etTSLBO.setText(df.format(qtyD));
                    etTSLBO.setSelection(etTSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 14: // Market Protection - Negetive
                try {
                    String mktProt = etMktProt.getText().toString().trim();
                    qtyD = !mktProt.equals("") ? Double.parseDouble(mktProt) : 0;

                    // The decrease stops once the value is below 1; an empty field throws here and
                    // is logged.
                    if (Double.parseDouble(mktProt) < 1)
                        return;

                    qtyD = qtyD - 1;
                    etMktProt.setText(two_df.format(qtyD));
                    etMktProt.setSelection(etMktProt.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 15: // Market Protection - Positive
                try {
                    String mktProt = etMktProt.getText().toString().trim();
                    qtyD = !mktProt.equals("") ? Double.parseDouble(mktProt) : 0;
                    qtyD = qtyD + 1;
                    etMktProt.setText(two_df.format(qtyD));
                    etMktProt.setSelection(etMktProt.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
        }
    }

    /**
     * Snaps a value down to a multiple of mulFacVal; negatives become 0 except in segment "M". The
     * remainder is rounded to the segment's decimals, so a floating remainder such as 0.0499999
     * that rounds to the step, or a remainder of 0, leaves the value unchanged. Otherwise the
     * value floors: 100.07 with step 0.05 gives 2001 × 0.05 = 100.05.
     */
    private double getPrice(double prcVal, double mulFacVal, boolean callput) {
        try {
            if (prcVal < 0 && !object.getSeg().equalsIgnoreCase("M")) {
                prcVal = 0;
            }
            if (mulFacVal == 0)
                return prcVal;
            DecimalFormat _df = callput ? new DecimalFormat("#0.0000") : new DecimalFormat("#0.00");
            double modPrc = mulFacVal != 0 ? prcVal % mulFacVal : prcVal;
            modPrc = Double.valueOf(_df.format((modPrc * 100) / 100));
            if (modPrc == mulFacVal || modPrc == 0)
                return prcVal;
            // Round down to a whole multiple of the step
            int multiplier = (int) (prcVal / mulFacVal);
            return multiplier * mulFacVal;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return prcVal;
    }

    /**
     * Quantity stepping: a lot of 0 yields 1, a value below one lot yields the lot, an off-grid
     * value floors to the grid without stepping, and an on-grid value steps by one lot but never
     * below one lot. With lot 50, 120 becomes 100 in either direction, 100 up becomes 150, and 50
     * down stays 50.
     */
    private long getQty(long qtyval, long multiplierVal, boolean incDecVal) {
        if (multiplierVal == 0)
            return 1L;
        if (qtyval < multiplierVal)
            return multiplierVal;
        try {
            if (qtyval % multiplierVal != 0)
                qtyval = (qtyval / multiplierVal) * multiplierVal;
            else {
                if (incDecVal)
                    qtyval = qtyval + multiplierVal;
                else
                    qtyval = qtyval - multiplierVal;
            }

            if (qtyval < multiplierVal)
                return multiplierVal;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return qtyval;
    }

    /**
     * Disabling also clears the price.
     */
    private void enableDisablePrc(boolean status) {
        try {
            etPrc.setEnabled(status);
            negPrc.setEnabled(status);
            posPrc.setEnabled(status);
            if (!status)
                etPrc.setText("");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Disabling hides and clears the trigger only once prices have loaded and not during a modify;
     * enabling shows the trigger row but keeps the range title hidden.
     */
    private void enableDisableTrigPrc(boolean status) {
        try {
            etTrgPrc.setEnabled(status);
            negTrigPrc.setEnabled(status);
            posTrigPrc.setEnabled(status);
            if (!status) {
                if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                    etTrgPrc.setText("");
                    findViewById(R.id.llTrgPrcPO).setVisibility(View.GONE);
                    findViewById(R.id.lltrigTitlePO).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.llTrgPrcPO).setVisibility(View.VISIBLE);
                findViewById(R.id.lltrigTitlePO).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Enabling fills in the instrument's default protection; disabling clears the field and hides
     * its row.
     */
    private void enableDisableMktProt(boolean status) {
        try {
            etMktProt.setEnabled(status);
            negMktProt.setEnabled(status);
            posMktProt.setEnabled(status);
            if (!status) {
                etMktProt.setText("");
                findViewById(R.id.llMktProtPO).setVisibility(View.GONE);
            } else {
                DecimalFormat df = new DecimalFormat("#0.00");
                etMktProt.setText(df.format(getMktProtPerc()));
                findViewById(R.id.llMktProtPO).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Disabling clears the disclosed quantity, so validate skips its checks.
     */
    private void enableDisableDQ(boolean status) {
        try {
            etDqty.setEnabled(status);
            negDQ.setEnabled(status);
            posDQ.setEnabled(status);
            if (!status)
                etDqty.setText("");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void enableDisableQty(boolean status) {
        try {
            etQty.setEnabled(status);
            negQty.setEnabled(status);
            posQty.setEnabled(status);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            killAllDataTimer();
            // The receiver is registered only once a preview has been opened
            try {
                unregisterReceiver(finish_activity);
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Cover percentage per instrument type; unknown types give 0.
     */
    private double getCoverPerc() {

        double dCoverPerc = 0;

        switch (object.getInst().toUpperCase()) {

            case "FUTIDX":
                dCoverPerc = 2.5;
                break;
            case "FUTSTK":
                dCoverPerc = 2.5;
                break;
            case "OPTIDX":
                dCoverPerc = 20;
                break;
            case "OPTSTK":
                dCoverPerc = 20;
                break;
            case "FUTCUR":
            case "OPTCUR":
                dCoverPerc = 0.7;
                break;

            case "FUTCOM":
                dCoverPerc = 0.8;
                break;

            case "EQUITY":
                dCoverPerc = 10;
                break;
        }
        return dCoverPerc;
    }

    /**
     * Default and maximum market protection percentage per instrument type. Unknown types give 0,
     * and validate then refuses any positive protection.
     */
    private int getMktProtPerc() {

        int iMktProtPerc = 0;

        switch (object.getInst().toUpperCase()) {

            case "FUTIDX":
                iMktProtPerc = 10;
                break;
            case "FUTSTK":
                iMktProtPerc = 10;
                break;
            case "OPTIDX":
                iMktProtPerc = 50;
                break;
            case "OPTSTK":
                iMktProtPerc = 50;
                break;
            case "OPTCUR":
                iMktProtPerc = 50;
                break;

            case "FUTCOM":
                iMktProtPerc = 5;
                break;

            case "EQUITY":
            case "FUTCUR":
            case "FUTIVX":
                iMktProtPerc = 10;
                break;

            case "OPTFUT":
                iMktProtPerc = 50;
                break;
        }
        return iMktProtPerc;
    }

	/**
	 * Limits numeric input to digitsBeforeZero integer digits and digitsAfterZero decimal digits
	 * by testing the text as it would read after the edit.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		//parameter to declare size of integer and decimal
		int digitsBeforeZero, digitsAfterZero;
		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			try {
				this.digitsBeforeZero = digitsBeforeZero;
				this.digitsAfterZero = digitsAfterZero;

				mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				Log.e(TAG, "source=====" + source.toString() + "==start==" + start + "==end==" + end + "==dest==" + dest.toString() + "==dstart==" + dstart + "==dend==" + dend);

				StringBuilder sb = new StringBuilder(dest);
				// The candidate text is dest with the edited range replaced by the new characters.
				sb.replace(dstart, dend, source.subSequence(start, end).toString());

				// The pattern allows an optional integer part of 1 to digitsBeforeZero digits and
				// an optional dot with up to digitsAfterZero digits: with (7, 4), "1234567.1234"
				// and ".5" pass. A rejected deletion returns the removed text, which keeps it, so
				// deleting the dot from "1234567.1" is undone; a rejected insertion is dropped.
				if (!sb.toString().matches("(([0-9]{1})([0-9]{0," + (digitsBeforeZero - 1) + "})?)?(\\.[0-9]{0," + digitsAfterZero + "})?")) {
					if (source.length() == 0)
						return dest.subSequence(dstart, dend);
					return "";
				}
			}catch (Exception e){
				Crashlytics.logException(e);
			}
			return null;
		}
	}

	@Override
	public void error() {

	}

	@Override
	public void networkError() {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Handles the default-login reply that initSpinners requested. It saves account and session
	 * details to preferences, stores per-exchange product lists, rebuilds the product spinner for
	 * this symbol, and stores the exchange, product and order arrays. A missing field throws, and
	 * the rest is skipped.
	 */
	@Override
	public void successDefaultLogin(String returnString) {

		try {
			JSONObject jO = new JSONObject(returnString);
			String str_msg_stat = jO.getString("stat").trim();

			if (str_msg_stat.equalsIgnoreCase("Ok")) {

				//Get MaxMarketWatch count
				try {
					// A missing or non-numeric count is logged, and the remaining fields are still
					// read.
					StatVar.maxMktWatch = Integer.parseInt(jO.getString("MaxMWCount"));
				}catch (Exception e){Log.e(TAG,e.toString());}


				String uid = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
				StatMethod.savePrefs(this, StatVar.loginID_Pref, StatVar.loginID_Pref, uid);

				String str_msg_accnt = jO.getString("sAccountId");
				StatMethod.savePrefs(this, StatVar.accountID_Pref, StatVar.accountID_Pref, str_msg_accnt);

				String name = StatMethod.UTF_8(jO.getString("accountName"));
				StatMethod.savePrefs(this, StatVar.accountname_pref, StatVar.accountname_pref, name);

				String broker = jO.getString("brkname");
				StatMethod.savePrefs(this, StatVar.brokerName_Pref, StatVar.brokerName_Pref, broker);

				String branch = jO.getString("brnchid");
				StatMethod.savePrefs(this, StatVar.brnchid_Pref, StatVar.brnchid_Pref, branch);

				String alias = jO.getString("s_prdt_ali");
				StatMethod.savePrefs(this, StatVar.alias_pref, StatVar.alias_pref, alias);

				String str_weblinks = jO.getString("Weblink");

				JSONArray jarray_weblinks=new JSONArray(str_weblinks);
				// Weblink is read by index 0, 1 and 2; fewer entries throw and end the handler.
				if (jarray_weblinks.getJSONObject(0).has("url")) {
					String str_payin=jarray_weblinks.getJSONObject(0).getString("url");
					((MyApplication)getApplication()).setPayInLink(str_payin);
				}

				if (jarray_weblinks.getJSONObject(1).has("url")) {
					String stpayout=jarray_weblinks.getJSONObject(1).getString("url");
					((MyApplication)getApplication()).setPayOutLink(stpayout);
				}

				if (jarray_weblinks.getJSONObject(2).has("url")) {
					String stback=jarray_weblinks.getJSONObject(2).getString("url");
					((MyApplication)getApplication()).setBackOfcLink(stback);
				}

				// File Name

				StatVar.fileName = uid;
				StatVar.userType = "C";
				StatMethod.savePrefs(PlaceOrder.this, StatVar.isSession, StatVar.isSession, "true");

				String str_privilages = jO.getString("userPrivileges");
				StatMethod.savePrefs(this, StatVar.userPrivileges, StatVar.userPrivileges, str_privilages);

				String str_lightWeight = jO.getString("ltwtEnable");
				StatMethod.savePrefs(this, StatVar.ltwtEnable, StatVar.ltwtEnable, str_lightWeight);

				String str_male_desig = jO.getString("dmw");
				StatMethod.savePrefs(this, StatVar.dmw, StatVar.dmw, str_male_desig);

				String str_transFlag = jO.getString("sTransFlg");
				StatMethod.savePrefs(this, StatVar.sTransFlag, StatVar.sTransFlag, str_transFlag);

				String str_YSX = jO.getString("YSXorderEntry");
				StatMethod.savePrefs(this, StatVar.YSXorderEntry, StatVar.YSXorderEntry, str_YSX);

				String str_pwdSplChar = jO.getString("pwdSplChar");
				StatMethod.savePrefs(this, StatVar.pwdSplChar, StatVar.pwdSplChar, str_pwdSplChar);

				String str_mail_Id = jO.getString("email");
				StatMethod.savePrefs(this, StatVar.email_Pref, StatVar.email_Pref, str_mail_Id);

				String str_importCrit = jO.getString("criteriaAttribute");
				StatMethod.savePrefs(this, StatVar.criteriaAttribute, StatVar.criteriaAttribute, str_importCrit);

				String str_sett = jO.getString("exchDeatil");
				JSONObject jObj = new JSONObject(str_sett);

				ArrayList<String> mlistCurrency = new ArrayList<String>();
				ArrayList<String> mlistEqNse = new ArrayList<String>();
				ArrayList<String> mlistEqBse = new ArrayList<String>();
				ArrayList<String> mlistFoNfo = new ArrayList<String>();
				ArrayList<String> mlisthash = new ArrayList<String>();
				ArrayList<String> mlistJssp = new ArrayList<String>();

				// Product lists are stored under fixed keys such as "NSEC" and "MCXM", which match
				// the exchange-plus-segment string that initSpinners looks up.
				if (jObj.has("CURRENCY")) {
					JSONArray jObjFOcurrency = jObj.getJSONArray("CURRENCY");
					for (int fobjc = 0; fobjc < jObjFOcurrency.length(); fobjc++) {
						JSONObject device = jObjFOcurrency.getJSONObject(fobjc);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("CDS")) {
							String str_prod_F_C = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_C);
							for (int k = 0; k < array.length(); k++) {
								mlistCurrency.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSEC", mlistCurrency);
							StatVar.productmap.put("NSEC", mlistCurrency);
						}
					}
				}




				if (jObj.has("EQUITY")) {
					JSONArray jObjequity = jObj.getJSONArray("EQUITY");
					for (int e = 0; e < jObjequity.length(); e++) {
						JSONObject device = jObjequity.getJSONObject(e);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("NSE")) {
							String str_prod_E_N = device.getString("product");
							JSONArray array = new JSONArray(str_prod_E_N);
							for (int k = 0; k < array.length(); k++) {
								mlistEqNse.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSEE", mlistEqNse);
							StatVar.productmap.put("NSEE", mlistEqNse);
						} else if (str_exch.equalsIgnoreCase("BSE")) {
							String str_prod_E_B = device.getString("product");
							JSONArray array = new JSONArray(str_prod_E_B);
							for (int k = 0; k < array.length(); k++) {
								mlistEqBse.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("BSEE", mlistEqBse);
							StatVar.productmap.put("BSEE", mlistEqBse);
						}
					}
				}

				if (jObj.has("COMMODITY")) {
					JSONArray jObjtCommodity = jObj.getJSONArray("COMMODITY");
					for (int c = 0; c < jObjtCommodity.length(); c++) {
						JSONObject device = jObjtCommodity.getJSONObject(c);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("MCX")) {

							String str_prod_F_MCX = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_MCX);
							for (int k = 0; k < array.length(); k++) {
								mlisthash.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("MCXM", mlisthash);
							StatVar.productmap.put("MCXM", mlisthash);

						} else if (str_exch.equalsIgnoreCase("NCDEX")) {
							String str_prod_F_NCDEX = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_NCDEX);
							for (int k = 0; k < array.length(); k++) {
								mlistJssp.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NCDEXM", mlistJssp);
							StatVar.productmap.put("NCDEXM", mlistJssp);
						}
					}
				}


				if (jObj.has("DERIVATIVE")) {
					JSONArray jObjtFo = jObj.getJSONArray("DERIVATIVE");

					for (int fo = 0; fo < jObjtFo.length(); fo++) {
						JSONObject device = jObjtFo.getJSONObject(fo);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("NFO")) {
							String str_prod_F_N = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_N);
							for (int k = 0; k < array.length(); k++) {
								mlistFoNfo.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSED", mlistFoNfo);
							StatVar.productmap.put("NSED", mlistFoNfo);
						}
					}
				}


				// The product spinner is rebuilt the way initSpinners builds it, now from the
				// freshly stored map.
				ArrayList<String> mlist_prod_validation = null;

				String segment = this.object.getSeg().toUpperCase();

				switch (segment) {
					case "E":
						mlist_prod_validation = new ArrayList<String>(
								Arrays.asList(getResources().getStringArray(R.array.prodEQ_O)));
						break;
					default:
						mlist_prod_validation = new ArrayList<String>(
								Arrays.asList(getResources().getStringArray(
										R.array.prodFO_O)));
						break;
				}


				String str_exch_seg = this.object.getExch();
				str_exch_seg += this.object.getSeg();

				List<String> list_val_prod = StatVar.productmap.get(str_exch_seg);

				if (list_val_prod != null) {
					if (list_val_prod.contains("CO")) {
						mlist_prod_validation.add("CO");
						StatVar.isCO = true;
					}

					if (list_val_prod.contains("BO")) {
						mlist_prod_validation.add("BO");
						StatVar.isBO = true;
					}
					if (list_val_prod.contains("MTF")) {
						mlist_prod_validation.add("MTF");
						StatVar.isMTF = true;
					}
				}
				final ArrayAdapter arr_adapter = new ArrayAdapter<String>(
						PlaceOrder.this, R.layout.sp_prod_valid,
						mlist_prod_validation);
				arr_adapter.setDropDownViewResource(R.layout.splist);

				spProduct.setAdapter(arr_adapter);
				spProduct.getAdapter().getCount();


				// Exchange Arr
				JSONArray jarray_Excharr = jO.getJSONArray("exarr");

				// The exchange array is saved and also turned into the application's ESI_Master
				// list.
				StatMethod.savePrefs(this, StatVar.prefExchArr, StatVar.prefExchArr, jarray_Excharr.toString());

				ESI_Master esiMaster=((MyApplication)getApplication()).getMaster();

				ArrayList<String> newlist = new ArrayList<>();

				for (int j = 0; j < jarray_Excharr.length(); j++) {
					newlist.add(jarray_Excharr.get(j).toString());
				}

				esiMaster.createESIList(newlist);
				((MyApplication)getApplication()).setMaster(esiMaster);

				// Product Arr
				JSONArray jarray_Proarr = jO.getJSONArray("prarr");

				StatMethod.savePrefs(this, StatVar.prodarray, StatVar.prodarray, jarray_Proarr.toString());
				ArrayList<String> prodRow=new ArrayList<>();

				for (int j = 0; j < jarray_Proarr.length(); j++) {
					prodRow.add(jarray_Proarr.get(j).toString());
				}
				((MyApplication)getApplication()).setOrderList(prodRow);
				// Order Arr
				JSONArray jarray_Ordarr = jO.getJSONArray("orarr");

				StatMethod.savePrefs(this, StatVar.ordarray, StatVar.ordarray, jarray_Ordarr.toString());

				ArrayList<String> oListRow=new ArrayList<>();
				for (int j = 0; j < jarray_Ordarr.length(); j++) {
					oListRow.add(jarray_Ordarr.get(j).toString());
				}
				FBEvents.loginSlot(uid+"-"+name);
			} else if (str_msg_stat.equalsIgnoreCase("Not_Ok")) {
				return;
			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}
	}

	@Override
	public void successFiveQuestion(String returnString) {

	}

	@Override
	public void successTwoQuestion(String returnString) {

	}


	/**
	 * Polls the touchline for this symbol until interrupted. Each pass posts the request on this
	 * thread and hands the parsed values to the UI thread; an empty reply ends polling.
	 */
	private class FetchLtp extends Thread {

		String response;
		/**
		 * Only the first result per poller prefills the price. startAllPull creates a new poller,
		 * so returning to the screen can prefill again.
		 */
		private boolean isPriceSet = false;
		
		@Override
		public void run() {
			super.run();
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Log.e(TAG, "Thread Running......");
						ESI_Master master = new ESI_Master();
						String exch = object.getExch();
						String seg = object.getSeg();
						int exchID = master.getExchID(exch);
						int segID = master.getSegID(exch, seg);
						JSONArray arrCode = new JSONArray();
						arrCode.put(object.getSecID());

						String[] param = StatMethod.fetchTlParams(exchID, segID, arrCode);

						response = new HttpFetch().postJsonUrl(param[0], param[1]);
						// An empty response ends polling
						if (response == null || response.equals("")) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JsonReader reader = new JsonReader();
									HashMap<String, GetSetTL> map = reader.readTl(response, seg);
									if (map != null && map.size() != 0) {
										String secID = object.getSecID();
										// valObj is replaced on every pass; a reply without this
										// security id leaves it null and skips the UI update.
										valObj = map.get(secID);
										if (valObj == null) {
											return;
										}
										tvPrice.setText(valObj.getLtp());
										tvChange.setText(valObj.getChange());
										tvPerChng.setText("(" + dfPC.format(Double.parseDouble(valObj.getPercChng())) + " %)");

										String action = getIntent().getAction();
										int selected = spOrdType.getSelectedItemPosition();
										// Positions 1 and 2 are LIMIT and SL; the entry-price
										// override replaces the LTP just written.
										if (!action.equalsIgnoreCase("modify") && (selected == 1 || selected == 2) && !isPriceSet) {
												etPrc.setText(valObj.getLtp());
												isPriceSet = true;

											if (targetprice != 0.0) {
												etPrc.setText(targetprice + "");
											}
										}

										if (valObj.getPercChng().startsWith("-")) {
											tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
											tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
										} else {
											tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
											tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
										}
									}
								} catch (Exception e) {
									Crashlytics.logException(e);
								}
							}
						});
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
					// Sleeps in one-second steps until StatVar.sleeper is covered, rounding up, so
					// 2500 ms gives three sleeps; a value of 0 or less skips the pause.
					for (int i = 0; i < StatVar.sleeper; i += 1000)
						Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Thread Stopped.......");
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Looks up a symbol by ISIN behind a loading dialog and keeps the last result on the requested
	 * exchange; init and LTP polling then run with it.
	 */
	private class FetchScripCode extends AsyncTask<String, Void, String> {

		private Dialog dialog;
		private String exch = "", action = "";

		private FetchScripCode(String exch, String action) {
			try {
				this.exch = exch;
				this.action = action;
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = new StatUI(PlaceOrder.this).createLoadingDialog(
						getString(R.string.stdLoad), "");
				dialog.show();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected String doInBackground(String... param) {
			String resp = new HttpFetch().postJsonUrl(param[0], param[1]);
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equals("")) {
						JsonReader reader = new JsonReader();
						ArrayList<GetSetSymbol> list = reader.srchSymbol(result);
						for (GetSetSymbol obj : list) {
							if (obj.getExch().equalsIgnoreCase(exch)) {
								object = obj;
								object.setType(action);
							}
						}
						dialog.dismiss();
						init();
						// onResume's LTP pull ran before the scrip arrived; it starts again with it
						startAllPull();
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
			// The dialog is also dismissed when the reply is null or empty.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}

	/**
	 * Order value is price times quantity, times the multiplier for segment "M" when it is known,
	 * and times 1000 for "C": price 74.5 and quantity 2 in "C" give 149000.0000.
	 */
	private class OnTextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable edit) {
			try {
				prc = etPrc.getText().toString().trim();
				qty = etQty.getText().toString().trim();
				if (prc.equals("") || qty.equals("")) {
					tvCost.setText("");
					return;
				}
				try {
					double price = Double.parseDouble(prc);
					// Quantity is parsed as an int, so text with commas fails and is logged,
					// leaving the previous value.
					int quantity = Integer.parseInt(qty);

					double total = price * quantity;

					if (object.getSeg().equals("M")) {
						if (object.getMultiplier() != 0)
							total = total * object.getMultiplier();
					} else if (object.getSeg().equals("C")) {
						total = total * 1000;
					}
					tvCost.setText(df.format(total));
				} catch (Exception e) {
					StatMethod.sendCrashlytics(e);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	/**
	 * One cover-range pass. It builds buy and sell requests for the mapped exchange, posts them
	 * one after the other on the executor thread, and applies each successful reply on the UI
	 * thread. A buy reply that does not parse also skips the sell reply.
	 */
	private class FetchTrigger extends Thread{
		public void run(){
			super.run();
			String jurl = Url.omneUrl("LTPCoverpercentage?jsessionid="
					+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref,StatVar.encodedID_pref));

			JSONObject jDataBuy = new JSONObject();
			JSONObject jDataSell = new JSONObject();

			String exch = object.getExch();
			String seg = object.getSeg();
			String tsym = object.getSecID();

			// Same exchange and symbol mapping as the one-shot buy request.
			if(seg.equalsIgnoreCase("C")){
				exch = "CDS";
			}else if(!seg.equalsIgnoreCase("E")) {
				if (exch.startsWith("N")) {
					if(seg.equalsIgnoreCase("M")){
						exch = "NCDEX";
						tsym = object.getTradeSym();
					} else {
						exch = "NFO";
					}
				} else if (exch.startsWith("B")) {
					exch = "BFO";
				} else if (exch.startsWith("M")) {
					exch = "MCX";
				}
			}

			try{
				jDataBuy.put("Exchange", exch);
				jDataBuy.put("Symbol", tsym);

				jDataSell.put("Exchange", exch);
				jDataSell.put("Symbol", tsym);

				jDataBuy.put("Transtype","B");
				jDataSell.put("Transtype","S");
			} catch (Exception e){
				StatMethod.sendCrashlytics(e);
			}

			String encJHead = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);

			String encDataForBuy = new RSACrypto().encryptDataWithKey(PlaceOrder.this, jDataBuy.toString());
			String encDataForSell = new RSACrypto().encryptDataWithKey(PlaceOrder.this, jDataSell.toString());

			// The form body carries the stored key and each side's encrypted JSON.
			String dataBuy = "jKey=" + encJHead + "&jData=" + encDataForBuy;
			String dataSell = "jKey=" + encJHead + "&jData=" + encDataForSell;

			String rBuyData = new HttpFetch().postMapUrl(jurl, dataBuy);
			String rSellData = new HttpFetch().postMapUrl(jurl, dataSell);

			try {
				JSONObject jobjBuy = new JSONObject(rBuyData);
				String errorB = jobjBuy.getString("stat").trim();

				if(errorB.equalsIgnoreCase("Not_Ok")){
					String error = jobjBuy.getString("Emsg");

					if(error.equalsIgnoreCase("Session Expired")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									if(session){
										session = false;
										StatMethod.sessionExpired(PlaceOrder.this);
									}
								} catch (Exception e){
									Crashlytics.logException(e);
								}
							}
						});
					}
				} else if(errorB.equalsIgnoreCase("Ok")) {
					// Parsed only to make sure the fields are present and valid
					Double.parseDouble(jobjBuy.getString("Ltp").trim());
					// The percentage goes to calcBuySellVNS with the polled LTP; the UI runnable
					// then replaces those bounds with the server's range.
					triggerPriceRange = jobjBuy.getString("TriggerPriceRange").trim();
					jobjBuy.getInt("Decprc");
					double coverValueMin = jobjBuy.getDouble("Coverprc");

					calcBuySellVNS(Double.parseDouble(valObj.getLtp()),coverValueMin,true);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								tvBuyRangePO.setText(triggerPriceRange);
								String prArray[] = triggerPriceRange.split("-");
								bCoverValueMin = Double.parseDouble(prArray[0]);
								bCoverValueMax = Double.parseDouble(prArray[1]);
								if (buy.isSelected()) {
									// With check set, the first reply prefills the trigger: it
									// clears the trigger for SL types and CO, and otherwise fills
									// in the buy lower bound.
									if (check) {
										check = false;
										if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
											if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M") || getProduct().equalsIgnoreCase("CO")) {
												etTrgPrc.setText("");
											} else {
												etTrgPrc.setText(df.format(bCoverValueMin));
											}
										}
									}
									tvBuyPerPO.setText(df.format(coverValueMin) + "%");
								}
							} catch (Exception e){
								Crashlytics.logException(e);
							}
						}
					});
				}

				JSONObject jobjSell = new JSONObject(rSellData);
				String errorS = jobjSell.getString("stat").trim();

				if(errorS.equalsIgnoreCase("Not_Ok")){
					String error = jobjSell.getString("Emsg");

					if(error.equalsIgnoreCase("Session Expired")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Session expiry reported by either side is handled only once.
								if(session){
									session = false;
									StatMethod.sessionExpired(PlaceOrder.this);
								}
							}
						});
					}
				} else if(errorS.equalsIgnoreCase("Ok")) {
					// Parsed only to make sure the fields are present and valid
					Double.parseDouble(jobjSell.getString("Ltp").trim());
					// The sell range text stays local and is captured by the runnable, unlike the
					// buy text, which goes through triggerPriceRange.
					String tempTriggerPriceRange = jobjSell.getString("TriggerPriceRange").trim();
					jobjSell.getInt("Decprc");
					double coverValueMin = jobjSell.getDouble("Coverprc");
					calcBuySellVNS(Double.parseDouble(valObj.getLtp()),coverValueMin,false);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								String prArray[] = tempTriggerPriceRange.split("-");
								sCoverValueMin = Double.parseDouble(prArray[0]);
								sCoverValueMax = Double.parseDouble(prArray[1]);
								tvSellRangePO.setText(tempTriggerPriceRange);
								// The sell reply prefills whenever check is still set, whichever
								// side is selected, and uses the upper bound.
								if (check) {
									check = false;
									if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
										if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M") || getProduct().equalsIgnoreCase("CO")) {
											etTrgPrc.setText("");
										} else {
											etTrgPrc.setText(df.format(sCoverValueMax));
										}
									}
								}
								tvSellPerPO.setText(df.format(coverValueMin) + "%");
							} catch (Exception e){
								Crashlytics.logException(e);
							}
						}
					});
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}
}
