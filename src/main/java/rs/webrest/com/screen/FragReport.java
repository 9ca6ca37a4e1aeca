/*
 * Shows research reports on four tabbed pages: equity, F&O, commodity and currency. init puts
 * CustomAdapter on a ViewPager, links the tabs and starts a report fetch through RsrchReccoP,
 * which is given this fragment as its RsrchReccoI callback. successReport sorts the results into
 * four category lists and calls showList. CustomAdapter stores each page's views in numbered
 * fields, and PageSelectorMain points assType and the "current" view fields at the page being
 * scrolled. showList then fills that page's RecyclerView from the matching list. Tapping a row
 * comes back through sendNewsDataR, which opens the details screen.
 */
package rs.webrest.com.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.com.adapter.ILBA_Reports;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.global.StatMethod;

public class FragReport extends Fragment implements RsrchReccoP.RsrchReccoI, ILBA_Reports.OnClickerR {

    TabLayout tabReport;
    ViewPager vpReport;
    Unbinder unbinder;
    TextView tvLoad;
    ViewSwitcher vsReport;

    private RsrchReccoP rsrchReccoP;
    /**
     * Names the category showList draws. PageSelectorMain sets it to "Equity", "FNO", "Commodity"
     * or "Currency", and showList compares it in lower case.
     */
    private String assType = "Equity";

    /**
     * These point at the views of the page currently shown, and showList and error write through
     * them. They stay null until a page is scrolled to or filled.
     */
    private RecyclerView rvResearch = null;
    private ViewSwitcher vsResearch = null;
    private TextView tvLoadRes = null;

    /**
     * Per-page views numbered 0 to 3 in tab order (equity, F&O, commodity, currency), set when
     * CustomAdapter inflates each page.
     */
    private TextView tvloadSS0, tvloadSS1, tvloadSS2, tvloadSS3;
    private RecyclerView rvSearchSS0, rvSearchSS1, rvSearchSS2, rvSearchSS3;
    private ViewSwitcher viewSwitchLoad0, viewSwitchLoad1, viewSwitchLoad2, viewSwitchLoad3;

    /**
     * Per-category report lists. They are created only in successReport and are null until the
     * first result arrives.
     */
    private List<GetSetRPReport> listEquity, listFNO, listComm, listCurr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * The report fetch starts last, after the pager, its adapter and its page listener exist to
     * receive and show the result. Any exception is reported rather than ending the screen.
     */
    private void init(){
        try {
            if(getActivity() == null)
                return;
            CustomAdapter adapter = new CustomAdapter(getActivity());
            vpReport.setAdapter(adapter);
            vpReport.setCurrentItem(0);

            PageSelectorMain psp = new PageSelectorMain();
            psp.onPageSelected(0);

            vpReport.addOnPageChangeListener(psp);
            tabReport.setupWithViewPager(vpReport);
            rsrchReccoP = new RsrchReccoP(this, getActivity());
            rsrchReccoP.getReport();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(unbinder != null) unbinder.unbind();
    }

    private boolean ifVisisble(){
        if(getActivity() == null)
            return true;
        return !isVisible();
    }

    @Override
    public void networkError() {
        tvLoad.setText("Please check your internet connectivity!!");
        vsReport.setDisplayedChild(1);
        tvLoad.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_ft_bg));
    }

    @Override
    public void error() {
        // Writes into whichever page tvLoadRes and vsResearch point at. showList calls this before
        // it reassigns those fields, so the message lands on the page PageSelectorMain last chose.
        // Child 0 is the message and child 1 the list.
        tvLoadRes.setText("No Reports at the moment!!");
        vsResearch.setDisplayedChild(0);
    }

    /**
     * Left empty, because this screen reacts only to report results and to the two error callbacks
     * above.
     */
    @Override
    public void success(List<GetSetRsrchModel> getSetRsrchModels) {

    }

    @Override
    public void errorR() {

    }

    @Override
    public void parseError() {

    }

    @Override
    public void successGenMsgs(List<GetSetGenMsgs> genMsgs) {

    }

    /**
     * Each result rebuilds all four lists from scratch, so a later result replaces the earlier
     * one. Matching ignores case, and any category other than Equity, EQ-F&O or Commodity goes to
     * currency. A null category throws, the catch reports it and showList is not reached.
     */
    @Override
    public void successReport(List<GetSetRPReport> getSetRsrchModels) {
        try{
            listEquity = new ArrayList<>();
            listFNO = new ArrayList<>();
            listComm = new ArrayList<>();
            listCurr = new ArrayList<>();

            for (int i = 0; i < getSetRsrchModels.size(); i++) {
                GetSetRPReport ws = getSetRsrchModels.get(i);
                String category = ws.getCategory();

                if (category.equalsIgnoreCase("Equity"))
                    listEquity.add(ws);
                else if (category.equalsIgnoreCase("EQ-F&O"))
                    listFNO.add(ws);
                else if (category.equalsIgnoreCase("Commodity"))
                    listComm.add(ws);
                else{
                    listCurr.add(ws);
                }
            }
            // Draws only the page named by assType. The other pages are filled when scrolling to
            // them calls showList again.
            showList();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * All four pages inflate the same report_section layout, so each populate method looks up the
     * same ids and differs only in which numbered fields it fills.
     */
    private void populateCurrency(View view){
        tvloadSS3 = (TextView)view.findViewById(R.id.tvReports);
        rvSearchSS3 = (RecyclerView)view.findViewById(R.id.rvReports);
        viewSwitchLoad3 = (ViewSwitcher)view.findViewById(R.id.vsReports);
    }

    private void populateCommodity(View view){
        tvloadSS2 = (TextView)view.findViewById(R.id.tvReports);
        rvSearchSS2 = (RecyclerView)view.findViewById(R.id.rvReports);
        viewSwitchLoad2 = (ViewSwitcher)view.findViewById(R.id.vsReports);
    }

    private void populateFNO(View view){
        tvloadSS1 = (TextView)view.findViewById(R.id.tvReports);
        rvSearchSS1 = (RecyclerView)view.findViewById(R.id.rvReports);
        viewSwitchLoad1 = (ViewSwitcher)view.findViewById(R.id.vsReports);
    }

    private void populateEquity(View view){
        tvloadSS0 = (TextView)view.findViewById(R.id.tvReports);
        rvSearchSS0 = (RecyclerView)view.findViewById(R.id.rvReports);
        viewSwitchLoad0 = (ViewSwitcher)view.findViewById(R.id.vsReports);
    }

    private ILBA_Reports adapReports;

    /**
     * ILBA_Reports calls this when a row is clicked. The report travels as the "object" extra,
     * which means GetSetRPReport must be Serializable or Parcelable for putExtra to accept it.
     */
    @Override
    public void sendNewsDataR(GetSetRPReport news) {
        try {
            if(getActivity() == null){
                return;
            }
            Intent i = new Intent(getActivity(), MainReportDetails.class);
            i.putExtra("object", news);
            startActivity(i);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Page titles and the page count come from the ResearchReport string array. Positions 0 to 3
     * get report pages, and any later position gets the no_data_pager layout.
     */
    private class CustomAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String[] titleArray;

        public CustomAdapter(Context context) {
            try {
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.ResearchReport);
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

        /**
         * The view itself is the page key: isViewFromObject compares it by identity and
         * destroyItem removes it. If inflating or adding throws, the catch reports it and the view
         * built so far is returned, possibly null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            try {
                switch (position) {
                    case 0:// Equity
                        layout = inflater.inflate(R.layout.report_section, container, false);
                        populateEquity(layout);
                        break;
                    case 1:// F&O
                        layout = inflater.inflate(R.layout.report_section, container, false);
                        populateFNO(layout);
                        break;
                    case 2:// Commodity
                        layout = inflater.inflate(R.layout.report_section, container, false);
                        populateCommodity(layout);
                        break;
                    case 3:// Currency
                        layout = inflater.inflate(R.layout.report_section, container, false);
                        populateCurrency(layout);
                        break;
                }
                if (layout == null) {
                    layout = inflater.inflate(R.layout.no_data_pager, container, false);
                }
                container.addView(layout);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * The work happens in onPageScrolled, which the pager calls repeatedly while a drag or settle
     * is under way. Its position is the leftmost page visible, so while moving between two pages
     * the left one's views become current. showList then rebuilds that page on every scroll
     * callback.
     */
    public class PageSelectorMain implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                switch (position) {
                    case 0:// Equity
                        assType = "Equity";
                        rvResearch = rvSearchSS0;
                        vsResearch = viewSwitchLoad0;
                        tvLoadRes = tvloadSS0;
                        break;
                    case 1:// F&O
                        assType = "FNO";
                        rvResearch = rvSearchSS1;
                        vsResearch = viewSwitchLoad1;
                        tvLoadRes = tvloadSS1;
                        break;
                    case 2:// Commodity
                        assType = "Commodity";
                        rvResearch = rvSearchSS2;
                        vsResearch = viewSwitchLoad2;
                        tvLoadRes = tvloadSS2;
                        break;
                    case 3:// Currency
                        assType = "Currency";
                        rvResearch = rvSearchSS3;
                        vsResearch = viewSwitchLoad3;
                        tvLoadRes = tvloadSS3;
                        break;
                }
                showList();
            } catch (Exception e) {
                try {
                    StatMethod.sendCrashlytics(e);
                } catch (Exception e1) {
                    StatMethod.sendCrashlytics(e1);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Copies the chosen category into a new list, binds it through a fresh ILBA_Reports adapter
     * with this fragment as the click target, and shows child 1. An empty category calls error
     * instead. While the category lists are still null, the size check throws and the catch
     * reports it, so nothing is drawn until successReport has run.
     */
    private void showList() {
        try {
            ArrayList<GetSetRPReport> list = new ArrayList<GetSetRPReport>();
            switch (assType.toLowerCase()) {
                case "equity":
                    if (listEquity.size() == 0) {
                        error();
                        return;
                    } else {
                        // Re-pointing the current fields here keeps them matched to assType, even
                        // when showList runs from successReport rather than from a scroll.
                        rvResearch = rvSearchSS0;
                        vsResearch = viewSwitchLoad0;
                        tvLoadRes = tvloadSS0;
                        list.addAll(listEquity);
                    }
                    break;
                case "fno":
                    if (listFNO.size() == 0) {
                        error();
                        return;
                    } else {
                        rvResearch = rvSearchSS1;
                        vsResearch = viewSwitchLoad1;
                        tvLoadRes = tvloadSS1;
                        list.addAll(listFNO);
                    }
                    break;
                case "commodity":
                    if (listComm.size() == 0) {
                        error();
                        return;
                    } else {
                        rvResearch = rvSearchSS2;
                        vsResearch = viewSwitchLoad2;
                        tvLoadRes = tvloadSS2;
                        list.addAll(listComm);
                    }
                    break;
                case "currency":
                    if (listCurr.size() == 0) {
                        error();
                        return;
                    } else {
                        rvResearch = rvSearchSS3;
                        vsResearch = viewSwitchLoad3;
                        tvLoadRes = tvloadSS3;
                        list.addAll(listCurr);
                    }
                    break;
            }
            adapReports = new ILBA_Reports(getActivity(), list, this);
            rvResearch.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvResearch.setAdapter(adapReports);
            vsResearch.setDisplayedChild(1);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Orders reports by creation time without changing the report objects. Each report gets a
     * GetSetSort holding a millisecond key and the report's original index, SortArrayList sorts
     * those entries, and the reports are then collected by index in that order. A null list yields
     * an empty list.
     */
    public ArrayList<GetSetRPReport> sortDate(List<GetSetRPReport> list){
        ArrayList<GetSetRPReport> sortedList = new ArrayList<>();
        if(list != null){
            SortArrayList sortPeriod = new SortArrayList();
            // Keeps the last formatted date across entries
            String wsPeriod = "";

            for(int i=0; i<list.size(); i++){
                GetSetRPReport ws = list.get(i);
                GetSetSort sort = new GetSetSort();
                try {
                    String createDate = ws.getCreateddate();

                    // A date of "-" gets key 0. Any other value is turned into epoch milliseconds
                    // below.
                    if(createDate.equalsIgnoreCase("-")){
                        sort.setlValue(0);
                    } else {
                        // A value containing "T" is split into a date part and a time part,
                        // rejoined with a space and parsed as yyyy-MM-dd H:mm:ss. It is then
                        // reformatted into wsPeriod as dd-MMM-yyyy, two spaces, H:mm:ss, and a
                        // parse failure here is logged and rethrown to the outer catch.
                        if(createDate.contains("T")){
                            String[] d = createDate.split("T");
                            String[] t = d[1].split(":");

                            try {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                                Date date = formatter.parse(d[0] + " " + d[1]);
                                SimpleDateFormat newFormat = new SimpleDateFormat("dd-MMM-yyyy  H:mm:ss");
                                String finalPeriod = newFormat.format(date);

                                wsPeriod = finalPeriod;
                            } catch (final Exception e) {
                                Crashlytics.logException(e);
                                throw e;
                            }
                        }

                        // The key is always parsed from wsPeriod, so a value without "T" reuses
                        // the previous dated entry's time. If no earlier entry had one, parsing
                        // fails, the outer catch reports it and this entry's key is not set here.
                        // This pattern must match the one used for formatting above, including the
                        // double space.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy  H:mm:ss");
                        String dateInString = wsPeriod;
                        Date date = formatter.parse(dateInString);

                        sort.setlValue(date.getTime());
                    }

                }catch (Exception e){
                    StatMethod.sendCrashlytics(e);
                }

                // Entries whose date failed are still added with their index, so every report is
                // still passed to the sort.
                sort.setIndex(i);
                sortPeriod.add(sort);
            }

            // The entries are sorted twice on the same key, and the rebuild loop below reads the
            // result of the second call, sort(1, false).
            sortPeriod = sortPeriod.sort(1, true);

            sortPeriod = sortPeriod.sort(1, false);

            ArrayList<GetSetRPReport> newNews = new ArrayList<>();

            for(int i=0; i<sortPeriod.size(); i++){
                int index = sortPeriod.get(i).getIndex();
                newNews.add(list.get(index));
            }

            sortedList.clear();
            sortedList.addAll(newNews);
        }

        return sortedList;
    }
}
