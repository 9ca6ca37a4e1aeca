package rs.webrest.com.screen;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.crashlytics.android.Crashlytics;

/**
 * Activity whose quote screen is split into pager pages. Each adapter below maps page positions to
 * a layout and the method that fills it, and PageSelector reports the selected position.
 */
public class SnapQuote extends Activity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener {
    private View view;

    /**
     * Pager whose page count is set by the length of the quote_bse_titles array, so every position
     * has a title.
     */
    private class CustomBSEAdapter extends PagerAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private int count = 3;
        private String[] titleArray;

        /**
         * The count argument is not used, because the count always comes from the titles. Any
         * failure is logged to Crashlytics and leaves count at 3.
         */
        public CustomBSEAdapter(Context context, int count) {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_bse_titles);
                inflater = LayoutInflater.from(context);
                this.count = titleArray.length;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Positions without a case keep view null and fall through to the no-data layout.
            View view = null;
            try {
                switch ((position))
                {
                case 0:
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.snapquote_fundamental, container, false);
                    // The return value is not used here, so this page always shows the inflated
                    // layout.
                    SnapQuote.this.populateFundamental(view);
                    break;
                }
                // A populate method that returns null gets the no-data layout instead, so the
                // container is never asked to add null.
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key is the view, so removing the object removes the page.
            container.removeView((View) object);
        }
    }

    /**
     * Same scheme as CustomBSEAdapter, with five cases and titles from quote_mcx_titles.
     */
    private class CustomMCXAdapter extends PagerAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private int count = 5;
        private String[] titleArray;

        /**
         * The count argument is not used, because the count always comes from the titles. If the
         * lookup throws, count stays at 5.
         */
        public CustomMCXAdapter(Context context, int count) {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_mcx_titles);
                inflater = LayoutInflater.from(context);
                this.count = titleArray.length;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0://MBP
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                    break;
                case 1://Future
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    SnapQuote.this.callFutData(view);
                    break;
                case 2://RNS
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                    break;
                case 3://H/L
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                    break;
                case 4://Info
                    view = inflater.inflate(R.layout.snapquote_info, container, false);
                    view = SnapQuote.this.populateInfo(view);
                    break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    /**
     * Pager without titles, so its length comes straight from the constructor count. Positions 6
     * and above show the no-data layout.
     */
    private class CustomOptAdapter extends PagerAdapter
    {
        Context context;
        LayoutInflater inflater;
        int count = 6;

        public CustomOptAdapter(Context context, int count) {
            try{
                this.context = context;
                inflater = LayoutInflater.from(context);
                this.count = count;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0://MBP
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);
                break;
                case 1://Future
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    SnapQuote.this.callFutData(view);
                break;
                case 2://RNS
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                break;
                case 3://Option Chain
                    view = inflater.inflate(R.layout.snapquote_optn_chain, container, false);
                    SnapQuote.this.callOptnData(view, "1");
                break;
                case 4://PCR
                    view = inflater.inflate(R.layout.snapquote_pcr, container, false);
                    SnapQuote.this.callPutCallRatio(view);
                break;
                case 5://5DD
                    view = inflater.inflate(R.layout.snapquote_fivedd, container, false);
                    SnapQuote.this.callGetDelivery(view);
                break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        /**
         * Only the futures page (1) and the option chain page (3) get extra teardown. These case
         * numbers must match their positions in instantiateItem, or the wrong page's timer and
         * receiver are stopped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            try {
                container.removeView((View) object);
                switch (position)
                {
                    case 1:
                        killFutTimer();
                        unRegFutRcvr();
                    break;
                    case 3:
                        killOptTimer();
                        unRegOptnRcvr();
                    break;
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }
    }

    /**
     * Full eight-page pager. Titles are indexed by position, so the count passed in must not
     * exceed the length of quote_titles.
     */
    private class CustomAdapter extends PagerAdapter
    {
        private Context context;
        private int count = 8;
        private String[] titleArray;
        private LayoutInflater inflater;

        /**
         * Unlike the BSE and MCX adapters, this one uses the count argument as given.
         */
        public CustomAdapter(Context context, int count)
        {
            try{
                this.context = context;
                titleArray = context.getResources().getStringArray(R.array.quote_titles);
                inflater = LayoutInflater.from(context);
                this.count = count;
            }catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titleArray[position];
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try {
                switch ((position))
                {
                case 0:     //Market By Price
                    view = inflater.inflate(R.layout.snapquote_mbp, container, false);
                    view = SnapQuote.this.populateMBP(view);

                    break;

                case 1:     //Future Tab
                    view = inflater.inflate(R.layout.snapquote_future, container, false);
                    SnapQuote.this.callFutData(view);
                break;

                case 2:     //Recent News
                    view = inflater.inflate(R.layout.snapquote_rns, container, false);
                    view = SnapQuote.this.populateRNS(view);
                break;

                case 3:     //High / Low Tab
                    view = inflater.inflate(R.layout.snapquote_hl1, container, false);
                    view = SnapQuote.this.populateHighLow(view);
                break;

                case 4:     //Option Chain
                    view = inflater.inflate(R.layout.snapquote_optn_chain, container, false);
                    SnapQuote.this.callOptnData(view, "1");
                break;

                case 5:
                    view = inflater.inflate(R.layout.snapquote_pcr, container, false);
                    SnapQuote.this.callPutCallRatio(view);
                break;

                case 6:
                    view = inflater.inflate(R.layout.snapquote_fivedd, container, false);
                    SnapQuote.this.callGetDelivery(view);
                break;

                case 7:
                    view = inflater.inflate(R.layout.snapquote_fundamental, container, false);
                    SnapQuote.this.populateFundamental(view);
                break;
                }
                if(view == null)
                    view = inflater.inflate(R.layout.no_data_pager, container, false);
                container.addView(view);
            } catch (Exception e){Crashlytics.logException(e);}
            return view;
        }

        /**
         * Futures is at 1 and the option chain at 4 in this adapter, which is different from
         * CustomOptAdapter. Keep these cases in step with instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Exceptions are logged, so a failed teardown does not crash the pager.
            try {
                container.removeView((View) object);
                switch (position)
                {
                case 1:
                    killFutTimer();
                    unRegFutRcvr();
                    break;
                case 4:
                    killOptTimer();
                    unRegOptnRcvr();
                    break;
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }

    /**
     * Reports the selected page. The names follow the page order of CustomAdapter, and position 7
     * and above send no name.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position)
        {
            try {
                // Runs before the name is sent, so the tab state changes even if sending a name
                // throws.
                SnapQuote.this.onTabClick(position);
                switch (position)
                {
                    case 0:
                    SnapQuote.this.callSendName("Quotes.Depth");
                    break;
                    case 1:
                    SnapQuote.this.callSendName("Quotes.Futures");
                    break;
                    case 2:
                    SnapQuote.this.callSendName("Quotes.RS");
                    break;
                    case 3:
                    SnapQuote.this.callSendName("Quotes.HighLow");
                    break;
                    case 4:
                    SnapQuote.this.callSendName("Quotes.OptionChain");
                    break;
                    case 5:
                    SnapQuote.this.callSendName("Quotes.PutCall");
                    break;
                    case 6:
                    SnapQuote.this.callSendName("Quotes.5DayDelivery");
                    break;
                    default:
                }
            } catch (Exception e){Crashlytics.logException(e);}
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
