/*
 * Fills a drawer list from two parallel arrays, a label and a drawable resource per position,
 * using recycled rows that keep their views in a holder.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import rs.webrest.ar.R;

public class ILBA_MainDrawer extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private String[] array;
    private int[] drawableArray;

    public ILBA_MainDrawer(Context context, String[] array, int[] drawableArray) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.array = array;
        this.drawableArray = drawableArray;
    }

    @Override
    public int getCount() {
        // The label array alone sets the row count, so the drawable array needs at least as many
        // entries or getView throws ArrayIndexOutOfBoundsException.
        return array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        // Views are looked up only for newly inflated rows; reused rows take them from the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.listdraweritem, null);
            holder.listItem = (TextView) convertView.findViewById(R.id.tvListitem);
            holder.ivListItem = (ImageView) convertView.findViewById(R.id.ivListItemLDI);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.listItem.setText(array[position]);
        // The icon is applied as the ImageView background rather than as its image source.
        holder.ivListItem.setBackgroundResource(drawableArray[position]);
        return convertView;
    }

    class ViewHolder {
        TextView listItem;
        ImageView ivListItem;
    }
}
