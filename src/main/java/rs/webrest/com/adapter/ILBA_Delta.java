/*
 * Feeds a ListView of option contracts, one row each, where tapping a row's header expands it to
 * show a second block of values and the row's four buttons broadcast an action. The adapter keeps
 * its own copy of the items and replaces that copy as a whole through datasetChange. A single int,
 * open, records which position is expanded: getView reads it on every bind, and onClick changes it
 * and asks the list to redraw. Row positions reach onClick through view tags that are set on each
 * bind. The buttons send an Intent with action "Delta" whose "type" and "pos" extras name the
 * action and the row.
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
import rs.webrest.com.getset.GetSetDelta;
import rs.webrest.com.global.StatMethod;

public class ILBA_Delta extends BaseAdapter implements View.OnClickListener {
    /**
     * Formatter used by getView for bid, iv and strike; its pattern comes from
     * StatMethod.decimalFormat(false).
     */
    private DecimalFormat df = StatMethod.decimalFormat(false);
    private LayoutInflater inflater;
    private Context context;
    /**
     * Position of the one expanded row, or -1 when no row is expanded; only one row can be open
     * because onClick overwrites this value. It is an index, not an item, so it is kept across
     * datasetChange and then refers to whatever item sits at that position.
     */
    private int open = -1;
    private ArrayList<GetSetDelta> list;
    /**
     * Used only by onClick, to scroll the toggled row into view.
     */
    private ListView listView;

    /**
     * Copies the given items into a new ArrayList, so later adds or removes on the caller's list
     * do not change what the adapter shows; the item objects themselves are shared.
     */
    public ILBA_Delta(Context context, ArrayList<GetSetDelta> list, ListView listView) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a fresh copy of the given items, sized to the input, and redraws; the expanded
     * position is left as it is.
     */
    public void datasetChange(ArrayList<GetSetDelta> orderPojoClassesList) {
        list = new ArrayList<>(orderPojoClassesList.size());
        list.addAll(orderPojoClassesList);
        notifyDataSetChanged();
    }


    /**
     * Returns the live internal list, so changes made through it show up only after
     * notifyDataSetChanged is called.
     */
    public ArrayList<GetSetDelta> getList() {
        return list;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_delta, null);
            viewHolder.tvCol = (TextView) view.findViewById(R.id.tvSymLI);
            viewHolder.tvColSub = (TextView) view.findViewById(R.id.tvExpLD);
            viewHolder.tvCol2 = (TextView) view.findViewById(R.id.tvCol2LI);
            viewHolder.tvCol2Sub = (TextView) view.findViewById(R.id.tvCol2subLI);
            viewHolder.tvCol3 = (TextView) view.findViewById(R.id.tvCol3LI);
            viewHolder.tvCol3Sub = (TextView) view.findViewById(R.id.tvCol3subLI);

            viewHolder.tvVolumeDel = (TextView) view.findViewById(R.id.tvVolumeDel);
            viewHolder.tvOIDel = (TextView) view.findViewById(R.id.tvOIDel);
            viewHolder.tvDelta = (TextView) view.findViewById(R.id.tvDeltaD);
            viewHolder.tvTheta = (TextView) view.findViewById(R.id.tvThetaD);
            viewHolder.tvGamma = (TextView) view.findViewById(R.id.tvGammaD);
            viewHolder.tvRho = (TextView) view.findViewById(R.id.tvRhoD);
            viewHolder.tvVega = (TextView) view.findViewById(R.id.tvVegaD);
            viewHolder.tvTheorPrc = (TextView) view.findViewById(R.id.tvTheorPrcD);

            viewHolder.llMainClickDelta = (LinearLayout) view.findViewById(R.id.llMainClickDelta);
            viewHolder.llMainDelta = (LinearLayout) view.findViewById(R.id.llMainDelta);
            viewHolder.imgStarDel = (ImageView) view.findViewById(R.id.imgStarDel);

            viewHolder.tvTradeDelta = (TextView) view.findViewById(R.id.tvTradeN);
            viewHolder.tvAddDelta = (TextView) view.findViewById(R.id.tvAddN);
            viewHolder.tvQuotesDelta = (TextView) view.findViewById(R.id.tvQuotesN);
            viewHolder.tvChartDelta = (ImageButton) view.findViewById(R.id.tvChartLW1);
            // One listener, this adapter, serves the header and all four buttons; onClick tells
            // them apart by view id.
            viewHolder.llMainClickDelta.setOnClickListener(this);
            viewHolder.tvTradeDelta.setOnClickListener(this);
            viewHolder.tvAddDelta.setOnClickListener(this);
            viewHolder.tvQuotesDelta.setOnClickListener(this);
            viewHolder.tvChartDelta.setOnClickListener(this);
            view.setTag(viewHolder);//set the view holder to view
        } else {
            viewHolder = (ViewHolder) view.getTag();//get the view holder from the view
        }
        // Tags are refreshed on every bind so that a recycled view reports its current position,
        // not the one it was inflated for. A header click reads the position from tvCol's tag, not
        // from its own.
        viewHolder.tvCol.setTag(i);
        viewHolder.tvTradeDelta.setTag(i);
        viewHolder.tvAddDelta.setTag(i);
        viewHolder.tvQuotesDelta.setTag(i);
        viewHolder.tvChartDelta.setTag(i);

        // Both branches set all three properties, so a recycled view that was expanded collapses
        // fully. The open row gets header_dark on the header and on the whole row and shows
        // llMainDelta; any other row gets watch_bg, a transparent background and a hidden detail
        // block.
        if (open == i) {
            view.findViewById(R.id.llMainClickDelta).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            view.findViewById(R.id.llMainDelta).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llMainClickDelta).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            view.findViewById(R.id.llMainDelta).setVisibility(View.GONE);
        }
        GetSetDelta pojoClasses = list.get(i);

        if (pojoClasses.isStar()) {
            viewHolder.imgStarDel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgStarDel.setVisibility(View.GONE);
        }

        String bid = df.format(pojoClasses.getBidPrc());
        String iv = df.format(pojoClasses.getIv());
        String strk = df.format(pojoClasses.getStrkPrc());
        // The subtitle is the expiry, the option type, the rupee string and the formatted strike,
        // separated by single spaces.
        String exp = pojoClasses.getExpiry() + " " + pojoClasses.getOpnType() + " " + context.getString(R.string.rupee) + " " + strk;

        viewHolder.tvCol.setText(pojoClasses.getSymbol());//set the value to view

        viewHolder.tvCol.setSelected(true);
        viewHolder.tvColSub.setText(exp);
        viewHolder.tvCol2.setText(bid);
        // Concatenating with an empty string turns the ltp value into text, whatever its type.
        viewHolder.tvCol2Sub.setText(pojoClasses.getLtp() + "");
        viewHolder.tvCol3.setText(iv);
        viewHolder.tvCol3Sub.setText(pojoClasses.getUnderlyingVol());

        viewHolder.tvVolumeDel.setText(pojoClasses.getVolume());//set the value to view
        viewHolder.tvOIDel.setText(pojoClasses.getOi());
        viewHolder.tvDelta.setText(pojoClasses.getDelta());
        viewHolder.tvTheta.setText(pojoClasses.getTheta());
        viewHolder.tvGamma.setText(pojoClasses.getGamma());
        viewHolder.tvRho.setText(pojoClasses.getRho());
        viewHolder.tvVega.setText(pojoClasses.getVega());
        viewHolder.tvTheorPrc.setText(pojoClasses.getTheor_prc());

        // The selected state lets a TextView with marquee ellipsizing scroll long text. It is set
        // on every bind so recycled views keep scrolling.
        viewHolder.tvCol.setSelected(true);
        viewHolder.tvColSub.setSelected(true);
        viewHolder.tvCol2.setSelected(true);
        viewHolder.tvCol2Sub.setSelected(true);
        viewHolder.tvCol3.setSelected(true);
        viewHolder.tvCol3Sub.setSelected(true);
        viewHolder.tvVolumeDel.setSelected(true);
        viewHolder.tvOIDel.setSelected(true);
        viewHolder.llMainClickDelta.setSelected(true);
        viewHolder.llMainDelta.setSelected(true);
        return view;
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();

        switch (i) {
            case R.id.llMainClickDelta:
                // The position comes from the tvSymLI found inside the clicked header, whose tag
                // getView set.
                int pos = (int) view.findViewById(R.id.tvSymLI).getTag();
                if (open == pos) {
                    open = -1;
                } else {
                    open = pos;
                }
                notifyDataSetChanged();
                listView.setSelection(pos);
                break;

            case R.id.tvTradeN:
                pos = (int) view.getTag();
                // The button's tag holds the row position, so a receiver can look up the item from
                // the pos extra; no item data goes into the Intent.
                context.sendBroadcast(new Intent("Delta").putExtra("type", "trade").putExtra("pos", pos));
                break;

            case R.id.tvAddN:
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("Delta").putExtra("type", "add").putExtra("pos", pos));
                break;

            case R.id.tvQuotesN:
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("Delta").putExtra("type", "snapQuote").putExtra("pos", pos));
                break;

            case R.id.tvChartLW1:
                pos = (int) view.getTag();
                context.sendBroadcast(new Intent("Delta").putExtra("type", "chart").putExtra("pos", pos));
                break;
        }
    }


    /**
     * Caches the child views of one inflated row and is stored as that row's tag, so rebinding
     * skips findViewById.
     */
    private class ViewHolder {
        TextView tvCol, tvColSub, tvCol2, tvCol2Sub, tvCol3, tvCol3Sub, tvVolumeDel, tvOIDel,
                tvDelta, tvTheta, tvGamma, tvRho, tvVega, tvTheorPrc,
                tvTradeDelta, tvAddDelta, tvQuotesDelta;
        LinearLayout llMainClickDelta, llMainDelta;
        ImageView imgStarDel;
        ImageButton tvChartDelta;
    }
}
