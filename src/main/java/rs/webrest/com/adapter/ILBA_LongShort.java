/*
 * Shows long/short buildup entries in a ListView where at most one row, tracked by open, is
 * expanded to show an action bar. getView colours each row by whether it is the open one and by
 * the sign of its price and OI changes, and tags the clickable views with the row position. The
 * adapter is also the click listener. Tapping the row body toggles which row is open, while the
 * trade, add, quotes and chart buttons broadcast a "LongShort" intent carrying an action type and
 * the position.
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
import rs.webrest.com.getset.GetSetLongShort;
import rs.webrest.com.global.StatMethod;

public class ILBA_LongShort extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<GetSetLongShort> list;
    private LayoutInflater inflater;
    /**
     * Position of the expanded row, or -1 when every row is collapsed.
     */
    private int open = -1;
    private ListView listView;
    private DecimalFormat df, dfPC;

    public ILBA_LongShort(Context context, ArrayList<GetSetLongShort> orderBook, ListView listView) {
        this.context = context;
        // Copies the entries, so later edits to the caller's list show only after datasetChange.
        list = new ArrayList<>();
        list.addAll(orderBook);
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        dfPC = StatMethod.decimalFormat(false);
    }

    public void datasetChange(ArrayList<GetSetLongShort> orderBook) {
        // Replaces the rows with a copy and redraws. open is left unchanged, so after the swap it
        // may refer to a different entry or lie beyond the new list.
        list = new ArrayList<>(orderBook.size());
        list.addAll(orderBook);
        notifyDataSetChanged();
    }

    public ArrayList<GetSetLongShort> getList() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up and listeners attached once per inflated row; recycled rows get them
        // back through the holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_longshortbuildup, null);
            holder.symName = (TextView) convertView.findViewById(R.id.tvSymNameLLSB);
            holder.prcChng = (TextView) convertView.findViewById(R.id.tv2DPrcChngLLSB);
            holder.last = (TextView) convertView.findViewById(R.id.tvLastLLSB);
            holder.oiChng = (TextView) convertView.findViewById(R.id.tvOiChngLLSB);
            holder.tvTradeLSB = (TextView) convertView.findViewById(R.id.tvTradeN);
            holder.tvAddLSB = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesLSB = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartLSB = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.llMainLSB = (RelativeLayout) convertView.findViewById(R.id.llMainN);
            holder.llMainClickLSB = (LinearLayout) convertView.findViewById(R.id.llMainClickLSB);
            holder.imgStarLSB = (ImageView) convertView.findViewById(R.id.imgStarLSB);


            // One listener instance serves every row, so onClick tells rows apart by the tag on
            // the clicked view, not by which listener fired.
            holder.llMainClickLSB.setOnClickListener(this);
            holder.tvTradeLSB.setOnClickListener(this);
            holder.tvAddLSB.setOnClickListener(this);
            holder.tvQuotesLSB.setOnClickListener(this);
            holder.tvChartLSB.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may have shown a different position;
        // onClick reads the position back from them.
        holder.symName.setTag(position);
        holder.tvTradeLSB.setTag(position);
        holder.tvAddLSB.setTag(position);
        holder.tvQuotesLSB.setTag(position);
        holder.tvChartLSB.setTag(position);


        // Only the expanded row shows its action bar
        if (open == position) {
            // Both branches set the background and the action bar's visibility, since a recycled
            // row may still carry the expanded look of another position.
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainLSB.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainLSB.setVisibility(View.GONE);
        }

        final GetSetLongShort getData = list.get(position);
        // Star visibility is set both ways for the same recycling reason.
        if (getData.isStar()) {
            holder.imgStarLSB.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarLSB.setVisibility(View.GONE);
        }

        holder.symName.setText(getData.getSymbol());
        // Concatenating with "" turns the price into text unformatted, while OI and percent change
        // go through dfPC.
        holder.last.setText(getData.getLtp() + "");

        holder.oiChng.setText(dfPC.format(getData.getOI()) + "");

        holder.prcChng.setText(dfPC.format(getData.getPerChange()) + "%");
        // Negative changes are red, and zero or positive ones are green, so a change of 0.0 shows
        // green.
        if (getData.getPerChange() < 0.0)
            holder.prcChng.setTextColor(ContextCompat.getColor(context, R.color.red));
        else holder.prcChng.setTextColor(ContextCompat.getColor(context, R.color.green));


        if (getData.getOI() < 0.0)
            holder.oiChng.setTextColor(ContextCompat.getColor(context, R.color.red));
        else holder.oiChng.setTextColor(ContextCompat.getColor(context, R.color.green));

        holder.symName.setSelected(true);
        holder.prcChng.setSelected(true);
        holder.last.setSelected(true);
        holder.oiChng.setSelected(true);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int pos;
        // The switch on the view id picks the action; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.llMainClickLSB:
                // The symbol TextView is looked up beneath the clicked layout to read the position
                // tag set in getView.
                View parent = v.findViewById(R.id.tvSymNameLLSB);
                pos = (int) parent.getTag();

                // Example: with open at 3, tapping row 3 collapses it to -1, while tapping row 5
                // moves the expansion there, so only one row is ever open.
                if (open == pos)
                    open = -1;
                else
                    open = pos;
                // Redrawing applies the new open state to all visible rows, and setSelection then
                // scrolls the tapped row into view.
                notifyDataSetChanged();
                listView.setSelection(pos);
                break;

            case R.id.tvAddN:
                int pos1 = (int) v.getTag();
                // Only the position is sent, not the entry, so a receiver needs the entry list in
                // the same order to resolve it.
                intent = new Intent("LongShort").putExtra("type", "add").putExtra("pos", pos1);
                context.sendBroadcast(intent);
                break;
            case R.id.tvChartLW1:
                int pos2 = (int) v.getTag();
                intent = new Intent("LongShort").putExtra("type", "chart").putExtra("pos", pos2);
                context.sendBroadcast(intent);
                break;
            case R.id.tvQuotesN:
                int pos3 = (int) v.getTag();
                intent = new Intent("LongShort").putExtra("type", "snapQuote").putExtra("pos", pos3);
                context.sendBroadcast(intent);
                break;

            case R.id.tvTradeN:
                int pos4 = (int) v.getTag();
                intent = new Intent("LongShort").putExtra("type", "trade").putExtra("pos", pos4);
                context.sendBroadcast(intent);
                break;
        }
    }

    private class ViewHolder {
        TextView symName, prcChng, last, oiChng, tvTradeLSB, tvAddLSB, tvQuotesLSB;
        LinearLayout llMainClickLSB;
        RelativeLayout llMainLSB;
        ImageButton tvChartLSB;
        ImageView imgStarLSB;
    }

}
