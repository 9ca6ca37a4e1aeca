/*
 * Shows quote rows (symbol, sub-symbol, last price, volume, net change and percent change) in a
 * ListView, where tapping a row opens an action panel under it and at most one row is open at a
 * time. getView binds each row, possibly a recycled one, and stores the row's position as a tag on
 * the symbol view and on each of the four action views. MyClick reads those tags back: the row tap
 * toggles openPos and redraws the list, and an action tap broadcasts a "TopVolGainer" intent with
 * a "type" and the "pos" index into the list that getList returns.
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
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetTGL;
import rs.webrest.com.global.StatMethod;

public class ILBA_TvgList extends BaseAdapter
{

    private Context context;
    private ArrayList<GetSetTGL> list;
    private LayoutInflater inflater;
    /**
     * Index of the row whose action panel is open; -1 means no row is open.
     */
    private int openPos = -1;
    private ListView listView;
    /**
     * dfPC formats the net change and percent change columns and is built once in the constructor.
     */
    private DecimalFormat dfPC, df;

    public ILBA_TvgList(Context context, ArrayList<GetSetTGL> list, ListView listView)
    {
        this.context = context;
        // The caller's items are copied into a list the adapter owns, so later changes to the
        // caller's list have no effect until datasetChange is called.
        this.list    = new ArrayList<>();
        this.list.addAll(list);
        this.inflater = LayoutInflater.from(context);
        this.listView  = listView;
        this.dfPC      = StatMethod.decimalFormat(false);
    }

    public void datasetChange(ArrayList<GetSetTGL> list)
    {
        // Clears and refills the same list instance rather than replacing it, so a reference
        // obtained earlier from getList shows the new rows.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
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
        // The item id is the position itself, so ids are not stable across datasetChange.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        // Views and listeners are looked up and wired only when a row is first inflated; a
        // recycled row reuses its holder and its MyClick instance from the view tag.
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_tgl, null);
            viewHolder.symName          = view.findViewById(R.id.tvSymTgl);
            viewHolder.subSymbol        = view.findViewById(R.id.tvSubSymbolLTGL);
            viewHolder.ltp              = view.findViewById(R.id.tvLtpTgl);
            viewHolder.volume           = view.findViewById(R.id.tvVolumeTgl);
            viewHolder.chng             = view.findViewById(R.id.tvChngTgl);
            viewHolder.per_chng         = view.findViewById(R.id.tvPerChngTgl);
            final MyClick mc = new MyClick();
            view.findViewById(R.id.llMainClickTGL).setOnClickListener(mc);
            view.findViewById(R.id.tvTradeN).setOnClickListener(mc);
            view.findViewById(R.id.tvAddN).setOnClickListener(mc);
            view.findViewById(R.id.tvQuotesN).setOnClickListener(mc);
            view.findViewById(R.id.tvChartLW1).setOnClickListener(mc);
            view.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) view.getTag();

        // Both branches must set background and panel visibility, because a recycled view may
        // still show the open state of a row it displayed before.
        if(openPos == position)
        {
            view.findViewById(R.id.llMainClickTGL).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            view.findViewById(R.id.llMainN).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.llMainClickTGL).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            view.findViewById(R.id.llMainN).setVisibility(View.GONE);
        }

        GetSetTGL watch = list.get(position);
        df = StatMethod.decimalFormat(watch.getSeg().equals("C"));
        viewHolder.symName.setText(watch.getSymName());
        viewHolder.subSymbol.setText(watch.getSubSymbol());
        // Last price and volume are shown by plain string concatenation, with no DecimalFormat
        // applied.
        viewHolder.ltp.setText(watch.getfLastTradedPrice()+"");
        viewHolder.volume.setText(watch.getiVolTradedToday()+"");
        viewHolder.chng.setText(dfPC.format(watch.getfNetPriceChange()));
        viewHolder.per_chng.setText(dfPC.format(watch.getPriceChangeperc())+"%");
        viewHolder.symName.setSelected(true);
        viewHolder.subSymbol.setSelected(true);
        // Tags are rewritten on every bind so that a click on a recycled row reports its current
        // position, not the position it was first inflated for.
        viewHolder.symName.setTag(position);
        view.findViewById(R.id.tvTradeN).setTag(position);
        view.findViewById(R.id.tvAddN).setTag(position);
        view.findViewById(R.id.tvQuotesN).setTag(position);
        view.findViewById(R.id.tvChartLW1).setTag(position);

        // Only a negative value turns red; zero and positive changes both show in green.
        if(watch.getfNetPriceChange() < 0)
        {
            viewHolder.chng.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            viewHolder.chng.setTextColor(ContextCompat.getColor(context, R.color.green));
        }

        if(watch.getPriceChangeperc() < 0)
        {
            viewHolder.per_chng.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            viewHolder.per_chng.setTextColor(ContextCompat.getColor(context, R.color.green));
        }

        return view;
    }

    private class ViewHolder
    {
        TextView symName, subSymbol, ltp, volume, chng, per_chng;
    }

    private class MyClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.llMainClickTGL:

                    // The clicked view is the row's llMainClickTGL, so tvSymTgl must sit inside
                    // that layout for this lookup to find the position tag. For example, with
                    // openPos 3, tapping row 3 sets it to -1 and closes the panel, while tapping
                    // row 5 moves the open panel to row 5.
                    int tpos = (int) view.findViewById(R.id.tvSymTgl).getTag();
                    if (openPos == tpos)
                        openPos = -1;
                    else
                        openPos = tpos;
                    notifyDataSetChanged();
                    // After the redraw, the list scrolls to the tapped row so the row and its
                    // newly opened panel stay in view.
                    listView.setSelection(tpos);

                    break;

                case R.id.tvTradeN :
                    int po = (int) view.getTag();
                    // Each action sends the same broadcast action and differs only in the "type"
                    // extra ("trade", "add", "snapQuote" or "chart"); a receiver must map "pos"
                    // back to an item in this adapter's list.
                    context.sendBroadcast(new Intent("TopVolGainer").putExtra("type","trade").putExtra("pos", po));
                    break;

                case R.id.tvAddN :
                    int po1 = (int) view.getTag();
                    context.sendBroadcast(new Intent("TopVolGainer").putExtra("type","add").putExtra("pos", po1));
                    break;

                case R.id.tvQuotesN :
                    int po2 = (int) view.getTag();
                    context.sendBroadcast(new Intent("TopVolGainer").putExtra("type","snapQuote").putExtra("pos", po2));
                    break;

                case R.id.tvChartLW1 :
                    int po3 = (int) view.getTag();
                    context.sendBroadcast(new Intent("TopVolGainer").putExtra("type","chart").putExtra("pos", po3));
                    break;

            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy; changing it directly alters what is shown
     * without notifying the ListView.
     */
    public ArrayList<GetSetTGL> getList()
    {
        return list;
    }
}
