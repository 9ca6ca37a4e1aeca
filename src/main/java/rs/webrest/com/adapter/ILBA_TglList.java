/*
 * Lists top gainer/loser entries with symbol, sub-symbol, last traded price, volume, and a
 * coloured net and percentage change. Tapping a row expands or collapses its action bar; openPos
 * tracks which row is open, and only one row can be open at a time. Each row's Trade, Add, Quotes
 * and Chart buttons carry their row position as a tag, and a shared MyClick sends a
 * "TopGainerLoser" broadcast whose "type" is the action and whose "pos" indexes the list returned
 * by getList.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetTGL;
import rs.webrest.com.global.StatMethod;

public class ILBA_TglList extends BaseAdapter
{
	private Context					context;
	private LayoutInflater			inflater;
	private ArrayList<GetSetTGL>	list;
	private DecimalFormat			df;
	private DecimalFormat			dfPC;

	/**
	 * Expanded row position; -1 means no row is expanded.
	 */
	private int						openPos		= -1;
	private ListView				listView;

	public ILBA_TglList(Context context, ArrayList<GetSetTGL> list, ListView listView)
	{
		this.context = context;
		this.list = new ArrayList<GetSetTGL>();
		this.list.addAll(list);
		inflater = LayoutInflater.from(context);
		this.listView = listView;

		dfPC = StatMethod.decimalFormat(false);
	}

	/**
	 * Empties and refills the same list instance, so a reference returned by getList stays current
	 * across refreshes.
	 */
	public void datasetChange(ArrayList<GetSetTGL> list)
	{

		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{

		ViewHolder holder;

		if (convertView == null)
		{

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_tgl, null);

			holder.symName = (TextView) convertView.findViewById(R.id.tvSymTgl);
			holder.subSymbol = (TextView) convertView.findViewById(R.id.tvSubSymbolLTGL);
			holder.ltp = (TextView) convertView.findViewById(R.id.tvLtpTgl);
			holder.volume = (TextView) convertView.findViewById(R.id.tvVolumeTgl);
			holder.chng = (TextView) convertView.findViewById(R.id.tvChngTgl);
			holder.per_chng = (TextView) convertView.findViewById(R.id.tvPerChngTgl);

			// One listener per inflated row serves all five clickable views and tells them apart
			// by view id.
			MyClick myClick = new MyClick();

			convertView.findViewById(R.id.llMainClickTGL).setOnClickListener(myClick);
			convertView.findViewById(R.id.tvTradeN).setOnClickListener(myClick);
			convertView.findViewById(R.id.tvAddN).setOnClickListener(myClick);
			convertView.findViewById(R.id.tvQuotesN).setOnClickListener(myClick);
			convertView.findViewById(R.id.tvChartLW1).setOnClickListener(myClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Both the clickable header and the whole row are repainted in both branches, so a
		// recycled row never keeps the highlight or the open action bar of the row it showed
		// before.
		if (openPos == pos)
		{
			convertView.findViewById(R.id.llMainClickTGL).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
			convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));

			convertView.findViewById(R.id.llMainN).setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.llMainClickTGL).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
			convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

			convertView.findViewById(R.id.llMainN).setVisibility(View.GONE);
		}

		GetSetTGL getset = list.get(pos);
		if (getset.getSeg().equals("C"))
			df = StatMethod.decimalFormat(true);
		else
			df = StatMethod.decimalFormat(false);

		holder.symName.setText(getset.getSymName());
		holder.subSymbol.setText(getset.getSubSymbol());
		// Price and volume are shown as raw numbers, while both changes go through dfPC.
		holder.ltp.setText(getset.getfLastTradedPrice() + "");
		holder.volume.setText(getset.getiVolTradedToday() + "");
		holder.chng.setText(dfPC.format(getset.getfNetPriceChange()));
		holder.per_chng.setText(dfPC.format(getset.getPriceChangeperc()) + "%");

		holder.symName.setSelected(true);
		holder.subSymbol.setSelected(true);

		// Tags are refreshed on each bind so that clicks on a recycled row report its current
		// position.
		holder.symName.setTag(pos);
		convertView.findViewById(R.id.tvTradeN).setTag(pos);
		convertView.findViewById(R.id.tvAddN).setTag(pos);
		convertView.findViewById(R.id.tvQuotesN).setTag(pos);
		convertView.findViewById(R.id.tvChartLW1).setTag(pos);

		holder.symName.setSelected(true);

		// Colour comes from the numeric sign: a net change of -2.5 shows red, and 0 or above shows
		// green; the percentage is coloured the same way on its own.
		if (getset.getfNetPriceChange() < 0)
			holder.chng.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.chng.setTextColor(ContextCompat.getColor(context, R.color.green));

		if (getset.getPriceChangeperc() < 0)
			holder.per_chng.setTextColor(ContextCompat.getColor(context, R.color.red));
		else
			holder.per_chng.setTextColor(ContextCompat.getColor(context, R.color.green));

		return convertView;
	}

	public ArrayList<GetSetTGL> getList()
	{
		return list;
	}

	/**
	 * Handles the row header and the four action buttons; everything except the header only
	 * forwards an action and a position.
	 */
	private class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int pos;
			switch (v.getId())
			{

				case R.id.llMainClickTGL:
					// The header layout holds the symbol view, whose tag gives the row position.
					pos = (Integer) v.findViewById(R.id.tvSymTgl).getTag();
					// Tapping the open row closes it, and tapping any other row makes that one the
					// only open row.
					if (openPos == pos)
					{
						openPos = -1;
					}
					else
					{
						openPos = pos;
					}
					// The whole list is rebound so the previously open row collapses, and then the
					// list scrolls to the tapped row.
					notifyDataSetChanged();
					listView.setSelection(pos);
					break;

				case R.id.tvAddN:
					pos = (Integer) v.getTag();
					context.sendBroadcast(new Intent("TopGainerLoser").putExtra("type", "add").putExtra("pos", pos));
					break;

				case R.id.tvQuotesN:
					pos = (Integer) v.getTag();
					context.sendBroadcast(new Intent("TopGainerLoser").putExtra("type", "snapQuote").putExtra("pos", pos));
					break;

				case R.id.tvChartLW1:
					pos = (Integer) v.getTag();
					context.sendBroadcast(new Intent("TopGainerLoser").putExtra("type", "chart").putExtra("pos", pos));
					break;

				case R.id.tvTradeN:
					pos = (Integer) v.getTag();
					context.sendBroadcast(new Intent("TopGainerLoser").putExtra("type", "trade").putExtra("pos", pos));
					break;

			}

		}
	}

	private class ViewHolder
	{
		TextView	symName;
		TextView	volume;
		TextView	ltp;
		TextView	chng;
		TextView	per_chng;
		TextView	subSymbol;
	}

}
