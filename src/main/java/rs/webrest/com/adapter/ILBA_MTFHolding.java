/*
 * Shows holding entries in a ListView. Each row is a summary that expands, one row at a time, into
 * a detail section with quantity figures and square-off and add-more buttons. getView binds the
 * entry, tags the clickable views with their position and turns three quantity strings into share
 * counts. onClick toggles the open row, flips an entry's favourite flag, or broadcasts a
 * square-off or add-more request by position. The constructor, datasetChange, getView and onClick
 * each catch exceptions and log them through Crashlytics instead of throwing.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetMTFHolding;
import rs.webrest.com.global.StatMethod;

public class ILBA_MTFHolding extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GetSetMTFHolding> list;
    private DecimalFormat df;
    private ListView listView;
    /**
     * Position of the expanded row, or -1 when all rows are collapsed.
     */
    private int open = -1;

    public ILBA_MTFHolding(Context context, ArrayList<GetSetMTFHolding> list, ListView listView) {

        // With a null list, addAll throws after the empty copy is made, so the adapter has no rows
        // and inflater, df and listView stay unset.
        try {
            this.context = context;
            this.list = new ArrayList<>();
            this.list.addAll(list);
            inflater = LayoutInflater.from(context);
            df = StatMethod.decimalFormat(false);
            this.listView = listView;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void datasetChange(ArrayList<GetSetMTFHolding> list) {
        try {
            // A null list throws at size() before the assignment, so the previous rows stay and
            // only a log entry records the failure.
            this.list = new ArrayList<>(list.size());
            this.list.addAll(list);
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public ArrayList<GetSetMTFHolding> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;

            // Views are looked up and listeners attached once per inflated row; recycled rows get
            // them back from the holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_mtf_holding, null);

                holder.symName = (TextView) convertView.findViewById(R.id.tvSymbolLHMTF);
                holder.exch = (TextView) convertView.findViewById(R.id.tvExchHD);
                holder.t1Qty = (TextView) convertView.findViewById(R.id.tvT1QtyHD);
                holder.remainQty = (TextView) convertView.findViewById(R.id.tvRemainQtyHMTF);
                holder.ltp = (TextView) convertView.findViewById(R.id.tvLtpLHMTF);
                holder.pl = (TextView) convertView.findViewById(R.id.tvPL_LHMTF);

                holder.usedQty = (TextView) convertView.findViewById(R.id.tvUsedQtyHD);
                holder.dpQty = (TextView) convertView.findViewById(R.id.tvDPQtyHD);

                holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMainLHMTF);
                holder.btnSqOff = (Button) convertView.findViewById(R.id.btnSqOffHD);
                holder.btnAddMore = (Button) convertView.findViewById(R.id.btnAddMoreHD);

                holder.viewSwitchStarH = (ViewSwitcher) convertView.findViewById(R.id.viewSwitchStarHMTF);


                // The adapter is the single listener for every row, and onClick reads the position
                // from each view's tag.
                holder.llMain.setOnClickListener(this);
                holder.btnSqOff.setOnClickListener(this);
                holder.btnAddMore.setOnClickListener(this);
                holder.viewSwitchStarH.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the summary and row backgrounds and the detail visibility, because
            // a recycled row may still show the state of another position.
            if (open == position) {
                convertView.findViewById(R.id.llMainLHMTF).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                convertView.findViewById(R.id.llDetailLHMTF).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.llMainLHMTF).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                convertView.findViewById(R.id.llDetailLHMTF).setVisibility(View.GONE);
            }

            GetSetMTFHolding getsetHolding = list.get(position);

            // The star switcher shows child 1 for a favourite and child 0 otherwise; onClick reads
            // the same index to decide which way to toggle.
            if (getsetHolding.isfav()) {
                holder.viewSwitchStarH.setDisplayedChild(1);
            } else {
                holder.viewSwitchStarH.setDisplayedChild(0);
            }

            holder.symName.setText(getsetHolding.getSymbol());

            // LTP and P/L both pass through the decimal format obtained from StatMethod.
            holder.ltp.setText(df.format(getsetHolding.getLtp()));
            holder.pl.setText(df.format(getsetHolding.getPl()));

            holder.exch.setText(getsetHolding.getDefExch());

            // Tags are set before parsing, so the buttons always carry this row's position.
            holder.symName.setTag(position);
            holder.btnAddMore.setTag(position);
            holder.btnSqOff.setTag(position);
            holder.viewSwitchStarH.setTag(position);

            // Clearing first means a row whose quantities fail to parse shows blanks rather than
            // the numbers left from a recycled row.
            holder.t1Qty.setText("");
            holder.usedQty.setText("");
            holder.dpQty.setText("");
            holder.remainQty.setText("");

            // Quantities arrive as strings. An empty or non-numeric value makes parseInt throw,
            // and the catch below then leaves the quantity fields of this row blank.
            int sellTotalQty = Integer.parseInt(getsetHolding.getSellableQty());
            int huTotalQty = Integer.parseInt(getsetHolding.getHuQty());
            int usedTotalQty = Integer.parseInt(getsetHolding.getUsedqty());

            // remainTotalQty is the sum of the sellable, HU and used quantities; with 10, 5 and 3
            // it is 18.
            int remainTotalQty = sellTotalQty + huTotalQty + usedTotalQty;

            // Adding the used quantity and subtracting it again leaves sellable plus HU, so 10, 5
            // and 3 give 15 shares here, while the DP and remaining fields both show 18.
            holder.t1Qty.setText(((sellTotalQty + huTotalQty + usedTotalQty) - usedTotalQty) + " shares");
            // The used field shows the raw string rather than the parsed number.
            holder.usedQty.setText(getsetHolding.getUsedqty() + " shares");
            holder.dpQty.setText((remainTotalQty) + " shares");
            holder.remainQty.setText((remainTotalQty) + " shares");

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent;
            int pos;
            switch (v.getId()) {
                case R.id.viewSwitchStarHMTF:
                    pos = (int) v.getTag();
                    // findViewById on a view matches its own id first, so this returns the clicked
                    // switcher itself.
                    ViewSwitcher viewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitchStarHMTF);

                    // The model flag and the switcher change together. A "mtfholdingFav" broadcast
                    // then reports the position, with function set to add or remove.
                    if (viewSwitcher.getDisplayedChild() == 0) {
                        list.get(pos).setIsfav(true);
                        viewSwitcher.setDisplayedChild(1);

                        intent = new Intent("mtfholdingFav");
                        intent.putExtra("type", "fav").putExtra("pos", pos).putExtra("function", "add");
                        context.sendBroadcast(intent);
                    } else {
                        list.get(pos).setIsfav(false);
                        viewSwitcher.setDisplayedChild(0);

                        intent = new Intent("mtfholdingFav");
                        intent.putExtra("type", "fav").putExtra("pos", pos).putExtra("function", "remove");
                        context.sendBroadcast(intent);
                    }
                    // Redrawing makes getView rebind the star from isfav, which now matches the
                    // switcher just flipped.
                    notifyDataSetChanged();
                    break;
                case R.id.llMainLHMTF:
                    // The summary layout's parent is the row, where the symbol TextView holds the
                    // position tag.
                    View view1 = (View) v.getParent();
                    pos = (int) view1.findViewById(R.id.tvSymbolLHMTF).getTag();
                    view1.findViewById(R.id.llDetailLHMTF);

                    // Tapping the open row collapses it to -1; tapping any other row makes that
                    // row the only open one.
                    if (open == pos)
                        open = -1;
                    else
                        open = pos;
                    notifyDataSetChanged();
                    // setSelection scrolls the tapped row into view after the redraw.
                    listView.setSelection(pos);
                    break;
                case R.id.btnAddMoreHD:
                    // Add-more and square-off each send a "mtfholding" broadcast with the position
                    // and an action string, leaving the work to the receiver.
                    pos = (int) v.getTag();
                    intent = new Intent("mtfholding");
                    intent.putExtra("pos", pos).putExtra("action", "addMore");
                    context.sendBroadcast(intent);
                    break;
                case R.id.btnSqOffHD:
                    pos = (int) v.getTag();
                    intent = new Intent("mtfholding");
                    intent.putExtra("pos", pos).putExtra("action", "squareOff");
                    context.sendBroadcast(intent);
                    break;
            }
        } catch (Exception e) {
            // A missing or non-integer tag makes the cast throw, so the click ends here with the
            // exception logged.
            Crashlytics.logException(e);
        }
    }

    private class ViewHolder {
        TextView symName, t1Qty, remainQty, ltp, pl, plPerc, usedQty, dpQty, exch;
        LinearLayout llMain;
        Button btnSqOff, btnAddMore;

        ViewSwitcher viewSwitchStarH;
    }
}
