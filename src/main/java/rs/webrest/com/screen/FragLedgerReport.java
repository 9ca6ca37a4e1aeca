/*
 * Shows a ledger report built from the JSON string passed in the fragment's "report" argument.
 * JsonReader.fetchReport parses that string into GetSetLedReport rows, and ILBA_LedgerR binds them
 * to a list. onActivityCreated sets up the host activity's shared header (title, hidden icons,
 * back and help handlers) and then calls init. init finds the list and switcher, shows child 0
 * with an empty-data message and passes the argument to callReport, which fills the list and shows
 * child 1. Each step catches its exceptions and logs them to Crashlytics, so a failure leaves the
 * empty-data message on screen.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import rs.webrest.com.adapter.ILBA_LedgerR;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.getset.GetSetLedReport;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

public class FragLedgerReport extends Fragment implements OnClickInterface {
    private String TAG = "screen.FragLedger";
    private ArrayList<GetSetLedReport> rlist;

    private ListView listViewL;
    private ViewSwitcher viewSwitchL;
    private TextView tvLoad1L;
    private ILBA_LedgerR adapterR;
    private Dialog dialogLoad;

    public FragLedgerReport() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing a null root means no parent is used to resolve the layout root's layout_*
        // attributes; the fragment manager attaches the returned view to its container.
        View view = inflater.inflate(R.layout.ledgerreport, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ivInfoMH belongs to the activity's header, not to this fragment's view, so its handler
        // is removed here to stop taps from reaching a fragment whose views are gone.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null)
                return;
            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText("Ledger Report");

            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            // The info icon is hidden here, so the help listener attached below can only fire
            // while some other state makes it visible.
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);

            // The null checks inside the click handlers cover clicks that arrive after the
            // fragment has been detached from its activity.
            getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (getActivity() == null)
                            return;
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (getActivity() == null)
                            return;
                        String msg = getString(R.string.help_postion);
                        StatMethod.showHelp(getActivity(), msg);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            init();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void init() {
        try {
            if (getActivity() == null)
                return;
            listViewL = (ListView) getActivity().findViewById(R.id.listView1L);
            viewSwitchL = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitchL);
            tvLoad1L = (TextView) getActivity().findViewById(R.id.tvLoad1L);
            // The empty-data text is set and child 0 shown before loading, so any exception below
            // leaves this message visible instead of an empty list.
            tvLoad1L.setText(getString(R.string.looks_like_no_data));
            viewSwitchL.setDisplayedChild(0);

            getActivity().getIntent();
            // A missing arguments bundle throws here; the catch at the end of init logs it and
            // child 0 stays shown.
            String report = getArguments().getString("report");

            getActivity();
            if (getActivity() == null)
                return;

            callReport(report);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    private void callReport(String report) {
        try {
            JsonReader js = new JsonReader();
            // If parsing throws, the adapter is never set and the switch to child 1 is skipped, so
            // the empty-data message set in init remains.
            rlist = js.fetchReport(report);
            adapterR = new ILBA_LedgerR(getActivity(), rlist, listViewL);
            listViewL.setAdapter(adapterR);
            // Child 1 holds the list, and it is shown only after the adapter is attached.
            viewSwitchL.setDisplayedChild(1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    private void addToRequestQueue(final Request<?> req) {
        req.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }

    @Override
    public void onColClick(int column, boolean false_true) {

    }
}
