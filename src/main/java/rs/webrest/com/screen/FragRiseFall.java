/*
 * Shows a two-page list of rising or falling securities for a chosen exchange and sector, fetched
 * as a JSON array over POST and shown in a ListView through ILBA_RiseFall. Tapping either header
 * row, or swiping the pager, sets rfCode to 1 or -1, clears viewSwitch and calls callGetData.
 * callGetData builds a body from exchCode, segCode, sectorCode and rfCode and queues a Volley
 * request whose callbacks bind the list, loading text and swipe-refresh layout of the active page.
 * The spinners change the exchange and sector state, column header clicks reorder the shared list
 * in place, and a "RiseFall" broadcast carries a row position and action type on to
 * StatMethod.action. init must run after the activity's views exist, because every view is looked
 * up through the activity.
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
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_RiseFall;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetRiseFall;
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

public class FragRiseFall extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface {

    /**
     * Passed to RequestHeader.createRequestHeader in callGetData, together with the JSON body and
     * the data URL, to build the request.
     */
    private int requestCode = 110;


    /**
     * segCode and exchCode are the segment and exchange ids sent in the request body; they start
     * at 1 and are replaced with ESI_Master lookups when the exchange spinner changes.
     */
    private int segCode = 1;
    /**
     * Maps each sector spinner label to its sector code; the "all sector" label maps to -1, which
     * matches sectorCode's starting value.
     */
    private HashMap<String, Integer> sectorIndexMap = new HashMap<>();
    private int sectorCode = -1;
    private int exchCode = 1;


    /**
     * Sent as TypeFlag: 1 while the first page is active and -1 for the second; it stays 0 only
     * until init's performClick on the first row.
     */
    private int rfCode = 0;
    private ILBA_RiseFall adapter;
    private SwipeRefreshLayout swipeView;

    private ScheduledExecutorService tlThreadSvc;


    private String TAG = "screen.FragRiseFall";


    /**
     * Handles "RiseFall" broadcasts that carry a row position "pos" and an action "type". For a
     * position inside the current adapter list, it resolves exchange and segment ids from the
     * row's exchange string and passes them to StatMethod.action. The receiver is registered in
     * onResume and unregistered in onPause, so it only acts while the fragment is resumed.
     */
    private BroadcastReceiver RiseFall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("RiseFall")) {
                int intExtra = intent.getIntExtra("pos", -1);
                String type = intent.getStringExtra("type");
                // -1 is the default when "pos" is missing. The bounds check drops positions from a
                // list that has since been replaced: pos 5 against a three-row list is ignored.
                if (intExtra != -1 && adapter != null && adapter.getList() != null
                        && intExtra >= 0 && intExtra < adapter.getList().size()) {
                    GetSetRiseFall rc = adapter.getList().get(intExtra);
                    String exchStr = rc.getExch();
                    ESI_Master esiMaster = new ESI_Master();
                    int exchID = esiMaster.getExchID(exchStr);
                    int segid = esiMaster.getSegID(exchStr, "E");
                    // StatMethod.action takes the security id as a string, so it is converted here
                    // by concatenation.
                    String secid = "" + rc.getSecID();
                    StatMethod.action(exchID, segid, secid, type, getActivity(), "Rise&Fall");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The parent is null, so layout_* attributes on the layout's root element are not applied
        // against the container.
        return inflater.inflate(R.layout.risefall, null);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The info icon is part of the activity's header and its listener holds this fragment, so
        // the listener is cleared and the icon hidden once the view is gone.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    private ViewPager pager;
    private CustomAdapter iAdapter;
    private RelativeLayout rlFirst, rlSecond;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        TextView tvTitleMH = (TextView) getActivity().findViewById(R.id.tvTitleMH);
        tvTitleMH.setText(getString(R.string.rise_fall));

        FBEvents.stratScans(getActivity(), "Rise&Fall");
        // isFirstTab must be false before init, or the rlFirst.performClick at the end of init
        // would return at its guard and nothing would load.
        isFirstTab = false;
        init();
    }

    private AppVar appObj;
    private AppVarHandler appVarHandler;

    @Override
    public void onResume() {
        super.onResume();
        appVarHandler = new AppVarHandler(getActivity());
        // The stored AppVar is read from file only on the first resume; later resumes keep the
        // cached object.
        if (appObj == null)
            appObj = appVarHandler.readObject(StatVar.fileName);
        regReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        unRegReceiver();
    }

    private void regReceiver() {
        try {
            // A failed registration is sent to crash reporting rather than thrown, and the
            // fragment keeps working without broadcasts.
            StatMethod.registerAppReceiver(getActivity(), RiseFall, new IntentFilter("RiseFall"));
        } catch (Exception e) {

            StatMethod.sendCrashlytics(e);

        }
    }

    private void unRegReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after registration failed, so any exception is swallowed.
            getActivity().unregisterReceiver(RiseFall);
        } catch (Exception ignored) {
        }
    }


    private void showMyDialog(String msg) {
        StatUI statUI = new StatUI(getActivity());
        statUI.createOneBtnDialog(true, msg).show();
    }


    /**
     * True while the first page is active. Requests capture its value when sent, and their
     * callbacks drop results meant for the other page.
     */
    private boolean isFirstTab;

    /**
     * Sets up column headers, header icons, the pager and the spinners, and attaches both page-row
     * click handlers. It then clicks the first row to make the first request, and returns early if
     * the fragment is detached.
     */
    private void init() {
        if (getActivity() == null)
            return;
        Activity act = getActivity();
        ColHeads colHeads = new ColHeads(act.findViewById(R.id.colHeadRF), -1, this);
        colHeads.setHeaderText(1, getString(R.string.threeDvol_caps));
        colHeads.setHeaderText(2, getString(R.string.last));
        colHeads.setHeaderText(3, getString(R.string.exch));
        colHeads.setHeaderText(4, getString(R.string.threedperc));
        colHeads.setHeaderText(5, getString(R.string.per_change));
        colHeads.setRatio(4, 4, 2);


        appVarHandler = new AppVarHandler(act);
        appObj = appVarHandler.readObject(StatVar.fileName);


        tvVolUpPriceUp = (TextView) act.findViewById(R.id.tvVolUpPriceUp);
        tvVolUpPriceDown = (TextView) act.findViewById(R.id.tvVolUpPriceDown);


        // Header icons: home is hidden and back is shown; the info icon is hidden but still gets a
        // help listener, which onDestroyView clears.
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragRiseFallHelpListener(this));


        pager = (ViewPager) getActivity().findViewById(R.id.pagerRF);
        iAdapter = new CustomAdapter(getActivity());
        PageSelector iPageSelectorMain = new PageSelector();
        pager.addOnPageChangeListener(iPageSelectorMain);
        pager.setAdapter(iAdapter);

        // initSpin runs before the first row is clicked, so sectorCode, exchCode and segCode hold
        // their spinner-derived values when the first request body is built.
        initSpin();


        rlFirst = (RelativeLayout) act.findViewById(R.id.rlVUPU_RF);
        rlSecond = (RelativeLayout) act.findViewById(R.id.rlVUPD_RF);


        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Returns when the first page is already active, so another tap on its row sends no new
        // request.
        rlFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstTab)
                    return;
                pager.setCurrentItem(0);
                isFirstTab = true;
                getActivity().findViewById(R.id.viewRiseRF).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                getActivity().findViewById(R.id.viewFallRF).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                tvVolUpPriceUp.setSelected(true);
                tvVolUpPriceDown.setSelected(false);
                rfCode = 1;
                // Clearing viewSwitch makes the response callback look up the newly active page's
                // views (set 1 or 2) instead of reusing the other page's.
                viewSwitch = null;
                callGetData();
            }
        });

        // isFirstTab is cleared before setCurrentItem(1). The pager's page-selected callback,
        // which calls rlSecond.performClick again, therefore returns at the guard and only one
        // request is sent.
        rlSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstTab)
                    return;
                isFirstTab = false;
                pager.setCurrentItem(1);
                getActivity().findViewById(R.id.viewRiseRF).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                getActivity().findViewById(R.id.viewFallRF).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                tvVolUpPriceUp.setSelected(false);
                tvVolUpPriceDown.setSelected(true);
                rfCode = -1;
                viewSwitch = null;
                callGetData();
            }
        });
        rlFirst.performClick();
    }

    private TextView tvVolUpPriceUp;
    private TextView tvVolUpPriceDown;

    /**
     * Serves the pager's two fixed pages, inflated from pagercontent1 and pagercontent2; the list
     * data is bound into them later by the request callbacks through activity lookups.
     */
    private class CustomAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.pagercontent1, container, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.pagercontent2, container, false);
                    break;
            }
            // Only positions 0 and 1 reach here because getCount returns 2; the inflated page is
            // added to the container and returned as its own key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of both page layouts to be a LinearLayout.
            LinearLayout view = (LinearLayout) object;
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate its pages whenever this adapter's
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a view matches only its own object.
            return view == object;
        }
    }


    private class PageSelector implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.w(TAG, "onPageSelected===" + position);
            onTabClick(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Maps page index 0 to the first row's click and 1 to the second's; any other index does
     * nothing.
     */
    private void onTabClick(int pos) {
        switch (pos) {
            case 0:
                rlFirst.performClick();
                break;
            case 1:
                rlSecond.performClick();
                break;
        }
    }

    private AppVar appVar;

    private Spinner spExch, spSector;

    /**
     * Fills the exchange spinner from a string array, and the sector spinner with the "all sector"
     * entry followed by the sectors of the first exchange in the application's list. It returns
     * early, leaving both spinners without adapters, when the stored AppVar or the exchange list
     * is missing.
     */
    private void initSpin() {
        if (getActivity() == null)
            return;
        Activity act = getActivity();
        spExch = (Spinner) act.findViewById(R.id.spExchSH2);
        spSector = (Spinner) act.findViewById(R.id.spSectorSH2);

        ArrayList<String> mainList = new ArrayList<>();
        mainList.add(getString(R.string.all_sector));
        sectorIndexMap.put(getString(R.string.all_sector), -1);

        appVar = new AppVarHandler(act).readObject(StatVar.fileName);
        if (appVar == null)
            return;


        ArrayList<String> exchList = ((MyApplication) getActivity().getApplication()).getExchList();
        if (exchList == null || exchList.size() == 0)
            return;


        String exchStr[] = act.getResources().getStringArray(R.array.exchArrayA);
        ArrayAdapter<String> adapterExch = new ArrayAdapter<>(act, R.layout.spinnertv_list, exchStr);
        adapterExch.setDropDownViewResource(R.layout.splist);
        spExch.setAdapter(adapterExch);
        // The tag holds the last handled position. The spinner reports position 0 after its first
        // layout, and the listener returns when tag equals position, so that first report sends no
        // request.
        spExch.setTag(0);


        // Sector names and codes come from exchList.get(0), the first entry of the application's
        // exchange list, not from the exchange spinner's entries.
        HashMap<String, Integer> hmap = ((MyApplication) getActivity().getApplication()).getHashMap(exchList.get(0));
        sectorIndexMap.putAll(hmap);
        ArrayList<String> SectList = ((MyApplication) getActivity().getApplication()).getSINameList(exchList.get(0));
        mainList.addAll(SectList);
        // mainList.get(0) is always the "all sector" label, so sectorCode becomes -1 here.
        sectorCode = sectorIndexMap.get(mainList.get(0));


        ArrayAdapter<String> adapterSect = new ArrayAdapter<>(act, R.layout.spinnertv_list, mainList);
        adapterSect.setDropDownViewResource(R.layout.splist);
        spSector.setAdapter(adapterSect);


        spSector.setTag(0);


        // Selects the "all sector" entry only when sector names were added after it.
        if (mainList.size() != 1)
            spSector.setSelection(0);


        spSector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Returns when the position equals the stored tag. Otherwise it looks up the code
                // for the chosen label, remembers the position and requests fresh data.
                if ((int) parent.getTag() == position)
                    return;
                String curSect = parent.getSelectedItem().toString();
                sectorCode = sectorIndexMap.get(curSect);
                parent.setTag(position);
                callGetData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Resolves exchCode and segCode for the chosen exchange label and rebuilds the sector map
        // and list for it. It does not request data itself: it sets the sector tag to -1, so the
        // sector spinner's next selection report at position 0 passes that listener's guard, sets
        // sectorCode to -1 and calls callGetData.
        spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ((int) parent.getTag() == position) return;
                String curExch = parent.getSelectedItem().toString();
                ESI_Master esiMaster = new ESI_Master();
                exchCode = esiMaster.getExchID(curExch);
                segCode = esiMaster.getSegID(curExch, "E");
                new AppVarHandler(getActivity());
                // A new map replaces the old one, so sector labels of the previous exchange no
                // longer resolve.
                sectorIndexMap = new HashMap<>();
                ArrayList<String> mainList = new ArrayList<>();
                mainList.add(getString(R.string.all_sector));
                sectorIndexMap.put(getString(R.string.all_sector), -1);
                HashMap<String, Integer> hmap = ((MyApplication) getActivity().getApplication()).getHashMap(curExch);
                sectorIndexMap.putAll(hmap);
                ArrayList<String> SectList = ((MyApplication) getActivity().getApplication()).getSINameList(curExch);
                mainList.addAll(SectList);
                ArrayAdapter<String> adapterSect = new ArrayAdapter<>(getActivity(), R.layout.spinnertv_list, mainList);
                adapterSect.setDropDownViewResource(R.layout.splist);
                spSector.setAdapter(adapterSect);
                spSector.setTag(-1);
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * Called by the active swipe layout. After one second it hides the indicator and, if the
     * fragment is still attached and visible, requests the current page again.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {

                swipeView.setRefreshing(false);
                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                callGetData();
                ColHeads colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadRF), -1, FragRiseFall.this);
            }
        }, 1000);
    }


    /**
     * Column 0 sorts by symbol name, 1 by the three-day volume value and 2 by last price; any
     * other column is ignored. sortOrder true maps to sort argument 0, which passes true to
     * SortArrayList.sort.
     */
    @Override
    public void onColClick(int pos, boolean sortOrder) {


        switch (pos) {
            case 0:
                if (sortOrder) {
                    sortSym(0);
                } else {
                    sortSym(1);
                }
                break;
            case 1:
                if (sortOrder) {
                    sort3dVol(0);
                } else {
                    sort3dVol(1);
                }
                break;
            case 2:
                if (sortOrder) {
                    sortLast(0);
                } else {
                    sortLast(1);
                }
                break;


        }

    }


    /**
     * Each row's symbol name is paired with its current index, the pairs are sorted with
     * SortArrayList mode 0, and the rows are copied out in the sorted index order. For names [B,
     * A, C] at indexes 0, 1, 2, an order of A, B, C gives indexes 1, 0, 2. The same list object is
     * then cleared and refilled.
     */
    private void sortSym(int sort) {

        if (list != null) {
            SortArrayList mySort = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetRiseFall ob = list.get(i);

                GetSetSort objSort = new GetSetSort();
                objSort.setName(ob.getSymName());
                objSort.setIndex(i);
                mySort.add(objSort);
            }

            // A sort value other than 0 or 1 leaves the pairs in their original order, so the list
            // stays as it was.
            if (sort == 0)
                mySort = mySort.sort(0, true);
            else if (sort == 1)
                mySort = mySort.sort(0, false);

            ArrayList<GetSetRiseFall> mList = new ArrayList<>();
            for (int i = 0; i < mySort.size(); i++) {
                int index = mySort.get(i).getIndex();
                mList.add(list.get(index));
            }

            list.clear();
            list.addAll(mList);


            notifyAdapter();
        }
    }

    /**
     * Same index-mapping approach as sortSym, using each row's three-day volume value with
     * SortArrayList's numeric mode 1.
     */
    private void sort3dVol(int sort) {
        if (list != null) {
            SortArrayList mySort = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetRiseFall ob = list.get(i);

                GetSetSort objSort = new GetSetSort();
                objSort.setdValue(ob.getThreeVolPC());
                objSort.setIndex(i);
                mySort.add(objSort);
            }

            if (sort == 0)
                mySort = mySort.sort(1, true);
            else if (sort == 1)
                mySort = mySort.sort(1, false);

            ArrayList<GetSetRiseFall> mList = new ArrayList<>();
            for (int i = 0; i < mySort.size(); i++) {
                int index = mySort.get(i).getIndex();
                mList.add(list.get(index));
            }

            list.clear();
            list.addAll(mList);


            notifyAdapter();
        }
    }

    /**
     * Same index-mapping approach as sortSym, using each row's last traded price with numeric mode
     * 1.
     */
    private void sortLast(int sort) {

        if (list != null) {
            SortArrayList mySort = new SortArrayList();
            for (int i = 0; i < list.size(); i++) {
                GetSetRiseFall ob = list.get(i);

                GetSetSort objSort = new GetSetSort();
                objSort.setdValue(ob.getLtp());
                objSort.setIndex(i);
                mySort.add(objSort);
            }

            if (sort == 0)
                mySort = mySort.sort(1, true);
            else if (sort == 1)
                mySort = mySort.sort(1, false);

            ArrayList<GetSetRiseFall> mList = new ArrayList<>();
            for (int i = 0; i < mySort.size(); i++) {
                int index = mySort.get(i).getIndex();
                mList.add(list.get(index));
            }

            list.clear();
            list.addAll(mList);

            notifyAdapter();
        }
    }


    /**
     * Rows of the active page. Each successful response replaces it; sorting reorders it in place
     * and FetchLtp updates its rows' prices.
     */
    private ArrayList<GetSetRiseFall> list;

    private ListView listView;
    private ViewSwitcher viewSwitch;
    private TextView tvLoad;

    /**
     * Creates the adapter on first use, otherwise hands the list to datasetChange. listView must
     * already be bound, which only happens in the request callbacks.
     */
    private void notifyAdapter() {
        if (adapter == null) {
            adapter = new ILBA_RiseFall(getActivity(), list, listView);
            listView.setAdapter(adapter);
        } else
            adapter.datasetChange(list);
    }


    /**
     * Builds the request body from the current state. For the first page on exchange 1, segment 1
     * and all sectors it contains DayLevelIndicator 0, Exch 1, SecIdxCode -1, Seg 1 and TypeFlag
     * "1"; TypeFlag is sent as a string, the rest as numbers.
     */
    private String createRiseFallObj() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("DayLevelIndicator", 0);
            mainObj.put("Exch", exchCode);
            mainObj.put("SecIdxCode", sectorCode);
            mainObj.put("Seg", segCode);
            mainObj.put("TypeFlag", "" + rfCode);
        } catch (JSONException e) {

            StatMethod.sendCrashlytics(e);

        }


        return mainObj.toString();
    }


    /**
     * createRequestHeader returns a pair: element 0 is used as the URL and element 1 as the body.
     */
    private void callGetData() {
        RequestHeader rnh = new RequestHeader();
        String[] jsonReq = rnh.createRequestHeader(requestCode, createRiseFallObj(), Url.getUrlGetData());

        callRiseFall(jsonReq[0], jsonReq[1]);
    }

    private void callRiseFall(String url, String jsonReq) {
        // The page flag is captured when the request is sent, and both callbacks compare it with
        // the current flag. If the user switches from the first page to the second before the
        // first response arrives, that response sees true against false and is dropped.
        final boolean reqFirstTab = isFirstTab;

        // The loading text is shown only when the page's views are already bound; right after a
        // page switch viewSwitch is null, and the page keeps whatever its layout shows.
        if (viewSwitch != null) {
            viewSwitch.setDisplayedChild(0);
            tvLoad.setText(getString(R.string.stdLoad));
        }

        addToRequestQueue(new VolleyRequestJsonArray(Request.Method.POST,
                url, jsonReq, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() == null)
                    return;
                if (reqFirstTab != isFirstTab)
                    return;
                if (!isVisible())
                    return;

                if (viewSwitch != null) {
                    viewSwitch.setDisplayedChild(0);
                    tvLoad.setText(getString(R.string.stdLoad));
                }


                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                Activity act = getActivity();
                // Binds the active page's switcher, list and loading text on the first response
                // after a page switch; the views are only bound here and in the error listener.
                if (viewSwitch == null) {

                    if (isFirstTab) {

                        viewSwitch = (ViewSwitcher) act.findViewById(R.id.viewSwitch1);
                        listView = (ListView) act.findViewById(R.id.listView1);
                        tvLoad = (TextView) act.findViewById(R.id.tvLoad1);
                    } else {

                        viewSwitch = (ViewSwitcher) act.findViewById(R.id.viewSwitch2);
                        listView = (ListView) act.findViewById(R.id.listView2);
                        tvLoad = (TextView) act.findViewById(R.id.tvLoad2);
                    }
                }


                // Empty response: child 0 shows the page's no-data text, and the empty-state swipe
                // layout (swipe_view11 or swipe_view21) is wired so the user can pull to retry.
                if (response.toString() == null || response.toString().equals("")) {
                    viewSwitch.setDisplayedChild(0);


                    if (isFirstTab) {
                        tvLoad.setText(getString(R.string.rise_no_data));
                        swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                    } else {
                        tvLoad.setText(getString(R.string.fall_no_data));
                        swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                    }

                    if (swipeView != null) {
                        int color = Color.parseColor("#ee8b0a");
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragRiseFall.this);
                    }

                    return;
                }

                // JsonReader.riseFall parses the array into rows; a null or empty result is
                // handled like an empty response.
                list = new JsonReader().riseFall(response.toString());

                if (list == null || list.size() == 0) {
                    viewSwitch.setDisplayedChild(0);


                    if (isFirstTab) {
                        tvLoad.setText(getString(R.string.rise_no_data));
                        swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                    } else {
                        tvLoad.setText(getString(R.string.fall_no_data));
                        swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                    }

                    if (swipeView != null) {
                        int color = Color.parseColor("#ee8b0a");
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragRiseFall.this);
                    }

                    return;
                }

                // Rows whose key is in the stored favourites map are flagged with a star before
                // display; appVar comes from initSpin and may be null.
                LinkedHashMap<String, GetSetSymbol> myMap = appVar != null ? appVar.favMap : null;
                if (myMap != null && myMap.size() != 0)
                    for (int i = 0; i < list.size(); i++) {
                        GetSetRiseFall gm = list.get(i);
                        if (myMap.containsKey(gm.getKey())) {
                            gm.setStar(true);
                            list.set(i, gm);
                        }
                    }
                // Each success replaces the adapter with a new one over the new list, shows child
                // 1 (the list) and takes the page's list-state swipe layout, swipe_view12 or
                // swipe_view22.
                if (isFirstTab) {
                    adapter = new ILBA_RiseFall(act, list, listView);
                    listView.setAdapter(adapter);

                    viewSwitch.setDisplayedChild(1);

                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view12);

                } else {
                    adapter = new ILBA_RiseFall(act, list, listView);
                    listView.setAdapter(adapter);

                    viewSwitch.setDisplayedChild(1);

                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view22);

                }


                // This fragment becomes the refresh listener of whichever swipe layout is now
                // current, so onRefresh's swipeView refers to the layout the user just pulled.
                if (swipeView != null) {
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragRiseFall.this);
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Error path: after the same staleness checks, it always rebinds the
                        // active page's views and shows its no-data text on child 0 with the
                        // empty-state swipe layout wired for retry.
                        if (getActivity() == null)
                            return;
                        if (reqFirstTab != isFirstTab)
                            return;
                        if (!isVisible())
                            return;
                        if (isFirstTab) {

                            viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                            listView = (ListView) getActivity().findViewById(R.id.listView1);
                            tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                        } else {

                            viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                            listView = (ListView) getActivity().findViewById(R.id.listView2);
                            tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                        }

                        if (isFirstTab) {

                            tvLoad.setText(getString(R.string.rise_no_data));

                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                        } else {

                            tvLoad.setText(getString(R.string.fall_no_data));

                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                        }


                        if (viewSwitch != null) {
                            viewSwitch.setDisplayedChild(0);
                        }

                        if (swipeView != null) {
                            int color = Color.parseColor("#ee8b0a");
                            swipeView.setColorSchemeColors(color);
                            swipeView.setOnRefreshListener(FragRiseFall.this);
                        }
                    }
                }));
    }

    /**
     * All requests carry the "DashBoard" tag, so the queue can cancel them together with cancelAll
     * on that tag.
     */
    private void addToRequestQueue(Request req) {
        req.setTag("DashBoard");
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }


    /**
     * Collects the security ids of the current rows and builds live-price request parameters for
     * the selected exchange through StatMethod.fetchTlParams. It then starts FetchLtp; isNSE is
     * true only for the exact label "NSE", and any exception goes to crash reporting.
     */
    private void createLtpRequest() {
        try {
            String curExch = spExch.getSelectedItem().toString();
            ESI_Master esiMaster = new ESI_Master();
            int ExchID = esiMaster.getExchID(curExch);
            int segID = esiMaster.getSegID(curExch, "E");
            JSONArray symIDArr = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                symIDArr.put(list.get(i).getSecID());
            }
            String[] jsonReq = StatMethod.fetchTlParams(ExchID, segID, symIDArr);
            boolean isNSE = curExch.equals("NSE") ? true : false;
            new FetchLtp(jsonReq, isNSE).start();
        } catch (Exception e) {

            StatMethod.sendCrashlytics(e);

        }
    }

    /**
     * Posts the live-price request on its own thread. The result is applied on the UI thread,
     * because list and adapter are also changed there.
     */
    private class FetchLtp extends Thread {
        boolean isNSE = false;
        String response;
        String[] params;

        public FetchLtp(String[] params, boolean isNSE) {
            this.params = params;
            this.isNSE = isNSE;
        }

        @Override
        public void run() {
            super.run();
            HttpFetch httpFetch = new HttpFetch();
            response = httpFetch.postJsonUrl(params[0], params[1]);
            // A null or empty response, or a detached fragment, ends the thread without touching
            // the UI.
            if (response == null || response.equals(""))
                return;
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsonReader jReader = new JsonReader();
                    HashMap<String, GetSetTL> tlMap = jReader.readTl(response, "E");
                    if (tlMap != null && tlMap.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GetSetRiseFall rfB = list.get(i);
                            // The live-price map is keyed by security id as a string; rows with no
                            // entry keep their previous price and change.
                            GetSetTL tl = tlMap.get("" + rfB.getSecID());
                            if (tl != null) {
                                rfB.setLtp(Double.parseDouble(tl.getLtp()));
                                rfB.setPercChng(Double.parseDouble(tl.getPercChng()));
                                list.set(i, rfB);
                            }
                        }

                        // Only refreshes rows already shown through the existing adapter, so the
                        // first data must have loaded before these updates appear.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }


    }


    /**
     * Performs the same POST through HttpFetch off the main thread, with the URL as argument 0 and
     * the body as argument 1. onPostExecute binds views, marks favourites and shows the list or
     * the no-data state like the Volley response listener.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (viewSwitch != null) {
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }

        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpFetch httpFetch = new HttpFetch();
            // The raw response string is both kept in a field and returned to onPostExecute.
            response = httpFetch.postJsonUrl(arg0[0], arg0[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            Activity act = getActivity();
            if (viewSwitch == null) {

                if (isFirstTab) {

                    viewSwitch = (ViewSwitcher) act.findViewById(R.id.viewSwitch1);
                    listView = (ListView) act.findViewById(R.id.listView1);
                    tvLoad = (TextView) act.findViewById(R.id.tvLoad1);
                } else {

                    viewSwitch = (ViewSwitcher) act.findViewById(R.id.viewSwitch2);
                    listView = (ListView) act.findViewById(R.id.listView2);
                    tvLoad = (TextView) act.findViewById(R.id.tvLoad2);
                }
            }

            // A null or empty response shows the page's no-data text and wires the empty-state
            // swipe layout for retry.
            if (response == null || response.equals("")) {

                viewSwitch.setDisplayedChild(0);


                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.rise_no_data));
                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.fall_no_data));
                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                }

                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragRiseFall.this);

                return;
            }

            JsonReader jReader = new JsonReader();
            list = jReader.riseFall(response);

            if (list == null || list.size() == 0) {

                viewSwitch.setDisplayedChild(0);


                if (isFirstTab) {
                    tvLoad.setText(getString(R.string.rise_no_data));
                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view11);
                } else {
                    tvLoad.setText(getString(R.string.fall_no_data));
                    swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view21);
                }

                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragRiseFall.this);

                return;
            }


            // Favourite flags come from appVar, loaded in initSpin, which returns before loading
            // it only when the fragment is detached.
            LinkedHashMap<String, GetSetSymbol> myMap = appVar.favMap;
            if (myMap != null && myMap.size() != 0)
                for (int i = 0; i < list.size(); i++) {
                    GetSetRiseFall gm = list.get(i);
                    if (myMap.containsKey(gm.getKey())) {
                        gm.setStar(true);
                        list.set(i, gm);
                    }
                }
            // As in the Volley path, a new adapter is created over the new list, the list child is
            // shown and the list-state swipe layout becomes the refresh target.
            if (isFirstTab) {
                adapter = new ILBA_RiseFall(act, list, listView);
                listView.setAdapter(adapter);

                viewSwitch.setDisplayedChild(1);

                swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view12);
            } else {
                adapter = new ILBA_RiseFall(act, list, listView);
                listView.setAdapter(adapter);

                viewSwitch.setDisplayedChild(1);

                swipeView = (SwipeRefreshLayout) act.findViewById(R.id.swipe_view22);
            }


            int color = Color.parseColor("#ee8b0a");
            swipeView.setColorSchemeColors(color);
            swipeView.setOnRefreshListener(FragRiseFall.this);
        }
    }

}
