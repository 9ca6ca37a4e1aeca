package rs.webrest.com.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import rs.webrest.ar.R;
import rs.webrest.com.custom.SectionAdapter;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.global.StatMethod;

/**
 * Sectioned list of the fundamentals of a company that is not a bank: key financial, return,
 * turnover and profitability ratios and growth. Each row shows the latest value of one ratio with
 * a small chart, and tapping a row expands a larger chart beneath it. Section headers are the map
 * keys in insertion order.
 */
public class ILBA_SEFundamental extends SectionAdapter {
    /**
     * Rows per section; they must agree with the row labels of each header and with jsonArrays.
     */
    private static final int[] ROWS = {3, 3, 5, 5, 3};

    private ArrayList<GetSetFundamental> list;
    /**
     * Identifies the single expanded row; -1 for both means no row is expanded.
     */
    private int section = -1, row = -1;
    private LayoutInflater inflater;
    private Activity context;
    private LinkedHashMap<String, String[]> map;
    private ArrayList<String> headerList;
    private DecimalFormat df = StatMethod.decimalFormat("#,##,##0.00");
    private JSONArray jsonArray = new JSONArray();
    private JSONArray[] jsonArrays;
    /**
     * The entry with the latest date; its fields give the row values.
     */
    private GetSetFundamental latest = new GetSetFundamental();

    /**
     * jsonArrays holds nineteen chart data sets in section/row order: section 0 (key financial
     * ratios) uses 0-2, section 1 (return ratios) 3-5, section 2 (turnover ratios) 6-10, section 3
     * (profitability ratios) 11-15 and section 4 (growth) 16-18. The list is copied, so later
     * changes to the caller's list do not reach this adapter.
     */
    public ILBA_SEFundamental(Activity context, LinkedHashMap<String, String[]> map, ArrayList<GetSetFundamental> list, JSONArray[] jsonArrays) {
        this.context = context;
        this.map = map;
        this.jsonArrays = jsonArrays;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
        headerList = new ArrayList<>(map.keySet());

        // The largest date (yyyyMM) is the latest year. Entries whose date does not parse are
        // skipped.
        int maxValue = 0;
        for (int z = 0; z < this.list.size(); z++) {
            try {
                int listValue = Integer.parseInt(this.list.get(z).getDate());
                if (listValue > maxValue) {
                    maxValue = listValue;
                    latest = this.list.get(z);
                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
    }

    @Override
    public int numberOfSections() {
        return map.size();
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int numberOfRows(int section) {
        return section < ROWS.length ? ROWS[section] : 0;
    }

    @Override
    public Object getRowItem(int section, int row) {
        return jsonArrays[seriesIndex(section, row)];
    }

    /**
     * Position of a section's row in jsonArrays.
     */
    private int seriesIndex(int section, int row) {
        int index = row;
        for (int i = 0; i < section; i++)
            index += ROWS[i];
        return index;
    }

    /**
     * The latest value of the ratio shown in a row.
     */
    private double getValue(int section, int row) {
        switch (seriesIndex(section, row)) {
            case 0: return latest.getDeptEqRatio();
            case 1: return latest.getLongTermDEQ();
            case 2: return latest.getCurrRatio();
            case 3: return latest.getPayout();
            case 4: return latest.getRoce();
            case 5: return latest.getRonw();
            case 6: return latest.getFixedAsst();
            case 7: return latest.getInventory();
            case 8: return latest.getDebtor();
            case 9: return latest.getTotalAsst();
            case 10: return latest.getInterestCovR();
            case 11: return latest.getPbidtm();
            case 12: return latest.getPbitm();
            case 13: return latest.getPbdtm();
            case 14: return latest.getCashProMar();
            case 15: return latest.getAdjNetPro();
            case 16: return latest.getSalesGrowth();
            case 17: return latest.getEbidta();
            default: return latest.getNetProGrowth();
        }
    }

    @Override
    public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;

        // The label array for this header needs at least numberOfRows(section) entries.
        final String[] list_detail = map.get(headerList.get(section));

        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_fundamental, parent, false);

            holder.item = (TextView) rowView.findViewById(R.id.tvItemLF);
            holder.main = (LinearLayout) rowView.findViewById(R.id.llMain);
            holder.detail = (LinearLayout) rowView.findViewById(R.id.llDetail);
            holder.tvValueLF = (TextView) rowView.findViewById(R.id.tvValueLF);
            holder.webview = (WebView) rowView.findViewById(R.id.wvSmallChartLF);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.main.setTag(row);
        holder.item.setText(list_detail[row]);
        holder.tvValueLF.setText(df.format(getValue(section, row)));
        holder.tvValueLF.setSelected(true);

        // Recycled views may carry an open detail panel, so both branches set visibility.
        if (this.section == section && this.row == row) {
            holder.detail.setVisibility(View.VISIBLE);
            loadBigChart((WebView) rowView.findViewById(R.id.wvChartSF), jsonArrays[seriesIndex(section, row)]);
        } else
            holder.detail.setVisibility(View.GONE);

        loadSmallChart(holder.webview, jsonArrays[seriesIndex(section, row)]);
        return rowView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return numberOfSections();
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        return section % 2;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_header_fundamental, parent, false);

        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(headerList.get(section));
        return convertView;
    }

    /**
     * Tapping the expanded row collapses it. Tapping any other row expands it with its large
     * chart, unless its chart data is all zeros.
     */
    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int newItemPosition, int newRowPosition, long id) {
        super.onRowItemClick(parent, view, newItemPosition, newRowPosition, id);

        if (this.section == newItemPosition && this.row == newRowPosition) {
            this.section = -1;
            this.row = -1;
            notifyDataSetChanged();
            return;
        }

        jsonArray = jsonArrays[seriesIndex(newItemPosition, newRowPosition)];

        // Do not expand the row when every value is zero
        boolean allZero = true;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getDouble("frequency") != 0) {
                    allZero = false;
                    break;
                }
            }
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
            allZero = false;
        }
        if (allZero)
            return;

        this.section = newItemPosition;
        this.row = newRowPosition;

        // The large chart lives inside the tapped row's own view.
        loadBigChart((WebView) view.findViewById(R.id.wvChartSF), jsonArray);

        // Rebinding lets getRowView open the detail panel for the new selection and close every
        // other one.
        notifyDataSetChanged();
    }

    /**
     * Loads the small chart page into a row's WebView and draws the series once the page has
     * finished loading. A view already showing this series is left alone.
     */
    private void loadSmallChart(WebView webview, final JSONArray series) {
        Object tagObj = webview.getTag();
        if (tagObj != null && tagObj.toString().equals(series.toString()))
            return;
        webview.setTag(series.toString());

        webview.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webview.setClickable(false);
        webview.setLongClickable(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:draw(" + String.valueOf(series) + ")");
            }
        });
        webview.loadUrl("file:///android_asset/html/fundamental_small.html");
    }

    /**
     * Loads the large chart page into a row's detail WebView when it is not already showing
     * this series.
     */
    private void loadBigChart(WebView webview, final JSONArray data) {
        if (String.valueOf(data).equals(webview.getTag()))
            return;
        webview.setTag(String.valueOf(data));
        webview.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webview.setClickable(false);
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The data array is inlined as a JavaScript literal, followed by width 300 and
                // height 150.
                if (url.startsWith("file:"))
                    view.loadUrl("javascript:draw(" + String.valueOf(data) + ",300,150)");
            }
        });
        webview.loadUrl("file:///android_asset/html/fundamental_big.html");
    }

    private class ViewHolder {
        private TextView item, tvValueLF;
        private LinearLayout main, detail;
        private WebView webview;
    }
}
