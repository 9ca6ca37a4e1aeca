/*
 * Shows one corporate news item passed in the "object" intent extra: heading, section name, HTML
 * article text, and a reformatted date followed by the time. ButterKnife binds the view fields in
 * onCreate before init fills them. Both the back row and the back key finish the activity.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rs.webrest.com.global.StatMethod;

public class NewsDetails extends Activity implements View.OnClickListener {

    Unbinder unbinder;
    TextView tvHeading;
    TextView tvSectionName;
    TextView tvDateTime;
    TextView tvArtText;
    LinearLayout llNewsBack;
    private GetSetCorpNewsGson object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, so that the inflated
        // views pick it up.
        setTheme(StatMethod.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corp_news_details);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // init expects the caller to have put a serialized news object under "object"; every field
        // read below comes from it.
        object = (GetSetCorpNewsGson) getIntent().getSerializableExtra("object");
        tvHeading.setText(object.getHEADING());
        llNewsBack.setOnClickListener(this);
        tvSectionName.setText(object.getSECTIONNAME());
        tvArtText.setText(Html.fromHtml(object.getARTTEXT()));
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String d = "";
        // Only the first space-separated token is parsed as day/month/year and re-rendered with a
        // short month name. If parsing fails, the error is reported and only a leading space plus
        // the time is shown.
        String[] date = object.getDATE().split(" ");
        try {
            Date date1 = format.parse(date[0]);
            format = new SimpleDateFormat("dd MMM yyyy");
            d = format.format(date1);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        tvDateTime.setText(d + " " + object.getTIME());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNewsBack:
                onBackPressed();
                break;
        }
    }
}
