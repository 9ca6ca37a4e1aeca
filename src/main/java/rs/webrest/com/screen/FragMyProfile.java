/*
 * Shows the logged-in client's profile as six swipeable tabs, most of them filled from a
 * back-office web service. onActivityCreated sets up the host activity's header and calls
 * callGetToken. That method shows a loading dialog, stores a back-office token in the static
 * StatVar.bOfficeToken, and then calls init, which attaches the pager adapter whether or not the
 * token arrived. When the pager builds a page, the adapter inflates that tab's layout and a
 * populate method binds its TextViews into fields and sends the matching GET request; the response
 * handler parses ResultData and writes the first record into those same fields. Every request is
 * tagged with TAG so that onDestroy can cancel any still in flight.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.getset.GetSetBankD;
import rs.webrest.com.getset.GetSetDetailsP;
import rs.webrest.com.getset.GetSetDpAccD;
import rs.webrest.com.getset.GetSetTrD;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.JsonReader;

public class FragMyProfile extends Fragment {

    /**
     * Found in init through the activity rather than through the fragment's root view, so it can
     * only be looked up after this fragment's layout is in the activity's hierarchy.
     */
    private ViewPager pager;
    /**
     * TAG is also the Volley request tag used by addToRequestQueue and by cancelAll in onDestroy.
     * userID is appended to every client-data URL. mtfStatus is written by successP and read by
     * successTr, so it crosses from the personal tab to the trade tab.
     */
    private String TAG = "screen.FragMyProfile", userID, mtfStatus;
    /**
     * Each group is bound by its tab's populate method when the pager builds that page, and stays
     * null until then; response callbacks write into whichever views are bound when they arrive.
     */
    private TextView tvAccNameP, tvLandlineP1, tvLandlineP2, tvGenderP, tvDobP, tvBranchT,
            tvBankName, tvBankAccNo, tvIfscC, tvBrokerNameB, tvAccIDP, tvAddP, tvEmailP, tvMobileP,
            tvPanP, tvAadharP, tvConcerBr, tvEmailIdBr, tvMobileBr, tvAddBr, tvLastLoginB,
            tvClientT, tvSubBrokerT, tvMtfT, tvAccNoDp, tvPoaStatusDp, tvLedgerDp, tvAmountDp,
            tvDueDateDp, tvJointHolderDp1, tvJointHolderDp2, tvJointHolderDp3, tvNomineeDp1,
            tvNomineeDp2, tvNomineeDp3;
    /**
     * Ten slots each, filled by populateTrade and indexed by position in the segment and status
     * lists that successTr receives.
     */
    private TextView[] tvSegmentT, tvEcnStatusT;
    private CustomAdapter iAdapter;

    /**
     * Each of these four lists is replaced by every response of its service, and only element 0 is
     * ever displayed.
     */
    private ArrayList<GetSetTrD> trlist;
    private ArrayList<GetSetDetailsP> plist;
    private ArrayList<GetSetBankD> blist;
    private ArrayList<GetSetDpAccD> dplist;

    /**
     * Shown by callGetToken; dismissed when the token request ends, or in onDestroy if it is still
     * showing.
     */
    private Dialog dialog;

    /**
     * Inflates with a null parent, so the layout params declared on the XML root are not resolved
     * against the container. The login ID is read here, before onActivityCreated starts any
     * request that needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.myprofile, null);

        // Read through StatMethod.getStrPref with StatVar.loginID_Pref as both arguments; the
        // result goes into every client URL built later.
        userID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        return root;
    }

    /**
     * The title bar belongs to the host activity, so its views are reached with
     * getActivity().findViewById. Overflow, notification, back and info are hidden and the two
     * home icons are shown. The token request comes last because init, which it triggers, needs
     * this fragment's view to be in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) return;

        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.myprofile));
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
        callGetToken();
    }

    /**
     * Dismissing the dialog first keeps it from outliving the activity's window. Cancelling by TAG
     * drops pending requests so their callbacks do not write into views that are going away. The
     * info icon loses its listener and is hidden again. Any failure here is logged, not thrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // The header views and the request queue are both reached through the activity, so
            // with no activity only the dialog step can run.
            if (getActivity() == null) return;
            ((MyApplication) getActivity().getApplication()).getQueue().cancelAll(TAG);
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Called from all three outcomes of callGetToken (success, a parse failure and a network
     * error), so the tabs appear even without a fresh token; their requests then send whatever
     * StatVar.bOfficeToken already holds. Setting the adapter makes the pager build its first
     * pages, and that is what sends the first tab requests.
     */
    private void init() {
        try {
            if (getActivity() == null) return;
            final Activity activity = getActivity();

            pager = (ViewPager) activity.findViewById(R.id.pagerProfile);
            iAdapter = new CustomAdapter(activity);
            PageSelector pageSelector = new PageSelector();

            // The listener is added before the adapter is set, and the tab strip is attached last,
            // when the pager already has its adapter and titles.
            pager.addOnPageChangeListener(pageSelector);
            pager.setAdapter(iAdapter);

            //Tabs
            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) activity.findViewById(R.id.pagerStripMP);
            slidingTabLayout.setDistributeEvenly(false);
            // Every tab uses the same indicator colour, whatever its position.
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(activity, R.color.orange1);
                }
            });
            slidingTabLayout.setCustomTabView(R.layout.tab1, R.id.tvTabNameT1);
            slidingTabLayout.setViewPager(pager);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * All three callbacks are empty, so changing pages does no work here; data loading is driven
     * by instantiateItem.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int index) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Pages are plain inflated views, with no fragments. The page count and titles come from
     * R.array.myprofile, and instantiateItem maps positions 0 to 5 to the six tab layouts.
     */
    private class CustomAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private String[] titleArray;

        /**
         * Uses the fragment's resources for the titles; if this throws, the exception is logged
         * and titleArray stays unset.
         */
        public CustomAdapter(Context context) {
            try {
                inflater = LayoutInflater.from(context);
                titleArray = getResources().getStringArray(R.array.myprofile);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the title array directly, so titles follow the array's order,
            // which must match the switch in instantiateItem.
            return titleArray[position];
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        /**
         * Each call inflates a fresh layout and sends that tab's request again. A ViewPager keeps
         * only nearby pages (one on each side by default), so swiping back to a page that was
         * destroyed re-fetches its data and rebinds the fields to the new views. For a position
         * with no case, view stays null, addView throws, the exception is logged and null is
         * returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.profile_per, container, false);
                        populatePer(view);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.profile_branch, container, false);
                        populateBranch(view);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.profile_bank, container, false);
                        populateBank(view);
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.profile_trade, container, false);
                        populateTrade(view);
                        break;
                    case 4:
                        view = inflater.inflate(R.layout.profile_dp, container, false);
                        populateDp(view);
                        break;
                    case 5:
                        view = inflater.inflate(R.layout.profile_broker, container, false);
                        populateBroker(view);
                        break;
                }

                // The page must be added to the container here because the adapter manages views
                // itself; destroyItem removes the same object.
                container.addView(view);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires each tab layout's root to be a LinearLayout; the returned object
            // is the inflated root itself.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to destroy and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key object, so identity comparison
            // matches a key to its view.
            return view == object;
        }
    }

    //******************************************* 1st Tab *********************************************
    private void populatePer(View view) {
        // The fields must be bound before the request goes out, since the response writes straight
        // into them.
        try {
            tvAccNameP = (TextView) view.findViewById(R.id.tvAccNameP);
            tvAccIDP = (TextView) view.findViewById(R.id.tvAccIDP);
            tvAddP = (TextView) view.findViewById(R.id.tvAddP);
            tvEmailP = (TextView) view.findViewById(R.id.tvEmailP);
            tvMobileP = (TextView) view.findViewById(R.id.tvMobileP);
            tvLandlineP1 = (TextView) view.findViewById(R.id.tvLandlineP1);
            tvLandlineP2 = (TextView) view.findViewById(R.id.tvLandlineP2);
            tvGenderP = (TextView) view.findViewById(R.id.tvGenderP);
            tvDobP = (TextView) view.findViewById(R.id.tvDobP);
            tvPanP = (TextView) view.findViewById(R.id.tvPanP);
            tvAadharP = (TextView) view.findViewById(R.id.tvAadharP);
            callPersonalDetails();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Personal Details Category Webservice
    private void callPersonalDetails() {
        try {
            // isVisible requires the fragment to be added, not hidden and shown on screen; if it
            // is not, no request is made and the tab stays blank until the page is built again.
            if (getActivity()==null||!isVisible()) return;
            // The client code goes into the path here, while the other client services pass it as
            // a query parameter.
            String newUrl = Url.getBackOffice() + "ClientData.svc/GetClientData/clientcode=" + userID;

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString throws when a key is missing, so a response without
                                // Result, ResultMessage or ResultData skips parsing; the exception
                                // is logged and the tab keeps its layout defaults.
                                String result = response.getString("Result");
                                String message = response.getString("ResultMessage");
                                String resObj = response.getString("ResultData");
                                plist = new ArrayList<>();
                                JsonReader reader = new JsonReader();
                                // The empty list created on the line above is replaced at once by
                                // the parsed list.
                                plist = reader.fetchPersonalD(resObj);
                                successP(plist);

                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only printed, and the tab keeps whatever its
                            // layout shows.
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String sessionToken = StatVar.bOfficeToken;
                    headers.put("Token", sessionToken);
                    headers.put("userid", "30");
                    headers.put("password", "BACKOFFICE_PASSWORD");

                    return headers;
                }
            };

            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Displays only the first record; a null or empty list returns at once and leaves the tab as
     * inflated.
     */
    public void successP(ArrayList<GetSetDetailsP> resPlist) {
        try {
            if (resPlist == null||resPlist.size()==0) return;

            GetSetDetailsP pData = resPlist.get(0);

            tvAccNameP.setText(pData.getFullName());
            tvAccIDP.setText(userID);
            tvAddP.setText(pData.getAddress());
            tvEmailP.setText(pData.getEmailID());
            tvMobileP.setText(pData.getMobNo());

            // An empty first landline leaves the layout's own text in place; a null value throws,
            // is logged, and the fields after it stay unset.
            if (!pData.getLandlineNo1().equals(""))
                tvLandlineP1.setText(pData.getLandlineNo1());

            // The second landline view is made visible only when there is a number to show.
            if (!pData.getLandlineNo2().equals("")) {
                tvLandlineP2.setText(pData.getLandlineNo2());
                tvLandlineP2.setVisibility(View.VISIBLE);
            }

            tvGenderP.setText(pData.getSex());
            tvDobP.setText(pData.getDob());
            tvPanP.setText(pData.getPanNo());
            tvAadharP.setText(pData.getAadharNo());
            // Saved for the trade tab. tvMtfT is non-null only if that tab was built first;
            // otherwise successTr writes this value when its own response arrives. Whichever of
            // the two responses comes second fills the view.
            mtfStatus = pData.getMtfStatus();
            if (tvMtfT != null) tvMtfT.setText(mtfStatus);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //******************************************* 2nd Tab *********************************************
    private void populateBranch(View view) {
        try {
            tvConcerBr = (TextView) view.findViewById(R.id.tvConcerBr);
            tvEmailIdBr = (TextView) view.findViewById(R.id.tvEmailIdBr);
            tvMobileBr = (TextView) view.findViewById(R.id.tvMobileBr);
            tvAddBr = (TextView) view.findViewById(R.id.tvAddBr);
            // Like the other tabs, views are bound before the request is sent.
            callBranchDetails();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Branch Details Category Webservice
    private void callBranchDetails() {
        try {
            // Same visibility rule as the personal tab: when the fragment is not visible, no
            // request is made.
            if (getActivity() == null||!isVisible()) return;
            String newUrl = Url.getBackOffice() + "ClientData.svc/GetClientConcernContactDetails?Clientcode=" + userID;

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null response returns before any parsing, so the branch views keep
                            // their layout text.
                            if (response == null) return;
                            try {
                                String result = response.getString("Result");
                                String message = response.getString("ResultMessage");
                                String resData = response.getString("ResultData");

                                // ResultData arrives as a JSON string and is parsed a second time
                                // into an object. Keys are read in order (FullName, email,
                                // MobNumber, Address) with the exact case the service uses; a
                                // missing key throws there and later views stay unset.
                                JSONObject dataO = new JSONObject(resData);

                                tvConcerBr.setText(dataO.getString("FullName"));
                                tvEmailIdBr.setText(dataO.getString("email"));
                                tvMobileBr.setText(dataO.getString("MobNumber"));
                                tvAddBr.setText(dataO.getString("Address"));
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String sessionToken = StatVar.bOfficeToken;
                    headers.put("Token", sessionToken);
                    headers.put("userid", "30");
                    headers.put("password", "BACKOFFICE_PASSWORD");

                    return headers;
                }
            };

            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //******************************************* 3rd Tab *********************************************
    private void populateBank(View view) {
        try {
            tvBankName = (TextView) view.findViewById(R.id.tvBankName);
            tvBankAccNo = (TextView) view.findViewById(R.id.tvBankAccNo);
            tvIfscC = (TextView) view.findViewById(R.id.tvIfscC);
            // This tab has no check before sending: the request always goes out, and the check is
            // made when the response arrives.
            callBankDetails();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Bank Details Category Webservice
    private void callBankDetails() {
        try {
            String newUrl = Url.getBackOffice() + "ClientData.svc/GetBankDetails?Clientcode=" + userID;

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) return;
                            try {
                                // The response is dropped if the fragment lost its activity or
                                // visibility while the request was in flight.
                                if (getActivity()==null||!isVisible()) return;
                                String result = response.getString("Result");
                                String message = response.getString("ResultMessage");
                                String resData = response.getString("ResultData");

                                blist = new ArrayList<>();
                                JsonReader reader = new JsonReader();
                                // The list allocated above is replaced by the parsed one.
                                blist = reader.fetchBankD(resData);
                                successB(blist);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String sessionToken = StatVar.bOfficeToken;
                    headers.put("Token", sessionToken);
                    headers.put("userid", "30");
                    headers.put("password", "BACKOFFICE_PASSWORD");

                    return headers;
                }
            };

            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only the first bank record is shown; a null or empty list leaves the tab unchanged.
     */
    public void successB(ArrayList<GetSetBankD> resBlist) {
        try {
            if (resBlist == null||resBlist.size()==0) return;
            GetSetBankD bData = resBlist.get(0);
            tvBankName.setText(bData.getBankName());
            tvBankAccNo.setText(bData.getAccNo());
            tvIfscC.setText(bData.getIfsc());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //******************************************* 4th Tab *********************************************
    private void populateTrade(View view) {
        try {
            // Ten slots each: successTr writes the slot at each list position, so a list longer
            // than ten throws at index 10. That exception is logged, and the fields written after
            // it in successTr are not set.
            tvSegmentT = new TextView[10];
            tvEcnStatusT = new TextView[10];

            tvSegmentT[0] = (TextView) view.findViewById(R.id.tvSegmentT1);
            tvSegmentT[1] = (TextView) view.findViewById(R.id.tvSegmentT2);
            tvSegmentT[2] = (TextView) view.findViewById(R.id.tvSegmentT3);
            tvSegmentT[3] = (TextView) view.findViewById(R.id.tvSegmentT4);
            tvSegmentT[4] = (TextView) view.findViewById(R.id.tvSegmentT5);
            tvSegmentT[5] = (TextView) view.findViewById(R.id.tvSegmentT6);
            tvSegmentT[6] = (TextView) view.findViewById(R.id.tvSegmentT7);
            tvSegmentT[7] = (TextView) view.findViewById(R.id.tvSegmentT8);
            tvSegmentT[8] = (TextView) view.findViewById(R.id.tvSegmentT9);
            tvSegmentT[9] = (TextView) view.findViewById(R.id.tvSegmentT10);

            tvEcnStatusT[0] = (TextView) view.findViewById(R.id.tvEcnStatusT1);
            tvEcnStatusT[1] = (TextView) view.findViewById(R.id.tvEcnStatusT2);
            tvEcnStatusT[2] = (TextView) view.findViewById(R.id.tvEcnStatusT3);
            tvEcnStatusT[3] = (TextView) view.findViewById(R.id.tvEcnStatusT4);
            tvEcnStatusT[4] = (TextView) view.findViewById(R.id.tvEcnStatusT5);
            tvEcnStatusT[5] = (TextView) view.findViewById(R.id.tvEcnStatusT6);
            tvEcnStatusT[6] = (TextView) view.findViewById(R.id.tvEcnStatusT7);
            tvEcnStatusT[7] = (TextView) view.findViewById(R.id.tvEcnStatusT8);
            tvEcnStatusT[8] = (TextView) view.findViewById(R.id.tvEcnStatusT9);
            tvEcnStatusT[9] = (TextView) view.findViewById(R.id.tvEcnStatusT10);

            tvBranchT = (TextView) view.findViewById(R.id.tvBranchT);
            tvClientT = (TextView) view.findViewById(R.id.tvClientT);
            tvSubBrokerT = (TextView) view.findViewById(R.id.tvSubBrokerT);
            tvMtfT = (TextView) view.findViewById(R.id.tvMtfT);
            // As on the bank tab, the visibility check runs only inside the response.
            callTradingAcc();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Trading A/c Details Category Webservice
    private void callTradingAcc() {
        try {
            String newUrl = Url.getBackOffice() + "ClientData.svc/GetClientTradingAccountDetails?ClientCode=" + userID;

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The response is discarded when the fragment is no longer
                                // attached or visible.
                                if (getActivity()==null||!isVisible()) return;
                                String result = response.getString("Result");
                                String message = response.getString("ResultMessage");
                                String resObj = response.getString("ResultData");

                                trlist = new ArrayList<>();
                                JsonReader reader = new JsonReader();
                                trlist = reader.fetchTradeD(resObj);
                                successTr(trlist);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String sessionToken = StatVar.bOfficeToken;
                    headers.put("Token", sessionToken);
                    headers.put("userid", "30");
                    headers.put("password", "BACKOFFICE_PASSWORD");

                    return headers;
                }
            };

            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Slots are filled by list position, and empty entries are skipped. For example, a segment
     * list of "A", "", "B" sets and shows slots 0 and 2, while slot 1 keeps its layout state. The
     * two loops run independently, so the segment and status lists can differ in length.
     */
    public void successTr(ArrayList<GetSetTrD> resTrlist) {
        try {
            if (resTrlist == null||resTrlist.size()==0) return;

            GetSetTrD tData = resTrlist.get(0);

            for (int i = 0; i < tData.getSegList().size(); i++)
                if (!tData.getSegList().get(i).equals("")) {
                    tvSegmentT[i].setText((CharSequence) tData.getSegList().get(i));
                    tvSegmentT[i].setVisibility(View.VISIBLE);
                }

            for (int i = 0; i < tData.getEcnList().size(); i++)
                if (!tData.getEcnList().get(i).equals("")) {
                    tvEcnStatusT[i].setText((CharSequence) tData.getEcnList().get(i));
                    tvEcnStatusT[i].setVisibility(View.VISIBLE);
                }

            // These lines run only if neither loop threw.
            tvSubBrokerT.setText(tData.getSubBroker());
            tvClientT.setText(tData.getClientType());
            tvBranchT.setText(tData.getBranch());
            // mtfStatus is still null if the personal response has not arrived yet; TextView shows
            // null as empty text, and successP fills the view later.
            tvMtfT.setText(mtfStatus);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //******************************************* 5th Tab *********************************************
    private void populateDp(View view) {
        try {
            tvAccNoDp = (TextView) view.findViewById(R.id.tvAccNoDp);
            tvPoaStatusDp = (TextView) view.findViewById(R.id.tvPoaStatusDp);
            tvLedgerDp = (TextView) view.findViewById(R.id.tvLedgerDp);
            tvAmountDp = (TextView) view.findViewById(R.id.tvAmountDp);
            tvDueDateDp = (TextView) view.findViewById(R.id.tvDueDateDp);
            tvJointHolderDp1 = (TextView) view.findViewById(R.id.tvJointHolderDp1);
            tvJointHolderDp2 = (TextView) view.findViewById(R.id.tvJointHolderDp2);
            tvJointHolderDp3 = (TextView) view.findViewById(R.id.tvJointHolderDp3);
            tvNomineeDp1 = (TextView) view.findViewById(R.id.tvNomineeDp1);
            tvNomineeDp2 = (TextView) view.findViewById(R.id.tvNomineeDp2);
            tvNomineeDp3 = (TextView) view.findViewById(R.id.tvNomineeDp3);

            // Fields are bound before the request, which writes into them on response.
            callDpAccDetail();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Demat Acc Details Category Webservice
    private void callDpAccDetail() {
        try {
            if (getActivity() == null||!isVisible()) return;
            String newUrl = Url.getBackOffice() + "ClientData.svc/GetDPAccountDetails?ClientCode=" + userID;

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) return;
                            try {
                                if (getActivity()==null||!isVisible()) return;
                                String result = response.getString("Result");
                                String message = response.getString("ResultMessage");
                                String resObj = response.getString("ResultData");

                                dplist = new ArrayList<>();
                                JsonReader reader = new JsonReader();
                                // The parsed list replaces the empty one made on the line above.
                                dplist = reader.fetchDpAccD(resObj);
                                successDp(dplist);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String sessionToken = StatVar.bOfficeToken;
                    headers.put("Token", sessionToken);
                    headers.put("userid", "30");
                    headers.put("password", "BACKOFFICE_PASSWORD");

                    return headers;
                }
            };

            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only the first demat record is used; a null or empty list leaves every view as inflated.
     */
    public void successDp(ArrayList<GetSetDpAccD> resDplist) {
        try {
            if (resDplist == null||resDplist.size()==0) return;

            GetSetDpAccD dData = resDplist.get(0);

            tvAccNoDp.setText(dData.getDpAccNo());
            tvPoaStatusDp.setText(dData.getPoaStatus());
            tvLedgerDp.setText(dData.getDpLedger());
            tvAmountDp.setText(dData.getAmcAcc());
            tvDueDateDp.setText(dData.getAmcDue());

            // The first holder and first nominee views keep their layout visibility and only take
            // text when present; the second and third are made visible only when they hold a name.
            // A null name throws here, is logged, and the lines after it are skipped.
            if (!dData.getJointH1().equals(""))
                tvJointHolderDp1.setText(dData.getJointH1());

            if (!dData.getJointH2().equals("")) {
                tvJointHolderDp2.setText(dData.getJointH2());
                tvJointHolderDp2.setVisibility(View.VISIBLE);
            }

            if (!dData.getJointH3().equals("")) {
                tvJointHolderDp3.setText(dData.getJointH3());
                tvJointHolderDp3.setVisibility(View.VISIBLE);
            }

            if (!dData.getNomineeName1().equals(""))
                tvNomineeDp1.setText(dData.getNomineeName1());

            if (!dData.getNomineeName2().equals("")) {
                tvNomineeDp2.setText(dData.getNomineeName2());
                tvNomineeDp2.setVisibility(View.VISIBLE);
            }

            if (!dData.getNomineeName3().equals("")) {
                tvNomineeDp3.setText(dData.getNomineeName3());
                tvNomineeDp3.setVisibility(View.VISIBLE);
            }

            // All three nominee views are selected whether shown or not; a TextView set for
            // marquee ellipsizing scrolls only while it is selected.
            tvNomineeDp1.setSelected(true);
            tvNomineeDp2.setSelected(true);
            tvNomineeDp3.setSelected(true);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //******************************************* 6th Tab *********************************************
    private void populateBroker(View view) {
        // The only tab with no request: the last login time comes from shared preferences through
        // StatMethod.getStrPref.
        try {
            tvLastLoginB = (TextView) view.findViewById(R.id.tvLastLoginB);

            String logintime = StatMethod.getStrPref(getActivity(), StatVar.logintime, StatVar.logintime);
            tvLastLoginB.setText(logintime);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //Get Back Office Token
    private void callGetToken() {
        try {
            if (getActivity()==null) return;
            dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
            dialog.show();
            String newUrl = Url.getBackOffice() + "TokenGenerate.svc/GetToken/30/BACKOFFICE_PASSWORD";

            VolleyRequestJsonObject volleyRequest = new VolleyRequestJsonObject(Request.Method.GET, newUrl,
                    "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null response returns before dismissing the dialog and before
                            // init, so the tabs are not built and the dialog stays until onDestroy
                            // dismisses it.
                            if (response == null) return;
                            try {
                                // If Result is missing, getString throws first; the catch block
                                // still dismisses the dialog and calls init, but the stored token
                                // is left unchanged.
                                String result = response.getString("Result");
                                dialog.dismiss();
                                StatVar.bOfficeToken = response.getString("ResultData");
                                init();
                            } catch (Exception e) {
                                init();
                                dialog.dismiss();
                                Crashlytics.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network failure the tabs are still built, and their requests
                            // use the token value already in StatVar.
                            init();
                            dialog.dismiss();
                            error.printStackTrace();
                        }
                    });
            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //Common method to add the request to queue.
    private void addToRequestQueue(Request request) {
        try {
            request.setTag(TAG);
            ((MyApplication) getActivity().getApplication()).getQueue().add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
