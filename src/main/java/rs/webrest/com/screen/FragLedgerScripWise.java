/*
 * Shows a scrip-wise ledger built from the JSON string in the fragment's "report" argument.
 * JsonReader.fetchSecurity parses it into GetSetLScripWise rows, and ILBA_LedgerScrip binds them
 * to a list. onActivityCreated sets the host activity's shared header and then calls init, which
 * finds the list and switcher, shows child 0 and passes the argument to callReport; callReport
 * fills the list and shows child 1. Nothing here catches exceptions, so a missing argument or a
 * failing parse propagates out of onActivityCreated.
 */
package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;

import java.util.ArrayList;

import rs.webrest.com.adapter.ILBA_LedgerScrip;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.getset.GetSetLScripWise;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

public class FragLedgerScripWise extends Fragment implements OnClickInterface {
    private String TAG = "screen.FragLedger";
    private ArrayList<GetSetLScripWise> rlist;

    private ListView listViewL;
    private ViewSwitcher viewSwitchL;
    private ILBA_LedgerScrip adapterR;

    public FragLedgerScripWise() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ledger_scrip, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ivInfoMH lives in the activity's header, so the help handler installed in
        // onActivityCreated is removed when this view goes, keeping taps away from a fragment
        // without views.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText("Ledger Report");

        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);


        // These handlers call getActivity() without a null check, so a click arriving after detach
        // would use a null activity.
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String msg = getString(R.string.help_postion);
                StatMethod.showHelp(getActivity(), msg);
            }
        });

        init();
    }

    private void init() {
        listViewL = (ListView) getActivity().findViewById(R.id.listView1L);
        viewSwitchL = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitchL);
        // Child 0 is shown while the list is built; no message text is set on it here, so it shows
        // whatever the layout defines.
        viewSwitchL.setDisplayedChild(0);

        getActivity().getIntent();
        // A missing arguments bundle throws here, before callReport runs.
        String report = getArguments().getString("report");

        getActivity();
        if (getActivity() == null)
            return;
        callReport(report);
    }


    private void callReport(String report) {
        JsonReader js = new JsonReader();
        rlist = js.fetchSecurity(report);
        adapterR = new ILBA_LedgerScrip(getActivity(), rlist, listViewL);
        listViewL.setAdapter(adapterR);
        // Child 1 holds the list, and it is shown only after the adapter has been attached.
        viewSwitchL.setDisplayedChild(1);
    }


    private void addToRequestQueue(final Request<?> req) {
        req.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }


    private void notifyAdapter() {
    }


    @Override
    public void onColClick(int column, boolean false_true) {

    }


}
