/*
 * Feeds a ListView with one row per option-analysis record, showing strike, open interest, volume,
 * implied volatility, the Greeks and prices. One row at a time can expand to show a panel of
 * action buttons. The adapter keeps its own copy of the records, and getView binds them into
 * recycled rows through a ViewHolder. The adapter is itself the click listener for every row: a
 * row tap toggles the expanded index, and an action button broadcasts a "niftyAnal" intent naming
 * the action and the row position.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetNiftyAnal;
import rs.webrest.com.global.StatMethod;

public class ILBA_NiftyAnal extends BaseAdapter implements View.OnClickListener {

  private Context context;
  private ArrayList<GetSetNiftyAnal> list;
  private LayoutInflater inflater;
  /**
   * Position of the expanded row, or -1 when none is; onClick changes it and getView reads it.
   * datasetChange leaves it as is, so the same position stays open after new data arrives.
   */
  private int open = -1;
  private ListView listView;
  private DecimalFormat df = StatMethod.decimalFormat(false);
  /**
   * Whole-number format: with the default half-even rounding, 17850.0 shows as "17850", 12.5 as
   * "12" and 13.5 as "14".
   */
  private DecimalFormat f = new DecimalFormat("#");

  /**
   * Copies the given records into a fresh list, so later changes to the caller's list do not reach
   * the adapter until datasetChange is called.
   */
  public ILBA_NiftyAnal(Context context, ArrayList<GetSetNiftyAnal> list, ListView listView) {
    this.context = context;
    this.list = new ArrayList<>();
    this.list.addAll(list);
    this.listView = listView;
    inflater = LayoutInflater.from(this.context);
  }

  /**
   * Replaces the copy rather than adding to it, then redraws every visible row.
   */
  public void datasetChange(ArrayList<GetSetNiftyAnal> list) {
    this.list = new ArrayList<>(list.size());
    this.list.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * The positions sent in broadcasts index this list, so a receiver can look the record up here.
   */
  public ArrayList<GetSetNiftyAnal> getList() {
    return list;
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
    // Lookups and listener wiring happen only when a row is first inflated; recycled rows reuse
    // the holder stored in the view's tag.
    if (view == null) {
      holder = new ViewHolder();
      view = inflater.inflate(R.layout.list_niftyanal, null);
      holder.tvstrikePNA = view.findViewById(R.id.tvstrikePNA);
      holder.tvoiPNA = view.findViewById(R.id.tvoiPNA);
      holder.tvoiChngNA = view.findViewById(R.id.tvoiChngNA);
      holder.tvvolNA = view.findViewById(R.id.tvvolNA);
      holder.tvivNA = view.findViewById(R.id.tvivNA);
      holder.tvivPChngNA = view.findViewById(R.id.tvivPChngNA);
      holder.tvdeltaNA = view.findViewById(R.id.tvdeltaNA);
      holder.tvthetaNA = view.findViewById(R.id.tvthetaNA);
      holder.tvgammaNA = view.findViewById(R.id.tvgammaNA);
      holder.tvvegaNA = view.findViewById(R.id.tvvegaNA);
      holder.tvTradeIN = view.findViewById(R.id.tvTradeN);
      holder.tvAddIN = view.findViewById(R.id.tvAddN);
      holder.tvQuotesIN = view.findViewById(R.id.tvQuotesN);
      holder.tvChartIN = view.findViewById(R.id.tvChartLW1);
      holder.tvPriceNA = view.findViewById(R.id.tvPriceNA);
      holder.tvSpotNA = view.findViewById(R.id.tvSpotNA);
      holder.tvrhoNA = view.findViewById(R.id.tvrhoNA);
      holder.tvTheoNA = view.findViewById(R.id.tvTheoNA);
      holder.tvoiNA = view.findViewById(R.id.tvoiNA);
      holder.llMainClickNA = view.findViewById(R.id.llMainClickNA);
      holder.llMainNA = view.findViewById(R.id.llMainNA);
      holder.llMainClickNA.setOnClickListener(this);
      holder.tvTradeIN.setOnClickListener(this);
      holder.tvAddIN.setOnClickListener(this);
      holder.tvQuotesIN.setOnClickListener(this);
      holder.tvChartIN.setOnClickListener(this);
      view.setTag(holder);
    } else
      holder = (ViewHolder) view.getTag();

    // Tags are reset on every bind because a recycled row may now show another position, and
    // onClick reads the position from the tapped view's tag.
    holder.llMainClickNA.setTag(position);
    holder.tvTradeIN.setTag(position);
    holder.tvAddIN.setTag(position);
    holder.tvQuotesIN.setTag(position);
    holder.tvChartIN.setTag(position);

    // Only the row whose position matches open gets the dark background and a visible action
    // panel; every other row is collapsed, which also clears a recycled row that was open.
    if (position == open) {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
      view.findViewById(R.id.llMainNA).setVisibility(View.VISIBLE);
    } else {
      view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
      view.findViewById(R.id.llMainNA).setVisibility(View.GONE);
    }

    GetSetNiftyAnal getSetStraddle = list.get(position);
    // Strike, open-interest change and open interest use the whole-number format, while the
    // percentage fields get a trailing "%".
    holder.tvstrikePNA.setText(f.format(getSetStraddle.getStrikeP()));
    holder.tvoiPNA.setText(df.format(getSetStraddle.getOiPChng()) + "%");
    holder.tvoiChngNA.setText(f.format(getSetStraddle.getOiChng()));
    holder.tvvolNA.setText("" + getSetStraddle.getVol());
    holder.tvivNA.setText("" + df.format(getSetStraddle.getIv()));
    holder.tvivPChngNA.setText(df.format(getSetStraddle.getIvPChng()) + "%");
    holder.tvdeltaNA.setText("" + getSetStraddle.getDelta());
    holder.tvthetaNA.setText("" + getSetStraddle.getTheta());
    holder.tvgammaNA.setText("" + getSetStraddle.getGamma());
    holder.tvvegaNA.setText("" + getSetStraddle.getVega());
    holder.tvPriceNA.setText("" + getSetStraddle.getStockP());
    holder.tvSpotNA.setText("" + getSetStraddle.getSpotP());
    holder.tvrhoNA.setText("" + getSetStraddle.getRho());
    holder.tvTheoNA.setText("" + getSetStraddle.getTheoPrice());
    holder.tvoiNA.setText(f.format(getSetStraddle.getOi()));

    // A negative change shows red; zero and positive values show green, so an OI change of -350 is
    // red and 0 is green.
    if (getSetStraddle.getOiChng() < 0)
      holder.tvoiChngNA.setTextColor(ContextCompat.getColor(context, R.color.red));
    else
      holder.tvoiChngNA.setTextColor(ContextCompat.getColor(context, R.color.green));

    if (getSetStraddle.getIvPChng() < 0)
      holder.tvivPChngNA.setTextColor(ContextCompat.getColor(context, R.color.red));
    else
      holder.tvivPChngNA.setTextColor(ContextCompat.getColor(context, R.color.green));

    // A TextView set to marquee ellipsizing scrolls only while selected, so the state is applied
    // on each bind.
    holder.tvstrikePNA.setSelected(true);
    holder.tvoiPNA.setSelected(true);
    holder.tvoiChngNA.setSelected(true);
    holder.tvvolNA.setSelected(true);
    holder.tvivNA.setSelected(true);
    holder.tvivPChngNA.setSelected(true);
    holder.tvdeltaNA.setSelected(true);
    holder.tvthetaNA.setSelected(true);
    holder.tvgammaNA.setSelected(true);
    holder.tvvegaNA.setSelected(true);
    holder.tvPriceNA.setSelected(true);
    holder.tvSpotNA.setSelected(true);

    return view;
  }

  private class ViewHolder {

    TextView tvstrikePNA;
    TextView tvoiPNA;
    TextView tvoiChngNA;
    TextView tvvolNA;
    TextView tvivNA;
    TextView tvivPChngNA;
    TextView tvdeltaNA;
    TextView tvthetaNA;
    TextView tvgammaNA;
    TextView tvvegaNA;
    TextView tvSpotNA;
    TextView tvrhoNA;
    TextView tvPriceNA;
    TextView tvTheoNA;
    TextView tvoiNA;
    TextView tvTradeIN;
    TextView tvAddIN;
    TextView tvQuotesIN;
    ImageButton tvChartIN;
    LinearLayout llMainClickNA;
    LinearLayout llMainNA;
  }

  @Override
  public void onClick(View view) {
    int pos;
    // One listener serves five kinds of view, so the view id picks the action.
    switch (view.getId()) {
      case R.id.llMainClickNA:
        pos = (int) view.getTag();
        // Tapping the open row collapses it; tapping any other row opens it and closes the
        // previous one. For example, with 3 open, tapping 5 gives 5, and tapping 5 again gives -1.
        if (open == pos)
          open = -1;
        else
          open = pos;
        // Redrawing all rows is needed because two rows can change; the list then scrolls to the
        // tapped row.
        notifyDataSetChanged();
        listView.setSelection(pos);
        break;
      case R.id.tvTradeN:
        pos = (int) view.getTag();
        // Action buttons only broadcast the action type and row position; the work is done by
        // whatever receiver registered for "niftyAnal".
        context.sendBroadcast(new Intent("niftyAnal").putExtra("type", "trade").putExtra("pos", pos));
        break;
      case R.id.tvAddN:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("niftyAnal").putExtra("type", "add").putExtra("pos", pos));
        break;
      case R.id.tvQuotesN:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("niftyAnal").putExtra("type", "snapQuote").putExtra("pos", pos));
        break;

      case R.id.tvChartLW1:
        pos = (int) view.getTag();
        context.sendBroadcast(new Intent("niftyAnal").putExtra("type", "chart").putExtra("pos", pos));
        break;
    }
  }
}
