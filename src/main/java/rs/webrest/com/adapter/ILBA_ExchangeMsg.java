/*
 * Shows a list of message strings in a ListView, one per row of the list_exchangemsg layout. A
 * recycled row keeps its ViewHolder in the view tag, so only the text is set on reuse. The
 * caller's list is held by reference, so the rows show whatever that list contains when the
 * ListView asks.
 */
package rs.webrest.com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;

/**
 * Rows of the exchange messages page (FragMarkets): one message text a row. The rows carry no
 * actions.
 */
public class ILBA_ExchangeMsg extends BaseAdapter {

    private ArrayList<String> list;
    private LayoutInflater inflater;

    public ILBA_ExchangeMsg(Activity activity, ArrayList<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(activity);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_exchangemsg, parent, false);
            holder.message = (TextView) convertView.findViewById(R.id.tvMsgLEM);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // trim drops leading and trailing whitespace, so "  Trading halted\n" shows as "Trading
        // halted".
        holder.message.setText(list.get(position).trim());
        return convertView;
    }

    private class ViewHolder {
        TextView message;
    }
}
