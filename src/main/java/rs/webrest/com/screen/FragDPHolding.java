/*
 * Shows holdings in two swipeable tabs, "Normal Holding" (FragHolding) and "MTF Holding"
 * (FragMTFHolding). When the activity is created it reports the screen name, shows the
 * notification area and sets the header title, then init builds the pager. init fills a
 * ViewPagerAdapter, links the TabLayout to the ViewPager and registers PageSelector, which routes
 * page changes to onTabClick. When the view is destroyed, the header info icon is hidden again and
 * its click listener cleared, so it does not stay active for other screens.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import rs.webrest.com.adapter.ViewPagerAdapter;
import rs.webrest.com.global.StatMethod;

public class FragDPHolding extends Fragment
{
    private TabLayout tbDPHolding;
    private ViewPager vpDPHolding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dpholding, null);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The icon is found through the activity because it belongs to the shared header, not to
        // this fragment's layout.
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        StatMethod.sendScreenName(getActivity(),getString(R.string.dp_holdings));

        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

        TextView tvTitleMH = (TextView) getActivity().findViewById(R.id.tvTitleMH);
        tvTitleMH.setText(getString(R.string.dp_holdng));

        init();
    }

    private void init()
    {
        try
        {
            if(getActivity() == null){
                return;
            }

            Activity act = getActivity();

            tbDPHolding = (TabLayout) act.findViewById(R.id.tbDPHolding);
            vpDPHolding = (ViewPager) act.findViewById(R.id.vpDPHolding);

            // The child fragment manager nests the two pages in this fragment's lifecycle.
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

            tbDPHolding.setupWithViewPager(vpDPHolding);

            //Fragments added
            viewPagerAdapter.addFrag(new FragHolding(),"Normal Holding");
            viewPagerAdapter.addFrag(new FragMTFHolding(),"MTF Holding");

            PageSelector ps = new PageSelector();

            vpDPHolding.addOnPageChangeListener(ps);

            vpDPHolding.setAdapter(viewPagerAdapter);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only page selection is acted on; scroll callbacks are left empty.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onTabClick(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Sets the pager to the page just selected for positions 0 and 1; any other position does
     * nothing.
     */
    private void onTabClick(int position)
    {
        switch (position)
        {
            case 0:
                try
                {
                    vpDPHolding.setCurrentItem(0);
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
                break;

            case 1:
                try
                {
                    vpDPHolding.setCurrentItem(1);
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
