/*
 * Feeds a ListView with GetSetDelSym rows, each with a check box, symbol, name and exchange. A tap
 * on the row or on the box writes the new check state straight into the row object at the box's
 * tagged position. So the objects returned by getList() show what the user picked. selectAll and
 * datasetChange change the data and then call notifyDataSetChanged, which makes every visible row
 * rebind from it.
 */
package rs.webrest.com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetDelSym;

/**
 * Scrips of a watch list with a check box each, for deleting several at once. The check state
 * lives in the row objects, so getList() tells the caller which rows are picked.
 */
public class ILBA_DelSym extends BaseAdapter {
    private Activity context;
    private ArrayList<GetSetDelSym> list;
    private LayoutInflater inflater;

    public ILBA_DelSym(Activity context, ArrayList<GetSetDelSym> list) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy; the caller reads the same objects whose check flags the
     * taps update.
     */
    public ArrayList<GetSetDelSym> getList() {
        return list;
    }

    /**
     * Checks or clears every row.
     */
    public void selectAll(boolean select) {
        for (GetSetDelSym obj : list)
            obj.setChecked(select);

        notifyDataSetChanged();
    }

    /**
     * Check state lives in the objects, so the new list's own flags decide what shows as picked.
     */
    public void datasetChange(ArrayList<GetSetDelSym> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_del_sym, parent, false);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbLDS);
            holder.tvSym = (TextView) convertView.findViewById(R.id.tvSymLDS);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvNameLDS);
            holder.tvExch = (TextView) convertView.findViewById(R.id.tvExchLDS);

            // The whole row toggles its check box.
            convertView.findViewById(R.id.llMainLDS).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the box and runs its listener below, so row taps and
                    // box taps share one path.
                    holder.cbCheck.performClick();
                }
            });
            holder.cbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached once per inflated view, so it reads the position
                    // from the tag set at the latest bind instead of a captured value.
                    int pos = (Integer) v.getTag();
                    list.get(pos).setChecked(((CheckBox) v).isChecked());
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetSetDelSym obj = list.get(position);

        holder.cbCheck.setTag(position);
        // The box is set from the data on each bind, because a recycled view still shows the
        // previous row's state.
        holder.cbCheck.setChecked(obj.isChecked());

        // Rows built without a symbol (no segment matched) fall back to the trade symbol.
        String symbol = obj.getSymbol();
        holder.tvSym.setText(symbol == null || symbol.equals("") ? obj.getTradeSym() : symbol);
        holder.tvName.setText(obj.getSymName());
        // When getExch is null or empty, getExchString is shown instead.
        holder.tvExch.setText(obj.getExch() == null || obj.getExch().equals("") ? obj.getExchString() : obj.getExch());

        return convertView;
    }

    private class ViewHolder {
        CheckBox cbCheck;
        TextView tvSym, tvName, tvExch;
    }
}
