/*
 * Presents a screen of exchange and regulator links and opens each one inside a FragLinksWebView
 * placed in the host's flFrameMain container, passing the address as the "url" argument and a
 * title as "text". Clicks arrive through onClick, which init registers once onActivityCreated has
 * the activity's views ready. The back-office entry instead runs getOmSessionToken: it encrypts
 * the login id, posts it, and on an "Ok" reply builds a per-user URL from the login id and the
 * returned token. The loading dialog and performance trace are fields because the request
 * callbacks run later and must reach the ones started before queueing.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class FragLinks extends Fragment implements View.OnClickListener {

    /**
     * Link rows looked up in init; each routes its click back to this fragment's onClick.
     */
    private TextView sebiRegisterL, nseL, bseL, mcxL, sebiL, ncdexL;
    /**
     * Holds the token from the last "Ok" reply of getOmSessionToken; it is read only to build the
     * back-office URL.
     */
    private String sessionTokken;
    /**
     * Loading dialog created for each token request and dismissed from the response, exception or
     * error path.
     */
    private Dialog dialog;
    /**
     * Tag stamped on every request this fragment queues, so the shared queue can tell them apart.
     */
    private String TAG = "screen.FragLinks";
    /**
     * Timing trace named "Links"; started just before a token request is queued and stopped first
     * in whichever callback answers.
     */
    private Trace myTrace;

    public FragLinks() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached and the fragment manager
        // adds it to the container itself.
        return inflater.inflate(R.layout.links, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title view belongs to the host activity's layout, not this fragment's, so it is
        // looked up through getActivity().
        TextView textView = getActivity().findViewById(R.id.tvTitleMH);
        textView.setText(getString(R.string.links));
        // Runs here rather than in onCreateView because init finds the rows through the activity,
        // which only works once this fragment's view is attached.
        init();
    }

    private void init() {
        // A detached fragment has no activity to search, so binding is skipped instead of
        // throwing.
        if (getActivity() == null) {
            return;
        }
        Activity act = this.getActivity();
        sebiRegisterL = act.findViewById(R.id.sebiRegisterL);
        nseL = act.findViewById(R.id.nseL);
        bseL = act.findViewById(R.id.bseL);
        mcxL = act.findViewById(R.id.mcxL);
        sebiL = act.findViewById(R.id.sebiL);
        ncdexL = act.findViewById(R.id.ncdexL);
        sebiRegisterL.setOnClickListener(this);
        nseL.setOnClickListener(this);
        bseL.setOnClickListener(this);
        mcxL.setOnClickListener(this);
        sebiL.setOnClickListener(this);
        ncdexL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        // Every exchange case follows one pattern: read the address from string resources, wrap it
        // with a display title in a Bundle, and swap in a FragLinksWebView. For example, tapping
        // nseL passes url=R.string.nseUrl and text="NSE".
        switch (v.getId()) {
            case R.id.sebiRegisterL:
                // addToBackStack lets Back return to this list; executePendingTransactions applies
                // the commit at once instead of on a later main-loop pass.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragSebiRegistration()).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.nseL:
                String nseUrl = getString(R.string.nseUrl);
                fragment = new FragLinksWebView();
                Bundle bundleUrlnse = new Bundle();
                bundleUrlnse.putString("url", nseUrl);
                bundleUrlnse.putString("text", "NSE");
                fragment.setArguments(bundleUrlnse);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.bseL:
                String bseUrl = getString(R.string.bseUrl);
                fragment = new FragLinksWebView();
                Bundle bundleUrlbse = new Bundle();
                bundleUrlbse.putString("url", bseUrl);
                bundleUrlbse.putString("text", "BSE");
                fragment.setArguments(bundleUrlbse);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.mcxL:
                String mcxUrl = getString(R.string.mcxUrl);
                fragment = new FragLinksWebView();
                Bundle bundleUrlmcx = new Bundle();
                bundleUrlmcx.putString("url", mcxUrl);
                bundleUrlmcx.putString("text", "MCX");
                fragment.setArguments(bundleUrlmcx);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.sebiL:
                String sebiUrl = getString(R.string.sebiUrl);
                fragment = new FragLinksWebView();
                Bundle bundleUrlsebi = new Bundle();
                bundleUrlsebi.putString("url", sebiUrl);
                bundleUrlsebi.putString("text", "SEBI");
                fragment.setArguments(bundleUrlsebi);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.ncdexL:
                String ncdexUrl = getString(R.string.ncdex_link);
                fragment = new FragLinksWebView();
                Bundle bundleUrlncdex = new Bundle();
                bundleUrlncdex.putString("url", ncdexUrl);
                bundleUrlncdex.putString("text", "NCDEX");
                fragment.setArguments(bundleUrlncdex);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
        }

    }

    /**
     * All requests go through the application-wide queue held by MyApplication rather than a
     * per-fragment one.
     */
    private void addToRequestQueue(Request req) {
        req.setTag(TAG);
        (((MyApplication) getActivity().getApplication()).getQueue()).add(req);
    }

    /**
     * Requests a session token for the back office. The login id is wrapped as {"uid": id}, turned
     * into ciphertext by RSACrypto.encryptDataWithKey and posted as form field jData, alongside
     * the stored key in jKey; the stored encoded id rides in the query string as jsessionid.
     */
    private void getOmSessionToken() {

        Activity activity = getActivity();

        final String encodedID_pref = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        final String usN = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        final String encAESKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        final String methodName = "GetOMSessionToken?jsessionid=" + encodedID_pref;
        String url = Url.omneUrl(methodName);
        JSONObject jobjSend = new JSONObject();
        try {
            jobjSend.put("uid", usN);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        String plainText = jobjSend.toString();
        RSACrypto rsaCrypto = new RSACrypto();
        String encyption = rsaCrypto.encryptDataWithKey(activity, plainText);
        HashMap<String, String> param = new HashMap<>();
        param.put("jKey", encAESKey);
        param.put("jData", encyption);
        // Shown before queueing so the user is blocked until a callback dismisses it.
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
        dialog.show();

        myTrace = FirebasePerformance.getInstance().newTrace("Links");
        myTrace.start();

        addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {

                myTrace.stop();

                // The reply can arrive after the user has left; once detached or hidden, no UI is
                // touched.
                if (getActivity() == null || !isVisible()) return;
                try {
                    String stat = result.getString("stat").trim();
                    // A "Not_Ok" status carries its reason in "Emsg"; the text "Session Expired",
                    // matched ignoring case, hands off to the app's session-expiry handling, and
                    // any other message is shown in a one-button dialog.
                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        String msg = result.getString("Emsg").trim();
                        dialog.dismiss();
                        if (!msg.equalsIgnoreCase("Session Expired")) {
                            new StatUI(activity).createOneBtnDialog(true, msg).show();
                        } else {
                            StatMethod.sessionExpired(activity);
                        }

                    } else if (stat.equalsIgnoreCase("Ok")) {
                        // A missing "SessionToken" key throws here and falls to the catch, which
                        // reports it and dismisses the dialog.
                        sessionTokken = result.getString("SessionToken");

                        // The back-office address is built as "<loginId>/<token>", e.g. login
                        // "ab12" and token "x9" give Url.box("ab12/x9").
                        StringBuilder builder = new StringBuilder();
                        String usN = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
                        builder.append(usN);

                        builder.append("/");
                        builder.append(sessionTokken);
                        String boxUrl = Url.box(builder.toString());
                        Fragment fragment = new FragLinksWebView();
                        Bundle shareBundle = new Bundle();

                        shareBundle.putString("url", boxUrl);
                        shareBundle.putString("text", "Back Office (BOX)");
                        fragment.setArguments(shareBundle);
                        // Dismissed before the transaction so the dialog does not sit over the new
                        // web view.
                        dialog.dismiss();

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                        getActivity().getSupportFragmentManager().executePendingTransactions();
                    }

                } catch (Exception e) {
                    // Any JSON or UI failure is reported to Crashlytics and the dialog closed so
                    // the screen is not left blocked.
                    StatMethod.sendCrashlytics(e);
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                myTrace.stop();

                // Network or HTTP failures are only logged; no message reaches the user beyond the
                // dialog closing.
                Log.d("volleyError", error.toString());
                dialog.dismiss();
            }
        }));
    }

    /**
     * Sends a GET to ValidateToken with the login id as LoginID, through the same tagged queue;
     * failures print their stack trace.
     */
    private void validateOmsessionToken() {
        final String usN = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
        final String methodName = "ValidateToken?LoginID=" + usN;
        String url = Url.omneUrl(methodName);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null && response.equals("")) {

                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        return;
                    }
                });

        addToRequestQueue(stringRequest);
    }

    /**
     * Alternative click handler: marginL opens the margin calculator address in a
     * FragLinksWebView, while boxL starts the token request, whose reply opens the back office.
     */
    private class OnClickVNS implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Fragment fragment;

            switch (v.getId()) {
                case R.id.marginL:
                    String marginUrl = getString(R.string.marginUrl);
                    fragment = new FragLinksWebView();
                    Bundle bundleUrl = new Bundle();
                    bundleUrl.putString("url", marginUrl);
                    bundleUrl.putString("text", "Margin Calculator");
                    fragment.setArguments(bundleUrl);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragment).addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    break;
                case R.id.boxL:
                    getOmSessionToken();
                    break;
            }
        }
    }
}
