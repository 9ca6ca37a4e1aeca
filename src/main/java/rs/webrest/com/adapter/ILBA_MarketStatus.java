/*
 * Lists market status entries in a ListView, one row per GetSetMarketStatus, showing its market
 * mode and its status text. Rows are inflated once and then reused through the ViewHolder stored
 * in the view tag. The adapter works from its own copy of the list it is given.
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
import rs.webrest.com.getset.GetSetMarketStatus;

public class ILBA_MarketStatus extends BaseAdapter
{
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList <GetSetMarketStatus>list;
    public ILBA_MarketStatus(Context context, ArrayList<GetSetMarketStatus> list)
    {
        this.context=context;
        this.list=new ArrayList<>();
        // Copies the entries, so later changes to the caller's list do not reach this adapter.
        this.list.addAll(list);
        layoutInflater=LayoutInflater.from(context);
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
        // Ids are plain positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder=null;
        if(convertView==null)
        {

            viewHolder=new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_marketstatus, null);


            viewHolder.exch = (TextView)convertView.findViewById(R.id.exchMS);
            viewHolder.status = (TextView)convertView.findViewById(R.id.statusMS);

            convertView.setTag(viewHolder);

        }else
        {
            viewHolder=(ViewHolder) convertView.getTag();

        }

        GetSetMarketStatus model = list.get(position);
        // The exchange view shows the market mode and the status view shows the market status.
        viewHolder.exch.setText(model.getMktMode());
        viewHolder.status.setText(model.getMktStat());

        return convertView;
    }

    private class ViewHolder
    {

        TextView exch,status;

    }
}
