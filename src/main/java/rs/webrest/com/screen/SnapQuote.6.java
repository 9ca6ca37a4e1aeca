package rs.webrest.com.screen;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import rs.webrest.com.custom.HeaderListView;
import rs.webrest.com.getset.GetSetShareHolding;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Activity with a fundamentals panel: four tabs (overview, key ratio, P&L, share holding) and,
 * under P&L, a standalone/consolidated switch. Each tab handler sets the state of every tab
 * itself, so a new tab must be added to all of them.
 */
public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Six rows, one per share holding category. Index i matches shareHoldLabel[i] in
     * callShareHolding, and llArray[i] is the row holding nameArray[i].
     */
    private TextView[] nameArray = new TextView[6];
    private LinearLayout[] llArray = new LinearLayout[6];
    private HeaderListView hlvList;
    private ListView lvStandAloneF;
    private LinearLayout llShareHoldF;
    private RelativeLayout rlOverviewF, rlKeyRatioF, rlPnLF, rlConsolidatedF, rlStandaloneF, rlShareHoldF;
    private WebView wvDonoutF;
    private JSONArray shareHoldArray;
    /**
     * DecimalFormat keeps only the last grouping size, so this groups by three: 1234567 formats as
     * "1,234,567". There are no fraction digits, so values round to whole numbers (HALF_EVEN).
     */
    private DecimalFormat df2 = new DecimalFormat("#,##,###");
    private TextView tvLoadSF, tvDateSF;
    private TextView value1, value2, value3, value4, value5, value6, value7;
    private View view;

    /**
     * Binds the panel under the given root and wires the tab listeners. The listeners look views
     * up through this parameter, which hides the field of the same name. Any exception is only
     * logged, so views bound after the failing line stay null.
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
            // Overview requests key ratio data each time it is selected, not only the first time.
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
                    getKeyRatioData(view);
                }
            });
            // The key ratio tab only switches visibility and sends no request.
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
            // P&L shows both the key header and the P&L header, then always resets to standalone.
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
                    // Runs the standalone handler at once, so every visit to P&L sends a
                    // standalone request, even if consolidated was chosen last.
                    rlStandaloneF.performClick();
                }
            });
            // A new share holding request is sent on every selection of this tab.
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
                    // Standalone passes 3002 and consolidated 3003. These must stay distinct so
                    // each sub-tab gets its own data.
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
            // Runs the overview handler right away, so the panel opens on overview and its request
            // is sent while binding. The loading text is set up after this call.
            rlOverviewF.performClick();
            tvLoadSF = view.findViewById(R.id.tvLoadSF);
            tvLoadSF.setText(getString(R.string.stdLoad));
            tvLoadSF.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Fetches share holding, fills the six rows and draws the donut chart. Request and parse
     * failures are logged, not rethrown.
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
                    // A null response returns with the loading text still visible.
                    if (jsonArray == null) {
                        return;
                    }
                    try {
                        // The loader is hidden before parsing, so it stays hidden even if parsing
                        // below fails.
                        tvLoadSF.setVisibility(View.GONE);
                        JsonReader jsonReader = new JsonReader();
                        ArrayList<GetSetShareHolding> shareHoldingArrayList = jsonReader.fetchShareHold(jsonArray);
                        ArrayList<Double> shareHoldPer = new ArrayList<>();
                        ArrayList<Double> shareHoldTot = new ArrayList<>();
                        // An empty list throws here. The exception is caught below, and the rows
                        // and chart are left unchanged.
                        GetSetShareHolding getSetShareHolding = shareHoldingArrayList.get(0);
                        // The order must match both lists below and the rows. Index i pairs the
                        // label, percentage and total.
                        String[] shareHoldLabel = {"Total Foreign", "Total Institutions", "Total Govt Holding"
                                , "Total Non Promoter Corporate Holding", "Total Promoters", "Total Public & Others"};
                        // If a getter's value cannot become a Double, the handler stops here and
                        // nothing below runs.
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
                            // The total is divided by 100000 to show lakhs. For example,
                            // 12345678900 gives 123456.789, which shows as "123,457 L". The
                            // percentage is printed as Double.toString gives it, so 50 shows as
                            // "50.0%".
                            nameArray[i].setText(shareHoldLabel[i] + " - " + df2.format(shareHoldTot.get(i) / 100000.0) + " L (" + shareHoldPer.get(i) + "%)");
                        }
                        // Rebuilt on each response. onPageFinished reads this field when the page
                        // finishes loading, so a newer response that replaces it first changes
                        // what gets drawn.
                        shareHoldArray = new JSONArray();
                        for (int i = 0; i < shareHoldPer.size(); ++i) {
                            JSONObject shareHoldObj = new JSONObject();
                            // A failure here drops only this entry, and the remaining entries are
                            // still added.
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
                        // drawChart is called through a javascript: URL, which needs JavaScript
                        // enabled.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        // Set before the chart page is loaded, so that load calls onPageFinished
                        // below. It fires on each load that finishes while this client is set.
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
                    // Only printed. The loading text stays visible and the rows keep their earlier
                    // values.
                    volleyError.printStackTrace();
                }
            });
            addToRequestQueue(volleyRequestJsonArray);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


}
