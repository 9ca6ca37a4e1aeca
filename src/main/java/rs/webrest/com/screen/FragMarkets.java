package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_BulkBlock;
import rs.webrest.com.adapter.ILBA_CorpAction;
import rs.webrest.com.adapter.ILBA_ExchangeMsg;
import rs.webrest.com.adapter.ILBA_GridHeat;
import rs.webrest.com.adapter.ILBA_Indices_Overview;
import rs.webrest.com.adapter.ILBA_MarketStatus;
import rs.webrest.com.adapter.ILBA_Notify;
import rs.webrest.com.adapter.ILBA_TglList;
import rs.webrest.com.adapter.ILBA_TvgList;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.custom.ArcDrawable;
import rs.webrest.com.custom.ArcDrawable2;
import rs.webrest.com.custom.ArcDrawable3;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetBulkBlock;
import rs.webrest.com.getset.GetSetCorpAction;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.getset.GetSetIndicesNew;
import rs.webrest.com.getset.GetSetMarketStatus;
import rs.webrest.com.getset.GetSetNotify;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetTGL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Implements OnClickInterface so ColHeads can report column header clicks to onColClick,
 * View.OnClickListener for the inner overview tab buttons, and OnRefreshListener so the swipe
 * layouts on the two mover pages can trigger reloads.
 */
public class FragMarkets extends Fragment implements OnClickInterface, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView lvExchMsg;
    private GridView gridViewTGL, gridViewTVG;
    private ImageSwitcher imageSwitchTGL, imageSwitchTVG;
    private ViewSwitcher viewSwitchHeatTGL, viewSwitchTGLList, viewSwitchGridTVG, viewSwitchEM, viewSwitchTVG, viewSwitchMS, viewSwitchMBB, viewSwitchTVGList;
    private ViewFlipper viewSwitchI;
    private SwipeRefreshLayout swipeViewGL, swipeViewTV;
    private ArrayList<GetSetBulkBlock> listBB;
    private RelativeLayout rlNSE, rlBSE, rlGlobal, rlComm, rlForex, rlBulk, rlBlock;
    private Spinner spExchTGL, spIndicatorTGL, spSectorTGL, spDispStatsTGL;
    private Spinner spSegmentTGL;
    private String TAG = "screen.FragMarkets";
    private String exch = "";
    private TextView tvGlobal, tvComm, tvForex;
    /**
     * requestCodeTGL and requestCodeTVG are the request codes that
     * RequestHeader.createRequestHeader receives when building the gainers/losers and
     * volume-gainers requests.
     */
    private int prevPos = -1, requestCodeTGL = 120, requestCodeTVG = 121, call = 0;
    private ListView listViewBB, listViewCorp, listViewIFG;
    private TextView tvBulk, tvBlock, tvLoadCorp, tvLoadMBB;
    /**
     * Maps each sector label shown in the gainers/losers sector spinner to the SecIdxCode that is
     * sent with the request. The "all sector" label always maps to -1, and the map is cleared and
     * rebuilt whenever the exchange spinner changes.
     */
    private HashMap<String, Integer> sectorIndexMapTGL = new HashMap<>();
    /**
     * These are the gainers/losers request parameters read by createTopGainersLosers.
     * sectorCodeTGL is -1 for all sectors, indicatorTGL is 1 or 2 from the indicator spinner, and
     * displayStatTGL is 0 to show net price change or 1 to show the percentage.
     */
    private int sectorCodeTGL = -1, exchCodeTGL = 1, indicatorTGL = 1, displayStatTGL = 0,
            segmentTGL = 1;
    /**
     * Set to "G" or "L" by the gainers and losers sub-tabs and sent as TypeFlag. It is null until
     * populateMovers calls rlGainers.performClick, which sets it to "G" before the first fetch.
     */
    private String tglCode;
    /**
     * Replaced as a whole on each successful GetDataTGL load. The sort methods and the
     * display-stat listener reorder or modify it in place, and notifyAdapterTGL then pushes it to
     * both the grid adapter and the list adapter.
     */
    private ArrayList<GetSetTGL> listTGL;
    private ILBA_GridHeat adapterGridTGL;
    private boolean check = false;
    private TextView tvGainers, tvLosers, tvLoadHeatTGL;

    private TextView tvNSE, tvBSE, tvBSE_1, tvNSE_1, tvIndian;

    private TextView tvLoadGridTVG;

    private Spinner spExchVG, spSectorVG, spSegmentTVG, spDispStatsVG;
    /**
     * Same role as sectorIndexMapTGL, for the volume-gainers page: it maps a sector label to its
     * code, with "all sector" mapping to -1.
     */
    private HashMap<String, Integer> sectorIndexMapTVG = new HashMap<>();
    /**
     * These are the volume-gainers request parameters read by createTopVolumeGainersTVG.
     * displayStatTVG uses the same 0 and 1 meanings as displayStatTGL.
     */
    private int exchCodeTVG = 1, segmentTVG = 1, sectorCodeTVG = -1, displayStatTVG = 0;
    private ArrayList<GetSetTGL> listTVG;
    private RelativeLayout rlGainers, rlLosers;
    private ILBA_BulkBlock adapterBB;
    private ILBA_GridHeat adapterGridTVG;
    private ILBA_CorpAction adapterCorp;
    private ArrayList<GetSetCorpAction> listCorp;
    /**
     * Holds the single-thread executor that runs IndexPullThread while the indices page is in
     * polling mode. It is null when no poller is running.
     */
    private ScheduledExecutorService iThreadSvc2;

    private PageSelector selector;

    private ArrayList<GetSetMarketStatus> listMS;

    private ArrayList<GetSetIndex> listIndex;
    /**
     * Holds the rows shown on the indices page. createIndicesHub and the global and forex tasks
     * replace it. The global and forex tasks set it to null while loading. IndexData, IIndexPull
     * and IndexPullThread update its elements in place, matching rows by security id or by name.
     */
    private ArrayList<GetSetIndex> iIndexList = new ArrayList<>();
    private TextView tvLoadI;
    private ListView listViewI, listViewN, listViewTGL, listViewTVG, listViewMS;
    private ViewPager viewPager, viewPager2;
    private TextView[] nameArray, ltpArray, percArray;
    private View[] block;
    /**
     * Index of the selected outer page. Page 1 is the indices page, and its entry and exit start
     * and stop the live feeds. onColClick uses this value to choose which list a header click
     * sorts.
     */
    private int currPos = 0;
    /**
     * Adapter for the index rows. It is recreated whenever iIndexList is replaced, and
     * notifyAdapterIndex creates one if it is still null.
     */
    private ILBA_Indices_Overview indexAdapter;
    /**
     * True while global or forex rows are shown in listViewIFG on flipper child 2. False while
     * exchange indices are shown in listViewI on child 1. notifyAdapterIndex uses it to pick the
     * list and child.
     */
    private boolean isIndicesFG = false;
    private Spinner spinMktStat, spinExchMsgEM;
    private ILBA_MarketStatus adapterMS;
    private ILBA_TvgList adapterListTVG;

    private ILBA_TglList adapterListTGL;
    /**
     * Filled from the "which" fragment argument. IndexCalling uses them to move the outer pager to
     * the requested page once the overview data has loaded, and then clears showWhich so the jump
     * happens at most once.
     */
    private boolean showWhich = false;
    private int which = -1;
    private HorizontalScrollView hsView;
    private TextView tvLoadMS, tvLoadEM, tvLoadN;
    private View[] vgViewArray, lineArray, llArray, viewArr;
    private TextView[] vgNameArray, vgVolumeArray, lNameArray, lPercChangeArray, gNameArray, gPercChangeArray;
    private AppVar appVar;
    private View viewBSE, viewNSE;
    private AppVarHandler handler;
    private Trace myTrace;
    /**
     * Formats the advance, decline and neutral percentages to two decimals. For example,
     * 33.333332f becomes "33.33".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Nothing is bound here, because init later looks up the pager and tab strip through the
        // activity.
        return inflater.inflate(R.layout.markets, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null)
                return;

            // Records a "Markets" event, then sets the shared header owned by the activity: the
            // title, a hidden overflow icon and a visible home icon.
            FBEvents.clientWiseActon(getActivity(), "Markets");

            ((TextView) getActivity().findViewById(R.id.tvTitleMH))
                    .setText(getString(R.string.market));

            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);

            // A "which" argument asks for a specific outer page. It is kept here so IndexCalling
            // can move the pager to it after the overview has loaded.
            if (getArguments() != null && getArguments().containsKey("which")) {
                which = getArguments().getInt("which", 0);
                showWhich = true;
            }
            // init needs getActivity() to be non-null, because it locates the pager in the
            // activity's view hierarchy.
            init();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // The info icon belongs to the activity's header, so it is hidden and its listener removed
        // when this fragment's view goes away.
        super.onDestroyView();
        try {
            if (getActivity() == null)
                return;

            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * shutdownNow interrupts the worker thread running IndexPullThread, which either sees the
     * interrupted flag at the top of its loop or gets an InterruptedException from Thread.sleep,
     * and then returns. Setting the field to null marks that no poller is running.
     */
    private void stopIndexThread() {
        try {
            if (iThreadSvc2 != null) {
                iThreadSvc2.shutdownNow();
                iThreadSvc2 = null;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Stops any earlier poller first, so at most one IndexPullThread runs from this fragment. The
     * request is built once by createIndicesUrl and reused on every poll.
     */
    private void startIndexThread() {
        try {
            stopIndexThread();
            String[] params = createIndicesUrl();

            iThreadSvc2 = Executors.newSingleThreadScheduledExecutor();
            // submit runs the Thread object's run method on the executor's worker, so inside run,
            // Thread.currentThread() is that worker, which is the thread shutdownNow interrupts.
            iThreadSvc2.submit(new IndexPullThread(params));

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Every live index source is stopped while paused: the poller, the gainer receivers,
            // the hub receivers and the hub subscription. onResume restarts the ones the current
            // page needs.
            stopIndexThread();
            unRegRcvr();
            unRegIndexRcvr();
            disConnHub();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getActivity() == null)
                return;

            StatMethod.hideKeyboard(getActivity());
            // A new AppVarHandler is bound to the current activity on each resume. AppVar is read
            // from StatVar.fileName only while it is still null.
            handler = new AppVarHandler(getActivity());
            if (appVar == null)
                appVar = handler.readObject(StatVar.fileName);

            // The gainer and volume receivers are registered on every resume, because onPause
            // unregisters them.
            regRcvr();

            // Live index data is restarted only when the indices page (position 1) is current.
            // With saveData "true" the polling thread is used; with any other value the hub is
            // connected and its receivers registered.
            if (currPos == 1) {
                String saveData = StatMethod.getStrPref(getActivity(),
                        StatVar.saveData, StatVar.saveData);
                if (saveData.equalsIgnoreCase("true")) {
                    startIndexThread();

                } else {
                    connHub();
                    regIndexRcvr();
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Listens for broadcasts with the actions "TopGainerLoser" and "TopVolGainer", which carry a
     * row position in "pos" and an action type in "type".
     */
    private void regRcvr() {
        try {
            if (getActivity() == null)
                return;

            StatMethod.registerAppReceiver(getActivity(), TopGainerLoser, new IntentFilter("TopGainerLoser"));
            StatMethod.registerAppReceiver(getActivity(), TopVolumeGainer, new IntentFilter("TopVolGainer"));

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegRcvr() {
        try {
            if (getActivity() == null)
                return;

            getActivity().unregisterReceiver(TopGainerLoser);
            getActivity().unregisterReceiver(TopVolumeGainer);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Turns a row action from the gainers/losers list into an exchange id, segment id and security
     * id, and passes them to StatMethod.action with the received type. A missing "pos" extra
     * defaults to -1 and is ignored.
     */
    private BroadcastReceiver TopGainerLoser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("TopGainerLoser")) {
                    int pos = intent.getIntExtra("pos", -1);
                    String type = intent.getStringExtra("type");
                    if (pos != -1) {
                        if (getActivity() == null)
                            return;
                        // pos indexes the list held by adapterListTGL, so it must refer to that
                        // adapter's current row order, which may have been changed by sorting.
                        GetSetTGL dataObj = adapterListTGL.getList().get(pos);
                        String exch = dataObj.getExch();
                        String seg = dataObj.getSeg();
                        ESI_Master master = ((MyApplication) getActivity().getApplication()).getMaster();
                        // Exchange and segment names stored on the row are converted to numeric
                        // ids through the ESI_Master held by MyApplication.
                        int exchId = master.getExchID(exch);
                        int segId = master.getSegID(exch, seg);
                        String secID = "" + dataObj.getSecID();
                        StatMethod.action(exchId, segId, secID, type, getActivity(),
                                "Markets");
                    }
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Same flow as TopGainerLoser, but the row is looked up in adapterListTVG's list.
     */
    private BroadcastReceiver TopVolumeGainer = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("TopVolGainer")) {
                    int pos = intent.getIntExtra("pos", -1);
                    String type = intent.getStringExtra("type");
                    if (pos != -1) {
                        if (getActivity() == null)
                            return;
                        GetSetTGL dataObj = adapterListTVG.getList().get(pos);
                        String exch = dataObj.getExch();
                        String seg = dataObj.getSeg();
                        ESI_Master master = ((MyApplication) getActivity().getApplication()).getMaster();
                        int exchId = master.getExchID(exch);
                        int segId = master.getSegID(exch, seg);
                        String secID = "" + dataObj.getSecID();
                        StatMethod.action(exchId, segId, secID, type, getActivity(),
                                "Markets");
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };


    /**
     * Registers the hub receivers only when saveData is "false", which is hub mode. In polling
     * mode the hub broadcasts are not handled here.
     */
    private void regIndexRcvr() {
        try {
            if (getActivity() == null)
                return;

            String saveData = StatMethod.getStrPref(getActivity(), StatVar.saveData,
                    StatVar.saveData);
            // "sendrequest" asks this fragment to re-subscribe its index ids, and "watchlistHub"
            // carries the price ticks.
            if (saveData.equalsIgnoreCase("false")) {

                StatMethod.registerAppReceiver(getActivity(), SendRequest, new IntentFilter("sendrequest"));

                StatMethod.registerAppReceiver(getActivity(), IndexData, new IntentFilter("watchlistHub"));
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegIndexRcvr() {
        try {
            if (getActivity() == null)
                return;

            getActivity().unregisterReceiver(SendRequest);
            getActivity().unregisterReceiver(IndexData);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Security ids, as strings, of the exchange indices currently listed. createIndicesHub sets
     * it, and connHub, disConnHub and SendRequest use it to add or remove the hub subscription. It
     * is null until an exchange indices tab has been built.
     */
    private String[] indexArray;
    /**
     * On each "sendrequest" broadcast, adds indexArray to the shared hub subscription. connHub
     * relies on this when it creates a new hub, because that path does not add the ids itself.
     */
    private BroadcastReceiver SendRequest = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("sendrequest")) {
                    StatVar.hubConn.addIndex(indexArray);
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Applies hub ticks of type 10 to the index rows. The data extra is comma-separated as id,
     * last price, change, percent change. For example, "101,250.5,1.5,0.60" updates the row with
     * id 101 to last price 250.5, change 1.5 and percent change 0.60.
     */
    private BroadcastReceiver IndexData = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("watchlistHub")) {
                    int type = intent.getIntExtra("type", -1);
                    if (type == 10) {
                        String macro = intent.getStringExtra("data");
                        // Only fields 0 to 3 are read. Fewer than four fields throws, and the
                        // catch below drops the whole tick.
                        String[] spl = macro.split(",");
                        int indexSecId = Integer.parseInt(spl[0]);


                        // Every row with a matching id is updated in place and redrawn alone
                        // through updateRow, rather than refreshing the whole list.
                        for (int i = 0; i < iIndexList.size(); i++) {
                            GetSetIndex dataObj = iIndexList.get(i);
                            if (dataObj.getIndexSecId() == indexSecId) {

                                String ltp0 = dataObj.getLtp();
                                String ltp1 = spl[1];
                                // Both the stored and the incoming last price must parse as
                                // doubles. A parse failure jumps to the catch and skips this and
                                // any later rows for the tick.
                                double before = Double.parseDouble(ltp0);
                                double after = Double.parseDouble(ltp1);

                                // -1 marks a falling price, 1 a rising or unchanged one
                                if (after < before) {
                                    dataObj.setLtpColor(-1);
                                } else {
                                    dataObj.setLtpColor(1);
                                }

                                // The background tint shows the direction of the move: none (0)
                                // when unchanged, green when higher and red when lower. For
                                // example, 100 going to 101 gives text colour 1 and a green tint.
                                if (before == after) {
                                    dataObj.setLtpBgColor(0);

                                } else if (before < after) {
                                    dataObj.setLtpBgColor(R.color.green_row_trans);

                                } else {
                                    dataObj.setLtpBgColor(R.color.red_row_trans);
                                }

                                // The new values are stored only after the comparison, because the
                                // comparison needs the previous last price.
                                dataObj.setLtp(ltp1);
                                dataObj.setChange(spl[2]);
                                dataObj.setPer_change(spl[3]);

                                indexAdapter.updateRow(i, dataObj);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };


    private void showMyDialog(String msg) {
        new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
    }

    private void init() {
        try {
            if (getActivity() == null)
                return;
            // init places the outer ViewPager with CustomAdapter into the activity, opens the page
            // given by "which" (0 when absent), attaches the tab strip and then registers
            // PageSelector.
            Activity activity = getActivity();

            activity
                    .findViewById(R.id.imgHomeMain)
                    .setVisibility(View.VISIBLE);

            activity.findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            activity.findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            // This local reads the same "which" argument again only to choose the starting page,
            // defaulting to 0.
            int which = getArguments() != null ? getArguments().getInt("which", 0) : 0;

            viewPager = (ViewPager) activity.findViewById(R.id.viewPagerM);
            PagerAdapter adapter = new CustomAdapter(activity);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(which);

            // The tab strip spreads tabs evenly and draws the indicator in orange whatever the tab
            // position.
            final SlidingTabLayout indicator = (SlidingTabLayout) activity.findViewById(R.id.pagerStripM);
            indicator.setDistributeEvenly(true);
            indicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(getActivity(), R.color.orange);
                }

            });

            indicator.setCustomTabView(R.layout.tab, R.id.tvTabNameT);
            indicator.setViewPager(viewPager);

            // PageSelector forwards page changes to onTabClick, which keeps currPos and the live
            // index feed in step with the visible page.
            selector = new PageSelector();
            viewPager.addOnPageChangeListener(selector);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Called by ColHeads when a header is clicked. which is the column: 0 sorts by symbol or name,
     * 1 by last price, and 2 by change (percent change on the indices page). checked true passes 0
     * to the sort method and false passes 1. Only pages 1, 2 and 3 react, chosen through currPos.
     */
    @Override
    public void onColClick(int which, boolean checked) {
        try {
            switch (which) {
                case 0:

                    try {
                        if (checked) {

                            if (currPos == 1) {
                                sortSymI(0);

                            } else if (currPos == 2) {
                                sortSymTGL(0);

                            } else if (currPos == 3) {
                                sortSymTVG(0);
                            }

                        } else {

                            if (currPos == 1) {
                                sortSymI(1);

                            } else if (currPos == 2) {
                                sortSymTGL(1);

                            } else if (currPos == 3) {
                                sortSymTVG(1);
                            }
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    break;

                case 1:

                    try {
                        if (checked) {

                            if (currPos == 1) {
                                sortLastI(0);

                            } else if (currPos == 2) {
                                sortLTPTGL(0);

                            } else if (currPos == 3) {
                                sortLTPTVG(0);
                            }

                        } else {

                            if (currPos == 1) {
                                sortLastI(1);

                            } else if (currPos == 2) {
                                sortLTPTGL(1);

                            } else if (currPos == 3) {
                                sortLTPTVG(1);
                            }
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    break;

                case 2:

                    try {
                        if (checked) {

                            if (currPos == 1) {
                                sortPerChangeI(0);

                            } else if (currPos == 2) {
                                sortChngTGL(0);

                            } else if (currPos == 3) {
                                sortChngTVG(0);
                            }

                        } else {

                            if (currPos == 1) {
                                sortPerChangeI(1);

                            } else if (currPos == 2) {
                                sortChngTGL(1);

                            } else if (currPos == 3) {
                                sortChngTVG(1);
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sorts the volume-gainers rows by net price change. Each row's value and original index go
     * into a GetSetSort, SortArrayList orders them, and the rows are gathered in that index order.
     * For example, changes [2.0, -1.5, 0.5] yield an index order such as 1, 2, 0 and then rows
     * [row1, row2, row0].
     */
    private void sortChngTVG(int ord) {
        try {
            if (listTVG != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTVG.size(); i++) {
                    GetSetTGL dataObj = listTVG.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(dataObj.getfNetPriceChange());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                // ord 0 passes true and ord 1 passes false to SortArrayList.sort with key type 1
                // (dValue). Any other ord leaves the keys in their original order.
                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTVG.get(index));
                }
                // clear and addAll keep the same ArrayList object that listTVG refers to, so code
                // holding that reference sees the new order.
                listTVG.clear();
                listTVG.addAll(temp);

                notifyAdapterTVG();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same gather-by-index sort as sortChngTVG, keyed on the last traded price.
     */
    private void sortLTPTVG(int ord) {
        try {
            if (listTVG != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTVG.size(); i++) {
                    GetSetTGL dataObj = listTVG.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(dataObj.getfLastTradedPrice());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTVG.get(index));
                }
                listTVG.clear();
                listTVG.addAll(temp);

                notifyAdapterTVG();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same gather-by-index sort, keyed on the symbol name through key type 0.
     */
    private void sortSymTVG(int ord) {
        try {
            if (listTVG != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTVG.size(); i++) {
                    GetSetTGL dataObj = listTVG.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setName(dataObj.getSymbol());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(0, true);
                else if (ord == 1)
                    li1 = li1.sort(0, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTVG.get(index));
                }
                listTVG.clear();
                listTVG.addAll(temp);

                notifyAdapterTVG();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shared by both swipe layouts, so a pull on either page reloads both the gainers/losers and
     * the volume-gainers data. Each reload waits 1000 ms, ends the spinner, and goes ahead only
     * while the fragment is attached and visible.
     */
    @Override
    public void onRefresh() {
        try {

            swipeViewGL.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewGL.setRefreshing(false);
                    if (getActivity() != null && isVisible()) {
                        callGetDataTGL();
                        // The header row is rebuilt with the same -1 argument populateMovers uses,
                        // which resets the header state after the reload.
                        new ColHeads(getActivity().findViewById(R.id.colHeadTGL),
                                -1, FragMarkets.this);
                    }
                }

            }, 1000);

            swipeViewTV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewTV.setRefreshing(false);
                    if (getActivity() != null && isVisible()) {
                        callGetDataTVG();
                        new ColHeads(getActivity().findViewById(R.id.colHeadTVG),
                                -1, FragMarkets.this);
                    }
                }

            }, 1000);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the grid and list adapters on first use and otherwise hands them the current
     * listTVG. Both switchers then show their data child. Each branch reassigns swipeViewTV, and
     * only the last assignment stays, so afterwards it refers to the list-side layout
     * swipe_listTV1 or swipe_listTV2.
     */
    private void notifyAdapterTVG() {
        try {
            // Leaves early when the fragment is detached or hidden, because the views and the
            // activity lookups below would not be valid.
            if (getActivity() == null || !isVisible())
                return;

            if (adapterGridTVG == null) {
                adapterGridTVG = new ILBA_GridHeat(getActivity(), listTVG, false);
                gridViewTVG.setAdapter(adapterGridTVG);
                viewSwitchGridTVG.setDisplayedChild(1);

                swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridTV1);

            } else {
                adapterGridTVG.datasetChange(listTVG);
                viewSwitchGridTVG.setDisplayedChild(1);

                swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridTV2);
            }

            if (adapterListTVG == null) {
                adapterListTVG = new ILBA_TvgList(getActivity(), listTVG, listViewTVG);
                listViewTVG.setAdapter(adapterListTVG);

                swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listTV1);
            } else {
                adapterListTVG.datasetChange(listTVG);
                viewSwitchTVGList.setDisplayedChild(1);

                swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listTV2);
            }

            // The refresh listener and colour are attached to whichever swipe layout was found. A
            // missing layout id yields null and is skipped.
            if (swipeViewTV != null) {
                swipeViewTV.setColorSchemeResources(R.color.orange1);
                swipeViewTV.setOnRefreshListener(this);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Rewrites a row's display value for the volume-gainers page. displayStatTVG 0 shows the net
     * change and 1 shows the percentage with " %". For example, change 1.25 with percent 0.8 gives
     * "1.25" or "0.8 %". Other values leave the row as it is.
     */
    private GetSetTGL setDisplayParamTVG(GetSetTGL dataObj) {
        try {
            switch (displayStatTVG) {
                case 0:
                    dataObj.setValue("" + dataObj.getfNetPriceChange());
                    break;

                case 1:
                    dataObj.setValue(dataObj.getPriceChangeperc() + " %");
                    break;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return dataObj;
    }

    /**
     * Shows the loading text on the grid and list switchers, builds the request from the current
     * volume-gainers codes, wraps it with requestCodeTVG and the get-data URL, and starts a
     * GetDataTVG task with the two returned header strings.
     */
    private void callGetDataTVG() {
        try {
            tvLoadGridTVG.setText(getString(R.string.stdLoad));
            tvLoadTVGList.setText(getString(R.string.stdLoad));
            viewSwitchGridTVG.setDisplayedChild(0);
            viewSwitchTVGList.setDisplayedChild(0);

            String jData = createTopVolumeGainersTVG();
            String url = Url.getUrlGetData();
            String[] params = new RequestHeader().createRequestHeader(requestCodeTVG,
                    jData, url);
            new GetDataTVG().execute(params[0], params[1]);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the volume-gainers request body. DayLevelIndicator is always 0 and TypeFlag is always
     * empty. For exchange 1, segment 1 and all sectors it produces the keys DayLevelIndicator 0,
     * Exch 1, SecIdxCode -1, Seg 1 and TypeFlag "".
     */
    private String createTopVolumeGainersTVG() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("DayLevelIndicator", 0);
            jObj.put("Exch", exchCodeTVG);
            jObj.put("SecIdxCode", sectorCodeTVG);
            jObj.put("Seg", segmentTVG);
            jObj.put("TypeFlag", "");

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return jObj.toString();
    }

    /**
     * Handles taps on the inner overview tab buttons with id llLHI. Their tag must be an Integer
     * page index for viewPager2, and the change is animated.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.llLHI:
                    int pagerPos = (int) v.getTag();
                    viewPager2.setCurrentItem(pagerPos, true);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Reselecting the current page does nothing. Leaving page 1 first drops the hub subscription
     * and stops the poller. Entering page 1 starts either the poller or the hub, depending on
     * saveData. currPos is updated in between, so the exit step checks the old page and the entry
     * step the new one.
     */
    private void onTabClick(int pos) {
        try {
            if (currPos == pos)
                return;

            if (currPos == 1) {
                disConnHub();
                stopIndexThread();
            }

            currPos = pos;

            if (pos == 1) {
                String saveData = StatMethod.getStrPref(getActivity(),
                        StatVar.saveData, StatVar.saveData);
                if (saveData.equalsIgnoreCase("true")) {
                    startIndexThread();

                } else {
                    connHub();
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reports the screen name through StatMethod for analytics.
     */
    private void callSendName(final String name) {
        StatMethod.sendScreenName(getActivity(), name);
    }

    private TextView tvLoadTGLList, tvLoadTVGList;

    /**
     * Builds the five gainers/losers spinners. The segment spinner is the view with id
     * spSectorSH3, and the sector spinner is the view with id spIndicatorTGL. Each spinner's tag
     * holds the last position handled. The listeners return early when the new position equals the
     * tag, so the selection event fired after setAdapter does not trigger a second fetch.
     */
    private void initSpinTGL(final View parent) {
        try {
            if (getActivity() == null)
                return;

            Activity activity = getActivity();

            ArrayList<String> sectorList = new ArrayList<>();
            spExchTGL = (Spinner) parent.findViewById(R.id.spExchSH3);
            spIndicatorTGL = (Spinner) parent.findViewById(R.id.spIndicatorSH3);
            spSegmentTGL = (Spinner) parent.findViewById(R.id.spSectorSH3);
            spSectorTGL = (Spinner) parent.findViewById(R.id.spIndicatorTGL);
            spDispStatsTGL = (Spinner) parent
                    .findViewById(R.id.spDispStatsTGL);

            // The sector list always starts with the "all sector" entry, mapped to -1.
            sectorList.add(getString(R.string.all_sector));
            sectorIndexMapTGL.put(getString(R.string.all_sector), -1);

            handler = new AppVarHandler(activity);
            appVar = handler.readObject(StatVar.fileName);
            // Without a stored AppVar or any exchange, the method returns before any adapter or
            // listener is set, and the spinners stay empty.
            if (appVar == null)
                return;
            ArrayList<String> eList = ((MyApplication) getActivity().getApplication()).getExchList();

            if (eList.size() == 0)
                return;

            ArrayAdapter<String> exchAdapter = new ArrayAdapter<>(activity, R.layout.spinnertv_list,
                    eList);
            exchAdapter.setDropDownViewResource(R.layout.splist);
            spExchTGL.setAdapter(exchAdapter);
            spExchTGL.setTag(0);
            String exch = eList.get(0);
            // The sector codes and names for the first exchange come from MyApplication and are
            // added after the "all" entry.
            HashMap<String, Integer> map = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
            sectorIndexMapTGL.putAll(map);
            ArrayList<String> ss = ((MyApplication) getActivity().getApplication()).getSINameList(exch);
            sectorList.addAll(ss);
            String indexName = sectorList.get(0);
            // sectorList.get(0) is always the "all" label here, so sectorCodeTGL starts at -1.
            sectorCodeTGL = sectorIndexMapTGL.get(indexName);
            ArrayAdapter<String> sAdapter = new ArrayAdapter<>(activity,
                    R.layout.spinnertv_list, sectorList);
            sAdapter.setDropDownViewResource(R.layout.splist);
            spSectorTGL.setAdapter(sAdapter);
            spSectorTGL.setTag(0);
            // When real sectors exist, position 7 is preselected. Because the tag is still 0, the
            // sector listener set below treats it as a new choice and loads that sector.
            if (sectorList.size() != 1) {
                spSectorTGL.setSelection(7);
            }
            ArrayAdapter<CharSequence> iAdapter = ArrayAdapter.createFromResource(
                    activity, R.array.indicatorListTGL, R.layout.spinnertv_list);
            iAdapter.setDropDownViewResource(R.layout.splist);
            spIndicatorTGL.setAdapter(iAdapter);
            spIndicatorTGL.setTag(0);

            ArrayAdapter<CharSequence> dsAdapter = ArrayAdapter.createFromResource(
                    activity, R.array.displayStatsList, R.layout.spinnertv_list);
            dsAdapter.setDropDownViewResource(R.layout.splist);
            spDispStatsTGL.setAdapter(dsAdapter);
            spDispStatsTGL.setTag(0);
            // The display mode starts at position 1 (percentage). OnItemSelectTGL has no tag
            // check, so it runs for this initial selection too and sets displayStatTGL to 1.
            spDispStatsTGL.setSelection(1);

            ArrayAdapter<CharSequence> sgAdapter = ArrayAdapter.createFromResource(
                    activity, R.array.segmentListNSE, R.layout.spinnertv_list);
            sgAdapter.setDropDownViewResource(R.layout.splist);
            spSegmentTGL.setAdapter(sgAdapter);
            spSegmentTGL.setTag(0);

            // On an exchange change, rebuilds the sector list and map for that exchange, resets
            // the sector to all (-1), swaps the segment spinner's items to match the exchange,
            // sets the exchange and segment ids, records the position and fetches.
            spExchTGL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (getActivity() == null)
                            return;
                        // The tag comparison skips repeat events for the position already handled,
                        // including the one that follows setAdapter.
                        if (parent.getTag() != null && (int) parent.getTag() == pos)
                            return;
                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);

                        String exch = parent.getSelectedItem().toString();
                        AppVarHandler handler = new AppVarHandler(getActivity());
                        sectorIndexMapTGL.clear();
                        ArrayList<String> sectorList = new ArrayList<>();
                        sectorList.add(getString(R.string.all_sector));
                        sectorIndexMapTGL.put(getString(R.string.all_sector), -1);
                        HashMap<String, Integer> map = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
                        sectorIndexMapTGL.putAll(map);
                        ArrayList<String> ss = ((MyApplication) getActivity().getApplication()).getSINameList(exch);
                        sectorList.addAll(ss);

                        // The sector tag is reset to 0 before the new adapter is set, so the
                        // sector listener ignores the new adapter's position 0.
                        spSectorTGL.setTag(0);
                        sectorCodeTGL = -1;
                        ArrayAdapter<String> sectorAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinnertv_list, sectorList);
                        sectorAdapter.setDropDownViewResource(R.layout.splist);
                        spSectorTGL.setAdapter(sectorAdapter);


                        // The exchange name is compared in lower case. "ncdex" and "mcx" share the
                        // segmentListMCX items, and any other name keeps the previous segment
                        // items.
                        switch (exch.toLowerCase()) {
                            case "bse":
                                spSegmentTGL.setTag(0);
                                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListBSE, R.layout.spinnertv_list);
                                adapter.setDropDownViewResource(R.layout.splist);
                                spSegmentTGL.setAdapter(adapter);
                                String sid = spSegmentTGL.getSelectedItem().toString().trim().substring(0, 1);

                                break;


                            case "nse":
                                spSegmentTGL.setTag(0);
                                ArrayAdapter<CharSequence> adapter0 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListNSE, R.layout.spinnertv_list);
                                adapter0.setDropDownViewResource(R.layout.splist);
                                spSegmentTGL.setAdapter(adapter0);
                                String sid0 = spSegmentTGL.getSelectedItem().toString().trim().substring(0, 1);

                                break;

                            case "ncdex":
                                spSegmentTGL.setTag(0);
                                ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListMCX, R.layout.spinnertv_list);
                                adapter1.setDropDownViewResource(R.layout.splist);
                                spSegmentTGL.setAdapter(adapter1);

                                break;

                            case "mcx":
                                spSegmentTGL.setTag(0);
                                ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListMCX, R.layout.spinnertv_list);
                                adapter2.setDropDownViewResource(R.layout.splist);
                                spSegmentTGL.setAdapter(adapter2);

                                break;
                        }

                        ESI_Master master = ((MyApplication) getActivity().
                                getApplication()).getMaster();
                        // The exchange id and the segment id for segment letter "E" are read from
                        // the master held by MyApplication, whatever the segment spinner now
                        // shows.
                        exchCodeTGL = master.getExchID(exch);

                        segmentTGL = master.getSegID(exch, "E");
                        parent.setTag(pos);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // On a sector change, looks up the sector code by label and fetches. An unknown label
            // makes the map return null; unboxing it throws, the inner catch swallows this, and
            // the previous code is kept.
            spSectorTGL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos)
                            return;
                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);

                        String secName = parent.getSelectedItem().toString();
                        try {
                            sectorCodeTGL = sectorIndexMapTGL.get(secName);
                        } catch (Exception e) {
                            //do nothing
                        }

                        parent.setTag(pos);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Maps the indicator spinner position to the request value: position 0 gives 1 and
            // position 1 gives 2. Other positions keep the previous value but still fetch.
            spIndicatorTGL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos)
                            return;
                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);

                        switch (pos) {
                            case 0:
                                indicatorTGL = 1;
                                break;

                            case 1:
                                indicatorTGL = 2;
                                break;
                        }

                        parent.setTag(pos);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // On a segment change, the sector spinner is shown only for the first segment
            // (position 0). The segment letter is the first character of the chosen label, or "M"
            // when the exchange name starts with "M". For example, a label beginning "F" on a
            // non-M exchange gives "F".
            spSegmentTGL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos) return;

                        if (pos == 0) {
                            spSectorTGL.setVisibility(View.VISIBLE);
                        } else {
                            spSectorTGL.setVisibility(View.INVISIBLE);
                        }

                        // Segment Id

                        ESI_Master master = new ESI_Master();
                        String exch = spExchTGL.getSelectedItem().toString().trim();
                        String posS = parent.getSelectedItem().toString().trim().substring(0, 1);
                        String sid;
                        if (!spExchTGL.getSelectedItem().toString().trim().startsWith("M")) {
                            sid = posS;
                        } else
                            sid = "M";
                        // The segment id is looked up on a freshly built ESI_Master, not the one
                        // held by MyApplication.
                        segmentTGL = master.getSegID(exch, sid);


                        // The sector is reset to all before fetching. Tag 0 together with
                        // setSelection(0, false) keeps the sector listener from starting a second
                        // fetch.
                        spSectorTGL.setTag(0);
                        sectorCodeTGL = -1;
                        spSectorTGL.setSelection(0, false);
                        parent.setTag(pos);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The display-mode spinner uses a named listener class, which redraws the existing
            // rows instead of fetching.
            OnItemSelectTGL ost = new OnItemSelectTGL();
            spDispStatsTGL.setOnItemSelectedListener(ost);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Builds the volume-gainers spinners with the same tag rule as initSpinTGL, but without an
     * indicator spinner. Here the view with id spIndicatorSH3 is the sector spinner and
     * spSectorSH3 the segment spinner. The existing handler is reused when present.
     */
    private void initSpinTVG(final View parent) {
        try {
            FragmentActivity activity = getActivity();

            ArrayList<String> sectorList = new ArrayList<>();
            spExchVG = (Spinner) parent.findViewById(R.id.spExchSH3);
            spSectorVG = (Spinner) parent
                    .findViewById(R.id.spIndicatorSH3);
            spSegmentTVG = (Spinner) parent.findViewById(R.id.spSectorSH3);
            spDispStatsVG = (Spinner) parent
                    .findViewById(R.id.spDispStatsTVG);
            sectorList.add(getString(R.string.all_sector));
            sectorIndexMapTVG.put(getString(R.string.all_sector), -1);

            if (handler == null)
                handler = new AppVarHandler(activity);
            appVar = handler.readObject(StatVar.fileName);
            if (appVar == null)
                return;

            ArrayList<String> eList = ((MyApplication) getActivity().getApplication()).getExchList();

            if (eList.size() == 0)
                return;

            ArrayAdapter<String> eAdapter = new ArrayAdapter<>(
                    activity, R.layout.spinnertv_list, eList);
            eAdapter.setDropDownViewResource(R.layout.splist);
            spExchVG.setAdapter(eAdapter);
            spExchVG.setTag(0);

            String exch = eList.get(0);
            HashMap<String, Integer> map = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
            sectorIndexMapTVG.putAll(map);
            ArrayList<String> ss = ((MyApplication) getActivity().getApplication()).getSINameList(exch);
            sectorList.addAll(ss);

            if (sectorList.size() == 0)
                return;
            String indexName = sectorList.get(0);
            sectorCodeTVG = sectorIndexMapTVG.get(indexName);
            ArrayAdapter<String> as = new ArrayAdapter<>(activity,
                    R.layout.spinnertv_list, sectorList);
            as.setDropDownViewResource(R.layout.splist);
            spSectorVG.setAdapter(as);
            spSectorVG.setTag(0);
            if (sectorList.size() != 1) {
                // As on the gainers page, position 7 is preselected when sectors exist, and the
                // sector listener treats it as a new choice because the tag is 0.
                spSectorVG.setSelection(7);
            }


            ArrayAdapter<CharSequence> sAdapter = ArrayAdapter.createFromResource(
                    activity, R.array.segmentListNSE, R.layout.spinnertv_list);
            sAdapter.setDropDownViewResource(R.layout.splist);
            spSegmentTVG.setAdapter(sAdapter);
            spSegmentTVG.setTag(0);

            ArrayAdapter<CharSequence> d = ArrayAdapter.createFromResource(
                    activity, R.array.displayStatsList, R.layout.spinnertv_list);
            d.setDropDownViewResource(R.layout.splist);
            spDispStatsVG.setAdapter(d);
            spDispStatsVG.setTag(0);
            // Starts in percentage mode. OnItemSelectTVG runs for this initial selection and sets
            // displayStatTVG to 1.
            spDispStatsVG.setSelection(1);

            // On an exchange change, sets the exchange id through a new ESI_Master, rebuilds the
            // sector map and list, and resets the sector code to -1 through the "all" label before
            // the names are added. It then swaps the segment items and derives the segment letter:
            // for nse and bse it is the first character of the new adapter's first item, for ncdex
            // and mcx it is "M", and for other names it is "".
            spExchVG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos)
                            return;
                        viewSwitchGridTVG.setDisplayedChild(0);
                        viewSwitchTVGList.setDisplayedChild(0);

                        String exch = parent.getSelectedItem().toString();
                        ESI_Master master = new ESI_Master();
                        exchCodeTVG = master.getExchID(exch);
                        AppVarHandler h = new AppVarHandler(getActivity());
                        sectorIndexMapTVG.clear();
                        ArrayList<String> sectorList = new ArrayList<>();
                        sectorList.add(getString(R.string.all_sector));
                        sectorIndexMapTVG.put(getString(R.string.all_sector), -1);
                        HashMap<String, Integer> map = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
                        sectorIndexMapTVG.putAll(map);
                        sectorCodeTVG = sectorIndexMapTVG
                                .get(sectorList.get(0));
                        ArrayList<String> ss = ((MyApplication) getActivity().getApplication()).getSINameList(exch);
                        sectorList.addAll(ss);
                        ArrayAdapter<String> sAdapter = new ArrayAdapter<>(
                                getActivity(), R.layout.spinnertv_list, sectorList);
                        sAdapter.setDropDownViewResource(R.layout.splist);
                        spSectorVG.setAdapter(sAdapter);
                        spSectorVG.setTag(0);

                        String sid = "";
                        switch (exch.toLowerCase()) {
                            case "nse":
                                spSegmentTVG.setTag(0);
                                ArrayAdapter<CharSequence> adapter0 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListNSE, R.layout.spinnertv_list);
                                adapter0.setDropDownViewResource(R.layout.splist);
                                spSegmentTVG.setAdapter(adapter0);

                                sid = spSegmentTVG.getSelectedItem().toString().trim().substring(0, 1);
                                break;

                            case "bse":
                                spSegmentTVG.setTag(0);
                                ArrayAdapter<CharSequence> a = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListBSE, R.layout.spinnertv_list);
                                a.setDropDownViewResource(R.layout.splist);
                                spSegmentTVG.setAdapter(a);
                                sid = spSegmentTVG.getSelectedItem().toString().trim().substring(0, 1);

                                break;

                            case "ncdex":
                                spSegmentTVG.setTag(0);
                                ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListMCX, R.layout.spinnertv_list);
                                adapter1.setDropDownViewResource(R.layout.splist);
                                spSegmentTVG.setAdapter(adapter1);

                                sid = "M";
                                break;

                            case "mcx":
                                spSegmentTVG.setTag(0);
                                ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                                        getActivity(), R.array.segmentListMCX, R.layout.spinnertv_list);
                                adapter2.setDropDownViewResource(R.layout.splist);
                                spSegmentTVG.setAdapter(adapter2);

                                sid = "M";
                                break;

                        }

                        // segmentTVG comes from the same freshly built master used for the
                        // exchange id.
                        segmentTVG = master.getSegID(exch, sid);
                        parent.setTag(pos);
                        callGetDataTVG();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // On a sector change, looks up the label's code and fetches. A label missing from the
            // map throws on unboxing, and the outer catch logs it without fetching.
            spSectorVG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos)
                            return;
                        viewSwitchGridTVG.setDisplayedChild(0);
                        viewSwitchTVGList.setDisplayedChild(0);

                        String secName = parent.getSelectedItem().toString();
                        sectorCodeTVG = sectorIndexMapTVG.get(secName);

                        parent.setTag(pos);
                        callGetDataTVG();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Same segment rule as on the gainers page: the sector spinner is visible only for
            // position 0, the segment letter comes from the label's first character or is "M" for
            // exchanges starting with "M", and the sector resets to all without a second fetch.
            spSegmentTVG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        if (parent.getTag() != null && (int) parent.getTag() == pos) return;

                        if (pos == 0) {
                            spSectorVG.setVisibility(View.VISIBLE);
                        } else {
                            spSectorVG.setVisibility(View.INVISIBLE);
                        }

                        // Segment Id

                        ESI_Master master = new ESI_Master();
                        String exch = spExchVG.getSelectedItem().toString().trim();
                        String posS = parent.getSelectedItem().toString().trim().substring(0, 1);
                        String sid;
                        if (!spExchVG.getSelectedItem().toString().trim().startsWith("M")) {
                            sid = posS;
                        } else
                            sid = "M";
                        segmentTVG = master.getSegID(exch, sid);


                        spSectorVG.setTag(0);
                        sectorCodeTVG = -1;
                        spSectorVG.setSelection(0, false);
                        parent.setTag(pos);
                        callGetDataTVG();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Display-mode changes reformat the rows already loaded instead of requesting new
            // data.
            OnItemSelectTVG ost = new OnItemSelectTVG();

            spDispStatsVG.setOnItemSelectedListener(ost);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the gainers/losers request off the main thread and fills the grid and list on the main
     * thread. Results arriving after the fragment is detached or hidden are discarded.
     */
    public class GetDataTGL extends AsyncTask<String, Void, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            response = (new HttpFetch()).postJsonUrl(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                // A null or empty response shows the no-data text on both switchers and still
                // attaches the refresh listener, so the user can pull to retry.
                if (result == null || result.equals("")) {
                    if (getActivity() != null && isVisible()) {
                        tvLoadHeatTGL.setText(getString(R.string.looks_like_no_data));
                        tvLoadTGLList.setText(getString(R.string.looks_like_no_data));
                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);

                        // viewSwitchHeatTGL is set in populateMovers before any fetch, so the
                        // grid-side layout swipe_gridLG1 is the one picked here.
                        if (viewSwitchHeatTGL != null) {
                            swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridLG1);
                        } else
                            swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listLG1);

                        if (swipeViewGL != null) {
                            swipeViewGL.setColorSchemeResources(R.color.orange1);
                            swipeViewGL.setOnRefreshListener(FragMarkets.this);
                        }
                    }
                    return;
                }
                // JsonReader.fetchTL receives the current display mode along with the response. An
                // empty parse is treated the same as an empty response.
                listTGL = (new JsonReader()).fetchTL(result, displayStatTGL);
                if (listTGL == null || listTGL.size() == 0) {
                    if (getActivity() != null && isVisible()) {
                        tvLoadHeatTGL.setText(getString(R.string.looks_like_no_data));
                        tvLoadTGLList.setText(getString(R.string.looks_like_no_data));
                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);

                        if (viewSwitchHeatTGL != null) {
                            swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridLG1);
                        } else
                            swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listLG1);

                        if (swipeViewGL != null) {
                            swipeViewGL.setColorSchemeResources(R.color.orange1);
                            swipeViewGL.setOnRefreshListener(FragMarkets.this);
                        }
                    }
                    return;
                }

                // Each successful load builds new grid and list adapters over the new listTGL
                // instead of updating the previous ones.
                adapterGridTGL = new ILBA_GridHeat(getActivity(), listTGL, true);
                gridViewTGL.setAdapter(adapterGridTGL);

                adapterListTGL = new ILBA_TglList(getActivity(), listTGL, listViewTGL);
                listViewTGL.setAdapter(adapterListTGL);

                viewSwitchHeatTGL.setDisplayedChild(1);
                viewSwitchTGLList.setDisplayedChild(1);

                // The display-mode spinner is made clickable once data is present.
                spDispStatsTGL.setClickable(true);

                if (adapterGridTGL != null) {
                    swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridLG2);
                } else
                    swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listLG2);

                if (swipeViewGL != null) {
                    swipeViewGL.setColorSchemeResources(R.color.orange1);
                    swipeViewGL.setOnRefreshListener(FragMarkets.this);
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Handles only the spinner with id spDispStatsTGL. It stores the chosen mode, rewrites every
     * loaded row's value through setDisplayParamTGL and refreshes the adapters. Before any data
     * has loaded only the mode is stored, and the next fetchTL receives it.
     */
    private class OnItemSelectTGL implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            try {
                switch (parent.getId()) {

                    case R.id.spDispStatsTGL:

                        displayStatTGL = pos;
                        if (listTGL != null) {
                            for (int i = 0; i < listTGL.size(); i++) {
                                GetSetTGL dataObj = listTGL.get(i);
                                dataObj = setDisplayParamTGL(dataObj);
                                listTGL.set(i, dataObj);
                            }
                            notifyAdapterTGL();
                        }

                        break;

                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Volume-gainers counterpart of OnItemSelectTGL, reacting only to spDispStatsTVG.
     */
    private class OnItemSelectTVG implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            try {
                switch (parent.getId()) {

                    case R.id.spDispStatsTVG:

                        displayStatTVG = pos;
                        if (listTVG != null) {
                            for (int i = 0; i < listTVG.size(); i++) {
                                GetSetTGL dataObj = listTVG.get(i);
                                dataObj = setDisplayParamTVG(dataObj);
                                listTVG.set(i, dataObj);
                            }
                            notifyAdapterTVG();
                        }
                        break;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Gather-by-index sort of listTGL by symbol name. It keeps the same list object and then
     * refreshes both adapters.
     */
    private void sortSymTGL(int ord) {
        try {
            if (listTGL != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTGL.size(); i++) {
                    GetSetTGL dataObj = listTGL.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setName(dataObj.getSymbol());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(0, true);
                else if (ord == 1)
                    li1 = li1.sort(0, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTGL.get(index));
                }
                listTGL.clear();
                listTGL.addAll(temp);

                notifyAdapterTGL();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Gather-by-index sort of listTGL by last traded price.
     */
    private void sortLTPTGL(int ord) {
        try {
            if (listTGL != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTGL.size(); i++) {
                    GetSetTGL dataObj = listTGL.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(dataObj.getfLastTradedPrice());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTGL.get(index));
                }
                listTGL.clear();
                listTGL.addAll(temp);

                notifyAdapterTGL();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Gather-by-index sort of listTGL by net price change.
     */
    private void sortChngTGL(int ord) {
        try {
            if (listTGL != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < listTGL.size(); i++) {
                    GetSetTGL dataObj = listTGL.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(dataObj.getfNetPriceChange());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetTGL> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(listTGL.get(index));
                }
                listTGL.clear();
                listTGL.addAll(temp);

                notifyAdapterTGL();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the gainers/losers adapters on first use or hands them listTGL, and shows the data
     * children. As in notifyAdapterTVG, only the last swipe layout lookup is kept, which is
     * swipe_listLG1 or swipe_listLG2.
     */
    private void notifyAdapterTGL() {
        try {
            if (getActivity() == null || !isVisible())
                return;

            if (adapterGridTGL == null) {
                adapterGridTGL = new ILBA_GridHeat(getActivity(), listTGL, true);
                gridViewTGL.setAdapter(adapterGridTGL);
                viewSwitchHeatTGL.setDisplayedChild(1);

                swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridLG1);

            } else {
                adapterGridTGL.datasetChange(listTGL);
                viewSwitchHeatTGL.setDisplayedChild(1);

                swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridLG2);

            }

            if (adapterListTGL == null) {
                adapterListTGL = new ILBA_TglList(getActivity(), listTGL, listViewTGL);
                listViewTGL.setAdapter(adapterListTGL);
                viewSwitchTGLList.setDisplayedChild(1);

                swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listLG1);
            } else {
                adapterListTGL.datasetChange(listTGL);
                viewSwitchTGLList.setDisplayedChild(1);

                swipeViewGL = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listLG2);
            }

            if (swipeViewGL != null) {
                swipeViewGL.setColorSchemeResources(R.color.orange1);
                swipeViewGL.setOnRefreshListener(FragMarkets.this);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Rewrites a row's display value. Mode 0 shows the net change as text and mode 1 the
     * percentage with " %". For example, -2.5 and -1.1 give "-2.5" or "-1.1 %".
     */
    private GetSetTGL setDisplayParamTGL(GetSetTGL dataObj) {
        try {
            switch (displayStatTGL) {
                case 0:
                    dataObj.setValue(dataObj.getfNetPriceChange() + "");
                    break;

                case 1:
                    dataObj.setValue(dataObj.getPriceChangeperc() + " %");
                    break;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return dataObj;
    }

    /**
     * Shows loading on both gainers/losers switchers, builds the body from the current
     * gainers/losers codes, wraps it with requestCodeTGL and the get-data URL, and starts
     * GetDataTGL.
     */
    private void callGetDataTGL() {
        try {
            tvLoadHeatTGL.setText(getString(R.string.stdLoad));
            tvLoadTGLList.setText(getString(R.string.stdLoad));
            viewSwitchHeatTGL.setDisplayedChild(0);
            viewSwitchTGLList.setDisplayedChild(0);

            String jData = createTopGainersLosers();
            String url = Url.getUrlGetData();
            String[] params = new RequestHeader().createRequestHeader(requestCodeTGL,
                    jData, url);
            new GetDataTGL().execute(params[0], params[1]);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the gainers/losers request body. For indicator 2, exchange 1, all sectors, segment 1
     * and tglCode "L" it holds DayLevelIndicator 2, Exch 1, SecIdxCode -1, Seg 1 and TypeFlag "L".
     * If tglCode is still null, org.json leaves TypeFlag out.
     */
    private String createTopGainersLosers() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("DayLevelIndicator", indicatorTGL);
            jObj.put("Exch", exchCodeTGL);
            jObj.put("SecIdxCode", sectorCodeTGL);
            jObj.put("Seg", segmentTGL);
            jObj.put("TypeFlag", tglCode);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return jObj.toString();
    }

    /**
     * Fills the gainers/losers page by setting header texts for columns 1, 2, 4 and 5, binding the
     * grid, list and switchers, and building the spinners. It then wires the gainers and losers
     * sub-tabs and selects gainers, which starts the first fetch.
     */
    private View populateMovers(View parent) {
        try {
            ColHeads heads = new ColHeads(parent.findViewById(R.id.colHeadTGL), -1, this);
            heads.setHeaderText(1,
                    getString(R.string.last));
            heads.setHeaderText(2,
                    getString(R.string.chng));
            heads.setHeaderText(4,
                    getString(R.string.volume));
            heads.setHeaderText(5,
                    getString(R.string.per_change));

            imageSwitchTGL = (ImageSwitcher) parent
                    .findViewById(R.id.imageSwitchTGL);
            viewSwitchHeatTGL = (ViewSwitcher) parent
                    .findViewById(R.id.viewSwitchTGLHeat);
            viewSwitchTGLList = (ViewSwitcher) parent
                    .findViewById(R.id.viewSwitchTGLList);
            tvLoadHeatTGL = (TextView) parent
                    .findViewById(R.id.tvLoadTGLHeat);
            tvLoadTGLList = (TextView) parent
                    .findViewById(R.id.tvLoadTGLList);
            viewSwitchHeatTGL.setDisplayedChild(0);
            viewSwitchTGLList.setDisplayedChild(0);

            tvGainers = (TextView) parent.findViewById(R.id.tvGainers);
            tvLosers = (TextView) parent.findViewById(R.id.tvLosers);

            rlGainers = (RelativeLayout) parent.findViewById(R.id.rlGainers);
            rlLosers = (RelativeLayout) parent.findViewById(R.id.rlLosers);

            gridViewTGL = (GridView) parent.findViewById(R.id.gridTGL);
            listViewTGL = (ListView) parent.findViewById(R.id.listTGL);

            // The spinners must be set up before the gainers click below, because that click
            // builds the request from the exchange and sector codes they set.
            initSpinTGL(parent);

            // The gainers tab highlights its own underline, clears the losers underline, sets
            // TypeFlag "G" and reloads.
            rlGainers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;
                        parent.findViewById(R.id.viewGainers).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewLosers).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        tglCode = "G";
                        tvGainers.setSelected(true);
                        tvLosers.setSelected(false);

                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }

            });

            // The losers tab mirrors the gainers tab with TypeFlag "L".
            rlLosers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewLosers).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewGainers).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));

                        tglCode = "L";
                        tvLosers.setSelected(true);
                        tvGainers.setSelected(false);

                        viewSwitchHeatTGL.setDisplayedChild(0);
                        viewSwitchTGLList.setDisplayedChild(0);
                        callGetDataTGL();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }
            });

            // Selects gainers as the default view, which sets tglCode and sends the first request
            // for this page.
            rlGainers.performClick();

            // The image switcher toggles the heat-map grid and its display-mode controls. Child 0
            // means the grid is shown; clicking hides it and shows image 1, and clicking again
            // restores it.
            imageSwitchTGL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (imageSwitchTGL.getDisplayedChild() == 0) {
                        imageSwitchTGL.setDisplayedChild(1);
                        viewSwitchHeatTGL.setVisibility(View.GONE);
                        parent.findViewById(R.id.tvDispTGL).setVisibility(View.GONE);
                        parent.findViewById(R.id.spDispStatsTGL).setVisibility(View.GONE);
                    } else {
                        imageSwitchTGL.setDisplayedChild(0);
                        viewSwitchHeatTGL.setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.tvDispTGL).setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.spDispStatsTGL).setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }

    /**
     * Fills the volume-gainers page. Unlike the movers page it has no gainers/losers sub-tabs and
     * fetches directly once the spinners are built.
     */
    private View populateVolumeGainers(View parent) {
        try {
            ColHeads heads = new ColHeads(parent.findViewById(R.id.colHeadTVG), -1, this);
            heads.setHeaderText(1,
                    getString(R.string.last));
            heads.setHeaderText(2,
                    getString(R.string.chng));
            heads.setHeaderText(4,
                    getString(R.string.volume));
            heads.setHeaderText(5,
                    getString(R.string.per_change));

            imageSwitchTVG = (ImageSwitcher) parent
                    .findViewById(R.id.imageSwitchTVG);
            viewSwitchGridTVG = (ViewSwitcher) parent
                    .findViewById(R.id.viewSwitchTVGGrid);
            viewSwitchTVGList = (ViewSwitcher) parent
                    .findViewById(R.id.viewSwitchTVGList);
            tvLoadGridTVG = (TextView) parent
                    .findViewById(R.id.tvLoadTVGGrid);
            tvLoadTVGList = (TextView) parent
                    .findViewById(R.id.tvLoadTVGList);

            gridViewTVG = (GridView) parent.findViewById(R.id.gridTVG);
            listViewTVG = (ListView) parent.findViewById(R.id.listTVG);

            initSpinTVG(parent);

            imageSwitchTVG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageSwitchTVG.getDisplayedChild() == 0) {
                        imageSwitchTVG.setDisplayedChild(1);
                        viewSwitchGridTVG.setVisibility(View.GONE);
                        parent.findViewById(R.id.dsp).setVisibility(View.GONE);
                        parent.findViewById(R.id.spDispStatsTVG).setVisibility(View.GONE);
                    } else {
                        imageSwitchTVG.setDisplayedChild(0);
                        viewSwitchGridTVG.setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.dsp).setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.spDispStatsTVG).setVisibility(View.VISIBLE);
                    }
                }
            });

            // The first volume-gainers fetch is started here, after initSpinTVG has set the codes.
            callGetDataTVG();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }


    /**
     * Volume-gainers counterpart of GetDataTGL. It reads the response with displayStatTVG and
     * builds new grid and list adapters over listTVG.
     */
    public class GetDataTVG extends AsyncTask<String, Void, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            response = (new HttpFetch()).postJsonUrl(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                // On an empty response the no-data text is shown and the swipe layout
                // swipe_gridTV1 gets the refresh listener, because viewSwitchGridTVG is already
                // bound.
                if (result == null || result.equals("")) {
                    if (getActivity() != null && isVisible()) {
                        tvLoadGridTVG.setText(getString(R.string.looks_like_no_data));
                        tvLoadTVGList.setText(getString(R.string.looks_like_no_data));
                        viewSwitchGridTVG.setDisplayedChild(0);
                        viewSwitchTVGList.setDisplayedChild(0);

                        if (viewSwitchGridTVG != null) {
                            swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridTV1);
                        } else
                            swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listTV1);

                        if (swipeViewTV != null) {
                            swipeViewTV.setColorSchemeResources(R.color.orange1);
                            swipeViewTV.setOnRefreshListener(FragMarkets.this);
                        }
                    }

                    return;
                }

                listTVG = (new JsonReader()).fetchTL(result, displayStatTVG);
                if (listTVG == null || listTVG.size() == 0) {
                    if (getActivity() != null && isVisible()) {
                        tvLoadGridTVG.setText(getString(R.string.looks_like_no_data));
                        tvLoadTVGList.setText(getString(R.string.looks_like_no_data));
                        viewSwitchGridTVG.setDisplayedChild(0);
                        viewSwitchTVGList.setDisplayedChild(0);

                        if (viewSwitchGridTVG != null) {
                            swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridTV1);
                        } else
                            swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listTV1);

                        if (swipeViewTV != null) {
                            swipeViewTV.setColorSchemeResources(R.color.orange1);
                            swipeViewTV.setOnRefreshListener(FragMarkets.this);
                        }
                    }
                    return;
                }

                adapterGridTVG = new ILBA_GridHeat(getActivity(), listTVG, false);
                gridViewTVG.setAdapter(adapterGridTVG);

                adapterListTVG = new ILBA_TvgList(getActivity(), listTVG, listViewTVG);
                listViewTVG.setAdapter(adapterListTVG);

                viewSwitchGridTVG.setDisplayedChild(1);
                viewSwitchTVGList.setDisplayedChild(1);
                spDispStatsVG.setClickable(true);

                if (adapterGridTVG != null) {
                    swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_gridTV2);
                } else
                    swipeViewTV = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_listTV2);


                if (swipeViewTV != null) {
                    swipeViewTV.setColorSchemeResources(R.color.orange1);
                    swipeViewTV.setOnRefreshListener(FragMarkets.this);
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Binds the corporate-action views and starts a single GetDataCorp load when this page is
     * created.
     */
    private View populateCorpAction(View parent) {
        try {
            listViewCorp = (ListView) parent.findViewById(R.id.listViewCA);
            tvLoadCorp = (TextView) parent.findViewById(R.id.tvLoadCA);
            switcherCorp = (ViewSwitcher) parent.findViewById(R.id.viewSwitchCA);

            new GetDataCorp().execute();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }


    /**
     * Builds the market-status page around an exchange spinner. Its listener has no tag check, so
     * the first status request goes out when the spinner reports its initial selection.
     */
    private View populateMarketStatus(View parent) {
        try {
            viewSwitchMS = (ViewSwitcher) parent.findViewById(R.id.viewSwitchMS);
            tvLoadMS = (TextView) parent.findViewById(R.id.tvLoadMS);
            listViewMS = (ListView) parent.findViewById(R.id.listMs);
            spinMktStat = (Spinner) parent
                    .findViewById(R.id.spinMktStat);
            ArrayAdapter<CharSequence> sAdapter = ArrayAdapter.createFromResource(
                    getActivity(), R.array.mkt_status_exchages, R.layout.spinnertv_list);
            sAdapter.setDropDownViewResource(R.layout.splist);
            spinMktStat.setAdapter(sAdapter);
            spinMktStat.setTag(0);
            spinMktStat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    try {
                        // The selected exchange label is upper-cased before being sent as the
                        // Exchange value.
                        String exch = spinMktStat.getSelectedItem().toString()
                                .toUpperCase();
                        callGetMktStatus(exch);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }


    /**
     * Builds the exchange-message page. Each selection, including the initial one, shows the
     * loading text and requests messages for the upper-cased exchange label.
     */
    private View populateExchangeInfo(View parent) {
        try {

            spinExchMsgEM = (Spinner) parent.findViewById(R.id.spinExchMsgEM);
            ArrayAdapter<CharSequence> aee = ArrayAdapter.createFromResource(
                    getActivity(), R.array.exchages, R.layout.spinnertv_list);
            aee.setDropDownViewResource(R.layout.splist);
            spinExchMsgEM.setAdapter(aee);
            spinExchMsgEM.setTag(0);

            viewSwitchEM = (ViewSwitcher) parent.findViewById(R.id.viewSwitchEM);
            tvLoadEM = (TextView) parent.findViewById(R.id.tvLoadEM);

            lvExchMsg = (ListView) parent.findViewById(R.id.lvExchMsg);


            spinExchMsgEM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {

                        String exch = spinExchMsgEM.getSelectedItem().toString().toUpperCase();
                        tvLoadEM.setText(R.string.stdLoad);
                        viewSwitchEM.setDisplayedChild(0);
                        callExchangeInfo(exch);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }

    /**
     * Requests exchange messages through Volley. The spinner label is mapped to an exchange code,
     * wrapped in JSON, encrypted by RSACrypto, and sent with the stored key as jKey and the
     * encrypted body as jData to the ExchangeMessage URL carrying the stored session id.
     */
    private void callExchangeInfo(final String exch) {
        try {
            // A null or empty label sends nothing.
            if (exch == null || exch.equals("")) return;
            String mExch = "";
            // Only the six listed labels map to codes. For example, "NSEFO" becomes "NFO" and
            // "NSECD" becomes "CDS". Any other label sends an empty Exch.
            switch (exch) {
                case "BSECM":
                    mExch = "BSE";
                    break;
                case "NSECM":
                    mExch = "NSE";
                    break;
                case "NSEFO":
                    mExch = "NFO";
                    break;
                case "NSECD":
                    mExch = "CDS";
                    break;
                case "MCX":
                    mExch = "MCX";
                    break;
                case "NCDEX":
                    mExch = "NCDEX";
                    break;
            }

            final String URL = Url.omneUrl("ExchangeMessage?jsessionid="
                    + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref,
                    StatVar.encodedID_pref));

            JSONObject jobj = new JSONObject();

            try {
                jobj.put("Exch", mExch);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            String data = jobj.toString();

            RSACrypto crypt = new RSACrypto();
            String ejData = crypt.encryptDataWithKey(getActivity(), data);

            final String encodedKey = StatMethod.getStrPref(getActivity(),
                    StatVar.encodedKey_pref, StatVar.encodedKey_pref);

            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", encodedKey);
            params.put("jData", ejData);

            // A Firebase Performance trace times the request and is stopped in both the success
            // and the error listener.
            final Trace myTrace = FirebasePerformance.getInstance().newTrace("ExchangeInfo");
            myTrace.start();


            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    try {
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;

                        // stat "Not_Ok" with Emsg "Session Expired" (case-insensitive) hands over
                        // to StatMethod.sessionExpired, and any other error shows no data. stat
                        // "ok" carries the messages in Exchmsg.
                        String stat = response.getString("stat").trim();
                        if (stat.equalsIgnoreCase("Not_Ok")) {
                            String em = response.getString("Emsg").trim();
                            if (em.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(getActivity());
                            } else {
                                tvLoadEM.setText(R.string.looks_like_no_data);
                                viewSwitchEM.setDisplayedChild(0);
                            }

                        } else if (stat.equalsIgnoreCase("ok")) {

                            String msg = response.getString("Exchmsg").trim();
                            // The literal text "No Data" in Exchmsg means nothing to show.
                            if (msg.equalsIgnoreCase("No Data")) {
                                tvLoadEM.setText(R.string.looks_like_no_data);
                                viewSwitchEM.setDisplayedChild(0);
                                return;
                            }

                            ArrayList<String> list = new ArrayList<>();

                            // Records are separated by the two characters slash and n, not by a
                            // newline, and fields inside a record by "::". Only the third field
                            // (index 2) is kept. For example, "a::b::Opening note/nc::d::Closing
                            // note" gives ["Opening note", "Closing note"]. A record with fewer
                            // than three fields throws, the catch drops the response, and the page
                            // stays on its loading child.
                            String msg1[] = msg.split("/n");
                            for (int i = 0; i < msg1.length; i++) {
                                String msg2[] = msg1[i].split("::");
                                list.add(msg2[2]);
                            }

                            if (list.size() == 0) {
                                tvLoadEM.setText(R.string.looks_like_no_data);
                                viewSwitchEM.setDisplayedChild(0);
                                return;
                            }

                            // A new adapter is built for each successful response, and the
                            // switcher then shows the list.
                            ILBA_ExchangeMsg adapter = new ILBA_ExchangeMsg(getActivity(), list);
                            lvExchMsg.setAdapter(adapter);
                            viewSwitchEM.setDisplayedChild(1);

                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }

                }
            };


            // A network or parse failure in Volley shows the no-data text.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    tvLoadEM.setText(R.string.looks_like_no_data);
                    viewSwitchEM.setDisplayedChild(0);
                }
            };


            VolleyStringRequestJobject jsonRequest = new VolleyStringRequestJobject(
                    Request.Method.POST, URL, params, responseListener,
                    errorListener);

            // The request goes on the application-wide Volley queue through addToRequestQueue.
            addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Requests market status through Volley with an encrypted JSON body holding Exchange, using
     * the same jKey/jData and session-id URL scheme as callExchangeInfo.
     */
    private void callGetMktStatus(final String exch) {
        try {
            final String URL = Url.omneUrl("MarketStatus?jsessionid="
                    + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref,
                    StatVar.encodedID_pref));

            JSONObject jobj = new JSONObject();

            try {
                jobj.put("Exchange", exch);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            final String encodedKey = StatMethod.getStrPref(getActivity(),
                    StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            String custId = jobj.toString();
            String base64Data = new RSACrypto().encryptDataWithKey(getActivity(), custId);

            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", encodedKey);
            params.put("jData", base64Data);

            final Trace myTrace = FirebasePerformance.getInstance().newTrace("MktStatus");
            myTrace.start();

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    try {
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;

                        // Unlike callExchangeInfo, the "Session Expired" text is compared
                        // case-sensitively here.
                        String stat = response.getString("stat").trim();
                        boolean b = stat.equalsIgnoreCase("Not_Ok");
                        if (b) {
                            String em = response.getString("Emsg").trim();
                            if (em.equals("Session Expired")) {
                                StatMethod.sessionExpired(getActivity());
                            } else {
                                viewSwitchMS.setDisplayedChild(0);
                                tvLoadMS.setText("No Data...");
                            }

                        } else if (stat.equalsIgnoreCase("Ok")) {
                            try {
                                listMS = new ArrayList<>();
                                // Rows are read from the response array under the key
                                // "Marketstaus", as spelled, with MarketMode and MktStatus per
                                // entry. The adapter is set inside the loop, so an empty array
                                // leaves the page on its loading child.
                                JSONArray arr = response.getJSONArray("Marketstaus");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jobj = arr.getJSONObject(i);
                                    String mktMode = jobj.getString("MarketMode").trim();
                                    String mktStat = jobj.getString("MktStatus").trim();
                                    GetSetMarketStatus dataobj = new GetSetMarketStatus();
                                    dataobj.setMktMode(mktMode);
                                    dataobj.setMktStat(mktStat);
                                    listMS.add(dataobj);
                                    adapterMS = new ILBA_MarketStatus(getActivity(), listMS);
                                    listViewMS.setAdapter(adapterMS);
                                    viewSwitchMS.setDisplayedChild(1);
                                }

                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }
                        }

                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }

                }
            };


            // Failures are logged to Logcat and shown as "No Data...".
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    Log.d("====Err", error.toString());
                    viewSwitchMS.setDisplayedChild(0);
                    tvLoadMS.setText("No Data...");
                }
            };


            VolleyStringRequestJobject jsonRequest = new VolleyStringRequestJobject(
                    Request.Method.POST, URL, params, responseListener,
                    errorListener);

            addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private ViewSwitcher switcherCorp;

    /**
     * Tags each request with TAG and adds it to the queue held by MyApplication. If the fragment
     * is detached, getActivity() is null, the exception is logged and the request is not sent.
     */
    private void addToRequestQueue(Request request) {
        try {
            request.setTag(TAG);
            ((MyApplication) getActivity().getApplication()).getQueue().add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fetches the corporate actions with request code 122 and an empty body from the EOD reports
     * URL. The header is built inside doInBackground, off the main thread.
     */
    private class GetDataCorp extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String[] params1 = new RequestHeader().createRequestHeader(122, "",
                    Url.getEODReports());

            return (new HttpFetch()).postJsonUrl(params1[0], params1[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                // On an empty response or an empty parse, only the loading text changes; the
                // switcher stays on child 0.
                if (result == null || result.equals("")) {
                    tvLoadCorp.setText(getString(R.string.looks_like_no_data));
                    return;
                }

                listCorp = (new JsonReader()).corpAction(result);
                if (listCorp == null || listCorp.size() == 0) {
                    tvLoadCorp.setText(getString(R.string.looks_like_no_data));
                    return;
                }

                adapterCorp = new ILBA_CorpAction(getActivity(), listCorp);
                listViewCorp.setAdapter(adapterCorp);
                switcherCorp.setDisplayedChild(1);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Builds the bulk/block page. The bulk tab requests with code 123 and the block tab with code
     * 124. Each tab highlights its own underline and selected text before fetching, and bulk is
     * selected first.
     */
    private View populateBulkBlock(View parent) {
        try {
            tvBulk = (TextView) parent.findViewById(R.id.tvBulk);
            tvBlock = (TextView) parent.findViewById(R.id.tvBlock);
            rlBulk = (RelativeLayout) parent.findViewById(R.id.rlBulk);
            rlBlock = (RelativeLayout) parent.findViewById(R.id.rlBlock);

            listViewBB = (ListView) parent.findViewById(R.id.listViewMBB);
            viewSwitchMBB = (ViewSwitcher) parent.findViewById(R.id.viewSwitchMBB);
            tvLoadMBB = (TextView) parent.findViewById(R.id.tvLoadMBB);

            rlBulk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parent.findViewById(R.id.viewBulk).setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.scroll_bar));
                    parent.findViewById(R.id.viewBlock).setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.transparent));

                    tvBulk.setSelected(true);
                    tvBlock.setSelected(false);

                    callGetDataBulkBlock(123);
                }
            });

            rlBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parent.findViewById(R.id.viewBlock).setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.scroll_bar));
                    parent.findViewById(R.id.viewBulk).setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.transparent));

                    tvBlock.setSelected(true);
                    tvBulk.setSelected(false);

                    callGetDataBulkBlock(124);
                }
            });

            // Opens the page on the bulk tab, which sends the first request.
            rlBulk.performClick();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }

    /**
     * Shows the loading child and starts a GetDataBulkBlock task with the given code, an empty
     * body and the EOD reports URL. Unlike most methods here it has no try/catch.
     */
    private void callGetDataBulkBlock(int code) {
        String url = Url.getEODReports();

        viewSwitchMBB.setDisplayedChild(0);
        String jData = "";

        String[] params1 = new RequestHeader().createRequestHeader(code,
                jData, url);

        new GetDataBulkBlock().execute(params1[0], params1[1]);
    }

    /**
     * Parses the bulk or block response with JsonReader.fetchBulkBlock and shows it in a new
     * adapter. An empty result shows the no-data text on the loading child.
     */
    private class GetDataBulkBlock extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return (new HttpFetch()).postJsonUrl(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                if (result == null || result.equals("")) {
                    viewSwitchMBB.setDisplayedChild(0);
                    tvLoadMBB.setText(R.string.looks_like_no_data);
                    return;
                }

                listBB = (new JsonReader()).fetchBulkBlock(result);
                if (listBB == null || listBB.size() == 0) {
                    viewSwitchMBB.setDisplayedChild(0);
                    tvLoadMBB.setText(R.string.looks_like_no_data);
                    return;
                }

                adapterBB = new ILBA_BulkBlock(getActivity(), listBB);
                listViewBB.setAdapter(adapterBB);
                viewSwitchMBB.setDisplayedChild(1);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Builds the indices page with five source tabs, each of which highlights its underline and
     * text and calls callIndices with its number: NSE 1, BSE 2, Global 3, Forex 4 and Commodities
     * 5. The header texts go on columns 2 and 5, with column ratios 4, 3, 3.
     */
    private View populateIndices(View parent) {
        try {
            ColHeads heads = new ColHeads(parent.findViewById(R.id.colHeadI), 0, this);
            heads.setHeaderText(2, getString(R.string.chng));
            heads.setHeaderText(5, getString(R.string.per_change));
            heads.setRatio(4, 3, 3);


            viewSwitchI = (ViewFlipper) parent.findViewById(R.id.viewSwitchI);
            tvLoadI = (TextView) parent.findViewById(R.id.tvLoadI);

            tvIndian = (TextView) parent.findViewById(R.id.tvIndian);
            tvNSE_1 = (TextView) parent.findViewById(R.id.tvNSE);
            tvBSE_1 = (TextView) parent.findViewById(R.id.tvBSE);
            tvGlobal = (TextView) parent.findViewById(R.id.tvGlobal);
            tvComm = (TextView) parent.findViewById(R.id.tvCommodities);
            tvForex = (TextView) parent.findViewById(R.id.tvForex);

            rlNSE = (RelativeLayout) parent.findViewById(R.id.rlNSE);
            rlBSE = (RelativeLayout) parent.findViewById(R.id.rlBSE);
            rlGlobal = (RelativeLayout) parent.findViewById(R.id.rlGlobal);
            rlComm = (RelativeLayout) parent.findViewById(R.id.rlCommodities);
            rlForex = (RelativeLayout) parent.findViewById(R.id.rlForex);

            listViewI = (ListView) parent.findViewById(R.id.listViewI);

            listViewIFG = (ListView) parent.findViewById(R.id.listViewIFG);

            rlNSE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewNSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewBSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewGlobal).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewCommodities).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewForex).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));

                        tvNSE_1.setSelected(true);
                        tvBSE_1.setSelected(false);
                        tvGlobal.setSelected(false);
                        tvComm.setSelected(false);
                        tvForex.setSelected(false);

                        callIndices(1);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });

            rlBSE.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewBSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewNSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewGlobal).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewCommodities).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewForex).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));

                        tvBSE_1.setSelected(true);
                        tvNSE_1.setSelected(false);
                        tvGlobal.setSelected(false);
                        tvComm.setSelected(false);
                        tvForex.setSelected(false);

                        callIndices(2);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });

            rlGlobal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewNSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewBSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewGlobal).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewCommodities).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewForex).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));

                        tvBSE_1.setSelected(false);
                        tvNSE_1.setSelected(false);
                        tvGlobal.setSelected(true);
                        tvComm.setSelected(false);
                        tvForex.setSelected(false);

                        callIndices(3);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });

            rlForex.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewNSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewBSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewGlobal).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewCommodities).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewForex).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));

                        tvBSE_1.setSelected(false);
                        tvNSE_1.setSelected(false);
                        tvGlobal.setSelected(false);
                        tvComm.setSelected(false);
                        tvForex.setSelected(true);

                        callIndices(4);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });

            rlComm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getActivity() == null)
                            return;

                        parent.findViewById(R.id.viewNSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewBSE).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewGlobal).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                        parent.findViewById(R.id.viewCommodities).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.scroll_bar));
                        parent.findViewById(R.id.viewForex).setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));

                        tvBSE_1.setSelected(false);
                        tvNSE_1.setSelected(false);
                        tvGlobal.setSelected(false);
                        tvComm.setSelected(true);
                        tvForex.setSelected(false);

                        callIndices(5);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            // NSE is the default source, so opening the page builds the NSE index list and its
            // first price request.
            rlNSE.performClick();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parent;
    }

    /**
     * Shows loading, then switches source. Sources 1, 2 and 5 build an exchange index list from
     * the master data through createIndicesHub and sort it by name. Sources 3 and 4 stop the
     * poller, the hub receivers and the hub subscription, because those feeds only patch exchange
     * rows, and then fetch a one-time list.
     */
    private void callIndices(int which) {
        try {
            viewSwitchI.setDisplayedChild(0);
            tvLoadI.setText(getString(R.string.stdLoad));

            switch (which) {

                case 1:
                    isIndicesFG = false;
                    createIndicesHub("NSE");
                    sortSymI(0);
                    break;

                case 2:
                    isIndicesFG = false;
                    createIndicesHub("BSE");
                    sortSymI(0);
                    break;

                case 3:
                    isIndicesFG = true;
                    stopIndexThread();
                    unRegIndexRcvr();
                    disConnHub();
                    new GetGlobalIndices().execute("global");
                    break;

                case 4:
                    isIndicesFG = true;
                    stopIndexThread();
                    unRegIndexRcvr();
                    disConnHub();
                    new GetForexCommIndices().execute("forex");

                    break;

                case 5:
                    isIndicesFG = false;
                    createIndicesHub("MCX");
                    sortSymI(0);
                    break;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Moves the outer pager to position 6 with animation. In CustomAdapter's order that is the
     * market-status page.
     */
    public void setitem() {
        viewPager.setCurrentItem(6, true);
    }

    /**
     * Loads global indices once through a GET to Url.indexUrl and shows them in listViewIFG on
     * flipper child 2, sorted by name.
     */
    private class GetGlobalIndices extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (getActivity() == null || !isVisible())
                    return;

                // Setting iIndexList to null while loading makes the live update paths, which
                // check for null, skip patching until the new list arrives.
                iIndexList = null;
                viewSwitchI.setDisplayedChild(0);
                tvLoadI.setText(getString(R.string.stdLoad));

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            String mUrl = Url.indexUrl;
            return (new HttpFetch()).getUrl(mUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                Activity activity = getActivity();

                if (result == null || result.equals("")) {
                    tvLoadI.setText(getString(R.string.looks_like_no_data));
                    return;
                }

                // An empty parse keeps the loading child and shows the no-data text.
                ArrayList<GetSetIndex> list = (new JsonReader())
                        .fetchGlobalIndices(result);

                if (list == null || list.size() == 0) {
                    tvLoadI.setText(getString(R.string.looks_like_no_data));
                    return;
                }

                viewSwitchI.setDisplayedChild(0);
                tvLoadI.setText(getString(R.string.stdLoad));

                // The new list becomes iIndexList, so the sort and the column header sorts act on
                // the global rows.
                iIndexList = list;
                indexAdapter = new ILBA_Indices_Overview(activity, list);
                listViewIFG.setAdapter(indexAdapter);
                viewSwitchI.setDisplayedChild(2);

                sortSymI(0);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Loads forex and commodity rows once by posting createIndexParams to the live-feed URL, then
     * shows them like the global list.
     */
    private class GetForexCommIndices extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (getActivity() == null || !isVisible())
                    return;
                iIndexList = null;
                viewSwitchI.setDisplayedChild(0);
                tvLoadI.setText(getString(R.string.stdLoad));

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                if (getActivity() == null || !isVisible())
                    return null;
                // Only the "forex" argument triggers a request. Any other argument returns "",
                // which onPostExecute shows as no data.
                if (params[0].equals("forex")) {

                    String[] param = createIndexParams();
                    result = (new HttpFetch()).postJsonUrl(param[0],
                            param[1]);

                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                Activity activity = getActivity();

                if (result == null || result.equals("")) {
                    tvLoadI.setText(getString(R.string.looks_like_no_data));
                    return;
                }


                ArrayList<GetSetIndex> list = (new JsonReader())
                        .fetchForexIndices(result);

                if (list == null || list.size() == 0) {
                    tvLoadI.setText(getString(R.string.looks_like_no_data));
                    return;
                }

                viewSwitchI.setDisplayedChild(0);
                tvLoadI.setText(getString(R.string.stdLoad));

                iIndexList = list;
                indexAdapter = new ILBA_Indices_Overview(activity, list);
                listViewIFG.setAdapter(indexAdapter);

                viewSwitchI.setDisplayedChild(2);
                sortSymI(0);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Builds a live-feed request for a fixed list of four scrip ids with Exch 0, SecIdxCode -1 and
     * Seg 0, using StatVar.tlMbpReqCode. If building fails it returns null, and the caller's
     * indexing then throws inside its try, so the task ends with "".
     */
    private String[] createIndexParams() {
        String[] params = null;
        try {
            JSONArray array = new JSONArray();
            array.put("47");
            array.put("48");
            array.put("49");
            array.put("50");
            JSONObject jobj = new JSONObject();
            jobj.put("Exch", 0);
            jobj.put("SecIdxCode", -1);
            jobj.put("Seg", 0);
            jobj.put("ScripIdLst", array);
            String jData = jobj.toString();
            String url = Url.getLiveFeed();
            params = new RequestHeader().createRequestHeader(
                    StatVar.tlMbpReqCode, jData, url);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return params;
    }

    /**
     * Used only in hub mode (saveData "false"). The first call creates the shared hub with index
     * updates on and starts it. Later calls switch the existing hub's flags to index-only and add
     * indexArray. Both paths then register the hub receivers.
     */
    private void connHub() {
        try {
            String saveData =
                    StatMethod.getStrPref(getActivity(), StatVar.saveData, StatVar.saveData);
            if (saveData.equalsIgnoreCase("false")) {
                try {
                    // StatVar.hubConn is static and shared across the app, so it is created once
                    // and only reconfigured afterwards.
                    if (StatVar.hubConn == null) {
                        StatVar.hubConn = new WatchlistHub1(getActivity(), false, false, true);
                        StatVar.hubConn.start();
                    } else {
                        StatVar.hubConn.index = true;
                        StatVar.hubConn.touchLine = false;
                        StatVar.hubConn.mbp = false;
                        StatVar.hubConn.addIndex(indexArray);
                    }

                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }

                regIndexRcvr();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes this page's index ids from the shared hub and turns its index flag off, leaving the
     * hub itself running. It does nothing before a hub exists.
     */
    private void disConnHub() {

        try {
            if (StatVar.hubConn == null)
                return;

            StatVar.hubConn.delIndex(indexArray);
            StatVar.hubConn.index = false;

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the polling request for IndexPullThread from every master entry of type "I" across
     * all exchanges, leaving out the ids listed in sl. For example, entries with ids 14 and 26
     * give ScripIdLst ["26"]. The body uses Exch 0, SecIdxCode -1 and Seg 0 with request code
     * StatVar.tlMbpReqCode.
     */
    private String[] createIndicesUrl() {
        String[] params = null;
        try {
            if (handler == null)
                handler = new AppVarHandler(getActivity());
            appVar = handler.readObject(StatVar.fileName);
            ArrayList<GetSetSectorIndexMaster> list = ((MyApplication) getActivity().getApplication()).getsList();
            ArrayList<Integer> sl = new ArrayList<>();
            sl.add(14);
            sl.add(15);
            sl.add(16);
            sl.add(21);
            sl.add(22);
            sl.add(35);
            sl.add(37);

            ArrayList<String> eL = new ArrayList<>(list.size());
            for (GetSetSectorIndexMaster data : list) {
                if (data.getType().equalsIgnoreCase("I")) {
                    if (!sl.contains(data.getIndexSecId())) {
                        String secID = "" + data.getIndexSecId();
                        eL.add(secID);
                    }
                }
            }

            try {
                JSONArray array = new JSONArray(eL);
                JSONObject jobj = new JSONObject();
                jobj.put("Exch", 0);
                jobj.put("SecIdxCode", -1);
                jobj.put("Seg", 0);
                jobj.put("ScripIdLst", array);
                String jData = jobj.toString();
                String url = Url.getLiveFeed();
                params = new RequestHeader().createRequestHeader(
                        StatVar.tlMbpReqCode, jData, url);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return params;
    }

    /**
     * Makes a single price request right after an exchange index list is built. Rows are matched
     * to the response by case-insensitive name, not by id, and only last price, change and percent
     * change are copied. The direction colours are not touched.
     */
    private class IIndexPull extends AsyncTask<String, Void, String> {
        private String[] urlParams;

        @Override
        protected String doInBackground(String... params) {
            urlParams = params;
            return (new HttpFetch()).postJsonUrl(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                if (result == null || result.equals("")) {
                    return;
                }
                ArrayList<GetSetIndex> temp = (new JsonReader()).fetchIIndices(result);
                // Nothing is applied when the response is empty or when the list was cleared or
                // emptied while the request ran.
                if (temp == null || temp.size() == 0 || iIndexList == null || iIndexList.size() == 0)
                    return;

                for (GetSetIndex dataObj : iIndexList) {
                    for (int i = 0; i < temp.size(); i++) {
                        GetSetIndex obj = temp.get(i);
                        if (obj.getName().equalsIgnoreCase(dataObj.getName())) {
                            dataObj.setLtp(obj.getLtp());
                            dataObj.setChange(obj.getChange());
                            dataObj.setPer_change(obj.getPer_change());
                        }
                    }
                }
                indexAdapter.datasetChange(iIndexList);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

    }

    /**
     * Polls the live feed until interrupted. Each round posts through HttpFetch.postJsonUrlI,
     * parses the rows, applies them on the main thread and sleeps. Empty responses and empty
     * parses skip straight to the sleep and retry.
     */
    private class IndexPullThread extends Thread {
        private String[] urlParams;

        public IndexPullThread(String[] params) {
            urlParams = params;
        }

        @Override
        public void run() {
            super.run();
            try {

                while (true) {
                    // The interrupted flag is checked at the top of each round, so stopIndexThread
                    // also ends a round that was between sleeps.
                    if (Thread.currentThread().isInterrupted())
                        return;
                    Log.e(TAG, "IndexPullThread=========");
                    HttpFetch h = new HttpFetch();
                    final String ret = h.postJsonUrlI(urlParams[0], urlParams[1]);
                    if (ret == null || ret.equals("")) {
                        // The wait is made of 1000 ms sleeps, repeated while the counter stays
                        // below StatVar.sleeper plus 1000. For example, sleeper 3000 gives counter
                        // values 0, 1000, 2000 and 3000, which is four sleeps or about 4 s.
                        for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
                            Thread.sleep(1000);
                        continue;
                    }
                    final ArrayList<GetSetIndex> tempList = (new JsonReader()).fetchIIndices(ret);
                    if (tempList == null || tempList.size() == 0 || iIndexList == null
                            || iIndexList.size() == 0) {
                        for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
                            Thread.sleep(1000);
                        continue;
                    }
                    // If the fragment has been detached, getActivity() returns null here, and the
                    // resulting exception ends the loop through the generic catch below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable runs later on the main thread, after the global or
                            // forex tasks may have set iIndexList to null, so it checks again.
                            if (iIndexList == null)
                                return;
                            for (GetSetIndex dataObj : iIndexList) {
                                for (int i = 0; i < tempList.size(); i++) {
                                    GetSetIndex obj = tempList.get(i);
                                    // Rows are matched by case-insensitive name. The direction
                                    // colour and tint follow the same rules as the hub receiver:
                                    // falling prices get -1 and a red tint, rising ones 1 and
                                    // green, and unchanged ones 1 with no tint.
                                    if (obj.getName().equalsIgnoreCase(dataObj.getName())) {

                                        String ltp0 = dataObj.getLtp();
                                        String ltp1 = obj.getLtp();
                                        double before = Double.parseDouble(ltp0);
                                        double after = Double.parseDouble(ltp1);

                                        if (after < before) {
                                            dataObj.setLtpColor(-1);
                                        } else {
                                            dataObj.setLtpColor(1);
                                        }

                                        if (before == after) {
                                            dataObj.setLtpBgColor(0);

                                        } else if (before < after) {
                                            dataObj.setLtpBgColor(R.color.green_row_trans);

                                        } else {
                                            dataObj.setLtpBgColor(R.color.red_row_trans);
                                        }

                                        dataObj.setLtp(obj.getLtp());
                                        dataObj.setChange(obj.getChange());
                                        dataObj.setPer_change(obj.getPer_change());
                                    }
                                }
                            }
                            indexAdapter.datasetChange(iIndexList);
                        }
                    });

                    for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
                        Thread.sleep(1000);
                }
            } catch (InterruptedException ie) {
                Log.e(TAG, "interrupted");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }


    }

    private class GetNotificatns extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String[] params1 = new RequestHeader().createRequestHeader(210, "",
                    Url.getQuotes());

            return (new HttpFetch()).postJsonUrl(params1[0], params1[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                if (result == null || result.equals("")) {
                    tvLoadN.setText(R.string.looks_like_no_data);
                    return;
                }

                ArrayList<GetSetNotify> list = (new JsonReader()).fetchNotificatns(result);
                if (list == null || list.size() == 0) {
                    tvLoadN.setText(R.string.looks_like_no_data);
                    return;
                }

                tvLoadN.setVisibility(View.GONE);
                ILBA_Notify adapter = new ILBA_Notify(getActivity(), list);
                listViewN.setAdapter(adapter);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Builds the exchange index list for one exchange from the master list in MyApplication. It
     * keeps entries of type "I" whose exchange matches case-insensitively and whose id is not in
     * sl. Rows start with only exchange, id and name, and the prices arrive later. For example,
     * with entries (NSE, I, 26) and (BSE, I, 30), "NSE" yields one row with id 26 and indexArray
     * ["26"].
     */
    private void createIndicesHub(String exch) {
        try {
            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            Activity activity = getActivity();

            if (handler == null)
                handler = new AppVarHandler(getActivity());
            appVar = handler.readObject(StatVar.fileName);
            ArrayList<GetSetSectorIndexMaster> list = ((MyApplication) getActivity().getApplication()).getsList();
            ArrayList<Integer> sl = new ArrayList<>();
            sl.add(14);
            sl.add(15);
            sl.add(16);
            sl.add(21);
            sl.add(22);
            sl.add(35);
            sl.add(37);
            sl.add(280);
            sl.add(281);
            sl.add(282);
            sl.add(283);

            // An empty master list returns early, leaving the previous iIndexList and indexArray
            // in place.
            if (list == null || list.size() == 0)
                return;

            iIndexList = new ArrayList<>(list.size());

            ArrayList<String> eL = new ArrayList<>(list.size());
            for (GetSetSectorIndexMaster data : list) {
                if (data.getExch().equalsIgnoreCase(exch)) {
                    if (data.getType().equalsIgnoreCase("I")) {
                        if (!sl.contains(data.getIndexSecId())) {
                            GetSetIndex obj = new GetSetIndex();
                            obj.setExch(data.getExch());
                            obj.setIndexSecId(data.getIndexSecId());
                            obj.setName(data.getName());
                            iIndexList.add(obj);

                            String secID = "" + data.getIndexSecId();
                            eL.add(secID);
                        }
                    }
                }
            }

            viewSwitchI.setDisplayedChild(0);
            tvLoadI.setText(getString(R.string.stdLoad));

            // The new adapter is shown in listViewI on flipper child 1 before any prices arrive.
            indexAdapter = new ILBA_Indices_Overview(activity, iIndexList);

            listViewI.setAdapter(indexAdapter);
            viewSwitchI.setDisplayedChild(1);

            try {
                JSONArray array = new JSONArray(eL);
                JSONObject jobj = new JSONObject();
                jobj.put("Exch", 0);
                jobj.put("SecIdxCode", -1);
                jobj.put("Seg", 0);
                jobj.put("ScripIdLst", array);
                String jData = jobj.toString();
                String url = Url.getLiveFeed();
                String[] params1 = new RequestHeader().createRequestHeader(
                        StatVar.tlMbpReqCode, jData, url);
                // A one-time IIndexPull fills in prices at once, before any live ticks arrive.
                new IIndexPull().execute(params1);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            // indexArray is replaced with this exchange's ids, so later connHub and disConnHub
            // calls subscribe and unsubscribe exactly these rows.
            indexArray = new String[eL.size()];
            eL.toArray(indexArray);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Gather-by-index sort of the index rows by name, followed by notifyAdapterIndex.
     */
    private void sortSymI(int ord) {
        try {
            if (iIndexList != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < iIndexList.size(); i++) {
                    GetSetIndex dataObj = iIndexList.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setName(dataObj.getName());
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(0, true);
                else if (ord == 1)
                    li1 = li1.sort(0, false);

                ArrayList<GetSetIndex> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(iIndexList.get(index));
                }
                iIndexList.clear();
                iIndexList.addAll(temp);

                notifyAdapterIndex();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sorts the index rows by last price. Every row's price must parse as a double; otherwise the
     * exception comes before the list is cleared, and the order stays unchanged.
     */
    private void sortLastI(int ord) {
        try {
            if (iIndexList != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < iIndexList.size(); i++) {
                    GetSetIndex dataObj = iIndexList.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(Double.parseDouble(dataObj.getLtp()));
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetIndex> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(iIndexList.get(index));
                }
                iIndexList.clear();
                iIndexList.addAll(temp);

                notifyAdapterIndex();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void sortChangeI(int ord) {
        try {
            if (iIndexList != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < iIndexList.size(); i++) {
                    GetSetIndex dataObj = iIndexList.get(i);

                    GetSetSort sort = new GetSetSort();
                    sort.setdValue(Double.parseDouble(dataObj.getChange()));
                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetIndex> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(iIndexList.get(index));
                }
                iIndexList.clear();
                iIndexList.addAll(temp);

                notifyAdapterIndex();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sorts the index rows by percent change, removing a "%" sign before parsing. For example,
     * "-0.45%" sorts as -0.45 and "1.2" as 1.2.
     */
    private void sortPerChangeI(int ord) {
        try {
            if (iIndexList != null) {

                SortArrayList li1 = new SortArrayList();
                for (int i = 0; i < iIndexList.size(); i++) {
                    GetSetIndex dataObj = iIndexList.get(i);
                    GetSetSort sort = new GetSetSort();
                    String pc = iIndexList.get(i).getPer_change();

                    if (pc.contains("%")) {

                        sort.setdValue(Double.parseDouble(pc.replace("%", "")));
                    } else
                        sort.setdValue(Double.parseDouble(dataObj.getPer_change()));

                    sort.setIndex(i);
                    li1.add(sort);
                }

                if (ord == 0)
                    li1 = li1.sort(1, true);
                else if (ord == 1)
                    li1 = li1.sort(1, false);

                ArrayList<GetSetIndex> temp = new ArrayList<>();
                for (int i = 0; i < li1.size(); i++) {
                    GetSetSort sort = li1.get(i);
                    int index = sort.getIndex();
                    temp.add(iIndexList.get(index));
                }
                iIndexList.clear();
                iIndexList.addAll(temp);

                notifyAdapterIndex();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Creates the index adapter if needed, or hands it iIndexList, and shows the list that matches
     * isIndicesFG: listViewIFG on child 2 for global or forex, listViewI on child 1 otherwise.
     */
    private void notifyAdapterIndex() {
        try {
            if (getActivity() == null)
                return;

            if (indexAdapter == null) {
                indexAdapter = new ILBA_Indices_Overview(getActivity(), iIndexList);
                if (isIndicesFG) {
                    viewSwitchI.setDisplayedChild(2);
                    listViewIFG.setAdapter(indexAdapter);
                } else {
                    listViewI.setAdapter(indexAdapter);
                    viewSwitchI.setDisplayedChild(1);
                }
            } else {
                indexAdapter.datasetChange(iIndexList);
                if (isIndicesFG) {
                    viewSwitchI.setDisplayedChild(2);
                    listViewIFG.setAdapter(indexAdapter);
                } else {
                    viewSwitchI.setDisplayedChild(1);
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds title-cased tab names from listIndicesNew and sizes the inner pager from list.
     * IndexCalling passes that same list, so the two counts agree.
     */
    private void initTabs(View parent, ArrayList<GetSetIndicesNew> list) {
        try {
            ArrayList<String> nameList = new ArrayList<>();
            for (int i = 0; i < listIndicesNew.size(); i++) {
                GetSetIndicesNew dataObj = listIndicesNew.get(i);
                String name = dataObj.getName();
                name = StatMethod.toTitleCase(name);
                nameList.add(name);
            }
            initpager(parent, list.size(), nameList);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Builds the inner overview pager with one page per index and a tab strip using the
     * tab_watch_bg tab layout and a scroll_bar-coloured indicator. It does nothing once the
     * fragment is detached or hidden.
     */
    private void initpager(View parent, int size, ArrayList<String> nameList) {
        try {
            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            viewPager2 = (ViewPager) parent.findViewById(R.id.viewPagerMO);
            CustomAdapter2 adapter = new CustomAdapter2(getActivity(), size, nameList);
            viewPager2.setAdapter(adapter);

            final SlidingTabLayout indicator = (SlidingTabLayout) parent
                    .findViewById(R.id.pagerStripMO);

            indicator.setDistributeEvenly(true);

            indicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(getActivity(), R.color.scroll_bar);
                }

            });

            indicator.setCustomTabView(R.layout.tab_watch_bg, R.id.tvTabNameTWB);
            indicator.setViewPager(viewPager2);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }


    /**
     * Wires the NSE and BSE buttons of the overview page. Each sets exch, updates the selection
     * text and underline, and reloads the overview. NSE is clicked first as the default.
     */
    private void populateOverview(View parent) {

        try {
            viewBSE = parent.findViewById(R.id.viewBSE);
            viewNSE = parent.findViewById(R.id.viewNSE);
            tvNSE = (TextView) parent.findViewById(R.id.tvNSE);
            tvBSE = (TextView) parent.findViewById(R.id.tvBSE);
            rlNSE = (RelativeLayout) parent.findViewById(R.id.rlNse);
            rlBSE = (RelativeLayout) parent.findViewById(R.id.rlBse);
            rlNSE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exch = "NSE";
                    tvBSE.setSelected(false);
                    tvNSE.setSelected(true);
                    viewNSE.setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.scroll_bar));
                    viewBSE.setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.transparent));
                    overViewData(parent);

                }

            });
            rlBSE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exch = "BSE";
                    tvBSE.setSelected(true);
                    tvNSE.setSelected(false);
                    viewBSE.setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.scroll_bar));
                    viewNSE.setBackgroundColor(ContextCompat.getColor(getActivity(),
                            R.color.transparent));
                    overViewData(parent);
                }

            });

            rlNSE.performClick();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the overview request. Seg is first put as 1 and then overwritten: BSE gets Seg 4 and
     * Exch 2, and any other value of exch gets Seg 1 and Exch 1. DayLevelIndicator is 0,
     * SecIdxCode 0 and TypeFlag "I". The request goes to the markets URL with code 134.
     */
    private void overViewData(View parent) {
        try {
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("DayLevelIndicator", 0);
                jObj.put("SecIdxCode", 0);
                jObj.put("Seg", 1);
                jObj.put("TypeFlag", "I");
                if (exch.equalsIgnoreCase("BSE")) {
                    jObj.put("Seg", 4);
                    jObj.put("Exch", 2);
                } else {
                    jObj.put("Seg", 1);
                    jObj.put("Exch", 1);

                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            String jData = jObj.toString();
            String url = Url.getMarkets();
            String[] params = new RequestHeader().createRequestHeader(134,
                    jData, url);
            new IndexCalling(parent).execute(params[0], params[1]);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Overview rows shared by IndexCalling, initTabs and populateArc1. The inner pager's page
     * position indexes this list.
     */
    private ArrayList<GetSetIndicesNew> listIndicesNew;

    /**
     * Keeps the page view it was created for, with that page's switcher and loading text, so the
     * result is drawn on the page that asked for it.
     */
    private class IndexCalling extends AsyncTask<String, Void, String> {
        TextView tvLoadMO;
        View parent;
        ViewSwitcher viewSwitchMO;
        String response;

        public IndexCalling(View parent) {
            try {
                this.parent = parent;
                viewSwitchMO = (ViewSwitcher) parent.findViewById(R.id.viewSwitchMO);
                tvLoadMO = (TextView) parent.findViewById(R.id.tvLoadMO);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            response = (new HttpFetch()).postJsonUrl(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (getActivity() == null)
                    return;

                if (!isVisible())
                    return;

                if (result == null || result.equals("")) {
                    tvLoadMO.setText(getString(R.string.looks_like_no_data));
                    return;
                }


                // An empty parse shows the no-data text and keeps the loading child.
                listIndicesNew = (new JsonReader()).fetchIndicesNew(result);
                if (listIndicesNew == null || listIndicesNew.size() == 0) {
                    tvLoadMO.setText(getString(R.string.looks_like_no_data));
                    viewSwitchMO.setDisplayedChild(0);
                    return;

                }

                initTabs(parent, listIndicesNew);
                viewSwitchMO.setDisplayedChild(1);
                // Performs the one-time jump to the outer page requested through the "which"
                // argument. A value of 0 needs no jump.
                if (showWhich && which != 0) {
                    viewPager.setCurrentItem(which);
                    showWhich = false;
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }


    private void populateArc(View parent, int pos) {

        try {
            LinearLayout llHeaderOA = (LinearLayout) parent.findViewById(R.id.rlHeaderT);

            ArcDrawable2 arcDrawable = (ArcDrawable2) parent.findViewById(R.id.arcL_D);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            ViewGroup.LayoutParams params = arcDrawable.getLayoutParams();
            params.width = width;
            params.height = width;
            arcDrawable.setLayoutParams(params);

            RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) llHeaderOA.getLayoutParams();
            int margin = -(width / 2 - 10);
            paramss.setMargins(0, margin, 0, 0);
            llHeaderOA.setLayoutParams(paramss);

            if (listIndicesNew == null || listIndicesNew.size() == 0)
                return;

            GetSetIndicesNew dataObj = listIndicesNew.get(pos);
            double pChange = dataObj.getpChange();
            String mCap = dataObj.getmCap();
            int adv = dataObj.getAdv();
            int dec = dataObj.getDec();
            int neu = dataObj.getNet();
            long vol = dataObj.getVol();
            float sum = Math.max(adv + dec + neu, 1);
            float advP = (adv / sum);
            float decP = (dec / sum);
            float neuP = (neu / sum);
            float advPerc = advP * 100;
            float decPerc = decP * 100;
            float neuPerc = neuP * 100;

            arcDrawable.setBgStrokeColor(ContextCompat.getColor(getActivity(), R.color.dull_gray));
            arcDrawable.setParams1(ContextCompat.getColor(getActivity(), R.color.green), advP);
            arcDrawable.setParams2(ContextCompat.getColor(getActivity(), R.color.red), decP);
            arcDrawable.requestLayout();
            arcDrawable.invalidate();

            TextView tvPerChangeOA = (TextView) parent.findViewById(R.id.tvPerChangeOA);
            TextView tvMcapOA = (TextView) parent.findViewById(R.id.tvMcapOA);
            TextView tvAdvanceOA = (TextView) parent.findViewById(R.id.tvAdvanceOA);
            TextView tvDeclineOA = (TextView) parent.findViewById(R.id.tvDeclineOA);
            TextView tvNeutralOA = (TextView) parent.findViewById(R.id.tvNeutralOA);
            TextView tvVolumeOA = (TextView) parent.findViewById(R.id.tvVolumeOA);


            if (pChange >= 0) {
                tvPerChangeOA.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else
                tvPerChangeOA.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

            tvPerChangeOA.setText(pChange + "%");
            tvMcapOA.setText(mCap + " Cr.");
            tvAdvanceOA.setText(df.format(advPerc) + "%");
            tvDeclineOA.setText(df.format(decPerc) + "%");
            tvNeutralOA.setText(df.format(neuPerc) + "%");
            tvVolumeOA.setText(vol + " Cr.");

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Draws one overview page: the advance/decline ring, three small arcs for advances, declines
     * and neutrals, and the text fields, all derived from the row at pos. Shares are counts
     * divided by their total. For example, 30 advances, 15 declines and 5 neutrals give 0.6, 0.3
     * and 0.1, shown as "60.00%", "30.00%" and "10.00%" with a total of "50".
     */
    private void populateArc1(View parent, int pos) {

        try {
            LinearLayout llHeaderOA = (LinearLayout) parent.findViewById(R.id.rlHeaderT);

            ArcDrawable3 arcDrawable = (ArcDrawable3) parent.findViewById(R.id.arcL_D);

            if (listIndicesNew == null || listIndicesNew.size() == 0)
                return;

            GetSetIndicesNew dataObj = listIndicesNew.get(pos);
            double pChange = dataObj.getpChange();
            String mCap = dataObj.getmCap();
            int adv = dataObj.getAdv();
            int dec = dataObj.getDec();
            int neu = dataObj.getNet();
            long vol = dataObj.getVol();
            int adv_dec = adv + dec;
            // The total is kept at no less than 1 so all-zero counts give shares of 0 instead of
            // dividing by zero. Holding it as a float makes the divisions below produce fractions
            // rather than integer results.
            float sum = Math.max(adv_dec + neu, 1);
            float advP = (adv / sum);
            float decP = (dec / sum);
            float neuP = (neu / sum);
            float advPerc = advP * 100;
            float decPerc = decP * 100;
            float neuPerc = neuP * 100;

            arcDrawable.setBgStrokeColor(ContextCompat.getColor(getActivity(), R.color.gray_7));
            arcDrawable.setParams1(ContextCompat.getColor(getActivity(), R.color.green), advP);
            arcDrawable.setParams2(ContextCompat.getColor(getActivity(), R.color.red), decP);
            arcDrawable.requestLayout();
            arcDrawable.invalidate();

            TextView tvPerChangeOA = (TextView) parent.findViewById(R.id.tvPerChangeOA);
            TextView tvMcapOA = (TextView) parent.findViewById(R.id.tvMcapOA);
            TextView tvAdvanceOA = (TextView) parent.findViewById(R.id.tvAdvanceOA);
            TextView tvDeclineOA = (TextView) parent.findViewById(R.id.tvDeclineOA);
            TextView tvNeutralOA = (TextView) parent.findViewById(R.id.tvNeutralOA);
            TextView tvVolumeOA = (TextView) parent.findViewById(R.id.tvVolumeOA);
            TextView tv_Cunt_OVAC = (TextView) parent.findViewById(R.id.tv_Cunt_OVAC);

            // Each small arc pairs its own share with the rest of the total, so the two parts add
            // up to the whole. For example, 0.6 green with 0.4 dark green.
            ArcDrawable a_D = (ArcDrawable) parent.findViewById(R.id.arcAdvanceOA);
            a_D.setBgStrokeColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            a_D.setParams1(ContextCompat.getColor(getActivity(), R.color.green), advP);
            a_D.setParams2(ContextCompat.getColor(getActivity(), R.color.dark_green), (dec + neu) / sum);
            a_D.requestLayout();
            a_D.invalidate();

            ArcDrawable d_D = (ArcDrawable) parent.findViewById(R.id.arcDeclineOA);
            d_D.setBgStrokeColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            d_D.setParams1(ContextCompat.getColor(getActivity(), R.color.red), decP);
            d_D.setParams2(ContextCompat.getColor(getActivity(), R.color.dark_red), (adv + neu) / sum);
            d_D.requestLayout();
            d_D.invalidate();

            ArcDrawable n_D = (ArcDrawable) parent.findViewById(R.id.arcNeutralOA);
            n_D.setBgStrokeColor(ContextCompat.getColor(getActivity(), R.color.gray_6));
            n_D.setParams1(ContextCompat.getColor(getActivity(), R.color.gray_7), neuP);
            n_D.setParams2(ContextCompat.getColor(getActivity(), R.color.gray_6), adv_dec / sum);
            n_D.requestLayout();
            n_D.invalidate();

            // Zero change counts as non-negative and is shown in green.
            if (pChange >= 0) {
                tvPerChangeOA.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else
                tvPerChangeOA.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

            tvPerChangeOA.setText(pChange + "%");
            tvMcapOA.setText(mCap + " Cr.");
            tvAdvanceOA.setText(df.format(advPerc) + "%");
            tvDeclineOA.setText(df.format(decPerc) + "%");
            tvNeutralOA.setText(df.format(neuPerc) + "%");
            tvVolumeOA.setText(vol + " Cr.");
            // Shows the total number of advancing, declining and neutral entries.
            tv_Cunt_OVAC.setText("" + (adv_dec + neu));

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Inner pager adapter for the overview page. Each page inflates overview_arc and is filled by
     * populateArc1 for its position, and titles come from nameList. Pages are matched to their
     * views by identity.
     */
    private class CustomAdapter2 extends PagerAdapter {

        private LayoutInflater inflater;
        private int size;
        private Context context;
        private ArrayList<String> nameList;

        public CustomAdapter2(Context context, int size, ArrayList<String> nameList) {
            try {
                this.context = context;
                this.size = size;
                this.nameList = nameList;
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.overview_arc, container, false);

            try {

                populateArc1(view, position);

                container.addView(view);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return nameList.get(position);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Outer pager adapter that maps each position to a page builder. Titles come from the
     * market_titles array.
     */
    private class CustomAdapter extends PagerAdapter {

        private String[] titleArray;

        private LayoutInflater inflater;

        private Context context;

        public CustomAdapter(Context context) {
            try {
                this.context = context;
                titleArray = context.getResources().getStringArray(
                        R.array.market_titles);

                inflater = LayoutInflater.from(context);

                // For any userType other than "C", the last two titles are dropped, which also
                // lowers getCount by two, so the two highest positions are never created for such
                // users.
                if (!StatVar.userType.equals("C"))
                    titleArray = Arrays.copyOf(titleArray, titleArray.length - 2);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        /**
         * ViewPager creates neighbouring pages before they are selected, so a page's requests can
         * start before the user opens it. Positions 0 to 7 each inflate and fill their own layout.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {

                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.mktover, container, false);
                        populateOverview(view);
                        break;

                    case 1:
                        view = inflater.inflate(R.layout.indices, container, false);
                        view = populateIndices(view);
                        break;

                    case 2:
                        view = inflater.inflate(R.layout.top_gainers_losers, container, false);
                        view = populateMovers(view);
                        break;

                    case 3:
                        view = inflater.inflate(R.layout.top_volume_gainers, container, false);
                        view = populateVolumeGainers(view);
                        break;

                    case 4:
                        view = inflater.inflate(R.layout.corp_action, container, false);
                        view = populateCorpAction(view);
                        break;

                    case 5:
                        view = inflater.inflate(R.layout.marketbulkblock, container, false);
                        view = populateBulkBlock(view);
                        break;


                    case 6:
                        view = inflater.inflate(R.layout.marketstatus, container, false);
                        view = populateMarketStatus(view);
                        break;

                    case 7:
                        view = inflater.inflate(R.layout.exchangemsg, container, false);
                        view = populateExchangeInfo(view);
                        break;
                }

                // A position with no matching case falls back to the no_data_pager layout, so the
                // pager always receives a view.
                if (view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Forwards outer page changes to onTabClick, then reports an analytics screen name for pages 0
     * to 5. Pages 6 and 7 report no name.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            try {
                // onTabClick runs before the analytics call, so the live index feed is switched
                // even if reporting fails.
                onTabClick(pos);

                switch (pos) {
                    case 0:
                        callSendName(getString(R.string.markets) + ".Overview");
                        break;

                    case 1:
                        callSendName(getString(R.string.markets) + ".Indices");
                        break;

                    case 2:
                        callSendName(getString(R.string.markets) + ".Top Movers");
                        break;

                    case 3:
                        callSendName(getString(R.string.markets) + ".Top Volume Gainers");
                        break;

                    case 4:
                        callSendName(getString(R.string.markets)
                                + ".Corporate Action");
                        break;

                    case 5:
                        callSendName(getString(R.string.markets) + ".Bulk Block");
                        break;

                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}
