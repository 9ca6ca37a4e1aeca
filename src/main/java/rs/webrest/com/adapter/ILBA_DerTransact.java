/*
 * Feeds a ListView of derivative transactions, one row each, showing buy and sell quantities and
 * prices, a contract name and a transaction date. Tapping a row's header opens a detail block with
 * trade price, brokerage and charges. An int, open, holds the single expanded position; onClick
 * toggles it and redraws, and getView reads it while binding. Items live in the adapter's own copy
 * of the constructor's list, and notifyItem replaces one entry in place. Dates arrive as
 * MM-dd-yyyy text and are reformatted for display; a failed parse leaves the date blank.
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
import rs.webrest.com.getset.GetSetTransactDer;
import rs.webrest.com.global.StatMethod;

public class ILBA_DerTransact extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Expanded position, or -1 for none; onClick toggles it.
     */
    private int open = -1;
    private DecimalFormat df = new DecimalFormat("#0.00");
    private List<GetSetTransactDer> list;
    private ListView listView;
    private LayoutInflater layoutInflater;

    /**
     * Copies the caller's items into a new list, so later adds or removes on the caller's list do
     * not reach the adapter.
     */
    public ILBA_DerTransact(Context contextt, List<GetSetTransactDer> listt) {
        this.context = contextt;
        this.list = new ArrayList<>();
        this.list.addAll(listt);
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the item at pos and redraws, so the list size never changes here. pos must be an
     * existing index, or List.set throws IndexOutOfBoundsException.
     */
    public void notifyItem(int pos, GetSetTransactDer item) {
        list.set(pos, item);
        notifyDataSetChanged();
    }


    public List<GetSetTransactDer> getList() {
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
        // Prices and brokerage use two decimals and the four charge fields use four, so 1.2 shows
        // as 1.20 or as 1.2000.
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df2 = new DecimalFormat("#0.0000");
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_deri_transact, null);

            viewHolder.tvBuyQtyD = (TextView) view.findViewById(R.id.tvBuyQtyD);
            viewHolder.tvBuyPrcD = (TextView) view.findViewById(R.id.tvBuyPrcD);
            viewHolder.tvContractName = (TextView) view.findViewById(R.id.tvContractName);
            viewHolder.tvSellQtyD = (TextView) view.findViewById(R.id.tvSellQtyD);
            viewHolder.tvSellPrcD = (TextView) view.findViewById(R.id.tvSellPrcD);
            viewHolder.tvTransDate = (TextView) view.findViewById(R.id.tvTransDate);

            viewHolder.tvTradePrcDer = (TextView) view.findViewById(R.id.tvTradePrcDer);
            viewHolder.tvBrokDer = (TextView) view.findViewById(R.id.tvBrokDer);
            viewHolder.tvSebiTaxDer = (TextView) view.findViewById(R.id.tvSebiTaxDer);
            viewHolder.tvStampDutyDer = (TextView) view.findViewById(R.id.tvStampDutyDer);
            viewHolder.tvServiceTaxDer = (TextView) view.findViewById(R.id.tvServiceTaxDer);
            viewHolder.tvSTTDer = (TextView) view.findViewById(R.id.tvSTTDer);

            viewHolder.llMainLR = (LinearLayout) view.findViewById(R.id.llMainLR);
            viewHolder.llMainShow = (LinearLayout) view.findViewById(R.id.llMainShow);
            viewHolder.viewDeriT = view.findViewById(R.id.viewDeriT);
            view.setTag(viewHolder);//set the view holder to view
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every bind sets the background and both visibilities, so recycled rows lose any expanded
        // look. The open row turns header_dark, shows llMainShow and hides the viewDeriT line;
        // other rows do the reverse.
        if (open == i) {
            viewHolder.llMainLR.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            viewHolder.llMainShow.setVisibility(View.VISIBLE);
            viewHolder.viewDeriT.setVisibility(View.GONE);
        } else {
            viewHolder.llMainLR.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            viewHolder.llMainShow.setVisibility(View.GONE);
            viewHolder.viewDeriT.setVisibility(View.VISIBLE);
        }
        GetSetTransactDer item = list.get(i);


        // Both strings default to empty. Both dates are parsed before either is formatted, so if
        // either parse fails both stay empty. The exception then goes to
        // StatMethod.sendCrashlytics instead of stopping the bind.
        String trdDate = "";
        String tranDate = "";
        try {

            SimpleDateFormat dateF = new SimpleDateFormat("MM-dd-yyyy");
            Date date = dateF.parse(item.getExpiryDate());
            Date trDate = dateF.parse(item.getTrxDate());

            // The expiry is shown day first with an abbreviated month name in the default locale,
            // and the transaction date as a two-digit day, month and year.
            SimpleDateFormat formatD = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat formatD2 = new SimpleDateFormat("dd-MM-yy");

            trdDate = formatD.format(date);
            tranDate = formatD2.format(trDate);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        viewHolder.tvBuyQtyD.setText(item.getBuyQty() + "");
        viewHolder.tvSellQtyD.setText(item.getSellQty() + "");
        viewHolder.tvTransDate.setText(tranDate);
        // An empty option type or FF gives symbol-expiry only. Any other type adds the strike at
        // two decimals and the type, so a strike of 1500.5 appears as 1500.50 in the name.
        if (item.getOptionType().equals("") || item.getOptionType().equals("FF")) {
            viewHolder.tvContractName.setText(item.getSymbol().trim() + "-" + trdDate);
        } else {
            viewHolder.tvContractName.setText(item.getSymbol().trim() + "-" + trdDate + "-"
                    + df.format(item.getStrikePrice()) + "-" + item.getOptionType());
        }
        viewHolder.tvBuyPrcD.setText(df.format(item.getBuyPrice()));
        viewHolder.tvSellPrcD.setText(df.format(item.getSellPrice()));

        viewHolder.tvTradePrcDer.setText(df.format(item.getTrdPrice()));
        viewHolder.tvBrokDer.setText(df.format(item.getBrokerage()));
        viewHolder.tvSebiTaxDer.setText(df2.format(item.getTrxChrgSebiTax()));
        viewHolder.tvStampDutyDer.setText(df2.format(item.getStampDuty()));
        viewHolder.tvServiceTaxDer.setText(df2.format(item.getServiceTax()));
        viewHolder.tvSTTDer.setText(df2.format(item.getSTT()));

        // Quantity colours are reset in both branches because the view may be recycled. A positive
        // buy quantity is green, a positive sell quantity is red, and zero or negative quantities
        // are white.
        if (item.getBuyQty() > 0) {
            viewHolder.tvBuyQtyD.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            viewHolder.tvBuyQtyD.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (item.getSellQty() > 0) {
            viewHolder.tvSellQtyD.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            viewHolder.tvSellQtyD.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        // The selected state lets TextViews with marquee ellipsizing scroll text that does not
        // fit.
        viewHolder.tvBrokDer.setSelected(true);
        viewHolder.tvSebiTaxDer.setSelected(true);
        viewHolder.tvStampDutyDer.setSelected(true);
        viewHolder.tvServiceTaxDer.setSelected(true);
        viewHolder.tvSTTDer.setSelected(true);
        viewHolder.tvContractName.setSelected(true);

        // The listener and the position tag are set on every bind, so a recycled header always
        // reports the row it now shows.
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
     * Holds one row's child views and is stored as the row's tag at inflation.
     */
    private class ViewHolder {
        TextView tvBuyQtyD, tvBuyPrcD, tvContractName, tvSellQtyD, tvSellPrcD, tvTransDate,
                tvTradePrcDer, tvBrokDer, tvSebiTaxDer, tvStampDutyDer, tvServiceTaxDer, tvSTTDer;
        LinearLayout llMainLR, llMainShow;
        View viewDeriT;
    }


}
