/*
 * Requests the user's news items from the server and lists them, after first setting the host
 * activity's header for this screen. onActivityCreated adjusts the header views, looks up this
 * screen's views through the activity, resets the stored notification counter and broadcasts the
 * reset, then init calls callResearchCalls. That method posts an encrypted JSON body through
 * Volley. The response listener then either ends the session, shows a no-data message in the
 * ViewSwitcher's first child, or fills the RecyclerView in its second child. addToRequestQueue
 * tags each request "Main" and adds it to the application's shared queue.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_NewsRecom;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetNewRecom;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJarray;

public class FragResearch extends Fragment {
    private String TAG = "screen.FragResearch";

    private RecyclerView rvResearch;
    private List<GetSetNewRecom> lisViewN;
    private TextView tvLoading;
    private ViewSwitcher vwResearch;
    private ILBA_NewsRecom adapterNews;
    private LinearLayoutManager lvm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not kept; views are later found with getActivity().findViewById, so
        // they must be in the activity's hierarchy once this fragment is attached.
        return inflater.inflate(R.layout.research, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getActivity() == null)
                return;

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.notifications));
            // Shows the home icon and hides the info, back and overflow icons and the notification
            // area in the activity header.
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);

            // Looked up through the activity because this fragment keeps no reference to its own
            // inflated view.
            rvResearch =  getActivity().findViewById(R.id.rvResearch);
            tvLoading = getActivity().findViewById(R.id.tvLoading);
            vwResearch = getActivity().findViewById(R.id.vwResearch);

            // Stores 0 in the counter and broadcasts an intent whose action is that same
            // preference key, so receivers registered for it can react to the reset.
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

            callResearchCalls();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void callResearchCalls() {
        try {
            if (getActivity() == null)
                return;

            // The stored login id is wrapped as {"user": id}, and RSACrypto encrypts that JSON
            // text before it is sent.
            String userName = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
            JSONObject json = new JSONObject();
            try {
                json.put("user", userName);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // The stored session id is appended as the jsessionid query parameter.
            String url = Url.omneUrl("user/news?jsessionid=" + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));
            String key = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            String data = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());
            HashMap<String, String> params = new HashMap<>();
            // jKey carries the stored key and jData the encrypted JSON body.
            params.put("jKey", key);
            params.put("jData", data);

            addToRequestQueue(new VolleyStringRequestJarray(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    JSONObject jvol;
                    // A null response leaves the screen as it is.
                    if (response == null)
                        return;

                    try {
                        // Only the first element is checked for "stat"; "Not_Ok" in any case marks
                        // a failure, with its message under either "emsg" or "Emsg".
                        jvol = response.getJSONObject(0);
                        String stat1 = jvol.getString("stat");

                        String emsg = "";
                        if (stat1.equalsIgnoreCase("Not_Ok")) {
                            if (jvol.has("emsg"))
                                emsg = jvol.getString("emsg").trim();
                            else if (jvol.has("Emsg"))
                                emsg = jvol.getString("Emsg").trim();
                            // Only the trimmed text "Session Expired", in any case, ends the
                            // session; any other failure shows the no-data text.
                            if (emsg.equalsIgnoreCase("Session Expired"))
                                StatMethod.sessionExpired(getActivity());
                            else {
                                tvLoading.setText(R.string.looks_like_no_data);
                                vwResearch.setDisplayedChild(0);
                            }
                        } else {
                            Gson gson = new GsonBuilder().create();
                            lisViewN = new ArrayList<>();
                            // On success Gson parses the whole array into GetSetNewRecom items;
                            // Arrays.asList gives a fixed-size list.
                            lisViewN = Arrays.asList(gson.fromJson(response.toString(), GetSetNewRecom[].class));
                            // An empty array returns without switching the ViewSwitcher, so
                            // whichever child was showing stays.
                            if (lisViewN.size() == 0)
                                return;

                            adapterNews = new ILBA_NewsRecom(getActivity(), lisViewN);
                            rvResearch.setAdapter(adapterNews);
                            lvm = new LinearLayoutManager(getActivity());
                            rvResearch.setLayoutManager(lvm);

                            // Child 1 holds the list and child 0 the loading or no-data text.
                            vwResearch.setDisplayedChild(1);
                        }
                    } catch (Exception e) {
                        // A parse error shows the same no-data text as a server-reported failure.
                        tvLoading.setText(R.string.looks_like_no_data);
                        vwResearch.setDisplayedChild(0);
                        Crashlytics.logException(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors also show the no-data text.
                    tvLoading.setText(R.string.looks_like_no_data);
                    vwResearch.setDisplayedChild(0);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns a new list ordered newest first by the "MM-dd-yyyy" value of getTime, and drops
     * items whose date fails to parse. Each sorted time is matched back with indexOf, and the
     * matched slot is nulled so the same item is never taken twice; equal dates therefore keep
     * their input order. Example: times [5, 9, 5] sort to [9, 5, 5], which picks indexes 1, 0 and
     * then 2.
     */
    private List<GetSetNewRecom> sortEQ(List<GetSetNewRecom> data) {
        List<GetSetNewRecom> arrListMDta;
        try {
            List<Long> tmpSort = new ArrayList<>(data.size());
            List<Long> times = new ArrayList<>(data.size());
            List<GetSetNewRecom> parsed = new ArrayList<>(data.size());
            for (int i = 0; i < data.size(); i++) {
                try {
                    String dat = data.get(i).getTime();
                    SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
                    long milliseconds = f.parse(dat).getTime();

                    tmpSort.add(milliseconds);
                    times.add(milliseconds);
                    parsed.add(data.get(i));
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }

            Collections.sort(tmpSort);
            Collections.reverse(tmpSort);
            List<GetSetNewRecom> sortData = new ArrayList<>();
            for (int i = 0; i < tmpSort.size(); i++) {
                int idx = times.indexOf(tmpSort.get(i));
                times.set(idx, null);
                sortData.add(parsed.get(idx));
            }
            arrListMDta = new ArrayList<>();
            arrListMDta.addAll(sortData);
            return arrListMDta;
        } catch (Exception e) {
            // On any failure the input list is returned unchanged.
            Crashlytics.logException(e);
            return data;
        }
    }

    /**
     * The "Main" tag lets every request carrying it be cancelled together through Volley's
     * cancelAll. If the activity is gone or its application is not MyApplication, the exception is
     * logged and the request is not sent.
     */
    private void addToRequestQueue(Request request) {
        try {
            request.setTag("Main");
            ((MyApplication) (getActivity().getApplication())).getQueue().add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
