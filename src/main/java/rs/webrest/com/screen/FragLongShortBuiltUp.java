/*
 * Shows a two-page list of securities for a long or a short selection, filtered by an exchange
 * spinner and a sector spinner. Choosing a tab, by its header or by swiping the pager, sets lsCode
 * and isFirstTab and calls callGetData. That method posts a JSON body built from exchCode,
 * segCode, sectorCode and lsCode through the application's Volley queue. The response handler
 * binds the parsed rows to the ListView on the active tab's page, stars rows found in the saved
 * favourites, and switches that page's ViewSwitcher between a message and the list. Column header
 * taps reorder the shared list in place, and a "LongShort" broadcast carrying a row position
 * forwards that row to StatMethod.action.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_LongShort;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetLongShort;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class FragLongShortBuiltUp extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface {

    /**
     * Filter spinners. Each one's tag holds the last position its listener handled, so repeated or
     * initial selection callbacks are skipped.
     */
    private Spinner spSector, spExch;

    /**
     * Tab headers. A click on one selects that tab, moves the pager and loads its data; the
     * handlers are set in init.
     */
    private RelativeLayout rlLong, rlShort;
    /**
     * tvLoad is the message view on the active page's first ViewSwitcher child. tvLong and tvShort
     * take the selected state of their tab.
     */
    private TextView tvLoad, tvLong, tvShort;
    /**
     * List of the active page (listView1 or listView2), resolved again whenever viewSwitch is
     * null.
     */
    private ListView listView;
    /**
     * Refresh layout last looked up for the active page; a different id is used depending on
     * whether the list or the message child is shown.
     */
    private SwipeRefreshLayout swipeView;
    /**
     * Child 0 shows tvLoad, child 1 shows the list. Null means the active tab's views are not yet
     * resolved; each tab click resets it so the next response looks them up.
     */
    private ViewSwitcher viewSwitch;
    private ViewPager pager;

    /**
     * Two-page adapter for pager; page 0 belongs to the long tab and page 1 to the short tab.
     */
    private CustomAdapter iAdapter;
    /**
     * Passed with the JSON body to RequestHeader.createRequestHeader in callGetData.
     */
    private int requestCodeLSB = 105;
    /**
     * exchCode and segCode stay 1 until the exchange spinner handles a selection.
     */
    private int exchCode = 1;
    private int segCode = 1;
    /**
     * -1 is the code stored for the "all sector" entry, so it requests every sector.
     */
    private int sectorCode = -1;
    /**
     * 0 before any tab is chosen, 1 for the long tab, -1 for the short tab. It is sent as TypeFlag
     * and also guards repeat clicks on the active tab.
     */
    private int lsCode = 0;
    /**
     * True while the long tab is active. It selects which page's views (ids ending in 1 or 2) the
     * response handlers use.
     */
    private boolean isFirstTab;

    /**
     * Rows from the last response. The sort methods and FetchLtp change this same object in place.
     */
    private ArrayList<GetSetLongShort> list;
    /**
     * Rebuilt on every non-empty response; the receiver reads row positions from its list.
     */
    private ILBA_LongShort adapter;

    private String[] ltpParams;
    private String TAG = "screen.FragLongShortBuiltUp";
    /**
     * Scheduled ticker running FetchLtp. Any previous one is shut down before a new one is
     * created.
     */
    private ScheduledExecutorService tlThreadSvc;

    private AppVarHandler appVarHandler;
    /**
     * appObj supplies favMap for starring rows; appVar is read only so that initSpinner can stop
     * when it is null.
     */
    private AppVar appObj, appVar;

    /**
     * Maps sector display names to sector codes for the current exchange, with "all sector" mapped
     * to -1.
     */
    private HashMap<String, Integer> sectorIndexMap = new HashMap<>();

    /**
     * Handles the "LongShort" action: "pos" picks a row of the adapter's list and "type" is
     * forwarded as the bar type.
     */
    private BroadcastReceiver LongShort = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("LongShort")) {

                // A missing "pos" extra yields -1, and the broadcast is then ignored.
                int pos = intent.getIntExtra("pos", -1);
                String barType = intent.getStringExtra("type");

                if (pos != -1) {
                    // pos indexes the adapter's current list, so after a sort it refers to the
                    // displayed order.
                    GetSetLongShort gsls = adapter.getList().get(pos);
                    String exch = gsls.getExch();

                    ESI_Master em = new ESI_Master();
                    // Exchange and segment IDs come from the row's exchange string with segment
                    // flag "D", unlike the "E" used for the list request.
                    int exNo = em.getExchID(exch);
                    int segNo = em.getSegID(exch, "D");

                    StatMethod.action(exNo, segNo, gsls.getSecID() + "", barType, getActivity(), "Strong&Weak");
                }
            }
        }
    };
    /**
     * Set in onPause so that onResume reloads only after a pause. The first resume does not reload
     * because init has already loaded.
     */
    private boolean isPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.longshortbuildup, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The info icon belongs to the host activity and outlives this view, so it is hidden and
        // its listener dropped here.
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.long_short));
        FBEvents.stratScans(getActivity(), "Strong&Weak");
        // isFirstTab false and lsCode 0 are set before init, so the rlLong.performClick at the end
        // of init passes the lsCode == 1 guard and loads the long tab.
        isFirstTab = false;
        lsCode = 0;
        init();
    }

    /**
     * Registration errors are reported to crash reporting instead of being thrown.
     */
    private void regReceiver() {
        try {
            StatMethod.registerAppReceiver(getActivity(), LongShort, new IntentFilter("LongShort"));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; that exception is swallowed so
     * onPause can always call this.
     */
    private void unRegReceiver() {
        try {
            getActivity().unregisterReceiver(LongShort);
        } catch (Exception e) {
        }
    }

    private void showMyDialog(String mes) {
        StatUI statUI = new StatUI(getActivity());
        statUI.createOneBtnDialog(true, mes).show();
    }

    /**
     * Returns while detached. It wires the host toolbar, column headers, pager, spinners and tab
     * handlers, then triggers the first load by clicking the long tab.
     */
    private void init() {
        if (getActivity() == null)
            return;
        Activity activity = getActivity();
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        // The info icon is hidden but still gets a help listener.
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragLongShortBuiltUpHelpListener(this));
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Header taps are reported to onColClick. Columns 1, 2 and 5 get their labels here, and
        // setRatio is given three weights.
        ColHeads colHead = new ColHeads(activity.findViewById(
                R.id.colHeadLSB), -1, this);
        colHead.setHeaderText(1, activity.getString(R.string.two_day_price_percChng));
        colHead.setHeaderText(2, getString(R.string.last));
        colHead.setHeaderText(5, getString(R.string.oi_change_caps));

        colHead.setRatio(3.5f, 4.5f, 2f);

        appVarHandler = new AppVarHandler(activity);
        // Favourites for starring rows are read from the saved app object.
        appObj = appVarHandler.readObject(StatVar.fileName);

        tvLong = (TextView) activity.findViewById(R.id.tvLong);
        tvShort = (TextView) activity.findViewById(R.id.tvShort);

        pager = (ViewPager) getActivity().findViewById(R.id.pagerLSB);
        iAdapter = new CustomAdapter(getActivity());
        PageSelector pageListener = new PageSelector();
        // The page listener maps swipes to tab clicks through onTabClick.
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(iAdapter);

        initSpinner();

        rlLong = (RelativeLayout) activity.findViewById(R.id.rlLongLSB);
        rlShort = (RelativeLayout) activity.findViewById(R.id.rlShortLSB);

        rlLong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the already active long tab does nothing.
                if (lsCode == 1)
                    return;
                // Moves the highlight bar under the long tab.
                getActivity().findViewById(R.id.viewLongLSB).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                getActivity().findViewById(R.id.viewShortLSB).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

                isFirstTab = true;
                // lsCode is set before setCurrentItem. The onPageSelected callback that
                // setCurrentItem may trigger re-enters this listener through onTabClick and
                // returns at the guard.
                lsCode = 1;
                pager.setCurrentItem(0);
                tvLong.setSelected(true);
                tvShort.setSelected(false);
                // Clearing viewSwitch makes the response handler resolve page 1's views. It also
                // skips the loading message in callLongShort, because the old reference belongs to
                // the other page.
                viewSwitch = null;
                callGetData();
            }
        });

        rlShort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the already active short tab does nothing.
                if (lsCode == -1)
                    return;
                getActivity().findViewById(R.id.viewLongLSB).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                getActivity().findViewById(R.id.viewShortLSB).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                // isFirstTab false makes the handlers use page 2's views (viewSwitch2, listView2,
                // tvLoad2).
                isFirstTab = false;
                pager.setCurrentItem(1);
                lsCode = -1;
                tvLong.setSelected(false);
                tvShort.setSelected(true);
                viewSwitch = null;
                callGetData();
            }
        });

        // The first load: lsCode is 0 at this point, so the long handler runs fully.
        rlLong.performClick();
    }

    /**
     * The exchange spinner is filled from the exchArrayA resource array. Sector names come from
     * the application's list for the first entry of its own exchange list. If appVar is null, both
     * spinners are left without adapters and listeners.
     */
    private void initSpinner() {

        if (getActivity() == null)
            return;

        Activity activity = getActivity();

        spSector = (Spinner) activity.findViewById(R.id.spSectorSH2);
        spExch = (Spinner) activity.findViewById(R.id.spExchSH2);
        ArrayList<String> sectorList = new ArrayList<>();
        sectorList.add(getString(R.string.all_sector));
        // The "all sector" entry is always first and maps to code -1.
        sectorIndexMap.put(getString(R.string.all_sector), -1);

        AppVarHandler appVarHandler = new AppVarHandler(activity);
        appVar = appVarHandler.readObject(StatVar.fileName);
        if (appVar == null)
            return;

        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayList<String> exchangeList = ((MyApplication) getActivity().getApplication()).getExchList();
        // The spinner shows the resource array, not exchangeList; exchangeList is used only to
        // pick the first exchange's sectors.
        String[] exchanges = activity.getResources().getStringArray(
                R.array.exchArrayA);
        ArrayAdapter<String> exchangeAdapter = new ArrayAdapter<String>(
                activity, R.layout.spinnertv_list, exchanges);
        // specify the layout to use when the list of choices appears
        exchangeAdapter.setDropDownViewResource(R.layout.splist);
        // apply the adapter to the spinner
        spExch.setAdapter(exchangeAdapter);
        // Tag 0 matches the initial selection, so the position-0 callback the spinner reports
        // after layout is skipped instead of causing a second load.
        spExch.setTag(0);

        HashMap<String, Integer> sectorMap = ((MyApplication) getActivity().getApplication())
                .getHashMap(exchangeList.get(0));

        // Sector codes for the first exchange are added after the -1 entry; a duplicate name would
        // overwrite it.
        sectorIndexMap.putAll(sectorMap);
        sectorList.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exchangeList.get(0)));

        // sectorList.get(0) is the "all sector" entry, so sectorCode starts at -1.
        sectorCode = sectorIndexMap.get(sectorList.get(0));

        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<String> sectorAdapterNSE = new ArrayAdapter<String>(
                activity, R.layout.spinnertv_list, sectorList);
        // specify the layout to use when the list of choices appears
        sectorAdapterNSE.setDropDownViewResource(R.layout.splist);
        // apply the adapter to the spinner
        spSector.setAdapter(sectorAdapterNSE);
        // Same as the exchange spinner: tag 0 suppresses the initial callback.
        spSector.setTag(0);

        // Position 0 is selected only when real sectors were added after the "all sector" entry.
        if (sectorList.size() != 1) {
            spSector.setSelection(0);
        }

        spSector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // the tag holds the last handled position
                if ((Integer) parent.getTag() == position) {
                    return;
                }
                // The sector code is looked up by display name. The tag is updated before the
                // reload so the same position is not handled twice.
                String sector = parent.getSelectedItem().toString();

                sectorCode = sectorIndexMap.get(sector);

                parent.setTag(position);
                callGetData();
            }

        });

        spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Skips the initial or repeated callback for the position already handled.
                if ((Integer) parent.getTag() == position) {
                    return;
                }
                String exchange = parent.getSelectedItem().toString();

                ESI_Master em = new ESI_Master();

                // Exchange and segment IDs come from the exchange name with segment flag "E". This
                // listener does not load data itself.
                exchCode = em.getExchID(exchange);
                segCode = em.getSegID(exchange, "E");
                AppVarHandler appVarHandler = new AppVarHandler(getActivity());

                // The map is cleared first so codes from the previous exchange cannot match names
                // of the new one.
                sectorIndexMap.clear();
                ArrayList<String> sectorList = new ArrayList<>();
                sectorList.add(getString(R.string.all_sector));
                sectorIndexMap.put(getString(R.string.all_sector), -1);
                HashMap<String, Integer> sectorMap = ((MyApplication) getActivity().getApplication()).getHashMap(exchange);
                sectorIndexMap.putAll(sectorMap);

                sectorList.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exchange));

                ArrayAdapter<String> sectorAdapterNSE = new ArrayAdapter<String>(
                        getActivity(), R.layout.spinnertv_list, sectorList);
                // specify the layout to use when the list of choices appears
                sectorAdapterNSE.setDropDownViewResource(R.layout.splist);
                // apply the adapter to the spinner
                spSector.setAdapter(sectorAdapterNSE);
                // Tag -1 matches no position, so the next selection the sector spinner reports,
                // even position 0, sets sectorCode and reloads with the new exchCode and segCode.
                spSector.setTag(-1);

                // Records the handled exchange position so the same position is ignored next time.
                parent.setTag(position);
            }

        });

    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms, then stops the refresh indicator. It reloads only if the fragment is
        // still attached and visible.
        swipeView.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeView.setRefreshing(false);
                if (getActivity() == null || !isVisible())
                    return;
                callGetData();
                ColHeads colHead = new ColHeads(getActivity().findViewById(
                        R.id.colHeadLSB), -1, FragLongShortBuiltUp.this);
            }
        }, 1000);
    }

    /**
     * Column 0 sorts by symbol, 1 by percent change and 2 by last price. isASC true maps to type 0
     * and false to type 1. Taps on any other column, including column 5, change nothing.
     */
    @Override
    public void onColClick(int column, boolean isASC) {
        switch (column) {

            case 0:
                if (isASC)
                    sortSym(0);
                else
                    sortSym(1);
                break;

            case 1:
                if (isASC)
                    price2D(0);
                else
                    price2D(1);
                break;

            case 2:
                if (isASC)
                    sortLast(0);
                else
                    sortLast(1);
                break;
        }
    }

    /**
     * Sorts references rather than rows: each GetSetSort holds a symbol and its index in list. For
     * example, if sort returns the entries for symbols [C, A, B] in the order A, B, C, their
     * indices 1, 2, 0 rebuild list as A, B, C.
     */
    private void sortSym(int type) {

        if (list != null) {
            SortArrayList sortList = new SortArrayList();

            for (int i = 0; i < list.size(); i++) {
                GetSetLongShort gs = list.get(i);
                GetSetSort gss = new GetSetSort();
                gss.setName(gs.getSymbol());
                gss.setIndex(i);
                sortList.add(gss);
            }

            // The name-filled entries are sorted with key 0. A type other than 0 or 1 leaves the
            // original order.
            if (type == 0) {
                sortList = sortList.sort(0, true);
            } else if (type == 1) {
                sortList = sortList.sort(0, false);
            }

            ArrayList<GetSetLongShort> tempList = new ArrayList<>();
            for (int i = 0; i < sortList.size(); i++) {
                int index = sortList.get(i).getIndex();
                GetSetLongShort gs = list.get(index);

                tempList.add(gs);
            }

            // The list is cleared and refilled rather than replaced, so the same object shared
            // with the adapter and FetchLtp sees the new order.
            list.clear();
            list.addAll(tempList);
            notifyAdapter();
        }
    }

    /**
     * Same index-based reorder as sortSym, keyed on each row's perChange, which the header labels
     * as two-day price percent change.
     */
    private void price2D(int type) {
        if (list != null) {
            SortArrayList sortList = new SortArrayList();

            for (int i = 0; i < list.size(); i++) {
                GetSetLongShort gs = list.get(i);
                GetSetSort gss = new GetSetSort();
                gss.setdValue(gs.getPerChange());
                gss.setIndex(i);
                sortList.add(gss);
            }

            if (type == 0) {
                // The value-filled entries are sorted with key 1.
                sortList = sortList.sort(1, true);
            } else if (type == 1) {
                sortList = sortList.sort(1, false);
            }

            ArrayList<GetSetLongShort> tempList = new ArrayList<>();
            for (int i = 0; i < sortList.size(); i++) {
                int index = sortList.get(i).getIndex();
                GetSetLongShort gs = list.get(index);

                tempList.add(gs);
            }

            list.clear();
            list.addAll(tempList);
            notifyAdapter();
        }
    }

    /**
     * Same index-based reorder as price2D, keyed on each row's ltp.
     */
    private void sortLast(int type) {

        if (list != null) {
            SortArrayList sortList = new SortArrayList();

            for (int i = 0; i < list.size(); i++) {
                GetSetLongShort gs = list.get(i);
                GetSetSort gss = new GetSetSort();
                gss.setdValue(gs.getLtp());
                gss.setIndex(i);
                sortList.add(gss);
            }

            if (type == 0) {
                sortList = sortList.sort(1, true);
            } else if (type == 1) {
                sortList = sortList.sort(1, false);
            }

            ArrayList<GetSetLongShort> tempList = new ArrayList<>();
            for (int i = 0; i < sortList.size(); i++) {
                int index = sortList.get(i).getIndex();
                GetSetLongShort gs = list.get(index);

                tempList.add(gs);
            }

            list.clear();
            list.addAll(tempList);
            notifyAdapter();
        }
    }

    /**
     * Creates and attaches the adapter on first use, otherwise hands it the reordered list.
     * listView must already be resolved when the adapter is created.
     */
    private void notifyAdapter() {
        if (adapter == null) {
            adapter = new ILBA_LongShort(getActivity(),
                    list, listView);
            listView.setAdapter(adapter);
        } else {
            adapter.datasetChange(list);
        }
    }

    /**
     * Builds the request body. For example, the long tab with all sectors and default codes gives
     * DayLevelIndicator 0, Exch 1, SecIdxCode -1, Seg 1 and TypeFlag "1", a string because of
     * lsCode + "". A JSONException is reported, and whatever was put before it is still returned.
     */
    private String createLongShortObj() {
        JSONObject json = new JSONObject();

        try {
            json.put("DayLevelIndicator", 0);
            json.put("Exch", exchCode);
            json.put("SecIdxCode", sectorCode);
            json.put("Seg", segCode);
            json.put("TypeFlag", lsCode + "");

        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }
        return json.toString();
    }

    /**
     * Collects every row's SecID into a JSONArray and turns it, with the exchange and segment IDs,
     * into request params. It then starts a ticker that runs FetchLtp at once and again 3 seconds
     * after each run finishes. Any exception is reported instead of thrown.
     */
    private void createLtpRequest() {
        try {
            String exchange = spExch.getSelectedItem().toString();
            ESI_Master em = new ESI_Master();

            int exNo = em.getExchID(exchange);
            int segNo = em.getSegID(exchange, "E");

            JSONArray arrayIDs = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                arrayIDs.put(list.get(i).getSecID());
            }

            ltpParams = StatMethod.fetchTlParams(exNo, segNo, arrayIDs);

            boolean isNSE = exchange.equals("NSE");

            FetchLtp runnable = new FetchLtp(ltpParams, isNSE);

            // Stopping the previous ticker first means at most one FetchLtp schedule runs at a
            // time.
            if (tlThreadSvc != null && !tlThreadSvc.isShutdown()) {
                tlThreadSvc.shutdownNow();
            }

            tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
            tlThreadSvc.scheduleWithFixedDelay(runnable, 0, 3,
                    TimeUnit.SECONDS);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Used as a Runnable by the scheduled executor, not started as a thread. params[0] is the URL
     * and params[1] the body sent by postJsonUrl.
     */
    private class FetchLtp extends Thread {

        String[] params;
        String response;
        boolean isNSE = false;

        public FetchLtp(String[] params, boolean isNSE) {
            this.params = params;
            this.isNSE = isNSE;
        }

        @Override
        public void run() {
            // Thread.run does nothing here since no target Runnable was given.
            super.run();
            HttpFetch fetch = new HttpFetch();
            // The blocking HTTP post runs on the executor thread; parsing and list updates are
            // posted to the UI thread.
            response = fetch.postJsonUrl(params[0], params[1]);

            // A null or empty response is skipped, so the rows keep their previous values until
            // the next run.
            if (response != null && !response.equals("")) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JsonReader reader2 = new JsonReader();
                        // Quotes are keyed by SecID as a string, which is how each row is matched
                        // below.
                        HashMap<String, GetSetTL> tlMap = reader2.readTl(
                                response, "D");
                        if (tlMap == null || tlMap.size() == 0)
                            return;

                        // Rows without a quote keep their old values. Matching rows are changed in
                        // place, so the current sort order is not reapplied.
                        for (int i = 0; i < list.size(); i++) {
                            GetSetLongShort gs = list.get(i);
                            GetSetTL tl = tlMap.get(gs.getSecID() + "");
                            if (tl != null) {

                                gs.setLtp(Double.parseDouble(tl.getLtp()));
                                gs.setPerChange(Double.parseDouble(tl.getPercChng()));
                                list.set(i, gs);
                            }
                        }
                        // The same row objects were changed, so notifying the existing adapter is
                        // enough.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Unregisters the receiver, marks the pause for onResume and stops the ticker. If no ticker
     * was started, the null dereference is caught and logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegReceiver();
        isPaused = true;
        try {
            tlThreadSvc.shutdownNow();
            tlThreadSvc = null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Re-reads the app object only when it is missing, registers the receiver again, and reloads
     * only when returning from a pause.
     */
    @Override
    public void onResume() {
        super.onResume();

        appVarHandler = new AppVarHandler(getActivity());
        if (appObj == null) {
            appObj = appVarHandler.readObject(StatVar.fileName);
        }

        regReceiver();
        if (isPaused) {
            isPaused = false;
            callGetData();
        }
    }

    /**
     * RequestHeader wraps request code 105 and the JSON body for the data URL into a two-element
     * array of URL and body.
     */
    private void callGetData() {
        RequestHeader rh = new RequestHeader();
        String[] array = rh.createRequestHeader(requestCodeLSB,
                createLongShortObj(), Url.getUrlGetData());
        callLongShort(array[0], array[1]);
    }

    private void callLongShort(String url, String realBody) {
        // Captures the tab active when the request was sent so its response can be matched against
        // the tab active when it arrives.
        final boolean isLongTab = isFirstTab;

        // The loading message appears only when the active tab's views are already resolved. Right
        // after a tab click viewSwitch is null and the page keeps its current state.
        if (viewSwitch != null) {
            viewSwitch.setDisplayedChild(0);
            tvLoad.setText(getString(R.string.stdLoad));
        }

        VolleyRequestJsonArray postRequest = new VolleyRequestJsonArray(
                Request.Method.POST, url, realBody,
                new Response.Listener<JSONArray>() {

                    @SuppressWarnings("static-access")
                    @Override
                    public void onResponse(JSONArray response) {
                        // response
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;
                        // Drops a stale response. For example, if long is tapped and then short
                        // before the long reply arrives, that reply has isLongTab true while
                        // isFirstTab is false, so it is ignored.
                        if (isLongTab != isFirstTab)
                            return;

                        Activity activity = getActivity();

                        // Resolves the active page's views once after each tab switch and reuses
                        // them until the next switch.
                        if (viewSwitch == null) {
                            if (isFirstTab) {
                                viewSwitch = (ViewSwitcher) activity
                                        .findViewById(R.id.viewSwitch1);
                                listView = (ListView) activity
                                        .findViewById(R.id.listView1);
                                tvLoad = (TextView) activity
                                        .findViewById(R.id.tvLoad1);

                            } else {
                                viewSwitch = (ViewSwitcher) activity
                                        .findViewById(R.id.viewSwitch2);
                                listView = (ListView) activity
                                        .findViewById(R.id.listView2);
                                tvLoad = (TextView) activity
                                        .findViewById(R.id.tvLoad2);
                            }
                        }

                        // An empty parse result, or a body that is an empty string, shows the
                        // no-data message instead of the list.
                        if (response.toString() != null
                                && !response.toString().equals("")) {
                            JsonReader reader = new JsonReader();
                            list = reader.fetchLongShort(response.toString());
                            if (list != null && list.size() != 0) {
                                // Rows are starred when their key is in the saved favourites. A
                                // missing app object or an empty map skips starring.
                                LinkedHashMap<String, GetSetSymbol> map = appObj != null ? appObj.favMap : null;
                                if (map != null && map.size() != 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        GetSetLongShort gs = list.get(i);

                                        if (map.containsKey(gs.getKey())) {
                                            gs.setStar(true);
                                            list.set(i, gs);
                                        }
                                    }
                                }

                                // A new adapter is built on each response, so the receiver's
                                // positions and notifyAdapter both refer to this list. Child 1
                                // shows the list.
                                if (isFirstTab) {
                                    adapter = new ILBA_LongShort(activity, list,
                                            listView);
                                    listView.setAdapter(adapter);

                                    viewSwitch.setDisplayedChild(1);
                                    // With the list shown, the refresh layout looked up is
                                    // swipe_view12 on page 1 or swipe_view22 on page 2.
                                    swipeView = (SwipeRefreshLayout) activity
                                            .findViewById(R.id.swipe_view12);

                                } else {
                                    adapter = new ILBA_LongShort(activity, list,
                                            listView);
                                    listView.setAdapter(adapter);

                                    viewSwitch.setDisplayedChild(1);
                                    swipeView = (SwipeRefreshLayout) activity
                                            .findViewById(R.id.swipe_view22);

                                }

                                // The color and this fragment as refresh listener are set on every
                                // lookup, because a different refresh layout may have been found.
                                if (swipeView != null) {
                                    int color = Color.parseColor("#ee8b0a");
                                    swipeView
                                            .setColorSchemeColors(color);
                                    swipeView
                                            .setOnRefreshListener(FragLongShortBuiltUp.this);
                                }
                            } else {

                                // No rows: child 0 shows the no-data text, and the refresh layout
                                // looked up is swipe_view11 or swipe_view21.
                                viewSwitch.setDisplayedChild(0);

                                if (isFirstTab) {
                                    tvLoad.setText(getString(R.string.lsb_no_data));

                                    swipeView = (SwipeRefreshLayout) activity
                                            .findViewById(R.id.swipe_view11);
                                } else {
                                    tvLoad.setText(getString(R.string.lsb_no_data));

                                    swipeView = (SwipeRefreshLayout) activity
                                            .findViewById(R.id.swipe_view21);
                                }

                                if (swipeView != null) {
                                    int color = Color.parseColor("#ee8b0a");
                                    swipeView
                                            .setColorSchemeColors(color);
                                    swipeView
                                            .setOnRefreshListener(FragLongShortBuiltUp.this);
                                }
                            }
                        } else {
                            // Same no-data handling as an empty list, for an empty response body.
                            viewSwitch.setDisplayedChild(0);

                            if (isFirstTab) {
                                tvLoad.setText(getString(R.string.lsb_no_data));

                                swipeView = (SwipeRefreshLayout) activity
                                        .findViewById(R.id.swipe_view11);
                            } else {
                                tvLoad.setText(getString(R.string.lsb_no_data));

                                swipeView = (SwipeRefreshLayout) activity
                                        .findViewById(R.id.swipe_view21);
                            }

                            if (swipeView != null) {
                                int color = Color.parseColor("#ee8b0a");
                                swipeView
                                        .setColorSchemeColors(color);
                                swipeView
                                        .setOnRefreshListener(FragLongShortBuiltUp.this);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignored when hidden or when the tab changed since the request was sent.
                if (!isVisible())
                    return;
                if (isLongTab != isFirstTab)
                    return;
                // The active page's views are always resolved again here, whatever viewSwitch
                // held.
                if (isFirstTab) {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(
                            R.id.viewSwitch1);
                    listView = (ListView) getActivity().findViewById(
                            R.id.listView1);
                    tvLoad = (TextView) getActivity()
                            .findViewById(R.id.tvLoad1);

                } else {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(
                            R.id.viewSwitch2);
                    listView = (ListView) getActivity().findViewById(
                            R.id.listView2);
                    tvLoad = (TextView) getActivity()
                            .findViewById(R.id.tvLoad2);
                }
                // A failed request shows the same no-data message as an empty result, so
                // pull-to-refresh stays available.
                viewSwitch.setDisplayedChild(0);

                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.lsb_no_data));

                    swipeView = (SwipeRefreshLayout) getActivity()
                            .findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.lsb_no_data));

                    swipeView = (SwipeRefreshLayout) getActivity()
                            .findViewById(R.id.swipe_view21);
                }

                if (swipeView != null) {
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragLongShortBuiltUp.this);
                }
            }

        });

        addToRequestQueue(postRequest);
    }

    /**
     * The "DashBoard" tag lets the queue cancel this request by tag. getActivity must be non-null
     * when this is called.
     */
    @SuppressWarnings("unchecked")
    private void addToRequestQueue(
            @SuppressWarnings("rawtypes") Request req) {
        req.setTag("DashBoard");
        ((MyApplication) getActivity().getApplication()).getQueue()
                .add(req);
    }

    /**
     * Supplies the two pager pages. Page 0 holds the long tab's views and page 1 the short tab's;
     * the response handlers look these up by id.
     */
    private class CustomAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires that both page layouts have a LinearLayout root.
            container.removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // getCount is 2, so only positions 0 and 1 reach this switch.
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.pagercontent1,
                            container, false);

                    break;

                case 1:
                    view = inflater.inflate(R.layout.pagercontent2,
                            container, false);
                    break;

            }

            container.addView(view);
            return view;
        }

    }

    /**
     * Posts args[0] as the URL with args[1] as the body on a background thread, then handles the
     * result like callLongShort's listener, except that there is no check for a tab switch.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading message only when the active page's views are already resolved.
            if (viewSwitch != null) {
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }
        }

        @Override
        protected String doInBackground(String... args) {
            HttpFetch jParser = new HttpFetch();
            String json = jParser.postJsonUrl(args[0], args[1]);

            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // return if the fragment is no longer attached or visible
            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            Activity activity = getActivity();

            // Resolves the active page's views if a tab click cleared them.
            if (viewSwitch == null) {
                if (isFirstTab) {
                    viewSwitch = (ViewSwitcher) activity
                            .findViewById(R.id.viewSwitch1);
                    listView = (ListView) activity
                            .findViewById(R.id.listView1);
                    tvLoad = (TextView) activity
                            .findViewById(R.id.tvLoad1);

                } else {
                    viewSwitch = (ViewSwitcher) activity
                            .findViewById(R.id.viewSwitch2);
                    listView = (ListView) activity
                            .findViewById(R.id.listView2);
                    tvLoad = (TextView) activity
                            .findViewById(R.id.tvLoad2);
                }
            }

            // A null or empty result shows the no-data message.
            if (s != null && !s.equals("")) {
                JsonReader reader = new JsonReader();
                list = reader.fetchLongShort(s);
                if (list != null && list.size() != 0) {
                    // Rows whose key is in the saved favourites are starred.
                    LinkedHashMap<String, GetSetSymbol> map = appObj.favMap;
                    if (map != null && map.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GetSetLongShort gs = list.get(i);

                            if (map.containsKey(gs.getKey())) {
                                gs.setStar(true);
                                list.set(i, gs);
                            }
                        }
                    }

                    // A non-empty list gets a new adapter, and child 1 shows it.
                    if (isFirstTab) {
                        adapter = new ILBA_LongShort(activity, list,
                                listView);
                        listView.setAdapter(adapter);

                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) activity
                                .findViewById(R.id.swipe_view12);

                    } else {
                        adapter = new ILBA_LongShort(activity, list,
                                listView);
                        listView.setAdapter(adapter);

                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) activity
                                .findViewById(R.id.swipe_view22);
                    }

                    if (swipeView != null) {
                        int color = Color.parseColor("#ee8b0a");
                        swipeView
                                .setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragLongShortBuiltUp.this);
                    }
                } else {

                    // An empty parse result shows the no-data message on child 0.
                    viewSwitch.setDisplayedChild(0);

                    if (isFirstTab) {
                        tvLoad.setText(getString(R.string.lsb_no_data));

                        swipeView = (SwipeRefreshLayout) activity
                                .findViewById(R.id.swipe_view11);
                    } else {
                        tvLoad.setText(getString(R.string.lsb_no_data));

                        swipeView = (SwipeRefreshLayout) activity
                                .findViewById(R.id.swipe_view21);
                    }

                    if (swipeView != null) {
                        int color = Color.parseColor("#ee8b0a");
                        swipeView
                                .setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragLongShortBuiltUp.this);
                    }
                }
            } else {
                // Same no-data handling when the fetch returned nothing.
                viewSwitch.setDisplayedChild(0);

                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.lsb_no_data));

                    swipeView = (SwipeRefreshLayout) activity
                            .findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.lsb_no_data));

                    swipeView = (SwipeRefreshLayout) activity
                            .findViewById(R.id.swipe_view21);
                }

                if (swipeView != null) {
                    int color = Color.parseColor("#ee8b0a");
                    swipeView
                            .setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragLongShortBuiltUp.this);
                }
            }
        }
    }

    /**
     * Forwards page selections so swiping behaves like tapping the matching tab header.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            onTabClick(position);
        }

    }

    /**
     * Position 0 clicks the long tab and 1 the short tab. The click handlers' lsCode guards make
     * reselecting the active tab do nothing.
     */
    private void onTabClick(int position) {
        switch (position) {

            case 0:
                rlLong.performClick();
                break;

            case 1:
                rlShort.performClick();
                break;

        }
    }
}
