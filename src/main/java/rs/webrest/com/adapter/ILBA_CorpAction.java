/*
 * Shows corporate action rows in a ListView, one per item, with symbol, purpose, record date and
 * exp date copied as text without any reformatting.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetCorpAction;

public class ILBA_CorpAction extends BaseAdapter {
    private ArrayList<GetSetCorpAction> list;
    private LayoutInflater inflater;
    private Context context;

    public ILBA_CorpAction(Context context,ArrayList<GetSetCorpAction> list){
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so changes made to it appear after
        // notifyDataSetChanged.
        this.list = list;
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
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its four text views are cached in a ViewHolder. A recycled
        // row reuses the holder from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_corp_action, null);
            holder.symbol = (TextView) view.findViewById(R.id.tvSymbolLCA);
            holder.purpose = (TextView) view
                    .findViewById(R.id.tvPurposeLCA);
            holder.recordDate = (TextView) view
                    .findViewById(R.id.tvRecordDateLCA);
            holder.expDate = (TextView) view.findViewById(R.id.tvExpDateLCA);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GetSetCorpAction modal = list.get(position);
        holder.symbol.setText(modal.getSymbol());
        holder.purpose.setText(modal.getPurpose());
        holder.recordDate.setText(modal.getRecordDate());
        holder.expDate.setText(modal.getExpDate());

        // Selected state lets a marquee-style ellipsize, if the layout sets one, scroll text that
        // is too long to fit.
        holder.symbol.setSelected(true);
        holder.recordDate.setSelected(true);
        holder.expDate.setSelected(true);
        return view;
    }

    private class ViewHolder {
        TextView symbol, purpose,recordDate,expDate;
    }
}
