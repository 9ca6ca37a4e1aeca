/*
 * Shows key/value rows of symbol information, turning a handful of raw keys into readable labels
 * and showing any other key unchanged.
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
import rs.webrest.com.getset.GetSetSymInfo;

public class ILBA_SymInfo extends BaseAdapter {
	private Context						context;
	private ArrayList<GetSetSymInfo>	list;
	private LayoutInflater				layoutInflater;

	/**
	 * Entries are copied into the adapter's own list, so later changes to the caller's list are
	 * not shown.
	 */
	public ILBA_SymInfo(Context context, ArrayList<GetSetSymInfo> list)
	{
		this.context = context;
		this.list = new ArrayList<GetSetSymInfo>();
		this.list.addAll(list);

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int i)
	{
		return list.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{

		ViewHolder holder;

		if (convertView == null)
		{

			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.list_sec_info, null);

			holder.label = (TextView) convertView.findViewById(R.id.tvLabelLSI);
			holder.value = (TextView) convertView.findViewById(R.id.tvValueLSI);
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		GetSetSymInfo data = list.get(i);

		// Keys are matched ignoring case, for example "DPR1" becomes "DPR Low", and unmatched keys
		// pass through as they are; getKey must not return null, because equalsIgnoreCase is
		// called on it.
		String key = data.getKey();
		if (key.equalsIgnoreCase("blq"))
		{
			key = "Board Lot Quanity";
		}
		else if (key.equalsIgnoreCase("dpr1"))
		{
			key = "DPR Low";
		}
		else if (key.equalsIgnoreCase("dpr2"))
		{
			key = "DPR High";
		}
		else if (key.equalsIgnoreCase("pricequatation"))
		{
			key = "Price Quotation";
		}
		else if (key.equalsIgnoreCase("expirydte"))
		{
			key = "Expiry Date";
		}

		holder.label.setText(key);
		holder.value.setText(data.getValue());

		return convertView;

	}

	private class ViewHolder {
		TextView	label;
		TextView	value;

	}
}
