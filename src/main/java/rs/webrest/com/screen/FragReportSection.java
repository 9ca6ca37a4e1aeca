/*
 * Shows, in a vertical list, the reports from the arguments whose category matches one section,
 * and opens a details screen when one is tapped. onCreateView inflates the layout and binds the
 * view fields with ButterKnife. onActivityCreated reads the section name and the full list from
 * the arguments, then init and filldata filter and display them. onDestroyView releases the
 * bindings. Taps arrive through the adapter's OnClickerR callback, which this fragment implements.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import rs.webrest.com.adapter.ILBA_Reports;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.global.StatMethod;

public class FragReportSection extends Fragment  implements ILBA_Reports.OnClickerR {
    RecyclerView rvReports;
    TextView tvReports;
    ViewSwitcher vsReports;
    Unbinder unbinder;
    /**
     * Used only when no arguments bundle is supplied; filldata compares it, ignoring case, with
     * each report's category.
     */
    private String section="ALL";
    private List<GetSetRPReport> listAll, listSec;
    private ILBA_Reports adapReports;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_section, null);
        // Fills rvReports, tvReports and vsReports from the inflated view; the returned Unbinder
        // clears them in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            section = bundle.getString("section");
            // The arguments carry two keys: "section" with the category name and "list" with the
            // serializable list of every report.
            listAll = (List<GetSetRPReport>) bundle.getSerializable("list");
        }
        init();
    }

    private void init() {
        if(getActivity()==null)
            return;
        filldata();
    }
    private void filldata(){
        try {
            if(getActivity()==null)
                return;
            listSec = new ArrayList<>();
            // Keeps each report whose category equals section ignoring case, so section "Equity"
            // keeps "EQUITY" and "equity" but not "Equity " with a trailing space.
            for(int i=0;i<listAll.size();i++){
                GetSetRPReport model= listAll.get(i);
                String sec= model.getCategory();
                if(section.equalsIgnoreCase(sec)){
                    listSec.add(model);
                }
            }
            adapReports = new ILBA_Reports(getActivity(), listSec,this);
            rvReports.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvReports.setAdapter(adapReports);
            // Shows the ViewSwitcher's second child, the list, even when listSec is empty.
            vsReports.setDisplayedChild(1);
        } catch (Exception e) {
            // Any exception during filtering or binding goes to StatMethod.sendCrashlytics, and
            // the ViewSwitcher is not switched to the list.
            StatMethod.sendCrashlytics(e);
        }
    }
    @Override
    public void sendNewsDataR(GetSetRPReport getSetRPReport) {
        try {
            if(getActivity()==null)
                return;
            // The tapped report goes to MainReportDetails under the "object" extra.
            Intent intent = new Intent(getActivity(), MainReportDetails.class);
            intent.putExtra("object", getSetRPReport);
            startActivity(intent);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }
}
