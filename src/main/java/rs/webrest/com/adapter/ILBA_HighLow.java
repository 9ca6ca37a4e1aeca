/*
 * Lists stocks at a high or low with symbol, volume, last price, percentage change, a period label
 * and a star, and lets one row at a time expand to show action buttons. The adapter is its own
 * click listener: taps on the row body toggle which position is expanded and redraw, while taps on
 * the trade, add, quotes and chart buttons broadcast the tapped position under the "HighLow"
 * action with a type naming the button. getView stores each row's position in the tags of the
 * symbol view and the buttons on every bind, which is how onClick learns the position. The isHigh
 * flag only chooses the colour of the period label.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetHighLow;
import rs.webrest.com.global.StatMethod;

public class ILBA_HighLow extends BaseAdapter implements View.OnClickListener {

    private ArrayList<GetSetHighLow> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * df formats the last price and dfPC the percentage change; both come from
     * StatMethod.decimalFormat(false).
     */
    private DecimalFormat df, dfPC;
    /**
     * Scrolled to the tapped row after an expand or collapse.
     */
    private ListView listView;
    private boolean isHigh = false;
    /**
     * Position of the expanded row, or -1 when none is expanded; it is a position, so after
     * datasetChange the same position stays expanded whatever item now sits there.
     */
    private int open = -1;

    public ILBA_HighLow(Context context, ArrayList<GetSetHighLow> list, boolean isHigh, ListView listView) {
        this.context = context;
        this.list = new ArrayList<GetSetHighLow>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
        df = StatMethod.decimalFormat(false);
        this.listView = listView;
        this.isHigh = isHigh;
        dfPC = StatMethod.decimalFormat(false);
    }

    public void datasetChange(ArrayList<GetSetHighLow> list) {
        // Swaps in a new copy of the given list rather than refilling the old one, so a list got
        // earlier from getList no longer tracks what is shown.
        this.list = new ArrayList<GetSetHighLow>(list.size());
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<GetSetHighLow> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view = convertView;
        // Listeners are attached only when a row is inflated; recycled rows keep them, since the
        // adapter itself is the listener.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_highlow, null);
            view = convertView;

            holder.symbol = (TextView) convertView.findViewById(R.id.tvSymNameLHL);
            holder.volume = (TextView) convertView.findViewById(R.id.tvVolLHL);
            holder.last = (TextView) convertView.findViewById(R.id.tvLastLHL);
            holder.pChange = (TextView) convertView.findViewById(R.id.tvPercChngLHL);
            holder.indicator = (TextView) convertView.findViewById(R.id.tvIndiLHL);
            holder.time = (TextView) convertView.findViewById(R.id.tvTimeLHL);

            holder.tvTradeHL = (TextView) convertView.findViewById(R.id.tvTradeN);
            holder.tvAddHL = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesHL = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartHL = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.llMainHL = (RelativeLayout) convertView.findViewById(R.id.llMainN);
            holder.llMainClickHL = (LinearLayout) convertView.findViewById(R.id.llMainClickHL);

            holder.imgStarHL = (ImageView) convertView.findViewById(R.id.imgStarHL);


            holder.llMainClickHL.setOnClickListener(ILBA_HighLow.this);

            holder.tvTradeHL.setOnClickListener(ILBA_HighLow.this);
            holder.tvAddHL.setOnClickListener(ILBA_HighLow.this);
            holder.tvQuotesHL.setOnClickListener(ILBA_HighLow.this);
            holder.tvChartHL.setOnClickListener(ILBA_HighLow.this);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Set on every bind because a recycled row may now hold another position; onClick reads
        // these tags.
        holder.symbol.setTag(i);
        holder.tvTradeHL.setTag(i);
        holder.tvAddHL.setTag(i);
        holder.tvQuotesHL.setTag(i);
        holder.tvChartHL.setTag(i);

        // Only the row at open gets the dark background and visible action bar; every other row is
        // collapsed, so a recycled row never keeps a previous expansion.
        if (open == i) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainHL.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainHL.setVisibility(View.GONE);
        }

        GetSetHighLow item = list.get(i);
        if (item.isStar()) {
            holder.imgStarHL.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarHL.setVisibility(View.GONE);
        }
        holder.symbol.setText(item.getSymbol());
        holder.volume.setText(item.getVolume() + " shares");
        holder.time.setText(item.getTime());

        holder.last.setText(df.format(item.getLtp()));
        holder.pChange.setText(dfPC.format(item.getpChng()) + " %");
        holder.time.setText(item.getTime());
        // A change of exactly zero counts as a gain and is shown green.
        if (item.getpChng() < 0) {
            holder.pChange.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.pChange.setTextColor(ContextCompat.getColor(context, R.color.green));
        }

        holder.symbol.setSelected(true);
        holder.volume.setSelected(true);
        holder.last.setSelected(true);
        holder.pChange.setSelected(true);
        holder.indicator.setSelected(true);
        // Codes 0, 1, 2, 4 and 52 map to the labels below; any other code leaves the label empty.
        String tmp = "";
        switch (item.getIndicator()) {
            case 0:
                tmp = "Day";
                break;
            case 1:
                tmp = "1 Week";
                break;
            case 2:
                tmp = "2 Week";
                break;
            case 4:
                tmp = "1 Month";
                break;
            case 52:
                tmp = "52 Week";
                break;
        }
        holder.indicator.setText(tmp);
        // Colour follows the list type, not the item: green for highs, red for lows.
        if (isHigh) {
            holder.indicator.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            holder.indicator.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        return view;
    }


    private class ViewHolder {
        TextView symbol, last, pChange, indicator, volume, time;
        TextView highLow;
        TextView tvTradeHL, tvAddHL, tvQuotesHL;
        ImageButton tvChartHL;
        RelativeLayout llMainHL;
        LinearLayout llMainClickHL;
        ImageView imgStarHL;
    }

    @Override
    public void onClick(View v) {
        int pos;
        switch (v.getId()) {
            case R.id.llMainClickHL:
                // The tapped view is the row's click layout, so the position is read from the
                // symbol view inside it. Tapping the open row collapses it; tapping another moves
                // the expansion there, e.g. open 2 and a tap on row 5 makes open 5.
                pos = (int) v.findViewById(R.id.tvSymNameLHL).getTag();
                // Toggle the expanded row
                if (open == pos) {
                    open = -1;
                } else {
                    open = pos;
                }
                notifyDataSetChanged();
                // Scrolls so the toggled row stays in view after the redraw.
                listView.setSelection(pos);

                break;

            // Each button case reads the position from the button's own tag and broadcasts it;
            // receivers tell the buttons apart by the "type" extra.
            case R.id.tvTradeN:
                pos = (int) v.getTag();
                context.sendBroadcast(new Intent("HighLow").putExtra("type", "trade").putExtra("pos", pos));
                break;

            case R.id.tvAddN:
                pos = (int) v.getTag();
                context.sendBroadcast(new Intent("HighLow").putExtra("type", "add").putExtra("pos", pos));
                break;

            case R.id.tvQuotesN:
                pos = (int) v.getTag();
                context.sendBroadcast(new Intent("HighLow").putExtra("type", "snapQuote").putExtra("pos", pos));
                break;

            case R.id.tvChartLW1:
                pos = (int) v.getTag();
                context.sendBroadcast(new Intent("HighLow").putExtra("type", "chart").putExtra("pos", pos));
                break;
        }
    }

}
