/*
 * Binds GetSetRiseFall rows to a ListView and turns taps either into a local expand or collapse,
 * or into a broadcast to the hosting screen. Every bind writes the row position into the tags of
 * the symbol view and the four action views. onClick reads those tags back, so a recycled row
 * reports the position it shows now. The open field marks the expanded row, and
 * notifyDataSetChanged after each change makes getView repaint every visible row. The adapter
 * binds its own copy of the list, and the pos values it sends index that copy.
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
import rs.webrest.com.getset.GetSetRiseFall;
import rs.webrest.com.global.StatMethod;

/**
 * Adapter for the 3-day rise/fall scan rows (FragRiseFall). Columns follow the screen's header:
 * symbol over exchange, 3-day volume % over 3-day price %, last price over % change. At most one
 * row is expanded at a time; its action buttons send broadcasts with the action "RiseFall" and
 * extras type (trade, add, snapQuote, chart) and pos.
 */
public class ILBA_RiseFall extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<GetSetRiseFall> list;
    private LayoutInflater inflater;
    /**
     * -1 means no row is expanded. Otherwise this holds the position of the expanded row.
     */
    private int open = -1;
    private ListView listView;
    /**
     * The one formatter, from StatMethod.decimalFormat(false), is used for every numeric column,
     * the last price included.
     */
    private DecimalFormat dfPC;

    /**
     * Only the list is copied; the GetSetRiseFall objects themselves are shared with the caller.
     */
    public ILBA_RiseFall(Context context, ArrayList<GetSetRiseFall> riseFall, ListView listView) {
        this.context = context;
        list = new ArrayList<>();
        list.addAll(riseFall);
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * open is left unchanged, so whatever position was expanded stays expanded against the new
     * data.
     */
    public void datasetChange(ArrayList<GetSetRiseFall> riseFall) {
        list = new ArrayList<>(riseFall.size());
        list.addAll(riseFall);
        notifyDataSetChanged();
    }

    /**
     * Receivers of a broadcast look up pos in this list.
     */
    public ArrayList<GetSetRiseFall> getList() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_risefall, null);
            holder.symName = (TextView) convertView.findViewById(R.id.tvSymNameRF);
            holder.exch = (TextView) convertView.findViewById(R.id.tvExchRF);
            holder.threeVol = (TextView) convertView.findViewById(R.id.tvThreeVolRF);
            holder.threePC = (TextView) convertView.findViewById(R.id.tvThreePCRF);
            holder.last = (TextView) convertView.findViewById(R.id.tvLtpRF);
            holder.percChng = (TextView) convertView.findViewById(R.id.tvPercChngRF);
            holder.tvTradeRF = (TextView) convertView.findViewById(R.id.tvTradeN);
            holder.tvAddRF = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesRF = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartRF = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.llMainRF = (RelativeLayout) convertView.findViewById(R.id.llMainN);
            holder.llMainClickRF = (LinearLayout) convertView.findViewById(R.id.llMainClickRF);
            holder.imgStarRF = (ImageView) convertView.findViewById(R.id.imgStarRF);

            // Listeners are set once at creation; all go to this adapter's onClick, which tells
            // them apart by view id.
            holder.llMainClickRF.setOnClickListener(this);
            holder.tvTradeRF.setOnClickListener(this);
            holder.tvAddRF.setOnClickListener(this);
            holder.tvQuotesRF.setOnClickListener(this);
            holder.tvChartRF.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled view moves between positions.
        holder.symName.setTag(position);
        holder.tvTradeRF.setTag(position);
        holder.tvAddRF.setTag(position);
        holder.tvQuotesRF.setTag(position);
        holder.tvChartRF.setTag(position);

        // Only the expanded row shows its action bar
        if (open == position) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainRF.setVisibility(View.VISIBLE);
        } else {
            // Collapsed rows reset the background and hide the bar, since a recycled view may come
            // from the expanded row.
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainRF.setVisibility(View.GONE);
        }

        GetSetRiseFall getData = list.get(position);
        // Shown or hidden on each bind, so a recycled row does not keep the previous row's star.
        if (getData.isStar()) {
            holder.imgStarRF.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarRF.setVisibility(View.GONE);
        }

        holder.symName.setText(getData.getSymName());
        holder.exch.setText(getData.getExch());
        // The three percentage columns get a "%" suffix; the last price does not.
        holder.threeVol.setText(dfPC.format(getData.getThreeVolPC()) + "%");
        holder.threePC.setText(dfPC.format(getData.getThreePC()) + "%");
        holder.last.setText(dfPC.format(getData.getLtp()));
        holder.percChng.setText(dfPC.format(getData.getPercChng()) + "%");

        // A negative change is red, zero and above green.
        setSignColor(holder.threePC, getData.getThreePC());
        setSignColor(holder.percChng, getData.getPercChng());

        // Selected state is what a TextView with marquee ellipsizing needs before it scrolls a
        // long name.
        holder.symName.setSelected(true);

        return convertView;
    }

    private void setSignColor(TextView textView, double value) {
        // Zero counts as a rise: -0.01 shows red, 0.0 and 0.01 show green.
        if (value < 0.0)
            textView.setTextColor(ContextCompat.getColor(context, R.color.red));
        else
            textView.setTextColor(ContextCompat.getColor(context, R.color.green));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int pos;
        switch (v.getId()) {
            case R.id.llMainClickRF:
                // The symbol view sits inside the clickable area and carries the row position.
                pos = (int) v.findViewById(R.id.tvSymNameRF).getTag();
                // Tapping the expanded row collapses it; tapping another row moves the expansion.
                if (open == pos)
                    open = -1;
                else
                    open = pos;
                // Rebinding repaints every visible row, so the old expanded row closes and the new
                // one opens.
                notifyDataSetChanged();
                // In touch mode setSelection scrolls the tapped row to the top, so a freshly
                // opened bar near the bottom comes into view.
                listView.setSelection(pos);
                break;
            case R.id.tvTradeN:
                // Action views carry the position in their own tag, so it is read from v directly;
                // the int cast unboxes the Integer stored at bind time.
                pos = (int) v.getTag();
                // A tap on Trade in the third row sends type "trade" with pos 2.
                intent = new Intent("RiseFall").putExtra("type", "trade").putExtra("pos", pos);
                context.sendBroadcast(intent);
                break;
            case R.id.tvAddN:
                pos = (int) v.getTag();
                intent = new Intent("RiseFall").putExtra("type", "add").putExtra("pos", pos);
                context.sendBroadcast(intent);
                break;
            case R.id.tvQuotesN:
                pos = (int) v.getTag();
                intent = new Intent("RiseFall").putExtra("type", "snapQuote").putExtra("pos", pos);
                context.sendBroadcast(intent);
                break;
            case R.id.tvChartLW1:
                pos = (int) v.getTag();
                intent = new Intent("RiseFall").putExtra("type", "chart").putExtra("pos", pos);
                context.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Caches the row's views once at inflation, so getView only sets tags, text, colours and
     * visibility on reuse.
     */
    private class ViewHolder {
        TextView symName, exch, threeVol, threePC, last, percChng, tvTradeRF, tvAddRF, tvQuotesRF;
        LinearLayout llMainClickRF;
        RelativeLayout llMainRF;
        ImageButton tvChartRF;
        ImageView imgStarRF;
    }

}
