/*
 * Drives a collapsible market panel inside an activity. Three domestic rows (scrip codes 13, 51
 * and 50) are fed either by an HTTP poller on iThreadSvc or by hub broadcasts, and six world
 * indices are read once per showHideIndex or startBcast call. One MCX future contract is polled on
 * sThreadSvc. The check string picks the domestic source: "true" in any case means polling,
 * anything else means the shared StatVar.hubConn. MCX contract ids are cached in prefs with the
 * day they were fetched, resolved to symbols, published to MyApplication and then polled, and
 * background threads write views only through runOnUiThread.
 */
package rs.webrest.com.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.getset.GetSetMcxDash;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class IndicesMain {

    /**
     * Owner of every view looked up in init, and the context used for prefs, colors, receivers and
     * the MyApplication instance.
     */
    private Activity activity;
    private String TAG = "custom.IndicesMain";
    /**
     * isIndexOpen is true from the moment the panel is shown until it is hidden, and it gates
     * SendRequest. When isMktIndexOpen is set, disconnHub drops only the current index
     * subscription and leaves the hub's index flag on.
     */
    private boolean isIndexOpen = false, isMktIndexOpen = false;
    private TextView tvSensexP, tvSensexC, tvSensexPC, tvNiftyP, tvNiftyC, tvNiftyPC, tvUsdP, tvUsdC, tvUsdPC;
    /**
     * iThreadSvc runs IndexPull and sThreadSvc runs ScripPull. Each holds at most one
     * single-thread executor, because the start methods shut down the previous one before creating
     * a new one.
     */
    private ScheduledExecutorService iThreadSvc, otherThreadSvc, scrollThreadSvc, sThreadSvc;
    /**
     * Source selector compared case-insensitively against "true": polling when it matches, hub
     * otherwise. It can be replaced later through setCheck.
     */
    private String check = "true";
    private RelativeLayout rlIndex;
    /**
     * Slot 0 of the price, change and percent arrays is the MCX contract. Slots 1 to 6 hold S&P
     * 500, FTSE 100, NASDAQ, Dow Jones, Nikkei 225 and Hang Seng. In tvDateArray, 0 to 5 are the
     * world indices' times, 7 to 9 are NIFTY, SENSEX and USD INR, and 10 is the MCX expiry line.
     */
    private TextView[] tvLtpArray, tvChngArray, tvPchngArray, tvDateArray;
    /**
     * Set in init to the same view as tvChngArray[0].
     */
    private TextView change;
    /**
     * Replaced from MyApplication at the start of every ScripPull round that got a response. The
     * UI runnable reads element 0 of whatever list is current when it runs.
     */
    private ArrayList<GetSetMcxDash> mcxList;
    /**
     * MCX security ids used to build the ScripPull request. FutSymThread fills it after a fresh
     * fetch, and getMcxArray fills it lazily from the cached prefs.
     */
    private JSONArray mcxArray;

    /**
     * init looks up views at once, so the activity's content must already contain R.id.llIndexMH,
     * or the first findViewById on rlIndex fails.
     */
    public IndicesMain(Activity activity, String check) {
        this.activity = activity;
        this.check = check;
        init();
    }

    private void init() {
        // Every later lookup is scoped to the panel layout rather than the whole activity.
        rlIndex = activity.findViewById(R.id.llIndexMH);
        tvNiftyP = rlIndex.findViewById(R.id.tvLtpN_I);
        tvNiftyC = rlIndex.findViewById(R.id.tvChngN_I);
        tvNiftyPC = rlIndex.findViewById(R.id.tvPChngN_I);
        tvSensexP = rlIndex.findViewById(R.id.tvLtpS_I);
        tvSensexC = rlIndex.findViewById(R.id.tvChngS_I);
        tvSensexPC = rlIndex.findViewById(R.id.tvPChngS_I);
        tvUsdP = rlIndex.findViewById(R.id.tvLtpU_I);
        tvUsdC = rlIndex.findViewById(R.id.tvChngU_I);
        tvUsdPC = rlIndex.findViewById(R.id.tvPChngU_I);
        View rlIIndex = rlIndex.findViewById(R.id.rlCloseIN);
        // The close control only ever hides. The visibility guard keeps a click on a hidden panel
        // from toggling it open through showHideIndex.
        rlIIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlIndex.getVisibility() == View.VISIBLE)
                    showHideIndex();
            }
        });
        // Seven price slots cover the MCX contract plus six world indices. The date array needs
        // eleven because the domestic rows and the MCX expiry sit at 7 to 10.
        tvLtpArray = new TextView[7];
        tvChngArray = new TextView[7];
        tvPchngArray = new TextView[7];
        tvDateArray = new TextView[11];
        tvLtpArray[0] = rlIndex.findViewById(R.id.tvLtp4_IN);
        tvLtpArray[1] = rlIndex.findViewById(R.id.tvLtp5_IN);
        tvLtpArray[2] = rlIndex.findViewById(R.id.tvLtp6_IN);
        tvLtpArray[3] = rlIndex.findViewById(R.id.tvLtp7_IN);
        tvLtpArray[4] = rlIndex.findViewById(R.id.tvLtp8_IN);
        tvLtpArray[5] = rlIndex.findViewById(R.id.tvLtp9_IN);
        tvLtpArray[6] = rlIndex.findViewById(R.id.tvLtp10_IN);
        tvDateArray[0] = rlIndex.findViewById(R.id.tvDateSP);
        tvDateArray[1] = rlIndex.findViewById(R.id.tvDateFTSE);
        tvDateArray[2] = rlIndex.findViewById(R.id.tvDateNASDAQ);
        tvDateArray[3] = rlIndex.findViewById(R.id.tvDateDow);
        tvDateArray[4] = rlIndex.findViewById(R.id.tvDateNikkel);
        tvDateArray[5] = rlIndex.findViewById(R.id.tvDateHangSang);
        tvDateArray[7] = rlIndex.findViewById(R.id.tvDateNIFTY);
        tvDateArray[8] = rlIndex.findViewById(R.id.tvDateSENSEX);
        tvDateArray[9] = rlIndex.findViewById(R.id.tvDateUSDINR);
        // parseFutList writes the formatted MCX expiry here with a " (Future Value)" suffix.
        tvDateArray[10] = rlIndex.findViewById(R.id.tvCRUDE);
        tvChngArray[0] = rlIndex.findViewById(R.id.tvChng4_IN);
        tvChngArray[1] = rlIndex.findViewById(R.id.tvChng5_IN);
        tvChngArray[2] = rlIndex.findViewById(R.id.tvChng6_IN);
        tvChngArray[3] = rlIndex.findViewById(R.id.tvChng7_IN);
        tvChngArray[4] = rlIndex.findViewById(R.id.tvChng8_IN);
        tvChngArray[5] = rlIndex.findViewById(R.id.tvChng9_IN);
        tvChngArray[6] = rlIndex.findViewById(R.id.tvChng10_IN);
        change = tvChngArray[0];
        tvPchngArray[0] = rlIndex.findViewById(R.id.tvPChng4_IN);
        tvPchngArray[1] = rlIndex.findViewById(R.id.tvPChng5_IN);
        tvPchngArray[2] = rlIndex.findViewById(R.id.tvPChng6_IN);
        tvPchngArray[3] = rlIndex.findViewById(R.id.tvPChng7_IN);
        tvPchngArray[4] = rlIndex.findViewById(R.id.tvPChng8_IN);
        tvPchngArray[5] = rlIndex.findViewById(R.id.tvPChng9_IN);
        tvPchngArray[6] = rlIndex.findViewById(R.id.tvPChng10_IN);
    }

    /**
     * Hiding stops the domestic source for the current mode and the MCX poller, then clears
     * isIndexOpen and collapses the panel. Showing makes the panel visible, does a one-shot
     * domestic fetch so values appear without waiting for the first poll or hub tick, starts the
     * live source, reads the world indices once and loads the MCX contract. The world-index thread
     * is one-shot, so hiding has nothing of it to stop.
     */
    public void showHideIndex() {
        if (isVisible()) {
            // In hub mode, disconnHub leaves the hub connection itself alive and only touches the
            // index subscription.
            if (check.equalsIgnoreCase("true")) stopIndexThread();
            else disconnHub();
            stopScripThread();
            isIndexOpen = false;
            rlIndex.setVisibility(View.GONE);
        } else {
            rlIndex.setVisibility(View.VISIBLE);
            fetchIndexPull();
            isIndexOpen = true;
            if (check.equalsIgnoreCase("true")) startThreadIndex();
            else connectHub();
            startOtherThreadIndex();
            callMCX();
        }
    }

    /**
     * createIndexParams can return null after an exception, and IndexPull1 reads elements 0 and 1
     * of the array.
     */
    private void fetchIndexPull() {
        String[] params = createIndexParams();
        new IndexPull1(params).start();
    }

    /**
     * Builds one request for scrip ids "13", "25", "50" and "51" with Exch 0, Seg 0 and SecIdxCode
     * -1, wrapped by RequestHeader under StatVar.tlMbpReqCode for the live-feed URL. The pollers
     * post element 0 and element 1 of the returned array. Only ids 13, 51 and 50 have display
     * cases, so other ids in a reply are passed over by the switches.
     */
    private String[] createIndexParams() {
        String[] params;
        try {
            JSONArray scripArray = new JSONArray();
            scripArray.put("13");
            scripArray.put("25");
            scripArray.put("50");
            scripArray.put("51");
            JSONObject jreq = new JSONObject();
            jreq.put("Exch", 0);
            jreq.put("SecIdxCode", -1);
            jreq.put("Seg", 0);
            jreq.put("ScripIdLst", scripArray);
            RequestHeader requestHeader = new RequestHeader();
            params = requestHeader.createRequestHeader(StatVar.tlMbpReqCode, jreq.toString(), Url.getLiveFeed());
        } catch (Exception e) {
            // Callers get null here, after the exception has been reported.
            StatMethod.sendCrashlytics(e);
            params = null;
        }
        return params;
    }

    /**
     * Returns a color resource for the price tick: green when the new value is higher, red when
     * lower, white when equal. For example, old "100.5" and new "101" give green, and "101" then
     * "100.5" give red. The old value is the view's current text, so an empty or non-numeric first
     * text fails to parse, is reported, and gives white.
     */
    private int compare(String oldltp, String newltp) {
        double oldValue, newValue;
        try {
            oldValue = Double.parseDouble(oldltp);
            newValue = Double.parseDouble(newltp);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return R.color.white;
        }
        if (oldValue < newValue) return R.color.green;
        else if (oldValue > newValue) return R.color.red;
        else return R.color.white;
    }

    /**
     * The live index source and the MCX contracts load only while the panel is visible. World
     * indices are still fetched once, and the receivers are registered either way.
     */
    public void startBcast() {
        if (isVisible()) {
            if (check.equalsIgnoreCase("true")) startThreadIndex();
            else connectHub();
            callMCX();
        }
        // The world indices are read even while the panel is hidden, so the rows are ready when it
        // is opened.
        startOtherThreadIndex();
        // Receivers are registered whether or not the panel is visible, so a later "hideindex" or
        // "sendrequest" broadcast can still act.
        regRcvr();
    }

    public void stopBcast() {
        // The MCX poller stops. In polling mode the index HTTP poller stops too; in hub mode the
        // index subscription is dropped and the hub's index flag is cleared.
        stopScripThread();
        if (check.equalsIgnoreCase("true")) stopIndexThread();
        else if (StatVar.hubConn != null && StatVar.hubConn.index) {
            // Unlike disconnHub, this path ignores isMktIndexOpen and always drops the whole index
            // subscription.
            StatMethod.delIndex(activity);
            StatVar.hubConn.index = false;
        }
        // Each receiver is unregistered in its own try, so one that was never registered does not
        // stop the others.
        unRegRcvr();
    }

    private void startOtherThreadIndex() {
        new OtherIndexPull().start();
    }

    /**
     * The old executor is shut down first, so repeated shows or startBcast calls leave only one
     * IndexPull running. IndexPull is submitted as a Runnable, and shutdownNow later interrupts
     * the executor thread, which ends its loop.
     */
    private void startThreadIndex() {
        stopIndexThread();
        try {
            String[] params = createIndexParams();
            iThreadSvc = Executors.newSingleThreadScheduledExecutor();
            // The request is built once here and reused for every round of this poller.
            IndexPull indexPull = new IndexPull(params);
            iThreadSvc.submit(indexPull);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    private void stopIndexThread() {
        if (iThreadSvc != null) {
            // shutdownNow interrupts the running IndexPull, either during a sleep slice or at its
            // next isInterrupted check, and nulling the field lets the next start create a fresh
            // executor.
            iThreadSvc.shutdownNow();
            iThreadSvc = null;
        }
    }

    private void disconnHub() {
        // Nothing happens without a hub, or when the hub already has its index flag off.
        if (StatVar.hubConn != null && StatVar.hubConn.index) {
            if (isMktIndexOpen) StatMethod.delCurrIndex();
            else {
                StatMethod.delIndex(activity);
                StatVar.hubConn.index = false;
            }
        }
    }

    private void connectHub() {
        // In polling mode the hub is never created or touched from here.
        if (check.equalsIgnoreCase("true")) return;
        try {
            if (StatVar.hubConn == null) {
                // The first hub-mode call creates the shared hub with flags false, false, true and
                // starts it. Later calls reuse that StatVar instance and only re-enable its index
                // flag and re-add the subscription.
                StatVar.hubConn = new WatchlistHub1(activity, false, false, true);
                StatVar.hubConn.start();
            } else {
                StatVar.hubConn.index = true;
                StatMethod.addIndex(activity);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Used as the panel's open state throughout. It reads the live view visibility, not
     * isIndexOpen.
     */
    public boolean isVisible() {
        return rlIndex.getVisibility() == View.VISIBLE;
    }

    /**
     * Affects only later start and stop calls. A poller or hub subscription that is already
     * running keeps going under the old mode until stopped.
     */
    public void setCheck(String check) {
        this.check = check;
    }

    private void regRcvr() {
        // Each registration has its own try, so a failure on one action still lets the remaining
        // receivers register. The exceptions are swallowed without reporting.
        try {
            registerAppReceiver(BroadcastIndex, "watchlistHub");
        } catch (Exception ignored) {
        }
        try {
            registerAppReceiver(hideIndex, "hideindex");
        } catch (Exception ignored) {
        }
        try {
            registerAppReceiver(SendRequest, "sendrequest");
        } catch (Exception ignored) {
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        // Each receiver listens for exactly one action string.
        StatMethod.registerAppReceiver(activity, receiver, new IntentFilter(action));
    }

    private void unRegRcvr() {
        try {
            activity.unregisterReceiver(BroadcastIndex);
        } catch (Exception ignored) {
        }
        try {
            activity.unregisterReceiver(hideIndex);
        } catch (Exception ignored) {
        }
        try {
            activity.unregisterReceiver(SendRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets other code collapse the panel by broadcasting "hideindex". It does nothing if the panel
     * is already hidden.
     */
    BroadcastReceiver hideIndex = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("hideindex")) {
                if (isVisible()) showHideIndex();
            }
        }
    };

    /**
     * FutSymThread stores the "PC" and "C" values of the chosen contract here, overwritten by each
     * response that yields one.
     */
    private double pc = 0, chng = 0;

    private BroadcastReceiver SendRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-adds the hub index subscription on request, but only while the panel has been
            // opened through showHideIndex.
            if (intent.getAction().equalsIgnoreCase("sendrequest") && isIndexOpen) {
                StatMethod.addIndex(activity);
            }
        }
    };

    /**
     * Hub ticks arrive with type 10 and a "data" extra of at least four comma-separated fields:
     * code, price, change, percent. For example, "13,22050.10,-35.20,-0.16" sets the NIFTY row to
     * 22050.10, shows the change -35.20 and "(-0.16 %)" in red, and colors the price by compare
     * against the text it replaces. Ticks that are missing fields or have a non-integer code are
     * dropped, and codes without a case change nothing.
     */
    private BroadcastReceiver BroadcastIndex = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("watchlistHub")) {
                if (intent.getIntExtra("type", -1) == 10) {
                    String data = intent.getStringExtra("data");
                    if (data == null) return;
                    String[] splitdata = data.split(",");
                    if (splitdata.length < 4) return;
                    int scripCode;
                    try {
                        scripCode = Integer.parseInt(splitdata[0].trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    switch (scripCode) {
                        case 50: {
                            String p = splitdata[1];
                            // compare runs before setText, so the view still holds the previous
                            // price to compare against.
                            int color = compare(tvUsdP.getText().toString(), p);
                            tvUsdP.setText(p);
                            tvUsdP.setTextColor(ContextCompat.getColor(activity, color));
                            String c = splitdata[2];
                            tvUsdC.setText(c);
                            String pc = splitdata[3];
                            tvUsdPC.setText("(" + pc + " %)");
                            // Change and percent colors come from the leading minus of the change
                            // text, so "0.00" shows green.
                            if (c.startsWith("-")) {
                                tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            }
                            break;
                        }
                        // Same layout as case 50, for the SENSEX views.
                        case 51: {
                            String sc, sp, spc;
                            sp = splitdata[1];
                            int scolor = compare(tvSensexP.getText().toString(), sp);
                            tvSensexP.setText(sp);
                            tvSensexP.setTextColor(ContextCompat.getColor(activity, scolor));
                            sc = splitdata[2];
                            tvSensexC.setText(sc);
                            spc = splitdata[3];
                            tvSensexPC.setText("(" + spc + " %)");
                            if (sc.startsWith("-")) {
                                tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            }
                            break;
                        }
                        // Same layout again, for the NIFTY views.
                        case 13: {
                            String chng, pchng, ltp;
                            pchng = splitdata[3];
                            chng = splitdata[2];
                            ltp = splitdata[1];
                            int color = compare(tvNiftyP.getText().toString(), ltp);
                            tvNiftyP.setText(ltp);
                            tvNiftyP.setTextColor(ContextCompat.getColor(activity, color));
                            tvNiftyC.setText(chng);
                            tvNiftyPC.setText("(" + pchng + " %)");
                            if (chng.startsWith("-")) {
                                tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    ///////      INDEX       \\\\\\\\\

    private class IndexPull1 extends Thread {

        /**
         * Request pair from createIndexParams: element 0 and element 1 are what postJsonUrl is
         * given.
         */
        private String[] urlParams;

        public IndexPull1(String[] plist) {
            super();
            this.urlParams = plist;
        }

        /**
         * Single fetch and render with no loop. It posts through postJsonUrl, while the repeating
         * IndexPull uses postJsonUrlI, and an empty or null reply ends the thread with the views
         * unchanged.
         */
        public void run() {
            super.run();
            HttpFetch h = new HttpFetch();
            String req_res = h.postJsonUrl(urlParams[0], urlParams[1]);
            if (req_res == null || req_res.equals(""))
                return;

            JsonReader reader;
            reader = new JsonReader();
            // JSON parsing happens on this worker thread. Only the finished list is handed to the
            // UI thread, which is why it is captured as final.
            final ArrayList<GetSetIndex> tempList = reader.fetchIIndices(req_res);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (GetSetIndex getSetIndex : tempList) {
                        // Same row updates as BroadcastIndex, plus the update time in tvDateArray
                        // 7, 8 or 9. Colors follow the sign of getChange.
                        switch (getSetIndex.getIndexSecId()) {
                            case 13: {
                                //      NIFTY
                                int color = compare(tvNiftyP.getText().toString(), getSetIndex.getLtp());
                                tvNiftyP.setText(getSetIndex.getLtp());
                                tvNiftyP.setTextColor(ContextCompat.getColor(activity, color));
                                tvNiftyC.setText(getSetIndex.getChange());
                                tvNiftyPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                tvDateArray[7].setText(getSetIndex.getDate_time());
                                if (getSetIndex.getChange().startsWith("-")) {
                                    tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;
                            }
                            case 51: {
                                //      SENSEX
                                int color = compare(tvSensexP.getText().toString(), getSetIndex.getLtp());
                                tvSensexP.setText(getSetIndex.getLtp());
                                tvSensexP.setTextColor(ContextCompat.getColor(activity, color));
                                tvSensexC.setText(getSetIndex.getChange());
                                tvSensexPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                tvDateArray[8].setText(getSetIndex.getDate_time());
                                if (getSetIndex.getChange().startsWith("-")) {
                                    tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;
                            }
                            case 50: {
                                //    USD INR
                                int color = compare(tvUsdP.getText().toString(), getSetIndex.getLtp());
                                tvUsdP.setText(getSetIndex.getLtp());
                                tvUsdP.setTextColor(ContextCompat.getColor(activity, color));
                                tvUsdC.setText(getSetIndex.getChange());
                                tvUsdPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                tvDateArray[9].setText(getSetIndex.getDate_time());
                                if (getSetIndex.getChange().startsWith("-")) {
                                    tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                } else {
                                    tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Polls the domestic indices until its executor thread is interrupted by stopIndexThread.
     */
    private class IndexPull extends Thread {

        private String[] urlParams;

        public IndexPull(String[] plist) {
            super();
            this.urlParams = plist;
        }

        @Override
        public void run() {
            super.run();
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // This log line is written on every round.
                    Log.e(TAG, "IndexPull==========");
                    HttpFetch h = new HttpFetch();
                    String req_res = h.postJsonUrlI(urlParams[0], urlParams[1]);
                    // A null or empty response skips this round, and the indices are polled again
                    // after the same wait.
                    if (req_res == null || req_res.equals("")) {
                        // The wait is taken in 500 ms sleeps until the counter reaches
                        // StatVar.sleeper + 500. For example, sleeper 2000 gives i = 0, 500, 1000,
                        // 1500 and 2000, so five sleeps or 2500 ms. Short slices let an interrupt
                        // end the wait within 500 ms.
                        for (int i = 0; i < StatVar.sleeper + 500; i = i + 500)
                            Thread.sleep(500);
                        continue;
                    }
                    JsonReader reader = new JsonReader();
                    final ArrayList<GetSetIndex> tempList = reader.fetchIIndices(req_res);
                    // The UI update is only posted, and the loop goes on to its wait, so a slow
                    // main thread does not delay the next request.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (GetSetIndex getSetIndex : tempList) {
                                switch (getSetIndex.getIndexSecId()) {
                                    case 13: {
                                        //    NIFTY
                                        int color = compare(tvNiftyP.getText().toString(), getSetIndex.getLtp());
                                        tvNiftyP.setText(getSetIndex.getLtp());
                                        tvNiftyP.setTextColor(ContextCompat.getColor(activity, color));
                                        tvNiftyC.setText(getSetIndex.getChange());
                                        tvNiftyPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                        tvDateArray[7].setText(getSetIndex.getDate_time());
                                        if (getSetIndex.getChange().startsWith("-")) {
                                            tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        } else {
                                            tvNiftyC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            tvNiftyPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        }
                                        break;
                                    }
                                    case 51: {
                                        //    SENSEX
                                        int color = compare(tvSensexP.getText().toString(), getSetIndex.getLtp());
                                        tvSensexP.setText(getSetIndex.getLtp());
                                        tvSensexP.setTextColor(ContextCompat.getColor(activity, color));
                                        tvSensexC.setText(getSetIndex.getChange());
                                        tvSensexPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                        tvDateArray[8].setText(getSetIndex.getDate_time());
                                        if (getSetIndex.getChange().startsWith("-")) {
                                            tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        } else {
                                            tvSensexC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            tvSensexPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        }
                                        break;
                                    }
                                    case 50: {
                                        //    USD INR
                                        int color = compare(tvUsdP.getText().toString(), getSetIndex.getLtp());
                                        tvUsdP.setText(getSetIndex.getLtp());
                                        tvUsdP.setTextColor(ContextCompat.getColor(activity, color));
                                        tvUsdC.setText(getSetIndex.getChange());
                                        tvUsdPC.setText("(" + getSetIndex.getPer_change() + " %)");
                                        tvDateArray[9].setText(getSetIndex.getDate_time());
                                        if (getSetIndex.getChange().startsWith("-")) {
                                            tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        } else {
                                            tvUsdC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            tvUsdPC.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The same sleeper + 500 wait as after an empty reply, so rounds are evenly
                    // spaced whatever the outcome.
                    for (int i = 0; i < StatVar.sleeper + 500; i = i + 500)
                        Thread.sleep(500);
                }
            } catch (InterruptedException ex) {
                Log.e(TAG, "interrupted");
            } catch (Exception ex) {
                StatMethod.sendCrashlytics(ex);
            }
        }
    }

    /**
     * One-shot fetch of the world indices from Url.indexUrl. A new instance, and so a fresh
     * jArray, is made for every call.
     */
    private class OtherIndexPull extends Thread {
        private JSONArray jArray;
        private DecimalFormat df = new DecimalFormat("0.00");

        @Override
        public void run() {
            super.run();
            HttpFetch h = new HttpFetch();
            String request = h.getUrl(Url.indexUrl);
            JSONObject jObj;
            try {
                // The reply must be an object holding an array under "Table 0". If the reply is
                // missing or malformed, the error is reported, jArray stays null, the UI block's
                // catch reports again, and no row changes.
                jObj = new JSONObject(request);
                jArray = jObj.getJSONArray("Table 0");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One try wraps the whole loop, so an entry missing any of the five keys
                        // stops the entries after it.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            String index_name = jsonObject.getString("Index_name").trim();
                            String ltp = jsonObject.getString("LastTraded").trim();
                            String prev = jsonObject.getString("PrevClose").trim();
                            String pchange = jsonObject.getString("pchange").trim();
                            String last_update = jsonObject.getString("Last_upd_time").trim();
                            String change = "0.00";
                            try {
                                // The change is derived rather than read: LastTraded minus
                                // PrevClose, formatted to two decimals. For example, 7500.25 −
                                // 7480 gives "20.25". If either value does not parse, "0.00"
                                // stays.
                                change = df.format(Double.parseDouble(ltp) - Double.parseDouble(prev));
                            } catch (Exception er) {
                                StatMethod.sendCrashlytics(er);
                            }
                            // Names are matched after trim and lowercasing, and the arrays are
                            // indexed by fixed slots listed at the array fields. Unmatched names
                            // are passed over.
                            switch (index_name.toLowerCase()) {
                                case "ftse 100":
                                    TextView ltp1 = tvLtpArray[2];
                                    TextView chng1 = tvChngArray[2];
                                    final TextView pchng1 = tvPchngArray[2];
                                    TextView date1 = tvDateArray[1];
                                    int color1 = compare(ltp1.getText().toString(), ltp);
                                    ltp1.setText(ltp);
                                    ltp1.setTextColor(ContextCompat.getColor(activity, color1));
                                    chng1.setText(change);
                                    // Unlike the domestic rows, the percent text is shown as
                                    // received, with no "%" added, and the color follows the sign
                                    // of pchange rather than the change.
                                    pchng1.setText("(" + pchange + ")");
                                    date1.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;

                                case "hang seng":
                                    TextView ltp5 = tvLtpArray[6];
                                    TextView chng5 = tvChngArray[6];
                                    final TextView pchng5 = tvPchngArray[6];
                                    TextView date5 = tvDateArray[5];
                                    int color5 = compare(ltp5.getText().toString(), ltp);
                                    ltp5.setText(ltp);
                                    ltp5.setTextColor(ContextCompat.getColor(activity, color5));
                                    chng5.setText(change);
                                    pchng5.setText("(" + pchange + ")");
                                    date5.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng5.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng5.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng5.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng5.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;

                                case "nikkei 225":
                                    TextView ltp4 = tvLtpArray[5];
                                    TextView chng4 = tvChngArray[5];
                                    final TextView pchng4 = tvPchngArray[5];
                                    TextView date4 = tvDateArray[4];
                                    int color4 = compare(ltp4.getText().toString(), ltp);
                                    ltp4.setText(ltp);
                                    ltp4.setTextColor(ContextCompat.getColor(activity, color4));
                                    chng4.setText(change);
                                    pchng4.setText("(" + pchange + ")");
                                    date4.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng4.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng4.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng4.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng4.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;

                                case "s&p 500":
                                    TextView ltp0 = tvLtpArray[1];
                                    TextView chng0 = tvChngArray[1];
                                    final TextView pchng0 = tvPchngArray[1];
                                    TextView date0 = tvDateArray[0];
                                    int color0 = compare(ltp0.getText().toString(), ltp);
                                    ltp0.setText(ltp);
                                    ltp0.setTextColor(ContextCompat.getColor(activity, color0));
                                    chng0.setText(change);
                                    pchng0.setText("(" + pchange + ")");
                                    date0.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng0.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng0.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng0.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng0.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;

                                case "dow jones":
                                    TextView ltp3 = tvLtpArray[4];
                                    TextView chng3 = tvChngArray[4];
                                    final TextView pchng3 = tvPchngArray[4];
                                    TextView date3 = tvDateArray[3];

                                    int color3 = compare(ltp3.getText().toString(), ltp);
                                    ltp3.setText(ltp);
                                    ltp3.setTextColor(ContextCompat.getColor(activity, color3));
                                    chng3.setText(change);
                                    pchng3.setText("(" + pchange + ")");
                                    date3.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;

                                case "nasdaq":
                                    TextView ltp2 = tvLtpArray[3];
                                    TextView chng2 = tvChngArray[3];
                                    final TextView pchng2 = tvPchngArray[3];
                                    TextView date2 = tvDateArray[2];
                                    int color2 = compare(ltp2.getText().toString(), ltp);
                                    ltp2.setText(ltp);
                                    ltp2.setTextColor(ContextCompat.getColor(activity, color2));
                                    chng2.setText(change);
                                    pchng2.setText("(" + pchange + ")");
                                    date2.setText(last_update);
                                    if (pchange.startsWith("-")) {
                                        chng2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                        pchng2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                    } else {
                                        chng2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        pchng2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            });
        }
    }

    /////////////////////////End OF Dashboard Index\\\\\\\\\\\\\\\\\\\

    public void hideIndex() {
        if (isVisible()) showHideIndex();
    }

    /**
     * MCX contracts are cached in prefs together with a ddMMyy date. They are refetched when there
     * is no cache or when the saved date differs from today's. If the saved date
     * fails to parse, the cache is used.
     */
    private void callMCX() {
        String mcxDash = StatMethod.getStrPref(activity, StatVar.mcxDash, StatVar.mcxDash);
        String date = StatMethod.getStrPref(activity, StatVar.mcxDashDate, StatVar.mcxDashDate);
        boolean isChange = false;
        // An empty saved date leaves isChange false, so only a missing contract list forces a
        // refetch in that case.
        if (date != null && !date.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.US);
            try {
                String dFocus = date;
                Date dateFocus = sdf.parse(dFocus);
                Calendar calFocus = Calendar.getInstance();
                calFocus.setTime(dateFocus);
                Calendar calToday = Calendar.getInstance(Locale.US);
                // Comparing both day-of-year and year treats a cache from the same calendar day as
                // fresh, and one from any other day as stale.
                if (calToday.get(Calendar.DAY_OF_YEAR) != calFocus.get(Calendar.DAY_OF_YEAR)
                        || calToday.get(Calendar.YEAR) != calFocus.get(Calendar.YEAR)) isChange = true;
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
        // The fetch request asks the MCX exchange and segment ids from ESI_Master for SecIdxCode
        // 294 with an empty ScripIdLst, using request code 117 against the quotes URL.
        if (mcxDash == null || mcxDash.equals("") || isChange) {
            Log.e(TAG, "update required");
            ESI_Master master = new ESI_Master();
            int mcx_exch = master.getExchID("MCX");
            int mcx_seg = master.getSegID("MCX", "M");
            ArrayList<String> mcxList = new ArrayList<>(8);
            JSONObject jreq = new JSONObject();
            try {
                jreq.put("Exch", mcx_exch);
                jreq.put("SecIdxCode", 294);
                jreq.put("Seg", mcx_seg);
                jreq.put("ScripIdLst", "");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RequestHeader requestHeader = new RequestHeader();
            String[] params = requestHeader.createRequestHeader(117, jreq.toString(), Url.getQuotes());
            // FutSymThread reads its arguments as flat URL/body pairs in steps of two, so the
            // single request becomes a two-element array.
            mcxList.add(params[0]);
            mcxList.add(params[1]);
            String[] mcxArray = new String[mcxList.size()];
            mcxList.toArray(mcxArray);
            // AsyncTask runs the fetch off the main thread and delivers the resolved symbols to
            // parseFutList on the main thread.
            new FutSymThread().execute(mcxArray);
        } else {
            Log.e(TAG, "update not required");
            // The cached path rebuilds the id array from prefs, resolves the symbols on a plain
            // thread, and hands the list to parseFutList on the UI thread.
            new Thread(new Runnable() {
                ArrayList<GetSetSymbol> tempList;

                @Override
                public void run() {
                    mcxArray = getMcxArray();
                    tempList = new Action().secIDSearch("MCX", "MCX", mcxArray);
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseFutList(tempList);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Nothing is started for a null or empty symbol list, so the MCX poller runs only after at
     * least one contract resolves.
     */
    private void parseFutList(ArrayList<GetSetSymbol> secIArray) {
        if (secIArray == null || secIArray.size() == 0) return;
        ArrayList<GetSetMcxDash> mcxList = new ArrayList<>();
        for (GetSetSymbol symbol : secIArray) {
            GetSetMcxDash gsm = new GetSetMcxDash();
            gsm.setSymbol(symbol.getTradeSym());
            // Percent and change are stored as strings, and ScripPull overwrites them with
            // two-decimal values once quotes arrive.
            gsm.setPc("" + symbol.getPercChng());
            gsm.setChange("" + symbol.getChange());
            String expiry = symbol.getExpDate();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", Locale.US);
                final SimpleDateFormat convertFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
                // Expiry is reparsed from "ddMMMyy" into "dd/MMM/yyyy". Because the line is
                // written inside the loop, the last contract's expiry is what stays on screen. A
                // parse failure leaves both the expiry and the line unchanged.
                gsm.setExpiry(convertFormat.format(sdf.parse(expiry)));
                tvDateArray[10].setText(gsm.getExpiry() + " (Future Value)");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            gsm.setSecID(symbol.getSecID());
            mcxList.add(gsm);
        }
        ((MyApplication) activity.getApplication()).setMcxList(mcxList);
        TextView tvMcxtext = rlIndex.findViewById(R.id.tvSym4IN);
        // The label shows the first contract's symbol, uppercased and cut to its first eight
        // characters.
        tvMcxtext.setText(mcxList.get(0).getSymbol().toUpperCase().substring(0, 8));
        initPager();
    }

    private ArrayList<GetSetMcxDash> getMcxList() {
        return ((MyApplication) activity.getApplication()).getMcxList();
    }

    /**
     * Builds the quote request from ESI_Master.iMCX, ESI_Master.iMCX_M and mcxArray, then restarts
     * the MCX poller. This relies on mcxArray having been set by FutSymThread or getMcxArray
     * before parseFutList runs.
     */
    private void initPager() {
        if (activity == null) return;
        startScripThread(StatMethod.fetchTlMbpParams(ESI_Master.iMCX, ESI_Master.iMCX_M, mcxArray));
    }

    private void stopScripThread() {
        if (sThreadSvc != null) {
            sThreadSvc.shutdownNow();
            sThreadSvc = null;
        }
    }

    /**
     * The old poller is stopped first, so only one ScripPull runs at a time.
     */
    private void startScripThread(String[] params) {
        stopScripThread();
        try {
            sThreadSvc = Executors.newSingleThreadScheduledExecutor();
            ScripPull scripPull = new ScripPull(params, activity);
            sThreadSvc.submit(scripPull);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    private class ScripPull extends Thread {
        private String[] urlParams;
        private Context context;

        public ScripPull(String[] plist, Context context) {
            super();
            this.urlParams = plist;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Polls MCX quotes until interrupted, applying each reply to the shared contract
                // list.
                while (!Thread.currentThread().isInterrupted()) {
                    HttpFetch h = new HttpFetch();
                    String req_res = h.postJsonUrl(urlParams[0], urlParams[1]);
                    // A null or empty response skips this round, and the contracts are polled
                    // again after the same wait. No cached MCX entries ends this polling loop; it
                    // restarts only through startScripThread.
                    if (req_res == null || req_res.equals("")) {
                        // The wait is StatVar.sleeper rounded up to whole seconds in 1000 ms
                        // sleeps. For example, sleeper 2500 gives i = 0, 1000 and 2000, so three
                        // sleeps or 3000 ms.
                        for (int i = 0; i < StatVar.sleeper; i = i + 1000)
                            Thread.sleep(1000);
                        continue;
                    }
                    mcxList = getMcxList();
                    if (mcxList == null || mcxList.size() == 0) return;
                    DecimalFormat df = new DecimalFormat("0.00");
                    try {
                        // The reply is a JSON array. Each element is matched to contracts by
                        // iExchSecurityId against the stored secID, and a match updates price,
                        // percent, open interest, time and change. For example, fLastTradedPrice
                        // 6120.5 and fClosePrice 6100 give change "20.50". A negative percent gets
                        // StatVar.RED, and zero or more gets StatVar.GREEN.
                        JSONArray respArray = new JSONArray(req_res);
                        for (int i = 0; i < respArray.length(); i++) {
                            JSONObject jobj = respArray.getJSONObject(i);
                            for (GetSetMcxDash object : mcxList) {
                                if (object.getSecID().equals(jobj.getString("iExchSecurityId"))) {
                                    double ltp = jobj.getDouble("fLastTradedPrice");
                                    double per_change = jobj.getDouble("fPer_Chng");
                                    double close = jobj.getDouble("fClosePrice");
                                    String ltt = jobj.getString("sLastTradeTime");
                                    // fails on a non-numeric stored price, skipping the rest of this response
                                    Double.parseDouble(object.getLtp());
                                    object.setLtp(df.format(ltp));
                                    object.setPc(df.format(per_change));
                                    object.setOi(jobj.getString("iOI"));
                                    object.setChange(df.format(ltp - close));
                                    object.setLast_trade(ltt);
                                    if (per_change < 0) object.setPcColor(StatVar.RED);
                                    else object.setPcColor(StatVar.GREEN);
                                }
                            }
                            // One UI post is made per reply element. Each post shows only the
                            // first contract, in slot 0.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GetSetMcxDash obj = mcxList.get(0);
                                    TextView tvPc = tvPchngArray[0];
                                    tvPc.setText("(" + obj.getPc() + "%)");
                                    tvPc.setTextColor(getColor(obj.getPcColor()));
                                    tvChngArray[0].setText(obj.getChange());
                                    tvLtpArray[0].setText(obj.getLtp());
                                }
                            });
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                    for (int i = 0; i < StatVar.sleeper; i = i + 1000)
                        Thread.sleep(1000);
                }
            } catch (InterruptedException ex) {
                Log.e(TAG, "interrupted");
            } catch (Exception ex) {
                StatMethod.sendCrashlytics(ex);
            }
        }

        /**
         * Maps the stored percent color: -1 to red, 0 to white, and any other value to green.
         */
        private int getColor(int colorId) {
            switch (colorId) {
                case -1:
                    return ContextCompat.getColor(context, R.color.red);
                case 0:
                    return ContextCompat.getColor(context, R.color.white);
                default:
                    return ContextCompat.getColor(context, R.color.green);
            }
        }
    }

    /**
     * Returns mcxArray as it already stands, or builds it once from the cached prefs. Entries
     * saved by FutSymThread look like "4321-5-3", and the part before the first "-" is kept,
     * giving "4321". A parse failure is reported and leaves the field as it was, possibly null.
     */
    private JSONArray getMcxArray() {
        if (mcxArray == null) {
            String mcxDash = StatMethod.getStrPref(activity, StatVar.mcxDash, StatVar.mcxDash);
            try {
                JSONArray jArray = new JSONArray(mcxDash);
                JSONArray sArray = new JSONArray();
                for (int i = 0; i < jArray.length(); i++) {
                    String s = jArray.getString(i);
                    String[] splitdata = s.split("-");
                    sArray.put(splitdata[0]);
                }
                mcxArray = sArray;
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
        return mcxArray;
    }

    /**
     * Background fetch of the MCX future contracts. It saves the ids to the cache and resolves
     * them to symbols.
     */
    private class FutSymThread extends AsyncTask<String, Void, ArrayList<GetSetSymbol>> {
        @Override
        protected ArrayList<GetSetSymbol> doInBackground(String... params) {
            JSONArray sarray = new JSONArray();
            JSONArray darray = new JSONArray();
            // Arguments come in URL/body pairs, and an empty or null reply skips only that pair.
            for (int a = 0; a < params.length; a = a + 2) {
                HttpFetch h = new HttpFetch();
                String req_res = h.postJsonUrl(params[a], params[a + 1]);
                if (req_res == null || req_res.equals("")) continue;

                try {
                    JSONObject jobj = new JSONObject(req_res);
                    JSONArray jarray = jobj.getJSONArray("Fut");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jresp = jarray.getJSONObject(i);
                        int expcd = jresp.getInt("ExpCd");
                        // take only the first contract with expiry code 1
                        if (expcd == 1) {
                            String secid = jresp.getString("SId");
                            String seg = jresp.getString("Seg");
                            String xch = jresp.getString("Xch");
                            pc = jresp.getInt("PC");
                            chng = jresp.getInt("C");
                            sarray.put(secid);
                            // The cache keeps segment and exchange next to the id. getMcxArray
                            // later keeps only the id.
                            darray.put(secid + "-" + seg + "-" + xch);
                            break;
                        }
                    }
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
            // With no contract found, the cache and its date stay untouched, so the next callMCX
            // fetches again. onPostExecute then passes null to parseFutList, which ignores it.
            if (sarray.length() == 0) return null;
            try {
                // The field is set here, on the background thread, before initPager reads it on
                // the main thread.
                mcxArray = sarray;
                Calendar calFocus = Calendar.getInstance(Locale.US);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.US);
                StatMethod.savePrefs(activity, StatVar.mcxDash, StatVar.mcxDash, darray.toString());
                // Saving today's date in ddMMyy makes every later callMCX on the same day take the
                // cached path.
                StatMethod.savePrefs(activity, StatVar.mcxDashDate, StatVar.mcxDashDate, sdf.format(calFocus.getTime()));
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            return new Action().secIDSearch("MCX", "MCX", mcxArray);
        }

        @Override
        protected void onPostExecute(ArrayList<GetSetSymbol> secIArray) {
            super.onPostExecute(secIArray);
            parseFutList(secIArray);
        }
    }

}
