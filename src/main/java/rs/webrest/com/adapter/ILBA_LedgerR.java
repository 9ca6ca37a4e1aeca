/*
 * Shows ledger report entries in a ListView, one recycled row per entry. The constructor and
 * datasetChange each copy the given list, so later edits to the caller's list appear only after
 * another datasetChange. notifyItem swaps a single entry in place and asks for a redraw. getView
 * shows the entry's texts as given, reformats its two dates, and reports any failure instead of
 * throwing.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetLedReport;
import rs.webrest.com.global.StatMethod;

public class ILBA_LedgerR extends BaseAdapter {
    private Context context;
    private ArrayList<GetSetLedReport> list;
    private LayoutInflater layoutInflater;
    private DecimalFormat df;
    private ListView listView;
    private DecimalFormat dfPC, dc;

    public ILBA_LedgerR(Context context, ArrayList<GetSetLedReport> list, ListView listView) {
        this.context = context;
        // Copying into a new list keeps the adapter's rows separate from the caller's list; a null
        // argument makes addAll throw.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
        dfPC = StatMethod.decimalFormat(false);
        dc = new DecimalFormat("#0.00");
    }

    /**
     * Replaces the rows with a copy of the new list and redraws; an empty list leaves the ListView
     * empty.
     */
    public void datasetChange(ArrayList<GetSetLedReport> list) {
        this.list = new ArrayList<>(list.size());
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The position must already exist, since ArrayList.set throws for any index outside 0 to size
     * minus one.
     */
    public void notifyItem(int position, GetSetLedReport item) {
        list.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so edits made through it change the rows but are redrawn
     * only after notifyDataSetChanged.
     */
    public ArrayList<GetSetLedReport> getList() {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Rows are inflated and their views looked up only when the ListView offers no recycled
        // row. The holder kept in the tag spares that lookup on reuse, which is why every field
        // must be set again below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_report, null);

            holder.effDate = (TextView) convertView.findViewById(R.id.effDate);
            holder.tvExchR = (TextView) convertView.findViewById(R.id.tvExchR);
            holder.tvAmountL = (TextView) convertView.findViewById(R.id.tvAmountL);
            holder.vouchDate = (TextView) convertView.findViewById(R.id.vouchDate);
            holder.tvDbCr = (TextView) convertView.findViewById(R.id.tvDbCr);
            holder.tvvouchType = (TextView) convertView.findViewById(R.id.tvvouchType);
            holder.tvnarration = (TextView) convertView.findViewById(R.id.tvnarration);


            // The selected state is what lets a TextView with marquee ellipsizing scroll long
            // text.
            holder.tvAmountL.setSelected(true);
            holder.effDate.setSelected(true);
            holder.tvnarration.setSelected(true);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GetSetLedReport getsetreport = list.get(position);

        try {

            holder.tvvouchType.setText(getsetreport.getVouType());
            holder.tvExchR.setText(getsetreport.getExch());
            holder.tvnarration.setText(getsetreport.getNarration());

            holder.tvDbCr.setText(getsetreport.getBalance());
            holder.tvAmountL.setText(getsetreport.getAmount());


            try {

                // Both dates are parsed from the dd-MMM-yyyy form and written back with spaces
                // instead of dashes; month names follow the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

                Date d = sdf.parse(getsetreport.getEffdate());
                Date d1 = sdf.parse(getsetreport.getVouDate());

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

                String strDate = formatter.format(d);
                String strDate1 = formatter.format(d1);

                // The dates are set only after both strings parse. If either fails, neither date
                // field changes, and a recycled row keeps the dates it showed before.
                holder.effDate.setText(strDate);
                holder.vouchDate.setText(strDate1);

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            // Any other failure while binding goes to StatMethod.sendCrashlytics, and the row is
            // still returned.
            StatMethod.sendCrashlytics(e);

        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvExchR, tvAmountL, effDate, vouchDate, tvnarration, tvDbCr, tvvouchType;
    }
}
