/*
 * Shows a two-tab list of bullish covered-call rows and takes the user from one row to a two-leg
 * order: buy the future or the underlying, and sell the option. Clicking a tab, swiping the pager
 * or pulling to refresh sends that tab's list request through Volley. The parsed rows are bound to
 * a separate adapter for each tab. A "BullBear" broadcast from a row carries its position and an
 * action. A "trade" action fetches the futures chain, then on a background task fetches symbol
 * details for the underlying, the option and the future, and opens an entry dialog whose live
 * prices come from three polling tasks on an executor. Validation leads to a preview, and
 * confirming it sends two encrypted order requests whose replies are merged into one message.
 * Shared state links these steps: isFirstTab picks which tab's views, adapter and reply are live,
 * and the single dialog field holds the loading spinner, the ticket and the preview in turn.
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
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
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
 * Implements the pull-to-refresh callback and the column-header click callback (onColClick); both
 * are handed to views as FragBullish.this.
 */
public class FragBullish extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface{
    private AppVarHandler appVarHandler;
    private AppVar appObj;
    private TextView tvInMoney, tvOutMoney;
    private RelativeLayout inMoney, outMoney;
    private ViewPager pager;
    /**
     * True while the first tab is selected. The tab click handlers flip it, list replies compare
     * it with the value captured when their request was sent, and the ticket title, sorting,
     * adapter choice and order tagging all read it.
     */
    private boolean isFirstTab;
    private CustomAdapter iAdapter;
    private ViewSwitcher viewSwitch;
    private ListView listView;
    private ILBA_BullBearIN adapterIN;
    private ILBA_BullBearON adapterON;
    private SwipeRefreshLayout swipeView;
    private TextView tvLoad;
    /**
     * Request codes that RequestHeader receives for the first tab's list and the second tab's
     * list; both requests carry the same body held in data.
     */
    private int requestCodeInMoney = 111, requestCodeOutMoney = 112;
    /**
     * Body sent with both tab requests, so changing it changes both lists.
     */
    private String data = "CE";
    private int tokenLookup = 207;
    /**
     * Per-leg order details that createOrder collects in a fixed order; each order reply handler
     * turns its list into an array.
     */
    private ArrayList<String> eventList1, eventList2;
    /**
     * Rows of the tab loaded most recently. Sorting reorders this same list object in place, and
     * the adapters are built from it.
     */
    private ArrayList<GetSetBullBear> list;
    private Dialog dialogResult;
    /**
     * Leg 1 outcome: callOrder1's success reply writes check1 and orderno1, and callOrder2's
     * success reply reads them to build the combined message.
     */
    private boolean check1 = false;
    private String orderno1 = "";
    private String TAG = "screen.FragBullish";
    /**
     * Row taken from the latest broadcast; callFutSym and the preview's back button both use it.
     */
    GetSetBullBear object;
    /**
     * Symbol details for the underlying, the future and the option. FetchSym fills them, and
     * showOrderEntry opens the ticket only when all three are non-null.
     */
    GetSetSymbol eqSymObj;
    GetSetSymbol futSymObj;
    GetSetSymbol optSymObj;
    /**
     * One slot reused in turn for the loading spinner, the order ticket and the preview, so each
     * step dismisses whatever the slot holds before putting in a new dialog.
     */
    Dialog dialog;
    /**
     * Locale.US keeps '.' as the decimal separator, so getPrice can parse a formatted value back
     * with Double.valueOf on any device locale.
     */
    private DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Set by the leg 1 instrument spinner: false for the future (position 0) and true for the
     * underlying (position 1). The pollers read it to decide which price goes to leg 1.
     */
    private boolean isEquity = false;
    /**
     * Executor that runs the three price pollers. createThreadSvc replaces it, and the ticket's
     * dismiss listener shuts it down.
     */
    private ScheduledExecutorService tlThreadSvc;
    private TextView tvSpot, tvLtp1, tvLtp2;
    private LinearLayout llIM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views this fragment drives are looked up through
        // getActivity() rather than through this root.
        View rootView = inflater.inflate(R.layout.bullbear, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try{
            if(getActivity()==null){return;}
            super.onDestroyView();
            // The header icons belong to the activity and outlive this view, so the info listener,
            // which holds a reference to this fragment, is detached and the icon is hidden.
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if(getActivity()==null){return;}
            ((TextView)getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.bullish_covered_call));
            FBEvents.stratScans(getActivity(), "Bullish");
            // Cleared before init so that init's inMoney.performClick gets past the click guard,
            // which returns early when the first tab is already selected.
            isFirstTab = false;
            init();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        try{ super.onResume();
            appVarHandler = new AppVarHandler(getActivity());
            // An earlier read is kept; init also rereads the file, so the favourites map used for
            // the stars is the one on disk at init time.
            if (appObj == null) {appObj = appVarHandler.readObject(StatVar.fileName);}
            // Registered here and unregistered in onPause, so row broadcasts are handled only
            // while this fragment is resumed.
            regReceiver();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        try{ super.onPause();
            unRegReceiver();
        }catch (Exception e){Crashlytics.logException(e);}
    }

    private void regReceiver(){
        try{if(getActivity()==null){return;}StatMethod.registerAppReceiver(getActivity(), bullish, new IntentFilter("BullBear"));}
        catch (Exception e){StatMethod.sendCrashlytics(e);}
    }
    private void unRegReceiver(){
        // unregisterReceiver throws for a receiver that is not registered; that exception and any
        // other are ignored here.
        try{if(getActivity()==null){return;}getActivity().unregisterReceiver(bullish);}
        catch(Exception e){}
    }
    /**
     * Handles row actions sent with the action "BullBear", an int extra "pos" that indexes the
     * selected tab's list, and a string extra "type".
     */
    private BroadcastReceiver bullish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("BullBear".equalsIgnoreCase(intent.getAction())){
                int pos = intent.getIntExtra("pos", -1);
                String type = intent.getStringExtra("type");
                if(type==null){return;}
                // Guests (userType "G") get a login prompt instead of the "trade" or "add" action.
                if( (type.equalsIgnoreCase("trade") || type.equalsIgnoreCase("add")) && StatVar.userType.equalsIgnoreCase("G")){
                    new StatUI(getActivity()).showGuestLoginDialog(); return;}
                // A missing pos arrives as -1 and is ignored. pos is checked against the adapter
                // of the selected tab, because the two tabs keep separate adapters and lists; an
                // out-of-range pos drops the broadcast.
                if(pos>=0){
                    if(isFirstTab){
                        if(adapterIN==null || adapterIN.getList()==null || pos>=adapterIN.getList().size()){return;}
                        object = adapterIN.getList().get(pos);}
                    else{
                        if(adapterON==null || adapterON.getList()==null || pos>=adapterON.getList().size()){return;}
                        object = adapterON.getList().get(pos);}
                    // "trade" starts the order flow. Every other type is passed to
                    // StatMethod.action with the row's exchange id, its derivative segment id and
                    // its security id.
                    if(type.equalsIgnoreCase("trade")){
                        callFutSym(object);}
                    else{
                    String exch = object.getExch();
                    ESI_Master eMaster = new ESI_Master();
                    StatMethod.action(eMaster.getExchID(exch), eMaster.getSegID(exch, "D"), ""+object.getSecID(), type, getActivity(),"Bullish");
                }
                }
            }
        }};
    private void showMyDialog(String msg){ new StatUI(getActivity()).createOneBtnDialog(true, msg).show(); }

    /**
     * Starts the order flow for one row. It requests the futures chain of the row's underlying;
     * the reply picks a future and queues symbol-detail lookups for the underlying, the option and
     * that future. The underlying security id must parse as a long, or parseLong throws before the
     * loading dialog is shown.
     */
    private void callFutSym(GetSetBullBear object){
        ESI_Master obj = new ESI_Master();
        String exch = object.getExch();
        int exchID = obj.getExchID(exch);
        // The underlying is looked up in its equity segment ("E"). The option and the future use
        // "D" further down.
        int seg = obj.getSegID(exch,"E");
        long secIdx = Long.parseLong(object.getUnderlyingSecID());
        JSONObject jObjSPD = new JSONObject();
        try{jObjSPD.put("Exch",exchID);
            jObjSPD.put("SecIdxCode",secIdx);
            jObjSPD.put("Seg",seg);
            jObjSPD.put("ScripIdLst","");
        }catch (Exception e){ StatMethod.sendCrashlytics(e); }
        // Stays up through FetchSym and is dismissed by showOrderEntry, or by the error listener
        // below if the futures request fails.
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialog.show();
        String[] reqArray = new RequestHeader().createRequestHeader(117,jObjSPD.toString(),Url.getQuotes());
        VolleyRequestJsonObject request = new VolleyRequestJsonObject(Request.Method.POST,
                reqArray[0], reqArray[1], new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(getActivity()==null){return;}else if(!isVisible()){return;}
                if(response==null){return;}
                GetSetFutSymbols.GetSetFutData[] array = new JsonReader().fetchSymFutData(response).getArray();
                GetSetFutSymbols.GetSetFutData futData = null;
                // picks the contract with the matching expiry, otherwise the last one
                for(int i=0;i<array.length;i++){
                    // With an empty array futData stays null, so no future lookup is queued and
                    // showOrderEntry later shows its error dialog.
                    futData=array[i];
                    if(futData.getExpDate().equalsIgnoreCase(object.getExpiry())){break;}
                }

                ArrayList<String> paramList = new ArrayList<>();
                ESI_Master obj = new ESI_Master();
                int exchID = obj.getExchID(object.getExch());
                int seg = obj.getSegID(object.getExch(),"E");
                // Pairs are added in the order underlying, option, future. FetchSym reads params
                // 0-1, 2-3 and, when present, 4-5 in that same order, so this order must be kept.
                String[] eqParam = StatMethod.fetchSymDetailParams(exchID,seg,object.getUnderlyingSecID());
                paramList.add(eqParam[0]);
                paramList.add(eqParam[1]);

                seg = obj.getSegID(object.getExch(),"D");
                String[] optParam = StatMethod.fetchSymDetailParams(exchID,seg,object.getSecID());
                paramList.add(optParam[0]);
                paramList.add(optParam[1]);

                if(futData!=null){
                    String[] futParam = StatMethod.fetchSymDetailParams(exchID,seg,futData.getSecID());
                    paramList.add(futParam[0]);
                    paramList.add(futParam[1]);
                }

                String[] paramAry = new String[paramList.size()];
                paramList.toArray(paramAry);
                // Runs the three detail requests off the UI thread; the resulting symbols come
                // back through FetchSym.onPostExecute.
                new FetchSym(object).execute(paramAry);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if(getActivity()==null){return;}
                showMyDialog(getString(R.string.stdErrMsg));
            }
        });
        addToRequestQueue(request);
    }

    /**
     * Sets up the header icons, the column titles and the two-page pager, then selects the first
     * tab, which sends the first list request.
     */
    private void init() {
        try{
            if(getActivity()==null){return;}
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String htmlMsg = getString(R.string.help_bullish);
                    StatMethod.showHelp(getActivity(), htmlMsg);
                }
            });
            getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // Titles go to column indexes 0, 1, 2, 4 and 5. onColClick sorts only on 0, 1 and 2.
            ColHeads colHeads1 = new ColHeads(getActivity().findViewById(R.id.colHeadBB), -1, FragBullish.this);
            colHeads1.setHeaderText(0, getString(R.string.contract));
            colHeads1.setHeaderText(1, getString(R.string.bid_price) + " " + getString(R.string.rupee));
            colHeads1.setHeaderText(2, getString(R.string.return_perc));
            colHeads1.setHeaderText(4, getString(R.string.tot_premium));
            colHeads1.setHeaderText(5, getString(R.string.underlying_price));
            colHeads1.setRatio(4.5f,3,2.5f);
            appVarHandler = new AppVarHandler(getActivity());
            appObj = appVarHandler.readObject(StatVar.fileName);
            inMoney = (RelativeLayout) getActivity().findViewById(R.id.rlInB);
            outMoney = (RelativeLayout) getActivity().findViewById(R.id.rlOutB);
            tvInMoney = (TextView) getActivity().findViewById(R.id.tvInMoney);
            tvOutMoney = (TextView) getActivity().findViewById(R.id.tvOutMoney);
            pager = (ViewPager) getActivity().findViewById(R.id.pagerBullBear);
            iAdapter = new CustomAdapter(getActivity());
            PageSelector onPageChangeListener = new PageSelector();
            // The listener is added before the adapter is set, so every page change after setup is
            // passed on to the tab click handlers.
            pager.addOnPageChangeListener(onPageChangeListener);
            pager.setAdapter(iAdapter);
            inMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns at once when this tab is already selected, so a repeated click or a
                    // pager callback for the current page sends no request.
                    if(isFirstTab){return;}
                    getActivity().findViewById(R.id.viewInMoney).
                            setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange));
                    getActivity().findViewById(R.id.viewOutMoney).
                            setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
                    pager.setCurrentItem(0);
                    tvInMoney.setSelected(true);
                    tvOutMoney.setSelected(false);
                    isFirstTab=true;
                    // Cleared so that the next reply looks up the ViewSwitcher, list and loading
                    // text of the page just selected instead of reusing the other page's views.
                    viewSwitch = null;
                    callGetDataIN();
                }
            });
            outMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFirstTab){return;}
                    pager.setCurrentItem(1);
                    tvInMoney.setSelected(false);
                    tvOutMoney.setSelected(true);
                    getActivity().findViewById(R.id.viewInMoney).
                            setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
                    getActivity().findViewById(R.id.viewOutMoney).
                            setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange));
                    isFirstTab=false;
                    viewSwitch = null;
                    callGetDataOUT();
                }
            });
            // Fires the first tab's handler, which marks the tab, moves the pager to page 0 and
            // sends the first request.
            inMoney.performClick();
        }catch (Exception e){Crashlytics.logException(e);}
    }
    private void callGetDataIN() {
        try{
        // RequestHeader returns the URL in slot 0 and the body in slot 1, which callBullish takes
        // in that order.
        String[] reqArray = new RequestHeader().createRequestHeader(requestCodeInMoney, data, Url.getStrategy());
        callBullish(reqArray[0], reqArray[1]);
        }catch (Exception e){Crashlytics.logException(e);}
    }
    private void addToRequestQueue(Request request) {
        // Every request from this fragment gets the tag "DashBoard", so a cancelAll with that tag
        // on the shared Volley queue drops these requests along with any others under the same
        // tag. getActivity() must be non-null and its application must be a MyApplication.
        String activityTag = "DashBoard";
        request.setTag(activityTag);
        ((MyApplication) getActivity().getApplication()).getQueue().add(request);
    }

    /**
     * Loads one tab's list. A reply for a tab that is no longer selected is dropped.
     */
    private void callBullish(String url, final String jsonBody){
        // Capturing the tab when the request is sent lets both listeners compare it with
        // isFirstTab and drop a reply once the user has switched tabs.
        final boolean reqFirstTab = isFirstTab;
        // Colour of the refresh spinner on whichever swipe layout is attached below.
        int myColor = Color.parseColor("#ee8b0a");
        if(getActivity()==null){return;}
        VolleyRequestJsonArray request = new VolleyRequestJsonArray(com.android.volley.Request.Method.POST,
                url, jsonBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if(getActivity()==null){return;}
                Activity activity = getActivity();
                if(!isVisible()){return;}

                if(!isVisible()){return;}
                if(reqFirstTab!=isFirstTab){return;}
                // A kept switcher means this tab's views are already known, so it flips back to
                // its loading page while the reply is processed.
                if(viewSwitch!=null){
                    viewSwitch.setDisplayedChild(0);
                    tvLoad.setText(getString(R.string.stdLoad));
                }
                // After a tab change viewSwitch is null, so the views are looked up for the tab
                // selected now: ids ending in 1 for the first tab and in 2 for the second.
                if(viewSwitch==null){
                    if(isFirstTab){
                        viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
                        listView = (ListView) activity.findViewById(R.id.listView1);
                        tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
                    }else{
                        viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
                        listView = (ListView) activity.findViewById(R.id.listView2);
                        tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
                    }
                }
                if(response.toString()!=null){
                    if(response.toString().equals("")){
                        tvLoad.setText(getString(R.string.looks_like_no_data));
                        viewSwitch.setDisplayedChild(0);
                        // The no-data state sits in a different SwipeRefreshLayout (swipe_view11
                        // or swipe_view21) from the list (swipe_view12 or swipe_view22), so the
                        // refresh listener is attached to whichever one is showing.
                        if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                        }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                        if(swipeView!=null){
                            swipeView.setColorSchemeColors(myColor);
                            swipeView.setOnRefreshListener(FragBullish.this);
                        }
                        return;
                    }
                    // A reply that fetchBullBear cannot turn into rows gives null or an empty
                    // list, which takes the no-data branch below.
                    list = new JsonReader().fetchBullBear(response.toString());
                    if(list == null || list.size()==0){
                        tvLoad.setText(getString(R.string.looks_like_no_data));
                        viewSwitch.setDisplayedChild(0);
                        if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                        }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                        if(swipeView!=null){
                            swipeView.setColorSchemeColors(myColor);
                            swipeView.setOnRefreshListener(FragBullish.this);
                        }
                        return ;
                    }else{
                        String exch_tkn;
                        LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
                        // marks entries that are in the favourites
                        if(favMap!=null && favMap.size()!=0){
                            for(int i=0; i<list.size(); i++){
                                GetSetBullBear obj = list.get(i);
                                // A row gets a star only when its key is in favMap; rows whose key
                                // is not found keep the star value they were parsed with.
                                exch_tkn = obj.getKey();
                                if(favMap.containsKey(exch_tkn)){
                                    obj.setStar(true);
                                    list.set(i,obj);
                                } }
                        }
                    }
                } else{
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                    if(swipeView!=null){
                        swipeView.setColorSchemeColors(myColor);
                        swipeView.setOnRefreshListener(FragBullish.this);
                    }
                    return;
                }
                // A new adapter is made for each reply. The old adapter is detached first, and
                // child 1 of the switcher shows the list, while child 0 holds the loading or
                // no-data text.
                if (isFirstTab) {
                    listView.setAdapter(null);
                    adapterIN = new ILBA_BullBearIN(getActivity(), list, listView);
                    listView.setAdapter(adapterIN);
                    viewSwitch.setDisplayedChild(1);
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
                } else {
                    listView.setAdapter(null);
                    adapterON = new ILBA_BullBearON(getActivity(), list, listView);
                    listView.setAdapter(adapterON);
                    viewSwitch.setDisplayedChild(1);
                    swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
                }
                if(swipeView!=null){
                    swipeView.setColorSchemeColors(myColor);
                    swipeView.setOnRefreshListener(FragBullish.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(getActivity()==null){return;}
                    // A failure for a tab that is no longer selected is dropped. Otherwise that
                    // tab's views are looked up again and the no-data text is shown with a refresh
                    // listener attached.
                    if(reqFirstTab!=isFirstTab){return;}
                    Log.d("requestErr==>", error.toString());
                    if(isFirstTab){
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
                        listView = (ListView) getActivity().findViewById(R.id.listView1);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
                        }else{
                        viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
                        listView = (ListView) getActivity().findViewById(R.id.listView2);
                        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
                    }
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                    if(swipeView!=null){
                        swipeView.setColorSchemeColors(myColor);
                        swipeView.setOnRefreshListener(FragBullish.this);
                    }
                    return ;
                }catch (Exception e){Crashlytics.logException(e);}
            }
        });
        addToRequestQueue(request);
    }
    private void callGetDataOUT() {
        try {
            String[] reqArray = new RequestHeader().createRequestHeader(requestCodeOutMoney, data, Url.getStrategy());
            callBullish(reqArray[0], reqArray[1]);
        }catch (Exception e){Crashlytics.logException(e);}
    }

    /**
     * Supplies the pager's two fixed pages, one layout for each tab, in the order the tab handlers
     * use with setCurrentItem.
     */
    class CustomAdapter extends PagerAdapter {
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
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            // getCount keeps positions to 0 and 1, so exactly one of the two layouts is inflated
            // and added to the container.
            switch (position) {
                    case 0:
                        v = inflater.inflate(R.layout.pagercontent1, container, false);
                        break;
                    case 1:
                        v = inflater.inflate(R.layout.pagercontent2, container, false);
                        break;
                }
                container.addView(v);
            return v;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild both pages instead of keeping their
         * current views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires each page layout to have a LinearLayout as its root view.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Passes each page selection to onTabClick, so swiping and tapping a tab run the same handler
     * with its guard.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int i, float v, int i2) { }
        @Override public void onPageScrollStateChanged(int state) { }
        @Override
        public void onPageSelected(int i) {
            onTabClick(i);
        }
    }
    /**
     * Selects the tab matching the given pager page.
     * @param flipId The index of the page.
     */
    private void onTabClick(int flipId) {
        // The selection goes through the tab views' click handlers so that their guards and
        // requests apply; pages other than 0 and 1 do nothing.
        switch (flipId) {
            case 0:
                inMoney.performClick();
                break;
            case 1:
                outMoney.performClick();
                break;
        } }

    @Override
    public void onRefresh() {
        // Waits 1000 ms on swipeView, stops its spinner, and then reloads the selected tab, but
        // only if the fragment is still attached and visible.
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(false);
                if(getActivity()==null){}else if(!isVisible()){}else{
                    if(isFirstTab){
                        callGetDataIN();
                    }else{
                        callGetDataOUT();
                    }
                    ColHeads colHeads1 = new ColHeads(getActivity().findViewById(R.id.colHeadBB), -1, FragBullish.this);
                }
            }
        }, 1000);
    }


    @Override
    public void onColClick(int col, boolean isSortAtoD) {
        // Only columns 0 (symbol), 1 (bid price) and 2 (return) sort. isSortAtoD picks sort type
        // 0, otherwise type 1; clicks on any other column are ignored.
        switch (col) {
            case 0:
                if (isSortAtoD) {
                    sortSym(0);
                } else {
                    sortSym(1);
                }
                break;
            case 1:
                if (isSortAtoD) {
                    sortBidPrice(0);
                } else {
                    sortBidPrice(1);
                }
                break;
            case 2:
                if (isSortAtoD) {
                    sortReturn(0);
                } else {
                    sortReturn(1);
                }
                break;
        } }

    /**
     * Sorts the rows by symbol through index pairs: each row's symbol and its original index go
     * into SortArrayList, the sorted indexes give the new order, and the same list object is
     * refilled. Example: if the sorted pairs come back with indexes 1, 2, 0, the rows [C, A, B]
     * become [A, B, C].
     */
    private void sortSym(int sortType) {
        // With no list loaded yet, nothing is sorted.
        if(list==null){return;}
        SortArrayList sortArrayList = new SortArrayList();
        GetSetBullBear obj; GetSetSort sObj1;
        for(int i =0;i<list.size();i++){
            obj = list.get(i);
            sObj1 = new GetSetSort();
            sObj1.setName(obj.getSymbol());
            sObj1.setIndex(i);
            sortArrayList.add(sObj1);
        }
        if (sortType == 0) {
            // Mode 0 of SortArrayList.sort is used with the name keys set here; sortBidPrice and
            // sortReturn use mode 1 with the numeric keys they set through setdValue.
            sortArrayList = sortArrayList.sort(0, true);
        } else if (sortType == 1) {
            sortArrayList = sortArrayList.sort(0, false);
        }
        ArrayList<GetSetBullBear> tmpList = new ArrayList<>();
        int index;
        for(int i=0;i<sortArrayList.size();i++){
            index = sortArrayList.get(i).getIndex();
            tmpList.add(list.get(index));    }
        // Refilling instead of assigning a new list keeps every holder of this list reference on
        // the new order.
        list.clear();
        list.addAll(tmpList);
        notifyAdapter();
    }
    /**
     * Same index-pair scheme as sortSym, keyed by each row's bid price through mode 1.
     */
    private void sortBidPrice(int sortType) {
        if(list==null){return;}
        SortArrayList sortArrayList = new SortArrayList();
        GetSetBullBear obj; GetSetSort sObj1;
        for(int i =0;i<list.size();i++){
            obj = list.get(i);
            sObj1 = new GetSetSort();
            sObj1.setdValue(obj.getBidPrc());
            sObj1.setIndex(i);
            sortArrayList.add(sObj1);
        }
        if (sortType == 0) {
            sortArrayList = sortArrayList.sort(1, true);
        } else if (sortType == 1) {
            sortArrayList = sortArrayList.sort(1, false);
        }
        ArrayList<GetSetBullBear> tmpList = new ArrayList<>();
        int index;
        for(int i=0;i<sortArrayList.size();i++){
            index = sortArrayList.get(i).getIndex();
            tmpList.add(list.get(index));
        }
        list.clear();
        list.addAll(tmpList);
        notifyAdapter();
    }
    /**
     * Same index-pair scheme as sortSym, keyed by each row's return value through mode 1.
     */
    private void sortReturn(int sortType) {
        if(list==null){return;}
        SortArrayList sortArrayList = new SortArrayList();
        GetSetBullBear obj; GetSetSort sObj1;
        for(int i =0;i<list.size();i++){
            obj = list.get(i);
            sObj1 = new GetSetSort();
            sObj1.setdValue(obj.getReturnP());
            sObj1.setIndex(i);
            sortArrayList.add(sObj1);
        }
        if (sortType == 0) {
            sortArrayList = sortArrayList.sort(1, true);
        } else if (sortType == 1) {
            sortArrayList = sortArrayList.sort(1, false);
        }
        ArrayList<GetSetBullBear> tmpList = new ArrayList<>();
        int index;
        for(int i=0;i<sortArrayList.size();i++){
            index = sortArrayList.get(i).getIndex();
            tmpList.add(list.get(index));
        }
        list.clear();
        list.addAll(tmpList);
        notifyAdapter();
    }

    /**
     * Makes the selected tab's adapter if it does not exist yet; otherwise it passes the reordered
     * list to datasetChange on the existing one.
     */
    private void notifyAdapter(){
        if(isFirstTab){
            if(adapterIN==null){
                adapterIN = new ILBA_BullBearIN(getActivity(), list, listView);
                listView.setAdapter(adapterIN);
            }else{adapterIN.datasetChange(list);}
        }else{
            if(adapterON==null){
                adapterON = new ILBA_BullBearON(getActivity(), list, listView);
                listView.setAdapter(adapterON);
            }else{adapterON.datasetChange(list);}
        }
    }

    /**
     * AsyncTask form of callBullish: it posts params[0] as the URL and params[1] as the body on a
     * background thread, then binds the reply to the selected tab's views. Unlike callBullish, it
     * does not compare the tab at send time with the tab at reply time.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        String response;

        public GetData() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading page only when the tab's views have already been looked up.
            if(viewSwitch!=null){
                viewSwitch.setDisplayedChild(0);
                tvLoad.setText(getString(R.string.stdLoad));
            }
        }
        @Override
        protected String doInBackground(String... params) {
            response = new HttpFetch().postJsonUrl(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(getActivity()==null){return;}else if(!isVisible()){return;}
            Activity activity = getActivity();
            // With no views cached, the views are taken from the page of the tab selected when the
            // reply arrives.
            if(viewSwitch==null){
                if(isFirstTab){
                    viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
                    listView = (ListView) activity.findViewById(R.id.listView1);
                    tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
                }else{
                    viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
                    listView = (ListView) activity.findViewById(R.id.listView2);
                    tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
                }
            }
            int myColor = Color.parseColor("#ee8b0a");
            if(result!=null){
                if(result.equals("")){
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                    swipeView.setColorSchemeColors(myColor);
                    swipeView.setOnRefreshListener(FragBullish.this);
                    return;
                }
                // Parsing, starring and adapter binding follow the same steps as callBullish's
                // response listener.
                list = new JsonReader().fetchBullBear(result);
                if (list == null || list.size() == 0) {
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    viewSwitch.setDisplayedChild(0);
                    if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                    }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                    swipeView.setColorSchemeColors(myColor);
                    swipeView.setOnRefreshListener(FragBullish.this);
                    return;
                } else {
                    String exch_tkn;
                    LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
                    // marks entries that are in the favourites
                    if (favMap != null && favMap.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GetSetBullBear obj = list.get(i);
                            exch_tkn = obj.getKey();
                            if (favMap.containsKey(exch_tkn)) {
                                obj.setStar(true);
                                list.set(i, obj);
                            }
                        }
                    }
                    if (isFirstTab) {
                        listView.setAdapter(null);
                        adapterIN = new ILBA_BullBearIN(getActivity(), list, listView);
                        listView.setAdapter(adapterIN);
                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
                    } else {
                        listView.setAdapter(null);
                        adapterON = new ILBA_BullBearON(getActivity(), list, listView);
                        listView.setAdapter(adapterON);
                        viewSwitch.setDisplayedChild(1);
                        swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
                    }
                    swipeView.setColorSchemeColors(myColor);
                    swipeView.setOnRefreshListener(FragBullish.this);
                }
            }else{
                tvLoad.setText(getString(R.string.looks_like_no_data));
                viewSwitch.setDisplayedChild(0);
                if(isFirstTab){swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
                }else{swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);}
                swipeView.setColorSchemeColors(myColor);
                swipeView.setOnRefreshListener(FragBullish.this);
            }
        }
    }

    /**
     * Fetches symbol details for the underlying (params 0-1), the option (2-3) and, when six
     * params are given, the future (4-5), one after another on a background thread, then parses
     * them on the UI thread into the three shared symbol fields.
     */
    private class FetchSym extends AsyncTask<String,Void,String>{
        String eqResponse = "";
        String optResponse = "";
        String futResponse ="";
        GetSetBullBear object;

        public FetchSym(GetSetBullBear object) {
            this.object = object;
        }

        @Override
        protected String doInBackground(String... params) {
            eqResponse = new HttpFetch().postJsonUrl(params[0],params[1]);
            optResponse = new HttpFetch().postJsonUrl(params[2],params[3]);
            // Four params means no future was chosen, so futResponse keeps its initial empty
            // string.
            if(params.length>4) {
                futResponse = new HttpFetch().postJsonUrl(params[4],params[5]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply that is empty or parses to no symbols leaves its symbol null, and
            // showOrderEntry shows an error.
            eqSymObj = null;
            futSymObj = null;
            optSymObj = null;
            // Replies are parsed in the order underlying, future, option, and the first empty
            // parse stops the chain before the later fields are set.
            if(eqResponse!=null && !eqResponse.equals("")){
                ArrayList<GetSetSymbol> list = new JsonReader().srchSymbol(eqResponse);
                if(list==null || list.size()==0){showOrderEntry(object);return;}
                // Only the first symbol of each parsed list is kept.
                eqSymObj = list.get(0);
            }
            if(futResponse!=null && !futResponse.equals("")){
                ArrayList<GetSetSymbol> list = new JsonReader().srchSymbol(futResponse);
                if(list==null || list.size()==0){showOrderEntry(object);return;}
                futSymObj = list.get(0);
            }
            if(optResponse!=null && !optResponse.equals("")){
                ArrayList<GetSetSymbol> list = new JsonReader().srchSymbol(optResponse);
                if(list==null || list.size()==0){showOrderEntry(object);return;}
                optSymObj = list.get(0);
            }
            showOrderEntry(object);
        }
    }

    /**
     * Builds the two-leg ticket. Leg 1 is the future or the underlying, chosen in a spinner, and
     * leg 2 is the option. If any of the three symbols is missing, the flow ends with an error
     * dialog.
     */
    private void showOrderEntry(GetSetBullBear obj){
        // Dismisses the loading dialog from callFutSym before the shared slot is reused for the
        // ticket.
        dialog.dismiss();
        if(getActivity()==null){return;}
        if(eqSymObj ==null || futSymObj==null || optSymObj==null){
            new StatUI(getActivity()).createOneBtnDialog(true, "Error fetching data! Please try again").show();
            return;
        }

        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_entry1);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.ivCloseTLO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog=null;
            }
        });
        String title ;
        // The ticket title follows the tab the row came from.
        if (!isFirstTab){
            title = "Covered Call" + " Out of Money";
        }else{
            title = "Covered Call" + " In the Money";
        }

        ((TextView)dialog.findViewById(R.id.tvTitleTLO)).setText(title);
        ((TextView)dialog.findViewById(R.id.tvSymbol2TLO)).setText(optSymObj.getSymShort());
        EditText etPriceL2 = ((EditText)dialog.findViewById(R.id.etPriceL2TLO));
        // The leg 2 price starts at the row's bid price with two decimals; the option poller's
        // first reply overwrites it with the latest price.
        etPriceL2.setText(df.format(obj.getBidPrc()));
        EditText etQty2 = ((EditText)dialog.findViewById(R.id.etQtyL2TLO));
        // Each quantity starts at one lot (the option's lot for leg 2 and the future's lot for leg
        // 1) and is locked; only the step buttons change it.
        etQty2.setText(""+optSymObj.getLotSize());
        EditText etQty1 = ((EditText)dialog.findViewById(R.id.etQty1TLO));
        etQty1.setText(""+futSymObj.getLotSize());
        etQty1.setEnabled(false);
        etQty2.setEnabled(false);
        EditText etPriceL1 = ((EditText)dialog.findViewById(R.id.etPriceL1TLO));
        Spinner spOrdType1 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg1TLO);
        ArrayAdapter<CharSequence> ordTypeAdapterLO = ArrayAdapter.createFromResource(getActivity(),
                R.array.ordTypeLO,R.layout.sp_tl_order);
        ordTypeAdapterLO.setDropDownViewResource(R.layout.splist_tlorder1);
        spOrdType1.setAdapter(ordTypeAdapterLO);
        // The tags hold the selected order-type position, which validate reads as 0 for a priced
        // order and anything else for market. Setting 0 here covers a validate call before any
        // selection callback runs.
        spOrdType1.setTag(0);
        spOrdType1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(true);
                        break;
                    // Position 1 clears the price and disables it and its step buttons, so
                    // validate sends this leg as "Market".
                    case 1:
                        ((EditText)dialog.findViewById(R.id.etPriceL1TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        Spinner spOrdType2 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg2TLO);
        spOrdType2.setAdapter(ordTypeAdapterLO);
        spOrdType2.setTag(0);
        spOrdType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(true);
                        break;
                    case 1:
                        ((EditText)dialog.findViewById(R.id.etPriceL2TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        Spinner spInstSymbol1TLO = (Spinner) dialog.findViewById(R.id.spSymbol1TLO);
        // Position 0 is the future and 1 the underlying; validate maps the same tag values to
        // futSymObj and eqSymObj.
        String[] spInstructSym = {futSymObj.getSymShort(),eqSymObj.getSymShort()};
        ArrayAdapter<String> instSymbolAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.sp_name_tlo, spInstructSym);
        instSymbolAdapter.setDropDownViewResource(R.layout.splist_tlorder);
        spInstSymbol1TLO.setAdapter(instSymbolAdapter);
        spInstSymbol1TLO.setTag(0);
        spInstSymbol1TLO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        isEquity = false;
                        break;
                    case 1:
                        isEquity=true;
                        break;
                }
                // Each selection restarts all three pollers. Because new pollers start with
                // isFirst set, the first reply prefills leg 1's price for the instrument just
                // chosen.
                createThreadSvc();
                parent.setTag(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        tvSpot = (TextView) dialog.findViewById(R.id.tvSpotPrcTLO);
        tvLtp1 = (TextView) dialog.findViewById(R.id.tvLTPL1_LTO);
        tvLtp2 = (TextView) dialog.findViewById(R.id.tvLTPL2_LTO);

        // Leaving either quantity field copies its text into the other, so both legs keep the same
        // quantity.
        etQty1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String qty1 = etQty1.getText().toString().trim();
                    etQty2.setText(qty1);
                }}
        });

        etQty2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String qty2 = etQty2.getText().toString().trim();
                    etQty1.setText(qty2);
                }
            }
        });

        // One listener serves all eight step buttons and dispatches on the view id.
        OnSignClick signClick = new OnSignClick(etQty1,etPriceL1,etQty2,etPriceL2);
        dialog.findViewById(R.id.negQty1TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.posQty1TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.negPrc1TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.posPrc1TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.negQty2TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.posQty2TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.negPrc2TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.posPrc2TLO).setOnClickListener(signClick);
        dialog.findViewById(R.id.btnSubmitTLO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Any dismissal stops the pollers, including the one that showPreviewDialog causes when it
        // replaces this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                killThreadSvc();
            }
        });
        dialog.show();
    }


    /**
     * Steps quantities by the option's lot size and prices by the option's tick size, on both
     * legs.
     */
    private class OnSignClick implements View.OnClickListener{
        EditText etQty1,etPrc1,etPrc2,etQty2;
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

        public OnSignClick(EditText etQty1, EditText etPrc1, EditText etQty2, EditText etPrc2) {
            this.etQty1 = etQty1;
            this.etPrc1 = etPrc1;
            this.etPrc2 = etPrc2;
            this.etQty2 = etQty2;
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.posQty1TLO:
                    // Blank text counts as 0. Example with a lot of 50: 100 becomes 150, and the
                    // same value goes into leg 2 so that the legs stay equal.
                    String qty1 = etQty1.getText().toString().trim();
                    long lot1 = qty1.equals("") ? 0 : Long.parseLong(qty1);
                    lot1 = lot1 + optSymObj.getLotSize();
                    if (lot1 < 0) {
                        lot1 = 0;
                    }
                    etQty1.setText("" + lot1);
                    etQty1.setSelection(etQty1.length());
                    etQty2.setText("" + lot1);
                    break;
                case R.id.negQty1TLO:
                    qty1 = etQty1.getText().toString().trim();
                    // At exactly one lot nothing happens. Otherwise one lot is subtracted, and a
                    // result of 0 or less goes back up to one lot. With a lot of 50, 150 becomes
                    // 100 and 30 becomes 50.
                    if (qty1.equalsIgnoreCase("" + optSymObj.getLotSize())) { return;
                    }
                    lot1 = qty1.equals("") ? 0 : Long.parseLong(qty1);
                    lot1 = lot1 - optSymObj.getLotSize();
                    if (lot1 <= 0) {
                        lot1 = optSymObj.getLotSize();
                    }
                    etQty1.setText("" + lot1);
                    etQty1.setSelection(etQty1.length());
                    etQty2.setText("" + lot1);
                    break;
                case R.id.posQty2TLO:
                    String qty2 = etQty2.getText().toString().trim();
                    long lot2 = qty2.equals("") ? 0 : Long.parseLong(qty2);
                    lot2 = lot2 + optSymObj.getLotSize();
                    if (lot2 < 0) {
                        lot2 = 0;
                    }
                    etQty2.setText("" + lot2);
                    etQty2.setSelection(etQty2.length());
                    etQty1.setText("" + lot2);
                    break;
                case R.id.negQty2TLO:
                    qty2 = etQty2.getText().toString().trim();
                    if (qty2.equalsIgnoreCase("" + optSymObj.getLotSize())) { return;
                    }
                    lot2 = qty2.equals("") ? 0 : Long.parseLong(qty2);
                    lot2 = lot2 - optSymObj.getLotSize();
                    if (lot2 <= 0) {
                        lot2 = optSymObj.getLotSize();
                    }
                    etQty2.setText("" + lot2);
                    etQty2.setSelection(etQty2.length());
                    etQty1.setText("" + lot2);
                    break;
                case R.id.negPrc1TLO:
                    String prc1 = etPrc1.getText().toString().trim();
                    double price1=0;
                    if (!prc1.equals("")) {
                        // A price that does not parse resets the field to "0", and the step then
                        // starts from 0.
                        try {
                            price1 = Double.parseDouble(prc1);
                        } catch (Exception e) {
                            etPrc1.setText("0");
                            StatMethod.sendCrashlytics(e);
                        } }
                    // The price is first snapped down to the tick grid and then lowered by one
                    // tick. With a tick of 0.05, 101.37 snaps to 101.35 and becomes 101.30; a
                    // result below zero sets the field to "0".
                    price1 = getPrice(price1, optSymObj.getTickSize()) - optSymObj.getTickSize();

                    if (price1 < 0) {
                        etPrc1.setText("0");
                        return;
                    }
                    etPrc1.setText(df.format(price1));
                    etPrc1.setSelection(etPrc1.length());
                    break;
                case R.id.posPrc1TLO:
                    prc1 = etPrc1.getText().toString().trim();
                    price1=0;
                    if (!prc1.equals("")) {
                        try {
                            price1 = Double.parseDouble(prc1);
                        } catch (Exception e) {
                            etPrc1.setText("0");
                            StatMethod.sendCrashlytics(e);
                        } }
                    // Snap, then raise by one tick. With a tick of 0.05, 101.37 snaps to 101.35
                    // and becomes 101.40, and an empty field steps from 0 to 0.05.
                    price1 = getPrice(price1, optSymObj.getTickSize())+ optSymObj.getTickSize();
                    prc1 = df.format(price1);
                    etPrc1.setText(prc1);
                    etPrc1.setSelection(etPrc1.length());
                    break;
                case R.id.negPrc2TLO:
                    String prc2 = etPrc2.getText().toString().trim();
                    double price2=0;
                    if (!prc2.equals("")) {
                        try {
                            price2 = Double.parseDouble(prc2);
                        } catch (Exception e) {
                            etPrc2.setText("0");
                            StatMethod.sendCrashlytics(e);
                        } }
                    // Leg 2's price buttons follow the same snap-and-step rules as leg 1.
                    price2 = getPrice(price2, optSymObj.getTickSize()) - optSymObj.getTickSize();

                    if (price2 < 0) {
                        etPrc2.setText("0");
                        return;
                    }
                    etPrc2.setText(df.format(price2));
                    etPrc2.setSelection(etPrc2.length());
                    break;
                case R.id.posPrc2TLO:
                    prc2 = etPrc2.getText().toString().trim();
                    price2=0;
                    if (!prc2.equals("")) {
                        try {
                            price2 = Double.parseDouble(prc2);
                        } catch (Exception e) {
                            etPrc2.setText("0");
                            StatMethod.sendCrashlytics(e);
                        } }
                    price2 = getPrice(price2, optSymObj.getTickSize())+ optSymObj.getTickSize();
                    prc2 = df.format(price2);
                    etPrc2.setText(prc2);
                    etPrc2.setSelection(etPrc2.length());
                    break;
            }
        }
    }

    // snaps the price down to a multiple of the tick size when it is off-tick
    private double getPrice(double price, double tickSize) {
        double mVal=0.0;
        // A negative input is treated as 0 before the remainder is taken.
        if(price<0){price=0;}
        mVal = price % tickSize;
        mVal = (mVal*100)/100;
        // The remainder is rounded to two places through df. A remainder that rounds to 0 or to
        // the whole tick counts as already on the grid, because the floating-point remainder of an
        // on-tick price can fall just under the tick. Example with tick 0.05 and price 101.37: the
        // remainder is 0.02, so (int)(2027.4) = 2027 ticks, which gives 101.35.
        double mVal2 = Double.valueOf(df.format(mVal));
        if(mVal2!=tickSize && mVal2!=0){
            price = (int)(price / tickSize);
            price = price * tickSize ; }
        return price;
    }

    /**
     * Shows a one-button message dialog and returns it.
     */
    private Dialog showDialog(String msg){
        StatUI statUI = new StatUI(getActivity());
        Dialog dialog1 = statUI.createOneBtnDialog(true, msg);
        dialog1.show(); return dialog1;
    }
    /**
     * Checks the ticket before the preview. Leg 1 resolves to the future or the underlying by the
     * spinner tag. Both quantities must be non-blank, non-zero whole lots, and leg 1's lot check
     * is skipped for the underlying. Each priced leg needs a non-zero price that passes
     * decimalCheck against its tick size. The first failed check shows a message, focuses its
     * field and stops.
     */
    private void validate() {
        long qty1 = 0,qty2=0;
        FragmentActivity activity =getActivity();
        Spinner spSymbol1 = (Spinner) dialog.findViewById(R.id.spSymbol1TLO);
        // The tag was set from the spinner position; 1 means the underlying is leg 1.
        int pos = (int) spSymbol1.getTag();
        GetSetSymbol mObj = futSymObj;
        boolean chkQty = true;
        if(pos==1){chkQty=false; mObj =eqSymObj;}
        EditText etQtyL1 = (EditText) dialog.findViewById(R.id.etQty1TLO);
        EditText etQtyL2 = (EditText) dialog.findViewById(R.id.etQtyL2TLO);
        EditText etPrcL1 = (EditText) dialog.findViewById(R.id.etPriceL1TLO);
        EditText etLtpL2 = (EditText) dialog.findViewById(R.id.etPriceL2TLO);
        String qty1Str = etQtyL1.getText().toString().trim();
        String qty2Str = etQtyL2.getText().toString().trim();
        // A blank quantity or the text "0" is rejected before any parsing.
        if(qty1Str == null || qty1Str.equals("") || qty1Str.equals("0")){
            showDialog("Quantity cannot be blank !");
            etQtyL1.requestFocus(); return;
        }
        if(qty2Str == null || qty2Str.equals("") || qty2Str.equals("0")){
            showDialog("Quantity cannot be blank !");
            etQtyL2.requestFocus(); return;
        }
        // Example with a future lot of 75: 150 passes, and 100 fails with "Quantity should be
        // multiple of 75 !".
        qty1 = Long.parseLong(qty1Str);
        if(chkQty && qty1 % mObj.getLotSize() != 0){
            showDialog("Quantity should be multiple of "+mObj.getLotSize()+" !");
            etQtyL1.requestFocus();
            return; }
        qty2 = Long.parseLong(qty2Str);
        if(qty2 % optSymObj.getLotSize() != 0){
            showDialog("Quantity should be multiple of "+optSymObj.getLotSize()+" !");
            etQtyL2.requestFocus();
            return; }
        String prc1String ;
        // This compares boxed Integers by reference. It works because the tag was autoboxed from a
        // small int and Integer caches -128 to 127, so both sides are the same cached 0.
        if(((Spinner)dialog.findViewById(R.id.spOrdTypeLeg1TLO)).getTag()==(Integer)0){
            prc1String = etPrcL1.getText().toString().trim();

            double tickSize = mObj.getTickSize();
            String instType = mObj.getInst();
            if(StatMethod.isZeroBlankNull(prc1String)){
                showDialog("Please enter valid price!");
                etPrcL1.requestFocus(); return; }
            // A tick size of zero or below skips the decimal check.
            if(tickSize>0){
                if(!StatMethod.decimalCheck(activity, prc1String, instType
                        , tickSize,false)){
                    etPrcL1.requestFocus();
                    return; } }
        }else prc1String = "Market";
        String prc2String ;
        if(((Spinner)dialog.findViewById(R.id.spOrdTypeLeg2TLO)).getTag()==(Integer)0){
            prc2String = etLtpL2.getText().toString().trim();
            double tickSize = optSymObj.getTickSize();
            String instType = optSymObj.getInst();
            if(StatMethod.isZeroBlankNull(prc2String)){
                showDialog("Please enter valid price!");
                etLtpL2.requestFocus(); return; }
            if(tickSize>0){
                if(!StatMethod.decimalCheck(activity, prc2String, instType
                        , tickSize,false)){
                    etLtpL2.requestFocus();
                    return; } }
        }else prc2String = "Market";

        showPreviewDialog(mObj,qty1Str,prc1String, optSymObj, qty2Str, prc2String);
    }

    /**
     * Replaces the ticket with a read-only summary. Dismissing the ticket here fires its dismiss
     * listener, which stops the pollers.
     */
    private void showPreviewDialog(final GetSetSymbol symObj1, final String qtyString1, final String prcString1,
                                   final GetSetSymbol symObj2, final String qtyString2, final String prcString2){
        dialog.dismiss();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_preview);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.ivCloseTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog=null;
            }
        });
        dialog.findViewById(R.id.ivBackTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog=null;
                // Back rebuilds the whole ticket from the stored row, fetching the futures and the
                // symbol details again.
                callFutSym(object);
            }
        });
        ((TextView)dialog.findViewById(R.id.tvSymbol1LTP)).setText(symObj1.getSymShort());
        ((TextView)dialog.findViewById(R.id.tvQtyL1_LTP)).setText(qtyString1);
        ((TextView)dialog.findViewById(R.id.tvPriceL1_LTP)).setText(prcString1);
        ((TextView)dialog.findViewById(R.id.tvSymbol2LTP)).setText(symObj2.getSymShort());
        ((TextView)dialog.findViewById(R.id.tvQtyL2_LTP)).setText(qtyString2);
        ((TextView)dialog.findViewById(R.id.tvPriceL2_LTP)).setText(prcString2);
        dialog.findViewById(R.id.btnConfirmLTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the preview and sends both legs.
                dialog.dismiss();
                createOrder(symObj1,qtyString1,prcString1,symObj2,qtyString2,prcString2);
            }
        });

        dialog.show();
    }

    /**
     * Sends both legs as separate encrypted requests to the same PlaceOrder URL. Leg 1 buys
     * symObj1 and leg 2 sells the option, both as NRML and DAY. The parameter named futSymObj
     * hides the field and holds the underlying when that was chosen.
     */
    private void createOrder(GetSetSymbol futSymObj, String qtyString1, String prcString1,
                             GetSetSymbol optSymObj, String qtyString2, String prcString2){
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialog.show();
        // Reset so that a previous order's leg 1 result cannot show up in this order's message.
        check1 = false;
        orderno1 = "";

        Activity activity = getActivity();
        StatMethod.sendEvent(activity
                , getString(R.string.bullish_covered_call)
                , activity.getString(R.string.trade));

        String actID =StatMethod.getStrPref(activity,  StatVar.accountID_Pref, StatVar.accountID_Pref);
        String loginID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String alias =StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);

        String exch = futSymObj.getExch();
        String seg = futSymObj.getSeg();
        // Exchange code for the order: segment "C" becomes CDS, segment "E" keeps the symbol's
        // exchange, and any other segment maps an exchange starting with N to NFO and one starting
        // with B to BFO. Example: a future on NSE in segment "D" is sent as NFO.
        if(seg.equalsIgnoreCase("C")){
            exch = "CDS";
        }else if(!seg.equalsIgnoreCase("E")){
            if(exch.startsWith("N")){
                exch = "NFO";
            }else if(exch.startsWith("B")){
                exch = "BFO";
            } }

        String tradeSym = futSymObj.getTradeSym();
        StatMethod.UTF_8(tradeSym);

        String prodType = "NRML";
        String ordType = "LIMIT";
        String price = prcString1;
        String valType = "DAY";
        String disclosed="0";
        Date date = new Date();
         // Day-month-year stamp stored in both event lists.
         String dateStamp = new SimpleDateFormat("dd-MM-yyyy").format(date);
        // "Market" becomes prctyp MARKET with an empty Price; any other text is sent as a LIMIT
        // price.
        if(price.equalsIgnoreCase("market")){
            ordType = price.toUpperCase();
                price = ""; }

        // naic comes from leg 1's exchange and is reused for leg 2: 88 for BSE, 010 for MCX and
        // 000 for any other exchange.
        String naic ="000";
        if(futSymObj.getExch().equalsIgnoreCase("bse")){
            naic ="88";
        }else if(futSymObj.getExch().equalsIgnoreCase("mcx")){
            naic ="010";
        }

        // The encoded session id from preferences goes into the URL query, and the same URL serves
        // both legs.
        String urlStr = Url.omneUrl("PlaceOrder?jsessionid="+ StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref,StatVar.encodedID_pref));
        JSONObject mainObj = new JSONObject();
        try{
            mainObj.put("s_prdt_ali",alias);
            mainObj.put("uid",loginID);
            mainObj.put("actid",actID);
            mainObj.put("exch",exch);
            mainObj.put("Ttranstype","B");
            mainObj.put("Ret",valType);
            mainObj.put("prctyp",ordType);
            mainObj.put("qty",qtyString1);
            mainObj.put("discqty",disclosed);
            mainObj.put("TokenNo", futSymObj.getSecID());
            mainObj.put("MktPro", "NA");
            mainObj.put("Price", price);
            mainObj.put("TrigPrice", "0");
            mainObj.put("Pcode", prodType);
            mainObj.put("DateDays", "NA");
            mainObj.put("AMO", "NO");
            mainObj.put("PosSquareFlg","N");
            mainObj.put("Tsym", tradeSym);
            mainObj.put("naicCode",naic);
            mainObj.put("orderSource","M");
            mainObj.put("userTag","MOB");

        }catch (Exception e){StatMethod.sendCrashlytics(e);}

        String key = StatMethod.getStrPref(getActivity(),StatVar.encodedKey_pref,StatVar.encodedKey_pref);

        // The order JSON is encrypted with RSACrypto and posted as the form field jData, next to
        // jKey read from preferences.
        String newData = new RSACrypto().encryptDataWithKey(getActivity(),mainObj.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", key);
        params.put("jData", newData);

        // Fixed-position record of this leg: exchange, "D", security id, symbol, price, quantity,
        // product, order type, side, user, URL, date, strategy name, tab and leg label.
        eventList1 = new ArrayList<>();
        eventList1.add(exch);
        eventList1.add("D");
        eventList1.add(futSymObj.getSecID());
        eventList1.add(futSymObj.getTradeSym());
        eventList1.add(price);
        eventList1.add(qtyString1);
        eventList1.add("0");
        eventList1.add("0");
        eventList1.add(prodType);
        eventList1.add(futSymObj.getTradeSym());
        eventList1.add(ordType);
        eventList1.add("buy");
        eventList1.add(loginID);
        eventList1.add(urlStr);
        eventList1.add(dateStamp);
        eventList1.add("N");
        eventList1.add("new");
        eventList1.add(getString(R.string.bullish_covered_call));
        eventList1.add(isFirstTab ? "In the Money" : "Out the Money");
        eventList1.add("Leg 1 Order");
        eventList1.add("");
        eventList1.add("");

        // Leg 1 is queued before leg 2 is built. The requests are not chained, so their replies
        // can arrive in either order.
        callOrder1(urlStr,params);

        String exch2 = optSymObj.getExch();
        String seg2 = optSymObj.getSeg();
        if(seg2.equalsIgnoreCase("C")){
            exch2 = "CDS";
        }else if(!seg2.equalsIgnoreCase("E")){
            if(exch2.startsWith("N")){
                exch2 = "NFO";
            }else if(exch2.startsWith("B")){
                exch2 = "BFO";
            } }

        String tradeSym2 = optSymObj.getTradeSym();
        StatMethod.UTF_8(tradeSym2);

        String ordType2 = "LIMIT";
        String price2 = prcString2;
        if(price2.equalsIgnoreCase("market")){
            ordType2 = price2.toUpperCase();
            price2 = ""; }

        JSONObject mainObj2 = new JSONObject();
        try{
            mainObj2.put("s_prdt_ali",alias);
            mainObj2.put("uid",loginID);
            mainObj2.put("actid",actID);
            mainObj2.put("exch", exch2);
            // Leg 2 is a sell ("S") of the option, while leg 1 is a buy ("B").
            mainObj2.put("Ttranstype","S");
            mainObj2.put("Ret",valType);
            mainObj2.put("prctyp",ordType2);
            mainObj2.put("qty",qtyString2);
            mainObj2.put("discqty",disclosed);
            mainObj2.put("TokenNo", optSymObj.getSecID());
            mainObj2.put("MktPro", "NA");
            mainObj2.put("Price", price2);
            mainObj2.put("TrigPrice", "0");
            mainObj2.put("Pcode", prodType);
            mainObj2.put("DateDays", "NA");
            mainObj2.put("AMO", "NO");
            mainObj2.put("PosSquareFlg","N");
            mainObj2.put("Tsym", tradeSym2);
            mainObj2.put("naicCode",naic);
            mainObj2.put("orderSource","M");
            mainObj2.put("userTag","MOB");
        }catch (Exception e){StatMethod.sendCrashlytics(e);}

        String key2 = StatMethod.getStrPref(getActivity(),StatVar.encodedKey_pref,StatVar.encodedKey_pref);
        String newData2 = new RSACrypto().encryptDataWithKey(getActivity(),mainObj2.toString());

        HashMap<String, String> params2 = new HashMap<>();
        params2.put("jKey", key2);
        params2.put("jData", newData2);

        eventList2 = new ArrayList<>();
        eventList2.add(exch2);
        eventList2.add("D");
        eventList2.add(optSymObj.getSecID());
        eventList2.add(optSymObj.getTradeSym());
        eventList2.add(price2);
        eventList2.add(qtyString2);
        eventList2.add("0");
        eventList2.add("0");
        eventList2.add(prodType);
        eventList2.add(optSymObj.getTradeSym());
        eventList2.add(ordType2);
        eventList2.add("sell");
        eventList2.add(loginID);
        eventList2.add(urlStr);
        eventList2.add(dateStamp);
        eventList2.add("N");
        eventList2.add("new");
        eventList2.add(getString(R.string.bullish_covered_call));
        eventList2.add(isFirstTab ? "In the Money" : "Out the Money");
        eventList2.add("Leg 2 Order");
        eventList2.add("");
        eventList2.add("");

        callOrder2(urlStr,params2);
    }

    /**
     * Handles leg 1's reply. "Ok" stores success and the order number for leg 2's message.
     * "Not_Ok" either ends the session on "Session Expired" or shows the reason prefixed with
     * "Leg1 : ".
     */
    private void callOrder1(String url, final HashMap<String, String> body){
        VolleyStringRequestJobject request = new VolleyStringRequestJobject(1, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(getActivity()==null){return;}else if(!isVisible()){return;}
                        // Both reply handlers dismiss the shared loading dialog, so whichever leg
                        // answers first closes it.
                        dialog.dismiss();
                        try{
                            // A reply without "stat" throws a JSONException, which is caught below
                            // and only reported.
                            String status = response.getString("stat").trim();
                            if(status.equalsIgnoreCase("Not_Ok")){
                                String reason = response.getString("Emsg").trim();
                                if(reason.equalsIgnoreCase("Session Expired")){
                                    StatMethod.sessionExpired(getActivity());
                                }else{
                                    // A leg 1 failure other than session expiry is shown, and
                                    // clearing check1 removes leg 1 from leg 2's result message.
                                    check1=false;
                                    showMyDialog("Leg1 : " + reason);
                                     }
                            }else if(status.equalsIgnoreCase("Ok")){
                                check1 = true;
                                String orderNo = response.getString("NOrdNo").trim();
                                orderno1 = orderNo;
                                 if(eventList1==null || eventList1.size()==0){ return;}
                                 String[] paramAry = new String[eventList1.size()];
                                 eventList1.toArray(paramAry);
                            }
                        }catch (Exception e){StatMethod.sendCrashlytics(e);}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("order1Err==>  ",error.toString());
                                dialog.dismiss();
                if(getActivity()==null){return;}
                showMyDialog("Leg1 : " + getString(R.string.stdErrMsg));
            }
        });
        addToRequestQueue(request);
    }

    /**
     * Handles leg 2's reply. "Not_Ok" ends the session on "Session Expired" or shows the reason.
     * "Ok" builds the result message, and the leg 1 part is included only if check1 is already
     * true when this reply is handled.
     */
    private void callOrder2(String url, final HashMap<String, String> body){
        VolleyStringRequestJobject request = new VolleyStringRequestJobject(1, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(getActivity()==null){return;}else if(!isVisible()){return;}
                        dialog.dismiss();
                        try{
                            String status = response.getString("stat").trim();
                            if(status.equalsIgnoreCase("Not_Ok")){
                                String reason = response.getString("Emsg").trim();
                                if(reason.equalsIgnoreCase("Session Expired")){
                                    StatMethod.sessionExpired(getActivity());
                                }else{
                                    dialogResult = new StatUI(getActivity()).createOneBtnDialog(true,reason);
                                    dialogResult.show();
                                    // A leg 2 failure also clears check1.
                                    check1 = false;
                                }
                            }else if(status.equalsIgnoreCase("Ok")){
                                String orderNo = response.getString("NOrdNo").trim();
                                // Example: leg 1 order 111 and leg 2 order 222 give a "Leg1
                                // :Success!" block with 111, followed by a "Leg2 :Success!" block
                                // with 222.
                                String reason =  check1 ?  "Leg1 :Success!\nOrder received successfully.\n" +
                                        "Your order number is \n"+orderno1+"\n\n" : "";
                                reason = reason + "Leg2 :Success!\nOrder received successfully.\n" +
                                        "Your order number is \n" + orderNo +"\n\n";
                                dialogResult = new StatUI(getActivity()).createOneBtnDialog(true,reason);
                                dialogResult.show();
                                // Closing the success message calls goToScreen(2) on the activity,
                                // which must be a Main.
                                dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ((Main)getActivity()).goToScreen(2);
                                    }
                                });
                                if(eventList2==null || eventList2.size()==0){ return;}
                                String[] paramAry = new String[eventList2.size()];
                                eventList2.toArray(paramAry);
                            }
                        }catch (Exception e){StatMethod.sendCrashlytics(e);}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("order2Err==>  ",error.toString());
                dialog.dismiss();
                dialogResult = new StatUI(getActivity()).createOneBtnDialog(true,
                        getString(R.string.stdErrMsg));
                dialogResult.show();
            }
        });
        addToRequestQueue(request);

    }

    /**
     * Reads an XML order reply into a heading and a detail joined by a newline. Empty input shows
     * the standard error and returns null, and a failed authCheck returns null. Example: a reply
     * holding nestordernumber 12345 yields "Success !\nOrder received successfully.\nYour order
     * number is 12345".
     */
    private String checkResponseMsg(String response){
        Document doc = null;
        Element eElement = null;
        String resp = "";
        String msg = "";
        FragmentActivity activity = getActivity();
        if(response==null || response.equals("")){
            dialog.dismiss();
            dialog = new StatUI(activity).createOneBtnDialog(true, getString(R.string.stdErrMsg));
            dialog.show();
            return null ; }

        if(!StatMethod.authCheck(activity, response)){ return null; }
        doc = StatMethod.getDomElement(response);
        try{
            // Tags are tested in the order errormsg, omneerror, nestordernumber. A reply that
            // matches none of them gets an empty heading and the standard error text.
            if(response.contains("errormsg")){
                msg = StatMethod.readErrMsg(doc, "omneputorder", "errormsg");
                resp = "Oops! Something went wrong..";
            }else if(response.contains("omneerror")){
                msg = StatMethod.readErrMsg(doc, "omneputorder", "omneerror");
                resp = "Oops! Something went wrong..";
            }else if(response.contains("nestordernumber")){
                eElement = (Element) doc.getElementsByTagName("omneputorder").item(0);
                String orderNo = StatMethod.getValue(eElement, "nestordernumber").trim();
                msg = "Order received successfully.\nYour order number is "+orderNo;
                resp = "Success !";
            }else{
                msg = getString(R.string.stdErrMsg);
            }
        }catch(Exception e){ StatMethod.sendCrashlytics(e); msg = "";}
        return resp+"\n"+msg;
    }

    /**
     * Background-thread form of callFutSym's first step. It shows the loading dialog, posts the
     * futures request for the row's underlying, picks the expiry in the same way, and starts
     * FetchSym with the same parameter order.
     */
    private class FetchFutSym extends AsyncTask<String, Void, String> {
        String response = "";
        GetSetBullBear object;

        public FetchFutSym(GetSetBullBear object) {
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
            ESI_Master obj = new ESI_Master();
            String exch = object.getExch();
            int exchID = obj.getExchID(exch);
            int seg = obj.getSegID(exch,"E");
            long secIdx = Long.parseLong(object.getUnderlyingSecID());
            JSONObject jObjSPD = new JSONObject();
            try{jObjSPD.put("Exch",exchID);
                jObjSPD.put("SecIdxCode",secIdx);
                jObjSPD.put("Seg",seg);
                jObjSPD.put("ScripIdLst","");
            }catch (Exception e){ StatMethod.sendCrashlytics(e); }
            String[] reqArray = new RequestHeader().createRequestHeader(117,jObjSPD.toString(), Url.getQuotes());
            response = new HttpFetch().postJsonUrl(reqArray[0], reqArray[1]);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty reply, or one that does not parse as JSON, ends the task here without
            // starting FetchSym.
            if(response==null || response.equals("")){return;}
            JSONObject jResponse = null;
            try{jResponse = new JSONObject(response); }catch(Exception e){}
            if(jResponse==null) return;
            GetSetFutSymbols.GetSetFutData[] array = new JsonReader().fetchSymFutData(jResponse).getArray();
            GetSetFutSymbols.GetSetFutData futData = null;
            // picks the contract with the matching expiry, otherwise the last one
            for(int i=0;i<array.length;i++){
                futData=array[i];
                if(futData.getExpDate().equalsIgnoreCase(object.getExpiry())){
                    break;
                }
            }
            ArrayList<String> paramList = new ArrayList<>();
            ESI_Master obj = new ESI_Master();
            int exchID = obj.getExchID(object.getExch());
            int seg = obj.getSegID(object.getExch(),"E");
            String[] eqParam = StatMethod.fetchSymDetailParams(exchID,seg,object.getUnderlyingSecID());
            paramList.add(eqParam[0]);
            paramList.add(eqParam[1]);
            seg = obj.getSegID(object.getExch(),"D");
            String[] optParam = StatMethod.fetchSymDetailParams(exchID,seg,object.getSecID());
            paramList.add(optParam[0]);
            paramList.add(optParam[1]);
            if(futData!=null){
                String[] futParam = StatMethod.fetchSymDetailParams(exchID,seg,futData.getSecID());
                paramList.add(futParam[0]);
                paramList.add(futParam[1]);
            }
            String[] paramAry = new String[paramList.size()];
            paramList.toArray(paramAry);
            new FetchSym(object).execute(paramAry);
        }
    }

    /**
     * Builds one poller each for the option, the underlying and the future, each with request
     * params for its single security id, then puts a fresh executor in place. shutdownNow on the
     * old executor interrupts its pollers, so only one set polls at a time.
     */
    private void createThreadSvc(){
        // option
        ESI_Master obj = new ESI_Master();
        int exchID = obj.getExchID(optSymObj.getExch());
        int segID =obj.getSegID(optSymObj.getExch(),optSymObj.getSeg());
        JSONArray arryScripID = new JSONArray();
        arryScripID.put(optSymObj.getSecID());
        String[] paramList = StatMethod.fetchTlParams(exchID,segID,arryScripID);
        FetchLtp fetchLtpOpt = new FetchLtp(optSymObj.getExch(),optSymObj.getSeg(),optSymObj.getSecID(),optSymObj.getInst(),
                paramList);

        // equity
        exchID = obj.getExchID(eqSymObj.getExch());
        segID =obj.getSegID(eqSymObj.getExch(),eqSymObj.getSeg());
        JSONArray arryScripID2 = new JSONArray();
        arryScripID2.put(eqSymObj.getSecID());
        String[] paramList2 = StatMethod.fetchTlParams(exchID, segID, arryScripID2);
        // The underlying poller gets "EQ" as its instrument type, whatever the symbol's own value
        // is.
        FetchLtp fetchLtpEq = new FetchLtp(eqSymObj.getExch(),eqSymObj.getSeg(),eqSymObj.getSecID(),"EQ",
                paramList2);

        // future
        exchID = obj.getExchID(futSymObj.getExch());
        segID =obj.getSegID(futSymObj.getExch(),futSymObj.getSeg());
        JSONArray arryScripID3 = new JSONArray();
        arryScripID3.put(futSymObj.getSecID());
        String[] paramList3 = StatMethod.fetchTlParams(exchID,segID,arryScripID3);
        FetchLtp fetchLtpFut = new FetchLtp(futSymObj.getExch(),futSymObj.getSeg(),futSymObj.getSecID(),futSymObj.getInst(),
                paramList3);

        if (tlThreadSvc!= null){
            tlThreadSvc.shutdownNow();
        }
        // Three threads, because each poller loops until it is interrupted and never frees its
        // thread; with fewer threads, a later submitted poller would wait in the queue and never
        // start.
        tlThreadSvc = new ScheduledThreadPoolExecutor(3);
        // FetchLtp is a Thread subclass submitted as a Runnable, so only its run() executes, on
        // the pool's thread; interrupting the pool stops it.
        tlThreadSvc.submit(fetchLtpFut);
        tlThreadSvc.submit(fetchLtpOpt);
        tlThreadSvc.submit(fetchLtpEq);
    }

    // polls the LTP of one instrument until interrupted
    private class FetchLtp extends Thread{
        /**
         * seg and inst decide which ticket fields each reply updates; secID picks this instrument
         * out of the parsed map.
         */
        String exch="", seg="",secID ="",inst="";
        String[] ltpParams;
        HashMap<String, GetSetTL> map;
        /**
         * True until the first update finishes on the UI thread; every new poller starts true.
         */
        boolean isFirst=true;
        public FetchLtp(String exch, String seg, String secID, String inst, String[] ltpParams ) {
            this.exch = exch;
            this.seg = seg;
            this.secID = secID;
            this.inst = inst;
            this.ltpParams = ltpParams;
        }

        @Override
        public void run() {
            super.run();
            try{
                // The loop ends when shutdownNow interrupts the pool thread: either this check
                // sees the flag, or a sleep throws InterruptedException, which is caught below.
                while (!Thread.currentThread().isInterrupted()){
                Log.e(TAG, "FetchLtp======" + exch + "====" + seg);
                    HttpFetch fetch = new HttpFetch();
                    String result = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);
                    // An empty or null reply skips this round, and the instrument is polled again
                    // after the same wait.
                    if (result == null || result.equals("")) {
                        Thread.sleep(StatVar.sleeper + 2000);
                        continue;
                    }
                    // The map goes into a field, and the UI runnable reads that field when it
                    // runs.
                    map = new JsonReader().readTl(result, seg);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(map==null || map.size()==0){ return;}
                            try {
                                GetSetTL obj = map.get(secID);
                                switch (seg) {
                                    case "E":
                                        // Underlying replies always update the spot line, and they
                                        // also update leg 1 while the underlying is selected.
                                        updateLtp(0,obj.getLtp()) ; // spot
                                        if(isEquity){updateLtp(1,obj.getLtp());} // leg 1
                                        break;
                                    case "D":
                                        // A future updates leg 1 only while the future is
                                        // selected; an option always updates leg 2.
                                        if (inst.startsWith("FUT") && !isEquity) {
                                            updateLtp(1,obj.getLtp());} // leg 1
                                        else if (inst.startsWith("OPT")) {
                                            updateLtp(2,obj.getLtp()); // leg 2
                                        }
                                }
                                // first update also prefills the price fields
                                if (isFirst) {
                                    // Only the first successful poll writes into the price fields,
                                    // so later ticks do not overwrite a price the user has typed.
                                    // A futures reply fills the leg 1 price only when the future
                                    // is selected.
                                    switch (seg) {
                                        case "E":
                                            if(isEquity){((EditText) dialog.findViewById(R.id.etPriceL1TLO)).
                                                    setText(obj.getLtp());}
                                            break;
                                        case "D":
                                            if (inst.startsWith("FUT")) {
                                                if(!isEquity){((EditText) dialog.findViewById(R.id.etPriceL1TLO)).
                                                        setText(obj.getLtp());}}
                                            else {
                                                ((EditText) dialog.findViewById(R.id.etPriceL2TLO)).
                                                        setText(obj.getLtp());}

                                    }
                                    isFirst = false;
                                }
                            }catch (Exception e){StatMethod.sendCrashlytics(e);}
                        }
                    });
                    // Waits StatVar.sleeper + 2000 ms in 500 ms steps, rounded up to a whole step:
                    // a total of 3200 ms sleeps seven times, for 3500 ms.
                    int count1 = 0;
                    while (count1 < (StatVar.sleeper+2000)) {
                        Thread.sleep(500);
                        count1 = count1 + 500;
                    }
                }
            }catch (InterruptedException e){
                Log.e(TAG,e.toString());
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }
    }

    /**
     * Position 0 is the spot line, 1 is leg 1's last price and 2 is leg 2's; any other value is
     * ignored.
     */
    private void updateLtp(int pos,String ltp){
        try{
        switch (pos){
            case 0:
                tvSpot.setText(ltp); break;
            case 1: tvLtp1.setText(ltp); break;
            case 2: tvLtp2.setText(ltp); break;
        }}catch (Exception e){StatMethod.sendCrashlytics(e);}
    }
    /**
     * Interrupts the running pollers. The next createThreadSvc builds a new executor, so a stopped
     * one is not reused.
     */
    private void killThreadSvc(){
        if (tlThreadSvc!= null){
            tlThreadSvc.shutdownNow();
        }
    }
}
