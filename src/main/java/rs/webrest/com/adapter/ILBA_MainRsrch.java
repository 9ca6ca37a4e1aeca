/*
 * Shows research calls from a list of GetSetRsrchModel in a RecyclerView, one card per call.
 * onBindViewHolder derives every text from the model: a symbol title with strike and expiry for
 * derivatives, formatted prices, the sent time, the call expiry date, a BUY/SELL/NEUTRAL label
 * with its colour, and an expected return computed from target price and last traded price. The
 * bind work sits inside a try block that reports exceptions to Crashlytics, so a malformed record
 * leaves its row partly filled instead of crashing the list. Taps on the buy/sell area and on the
 * add-to-watch view come back to onClick, which reads the row position from the view tag and hands
 * the item and an action name to the SendDataI host.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.StatVar;

public class ILBA_MainRsrch extends RecyclerView.Adapter<ILBA_MainRsrch.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * The adapter keeps its own list, so later changes to the caller's list show only after
     * datasetChange.
     */
    private ArrayList<GetSetRsrchModel> list = new ArrayList<>();
    private SendDataI sendDataI;
    private int open = -1;

    public ILBA_MainRsrch(List<GetSetRsrchModel> list, Context context,SendDataI sendDataI) {
        this.list.addAll(list);
        this.sendDataI=sendDataI;
        this.context = context;
    }

    public void datasetChange(List<GetSetRsrchModel> list) {
        this.list.clear();
        this.list.addAll(list);
        // Rebinds every visible row after the contents are replaced.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_open_research, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Because all binding shares this try, an exception partway through leaves the remaining
        // views of a recycled holder showing values from its previous item.
        try {
            GetSetRsrchModel data = list.get(position);

            DecimalFormat df2 = StatVar.EQUITY_FORMATTER;
            DecimalFormat df2Currancy = StatVar.CURRANCY_FORMATTER;

            String expDate = "";
            try
            {
                // equalsIgnoreCase runs before the null test, so a null expiry throws here and is
                // caught below with expDate left empty.
                if (data.getContractexpiry().equalsIgnoreCase("") || data.getContractexpiry() == null)
                {

                } else
                    {
                    // Expects a date and a time joined by T and reparses them with yyyy-MM-dd
                    // H:mm:ss into "dd MMMM yyyy"; a value with no T has no element 1 and ends in
                    // the catch with an empty expDate.
                    String[] contractexpiry = data.getContractexpiry().split("T");
                    try {
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                        java.util.Date mDate = sdf.parse(contractexpiry[0] + " " + contractexpiry[1]);

                        java.text.SimpleDateFormat outFormate = new java.text.SimpleDateFormat("dd MMMM yyyy");
                        expDate = outFormate.format(mDate);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }catch (Exception w)
            {
                Crashlytics.logException(w);
            }

            // Equity rows show only the symbol; other segments append the contract expiry, and a
            // nonzero strike price adds the strike and option type before it.
            if (data.getSeg().equalsIgnoreCase("EQUITY")) {
                holder.tvSymbolR.setText(data.getSymbol().trim());

            } else {

                if (data.getStrikeprice() == 0) {
                    holder.tvSymbolR.setText(data.getSymbol().trim() + " " + expDate);
                } else if (data.getStrikeprice() != 0) {
                    holder.tvSymbolR.setText(data.getSymbol().trim() + " " + data.getStrikeprice() + " " + data.getOptionttype() + " " + expDate);
                }

            }

            // Currency segments (exactly "C", or any segment containing "CUR") format call price
            // and last traded price with the currency formatter; stop loss and target always use
            // the equity formatter.
            if (data.getSeg().equalsIgnoreCase("C") || data.getSeg().contains("CUR")) {
                holder.tvCallPrcR.setText(context.getResources().getString(R.string.rupee) + " " + df2Currancy.format(data.getCallprice()));
            }
            else {
                holder.tvCallPrcR.setText(context.getResources().getString(R.string.rupee) + " " + df2.format(data.getCallprice()));
            }

            holder.tvSLPrcR.setText(context.getResources().getString(R.string.rupee) + " " + df2.format(data.getStoplossprice()));
            holder.tvTgt1.setText(context.getResources().getString(R.string.rupee) + " " + df2.format(data.getTargetprice()));


            String timeCallDte = "";
            try {
                // Runs only when the sent time contains T and the call expiry is non-empty; the
                // output puts a pipe between date and time so the split below can keep just the
                // date.
                if (data.getSenttime().contains("T") && !data.getCallexpiry().equalsIgnoreCase("") && data.getCallexpiry()!=null) {
                    String[] cdate = data.getCallexpiry().split("T");
                    int pm = 0;
                    String[] pdate = cdate[1].split(":");
                    pm = Integer.valueOf(pdate[0]);

                    try {
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd H:mm");
                        java.util.Date mDate = sdf.parse(cdate[0] + " " + cdate[1]);

                        java.text.SimpleDateFormat outFormate = new java.text.SimpleDateFormat("dd MMM yy|hh:mm");
                        timeCallDte = outFormate.format(mDate);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }catch (Exception t)
            {
                Crashlytics.logException(t);
            }


            // When no call date was produced, splitting the empty string gives one empty element,
            // so the call date view is set blank.
            String[] extratm = timeCallDte.split("\\|");

            String updatedDate="";
            String timePart="";

            try{

                if (data.getSenttime().equalsIgnoreCase("") || data.getSenttime()==null){

                }else {
                    // AM or PM is taken from the 24-hour hour of the sent time, while the output
                    // pattern uses 12-hour hh; an hour of 15 shows as 03 followed by PM.
                    String[] advDate = data.getSenttime().split("T");
                    String[] time =advDate[1].split(":");
                    int clock = Integer.valueOf(time[0]);
                    if(clock >=12)
                    timePart="PM";
                    else
                        timePart="AM";

                    try {
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                        java.util.Date mDate = sdf.parse(advDate[0] + " " + advDate[1]);

                        java.text.SimpleDateFormat outFormate = new java.text.SimpleDateFormat("dd MMMM yyyy hh:mm");
                        updatedDate = outFormate.format(mDate);



                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }




                }

            }
            catch (Exception e){
                Crashlytics.logException(e);
            }
            holder.tvSymbolName.setText(updatedDate+ " " + timePart);


            // Call types are folded into three labels: buy, accumulate, buy above and btst become
            // BUY; sell, reduce, sell below and stbt become SELL; anything else is NEUTRAL.
            if (data.getCalltype().toUpperCase().equalsIgnoreCase("buy") || data.getCalltype().equalsIgnoreCase("accumulate") || data.getCalltype().equalsIgnoreCase("buy above") || data.getCalltype().equalsIgnoreCase("btst")) {
                holder.tvBuySellRes.setText("BUY");
            } else if (data.getCalltype().equalsIgnoreCase("sell") || data.getCalltype().equalsIgnoreCase("reduce") || data.getCalltype().equalsIgnoreCase("sell below") || data.getCalltype().equalsIgnoreCase("stbt")) {
                holder.tvBuySellRes.setText("SELL");
            } else {
                holder.tvBuySellRes.setText("NEUTRAL");
            }

            // The background is chosen from the label just set: green for BUY, red for SELL and
            // gray otherwise.
            String check = holder.tvBuySellRes.getText().toString();
            if (check.equalsIgnoreCase("BUY")) {
                holder.tvBuySellRes.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_fill_rectangle_green));
            } else if (check.equalsIgnoreCase("SELL")) {
                holder.tvBuySellRes.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_fill_rectangle_red));
            } else {
                holder.tvBuySellRes.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_rectangle_gray));

            }

            holder.tvCallDateR.setText(extratm[0].toUpperCase());


            holder.tvCallType.setText(data.getSubcategory());


            // Expected return uses getLtpColor as the last traded price, which is also the value
            // shown in tvltp. For a buy it is (target/ltp − 1) × 100; target 110 and ltp 100 give
            // 10. For a sell the sign flips, so target 90 and ltp 100 give 10. A zero price skips
            // the division, and neutral calls stay 0.
            double ExptRet = 0;
            if (data.getLtpColor() != 0) {

                if (check.equalsIgnoreCase("buy")) {
                    if (data.getTargetprice() == 0) {
                        ExptRet = 0.00;
                    } else {
                        ExptRet = ((data.getTargetprice() / data.getLtpColor() - 1) * 100);
                    }
                } else if (check.equalsIgnoreCase("sell")) {
                    if (data.getTargetprice() == 0) {
                        ExptRet = 0.00;
                    } else {
                        ExptRet = ((data.getTargetprice() / data.getLtpColor() - 1) / -1 * 100);
                    }
                }

            } else {
                holder.tvExpRetR.setText("0.0%");
            }
            // A return of exactly zero counts as non-negative and is coloured green.
            if (ExptRet < 0) {
                holder.tvExpRetR.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvExpRetR.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
            // Zero is shown as the fixed text 0.0%; any other value is formatted with the equity
            // formatter and a percent sign.
            if (ExptRet == 0.0 || ExptRet == 0.0) {
                holder.tvExpRetR.setText("0.0%");
            } else {

                holder.tvExpRetR.setText(df2.format(ExptRet) + "%");

            }

            if (data.getSeg().equalsIgnoreCase("C") || data.getSeg().contains("CUR")) {
                holder.tvltp.setText(context.getResources().getString(R.string.rupee) + " " + df2Currancy.format(data.getLtpColor()) + " ");
            } else {
                holder.tvltp.setText(context.getResources().getString(R.string.rupee) + " " + df2.format(data.getLtpColor()) + " ");
            }

            holder.tvChngPer.setText(df2.format(data.getChng()) + "(" + df2.format(data.getPerChng()) + "%)");

            // The change text turns red if either the absolute change or the percentage change is
            // negative.
            if (data.getPerChng() < 0.0 || data.getChng() < 0.0) {
                holder.tvChngPer.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                holder.tvChngPer.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            // cmp is used only as a guard in the target selection that follows.
            double cmp = 0;
            // An empty cmp, the text "null", or other non-numeric text counts as 0.
            if (data.getCmp().equalsIgnoreCase("") || data.getCmp().equalsIgnoreCase("null")) {
                cmp = 0.0;
            } else {
                try {
                    cmp = Double.parseDouble(data.getCmp());
                } catch (NumberFormatException nfe) {
                    cmp = 0.0;
                }
            }

            // target levels are picked here but not shown in the row
            double target, target1, low, low1;
            double diff = 0, diff1 = 0;

            // Sell calls are recognised by a call type starting with uppercase S; unlike the label
            // matching above, this test is case-sensitive.
            if (data.getCalltype().startsWith("S")) {

                if (data.getTargetprice() != 0 && data.getTargetprice() != 0 && data.getTargetprice1() != 0 && data.getTargetprice1() != 0) {
                    if (cmp != 0 || cmp != 0) {

                        target = data.getTargetprice();
                        low = data.getTargetprice();

                        target1 = data.getTargetprice1();
                        low1 = data.getTargetprice1();

                    }
                } else {

                    if ((data.getTargetprice() == 0 || data.getTargetprice() == 0) && data.getTargetprice1() != 0) {

                        target1 = data.getTargetprice1();

                    }

                    if (data.getTargetprice() != 0 || data.getTargetprice() != 0) {

                        target = data.getTargetprice();
                        low = data.getTargetprice();

                    }

                    if (data.getTargetprice1() != 0 || data.getTargetprice1() != 0) {

                        target1 = data.getTargetprice1();
                        low1 = data.getTargetprice1();

                    }
                }

            } else {

                if (cmp != 0) {
                    if (data.getTargetprice() != 0 || data.getTargetprice() != 0) {

                        target = data.getTargetprice();

                        // For non-sell calls, diff is the call price minus the first target, and
                        // diff1 the call price minus the second target.
                        diff = (data.getCallprice() - target);
                    }
                    if (data.getTargetprice1() != 0 || data.getTargetprice1() != 0) {

                        target1 = data.getTargetprice1();
                        diff1 = (data.getCallprice() - target1);

                    }
                }

            }

            // Tags are reset on every bind, so a recycled view reports the position it is
            // currently showing.
            holder.llBSResearch.setOnClickListener(this);
            holder.tvAddWatch.setOnClickListener(this);
            holder.llBSResearch.setTag(position);
            holder.tvAddWatch.setTag(position);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llBSResearch:
                int posOpen = (Integer) v.getTag();
                // The action strings "BuySell" and "addtowatch" tell the host which control was
                // tapped for this item.
                sendDataI.sendObject(list.get(posOpen),"BuySell");
                break;
            case R.id.tvAddWatch:
                int posBS = (Integer) v.getTag();
                sendDataI.sendObject(list.get(posBS),"addtowatch");
                break;
        }
    }

    /**
     * The constructor looks up only the views that onBindViewHolder fills; the other declared view
     * fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView tvSLPrcR;
            private TextView tvTgt1,tvTgt2,tvTargett2,tvCallTimeR,tvExpRetR,tvBuySellRes,tvChngPer,tvltp,tvSymbolName,tvCallPrcR,tvSymbolR,tvCallDateR,tvExpRetR1,tvStatusCalls,tvActionR,tvActRetR,tvActRetR1,tvActionBS,tvCmpR,tvChgR,tvCallType;
            private LinearLayout llMainR,llMainTR,llChartW,llActionR,llAlertW,llDetailW,llBuyRes,llBSResearch;
            private TextView tvAddWatch;
            public ViewHolder(View itemView) {
                super(itemView);

                tvSymbolR = (TextView)itemView.findViewById(R.id.tvSymbolR);
                tvSymbolName = (TextView)itemView.findViewById(R.id.tvSymbolName);
                tvCallPrcR = (TextView)itemView.findViewById(R.id.tvCallPrcR);
                tvSLPrcR = (TextView)itemView.findViewById(R.id.tvSLPrcR);
                tvTgt1 = (TextView)itemView.findViewById(R.id.tvTgt1);
                tvltp = (TextView)itemView.findViewById(R.id.tvltp);
                tvCallDateR = (TextView)itemView.findViewById(R.id.tvCallDateR);
                tvExpRetR = (TextView)itemView.findViewById(R.id.tvExpRetR);

               tvBuySellRes = (TextView)itemView.findViewById(R.id.tvBuySellRes);
                tvChngPer = (TextView)itemView.findViewById(R.id.tvChngPer);

                tvAddWatch = (TextView)itemView.findViewById(R.id.tvAddWatch);


                llBSResearch = (LinearLayout)itemView.findViewById(R.id.llBSResearch);
                llBuyRes = (LinearLayout)itemView.findViewById(R.id.llBuyRes);

                tvCallType = (TextView)itemView.findViewById(R.id.tvCallType);
            }

    }


    /**
     * Maps -1 to red and 0 to white; every other value, including other negatives such as -2, maps
     * to green.
     */
    private int getBgColor(int rowPos) {

        int bg;

        switch (rowPos) {
            case -1: // Negative
                bg = R.color.red;
                break;
            case 0:// 0's
                bg = R.color.white;
                break;
            default: // Positive
                bg = R.color.green;
                break;
        }

        return bg;

    }

    /**
     * Host callback; onClick passes the tapped item together with an action name through
     * sendObject.
     */
    public interface SendDataI{
         void sendObject(GetSetRsrchModel obj, String val);

        void sendAction(GetSetRsrchModel obj, String val);
    }

}
