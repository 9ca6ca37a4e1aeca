/*
 * Shows equity portfolio holdings in a RecyclerView, one row per GetSetPortfolio, working out
 * current value, unrealised gain and day gain from each item's strings and numbers while binding.
 * The adapter is the single click listener for every row: tapping a row's main area expands it and
 * collapses any other, and the action views send a "Portfolio" broadcast carrying the action type,
 * the row position and the "Equity" segment. The only state shared across rows is the adapter's
 * own list copy and the index of the expanded row.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetPortfolio;

public class ILBA_PortEquity extends RecyclerView.Adapter<ILBA_PortEquity.ViewHolder> implements View.OnClickListener {

    private List<GetSetPortfolio> list;
    private Context context;
    private LayoutInflater inflater;
    // Position of the expanded row, -1 when none is expanded
    private int open = -1;

    /**
     * Copies the caller's items into a new ArrayList, so later adds or removes on the caller's
     * list do not change this adapter; the item objects themselves are shared.
     */
    public ILBA_PortEquity(Context con, List<GetSetPortfolio> list) {
        context = con;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.list_port_eq, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Returns the internal list itself, so changes made through it show up only after the caller
     * notifies the adapter.
     */
    public List<GetSetPortfolio> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Both formatters are rebuilt on each bind. df gives two decimals; df1 has no fraction
        // digits, so it rounds to a whole number with grouping separators, e.g. 1234567.8 becomes
        // "1,234,568".
        GetSetPortfolio item = list.get(position);
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df1 = new DecimalFormat("#,##,##,###");

        // Views are recycled, so both the expanded and the collapsed branch must set every
        // affected view. Otherwise a holder reused from the open row would stay expanded.
        if (open == position) {
            holder.llMainPort.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainEqPort.setVisibility(View.VISIBLE);
            holder.viewEq.setVisibility(View.GONE);
        } else {
            holder.llMainPort.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainEqPort.setVisibility(View.GONE);
            holder.viewEq.setVisibility(View.VISIBLE);
        }

        double avgBuyPrice;
        double ltp;
        double closePrice;
        double changVal;
        double pChng;
        double unRealisedGL;
        double unRealisedGLPer;
        double dayGL;
        double dayGLPer;
        double currVal;

        double purPrice = item.getPurNav();
        double purVal = item.getPurVal();

        avgBuyPrice = Math.abs(purPrice);

        // An empty string counts as 0. A null getter result or a non-numeric string throws while
        // binding.
        ltp = !item.getLtp().equals("") ? Double.parseDouble(item.getLtp()) : 0;
        closePrice = !item.getClosePrc().equals("") ? Double.parseDouble(item.getClosePrc()) : 0;
        changVal = ltp - closePrice;
        pChng = !item.getpChng().equals("") ? Double.parseDouble(item.getpChng()) : 0;
        // Worked example: 10 units at ltp 110 give currVal 1100. With purVal 1000 and a non-zero
        // purchase price, unrealised gain is 100, which is 10%.
        currVal = item.getOsunits() * ltp;

        // Unrealised gain is only computed when the average buy price is non-zero. The percentage
        // divides by purVal, not by the price tested here.
        if (avgBuyPrice != 0 || avgBuyPrice != 0) {
            unRealisedGL = Math.abs(currVal) - purVal;
            unRealisedGLPer = (unRealisedGL / purVal) * 100;
        } else {
            unRealisedGL = 0;
            unRealisedGLPer = 0;
        }

        // Day gain needs a previous close. With close 105 and ltp 110, changVal is 5 and dayGL for
        // 10 units is 50. The percentage shown is the item's own pChng, not one derived from these
        // numbers.
        if (closePrice != 0) {
            dayGL = item.getOsunits() * changVal;
            dayGLPer = pChng;
        } else {
            dayGL = 0;
            dayGLPer = 0;
        }

        // Each of the three gain fields is coloured the same way: green when above zero, red when
        // below, white when exactly zero.
        if (changVal > 0) {
            holder.tvChangeEQ.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (changVal < 0) {
            holder.tvChangeEQ.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.tvChangeEQ.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        if (unRealisedGL > 0) {
            holder.tvUnGL.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (unRealisedGL < 0) {
            holder.tvUnGL.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.tvUnGL.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        if (dayGL > 0) {
            holder.tvDayGLEQ.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (dayGL < 0) {
            holder.tvDayGLEQ.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.tvDayGLEQ.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.tvSymbolLPort.setText(item.getSchemeNam());
        holder.tvQtyPEQ.setText("" + item.getOsunits());
        holder.tvAvgBuyPrcEQ.setText(df.format(avgBuyPrice));
        holder.tvLtpPEQ.setText(df.format(ltp));

        holder.tvChangeEQ.setText(df.format(changVal) + " (" + df.format(pChng) + "%)");
        // Rupee-style amounts pass through split and lose their fractional part. The percentages
        // keep two decimals through df.
        holder.tvUnGL.setText(split(unRealisedGL, df1) + " (" + df.format(unRealisedGLPer) + "%)");
        holder.tvDayGLEQ.setText(split(dayGL, df1) + " (" + df.format(dayGLPer) + "%)");
        holder.tvInvestedEQ.setText(split(item.getPurVal(), df1));
        holder.tvCMVPEQ.setText(split(currVal, df1));

        // Listeners and tags are set again on every bind because a recycled holder may belong to a
        // different position now. The single shared listener tells the clicked views apart by id
        // in onClick.
        holder.llMainPort.setOnClickListener(this);

        holder.tvTradeRF.setOnClickListener(this);
        holder.tvAddRF.setOnClickListener(this);
        holder.tvQuotesRF.setOnClickListener(this);
        holder.llTransactEq.setOnClickListener(this);
        holder.tvChartRF.setOnClickListener(this);
        holder.tvChangeEQ.setSelected(true);
        holder.tvUnGL.setSelected(true);
        holder.tvDayGLEQ.setSelected(true);
        holder.tvInvestV.setSelected(true);

        // The tag holds the position at bind time. onClick reads it back as an int, so it must be
        // set on each clickable view before it can be clicked.
        holder.llMainPort.setTag(position);

        holder.tvTradeRF.setTag(position);
        holder.tvAddRF.setTag(position);
        holder.tvQuotesRF.setTag(position);
        holder.tvChartRF.setTag(position);
        holder.llTransactEq.setTag(position);
    }

    // Formats the value and keeps only the part before the decimal point
    private String split(double val, DecimalFormat df) {
        String[] valS = df.format(val).split("\\.");

        return valS[0];
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the open row sets open to -1, which closes it. Tapping any other row makes
            // that row the open one. A full rebind then redraws every row, so at most one row
            // stays expanded.
            case R.id.llMainClickP:
                int posi = (int) v.getTag();
                if (open == posi) {
                    open = -1;
                } else {
                    open = posi;
                }
                ILBA_PortEquity.this.notifyDataSetChanged();

                break;

            // Each action case sends the same "Portfolio" broadcast and differs only in the "type"
            // extra: trade, add, chart, snapQuote or transaction. "pos" is the adapter position
            // from the tag, so whoever receives it must index a list in the same order.
            case R.id.tvTradeN:
                int pos2 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "trade").putExtra("pos", pos2).putExtra("segment","Equity"));
                break;

            case R.id.tvAddN:
                int pos3 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "add").putExtra("pos", pos3).putExtra("segment","Equity"));
                break;

            case R.id.tvChartLW1:
                int pos4 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "chart").putExtra("pos", pos4).putExtra("segment","Equity"));
                break;

            case R.id.tvQuotesN:
                int pos5 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "snapQuote").putExtra("pos", pos5).putExtra("segment","Equity"));
                break;

            case R.id.llTransactEq:
                int pos6 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "transaction").putExtra("pos", pos6).putExtra("segment","Equity"));
                break;

        }
    }

    /**
     * Replaces one item in the adapter's own list and rebinds every row. pos must be within 0 to
     * size-1, or ArrayList.set throws.
     */
    public void updateRow(int pos, GetSetPortfolio sch) {
        list.set(pos, sch);
        notifyDataSetChanged();
    }

    /**
     * Uses the position as the id, so an id follows the slot and not the holding in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views, found once per inflated row. The ids must exist in list_port_eq, and
     * the casts must match their view types, or binding fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSymbolLPort, tvLtpPEQ, tvQtyPEQ, tvChangeEQ, tvInvestedEQ, tvInvestV, tvUnGL, tvDayGLEQ, tvAvgBuyPrcEQ, tvCMVPEQ;
        private LinearLayout llMainPort, llMainEqPort, llTransactEq;
        private TextView tvTradeRF, tvAddRF, tvQuotesRF;
        private ImageButton tvChartRF;
        private View viewEq;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSymbolLPort = (TextView) itemView.findViewById(R.id.tvSymPortEQ);
            tvQtyPEQ = (TextView) itemView.findViewById(R.id.tvQtyPEQ);
            tvLtpPEQ = (TextView) itemView.findViewById(R.id.tvLtpPEQ);
            tvChangeEQ = (TextView) itemView.findViewById(R.id.tvChangeEQ);
            tvInvestedEQ = (TextView) itemView.findViewById(R.id.tvInvestedEQ);
            tvInvestV = (TextView) itemView.findViewById(R.id.tvInvestV);
            tvUnGL = (TextView) itemView.findViewById(R.id.tvUnGL);
            tvDayGLEQ = (TextView) itemView.findViewById(R.id.tvDayGLEQ);
            tvAvgBuyPrcEQ = (TextView) itemView.findViewById(R.id.tvAvgBuyPrcEQ);
            tvCMVPEQ = (TextView) itemView.findViewById(R.id.tvCMVPEQ);
            llTransactEq = (LinearLayout) itemView.findViewById(R.id.llTransactEq);
            llMainPort = (LinearLayout) itemView.findViewById(R.id.llMainClickP);
            llMainEqPort = (LinearLayout) itemView.findViewById(R.id.llMainEqPort);
            tvTradeRF = (TextView) itemView.findViewById(R.id.tvTradeN);
            tvAddRF = (TextView) itemView.findViewById(R.id.tvAddN);
            tvQuotesRF = (TextView) itemView.findViewById(R.id.tvQuotesN);
            tvChartRF = (ImageButton) itemView.findViewById(R.id.tvChartLW1);
            viewEq = itemView.findViewById(R.id.viewEq);

        }

    }
}
