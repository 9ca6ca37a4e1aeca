/*
 * Shows the user's watchlists. It posts encrypted requests for the list names and for the scrips
 * of the chosen list, fills a toolbar spinner and a ListView from the replies, and keeps the
 * prices current. onResume starts this work and onPause stops it, while tList is the row list that
 * sorting, the broadcast receivers, the background threads and the adapter all read or replace.
 * When the save-data preference is "true", prices come from a polling thread; otherwise the shared
 * hub connection delivers ticks through broadcasts. A second executor polls index quotes for the
 * header strip, and an overflow menu leads to the add, delete, manage and refresh actions.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.A_Watchlist;
import rs.webrest.com.adapter.ILBA_W2;
import rs.webrest.com.adapter.OverflowAdapter;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.custom.Action;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.Guide;
import rs.webrest.com.custom.MyListPopupWindow;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.getset.GetSetSIM;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Acts as the click target for the column headers (OnClickInterface) and as the swipe-refresh
 * listener. Both callbacks run on the UI thread and rebuild the list or its order.
 */
public class FragWatchlist extends Fragment implements
        OnClickInterface, SwipeRefreshLayout.OnRefreshListener{

    private View view;
    /**
     * The spinner belongs to the host activity's toolbar, not to this fragment's layout, so it is
     * looked up through the activity. Its tag is set to -1 when the screen is left or reset, and
     * to the selected position after each selection.
     */
    private Spinner spWatches;
    /**
     * Child 0 and child 1 each hold a SwipeRefreshLayout. switchView decides which one is wired to
     * onRefresh, and child 1 is shown only after refreshList has rows to display.
     */
    private ViewSwitcher switcher;

    private LinearLayout llindexW, llLastTradeSQ;
    private TextView tvLtp1, tvLtp2, tvLtp3, tvPC1, tvPC2, tvPC3,
            tvChange1, tvChange2, tvChange3, tvUpperC1, tvLowerC1,
            trade_qtySQ;
    /**
     * These arrow images and the tvLtp, tvPC and tvChange fields make up three index slots.
     * IndexPull fills them by index name.
     */
    private ImageView img_niftyD, img_BniftyD, img_SensexD,imgOverFlow;

    /**
     * TAG serves as the log tag and also as the Volley request tag, so cancelRequest drops every
     * request this fragment queued.
     */
    private String TAG = "screen.FragWatchlist";
    private String userID = "";
    private String tokenID = "";
    /**
     * Holds the cached save-data preference. The value "true" (any case) selects polling, and any
     * other value selects the hub. onResume refreshes it, and isSaveDataPlan rereads it when it is
     * empty.
     */
    private String check;

    /**
     * appVarHandler is passed along with appObj when favourites are added or removed. objHandler
     * is recreated on each fetchAppObj and is used only to read appObj.
     */
    private AppVarHandler appVarHandler;
    private AppVar appObj;
    private AppVarHandler objHandler;

    /**
     * Set to null on every onResume, so the first notifyAdapter after a resume builds a new
     * ILBA_W2.
     */
    private ILBA_W2 adapter;
    private ListView listView;
    private Activity activity;
    private SwipeRefreshLayout swipeView;

    /**
     * Holds the rows of the open watchlist. The response paths replace the reference with a new
     * list, while the sort methods clear it and refill it in place. Background threads read it
     * through createESMap and SymDetails.
     */
    private ArrayList<GetSetSymbol> tList = new ArrayList<>();
    /**
     * iThreadSvc runs IndexPull and tlThreadSvc runs FetchLtp. Each is a single-thread executor,
     * and shutdownNow interrupts the running loop, which each loop checks in order to stop.
     */
    private ScheduledExecutorService iThreadSvc;
    private ScheduledExecutorService tlThreadSvc;
    private DecimalFormat dfPC, df, df2;
    /**
     * Built on the first overflow click and reused on later clicks.
     */
    private MyListPopupWindow window;
    private ArrayList<String> watchNames;
    private ArrayList<GetSetSIM> sectorList, indexList;
    /**
     * A single trace field is shared by callWatchNames and callGetScrips. Each request starts a
     * new trace here, and both its listeners stop the trace.
     */
    private Trace myTrace;
    /**
     * Survives across resumes, so the spinner reopens on the same list. A non-empty 'which'
     * fragment argument overrides it in initSpin.
     */
    private String currWatchName;

    /**
     * Together these give the row window [startCount, endCount) that createESMap(false) uses for
     * polling. ThreadScroll keeps them matched to the visible rows. Both start at 0, so until a
     * scroll callback moves them the polling map is empty.
     */
    private int startCount = 0, endCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null root, so layout params on its root element are not
        // resolved against container.
        return inflater.inflate(R.layout.watchlist, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All views are looked up on the activity, including this fragment's own. If there is no
        // activity, setup is skipped entirely.
        Activity activity = getActivity();
        if (activity == null)
            return ;

        // Reads the save-data flag before init, because init uses it to decide whether to attach
        // the scroll listener.
        check = StatMethod.getStrPref(activity, StatVar.saveData, StatVar.saveData);

        StatMethod.sendScreenName(getActivity(), getString(R.string.watchlist));
        userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        tokenID = StatMethod.getStrPref(activity, StatVar.token_Pref, StatVar.token_Pref);

        spWatches = getActivity().findViewById(R.id.spWatches);
        spWatches.setVisibility(View.VISIBLE);

        // Sets the toolbar for this screen: home, notification and overflow are shown, and back,
        // info and title are hidden. onDestroyView shows info and title again and hides overflow.
        activity.findViewById(R.id.ivBackMH).setVisibility(View.GONE);
        activity.findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        activity.findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.tvTitleMH).setVisibility(View.GONE);
        activity.findViewById(R.id.ivOverflowMH).setVisibility(View.VISIBLE);

        init();

        // The help overlay is shown only when the 'rs.webrest.ar' preference file has no 'watch'
        // key.
        if(!StatMethod.hasPrefKey(getActivity(),
                "rs.webrest.ar",
                "watch")) {
            Guide g = new Guide(getActivity(),"watch");
            g.showHelp();
        }
    }

    /**
     * Returns true only for "true" in any case. When the cached value is null or empty, it reads
     * the preference again once.
     */
    private boolean isSaveDataPlan() {
        if (check == null || check.equals(""))
            check = StatMethod.getStrPref(getActivity(), StatVar.saveData, StatVar.saveData);

        return check.equalsIgnoreCase("true");
    }

    /**
     * Binds the index-strip views and number formats, then sets up the column headers and the
     * overflow button. It must run before IndexPull posts updates and before any sort, because
     * those use these fields.
     */
    private void init() {
        activity = getActivity();
        if(activity == null)
            return ;

        listView = activity.findViewById(R.id.listViewW);
        llindexW = activity.findViewById(R.id.llindexW);

        // The scroll window is tracked only in save-data mode. In that mode FetchLtp polls just
        // the rows inside the window.
        if (isSaveDataPlan())
            listView.setOnScrollListener(new ThreadScroll());

        switcher = activity.findViewById(R.id.viewSwitchW);
        appVarHandler = new AppVarHandler(activity);

        tvLtp1 = activity.findViewById(R.id.tvLtp1D);
        tvLtp2 = activity.findViewById(R.id.tvLtp2D);
        tvLtp3 = activity.findViewById(R.id.tvLtp3D);

        tvPC1 = activity.findViewById(R.id.tvpercentChange1);
        tvPC2 = activity.findViewById(R.id.tvpercentChange2);
        tvPC3 = activity.findViewById(R.id.tvpercentChange3);

        tvChange1 = activity.findViewById(R.id.tvPrcChng1D);
        tvChange2 = activity.findViewById(R.id.tvPrcChng2D);
        tvChange3 = activity.findViewById(R.id.tvPrcChng3D);

        img_niftyD = activity.findViewById(R.id.img_niftyD);
        img_BniftyD = activity.findViewById(R.id.img_BniftyD);
        img_SensexD = activity.findViewById(R.id.img_SensexD);

        // df shows at least two integer digits and exactly two decimals, with DecimalFormat's
        // default HALF_EVEN rounding. For example, 5.3 becomes "05.30" and 19876.456 becomes
        // "19876.46". df2 uses the same pattern with four decimals.
        df = new DecimalFormat("#00.00");
        df2 = new DecimalFormat("#00.0000");
        dfPC = StatMethod.decimalFormat(false);

        // Header taps come back to onColClick with the column position and a direction flag.
        // Columns 4 and 5 are relabelled for volume and change.
        ColHeads colHeads = new ColHeads(activity.findViewById(R.id.colHead_W),
                -1,
                this);
        colHeads.setHeaderText(4, getString(R.string.volume));
        colHeads.setHeaderText(5, getString(R.string.change));
        colHeads.setRatio(5f, 2.5f, 2.5f);

        initOverflow();
    }

    /**
     * If the process-wide hub is connected, it is reused and only its touchLine flag is switched
     * on. Otherwise StatVar.hubConn is replaced with a new WatchlistHub1 and started.
     */
    private void connHub() {
        if (StatVar.hubConn != null && StatVar.hubConn.isConnected())
            StatVar.hubConn.touchLine = true;
        else {
            StatVar.hubConn = new WatchlistHub1(getActivity(), true, true, false);
            StatVar.hubConn.start();
        }
    }

    /**
     * Shows child index of the switcher and attaches this fragment as the refresh listener of the
     * matching SwipeRefreshLayout. swipeView is left pointing at that layout so onRefresh can stop
     * its spinner. Any index other than 0 selects the second layout.
     */
    private void switchView(int index) {
        switcher.setDisplayedChild(index);

        if (index == 0) {
            swipeView = getActivity().findViewById(R.id.swipe_watch1);
            if (swipeView != null) {
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(this);
            }
        }
        else {
            swipeView = getActivity().findViewById(R.id.swipe_watch2);
            if (swipeView != null) {
                int color = Color.parseColor("#ee8b0a");
                swipeView.setColorSchemeColors(color);
                swipeView.setOnRefreshListener(this);
            }
        }
    }

    /**
     * Wires the toolbar overflow icon. The popup and its OverflowAdapter are created on the first
     * click and kept, so later clicks only show it again. Item taps are handled by
     * OverflowListener.
     */
    private void initOverflow() {
        if (getActivity() == null)
            return ;

        final Activity activity = getActivity();

        imgOverFlow = activity.findViewById(R.id.ivOverflowMH);
        imgOverFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOverFlow.setEnabled(true);

                if (window == null) {
                    int contentWidth = getResources().getDimensionPixelSize(R.dimen.twohundreddp);

                    window = new MyListPopupWindow(activity,
                            imgOverFlow,
                            contentWidth);
                    OverflowAdapter arrayAdapter = new OverflowAdapter(activity,
                            R.array.watch_overflow_array,
                            null);
                    window.setAdapter(arrayAdapter);
                    window.setOnItemClickListener(new OverflowListener());
                    // Re-enables the icon whenever the popup closes, including when it closes
                    // through a tap outside it.
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            imgOverFlow.setEnabled(true);
                        }
                    });

                    window.setModal(true);
                }

                window.show();
            }
        });
    }

    @Override
    public void onColClick(int colPos, boolean isAscend) {
        switch (colPos) {
            case 0:
                if (isAscend)
                    sortSym(0);
                else
                    sortSym(1);
                break;
            case 1:
                if (isAscend)
                    sortLast(0);
                else
                    sortLast(1);
                break;
            case 2:
                if (isAscend)
                    sortChange(0);
                else
                    sortChange(1);
                break;
        }
    }

    /**
     * Collects the trade symbols with a name-to-position map, orders the names, then rebuilds
     * tList in that order and refreshes the adapter. Nothing happens when tList is null.
     */
    private void sortSym(final int order) {
        if (tList != null) {
            ArrayList<String> tempList = new ArrayList<>(tList.size());
            final HashMap<String, Integer> indexMap = new HashMap<>();

            for (int i = 0; i < tList.size(); i++) {
                String name = tList.get(i).getTradeSym();
                tempList.add(name);
                indexMap.put(name, i);
            }

            // Collections.sort uses natural String order, which is case-sensitive. For example,
            // "ZEE" sorts before "abc" because uppercase letters come first.
            if (order == 0)
                Collections.sort(tempList);
            else if (order == 1)
                Collections.reverse(tempList);

            ArrayList<GetSetSymbol> mList = new ArrayList<>();
            for (int i = 0; i < tempList.size(); i++) {
                int tempIndex = indexMap.get(tempList.get(i));

                mList.add(tList.get(tempIndex));
            }

            // Clears and refills the existing list, so the reference held in tList is unchanged.
            tList.clear();
            tList.addAll(mList);

            notifyAdapter();
        }
    }

    /**
     * Wraps each last price together with its row index in a GetSetSort, sorts through
     * SortArrayList, and rebuilds tList from the saved indices. For example, prices [30, 10, 20]
     * at indices 0, 1, 2 sorted ascending give indices [1, 2, 0], so tList becomes [10, 20, 30].
     */
    private void sortLast(final int order) {
        if (tList != null) {
            SortArrayList sortList = new SortArrayList();

            for (int i = 0; i < tList.size(); i++) {
                GetSetSymbol symbol = tList.get(i);
                GetSetSort sort = new GetSetSort();

                sort.setdValue(symbol.getLtp());
                sort.setIndex(i);

                sortList.add(sort);
            }
            // Order 0 passes true and order 1 passes false as the second argument. The first
            // argument, 1, is the same for both orders.
            if (order == 0)
                sortList = sortList.sort(1, true);
            else if (order == 1)
                sortList = sortList.sort(1, false);

            ArrayList<GetSetSymbol> newList = new ArrayList<>();
            for (int i = 0; i < sortList.size(); i++) {
                GetSetSymbol symbol = tList.get(sortList.get(i).getIndex());
                newList.add(symbol);
            }

            tList.clear();
            tList.addAll(newList);

            notifyAdapter();
        }
    }

    /**
     * Uses the same index-tagging scheme as sortLast, but keyed on each row's percent change.
     */
    private void sortChange(final int order) {
        if (tList != null) {
            SortArrayList sortList = new SortArrayList();

            for (int i = 0; i < tList.size(); i++) {
                GetSetSymbol symbol = tList.get(i);
                GetSetSort sort = new GetSetSort();

                sort.setdValue(symbol.getPercChng());
                sort.setIndex(i);

                sortList.add(sort);
            }
            if (order == 0)
                sortList = sortList.sort(1, true);
            else if (order == 1)
                sortList = sortList.sort(1, false);

            ArrayList<GetSetSymbol> newList = new ArrayList<>();
            for (int i = 0; i < sortList.size(); i++) {
                GetSetSymbol symbol = tList.get(sortList.get(i).getIndex());
                newList.add(symbol);
            }

            tList.clear();
            tList.addAll(newList);

            notifyAdapter();
        }
    }

    /**
     * Resets StatVar.openWatch to -1 on every call, even when there is no activity. It then
     * creates the adapter on first use, or passes the current tList to datasetChange.
     */
    private void notifyAdapter() {
        StatVar.openWatch = -1;

        if (getActivity() == null)
            return ;

        if(adapter == null) {
            adapter = new ILBA_W2(getActivity(),
                    tList,
                    listView);

            listView.setAdapter(adapter);
        } else
            adapter.datasetChange(tList);
    }

    /**
     * Ends the swipe spinner after 1000 ms and then reloads the watch names. The reload is skipped
     * if the fragment has meanwhile lost its activity or stopped being visible.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(false);

                if (getActivity() == null || !isVisible())
                    return ;

                callWatchNames();

                // Builds a new ColHeads on the header view with this fragment as its click target.
                // The instance is not kept.
                new ColHeads(getActivity().findViewById(R.id.colHead_W),
                        -1,
                        FragWatchlist.this);
            }
        }, 1000);
    }

    private void closePopup() {
        if (window != null)
            window.dismiss();
    }

    /**
     * Loads appObj again from the StatVar.fileName store on each resume. refreshList reads its
     * favMap, and the favourite add and remove calls pass it along.
     */
    private void fetchAppObj() {
        objHandler = new AppVarHandler(getActivity());
        appObj = objHandler.readObject(StatVar.fileName);
    }

    /**
     * Listens for a 'finish' broadcast before the user leaves for the add-scrip screen.
     * Activity_finish unregisters this receiver when it fires, and exceptions here are only
     * logged.
     */
    private void regAddRcvr() {
        try {
            if (getActivity() == null)
                return ;

            StatMethod.registerAppReceiver(getActivity(), Activity_finish, new IntentFilter("finish"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegRcvr() {
        try {
            if (getActivity() == null)
                return;

            getActivity().unregisterReceiver(Activity_finish);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Applies one hub tick to the row at index. The array holds last price, change, percent change
     * and volume in that order, for example ["101.5", "1.5", "1.50", "2000"].
     */
    private void updateTL(final int index, final String[] array) {
        final GetSetSymbol symbol = tList.get(index);

        // A non-numeric field throws here, before the row is touched, so the row keeps its old
        // values.
        double tempLTP = Double.parseDouble(array[0]);
        double pC = Double.parseDouble(array[1]);
        double perChng = Double.parseDouble(array[2]);
        long volume = Long.parseLong(array[3]);

        double preLtp = symbol.getLtp();

        // The colour is decided against the previous price before that price is overwritten. A
        // move from 100 to 101.5 therefore gives GREEN for both the text and the background.
        symbol.setLtpColor(compareData(preLtp, tempLTP));
        symbol.setLtpBgColor(compareData(preLtp, tempLTP));
        symbol.setLtp(tempLTP);
        symbol.setChange(pC);
        symbol.setVolume(volume);
        symbol.setPercChng(perChng);

        try {
            tList.set(index, symbol);
            adapter.updateRow(index, symbol);
        }
        catch (Exception e) {}
    }

    /**
     * Returns RED when the price fell, GREEN when it rose and WHITE when it is unchanged. For
     * example, prev 50.0 and curr 49.5 give RED.
     */
    private int compareData(double prev, double curr) {
        if(prev > curr)
            return StatVar.RED;
        else if(prev < curr)
            return StatVar.GREEN;
        else
            return StatVar.WHITE;
    }

    /**
     * One receiver instance handles both the 'watchlistHub' ticks and the 'sendrequest' action.
     * unRegisterRcvr removes both registrations with a single call.
     */
    private void registerRcvr() {
        try {
            if (getActivity() == null)
                return ;

            StatMethod.registerAppReceiver(getActivity(), BR_Global_Data, new IntentFilter("watchlistHub"));
            StatMethod.registerAppReceiver(getActivity(), BR_Global_Data, new IntentFilter("sendrequest"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * ListListener handles row actions and WatchList handles favourite toggles. Both are
     * registered in onResume and removed in onPause.
     */
    private void regListRcvr() {
        try {
            if (getActivity() == null)
                return ;

            StatMethod.registerAppReceiver(getActivity(), ListListener, new IntentFilter("listClick"));
            StatMethod.registerAppReceiver(getActivity(), WatchList, new IntentFilter("WatchList"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegisterRcvr() {
        try {
            if (getActivity() == null)
                return ;

            getActivity().unregisterReceiver(BR_Global_Data);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegListRcvr() {
        try {
            if (getActivity() == null)
                return ;

            getActivity().unregisterReceiver(ListListener);
            getActivity().unregisterReceiver(WatchList);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Stops the price poll and the index poll and drops every receiver. In hub mode it also
     * unsubscribes the rows through disConnHub. All steps share one try, so an exception in an
     * earlier step skips the later ones.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();

            stopThread();
            if (iThreadSvc != null)
                iThreadSvc.shutdownNow();

            // Resets the spinner tag, matching the reset the overflow actions do when leaving the
            // screen.
            spWatches.setTag(-1);

            unRegListRcvr();
            unRegisterRcvr();

            // check still holds the value read by the last onResume, so this branch matches the
            // mode that resume started.
            if (check.equalsIgnoreCase("true"))
                stopThread();
            else
                disConnHub();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The order matters. adapter is cleared so the next notifyAdapter builds a fresh one, and
     * appObj is loaded before any list reply can reach refreshList. Then the watch names are
     * requested, the row receivers registered and the index poll started. The hub and its receiver
     * are set up only when save-data is off.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            StatMethod.hideKeyboard(getActivity());

            adapter = null;
            fetchAppObj();

            callWatchNames();
            regListRcvr();
            callIndices();

            check = StatMethod.getStrPref(getActivity(), StatVar.saveData, StatVar.saveData);

            if (!check.equalsIgnoreCase("true")) {
                connHub();
                registerRcvr();
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callIndices() {
        try {
            //call TL or MBP and call on repeat
            startThreadIndex();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a live-feed request for four fixed scrip IDs, with exchange 0, segment 0 and
     * SecIdxCode -1. RequestHeader turns it into the two values IndexPull posts, and IndexPull is
     * started on a new single-thread executor. Each call replaces iThreadSvc, and onPause shuts
     * down the current one.
     */
    private void startThreadIndex() {
        try {
            JSONArray array = new JSONArray();
            array.put("13");
            array.put("50");
            array.put("51");
            array.put("25");

            JSONObject cObj = new JSONObject();
            try {
                cObj.put("Exch", 0);
                cObj.put("SecIdxCode", -1);
                cObj.put("Seg", 0);
                cObj.put("ScripIdLst", array);
            }
            catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            RequestHeader header = new RequestHeader();
            String[] params = header.createRequestHeader(StatVar.tlMbpReqCode,
                    cObj.toString(),
                    Url.getLiveFeed());

            iThreadSvc = Executors.newSingleThreadScheduledExecutor();
            // The Thread subclass is submitted as a plain Runnable. The executor's worker thread
            // runs it, and shutdownNow interrupts that worker.
            iThreadSvc.submit(new IndexPull(params));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Keeps polling index quotes and writes the three header slots on the UI thread until its
     * worker is interrupted.
     */
    private class IndexPull extends Thread {

        private String[] urlParams;

        public IndexPull(String[] urlParams) {
            this.urlParams = urlParams;
        }

        @Override
        public void run() {
            super.run();

            try {
                // If an interrupt arrives during a sleep, InterruptedException leaves the loop;
                // otherwise this check ends it.
                while(!Thread.currentThread().isInterrupted()) {
                    HttpFetch httpFetch = new HttpFetch();
                    String response = httpFetch.postJsonUrl(urlParams[0], urlParams[1]);

                    // A null or empty reply waits a full cycle and then retries. The wait is
                    // StatVar.sleeper in 1000 ms steps, rounded up: for 2500 it sleeps at i = 0,
                    // 1000 and 2000, three seconds in all.
                    if(response == null || response.equals("")) {
                        for(int i = 0; i < StatVar.sleeper; i += 1000)
                            Thread.sleep(1000);
                        continue;
                    }

                    final ArrayList<GetSetIndex> tempList = new JsonReader().fetchIIndices(response);

                    // Views are touched only inside this runnable on the UI thread. It uses the
                    // activity field that init set.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetSetIndex index = null;
                            try {
                                for(int i = 0; i < tempList.size(); i++){
                                    index = tempList.get(i);
                                    // Each returned index is matched by its lower-cased name
                                    // against three fixed names, which fill slots 1, 2 and 3.
                                    // Names that match none of them are ignored.
                                    switch (index.getName().toLowerCase()){
                                        case "nifty 50":
                                            // A bad last price is not caught here. It falls to the
                                            // outer catch, which skips the remaining indices of
                                            // this reply.
                                            tvLtp1.setText(df.format(Double.parseDouble(index.getLtp())));

                                            try {
                                                tvPC1.setText("(" + dfPC.format(Double.parseDouble(index.getPer_change())) + "%)");
                                                tvChange1.setText(dfPC.format(Double.parseDouble(index.getChange())));
                                            }
                                            catch (Exception e) {
                                                // A bad percent or change value shows a zero
                                                // placeholder in both views instead of stopping the
                                                // update.
                                                tvPC1.setText("(0.00 %)");
                                                tvChange1.setText("(0.00 %)");
                                            }

                                            // Direction is read from the raw change string. A
                                            // leading '-' gives the down arrow and red; anything
                                            // else, including "0", gives the up arrow and green.
                                            if(index.getChange().startsWith("-")){
                                                img_niftyD.setBackgroundResource(R.mipmap.down_arrow);

                                                tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                tvPC1.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            }

                                            else{
                                                img_niftyD.setBackgroundResource(R.mipmap.arrow);

                                                tvChange1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                tvPC1.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            }

                                            break;

                                        case "sensex":
                                            tvLtp2.setText(df.format(Double.parseDouble(index.getLtp())));

                                            try {
                                                tvPC2.setText("(" + dfPC.format(Double.parseDouble(index.getPer_change())) + "%)");
                                                tvChange2.setText(dfPC.format(Double.parseDouble(index.getChange())));
                                            }
                                            catch (Exception e) {
                                                tvPC2.setText("(0.00 %)");
                                                tvChange2.setText("(0.00 %)");
                                            }

                                            if(index.getChange().startsWith("-")){
                                                img_BniftyD.setBackgroundResource(R.mipmap.down_arrow);

                                                tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                tvPC2.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            }

                                            else{
                                                img_BniftyD.setBackgroundResource(R.mipmap.arrow);

                                                tvChange2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                tvPC2.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            }

                                            break;

                                        case "nifty bank":
                                            tvLtp3.setText(df.format(Double.parseDouble(index.getLtp())));

                                            try {
                                                tvPC3.setText("(" + dfPC.format(Double.parseDouble(index.getPer_change())) + "%)");
                                                tvChange3.setText(dfPC.format(Double.parseDouble(index.getChange())));
                                            }
                                            catch (Exception e) {
                                                tvPC3.setText("(0.00 %)");
                                                tvChange3.setText("(0.00 %)");
                                            }

                                            if(index.getChange().startsWith("-")){
                                                img_SensexD.setBackgroundResource(R.mipmap.down_arrow);

                                                tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                                tvPC3.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                            }

                                            else{
                                                img_SensexD.setBackgroundResource(R.mipmap.arrow);

                                                tvChange3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                                tvPC3.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                            }

                                            break;
                                    }
                                }
                            }
                            catch (Exception e){
                                Crashlytics.logException(e);
                            }
                        }
                    });

                    // This is the same rounded-up wait as the empty-reply path, applied after each
                    // successful cycle.
                    for(int i = 0; i < StatVar.sleeper; i += 1000)
                        Thread.sleep(1000);
                }
            }
            catch (InterruptedException e) {
                Log.e(TAG, "interrupted");
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Stops any running FetchLtp executor first, so at most one price poll from this fragment runs
     * at a time, and then starts a new one.
     */
    private void startThread() {
        try {
            stopThread();

            tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
            tlThreadSvc.submit(new FetchLtp());
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * shutdownNow interrupts the FetchLtp loop. Nulling the field makes the next call here do
     * nothing until startThread creates a new executor.
     */
    private void stopThread() {
        try {
            if(tlThreadSvc != null){
                tlThreadSvc.shutdownNow();
                tlThreadSvc = null;
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private Dialog showErrorMsg(String message){
        StatUI statUI = new StatUI(getActivity());

        AlertDialog dialog = statUI.createOneBtnDialog(true,message);
        dialog.show();

        return dialog;
    }

    /**
     * Groups the rows' security IDs by the integer segment ID from getSegID, then calls addScript
     * (connect true) or delScript on the shared hub once per group, with a final argument of 1.
     * For example, IDs "11" and "12" under segment 1 plus "7" under segment 3 give two calls.
     * Nothing happens for an empty list.
     */
    private void sendRequest(boolean connect) {
        if (tList != null && tList.size() != 0) {
            ESI_Master master = new ESI_Master();
            HashMap<Integer, ArrayList<String>> map = new HashMap<>();

            for (GetSetSymbol symbol : tList) {
                int type = master.getSegID(symbol.getExch(), symbol.getSeg());

                if (map.containsKey(type)) {
                    ArrayList<String> idList = map.get(type);
                    idList.add(symbol.getSecID());
                    map.put(type, idList);
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(symbol.getSecID());

                    map.put(type, list);
                }
            }

            // The hub check comes after the grouping. A null hub returns without making any calls.
            ArrayList<Integer> nameList = new ArrayList<>(map.keySet());
            if (StatVar.hubConn == null)
                return ;

            for (int i = 0; i < nameList.size(); i++) {
                ArrayList<String> list = map.get(nameList.get(i));
                String[] array = new String[list.size()];

                list.toArray(array);
                if (connect)
                    StatVar.hubConn.addScript(array, nameList.get(i), 1);
                else
                    StatVar.hubConn.delScript(array, nameList.get(i), 1);
            }
        }
    }

    /**
     * Undoes the toolbar changes made in onActivityCreated and detaches the overflow click
     * listener, which refers to this fragment.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            spWatches.setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.tvTitleMH).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);

            imgOverFlow.setOnClickListener(null);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on a new thread. It removes every row subscription from the hub, clears
     * StatVar.isReqSent and switches touchLine off if a hub exists. tList is read from that
     * thread.
     */
    private void disConnHub() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(false);
                StatVar.isReqSent = false;

                if (StatVar.hubConn != null)
                    StatVar.hubConn.touchLine = false;
            }
        });

        thread.start();
    }

    private void setCurrWatchName(String currWatchName) {
        this.currWatchName = currWatchName;
    }

    private void showMyDialog(String message){
        StatUI statUI = new StatUI(getActivity());
        AlertDialog dialog = statUI.createOneBtnDialog(true,message);

        dialog.show();
    }

    /**
     * Groups security IDs under an "exch-seg" key. For example, two rows with exchange "E",
     * segment "S" and IDs "22" and "40" give {"E-S": ["22", "40"]}. With all set to true it covers
     * every row; otherwise it covers rows startCount up to endCount. It returns an empty map for a
     * null or empty tList.
     */
    private HashMap<String, ArrayList<String>> createESMap(boolean all) {
        HashMap<String, ArrayList<String>> map = new HashMap<>();

        if (tList == null || tList.size() == 0)
            return map;

        int start = startCount;
        int end = endCount;

        if (all) {
            start = 0;
            end = tList.size();
        }

        // Clamps using endCount and writes the result back. For example, a window of 8 to 12 over
        // 10 rows covers rows 8 and 9 and stores endCount as 10.
        if (endCount > tList.size()) {
            end = tList.size();
            endCount = end;
        }

        for (int i = start; i < end; i++) {
            GetSetSymbol symbol = tList.get(i);

            // Rows with an empty exchange or segment are left out, since they cannot form a key.
            if (symbol.getExch().equals("") || symbol.getSeg().equals(""))
                continue ;

            String tempName = symbol.getExch() + "-" + symbol.getSeg();

            if (map.containsKey(tempName))
                map.get(tempName).add(symbol.getSecID());
            else {
                ArrayList<String> list = new ArrayList<>();
                list.add(symbol.getSecID());

                map.put(tempName, list);
            }
        }

        return map;
    }

    /**
     * Reads SIM_NAME, SIM_CODE and SIM_EXCH from every cursor row into GetSetSIM objects. A null
     * or empty cursor gives an empty list, and a missing column throws from getColumnIndexOrThrow.
     * The caller keeps ownership of the cursor.
     */
    private ArrayList<GetSetSIM> getObjList(Cursor cursor){
        ArrayList<GetSetSIM> list = new ArrayList<>();

        if(cursor != null && cursor.moveToFirst()){
            do{
                String name = cursor.getString(cursor.getColumnIndexOrThrow("SIM_NAME"));
                String code = cursor.getString(cursor.getColumnIndexOrThrow("SIM_CODE"));
                String exch = cursor.getString(cursor.getColumnIndexOrThrow("SIM_EXCH"));

                GetSetSIM simObj = new GetSetSIM();

                simObj.setSimCode(code);
                simObj.setSimExch(exch);
                simObj.setSimName(name);

                list.add(simObj);
            }
            while(cursor.moveToNext());
        }
        return list;
    }

    /**
     * Tags each request with TAG so cancelRequest can drop them together. The tag is set even when
     * there is no activity, but in that case the request is not queued.
     */
    private void addToRequestQueue(Request request) {
        try {
            request.setTag(TAG);

            if (getActivity() == null)
                return ;

            ((MyApplication)getActivity().getApplication())
                    .getQueue().add(request);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Cancels every queued request tagged TAG. callGetScrips calls it once scrips arrive, before
     * refreshList.
     */
    private void cancelRequest() {
        try {
            if (getActivity() == null)
                return ;

            ((MyApplication) getActivity().getApplication())
                    .getQueue().cancelAll(TAG);
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the user ID, encrypted by RSACrypto, together with the stored key as jKey and jData to
     * the MWList endpoint that carries the session ID. On "ok" with a non-empty JSON array, the
     * names go to initSpin. On "Not_Ok" the spinner is emptied and disabled, and Emsg selects
     * session expiry, a create-list prompt or a generic error.
     */
    private void callWatchNames() {
        final Activity activity = getActivity();
        if(activity == null)
            return;

        switchView(0);

        showDialog("",false);

        String endPoint = "MWList?jsessionid=" +
                StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl(endPoint);

        String uid = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("uid", uid);
        }
        catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jKey = StatMethod.getStrPref(activity,
                StatVar.encodedKey_pref,
                StatVar.encodedKey_pref);

        RSACrypto crypto = new RSACrypto();
        // Only jData is encrypted here; jKey is sent exactly as stored in preferences.
        String jData = crypto.encryptDataWithKey(activity, jobj.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", jKey);
        params.put("jData", jData);

        FirebasePerformance perf = FirebasePerformance.getInstance();
        myTrace = perf.newTrace("WatchList");

        myTrace.start();

        VolleyStringRequestJobject request = new VolleyStringRequestJobject(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject s) {
                        myTrace.stop();

                        if (getActivity() == null)
                            return ;

                        // Replies that arrive after the fragment was hidden are dropped without
                        // touching views.
                        if (!isVisible())
                            return ;

                        spWatches = getActivity().findViewById(R.id.spWatches);

                        try {
                            String stat = s.getString("stat");

                            if (stat.equalsIgnoreCase("Not_Ok")) {
                                spWatches.setEnabled(false);
                                spWatches.setAdapter(new A_Watchlist(getActivity(),
                                        R.layout.watchspin_list,
                                        new ArrayList<String>()));

                                // Clears watchNames and tList, so later delete or create actions
                                // see no lists and no rows.
                                watchNames = null;
                                tList = new ArrayList<>();

                                String errorMsg = s.getString("Emsg").toLowerCase().trim();
                                // Emsg is lower-cased and trimmed before matching. Any other
                                // message falls through with no dialog.
                                switch (errorMsg) {
                                    case "session expired":
                                        StatMethod.sessionExpired(getActivity());
                                        break;

                                    case "no_marketwatch" :
                                        showDialog("Looks like no watchlists have been created yet!",true);

                                        StatUI statUI = new StatUI(getActivity());
                                        AlertDialog.Builder dialog = statUI.createTwoBtnDialog(true,
                                                "Looks like no watchlists have been created.\n" +
                                                        "Would you like to create one now?",
                                                "Yes",
                                                "No");

                                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent createList = new Intent(getActivity(),
                                                        Manage_Watchlist.class);
                                                // watchNames was set to null above, so this extra
                                                // carries null.
                                                createList.putExtra("nameList", watchNames);
                                                getActivity().startActivity(createList);
                                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                            }
                                        });

                                        dialog.create().show();

                                        break;

                                    case "not able to retrieve mwlist" :
                                        showDialog(getString(R.string.stdErrMsg),true);
                                        break;
                                }
                            }
                            else if (stat.equalsIgnoreCase("ok")) {
                                String values = s.getString("values");
                                if (values == null || values.equals("")) {
                                    showDialog(getString(R.string.stdErrMsg),true);
                                    watchNames = null;
                                }
                                else {
                                    try {
                                        // values is itself a JSON array string. For example,
                                        // "[\"Main\",\"Swing\"]" gives two spinner entries.
                                        JSONArray array = new JSONArray(values);
                                        if(array.length() == 0) {

                                            // The index strip is hidden when there are no lists
                                            // and shown again once lists exist.
                                            llindexW.setVisibility(View.GONE);

                                            showDialog("Looks like no watchlists have been created yet!", true);
                                            watchNames = null;
                                        }
                                        else{

                                            llindexW.setVisibility(View.VISIBLE);

                                            ArrayList<String> nameList = new ArrayList<>(array.length());
                                            for (int i = 0; i < array.length(); i++) {
                                                String name = array.getString(i);
                                                nameList.add(name);
                                            }

                                            initSpin(nameList);
                                        }
                                    }
                                    catch(Exception e){
                                        StatMethod.sendCrashlytics(e);
                                        showDialog("Looks like no watchlists have been created yet!", true);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();

                if (getActivity() == null)
                    return ;

                if (!isVisible())
                    return ;

                showDialog(getString(R.string.stdErrMsg), true);
            }
        });
        addToRequestQueue(request);
    }

    /**
     * Chooses the list to open: a non-empty 'which' argument wins, then the remembered
     * currWatchName, then the first name. It installs a new A_Watchlist adapter, copies the names
     * into watchNames and selects the chosen entry. The selection calls onItemSelected, which
     * calls callGetScrips.
     */
    private void initSpin(ArrayList<String> nameList) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return ;

        Bundle bundle = getArguments();

        switchView(0);

        // Whenever fragment arguments are present, they must contain 'which', because toString is
        // called on it directly.
        if (bundle != null && !bundle.get("which").toString().equals(""))
            setCurrWatchName(bundle.get("which").toString());
        else if (currWatchName == null || currWatchName.equals(""))
            currWatchName = nameList.get(0);

        A_Watchlist adapter = new A_Watchlist(activity,
                R.layout.watchspin_list,
                nameList);

        adapter.setDropDownViewResource(R.layout.splist);

        spWatches.setAdapter(null);
        spWatches.setAdapter(adapter);

        if (!spWatches.isEnabled())
            spWatches.setEnabled(true);

        watchNames = new ArrayList<>();
        watchNames.addAll(nameList);

        spWatches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores the name in currWatchName and StatVar.watchname, loads
                // that list's scrips and records the position as the spinner tag.
                String which = watchNames.get(position);
                setCurrWatchName(which);

                StatVar.watchname = which;
                callGetScrips(which);

                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // If the remembered name is no longer in the list, index is -1 and setSelection is
        // skipped. For the first entry the tag is reset to -1 before selecting it.
        int index = nameList.indexOf(currWatchName);
        if (index == 0)
            spWatches.setTag(-1);

        if (index > -1)
            spWatches.setSelection(index);
    }

    /**
     * Posts the encrypted user ID and list name (MWname) to the MarketWatch endpoint. On "ok" with
     * scrips, it parses them into tList, cancels other tagged requests and calls refreshList. An
     * empty reply, a "no market watch" text or an empty parse leads to the add-scrip prompt, and
     * errors leave tList empty with the generic message.
     */
    private void callGetScrips(final String name) {
        final Activity activity = getActivity();
        if(activity == null)
            return ;

        // Selection events that fire while the fragment is not visible make no request.
        if(!isVisible())
            return ;

        switchView(0);

        showDialog("",false);

        String endPoint = "MarketWatch?jsessionid=" +
                StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl(endPoint);

        String userId = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("uid", userId);
            jObj.put("MWname", name);
        }
        catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jKey = StatMethod.getStrPref(activity,
                StatVar.encodedKey_pref,
                StatVar.encodedKey_pref);

        RSACrypto crypto = new RSACrypto();
        String jData = crypto.encryptDataWithKey(activity, jObj.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", jKey);
        params.put("jData", jData);

        FirebasePerformance perf = FirebasePerformance.getInstance();
        myTrace = perf.newTrace("WatchList");

        myTrace.start();

        VolleyStringRequestJobject requestObj = new VolleyStringRequestJobject(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject s) {
                        myTrace.stop();

                        if(getActivity() == null)
                            return ;

                        if(!isVisible())
                            return ;

                        try {
                            String stat = s.getString("stat");
                            if (stat.equalsIgnoreCase("Not_Ok")) {
                                String errorMsg = s.getString("Emsg").toLowerCase().trim();
                                switch (errorMsg) {
                                    case "session expired" :
                                        StatMethod.sessionExpired(getActivity());
                                        break;
                                    case "not able to retrieve marketwatch" :
                                        showDialog("No data is here...",true);
                                        break;
                                }
                            }
                            else if (stat.equalsIgnoreCase("ok")) {
                                String values = s.getString("values").trim();
                                // The "no market watch" test is case-insensitive, because values
                                // is lower-cased only for this check.
                                if(values.equals("") || values.toLowerCase().contains("no market watch")){
                                    //tList should be empty
                                    showDialog("Looks like no scrips have been added yet!", true);
                                    tList = new ArrayList<>();

                                    callSearchSymbol(name);
                                }

                                else{
                                    // tList briefly refers to the parsed list. refreshList then
                                    // copies it into a new list, and that copy becomes tList.
                                    tList = new JsonReader().mwScrips(values);

                                    if(tList == null || tList.size() == 0){
                                        //tList should be empty
                                        showDialog("Looks like no scrips have been added yet!",true);

                                        callSearchSymbol(name);
                                    }
                                    else{
                                        // Drops any earlier detail requests tagged TAG before the
                                        // new rows are shown.
                                        cancelRequest();
                                        refreshList(tList);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                            tList = new ArrayList<>();

                            showDialog(getString(R.string.stdErrMsg), true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myTrace.stop();

                        if(getActivity() == null)
                            return ;

                        if(!isVisible())
                            return ;

                        tList = new ArrayList<>();

                        showDialog(getString(R.string.stdErrMsg), true);
                    }
                });

        addToRequestQueue(requestObj);
    }

    /**
     * Registers the finish receiver, then asks whether to add a scrip. Yes replaces the main frame
     * with FragSearchSymbolNew and adds the change to the back stack.
     */
    private void callSearchSymbol(final String name) {
        regAddRcvr();

        Activity activity = getActivity();
        StatUI statUI = new StatUI(activity);
        AlertDialog.Builder dialog = statUI.createTwoBtnDialog(true,
                "Looks like no scrips have been added yet.\nWould you like to add one now?",
                "YES",
                "NO");

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("watchName", name);
                bundle.putString("from","watch");
                // Passes the list names as the String.valueOf text, for example "[Main, Swing]",
                // or "null" when no names are loaded.
                bundle.putString("nameList", String.valueOf(watchNames));

                FragSearchSymbolNew fragSsn = new FragSearchSymbolNew();
                fragSsn.setArguments(bundle);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, fragSsn)
                        .addToBackStack(null)
                        .commit();
                // Runs the replace immediately instead of on a later main-loop pass.
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });

        dialog.create().show();
    }

    /**
     * Requests details for one row by numeric exchange ID, segment ID and security ID. If the
     * reply contains a symbol, the first result is stored at pos and keeps the old favourite flag.
     */
    private void fetchSymDetails(GetSetSymbol symbol, final int pos, final String wantedKey) {
        String eName = symbol.getExch();
        String sName = symbol.getSeg();
        String sID = symbol.getSecID();

        //fetch ID
        ESI_Master esi_master = new ESI_Master();
        int eID = esi_master.getExchID(eName);
        int sID1 = esi_master.getSegID(eName, sName);

        String[] params = StatMethod.fetchSymDetailParams(eID, sID1, sID);

        VolleyRequestJsonObject requestObj = new VolleyRequestJsonObject(Request.Method.POST,
                params[0],
                params[1],
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject s) {
                        if(getActivity() == null)
                            return ;
                        if(!isVisible())
                            return ;

                        JsonReader reader = new JsonReader();

                        ArrayList<GetSetSymbol> sList = reader.srchSymbol(s.toString());

                        try {
                            if (sList.size() != 0) {
                                GetSetSymbol set = sList.get(0);
                                // The row is replaced only if pos is still in range and still
                                // holds wantedKey. A reply that arrives after the list was
                                // reloaded or reordered therefore leaves other rows alone.
                                if (tList.size() > pos && tList.get(pos).getKey().equals(wantedKey)) {
                                    set.setIsfav(tList.get(pos).isfav());
                                    tList.set(pos, set);
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() == null)
                            return ;
                        if(!isVisible())
                            return ;

                        showDialog(getString(R.string.stdErrMsg), true);
                    }
                });
        addToRequestQueue(requestObj);
    }

    /**
     * Copies list into a new tList, marks rows whose trade symbol is a key in appObj.favMap, shows
     * them and switches to child 1. appObj must already be loaded by fetchAppObj. It then starts
     * the detail lookup for all rows, restarts the price poll and subscribes the rows on the hub.
     */
    private void refreshList(ArrayList<GetSetSymbol> list) {
        if(getActivity() == null || !isVisible())
            return ;

        tList = new ArrayList<>(list.size());
        tList.addAll(list);

        LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
        if (favMap != null && favMap.size() != 0) {
            for (int i = 0; i < tList.size(); i++) {
                if (favMap.containsKey(tList.get(i).getTradeSym())) {
                    try {
                        tList.get(i).setIsfav(true);
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }

        notifyAdapter();

        switchView(1);

        //fetch symdetails for each sym
        HashMap<String, ArrayList<String>> map = createESMap(true);
        SymDetails details = new SymDetails(map);
        details.start();

        // Both calls run in either mode. sendRequest returns early when no hub exists.
        startThread();
        sendRequest(true);
    }

    private void showDialog(String message, boolean dismiss) {
        StatUI.showLoading(getActivity(), dismiss, message);
    }

    /**
     * Receives hub events. For 'watchlisthub' with type 20, the 'data' extra is a comma list whose
     * first field is a row key, for example "K,101.5,1.5,1.50,2000". The first row whose getKey
     * matches, ignoring case, gets the remaining four fields through updateTL. Other types are
     * ignored, and 'sendrequest' re-subscribes every row.
     */
    private BroadcastReceiver BR_Global_Data = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is lower-cased, so the registered actions match the lower-case cases
            // below.
            String request_Type = intent.getAction().toLowerCase();

            switch (request_Type) {
                case "watchlisthub":
                    int type = intent.getIntExtra("type", -1);

                    switch (type) {
                        case 20:
                            String str = intent.getStringExtra("data");
                            String[] array = str.split(",");
                            String secID = array[0];

                            for (int i = 0; i < tList.size(); i++){
                                GetSetSymbol set = tList.get(i);

                                if (set.getKey().equalsIgnoreCase(secID)) {
                                    // Drops the key, so updateTL receives the four fields starting
                                    // with the last price.
                                    array = Arrays.copyOfRange(array, 1, array.length);
                                    updateTL(i, array);

                                    // Setting i to the size ends the search after the first match.
                                    i = tList.size();
                                }
                            }
                            break;
                    }
                    break;

                case "sendrequest":
                    sendRequest(true);
                    break;
            }
        }
    };

    /**
     * Handles a row action ('type') for row 'pos', and ignores a pos of -1. Rows not yet enriched
     * by SymDetails (isChanged false) go through StatMethod.action with numeric exchange and
     * segment IDs. Enriched rows open the trade, chart or snap-quote screen directly.
     */
    private BroadcastReceiver ListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("listClick")){
                String which = intent.getStringExtra("type");

                int pos = intent.getIntExtra("pos",-1);
                if(pos == -1)
                    return ;

                // pos indexes the current tList and must still be in range when the broadcast
                // arrives.
                GetSetSymbol obj = tList.get(pos);

                FBEvents.screenTrack(which,"Watchlist");

                if (!obj.isChanged()) {
                    ESI_Master master = new ESI_Master();
                    int eID = master.getExchID(obj.getExch());
                    int sID = master.getSegID(obj.getExch(), obj.getSeg());

                    StatMethod.action(eID, sID, obj.getSecID() + "", which, getActivity(), "Watchlist");
                }
                else{

                    if(which.equalsIgnoreCase("trade")){
                        StatMethod.sendEvent(getActivity(), getString(R.string.watchlist), getString(R.string.trade));
                        Intent pO = new Intent(getActivity(), PlaceOrder.class);
                        pO.setAction("watchlist");

                        //put scrip values
                        if (obj != null) {
                            // The row is handed over through the application object instead of the
                            // intent, and the target screen reads it from there.
                            MyApplication app = (MyApplication) getActivity().getApplication();
                            app.setGetSetSymbol(obj);
                        }

                        //call trade screen without displaying loading
                        startActivity(pO);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    else if(which.equalsIgnoreCase("chart")){

                        Intent pO = new Intent(getActivity(), Chart.class);

                        //put scrip values
                        if(obj != null){
                            MyApplication app = (MyApplication) getActivity().getApplication();
                            app.setGetSetSymbol(obj);
                        }

                        //call chart screen without displaying loading
                        startActivity(pO);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    else if(which.equalsIgnoreCase("snapQuote")) {

                        FragmentActivity activity = getActivity();

                        Intent pO = StatMethod.snapQuote(activity,obj);

                        startActivity(pO);

                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        }
    };

    /**
     * On a 'finish' broadcast while this fragment is visible, it unregisters itself and finishes
     * the host activity.
     */
    private BroadcastReceiver Activity_finish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null)
                return ;

            if (!isVisible())
                return ;

            if(intent.getAction().equals("finish")){
                unRegRcvr();
                getActivity().finish();
            }
        }
    };

    /**
     * Position 0 opens the symbol search with the finish receiver registered. Position 1 opens
     * DeleteSymbols, or shows a message when there are no rows or no adapter. Position 2 opens
     * Manage_Watchlist, and position 3 restarts the price poll in save-data mode or disconnects
     * the hub otherwise. Every position first closes the popup.
     */
    private class OverflowListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(getActivity() == null)
                return ;

            FragmentActivity activity = getActivity();

            closePopup();
            imgOverFlow.setEnabled(true);

            switch (position) {
                case 0:
                    spWatches.setTag(-1);

                    regAddRcvr();
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flFrameMain, new FragSearchSymbolNew())
                            .addToBackStack(null)
                            .commit();
                    activity.getSupportFragmentManager().executePendingTransactions();
                    break;

                case 1:
                    spWatches.setTag(-1);
                    if (tList == null || tList.size() == 0 || adapter == null) {
                        showErrorMsg("Looks like scripts have not been added yet !");
                        break;
                    }

                    Intent delIntnt = new Intent(activity, DeleteSymbols.class);
                    delIntnt.setAction("delWatch");
                    // Sends the selected list name, all list names and the adapter's current rows
                    // to the delete screen.
                    delIntnt.putExtra("watchName", spWatches.getSelectedItem().toString());
                    delIntnt.putExtra("nameList", watchNames);
                    delIntnt.putExtra("scripList", adapter.getList());

                    startActivity(delIntnt);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case 2:
                    spWatches.setTag(-1);
                    Intent createList = new Intent(activity, Manage_Watchlist.class);
                    createList.putExtra("nameList", watchNames);

                    activity.startActivity(createList);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case 3:
                    if (check.equalsIgnoreCase("true"))
                        startThread();
                    else
                        StatVar.hubConn.disconnect(true);
                    break;
            }
        }
    }

    /**
     * Runs a background lookup, one group at a time, and collects the results in newList. On the
     * UI thread it then replaces each tList row whose trade symbol matches a result with the
     * looked-up object. Favourite, volume, prices, change, circuit limits and percent change are
     * carried over from the old row, and the new object is marked changed.
     */
    private class SymDetails extends Thread {
        HashMap<String, ArrayList<String>> mapper = new HashMap<>();
        ArrayList<GetSetSymbol> newList = new ArrayList<>();

        private SymDetails(HashMap<String, ArrayList<String>> mapper) {
            this.mapper = mapper;
        }

        @Override
        public void run() {
            super.run();

            Set<String> keySet = mapper.keySet();
            ArrayList<String> keyList = new ArrayList<>(keySet);

            for (String key : keyList) {
                try {
                    // Waits 200 ms before each group, so the lookups are spaced apart.
                    Thread.sleep(200);
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }

                JSONArray array = new JSONArray(mapper.get(key));
                ArrayList<GetSetSymbol> list = new ArrayList<>();

                // One fixed key is looked up by trade symbol; every other key is looked up by
                // security ID.
                if (key.equals("NCDEX-M")) {
                    Action action = new Action();
                    list = action.tradeSymSearch(array);
                } else {
                    // Keys come from createESMap as "exch-seg", so the split gives the exchange at
                    // 0 and the segment at 1. A name containing '-' would split differently.
                    String[] strArray = key.split("-");
                    String eName = strArray[0];
                    String sName = strArray[1];

                    Action action = new Action();
                    list = action.secIDSearch(eName, sName, array);
                }

                if (list != null && list.size() != 0)
                    newList.addAll(list);
            }

            // If the activity is gone once all lookups finish, the results are discarded.
            if(getActivity() == null)
                return ;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tList.size(); i++) {
                        GetSetSymbol currSymbol = tList.get(i);

                        for (GetSetSymbol set : newList) {
                            if (currSymbol.getTradeSym().equals(set.getTradeSym())) {
                                try {
                                    set.setIsfav(currSymbol.isfav());

                                    set.setVolume(currSymbol.getVolume());
                                    set.setLtp(currSymbol.getLtp());

                                    set.setChange(currSymbol.getChange());
                                    set.setUpperC(currSymbol.getuCkt());
                                    set.setLowerC(currSymbol.getlCkt());
                                    set.setPercChng(currSymbol.getPercChng());

                                    // ListListener checks this flag to open screens directly.
                                    set.setChanged(true);

                                    tList.set(i, set);
                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                    // A failed copy moves on to the next candidate, while a
                                    // successful copy breaks at the first match.
                                    continue;
                                }

                                break;
                            }
                        }
                        // notifyAdapter runs once for every row, inside the outer loop.
                        notifyAdapter();
                    }
                }
            });
        }
    }

    /**
     * Polls prices. Each cycle groups the rows in the scroll window by exch-seg and posts one
     * request per group, 100 ms apart. On the UI thread it copies prices, open, high, low, close,
     * depth arrays and quantities into the rows with matching security IDs. It then waits
     * StatVar.sleeper in 500 ms steps; for example, 2000 gives four waits.
     */
    private class FetchLtp extends Thread {

        /**
         * This thread writes response, and each posted UI runnable reads the value the field holds
         * when that runnable runs.
         */
        private String response;

        @Override
        public void run() {
            super.run();

            // If no adapter exists when the thread starts, it returns without polling.
            if (adapter == null)
                return ;

            try {
                while(!Thread.currentThread().isInterrupted()) {
                    HashMap<String, ArrayList<String>> mapper = createESMap(false);
                    ESI_Master master = new ESI_Master();
                    Set<String> keySet = mapper.keySet();
                    ArrayList<String> keyList = new ArrayList<>();
                    keyList.addAll(keySet);

                    for (final String key : keyList) {
                        Thread.sleep(100);

                        try {
                            String[] sArray = key.split("-");
                            String eName = sArray[0];
                            String sName = sArray[1];

                            int exchType = master.getExchID(eName);
                            int seg = master.getSegID(eName, sName);
                            JSONArray tempArray = new JSONArray();
                            for (String secID : mapper.get(key))
                                tempArray.put(secID);
                            // Turns the numeric exchange, segment and ID array into the two values
                            // posted below.
                            String[] array = StatMethod.fetchTlLargeStr(exchType, seg, tempArray);

                            HttpFetch http = new HttpFetch();
                            response = http.postJsonUrlI(array[0], array[1]);

                            // An empty reply skips only that group.
                            if (response == null || response.equals(""))
                                continue ;
                            else {
                                // getActivity is read on this worker thread before posting. The
                                // runnable then checks activity and visibility again before using
                                // tList.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getActivity() == null || !isVisible())
                                            return ;

                                        JsonReader reader = new JsonReader();
                                        final HashMap<String, GetSetTL> newMap = reader.readLargeTlString(response);

                                        if (newMap != null && newMap.size() != 0) {
                                            for (int i = 0; i < tList.size(); i++) {
                                                GetSetSymbol symbol = tList.get(i);
                                                String secID = symbol.getSecID();

                                                if (newMap.containsKey(secID)) {
                                                    GetSetTL tl = newMap.get(secID);

                                                    // Defaults are zero and empty strings. Parsing stops
                                                    // at the first bad field, so the fields after it
                                                    // keep their defaults. For example, a non-numeric
                                                    // volume leaves volume, change and everything after
                                                    // at their defaults, while last price, average price
                                                    // and percent change are set.
                                                    double tempLTP = 0, atp = 0, percChng = 0,
                                                            preLtp = symbol.getLtp();
                                                    String high, low, close, tradeValue, oi,
                                                            open;
                                                    long volume = 0;
                                                    String[] apArray = new String[0], aqArray = new String[0],
                                                            bpArray = new String[0], bqArray = new String[0],
                                                            aOrdArray = new String[0], bOrdArray = new String[0];
                                                    String totalBuyQty = null, totalSellQty = null,last_trade_qty;
                                                    double change = 0;

                                                    high = "";
                                                    low = "";
                                                    open = "";
                                                    close = "";
                                                    oi = "";
                                                    tradeValue = "";
                                                    last_trade_qty = "";

                                                    try {
                                                        tempLTP = Double.parseDouble(tl.getLtp());
                                                        atp = Double.parseDouble(tl.getAtp());
                                                        percChng = Double.parseDouble(tl.getPercChng());
                                                        volume = Long.parseLong(tl.getVolume());
                                                        change = Double.parseDouble(tl.getChange());
                                                        open = tl.getOpen();
                                                        high = tl.getHigh();
                                                        low = tl.getLow();
                                                        close = tl.getClose();
                                                        oi = tl.getOi();
                                                        tradeValue = tl.getTradeValue();
                                                        last_trade_qty = tl.getLast_trade_qty();

                                                        apArray = tl.getApArray();
                                                        aqArray = tl.getAqArray();
                                                        bpArray = tl.getBpArray();
                                                        bqArray = tl.getBqArray();

                                                        aOrdArray = tl.getaOrdArray();
                                                        bOrdArray = tl.getbOrdArray();

                                                        totalBuyQty = tl.getTotalBuyQty();
                                                        totalSellQty = tl.getTotalSellQty();
                                                    } catch (Exception e) {
                                                    }

                                                    symbol.setLtp(tempLTP);
                                                    symbol.setAtp(atp);
                                                    symbol.setPercChng(percChng);
                                                    symbol.setVolume(volume);
                                                    symbol.setChange(change);
                                                    symbol.setPercChng(percChng);

                                                    symbol.setTotalBuyQty(totalBuyQty);
                                                    symbol.setTotalSellQty(totalSellQty);

                                                    symbol.setOpen(open);
                                                    symbol.setHigh(high);
                                                    symbol.setLow(low);
                                                    symbol.setClose(close);
                                                    symbol.setOI(oi);
                                                    symbol.setTradeValue(tradeValue);
                                                    symbol.setLast_trade_qty(last_trade_qty);

                                                    symbol.setApArray(apArray);
                                                    symbol.setAqArray(aqArray);
                                                    symbol.setBpArray(bpArray);
                                                    symbol.setBqArray(bqArray);

                                                    symbol.setaOrdArray(aOrdArray);
                                                    symbol.setbOrdArray(bOrdArray);

                                                    // The colour compares the old price with the new
                                                    // one. If last-price parsing failed, the new value
                                                    // is 0, so a previously positive price shows RED.
                                                    int color = compareData(preLtp, tempLTP);

                                                    symbol.setLtpColor(color);
                                                    symbol.setLtpBgColor(color);

                                                    try {
                                                        tList.set(i, symbol);
                                                        adapter.updateRow(i, symbol);
                                                    } catch (Exception e) {
                                                        StatMethod.sendCrashlytics(e);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }

                    for(int i = 0; i < StatVar.sleeper; i += 500)
                        Thread.sleep(500);
                }
            }
            catch (InterruptedException e) {
                Log.e(TAG, "interrupted");
            }
            catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
    }

    /**
     * Handles favourite toggles for row 'pos'. Type "fav" with function "add" or "remove" saves or
     * removes the row through StatMethod, using appObj and appVarHandler; any other value does
     * nothing.
     */
    private BroadcastReceiver WatchList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("WatchList")) {
                String type, function;

                int pos = intent.getIntExtra("pos", -1);
                type = intent.getStringExtra("type");
                function = intent.getStringExtra("function");

                if (pos != -1) {
                    GetSetSymbol symbol = tList.get(pos);
                    if (type.equalsIgnoreCase("fav")) {

                        if (function.equalsIgnoreCase("add"))
                            StatMethod.saveFavourites(getActivity(), symbol, appObj, appVarHandler);
                        else if (function.equalsIgnoreCase("remove"))
                            StatMethod.removeFavourites(getActivity(), symbol, appObj, appVarHandler);
                    }
                }
            }
        }
    };

    //called onScroll
    private class ThreadScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Keeps the polling window equal to the visible rows. For example, first visible 8 with 6
         * visible gives startCount 8 and endCount 14, which createESMap then clamps to the list
         * size.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem != startCount ||
                    startCount + visibleItemCount != endCount) {
                startCount = firstVisibleItem;
                endCount = startCount + visibleItemCount;
            }
        }
    }

    /**
     * Builds the window from the number of visible rows, not their position. For example, 7
     * visible rows on a 10-row list give startCount 2 and endCount 9.
     */
    private void fetchVisibleCount() {
        if (listView == null || tList == null || tList.size() == 0)
            return ;

        int visCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;

        startCount = visCount - 5;
        endCount = visCount + 5;

        if (startCount < 0)
            startCount = 0;

        if (endCount >= tList.size())
            endCount = tList.size() - 1;
    }
}
