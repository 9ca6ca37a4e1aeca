/*
 * Feeds a RecyclerView of report cards with a title, description, formatted creation time and
 * optional download and read-more controls. onBindViewHolder fills each card and stores the
 * position in the read-more control's tag. onClick reads that tag back and hands the matching
 * report to the OnClickerR callback given at construction. The download control opens the report's
 * media URL through an ACTION_VIEW intent. Errors while binding or clicking are caught and passed
 * to StatMethod.sendCrashlytics, so a bad item leaves its card partly filled.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;

public class ILBA_Reports extends RecyclerView.Adapter<ILBA_Reports.ViewHolder> implements View.OnClickListener {
    private ArrayList<GetSetRPReport> list = new ArrayList<>();
    private Context context;
    private OnClickerR onClickObjR;

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the cards.
     */
    public ILBA_Reports(Context context, List<GetSetRPReport> list, ILBA_Reports.OnClickerR onClickObjR) {
        this.list.addAll(list);
        this.context = context;
        this.onClickObjR = onClickObjR;
    }

    /**
     * Handles taps on the read-more control of every card, looking the report up by the position
     * tag written during binding.
     */
    @Override
    public void onClick(View v) {
        try {
            int pos = (int) v.getTag();
            GetSetRPReport getSet = list.get(pos);

            switch (v.getId()) {
                case R.id.llReadDetail:
                    onClickObjR.sendNewsDataR(getSet);
                    break;
            }
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }


    @Override
    public ILBA_Reports.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_reportsection, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Runs for fresh and recycled holders alike, so each visibility, tag and listener is set on
     * every call.
     */
    @Override
    public void onBindViewHolder(ILBA_Reports.ViewHolder holder, int position) {
        try {
            GetSetRPReport getSetResearchReports = list.get(position);
            holder.llReadDetail.setTag(position);
            holder.llReadDetail.setOnClickListener(this);

            holder.tvTopPicks.setText(getSetResearchReports.getReportName());


            // Only descriptions longer than 300 characters get the read-more control; a
            // description of exactly 300 characters does not.
            if(getSetResearchReports.getReportDesc().length() > 300){
                holder.llReadDetail.setVisibility(View.VISIBLE);
            }else{
                holder.llReadDetail.setVisibility(View.GONE);
            }
            holder.tvMain.setText(getSetResearchReports.getReportDesc());

            // Created date comes as "yyyy-MM-ddTHH:mm:ss"
            String[] date = getSetResearchReports.getCreateddate().split("T");
            // The hour decides the suffix: 12 and later is PM. The hour is shown in 12-hour form,
            // so "14:05:00" shows "02:05 PM".
            int max = Integer.valueOf(date[1].split(":")[0]);
            String isAm = (max>=12)?"PM":"AM";
            // Midnight and noon both map to 12: hour 0 gives 12 AM, hour 12 gives 12 PM and hour
            // 23 gives 11 PM.
            int hour12 = max % 12 == 0 ? 12 : max % 12;
            String  dayMName = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date convertedDate = sdf.parse(date[0]  +" "+ date[1]);
                SimpleDateFormat sdfnewformat = new SimpleDateFormat("dd MMM yyyy");
                dayMName = sdfnewformat.format(convertedDate);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // substring(2,5) keeps the colon and the minutes, and hours below 10 get a leading
            // zero, so the time "09:30:00" ends the text with "09:30 AM".
            holder.tvDate.setText(dayMName +" "+ (hour12 < 10 ? "0" : "") + hour12 + date[1].substring(2,5) +" "+ isAm);

            final String mediaurl = getSetResearchReports.getMediaUrl();

            if (!mediaurl.equals("")) {
                holder.llDownloadpdf.setVisibility(View.VISIBLE);
                // A new listener capturing this card's URL is attached on every bind, so a
                // recycled card opens its current report's link.
                holder.llDownloadpdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.llDownloadpdf.setTag(mediaurl);
                        Uri webpage = Uri.parse(mediaurl);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        try {
                            // startActivity throws when no app can handle the link; the dialog
                            // then tells the user so.
                            context.startActivity(myIntent);
                        } catch (Exception e) {
                            new StatUI(context).createOneBtnDialog(true, "Unable to open link as no browsers are available!!").show();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                });

            } else {
                holder.llDownloadpdf.setVisibility(View.GONE);
                // The listener is cleared as well as the view hidden, so a recycled card keeps no
                // earlier URL.
                holder.llDownloadpdf.setOnClickListener(null);
            }
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up each card's child views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTopPicks, tvMain, tvDate, tvReportType;
        private LinearLayout llDownloadpdf, llReadDetail;

        public ViewHolder(View v) {
            super(v);
            tvTopPicks = (TextView) v.findViewById(R.id.tvTopPicks);
            tvMain = (TextView) v.findViewById(R.id.tvMain);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvReportType = (TextView) v.findViewById(R.id.tvReportType);
            llReadDetail = v.findViewById(R.id.llReadDetail);
            llDownloadpdf = (LinearLayout) v.findViewById(R.id.llDownloadpdf);
        }
    }

    /**
     * Receives the report whose read-more control was tapped.
     */
    public interface OnClickerR {
        void sendNewsDataR(GetSetRPReport getSetResearchReports);
    }
}
