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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.global.StatMethod;

/**
 * Profit and loss items of a company, one row per series: the latest year's value with a small
 * chart; tapping a row opens a larger chart beneath it. Type 1 is the bank layout (nine series:
 * NII, expenses, other income, PBT, net profit, book value, EPS, interest earned, interest),
 * type 0 the others (eight series: total income, total expenses, net profit, depreciation,
 * interest, PBT, book value, face value). jsonArrays holds the series in that order, each a list
 * of {letter: year, frequency: value}.
 */
public class ILBA_PnL extends BaseAdapter {
    private Activity context;
    private ArrayList<GetSetFundamental> list;
    private ListView listView;
    private int type;
    private JSONArray[] jsonArrays;
    private String[] labels;
    private LayoutInflater inflater;
    private DecimalFormat df = new DecimalFormat("#,##,##0.00");
    /**
     * The latest year's entry; its fields give the row values.
     */
    private GetSetFundamental latest = new GetSetFundamental();
    /**
     * Position of the expanded row; -1 means none.
     */
    private int openPos = -1;

    public ILBA_PnL(Activity context, ArrayList<GetSetFundamental> list, ListView listView, int type, JSONArray[] jsonArrays) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        this.type = type;
        this.jsonArrays = jsonArrays;

        inflater = LayoutInflater.from(context);
        labels = context.getResources().getStringArray(type == 1 ? R.array.pnlBankArr : R.array.pnlArr);

        // Dates are yyyyMM numbers; the largest is the latest year.
        int maxDate = 0;
        for (GetSetFundamental obj : this.list) {
            try {
                int date = Integer.parseInt(obj.getDate());
                if (date > maxDate) {
                    maxDate = date;
                    latest = obj;
                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(view, position);
            }
        });
    }

    @Override
    public int getCount() {
        return Math.min(jsonArrays.length, labels.length);
    }

    @Override
    public Object getItem(int position) {
        return jsonArrays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private double getValue(int position) {
        if (type == 1) {
            switch (position) {
                case 0: return latest.getNii();
                case 1: return latest.getExpenses();
                case 2: return latest.getOthInc();
                case 3: return latest.getProBefTax();
                case 4: return latest.getNetPro();
                case 5: return latest.getBookVal2();
                case 6: return latest.getEps2();
                case 7: return latest.getIntEarned();
                default: return latest.getInterest();
            }
        } else {
            switch (position) {
                case 0: return latest.getTotalIncome();
                case 1: return latest.getTotlaExp();
                case 2: return latest.getNetPro();
                case 3: return latest.getDepreciation();
                case 4: return latest.getInterest();
                case 5: return latest.getProBefTax();
                case 6: return latest.getBookVal2();
                default: return latest.getFaceVal();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_pnl, parent, false);
            holder.tvItem = (TextView) convertView.findViewById(R.id.tvItemLPL);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tvValueLPL);
            holder.wvSmall = (WebView) convertView.findViewById(R.id.wvSmallChartLPL);
            holder.llDetail = convertView.findViewById(R.id.llDetailLPL);
            holder.wvBig = (WebView) convertView.findViewById(R.id.wvChartLPL);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvItem.setText(labels[position]);
        holder.tvValue.setText(df.format(getValue(position)));

        loadChart(holder.wvSmall, jsonArrays[position], "file:///android_asset/html/fundamental_small.html", "");

        if (openPos == position) {
            holder.llDetail.setVisibility(View.VISIBLE);
            loadChart(holder.wvBig, jsonArrays[position], "file:///android_asset/html/fundamental_big.html", ",300,150");
        } else {
            holder.llDetail.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Tapping the open row closes it; any other row opens unless its series is all zeros.
     */
    private void onRowClick(View view, int position) {
        if (openPos == position) {
            openPos = -1;
            notifyDataSetChanged();
            return ;
        }

        JSONArray series = jsonArrays[position];
        boolean allZero = true;
        try {
            for (int i = 0; i < series.length(); i++) {
                if (series.getJSONObject(i).getDouble("frequency") != 0) {
                    allZero = false;
                    break;
                }
            }
        } catch (JSONException e) {
            StatMethod.sendCrashlytics(e);
            allZero = false;
        }
        if (allZero)
            return ;

        openPos = position;
        notifyDataSetChanged();
        listView.setSelection(position);
    }

    /**
     * Loads a chart page into the WebView and draws the series once the page is loaded. A view
     * already showing this series is left alone.
     */
    private void loadChart(WebView webview, final JSONArray series, String page, final String size) {
        String tag = page + series.toString();
        Object tagObj = webview.getTag();
        if (tagObj != null && tagObj.toString().equals(tag))
            return ;
        webview.setTag(tag);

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
                view.loadUrl("javascript:draw(" + String.valueOf(series) + size + ")");
            }
        });

        webview.loadUrl(page);
    }

    private class ViewHolder {
        TextView tvItem, tvValue;
        View llDetail;
        WebView wvSmall, wvBig;
    }
}
