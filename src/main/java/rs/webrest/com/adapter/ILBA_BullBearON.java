/*
 * Adapter that shows a list of GetSetBullBear option entries as rows which expand to reveal a
 * detail panel when tapped. getView fills a recycled row from the entry at its position and writes
 * that position into the tags of the clickable views. onClick reads those tags back to either
 * toggle which row is expanded (the `open` index) or broadcast a "BullBear" intent carrying an
 * action type and the position. A receiver can resolve that position against getList, which
 * returns the adapter's own copy of the data.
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

public class ILBA_BullBearON extends BaseAdapter implements View.OnClickListener {
    /**
     * Position of the single expanded row, or -1 when every row is collapsed; it is kept across
     * datasetChange, so the same index stays open after new data arrives.
     */
    private int open = -1;
    Context context;
    ArrayList<GetSetBullBear> list;
    private ListView listView;
    /**
     * Pattern "#0.00" always gives two decimals and at least one integer digit, so 5.0 shows as
     * "5.00" and 0.456 as "0.46".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    LayoutInflater inflater;

    /**
     * The entries are copied into a new list, so later changes to the caller's list are not shown
     * until datasetChange is called.
     */
    public ILBA_BullBearON(Context context, ArrayList<GetSetBullBear> list, ListView listView) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with a fresh copy of listN and redraws; positions in later broadcasts
     * refer to this new copy.
     */
    public void datasetChange(ArrayList<GetSetBullBear> listN) {
        list = new ArrayList<>(listN.size());
        list.addAll(listN);
        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View vi = convertView;
        // A new row is inflated only when there is no recycled view; the ViewHolder saved in the
        // tag spares repeated findViewById lookups on reuse.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_outthemoney, null);
            holder = new ViewHolder();

            holder.tvCol = (TextView) vi.findViewById(R.id.tvSymLI);
            holder.tvCol2 = (TextView) vi.findViewById(R.id.tvCol2LI);
            holder.tvCol2Sub = (TextView) vi.findViewById(R.id.tvCol2subLI);
            holder.tvCol3 = (TextView) vi.findViewById(R.id.tvCol3LI);
            holder.tvCol3Sub = (TextView) vi.findViewById(R.id.tvCol3subLI);

            holder.tvOptEION = (TextView) vi.findViewById(R.id.tvOptEION);
            holder.tvTotPremOUT = (TextView) vi.findViewById(R.id.tvTotPremOUT);
            holder.tvIVON = (TextView) vi.findViewById(R.id.tvIVON);
            holder.tvDeltaOUT = (TextView) vi.findViewById(R.id.tvDeltaOUT);
            holder.tvTheta = (TextView) vi.findViewById(R.id.tvThetaOUT);
            holder.tvGamma = (TextView) vi.findViewById(R.id.tvGammaOUT);
            holder.tvRho = (TextView) vi.findViewById(R.id.tvRhoOUT);
            holder.tvVega = (TextView) vi.findViewById(R.id.tvVegaOUT);
            holder.tvTheorPrc = (TextView) vi.findViewById(R.id.tvTheorPrcOUT);
            holder.tvLTP = (TextView) vi.findViewById(R.id.tvLtpOUT);
            holder.tvTradeOUT = (TextView) vi.findViewById(R.id.tvTradeN);
            holder.tvAddOUT = (TextView) vi.findViewById(R.id.tvAddN);
            holder.tvQuotesOUT = (TextView) vi.findViewById(R.id.tvQuotesN);
            holder.tvChartOUT = (ImageButton) vi.findViewById(R.id.tvChartLW1);
            holder.llMainClick = (LinearLayout) vi.findViewById(R.id.llMainClick);
            holder.llMainON = (LinearLayout) vi.findViewById(R.id.llMainOUT);
            holder.imgStarOUT = (ImageView) vi.findViewById(R.id.imgStarOUT);

            // The listeners are set once per inflated row and the adapter itself handles every
            // click, so each view must carry its current position in its tag.
            holder.tvTradeOUT.setOnClickListener(this);
            holder.tvAddOUT.setOnClickListener(this);
            holder.tvQuotesOUT.setOnClickListener(this);
            holder.tvChartOUT.setOnClickListener(this);
            holder.llMainClick.setOnClickListener(this);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Positions are rewritten on every bind because a recycled row may have shown a different
        // position before; tvCol's tag is what the row-toggle click reads.
        holder.tvCol.setTag(position);
        holder.tvTradeOUT.setTag(position);
        holder.tvTradeOUT.setTag(position);
        holder.tvAddOUT.setTag(position);
        holder.tvQuotesOUT.setTag(position);
        holder.tvChartOUT.setTag(position);

        // Both branches set the colours and detail visibility, so a recycled row never keeps the
        // expanded look of the position it showed before.
        if (open == position) {
            vi.findViewById(R.id.llMainClick).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            vi.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            vi.findViewById(R.id.llMainOUT).setVisibility(View.VISIBLE);
        } else {
            vi.findViewById(R.id.llMainClick).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            vi.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            vi.findViewById(R.id.llMainOUT).setVisibility(View.GONE);
        }

        GetSetBullBear getSetBullBear = list.get(position);
        // Star visibility is set in both cases for the same recycling reason.
        if (getSetBullBear.isStar()) {
            holder.imgStarOUT.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarOUT.setVisibility(View.GONE);
        }

        // Detail label built as expiry, option type, the rupee string and strike price, separated
        // by spaces.
        String s = getSetBullBear.getExpiry() + " " + getSetBullBear.getOpnType() + " " + context.getString(R.string.rupee) + " " + getSetBullBear.getStrkPrc();
        holder.tvCol.setText(getSetBullBear.getSymbol());
        holder.tvCol2.setText(df.format(getSetBullBear.getBidPrc()));
        holder.tvCol2Sub.setText(getSetBullBear.getTotalPremium());
        holder.tvCol3.setText(df.format(getSetBullBear.getReturnP()) + " %");
        holder.tvCol3Sub.setText(getSetBullBear.getUnderlyingPrc());

        holder.tvTotPremOUT.setText(getSetBullBear.getVolume());
        holder.tvIVON.setText(getSetBullBear.getIv());
        holder.tvDeltaOUT.setText(getSetBullBear.getDelta());
        holder.tvOptEION.setText(s);
        holder.tvCol.setSelected(true);

        holder.tvVega.setText(getSetBullBear.getVega());
        holder.tvGamma.setText(getSetBullBear.getGamma());
        holder.tvRho.setText(getSetBullBear.getRho());
        holder.tvTheorPrc.setText(getSetBullBear.getTheorPrc());
        holder.tvTheta.setText(getSetBullBear.getTheta());
        holder.tvLTP.setText(getSetBullBear.getLtp());

        // A TextView scrolls as a marquee only while selected, so this matters for fields whose
        // layout uses marquee ellipsizing.
        holder.tvCol.setSelected(true);
        holder.tvCol2.setSelected(true);
        holder.tvCol2Sub.setSelected(true);
        holder.tvCol3.setSelected(true);
        holder.tvCol3Sub.setSelected(true);

        holder.tvTotPremOUT.setSelected(true);
        holder.tvIVON.setSelected(true);
        holder.tvDeltaOUT.setSelected(true);
        holder.tvOptEION.setSelected(true);
        holder.tvCol.setSelected(true);

        return vi;
    }

    private class ViewHolder {
        TextView tvOptEION, tvTotPremOUT, tvIVON, tvDeltaOUT, tvTheta, tvGamma, tvRho, tvVega, tvTheorPrc, tvLTP, tvTradeOUT, tvAddOUT, tvQuotesOUT;
        ImageButton tvChartOUT;
        TextView tvCol, tvCol2, tvCol2Sub, tvCol3, tvCol3Sub;
        LinearLayout llMainClick, llMainON;
        ImageView imgStarOUT;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; every case but the row toggle sends a broadcast with action
        // "BullBear", a "type" extra and the row position as "pos".
        switch (v.getId()) {
            case R.id.llMainClick:
                // findViewById also searches the clicked view's children, so llMainClick must
                // contain tvSymLI for this tag lookup to find a position.
                int position = (int) v.findViewById(R.id.tvSymLI).getTag();
                // Tapping the open row collapses it (open becomes -1); tapping any other row makes
                // that row the only expanded one.
                if (open == position) {
                    open = -1;
                } else {
                    open = position;
                }
                notifyDataSetChanged();
                // After the redraw the list scrolls so the toggled row is shown.
                listView.setSelection(position);
                break;

            case R.id.tvTradeN:
                int position1 = (int) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "trade").putExtra("pos", position1));
                break;

            case R.id.tvChartLW1:
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "chart").putExtra("pos", p));
                break;

            case R.id.tvAddN:
                int p2 = (int) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "add").putExtra("pos", p2));
                break;

            case R.id.tvQuotesN:
                int p3 = (int) v.getTag();
                context.sendBroadcast(new Intent("BullBear").putExtra("type", "snapQuote").putExtra("pos", p3));
                break;
        }
    }

    /**
     * Returns the adapter's internal copy, the list that the broadcast positions index into.
     */
    public ArrayList<GetSetBullBear> getList() {
        return list;
    }
}
