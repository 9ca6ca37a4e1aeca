/*
 * Binds each currency portfolio row of a RecyclerView. onBindViewHolder parses the row's price
 * strings and works out the position value, the previous-day value, and the overall and today's
 * gains. It writes those results back into the row object and shows them with green, red or white
 * colouring. Only one row can be expanded at a time: the open field holds its index, and a tap on
 * a row toggles it and rebinds the whole list. Each action control carries its row position as a
 * tag, and onClick turns a tap into a "Portfolio" broadcast whose extras name the action, the
 * position and the "currency" segment.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.global.StatMethod;

/**
 * <h>ILBA_PortCurr</h>
 * RecyclerView Adapter for Currency Portfolio List. Handle all operations here in adapter
 */
@SuppressWarnings("ALL")
public class ILBA_PortCurr extends RecyclerView.Adapter<ILBA_PortCurr.ViewHolder> implements View.OnClickListener {


    /**
     * Private list of rows whose element objects are shared with the caller's list, so the values
     * written back during binding are visible through both.
     */
    private List<GetSetPortCurr> list;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Index of the single expanded row, or -1 when none is open; onClick sets it and
     * onBindViewHolder compares each position against it.
     */
    private int open = -1;


    public ILBA_PortCurr(Context context, List<GetSetPortCurr> list) {
        this.context = context;
        // Copying into a new ArrayList means later adds or removes on the caller's list do not
        // change what the adapter shows; updateRow is the way to replace a row.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = inflater.inflate(R.layout.list_port_curr, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception during binding, such as a NumberFormatException from a non-numeric price
        // string, is sent to Crashlytics, and the row keeps whatever was set before the failure.
        try {
            GetSetPortCurr getSetPortCurr = list.get(position);

            // Prices use four decimals and percentages two; indianFormat is passed to split for
            // money amounts.
            DecimalFormat df = new DecimalFormat("#0.0000");
            DecimalFormat df2 = new DecimalFormat("#0.00");
            DecimalFormat indianFormat = new DecimalFormat("#,##,##,###");

            // The expanded row gets the dark background and shows its action panel while viewCurr
            // is hidden; every other row gets the reverse, which matters because recycled holders
            // keep the state of the row they last showed.
            if (open == position) {
                holder.llMainPort.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                holder.llMainCurrPort.setVisibility(View.VISIBLE);
                holder.viewCurr.setVisibility(View.GONE);

            } else {
                holder.llMainPort.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
                holder.llMainCurrPort.setVisibility(View.GONE);
                holder.viewCurr.setVisibility(View.VISIBLE);
            }


            double portVal = 0;
            // Exposure starts as the absolute exposure value; only the short branches below swap
            // in the signed value.
            double prevDayExp = 0, trxprice = getSetPortCurr.getTrxprice(), exposure = Math.abs(getSetPortCurr.getExposurevalue()), ltp = 0, pChng = 0, chng = 0;
            double todGainPct = 0, ovGainPct = 0, ovGain = 0, todGain = 0;
            double closePrc=0.0;
            double quant;
            trxprice=Math.abs(trxprice);

            // An empty string counts as 0.0 so a row without a quote still binds; the same holds
            // for change, percent change and close price.
            ltp = (!getSetPortCurr.getLtp().equals("")) ? Double.parseDouble(getSetPortCurr.getLtp()) : 0.0;
            chng = (!getSetPortCurr.getChng().equals("")) ? Double.parseDouble(getSetPortCurr.getChng()) : 0.0;
            pChng = (!getSetPortCurr.getpChng().equals("")) ? Double.parseDouble(getSetPortCurr.getpChng()) : 0.0;
            closePrc = (!getSetPortCurr.getClosePrc().equals("")) ? Double.parseDouble(getSetPortCurr.getClosePrc()) : 0.0;

            Log.e("closePrc", closePrc + "");

            // When either the instrument type or fnoType is null, neither branch runs, so portVal
            // and prevDayExp stay 0.
            if (getSetPortCurr.getInstType() != null && getSetPortCurr.getFnoType() != null)
                if (getSetPortCurr.getInstType() != null && getSetPortCurr.getInstType().equalsIgnoreCase("opt")
                        && getSetPortCurr.getFnoType().equalsIgnoreCase("short")) {
                    // Short "opt" rows value the position from strike price and price together
                    // instead of price alone.
                    exposure = getSetPortCurr.getExposurevalue();
                    double strikePrice=0.0;

                    strikePrice = (!getSetPortCurr.getStrikePrc().equals("")) ? Double.parseDouble(getSetPortCurr.getStrikePrc()) : 0.0;
                    // "pe" rows add the price to the strike and other option types subtract it;
                    // MCX rows multiply by getLotC, other exchanges by getQuantity. For example,
                    // strike 80, ltp 2 and lotC 10 give portVal (80 + 2) × 10 = 820 on MCX.
                    if (getSetPortCurr.getOptType().equalsIgnoreCase("pe")) {
                        if (getSetPortCurr.getExch().equalsIgnoreCase("MCX")) {
                            portVal = (strikePrice + ltp) * getSetPortCurr.getLotC();
                            prevDayExp = (strikePrice + closePrc) * getSetPortCurr.getLotC();
                        } else {

                            quant = strikePrice + ltp;

                            portVal = quant * getSetPortCurr.getQuantity();
                            quant = strikePrice + closePrc;
                            prevDayExp = quant * getSetPortCurr.getQuantity();
                        }
                    } else {
                        if (getSetPortCurr.getExch().equalsIgnoreCase("MCX")) {
                            portVal = (strikePrice - ltp) * getSetPortCurr.getLotC();
                            prevDayExp = (strikePrice - closePrc) * getSetPortCurr.getLotC();
                        } else {

                            // For example, strike 80, ltp 2, close 3 and quantity 1,000 give
                            // portVal 78,000 and prevDayExp 77,000.
                            quant = strikePrice - ltp;

                            portVal = quant * getSetPortCurr.getQuantity();
                            quant = strikePrice - closePrc;
                            prevDayExp = quant * getSetPortCurr.getQuantity();

                        }
                    }
                } else {
                    // Rows that are not short options are valued as units times price, but a short
                    // row still switches to the signed exposure.
                    if (getSetPortCurr.getFnoType().equalsIgnoreCase("short")) {
                        exposure = getSetPortCurr.getExposurevalue();
                    }
                    if (getSetPortCurr.getExch().equalsIgnoreCase("MCX")) {
                        portVal = getSetPortCurr.getLotC() * ltp;
                        prevDayExp = getSetPortCurr.getLotC() * closePrc;
                    } else {
                        portVal = getSetPortCurr.getQuantity() * ltp;
                        prevDayExp = getSetPortCurr.getQuantity() * closePrc;
                        Log.e("Quantitiy", getSetPortCurr.getQuantity()+"");
                        Log.e("prevDayExp", prevDayExp+"");

                    }
                }

            // Only this value's doubleValue is used, as the text of tvCMVCurr.
            BigDecimal positionBd = new BigDecimal(prevDayExp);
            // A zero transaction price leaves overall gain and percentage at 0. Otherwise gain is
            // portVal minus exposure, and the percentage divides by the absolute exposure so its
            // sign follows the gain: portVal 1,050 against exposure 1,000 gives 50 and 5%.
            if (trxprice != 0) {
                ovGain = portVal - exposure;
                ovGainPct = (ovGain / Math.abs(exposure)) * 100f;
            } else {
                ovGain = 0;
                ovGainPct = 0;
            }

            // Today's percentage is taken against the previous value, not the current one. For
            // example, portVal 82,000 and prevDayExp 80,000 give todGain 2,000 and 2.5%.
            if (closePrc != 0) {
                // Runs only with a non-zero close price; otherwise both of today's figures are
                // reported as 0.
                todGain = portVal - prevDayExp;
                todGainPct = (todGain / Math.abs(prevDayExp)) * 100f;
            } else {
                todGain = 0;
                todGainPct = 0;
            }

            // Results are written into the shared row object, so callers of getList see them once
            // that row has been bound at least once.
            getSetPortCurr.setOvGain(ovGain);
            getSetPortCurr.setPrevDayExp(prevDayExp);
            getSetPortCurr.setTodDain(todGain);
            getSetPortCurr.setPortVal(portVal);

            // A "long" position is shown green and any other value red.
            if (getSetPortCurr.getFnoType().equalsIgnoreCase("long"))
                holder.tvPositionPCu.setTextColor(ContextCompat.getColor(context, R.color.green));
            else
                holder.tvPositionPCu.setTextColor(ContextCompat.getColor(context, R.color.red));

            // Each figure is green above zero, red below zero and white at exactly zero.
            if (chng > 0) {
                holder.tvChangeCurr.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (chng < 0) {
                holder.tvChangeCurr.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvChangeCurr.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            if (ovGain > 0) {
                holder.tvMtmLCurr.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (ovGain < 0) {
                holder.tvMtmLCurr.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvMtmLCurr.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            if (todGain > 0) {
                holder.tvDayGLCurr.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (todGain < 0) {
                holder.tvDayGLCurr.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvDayGLCurr.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            String expirydate = "";
            // The expiry comes in as yyyy-MM-dd and is shown as dd-MMM-yyyy; if parsing fails the
            // error goes to Crashlytics and expirydate stays empty, so the title ends with a bare
            // hyphen.
            try {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                Date d = date.parse(getSetPortCurr.getExpiryDate());
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                expirydate = sdf.format(d);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }


            // Options append strike price and option type to the title.
            if (getSetPortCurr.getInstType().equalsIgnoreCase("OPT")) {
                holder.tvSymPortCurr.setText(getSetPortCurr.getSymName() + "-" + expirydate + " " + getSetPortCurr.getStrikePrc() + " " + getSetPortCurr.getOptType());
            } else {
                holder.tvSymPortCurr.setText(getSetPortCurr.getSymName() + "-" + expirydate);
            }

            holder.tvTrxPrcCurr.setText("" + df.format(getSetPortCurr.getTrxprice()));

            holder.tvLtpCurr.setText(df.format(ltp));
            holder.tvChangeCurr.setText(df.format(chng) + " (" + df2.format(pChng) + "%)");

            // Money amounts go through split, which drops decimals, while percentages keep two
            // places.
            holder.tvDayGLCurr.setText(split(todGain,indianFormat) + " (" + df2.format(todGainPct) + "%)");

            holder.tvInvestedCurr.setText(split(getSetPortCurr.getExposurevalue(),indianFormat));
            // The amount shown here is the previous-day value from positionBd, not portVal.
            holder.tvCMVCurr.setText((split(positionBd.doubleValue(),indianFormat)));

            holder.tvMtmLCurr.setText(split(ovGain,indianFormat) + " (" + df2.format(ovGainPct) + "%)");
            holder.tvPositionPCu.setText("" + getSetPortCurr.getFnoType());
            holder.tvQtyPCurr.setText("" + getSetPortCurr.getQuantity());


            // The adapter itself handles every click, and the tags set below tell onClick which
            // row was tapped; they are reset on each bind because holders are reused for other
            // positions.
            holder.llMainPort.setOnClickListener(this);
            holder.tvTradeRF.setOnClickListener(this);
            holder.tvAddRF.setOnClickListener(this);
            holder.tvQuotesRF.setOnClickListener(this);
            holder.llTransactCurr.setOnClickListener(this);
            holder.tvChartRF.setOnClickListener(this);

            holder.llMainPort.setTag(position);
            holder.tvTradeRF.setTag(position);
            holder.tvAddRF.setTag(position);
            holder.tvQuotesRF.setTag(position);
            holder.tvChartRF.setTag(position);
            holder.llTransactCurr.setTag(position);


            holder.tvTrxPrcCurr.setSelected(true);
            holder.tvInvestedCurr.setSelected(true);
            holder.tvSymPortCurr.setSelected(true);
            holder.viewCurr.setSelected(true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    /**
     * DecimalFormat groups by the interval of the last group in the pattern, so this groups in
     * threes, and with no fraction digits the value is rounded to a whole number. For example,
     * 1234567.6 becomes 1,234,568 where commas group digits. The text before the first period is
     * returned.
     */
    private String split(double value,DecimalFormat indianFormat){
        String p  =indianFormat.format(value);
        String    value1[] = p.split("\\.");

        return value1[0];
    }
    /**
     * Holds the views of one list_port_curr row, looked up once per holder so binding does not
     * repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMtmLCurr, tvCMVCurr, tvInvestedCurr, tvDayGLCurr, tvChangeCurr, tvLtpCurr, tvSymPortCurr, tvTrxPrcCurr,
                tvPositionPCu, tvQtyPCurr;

        private LinearLayout llMainPort, llMainCurrPort;
        private View viewCurr;
        private TextView tvTradeRF, tvAddRF, tvQuotesRF;
        private ImageButton tvChartRF;

        private LinearLayout llTransactCurr;

        public ViewHolder(View view) {
            super(view);
            tvMtmLCurr = (TextView) view.findViewById(R.id.tvMtmLCurr);
            tvCMVCurr = (TextView) view.findViewById(R.id.tvCMVCurr);
            tvInvestedCurr = (TextView) view.findViewById(R.id.tvInvestedCurr);
            tvDayGLCurr = (TextView) view.findViewById(R.id.tvDayGLCurr);
            tvChangeCurr = (TextView) view.findViewById(R.id.tvChangeCurr);
            tvLtpCurr = (TextView) view.findViewById(R.id.tvLtpCurr);
            tvSymPortCurr = (TextView) view.findViewById(R.id.tvSymPortCurr);
            tvTrxPrcCurr = (TextView) view.findViewById(R.id.tvTrxPrcCurr);
            tvPositionPCu = (TextView) view.findViewById(R.id.tvPositionPCu);
            tvQtyPCurr = (TextView) view.findViewById(R.id.tvQtyPCurr);

            // llMainPort is bound to R.id.llMainClickP, which is the id onClick matches for a tap
            // on the row itself.
            llMainPort = (LinearLayout) view.findViewById(R.id.llMainClickP);
            llMainCurrPort = (LinearLayout) view.findViewById(R.id.llMainCurrPort);
            tvTradeRF = (TextView) view.findViewById(R.id.tvTradeN);
            tvAddRF = (TextView) view.findViewById(R.id.tvAddN);
            tvQuotesRF = (TextView) view.findViewById(R.id.tvQuotesN);
            tvChartRF = (ImageButton) view.findViewById(R.id.tvChartLW1);
            llTransactCurr = (LinearLayout) view.findViewById(R.id.llTransactCurr);
            viewCurr = view.findViewById(R.id.viewCurr);
        }
    }


    /**
     * Returns the internal list itself, not a copy, so changes made through it trigger none of the
     * adapter's notify calls.
     */
    public List<GetSetPortCurr> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces one row and rebinds all rows, which also recomputes every row's derived values; pos
     * must lie within the list or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void updateRow(int pos, GetSetPortCurr srcObj) {
        list.set(pos, srcObj);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // Actions are told apart by view id; every branch except the row tap sends an Intent with
        // action "Portfolio" and the extras type, pos and segment "currency".
        switch (v.getId()) {

            case R.id.llTransactCurr: {
                // pos is the position saved as the tag at bind time.
                int pos = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "transaction").putExtra("pos", pos).putExtra("segment", "currency"));
                break;
            }

            case R.id.llMainClickP: {
                // Tapping the open row closes it, and tapping another row opens that one and
                // closes the previous; notifyDataSetChanged then rebinds so both rows redraw.
                int pos = (int) v.getTag();
                if (open == pos)
                    open = -1;
                else
                    open = pos;

                notifyDataSetChanged();
                break;
            }
            case R.id.tvTradeN: {
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "trade").putExtra("pos", p).putExtra("segment", "currency"));
                break;
            }
            case R.id.tvAddN: {
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "add").putExtra("pos", p).putExtra("segment", "currency"));
                break;
            }
            case R.id.tvQuotesN: {
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "snapQuote").putExtra("pos", p).putExtra("segment", "currency"));
                break;
            }
            case R.id.tvChartLW1: {
                int p = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "chart").putExtra("pos", p).putExtra("segment", "currency"));
                break;
            }
        }
    }
}
