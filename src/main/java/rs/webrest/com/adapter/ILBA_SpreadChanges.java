/*
 * Shows a list of spread-change rows, each with a symbol, a change, the current and initial spread
 * and a coloured percentage, where tapping a row expands its detail area. The adapter keeps its
 * own copy of the entries, and getView binds them through a cached ViewHolder. The field open
 * marks the single expanded row. onClick either toggles that row or sends a "SpreadChanges"
 * broadcast whose "type" names the action and whose "pos" is an index into the list returned by
 * getList.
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
import rs.webrest.com.getset.GetSetSpreadChanges;
import rs.webrest.com.global.StatMethod;

/**
 * The adapter itself listens for clicks on every row's widgets, so one handler serves all rows and
 * learns which row was tapped from the position stored in each view's tag.
 */
public class ILBA_SpreadChanges extends BaseAdapter implements View.OnClickListener
{
    private Context								context;
    private LayoutInflater						layoutInflater;
    private ArrayList<GetSetSpreadChanges>		list;
    private DecimalFormat						df;
    private DecimalFormat						dfPC;

    /**
     * Position of the single expanded row, or -1 when every row is collapsed.
     */
    private int									open	= -1;
    private ListView							listView;

    /**
     * The entries are copied into a new list, so later changes to the caller's list appear only
     * after datasetChange.
     */
    public ILBA_SpreadChanges(Context context, ArrayList<GetSetSpreadChanges> list, ListView listView)
    {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        layoutInflater = LayoutInflater.from(context);
        this.listView = listView;

        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Replaces the internal list with a fresh copy instead of filling the old one, so a reference
     * taken earlier from getList no longer follows the adapter.
     */
    public void datasetChange(ArrayList<GetSetSpreadChanges> list)
    {

        this.list = new ArrayList<>(list.size());
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, which is the list that the "pos" extra in every broadcast
     * indexes.
     */
    public ArrayList<GetSetSpreadChanges> getList()
    {
        return list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int i)
    {
        return list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {

        ViewHolder holder;

        // Inflating and wiring listeners happens only for new rows; a recycled row keeps its
        // holder and listeners through its tag.
        if (convertView == null)
        {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.list_spreadchanges, null);

            holder.tvAddSC = (TextView) convertView.findViewById(R.id.tvAddN);
            holder.tvQuotesSC = (TextView) convertView.findViewById(R.id.tvQuotesN);
            holder.tvChartSC = (ImageButton) convertView.findViewById(R.id.tvChartLW1);
            holder.tvSymSC = (TextView) convertView.findViewById(R.id.tvSymSC);
            holder.tvExchSC = (TextView) convertView.findViewById(R.id.tvExchSC);
            holder.tvChangeSC = (TextView) convertView.findViewById(R.id.tvChangeSC);
            holder.tvCurrSpreadSC = (TextView) convertView.findViewById(R.id.tvCurrSpreadSC);
            holder.tvInitialCurrentSC = (TextView) convertView.findViewById(R.id.tvInitialCurrentSC);
            holder.tvPercChngSC = (TextView) convertView.findViewById(R.id.tvPercChngSC);

            holder.llMainSC = (LinearLayout) convertView.findViewById(R.id.llDetailLSC);
            holder.llMainClickSC = (LinearLayout) convertView.findViewById(R.id.llMainClickSC);
            holder.imgStarSP = (ImageView) convertView.findViewById(R.id.imgStarSP);

            holder.llMainClickSC.setOnClickListener(this);
            holder.tvAddSC.setOnClickListener(this);
            holder.tvQuotesSC.setOnClickListener(this);
            holder.tvChartSC.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are rewritten on every bind because a recycled row still carries the tags of
        // the row it showed before.
        holder.tvSymSC.setTag(i);
        holder.tvAddSC.setTag(i);
        holder.tvQuotesSC.setTag(i);
        holder.tvChartSC.setTag(i);

        // Only the row equal to open gets the dark background and a visible detail area; every
        // other row is reset, which clears state left over from recycling.
        if (open == i)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.findViewById(R.id.llDetailLSC).setVisibility(ViewGroup.VISIBLE);
        }
        else
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            convertView.findViewById(R.id.llDetailLSC).setVisibility(ViewGroup.GONE);
        }

        GetSetSpreadChanges data = list.get(i);

        if (data.isStar())
            holder.imgStarSP.setVisibility(View.VISIBLE);
        else
            holder.imgStarSP.setVisibility(View.GONE);

        holder.tvSymSC.setText(data.getSymbolName());
        holder.tvExchSC.setText("NSE");
        holder.tvChangeSC.setText(data.getChange() + "");
        holder.tvCurrSpreadSC.setText(data.getCurSpread());
        holder.tvInitialCurrentSC.setText(data.getiCurSpread() + "");
        // perChange is parsed as text, so a value that is not a number throws
        // NumberFormatException and stops the bind.
        holder.tvPercChngSC.setText(dfPC.format(Double.parseDouble(data.getPerChange())) + "%");

        // Selecting the text views lets them run a marquee when their layout enables one.
        holder.tvSymSC.setSelected(true);
        holder.tvExchSC.setSelected(true);
        holder.tvChangeSC.setSelected(true);
        holder.tvCurrSpreadSC.setSelected(true);
        holder.tvInitialCurrentSC.setSelected(true);
        holder.tvPercChngSC.setSelected(true);

        // The colour follows the sign of the text: "-0.8" shows red, while "0" or "1.2" shows
        // green.
        if (data.getPerChange().startsWith("-"))
            holder.tvPercChngSC.setTextColor(ContextCompat.getColor(context, R.color.red));
        else
            holder.tvPercChngSC.setTextColor(ContextCompat.getColor(context, R.color.green));

        return convertView;

    }

    @Override
    public void onClick(View v)
    {
        int pos;
        switch (v.getId())
        {
        case R.id.llMainClickSC:
            // The tap lands on the row's clickable layout, so the position is read from the symbol
            // view found inside it.
            pos = (Integer) v.findViewById(R.id.tvSymSC).getTag();
            // Toggle: with open at 3, tapping row 3 sets it to -1, and tapping row 5 moves the
            // expansion to 5.
            if (open == pos)
            {
                open = -1;
            }
            else
            {
                open = pos;
            }
            notifyDataSetChanged();
            // The list scrolls back to the tapped row, because expanding or collapsing a row
            // changes the heights above it.
            listView.setSelection(pos);

            break;

        // The button actions only broadcast the action and the position; this adapter does nothing
        // else with them.
        case R.id.tvAddN:
            pos = (Integer) v.getTag();
            context.sendBroadcast(new Intent("SpreadChanges").putExtra("type", "add").putExtra("pos", pos));
            break;

        case R.id.tvChartLW1:
            pos = (Integer) v.getTag();
            context.sendBroadcast(new Intent("SpreadChanges").putExtra("type", "chart").putExtra("pos", pos));

            break;

        case R.id.tvQuotesN:

            pos = (Integer) v.getTag();
            context.sendBroadcast(new Intent("SpreadChanges").putExtra("type", "snapQuote").putExtra("pos", pos));
            break;

        }

    }

    /**
     * Caches the row's child views so that rebinding a recycled row needs no repeated lookups.
     */
    private class ViewHolder
    {
        TextView		tvAddSC;
        TextView		tvQuotesSC;
        ImageButton		tvChartSC;
        TextView		tvSymSC;
        TextView		tvExchSC;
        TextView		tvChangeSC;
        TextView		tvCurrSpreadSC;
        TextView		tvInitialCurrentSC;
        TextView		tvPercChngSC;
        ImageView		imgStarSP;

        LinearLayout	llMainSC;
        LinearLayout	llMainClickSC;
    }
}
