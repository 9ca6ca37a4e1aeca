/*
 * Lists an account's scrips as rows of symbol, quantity and value. The adapter works on its own
 * copy of the list given to the constructor. notifyItem replaces one entry and redraws, which is
 * how a single row gets updated after construction.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetAccScrip;

public class ILBA_AccScrip extends BaseAdapter  {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<GetSetAccScrip>  list;
    private ListView listView;

    public ILBA_AccScrip(Context context, ArrayList<GetSetAccScrip> list, ListView listView) {
        this.context = context;
        // Because the list is copied, later changes to the caller's list do not reach the rows;
        // updates go through notifyItem or getList.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * position must lie in 0..getCount()-1, otherwise list.set throws IndexOutOfBoundsException;
     * for example, with three rows only 0, 1 or 2 are accepted.
     */
    public void notifyItem(int position, GetSetAccScrip dto)
    {
        list.set(position,dto);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal copy itself, so edits made through it show only after the next
     * notifyDataSetChanged.
     */
    public ArrayList<GetSetAccScrip> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.acccount_wise_scrip, null);

            holder.tvsym =  (TextView) convertView.findViewById(R.id.tvsym);
            holder.tvquan =  (TextView) convertView.findViewById(R.id.tvquan);
            holder.tvval =  (TextView) convertView.findViewById(R.id.tvval);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GetSetAccScrip dto = list.get(position);


        holder.tvsym.setText(dto.getSymbol());
        holder.tvquan.setText(dto.getQuantity());
        holder.tvval.setText(dto.getValue());

        return convertView;
    }

    private class ViewHolder {
        TextView tvsym, tvquan, tvval ;
    }

}
