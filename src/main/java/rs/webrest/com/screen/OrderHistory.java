/*
 * Shows the change history of one order. Order details arrive as Intent extras, and callHistory
 * posts an encrypted request for that order number on the app-wide Volley queue. JsonReader turns
 * the JSON array reply into GetSetOrderTrail rows for the ILBA_OrderHistory list. The ViewSwitcher
 * shows child 0 (the tvLoad message) while loading, on empty data and on error, and child 1 once
 * the list is filled. Requests carry TAG so that onDestroy can cancel any still pending.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_OrderHistory;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetOrderTrail;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJarray;
import rs.webrest.com.utility.JsonReader;

public class OrderHistory extends Activity
{
    /**
     * addToRequestQueue stamps every request with this tag, and onDestroy cancels all requests
     * still carrying it.
     */
    private String TAG = "screen.OrderHistory";

    private ListView listView;
    private ILBA_OrderHistory adapter;
    private ViewSwitcher switcher;
    private TextView tvLoad;

    /**
     * getStringExtra returns null for any key the launching Intent lacks. orderNum, exch and
     * product are shown as they are in the header, exchNo is copied into every row, and seg is
     * handed to the parser.
     */
    private String orderNum, exch, product, dQty, trigPrice, validity, exchNo, seg;
    /**
     * A field, so both Volley callbacks can stop the trace that callHistory started.
     */
    private Trace myTrace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);

        orderNum = getIntent().getStringExtra("orderNum");
        exch = getIntent().getStringExtra("exch");
        product = getIntent().getStringExtra("product");
        dQty = getIntent().getStringExtra("dQty");
        trigPrice = getIntent().getStringExtra("trigPrice");
        validity = getIntent().getStringExtra("validity");
        exchNo = getIntent().getStringExtra("exchNo");
        seg = getIntent().getStringExtra("seg");

        // Must follow setContentView, because init looks up views that exist only after the layout
        // is inflated.
        init();
    }

    // Initialize Widgets and variables with desired initial values
    private void init()
    {
        listView = findViewById(R.id.listViewOH);
        switcher = findViewById(R.id.viewSwitchOH);
        tvLoad = findViewById(R.id.tvLoadOH);

        findViewById(R.id.imgBackTH).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        // Called last, because it writes to tvLoad and switcher, which must already be looked up.
        callHistory();
    }

    private void addToRequestQueue(Request request)
    {   // Add the given request to the global queue and tag as TAG to indicate the tag of the request
        // The tag is what lets onDestroy cancel this request with cancelAll(TAG).
        request.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(request);
    }

    // Call to the server to load Order History data and process it
    private void callHistory()
    {
        // To show progress bar
        tvLoad.setText(getString(R.string.stdLoad));
        // Child 0 holds the message text and is reused for the loading, no-data and error states.
        switcher.setDisplayedChild(0);

        // Fetching sessionID, login ID and alias from preferences
        String sessionId = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String loginId = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String userId = StatMethod.getStrPref(this, StatVar.alias_pref, StatVar.alias_pref);

        // Preparing url string with session ID appended
        String url = Url.omneUrl("OrderHistory?jsessionid=" + sessionId);

        // Holding request data with login ID, alias and order number
        JSONObject job = new JSONObject();
        // If a put fails, the failure is only reported and the request still goes out with
        // whatever fields were already set.
        try
        {
            job.put("uid", loginId);
            job.put("s_prdt_ali", userId);
            job.put("NOrdNo", orderNum);
        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }

        // Encrypting Data String
        String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        // The plain JSON body is encrypted and sent as jData, next to the stored key as jKey, in
        // the parameter map of the request.
        String jData = new RSACrypto().encryptDataWithKey(this, job.toString());

        // Creating Hash Map with 2 fields
        HashMap<String, String> data = new HashMap<>();
        data.put("jKey", jKey);
        data.put("jData", jData);

        // It will call request queue to process the request and handle the response
        myTrace = FirebasePerformance.getInstance().newTrace("OrderHistory");
        // The trace is started just before enqueueing, so it times the whole round trip up to
        // whichever callback runs.
        myTrace.start();

        VolleyStringRequestJarray reader = new VolleyStringRequestJarray(Request.Method.POST, url, data, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
            	// Stopped first, so the trace ends on every path of this callback, including the
            	// early session-expired return.
            	myTrace.stop();
                String s = response.toString();
                // If response found to be empty then nodata is displayed
                if (s == null || response.toString().equals("") || response.length() == 0)
                {
                    tvLoad.setText(getString(R.string.nodata));
                    switcher.setDisplayedChild(0);
                }
                else
                {
                    // Checking for session Expiry
                    try
                    {
                        // Only the first element is checked. A stat other than "ok" whose Emsg is
                        // "Session Expired" hands off to StatMethod.sessionExpired and skips
                        // parsing. Any other error falls through to the parser, and missing keys
                        // throw JSONException, which is logged before parsing continues.
                        JSONObject object = response.getJSONObject(0);
                        if (!object.getString("stat").equalsIgnoreCase("ok"))
                        {
                            if (object.getString("Emsg").equalsIgnoreCase("Session Expired"))
                            {
                                StatMethod.sessionExpired(OrderHistory.this);
                                return;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        StatMethod.sendCrashlytics(e);
                    }

                    // Sending the response to process according to requirements
                    ArrayList<GetSetOrderTrail> list = new JsonReader().fetchOrderHistory(response, seg);
                    // A null or empty parse result is treated the same as an empty reply.
                    if (list == null || list.size() == 0)
                    {
                        tvLoad.setText(getString(R.string.nodata));
                        switcher.setDisplayedChild(0);
                    }
                    else
                    {
                        // Every row gets the same exchNo taken from the Intent.
                        for (int i = 0; i < list.size(); i++)
                            list.get(i).setExchOrderNum(exchNo);    // Setting exchange order number in all data objects of history
                        adapter = new ILBA_OrderHistory(OrderHistory.this, list);

                        // Setting data to widgets
                        TextView tvSym = findViewById(R.id.tvSymOHH);
                        TextView tvExch = findViewById(R.id.tvExchOHH);
                        TextView tvProd = findViewById(R.id.tvProdOHH);
                        TextView tvOrdNum = findViewById(R.id.tvOrderNumOHH);
                        TextView tvBuySell = findViewById(R.id.tvBuySellOHH);

                        // Taking the last object for display since these fields are common to all history entries
                        GetSetOrderTrail data = list.get(list.size() - 1);
                        tvSym.setText(data.getSymShort());
                        tvExch.setText(exch);
                        tvProd.setText(product);
                        tvOrdNum.setText(orderNum);

                        // Only "b", in any case, gets the green icon; every other value gets the
                        // red one.
                        if (data.getBuySell().equalsIgnoreCase("b"))
                            tvBuySell.setBackgroundResource(R.mipmap.b_green);
                        else
                            tvBuySell.setBackgroundResource(R.mipmap.s_red);

                        listView.setAdapter(adapter);
                        switcher.setDisplayedChild(1);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            	// On any Volley error the trace is stopped, the error is logged and the no-data
            	// text is shown in place of the list.
            	myTrace.stop();
                Log.d("historyError", error.toString());

                tvLoad.setText(getString(R.string.nodata));
                switcher.setDisplayedChild(0);
            }
        });
        addToRequestQueue(reader);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        // Called right after finish, so the closing transition uses these slide-right animations.
        // The back arrow in init reaches this method too.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy()
    {
        ((MyApplication) getApplication()).getQueue().cancelAll(TAG);
        super.onDestroy();
    }
}
