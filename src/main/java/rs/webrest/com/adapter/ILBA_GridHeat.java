/*
 * Shows price-change items as coloured heat-map tiles, each with a symbol and a value, and reports
 * taps by broadcast. The constructor and datasetChange copy the caller's items into the adapter's
 * own list, which getView reads by position. Each bind picks a background gradient and text
 * colours from the item's percentage change, stores the position on the symbol view and attaches a
 * click listener. A tap reads that stored position back and sends it in a broadcast whose action
 * depends on the check flag given to the constructor.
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

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetTGL;

public class ILBA_GridHeat extends BaseAdapter {

    ArrayList<GetSetTGL> list;
    Context context;
    LayoutInflater inflater;
    /**
     * Chooses the broadcast action for taps: true sends "TopGainerLoser", false sends
     * "TopVolGainer".
     */
    private boolean check = false;
    private int openPos = -1;

    public ILBA_GridHeat(Context context, ArrayList<GetSetTGL> list, boolean check) {
        this.context = context;
        this.list = new ArrayList<GetSetTGL>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);

        this.check = check;
    }

    /**
     * Refills the adapter's list with the given items and redraws; later changes to the caller's
     * list do not reach the adapter.
     */
    public void datasetChange(ArrayList<GetSetTGL> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated tile; a recycled tile reuses the
        // holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.heatmap_item, null);
            holder.symName = (TextView) view.findViewById(R.id.tvSymNameHMI);
            holder.value = (TextView) view.findViewById(R.id.tvValueHMI);
            holder.layout_main = (LinearLayout) view.findViewById(R.id.llMainHI);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
/* LIST CLICK FUNCTION*/
        MyClick myClick = new MyClick();
        holder.layout_main.setOnClickListener(myClick);

        GetSetTGL getSetTGL = list.get(position);

        // Pick background and text colours by the band of the percentage change
        double chngpercnt = getSetTGL.getPriceChangeperc();
        // These defaults stay when the change is exactly zero, giving a gray tile.
        int bg = R.drawable.gray_gradient;
        int text_color = R.color.thiryfive_white;
        int value_color = R.color.thirytwo_white;

        // Bands: above 0 up to 1 is dark green, above 1 up to 3 medium green, above 3 light green
        // with white text; the red bands mirror these for negatives. For example 2.5 gives medium
        // green and -4 gives light red with white text.
        if (chngpercnt > 0) {
            if (chngpercnt > 0 && chngpercnt <= 1) {
                bg = R.drawable.dark_green_gradient;
            } else if (chngpercnt > 1 && chngpercnt <= 3) {
                bg = R.drawable.med_green_gradient;
            } else {
                bg = R.drawable.light_green_gradient;
                text_color = R.color.white;
                value_color = R.color.eighty_white;
            }
        } else if (chngpercnt < 0) {
            if (chngpercnt < 0 && chngpercnt >= (-1)) {
                bg = R.drawable.dark_red_gradient;
            } else if (chngpercnt < -1 && chngpercnt >= (-3)) {
                bg = R.drawable.med_red_gradient;
            } else {
                bg = R.drawable.light_red_gradient;
                text_color = R.color.white;
                value_color = R.color.eighty_white;
            }
        }

        view.setBackgroundResource(bg);
        holder.symName.setTextColor(ContextCompat.getColor(context, text_color));
        holder.value.setTextColor(ContextCompat.getColor(context, value_color));

        holder.symName.setText(getSetTGL.getSymbol());
        holder.value.setText(getSetTGL.getValue());

        holder.symName.setSelected(true);
        holder.value.setSelected(true);

        // Set on every bind because a recycled tile may now show a different position; MyClick
        // reads it back.
        holder.symName.setTag(position);
        return view;
    }


    /**
     * Handles taps on a tile's main layout by finding the symbol view inside it, reading the
     * position stored there and broadcasting it with type "snapQuote".
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int pos;

            int i = v.getId();
            if (i == R.id.llMainHI) {
                pos = (int) v.findViewById(R.id.tvSymNameHMI).getTag();
                if (check) {
                    context.sendBroadcast(new Intent("TopGainerLoser").putExtra("type", "snapQuote").putExtra("pos", pos));

                } else {
                    context.sendBroadcast(new Intent("TopVolGainer").putExtra("type", "snapQuote").putExtra("pos", pos));
                }

            }


        }
    }

    private class ViewHolder {
        private TextView symName, value;
        private LinearLayout layout_main;

    }


}
