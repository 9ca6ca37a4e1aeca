/*
 * Backs a ListView of symbols with exchange, last price, percent change and a current level. Each
 * row hides an action bar of trade, add, quote and chart buttons. getView reuses rows through a
 * ViewHolder stored in the row's tag and writes the position into the tags of the symbol text and
 * every action button. onClick reads those tags. A header tap toggles the single open index and
 * redraws the list, and an action tap broadcasts "ResistanceSupport" with a type and the position.
 * Receivers map that position back to the list this adapter holds, which datasetChange replaces.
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
import rs.webrest.com.getset.GetSetResistanceSupport;
import rs.webrest.com.global.StatMethod;

/**
 * A single listener instance serves every row, so rows are told apart only by the position tags
 * written in getView.
 */
public class ILBA_ResistanceSupport extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private ArrayList<GetSetResistanceSupport> list;
    private Context context;
    private ListView listView;
    // Position of the row whose action bar is expanded, -1 if none
    private int open = -1;
    private DecimalFormat df, dfPC;


    /**
     * The items are copied, so the caller's list can change without affecting the rows until
     * datasetChange is called.
     */
    public ILBA_ResistanceSupport(Context context, ArrayList<GetSetResistanceSupport> list, ListView listView) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
        // df prints the current level with at least one integer digit and exactly two decimals:
        // 1234.5 shows "1234.50" and 0.456 shows "0.46".
        df = new DecimalFormat("#0.00");
        // dfPC formats the percent change column.
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Swaps in a copy of the new list and redraws. The open index survives, so the same position
     * stays expanded when it still exists.
     */
    public void datasetChange(ArrayList<GetSetResistanceSupport> list_News) {
        this.list = new ArrayList<GetSetResistanceSupport>(list_News.size());
        list.addAll(list_News);
        notifyDataSetChanged();
    }

    /**
     * Hands out the internal list itself; broadcast positions index into it.
     */
    public ArrayList<GetSetResistanceSupport> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Ids equal positions, so they do not stay attached to an item across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Builds or reuses one row. Positions are retagged on every call because a recycled view still
     * holds the tags of its previous row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_symbol_breachingrs, null);
            holder.symname = (TextView) convertView.findViewById(R.id.tvsymNameLSB);
            holder.ltp = (TextView) convertView.findViewById(R.id.tvLtpLSB);
            holder.per_change = (TextView) convertView.findViewById(R.id.percentChangeSB);
            holder.currentSelected = (TextView) convertView.findViewById(R.id.tvCurrentSelectedLSB);
            holder.exchange = (TextView) convertView.findViewById(R.id.exchSB);
            holder.tvTradeRS = (TextView) convertView.findViewById(R.id.tvTradeN);
            holder.tvAddRS = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesRS = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartRS = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.llMainRS = (RelativeLayout) convertView.findViewById(R.id.llMainN);
            holder.llMainClickRS = (LinearLayout) convertView.findViewById(R.id.llMainClickRS);
            holder.imgStarRNS = (ImageView) convertView.findViewById(R.id.imgStarRNS);

            // Listeners are set only when a view is first inflated; recycled views keep them.
            holder.llMainClickRS.setOnClickListener(this);
            holder.tvTradeRS.setOnClickListener(this);
            holder.tvAddRS.setOnClickListener(this);
            holder.tvQuotesRS.setOnClickListener(this);
            holder.tvChartRS.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.symname.setTag(position);
        holder.tvTradeRS.setTag(position);
        holder.tvAddRS.setTag(position);
        holder.tvQuotesRS.setTag(position);
        holder.tvChartRS.setTag(position);

        // The expanded look is applied to the open row and reset on all others, undoing state a
        // recycled view may carry.
        if (open == position) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainRS.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainRS.setVisibility(View.GONE);
        }

        GetSetResistanceSupport getSetResistanceSupport = list.get(position);
        if (getSetResistanceSupport.isStar()) {
            holder.imgStarRNS.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarRNS.setVisibility(View.GONE);
        }

        holder.symname.setText(getSetResistanceSupport.getSymbolName());
        holder.ltp.setText(getSetResistanceSupport.getLTP());
        holder.exchange.setText(getSetResistanceSupport.getExcgId());
        holder.currentSelected.setText(df.format(getSetResistanceSupport.getCurrLevel()));
        holder.per_change.setText(dfPC.format(getSetResistanceSupport.getPer_change()) + " %");
        // A change of exactly zero is shown in green, like a gain.
        if (getSetResistanceSupport.getPer_change() < 0.0) {
            holder.per_change.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.per_change.setTextColor(ContextCompat.getColor(context, R.color.green));
        }

        // TextViews using marquee ellipsizing scroll only while selected, so each text column is
        // selected on every bind.
        holder.symname.setSelected(true);
        holder.ltp.setSelected(true);
        holder.per_change.setSelected(true);
        holder.currentSelected.setSelected(true);
        holder.exchange.setSelected(true);

        return convertView;
    }

    /**
     * Dispatches on the tapped view's id, so one handler covers the header and all four buttons.
     */
    @Override
    public void onClick(View v) {
        int position = -1;
        switch (v.getId()) {
            case R.id.llMainClickRS:
                // The position comes from the symbol text found inside the tapped header, so
                // tvsymNameLSB must sit within llMainClickRS in the layout.
                TextView tv = v.findViewById(R.id.tvsymNameLSB);
                position = (int) tv.getTag();
                // Tapping the open row closes it, and any other row takes over, so at most one bar
                // is visible. With open at 2, a tap on row 2 sets it to -1, and a tap on row 7
                // sets it to 7.
                if (open == position) {
                    open = -1;
                } else {
                    open = position;
                }
                // The full redraw collapses the old row and expands the new one. setSelection then
                // brings the tapped row to the top.
                notifyDataSetChanged();
                listView.setSelection(position);
                break;
            // Each button sends one "ResistanceSupport" broadcast whose "type" extra is trade,
            // add, snapQuote or chart and whose "pos" extra is the row position.
            case R.id.tvTradeN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("ResistanceSupport").putExtra("type", "trade").putExtra("pos", position));
                break;
            case R.id.tvAddN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("ResistanceSupport").putExtra("type", "add").putExtra("pos", position));
                break;
            case R.id.tvQuotesN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("ResistanceSupport").putExtra("type", "snapQuote").putExtra("pos", position));
                break;
            case R.id.tvChartLW1:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("ResistanceSupport").putExtra("type", "chart").putExtra("pos", position));
                break;
        }

    }


    /**
     * Caches a row's child views so they are looked up only once per inflated row.
     */
    private class ViewHolder {
        TextView symname, exchange, ltp, per_change, currentSelected, tvTradeRS, tvAddRS, tvQuotesRS;
        RelativeLayout llMainRS;
        LinearLayout llMainClickRS;
        ImageButton tvChartRS;
        ImageView imgStarRNS;
    }


}
