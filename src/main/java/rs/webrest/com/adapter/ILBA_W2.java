/*
 * getView inflates a row once, attaches one OnClicker bound to its ViewHolder, and hands every
 * binding to bind, which updateRow also calls for a single live row. The open row is the static
 * StatVar.openWatch, which is shared beyond this adapter, and bind compares each row position with
 * it. A main-area tap changes openWatch and redraws the whole list. Action taps carry the position
 * stored in the holder by the last bind, so they act on whatever is drawn in that row. The star
 * changes the symbol's favourite flag in the list itself before it broadcasts.
 */
package rs.webrest.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/**
 * Scrips of one watch list. Each row shows the symbol, LTP over volume and % change over change;
 * tapping a row opens its add, trade, quote and chart actions (one open row at a time, kept in
 * StatVar.openWatch). Actions go out as a "listClick" broadcast {type, pos}; the star goes out as
 * a "WatchList" broadcast {type "fav", function add/remove, pos}.
 */
public class ILBA_W2 extends BaseAdapter {
    private Activity context;
    private ArrayList<GetSetSymbol> list;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * dfPC comes from StatMethod. df gives two decimals and df4 gives four, both with at least one
     * integer digit, so 0.5 prints as 0.50 or 0.5000.
     */
    private DecimalFormat dfPC, df, df4;

    public ILBA_W2(Activity context, ArrayList<GetSetSymbol> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;

        inflater = LayoutInflater.from(context);
        dfPC = StatMethod.decimalFormat(false);
        df = new DecimalFormat("#0.00");
        df4 = new DecimalFormat("#0.0000");
    }

    /**
     * The new list is used as given; the open row is kept.
     */
    public void datasetChange(ArrayList<GetSetSymbol> list) {
        // openWatch is a position, so after a reorder it marks whatever row now sits there.
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<GetSetSymbol> getList() {
        return list;
    }

    /**
     * Stores the symbol and redraws only its row when that row is on screen.
     */
    public void updateRow(int index, GetSetSymbol symbol) {
        // index must be a valid position in the list, or set throws before anything is drawn. The
        // symbol is stored either way, so an off-screen row shows it when next bound.
        list.set(index, symbol);

        int first = listView.getFirstVisiblePosition();
        // Children are numbered from the first visible row: with rows 10 to 17 on screen, index 12
        // is child 2. For an index outside the visible range getChildAt returns null, and nothing
        // is redrawn here.
        View row = listView.getChildAt(index - first);
        if (row == null || row.getTag() == null)
            return ;

        bind((ViewHolder) row.getTag(), symbol, index);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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

            convertView = inflater.inflate(R.layout.list_watch2, parent, false);
            holder.llMain = convertView.findViewById(R.id.llMainLW);
            holder.llNav = convertView.findViewById(R.id.llNavLW);
            holder.tvSym = (TextView) convertView.findViewById(R.id.tvSymLW);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvNameLW);
            holder.tvLtp = (TextView) convertView.findViewById(R.id.tvLtpLW);
            holder.tvVol = (TextView) convertView.findViewById(R.id.tvVolLW);
            holder.tvPC = (TextView) convertView.findViewById(R.id.tvPercLW);
            holder.tvChange = (TextView) convertView.findViewById(R.id.tvChangeLW);
            holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFavLW);

            // One listener per row view; it reads the row position from the holder.
            OnClicker onClicker = new OnClicker(holder);
            holder.llMain.setOnClickListener(onClicker);
            holder.ivFav.setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvAddN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvTradeN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvQuotesN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvChartLW1).setOnClickListener(onClicker);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bind(holder, list.get(position), position);

        return convertView;
    }

    private void bind(ViewHolder holder, GetSetSymbol symbol, int position) {
        // Recorded first so that the row's OnClicker reports this position for the taps that
        // follow.
        holder.position = position;

        if (StatVar.openWatch == position) {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llNav.setVisibility(View.VISIBLE);
        } else {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llNav.setVisibility(View.GONE);
        }

        String seg = symbol.getSeg();
        String inst = symbol.getInst().toUpperCase();

        // Equity shows its short name over the exchange; contracts show the underlying over
        // expiry, option type and strike.
        if (seg.equalsIgnoreCase("E") || symbol.getUnderlying().equals("")) {
            // An empty short name falls back to the trading symbol.
            holder.tvSym.setText(symbol.getSymShort().equals("") ? symbol.getTradeSym() : symbol.getSymShort());
            holder.tvName.setText(symbol.getExch());
        } else {
            holder.tvSym.setText(symbol.getUnderlying());

            String name = symbol.getExpDate();
            if (inst.startsWith("OPT"))
                name = name + " " + symbol.getOptnType() + " " + symbol.getStrkPrc();
            else if (inst.startsWith("FUT"))
                name = name + " FUT";
            // A contract that is neither option nor future gets only expiry and exchange. trim
            // drops a leading space when the expiry is empty.
            holder.tvName.setText((name + " " + symbol.getExch()).trim());
        }

        // Currency contracts are priced to four decimals.
        DecimalFormat prcFormat = seg.equalsIgnoreCase("C") ? df4 : df;
        // The segment is compared without regard to case, so "c" and "C" both get four decimals.
        // Volume is printed as a plain number with no grouping.
        holder.tvLtp.setText(prcFormat.format(symbol.getLtp()));
        holder.tvVol.setText(String.valueOf(symbol.getVolume()));
        holder.tvPC.setText(dfPC.format(symbol.getPercChng()) + "%");
        holder.tvChange.setText(prcFormat.format(symbol.getChange()));

        // LTP follows the last tick: green up, red down, white unchanged.
        if (symbol.getLtpColor() == StatVar.GREEN)
            holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.green));
        else if (symbol.getLtpColor() == StatVar.RED)
            holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.red));
        else
            holder.tvLtp.setTextColor(ContextCompat.getColor(context, R.color.white));

        // A change of zero counts as up and is drawn green; only a negative change is red. The
        // percent text takes its colour from the change, not from the percent.
        int chngColor = symbol.getChange() < 0 ? R.color.red : R.color.green;
        holder.tvPC.setTextColor(ContextCompat.getColor(context, chngColor));
        holder.tvChange.setTextColor(ContextCompat.getColor(context, chngColor));

        holder.ivFav.setImageResource(symbol.isfav() ? R.mipmap.star_on : R.mipmap.star_off);
    }

    private void sendAction(String type, int pos) {
        // Only the position travels with the action; the symbol itself is not put in the Intent.
        context.sendBroadcast(new Intent("listClick").putExtra("type", type).putExtra("pos", pos));
    }

    private class ViewHolder {
        View llMain, llNav;
        TextView tvSym, tvName, tvLtp, tvVol, tvPC, tvChange;
        ImageView ivFav;
        int position = -1;
    }

    private class OnClicker implements View.OnClickListener {
        private ViewHolder holder;

        private OnClicker(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int pos = holder.position;
            // Besides the unbound -1, this drops taps on a row whose stored position lies past the
            // end of a list that has since shrunk.
            if (pos < 0 || pos >= getCount())
                return ;

            switch (v.getId()) {
                case R.id.llMainLW:
                    // Tapping the open row again closes it.
                    if (StatVar.openWatch == pos)
                        StatVar.openWatch = -1;
                    else
                        StatVar.openWatch = pos;

                    // The whole list is redrawn because the previously open row can be anywhere,
                    // and both it and the tapped row must change.
                    notifyDataSetChanged();
                    break;
                case R.id.tvAddN:
                    sendAction("add", pos);
                    break;
                case R.id.tvTradeN:
                    sendAction("trade", pos);
                    break;
                case R.id.tvQuotesN:
                    sendAction("snapQuote", pos);
                    break;
                case R.id.tvChartLW1:
                    sendAction("chart", pos);
                    break;
                case R.id.ivFavLW:
                    GetSetSymbol symbol = list.get(pos);
                    // The flag is flipped on the list's own object, and the star is redrawn in
                    // place without a full refresh. The broadcast then sends add after turning the
                    // star on and remove after turning it off.
                    boolean fav = !symbol.isfav();
                    symbol.setIsfav(fav);
                    holder.ivFav.setImageResource(fav ? R.mipmap.star_on : R.mipmap.star_off);

                    context.sendBroadcast(new Intent("WatchList")
                            .putExtra("type", "fav")
                            .putExtra("function", fav ? "add" : "remove")
                            .putExtra("pos", pos));
                    break;
            }
        }
    }
}
