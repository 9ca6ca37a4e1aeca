/*
 * Binds notification records to list rows, each showing time, message and date through a
 * ViewHolder cached in the row's tag.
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
import rs.webrest.com.getset.GetSetNotify;

public class ILBA_Notify extends BaseAdapter {

  private Context context;
  private ArrayList<GetSetNotify> list;
  private LayoutInflater inflater;

  public ILBA_Notify(Context context, ArrayList<GetSetNotify> list) {
    this.context = context;
    // Keeps the caller's list itself rather than a copy, so getCount and getView read its current
    // contents; changes appear once notifyDataSetChanged runs.
    this.list = list;
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int i) {
    return list.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View dataRow, ViewGroup viewGroup) {
    View view = dataRow;
    ViewHolder holder;
    // Views are looked up only when a row is first inflated; a recycled row already carries its
    // holder.
    if (view == null) {
      holder = new ViewHolder();
      view = inflater.inflate(R.layout.list_notify, null);

      holder.time = view.findViewById(R.id.tvTimeLN);
      holder.message = view.findViewById(R.id.tvMsgLN);
      holder.date = view.findViewById(R.id.tvDateLN);

      view.setTag(holder);
    } else
      holder = (ViewHolder) view.getTag();

    // Every field is rewritten on each bind, so a recycled row shows no text from its previous
    // record.
    GetSetNotify getSetNotify = list.get(position);
    holder.time.setText(getSetNotify.getTime());
    holder.message.setText(getSetNotify.getMessage());
    holder.date.setText(getSetNotify.getDate());

    return view;
  }

  private class ViewHolder {
    private TextView time, message, date;
  }

}
