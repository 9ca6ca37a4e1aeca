package rs.webrest.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetSS;

/**
 * Search results of the option calculator (FragOptionCalculator): the underlying's name and its
 * exchange. In option mode a tap on a row asks the screen for that underlying's contracts with an
 * "optionCalculate" broadcast {type "main", pos}; pos indexes getList(). Otherwise the rows only
 * list the names.
 */
public class ILBA_OC extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<GetSetSS> list;
    private LayoutInflater inflater;
    private boolean isOption = false;

    public ILBA_OC(Activity activity, ArrayList<GetSetSS> list) {
        this.context = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }

    public void changeDataset(ArrayList<GetSetSS> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<GetSetSS> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
            convertView = inflater.inflate(R.layout.list_oc, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tvNameLOC);
            holder.exch = (TextView) convertView.findViewById(R.id.tvExchLOC);
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetSetSS obj = list.get(position);
        holder.name.setText(obj.getName());
        holder.exch.setText(obj.getExch());
        // Read back by onClick, so it is set on every bind: a recycled row moves between positions.
        holder.position = position;
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (!isOption)
            return;
        ViewHolder holder = (ViewHolder) v.getTag();
        context.sendBroadcast(new Intent("optionCalculate").putExtra("type", "main").putExtra("pos", holder.position));
    }

    private class ViewHolder {
        TextView name, exch;
        int position;
    }
}
