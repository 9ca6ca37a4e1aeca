/*
 * Shows scrip-wise ledger entries in a ListView, one recycled row each with account, symbol,
 * quantity and value taken as text from the entry. The constructor copies the given list. After
 * that, rows change only through notifyItem, which replaces one entry and redraws, or through
 * edits to the list that getList returns, which need a separate notifyDataSetChanged.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetLScripWise;
import rs.webrest.com.global.StatMethod;

public class ILBA_LedgerScrip extends BaseAdapter {
    private Context context;
    private ArrayList<GetSetLScripWise> list;
    private LayoutInflater layoutInflater;
    private DecimalFormat df;
    private ListView listView;
    private DecimalFormat dfPC;

    public ILBA_LedgerScrip(Context context, ArrayList<GetSetLScripWise> list, ListView listView) {
        this.context = context;
        // The copy keeps the rows separate from later edits to the caller's list; a null argument
        // makes addAll throw.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
        dfPC = StatMethod.decimalFormat(false);
    }

    /**
     * ArrayList.set throws for any position outside 0 to size minus one, so only existing rows can
     * be replaced.
     */
    public void notifyItem(int position, GetSetLScripWise item) {
        list.set(position, item);
        notifyDataSetChanged();
    }

    public ArrayList<GetSetLScripWise> getList() {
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

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // New rows are inflated only when no recycled row is offered; the holder in the tag
        // carries the looked-up views for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_scripwise, null);

            holder.tvAccount = (TextView) convertView.findViewById(R.id.tvAccount);
            holder.tvSymbol = (TextView) convertView.findViewById(R.id.tvSymbol);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);


            // The selected state lets text in a marquee-ellipsized TextView scroll.
            holder.tvAccount.setSelected(true);
            holder.tvSymbol.setSelected(true);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GetSetLScripWise getSetPref = list.get(position);

        // Binding has no try block here, so an exception from a getter propagates to the ListView.
        holder.tvAccount.setText(getSetPref.getAccount());
        holder.tvSymbol.setText(getSetPref.getSymbol());
        holder.tvQuantity.setText(getSetPref.getQty());
        holder.tvValue.setText(getSetPref.getValue());

        return convertView;
    }

    private class ViewHolder {
        TextView tvAccount, tvSymbol, tvQuantity, tvValue;
    }
}
