package rs.webrest.com.screen;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import org.json.JSONObject;
import rs.webrest.com.adapter.ILBA_SymInfo;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetOptnSymbols;
import rs.webrest.com.getset.GetSetSymInfo;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Quote screen with futures, options chain, high/low and security info sections. It implements the
 * refresh listener so the swipe layouts can call back into it after a load comes back empty.
 */
public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private GetSetValues valObject;
    private GetSetSymbol symObject;
    private GetSetFutSymbols futObj;
    private GetSetOptnSymbols optObj;

    private TextView spotPrc, spotVol;
    private ListView listViewF, listViewSI;
    private ViewSwitcher switchSI;
    private TextView tvLoadSI;
    private SwipeRefreshLayout swipeViewF,swipeViewO;
    private Trace myTrace;
    private ScheduledExecutorService threadSvcOpt;
    private LinearLayout tvLoadF, tvLoadOpt;
    private String TAG = "SnapQuote";

    // Killing Opt Chain Timer
    private void killOptTimer() {
        try {
            // The field is cleared after shutdownNow, so a second call finds null and does
            // nothing.
            if (threadSvcOpt != null && !threadSvcOpt.isShutdown()) {
                threadSvcOpt.shutdownNow();
                threadSvcOpt = null;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Fill Futures Spot Data
    private void fillFutSpot() {
        try {
            spotPrc.setText(futObj.getSpotPrc());
            spotVol.setText(futObj.getSpotVol());

            // -1 is red, 0 is white and 1 is green. Any other value leaves the previous text
            // color.
            switch (futObj.getSpotPrcColor()) {
                case -1:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.red));
                    break;
                case 0:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.white));
                    break;
                case 1:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.green));
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Call Futures Data
    private void callFutData(final View parentView) {
        try {
            final TextView tvMsg;
            final ViewSwitcher switcher;
            // A null parentView means the views are found in the activity's own layout, otherwise
            // inside the given page view.
            if (parentView == null) {
                listViewF = (ListView) findViewById(R.id.listViewSF);
                tvLoadF = (LinearLayout) findViewById(R.id.tvLoadF);
                swipeViewF = (SwipeRefreshLayout) findViewById(R.id.swipe_LoadFut_SQ);
                switcher = (ViewSwitcher) findViewById(R.id.viewSwitchSF);
                tvMsg = (TextView) findViewById(R.id.tvMsgNDP);
            } else {
                listViewF = (ListView) parentView.findViewById(R.id.listViewSF);
                tvLoadF = (LinearLayout) parentView.findViewById(R.id.tvLoadF);
                swipeViewF = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_LoadFut_SQ);
                switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSF);
                tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);
            }

            tvMsg.setText(getString(R.string.stdLoad));
            // Child 1 shows the loading text until data arrives. It stays on that text when the
            // load fails.
            switcher.setDisplayedChild(1);

            // The spot volume row is hidden for segment "C" and for any instrument ending in
            // "IDX".
            if (symObject.getSeg().equalsIgnoreCase("C") || symObject.getInst().endsWith("IDX")) {
                if (parentView != null)
                    parentView.findViewById(R.id.llSpotVolSF).setVisibility(View.GONE);
                else
                    findViewById(R.id.llSpotVolSF).setVisibility(View.GONE);
            }

            ESI_Master esiMaster = new ESI_Master();
            String exch = symObject.getExch();
            int exchCode = esiMaster.getExchID(exch);

            String seg = symObject.getSeg();
            // Segment "D" is looked up as "E", so a derivative symbol is queried under the equity
            // segment of its exchange.
            int segCode = esiMaster.getSegID(exch, seg.equalsIgnoreCase("D") ? "E" : seg);

            String secId;
            // An equity symbol uses its own security ID, anything else uses its underlying's ID.
            if (symObject.getSeg().equalsIgnoreCase("E"))
                secId = symObject.getSecID();
            else
                secId = symObject.getUnderlyingSecID();

            // An empty or null ID stops here before the parse. A non-numeric ID instead throws in
            // parseLong, which the outer catch logs, leaving the loading text.
            if (secId == null || secId.equals("")) {
                tvMsg.setText(getString(R.string.looks_like_no_data));
                return;
            }

            long secIdxCodeLong = Long.parseLong(secId);

            JSONObject jsonBodyMktWatch = new JSONObject();
            try {
                jsonBodyMktWatch.put("Exch", exchCode);
                jsonBodyMktWatch.put("SecIdxCode", secIdxCodeLong);
                jsonBodyMktWatch.put("Seg", segCode);
                jsonBodyMktWatch.put("ScripIdLst", "");
            } catch (Exception e) {
                Log.e(TAG + "GetFutData", e.toString());
            }
            String[] keys = new RequestHeader().createRequestHeader(117, jsonBodyMktWatch.toString(), Url.getQuotes());
            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST, keys[0], keys[1], new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null reply shows the no-data text and re-finds the swipe layout so a pull
                    // can retry through onRefresh.
                    if (response == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadF = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadF) : findViewById(R.id.tvLoadF));
                        swipeViewF = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadFut_SQ) : findViewById(R.id.swipe_LoadFut_SQ));
                        if (swipeViewF != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewF.setColorSchemeColors(clr);
                            swipeViewF.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    JsonReader jsonReader = new JsonReader();
                    // Every reply replaces futObj. A null result means the reply held nothing
                    // usable and is handled like a null reply.
                    futObj = jsonReader.fetchSymFutData(response);
                    if (futObj == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadF = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadF) : findViewById(R.id.tvLoadF));
                        swipeViewF = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadFut_SQ) : findViewById(R.id.swipe_LoadFut_SQ));
                        if (swipeViewF != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewF.setColorSchemeColors(clr);
                            swipeViewF.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    populateFut(parentView, switcher, tvMsg);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only sets the message. No refresh listener is attached on
                    // this path.
                    tvMsg.setText(getString(R.string.looks_like_no_data));
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // populating High/Low Values
    private View populateHighLow(View parentView) {
        try {
            ViewSwitcher switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSHL);
            TextView tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);

            tvMsg.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(1);

            // With no values the method returns null instead of the view. On an exception it still
            // returns parentView.
            if (valObject == null) {
                tvMsg.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            TextView tvYrHigh = (TextView) parentView.findViewById(R.id.tvYrHighSHL);
            TextView tvYrLow = (TextView) parentView.findViewById(R.id.tvYrLowSHL);
            TextView Thigh = (TextView) parentView.findViewById(R.id.tvMHighSHL);
            TextView Tlow = (TextView) parentView.findViewById(R.id.tvMLowSHL);

            TextView tv2WHigh = (TextView) parentView.findViewById(R.id.tv2WHighSHL);
            TextView tv2WLow = (TextView) parentView.findViewById(R.id.tv2WLowSHL);
            TextView tv1wHigh = (TextView) parentView.findViewById(R.id.tv1wHighSHL);
            TextView tv1WLow = (TextView) parentView.findViewById(R.id.tv1WLowSHL);
            TextView dhigh = (TextView) parentView.findViewById(R.id.tvDHighSHL);
            TextView dlow = (TextView) parentView.findViewById(R.id.tvDLowSHL);

            setDDash(valObject.getYrHigh(), tvYrHigh);
            setDDash(valObject.getYrLow(), tvYrLow);
            setDDash(valObject.getMonthHigh(), Thigh);
            setDDash(valObject.getMonthLow(), Tlow);

            setDDash(valObject.getTwoWeekHigh(), tv2WHigh);
            setDDash(valObject.getTwoWeekLow(), tv2WLow);
            setDDash(valObject.getWeekHigh(), tv1wHigh);
            setDDash(valObject.getWeekLow(), tv1WLow);
            setDDash(valObject.getHigh(), dhigh);
            setDDash(valObject.getLow(), dlow);

            // The data child is shown only after every field is filled.
            switcher.setDisplayedChild(0);

            showHideBullBear(parentView);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parentView;
    }

    // Show Bull/Bear Signs for High Low Values
    private void showHideBullBear(View parentView) {
        try {
            // Each animation object is shared by every icon that starts it in this call.
            Animation animUp = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top1);
            Animation animDwn = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom1);

            int viewCount = 5;
            double[] high = new double[viewCount];
            double[] low = new double[viewCount];
            ImageView[] ivBull = new ImageView[viewCount];
            ImageView[] ivBear = new ImageView[viewCount];
            TextView[] labels = new TextView[viewCount];

            // Any value that fails to parse as a double jumps to the catch, so no icon on this
            // page is updated at all.
            high[0] = Double.parseDouble(valObject.getYrHigh());
            high[1] = Double.parseDouble(valObject.getMonthHigh());
            high[2] = Double.parseDouble(valObject.getTwoWeekHigh());
            high[3] = Double.parseDouble(valObject.getWeekHigh());
            high[4] = Double.parseDouble(valObject.getHigh());

            low[0] = Double.parseDouble(valObject.getYrLow());
            low[1] = Double.parseDouble(valObject.getMonthLow());
            low[2] = Double.parseDouble(valObject.getTwoWeekLow());
            low[3] = Double.parseDouble(valObject.getWeekLow());
            low[4] = Double.parseDouble(valObject.getLow());

            ivBull[4] = (ImageView) parentView.findViewById(R.id.ivBullDayHL);
            ivBull[3] = (ImageView) parentView.findViewById(R.id.ivBullWHL);
            ivBull[2] = (ImageView) parentView.findViewById(R.id.ivBull2WHL);
            ivBull[1] = (ImageView) parentView.findViewById(R.id.ivBullMHL);
            ivBull[0] = (ImageView) parentView.findViewById(R.id.ivBullYrHL);

            ivBear[4] = (ImageView) parentView.findViewById(R.id.ivBearDayHL);
            ivBear[3] = (ImageView) parentView.findViewById(R.id.ivBearWHL);
            ivBear[2] = (ImageView) parentView.findViewById(R.id.ivBear2WHL);
            ivBear[1] = (ImageView) parentView.findViewById(R.id.ivBearMHL);
            ivBear[0] = (ImageView) parentView.findViewById(R.id.ivBearYrHL);

            labels[0] = (TextView) parentView.findViewById(R.id.tv52WLabelHL);
            labels[1] = (TextView) parentView.findViewById(R.id.tvMLabelHL);
            labels[2] = (TextView) parentView.findViewById(R.id.tv2WLabelHL);
            labels[3] = (TextView) parentView.findViewById(R.id.tvWLabelHL);
            labels[4] = (TextView) parentView.findViewById(R.id.tvDayLabelHL);

            double ltp = Double.parseDouble(valObject.getLtp());
            // Index 0..4 is year, month, two-week, week and day in all four arrays and in labels.
            // A bull sign needs ltp at or above a positive high, so a high of 0 never marks a
            // break.
            for (int i = 0; i < high.length; i++) {
                if (ltp >= high[i] && high[i] > 0) {
                    ivBull[i].setVisibility(View.VISIBLE);
                    ivBull[i].startAnimation(animUp);
                    labels[i].setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.green));
                } else
                    ivBull[i].setVisibility(View.GONE);
            }
            // This loop runs after the bull loop, so when both match, the label ends red. For
            // example, ltp 100 with high 100 and low 100 shows both icons and a red label.
            for (int i = 0; i < low.length; i++) {
                // A level that is not reached hides its icon but leaves the label's color as it
                // was, including a color from an earlier call.
                if (ltp <= low[i] && low[i] > 0) {
                    ivBear[i].setVisibility(View.VISIBLE);
                    ivBear[i].startAnimation(animDwn);
                    labels[i].setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.red));
                } else
                    ivBear[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Populating Security Info
    private View populateInfo(final View parentView) {
        String strUrl;
        JSONObject jsonDataSI;
        try {
            switchSI = (ViewSwitcher) parentView.findViewById(R.id.switchSI);
            tvLoadSI = (TextView) parentView.findViewById(R.id.tvLoadSI);

            listViewSI = (ListView) parentView.findViewById(R.id.listViewSI);

            //Fetching Jsession id from shared preference
            String url_securityinfo = StatMethod.getStrPref(SnapQuote.this, StatVar.encodedID_pref, StatVar.encodedID_pref);

            strUrl = Url.omneUrl("SecurityInfo?jsessionid=" + url_securityinfo);
            String UID = StatMethod.getStrPref(SnapQuote.this, StatVar.loginID_Pref, StatVar.loginID_Pref);

            jsonDataSI = new JSONObject();
            // A failure while filling the request body is reported, but the request is still sent
            try {
                jsonDataSI.put("uid", UID);
                jsonDataSI.put("Exchange", symObject.getExch());

                // For ncdex the search key is the trade symbol, for every other exchange it is the
                // security ID.
                if (symObject.getExch().equalsIgnoreCase("ncdex"))
                    jsonDataSI.put("SrchFor", symObject.getTradeSym());
                else
                    jsonDataSI.put("SrchFor", symObject.getSecID());
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return parentView;
        }

        try {
            // The body goes encrypted as jData, with the stored key as jKey.
            String encSIData = new RSACrypto().encryptDataWithKey(SnapQuote.this, jsonDataSI.toString());
            String encKey = StatMethod.getStrPref(SnapQuote.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", encKey);
            params.put("jData", encSIData);

            // The trace is started just before queuing and stopped in both the success and the
            // error listener.
            myTrace = FirebasePerformance.getInstance().newTrace("SnapquoteInfo");
            myTrace.start();

            addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, strUrl, params, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    try {
                        String stat = response.getString("stat").trim();
                        // Only "Ok" and "Not_Ok" are handled. Any other stat, or a missing key,
                        // leaves the switcher where it was.
                        if (stat.equalsIgnoreCase("Ok")) {
                            // The stat key is removed so the reader sees only the data fields.
                            response.remove("stat");
                            JsonReader jsonReader = new JsonReader();
                            ArrayList<GetSetSymInfo> arrGetSetSecInfo = jsonReader.securityInfo(response);
                            ILBA_SymInfo ilbaSymInfo = new ILBA_SymInfo(SnapQuote.this, arrGetSetSecInfo);
                            listViewSI.setAdapter(ilbaSymInfo);
                            // Here child 1 holds the list and child 0 the message, the reverse of
                            // the futures and high/low switchers.
                            switchSI.setDisplayedChild(1);

                        } else if (stat.equalsIgnoreCase("Not_Ok")) {
                            String errMsg = response.getString("emsg").trim();
                            // Only this exact message, ignoring case, ends the session. Any other
                            // error message shows the no-data text.
                            if (errMsg.equalsIgnoreCase("Session Expired"))
                                StatMethod.sessionExpired(SnapQuote.this);
                            else {
                                tvLoadSI.setText(getString(R.string.looks_like_no_data));
                                switchSI.setDisplayedChild(0);
                            }
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    tvLoadSI.setText(getString(R.string.stdErrMsg));
                    switchSI.setDisplayedChild(0);
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parentView;

    }

    // Call Options Chain Data
    private void callOptnData(final View parentView, final String expKey) {
        try {
            final TextView tvMsg;
            final ViewSwitcher switcher;
            // listViewF is reused for the options list, so after this call it points at the
            // options list, not the futures list.
            if (parentView == null) {
                listViewF = (ListView) findViewById(R.id.listViewSOC);
                tvLoadOpt = (LinearLayout) findViewById(R.id.tvLoadOpt);
                swipeViewO = (SwipeRefreshLayout) findViewById(R.id.swipe_LoadOPt_SQ);
                switcher = (ViewSwitcher) findViewById(R.id.viewSwitchSOC);
                tvMsg = (TextView) findViewById(R.id.tvMsgNDP);
            } else {
                listViewF = (ListView) parentView.findViewById(R.id.listViewSOC);
                tvLoadOpt = (LinearLayout) parentView.findViewById(R.id.tvLoadOpt);
                swipeViewO = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_LoadOPt_SQ);
                switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSOC);
                tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);
            }
            tvMsg.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(1);

            ESI_Master esiMaster = new ESI_Master();
            int exchCode = esiMaster.getExchID(symObject.getExch());

            String segName = symObject.getSeg();
            // As in the futures call, segment "D" is looked up under "E".
            if (segName.equalsIgnoreCase("D"))
                segName = "E";
            int segCode = esiMaster.getSegID(symObject.getExch(), segName);

            String undSecId;
            if (symObject.getSeg().equalsIgnoreCase("E"))
                undSecId = symObject.getSecID();
            else
                undSecId = symObject.getUnderlyingSecID();

            JSONObject jsonBodyMktWatch = new JSONObject();
            try {
                jsonBodyMktWatch.put("Exch", exchCode);
                jsonBodyMktWatch.put("Seg", segCode);
                // The underlying ID is sent as the raw string, with no empty check or numeric
                // parse.
                jsonBodyMktWatch.put("UnderlyingSId", undSecId);
                jsonBodyMktWatch.put("Exp", expKey);
            } catch (Exception e) {
                Log.e(TAG + "GetOptnData", e.toString());
            }
            String[] keys = new RequestHeader().createRequestHeader(118, jsonBodyMktWatch.toString(), Url.getQuotes());
            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST, keys[0], keys[1], new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null reply or an empty parse result both show the no-data text and attach
                    // the refresh listener to the options swipe layout.
                    if (response == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadOpt = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadOpt) : findViewById(R.id.tvLoadOpt));
                        swipeViewO = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadOPt_SQ) : findViewById(R.id.swipe_LoadOPt_SQ));
                        if (swipeViewO != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewO.setColorSchemeColors(clr);
                            swipeViewO.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    JsonReader jsonReader = new JsonReader();
                    // Every reply replaces optObj.
                    optObj = jsonReader.fetchSymOptnData(response);
                    if (optObj == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadOpt = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadOpt) : findViewById(R.id.tvLoadOpt));
                        swipeViewO = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadOPt_SQ) : findViewById(R.id.swipe_LoadOPt_SQ));
                        if (swipeViewO != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewO.setColorSchemeColors(clr);
                            swipeViewO.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    populateOptnChain(parentView, switcher, tvMsg);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only sets the message, with no refresh listener attached.
                    tvMsg.setText(getString(R.string.looks_like_no_data));
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
