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

public class SnapQuote extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Handles navigation requests from the futures chain. The action is compared
     * case-insensitively, and the type selects the target passed to navigate.
     */
    BroadcastReceiver FutChainNav=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("futChain")) {
                    String key=intent.getStringExtra("key");
                    String type=intent.getStringExtra("type");
                    // "add" navigates without unregistering the chain receivers, so this screen
                    // keeps listening. Every other type unregisters both. A null type or key
                    // throws, and the exception is logged.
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
                        // Opening the quote of the symbol already shown does nothing and keeps
                        // both chain receivers registered.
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
    private ListView listViewSI,listViewF;
    private String TAG="SnapQuote";
    private ImageView tvChartSQ,imgClear;
    private TextView tvAddSQ,tvTradeSQ,tvSymLong,tvuf, tvpf, tvrns, tvday, tvweek1, tvweek2, tvmonth1, tvmonth3,tvweek52,
            tvPChange,tvLtp,tvSymName,tvExch,tvChange,tvOpen,tvHigh,tvLow,tvClose,tvVol,tvAtp,tvcircuit,tvLut,tvLtt,
            tvUpperC,tvLowerC,trade_qtySQ,tvPutP,tvCallP,totalSell,totalBuy,tvLoadSF,tvLoadSI;
    private LinearLayout tvLoadF,llArray[]=new LinearLayout[6],llLutMcxS,llLastTradeSQ,llDepthSQD,tvLoadOpt,llShareHoldF;
    private int currPos=0;
    private TextView nameArray[]=new TextView[6];
    private GetSetSymbol symObject;
    private Spinner spExpiry,spIoFlag,spOptType;
    private GetSetOptnSymbols optObj;
    private GetSetFutSymbols futObj;
    private View view,circleArray[];
    private boolean isEquity=false;
    private String[] del,vol;
    private String volumeS,deliveryS,uf="",pf="",rns="",day="",week1="",week2="",month1="",month3="",week52="",circuit="",
            rnsValue="",dayValue="",week1Value="",week2Value="",month1Value="",month3Value="",week52Value="",circuitValue="",ufValue="";
    /**
     * Two-decimal format used for the trade value.
     */
    private DecimalFormat df=new DecimalFormat("#,##,##0.00");
    /**
     * Whole-number format with grouping separators and no decimals.
     */
    private DecimalFormat dfPC,df2=new DecimalFormat("#,##,###");
    private Dialog dialog;
    private CustomAdapter adapter;
    private CustomOptAdapter optAdapter;
    private ILBA_FutChain futAdapter;
    private ILBA_OptnChain ocAdapter;
    private HeaderListView hlvList;
    private ScheduledExecutorService threadSvcFut,threadSvcOpt,threadSvcAll;
    private PageSelector selector;
    private boolean isBSE=false,isMCX=false;
    private GetSetValues valObject;
    private Trace myTrace;
    private TextView[] tvInfo,boArray,bpArray,bqArray,aoArray,apArray,aqArray;
    private CustomMCXAdapter mcxAdapter;
	private WebView wvStockI,wvDonoutF;
    private ArcDrawable arcDrawable;
    private ArrayList<GetSetPCR> pcrList;
    private JSONArray shareHoldArray;
    private JSONArray jArrStocks;
    private RelativeLayout rlOverviewF,rlShareHoldF,rlStandaloneF,rlConsolidatedF,rlPnLF,rlKeyRatioF;
    private CustomBSEAdapter bseAdapter;
    private TextView tvDateSF,value1,value2,value3,value4,value5,value6,value7,spotVol,spotPrc,tvClose1,tvOpen1,
            tvHigh1,tvLow1,tvVol1,tvAtp1,tvUpperC2,tvLowerC2,tvLowerC1,tvUpperC1;
    private SwipeRefreshLayout swipeViewF,swipeViewO;
	private ListView lvStandAloneF;
    private ViewSwitcher switchSI;
    // Live quote: first block holds the quote fields, the next five blocks the depth levels, then total buy and sell
    private BroadcastReceiver marketData=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getAction().equalsIgnoreCase("watchlistHub")) {return;}
                // The receiver can fire before init has filled these, or after onCreate returned
                // early with no symbol.
                if (valObject==null||symObject==null) {return;}
                int type=intent.getIntExtra("type",-1);
                String data=intent.getStringExtra("data");
                // Only type 40 messages carry this quote layout. A missing type arrives as -1 and
                // is ignored.
                if (type!=40) {return;}
                // Expects at least eight pipe-separated blocks, and six comma-separated fields in
                // each depth block. Shorter data throws an index error, which is caught and
                // logged, and nothing after that point runs.
                String[] blocks=data.split("\\|");
                String[] quote=blocks[0].split(",");
                // Ticks for any other symbol are ignored. The key match is case-insensitive.
                if (!symObject.getKey().equalsIgnoreCase(quote[0])) {return;}
                String ltp=quote[1],change=quote[2],percChng=quote[3],volume=quote[4],open=quote[5],high=quote[6],
                        low=quote[7],close=quote[8],atp=quote[9],ltt=quote[10];
                String[] bOrd=new String[5],bq=new String[5],bp=new String[5],
                        aOrd=new String[5],aq=new String[5],ap=new String[5];
                for (int i=0;i<5;i++){
                    String[] level=blocks[i+1].split(",");
                    bOrd[i]=level[0];
                    bq[i]=level[1];
                    bp[i]=level[2];
                    aOrd[i]=level[3];
                    aq[i]=level[4];
                    ap[i]=level[5];
                }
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
                double atpVal=Double.parseDouble(atp);
                // This parse result is discarded, but a non-numeric ltp throws here. By this point
                // valObject already holds the new values, so trade value and the views are not
                // refreshed for that tick.
                Double.parseDouble(ltp);
                // Volume must be a whole number. A decimal or empty volume throws, and the tick is
                // logged and dropped.
                long volVal=Long.parseLong(volume);
                // Trade value is atp times volume divided by 100000. For example, atp 250.50 and
                // volume 40000 give 10,020,000 / 100000 = 100.20.
                double tradeValue=atpVal*(double)volVal/100000.0;
                valObject.setTradeValue(""+df.format(tradeValue));
                fillTLData();
                // The depth ladder is redrawn only on the first page. On the second page the spot
                // price and volume are pushed into futObj only for equities once futObj is loaded.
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
            symObject=((MyApplication) getApplication()).getGetSetSymbol();
            // With no symbol selected, init never runs and the layout stays unfilled. The
            // receivers guard against the null symObject.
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
            // The slide-right transition is applied after finish so that the exit animation plays.
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        } catch (Exception e) {Crashlytics.logException(e);}
    }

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
            // The eighth page indicator is always hidden, whatever the exchange.
            circleArray[7].setVisibility(View.GONE);
            // BSE keeps three page indicators, MCX and NCDEX keep five, and cash-segment or index
            // symbols keep six. The array is cut down to that length. Other symbols keep all eight
            // slots, with the last one hidden.
            if(symObject.getExch().equalsIgnoreCase("bse")){
                isBSE=true;
                for (int i=3;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }circleArray=Arrays.copyOf(circleArray,3);
                for (int i=3;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }circleArray=Arrays.copyOf(circleArray,3);
            }else  if (symObject.getExch().equalsIgnoreCase("mcx")||symObject.getExch().equalsIgnoreCase("ncdex")){
                isMCX=true;
                // The last-update row is shown only for MCX and NCDEX.
                llLutMcxS.setVisibility(View.VISIBLE);
                for (int i=5;i<circleArray.length;i++){
                    circleArray[i].setVisibility(View.GONE);
                }
                circleArray=Arrays.copyOf(circleArray,5);
            }else{
                // Segment and instrument suffix are compared case-sensitively for "IDX" but not
                // for "C".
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
            // Only instruments starting with E count as equity. Any other prefix leaves isEquity
            // false, so spot updates for the futures page are skipped.
            if (inst.startsWith("E")) {
                tvSymName.setText(symObject.getSymShort());
                tvSymLong.setText(symObject.getSymLong());
                isEquity =true;
            } else if (inst.startsWith("F")) {
                tvSymName.setText(symObject.getUnderlying());
                String  expText = symObject.getExpDate() + " FUT";
                tvSymLong.setText(expText);
                isEquity =false;
                // For futures and options the circuit-limit fields are relabelled as open interest
                // and trade value, and the rupee sign on the lower one is hidden.
                TextView
                        lowerCktView = (TextView) findViewById(R.id.tvLowerCktSQ),
                        upperCktView = (TextView) findViewById(R.id.tvUpperCktSQ);
                findViewById(R.id.tvRupeeLC_SQ).setVisibility(View.GONE);
                lowerCktView.setText(getString(R.string.oi_caps));
                upperCktView.setText(getString(R.string.trade_val));
                tvUpperC.setSelected(true);
            } else if (inst.startsWith("O")) {
                tvSymName.setText(symObject.getUnderlying());
                // Options show expiry, option type and strike price, separated by double spaces.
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
            viewPager= (ViewPager) findViewById(R.id.viewPagerSQ);
            initButtons();
            callGetAllData();callScanStrat();
        } catch (Exception e) {Crashlytics.logException(e);}
    }
    private ViewPager viewPager;


    private void sendAddReq(){
        try {
            // StatVar.hubConn is one connection shared across screens. It is created and started
            // only when absent; otherwise the existing connection just has tlMbp switched on.
            if(StatVar.hubConn ==null){
                StatVar.hubConn =new WatchlistHub1(SnapQuote.this,true,true,false);
                StatVar.hubConn.start();
            }else{
                StatVar.hubConn.tlMbp=true;
            }
            int segID=new ESI_Master().getSegID(symObject.getExch(),symObject.getSeg());
            // Only this symbol's security id is subscribed, under the segment id resolved from its
            // exchange and segment.
            String secIDs[] = {symObject.getSecID()};
            StatVar.hubConn.addScript(secIDs, segID, 3);
        } catch (Exception e) {Crashlytics.logException(e);}
    }

}
