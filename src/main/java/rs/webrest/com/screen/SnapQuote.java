/*
 * Shows a live quote for the symbol stored in MyApplication. init fills the header, callGetAllData
 * loads the full quote into valObject, and setPagerAdapter then picks a pager adapter by exchange;
 * each adapter's instantiateItem calls the populate or call method for its page. Live values
 * arrive either as hub broadcasts handled by marketData or, when the saveData preference is
 * "true", from the PullAlldata thread; onResume starts one of these sources and onPause stops it.
 * The futures and option-chain pages run their own polling threads and navigation receivers, which
 * the lifecycle methods and destroyItem stop. Worker threads write valObject, futObj and the
 * option rows, and reach views only through runOnUiThread.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.metrics.Trace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import rs.webrest.com.adapter.ILBA_FutChain;
import rs.webrest.com.adapter.ILBA_OptnChain;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.custom.ArcDrawable;
import rs.webrest.com.custom.HeaderListView;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetOptnSymbols;
import rs.webrest.com.getset.GetSetPCR;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.HashMap;
import org.json.JSONObject;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.JsonReader;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import java.util.Collections;
import java.util.concurrent.Executors;
import android.view.animation.AnimationUtils;
import com.google.firebase.perf.FirebasePerformance;
import rs.webrest.com.adapter.ILBA_SymInfo;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSymInfo;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.RequestHeader;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import rs.webrest.com.getset.GetSet5DDelivery;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.getset.GetSetShareHolding;
import java.util.LinkedHashMap;
import rs.webrest.com.R;
import rs.webrest.com.adapter.ILBA_FundamentalBank;
import rs.webrest.com.adapter.ILBA_SEFundamental;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.adapter.ILBA_PnL;
import rs.webrest.com.connection.HttpFetch;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import java.util.Locale;
import android.widget.AdapterView;
import rs.webrest.com.getset.GetSetTL;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Snap quote screen for one symbol. It shows header prices, an expandable detail dialog and a
 * tabbed pager whose tabs depend on exchange and segment.
 *
 * Quote screen with futures, options chain, high/low and security info sections. It implements the
 * refresh listener so the swipe layouts can call back into it after a load comes back empty.
 *
 * Quote screen for one symbol. It fills the option chain, put/call ratio, five-day delivery chart
 * and scan sections from `symObject`, and receives click and swipe-to-refresh callbacks itself.
 *
 * Activity with a fundamentals panel: four tabs (overview, key ratio, P&L, share holding) and,
 * under P&L, a standalone/consolidated switch. Each tab handler sets the state of every tab
 * itself, so a new tab must be added to all of them.
 *
 * This activity shows fundamental data for one symbol. The layout is chosen by the sector code
 * returned by the server.
 *
 * Quote screen that shows live values polled in the background. It also shows a profit-and-loss
 * list loaded through a single Volley request.
 *
 * Stock quote screen. Parses scan strategy data to fill the quote labels, draws
 * delivery and put/call charts in WebViews, and switches between the near, next
 * and far option-chain tabs.
 *
 * Activity whose quote screen is split into pager pages. Each adapter below maps page positions to
 * a layout and the method that fills it, and PageSelector reports the selected position.
 */
public class SnapQuote extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Routes "futChain" broadcasts to navigate by their type extra, passing the key extra along:
     * "add" opens page 1, "trade" page 0, "chart" page 3 and "snapQuote" page 2. Trade, chart and
     * a snapQuote for another key also unregister both chain receivers, so later chain taps do not
     * navigate from this screen until the receivers are registered again. "add" leaves them
     * registered, and a snapQuote for the key already shown does nothing.
     */
    BroadcastReceiver FutChainNav=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action or no type extra makes equalsIgnoreCase throw on
                // null; the catch logs it and the broadcast is dropped.
                if (intent.getAction().equalsIgnoreCase("futChain")) {
                    String key=intent.getStringExtra("key");
                    String type=intent.getStringExtra("type");
                    if(type.equalsIgnoreCase("add")){
                        navigate(1,key);
                    }else if(type.equalsIgnoreCase("trade")){
                        navigate(0,key);
                        unRegFutRcvr();
                        unRegOptnRcvr();
                    }else if (type.equalsIgnoreCase("chart")){
                        navigate(3,key);
                        unRegOptnRcvr();
                        unRegFutRcvr();
                    }else if(type.equalsIgnoreCase("snapQuote")){
                        // Keys are compared ignoring case. A match means the requested symbol is
                        // already on screen, so nothing opens and both receivers stay registered.
                        if(!key.equalsIgnoreCase(symObject.getKey())) {
                            navigate(2, key);
                            unRegFutRcvr();
                            unRegOptnRcvr();
                        }
                    }
                }
            } catch (Exception e) {Crashlytics.logException(e);}
        }
    }; BroadcastReceiver optnChainNav=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("optnChain")) {
                    String key=intent.getStringExtra("key");
                    String type=intent.getStringExtra("type");
                    if(type.equalsIgnoreCase("add")){
                        navigate(1,key);
                    }else if(type.equalsIgnoreCase("trade")){
                        navigate(0,key);
                        unRegOptnRcvr();
                        unRegFutRcvr();
                    }else if (type.equalsIgnoreCase("chart")){
                        navigate(3,key);
                        unRegOptnRcvr();
                        unRegFutRcvr();
                    }else if(type.equalsIgnoreCase("snapQuote")){
                        if(!key.equalsIgnoreCase(symObject.getKey())) {
                            navigate(2, key);
                            unRegOptnRcvr();
                            unRegFutRcvr();
                        }
                    }
                }
            } catch (Exception e) {Crashlytics.logException(e);}
        }
    };
    /**
     * listViewSI is the security-info list. listViewF is reassigned by both callFutData and
     * callOptnData, so it holds whichever list view was looked up last.
     */
    private ListView listViewSI,listViewF;
    private String TAG="SnapQuote";
    private ImageView tvChartSQ,imgClear;
    /**
     * Header, scan-badge and depth text views. The depth totals, tvLoadSF and tvLoadSI belong to
     * page views and stay null until their page has been built.
     */
    private TextView tvAddSQ,tvTradeSQ,tvSymLong,tvuf, tvpf, tvrns, tvday, tvweek1, tvweek2, tvmonth1, tvmonth3,tvweek52,
            tvPChange,tvLtp,tvSymName,tvExch,tvChange,tvOpen,tvHigh,tvLow,tvClose,tvVol,tvAtp,tvcircuit,tvLut,tvLtt,
            tvUpperC,tvLowerC,trade_qtySQ,tvPutP,tvCallP,totalSell,totalBuy,tvLoadSF,tvLoadSI;
    /**
     * llArray holds the six share-holding rows and nameArray (below) their labels; both are bound
     * in populateFundamental and indexed alike by callShareHolding. tvLoadF and tvLoadOpt are the
     * loading views of the futures and option pages.
     */
    private LinearLayout tvLoadF,llArray[]=new LinearLayout[6],llLutMcxS,llLastTradeSQ,llDepthSQD,tvLoadOpt,llShareHoldF;
    /**
     * Index of the selected pager page, changed only through onTabClick. It decides which page the
     * live paths refresh (0 depth, 1 futures spot) and which timers onResume restarts (1 futures,
     * 4 option chain).
     */
    private int currPos=0;
    private TextView nameArray[]=new TextView[6];
    /**
     * Symbol shown by this screen, read from MyApplication in onCreate. Methods below use it
     * without null checks; when it is null onCreate returns before init, so no view is wired and
     * no request is sent.
     */
    private GetSetSymbol symObject;
    /**
     * Option-chain filter spinners, looked up again by populateOptnChain on every load.
     * OnItemSelect_OC reads spOptType's position and resets spIoFlag.
     */
    private Spinner spExpiry,spIoFlag,spOptType;
    /**
     * Last parsed option-chain reply. callOptnData replaces it on each load, and OnItemSelect_OC
     * builds its filtered row sets from it.
     */
    private GetSetOptnSymbols optObj;
    /**
     * Last parsed futures reply. The polling threads change its rows and spot values from worker
     * threads, while the UI thread reads it in fillFutSpot and the adapter refreshes.
     */
    private GetSetFutSymbols futObj;
    /**
     * circleArray holds the page indicator dots. init trims it to the page count for the exchange
     * so onTabClick indexes only dots that belong to a page.
     */
    private View view,circleArray[];
    /**
     * True when the instrument code starts with "E". For equities the live quote itself supplies
     * the futures page's spot line, and startFutTimer then runs only the contract poll.
     */
    private boolean isEquity=false;
    /**
     * Three-entry series built by callGetDelivery: volumes in thousands and delivery percentages,
     * each as average, previous day and today.
     */
    private String[] del,vol;
    /**
     * Label and value strings of the scan strategy reply. The name fields are the badge texts ("N"
     * hides a badge) and the *Value fields pick the toast wording in onClick. Until the reply
     * arrives they are empty, so every equals check in onClick takes its else branch and the rns
     * switch matches no case.
     */
    private String volumeS,deliveryS,uf="",pf="",rns="",day="",week1="",week2="",month1="",month3="",week52="",circuit="",
            rnsValue="",dayValue="",week1Value="",week2Value="",month1Value="",month3Value="",week52Value="",circuitValue="",ufValue="";
    /**
     * The Indian-style pattern still groups by three, because DecimalFormat keeps only the last
     * group size, and always shows two decimals: 1234.5 becomes "1,234.50". It formats the trade
     * value computed by the marketData receiver.
     */
    private DecimalFormat df=new DecimalFormat("#,##,##0.00");
    /**
     * Whole-number format with grouping separators and no decimals.
     *
     * DecimalFormat keeps only the last grouping size, so this groups by three: 1234567 formats as
     * "1,234,567". There are no fraction digits, so values round to whole numbers (HALF_EVEN).
     */
    private DecimalFormat dfPC,df2=new DecimalFormat("#,##,###");
    /**
     * Depth detail dialog. fillTLData writes into its views only while it is showing, because
     * those views are null until createDialog has run.
     */
    private Dialog dialog;
    /**
     * Pager adapter field for the default layout; setPagerAdapter creates one adapter per screen
     * and keeps it, so later calls leave the pager's adapter as it is.
     */
    private CustomAdapter adapter;
    private CustomOptAdapter optAdapter;
    /**
     * Adapters of the futures and option lists. The polling threads refresh them through
     * runOnUiThread, and startOptTimer and OptDataPull read ocAdapter's rows to build their
     * request.
     */
    private ILBA_FutChain futAdapter;
    private ILBA_OptnChain ocAdapter;
    private HeaderListView hlvList;
    /**
     * One executor for each poll: the futures page, the option chain, and the whole-quote poll
     * used when saveData is on. Each kill method calls shutdownNow, which interrupts the worker
     * running the pull, and then nulls the field.
     */
    private ScheduledExecutorService threadSvcFut,threadSvcOpt,threadSvcAll;
    /**
     * Created in the first onResume only, so the page listener is added to viewPager once across
     * pause/resume cycles.
     */
    private PageSelector selector;
    /**
     * Set once in init: isBSE for BSE, isMCX for MCX and NCDEX. setPagerAdapter uses them to
     * choose the adapter.
     */
    private boolean isBSE=false,isMCX=false;
    /**
     * True between onPause and onResume. Page loads that complete while paused skip registering
     * receivers and starting timers, and leave that to onResume.
     */
    private boolean isPaused=false;
    /**
     * Latest full quote for symObject. callGetAllData and PullAlldata replace it, the marketData
     * receiver updates it in place, and populateMBP may put an empty instance here when nothing
     * has loaded yet.
     */
    private GetSetValues valObject;
    /**
     * Performance trace around the security-info request; both its success and error listeners
     * stop it.
     */
    private Trace myTrace;
    /**
     * Depth views bound by populateMBP, five per array, for the b and a sides written by fillMBP.
     */
    private TextView[] tvInfo,boArray,bpArray,bqArray,aoArray,apArray,aqArray;
    private CustomMCXAdapter mcxAdapter;
	/**
	 * WebViews of the put/call chart and of the share-holding donut chart.
	 */
	private WebView wvStockI,wvDonoutF;
    private ArcDrawable arcDrawable;
    /**
     * Put/call entries per expiry from callPutCallRatio. OnTabClick reads entry 0, 1 or 2
     * according to the tab tapped.
     */
    private ArrayList<GetSetPCR> pcrList;
    /**
     * Label/value pairs for the donut chart. They are kept in a field so the WebViewClient
     * callback can read them after the chart page loads.
     */
    private JSONArray shareHoldArray;
    /**
     * Call and put open-interest points for the put/call chart, rebuilt on every tab click and
     * read when the chart page finishes loading.
     */
    private JSONArray jArrStocks;
    /**
     * Tab containers of the fundamentals page; populateFundamental gives each its own click
     * handler.
     */
    private RelativeLayout rlOverviewF,rlShareHoldF,rlStandaloneF,rlConsolidatedF,rlPnLF,rlKeyRatioF;
    private CustomBSEAdapter bseAdapter;
    /**
     * Fundamentals header values (value1 to value7), the futures spot views, and the depth
     * dialog's copies of the header values, which fillTLData writes only while the dialog is
     * showing.
     */
    private TextView tvDateSF,value1,value2,value3,value4,value5,value6,value7,spotVol,spotPrc,tvClose1,tvOpen1,
            tvHigh1,tvLow1,tvVol1,tvAtp1,tvUpperC2,tvLowerC2,tvLowerC1,tvUpperC1;
    /**
     * Swipe layouts of the futures and option pages. They are reassigned between the loading and
     * the list layouts, and onRefresh uses whichever was assigned last.
     */
    private SwipeRefreshLayout swipeViewF,swipeViewO;
	/**
	 * P&L list; getPnL binds it again each time its reply arrives.
	 */
	private ListView lvStandAloneF;
    /**
     * Switcher of the security-info page. In this layout child 1 is the list and child 0 the
     * message, the reverse of the other pages' switchers.
     */
    private ViewSwitcher switchSI;
    // Live quote: first block holds the quote fields, the next five blocks the depth levels, then total buy and sell
    private BroadcastReceiver marketData=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getAction().equalsIgnoreCase("watchlistHub")) {return;}
                // Ticks that arrive before any quote object exists are dropped. populateMBP
                // creates an empty valObject when no quote has loaded, which lets later ticks
                // through.
                if (valObject==null||symObject==null) {return;}
                int type=intent.getIntExtra("type",-1);
                String data=intent.getStringExtra("data");
                // Only type 40 is parsed; any other type, and the -1 default for a missing extra,
                // return here.
                if (type!=40) {return;}
                String[] blocks=data.split("\\|");
                String[] quote=blocks[0].split(",");
                // Ticks whose first field differs from symObject's key, compared ignoring case,
                // are ignored.
                if (!symObject.getKey().equalsIgnoreCase(quote[0])) {return;}
                String ltp=quote[1],change=quote[2],percChng=quote[3],volume=quote[4],open=quote[5],high=quote[6],
                        low=quote[7],close=quote[8],atp=quote[9],ltt=quote[10];
                String[] bOrd=new String[5],bq=new String[5],bp=new String[5],
                        aOrd=new String[5],aq=new String[5],ap=new String[5];
                // Each of the five depth blocks carries six comma-separated fields in the order
                // read below. A block with fewer fields throws before any setter runs, so a
                // malformed tick leaves valObject unchanged.
                for (int i=0;i<5;i++){
                    String[] level=blocks[i+1].split(",");
                    bOrd[i]=level[0];
                    bq[i]=level[1];
                    bp[i]=level[2];
                    aOrd[i]=level[3];
                    aq[i]=level[4];
                    ap[i]=level[5];
                }
                // Blocks 6 and 7 are stored as plain strings, without splitting.
                String totBuy=blocks[6];
                String totSell=blocks[7];
                valObject.setLtp(ltp);
                valObject.setChange(change);
                valObject.setPercChng(percChng);
                valObject.setVolume(volume);
                valObject.setOpen(open);
                valObject.setHigh(high);
                valObject.setLow(low);
                valObject.setClose(close);
                valObject.setAtp(atp);
                valObject.setLtt(ltt);
                valObject.setaOrdArray(aOrd);
                valObject.setAqArray(aq);
                valObject.setApArray(ap);
                valObject.setbOrdArray(bOrd);
                valObject.setBqArray(bq);
                valObject.setBpArray(bp);
                valObject.setTotalBuy(totBuy);
                valObject.setTotalSell(totSell);
                // These parses come after the setters, so a non-numeric atp or volume keeps the
                // new values stored but skips the trade value and the screen refresh.
                double atpVal=Double.parseDouble(atp);
                Double.parseDouble(ltp);
                long volVal=Long.parseLong(volume);
                // Trade value in units of 100000: atp 250.5 and volume 40000 give 250.5 * 40000 /
                // 100000 = 100.2, stored as "100.20".
                double tradeValue=atpVal*(double)volVal/100000.0;
                valObject.setTradeValue(""+df.format(tradeValue));
                fillTLData();
                // Only the page on screen is refreshed: depth on page 0, and on page 1 the spot
                // line, which for equities is the symbol's own price and volume.
                if (currPos==0){
                    fillMBP();
                }else if (currPos==1&&futObj!=null&&isEquity){
                    futObj.setSpotPrc(ltp);
                    futObj.setSpotVol(volume);
                    fillFutSpot();
                }
            } catch (Exception e) {Crashlytics.logException(e);}
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapquote);
        try {
            // The symbol is read from the application object, not from the intent, so whoever
            // opens this screen must store it there first.
            symObject=((MyApplication) getApplication()).getGetSetSymbol();
            if(symObject==null){return;}
            FBEvents.clientWiseActon(this,"snapQuote");
            init();
        } catch (Exception e) {Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        } catch (Exception e) {Crashlytics.logException(e);}
    }

    /**
     * Finds the header views, trims the page dots for the exchange, writes the name lines by
     * instrument type, then starts the header request and the scan-strategy request. No adapter is
     * set here; callGetAllData sets it when its reply or error arrives.
     */
    private void init(){
        try {
            llLutMcxS=(LinearLayout)findViewById(R.id.llLutMcxS);
            dfPC= StatMethod.decimalFormat(false);
            tvcircuit=(TextView)findViewById(R.id.tvCircuitSQ);
            tvweek52=(TextView)findViewById(R.id.tvWeek52SQ);
            tvmonth3=(TextView)findViewById(R.id.tvMonth3SQ);
            tvmonth1=(TextView)findViewById(R.id.tvMonth1SQ);
            tvweek2=(TextView)findViewById(R.id.tvWeek2SQ);
            tvweek1=(TextView)findViewById(R.id.tvWeek1SQ);
            tvday=(TextView)findViewById(R.id.tvDaySQ);
            tvrns=(TextView)findViewById(R.id.tvRnsSQ);
            tvpf=(TextView)findViewById(R.id.tvpfSQ);
            tvuf=(TextView)findViewById(R.id.tvufSQ);
            tvSymName=(TextView)findViewById(R.id.symShortSQ);
            tvExch =(TextView)findViewById(R.id.tvExchSQ);
            tvSymLong=(TextView)findViewById(R.id.tvSymLongSQ);
            tvLtp=(TextView)findViewById(R.id.tvLTPSQ);
            tvChange=(TextView)findViewById(R.id.tvChangeSQ);
            tvPChange=(TextView)findViewById(R.id.tvPercChngSQ);
            tvOpen=(TextView)findViewById(R.id.tvOpenSQ);
            tvHigh=(TextView)findViewById(R.id.tvHighSQ);
            tvLow=(TextView)findViewById(R.id.tvLowSQ);
            tvClose=(TextView)findViewById(R.id.tvCloseSQ);
            tvAtp=(TextView)findViewById(R.id.tvAtpSQ);
            tvVol=(TextView)findViewById(R.id.tvVolSQ);
            tvLowerC=(TextView)findViewById(R.id.tvLC_SQ);
            tvUpperC=(TextView)findViewById(R.id.tvUC_SQ);
            tvLtt=(TextView)findViewById(R.id.tvLttSQ);
            tvLut=(TextView)findViewById(R.id.tvLutSQ);
            tvSymLong.setSelected(true);
            findViewById(R.id.ivHomeDashSQ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(SnapQuote.this,Main.class);
                    intent.putExtra("whichScreen",7);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                }
            });
            circleArray=new View[8];
            circleArray[0]=findViewById(R.id.ivPage1SQ);
            circleArray[1]=findViewById(R.id.ivPage2SQ);
            circleArray[2]=findViewById(R.id.ivPage3SQ);
            circleArray[3]=findViewById(R.id.ivPage4SQ);
            circleArray[4]=findViewById(R.id.ivPage5SQ);
            circleArray[5]=findViewById(R.id.ivPage6SQ);
            circleArray[6]=findViewById(R.id.ivPage7SQ);
            circleArray[7]=findViewById(R.id.ivPage8SQ);
            // The eighth dot is hidden for every exchange; the branches below also hide or cut off
            // the dots beyond each layout's page count.
            circleArray[7].setVisibility(View.GONE);
            // BSE keeps four page indicators, MCX and NCDEX keep five, and cash-segment or index
            // symbols keep six. The array is cut down to that length. Other symbols keep all eight
            // slots, with the last one hidden.
            if(symObject.getExch().equalsIgnoreCase("bse")){
                isBSE=true;
                for (int i=4;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }circleArray=Arrays.copyOf(circleArray,4);
                for (int i=4;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }circleArray=Arrays.copyOf(circleArray,4);
            }else  if (symObject.getExch().equalsIgnoreCase("mcx")||symObject.getExch().equalsIgnoreCase("ncdex")){
                // MCX and NCDEX also show the extra last-update row.
                isMCX=true;
                llLutMcxS.setVisibility(View.VISIBLE);
                for (int i=5;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }
                circleArray=Arrays.copyOf(circleArray,5);
            }else{
                if (symObject.getSeg().equalsIgnoreCase("C") || symObject.getInst().endsWith("IDX")) {
                    circleArray[7].setVisibility(View.GONE);
                    circleArray[6].setVisibility(View.GONE);
                    circleArray=Arrays.copyOf(circleArray,6);
                }
            }
            findViewById(R.id.imgBackSQ).setOnClickListener(this);
            findViewById(R.id.imgExpandSQ).setOnClickListener(this);
            tvExch.setText(symObject.getExch());
            String inst=symObject.getInst();
            // The first letter of the instrument code picks the header: "E" shows short and long
            // names, "F" the underlying plus expiry and "FUT", "O" the underlying plus expiry,
            // option type and strike. Codes starting with other letters leave both name lines as
            // in the layout.
            if (inst.startsWith("E")) {
                tvSymName.setText(symObject.getSymShort());
                tvSymLong.setText(symObject.getSymLong());
                isEquity =true;
            } else if (inst.startsWith("F")) {
                tvSymName.setText(symObject.getUnderlying());
                String  expText = symObject.getExpDate() + " FUT";
                tvSymLong.setText(expText);
                isEquity =false;
                TextView
                        lowerCktView = (TextView) findViewById(R.id.tvLowerCktSQ),
                        upperCktView = (TextView) findViewById(R.id.tvUpperCktSQ);
                // For futures and options the circuit slots are relabelled to open interest and
                // trade value, and the rupee sign before the lower slot is hidden; fillTLData
                // fills these slots for non-equity segments.
                findViewById(R.id.tvRupeeLC_SQ).setVisibility(View.GONE);
                lowerCktView.setText(getString(R.string.oi_caps));
                upperCktView.setText(getString(R.string.trade_val));
                tvUpperC.setSelected(true);
            } else if (inst.startsWith("O")) {
                tvSymName.setText(symObject.getUnderlying());
                String expText=symObject.getExpDate() + "  " + symObject.getOptnType()
                        + "  " + getString(R.string.rupee)+" " + symObject.getStrkPrc();
                tvSymLong.setText(expText);
                isEquity =false;
                TextView
                        lowerCktView = (TextView) findViewById(R.id.tvLowerCktSQ),
                        upperCktView = (TextView) findViewById(R.id.tvUpperCktSQ);
                findViewById(R.id.tvRupeeLC_SQ).setVisibility(View.GONE);
                lowerCktView.setText(getString(R.string.oi_caps));
                upperCktView.setText(getString(R.string.trade_val));
                tvUpperC.setSelected(true);
            }
            // viewPager must be bound here because onResume adds the page listener to it right
            // after onCreate.
            viewPager= (ViewPager) findViewById(R.id.viewPagerSQ);
            initButtons();
            // Both requests run at the same time; the pager itself appears only when
            // callGetAllData's reply or error comes back.
            callGetAllData();callScanStrat();
        } catch (Exception e) {Crashlytics.logException(e);}
    }
    private ViewPager viewPager;


    /**
     * Subscribes this symbol on the shared hub connection with mode 3. When no connection exists
     * one is created and started; otherwise tlMbp on the existing connection is set to true, the
     * flag sendDelReq clears again.
     */
    private void sendAddReq(){
        try {
            if(StatVar.hubConn ==null){
                StatVar.hubConn =new WatchlistHub1(SnapQuote.this,true,true,false);
                StatVar.hubConn.start();
            }else{
                StatVar.hubConn.tlMbp=true;
            }
            // The segment id is derived from exchange and segment names; the security id goes as a
            // one-element array.
            int segID=new ESI_Master().getSegID(symObject.getExch(),symObject.getSeg());
            String secIDs[] = {symObject.getSecID()};
            StatVar.hubConn.addScript(secIDs, segID, 3);
        } catch (Exception e) {Crashlytics.logException(e);}
    }


    /**
     * Creates and shows a new depth dialog on every call and stores it in the shared field, so
     * fillTLData writes to the latest one. Only labels are set here; the values appear on the next
     * fillTLData call from a tick or a poll.
     */
    private Dialog createDialog() {


        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.snapquote_depth_list);

            // The window gets a transparent background and is pinned to the top at full width,
            // with its height wrapping the content.
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.FILL_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            tvOpen1 = (TextView) dialog.findViewById(R.id.tvOpenSQ1);
            tvHigh1 = (TextView) dialog.findViewById(R.id.tvHighSQ1);
            tvLow1 = (TextView) dialog.findViewById(R.id.tvLowSQ1);
            tvClose1 = (TextView) dialog.findViewById(R.id.tvCloseSQ1);
            tvAtp1 = (TextView) dialog.findViewById(R.id.tvAtpSQ1);
            tvVol1 = (TextView) dialog.findViewById(R.id.tvVolSQ1);
            tvLowerC1 = (TextView) dialog.findViewById(R.id.tvLC_SQ1);
            tvLowerC2 = (TextView) dialog.findViewById(R.id.tvLowerCktSQ);
            tvUpperC1 = (TextView) dialog.findViewById(R.id.tvUC_SQ1);
            tvUpperC2 = (TextView) dialog.findViewById(R.id.tvUpperCktSQ);
            trade_qtySQ = (TextView) dialog.findViewById(R.id.trade_qtySQ);
            llLastTradeSQ = (LinearLayout) dialog.findViewById(R.id.llLastTradeSQ);
            view = dialog.findViewById(R.id.view);

            // Equity segment keeps the circuit labels; other segments show OI and trade labels,
            // matching the branch on the same segment code in fillTLData.
            if(symObject.getSeg().equalsIgnoreCase("E")){
                tvLowerC2.setText(getString(R.string.lower_ckt));
                tvUpperC2.setText(getString(R.string.upper_ckt));
            }else{
                tvLowerC2.setText(getString(R.string.oi_caps));
                tvUpperC2.setText(getString(R.string.trade_caps));
                dialog.findViewById(R.id.tvRupeeLC_SQ).setVisibility(View.GONE);
            }

            // Tapping the depth area dismisses the dialog, in addition to back and taps outside
            // it.
            dialog.findViewById(R.id.llDepthSQD).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return dialog;
    }

    /**
     * Stops every live source when the screen leaves the foreground. With saveData on only the
     * polling thread is killed; otherwise the hub subscription is removed and the tick receiver
     * unregistered. Chain timers and receivers are stopped in both modes, and onResume restarts
     * them only for the page that is selected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;

        try {
            // The preference is read each time, so onPause and onResume each follow its current
            // value.
            if (StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData)
                    .equalsIgnoreCase("true")) {

                killAllDataTimer();
            } else {
                // Send Request for Unsubscribe symbol
                if (StatVar.hubConn != null)
                    sendDelReq();

                // Unregister Broadcast Receiver for Tick Data
                unRegRcvr();
            }

            // Stop timer for Refresh Data
            killFutTimer();
            // Each unregister is attempted even when the receiver was never registered; the
            // resulting exception is caught inside the helper.
            unRegFutRcvr();
            killOptTimer();
            unRegOptnRcvr();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Repeats the stops from onPause; a second call does nothing because each kill method
            // checks for a live executor first.
            killOptTimer();
            killFutTimer();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        try {
            // To Hide Keypad
            StatMethod.hideKeyboard(this);

            /*
             * Added for Pager Data
             */
            if (selector == null) {
                // Adding the listener and selecting page 0 happen once; later resumes keep the
                // current page.
                selector = new PageSelector();
                viewPager.addOnPageChangeListener(selector);
                viewPager.setCurrentItem(0);
            }

            if (StatMethod.getStrPref(this, StatVar.saveData, StatVar.saveData)
                    .equalsIgnoreCase("true")) {

                // Start Timer to Pull Data
                startAllPull();
            } else {
                // Register Broadcast Receiver to Receive Tick Cast
                regRcvr();
                // Send Request for Subscribe to Symbol Tick
                sendAddReq();
            }

            // Futures polling resumes only on page 1 outside BSE, and option polling only on page
            // 4. startOptTimer returns early when no option chain has been loaded, so a resume on
            // another layout's page 4 starts nothing.
            if (currPos == 1 && !symObject.getExch().equalsIgnoreCase("bse")) {

                startFutTimer();
                regFutRcvr();

            } else if (currPos == 4) {

                startOptTimer();
                regOptnRcvr();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    /**
     * Reverses sendAddReq: removes the same security id and segment with mode 3 and clears tlMbp.
     * Nothing is sent when no hub connection exists.
     */
    private void sendDelReq() {
        try {
            if(StatVar.hubConn == null)
                return;

            int segID = new ESI_Master().getSegID(symObject.getExch(),
                    symObject.getSeg());

            // Send Unsubscribe Request
            String[] scripArr = {symObject.getSecID()};

            StatVar.hubConn.delScript(scripArr, segID, 3);
            StatVar.hubConn.tlMbp = false;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    /**
     * Handles the back, expand and scan-badge views. Badge toasts are built from the *Value fields
     * that FetchScanStrat stores: "1" gives the high or upper wording, and any other value,
     * including the empty default, gives the low or lower one.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBackSQ:

                    onBackPressed();
                    break;

                case R.id.imgExpandSQ:

                    // Every tap builds and shows a new dialog.
                    createDialog();
                    break;

                case R.id.tvDaySQ:
                    String day_alert_text = symObject.getSymShort()+ " has breached ";
                    if(dayValue.equals("1")) {
                        day_alert_text+= "1 Day High";
                    }
                    else {
                        day_alert_text+= "1 Day Low";
                    }
                    showToast(day_alert_text);

                    break;

                case R.id.tvWeek1SQ:
                    String wk1_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week1Value.equals("1")) {
                        wk1_alert_text+= "1 Week High";
                    }
                    else {
                        wk1_alert_text+= "1 Week Low";
                    }
                    showToast(wk1_alert_text);

                    break;

                case R.id.tvWeek2SQ:
                    String wk2_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week2Value.equals("1")) {
                        wk2_alert_text+= "2 Week High";
                    }
                    else{
                        wk2_alert_text+= "2 Week Low";
                    }
                    showToast(wk2_alert_text);
                    break;

                case R.id.tvMonth1SQ:
                    String mth1_alert_text = symObject.getSymShort()+ " has breached ";
                    if(month1Value.equals("1")) {
                        mth1_alert_text+= "1 Month High";
                    }
                    else {
                        mth1_alert_text+= "1 Month Low";
                    }
                    showToast(mth1_alert_text);
                    break;

                case R.id.tvMonth3SQ:
                    String mth3_alert_text = symObject.getSymShort()+ " has breached ";
                    if(month3Value.equals("1")) {
                        mth3_alert_text+= "3 Month High";
                    }
                    else {
                        mth3_alert_text+= "3 Month Low";
                    }
                    showToast(mth3_alert_text);
                    break;

                case R.id.tvWeek52SQ:
                    String wk52_alert_text = symObject.getSymShort()+ " has breached ";
                    if(week52Value.equals("1")) {
                        wk52_alert_text+= "Week 52 High";
                    }
                    else {
                        wk52_alert_text+= "Week 52 Low";
                    }
                    showToast(wk52_alert_text);
                    break;

                // The potential-volume badge has no value check, so its toast text never changes.
                case R.id.tvpfSQ:
                    String pv_alert_text = symObject.getSymShort()+ " has Potential Volume";
                    showToast(pv_alert_text);
                    break;

                // Unusual-volume badge: ufValue "1" gives the week wording, anything else the
                // month wording.
                case R.id.tvufSQ:
                    String uv_alert_text = symObject.getSymShort()+ " has ";
                    if(ufValue.equals("1")) {
                        uv_alert_text+= "1 Week Unusual Volume";
                    }
                    else {
                        uv_alert_text+= "1 Month Unusual Volume";
                    }
                    showToast(uv_alert_text);
                    break;

                case R.id.tvCircuitSQ:
                    String ckt_alert_text = symObject.getSymShort()+ " has breached ";
                    if(circuitValue.equals("1")) {
                        ckt_alert_text+= "Upper Circuit";
                    }
                    else {
                        ckt_alert_text+= "Lower Circuit";
                    }
                    showToast(ckt_alert_text);
                    break;

                case R.id.tvRnsSQ:
                    String rns_alert_text = symObject.getSymShort()+ " has breached ";
                    // rns is the badge label itself, S1 to S3 or R1 to R3. Any other label,
                    // including the empty default, leaves the toast ending in "has breached " with
                    // no level.
                    switch (rns) {
                        case "S1":
                            rns_alert_text+= "Support level 1";
                            break;
                        case "S2":
                            rns_alert_text+= "Support level 2";
                            break;
                        case "S3":
                            rns_alert_text+= "Support level 3";
                            break;
                        case "R1":
                            rns_alert_text+= "Resistance level 1";
                            break;
                        case "R2":
                            rns_alert_text+= "Resistance level 2";
                            break;
                        case "R3":
                            rns_alert_text+= "Resistance level 3";
                            break;
                    }

                    showToast(rns_alert_text);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Called by either swipe layout. After one second the spinner stops and the page is reloaded;
     * other pages ignore the gesture. Passing null makes the load methods look views up through
     * the activity, which finds the pager's attached pages.
     */
    @Override
    public void onRefresh() {

        try {
            if (currPos == 1) {
                swipeViewF.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeViewF.setRefreshing(false);
                        // callFutData with null reuses views found through the activity instead of
                        // a newly inflated page.
                        callFutData(null);
                    }
                }, 1000);

            } else if (currPos == 4) {

                swipeViewO.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeViewO.setRefreshing(false);
                        // Reloads with expiry key "1", the same key the adapters use on the first
                        // load.
                        callOptnData(null, "1");
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets the page adapter once per screen and binds the tab strip. Every outcome of
     * callGetAllData calls this, so the pages appear with or without data. The count is checked in
     * this order: segment C or an IDX instrument 6, BSE 4, MCX/NCDEX 5, otherwise 7; the BSE and
     * MCX adapters take their count from their title arrays instead.
     */
    private void setPagerAdapter() {
        int pager_count = 7;

        try {
            if (symObject.getSeg().equalsIgnoreCase("C") || symObject.getInst().endsWith("IDX")) {
                pager_count = 6;
            } else if (isBSE) {
                pager_count = 4;
            } else if (isMCX) {
                pager_count = 5;
            }

            if (isBSE) {

                // The null checks keep an existing adapter, so a second call only rebinds the tab
                // strip.
                if (bseAdapter == null) {
                    bseAdapter = new CustomBSEAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(bseAdapter);
                }

            } else if (isMCX) {

                if (mcxAdapter == null) {
                    mcxAdapter = new CustomMCXAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(mcxAdapter);
                }

            } else {
                if (adapter == null) {
                    adapter = new CustomAdapter(SnapQuote.this, pager_count);
                    viewPager.setAdapter(adapter);
                }

            }

            SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.pagerStripSQ);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(SnapQuote.this, R.color.orange);
                }
            });
            mSlidingTabLayout.setCustomTabView(R.layout.tab, R.id.tvTabNameT);
            // The strip is bound after the adapter is set, so it can read the titles of the
            // adapter chosen above.
            mSlidingTabLayout.setViewPager(viewPager);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Requests the full quote with the parameters from fetchScriptParams and keeps the entry for
     * symObject's key as valObject. An error, a null reply, an empty map or a missing key still
     * call setPagerAdapter, and pages then show their no-data text where valObject is null.
     */
    private void callGetAllData() {


        try {
            ESI_Master mstObj = new ESI_Master();

            String exch = symObject.getExch();
            int exchangeID = mstObj.getExchID(exch);
            int segmentID = mstObj.getSegID(exch, symObject.getSeg());
            String inst_secID = symObject.getSecID();
            // A null or empty secID becomes 0 instead of failing. A non-numeric one throws, the
            // catch logs it, and no request is sent, so the pager is never set.
            long securityID = inst_secID == null || inst_secID.equals("") ? 0 : Long
                    .parseLong(inst_secID);

            final String[] url_Array = StatMethod.fetchScriptParams(
                    exchangeID, segmentID, securityID);

            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST,
                    url_Array[0], url_Array[1],
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    setPagerAdapter();
                                    return;
                                }

                                JsonReader reader = new JsonReader();
                                HashMap<String, GetSetValues> valueMap = reader
                                        .readAllData(response);

                                if (valueMap == null || valueMap.size() == 0) {
                                    setPagerAdapter();
                                    return;
                                }

                                // The reply map is keyed by symbol key, the same key the
                                // marketData receiver filters on.
                                GetSetValues tempObject = valueMap.get(symObject.getKey());

                                if (tempObject == null) {
                                    setPagerAdapter();
                                    return;
                                }

                                // valObject is assigned before setPagerAdapter, so pages built by
                                // the adapter see the data; fillTLData then fills the header.
                                valObject = tempObject;
                                setPagerAdapter();

                                fillTLData();
                                System.gc();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            setPagerAdapter();
                            System.gc();

                        }
                    }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Every request carries TAG as its Volley tag, so all of this screen's requests share one tag
     * in the application queue.
     */
    private void addToRequestQueue(Request req) {
        req.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(req);
    }

    /**
     * Copies valObject into the header and, while the depth dialog is showing, into the dialog.
     * The change colour follows the sign of the change string: a leading "-" gives red, anything
     * else including "0" gives green. A null valObject throws at once and the catch leaves the
     * header unchanged.
     */
    private void fillTLData() {
        try {
            tvLtp.setText(valObject.getLtp());
            tvChange.setText(valObject.getChange());
            // A non-numeric percent string throws here, so the rest of the header keeps its old
            // values until the next good quote.
            tvPChange.setText(" (" + dfPC.format(Double.parseDouble(valObject.getPercChng()))
                    + " %)");

            if (valObject.getChange().startsWith("-")) {
                tvChange.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvPChange.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                tvChange.setTextColor(ContextCompat.getColor(this, R.color.green));
                tvPChange.setTextColor(ContextCompat.getColor(this, R.color.green));
            }

            tvOpen.setText(valObject.getOpen());
            tvHigh.setText(valObject.getHigh());
            tvLow.setText(valObject.getLow());
            tvClose.setText(valObject.getClose());
            tvAtp.setText(valObject.getAtp());
            tvVol.setText(valObject.getVolume());

            if(symObject.getSeg().equalsIgnoreCase("E")){
                tvUpperC.setText(valObject.getuCkt());
                tvLowerC.setText(valObject.getlCkt());
            }else{
                // Non-equity segments show trade value times the symbol's multiplier with an "L"
                // suffix. "L" and the grouping commas are stripped before parsing: "1,234.50" with
                // multiplier 2 gives 2469.0, shown as "2469.0L". An empty trade value leaves the
                // slot as it was.
                double uc = 0;

                if(!valObject.getTradeValue().equalsIgnoreCase("")) {
                    uc = Double.parseDouble(valObject.getTradeValue().replace("L", "").replace(",", ""))
                            * symObject.getMultiplier();

                    tvUpperC.setText(uc + "L");
                }

                tvLowerC.setText(valObject.getOi());
             }




            tvLtt.setText(valObject.getLtt());
            tvLut.setText(valObject.getLut());

            // The dialog's views exist only after createDialog, so they are written only while it
            // is showing.
            if (dialog != null && dialog.isShowing()) {
                tvOpen1.setText(valObject.getOpen());
                tvHigh1.setText(valObject.getHigh());
                tvLow1.setText(valObject.getLow());
                tvClose1.setText(valObject.getClose());
                tvAtp1.setText(valObject.getAtp());
                tvVol1.setText(valObject.getVolume());

                if(symObject.getSeg().equalsIgnoreCase("E")){
                    view.setVisibility(View.GONE);
                    llLastTradeSQ.setVisibility(View.GONE);
                    tvUpperC1.setText(valObject.getuCkt());
                    tvLowerC1.setText(valObject.getlCkt());
                }else{
                    // Segment M also shows the last traded quantity row and its divider; other
                    // non-equity segments hide both.
                    if(symObject.getSeg().equalsIgnoreCase("M")){
                        view.setVisibility(View.VISIBLE);
                        llLastTradeSQ.setVisibility(View.VISIBLE);
                        trade_qtySQ.setText(valObject.getLast_trade_qty());
                    }else{
                        view.setVisibility(View.GONE);
                        llLastTradeSQ.setVisibility(View.GONE);
                    }

                    double uc = 0;
                    if(!valObject.getTradeValue().equalsIgnoreCase("")) {
                        uc = Double.parseDouble(valObject.getTradeValue().replace("L", "").replace(",", "")) *
                                symObject.getMultiplier();
                        tvUpperC1.setText(uc + "L");
                    }

                    tvLowerC1.setText(valObject.getOi());

                }


            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Binds the depth page's five levels of orders, quantity and price for both sides, plus the
     * totals, into the fields that fillMBP and the live paths write to. The stored depth is shown
     * at once when there is any. It returns the view it was given, even when a lookup fails.
     */
    private View populateMBP(View vwObj)
    {
        try
        {
            ViewSwitcher vs = (ViewSwitcher) vwObj.findViewById(R.id.viewSwitchSM);
            TextView msgView = (TextView) vwObj.findViewById(R.id.tvMsgNDP);
            msgView.setText(getString(R.string.stdLoad));
            // Child 1 is the loading message, child 0 the depth table; the table is shown again at
            // the end.
            vs.setDisplayedChild(1);

            boArray = new TextView[5];
            boArray[0] = (TextView) vwObj.findViewById(R.id.tvBOR1_SQM);
            boArray[1] = (TextView) vwObj.findViewById(R.id.tvBOR2_SQM);
            boArray[2] = (TextView) vwObj.findViewById(R.id.tvBOR3_SQM);
            boArray[3] = (TextView) vwObj.findViewById(R.id.tvBOR4_SQM);
            boArray[4] = (TextView) vwObj.findViewById(R.id.tvBOR5_SQM);

            bqArray = new TextView[5];
            bqArray[0] = (TextView) vwObj.findViewById(R.id.tvBQR1_SQM);
            bqArray[1] = (TextView) vwObj.findViewById(R.id.tvBQR2_SQM);
            bqArray[2] = (TextView) vwObj.findViewById(R.id.tvBQR3_SQM);
            bqArray[3] = (TextView) vwObj.findViewById(R.id.tvBQR4_SQM);
            bqArray[4] = (TextView) vwObj.findViewById(R.id.tvBQR5_SQM);

            bpArray = new TextView[5];
            bpArray[0] = (TextView) vwObj.findViewById(R.id.tvBPR1_SQM);
            bpArray[1] = (TextView) vwObj.findViewById(R.id.tvBPR2_SQM);
            bpArray[2] = (TextView) vwObj.findViewById(R.id.tvBPR3_SQM);
            bpArray[3] = (TextView) vwObj.findViewById(R.id.tvBPR4_SQM);
            bpArray[4] = (TextView) vwObj.findViewById(R.id.tvBPR5_SQM);

            apArray = new TextView[5];
            apArray[0] = (TextView) vwObj.findViewById(R.id.tvAPR1_SQM);
            apArray[1] = (TextView) vwObj.findViewById(R.id.tvAPR2_SQM);
            apArray[2] = (TextView) vwObj.findViewById(R.id.tvAPR3_SQM);
            apArray[3] = (TextView) vwObj.findViewById(R.id.tvAPR4_SQM);
            apArray[4] = (TextView) vwObj.findViewById(R.id.tvAPR5_SQM);

            aqArray = new TextView[5];
            aqArray[0] = (TextView) vwObj.findViewById(R.id.tvAQR1_SQM);
            aqArray[1] = (TextView) vwObj.findViewById(R.id.tvAQR2_SQM);
            aqArray[2] = (TextView) vwObj.findViewById(R.id.tvAQR3_SQM);
            aqArray[3] = (TextView) vwObj.findViewById(R.id.tvAQR4_SQM);
            aqArray[4] = (TextView) vwObj.findViewById(R.id.tvAQR5_SQM);

            aoArray = new TextView[5];
            aoArray[0] = (TextView) vwObj.findViewById(R.id.tvAOR1_SQM);
            aoArray[1] = (TextView) vwObj.findViewById(R.id.tvAOR2_SQM);
            aoArray[2] = (TextView) vwObj.findViewById(R.id.tvAOR3_SQM);
            aoArray[3] = (TextView) vwObj.findViewById(R.id.tvAOR4_SQM);
            aoArray[4] = (TextView) vwObj.findViewById(R.id.tvAOR5_SQM);

            totalBuy = (TextView) vwObj.findViewById(R.id.tvTotalBidSQM);
            totalSell = (TextView) vwObj.findViewById(R.id.tvTotalAskSQM);

            // When valObject is missing or has no depth arrays it is replaced by an empty
            // instance, which also lets the marketData receiver's null check pass so later ticks
            // fill this object.
            if (valObject == null || valObject.getaOrdArray() == null)
            {
                valObject = new GetSetValues();
            }
            else
            {
                fillMBP();
            }
            vs.setDisplayedChild(0);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }

        return vwObj;
    }

    private void fillMBP()
    {
        try
        {
            // Nothing is written until both the depth arrays and the views bound by populateMBP
            // exist.
            if (valObject.getaOrdArray() == null || aoArray == null) return;
            String[] aoArr = valObject.getaOrdArray(), boArr = valObject.getbOrdArray();
            String[] apArr = valObject.getApArray(), bpArr = valObject.getBpArray();
            String[] aqArr = valObject.getAqArray(), bqArr = valObject.getBqArray();

            // Each depth array is expected to hold at least five entries, as the receiver builds
            // them; a shorter array throws and later levels keep their old text.
            for (int pos = 0; pos < 5; pos++)
            {
                setIDash(aoArr[pos], aoArray[pos]);
                setIDash(aqArr[pos], aqArray[pos]);

                setIDash(boArr[pos], boArray[pos]);
                setIDash(bqArr[pos], bqArray[pos]);

                setDDash(apArr[pos], apArray[pos]);
                setDDash(bpArr[pos], bpArray[pos]);
            }

            setIDash(valObject.getTotalBuy(), totalBuy);
            setIDash(valObject.getTotalSell(), totalSell);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }
    }

    /**
     * Shows "-" only for the exact string "0"; "0.0" or " 0" are shown unchanged. A null string
     * throws in the switch, and the view keeps its old text.
     */
    private void setIDash(String s, TextView tv)
    {
        try
        {
            switch (s)
            {
                case "0":
                    tv.setText("-");
                    break;
                default:
                    tv.setText(s);
                    break;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Matches by exact text: "0.00" and "0.0000" show "-", and the two strings in the second case
     * show "ATO". "0" or "0.000" are shown as given, and a null string throws and leaves the view
     * as it was.
     */
    private void setDDash(String s, TextView tv)
    {
        try
        {
            switch (s)
            {
                case "0.00":case "0.0000":
                    tv.setText("-");
                    break;
                case "42949672.95":case "-1":
                    tv.setText("ATO");
                    break;
                default:
                    tv.setText(s);
                    break;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Fills the support and resistance page from valObject's pivot levels, turns the pointer to
     * where the last price lies between S3 and R3, and writes a message about the nearest level.
     * It returns null when there is no quote or the pivot is empty or "0", so the adapter inflates
     * its no-data layout in place of this view.
     */
    private View populateRNS(View vwObj)
    {
        try
        {
            ViewSwitcher vs = (ViewSwitcher) vwObj.findViewById(R.id.viewSwitchSR);
            TextView msgView = (TextView) vwObj.findViewById(R.id.tvMsgNDP);
            msgView.setText(getString(R.string.stdLoad));
            vs.setDisplayedChild(1);

            if (valObject == null)
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            else if (valObject.getPivot().equals("") || valObject.getPivot().equals("0"))
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }

            TextView r1View = (TextView) vwObj.findViewById(R.id.tvR1SR);
            TextView r2View = (TextView) vwObj.findViewById(R.id.tvR2SR);
            TextView r3View = (TextView) vwObj.findViewById(R.id.tvR3SR);

            TextView ppView = (TextView) vwObj.findViewById(R.id.tvPPSR);

            TextView s1View = (TextView) vwObj.findViewById(R.id.tvS1SR);
            TextView s2View = (TextView) vwObj.findViewById(R.id.tvS2SR);
            TextView s3View = (TextView) vwObj.findViewById(R.id.tvS3SR);
            ImageView img = (ImageView) vwObj.findViewById(R.id.imgPointerSR);

            r1View.setText(valObject.getR1());
            r2View.setText(valObject.getR2());
            r3View.setText(valObject.getR3());
            ppView.setText(valObject.getPivot());

            s1View.setText(valObject.getS1());
            s2View.setText(valObject.getS2());
            s3View.setText(valObject.getS3());

            vs.setDisplayedChild(0);

            double s3, s2, s1, pp, r1, r2, r3, ltp;

            s3 = Double.parseDouble(valObject.getS3());
            s2 = Double.parseDouble(valObject.getS2());
            s1 = Double.parseDouble(valObject.getS1());
            pp = Double.parseDouble(valObject.getPivot());

            r1 = Double.parseDouble(valObject.getR1());
            r2 = Double.parseDouble(valObject.getR2());
            r3 = Double.parseDouble(valObject.getR3());

            // When all three supports are equal the method returns after filling the numbers,
            // without pointer animation or message.
            if (s3 == s2 && s2 == s3 && s3 == s1) return vwObj;

            ltp = Double.parseDouble(valObject.getLtp());

            float angle;

            // The pointer angle maps the last price from R3 (0 degrees) to S3 (180): S3 100, R3
            // 200 and ltp 175 give (200 - 175) / (200 - 100) * 180 = 45. Prices outside the band
            // clamp to 0 or 180, and ltp exactly at R3 or a zero band gives 90.
            double totalAngle = r3 - s3;
            double gotAngle = r3 - ltp;

            if (gotAngle != 0 && totalAngle != 0)
            {
                angle = (float) ((gotAngle / totalAngle) * 180);
            }
            else
            {
                angle = 90;
            }

            if (angle > 180)
            {
                angle = 180;
            } else if (angle < 0)
            {
                angle = 0;
            }

            // Two rotations are combined around the horizontal centre at 80% of the image height:
            // a one-second sweep from -90 to 90, then from a 1000 ms offset a 1.5-second turn to
            // -angle. The fill flags keep the final rotation after the animation ends.
            AnimationSet as = new AnimationSet(true);
            as.setInterpolator(new DecelerateInterpolator());
            as.setFillAfter(true);
            as.setFillEnabled(true);

            RotateAnimation rotate = new RotateAnimation(-90, 90,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, .8f);
            rotate.setDuration(1000);
            rotate.setFillAfter(true);

            as.addAnimation(rotate);

            RotateAnimation animate = new RotateAnimation(0, -angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, .8f);
            animate.setDuration(1500);
            animate.setFillAfter(true);
            animate.setStartOffset(1000);

            as.addAnimation(animate);
            img.startAnimation(as);

            TextView infoView = (TextView) vwObj.findViewById(R.id.tvInfoSR);

            String symShort = symObject.getSymShort();

            // Prices beyond the outer levels get a fixed message and skip the search below.
            if (ltp > r3)
            {
                symShort = symShort + " has breached R3";
                infoView.setText(symShort);
                return vwObj;
            }

            if (ltp < s3)
            {
                symShort = symShort + " has breached S3";
                infoView.setText(symShort);
                return vwObj;
            }


            // Levels are listed from S3 up to R3, and binarySearch assumes this list is in
            // ascending order.
            ArrayList<Double> values = new ArrayList<>();
            values.add(s3);
            values.add(s2);
            values.add(s1);
            values.add(pp);
            values.add(r1);
            values.add(r2);
            values.add(r3);
            int insLoc = Collections.binarySearch(values, ltp);

            // An exact hit on a level gives the breached or pivot text for that level.
            if (insLoc >= 0)
            {
                switch (insLoc)
                {
                    case 0:
                        symShort = symShort + " has breached S3";
                        break;
                    case 1:
                        symShort = symShort + " has breached S2";
                        break;
                    case 2:
                        symShort = symShort + " has breached S1";
                        break;
                    case 3:
                        symShort = symShort + " is near Pivot";
                        break;
                    case 4:
                        symShort = symShort + " has breached R1";
                        break;
                    case 5:
                        symShort = symShort + " has breached R2";
                        break;
                    case 6:
                        symShort = symShort + " has breached R3";
                        break;
                }
            }
            else
            {
                // convert the negative search result to the insertion point
                insLoc = (-insLoc) - 1;
                // insLoc is now the index of the first level above ltp; the first and last cases
                // cover prices below or above every level.
                if (insLoc == 0)
                {
                    symShort = symShort + " has breached S3";
                }
                else if (insLoc >= values.size())
                {
                    symShort = symShort + " is near R3";
                }
                else
                {
                    // values[insLoc] is the first level above ltp, so diffPrev is negative and
                    // nearIndex picks the level below. Levels 90, 95, 100, 105, 110, 115, 120 with
                    // ltp 101 give insLoc 3, diffPrev -4, nearIndex 2 and diffNext 1.
                    double diffPrev = (ltp - values.get(insLoc));
                    int nearIndex = diffPrev > 0 ? insLoc + 1 : insLoc - 1;
                    double diffNext = ltp - values.get(nearIndex);

                    // The lower level is at least as close here, and the message names it: in the
                    // example |-4| >= 1 and diffNext > 0, so case 2 gives "is near S1". With ltp
                    // above that level, S levels read "is near" and R levels "has breached".
                    if (Math.abs(diffPrev) >= Math.abs(diffNext))
                    {
                        if (diffNext > 0)
                        {
                            switch (nearIndex)
                            {
                                case 0:
                                    symShort = symShort + " is near S3";
                                    break;
                                case 1:
                                    symShort = symShort + " is near S2";
                                    break;
                                case 2:
                                    symShort = symShort + " is near S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " has breached R1";
                                    break;
                                case 5:
                                    symShort = symShort + " has breached R2";
                                    break;
                                case 6:
                                    symShort = symShort + " has breached R3";
                                    break;
                            }
                        }
                        else
                        {
                            switch (nearIndex)
                            {
                                case 0:
                                    symShort = symShort + " has breached S3";
                                    break;
                                case 1:
                                    symShort = symShort + " has breached S2";
                                    break;
                                case 2:
                                    symShort = symShort + " has breached S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " is near R1";
                                    break;
                                case 5:
                                    symShort = symShort + " is near R2";
                                    break;
                                case 6:
                                    symShort = symShort + " is near R3";
                                    break;
                            }
                        }
                    }
                    else if (diffPrev < diffNext)
                    {
                        // The upper level is closer here, and the message names it by insLoc. With
                        // the same levels and ltp 104, diffPrev is -1 and diffNext 4, so this else
                        // branch gives case 3, "is near Pivot".
                        if (diffPrev > 0)
                        {
                            switch (insLoc)
                            {
                                case 1:
                                    symShort = symShort + " is near S2";
                                    break;
                                case 2:
                                    symShort = symShort + " is near S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " has breached R1";
                                    break;
                                case 5:
                                    symShort = symShort + " has breached R2";
                                    break;
                                case 6:
                                    symShort = symShort + " has breached R3";
                                    break;
                            }
                        }
                        else
                        {
                            switch (insLoc)
                            {
                                case 1:
                                    symShort = symShort + " has breached S2";
                                    break;
                                case 2:
                                    symShort = symShort + " has breached S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " is near R1";
                                    break;
                                case 5:
                                    symShort = symShort + " is near R2";
                                    break;
                                case 6:
                                    symShort = symShort + " is near R3";
                                    break;
                            }
                        }
                    }
                }
            }
            infoView.setText(symShort);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }
        return vwObj;
    }

    /**
     * Moves the white dot from the old page to the new one and records currPos. Selecting the same
     * index again does nothing. An index beyond the trimmed circleArray throws after the old dot
     * is dimmed, and currPos keeps its old value.
     */
    private void onTabClick(int index)
    {
        try
        {
            if (currPos == index) return;
            circleArray[currPos].setBackgroundResource(R.drawable.circle_dullgray);
            circleArray[index].setBackgroundResource(R.drawable.circle_white);
            currPos = index;
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Shows futObj's contracts on the futures page, finding views inside vObj, or through the
     * activity when vObj is null (swipe refresh). It attaches a new ILBA_FutChain adapter, wires
     * the list's swipe layout to onRefresh, fills the spot line and shows the content. With no
     * contracts it sets the no-data text and returns null.
     */
    private View populateFut(View vObj, ViewSwitcher vSw, TextView msgView)
    {
        try
        {
            if (vObj == null)
            {
                if (symObject.getInst().equalsIgnoreCase("FUT"))
                {
                    spotPrc = (TextView) findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) findViewById(R.id.tvSpotVolSF);
                }
                else
                {
                    spotPrc = (TextView) findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) findViewById(R.id.tvSpotVolSF);
                }
            }
            else
            {
                if (symObject.getInst().equalsIgnoreCase("FUT"))
                {
                    spotPrc = (TextView) vObj.findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) vObj.findViewById(R.id.tvSpotVolSF);
                }
                else
                {
                    spotPrc = (TextView) vObj.findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) vObj.findViewById(R.id.tvSpotVolSF);
                }
            }

            // futObj was set by callFutData just before this call; a null or empty array means the
            // reply held no contracts.
            GetSetFutSymbols.GetSetFutData[] futArray = futObj.getArray();
            if (futArray == null || futArray.length == 0)
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            if (vObj == null)
            {
                ListView lv = (ListView) findViewById(R.id.listViewSF);
                futAdapter = new ILBA_FutChain(this, futArray, lv);
                if (lv != null)
                {
                    lv.setAdapter(futAdapter);
                }
                // swipe_ListFut_SQ wraps the list, while callFutData's swipe_LoadFut_SQ wraps the
                // loading view; both call onRefresh.
                swipeViewF = (SwipeRefreshLayout) findViewById(R.id.swipe_ListFut_SQ);
                if (swipeViewF != null)
                {
                    int color = Color.parseColor("#ee8b0a");
                    swipeViewF.setColorSchemeColors(color);
                    swipeViewF.setOnRefreshListener(this);
                }
            }
            else
            {
                ListView lv = (ListView) vObj.findViewById(R.id.listViewSF);
                futAdapter = new ILBA_FutChain(this, futArray, lv);
                if (lv != null)
                {
                    lv.setAdapter(futAdapter);
                }
                swipeViewF = (SwipeRefreshLayout) vObj.findViewById(R.id.swipe_ListFut_SQ);
                if (swipeViewF != null)
                {
                    int color = Color.parseColor("#ee8b0a");
                    swipeViewF.setColorSchemeColors(color);
                    swipeViewF.setOnRefreshListener(this);
                }
            }
            // The receiver and spot values are set before the list is shown, and the timer starts
            // last. While paused, onResume registers the receiver and starts the timer instead.
            if (!isPaused)
                regFutRcvr();
            // The spot line is filled before the content is shown, so the page never appears with
            // empty spot values.
            fillFutSpot();
            vSw.setDisplayedChild(0);
            if (!isPaused)
                startFutTimer();
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
        return vObj;
    }

    /**
     * Registers FutChainNav for the "futChain" action through StatMethod.registerAppReceiver.
     * populateFut and onResume call it, and unRegFutRcvr undoes it.
     */
    private void regFutRcvr()
    {
        try
        {
            StatMethod.registerAppReceiver(SnapQuote.this, FutChainNav, new IntentFilter("futChain"));
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Unregistering a receiver that is not registered on this context throws; the catch logs it,
     * so repeated calls from onPause, destroyItem and the receivers do not stop the caller.
     */
    private void unRegFutRcvr()
    {
        try
        {
            unregisterReceiver(FutChainNav);
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Opens another screen for a chain key split on "-" into symbol, segment and exchange, in that
     * order. whichPage 0 is trade (and logs a trade event), 1 add, 2 snapQuote, 3 chart; any other
     * value passes an empty page name. A key with fewer than three parts throws and nothing opens.
     */
    private void navigate(int whichPage, String key)
    {
        try
        {
            String[] splitString = key.split("-");
            String sym = splitString[0];
            String seg = splitString[1];
            String exc = splitString[2];

            int exchange, segment;

            ESI_Master esi = new ESI_Master();
            exchange = esi.getExchID(exc);
            segment = esi.getSegID(exc, seg);
            String pageName;
            switch (whichPage)
            {
                case 0:
                    pageName = "trade";
                    StatMethod.sendEvent(this, getString(R.string.quotes), getString(R.string.trade));
                    break;
                case 1:
                    pageName = "add";
                    break;
                case 2:
                    pageName = "snapQuote";
                    break;
                case 3:
                    pageName = "chart";
                    break;
                default:
                    pageName = "";
                    break;
            }
            // StatMethod.action gets the exchange and segment ids, the first key part and the page
            // name, with "Quotes" as the last argument.
            StatMethod.action(exchange, segment, sym, pageName, this, "Quotes");
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Restarts futures polling after stopping any running executor, and only once futObj exists.
     * With no contracts only the spot poll runs; for non-equities the spot and contract polls run
     * on a two-thread pool; for equities only the contract poll runs, since marketData and
     * PullAlldata write the spot from the live quote.
     */
    private void startFutTimer()
    {
        try
        {
            FutDataPull fdp = new FutDataPull();
            EqDataPull eqp = new EqDataPull();
            killFutTimer();
            if (futObj == null) return;
            symObject.getSeg();
            if (futObj.getArray() == null)
            {
                // submit runs the Thread object's run method as a task on the executor's worker;
                // the Thread itself is never started, and the loops in run repeat on their own.
                threadSvcFut = Executors.newSingleThreadScheduledExecutor();
                threadSvcFut.submit(eqp);
            }
            else if (!isEquity)
            {
                threadSvcFut = Executors.newScheduledThreadPool(2);
                threadSvcFut.submit(eqp);
                threadSvcFut.submit(fdp);
            }
            else
            {
                threadSvcFut = Executors.newSingleThreadScheduledExecutor();
                threadSvcFut.submit(fdp);
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Restarts option polling over the rows ocAdapter holds, and does nothing until
     * populateOptnChain has created the adapter with rows. OptDataPull builds its request when it
     * is constructed, so each restart takes the request from whatever getArray returns at that
     * moment.
     */
    private void startOptTimer()
    {
        try
        {
            OptDataPull odp = new OptDataPull();
            killOptTimer();
            if (ocAdapter == null || ocAdapter.getArray() == null) return;
            threadSvcOpt = Executors.newSingleThreadScheduledExecutor();
            threadSvcOpt.submit(odp);
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    /**
     * shutdownNow interrupts the worker running the pull, whose loop ends at its next interrupt
     * check or sleep. The field is nulled so the next start creates a new executor.
     */
    private void killFutTimer()
    {
        try
        {
            if (threadSvcFut != null && !threadSvcFut.isShutdown())
            {
                threadSvcFut.shutdownNow();
                threadSvcFut = null;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    // Killing Opt Chain Timer
    private void killOptTimer() {
        // Same stop logic as killFutTimer, applied to the option-chain executor.
        try {
            if (threadSvcOpt != null && !threadSvcOpt.isShutdown()) {
                threadSvcOpt.shutdownNow();
                threadSvcOpt = null;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Fill Futures Spot Data
    private void fillFutSpot() {
        try {
            // spotPrc and spotVol are bound in populateFut; before that they are null and the call
            // ends in the catch.
            spotPrc.setText(futObj.getSpotPrc());
            spotVol.setText(futObj.getSpotVol());

            // The colour code is -1 for a fall, 1 for a rise and 0 for no change, as EqDataPull
            // sets it; any other value leaves the colour unchanged.
            switch (futObj.getSpotPrcColor()) {
                case -1:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.red));
                    break;
                case 0:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.white));
                    break;
                case 1:
                    spotPrc.setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.green));
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Call Futures Data
    private void callFutData(final View parentView) {
        try {
            final TextView tvMsg;
            final ViewSwitcher switcher;
            // A null parentView means a swipe refresh, and views are then found through the
            // activity; otherwise they are found inside the newly inflated page.
            if (parentView == null) {
                listViewF = (ListView) findViewById(R.id.listViewSF);
                tvLoadF = (LinearLayout) findViewById(R.id.tvLoadF);
                swipeViewF = (SwipeRefreshLayout) findViewById(R.id.swipe_LoadFut_SQ);
                switcher = (ViewSwitcher) findViewById(R.id.viewSwitchSF);
                tvMsg = (TextView) findViewById(R.id.tvMsgNDP);
            } else {
                listViewF = (ListView) parentView.findViewById(R.id.listViewSF);
                tvLoadF = (LinearLayout) parentView.findViewById(R.id.tvLoadF);
                swipeViewF = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_LoadFut_SQ);
                switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSF);
                tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);
            }

            tvMsg.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(1);

            // Cash-segment and index symbols hide the spot-volume row.
            if (symObject.getSeg().equalsIgnoreCase("C") || symObject.getInst().endsWith("IDX")) {
                if (parentView != null)
                    parentView.findViewById(R.id.llSpotVolSF).setVisibility(View.GONE);
                else
                    findViewById(R.id.llSpotVolSF).setVisibility(View.GONE);
            }

            ESI_Master esiMaster = new ESI_Master();
            String exch = symObject.getExch();
            int exchCode = esiMaster.getExchID(exch);

            String seg = symObject.getSeg();
            // Segment D is requested as segment E. An E symbol sends its own security id, any
            // other its underlying's, so a derivative is looked up through its underlying.
            int segCode = esiMaster.getSegID(exch, seg.equalsIgnoreCase("D") ? "E" : seg);

            String secId;
            if (symObject.getSeg().equalsIgnoreCase("E"))
                secId = symObject.getSecID();
            else
                secId = symObject.getUnderlyingSecID();

            // With no security id nothing is requested, and the page keeps its loading view
            // showing the no-data text.
            if (secId == null || secId.equals("")) {
                tvMsg.setText(getString(R.string.looks_like_no_data));
                return;
            }

            long secIdxCodeLong = Long.parseLong(secId);

            JSONObject jsonBodyMktWatch = new JSONObject();
            try {
                jsonBodyMktWatch.put("Exch", exchCode);
                jsonBodyMktWatch.put("SecIdxCode", secIdxCodeLong);
                jsonBodyMktWatch.put("Seg", segCode);
                jsonBodyMktWatch.put("ScripIdLst", "");
            } catch (Exception e) {
                Log.e(TAG + "GetFutData", e.toString());
            }
            // RequestHeader builds the request from code 117, this body and the quotes URL; its
            // two results are handed to the Volley request.
            String[] keys = new RequestHeader().createRequestHeader(117, jsonBodyMktWatch.toString(), Url.getQuotes());
            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST, keys[0], keys[1], new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // On a null reply the page keeps the no-data text, and the loading view's
                    // swipe layout is wired to onRefresh so a pull retries the load.
                    if (response == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadF = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadF) : findViewById(R.id.tvLoadF));
                        swipeViewF = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadFut_SQ) : findViewById(R.id.swipe_LoadFut_SQ));
                        if (swipeViewF != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewF.setColorSchemeColors(clr);
                            swipeViewF.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    JsonReader jsonReader = new JsonReader();
                    futObj = jsonReader.fetchSymFutData(response);
                    if (futObj == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadF = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadF) : findViewById(R.id.tvLoadF));
                        swipeViewF = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadFut_SQ) : findViewById(R.id.swipe_LoadFut_SQ));
                        if (swipeViewF != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewF.setColorSchemeColors(clr);
                            swipeViewF.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    // parentView is null on a refresh, and populateFut then binds through the
                    // activity as well.
                    populateFut(parentView, switcher, tvMsg);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    tvMsg.setText(getString(R.string.looks_like_no_data));
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // populating High/Low Values
    private View populateHighLow(View parentView) {
        try {
            ViewSwitcher switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSHL);
            TextView tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);

            tvMsg.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(1);

            // Without a quote the method returns null, and the adapter shows its no-data layout.
            if (valObject == null) {
                tvMsg.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            TextView tvYrHigh = (TextView) parentView.findViewById(R.id.tvYrHighSHL);
            TextView tvYrLow = (TextView) parentView.findViewById(R.id.tvYrLowSHL);
            TextView Thigh = (TextView) parentView.findViewById(R.id.tvMHighSHL);
            TextView Tlow = (TextView) parentView.findViewById(R.id.tvMLowSHL);

            TextView tv2WHigh = (TextView) parentView.findViewById(R.id.tv2WHighSHL);
            TextView tv2WLow = (TextView) parentView.findViewById(R.id.tv2WLowSHL);
            TextView tv1wHigh = (TextView) parentView.findViewById(R.id.tv1wHighSHL);
            TextView tv1WLow = (TextView) parentView.findViewById(R.id.tv1WLowSHL);
            TextView dhigh = (TextView) parentView.findViewById(R.id.tvDHighSHL);
            TextView dlow = (TextView) parentView.findViewById(R.id.tvDLowSHL);

            // Every range value goes through setDDash, so exact zero strings show a dash; the day
            // high and low are the same values the header shows.
            setDDash(valObject.getYrHigh(), tvYrHigh);
            setDDash(valObject.getYrLow(), tvYrLow);
            setDDash(valObject.getMonthHigh(), Thigh);
            setDDash(valObject.getMonthLow(), Tlow);

            setDDash(valObject.getTwoWeekHigh(), tv2WHigh);
            setDDash(valObject.getTwoWeekLow(), tv2WLow);
            setDDash(valObject.getWeekHigh(), tv1wHigh);
            setDDash(valObject.getWeekLow(), tv1WLow);
            setDDash(valObject.getHigh(), dhigh);
            setDDash(valObject.getLow(), dlow);

            switcher.setDisplayedChild(0);

            showHideBullBear(parentView);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parentView;
    }

    // Show Bull/Bear Signs for High Low Values
    private void showHideBullBear(View parentView) {
        try {
            Animation animUp = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top1);
            Animation animDwn = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom1);

            // Index order is 0 year, 1 month, 2 two weeks, 3 week, 4 day, shared by the high, low,
            // bull, bear and label arrays.
            int viewCount = 5;
            double[] high = new double[viewCount];
            double[] low = new double[viewCount];
            ImageView[] ivBull = new ImageView[viewCount];
            ImageView[] ivBear = new ImageView[viewCount];
            TextView[] labels = new TextView[viewCount];

            // A non-numeric range value throws before any mark changes, and the catch leaves every
            // mark as the layout had it.
            high[0] = Double.parseDouble(valObject.getYrHigh());
            high[1] = Double.parseDouble(valObject.getMonthHigh());
            high[2] = Double.parseDouble(valObject.getTwoWeekHigh());
            high[3] = Double.parseDouble(valObject.getWeekHigh());
            high[4] = Double.parseDouble(valObject.getHigh());

            low[0] = Double.parseDouble(valObject.getYrLow());
            low[1] = Double.parseDouble(valObject.getMonthLow());
            low[2] = Double.parseDouble(valObject.getTwoWeekLow());
            low[3] = Double.parseDouble(valObject.getWeekLow());
            low[4] = Double.parseDouble(valObject.getLow());

            ivBull[4] = (ImageView) parentView.findViewById(R.id.ivBullDayHL);
            ivBull[3] = (ImageView) parentView.findViewById(R.id.ivBullWHL);
            ivBull[2] = (ImageView) parentView.findViewById(R.id.ivBull2WHL);
            ivBull[1] = (ImageView) parentView.findViewById(R.id.ivBullMHL);
            ivBull[0] = (ImageView) parentView.findViewById(R.id.ivBullYrHL);

            ivBear[4] = (ImageView) parentView.findViewById(R.id.ivBearDayHL);
            ivBear[3] = (ImageView) parentView.findViewById(R.id.ivBearWHL);
            ivBear[2] = (ImageView) parentView.findViewById(R.id.ivBear2WHL);
            ivBear[1] = (ImageView) parentView.findViewById(R.id.ivBearMHL);
            ivBear[0] = (ImageView) parentView.findViewById(R.id.ivBearYrHL);

            labels[0] = (TextView) parentView.findViewById(R.id.tv52WLabelHL);
            labels[1] = (TextView) parentView.findViewById(R.id.tvMLabelHL);
            labels[2] = (TextView) parentView.findViewById(R.id.tv2WLabelHL);
            labels[3] = (TextView) parentView.findViewById(R.id.tvWLabelHL);
            labels[4] = (TextView) parentView.findViewById(R.id.tvDayLabelHL);

            double ltp = Double.parseDouble(valObject.getLtp());
            // A bull mark shows when the last price is at or above a positive high: ltp 510 with
            // month high 505 shows the month mark and turns its label green. A high of 0 never
            // triggers.
            for (int i = 0; i < high.length; i++) {
                if (ltp >= high[i] && high[i] > 0) {
                    ivBull[i].setVisibility(View.VISIBLE);
                    ivBull[i].startAnimation(animUp);
                    labels[i].setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.green));
                } else
                    ivBull[i].setVisibility(View.GONE);
            }
            // The low check mirrors the high one. When both apply to one range, the red colour set
            // later wins on the shared label.
            for (int i = 0; i < low.length; i++) {
                if (ltp <= low[i] && low[i] > 0) {
                    ivBear[i].setVisibility(View.VISIBLE);
                    ivBear[i].startAnimation(animDwn);
                    labels[i].setTextColor(ContextCompat.getColor(SnapQuote.this, R.color.red));
                } else
                    ivBear[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Populating Security Info
    private View populateInfo(final View parentView) {
        String strUrl;
        JSONObject jsonDataSI;
        try {
            switchSI = (ViewSwitcher) parentView.findViewById(R.id.switchSI);
            tvLoadSI = (TextView) parentView.findViewById(R.id.tvLoadSI);

            listViewSI = (ListView) parentView.findViewById(R.id.listViewSI);

            //Fetching Jsession id from shared preference
            String url_securityinfo = StatMethod.getStrPref(SnapQuote.this, StatVar.encodedID_pref, StatVar.encodedID_pref);

            // The session id from the preferences is appended to the SecurityInfo path.
            strUrl = Url.omneUrl("SecurityInfo?jsessionid=" + url_securityinfo);
            String UID = StatMethod.getStrPref(SnapQuote.this, StatVar.loginID_Pref, StatVar.loginID_Pref);

            jsonDataSI = new JSONObject();
            // A failure while filling the request body is reported, but the request is still sent
            try {
                jsonDataSI.put("uid", UID);
                jsonDataSI.put("Exchange", symObject.getExch());

                // NCDEX symbols are searched by trading symbol, all others by security id.
                if (symObject.getExch().equalsIgnoreCase("ncdex"))
                    jsonDataSI.put("SrchFor", symObject.getTradeSym());
                else
                    jsonDataSI.put("SrchFor", symObject.getSecID());
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return parentView;
        }

        try {
            // The body is encrypted with RSACrypto.encryptDataWithKey and sent as jData, with the
            // stored key string as jKey.
            String encSIData = new RSACrypto().encryptDataWithKey(SnapQuote.this, jsonDataSI.toString());
            String encKey = StatMethod.getStrPref(SnapQuote.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            HashMap<String, String> params = new HashMap<>();
            params.put("jKey", encKey);
            params.put("jData", encSIData);

            // The trace starts just before the request is queued; both listeners stop it.
            myTrace = FirebasePerformance.getInstance().newTrace("SnapquoteInfo");
            myTrace.start();

            addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, strUrl, params, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    myTrace.stop();
                    try {
                        // stat "Ok" fills the list and shows child 1. "Not_Ok" with "Session
                        // Expired" goes to sessionExpired, any other message shows the no-data
                        // text in child 0. Any other stat changes nothing.
                        String stat = response.getString("stat").trim();
                        if (stat.equalsIgnoreCase("Ok")) {
                            // stat is removed before the rest of the object is handed to
                            // securityInfo.
                            response.remove("stat");
                            JsonReader jsonReader = new JsonReader();
                            ArrayList<GetSetSymInfo> arrGetSetSecInfo = jsonReader.securityInfo(response);
                            ILBA_SymInfo ilbaSymInfo = new ILBA_SymInfo(SnapQuote.this, arrGetSetSecInfo);
                            listViewSI.setAdapter(ilbaSymInfo);
                            switchSI.setDisplayedChild(1);

                        } else if (stat.equalsIgnoreCase("Not_Ok")) {
                            String errMsg = response.getString("emsg").trim();
                            if (errMsg.equalsIgnoreCase("Session Expired"))
                                StatMethod.sessionExpired(SnapQuote.this);
                            else {
                                tvLoadSI.setText(getString(R.string.looks_like_no_data));
                                switchSI.setDisplayedChild(0);
                            }
                        }
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    myTrace.stop();
                    tvLoadSI.setText(getString(R.string.stdErrMsg));
                    switchSI.setDisplayedChild(0);
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return parentView;

    }

    // Call Options Chain Data
    private void callOptnData(final View parentView, final String expKey) {
        try {
            final TextView tvMsg;
            final ViewSwitcher switcher;
            // Same view lookup rule as callFutData: a null parentView means a refresh that
            // searches the whole activity.
            if (parentView == null) {
                listViewF = (ListView) findViewById(R.id.listViewSOC);
                tvLoadOpt = (LinearLayout) findViewById(R.id.tvLoadOpt);
                swipeViewO = (SwipeRefreshLayout) findViewById(R.id.swipe_LoadOPt_SQ);
                switcher = (ViewSwitcher) findViewById(R.id.viewSwitchSOC);
                tvMsg = (TextView) findViewById(R.id.tvMsgNDP);
            } else {
                listViewF = (ListView) parentView.findViewById(R.id.listViewSOC);
                tvLoadOpt = (LinearLayout) parentView.findViewById(R.id.tvLoadOpt);
                swipeViewO = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_LoadOPt_SQ);
                switcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitchSOC);
                tvMsg = (TextView) parentView.findViewById(R.id.tvMsgNDP);
            }
            tvMsg.setText(getString(R.string.stdLoad));
            switcher.setDisplayedChild(1);

            ESI_Master esiMaster = new ESI_Master();
            int exchCode = esiMaster.getExchID(symObject.getExch());

            String segName = symObject.getSeg();
            // Segment D maps to E for the request, and E symbols use their own id as the
            // underlying.
            if (segName.equalsIgnoreCase("D"))
                segName = "E";
            int segCode = esiMaster.getSegID(symObject.getExch(), segName);

            String undSecId;
            if (symObject.getSeg().equalsIgnoreCase("E"))
                undSecId = symObject.getSecID();
            else
                undSecId = symObject.getUnderlyingSecID();

            JSONObject jsonBodyMktWatch = new JSONObject();
            try {
                jsonBodyMktWatch.put("Exch", exchCode);
                jsonBodyMktWatch.put("Seg", segCode);
                jsonBodyMktWatch.put("UnderlyingSId", undSecId);
                // expKey is a 1-based expiry index: the adapters and onRefresh pass "1", and the
                // expiry spinner passes its position plus one.
                jsonBodyMktWatch.put("Exp", expKey);
            } catch (Exception e) {
                Log.e(TAG + "GetOptnData", e.toString());
            }
            // RequestHeader builds the request from code 118, this body and the quotes URL.
            String[] keys = new RequestHeader().createRequestHeader(118, jsonBodyMktWatch.toString(), Url.getQuotes());
            addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST, keys[0], keys[1], new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadOpt = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadOpt) : findViewById(R.id.tvLoadOpt));
                        swipeViewO = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadOPt_SQ) : findViewById(R.id.swipe_LoadOPt_SQ));
                        if (swipeViewO != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewO.setColorSchemeColors(clr);
                            swipeViewO.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    JsonReader jsonReader = new JsonReader();
                    optObj = jsonReader.fetchSymOptnData(response);
                    if (optObj == null) {
                        tvMsg.setText(getString(R.string.looks_like_no_data));
                        tvLoadOpt = (LinearLayout) (parentView != null ? parentView.findViewById(R.id.tvLoadOpt) : findViewById(R.id.tvLoadOpt));
                        swipeViewO = (SwipeRefreshLayout) (parentView != null ? parentView.findViewById(R.id.swipe_LoadOPt_SQ) : findViewById(R.id.swipe_LoadOPt_SQ));
                        if (swipeViewO != null) {
                            int clr = Color.parseColor("#ee8b0a");
                            swipeViewO.setColorSchemeColors(clr);
                            swipeViewO.setOnRefreshListener(SnapQuote.this);
                        }

                        return;
                    }

                    // optObj was replaced just before this call, so a reload also resets the data
                    // the filters start from.
                    populateOptnChain(parentView, switcher, tvMsg);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    tvMsg.setText(getString(R.string.looks_like_no_data));
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


	/**
	 * Shows every option row in a new ILBA_OptnChain adapter, wires swipe refresh, rebuilds the
	 * three filter spinners and starts polling. The expiry position carries over from the previous
	 * spinner, while the type and in/out filters reset to 0. With no rows it sets the no-data text
	 * and returns null.
	 */
	private View populateOptnChain(View cView, ViewSwitcher vsSQ, final TextView tvMsg) {
		int oM =0;
		try {
			final GetSetOptnSymbols.GetSetOptData[] alOPtns = optObj.getAllDataArray();

			if(alOPtns == null || alOPtns.length == 0){
				tvMsg.setText(getString(R.string.looks_like_no_data));
				return null;
			}
			if (cView == null) {
				ListView listViewN = (ListView) findViewById(R.id.listViewSOC);
				ocAdapter = new ILBA_OptnChain(this, optObj.getAllDataArray(), listViewN);
				listViewN.setAdapter(ocAdapter);
				swipeViewO = (SwipeRefreshLayout) findViewById(R.id.swipe_ListOPt_SQ);

				if (swipeViewO != null) {
					swipeViewO.setColorSchemeColors(Color.parseColor("#ee8b0a"));
					swipeViewO.setOnRefreshListener(this);
				}
			} else {

				ListView listViewN = (ListView) cView.findViewById(R.id.listViewSOC);
				ocAdapter = new ILBA_OptnChain(this, optObj.getAllDataArray(), listViewN);
				listViewN.setAdapter(ocAdapter);
				swipeViewO = (SwipeRefreshLayout) cView.findViewById(R.id.swipe_ListOPt_SQ);

				if (swipeViewO != null) {
					swipeViewO.setColorSchemeColors(Color.parseColor("#ee8b0a"));
					swipeViewO.setOnRefreshListener(this);
				}
			}

			// While paused, onResume registers the receiver and starts the timer instead.
			if (!isPaused)
				regOptnRcvr();

			// Read before the spinners are looked up again, so oM is the old spinner's position;
			// on the first load it stays 0.
			if (spExpiry != null) {
				oM = spExpiry.getSelectedItemPosition();
			}
			if (cView == null) {
				spExpiry = (Spinner) findViewById(R.id.spExpSOC);
				spOptType = (Spinner) findViewById(R.id.spOT_SOC);
				spIoFlag = (Spinner) findViewById(R.id.spIO_SOC);
			} else {
				spExpiry = (Spinner) cView.findViewById(R.id.spExpSOC);
				spOptType = (Spinner) cView.findViewById(R.id.spOT_SOC);
				spIoFlag = (Spinner) cView.findViewById(R.id.spIO_SOC);
			}
			ArrayAdapter<CharSequence> expiryAdapter = ArrayAdapter
					.createFromResource(this, R.array.expiryArray,
							R.layout.spinnertv_list_gray);
			expiryAdapter.setDropDownViewResource(R.layout.splist);
			spExpiry.setAdapter(expiryAdapter);

			// The tag holds the last position handled; OnItemSelect_OC compares against it to
			// ignore selection events for that same position, such as those that setAdapter or
			// setSelection can fire.
			spExpiry.setTag(oM);
			// With animate false the old expiry stays selected, and the event it may fire is
			// ignored because the tag already equals oM.
			spExpiry.setSelection(oM, false);

			ArrayAdapter<CharSequence> optAdapter = ArrayAdapter
					.createFromResource(this, R.array.optTypeArray,
							R.layout.spinnertv_list_gray);
			optAdapter.setDropDownViewResource(R.layout.splist);
			spOptType.setAdapter(optAdapter);
			spOptType.setTag(0);


			ArrayAdapter<CharSequence> ioAdapter = ArrayAdapter
					.createFromResource(this, R.array.ioArray,
							R.layout.spinnertv_list_gray);
			ioAdapter.setDropDownViewResource(R.layout.splist);
			spIoFlag.setAdapter(ioAdapter);
			spIoFlag.setTag(0);
			// One listener serves all three spinners and tells them apart by view id; it keeps
			// cView so that expiry changes reload into this same page.
			OnItemSelect_OC itemSelectListener = new OnItemSelect_OC(cView);
			spExpiry.setOnItemSelectedListener(itemSelectListener);
			spOptType.setOnItemSelectedListener(itemSelectListener);
			spIoFlag.setOnItemSelectedListener(itemSelectListener);

			// Child 0 is the list; it replaces the loading view only after the adapter and
			// spinners are ready.
			vsSQ.setDisplayedChild(0);
			if (!isPaused)
				startOptTimer();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return cView;
	}

	private void showMyDialog(String msg){

		StatUI statUI = new StatUI(this);
		statUI.createOneBtnDialog(true, msg).show();
	}
	/**
	 * Registers optnChainNav for the "optnChain" action; unRegOptnRcvr undoes it, and onPause,
	 * destroyItem and the receivers call that.
	 */
	private void regOptnRcvr() {
		try {
			StatMethod.registerAppReceiver(SnapQuote.this, optnChainNav, new IntentFilter("optnChain"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	private void unRegOptnRcvr() {
		try {
			unregisterReceiver(optnChainNav);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Listens for the hub's "watchlistHub" broadcasts. It is used only while saveData is off, and
	 * onPause unregisters it in that mode.
	 */
	private void regRcvr() {
		try {
			StatMethod.registerAppReceiver(SnapQuote.this, marketData, new IntentFilter("watchlistHub"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void unRegRcvr() {
		try {
			unregisterReceiver(marketData);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
    /**
     * Loads put/call open interest per expiry with code 119 and gives each returned expiry a tab,
     * up to three. Tabs beyond the list size are hidden, and the near tab is clicked at the end so
     * the first chart draws without a tap.
     */
    private void callPutCallRatio(final View cView) {
		try {

			final TextView tvMsg = (TextView) cView.findViewById(R.id.tvMsgNDP);
			wvStockI = (WebView) cView.findViewById(R.id.wvStockI);
			tvMsg.setText(getString(R.string.stdLoad));

			ESI_Master master = new ESI_Master();
			int Exch = master.getExchID(symObject.getExch());
			String seg = symObject.getSeg();
			String sss;
			// Segment D maps to E, and E symbols use their own id, as in callFutData.
			if(seg.equalsIgnoreCase("D")){
				sss = "E";
			}
			else {
				sss = symObject.getSeg();
			}
			int Seg = master.getSegID(symObject.getExch(), sss);
			String secID;
			if(symObject.getSeg().equalsIgnoreCase("E")){
				secID = symObject.getSecID();
			}else {
				secID = symObject.getUnderlyingSecID();
			}

			JSONObject ovrMain = new JSONObject();
			try {
				ovrMain.put("Exch", Exch);
				ovrMain.put("Seg", Seg);
				ovrMain.put("SecIdxCode", secID);
				ovrMain.put("ScripIdLst", "");
			} catch (Exception e) {
				Log.e(TAG + "GetPutCallRati", e.toString());
			}


			String [] header = new RequestHeader().createRequestHeader(119, ovrMain.toString(), Url.getQuotes());
			VolleyRequestJsonObject getPCR = new VolleyRequestJsonObject(Request.Method.POST, header[0], header[1],
					(Response.Listener<JSONObject>) response -> {

						if (response == null) {
							tvMsg.setText(getString(R.string.looks_like_no_data));
							return;
						}
						ArrayList<GetSetPCR> list = new JsonReader().fetchPCR(response);
						if(list == null || list.size() == 0){

							tvMsg.setText(getString(R.string.looks_like_no_data));
							return;
						}
						String[] tabs;
						// The list goes into pcrList because OnTabClick reads it by tab index
						// after this callback has returned.
						pcrList = new ArrayList<>();
						pcrList.addAll(list);

						tabs = new String[pcrList.size()];
						for(int i=0; i<pcrList.size();i++){
							tabs[i] = pcrList.get(i).getExpiry();
						}


						final TextView[] tvTabAry = new TextView[]{
								(TextView) cView.findViewById(R.id.tvNearSPC),
								(TextView) cView.findViewById(R.id.tvNextSPC),
								(TextView) cView.findViewById(R.id.tvFarSPC)};

						final View[] viewY = new View[]{
								cView.findViewById(R.id.viewNearSPC),
								cView.findViewById(R.id.viewNextSPC),
								cView.findViewById(R.id.viewFarSPC)};

						// One OnTabClick instance serves all tabs, keeping the highlighted tab in
						// its own pos field.
						View.OnClickListener ocl = new OnTabClick(tvTabAry, viewY, wvStockI);
						for (int i = 0; i < pcrList.size(); i++) {
							tvTabAry[i].setText(tabs[i]);
							tvTabAry[i].setOnClickListener(ocl);
						}

						// With one or two expiries the remaining tabs are hidden, so only tabs
						// that have an entry can be tapped.
						if(pcrList.size() < 3){

							for (int i = pcrList.size(); i < 3; i++) {
								tvTabAry[i].setVisibility(View.GONE);
							}
						}

						// performClick runs the listener straight away, so the near-expiry chart
						// starts loading before this callback returns.
						cView.findViewById(R.id.tvNearSPC).performClick();

					}, error -> {
				tvMsg.setText(getString(R.string.looks_like_no_data));
			});

			addToRequestQueue(getPCR);
		}
		catch (Exception e){
			Crashlytics.logException(e);
		}
	}
	/**
	 * Loads five-day delivery records with code 209 and draws a bar chart in a WebView. Three
	 * volumes in thousands (average, previous day, today) and three delivery percentages are
	 * passed to the page's drawBar function once the page has finished loading.
	 */
	private void callGetDelivery(final View cView) {
		try {

			final ViewSwitcher vsSFDD = (ViewSwitcher) cView.findViewById(R.id.viewSwitchSFDD);

			final TextView tvMsg = (TextView) cView.findViewById(R.id.tvMsgNDP);
			tvMsg.setText(getString(R.string.stdLoad));
			vsSFDD.setDisplayedChild(1);

			ESI_Master master = new ESI_Master();
			int exch = master.getExchID(symObject.getExch());
			String seg = symObject.getSeg();
			String sss;
			if(seg.equalsIgnoreCase("D")){
				sss = "E";
			}
			else {
				sss = symObject.getSeg();
			}
			int Seg = master.getSegID(symObject.getExch(), sss);
			String secID;
			if(symObject.getSeg().equalsIgnoreCase("E")){
				secID = symObject.getSecID();
			}else {
				secID = symObject.getUnderlyingSecID();
			}

			JSONObject ovrMain = new JSONObject();
			try {
				ovrMain.put("Exch", exch);
				ovrMain.put("Seg", Seg);
				ovrMain.put("UnderlyingSId", secID);
			} catch (Exception e) {
				Log.e(TAG + "GetDelivery", e.toString());
			}


			String [] header = new RequestHeader().createDeliReqHeader(209, ovrMain.toString(), Url.getQuotes());
			VolleyRequestJsonArray getDel = new VolleyRequestJsonArray(Request.Method.POST, header[0], header[1], new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {

					// An empty array counts as no data, the same as a null reply.
					if (response == null || response.length() == 0) {
						tvMsg.setText(getString(R.string.looks_like_no_data));
						return;
					}

					ArrayList<GetSet5DDelivery> list = new JsonReader().fetchDelivery(response);
					if(list == null || list.size() == 0){

						tvMsg.setText(getString(R.string.looks_like_no_data));
						return;
					}

					double avPercent  =0;
					double allPercent = 0;
					for(int i=0;i<list.size();i++){

						allPercent = allPercent + list.get(i).getPercent();
					}
					double avPercent_del = allPercent / list.size();

					DecimalFormat df = new DecimalFormat("#0.00");

					vol = new String[3];
					del = new String[3];

					GetSet5DDelivery delObj = new GetSet5DDelivery();

					// date and date2Old are today and yesterday in MM/dd/yyyy, the format each
					// record date is turned into before it is compared.
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

					String date = sdf2.format(cal.getTime());
					cal.add(Calendar.DATE, -1);
					String date2Old = sdf2.format(cal.getTime());
					double del_prevDate = 0;
					long avVolumeAll = 0;
					long vol_prevDate = 0;
					long vol_todayDate = 0;

					int lastDate = 0;

					// Each record date is turned into MMddyyyy and parsed as an integer; a record
					// whose integer exceeds the best so far sets today's and previous-day values.
					for(int i=0;i<list.size();i++){
						SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
						delObj = list.get(i);
						try {
							Date dateOld = inputDate.parse(list.get(i).getDate());
							SimpleDateFormat sdfHhMm = new SimpleDateFormat("MMddyyyy");
							int date2 = Integer.parseInt(sdfHhMm.format(dateOld));
							if(date2 > lastDate) {
								lastDate = date2;

								delObj = list.get(i);

								Date dateOld_todayDate = sdfHhMm.parse(String.valueOf(date2));
								SimpleDateFormat sdfHhMm_todo = new SimpleDateFormat("MM/dd/yyyy");
								String dateString = sdfHhMm_todo.format(dateOld_todayDate);

								// When the latest record is dated today its volume is today's;
								// otherwise today's volume comes from the live quote in valObject.
								if (dateString.equals(date)) {
										vol_todayDate = Long.parseLong(delObj.getVolume());
								} else {
										vol_todayDate = Long.parseLong(valObject.getVolume());
								}

								// A record dated yesterday, or any date other than today, supplies
								// the previous-day percent and volume; a record dated today leaves
								// them as they were.
								if (dateString.equals(date2Old)) {
									del_prevDate = delObj.getPercent();
									vol_prevDate = Long.parseLong(delObj.getVolume());


								} else if (dateString.equals(date) || dateString.equals(date2Old)) {

								} else {
									del_prevDate = delObj.getPercent();
									vol_prevDate = Long.parseLong(delObj.getVolume());

								}


							}

							// The sums use delObj, which was set to the current record at the
							// start of the iteration; a record that fails to parse is left out of
							// the sums.
							avVolumeAll = avVolumeAll + Long.parseLong(delObj.getVolume());
							avPercent = avPercent + delObj.getPercent();
						} catch (Exception e) {
							StatMethod.sendCrashlytics(e);
						}

					}

					double divide = list.size();
					avPercent = avPercent / divide;


					// The volume average and both thousands divisions are on longs and truncate:
					// volumes 150000, 210000 and 240000 average 200000 and are sent as 200.
					avVolumeAll = avVolumeAll / list.size();

					vol[0] = ""+avVolumeAll /1000;

					vol[1] = ""+vol_prevDate/1000;
					vol[2] = ""+vol_todayDate/1000;

					del[0] = avPercent +"";
					del[1] = del_prevDate + "";
					del[2] = 0.0 + "";

					// Arrays.toString gives text like "[200, 180, 230]", which is spliced into the
					// JavaScript call as array literals.
					volumeS = Arrays.toString(vol);
					deliveryS = Arrays.toString(del);

					final WebView webView = (WebView) cView.findViewById(R.id.webViewSFDD);
					webView.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.watch_bg));
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDomStorageEnabled(true);
					// The blank page is loaded before the client is set, and the chart page after
					// it, so the client handles the chart page's finish.
					webView.loadUrl("about:blank");
					webView.setWebViewClient(new WebViewClient() {
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							// The chart gets the fixed width 280 and the WebView's measured height
							// at the moment the page finished.
							webView.loadUrl("javascript:drawBar(" + volumeS + "," + deliveryS + "," + 280 + "," + view.getMeasuredHeight() + ")");
							Log.d("", "=====In WebView Client====");

						}
					});

					// Long presses are consumed and long clicks disabled, so holding the chart
					// does nothing.
					webView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					webView.setLongClickable(false);
					webView.loadUrl("file:///android_asset/html/fivedaygroup.html");

					// The chart view replaces the loading view as soon as loading starts, before
					// drawBar has run.
					vsSFDD.setDisplayedChild(0);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					tvMsg.setText(getString(R.string.looks_like_no_data));

				}
			});

			addToRequestQueue(getDel);

		}
		catch (Exception e){
			Crashlytics.logException(e);
		}

	}//5d Del

	/**
	 * Wires trade, add and chart to StatMethod.action with ids computed once from symObject; the
	 * listeners keep these values even if symObject is later replaced.
	 */
	private void initButtons() {
		try {
			tvChartSQ = (ImageView) findViewById(R.id.tvChartSQ);
			tvTradeSQ = (TextView) findViewById(R.id.tvTradeSQ);
			tvAddSQ = (TextView) findViewById(R.id.tvAddSQ);
			String Exch = symObject.getExch();
			ESI_Master master = new ESI_Master();
			final int exchID = master.getExchID(Exch);
			final int segID = master.getSegID(Exch, symObject.getSeg());
			final String secID = "" + symObject.getSecID();


			tvTradeSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatMethod.action(exchID, segID, secID, "trade", SnapQuote.this, "Quotes");
				}
			});
			tvAddSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatMethod.action(exchID, segID, secID, "add", SnapQuote.this, "Quotes");
				}
			});

			tvChartSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					StatMethod.action(exchID, segID, secID, "chart", SnapQuote.this, "Quotes");

				}
			});


		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Starts the background scan-strategy fetch with code 208 against the live-feed URL and makes
	 * the ten badge views clickable. onClick reads the values FetchScanStrat stores, so a tap
	 * before the reply arrives shows the default wording.
	 */
	private void callScanStrat() {
		try {
			RequestHeader r = new RequestHeader();
			String[] securityId = r.createRequestHeader(208, createScanShort(), Url.getLiveFeed());

			new FetchScanStrat().execute(securityId[0], securityId[1]);

			tvcircuit.setOnClickListener(this);
			tvweek52.setOnClickListener(this);
			tvmonth3.setOnClickListener(this);
			tvmonth1.setOnClickListener(this);
			tvweek2.setOnClickListener(this);
			tvweek1.setOnClickListener(this);
			tvday.setOnClickListener(this);
			tvrns.setOnClickListener(this);
			tvpf.setOnClickListener(this);
			tvuf.setOnClickListener(this);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Body with exchange id, the symbol's security id and segment id. A JSON error is logged and
	 * the body is returned as far as it was built.
	 */
	private String createScanShort() {

		ESI_Master master = new ESI_Master();
		int Exch = master.getExchID(symObject.getExch());
		int Seg = master.getSegID(symObject.getExch(), symObject.getSeg());
		JSONObject ovrMain = new JSONObject();
		try {
			ovrMain.put("Exch", Exch);
			ovrMain.put("SecIdxCode", symObject.getSecID());
			ovrMain.put("Seg", Seg);
		} catch (Exception e) {
			Log.e(TAG + "createScanSho", e.toString());
		}

		return ovrMain.toString();
	}

    /**
     * Binds the fundamentals page views, wires the four main tabs and the standalone/consolidated
     * switch, then clicks the overview tab. Overview, P&L and share holding send requests; the
     * key-ratio tab only switches visibility and shows the list that the overview request filled.
     */
    private void populateFundamental(final View view) {
        try {
            hlvList = view.findViewById(R.id.hlvListSF);
            lvStandAloneF = view.findViewById(R.id.lvStandAloneF);
            llShareHoldF = view.findViewById(R.id.llShareHoldF);
            wvDonoutF = view.findViewById(R.id.wvDonoutF);
            rlOverviewF = view.findViewById(R.id.rlOverviewF);
            rlKeyRatioF = view.findViewById(R.id.rlKeyRatioF);
            rlPnLF = view.findViewById(R.id.rlPnLF);
            rlConsolidatedF = view.findViewById(R.id.rlConsolidatedF);
            rlStandaloneF = view.findViewById(R.id.rlStandaloneF);
            rlShareHoldF = view.findViewById(R.id.rlShareHoldF);
            value1 = view.findViewById(R.id.value1);
            value2 = view.findViewById(R.id.value2);
            value3 = view.findViewById(R.id.value3);
            value4 = view.findViewById(R.id.value4);
            value5 = view.findViewById(R.id.value5);
            value6 = view.findViewById(R.id.value6);
            value7 = view.findViewById(R.id.value7);
            tvDateSF = view.findViewById(R.id.tvDateSF);
            nameArray[0] = view.findViewById(R.id.tvName1F);
            nameArray[1] = view.findViewById(R.id.tvName2F);
            nameArray[2] = view.findViewById(R.id.tvName3F);
            nameArray[3] = view.findViewById(R.id.tvName4F);
            nameArray[4] = view.findViewById(R.id.tvName5F);
            nameArray[5] = view.findViewById(R.id.tvName6F);
            llArray[0] = view.findViewById(R.id.ll1F);
            llArray[1] = view.findViewById(R.id.ll2F);
            llArray[2] = view.findViewById(R.id.ll3F);
            llArray[3] = view.findViewById(R.id.ll4F);
            llArray[4] = view.findViewById(R.id.ll5F);
            llArray[5] = view.findViewById(R.id.ll6F);
            rlOverviewF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewOverviewF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.viewKeyRatioF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewPnLF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewShareHoldF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.tvOverviewF).setSelected(true);
                    view.findViewById(R.id.tvKeyRatioF).setSelected(false);
                    view.findViewById(R.id.tvPnLF).setSelected(false);
                    view.findViewById(R.id.tvShareHoldF).setSelected(false);
                    view.findViewById(R.id.svOverviewTabF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rlKeyTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.llShareHoldF).setVisibility(View.GONE);
                    view.findViewById(R.id.lvStandAloneF).setVisibility(View.GONE);
                    view.findViewById(R.id.llOverviewHeadF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.llKeyHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llPnLHeadF).setVisibility(View.GONE);
                    // The overview tab reloads key ratios on every tap; the list it fills is also
                    // the one shown under the key-ratio tab.
                    getKeyRatioData(view);
                }
            });
            rlKeyRatioF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewKeyRatioF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.viewOverviewF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewPnLF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewShareHoldF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.svOverviewTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.llShareHoldF).setVisibility(View.GONE);
                    view.findViewById(R.id.rlKeyTabF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lvStandAloneF).setVisibility(View.GONE);
                    view.findViewById(R.id.llOverviewHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llPnLHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llKeyHeadF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tvOverviewF).setSelected(false);
                    view.findViewById(R.id.tvPnLF).setSelected(false);
                    view.findViewById(R.id.tvKeyRatioF).setSelected(true);
                    view.findViewById(R.id.tvShareHoldF).setSelected(false);
                }
            });
            rlPnLF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewPnLF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.viewOverviewF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewKeyRatioF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewShareHoldF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.svOverviewTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.llShareHoldF).setVisibility(View.GONE);
                    view.findViewById(R.id.rlKeyTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.lvStandAloneF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.llOverviewHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llKeyHeadF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.llPnLHeadF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tvOverviewF).setSelected(false);
                    view.findViewById(R.id.tvKeyRatioF).setSelected(false);
                    view.findViewById(R.id.tvPnLF).setSelected(true);
                    view.findViewById(R.id.tvShareHoldF).setSelected(false);
                    // Opening P&L always selects standalone and loads it through that tab's click.
                    rlStandaloneF.performClick();
                }
            });
            rlShareHoldF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewShareHoldF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.viewOverviewF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewPnLF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewKeyRatioF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.svOverviewTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.llShareHoldF).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rlKeyTabF).setVisibility(View.GONE);
                    view.findViewById(R.id.lvStandAloneF).setVisibility(View.GONE);
                    view.findViewById(R.id.llOverviewHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llPnLHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.llKeyHeadF).setVisibility(View.GONE);
                    view.findViewById(R.id.tvOverviewF).setSelected(false);
                    view.findViewById(R.id.tvPnLF).setSelected(false);
                    view.findViewById(R.id.tvKeyRatioF).setSelected(false);
                    view.findViewById(R.id.tvShareHoldF).setSelected(true);
                    callShareHolding();
                }
            });
            rlStandaloneF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewStandaloneF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.viewConsolidatedF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.tvStandaloneF).setSelected(true);
                    view.findViewById(R.id.tvConsolidatedF).setSelected(false);
                    // Standalone loads with code 3002, consolidated with 3003; getPnL passes the
                    // same code on to fetchPNL.
                    getPnL(view, 3002);
                }
            });
            rlConsolidatedF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.viewStandaloneF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    view.findViewById(R.id.viewConsolidatedF).setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.orange));
                    view.findViewById(R.id.tvStandaloneF).setSelected(false);
                    view.findViewById(R.id.tvConsolidatedF).setSelected(true);
                    getPnL(view, 3003);
                }
            });
            // The overview click runs before tvLoadSF is bound. The loading text is set right
            // after, and the key-ratio reply, which can only be handled after this method returns,
            // hides it.
            rlOverviewF.performClick();
            tvLoadSF = view.findViewById(R.id.tvLoadSF);
            tvLoadSF.setText(getString(R.string.stdLoad));
            tvLoadSF.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Requests share holding with code 3004 and shows six categories from the first record. Each
     * row reads label, total in units of 100000 rounded by df2, and percent; the same percents
     * feed the donut chart in wvDonoutF.
     */
    private void callShareHolding() {
        try {
            RequestHeader requestHeader = new RequestHeader();
            String[] arrHeader = requestHeader.createRequestHeader(3004, createFundamental(),
                    Url.getFundamental());
            VolleyRequestJsonArray volleyRequestJsonArray = new VolleyRequestJsonArray(Request.Method.POST,
                    arrHeader[0], arrHeader[1], new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    // A null reply returns at once and leaves the loading text showing.
                    if (jsonArray == null) {
                        return;
                    }
                    try {
                        tvLoadSF.setVisibility(View.GONE);
                        JsonReader jsonReader = new JsonReader();
                        ArrayList<GetSetShareHolding> shareHoldingArrayList = jsonReader.fetchShareHold(jsonArray);
                        ArrayList<Double> shareHoldPer = new ArrayList<>();
                        ArrayList<Double> shareHoldTot = new ArrayList<>();
                        // Only the first record is used. An empty list throws after the loading
                        // text is already hidden, so the page then shows neither rows nor a
                        // message.
                        GetSetShareHolding getSetShareHolding = shareHoldingArrayList.get(0);
                        String[] shareHoldLabel = {"Total Foreign", "Total Institutions", "Total Govt Holding"
                                , "Total Non Promoter Corporate Holding", "Total Promoters", "Total Public & Others"};
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerForeign()));
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerInst()));
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerGvtHold()));
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerCorpHold()));
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerPromoter()));
                        shareHoldPer.add(Double.valueOf(getSetShareHolding.getPerPubOth()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotForeign()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotInst()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotGvtHold()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotCorpHold()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotPromoter()));
                        shareHoldTot.add(Double.valueOf(getSetShareHolding.getTotPubOth()));
                        for (int i = 0; i < shareHoldPer.size(); i++) {
                            // Hide the rows that have no holding category to show
                            switch (shareHoldPer.size()) {
                                case 6:
                                    break;
                                case 5:
                                    llArray[5].setVisibility(View.GONE);
                                    break;
                                case 4:
                                    llArray[4].setVisibility(View.GONE);
                                    llArray[5].setVisibility(View.GONE);
                                    break;
                                case 3:
                                    llArray[3].setVisibility(View.GONE);
                                    llArray[4].setVisibility(View.GONE);
                                    llArray[5].setVisibility(View.GONE);
                                    break;
                                case 2:
                                    llArray[2].setVisibility(View.GONE);
                                    llArray[3].setVisibility(View.GONE);
                                    llArray[4].setVisibility(View.GONE);
                                    llArray[5].setVisibility(View.GONE);
                                    break;
                                case 0:
                                    llArray[1].setVisibility(View.GONE);
                                    llArray[2].setVisibility(View.GONE);
                                    llArray[3].setVisibility(View.GONE);
                                    llArray[4].setVisibility(View.GONE);
                                    llArray[5].setVisibility(View.GONE);
                                    break;
                            }
                            // Total 2,345,678 with percent 12.5 gives "Total Promoters - 23 L
                            // (12.5%)", since 23.45678 formats as "23".
                            nameArray[i].setText(shareHoldLabel[i] + " - " + df2.format(shareHoldTot.get(i) / 100000.0) + " L (" + shareHoldPer.get(i) + "%)");
                        }
                        shareHoldArray = new JSONArray();
                        for (int i = 0; i < shareHoldPer.size(); ++i) {
                            JSONObject shareHoldObj = new JSONObject();
                            try {
                                shareHoldObj.put("label", shareHoldLabel[i]);
                                shareHoldObj.put("value", shareHoldPer.get(i));
                                shareHoldArray.put(shareHoldObj);
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }
                        }
                        wvDonoutF.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.header_dark));
                        wvDonoutF.loadUrl("about:blank");
                        WebSettings webSettings = wvDonoutF.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        wvDonoutF.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                if (wvDonoutF != null) {
                                    // Draw the donut chart once the page has loaded
                                    wvDonoutF.loadUrl("javascript:drawChart(" + shareHoldArray + ",'' ,180,180)");
                                }
                            }
                        });
                        wvDonoutF.loadUrl("file:///android_asset/html/shareholding.html");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            addToRequestQueue(volleyRequestJsonArray);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // This method is used for get key ratio data
    private void getKeyRatioData(View view) {
        try {
            final String[] request = new RequestHeader().createRequestHeader(3001, createFundamental(), Url.getFundamental());
            VolleyRequestJsonArray jsonArrReq = new VolleyRequestJsonArray(1, request[0], request[1], new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // A null or empty reply goes to the else branch at the end and shows the
                        // no-data text.
                        if ((response != null) && (response.length() != 0)) {
                            JsonReader jsonReader = new JsonReader();
                            ArrayList<GetSetFundamental> list = jsonReader.fetchFundamental(response);
                            if (list.size() == 0) {
                                tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                tvLoadSF.setVisibility(View.VISIBLE);
                                return;
                            }
                            tvLoadSF.setVisibility(View.GONE);

                            GetSetFundamental item;
                            GetSetFundamental item1;
                            DecimalFormat myFormatS = new DecimalFormat("#,##,##0.00");
                            DecimalFormat myFormatSs = new DecimalFormat("#0.00");
                            // Currency instruments show the seven header values with four decimals
                            // in place of two.
                            if (symObject.getInst().equalsIgnoreCase("Curr"))
                                myFormatS = new DecimalFormat("#,##,##0.0000");

                            //  section headers mapped to their row labels
                            LinkedHashMap<String, String[]> mappedList = new LinkedHashMap<>();
                            ArrayList<String> headerList = new ArrayList<>();
                            // secCode 6 in the first record selects ILBA_FundamentalBank with four
                            // sections and ten chart series; any other code selects
                            // ILBA_SEFundamental with five sections and nineteen series.
                            if (Integer.parseInt((list.get(0).getSecCode())) == 6) {
                                headerList.add("Margin Ratios (%)");
                                headerList.add("Growth Ratios (%)");
                                headerList.add("Provision (x)");
                                headerList.add("Growth (%)");
                                String[] marginRatioArr = getResources().getStringArray(R.array.marginRatioArrB);
                                String[] growthRatio = getResources().getStringArray(R.array.growthRatio);
                                String[] provisionRatio = getResources().getStringArray(R.array.provision);
                                String[] profitabilityRatio = getResources().getStringArray(R.array.growth);
                                mappedList.put(headerList.get(0), marginRatioArr);
                                mappedList.put(headerList.get(1), growthRatio);
                                mappedList.put(headerList.get(2), provisionRatio);
                                mappedList.put(headerList.get(3), profitabilityRatio);
                                item1 = new GetSetFundamental();
                                // Dates are yyyyMM integers, so the largest is the latest: 202103
                                // beats 202003. That record becomes item1, which fills the seven
                                // header values below.
                                int year = 0;
                                for (int i = 0; i < list.size(); i++) {
                                    int y = Integer.parseInt(list.get(i).getDate());
                                    if (y > year) {
                                        item1 = list.get(i);
                                        year = y;
                                    }
                                }

                                //  show the year of the latest record
                                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMM");
                                try {
                                    // "202103" parses as March 2021, and the header then shows
                                    // "2021".
                                    Date date = oldFormat.parse(String.valueOf(year));
                                    SimpleDateFormat newformat = new SimpleDateFormat("yyyy");
                                    String yearTxt = newformat.format(date);
                                    tvDateSF.setText(yearTxt);
                                } catch (ParseException e1) {
                                    StatMethod.sendCrashlytics(e1);
                                }

                                JSONArray jsonArrB1 = new JSONArray();
                                JSONArray jsonArrB2 = new JSONArray();
                                JSONArray jsonArrB3 = new JSONArray();
                                JSONArray jsonArrB4 = new JSONArray();
                                JSONArray jsonArrB5 = new JSONArray();
                                JSONArray jsonArrB6 = new JSONArray();
                                JSONArray jsonArrB7 = new JSONArray();
                                JSONArray jsonArrB8 = new JSONArray();
                                JSONArray jsonArrB9 = new JSONArray();
                                JSONArray jsonArrB10 = new JSONArray();

                                // Each series gets one point per record in reply order, with the
                                // year as "letter" and the value formatted to two decimals as
                                // "frequency".
                                for (int j = 0; j < list.size(); j++) {
                                    item = list.get(j);
                                    try {
                                        JSONObject jsonObjB1 = new JSONObject();
                                        jsonObjB1.put("letter", item.getYear());
                                        jsonObjB1.put("frequency", myFormatSs.format(item.getNetIntMargin()));
                                        jsonArrB1.put(jsonObjB1);

                                        JSONObject jsonObjB2 = new JSONObject();
                                        jsonObjB2.put("letter", item.getYear());
                                        jsonObjB2.put("frequency", myFormatSs.format(item.getGrossNPA()));
                                        jsonArrB2.put(jsonObjB2);

                                        JSONObject jsonObjB3 = new JSONObject();
                                        jsonObjB3.put("letter", item.getYear());
                                        jsonObjB3.put("frequency", myFormatSs.format(item.getNetNPA()));
                                        jsonArrB3.put(jsonObjB3);

                                        JSONObject jsonObjB4 = new JSONObject();
                                        jsonObjB4.put("letter", item.getYear());
                                        jsonObjB4.put("frequency", myFormatSs.format(item.getNetProf()));
                                        jsonArrB4.put(jsonObjB4);

                                        JSONObject jsonObjB5 = new JSONObject();
                                        jsonObjB5.put("letter", item.getYear());
                                        jsonObjB5.put("frequency", myFormatSs.format(item.getLoanGrowth()));
                                        jsonArrB5.put(jsonObjB5);

                                        JSONObject jsonObjB6 = new JSONObject();
                                        jsonObjB6.put("letter", item.getYear());
                                        jsonObjB6.put("frequency", myFormatSs.format(item.getProvision()));
                                        jsonArrB6.put(jsonObjB6);

                                        JSONObject jsonObjB8 = new JSONObject();
                                        jsonObjB8.put("letter", item.getYear());
                                        jsonObjB8.put("frequency", myFormatSs.format(item.getPreProvision()));
                                        jsonArrB8.put(jsonObjB8);

                                        JSONObject jsonObjB7 = new JSONObject();
                                        jsonObjB7.put("letter", item.getYear());
                                        jsonObjB7.put("frequency", myFormatSs.format(item.getSalesGrowth()));
                                        jsonArrB7.put(jsonObjB7);

                                        JSONObject jsonObjB9 = new JSONObject();
                                        jsonObjB9.put("letter", item.getYear());
                                        jsonObjB9.put("frequency", myFormatSs.format(item.getEbidta()));
                                        jsonArrB9.put(jsonObjB9);

                                        JSONObject jsonObjB10 = new JSONObject();
                                        jsonObjB10.put("letter", item.getYear());
                                        jsonObjB10.put("frequency", myFormatSs.format(item.getNetProGrowth()));
                                        jsonArrB10.put(jsonObjB10);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                }

                                //  at last set the model in the adapter
                                JSONArray[] jsonArrayB = {jsonArrB1, jsonArrB2, jsonArrB3, jsonArrB4, jsonArrB5, jsonArrB6, jsonArrB8, jsonArrB7, jsonArrB9, jsonArrB10};
                                // The adapter receives the series in this array's order, with B8
                                // placed before B7, alongside the section map and the records.
                                ILBA_FundamentalBank adapterB = new ILBA_FundamentalBank(SnapQuote.this, mappedList, list, jsonArrayB);
                                hlvList.setAdapter(adapterB);
                            } else {
                                headerList.add("Key Financial Ratios (x)");
                                headerList.add("Return Ratios (%)");
                                headerList.add("Turnover Ratios (x)");
                                headerList.add("Profitability Ratios (%)");
                                headerList.add("Growth (%)");
                                String[] keyFinRatio = getResources().getStringArray(R.array.keyFinRatio);
                                String[] returnRatio = getResources().getStringArray(R.array.returnRatioArr);
                                String[] turnOverRatio = getResources().getStringArray(R.array.turnOverRatioArr);
                                String[] profitabilityRatio = getResources().getStringArray(R.array.profitabilityRatio);
                                String[] growth = getResources().getStringArray(R.array.growth);
                                mappedList.put(headerList.get(0), keyFinRatio);
                                mappedList.put(headerList.get(1), returnRatio);
                                mappedList.put(headerList.get(2), turnOverRatio);
                                mappedList.put(headerList.get(3), profitabilityRatio);
                                mappedList.put(headerList.get(4), growth);
                                item1 = new GetSetFundamental();
                                int year = 0;
                                for (int i = 0; i < list.size(); i++) {
                                    int y = Integer.parseInt(list.get(i).getDate());
                                    if (y > year) {
                                        item1 = list.get(i);
                                        year = y;
                                    }
                                }

                                //  show the year of the latest record
                                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMM");
                                try {
                                    Date date = oldFormat.parse(String.valueOf(year));
                                    SimpleDateFormat newformat = new SimpleDateFormat("yyyy");
                                    String yearTxt = newformat.format(date);
                                    tvDateSF.setText(yearTxt);
                                } catch (ParseException e1) {
                                    StatMethod.sendCrashlytics(e1);
                                }

                                //  one chart series per ratio
                                JSONArray keyRatioDeptArr = new JSONArray();
                                // Each ratio gets its own series array, filled in the loop below
                                // in the same point format as the other branch.
                                JSONArray keyRatioLtdArr = new JSONArray();
                                JSONArray keyRatioCurrRatioArr = new JSONArray();
                                JSONArray returnRatioPayoutArr = new JSONArray();
                                JSONArray returnRatioRoceArr = new JSONArray();
                                JSONArray returnRatioRoicArr = new JSONArray();
                                JSONArray turnOverRatioFaArr = new JSONArray();
                                JSONArray turnOverRatioIArr = new JSONArray();
                                JSONArray turnOverRatioDArr = new JSONArray();
                                JSONArray turnOverRatioTaArr = new JSONArray();
                                JSONArray turnOverRatioIntCovArr = new JSONArray();
                                JSONArray profitabilityPbidArr = new JSONArray();
                                JSONArray profitabilityPbitArr = new JSONArray();
                                JSONArray profitabilityPdbitArr = new JSONArray();
                                JSONArray profitabilityCpmArr = new JSONArray();
                                JSONArray profitabilityNpArr = new JSONArray();
                                JSONArray growthSaleArr = new JSONArray();
                                JSONArray growthEbidtaArr = new JSONArray();
                                JSONArray growthProfitArr = new JSONArray();

                                //  pass the whole list  and save into another array
                                for (int i = 0; i < list.size(); i++) {
                                    // A record whose values fail to format is reported, and the
                                    // points it had already added stay in their series.
                                    item = list.get(i);
                                    try {
                                        JSONObject jsonObj1 = new JSONObject();
                                        jsonObj1.put("letter", item.getYear());
                                        jsonObj1.put("frequency", myFormatSs.format(item.getDeptEqRatio()));
                                        keyRatioDeptArr.put(jsonObj1);

                                        JSONObject jsonObj54 = new JSONObject();
                                        jsonObj54.put("letter", item.getYear());
                                        jsonObj54.put("frequency", myFormatSs.format(item.getLongTermDEQ()));
                                        keyRatioLtdArr.put(jsonObj54);

                                        JSONObject jsonObj2 = new JSONObject();
                                        jsonObj2.put("letter", item.getYear());
                                        jsonObj2.put("frequency", myFormatSs.format(item.getCurrRatio()));
                                        keyRatioCurrRatioArr.put(jsonObj2);

                                        JSONObject jsonObj3 = new JSONObject();
                                        jsonObj3.put("letter", item.getYear());
                                        jsonObj3.put("frequency", myFormatSs.format(item.getPayout()));
                                        returnRatioPayoutArr.put(jsonObj3);

                                        JSONObject jsonObj4 = new JSONObject();
                                        jsonObj4.put("letter", item.getYear());
                                        jsonObj4.put("frequency", myFormatSs.format(item.getRoce()));
                                        returnRatioRoceArr.put(jsonObj4);

                                        JSONObject jsonObj5 = new JSONObject();
                                        jsonObj5.put("letter", item.getYear());
                                        jsonObj5.put("frequency", myFormatSs.format(item.getRonw()));
                                        returnRatioRoicArr.put(jsonObj5);

                                        JSONObject jsonObj6 = new JSONObject();
                                        jsonObj6.put("letter", item.getYear());
                                        jsonObj6.put("frequency", myFormatSs.format(item.getFixedAsst()));
                                        turnOverRatioFaArr.put(jsonObj6);

                                        JSONObject jsonObj7 = new JSONObject();
                                        jsonObj7.put("letter", item.getYear());
                                        jsonObj7.put("frequency", myFormatSs.format(item.getInventory()));
                                        turnOverRatioIArr.put(jsonObj7);

                                        JSONObject jsonObj8 = new JSONObject();
                                        jsonObj8.put("letter", item.getYear());
                                        jsonObj8.put("frequency", myFormatSs.format(item.getDebtor()));
                                        turnOverRatioDArr.put(jsonObj8);

                                        JSONObject jsonObj9 = new JSONObject();
                                        jsonObj9.put("letter", item.getYear());
                                        jsonObj9.put("frequency", myFormatSs.format(item.getTotalAsst()));
                                        turnOverRatioTaArr.put(jsonObj9);

                                        JSONObject jsonObj10 = new JSONObject();
                                        jsonObj10.put("letter", item.getYear());
                                        jsonObj10.put("frequency", myFormatSs.format(item.getInterestCovR()));
                                        turnOverRatioIntCovArr.put(jsonObj10);

                                        JSONObject jsonObj10P = new JSONObject();
                                        jsonObj10P.put("letter", item.getYear());
                                        jsonObj10P.put("frequency", myFormatSs.format(item.getPbidtm()));
                                        profitabilityPbidArr.put(jsonObj10P);

                                        JSONObject jsonObj11 = new JSONObject();
                                        jsonObj11.put("letter", item.getYear());
                                        jsonObj11.put("frequency", myFormatSs.format(item.getPbitm()));
                                        profitabilityPbitArr.put(jsonObj11);

                                        JSONObject jsonObj12 = new JSONObject();
                                        jsonObj12.put("letter", item.getYear());
                                        jsonObj12.put("frequency", myFormatSs.format(item.getPbdtm()));
                                        profitabilityPdbitArr.put(jsonObj12);

                                        JSONObject jsonObj14 = new JSONObject();
                                        jsonObj14.put("letter", item.getYear());
                                        jsonObj14.put("frequency", myFormatSs.format(item.getCashProMar()));
                                        profitabilityCpmArr.put(jsonObj14);

                                        JSONObject jsonObj15 = new JSONObject();
                                        jsonObj15.put("letter", item.getYear());
                                        jsonObj15.put("frequency", myFormatSs.format(item.getAdjNetPro()));
                                        profitabilityNpArr.put(jsonObj15);

                                        JSONObject jsonObj16 = new JSONObject();
                                        jsonObj16.put("letter", item.getYear());
                                        jsonObj16.put("frequency", myFormatSs.format(item.getSalesGrowth()));
                                        growthSaleArr.put(jsonObj16);

                                        JSONObject jsonObj17 = new JSONObject();
                                        jsonObj17.put("letter", item.getYear());
                                        jsonObj17.put("frequency", myFormatSs.format(item.getEbidta()));
                                        growthEbidtaArr.put(jsonObj17);

                                        JSONObject jsonObj18 = new JSONObject();
                                        jsonObj18.put("letter", item.getYear());
                                        jsonObj18.put("frequency", myFormatSs.format(item.getNetProGrowth()));
                                        growthProfitArr.put(jsonObj18);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                }

                                //  at last set the model in the adapter
                                JSONArray[] jsonArray = {keyRatioDeptArr, keyRatioLtdArr, keyRatioCurrRatioArr, returnRatioPayoutArr, returnRatioRoceArr, returnRatioRoicArr,
                                        turnOverRatioFaArr, turnOverRatioIArr, turnOverRatioDArr, turnOverRatioTaArr, turnOverRatioIntCovArr, profitabilityPbidArr, profitabilityPbitArr,
                                        profitabilityPdbitArr, profitabilityCpmArr, profitabilityNpArr, growthSaleArr, growthEbidtaArr, growthProfitArr};
                                ILBA_SEFundamental adapter = new ILBA_SEFundamental(SnapQuote.this, mappedList, list, jsonArray);
                                hlvList.setAdapter(adapter);
                            }

                            // Header values come from the latest record: market cap, dividend,
                            // book value, EPS and face value with a rupee prefix, P/E and
                            // EV/EBITDA without one.
                            value1.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getmCap()));
                            value2.setText(myFormatS.format(item1.getPeRatio()));
                            value3.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getDividend()));
                            value4.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getBookVal()));
                            value5.setText(myFormatS.format(item1.getEv_ebidta()));
                            value6.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getEps()));
                            value7.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getFaceValue()));
                            tvLoadSF.setVisibility(View.GONE);
                        } else {
                            tvLoadSF.setText(getString(R.string.looks_like_no_data));
                            tvLoadSF.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                    tvLoadSF.setVisibility(View.VISIBLE);
                }
            });

            //  queue the request
            addToRequestQueue(jsonArrReq);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Loads P&L rows with the given code, shows the latest year and binds an ILBA_PnL list.
     * secCode 6 in the first row selects mode 1 with nine chart series, any other code mode 0 with
     * eight.
     */
    private void getPnL(final View view, final int val) {
        try {
            String[] strToken = new RequestHeader().createRequestHeader(val,
                    createFundamental(), Url.getFundamental());
            addToRequestQueue(new VolleyRequestJsonArray(Request.Method.POST,
                    strToken[0], strToken[1], new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                if (response != null) {
                                    // An empty reply and an empty parse both show the no-data text
                                    // and stop before the list is touched.
                                    if (response.length() == 0) {
                                        tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                        tvLoadSF.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    ArrayList<GetSetFundamental> fundData = new JsonReader()
                                            .fetchPNL(response, val);
                                    if (fundData.size() == 0) {
                                        tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                        tvLoadSF.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    DecimalFormat df = new DecimalFormat("#,##,###0.00");
                                    DecimalFormat df0 = new DecimalFormat("#0.00");
                                    if(symObject.getInst().equalsIgnoreCase("Curr"))
                                        df = new DecimalFormat("#,##,##0.0000");

                                    // Find the entry with the latest date
                                    GetSetFundamental gsArrFd = new GetSetFundamental();
                                    int year2 = 0;
                                    for (int i = 0; i < fundData.size(); i++) {
                                        int year1 = Integer.parseInt(fundData.get(i).getDate());
                                        if (year1 > year2) {
                                            gsArrFd = fundData.get(i);
                                            year2 = year1;
                                        }

                                    }
                                    // The latest yyyyMM value is shown as its year only, as in
                                    // getKeyRatioData.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                    try {
                                        Date prevDate = sdf.parse(String.valueOf(year2));
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy");
                                        String strprevDate = format.format(prevDate);
                                        tvDateSF.setText(strprevDate);
                                    } catch (ParseException pe) {
                                        StatMethod.sendCrashlytics(pe);
                                    }
                                    // Both branches build series in the same letter/frequency
                                    // format; they differ in which getters feed each position.
                                    if (Integer.parseInt(fundData.get(0).getSecCode()) == 6) {
                                        JSONArray jNetProfit = new JSONArray();
                                        JSONArray jNPA = new JSONArray();
                                        JSONArray jAnnualNetPro = new JSONArray();
                                        JSONArray jAnnualNPA = new JSONArray();
                                        JSONArray jAnnualBookVal = new JSONArray();
                                        JSONArray jAnnualEps = new JSONArray();
                                        JSONArray jEpsDilutted10 = new JSONArray();
                                        JSONArray jEpsRevenue = new JSONArray();
                                        JSONArray jEpsBasic = new JSONArray();
                                        for (int i = 0; i < fundData.size(); i++) {
                                            GetSetFundamental gset = fundData.get(i);
                                            try {
                                                JSONObject jOb = new JSONObject();
                                                jOb.put("letter", gset.getYear());
                                                String val2 = df0.format(gset.getNii());
                                                jOb.put("frequency", val2);
                                                jNetProfit.put(jOb);
                                                JSONObject jOb1 = new JSONObject();
                                                jOb1.put("letter", gset.getYear());
                                                String intVal = df0.format(gset.getExpenses());
                                                jOb1.put("frequency", intVal);
                                                jNPA.put(jOb1);
                                                JSONObject jOb2 = new JSONObject();
                                                jOb2.put("letter", gset.getYear());
                                                String checkVal = df0.format(gset.getOthInc());
                                                jOb2.put("frequency", checkVal);
                                                jAnnualNetPro.put(jOb2);
                                                JSONObject jOb3 = new JSONObject();
                                                jOb3.put("letter", gset.getYear());
                                                String profBefT = df0.format(gset.getProBefTax());
                                                jOb3.put("frequency", profBefT);
                                                jAnnualNPA.put(jOb3);
                                                JSONObject jOb4 = new JSONObject();
                                                jOb4.put("letter", gset.getYear());
                                                String check = df0.format(gset.getNetPro());
                                                jOb4.put("frequency", check);
                                                jAnnualBookVal.put(jOb4);
                                                JSONObject jOb5 = new JSONObject();
                                                jOb5.put("letter", gset.getYear());
                                                String eps = df0.format(gset.getBookVal2());
                                                jOb5.put("frequency", eps);
                                                jAnnualEps.put(jOb5);
                                                JSONObject jOb6 = new JSONObject();
                                                jOb6.put("letter", gset.getYear());
                                                check = df0.format(gset.getEps2());
                                                jOb6.put("frequency", check);
                                                jEpsDilutted10.put(jOb6);
                                                JSONObject jOb7 = new JSONObject();
                                                jOb7.put("letter", gset.getYear());
                                                check = df0.format(gset.getIntEarned());
                                                jOb7.put("frequency", check);
                                                jEpsRevenue.put(jOb7);
                                                JSONObject jOb8 = new JSONObject();
                                                jOb8.put("letter", gset.getYear());
                                                check = df0.format(gset.getInterest());
                                                jOb8.put("frequency", check);
                                                jEpsBasic.put(jOb8);
                                            } catch (Exception e) {
                                                StatMethod.sendCrashlytics(e);
                                            }
                                        }

                                        JSONArray[] jsonArrUni = {jNetProfit, jNPA, jAnnualNetPro, jAnnualNPA, jAnnualBookVal, jAnnualEps, jEpsDilutted10
                                                , jEpsRevenue, jEpsBasic};
                                        // The list is looked up through the activity here,
                                        // replacing the field bound from the page view.
                                        lvStandAloneF = (ListView) findViewById(R.id.lvStandAloneF);
                                        ILBA_PnL ILBA_uni = new ILBA_PnL((Activity) SnapQuote.this, fundData, lvStandAloneF, 1, jsonArrUni);
                                        lvStandAloneF.setAdapter(ILBA_uni);
                                    } else {
                                        JSONArray jNetProfit = new JSONArray();
                                        JSONArray jNPA = new JSONArray();
                                        JSONArray jAnnualNetPro = new JSONArray();
                                        JSONArray jAnnualNPA = new JSONArray();
                                        JSONArray jAnnualBookVal = new JSONArray();
                                        JSONArray jAnnualEps = new JSONArray();
                                        JSONArray jEpsDilutted10 = new JSONArray();
                                        JSONArray jEpsRevenue = new JSONArray();
                                        for (int i = 0; i < fundData.size(); i++) {
                                            GetSetFundamental gset = fundData.get(i);
                                            try {
                                                JSONObject jOb = new JSONObject();
                                                jOb.put("letter", gset.getYear());
                                                String val2 = df0.format(gset.getTotalIncome());
                                                jOb.put("frequency", val2);
                                                jNetProfit.put(jOb);
                                                JSONObject jOb1 = new JSONObject();
                                                jOb1.put("letter", gset.getYear());
                                                String intVal = df0.format(gset.getTotlaExp());
                                                jOb1.put("frequency", intVal);
                                                jNPA.put(jOb1);
                                                JSONObject jOb2 = new JSONObject();
                                                jOb2.put("letter", gset.getYear());
                                                String checkVal = df0.format(gset.getNetPro());
                                                jOb2.put("frequency", checkVal);
                                                jAnnualNetPro.put(jOb2);
                                                JSONObject jOb3 = new JSONObject();
                                                jOb3.put("letter", gset.getYear());
                                                String profBefT = df0.format(gset.getDepreciation());
                                                jOb3.put("frequency", profBefT);
                                                jAnnualNPA.put(jOb3);
                                                JSONObject jOb4 = new JSONObject();
                                                jOb4.put("letter", gset.getYear());
                                                String check = df0.format(gset.getInterest());
                                                jOb4.put("frequency", check);
                                                jAnnualBookVal.put(jOb4);
                                                JSONObject jOb5 = new JSONObject();
                                                jOb5.put("letter", gset.getYear());
                                                String eps = df0.format(gset.getProBefTax());
                                                jOb5.put("frequency", eps);
                                                jAnnualEps.put(jOb5);
                                                JSONObject jOb6 = new JSONObject();
                                                jOb6.put("letter", gset.getYear());
                                                check = df0.format(gset.getBookVal2());
                                                jOb6.put("frequency", check);
                                                jEpsDilutted10.put(jOb6);
                                                JSONObject jOb7 = new JSONObject();
                                                jOb7.put("letter", gset.getYear());
                                                check = df0.format(gset.getFaceVal());
                                                jOb7.put("frequency", check);
                                                jEpsRevenue.put(jOb7);
                                            } catch (Exception e) {
                                                StatMethod.sendCrashlytics(e);
                                            }
                                        }
                                        // Eight series for the non-6 layout; ILBA_PnL gets mode 0
                                        // along with the rows.
                                        JSONArray[] jsonArrUni = {jNetProfit, jNPA, jAnnualNetPro, jAnnualNPA, jAnnualBookVal, jAnnualEps, jEpsDilutted10
                                                , jEpsRevenue};
                                        lvStandAloneF = (ListView) findViewById(R.id.lvStandAloneF);
                                        ILBA_PnL ILBA_uni = new ILBA_PnL((Activity) SnapQuote.this, fundData, lvStandAloneF, 0, jsonArrUni);
                                        lvStandAloneF.setAdapter(ILBA_uni);
                                    }
                                } else {
                                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                    tvLoadSF.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                    tvLoadSF.setVisibility(View.VISIBLE);
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Body shared by every fundamentals request: exchange id and security id only, with no
     * segment.
     */
    private String createFundamental() {
        JSONObject jOb = new JSONObject();
        ESI_Master esiMaster = new ESI_Master();
        try {
            jOb.put("Exch", esiMaster.getExchID(symObject.getExch()));
            jOb.put("SecID", symObject.getSecID());
        } catch (Exception jEx) {
            StatMethod.sendCrashlytics(jEx);
        }
        return jOb.toString();
    }

    /**
     * Centered toast with zero offsets, used by the badge taps.
     */
    private void showToast(String msg) {
        new StatUI(SnapQuote.this).showToast(msg,
                Gravity.CENTER, 0, 0);
    }

    /**
     * Passes a page name to StatMethod.sendScreenName; PageSelector calls it with one name per
     * position.
     */
    private void callSendName(String screenName) {
        StatMethod.sendScreenName(this, screenName);
    }

    /**
     * Starts whole-quote polling on a single-thread executor when saveData is on, using the same
     * parameters as callGetAllData. A non-numeric secID throws here and no poll starts.
     */
    private void startAllPull() {
        try {
            ESI_Master esiMaster = new ESI_Master();
            String exch = symObject.getExch();
            int ename = esiMaster.getExchID(exch);
            int scripCd = esiMaster.getSegID(exch, symObject.getSeg());
            long scripId = Long.parseLong(symObject.getSecID());
            String[] params = StatMethod.fetchScriptParams(ename, scripCd,
                    scripId);
            threadSvcAll = Executors.newSingleThreadScheduledExecutor();
            threadSvcAll.submit(new PullAlldata(params));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * shutdownNow interrupts PullAlldata's worker, whose sleep loop then ends the run.
     */
    private void killAllDataTimer() {
        try {
            if (threadSvcAll != null) {
                if (!threadSvcAll.isShutdown()) {
                    threadSvcAll.shutdownNow();
                    threadSvcAll = null;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fetches all live values, keeps the entry matching symObject's key, and refreshes the screen
     * on the UI thread. It repeats after each pause until interrupted, or until a reply holds no
     * entry for symObject.
     */
    private class PullAlldata extends Thread {
        String[] strPar;

        public PullAlldata(String[] par) {
            this.strPar = par;
        }

        @Override
        public void run() {
            try {
                // Thread.currentThread() is the executor's worker, not this Thread object, and
                // that worker is the thread shutdownNow interrupts.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Log.e(TAG, "pullalldata======");
                        HttpFetch httpFetch = new HttpFetch();
                        String response = httpFetch.postJsonUrlI(strPar[0],
                                strPar[1]);

                        // A null or empty response skips this round, and the quote is polled
                        // again after the wait below. A return in the two checks below ends the
                        // polling thread itself; no further fetches happen until startAllPull is
                        // called again.
                        if (response != null && !response.equals("")) {
                            // A reply that is not valid JSON throws, the inner catch logs it, and
                            // the loop waits and polls again.
                            JSONObject responseObj = new JSONObject(response);
                            HashMap<String, GetSetValues> hashResponse = new JsonReader().readAllData(responseObj);

                            if (hashResponse == null || hashResponse.size() == 0)
                                return;

                            GetSetValues gsetTem = hashResponse.get(symObject.getKey());

                            if (gsetTem == null)
                                return;

                            // valObject is replaced on this worker thread; the runnable then reads
                            // whatever valObject holds when it runs on the main thread.
                            valObject = gsetTem;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillTLData();

                                    // Same page rule as the tick receiver: page 0 refreshes depth,
                                    // page 1 the equity spot line.
                                    switch (currPos) {
                                        case 0:
                                            fillMBP();
                                            break;
                                        case 1:
                                            if (futObj != null) {
                                                if (isEquity) {
                                                    futObj.setSpotPrc(valObject.getLtp());
                                                    futObj.setSpotVol(valObject.getVolume());
                                                    fillFutSpot();
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                        }


                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // Waits StatVar.sleeper milliseconds in one-second steps, rounded up: 2500
                    // gives three sleeps. An interrupt during a sleep throws InterruptedException
                    // and ends the thread.
                    for (int i = 0; i < StatVar.sleeper; i += 1000) {
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }



    /**
     * Fetches the scan strategy off the main thread and fills the badges in onPostExecute, which
     * AsyncTask runs on the main thread. A reply of "{}", or one containing "null" anywhere, is
     * ignored.
     */
    private class FetchScanStrat extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpFetch hFetch = new HttpFetch();
            return hFetch.postJsonUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    if (!result.equals("{}") && !result.contains("null")) {
                        JsonReader jReader = new JsonReader();
                        // fetchScanStrat must give exactly two strings, labels then values, each
                        // with a comma and at least ten fields; fewer fields throw and every badge
                        // keeps its layout state.
                        String[] strArray = jReader.fetchScanStrat(result);
                        if (strArray != null && strArray.length == 2) {
                            // First entry holds the labels, second the matching values
                            String nameStr = strArray[0];
                            String valStr = strArray[1];
                            if (!nameStr.equals("") && !valStr.equals("")) {
                                if (nameStr.contains(",") && valStr.contains(",")) {
                                    String[] name = nameStr.split(",");
                                    String[] value = valStr.split(",");
                                    // Label positions: 0 unusual volume, 1 potential volume, 2
                                    // support/resistance, 3 day, 4 one week, 5 two weeks, 6 one
                                    // month, 7 three months, 8 52 weeks, 9 circuit. Values use the
                                    // same positions, and value 1 is not kept.
                                    uf =name[0];
                                    pf=name[1];
                                    rns=name[2];
                                    day=name[3];
                                    week1=name[4];
                                    week2=name[5];
                                    month1=name[6];
                                    month3=name[7];
                                    week52=name[8];
                                    circuit=name[9];
                                    rnsValue=value[2];
                                    dayValue=value[3];
                                    week1Value=value[4];
                                    week2Value=value[5];
                                    month1Value=value[6];
                                    month3Value=value[7];
                                    week52Value=value[8];
                                    circuitValue=value[9];
                                    ufValue=value[0];
                                    // A value of "0" marks that badge selected; onClick treats any
                                    // value other than "1" as the low or lower case.
                                    if (rnsValue.equals("0")){
                                        tvrns.setSelected(true);
                                    }
                                    if (dayValue.equals("0")){
                                        tvday.setSelected(true);
                                    }
                                    if (week1Value.equals("0")){
                                        tvweek1.setSelected(true);
                                    }
                                    if (week2Value.equals("0")){
                                        tvweek2.setSelected(true);
                                    }
                                    if (month1Value.equals("0")){
                                        tvmonth1.setSelected(true);
                                    }
                                    if (month3Value.equals("0")){
                                        tvmonth3.setSelected(true);
                                    }
                                    if (week52Value.equals("0")){
                                        tvweek52.setSelected(true);
                                    }
                                    if (circuitValue.equals("0")){
                                        tvcircuit.setSelected(true);
                                    }
                                    // "N" means the label is not shown
                                    if(circuit.equals("N")){
                                        tvcircuit.setVisibility(View.GONE);
                                    }else {
                                        tvcircuit.setText(circuit);
                                        tvcircuit.setVisibility(View.VISIBLE);
                                    }
                                    if(week52.equals("N")){
                                        tvweek52.setVisibility(View.GONE);
                                    }else {
                                        tvweek52.setText(week52);
                                        tvweek52.setVisibility(View.VISIBLE);
                                    }
                                    if(month3.equals("N")){
                                        tvmonth3.setVisibility(View.GONE);
                                    }else {
                                        tvmonth3.setText(month3);
                                        tvmonth3.setVisibility(View.VISIBLE);
                                    }
                                    if(month1.equals("N")){
                                        tvmonth1.setVisibility(View.GONE);
                                    }else {
                                        tvmonth1.setText(month1);
                                        tvmonth1.setVisibility(View.VISIBLE);
                                    }
                                    if(week2.equals("N")){
                                        tvweek2.setVisibility(View.GONE);
                                    }else {
                                        tvweek2.setText(week2);
                                        tvweek2.setVisibility(View.VISIBLE);
                                    }
                                    if(week1.equals("N")){
                                        tvweek1.setVisibility(View.GONE);
                                    }else {
                                        tvweek1.setText(week1);
                                        tvweek1.setVisibility(View.VISIBLE);
                                    }
                                    if(day.equals("N")){
                                        tvday.setVisibility(View.GONE);
                                    }else {
                                        tvday.setText(day);
                                        tvday.setVisibility(View.VISIBLE);
                                    }
                                    if(rns.equals("N")){
                                        tvrns.setVisibility(View.GONE);
                                    }else {
                                        tvrns.setText(rns);
                                        tvrns.setVisibility(View.VISIBLE);
                                    }
                                    if (uf.equals("N")){
                                        tvuf.setVisibility(View.GONE);
                                    }else {
                                        tvuf.setText(uf);
                                        tvuf.setVisibility(View.VISIBLE);
                                    }
                                    if (pf.equals("N")){
                                        tvpf.setVisibility(View.GONE);
                                    }else {
                                        tvpf.setText(pf);
                                        tvpf.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Click handler for the three put/call expiry tabs. It builds a call/put open-interest pair in
     * jArrStocks from the matching pcrList entry, reloads the chart page and draws it when the
     * page finishes, then moves the highlight bar from the previous tab to this one.
     */
    private class OnTabClick implements View.OnClickListener {
        View[] viewArray;
        boolean isFirstLoad = true;
        TextView[] mArray;
        GetSetPCR object;
        WebView caller;
        /**
         * pos is the tab currently highlighted, starting at 0, the near tab.
         */
        int pos = 0, width, height;
        DecimalFormat dfNew = new DecimalFormat("#0.00");
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> color = new ArrayList<>();
        ArrayList<Double> value = new ArrayList<>();

        public OnTabClick(TextView[] mArray, View[] viewArray, WebView caller) {
            try {
                this.mArray = mArray;
                this.caller = caller;
                this.viewArray = viewArray;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // With no list loaded a tap does nothing.
                if (pcrList == null) return;
                // The old tab is deselected before the branch for the tapped one runs.
                mArray[pos].setSelected(false);
                int id = v.getId();
                if (id == R.id.tvNearSPC) {
                    // Each tab reads a fixed index: near 0, next 1, far 2; a tab is only visible
                    // when its index exists in pcrList.
                    object = pcrList.get(0);
                    double cOI = object.getcOI();
                    double pOI = object.getpOI();
                    caller.loadUrl("about:blank");
                    final WebSettings webSettings = caller.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    isFirstLoad = false;
                    v.setSelected(true);
                    name = new ArrayList<>();
                    value = new ArrayList<>();
                    color = new ArrayList<>();
                    name.add("Call");
                    name.add("Put");
                    value.add(cOI);
                    value.add(pOI);
                    color.add("#7ED321");
                    color.add("#FF4433");
                    // Each point carries label, y and a color string, the fields showChart reads.
                    jArrStocks = new JSONArray();
                    for (int i = 0; i < 2; i++) {
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("label", name.get(i));
                            jsonobj.put("y", value.get(i));
                            jsonobj.put("color", color.get(i));
                            jArrStocks.put(jsonobj);
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                    wvStockI.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    // The client reads jArrStocks when the asset page finishes, so the array is
                    // always built before the chart page is loaded.
                    wvStockI.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            String weburl = "javascript:showChart(" + String.valueOf(jArrStocks) + ")";
                            wvStockI.loadUrl(weburl);
                        }
                    });
                    wvStockI.loadUrl("file:///android_asset/html/portchart.html");
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    pos = 0;
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.scroll_bar));
                } else if (id == R.id.tvNextSPC) {
                    object = pcrList.get(1);
                    double cOI = object.getcOI();
                    double pOI = object.getpOI();
                    caller.loadUrl("about:blank");
                    final WebSettings webSettings = caller.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    name = new ArrayList<>();
                    value = new ArrayList<>();
                    color = new ArrayList<>();
                    name.add("Call");
                    name.add("Put");
                    value.add(cOI);
                    value.add(pOI);
                    color.add("#7ED321");
                    color.add("#FF4433");
                    jArrStocks = new JSONArray();
                    for (int i = 0; i < 2; i++) {
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("label", name.get(i));
                            jsonobj.put("y", value.get(i));
                            jsonobj.put("color", color.get(i));
                            jArrStocks.put(jsonobj);
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                    wvStockI.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    wvStockI.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            String weburl = "javascript:showChart(" + String.valueOf(jArrStocks) + ")";
                            wvStockI.loadUrl(weburl);
                        }
                    });
                    wvStockI.loadUrl("file:///android_asset/html/portchart.html");
                    v.setSelected(true);
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    pos = 1;
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.scroll_bar));
                } else if (id == R.id.tvFarSPC) {
                    object = pcrList.get(2);
                    double cOI = object.getcOI();
                    double pOI = object.getpOI();
                    final WebSettings webSettings = caller.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    name = new ArrayList<>();
                    value = new ArrayList<>();
                    color = new ArrayList<>();
                    name.add("Call");
                    name.add("Put");
                    value.add(cOI);
                    value.add(pOI);
                    color.add("#7ED321");
                    color.add("#FF4433");
                    jArrStocks = new JSONArray();
                    for (int i = 0; i < 2; i++) {
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("label", name.get(i));
                            jsonobj.put("y", value.get(i));
                            jsonobj.put("color", color.get(i));
                            jArrStocks.put(jsonobj);
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                    wvStockI.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    wvStockI.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            String weburl = "javascript:showChart(" + String.valueOf(jArrStocks) + ")";
                            wvStockI.loadUrl(weburl);
                        }
                    });
                    wvStockI.loadUrl("file:///android_asset/html/portchart.html");
                    v.setSelected(true);
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    pos = 2;
                    viewArray[pos].setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.scroll_bar));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private class JSInterface {
        Context c;

        JSInterface(Context c) {
            this.c = c;
        }

        @JavascriptInterface
        public void updateValue(final String value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w("updateValue", value + "=================================================");
                }
            });
        }
    }

    /**
     * When a file: page finishes, sends the delivery list to createChart as Delivery, Volume and
     * Date objects, with the screen width and view height in dp. Any error while building the data
     * shows child 1 with the standard error text.
     */
    private class FDDWebViewClient extends WebViewClient {

        WebView webView;
        ArrayList<GetSet5DDelivery> list;
        ViewSwitcher switcher;
        TextView tvMsg;

        public FDDWebViewClient(WebView webView, ArrayList<GetSet5DDelivery> list, ViewSwitcher switcher, TextView tvMsg) {
            try {
                this.webView = webView;
                this.list = list;
                this.switcher = switcher;
                this.tvMsg = tvMsg;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Only file: URLs trigger the chart, so finishing about:blank does not call
                // createChart.
                if (url.startsWith("file:")) {
                    JSONArray jArrDel = new JSONArray();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat newformat = new SimpleDateFormat("dd-MMM", Locale.US);
                    try {
                        for (int cnt = 0; cnt < list.size(); cnt++) {
                            GetSet5DDelivery getset = list.get(cnt);
                            JSONObject jObj = new JSONObject();
                            String d = getset.getDate();
                            // Dates turn from dd/MM/yyyy into dd-MMM in the US locale:
                            // "05/03/2024" becomes "05-Mar".
                            d = newformat.format(sdf.parse(d));
                            jObj.put("Delivery", getset.getDelivery());
                            jObj.put("Volume", getset.getVolume());
                            jObj.put("Date", d);
                            jArrDel.put(jObj);
                        }
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Pixels divided by density give dp: 1080 px at density 3 is a width of
                        // 360.
                        float width = displayMetrics.widthPixels / displayMetrics.density;
                        float height = view.getMeasuredHeight() / displayMetrics.density;
                        String webUrl = "javascript:createChart(" + jArrDel.toString() + "," + width + "," + height + ")";
                        webView.loadUrl(webUrl);
                        switcher.setDisplayedChild(0);
                    } catch (Exception e) {
                        Log.e(TAG + "FDDWebViewClie", e.toString());
                        switcher.setDisplayedChild(1);
                        tvMsg.setText(getString(R.string.stdErrMsg));
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
	
	// Option chain spinner selection listener (expiry, i/o filter, c/p filter)
	private class OnItemSelect_OC implements AdapterView.OnItemSelectedListener {
		View root;

		public OnItemSelect_OC(View root) {
			this.root = root;
		}

		@Override
		public void onItemSelected(AdapterView<?> v, View rv, int pos, long arg3) {
			try {
				// Ignoring onItemSelected execution if previously selected item is same
				int prev = (Integer) v.getTag();
				// Selecting the position already handled does nothing, including the events fired
				// when populateOptnChain sets adapters and selections.
				if (prev == pos)
					return;

				// Without option data nothing is filtered, and the tag stays as it was.
				if (optObj == null)
					return;

				// Setting previous selection
				v.setTag(pos);

				// Stop the internet hit timer
				killOptTimer();

				// The three spinners are told apart by view id.
				int id = v.getId();

				// Expiry positions are 0-based while the request key is 1-based: position 2
				// requests "3". The reload rebuilds the spinners and restarts the timer itself.
				if (id == R.id.spExpSOC)
					callOptnData(root, (pos + 1) + "");
				else if (id == R.id.spIO_SOC) // filter as per i/o
				{
					// The type spinner picks the base rows: 0 all rows, 2 getArray(false), and
					// otherwise getArray(true). The in/out filter then keeps rows flagged "I"
					// (position 1) or "O" (position 2); position 0 keeps the base rows.
					int filSel = spOptType.getSelectedItemPosition();
					GetSetOptnSymbols.GetSetOptData data[] = optObj
							.getArray(true);

					if (filSel == 2)
						data = optObj.getArray(false);
					else if (filSel == 0)
						data = optObj.getAllDataArray();

					// filtering
					ArrayList<GetSetOptnSymbols.GetSetOptData> dtl = new ArrayList<GetSetOptnSymbols.GetSetOptData>();

					if (pos == 1) {
						for (int i = 0; i < data.length; i++) {
							GetSetOptnSymbols.GetSetOptData obj = data[i];
							if (obj.getIoFlag().equals("I"))
								dtl.add(obj);
						}

						data = new GetSetOptnSymbols.GetSetOptData[dtl.size()];
						dtl.toArray(data);
					} else if (pos == 2) {
						for (int i = 0; i < data.length; i++) {
							GetSetOptnSymbols.GetSetOptData obj = data[i];
							if (obj.getIoFlag().equals("O"))
								dtl.add(obj);
						}

						data = new GetSetOptnSymbols.GetSetOptData[dtl.size()];
						dtl.toArray(data);
					}

					// The adapter shows the filtered rows, and the restarted timer builds its
					// request from the adapter's rows as they are then.
					ocAdapter.datasetChange(data);
					startOptTimer();
				} else if (id == R.id.spOT_SOC) // filter as per c/p
				{
					GetSetOptnSymbols.GetSetOptData ocData[] = optObj
							.getArray(false);

					// Type filter: position 0 all rows, 1 getArray(true), 2 getArray(false).
					if (pos == 1)
						ocData = optObj.getArray(true);
					else if (pos == 0)
						ocData = optObj.getAllDataArray();

					ocAdapter.datasetChange(ocData);
					// The in/out spinner returns to 0 without animation, so each new type
					// selection starts without an in/out filter.
					spIoFlag.setSelection(0, false);
					startOptTimer();
				}

			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> v) {

		}
	}

	/**
	 * Polls last price, quantity and open interest for the option rows and writes them into the
	 * row objects, then refreshes the adapter on the main thread. The request lists every row's
	 * security id under the exchange and segment of the first row.
	 */
	private class OptDataPull extends Thread {
		GetSetOptnSymbols.GetSetOptData optObjArray[];
		String ltpParams[];

		public OptDataPull() {
			try {
				if (ocAdapter == null)
					return;

				// Request parameters are built once, when startOptTimer creates the object, from
				// the rows the adapter holds then.
				optObjArray = ocAdapter.getArray();

				if (optObjArray == null || optObjArray.length == 0)
					return;

				JSONArray json = new JSONArray();

				for (int i = 0; i < optObjArray.length; i++)
					json.put(optObjArray[i].getSecID());

				String exch = optObjArray[0].getExch();
				String seg = optObjArray[0].getSeg();

				ESI_Master esiMaster = new ESI_Master();
				ltpParams = StatMethod.fetchTlParamsStr(
						esiMaster.getExchID(exch), esiMaster.getSegID(exch, seg),
						json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();

			// run reads the adapter's rows again; with no adapter or no rows it returns and
			// nothing is polled.
			if (ocAdapter == null)
				return;

			optObjArray = ocAdapter.getArray();

			if (optObjArray == null || optObjArray.length == 0)
				return;

			while (true) {
				try {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "OptDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0],
							ltpParams[1]);

					// An empty or null response skips this round, and the chain is polled again
					// after the same wait.
					if (data == null || data.equals("")) {
						// Waits StatVar.sleeper plus one second in one-second steps: 2000 gives
						// three sleeps.
						for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
							Thread.sleep(1000);
						continue;
					}

					try {
						// Records are separated by "^" and fields by "|". Fields 0 to 2 build the
						// row key in reverse order joined by "-", and fields 3, 19 and 16 are read
						// as price, quantity and open interest.
						String dataArr[] = data.split("\\^");
						
						// Two decimals by default; segment C switches the price to four.
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						// Decimal format for premium segment
						if(optObjArray[0].getSeg().equalsIgnoreCase("C"))
							ltpDecPattern = new DecimalFormat("#0.0000");
						
						DecimalFormat volDecPattern = new DecimalFormat("#0.00");

						for (int i = 0; i < dataArr.length; i++) {
							String arr[] = dataArr[i].split("\\|");
							String secID = arr[0];
							String segID = arr[1];
							String opID = arr[2];

							String key = (opID + "-" + segID + "-" + secID);
							
							for (int j = 0; j < optObjArray.length; j++) {
								GetSetOptnSymbols.GetSetOptData obj = optObjArray[j];
								if (obj.getKey().equalsIgnoreCase(key)) {
									String ltp = arr[3];
									String ltq = arr[19];
									String oi = arr[16];

									// Direction against the stored price: 101.5 after 100.0 gives
									// 1, a fall gives -1, no change 0.
									double ltpPrs = Double.parseDouble(ltp), preLtp = Double.parseDouble(obj.getLtp());
									if (preLtp > ltpPrs)
										obj.setLtpColor(-1);
									else if (preLtp < ltpPrs)
										obj.setLtpColor(1);
									else
										obj.setLtpColor(0);
									obj.setLtp(ltpDecPattern.format(ltpPrs));
									obj.setVolume(ltq);
									// Open interest is shown in units of 100000 with two decimals:
									// 2500000 becomes "25.00".
									obj.setOi(volDecPattern.format(Double.parseDouble(oi) / 100000));
									optObjArray[j] = obj;
									break;
								}
							}
						}

					} catch (Exception e) {
						// A malformed record ends processing of this reply, and the adapter is
						// still refreshed with the rows updated so far.
						Log.e(TAG + "OptDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {
						public void run() {
							ocAdapter.datasetChange(optObjArray);
						}
					});

					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);

				} catch (InterruptedException e) {
					Log.e(TAG, "thread interrupted");
					break;
				} catch (Exception e) {
					// Any other error ends polling until startOptTimer runs again.
					Crashlytics.logException(e);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Same polling pattern as OptDataPull for the contracts in futObj. It also stores percent
	 * change and writes each updated row back through futObj.setDataObj.
	 */
	private class FutDataPull extends Thread {
		GetSetFutSymbols.GetSetFutData futArray[];
		String ltpParams[];

		/**
		 * Parameters are built from futObj's contracts at construction; a null futObj throws here
		 * and is logged.
		 */
		public FutDataPull() {
			try {
				futArray = futObj.getArray();

				if (futArray == null || futArray.length == 0)
					return;

				JSONArray json = new JSONArray();

				for (int i = 0; i < futArray.length; i++)
					json.put(futArray[i].getSecID());

				ESI_Master esiMaster = new ESI_Master();
				String exch = futArray[0].getExch();
				String seg = futArray[0].getSeg();

				ltpParams = StatMethod.fetchTlParamsStr(esiMaster.getExchID(exch), esiMaster.getSegID(exch, seg), json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();

			// With no futObj or no contracts, run returns and nothing is polled.
			if (futObj == null)
				return;

			futArray = futObj.getArray();

			if (futArray == null || futArray.length == 0)
				return;

			while (true) {
				try {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "FutDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);

					if (data == null || data.equals("")) {
						for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
							Thread.sleep(1000);
						continue;
					}

					try {
						String dataArr[] = data.split("\\^");
						
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						DecimalFormat volDecPattern = new DecimalFormat("#0.00");

						for (int i = 0; i < dataArr.length; i++) {
							String arr[] = dataArr[i].split("\\|");
							String secID = arr[0];
							String segID = arr[1];
							String opID = arr[2];

							String key = (opID + "-" + segID + "-" + secID);
							
							for (int j = 0; j < futArray.length; j++) {
								GetSetFutSymbols.GetSetFutData obj = futArray[j];
								if (obj.getKey().equalsIgnoreCase(key)) {
									// Decimal format for premium segment
									if(segID.equalsIgnoreCase("C"))
										ltpDecPattern = new DecimalFormat("#0.0000");

									String ltp = arr[3];
									String ltq = arr[19];
									String perc = arr[10];
									String oi = arr[16];

									double ltpPrs = Double.parseDouble(ltp);
									double ltpPerc = Double.parseDouble(perc);
									double preLtp = Double.parseDouble(obj.getLtp());
									
									if (preLtp > ltpPrs)
										obj.setLtpColor(-1);
									else if (preLtp < ltpPrs)
										obj.setLtpColor(1);
									else
										obj.setLtpColor(0);
									
									// Percent change uses the price pattern, so it gets four
									// decimals once that pattern has switched.
									perc = ltpDecPattern.format(ltpPerc);
									ltp = ltpDecPattern.format(ltpPrs);
									
									obj.setLtp(ltp);
									obj.setPercChng(perc);
									obj.setVolume(ltq);
									obj.setOi(volDecPattern.format(Double.parseDouble(oi) / 100000));
									// The row is written back into futObj, the array that the
									// refresh below hands to the adapter.
									futObj.setDataObj(j, obj);
									break;
								}
							}
						}

					} catch (Exception e) {
						Log.e(TAG + "FutDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {
						public void run() {
							// The adapter gets futObj's current array, including the rows written
							// by setDataObj.
							GetSetFutSymbols.GetSetFutData array[] = futObj.getArray();
							if(futAdapter != null && array != null)
								futAdapter.datasetChange(array);
						}
					});

					// Same wait as OptDataPull: StatVar.sleeper plus one second, in whole seconds.
					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);

				} catch (InterruptedException e) {
					Log.e(TAG, "thread interrupted");
					break;
				} catch (Exception e) {
					Crashlytics.logException(e);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Polls the spot price and volume of the symbol, or of its underlying for non-equity segments,
	 * always as segment E, and stores them in futObj with a direction colour. The main-thread
	 * update refreshes the spot line and the futures list.
	 */
	private class EqDataPull extends Thread {
		String ltpParams[];
		String secID = "";

		public EqDataPull() {
			try {
				if(symObject.getSeg().equalsIgnoreCase("E"))
					secID = symObject.getSecID();
				else
					secID = symObject.getUnderlyingSecID();
				JSONArray json = new JSONArray();
				json.put(secID);

				ESI_Master esiMaster = new ESI_Master();
				String exch = symObject.getExch();

				// The request is built once in the constructor; a null symObject or failing lookup
				// leaves ltpParams null, and run then ends in its catch.
				ltpParams = StatMethod.fetchTlParamsStr(esiMaster.getExchID(exch), esiMaster.getSegID(exch, "E"), json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();
			try {
				while (true) {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "EqDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);

					if (data == null || data.equals("")) {
						for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
							Thread.sleep(1000);
						continue;
					}

					try {
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						
						JsonReader jsonReader = new JsonReader();
						GetSetTL tl = jsonReader.readMiniTlString(data).get(secID);
						
						// A reply without an entry for secID ends the poll for good; it does not
						// retry.
						if(tl == null)
							return;
							
						double ltp = Double.parseDouble(tl.getLtp());
						String vol = tl.getVolume();

						// The direction compares the old spot with the new one: old 100.00 and new
						// 99.50 give -1.
						double spotPrc = Double.parseDouble(futObj.getSpotPrc());
						if (spotPrc > ltp)
							futObj.setSpotPrcColor(-1);
						else if (spotPrc < ltp)
							futObj.setSpotPrcColor(1);
						else
							futObj.setSpotPrcColor(0);

						// The spot price is stored with two decimals, the volume as received.
						String prc = ltpDecPattern.format(ltp);
						futObj.setSpotPrc(prc);
						futObj.setSpotVol(vol);
					} catch (Exception e) {
						Log.e(TAG + "EqDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Filling the spot price details UI
							fillFutSpot();

							GetSetFutSymbols.GetSetFutData array[] = futObj.getArray();
							if (futAdapter != null && array != null)
								futAdapter.datasetChange(array);
						}
					});

					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);
				}

			} catch (InterruptedException e) {
				Log.e(TAG, "thread interrupted");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

    /**
     * Pager for BSE symbols: depth, support/resistance, high/low and fundamentals at positions 0
     * to 3. The page count is the length of quote_bse_titles, so titles and pages stay in step.
     */
    private class CustomBSEAdapter extends PagerAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private int count = 3;
        private String[] titleArray;

        public CustomBSEAdapter(Context context, int count) {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_bse_titles);
                inflater = LayoutInflater.from(context);
                this.count = titleArray.length;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A populate method returning null, or a position with no case, gets the no_data_pager
            // layout instead.
            View view = null;
            try {
                switch ((position))
                {
                case 0:
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.snapquote_fundamental, container, false);
                    // populateFundamental returns nothing, so the inflated view is kept.
                    SnapQuote.this.populateFundamental(view);
                    break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removing the view is all that is needed, since none of these pages starts a poll or
            // a receiver.
            container.removeView((View) object);
        }
    }

    /**
     * Pager for MCX and NCDEX: depth, futures, support/resistance, high/low and security info at
     * positions 0 to 4. The page count is the length of quote_mcx_titles.
     */
    private class CustomMCXAdapter extends PagerAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private int count = 5;
        private String[] titleArray;

        public CustomMCXAdapter(Context context, int count) {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_mcx_titles);
                inflater = LayoutInflater.from(context);
                this.count = titleArray.length;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0://MBP
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                    break;
                case 1://Future
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    // callFutData fills the page asynchronously, so the view is added now and
                    // filled when the reply arrives.
                    SnapQuote.this.callFutData(view);
                    break;
                case 2://RNS
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                    break;
                case 3://H/L
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                    break;
                case 4://Info
                    view = inflater.inflate(R.layout.snapquote_info, container, false);
                    // populateInfo returns the view it was given, so this page is never swapped
                    // for the no-data layout.
                    view = SnapQuote.this.populateInfo(view);
                    break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    /**
     * Pager with depth, futures, support/resistance, option chain, put/call and five-day delivery
     * at positions 0 to 5, taking its count from the constructor argument.
     */
    private class CustomOptAdapter extends PagerAdapter
    {
        Context context;
        LayoutInflater inflater;
        int count = 6;

        public CustomOptAdapter(Context context, int count) {
            try{
                this.context = context;
                inflater = LayoutInflater.from(context);
                this.count = count;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0://MBP
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                break;
                case 1://Future
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    SnapQuote.this.callFutData(view);
                break;
                case 2://RNS
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                break;
                case 3://Option Chain
                    view = inflater.inflate(R.layout.snapquote_optn_chain, container, false);
                    // The option chain starts with expiry key "1".
                    SnapQuote.this.callOptnData(view, "1");
                break;
                case 4://PCR
                    view = inflater.inflate(R.layout.snapquote_pcr, container, false);
                    SnapQuote.this.callPutCallRatio(view);
                break;
                case 5://5DD
                    view = inflater.inflate(R.layout.snapquote_fivedd, container, false);
                    SnapQuote.this.callGetDelivery(view);
                break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        /**
         * Leaving page 1 or 3 stops that page's polling and its navigation receiver; the page is
         * rebuilt and reloaded if it is instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            try {
                container.removeView((View) object);
                switch (position)
                {
                    case 1:
                        killFutTimer();
                        unRegFutRcvr();
                    break;
                    case 3:
                        killOptTimer();
                        unRegOptnRcvr();
                    break;
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }
    }

    /**
     * Default pager: depth, futures, support/resistance, high/low, option chain, put/call,
     * five-day delivery and fundamentals at positions 0 to 7. The count from setPagerAdapter (6 or
     * 7) limits how many are reachable; titles come from quote_titles.
     */
    private class CustomAdapter extends PagerAdapter
    {
        private Context context;
        private int count = 8;
        private String[] titleArray;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int count)
        {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_titles);
                inflater = LayoutInflater.from(context);
                this.count = count;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0:     //Market By Price
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);

                    break;

                case 1:     //Future Tab
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    // The futures page fills asynchronously; populateFut replaces the loading view
                    // when the reply arrives.
                    SnapQuote.this.callFutData(view);
                break;

                case 2:     //Recent News
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                break;

                case 3:     //High / Low Tab
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                break;

                case 4:     //Option Chain
                    view = inflater.inflate(R.layout.snapquote_optn_chain, container, false);
                    // The option chain starts with expiry key "1", the same key onRefresh uses.
                    SnapQuote.this.callOptnData(view, "1");
                break;

                case 5:
                    view = inflater.inflate(R.layout.snapquote_pcr, container, false);
                    SnapQuote.this.callPutCallRatio(view);
                break;

                case 6:
                    view = inflater.inflate(R.layout.snapquote_fivedd, container, false);
                    SnapQuote.this.callGetDelivery(view);
                break;

                case 7:
                    view = inflater.inflate(R.layout.snapquote_fundamental, container, false);
                    SnapQuote.this.populateFundamental(view);
                break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        /**
         * ViewPager destroys pages that move outside its offscreen limit. For the futures (1) and
         * option-chain (4) pages this also stops their timers and receivers, and instantiateItem
         * reloads them when they come back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            try {
                container.removeView((View) object);
                switch (position)
                {
                case 1:
                    killFutTimer();
                    unRegFutRcvr();
                    break;
                case 4:
                    killOptTimer();
                    unRegOptnRcvr();
                    break;
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }

    /**
     * Updates the indicator dot and currPos through onTabClick and reports a screen name for
     * positions 0 to 6; position 7 and above report none.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position)
        {
            try {
                // onTabClick runs first, so currPos already holds the new page before any live
                // update uses it.
                SnapQuote.this.onTabClick(position);
                switch (position)
                {
                    case 0:
                    SnapQuote.this.callSendName("Quotes.Depth");
                    break;
                    case 1:
                    SnapQuote.this.callSendName("Quotes.Futures");
                    break;
                    case 2:
                    SnapQuote.this.callSendName("Quotes.RS");
                    break;
                    case 3:
                    SnapQuote.this.callSendName("Quotes.HighLow");
                    break;
                    case 4:
                    SnapQuote.this.callSendName("Quotes.OptionChain");
                    break;
                    case 5:
                    SnapQuote.this.callSendName("Quotes.PutCall");
                    break;
                    case 6:
                    SnapQuote.this.callSendName("Quotes.5DayDelivery");
                    break;
                    default:
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
