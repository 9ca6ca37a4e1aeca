/*
 * Hosts two tabs, "Call" with FragMomentumCNew and "Reports" with FragReport, in a ViewPager
 * linked to a TabLayout. onActivityCreated sets the activity header, including an info button that
 * shows help text, and resets the notification counter; init then attaches the tabs to the pager
 * and fills it. The views come from ButterKnife bindings made in onCreateView and released in
 * onDestroyView.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import rs.webrest.com.adapter.ViewPagerAdapter;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class FragResearchReports extends Fragment {

    TabLayout tlResearchReport;
    ViewPager vpResearchReport;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.research_reports, null);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.researchandcalls));
        // This screen shows the home and info icons and the notification area, and hides back and
        // overflow.
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "1.\tWhile placing order from Research screen. Product will be default selected as\n" +
                        "Equity-CNC\n" +
                        "F&O/Currency/Commodity-NRML\n" +
                        "In case client wish to trade in different product, they can change from order screen.\n" +
                        "2.\tCall notification also sent through push notification where cliet will receive message even without login, however client need to enable notification from\t\n" +
                        "Example App in device setting.";
                // StatMethod.showHelp displays this fixed help text when info is tapped.
                StatMethod.showHelp(getActivity(), msg);
            }
        });
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

        // Stores 0 in the notification counter and broadcasts the reset under the same key.
        StatMethod.saveIntPrefs(getActivity(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 0);
        getActivity().sendBroadcast(new Intent(StatVar.gcmCounter_Pref));

        init();
    }

    private void init() {
        if (getActivity() == null)
            return;
        // Linked before the adapter is set; setupWithViewPager watches for adapter changes, so the
        // tab titles appear once addTabs sets the adapter.
        tlResearchReport.setupWithViewPager(vpResearchReport);
        addTabs();
    }

    private void addTabs() {
        try {
            // The child fragment manager scopes the two tab fragments to this fragment.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            adapter.addFrag(new FragMomentumCNew(), "Call");
            adapter.addFrag(new FragReport(), "Reports");
            vpResearchReport.setAdapter(adapter);
            vpResearchReport.setCurrentItem(0);
            // With only two pages, a limit of 2 keeps both tab fragments alive when switching
            // tabs.
            vpResearchReport.setOffscreenPageLimit(2);
        } catch (Exception e) {
            // Any exception while building the tabs goes to StatMethod.sendCrashlytics.
            StatMethod.sendCrashlytics(e);
        }
    }

}
