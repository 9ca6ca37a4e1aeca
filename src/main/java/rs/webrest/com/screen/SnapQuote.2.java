package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.HashMap;
import org.json.JSONObject;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

/**
 * Snap quote screen for one symbol. It shows header prices, an expandable detail dialog and a
 * tabbed pager whose tabs depend on exchange and segment.
 */
public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private GetSetSymbol symObject;
    private GetSetValues valObject;

    private String TAG = "SnapQuote";
    private int currPos = 0;
    private Dialog dialog;

    private ViewPager viewPager;
    private CustomAdapter adapter;
    private CustomBSEAdapter bseAdapter;
    private CustomMCXAdapter mcxAdapter;
    private PageSelector selector;

    private SwipeRefreshLayout swipeViewF, swipeViewO;

    private TextView tvLtp, tvChange, tvPChange, tvOpen, tvHigh, tvLow, tvClose, tvAtp;
    private TextView tvVol, tvLtt, tvLut, tvUpperC, tvLowerC, tvUpperC1, tvLowerC1, tvLowerC2, tvUpperC2;
    private TextView tvOpen1, tvHigh1, tvLow1, tvClose1, tvAtp1, tvVol1;
    private LinearLayout llDepthSQD, llLastTradeSQ;
    private View view;
    private TextView trade_qtySQ;

    private DecimalFormat dfPC;

    private String rns = "", dayValue = "", week1Value = "", week2Value = "", month1Value = "", month3Value="";
    private String week52Value = "", circuitValue = "", ufValue = "";
    private boolean isBSE = false, isMCX = false;

    /**
     * Builds and shows the expanded quote dialog at the top, full width. Each call creates a new
     * Dialog and rebinds the *1 fields to it. If setup throws, the previous value of the dialog
     * field is returned.
     */
    private Dialog createDialog() {


        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.snapquote_depth_list);

            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.FILL_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            tvOpen1 = (TextView) dialog.findViewById(R.id.tvOpenSQ1);
            tvHigh1 = (TextView) dialog.findViewById(R.id.tvHighSQ1);
            tvLow1 = (TextView) dialog.findViewById(R.id.tvLowSQ1);
            tvClose1 = (TextView) dialog.findViewById(R.id.tvCloseSQ1);
            tvAtp1 = (TextView) dialog.findViewById(R.id.tvAtpSQ1);
            tvVol1 = (TextView) dialog.findViewById(R.id.tvVolSQ1);
            tvLowerC1 = (TextView) dialog.findViewById(R.id.tvLC_SQ1);
            tvLowerC2 = (TextView) dialog.findViewById(R.id.tvLowerCktSQ);
            tvUpperC1 = (TextView) dialog.findViewById(R.id.tvUC_SQ1);
            tvUpperC2 = (TextView) dialog.findViewById(R.id.tvUpperCktSQ);
            trade_qtySQ = (TextView) dialog.findViewById(R.id.trade_qtySQ);
            llLastTradeSQ = (LinearLayout) dialog.findViewById(R.id.llLastTradeSQ);
            view = (View) dialog.findViewById(R.id.view);

            // Equity rows are labelled as circuit limits. Other segments reuse the same two rows
            // for OI and trade, so the rupee sign on the lower row is hidden.
            if(symObject.getSeg().equalsIgnoreCase("E")){
                tvLowerC2.setText(getString(R.string.lower_ckt));
                tvUpperC2.setText(getString(R.string.upper_ckt));
            }else{
                tvLowerC2.setText(getString(R.string.oi_caps));
                tvUpperC2.setText(getString(R.string.trade_caps));
                dialog.findViewById(R.id.tvRupeeLC_SQ).setVisibility(View.GONE);
            }

            // Tapping the depth area closes the dialog, as do back and an outside touch.
            dialog.findViewById(R.id.llDepthSQD).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The saveData preference decides the feed. When it is "true", data comes from pull
            // timers; otherwise it comes from a hub tick subscription. This branch must mirror the
            // one in onResume so each start is matched by its stop.
            if (StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData)
                    .equalsIgnoreCase("true")) {

                killAllDataTimer();
            } else {
                // Send Request for Unsubscribe symbol
                if (StatVar.hubConn != null)
                    sendDelReq();

                // Unregister Broadcast Receiver for Tick Data
                unRegRcvr();
            }

            // Stop timer for Refresh Data
            killFutTimer();
            unRegFutRcvr();
            killOptTimer();
            unRegOptnRcvr();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            killOptTimer();
            killFutTimer();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // To Hide Keypad
            StatMethod.hideKeyboard(this);

            /*
             * Added for Pager Data
             */
            if (selector == null) {
                selector = new PageSelector();
                viewPager.addOnPageChangeListener(selector);
                viewPager.setCurrentItem(0);
            }

            if (StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData)
                    .equalsIgnoreCase("true")) {

                // Start Timer to Pull Data
                startAllPull();
            } else {
                // Register Broadcast Receiver to Receive Tick Cast
                regRcvr();
                // Send Request for Subscribe to Symbol Tick
                sendAddReq();
            }

            // Futures data is refreshed only on tab 1 and not for BSE symbols, and options data
            // only on tab 4.
            if (currPos == 1 && !symObject.getExch().equalsIgnoreCase("bse")) {

                startFutTimer();
                regFutRcvr();

            } else if (currPos == 4) {

                startOptTimer();
                regOptnRcvr();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    private void sendDelReq() {
        try {
            if(StatVar.hubConn == null)
                return;

            int segID = new ESI_Master().getSegID(symObject.getExch(),
                    symObject.getSeg());

            // Send Unsubscribe Request
            String[] scripArr = {symObject.getSecID()};

            // Unsubscribes only this symbol's security id from its segment and clears the tlMbp
            // flag.
            StatVar.hubConn.delScript(scripArr, segID, 3);
            StatVar.hubConn.tlMbp = false;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBackSQ:

                    onBackPressed();
                    break;

                case R.id.imgExpandSQ:

                    createDialog();
                    break;

                case R.id.tvDaySQ:
                    // A flag value of "1" means the high was breached. Any other value, including
                    // the empty default before data arrives, reports the low.
                    String day_alert_text = symObject.getSymShort()+ " has breached ";
                    if(dayValue.equals("1")) {
                        day_alert_text+= "1 Day High";
                    }
                    else {
                        day_alert_text+= "1 Day Low";
                    }
                    showToast(day_alert_text);

                    break;

                case R.id.tvWeek1SQ:
                    String wk1_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week1Value.equals("1")) {
                        wk1_alert_text+= "1 Week High";
                    }
                    else {
                        wk1_alert_text+= "1 Week Low";
                    }
                    showToast(wk1_alert_text);

                    break;

                case R.id.tvWeek2SQ:
                    String wk2_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week2Value.equals("1")) {
                        wk2_alert_text+= "2 Week High";
                    }
                    else{
                        wk2_alert_text+= "2 Week Low";
                    }
                    showToast(wk2_alert_text);
                    break;

                case R.id.tvMonth1SQ:
                    String mth1_alert_text = symObject.getSymShort()+ " has breached ";
                    if(month1Value.equals("1")) {
                        mth1_alert_text+= "1 Month High";
                    }
                    else {
                        mth1_alert_text+= "1 Month Low";
                    }
                    showToast(mth1_alert_text);
                    break;

                case R.id.tvMonth3SQ:
                    String mth3_alert_text = symObject.getSymShort()+ " has breached ";
                    if(month3Value.equals("1")) {
                        mth3_alert_text+= "3 Month High";
                    }
                    else {
                        mth3_alert_text+= "3 Month Low";
                    }
                    showToast(mth3_alert_text);
                    break;

                case R.id.tvWeek52SQ:
                    String wk52_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week52Value.equals("1")) {
                        wk52_alert_text+= "Week 52 High";
                    }
                    else {
                        wk52_alert_text+= "Week 52 Low";
                    }
                    showToast(wk52_alert_text);
                    break;

                case R.id.tvpfSQ:
                    // This message is always the same, whatever the flag value.
                    String pv_alert_text = symObject.getSymShort()+ " has Potential Volume";
                    showToast(pv_alert_text);
                    break;

                case R.id.tvufSQ:
                    // "1" selects the one-week wording; any other value gives the one-month
                    // wording.
                    String uv_alert_text = symObject.getSymShort()+ " has ";
                    if(ufValue.equals("1")) {
                        uv_alert_text+= "1 Week Unusual Volume";
                    }
                    else {
                        uv_alert_text+= "1 Month Unusual Volume";
                    }
                    showToast(uv_alert_text);
                    break;

                case R.id.tvCircuitSQ:
                    String ckt_alert_text = symObject.getSymShort()+ " has breached ";
                    if(circuitValue.equals("1")) {
                        ckt_alert_text+= "Upper Circuit";
                    }
                    else {
                        ckt_alert_text+= "Lower Circuit";
                    }
                    showToast(ckt_alert_text);
                    break;

                case R.id.tvRnsSQ:
                    // Codes other than S1-S3 and R1-R3, including the empty default, leave the
                    // message ending in "has breached ".
                    String rns_alert_text = symObject.getSymShort()+ " has breached ";
                    switch (rns) {
                        case "S1":
                            rns_alert_text+= "Support level 1";
                            break;
                        case "S2":
                            rns_alert_text+= "Support level 2";
                            break;
                        case "S3":
                            rns_alert_text+= "Support level 3";
                            break;
                        case "R1":
                            rns_alert_text+= "Resistance level 1";
                            break;
                        case "R2":
                            rns_alert_text+= "Resistance level 2";
                            break;
                        case "R3":
                            rns_alert_text+= "Resistance level 3";
                            break;
                    }

                    showToast(rns_alert_text);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRefresh() {

        try {
            if (currPos == 1) {
                // Only tabs 1 and 4 respond to the gesture. After 1 second the spinner is hidden
                // and that tab's data is reloaded.
                swipeViewF.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeViewF.setRefreshing(false);
                        callFutData(null);
                    }
                }, 1000);

            } else if (currPos == 4) {

                swipeViewO.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeViewO.setRefreshing(false);
                        callOptnData(null, "1");
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setPagerAdapter() {
        // The segment "C" or index check runs first, so such symbols get 6 tabs even on BSE or
        // MCX. Otherwise BSE gets 4, MCX gets 5 and everything else 7.
        int pager_count = 7;

        try {
            if (symObject.getSeg().equalsIgnoreCase("C") || symObject.getInst().endsWith("IDX")) {
                pager_count = 6;
            } else if (isBSE) {
                pager_count = 4;
            } else if (isMCX) {
                pager_count = 5;
            }

            // Each adapter is built only once. Later calls keep the first adapter and its tab
            // count, but the tab strip is rebound to the pager every time.
            if (isBSE) {

                if (bseAdapter == null) {
                    bseAdapter = new CustomBSEAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(bseAdapter);
                }

            } else if (isMCX) {

                if (mcxAdapter == null) {
                    mcxAdapter = new CustomMCXAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(mcxAdapter);
                }

            } else {
                if (adapter == null) {
                    adapter = new CustomAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(adapter);
                }

            }

            SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.pagerStripSQ);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(SnapQuote.this, R.color.orange);
                }
            });
            mSlidingTabLayout.setCustomTabView(R.layout.tab, R.id.tvTabNameT);
            mSlidingTabLayout.setViewPager(viewPager);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callGetAllData() {


        try {
            ESI_Master mstObj = new ESI_Master();

            String exch = symObject.getExch();
            int exchangeID = mstObj.getExchID(exch);
            int segmentID = mstObj.getSegID(exch, symObject.getSeg());
            String inst_secID = symObject.getSecID();
            // A null or empty security id is sent as 0 rather than failing the parse.
            long securityID = inst_secID == null || inst_secID.equals("") ? 0 : Long
                    .parseLong(inst_secID);

            final String[] url_Array = StatMethod.fetchScriptParams(
                    exchangeID, segmentID, securityID);

            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST,
                    url_Array[0], url_Array[1],
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Every path, including the error listener, calls setPagerAdapter
                                // so the tabs appear even without data. Only a value found under
                                // the symbol's key replaces valObject and refreshes the header.
                                if (response == null) {
                                    setPagerAdapter();
                                    return;
                                }

                                JsonReader reader = new JsonReader();
                                HashMap<String, GetSetValues> valueMap = reader
                                        .readAllData(response);

                                if (valueMap == null || valueMap.size() == 0) {
                                    setPagerAdapter();
                                    return;
                                }

                                // The lookup uses the symbol key, so a response for other symbols
                                // leaves the screen unchanged.
                                GetSetValues tempObject = valueMap.get(symObject.getKey());

                                if (tempObject == null) {
                                    setPagerAdapter();
                                    return;
                                }

                                valObject = tempObject;
                                setPagerAdapter();

                                fillTLData();
                                System.gc();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            setPagerAdapter();
                            System.gc();

                        }
                    }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void addToRequestQueue(Request req) {
        // Tagging lets Volley cancel all of this screen's requests together with cancelAll(TAG).
        req.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(req);
    }

    private void fillTLData() {
        try {
            tvLtp.setText(valObject.getLtp());
            tvChange.setText(valObject.getChange());
            // parseDouble throws on an empty or non-numeric percentage. The catch below then skips
            // every field after this one, so the rest of the quote keeps its old values.
            tvPChange.setText(" (" + dfPC.format(Double.parseDouble(valObject.getPercChng()))
                    + " %)");

            // Colour follows only a leading "-" in the change text, so zero or unsigned values
            // show green.
            if (valObject.getChange().startsWith("-")) {
                tvChange.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvPChange.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                tvChange.setTextColor(ContextCompat.getColor(this, R.color.green));
                tvPChange.setTextColor(ContextCompat.getColor(this, R.color.green));
            }

            tvOpen.setText(valObject.getOpen());
            tvHigh.setText(valObject.getHigh());
            tvLow.setText(valObject.getLow());
            tvClose.setText(valObject.getClose());
            tvAtp.setText(valObject.getAtp());
            tvVol.setText(valObject.getVolume());

            if(symObject.getSeg().equalsIgnoreCase("E")){
                tvUpperC.setText(valObject.getuCkt());
                tvLowerC.setText(valObject.getlCkt());
            }else{
                double uc = 0;

                if(!valObject.getTradeValue().equalsIgnoreCase("")) {
                    // Non-equity segments reuse the upper circuit row for trade value, scaled by
                    // the symbol multiplier and shown in "L" units. For example, "2.5L" with
                    // multiplier 4 gives 10.0 and displays "10.0L". An empty trade value leaves
                    // the previous text in place.
                    uc = Double.parseDouble(valObject.getTradeValue().replace("L", ""))
                            * symObject.getMultiplier();

                    tvUpperC.setText(uc + "L");
                }

                tvLowerC.setText(valObject.getOi());
             }




            tvLtt.setText(valObject.getLtt());
            tvLut.setText(valObject.getLut());

            // The expanded fields exist only after createDialog and are refreshed only while the
            // dialog is showing. A newly opened dialog stays blank until the next fillTLData call.
            if (dialog != null && dialog.isShowing()) {
                tvOpen1.setText(valObject.getOpen());
                tvHigh1.setText(valObject.getHigh());
                tvLow1.setText(valObject.getLow());
                tvClose1.setText(valObject.getClose());
                tvAtp1.setText(valObject.getAtp());
                tvVol1.setText(valObject.getVolume());

                if(symObject.getSeg().equalsIgnoreCase("E")){
                    view.setVisibility(View.GONE);
                    llLastTradeSQ.setVisibility(View.GONE);
                    tvUpperC1.setText(valObject.getuCkt());
                    tvLowerC1.setText(valObject.getlCkt());
                }else{
                    // The last trade quantity row is shown only for segment "M".
                    if(symObject.getSeg().equalsIgnoreCase("M")){
                        view.setVisibility(View.VISIBLE);
                        llLastTradeSQ.setVisibility(View.VISIBLE);
                        trade_qtySQ.setText(valObject.getLast_trade_qty());
                    }else{
                        view.setVisibility(View.GONE);
                        llLastTradeSQ.setVisibility(View.GONE);
                    }

                    double uc = 0;
                    if(!valObject.getTradeValue().equalsIgnoreCase("")) {
                        uc = Double.parseDouble(valObject.getTradeValue().replace("L", "")) *
                                symObject.getMultiplier();
                        tvUpperC1.setText(uc + "L");
                    }

                    tvLowerC1.setText(valObject.getOi());

                }


            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
