/*
 * Loads and shows the signed-in user's account details. onActivityCreated reports the screen name,
 * sets the header title and calls callProfile. callProfile sets up the header back button, looks
 * up the detail views, builds an encrypted POST body and queues the request on the application's
 * Volley queue. On success the callback fills the text views from the JSON reply and from stored
 * preferences, then flips the ViewSwitcher from its loading child 0 to the details child 1. On any
 * failure the switcher stays on child 0, which shows a no-data message.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class FragProfile extends Fragment {
    private String TAG = "screen.FragProfile";
    private TextView loginid,accountid,logintime,accountname,brokername,title,tvLoad;
    private TextView memberID, memIDNarnoliaP;
    private ViewSwitcher switcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatMethod.sendScreenName(getActivity(), getString(R.string.profile));
        ((TextView)getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.profile));
        callProfile();
    }

    /**
     * Tagging each request with TAG lets the shared queue cancel this fragment's requests together
     * with cancelAll(TAG). The host application must be a MyApplication, or the cast fails.
     */
    private void addToRequestQueue(Request req)
    {
        req.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }

    private void callProfile(){
        if(getActivity() == null){
            return;
        }

        Activity activity = getActivity();

        // Replaces the home icon with a back arrow that passes the click to the activity's normal
        // back handling. The null check is there because the click can arrive after the fragment
        // is detached.
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null)
                    return;
                getActivity().onBackPressed();
            }
        });

        switcher =  activity.findViewById(R.id.tvSwitcherP);
        // Starts on child 0 so the loading text stays visible until the reply arrives.
        switcher.setDisplayedChild(0);
        tvLoad = activity.findViewById(R.id.tvLoadP);
        loginid = activity.findViewById(R.id.loginid);
        accountid = activity.findViewById(R.id.accountid);
        logintime = activity.findViewById(R.id.logintime);
        accountname = activity.findViewById(R.id.accountname);
        brokername = activity.findViewById(R.id.brokername);
        memberID = activity.findViewById(R.id.memberID);
        memIDNarnoliaP = activity.findViewById(R.id.memIDNarnoliaP);

        JSONObject object = null;
        // The stored session id is appended to the account-details path as the jsessionid query
        // parameter.
        String strURL = Url.omneUrl("user/account/details?jsessionid="
                + StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref));

        String account_id = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);
        String jDataPlain = "";

        // The body is a JSON object with one field, acctId, holding the stored account id. If
        // building it throws, the error is reported and the request is still sent.
        try {
            object = new JSONObject();
            object.put("acctId", account_id);
            jDataPlain = object.toString();
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        String logKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        // The plain JSON is encrypted before it is sent. params carries the stored key as jKey and
        // the ciphertext as jData, and VolleyStringRequestJobject hands the reply to the listener
        // below as a JSONObject.
        String encJData = new RSACrypto().encryptDataWithKey(activity, jDataPlain);

        Map<String, String> params = new HashMap<String, String>();

        params.put("jKey", logKey);
        params.put("jData", encJData);

        VolleyStringRequestJobject jtor = new VolleyStringRequestJobject(Request.Method.POST, strURL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply arrives asynchronously, so by then the fragment may be detached or
                // hidden. Both checks stop the callback from writing to views in that state.
                if(getActivity() == null)
                    return;
                if(!isVisible())
                    return;
                if(response == null){
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    return;
                }
                try{
                    // getString throws if any of these keys is missing. One absent field therefore
                    // sends control to the catch, which keeps the loading child and shows the
                    // no-data text.
                    String accid = response.getString("accountId").trim();
                    String accName = response.getString("accountName").trim();
                    String accStatus = response.getString("accountStatus").trim();
                    String accType = response.getString("accountType").trim();
                    String brNam = response.getString("sBrokerName").trim();
                    String email = response.getString("emailAddr").trim();

                    // The login id and login time shown come from preferences saved elsewhere, not
                    // from this reply.
                    String loginID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
                    String brName = StatMethod.getStrPref(getActivity(), StatVar.brokerName_Pref, StatVar.brokerName_Pref);
                    String brid = StatMethod.getStrPref(getActivity(), StatVar.brnchid_Pref, StatVar.brnchid_Pref);
                    String lgTime = StatMethod.getStrPref(getActivity(), StatVar.logintime, StatVar.logintime);

                    loginid.setText(loginID);
                    accountid.setText(accid);
                    logintime.setText(lgTime);
                    accountname.setText(accName);
                    brokername.setText(brNam);

                }catch (Exception e){
                    StatMethod.sendCrashlytics(e);
                    tvLoad.setText(getString(R.string.looks_like_no_data));
                    return;
                }
                // This runs only after every field was read, so the details view appears filled in.
                switcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() == null)
                    return;
                if(!isVisible())
                    return;
                // Network and server failures are logged and show the no-data text, and the
                // switcher stays on child 0.
                Log.e(TAG, error.toString());
                tvLoad.setText(getString(R.string.looks_like_no_data));
            }
        });
        addToRequestQueue(jtor);
    }
}
