/*
 * Shows a landscape price chart for the symbol stored on the application object, drawing it in a
 * WebView and steering it with JavaScript calls. init reads that symbol and builds the title, and
 * initWebView loads about:blank. When that page finishes, MyWebViewClient loads the chart page,
 * and when the chart page finishes it calls loadData, which sends displayChart and, half a second
 * later, changeInterval. Clicks open top-anchored dialogs for chart type, period and indicator;
 * each choice updates a header label and sends the matching JavaScript call. The shared field
 * dialog holds the dialog opened last, which the choice handlers dismiss, and JSInterface lets
 * page script push open, low, close, high and time values into header text views.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.connection.ChartHub;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Action;
import rs.webrest.com.custom.Guide;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.RequestHeader;

/**
 * This activity is for chart data.
 * <p>Extending with {@link Activity}. Implementing
 * with {@link View.OnClickListener}.
 *
 */
public class Chart extends Activity implements View.OnClickListener {
    /**
     * Log tag used by JSInterface for unknown indexes and by OHLCUpdate when a response cannot be
     * handled.
     */
    private String TAG = "screen.Chart";
    private WebView webView;
    private MyWebViewClient webViewClient;
    private ViewSwitcher switcher;
    private TextView tvLoad;
    private JSONArray array1, array2;
    private Dialog dialog;
    private GetSetSymbol symObject;
    private ScheduledExecutorService threadSvc;
    private ChartHub chartHub;
    /**
     * Chart-type icons indexed 0 line, 1 candlestick, 2 bar; addChartType and reInit pick the icon
     * by this index, so the order must match the switch in addChartType.
     */
    private int[] chartType = {R.mipmap.linechart, R.mipmap.candlestick, R.mipmap.barchart};
    private int periodIndex = 0, intervalIndex = 0;
    /**
     * isVolume mirrors the volume toggle: true shows the volume label in white, false in dull
     * gray; reInit sets it back to false.
     */
    private boolean isFirstLoaded = false, isVolume = false;
    private int currMin = 0;
    private boolean isChartDisplayed = false;
    /**
     * true if crosshair on chart is displayed otherwise false.
     */
    private boolean isCrossHair = false;
    private ImageView ivBackCh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape is requested before the layout is set, so the chart layout is inflated for
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.chart);
        StatMethod.sendScreenName(this, getString(R.string.chart));
        init();
        // The help guide is shown each time the screen opens, for as long as the "chart" key is
        // absent from the "rs.webrest.ar" preferences.
        if (!StatMethod.hasPrefKey(this, "rs.webrest.ar", "chart")) {
            new Guide(this, "chart").showHelp();
        }
    }

    /**
     * Initializing objects, views and set on click of views.
     */
    private void init() {
        ivBackCh = (ImageView) findViewById(R.id.ivBackCh);
        FBEvents.clientWiseActon(this, "chart");
        // The WebView is set up before the symbol check, so about:blank is still loaded when no
        // symbol exists; onPageFinished then stops at once because switcher is still null.
        initWebView();
        initOnClicks();

        getIntent();
        MyApplication myApplication = (MyApplication) getApplication();
        symObject = myApplication.getGetSetSymbol();
        // With no symbol this returns before switcher and tvLoad are assigned; the null switcher
        // is what keeps the chart page and loadData from running.
        if (symObject == null) {
            return;
        }
        switcher = (ViewSwitcher) findViewById(R.id.vsChart_CC);
        tvLoad = (TextView) findViewById(R.id.tvLoadC_CC);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_CC);
        // Segment "E" shows only the short symbol; every other segment shows the underlying plus a
        // second line with expiry details.
        if (!symObject.getSeg().equals("E")) {
            tvTitle.setText(symObject.getUnderlying());
            TextView tvTitle1 = (TextView) findViewById(R.id.tvTitle1_CC);
            // An instrument beginning with "FUT" gets a second line of the expiry date followed by
            // " FUT".
            if (symObject.getInst().startsWith("FUT")) {
                tvTitle1.setText(symObject.getExpDate() + " FUT");
            } else {
                DecimalFormat df;
                df = new DecimalFormat("#0.00");
                // Segment "C" formats the strike with four decimals, all others with two: a strike
                // of "72.5" shows as "72.5000" or "72.50". An empty strike gives an empty text,
                // and a non-numeric one makes parseDouble throw.
                if (symObject.getSeg().equals("C")) {
                    df = new DecimalFormat("#0.0000");
                }
                String formattedStrkPrc = "";
                if (!symObject.getStrkPrc().equals("")) {
                    formattedStrkPrc = df.format(Double.parseDouble(symObject.getStrkPrc()));
                }
                // Option line reads expiry, option type, the rupee string and the formatted
                // strike, each separated by a space.
                tvTitle1.setText(symObject.getExpDate() + " " + symObject.getOptnType() + " "
                        + getString(R.string.rupee) + formattedStrkPrc);
            }
            tvTitle1.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(symObject.getSymShort());
        }
    }

    /**
     * Initializing on click of views.
     */
    private void initOnClicks() {
        // Every header button routes to onClick, which dispatches on the view id.
        findViewById(R.id.ivTradeCC).setOnClickListener(this);
        findViewById(R.id.ivQuoteCC).setOnClickListener(this);
        findViewById(R.id.ivAddCC).setOnClickListener(this);
        findViewById(R.id.ivBackCh).setOnClickListener(this);

        findViewById(R.id.llBackCC).setOnClickListener(this);
        findViewById(R.id.llChartTypeCC).setOnClickListener(this);
        findViewById(R.id.llPeriodIntvrlCC).setOnClickListener(this);
        findViewById(R.id.llOverlayCC).setOnClickListener(this);
        findViewById(R.id.tvVolumeCC).setOnClickListener(this);
        findViewById(R.id.imgBtnCrosshairCC).setOnClickListener(this);
        findViewById(R.id.imgBtnMoreCC).setOnClickListener(this);
    }

    /**
     * initialize/reinitialize webView.
     */
    private void initWebView() {
        // Also called by reInit; adding a new interface and client and loading about:blank
        // restarts the two-step page load from scratch.
        webView = (WebView) findViewById(R.id.webViewCC);
        webView.setBackgroundColor(Color.BLACK);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page script reaches JSInterface.updateValue through the global name "Android".
        webView.addJavascriptInterface(new JSInterface(this), "Android");
        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        // Loading about:blank is what starts the chain: its finish makes MyWebViewClient load the
        // chart page.
        webView.loadUrl("about:blank");
    }

    /**
     * Creating jsonObject and put data to it
     * to load the chart.
     */
    private void loadData() {
        // Called only from onPageFinished once the http chart page has loaded; exchange and
        // segment ids come from the application's ESI_Master.
        MyApplication myApplication = (MyApplication) getApplication();
        ESI_Master ESI_Master = myApplication.getMaster();
        int exchId = ESI_Master.getExchID(symObject.getExch());
        int segId = ESI_Master.getSegID(symObject.getExch(), symObject.getSeg());

        // Both preferences use their own key as the default value when nothing is stored.
        String loginId = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String userType = StatMethod.getStrPref(this, StatVar.userType, StatVar.userType);

        // If a put throws, the error is reported and the partly filled object is still sent to the
        // page.
        final JSONObject object = new JSONObject();
        try {
            object.put("eid", exchId);
            object.put("sid", segId);
            object.put("exch", symObject.getExch());
            object.put("seg", symObject.getSeg());
            object.put("inst", symObject.getInst());
            object.put("expCode", symObject.getExpCode());
            object.put("optnType", symObject.getOptnType());
            object.put("strkPrc", symObject.getStrkPrc());
            object.put("src", "A");

            object.put("userID", loginId);
            object.put("userType", userType);
            object.put("Series", symObject.getGroupSeries());
            object.put("symbol", symObject.getUnderlying());

            object.put("symbol", symObject.getUnderlying());
            object.put("secID", symObject.getSecID());
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
        }

        // The JSON text is embedded as a JavaScript object literal in a javascript: URL, calling
        // displayChart with false as its second argument.
        final String url1 = "javascript:displayChart(" + object.toString() + ",false)";
        // Writes the full URL, including user id and type, to the log at error level.
        Log.e("url", url1);
        webView.loadUrl(url1);

        // A background thread sleeps 500 ms and then posts changeInterval("1_day") to the UI
        // thread, where loadUrl must run; only this fixed pause, not a signal from the page,
        // separates it from displayChart.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String url2 = "javascript:changeInterval(\"" + "1_day" + "\")";
                            webView.loadUrl(url2);
                        }
                    });
                } catch (InterruptedException e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        }).start();
    }

    /**
     * tvLoad is looked up again when null because init can return before assigning it.
     */
    private void showMessage(String msg) {
        if (tvLoad == null) {
            tvLoad = (TextView) findViewById(R.id.tvLoadC_CC);
        }
        tvLoad.setText(msg);
    }

    /**
     * Method to create and display dialog according to the given
     * parameter.
     *
     * @param id - Id of the action to be performed.
     */
    private Dialog createDialog(int id) {
        // Each call replaces the shared dialog field: id 0 loads the chart-type layout, 1 the
        // duration layout, 2 the indicator layout; any other id gives a dialog with no content
        // view.
        dialog = new Dialog(this);
        switch (id) {
            case 0:
                dialog.setContentView(R.layout.chart_type);
                break;
            case 1:
                dialog.setContentView(R.layout.chart_duration);
                break;
            case 2:
                dialog.setContentView(R.layout.chart_indicators);
                break;
        }
        // Transparent window background with top gravity, so the dialog appears over the top of
        // the chart.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wlDialog = window.getAttributes();
        wlDialog.gravity = Gravity.TOP;
        window.setAttributes(wlDialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // Listeners are attached after show, looking up option views inside the content set above;
        // the id must match the one used for the layout.
        setOnDialogClick(dialog, id);
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Method for setting onClickListener of dialog views.
     *
     * @param id - Id of the action to be performed.
     */
    private void setOnDialogClick(Dialog dialog, int id) {
        // Each case registers this activity for the close button and every option view of that
        // layout, so all selections land in onClick.
        switch (id) {
            case 0:
                dialog.findViewById(R.id.ibCloseCT).setOnClickListener(this);
                dialog.findViewById(R.id.llLineCT).setOnClickListener(this);
                dialog.findViewById(R.id.llCandleCT).setOnClickListener(this);
                dialog.findViewById(R.id.llBarCT).setOnClickListener(this);
                break;
            case 1:
                dialog.findViewById(R.id.ibCloseCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv1MinCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv5MinCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv15MinCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv30MinCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv3MonthCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv6MonthCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv1YearCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv2YearCD).setOnClickListener(this);
                dialog.findViewById(R.id.tv5YearCD).setOnClickListener(this);
                break;
            case 2:
                dialog.findViewById(R.id.ibCloseCI).setOnClickListener(this);
                dialog.findViewById(R.id.tvBB_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvCCI_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvMACD_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvMI_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvMA_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvPS_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvRSI_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvStoch_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvVU_CI).setOnClickListener(this);
                dialog.findViewById(R.id.tvClear_CI).setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBackCC:
            case R.id.ivBackCh:
                onBackPressed();
                break;
            case R.id.llChartTypeCC:
                dialog = createDialog(0);
                break;
            case R.id.llPeriodIntvrlCC:
                dialog = createDialog(1);
                break;
            case R.id.llOverlayCC:
                dialog = createDialog(2);
                break;
            case R.id.ivTradeCC:
                action("trade");
                break;
            case R.id.ivQuoteCC:
                action("snapquote");
                break;
            case R.id.ivAddCC:
                action("add");
                break;
            // Sends toggleVolume first and then flips the flag; the label is white when volume is
            // on and dull gray when off, and the page and flag stay in step only while both start
            // from the same state.
            case R.id.tvVolumeCC:
                webView.loadUrl("javascript:toggleVolume();");
                isVolume = !isVolume;
                if (isVolume) {
                    ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.dull_gray));
                }
                break;
            // Flag and icon flip before setCrossHair, which takes no argument, so each call
            // toggles the page's crosshair.
            case R.id.imgBtnCrosshairCC:
                isCrossHair = !isCrossHair;
                ImageButton imageButton = (ImageButton) v;
                if (isCrossHair) {
                    imageButton.setImageResource(R.mipmap.crosshair_show);
                } else {
                    imageButton.setImageResource(R.mipmap.crosshair_hide);
                }
                webView.loadUrl("javascript:setCrossHair()");
                break;
            case R.id.imgBtnMoreCC:
                // The button stays disabled while reInit runs; reInit enables it again before
                // reloading the WebView.
                v.setEnabled(false);
                reInit();
                break;
            case R.id.llLineCT:
                addChartType(0);
                break;
            case R.id.llCandleCT:
                addChartType(1);
                break;
            case R.id.llBarCT:
                addChartType(2);
                break;
            // Period views map to changePeriod indexes 0 to 3 and 5 to 9; index 4 is not sent from
            // any view here.
            case R.id.tv1MinCD:
                changePeriod(0);
                break;
            case R.id.tv5MinCD:
                changePeriod(1);
                break;
            case R.id.tv15MinCD:
                changePeriod(2);
                break;
            case R.id.tv30MinCD:
                changePeriod(3);
                break;
            case R.id.tv3MonthCD:
                changePeriod(5);
                break;
            case R.id.tv6MonthCD:
                changePeriod(6);
                break;
            case R.id.tv1YearCD:
                changePeriod(7);
                break;
            case R.id.tv2YearCD:
                changePeriod(8);
                break;
            case R.id.tv5YearCD:
                changePeriod(9);
                break;
            // Indicator views map to indexes 0 to 9 into the overlay arrays; index 9 is the clear
            // option.
            case R.id.tvBB_CI:
                addIndicator(0);
                break;
            case R.id.tvCCI_CI:
                addIndicator(1);
                break;
            case R.id.tvMACD_CI:
                addIndicator(2);
                break;
            case R.id.tvMI_CI:
                addIndicator(3);
                break;
            case R.id.tvMA_CI:
                addIndicator(4);
                break;
            case R.id.tvPS_CI:
                addIndicator(5);
                break;
            case R.id.tvRSI_CI:
                addIndicator(6);
                break;
            case R.id.tvStoch_CI:
                addIndicator(7);
                break;
            case R.id.tvVU_CI:
                addIndicator(8);
                break;
            case R.id.tvClear_CI:
                addIndicator(9);
                break;
            case R.id.ibCloseCD:
            case R.id.ibCloseCT:
            case R.id.ibCloseCI:
                // Closes whichever dialog the shared field holds, which is the one opened last.
                dialog.dismiss();
                break;
        }
    }

    /**
     * Set the selected indicator on to the webVieew.
     *
     * @param index - Index of the selected indicator.
     */
    private void addIndicator(int index) {
        // The title array overlayCC and the value array overlay_valsCC must be aligned by index
        // and long enough for every index sent by onClick.
        dialog.dismiss();
        String[] listTitle = getResources().getStringArray(R.array.overlayCC);
        TextView textView = (TextView) findViewById(R.id.tvOverlayCC);
        textView.setText(listTitle[index]);

        String[] listVal = getResources().getStringArray(R.array.overlay_valsCC);
        String val = listVal[index];
        // Removal is chosen when the index is the last value or the value reads "Clear All": with
        // ten values, index 9 sends removeIndicator; otherwise the value is passed in single
        // quotes to addStudy.
        if (index == listVal.length - 1 || val.equalsIgnoreCase("Clear All")) {
            webView.loadUrl("javascript:removeIndicator()");
        } else {
            webView.loadUrl("javascript:addStudy('" + val + "')");
        }
    }

    /**
     * Set the selected period on to the webVieew.
     *
     * @param index - Index of the period.
     */
    private void changePeriod(int index) {
        // Numbers passed to changePeriodicity are minutes and quoted strings are ranges; for an
        // index outside 0 to 9 no call is sent and the label is cleared.
        dialog.dismiss();
        String title = "";
        switch (index) {
            case 0:
                title = getString(R.string.one_m);
                webView.loadUrl("javascript:changePeriodicity(1)");
                break;
            case 1:
                title = getString(R.string.five_m);
                webView.loadUrl("javascript:changePeriodicity(5)");
                break;
            case 2:
                title = getString(R.string.fifteen_m);
                webView.loadUrl("javascript:changePeriodicity(15)");
                break;
            case 3:
                title = getString(R.string.thirty_m);
                webView.loadUrl("javascript:changePeriodicity(30)");
                break;
            case 4:
                title = getString(R.string.one_hr);
                webView.loadUrl("javascript:changePeriodicity(60)");
                break;
            case 5:
                title = getString(R.string.three_month);
                webView.loadUrl("javascript:changePeriodicity('3 month')");
                break;
            case 6:
                title = getString(R.string.six_month);
                webView.loadUrl("javascript:changePeriodicity('6 month')");
                break;
            case 7:
                title = getString(R.string.one_year);
                webView.loadUrl("javascript:changePeriodicity('1 year')");
                break;
            case 8:
                title = getString(R.string.two_year);
                webView.loadUrl("javascript:changePeriodicity('2 year')");
                break;
            case 9:
                title = getString(R.string.five_year);
                webView.loadUrl("javascript:changePeriodicity('5 year')");
                break;
        }
        TextView textView = (TextView) findViewById(R.id.tvPeriodCC);
        // The header label is set after the call, so the empty title of an unknown index blanks
        // it.
        textView.setText(title);
    }

    /**
     * To get the list intervals of the selected period.
     *
     * @param index - Index of the period.
     * @return list of the intervals of the period.
     */
    private String[] getIntervalList(int index) {
        // Maps indexes 0 to 8 to interval string arrays; any other index returns null.
        String[] list = null;
        switch (index) {
            case 0:
                list = getResources().getStringArray(R.array.oneminIntrvlCC);
                break;
            case 1:
                list = getResources().getStringArray(R.array.fiveminIntrvlCC);
                break;
            case 2:
                list = getResources().getStringArray(R.array.onehrIntrvlCC);
                break;
            case 3:
                list = getResources().getStringArray(R.array.onedIntrvlCC);
                break;
            case 4:
                list = getResources().getStringArray(R.array.onewIntrvlCC);
                break;
            case 5:
                list = getResources().getStringArray(R.array.onemIntrvlCC);
                break;
            case 6:
                list = getResources().getStringArray(R.array.sixmIntrvlCC);
                break;
            case 7:
                list = getResources().getStringArray(R.array.oneyIntrvlCC);
                break;
            case 8:
                list = getResources().getStringArray(R.array.twoyIntrvlCC);
                break;
        }
        return list;
    }

    /**
     * To get the interval Text of the selected index.
     *
     * @param index - Index of the selectedinterval.
     * @return interval Text of selected index.
     */
    private String getIntervalTitle(int index) {
        // Uses the same index scheme as getIntervalList, returning the matching interval text, or
        // an empty string for any other index.
        String title = "";
        switch (index) {
            case 0:
                title = getString(R.string.intrval1min);
                break;
            case 1:
                title = getString(R.string.intrval5min);
                break;
            case 2:
                title = getString(R.string.intrval1hr);
                break;
            case 3:
                title = getString(R.string.intrvalDaily);
                break;
            case 4:
                title = getString(R.string.intrvalWeek);
                break;
            case 5:
                title = getString(R.string.intrval1Month);
                break;
            case 6:
                title = getString(R.string.intrval6Month);
                break;
            case 7:
                title = getString(R.string.intrval1Year);
                break;
            case 8:
                title = getString(R.string.intrval2Year);
                break;
        }
        return title;
    }

    /**
     * Set the selected chartType on to the webVieew and the selected chartType on chartType Image button.
     *
     * @param index - Index of the chartType.
     */
    private void addChartType(int index) {
        // The dialog is dismissed before the icon lookup, so an index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException after it closes.
        dialog.dismiss();
        ImageView imageView = (ImageView) findViewById(R.id.imgCT_CC);
        imageView.setImageResource(chartType[index]);

        // Page names differ from the icon names: line maps to 'mountain', candlestick to 'candle',
        // bar to 'colored_bar'.
        switch (index) {
            case 0:
                webView.loadUrl("javascript:changeChartType('mountain')");
                break;
            case 1:
                webView.loadUrl("javascript:changeChartType('candle')");
                break;
            case 2:
                webView.loadUrl("javascript:changeChartType('colored_bar')");
                break;
        }
    }

    /**
     * Resets the header to defaults (candlestick icon, one-minute period, no overlay, volume off,
     * crosshair off) and then reloads the WebView, which reruns the about:blank, chart page and
     * loadData chain.
     */
    private void reInit() {
        ImageView imageView = (ImageView) findViewById(R.id.imgCT_CC);
        imageView.setImageResource(chartType[1]);

        TextView textView = (TextView) findViewById(R.id.tvPeriodCC);
        textView.setText(getString(R.string.one_m));

        textView = (TextView) findViewById(R.id.tvOverlayCC);
        textView.setText(getString(R.string.none));

        isVolume = false;
        if (isCrossHair) {
            // performClick sends the crosshair reset through onClick, so flag, icon and
            // setCrossHair change together while the old page is still loaded.
            findViewById(R.id.imgBtnCrosshairCC).performClick();
        }

        textView = (TextView) findViewById(R.id.tvVolumeCC);
        textView.setTextColor(ContextCompat.getColor(this, R.color.dull_gray));

        findViewById(R.id.imgBtnMoreCC).setEnabled(true);

        initWebView();
    }

    /**
     * Performing the selected action on the selected symbol.
     *
     * @param action - name of the action to be performed.
     */
    private void action(String action) {
        // Guest users of type "G" get the guest login dialog instead of trade or add; snapquote is
        // allowed for them.
        String clientType = StatVar.userType;
        if ((action.equals("trade") || action.equals("add")) && clientType.equals("G")) {
            new StatUI(this).showGuestLoginDialog();
            return;
        }

        switch (action) {
            case "add":
                // Add builds a new ESI_Master for the ids and passes the action name with the
                // security id to Action.
                ESI_Master master = new ESI_Master();
                int exId = master.getExchID(symObject.getExch());
                int segId = master.getSegID(symObject.getExch(), symObject.getSeg());

                new Action().action(exId, segId, symObject.getSecID(), action, this);
                break;
            case "trade":
                // Trade logs an event, stores the symbol back on the application object, then
                // starts PlaceOrder with the intent action "chart".
                StatMethod.sendEvent(this, "Chart", getString(R.string.trade));
                Intent intent = new Intent(this, PlaceOrder.class);
                intent.setAction("chart");

                if (symObject != null) {
                    MyApplication myApplication = (MyApplication) getApplication();
                    myApplication.setGetSetSymbol(symObject);
                }
                startActivity(intent);
                break;
            case "snapquote":
                // Snap quote opens the intent built by StatMethod and closes this chart screen.
                intent = StatMethod.snapQuote(this, symObject);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * JSInterface is interface between javascript in webView and this class.
     */
    private class JSInterface {
        /**
         * Kept so the callback can reach runOnUiThread on the hosting activity.
         */
        Context context;

        JSInterface(Context context) {
            this.context = context;
        }

        /**
         * Called from page script on a WebView background thread, so the text update is posted to
         * the UI thread; index 0 is open, 1 low, 2 close, 3 high, 4 time, and anything else is
         * only logged.
         */
        @JavascriptInterface
        public void updateValue(final int index, final String value) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (index) {
                        case 0:
                            ((TextView) findViewById(R.id.tvOpenCC)).setText(value);
                            break;
                        case 1:
                            ((TextView) findViewById(R.id.tvLowCC)).setText(value);
                            break;
                        case 2:
                            ((TextView) findViewById(R.id.tvCloseCC)).setText(value);
                            break;
                        case 3:
                            ((TextView) findViewById(R.id.tvHighCC)).setText(value);
                            break;
                        case 4:
                            ((TextView) findViewById(R.id.tvTime_CC)).setText(value);
                            break;
                        default:
                            Log.e(TAG, "value==" + value);
                            break;
                    }
                }
            });
        }
    }

    /**
     * MyWebViewClient extends WebViewClient.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // The page loads in two steps. initWebView loads about:blank, and when that finishes,
            // Url.chartHtmlUrl is loaded. Only the finish of that http page calls loadData, so
            // displayChart is never sent before the chart page has loaded. When any other URL
            // finishes, or no symbol is selected, nothing happens here.
            if (switcher == null) {
                return;
            }
            if (url.startsWith("http")) {
                // Both branches show the switcher's second child before the next load step.
                switcher.setDisplayedChild(1);
                loadData();
            } else if (url.equalsIgnoreCase("about:blank")) {
                switcher.setDisplayedChild(1);
                webView.loadUrl(Url.chartHtmlUrl);
            }
        }
    }

    /**
     * OHLCUpdate extends Thread.<br>
     * It sends the request to get the Open-High-Low-Close-time data from the server and on
     * response sets it on to the TextViews.
     */
    private class OHLCUpdate extends Thread {
        /**
         * urlArr holds the two strings from createRequestHeader, passed in order to postJsonUrl.
         */
        String[] urlArr;
        JSONObject respObject;

        /**
         * Builds the request body from exchange id, scrip code, segment id and an empty list, with
         * request code 129; a non-numeric scripId makes parseLong throw here.
         */
        public OHLCUpdate(String exch, String seg, String scripId) {
            ESI_Master ESI_Master = new ESI_Master();
            int exchId = ESI_Master.getExchID(exch);
            int segId = ESI_Master.getSegID(exch, seg);
            long scripCode = Long.parseLong(scripId);

            JSONObject object = new JSONObject();
            try {
                object.put("Exch", exchId);
                object.put("SecIdxCode", scripCode);
                object.put("Seg", segId);
                object.put("ScripIdLst", new JSONArray());
            } catch (Exception ignore) {
            }

            RequestHeader requestHeader = new RequestHeader();
            urlArr = requestHeader.createRequestHeader(129, object.toString(), Url.getChart());
        }

        @Override
        public void run() {
            super.run();
            try {
                // Waits one second before sending the request; an interrupt is reported and the
                // request still goes out.
                Thread.sleep(1000);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            HttpFetch http = new HttpFetch();
            String response = http.postJsonUrl(urlArr[0], urlArr[1]);
            try {
                // Start_Time is moved to the "Date" key and LTT is dropped; a bad response or a
                // missing Start_Time throws, is only logged, and leaves the text views unchanged.
                respObject = new JSONObject(response);
                String time = respObject.getString("Start_Time");

                respObject.remove("LTT");
                respObject.remove("Start_Time");
                respObject.put("Date", time);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (respObject == null) {
                            return;
                        }
                        // Fields are set in order, so a missing key stops all later fields and
                        // reports the error.
                        try {
                            ((TextView) findViewById(R.id.tvOpenCC))
                                    .setText(respObject.getString("Open"));
                            ((TextView) findViewById(R.id.tvLowCC))
                                    .setText(respObject.getString("Low"));
                            ((TextView) findViewById(R.id.tvCloseCC))
                                    .setText(respObject.getString("Close"));
                            ((TextView) findViewById(R.id.tvHighCC))
                                    .setText(respObject.getString("High"));
                            ((TextView) findViewById(R.id.tvTime_CC))
                                    .setText(respObject.getString("Date"));
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
