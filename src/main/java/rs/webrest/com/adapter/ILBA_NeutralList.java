/*
 * Shows GetSetNeutral entries as an accordion list: each row has a header and a detail section,
 * and at most one row, whose index is kept in open, has its details visible. The adapter works on
 * its own copy of the entries, replaced as a whole by datasetChange. The adapter is the click
 * listener for every row: a header tap toggles open, rebinds all rows and scrolls the ListView to
 * that row, while a tap on the trade icon broadcasts the row index with action "neutral" under the
 * extra "pos".
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetNeutral;

public class ILBA_NeutralList extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ListView listView;
    private LayoutInflater inflater;
    private ArrayList<GetSetNeutral> list;
    /**
     * Index of the expanded row, or -1 when every row is collapsed; datasetChange leaves it
     * unchanged, so the same position stays expanded after new data arrives.
     */
    private int open = -1;
    private DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public ILBA_NeutralList(Context context, ArrayList<GetSetNeutral> getSetNeutrals, ListView listView) {
        this.context = context;
        this.listView = listView;
        // Copying keeps later changes to the caller's list from reaching the adapter until
        // datasetChange is called.
        list = new ArrayList<>();
        list.addAll(getSetNeutrals);
        inflater = LayoutInflater.from(context);
    }
    public void datasetChange(ArrayList<GetSetNeutral> getSetNeutrals) {
        // Builds a new copy sized to the incoming list and redraws all rows from it.
        list = new ArrayList<>(getSetNeutrals.size());
        list.addAll(getSetNeutrals);
        notifyDataSetChanged();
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_neutral, null);
            holder.llMainClickNeutral = (LinearLayout) view.findViewById(R.id.llMainClickNeutral);
            holder.ivTrade = (ImageView) view.findViewById(R.id.ivTradeN);
            holder.llMainNeutral = (LinearLayout) view.findViewById(R.id.llMainNeutral);
            holder.symbol = (TextView) view.findViewById(R.id.tvSymN);
            holder.minSwing = (TextView) view.findViewById(R.id.tvMinSwingN);
            holder.callLTP = (TextView) view.findViewById(R.id.tvCallN);
            holder.putLTP = (TextView) view.findViewById(R.id.tvPutN);
            holder.underLyingLTP = (TextView) view.findViewById(R.id.tvUnderLtpN);
            holder.expiryStrike = (TextView) view.findViewById(R.id.tvExpStrikeN);
            holder.tvTaskPremN = (TextView) view.findViewById(R.id.tvTaskPremN);
            holder.tvDailyVN = (TextView) view.findViewById(R.id.tvDailyVN);
            holder.tvAnnualVN = (TextView) view.findViewById(R.id.tvAnnualVN);
            holder.tvCallOiN = (TextView) view.findViewById(R.id.tvCallOiN);
            holder.tvCallVolumeN = (TextView) view.findViewById(R.id.tvCallVolumeN);
            holder.tvPutOiN = (TextView) view.findViewById(R.id.tvPutOiN);
            holder.tvPutVolumeN = (TextView) view.findViewById(R.id.tvPutVolumeN);
            // Listeners are attached once per inflated view; the row they act on comes from the
            // position tags refreshed on every bind.
            holder.llMainClickNeutral.setOnClickListener(this);
            holder.ivTrade.setOnClickListener(this);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // only the opened row shows its detail section
        if(open== position) {
            // Both the header and the whole row are colored in each branch, so a recycled view
            // never keeps the expanded or collapsed color of the row it showed before.
            view.findViewById(R.id.llMainClickNeutral).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            holder.llMainNeutral.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llMainClickNeutral).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            holder.llMainNeutral.setVisibility(View.GONE);
        }
        // onClick reads these tags: the header's through its tvSymN child, the trade icon's
        // directly.
        holder.symbol.setTag(position);
        holder.ivTrade.setTag(position);
        GetSetNeutral getter = list.get(position);

        double minSwing = Double.parseDouble(df.format(getter.getMinSwing()));
        holder.symbol.setText(getter.getSymbol());
        holder.underLyingLTP.setText(df.format(getter.getUnderLyingLtp()));
        holder.callLTP.setText(df.format(getter.getCallLtp()));
        holder.putLTP.setText(df.format(getter.getPutLtp()));
        // Expiry and strike share one field, joined by a space, e.g. the expiry text followed by
        // "12500.00".
        holder.expiryStrike.setText(getter.getExpiry()+" "+df.format(getter.getStrike()));
        holder.minSwing.setText(minSwing + "");

        holder.tvTaskPremN.setText(df.format(getter.gettAskPrice()));

        holder.tvDailyVN.setText(df.format(getter.getDailyIv()));
        holder.tvAnnualVN.setText(df.format(getter.getAnnualV()));
        holder.tvCallOiN.setText(df.format(getter.getCallOI()));
        // Every numeric field goes through the same two-decimal formatter, so a volume of 1500
        // shows as "1500.00".
        holder.tvCallVolumeN.setText(df.format(getter.getCallVolume()));
        holder.tvPutOiN.setText(df.format(getter.getPutOI()));
        holder.tvPutVolumeN.setText(df.format(getter.getPutVolume()));

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMainClickNeutral:
                int pos = (int) v.findViewById(R.id.tvSymN).getTag();
                // Tapping the open row again collapses it; tapping another row moves the expansion
                // there and closes the previous one.
                if (open == pos) {
                    open = -1;
                } else {
                    open = pos;
                }
                notifyDataSetChanged();
                // Moves the list so the tapped row is in view after the rebind.
                listView.setSelection(pos);
                break;
            case R.id.ivTradeN:
                int position = (int) v.getTag();
                // Receivers of "neutral" get the index of the row whose trade icon was tapped as
                // "pos".
                context.sendBroadcast(new Intent("neutral").putExtra("pos", position));
                break;
        }
    }

    private class ViewHolder {
        TextView symbol, underLyingLTP, callLTP, putLTP, expiryStrike, minSwing, tvTaskPremN, tvDailyVN, tvAnnualVN, tvCallOiN
                , tvCallVolumeN, tvPutOiN, tvPutVolumeN;
        ImageView ivTrade;
        LinearLayout llMainClickNeutral, llMainNeutral;
    }
}
