/*
 * Shows the strings of a string-array resource, one row each, as a simple menu list. getView
 * inflates a new row on every call and sets its text from the array at that position. The row
 * count comes from the array length.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import rs.webrest.ar.R;

public class OverflowAdapter extends BaseAdapter
{
    private int[] imgArray;
    private LayoutInflater inflater;
    private String strArray[];
    private Context context;

    public OverflowAdapter(Context context, int id, int[] img)
    {
        this.context = context;
        // The resource id must refer to a string array, since getStringArray is called on it.
        strArray     = context.getResources().getStringArray(id);
        imgArray     = img;
        inflater     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return strArray.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null and getItemId always returns 0, so callers must work from
        // the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // The recycled view is ignored, so each call builds a new row and its holder.
        View view1   = inflater.inflate(R.layout.list_menu_watch, null);
        Viewholder v = new Viewholder();
        v.tv         = view1.findViewById(R.id.tvNameLMW);
        view1.setTag(v);
        v.tv.setText(strArray[position]);
        return view1;
    }

    private class Viewholder
    {
        TextView tv;
    }
}
