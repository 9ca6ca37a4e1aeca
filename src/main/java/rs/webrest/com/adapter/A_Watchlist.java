/*
 * Backs a spinner of watchlist names. The closed spinner shows the chosen name in one layout. In
 * the dropdown, the entries "sectors" and "indices", in any letter case, get a separate header
 * layout and are reported as disabled so they cannot be picked, while every other name gets the
 * plain item layout.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;

public class A_Watchlist extends ArrayAdapter<String> {
    private Context context ;
    private LayoutInflater inflter;
    private ArrayList<String> list ;

    public A_Watchlist(Context context, int textViewResourceId, ArrayList<String> list) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.inflter = LayoutInflater.from(context);
        this.list = list ;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a fresh view on every call, so a header view is never
        // recycled for an item row or the reverse.
        return getCustomView(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String row = list.get(position);
        View view = convertView ;

        if (view==null){
            view = inflter.inflate (R.layout.watchspin_list,null);
        }

        TextView tv  = (TextView)view.findViewById (R.id.text1) ;
        tv.setText(row);
        return view ;
    }

    private View getCustomView(final int position) {
        View view=null;
        TextView lbl = null ;
        // "sectors" and "indices" are section headers with their own layout
        switch (list.get(position).toLowerCase()) {
            case "sectors":
            case "indices":
                view = inflter.inflate (R.layout.splist_si_name,null);
                lbl = view.findViewById(R.id.tvNameSSN);
                break;
            default:
                view = inflter.inflate (R.layout.splist_wname,null);
                lbl = view.findViewById(R.id.tvNameSW);
                break;
        }

        lbl.setText(list.get(position ));
        return view;
    }
    /**
     * Must list the same names as getCustomView, so that every row drawn as a header is also a row
     * that cannot be selected.
     */
    @Override
    public boolean isEnabled(int position) {
        // section headers cannot be selected
        switch (list.get(position).toLowerCase())
        {
            case "sectors" :
            case "indices" :
                return false;
            default:
                return true;

        }
    }
}
