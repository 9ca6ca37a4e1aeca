/*
 * Shows the user's trading balance and limit figures for a chosen product. onActivityCreated runs
 * init, which wires two expand/collapse sections and fills a product spinner. Spinner positions 0
 * and 1 call callAPI with product "" or "MTF". callAPI posts an encrypted JSON body to the Limits
 * endpoint through the application's Volley queue and times the request with a Firebase
 * Performance trace. The response callback shows an error or handles session expiry, or it derives
 * totals from the returned amounts and fills the text views, flipping the ViewSwitcher between a
 * message (child 0) and the figures (child 1).
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class FragLimit extends Fragment{
    /**
     * dfPC formats every displayed amount; init assigns it before installing the spinner listener,
     * which is the only path into callAPI.
     */
    private DecimalFormat df, dfPC;

    private Spinner spLimitType;
    private ViewSwitcher switcher;
    private TextView tvLoad;

    /**
     * Each collapsible section has a collapsed header (lladdFundL, llmtmL) and an expanded header
     * (lladdFundup, llmtmup); a tap on either one hides it and shows the other.
     */
    private RelativeLayout lladdFundL,llmtmL,lladdFundup,llmtmup;
    private ImageView addfund_arrwdwn,addfund_arrwup,MTM_arrwdwn,MTM_arrwup;
    /**
     * Holds only the most recent request's trace. Each request's callbacks stop the trace started
     * for that request.
     */
    private Trace myTrace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root leaves the attaching of the view to the fragment manager; the
        // layout root's layout_* attributes are not resolved against a parent here.
        View view = inflater.inflate(R.layout.limit_new, null);
        try{
            // Header views belong to the activity and are reached through getActivity(); when the
            // fragment is not attached, this setup is skipped and the inflated view is still
            // returned.
            if(getActivity() != null){

                ((TextView)getActivity().findViewById(R.id.tvTitleMH)).setText("Trading Balance");

                getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
                getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
                getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs here and not in onCreateView because it finds this fragment's views through
        // the activity, which sees them only once the returned view is attached.
        init();

    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // Runs on every resume, so a keyboard left open by a previous screen is dismissed
            // whenever this one comes back.
            StatMethod.hideKeyboard(getActivity());
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void addToRequestQueue(final Request<?> req) {
        try{
            // The "LIMIT" tag marks every request from this screen, so Volley's cancelAll with
            // that tag can select them; any failure while enqueuing is logged and the request is
            // dropped.
            req.setTag("LIMIT");
            ((MyApplication)getActivity().getApplication()).getQueue().add(req);
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void init(){
        try{
            if(getActivity() == null)
                return;
            // dfPC is created here because the response callback uses it; init returns early when
            // detached, and in that case no spinner listener exists to trigger a request.
            dfPC = StatMethod.decimalFormat(false);

            // Captured as a final local so the anonymous click listeners and the response
            // callbacks below can reach the activity.
            final Activity activity = getActivity();

            // The info icon is hidden, so the help listener installed next can only fire if the
            // icon is made visible elsewhere.
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String msg = getString(R.string.help_limit_narnolia);
                    StatMethod.showHelp(getActivity(), msg);
                }
            });

            switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher_L);
            tvLoad = (TextView) activity.findViewById(R.id.tvLoad_L);

            spLimitType = (Spinner) activity.findViewById(R.id.spTypeL);

            MTM_arrwdwn = (ImageView) activity.findViewById(R.id.imgArwDwn);
            MTM_arrwup = (ImageView) activity.findViewById(R.id.imgArwUp);
            addfund_arrwdwn = (ImageView) activity.findViewById(R.id.imgAddFunddwn);
            addfund_arrwup = (ImageView) activity.findViewById(R.id.imgAddFundup);
            lladdFundL = (RelativeLayout) activity.findViewById(R.id.lladdFunddwn);
            lladdFundup = (RelativeLayout) activity.findViewById(R.id.lladdFundup);
            llmtmL = (RelativeLayout) activity.findViewById(R.id.llMtmdwn);
            llmtmup = (RelativeLayout) activity.findViewById(R.id.llMtmUp);
            // Expanding the MTM section swaps the collapsed header for the expanded one and
            // reveals the llTvMTM detail rows; the llmtmup listener below reverses all three
            // changes.
            llmtmL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llmtmL.setVisibility(View.GONE);
                    llmtmup.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.llTvMTM).setVisibility(View.VISIBLE);
                }
            });

            // Same swap for the add-fund section, revealing llTvAddFund; the lladdFundup listener
            // undoes it.
            lladdFundL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lladdFundL.setVisibility(View.GONE);
                    lladdFundup.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.llTvAddFund).setVisibility(View.VISIBLE);

                }
            });
            llmtmup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llmtmup.setVisibility(View.GONE);
                    llmtmL.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.llTvMTM).setVisibility(View.GONE);

                }
            });

            lladdFundup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lladdFundup.setVisibility(View.GONE);
                    lladdFundL.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.llTvAddFund).setVisibility(View.GONE);
                }
            });


            ArrayList<String> myResArrayList;
            // The stored account alias chooses the spinner entries: an alias containing "MTF" gets
            // limitTypeArrayMTF, and any other alias gets limitTypeArray.
            String alias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
            if (alias.contains("MTF")) {
                myResArrayList = new ArrayList<>(
                        Arrays.asList(getResources().getStringArray(R.array.limitTypeArrayMTF)));
            }else{
                myResArrayList = new ArrayList<>(
                        Arrays.asList(getResources().getStringArray(R.array.limitTypeArray)));
            }
            // spinnertv_list lays out the closed spinner, and splist lays out each row of the open
            // dropdown.
            ArrayAdapter<String> typeAdapter =
                    new ArrayAdapter<>(activity, R.layout.spinnertv_list, myResArrayList);
            typeAdapter.setDropDownViewResource(R.layout.splist);
            spLimitType.setAdapter(typeAdapter);
            // A Spinner reports its initial selection, position 0, once it is laid out, so the
            // first request normally starts without the user touching it.
            spLimitType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                           long arg3) {
                    // Only the first two positions send a request: 0 sends an empty product and 1
                    // sends "MTF". Any further position does nothing, so the figures from the
                    // previous request stay on screen.
                    switch (position) {

                        case 0:
                            callAPI("");
                            break;

                        case 1:
                            callAPI("MTF");
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callAPI(String product){
        try{
            if(getActivity() == null)
                return;
            // isVisible is false while the fragment is hidden or its view is detached; in that
            // case no request is sent and the screen is left as it is.
            if(!isVisible())
                return;
            final Activity activity = getActivity();
            // Child 0 shows the loading text until a callback replaces it with the figures or with
            // a no-data message.
            tvLoad.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(0);
            // The encoded session id, login id and account id come from shared preferences; the
            // session id goes into the URL and the ids go into the JSON body.
            String enc_jid = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
            String loginID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
            String accountID = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);

            String url = Url.omneUrl("Limits?jsessionid="+enc_jid);

            // segment is always "ALL", and product carries the spinner's choice.
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("uid", loginID);
                jObject.put("actid", accountID);
                jObject.put("segment", "ALL");
                jObject.put("product", product);

            } catch (Exception e) {
                // A failed put is logged and the request is still sent, carrying the keys added
                // before the failure.
                StatMethod.sendCrashlytics(e);
            }
            String enc_jkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            // The JSON body travels encrypted as jData, alongside the stored encoded key as jKey,
            // in the POST parameters.
            String enc_jdata = new RSACrypto().encryptDataWithKey(activity, jObject.toString());
            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", enc_jkey);
            params.put("jData", enc_jdata);

            // The trace starts just before the request is enqueued, so its duration spans queueing
            // and the network round trip until a callback stops it.
            final Trace trace = FirebasePerformance.getInstance().newTrace("Limits");
            myTrace = trace;
            trace.start();

            addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The trace is stopped before the visibility checks, so it ends even when the
                    // result is thrown away.
                    trace.stop();
                    // A response that arrives after the fragment was detached or hidden is
                    // ignored, leaving the views untouched.
                    if (getActivity() == null)
                        return;
                    if(!isVisible())
                        return;
                    try {
                        // A missing "stat" throws. The exception is caught below, logged, and the
                        // "no data" message is shown.
                        String stat = response.getString("stat").trim();
                        String EMsg = "";

                        // stat is compared case-insensitively. "Not_Ok" with an Emsg of "Session
                        // Expired" goes to StatMethod.sessionExpired, and any other Emsg is shown
                        // in a one-button dialog with the no-data message. A stat that is neither
                        // "Not_Ok" nor "Ok" changes nothing, so the loading text stays.
                        if (stat.equalsIgnoreCase("Not_Ok")) {
                            EMsg = response.getString("Emsg").trim();

                            if (EMsg.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(activity);
                            } else {
                                StatUI uiMsg = new StatUI(activity);
                                uiMsg.createOneBtnDialog(true, EMsg).show();

                                tvLoad.setText(getString(R.string.no_data));
                                switcher.setDisplayedChild(0);
                            }

                        } else if (stat.equalsIgnoreCase("Ok")) {

                            // Every key read here must be present. One missing key aborts the
                            // whole update, leaving child 0 with the "no data" message.
                            String openingBalance = response.getString("OpeningBalance").trim();
                            String directSell = response.getString("adhocscripmargin").trim();
                            String addHoc = response.getString("adhocmargin").trim();
                            String directCollateral = response.getString("directcollateralvalue").trim();
                            String notional = response.getString("notionalcash").trim();
                            String cncSellCredit = response.getString("cncsellcreditpresent").trim();
                            String stockValuation = response.getString("StockValuation").trim();
                            String payoutAmount = response.getString("PayoutAmt").trim();
                            String BOmarginRequired = response.getString("BOmarginRequired").trim();
                            String cdsspreadbenefit = response.getString("cdsspreadbenefit").trim();
                            String mfssamountused = response.getString("mfssamountused").trim();
                            String cncsellcreditpresent = response.getString("cncsellcreditpresent").trim();
                            String BookedPNL = response.getString("BookedPNL").trim();
                            String UnbookedPNL = response.getString("UnbookedPNL").trim();
                            String exposuremargin = response.getString("exposuremargin").trim();
                            String spanmargin = response.getString("spanmargin").trim();
                            String nfospreadbenefit = response.getString("nfospreadbenefit").trim();
                            String scripbasketmargin = response.getString("scripbasketmargin").trim();
                            String cncMarginVarPrsnt = response.getString("cncMarginVarPrsnt").trim();
                            String varmargin = response.getString("varmargin").trim();
                            String premiumpresent = response.getString("premiumpresent").trim();
                            String COMarginRequired = response.getString("COMarginRequired").trim();


                            String utilizedAmt = response.getString("Utilizedamount").trim();
                            String realizedmtomprsnt = response.getString("realisedmtom").trim();
                            String cncrealizedmtomprsnt = response.getString("cncrealizedmtomprsnt").trim();
                            String unrealizedmtomprsnt = response.getString("unrealisedmtom").trim();
                            String cncunrealizedmtomprsnt = response.getString("cncunrealizedmtomprsnt").trim();
                            String payinAmt = response.getString("PayinAmt").trim();
                            String adhoc = response.getString("Adhoc").trim();

                            // Double.parseDouble throws on an empty or non-numeric value, for
                            // example "" or "NA", and the catch below then shows the no-data
                            // message.
                            Double vUtlAmt = Double.parseDouble(utilizedAmt);
                            // Realised MTM adds the CNC and non-CNC parts: with
                            // cncrealizedmtomprsnt 100 and realisedmtom -40 it is 60. Unrealised
                            // MTM is summed the same way, and with unrealised 25 the total on the
                            // next lines is 60 + 25 = 85, shown in tv8L.
                            Double vrealizedmtomprsnt = Double.parseDouble(cncrealizedmtomprsnt) + Double.parseDouble(realizedmtomprsnt);
                            Double vunrealizedmtomprsnt = Double.parseDouble(cncunrealizedmtomprsnt) + Double.parseDouble(unrealizedmtomprsnt);
                            double totalMtomPL = vrealizedmtomprsnt + vunrealizedmtomprsnt;

                            // margins sums ad hoc margin, direct collateral and notional cash; for
                            // example 1000 + 500 + 0 = 1500, shown in tv2L.
                            double margins = Double.parseDouble(addHoc) + Double.parseDouble(directCollateral) +
                                    Double.parseDouble(notional);
                            // Opening balance plus margins plus stock valuation, minus payout and
                            // utilised amount: 10000 + 1500 + 2000 - 300 - 4000 = 9200.
                            double cashAvalPayoutAmt = Double.parseDouble(openingBalance) + margins +
                                    Double.parseDouble(stockValuation) - Double.parseDouble(payoutAmount) - vUtlAmt;
                            // Adding the pay-in amount gives the figure shown in tv6L; with
                            // PayinAmt 700, 9200 becomes 9900.
                            double cashAvalPayioutAmt = cashAvalPayoutAmt + Double.parseDouble(payinAmt);


                            ((TextView) activity.findViewById(R.id.tv1L)).setText(dfPC.format(Double.parseDouble(openingBalance)));
                            ((TextView) activity.findViewById(R.id.tv2L)).setText(dfPC.format(margins));
                            ((TextView) activity.findViewById(R.id.tvAdhoc)).setText(dfPC.format(Double.parseDouble(addHoc)));
                            ((TextView) activity.findViewById(R.id.tvDirectCol)).setText(dfPC.format(Double.parseDouble(directCollateral)));
                            ((TextView) activity.findViewById(R.id.tvNotcsh)).setText(dfPC.format(Double.parseDouble(notional)));
                            ((TextView) activity.findViewById(R.id.tv4L)).setText(dfPC.format(Double.parseDouble(cncSellCredit)));
                            ((TextView) activity.findViewById(R.id.tv5L)).setText(dfPC.format(Double.parseDouble(stockValuation)));
                            ((TextView) activity.findViewById(R.id.tv6L)).setText(dfPC.format(cashAvalPayioutAmt));
                            ((TextView) activity.findViewById(R.id.tv7L)).setText(dfPC.format(vUtlAmt));
                            ((TextView) activity.findViewById(R.id.tv9L)).setText(dfPC.format(Double.parseDouble(payoutAmount)));
                            ((TextView) activity.findViewById(R.id.tv8L1)).setText(dfPC.format(vrealizedmtomprsnt));
                            ((TextView) activity.findViewById(R.id.tv8L)).setText(dfPC.format(totalMtomPL));
                            ((TextView) activity.findViewById(R.id.tv8L2)).setText(dfPC.format(vunrealizedmtomprsnt));
                            ((TextView) activity.findViewById(R.id.tv10L)).setText(dfPC.format(Double.parseDouble(payinAmt)));

                            // This line is reached only when every read and parse above succeeded,
                            // so child 1 never appears with half-filled figures.
                            switcher.setDisplayedChild(1);
                        }

                    }catch (Exception e) {
                        // Any missing key or unparsable number lands here. The failure is logged
                        // and child 0 shows the no-data message, which replaces the loading text.
                        StatMethod.sendCrashlytics(e);
                        tvLoad.setText(getString(R.string.no_data));
                        switcher.setDisplayedChild(0);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    trace.stop();
                    if (getActivity() == null)
                        return;
                    if(!isVisible())
                        return;
                    // A network or server error shows the same no-data message as an unparsable
                    // response, with no dialog.
                    tvLoad.setText(getString(R.string.no_data));
                    switcher.setDisplayedChild(0);
                }
            }));

        }catch (Exception e) {
            // If building or enqueuing the request fails after the loading text has been shown, no
            // callback will run, so that loading text stays on screen.
            Crashlytics.logException(e);
        }
    }
}
