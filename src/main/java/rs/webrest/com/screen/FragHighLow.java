/*
 * Shows two pages of securities, one for "H" and one for "L" (the TypeFlag sent to the server).
 * Rows are fetched by a Volley POST whose JSON body is built from the exchange, sector and
 * indicator spinners. The tab bar, the ViewPager swipe and the spinners all end in callGetData,
 * and its response handler parses the rows, stars favourites and binds a fresh ILBA_HighLow
 * adapter to the list view of the current page. Shared fields (hlCode, sectorCode, exchCode,
 * segment, indicator, isFirstTab) must be set before callGetData runs, and the view fields are
 * resolved lazily per page. Broadcast receivers run row actions and collect pushed rows behind a
 * tappable header.
 */
package rs.webrest.com.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.AdapterView.OnItemSelectedListener;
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

import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.R;
import rs.webrest.com.adapter.ILBA_HighLow;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetHighLow;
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

public class FragHighLow extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface, View.OnClickListener{

    private String TAG="screen.FragHighLow";
    /**
     * True while page 0 ("H") is current. Tab clicks read it to ignore a repeat tap, and each
     * request captures it so that a response arriving after a tab switch is dropped.
     */
    private boolean isFirstTab;
    /**
     * Null means the views of the current page have not been looked up yet. Tab clicks reset it so
     * the next response resolves the other page's switcher, list and loading text.
     */
    private ViewSwitcher viewSwitch;
    private TextView tvLoad;
    private ListView listView;
    private SwipeRefreshLayout swipeView;
    private Spinner spExch, spSector, spIndicator;
    private ILBA_HighLow adapter;
    /**
     * list backs the adapter; updateList gathers rows pushed through the "HighLowHub" broadcast
     * until the header is tapped.
     */
    private ArrayList<GetSetHighLow> list, updateList;
    private AppVarHandler appVarHandler;
    /**
     * appObj supplies favMap for starring rows; appVar is only checked for null in initSpin before
     * the spinners are filled.
     */
    private AppVar appObj, appVar;
    private TextView highHL, lowHL;
    private ViewPager pager;
    private CustomAdapter iAdapter;
    private RelativeLayout rlHigh, rlLow;
    /**
     * Passed to RequestHeader as the request code for every high/low fetch.
     */
    private int requestCodeHlSb = 100;
    /**
     * Maps a sector's display name to the code sent as SecIdxCode; the "all sector" entry maps to
     * -1.
     */
    private HashMap<String, Integer> sectorIndexMap = new HashMap<String, Integer>();
    /**
     * Start values of the request parameters; each spinner listener overwrites its own field
     * before reloading.
     */
    private int sectorCode=-1, exchCode=1, indicator=-1, segment=1;
    /**
     * "H" or "L", set by the tab clicks before they call callGetData; it is empty until the first
     * tab click in init.
     */
    private String hlCode ="";
    private View headerLayout;
    /**
     * Single-thread scheduler that runs FetchLtp repeatedly; createLtpRequest shuts the previous
     * one down before making a new one, so one poller runs at a time.
     */
    private ScheduledExecutorService tlThreadSvc;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragHighLow() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newhighandlow, null);
    }

    @Override
    public void onDestroyView() {
        // The info button belongs to the host activity, so its listener and visibility are reset
        // here or they would outlive this fragment's views.
        super.onDestroyView();
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen to FBEvents under the "High&Low" label.
        FBEvents.stratScans(getActivity(), "High&Low");
        TextView textView = (TextView) getActivity().findViewById(R.id.tvTitleMH);
        textView.setText(getString(R.string.high_low));
        // Starting false lets the rlHigh.performClick at the end of init pass its guard and load
        // the "H" list.
        isFirstTab = false;
        init();
    }

    /**
     * Handles "HighLow" broadcasts that carry a row position and a type string. It reads the row
     * from the adapter's current list and passes that row's exchange ID, segment ID (for "E") and
     * security ID, plus the type, to StatMethod.action. The bounds check drops positions the list
     * no longer has, for example after a reload shortened it.
     */
    private BroadcastReceiver HighLow = new BroadcastReceiver() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("HighLow")){
                int pos = intent.getIntExtra("pos", -1);
                String BS = intent.getStringExtra("type");
                if(pos >= 0 && adapter != null && adapter.getList() != null
                        && pos < adapter.getList().size()){
                    GetSetHighLow hh = adapter.getList().get(pos);
                    String exch = hh.getExch();
                    ESI_Master xx =new ESI_Master();
                    StatMethod.action(xx.getExchID(exch), xx.getSegID(exch, "E"), hh.getSecID() + "",
                            BS, getActivity(), "HighLow");
                }
            }
        }
    };

    /**
     * Called from onResume and undone by unRegReceiver in onPause; registration errors are
     * reported instead of being thrown.
     */
    private void regReceiver(){
        try {
            StatMethod.registerAppReceiver(getActivity(), HighLow, new IntentFilter("HighLow"));
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Handles "HighLowHub" broadcasts whose "data" extra is JSON in the same form as the fetch
     * response. The first batch creates updateList and adds the header view to the list, and later
     * batches are put in front of earlier ones. The header counts the pending rows, which join the
     * list only when onClick handles a header tap. This receiver is registered only through
     * regBCastRcvr.
     */
    private BroadcastReceiver HighLowHub = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("HighLowHub")) {
                String jsonString = intent.getStringExtra("data");
                if(jsonString == null){
                    return;
                }else {
                    try {
                        ArrayList<GetSetHighLow> list = new JsonReader().highLow(jsonString);
                        if (updateList == null) {
                            updateList = new ArrayList<>();
                            updateList.addAll(list);
                            // The header is inflated and attached once; after that it is only made
                            // visible again.
                            if(headerLayout == null){
                                headerLayout = getActivity().getLayoutInflater().inflate(R.layout.highlow_header, null);
                                listView.addHeaderView(headerLayout);
                                headerLayout.setOnClickListener(FragHighLow.this);
                            }else{
                                headerLayout.findViewById(R.id.llHeaderHH).setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Newer rows go first: after a batch of 3 and then a batch of 2, the 2
                            // new rows sit at indexes 0 and 1 and the count shows 5.
                            updateList.addAll(0, list);
                        }
                        ((TextView) headerLayout.findViewById(R.id.tvCountHH)).setText(updateList.size()+"");
                        // list itself is unchanged at this point; this refreshes the adapter with
                        // it while the pending rows wait in updateList.
                        notifyAdapter();
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    };

    /**
     * Shows msg in a one-button dialog built by StatUI.
     */
    private void showMyDialog(String msg){
        StatUI statUI = new StatUI(getActivity());
        Dialog dialog =statUI.createOneBtnDialog(true, msg);
        dialog.show();
    }


    /**
     * Sets up the host toolbar, the column header, the two-page pager and the spinners. It then
     * clicks the "H" tab, which sends the first request. The order matters: initSpin must set
     * sectorCode and the spinners before that click builds the request body.
     */
    private void init() {

        // Nothing below can run without an activity, because every view is looked up through it.
        if(getActivity() == null)
            return;

        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        // The info button is hidden here, though the listener below stays attached to it.
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String testing = getString(R.string.help_highlow);
                StatMethod.showHelp(getActivity(), testing);
            }
        });


        final Activity FA = getActivity();

        // ColHeads wraps the shared column header bar and reports header taps to onColClick;
        // setRatio gets the column weights.
        ColHeads colHeads = new ColHeads(FA.findViewById(R.id.colHeadHL), -1, this);
        colHeads.setHeaderText(1, getString(R.string.indicator));
        colHeads.setHeaderText(2, getString(R.string.last));
        colHeads.setHeaderText(3, getString(R.string.volume));
        colHeads.setHeaderText(4, getString(R.string.time));
        colHeads.setHeaderText(5, getString(R.string.per_change));
        colHeads.setRatio(4F, 3.5F, 2.5F);

        appVarHandler = new AppVarHandler(FA);
        // Read from the stored app file; favMap in this object decides which rows get a star.
        appObj = appVarHandler.readObject(StatVar.fileName);

        highHL = (TextView) FA.findViewById(R.id.highHL);
        lowHL = (TextView) FA.findViewById(R.id.lowHL);

        pager = (ViewPager)getActivity().findViewById(R.id.pagerNHL);

        iAdapter = new CustomAdapter(getActivity());

        PageSelector selector = new PageSelector();
        // Swiping to a page calls onTabClick, which performs the matching tab click, so swiping
        // and tapping share one path.
        pager.addOnPageChangeListener(selector);
        pager.setAdapter(iAdapter);

        initSpin();

        rlHigh = (RelativeLayout)FA.findViewById(R.id.rlhighHL);
        rlLow = (RelativeLayout)FA.findViewById(R.id.rllowHL);

        // Switches to page 0, highlights the high tab, sets hlCode to "H" and reloads. The
        // isFirstTab guard makes a tap on the tab that is already current do nothing, which also
        // stops a swipe onto the current page from sending a second request.
        rlHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFirstTab)
                    return;
                pager.setCurrentItem(0);
                isFirstTab = true;
                pager.setCurrentItem(0);
                getActivity().findViewById(R.id.viewHighHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                getActivity().findViewById(R.id.viewLowHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                hlCode = "H";
                highHL.setSelected(true);
                lowHL.setSelected(false);
                // Forces the next response to look up page 0's views instead of reusing page 1's.
                viewSwitch = null;
                callGetData();
            }
        });
        // Mirror of the high tab: switches to page 1, sets hlCode to "L", drops the cached views
        // and reloads.
        rlLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFirstTab)
                    return;
                pager.setCurrentItem(1);
                isFirstTab = false;
                pager.setCurrentItem(1);
                highHL.setSelected(false);
                lowHL.setSelected(true);
                getActivity().findViewById(R.id.viewHighHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                getActivity().findViewById(R.id.viewLowHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
                hlCode = "L";
                viewSwitch = null;
                callGetData();
            }
        });
        // The first load of the screen; isFirstTab is false here, so the click passes its guard.
        rlHigh.performClick();

    }

    /**
     * Fills the exchange, sector and indicator spinners and attaches their listeners. Each
     * spinner's tag holds the position last handled, and a listener returns when the new position
     * equals the tag. Starting every tag at 0 makes the selection callback a Spinner fires for its
     * first item do nothing, so only a real user change sends a request.
     */
    private void initSpin() {
        if(getActivity() == null)
            return;
        Activity fa = getActivity();

        spSector = (Spinner)fa.findViewById(R.id.spSectorSH3);
        spExch = (Spinner)fa.findViewById(R.id.spExchSH3);
        spIndicator = (Spinner)fa.findViewById(R.id.spIndicatorSH3);
        ArrayList<String> sectorNames = new ArrayList<>();
        sectorNames.add(getString(R.string.all_sector));
        // Index 0 of the sector list is always "all sector", which maps to -1.
        sectorIndexMap.put(getString(R.string.all_sector),-1);
        appVar=new AppVarHandler(fa).readObject(StatVar.fileName);
        if(appVar==null){
            // Without the stored app object the method stops here, leaving the spinners without
            // adapters or listeners.
            return;
        }

        ArrayList<String> exchList = ((MyApplication)getActivity().getApplication()).getExchList();
        String[] exchStrings = fa.getResources().getStringArray(R.array.exchArrayA);
        ArrayAdapter<String> aAposMorters = new ArrayAdapter<String>(fa, R.layout.spinnertv_list, exchStrings);
        aAposMorters.setDropDownViewResource(R.layout.splist);
        spExch.setAdapter(aAposMorters);
        spExch.setTag(0);
        // The sector map and names start out for the first entry of the application's exchange
        // list.
        HashMap<String, Integer> siniNameMap = ((MyApplication)getActivity().getApplication()).getHashMap(exchList.get(0));
        sectorIndexMap.putAll(siniNameMap);
        ArrayList<String> siniNameList = ((MyApplication)getActivity().getApplication()).getSINameList(exchList.get(0));
        sectorNames.addAll(siniNameList);
        // sectorNames.get(0) is "all sector", so this sets sectorCode to -1.
        sectorCode = sectorIndexMap.get(sectorNames.get(0));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fa, R.layout.spinnertv_list, sectorNames);
        adapter.setDropDownViewResource(R.layout.splist);
        spSector.setAdapter(adapter);
        spSector.setTag(0);
        if(sectorNames.size() !=1) {

            spSector.setSelection(0);
        }
        ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(fa, R.array.indicatorList, R.layout.spinnertv_list);//Selection List
        adp.setDropDownViewResource(R.layout.splist);
        spIndicator.setAdapter(adp);
        spIndicator.setTag(0);

        // On a new sector, looks up its code by display name, stores the position in the tag and
        // reloads.
        spSector.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int tagPos = (int)parent.getTag();
                if(tagPos==position){
                    return;
                }
                else{
                    String sectorName = parent.getSelectedItem().toString();
                    // A name missing from sectorIndexMap would give null here, and unboxing it
                    // into the int field would throw.
                    sectorCode = sectorIndexMap.get(sectorName);
                    parent.setTag(position);
                }
                callGetData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // On a new exchange, works out exchCode and segment through ESI_Master and rebuilds the
        // sector map and adapter for that exchange. It does not reload itself; the reload comes
        // from the sector spinner's callback for its new adapter, as the comment below explains.
        spExch.setOnItemSelectedListener(new OnItemSelectedListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                int tagPos = (int)parent.getTag();
                if(tagPos==position){
                    return;
                }else{

                    String exch = parent.getSelectedItem().toString();
                    ESI_Master xx = new ESI_Master();
                    exchCode = xx.getExchID(exch);
                    segment = xx.getSegID(exch, "E");
                    AppVarHandler appVarHandler = new AppVarHandler(getActivity());
                    // Cleared first so sector names from the previous exchange cannot resolve to
                    // codes.
                    sectorIndexMap.clear();
                    ArrayList<String> snames = new ArrayList<>();
                    snames.add(getString(R.string.all_sector));
                    sectorIndexMap.put(getString(R.string.all_sector), -1);
                    HashMap<String, Integer> siniNameMap = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
                    sectorIndexMap.putAll(siniNameMap);
                    ArrayList<String> siniNameList = ((MyApplication) getActivity().getApplication()).getSINameList(exch);
                    snames.addAll(siniNameList);
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, snames);//Selection List
                    adp.setDropDownViewResource(R.layout.splist);
                    spSector.setAdapter(adp);
                    // an invalid tag lets the sector spinner's next selection reload the data
                    spSector.setTag(-1);
                    parent.setTag(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Turns the indicator position into the DayLevelIndicator code sent to the server, for
        // example position 1 gives 52 and position 0 gives -1. A position above 5 keeps the
        // previous code but still stores the tag and reloads.
        spIndicator.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int tagPos = (int)parent.getTag();
                if(tagPos==position)
                    return;
                switch (position) {
                    case 0:
                        indicator = -1;
                        break;
                    case 1:
                        indicator = 52;
                        break;
                    case 2:
                        indicator = 2;
                        break;
                    case 3:
                        indicator = 1;
                        break;
                    case 4:
                        indicator = 4;
                        break;
                    case 5:
                        indicator = 0;
                        break;
                    default:
                        break;
                }
                parent.setTag(position);
                callGetData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Waits 1000 ms before stopping the refresh animation. It then reloads only if the fragment is
     * still attached and visible, and builds a new ColHeads on the header bar with the same
     * arguments init uses.
     */
    @Override
    public void onRefresh() {

        swipeView.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeView.setRefreshing(false);

                if (getActivity() != null && isVisible()) {
                    callGetData();
                    new ColHeads(getActivity().findViewById(R.id.colHeadHL), -1, FragHighLow.this);
                }
            }
        }, 1000);

    }

    /**
     * Column 0 sorts by symbol and column 2 by last price; taps on other columns change nothing.
     * ascending true maps to switchCase 0, which sorts ascending.
     */
    @Override
    public void onColClick(int position, boolean ascending) {
        switch (position) {
            case 0:
                if(ascending){
                    sortSym(0);
                }
                else
                    sortSym(1);
                break;

            case 2:
                if(ascending){
                    sortLast(0);
                }
                else
                    sortLast(1);
                break;
            default:
                break;
        }
    }

    /**
     * Pairs each row's symbol with its index, sorts the pairs by name (key type 0), then rebuilds
     * the rows in the sorted index order. Example: symbols [C, A, B] at indexes 0, 1, 2 sort
     * ascending to indexes 1, 2, 0, giving [A, B, C]. The contents of the same list object are
     * replaced rather than the object itself.
     */
    private void sortSym(int switchCase){
        if(list != null){
            SortArrayList sortList = new SortArrayList();
            for(int i=0; i<list.size(); i++){
                GetSetHighLow hh = list.get(i);
                GetSetSort sort = new GetSetSort();
                sort.setName(hh.getSymbol());
                sort.setIndex(i);
                sortList.add(sort);
            }
            switch (switchCase) {
                case 0:
                    sortList = sortList.sort(0, true);
                    break;
                case 1:
                    sortList = sortList.sort(0, false);
                    break;
                default:
                    break;
            }
            ArrayList<GetSetHighLow> newList = new ArrayList<>();
            for(int i=0; i<sortList.size(); i++){
                newList.add(list.get(sortList.get(i).getIndex()));
            }
            list.clear();
            list.addAll(newList);
            notifyAdapter();
        }
    }

    /**
     * Same rebuild as sortSym, but the numeric key (type 1) is each row's indicator value.
     */
    private void sortIndicator(int switchCase) {
        if(list != null){
            SortArrayList sortList = new SortArrayList();
            for(int i=0; i<list.size(); i++){
                GetSetHighLow hh = list.get(i);
                GetSetSort sort = new GetSetSort();
                sort.setdValue(hh.getIndicator());
                sort.setIndex(i);
                sortList.add(sort);
            }
            switch (switchCase) {
                case 0:
                    sortList = sortList.sort(1, true);
                    break;
                case 1:
                    sortList = sortList.sort(1, false);
                    break;
                default:
                    break;
            }
            ArrayList<GetSetHighLow> newList = new ArrayList<>();
            for(int i=0; i<sortList.size(); i++){
                newList.add(list.get(sortList.get(i).getIndex()));
            }
            list.clear();
            list.addAll(newList);
            notifyAdapter();
        }
    }

    /**
     * Same rebuild as sortSym, but the numeric key (type 1) is each row's last traded price.
     */
    private void sortLast(int switchCase) {
        if(list != null){
            SortArrayList sortList = new SortArrayList();
            for(int i=0; i<list.size(); i++){
                GetSetHighLow hh = list.get(i);
                GetSetSort sort = new GetSetSort();
                sort.setdValue(hh.getLtp());
                sort.setIndex(i);
                sortList.add(sort);
            }
            switch (switchCase) {
                case 0:
                    sortList = sortList.sort(1, true);
                    break;
                case 1:
                    sortList = sortList.sort(1, false);
                    break;
                default:
                    break;
            }
            ArrayList<GetSetHighLow> newList = new ArrayList<>();
            for(int i=0; i<sortList.size(); i++){
                newList.add(list.get(sortList.get(i).getIndex()));
            }
            list.clear();
            list.addAll(newList);
            notifyAdapter();
        }
    }

    /**
     * Creates the adapter on first use and otherwise passes it the current list. isHigh only
     * matters on creation, since an existing adapter keeps the flag it was built with.
     */
    private void notifyAdapter(){
        boolean isHigh = hlCode.equals("H");
        if(adapter == null){
            adapter = new ILBA_HighLow(getActivity(), list, isHigh, listView);
            listView.setAdapter(adapter);
        }else{
            adapter.datasetChange(list);
        }
    }

    /**
     * A tap on the pending-rows header moves updateList's rows to the top of list, hides the
     * banner and refreshes the adapter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llMainHeaderHH:
                list.addAll(0, updateList);
                headerLayout.findViewById(R.id.llHeaderHH).setVisibility(View.GONE);
                notifyAdapter();
                break;
        }
    }

    /**
     * Builds the request body from the given filters plus the segment field. Example: "H", sector
     * -1, exchange 1 and indicator -1 give TypeFlag "H", SecIdxCode -1, Exch 1, DayLevelIndicator
     * -1 and Seg set to the current segment. A JSONException is reported, and whatever keys were
     * put before it are still returned.
     */
    private String createHighLowServiceBreach(String typeFlag, int secIdxCode, int exch, int dayLevelIndicator) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DayLevelIndicator", dayLevelIndicator);
            jsonObject.put("Exch", exch);
            jsonObject.put("SecIdxCode", secIdxCode);
            jsonObject.put("Seg", segment);
            jsonObject.put("TypeFlag", typeFlag);
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }
        return jsonObject.toString();
    }

    /**
     * RequestHeader wraps the body for the given request code and URL and returns the URL first
     * and the body second, which is the order callHighLow takes.
     */
    private void callGetData(){
        String[] rH = new RequestHeader().createRequestHeader(requestCodeHlSb,
                createHighLowServiceBreach(hlCode, sectorCode, exchCode, indicator), Url.getUrlGetData());
        callHighLow(rH[0],rH[1]);
    }

    /**
     * Posts the request through Volley and puts the result on the page that was current when it
     * was sent. The success handler returns early if the fragment is detached, hidden or on the
     * other tab. Otherwise it resolves that page's views, parses the rows, stars favourites, binds
     * a new adapter and shows the list child. Empty results and errors show the page's no-data
     * text on the loading child instead.
     */
    private void callHighLow(String url, String json) {
        // Captured per request so a stale reply is ignored: a request sent on "H" whose reply
        // comes after a switch to "L" has reqFirstTab true against isFirstTab false and returns.
        final boolean reqFirstTab = isFirstTab;

        // viewSwitch is null right after a tab click, so the loading text shows only when the same
        // page reloads, for example after a spinner change or a pull to refresh.
        if (viewSwitch != null) {
            viewSwitch.setDisplayedChild(0);
            tvLoad.setText(getString(R.string.stdLoad));
        }
        VolleyRequestJsonArray volleyRequestJsonArray = new VolleyRequestJsonArray(Request.Method.POST, url, json, new Response.Listener<JSONArray>() {
            @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                if (reqFirstTab != isFirstTab)
                    return;

                // The pager pages are inside the activity's view tree once instantiated, so their
                // ids can be found through the activity.
                if(viewSwitch == null){
                    if(isFirstTab){
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                        listView = (ListView) getActivity().findViewById(R.id.listView1);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                    }else{
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                        listView = (ListView) getActivity().findViewById(R.id.listView2);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                    }
                }

                if (response.toString() != null && !response.toString().equals("")) {
                    list = new JsonReader().highLow(response.toString());
                    if (list != null && list.size() != 0) {

                        // A row whose key is in favMap gets a star; with no app object or an empty
                        // map no row is starred.
                        LinkedHashMap<String, GetSetSymbol> tempMap = appObj != null ? appObj.favMap : null;
                        if (tempMap != null && tempMap.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                GetSetHighLow hh = list.get(i);
                                String key = hh.getKey();
                                if (tempMap.containsKey(key)) {
                                    hh.setStar(true);
                                    list.set(i, hh);
                                }
                            }
                        }


                        // A new adapter is built on every response so its high/low flag matches
                        // the tab that made the request.
                        boolean isHigh = hlCode.equals("H");
                        if(isFirstTab){
                            adapter = new ILBA_HighLow(getActivity(), list, isHigh, listView);
                            listView.setAdapter(adapter);
                            viewSwitch.setDisplayedChild(1);
                            // The list state and the no-data state each have their own
                            // SwipeRefreshLayout per page, and each one that is found gets this
                            // fragment as its refresh listener.
                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
                        }else{
                            adapter = new ILBA_HighLow(getActivity(), list, isHigh, listView);
                            listView.setAdapter(adapter);
                            viewSwitch.setDisplayedChild(1);
                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
                        }
                        if(swipeView != null){
                            int color = Color.parseColor("#ee8b0a");
                            swipeView.setColorSchemeColors(color);
                            swipeView.setOnRefreshListener(FragHighLow.this);
                        }
                    } else {
                        viewSwitch.setDisplayedChild(0);
                        if(isFirstTab){
                            tvLoad.setText(getString(R.string.high_no_data));
                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                        }else{
                            tvLoad.setText(getString(R.string.low_no_data));
                            swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                        }
                        if(swipeView != null){
                            int color = Color.parseColor("#ee8b0a");
                            swipeView.setColorSchemeColors(color);
                            swipeView.setOnRefreshListener(FragHighLow.this);
                        }
                    }
                } else {
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){
                        tvLoad.setText(getString(R.string.high_no_data));
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{
                        tvLoad.setText(getString(R.string.low_no_data));
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                    }
                    if(swipeView != null){
                        int color = Color.parseColor("#ee8b0a");
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragHighLow.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null)
                    return;
                if (reqFirstTab != isFirstTab)
                    return;

                if(isFirstTab){
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                    listView = (ListView) getActivity().findViewById(R.id.listView1);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                }else{
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                    listView = (ListView) getActivity().findViewById(R.id.listView2);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                }

                viewSwitch.setDisplayedChild(0);
                if(isFirstTab){
                    tvLoad.setText(getString(R.string.high_no_data));
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                }else{
                    tvLoad.setText(getString(R.string.low_no_data));
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                }
                if(swipeView != null){
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragHighLow.this);
                }
            }
        });
        // Queued on the application's shared Volley queue.
        addToRequestQueue(volleyRequestJsonArray);
    }


    /**
     * Supplies the two pager pages, page 0 from pagercontent1 and page 1 from pagercontent2; any
     * other position adds a null view. The page views hold the list views, loading texts and
     * refresh layouts that callHighLow looks up by id.
     */
    class CustomAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        // ****************************************
        // Hydrates and adds an object to the ViewPager
        // ***************************************

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = null;

            switch (position) {
                case 0:
                    itemView = inflater.inflate(R.layout.pagercontent1, container,
                            false);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.pagercontent2, container,
                            false);
                    break;
                default:
                    break;
            }
            container.addView(itemView);

            return itemView;
        }

        // ***************************
        // Remove a hydrated View from the pager
        // *******************************************
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of each page layout to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        // *******************************************
        // Return the number of items available in the pager
        // *******************************************
        @Override
        public int getCount() {
            // Exactly two pages, matching the "H" and "L" tabs.
            return 2;
        }

        // *********************************************
        // Determines whether an object (hydrated view in our case) is associated
        // with the view provided.
        // ********************************************
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }

    }

    /**
     * Only page selection matters; it forwards the page index to onTabClick so a swipe acts like a
     * tab tap.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onTabClick(position);
        }
    }

    private void addToRequestQueue(Request req) {
        // The tag lets all of these requests be cancelled together with the queue's
        // cancelAll("DashBoard").
        req.setTag("DashBoard");
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }

    /**
     * Reloads only when coming back from a pause, since the first load already comes from init.
     * appObj is re-read if it is still missing, and the row-action receiver is registered again
     * each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        appVarHandler = new AppVarHandler(getActivity());
        if (appObj == null) {
            appObj = appVarHandler.readObject(StatVar.fileName);
        }
        if (isPaused) {
            isPaused = false;
            callGetData();
        }

        regReceiver();
    }

    private void sendRequestTohub(boolean isConnect){
        String exch = spExch.getSelectedItem().toString().trim();
        String channel = requestCodeHlSb+exch;
    }

    /**
     * Set in onPause and cleared in onResume, where it triggers the reload.
     */
    private boolean isPaused =false;
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        unRegReceiver();
    }

    /**
     * Unregistering a receiver that is not registered throws, so the failure is reported instead
     * of crashing the pause.
     */
    private void unRegReceiver(){
        try {
            getActivity().unregisterReceiver(HighLow);
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Registers the receiver for pushed rows under the "HighLowHub" action.
     */
    private void regBCastRcvr(){
        try {
            StatMethod.registerAppReceiver(getActivity(), HighLowHub, new IntentFilter("HighLowHub"));
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Pairs with regBCastRcvr; a failed unregister is reported, not thrown.
     */
    private void unRegBCastRcvr(){
        try {
            getActivity().unregisterReceiver(HighLowHub);
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Collects the security IDs of every row into a JSON array, turns them into request parameters
     * with the selected exchange's IDs, and starts FetchLtp with no initial delay and 3 seconds
     * between runs. Any exception, including one from a null list, is caught and reported, and
     * then no poller is started.
     */
    private void createLtpRequest(){
        try {
            String exch = spExch.getSelectedItem().toString();
            ESI_Master xx = new ESI_Master();
            int exchC = xx.getExchID(exch);
            int segC = xx.getSegID(exch, "E");
            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<list.size(); i++){
                long secId = list.get(i).getSecID();
                jsonArray.put(secId);
            }
            String[] paramse = StatMethod.fetchTlParams(exchC, segC, jsonArray);
            boolean isNse = exch.equals("NSE");
            FetchLtp fetchLtp = new FetchLtp(paramse, isNse);
            if(tlThreadSvc != null && !tlThreadSvc.isShutdown()){
                tlThreadSvc.shutdownNow();
            }
            tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
            tlThreadSvc.scheduleWithFixedDelay(fetchLtp,0,3, TimeUnit.SECONDS);
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Run by tlThreadSvc as a plain Runnable. Each run posts params[1] to params[0]. A reply that
     * is neither null nor empty is applied on the UI thread: rows whose security ID matches a key
     * in the parsed map get the new last price and percent change, and the adapter is refreshed.
     */
    private class FetchLtp extends Thread{

        boolean isNSE =false;
        String[] params;
        String response;
        public FetchLtp(String[] strings, boolean isNse){
            params =strings;
            isNSE = isNse;
        }

        @Override
        public void run() {
            super.run();
            HttpFetch httpFetch =new HttpFetch();
            response = httpFetch.postJsonUrl(params[0], params[1]);
            // An empty reply ends this run only; the executor still schedules the next one 3
            // seconds later.
            if(response == null || response.equals(""))
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, GetSetTL> map = new JsonReader().readTl(response, "E");
                    if(map == null || map.size()== 0) {
                        return;
                    }
                    for(int i=0; i<list.size(); i++){
                        GetSetHighLow hh = list.get(i);
                        // The parsed map is keyed by the security ID as a string, so the row's ID
                        // is converted the same way for the lookup.
                        String key = ""+hh.getSecID();
                        GetSetTL tl = map.get(key);
                        if(tl != null) {
                            hh.setLtp(Double.parseDouble(tl.getLtp()));
                            hh.setpChng(Double.parseDouble(tl.getPercChng()));
                            list.set(i, hh);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * AsyncTask form of the same fetch: params[0] is the URL and params[1] the body, posted on a
     * background thread. The result is then shown with the same view, adapter and refresh-layout
     * steps as callHighLow's response handler.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetData extends AsyncTask<String, Void, String>{

        String response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in callHighLow, the loading text appears only when the current page's views are
            // already known.
            if(viewSwitch != null){
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }

        }

        @Override
        protected String doInBackground(String... params) {
            HttpFetch httpFetch = new HttpFetch();
            response = httpFetch.postJsonUrl(params[0], params[1]);
            return response;
        }

        @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(getActivity() == null)
                return;
            if(!isVisible())
                return;

            if(viewSwitch == null){
                if(isFirstTab){
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                    listView = (ListView) getActivity().findViewById(R.id.listView1);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                }else{
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                    listView = (ListView) getActivity().findViewById(R.id.listView2);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                }
            }

            if (result != null && !result.equals("")) {
                list = new JsonReader().highLow(result);
                if(list != null && list.size() != 0) {

                    // Stars rows found in favMap, the same way callHighLow's response handler
                    // does.
                    LinkedHashMap<String, GetSetSymbol> tempMap = appObj.favMap;
                    if (tempMap != null && tempMap.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GetSetHighLow hh = list.get(i);
                            String key = hh.getKey();
                            if (tempMap.containsKey(key)) {
                                hh.setStar(true);
                                list.set(i, hh);
                            }
                        }
                    }
                    boolean isHigh = hlCode.equals("H");
                    if(isFirstTab){
                        adapter = new ILBA_HighLow(getActivity(), list, isHigh, listView);
                        listView.setAdapter(adapter);
                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
                    }else{
                        adapter = new ILBA_HighLow(getActivity(), list, isHigh, listView);

                        listView.setAdapter(adapter);
                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
                    }
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragHighLow.this);
                }else{
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){
                        tvLoad.setText(getString(R.string.high_no_data));
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{
                        tvLoad.setText(getString(R.string.low_no_data));
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                    }
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragHighLow.this);
                }
            } else {
                viewSwitch.setDisplayedChild(0);
                if(isFirstTab){
                    tvLoad.setText(getString(R.string.high_no_data));
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                }else{
                    tvLoad.setText(getString(R.string.low_no_data));
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                }
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragHighLow.this);
            }
        }
    }

    private void connectHub() {

    }

    /**
     * Maps a pager page to its tab: 0 clicks the high tab and 1 the low tab, so the tab guards
     * decide whether a request is sent.
     */
    private void onTabClick(int position) {
        switch (position) {
            case 0:
                rlHigh.performClick();
                break;
            case 1:
                rlLow.performClick();
                break;
            default:
                break;
        }
    }

}
