package rs.webrest.com.screen;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import rs.webrest.com.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSet5DDelivery;
import rs.webrest.com.getset.GetSetPCR;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

/*
 * Stock quote screen. Parses scan strategy data to fill the quote labels, draws
 * delivery and put/call charts in WebViews, and switches between the near, next
 * and far option-chain tabs.
 */
public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {



    private String TAG = "SnapQuote";
    private TextView tvuf, tvpf, tvrns,tvday,tvweek1,tvweek2,tvmonth1,tvmonth3,tvweek52,tvcircuit;
    /**
     * Shared by all three tab branches and by the page-finished callbacks they install. Each click
     * replaces it.
     */
    private JSONArray jArrStocks = null;
    private ArrayList<GetSetPCR> pcrList;
    private WebView wvStockI;
    private View view;
    /**
     * Label texts and values from the last scan reply. Their entries line up by position, and "N"
     * as a label text means hidden.
     */
    private String uf = "";
    private String pf = "";
    private String rns = "";
    private String day = "";
    private String week1 = "";
    private String week2 = "";
    private String month1 = "";
    private String month3 = "";
    private String week52 = "";
    private String circuit = "";
    private String rnsValue = "";
    private String dayValue = "";
    private String week1Value = "";
    private String week2Value = "";
    private String month1Value = "";
    private String month3Value = "";
    private String week52Value = "";
    private String circuitValue = "";
    private String ufValue = "";



    /**
     * Posts a JSON request off the main thread and fills the quote labels from the reply. execute
     * needs at least two arguments, which are passed to postJsonUrl in order.
     */
    private class FetchScanStrat extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpFetch hFetch = new HttpFetch();
            return hFetch.postJsonUrl(params[0], params[1]);
        }

        /**
         * Runs on the UI thread, so the TextViews can be touched directly here.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Any occurrence of the text "null" drops the whole reply, including one
                    // inside a label or value, and "{}" means there is nothing to show. Either way
                    // the labels keep whatever they showed before.
                    if (!result.equals("{}") && !result.contains("null")) {
                        JsonReader jReader = new JsonReader();
                        String[] strArray = jReader.fetchScanStrat(result);
                        // Exactly two entries are accepted. Any other shape leaves the labels
                        // untouched.
                        if (strArray != null && strArray.length == 2) {
                            // First entry holds the labels, second the matching values
                            String nameStr = strArray[0];
                            String valStr = strArray[1];
                            // Both strings must be non-empty and contain a comma, otherwise
                            // nothing is parsed.
                            if (!nameStr.equals("") && !valStr.equals("")) {
                                if (nameStr.contains(",") && valStr.contains(",")) {
                                    // Both lists need at least ten entries. String.split drops
                                    // trailing empty entries, so "a,b,,,,,,,,," yields only two,
                                    // and reading name[2] then throws. The catch below logs it,
                                    // and fields assigned before the failing index keep their new
                                    // values.
                                    String[] name = nameStr.split(",");
                                    String[] value = valStr.split(",");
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
                                    // A value of "0" marks its label as selected. Nothing here
                                    // ever deselects a label, so a selection made by an earlier
                                    // result stays after a later result sends a nonzero value.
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
                // Any failure is only logged, and the screen keeps whatever was already applied.
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Switches between the near, next and far put/call charts. pos is the index of the active tab
     * in mArray and viewArray, and it starts at the near tab.
     */
    private class OnTabClick implements View.OnClickListener {
        View[] viewArray;
        boolean isFirstLoad = true;
        TextView[] mArray;
        GetSetPCR object;
        WebView caller;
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
                // Clicks do nothing until pcrList has been set.
                if (pcrList == null) return;
                // The previous tab is deselected before the id is checked. A click from a view
                // with none of the three ids leaves no tab selected.
                mArray[pos].setSelected(false);
                int id = v.getId();
                // Tab order is fixed: near is index 0, next is 1 and far is 2. This applies to
                // pcrList, mArray and viewArray alike, so each needs at least three entries before
                // the far tab can work.
                if (id == R.id.tvNearSPC) {
                    object = pcrList.get(0);
                    double cOI = object.getcOI();
                    double pOI = object.getpOI();
                    // Blanks the chart view before the new page loads, so the previous tab's chart
                    // is not left showing.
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
                    // The chart takes exactly two bars, Call then Put, each carrying label, y and
                    // color keys.
                    jArrStocks = new JSONArray();
                    for (int i = 0; i < 2; i++) {
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("label", name.get(i));
                            // JSONObject.put rejects NaN and infinite doubles. The catch skips
                            // only that entry, so the chart then gets a single bar.
                            jsonobj.put("y", value.get(i));
                            jsonobj.put("color", color.get(i));
                            jArrStocks.put(jsonobj);
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                    // The page background is made transparent so the screen colour shows through
                    // the chart.
                    wvStockI.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.transparent));
                    wvStockI.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // jArrStocks is read when the page finishes, not when the listener is
                            // set. If another tab is clicked before the chart page finishes
                            // loading, the chart draws the newer tab's data. The array's JSON text
                            // is pasted straight into the script call. For example, cOI 1250.5
                            // gives
                            // showChart([{"label":"Call","y":1250.5,"color":"#7ED321"},...]).
                            String weburl = "javascript:showChart(" + String.valueOf(jArrStocks) + ")";
                            wvStockI.loadUrl(weburl);
                        }
                    });
                    // The chart page comes from the app's bundled assets. showChart is called only
                    // after it finishes loading.
                    wvStockI.loadUrl("file:///android_asset/html/portchart.html");
                    // pos still holds the previously active tab at this point. Its indicator is
                    // cleared before pos moves and the new indicator is coloured.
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

    /**
     * Bridge object for page scripts. Only updateValue is callable from JavaScript.
     */
    private class JSInterface {
        Context c;

        JSInterface(Context c) {
            this.c = c;
        }

        @JavascriptInterface
        public void updateValue(final String value) {
            // Calls from JavaScript arrive on a WebView background thread, so the work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w("updateValue", value + "=================================================");
                }
            });
        }
    }

    /**
     * Draws the delivery and volume chart once the local chart page has loaded. Display child 0 of
     * the switcher is the chart and child 1 is the error message.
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
                // Only file: pages get the chart call. Page loads with any other scheme, such as
                // about:blank, are ignored.
                if (url.startsWith("file:")) {
                    JSONArray jArrDel = new JSONArray();
                    // Dates must arrive as dd/MM/yyyy. They are shown as dd-MMM with English month
                    // names whatever the device locale, so month 03 shows as Mar.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat newformat = new SimpleDateFormat("dd-MMM", Locale.US);
                    try {
                        // One bad date, or a null list, abandons the whole chart and shows the
                        // standard error message instead of a partial chart.
                        for (int cnt = 0; cnt < list.size(); cnt++) {
                            GetSet5DDelivery getset = list.get(cnt);
                            JSONObject jObj = new JSONObject();
                            String d = getset.getDate();
                            d = newformat.format(sdf.parse(d));
                            jObj.put("Delivery", getset.getDelivery());
                            jObj.put("Volume", getset.getVolume());
                            jObj.put("Date", d);
                            jArrDel.put(jObj);
                        }
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Sizes are passed in density-independent units. For example, 1080 px wide
                        // at density 3.0 gives 360.0. The height is 0.0 if the view has not been
                        // measured yet.
                        float width = displayMetrics.widthPixels / displayMetrics.density;
                        float height = view.getMeasuredHeight() / displayMetrics.density;
                        String webUrl = "javascript:createChart(" + jArrDel.toString() + "," + width + "," + height + ")";
                        webView.loadUrl(webUrl);
                        // The chart child is shown as soon as the script call is issued, not when
                        // the script finishes drawing.
                        switcher.setDisplayedChild(0);
                    } catch (Exception e) {
                        // The error is logged only locally and not sent to Crashlytics. The outer
                        // catch reports only failures outside this block.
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

}
