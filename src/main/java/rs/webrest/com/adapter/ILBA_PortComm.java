/*
 * Renders a commodity portfolio in a RecyclerView. Each bind parses quote prices held as strings,
 * derives the position's current value, previous-close value, overall gain and day gain, colours
 * them, and writes them back into the row's GetSetPortComm. At most one row is expanded at a time:
 * its index is kept in open and toggled by tapping the row header. The action buttons send a
 * "Portfolio" broadcast carrying the action type, the row position and the segment "commodity",
 * and the receiver decides what to do with it.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.global.StatMethod;

public class ILBA_PortComm extends RecyclerView.Adapter<ILBA_PortComm.ViewHolder> implements View.OnClickListener {

    private List<GetSetPortComm> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the expanded row, or -1 when none is expanded. onBindViewHolder compares each
     * position against it, and onClick toggles it.
     */
    private int open = -1;

    public ILBA_PortComm(Context context, List<GetSetPortComm> list) {
        this.context = context;
        // Copies the entries into a new list, so later changes to the caller's list do not reach
        // the adapter. The GetSetPortComm objects themselves are shared, and binding writes
        // computed figures into them.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.list_port_comm, parent, false);
        ViewHolder rcv = new ViewHolder(view);

        return rcv;
    }

    /**
     * Returns the adapter's internal copy. After a row is bound, its entry also holds the overall
     * gain, previous-day exposure, day gain and portfolio value computed during that bind.
     */
    public List<GetSetPortComm> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is logged, and the row's figures are cleared, so no values
        // from the recycled holder remain.
        try{
            // Tags hold the position at the last bind. Every list change calls
            // notifyDataSetChanged, which rebinds and refreshes them. They are set before
            // parsing, so a row that fails to bind still carries its own position.
            holder.llMainClickP.setTag(position);
            holder.tvTradeRF.setTag(position);
            holder.tvAddRF.setTag(position);
            holder.tvQuotesRF.setTag(position);
            holder.tvChartRF.setTag(position);
            holder.llTransactComm.setTag(position);

            final GetSetPortComm portCommData = list.get(position);

            // df gives two decimals for prices and percentages. df2 formats whole numbers with
            // grouping separators and is used only through split.
            DecimalFormat df = new DecimalFormat("#0.00");
            DecimalFormat df2 = new DecimalFormat("#,##,##,###");

            // The expanded row gets a darker header, shows its detail section and hides the
            // separator view. Every other row gets the reverse, which also resets a recycled
            // holder that was expanded before.
            if (open == position) {

                holder.llMainClickP.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                holder.llMainCommPort.setVisibility(View.VISIBLE);
                holder.viewComm.setVisibility(View.GONE);

            } else {
                holder.llMainClickP.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
                holder.llMainCommPort.setVisibility(View.GONE);
                holder.viewComm.setVisibility(View.VISIBLE);

            }


            // Every branch below assigns portVal, prevDayExpo and diff before they are read.
            double ltp,
                    chng,
                    pChng,
                    trxPrice,
                    closePrc,
                    lotC,
                    optPrice,
                    prevDayExpo = 0.00, //for Closing Market Value Position
                    portVal=0.0,
                    exposureVal,
                    diff;

            trxPrice =portCommData.getTrxprice();
            // By default the exposure is made absolute, so a negative stored exposure is treated
            // as a cost. Short positions below take the signed value instead.
            exposureVal = Math.abs(portCommData.getExposurevalue());
            lotC = portCommData.getLotC();
            trxPrice = Math.abs(trxPrice);

             // An empty string counts as zero. A non-numeric string throws NumberFormatException,
             // which the outer catch handles by blanking the row's text.
             ltp = !portCommData.getLtp().equals("")?Double.parseDouble(portCommData.getLtp()):0.0;;
             chng = !portCommData.getChng().equals("")?Double.parseDouble(portCommData.getChng()):0.0;
             pChng = !portCommData.getpChng().equals("")?Double.parseDouble(portCommData.getpChng()):0.0;
             closePrc = !portCommData.getClosePrc().equals("")?Double.parseDouble(portCommData.getClosePrc()):0.0;

            // A short option is valued from its strike: a put uses (strike + price) × lotC and a
            // call uses (strike − price) × lotC. The last price gives the current value and the
            // close gives the previous day. For example, a short call with strike 100, ltp 90 and
            // lotC 10 gives portVal (100 − 90) × 10 = 100.
            if(portCommData.getInstType().equalsIgnoreCase("opt")
                    && portCommData.getFnoType().equalsIgnoreCase("short")){
                exposureVal = portCommData.getExposurevalue();
                optPrice = !portCommData.getStrikePrice().equals("")?Double.parseDouble(portCommData.getStrikePrice()):0.0;
                if(portCommData.getOptType().equalsIgnoreCase("pe")) {
                    portVal = (optPrice + ltp)*lotC;
                    diff = (optPrice + closePrc)* lotC;
                } else {
                    portVal = (optPrice - ltp)*lotC;
                    diff = (optPrice - closePrc)* lotC;

                }
                prevDayExpo = diff;

            } else {
                // Every other position is valued at price × lotC, and only shorts keep the signed
                // exposure.
                if (portCommData.getFnoType().equalsIgnoreCase("short")){
                    exposureVal = portCommData.getExposurevalue();
                }
                portVal = ltp *portCommData.getLotC();
                prevDayExpo = closePrc * portCommData.getLotC();
            }


            double overallGain,
                    overallGainPer = 0.0,
                    dayGain = 0.0,
                    unRealisedPer = 0.0;

            // Overall gain is current value minus exposure, and its percentage divides by the
            // absolute exposure: portVal 1100 with exposure 1000 gives 100 and 10%. A zero
            // transaction price leaves both at zero. A zero exposure with a non-zero price gives
            // an infinite or NaN percentage rather than an exception, because this is double
            // division.
            if(trxPrice != 0.0) {
                overallGain = portVal - exposureVal;
                overallGainPer = (overallGain/Math.abs(exposureVal)*100.00);
            } else {
                overallGain = 0.0;
            }


            // Day gain is (ltp − close) × lotC, and its percentage is taken against the absolute
            // close value: close 50, ltp 52 and lotC 100 give 200 and 4%. With no close price,
            // both stay zero.
            if(closePrc != 0.0) {
                dayGain = ((ltp - closePrc)*lotC);
                unRealisedPer = (dayGain/Math.abs(closePrc*lotC)*100.00);
            } else {
                dayGain = 0.0;
            }


            // The computed figures are stored on the shared entry, so anyone reading getList after
            // binding sees them. Rows that were never bound keep their earlier values.
            portCommData.setOvGain(overallGain);
            portCommData.setPrevDayExp(prevDayExpo);
            portCommData.setTodDain(dayGain);
            portCommData.setPortVal(portVal);


            // Any fnoType other than "long" is coloured red.
            if (portCommData.getFnoType().equalsIgnoreCase("long")){
                holder.tvPositionPC.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                holder.tvPositionPC.setTextColor(ContextCompat.getColor(context, R.color.red));
            }


            // Positive values are green, negative red and zero white, and the same rule is applied
            // to overall gain and day gain below.
            if (chng > 0){
                holder.tvChangeComm.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (chng < 0){
                holder.tvChangeComm.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvChangeComm.setTextColor(ContextCompat.getColor(context, R.color.white));
            }


            if (overallGain > 0.0){
                holder.tvMtmLComm.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (overallGain < 0.0){
                holder.tvMtmLComm.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvMtmLComm.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            if (dayGain > 0.0){
                holder.tvDayGLComm.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (dayGain < 0.0){
                holder.tvDayGLComm.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvDayGLComm.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            String dateConv="";
            // The expiry is expected as yyyy-MM-dd and shown as dd-MMM-yyyy. If parsing fails, the
            // error is reported and the symbol is shown with an empty date, while the rest of the
            // row still binds.
            try {
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = originalFormat.parse(portCommData.getExpiryDate());
                dateConv = new SimpleDateFormat("dd-MMM-yyyy").format(date);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            // Options add the strike price and option type after the expiry. The case-insensitive
            // match treats "OPT" the same way as the "opt" check in the valuation above.
            if (portCommData.getInstType().equalsIgnoreCase("OPT")){
                holder.tvSymPortComm.setText(portCommData.getSymName()+"-"+dateConv+" "+portCommData.getStrikePrice()+" "+portCommData.getOptType());
            }else {
                holder.tvSymPortComm.setText(portCommData.getSymName()+"-"+dateConv);
            }


            // The transaction price is shown as stored, signed and unformatted. The invested
            // column shows the signed exposure even where the overall gain used its absolute
            // value.
            holder.tvTrxPrcComm.setText(portCommData.getTrxprice()+"");
            holder.tvLtpComm.setText(df.format(ltp)+"");
            holder.tvChangeComm.setText(df.format(chng)+" ("+df.format(pChng)+"%)");
            holder.tvDayGLComm.setText(split(dayGain, df2)+" ("+df.format(unRealisedPer)+"%)");
            holder.tvInvestedComm.setText(split(portCommData.getExposurevalue(), df2)+"");
            holder.tvCMVPComm.setText(split(prevDayExpo, df2)+"");
            holder.tvMtmLComm.setText(split(overallGain, df2)+" ("+df.format(overallGainPer)+"%)");
            holder.tvQtyComm.setText(portCommData.getQuantity()+"/"+portCommData.getLot());
            holder.tvPositionPC.setText(portCommData.getFnoType()+"");


            // The adapter itself handles clicks for all six controls; onClick tells them apart by
            // view id and reads the row from the tag set at the start of the bind.
            holder.llMainClickP.setOnClickListener(this);
            holder.tvTradeRF.setOnClickListener(this);
            holder.tvAddRF.setOnClickListener(this);
            holder.tvQuotesRF.setOnClickListener(this);
            holder.llTransactComm.setOnClickListener(this);
            holder.tvChartRF.setOnClickListener(this);

            // setSelected is what starts marquee scrolling on text views whose layout enables it,
            // letting long values scroll in place.
            holder.tvTrxPrcComm.setSelected(true);
            holder.tvInvestedComm.setSelected(true);
            holder.tvSymPortComm.setSelected(true);



        }catch (Exception e){
            // Only the text fields are cleared here; colours, visibility, tags and listeners keep
            // whatever the holder had before.
            Crashlytics.logException(e);
            holder.tvSymPortComm.setText("");
            holder.tvTrxPrcComm.setText("");
            holder.tvLtpComm.setText("");
            holder.tvChangeComm.setText("");
            holder.tvDayGLComm.setText("");
            holder.tvInvestedComm.setText("");
            holder.tvCMVPComm.setText("");
            holder.tvMtmLComm.setText("");
            holder.tvQtyComm.setText("");
            holder.tvPositionPC.setText("");
        }
    }

    /**
     * Formats the value with df and keeps only the part before the first '.'. With df2 there are
     * no fraction digits, so the whole formatted number is returned.
     */
    private String split(double val, DecimalFormat df) {
        String[] sp = df.format(val).split("\\.");
        return sp[0];
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        // Each case casts the view's tag to int. The tag is set in onBindViewHolder on every view
        // that has this listener.
        switch (view.getId()){

            // Tapping the header expands this row, or collapses it if it was already open. It then
            // rebinds all rows, so the previously expanded row closes.
            case R.id.llMainClickP:
                int pos = (int) view.getTag();

                if (open == pos) {
                    open = -1;
                } else {
                    open = pos;
                }

                notifyDataSetChanged();
                break;

            // The position sent is an index into this adapter's copy of the list, as it stood at
            // the last bind.
            case R.id.tvTradeN:

                int pos1 = (int) view.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "trade").putExtra("pos", pos1).putExtra("segment", "commodity"));
                break;

            case R.id.tvAddN:

                int pos2 = (int) view.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "add").putExtra("pos", pos2).putExtra("segment", "commodity"));
                break;

            case R.id.tvQuotesN:

                int pos3 = (int) view.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "snapQuote").putExtra("pos", pos3).putExtra("segment", "commodity"));
                break;

            case R.id.llTransactComm:

                int pos4 = (int) view.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "transaction").putExtra("pos", pos4).putExtra("segment","commodity"));
                break;

            case R.id.tvChartLW1:

                int pos5 = (int) view.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "chart").putExtra("pos", pos5).putExtra("segment", "commodity"));
                break;
        }
    }

    /**
     * Replaces the entry at i in the adapter's copy and rebinds every row. i must lie within the
     * list, or List.set throws.
     */
    public void updateRow(int i, GetSetPortComm getSetPortDataFu) {

        list.set(i, getSetPortDataFu);
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * tvTradeRF, tvAddRF, tvQuotesRF and tvChartRF are looked up by the ids tvTradeN, tvAddN,
     * tvQuotesN and tvChartLW1, which are the ids onClick switches on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLtpComm, tvChangeComm, tvDayGLComm, tvInvestedComm, tvCMVPComm, tvMtmLComm, tvTrxPrcComm;
        private TextView tvSymPortComm, tvQtyComm, tvTradeRF, tvAddRF, tvQuotesRF, tvPositionPC;
        private ImageButton tvChartRF;
        private LinearLayout llTransactComm, llMainClickP, llMainCommPort;
        private View viewComm;

        public ViewHolder(View itemView) {
            super(itemView);

            tvLtpComm = itemView.findViewById(R.id.tvLtpComm);
            tvChangeComm = itemView.findViewById(R.id.tvChangeComm);
            tvDayGLComm = itemView.findViewById(R.id.tvDayGLComm);
            tvInvestedComm = itemView.findViewById(R.id.tvInvestedComm);
            tvCMVPComm = itemView.findViewById(R.id.tvCMVPComm);
            tvMtmLComm = itemView.findViewById(R.id.tvMtmLComm);
            tvTrxPrcComm = itemView.findViewById(R.id.tvTrxPrcComm);
            tvSymPortComm = itemView.findViewById(R.id.tvSymPortComm);
            tvQtyComm = itemView.findViewById(R.id.tvQtyComm);
            tvPositionPC = itemView.findViewById(R.id.tvPositionPC);

            llTransactComm = itemView.findViewById(R.id.llTransactComm);
            llMainClickP = itemView.findViewById(R.id.llMainClickP);
            llMainCommPort = itemView.findViewById(R.id.llMainCommPort);

            tvTradeRF = itemView.findViewById(R.id.tvTradeN);
            tvAddRF = itemView.findViewById(R.id.tvAddN);
            tvQuotesRF = itemView.findViewById(R.id.tvQuotesN);
            tvChartRF = itemView.findViewById(R.id.tvChartLW1);
            viewComm = itemView.findViewById(R.id.viewComm);
        }
    }
}
