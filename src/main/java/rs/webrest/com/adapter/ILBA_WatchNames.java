/*
 * Lists watchlist names, each row tagged with its position for its delete and rename controls. A
 * click broadcasts an intent whose action is "CustomName" or "PreName", depending on the isCustom
 * flag fixed at construction, with the row's "pos" and a "type" of "delete" or "rename".
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;

public class ILBA_WatchNames extends BaseAdapter implements View.OnClickListener
{
    private Context context;
    private ArrayList<String> list;
    private LayoutInflater inflater;
    /**
     * Chooses the broadcast action for every click from this adapter, so one instance serves only
     * one kind of list.
     */
    private boolean isCustom;

    public ILBA_WatchNames(Context context, ArrayList<String> list, boolean isCustom)
    {
        this.context  = context;
        // The given names are copied into a list owned by the adapter.
        this.list     = new ArrayList<>();
        this.list.addAll(list);
        this.inflater = LayoutInflater.from(context);
        this.isCustom = isCustom;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void dataSetChange(ArrayList<String> list)
    {
        // The list is refilled in place, and the views are redrawn from the new names.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        if(view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_manage_watchlist,null);
            holder.name = view.findViewById(R.id.tvWatchNameLMW);
            view.findViewById(R.id.tvDelLMW).setOnClickListener(this);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        // Tags are set on every bind, so a recycled row reports its current position when clicked.
        view.findViewById(R.id.tvDelLMW).setTag(position);
        view.findViewById(R.id.tvRenameLMW).setTag(position);
        holder.name.setText(list.get(position));

        return view;
    }

    @Override
    public void onClick(View view)
    {
        // The position is read before the id is checked, so every view handled here must carry an
        // Integer tag.
        int pos = (int) view.getTag();
        switch (view.getId())
        {
            case R.id.tvDelLMW :
                context.sendBroadcast(new Intent(isCustom? "CustomName" : "PreName").putExtra("pos",pos).putExtra("type","delete"));
                break;
            case R.id.tvRenameLMW :
                context.sendBroadcast(new Intent(isCustom? "CustomName" : "PreName").putExtra("pos",pos).putExtra("type","rename"));
                break;
        }
    }

    private class ViewHolder
    {
        TextView name;
    }
}
