/*
 * Shows a single report received through the intent as a Serializable under "object": its name and
 * description rendered from HTML, and its creation time reformatted. The theme is set before
 * super.onCreate, ButterKnife binds the three text views, and then init fills them. Any failure
 * inside init is reported through sendCrashlytics and leaves the views as the layout defines them.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Date;

import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.global.StatMethod;

public class MainReportDetails extends Activity implements View.OnClickListener {
    @BindView(R.id.tvTopPick)
    TextView tvTopPick;
    @BindView(R.id.tvDetailsReport)
    TextView tvDetailsReport;
    @BindView(R.id.tvDateReport)
    TextView tvDateReport;


    Unbinder unbinder;
    private GetSetRPReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(StatMethod.getMainReportTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainreport_details);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        try {
            report = (GetSetRPReport) getIntent().getSerializableExtra("object");
            tvTopPick.setText(Html.fromHtml(report.getReportName()));
            tvDetailsReport.setText(Html.fromHtml(report.getReportDesc()));

            String CREATEDDATE = report.getCreateddate();

            // Expects a date part, a "T", then a time part such as 14:30:00; without a "T", index
            // 1 does not exist and the outer catch takes over.
            String createddateTime[] = CREATEDDATE.split("T");
            String pornAMPM = "AM";
            String hours[] = createddateTime[1].split(":");
            // The hour is shown in 12-hour form with a suffix, so a time of 14:30:00 shows
            // as "02:30 PM".
            int hour = Integer.valueOf(hours[0]);
            if (hour >= 12) {
                pornAMPM = "PM";
            }
            // Midnight and noon both map to 12, so hour 0 gives 12 AM and hour 12 gives 12 PM,
            // while hour 13 gives 1 PM.
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;

            String neddedStart = createddateTime[0] + " " + createddateTime[1];
            String createddate = "";
            try {
                String createddateformate = "dd MMM yyyy";
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date datenew = simpledateformat.parse(neddedStart);
                simpledateformat = new SimpleDateFormat(createddateformate);
                // If parsing fails, createddate stays empty and the view shows only the time part.
                createddate = simpledateformat.format(datenew);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // substring(2, 5) takes ":30" from "14:30:00", keeping the minutes and dropping the
            // seconds; hours below 10 get a leading zero.
            tvDateReport.setText(createddate + " " + (hour12 < 10 ? "0" : "") + hour12
                    + createddateTime[1].substring(2, 5) + " " + pornAMPM);

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after super.onBackPressed; for a plain Activity the default back handling
        // already finishes it.
        finish();
    }


    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
