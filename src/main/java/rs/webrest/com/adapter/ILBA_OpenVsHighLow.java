/*
 * Feeds a ListView with one row per stock, showing symbol, percentage change, last traded price, a
 * high/low value and traded volume, with a star icon for flagged records. Records are copied into
 * the adapter and bound through a ViewHolder. A single expanded row is tracked by index, and
 * action buttons broadcast an "OpenHighLow" intent with the action type and row position. The
 * position for the expand toggle travels in the symbol view's tag rather than in the clicked
 * layout's.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetOpenVsHighLow;
import rs.webrest.com.global.StatMethod;

public class ILBA_OpenVsHighLow extends BaseAdapter implements View.OnClickListener {

  /**
   * Position of the expanded row, or -1 for none; kept across datasetChange.
   */
  private int open = -1;
  private Context context;
  private LayoutInflater layoutInflater;
  private ListView listView;
  private DecimalFormat dfPC;
  private ArrayList<GetSetOpenVsHighLow> list;

  private DecimalFormat df;

  /**
   * Copies the records so the caller's list can change without affecting what is shown.
   */
  public ILBA_OpenVsHighLow(Context context, ArrayList<GetSetOpenVsHighLow> list, ListView listView) {
    this.context = context;
    this.list = new ArrayList<>();
    this.list.addAll(list);
    this.layoutInflater = LayoutInflater.from(context);
    this.listView = listView;
    dfPC = StatMethod.decimalFormat(false);
  }

  public void datasetChange(ArrayList<GetSetOpenVsHighLow> list) {
    this.list = new ArrayList<>(list.size());
    this.list.addAll(list);
    notifyDataSetChanged();
  }

  public ArrayList<GetSetOpenVsHighLow> getList() {
    return list;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int viewHolder) {
    return list.get(viewHolder);
  }

  @Override
  public long getItemId(int i) {
    // Unlike the other adapters here, the row id is the position itself.
    return i;
  }

  @Override
  public View getView(int i, View dataRow, ViewGroup viewGroup) {

    View view = dataRow;
    ViewHolder viewHolder;
    if (view == null) {
      viewHolder = new ViewHolder();
      view = layoutInflater.inflate(R.layout.list_openvshighlow, null);

      viewHolder.symbol = view.findViewById(R.id.tvSymLOHL);
      viewHolder.per_change = view.findViewById(R.id.tvPercChngOHL);
      viewHolder.LTP = view.findViewById(R.id.tvLtpLOHL);
      viewHolder.tper_Change = view.findViewById(R.id.tvHigh_LOHL);
      viewHolder.volumeTraded = view.findViewById(R.id.tvVolLOHL);
      viewHolder.tvTradeOHL = view.findViewById(R.id.tvTradeN);
      viewHolder.tvAddOHL = view.findViewById(R.id.tvAddN);
      viewHolder.tvQuotesOHL = view.findViewById(R.id.tvQuotesN);
      viewHolder.tvChartOHL = view.findViewById(R.id.tvChartLW1);
      viewHolder.llMainOHL = view.findViewById(R.id.llMainN);
      viewHolder.llMainClickOHL = view.findViewById(R.id.llMainClickOHL);
      viewHolder.imgStarOHL = view.findViewById(R.id.imgStarOHL);

      viewHolder.llMainClickOHL.setOnClickListener(this);
      viewHolder.tvTradeOHL.setOnClickListener(this);
      viewHolder.tvAddOHL.setOnClickListener(this);
      viewHolder.tvQuotesOHL.setOnClickListener(this);
      viewHolder.tvChartOHL.setOnClickListener(this);

      view.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) view.getTag();

    // The symbol view carries the position for the expand toggle, and the four buttons carry it
    // for their broadcasts. All are reset on each bind because rows are recycled.
    viewHolder.symbol.setTag(i);
    viewHolder.tvTradeOHL.setTag(i);
    viewHolder.tvAddOHL.setTag(i);
    viewHolder.tvQuotesOHL.setTag(i);
    viewHolder.tvChartOHL.setTag(i);

    // The open row gets the dark background and shows its action panel; others use the list
    // background with the panel gone.
    if (open == i) {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
      viewHolder.llMainOHL.setVisibility(View.VISIBLE);
    } else {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
      viewHolder.llMainOHL.setVisibility(View.GONE);
    }

    GetSetOpenVsHighLow getSetOpenVs = list.get(i);

    // Star visibility is set both ways so a recycled row does not keep an icon from its last
    // record.
    if (getSetOpenVs.isStar()) {
      viewHolder.imgStarOHL.setVisibility(View.VISIBLE);
    } else {
      viewHolder.imgStarOHL.setVisibility(View.GONE);
    }
    viewHolder.symbol.setText(getSetOpenVs.getsSymbol());
    viewHolder.per_change.setText(dfPC.format(getSetOpenVs.getPer_change()) + "%");
    viewHolder.LTP.setText(getSetOpenVs.getLTP());
    viewHolder.tper_Change.setText(getSetOpenVs.getHigLow());
    // Traded volume gets a " shares" suffix, so 125000 becomes "125000 shares".
    viewHolder.volumeTraded.setText(getSetOpenVs.getTradedToday() + " shares");

    viewHolder.symbol.setSelected(true);
    viewHolder.symbol.setSelected(true);
    viewHolder.per_change.setSelected(true);
    viewHolder.LTP.setSelected(true);
    viewHolder.tper_Change.setSelected(true);
    viewHolder.volumeTraded.setSelected(true);

    // A zero or positive change shows green, a negative one red.
    if (getSetOpenVs.getPer_change() < 0)
      viewHolder.per_change.setTextColor(ContextCompat.getColor(context, R.color.red));
    else
      viewHolder.per_change.setTextColor(ContextCompat.getColor(context, R.color.green));

    return view;
  }

  @Override
  public void onClick(View view) {
    int pos;
    switch (view.getId()) {
      case R.id.llMainClickOHL:
        // The position is read from the symbol view looked up inside the tapped layout, since that
        // layout's own tag is never set.
        pos = (int) view.findViewById(R.id.tvSymLOHL).getTag();
        // Works as a toggle: with 2 open, tapping 2 gives -1, while tapping 4 gives 4.
        if (open == pos)
          open = -1;
        else
          open = pos;
        // All rows are redrawn because both the old and new open rows change; the list then
        // scrolls to the tapped row.
        notifyDataSetChanged();
        listView.setSelection(pos);
        break;

      case R.id.tvTradeN:
        pos = (int) view.getTag();
        // Each button sends the action type and row position; the receiver for "OpenHighLow" does
        // the work.
        context.sendBroadcast(new Intent("OpenHighLow").putExtra("type", "trade").putExtra("pos", pos));
        break;

      case R.id.tvAddN:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("OpenHighLow").putExtra("type", "add").putExtra("pos", pos));
        break;

      case R.id.tvQuotesN:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("OpenHighLow").putExtra("type", "snapQuote").putExtra("pos", pos));
        break;

      case R.id.tvChartLW1:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("OpenHighLow").putExtra("type", "chart").putExtra("pos", pos));
        break;
    }
  }

  public class ViewHolder {
    TextView symbol, per_change, tvQuotesOHL, LTP, tper_Change, volumeTraded, tvTradeOHL, tvAddOHL;
    RelativeLayout llMainOHL;
    LinearLayout llMainClickOHL;
    ImageButton tvChartOHL;
    ImageView imgStarOHL;
  }
}
