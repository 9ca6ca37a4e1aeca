/*
 * Feeds a ListView with option-chain entries from an array, showing strike price, last traded
 * price, option type, volume and open interest. The last price is colored by a direction flag. A
 * single row can expand to show action buttons; openPos tracks it and an inner click listener
 * toggles it. The action buttons carry each entry's key rather than its position, and the
 * broadcast "optnChain" intent sends that key with the action type.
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

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetOptnSymbols;

public class ILBA_OptnChain extends BaseAdapter {

  private Context context;
  private GetSetOptnSymbols.GetSetOptData[] array;
  private LayoutInflater inflater;
  /**
   * Position of the expanded row, or -1 for none; datasetChange does not reset it.
   */
  private int openPos = -1;
  private ListView listView;

  public ILBA_OptnChain(Context context, GetSetOptnSymbols.GetSetOptData[] array, ListView listView) {
    this.context = context;
    // Holds the caller's array itself, not a copy.
    this.array = array;
    this.listView = listView;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return array.length;
  }

  @Override
  public Object getItem(int i) {
    return array[i];
  }

  /**
   * Swaps in a new array reference and redraws; the old array is no longer read.
   */
  public void datasetChange(GetSetOptnSymbols.GetSetOptData[] array) {
    this.array = array;
    notifyDataSetChanged();
  }

  public GetSetOptnSymbols.GetSetOptData[] getArray() {
    return array;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int pos, View view, ViewGroup viewGroup) {
    ViewHolder viewHolder;

    if (view == null) {
      viewHolder = new ViewHolder();
      view = inflater.inflate(R.layout.list_optn_chain, null);
      viewHolder.strkPrc = view.findViewById(R.id.tvStrkPrcLOC);
      viewHolder.ltp = view.findViewById(R.id.tvLtpLOC);
      viewHolder.optType = view.findViewById(R.id.tvOptnTypeLOC);
      viewHolder.volume = view.findViewById(R.id.tvVolLOC);
      viewHolder.oi = view.findViewById(R.id.tvOILOC);

      // One OnClicker is made per inflated row; being an inner class, every instance reads and
      // writes the adapter's shared openPos.
      OnClicker clicker = new OnClicker();
      view.findViewById(R.id.llMainLOC).setOnClickListener(clicker);
      view.findViewById(R.id.tvAddN).setOnClickListener(clicker);
      view.findViewById(R.id.tvTradeN).setOnClickListener(clicker);
      view.findViewById(R.id.tvQuotesN).setOnClickListener(clicker);
      view.findViewById(R.id.tvChartLW1).setOnClickListener(clicker);

      view.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) view.getTag();

    // The expanded row gets the dark background and action panel; the others are collapsed, which
    // also resets a recycled row.
    if (openPos == pos) {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
      view.findViewById(R.id.llMainN).setVisibility(View.VISIBLE);
    } else {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
      view.findViewById(R.id.llMainN).setVisibility(View.GONE);
    }

    GetSetOptnSymbols.GetSetOptData optnData = array[pos];
    // Buttons are tagged with the entry's key on every bind, so a recycled row broadcasts the key
    // of the entry it now shows.
    view.findViewById(R.id.tvAddN).setTag(optnData.getKey());
    view.findViewById(R.id.tvTradeN).setTag(optnData.getKey());
    view.findViewById(R.id.tvQuotesN).setTag(optnData.getKey());
    view.findViewById(R.id.tvChartLW1).setTag(optnData.getKey());
    // The option-type view carries the position, which the row click reads back to toggle
    // expansion.
    viewHolder.optType.setTag(pos);

    viewHolder.strkPrc.setText(optnData.getStrkPrc());
    viewHolder.ltp.setText(optnData.getLtp());
    viewHolder.optType.setText(optnData.getOptType());
    viewHolder.volume.setText(optnData.getVolume());
    viewHolder.oi.setText(optnData.getOi());

    // A flag of -1 shows red, 1 shows green, and any other value, such as 0, shows white.
    switch (optnData.getLtpColor()) {
      case -1:
        viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red));
        break;
      case 1:
        viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.green));
        break;
      default:
        viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.white));
        break;
    }

    return view;
  }

  private class ViewHolder {
    private TextView strkPrc, ltp, optType, volume, oi;
  }

  private class OnClicker implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      int pos;
      String key;

      switch (view.getId()) {
        case R.id.llMainLOC:
          // The position comes from the option-type view found inside the tapped row layout.
          pos = (int) view.findViewById(R.id.tvOptnTypeLOC).getTag();
          // Tapping the open row closes it, and tapping another opens that one; the redraw then
          // updates both rows and scrolls to the tapped one.
          if (openPos == pos)
            openPos = -1;
          else
            openPos = pos;
          notifyDataSetChanged();
          listView.setSelection(pos);
          break;
        case R.id.tvTradeN:
          // The tag's string form is the key set in getView.
          key = view.getTag().toString();
          context.sendBroadcast(new Intent("optnChain").putExtra("key", key).putExtra("type", "trade"));
          break;
        case R.id.tvAddN:
          key = view.getTag().toString();
          context.sendBroadcast(new Intent("optnChain").putExtra("key", key).putExtra("type", "add"));
          break;
        case R.id.tvQuotesN:
          key = view.getTag().toString();
          context.sendBroadcast(new Intent("optnChain").putExtra("key", key).putExtra("type", "snapQuote"));
          break;
        case R.id.tvChartLW1:
          key = view.getTag().toString();
          context.sendBroadcast(new Intent("optnChain").putExtra("key", key).putExtra("type", "chart"));
          break;
      }
    }
  }
}
