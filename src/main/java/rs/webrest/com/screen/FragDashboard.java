/*
 * Builds a trading dashboard screen that shows index quotes with intraday line charts, a portfolio
 * summary, position and order counts, fund limits, mark-to-market profit and holding values.
 * onActivityCreated binds views and paints the stored portfolio summary. Each onResume sends POST
 * requests, most with an RSA-encrypted JSON body, through the app-wide Volley queue, all tagged
 * DashBoard so onPause can cancel them together. Positions, CNC holdings and MTF holdings each
 * feed security IDs into allMap, and only after all three have reported or failed does startPull
 * hand that map to the parent's live-price pull, whose quotes come back through refreshData. Index
 * quotes come either from a polling thread or from the shared watchlist hub broadcast, chosen by
 * the saved check preference.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.custom.Action;
import rs.webrest.com.custom.ArcDrawable;
import rs.webrest.com.custom.Guide;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetHolding;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.getset.GetSetMTFHolding;
import rs.webrest.com.getset.GetSetPortDash;
import rs.webrest.com.getset.GetSetPosition;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.global.VolleyStringRequestJarray;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * The screen depends on lifecycle order. onActivityCreated runs init to cache views and
 * credentials, onResume reads the session value and starts every request, and onPause cancels
 * requests, resets the pull counters and stops the index feed, so the next onResume begins from an
 * empty allMap. The class registers itself as the click listener of the dashboard tiles, so their
 * clicks arrive in onClick.
 */
public class FragDashboard extends PullFragment implements View.OnClickListener {

    private WebView webView, web1, web2, web3;
    private String alias = "", actID = "", userID = "";
    private String encodedKey, encodedVal, encyrptedData, brkName;
    /**
     * df1 formats whole-number amounts. DecimalFormat uses only the last grouping interval of a
     * pattern, so this groups by thousands and rounds to an integer: 1234567.6 prints as
     * 1,234,568. df, df2 and dfPC are created in init and stay null until init has run.
     */
    private DecimalFormat df1 = new DecimalFormat("#,##,##,##,###"), df, df2, dfPC;
    private TextView tvLongD, tvShortD, tvClosedD, tvLtp1, tvLtp2, tvLtp3,
            tvChange1, tvChange2, tvChange3, tvPLD, tvTrBL, tvAvailD, tvUtilD,
            portprf, investment, tvGainloss, tvGainlossper;
    private TextView tvOPendD, tvOTradeD, tvOOthersD, tvDpHD;
    private TextView  tvPC1, tvPC2, tvPC3;
    /**
     * Position, CNC holding and MTF holding lists from the latest responses; refreshData updates
     * their prices in place and recomputes totals from them.
     */
    private ArrayList<GetSetPosition> list;
    private ArrayList<GetSetHolding> listHolding;
    private ArrayList<GetSetMTFHolding> listmtfHolding;
    /**
     * check holds the saved data-mode preference. The string true makes callIndices poll indices
     * over HTTP, and any other value uses the shared hub broadcast instead; onPause repeats the
     * same test to decide which feed to stop.
     */
    private String check = "true", TAG = "screen.FragDashboard";
    private ImageView img_BniftyD, img_niftyD, img_SensexD;
    private DecimalFormat decfor = new DecimalFormat("#,##,##,##,###.00");
    private Activity activity;
    private Trace myTrace;
    /**
     * Executor that runs the IndexPull loop; startThreadIndex creates it and stopIndexThread shuts
     * it down and clears it.
     */
    private ScheduledExecutorService iThreadSvc, otherThreadSvc;
    /**
     * Latest close prices for each chart, read by the page-finished callbacks so the chart page
     * gets the data only after mktLine.html has loaded.
     */
    private JSONArray jChartArr1, jChartArr2, jChartArr3;
    private ViewSwitcher viewSwitchO_D, viewSwitchP_D;
    private View viewMTMP, viewMTMH;
    private RelativeLayout rlIndex1_MOV, rlIndex2_MOV, rlIndex3_MOV;
    private long Current_time;
    private String first_time;
    private boolean isfirst = false;

    /**
     * Added to the Grand Total portfolio value in fillDash to form the portfolio figure on screen.
     */
    double portValEq;
    double portValDeri;
    double portValCurr;
    double portValComm;
    private HashMap map;
    /**
     * Security IDs collected from positions, holdings and MTF holdings, keyed by exchange-segment
     * strings such as NSE-E; addToAllMap merges into it and startPull hands it on. onPause
     * replaces it with a new map so IDs from one visit do not carry into the next.
     */
    private HashMap<String, ArrayList<String>> allMap = new HashMap<>();
    private String[] nseParams, bseParams;
    /**
     * currPullCount counts the sources that have added IDs to allMap; totalPullCount starts at the
     * three sources and drops by one for each source that fails. Live pulling starts only when the
     * two are equal. Example: holdings add (current 1), positions fail (total 2), MTF holdings add
     * (current 2), which meets the target.
     */
    private int currPullCount = 0, totalPullCount = 3;
    double ltpEq = 0, ltpDeri = 0, ltpCurr = 0, ltpComm = 0;
    double clEq = 0, clDeri = 0, clCurr = 0, clComm = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; every later view lookup goes through the activity, not
        // through this returned view.
        return inflater.inflate(R.layout.dashboard, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides and shows header controls owned by the activity. If any of this fails, for example
        // a missing header view, the error is logged and setup still goes on to init.
        super.onActivityCreated(savedInstanceState);
        try {
            TextView tvtitle = (TextView) getActivity().findViewById(R.id.tvTitleMH);
            tvtitle.setText(getString(R.string.dashboard));
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            // If this read is never reached or throws, check keeps its initial true and the screen
            // uses HTTP polling.
            check = StatMethod.getStrPref(getActivity(), StatVar.saveData, StatVar.saveData);

            // The guide is shown whenever the key dash is absent from the rs.webrest.ar
            // preferences.
            if (!StatMethod.hasPrefKey(getActivity(), "rs.webrest.ar", "dash")) {
                new Guide(getActivity(), "dash").showHelp();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // init must run before fillPort and fillDash, because both write to the view fields and
        // use the activity field that init assigns.
        init();
        // fillPort paints the summary saved in preferences. fillDash runs right after and writes
        // the same four views, so its figures replace these unless it fails before reaching them.
        String portValue = StatMethod.getStrPref(getActivity(), StatVar.fileName, StatVar.portValueDash);
        fillPort(portValue);
        // The portfolio summary fetched at login may have arrived before this screen listened for it.
        fillDash();

    }

    /**
     * Reads the portfolio rows held by the application object and uses only the row whose asset
     * name is Grand Total. If several rows match, the last one wins; if none match, its four
     * figures stay zero.
     */
    private void fillDash() {
        try {
            List<GetSetPortDash> list = ((MyApplication) activity.getApplication()).getPortDashList();
            double gainLoss = 0, gainLossPer = 0, grandTotalInvestment = 0, portfolioValue = 0;
            for (int i = 0; i < list.size(); i++) {
                GetSetPortDash dash = list.get(i);
                if (dash.getAssets().equalsIgnoreCase("Grand Total")) {
                    gainLoss = dash.getTodaySGainLoss();
                    gainLossPer = dash.getPrevCloseRate();
                    grandTotalInvestment = dash.getTotalInvestment();
                    portfolioValue = dash.getPortfolioValue();
                }

            }

            // Example: a Grand Total value of 120000 with investment 100000 and zero portVal
            // fields gives a gain of 20000 and gl_per of 20. A zero investment skips the division
            // and leaves gl_per at 0.
            double totalPortVal = portValEq + portValDeri + portValCurr
                    + portValComm + portfolioValue;
            double totalGL = totalPortVal - grandTotalInvestment;
            double totalDayPL = clEq + clDeri + clCurr + clComm;
            double gl_per = 0.0;
            if (grandTotalInvestment != 0) {
                gl_per = (totalGL / grandTotalInvestment) * 100;
            }

            try {
                // change the appropriate colour for Profit & Loss

                int pos;
                if (totalDayPL > 0)
                    pos = 1;
                else if (totalDayPL == 0)
                    pos = 0;
                else
                    pos = -1;

                // This local pattern hides the field df; it prints integers grouped by thousands,
                // so 20000.4 shows as 20,000.
                DecimalFormat df = new DecimalFormat("#,##,##,###");

                portprf.setText(df.format(totalPortVal));
                investment.setText(df.format(grandTotalInvestment));
                tvGainloss.setText(df.format(totalGL));
                tvGainlossper.setText(dfPC.format(gl_per) + " %");

                // Both the amount and the percent take their colour from the sign of gl_per; zero
                // counts as a gain and shows green.
                if (gl_per < 0) {
                    tvGainlossper.setTextColor(ContextCompat.getColor(activity, R.color.red));
                } else {
                    tvGainlossper.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
                if (gl_per < 0) {
                    tvGainloss.setTextColor(ContextCompat.getColor(activity, R.color.red));
                } else {
                    tvGainloss.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
                // TextView scrolls marquee text only while the view is selected, so long figures
                // need the selected state to move.
                portprf.setSelected(true);
                investment.setSelected(true);
                tvGainloss.setSelected(true);
                tvGainlossper.setSelected(true);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The portfolio receiver is registered here and removed in onPause, so summary
            // broadcasts refresh the screen only while it is resumed.
            regRcvrDash();
            StatMethod.hideKeyboard(activity);
            // encodedVal is the session value appended to every request URL, so it must be read
            // before any of the calls below run.
            encodedVal = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

            // Positions, holdings and MTF holdings are the three sources counted by
            // totalPullCount. Limits, orders, charts and indices run on their own and do not
            // affect the live-price pull.
            callPositions();
            // Starts the chart chain. Each chart request is sent only after the previous one has
            // answered or failed.
            callNiftyChart();
            callHolding();

            callmtfHolding();

            callLimits();
            callOrders();
            callIndices();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering the receiver and cancelling every request tagged DashBoard means
            // Volley no longer delivers late responses to this screen after it leaves the
            // foreground.
            unRegDash();
            ((MyApplication) getActivity().getApplication()).getQueue().cancelAll("DashBoard");
            // Resetting the counters and allMap returns the pull bookkeeping to its starting
            // state, matching the three source requests that the next onResume sends.
            currPullCount = 0;
            totalPullCount = 3;
            allMap = new HashMap<>();
            stopThread();

            // The same check test used in callIndices decides what to stop: the polling executor,
            // or the hub's index subscription together with the index receiver. In hub mode the
            // receiver is unregistered only while the hub's index flag is set.
            if (check.equalsIgnoreCase("true")) {
                stopIndexThread();
            } else {
                if (StatVar.hubConn != null && StatVar.hubConn.index) {
                    StatMethod.delIndex(getActivity());
                    StatVar.hubConn.index = false;
                    unRegRcvr();
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns early when detached, so every view and preference field stays unset.
     */
    private void init() {
        try {
            if (getActivity() == null)
                return;
            activity = getActivity();
            // df2 keeps four decimals and df two, each with at least two integer digits: 83.125678
            // prints as 83.1257 with df2, and 7.5 prints as 07.50 with df.
            df2 = new DecimalFormat("#00.0000");
            df = new DecimalFormat("#00.00");
            dfPC = StatMethod.decimalFormat(false);
            viewSwitchO_D = (ViewSwitcher) activity.findViewById(R.id.viewSwitchO_D);
            viewSwitchP_D = (ViewSwitcher) activity.findViewById(R.id.viewSwitchP_D);
            LinearLayout llMtmDB = (LinearLayout) activity.findViewById(R.id.llMtmDB);
            // This empty listener is replaced further down, because a view keeps only one click
            // listener and llMtmDB is later given this fragment.
            llMtmDB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);


            img_niftyD = (ImageView) activity.findViewById(R.id.img_niftyD);
            img_BniftyD = (ImageView) activity.findViewById(R.id.img_BniftyD);
            img_SensexD = (ImageView) activity.findViewById(R.id.img_SensexD);
            activity.findViewById(R.id.llTRBL).setOnClickListener(this);

            ProgressBar ivLoadPD = (ProgressBar) activity.findViewById(R.id.ivLoadPD);
            // MULTIPLY tints the spinning drawable of both loading indicators with the given
            // colour.
            ivLoadPD.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ee8b0a"), PorterDuff.Mode.MULTIPLY);

            ProgressBar ivLoadOD = (ProgressBar) activity.findViewById(R.id.ivLoadOD);
            ivLoadOD.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ee8b0a"), PorterDuff.Mode.MULTIPLY);
            activity.findViewById(R.id.rllimits).setOnClickListener(this);
            activity.findViewById(R.id.rlOrderD).setOnClickListener(this);
            activity.findViewById(R.id.rlPosD1).setOnClickListener(this);
            activity.findViewById(R.id.llShortP_D).setOnClickListener(this);
            activity.findViewById(R.id.llLongP_D).setOnClickListener(this);
            activity.findViewById(R.id.llClosedP_D).setOnClickListener(this);

            activity.findViewById(R.id.llmtmD).setOnClickListener(this);
            activity.findViewById(R.id.llHold).setOnClickListener(this);
            activity.findViewById(R.id.llMtmDB).setOnClickListener(this);
            activity.findViewById(R.id.rlIndex1_D).setOnClickListener(this);
            activity.findViewById(R.id.rlIndex2_D).setOnClickListener(this);
            activity.findViewById(R.id.rlIndex3_D).setOnClickListener(this);

            viewMTMP = activity.findViewById(R.id.viewMTMP);
            viewMTMH = activity.findViewById(R.id.viewMTMH);

            // The three index rows are kept so quote updates can set their background.
            rlIndex1_MOV = (RelativeLayout) activity.findViewById(R.id.rlIndex1_D);
            rlIndex2_MOV = (RelativeLayout) activity.findViewById(R.id.rlIndex2_D);
            rlIndex3_MOV = (RelativeLayout) activity.findViewById(R.id.rlIndex3_D);
            tvLongD = (TextView) activity.findViewById(R.id.tvLongD);
            tvShortD = (TextView) activity.findViewById(R.id.tvShortD);
            tvClosedD = (TextView) activity.findViewById(R.id.tvClosedD);
            tvPLD = (TextView) activity.findViewById(R.id.tvPLD);
            tvDpHD = (TextView) activity.findViewById(R.id.tvDpHD);
            tvPLD.setSelected(true);
            tvDpHD.setSelected(true);


            tvUtilD = (TextView) activity.findViewById(R.id.tvUtilD);
            tvAvailD = (TextView) activity.findViewById(R.id.tvAvailD);
            // tvTrBL and tvAvailD both receive the same available balance in callLimits.
            tvTrBL = (TextView) activity.findViewById(R.id.tvTrBL);
            // nifty
            web1 = (WebView) activity.findViewById(R.id.web1);
            web1.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            // sensex
            web2 = (WebView) activity.findViewById(R.id.web2);
            web2.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));

            // usd_inr
            web3 = (WebView) activity.findViewById(R.id.web3);
            web3.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));

            // open, trade, others labels
            tvOPendD = (TextView) activity.findViewById(R.id.tvOPendD);
            tvOTradeD = (TextView) activity.findViewById(R.id.tvOTradeD);
            tvOOthersD = (TextView) activity.findViewById(R.id.tvOOthersD);

            tvLtp1 = (TextView) activity.findViewById(R.id.tvLtp1D);
            tvLtp2 = (TextView) activity.findViewById(R.id.tvLtp2D);
            tvLtp3 = (TextView) activity.findViewById(R.id.tvLtp3D);
            tvChange1 = (TextView) activity.findViewById(R.id.tvPrcChng1D);
            tvChange2 = (TextView) activity.findViewById(R.id.tvPrcChng2D);
            tvChange3 = (TextView) activity.findViewById(R.id.tvPrcChng3D);

            tvPC1 = (TextView) activity.findViewById(R.id.tvpercentChange1);
            tvPC2 = (TextView) activity.findViewById(R.id.tvpercentChange2);
            tvPC3 = (TextView) activity.findViewById(R.id.tvpercentChange3);

            portprf = (TextView) activity.findViewById(R.id.tvPFL);
            investment = (TextView) activity.findViewById(R.id.tvinvest);
            tvGainloss = (TextView) activity.findViewById(R.id.tvunraise);
            tvGainlossper = (TextView) activity.findViewById(R.id.tvunraise1);

            // These identifiers go into every request body built later. They are read once when
            // the view is created, not on each resume.
            userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
            actID = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);
            alias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
            brkName = StatMethod.getStrPref(activity, StatVar.brokerName_Pref, StatVar.brokerName_Pref);
            encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // charts are loaded one after another: nifty, usd/inr, sensex
    private void callNiftyChart() {
        // Builds the query for an intraday index series. createRequestHeaderChart returns a pair
        // of strings that the request below takes as its first two string arguments, in that
        // order.
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("Sym", "Nifty 50");
                json.put("E", "IDX");
                json.put("Period", "1");
                json.put("IntHist", "I");
                json.put("I", "");
                json.put("Exp", "");
                json.put("OT", "");
                json.put("S", "I");
                json.put("Stk", "");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RequestHeader header = new RequestHeader();
            String[] urlParams = header.createRequestHeaderChart(133, json.toString(), Url.getChart());

            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // When detached, the listener returns before the next chart is requested, so
                    // the chain stops here.
                    if (getActivity() == null)
                        return;
                    try {
                        double close;
                        // Only the Close field of each point is kept. A point without it throws,
                        // and then this chart is skipped but the chain still moves on.
                        jChartArr1 = new JSONArray();
                        for (int i = 0; i < response.length(); i++) {
                            close = response.getJSONObject(i).getDouble("Close");
                            jChartArr1.put(close);
                        }
                        // The client is installed before loading so its onPageFinished can inject
                        // the data. The closes are embedded as a JavaScript array literal: closes
                        // 101.5 and 102.25 give javascript:drawLine([101.5,102.25],90,80).
                        web1.getSettings().setJavaScriptEnabled(true);
                        web1.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                if (web1 != null)
                                    web1.loadUrl("javascript:drawLine(" + jChartArr1 + ",90,80)");

                            }
                        });
                        // about:blank is loaded first, replacing any earlier chart before the
                        // template page loads again.
                        web1.loadUrl("about:blank");
                        web1.loadUrl("file:///android_asset/html/mktLine.html");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // The next chart is requested whether or not this one drew.
                    callUsdInrChart();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error still advances the chain, so one failed chart does not block the
                    // others.
                    if (getActivity() == null)
                        return;
                    callUsdInrChart();
                }
            };

            // Queued through addToRequestQueue, so the request carries the DashBoard tag;
            // cancelling it in onPause also ends the chain.
            VolleyRequestJsonArray jArrayRequest = new VolleyRequestJsonArray(Request.Method.POST, urlParams[0], urlParams[1], listener,
                    errorListener);
            addToRequestQueue(jArrayRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same request as the first chart but for the Usdinr series. It draws into web3 and then
     * requests the last chart.
     */
    private void callUsdInrChart() {
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("Sym", "Usdinr");
                json.put("E", "IDX");
                json.put("Period", "1");
                json.put("IntHist", "I");
                json.put("I", "");
                json.put("Exp", "");
                json.put("OT", "");
                json.put("S", "I");
                json.put("Stk", "");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RequestHeader header = new RequestHeader();
            String[] urlParams = header.createRequestHeaderChart(133, json.toString(), Url.getChart());

            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (getActivity() == null)
                        return;
                    try {
                        double close;
                        jChartArr2 = new JSONArray();
                        for (int i = 0; i < response.length(); i++) {
                            close = response.getJSONObject(i).getDouble("Close");
                            jChartArr2.put(close);
                        }
                        web3.getSettings().setJavaScriptEnabled(true);
                        web3.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                if (web3 != null)
                                    web3.loadUrl("javascript:drawLine(" + jChartArr2 + ",90,80)");
                            }

                        });
                        web3.loadUrl("about:blank");
                        web3.loadUrl("file:///android_asset/html/mktLine.html");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    callSensexChart();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null)
                        return;
                    callSensexChart();
                }
            };

            VolleyRequestJsonArray jArrayRequest = new VolleyRequestJsonArray(Request.Method.POST, urlParams[0], urlParams[1], listener,
                    errorListener);
            addToRequestQueue(jArrayRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Last link of the chart chain. It draws into web2 and starts nothing after it, so its error
     * listener does nothing beyond the detach check.
     */
    private void callSensexChart() {
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("Sym", "Sensex");
                json.put("E", "IDX");
                json.put("Period", "1");
                json.put("IntHist", "I");
                json.put("I", "");
                json.put("Exp", "");
                json.put("OT", "");
                json.put("S", "I");
                json.put("Stk", "");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RequestHeader header = new RequestHeader();
            String[] urlParams = header.createRequestHeaderChart(133, json.toString(), Url.getChart());

            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (getActivity() == null)
                        return;
                    try {
                        double close;
                        jChartArr3 = new JSONArray();
                        for (int i = 0; i < response.length(); i++) {
                            close = response.getJSONObject(i).getDouble("Close");
                            jChartArr3.put(close);
                        }
                        web2.getSettings().setJavaScriptEnabled(true);
                        web2.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                if (web2 != null)
                                    web2.loadUrl("javascript:drawLine(" + jChartArr3 + ",90,80)");
                            }

                        });
                        web2.loadUrl("about:blank");
                        web2.loadUrl("file:///android_asset/html/mktLine.html");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null)
                        return;
                }
            };

            VolleyRequestJsonArray jArrayRequest = new VolleyRequestJsonArray(Request.Method.POST, urlParams[0], urlParams[1], listener,
                    errorListener);
            addToRequestQueue(jArrayRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // to add request to queue
    private void addToRequestQueue(Request<?> req) {
        // The DashBoard tag lets onPause cancel every request this screen sent with one call. If
        // the fragment is detached, getActivity is null, the request is not queued and the error
        // is only logged.
        try {
            req.setTag("DashBoard");
            MyApplication myApp = (MyApplication) getActivity().getApplication();
            myApp.getQueue().add(req);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // to get positions data
    private void callPositions() {
        // Times the request with a Firebase trace that is started just before queueing and stopped
        // in whichever listener Volley calls.
        try {
            FirebasePerformance perf = FirebasePerformance.getInstance();
            final Trace myTrace = perf.newTrace("Position");
            // The session value travels in the URL, while the body is an encrypted JSON of user,
            // account, product alias and the NET type.
            String URL = Url.omneUrl("PositionBook?jsessionid=" + encodedVal);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userID);
                json.put("actid", actID);
                json.put("s_prdt_ali", alias);
                json.put("type", "NET");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // The JSON is encrypted with RSACrypto and posted as jData, beside jKey holding the
            // stored encoded key. encyrptedData is a shared field that each holding and position
            // request overwrites.
            RSACrypto rsa = new RSACrypto();
            encyrptedData = rsa.encryptDataWithKey(activity, json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encyrptedData);

            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The trace stops before the detach check, so every started trace is ended.
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    // A null or empty array counts as a failed source, the same as a not_ok reply.
                    if (response != null && response.length() != 0) {
                        try {
                            // Only the first element's stat decides failure. A missing stat throws
                            // and goes through the same failure steps in the catch.
                            JSONObject jsonObject1 = response.getJSONObject(0);
                            String stat = jsonObject1.getString("stat");
                            if (stat.equalsIgnoreCase("not_ok")) {
                                // A failed source lowers totalPullCount and tries startPull, so
                                // live prices can still start once the other two sources have
                                // reported.
                                totalPullCount--;
                                startPull();
                                ((ViewSwitcher) activity.findViewById(R.id.vsPMainD)).setDisplayedChild(1);
                                // On failure the position tile opens symbol search instead of the
                                // position book.
                                if (activity.findViewById(R.id.rlPosD1) != null)
                                    activity.findViewById(R.id.rlPosD1).setOnClickListener(new OnClickSearch());
                                return;
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            totalPullCount--;
                            startPull();
                            if (activity.findViewById(R.id.rlPosD1) != null)
                                activity.findViewById(R.id.rlPosD1).setOnClickListener(new OnClickSearch());
                            ((ViewSwitcher) activity.findViewById(R.id.vsPMainD)).setDisplayedChild(1);
                            return;
                        }
                        // Positions are classified by the sign of net quantity: above zero is
                        // long, below zero is short, zero is closed.
                        list = new JsonReader().positions(response);
                        int longC = 0, shortC = 0, closedC = 0;

                        for (int i = 0; i < list.size(); i++) {
                            long netQty = list.get(i).getNetQty();
                            if (netQty > 0) {
                                longC++;
                            } else if (netQty < 0) {
                                shortC++;
                            } else if (netQty == 0) {
                                closedC++;
                            }
                        }
                        // totalC is the arc denominator. With no positions the fractions below are
                        // 0/0, which float division turns into NaN rather than an exception.
                        int totalC = longC + shortC + closedC;

                        try {
                            tvLongD.setText("" + longC);
                            tvShortD.setText("" + shortC);
                            tvClosedD.setText("" + closedC);
                            ((ViewSwitcher) activity.findViewById(R.id.vsPMainD)).setDisplayedChild(1);
                            ArcDrawable arcP_D = (ArcDrawable) activity.findViewById(R.id.arcP_D);
                            arcP_D.setBgStrokeColor(ContextCompat.getColor(activity, R.color.dull_gray));
                            // Example: 3 long, 1 short and 0 closed give a red share of 0.25 and a
                            // green share of 0.75, with closed positions left on the grey
                            // background.
                            arcP_D.setParams1(ContextCompat.getColor(activity, R.color.red), (float) shortC / (float) totalC);
                            arcP_D.setParams2(ContextCompat.getColor(activity, R.color.green), (float) longC / (float) totalC);
                            arcP_D.requestLayout();
                            arcP_D.invalidate();
                            viewSwitchP_D.setDisplayedChild(1);
                            // startPullPos runs last, so a failure in the display code above
                            // counts this source as failed instead of adding its IDs.
                            startPullPos();
                        } catch (Exception e) {
                            totalPullCount--;
                            startPull();
                            Crashlytics.logException(e);
                        }

                    } else {
                        totalPullCount--;
                        startPull();
                        ((ViewSwitcher) activity.findViewById(R.id.vsPMainD)).setDisplayedChild(1);
                        if (activity.findViewById(R.id.rlPosD1) != null)
                            activity.findViewById(R.id.rlPosD1).setOnClickListener(new OnClickSearch());
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    // This listener checks the activity field rather than getActivity. It ignores
                    // errors while the fragment is not visible and leaves the counters untouched
                    // in that case.
                    if (activity == null)
                        return;
                    if (!isVisible())
                        return;
                    totalPullCount--;
                    startPull();
                    ((ViewSwitcher) activity.findViewById(R.id.vsPMainD)).setDisplayedChild(1);
                    if (activity.findViewById(R.id.rlPosD1) != null)
                        activity.findViewById(R.id.rlPosD1).setOnClickListener(new OnClickSearch());
                }
            };

            // The trace starts only after both listeners exist, just before the request is queued.
            myTrace.start();

            VolleyStringRequestJarray jArrayRequest = new VolleyStringRequestJarray(Request.Method.POST, URL, params, listener, errorListener);
            addToRequestQueue(jArrayRequest);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Decides how positions reach allMap. Keys ending in M-NCDEX need their security IDs looked up
     * by trading symbol first, on a background thread; otherwise the IDs are added at once. list
     * must already be filled by callPositions.
     */
    private void startPullPos() {
        try {
            JSONArray jcdsArr = new JSONArray();

            for (GetSetPosition pos : list) {
                String key = pos.getKey();
                if (key.endsWith("M-NCDEX")) {
                    String tradingSymb = pos.getTradingSym();
                    jcdsArr.put(tradingSymb);
                }
            }
            // With no such positions, the IDs go straight to allMap on the calling thread.
            if (jcdsArr.length() == 0) {
                createLtpRequestMTM();
            } else {
                NCDEXSymData data = new NCDEXSymData(jcdsArr);
                data.start();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Background lookup of security details by trading symbol. The network call runs off the main
     * thread; the merge into the position list runs on the UI thread, and createLtpRequestMTM then
     * reports this source.
     */
    private class NCDEXSymData extends Thread {

        JSONArray jArray;
        ArrayList<GetSetSymbol> newList = new ArrayList<>();

        private NCDEXSymData(JSONArray jArray) {
            this.jArray = jArray;
        }

        @Override
        public void run() {
            try {
                super.run();
                // tradeSymSearch runs on this worker thread. A null or empty result leaves newList
                // empty, so positions keep their IDs and are still reported.
                ArrayList<GetSetSymbol> list = new Action().tradeSymSearch(jArray);
                if (list != null && list.size() != 0) {
                    newList.addAll(list);
                }
                // When detached, the merge and createLtpRequestMTM are both skipped, so this
                // source is neither added nor counted as failed.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For each position, the first symbol with the same trading symbol wins.
                        // Its security ID replaces the position's, and the key is rebuilt as
                        // secID-seg-exch. If a setter throws, the loop moves on to the next
                        // candidate symbol.
                        for (int i = 0; i < FragDashboard.this.list.size(); i++) {
                            GetSetPosition position = FragDashboard.this.list.get(i);
                            for (GetSetSymbol symbols : newList) {
                                if (position.getTradingSym().equals(symbols.getTradeSym())) {
                                    try {
                                        symbols.setIsfav(position.isfav());
                                        position.setSecID(symbols.getSecID());
                                        position.setKey(symbols.getSecID() + "-" + symbols.getSeg() + "-" + symbols.getExch());
                                        FragDashboard.this.list.set(i, position);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                        // Runs after the merge so the rewritten IDs are the ones sent to allMap.
                        createLtpRequestMTM();
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Groups position security IDs by exchange-segment key: a position on exchange NSE, segment E
     * with ID 123 lands under NSE-E. IDs that do not parse as a long are left out, so a key
     * appears only once some position with that key has a numeric ID.
     */
    private HashMap<String, ArrayList<String>> createESMap() {
        HashMap<String, ArrayList<String>> nseMap = new HashMap<>();

        try {
            ArrayList<GetSetPosition> listPosition = this.list;
            for (int i = 0; i < listPosition.size(); i++) {
                GetSetPosition bean = listPosition.get(i);
                String key = bean.getExchange() + "-" + bean.getSegment();
                if (nseMap.containsKey(key)) {
                    ArrayList<String> temp = nseMap.get(key);
                    try {
                        Long.parseLong(bean.getSecID());
                        temp.add(bean.getSecID());
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                } else {
                    ArrayList<String> temp = new ArrayList<>();
                    try {
                        Long.parseLong(bean.getSecID());
                        temp.add(bean.getSecID());
                        nseMap.put(key, temp);
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return nseMap;
    }

    @Override
    public void refreshData(HashMap<String, GetSetTL> map) {
        try {
            if (map == null || map.size() == 0) {
                return;
            }

            // Positions are refreshed only after callPositions has filled the list.
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    GetSetPosition item = list.get(i);
                    GetSetTL temp = map.get(item.getSecID());
                    if (temp != null) {
                        // The colour flag compares old and new prices with compareData. If the old
                        // price does not parse, both stay 0 and the flag is 0. A new price of 0
                        // still sets the colour but keeps the old price.
                        double oldLtp = 0, newLtp = 0;
                        try {
                            oldLtp = Double.parseDouble(item.getLtp());
                            newLtp = Double.parseDouble(temp.getLtp());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }

                        item.setLtpColor(compareData(oldLtp, newLtp));
                        // This second parse sits outside the inner try, so an unparsable quote
                        // ends the whole refresh in the outer catch and skips the holdings updates
                        // below.
                        double ltp = Double.parseDouble(temp.getLtp());
                        if (ltp != 0) {
                            item.setLtp("" + ltp);
                            list.set(i, item);
                        }

                    }
                }
                // Profit is recomputed once per refresh, after every position price has been
                // updated.
                calculateValuesMTM();
            }

            if (listHolding != null && listHolding.size() != 0) {
                for (int i = 0; i < listHolding.size(); i++) {
                    GetSetHolding item = listHolding.get(i);
                    GetSetTL temp = map.get(item.getSecID());
                    if (temp != null) {
                        // Holdings take price and change as given, zero included; an unparsable
                        // value aborts the refresh in the same way.
                        item.setLtp(Double.parseDouble(temp.getLtp()));
                        item.setPriceChng(Double.parseDouble(temp.getChange()));
                        listHolding.set(i, item);
                    }
                }
                calculateValues(listHolding);
            }

            if (listmtfHolding != null && listmtfHolding.size() != 0) {
                for (int i = 0; i < listmtfHolding.size(); i++) {
                    GetSetMTFHolding item = listmtfHolding.get(i);
                    GetSetTL temp = map.get(item.getSecID());
                    if (temp != null) {
                        item.setLtp(Double.parseDouble(temp.getLtp()));
                        item.setPriceChng(Double.parseDouble(temp.getChange()));
                        listmtfHolding.set(i, item);
                    }
                }
                calculateMTFValues(listmtfHolding);
            }
            // The holding tile shows the sum of the latest CNC and MTF totals. A list that is
            // empty or not yet loaded keeps its previous total, which starts at zero.
            double totalHold = holstr + mtfstr;
            tvDpHD.setText(df1.format(totalHold));

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Adding the position IDs here is the positions source's success report to the pull counters.
     */
    private void createLtpRequestMTM() {
        try {
            HashMap<String, ArrayList<String>> nseMap = createESMap();
            addToAllMap(nseMap);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Merges one source's exchange-segment lists into allMap and counts the source as reported. On
     * an empty allMap the lists are stored as they are, so later merges append into those same
     * list objects. A key can then hold repeated IDs when two sources share a security.
     */
    private void addToAllMap(HashMap<String, ArrayList<String>> temp) {
        try {
            if (allMap.size() == 0) {
                allMap.putAll(temp);
            } else {
                for (String key : temp.keySet()) {
                    if (allMap.containsKey(key)) {
                        ArrayList<String> ltemp = temp.get(key);
                        ArrayList<String> ctemp = allMap.get(key);
                        ctemp.addAll(ltemp);
                        allMap.put(key, ctemp);
                    } else {
                        ArrayList<String> ltemp = temp.get(key);
                        allMap.put(key, ltemp);
                    }
                }
            }
            // Reaching totalPullCount here starts the pull; startPull checks the counts again
            // itself, so failure paths can call it as well.
            currPullCount++;
            if (currPullCount == totalPullCount) {
                startPull();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Hands allMap to the inherited setKeyMap and starts the inherited pull thread, but only when
     * every expected source has reported and at least one key exists. The holding sources always
     * add NSE-E and BSE-E keys, even empty ones, which makes allMap non-empty.
     */
    private void startPull() {
        try {
            if (currPullCount != totalPullCount)
                return;
            if (allMap == null || allMap.size() == 0)
                return;
            setKeyMap(allMap);
            startThread();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recomputes each position's unrealised profit from net quantity and average prices and shows
     * the sum in tvPLD. The copy holds the same position objects, so setUnRealizedPL changes them
     * in place; list itself is reassigned only after the loop.
     */
    private void calculateValuesMTM() {
        try {
            ArrayList<GetSetPosition> temp = new ArrayList<>(list.size());
            temp.addAll(list);

            double totalPL = 0;
            DecimalFormat df = new DecimalFormat("#0.00");

            for (int i = 0; i < temp.size(); i++) {
                GetSetPosition item = temp.get(i);
                long qty = item.getNetQty();
                double averageBuyPrice = Double.parseDouble(item.getAvgBuyPrc());
                double averageSellPrice = Double.parseDouble(item.getAvgSellPrc());
                double lastTradePrice = Double.parseDouble(item.getLtp());
                double unrealzedPL = 0;

                // Segment C quantities are scaled by 1000. Segment M quantities are scaled by the
                // position's multiplier when it is non-zero and truncated toward zero, so quantity
                // 3 with multiplier 2.5 becomes 7.
                String exch = item.getSegment();
                if (exch.equalsIgnoreCase("C")) {
                    qty = qty * 1000;
                } else if (exch.equalsIgnoreCase("M")) {
                    if (item.getMultiplier() != 0.0) {
                        double multiply = item.getMultiplier();
                        qty = (long) (qty * multiply);
                    }
                }

                // Long positions gain when the price is above the average buy, and short ones when
                // it is below the average sell. Quantity 10, buy 100, price 105 gives 50; quantity
                // -10, sell 100, price 95 gives -10 times -5 = 50. Closed positions stay at 0.
                if (qty > 0) {
                    unrealzedPL = qty * (lastTradePrice - averageBuyPrice);
                } else if (qty < 0) {
                    unrealzedPL = qty * (lastTradePrice - averageSellPrice);
                }
                String dd = df.format(unrealzedPL);
                item.setUnRealizedPL(dd);
                totalPL = totalPL + unrealzedPL;
                temp.set(i, item);
            }

            list = new ArrayList<>();
            list.addAll(temp);
            // An unparsable price aborts the loop in the catch, so tvPLD keeps its old text while
            // the items already processed keep their new values.
            tvPLD.setText(df1.format(totalPL));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    // to get holding data
    private void callHolding() {
        // Requests CNC holdings from the Holding endpoint. callmtfHolding posts the same body with
        // product code MTF; each fills its own list and counts as one pull source.
        try {
            FirebasePerformance perf = FirebasePerformance.getInstance();
            final Trace myTrace = perf.newTrace("Holding");
            String URL = Url.omneUrl("Holding?jsessionid=" + encodedVal);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userID);
                json.put("acctid", actID);
                json.put("brkname", brkName);
                json.put("s_prdt_ali", alias);
                json.put("Pcode", "CNC");
                json.put("mrvData", "N");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RSACrypto rsa = new RSACrypto();
            encyrptedData = rsa.encryptDataWithKey(activity, json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encyrptedData);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    try {
                        String status = response.getString("stat").trim();
                        // An Ok reply parses HoldingVal and reports the IDs. Not_Ok counts the
                        // source as failed and starts the expired-session flow when Emsg says
                        // Session Expired. Any other stat changes neither counter.
                        if (status.equalsIgnoreCase("Ok")) {

                            JSONArray HoldingArr = response.getJSONArray("HoldingVal");
                            // listHolding is kept so refreshData can update prices and recompute
                            // the holding total.
                            listHolding = new JsonReader().fetchHolding(HoldingArr);
                            createLtpRequest(listHolding);


                        } else if (status.equalsIgnoreCase("Not_Ok")) {
                            totalPullCount--;
                            startPull();
                            String message = response.getString("Emsg").trim();
                            if (message.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(activity);
                            }

                        }
                    } catch (Exception e) {
                        // A missing field or a parse failure in the response counts the source as
                        // failed.
                        totalPullCount--;
                        startPull();
                        Crashlytics.logException(e);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    // Errors that arrive while the fragment is hidden are ignored and leave the
                    // counters unchanged.
                    if (!isVisible())
                        return;
                    totalPullCount--;
                    startPull();
                    Log.d("holdingErr", error.toString());
                }
            };

            myTrace.start();

            VolleyStringRequestJobject jObjrequest = new VolleyStringRequestJobject(Request.Method.POST, URL, params, listener, errorListener);
            addToRequestQueue(jObjrequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // to get MTF holding data
    private void callmtfHolding() {
        // Mirror of callHolding for MTF holdings, writing listmtfHolding and reporting through
        // createLtpMTFRequest.
        try {
            FirebasePerformance perf = FirebasePerformance.getInstance();
            final Trace myTrace = perf.newTrace("MTFHolding");
            String URL = Url.omneUrl("Holding?jsessionid=" + encodedVal);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userID);
                json.put("acctid", actID);
                json.put("brkname", brkName);
                json.put("s_prdt_ali", alias);
                json.put("Pcode", "MTF");
                json.put("mrvData", "N");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RSACrypto rsa = new RSACrypto();
            encyrptedData = rsa.encryptDataWithKey(activity, json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encyrptedData);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    try {
                        String status = response.getString("stat").trim();
                        if (status.equalsIgnoreCase("Ok")) {
                            JSONArray HoldingArr = response.getJSONArray("HoldingVal");
                            listmtfHolding = new JsonReader().fetchMTFHolding(HoldingArr);
                            createLtpMTFRequest(listmtfHolding);

                        } else if (status.equalsIgnoreCase("Not_Ok")) {
                            totalPullCount--;
                            startPull();
                            String message = response.getString("Emsg").trim();
                            if (message.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(activity);
                            }
                        }
                    } catch (Exception e) {
                        totalPullCount--;
                        startPull();
                        Crashlytics.logException(e);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    if (!isVisible())
                        return;
                    totalPullCount--;
                    startPull();
                    Log.d("holdingErr", error.toString());
                }
            };

            myTrace.start();

            VolleyStringRequestJobject jObjrequest = new VolleyStringRequestJobject(Request.Method.POST, URL, params, listener, errorListener);
            addToRequestQueue(jObjrequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // to get limit data
    private void callLimits() {
        // Fetches fund limits for all segments and shows available and utilised amounts. It is not
        // a pull source, so its success or failure never touches the counters.
        try {
            FirebasePerformance perf = FirebasePerformance.getInstance();
            final Trace myTrace = perf.newTrace("Limits");
            String URL = Url.omneUrl("Limits?jsessionid=" + encodedVal);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userID);
                json.put("actid", actID);
                json.put("segment", "ALL");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            RSACrypto rsa = new RSACrypto();
            // A local encrypted value is used here, leaving the shared field unchanged.
            String encyrptedData = rsa.encryptDataWithKey(activity, json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encyrptedData);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    try {
                        String status = response.getString("stat").trim();
                        if (status.equalsIgnoreCase("Ok")) {
                            // Every listed field must be present and numeric; otherwise the parse
                            // throws and the tile keeps its previous text.
                            String openBalance = response.getString("OpeningBalance").trim();
                            String adhoc = response.getString("adhocmargin").trim();
                            String direct = response.getString("directcollateralvalue").trim();
                            String notional = response.getString("notionalcash").trim();
                            String stk = response.getString("StockValuation").trim();
                            String payoutAmt = response.getString("PayoutAmt").trim();
                            String utilizedAmt = response.getString("Utilizedamount").trim();
                            String payinAmt = response.getString("PayinAmt").trim();
                            Double utilAmt = Double.parseDouble(utilizedAmt);
                            double availBal;
                            // Available balance = opening balance + adhoc + direct collateral +
                            // notional cash + stock valuation - payout - utilised + payin.
                            // Example: 10000 + (0 + 2000 + 500) + 1000 - 300 - 4000 + 200 = 9400,
                            // shown as 9,400 in both the top bar and the limits tile.
                            double availMargin = (Double.parseDouble(adhoc) + Double.parseDouble(direct))
                                    + Double.parseDouble(notional);
                            availBal = (Double.parseDouble(openBalance) + availMargin + Double.parseDouble(stk))
                                    - Double.parseDouble(payoutAmt) - utilAmt + Double.parseDouble(payinAmt);
                            tvTrBL.setSelected(true);
                            tvTrBL.setText(df1.format(availBal));
                            tvAvailD.setText(df1.format(availBal));
                            tvUtilD.setText(df1.format(utilAmt));
                            // Only the available figure is coloured: red when negative, green at
                            // zero or above.
                            if (availBal < 0) {
                                tvAvailD.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                tvAvailD.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    if (!isVisible())
                        return;
                    Log.e("limitErr==>", error.toString());
                }
            };

            myTrace.start();

            VolleyStringRequestJobject jObjrequest = new VolleyStringRequestJobject(Request.Method.POST, URL, params, listener, errorListener);
            addToRequestQueue(jObjrequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // to get indices data
    private void callIndices() {
        // The check preference picks the feed. The string true starts the HTTP polling thread;
        // anything else joins the shared hub and listens for its watchlistHub broadcasts.
        try {
            if (check.equalsIgnoreCase("true")) {
                startThreadIndex();
            } else {
                connectHub();
                regRcvr();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callOrders() {
        // Fetches the order book and splits orders into complete, open and other states for the
        // order tile and its arc.
        try {
            FirebasePerformance perf = FirebasePerformance.getInstance();
            final Trace myTrace = perf.newTrace("Orders");
            String URL = Url.omneUrl("OrderBook?jsessionid=" + encodedVal);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userID);
                json.put("s_prdt_ali", alias);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RSACrypto rsa = new RSACrypto();
            String encyrptedData = rsa.encryptDataWithKey(activity, json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encyrptedData);

            Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    // Responses that arrive while the fragment is hidden are dropped without
                    // touching the tile.
                    if (!isVisible())
                        return;
                    // An empty reply still switches to the content view and turns the tile into a
                    // shortcut to symbol search.
                    if (response == null || response.length() == 0) {
                        ((ViewSwitcher) activity.findViewById(R.id.vsOMainD)).setDisplayedChild(1);
                        activity.findViewById(R.id.rlOrderD).setOnClickListener(new OnClickSearch());
                        return;
                    }

                    // If reading the first element's stat throws, the tile is pointed at search
                    // but counting still goes ahead.
                    try {
                        JSONObject jsonObject1 = response.getJSONObject(0);
                        String stat = jsonObject1.getString("stat");
                        if (stat.equalsIgnoreCase("not_ok")) {
                            activity.findViewById(R.id.rlOrderD).setOnClickListener(new OnClickSearch());
                            ((ViewSwitcher) activity.findViewById(R.id.vsOMainD)).setDisplayedChild(1);
                            return;
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        activity.findViewById(R.id.rlOrderD).setOnClickListener(new OnClickSearch());
                    }

                    int totalTade = 0, totalOthers = 0, openPend = 0;

                    // Only entries whose own stat is ok are counted, and any status other than
                    // complete or open falls into others. Texts, arc and tile listeners are
                    // refreshed on every counted entry, so the screen ends up showing the final
                    // totals.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject res = response.getJSONObject(i);
                            if (res.getString("stat").trim().equalsIgnoreCase("ok")) {
                                // to get order status
                                String orderStat = res.getString("Status").trim();

                                if (orderStat.equalsIgnoreCase("complete")) {
                                    totalTade++;
                                } else if (orderStat.equalsIgnoreCase("open")) {
                                    openPend++;
                                } else {
                                    totalOthers++;
                                }

                                tvOPendD.setText("" + openPend);
                                tvOTradeD.setText("" + totalTade);
                                tvOOthersD.setText("" + totalOthers);

                                ((ViewSwitcher) activity.findViewById(R.id.vsOMainD)).setDisplayedChild(1);
                                ArcDrawable orderD = (ArcDrawable) activity.findViewById(R.id.arcO_D);
                                orderD.setBgStrokeColor(ContextCompat.getColor(activity, R.color.dull_gray));
                                // Example: 2 complete, 1 open and 1 other give a green share of
                                // 0.5 and a red share of 0.25, leaving the open quarter as
                                // background.
                                orderD.setParams1(ContextCompat.getColor(activity, R.color.green), (float) totalTade
                                        / (float) (totalTade + openPend + totalOthers));
                                orderD.setParams2(ContextCompat.getColor(activity, R.color.red), (float) totalOthers
                                        / (float) (totalTade + openPend + totalOthers));
                                orderD.requestLayout();
                                orderD.invalidate();

                                viewSwitchO_D.setDisplayedChild(1);

                                // Each sub-tile tells Main which book and filter to show before
                                // switching to screen 2. The pending and others tiles share book 0
                                // but pass different spinner items.
                                activity.findViewById(R.id.llPendingO_D).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (getActivity() == null)
                                                    return;
                                                ((Main) activity).setWhichBook(0);
                                                ((Main) activity).setSpinItem(1);
                                                ((Main) activity).goToScreen(2);
                                            }
                                        });
                                activity.findViewById(R.id.llTradeO_D).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (getActivity() == null)
                                                    return;
                                                ((Main) activity).setWhichBook(1);
                                                ((Main) activity).goToScreen(2);
                                            }
                                        });
                                activity.findViewById(R.id.llOthersO_D).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (getActivity() == null)
                                                    return;
                                                ((Main) activity).setWhichBook(0);
                                                ((Main) activity).setSpinItem(4);
                                                ((Main) activity).goToScreen(2);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    if (getActivity() == null)
                        return;
                    if (!isVisible())
                        return;
                    activity.findViewById(R.id.rlOrderD).setOnClickListener(new OnClickSearch());
                }
            };

            myTrace.start();

            VolleyStringRequestJarray jArrayRequest = new VolleyStringRequestJarray(Request.Method.POST, URL, params, listener, errorListener);
            addToRequestQueue(jArrayRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }


    /**
     * Opens the symbol search screen in the main frame and keeps the dashboard on the back stack.
     * executePendingTransactions applies the change at once instead of on a later main-loop pass.
     */
    private class OnClickSearch implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.flFrameMain, new FragSearchSymbolNew())
                        .addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * StatVar.hubConn is one hub connection shared through a static field. The first caller
     * creates and starts it; later callers only set the index flag and call addIndex. onPause
     * clears the flag and calls delIndex, so the subscription follows this screen's visibility.
     */
    private void connectHub() {
        try {
            if (StatVar.hubConn == null) {
                StatVar.hubConn = new WatchlistHub1(activity, false, false, true);
                StatVar.hubConn.start();
            } else {
                StatVar.hubConn.index = true;
                StatMethod.addIndex(activity);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Listens for watchlistHub broadcasts that carry index quotes; unRegRcvr in onPause removes
     * it.
     */
    private void regRcvr() {
        try {
            StatMethod.registerAppReceiver(getActivity(), broadcastIndex, new IntentFilter("watchlistHub"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Listens for Portfolio broadcasts so a later portfolio summary can refresh the screen.
     */
    private void regRcvrDash() {
        try {
            StatMethod.registerAppReceiver(getActivity(), portfolio, new IntentFilter("Portfolio"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, for example after a failed
     * registration; the exception is only logged.
     */
    private void unRegDash() {
        try {
            getActivity().unregisterReceiver(portfolio);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegRcvr() {
        try {
            getActivity().unregisterReceiver(broadcastIndex);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Applies hub index quotes. Only type 10 messages are read; their data is a comma list of
     * token, price, change and percent change. The token picks one of the three index rows, and
     * unknown tokens are ignored.
     */
    private BroadcastReceiver broadcastIndex = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String str = intent.getAction();
                // The action is checked again because this receiver reads only watchlistHub
                // broadcasts.
                if (str.equalsIgnoreCase("watchlistHub")) {
                    int type = intent.getIntExtra("type", -1);
                    if (type == 10) {
                        // token, ltp, change, percent change
                        String[] values = intent.getStringExtra("data").split(",");
                        // A non-numeric token or a message with fewer than four fields throws, and
                        // the message is dropped in the catch.
                        int token = Integer.parseInt(values[0]);

                        String LTP = values[1];
                        String change = values[2];
                        String per_change = values[3];

                        switch (token) {

                            // Token 50 fills row three with four decimals: data
                            // 50,83.125678,0.1,0.12 shows 83.1257, a change of 00.1000 and
                            // (0.12%).
                            case 50:
                                tvLtp3.setText(df2.format(Double.parseDouble(LTP)));
                                tvChange3.setText(df2.format(Double.parseDouble(change)));
                                tvPC3.setText("(" + per_change + "%)");

                                rlIndex3_MOV.setBackgroundResource(R.color.watch_bg);
                                if (change.startsWith("-")) {
                                    tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;

                            // Token 51 shows the raw strings with no reformatting.
                            case 51:
                                tvLtp2.setText(LTP);
                                tvChange2.setText(change);
                                tvPC2.setText("(" + per_change + "%)");
                                rlIndex2_MOV.setBackgroundResource(R.color.watch_bg);
                                if (change.startsWith("-")) {
                                    tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;

                            // Token 13 formats the price with df and the change with dfPC. In
                            // every row, colour follows a leading minus on the raw change text, so
                            // it does not depend on the formatting.
                            case 13:
                                tvLtp1.setText(df.format(Double.parseDouble(LTP)));
                                tvChange1.setText(dfPC.format(Double.parseDouble(change)));
                                tvPC1.setText("(" + per_change + "%)");

                                rlIndex1_MOV.setBackgroundResource(R.color.watch_bg);
                                if (change.startsWith("-")) {
                                    tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    private BroadcastReceiver dash = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("Dash")) {
                    String portVal = intent.getStringExtra("portfolio");
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Refreshes the summary from the application's portfolio rows when a Portfolio broadcast of
     * type dashboard reports success. A missing type extra throws and is logged.
     */
    private BroadcastReceiver portfolio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("Portfolio")) {
                    String type = intent.getStringExtra("type");
                    if (type.equalsIgnoreCase("dashboard")) {
                        boolean up = intent.getBooleanExtra("response", false);
                        if (up)
                            fillDash();
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    // fill portfolio values to textviews
    private void fillPort(String portVal) {
        // Parses the saved summary JSON with keys portValue, totInvested, overallGL and pOVGL. A
        // null or empty string leaves the views untouched, and a missing key skips all four
        // updates. Unlike fillDash, the amount and the percent take their colours from their own
        // signs.
        try {
            if (getActivity() == null)
                return;
            if (portVal == null || portVal.equals(""))
                return;

            try {
                DecimalFormat df = new DecimalFormat("#,##,##,###");

                JSONObject jDash = new JSONObject(portVal);
                double portfolioVal = jDash.getDouble("portValue");
                double investVal = jDash.getDouble("totInvested");
                double unRealized = jDash.getDouble("overallGL");
                double OverallPer = jDash.getDouble("pOVGL");

                portprf.setText(df.format(portfolioVal));
                investment.setText(df.format(investVal));
                tvGainloss.setText(df.format(unRealized));
                tvGainlossper.setText(dfPC.format(OverallPer) + " %");

                if (OverallPer < 0) {
                    tvGainlossper.setTextColor(ContextCompat.getColor(activity, R.color.red));
                } else {
                    tvGainlossper.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
                if (unRealized < 0) {
                    tvGainloss.setTextColor(ContextCompat.getColor(activity, R.color.red));
                } else {
                    tvGainloss.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
                portprf.setSelected(true);
                investment.setSelected(true);
                tvGainloss.setSelected(true);
                tvGainlossper.setSelected(true);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    private int compare(String s1, String s2) {
        try {
            double ltp1 = Double.parseDouble(s1);
            double ltp2 = Double.parseDouble(s2);

            if (ltp1 < ltp2)
                return R.color.green;
            else if (ltp1 > ltp2)
                return R.color.red;
            else
                return R.color.white;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return R.color.white;
    }

    /**
     * Builds one live-feed request for three scrip IDs and runs IndexPull on a new single-thread
     * executor kept in iThreadSvc, so stopIndexThread can interrupt it.
     */
    private void startThreadIndex() {
        try {
            JSONArray jcdsArr = new JSONArray();
            jcdsArr.put("13");
            jcdsArr.put("50");
            jcdsArr.put("51");

            JSONObject json = new JSONObject();
            try {
                json.put("Exch", 0);
                json.put("SecIdxCode", -1);
                json.put("Seg", 0);
                json.put("ScripIdLst", jcdsArr);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            String[] params = new RequestHeader().createRequestHeader(StatVar.tlMbpReqCode, json.toString(), Url.getLiveFeed());
            iThreadSvc = Executors.newSingleThreadScheduledExecutor();
            iThreadSvc.submit(new IndexPull(params));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Polling loop for index quotes. It is submitted to an executor, so it runs on the executor's
     * worker thread; Thread.currentThread refers to that worker, which is the thread shutdownNow
     * interrupts.
     */
    private class IndexPull extends Thread {
        private String[] urlParams;

        public IndexPull(String[] params) {
            this.urlParams = params;
        }

        @Override
        public void run() {
            try {
                super.run();
                // Stops on interrupt, or when a fetch returns null or an empty string. A single
                // empty reply ends polling until the next onResume starts a new executor.
                while (!Thread.currentThread().isInterrupted()) {
                    HttpFetch fetch = new HttpFetch();
                    // Each round posts the same prepared URL and body.
                    String str = fetch.postJsonUrl(urlParams[0], urlParams[1]);
                    if (str == null || str.equals("")) {
                        break;
                    } else {
                        final ArrayList<GetSetIndex> tempList = new JsonReader().fetchIIndices(str);
                        // UI updates are posted to the main thread through the activity field, and
                        // the loop goes on without waiting for them.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (GetSetIndex bean : tempList) {
                                        // Rows are chosen by lower-cased index name; names other
                                        // than the three cases are ignored.
                                        String name = bean.getName().toLowerCase();
                                        switch (name) {
                                            case "nifty 50":
                                                tvLtp1.setText(df.format(Double.parseDouble(bean.getLtp())));
                                                // If the change figures do not parse, both labels
                                                // fall back to a zero placeholder, while the price
                                                // already set stays.
                                                try {
                                                    tvPC1.setText("(" + dfPC.format(Double.parseDouble(bean.getPer_change())) + "%)");
                                                    tvChange1.setText(dfPC.format(Double.parseDouble(bean.getChange())));
                                                } catch (Exception e) {
                                                    tvPC1.setText("(0.00 %)");
                                                    tvChange1.setText("(0.00 %)");
                                                }
                                                // Direction comes from a leading minus on the raw
                                                // change text: a down arrow and red, otherwise an up
                                                // arrow and green.
                                                if (bean.getChange().startsWith("-")) {
                                                    rlIndex1_MOV.setBackgroundResource(R.color.watch_bg);

                                                    img_niftyD.setBackgroundResource(R.mipmap.down_arrow);
                                                    tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                    tvPC1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                } else {
                                                    img_niftyD.setBackgroundResource(R.mipmap.arrow);
                                                    tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                    tvPC1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                    rlIndex1_MOV.setBackgroundResource(R.color.watch_bg);
                                                }
                                                break;
                                            case "sensex":
                                                tvLtp2.setText(df.format(Double.parseDouble(bean.getLtp())));
                                                try {
                                                    tvPC2.setText("(" + dfPC.format(Double.parseDouble(bean.getPer_change())) + "%)");
                                                    tvChange2.setText(dfPC.format(Double.parseDouble(bean.getChange())));
                                                } catch (Exception e) {
                                                    tvPC2.setText("(0.00 %)");
                                                    tvChange2.setText("(0.00 %)");
                                                }
                                                if (bean.getChange().startsWith("-")) {
                                                    img_BniftyD.setBackgroundResource(R.mipmap.down_arrow);
                                                    tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                    tvPC2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                    rlIndex2_MOV.setBackgroundResource(R.color.watch_bg);
                                                } else {
                                                    img_BniftyD.setBackgroundResource(R.mipmap.arrow);
                                                    rlIndex2_MOV.setBackgroundResource(R.color.watch_bg);
                                                    tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                    tvPC2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                }
                                                break;
                                            case "usdinr":
                                                // This row uses four decimals for both price and
                                                // change.
                                                tvLtp3.setText(df2.format(Double.parseDouble(bean.getLtp())));
                                                try {
                                                    tvPC3.setText("(" + dfPC.format(Double.parseDouble(bean.getPer_change())) + "%)");
                                                    tvChange3.setText(df2.format(Double.parseDouble(bean.getChange())));
                                                } catch (Exception e) {
                                                    tvPC3.setText("(0.00 %)");
                                                    tvChange3.setText("(0.00 %)");
                                                }
                                                if (bean.getChange().startsWith("-")) {
                                                    img_SensexD.setBackgroundResource(R.mipmap.down_arrow);
                                                    rlIndex3_MOV.setBackgroundResource(R.color.watch_bg);
                                                    tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                    tvPC3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                } else {
                                                    img_SensexD.setBackgroundResource(R.mipmap.arrow);
                                                    rlIndex3_MOV.setBackgroundResource(R.color.watch_bg);
                                                    tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                    tvPC3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                }
                                                break;
                                        }
                                    }

                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                            }
                        });
                        // Waits StatVar.sleeper milliseconds, rounded up to whole seconds, in
                        // one-second sleeps: 2500 gives three sleeps. An interrupt during a sleep
                        // throws InterruptedException, which ends the loop through the catch
                        // below.
                        for (int i = 0; i < StatVar.sleeper; i = i + 1000) {
                            Thread.sleep(1000);
                        }
                    }
                }

            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted");

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (getActivity() == null)
                return;
            FragMarkets fragM = new FragMarkets();
            switch (v.getId()) {

                // The order book opens at position 0 with spinner item 0.
                case R.id.rlOrderD:
                    FragOrderStatus orderS = new FragOrderStatus();
                    Bundle args = new Bundle();
                    args.putInt("pos", 0);
                    args.putInt("spinItem", 0);

                    orderS.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flFrameMain, orderS).addToBackStack("FragOrderStatus").commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.rlPosD1:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flFrameMain, new FragPosition()).addToBackStack("FragOrderStatus").commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.rllimits:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flFrameMain, new FragPortfolio()).addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                // The closed, short, long and MTM tiles differ only in the spinner position (3, 2,
                // 1 or 0) handed to Main.
                case R.id.llClosedP_D:
                    ((Main) getActivity()).setSpinItemPosition(3);
                    ((Main) getActivity()).goToScreen(10);
                    break;
                case R.id.llShortP_D:
                    ((Main) getActivity()).setSpinItemPosition(2);
                    ((Main) getActivity()).goToScreen(10);
                    break;
                case R.id.llLongP_D:
                    ((Main) getActivity()).setSpinItemPosition(1);
                    ((Main) getActivity()).goToScreen(10);
                    break;
                case R.id.llTRBL:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flFrameMain, new FragLimit()).addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.llmtmD:
                    ((Main) getActivity()).setSpinItemPosition(0);
                    ((Main) getActivity()).goToScreen(10);
                    break;
                case R.id.llMtmDB:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragPosition())
                            .addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.llHold:

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flFrameMain, new FragDPHolding()).addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * shutdownNow interrupts the polling worker. Clearing the field makes further calls do nothing
     * until startThreadIndex runs again.
     */
    private void stopIndexThread() {
        try {
            if (iThreadSvc != null) {
                iThreadSvc.shutdownNow();
                iThreadSvc = null;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Latest CNC and MTF holding totals, written by calculateValues and calculateMTFValues and
     * added together for the holding tile.
     */
    private double holstr = 0, mtfstr = 0;

    /**
     * Turns holdings into exchange-segment ID lists. NSE holdings add their NSE security ID under
     * NSE-E, BSE holdings add their BSE ID under BSE-E, and other exchanges are skipped. Both keys
     * are present even when empty before the map goes to addToAllMap as this source's report.
     */
    private void createLtpRequest(ArrayList<GetSetHolding> list) {
        try {
            HashMap<String, ArrayList<String>> map1 = new HashMap<String, ArrayList<String>>();
            map1.put("NSE-E", new ArrayList<String>());
            map1.put("BSE-E", new ArrayList<String>());

            for (int i = 0; i < list.size(); i++) {
                GetSetHolding bean = list.get(i);
                String key = bean.getDefExch();
                if (key.equalsIgnoreCase("NSE")) {
                    ArrayList<String> nseList = map1.get("NSE-E");
                    nseList.add(bean.getSecNSE());
                    map1.put(key + "-E", nseList);
                } else if (key.equalsIgnoreCase("BSE")) {
                    ArrayList<String> bseList = map1.get("BSE-E");
                    bseList.add(bean.getSecBSE());
                    map1.put(key + "-E", bseList);
                }
            }
            addToAllMap(map1);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same grouping for MTF holdings, reported as the MTF source.
     */
    private void createLtpMTFRequest(ArrayList<GetSetMTFHolding> list) {
        try {
            HashMap<String, ArrayList<String>> map1 = new HashMap<String, ArrayList<String>>();
            map1.put("NSE-E", new ArrayList<String>());
            map1.put("BSE-E", new ArrayList<String>());

            for (int i = 0; i < list.size(); i++) {
                GetSetMTFHolding bean = list.get(i);
                String key = bean.getDefExch();
                if (key.equalsIgnoreCase("NSE")) {
                    ArrayList<String> nseList = map1.get("NSE-E");
                    nseList.add(bean.getSecNSE());
                    map1.put(key + "-E", nseList);
                } else if (key.equalsIgnoreCase("BSE")) {
                    ArrayList<String> bseList = map1.get("BSE-E");
                    bseList.add(bean.getSecBSE());
                    map1.put(key + "-E", bseList);
                }
            }
            addToAllMap(map1);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    // to calculate total holding value
    private double calculateValues(ArrayList<GetSetHolding> list) {
        // Holding value is the sum of last price times sellable quantity: 250.5 times 4 plus 100
        // times 10 gives 2002. A non-numeric sellable quantity aborts the sum, and holstr keeps
        // its previous value, which is what the method returns.
        double total = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                // last traded price
                double lastTradePrice = list.get(i).getLtp();
                // sellableQty
                long SellQty = Long.parseLong(list.get(i).getSellableQty());
                total += lastTradePrice * SellQty;
            }
            holstr = total;

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return holstr;
    }


    /**
     * Same sum for MTF holdings, stored in mtfstr.
     */
    private double calculateMTFValues(ArrayList<GetSetMTFHolding> list) {
        double total = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                // last traded price
                double lastTradePrice = list.get(i).getLtp();
                // sellableQty
                long SellQty = Long.parseLong(list.get(i).getSellableQty());
                total += lastTradePrice * SellQty;
            }
            mtfstr = total;

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return mtfstr;
    }

    private String createPullHeader(int exch, int seg, JSONArray jcdsArr) {
        JSONObject json = new JSONObject();

        try {
            json.put("Exch", exch);
            json.put("SecIdxCode", -1);
            json.put("Seg", seg);
            json.put("ScripIdLst", jcdsArr);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return json.toString();
    }

    @Override
    public void refreshData(JSONArray response) {

    }

    @Override
    public void onDestroyView() {
        // Resets the activity's shared info icon by clearing its click handler and hiding it.
        super.onDestroyView();
        try {
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Price direction flag for refreshData: 1 when the price rose, -1 when it fell, 0 when
     * unchanged. For example, 100 to 101 gives 1.
     */
    private int compareData(double old, double ltp) {
        if (old < ltp)
            return 1;
        else if (old > ltp)
            return -1;
        else
            return 0;
    }

    private class FetchLtpMTM extends Thread {

        String[] params;
        String response, seg;

        public FetchLtpMTM(String[] params, String seg) {
            try {
                this.params = params;
                this.seg = seg;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void run() {
            try {
                super.run();
                HttpFetch fetch = new HttpFetch();
                response = fetch.postJsonUrl(params[0], params[1]);

                if (response == null || response.equals(""))
                    return;
                else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            if (!isVisible())
                                return;

                            HashMap<String, GetSetTL> tempTl = new JsonReader().readTl(response, seg);

                            if (tempTl == null || tempTl.size() == 0)
                                return;

                            for (int i = 0; i < list.size(); i++) {
                                GetSetPosition item = list.get(i);
                                GetSetTL temp = tempTl.get(item.getSecID());
                                if (temp != null) {
                                    double oldLtp = 0, newLtp = 0;
                                    try {
                                        oldLtp = Double.parseDouble(item.getLtp());
                                        newLtp = Double.parseDouble(temp.getLtp());
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }

                                    item.setLtpColor(compareData(oldLtp, newLtp));
                                    double ltp = Double.parseDouble(temp.getLtp());
                                    if (ltp != 0) {
                                        item.setLtp("" + ltp);
                                        list.set(i, item);
                                    }

                                }
                            }
                            calculateValuesMTM();
                        }
                    });
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
