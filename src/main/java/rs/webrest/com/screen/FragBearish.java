/*
 * Shows covered put strategy scan results in two pager tabs, In the Money and Out of Money, and
 * walks the user from a tapped row to a pair of sell orders. Each tab posts the fixed body "PE"
 * with request code 111 or 112 to the strategy URL through Volley, marks favourites from
 * appObj.favMap and renders the rows with a tab-specific adapter, while the column header and
 * pull-to-refresh re-sort or refetch the shared list. A "BullBear" broadcast of type "trade"
 * starts the order path: callFutSym finds the future that matches the option's expiry, FetchSym
 * loads equity, option and future symbol details, showOrderEntry opens a two-leg form that
 * FetchLtp threads keep fed with last traded prices, and validate, showPreviewDialog and
 * createOrder submit both legs through callOrder1 and callOrder2. A single dialog field is passed
 * from step to step, each step dismissing the previous dialog before it replaces it, and
 * isFirstTab decides which tab's views, adapter and labels each step uses.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.webrest.com.adapter.ILBA_BullBearIN;
import rs.webrest.com.adapter.ILBA_BullBearON;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetBullBear;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Registers itself as the refresh listener of whichever SwipeRefreshLayout is showing, and as the
 * column-click target of the ColHeads header built in init, so onRefresh and onColClick arrive
 * here.
 */
public class FragBearish extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface
{
    /**
     * True while the In the Money page (pager position 0) is current. It picks the id set (…1 or
     * …2) used to look up the list, switcher and swipe views, picks adapterIN or adapterON, sets
     * the order dialog title, and lets late responses for the other tab be discarded.
     */
    private boolean isFirstTab;
    private SwipeRefreshLayout swipeView;
    private TextView tvLoad;

    /**
     * Request body shared by both tab requests; only the request code passed to
     * createRequestHeader differs between the two tabs.
     */
    private String data = "PE";
    /**
     * Row taken from the broadcast that last arrived; the preview dialog's back button reuses it
     * to restart the symbol lookup.
     */
    GetSetBullBear object;
    private ListView listView;
    private ViewSwitcher viewSwitch;

    /**
     * dialog holds whatever modal is current: the loading dialog, the order entry form, the
     * preview, or the loading dialog shown while orders are placed. dialogResult holds only the
     * final leg-2 outcome.
     */
    private Dialog dialog,dialogResult;
    private RelativeLayout inMoney, outMoney;
    private ViewPager pager;
    private TextView tvInMoney, tvOutMoney;
    private ILBA_BullBearIN adapterIN;
    private ILBA_BullBearON adapterON;
    private CustomAdapter iAdapter;

    private AppVar appObj;
    private AppVarHandler appVarHandler;
    /**
     * Rows of the tab shown last. Each successful fetch replaces it, the sort methods reorder it
     * in place, and notifyAdapter hands it to the adapter.
     */
    private ArrayList<GetSetBullBear> list;
    /**
     * Two fixed decimals with US symbols so the output always uses a dot, which lets getPrice
     * parse its formatted remainder back with Double.valueOf under any device locale.
     */
    DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * isEquity is true when the leg-1 symbol spinner is on its second entry (the equity symbol
     * instead of the future). check1 is set when leg 1 is accepted, so the leg-2 success text can
     * include the leg-1 order number.
     */
    private boolean isEquity= false,check1 = false;
    TextView tvLtp1,tvLtp2,tvSpot;
    /**
     * Filled by FetchSym from the symbol-detail responses. showOrderEntry refuses to open while
     * any of the three is null, and validate, createThreadSvc and OnSignClick read them without
     * further checks.
     */
    private GetSetSymbol optSymObj,futSymObj,eqSymObj;
    /**
     * Executor that runs the three FetchLtp pollers. createThreadSvc shuts down the previous one
     * before creating a new one, and closing the order dialog shuts it down.
     */
    private ScheduledExecutorService tlThreadSvc;
    private ExecutorService apiThreadSvc;
    /**
     * Order number of the accepted leg 1, reset by createOrder and read by the leg-2 success
     * handler.
     */
    private String orderno1="";
    /**
     * Per-leg lists of order fields, built in createOrder in a fixed order (exchange, segment,
     * security id, symbol, price, quantity, and so on).
     */
    private ArrayList<String> eventList1,eventList2;

    private String TAG = "screen.FragBearish";

    /**
     * Inflated without a parent; the views are looked up later through getActivity().findViewById,
     * which finds them only once this view and the pager pages are attached to the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.bullbear, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The info icon sits in the activity's shared header and outlives this view, so the
        // listener that init installed is dropped and the icon is hidden.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The header title and the scan analytics event ("Bearish") are set here, once the
        // activity's views exist.
        String title= getString(R.string.bearish_covered_put);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(title);
        FBEvents.stratScans(getActivity(),"Bearish");

        // Cleared before init because init ends with inMoney.performClick, whose handler returns
        // at once when isFirstTab is already true; starting from false lets that first click load
        // the In the Money tab.
        isFirstTab = false;
        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh handler is made on each resume, but the stored AppVar is read only when init has
        // not already loaded it.
        appVarHandler = new AppVarHandler(getActivity());
        if (appObj == null)
            appObj = appVarHandler.readObject(StatVar.fileName);
        // Paired with unRegReceiver in onPause, so row actions are handled only while the fragment
        // is resumed.
        regReceiver();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unRegReceiver();
    }

    /**
     * Listens for the "BullBear" action; any registration failure is reported through
     * StatMethod.sendCrashlytics rather than thrown.
     */
    private void regReceiver() {
        try {
            StatMethod.registerAppReceiver(getActivity(), bearish, new IntentFilter("BullBear"));
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    private void unRegReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is caught and reported instead of crashing the pause.
            getActivity().unregisterReceiver(bearish);
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Handles row actions broadcast as "BullBear" with a row index in "pos" and an action name in
     * "type". "trade" starts the two-leg order flow; any other type is passed to StatMethod.action
     * together with the row's exchange, derivative segment and security id.
     */
    private BroadcastReceiver bearish = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action, action1;
            action1 = intent.getAction();

            if (action1.equalsIgnoreCase("BullBear"))
            {
                int pos1 = intent.getIntExtra("pos", -1);
                action = intent.getStringExtra("type");

                // Guest users (userType "G") get the login prompt for "trade" and "add" before the
                // position is even checked, so no row is read for them.
                if ((action.equalsIgnoreCase("trade") || action.equalsIgnoreCase("add")) && StatVar.userType.equalsIgnoreCase("G")) {
                    new StatUI(getActivity()).showGuestLoginDialog();
                    return;
                }

                // -1 is the default when "pos" is absent, and such broadcasts are ignored.
                if (pos1 != -1)
                {
                    // pos indexes the list of the adapter for the current tab, so the tab flag
                    // must match the adapter that sent the broadcast.
                    if (isFirstTab)
                        object = adapterIN.getList().get(pos1);
                    else
                        object = adapterON.getList().get(pos1);

                    if (action.equalsIgnoreCase("trade")) {
                        callFutSym(object);
                    }

                    else {
                        String exch = object.getExch();
                        ESI_Master masterObj = new ESI_Master();
                        int exchId = masterObj.getExchID(exch);
                        // Other actions work on the option contract itself, so the derivative
                        // segment ("D") of the row's exchange is used, unlike callFutSym, which
                        // looks up the underlying in segment "E".
                        int segId = masterObj.getSegID(exch,"D");
                        String secId = "" + object.getSecID();

                        StatMethod.action(exchId,segId,secId,action,getActivity(),"Bearish");
                    }
                }
            }
        }
    };

    /**
     * API to fetch Future Symbol By ScripCode
     **/
    private void callFutSym(GetSetBullBear object)
    {
        // Asks the quotes service (request code 117) for futures on the row's underlying, using
        // the exchange id, the equity segment id and the underlying security id, which must be
        // numeric for Long.parseLong. The response feeds FetchSym, which ends by opening the order
        // form.
        ESI_Master masterObj = new ESI_Master();
        String exchStr = object.getExch();
        int exch = masterObj.getExchID(exchStr);
        int seg = masterObj.getSegID(exchStr,"E");
        String secID = object.getUnderlyingSecID();
        long secIdxCode = Long.parseLong(secID);
        String scripIdLst = "";

        JSONObject jsonObjBody = new JSONObject();
        try {
            jsonObjBody.put("Exch", exch);
            jsonObjBody.put("SecIdxCode", secIdxCode);
            jsonObjBody.put("Seg", seg);
            jsonObjBody.put("ScripIdLst", scripIdLst);
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        // The loading dialog stays up until showOrderEntry dismisses it at the end of the chain,
        // or the error listener below dismisses it.
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialog.show();
        RequestHeader properties = new RequestHeader();
        String[] header = properties.createRequestHeader(117, jsonObjBody.toString(), Url.getQuotes());
        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject(Request.Method.POST,
                header[0],header[1], new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Responses that arrive after the fragment is detached or hidden, and null
                        // responses, are dropped here.
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;
                        if (response == null)
                            return;

                        JsonReader jsonReader = new JsonReader();
                        GetSetFutSymbols objData= jsonReader.fetchSymFutData(response);
                        GetSetFutSymbols.GetSetFutData[] lstdata = objData.getArray();

                        // Picks the first future whose expiry equals the option's expiry; setting
                        // i to the length ends the loop. If none matches, data is left at the last
                        // element. Example: expiries [JAN, FEB, MAR] with option expiry FEB stop
                        // at index 1, while an APR option leaves data on MAR. data stays null only
                        // for an empty array.
                        GetSetFutSymbols.GetSetFutData data=null;
                        for ( int i = 0; i < lstdata.length; i++ )
                        {
                            data = lstdata[i];
                            if (data.getExpDate().equalsIgnoreCase(object.getExpiry()))
                                i=lstdata.length;
                        }

                        // Collects [url, body] pairs in the order FetchSym reads them: underlying
                        // in segment "E" (params 0 and 1), option in segment "D" (2 and 3), and
                        // the future in segment "D" (4 and 5) only when one was found.
                        ArrayList<String> dataList = new ArrayList<>();
                        String[] params;
                        ESI_Master masterObj = new ESI_Master();
                        int exchId = masterObj.getExchID(object.getExch());
                        int segId = masterObj.getSegID(object.getExch(),"E");
                        params = StatMethod.fetchSymDetailParams(exchId,segId,object.getUnderlyingSecID());
                        dataList.add(params[0]);dataList.add(params[1]);

                        segId = masterObj.getSegID(object.getExch(),"D");
                        params = StatMethod.fetchSymDetailParams(exchId,segId,object.getSecID());
                        dataList.add(params[0]);dataList.add(params[1]);

                        if (data != null) {
                            params = StatMethod.fetchSymDetailParams(exchId, segId, data.getSecID());
                            dataList.add(params[0]);
                            dataList.add(params[1]);
                        }

                        String[] dataParams = new String[dataList.size()];
                        dataList.toArray(dataParams);
                        new FetchSym(object).execute(dataParams);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Dismissed before the activity check so the loading dialog does not stay
                        // up after a failed request.
                        dialog.dismiss();
                        if (getActivity() == null)
                            return;
                        showDialog(getString(R.string.stdErrMsg));
                    }
                });

        addToRequestQueue(jsonObjReq);
    }

    /************************************************************************INITIALIZERS**************************************************************/
    private void init()
    {
        // init can be reached after detachment, so it stops when no activity is available.
        if (getActivity() == null)
            return;

        float ratio[];
        Activity activity = getActivity();
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rlNotification).setVisibility(View.GONE);
        activity.findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        activity.findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        activity.findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        // The back arrow in the shared header forwards to the activity's back handling.
        activity.findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragBearishHelpListener(this));

        // Header cells 0, 1, 2, 4 and 5 get labels; clicks on it come back through onColClick,
        // where only columns 0 to 2 sort.
        ColHeads colHeads = new ColHeads(activity.findViewById(R.id.colHeadBB), -1, this);
        colHeads.setHeaderText(0, getString(R.string.contract));
        colHeads.setHeaderText(1, getString(R.string.bid_price) + " " + getString(R.string.rupee));
        colHeads.setHeaderText(2, getString(R.string.return_perc));
        colHeads.setHeaderText(4, getString(R.string.tot_premium));
        colHeads.setHeaderText(5, getString(R.string.underlying_price));

        ratio = new float[]{4.5f, 3.0f, 2.5f};
        colHeads.setRatio(ratio[0], ratio[1], ratio[2]);

        // Read here as well as in onResume because the first fetch starts below, and favourites
        // are marked from appObj when the response arrives.
        appVarHandler = new AppVarHandler(activity);
        appObj = appVarHandler.readObject(StatVar.fileName);

        inMoney = (RelativeLayout) activity.findViewById(R.id.rlInB);
        outMoney = (RelativeLayout) activity.findViewById(R.id.rlOutB);

        tvInMoney = (TextView) activity.findViewById(R.id.tvInMoney);
        tvOutMoney = (TextView) activity.findViewById(R.id.tvOutMoney);

        // Swipes reach onTabClick through PageSelector, which performs the same clicks as the tab
        // buttons, so a swipe and a tap go through one handler.
        pager = (ViewPager) activity.findViewById(R.id.pagerBullBear);
        iAdapter = new CustomAdapter(activity);
        PageSelector pageListener = new PageSelector();
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(iAdapter);

        // Switching to In the Money: it does nothing if that tab is already current, otherwise it
        // moves the orange underline, selects the label, moves the pager and fetches the tab's
        // data.
        inMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstTab)
                    return;

                getActivity().findViewById(R.id.viewInMoney).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange));
                getActivity().findViewById(R.id.viewOutMoney).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));

                tvInMoney.setSelected(true);
                tvOutMoney.setSelected(false);

                pager.setCurrentItem(0);
                isFirstTab = true;
                // Cleared so the response looks up this tab's switcher, list and load text again;
                // because callBearish shows the loading state only when viewSwitch is set, a tab
                // switch goes straight to the response.
                viewSwitch = null;
                callGetDataIN();
            }
        });

        outMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstTab)
                    return;

                // Cleared before setCurrentItem, so when the resulting onPageSelected re-enters
                // through onTabClick and performs this click again, the guard above returns at
                // once.
                isFirstTab = false;
                pager.setCurrentItem(1);
                getActivity().findViewById(R.id.viewInMoney).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
                getActivity().findViewById(R.id.viewOutMoney).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange));

                tvInMoney.setSelected(false);
                tvOutMoney.setSelected(true);

                viewSwitch = null;
                callGetDataOUT();
            }
        });

        // Loads the first tab as soon as the screen is set up.
        inMoney.performClick();
    }

    /****************************************************************************** REQUIRED FOR IN THE MONEY DATA  ***********************************************************************************/
    private int requestCodeInMoney = 111;
    private void callGetDataIN()
    {
        RequestHeader properties = new RequestHeader();
        String[] header = properties.createRequestHeader(requestCodeInMoney, data, Url.getStrategy());
        callBearish(header[0],header[1]);
    }

    /****************************************************************************** REQUIRED FOR OUT THE MONEY DATA  ***********************************************************************************/
    private int requestCodeOutMoney = 112;
    private void callGetDataOUT()
    {
        RequestHeader properties = new RequestHeader();
        String[] header = properties.createRequestHeader(requestCodeOutMoney, data, Url.getStrategy());
        callBearish(header[0],header[1]);
    }

    /**
     * Every request from this screen carries the "DashBoard" tag, so a Volley cancelAll with that
     * tag on the application queue also cancels them.
     */
    private void addToRequestQueue(Request request) {
        request.setTag("DashBoard");
        ((MyApplication) getActivity().getApplication()).getQueue().add(request);
    }

    /**
     * Posts a strategy request and renders the result into the current tab's switcher: child 0
     * shows the load or empty text, child 1 the list. Both listeners first drop results if the
     * fragment is detached or hidden, or if the tab changed meanwhile.
     */
    private void callBearish(String url,String data)
    {
        // Captures the tab at request time. Example: an In the Money request is in flight and the
        // user taps Out of Money; isFirstTab becomes false, it no longer equals the captured true,
        // and the late rows are not drawn into the other tab.
        final boolean reqFirstTab = isFirstTab;
        // viewSwitch is null after a tab switch, so the loading text is shown only on a refresh of
        // the same tab.
        if (viewSwitch != null) {
            viewSwitch.setDisplayedChild(0);
            tvLoad.setText(getString(R.string.stdLoad));
        }

        VolleyRequestJsonArray jsonArrayRequest = new VolleyRequestJsonArray(Request.Method.POST,
                url,data, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array)
            {
                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                if (reqFirstTab != isFirstTab)
                    return;

                // Views are looked up lazily by tab: ids ending in 1 belong to the In the Money
                // page and ids ending in 2 to the Out of Money page.
                if (viewSwitch == null) {
                    if (isFirstTab) {
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                        listView = (ListView) getActivity().findViewById(R.id.listView1);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                    } else {
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                        listView = (ListView) getActivity().findViewById(R.id.listView2);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                    }
                }

                if (array.toString() == null || array.toString().equals("")) {
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    // The empty state uses swipe_view11 or swipe_view21, while the list state
                    // further down uses swipe_view12 or swipe_view22, so the refresh listener is
                    // attached to the layout of the child being displayed.
                    if (isFirstTab)
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    else
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                    int color = Color.parseColor("#ee8b0a");
                    if (swipeView != null) {
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragBearish.this);
                    }
                    return;
                }

                JsonReader jsonReader = new JsonReader();
                // Rows are parsed from the array's string form; a null or empty result falls
                // through to the empty-state branch below.
                list = jsonReader.fetchBullBear(array.toString());

                if (list != null && list.size() != 0)
                {
                    // Marking items which are added as Fav
                    LinkedHashMap<String, GetSetSymbol> favMap = appObj != null ? appObj.favMap : null;
                    if (favMap != null && favMap.size() != 0) { // Checking is any Fav exist
                        for (int i = 0; i < list.size(); i++) {
                            GetSetBullBear optObj = list.get(i);
                            String key = optObj.getKey();
                            if (favMap.containsKey(key)) {
                                optObj.setStar(true);
                                list.set(i, optObj);
                            }
                        }
                    }}
                else {
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if (isFirstTab)
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    else
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                    int color = Color.parseColor("#ee8b0a");
                    if (swipeView != null) {
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragBearish.this);
                    }
                    return;
                }

                // A new adapter is built for every fetch. Clearing the old adapter first detaches
                // it from the list before the replacement is set and the switcher flips to the
                // list child.
                if (isFirstTab)
                {
                    listView.setAdapter(null);
                    adapterIN = new ILBA_BullBearIN(getActivity(),list,listView);
                    listView.setAdapter(adapterIN);
                    viewSwitch.setDisplayedChild(1);
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
                }

                else
                {
                    listView.setAdapter(null);
                    adapterON = new ILBA_BullBearON(getActivity(),list,listView);
                    listView.setAdapter(adapterON);
                    viewSwitch.setDisplayedChild(1);
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
                }

                // The same orange colour and refresh listener are applied whichever tab was drawn;
                // findViewById can return null, hence the check.
                if (swipeView != null) {
                    int color = Color.parseColor("#ee8b0a");
                    swipeView.setColorSchemeColors(color);
                    swipeView.setOnRefreshListener(FragBearish.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                if (reqFirstTab != isFirstTab)
                    return;

                // On an error the tab's views are looked up again unconditionally, and the tab is
                // shown in its empty state, so a failed request looks the same as no data.
                if (isFirstTab) {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                    listView = (ListView) getActivity().findViewById(R.id.listView1);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                } else {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                    listView = (ListView) getActivity().findViewById(R.id.listView2);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                }

                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if (isFirstTab)
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    else
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                    int color = Color.parseColor("#ee8b0a");
                    if (swipeView != null) {
                        swipeView.setColorSchemeColors(color);
                        swipeView.setOnRefreshListener(FragBearish.this);
                    }
            }
        });
        addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Only page selection matters; the scroll callbacks are left empty.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int currentTab) {
            onTabClick(currentTab);
        }
    }

    /**
     * Positions 0 and 1 replay the tab buttons' clicks; other positions cannot occur with the
     * two-page adapter.
     */
    private void onTabClick(int numPage)
    {
        switch (numPage)
        {
            case 0:
                inMoney.performClick();
                break;

            case 1:
                outMoney.performClick();
                break;
        }
    }

    /******************************************* PAGER ADAPTER CLASS*********************************************************************************/
    class CustomAdapter extends PagerAdapter
    {

        /**
         * The adapter serves exactly two pages: position 0 inflates pagercontent1 and position 1
         * pagercontent2, and callBearish later finds their views by id through the activity.
         */
        Context context;
        LayoutInflater inflater;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by their root view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // view stays null only for a position other than 0 or 1, which getCount rules out.
            View view = null;
            switch (position)
            {
                case 0:
                    view = inflater.inflate(R.layout.pagercontent1, container, false);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.pagercontent2, container, false);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager to treat every page as changed on
            // notifyDataSetChanged, so pages are destroyed and rebuilt rather than kept.
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is cast to LinearLayout, so both page layouts need a LinearLayout as
            // their root.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Background variant of callBearish: params[0] is the URL and params[1] the body, posted with
     * HttpFetch.postJsonUrl off the main thread, and the result is rendered on the main thread
     * with the same empty-state, favourite and adapter steps.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in callBearish, the loading text appears only when the tab's views are already
            // resolved.
            if (viewSwitch != null) {
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpFetch fetchObj = new HttpFetch();
            // The response string is kept in a field as well as returned to onPostExecute.
            response = fetchObj.postJsonUrl(params[0], params[1]);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            if (viewSwitch == null) {
                if (isFirstTab) {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                    listView = (ListView) getActivity().findViewById(R.id.listView1);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                } else {
                    viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                    listView = (ListView) getActivity().findViewById(R.id.listView2);
                    tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                }
            }

            // A null or blank body shows the empty state with the tab's empty-state swipe layout.
            if (s == null || s.equals("")) {
                tvLoad.setText(getString(R.string.looks_like_no_data));
                viewSwitch.setDisplayedChild(0);
                if (isFirstTab)
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                else
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragBearish.this);
                return;
            }

            JsonReader jsonReader = new JsonReader();
            list = jsonReader.fetchBullBear(s);

            if (list != null && list.size() != 0)
            {
                // Marking items which are added as Fav
                LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
                if (favMap != null && favMap.size() != 0) { // Checking is any Fav exist
                    for (int i = 0; i < list.size(); i++) {
                        GetSetBullBear optObj = list.get(i);
                        String key = optObj.getKey();
                        if (favMap.containsKey(key)) {
                            optObj.setStar(true);
                            list.set(i, optObj);
                        }
                    }
                }}
            else {
                tvLoad.setText(getString(R.string.looks_like_no_data));
                viewSwitch.setDisplayedChild(0);
                if (isFirstTab)
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                else
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(FragBearish.this);
                return;
            }

            if (isFirstTab)
            {
                listView.setAdapter(null);
                adapterIN = new ILBA_BullBearIN(getActivity(),list,listView);
                listView.setAdapter(adapterIN);
                viewSwitch.setDisplayedChild(1);
                swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
            }

            else
            {
                listView.setAdapter(null);
                adapterON = new ILBA_BullBearON(getActivity(),list,listView);
                listView.setAdapter(adapterON);
                viewSwitch.setDisplayedChild(1);
                swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
            }

            int color = Color.parseColor("#ee8b0a");
            swipeView.setColorSchemeColors(color);
            swipeView.setOnRefreshListener(FragBearish.this);
        }
    }

    @Override
    public void onRefresh()
    {
        // The spinner stays visible for one second, then is stopped and the current tab is fetched
        // again; the detachment and visibility checks run inside the delayed task because the
        // fragment can go away during the wait.
        swipeView.postDelayed(new Runnable() {
            @Override public void run() {
                swipeView.setRefreshing(false);

                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;

                if (isFirstTab)
                    callGetDataIN();
                else
                    callGetDataOUT();

                // A new ColHeads is bound to the same header view with this fragment as the click
                // target, as in init.
                new ColHeads(getActivity().findViewById(R.id.colHeadBB), -1, FragBearish.this);
            }
        }, 1000);
    }

    /**************************** SORTING  ********************************************************************/
    @Override
    public void onColClick(int colId, boolean isAscending) {
        // Column 0 sorts by symbol, 1 by bid price, 2 by return; ascending maps to type 0 and
        // descending to type 1, and other columns are ignored.
        switch (colId) {
            case 0:
                if (isAscending)
                    sortSym(0);
                else
                    sortSym(1);
                break;

            case 1:
                if (isAscending)
                    sortBidPrice(0);
                else
                    sortBidPrice(1);
                break;

            case 2:
                if (isAscending)
                    sortReturn(0);
                else
                    sortReturn(1);
                break;

        }
    }

    /**
     * Sorts by symbol with a decorate-sort-undecorate pass: each GetSetSort keeps the row's symbol
     * and original index, SortArrayList.sort with key 0 orders them by name, and the rows are
     * rebuilt from the saved indexes. Example: symbols [C, A, B] sorted ascending give indexes 1,
     * 2, 0, so the list becomes rows 1, 2, 0.
     */
    private void sortSym(int type) {

        // Nothing to sort before the first successful fetch.
        if (list == null)
            return;

        SortArrayList sortArr = new SortArrayList();
        for (int i = 0; i < list.size(); i++) {
            GetSetBullBear data = list.get(i);
            GetSetSort sort = new GetSetSort();
            sort.setName(data.getSymbol());
            sort.setIndex(i);
            sortArr.add(sort);
        }

        if (type == 0)
            sortArr = sortArr.sort(0, true);

        else if (type == 1)
            sortArr = sortArr.sort(0, false);

        // Rows are copied out first because writing into list while still reading it by old index
        // would pick up rows that were already moved.
        ArrayList<GetSetBullBear> listCopy = new ArrayList<>();

        for (int i = 0; i < sortArr.size(); i++) {
            int pos = sortArr.get(i).getIndex();
            GetSetBullBear xYObj = list.get(pos);
            listCopy.add(xYObj);
        }
        // The existing list object is refilled rather than replaced, so the list field and
        // anything else holding the same reference see the new order.
        list.clear();
        list.addAll(listCopy);
        notifyAdapter();
    }

    /**
     * Same index-based reordering as sortSym, but on the numeric bid price, which
     * SortArrayList.sort compares under key 1.
     */
    private void sortBidPrice(int type) {

        if (list == null)
            return;

        SortArrayList sortArr = new SortArrayList();
        for (int i = 0; i < list.size(); i++) {
            GetSetBullBear data = list.get(i);
            GetSetSort sort = new GetSetSort();
            sort.setdValue(data.getBidPrc());
            sort.setIndex(i);
            sortArr.add(sort);
        }

        if (type == 0)
            sortArr = sortArr.sort(1, true);

        else if (type == 1)
            sortArr = sortArr.sort(1, false);

        ArrayList<GetSetBullBear> listCopy = new ArrayList<>();

        for (int i = 0; i < sortArr.size(); i++) {
            int pos = sortArr.get(i).getIndex();
            GetSetBullBear xYObj = list.get(pos);
            listCopy.add(xYObj);
        }
        list.clear();
        list.addAll(listCopy);
        notifyAdapter();
    }

    /**
     * Same as sortBidPrice, keyed on the row's return percentage.
     */
    private void sortReturn(int type) {

        if (list == null)
            return;

        SortArrayList sortArr = new SortArrayList();
        for (int i = 0; i < list.size(); i++) {
            GetSetBullBear data = list.get(i);
            GetSetSort sort = new GetSetSort();
            sort.setdValue(data.getReturnP());
            sort.setIndex(i);
            sortArr.add(sort);
        }

        if (type == 0)
            sortArr = sortArr.sort(1, true);

        else if (type == 1)
            sortArr = sortArr.sort(1, false);

        ArrayList<GetSetBullBear> listCopy = new ArrayList<>();

        for (int i = 0; i < sortArr.size(); i++) {
            int pos = sortArr.get(i).getIndex();
            GetSetBullBear xYObj = list.get(pos);
            listCopy.add(xYObj);
        }
        list.clear();
        list.addAll(listCopy);
        notifyAdapter();
    }

    /**
     * The current tab's adapter gets the reordered list; if no adapter has been made for that tab
     * yet, one is created on the same list and set on the list view.
     */
    private void notifyAdapter() {
        if (isFirstTab) {
            if (adapterIN == null) {
                adapterIN = new ILBA_BullBearIN(getActivity(), list, listView);
                listView.setAdapter(adapterIN);
            } else
                adapterIN.datasetChange(list);
        } else {
            if (adapterON == null) {
                adapterON = new ILBA_BullBearON(getActivity(), list, listView);
                listView.setAdapter(adapterON);
            } else
                adapterON.datasetChange(list);
        }
    }

    /*********************************************************** FOR TWO LEG ORDER ********************************************************************/
    private void showOrderEntry(final GetSetBullBear object)
    {
        // Closes the loading dialog from callFutSym before anything else, so even the error path
        // below leaves no spinner behind.
        dialog.dismiss();
        if (getActivity() == null) return;

        // All three symbols are needed: the option for leg 2, the future and equity for the leg-1
        // choice; FetchSym leaves a symbol null when its lookup returned nothing.
        if (eqSymObj == null || futSymObj == null || optSymObj == null) {
            new StatUI(getActivity()).createOneBtnDialog(true, "Error fetching data! Please try again").show();
            return;
        }

        // Local formatter with the same pattern as the field df, used for the option price below.
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_entry1);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.ivCloseTLO).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });

        // Title follows the tab the row came from.
        String title;
        if (!isFirstTab)
            title = "Covered Put" + " Out of Money";
        else
            title = "Covered Put" + " In the Money";

        ((TextView) dialog.findViewById(R.id.tvTitleTLO)).setText(title);

        // Leg 1, the future or equity, is labelled Sell with a red frame.
        TextView tvAction1 = (TextView) dialog.findViewById(R.id.tvAction1TLO);
        String action1 = "Sell";
        tvAction1.setText(action1);
        tvAction1.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
        dialog.findViewById(R.id.llLeg1TLO).setBackgroundResource(R.drawable.rounded_rectangle_red);

        ((TextView) dialog.findViewById(R.id.tvSymbol2TLO)).setText(optSymObj.getSymShort());

        // The local names do not follow the view ids: etQtyL1 and etPriceL1 are the option leg's
        // quantity and price (ids …L2TLO), etQty1 is the leg-1 quantity, and etQtyL2 is the leg-1
        // price field (etPriceL1TLO).
        final EditText etQtyL1 = (EditText) dialog.findViewById(R.id.etQtyL2TLO);
        final EditText etQty1 = (EditText) dialog.findViewById(R.id.etQty1TLO);
        final EditText etPriceL1 = (EditText) dialog.findViewById(R.id.etPriceL2TLO);
        final EditText etQtyL2 = (EditText) dialog.findViewById(R.id.etPriceL1TLO);

        // Counter
        View ivNegPrcL1 = dialog.findViewById(R.id.negPrc2TLO);
        View ivPosPrcL1 = dialog.findViewById(R.id.posPrc2TLO);
        View ivNegPrcL2 = dialog.findViewById(R.id.negPrc1TLO);
        View ivPosPrcL2 = dialog.findViewById(R.id.posPrc1TLO);

        View ivNegQtyL1 = dialog.findViewById(R.id.negQty2TLO);
        View ivPosQtyL1 = dialog.findViewById(R.id.posQty2TLO);
        View ivNegQtyL2 = dialog.findViewById(R.id.negQty1TLO);
        View ivPosQtyL2 = dialog.findViewById(R.id.posQty1TLO);

        // Each leg starts at one lot of its own contract and the quantity fields are disabled, so
        // quantities change only through the plus and minus buttons; the option price starts at
        // the row's bid price with two decimals.
        etQtyL1.setText(optSymObj.getLotSize() + "");
        etQty1.setText(futSymObj.getLotSize() + "");
        etQty1.setEnabled(false);
        etQtyL1.setEnabled(false);
        etPriceL1.setText(df.format(object.getBidPrc()));

        // spOrdTypeL1 drives the option leg's order type (…Leg2TLO) and spOrdTypeL2 drives leg 1
        // (…Leg1TLO); both share one adapter built from R.array.ordTypeLO.
        final Spinner spOrdTypeL1 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg2TLO);
        final Spinner spOrdTypeL2 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg1TLO);

        ArrayAdapter<CharSequence> adapterSegment = ArrayAdapter.createFromResource(getActivity(), R.array.ordTypeLO, R.layout.sp_tl_order);
        adapterSegment.setDropDownViewResource(R.layout.splist_tlorder1);
        spOrdTypeL1.setAdapter(adapterSegment);
        spOrdTypeL2.setAdapter(adapterSegment);

        // Each spinner's tag stores its selected position and validate reads it; the initial 0
        // makes the price-entry case the default before any selection event arrives.
        spOrdTypeL1.setTag(0);
        spOrdTypeL1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 keeps the option price and its step buttons enabled; position 1
                // clears and disables them, and validate then submits the option leg with "Market"
                // in place of a price.
                switch (position)
                {
                    case 0:
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(true);
                        break;

                    case 1:
                        ((EditText) dialog.findViewById(R.id.etPriceL2TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spOrdTypeL2.setTag(0);
        spOrdTypeL2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // Same handling for the leg-1 price field and its step buttons (…L1TLO / …1TLO).
                switch (position)
                {
                    case 0:
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(true);
                        break;

                    case 1:
                        ((EditText) dialog.findViewById(R.id.etPriceL1TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Leg 1 can be the future (position 0) or the underlying equity (position 1). The choice
        // sets isEquity and restarts the price pollers, so the LTP labels and the one-time price
        // prefill follow the new leg.
        final Spinner spSym = (Spinner) dialog.findViewById(R.id.spSymbol1TLO);
        String[] nameArray = new String[]{futSymObj.getSymShort(), eqSymObj.getSymShort()};
        ArrayAdapter sAdapter = new ArrayAdapter(getActivity(), R.layout.sp_name_tlo, nameArray);
        sAdapter.setDropDownViewResource(R.layout.splist_tlorder);
        spSym.setAdapter(sAdapter);
        spSym.setTag(0);
        spSym.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position)
                {
                    case 0:
                        isEquity = false;
                        break;

                    case 1:
                        isEquity = true;
                        break;
                }
                // createThreadSvc shuts down the previous executor before starting new pollers, so
                // re-selecting does not leave two sets running.
                createThreadSvc();
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Label fields the pollers write through updateLtp: spot price, leg-1 LTP and leg-2 LTP.
        tvSpot = (TextView) dialog.findViewById(R.id.tvSpotPrcTLO);
        tvLtp1 = (TextView) dialog.findViewById(R.id.tvLTPL1_LTO);
        tvLtp2 = (TextView) dialog.findViewById(R.id.tvLTPL2_LTO);

        // When either quantity field loses focus its text is copied to the other one, so both legs
        // keep the same quantity.
        etQty1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = etQty1.getText().toString().trim();
                    etQtyL1.setText(qty);
                }
            }
        });

        etQtyL1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = etQtyL1.getText().toString().trim();
                    etQty1.setText(qty);
                }
            }
        });

        // Argument order maps onto OnSignClick's (etQty1, etPrc1, etQty2, etPrc2): leg-1 quantity,
        // leg-1 price, option quantity, option price. The …1TLO buttons therefore step leg 1 and
        // the …2TLO buttons step the option leg.
        OnSignClick onSign = new OnSignClick(etQty1, etQtyL2, etQtyL1, etPriceL1);
        ivNegQtyL1.setOnClickListener(onSign);
        ivPosQtyL1.setOnClickListener(onSign);
        ivNegPrcL2.setOnClickListener(onSign);
        ivPosPrcL2.setOnClickListener(onSign);

        ivNegQtyL2.setOnClickListener(onSign);
        ivPosQtyL2.setOnClickListener(onSign);
        ivNegPrcL1.setOnClickListener(onSign);
        ivPosPrcL1.setOnClickListener(onSign);

        // Submit
        dialog.findViewById(R.id.btnSubmitTLO).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        // Any dismissal, whether by button, back or an outside touch, fires the listener below and
        // stops the pollers.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                killThreadSvc();
            }
        });

        dialog.show();
        // Polling starts after the dialog is shown, since the pollers write into this dialog's
        // fields.
        createThreadSvc();
    }

    /**
     * Builds one LTP request per symbol: exchange and segment ids from ESI_Master and a
     * one-element JSON array of the security id, turned into [url, body] by
     * StatMethod.fetchTlParams. The equity poller is given the instrument "EQ"; the other two take
     * theirs from the symbol.
     */
    private void createThreadSvc()
    {
        // Fetching Options LTP by API
        String[] ltpBodyParams;
        ESI_Master masterObj = new ESI_Master();
        int exch = masterObj.getExchID(optSymObj.getExch());
        int seg = masterObj.getSegID(optSymObj.getExch(), optSymObj.getSeg());
        JSONArray jsonArr = new JSONArray();
        jsonArr.put(optSymObj.getSecID());
        ltpBodyParams = StatMethod.fetchTlParams(exch, seg, jsonArr);
        FetchLtp objOptLtp = new FetchLtp(optSymObj.getExch(),optSymObj.getSeg(),optSymObj.getSecID(),optSymObj.getInst(),ltpBodyParams);

        // Fetching Equity LTP by API
        exch = masterObj.getExchID(eqSymObj.getExch());
        seg = masterObj.getSegID(eqSymObj.getExch(), eqSymObj.getSeg());
        JSONArray jsonArr2 = new JSONArray();
        jsonArr2.put(eqSymObj.getSecID());
        ltpBodyParams = StatMethod.fetchTlParams(exch, seg, jsonArr2);
        FetchLtp objEqLtp = new FetchLtp(eqSymObj.getExch(),eqSymObj.getSeg(),eqSymObj.getSecID(),"EQ",ltpBodyParams);

        // Fetching Futures LTP by API
        exch = masterObj.getExchID(futSymObj.getExch());
        seg = masterObj.getSegID(futSymObj.getExch(), futSymObj.getSeg());
        JSONArray jsonArr1 = new JSONArray();
        jsonArr1.put(futSymObj.getSecID());
        ltpBodyParams = StatMethod.fetchTlParams(exch, seg, jsonArr1);
        FetchLtp objFutLtp = new FetchLtp(futSymObj.getExch(),futSymObj.getSeg(),futSymObj.getSecID(),futSymObj.getInst(),ltpBodyParams);

        // shutdownNow interrupts the running pollers, whose loops end on the interrupt, before the
        // new pool is made.
        if (tlThreadSvc != null)
            tlThreadSvc.shutdownNow();
        // Three threads, so the future, option and equity pollers run side by side; with fewer
        // threads, one poller's endless loop would keep another from starting.
        tlThreadSvc = new ScheduledThreadPoolExecutor(3);
        tlThreadSvc.submit(objFutLtp);
        tlThreadSvc.submit(objOptLtp);
        tlThreadSvc.submit(objEqLtp);
    }

    /**
     * Polls one symbol's last traded price until its thread is interrupted. Each round posts
     * ltpParams, parses the reply with readTl for its segment, and on the UI thread routes the
     * price found under its security id to the spot, leg-1 or leg-2 label.
     */
    private class FetchLtp extends Thread
    {
        HashMap<String, GetSetTL> map;
        String exch="",seg="",secID="",inst="";
        String[] ltpParams;
        /**
         * Set until the first reply is handled on the UI thread, so the price fields are prefilled
         * at most once per poller.
         */
        boolean isFirst = true;

        public FetchLtp(String exch,String seg,String secID,String inst,String[] ltpParams)
        {
            this.exch = exch;
            this.seg = seg;
            this.secID = secID;
            this.inst = inst;
            this.ltpParams = ltpParams;
        }

        @Override
        public void run()
        {
            super.run();
            try {
                while (!Thread.currentThread().isInterrupted()) {

                    Log.e(TAG,"FetchLtp======" + exch + "====" + seg);

                    HttpFetch fetchObj = new HttpFetch();
                    String response =fetchObj.postJsonUrlI(ltpParams[0], ltpParams[1]);

                    // A blank response skips this round, and the instrument is polled again
                    // after the same wait.
                    if (response == null || response.equals("")) {
                        // A blank reply skips parsing and waits the same interval as a successful
                        // round.
                        Thread.sleep(StatVar.sleeper + 2000);
                        continue;
                    }

                    JsonReader jsonReader = new JsonReader();
                    map = jsonReader.readTl(response,seg);
                    // If the fragment has detached, getActivity() returns null here, and the
                    // exception, caught below, ends this poller.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (map == null || map.size() == 0)
                                return;

                            try {
                                GetSetTL objTL =   map.get(secID);
                                // Segment "E" (equity) updates the spot label, and also the leg-1
                                // label when equity is chosen. Segment "D" updates leg 1 for a
                                // future while the future is chosen, and leg 2 for an option.
                                switch (seg)
                                {
                                    case "E":
                                        updateLtp(0,objTL.getLtp());
                                        if (isEquity)
                                            updateLtp(1,objTL.getLtp());
                                        break;

                                    case "D":
                                        if (inst.startsWith("FUT") && !isEquity)
                                            updateLtp(1,objTL.getLtp());
                                        else if (inst.startsWith("OPT"))
                                            updateLtp(2,objTL.getLtp());
                                        break;
                                }

                                // Prefill the price fields once with the first LTP received
                                if (isFirst)
                                {
                                    // The prefill follows the same routing: equity fills the leg-1
                                    // price when equity is chosen, a future fills it when the
                                    // future is chosen, and any other "D" instrument fills the
                                    // option price. isFirst is cleared even when nothing was
                                    // filled, for example an equity tick while the future is
                                    // chosen.
                                    switch (seg)
                                    {
                                        case "E":
                                            if (isEquity)
                                                ((EditText) dialog.findViewById(R.id.etPriceL1TLO)).setText(objTL.getLtp());
                                            break;

                                        case "D":
                                            if (inst.startsWith("FUT")) {
                                                if (!isEquity)
                                                    ((EditText) dialog.findViewById(R.id.etPriceL1TLO)).setText(objTL.getLtp());
                                            }
                                            else
                                                ((EditText) dialog.findViewById(R.id.etPriceL2TLO)).setText(objTL.getLtp());

                                            break;
                                    }
                                    isFirst = false;
                                }
                            }
                            catch (Exception e){
                                Log.e("runOnUiThread",e.toString());
                            }
                        }
                    });

                    // The wait is StatVar.sleeper plus 2000 ms, slept in 500 ms steps; for
                    // example, with sleeper at 1000 the loop sleeps six times, 3000 ms in all.
                    int sleepTime = StatVar.sleeper + 2000;
                    for (int i = 0; i < sleepTime; i = i + 500)
                        Thread.sleep(500);
                }
            }
            catch (InterruptedException e){
                Log.e(TAG,e.toString());
            }
            catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }
    }

    /**
     * 0 is the spot price, 1 the leg-1 LTP and 2 the leg-2 LTP; the labels belong to the current
     * order dialog, and failures are reported instead of thrown back to the poller.
     */
    private void updateLtp(int numText,String value)
    {
        try {
            switch (numText)
            {
                case 0:
                    tvSpot.setText(value);
                    break;

                case 1:
                    tvLtp1.setText(value);
                    break;

                case 2:
                    tvLtp2.setText(value);
                    break;
            }
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Stops all three pollers; a call before any pool exists does nothing.
     */
    private void killThreadSvc() {
        if (tlThreadSvc != null)
            tlThreadSvc.shutdownNow();
    }

    private void refreshAPI()
    {
        if (tlThreadSvc != null)
            tlThreadSvc.shutdownNow();

        apiThreadSvc = Executors.newSingleThreadExecutor();
        apiThreadSvc.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {



                return null;
            }
        });
    }

    /******************** Validate Order Entry ************************************************/
    private void validate()
    {
        // Checks the order form and, if it passes, opens the preview. The symbol spinner's tag
        // chooses leg 1: 0 is the future, 1 the equity.
        FragmentActivity objAct = getActivity();
        int pos = (int) dialog.findViewById(R.id.spSymbol1TLO).getTag();
        GetSetSymbol symObj = futSymObj;
        boolean isFut = true;

        if (pos == 1) {
            symObj = eqSymObj;
            isFut = false;
        }

        // Here the names match the ids: etQtyL1 is leg 1's quantity and etQtyL2 the option's,
        // unlike the locals in showOrderEntry.
        EditText etQtyL1 = (EditText) dialog.findViewById(R.id.etQty1TLO);
        EditText etQtyL2 = (EditText) dialog.findViewById(R.id.etQtyL2TLO);
        EditText etPriceL1 = (EditText) dialog.findViewById(R.id.etPriceL1TLO);
        EditText etPriceL2 = (EditText) dialog.findViewById(R.id.etPriceL2TLO);

        String qty1 = etQtyL1.getText().toString().trim();
        String qty2 = etQtyL2.getText().toString().trim();

        // A blank or literal "0" quantity is rejected for either leg, with focus moved to the
        // offending field.
        if(qty1.equals("") || qty1.equals("0")){
            showDialog("Quantity cannot be blank !");
            etQtyL1.requestFocus();
            return;
        }

        if(qty2.equals("") || qty2.equals("0")){
            showDialog("Quantity cannot be blank !");
            etQtyL2.requestFocus();
            return;
        }

        // Lot multiples are enforced for the future and the option but not for the equity leg.
        // Example: with lot size 50, 100 passes and 75 shows "Quantity should be multiple of 50
        // !".
        long lotSize = Long.parseLong(qty1);
        if (isFut && (lotSize % symObj.getLotSize() != 0)) {
            showDialog("Quantity should be multiple of " + symObj.getLotSize() + " !");
            etQtyL1.requestFocus();
            return;
        }

        lotSize = Long.parseLong(qty2);
        if (lotSize % optSymObj.getLotSize() != 0) {
            showDialog("Quantity should be multiple of " + optSymObj.getLotSize() + " !");
            etQtyL2.requestFocus();
            return;
        }

        // The order type spinner's tag decides: 0 means the entered price is used, any other value
        // sends the text "Market", which createOrder turns into a MARKET price type.
        String ordType1 = "Market";
        if ((int) dialog.findViewById(R.id.spOrdTypeLeg1TLO).getTag() == 0) {
            ordType1 = etPriceL1.getText().toString().trim();
            double tickSize = symObj.getTickSize();
            String inst = symObj.getInst();
            // Price must be present and non-zero, and when the symbol has a positive tick size
            // StatMethod.decimalCheck also validates it for that instrument; a failure keeps the
            // form open with focus on the field.
            if (StatMethod.isZeroBlankNull(ordType1)) {
                showDialog("Please enter valid price!");
                etPriceL1.requestFocus();
                return;
            }

            if (tickSize > 0) {
                if (!StatMethod.decimalCheck(objAct, ordType1, inst, tickSize, false)) {
                    etPriceL1.requestFocus();
                    return;
                }
            }
        }

        String ordType2 = "Market";
        // Same price rules for the option leg, using the option's tick size and instrument.
        if ((int) dialog.findViewById(R.id.spOrdTypeLeg2TLO).getTag() == 0) {
            ordType2 = etPriceL2.getText().toString().trim();
            double tickSize = optSymObj.getTickSize();
            String inst = optSymObj.getInst();
            if (StatMethod.isZeroBlankNull(ordType2)) {
                showDialog("Please enter valid price!");
                etPriceL2.requestFocus();
                return;
            }

            if (tickSize > 0) {
                if (!StatMethod.decimalCheck(objAct, ordType2, inst, tickSize, false)) {
                    etPriceL2.requestFocus();
                    return;
                }
            }
        }

        showPreviewDialog(symObj,qty1, ordType1,optSymObj,qty2, ordType2);
    }

    /**
     * Shows a one-button dialog and returns it so callers can attach listeners if needed.
     */
    private Dialog showDialog(String msg) {
        Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
        dialog.show();
        return dialog;
    }

    /*********************************************************** PREVIEW ********************************************************************/
    private void showPreviewDialog(final GetSetSymbol futSymObj, final String qty, final String price1,final GetSetSymbol optSymObj, final String qty2, final String price2)
    {
        // Dismissing the entry form also fires its dismiss listener, which stops the price
        // pollers. futSymObj here is leg 1's symbol, which may be the equity, and it shadows the
        // field of the same name.
        dialog.dismiss();

        final Activity objAct = getActivity();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_preview);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.ivCloseTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });

        // Back discards the entry and reruns callFutSym for the last broadcast row, which reloads
        // the symbols and reopens the form with its default quantities and prices.
        dialog.findViewById(R.id.ivBackTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;

                callFutSym(object);
            }
        });

        ((TextView) dialog.findViewById(R.id.tvSymbol1LTP)).setText(futSymObj.getSymShort());
        TextView tvAction1 = (TextView) dialog.findViewById(R.id.tvAction1TLP);
        String action1 = "Sell";
        tvAction1.setText(action1);
        tvAction1.setTextColor(ContextCompat.getColor(objAct,R.color.red));
        dialog.findViewById(R.id.llLeg1TLP).setBackgroundResource(R.drawable.rounded_rectangle_red);
        ((TextView) dialog.findViewById(R.id.tvQtyL1_LTP)).setText(qty);
        ((TextView) dialog.findViewById(R.id.tvPriceL1_LTP)).setText(price1);

        ((TextView) dialog.findViewById(R.id.tvSymbol2LTP)).setText(optSymObj.getSymShort());
        ((TextView) dialog.findViewById(R.id.tvQtyL2_LTP)).setText(qty2);
        ((TextView) dialog.findViewById(R.id.tvPriceL2_LTP)).setText(price2);

        // Only the confirm button places the orders; close and back drop this preview without
        // sending anything.
        dialog.findViewById(R.id.btnConfirmLTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createOrder(futSymObj,qty, price1,optSymObj,qty2, price2);
            }
        });


        dialog.show();
    }

    /*********************************************************** PLACE ORDER ********************************************************************/
    private void createOrder(GetSetSymbol futSymObj,String qty1, String price1,GetSetSymbol optSymObj,String qty2,String price2)
    {
        // The loading dialog is shared by both legs, and whichever leg's response is handled first
        // dismisses it.
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialog.show();
        // Leg-1 state is reset before sending, so a success from an earlier order cannot show up
        // in this order's message.
        check1 = false;
        orderno1 = "";

        Activity objAct = getActivity();
        String evsAction = getString(R.string.bullish_covered_call);
        StatMethod.sendEvent(objAct,evsAction,objAct.getString(R.string.trade));
        String trdType;
        String mktPro = "NA", sqOffFlg = "N";
        String clientID = StatMethod.getStrPref(objAct, StatVar.accountID_Pref, StatVar.accountID_Pref);
        String uid = StatMethod.getStrPref(objAct, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String alias = StatMethod.getStrPref(objAct, StatVar.alias_pref, StatVar.alias_pref);
        String exchange = futSymObj.getExch();
        String segment = futSymObj.getSeg();
        String symbol;
        // Exchange codes for the order: currency segment "C" becomes "CDS", other non-equity
        // segments on an exchange starting with N or B become "NFO" or "BFO", and equity keeps its
        // exchange. Example: exchange "NSE" with segment "D" gives "NFO".
        if (segment.equalsIgnoreCase("C"))
            exchange = "CDS";
        else if (!segment.equalsIgnoreCase("E")) {
            if (exchange.startsWith("N"))
                exchange = "NFO";
            else if (exchange.startsWith("B"))
                exchange = "BFO";
        }

        symbol = futSymObj.getTradeSym();
        StatMethod.UTF_8(symbol);

        // Both legs are sent as sells ("S").
        String tag = "S";

        Date dt = new Date();
        // The date is formatted with the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String curDate = sdf.format(dt);

        // A price of "market" (any case) becomes price type MARKET with an empty price; anything
        // else is sent as a LIMIT order at that price.
        String priceType = "LIMIT";
        if (price1.equalsIgnoreCase("market")) {
            priceType = price1.toUpperCase();
            price1 = "";
        }

        // naicCode depends only on leg 1's exchange: "88" for bse, "010" for mcx, otherwise "000",
        // and leg 2 reuses the same value.
        String naicCode = "000";
        if (futSymObj.getExch().equalsIgnoreCase("bse"))
            naicCode = "88";
        else if (futSymObj.getExch().equalsIgnoreCase("mcx"))
            naicCode = "010";

        String auth = StatMethod.getStrPref(getActivity(),StatVar.encodedID_pref,StatVar.encodedID_pref);
        // The stored encoded id is passed as jsessionid in the PlaceOrder URL; both legs post to
        // this same URL.
        auth = Url.omneUrl("PlaceOrder?jsessionid=" + auth);

        trdType = "NRML";
        // Leg-1 order body: DAY validity, NRML product, no disclosed quantity or trigger price, no
        // after-market order and no square-off flag.
        JSONObject jsonObjBody = new JSONObject();
        try {
            jsonObjBody.put("s_prdt_ali", alias);
            jsonObjBody.put("uid", uid);
            jsonObjBody.put("actid", clientID);
            jsonObjBody.put("exch", exchange);
            jsonObjBody.put("Ttranstype", tag);
            jsonObjBody.put("Ret", "DAY");
            jsonObjBody.put("prctyp", priceType);
            jsonObjBody.put("qty", qty1);
            jsonObjBody.put("discqty", "0");
            jsonObjBody.put("TokenNo", futSymObj.getSecID());
            jsonObjBody.put("MktPro", mktPro);
            jsonObjBody.put("Price", price1);
            jsonObjBody.put("TrigPrice", "0");
            jsonObjBody.put("Pcode", "NRML");
            jsonObjBody.put("DateDays", "NA");
            jsonObjBody.put("AMO", "NO");
            jsonObjBody.put("PosSquareFlg", sqOffFlg);
            jsonObjBody.put("Tsym", symbol);
            jsonObjBody.put("naicCode", naicCode);
            jsonObjBody.put("orderSource", "M");
            jsonObjBody.put("userTag", "MOB");
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        String authKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        // The body is encrypted with RSACrypto and sent as "jData", alongside the stored key in
        // "jKey".
        RSACrypto rsaCrypto = new RSACrypto();
        String encrypted =rsaCrypto.encryptDataWithKey(getActivity(),jsonObjBody.toString());

        HashMap<String, String> map = new HashMap<>();
        map.put("jKey", authKey);
        map.put("jData", encrypted);

        // Fields are appended in a fixed order, ending with the strategy name, the tab, the leg
        // label and two empty entries.
        eventList1 = new ArrayList<>();
        eventList1.add(exchange);
        eventList1.add("D");
        eventList1.add(futSymObj.getSecID());
        eventList1.add(futSymObj.getTradeSym());
        eventList1.add(price1);
        eventList1.add(qty1);
        eventList1.add("0");
        eventList1.add("0");
        eventList1.add(trdType);
        eventList1.add(futSymObj.getTradeSym());
        eventList1.add(priceType);
        eventList1.add("sell");
        eventList1.add(uid);
        eventList1.add(auth);
        eventList1.add(curDate);
        eventList1.add("N");
        eventList1.add("new");
        eventList1.add(getString(R.string.bullish_covered_call));
        eventList1.add(isFirstTab ? "In the Money" : "Out the Money");
        eventList1.add("Leg 1 Order");
        eventList1.add("");
        eventList1.add("");

        // Leg 1 is queued before leg 2 is even built, and the two requests do not wait for each
        // other, so their responses can arrive in either order.
        callOrder1(auth, map);

        // Leg 2, the option, goes through the same exchange mapping as leg 1.
        String exchange2 = optSymObj.getExch();
        String segment2 = optSymObj.getSeg();
        if (segment2.equalsIgnoreCase("C"))
            exchange2 = "CDS";
        else if (!segment2.equalsIgnoreCase("E")) {
            if (exchange2.startsWith("N"))
                exchange2 = "NFO";
            else if (exchange2.startsWith("B"))
                exchange2 = "BFO";
        }

        String symbol2 = optSymObj.getTradeSym();
        StatMethod.UTF_8(symbol2);

        String priceType2 = "LIMIT";
        if (price2.equalsIgnoreCase("market")) {
            priceType2 = price2.toUpperCase();
            price2 = "";
        }

        trdType = "NRML";
        JSONObject jsonObjBody2 = new JSONObject();
        try {
            jsonObjBody2.put("s_prdt_ali", alias);
            jsonObjBody2.put("uid", uid);
            jsonObjBody2.put("actid", clientID);
            jsonObjBody2.put("exch", exchange2);
            jsonObjBody2.put("Ttranstype", "S");
            jsonObjBody2.put("Ret", "DAY");
            jsonObjBody2.put("prctyp", priceType2);
            jsonObjBody2.put("qty", qty2);
            jsonObjBody2.put("discqty", "0");
            jsonObjBody2.put("TokenNo", optSymObj.getSecID());
            jsonObjBody2.put("MktPro", mktPro);
            jsonObjBody2.put("Price", price2);
            jsonObjBody2.put("TrigPrice", "0");
            jsonObjBody2.put("Pcode", "NRML");
            jsonObjBody2.put("DateDays", "NA");
            jsonObjBody2.put("AMO", "NO");
            jsonObjBody2.put("PosSquareFlg", sqOffFlg);
            jsonObjBody2.put("Tsym", symbol2);
            jsonObjBody2.put("naicCode", naicCode);
            jsonObjBody2.put("orderSource", "M");
            jsonObjBody2.put("userTag", "MOB");
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        String authKey2 = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsaCrypto2 = new RSACrypto();
        String encrypted2 =rsaCrypto2.encryptDataWithKey(getActivity(),jsonObjBody2.toString());

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("jKey", authKey2);
        map2.put("jData", encrypted2);

        eventList2 = new ArrayList<>();
        eventList2.add(exchange2);
        eventList2.add("D");
        eventList2.add(optSymObj.getSecID());
        eventList2.add(optSymObj.getTradeSym());
        eventList2.add(price2);
        eventList2.add(qty2);
        eventList2.add("0");
        eventList2.add("0");
        eventList2.add(trdType);
        eventList2.add(optSymObj.getTradeSym());
        eventList2.add(priceType2);
        eventList2.add("sell");
        eventList2.add(uid);
        eventList2.add(auth);
        eventList2.add(curDate);
        eventList2.add("N");
        eventList2.add("new");
        eventList2.add(getString(R.string.bullish_covered_call));
        eventList2.add(isFirstTab ? "In the Money" : "Out the Money");
        eventList2.add("Leg 2 Order");
        eventList2.add("");
        eventList2.add("");

        // Leg 2 uses the same URL and key, with its own encrypted body.
        callOrder2(auth, map2);
    }

    private void callOrder1(String auth,HashMap<String, String> map)
    {
        // Handles the leg-1 reply: "stat" Not_Ok with "Session Expired" hands over to
        // StatMethod.sessionExpired, any other error is shown prefixed "Leg1 :", and Ok stores the
        // order number for the leg-2 message.
        VolleyStringRequestJobject jsObjRequest = new VolleyStringRequestJobject(Request.Method.POST, auth, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;

                        dialog.dismiss();

                        try {
                            String stat = response.getString("stat").trim();

                            if (stat.equalsIgnoreCase("Not_Ok"))
                            {
                                String errorMsg = response.getString("Emsg").trim();
                                // A session-expired reply hands over to StatMethod.sessionExpired.
                                // Any other error clears check1 and is shown to the user.
                                if (errorMsg.equalsIgnoreCase("Session Expired"))
                                    StatMethod.sessionExpired(getActivity());
                                else {
                                    check1 = false;
                                    showDialog("Leg1 : " + errorMsg);
                                }
                            }
                            else if (stat.equalsIgnoreCase("Ok"))
                            {
                                // Set so that callOrder2 includes the leg-1 number, but only if
                                // this reply is handled before leg 2's.
                                check1 = true;
                                orderno1 = response.getString("NOrdNo").trim();

                                if (eventList1 == null || eventList1.size() == 0)
                                    return;

                                String[] params = new String[eventList1.size()];
                                eventList1.toArray(params);
                            }
                        }
                        catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("order1Err==>  ", error.toString());
                dialog.dismiss();
                if (getActivity() == null) return;
                showDialog("Leg1 : " + getString(R.string.stdErrMsg));
            }
        }
        );

        addToRequestQueue(jsObjRequest);
    }

    /**
     * Rounds a price down to a multiple of tickSize; negatives become 0. The remainder is rounded
     * to two decimals, so a remainder that differs from the tick only by floating-point error
     * counts as exact. Example: 0.3 % 0.1 gives 0.09999999999999998, formatted as 0.10, which
     * equals the tick, so 0.3 is kept. Example: 101.23 with tick 0.05 leaves 0.03, so the result
     * is 2024 × 0.05, about 101.2.
     */
    private double getPrice(double orderPrice,double tickSize)
    {
        if (orderPrice < 0)
            orderPrice = 0;

        double mod = (orderPrice % tickSize);
        mod = (100 * mod) / 100;
        double rem = Double.valueOf(df.format(mod));

        // Round down to a multiple of the tick size
        if((rem == tickSize) || (rem == 0))
        {}
        else{
            int floor = (int)(orderPrice / tickSize);
            orderPrice = floor*tickSize;}
        return orderPrice;
    }

    private void callOrder2(String auth,HashMap<String, String> map)
    {
        // Handles the leg-2 reply and shows the combined result. On Ok the message lists the leg-1
        // number only if check1 is already set, and closing the result dialog moves Main to screen
        // 2.
        VolleyStringRequestJobject jsObjRequest = new VolleyStringRequestJobject(Request.Method.POST, auth, map,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (getActivity() == null)
                        return;
                    if (!isVisible())
                        return;

                    dialog.dismiss();

                    String stat,authKey;
                    try {
                        stat = response.getString("stat").trim();

                        if (stat.equalsIgnoreCase("Not_Ok"))
                        {
                            authKey = response.getString("Emsg").trim();

                            if (!authKey.equalsIgnoreCase("Session Expired")) {
                                dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, authKey);
                                dialogResult.show();
                                // A leg-2 error clears check1, so no later success message on this
                                // screen reuses the leg-1 state.
                                check1 = false;
                            }
                            else
                                StatMethod.sessionExpired(getActivity());
                        }
                        else if (stat.equalsIgnoreCase("Ok"))
                        {
                            String orderno2="";
                            orderno2 = response.getString("NOrdNo").trim();

                            String msg = "";
                            if (check1) {
                                msg = "Leg1 :Success!\nOrder received successfully.\nYour order number is \n" + orderno1 + "\n\n";
                            }

                            msg = msg + "Leg2 :Success!\nOrder received successfully.\nYour order number is \n" + orderno2 + "\n\n";

                            dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, msg);
                            dialogResult.show();
                            dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ((Main)getActivity()).goToScreen(2);
                                }
                            });

                            if (eventList2 == null || eventList2.size() == 0)
                                return;

                            String[] params = new String[eventList2.size()];
                            eventList2.toArray(params);
                        }
                    }
                    catch (Exception e)
                    {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("order2Err==>  ",error.toString());
                // The shared loading dialog is dismissed before the generic error message is
                // shown.
                dialog.dismiss();

                dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, getString(R.string.stdErrMsg));
                dialogResult.show();
            }
        }
        );

        addToRequestQueue(jsObjRequest);
    }

    private String checkResponseMsg(String response)
    {
        String msg = "";
        FragmentActivity objAct = getActivity();

        if (response == null || response.equals("")) {
            dialog.dismiss();
            dialog = new StatUI(objAct).createOneBtnDialog(true, getString(R.string.stdErrMsg));
            dialog.show();
            return null;
        }
        else if (!StatMethod.authCheck(objAct, response))
            return null;

        String detail;
        Document doc = StatMethod.getDomElement(response);
        try {
            if (response.contains("errormsg")) {
                detail = StatMethod.readErrMsg(doc, "omneputorder", "errormsg");
                msg = "Oops! Something went wrong..";
            }
            else if (response.contains("omneerror")) {
                detail = StatMethod.readErrMsg(doc, "omneputorder", "omneerror");
                msg = "Oops! Something went wrong..";
            }
            else if (response.contains("nestordernumber")) {
                Element elem = (Element) doc.getElementsByTagName("omneputorder").item(0);
                detail = "Order received successfully.\nYour order number is " + StatMethod.getValue(elem, "nestordernumber").trim();
                msg = "Success !";
            }
            else
                detail = getString(R.string.stdErrMsg);
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
            detail = "";
        }

        return msg + "\n" + detail;
    }

    /**
     * Handles the eight plus and minus buttons of the order form; price buttons step a price field
     * by the option's tick size and quantity buttons step a quantity field by the option's lot
     * size.
     */
    private class OnSignClick implements View.OnClickListener
    {
        EditText etQty1,etPrc1,etQty2,etPrc2;
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

        public OnSignClick(EditText etQty1,EditText etPrc1,EditText etQty2,EditText etPrc2)
        {
            this.etQty1 = etQty1;
            this.etPrc1 = etPrc1;
            this.etQty2 = etQty2;
            this.etPrc2 = etPrc2;
        }

        @Override
        public void onClick(View v)
        {
            String str;
            int id = v.getId();
            long oldVal, newVal, diff;

            double oldValue;

            int multiplier = 1;

            // Plus cases fall through into the minus cases, where the id check sets the multiplier
            // to -1 for the minus buttons; a new case placed between them would break this.
            switch (id) {
                case R.id.posPrc2TLO:
                case R.id.posPrc1TLO:
                    multiplier = 1;
                case R.id.negPrc2TLO:
                case R.id.negPrc1TLO:
                    if (id == R.id.negPrc2TLO
                            || id == R.id.negPrc1TLO)
                        multiplier = -1;

                    EditText editText = etPrc1;
                    if (id == R.id.posPrc2TLO
                            || id == R.id.negPrc2TLO)
                        editText = etPrc2;

                    // Unparsable text is reset to "0" and counts as 0; the value is snapped down
                    // with getPrice before stepping. Example: tick 0.05 and "101.23" with plus
                    // gives 101.2 + 0.05 = 101.25.
                    str = editText.getText().toString().trim();
                    oldValue = 0;
                    if (!str.equals(""))
                        try {
                            oldValue = Double.parseDouble(str);
                        } catch (Exception e) {
                            editText.setText("0");
                            StatMethod.sendCrashlytics(e);
                        }
                    oldValue = getPrice(oldValue, optSymObj.getTickSize());

                    if (multiplier == 1)
                        oldValue = oldValue + optSymObj.getTickSize();

                    else
                        oldValue = oldValue - optSymObj.getTickSize();

                    // Stepping below zero sets the field to "0" instead of a negative price.
                    if (multiplier == -1 && oldValue < 0) {
                        editText.setText("0");
                        return;
                    }

                    editText.setText("" + df.format(oldValue));
                    editText.setSelection(editText.length());
                    break;

                case R.id.posQty2TLO:
                case R.id.posQty1TLO:
                    multiplier = 1;
                case R.id.negQty2TLO:
                case R.id.negQty1TLO:
                    if (id == R.id.negQty2TLO
                            || id == R.id.negQty1TLO)
                        multiplier = -1;

                    // The pressed leg's field is updated first, the other leg follows it
                    EditText etQty = etQty1;
                    EditText etOther = etQty2;
                    if (id == R.id.posQty2TLO
                            || id == R.id.negQty2TLO) {
                        etQty = etQty2;
                        etOther = etQty1;
                    }
                    str = etQty.getText().toString().trim();

                    // Minus does nothing when the field already holds exactly one option lot.
                    if (multiplier == -1 && str.equalsIgnoreCase(optSymObj.getLotSize() + ""))
                        return;

                    oldVal = 0;
                    if (!str.equals(""))
                        oldVal = Long.parseLong(str);

                    if (multiplier == 1) {
                        diff = 0 + optSymObj.getLotSize();

                    } else {
                        diff = 0 - optSymObj.getLotSize();

                    }

                    // Steps by one option lot. A minus that would reach zero or below resets to
                    // one lot, and the result is copied to the other quantity field. Example: lot
                    // 50 turns "100" with minus into 50, and "30" with minus into -20, which
                    // becomes 50.
                    newVal = oldVal + diff;

                    if (multiplier == 1) {
                        if (newVal < 0)
                            newVal = 0;
                    }
                    else if (newVal <= 0)
                        newVal = optSymObj.getLotSize();

                    etQty.setText("" + newVal);
                    etQty.setSelection(etQty.length());
                    etOther.setText("" + newVal);

                    break;
            }
        }
    }

    private void showMyDialog(String msg) {
        Dialog dialog;
        dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
        dialog.show();
    }

    private class FetchFutSym extends AsyncTask<String,Void,String>
    {
        GetSetBullBear object;

        public FetchFutSym(GetSetBullBear object)
        {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ESI_Master masterObj = new ESI_Master();
            String exchStr = object.getExch();
            int exch = masterObj.getExchID(exchStr);
            int seg = masterObj.getSegID(exchStr,"E");
            String secID = object.getUnderlyingSecID();
            long secIdxCode = Long.parseLong(secID);
            String scripIdLst = "";

            JSONObject jsonObjBody = new JSONObject();
            try {
                jsonObjBody.put("Exch", exch);
                jsonObjBody.put("SecIdxCode", secIdxCode);
                jsonObjBody.put("Seg", seg);
                jsonObjBody.put("ScripIdLst", scripIdLst);
            }
            catch (Exception e){
                StatMethod.sendCrashlytics(e);
            }

            RequestHeader properties = new RequestHeader();
            String[] header = properties.createRequestHeader(117, jsonObjBody.toString(), Url.getQuotes());

            HttpFetch fetch = new HttpFetch();
            return fetch.postJsonUrl(header[0],header[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response == null || response.equals(""))
                return;

            JSONObject object1 = null;

            try {
                object1 = new JSONObject(response);
            }
            catch (Exception e){

            }

            if (object1 == null)
                return;

            JsonReader jsonReader = new JsonReader();
            GetSetFutSymbols objData= jsonReader.fetchSymFutData(object1);
            GetSetFutSymbols.GetSetFutData[] lstdata = objData.getArray();

            GetSetFutSymbols.GetSetFutData data=null;
            for ( int i = 0; i < lstdata.length; i++ )
            {
                data = lstdata[i];
                if (data.getExpDate().equalsIgnoreCase(object.getExpiry()))
                    i=lstdata.length;
            }

            ArrayList<String> dataList = new ArrayList<>();
            String[] params;
            ESI_Master masterObj = new ESI_Master();
            int exchId = masterObj.getExchID(object.getExch());
            int segId = masterObj.getSegID(object.getExch(),"E");
            params = StatMethod.fetchSymDetailParams(exchId,segId,object.getUnderlyingSecID());
            dataList.add(params[0]);dataList.add(params[1]);

            segId = masterObj.getSegID(object.getExch(),"D");
            params = StatMethod.fetchSymDetailParams(exchId,segId,object.getSecID());
            dataList.add(params[0]);dataList.add(params[1]);

            if (data != null) {
                params = StatMethod.fetchSymDetailParams(exchId, segId, data.getSecID());
                dataList.add(params[0]);
                dataList.add(params[1]);
            }

            String[] dataParams = new String[dataList.size()];
            dataList.toArray(dataParams);
            new FetchSym(object).execute(dataParams);
        }
    }

    /**
     * Loads symbol details for the order form in one background pass and then opens it. The
     * parameters are [url, body] pairs from callFutSym: equity first, then the option, then the
     * future when one was found.
     */
    private class FetchSym extends AsyncTask<String,Void,String>
    {
        GetSetBullBear object;
        String eqResponse="",futResponse="",optResponse="";

        public FetchSym(GetSetBullBear object)
        {
            this.object = object;
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpFetch fetch;

            fetch = new HttpFetch();
            // The requests run one after another on the background thread; responses are kept in
            // fields for onPostExecute.
            eqResponse = fetch.postJsonUrl(params[0], params[1]);

            fetch = new HttpFetch();
            optResponse = fetch.postJsonUrl(params[2], params[3]);

            // Without a future pair the future response stays blank, so futSymObj stays null and
            // the form reports an error.
            if (params.length >4) {
                fetch = new HttpFetch();
                futResponse = fetch.postJsonUrl(params[4], params[5]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // All three symbols are cleared first so symbols from a previously tapped row cannot
            // reach the new form.
            eqSymObj = null;
            futSymObj = null;
            optSymObj = null;

            //  Parsing EQ Data
            if (eqResponse != null && !eqResponse.equals(""))
            {
                JsonReader jsonReader = new JsonReader();
                ArrayList<GetSetSymbol> lst = jsonReader.srchSymbol(eqResponse);

                // An empty parse opens the form at once; with that symbol still null,
                // showOrderEntry dismisses the loading dialog and shows its error instead.
                if (lst == null || lst.size() == 0) {
                    showOrderEntry(object);
                    return;
                }
                // Only the first match of each lookup is used.
                eqSymObj = lst.get(0);
            }

            //  Parsing FUT Data
            if (futResponse != null && !futResponse.equals(""))
            {
                JsonReader jsonReader = new JsonReader();
                ArrayList<GetSetSymbol> lst = jsonReader.srchSymbol(futResponse);

                if (lst == null || lst.size() == 0) {
                    showOrderEntry(object);
                    return;
                }
                futSymObj = lst.get(0);
            }

            if (optResponse != null && !optResponse.equals(""))
            {
                //  Parsing OPT Data
                JsonReader jsonReader = new JsonReader();
                ArrayList<GetSetSymbol> lst = jsonReader.srchSymbol(optResponse);

                if (lst == null || lst.size() == 0) {
                    showOrderEntry(object);
                    return;
                }
                optSymObj = lst.get(0);
            }

            // Reached when every non-blank response parsed; showOrderEntry still checks that all
            // three symbols are present.
            showOrderEntry(object);
        }
    }
}
