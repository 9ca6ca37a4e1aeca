/*
 * Feeds a ListView with transaction rows, each showing a contract name, buy and sell quantities
 * and prices, and a trade date, plus a detail block of brokerage, tax, stamp duty and STT that
 * appears only for the opened row. The adapter works on its own copy of the incoming list, and
 * notifyItem replaces one entry and redraws. The int field open records the single expanded
 * position, or -1. onClick toggles it from the position stored on the tapped header, and getView
 * reads it on the redraw that follows.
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
import rs.webrest.com.getset.GetSetTransactCurr;
import rs.webrest.com.global.StatMethod;

public class ILBA_CurrTransact extends BaseAdapter implements View.OnClickListener{
    private List<GetSetTransactCurr> list;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Index of the one expanded row, where -1 means none. A single int means opening a row closes
     * any other.
     */
    private int open = -1;
    private DecimalFormat df = new DecimalFormat("#0.00");
    private ListView listView;

    public ILBA_CurrTransact(Context context, List<GetSetTransactCurr> list) {
        this.context = context;
        this.list = new ArrayList();
        // The adapter's list is a separate copy, so changing the size of the caller's list later
        // does not affect the rows.
        this.list.addAll(list);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new item and redraws every row. An out-of-range position makes List.set throw
     * IndexOutOfBoundsException.
     */
    public void notifyItem(int position,GetSetTransactCurr modal){
        list.set(position,modal);
        notifyDataSetChanged();
    }
    /**
     * Returns the internal list itself. Changes made through it appear after notifyDataSetChanged.
     */
    public List<GetSetTransactCurr> getList(){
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DecimalFormat df4 = new DecimalFormat("#0.0000");
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_deri_transact, null);
            holder.tvBuyQtyD = (TextView) view
                    .findViewById(R.id.tvBuyQtyD);
            holder.tvBuyPrcD = (TextView) view
                    .findViewById(R.id.tvBuyPrcD);

            holder.tvContractName = (TextView) view
                    .findViewById(R.id.tvContractName);
            holder.tvSellQtyD = (TextView) view
                    .findViewById(R.id.tvSellQtyD);
            holder.tvSellPrcD = (TextView) view
                    .findViewById(R.id.tvSellPrcD);
            holder.tvTransDate = (TextView) view
                    .findViewById(R.id.tvTransDate);
            holder.tvTradePrcDer =  view
                    .findViewById(R.id.tvTradePrcDer);
            holder.tvBrokDer = (TextView) view
                    .findViewById(R.id.tvBrokDer);
            holder.tvSebiTaxDer = (TextView) view
                    .findViewById(R.id.tvSebiTaxDer);
            holder.tvStampDutyDer = (TextView) view
                    .findViewById(R.id.tvStampDutyDer);
            holder.tvServiceTaxDer = (TextView) view
                    .findViewById(R.id.tvServiceTaxDer);
            holder.tvSTTDer =  view
                    .findViewById(R.id.tvSTTDer);
            holder.llMainLR =  view.findViewById(R.id.llMainLR);
            holder.llMainShow =  view.findViewById(R.id.llMainShow);
            holder.viewDeriT =  view.findViewById(R.id.viewDeriT);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Background and visibility are set in both branches so that a recycled view that was
        // expanded for another position does not stay expanded.
        if(open == position){
            holder.llMainLR.setBackgroundColor(ContextCompat.getColor(context,R.color.header_dark));
            holder.llMainShow.setVisibility(View.VISIBLE);
            holder.viewDeriT.setVisibility(View.GONE);
        }else{
            holder.llMainLR.setBackgroundColor(ContextCompat.getColor(context,R.color.watch_bg));
            holder.llMainShow.setVisibility(View.GONE);
            holder.viewDeriT.setVisibility(View.VISIBLE);
        }

        GetSetTransactCurr modal = list.get(position);
        SimpleDateFormat formatt = null;
        Date datee = null,datee_1=null;
        String transDate = "",contractDate = "";
        // Expiry and trade dates are both read as MM-dd-yyyy, then written as dd-MMM-yyyy and
        // dd-MM-yy. A failed parse of either leaves both texts empty, because formatting only
        // starts once both parses succeed.
        try {
            formatt = new SimpleDateFormat("MM-dd-yyyy");
            datee = formatt.parse(modal.getExpiryDate());
            datee_1 = formatt.parse(modal.getTrxDate());
            SimpleDateFormat formatt2 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat formatt3 = new SimpleDateFormat("dd-MM-yy");
            contractDate = formatt2.format(datee);
            transDate = formatt3.format(datee_1);
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        holder.tvBuyQtyD.setText(""+modal.getBuyQty());

        holder.tvSellQtyD.setText(""+modal.getSellQty());
        holder.tvTransDate.setText(transDate);
            // Unlike the check with equalsIgnoreCase, this comparison matches only an empty type
            // or uppercase FF, for which it shows symbol-expiry. Other types add the strike
            // exactly as getStrikePrice returns it, with no decimal formatting, then the type:
            // strike 82.5 and type PE give ABC-<expiry>-82.5-PE.
            if(modal.getOptionType().equals("") || modal.getOptionType().equals("FF")) {
                holder.tvContractName.setText(modal.getSymbol().trim() + "-" + contractDate);
            }else{
                holder.tvContractName.setText(modal.getSymbol().trim() + "-" + contractDate+"-"+modal.getStrikePrice()+"-"+modal.getOptionType());
            }

        // Every price and charge here uses four decimals, so 82.5 shows as 82.5000 and 0.01234 as
        // 0.0123.
        holder.tvBuyPrcD.setText(df4.format(modal.getBuyPrice()));
        holder.tvSellPrcD.setText(df4.format(modal.getSellPrice()));
        holder.tvTradePrcDer.setText(df4.format(modal.getTrdPrice()));
        holder.tvBrokDer.setText(df4.format(modal.getBrokerage()));
        holder.tvSebiTaxDer.setText(df4.format(modal.getTrxChrgSebiTax()));
        holder.tvStampDutyDer.setText(df4.format(modal.getStampDuty()));
        holder.tvServiceTaxDer.setText(df4.format(modal.getServiceTax()));
        holder.tvSTTDer.setText(df4.format(modal.getsTT()));

            // Resetting to white when the quantity is zero or less keeps a recycled row from
            // showing the previous item's colour.
            if(modal.getBuyQty() > 0){
                holder.tvBuyQtyD.setTextColor(ContextCompat.getColor(context,R.color.green));
            }else {
                holder.tvBuyQtyD.setTextColor(ContextCompat.getColor(context,R.color.white));
            }
            if(modal.getSellQty() > 0){
                holder.tvSellQtyD.setTextColor(ContextCompat.getColor(context,R.color.red));
            }else {
                holder.tvSellQtyD.setTextColor(ContextCompat.getColor(context,R.color.white));
            }

        // Selected state lets the charge and name fields scroll with a marquee-style ellipsize, if
        // the layout sets one, when their text is too long.
        holder.tvBrokDer.setSelected(true);
        holder.tvSebiTaxDer.setSelected(true);
        holder.tvStampDutyDer.setSelected(true);
        holder.tvServiceTaxDer.setSelected(true);
        holder.tvSTTDer.setSelected(true);
        holder.tvContractName.setSelected(true);
        holder.llMainLR.setOnClickListener(this);

        // The tag carries this row's current position to onClick and is refreshed on each bind as
        // views are recycled.
        holder.llMainLR.setTag(position);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMainLR:
                int pos = (int) v.getTag();
                if(open == pos){
                    open = -1;
                }else{
                    open = pos;
                }
                notifyDataSetChanged();
                break;
        }
    }

    private class ViewHolder {
        TextView tvBuyQtyD,tvBuyPrcD,tvContractName,tvSellQtyD,tvSellPrcD,
                tvTransDate,tvTradePrcDer,tvBrokDer,tvSebiTaxDer,tvStampDutyDer,
                tvServiceTaxDer,tvSTTDer;
        LinearLayout llMainShow,llMainLR;
        View viewDeriT;
    }
}
