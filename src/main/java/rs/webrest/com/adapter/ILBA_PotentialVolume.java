/*
 * Backs a ListView of symbol rows showing traded volume, last price, percent change, an average
 * volume and the percent above that average, each row with a hidden action bar. getView reuses
 * rows through a ViewHolder kept in the row's tag. It also writes the current position into the
 * tags of the symbol text and the four action buttons, all of which report taps to this adapter.
 * onClick reads those tags back. A header tap toggles the shared open index and redraws the list,
 * so only that row shows its bar. An action tap broadcasts "UnusualPotential" with a type and the
 * position, which receivers must resolve against the same list this adapter holds.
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
import rs.webrest.com.getset.GetSetPotentialVolume;
import rs.webrest.com.global.StatMethod;

/**
 * One listener instance serves every row, so onClick can tell rows apart only through the position
 * tags set in getView.
 */
public class ILBA_PotentialVolume extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private ArrayList<GetSetPotentialVolume> list;
    private Context context;
    private ListView listView;
    // Position of the row whose action bar is expanded, -1 if none
    private int open = -1;
    private DecimalFormat df, dfPC;


    /**
     * The items are copied into a new list, so later changes to the caller's list appear only
     * after datasetChange is called.
     */
    public ILBA_PotentialVolume(Context context, ArrayList<GetSetPotentialVolume> list, ListView listView) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
        // dfPC formats both percentage columns in getView.
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Swaps in a fresh copy of the given list and redraws. The open index is kept, so the same
     * position stays expanded if the new list still has it, and no row is expanded if the list is
     * now shorter.
     */
    public void datasetChange(ArrayList<GetSetPotentialVolume> list_News) {
        this.list = new ArrayList<GetSetPotentialVolume>(list_News.size());
        list.addAll(list_News);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy; the positions carried by the broadcasts index
     * into this list.
     */
    public ArrayList<GetSetPotentialVolume> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The id is just the position, so ids do not follow an item when the list changes.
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
     * Builds or reuses one row. Tags are written on every call, not only when the row is inflated,
     * because a recycled view still carries the position of the row it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_unusualpotential, null);
            holder.symName = (TextView) convertView.findViewById(R.id.symNameUP);
            holder.volTraded = (TextView) convertView.findViewById(R.id.volTradedUP);
            holder.last = (TextView) convertView.findViewById(R.id.lastUP);
            holder.per_Change = (TextView) convertView.findViewById(R.id.per_ChangeUP);
            holder.avgDvol = (TextView) convertView.findViewById(R.id.avgDvolUP);
            holder.per_above = (TextView) convertView.findViewById(R.id.per_aboveUP);
            holder.tvTradeUV = (TextView) convertView.findViewById(R.id.tvTradeN);
            holder.tvAddUV = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesUV = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartUV = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.llMainUV = (RelativeLayout) convertView.findViewById(R.id.llMainN);
            holder.llMainClickUV = (LinearLayout) convertView.findViewById(R.id.llMainClickUV);
            holder.imgStarUP = (ImageView) convertView.findViewById(R.id.imgStarUP);

            // These listeners are attached once per inflated view and survive recycling; only the
            // tags change from bind to bind.
            holder.llMainClickUV.setOnClickListener(this);
            holder.tvTradeUV.setOnClickListener(this);
            holder.tvAddUV.setOnClickListener(this);
            holder.tvQuotesUV.setOnClickListener(this);
            holder.tvChartUV.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.symName.setTag(position);
        holder.tvTradeUV.setTag(position);
        holder.tvAddUV.setTag(position);
        holder.tvQuotesUV.setTag(position);
        holder.tvChartUV.setTag(position);

        // Only the row matching open gets the dark background and visible action bar. Every other
        // row is reset to the plain look, which also clears any expanded state a recycled view
        // brings with it.
        if (open == position) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainUV.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainUV.setVisibility(View.GONE);
        }

        GetSetPotentialVolume getSetPotentialVolume = list.get(position);
        if (getSetPotentialVolume.isStar()) {
            holder.imgStarUP.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarUP.setVisibility(View.GONE);
        }
        holder.symName.setText(getSetPotentialVolume.getSymbol());
        holder.volTraded.setText(getSetPotentialVolume.getVolume_Traded() + " shares");
        // Concatenation turns the price into text before it reaches setText.
        holder.last.setText("" + getSetPotentialVolume.getLtp());

        holder.avgDvol.setText(getSetPotentialVolume.getAvgVol5());
        // The percent above average arrives as a string and is parsed here before formatting. A
        // null or non-numeric value makes parseDouble throw out of getView.
        holder.per_above.setText(dfPC.format(Double.parseDouble(getSetPotentialVolume.getPerAbvAgvVol5())) + " %");
        holder.per_Change.setText(dfPC.format(getSetPotentialVolume.getPercChng()) + " %");

        // A TextView set to marquee ellipsizing scrolls only while selected, so every text column
        // is marked selected on each bind.
        holder.symName.setSelected(true);
        holder.volTraded.setSelected(true);
        holder.last.setSelected(true);
        holder.per_Change.setSelected(true);
        holder.avgDvol.setSelected(true);
        holder.per_above.setSelected(true);

        // Zero counts as a gain: a change of exactly 0.0 is shown in green.
        if (getSetPotentialVolume.getPercChng() < 0.0) {
            holder.per_Change.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.per_Change.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        // This column is colored from the string's leading sign rather than from a parsed number.
        // So "-0.0" turns red, while a numeric change of -0.0 in the column above stays green.
        if (getSetPotentialVolume.getPerAbvAgvVol5().startsWith("-")) {
            holder.per_above.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.per_above.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        return convertView;
    }

    /**
     * Dispatches on the view id, so one handler serves the header and each action button.
     */
    @Override
    public void onClick(View v) {
        int position = -1;
        switch (v.getId()) {
            case R.id.llMainClickUV:
                // The position is read from the symbol text found inside the tapped header, so the
                // layout must keep symNameUP within llMainClickUV.
                TextView tv = v.findViewById(R.id.symNameUP);
                position = (int) tv.getTag();
                // Tapping the open row again closes it, and tapping another row moves the bar
                // there, so at most one row is open. With open at 3, a tap on row 3 sets it to -1,
                // and a tap on row 5 sets it to 5.
                if (open == position) {
                    open = -1;
                } else {
                    open = position;
                }
                // Redrawing every visible row collapses the previously open one. setSelection then
                // scrolls the tapped row to the top of the list.
                notifyDataSetChanged();
                listView.setSelection(position);
                break;
            // Each action sends one "UnusualPotential" broadcast. Its "type" extra is trade, add,
            // snapQuote or chart, and its "pos" extra is the row position, not an item id.
            case R.id.tvTradeN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type", "trade").putExtra("pos", position));
                break;
            case R.id.tvAddN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type", "add").putExtra("pos", position));
                break;
            case R.id.tvQuotesN:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type", "snapQuote").putExtra("pos", position));
                break;
            case R.id.tvChartLW1:
                position = (int) v.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type", "chart").putExtra("pos", position));
                break;
        }

    }


    /**
     * Holds a row's child views so getView looks them up only once per inflated row.
     */
    private class ViewHolder {
        TextView symName, volTraded, last, per_Change, avgDvol, per_above,
                tvTradeUV, tvAddUV, tvQuotesUV;
        LinearLayout llMainClickUV;
        RelativeLayout llMainUV;
        ImageButton tvChartUV;
        ImageView imgStarUP;
    }


}
