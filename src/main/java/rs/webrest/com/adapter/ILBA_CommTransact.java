/*
 * Feeds a ListView with transaction rows, each showing a contract name, buy and sell quantities
 * and prices, and a trade date, plus a detail block of brokerage, tax, stamp duty and STT figures
 * that is hidden until the row is opened. The adapter keeps its own copy of the incoming list, and
 * notifyItem swaps one entry and redraws. The field open holds the position of the single expanded
 * row. A tap on a row header toggles open in onClick and redraws, and getView then shows the
 * detail block only for that position.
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
import rs.webrest.com.getset.GetSetTransactComm;
import rs.webrest.com.global.StatMethod;

public class ILBA_CommTransact extends BaseAdapter implements View.OnClickListener{
    private List<GetSetTransactComm> list;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Position of the expanded row, or -1 when every row is collapsed. Because this is a single
     * index, at most one row can be open at a time.
     */
    private int open = -1;
    private DecimalFormat df = new DecimalFormat("#0.00");
    private ListView listView;

    public ILBA_CommTransact(Context context, List<GetSetTransactComm> list) {
        this.context = context;
        // Copies the caller's items into a new list, so adding or removing items in the caller's
        // list later does not change what the adapter shows.
        this.list = new ArrayList();
        this.list.addAll(list);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the entry and redraws every row. The position must lie in 0..getCount()-1, or
     * List.set throws IndexOutOfBoundsException.
     */
    public void notifyItem(int position,GetSetTransactComm modal){
        list.set(position,modal);
        notifyDataSetChanged();
    }
    /**
     * Hands out the adapter's own list rather than a copy. Edits made through it show up after the
     * next notifyDataSetChanged.
     */
    public List<GetSetTransactComm> getList(){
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
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df4 = new DecimalFormat("#0.0000");
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_deri_comm, null);
            holder.tvBuyQtyC = (TextView) view
                    .findViewById(R.id.tvBuyQtyC);
            holder.tvBuyPrcC = (TextView) view
                    .findViewById(R.id.tvBuyPrcC);

            holder.tvContractName = (TextView) view
                    .findViewById(R.id.tvContractName);
            holder.tvSellQtyC = (TextView) view
                    .findViewById(R.id.tvSellQtyC);
            holder.tvSellPrcC = (TextView) view
                    .findViewById(R.id.tvSellPrcC);
            holder.tvTransDateC = (TextView) view
                    .findViewById(R.id.tvTransDateC);
            holder.tvTradePrcComm =  view
                    .findViewById(R.id.tvTradePrcComm);
            holder.tvBrokComm = (TextView) view
                    .findViewById(R.id.tvBrokComm);
            holder.tvSebiTaxComm = (TextView) view
                    .findViewById(R.id.tvSebiTaxComm);
            holder.tvStampDutyComm = (TextView) view
                    .findViewById(R.id.tvStampDutyComm);
            holder.tvServiceTaxComm = (TextView) view
                    .findViewById(R.id.tvServiceTaxComm);
            holder.tvSTTComm =  view
                    .findViewById(R.id.tvSTTComm);
            holder.llMainLR =  view.findViewById(R.id.llMainLR);
            holder.llMainShow =  view.findViewById(R.id.llMainShow);
            holder.viewCommT =  view.findViewById(R.id.viewCommT);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set the background and visibility explicitly because a recycled view may
        // have been the expanded row. Leaving one branch out would carry that expansion over to
        // another position.
        if(open == position){
            holder.llMainLR.setBackgroundColor(ContextCompat.getColor(context,R.color.header_dark));
            holder.llMainShow.setVisibility(View.VISIBLE);
            holder.viewCommT.setVisibility(View.GONE);
        }else{
            holder.llMainLR.setBackgroundColor(ContextCompat.getColor(context,R.color.watch_bg));
            holder.llMainShow.setVisibility(View.GONE);
            holder.viewCommT.setVisibility(View.VISIBLE);
        }

        GetSetTransactComm modal = list.get(position);
        SimpleDateFormat formatt = null;
        Date datee = null,datee_1=null;
        String transDate = "",contractDate = "";
        // Both dates arrive as MM-dd-yyyy. Expiry is rewritten as dd-MMM-yyyy and trade date as
        // dd-MM-yy. Formatting happens only after both parses succeed, so a failure in either
        // parse leaves both texts empty.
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



        holder.tvBuyQtyC.setText(""+modal.getBuyQty());

        holder.tvSellQtyC.setText(""+modal.getSellQty());
        holder.tvTransDateC.setText(transDate);
            // An empty option type, or ff in any letter case, gives symbol-expiry. Any other type
            // also appends the strike with two decimals and the type: symbol " ABC ", strike 250
            // and type CE give ABC-<expiry>-250.00-CE.
            if(modal.getOptionType().equalsIgnoreCase("") || modal.getOptionType().equalsIgnoreCase("ff")) {
                holder.tvContractName.setText(modal.getSymbol().trim() + "-" + contractDate);
            }else{
                holder.tvContractName.setText(modal.getSymbol().trim() + "-" + contractDate+"-"+df.format(modal.getStrike_Price())+"-"+modal.getOptionType());
            }

        // Prices and brokerage use two decimals, so 1234.5 shows as 1234.50. The tax and duty
        // figures below use four decimals, so 0.5 shows as 0.5000.
        holder.tvTradePrcComm.setText(df.format(modal.getTrdPrice()));
        holder.tvBuyPrcC.setText(df.format(modal.getBuyPrice()));
        holder.tvSellPrcC.setText(df.format(modal.getSellPrice()));
        holder.tvBrokComm.setText(df.format(modal.getBrokerage()));
        holder.tvSebiTaxComm.setText(df4.format(modal.getTrxChrgSebiTax()));
        holder.tvStampDutyComm.setText(df4.format(modal.getStampDuty()));
        holder.tvServiceTaxComm.setText(df4.format(modal.getServiceTax()));
        holder.tvSTTComm.setText(df4.format(modal.getSTT()));

            // A quantity of zero or less resets the colour to white, so a recycled row does not
            // keep the green or red of its previous item.
            if(modal.getBuyQty() > 0){
                holder.tvBuyQtyC.setTextColor(ContextCompat.getColor(context,R.color.green));
            }else {
                holder.tvBuyQtyC.setTextColor(ContextCompat.getColor(context,R.color.white));
            }
            if(modal.getSellQty() > 0){
                holder.tvSellQtyC.setTextColor(ContextCompat.getColor(context,R.color.red));
            }else {
                holder.tvSellQtyC.setTextColor(ContextCompat.getColor(context,R.color.white));
            }


        // Marks the name selected so that a marquee-style ellipsize, if the layout sets one, can
        // scroll a long contract name.
        holder.tvContractName.setSelected(true);
        holder.llMainLR.setOnClickListener(this);

        // The position is stored on the header so onClick can tell which row was tapped. It is
        // rewritten on every bind because the same view serves different positions over time.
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
        TextView tvBuyQtyC,tvBuyPrcC,tvContractName,tvSellQtyC,tvSellPrcC,
                tvTransDateC,tvTradePrcComm,tvBrokComm,tvSebiTaxComm,tvStampDutyComm,
                tvServiceTaxComm,tvSTTComm;
        LinearLayout llMainShow,llMainLR;
        View viewCommT;
    }
}
