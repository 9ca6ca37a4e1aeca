package rs.webrest.com.screen;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import rs.webrest.com.adapter.ILBA_PnL;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Quote screen that shows live values polled in the background. It also shows a profit-and-loss
 * list loaded through a single Volley request.
 */
public class SnapQuote extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener{

    private TextView tvLoadSF, tvDateSF;
    private ListView lvStandAloneF;

    private String TAG = "SnapQuote";

    private ScheduledExecutorService threadSvcAll;
    private int currPos = 0;
    private GetSetValues valObject;
    private GetSetSymbol symObject;
    private GetSetFutSymbols futObj;
    private boolean isEquity = false;

    /**
     * Requests the profit-and-loss fundamentals for the current symbol and fills lvStandAloneF
     * when they arrive. val goes to both the request header and fetchPNL. The callbacks run on the
     * main thread, so they touch the views directly.
     */
    private void getPnL(final View view, final int val) {
        try {
            String[] strToken = new RequestHeader().createRequestHeader(val,
                    createFundamental(), Url.getFundamental());
            addToRequestQueue(new VolleyRequestJsonArray(Request.Method.POST,
                    strToken[0], strToken[1], new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                if (response != null) {
                                    // An empty array and a response that parses to no rows both
                                    // show the same no-data message.
                                    if (response.length() == 0) {
                                        tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                        tvLoadSF.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    ArrayList<GetSetFundamental> fundData = new JsonReader()
                                            .fetchPNL(response, val);
                                    if (fundData.size() == 0) {
                                        tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                        tvLoadSF.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    DecimalFormat df = new DecimalFormat("#,##,###0.00");
                                    // df0 formats values without grouping and with two decimals.
                                    // For example, 1234.5 becomes "1234.50".
                                    DecimalFormat df0 = new DecimalFormat("#0.00");
                                    if(symObject.getInst().equalsIgnoreCase("Curr"))
                                        df = new DecimalFormat("#,##,##0.0000");

                                    // Find the entry with the latest date
                                    GetSetFundamental gsArrFd = new GetSetFundamental();
                                    int year2 = 0;
                                    // Dates are compared as integers in yyyyMM form, so 202303
                                    // beats 202212. year2 starts at 0, so the first positive date
                                    // is always taken. A non-numeric date throws, and the outer
                                    // catch logs it with no list shown.
                                    for (int i = 0; i < fundData.size(); i++) {
                                        int year1 = Integer.parseInt(fundData.get(i).getDate());
                                        if (year1 > year2) {
                                            gsArrFd = fundData.get(i);
                                            year2 = year1;
                                        }

                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                    try {
                                        // Parses the latest yyyyMM value and shows only its year.
                                        // For example, "202303" is shown as "2023". On a parse
                                        // failure the date label keeps its previous text.
                                        Date prevDate = sdf.parse(String.valueOf(year2));
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy");
                                        String strprevDate = format.format(prevDate);
                                        tvDateSF.setText(strprevDate);
                                    } catch (ParseException pe) {
                                        StatMethod.sendCrashlytics(pe);
                                    }
                                    // The SecCode of the first row alone picks the layout for
                                    // every row. Code 6 builds nine series and passes mode 1. Any
                                    // other code builds eight series and passes mode 0. A SecCode
                                    // that is not a number throws into the outer catch.
                                    if (Integer.parseInt(fundData.get(0).getSecCode()) == 6) {
                                        JSONArray jNetProfit = new JSONArray();
                                        JSONArray jNPA = new JSONArray();
                                        JSONArray jAnnualNetPro = new JSONArray();
                                        JSONArray jAnnualNPA = new JSONArray();
                                        JSONArray jAnnualBookVal = new JSONArray();
                                        JSONArray jAnnualEps = new JSONArray();
                                        JSONArray jEpsDilutted10 = new JSONArray();
                                        JSONArray jEpsRevenue = new JSONArray();
                                        JSONArray jEpsBasic = new JSONArray();
                                        for (int i = 0; i < fundData.size(); i++) {
                                            GetSetFundamental gset = fundData.get(i);
                                            // A failing row is reported and skipped. Series filled
                                            // before the failure still keep that row's entry, so
                                            // series lengths can differ afterwards.
                                            try {
                                                JSONObject jOb = new JSONObject();
                                                jOb.put("letter", gset.getYear());
                                                String val2 = df0.format(gset.getNii());
                                                jOb.put("frequency", val2);
                                                jNetProfit.put(jOb);
                                                JSONObject jOb1 = new JSONObject();
                                                jOb1.put("letter", gset.getYear());
                                                String intVal = df0.format(gset.getExpenses());
                                                jOb1.put("frequency", intVal);
                                                jNPA.put(jOb1);
                                                JSONObject jOb2 = new JSONObject();
                                                jOb2.put("letter", gset.getYear());
                                                String checkVal = df0.format(gset.getOthInc());
                                                jOb2.put("frequency", checkVal);
                                                jAnnualNetPro.put(jOb2);
                                                JSONObject jOb3 = new JSONObject();
                                                jOb3.put("letter", gset.getYear());
                                                String profBefT = df0.format(gset.getProBefTax());
                                                jOb3.put("frequency", profBefT);
                                                jAnnualNPA.put(jOb3);
                                                JSONObject jOb4 = new JSONObject();
                                                jOb4.put("letter", gset.getYear());
                                                String check = df0.format(gset.getNetPro());
                                                jOb4.put("frequency", check);
                                                jAnnualBookVal.put(jOb4);
                                                JSONObject jOb5 = new JSONObject();
                                                jOb5.put("letter", gset.getYear());
                                                String eps = df0.format(gset.getBookVal2());
                                                jOb5.put("frequency", eps);
                                                jAnnualEps.put(jOb5);
                                                JSONObject jOb6 = new JSONObject();
                                                jOb6.put("letter", gset.getYear());
                                                check = df0.format(gset.getEps2());
                                                jOb6.put("frequency", check);
                                                jEpsDilutted10.put(jOb6);
                                                JSONObject jOb7 = new JSONObject();
                                                jOb7.put("letter", gset.getYear());
                                                check = df0.format(gset.getIntEarned());
                                                jOb7.put("frequency", check);
                                                jEpsRevenue.put(jOb7);
                                                JSONObject jOb8 = new JSONObject();
                                                jOb8.put("letter", gset.getYear());
                                                check = df0.format(gset.getInterest());
                                                jOb8.put("frequency", check);
                                                jEpsBasic.put(jOb8);
                                            } catch (Exception e) {
                                                StatMethod.sendCrashlytics(e);
                                            }
                                        }

                                        // The adapter receives the series by position, so their
                                        // order in this array matters.
                                        JSONArray[] jsonArrUni = {jNetProfit, jNPA, jAnnualNetPro, jAnnualNPA, jAnnualBookVal, jAnnualEps, jEpsDilutted10
                                                , jEpsRevenue, jEpsBasic};
                                        lvStandAloneF = (ListView) findViewById(R.id.lvStandAloneF);
                                        ILBA_PnL ILBA_uni = new ILBA_PnL((Activity) SnapQuote.this, fundData, lvStandAloneF, 1, jsonArrUni);
                                        lvStandAloneF.setAdapter(ILBA_uni);
                                    } else {
                                        JSONArray jNetProfit = new JSONArray();
                                        JSONArray jNPA = new JSONArray();
                                        JSONArray jAnnualNetPro = new JSONArray();
                                        JSONArray jAnnualNPA = new JSONArray();
                                        JSONArray jAnnualBookVal = new JSONArray();
                                        JSONArray jAnnualEps = new JSONArray();
                                        JSONArray jEpsDilutted10 = new JSONArray();
                                        JSONArray jEpsRevenue = new JSONArray();
                                        for (int i = 0; i < fundData.size(); i++) {
                                            GetSetFundamental gset = fundData.get(i);
                                            try {
                                                JSONObject jOb = new JSONObject();
                                                jOb.put("letter", gset.getYear());
                                                String val2 = df0.format(gset.getTotalIncome());
                                                jOb.put("frequency", val2);
                                                jNetProfit.put(jOb);
                                                JSONObject jOb1 = new JSONObject();
                                                jOb1.put("letter", gset.getYear());
                                                String intVal = df0.format(gset.getTotlaExp());
                                                jOb1.put("frequency", intVal);
                                                jNPA.put(jOb1);
                                                JSONObject jOb2 = new JSONObject();
                                                jOb2.put("letter", gset.getYear());
                                                String checkVal = df0.format(gset.getNetPro());
                                                jOb2.put("frequency", checkVal);
                                                jAnnualNetPro.put(jOb2);
                                                JSONObject jOb3 = new JSONObject();
                                                jOb3.put("letter", gset.getYear());
                                                String profBefT = df0.format(gset.getDepreciation());
                                                jOb3.put("frequency", profBefT);
                                                jAnnualNPA.put(jOb3);
                                                JSONObject jOb4 = new JSONObject();
                                                jOb4.put("letter", gset.getYear());
                                                String check = df0.format(gset.getInterest());
                                                jOb4.put("frequency", check);
                                                jAnnualBookVal.put(jOb4);
                                                JSONObject jOb5 = new JSONObject();
                                                jOb5.put("letter", gset.getYear());
                                                String eps = df0.format(gset.getProBefTax());
                                                jOb5.put("frequency", eps);
                                                jAnnualEps.put(jOb5);
                                                JSONObject jOb6 = new JSONObject();
                                                jOb6.put("letter", gset.getYear());
                                                check = df0.format(gset.getBookVal2());
                                                jOb6.put("frequency", check);
                                                jEpsDilutted10.put(jOb6);
                                                JSONObject jOb7 = new JSONObject();
                                                jOb7.put("letter", gset.getYear());
                                                check = df0.format(gset.getFaceVal());
                                                jOb7.put("frequency", check);
                                                jEpsRevenue.put(jOb7);
                                            } catch (Exception e) {
                                                StatMethod.sendCrashlytics(e);
                                            }
                                        }
                                        JSONArray[] jsonArrUni = {jNetProfit, jNPA, jAnnualNetPro, jAnnualNPA, jAnnualBookVal, jAnnualEps, jEpsDilutted10
                                                , jEpsRevenue};
                                        lvStandAloneF = (ListView) findViewById(R.id.lvStandAloneF);
                                        ILBA_PnL ILBA_uni = new ILBA_PnL((Activity) SnapQuote.this, fundData, lvStandAloneF, 0, jsonArrUni);
                                        lvStandAloneF.setAdapter(ILBA_uni);
                                    }
                                } else {
                                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                    tvLoadSF.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Any other failure while handling the response is only logged.
                                // The loading label is left as it was.
                                Crashlytics.logException(e);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network or server error, the no-data message is shown in place of the
                    // list.
                    volleyError.printStackTrace();
                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                    tvLoadSF.setVisibility(View.VISIBLE);
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the request body with the exchange ID and SecID. If a put fails, the body holds only
     * the fields added before the failure, e.g. "{}" when the first one fails.
     */
    private String createFundamental() {
        JSONObject jOb = new JSONObject();
        ESI_Master esiMaster = new ESI_Master();
        try {
            jOb.put("Exch", esiMaster.getExchID(symObject.getExch()));
            jOb.put("SecID", symObject.getSecID());
        } catch (Exception jEx) {
            StatMethod.sendCrashlytics(jEx);
        }
        return jOb.toString();
    }

    private void showToast(String msg) {
        new StatUI(SnapQuote.this).showToast(msg,
                Gravity.CENTER, 0, 0);
    }

    private void callSendName(String screenName) {
        StatMethod.sendScreenName(this, screenName);
    }

    /**
     * Starts one background poller for live values of the current symbol on a new single-thread
     * executor. killAllDataTimer stops it.
     */
    private void startAllPull() {
        try {
            ESI_Master esiMaster = new ESI_Master();
            String exch = symObject.getExch();
            String ename = esiMaster.getExchID(exch);
            String scripCd = esiMaster.getSegID(exch, symObject.getSeg());
            // A SecID that is not a number throws here. The exception is logged and no polling
            // starts.
            long scripId = Long.parseLong(symObject.getSecID());
            String[] params = StatMethod.fetchScriptParams(ename, scripCd,
                    scripId);
            threadSvcAll = Executors.newSingleThreadScheduledExecutor();
            // PullAlldata is run as a task on the executor's own thread. Its Thread object is
            // never started, so interrupting the executor is what stops it.
            threadSvcAll.submit(new PullAlldata(params));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Stops the live-value poller, if one is running. Calling it with no poller, or calling it
     * twice, does nothing.
     */
    private void killAllDataTimer() {
        try {
            if (threadSvcAll != null) {
                if (!threadSvcAll.isShutdown()) {
                    // shutdownNow interrupts the running PullAlldata. The field is cleared only
                    // when the executor was not already shut down.
                    threadSvcAll.shutdownNow();
                    threadSvcAll = null;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fetches all live values, keeps the entry matching symObject's key, and refreshes the screen
     * on the UI thread. It repeats after each pause until interrupted, or until a fetch returns
     * nothing usable.
     */
    private class PullAlldata extends Thread {
        String[] strPar;

        public PullAlldata(String[] par) {
            this.strPar = par;
        }

        @Override
        public void run() {
            try {
                // The loop stops when shutdownNow in killAllDataTimer interrupts the executor's
                // thread. If the interrupt lands during a fetch, the flag is seen here. If it
                // lands during the sleep, the catch below ends the thread.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Log.e(TAG, "pullalldata======");
                        HttpFetch httpFetch = new HttpFetch();
                        String response = httpFetch.postJsonUrlI(strPar[0],
                                strPar[1]);

                        // A return here ends the polling thread itself, not just this round. No
                        // further fetches happen until startAllPull is called again. The same
                        // holds for the two checks below.
                        if (response == null || response.equals(""))
                            return;

                        JSONObject responseObj = new JSONObject(response);
                        HashMap<String, GetSetValues> hashResponse = new JsonReader().readAllData(responseObj);

                        if (hashResponse == null || hashResponse.size() == 0)
                            return;

                        GetSetValues gsetTem = hashResponse.get(symObject.getKey());

                        if (gsetTem == null)
                            return;

                        // This is written on the polling thread and read by the UI runnable below.
                        // The runnable uses whatever valObject holds when it runs, which may
                        // already be a newer fetch.
                        valObject = gsetTem;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillTLData();

                                // currPos 0 refreshes the market-depth view. 1 refreshes the
                                // futures view with the spot price and volume, but only when
                                // futObj is present and isEquity is true. Any other position gets
                                // only the fillTLData refresh.
                                switch (currPos) {
                                    case 0:
                                        fillMBP();
                                        break;
                                    case 1:
                                        if (futObj != null) {
                                            if (isEquity) {
                                                futObj.setSpotPrc(valObject.getLtp());
                                                futObj.setSpotVol(valObject.getVolume());
                                                fillFutSpot();
                                            }
                                        }
                                        break;
                                }
                            }
                        });


                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // Sleeps in one-second slices until StatVar.sleeper milliseconds have been
                    // covered, rounding up to whole seconds. For example, a value of 2500 gives
                    // three sleeps, about 3000 ms. A value of 0 or less skips the pause, so the
                    // next fetch starts at once. An interrupt during any slice throws
                    // InterruptedException, which ends the thread.
                    for (int i = 0; i < StatVar.sleeper; i += 1000) {
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
