/*
 * RecyclerView adapter that lists collateral holdings as rows of script name, quantity and amount.
 * It keeps the caller's list itself rather than a copy, so notifyItem's replacement also changes
 * the caller's data.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetCollateral;

public class ILBA_Collateral extends RecyclerView.Adapter<ILBA_Collateral.ViewHolder> {

    private List<GetSetCollateral> list;
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;

    public ILBA_Collateral(Context context, List<GetSetCollateral> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the entry at position, which must lie inside the list, then redraws every row
     * rather than only the changed one.
     */
    public void notifyItem(int position, GetSetCollateral getSetCollateral) {
        list.set(position, getSetCollateral);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvsym, tvquan, tvval;

        public ViewHolder(View view) {
            super(view);
            tvsym = (TextView) view.findViewById(R.id.tvsym);
            tvquan = (TextView) view.findViewById(R.id.tvquan);
            tvval = (TextView) view.findViewById(R.id.tvval);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row the parent's layout parameters while
        // leaving attaching to the RecyclerView.
        View v = inflater.inflate(R.layout.sub_aac_wise_holding, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public List<GetSetCollateral> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        GetSetCollateral getSetCollateral = list.get(pos);
        holder.tvsym.setText(getSetCollateral.getScriptName());
        // Appending "" makes a string, so setText gets text rather than treating a number as a
        // resource id.
        holder.tvquan.setText(getSetCollateral.getQty() + "");
        holder.tvval.setText(getSetCollateral.getAmount() + "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
}
