/*
 * Shows two paged lists of circuit-breaker rows, an upper tab and a lower tab, which can be
 * filtered by exchange and sector and sorted by column. init wires the activity header, column
 * headers, pager, tabs and spinners, then clicks the upper tab to send the first request. Every
 * fetch goes through callGetData, which turns the shared fields type, sectorCode and segment into
 * a POST body; callCirBreak queues it on the application's Volley queue. A response is parsed into
 * list, favourites are starred, and the rows are bound to the list of whichever page isFirstTab
 * selects. A broadcast receiver, registered only between onResume and onPause, runs row actions by
 * list position.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_CktBreakers1;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetCircuitBreakers;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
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

/**
 * Acts as the pull-to-refresh listener for both pages and, through OnClickInterface, receives
 * column-header clicks from ColHeads in onColClick.
 */
public class FragCircuitBreakers extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface {

    private String TAG = "screen.FragCircuitBreakers";
    private ScheduledExecutorService tlThreadSvc;
    /**
     * Rows currently shown; null until the first successful response. Each response replaces it,
     * and the sort methods reorder it in place so the adapter keeps the same list object.
     */
    private ArrayList<GetSetCircuitBreakers> list;
    /**
     * Adapter on the current page's list; rebuilt on every non-empty response and read by the
     * broadcast receiver to map a row position to its data.
     */
    ILBA_CktBreakers1 adapterNew;
    private SwipeRefreshLayout swipeView;
    /**
     * Both are read from the same StatVar.fileName file: appObj supplies the favourites map, and
     * init stops setup early when appVar is null.
     */
    private AppVar appObj, appVar;
    private AppVarHandler appVarHandler;
    private String[] ltpParams;
    private TextView tvLoad;
    /**
     * True while the upper tab is active. It chooses which page's views, swipe layouts and no-data
     * text are used, and it is the guard that makes a click on the active tab do nothing.
     */
    private boolean isFirstTab;
    private Spinner spSector, spExch;
    /**
     * Maps a sector's display name to the code sent as SecIdxCode; the all-sector entry always
     * maps to -1.
     */
    private HashMap<String, Integer> sectorIndexMap = new HashMap<>();
    private ViewPager pager;
    /**
     * The current page's switcher: child 0 holds the loading or no-data message and child 1 holds
     * the list. A tab change sets it to null so the next response binds to the new page's views.
     */
    private ViewSwitcher viewSwitch;
    private TextView  upperCB,lowerCB;
    private RelativeLayout rlUpper,rlLower;
    /**
     * Sent as SecIdxCode; -1 matches the all-sector entry of sectorIndexMap.
     */
    private int sectorCode = -1;
    private int requestCodeCB = 101;
    /**
     * "H" goes with the upper tab and "L" with the lower tab. Each request snapshots it so late
     * answers for the other tab can be dropped.
     */
    private String type = "H";
    /**
     * Sent as DayLevelIndicator; nothing in this class changes it from 0.
     */
    private int dayLevelIndicator = 0;
    /**
     * Sent as Seg; replaced by ESI_Master.getSegID whenever a different exchange is picked.
     */
    private int segment = 1;
    private ListView listView;
    /**
     * Set in onPause so that onResume re-fetches only after a real pause and not on the first
     * resume.
     */
    private boolean isPaused = false;
    private CustomAdapter iAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.circuit_breakers, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).
                setText(getString(R.string.circuit_breakers));

        FBEvents.stratScans(getActivity(), "CircuitBreaker");
        // Starting as false lets the rlUpper.performClick at the end of init pass the upper tab's
        // guard and send the first request.
        isFirstTab = false;
        init();
    }

    @Override
    public void onDestroyView() {
        // The header icons belong to the activity and outlive this view, so the info icon is shown
        // again and loses the help listener that init attached.
        super.onDestroyView();
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
    }

    /**
     * Order matters here: the pager, tabs and both spinners must be fully wired before the final
     * rlUpper.performClick, because that click sends the first request using type, sectorCode and
     * segment.
     */
    private void init() {
        if (getActivity() == null) { return; }
        final Activity act = getActivity();
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        act.findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt = getString(R.string.help_circuitBreaker);
                StatMethod.showHelp(getActivity(), txt);
            }
        });
        getActivity().findViewById(R.id.ivBackMH).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        // ColHeads reports header clicks back to this fragment through onColClick, with the column
        // index and a direction flag.
        ColHeads cHeads = new ColHeads(act.findViewById(R.id.colHeadCB), -1, this);
        cHeads.setHeaderText(1, "Avg. Price");
        cHeads.setHeaderText(2, getString(R.string.last));
        cHeads.setHeaderText(3, getString(R.string.volume));
        cHeads.setHeaderText(4, getString(R.string.ltt_caps));
        cHeads.setHeaderText(5, "%  Chng");
        cHeads.setRatio(4.9f, 2.6f, 2.5f);

        appVarHandler = new AppVarHandler(getActivity());
        // Read once here; onResume reads it again only if it is still null.
        appObj = appVarHandler.readObject(StatVar.fileName);

        upperCB = (TextView) act.findViewById(R.id.upperCB);
        lowerCB = (TextView) act.findViewById(R.id.lowerCB);
        pager = (ViewPager) getActivity().findViewById(R.id.pagerCB);
        iAdapter = new CustomAdapter(getActivity());
        PageSelector pageSelector = new PageSelector();
        // The page-change listener makes a swipe act like a tab click, so both ways of changing
        // tabs go through the same click handlers.
        pager.addOnPageChangeListener(pageSelector);
        pager.setAdapter(iAdapter);
        rlUpper = (RelativeLayout) act.findViewById(R.id.rlUpper);
        rlLower = (RelativeLayout) act.findViewById(R.id.rlLower);
        rlUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already active returns early, so no request is sent.
                if(isFirstTab){
                    return;
                }
                type = "H";
                pager.setCurrentItem(0);
                upperCB.setSelected(true);
                lowerCB.setSelected(false);
                isFirstTab = true;
                getActivity().findViewById(R.id.viewUpperCB).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange1));
                getActivity().findViewById(R.id.viewLowerCB).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));

                // Clearing the switcher makes the response handler look up the upper page's views
                // instead of reusing the lower page's.
                viewSwitch = null;
                callGetData();
            }

        });

        rlLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFirstTab){
                    return;
                }
                type = "L";
                pager.setCurrentItem(1);
                upperCB.setSelected(false);
                lowerCB.setSelected(true);
                isFirstTab = false;
                getActivity().findViewById(R.id.viewUpperCB).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
                getActivity().findViewById(R.id.viewLowerCB).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange1));

                // Same reason as for the upper tab: the next response must bind to the lower
                // page's switcher, list and loading text.
                viewSwitch = null;
                callGetData();
            }
        });

        tlThreadSvc = Executors.newSingleThreadScheduledExecutor();

        spSector = act.findViewById(R.id.spSectorSH2);
        spExch = act.findViewById(R.id.spExchSH2);
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.all_sector));
        sectorIndexMap.put(getString(R.string.all_sector), -1);
        appVar = new AppVarHandler(act).readObject(StatVar.fileName);
        if (appVar == null) {
            return;
        }

        final ArrayList<String> exchList = ((MyApplication) getActivity().getApplication()).getExchList();

        final String[] arrayA = act.getResources().getStringArray(R.array.exchArrayA);
        final ArrayAdapter<String> exchAdapter = new ArrayAdapter<>(act, R.layout.spinnertv_list, arrayA);
        exchAdapter.setDropDownViewResource(R.layout.splist);

        spExch.setAdapter(exchAdapter);
        // The tag holds the last handled position so re-selecting it is ignored
        spExch.setTag(0);
        spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final int pos = (int) adapterView.getTag();
                if (pos == i) {
                    return;
                }
                String item = adapterView.getSelectedItem().toString();

                ESI_Master masterESI = new ESI_Master();
                // The exchange name picked decides the segment sent as Seg with every later
                // request.
                segment = masterESI.getSegID(item, "E");
                AppVarHandler varHandler = new AppVarHandler(getActivity());

                // The sector map and list are rebuilt from scratch for the new exchange, so names
                // from the previous exchange can no longer resolve to a code.
                sectorIndexMap = new HashMap<>();
                ArrayList<String> retList = new ArrayList<>();
                retList.add(getString(R.string.all_sector));
                sectorIndexMap.put(getString(R.string.all_sector), -1);

                HashMap<String, Integer> tempMap = ((MyApplication) getActivity().
                        getApplication()).getHashMap(item);
                sectorIndexMap.putAll(tempMap);
                retList.addAll(((MyApplication) getActivity().getApplication()).getSINameList(item));
                ArrayAdapter<String> sectorAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.spinnertv_list, retList);
                sectorAdapter.setDropDownViewResource(R.layout.splist);
                spSector.setAdapter(sectorAdapter);
                // A tag of -1 matches no position, so the sector spinner's next selection event,
                // at any position, is handled: it sets sectorCode and fetches again. For example,
                // picking the all-sector entry gives sectorCode -1.
                spSector.setTag(-1);

                // Stored only after the sector spinner has been reset, so the same exchange picked
                // again is ignored.
                adapterView.setTag(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Before any exchange is picked, the sectors come from the first entry of the
        // application's exchange list.
        HashMap<String, Integer> tempMap = ((MyApplication) getActivity().getApplication()).getHashMap(exchList.get(0));
        sectorIndexMap.putAll(tempMap);
        list.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exchList.get(0)));
        ArrayAdapter<String> sectorAdapter = new ArrayAdapter<String>(act,
                R.layout.spinnertv_list, list);
        sectorAdapter.setDropDownViewResource(R.layout.splist);
        spSector.setAdapter(sectorAdapter);
        // Tag 0 makes the initial automatic selection of position 0 do nothing; the first fetch
        // comes from rlUpper.performClick instead.
        spSector.setTag(0);
        // An explicit selection is made only when there are sectors besides the all-sector entry.
        if (list.size() != 1) {
            spSector.setSelection(0);
        }
        spSector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int pos = (int) adapterView.getTag();
                if (pos == i) {
                    return;
                }
                String str = adapterView.getSelectedItem().toString();
                // The selected display name is turned into its sector code through sectorIndexMap,
                // and that code goes into the next request body.
                sectorCode = sectorIndexMap.get(str);
                callGetData();
                // The tag is updated after the fetch starts, so a later event for this same
                // position is ignored.
                adapterView.setTag(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Opens the upper tab and sends the first request, with type "H" and the current
        // sectorCode.
        rlUpper.performClick();

    }

    @Override
    public void onColClick(int i, boolean b) {
        // Column 0 sorts by symbol name, 1 by average price and 2 by last price; any other index
        // leaves the order as it is. When b is true the sort method gets 0, which passes true to
        // SortArrayList.sort; when b is false it gets 1, which passes false.
        switch (i) {
            case 0:
                if (b) {
                    sortSym(0);
                } else {
                    sortSym(1);
                }
                break;
            case 1:
                if (b) {
                    sortAvgPrice(0);
                } else {
                    sortAvgPrice(1);
                }
                break;
            case 2:
                if (b) {
                    sortLast(0);
                } else {
                    sortLast(1);
                }
                break;
        }
    }

    /**
     * Each row is wrapped in a GetSetSort that keeps its name and its original index, the wrappers
     * are sorted on field 0, and the rows are collected again by index. Example: names C, A, B
     * with indexes 0, 1, 2; sorted ascending the wrappers read A(1), B(2), C(0), so the rows
     * become A, B, C.
     */
    private void sortSym(int colType) {
        if (list != null) {
            SortArrayList arrTemp = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetCircuitBreakers bObj = list.get(i);
                GetSetSort sortObj = new GetSetSort();
                sortObj.setName(bObj.getSymbolName());
                sortObj.setIndex(i);
                arrTemp.add(sortObj);
            }
            if (colType == 0) {
                arrTemp = arrTemp.sort(0, true);
            } else if (colType == 1) {
                arrTemp = arrTemp.sort(0, false);
            }
            // The sorted copy is filled before list is cleared because the stored indexes point
            // into the unsorted list.
            ArrayList<GetSetCircuitBreakers> listSorted = new ArrayList<>();
            for (int i = 0; i < arrTemp.size(); i++) {
                GetSetCircuitBreakers bData = list.get(arrTemp.get(i).getIndex());
                listSorted.add(bData);
            }
            // Clearing and refilling keeps the same list object, which the current adapter also
            // holds.
            list.clear();
            list.addAll(listSorted);
            notifyAdapter();
        }
    }

    /**
     * Same index-sort as sortSym, but it keys on average trade price and sorts on field 1 of the
     * GetSetSort entries.
     */
    private void sortAvgPrice(int colType) {
        if (list != null) {
            SortArrayList arrTemp = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetCircuitBreakers bObj = list.get(i);
                GetSetSort sortObj = new GetSetSort();
                sortObj.setdValue(bObj.getAvgTrdPrc());
                sortObj.setIndex(i);
                arrTemp.add(sortObj);
            }
            if (colType == 0) {
                arrTemp = arrTemp.sort(1, true);
            } else if (colType == 1) {
                arrTemp = arrTemp.sort(1, false);
            }
            ArrayList<GetSetCircuitBreakers> listSorted = new ArrayList<>();
            for (int i = 0; i < arrTemp.size(); i++) {
                GetSetCircuitBreakers bData = list.get(arrTemp.get(i).getIndex());
                listSorted.add(bData);
            }
            list.clear();
            list.addAll(listSorted);
            notifyAdapter();
        }
    }

    /**
     * Same index-sort as sortAvgPrice, keyed on the last traded price.
     */
    private void sortLast(int colType) {
        if (list != null) {
            SortArrayList arrTemp = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetCircuitBreakers bObj = list.get(i);
                GetSetSort sortObj = new GetSetSort();
                sortObj.setdValue(bObj.getLtp());
                sortObj.setIndex(i);
                arrTemp.add(sortObj);
            }
            if (colType == 0) {
                arrTemp = arrTemp.sort(1, true);
            } else if (colType == 1) {
                arrTemp = arrTemp.sort(1, false);
            }
            ArrayList<GetSetCircuitBreakers> listSorted = new ArrayList<>();
            for (int i = 0; i < arrTemp.size(); i++) {
                GetSetCircuitBreakers bData = list.get(arrTemp.get(i).getIndex());
                listSorted.add(bData);
            }
            list.clear();
            list.addAll(listSorted);
            notifyAdapter();
        }
    }

    /**
     * Needs listView to be bound already; the first call creates the adapter on it, and later
     * calls hand the reordered list to datasetChange.
     */
    private void notifyAdapter() {
        if (adapterNew == null) {
            adapterNew = new ILBA_CktBreakers1(getActivity(), list, listView);
            listView.setAdapter(adapterNew);
        } else {
            adapterNew.datasetChange(list);
        }
    }

    /**
     * Pager page 0 maps to the upper tab and page 1 to the lower tab. Clicking the tab views runs
     * the same state changes and fetch as a tap.
     */
    private void onTabClick(final int pos) {
        switch (pos) {
            case 0:
                rlUpper.performClick();
                break;
            case 1:
                rlLower.performClick();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After a delay of 1000 ms the spinner is stopped and the data fetched again. The runnable
        // checks again that the fragment is attached and visible, because the user may have left
        // during the delay.
        swipeView.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeView.setRefreshing(false);
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                callGetData();
                new ColHeads(getActivity().findViewById(R.id.colHeadCB), -1, FragCircuitBreakers.this);
            }
        }, 1000);
    }

    /**
     * Builds the POST body from the current fields. Example: upper tab, all sectors, segment 1
     * gives DayLevelIndicator 0, SecIdxCode -1, Seg 1 and TypeFlag "H". If a put throws, the error
     * is reported and the fields added before it are still returned.
     */
    private String createCircuitBreakers(String key, int symToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("DayLevelIndicator", dayLevelIndicator);
            json.put("SecIdxCode", symToken);
            json.put("Seg", segment);
            json.put("TypeFlag", key);
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }
        return json.toString();
    }

    private void callGetData() {
        // RequestHeader wraps the body with requestCodeCB and the data URL. Element 0 of its
        // result is used as the request URL and element 1 as the body.
        String arr[] = new RequestHeader().createRequestHeader(requestCodeCB,
                createCircuitBreakers(type, sectorCode), Url.getUrlGetData());
        callCirBreak(arr[0], arr[1]);
    }

    private void callCirBreak(String url, String jsonInput) {
        // Snapshot of the tab this request belongs to. Both listeners drop the result once the
        // user has switched tabs, so a late answer cannot overwrite the other tab's list.
        final String reqType = type;
        // The loading text is shown only when views are already bound; after a tab switch
        // viewSwitch is null, so the views are bound first in the response handler.
        if (viewSwitch != null) {
            viewSwitch.setDisplayedChild(0);
            tvLoad.setText(getString(R.string.stdLoad));
        }
        VolleyRequestJsonArray volleyObjectRequest = new VolleyRequestJsonArray(Request.Method.POST,
                url, jsonInput,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley calls back on the main thread even after the fragment has left;
                        // without these checks getActivity and getString would fail.
                        if (getActivity() == null) {
                            return;
                        } else if (!isVisible()) {
                            return;
                        }
                        if (!reqType.equals(type)) {
                            return;
                        }
                        final Activity act = getActivity();
                        // Views are looked up only when the switcher was cleared by a tab change;
                        // otherwise those of the current page are reused.
                        if(viewSwitch == null) {
                            if (isFirstTab) {
                                viewSwitch = act.findViewById(R.id.viewSwitch1);
                                listView = act.findViewById(R.id.listView1);
                                tvLoad = act.findViewById(R.id.tvLoad1);
                            } else {
                                viewSwitch = act.findViewById(R.id.viewSwitch2);
                                listView = act.findViewById(R.id.listView2);
                                tvLoad = act.findViewById(R.id.tvLoad2);
                            }
                        }

                        final String rr  = response.toString();
                        // Empty or missing data shows the message child with the tab's no-data
                        // text. The swipe layout on that child (11 or 21) gets the refresh
                        // listener, so the user can pull to retry.
                        if (rr == null || rr.equals("")) {
                            viewSwitch.setDisplayedChild(0);
                            if (isFirstTab) {
                                tvLoad.setText(getString(R.string.rise_no_data));
                                swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                            } else {
                                tvLoad.setText(getString(R.string.fall_no_data));
                                swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                            }
                            if (swipeView != null) {
                                int color = Color.parseColor("#ee8b0a");
                                swipeView.setColorSchemeColors(color);
                                swipeView.setOnRefreshListener(FragCircuitBreakers.this);
                            }

                        } else {
                            // JsonReader turns the response text into rows; a null or empty result
                            // is handled the same way as an empty response.
                            list = new JsonReader().fetchCircuitBreakers(rr);
                            if (list == null || list.size() == 0) {
                                viewSwitch.setDisplayedChild(0);
                                if (isFirstTab) {
                                    tvLoad.setText(getString(R.string.rise_no_data));
                                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                                } else {
                                    tvLoad.setText(getString(R.string.fall_no_data));
                                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                                }
                                if (swipeView != null) {
                                    int color = Color.parseColor("#ee8b0a");
                                    swipeView.setColorSchemeColors(color);
                                    swipeView.setOnRefreshListener(FragCircuitBreakers.this);
                                }
                                return;
                            }
                            // Rows whose key is in the saved favourites map are starred; when
                            // appObj or its map is missing, nothing is starred.
                            LinkedHashMap<String, GetSetSymbol> favMap = appObj != null ? appObj.favMap : null;
                            if (favMap != null && favMap.size() != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    GetSetCircuitBreakers dObj = list.get(i);
                                    if (favMap.containsKey(dObj.getKey())) {
                                        dObj.setStar(true);
                                        list.set(i, dObj);
                                    }
                                }
                            }

                            // A new adapter is built for every response because the list object is
                            // replaced. The list child is shown, and its own swipe layout (12 or
                            // 22) gets the refresh listener, since it is a different view from the
                            // one on the message child.
                            if (isFirstTab) {
                                adapterNew = new ILBA_CktBreakers1(act, list, listView);
                                listView.setAdapter(adapterNew);
                                viewSwitch.setDisplayedChild(1);
                                swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view12);
                            } else {
                                adapterNew = new ILBA_CktBreakers1(act, list, listView);
                                listView.setAdapter(adapterNew);
                                viewSwitch.setDisplayedChild(1);
                                swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view22);
                            }

                            if (swipeView != null) {
                                int color = Color.parseColor("#ee8b0a");
                                swipeView.setColorSchemeColors(color);
                                swipeView.setOnRefreshListener(FragCircuitBreakers.this);

                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                if (!reqType.equals(type)) {
                    return;
                }
                // Unlike the success path, views are always looked up again here. This binds the
                // page that matches the current tab before the no-data message is shown.
                if (isFirstTab) {
                    viewSwitch = getActivity().findViewById(R.id.viewSwitch1);
                    listView = getActivity().findViewById(R.id.listView1);
                    tvLoad = getActivity().findViewById(R.id.tvLoad1);
                } else {
                    viewSwitch = getActivity().findViewById(R.id.viewSwitch2);
                    listView = getActivity().findViewById(R.id.listView2);
                    tvLoad = getActivity().findViewById(R.id.tvLoad2);
                }

                viewSwitch.setDisplayedChild(0);
                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.rise_no_data));
                    swipeView =(SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.fall_no_data));
                    swipeView =(SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                }



                if (swipeView != null) {
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragCircuitBreakers.this);

                }
            }
        });
        addToRequestQueue(volleyObjectRequest);
    }

    /**
     * Fetches with HttpFetch on a background thread and returns the raw text to onPostExecute.
     * That method handles it like the Volley response, except that it does not compare a request
     * type with the current one.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch; the loading text is shown only when a
            // page's views are already bound.
            if (viewSwitch != null) {
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpFetch hf = new HttpFetch();
            // strings[0] is the URL and strings[1] the JSON body, in the order callGetData's
            // header array provides them.
            response = hf.postJsonUrl(strings[0], strings[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fetch may finish after the fragment has left the screen, so the result is
            // dropped then.
            if (getActivity() == null) {
                return;
            } else if (!isVisible()) {
                return;
            }
            final Activity act = getActivity();
            if(viewSwitch == null) {
                if (isFirstTab) {
                    viewSwitch = act.findViewById(R.id.viewSwitch1);
                    listView = act.findViewById(R.id.listView1);
                    tvLoad = act.findViewById(R.id.tvLoad1);
                } else {
                    viewSwitch = act.findViewById(R.id.viewSwitch2);
                    listView = act.findViewById(R.id.listView2);
                    tvLoad = act.findViewById(R.id.tvLoad2);
                }
            }

            if (result == null || result.equals("")) {
                viewSwitch.setDisplayedChild(0);
                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.rise_no_data));
                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.fall_no_data));
                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                }

                // On this path the swipe layout is used without a null check, so it must exist in
                // the page layout that is active.
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragCircuitBreakers.this);

            } else {
                list = new JsonReader().fetchCircuitBreakers(result);
                if (list == null || list.size() == 0) {
                    viewSwitch.setDisplayedChild(0);
                    if (isFirstTab) {
                        tvLoad.setText(getString(R.string.rise_no_data));
                        swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                    } else {
                        tvLoad.setText(getString(R.string.fall_no_data));
                        swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                    }

                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragCircuitBreakers.this);
                    return;
                }
                // Here appObj is read directly, so it must already be loaded from
                // StatVar.fileName.
                LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
                if (favMap != null && favMap.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        GetSetCircuitBreakers dObj = list.get(i);
                        if (favMap.containsKey(dObj.getKey())) {
                            dObj.setStar(true);
                            list.set(i, dObj);
                        }
                    }
                }

                if (isFirstTab) {
                    adapterNew = new ILBA_CktBreakers1(act, list, listView);
                    listView.setAdapter(adapterNew);
                    viewSwitch.setDisplayedChild(1);
                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view12);
                } else {
                    adapterNew = new ILBA_CktBreakers1(act, list, listView);
                    listView.setAdapter(adapterNew);
                    viewSwitch.setDisplayedChild(1);
                    swipeView =(SwipeRefreshLayout) act.findViewById(R.id.swipe_view22);
                }

                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragCircuitBreakers.this);
            }
        }
    }

    private void addToRequestQueue(Request volleyRequest) {
        // Every request gets the tag "DashBoard", so the application's queue can cancel all
        // requests with that tag together.
        volleyRequest.setTag("DashBoard");
        ((MyApplication) getActivity().getApplication()).getQueue().add(volleyRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created again on each resume, and the saved object is reloaded only when
        // an earlier read gave null.
        appVarHandler = new AppVarHandler(getActivity());
        if (appObj == null) {
            appObj = appVarHandler.readObject(StatVar.fileName);
        }
        regReceiver();
        if (isPaused) {
            isPaused = false;
            // Refreshes the active tab with the current filters after returning from a pause.
            callGetData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with regReceiver in onResume, so row actions are handled only while the fragment
        // is in the foreground.
        unRegReceiver();
        isPaused = true;
    }

    // Tab selection listener ----------------------------------------------------------------------
    private class PageSelector implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        /**
         * Only page selection matters; scroll progress and scroll state are ignored.
         */
        @Override
        public void onPageSelected(int i) {
            onTabClick(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }


    /**
     * Supplies the two fixed pages, each inflated from its own layout. The views inside them are
     * found later through the activity by ID.
     */
    class CustomAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild its pages whenever the adapter reports a data
            // change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions other than 0 and 1 never arise because getCount returns 2.
            View myView = null;
            switch (position) {
                case 0:
                    myView = inflater.inflate(R.layout.pagercontent1, container, false);
                    break;
                case 1:
                    myView = inflater.inflate(R.layout.pagercontent2, container, false);
                    break;
            }
            container.addView(myView);
            return myView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The root of both page layouts must be a LinearLayout, or this cast throws.
            LinearLayout layout = (LinearLayout) object;
            container.removeView(layout);
        }
    }
    // Register the circuit breaker action receiver
    private void regReceiver() {
        // A registration failure is reported instead of thrown, so the screen keeps working
        // without row actions.
        try {
            StatMethod.registerAppReceiver(getActivity(), CircuitBreaker, new IntentFilter("CircuitBreaker"));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    // Unregister the circuit breaker action receiver
    private void unRegReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException;
            // it is caught here and reported.
            getActivity().unregisterReceiver(CircuitBreaker);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }
    private void showMyDialog(String msg) {
        new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
    }

    // Broadcast receiver for actions on a circuit breaker row
    private BroadcastReceiver CircuitBreaker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos is an index into the adapter's current list, and -1, the default, means the
            // extra was missing. The row's exchange name gives both the exchange and segment IDs
            // through ESI_Master, its security ID is passed as the token, and the action named by
            // the type extra is run with "CircuitBreaker" as its source.
            if (intent.getAction().equalsIgnoreCase("CircuitBreaker")) {
                int pos= intent.getIntExtra("pos",-1);
                String type= intent.getStringExtra("type");
                if(pos != -1) {
                    GetSetCircuitBreakers bObj = adapterNew.getList().get(pos);
                    String exch = bObj.getExch();
                    ESI_Master emObj = new ESI_Master();
                    int exchID = emObj.getExchID(exch);
                    int segID = emObj.getSegID(exch, "E");
                    String token = bObj.getSecID()+"";
                    StatMethod.action(exchID, segID, token, type, getActivity(), "CircuitBreaker");

                }
            }
        }
    };
}
