/*
 * Analytics hub built on a pager with a sliding tab strip. Page 0 lists strategy entries and page
 * 1 lists market scan entries. Tapping an entry replaces flFrameMain with the matching analytics
 * fragment on the back stack. Tab titles come from the Analytics string array, and users whose
 * StatVar.userType is not "C" lose the last two. The int argument "pos" chooses the page that is
 * selected first.
 */
package rs.webrest.com.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;

import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

@SuppressLint("SetTextI18n")
public class FragStratScans extends Fragment implements View.OnClickListener {
    /**
     * The pager is shared between init, which sets it up, and onTabClick, which selects pages.
     */
    private ViewPager viewPager2;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.strat_scan, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.analytics));
        getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

        init();
    }

    private void init() {
        if (getActivity() == null)
            return;

        Activity activity = getActivity();

        activity.findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        activity.findViewById(R.id.ivBackMH).setVisibility(View.GONE);
        activity.findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

        // The caller must supply an int under "pos"; a missing bundle or key makes this unboxing
        // cast throw a NullPointerException. ViewPager clamps an out-of-range value to the first
        // or last page.
        int item = (int) getArguments().get("pos");

        viewPager2 = activity.findViewById(R.id.viewPagerA1);
        // The adapter is built with the activity as its context, so its title array, and with it
        // the page count, is fixed when init runs.
        CustomAdapter adapter = new CustomAdapter(getActivity());

        viewPager2.setAdapter(adapter);
        // Keeps one page on each side alive, so with two pages both stay inflated.
        viewPager2.setOffscreenPageLimit(1);
        // The start page is set only after the adapter is attached, because before that the pager
        // has no pages to select.
        viewPager2.setCurrentItem(item);

        SlidingTabLayout stl2 = activity.findViewById(R.id.pagerStripA1);

        stl2.setDistributeEvenly(true);

        // The indicator colour does not depend on the position, so every tab gets the same orange.
        stl2.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(activity, R.color.orange1);
            }
        });

        // Each tab is inflated from the tab1 layout, and its title goes into tvTabNameT1.
        stl2.setCustomTabView(R.layout.tab1, R.id.tvTabNameT1);
        stl2.setViewPager(viewPager2);

        PageSelector pageSelector2 = new PageSelector();
        // On each page change the listener calls onTabClick, which sets the current item to the
        // page just selected.
        viewPager2.addOnPageChangeListener(pageSelector2);
    }

    private void onTabClick(int position) {

        // position comes from onPageSelected, so the pager is moved to the page it already shows.
        viewPager2.setCurrentItem(position);
    }

    /**
     * Wires the five strategy rows to this fragment's onClick and returns the same view.
     */
    private View populateStrategies(View view) {
        // Each row's click goes to onClick, which opens the fragment that matches the row id.
        view.findViewById(R.id.llBullSS).setOnClickListener(this);

        view.findViewById(R.id.llNeutSS).setOnClickListener(this);

        view.findViewById(R.id.llBearSS).setOnClickListener(this);

        view.findViewById(R.id.llIVScanSS).setOnClickListener(this);

        view.findViewById(R.id.llIndSS).setOnClickListener(this);

        return view;
    }

    /**
     * Registers this fragment as the click listener on the eight market scan rows and returns the
     * same view to instantiateItem.
     */
    private View populateMktscan(View view) {
        view.findViewById(R.id.llRiseFallSS).setOnClickListener(this);

        view.findViewById(R.id.llVolumeSS).setOnClickListener(this);

        view.findViewById(R.id.llStrongWeakSS).setOnClickListener(this);

        view.findViewById(R.id.llCirBreakSS).setOnClickListener(this);

        view.findViewById(R.id.llHighLowSS).setOnClickListener(this);

        view.findViewById(R.id.llSpreadSS).setOnClickListener(this);

        view.findViewById(R.id.llRnSSS).setOnClickListener(this);

        view.findViewById(R.id.llOpenHLSS).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any keyboard left open by an analytics screen the user has come back from.
        StatMethod.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Any exception during navigation is logged instead of crashing.
        try {
            if (getActivity() == null)
                return;

            // Each case replaces flFrameMain with a new fragment on the back stack and runs the
            // transaction at once, so the back key returns to this hub.
            switch (v.getId()) {
                case R.id.llIndSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragIndexAnalytics()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llBullSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragBullish()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llNeutSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragNeutral()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llBearSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragBearish()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llIVScanSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragDelta()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llRiseFallSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragRiseFall()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llVolumeSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragUnusualPotential()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llStrongWeakSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragLongShortBuiltUp()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llCirBreakSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragCircuitBreakers()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llHighLowSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragHighLow()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llSpreadSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragSpreadChanges()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llRnSSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragResistanceSupport()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;

                case R.id.llOpenHLSS:
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragOpenVsHighLow()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only onPageSelected does anything: it passes the selected page to onTabClick. The scroll
     * callbacks are left empty.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            onTabClick(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Pager adapter whose page count equals the number of tab titles. Positions 0 and 1 get real
     * layouts, and every later position gets a placeholder.
     */
    private class CustomAdapter extends PagerAdapter {
        private Context context;
        private String[] titleArray;
        private LayoutInflater inflater;

        public CustomAdapter(Context context) {
            this.context = context;
            // The title array sets both the tab labels and getCount.
            this.titleArray = context.getResources().getStringArray(R.array.Analytics);

            this.inflater = LayoutInflater.from(context);

            // only "C" users see the last two tabs
            if(!StatVar.userType.equals("C")) {
                int len = this.titleArray.length;
                // For example, a four-title array becomes two titles, so only the strategies and
                // market scan pages remain. An array with fewer than two entries would make copyOf
                // throw for a negative length.
                this.titleArray = Arrays.copyOf(this.titleArray, len - 2);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below getCount, so it stays inside the array.
            return titleArray[position];
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rv = null;

            // The layouts are inflated with attachToRoot false so that the view is added exactly
            // once, by addView below.
            switch (position) {
                case 0:
                    rv = inflater.inflate(R.layout.strategies, container, false);
                    rv = populateStrategies(rv);
                    break;

                case 1:
                    rv = inflater.inflate(R.layout.marketscan, container, false);
                    rv = populateMktscan(rv);
                    break;
            }

            // Every position past 1, such as the two extra tabs that "C" users see, shows the
            // no-data layout.
            if (rv == null)
                rv = inflater.inflate(R.layout.no_data_pager, container, false);

            // The page view has to be added to the container and also returned, because
            // isViewFromObject matches pages by identity with this object.
            container.addView(rv);

            return rv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so removing it here undoes
            // that addView.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
