package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.R;
import rs.webrest.com.Presenter.PortfolioP;
import rs.webrest.com.adapter.ILBA_PortComm;
import rs.webrest.com.adapter.ILBA_PortCurr;
import rs.webrest.com.adapter.ILBA_PortDeri;
import rs.webrest.com.adapter.ILBA_PortEquity;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDash;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.getset.GetSetTL2;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FetchISINData;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * The fragment serves as the column-header click target for ColHeads, with an empty onColClick. It
 * is also the swipe listener whose onRefresh rebuilds the id maps, and the PortfolioI callback
 * that PortfolioP answers through successISINResult. Worker threads write into the holding objects
 * and into mapper, and the UI thread reads them. Only the mapper merge and the countMap increment
 * in the worker paths sit inside blocks synchronized on this fragment.
 */
public class FragPortfolio extends PullFragment implements OnClickInterface,
SwipeRefreshLayout.OnRefreshListener, PortfolioP.PortfolioI {

    /**
     * Found through the activity in init rather than through the fragment's own view, so the
     * layout inflated in onCreateView must already be attached when init runs.
     */
    private SwipeRefreshLayout swipe_port;
    /**
     * Each list is bound in the populate method of its page. The field is null until the ViewPager
     * first instantiates that page, and it is rebound whenever the page is created again.
     */
    private RecyclerView rvPortEquity, rvPortDeri, rvPortComm, rvPortCurr;

    /**
     * Summary views for the equity page. calculateEQ and callEquity write them, and they stay null
     * until populateEquity runs. A refresh that reaches calculateEQ earlier throws a
     * NullPointerException, which its catch logs.
     */
    private TextView tvInvestEQ, tvPortValueEQ, tvOGLEQ, tvTGLEQ, tvPTGLEQ, tvPOGLEQ, tvLoadEq;
    /**
     * Dashboard views taken from the activity in init. None of the summary calculations shown here
     * writes to them.
     */
    private TextView tvTGLDash, tvPTGLDash, tvPOGLDash, tvOGLDash, tvInvestDash, tvPFLDash;
    private TextView tvOGLComm, tvTGLComm, tvPTGLComm, tvPOGLComm, tvInvestComm, tvLoadComm;
    private TextView tvOGLDeri, tvTGLDeri, tvPTGLDeri, tvPOGLDeri, tvInvestDeri, tvLoadDeri;
    private TextView tvOGLCu, tvTGLCu, tvPTGLCu, tvPOGLCu, tvInvestCurr, tvLoadCurr;

    private TextView tvPortValueCurr, tvPortValueDeri, tvPortValueComm;

    private TextView tvReportEq, tvReportDeri, tvReportCurr, tvReportComm;

    /**
     * A null adapter tells the updateX methods to build the whole list through fillX. Once an
     * adapter exists, each changed row goes to updateRow by its index in the segment list.
     */
    private ILBA_PortEquity adapter;
    private ILBA_PortDeri adapterDeri;
    private ILBA_PortCurr adapterCurr;
    private ILBA_PortComm adapterComm;

    private ViewPager viewPager;
    private PageSelector selector;
    /**
     * The segment lists are replaced in init and createMap. Resolver threads then set ids, lot
     * sizes, exchanges and split contract parts on the same holding objects, and the PullFragTouch
     * thread sets their previous closes.
     */
    private List<GetSetPortfolio> list, listEQ;
    private List<GetSetSymbol> listDetD;
    private List<GetSetPortDeri> listDeri;
    private List<GetSetPortCurr> listCurr;
    private List<GetSetPortComm> listComm;
    private List<GetSetPortDash> listDash;

    private RequestQueue queue;
    private String loginId;
    /**
     * Only nseArray is written in the code shown. readFetchScripCode rebuilds it on each call from
     * the ISIN matches whose exchange is NSE.
     */
    private JSONArray nseArray, bseArray, jsonArrayMainEQ, jFinalArray;

    double ltpEq = 0;
    double ltpDeri = 0;
    double ltpCurr = 0;
    double ltpComm = 0;

    double portValEq;
    double portValDeri;
    double portValCurr;
    double portValComm;

    double clEq = 0;
    double clDeri = 0;
    double clCurr = 0;
    double clComm = 0;

    private FetchISINData isinFetch;

    private String TAG = "FragPortfolio";

    private int currPage = 0;

    /**
     * With several grouping separators, DecimalFormat uses the interval after the last one, which
     * is three digits here. It also shows no fraction digits and rounds half-even, so 1234567.6
     * prints as "1,234,568" and -950.5 as "-950".
     */
    private DecimalFormat ndf = new DecimalFormat("#,##,##,###");
    /**
     * Percentages always show two decimals: 4.7619 prints as "4.76" and 0 as "0.00". They are
     * wrapped in "(...%)" by the callers.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * Becomes false after the equity page is first instantiated. The manual onPageSelected(0) call
     * then runs only once, which sets currPage to 0 and replays any stored touchline map onto the
     * newly built page.
     */
    private boolean isFirst = true;
    private String investEq = "0.00", investDeri = "0.00", investCurr = "0.00", investComm = "0.00";

    /**
     * mapper is the merged "EXCH-SEG" to id-list map that PullFragTouch turns into requests. The
     * per-segment maps are copied into it with putAll, so a key stored later by another segment
     * replaces the earlier list under that key.
     */
    private HashMap<String, ArrayList<String>> mapper, mapperEQ, mapperDeri, mapperCurr, mapperComm;
    /**
     * The last touchline map passed to refreshData. updateData replays it when the user switches
     * pages, so a newly shown page does not wait for the next update.
     */
    private HashMap<String, GetSetTL> mapResponse;
    /**
     * Previous-close data keyed by scrip code or exchange security id. It is rebuilt at the start
     * of every PullFragTouch call and filled by that call's worker thread.
     */
    private HashMap<String, GetSetTL2> totalMapT = null;

    /**
     * Both lists are rebuilt on every PullFragTouch call. reqList holds one request body per batch
     * and is read afterwards by the worker thread that posts them.
     */
    private ArrayList<String> keyList;
    private ArrayList<String> reqList;

    /**
     * The number of segment resolvers that have merged into mapper since the last reset in init or
     * onRefresh. PullFragTouch is triggered by comparing it with totalMap on the UI thread.
     */
    private int countMap = 0;
    /**
     * totalMap starts at one per segment (equity, derivative, commodity, currency). It is lowered
     * whenever a segment has no cached list or its scrip request returns nothing, so the segments
     * that remain can still reach it. onRefresh puts it back to 4 before rebuilding, and init
     * resets it at the start of each call.
     */
    private int totalMap = 4;
    SimpleDateFormat sdf;
    /**
     * Keeps the touchline URL from the last PullFragTouch call that built a request. A later call
     * that builds none can still post to it, and an empty value here together with no built
     * request ends that call early.
     */
    private String url = "";


    /**
     * Listens for the "fetchisindata" action. When isinFetch is null it lowers totalMap, so the
     * remaining segments can still reach the count that triggers PullFragTouch.
     */
    private BroadcastReceiver IsinFetch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive====");
            try {
                String action = intent.getAction();
                if (action.equals("fetchisindata")) {
                    if (isinFetch != null) {
                        final ArrayList<String> responseArray = new ArrayList<>();
                        Thread mThread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        mThread.start();
                    } else {
                        // One fewer resolver is expected. For example, with totalMap at 3 and this
                        // branch taken, PullFragTouch fires once two segments have counted.
                        totalMap--;
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };
    /**
     * Counts refreshData calls over the fragment's lifetime and is never reset. onRefresh rebuilds
     * the maps only after at least two updates have arrived.
     */
    private int count = 0;
    /**
     * Handles row actions sent with action "Portfolio" and the extras pos, type and segment. Type
     * "transaction" opens FragTransaction for the chosen holding, and any other type is passed
     * with the holding's exchange, segment and id to StatMethod.action. A missing type or segment
     * extra with a valid pos makes the string calls throw, and the catch logs it.
     */
    private BroadcastReceiver portfolio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent in) {
            String action = in.getAction();
            try {
                if (action.equalsIgnoreCase("Portfolio")) {

                    int pos = in.getIntExtra("pos", -1);
                    String type = in.getStringExtra("type");
                    String segment = in.getStringExtra("segment");
                    // Stored for every matching broadcast, even when pos is -1 and nothing else
                    // happens.
                    StatVar.seg = segment;

                    // pos indexes the segment adapter's list. It therefore refers to the row order
                    // the adapter shows, which for lists built in init is the sorted order.
                    if (pos != -1) {
                        if (type.equals("transaction")) {
                            if (getActivity() == null) {
                                return;
                            }

                            // Matched in lower case, so "Equity" and "EQUITY" behave the same.
                            // Segment names outside these four cases do nothing.
                            switch (segment.toLowerCase()) {
                                case "equity":
                                    // The holding travels through a MyApplication setter, and only
                                    // the segment name goes into the fragment arguments.
                                    // FragTransaction therefore has to read the row back from the
                                    // application.
                                    GetSetPortfolio portfolio = adapter.getList().get(pos);
                                    Bundle b = new Bundle();
                                    Fragment fragment = new FragTransaction();
                                    MyApplication application = (MyApplication) getActivity().getApplication();
                                    if (portfolio != null) {
                                        application.setGetSetPortEQ(portfolio);
                                    }
                                    b.putString("segment", segment);
                                    fragment.setArguments(b);
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    // Adding to the back stack lets the back button return to this
                                    // portfolio screen. executePendingTransactions then runs the
                                    // replacement immediately instead of on a later frame.
                                    fm.beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                                    getActivity().getSupportFragmentManager().executePendingTransactions();
                                    break;
                                case "derivative":
                                    GetSetPortDeri portDeri = adapterDeri.getList().get(pos);
                                    Bundle c = new Bundle();
                                    Fragment frag = new FragTransaction();
                                    MyApplication app = (MyApplication) getActivity().getApplication();
                                    if (portDeri != null) {
                                        app.setGetSetPortDeri(portDeri);
                                    }
                                    c.putString("segment", segment);
                                    frag.setArguments(c);
                                    FragmentManager fmFutF = getActivity().getSupportFragmentManager();
                                    fmFutF.beginTransaction().replace(R.id.flFrameMain, frag).addToBackStack(null).commit();
                                    getActivity().getSupportFragmentManager().executePendingTransactions();
                                    break;
                                case "currency":
                                    GetSetPortCurr portCurr = adapterCurr.getList().get(pos);
                                    Bundle d = new Bundle();
                                    Fragment fragCurr1 = new FragTransaction();
                                    MyApplication appCurr = (MyApplication) getActivity().getApplication();
                                    if (portCurr != null) {
                                        appCurr.setGetSetPortCurr(portCurr);
                                    }
                                    d.putString("segment", segment);
                                    fragCurr1.setArguments(d);
                                    FragmentManager fmCurr1 = getActivity().getSupportFragmentManager();
                                    fmCurr1.beginTransaction().replace(R.id.flFrameMain, fragCurr1).addToBackStack(null).commit();
                                    getActivity().getSupportFragmentManager().executePendingTransactions();
                                    break;
                                case "commodity": {
                                    GetSetPortComm portComm = adapterComm.getList().get(pos);
                                    Bundle e = new Bundle();
                                    Fragment fragComm = new FragTransaction();
                                    MyApplication appComm = (MyApplication) getActivity().getApplication();
                                    if (portComm != null) {
                                        appComm.setGetSetPortComm(portComm);
                                    }
                                    e.putString("segment", segment);
                                    fragComm.setArguments(e);
                                    FragmentManager fmComm = getActivity().getSupportFragmentManager();
                                    fmComm.beginTransaction().replace(R.id.flFrameMain, fragComm).addToBackStack(null).commit();
                                    getActivity().getSupportFragmentManager().executePendingTransactions();
                                }
                                break;
                            }
                        } else {
                            // Other action types resolve the holding's exchange into numeric
                            // exchange and segment ids through ESI_Master, using a per-segment
                            // letter: "E" for equity, "D" for derivative and "C" for currency.
                            switch (segment.toLowerCase()) {
                                case "equity":
                                    GetSetPortfolio portfolio = adapter.getList().get(pos);
                                    String exch = portfolio.getExch();
                                    StatVar.ISIN = portfolio.getIsin();
                                    // An empty exchange falls back to "BSE", the same default
                                    // getISIN uses when it builds the "EXCH-SEG" keys.
                                    if (exch.equalsIgnoreCase("")) {
                                        exch = "BSE";
                                    }

                                    ESI_Master eSI_Master = new ESI_Master();
                                    // Equity rows are identified by their trimmed scrip code. The
                                    // other segments pass the exchSecID that their resolver thread
                                    // set when a returned symbol matched.
                                    StatMethod.action(eSI_Master.getExchID(exch), eSI_Master.getSegID(exch, "E"), portfolio.getScripCode().trim(), type, getActivity(), "Portfolio");
                                    break;
                                case "derivative":
                                    GetSetPortDeri portDeri = adapterDeri.getList().get(pos);
                                    String exchDeri = portDeri.getExch();

                                    ESI_Master eSI_Master1 = new ESI_Master();
                                    StatMethod.action(eSI_Master1.getExchID(exchDeri), eSI_Master1.getSegID(exchDeri, "D"), portDeri.getExchSecID() + "", type, getActivity(), "Portfolio");
                                    break;
                                case "currency":
                                    GetSetPortCurr portCurr = adapterCurr.getList().get(pos);
                                    String exchCurr = portCurr.getExch();

                                    ESI_Master eSI_Master2 = new ESI_Master();
                                    StatMethod.action(eSI_Master2.getExchID(exchCurr), eSI_Master2.getSegID(exchCurr, "C"), portCurr.getExchSecID() + "", type, getActivity(), "Portfolio");
                                    break;
                                case "commodity":
                                    GetSetPortComm portComm = adapterComm.getList().get(pos);
                                    String exchComm = portComm.getExch();

                                    ESI_Master eSI_Master3 = new ESI_Master();
                                    // Commodity rows pass the segment letter "E" to getSegID, the
                                    // same letter the equity case uses.
                                    StatMethod.action(eSI_Master3.getExchID(exchComm), eSI_Master3.getSegID(exchComm, "E"), portComm.getExchSecID() + "", type, getActivity(), "Portfolio");
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };
    private boolean isOnce = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so any layout parameters on the layout's root element are not
        // applied. The views inside are later looked up through the activity.
        View view = inflater.inflate(R.layout.portfolio_new, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This sets the shared toolbar for the back-button state: home, notification and overflow
        // hidden, back visible. When init gets past its early returns it switches home and
        // notification on and back off again.
        super.onActivityCreated(savedInstanceState);

        try {
            TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitleMH);
            tvTitle.setText(getString(R.string.portfolio));

            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);

            // The back icon belongs to the activity, so the listener checks isVisible. A click
            // reaches onBackPressed only while this fragment is shown.
            getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        if (isVisible()) {
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            // With false, an empty result for all four segments makes init ask the application to
            // fetch the portfolio instead of building the pages.
            init(false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Undoes everything onResume sets up. While paused, row-action broadcasts and the
     * "SuccessPortResult" event are not received, and the inherited thread is stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unRegReceiver();
            stopThread();

            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the inherited thread again when the fragment is destroyed. Any exception from
        // stopThread is logged.
        super.onDestroy();
        try {
            stopThread();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Registers the row-action receiver and the EventBus subscriber each time the fragment
     * resumes, paired with the unregistering in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            regReceiver();

            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets the resolver bookkeeping, loads the four segment lists and starts a resolver for each
     * non-empty one, then sets up the tabbed pager. For example, if only the equity and derivative
     * lists are present, totalMap ends at 2, and the second resolver to merge triggers
     * PullFragTouch. isNew is true only when called from the EventBus handler.
     */
    private void init(boolean isNew) {
        try {
            if (getActivity() == null) {
                return;
            }

            // A fresh mapper for this round. Resolvers read the mapper field at the moment they
            // merge, so the new map is what they fill.
            mapper = new HashMap<>();
            countMap = 0;
            // Set back to one per segment before the null checks below subtract the missing ones.
            totalMap = 4;
            Activity activity = getActivity();

            tvOGLDash = (TextView) getActivity().findViewById(R.id.tvOGLDash);
            tvTGLDash = (TextView) getActivity().findViewById(R.id.tvTGLDash);
            tvPTGLDash = (TextView) getActivity().findViewById(R.id.tvPTGLDash);
            tvPOGLDash = (TextView) getActivity().findViewById(R.id.tvPOGLDash);
            tvInvestDash = (TextView) getActivity().findViewById(R.id.tvInvestDash);
            tvPFLDash = (TextView) getActivity().findViewById(R.id.tvPFLDash);

            swipe_port = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_port);
            swipe_port.setOnRefreshListener(this);

            String loginID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

            // A null list counts as a missing segment: it lowers totalMap and is replaced by an
            // empty list, so later size() calls and adapters work on it.
            listEQ = StatMethod.getPortEquityList(getActivity(), "Equity");
            if (listEQ == null) {
                totalMap--;
                listEQ = new ArrayList<>();
            }
            listDeri = StatMethod.getPortDeriList(getActivity(), "Derivative");
            if (listDeri == null) {
                totalMap--;
                listDeri = new ArrayList<>();
            }
            listComm = StatMethod.getPortCommList(getActivity(), "Commodity");
            if (listComm == null) {
                totalMap--;
                listComm = new ArrayList<>();
            }
            listCurr = StatMethod.getPortCurrList(getActivity(), "Currency");
            if (listCurr == null) {
                totalMap--;
                listCurr = new ArrayList<>();
            }
            // The dashboard list has no resolver, so a missing one does not change totalMap.
            listDash = StatMethod.getPortDashList(getActivity(), "Dash");
            if (listDash == null) {
                listDash = new ArrayList<>();
            }

            // No cached portfolio at all: ask the application to fetch it
            if (totalMap == 0 && !isNew) {
                String loginId = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                // The application is asked to prepare and then load the portfolio for this login
                // id. The return leaves the pager unbuilt until the "SuccessPortResult" event
                // calls init(true), which never takes this branch again even if the lists are
                // still missing.
                myApplication.Portfolio();
                String urlPortfolio = Url.getPortfolio("Portfolio");

                myApplication.getPort(loginId, urlPortfolio);
                return;
            }

            // Each list is sorted before its resolver starts. This way the adapters later built
            // from the same list objects show rows in the order the resolvers and updateX methods
            // index them.
            if (listEQ != null && listEQ.size() != 0) {
                listEQ = sortEQ(listEQ);
                getISIN(listEQ, "Equity");
            }
            if (listDeri != null && listDeri.size() != 0) {
                listDeri = sortDeri(listDeri);
                getScripDeriDetails(listDeri, "Derivative");
            }
            if (listCurr != null && listCurr.size() != 0) {
                listCurr = sortCurr(listCurr);
                getScripCurrDetails(listCurr, "Currency");

            }
            if (listComm != null && listComm.size() != 0) {
                listComm = sortComm(listComm);
                getScripCommDetails(listComm, "Comm");
            }

            // Undoes the back-button state that onActivityCreated set. This screen shows the home
            // and notification icons and hides the back and info icons.
            activity.findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            activity.findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

            loginId = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

            // A new adapter is set on every init. Its pages are inflated lazily by the ViewPager,
            // and each page binds its own views and builds its own list when instantiated.
            viewPager = (ViewPager) activity.findViewById(R.id.viewPagerP);
            CustomAdapter adapter = new CustomAdapter(activity);
            viewPager.setAdapter(adapter);
            SlidingTabLayout strip = (SlidingTabLayout) activity.findViewById(R.id.pagerStripP);
            strip.setDistributeEvenly(true);
            // Every tab gets the same orange indicator whatever its position.
            strip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int pos) {
                    return ContextCompat.getColor(getActivity(),R.color.orange);
                }
            });
            strip.setCustomTabView(R.layout.tab, R.id.tvTabNameT);
            strip.setViewPager(viewPager);
            // The selector keeps currPage in step with the visible tab. refreshData relies on
            // currPage to decide which segment to update.
            selector = new PageSelector();
            viewPager.addOnPageChangeListener(selector);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sorts the equity holdings by scheme name through SortArrayList. Each GetSetSort carries the
     * holding's original index, and after sorting those indices pull the holdings into their new
     * order. For example, a sorted first entry holding index 2 puts list.get(2) first. If anything
     * throws, the list passed in is returned unchanged.
     */
    private List<GetSetPortfolio> sortEQ(List<GetSetPortfolio> list) {
        try {
            SortArrayList array = new SortArrayList();
            for (int index = 0; index < list.size(); index++) {
                GetSetPortfolio portfolio = list.get(index);

                GetSetSort sort = new GetSetSort();
                sort.setName(portfolio.getSchemeNam());
                sort.setIndex(index);
                array.add(sort);
            }
            // Equity sorts with the first argument 0. The three contract-name lists pass 2 to the
            // same sort.
            array = array.sort(0, true);
            List<GetSetPortfolio> list1 = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                list1.add(list.get(array.get(i).getIndex()));
            }
            list = new ArrayList<>();
            list.addAll(list1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return list;
    }

    /**
     * Same index-carrying sort as sortEQ, keyed on the derivative contract name. An exception
     * returns the input list unchanged.
     */
    private List<GetSetPortDeri> sortDeri(List<GetSetPortDeri> list) {
        try {
            SortArrayList array = new SortArrayList();
            for (int index = 0; index < list.size(); index++) {
                GetSetPortDeri portfolio = list.get(index);

                GetSetSort sort = new GetSetSort();
                sort.setName(portfolio.getContractName());
                sort.setIndex(index);
                array.add(sort);
            }
            array = array.sort(2, true);
            List<GetSetPortDeri> list1 = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                list1.add(list.get(array.get(i).getIndex()));
            }
            list = new ArrayList<>();
            list.addAll(list1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return list;
    }

    /**
     * Same index-carrying sort, keyed on the commodity contract name.
     */
    private List<GetSetPortComm> sortComm(List<GetSetPortComm> list) {
        try {
            SortArrayList array = new SortArrayList();
            for (int index = 0; index < list.size(); index++) {
                GetSetPortComm portfolio = list.get(index);

                GetSetSort sort = new GetSetSort();
                sort.setName(portfolio.getContractName());
                sort.setIndex(index);
                array.add(sort);
            }
            array = array.sort(2, true);
            List<GetSetPortComm> list1 = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                list1.add(list.get(array.get(i).getIndex()));
            }
            list = new ArrayList<>();
            list.addAll(list1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return list;
    }

    /**
     * Same index-carrying sort, keyed on the currency contract name.
     */
    private List<GetSetPortCurr> sortCurr(List<GetSetPortCurr> list) {
        try {
            SortArrayList array = new SortArrayList();
            for (int index = 0; index < list.size(); index++) {
                GetSetPortCurr portfolio = list.get(index);

                GetSetSort sort = new GetSetSort();
                sort.setName(portfolio.getContractName());
                sort.setIndex(index);
                array.add(sort);
            }
            array = array.sort(2, true);
            List<GetSetPortCurr> list1 = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                list1.add(list.get(array.get(i).getIndex()));
            }
            list = new ArrayList<>();
            list.addAll(list1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return list;
    }

    /**
     * Splits equity holdings into two groups. Rows with both a scrip code and a scheme name are
     * grouped by "EXCH-SEG" in mapperEQ. Rows missing either contribute their trimmed, non-empty
     * ISIN to a lookup. If any ISIN was collected, PortfolioP is asked for scrip details and the
     * segment is counted later in readFetchScripCode. Otherwise mapperEQ is merged and counted
     * here.
     */
    private void getISIN(final List<GetSetPortfolio> list, final String curType) {
        try {
            if (getActivity() == null) {
                return;
            }
            ArrayList<String> isin;
            new ArrayList<GetSetPortfolio>(list.size());
            isin = new ArrayList<>(list.size());
            mapperEQ = new HashMap<>(2);

            for (int i = 0; i < list.size(); i++) {
                GetSetPortfolio portfolio = list.get(i);
                if (!portfolio.getScripCode().equals("") && !portfolio.getSchemeNam().equals("")) {
                    String exch = portfolio.getExch();
                    String seg = portfolio.getSeg();
                    // Blank exchange and segment default to "BSE" and "E". A row with both blank
                    // therefore lands under "BSE-E", and a row with "NSE" and "E" under "NSE-E".
                    if (exch.equalsIgnoreCase("")) {
                        exch = "BSE";
                    }

                    if (seg.equalsIgnoreCase("")) {
                        seg = "E";
                    }
                    // Scrip codes are trimmed before grouping, and updateEq and PullFragTouch use
                    // the same trimmed code as their lookup key.
                    String key = exch + "-" + seg;
                    if (mapperEQ.containsKey(key)) {
                        mapperEQ.get(key).add(portfolio.getScripCode().trim());
                    } else {
                        ArrayList<String> list1 = new ArrayList<>();
                        list1.add(portfolio.getScripCode().trim());
                        mapperEQ.put(key, list1);
                    }
                } else {
                    String isinList = list.get(i).getIsin().trim();

                    if (!isinList.equals("")) {
                        isin.add(isinList);
                    }
                }
            }

            // The count for this key is sent along with the ISIN list. mapperEQ stays unmerged
            // here, so readFetchScripCode can add the NSE ids it resolves before merging.
            if (isin.size() != 0) {
                PortfolioP portfolioP = new PortfolioP(this);
                portfolioP.sendISINDetail(isin.size(), isin);
            } else {
                mapper.putAll(mapperEQ);

                // This increment happens outside the synchronized blocks the worker threads use.
                // The posted runnable then calls PullFragTouch without comparing countMap to
                // totalMap, so a segment that completes the count later calls PullFragTouch again
                // with the fuller mapper.
                countMap++;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PullFragTouch(mapper, curType);
                    }
                });
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Resolves derivative holdings to exchange security ids on a background thread. It posts
     * contract details in batches of ten, collects the returned symbols, and matches each holding
     * to a symbol by underlying, expiry and instrument, plus strike and option type for options.
     * The NSE ids are then merged under "NSE-D". An empty batch reply abandons the segment and
     * lowers totalMap.
     */
    private void getScripDeriDetails(final List<GetSetPortDeri> list, final String curType) {
        try {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity is checked only at the start. Detaching during the network
                        // calls is caught when runOnUiThread is reached later.
                        if (getActivity() == null) {
                            return;
                        }
                        JsonReader jsonReader = new JsonReader();

                        JSONArray jsonArray = new JSONArray();

                        ArrayList<JSONArray> array = new ArrayList<>();
                        final String urlPortScrip = Url.getPortScripData();

                        // from and to bound the current window of up to ten contracts, advanced by
                        // ten after each successful batch.
                        int from = 0, to = 10;
                        int size = list.size();

                        // size / 10 is integer division before ceil. So 25 contracts give 2 + 1 =
                        // 3 passes covering 0-10, 10-20 and 20-25. 20 contracts also give 3
                        // passes, and the third window, subList(20, 20), is empty and skipped.
                        int total = (int) Math.ceil(size / 10) + 1;

                        // Scrip details are requested in batches of 10 contracts
                        for (int index = 1; index <= total; index++) {
                            if (to > size) {
                                to = size;
                            }
                            // subList returns a view of the caller's list, so the setters below
                            // change the same holding objects that listDeri and the adapter hold.
                            List<GetSetPortDeri> list1 = list.subList(from, to);

                            if (list1.size() == 0) {
                                continue;
                            }

                            JSONArray jsonArray1 = new JSONArray();

                            for (int i = 0; i < list1.size(); i++) {
                                try {
                                    JSONObject json = new JSONObject();

                                    GetSetPortDeri deri = list1.get(i);
                                    // A name like "NIFTY,10000,CE" sets symbol NIFTY, strike 10000
                                    // and option type CE. A two-part name sets only the symbol and
                                    // an empty option type. A name without a comma keeps whatever
                                    // symbol and option fields the holding already had.
                                    if (deri.getContractName().contains(",")) {
                                        String[] contr = deri.getContractName().split(",");
                                        if (contr.length == 3) {
                                            deri.setSymName(contr[0]);
                                            deri.setStrikePrc(contr[1]);
                                            deri.setOptType(contr[2]);
                                        } else {
                                            deri.setSymName(contr[0]);
                                            deri.setOptType("");
                                        }
                                    }

                                    try {
                                        // Every derivative row is sent with the fixed segId "2"
                                        // and exch "1". The holding's own exchange is only set
                                        // afterwards from the matching symbol.
                                        String segId = "2";
                                        json.put("Symbol", deri.getSymName());
                                        json.put("segId", segId);
                                        json.put("ExpDate", deri.getExpiryDate());
                                        json.put("exch", "1");
                                        json.put("inst", deri.getInstType());
                                        json.put("strike", deri.getStrikePrc());
                                        json.put("optionType", deri.getOptType());

                                        jsonArray1.put(json);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                }
                            }

                            RequestHeader header = new RequestHeader();
                            // Request type 222 is used for each segment's scrip lookup. The first
                            // two elements of the returned array become the URL and body for
                            // postJsonUrl.
                            String[] pageRequest1 = header.createRequestHeader(222, jsonArray1.toString(), urlPortScrip);

                            HttpFetch httpFetch = new HttpFetch();
                            String rese = httpFetch.postJsonUrl(pageRequest1[0], pageRequest1[1]);

                            // A null, empty or "[]" reply for any batch stops the whole segment,
                            // drops the results of earlier batches and lowers totalMap. With 25
                            // contracts and an empty second batch, the first ten results are
                            // discarded and totalMap drops from 4 to 3.
                            if (rese == null || rese.equals("") || rese.equals("[]")) {
                                totalMap--;
                                return;
                            }
                            try {
                                // A reply that is not a JSON array is logged. Only that batch is
                                // skipped, and the loop moves on to the next window.
                                JSONArray jsonArray2 = new JSONArray(rese);
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    jsonArray.put(jsonArray2.getJSONObject(j));
                                }
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }

                            from = to;
                            to = to + 10;
                        }

                        // If every batch was skipped, the thread ends here without changing
                        // countMap or totalMap.
                        if (jsonArray.length() == 0) {
                            return;
                        }
                        List<GetSetSymbol> listDetD = jsonReader.srchSymbol(jsonArray.toString());

                        // A reply that yields no symbols counts as a missing segment, just like an
                        // empty batch reply.
                        if (listDetD == null || listDetD.size() == 0) {
                            totalMap--;
                            return;
                        }

                        // Exchange expiries arrive as two-digit day, three-letter English month
                        // and two-digit year. They are reformatted as year-month-day so they can
                        // be compared with the holding's expiry text. A parse failure leaves date
                        // empty, and that symbol then matches only holdings whose expiry is also
                        // empty.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                        // This loop walks the listDeri field rather than the list parameter, and
                        // every holding is compared with every returned symbol. When several
                        // symbols match, the last one wins.
                        for (int i = 0; i < listDeri.size(); i++) {
                            GetSetPortDeri deri = listDeri.get(i);
                            for (int j = 0; j < listDetD.size(); j++) {
                                GetSetSymbol symbol = listDetD.get(j);

                                String date = "";
                                try {
                                    date = sdf1.format(sdf.parse(symbol.getExpDate()));
                                } catch (ParseException e) {
                                    StatMethod.sendCrashlytics(e);
                                }

                                String contr = deri.getSymName();
                                String inst = deri.getInstType().toLowerCase();

                                String underlying = symbol.getUnderlying();
                                String instSymbol = symbol.getInst().toLowerCase();

                                // Underlying and expiry are compared case-insensitively. Only when
                                // both agree are the instrument, strike and option type checked
                                // further.
                                if (contr.equalsIgnoreCase(underlying) && deri.getExpiryDate().equalsIgnoreCase(date)) {
                                    // A prefix test, so a holding instrument "FUT" matches a
                                    // symbol instrument "FUTIDX" or "FUTSTK" because both
                                    // lower-case to text starting with "fut".
                                    if (instSymbol.toLowerCase().startsWith(inst)) {
                                        double strike = 0.0;
                                        double trx = 0.0;

                                        // Both values start at 0.0. If the holding's strike fails
                                        // to parse, the symbol's strike is never read, both stay
                                        // 0.0, and the strike test below passes, leaving the
                                        // option type to decide.
                                        try {
                                            trx = Double.parseDouble(deri.getStrikePrc());
                                            strike = Double.parseDouble(symbol.getStrkPrc());
                                        } catch (NumberFormatException e) {
                                            StatMethod.sendCrashlytics(e);
                                        }

                                        // Futures take the symbol's id and lot size without
                                        // checking strike or option type. Options need an exactly
                                        // equal parsed strike and a case-insensitive option-type
                                        // match.
                                        if (symbol.getInst().startsWith("FUT")) {
                                            deri.setExchSecID(symbol.getSecID());
                                            deri.setLotSize(symbol.getLotSize());
                                        } else if (symbol.getInst().startsWith("OPT")) {
                                            if (trx == strike) {
                                                if (deri.getOptType().equalsIgnoreCase(symbol.getOptnType())) {
                                                    deri.setExchSecID(symbol.getSecID());
                                                    deri.setLotSize(symbol.getLotSize());
                                                }
                                            }
                                        }
                                    }
                                    // The exchange is copied on any underlying-and-expiry match,
                                    // even when the instrument prefix did not match and no id was
                                    // set.
                                    deri.setExch(symbol.getExch());
                                }
                            }
                        }

                        if (listDetD == null || listDetD.size() == 0) {
                            return;
                        }
                        // The "NSE-D" list is created up front, so the key is present even when no
                        // NSE symbol comes back. Every NSE symbol in the reply is added, matched
                        // to a holding or not, and symbols from other exchanges are left out.
                        mapperDeri = new HashMap<>();
                        mapperDeri.put("NSE-D", new ArrayList<String>());

                        for (int j = 0; j < listDetD.size(); j++) {
                            GetSetSymbol symbol = listDetD.get(j);
                            String exch = symbol.getExch();
                            if (exch.equalsIgnoreCase("NSE")) {
                                ArrayList<String> list1 = mapperDeri.get(exch + "-D");
                                list1.add(symbol.getSecID());
                                mapperDeri.put(exch + "-D", list1);
                            }
                        }
                        // Merging and counting share the fragment's lock with the other resolver
                        // threads and readFetchScripCode, so two segments finishing together
                        // cannot interleave their putAll and increment.
                        synchronized (FragPortfolio.this) {
                            mapper.putAll(mapperDeri);
                            countMap++;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // The comparison runs on the UI thread when the runnable executes, so it
                        // sees the countMap and totalMap values at that moment.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countMap == totalMap) {
                                    PullFragTouch(mapper, curType);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Works like getScripDeriDetails with segId "3" and ids collected under "NSE-C". Contract
     * names are split differently: a comma name must have three parts, and a plain name becomes
     * the symbol itself with an empty option type.
     */
    private void getScripCurrDetails(final List<GetSetPortCurr> list, final String curType) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        JsonReader jsonReader = new JsonReader();

                        JSONArray jsonArray = new JSONArray();

                        ArrayList<JSONArray> array = new ArrayList<>();
                        final String urlPortScrip = Url.getPortScripData();

                        int from = 0, to = 10;
                        int size = list.size();

                        int total = (int) Math.ceil(size / 10) + 1;

                        // Scrip details are requested in batches of 10 contracts
                        for (int index = 1; index <= total; index++) {
                            if (to > size) {
                                to = size;
                            }
                            List<GetSetPortCurr> list1 = list.subList(from, to);

                            if (list1.size() == 0) {
                                continue;
                            }

                            JSONArray jsonArray1 = new JSONArray();

                            for (int i = 0; i < list1.size(); i++) {
                                try {
                                    JSONObject json = new JSONObject();

                                    GetSetPortCurr curr = list1.get(i);
                                    // "USDINR,75,CE" sets symbol, strike and option type. A comma
                                    // name with fewer than three parts throws inside the row's
                                    // try, so that row is left out of the request.
                                    if (curr.getContractName().contains(",")) {
                                        String[] ss = curr.getContractName().split(",");
                                        curr.setSymName(ss[0]);
                                        curr.setStrikePrc(ss[1]);
                                        curr.setOptType(ss[2]);
                                    } else {
                                        curr.setSymName(curr.getContractName());
                                        curr.setOptType("");
                                    }

                                    try {
                                        // The currency request body has the same keys as the
                                        // derivative one, with segId "3" and exch "1" fixed for
                                        // every row.
                                        String segId = "3";
                                        json.put("Symbol", curr.getSymName());
                                        json.put("segId", segId);
                                        json.put("ExpDate", curr.getExpiryDate());
                                        json.put("exch", "1");
                                        json.put("inst", curr.getInstType());
                                        json.put("strike", curr.getStrikePrc());
                                        json.put("optionType", curr.getOptType());

                                        jsonArray1.put(json);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                }
                            }

                            RequestHeader header = new RequestHeader();
                            String[] pageRequest1 = header.createRequestHeader(222, jsonArray1.toString(), urlPortScrip);

                            HttpFetch httpFetch = new HttpFetch();
                            String rese = httpFetch.postJsonUrl(pageRequest1[0], pageRequest1[1]);

                            // Same rule as the derivative thread: one empty batch drops the
                            // segment and lowers totalMap.
                            if (rese == null || rese.equals("") || rese.equals("[]")) {
                                totalMap--;
                                return;
                            }
                            try {
                                JSONArray jsonArray2 = new JSONArray(rese);
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    jsonArray.put(jsonArray2.getJSONObject(j));
                                }
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }

                            from = to;
                            to = to + 10;
                        }

                        if (jsonArray.length() == 0) {
                            return;
                        }
                        List<GetSetSymbol> listDetD = jsonReader.srchSymbol(jsonArray.toString());

                        if (listDetD == null || listDetD.size() == 0) {
                            totalMap--;
                            return;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                        // Matches each currency holding against every returned symbol with the
                        // same underlying, expiry, instrument, strike and option-type rules as the
                        // derivative thread, again reading the listCurr field.
                        for (GetSetPortCurr curr : listCurr) {
                            for (int j = 0; j < listDetD.size(); j++) {
                                GetSetSymbol symbol = listDetD.get(j);

                                String date = "";
                                try {
                                    date = sdf1.format(sdf.parse(symbol.getExpDate()));
                                } catch (ParseException e) {
                                    StatMethod.sendCrashlytics(e);
                                }

                                if (curr.getSymName().equalsIgnoreCase(symbol.getUnderlying()) && curr.getExpiryDate().equalsIgnoreCase(date)) {
                                    if (symbol.getInst().toLowerCase().startsWith(curr.getInstType().toLowerCase())) {
                                        double strike = 0.0;
                                        double trx = 0.0;

                                        try {
                                            trx = Double.parseDouble(curr.getStrikePrc());
                                            strike = Double.parseDouble(symbol.getStrkPrc());
                                        } catch (NumberFormatException e) {
                                            StatMethod.sendCrashlytics(e);
                                        }

                                        if (symbol.getInst().startsWith("FUT")) {
                                            curr.setExchSecID(symbol.getSecID());
                                            curr.setLotSize(symbol.getLotSize());
                                        } else if (symbol.getInst().startsWith("OPT")) {
                                            if (trx == strike) {
                                                if (curr.getOptType().equalsIgnoreCase(symbol.getOptnType())) {
                                                    curr.setExchSecID(symbol.getSecID());
                                                    curr.setLotSize(symbol.getLotSize());
                                                }
                                            }
                                        }
                                    }
                                    curr.setExch(symbol.getExch());
                                }
                            }
                        }

                        if (listDetD == null || listDetD.size() == 0) {
                            totalMap--;
                            return;
                        }
                        // "NSE-C" is pre-created, and only symbols whose exchange is NSE add their
                        // ids to it.
                        mapperCurr = new HashMap<>();
                        mapperCurr.put("NSE-C", new ArrayList<String>());

                        for (int j = 0; j < listDetD.size(); j++) {
                            GetSetSymbol symbol = listDetD.get(j);
                            String exch = symbol.getExch();
                            if (exch.equalsIgnoreCase("NSE")) {
                                ArrayList<String> list1 = mapperCurr.get(exch + "-C");
                                list1.add(symbol.getSecID());
                                mapperCurr.put(exch + "-C", list1);
                            }
                        }
                        // Shares the fragment lock with the other resolvers. The count is taken
                        // only after this segment's ids are merged.
                        synchronized (FragPortfolio.this) {
                            mapper.putAll(mapperCurr);

                            countMap++;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countMap == totalMap) {
                                    PullFragTouch(mapper, curType);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Works like the other contract resolvers for commodity holdings. The request's exchange and
     * segment ids depend on the holding's exchange, and the returned ids are grouped per exchange
     * under "<exchange>-M" keys.
     */
    private void getScripCommDetails(final List<GetSetPortComm> list, final String curType) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        JsonReader jsonReader = new JsonReader();

                        JSONArray jsonArray = new JSONArray();

                        ArrayList<JSONArray> array = new ArrayList<>();
                        final String urlPortScrip = Url.getPortScripData();

                        int from = 0, to = 10;
                        int size = list.size();

                        int total = (int) Math.ceil(size / 10) + 1;

                        // Scrip details are requested in batches of 10 contracts
                        for (int index = 1; index <= total; index++) {
                            if (to > size) {
                                to = size;
                            }
                            List<GetSetPortComm> list1 = list.subList(from, to);

                            if (list1.size() == 0) {
                                continue;
                            }

                            JSONArray jsonArray1 = new JSONArray();

                            for (int i = 0; i < list1.size(); i++) {
                                try {
                                    JSONObject json = new JSONObject();

                                    GetSetPortComm comm = list1.get(i);
                                    // "GOLD,CE" sets symbol GOLD and option type CE. The strike is
                                    // not taken from the name but read from the holding's own
                                    // strike field. A plain name becomes the symbol with an empty
                                    // option type.
                                    if (comm.getContractName().contains(",")) {
                                        String[] ss = comm.getContractName().split(",");
                                        comm.setSymName(ss[0]);
                                        comm.setOptType(ss[1]);
                                    } else {
                                        comm.setSymName(comm.getContractName());
                                        comm.setOptType("");
                                    }

                                    // Defaults of segId "5" and exch "3" apply to every exchange
                                    // except an exact, case-sensitive "NCDX", which sends "6" and
                                    // "4" instead.
                                    String segId = "5", exchId = "3";
                                    String exch = comm.getExchange();
                                    try {
                                        if (exch.equals("NCDX")) {
                                            segId = "6";
                                            exchId = "4";
                                        }

                                        json.put("Symbol", comm.getSymName());
                                        json.put("segId", segId);
                                        json.put("ExpDate", comm.getExpiryDate());
                                        json.put("exch", exchId);
                                        json.put("inst", comm.getInstType());
                                        json.put("strike", comm.getStrikePrice());
                                        json.put("optionType", comm.getOptType());

                                        jsonArray1.put(json);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                }
                            }

                            RequestHeader header = new RequestHeader();
                            String[] pageRequest1 = header.createRequestHeader(222, jsonArray1.toString(), urlPortScrip);

                            HttpFetch httpFetch = new HttpFetch();
                            String rese = httpFetch.postJsonUrl(pageRequest1[0], pageRequest1[1]);

                            // An empty batch reply drops the commodity segment and lowers
                            // totalMap, the same as in the other resolvers.
                            if (rese == null || rese.equals("") || rese.equals("[]")) {
                                totalMap--;
                                return;
                            }
                            try {
                                JSONArray jsonArray2 = new JSONArray(rese);
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    jsonArray.put(jsonArray2.getJSONObject(j));
                                }
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }

                            from = to;
                            to = to + 10;
                        }

                        if (jsonArray.length() == 0) {
                            return;
                        }

                        List<GetSetSymbol> listDetD = jsonReader.srchSymbol(jsonArray.toString());

                        if (listDetD == null || listDetD.size() == 0) {
                            totalMap--;
                            return;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                        // The same matching rules as the other resolvers. Commodity holdings read
                        // their strike from getStrikePrice, which the comma split above leaves
                        // unchanged.
                        for (int i = 0; i < listComm.size(); i++) {
                            GetSetPortComm comm = listComm.get(i);
                            for (int j = 0; j < listDetD.size(); j++) {
                                GetSetSymbol symbol = listDetD.get(j);

                                String date = "";
                                try {
                                    date = sdf1.format(sdf.parse(symbol.getExpDate()));
                                } catch (ParseException e) {
                                    StatMethod.sendCrashlytics(e);
                                }

                                String contr = comm.getSymName();
                                String inst = comm.getInstType().toLowerCase();

                                String underlying = symbol.getUnderlying();
                                String instSymbol = symbol.getInst().toLowerCase();
                                {
                                    if (contr.equalsIgnoreCase(underlying) && comm.getExpiryDate().equalsIgnoreCase(date)) {
                                        if (instSymbol.toLowerCase().startsWith(inst)) {
                                            double strike = 0.0;
                                            double trx = 0.0;

                                            try {
                                                trx = Double.parseDouble(comm.getStrikePrice());
                                                strike = Double.parseDouble(symbol.getStrkPrc());
                                            } catch (NumberFormatException e) {
                                                StatMethod.sendCrashlytics(e);
                                            }

                                            if (symbol.getInst().startsWith("FUT")) {
                                                comm.setExchSecID(symbol.getSecID());
                                                comm.setLotSize(symbol.getLotSize());
                                            } else if (symbol.getInst().startsWith("OPT")) {
                                                if (trx == strike) {
                                                    if (comm.getOptType().equalsIgnoreCase(symbol.getOptnType())) {
                                                        comm.setExchSecID(symbol.getSecID());
                                                        comm.setLotSize(symbol.getLotSize());
                                                    }
                                                }
                                            }
                                        }
                                        comm.setExch(symbol.getExch());
                                    }
                                }
                            }
                        }

                        if (listDetD == null || listDetD.size() == 0) {
                            return;
                        }
                        // Both keys are created empty first, so each is present even without ids.
                        // PullFragTouch skips empty lists.
                        mapperComm = new HashMap<>();
                        mapperComm.put("MCX-M", new ArrayList<String>());
                        mapperComm.put("NCDEX-M", new ArrayList<String>());

                        // Both branches do the same thing: any exchange's ids go under its own
                        // name plus "-M", with a list created on first use. An exchange "NCDEX"
                        // fills the pre-created key, and other names create new keys.
                        for (int j = 0; j < listDetD.size(); j++) {
                            GetSetSymbol symbol = listDetD.get(j);
                            String exch = symbol.getExch();

                            if (exch.equalsIgnoreCase("MCX")) {
                                ArrayList<String> list1 = mapperComm.get(exch + "-M");
                                if (list1 == null) {
                                    list1 = new ArrayList<>();
                                }
                                list1.add(symbol.getSecID());
                                mapperComm.put(exch + "-M", list1);
                            } else {
                                ArrayList<String> list1 = mapperComm.get(exch + "-M");
                                if (list1 == null) {
                                    list1 = new ArrayList<>();
                                }
                                list1.add(symbol.getSecID());
                                mapperComm.put(exch + "-M", list1);
                            }
                        }
                        // Commodity ids join mapper under the same lock and count as the other
                        // segments.
                        synchronized (FragPortfolio.this) {
                            mapper.putAll(mapperComm);

                            countMap++;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countMap == totalMap) {
                                    PullFragTouch(mapper, curType);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Handles PortfolioP's ISIN reply for equity. For each holding it takes the first reply row
     * whose ISIN and SYMBOL both match case-insensitively after trimming and copies that row's
     * LTP. NSE rows also supply the exchange security id, which is stored on the holding and
     * collected under "NSE-E". A reply row missing any of the read keys throws, and the catch ends
     * the method before anything is merged or counted.
     */
    private void readFetchScripCode(JSONArray response) {
        try {
            nseArray = new JSONArray();

            // Every equity holding is checked, including those already grouped by scrip code in
            // getISIN, because an ISIN match can apply to any row.
            for (int i = 0; i < listEQ.size(); i++) {
                GetSetPortfolio portfolio = listEQ.get(i);
                String isin = portfolio.getIsin().trim();
                String sym = portfolio.getSchemeNam().trim();
                for (int j = 0; j < response.length(); j++) {
                    JSONObject jsonObject = response.getJSONObject(j);
                    String isin1 = jsonObject.getString("ISIN_CODE").trim();
                    String sym1 = jsonObject.getString("SYMBOL").trim();
                    if (isin.equalsIgnoreCase(isin1) && sym.equalsIgnoreCase(sym1)) {
                        String ltp = jsonObject.getString("LTP");
                        String secID = jsonObject.getString("EXCH_SECURITY_ID").trim();
                        portfolio.setLtp(ltp);

                        String exch = jsonObject.getString("EXCHANGE_ID");
                        String seg = jsonObject.getString("SEGMENTCODE");
                        // Matches on other exchanges still update the LTP but add no id and leave
                        // the holding's exchange unchanged.
                        if (exch.equalsIgnoreCase("NSE")) {
                            nseArray.put(secID);
                            portfolio.setExchSecID(secID);
                            portfolio.setExch("NSE");
                            portfolio.setNseSym(sym1);
                        }
                        // Setting j past the end ends the inner loop, so only the first matching
                        // reply row is used for a holding.
                        j = response.length();
                    }
                }
            }

            int nseSize = nseArray.length();

            Log.e(TAG, "nseSize====" + nseSize);

            // The ids are copied out of the JSONArray into a plain list, because mapper holds
            // ArrayList values.
            ArrayList<String> nseList = new ArrayList<>();
            for (int i = 0; i < nseSize; i++) {
                nseList.add(nseArray.getString(i));
            }
            // The ids found here are added to any "NSE-E" list that getISIN built from scrip
            // codes.
            if (mapperEQ.containsKey("NSE-E")) {
                mapperEQ.get("NSE-E").addAll(nseList);
            } else {
                mapperEQ.put("NSE-E", nseList);
            }

            // Takes the same fragment lock the contract resolvers use, since this callback may
            // finish while their threads are merging.
            synchronized (this) {
                mapper.putAll(mapperEQ);
                countMap++;
            }

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the scrip-code-only path in getISIN, this path waits until every
                        // expected segment has counted before calling PullFragTouch.
                        if (countMap == totalMap) {
                            PullFragTouch(mapper, "Equity");
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void regIsinFetch() {
        try {
            if (getActivity() == null) {
                return;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegIsinFetch() {
        try {
            if (getActivity() == null) {
                return;
            }
            getActivity().unregisterReceiver(IsinFetch);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the Volley queue on first use with the activity as context. While the fragment is
     * detached and no queue exists yet, null is returned.
     */
    public RequestQueue getQueue() {
        if (getActivity() != null) {
            if (queue == null) {
                queue = Volley.newRequestQueue(getActivity());
            }
        }
        return queue;
    }

    /**
     * Supplies the four portfolio pages. The page count is the length of the title array.
     * Positions 0 to 3 are equity, derivative, commodity and currency, the same order refreshData
     * and updateData use for currPage.
     */
    private class CustomAdapter extends PagerAdapter {
        private String[] titleArray;
        private LayoutInflater inflater;
        private Context context;

        public CustomAdapter(Context context) {
            try {
                this.context = context;
                // If this lookup throws, titleArray stays null and getCount and getPageTitle will
                // throw when the pager calls them.
                this.titleArray = context.getResources().getStringArray(R.array.portfolio_title);
                inflater = LayoutInflater.from(context);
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
         * Inflates the page for the position, binds its views into the fragment's fields, then
         * fills its summary and list from the current data. The pager calls this again after
         * destroyItem, so the view fields always point at the most recently created copy of each
         * page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.portfolio_equity, container, false);
                        populateEquity(view);
                        callEquity();
                        // The first equity page runs the selector by hand. This sets currPage to 0
                        // and replays any stored touchline map onto the views that were just
                        // bound.
                        if (isFirst) {
                            selector.onPageSelected(0);
                            isFirst = false;
                        }
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.portfolio_deri, container, false);
                        populateDerivative(view);
                        callDerivative();
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.portfolio_comm, container, false);
                        populateComm(view);
                        callComm();
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.portfolio_curr, container, false);
                        populateCurr(view);
                        callCurr();
                        break;
                }

                // A position outside 0 to 3, or an inflate that threw before any view was
                // assigned, falls back to the empty pager layout.
                if (view == null) {
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                }
                container.addView(view);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return view;
        }

        /**
         * The page object is the view itself, so removing it from the container undoes the addView
         * in instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }

        /**
         * instantiateItem returns the view as the page key, so an identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Passes the id map to the inherited setKeyMap and starts the inherited thread. A null map
     * does nothing.
     */
    private void createLtpRequest(final HashMap<String, ArrayList<String>> mapn) {
        if (mapn == null) {
            return;
        }
        try {
            setKeyMap(mapn);
            startThread();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds one touchline request body per batch of each "EXCH-SEG" key in mapn. The bodies are
     * fetched on a new thread to fill previous close prices for every segment. The live-price
     * stream is then started for the whole mapper. fragment names the segment whose callback
     * started the fetch.
     */
    private void PullFragTouch(final HashMap<String, ArrayList<String>> mapn, final String fragment) {
        try {
            if (getActivity() == null) {
                return;
            }
            // A new map for this call. The worker thread started below fills it and reads it back
            // when applying previous closes.
            totalMapT = new HashMap<>();

            final MyApplication myApplication = (MyApplication) getActivity().getApplication();
            // ESI_Master comes from the application here, while the receiver builds a new
            // ESI_Master for each row action.
            final ESI_Master eSI_Master = myApplication.getMaster();

            reqList = new ArrayList<>();

            keyList = new ArrayList<>(mapn.keySet());

            // Both elements start as null. If every key is skipped, element 0 stays null and the
            // URL check below decides whether to go on.
            String[] stringsequity = new String[2];

            for (String key : keyList) {

                // Keys are split at '-', so "NSE-E" gives exchange "NSE" and segment "E". The
                // segment ids here are made from the same strings the resolvers used to build the
                // keys.
                String exch = key.split("-")[0];
                String seg = key.split("-")[1];

                int exchid = eSI_Master.getExchID(exch);
                int segid = eSI_Master.getSegID(exch, seg);

                JSONArray jsonArray = new JSONArray();
                ArrayList<String> list = mapn.get(key);
                // Skips keys with no ids, such as a pre-created "NCDEX-M" that received none.
                if (list == null || list.size() == 0) {
                    continue;
                }

                int start = 0, end = 45;
                int size = list.size();

                int total = list.size();
                // Touchline requests carry at most 45 scrips each
                if (total > 45) {
                    // Rounded up: 100 scrips give ceil(100/45) = 3 requests holding 45, 45 and 10
                    // ids; 90 give 2.
                    int ceilValue = (int) Math.ceil(size / 45.0);
                    for (int index = 1; index <= ceilValue; index++) {
                        if (end > size) {
                            end = size;
                        }
                        // Each window is wrapped as a JSON array of ids. start and end then
                        // advance by 45, with end clamped to the list size on the final pass.
                        List<String> list1 = list.subList(start, end);
                        JSONArray json = new JSONArray(list1);

                        // The helper returns the URL in element 0 and the request body in element
                        // 1. Only the body is queued, and the URL is read once after the loop.
                        stringsequity = StatMethod.fetchTlParamsTouch(exchid, segid, json);

                        reqList.add(stringsequity[1]);

                        start = end;
                        end = end + 45;
                    }
                } else {
                    JSONArray fetchArray = new JSONArray(list);

                    stringsequity = StatMethod.fetchTlParamsTouch(exchid, segid, fetchArray);

                    reqList.add(stringsequity[1]);
                }
            }

            // With no previous URL and nothing built, the call ends here, and neither the
            // close-price fetch nor createLtpRequest runs.
            if (url.equals("") && stringsequity[0] == null) {
                return;
            }

            // Only the URL from the last key processed is kept, and every request body is posted
            // to it. When no request was built, url keeps its value.
            if (stringsequity[0] != null) {
                url = stringsequity[0];
            }

            // All queued bodies are posted one after another on this thread. The previous-close
            // values are applied only after the last request returns.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (String req : reqList) {
                            try {
                                HttpFetch httpFetch = new HttpFetch();
                                String response = httpFetch.postJsonUrlI(url, req);

                                // Empty replies and replies that parse to no data are skipped. A
                                // request that throws is logged, and the remaining requests still
                                // run.
                                if (response != null && !response.equals("")) {
                                    JsonReader jsonReader = new JsonReader();
                                    HashMap<String, GetSetTL2> map = jsonReader.fetchTlData(response);

                                    if (map == null || map.size() == 0) {
                                        continue;
                                    }
                                    totalMapT.putAll(map);
                                }
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }
                        }

                        // Equity looks up previous closes by trimmed scrip code, and the other
                        // segments by exchSecID. Holdings with no entry keep their current close
                        // price. These writes go to the holding objects only, and the figures
                        // change on screen at the next calculateX run.
                        if (listEQ != null) {
                            for (int i = 0; i < listEQ.size(); i++) {
                                GetSetPortfolio portfolio = listEQ.get(i);
                                String scripCode = portfolio.getScripCode().trim();
                                GetSetTL2 tl2 = totalMapT.get(scripCode);
                                if (tl2 != null) {
                                    portfolio.setClosePrc(tl2.getPrevClose());
                                }
                            }

                        }

                        if (listDeri != null) {
                            for (int i = 0; i < listDeri.size(); i++) {
                                GetSetPortDeri deri = listDeri.get(i);
                                String exchSecID = deri.getExchSecID();
                                GetSetTL2 tl2 = totalMapT.get(exchSecID);
                                if (tl2 != null) {
                                    deri.setClosePrc(tl2.getPrevClose());
                                }
                            }

                            Log.e("portValEq", String.valueOf(portValDeri));
                        }

                        if (listCurr != null) {
                            for (int i = 0; i < listCurr.size(); i++) {
                                GetSetPortCurr curr = listCurr.get(i);
                                String exchSecID = curr.getExchSecID();
                                GetSetTL2 tl2 = totalMapT.get(exchSecID);
                                if (tl2 != null) {
                                    curr.setClosePrc(tl2.getPrevClose());
                                }
                            }

                            Log.e("portValEq", String.valueOf(portValCurr));
                        }

                        if (listComm != null) {
                            for (int i = 0; i < listComm.size(); i++) {
                                GetSetPortComm comm = listComm.get(i);
                                String exchSecID = comm.getExchSecID();
                                GetSetTL2 tl2 = totalMapT.get(exchSecID);
                                if (tl2 != null) {
                                    comm.setClosePrc(tl2.getPrevClose());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            thread.start();

            // Starts right after the worker thread is launched, without waiting for the close
            // prices. It passes the mapper field, which is the same map every caller hands to this
            // method.
            createLtpRequest(mapper);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reloads the four segment lists and restarts the resolvers for onRefresh, subtracting missing
     * lists from totalMap as init does. Unlike init, it neither sorts the lists, nor asks the
     * application to fetch an empty portfolio, nor rebuilds the pager.
     */
    private void createMap() {
        try {
            if (getActivity() == null) {
                return;
            }

            String loginID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

            listEQ = StatMethod.getPortEquityList(getActivity(), "Equity");
            if (listEQ == null) {
                totalMap--;
                listEQ = new ArrayList<>();
            }
            listDeri = StatMethod.getPortDeriList(getActivity(), "Derivative");
            if (listDeri == null) {
                totalMap--;
                listDeri = new ArrayList<>();
            }
            listComm = StatMethod.getPortCommList(getActivity(), "Commodity");
            if (listComm == null) {
                totalMap--;
                listComm = new ArrayList<>();
            }
            listCurr = StatMethod.getPortCurrList(getActivity(), "Currency");
            if (listCurr == null) {
                totalMap--;
                listCurr = new ArrayList<>();
            }
            listDash = StatMethod.getPortDashList(getActivity(), "Dash");
            if (listDash == null) {
                listDash = new ArrayList<>();
            }

            if (listEQ != null && listEQ.size() != 0) {
                getISIN(listEQ, "Equity");
            }
            if (listDeri != null && listDeri.size() != 0) {
                getScripDeriDetails(listDeri, "Derivative");
            }
            // listCurr is non-null at this point, so this condition is true even for an empty
            // list. The currency worker then sends no batch and returns at its empty-result check
            // without changing countMap or totalMap. The commodity check below behaves the same
            // way.
            if (listCurr != null || listCurr.size() != 0) {
                getScripCurrDetails(listCurr, "Currency");
            }
            if (listComm != null || listComm.size() != 0) {
                getScripCommDetails(listComm, "Comm");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Receives a touchline map keyed by scrip code or exchange security id. The map is stored for
     * later page switches, and only the segment on the visible page is updated. Other segments
     * catch up through updateData when their page is selected.
     */
    @Override
    public void refreshData(HashMap<String, GetSetTL> tlMap) {
        try {
            count++;
            mapResponse = tlMap;
            switch (currPage) {
                case 0:
                    updateEq(tlMap);
                    break;
                case 1:
                    updateDeri(tlMap);
                    break;
                case 2:
                    updateComm(tlMap);
                    break;
                case 3:
                    updateCurr(tlMap);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Replays the last touchline map onto the segment of the page just selected. Nothing happens
     * before the first update arrives.
     */
    private void updateData() {
        try {
            if (mapResponse != null) {
                switch (currPage) {
                    case 0:
                        updateEq(mapResponse);
                        break;
                    case 1:
                        updateDeri(mapResponse);
                        break;
                    case 2:
                        updateComm(mapResponse);
                        break;
                    case 3:
                        updateCurr(mapResponse);
                        break;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Applies one touchline map to the equity rows, looked up by trimmed scrip code. For each
     * matched row it records the price direction, then stores the new LTP, change, percentage
     * change and close as strings. Adapter rows are updated one by one, and the summary is
     * recomputed. A field that fails to parse throws, and the catch then skips the remaining rows
     * and the summary.
     */
    private void updateEq(HashMap<String, GetSetTL> list) {
        try {
            if (list != null && list.size() != 0) {

                for (int i = 0; i < listEQ.size(); i++) {
                    GetSetPortfolio portfolio = listEQ.get(i);
                    String scrip = portfolio.getScripCode().trim();

                    GetSetTL tl = list.get(scrip);

                    if (tl != null) {
                        double oldLtp;
                        double newLtp;
                        try {
                            // An unparsable stored LTP sets both values to 0.0, which gives a
                            // neutral direction. An unparsable new LTP compares the old price
                            // against 0.0.
                            oldLtp = Double.parseDouble(portfolio.getLtp());
                            try {
                                newLtp = Double.parseDouble(tl.getLtp());
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                newLtp = 0.0;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            oldLtp = 0.0;
                            newLtp = 0.0;
                        }

                        int color = compareData(oldLtp, newLtp);
                        portfolio.setLtpColor(color);

                        // These four parses are not guarded, unlike the pair above.
                        double ltp = Double.parseDouble(tl.getLtp());
                        double chng = Double.parseDouble(tl.getChange());
                        double pchng = Double.parseDouble(tl.getPercChng());
                        double closeP = Double.parseDouble(tl.getClose());

                        // A zero LTP in the update leaves the row's figures and the adapter
                        // unchanged, but the direction value set above is still stored.
                        if (ltp != 0.0) {
                            portfolio.setLtp(ltp + "");
                            portfolio.setChng(chng + "");
                            portfolio.setpChng(pchng + "");
                            portfolio.setClosePrc(closeP + "");

                            listEQ.set(i, portfolio);
                            // The first updated row builds the whole adapter when the page has not
                            // been filled yet, and later rows in the same pass then go through
                            // updateRow.
                            if (adapter == null) {
                                fillEq();
                            } else {
                                adapter.updateRow(i, portfolio);
                            }
                        }
                    }
                }
                // Runs once per update, after all rows are written, whether or not any row
                // changed.
                calculateEQ();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recomputes the equity summary from every holding. Worked example: 10 units bought for 1,000,
     * LTP 110, previous close 105. Invested is 1,000, value 1,100, overall gain 100 and today's
     * gain (110 - 105) x 10 = 50. Today's percentage is 50 / 1,050 = 4.76%, and the overall
     * percentage is 100 / 1,000 = 10.00%.
     */
    private void calculateEQ() {
        try {
            double prevCl = 0.0;
            double pval = 0.0;
            double plnl = 0.0;
            double ogl = 0.0;

            for (int i = 0; i < listEQ.size(); i++) {
                GetSetPortfolio portfolio = listEQ.get(i);

                // Values use the absolute quantity, while today's gain below uses the signed
                // quantity. With -10 units and a 5-point fall, today's gain is +50 while the value
                // stays positive.
                double newQty = Math.abs(portfolio.getOsunits());
                double ltp = 0;
                if (!portfolio.getLtp().equals("")) {
                    ltp = Double.parseDouble(portfolio.getLtp());
                }

                double prevClose = 0;
                // An empty LTP or close price counts as 0.
                if (!portfolio.getClosePrc().equals("")) {
                    prevClose = Double.parseDouble(portfolio.getClosePrc());
                }

                prevCl += (prevClose * newQty);

                double c = ltp - prevClose;
                double ccc = c * portfolio.getOsunits();
                plnl += ccc;
                // Invested is the sum of absolute purchase values, so rows with a negative
                // purchase value still add to it.
                ogl += Math.abs(portfolio.getPurVal());

                pval += (ltp * newQty);
            }

            // The names are crossed: PTGLEq ends up holding the overall percentage and POGLEq
            // today's percentage. The setText calls below pair each with the view that is coloured
            // by the matching amount.
            double TGLEq = pval - ogl;
            double PTGLEq = 0.0;
            if (ogl != 0.0) {
                PTGLEq = (TGLEq / ogl) * 100;
            }

            double POGLEq = 0.0;
            if (prevCl != 0.0) {
                POGLEq = (plnl / prevCl) * 100;
            }

            // ndf drops the decimals, so 1,099.6 shows as "1,100".
            tvInvestEQ.setText(ndf.format(ogl) + "");
            tvPortValueEQ.setText(ndf.format(pval) + "");
            tvOGLEQ.setText(ndf.format(TGLEq) + "");
            tvTGLEQ.setText(ndf.format(plnl) + "");

            tvPTGLEQ.setText("(" + df.format(POGLEq) + "%)");
            tvPOGLEQ.setText("(" + df.format(PTGLEq) + "%)");

            // Green for a gain, red for a loss, and white when the amount is exactly zero. The
            // percentage view next to each amount takes the same colour.
            if (TGLEq > 0.0) {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (TGLEq < 0.0) {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (plnl > 0.0) {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (plnl < 0.0) {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow as updateEq for derivative rows. The lookup key is the exchSecID that the
     * derivative resolver set on a match.
     */
    private void updateDeri(HashMap<String, GetSetTL> list) {
        try {
            if (list != null && list.size() != 0) {

                for (int i = 0; i < listDeri.size(); i++) {
                    GetSetPortDeri portfolio = listDeri.get(i);
                    String scrip = portfolio.getExchSecID();

                    GetSetTL tl = list.get(scrip);

                    if (tl != null) {
                        double oldLtp;
                        double newLtp;
                        try {
                            oldLtp = Double.parseDouble(portfolio.getLtp());
                            try {
                                newLtp = Double.parseDouble(tl.getLtp());
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                newLtp = 0.0;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            oldLtp = 0.0;
                            newLtp = 0.0;
                        }

                        int color = compareData(oldLtp, newLtp);
                        portfolio.setLtpColor(color);

                        double ltp = Double.parseDouble(tl.getLtp());
                        double chng = Double.parseDouble(tl.getChange());
                        double pchng = Double.parseDouble(tl.getPercChng());
                        double closeP = Double.parseDouble(tl.getClose());

                        // A zero LTP leaves the row untouched, so an update without a traded price
                        // does not wipe the last known value.
                        if (ltp != 0.0) {
                            portfolio.setLtp(ltp + "");
                            portfolio.setChng(chng + "");
                            portfolio.setpChng(pchng + "");
                            portfolio.setClosePrc(closeP + "");

                            listDeri.set(i, portfolio);
                            if (adapterDeri == null) {
                                fillDeri();
                            } else {
                                adapterDeri.updateRow(i, portfolio);
                            }
                        }
                    }
                }

                // Recomputed once per update, after every row has been applied.
                calculateDeri();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recomputes the derivative summary. Invested is the sum of absolute exposure values. Overall
     * MTM is market value minus exposure. Today's MTM is market value minus the value at previous
     * close. Portfolio value is taken at previous close. Example: a long future with quantity 50,
     * LTP 102, previous close 100 and exposure 5,000. Market value is 5,100 and close value 5,000.
     * Overall MTM is 100 (2.00%), and today's MTM is 100, shown as 100 / 5,000 = 2.00%.
     */
    private void calculateDeri() {
        try {
            double investValue = 0.0;
            double plnl = 0.0;
            double ogl = 0.0;
            double mtmValue = 0.0;
            double portValue = 0.0;


            for (int i = 0; i < listDeri.size(); i++) {
                GetSetPortDeri portfolio = listDeri.get(i);

                double px = portfolio.getTrxprice();
                double expo = portfolio.getExposureValue();

                double purFuture = Math.abs(px);

                double ltp = 0;
                if (!portfolio.getLtp().equals("")) {
                    ltp = Double.parseDouble(portfolio.getLtp());
                }

                double prevClose = 0;
                if (!portfolio.getClosePrc().equals("")) {
                    prevClose = Double.parseDouble(portfolio.getClosePrc());
                }

                double ltpValue;
                double clsValue;
                // Only short options are valued from strike and price. Long options and futures
                // use price times quantity. An empty strike counts as 0.
                if (portfolio.getInstType().equalsIgnoreCase("opt") && portfolio.getFnoType().equalsIgnoreCase("short")) {
                    double strike = 0.0;
                    if (!portfolio.getStrikePrc().equals("")) {
                        strike = Double.parseDouble(portfolio.getStrikePrc());
                    }
                    // A short put is valued at (strike + price) x quantity. With strike 100,
                    // quantity 50, LTP 4 and close 5, the value is 5,200 against a close value of
                    // 5,250, so today's figure is -50.
                    if (portfolio.getOptType().equalsIgnoreCase("pe")) {

                        double lotP = portfolio.getQuantity();
                        double mtmValueP = strike + ltp;
                        ltpValue = mtmValueP * lotP;

                        double lotPP = portfolio.getQuantity();
                        double reuC = strike + prevClose;
                        clsValue = reuC * lotPP;
                    } else {
                        // Any option type other than "pe", ignoring case, is valued at (strike -
                        // price) x quantity. With strike 100, LTP 4 and quantity 50 that is 4,800.
                        double lotP = portfolio.getQuantity();
                        double mtmValueP = strike - ltp;
                        ltpValue = mtmValueP * lotP;

                        double lotPP = portfolio.getQuantity();
                        double reuC = strike - prevClose;
                        clsValue = reuC * lotPP;
                    }
                } else {
                    double lot = portfolio.getQuantity();
                    ltpValue = ltp * lot;

                    double lotP = portfolio.getQuantity();
                    clsValue = prevClose * lotP;
                }

                // Invested and portfolio value add absolute amounts, while overall and today's
                // figures keep their sign, so a long and a short leg can offset each other in the
                // gain totals.
                investValue += Math.abs(expo);
                ogl += (ltpValue - expo);
                plnl += (ltpValue - clsValue);
                portValue += Math.abs(clsValue);
                mtmValue += Math.abs(ltpValue);
            }

            // Guarded against zero. With no exposure, the overall percentage shows "(0.00%)".
            double POGLEq = 0.0;
            if (investValue != 0.0) {
                POGLEq = (ogl / investValue) * 100;
            }

            double PTGLEq = 0.0;
            // Today's percentage divides by the previous-close value, as equity does.
            if (portValue != 0.0) {
                PTGLEq = (plnl / portValue) * 100;
            }

            tvInvestDeri.setText(ndf.format(investValue) + "");
            tvPortValueDeri.setText(ndf.format(Math.abs(portValue)) + "");
            tvOGLDeri.setText(ndf.format(ogl) + "");
            tvTGLDeri.setText(ndf.format(plnl) + "");

            tvPTGLDeri.setText("(" + df.format(PTGLEq) + "%)");
            tvPOGLDeri.setText("(" + df.format(POGLEq) + "%)");

            if (ogl > 0.0) {
                tvOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (ogl < 0.0) {
                tvOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPOGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (plnl > 0.0) {
                tvTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (plnl < 0.0) {
                tvTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPTGLDeri.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow as updateDeri for currency rows. Here the new values are parsed as float before
     * being stored as text, so a price with more than about seven significant digits is rounded,
     * for example "74.12345678" becomes "74.12346".
     */
    private void updateCurr(HashMap<String, GetSetTL> list) {
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < listCurr.size(); i++) {
                    GetSetPortCurr portfolio = listCurr.get(i);
                    String scrip = portfolio.getExchSecID();
                    GetSetTL tl = list.get(scrip);

                    if (tl != null) {
                        double oldLtp;
                        // newLtp starts at 0.0, so a failed parse of either value leaves the new
                        // price compared as zero.
                        double newLtp = 0.0;
                        try {
                            oldLtp = Double.parseDouble(portfolio.getLtp());
                            try {
                                newLtp = Double.parseDouble(tl.getLtp());
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            oldLtp = 0.0;
                        }

                        int color = compareData(oldLtp, newLtp);
                        portfolio.setLtpColor(color);

                        float ltp = Float.parseFloat(tl.getLtp());
                        float chng = Float.parseFloat(tl.getChange());
                        float pchng = Float.parseFloat(tl.getPercChng());
                        float closeP = Float.parseFloat(tl.getClose());

                        // A zero float LTP leaves the row unchanged, as in the other segments.
                        if (ltp != 0) {
                            portfolio.setLtp(ltp + "");
                            portfolio.setChng(chng + "");
                            portfolio.setpChng(pchng + "");
                            portfolio.setClosePrc(closeP + "");

                            listCurr.set(i, portfolio);
                            if (adapterCurr == null) {
                                fillCurr();
                            } else {
                                adapterCurr.updateRow(i, portfolio);
                            }
                        }
                    }
                }

                calculateCurr();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recomputes the currency summary. The multiplier is getLotC when the holding's exchange is
     * "MCX" and getQuantity otherwise. Worked example for an NSE future: quantity 1,000, LTP
     * 74.50, close 74.20 and exposure 74,000 give value 74,500, overall 500 (0.68%) and today's
     * 300, shown as 300 / 74,200 = 0.40%.
     */
    private void calculateCurr() {
        try {
            double investValue = 0.0;
            double plnl = 0.0;
            double ogl = 0.0;
            double mtmValue = 0.0;
            double portValue = 0.0;

            for (int i = 0; i < listCurr.size(); i++) {
                GetSetPortCurr portfolio = listCurr.get(i);

                double px = portfolio.getTrxprice();
                double expo = portfolio.getExposurevalue();
                double purFuture = Math.abs(px);

                double ltp = 0;
                if (!portfolio.getLtp().equals("")) {
                    // The stored LTP is parsed as float here, while the close price is parsed as
                    // double.
                    ltp = Float.parseFloat(portfolio.getLtp());
                }

                double prevClose = 0.0;
                if (!portfolio.getClosePrc().equals("")) {
                    prevClose = Double.parseDouble(portfolio.getClosePrc());
                }

                double ltpValue;
                double clsValue;
                // Short options are valued from the strike in the same way as in calculateDeri,
                // with the exchange-dependent multiplier.
                if (portfolio.getInstType().equalsIgnoreCase("opt") && portfolio.getFnoType().equalsIgnoreCase("short")) {
                    double strike = 0.0;
                    if (!portfolio.getStrikePrc().equals("")) {
                        strike = Double.parseDouble(portfolio.getStrikePrc());
                    }
                    if (portfolio.getOptType().equalsIgnoreCase("pe")) {

                        double lotP;
                        if (portfolio.getExch().equalsIgnoreCase("MCX")) {
                            lotP = portfolio.getLotC();
                        } else {
                            lotP = portfolio.getQuantity();
                        }
                        double reu = ltp + strike;
                        double reuC = strike + prevClose;
                        ltpValue = reu * lotP;
                        clsValue = reuC * lotP;
                    } else {
                        double lotP;
                        if (portfolio.getExch().equalsIgnoreCase("MCX")) {
                            lotP = portfolio.getLotC();
                        } else {
                            lotP = portfolio.getQuantity();
                        }
                        double reu = strike - ltp;
                        double reuC = strike - prevClose;
                        ltpValue = reu * lotP;
                        clsValue = reuC * lotP;
                    }
                } else {
                    // Futures and long options use price times the same exchange-dependent
                    // multiplier.
                    double lotP;
                    if (portfolio.getExch().equalsIgnoreCase("MCX")) {
                        lotP = portfolio.getLotC();
                    } else {
                        lotP = portfolio.getQuantity();
                    }
                    ltpValue = ltp * lotP;
                    clsValue = prevClose * lotP;
                }

                investValue += Math.abs(expo);
                ogl += (ltpValue - expo);
                plnl += (ltpValue - clsValue);
                portValue += Math.abs(clsValue);
                mtmValue += Math.abs(ltpValue);
            }

            double POGLEq = 0.0;
            if (investValue != 0.0) {
                POGLEq = (ogl / investValue) * 100;
            }

            double PTGLEq = 0.0;
            if (portValue != 0.0) {
                PTGLEq = (plnl / portValue) * 100;
            }

            // Invested is already a sum of absolute values, so the Math.abs here leaves it
            // unchanged.
            tvInvestCurr.setText(ndf.format(Math.abs(investValue)) + "");
            tvPortValueCurr.setText(ndf.format(portValue) + "");
            tvOGLCu.setText(ndf.format(ogl) + "");
            tvTGLCu.setText(ndf.format(plnl) + "");

            tvPTGLCu.setText("(" + df.format(PTGLEq) + "%)");
            tvPOGLCu.setText("(" + df.format(POGLEq) + "%)");

            if (ogl > 0.0) {
                tvOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (ogl < 0.0) {
                tvOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPOGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (plnl > 0.0) {
                tvTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (plnl < 0.0) {
                tvTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPTGLCu.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow as updateEq for commodity rows, keyed by the exchSecID that the commodity resolver
     * set.
     */
    private void updateComm(HashMap<String, GetSetTL> list) {
        try {
            if (list != null && list.size() != 0) {

                for (int i = 0; i < listComm.size(); i++) {
                    GetSetPortComm portfolio = listComm.get(i);
                    String scrip = portfolio.getExchSecID();
                    GetSetTL tl = list.get(scrip);

                    if (tl != null) {
                        double oldLtp;
                        double newLtp;
                        try {
                            oldLtp = Double.parseDouble(portfolio.getLtp());
                            try {
                                newLtp = Double.parseDouble(tl.getLtp());
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                newLtp = 0.0;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            oldLtp = 0.0;
                            newLtp = 0.0;
                        }

                        int color = compareData(oldLtp, newLtp);
                        portfolio.setLtpColor(color);

                        double ltp = Double.parseDouble(tl.getLtp());
                        double chng = Double.parseDouble(tl.getChange());
                        double pchng = Double.parseDouble(tl.getPercChng());
                        double closeP = Double.parseDouble(tl.getClose());

                        if (ltp != 0.0) {
                            portfolio.setLtp(ltp + "");
                            portfolio.setChng(chng + "");
                            portfolio.setpChng(pchng + "");
                            portfolio.setClosePrc(closeP + "");

                            listComm.set(i, portfolio);
                            if (adapterComm == null) {
                                fillComm();
                            } else {
                                adapterComm.updateRow(i, portfolio);
                            }
                        }
                    }
                }

                // The summary is recomputed once the whole map has been applied.
                calculateComm();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recomputes the commodity summary with getLotC as the multiplier for every row. Worked
     * example for a long future: 2 lots, LTP 5,050, close 5,000 and exposure 10,000 give value
     * 10,100, overall 100 (1.00%), and today's (5,050 - 5,000) x 2 = 100 against a close value of
     * 10,000 (1.00%).
     */
    private void calculateComm() {
        try {
            if (getActivity() == null) {
                return;
            }
            double investValue = 0.0;
            double plnl = 0.0;
            double ogl = 0.0;
            double mtmValue = 0.0;
            double portValue = 0.0;

            for (int i = 0; i < listComm.size(); i++) {

                GetSetPortComm portfolio = listComm.get(i);

                double px = (portfolio.getTrxprice());
                double expo = (portfolio.getExposurevalue());

                // The same lot figure scales both the values and the today's figure further down.
                double lot = portfolio.getLotC();
                double purFuture = Math.abs(px);

                double ltp = 0;
                if (!portfolio.getLtp().equals("")) {
                    ltp = Double.parseDouble(portfolio.getLtp());
                }

                double prevClose = 0;
                if (!portfolio.getClosePrc().equals("")) {
                    prevClose = Double.parseDouble(portfolio.getClosePrc());
                }

                double ltpValue;
                double clsValue;
                // Short options use the strike-based value for the overall figure and the
                // portfolio value. Today's figure below ignores ltpValue and clsValue.
                if (portfolio.getInstType().equalsIgnoreCase("opt") && portfolio.getFnoType().equalsIgnoreCase("short")) {
                    double strike = 0.0;
                    if (!portfolio.getStrikePrice().equals("")) {
                        strike = Double.parseDouble(portfolio.getStrikePrice());
                    }
                    if (portfolio.getOptType().equalsIgnoreCase("pe")) {
                        double reu = strike + ltp;
                        double reuC = strike + prevClose;
                        ltpValue = reu * lot;
                        clsValue = reuC * lot;
                    } else {
                        double reu = strike - ltp;
                        double reuC = strike - prevClose;

                        ltpValue = reu * lot;
                        clsValue = reuC * lot;
                    }
                } else {
                    ltpValue = portfolio.getLotC() * ltp;

                    double lotPP = portfolio.getLotC();
                    clsValue = lotPP * prevClose;
                }

                // Invested and portfolio value are absolute sums, and the overall figure keeps its
                // sign.
                investValue += Math.abs(expo);
                ogl += (ltpValue - expo);
                // Today's gain/loss is taken from the price change times lots
                plnl += (ltp - prevClose) * lot;
                portValue += Math.abs(clsValue);
                mtmValue += Math.abs(ltpValue);
            }

            // A zero denominator leaves the percentage at 0.0, shown as "(0.00%)".
            double POGLEq = 0.0;
            if (investValue != 0.0) {
                POGLEq = (ogl / investValue) * 100;
            }

            double PTGLEq = 0.0;
            if (portValue != 0.0) {
                PTGLEq = (plnl / portValue) * 100;
            }

            tvInvestComm.setText(ndf.format(investValue) + "");
            tvPortValueComm.setText(ndf.format(portValue) + "");
            tvOGLComm.setText(ndf.format(ogl) + "");
            tvTGLComm.setText(ndf.format(plnl) + "");

            tvPTGLComm.setText("(" + df.format(PTGLEq) + "%)");
            tvPOGLComm.setText("(" + df.format(POGLEq) + "%)");

            if (ogl > 0.0) {
                tvOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (ogl < 0.0) {
                tvOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPOGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (plnl > 0.0) {
                tvTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (plnl < 0.0) {
                tvTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPTGLComm.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * After a one-second delay, and only once at least two touchline updates have arrived, this
     * resets the resolver counters and reruns createMap. The spinner is stopped after the delay in
     * every case.
     */
    @Override
    public void onRefresh() {
        try {
            swipe_port.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // count is never reset, so after the first two updates every later
                    // pull-to-refresh rebuilds the maps.
                    if (count >= 2) {
                        countMap = 0;
                        totalMap = 4;
                        createMap();
                    }
                    // Runs on the UI thread because the runnable is posted to the swipe layout's
                    // view.
                    swipe_port.setRefreshing(false);
                }
            }, 1000);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets the six equity column titles and binds the equity page's views into the fragment
     * fields. The header click target is this fragment, whose onColClick does nothing.
     */
    private void populateEquity(View view) {
        try {
            ColHeads heads = new ColHeads(view.findViewById(R.id.colHeadEQ), -1, this);
            heads.setHeaderText(0, getString(R.string.company_name));
            heads.setHeaderText(1, getString(R.string.ltp_caps));
            heads.setHeaderText(2, "Overall G/L(%)");
            heads.setHeaderText(3, getString(R.string.qty));
            heads.setHeaderText(4, "Chng in amt(%)");
            heads.setHeaderText(5, "Today's G/L(%)");

            // The loading view doubles as the empty-list message in callEquity and is hidden by
            // fillEq.
            tvLoadEq = (TextView) view.findViewById(R.id.tvLoadEq);

            tvInvestEQ = (TextView) view.findViewById(R.id.tvInvestEQ);
            tvPortValueEQ = (TextView) view.findViewById(R.id.tvPortValueEQ);
            tvOGLEQ = (TextView) view.findViewById(R.id.tvOGLEQ);
            tvPOGLEQ = (TextView) view.findViewById(R.id.tvPOGLEQ);
            tvTGLEQ = (TextView) view.findViewById(R.id.tvTGLEQ);
            tvPTGLEQ = (TextView) view.findViewById(R.id.tvPTGLEQ);

            tvReportEq = (TextView) view.findViewById(R.id.tvReportEq);

            rvPortEquity = (RecyclerView) view.findViewById(R.id.rvPortEquity);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Binds the derivative page's column titles and views. The summary views here are written by
     * calculateDeri.
     */
    private void populateDerivative(View view) {
        try {
            ColHeads heads = new ColHeads(view.findViewById(R.id.colHeadP), -1, this);
            heads.setHeaderText(0, "Contract Name");
            heads.setHeaderText(1, getString(R.string.ltp_caps));
            heads.setHeaderText(2, "Overall MTM");
            heads.setHeaderText(3, getString(R.string.qty));
            heads.setHeaderText(4, "Chng in amt(%)");
            heads.setHeaderText(5, "Today's MTM");

            rvPortDeri = (RecyclerView) view.findViewById(R.id.rvPortDeri);

            tvLoadDeri = (TextView) view.findViewById(R.id.tvLoadDeri);
            tvInvestDeri = (TextView) view.findViewById(R.id.tvInvestDeri);
            tvPortValueDeri = (TextView) view.findViewById(R.id.tvPortValueDeri);
            tvOGLDeri = (TextView) view.findViewById(R.id.tvOGLDeri);
            tvPOGLDeri = (TextView) view.findViewById(R.id.tvPOGLDeri);
            tvTGLDeri = (TextView) view.findViewById(R.id.tvTGLDeri);
            tvPTGLDeri = (TextView) view.findViewById(R.id.tvPTGLDeri);

            tvReportDeri = (TextView) view.findViewById(R.id.tvReportDeri);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Binds the commodity page's column titles and views. The quantity column is titled
     * "Qty/Lots", matching calculateComm's use of the lot multiplier.
     */
    private void populateComm(View view) {
        try {
            ColHeads heads = new ColHeads(view.findViewById(R.id.colHeadP), -1, this);
            heads.setHeaderText(0, "Contract Name");
            heads.setHeaderText(1, getString(R.string.ltp_caps));
            heads.setHeaderText(2, "Overall MTM");
            heads.setHeaderText(3, "Qty/Lots");
            heads.setHeaderText(4, "Chng in amt(%)");
            heads.setHeaderText(5, "Today's MTM");

            tvLoadComm = (TextView) view.findViewById(R.id.tvLoadComm);

            rvPortComm = (RecyclerView) view.findViewById(R.id.rvPortComm);

            tvInvestComm = (TextView) view.findViewById(R.id.tvInvestComm);
            tvPortValueComm = (TextView) view.findViewById(R.id.tvPortValueComm);
            tvTGLComm = (TextView) view.findViewById(R.id.tvTGLComm);
            tvPTGLComm = (TextView) view.findViewById(R.id.tvPTGLComm);
            tvOGLComm = (TextView) view.findViewById(R.id.tvOGLComm);
            tvPOGLComm = (TextView) view.findViewById(R.id.tvPOGLComm);

            tvReportComm = (TextView) view.findViewById(R.id.tvReportComm);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Binds the currency page's column titles and views. The four amount views are also put into
     * the selected state.
     */
    private void populateCurr(View view) {
        try {
            ColHeads heads = new ColHeads(view.findViewById(R.id.colHeadP), -1, this);
            heads.setHeaderText(0, "Contract Name");
            heads.setHeaderText(1, getString(R.string.ltp_caps));
            heads.setHeaderText(2, "Overall MTM");
            heads.setHeaderText(3, "Qty");
            heads.setHeaderText(4, "Chng in amt(%)");
            heads.setHeaderText(5, "Today's MTM");

            tvLoadCurr = (TextView) view.findViewById(R.id.tvLoadCurr);

            rvPortCurr = (RecyclerView) view.findViewById(R.id.rvPortCurr);

            tvInvestCurr = (TextView) view.findViewById(R.id.tvInvestCurr);
            tvPortValueCurr = (TextView) view.findViewById(R.id.tvPortValueCurr);
            tvOGLCu = (TextView) view.findViewById(R.id.tvOGLCu);
            tvPOGLCu = (TextView) view.findViewById(R.id.tvPOGLCu);
            tvTGLCu = (TextView) view.findViewById(R.id.tvTGLCu);
            tvPTGLCu = (TextView) view.findViewById(R.id.tvPTGLCu);

            tvReportCurr = (TextView) view.findViewById(R.id.tvReportCurr);

            tvInvestCurr.setSelected(true);
            tvPortValueCurr.setSelected(true);
            tvOGLCu.setSelected(true);
            tvTGLCu.setSelected(true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills the equity page when it is instantiated. It wires the report link to a "Coming Soon"
     * dialog, shows the no-data message for an empty list, or else computes the same summary
     * figures as calculateEQ and builds the list adapter. Any change to the equity figures has to
     * be made in both methods.
     */
    private void callEquity() {
        try {
            tvReportEq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StatUI(getActivity()).createOneBtnDialog(false, "Coming Soon").show();
                }
            });

            // An empty list leaves the summary views unwritten and the adapter null.
            if (listEQ == null || listEQ.size() == 0) {
                tvLoadEq.setText(getString(R.string.looks_like_no_data));
                tvLoadEq.setVisibility(View.VISIBLE);
                return;
            }

            double prevCl = 0.0;
            double pval = 0.0;
            double plnl = 0.0;
            double ogl = 0.0;

            for (int i = 0; i < listEQ.size(); i++) {
                GetSetPortfolio portfolio = listEQ.get(i);

                double newQty = Math.abs(portfolio.getOsunits());

                double ltp = 0;
                if (!portfolio.getLtp().equals("")) {
                    ltp = Double.parseDouble(portfolio.getLtp());
                }

                double prevClose = 0;
                if (!portfolio.getClosePrc().equals("")) {
                    prevClose = Double.parseDouble(portfolio.getClosePrc());
                }

                prevCl += (prevClose * newQty);

                double c = (ltp - prevClose);
                double ccc = c * portfolio.getOsunits();
                plnl += ccc;
                ogl += Math.abs(portfolio.getPurVal());

                pval += (ltp * newQty);
            }

            double TGLEq = pval - ogl;
            double PTGLEq = 0.0;
            if (ogl != 0.0) {
                PTGLEq = (TGLEq / ogl) * 100;
            }

            double POGLEq = 0.0;
            if (prevCl != 0.0) {
                POGLEq = (plnl / prevCl) * 100;
            }

            tvInvestEQ.setText(ndf.format(ogl) + "");
            tvPortValueEQ.setText(ndf.format(pval) + "");
            tvOGLEQ.setText(ndf.format(TGLEq) + "");
            tvTGLEQ.setText(ndf.format(plnl) + "");

            tvPTGLEQ.setText("(" + df.format(POGLEq) + "%)");
            tvPOGLEQ.setText("(" + df.format(PTGLEq) + "%)");

            if (TGLEq > 0.0) {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (TGLEq < 0.0) {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPOGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (plnl > 0.0) {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            } else if (plnl < 0.0) {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                tvTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvPTGLEQ.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // The adapter is built only after the summary is written, so the list appears together
            // with its totals.
            fillEq();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Wraps the current equity list in a new adapter with a vertical layout and hides the loading
     * message. updateEq calls it when no adapter exists yet.
     */
    private void fillEq() {
        try {
            adapter = new ILBA_PortEquity(getActivity(), listEQ);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPortEquity.setLayoutManager(manager);
            rvPortEquity.setAdapter(adapter);
            tvLoadEq.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills the derivative page, computing its summary before building the list, or shows the
     * no-data message for an empty list.
     */
    private void callDerivative() {
        try {
            tvReportDeri.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StatUI(getActivity()).createOneBtnDialog(false, "Coming Soon").show();
                }
            });

            if (listDeri == null || listDeri.size() == 0) {
                tvLoadDeri.setText(getString(R.string.looks_like_no_data));
                tvLoadDeri.setVisibility(View.VISIBLE);
                return;
            }
            // Runs against the derivative views just bound by populateDerivative, using whatever
            // ids and prices the resolver has already stored.
            calculateDeri();

            fillDeri();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void fillDeri() {
        try {
            adapterDeri = new ILBA_PortDeri(getActivity(), listDeri);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPortDeri.setLayoutManager(manager);
            rvPortDeri.setAdapter(adapterDeri);
            tvLoadDeri.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills the currency page the same way: summary first, then the list, or the no-data message
     * when empty.
     */
    private void callCurr() {
        try {
            tvReportCurr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StatUI(getActivity()).createOneBtnDialog(false, "Coming Soon").show();
                }
            });

            if (listCurr == null || listCurr.size() == 0) {
                tvLoadCurr.setText(getString(R.string.looks_like_no_data));
                tvLoadCurr.setVisibility(View.VISIBLE);
                return;
            }
            calculateCurr();

            fillCurr();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void fillCurr() {
        try {
            adapterCurr = new ILBA_PortCurr(getActivity(), listCurr);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPortCurr.setLayoutManager(manager);
            rvPortCurr.setAdapter(adapterCurr);
            tvLoadCurr.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills the commodity page the same way: summary first, then the list, or the no-data message
     * when empty.
     */
    private void callComm() {
        try {
            tvReportComm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StatUI(getActivity()).createOneBtnDialog(false, "Coming Soon").show();
                }
            });

            if (listComm == null || listComm.size() == 0) {
                tvLoadComm.setText(getString(R.string.looks_like_no_data));
                tvLoadComm.setVisibility(View.VISIBLE);
                return;
            }

            calculateComm();

            fillComm();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Wraps the current commodity list in a new adapter with a vertical layout, and hides the
     * loading message.
     */
    private void fillComm() {
        try {
            adapterComm = new ILBA_PortComm(getActivity(), listComm);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPortComm.setLayoutManager(manager);
            rvPortComm.setAdapter(adapterComm);
            tvLoadComm.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onColClick(int flag, boolean asc) {

    }

    /**
     * The segment lists come from StatMethod in init and createMap, so these PortfolioP list
     * callbacks are left empty.
     */
    @Override
    public void successPortEQList(ArrayList<GetSetPortfolio> list) {

    }

    @Override
    public void successPortDeriList(List<GetSetPortDeri> list) {

    }

    @Override
    public void successPortCurrList(List<GetSetPortCurr> list) {

    }

    @Override
    public void successPortCommList(List<GetSetPortComm> list) {

    }

    /**
     * PortfolioP's answer to the sendISINDetail call in getISIN. readFetchScripCode maps the reply
     * onto the equity holdings and counts the equity segment.
     */
    @Override
    public void successISINResult(JSONArray array) {
        try {
            readFetchScripCode(array);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void refreshData(JSONArray jsonArray) {

    }

    /**
     * Only page selection matters here. It keeps currPage in step with the visible tab and replays
     * the stored touchline map onto that page.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            try {
                list = new ArrayList<>();
                // refreshData reads currPage to decide which segment an update touches, so this
                // has to be set before updateData.
                currPage = i;
                updateData();

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Registers the row-action receiver through StatMethod for action "Portfolio". onResume calls
     * it, and unRegReceiver undoes it in onPause.
     */
    private void regReceiver() {
        try {
            StatMethod.registerAppReceiver(getActivity(), portfolio, new IntentFilter("Portfolio"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unregisters through the activity. If the activity is gone or the receiver was never
     * registered, the call throws and is logged.
     */
    private void unRegReceiver() {
        try {
            getActivity().unregisterReceiver(portfolio);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Delivered on the main thread while the fragment is between onResume and onPause. The text
     * "SuccessPortResult", in any letter case, reruns init with isNew true, which builds the pages
     * and skips the fetch branch. Other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPortfolioResponse(String str) {
        try {
            if (str.equalsIgnoreCase("SuccessPortResult")) {
                init(true);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Gives the price direction stored on each row: 1 when the new price is higher, -1 when lower
     * and 0 when equal. For example, 100 to 101 gives 1, and 0.0 to 0.0 gives 0.
     */
    private int compareData(double oldValue, double newValue) {
        if (oldValue < newValue) {
            return 1;
        } else if (oldValue > newValue) {
            return -1;
        } else {
            return 0;
        }
    }
}
