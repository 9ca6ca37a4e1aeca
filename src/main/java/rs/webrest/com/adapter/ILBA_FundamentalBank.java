/*
 * Shows bank fundamentals as a sectioned list. Each header comes from a key of the map, each row
 * label from that key's String array, and each value from the record in list with the largest
 * numeric date. Every row draws a small chart from one of ten JSONArrays, chosen by section and
 * row, in a WebView that loads a local HTML page and then calls its draw function. Tapping a row
 * stores its section and row, loads a larger chart into that row's detail WebView and refreshes
 * the list so only that row shows its detail panel. Tapping the same row again clears the
 * selection.
 */
package rs.webrest.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import rs.webrest.ar.R;
import rs.webrest.com.custom.SectionAdapter;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.global.StatMethod;

public class ILBA_FundamentalBank extends SectionAdapter {
    /**
     * Own copy of the records passed to the constructor; the values shown come from the one with
     * the largest date.
     */
    private ArrayList<GetSetFundamental> list;
    private TextView tvValueLF, item;
    private LinearLayout main, detail;
    /**
     * Section and row of the expanded row, or -1 when none is open; getRowView compares each row
     * against these to show or hide its detail panel.
     */
    private int section = -1, row = -1;
    private LayoutInflater inflater;
    private Activity context;
    /**
     * Maps header text to the row labels of that section; a LinkedHashMap keeps insertion order,
     * so headerList and section indexes follow the order the caller used.
     */
    private LinkedHashMap<String, String[]> map;
    private ArrayList<String> headerList;
    private DecimalFormat df = StatMethod.decimalFormat("#,##,##0.00");
    /**
     * Data for the large chart; the big WebView's onPageFinished reads this field when its page
     * loads, so it must be set before that page is loaded.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Array most recently chosen for a small chart in getRowView.
     */
    private JSONArray jsonArray2 = new JSONArray();
    private int min = -1;
    private int max = 0;
    /**
     * Ten chart data sets in the fixed order both switch blocks use: indexes 0 to 2 for section 0,
     * 3 and 4 for section 1, 5 and 6 for section 2, 7 to 9 for section 3.
     */
    private JSONArray[] jsonArrays;
    private int[] newArr;
    private WebView wvChartSF;
    private JSInterface myInterface;
    /**
     * Static, so it is shared by all instances; JSInterface lowers it by 100 on each call from
     * page script.
     */
    private static int timeout = 100;

    public ILBA_FundamentalBank(Activity context, LinkedHashMap<String, String[]> map, ArrayList<GetSetFundamental> list, JSONArray[] jsonArrays) {
        this.context = context;
        this.map = map;
        this.jsonArrays = jsonArrays;
        // Copies the caller's elements into a new list, so later adds or removes on the caller's
        // list do not change this adapter.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
        // Fixes section order to the map's key order, so section n shows the n-th key.
        headerList = new ArrayList<>(map.keySet());
        myInterface = new JSInterface(context);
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
        // Each count must not exceed the length of that section's label array, because getRowView
        // indexes the array by row; sections 0 and 3 onward have three rows, sections 1 and 2 have
        // two.
        int size;
        switch (section) {
            case 0:
                size = 3;
                break;
            case 1:
                size = 2;
                break;
            case 2:
                size = 2;
                break;
            default:
                size = 3;
                break;
        }
        return size;
    }

    @Override
    public Object getRowItem(int section, int row) {
        return null;
    }

    @Override
    protected int getRowInSection(int section) {
        return super.getRowInSection(section);
    }

    @Override
    public int getRowItemViewType(int section, int row) {
        return super.getRowItemViewType(section, row);
    }

    @Override
    public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;

        // Labels for this section, found through the header at the same index.
        final String[] list_detail = map.get(headerList.get(section));

        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(context.getResources().getLayout(R.layout.list_fundamental), null);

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
        holder.tvValueLF.setSelected(true);

        // Only the row matching the stored selection shows its detail panel; every other row,
        // including a recycled one that was open before, is set to GONE.
        if (this.section == section && this.row == row)
            holder.detail.setVisibility(View.VISIBLE);
        else
            holder.detail.setVisibility(View.GONE);

        // Finds the record with the largest integer date by a linear scan; for example, dates "5"
        // and "9" select the second. If list is empty or no date is above 0, the new empty record
        // is used; a date that is not an integer throws NumberFormatException.
        GetSetFundamental getSetFundamental = new GetSetFundamental();
        int maxValue = 0;
        for (int z = 0; z < list.size(); z++) {
            int listValue = Integer.parseInt(list.get(z).getDate());
            if (listValue > maxValue) {
                maxValue = listValue;
                getSetFundamental = list.get(z);
            }
        }

        // Each section and row pair sets both the value text and the chart data. Sections 0 to 2
        // show the raw value through String.valueOf, and section 3 formats it with df to two
        // decimals. A pair with no case keeps the array left in jsonArray2 by the previous call.
        switch (section) {
            case 0:
                switch (row) {
                    case 0:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getNetIntMargin()));
                        jsonArray2 = jsonArrays[0];
                        break;
                    case 1:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getGrossNPA()));
                        jsonArray2 = jsonArrays[1];
                        break;
                    case 2:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getNetNPA()));
                        jsonArray2 = jsonArrays[2];
                        break;
                }
                break;
            case 1:
                switch (row) {
                    case 0:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getNetProf()));
                        jsonArray2 = jsonArrays[3];
                        break;
                    case 1:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getLoanGrowth()));
                        jsonArray2 = jsonArrays[4];
                        break;
                }
                break;
            case 2:
                switch (row) {
                    case 0:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getProvision()));
                        jsonArray2 = jsonArrays[5];
                        break;
                    case 1:
                        holder.tvValueLF.setText(String.valueOf(getSetFundamental.getPreProvision()));
                        jsonArray2 = jsonArrays[6];
                        break;
                }

                break;
            case 3:
                switch (row) {
                    case 0:
                        holder.tvValueLF.setText(df.format(getSetFundamental.getSalesGrowth()));
                        jsonArray2 = jsonArrays[7];
                        break;
                    case 1:
                        holder.tvValueLF.setText(df.format(getSetFundamental.getEbidta()));
                        jsonArray2 = jsonArrays[8];
                        break;
                    case 2:
                        holder.tvValueLF.setText(df.format(getSetFundamental.getNetProGrowth()));
                        jsonArray2 = jsonArrays[9];
                        break;
                }

                break;
        }

        // The chart reloads only when this data differs from what the WebView already shows.
        loadSmallChart(holder.webview, jsonArray2);
        return rowView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // Declares one header view type per section, while getSectionHeaderItemViewType returns
        // only 0 or 1.
        return numberOfSections();
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // Alternates by section parity; for example, section 3 gives 1.
        return section % 2;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Headers reuse the recycled view and only replace the title text.
        if (convertView == null)
            convertView = inflater.inflate(context.getResources().getLayout(R.layout.list_header_fundamental), null);

        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(headerList.get(section));
        return convertView;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int newItemPosition, int newRowPosition, long id) {
        super.onRowItemClick(parent, view, newItemPosition, newRowPosition, id);

        // Tapping the open row collapses it by clearing the stored selection.
        if (this.section == newItemPosition && this.row == newRowPosition) {
            this.section = -1;
            this.row = -1;

            notifyDataSetChanged();
        } else {
            GetSetFundamental getSetFundamental = new GetSetFundamental();
            int maxValue = 0;
            for (int z = 0; z < list.size(); z++) {
                int listValue = Integer.parseInt(list.get(z).getDate());
                if (listValue > maxValue) {
                    maxValue = listValue;
                    getSetFundamental = list.get(z);
                }
            }

            // Chooses the large chart data with the same index layout as getRowView; a pair with
            // no case keeps the earlier jsonArray.
            switch (newItemPosition) {
                case 0:
                    switch (newRowPosition) {
                        case 0:
                            jsonArray = jsonArrays[0];
                            break;
                        case 1:
                            jsonArray = jsonArrays[1];
                            break;
                        case 2:
                            jsonArray = jsonArrays[2];
                            break;
                    }
                    break;
                case 1:
                    switch (newRowPosition) {
                        case 0:
                            jsonArray = jsonArrays[3];
                            break;
                        case 1:
                            jsonArray = jsonArrays[4];
                            break;
                    }
                    break;
                case 2:
                    switch (newRowPosition) {
                        case 0:
                            jsonArray = jsonArrays[5];
                            break;
                        case 1:
                            jsonArray = jsonArrays[6];
                            break;
                    }
                    break;
                case 3:
                    switch (newRowPosition) {
                        case 0:
                            jsonArray = jsonArrays[7];
                            break;
                        case 1:
                            jsonArray = jsonArrays[8];
                            break;
                        case 2:
                            jsonArray = jsonArrays[9];
                            break;
                    }
                    break;
            }

            // Do not expand the row when all five values are zero
            try {
                // If the array has fewer than five entries or an entry lacks "frequency", the
                // JSONException is reported and the row still expands; only five values that are
                // all exactly 0 stop it.
                double steady = -1, ovsold = -1, floor = -1, keepUp = -1, ovsold1 = -1;
                steady = jsonArray.getJSONObject(0).getDouble("frequency");
                ovsold = jsonArray.getJSONObject(1).getDouble("frequency");
                floor = jsonArray.getJSONObject(2).getDouble("frequency");
                keepUp = jsonArray.getJSONObject(3).getDouble("frequency");
                ovsold1 = jsonArray.getJSONObject(4).getDouble("frequency");

                if (steady == 0 && ovsold == 0 && floor == 0 && keepUp == 0 && ovsold1 == 0)
                    return;
            } catch (JSONException e) {
                StatMethod.sendCrashlytics(e);
            }

            // Stored before notifyDataSetChanged, so the refresh shows this row's detail panel.
            this.section = newItemPosition;
            this.row = newRowPosition;

            // The large chart WebView sits inside the tapped row, so it is looked up from view
            // rather than parent.
            wvChartSF = (WebView) view.findViewById(R.id.wvChartSF);

            wvChartSF.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            // A blank page first removes any chart left from an earlier selection before the new
            // page loads.
            wvChartSF.loadUrl("about:blank");

            WebSettings webSettings = wvChartSF.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            wvChartSF.setClickable(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            wvChartSF.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Calls the page's draw function with the JSON text of jsonArray and the
                    // numbers 300 and 150; the field is read when the page finishes, not when the
                    // client is created.
                    wvChartSF.loadUrl("javascript:draw(" + String.valueOf(jsonArray) + ",300,150)");
                }
            });

            // Consuming long clicks and turning long-click off keep the WebView from acting on
            // long presses over the chart.
            wvChartSF.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            wvChartSF.setLongClickable(false);

            // The chart page is loaded last, so the client set above is already in place when
            // onPageFinished fires.
            wvChartSF.loadUrl("file:///android_asset/html/fundamental_big.html");

            // Rebinds the rows so the new selection's detail panel appears and any earlier one
            // hides.
            notifyDataSetChanged();
        }
    }

    private void loadSmallChart(WebView webview, final JSONArray jsonArray2) {
        Arrays.toString(newArr);

        // Skip reloading when the chart already shows this data
        Object tagObj = webview.getTag();
        // The tag holds the JSON text last drawn; comparing strings lets a rebound or recycled row
        // with the same data skip the reload.
        if (tagObj != null && tagObj.toString().equals(jsonArray2.toString()))
            return;

        // Stored before loading, so the next bind with the same array returns early.
        webview.setTag(jsonArray2.toString());

        webview.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
        webview.loadUrl("about:blank");

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Exposes myInterface to page script under the name Android, so the chart page can call
        // updateValue.
        webview.addJavascriptInterface(myInterface, "Android");

        webview.setClickable(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses the array captured for this call, so each WebView draws its own data even
                // after the jsonArray2 field changes for another row.
                view.loadUrl("javascript:draw(" + String.valueOf(jsonArray2) + ")");
            }
        });

        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webview.setLongClickable(false);

        webview.loadUrl("file:///android_asset/html/fundamental_small.html");
    }

    /**
     * Linear scan from the first element; for example, {3, 7, 2} gives 7. An empty array throws
     * ArrayIndexOutOfBoundsException at inputArray[0].
     */
    public static int getMax(int[] inputArray) {
        int maxValue = inputArray[0];
        for (int i = 1; i < inputArray.length; i++) {
            if (inputArray[i] > maxValue) {
                maxValue = inputArray[i];
            }
        }
        return maxValue;
    }

    /**
     * Same scan as getMax but keeps the smallest element; for example, {3, 7, 2} gives 2. It also
     * needs at least one element.
     */
    public static int getMin(int[] inputArray) {
        int minValue = inputArray[0];
        for (int i = 1; i < inputArray.length; i++) {
            if (inputArray[i] < minValue) {
                minValue = inputArray[i];
            }
        }
        return minValue;
    }

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private TextView item, tvValueLF;
        private LinearLayout main, detail;
        private WebView webview;
    }

    private class JSInterface {
        Context myContext;

        JSInterface(Context context) {
            myContext = context;
        }

        /**
         * Runs on a WebView thread when page script calls it; it logs the value and posts the
         * decrement of the shared timeout to the UI thread through the Activity.
         */
        @JavascriptInterface
        public void updateValue(final String value) {
            Log.e("updateValue", value);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    timeout = timeout - 100;
                }
            });
        }

    }
}
