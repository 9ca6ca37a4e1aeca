/*
 * Feeds a RecyclerView with one row per category name and its count. Each ViewHolder registers
 * itself as its row's click listener once, when it is created. onBindViewHolder only writes the
 * current position into the row container's tag. A tap reads that tag, looks the item up in the
 * adapter's current list and broadcasts "res" with the category name.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetCount;

public class ILBA_ResearchMain extends RecyclerView.Adapter<ILBA_ResearchMain.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<GetSetCount> list;
    private Context context;

    /**
     * Copies the given items, so the caller's list can change without affecting the rows.
     */
    public ILBA_ResearchMain(Context context, ArrayList<GetSetCount> list) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items with a copy of the new list and redraws every row.
     */
    public void datasetChange(ArrayList<GetSetCount> list_News) {
        this.list = new ArrayList<>(list_News.size());
        list.addAll(list_News);
        notifyDataSetChanged();

    }

    public ArrayList<GetSetCount> getList() {
        return list;
    }

    @Override
    public ILBA_ResearchMain.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_researchmain, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ILBA_ResearchMain.ViewHolder holder, int position) {
        // The position is stored on every bind because a recycled holder still carries the
        // previous row's position.
        holder.llMainLRM.setTag(position);
        GetSetCount getSetCount = list.get(position);
        String name = getSetCount.getName();
        int count = getSetCount.getCount();
        holder.tvCatLRM.setText(name);
        // The count is turned into text first, because setText given a bare int treats it as a
        // string resource id.
        holder.tvOpenCallLRM.setText(count+"");
        holder.tvCatLRM.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * As an inner class it reads the adapter's list and context directly at the moment a row is
     * tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCatLRM, tvOpenCallLRM;
        private LinearLayout llMainLRM;

        public ViewHolder(View v) {
            super(v);
            tvCatLRM = v.findViewById(R.id.tvCatLRM);
            tvOpenCallLRM = v.findViewById(R.id.tvOpenCallLRM);
            llMainLRM = v.findViewById(R.id.llMainLRM);
            llMainLRM.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llMainLRM:
                    int pos = (int) v.getTag();
                    context.sendBroadcast(new Intent("res").putExtra("name",list.get(pos).getName()));
                    break;
            }
        }
    }
}
