/*
 * Renders the trail of one order as list rows, one row per GetSetOrderTrail entry. getView
 * inflates a row once, caches its text views in a ViewHolder stored as the row's tag, and then
 * fills those views from the entry at that position. Most fields are shown as given. The trade
 * value is reformatted through a shared DecimalFormat, and the price-type code is mapped to a
 * readable order type.
 */
package rs.webrest.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetOrderTrail;
import rs.webrest.com.global.StatMethod;

public class ILBA_OrderHistory extends BaseAdapter {

    private ArrayList<GetSetOrderTrail> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * One formatter, obtained from StatMethod, is reused for every row's trade value instead of
     * being created per bind.
     */
    private DecimalFormat df = StatMethod.decimalFormat(false);


    public ILBA_OrderHistory(Context context, ArrayList<GetSetOrderTrail> list) {
        this.context = context;
        // The adapter keeps the caller's list reference, so later changes to that list appear
        // after notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        // Every row reports id 0, so stable ids cannot be used to tell rows apart.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available: inflate and look up the views
        // once. Otherwise reuse the holder kept in the tag, which saves a findViewById pass per
        // bind.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            vi = inflater.inflate(R.layout.list_order_history, null);
            viewHolder.time = (TextView) vi.findViewById(R.id.tvTimeLOH);
            viewHolder.ordType = (TextView) vi.findViewById(R.id.tvOrdTypeLOH);
            viewHolder.qty = (TextView) vi.findViewById(R.id.tvQtyLOH);
            viewHolder.value = (TextView) vi.findViewById(R.id.tvTradeValueLOH);
            viewHolder.status = (TextView) vi.findViewById(R.id.tvStatusLOH);
            viewHolder.price=(TextView) vi.findViewById(R.id.tvPriceLOH);
            viewHolder.dq= (TextView) vi.findViewById(R.id.tvDQ_LOH);
            viewHolder.trigPrc=(TextView) vi.findViewById(R.id.tvTrigPrcLOH);
            viewHolder.validity=(TextView) vi.findViewById(R.id.tvValidityLOH);
            viewHolder.exchOrdNo=(TextView) vi.findViewById(R.id.tvExchOrdernoLOH);

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        GetSetOrderTrail m = list.get(position);
        viewHolder.qty.setText(m.getQty());
        viewHolder.status.setText(m.getStatus());
        // The trade value must be numeric text, because parseDouble throws NumberFormatException
        // on anything else and the exception leaves getView.
        double tradeVal = Double.parseDouble(m.getTradeVal());
        viewHolder.value.setText(df.format(tradeVal));
        viewHolder.price.setText(m.getPrice());
        String ordType="";
        // Codes are compared in lower case, so "MKT" and "mkt" both give MARKET. Any code not
        // listed leaves ordType empty, and the recycled view then shows a blank order type.
        switch(m.getPriceType().toLowerCase()){
            case "mkt":
                ordType="MARKET";
                break;
            case "l":
                ordType="LIMIT";
                break;
            case "sl":
                ordType="SL-L";
                break;
            case "sl-m":
                ordType="SL-M";
                break;
        }
        viewHolder.ordType.setText(ordType);
        viewHolder.time.setText(m.getTime());
        viewHolder.dq.setText(m.getdQty());
        viewHolder.trigPrc.setText(m.getTrigPrc());
        viewHolder.validity.setText(m.getValidity());
        viewHolder.exchOrdNo.setText(m.getExchOrderNum());

        return vi;
    }

    private class ViewHolder {

        private TextView time;
        private TextView ordType;
        private TextView qty;
        private TextView value;
        private TextView status;
        private TextView price,dq,trigPrc,validity,exchOrdNo;
    }

}
