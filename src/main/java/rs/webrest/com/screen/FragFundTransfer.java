/*
 * Shows fund-transfer pages as tabs, each tab a WebView that loads a server link only after a
 * fresh session token has been fetched. onActivityCreated sets the shared header and calls init.
 * init builds the pager and tab strip in initPager, then reads the login and account ids from
 * preferences. Every tab selection, including the first one fired by hand, goes through
 * PageSelector to getSessionToken. getSessionToken posts an encrypted request and, on success,
 * loads the tab's link with the token and ids appended. loadWebView gives each page's views
 * distinct ids so the response handler and progress callback can find them through the activity.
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
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class FragFundTransfer extends Fragment {
    private ViewPager viewPager;
    private CustomAdapter adapter;
    /**
     * Turns each page selection into a token request; kept as a field because initPager also calls
     * it directly for the first page.
     */
    private PageSelector selector;
    private String TAG = "screen.FragFundTransfer";
    /**
     * Loading dialog of the latest token request; each call to getSessionToken replaces it, and
     * the response callbacks dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Web view of the tab whose token response arrived last, found by id inside the response
     * handler.
     */
    private WebView webView;
    /**
     * Start empty so the query string never holds the text null; userID and accID are read from
     * preferences in init, userID again before each request, and tokenID is set from each
     * successful response.
     */
    private String tokenID = "", userID = "", accID = "";
    /**
     * Performance trace around one token request, started just before the request is queued and
     * stopped in either response callback.
     */
    private Trace myTrace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fund_transfer, null);

        // The root view must be focusable and focused to receive key events through the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reports the back key's down press as handled by this view; the up press and all
                // other keys are left unhandled.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            if (getActivity() == null) {
                return;
            }

            // The info icon lives in the activity's shared header, so leaving this screen hides it
            // and drops its click listener.
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);


        } catch (Exception e) {

            Crashlytics.logException(e);

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            if (getActivity() == null) {
                return;
            }

            //Send Screen
            StatMethod.sendScreenName(getActivity(), getString(R.string.fund_transfer));

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(R.string.fund_transfer);
            // Header for this screen: notification area and home shortcut shown, overflow menu
            // removed.
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
            // init runs only once the activity exists because every view it touches, the pager
            // included, is looked up through the activity.
            init();
        } catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    ///////////////////////////////////////////////////////////  initialize
    private void init() {
        try {
            if (getActivity() == null) {
                return;
            }
            final Activity activity = getActivity();
            activity.findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

            // The back arrow and info icon are hidden here; the back listener is still attached
            // and forwards a tap to the activity's back handling.
            activity.findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            activity.findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            activity.findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity == null) {
                        return;
                    }
                    activity.onBackPressed();
                }
            });

            // The pager is built before the ids are read, but the ids are used only in the token
            // response, which Volley delivers after init has returned.
            initPager();

            userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
            accID = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    //////////////////////////////////////////////////////////// Initialize Pager
    private void initPager() {
        // Sets nothing up unless the fragment is added.
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        final Activity activity = getActivity();
        // The adapter creates one web view page per title in the resource array.
        adapter = new CustomAdapter(activity);

        viewPager = (ViewPager) activity.findViewById(R.id.viewPagerFT);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps up to five pages on each side alive, so with at most six tabs every page stays
        // instantiated and getSessionToken can find webView1, webView2 or webView3 by id even for
        // a tab not yet shown.
        viewPager.setOffscreenPageLimit(5);


        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) activity.findViewById(R.id.pagerStripFT);
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Same indicator color for every tab, whatever the position.
                return ContextCompat.getColor(activity, R.color.orange1);
            }
        });

        mSlidingTabLayout.setCustomTabView(R.layout.tab, R.id.tvTabNameT);


        mSlidingTabLayout.setViewPager(viewPager);

        selector = new PageSelector();

        viewPager.addOnPageChangeListener(selector);

        // Adding the listener does not report the page already shown, so page 0 is selected by
        // hand to fetch the token for the first tab.
        selector.onPageSelected(0);

    }


    //Sets up the web view of one pager page
    private View loadWebView(View mainView, int position) {

        // Every page inflates the same layout, so the web view and progress view get ids by
        // position: positions 0 and 1 get their own pair and every later position shares the
        // third, e.g. position 3 would also become webView3.
        final WebView pageWebView = (WebView) mainView.findViewById(R.id.webViewWV);

        //Properties
        switch (position) {

            case 0:
                pageWebView.setId(R.id.webView1);
                mainView.findViewById(R.id.viewProgressWV).setId(R.id.progressWV1);
                break;

            case 1:

                pageWebView.setId(R.id.webView2);
                mainView.findViewById(R.id.viewProgressWV).setId(R.id.progressWV2);
                break;

            default:
                pageWebView.setId(R.id.webView3);
                mainView.findViewById(R.id.viewProgressWV).setId(R.id.progressWV3);
                break;

        }


        // The web view claims the back key's down press the same way as the root view does.
        pageWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        pageWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The callback only gets the web view, so its id, set in loadWebView, picks which
                // progress view to update; an unknown id falls back to the third.
                int viewID = view.getId();

                final View container;

                if (getActivity() == null) {
                    return;
                }

                switch (viewID) {

                    case R.id.webView1:
                        container = getActivity().findViewById(R.id.progressWV1);

                        break;

                    case R.id.webView2:
                        container = getActivity().findViewById(R.id.progressWV2);

                        break;

                    case R.id.webView3:
                    default:

                        container = getActivity().findViewById(R.id.progressWV3);

                        break;


                }

                // If the activity cannot find the progress view, nothing changes.
                if (container == null) {
                    return;
                }

                // At 100 the bar is hidden; below that it is shown and its layout weight set to
                // the progress value, e.g. progress 40 gives weight 40.0f.
                if (newProgress == 100) {
                    container.setVisibility(View.GONE);

                } else {

                    container.setVisibility(View.VISIBLE);
                    // The cast requires the progress view's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();


                    params.weight = newProgress * 1.0f;

                }

            }


        });

        pageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                webView.loadUrl(url);

                return false;
            }

        });
        return mainView;
    }


    /**
     * Only page selection matters here; the scroll callbacks are empty.
     */
    private class PageSelector implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Every selection, including a return to a tab already loaded, fetches a new token and
            // reloads that tab.
            getSessionToken(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    //Session  Token
    private void getSessionToken(final int position) {

        final Activity activity = getActivity();

        StatUI statUI = new StatUI(activity);

        // The loading dialog is shown before the request and is dismissed by onResponse or
        // onErrorResponse.
        loadingDialog = statUI.createLoadingDialog(getString(R.string.stdLoad), "");
        loadingDialog.show();

        String encodedID = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        // The encoded session id from preferences travels in the URL as jsessionid.
        String url = Url.omneUrl("GetOMSessionToken?jsessionid=" + encodedID);

        userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("uid", userID);

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String drawdownJSONReq = jsonObject.toString();
        String keyVal = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        // Only the uid JSON is encrypted; it is sent as jData, with the stored key value beside it
        // as jKey, in the POST parameters.
        String data = new RSACrypto().encryptDataWithKey(activity, drawdownJSONReq);
        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", keyVal);
        params.put("jData", data);

        myTrace = FirebasePerformance.getInstance().newTrace("FundTransfer");

        myTrace.start();

        VolleyStringRequestJobject jsObjRequest = new VolleyStringRequestJobject(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The trace and dialog are closed before the activity check, so they end even if
                // the fragment has been detached.
                myTrace.stop();
                loadingDialog.dismiss();

                String statString;

                if (getActivity() == null) {
                    return;
                }
                String emsgString;

                try {

                    statString = response.getString("stat");

                    // A Not_Ok reply is matched on its lowercased, trimmed Emsg: an expired
                    // session goes to StatMethod.sessionExpired, a missing OM token shows a
                    // one-button dialog, and any other message is ignored, as is any stat other
                    // than ok or Not_Ok.
                    if (statString.equalsIgnoreCase("Not_Ok")) {

                        emsgString = response.getString("Emsg").toLowerCase().trim();

                        switch (emsgString) {

                            case "session expired": {
                                StatMethod.sessionExpired(activity);
                                break;
                            }

                            case "not able to retrieve om session token": {

                                new StatUI(activity).createOneBtnDialog(true, "Not able to Retrieve OM Session Token")
                                        .show();

                                break;
                            }

                            default:
                        }


                    } else if (statString.equalsIgnoreCase("ok")) {

                        // getString throws if SessionToken is absent, which lands in the catch
                        // below and shows the standard error.
                        tokenID = response.getString("SessionToken");

                        String strLoadUrl = "";
                        String queryString;

                        // Position picks the page's web view and the matching link from the
                        // application object; the query string is the same for every tab, e.g.
                        // token abc, login u1 and account a1 give
                        // ?token=abc&sLoginId=u1&sAccountId=a1, without any encoding.
                        switch (position) {

                            case 0:
                                webView = (WebView) getActivity().findViewById(R.id.webView1);

                                queryString = "?token=" + tokenID + "&sLoginId=" + userID + "&sAccountId=" + accID;
                                String payInUrl = ((MyApplication) getActivity().getApplication()).getPayInLink();

                                // If the link is null or empty, strLoadUrl stays empty.
                                if (payInUrl != null && !payInUrl.equals("")) {

                                    strLoadUrl = Url.createFtUrl(payInUrl, queryString);
                                }

                                break;

                            case 1:
                                webView = (WebView) getActivity().findViewById(R.id.webView2);
                                queryString = "?token=" + tokenID + "&sLoginId=" + userID + "&sAccountId=" + accID;
                                String payOutUrl = ((MyApplication) getActivity().getApplication()).getPayOutLink();

                                if (payOutUrl != null && !payOutUrl.equals("")) {
                                    strLoadUrl = Url.createFtUrl(payOutUrl, queryString);
                                }
                                break;
                            case 2:
                                webView = (WebView) getActivity().findViewById(R.id.webView3);
                                queryString = "?token=" + tokenID + "&sLoginId=" + userID + "&sAccountId=" + accID;
                                String backOfcUrl = ((MyApplication) getActivity().getApplication()).getBackOfcLink();

                                if (backOfcUrl != null && !backOfcUrl.equals("")) {
                                    strLoadUrl = Url.createFtUrl(backOfcUrl, queryString);
                                }
                                break;
                        }

                        // The web view is cleared to a blank page before the settings are applied
                        // and the tab's link is loaded.
                        webView.loadUrl("about:blank");

                        WebSettings settings = webView.getSettings();

                        // JavaScript is enabled, the page is zoomable, and it is laid out at its
                        // own width and scaled to fit the screen.
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setDisplayZoomControls(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);

                        webView.loadUrl(strLoadUrl);

                    }


                } catch (Exception e) {

                    // Any JSON or lookup failure while handling the reply shows the standard error
                    // dialog and is logged.
                    showErrorMsg(getString(R.string.stdErrMsg));

                    Crashlytics.logException(e);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                myTrace.stop();
                // The trace is stopped either way; nothing else happens once the fragment is
                // detached or not visible.
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                loadingDialog.dismiss();
                showErrorMsg(getString(R.string.stdErrMsg));


            }
        }
        );

        addToRequestQueue(jsObjRequest);

    }

    private void addToRequestQueue(Request request) {

        // The tag groups every request from this screen so the queue can cancel them by tag.
        request.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(request);

    }

    //Show error msg in dialog
    private Dialog showErrorMsg(String msg) {
        // Builds a one-button dialog with the message, shows it at once and returns it.
        AlertDialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
        dialog.show();
        return dialog;
    }

    //Adapter of view pager
    private class CustomAdapter extends PagerAdapter {
        private String[] titleArray;
        private LayoutInflater inflater;
        /**
         * The starting value 4 is replaced in the constructor by the number of titles, so the page
         * count matches the title array.
         */
        private int count = 4;
        private Context context;

        public CustomAdapter(Context context) {
            this.context = context;

            titleArray = context.getResources().getStringArray(R.array.ft_array_titles);

            inflater = LayoutInflater.from(context);
            count = titleArray.length;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are read straight from the array, so the position must be below its length.
            return titleArray[position];
        }

        @Override
        public int getCount() {

            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page inflates a fresh copy of the web view layout before loadWebView renames
            // its ids.
            View mainView = inflater.inflate(R.layout.webview, container, false);

            mainView = loadWebView(mainView, position);

            // The page view is added to the container and returned as its own key, which
            // isViewFromObject compares by identity.
            container.addView(mainView);

            return mainView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The object is the page view returned by instantiateItem, so removing it drops the
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }
}
