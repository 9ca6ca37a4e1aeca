/*
 * Lists option contracts as expandable rows, each showing symbol, bid price, premium, return and
 * underlying price. Each row also has a detail panel of volume, IV, Greeks, theoretical price and
 * LTP, plus trade, add, quote and chart actions. At most one row is expanded at a time, tracked by
 * the open position. The adapter is its own click listener: tapping a row header toggles
 * expansion, while each action button sends a broadcast with action "BullBear" whose extras carry
 * the action type and the row position.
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetBullBear;

public class ILBA_BullBearIN extends BaseAdapter implements View.OnClickListener {
    /**
     * Formats prices and returns with at least one integer digit and exactly two decimals; for
     * example, 3.14159 becomes "3.14" and 0.5 becomes "0.50".
     */
    private DecimalFormat df;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GetSetBullBear> list;
    private ListView listView;
    /**
     * Position of the expanded row, or -1 when none is expanded; it is kept across datasetChange,
     * so the same position stays expanded after new data arrives.
     */
    private int open = -1;

    public ILBA_BullBearIN(Context context, ArrayList<GetSetBullBear> list, ListView listView) {
        df = new DecimalFormat("#0.00");
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with a copy of the given list and redraws; the caller's list is not kept,
     * so later edits to it need another call.
     */
    public void datasetChange(ArrayList<GetSetBullBear> list) {
        this.list = new ArrayList<>(list.size());
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<GetSetBullBear> getList() {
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_inthemoney, null);
            holder.tvCol = convertView.findViewById(R.id.tvSymLI);
            holder.tvCol2 = convertView.findViewById(R.id.tvCol2LI);
            holder.tvCol2Sub = convertView.findViewById(R.id.tvCol2subLI);
            holder.tvCol3 = convertView.findViewById(R.id.tvCol3LI);
            holder.tvCol3Sub = convertView.findViewById(R.id.tvCol3subLI);
            holder.tvOptEIN = convertView.findViewById(R.id.tvExpLI);
            holder.tvVolumeIN = convertView.findViewById(R.id.tvVolumeIN);
            holder.tvIVIN = convertView.findViewById(R.id.tvIVIN);
            holder.tvDelta = convertView.findViewById(R.id.tvDeltaIN);
            holder.tvTheta = convertView.findViewById(R.id.tvThetaIN);
            holder.tvGamma = convertView.findViewById(R.id.tvGammaIN);
            holder.tvRho = convertView.findViewById(R.id.tvRhoIN);
            holder.tvVega = convertView.findViewById(R.id.tvVegaIN);
            holder.tvTheorPrc = convertView.findViewById(R.id.tvTheorPrcIN);
            holder.tvLTP = convertView.findViewById(R.id.tvLtpIN);
            holder.tvTradeIN = convertView.findViewById(R.id.tvTradeN);
            holder.tvAddIN = convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesIN = convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartIN = convertView.findViewById(R.id.tvChartLW1);
            holder.llMainIN = convertView.findViewById(R.id.llMainIN);
            holder.llMainClickIN = convertView.findViewById(R.id.llMainClickIN);
            holder.imgStarIN = convertView.findViewById(R.id.imgStarIN);

            // Listeners are attached only when a row is inflated, because the adapter itself
            // handles every click and learns which row was tapped from the position tags set on
            // each bind below.
            holder.llMainClickIN.setOnClickListener(this);
            holder.tvTradeIN.setOnClickListener(this);
            holder.tvAddIN.setOnClickListener(this);
            holder.tvQuotesIN.setOnClickListener(this);
            holder.tvChartIN.setOnClickListener(this);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are refreshed on every bind, since a recycled view may have shown another position;
        // onClick reads tvCol's tag for header taps and each button's own tag for actions.
        holder.tvCol.setTag(position);
        holder.tvTradeIN.setTag(position);
        holder.tvAddIN.setTag(position);
        holder.tvQuotesIN.setTag(position);
        holder.tvChartIN.setTag(position);

        // the expanded row shows its detail panel
        if (open == position) {
            convertView.findViewById(R.id.llMainClickIN).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.findViewById(R.id.llMainIN).setVisibility(View.VISIBLE);
        } else {
            // Both branches set the background and panel visibility, since a recycled view may
            // still carry the expanded look of the row it last showed.
            convertView.findViewById(R.id.llMainClickIN).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            convertView.findViewById(R.id.llMainIN).setVisibility(View.GONE);
        }

        GetSetBullBear dto = list.get(position);

        // The star is shown or hidden on every bind for the same recycling reason.
        if (dto.isStar())
            holder.imgStarIN.setVisibility(View.VISIBLE);

        else
            holder.imgStarIN.setVisibility(View.GONE);

        // Joins expiry, option type, the rupee string resource and strike price with single spaces
        // to build the option label.
        final String optText = dto.getExpiry() + " " + dto.getOpnType() + " " + context.getResources().getString(R.string.rupee) + " " +  dto.getStrkPrc();

        holder.tvCol.setText(dto.getSymbol());
        holder.tvCol2.setText(df.format(dto.getBidPrc()));
        holder.tvCol2Sub.setText(dto.getTotalPremium());
        // The return is formatted to two decimals with a percent sign; for example, 7.456 becomes
        // "7.46 %".
        holder.tvCol3.setText(df.format(dto.getReturnP()) + " %");
        holder.tvCol3Sub.setText(dto.getUnderlyingPrc());
        holder.tvIVIN.setText(dto.getIv());
        holder.tvVolumeIN.setText(dto.getVolume());
        holder.tvOptEIN.setText(optText);
        holder.tvCol.setSelected(true);

        holder.tvDelta.setText(dto.getDelta());
        holder.tvTheorPrc.setText(dto.getTheorPrc());
        holder.tvVega.setText(dto.getVega());
        holder.tvRho.setText(dto.getRho());
        holder.tvGamma.setText(dto.getGamma());
        holder.tvTheta.setText(dto.getTheta());
        holder.tvLTP.setText(dto.getLtp());

        holder.tvCol.setSelected(true);
        holder.tvCol2.setSelected(true);
        holder.tvCol2Sub.setSelected(true);
        holder.tvCol3.setSelected(true);
        holder.tvCol3Sub.setSelected(true);
        holder.tvIVIN.setSelected(true);
        holder.tvDelta.setSelected(true);
        holder.tvVolumeIN.setSelected(true);
        holder.tvOptEIN.setSelected(true);
        holder.tvCol.setSelected(true);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos;
        switch (v.getId()) {
            case R.id.llMainClickIN:
                // The header click listener sits on llMainClickIN, so the symbol view tagged in
                // getView must be inside it for this lookup to find the position.
                pos = (Integer) v.findViewById(R.id.tvSymLI).getTag();
                // Tapping the expanded row collapses it, and tapping any other row expands that
                // one instead; for example, with open at 2, a tap on 5 gives 5, and a second tap
                // on 5 gives -1.
                if (open == pos)
                    open = -1;
                else
                    open = pos;
                notifyDataSetChanged();

                // After redrawing, the list scrolls the tapped row to the top so its expanded
                // panel is in view.
                listView.setSelection(pos);
                break;

            case R.id.tvAddN:
                pos = (Integer) v.getTag();
                // Each action broadcasts the same "BullBear" action, with type add, chart,
                // snapQuote or trade and the row index in pos; that index refers to this adapter's
                // own list.
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "add").putExtra("pos", pos));
                break;

            case R.id.tvChartLW1:
                pos = (Integer) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "chart").putExtra("pos", pos));
                break;

            case R.id.tvQuotesN:
                pos = (Integer) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "snapQuote").putExtra("pos", pos));
                break;

            case R.id.tvTradeN:
                pos = (Integer) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "trade").putExtra("pos", pos));
                break;
        }
    }

    private class ViewHolder {
        TextView tvCol;
        TextView tvCol2;
        TextView tvCol2Sub;
        TextView tvCol3;
        TextView tvCol3Sub;
        TextView tvVolumeIN;
        TextView tvIVIN;
        TextView tvOptEIN;
        TextView tvDelta;
        TextView tvTheorPrc;
        TextView tvVega;
        TextView tvRho;
        TextView tvGamma;
        TextView tvTheta;
        TextView tvLTP;
        TextView tvAddIN;
        TextView tvQuotesIN;
        TextView tvTradeIN;
        ImageButton tvChartIN;
        LinearLayout llMainIN;
        LinearLayout llMainClickIN;
        ImageView imgStarIN;

    }
}
