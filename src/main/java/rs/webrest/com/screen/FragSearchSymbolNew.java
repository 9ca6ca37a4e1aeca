/*
 * Runs a symbol-search screen. Text typed into the autocomplete box goes to a SearchResultsP
 * adapter, and that adapter calls back with results or error signals. The results are split by
 * instrument type into per-tab lists and shown in a five-page ViewPager. While the box is empty,
 * the current tab instead shows recent or favourite symbols from the persisted AppVar object,
 * filtered by the tab's asset type. Scrolling the pager sets assType and points the shared
 * rvSearchSS, viewSwitchLoad and tvloadSS fields at that tab's views, so the display methods write
 * to whichever tab is current. Item actions from ILBA_SSNew open trading, quote or chart screens,
 * or fetch watchlist names over a POST and add the symbol to the chosen watchlist.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_SSNew;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.PermissionUtil;

/**
 * Acts as the listener for three sources: taps on the header, favourites and clear views; search
 * callbacks from SearchResultsP; and per-row actions from the ILBA_SSNew list adapter.
 */
public class FragSearchSymbolNew extends Fragment implements View.OnClickListener, SearchResultsP.SearchResultsI, ILBA_SSNew.ILBA_SSNewI {

    /**
     * Passed unchanged as the last argument whenever an ILBA_SSNew adapter is built, for both
     * recent lists and search results.
     */
    public String from = "search";
    public Animation fromsmall;
    /**
     * Kept as a field so that finalMethod can dismiss a dialog that is still showing before it
     * builds a new one.
     */
    public AlertDialog aDialog;
    Unbinder unbinder;
    @BindView(R.id.actvSS)
    AutoCompleteTextView ACTV;
    @BindView(R.id.imgclearSS)
    TextView imgclearSS;
    @BindView(R.id.tabSearch)
    TabLayout tabSearch;
    @BindView(R.id.viewPagerSearch)
    ViewPager viewPagerSearch;
    @BindView(R.id.tvHeaderSS)
    TextView tvHeaderSS;
    @BindView(R.id.tvFavSSNew)
    TextView tvFavSSNew;
    @BindView(R.id.viewFavSSNew)
    View viewFavSSNew;
    @BindView(R.id.viewRecentSSNew)
    View viewRecentSSNew;
    private AppVar appObj;
    private AppVarHandler handler;
    /**
     * Asset filter of the current tab. onPageScrolled sets it to "all", "equity", "fno", "curr" or
     * "comm", and both showRecentList and showList switch on it to choose which symbols to
     * display.
     */
    private String assType = "all";
    private String fnoType = "";
    private ScheduledExecutorService tlThreadSvc;
    private String exp = "1";
    /**
     * Views for each pager page, indexed by page position: 0 all, 1 equity, 2 fno, 3 currency, 4
     * commodity. Note that currency is 3 and commodity is 4, which matches instantiateItem and
     * onPageScrolled.
     */
    private RecyclerView rvSearchSS0, rvSearchSS1, rvSearchSS2, rvSearchSS3, rvSearchSS4;
    private TextView tvloadSS0, tvloadSS1, tvloadSS2, tvloadSS3, tvloadSS4;
    private ViewSwitcher viewSwitchLoad0, viewSwitchLoad1, viewSwitchLoad2, viewSwitchLoad3, viewSwitchLoad4;
    /**
     * showList holds the raw results of the last search, and showListAll through showListCurr are
     * its per-tab partitions. mainList and recentList hold the reversed stored map and its
     * filtered view for the recent and favourite display.
     */
    private ArrayList<GetSetSymbol> showList, showListAll, showListEquity, showListFNO,
            showListCom, showListCurr, mainList, recentList;
    private int count = 0;
    /**
     * Trimmed contents of the search box, written by the text watcher. An empty value means the
     * screen is in recent-list mode rather than showing search results.
     */
    private String text = "";
    /**
     * When true, showSearchResults fills only the equity partition and leaves the other tabs
     * empty.
     */
    private boolean isSIP = false;
    private boolean isBasket = false;
    private PermissionUtil utilObj;
    private SpeechRecognizer speech = null;
    private String TAG = "screen.ScripDetail";
    private int spPos = 0;
    private Dialog dialog;
    private ILBA_SSNew adapter = null;
    /**
     * Aliases to the current tab's views. They stay null until onPageScrolled or showList assigns
     * them, so showRecentList, notifyAdapter and showError depend on a tab having been selected
     * first.
     */
    private RecyclerView rvSearchSS = null;
    private ViewSwitcher viewSwitchLoad = null;
    private TextView tvloadSS = null;
    private String segment = "All";
    private List<String> dateList;
    private boolean isFirstAdd = false;
    private String userID = "", tokenID = "";
    /**
     * Watchlist names cached after the first successful fetch. While it is null, each add action
     * fetches the names from the server again.
     */
    private ArrayList<String> nameList;
    private Spinner spWatchName;
    private String currWatchName = "";
    private boolean isRecent = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_symbol_new, null);
        // The bind must happen here so that the @BindView fields exist before onActivityCreated
        // runs init, which uses ACTV, tabSearch and viewPagerSearch.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null){
                return;
            }
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The "from" argument only picks the header title: "chartist" (any case) shows the
                // chartist title, and every other value shows the search title.
                String frommove = bundle.getString("from");
                if (!frommove.equalsIgnoreCase("") && frommove.equalsIgnoreCase("chartist")) {
                    ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.chartist));
                } else {
                    ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.search_symbol));
                }
            } else {
                ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.search_symbol));
            }
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
            // init runs after the host activity exists, because it changes header views that
            // belong to the activity rather than to this fragment.
            init();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void init() {
        if (getActivity() == null){
            return;
        }
        // Both preferences are read using the preference name as the key as well.
        userID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        tokenID = StatMethod.getStrPref(getActivity(), StatVar.token_Pref, StatVar.token_Pref);

        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
        // The info icon shows the fixed usage tips in the dialog built by finalMethod.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalMethod("1.\tKindly Search with minimum of 3 characters.\n\n2.\tClick on (+) icon to add scrip to desired watchlist.\n\n3.\tPost adding the scrip, It will be displayed in the selected watchlist.\n\n4.\tIf the client is Inactive in any Exchange or Segment, The Scrip/Contract of that specific Exchange or Segment will not be added to the watchlist.\n\n5.\tIn case of option contract, search result will display current month option contract only. For near & far month contract keyword need to be entered as Symbol, month ,option type & strike price. \n\nExample\n\n- Nifty AUG PE 11000\n\n- Nifty AUG CE 11000");
            }
        });
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        StatMethod.sendScreenName(getActivity(), getString(R.string.search));
        getActivity().findViewById(R.id.rlMenuSS).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null){
                    return;
                }
                getActivity().onBackPressed();
            }
        });
        // The adapter builds one page per entry of the newSearch string array, and those entries
        // also become the tab titles.
        CustomAdapter customAdapter = new CustomAdapter(getActivity());
        viewPagerSearch.setAdapter(customAdapter);
        viewPagerSearch.setCurrentItem(0);
        PageSelectorMain pageSelectorMain = new PageSelectorMain();
        pageSelectorMain.onPageSelected(0);
        // onPageSelected on this listener is empty, so tab switching is driven by onPageScrolled,
        // which the ViewPager calls while a page is being scrolled into place.
        viewPagerSearch.addOnPageChangeListener(pageSelectorMain);
        // Links the tab strip to the pager, so tab labels come from getPageTitle and tapping a tab
        // moves the pager.
        tabSearch.setupWithViewPager(viewPagerSearch);
        StatMethod.disableCopyPasteACTV(ACTV);
        handler = new AppVarHandler(getActivity());
        // Loads the persisted AppVar. When no stored object is read, a fresh one is used so that
        // later reads of recentMap and favMap have an object to work on.
        appObj = handler.readObject(StatVar.fileName);
        if (appObj == null) {
            appObj = new AppVar();
        }
        // Pruning of expired recents happens before anything is listed, so the first recent
        // display does not show lapsed contracts.
        checkExpiryAll();
        if (assType.equals("equity")) {
            ACTV.setHint("Enter Scrip");
        } else if (assType.equals("COMM")) {
            ACTV.setHint("Enter Index/Stock");
        }

        // Only afterTextChanged does work. An empty box switches back to recents for the current
        // tab; any text hides the recent and favourite toggles and relabels the header. The
        // results themselves arrive later through showSearchResults.
        ACTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                text = ACTV.getText().toString().trim();
                if (text.equalsIgnoreCase("")){
                    isRecent = true;

                    tvHeaderSS.setText("Recent Search");
                    showRecentList(1);
                } else {
                    isRecent = false;
                    tvFavSSNew.setVisibility(View.GONE);
                    viewRecentSSNew.setVisibility(View.GONE);
                    tvHeaderSS.setText("Search Results");
                    tvHeaderSS.setGravity(Gravity.LEFT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The search adapter is created with the assType and fnoType values current at this
        // moment, "all" and "" unless changed earlier, and receives this fragment as its callback.
        SearchResultsP searchResultsP = new SearchResultsP(this, getActivity(), assType, fnoType);
        ACTV.setAdapter(searchResultsP);
        imgclearSS.setOnClickListener(this);
        tvHeaderSS.setOnClickListener(this);
        tvFavSSNew.setOnClickListener(this);
        // The simulated click goes through onClick to showRecentList(1), so the recent list is
        // shown as soon as the screen opens.
        tvHeaderSS.performClick();
    }

    /**
     * Shows msg in a one-button dialog built from the dynamic_dialog layout. Any earlier instance
     * still on screen is dismissed first, so only one is open at a time.
     */
    public void finalMethod(String msg) {
        if (aDialog != null) {
            if (aDialog.isShowing()) {
                aDialog.dismiss();
            }
        }
        fromsmall = AnimationUtils.loadAnimation(getActivity(), R.anim.fromsmall);
        aDialog = new AlertDialog.Builder(getActivity()).create();
        // In the platform Dialog, enabling cancel-on-touch-outside also makes the dialog
        // cancelable again, so back and outside taps can still close it.
        aDialog.setCancelable(false);
        aDialog.setCanceledOnTouchOutside(true);
        // The window feature has to be requested before the dialog is shown, and show is only
        // called at the end of this method.
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        aDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        aDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = aDialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.dynamic_dialog, null);
        RelativeLayout rvAlertAnimation = (RelativeLayout) view.findViewById(R.id.rvAlertAnimation);
        TextView tvMainMsg = (TextView) view.findViewById(R.id.tvMainMsg);
        ImageView imgCancelDialog = (ImageView) view.findViewById(R.id.ivCancelDM);
        TextView tvOkGotIt = (TextView) view.findViewById(R.id.tvOkGotIt);
        tvMainMsg.setText(msg);
        // Only the "got it" text has a click handler; it closes the dialog held in the field.
        tvOkGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });

        aDialog.setView(view);
        aDialog.show();
    }

    // Show Recent and Favourites
    private void showRecentList(int listType) {
        // listType 1 selects the recent map and 2 selects the favourites map. It also sets which
        // toggle underline is marked selected. Any other value leaves the map as a new, empty map.
        try {
            tvFavSSNew.setVisibility(View.VISIBLE);
            viewRecentSSNew.setVisibility(View.VISIBLE);
            tvHeaderSS.setGravity(Gravity.CENTER);
            if (listType == 1) {
                viewRecentSSNew.setSelected(true);
                viewFavSSNew.setSelected(false);
            } else if (listType == 2) {
                viewRecentSSNew.setSelected(false);
                viewFavSSNew.setSelected(true);
            }
            HashMap<String, GetSetSymbol> hashmap = new HashMap();
            if (listType == 1) {
                hashmap = appObj.recentMap;
            } else if (listType == 2) {
                hashmap = appObj.favMap;
            }
            // When the chosen map is missing or empty, the current tab is cleared through
            // notifyAdapter with an empty list.
            if (hashmap == null || hashmap.size() == 0) {
                notifyAdapter(new ArrayList());
            }
            // When the stored map is the LinkedHashMap that checkExpiry writes, values come back
            // in insertion order, so reversing them puts the most recently added symbol first.
            Collection<GetSetSymbol> values = hashmap.values();
            mainList = new ArrayList<>(values.size());
            mainList.addAll(values);
            Collections.reverse(mainList);

            recentList = new ArrayList<>();
            for (int i = 0; i < mainList.size(); i++) {
                GetSetSymbol obj = mainList.get(i);
                String inst = obj.getInst();
                String seg = obj.getSeg();

                // Keeps only symbols that belong to the current tab. Index futures and options
                // (FUTIDX, OPTIDX) count as fno unless their segment is "m", in which case they
                // count as comm. For example, OPTIDX with segment "D" appears under fno, and
                // OPTIDX with segment "m" appears under comm.
                switch (assType) {
                    case "all":
                        recentList.add(obj);
                        break;
                    case "equity":
                        if (inst.equalsIgnoreCase("equity")) {
                            recentList.add(obj);
                        }
                        break;
                    case "fno":
                        if (inst.startsWith("FUTSTK") ||
                                (inst.startsWith("FUTIDX") && !seg.equalsIgnoreCase("m")) ||
                                inst.startsWith("OPTSTK") ||
                                (inst.startsWith("OPTIDX") && !seg.equalsIgnoreCase("m"))) {
                            recentList.add(obj);
                        }
                        break;
                    case "comm":
                        if (inst.startsWith("FUTCOM") || inst.startsWith("OPTFUT") || inst.startsWith("OPTCOM") ||
                                (inst.startsWith("FUTIDX") && seg.equalsIgnoreCase("m"))
                                || (inst.startsWith("OPTIDX") && seg.equalsIgnoreCase("m"))) {
                            recentList.add(obj);
                        }
                        break;
                    case "curr":
                        if (inst.startsWith("FUTCUR") || inst.startsWith("OPTCUR")) {
                            recentList.add(obj);
                        }
                        break;
                }
            }

            // An empty filtered list shows a message in the current tab's switcher instead of
            // building an adapter, and the text differs for recents and favourites.
            if (recentList.size() == 0) {
                if (listType == 1) {
                    tvloadSS.setText("No Recents");
                    viewSwitchLoad.setDisplayedChild(1);
                } else {
                    tvloadSS.setText("No Favourites");
                    viewSwitchLoad.setDisplayedChild(1);
                }

            } else {
                notifyAdapter(recentList);
            }

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Replaces the current tab's list with a new ILBA_SSNew adapter, posted to the UI thread. The
     * runnable checks the activity again because the fragment may have been detached before it
     * ran.
     */
    private void notifyAdapter(final ArrayList<GetSetSymbol> recentList) {
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getActivity() == null){
                        return;
                    }
                    // An empty list shows the generic no-data text and leaves the old adapter
                    // attached but hidden behind the switcher.
                    if (recentList.size() == 0) {
                        tvloadSS.setText(getActivity().getString(R.string.no_data));
                        viewSwitchLoad.setDisplayedChild(1);
                        return;
                    }
                    boolean isCommodity = false;
                    if (assType.equalsIgnoreCase("COMM")) {
                        isCommodity = true;
                    }
                    rvSearchSS.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The third constructor flag is true here for recent and favourite lists,
                    // while showList passes false for search results.
                    adapter = new ILBA_SSNew(getActivity(), recentList, FragSearchSymbolNew.this, true, true, from);
                    // The old adapter is detached before the new one is attached, so the list
                    // rebinds from scratch.
                    rvSearchSS.setAdapter(null);
                    rvSearchSS.setAdapter(adapter);
                    viewSwitchLoad.setDisplayedChild(0);
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        });
    }

    /**
     * Each populate method stores the three views of one inflated page in its numbered fields. The
     * same three view ids exist on every page because all five pages inflate the same layout.
     */
    private void populateCommodity(View view) {
        tvloadSS4 = (TextView) view.findViewById(R.id.tvloadSS);
        rvSearchSS4 = (RecyclerView) view.findViewById(R.id.rvSearchSS);
        viewSwitchLoad4 = (ViewSwitcher) view.findViewById(R.id.viewSwitchLoad);
    }

    private void populateCurrency(View view) {
        tvloadSS3 = (TextView) view.findViewById(R.id.tvloadSS);
        rvSearchSS3 = (RecyclerView) view.findViewById(R.id.rvSearchSS);
        viewSwitchLoad3 = (ViewSwitcher) view.findViewById(R.id.viewSwitchLoad);
    }

    private void populateFNO(View view) {
        tvloadSS2 = (TextView) view.findViewById(R.id.tvloadSS);
        rvSearchSS2 = (RecyclerView) view.findViewById(R.id.rvSearchSS);
        viewSwitchLoad2 = (ViewSwitcher) view.findViewById(R.id.viewSwitchLoad);
    }

    private void populateEquity(View view) {
        tvloadSS1 = (TextView) view.findViewById(R.id.tvloadSS);
        rvSearchSS1 = (RecyclerView) view.findViewById(R.id.rvSearchSS);
        viewSwitchLoad1 = (ViewSwitcher) view.findViewById(R.id.viewSwitchLoad);
    }

    private void populateAll(View view) {
        tvloadSS0 = (TextView) view.findViewById(R.id.tvloadSS);
        rvSearchSS0 = (RecyclerView) view.findViewById(R.id.rvSearchSS);
        viewSwitchLoad0 = (ViewSwitcher) view.findViewById(R.id.viewSwitchLoad);
    }


    /**
     * Removes expired derivative contracts from the recent map and saves the result. Equity
     * entries (segment "E") are never checked. An expiry strictly before today's midnight is
     * dropped, so a contract that expires today is kept.
     */
    private void checkExpiry(boolean callSync) {
        HashMap<String, GetSetSymbol> hashmap = null;
        if (callSync) {
            if (appObj.recentMap == null || appObj.recentMap.size() == 0) {
                return;
            }
            hashmap = appObj.recentMap;
        }
        // listObj is only read while queList is edited. Both hold the values in the same order, so
        // index i refers to the same symbol in each list.
        Collection<GetSetSymbol> values = hashmap.values();
        List<GetSetSymbol> listObj = new ArrayList<>(values.size());
        listObj.addAll(values);
        List<GetSetSymbol> queList = new ArrayList<>(values.size());
        queList.addAll(values);
        GetSetSymbol obj;
        // The reference time is today at 00:00:00.000, so only the date part counts when comparing
        // with the parsed expiry.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The loop runs from the end because removing index i from queList only shifts entries
        // after i, which have already been checked.
        for (int i = listObj.size() - 1; i >= 0; i--) {
            obj = listObj.get(i);
            if (!obj.getSeg().equals("E")) {
                String expDate = obj.getExpDate();
                // Expiry strings are parsed as a two-digit day, an English three-letter month and
                // a two-digit year. Locale.ENGLISH keeps month names parseable whatever the device
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                try {
                    Date expDateObj = sdf.parse(expDate);
                    if (expDateObj.compareTo(cal.getTime()) < 0) {
                        queList.remove(i);
                    }
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        }

        // The kept symbols are rebuilt into an insertion-ordered map keyed by getKey. If two
        // entries share a key, the later one replaces the earlier one.
        LinkedHashMap<String, GetSetSymbol> tempMap = new LinkedHashMap<>();
        for (int j = 0; j < queList.size(); j++) {
            obj = queList.get(j);
            tempMap.put(obj.getKey(), obj);
        }
        if (callSync) {
            appObj.recentMap = tempMap;
        }
        // The whole AppVar object is written back, including favourites and anything else it
        // holds, not only the pruned recent map.
        handler.writeObject(StatVar.fileName, appObj);
        // Only the day of the month is stored, and checkExpiryAll compares it with today's day of
        // the month. For example, a stored 5 matches the 5th of any month.
        int date_month_year = cal.get(Calendar.DATE);
        StatMethod.saveIntPrefs(getActivity(), StatVar.recentDate, StatVar.recentDate, date_month_year);
    }

    /**
     * Prunes recents at most once per day number. With no stored day it always prunes; otherwise
     * it prunes only when today's day of the month differs from the saved one.
     */
    private void checkExpiryAll() {
        boolean isDiffDay = true;
        if (StatMethod.hasPrefKey(getActivity(), StatVar.recentDate, StatVar.recentDate)) {
            int date = StatMethod.getIntPref(getActivity(), StatVar.recentDate, StatVar.recentDate);
            Calendar cal = Calendar.getInstance();
            int dateReal = cal.get(Calendar.DATE);
            if (dateReal == date) {
                isDiffDay = false;
            }
        }
        if (isDiffDay) {
            checkExpiry(true);
        }
    }

    /**
     * Returns true when results cannot be shown, meaning there is no activity or the fragment is
     * not visible. Every caller returns early on true.
     */
    private boolean isVisibleSS() {
        return (getActivity() == null || !isVisible());
    }

    @Override
    public void onClick(View v) {
        try {
            // Header tap shows recents and the favourites tap shows favourites, both filtered by
            // the current tab. Clearing the box triggers the text watcher, which also returns the
            // screen to recents.
            switch (v.getId()) {
                case R.id.tvHeaderSS:
                    showRecentList(1);
                    break;
                case R.id.tvFavSSNew:
                    showRecentList(2);
                    break;
                case R.id.imgclearSS:
                    ACTV.setText("");
                    text = "";
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a search request body as a JSON string with a fixed count of 50, request number 1,
     * the given exchange and instrument ids, and the user's text. A JSON failure is reported and
     * the partial object is returned.
     */
    private String createOptionScript(String userInput, int exch, int inst) {
        JSONObject json = new JSONObject();
        try {
            json.put("Count", 50);
            json.put("Exchid", exch);
            json.put("InstrumentId", inst);
            json.put("ReqNo", 1);
            json.put("Search", userInput);
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }
        return json.toString();
    }

    private void addToRequestQueue(Request request) {
        try {
            if (getActivity() == null){
                return;
            }
            // Every request is tagged with the same TAG string before it joins the
            // application-wide Volley queue kept by MyApplication.
            request.setTag(TAG);
            ((MyApplication) getActivity().getApplication()).getQueue().add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Adding to watchlist
    private void addtoWatchlist(GetSetSymbol obj) {
        // The first add fetches watchlist names and opens the picker from the response. Later adds
        // reuse the cached names and open the picker directly.
        if (nameList == null) {
            callWatchNames(obj);
        } else {
            createAddDialog(obj);
        }
    }

    /**
     * Shows a loading dialog and requests the user's watchlist names. The user id is sent as an
     * RSACrypto-encrypted JSON string in jData, with the stored key in jKey, and the session id
     * goes in the URL. On success it caches the names and opens the add dialog for getSetSymbol.
     */
    private void callWatchNames(final GetSetSymbol getSetSymbol) {
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
        dialog.show();
        String url = Url.omneUrl("MWList?jsessionid=" +
                StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));
        final String uid = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String encodedKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String encrypSring = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jKey", encodedKey);
        params.put("jData", encrypSring);
        Request wlis = new VolleyStringRequestJobject(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader is dismissed before the activity check, so it never stays on screen
                // when the response arrives late.
                dialog.dismiss();
                if (getActivity() == null){
                    return;
                }
                try {
                    String stat = response.getString("stat");
                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        // The error message is lowercased and trimmed before the switch, so
                        // "Session Expired " still matches "session expired". Messages that match
                        // no case show nothing.
                        String eMsg = response.getString("Emsg").toLowerCase().trim();
                        switch (eMsg) {
                            case "session expired":
                                StatMethod.sessionExpired(getActivity());
                                break;
                            case "not able to retrieve mwlist":
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist")
                                        .show();
                                break;
                            case "no_marketwatch":
                                AlertDialog.Builder builder = new StatUI(getActivity())
                                        .createTwoBtnDialog(true,
                                                "Looks like no watchlists have been created.\nWould you like to create one now?",
                                                "Yes",
                                                "No");
                                // When the server reports no watchlists, the user is offered the
                                // watchlist management screen.
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), Manage_Watchlist.class);
                                        // An empty name list is passed because the server reported
                                        // that no watchlists exist yet.
                                        intent.putExtra("nameList", new ArrayList<>());
                                        startActivity(intent);
                                    }
                                });
                                builder.create().show();
                                break;
                        }
                    } else if (stat.equalsIgnoreCase("ok")) {
                        try {
                            // "values" carries the names as a JSON array encoded inside a string,
                            // so it is parsed a second time below. A missing key throws into the
                            // outer catch, which shows the standard error.
                            String value = response.getString("values");
                            if (value == null || value.equals("")) {
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist")
                                        .show();
                                return;
                            }
                            try {
                                JSONArray jsonArray = new JSONArray(value);
                                if (jsonArray.length() == 0) {
                                    new StatUI(getActivity())
                                            .createOneBtnDialog(true, "Looks like no watchlists have been created yet!")
                                            .show();
                                    return;
                                }
                                // The list is built in a local variable and copied to the field
                                // only after every name has been read, so a parse failure leaves
                                // the cache null and the next add tries the fetch again.
                                ArrayList<String> nameList = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    nameList.add(jsonArray.getString(i));
                                }
                                FragSearchSymbolNew.this.nameList = nameList;
                                createAddDialog(getSetSymbol);
                            } catch (Exception e) {
                                dialog.dismiss();
                                showErrorW(getString(R.string.stdErrMsg));
                                StatMethod.sendCrashlytics(e);
                            }
                        } catch (Exception e) {
                            dialog.dismiss();
                            showErrorW(getString(R.string.stdErrMsg));
                        }
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    showErrorW(getString(R.string.stdErrMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors dismiss the loader first, then show the standard error
                // only while the activity still exists.
                dialog.dismiss();
                if (getActivity() == null){
                    return;
                }
                showErrorW(getString(R.string.stdErrMsg));
            }
        });
        addToRequestQueue(wlis);
    }

    private void regReceiver() {
        try {
            if (getActivity() == null){
                return;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegReceiver() {
        try {
            if (getActivity() == null){
                return;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // A new handler is made on each resume, but appObj is reloaded from storage only when
            // it is null, so the in-memory object is kept across resumes.
            handler = new AppVarHandler(getActivity());
            if (appObj == null) {
                appObj = handler.readObject(StatVar.fileName);
            }
            regReceiver();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            unRegReceiver();
            // Hides the soft keyboard so it does not stay open over the next screen.
            StatMethod.hideKeyboard(getActivity());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Showing dialog to add script
    private void createAddDialog(final GetSetSymbol obj) {
        // Shows a spinner of the cached watchlist names with an Add button. It preselects the name
        // stored in StatVar.watchname, and Add passes the selected name and obj to addScrip.
        try {
            if (getActivity() == null){
                return;
            }
            final AlertDialog.Builder builder = new StatUI(getActivity())
                    .createTwoBtnDialog(true, "Add to watchlist :", "", "Cancel");
            final AlertDialog dialog = builder.create();
            View view = dialog.getLayoutInflater().inflate(R.layout.dialog_watch_names, null);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_prod_dialog, nameList);
            adapter.setDropDownViewResource(R.layout.splist_white);
            spWatchName = (Spinner) view.findViewById(R.id.spWatchNameDWN);
            spWatchName.setAdapter(adapter);

            // This local shadows the field of the same name, so the field is neither read nor
            // changed here.
            String currWatchName = StatVar.watchname;
            if (currWatchName != null && !currWatchName.equals("")) {
                for (int i = 0; i < nameList.size(); i++) {
                    if (nameList.get(i).equalsIgnoreCase(currWatchName)) {
                        // indexOf returns the first name equal to this exact string, which is i
                        // unless the same name appears earlier. For example, names ["A","B"] with
                        // stored "b" select position 1.
                        int pos = nameList.indexOf(nameList.get(i));
                        spWatchName.setSelection(pos);
                    }
                }
            }
            dialog.setView(view);
            // The Add button is attached after create, replacing whatever positive button the
            // builder had.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reads from the spWatchName field, which this method reassigns each time it
                    // runs, so it always refers to the spinner in the dialog shown most recently.
                    String watchname = spWatchName.getSelectedItem().toString().trim();
                    addScrip(watchname, obj);
                }
            });
            dialog.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Add Scrip to watchlist
    private void addScrip(final String watchName, final GetSetSymbol obj) {
        // Sends one symbol to the named watchlist as an encrypted request and reports the outcome.
        // Results that arrive after the fragment is hidden are dropped.
        try {
            if (getActivity() == null){
                return;
            }
            String tradesym = obj.getSecID();
            // mWString has the form "EXCH|id". Equity uses the symbol's own exchange, segment D
            // always uses NFO and segment C always uses CDS. Other segments use the symbol's own
            // exchange when it is ncdex or mcx, and ncdex sends the trade symbol instead of the
            // security id. For example, segment "D" with security id "12345" gives "NFO|12345".
            // Any other case sends an empty string.
            String mWString = "";
            if (obj.getSeg().equalsIgnoreCase("E")) {
                mWString = obj.getExch() + "|" + tradesym;
            } else if (obj.getSeg().equalsIgnoreCase("D")) {
                mWString = "NFO|" + tradesym;
            } else if (obj.getSeg().equalsIgnoreCase("C")) {
                mWString = "CDS|" + tradesym;
            } else if (obj.getExch().equalsIgnoreCase("ncdex")) {
                tradesym = obj.getTradeSym();
                mWString = obj.getExch() + "|" + tradesym;
            } else if (obj.getExch().equalsIgnoreCase("mcx")) {
                mWString = obj.getExch() + "|" + tradesym;
            }
            String url = Url.omneUrl("AddMultiScripsToMW?jsessionid=" +
                    StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));
            String uid = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("mWString", mWString);
                json.put("MWname", watchName);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            String encodedKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            String encrypSring = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jKey", encodedKey);
            params.put("jData", encrypSring);

            Request addWatch = new VolleyStringRequestJobject(
                    Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Both callbacks drop the result once the fragment is no longer
                                // visible, so no dialog is shown over another screen.
                                if (getActivity() == null || !isVisible()){
                                    return;
                                }
                                String stat = response.getString("stat").trim();
                                if (stat.equalsIgnoreCase("Ok")) {
                                    String resultmsg = response.getString("Result").trim();
                                    // Only a Result of "success" shows a confirmation. An "Ok"
                                    // status with any other Result shows nothing.
                                    if (resultmsg.equalsIgnoreCase("success")) {
                                        String message = "'" + obj.getTradeSym() + "' added in '" + watchName + "' successfully!";
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                        builder.setTitle(null);
                                        builder.setMessage(message);
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                StatMethod.hideKeyboard(getActivity());
                                            }
                                        });
                                        // Stores the confirmation in the shared dialog field,
                                        // replacing the reference to the loading dialog from
                                        // callWatchNames.
                                        dialog = builder.create();
                                        dialog.show();
                                    }
                                } else if (stat.equalsIgnoreCase("Not_Ok")) {
                                    String emsg = response.getString("Emsg").trim();
                                    // Only an exact, case-insensitive "Session Expired" sends the
                                    // user to the session-expired flow. Any other message is shown
                                    // as it came from the server.
                                    if (emsg.equalsIgnoreCase("Session Expired")) {
                                        StatMethod.sessionExpired(getActivity());
                                    } else {
                                        showErrorW(emsg);
                                    }
                                }
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null || !isVisible()){
                        return;
                    }
                    showErrorW(getString(R.string.stdErrMsg));
                }
            });
            addToRequestQueue(addWatch);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Writes the message into the current tab through the alias fields, so it needs a tab to have
     * been selected first.
     */
    private void showError(String msg) {
        tvloadSS.setText(msg);
        viewSwitchLoad.setDisplayedChild(1);
    }

    /**
     * Unlike showError, this shows the message as a popup dialog instead of inside the tab.
     */
    private void showErrorW(String msg) {
        try {
            new StatUI(getActivity()).createOneBtnDialog(true, msg)
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles row actions from the list adapter. "trade" and "chart" store obj on the application
     * object as the current symbol before starting their screen, "snapquote" gets its intent from
     * StatMethod, and "add" starts the watchlist flow. Unknown action strings are ignored.
     */
    @Override
    public void sendSelectedObj(GetSetSymbol obj, String doType) {
        if (isVisibleSS()) {
            return;
        }
        StatMethod.hideKeyboard(getActivity());
        switch (doType) {
            case "trade":
                StatMethod.sendEvent(getActivity(), getString(R.string.search_symbol),
                        getString(R.string.trade));
                if (obj != null) {
                    ((MyApplication) getActivity().getApplication()).setGetSetSymbol(obj);
                }
                // Recents are saved through the shared appObj and handler just before the order
                // screen opens.
                StatMethod.saveRecent(getActivity(), appObj, handler);

                FBEvents.symbolSearch(getActivity(), obj, "trade");

                Intent intentKey = new Intent(getActivity(), PlaceOrder.class);
                intentKey.setAction("search");
                startActivity(intentKey);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case "add":
                addtoWatchlist(obj);
                break;

            case "snapquote":
                Intent intent = StatMethod.snapQuote(getActivity(), obj);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                FBEvents.symbolSearch(getActivity(), obj, "snapQuote");
                break;

            case "chart":
                Intent intentChart = new Intent(getActivity(), Chart.class);
                if (obj != null) {
                    ((MyApplication) getActivity().getApplication()).setGetSetSymbol(obj);
                }
                // The chart screen is started with the fixed extra which=4 and reads the symbol
                // that was just stored on the application object.
                intentChart.putExtra("which", 4);
                startActivity(intentChart);
                FBEvents.symbolSearch(getActivity(), obj, "Chart");
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (getActivity() == null){
                return;
            }
            // The keyboard is hidden only while the activity is still attached.
            StatMethod.hideKeyboard(getActivity());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Partitions a fresh result set by instrument type and then renders the current tab. All
     * results go to the all tab. The order of checks matters: index futures and options with
     * segment "m" fail the fno test and only then reach the commodity branch, which accepts any
     * FUTIDX or OPTIDX. Symbols that match no branch appear only in the all tab.
     */
    @Override
    public void showSearchResults(ArrayList<GetSetSymbol> results) {
        try {
            if (isVisibleSS()) {
                return;
            }
            showList = results;
            // Search counters and all five partitions are reset on every new result set, so stale
            // results from an earlier query never mix in.
            count = 0;
            showListAll = new ArrayList<>();
            showListEquity = new ArrayList<>();
            showListFNO = new ArrayList<>();
            showListCom = new ArrayList<>();
            showListCurr = new ArrayList<>();

            showListAll.addAll(showList);

            for (int i = 0; i < showList.size(); i++) {
                GetSetSymbol symbol = showList.get(i);
                String inst = symbol.getInst();
                String seg = symbol.getSeg();
                if (isSIP) {
                    if (inst.equalsIgnoreCase("equity")) {
                        showListEquity.add(symbol);
                    }
                } else {
                    if (inst.equalsIgnoreCase("equity")) {
                        showListEquity.add(symbol);
                    } else if (inst.startsWith("FUTSTK") ||
                            (inst.startsWith("FUTIDX") && !seg.equalsIgnoreCase("m")) ||
                            inst.startsWith("OPTSTK") ||
                            (inst.startsWith("OPTIDX") && !seg.equalsIgnoreCase("m"))) {
                        showListFNO.add(symbol);
                    } else if (inst.startsWith("FUTCUR") ||
                            inst.startsWith("OPTCUR")) {
                        showListCurr.add(symbol);
                    } else if (inst.startsWith("FUTCOM") || inst.startsWith("OPTFUT") || inst.startsWith("OPTCOM") ||
                            (inst.startsWith("FUTIDX") || (inst.startsWith("OPTIDX")))){
                        showListCom.add(symbol);
                    }
                }
            }
            // Renders only the tab named by assType; other tabs are rendered when onPageScrolled
            // switches to them.
            showList();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void showSearchOpt(ArrayList<String> arrSSR) {

    }

    @Override
    public void errorResults() {
        try {
            if (isVisibleSS()) {
                return;
            }
            showError(getString(R.string.looks_like_no_data));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void paramErrorResults() {
        try {
            if (isVisibleSS()) {
                return;
            }
            showError(getString(R.string.paramError));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void interentErrorResults() {
        try {
            if (isVisibleSS()) {
                return;
            }
            showError(getString(R.string.internetError));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Draws the partition that belongs to assType into that tab's views, or an empty-state
     * message. It also rebinds the alias fields and the segment label, which is used in the
     * not-found text.
     */
    private void showList() {
        try {
            // Without a result set nothing changes, which leaves whatever the tab already shows,
            // for example recents.
            if (showList == null || showList.size() == 0){
                return;
            }

            ArrayList<GetSetSymbol> dataList = new ArrayList<>();

            // An empty or single-space query clears the partition lists, since any results they
            // hold no longer match the box.
            if (text.equalsIgnoreCase(" ") || text.equalsIgnoreCase("")) {
                showList = null;
                showListFNO = null;
                showListEquity = null;
                showListCom = null;
                showListCurr = null;
            }

            // Each case rebinds the alias fields to the chosen tab's views and copies that tab's
            // partition into dataList.
            switch (assType) {
                case "all":
                    rvSearchSS = rvSearchSS0;
                    viewSwitchLoad = viewSwitchLoad0;
                    tvloadSS = tvloadSS0;
                    segment = "All";
                    dataList.addAll(showListAll);
                    break;
                case "equity":
                    rvSearchSS = rvSearchSS1;
                    viewSwitchLoad = viewSwitchLoad1;
                    tvloadSS = tvloadSS1;
                    segment = "Equity";
                    dataList.addAll(showListEquity);
                    break;
                case "fno":
                    rvSearchSS = rvSearchSS2;
                    viewSwitchLoad = viewSwitchLoad2;
                    tvloadSS = tvloadSS2;
                    segment = "Derivatives";
                    dataList.addAll(showListFNO);
                    break;
                case "comm":
                    rvSearchSS = rvSearchSS4;
                    viewSwitchLoad = viewSwitchLoad4;
                    tvloadSS = tvloadSS4;
                    segment = "Commodity";
                    dataList.addAll(showListCom);
                    break;
                case "curr":
                    rvSearchSS = rvSearchSS3;
                    viewSwitchLoad = viewSwitchLoad3;
                    tvloadSS = tvloadSS3;
                    segment = "Currency";
                    dataList.addAll(showListCurr);
                    break;
            }

            // With no rows, a query such as "abc" on the fno tab shows "abc not found in
            // Derivatives!" at size 14. An empty query shows the usage hint at size 10 and forgets
            // the adapter.
            if (dataList.size() == 0) {

                if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                    tvloadSS.setText(text + " not found in " + segment + "!");
                    tvloadSS.setTextSize(14);
                } else {
                    tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                    tvloadSS.setTextSize(10);
                    adapter = null;
                }
                viewSwitchLoad.setDisplayedChild(1);
            } else {
                rvSearchSS.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Unlike notifyAdapter, this runs on the calling thread and passes false as the
                // third flag, marking these as search results.
                adapter = new ILBA_SSNew(getActivity(), dataList, FragSearchSymbolNew.this, false, true, from);
                rvSearchSS.setAdapter(null);
                rvSearchSS.setAdapter(adapter);
                viewSwitchLoad.setDisplayedChild(0);
            }
        } catch (Exception e) {
            // If anything above throws, the same empty-state message is shown for the segment
            // label assigned last, which may come from an earlier call.
            switch (segment) {
                case "All":
                    if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                        tvloadSS.setText(text + " not found in " + segment + "!");
                        tvloadSS.setTextSize(14);
                    } else {
                        tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                        tvloadSS.setTextSize(10);
                        adapter = null;
                    }
                    viewSwitchLoad.setDisplayedChild(1);
                    break;
                case "Equity":
                    if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                        tvloadSS.setText(text + " not found in " + segment + "!");
                        tvloadSS.setTextSize(14);
                    } else {
                        tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                        tvloadSS.setTextSize(10);
                        adapter = null;
                    }
                    viewSwitchLoad.setDisplayedChild(1);
                    break;
                case "Derivatives":
                    if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                        tvloadSS.setTextSize(14);
                        tvloadSS.setText(text + " not found in " + segment + "!");
                    } else {
                        tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                        tvloadSS.setTextSize(10);
                        adapter = null;
                    }
                    viewSwitchLoad.setDisplayedChild(1);
                    break;
                case "Commodity":
                    if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                        tvloadSS.setText(text + " not found in " + segment + "!");
                        tvloadSS.setTextSize(14);
                    } else {
                        tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                        tvloadSS.setTextSize(10);
                        adapter = null;
                    }
                    viewSwitchLoad.setDisplayedChild(1);
                    break;
                case "Currency":
                    if (!text.equalsIgnoreCase("") && !text.equalsIgnoreCase(" ")) {
                        tvloadSS.setText(text + " not found in " + segment + "!");
                        tvloadSS.setTextSize(14);
                    } else {
                        tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                        tvloadSS.setTextSize(10);
                        adapter = null;
                    }
                    viewSwitchLoad.setDisplayedChild(1);
                    break;
            }
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Pager adapter whose pages are created and removed on demand by the ViewPager. Each page's
     * views are stored in the fragment's numbered fields for that position.
     */
    private class CustomAdapter extends PagerAdapter {
        private Context context;
        private String[] titleArray;
        private LayoutInflater inflater = null;

        public CustomAdapter(Context context) {
            try {
                this.context = context;
                // The number of pages equals the length of this string array, and the page titles
                // come from the same array.
                titleArray = context.getResources().getStringArray(R.array.newSearch);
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
         * Returns true if the given view is the page object.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the view itself, so a simple identity
            // check identifies it.
            return arg0 == arg1;
        }



        /**
         * Inflates the page for the given position and adds it to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate a new layout from our resources
            View view = null;
            try {
                // Positions 0 to 4 inflate the same results layout and register its views for that
                // tab. The per-position populate call is what lets onPageScrolled and showList
                // find the right RecyclerView later.
                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.equity_search, container, false);
                        populateAll(view);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.equity_search, container, false);
                        populateEquity(view);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.equity_search, container, false);
                        populateFNO(view);
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.equity_search, container, false);
                        populateCurrency(view);
                        break;
                    case 4:
                        view = inflater.inflate(R.layout.equity_search, container, false);
                        populateCommodity(view);
                        break;
                }

                // Positions beyond 4 get a placeholder page, so a longer title array never leaves
                // the pager without a view.
                if (view == null) {
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                }

                // Add the newly created View to the ViewPager
                container.addView(view);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the container. The numbered fields for that tab keep
            // pointing at the removed views until the page is created again.
            container.removeView((View) object);
        }

    }

    /**
     * Page-change listener whose only working callback is onPageScrolled. It keeps assType and the
     * alias fields in step with the visible page and refreshes that page's content.
     */
    public class PageSelectorMain implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            try {
                // The position passed in is the leftmost page currently shown. Each case sets the
                // tab's asset type, points the aliases at that page's views, and lists recents
                // when the search box is empty.
                switch (arg0) {
                    case 0:
                        assType = "all";
                        rvSearchSS = rvSearchSS0;
                        viewSwitchLoad = viewSwitchLoad0;
                        tvloadSS = tvloadSS0;
                        if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(" ")) {
                            showRecentList(1);
                        }
                        break;
                    case 1:
                        assType = "equity";
                        rvSearchSS = rvSearchSS1;
                        viewSwitchLoad = viewSwitchLoad1;
                        tvloadSS = tvloadSS1;
                        if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(" ")) {
                            showRecentList(1);
                        }
                        break;
                    case 2:
                        assType = "fno";
                        rvSearchSS = rvSearchSS2;
                        viewSwitchLoad = viewSwitchLoad2;
                        tvloadSS = tvloadSS2;
                        if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(" ")) {
                            showRecentList(1);
                        }
                        break;
                    case 3:
                        assType = "curr";
                        rvSearchSS = rvSearchSS3;
                        viewSwitchLoad = viewSwitchLoad3;
                        tvloadSS = tvloadSS3;
                        if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(" ")) {
                            showRecentList(1);
                        }
                        break;
                    case 4:
                        assType = "comm";
                        rvSearchSS = rvSearchSS4;
                        viewSwitchLoad = viewSwitchLoad4;
                        tvloadSS = tvloadSS4;
                        if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(" ")) {
                            showRecentList(1);
                        }
                        break;
                }

                // When there are no results yet, the usage hint is placed in the tab first.
                // showList then runs either way and returns at once when there is no result set.
                if (showList.size() == 0 || showList == null ) {
                    tvloadSS.setText("Search for stocks to add\n E.g: TCS NSE,NIFTY JUL OPT,\n BANKNIFTY PUT 30500, GOLD MCX");
                    tvloadSS.setTextSize(10);
                    viewSwitchLoad.setDisplayedChild(1);
                }
                    showList();

            } catch (Exception e) {
                // Any failure while switching tabs falls back to showing the recent list for the
                // new tab, and both failures are reported.
                try {
                    showRecentList(1);
                    StatMethod.sendCrashlytics(e);
                } catch (Exception ex) {
                    StatMethod.sendCrashlytics(ex);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {

        }

    }
}
