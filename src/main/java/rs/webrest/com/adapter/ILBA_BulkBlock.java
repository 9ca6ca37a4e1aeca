/*
 * Shows bulk and block deals as rows of client name, symbol, traded price, quantity and a buy/sell
 * label coloured by side. It keeps a reference to the caller's list rather than a copy, so the
 * caller changes that list and then calls notifyDataSetChanged to refresh.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetBulkBlock;

public class ILBA_BulkBlock extends BaseAdapter {
private Context context;
private ArrayList<GetSetBulkBlock> list;
private LayoutInflater inflater;

public ILBA_BulkBlock(Context context, ArrayList<GetSetBulkBlock> list) {
        this.context = context;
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
        return 0;
        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind of a row inflates the layout and caches its five labels in a ViewHolder
        // stored as the view's tag; recycled rows take the holder back from the tag and skip the
        // lookups.
        if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.list_marketbulkblock, null);
        holder.clientName = convertView.findViewById(R.id.tvClientNameLMBB);
        holder.symbol = convertView.findViewById(R.id.tvSymbolLMBB);
        holder.price = convertView.findViewById(R.id.tvPriceLMBB);
        holder.quantity = convertView.findViewById(R.id.tvQtyLMBB);
        holder.buySell = convertView.findViewById(R.id.tvBuySellLMBB);
        convertView.setTag(holder);
        } else {
        holder = (ViewHolder) convertView.getTag();
        }

        GetSetBulkBlock getSetNews = list.get(position);

        holder.clientName.setText(getSetNews.getClient_Name());
        holder.symbol.setText(getSetNews.getSymbol());
        holder.price.setText(getSetNews.getTradedPrice());
        holder.quantity.setText(getSetNews.getQuantity());

        // The comparison ignores case, so "SELL" or "sell" turns the label red and any other
        // value, such as "BUY", turns it green; getBuy_Sell must not return null here.
        if (getSetNews.getBuy_Sell().equalsIgnoreCase("SELL")) {
        holder.buySell.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
        holder.buySell.setTextColor(ContextCompat.getColor(context, R.color.green));
        }
        holder.buySell.setText(getSetNews.getBuy_Sell());

        holder.clientName.setSelected(true);

        return convertView;
        }

private class ViewHolder {
    TextView clientName, symbol, price, quantity, buySell;
}
}
