/*
 * Shows notifications in two pager tabs, general and what's new. onActivityCreated sets up the
 * host's header, resets the stored notification counter and calls init. init attaches
 * CustomAdapter and a page listener to the pager, then asks RsrchReccoP for general messages.
 * successGenMsgs splits the reply into two lists, and showlist fills whichever tab the type field
 * names; type is set only by PageSelectorMain while the pager scrolls. CustomAdapter inflates the
 * pages, and its populate methods store the views in fields that showlist, networkError and the
 * error helpers use later, so those fields stay null until the page is built.
 */
package rs.webrest.com.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rs.webrest.com.R;
import rs.webrest.com.adapter.ILBA_GeneralNotification;
import rs.webrest.com.adapter.ILBA_WhatsNewNotification;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;

public class FragNotifications extends Fragment implements RsrchReccoP.RsrchReccoI, ILBA_GeneralNotification.OnClicker, ILBA_WhatsNewNotification.OnClickerW, SwipeRefreshLayout.OnRefreshListener {
    private ViewPager vpNotification;
    private TabLayout tlNotification;
    private RecyclerView rvWhatsnew, rvGeneral;
    private ViewSwitcher vsWhatsnew, vsGeneral;
    private TextView tvLoadWhatsnew, tvLoadGeneral;
    /**
     * type starts empty, and showlist and networkError act only on the values "General" or
     * "whatsnew".
     */
    private String TAG = "screen.FragResearch", type = "";
    private List<GetSetGenMsgs> listWhatsnew, listGeneral;
    private ILBA_WhatsNewNotification adapWhatnewNoti;
    private ILBA_GeneralNotification adapGenNoti;
    private SwipeRefreshLayout swipeView1, swipeView2;
    private RsrchReccoP rsrchReccoP;
    private LinearLayout llLHI;

    public FragNotifications() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() == null)
                return;
            // These header views are looked up in the host activity's layout; if one is missing,
            // the call throws, the catch logs it and init is skipped.
            TextView tvTitleMH = (TextView) getActivity().findViewById(R.id.tvTitleMH);
            tvTitleMH.setText(getString(R.string.notifications));
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
            vpNotification = (ViewPager) getActivity().findViewById(R.id.vpNotification);
            // The counter is stored as 0 under the key StatVar.gcmCounter_Pref, and an Intent
            // whose action is that same key is then broadcast.
            StatMethod.saveIntPrefs(getActivity(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 0);
            getActivity().sendBroadcast(new Intent(StatVar.gcmCounter_Pref));
            init();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void init() {
        try {
            if (getActivity() == null)
                return;
            // The pager is found through the activity rather than this fragment's own view.
            CustomAdapter customAdapter = new CustomAdapter(getActivity());
            vpNotification.setAdapter(customAdapter);
            vpNotification.setCurrentItem(0);
            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.tlNotification);
            slidingTabLayout.setDistributeEvenly(true);
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int arg0) {
                    return ContextCompat.getColor(getActivity(), R.color.orange);
                }
            });
            // Tabs use the R.layout.tab layout, with the title text placed in tvTabNameT.
            slidingTabLayout.setCustomTabView(R.layout.tab, R.id.tvTabNameT);
            PageSelectorMain pageSelectorMain = new PageSelectorMain();
            // onPageSelected is empty, so this call leaves type unchanged; the current tab is
            // taken only from onPageScrolled.
            pageSelectorMain.onPageSelected(0);
            vpNotification.addOnPageChangeListener(pageSelectorMain);
            slidingTabLayout.setViewPager(vpNotification);
            // The request goes out after the pager is wired, so the page view fields may or may
            // not be set by the time the reply arrives.
            callResearchCalls();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callResearchCalls() {
        try {
            // A new presenter is built on each call, including every refresh.
            rsrchReccoP = new RsrchReccoP(this, getActivity());
            rsrchReccoP.getGenMsgs();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void success(List<GetSetRsrchModel> list) {

    }

    @Override
    public void successReport(List<GetSetRPReport> list) {

    }

    @Override
    public void error() {

    }

    @Override
    public void errorR() {

    }

    @Override
    public void successGenMsgs(List<GetSetGenMsgs> genList) {
        try {
            listGeneral = new ArrayList<>();
            listWhatsnew = new ArrayList<>();
            for (int i = 0; i < genList.size(); i++) {
                GetSetGenMsgs getSetGenMsgs = genList.get(i);
                // Example: message types "Transactional", "promo" and "TRANSACTIONAL" give two
                // general entries and one what's-new entry. Any type other than Transactional, in
                // any letter case, goes to what's new, and a null type throws and is reported.
                if (getSetGenMsgs.getrMMsgType().equalsIgnoreCase("Transactional"))
                    listGeneral.add(getSetGenMsgs);
                else
                    listWhatsnew.add(getSetGenMsgs);
            }
            showlist();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void networkError() {
        try {
            // With type still empty, no message is shown.
            switch (type) {
                case "General":
                    tvLoadGeneral.setText("Please check your internet connectivity!!");
                    vsGeneral.setDisplayedChild(0);
                    break;
                case "whatsnew":
                    tvLoadWhatsnew.setText("Please check your internet connectivity!!");
                    vsWhatsnew.setDisplayedChild(0);
                    break;
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void parseError() {

    }

    private void populatewhatsnew(View view) {
        try {
            vsWhatsnew = (ViewSwitcher) view.findViewById(R.id.vsWhatsnew);
            rvWhatsnew = (RecyclerView) view.findViewById(R.id.rvWhatsnew);
            tvLoadWhatsnew = (TextView) view.findViewById(R.id.tvLoadWhatsnew);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    private void populateGeneral(View view) {
        try {
            vsGeneral = (ViewSwitcher) view.findViewById(R.id.vsGeneral);
            rvGeneral = (RecyclerView) view.findViewById(R.id.rvGeneral);
            tvLoadGeneral = (TextView) view.findViewById(R.id.tvLoadGeneral);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Fills only the tab named by type. If the lists have not arrived yet, size() throws and the
     * catch shows "Loading..." on the what's-new tab. The same happens if that tab's views are not
     * built yet.
     */
    private void showlist() {
        try {
            switch (type) {
                case "General":
                    // An empty list shows the message view instead of building an adapter.
                    if (listGeneral.size() == 0) {
                        errorG();
                        return;
                    }
                    adapGenNoti = new ILBA_GeneralNotification(getActivity(), listGeneral, this);
                    rvGeneral.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvGeneral.setAdapter(adapGenNoti);
                    // The list state hooks refresh on swipeview_noti1, found through the activity,
                    // while errorG uses swipeview_noti, so the list and the empty message each
                    // have their own swipe layout.
                    swipeView1 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeview_noti1);
                    swipeView1.setOnRefreshListener(this);
                    vsGeneral.setDisplayedChild(1);
                    break;
                case "whatsnew":
                    if (listWhatsnew.size() == 0) {
                        errorW();
                        return;
                    }
                    adapWhatnewNoti = new ILBA_WhatsNewNotification(getActivity(), listWhatsnew, this);
                    rvWhatsnew.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvWhatsnew.setAdapter(adapWhatnewNoti);
                    // swipeview_notiW1 wraps the what's-new list, and errorW and errorL use
                    // swipeview_notiW instead.
                    swipeView2 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeview_notiW1);
                    swipeView2.setOnRefreshListener(this);
                    vsWhatsnew.setDisplayedChild(1);
                    break;
            }
        } catch (Exception e1) {
            errorL();
            StatMethod.sendCrashlytics(e1);
        }
    }

    /**
     * Shows the empty message on what's new and hooks refresh on the swipe layout that wraps the
     * message view.
     */
    private void errorW() {
        try {
            tvLoadWhatsnew.setText("No notifications at the moment..");
            swipeView2 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeview_notiW);
            swipeView2.setOnRefreshListener(this);
            vsWhatsnew.setDisplayedChild(0);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Runs after a failure in showlist: it writes "Loading..." on what's new and uses the same
     * swipe layout as errorW.
     */
    private void errorL() {
        try {
            tvLoadWhatsnew.setText("Loading...");
            swipeView2 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeview_notiW);
            swipeView2.setOnRefreshListener(this);
            vsWhatsnew.setDisplayedChild(0);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    private void errorG() {
        try {
            tvLoadGeneral.setText("No notifications at the moment..");
            swipeView1 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeview_noti);
            swipeView1.setOnRefreshListener(this);
            vsGeneral.setDisplayedChild(0);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onClick(String templateURL) {
        try {
            // If no installed app handles the parsed URI, startActivity throws
            // ActivityNotFoundException, and the catch shows a one-button dialog.
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(templateURL));
            startActivity(browse);
        } catch (Exception e) {
            new StatUI(getActivity()).createOneBtnDialog(true, "Error opening link.\nPlease try again later", false).show();
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onClickW(String templateURL) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(templateURL));
            startActivity(browse);
        } catch (Exception e) {
            new StatUI(getActivity()).createOneBtnDialog(true, "Error opening link.\nPlease try again later", false).show();
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void sendNewsDataW(GetSetGenMsgs getSetGenMsgs) {
        try {
            if (getActivity() == null)
                return;

            // Both tabs open ReportDetails with the message stored under "object", so it must be
            // Parcelable or Serializable.
            Intent intent = new Intent(getActivity(), ReportDetails.class);
            intent.putExtra("object", getSetGenMsgs);
            startActivity(intent);
        } catch (Exception e1) {
            StatMethod.sendCrashlytics(e1);
        }
    }

    @Override
    public void sendNewsData(GetSetGenMsgs getSetGenMsgs) {
        try {
            if (getActivity() == null)
                return;

            Intent intent = new Intent(getActivity(), ReportDetails.class);
            intent.putExtra("object", getSetGenMsgs);
            startActivity(intent);
        } catch (Exception e1) {
            StatMethod.sendCrashlytics(e1);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Each swipe layout posts a task that runs 1000 ms later, stops its spinner and
            // requests messages again, so one pull sends two requests when both layouts are set.
            // If swipeView1 is still null, the call throws, neither task is posted, and the
            // exception is logged.
            swipeView1.postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipeView1.setRefreshing(false);
                    callResearchCalls();
                }
            }, 1000);
            swipeView2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipeView2.setRefreshing(false);
                    callResearchCalls();
                }
            }, 1000);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The pager adapter takes its page count and titles from the R.array.notification string
     * array. Position 0 builds the general page and position 1 builds the what's-new page.
     */
    private class CustomAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String[] titleArray;

        public CustomAdapter(Context con) {
            super();
            try {
                this.context = con;
                // If this throws, titleArray stays null and getCount throws later when the pager
                // asks for the count.
                titleArray = context.getResources().getStringArray(R.array.notification);
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.general_noti, container, false);
                        populateGeneral(view);
                        break;

                    case 1:
                        view = inflater.inflate(R.layout.whatsnew_noti, container, false);
                        populatewhatsnew(view);
                        break;
                }
                // Any position above 1, which occurs only if the array holds more titles, gets the
                // no_data_pager layout.
                if (null == view)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                // The page view is added to the container and returned as its own key, and
                // isViewFromObject compares against that key.
                container.addView(view);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page's view fields in the fragment are not cleared, so they still point
            // at the detached views.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Derives type from the position given to onPageScrolled and redraws that tab on every scroll
     * callback. During a swipe between pages 0 and 1, position is the left page, so type stays
     * "General" until the second page is fully in place.
     */
    public class PageSelectorMain implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                switch (position) {
                    case 0:
                        type = "General";
                        break;
                    case 1:
                        type = "whatsnew";
                        break;

                }
                // showlist builds a new adapter each time it fills a list, so each scroll callback
                // rebuilds the current tab's adapter.
                showlist();
            } catch (Exception e) {
                try {
                    StatMethod.sendCrashlytics(e);
                } catch (Exception e1) {
                    StatMethod.sendCrashlytics(e1);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }
    }

}
