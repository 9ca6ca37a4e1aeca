/*
 * Keeps two lists: the full list, which changeDataset and getList deal with, and the shown list,
 * which getView and getCount read and which StrikeFilter replaces in publishResults. getView binds
 * each row from the shown list but stores in the row's ViewHolder the row's index in the full
 * list. The row's one OnClicker reads that index when a tap arrives, so a filtered row still
 * reports its place in the full list. setIsOption decides both which parts a row shows and what a
 * tap on the row's main area sends.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetSS;

/**
 * Rows of the older search screens. In option mode a row is an underlying and a tap on it asks
 * for its contracts ("main"); otherwise a row carries add, trade, quote and chart actions. Every
 * action goes out as a "searchSymbol" broadcast {type, pos}, pos being the row's index in the
 * full list (the screens index their own symbol list with it). The filter keeps the rows whose
 * strike price starts with the typed text.
 */
public class ILBA_SS extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<GetSetSS> list;
    /**
     * Same object as list until a filter publishes. publishResults swaps in a new list, and
     * changeDataset points it back at the full list, which also drops any filter in force.
     */
    private ArrayList<GetSetSS> shownList;
    private LayoutInflater inflater;
    private boolean isOption = false;
    private StrikeFilter filter;

    public ILBA_SS(Context context, ArrayList<GetSetSS> list) {
        this.context = context;
        this.list = list;
        this.shownList = list;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect as rows are next bound. No redraw is requested here, so rows already on screen
     * keep their old look until the list redraws.
     */
    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }

    public void changeDataset(ArrayList<GetSetSS> list) {
        this.list = list;
        this.shownList = list;
        notifyDataSetChanged();
    }

    public ArrayList<GetSetSS> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return shownList == null ? 0 : shownList.size();
    }

    @Override
    public Object getItem(int position) {
        return shownList.get(position);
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

            convertView = inflater.inflate(R.layout.list_search_new, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvSymLSN);
            holder.tvSymName = (TextView) convertView.findViewById(R.id.tvNameLSN);
            holder.tvExch = (TextView) convertView.findViewById(R.id.tvExchLSN);
            holder.tvAdd = convertView.findViewById(R.id.tvAddLSN);
            holder.llNav = convertView.findViewById(R.id.llNavLSN);

            // Created once per inflated row and tied to its holder, so a recycled row keeps its
            // listener and only holder.pos changes on rebind.
            OnClicker onClicker = new OnClicker(holder);
            convertView.findViewById(R.id.llMainLSN).setOnClickListener(onClicker);
            holder.tvAdd.setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvTradeLSN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvQuoteLSN).setOnClickListener(onClicker);
            convertView.findViewById(R.id.tvChartLSN).setOnClickListener(onClicker);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetSetSS obj = shownList.get(position);
        // indexOf finds the first element equal to obj in the full list, so after filtering the
        // row position and pos can differ: with list [A, B, C] and only C shown, row 0 gets pos 2.
        // It is -1 when obj is not in list.
        holder.pos = list.indexOf(obj);

        holder.tvName.setText(obj.getName());
        holder.tvSymName.setText(obj.getSymbol_name());
        holder.tvExch.setText(obj.getExch());

        // An underlying has no actions of its own: tapping it lists its contracts.
        holder.tvAdd.setVisibility(isOption ? View.GONE : View.VISIBLE);
        holder.llNav.setVisibility(isOption ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so later calls return the same filter.
        if (filter == null)
            filter = new StrikeFilter();
        return filter;
    }

    private void send(String type, int pos) {
        context.sendBroadcast(new Intent("searchSymbol").putExtra("type", type).putExtra("pos", pos));
    }

    private class ViewHolder {
        TextView tvName, tvSymName, tvExch;
        View tvAdd, llNav;
        int pos = -1;
    }

    private class OnClicker implements View.OnClickListener {
        private ViewHolder holder;

        private OnClicker(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // pos is -1 for a row not yet bound or whose object was not found in the full list,
            // and such taps send nothing.
            if (holder.pos == -1)
                return ;

            switch (v.getId()) {
                case R.id.llMainLSN:
                    // In option mode the main area asks for the underlying's contracts; otherwise
                    // it sends the same type as the quote button.
                    if (isOption)
                        send("main", holder.pos);
                    else
                        send("snapquote", holder.pos);
                    break;
                case R.id.tvAddLSN:
                    send("add", holder.pos);
                    break;
                case R.id.tvTradeLSN:
                    send("trade", holder.pos);
                    break;
                case R.id.tvQuoteLSN:
                    send("snapquote", holder.pos);
                    break;
                case R.id.tvChartLSN:
                    send("chart", holder.pos);
                    break;
            }
        }
    }

    private class StrikeFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Reads the full list rather than shownList, so each new text filters from all rows
            // instead of narrowing the last result. This runs on the filter's worker thread, and
            // publishResults runs back on the UI thread.
            ArrayList<GetSetSS> source = list;
            ArrayList<GetSetSS> filtered = new ArrayList<>();

            String text = constraint == null ? "" : constraint.toString().trim();
            if (source != null) {
                for (GetSetSS obj : source) {
                    String strike = obj.getStrikePrc();
                    // Empty or blank text keeps every row. Otherwise a row stays only when its
                    // strike is not null and begins with the text, so "15" keeps "150" and "1550"
                    // but not "215".
                    if (text.equals("") || (strike != null && strike.startsWith(text)))
                        filtered.add(obj);
                }
            }

            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownList = (ArrayList<GetSetSS>) results.values;
            notifyDataSetChanged();
        }
    }
}
