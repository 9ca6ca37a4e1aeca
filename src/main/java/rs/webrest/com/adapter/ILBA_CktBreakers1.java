/*
 * Adapter that shows GetSetCircuitBreakers entries as rows that expand on tap to reveal trade,
 * add, quote and chart actions. It copies the entries, binds each recycled row in getView and tags
 * clickable views with the row position. onClick uses that position either to toggle the single
 * expanded row or to send a "CircuitBreaker" broadcast naming the action. Receivers can look up
 * the position in getList.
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
import rs.webrest.com.getset.GetSetCircuitBreakers;
import rs.webrest.com.global.StatMethod;

public class ILBA_CktBreakers1 extends BaseAdapter implements View.OnClickListener {
    private ArrayList<GetSetCircuitBreakers> list;
    /**
     * Index of the expanded row, or -1 for none; it is not reset when datasetChange replaces the
     * data.
     */
    private int open = -1;
    private Context context;
    private ListView listView;
    private LayoutInflater layoutInflater;
    private DecimalFormat df;
    private DecimalFormat dfPC;

    /**
     * The given list is copied, so the caller's later edits are not seen until datasetChange.
     */
    public ILBA_CktBreakers1(Context context, ArrayList<GetSetCircuitBreakers> list, ListView listView) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        layoutInflater = LayoutInflater.from(context);
        this.listView = listView;
        // dfPC formats the percentage change shown in each row.
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Swaps in a new copy of the entries and redraws every row.
     */
    public void datasetChange(ArrayList<GetSetCircuitBreakers> listN) {
        list = new ArrayList<>(listN.size());
        list.addAll(listN);
        notifyDataSetChanged();
    }

    public ArrayList<GetSetCircuitBreakers> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        View vi = convertView;
        // Inflation and view lookup happen only for rows without a recycled view; reused rows take
        // their ViewHolder from the tag.
        if (convertView == null) {
            vi = layoutInflater.inflate(R.layout.list_ckt_breakers, null);

            holder = new ViewHolder();
            holder.symName = (TextView) vi.findViewById(R.id.tvSymNameCB);
            holder.volume = (TextView) vi.findViewById(R.id.tvVolCB);
            // Holder fields and view ids are not named alike: avgPrc holds tvCktCB and ltt holds
            // tvAvgPrcCB, and the text set later follows the field.
            holder.avgPrc = (TextView) vi.findViewById(R.id.tvCktCB);
            holder.ltt = (TextView) vi.findViewById(R.id.tvAvgPrcCB);
            holder.last = (TextView) vi.findViewById(R.id.tvLastCB);
            holder.percChng = (TextView) vi.findViewById(R.id.tvPercCB);

            holder.tvTradeCB = (TextView) vi.findViewById(R.id.tvTradeN);
            holder.tvAddCB = (TextView) vi.findViewById(R.id.tvAddN);
            holder.tvQuotesCB = (TextView) vi.findViewById(R.id.tvQuotesN);
            holder.tvChartCB = (ImageButton) vi.findViewById(R.id.tvChartLW1);

            holder.llMainCB = (RelativeLayout) vi.findViewById(R.id.llMainN);
            holder.llMainClickCB = (LinearLayout) vi.findViewById(R.id.llMainClickCB);
            holder.imgStarCB = (ImageView) vi.findViewById(R.id.imgStarCB);

            // The adapter handles all five click targets itself, so the position tags set on each
            // bind are the only link from a click back to its row.
            holder.llMainClickCB.setOnClickListener(this);
            holder.tvTradeCB.setOnClickListener(this);
            holder.tvAddCB.setOnClickListener(this);
            holder.tvQuotesCB.setOnClickListener(this);
            holder.tvChartCB.setOnClickListener(this);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Tags are refreshed on every bind because recycled rows move between positions; symName's
        // tag is what the row toggle reads.
        holder.symName.setTag(position);
        holder.tvTradeCB.setTag(position);
        holder.tvAddCB.setTag(position);
        holder.tvQuotesCB.setTag(position);
        holder.tvChartCB.setTag(position);

        // Both branches set the background and panel visibility so a recycled row does not keep
        // the expanded state of its previous position.
        if (open == position) {
            vi.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainCB.setVisibility(View.VISIBLE);
        } else {
            vi.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainCB.setVisibility(View.GONE);
        }

        GetSetCircuitBreakers getSetCircuitBreakers = list.get(position);

        if (getSetCircuitBreakers.isStar()) {
            holder.imgStarCB.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarCB.setVisibility(View.GONE);
        }

        holder.symName.setText(getSetCircuitBreakers.getSymbolName());

        // Numbers are turned into strings before setText, e.g. a volume of 1200 shows as "1200
        // shares".
        holder.volume.setText(getSetCircuitBreakers.getVolume() + " shares");
        holder.last.setText(getSetCircuitBreakers.getLtp() + "");
        holder.ltt.setText(getSetCircuitBreakers.getLtt());
        holder.avgPrc.setText(getSetCircuitBreakers.getAvgTrdPrc() + "");
        holder.percChng.setText(dfPC.format(getSetCircuitBreakers.getPercChnng()) + " %");
        holder.symName.setSelected(true);
        holder.volume.setSelected(true);
        holder.avgPrc.setSelected(true);
        holder.ltt.setSelected(true);
        holder.last.setSelected(true);
        holder.percChng.setSelected(true);

        // Only a negative change is red; zero and positive values are green, e.g. -0.5 is red and
        // 0.0 is green.
        if (getSetCircuitBreakers.getPercChnng() < 0.0) {
            holder.percChng.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.percChng.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        return vi;
    }

    private class ViewHolder {
        TextView symName, volume, avgPrc, ltt, last, percChng, tvTradeCB, tvAddCB, tvQuotesCB;
        ImageButton tvChartCB;
        LinearLayout llMainClickCB;
        RelativeLayout llMainCB;
        ImageView imgStarCB;
    }

    @Override
    public void onClick(View v) {
        // Each action case sends an intent with action "CircuitBreaker", a "type" extra and the
        // row position as "pos".
        switch (v.getId()) {
            case R.id.llMainClickCB:
                // The tag is found through the clicked row's children, so tvSymNameCB must sit
                // inside llMainClickCB.
                int position = (int) v.findViewById(R.id.tvSymNameCB).getTag();
                // Tapping the open row closes it; tapping another row opens that one, so only one
                // row is expanded at a time.
                if (open == position) {
                    open = -1;
                } else {
                    open = position;
                }
                notifyDataSetChanged();
                listView.setSelection(position);
                break;

            case R.id.tvTradeN:
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("CircuitBreaker").putExtra("type", "trade").putExtra("pos", p));
                break;

            case R.id.tvChartLW1:
                int p1 = (int) v.getTag();
                context.sendBroadcast(new Intent("CircuitBreaker").putExtra("type", "chart").putExtra("pos", p1));
                break;

            case R.id.tvAddN:
                int p2 = (int) v.getTag();
                context.sendBroadcast(new Intent("CircuitBreaker").putExtra("type", "add").putExtra("pos", p2));
                break;

            case R.id.tvQuotesN:
                int p3 = (int) v.getTag();
                context.sendBroadcast(new Intent("CircuitBreaker").putExtra("type", "snapQuote").putExtra("pos", p3));
                break;
        }
    }
}
