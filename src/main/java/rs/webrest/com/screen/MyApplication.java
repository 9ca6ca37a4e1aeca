/*
 * Holds process-wide state for the app as one Application subclass, and fetches portfolio data
 * over HTTP. onCreate sets the static context, starts Crashlytics and Firebase, and installs a
 * crash handler that relaunches the login screen. Screens read and write shared lists and links
 * through plain getters and setters. The exchange and instrument helpers all derive from one
 * lazily built ESI_Master map. Portfolio, getPort and getPortDash do their network work off the
 * main thread and report back through shared preferences, broadcasts, EventBus and the PortfolioI
 * callbacks at the end.
 */
package rs.webrest.com.screen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.PortfolioP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Action;
import rs.webrest.com.getset.GetSetBTST;
import rs.webrest.com.getset.GetSetCollateral;
import rs.webrest.com.getset.GetSetDP;
import rs.webrest.com.getset.GetSetMcxDash;
import rs.webrest.com.getset.GetSetPool;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDash;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;

/**
 * Serves as the listener for PortfolioP, so parsed segment lists come back here and are cached in
 * fields and persisted.
 */
public class MyApplication extends Application implements PortfolioP.PortfolioI{

    private HashMap<String,ArrayList<String>> mapperCurr,mapperComm,mapperEQ,mapperDeri;
    private ArrayList<GetSetPortfolio> ISINEQList;
    private GetSetPortComm getSetPortComm;
    private GetSetPortCurr getSetPortCurr;
    private GetSetPortDeri getSetPortDeri;
    private GetSetPortfolio getSetPortEQ;
    private GetSetSymbol getSetSymbol;
    /**
     * Static so that code without a Context can reach the application context through getContext;
     * it stays null until onCreate runs.
     */
    private static Context context;
    /**
     * The handler that was installed before ours, kept so a crash can still be passed on to it
     * after the login screen is relaunched.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Product name to product list; getProdMap returns null for a product that was never set.
     */
    private HashMap<String, ArrayList<String>> prodMap = new HashMap<>();
    private ArrayList<String> prodListC;
    private ESI_Master master;
    private Tracker mTracker;
    private ArrayList<GetSetSectorIndexMaster> sList;
    private ArrayList<String> orderList;
    private String backOfcLink,payInLink,payOutLink;
    private RequestQueue queue;
    private String TAG = "MyApplication";
    private List<GetSetPortDash> listDash;
    private List<GetSetPortfolio> listEQ;
    private List<GetSetPortDeri> listDeri;
    private List<GetSetPortComm> listComm;
    private List<GetSetPortCurr> listCurr;
    private JSONArray table;
    private ArrayList<GetSetPortfolio> finalEqList;
    /**
     * Both start empty and only change when setAllowExch or setAllowInst is called.
     */
    private String allowExch = "", allowInst = "";
    private ArrayList<GetSetMcxDash> mcxList;
    private List<GetSetPool> listPool;
    private List<GetSetCollateral> listCollateral;
    private List<GetSetDP> listDP;
    private List<GetSetBTST> listBTST;
    private JSONArray tableD;
    private JSONObject jsonObject1;
    private static FirebaseAnalytics mFirebaseAnalytics;





    public GetSetSymbol getGetSetSymbol() {
        return getSetSymbol;
    }

    public void setGetSetSymbol(GetSetSymbol getSetSymbol) {
        this.getSetSymbol = getSetSymbol;
    }

    public GetSetPortfolio getGetSetPortEQ() {
        return getSetPortEQ;
    }

    public void setGetSetPortEQ(GetSetPortfolio getSetPortEQ) {
        this.getSetPortEQ = getSetPortEQ;
    }

    public GetSetPortDeri getGetSetPortDeri() {
        return getSetPortDeri;
    }

    public void setGetSetPortDeri(GetSetPortDeri getSetPortDeri) {
        this.getSetPortDeri = getSetPortDeri;
    }

    public GetSetPortComm getGetSetPortComm() {
        return getSetPortComm;
    }

    public void setGetSetPortComm(GetSetPortComm getSetPortComm) {
        this.getSetPortComm = getSetPortComm;
    }

    public GetSetPortCurr getGetSetPortCurr() {
        return getSetPortCurr;
    }

    public void setGetSetPortCurr(GetSetPortCurr getSetPortCurr) {
        this.getSetPortCurr = getSetPortCurr;
    }

    public String getPayInLink() {
        return payInLink;
    }

    public void setPayInLink(String payInLink) {
        this.payInLink = payInLink;
    }

    public String getPayOutLink() {
        return payOutLink;
    }

    public void setPayOutLink(String payOutLink) {
        this.payOutLink = payOutLink;
    }

    public String getBackOfcLink() {
        return backOfcLink;
    }

    public void setBackOfcLink(String backOfcLink) {
        this.backOfcLink = backOfcLink;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Built on first use from eight fixed exchange codes. Every exchange and instrument helper
     * below goes through this getter, so setMaster replaces the data they all see.
     */
    public ESI_Master getMaster() {
        if (master == null){
            ArrayList<String> l = new ArrayList<>();
            l.add("NSE");
            l.add("NFO");
            l.add("BSE");
            l.add("CDS");
            l.add("MCXSXFO");
            l.add("MCXSXOP");
            l.add("NCDEX");
            l.add("NCDEXOP");

            master = new ESI_Master();
            master.createESIList(l);
        }
        return master;
    }

    public void setMaster(ESI_Master master) {
        this.master = master;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Assigned first so that getContext and the background tasks have a context before
            // anything else can fail.
            context = getApplicationContext();
            Fabric.with(new Fabric.Builder(MyApplication.this).kits(new Crashlytics()).build());
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            // Wraps the previous default handler rather than discarding it, so crashes are still
            // reported the usual way after our relaunch step.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    handleUncaughtException(thread, e);
                }
            });
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e){StatMethod.sendCrashlytics(e);}
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class from a secondary dex file is loaded.
        MultiDex.install(this);

    }
    /**
     * Starts the login activity, hands the crash to the previous handler, then exits the process.
     * NEW_TASK is needed because the activity is started from the application context, and
     * CLEAR_TASK drops the crashed back stack.
     */
    private void handleUncaughtException (Thread thread, Throwable e)
    {
        Intent intent = new Intent(this,Login_New1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The previous handler can end the process, so the relaunch is requested before this call.
        defaultUEH.uncaughtException(thread, e); // kill off the crashed app
        System.exit(0);
    }
    /**
     * Synchronized so that two threads calling at once cannot each create a tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.anaTrackerID));
        }
        return mTracker;
    }

    /**
     * Maps index name to index security id for one exchange, compared case-insensitively. If a
     * name appears twice, the later entry wins.
     */
    public HashMap<String,Integer> getHashMap(String exchTemp){
        HashMap<String,Integer> map = new HashMap<>();
        ArrayList<GetSetSectorIndexMaster> list = getsList();
        if (list != null && list.size() != 0){
            for (int i = 0; i < list.size(); i++) {
                GetSetSectorIndexMaster obj = list.get(i);
                if (obj.getExch().equalsIgnoreCase(exchTemp)){
                    map.put(obj.getName(), obj.getIndexSecId());
                }
            }
        }
        return map;
    }

    /**
     * Upper-cased index names for one exchange, with NIFTY 50 moved first and NIFTY BANK second.
     */
    public ArrayList<String> getSINameList(String exchTemp){
        ArrayList<String> l = new ArrayList<>();
        ArrayList<GetSetSectorIndexMaster> list = getsList();
        if (list != null && list.size() != 0){
            for (int i = 0; i < list.size(); i++) {
                GetSetSectorIndexMaster obj = list.get(i);
                if (obj.getExch().equalsIgnoreCase(exchTemp)){
                    l.add(obj.getName().toUpperCase());
                }
            }
            // For example, [NIFTY IT, NIFTY BANK, NIFTY 50] becomes [NIFTY 50, NIFTY IT, NIFTY
            // BANK] here.
            int index = l.indexOf("NIFTY 50");
            if (index != -1){
                l.add(0,l.remove(index));
            }

            int index1 = l.indexOf("NIFTY BANK");
            if (index1 != -1){
                String bank = l.remove(index1);
                // The min keeps the insert position valid when NIFTY BANK was the only entry. In
                // the example the size is 2, so it goes to index 1, giving [NIFTY 50, NIFTY BANK,
                // NIFTY IT].
                l.add(Math.min(1, l.size()), bank);
            }
        }
        return l;
    }

    /**
     * Lazily created, so callers get an empty list rather than null until setsList is called.
     */
    public ArrayList<GetSetSectorIndexMaster> getsList() {
        if (sList == null){
            sList = new ArrayList<>();
        }
        return sList;
    }

    public void setsList(ArrayList<GetSetSectorIndexMaster> sList) {
        this.sList = sList;
    }

    public ArrayList<String> getOrderList() {
        if (orderList == null){
            orderList = new ArrayList<>();
        }
        return orderList;
    }

    public void setOrderList(ArrayList<String> orderList) {
        this.orderList = orderList;
    }


    public ArrayList<String> getProdListC() {
        return prodListC;
    }

    public void setProdListC(ArrayList<String> prodListC) {
        this.prodListC = prodListC;
    }

    public ArrayList<String> getProdMap(String product) {
        return prodMap.get(product);
    }

    public void setProdMap(String product, ArrayList<String> prodList) {
        this.prodMap.put(product,prodList);
    }

    /**
     * Returns the fixed list NSE, BSE, MCX, NCDEX whatever keys the map holds. It is empty only
     * when the master has no map.
     */
    public ArrayList<String> getExchList() {
        HashMap<String,ArrayList<String>> mapper;
        mapper = getMaster().getEiMap();
        if(mapper==null){ return new ArrayList<>();}
        Set<String> exchTemp = mapper.keySet();
        ArrayList<String> exchList = new ArrayList<>();
        exchList.add("NSE");
        exchList.add("BSE");
        exchList.add("MCX");
        exchList.add("NCDEX");
        return exchList;
    }

    /**
     * Sorts the master's own list in place, so every caller sees that list reordered.
     */
    public ArrayList<String> getInstList(String exchTemp) {
        HashMap<String,ArrayList<String>> mapper;
        mapper = getMaster().getEiMap();
        if(mapper==null){ return new ArrayList<>();}
        ArrayList<String> interList = mapper.get(exchTemp);
        Collections.sort(interList);
        return interList;
    }

    /**
     * The master's exchange keys in descending order. For example, {NSE, BSE, CDS} sorts to [BSE,
     * CDS, NSE] and reverses to [NSE, CDS, BSE].
     */
    public ArrayList<String> getExchList1() {
        HashMap<String,ArrayList<String>> mapper;
        mapper = getMaster().getEiMap();
        if(mapper==null){ return new ArrayList<>();}
        Set<String> exchTemp = mapper.keySet();
        ArrayList<String> exchList = new ArrayList<>(exchTemp);
        Collections.sort(exchList);
        Collections.reverse(exchList);
        return exchList;
    }

    public String getAllowInst() {
        return allowInst;
    }

    /**
     * Builds a bracketed OR expression of every instrument across the exchanges from getExchList1.
     */
    public void setAllowInst() {
        ArrayList<String> exchList1 = getExchList1();
        String orString = "(";
        for (int i = 0;i<exchList1.size();i++){
            String exchTemp = exchList1.get(i);
            ArrayList<String> interList = getInstList(exchTemp);
            for (int k = 0;k < interList.size();k++){
                String interTemp = interList.get(k);
                // The check is a plain substring test on the text built so far, so an instrument
                // listed under several exchanges is added only once.
                if (!orString.contains(interTemp))
                    orString += interTemp+" OR ";
            }
        }
        // Trims the last " OR " (four characters) and closes the bracket.
        allowInst = orString.substring(0, orString.length() - 4)+")";
    }

    public String getAllowExch() {
        return allowExch;
    }

    /**
     * For exchanges [NSE, CDS, BSE] this produces "(NSE OR CDS OR BSE)". The substring trims the
     * trailing " OR ".
     */
    public void setAllowExch() {
        ArrayList<String> exchList1 = getExchList1();
        String orString = "(";
        for (int i = 0;i<exchList1.size();i++){
            orString += exchList1.get(i)+" OR ";
        }
        allowExch = orString.substring(0, orString.length() - 4)+")";
    }

    /**
     * One Volley queue is created lazily and shared for the life of the application.
     */
    public RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        // The tag lets every request added here be cancelled together through the queue.
        req.setTag(TAG);
        getQueue().add(req);
    }

    public void configureLots(){
        // Fire-and-forget on a new thread, so the caller does not wait for the lot weights.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Action().configLotWeight(getApplicationContext());
            }
        }).start();
    }

    public ArrayList<GetSetMcxDash> getMcxList() {
        return mcxList;
    }

    public void setMcxList(ArrayList<GetSetMcxDash> mcxList) {
        this.mcxList = mcxList;
    }

    public List<GetSetPool> getListPool() {
        return listPool;
    }

    public void setListPool(List<GetSetPool> listPool) {
        this.listPool = listPool;
    }

    public List<GetSetCollateral> getListCollateral() {
        return listCollateral;
    }

    public void setListCollateral(List<GetSetCollateral> listCollateral) {
        this.listCollateral = listCollateral;
    }

    public List<GetSetDP> getListDP() {
        return listDP;
    }

    public void setListDP(List<GetSetDP> listDP) {
        this.listDP = listDP;
    }

    public List<GetSetBTST> getListBTST() {
        return listBTST;
    }

    public void setListBTST(List<GetSetBTST> listBTST) {
        this.listBTST = listBTST;
    }

    /**
     * Sets the JVM default locale and pushes it into the resource configuration, so strings loaded
     * afterwards come from the chosen language.
     */
    public void setLang(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public List<GetSetPortfolio> getPortEqList() {
        return listEQ;
    }

    public void setPortEqList(List<GetSetPortfolio> listEQ) {
        this.listEQ = listEQ;
    }

    public List<GetSetPortDeri> getPortDeriList() {
        return listDeri;
    }

    public void setPortDeriList(List<GetSetPortDeri> listDeri) {
        this.listDeri = listDeri;
    }

    public List<GetSetPortComm> getPortCommList() {
        return listComm;
    }

    public void setPortCommList(List<GetSetPortComm> listComm) {
        this.listComm = listComm;
    }

    public List<GetSetPortCurr> getPortCurrList() {
        return listCurr;
    }

    public void setPortCurrList(List<GetSetPortCurr> listCurr) {
        this.listCurr = listCurr;
    }

    public List<GetSetPortDash> getPortDashList() {
        return listDash;
    }

    public void setPortDashList(List<GetSetPortDash> listDash) {
        this.listDash = listDash;

    }

    /**
     * Fetches the asset-wise summary for the logged-in client on a new thread. It saves the result
     * as "current|invested|gain|unrealised%" in preferences and broadcasts it under the "Dash"
     * action.
     */
    public void Portfolio(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpFetch httpFetch = new HttpFetch();
                // The client code comes from the saved login id preference.
                String clientCode = StatMethod.getStrPref(MyApplication.this,StatVar.loginID_Pref,StatVar.loginID_Pref);
                String getData = httpFetch.getUrl1(Url.portfol_url+"Assetwise?ClientCode="+clientCode+"&SelectedValue=summary",30000);
                Log.e(TAG,String.valueOf(getData));
                JSONArray table;
                JSONObject json;

                try {
                    // A null or empty reply clears the saved summary and broadcasts an empty
                    // string, so listeners can tell the fetch produced nothing.
                    if (getData == null || getData.equals("")){
                        StatMethod.savePrefs(MyApplication.this,StatVar.portfol,StatVar.portfol,"");
                        context.sendBroadcast(new Intent("Dash").putExtra("portfolio",""));
                        return;
                    }

                    json = new JSONObject(getData);

                        table = json.getJSONArray("Table 0");
                        JSONObject json3 = table.getJSONObject(0);
                        // Commas are stripped from each value, so "1,25,000.50" becomes
                        // "125000.50". The four values joined give, for example,
                        // "125000.50|100000|25000.50|25.00".
                        String currV = json3.getString("Current_Value").trim().replace(",","");
                        String investV = json3.getString("Purchase_Value").trim().replace(",","");
                        String gainV = json3.getString("GainLoss").trim().replace(",","");
                        String breakunV = json3.getString("UnrealisedPer").trim().replace(",","");
                        String port = currV+"|"+investV+"|"+gainV+"|"+breakunV;

                        StatMethod.savePrefs(MyApplication.this, StatVar.portfol, StatVar.portfol,port);
                        context.sendBroadcast(new Intent("Dash").putExtra("portfolio",port));
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * The first argument is the client code and the second is the address posted to. Both tasks
     * return null and do all their work in the background.
     */
    public void getPort(String clientCode,String domainName){

        new GetPortFolio().execute(clientCode,domainName);

    }

    public void getPortDash(String clientCode,String domainName){

        new GetPortDash().execute(clientCode,domainName);

    }

    private class GetPortFolio extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            fetchPort(strings);
            return null;
        }
    }

    private class GetPortDash extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            fetchPortDash(strings);
            return null;
        }

    }

    /**
     * Posts one request for each of the Equity, Derivative, Commodity and Currency segments in
     * turn, each blocking, to the same address. It cleans each reply with
     * convertStandardJSONString and hands it to PortfolioP.parseStore with its segment name.
     */
    private void fetchPort(String... strings){
        HttpFetch httpFetch = new HttpFetch();
        String equityPortObj = getPortObj("Equity",strings[0]);
        String derivativePortObj = getPortObj("Derivative",strings[0]);
        String commodityPortObj = getPortObj("Commodity",strings[0]);
        String currencyPortObj = getPortObj("Currency",strings[0]);
        PortfolioP portfolioP;
        Gson gson = new GsonBuilder().create();
        // Uses the saved portfolio token when the key exists; otherwise it sends an empty token.
        String portToken = StatMethod.hasPrefKey(context,StatVar.portToken,StatVar.portToken)?StatMethod.getStrPref(context,StatVar.portToken,StatVar.portToken):"";
        String portEqRes = httpFetch.postJsonUrlPort(strings[1],equityPortObj,portToken);
        portEqRes = convertStandardJSONString(portEqRes);
        // One PortfolioP is shared by all four segments and is given this application as its
        // PortfolioI listener.
        portfolioP = new PortfolioP(this);
        portfolioP.parseStore("Equity",portEqRes,gson);
        String portDeriRes = httpFetch.postJsonUrlPort(strings[1],derivativePortObj,portToken);
        portDeriRes = convertStandardJSONString(portDeriRes);
        portfolioP.parseStore("Derivative",portDeriRes,gson);
        String portCommRes = httpFetch.postJsonUrlPort(strings[1],commodityPortObj,portToken);
        portCommRes = convertStandardJSONString(portCommRes);
        portfolioP.parseStore("Commodity",portCommRes,gson);
        String portCurrRes = httpFetch.postJsonUrlPort(strings[1],currencyPortObj,portToken);
        portCurrRes = convertStandardJSONString(portCurrRes);
        portfolioP.parseStore("Currency",portCurrRes,gson);
    }

    /**
     * Turns JSON whose nested objects were sent as quoted strings into plain nested JSON. It drops
     * literal \r\n sequences, removes the quotes around embedded objects, then deletes every
     * backslash.
     */
    public static String convertStandardJSONString(String data_json){
        // For example, {"d":"{\"a\":1}"} becomes {"d":{\"a\":1}} after the quote replacements, and
        // {"d":{"a":1}} once the backslashes go.
        data_json = data_json.replaceAll("\\\\r\\\\n","");
        data_json = data_json.replace("\"{","{");
        data_json = data_json.replace("}\",","},");
        data_json = data_json.replace("}\"", "}");
        data_json = data_json.replace("\\", "");
        return data_json;
    }

    /**
     * Posts the client code to the given address and parses the reply's "Table" array into
     * dashboard rows. It then caches and persists them under "Dash" and broadcasts a "Portfolio"
     * intent with type "dashboard".
     */
    private void fetchPortDash(String... strings){
        HttpFetch httpFetch = new HttpFetch();
        String portToken = StatMethod.hasPrefKey(context,StatVar.portToken,StatVar.portToken)?StatMethod.getStrPref(context,StatVar.portToken,StatVar.portToken):"";
        String portDashObj = getPortDashObj(strings[0]);
        Gson gson = new GsonBuilder().create();
        String portDashRes = httpFetch.postJsonUrlPort(strings[1],portDashObj,portToken);
        portDashRes = convertStandardJSONString(portDashRes);

        try {
            jsonObject1 = new JSONObject(portDashRes);
            // A reply carrying a "Result" key is not treated as dashboard data; the method returns
            // and the cached list stays as it was.
            if (jsonObject1.has("Result")) {
                return;
            }
            tableD = jsonObject1.getJSONArray("Table");
            List<GetSetPortDash> listDash = new ArrayList<>();
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            listDash = Arrays.asList(gson.fromJson(tableD.toString(),GetSetPortDash[].class));

           // An empty table also leaves the cached and saved lists untouched and sends no
           // broadcast.
           if (listDash.size() == 0) {
                return;
            }

            setPortDashList(listDash);
            String username = StatMethod.getStrPref(MyApplication.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
            StatMethod.savePortDashList(this, listDash,"Dash");
            MyApplication.this.getApplicationContext().sendBroadcast(new Intent("Portfolio").putExtra("type", "dashboard").putExtra("response", true));
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Request body of the form {"Segment":segment,"clientCode":clientCode}. A put failure is
     * ignored, so the body may then lack a field.
     */
    private String getPortObj(String segment,String clientCode){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("Segment",segment);
            jsonObject.put("clientCode",clientCode);
        }catch (Exception e){}
        return jsonObject.toString();
    }
    private String getPortDashObj(String clientCode){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("clientCode",clientCode);
        }catch (Exception e){}
        return jsonObject.toString();
    }
    /**
     * Of the four segment callbacks, this is the only one that also posts "SuccessPortResult" on
     * EventBus. The others only cache and persist their lists.
     */
    @Override
    public void successPortEQList(ArrayList<GetSetPortfolio> portfolios) {
        try {
              setPortEqList(portfolios);
              String username = StatMethod.getStrPref(MyApplication.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
              StatMethod.savePortEquityList(this, portfolios, "Equity");
              EventBus.getDefault().post("SuccessPortResult");
        }catch (Exception e){StatMethod.sendCrashlytics(e);}
    }

    @Override
    public void successPortDeriList(List<GetSetPortDeri> portfolioDeris) {
        try {
              // The list is cached in memory before being saved under the segment name, so readers
              // of getPortDeriList see it even if saving throws.
              setPortDeriList(portfolioDeris);
              String username = StatMethod.getStrPref(MyApplication.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
              StatMethod.savePortDeriList(this, portfolioDeris,"Derivative");
        }catch (Exception e){StatMethod.sendCrashlytics(e);}
    }

    @Override
    public void successPortCommList(List<GetSetPortComm> portfolioComms) {
        try {
             setPortCommList(portfolioComms);
             String username = StatMethod.getStrPref(MyApplication.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
            StatMethod.savePortCommList(this, portfolioComms,"Commodity");
        }catch (Exception e){StatMethod.sendCrashlytics(e);}
    }

    @Override
    public void successPortCurrList(List<GetSetPortCurr> portfolioCurrs) {
        try {
            setPortCurrList(portfolioCurrs);
            String username = StatMethod.getStrPref(MyApplication.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
            StatMethod.savePortCurrList(this, portfolioCurrs,"Currency");
        }catch (Exception e){StatMethod.sendCrashlytics(e);}
    }

    @Override
    public void successISINResult(JSONArray json) {

    }
}
