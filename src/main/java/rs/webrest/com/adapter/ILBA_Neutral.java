/*
 * Fills a heat-map list where each row shows one GetSetNeutral entry on a green, red or gray
 * background chosen from its min swing. The adapter holds the caller's list by reference rather
 * than a copy, so changes to that list show once the owner calls notifyDataSetChanged. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag and stores the row position on
 * the symbol view. A tap on the row's llManHI container reads that position back and broadcasts it
 * with action "neutral" under the extra "pos".
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetNeutral;

public class ILBA_Neutral extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GetSetNeutral> list;
    /**
     * Pattern #0.00 always prints at least one integer digit and exactly two decimals, e.g. 0.5 as
     * "0.50"; the US symbols force a dot separator, which the Double.parseDouble call in getView
     * needs to read the text back.
     */
    private DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public ILBA_Neutral(Context context, ArrayList<GetSetNeutral> getSetNeutrals) {
        this.context = context;
        list = getSetNeutrals;
        inflater = LayoutInflater.from(context);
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
    public long getItemId(int i) {
        // Positions double as ids, so an id only stays with the same entry while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // lookups are cached once in a new ViewHolder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.heatmapnew, null);

            holder.symbol = (TextView) view.findViewById(R.id.symbolNameHI);
            holder.underLyingLTP = (TextView) view.findViewById(R.id.tvLastHI);
            holder.callLTP = (TextView) view.findViewById(R.id.callHI);
            holder.putLTP = (TextView) view.findViewById(R.id.putHI);
            holder.strike = (TextView) view.findViewById(R.id.tvMiddleHI);
            holder.minSwing = (TextView) view.findViewById(R.id.minSwing);
            holder.llManHI = (LinearLayout) view.findViewById(R.id.llManHI);
            holder.call = (TextView) view.findViewById(R.id.tvCallHI);
            holder.put = (TextView) view.findViewById(R.id.tvPutHI);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // The listener carries no row state; the row it acts on is read from the tag set below, so
        // a recycled view always reports its current position.
        MyClick myClick = new MyClick();
        holder.llManHI.setOnClickListener(myClick);
        GetSetNeutral getter = list.get(position);

        // background shade follows the sign and size of the min swing
        int res = R.drawable.gray_gradient;
        // Rounding to two decimals first makes the shade follow the value the row displays: 0.004
        // becomes 0.0 and stays gray, and 1.004 becomes 1.0 and still counts as light green.
        double minSwing = Double.parseDouble(df.format(getter.getMinSwing()));
        // Bounds are inclusive: 1 is light green, 3 is medium green, -1 is light red and -3 is
        // medium red. Exactly 0 stays gray. For example, 2.5 gives medium green and -5 gives dark
        // red.
        if (minSwing > 0) {
            if (minSwing <= 1) {
                res = R.drawable.light_green_gradient;
            } else if (minSwing <= 3) {
                res = R.drawable.med_green_gradient;
            } else {
                res = R.drawable.dark_green_gradient;
            }
        } else if (minSwing < 0) {
            if (minSwing >= -1) {
                res = R.drawable.light_red_gradient;
            } else if (minSwing >= -3) {
                res = R.drawable.med_red_gradient;
            } else {
                res = R.drawable.dark_red_gradient;
            }
        }
        view.setBackgroundResource(res);

        holder.symbol.setText(getter.getSymbol());
        holder.underLyingLTP.setText(df.format(getter.getUnderLyingLtp()));
        holder.callLTP.setText(df.format(getter.getCallLtp()));
        holder.putLTP.setText(df.format(getter.getPutLtp()));
        holder.strike.setText(df.format(getter.getStrike()));
        // Shown through Double.toString rather than the formatter, so 2.5 appears as "2.5" and not
        // "2.50".
        holder.minSwing.setText(minSwing + "");
        // A TextView set to marquee ellipsizing only scrolls its text while selected, so each
        // value is marked selected.
        holder.symbol.setSelected(true);
        holder.symbol.setTag(position);
        holder.underLyingLTP.setSelected(true);
        holder.callLTP.setSelected(true);
        holder.putLTP.setSelected(true);
        holder.strike.setSelected(true);
        holder.minSwing.setSelected(true);

        holder.symbol.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.call.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.put.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.underLyingLTP.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.callLTP.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.putLTP.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.strike.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.minSwing.setTextColor(ContextCompat.getColor(context, R.color.white));


        return view;
    }

    private class ViewHolder {
        TextView symbol, underLyingLTP, callLTP, putLTP, strike, minSwing, call, put;
        LinearLayout llManHI;
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llManHI:
                    // findViewById searches the clicked view and its descendants for the symbol
                    // view, whose tag getView set to the row position.
                    int position = (Integer) v.findViewById(R.id.symbolNameHI).getTag();
                    // Receivers of the "neutral" action get the tapped row index in the int extra
                    // "pos".
                    context.sendBroadcast(new Intent("neutral").putExtra("pos", position));
                    break;
            }
        }
    }
}
