/*
 * Lists unusual-volume entries (symbol, volume traded, last price, percent change, average volume,
 * percent above, and an optional star) in a ListView, with one expandable action panel per row.
 * The adapter itself is the click listener for every row. getView stamps the row position as a tag
 * on the symbol view and on the action views, and onClick reads those tags to toggle the open row
 * or to broadcast an "UnusualPotential" intent with a "type" and a "pos". At most one row is open,
 * tracked by the open field, where -1 means none.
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
import rs.webrest.com.getset.GetSetUnusualVolume;
import rs.webrest.com.global.StatMethod;

public class ILBA_UnusualVolume extends BaseAdapter implements View.OnClickListener
{
    private Context context;
    private ArrayList<GetSetUnusualVolume> list;
    private LayoutInflater layoutInflater;
    /**
     * Position of the expanded row; -1 when no row is expanded.
     */
    private int open = -1;
    private ListView listView;
    private DecimalFormat df, dfPC;

    /**
     * The constructor copies the given items into a new list, so the adapter does not share the
     * caller's list.
     */
    public ILBA_UnusualVolume(Context context, ArrayList<GetSetUnusualVolume> list, ListView listView)
    {
        this.context        = context;
        this.list           = new ArrayList<>();
        this.list.addAll(list);
        this.listView       = listView;
        this.layoutInflater = LayoutInflater.from(context);
        dfPC         = StatMethod.decimalFormat(false);
    }

    /**
     * Unlike clearing in place, this swaps in a new list object, so a list obtained earlier from
     * getList keeps the old rows and does not follow later updates.
     */
    public void datasetChange (ArrayList<GetSetUnusualVolume> list)
    {
        this.list = new ArrayList<>(list.size());
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the list currently in use, not a copy; call it again after datasetChange to get the
     * replacement instance.
     */
    public ArrayList<GetSetUnusualVolume> getList()
    {
        return list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // Lookups and listener wiring happen only for a freshly inflated row; recycled rows take
        // the holder from the view tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_unusualpotential, null);
            viewHolder.symName       = convertView.findViewById(R.id.symNameUP);
            viewHolder.volTraded     = convertView.findViewById(R.id.volTradedUP);
            viewHolder.last          = convertView.findViewById(R.id.lastUP);
            viewHolder.per_Change    = convertView.findViewById(R.id.per_ChangeUP);
            viewHolder.avgDvol       = convertView.findViewById(R.id.avgDvolUP);
            viewHolder.per_above     = convertView.findViewById(R.id.per_aboveUP);
            viewHolder.tvTradeUV     = convertView.findViewById(R.id.tvTradeN);
            viewHolder.tvAddUV       = convertView.findViewById(R.id.tvAddN);
            viewHolder.tvQuotesUV    = convertView.findViewById(R.id.tvQuotesN);
            viewHolder.tvChartUV     = convertView.findViewById(R.id.tvChartLW1);
            viewHolder.llMainUV      = convertView.findViewById(R.id.llMainN);
            viewHolder.llMainClickUV = convertView.findViewById(R.id.llMainClickUV);
            viewHolder.imgStarUP     = convertView.findViewById(R.id.imgStarUP);

            // The adapter is registered on the row area and on all four action views, and onClick
            // tells them apart by view id.
            viewHolder.llMainClickUV.setOnClickListener(this);
            viewHolder.tvTradeUV.setOnClickListener(this);
            viewHolder.tvAddUV.setOnClickListener(this);
            viewHolder.tvQuotesUV.setOnClickListener(this);
            viewHolder.tvChartUV.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Positions are set on every bind, because the same view objects are reused for different
        // rows as the list scrolls.
        viewHolder.symName.setTag(position);
        viewHolder.tvTradeUV.setTag(position);
        viewHolder.tvAddUV.setTag(position);
        viewHolder.tvQuotesUV.setTag(position);
        viewHolder.tvChartUV.setTag(position);

        // Background color and panel visibility are reset in both branches, so a recycled view
        // never keeps the open look of an earlier row.
        if(open == position)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            viewHolder.llMainUV.setVisibility(View.VISIBLE);
        }
        else
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            viewHolder.llMainUV.setVisibility(View.GONE);
        }

        GetSetUnusualVolume unusualVolume  = list.get(position);

        // The star icon is shown or hidden on every bind, so a recycled row never keeps the star
        // state of the row it showed before.
        if(unusualVolume.isStar())
        {
            viewHolder.imgStarUP.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.imgStarUP.setVisibility(View.GONE);
        }

        viewHolder.symName.setText(unusualVolume.getSymbol());
        // Volume gets a " shares" suffix and percent values a " %" suffix; last price and average
        // volume are plain concatenations with no formatting.
        viewHolder.volTraded.setText(unusualVolume.getVolume_Traded() + " shares");
        viewHolder.last.setText(unusualVolume.getLtp()+"");
        viewHolder.per_Change.setText(dfPC.format(unusualVolume.getPercChng())+" %");
        viewHolder.avgDvol.setText(unusualVolume.getAvgDvol()+"");
        viewHolder.per_above.setText(dfPC.format(unusualVolume.getPer_above())+" %");
        // The text views are marked selected on every bind, which lets any view set up for marquee
        // scroll its long text.
        viewHolder.symName.setSelected(true);
        viewHolder.volTraded.setSelected(true);
        viewHolder.last.setSelected(true);
        viewHolder.per_Change.setSelected(true);
        viewHolder.avgDvol.setSelected(true);
        viewHolder.per_above.setSelected(true);
        // A negative percentage is red; zero and positive values are green. Each percent column is
        // colored on its own sign.
        if(unusualVolume.getPercChng() < 0)
        {
            viewHolder.per_Change.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else {
            viewHolder.per_Change.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        if(unusualVolume.getPer_above() < 0)
        {
            viewHolder.per_above.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else {
            viewHolder.per_above.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        int pos;
        switch (view.getId())
        {
            case R.id.llMainClickUV :
                // The row's position lives on symNameUP, which must be a descendant of
                // llMainClickUV for this lookup to find it. For example, if open is 2, tapping row
                // 2 sets it to -1, and tapping row 4 sets it to 4.
                pos = (int) view.findViewById(R.id.symNameUP).getTag();
                if (open == pos)
                    open = -1;
                else
                    open = pos;
                notifyDataSetChanged();
                // After the redraw, the list scrolls to the tapped row so the opened panel stays
                // in view.
                listView.setSelection(pos);
                break;
            case R.id.tvTradeN :
                pos = (int) view.getTag();
                // The action views all send the "UnusualPotential" broadcast and differ only in
                // the "type" extra; "pos" indexes the adapter's current list.
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type","trade").putExtra("pos", pos));
                break;
            case R.id.tvAddN :
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type","add").putExtra("pos", pos));
                break;
            case R.id.tvQuotesN :
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type","snapQuote").putExtra("pos", pos));
                break;
            case R.id.tvChartLW1 :
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("UnusualPotential").putExtra("type","chart").putExtra("pos", pos));
                break;
        }
    }

    private class ViewHolder
    {
        TextView symName, volTraded, last, per_Change, avgDvol, per_above, tvTradeUV, tvAddUV, tvQuotesUV;
        ImageView imgStarUP;
        ImageButton tvChartUV;
        LinearLayout llMainClickUV;
        RelativeLayout llMainUV;
    }
}
