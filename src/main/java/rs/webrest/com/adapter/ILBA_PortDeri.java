/*
 * Shows one expandable row per derivative position in a RecyclerView, working from its own copy of
 * the beans passed in. Each bind parses the bean's price strings and computes the current value,
 * previous-day value, overall gain and day gain. It writes those results back into the bean, then
 * sets the texts and sign colours. The field open marks the single expanded row. Taps on the row
 * header toggle it, and taps on the action buttons send a "Portfolio" broadcast that carries the
 * action type, the row position and the segment "Derivative".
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.global.StatMethod;

public class ILBA_PortDeri extends RecyclerView.Adapter<ILBA_PortDeri.ViewHolder>
        implements View.OnClickListener {
    /**
     * Holds this adapter's own list. It is filled once in the constructor, and only updateRow
     * changes its slots.
     */
    private List<GetSetPortDeri> list;
    private LayoutInflater inflater;

    private Context context;
    /**
     * Position of the expanded row, or -1 when none is expanded. Only one row can be expanded at a
     * time.
     */
    private int open = -1;

    public ILBA_PortDeri(Context context, List<GetSetPortDeri> realBeanList) {
        this.context = context;
        // Copies the references into a new list, so later adds or removes on the caller's list do
        // not reach the adapter. The beans themselves are shared, so values written during binding
        // are visible through both lists.
        this.list = new ArrayList<>();
        this.list.addAll(realBeanList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passes false for attachToRoot because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.list_port_der, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the live internal list rather than a copy, so callers see the gains and values that
     * onBindViewHolder last wrote into each bean.
     */
    public List<GetSetPortDeri> getList() {
        return this.list;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Any exception, such as a NumberFormatException from non-numeric text or a call on a null
        // field, stops binding here and is only logged, so the row keeps whatever it showed
        // before.
        // Tags hold the position at bind time, and the click handler and broadcast receivers
        // use it as the list index.
        viewHolder.llMainClickP.setTag(position);
        viewHolder.tvTradeRF.setTag(position);
        viewHolder.tvAddRF.setTag(position);
        viewHolder.tvQuotesRF.setTag(position);
        viewHolder.tvChartRF.setTag(position);
        viewHolder.llTransactDeri.setTag(position);
        try {
            final GetSetPortDeri dataBean = list.get(position);
            double prevDayExp = 0;
            // "#0.00" always prints two decimals and at least one integer digit, so 5 becomes
            // "5.00". "#,##,##,###" has no fraction part and groups by the last interval of three,
            // so 1234567.4 becomes "1,234,567".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            DecimalFormat decimalFormat11 = new DecimalFormat("#,##,##,###");
            // An expanded row gets the dark header colour, shows the detail block and hides the
            // separator. All other rows get the reverse.
            if (open == position) {
                viewHolder.llMainClickP.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                viewHolder.llMainDeriPort.setVisibility(View.VISIBLE);
                viewHolder.viewDeri.setVisibility(View.GONE);
            } else {
                viewHolder.llMainClickP.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
                viewHolder.llMainDeriPort.setVisibility(View.GONE);
                viewHolder.viewDeri.setVisibility(View.VISIBLE);
            }
            // Each value stays 0 when its source string is empty.
            double investValue = 0, instValue = 0, ltp = 0, change = 0, pchange = 0, close = 0;
            double optStrikePrc = 0, exValueinst;
            // instValue is used only as a non-zero test that decides whether the overall gain is
            // computed.
            instValue = Math.abs(dataBean.getTrxprice());
            // Holds the absolute exposure by default. Short positions below replace it with the
            // signed exposure.
            exValueinst = Math.abs(dataBean.getExposureValue());
            // A null string would throw here and end binding through the outer catch.
            if (!dataBean.getLtp().equals("")) {
                ltp = Double.parseDouble(dataBean.getLtp());
            }
            if (!dataBean.getChng().equals("")) {
                change = Double.parseDouble(dataBean.getChng());
            }
            if (!dataBean.getpChng().equals("")) {
                pchange = Double.parseDouble(dataBean.getpChng());
            }
            if (!dataBean.getClosePrc().equals("")) {
                close = Double.parseDouble(dataBean.getClosePrc());
            }
            if (dataBean.getInstType() != null && dataBean.getFnoType() != null) {
                // Short options are valued against the strike price
                if (dataBean.getInstType().equalsIgnoreCase("opt") && dataBean.getFnoType().equalsIgnoreCase("short")) {
                    exValueinst = dataBean.getExposureValue();
                    if (!dataBean.getStrikePrc().equals("")) {
                        optStrikePrc = Double.parseDouble(dataBean.getStrikePrc());
                    }
                    // For a short put the value is (ltp + strike) × qty, and for other short
                    // options it is (strike − ltp) × qty. With strike 100, ltp 5 and qty 50, a put
                    // gives 5250 and a call gives 4750. With close 4, the previous-day values are
                    // 5200 and 4800.
                    if (dataBean.getOptType().equalsIgnoreCase("pe")) {
                        investValue = (ltp + optStrikePrc) * dataBean.getQuantity();
                        prevDayExp = (optStrikePrc + close) * dataBean.getQuantity();
                    } else {
                        investValue = (optStrikePrc - ltp) * dataBean.getQuantity();
                        prevDayExp = (optStrikePrc - close) * dataBean.getQuantity();
                    }
                } else {
                    if (dataBean.getFnoType().equalsIgnoreCase("short")) {
                        exValueinst = dataBean.getExposureValue();
                    }
                    // All other positions use qty × price. For example, qty 25 at ltp 200 gives
                    // 5000, and with close 190 the previous-day value is 4750.
                    investValue = dataBean.getQuantity() * ltp;
                    prevDayExp = dataBean.getQuantity() * close;
                }
            }

            // This local open hides the field open for the rest of the method. From here on, open
            // means the overall gain, not the expanded position.
            double open = 0;
            double openPer = 0, dayGain = 0, dayGainPer = 0;
            if (instValue != 0) {
                // Overall gain is the current value minus the exposure, taken as a percentage of
                // the absolute exposure. A value of 5250 against an exposure of 5000 gives 250 and
                // 5.00%. An exposure of 0 makes the percentage Infinity or NaN.
                open = investValue - exValueinst;
                openPer = (open / Math.abs(exValueinst)) * 100;
            }
            // Without a previous close the day gain stays 0. A zero previous-day value makes its
            // percent Infinity or NaN.
            if (close != 0) {
                dayGain = investValue - prevDayExp;
                dayGainPer = (dayGain / Math.abs(prevDayExp)) * 100;
            }

            // The results are stored only when the row is bound, so a bean for a row that has
            // never been displayed keeps its old values.
            dataBean.setOvGain(open);
            dataBean.setPrevDayExp(prevDayExp);
            dataBean.setTodDain(dayGain);
            dataBean.setPortVal(investValue);

            // "long" shows green, and every other position type shows red.
            if (dataBean.getFnoType().equalsIgnoreCase("long"))
                viewHolder.tvPositionP.setTextColor(ContextCompat.getColor(context, R.color.green));
            else
                viewHolder.tvPositionP.setTextColor(ContextCompat.getColor(context, R.color.red));

            // Positive values are green, negative values are red and exactly zero is white. The
            // same rule is applied to the overall gain and the day gain.
            if (change > 0) {
                viewHolder.tvChangeDeri.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (change < 0) {
                viewHolder.tvChangeDeri.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else viewHolder.tvChangeDeri.setTextColor(ContextCompat.getColor(context, R.color.white));

            if (open > 0) {
                viewHolder.tvMtmLDeri.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (open < 0) {
                viewHolder.tvMtmLDeri.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else viewHolder.tvMtmLDeri.setTextColor(ContextCompat.getColor(context, R.color.white));

            if (dayGain > 0) {
                viewHolder.tvDayGLDeri.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (dayGain < 0) {
                viewHolder.tvDayGLDeri.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else viewHolder.tvDayGLDeri.setTextColor(ContextCompat.getColor(context, R.color.white));

            String expiryDateDeri = "";
            try {
                // Converts the expiry from "yyyy-MM-dd" into day, abbreviated month name and year.
                // If parsing fails, the error is reported and the label ends with a bare "-".
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dataBean.getExpiryDate());
                expiryDateDeri = new SimpleDateFormat("dd-MMM-yyyy").format(date);

            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // Option labels also add the strike price and option type after the expiry.
            if (dataBean.getInstType().equalsIgnoreCase("OPT")) {
                viewHolder.tvSymPortDeri.setText(dataBean.getSymName() + "-" + expiryDateDeri + " " + dataBean.getStrikePrc() + " " + dataBean.getOptType());

            } else {
                viewHolder.tvSymPortDeri.setText(dataBean.getSymName() + "-" + expiryDateDeri);
            }
            // Prints the raw double, so it is not rounded or grouped the way the other figures
            // are.
            viewHolder.tvTrxPrcDeri.setText("" + dataBean.getTrxprice());
            viewHolder.tvLtpDeri.setText(decimalFormat.format(ltp));
            viewHolder.tvChangeDeri.setText(decimalFormat.format(change) + " (" + decimalFormat.format(pchange) + "%)");
            viewHolder.tvDayGLDeri.setText(
                    split(dayGain, decimalFormat11) + " (" +
                            decimalFormat.format(dayGainPer) + "%)");
            // The invested column shows the bean's signed exposure, not the absolute or adjusted
            // exposure used in the gain maths.
            viewHolder.tvInvestedDeri.setText(split(dataBean.getExposureValue(), decimalFormat11));
            viewHolder.tvCMVPDeri.setText(split(prevDayExp, decimalFormat11));

            viewHolder.tvMtmLDeri.setText(split(open, decimalFormat11) + " (" +
                    decimalFormat.format(openPer) + "%)");
            viewHolder.tvPositionP.setText(dataBean.getFnoType());
            viewHolder.tvQtyPDeri.setText("" + dataBean.getQuantity());


            // The adapter is the listener for every clickable view in the row and tells them apart
            // by view id in onClick.
            viewHolder.llMainClickP.setOnClickListener(this);
            viewHolder.tvTradeRF.setOnClickListener(this);
            viewHolder.tvAddRF.setOnClickListener(this);
            viewHolder.tvQuotesRF.setOnClickListener(this);
            viewHolder.llTransactDeri.setOnClickListener(this);

            viewHolder.tvChartRF.setOnClickListener(this);


            // Selected state lets a TextView set to marquee ellipsizing scroll its text.
            viewHolder.tvTrxPrcDeri.setSelected(true);
            viewHolder.tvInvestedDeri.setSelected(true);
            viewHolder.tvInvestV.setSelected(true);
            viewHolder.tvSymPortDeri.setSelected(true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Formats the value and drops any decimal part
    private String split(double value, DecimalFormat format) {
        // With the grouping pattern used here the text contains no '.', so split returns the whole
        // string. The rounding is done by DecimalFormat's default half-even mode: 1234.6 becomes
        // "1,235".
        return format.format(value).split("\\.")[0];
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows shift.
        return position;
    }

    @Override
    public void onClick(View v) {

        // The cases match layout ids, which differ from the holder field names. For example,
        // tvTradeRF uses id tvTradeN and tvChartRF uses id tvChartLW1.
        switch (v.getId()) {

            case R.id.llMainClickP:
                // Tapping the expanded row collapses it, and tapping any other row expands that
                // row instead. notifyDataSetChanged rebinds every row so the previously expanded
                // one is reset.
                int position = (int) v.getTag();
                if (open == position) {
                    open = -1;
                } else {
                    open = position;
                }
                notifyDataSetChanged();
                break;

            case R.id.tvTradeN:
                int pos = (int) v.getTag();
                // Each action sends the same "Portfolio" action, differing only in the "type"
                // extra: trade, add, snapQuote, chart or transaction.
                context.sendBroadcast(new Intent("Portfolio").
                        putExtra("type", "trade").
                        putExtra("pos", pos)
                        .putExtra("segment", "Derivative"));
                break;

            case R.id.tvAddN:
                int pos1 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "add").
                        putExtra("pos", pos1)
                        .putExtra("segment", "Derivative"));
                break;
            case R.id.tvQuotesN:
                int pos2 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "snapQuote").
                        putExtra("pos", pos2)
                        .putExtra("segment", "Derivative"));
                break;
            case R.id.tvChartLW1:
                int pos3 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "chart").
                        putExtra("pos", pos3)
                        .putExtra("segment", "Derivative"));
                break;

            case R.id.llTransactDeri:
                int pos4 = (int) v.getTag();
                context.sendBroadcast(new Intent("Portfolio").putExtra("type", "transaction").
                        putExtra("pos", pos4)
                        .putExtra("segment", "Derivative"));
                break;
        }

    }

    /**
     * Replaces the bean at an existing position, and throws for a position outside the list. It
     * then rebinds all rows, which recomputes and stores the values for the new bean.
     */
    public void updateRow(int position, GetSetPortDeri quoteliveMessageBatch) {
        list.set(position, quoteliveMessageBatch);
        notifyDataSetChanged();
    }

    /**
     * Looks up every row view once so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //Derivatives
        private TextView tvTrxPrcDeri, tvLtpDeri, tvChangeDeri, tvDayGLDeri, tvCMVPDeri, tvMtmLDeri, tvInvestedDeri, tvInvestV;
        private LinearLayout llTransactDeri;
        private TextView  tvPositionP, tvSymPortDeri, tvQtyPDeri;
        private LinearLayout llMainDeriPort, llMainClickP;
        private View viewDeri;
        private TextView tvTradeRF, tvAddRF, tvQuotesRF;
        private ImageButton tvChartRF;

        public ViewHolder(View itemView) {
            super(itemView);

            //Derivatives
            tvTrxPrcDeri = (TextView) itemView.findViewById(R.id.tvTrxPrcDeri);

            tvLtpDeri = (TextView) itemView.findViewById(R.id.tvLtpDeri);
            tvChangeDeri = (TextView) itemView.findViewById(R.id.tvChangeDeri);
            tvDayGLDeri = (TextView) itemView.findViewById(R.id.tvDayGLDeri);
            tvCMVPDeri = (TextView) itemView.findViewById(R.id.tvCMVPDeri);
            tvMtmLDeri = (TextView) itemView.findViewById(R.id.tvMtmLDeri);
            tvInvestedDeri = (TextView) itemView.findViewById(R.id.tvInvestedDeri);
            tvInvestV = (TextView) itemView.findViewById(R.id.tvInvestV);
            llTransactDeri = (LinearLayout) itemView.findViewById(R.id.llTransactDeri);

            tvPositionP = (TextView) itemView.findViewById(R.id.tvPositionP);
            tvSymPortDeri = (TextView) itemView.findViewById(R.id.tvSymPortDeri);
            tvQtyPDeri = (TextView) itemView.findViewById(R.id.tvQtyPDeri);
            llMainDeriPort = (LinearLayout) itemView.findViewById(R.id.llMainDeriPort);
            llMainClickP = (LinearLayout) itemView.findViewById(R.id.llMainClickP);
            tvTradeRF = (TextView) itemView.findViewById(R.id.tvTradeN);
            tvAddRF = (TextView) itemView.findViewById(R.id.tvAddN);
            tvQuotesRF = (TextView) itemView.findViewById(R.id.tvQuotesN);
            tvChartRF = (ImageButton) itemView.findViewById(R.id.tvChartLW1);
            // A plain divider view that is hidden while its row is expanded.
            viewDeri = itemView.findViewById(R.id.viewDeri);
        }
    }
}
