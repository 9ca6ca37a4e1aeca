/*
 * Lists scrip-wise ledger rows built from the "report" string extra, not from a network call. init
 * shows child 0 of the switcher, and callReport converts the extra with JsonReader.fetchSecurity,
 * binds the list to the ListView through ILBA_LedgerScrip and switches to child 1. A request-queue
 * helper and empty listener callbacks are present, but nothing here sends a request.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;

import java.util.ArrayList;

import rs.webrest.com.adapter.ILBA_LedgerScrip;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.getset.GetSetLScripWise;
import rs.webrest.com.utility.JsonReader;

public class LedgerScripWise extends AppCompatActivity implements OnClickInterface, View.OnClickListener {
    private ViewSwitcher viewSwitchL;
    private TextView tvtitle;
    private ArrayList<GetSetLScripWise> rlist;
    private String TAG = "screen.FragLedger";

    private ListView listViewL;
    private ILBA_LedgerScrip adapterR;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ledger_scrip);
        findViewById(R.id.ivbackpress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        init();
    }

    private void init() {
        listViewL = findViewById(R.id.listView1L);
        viewSwitchL = findViewById(R.id.viewSwitchL);
        // Child 0 is shown first, but callReport runs synchronously within onCreate, so child 1
        // replaces it before the screen is drawn.
        viewSwitchL.setDisplayedChild(0);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // If the extra is absent, rpt is null and is passed on to fetchSecurity unchanged.
        String rpt = intent.getStringExtra("report");
        callReport(rpt);
    }

    private void callReport(String rpt) {
        JsonReader jsonReader = new JsonReader();
        // The conversion runs on the main thread inside onCreate, so a large report string delays
        // the first frame.
        rlist = jsonReader.fetchSecurity(rpt);
        adapterR = new ILBA_LedgerScrip(this, rlist, listViewL);
        listViewL.setAdapter(adapterR);
        viewSwitchL.setDisplayedChild(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the same tag as LedgerAccScrip but keeps no list of requests, so onDestroy here has
     * nothing to cancel.
     */
    private void addToRequestQueue(Request req) {
        req.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(req);
    }

    private void notifyAdapter() {
    }

    @Override
    public void onColClick(int position, boolean isCash) {

    }

    @Override
    public void onClick(View v) {
    }
}
