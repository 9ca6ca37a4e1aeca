package rs.webrest.com.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_MainRsrch;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

import static rs.webrest.com.global.StatMethod.fetchSymDetailParams;
import static rs.webrest.com.global.StatMethod.getStrPref;
import static rs.webrest.com.global.StatMethod.sendCrashlytics;
import static rs.webrest.com.global.StatMethod.sessionExpired;
import static rs.webrest.com.global.StatVar.encodedID_pref;
import static rs.webrest.com.global.StatVar.encodedKey_pref;
import static rs.webrest.com.global.StatVar.gcmCounter_Pref;
import static rs.webrest.com.global.StatVar.loginID_Pref;
import static rs.webrest.com.global.Url.omneUrl;

/**
 * Implements three callback interfaces: RsrchReccoI receives the call list from RsrchReccoP,
 * SendDataI receives row taps from the ILBA_MainRsrch adapter, and SymDetailI receives
 * SymbolDetailP results. onClick from View.OnClickListener has an empty body.
 */
public class FragMomentumCNew extends PullFragment implements RsrchReccoP.RsrchReccoI, ILBA_MainRsrch.SendDataI, SymbolDetailP.SymDetailI,
        View.OnClickListener {
    /**
     * Views of the page in focus. They start null and are pointed at one page's views by
     * onPageScrolled and again by fillData, so error, errorR, errorLoad, parseError and the filter
     * catch blocks write into that page and not into a fixed one.
     */
    private RecyclerView rvResearch = null;
    private ViewSwitcher vsResearch = null;
    private TextView tvLoadRes = null;
    /**
     * Symbol chosen by createwatchobject for the watchlist path; it is a field, so it keeps its
     * earlier value when a lookup returns an empty list.
     */
    private GetSetSymbol object;
    /**
     * Tag set on each Volley request that goes through addToRequestQueue.
     */
    private String TAG = "screen.ScripDetail";
    /**
     * Name of the tab being shown. showList matches it in lower case but fillData matches it
     * exactly, so it must stay one of Equity, FNO, Comm or Curr as onPageScrolled writes it. The
     * default Equity matches page 0.
     */
    private String assType = "Equity";
    private ILBA_MainRsrch adapReccos;
    /**
     * Screen-level switcher and text view; only networkError uses them, so a connectivity error
     * covers the whole screen rather than one page.
     */
    @BindView(R.id.vsMain)
    ViewSwitcher vsRes;
    @BindView(R.id.tvError)
    TextView tvRes;
    @BindView(R.id.vpResearch)
    ViewPager vpResearch;
    @BindView(R.id.tabResearch)
    TabLayout tabResearch;
    /**
     * Call-type (subcategory) filter and status filter for the current tab. filterList reads the
     * selected item of both, so both need an adapter with a selection before any listener runs.
     */
    @BindView(R.id.spSegR)
    Spinner spSegR;
    @BindView(R.id.spStatus)
    Spinner spStatus;
    @BindView(R.id.imgFilterR)
    ImageView imgFilterR;
    /**
     * Action of the last tap passed to sendObject; FetchSym and FetchScripCode read it when their
     * reply arrives to choose checkFlag (BuySell) or the watchlist path (addtowatch).
     */
    private String action = "";
    private Spinner spWatchName;

    /**
     * Per-tab call lists are built fresh by success and stay null until the first response
     * arrives; showList and the spinner listeners read these fields at the time they run.
     */
    private List<GetSetRsrchModel> listE, list, ltplist,listAll,listEquity,listFNO,listComm,listCurr;
    /**
     * Watchlist names cached after the first successful MWList reply; while it is null,
     * addtoWatchlist fetches the names before showing the add dialog.
     */
    private ArrayList<String> nameList;
    /**
     * dialog holds the loading dialog opened in sendObject, which the lookup and watchlist steps
     * dismiss, and addScrip later stores its success message here too. dialogIsin is the progress
     * dialog that getSymDetail opens and successSymDetail closes.
     */
    private Dialog dialog, dialogIsin;
    public AlertDialog aDialog;
    /**
     * Symbols matched per exchange in checkFlag, each with its trigger price set. They are fields
     * because the BSE and NSE buttons of the exchange-choice dialog read them after checkFlag has
     * returned.
     */
    private GetSetSymbol nseObject, bseObject, mcxObject, ncdexObject;
    private RsrchReccoP rsrchReccoP;
    private SymbolDetailP symbolDetailP;
    /**
     * actionP is the action stored by sendAction and switched on in successSymDetail; name is the
     * category string passed to getCalls.
     */
    private String status = "", category = "", name = "", actionP = "";
    /**
     * Views of each page, numbered by page: 0 Equity, 1 FNO, 2 Comm, 3 Curr. The populate methods
     * fill them when CustomAdapter builds that page, and they stay null for a page that has not
     * been built yet.
     */
    private TextView tvloadSS0, tvloadSS1, tvloadSS2,tvloadSS3;
    private RecyclerView rvSearchSS0,rvSearchSS1,rvSearchSS2,rvSearchSS3;
    private ViewSwitcher viewSwitchLoad0,viewSwitchLoad1,viewSwitchLoad2,viewSwitchLoad3;


    /**
     * Animation that finalMethod loads again each time it opens the info dialog.
     */
    public Animation fromsmall;
    /**
     * Firebase Performance trace that wraps the watchlist requests. Each request starts a new
     * trace in this field, and both the response and the error listener stop it.
     */
    private Trace myTrace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_momentum, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Builds the pager and requests the calls. It returns early when detached, because both the
     * pager adapter and RsrchReccoP are created with the activity.
     */
    private void init() {
        try {
            if (getActivity() == null) return;

            // Pages are built lazily by ViewPager, and each page's views reach the per-tab fields
            // only when that page is instantiated.
            CustomAdapter adapter = new CustomAdapter(getActivity());
            vpResearch.setAdapter(adapter);
            vpResearch.setCurrentItem(0);
            PageSelectorMain pageSelectorNM = new PageSelectorMain();
            pageSelectorNM.onPageSelected(0);
            // Page movement drives assType and the current-view fields through
            // PageSelectorMain.onPageScrolled; tabs are titled from the adapter's getPageTitle.
            vpResearch.addOnPageChangeListener(pageSelectorNM);
            tabResearch.setupWithViewPager(vpResearch);

            rsrchReccoP = new RsrchReccoP(this, getActivity());
            // The research calls screen hands on the tapped category under "name".
            if (getArguments() != null)
                name = getArguments().getString("name", "");
            // The request is asynchronous; results come back through the RsrchReccoI callbacks
            // such as success. name stays empty when no argument was supplied.
            rsrchReccoP.getCalls(name);

        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Configures the host activity's header for this screen, clears the notification counter and
     * then runs init. Every step goes through getActivity(), so a detached fragment returns before
     * doing anything.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null) return;

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.researchandcalls));
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
            // The info icon opens finalMethod with fixed notes about the default product types for
            // orders placed from research calls and about push notifications.
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalMethod("1.\tWhile placing orders from the Research Screen, the product type by default will be selected as\n\n" +
                            "i.\tEquity - CNC\nii.\tF&O / Currency / Commodity - NRML\n\n" +
                            "2.\tIn case client wishes to trade in a different product type, that can be changed on the Order Screen.\n\n" +
                            "3.\tThe Research Trading Calls will also be sent through the push notifications whereby the clients will receive phone notifications even if they are not logged in.\t\n\n" +
                            "However to receive these, clients need to enable notifications from TradeMobi App in their device settings.");
                }
            });

            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

            // Stores 0 under the notification-counter key and broadcasts an Intent whose action is
            // that same key, so a receiver registered for it can refresh its count.
            StatMethod.saveIntPrefs(getActivity(), gcmCounter_Pref, gcmCounter_Pref, 0);
            getActivity().sendBroadcast(new Intent(gcmCounter_Pref));


            // init has its own try/catch, so a failure while building the pager or requesting
            // calls is reported there and does not reach the catch below.
            init();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows a message in the dynamic_dialog layout. Only one such dialog is kept in aDialog; an
     * earlier one that is still showing is dismissed first, so repeated taps on the info icon do
     * not stack dialogs.
     */
    public void finalMethod(String message) {
        if (aDialog != null && aDialog.isShowing())
            aDialog.dismiss();

        fromsmall = AnimationUtils.loadAnimation(getActivity(), R.anim.fromsmall);

        aDialog = new AlertDialog.Builder(getActivity()).create();
        aDialog.setCancelable(false);
        // A tap outside the dialog closes it, as does tvOkGotIt below.
        aDialog.setCanceledOnTouchOutside(true);
        // Window features have to be requested before the dialog's content is installed, which
        // happens at show, so this comes ahead of setView and show.
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        aDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = aDialog.getLayoutInflater().inflate(R.layout.dynamic_dialog, null);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rvAlertAnimation);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMainMsg);
        ImageView imgCancel = (ImageView) view.findViewById(R.id.ivCancelDM);
        TextView tvOkGotIt = (TextView) view.findViewById(R.id.tvOkGotIt);

        // The message is set as plain text; line breaks and tabs in the string are shown as
        // written.
        tvMsg.setText(message);

        tvOkGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
            }
        });

        aDialog.setView(view);
        aDialog.show();

    }

    /**
     * Maps a price move to a display colour: RED when the price fell, GREEN when it rose, WHITE
     * when unchanged. Example: old 100.50 and new 100.75 give GREEN; old 100.75 and new 100.50
     * give RED; equal values give WHITE.
     */
    public static int compareData(double oldData,double finData){
        int RPL_DW;
        if(oldData>finData){
            RPL_DW = StatVar.RED;
        }else if(oldData<finData){
            RPL_DW = StatVar.GREEN;
        }else {
            RPL_DW = StatVar.WHITE;
        }
        return RPL_DW;
    }

    /**
     * Splits the fetched calls into the four tab lists and redraws the tab in focus. Calls whose
     * calltype is hold are dropped on every branch. The lists are made new on each call, so a
     * later response replaces the earlier one rather than adding to it. Nothing happens when the
     * fragment is hidden or detached.
     */
    @Override
    public void success(List<GetSetRsrchModel> list) {
        try {
            if (ifVisibleAct())
                return;

        listEquity = new ArrayList<>();
        listFNO = new ArrayList<>();
        listComm = new ArrayList<>();
        listCurr = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            GetSetRsrchModel object = list.get(i);

            // Segment decides the tab; category only separates commodity index contracts from the
            // F&O ones.
            if (object.getSeg().equalsIgnoreCase("EQUITY") && !object.getCalltype().equalsIgnoreCase("hold")) {
                listEquity.add(object);
            } else if (object.getSeg().equalsIgnoreCase("FUTIDX") && !object.getCategory().equalsIgnoreCase("Commodity") || object.getSeg().equalsIgnoreCase("OPTIDX") && !object.getCategory().equalsIgnoreCase("Commodity") || object.getSeg().equalsIgnoreCase("FUTSTK") || object.getSeg().equalsIgnoreCase("OPTSTK")) {
                if (!object.getCalltype().equalsIgnoreCase("hold")) {
                    listFNO.add(object);
                }
            } else if (object.getSeg().equalsIgnoreCase("FUTCOM") || (object.getSeg().equalsIgnoreCase("FUTIDX") && object.getCategory().equalsIgnoreCase("Commodity")) || object.getSeg().equalsIgnoreCase("OPTCOM") || object.getSeg().equalsIgnoreCase("OPTFUT")) {
                if (!object.getCalltype().equalsIgnoreCase("hold")) {
                    listComm.add(object);
                }
            } else if (!object.getCalltype().equalsIgnoreCase("hold")) {
                listCurr.add(object);
            }
        }
        // showList reads assType, so only the tab in focus is redrawn now; another tab is drawn
        // when onPageScrolled reports it.
        showList();
        } catch (Exception e) {
            sendCrashlytics(e);
        }
       }

    /**
     * Builds the two filter spinners for the tab named by assType from that tab's list and wires
     * their listeners. It does not fill the RecyclerView itself: that happens when a spinner
     * reports a selection and its listener calls fillData. The four cases run the same steps over
     * listEquity, listFNO, listComm and listCurr. It runs after success and again on each
     * onPageScrolled callback, so the adapters are rebuilt many times during a swipe.
     */
    private void showList() {
        try {
        switch (assType.toLowerCase()) {
            case "equity":
                // An empty tab hides both spinners and shows the no-calls text through error().
                if (listEquity.size() == 0) {
                    error();
                } else {
                    // Works on a copy of the tab list, while the spinner listeners below read the
                    // field listEquity when they fire, so a later success changes what All and the
                    // call-type filter show.
                    List<GetSetRsrchModel> fnoList = new ArrayList<>();

                    spSegR.setVisibility(View.VISIBLE);
                    spStatus.setVisibility(View.VISIBLE);
                    if (listEquity.size() == 0) {
                        errorR();
                    } else {
                        fnoList.addAll(listEquity);
                        List<GetSetRsrchModel> listEA = new ArrayList<>();
                        List<GetSetRsrchModel> listE = new ArrayList<>();

                        // Status entries are All, then each distinct status once in first-seen
                        // order, with a shown as Open and closed as Closed; any other raw status
                        // is listed exactly as received. Example: statuses a, closed, a give All,
                        // Open, Closed.
                        ArrayList<String> statusList = new ArrayList<>();
                        statusList.add("All");

                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            String status = object.getStatus();
                            if (status.equalsIgnoreCase("a"))
                                status = "Open";
                            else if (status.equalsIgnoreCase("closed"))
                                status = "Closed";

                            if (!statusList.contains(status))
                                statusList.add(status);
                        }

                        // Splits open calls (status a) from closed ones for the status listener; a
                        // call with any other status lands in neither list.
                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            if (object.getStatus().equalsIgnoreCase("a")) {
                                listEA.add(object);
                            } else if (object.getStatus().equalsIgnoreCase("closed")) {
                                listE.add(object);
                            }
                        }

                        // When every call has some other status, the no-calls text is shown while
                        // the spinners stay visible with whatever adapters they already had.
                        if (listEA.size() == 0 && listE.size() == 0) {
                            errorR();
                        } else {
                            // Call-type entries are All Call Type, then each distinct trimmed
                            // subcategory in first-seen order; filterList compares against the
                            // same trimmed text. catList collects distinct categories alongside.
                            ArrayList<String> symList = new ArrayList<String>();
                            symList.add("All Call Type");
                            List<String> catList = new ArrayList<String>();
                            for (int i = 0; i < fnoList.size(); i++) {
                                GetSetRsrchModel object = fnoList.get(i);
                                if (!symList.contains(object.getSubcategory().trim()))
                                    symList.add(object.getSubcategory().trim());

                                if (!catList.contains(object.getCategory()))
                                    catList.add(object.getCategory());
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, symList);
                            adapter.setDropDownViewResource(R.layout.splist);
                            spSegR.setAdapter(adapter);
                            spSegR.setTag(0);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, statusList);
                            adapter1.setDropDownViewResource(R.layout.splist);
                            spStatus.setAdapter(adapter1);
                            // Open is preselected whenever an open call exists; otherwise index 0,
                            // which is All.
                            if (statusList.contains("Open")) {
                                spStatus.setSelection(statusList.indexOf("Open"));
                                spStatus.setTag(statusList.indexOf("Open"));
                            } else {
                                spStatus.setTag(0);
                                spStatus.setSelection(0);
                            }

                            // The listeners are attached after the adapters and selection are set.
                            // A call-type change refilters the whole tab list, and filterList
                            // applies the status spinner's current choice as well.
                            spSegR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    List<GetSetRsrchModel> tempEList = filterList(listEquity);
                                    fillData(tempEList);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                            // Each status picks its subset, but filterList filters by the status
                            // spinner again, so Open on listEA and Open on listEquity give the
                            // same rows. A raw status label other than Open, Closed or All matches
                            // no case and leaves the list as it was.
                            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String status = parent.getSelectedItem().toString();

                                    try {
                                        switch (status.toLowerCase()) {
                                            case "open": {
                                                List<GetSetRsrchModel> tempEList = filterList(listEA);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "closed": {
                                                List<GetSetRsrchModel> tempEList = filterList(listE);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "all": {
                                                List<GetSetRsrchModel> tempEList = filterList(listEquity);
                                                fillData(tempEList);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        spSegR.setVisibility(View.GONE);
                                        spStatus.setVisibility(View.GONE);
                                        tvLoadRes.setText("No Calls at the moment");
                                        vsResearch.setDisplayedChild(0);
                                        sendCrashlytics(e);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }
                }
                break;
            // Same steps as the equity case, over listFNO, with listFA holding the open calls and
            // listFE the closed ones.
            case "fno":
                if (listFNO.size() == 0) {
                    error();
                } else {
                    List<GetSetRsrchModel> fnoList = new ArrayList<>();

                    spSegR.setVisibility(View.VISIBLE);
                    spStatus.setVisibility(View.VISIBLE);
                    if (listFNO.size() == 0) {
                        errorR();
                    } else {
                        fnoList.addAll(listFNO);
                        List<GetSetRsrchModel> listFA = new ArrayList<>();
                        List<GetSetRsrchModel> listFE = new ArrayList<>();

                        ArrayList<String> statusList = new ArrayList<>();
                        statusList.add("All");

                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            String status = object.getStatus();
                            if (status.equalsIgnoreCase("a"))
                                status = "Open";
                            else if (status.equalsIgnoreCase("closed"))
                                status = "Closed";

                            if (!statusList.contains(status))
                                statusList.add(status);
                        }

                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            if (object.getStatus().equalsIgnoreCase("a")) {
                                listFA.add(object);
                            } else if (object.getStatus().equalsIgnoreCase("closed")) {
                                listFE.add(object);
                            }
                        }

                        if (listFA.size() == 0 && listFE.size() == 0) {
                            errorR();
                        } else {
                            ArrayList<String> symList = new ArrayList<String>();
                            symList.add("All Call Type");
                            List<String> catList = new ArrayList<String>();
                            for (int i = 0; i < fnoList.size(); i++) {
                                GetSetRsrchModel object = fnoList.get(i);
                                if (!symList.contains(object.getSubcategory().trim()))
                                    symList.add(object.getSubcategory().trim());

                                if (!catList.contains(object.getCategory()))
                                    catList.add(object.getCategory());
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, symList);
                            adapter.setDropDownViewResource(R.layout.splist);
                            spSegR.setAdapter(adapter);
                            spSegR.setTag(0);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, statusList);
                            adapter1.setDropDownViewResource(R.layout.splist);
                            spStatus.setAdapter(adapter1);
                            if (statusList.contains("Open")) {
                                spStatus.setSelection(statusList.indexOf("Open"));
                                spStatus.setTag(statusList.indexOf("Open"));
                            } else {
                                spStatus.setTag(0);
                                spStatus.setSelection(0);
                            }

                            // Call-type changes refilter the whole F&O list under the current
                            // status choice.
                            spSegR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    List<GetSetRsrchModel> tempFList = filterList(listFNO);
                                    fillData(tempFList);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                            // Status changes pick listFA, listFE or listFNO, each filtered again
                            // by both spinners.
                            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String status = parent.getSelectedItem().toString();

                                    try {
                                        switch (status.toLowerCase()) {
                                            case "open": {
                                                List<GetSetRsrchModel> tempFList = filterList(listFA);
                                                fillData(tempFList);
                                                break;
                                            }
                                            case "closed": {
                                                List<GetSetRsrchModel> tempFList = filterList(listFE);
                                                fillData(tempFList);
                                                break;
                                            }
                                            case "all": {
                                                List<GetSetRsrchModel> tempFList = filterList(listFNO);
                                                fillData(tempFList);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        spSegR.setVisibility(View.GONE);
                                        spStatus.setVisibility(View.GONE);
                                        tvLoadRes.setText("No Calls at the moment");
                                        vsResearch.setDisplayedChild(0);
                                        sendCrashlytics(e);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }
                }
                break;
            // Same steps over listComm, with listCA holding the open calls and listCE the closed
            // ones.
            case "comm":
                if (listComm.size() == 0) {
                    error();
                } else {
                    List<GetSetRsrchModel> fnoList = new ArrayList<>();

                    spSegR.setVisibility(View.VISIBLE);
                    spStatus.setVisibility(View.VISIBLE);
                    if (listComm.size() == 0) {
                        errorR();
                    } else {
                        fnoList.addAll(listComm);
                        List<GetSetRsrchModel> listCA = new ArrayList<>();
                        List<GetSetRsrchModel> listCE = new ArrayList<>();

                        ArrayList<String> statusList = new ArrayList<>();
                        statusList.add("All");

                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            String status = object.getStatus();
                            if (status.equalsIgnoreCase("a"))
                                status = "Open";
                            else if (status.equalsIgnoreCase("closed"))
                                status = "Closed";

                            if (!statusList.contains(status))
                                statusList.add(status);
                        }

                        for (int i = 0; i < fnoList.size(); i++) {
                            GetSetRsrchModel object = fnoList.get(i);
                            if (object.getStatus().equalsIgnoreCase("a")) {
                                listCA.add(object);
                            } else if (object.getStatus().equalsIgnoreCase("closed")) {
                                listCE.add(object);
                            }
                        }

                        // No open or closed calls
                        if (listCA.size() == 0 && listCE.size() == 0) {
                            errorR();
                        } else {
                            ArrayList<String> symList = new ArrayList<String>();
                            symList.add("All Call Type");
                            List<String> catList = new ArrayList<String>();
                            for (int i = 0; i < fnoList.size(); i++) {
                                GetSetRsrchModel object = fnoList.get(i);
                                if (!symList.contains(object.getSubcategory().trim()))
                                    symList.add(object.getSubcategory().trim());

                                if (!catList.contains(object.getCategory()))
                                    catList.add(object.getCategory());
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, symList);
                            adapter.setDropDownViewResource(R.layout.splist);
                            spSegR.setAdapter(adapter);
                            spSegR.setTag(0);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, statusList);
                            adapter1.setDropDownViewResource(R.layout.splist);
                            spStatus.setAdapter(adapter1);
                            if (statusList.contains("Open")) {
                                spStatus.setSelection(statusList.indexOf("Open"));
                                spStatus.setTag(statusList.indexOf("Open"));
                            } else {
                                spStatus.setTag(0);
                                spStatus.setSelection(0);
                            }


                            spSegR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    List<GetSetRsrchModel> tempCList = filterList(listComm);
                                    fillData(tempCList);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                            // Status changes pick listCA, listCE or listComm from this commodity
                            // case.
                            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String status = parent.getSelectedItem().toString();

                                    try {
                                        switch (status.toLowerCase()) {
                                            case "open": {
                                                List<GetSetRsrchModel> tempEList = filterList(listCA);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "closed": {
                                                List<GetSetRsrchModel> tempEList = filterList(listCE);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "all": {
                                                List<GetSetRsrchModel> tempEList = filterList(listComm);
                                                fillData(tempEList);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        spSegR.setVisibility(View.GONE);
                                        spStatus.setVisibility(View.GONE);
                                        tvLoadRes.setText("No Calls at the moment");
                                        vsResearch.setDisplayedChild(0);
                                        sendCrashlytics(e);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }


                }
                break;
            // Same steps over listCurr; listCA and listCE here are new local lists, separate from
            // the commodity case's lists of the same names.
            case "curr":
                if (listCurr.size() == 0) {
                    error();
                } else {
                    List<GetSetRsrchModel> fnoList1 = new ArrayList<>();

                    spSegR.setVisibility(View.VISIBLE);
                    spStatus.setVisibility(View.VISIBLE);
                    if (listCurr.size() == 0) {
                        errorR();
                    } else {
                        fnoList1.addAll(listCurr);
                        List<GetSetRsrchModel> listCA = new ArrayList<>();
                        List<GetSetRsrchModel> listCE = new ArrayList<>();

                        ArrayList<String> statusList = new ArrayList<>();
                        statusList.add("All");

                        for (int i = 0; i < fnoList1.size(); i++) {
                            GetSetRsrchModel object = fnoList1.get(i);
                            String status = object.getStatus();
                            if (status.equalsIgnoreCase("a"))
                                status = "Open";
                            else if (status.equalsIgnoreCase("closed"))
                                status = "Closed";

                            if (!statusList.contains(status))
                                statusList.add(status);
                        }

                        for (int i = 0; i < fnoList1.size(); i++) {
                            GetSetRsrchModel object = fnoList1.get(i);
                            if (object.getStatus().equalsIgnoreCase("a")) {
                                listCA.add(object);
                            } else if (object.getStatus().equalsIgnoreCase("closed")) {
                                listCE.add(object);
                            }
                        }

                        // No open or closed calls
                        if (listCA.size() == 0 && listCE.size() == 0) {
                            errorR();
                        } else {
                            ArrayList<String> symList = new ArrayList<String>();
                            symList.add("All Call Type");
                            List<String> catList = new ArrayList<String>();
                            for (int i = 0; i < fnoList1.size(); i++) {
                                GetSetRsrchModel object = fnoList1.get(i);
                                if (!symList.contains(object.getSubcategory().trim()))
                                    symList.add(object.getSubcategory().trim());

                                if (!catList.contains(object.getCategory()))
                                    catList.add(object.getCategory());
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, symList);
                            adapter.setDropDownViewResource(R.layout.splist);
                            spSegR.setAdapter(adapter);
                            spSegR.setTag(0);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list1, statusList);
                            adapter1.setDropDownViewResource(R.layout.splist);
                            spStatus.setAdapter(adapter1);
                            if (statusList.contains("Open")) {
                                spStatus.setSelection(statusList.indexOf("Open"));
                                spStatus.setTag(statusList.indexOf("Open"));
                            } else {
                                spStatus.setTag(0);
                                spStatus.setSelection(0);
                            }

                            spSegR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    List<GetSetRsrchModel> tempCList = filterList(listCurr);
                                    fillData(tempCList);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                            // Status changes pick this case's listCA, listCE or listCurr.
                            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String status = parent.getSelectedItem().toString();

                                    try {
                                        switch (status.toLowerCase()) {
                                            case "open": {
                                                List<GetSetRsrchModel> tempEList = filterList(listCA);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "closed": {
                                                List<GetSetRsrchModel> tempEList = filterList(listCE);
                                                fillData(tempEList);
                                                break;
                                            }
                                            case "all": {
                                                List<GetSetRsrchModel> tempEList = filterList(listCurr);
                                                fillData(tempEList);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        spSegR.setVisibility(View.GONE);
                                        spStatus.setVisibility(View.GONE);
                                        tvLoadRes.setText("No Calls at the moment");
                                        vsResearch.setDisplayedChild(0);
                                        sendCrashlytics(e);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }


                }
                break;
        }
        } catch (Exception e) {
            errorLoad();
            sendCrashlytics(e);
        }
    }
    /**
     * Shows the filtered rows in the current tab's RecyclerView and registers them for live
     * prices. An empty result shows the no-calls text and returns before createLtpReq, so ltplist
     * keeps the rows shown before.
     */
    private void fillData(List<GetSetRsrchModel> tempEList) {
        try {

            if (tempEList.size() == 0) {
                errorR();
                return;
            }


            // Unlike showList, this switch matches assType exactly, so it relies on the
            // capitalised values written by onPageScrolled. Each case first points the
            // current-view fields at that page's views, then shows the list child of its switcher.
            switch (assType) {
                case "Equity":
                    if (listEquity.size() != 0) {
                        rvResearch = rvSearchSS0;
                        vsResearch = viewSwitchLoad0;
                        tvLoadRes = tvloadSS0;
                        // A new adapter is built on each call with this fragment as its SendDataI
                        // listener, which is how row taps reach sendAction and sendObject.
                        adapReccos = new ILBA_MainRsrch(tempEList, getActivity(), this);
                        rvResearch.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvResearch.setAdapter(adapReccos);
                        vsResearch.setDisplayedChild(1);
                    }
                    break;
                case "FNO":
                    if (listFNO.size() != 0) {
                        rvResearch = rvSearchSS1;
                        vsResearch = viewSwitchLoad1;
                        tvLoadRes = tvloadSS1;
                        adapReccos = new ILBA_MainRsrch(tempEList, getActivity(), this);
                        rvResearch.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvResearch.setAdapter(adapReccos);
                        vsResearch.setDisplayedChild(1);
                    }
                    break;
                case "Comm":
                    if (listComm.size() != 0) {
                        rvResearch = rvSearchSS2;
                        vsResearch = viewSwitchLoad2;
                        tvLoadRes = tvloadSS2;
                        adapReccos = new ILBA_MainRsrch(tempEList, getActivity(), this);
                        rvResearch.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvResearch.setAdapter(adapReccos);
                        vsResearch.setDisplayedChild(1);
                    }
                    break;
                case "Curr":
                    if (listCurr.size() != 0) {
                        rvResearch = rvSearchSS3;
                        vsResearch = viewSwitchLoad3;
                        tvLoadRes = tvloadSS3;
                        adapReccos = new ILBA_MainRsrch(tempEList, getActivity(), this);
                        rvResearch.setLayoutManager(new LinearLayoutManager(getActivity()));
                        rvResearch.setAdapter(adapReccos);
                        vsResearch.setDisplayedChild(1);
                    }
                    break;
            }
            // ltplist is the same list object just handed to the adapter, so refreshData's
            // in-place updates change the rows on screen.
            ltplist = tempEList;
            createLtpReq(ltplist);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }
    /**
     * Continues the row action stored in actionP once SymbolDetailP returns the symbol. chart
     * opens Chart with the JSON from sendData and the symbol itself; detail does nothing more;
     * alert stops guest users (userType G) with a login prompt and does nothing further for other
     * users.
     */
    @Override
    public void successSymDetail(GetSetSymbol object) {
        try {

        if (ifVisibleAct())
            return;
        // Closes the progress dialog that getSymDetail opened.
        if (dialogIsin != null && dialogIsin.isShowing())
            dialogIsin.dismiss();
        switch (actionP) {
            case "detail":
                break;
            case "chart":
                Intent intent = new Intent(getActivity(), Chart.class);
                intent.putExtra("data", sendData(object));
                intent.putExtra("object", object);
                startActivity(intent);
                break;
            case "alert":
                if (StatVar.userType.equalsIgnoreCase("G")) {
                    new StatUI(getActivity()).showGuestLoginDialog();
                    return;
                }
        }
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Builds the JSON string passed to Chart under data: numeric exchange and segment IDs from
     * ESI_Master, the symbol's contract fields, the stored login ID and the underlying sent as
     * symbol. If a put throws, the fields added so far are still returned.
     */
    private String sendData(GetSetSymbol obj) {
        JSONObject jp = new JSONObject();
        try {
            ESI_Master master = new ESI_Master();
            int ID = master.getExchID(obj.getExch());
            int segID = master.getSegID(obj.getExch(), obj.getSeg());
            jp.put("eid", ID);
            jp.put("sid", segID);
            jp.put("exch", obj.getExch());
            jp.put("seg", obj.getSeg());
            jp.put("inst", obj.getInst());
            jp.put("expCode", obj.getExpCode());
            jp.put("optnType", obj.getOptnType());
            jp.put("strkPrc", obj.getStrkPrc());
            jp.put("src", "A");
            jp.put("userID", StatMethod.getStrPref(getActivity(), loginID_Pref, loginID_Pref));
            jp.put("Series", obj.getSeries());

            jp.put("symbol", obj.getUnderlying());
            jp.put("secID", obj.getSecID());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return jp.toString();
    }

    /**
     * Returns true when the fragment is detached or not visible; callers return early on true.
     */
    private boolean ifVisibleAct() {
        return getActivity() == null || !isVisible();
    }
    /**
     * Groups the shown rows' scrip IDs by exchange and segment code and hands the map to setKeyMap
     * and startThread from PullFragment. Example: two rows with exch NSE and one with exch MCX
     * give two keys, NSE-<code> holding two IDs and MCX-<code> holding one, each code coming from
     * ESI_Master.getSegSMC.
     */
    private void createLtpReq(List<GetSetRsrchModel> list) {
        try {
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();

            ESI_Master master = new ESI_Master();

            for (int i = 0; i < list.size(); i++) {
                GetSetRsrchModel object = list.get(i);
                String type = object.getCategory();

                if (type.equalsIgnoreCase("equity") || type.equalsIgnoreCase("eq-fno"))
                    ;
                else if (type.equalsIgnoreCase("Commodity"))
                    ;
                else ;

                String seg = master.getSegSMC(object.getExch(), object.getSeg());
                // The key is exch + "-" + segment code; a scrip shown twice is added twice to its
                // key's list.
                String key = object.getExch() + "-" + seg;

                if (hashMap.containsKey(key)) {
                    ArrayList<String> sym = hashMap.get(key);
                    sym.add(object.getScripID());
                } else {
                    ArrayList<String> sym = new ArrayList<>();
                    sym.add(object.getScripID());
                    hashMap.put(key, sym);
                }
            }
            // The map is rebuilt from the rows of each fillData call, so only the current filter's
            // rows are registered.
            setKeyMap(hashMap);
            startThread();
        } catch (Exception ex) {
            sendCrashlytics(ex);
        }
    }

    /**
     * Hides both filters and shows the no-calls text in the current page; skipped when the
     * fragment is hidden or detached.
     */
    @Override
    public void parseError() {
        if (ifVisibleAct())
            return;
        spSegR.setVisibility(View.GONE);
        spStatus.setVisibility(View.GONE);
        tvLoadRes.setText("No Calls at the moment");
        vsResearch.setDisplayedChild(0);
    }

    /**
     * Shows the no-calls text without touching the spinners, so the filters stay usable when a
     * filter choice turns up nothing.
     */
    @Override
    public void errorR() {
        if (ifVisibleAct())
            return;
        tvLoadRes.setText("No Calls at the moment");
        vsResearch.setDisplayedChild(0);
    }


    /**
     * Uses the screen-level vsRes and tvRes rather than the page views, switching vsRes to its
     * second child and colouring the message background.
     */
    @Override
    public void networkError() {
        if (ifVisibleAct())
            return;
        spSegR.setVisibility(View.GONE);
        spStatus.setVisibility(View.GONE);
        tvRes.setText("Please check your internet connectivity!!");
        vsRes.setDisplayedChild(1);
        tvRes.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_ft_bg));
    }

    /**
     * Unlike parseError and errorR it has no visibility check; showList calls it when the tab's
     * list is empty.
     */
    @Override
    public void error() {
        spSegR.setVisibility(View.GONE);
        spStatus.setVisibility(View.GONE);
        tvLoadRes.setText("No Calls at the moment");
        vsResearch.setDisplayedChild(0);
    }
    /**
     * Same display as error but with Loading... text; showList's catch uses it while the lists are
     * not ready yet.
     */
    public void errorLoad() {
        spSegR.setVisibility(View.GONE);
        spStatus.setVisibility(View.GONE);
        tvLoadRes.setText("Loading...");
        vsResearch.setDisplayedChild(0);
    }

    /**
     * Shows msg in a one-button dialog from StatUI; a failure to build or show it is logged to
     * Crashlytics.
     */
    public void errorW(String msg) {
        try {
            new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Applies both spinners to a list and returns a new list, leaving the input untouched. Status
     * Open keeps status a, Closed keeps closed, anything else keeps all rows; then, unless All
     * Call Type is chosen, only rows whose trimmed subcategory equals the call type ignoring case
     * stay. Example: statuses a, closed, a with subcategories X, X, Y under Open and X leave only
     * the first row. A null list gives an empty list.
     */
    private List<GetSetRsrchModel> filterList(List<GetSetRsrchModel> list) {
        if (list == null)
            return new ArrayList<>();

        List<GetSetRsrchModel> listNew = new ArrayList<>();

        // Throws when a spinner has no selected item; every caller shown here runs inside a try.
        String filterByCat = spSegR.getSelectedItem().toString().toLowerCase();
        String filterByStatus = spStatus.getSelectedItem().toString().toLowerCase();

        ArrayList<GetSetRsrchModel> tempNewList = new ArrayList<GetSetRsrchModel>();
        if (filterByStatus != null) {
            if (filterByStatus.equalsIgnoreCase("open")) {
                tempNewList = new ArrayList<GetSetRsrchModel>();
                for (int i = 0; i < list.size(); i++) {
                    GetSetRsrchModel objectM = list.get(i);
                    if (objectM.getStatus().equalsIgnoreCase("a")){
                        tempNewList.add(objectM);
                    }
                }
            } else if (filterByStatus.equalsIgnoreCase("closed")) {
               tempNewList  = new ArrayList<GetSetRsrchModel>();
                for (int i = 0; i < list.size(); i++) {
                    GetSetRsrchModel objectM = list.get(i);
                    if (objectM.getStatus().equalsIgnoreCase("closed")){
                        tempNewList.add(objectM);
                    }
                }
            } else {
                tempNewList = new ArrayList<GetSetRsrchModel>();
                tempNewList.addAll(list);
            }
        } else {
            tempNewList = new ArrayList<GetSetRsrchModel>();
            tempNewList.addAll(list);
        }


        if (!filterByCat.equalsIgnoreCase("all call type")) {
            for (GetSetRsrchModel object : tempNewList) {
                if (filterByCat.equalsIgnoreCase(object.getSubcategory().trim())) {
                    listNew.add(object);
                }
            }
        } else {
            listNew.addAll(tempNewList);
        }
        return listNew;
    }

    /**
     * Stops the updates started in createLtpReq; within this class they start again only when
     * fillData next runs createLtpReq.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopThread();
    }



    @Override
    public void onClick(View view) {
    }

    /**
     * Receives detail, chart and alert taps from ILBA_MainRsrch. All three fetch the symbol
     * through getSymDetail, and successSymDetail then acts on actionP. actionP is set before the
     * switch, so any other action string is stored but fetches nothing.
     */
    @Override
    public void sendAction(GetSetRsrchModel object, String action) {
        if (ifVisibleAct())
            return;
        actionP = action;
        switch (action) {
            case "detail":
                getSymDetail(object);
                break;
            case "chart":
                getSymDetail(object);
                break;
            case "alert":
                getSymDetail(object);
                break;
        }
    }

    /**
     * Builds a scrip request from the row's exchange, segment and scrip ID, wraps it with
     * RequestHeader and sends the second element of the result to Url.analyticUrl through a new
     * SymbolDetailP, whose reply arrives in successSymDetail or the SymDetailI error methods.
     */
    private void getSymDetail(GetSetRsrchModel object) {
        ESI_Master esi_master = new ESI_Master();
        int exchID = esi_master.getExchID(object.getExch());
        int segID = esi_master.getSegID(object.getExch(), object.getSeg());
        RequestObj reqObj = new RequestObj();
        String requestObject = reqObj.createScriptObject(exchID, segID, object.getScripID());

        RequestHeader objReq = new RequestHeader();
        String[] headerValue = objReq.createRequestHeader(StatVar.tokenReqCode, requestObject, Url.getScripData());
        // Replaces any progress dialog still showing from an earlier tap, so only one is kept in
        // dialogIsin.
        if (dialogIsin != null && dialogIsin.isShowing())
            dialogIsin.dismiss();

        dialogIsin = new StatUI(getActivity()).progressDialog("Loading...");
        dialogIsin.show();

        symbolDetailP = new SymbolDetailP(this, getActivity());
        symbolDetailP.getSymDetails(Url.analyticUrl, headerValue[1]);
    }

    @Override
    public void successReport(List<GetSetRPReport> list) {

    }

    @Override
    public void paramErrorSymDetail() {

    }

    @Override
    public void internetErrorSymDetail() {

    }

    @Override
    public void errorSymDetail() {

    }

    /**
     * Receives order and watchlist taps from ILBA_MainRsrch. It stores the action, then resolves
     * the row to exchange symbols: by exchange, segment and scrip ID through FetchSym when the row
     * has no ISIN, otherwise by ISIN through FetchScripCode. Both tasks end in checkFlag for
     * BuySell or in createwatchobject for addtowatch.
     */
    @Override
    public void sendObject(GetSetRsrchModel object, String action) {

        try {
            // The loading dialog kept in dialog stays up until a lookup failure, checkFlag or a
            // watchlist step dismisses it.
            dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
            dialog.show();

            if (ifVisibleAct())
                return;
            this.action = action;

            String isin = object.getIsin();
            String sec_id = object.getScripID();
            String exch = object.getExch();
            String seg = object.getSeg();

            // An empty ISIN means the symbol has to be resolved from exchange, segment and scrip
            // ID, using the application's shared ESI_Master.
            if (isin.equals("")) {
                ESI_Master esi = ((MyApplication) getActivity().getApplication()).getMaster();
                String exchange = exch;
                String segment = seg;
                String code = sec_id;

                int ID = esi.getExchID(exchange);
                int segID = 0;
                // Segment codes longer than one character go through getSegID1, single-character
                // codes through getSegID.
                if (segment.length() > 1)
                    segID = esi.getSegID1(object.getExch(), segment);
                else
                    segID = esi.getSegID(object.getExch(), segment);
                // fetchSymDetailParams turns the IDs into the two strings FetchSym posts.
                String[] value = fetchSymDetailParams(ID, segID, code);
                new FetchSym(object).execute(value);
            } else {
                // ISIN lookup body: fixed Exch and Seg values and a one-element ScripIdISIN array;
                // both elements of the RequestHeader result go to FetchScripCode.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(isin);
                JSONObject jo = new JSONObject();

                try {
                    jo.put("Exch", 1);
                    jo.put("Seg", 1);
                    jo.put("ScripIdISIN", jsonArray);
                } catch (Exception e) {
                    sendCrashlytics(e);
                }

                RequestHeader reqHeader = new RequestHeader();
                String[] value = reqHeader.createRequestHeader(215, jo.toString(), Url.getScripData());
                new FetchScripCode(object).execute(value[0], value[1]);
            }
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Picks the exchange listing that matches the research call and opens PlaceOrder for it. Each
     * returned symbol is matched by exchange: any NSE entry counts, a BSE entry only when its
     * short symbol equals the call's symbol, MCX and NCDEX entries when their short symbol starts
     * with it; a later match overwrites an earlier one. The chosen symbol is passed through
     * MyApplication.setGetSetSymbol, and the intent carries the call type as buysell and the raw
     * call price as entryprice.
     */
    private void checkFlag(ArrayList<GetSetSymbol> list, GetSetRsrchModel object1) {
        try {
            if (dialog != null || dialog.isShowing())
                dialog.dismiss();

            boolean isNse = false, isBse = false, isMcx = false, isNcdex = false;
            double entryPrice = 0.0;

            for (int i = 0; i < list.size(); i++) {
                String exch = list.get(i).getExch();
                String trdSym = list.get(i).getSymShort();

                // Trigger price is the call price moved by 0.05: 250.00 gives 250.05 for buy above
                // and 249.95 for sell below. Any other call type keeps the value from the previous
                // symbol, starting at 0.0.
                if (object1.getCalltype().equalsIgnoreCase("buy above")) {
                    entryPrice = object1.getCallprice() + 0.05;
                } else if (object1.getCalltype().equalsIgnoreCase("sell below")) {
                    entryPrice = object1.getCallprice() - 0.05;
                }

                if ((exch.equalsIgnoreCase("nse"))) {
                    nseObject = list.get(i);
                    nseObject.setTrigerPrc(entryPrice);
                    isNse = true;
                } else if (exch.equalsIgnoreCase("bse")) {
                    if (trdSym.equalsIgnoreCase(object1.getSymbol())) {
                        bseObject = list.get(i);
                        bseObject.setTrigerPrc(entryPrice);
                        isBse = true;
                    }
                } else if (exch.equalsIgnoreCase("mcx")) {
                    if (trdSym.startsWith(object1.getSymbol())) {
                        mcxObject = list.get(i);
                        mcxObject.setTrigerPrc(entryPrice);
                        isMcx = true;
                    }
                } else if (exch.equalsIgnoreCase("ncdex")) {
                    if (trdSym.startsWith(object1.getSymbol())) {
                        ncdexObject = list.get(i);
                        ncdexObject.setTrigerPrc(entryPrice);
                        isNcdex = true;
                    }
                }
            }

            final String buySell = object1.getCalltype().toUpperCase();

            // Priority: when both NSE and BSE matched the user picks the exchange; otherwise MCX,
            // then NCDEX, then NSE alone, then BSE alone. If no flag is set, no screen opens.
            if (isNse && isBse) {
                StatUI sUI = new StatUI(getActivity());
                AlertDialog.Builder builder = sUI.createTwoBtnDialog(true, "Select Exchange", "BSE", "NSE");
                builder.setPositiveButton("BSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (bseObject == null) {
                            StatUI sUI = new StatUI(getActivity());
                            sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                            return;
                        }
                        if (bseObject != null) {
                            MyApplication myApp = ((MyApplication) getActivity().getApplication());
                            myApp.setGetSetSymbol(bseObject);
                        }
                        Intent intent = new Intent(getActivity(), PlaceOrder.class);
                        // The BSE button passes the call type upper-cased; every other path
                        // lower-cases it.
                        intent.putExtra("buysell", buySell.toUpperCase());
                        Bundle bundle = new Bundle();
                        bundle.putDouble("entryprice", object1.getCallprice());
                        intent.putExtras(bundle);
                        intent.setAction("search");

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                });

                builder.setNegativeButton("NSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (nseObject == null) {
                            StatUI sUI = new StatUI(getActivity());
                            sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                            return;
                        }
                        if (nseObject != null) {
                            MyApplication myApp = ((MyApplication) getActivity().getApplication());
                            myApp.setGetSetSymbol(nseObject);
                        }
                        Intent intent = new Intent(getActivity(), PlaceOrder.class);
                        intent.putExtra("buysell", buySell.toLowerCase());
                        Bundle bundle = new Bundle();
                        bundle.putDouble("entryprice", object1.getCallprice());
                        intent.putExtras(bundle);
                        intent.setAction("search");

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                });
                // The dialog comes from the builder here, and the method returns because the order
                // screen now opens from the chosen button.
                Dialog dialog = builder.create();
                builder.setCancelable(true);
                dialog.show();
                return;
            } else if (isMcx) {
                if (mcxObject == null) {
                    StatUI sUI = new StatUI(getActivity());
                    sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                    return;
                }
                if (mcxObject != null) {
                    MyApplication myApp = ((MyApplication) getActivity().getApplication());
                    myApp.setGetSetSymbol(mcxObject);
                }
                Intent intent = new Intent(getActivity(), PlaceOrder.class);
                intent.putExtra("buysell", buySell.toLowerCase());
                Bundle bundle = new Bundle();
                bundle.putDouble("entryprice", object1.getCallprice());
                intent.putExtras(bundle);
                intent.setAction("search");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (isNcdex) {
                if (ncdexObject == null) {
                    StatUI sUI = new StatUI(getActivity());
                    sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                    return;
                }
                if (ncdexObject != null) {
                    MyApplication myApp = ((MyApplication) getActivity().getApplication());
                    myApp.setGetSetSymbol(ncdexObject);
                }
                Intent intent = new Intent(getActivity(), PlaceOrder.class);
                intent.putExtra("buysell", buySell.toLowerCase());
                Bundle bundle = new Bundle();
                bundle.putDouble("entryprice", object1.getCallprice());
                intent.putExtras(bundle);
                intent.setAction("search");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (isNse) {
                if (nseObject == null) {
                    StatUI sUI = new StatUI(getActivity());
                    sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                    return;
                }
                if (nseObject != null) {
                    MyApplication myApp = ((MyApplication) getActivity().getApplication());
                    myApp.setGetSetSymbol(nseObject);
                }
                Intent intent = new Intent(getActivity(), PlaceOrder.class);
                intent.putExtra("buysell", buySell.toLowerCase());
                Bundle bundle = new Bundle();
                bundle.putDouble("entryprice", object1.getCallprice());
                intent.putExtras(bundle);
                intent.setAction("search");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (isBse) {
                if (bseObject == null) {
                    StatUI sUI = new StatUI(getActivity());
                    sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                    return;
                }
                if (bseObject != null) {
                    MyApplication myApp = ((MyApplication) getActivity().getApplication());
                    myApp.setGetSetSymbol(bseObject);
                }
                Intent intent = new Intent(getActivity(), PlaceOrder.class);
                intent.putExtra("buysell", buySell.toLowerCase());
                Bundle bundle = new Bundle();
                bundle.putDouble("entryprice", object1.getCallprice());
                intent.putExtras(bundle);
                intent.setAction("search");

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }


    @Override
    public void successGenMsgs(List<GetSetGenMsgs> list) {

    }

    @Override
    public void refreshData(JSONArray array) {

    }

    /**
     * Applies a batch of live quotes, keyed by scrip ID, to the shown rows and then notifies the
     * adapter. Rows without a quote are left alone. All three quote values and the stored rate are
     * parsed before any setter runs, so a quote that fails to parse leaves its row unchanged and
     * only that row is skipped.
     */
    @Override
    public void refreshData(HashMap<String, GetSetTL> listTL) {
        try {

        if (ltplist == null || ltplist.size() == 0)
            return;
        for (int i = 0; i < ltplist.size(); i++) {
            GetSetRsrchModel object = ltplist.get(i);
            String key = "" + object.getScripID();

            GetSetTL tlObject = listTL.get(key);
            if (tlObject != null) {
                try {

                    double ltp = Double.parseDouble(tlObject.getLtp());
                    double chng = Double.parseDouble(tlObject.getChange());
                    double per_chng = Double.parseDouble(tlObject.getPercChng());

                    // The stored rate goes through EQUITY_FORMATTER and back, so the comparison
                    // uses it at the formatter's precision; compareData then colours the move, for
                    // example stored 100.50 against ltp 100.75 gives GREEN.
                    double oldData = Double.parseDouble(StatVar.EQUITY_FORMATTER.format(object.getmKTRate()));

                    object.setResultColor(compareData(oldData,ltp));

                    object.setmKTRate(ltp);

                    object.setLtpColor(ltp);
                    object.setChng(chng);
                    object.setPerChng(per_chng);

                } catch (Exception e) {
                    sendCrashlytics(e);
                }

                // The row object was changed in place, so this puts the same reference back.
                ltplist.set(i, object);
            }
        }

        adapReccos.datasetChange(ltplist);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Only the last symbol of the lookup result is kept, in the object field, and passed to
     * addtoWatchlist.
     */
    private void createwatchobject(ArrayList<GetSetSymbol> list) {
        try {

        for (int i = 0; i < list.size(); i++) {
            object = list.get(i);
        }
        addtoWatchlist(object);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Fetches the watchlist names on first use and reuses the nameList cache afterwards for the
     * life of this fragment instance.
     */
    private void addtoWatchlist(GetSetSymbol object) {

        if (nameList == null)
            callWatchNames(object);
        else
            createAddDialog(object);

    }

    /**
     * Requests the user's watchlist names from the MWList service, then continues to
     * createAddDialog with them. The session ID goes in the URL; the body carries jKey, the stored
     * encoded key, and jData, the uid JSON encrypted by RSACrypto. Known Not_Ok messages are
     * matched in lower case, and any other Not_Ok message is ignored.
     */
    private void callWatchNames(final GetSetSymbol object) {
        String jSessionID = getStrPref(getActivity(), encodedID_pref, encodedID_pref);
        String jsessionid = "?jsessionid=" + jSessionID;
        String serverUrl = "MWList";
        String url = omneUrl(serverUrl + jsessionid);

        String loginID = StatMethod.getStrPref(getActivity(), loginID_Pref, loginID_Pref);
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", loginID);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        String encryptedKey = StatMethod.getStrPref(getActivity(), encodedKey_pref, encodedKey_pref);
        String encryptJKEY = new RSACrypto().encryptDataWithKey(getActivity(), jo.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", encryptedKey);
        params.put("jData", encryptJKEY);

        // The trace measures the request time and is stopped by whichever listener runs.
        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();

        VolleyStringRequestJobject myReq = new VolleyStringRequestJobject(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                myTrace.stop();
                // Closes the loading dialog opened in sendObject before the result is handled.
                dialog.dismiss();
                try {
                    String jstat = result.getString("stat");
                    if (jstat.equalsIgnoreCase("Not_Ok")) {
                        String msg = result.getString("Emsg").toLowerCase().trim();

                        switch (msg) {
                            case "session expired":
                                sessionExpired(getActivity());
                                break;

                            case "not able to retrieve mwlist":
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                                break;

                            // No watchlists yet: Yes opens Manage_Watchlist with an empty nameList
                            // extra.
                            case "no_marketwatch":
                                StatUI sUI = new StatUI(getActivity());
                                AlertDialog.Builder builder = sUI.createTwoBtnDialog(true, "Looks like no watchlists have been created.\nWould you like to create one now?", "Yes", "No");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ArrayList<String> names = new ArrayList<>();
                                        Intent intent = new Intent(getActivity(), Manage_Watchlist.class);
                                        intent.putExtra("nameList", names);

                                        startActivity(intent);
                                    }
                                });
                                builder.create().show();
                                break;

                        }
                    } else if (jstat.equalsIgnoreCase("ok")) {
                        String values = "";
                        try {
                            values = result.getString("values");
                            // values holds a JSON array of names as a string. An empty string or
                            // an empty array ends here with a message and leaves nameList null, so
                            // the next tap asks the server again.
                            if (values == null || values.equals("")) {
                                new StatUI(getActivity()).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                                return;
                            }
                            try {
                                JSONArray jsonArray = new JSONArray(values);
                                if(jsonArray.length()==0){
                                    new StatUI(getActivity()).createOneBtnDialog(true, "Looks like no watchlists have been created yet!").show();
                                    return;

                                }
                                ArrayList<String> names = new ArrayList<>(jsonArray.length());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    names.add(jsonArray.getString(i));
                                }

                                // Caching the names makes later taps go straight to
                                // createAddDialog.
                                nameList = names;
                                createAddDialog(object);

                            } catch (Exception e) {
                                dialog.dismiss();
                                errorW(getString(R.string.stdErrMsg));
                                sendCrashlytics(e);
                            }
                        } catch (Exception e) {
                            dialog.dismiss();
                            errorW(getString(R.string.stdErrMsg));
                        }
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    errorW(getString(R.string.stdErrMsg));
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the trace is stopped, the loading dialog closed
                // and the standard error shown.
                myTrace.stop();
                dialog.dismiss();
                errorW(getString(R.string.stdErrMsg));
            }
        });

        addToRequestQueue(myReq);
    }

    /**
     * Adds the request to the application's shared Volley queue with TAG as its tag; nothing is
     * sent when the fragment is detached.
     */
    private void addToRequestQueue(Request<?> req) {
        try {
            if (getActivity() == null)
                return;
            req.setTag(TAG);
            ((MyApplication) getActivity().getApplication()).getQueue().add(req);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Asks which cached watchlist should get the symbol. The builder's empty positive label is
     * replaced by setButton with Add, whose handler reads the trimmed name from spWatchName and
     * calls addScrip.
     */
    private void createAddDialog(final GetSetSymbol object) {
        try {

        if (dialog != null || dialog.isShowing())
            dialog.dismiss();

        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new StatUI(getActivity()).createTwoBtnDialog(true, "Add to watchlist :", "", "Cancel");
        final AlertDialog prepareDialog = builder.create();
        LayoutInflater inflater = prepareDialog.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_watch_names, null);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.sp_prod_dialog, nameList);
        adapter.setDropDownViewResource(R.layout.splist_white);
        spWatchName = (Spinner) convertView.findViewById(R.id.spWatchNameDWN);
        spWatchName.setAdapter(adapter);

        prepareDialog.setView(convertView);
        prepareDialog.setButton(Dialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String watchName = spWatchName.getSelectedItem().toString().trim();
                addScrip(watchName, object);
            }
        });

        prepareDialog.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds one symbol to the chosen watchlist through the AddMultiScripsToMW service, using the
     * same session URL and encrypted jKey and jData body as callWatchNames.
     */
    private void addScrip(final String watchName, final GetSetSymbol object) {
        try {

        if (getActivity() == null)
            return;
        String jSessionID = getStrPref(getActivity(), encodedID_pref, encodedID_pref);
        String jsessionid = "?jsessionid=" + jSessionID;
        String serverUrl = "AddMultiScripsToMW";
        String url = omneUrl(serverUrl + jsessionid);

        String newSecurityID = object.getSecID();

        // The scrip string is exchange|ID: segment E uses the symbol's own exchange and security
        // ID, D uses NFO, C uses CDS, NCDEX uses the trading symbol in place of the ID, and MCX
        // its security ID. Example: seg E, exch NSE and security ID 123 give NSE|123. Any other
        // combination sends an empty string.
        String mwString = "";
        if (object.getSeg().equalsIgnoreCase("E"))
            mwString = object.getExch() + "|" + newSecurityID;
        else if (object.getSeg().equalsIgnoreCase("D"))
            mwString = "NFO|" + newSecurityID;
        else if (object.getSeg().equalsIgnoreCase("C"))
            mwString = "CDS|" + newSecurityID;
        else if (object.getExch().equalsIgnoreCase("ncdex")) {
            String tSym = object.getTradeSym();
            mwString = object.getExch() + "|" + tSym;
        } else if (object.getExch().equalsIgnoreCase("mcx"))
            mwString = object.getExch() + "|" + newSecurityID;

        String loginID = StatMethod.getStrPref(getActivity(), loginID_Pref, loginID_Pref);
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", loginID);
            jo.put("mWString", mwString);
            jo.put("MWname", watchName);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        String encryptedKey = StatMethod.getStrPref(getActivity(), encodedKey_pref, encodedKey_pref);
        String encryptJKEY = new RSACrypto().encryptDataWithKey(getActivity(), jo.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", encryptedKey);
        params.put("jData", encryptJKEY);

        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();

        VolleyStringRequestJobject myReq = new VolleyStringRequestJobject(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                myTrace.stop();

                try {
                    // The reply may arrive after the user left the screen; nothing is shown then.
                    if (getActivity() == null || !isVisible())
                        return;

                    String jstat = result.getString("stat").trim();
                    if (jstat.equalsIgnoreCase("Ok")) {
                        String res = result.getString("Result").trim();
                        if (res.equalsIgnoreCase("success")) {
                            // The success message reuses the dialog field, replacing the loading
                            // dialog reference kept there.
                            String message = "'" + object.getTradeSym() + "' added in '" + watchName + "' successfully!";
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(null);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    StatMethod.hideKeyboard(getActivity());
                                }
                            });

                            dialog = builder.create();
                            dialog.show();
                        }
                    } else if (jstat.equalsIgnoreCase("Not_Ok")) {
                        // Session Expired goes to sessionExpired; any other Not_Ok message is
                        // shown as the server sent it.
                        String msg = result.getString("Emsg").trim();
                        if (msg.equalsIgnoreCase("Session Expired")) {
                            sessionExpired(getActivity());
                        } else errorW(msg);
                    }

                } catch (Exception e) {
                    sendCrashlytics(e);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
                if (getActivity() == null || !isVisible())
                    return;
                errorW(getString(R.string.stdErrMsg));
            }
        });

        addToRequestQueue(myReq);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the two prepared strings on a background thread and, back on the main thread, parses
     * the reply into symbols and continues the tapped row's action.
     */
    private class FetchSym extends AsyncTask<String, Void, String> {
        private GetSetRsrchModel object;
        String response;

        FetchSym(GetSetRsrchModel object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpFetch Http = new HttpFetch();
            // strings holds the two values from fetchSymDetailParams, passed on to
            // HttpFetch.postJsonUrl in the same order.
            response = Http.postJsonUrl(strings[0], strings[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null, empty or [] reply shows the standard error and closes the loading dialog.
            if (s == null || s.equals("") || s.equals("[]")) {
                StatUI sUI = new StatUI(getActivity());
                sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                dialog.dismiss();
                return;
            }

            JsonReader jReader = new JsonReader();
            ArrayList<GetSetSymbol> list = jReader.srchSymbol(s);

            if (list == null || list.size() == 0) {
                StatUI sUI = new StatUI(getActivity());
                sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                dialog.dismiss();
                return;
            }


            // action is read when the reply arrives, so a newer tap that changed it also changes
            // which path this lookup takes.
            if (action.equalsIgnoreCase("BuySell"))
                checkFlag(list, object);
            else if (action.equalsIgnoreCase("addtowatch")) {
                createwatchobject(list);
            }

        }
    }

    /**
     * Same flow as FetchSym, for the ISIN lookup that sendObject builds when the row has an ISIN.
     */
    private class FetchScripCode extends AsyncTask<String, Void, String> {
        private String response = "";
        private GetSetRsrchModel object;

        FetchScripCode(GetSetRsrchModel object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpFetch Http = new HttpFetch();
            response = Http.postJsonUrl(strings[0], strings[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null, empty or [] reply shows the standard error and closes the loading dialog.
            if (s == null || s.equals("") || s.equals("[]")) {
                StatUI sUI = new StatUI(getActivity());
                sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                dialog.dismiss();
                return;
            }

            JsonReader jReader = new JsonReader();
            ArrayList<GetSetSymbol> list = jReader.srchSymbol(s);

            if (list == null || list.size() == 0) {
                StatUI sUI = new StatUI(getActivity());
                sUI.createOneBtnDialog(true, getActivity().getString(R.string.stdErrMsg)).show();
                dialog.dismiss();
                return;
            }

            if (action.equalsIgnoreCase("BuySell"))
                checkFlag(list, object);
            else if (action.equalsIgnoreCase("addtowatch")) {
                createwatchobject(list);
            }
        }
    }

    /**
     * Tracks which tab is in focus. During scrolling onPageScrolled reports the left-most visible
     * page, so index i sets assType and the current-view fields for that page, and showList then
     * rebuilds its filters.
     */
    public class PageSelectorMain implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // Tab switching is handled here rather than in onPageSelected
            try {
                // An index outside 0 to 3 leaves the previous tab's values in place but still
                // calls showList.
                switch (i) {
                    case 0:
                        assType = "Equity";
                        rvResearch = rvSearchSS0;
                        vsResearch = viewSwitchLoad0;
                        tvLoadRes = tvloadSS0;
                        break;

                    case 1:
                        assType = "FNO";
                        rvResearch = rvSearchSS1;
                        vsResearch = viewSwitchLoad1;
                        tvLoadRes = tvloadSS1;
                        break;

                    case 2:
                        assType = "Comm";
                        rvResearch = rvSearchSS2;
                        vsResearch = viewSwitchLoad2;
                        tvLoadRes = tvloadSS2;
                        break;

                    case 3:
                        assType = "Curr";
                        rvResearch = rvSearchSS3;
                        vsResearch = viewSwitchLoad3;
                        tvLoadRes = tvloadSS3;
                        break;

                }
                showList();

            } catch (Exception e) {
                try {

                    sendCrashlytics(e);

                } catch (Exception e1) {
                    sendCrashlytics(e1);
                }
            }
        }

        @Override
        public void onPageSelected(final int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Builds the pages: one title per entry of R.array.ResearchCat, equity_research for positions
     * 0 to 3 and no_data_pager for any further position. Building a page also captures its views
     * into the per-tab fields, which is how showList and fillData later find them.
     */
    private class CustomAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String[] titleArray;


        public CustomAdapter(Context context) {
            try {
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.ResearchCat);
                inflater = LayoutInflater.from(context);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must lie within the title array; getCount uses the same array, so ViewPager
            // asks only for positions within it.
            return titleArray[position];
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View myLayout = null;

            try {

                switch (position) {
                    case 0: {
                        myLayout = inflater.inflate(R.layout.equity_research, container, false);
                        populateEquity(myLayout);
                        break;
                    }
                    case 1: {
                        myLayout = inflater.inflate(R.layout.equity_research, container, false);
                        populateFNO(myLayout);
                        break;
                    }
                    case 2: {
                        myLayout = inflater.inflate(R.layout.equity_research, container, false);
                        populateCommodity(myLayout);
                        break;
                    }
                    case 3: {
                        myLayout = inflater.inflate(R.layout.equity_research, container, false);
                        populateCurrency(myLayout);
                        break;
                    }
                }
                // A position beyond 3 gets the no-data page so instantiateItem still returns a
                // view.
                if (myLayout == null)
                    myLayout = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(myLayout);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return myLayout;
        }


        /**
         * The page view is removed from the container, but the per-tab fields keep pointing at its
         * views until the page is built again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity is
            // enough.
            return view == object;
        }
    }

    /**
     * Captures the currency page's loading text, list and switcher into the index-3 fields.
     */
    private void populateCurrency(View v) {
        tvloadSS3 = (TextView) v.findViewById(R.id.tvLoadRes);
        rvSearchSS3 = (RecyclerView) v.findViewById(R.id.rvResearch);
        viewSwitchLoad3 = (ViewSwitcher) v.findViewById(R.id.vsResearch);
    }

    /**
     * Captures the commodity page's views into the index-2 fields.
     */
    private void populateCommodity(View v) {
        tvloadSS2 = (TextView) v.findViewById(R.id.tvLoadRes);
        rvSearchSS2 = (RecyclerView) v.findViewById(R.id.rvResearch);
        viewSwitchLoad2 = (ViewSwitcher) v.findViewById(R.id.vsResearch);
    }

    /**
     * Captures the F&O page's views into the index-1 fields.
     */
    private void populateFNO(View v) {
        tvloadSS1 = (TextView) v.findViewById(R.id.tvLoadRes);
        rvSearchSS1 = (RecyclerView) v.findViewById(R.id.rvResearch);
        viewSwitchLoad1 = (ViewSwitcher) v.findViewById(R.id.vsResearch);
    }

    /**
     * Captures the equity page's views into the index-0 fields, which fillData and onPageScrolled
     * use for the Equity tab.
     */
    private void populateEquity(View v) {
        tvloadSS0 = (TextView) v.findViewById(R.id.tvLoadRes);
        rvSearchSS0 = (RecyclerView) v.findViewById(R.id.rvResearch);
        viewSwitchLoad0 = (ViewSwitcher) v.findViewById(R.id.vsResearch);
    }
}
