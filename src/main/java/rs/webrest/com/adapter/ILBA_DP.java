/*
 * Fills a RecyclerView with GetSetDP rows. Each row uses the same sub_aac_wise_holding layout as
 * the other holdings lists, and each bind copies the item's name, quantity and amount into the
 * holder's text views. The list is the caller's own object, not a copy, so the item count and
 * contents come from whatever that list holds at bind time.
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
import rs.webrest.com.getset.GetSetDP;

/**
 * Adapter for the DP account holdings rows: each row shows a script name, quantity and amount.
 */
public class ILBA_DP extends RecyclerView.Adapter<ILBA_DP.ViewHolder> {

    private List<GetSetDP> list;
    private ListView listView;
    private Context context;
    private LayoutInflater inflater;

    /**
     * One LayoutInflater, taken from the context here, serves every onCreateViewHolder call.
     */
    public ILBA_DP(Context context, List<GetSetDP> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params, and the RecyclerView
        // adds the row.
        View view = inflater.inflate(R.layout.sub_aac_wise_holding, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetSetDP data = list.get(position);
        holder.tvsym.setText(data.getScriptName());
        // Concatenating with "" makes the quantity a string, so setText shows it as text rather
        // than taking a number as a resource id.
        holder.tvquan.setText(data.getQty() + "");
        holder.tvval.setText(data.getAmount() + "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions and shift when the list changes.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvsym, tvquan, tvval;

        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused on every later bind.
            tvsym = (TextView) itemView.findViewById(R.id.tvsym);
            tvquan = (TextView) itemView.findViewById(R.id.tvquan);
            tvval = (TextView) itemView.findViewById(R.id.tvval);
        }
    }
}
