/*
 * Lists market indices with name, last value, change and percentage change, colouring the two
 * change figures red or green. Rows hold GetSetIndex items in the adapter's own list, which can be
 * replaced whole with datasetChange or one item at a time with updateRow; both redraw. getView
 * shows the last value and change as received, reformats the percentage through dfPC, and logs any
 * failure to Crashlytics rather than throwing.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.global.StatMethod;

public class ILBA_Indices_Overview extends BaseAdapter {

    private Context context;
    private ArrayList<GetSetIndex> list;
    private LayoutInflater inflater;
    private DecimalFormat df, dfPC;

    public ILBA_Indices_Overview(Context context, ArrayList<GetSetIndex> list) {
        this.context = context;
        this.list = new ArrayList<GetSetIndex>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<GetSetIndex> getList() {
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

    /**
     * Replaces the item at index in place; index must lie within the current list, since set does
     * not grow it.
     */
    public void updateRow(int index, GetSetIndex getSetIndex) {
        list.set(index, getSetIndex);
        notifyDataSetChanged();
    }

    public void datasetChange(ArrayList<GetSetIndex> list1) {
        // Copies first so that passing the adapter's own list, such as one from getList, works:
        // clearing before copying would otherwise empty the source too.
        ArrayList<GetSetIndex> copy = new ArrayList<GetSetIndex>(list1);
        this.list.clear();
        this.list.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        try {
            ViewHolder holder;
            // Child views are looked up only for a newly inflated row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_indices_overview, null);
                view = convertView;

                holder.indexName = (TextView) convertView.findViewById(R.id.tvSymLIO);
                holder.ltp = (TextView) convertView.findViewById(R.id.tvLtpLIO);
                holder.change = (TextView) convertView.findViewById(R.id.tvChngLIO);
                holder.perChange = (TextView) convertView.findViewById(R.id.tvPC_LIO);
                holder.llPC = (LinearLayout) convertView.findViewById(R.id.llPC_LIO);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            GetSetIndex getSetIndex = list.get(i);

            String name = getSetIndex.getName();

            holder.indexName.setSelected(true);
            holder.perChange.setSelected(true);
            holder.change.setSelected(true);

            holder.ltp.setText(getSetIndex.getLtp());
            String perChg = getSetIndex.getPer_change();
            // The value may arrive with a "%", which is stripped before parsing and added back
            // after formatting. For example, "-1.234%" is parsed as -1.234. A non-numeric value
            // is logged and shown as it arrives.
            if (perChg.contains("%")) {
                perChg = perChg.replace("%", "");
            }
            try {
                holder.perChange.setText(dfPC.format(Double.parseDouble(perChg)) + "%");
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                holder.perChange.setText(getSetIndex.getPer_change());
            }
            holder.change.setText(getSetIndex.getChange());

            // The colour is chosen from the raw string, not the parsed number: a leading "-" gives
            // red and anything else, including "0", gives green.
            if (getSetIndex.getPer_change().startsWith("-")) {
                holder.change.setTextColor(Color.parseColor("#FF2A2A"));
                holder.perChange.setTextColor(Color.parseColor("#FF2A2A"));
            } else {
                holder.change.setTextColor(Color.parseColor("#55FF55"));
                holder.perChange.setTextColor(Color.parseColor("#55FF55"));
            }

            // The name is rewritten only when it differs ignoring case, so a name that changes
            // only in case keeps the old text.
            if (!holder.indexName.getText().toString().equalsIgnoreCase(name)) {
                holder.indexName.setText(name);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return view;
    }

    private int getColor(int pc) {
        if (pc != -1) {
            return ContextCompat.getColor(context, R.color.green);
        } else {
            return ContextCompat.getColor(context, R.color.red);
        }
    }

    private class ViewHolder {
        TextView indexName, ltp, change, perChange;
        LinearLayout llPC;
    }

}
