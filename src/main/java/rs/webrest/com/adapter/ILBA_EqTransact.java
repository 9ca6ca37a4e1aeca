/*
 * Feeds a ListView of equity transactions. Each row shows date, quantity, value, buy or sell
 * action, price and transaction type, and tapping its header expands a block with trade price,
 * brokerage and charges. The single expanded position lives in open; onClick toggles it before
 * redrawing, and getView reads it on every bind. The adapter works on its own copy of the
 * constructor's list, and notifyItem swaps one entry. The quantity colour follows the action text.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetTransactEQ;
import rs.webrest.com.global.StatMethod;

public class ILBA_EqTransact extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Expanded position, or -1 when no row is open.
     */
    private int open = -1;
    private DecimalFormat df = new DecimalFormat("#0.00");
    private List<GetSetTransactEQ> list;
    private ListView listView;
    private LayoutInflater layoutInflater;

    /**
     * Keeps its own copy of the list container, so later structural changes to the caller's list
     * are not seen; the items are shared.
     */
    public ILBA_EqTransact(Context context, List<GetSetTransactEQ> list) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the entry at an existing pos and redraws. An index outside the list makes List.set
     * throw IndexOutOfBoundsException.
     */
    public void notifyItem(int pos, GetSetTransactEQ item) {
        list.set(pos, item);
        notifyDataSetChanged();
    }


    public List<GetSetTransactEQ> getList() {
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Two decimals for value, price, trade price and brokerage, and four for the charges, so
        // 0.5 shows as 0.50 or as 0.5000.
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df2 = new DecimalFormat("#0.0000");
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_eq_transact, null);
            viewHolder.tvTransactionP = (TextView) view.findViewById(R.id.tvTransactionP);
            viewHolder.tvQtyP = (TextView) view.findViewById(R.id.tvQtyP);
            viewHolder.tvNetVP = (TextView) view.findViewById(R.id.tvNetVP);
            viewHolder.tvActionP = (TextView) view.findViewById(R.id.tvActionP);
            viewHolder.tvNetPrcP = (TextView) view.findViewById(R.id.tvNetPrcP);
            viewHolder.tvTranTypeP = (TextView) view.findViewById(R.id.tvTranTypeP);

            viewHolder.tvTradePrcEQ = (TextView) view.findViewById(R.id.tvTradePrcEQ);
            viewHolder.tvBrokerageEQ = (TextView) view.findViewById(R.id.tvBrokerageEQ);
            viewHolder.tvSebiTaxEQ = (TextView) view.findViewById(R.id.tvSebiTaxEQ);
            viewHolder.tvStampDutyEQ = (TextView) view.findViewById(R.id.tvStampDutyEQ);
            viewHolder.tvServiceTaxEQ = (TextView) view.findViewById(R.id.tvServiceTaxEQ);
            viewHolder.tvSTTEQ = (TextView) view.findViewById(R.id.tvSTTEQ);

            viewHolder.llMainLR = (LinearLayout) view.findViewById(R.id.llMainLR);
            viewHolder.llMainShow = (LinearLayout) view.findViewById(R.id.llMainShow);
            viewHolder.viewEqT = view.findViewById(R.id.viewEqT);
            // Set only once, at inflation. Nothing here clears it, so the date view stays selected
            // through recycling and keeps marquee scrolling available.
            viewHolder.tvTransactionP.setSelected(true);
            view.setTag(viewHolder);//set the view holder to view
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each bind resets the background and both visibilities, because a recycled view may still
        // show another row's expanded state.
        if (open == i) {
            viewHolder.llMainLR.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            viewHolder.llMainShow.setVisibility(View.VISIBLE);
            viewHolder.viewEqT.setVisibility(View.GONE);
        } else {
            viewHolder.llMainLR.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            viewHolder.llMainShow.setVisibility(View.GONE);
            viewHolder.viewEqT.setVisibility(View.VISIBLE);
        }
        GetSetTransactEQ item = list.get(i);

        // The date stays empty, and the exception goes to StatMethod.sendCrashlytics, when the
        // date is not MM-dd-yyyy text; otherwise it becomes a two-digit day, month and year.
        String tranDate = "";
        try {
            SimpleDateFormat dateF = new SimpleDateFormat("MM-dd-yyyy");
            Date date = dateF.parse(item.getTransactionDate());
            SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yy");
            tranDate = formatD.format(date);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }


        viewHolder.tvTransactionP.setText(tranDate);
        viewHolder.tvQtyP.setText(item.getQty() + "");
        viewHolder.tvNetVP.setText(df.format(item.getTransactionValue()));
        viewHolder.tvActionP.setText(item.getBS());
        viewHolder.tvNetPrcP.setText(df.format(item.getTransactionPrice()));
        viewHolder.tvTranTypeP.setText(item.getTransactionType());

        viewHolder.tvTradePrcEQ.setText(df.format(item.getTrdPrice()));
        viewHolder.tvBrokerageEQ.setText(df.format(item.getBrokerage()));
        viewHolder.tvSebiTaxEQ.setText(df2.format(item.getTrxChrgSebiTax()));
        viewHolder.tvStampDutyEQ.setText(df2.format(item.getStampDuty()));
        viewHolder.tvServiceTaxEQ.setText(df2.format(item.getServiceTax()));
        viewHolder.tvSTTEQ.setText(df2.format(item.getSTT()));

        // The match ignores case: buy or BUY gives green, and any other action text gives red.
        if (item.getBS().equalsIgnoreCase("buy")) {
            viewHolder.tvQtyP.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            viewHolder.tvQtyP.setTextColor(ContextCompat.getColor(context, R.color.red));
        }

        // The listener and position tag are set on every bind, so a recycled header reports its
        // current row.
        viewHolder.llMainLR.setOnClickListener(this);
        viewHolder.llMainLR.setTag(i);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llMainLR) {
            int pos = (int) view.getTag();
            if (open == pos) {
                open = -1;
            } else {
                open = pos;
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one row's child views and is kept as the row's tag.
     */
    private class ViewHolder {
        TextView tvTransactionP, tvQtyP, tvNetVP, tvActionP, tvNetPrcP, tvTranTypeP,
                tvTradePrcEQ, tvBrokerageEQ, tvSebiTaxEQ, tvStampDutyEQ, tvServiceTaxEQ, tvSTTEQ;
        LinearLayout llMainLR, llMainShow;
        View viewEqT;
    }


}
