/*
 * Shows one message passed in the Intent as a serializable GetSetGenMsgs: its HTML body and a
 * reformatted date and time. ButterKnife.bind fills both TextViews, so it must run before init
 * reads them.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Date;

import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.global.StatMethod;

public class ReportDetails extends Activity implements View.OnClickListener
{
    TextView tvDateNews, tvDetailsNews;
    Unbinder unbinder;
    private GetSetGenMsgs object;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the theme applies to the inflated layout.
        setTheme(StatMethod.getReportTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_details);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        try
        {
            object = (GetSetGenMsgs) getIntent().getSerializableExtra("object");
            String date="";
            tvDetailsNews.setText(Html.fromHtml(object.getRMMSG()));
            // RMDATE is split at "T". The date part is reparsed from yyyy-MM-dd to dd MMM yyyy,
            // and the time keeps its first 8 characters.
            String d[]=object.getRMDATE().split("T");

            try{
                Date format1 = new SimpleDateFormat("yyyy-MM-dd").parse(d[0]);
                 date= new SimpleDateFormat("dd MMM yyyy").format(format1);
            }catch (Exception e){
                // If the date does not parse, date stays empty and only the time is shown.
                StatMethod.sendCrashlytics(e);}

            // A value with no "T", or a time shorter than 8 characters, throws here; the outer
            // catch then leaves the date text unset.
            tvDateNews.setText(date+" "+d[1].substring(0,8));
        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ReportDetails.this.finish();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
