/*
 * Shows a list of GetSetPool entries in a RecyclerView, one row per entry, each row inflated from
 * sub_aac_wise_holding. Callers replace an entry through notifyItem, which rewrites the shared
 * list and redraws every row. getList returns that same list rather than a copy, so changes made
 * through it appear on the next bind.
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
import rs.webrest.com.getset.GetSetPool;

public class ILBA_Pool extends RecyclerView.Adapter<ILBA_Pool.ViewHolder> {

    /**
     * Kept by reference as passed in, so the caller and this adapter see the same entries, and
     * getItemCount reads its size on each call.
     */
    private List<GetSetPool> list;
    private ListView listView;
    private Context context;
    private LayoutInflater inflater;

    public ILBA_Pool(Context context, List<GetSetPool> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the entry at pos, which must lie within the list or List.set throws, and then
     * rebinds all rows rather than only that one.
     */
    public void notifyItem(int pos, GetSetPool getSetPool) {
        list.set(pos, getSetPool);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sub_aac_wise_holding, parent, false);
        ViewHolder rcv = new ViewHolder(view);

        return rcv;
    }


    public List<GetSetPool> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetSetPool poolData = list.get(position);
        holder.tvsym.setText(poolData.getScriptName());
        // Quantity and amount become text by string concatenation, so they appear in their default
        // Java form with no number formatting.
        holder.tvquan.setText(poolData.getQty() + "");
        holder.tvval.setText(poolData.getAmount() + "");
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvsym, tvquan, tvval;

        public ViewHolder(View itemView) {
            super(itemView);

            tvsym = (TextView) itemView.findViewById(R.id.tvsym);
            tvquan = (TextView) itemView.findViewById(R.id.tvquan);
            tvval = (TextView) itemView.findViewById(R.id.tvval);

        }
    }
}
