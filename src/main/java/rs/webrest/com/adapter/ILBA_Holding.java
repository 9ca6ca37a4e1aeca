/*
 * Lists holdings with symbol, exchange, last price, profit or loss, quantities and a favourite
 * star, and lets one row at a time expand to show a detail area with square-off and add-more
 * buttons. The adapter is the click listener for the row body, both buttons and the star: the body
 * toggles the expanded position, the buttons broadcast the tapped position under the "holding"
 * action, and the star flips the item's favourite flag and broadcasts under "holdingFav".
 * Positions reach onClick through tags set on every bind. Exceptions in the constructor,
 * datasetChange, getView and onClick are logged to Crashlytics instead of being thrown.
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
import rs.webrest.com.getset.GetSetHolding;
import rs.webrest.com.global.StatMethod;

public class ILBA_Holding extends BaseAdapter implements View.OnClickListener {
    /**
     * Position of the expanded row, or -1 for none; it is kept across datasetChange as a position,
     * not tied to an item.
     */
    private int open = -1;
    private ArrayList<GetSetHolding> list;
    private Context context;
    private LayoutInflater inflater;
    private DecimalFormat df;
    private ListView listView;

    public ILBA_Holding(Context context, ArrayList<GetSetHolding> list, ListView listView) {
        try {
            this.context = context;
            this.list = new ArrayList<GetSetHolding>();
            this.list.addAll(list);
            inflater = LayoutInflater.from(context);
            df = StatMethod.decimalFormat(false);
            this.listView = listView;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void datasetChange(ArrayList<GetSetHolding> list) {
        try {
            // The new list is built before it is assigned, so if reading the given list fails the
            // old list stays in use and no redraw happens.
            this.list = new ArrayList<GetSetHolding>(list.size());
            this.list.addAll(list);
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the adapter's own list, which onClick also changes when a star is toggled.
     */
    public ArrayList<GetSetHolding> getList() {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Any binding failure, such as a non-numeric quantity, is logged, and the view is returned
        // as bound up to that point.
        try {
            ViewHolder holder;
            // Listeners are attached only on inflation; recycled rows keep them because the
            // adapter itself is the listener.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_holding, null);
                view = convertView;

                holder.symName = (TextView) convertView.findViewById(R.id.tvSymbolLH);
                holder.exch = (TextView) convertView.findViewById(R.id.tvExchHD);

                holder.t1Qty = (TextView) convertView.findViewById(R.id.tvT1QtyHD);
                holder.remainQty = (TextView) convertView.findViewById(R.id.tvRemainQtyH);

                holder.ltp = (TextView) convertView.findViewById(R.id.tvLtpLH);
                holder.pl = (TextView) convertView.findViewById(R.id.tvPL_LH);

                holder.usedQty = (TextView) convertView.findViewById(R.id.tvUsedQtyHD);
                holder.dpQty = (TextView) convertView.findViewById(R.id.tvDPQtyHD);

                holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMainLH);


                holder.btnSqOff = (Button) convertView.findViewById(R.id.btnSqOffHD);
                holder.btnAddMore = (Button) convertView.findViewById(R.id.btnAddMoreHD);

                holder.viewSwitchStarH = (ViewSwitcher)convertView.findViewById(R.id.viewSwitchStarH);

                holder.llMain.setOnClickListener(ILBA_Holding.this);
                holder.btnSqOff.setOnClickListener(ILBA_Holding.this);
                holder.btnAddMore.setOnClickListener(ILBA_Holding.this);
                holder.viewSwitchStarH.setOnClickListener(ILBA_Holding.this);
                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();
            }


            // The expanded row gets the dark colour on both the row and its main layout and shows
            // the detail area; every other row is reset to transparent with the detail hidden,
            // since a recycled view may have been the expanded one.
            if (open == i) {
                view.findViewById(R.id.llMainLH).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                view.findViewById(R.id.llDetailLH).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.llMainLH).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                view.findViewById(R.id.llDetailLH).setVisibility(View.GONE);
            }

            GetSetHolding item = list.get(i);


            // Child 1 of the switcher means favourite and child 0 not; onClick relies on this
            // mapping.
            if (item.isfav()) {
                holder.viewSwitchStarH.setDisplayedChild(1);
            } else {
                holder.viewSwitchStarH.setDisplayedChild(0);
            }

            holder.symName.setText(item.getSymbol());
            holder.ltp.setText(df.format(item.getLtp()));
            holder.pl.setText(df.format(item.getPl()));

            holder.exch.setText(item.getDefExch());
            // Tags are reset on every bind so that taps on a recycled row report its current
            // position.
            holder.symName.setTag(i);
            holder.btnAddMore.setTag(i);
            holder.btnSqOff.setTag(i);
            holder.viewSwitchStarH.setTag(i);

            // Quantity fields are cleared before parsing, so if a quantity is not a number the row
            // shows blanks rather than a previous row's figures.
            holder.t1Qty.setText("");
            holder.usedQty.setText(item.getUsedqty() + " shares");
            holder.dpQty.setText("");
            holder.remainQty.setText("");

            // Quantities arrive as strings and are parsed as whole numbers; a parse failure skips
            // the rest of the binding.
            int t1qty = Integer.parseInt(item.getSellableQty());
            int dpQty = Integer.parseInt(item.getHuQty());
            int usedQty = Integer.parseInt(item.getUsedqty());

            // The used quantity is added and taken away again, so this shows sellable plus HU
            // quantity. For example sellable 10, HU 5 and used 3 give 15 shares here and a total
            // of 18 shares in the two fields below.
            holder.t1Qty.setText((t1qty + dpQty + usedQty - usedQty) + " shares");

            String total = String.valueOf(t1qty + dpQty + usedQty);
            holder.dpQty.setText(total + " shares");

            holder.remainQty.setText(total + " shares");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int pos;
        try {
            switch (v.getId()) {
                case R.id.btnAddMoreHD:
                    pos = (int) v.getTag();
                    context.sendBroadcast(new Intent("holding").putExtra("pos", pos).putExtra("action", "addMore"));
                    break;

                case R.id.btnSqOffHD:
                    pos = (int) v.getTag();
                    context.sendBroadcast(new Intent("holding").putExtra("pos", pos).putExtra("action", "squareOff"));
                    break;

                case R.id.llMainLH:
                    // The row body carries no tag, so the position comes from the symbol view
                    // found through the parent. Tapping the open row collapses it; tapping any
                    // other row makes it the open one.
                    pos = (int) ((View) v.getParent()).findViewById(R.id.tvSymbolLH).getTag();
                    View line = ((View) v.getParent()).findViewById(R.id.llDetailLH);

                    // Toggle the expanded row
                    if (open == pos) {

                        open = -1;
                    } else {

                        open = pos;
                    }
                    notifyDataSetChanged();
                    // Scrolls to the toggled row after the redraw.
                    listView.setSelection(pos);

                    break;

                case R.id.viewSwitchStarH:
                    pos = (int)v.getTag();
                    // findViewById matches the view itself when it has the requested id, so this
                    // is the tapped switcher.
                    ViewSwitcher viewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitchStarH);
                    // The displayed child decides the direction: 0 means not yet a favourite, so
                    // the item is marked and "add" is sent; otherwise it is unmarked and "remove"
                    // is sent. Updating the item keeps later binds in step with the switcher.
                    if(viewSwitcher.getDisplayedChild()==0){
                        list.get(pos).setIsfav(true);
                        viewSwitcher.setDisplayedChild(1);
                        context.sendBroadcast(new Intent("holdingFav").putExtra("type", "fav")
                            .putExtra("pos", pos).putExtra("function", "add"));
                    }else {
                        list.get(pos).setIsfav(false);
                        viewSwitcher.setDisplayedChild(0);
                        context.sendBroadcast(new Intent("holdingFav").putExtra("type", "fav")
                        .putExtra("pos", pos).putExtra("function", "remove"));
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private class ViewHolder {
        TextView symName, plPerc, ltp, t1Qty, pl, remainQty, dpQty, usedQty;
        TextView exch;
        LinearLayout llMain;
        Button btnSqOff, btnAddMore;

        private ViewSwitcher viewSwitchStarH;
    }
}
