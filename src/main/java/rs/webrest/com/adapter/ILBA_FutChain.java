/*
 * Lists futures contracts from an array, one row per contract showing expiry, last price, open
 * interest, volume and percent change. Tapping a row toggles a single expanded row, tracked by
 * openPos, which reveals an action strip. Each action sends a "futChain" broadcast carrying the
 * contract key and an action type, for a receiver registered elsewhere. datasetChange swaps in a
 * new array and redraws, and openPos stays a plain position index.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetFutSymbols.GetSetFutData;
import rs.webrest.com.global.StatMethod;

public class ILBA_FutChain extends BaseAdapter {
    private Context context;
    private GetSetFutData[] array;
    private LayoutInflater inflater;
    private DecimalFormat dfPC;
    private DecimalFormat df;
    /**
     * Position of the expanded row, or -1 when none is open; at most one row is open at a time.
     */
    private int openPos = -1;
    /**
     * Used to scroll back to a tapped row after the list redraws.
     */
    private ListView listView;

    public ILBA_FutChain(Context context, GetSetFutData[] arr, ListView listView) {
        this.context = context;

        array = arr;
        this.listView = listView;

        inflater = LayoutInflater.from(context);
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Replaces the array reference without copying; openPos still points at the same index, which
     * may now hold another contract or lie past the new length.
     */
    public void datasetChange(GetSetFutData[] arr) {
        array = arr;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public GetSetFutData[] getArray() {
        return array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_futchain, null);
            holder.tvExpiry = (TextView) convertView.findViewById(R.id.tvExpLFC);
            holder.tvLtp = (TextView) convertView.findViewById(R.id.tvLtpLFC);
            holder.tvOI = (TextView) convertView.findViewById(R.id.tvOILFC);
            holder.tvVol = (TextView) convertView.findViewById(R.id.tvVolLFC);
            holder.tvPC = (TextView) convertView.findViewById(R.id.tvPCLFC);

            // One listener per inflated view serves all five clickable children and tells them
            // apart by view id.
            OnClicker onClicker = new OnClicker();
            convertView.findViewById(R.id.llMainLFC).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvAddN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvTradeN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvQuotesN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvChartLW1).setOnClickListener(onClicker);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches repaint the row, so a recycled view never carries an expanded look to
        // another position.
        if (openPos == position) {
            convertView.findViewById(R.id.llMainLFC).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.findViewById(R.id.listNav1LFC).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.llMainLFC).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            convertView.findViewById(R.id.listNav1LFC).setVisibility(View.GONE);
        }

        GetSetFutData pojo = array[position];

        // Keys are rebound on every bind, so a recycled row's buttons act on the contract it now
        // shows.
        convertView.findViewById(R.id.tvAddN).setTag(pojo.getKey());
        convertView.findViewById(R.id.tvTradeN).setTag(pojo.getKey());
        convertView.findViewById(R.id.tvQuotesN).setTag(pojo.getKey());
        convertView.findViewById(R.id.tvChartLW1).setTag(pojo.getKey());


        // The position tag lets the row click handler tell which row was tapped.
        holder.tvExpiry.setTag(position);
        holder.tvExpiry.setText(pojo.getExpDate());
        holder.tvLtp.setText(pojo.getLtp());
        // The percent text must parse as a double, or binding throws NumberFormatException.
        holder.tvPC.setText(dfPC.format(Double.parseDouble(pojo.getPercChng())));
        holder.tvVol.setText(pojo.getVolume());
        holder.tvOI.setText(pojo.getOi());

        //set ltp color
        switch (pojo.getLtpColor()) {
            // A colour code of -1 gives red, 1 gives green and any other value gives white.
            case -1:
                holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 1:
                holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.green));
                break;
            default:
                holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }

        // The colour comes from the raw text's sign: "-0.50" is red, while "0.00" and "1.20" are
        // green.
        if (pojo.getPercChng().startsWith("-"))
            holder.tvPC.setTextColor(ContextCompat.getColor(context, R.color.red));
        else
            holder.tvPC.setTextColor(ContextCompat.getColor(context, R.color.green));

        return convertView;
    }

    private class ViewHolder {
        TextView tvExpiry, tvLtp, tvOI, tvVol, tvPC;
    }

    private class OnClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each action button reads the contract key from its tag and broadcasts it with the
            // type add, trade, snapQuote or chart.
            switch (v.getId()) {
                case R.id.tvAddN:
                    String watchKey = v.getTag().toString();
                    context.sendBroadcast(new Intent("futChain").putExtra("key", watchKey).putExtra("type", "add"));
                    break;
                case R.id.tvTradeN:
                    watchKey = v.getTag().toString();
                    context.sendBroadcast(new Intent("futChain").putExtra("key", watchKey).putExtra("type", "trade"));
                    break;
                case R.id.tvQuotesN:
                    watchKey = v.getTag().toString();
                    context.sendBroadcast(new Intent("futChain").putExtra("key", watchKey).putExtra("type", "snapQuote"));
                    break;
                case R.id.tvChartLW1:
                    watchKey = v.getTag().toString();
                    context.sendBroadcast(new Intent("futChain").putExtra("key", watchKey).putExtra("type", "chart"));
                    break;
                case R.id.llMainLFC:
                    // The lookup starts from llMainLFC, so tvExpLFC must sit inside that layout
                    // for its position tag to be found.
                    int position = (int) v.findViewById(R.id.tvExpLFC).getTag();

                    // Tapping the open row closes it; tapping any other row opens that one and
                    // closes the earlier one.
                    if (openPos == position) {
                        openPos = -1;
                    } else {
                        openPos = position;
                    }

                    notifyDataSetChanged();
                    // After the redraw, scrolls the list so the tapped row is at the top.
                    listView.setSelection(position);
                    break;
            }
        }
    }
}
