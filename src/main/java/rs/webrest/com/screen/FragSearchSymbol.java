/*
 * Provides a symbol search screen. It lists recent or favourite symbols kept in a persisted AppVar
 * object, lets the user pick an exchange and an instrument from two popup lists, and sends typed
 * text through AutoCompleteAdapter as a Solr query whose results sendSuccess or sendError put into
 * the shared ILBA_SS list adapter. Row actions arrive as "searchSymbol" broadcasts to posRcvr,
 * which is registered in onResume and unregistered in onPause. A "main" action fetches the option
 * contracts of an underlying on a plain thread; other actions open order, quote or chart screens,
 * or add the symbol to a watchlist through callWatchNames, createAddDialog and addScrip. The
 * fields exch, inst, isOption, adapter and mainList are shared by all of these paths, and mainList
 * must stay index-aligned with the rows shown, because posRcvr looks symbols up by row position.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.Presenter.GetSetSymbolNew;
import rs.webrest.com.adapter.ILBA_SS;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Guide;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSS;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.Service;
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
 * Implements View.OnClickListener so that one onClick serves the two tabs, both filter bars and
 * both clear buttons that init wires to it.
 */
public class FragSearchSymbol extends Fragment implements View.OnClickListener {

    /**
     * Typing in this box starts the Solr search through AutoCompleteAdapter's filter; it is
     * swapped for flSearch and etSearch once an underlying is chosen in the "main" flow.
     */
    private AutoCompleteTextView ACTV;
    /**
     * etSearch shows the chosen underlying, and etStrikePrc narrows the option contract rows
     * through the list adapter's filter.
     */
    private EditText etSearch, etStrikePrc;
    private FrameLayout flSearch;
    private ImageButton ibClear;

    private ViewSwitcher viewSwitcher;
    private TextView tvLoad, tvRecent, tvFavorites, tvExch, tvInst;
    private ListView listView;
    private View viewRecent, viewFavorites;

    /**
     * Popups anchored to the exchange and instrument bars; init builds them through initSpinners,
     * and onClick rebuilds them if they are still null.
     */
    private ListPopupWindow exchWindow, instWindow;
    /**
     * Row adapter of listView, created lazily in notifyAdapter; the option-contract path sets it
     * to null so that the next notifyAdapter builds a fresh one.
     */
    private ILBA_SS adapter;
    /**
     * GetSetSymbol objects in the same order as the rows built from them; posRcvr resolves a
     * clicked position with mainList.get(pos), so every path that replaces the rows also replaces
     * this list.
     */
    private ArrayList<GetSetSymbol> mainList;
    private AppVarHandler handler;
    private AppVar appObj;
    /**
     * Maps the cursor column "symbol_name" to text1 of the auto_popup row layout for the
     * SimpleCursorAdapter. No cursor is ever supplied, because runQueryOnBackgroundThread returns
     * null.
     */
    static final String[] from = new String[]{"symbol_name"};
    static final int[] to = new int[]{android.R.id.text1};
    /**
     * TAG tags this screen's Volley requests. exch and inst hold the current picker selection,
     * which drives the Solr filter, the row count and the row formatting.
     */
    private String TAG = "FragSearchSymbol", exch = "", inst = "";
    /**
     * True when search text is present and inst starts with "OPT"; sendSuccess then builds
     * name-only rows, and notifyAdapter passes the flag on to the adapter.
     */
    private boolean isOption = false;
    private String inst1 = "";
    /**
     * Holds the loading dialog from callWatchNames; addScrip later reuses the field for its
     * success dialog.
     */
    private Dialog dialog;

    /**
     * Inflates without a parent; every view is then looked up through getActivity().findViewById
     * rather than through the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.search_symbol, null);
        return frag;
    }

    /**
     * Runs once the host activity exists, because init and the header setup look up views in the
     * activity's layout. Any exception goes to Crashlytics, so a failure part way through init
     * leaves the screen partly set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null)
                return;

            // The title and home icon belong to the activity's shared header, not to this
            // fragment's layout.
            TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitleMH);
            tvTitle.setText(getString(R.string.search_symbol));
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);

            init();


            // Shows the "search" help overlay only while that key is missing from the
            // "rs.webrest.ar" preferences.
            if (!StatMethod.hasPrefKey(getActivity(), "rs.webrest.ar", "search"))
                new Guide(getActivity(), "search").showHelp();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Wires the whole screen: header, persisted symbol maps, list views, text watchers, pickers
     * and intent extras. It ends by loading the Recent tab, so the initial list comes from
     * performClick rather than from a direct call.
     */
    private void init() {

        if (getActivity() == null)
            return;
        userID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        tokenID = StatMethod.getStrPref(getActivity(), StatVar.token_Pref, StatVar.token_Pref);

        // Hides header controls that the activity shows on other screens.
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        StatMethod.sendScreenName(getActivity(), getString(R.string.search));
        getActivity().findViewById(R.id.rlMenuSS).setVisibility(View.GONE);

        // The header's back arrow hands off to the activity's own back handling.
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                getActivity().onBackPressed();
            }
        });


        // Falls back to a new AppVar when nothing is stored; its maps may then be null, and
        // showTabList and checkExpiry both treat a null map as empty.
        handler = new AppVarHandler(getActivity());
        appObj = handler.readObject(StatVar.fileName);
        if (appObj == null)
            appObj = new AppVar();

        // Must run after appObj is loaded, because it prunes and rewrites appObj's recent and
        // favourite maps before any tab shows them.
        checkExpiryAll();

        viewSwitcher = (ViewSwitcher) getActivity().findViewById(R.id.viewFlipperSS);
        // Child 1 holds the result list; child 0 is the page that showView(0) and setLoadText use
        // for "no data" and error messages.
        viewSwitcher.setDisplayedChild(1);
        listView = (ListView) getActivity().findViewById(R.id.listViewSS);
        tvLoad = (TextView) getActivity().findViewById(R.id.tvLoadSS);
        tvRecent = (TextView) getActivity().findViewById(R.id.tvRecentSS);
        tvFavorites = (TextView) getActivity().findViewById(R.id.tvFavSS);
        viewRecent = getActivity().findViewById(R.id.viewRecentSS);
        viewFavorites = getActivity().findViewById(R.id.viewFavSS);

        tvRecent.setOnClickListener(this);
        tvFavorites.setOnClickListener(this);
        getActivity().findViewById(R.id.llExchSS).setOnClickListener(this);
        getActivity().findViewById(R.id.llInstSO).setOnClickListener(this);
        getActivity().findViewById(R.id.ivBackSS).setOnClickListener(this);

        ACTV = (AutoCompleteTextView) getActivity().findViewById(R.id.actvSymbolSS);
        StatMethod.disableCopyPasteACTV(ACTV);
        StatMethod.showKeyboard(ACTV, getActivity());
        // The AutoCompleteTextView runs the search itself as text changes. This watcher only
        // switches the surrounding UI between tab mode (empty text) and search-results mode (any
        // text).
        ACTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is trimmed, so text made only of spaces counts as empty and brings
                // back the Recent and Favourites tabs.
                String value = ACTV.getText().toString().trim();

                viewRecent.setSelected(false);
                viewFavorites.setSelected(false);

                // Deselecting both tabs first and then calling showRFTabs(true) ends with Recent
                // selected and reloaded. It also hides the strike-price filter left over from an
                // option search.
                if (value.equals("")) {
                    isOption = false;
                    showRFTabs(true);
                    showHideFilter(false);
                } else {
                    // For example, inst "OPTIDX" sets isOption to true and "FUTSTK" sets it to
                    // false, which decides how sendSuccess lays out the rows.
                    isOption = inst.startsWith("OPT");
                    showRFTabs(false);
                }
            }
        });

        etStrikePrc = (EditText) getActivity().findViewById(R.id.etStrkrPrcSS);
        StatMethod.disableCopyPasteET(etStrikePrc);
        etStrikePrc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Inside this anonymous class the name adapter resolves to the ILBA_SS field, not
                // to the local declared further down, so typed strike text narrows the rows of
                // listView.
                adapter.getFilter().filter(s);
            }
        });

        getActivity().findViewById(R.id.ibClear1SS).setOnClickListener(this);

        // A local AutoCompleteAdapter that is unrelated to the adapter field; its filter thread is
        // where runQueryOnBackgroundThread queries Solr.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity());
        ACTV.setAdapter(adapter);

        etSearch = (EditText) getActivity().findViewById(R.id.etSymbolSS);
        StatMethod.disableCopyPasteET(etSearch);
        flSearch = (FrameLayout) getActivity().findViewById(R.id.flEtSrchSS);
        getActivity().findViewById(R.id.ibClearSS).setOnClickListener(this);

        // Clearing the underlying name returns the screen to the empty search box; showACTV(true,
        // "") also resets isOption.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = etSearch.getText().toString().trim();
                if (value.equals(""))
                    showACTV(true, "");
            }
        });

        // Builds the pickers before the first list load, so exch and inst hold their defaults when
        // Recent is first shown.
        initSpinners();

        Intent intent = getActivity().getIntent();

        // A watchlist name list passed in by the caller lets addtoWatchlist skip the MWList
        // request; the unchecked cast assumes the extra is a list of strings.
        if (intent.hasExtra("nameList"))
            nameList = (ArrayList<String>) intent.getSerializableExtra("nameList");

        if (intent.hasExtra("watchName"))
            currWatchName = intent.getStringExtra("watchName");

        // Goes through onClick, which calls showTabList(1), so the first list shown is the Recent
        // map.
        tvRecent.performClick();

    }


    /**
     * Type 1 shows the recent map and type 2 the favourites map; it converts each stored
     * GetSetSymbol into a display row and keeps mainList in the same order as the rows.
     */
    private void showTabList(int type) {

        try {
            if (type == 1) {
                viewRecent.setSelected(true);
                viewFavorites.setSelected(false);
            } else if (type == 2) {
                viewRecent.setSelected(false);
                viewFavorites.setSelected(true);
            }

            // Any type other than 1 or 2 keeps this empty map and so shows an empty list.
            HashMap<String, GetSetSymbol> map = new HashMap<>();
            if (type == 1)
                map = appObj.recentMap;
            else if (type == 2)
                map = appObj.favMap;


            // A null or empty map clears the rows but leaves mainList unchanged.
            if (map == null || map.size() == 0) {
                notifyAdapter(new ArrayList<GetSetSS>());
                return;
            }

            // Reversing the values puts the last-inserted entries first whenever the map keeps
            // insertion order, as the LinkedHashMap written by checkExpiry does.
            Collection<GetSetSymbol> collection = map.values();
            mainList = new ArrayList<>(collection.size());
            mainList.addAll(collection);
            Collections.reverse(mainList);

            ArrayList<GetSetSS> list = new ArrayList<>();
            for (int i = 0; i < mainList.size(); i++) {
                GetSetSymbol symbol = mainList.get(i);

                // The row layout is chosen by instrument prefix. "FUTSTK" gives a row named after
                // the underlying with symbol_name "<expiry>  FUT" (two spaces); "OPTIDX" gives an
                // expiry, option-type and strike row; anything else uses the long and short
                // symbol.
                String inst = symbol.getInst().toUpperCase();
                if (inst.startsWith("FUT")) {
                    GetSetSS object = new GetSetSS();
                    object.setName(symbol.getUnderlying());
                    object.setKey(symbol.getKey());
                    object.setSymbol_name(symbol.getExpDate() + "  " + "FUT");
                    object.setExch(symbol.getExch());
                    list.add(object);

                } else if (inst.startsWith("OPT")) {

                    // "#.##" drops trailing zeros, so a strike of "250.50" becomes "250.5" and
                    // "100.0" becomes "100". A strike that does not parse falls back to "0.00".
                    DecimalFormat form = new DecimalFormat("#.##");
                    String strkPrc = "0.00";
                    try {
                        strkPrc = form.format(Double.parseDouble(symbol.getStrkPrc()));
                    } catch (Exception e) {

                    }

                    GetSetSS object = new GetSetSS();
                    // Builds "<expiry> <option type> <rupee sign><strike>", with single spaces,
                    // unlike the two spaces in the FUT label.
                    object.setSymbol_name(symbol.getExpDate() + " " + symbol.getOptnType() + " " + getString(R.string.rupee) + strkPrc);
                    object.setName(symbol.getUnderlying());
                    object.setExch(symbol.getExch());
                    object.setStrikePrc(strkPrc);
                    object.setKey(symbol.getKey());
                    list.add(object);

                } else {
                    // Non-derivative rows show the long symbol as the main text and the short
                    // symbol as the name.
                    GetSetSS object = new GetSetSS();
                    object.setExch(symbol.getExch());
                    object.setSymbol_name(symbol.getSymLong());
                    object.setName(symbol.getSymShort());
                    object.setKey(symbol.getKey());
                    list.add(object);
                }
            }

            // Rows go out in the same order as mainList, which keeps posRcvr's position lookups
            // correct.
            notifyAdapter(list);


        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * value true shows the empty search box and hides the underlying field; value false hides the
     * search box and shows symbolName in the underlying field.
     */
    private void showACTV(boolean value, String symbolName) {
        if (value) {
            // Clearing the box fires its watcher, which restores the tabs, reloads Recent and
            // hides the strike filter.
            ACTV.setText("");
            ACTV.setVisibility(View.VISIBLE);
            flSearch.setVisibility(View.GONE);
            isOption = false;
        } else {
            // Called with an empty name from the ibClearSS button: etSearch's watcher sees empty
            // text and calls showACTV(true, ""), so the net result is a return to the empty search
            // box.
            ACTV.setVisibility(View.GONE);
            flSearch.setVisibility(View.VISIBLE);
            etSearch.setText(symbolName);
        }
    }

    /**
     * true restores the two-tab header and reloads Recent; false hides Favourites and relabels the
     * Recent tab as the left-aligned "search results" header.
     */
    private void showRFTabs(boolean value) {
        if (value) {
            tvRecent.setText(getString(R.string.recent));
            tvRecent.setGravity(Gravity.CENTER);
            tvFavorites.setVisibility(View.VISIBLE);
            showTabList(1);
        } else {
            tvFavorites.setVisibility(View.GONE);
            tvRecent.setText(getString(R.string.search_results_caps));
            tvRecent.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Posts to the UI thread because it is called from the filter worker thread and from the
     * option-contract thread.
     */
    private void showView(final int id) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                viewSwitcher.setDisplayedChild(id);
            }
        });
    }

    /**
     * Posts to the UI thread for the same callers as showView; the text appears on child 0 of the
     * switcher.
     */
    private void setLoadText(final String str) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvLoad.setText(str);
            }
        });
    }

    /**
     * Builds both popups from the application's exchange list and the instrument list of the
     * chosen exchange, and sets exch and inst to the first entry of each list.
     */
    private void initSpinners() {
        try {
            if (getActivity() == null)
                return;


            tvExch = (TextView) getActivity().findViewById(R.id.tvExch_SO);
            tvInst = (TextView) getActivity().findViewById(R.id.tvInst_SO);

            exchWindow = new ListPopupWindow(getActivity());
            // The exchange and instrument lists come from MyApplication, so the choices offered
            // depend on what it has loaded.
            ArrayList<String> exchList = ((MyApplication) getActivity().getApplication()).getExchList();

            // NSE is always listed first
            if (exchList.contains("NSE") && exchList.indexOf("NSE") != 0) {
                // For example, [BSE, NSE, MCX] becomes [NSE, BSE, MCX], which makes NSE the
                // default exch set just below.
                int pos = exchList.indexOf("NSE");
                exchList.remove(pos);
                ArrayList<String> newList = new ArrayList<>();
                newList.add("NSE");
                newList.addAll(exchList);
                exchList = newList;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_symbol_tv, exchList);

            exchWindow.setAdapter(adapter);
            exchWindow.setAnchorView(getActivity().findViewById(R.id.llExchSS));
            exchWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exchWindow.setDropDownGravity(Gravity.RIGHT);
            exchWindow.setModal(true);

            // An empty exchange list throws here; the catch at the end of the method then leaves
            // the instrument popup unbuilt until onClick calls this method again.
            tvExch.setText(exchList.get(0));
            exch = exchList.get(0);
            // Picking an exchange reloads the instrument list for it and resets inst to that
            // list's first entry, kept in the list's own case. showACTV(true, "") then clears any
            // search made under the old selection.
            exchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        if (getActivity() == null)
                            return;
                        exchWindow.dismiss();
                        exch = parent.getItemAtPosition(pos).toString();
                        tvExch.setText(exch);

                        // The instrument popup gets a new adapter each time, and setSelection(0)
                        // keeps its highlight in line with the reset inst.
                        ArrayList<String> instList = ((MyApplication) getActivity().getApplication()).getInstList(exch);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_symbol_tv, instList);
                        instWindow.setAdapter(adapter);

                        tvInst.setText(instList.get(0));
                        inst = instList.get(0);
                        instWindow.setSelection(0);

                        showACTV(true, "");

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            // Undoes the orange highlight that onClick sets on the exchange bar while the popup is
            // open.
            exchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    try {
                        if (getActivity() == null)
                            return;
                        getActivity().findViewById(R.id.viewExchSO).setBackgroundResource(R.color.watch_head_bg);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });


            // Built after exch has its default, so the first instrument list matches the default
            // exchange.
            instWindow = new ListPopupWindow(getActivity());
            // Keeps the keyboard hidden while the instrument list is open.
            instWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            ArrayList<String> instList = ((MyApplication) getActivity().getApplication()).getInstList(exch);

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_symbol_tv, instList);

            instWindow.setAdapter(adapter2);
            instWindow.setAnchorView(getActivity().findViewById(R.id.llInstSO));
            instWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            instWindow.setDropDownGravity(Gravity.RIGHT);
            instWindow.setModal(true);

            tvInst.setText(instList.get(0));
            inst = instList.get(0);
            // Picking an instrument also clears the search box through showACTV(true, ""), so
            // results never mix old and new filters.
            instWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                    instWindow.dismiss();
                    // Upper-cased because checkInstrumenttype and getRow switch on exact strings
                    // such as "OPTIDX".
                    inst = parent.getItemAtPosition(pos).toString().toUpperCase();
                    tvInst.setText(inst);
                    inst1 = tvInst.getText().toString();

                    showACTV(true, "");

                }
            });

            // Undoes the orange highlight that onClick sets on the instrument bar.
            instWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    try {
                        if (getActivity() == null)
                            return;
                        getActivity().findViewById(R.id.viewInstSO).setBackgroundResource(R.color.watch_head_bg);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Every branch needs the activity for view lookups, so a detached fragment ignores all clicks.
     */
    @Override
    public void onClick(View v) {
        try {
            if (getActivity() == null)
                return;
            switch (v.getId()) {
                case R.id.tvRecentSS:
                    showTabList(1);
                    break;

                case R.id.tvFavSS:
                    showTabList(2);
                    break;

                case R.id.llExchSS:
                    StatMethod.hideKeyboard(getActivity());
                    // Rebuilds both popups if setup failed earlier; the popup is then sized to the
                    // width of the clicked bar.
                    if (exchWindow == null)
                        initSpinners();
                    int width = v.getWidth();
                    exchWindow.setWidth(width);
                    // Orange marks the open picker; the matching dismiss listener restores
                    // watch_head_bg.
                    getActivity().findViewById(R.id.viewExchSO).setBackgroundResource(R.color.orange);
                    exchWindow.show();
                    break;

                case R.id.llInstSO:
                    StatMethod.hideKeyboard(getActivity());
                    if (instWindow == null)
                        initSpinners();
                    int width1 = v.getWidth();
                    instWindow.setWidth(width1);
                    getActivity().findViewById(R.id.viewInstSO).setBackgroundResource(R.color.orange);
                    instWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    instWindow.show();
                    break;

                // See showACTV: this ends by returning to an empty search box.
                case R.id.ibClearSS:
                    showACTV(false, "");
                    break;

                // The empty text reaches the strike watcher, which resets the list adapter's
                // filter and shows every contract row again.
                case R.id.ibClear1SS:
                    etStrikePrc.setText("");
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on the UI thread. The first call, or the first after adapter is set to null, creates
     * the ILBA_SS and attaches it to listView; later calls swap the dataset. isOption is passed on
     * each time.
     */
    private void notifyAdapter(final ArrayList<GetSetSS> list) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Setting adapter to null before this call, as the option-contract path does,
                // forces a new adapter in place of changeDataset.
                if (adapter == null) {
                    adapter = new ILBA_SS(getActivity(), list);
                    adapter.setIsOption(isOption);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setIsOption(isOption);
                    adapter.changeDataset(list);
                }
            }
        });
    }


    /**
     * Builds the JSON body for the contract search, for example
     * {"Count":50,"Exchid":1,"InstrumentId":3,"ReqNo":1,"Search":"ABC"}. If put fails, whatever
     * keys were already added are still returned.
     */
    private String createOptionScript(String symbol, int exchId, int instId) {
        JSONObject cred = new JSONObject();
        try {
            cred.put("Count", 50);
            cred.put("Exchid", exchId);
            cred.put("InstrumentId", instId);
            cred.put("ReqNo", 1);
            cred.put("Search", symbol);

        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }
        return cred.toString();
    }

    /**
     * Tagging with TAG lets Volley's queue identify all of this screen's requests together.
     */
    private void addToRequestQueue(Request<?> req) {
        try {
            if (getActivity() == null)
                return;
            // The queue belongs to MyApplication, so requests outlive the fragment; the response
            // handlers therefore check getActivity() themselves.
            req.setTag(TAG);
            ((MyApplication) getActivity().getApplication()).getQueue().add(req);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * nameList is cached after the first fetch, so only the first add in a session calls MWList;
     * later adds go straight to the picker dialog.
     */
    private void addtoWatchlist(GetSetSymbol object) {

        if (nameList == null)
            callWatchNames(object);
        else
            createAddDialog(object);
    }

    /**
     * Shows a loading dialog and POSTs an encrypted {"uid": login} body to MWList. On stat "ok" it
     * parses "values" as a JSON array of watchlist names, caches it in nameList and opens
     * createAddDialog; on "Not_Ok" it reacts to the error message.
     */
    private void callWatchNames(final GetSetSymbol object) {

        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
        dialog.show();

        // The session id, login id and jKey all come from stored preferences; jData is the uid
        // JSON encrypted with RSACrypto.
        String url = Url.omneUrl("MWList?jsessionid=" + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));

        String uname = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

        JSONObject cred = new JSONObject();
        try {
            cred.put("uid", uname);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsa = new RSACrypto();
        String datakey = rsa.encryptDataWithKey(getActivity(), cred.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", jKey);
        params.put("jData", datakey);

        VolleyStringRequestJobject req = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the activity check, so the loading dialog closes even when the
                // fragment has lost its activity.
                dialog.dismiss();
                if (getActivity() == null)
                    return;
                try {
                    String stat = response.getString("stat");
                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        // The message is lower-cased and trimmed before the switch, so "Session
                        // Expired " matches "session expired". Messages matching no case show
                        // nothing.
                        String msg = response.getString("Emsg").toLowerCase().trim();


                        switch (msg) {
                            case "session expired":
                                StatMethod.sessionExpired(getActivity());
                                break;

                            case "not able to retrieve mwlist":
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                                break;

                            // Offers to open Manage_Watchlist with an empty name list when the
                            // user has no watchlists.
                            case "no_marketwatch":
                                AlertDialog.Builder buildSessionExp = new StatUI(getActivity()).createTwoBtnDialog(true, "Looks like no watchlists have been created.\nWould you like to create one now?", "Yes", "No");
                                buildSessionExp.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mw = new Intent(getActivity(), Manage_Watchlist.class);
                                        mw.putExtra("nameList", new ArrayList<String>());
                                        startActivity(mw);

                                    }
                                });
                                buildSessionExp.create().show();
                                break;
                        }

                    } else if (stat.equalsIgnoreCase("ok")) {
                        try {


                            // "values" is read as a string and parsed again as a JSONArray below;
                            // a missing key throws and ends in the outer catch with the standard
                            // error dialog.
                            String vls = response.getString("values");

                            if (vls == null || vls.equals("")) {
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                                return;
                            }
                            try {
                                // An empty array shows a message and leaves nameList null, so the
                                // next add asks the server again.
                                JSONArray array = new JSONArray(vls);
                                if (array.length() == 0)
                                    new StatUI(getActivity()).createOneBtnDialog(true, "Looks like no watchlists have been created yet!").show();
                                else {
                                    String name;
                                    ArrayList<String> list = new ArrayList<>(array.length());
                                    for (int i = 0; i < array.length(); i++) {
                                        name = array.getString(i);
                                        list.add(name);
                                    }
                                    // Caches the names before opening the picker, so later adds
                                    // skip this request.
                                    nameList = list;
                                    createAddDialog(object);
                                }

                            } catch (Exception e) {
                                dialog.dismiss();
                                showError(getString(R.string.stdErrMsg));
                                StatMethod.sendCrashlytics(e);
                            }

                        } catch (Exception e) {
                            dialog.dismiss();
                            showError(getString(R.string.stdErrMsg));
                        }
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    showError(getString(R.string.stdErrMsg));
                }
            }

        }, new Response.ErrorListener() {

            // Network or parse failures from Volley close the loading dialog and show the standard
            // error message.
            @Override
            public void onErrorResponse(VolleyError e) {
                dialog.dismiss();
                if (getActivity() == null)
                    return;
                showError(getString(R.string.stdErrMsg));
            }
        });
        addToRequestQueue(req);
    }

    /**
     * Shows or hides the strike-price row on the UI thread, and changes it only on an actual
     * GONE-to-VISIBLE or VISIBLE-to-GONE transition.
     */
    private void showHideFilter(final boolean value) {

        try {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (getActivity() == null)
                            return;
                        View view = getActivity().findViewById(R.id.llStrikePrcSS);

                        int visibility = view.getVisibility();
                        // Showing the row also empties etStrikePrc, whose watcher resets the list
                        // filter, so a new contract list starts unfiltered.
                        if (visibility == View.GONE && value) {
                            view.setVisibility(View.VISIBLE);
                            etStrikePrc.setText("");
                        } else if (visibility == View.VISIBLE && !value) {
                            view.setVisibility(View.GONE);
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

    private String userID = "", tokenID = "";
    private boolean isFirstAdd = false;
    /**
     * Receives row actions as "searchSymbol" broadcasts with a "pos" row index and a "type"
     * string. "main" loads option contracts for that row's underlying; "trade", "add", "snapquote"
     * and "chart" act on mainList.get(pos).
     */
    BroadcastReceiver posRcvr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent data) {
            try {

                if (getActivity() == null)
                    return;

                // A broadcast without an action, or without a "type" extra, throws here and is
                // only logged.
                if (data.getAction().equalsIgnoreCase("searchSymbol")) {
                    int pos = data.getIntExtra("pos", -1);

                    final String type = data.getStringExtra("type");

                    String uType = StatVar.userType;
                    // Guest users (StatVar.userType "G") get a login prompt in place of trading or
                    // adding to a watchlist.
                    if ((type.equalsIgnoreCase("trade") || type.equals("add")) && uType.equals("G")) {
                        new StatUI(getActivity()).showGuestLoginDialog();
                        return;
                    }

                    // A missing "pos" extra defaults to -1 and the broadcast is ignored.
                    if (pos != -1) {
                        if (type.equalsIgnoreCase("main")) {

                            // This local dialog shadows the dialog field and is dismissed by the
                            // worker thread below on every exit path.
                            final Dialog dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.fetching_contracts), "");
                            dialog.show();

                            // The name and exchange are read from the adapter's row, not from
                            // mainList; the row keeps the underlying's name.
                            GetSetSS object2 = adapter.getList().get(pos);
                            String symbol = object2.getName();
                            String exch = object2.getExch();


                            // Shows the chosen underlying in etSearch in place of the search box.
                            showACTV(false, symbol);

                            ESI_Master master = new ESI_Master();
                            // The exchange comes from the clicked row, but the instrument is the
                            // current inst from the picker.
                            int exchID = master.getExchID(exch);
                            int instId = master.getInstID(exch, inst);

                            // The header builder returns two strings, which are passed to
                            // postJsonUrl as its two arguments.
                            String[] params = new RequestHeader().createSrchReqHeader(201, createOptionScript(symbol, exchID, instId), Url.getScripData());

                            // Fetches the option contracts of the selected underlying
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // The blocking HTTP call runs on a new thread; the UI is
                                        // touched only through showView, setLoadText and
                                        // notifyAdapter, which post to the UI thread.
                                        HttpFetch fetchObj = new HttpFetch();
                                        String json = fetchObj.postJsonUrl(params[0], params[1]);
                                        // A null or empty reply shows the standard error text on
                                        // the message page.
                                        if (json == null || json.equals("")) {
                                            dialog.dismiss();
                                            showView(0);
                                            setLoadText(getString(R.string.stdErrMsg));
                                            return;
                                        }
                                        JsonReader reader = new JsonReader();
                                        ArrayList<GetSetSymbol> nList = reader.srchSymbol(json);

                                        // No contracts shows the "no data" text instead of an
                                        // empty list.
                                        if (nList == null || nList.size() == 0) {
                                            dialog.dismiss();
                                            showView(0);
                                            setLoadText(getString(R.string.nodata));
                                            return;
                                        }

                                        // mainList now holds the contracts in row order, so the
                                        // next "trade", "add", "snapquote" or "chart" broadcast
                                        // acts on a contract rather than an underlying.
                                        mainList = new ArrayList<>(nList.size());
                                        mainList.addAll(nList);

                                        ArrayList<GetSetSS> lSS = new ArrayList<>();

                                        DecimalFormat form;
                                        // OPTCUR strikes get four decimals and other instruments
                                        // two, both in the row text and in the strike input
                                        // filter. For example, "#.00" formats 250.5 as "250.50"
                                        // and 0.5 as ".50", while "#.0000" formats 82.25 as
                                        // "82.2500".
                                        if (inst.equalsIgnoreCase("OPTCUR")) {
                                            form = new DecimalFormat("#.0000");
                                            etStrikePrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
                                        } else {
                                            form = new DecimalFormat("#.00");
                                            etStrikePrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                        }


                                        for (GetSetSymbol object : nList) {

                                            // A strike that does not parse throws, ends the loop
                                            // in the catch below, and shows the error page instead
                                            // of a partial list.
                                            String strkPrc = form.format(Double.parseDouble(object.getStrkPrc()));

                                            GetSetSS obj = new GetSetSS();
                                            // Unlike the recent-list rows, the label also ends
                                            // with the contract's exchange.
                                            obj.setSymbol_name(object.getExpDate() + " " + object.getOptnType() + " " + getString(R.string.rupee) + strkPrc + " " + object.getExch());
                                            obj.setExch(object.getExch());
                                            obj.setName(object.getUnderlying());
                                            obj.setStrikePrc(strkPrc);
                                            obj.setKey(object.getKey());
                                            lSS.add(obj);
                                        }

                                        // isOption is false and adapter is null, so notifyAdapter
                                        // builds a fresh ILBA_SS in non-option mode for the
                                        // contract rows; the strike filter is then shown.
                                        isOption = false;
                                        adapter = null;
                                        notifyAdapter(lSS);
                                        showHideFilter(true);

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        dialog.dismiss();
                                        showView(0);
                                        setLoadText(getString(R.string.stdErrMsg));
                                    }
                                }
                            }).start();

                        } else {
                            // Non-"main" actions take the symbol from mainList at the same
                            // position, which relies on mainList being index-aligned with the
                            // rows.
                            GetSetSymbol object = mainList.get(pos);
                            StatMethod.saveRecent(context, appObj, handler);

                            final Intent intent;
                            // The trade screen gets the symbol through
                            // MyApplication.setGetSetSymbol, not as an intent extra, and is
                            // started with action "search".
                            if (type.equalsIgnoreCase("trade")) {
                                StatMethod.sendEvent(getActivity(), getString(R.string.search_symbol),
                                        getString(R.string.trade));
                                FBEvents.symbolSearch(getActivity(), object, "trade");
                                intent = new Intent(getActivity(), PlaceOrder.class);
                                intent.setAction("search");
                                if (object != null)
                                    ((MyApplication) getActivity().getApplication()).setGetSetSymbol(object);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } else if (type.equalsIgnoreCase("add")) {
                                addtoWatchlist(object);
                            } else if (type.equalsIgnoreCase("snapquote")) {
                                // The snap-quote intent is built by StatMethod from the selected
                                // symbol.
                                Intent snp = StatMethod.snapQuote(getActivity(), object);
                                startActivity(snp);
                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                FBEvents.symbolSearch(getActivity(), object, "snapQuote");

                            } else if (type.equalsIgnoreCase("chart")) {
                                // The chart screen also reads the symbol from MyApplication and
                                // receives "which" = 4.
                                Intent intent1 = new Intent(getActivity(), Chart.class);
                                if (object != null)
                                    ((MyApplication) getActivity().getApplication()).setGetSetSymbol(object);
                                intent1.putExtra("which", 4);

                                startActivity(intent1);
                                FBEvents.symbolSearch(getActivity(), object, "Chart");

                            }

                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    };


    private String currWatchName = "";

    /**
     * Listens only for "searchSymbol"; registration happens in onResume, so row actions are
     * handled only while the fragment is resumed.
     */
    private void regReceiver() {
        try {
            if (getActivity() == null)
                return;
            IntentFilter filter = new IntentFilter();
            filter.addAction("searchSymbol");
            StatMethod.registerAppReceiver(getActivity(), posRcvr, filter);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void unRegReceiver() {
        try {
            if (getActivity() == null)
                return;
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch logs.
            getActivity().unregisterReceiver(posRcvr);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates a new handler on each resume, but rereads appObj only if it is null, so in-memory
     * changes made since init are kept.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            handler = new AppVarHandler(getActivity());
            // Registers posRcvr; onPause unregisters it, so each resume and pause pair balances.
            if (appObj == null)
                appObj = handler.readObject(StatVar.fileName);
            regReceiver();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unregisters the receiver and hides the keyboard so that neither outlives the visible screen.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            unRegReceiver();
            StatMethod.hideKeyboard(getActivity());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows a spinner of nameList inside a two-button dialog, preselects the current watchlist,
     * and calls addScrip with the picked name when "Add" is pressed.
     */
    private void createAddDialog(final GetSetSymbol object) {
        try {
            if (getActivity() == null)
                return;

            // The builder's positive label is empty; the real "Add" button is set on the created
            // dialog below.
            AlertDialog.Builder builder = new StatUI(getActivity()).createTwoBtnDialog(true, "Add to watchlist :", "", "Cancel");
            AlertDialog dialog = builder.create();
            LayoutInflater inflater = dialog.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_watch_names, null);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_prod_dialog, nameList);
            adapter.setDropDownViewResource(R.layout.splist_white);
            spWatchName = (Spinner) view.findViewById(R.id.spWatchNameDWN);
            spWatchName.setAdapter(adapter);

            // Preselection compares without regard to case and does not stop at the first hit, so
            // the last matching entry wins.
            String name = StatVar.watchname;
            if (name != null && !name.equals(""))
                for (int i = 0; i < nameList.size(); i++) {
                    if (nameList.get(i).equalsIgnoreCase(name)) {
                        // indexOf returns the first exactly equal entry. For [A, B, A] with i = 2
                        // it returns 0, so an earlier duplicate gets selected.
                        int index = nameList.indexOf(nameList.get(i));
                        spWatchName.setSelection(index);
                    }
                }

            dialog.setView(view);

            // setButton on the created dialog supplies the real "Add" action in place of the
            // builder's empty positive label.
            dialog.setButton(Dialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface pdialog, int which) {

                    pdialog.dismiss();
                    // The spinner field is read when the button is pressed, so it holds whatever
                    // the user picked in this dialog.
                    String name1 = spWatchName.getSelectedItem().toString().trim();
                    addScrip(name1, object);
                }
            });
            dialog.show();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Kept as a field so the Add button's listener can read the spinner's current selection.
     */
    private Spinner spWatchName;
    /**
     * Null until supplied by the intent extra or by a successful MWList call; addtoWatchlist uses
     * that null to decide whether to fetch.
     */
    private ArrayList<String> nameList;

    /**
     * Builds an "exchange|id" string for the symbol, POSTs it encrypted with the user id and the
     * list name to AddMultiScripsToMW, and on success offers to jump to the watch screen showing
     * that list.
     */
    private void addScrip(final String name, final GetSetSymbol object) {
        try {

            if (getActivity() == null)
                return;


            // Watchlist entry in the form "exchange|id"
            String s1 = object.getSecID();
            // The segment is checked before the exchange. Segment E keeps the symbol's exchange, D
            // maps to "NFO" and C to "CDS"; otherwise NCDEX uses the trade symbol, MCX uses the
            // security id, and any other case sends an empty string. For example, segment D with
            // id 12345 gives "NFO|12345".
            String securityID = "";
            if (object.getSeg().equalsIgnoreCase("E")) {
                securityID = object.getExch() + "|" + s1;
            } else if (object.getSeg().equalsIgnoreCase("D")) {
                securityID = "NFO" + "|" + s1;
            } else if (object.getSeg().equalsIgnoreCase("C")) {
                securityID = "CDS" + "|" + s1;
            } else if (object.getExch().equalsIgnoreCase("ncdex")) {
                // For NCDEX symbols the trade symbol replaces the security id in the entry.
                s1 = object.getTradeSym();
                securityID = object.getExch() + "|" + s1;
            } else if (object.getExch().equalsIgnoreCase("mcx")) {
                securityID = object.getExch() + "|" + s1;
            }

            // Uses the same session-id URL and jKey/jData encryption as callWatchNames.
            String url = Url.omneUrl("AddMultiScripsToMW?jsessionid=" + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));

            String uname = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

            JSONObject cred = new JSONObject();
            try {
                cred.put("uid", uname);
                cred.put("mWString", securityID);
                cred.put("MWname", name);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);

            RSACrypto rsa = new RSACrypto();
            // Only the encrypted body carries the user id, the entry and the list name.
            String datakey = rsa.encryptDataWithKey(getActivity(), cred.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", jKey);
            params.put("jData", datakey);

            VolleyStringRequestJobject req = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Replies that arrive after the fragment has left the screen are dropped.
                        if (getActivity() == null || !isVisible())
                            return;
                        String stat = response.getString("stat").trim();
                        if (stat.equalsIgnoreCase("Ok")) {
                            // Only "Ok" with Result "success" shows a confirmation; an "Ok" reply
                            // with any other Result shows nothing.
                            String result = response.getString("Result").trim();
                            if (result.equalsIgnoreCase("success")) {
                                String val = object.getTradeSym();
                                String msg = "\'" + val + "\' added in \'" + name + "\' successfully!";
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(null);
                                builder.setMessage(msg);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        // Pressing OK tells the host activity which list to show
                                        // and switches it to screen 0; the casts assume the host
                                        // is Main.
                                        di.dismiss();
                                        StatMethod.hideKeyboard(getActivity());

                                        ((Main) getActivity()).setWatchName(name);
                                        ((Main) getActivity()).goToScreen(0);
                                    }
                                });
                                // Reuses the dialog field, which also held callWatchNames' loading
                                // dialog.
                                dialog = builder.create();
                                dialog.show();
                            }
                        } else if (stat.equalsIgnoreCase("Not_Ok")) {
                            // Any error text other than "Session Expired" is shown to the user as
                            // the server sent it.
                            String emsg = response.getString("Emsg").trim();
                            if (emsg.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(getActivity());
                            } else {
                                showError(emsg);
                            }
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    // Network failures show the standard error only while the fragment is visible.
                    if (getActivity() == null || !isVisible())
                        return;
                    showError(getString(R.string.stdErrMsg));
                }
            });
            addToRequestQueue(req);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Wraps the one-button dialog so that a failure to show it, for example with no activity, is
     * only logged.
     */
    private void showError(String msg) {
        try {
            new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Drops expired derivative contracts from the recent or favourite list
    private void checkExpiry(boolean isRecent) {

        // Prunes one map at a time: isRecent picks the recent map, otherwise the favourites map.
        // The result is written back to appObj, persisted, and the current day-of-month is saved.
        try {
            HashMap<String, GetSetSymbol> tempMap;
            // An empty or null map returns early without saving the day, so checkExpiryAll will
            // try again on the next visit.
            if (isRecent) {
                if (appObj.recentMap == null || appObj.recentMap.size() == 0)
                    return;
                tempMap = appObj.recentMap;
            } else {
                if (appObj.favMap == null || appObj.favMap.size() == 0)
                    return;
                tempMap = appObj.favMap;
            }

            Collection<GetSetSymbol> symbolCol = tempMap.values();
            // symbolList is read while newList is changed. Both start in the same order, and
            // walking backwards keeps index i valid in newList after later indices are removed.
            ArrayList<GetSetSymbol> symbolList = new ArrayList<>(symbolCol.size());
            symbolList.addAll(symbolCol);

            ArrayList<GetSetSymbol> newList = new ArrayList<>(symbolCol.size());
            newList.addAll(symbolCol);
            // Today at midnight is the cutoff, so a contract expiring today is kept and only
            // earlier expiries are removed.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Runs from the last index down to 0, which keeps lower indices stable while entries
            // are removed from newList.
            for (int i = symbolList.size() - 1; i >= 0; i--) {
                GetSetSymbol object = symbolList.get(i);
                // Equity symbols (segment "E") have no expiry and are never removed.
                if (!object.getSeg().equals("E")) {
                    String expDate = object.getExpDate();
                    // The expiry is parsed as a day, a three-letter English month and a
                    // two-digit year.
                    SimpleDateFormat mdformat = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                    Date expDt;
                    try {
                        // An expiry that does not parse is reported and the entry is kept.
                        expDt = mdformat.parse(expDate);
                        Date todayDate = cal.getTime();
                        // For example, an expiry of yesterday compares below today's midnight and
                        // is removed; one for today compares equal and stays.
                        if (expDt.compareTo(todayDate) < 0) {
                            newList.remove(i);
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            }

            // Rebuilt in surviving order under each symbol's key; a repeated key keeps its first
            // position with the later value.
            LinkedHashMap<String, GetSetSymbol> newMap = new LinkedHashMap<>();
            for (int i = 0; i < newList.size(); i++) {
                GetSetSymbol object = newList.get(i);
                newMap.put(object.getKey(), object);
            }
            // The map is replaced with a LinkedHashMap, whose insertion order showTabList relies
            // on when it reverses the list.
            if (isRecent)
                appObj.recentMap = newMap;
            else
                appObj.favMap = newMap;

            // Persists the pruned appObj through the handler under StatVar.fileName.
            handler.writeObject(StatVar.fileName, appObj);

            // Only the day of the month is stored; checkExpiryAll compares against it.
            int date = cal.get(Calendar.DAY_OF_MONTH);
            StatMethod.saveIntPrefs(getActivity(), StatVar.recentDate, StatVar.recentDate, date);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Prunes both maps at most once per calendar day number: the check runs when no day is stored
     * or the stored day differs from today's.
     */
    private void checkExpiryAll() {
        boolean checkExp = true;
        // For example, stored 15 with today 16 runs the check, while stored 15 with today 15 skips
        // it.
        if (StatMethod.hasPrefKey(getActivity(), StatVar.recentDate, StatVar.recentDate)) {
            int date = StatMethod.getIntPref(getActivity(), StatVar.recentDate, StatVar.recentDate);
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            checkExp = (today != date);
        }

        // Recent is pruned before favourites; each call saves the day when its map is non-empty.
        if (checkExp) {
            checkExpiry(true);
            checkExpiry(false);
        }
    }

    /**
     * A cursor adapter used only for its filtering hook: the AutoCompleteTextView's filter calls
     * runQueryOnBackgroundThread on a worker thread, and results reach listView through
     * sendSuccess instead of a cursor.
     */
    class AutoCompleteAdapter extends SimpleCursorAdapter {

        ESI_Master master = new ESI_Master();
        String term = "";

        /**
         * These strings are the Solr field names requested through the fl parameter below.
         */
        private String Sid_s = "Sid_s";
        private String Seg_s = "Seg_s";
        private String Sym_t = "Sym_t";
        private String Ticker_t = "Ticker_t";
        private String TradeSym_t = "TradeSym_t";
        private String CompName_t = "CompName_t";
        private String Inst_s = "Inst_s";
        private String Series_s = "Series_s";
        private String ExpDate_s = "ExpDate_s";
        private String OptType_s = "OptType_s";
        private String Strike_d = "Strike_d";
        private String ExpCode_s = "ExpCode_s";
        private String UnderLyingId_s = "UnderLyingId_s";
        private String _Exch_s = "_Exch_s";
        private String NSE_tick_size_d = "NSE_tick_size_d";
        private String NSE_Regular_lot_i = "NSE_Regular_lot_i";
        private String Mcx_Multiplier_i = "Mcx_Multiplier_i";
        private String SearcTerm_s = "SearcTerm_s";
        private String ISIN_code_s = "ISIN_code_s";
        private String LOT_UNITS_s = "LOT_UNITS_s";
        private String volume_i = "volume_i";
        private String ExchTradingSymbol_s = "ExchTradingSymbol_s";
        private String Upper_ckt_d = "Upper_ckt_d";
        private String LoweCkt_d = "LoweCkt_d";
        HttpFetch fetchObj = new HttpFetch();

        /**
         * Starts with no cursor and maps symbol_name to text1 through the outer class's from and
         * to arrays.
         */
        public AutoCompleteAdapter(Context ctx) {
            super(ctx, R.layout.auto_popup, null, from, to);

        }


        // Queries Solr and hands the results to sendSuccess / sendError; no cursor is returned
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            // A null constraint skips the query and just returns null.
            if (constraint != null) {
                try {
                    // Upper-cased so the letters-only checks below see capitals; the typed text is
                    // stored in term.
                    term = constraint.toString()
                            .toUpperCase();
                    String newString = "";
                    // Multi-word input becomes one Solr term per word, separated by "*%20*", with
                    // the final "*" trimmed. For example, "ABC 12" builds "ABC*%20*" plus
                    // "*12*%20*", and trimming gives "ABC*%20**12*%20".
                    if (term.contains(" ")) {
                        try {
                            String arr[] = term.split(" ");
                            // Words containing anything other than letters are URL-encoded and
                            // wrapped as "*word*"; letters-only words stay bare and act as
                            // prefixes. Repeated spaces give empty words, which count as
                            // letters-only.
                            for (String anArr : arr) {
                                if (!anArr.matches("^[a-zA-Z]*$"))
                                    newString += "*" + URLEncoder.encode(anArr, "UTF-8") + "*%20*";
                                else
                                    newString += anArr + "*%20*";
                            }
                            // Drops only the last "*" of the trailing "*%20*", so the query ends
                            // with an encoded space.
                            newString = newString.substring(0, newString.length() - 1);
                            newString = newString.trim();

                        } catch (Exception e) {

                            // If building the multi-word term fails, the spaces are removed and
                            // the text becomes a single prefix term.
                            term = term.replace(" ", "");
                            newString = URLEncoder.encode(term, "UTF-8");
                            newString += "*";
                        }
                    } else {

                        // A single word with other characters matches anywhere ("AB1" becomes
                        // "*AB1*"); a letters-only word is a prefix ("ABC" becomes "ABC*").
                        if (!term.matches("^[a-zA-Z]*$")) {
                            newString = URLEncoder.encode(term, "UTF-8");
                            newString = "*" + newString + "*";
                        } else {
                            newString = URLEncoder.encode(term, "UTF-8");
                            newString += "*";
                        }
                    }


                    // The comma-separated fl list limits each Solr doc to the fields
                    // GetSetSymbolNew reads.
                    String fields = Sid_s + "," + Seg_s + "," + Sym_t + "," + Ticker_t + "," + TradeSym_t + "," + CompName_t
                            + ","
                            + Inst_s + "," + Series_s + "," + ExpDate_s + "," + OptType_s + "," + Strike_d + "," + ExpCode_s
                            + ","
                            + UnderLyingId_s + "," + _Exch_s + "," + NSE_tick_size_d + "," + NSE_Regular_lot_i + "," + Mcx_Multiplier_i
                            + ","
                            + SearcTerm_s + "," + ISIN_code_s + "," + LOT_UNITS_s + "," + volume_i + "," + ExchTradingSymbol_s + "," + LoweCkt_d + "," + Upper_ckt_d;


                    // The query ANDs the terms against SearcTerm_s, adds the exchange and
                    // instrument filter queries, takes getRow() rows, and sorts by volume
                    // descending, then expiry ascending.
                    String url = Service.solrAll
                            + "select?wt=json&indent=true&q={!q.op=AND%20df=" + SearcTerm_s + "}" + newString + checkInstrumenttype() + "&rows=" + getRow()
                            + "&sort=volume_i%20desc," + ExpDate_s + "%20asc&fl=" + fields;

                    // A blocking HTTP GET, which is acceptable here only because the filter calls
                    // this method on a worker thread.
                    String json = new HttpFetch().getUrl(url);

                    // An empty body or "[]" counts as no results.
                    if (json == null || json.equals("") || json.equals("[]")) {
                        sendError();
                    } else {


                        // Reads response.docs, maps it with Gson to GetSetSymbolNew, then converts
                        // it to GetSetSymbol through JsonReader.srchSymbol2.
                        JSONObject object = new JSONObject(json);
                        JSONObject object1 = object.getJSONObject("response");
                        JSONArray array = object1.getJSONArray("docs");
                        Gson gson = new GsonBuilder().create();
                        List<GetSetSymbolNew> posts = Arrays.asList(gson.fromJson(array.toString(), GetSetSymbolNew[].class));

                        JsonReader reader = new JsonReader();
                        // srchSymbol2 converts the Gson-mapped docs into GetSetSymbol objects for
                        // sendSuccess.
                        ArrayList<GetSetSymbol> nList = reader.srchSymbol2(posts);


                        // Emptiness is judged on the raw docs, not on the converted list.
                        if (posts == null || posts.size() == 0) {
                            sendError();
                        } else {
                            sendSuccess(nList);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including network and JSON errors, shows the same "no data"
                    // text as an empty result.
                    sendError();
                }

            }
            // Always returns null, so the dropdown never gets rows; results appear only in
            // listView.
            return null;
        }

    }

    /**
     * Runs on the filter worker thread, so every UI change goes through notifyAdapter and
     * showView, which post to the UI thread. It replaces mainList with the results so that row
     * positions map back to symbols.
     */
    public void sendSuccess(List<GetSetSymbol> posts) {
        ArrayList<GetSetSS> list = new ArrayList<>();
        // When isOption is false, each result gets its own row; when true, only underlying names
        // are listed, and the "main" broadcast then fetches their contracts.
        if (!isOption) {
            if (posts == null || posts.size() == 0) {
                showView(0);
                setLoadText(getString(R.string.looks_like_no_data));
                return;
            }

            mainList = new ArrayList<>(posts.size());
            mainList.addAll(posts);

            // FUT instruments show "<expiry>  FUT" rows named after the underlying; other
            // instruments show long and short symbols.
            if (inst.startsWith("FUT")) {
                for (GetSetSymbol post : posts) {
                    GetSetSS object2 = new GetSetSS();
                    object2.setSymbol_name(post.getExpDate() + "  " + "FUT");
                    object2.setName(post.getUnderlying());
                    object2.setExch(post.getExch());
                    list.add(object2);
                }
            } else {
                for (GetSetSymbol post : posts) {
                    GetSetSS object2 = new GetSetSS();
                    object2.setSymbol_name(post.getSymLong());
                    object2.setName(post.getSymShort());
                    object2.setExch(post.getExch());
                    list.add(object2);
                }
            }
        } else {

            // An empty result in option mode shows the same "no data" text as in the other mode.
            if (posts == null || posts.size() == 0) {
                showView(0);
                setLoadText(getString(R.string.looks_like_no_data));
                return;
            }

            mainList = new ArrayList<>(posts.size());
            mainList.addAll(posts);

            for (GetSetSymbol post : posts) {
                GetSetSS obj = new GetSetSS();
                // Option rows take the currently selected exchange, not the result's, and the
                // "main" handler reads that exchange back from the row.
                obj.setExch(exch);
                // NCDEX and MCX rows use the short symbol as the name; every other exchange uses
                // the long symbol.
                if (exch.equalsIgnoreCase("NCDEX") || exch.equalsIgnoreCase("MCX"))
                    obj.setName(post.getSymShort());
                else
                    obj.setName(post.getSymLong());
                list.add(obj);
            }
        }

        // The list is updated before the switcher moves to child 1, and both steps post to the UI
        // thread in that order.
        notifyAdapter(list);
        showView(1);


    }

    /**
     * Called from the worker thread; both calls post to the UI thread.
     */
    public void sendError() {
        showView(0);
        setLoadText(getString(R.string.looks_like_no_data));
    }


    // Solr filter queries for the selected exchange and instrument
    private String checkInstrumenttype() {
        // Builds the Solr fq parameters from exch and inst. A combination that is not listed gives
        // an empty string and therefore no filter.
        String str;

        // For example, exch "NSE" with inst "OPTIDX" gives
        // "&fq=Inst_s:(OPTSTK%20OR%20OPTIDX)&fq=(_Exch_s:NSE%20AND%20Seg_s:D)".
        if (exch.equalsIgnoreCase("NSE")) {
            int ex = 0;
            // The switch is case-sensitive, so a lower-case "equity" falls to the default and
            // gives no filter.
            switch (inst) {
                case "EQUITY":
                    ex = 0;
                    break;
                case "FUTSTK":
                    ex = 1;
                    break;
                case "FUTIDX":
                    ex = 2;
                    break;
                case "OPTSTK":
                    ex = 3;
                    break;
                case "OPTIDX":
                    ex = 4;
                    break;
                case "FUTCUR":
                    ex = 5;
                    break;
                case "OPTCUR":
                    ex = 6;
                    break;
                case "FUTCOM":
                    ex = 7;
                    break;
                case "OPTFUT":
                    ex = 8;
                    break;
                default:
                    ex = -1;
                    break;
            }

            // Stock and index futures share one filter, as do stock and index options, so either
            // choice lists both kinds.
            switch (ex) {
                case 0:
                    str = "&fq=Inst_s:EQUITY&fq=(_Exch_s:NSE%20AND%20Seg_s:E)";
                    break;
                case 1:
                    str = "&fq=Inst_s:(FUTSTK%20OR%20FUTIDX)&fq=(_Exch_s:NSE%20AND%20Seg_s:D)";
                    break;
                case 2:
                    str = "&fq=Inst_s:(FUTSTK%20OR%20FUTIDX)&fq=(_Exch_s:NSE%20AND%20Seg_s:D)";
                    break;
                case 3:
                    str = "&fq=Inst_s:(OPTSTK%20OR%20OPTIDX)&fq=(_Exch_s:NSE%20AND%20Seg_s:D)";
                    break;
                case 4:
                    str = "&fq=Inst_s:(OPTSTK%20OR%20OPTIDX)&fq=(_Exch_s:NSE%20AND%20Seg_s:D)";
                    break;
                case 5:
                    str = "&fq=Inst_s:FUTCUR&fq=(_Exch_s:NSE%20AND%20Seg_s:C)";
                    break;
                case 6:
                    str = "&fq=Inst_s:OPTCUR&fq=(_Exch_s:NSE%20AND%20Seg_s:C)";
                    break;
                case 7:
                    str = "&fq=Inst_s:FUTCOM&fq=(_Exch_s:NSE%20AND%20Seg_s:M)";
                    break;
                case 8:
                    str = "&fq=Inst_s:OPTFUT&fq=(_Exch_s:NSE%20AND%20Seg_s:M)";
                    break;
                default:
                    str = "";
                    break;
            }

        } else if (exch.equalsIgnoreCase("BSE")) {
            // BSE only has an EQUITY filter; any other instrument on BSE searches unfiltered.
            int ex;
            switch (inst) {
                case "EQUITY":
                    ex = 0;
                    break;

                default:
                    ex = -1;
                    break;
            }

            if (ex == 0)
                str = "&fq=Inst_s:EQUITY&fq=(_Exch_s:BSE%20AND%20Seg_s:E)";

            else
                str = "";
        } else if (!exch.equalsIgnoreCase("MCX")) {
            // Reached for any exchange that is not NSE, BSE or MCX, and always filters on NCDEX.
            int ex;
            switch (inst) {
                case "FUTCOM":
                    ex = 0;
                    break;
                case "OPTFUT":
                    ex = 1;
                    break;
                default:
                    ex = -1;
                    break;
            }

            switch (ex) {
                case 0:
                    str = "&fq=Inst_s:FUTCOM&fq=(_Exch_s:NCDEX%20AND%20Seg_s:M)";
                    break;
                case 1:
                    str = "&fq=Inst_s:OPTFUT&fq=(_Exch_s:NCDEX%20AND%20Seg_s:M)";
                    break;
                default:
                    str = "";
                    break;
            }

        } else {
            // The MCX branch mirrors the NCDEX one with _Exch_s:MCX.
            int ex;
            switch (inst) {
                case "FUTCOM":
                    ex = 0;
                    break;
                case "OPTFUT":
                    ex = 1;
                    break;
                default:
                    ex = -1;
                    break;
            }

            switch (ex) {
                case 0:
                    str = "&fq=Inst_s:FUTCOM&fq=(_Exch_s:MCX%20AND%20Seg_s:M)";
                    break;
                case 1:
                    str = "&fq=Inst_s:OPTFUT&fq=(_Exch_s:MCX%20AND%20Seg_s:M)";
                    break;
                default:
                    str = "";
                    break;
            }
        }
        return str;
    }


    /**
     * Option instruments ask Solr for 1000 rows and everything else for 50, so a full option
     * search returns many contracts.
     */
    private String getRow() {
        String row;
        switch (inst) {
            case "OPTSTK":
            case "OPTIDX":
            case "OPTCUR":
            case "OPTFUT":
                row = "1000";
                break;

            case "FUTSTK":
            case "FUTIDX":
            case "FUTCUR":
            case "FUTCOM":
                row = "50";
                break;
            case "EQUITY":
                row = "50";
                break;

            default:
                row = "50";
                break;
        }
        return row;
    }

    /**
     * An input filter that checks the field's text before the edit, not after it. For example,
     * with (7,2) the text "12.3" matches, so a second decimal digit is accepted; "12.34" no longer
     * matches, so further insertions are refused.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once per filter instance; etStrikePrc gets a new instance whenever a contract
         * list loads.
         */
        Pattern mPattern;

        /**
         * For (7,2) the pattern is "[0-9]{0,6}+((\.[0-9]{0,1})?)||(\.)?". Six integer digits still
         * match, so a seventh is allowed; seven do not, which blocks any further input.
         */
        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        /**
         * Deletions still go through, because returning "" replaces the edited range with nothing.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" refuses the inserted text and returning null keeps it unchanged.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }
    }


}
