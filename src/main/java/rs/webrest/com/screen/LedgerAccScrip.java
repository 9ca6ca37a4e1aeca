/*
 * Fills four collapsible account sections on one screen, each from its own back-office GET request
 * keyed by the logged-in client code. onCreate binds the views in init, then fires callPool,
 * callCollatetral, callDP and callBTST one after another without waiting. Each response handler
 * parses the response's ResultData string as a JSON array with Gson. It then either shows the
 * no-data text on child 0 of that section's ViewSwitcher, or binds a RecyclerView adapter and
 * flips to child 1. Every request passes through addToRequestQueue, which tags it and records it
 * in pendingRequests so onDestroy can cancel any that are still running.
 */
package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_AccScrip;
import rs.webrest.com.adapter.ILBA_BTST;
import rs.webrest.com.adapter.ILBA_Collateral;
import rs.webrest.com.adapter.ILBA_DP;
import rs.webrest.com.adapter.ILBA_Pool;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.getset.GetSetAccScrip;
import rs.webrest.com.getset.GetSetBTST;
import rs.webrest.com.getset.GetSetCollateral;
import rs.webrest.com.getset.GetSetDP;
import rs.webrest.com.getset.GetSetPool;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;

/**
 * Acts as the click listener for the four arrow images; the OnClickInterface callback onColClick
 * is implemented with an empty body.
 */
public class LedgerAccScrip extends AppCompatActivity implements OnClickInterface, View.OnClickListener {
    private ViewSwitcher viewSwitchpool, viewSwitchcollateral, viewSwitchdp, viewSwitchbtst;
    private TextView tvPool, tvCollateral, tvDP, tvBTST, tvttile;
    private ArrayList<GetSetAccScrip> alist;
    private String TAG = "screen.FragLedger";
    private List<GetSetPool> listP;
    private ListView listViewP, listViewC, listViewD, listViewB;
    private ILBA_Pool adapterPool;
    private ILBA_AccScrip adapterAccScrip;
    private ILBA_Collateral adapterCollateral;
    private ILBA_DP adapterDP;
    private ILBA_BTST adapterBTST;
    /**
     * Reassigned by every successful response, and a fresh LinearLayoutManager is built each time
     * because one layout manager can be attached to only one RecyclerView at a time.
     */
    private LinearLayoutManager lvm;
    private ImageView ivPool, ivCollateral, ivDP, ivBTST;
    private RecyclerView rvPool, rvCollateral, rvDP, rvBTST;
    private LinearLayout llPool, llCollateral, llDP, llBTST;
    /**
     * Holds every request sent through addToRequestQueue; entries are never removed when a request
     * completes, so the list only grows for the life of the activity.
     */
    private final List<Request> pendingRequests = new ArrayList<Request>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acccount_wise_scrip);
        findViewById(R.id.ivbackpressAcc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // init must run before the requests are queued, because every response and error handler
        // writes to the text views, switchers and RecyclerViews that init looks up.
        init();
        // The four requests run independently and their responses may arrive in any order; each
        // handler touches only its own section's views, so the order does not matter.
        callPool();
        callCollatetral();
        callDP();
        callBTST();
    }

    private void init() {
        rvPool = findViewById(R.id.rvPool);
        rvCollateral = findViewById(R.id.rvCollateral);
        rvDP = findViewById(R.id.rvDP);
        rvBTST = findViewById(R.id.rvBTST);
        ivPool = findViewById(R.id.ivPool);
        ivCollateral = findViewById(R.id.ivCollateral);
        ivDP = findViewById(R.id.ivDP);
        ivBTST = findViewById(R.id.ivBTST);
        llPool = findViewById(R.id.llPool);
        llCollateral = findViewById(R.id.llCollateral);
        llDP = findViewById(R.id.llDP);
        llBTST = findViewById(R.id.llBTST);

        viewSwitchpool = findViewById(R.id.viewSwitchpool);
        viewSwitchcollateral = findViewById(R.id.viewSwitchcollateral);
        viewSwitchdp = findViewById(R.id.viewSwitchdp);
        viewSwitchbtst = findViewById(R.id.viewSwitchbtst);
        tvPool = findViewById(R.id.tvPool);
        tvCollateral = findViewById(R.id.tvCollateral);
        tvDP = findViewById(R.id.tvDP);
        tvBTST = findViewById(R.id.tvBTST);

        ivPool.setOnClickListener(this);
        ivCollateral.setOnClickListener(this);
        ivDP.setOnClickListener(this);
        ivBTST.setOnClickListener(this);
    }

    private void callPool() {
        // The same preference read is repeated in each of the four call methods, with
        // StatVar.loginID_Pref passed as both of the last two arguments.
        String loginId1 = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        // The client code is appended to the query string as is, with no URL encoding, after the
        // back-office base from Url.getBackOffice().
        String crmm = "" + Url.getBackOffice() + "ClientData.svc/GetClientDetailForPOOL?ClientCode=" + loginId1;

        addToRequestQueue(new VolleyRequestJsonObject(Request.Method.GET, crmm, "",
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only this handler returns early on a null response, which leaves the
                        // switcher on whatever child it already shows. In the other three handlers
                        // a null reaches getString, and the resulting exception lands in their
                        // catch, which shows the no-data text.
                        if (response == null) return;
                        try {
                            // getString throws if a key is missing, so Result, ResultData and
                            // ResultMessage must all be present or the section falls into the
                            // catch; only ResultData is used afterwards.
                            String Result = response.getString("Result");
                            String ResultData = response.getString("ResultData");
                            String ResultMessage = response.getString("ResultMessage");
                            // ResultData holds JSON array text inside a string, so it is parsed a
                            // second time here; for example, a ResultData of "[]" yields an empty
                            // list and the no-data branch.
                            JSONArray jsonArraySectorinfo = new JSONArray(ResultData);
                            Gson gson = new GsonBuilder().create();
                            // Gson maps each array element onto a GetSetPool by field name, and
                            // Arrays.asList wraps the resulting array in a fixed-size list.
                            List<GetSetPool> list = Arrays.asList(gson.fromJson(jsonArraySectorinfo.toString(), GetSetPool[].class));
                            if(list.size() == 0) {
                                tvPool.setText(R.string.looks_like_no_data);
                                viewSwitchpool.setDisplayedChild(0);
                            } else {
                                // listViewP is passed along as the adapter's third argument; this
                                // class never assigns it.
                                adapterPool = new ILBA_Pool(LedgerAccScrip.this, list, listViewP);
                                rvPool.setAdapter(adapterPool);
                                lvm = new LinearLayoutManager(LedgerAccScrip.this);
                                rvPool.setLayoutManager(lvm);
                                viewSwitchpool.setDisplayedChild(1);
                            }
                        } catch (Exception e) {
                            tvPool.setText(R.string.looks_like_no_data);
                            viewSwitchpool.setDisplayedChild(0);
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the same no-data state, but they are only
                        // printed, not reported to sendCrashlytics.
                        tvPool.setText(R.string.looks_like_no_data);
                        viewSwitchpool.setDisplayedChild(0);
                        error.printStackTrace();
                    }
                }
        ) {
            /**
             * Passing some request headers to pass credential for authnticate server
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token included is
                // whatever StatVar.bOfficeToken holds at that moment, not its value when the
                // request was built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", StatVar.bOfficeToken);
                headers.put("userid", "30");
                headers.put("password", "PASSWORD_PLACEHOLDER");
                return headers;
            }
        });
    }

    /**
     * Follows the same flow as callPool, but uses the collateral endpoint, GetSetCollateral rows
     * and the collateral section's text view, switcher and RecyclerView.
     */
    private void callCollatetral() {
        String loginId1 = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        String crmm = "" + Url.getBackOffice() + "ClientData.svc/GetClientDetailForColleteralAccnt?ClientCode=" + loginId1;

        addToRequestQueue(new VolleyRequestJsonObject(Request.Method.GET, crmm, "",
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // There is no null guard here: a null response throws on getString and
                        // ends in the catch below, showing the no-data text.
                        try {
                            String Result = response.getString("Result");
                            String ResultData = response.getString("ResultData");
                            String ResultMessage = response.getString("ResultMessage");
                            JSONArray jsonArraySectorinfo = new JSONArray(ResultData);
                            Gson gson = new GsonBuilder().create();
                            List<GetSetCollateral> list = Arrays.asList(gson.fromJson(jsonArraySectorinfo.toString(), GetSetCollateral[].class));
                            // An empty collateral array shows the no-data text on child 0, just as
                            // the pool section does.
                            if(list.size() == 0) {
                                tvCollateral.setText(R.string.looks_like_no_data);
                                viewSwitchcollateral.setDisplayedChild(0);
                            } else {
                                adapterCollateral = new ILBA_Collateral(LedgerAccScrip.this, list, listViewC);
                                rvCollateral.setAdapter(adapterCollateral);
                                lvm = new LinearLayoutManager(LedgerAccScrip.this);
                                rvCollateral.setLayoutManager(lvm);
                                viewSwitchcollateral.setDisplayedChild(1);
                            }
                        } catch (Exception e) {
                            tvCollateral.setText(R.string.looks_like_no_data);
                            viewSwitchcollateral.setDisplayedChild(0);
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tvCollateral.setText(R.string.looks_like_no_data);
                        viewSwitchcollateral.setDisplayedChild(0);
                        error.printStackTrace();
                    }
                }
        ) {
            /**
             * Passing some request headers to pass credential for authnticate server
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", StatVar.bOfficeToken);
                headers.put("userid", "30");
                headers.put("password", "PASSWORD_PLACEHOLDER");
                return headers;
            }
        });
    }

    /**
     * Follows the same flow as callPool, but uses the DP endpoint, GetSetDP rows and the DP
     * section's views.
     */
    private void callDP() {
        String loginId1 = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        String crmm = "" + Url.getBackOffice() + "ClientData.svc/GetClientDetailForDPAccount?ClientCode=" + loginId1;

        addToRequestQueue(new VolleyRequestJsonObject(Request.Method.GET, crmm, "",
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String Result = response.getString("Result");
                            String ResultData = response.getString("ResultData");
                            String ResultMessage = response.getString("ResultMessage");
                            JSONArray jsonArraySectorinfo = new JSONArray(ResultData);
                            Gson gson = new GsonBuilder().create();
                            List<GetSetDP> list = Arrays.asList(gson.fromJson(jsonArraySectorinfo.toString(), GetSetDP[].class));
                            // An empty DP array shows the no-data text on child 0, and a non-empty
                            // one binds ILBA_DP and switches to child 1.
                            if(list.size() == 0) {
                                tvDP.setText(R.string.looks_like_no_data);
                                viewSwitchdp.setDisplayedChild(0);
                            } else {
                                adapterDP = new ILBA_DP(LedgerAccScrip.this, list, listViewD);
                                rvDP.setAdapter(adapterDP);
                                lvm = new LinearLayoutManager(LedgerAccScrip.this);
                                rvDP.setLayoutManager(lvm);
                                viewSwitchdp.setDisplayedChild(1);
                            }
                        } catch (Exception e) {
                            tvDP.setText(R.string.looks_like_no_data);
                            viewSwitchdp.setDisplayedChild(0);
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tvDP.setText(R.string.looks_like_no_data);
                        viewSwitchdp.setDisplayedChild(0);
                        error.printStackTrace();
                    }
                }
        ) {
            /**
             * Passing some request headers to pass credential for authnticate server
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", StatVar.bOfficeToken);
                headers.put("userid", "30");
                headers.put("password", "PASSWORD_PLACEHOLDER");
                return headers;
            }
        });
    }

    /**
     * Follows the same flow as callPool, but uses the BTST endpoint, GetSetBTST rows and the BTST
     * section's views.
     */
    private void callBTST() {
        String loginId1 = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        String crmm = "" + Url.getBackOffice() + "ClientData.svc/GetClientDetailForBTST?ClientCode=" + loginId1;

        addToRequestQueue(new VolleyRequestJsonObject(Request.Method.GET, crmm, "",
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String Result = response.getString("Result");
                            String ResultData = response.getString("ResultData");
                            String ResultMessage = response.getString("ResultMessage");
                            JSONArray jsonArraySectorinfo = new JSONArray(ResultData);
                            Gson gson = new GsonBuilder().create();
                            List<GetSetBTST> list = Arrays.asList(gson.fromJson(jsonArraySectorinfo.toString(), GetSetBTST[].class));
                            // An empty BTST array shows the no-data text on child 0, and a
                            // non-empty one binds ILBA_BTST and switches to child 1.
                            if(list.size() == 0) {
                                tvBTST.setText(R.string.looks_like_no_data);
                                viewSwitchbtst.setDisplayedChild(0);
                            } else {
                                adapterBTST = new ILBA_BTST(LedgerAccScrip.this, list, listViewB);
                                rvBTST.setAdapter(adapterBTST);
                                lvm = new LinearLayoutManager(LedgerAccScrip.this);
                                rvBTST.setLayoutManager(lvm);
                                viewSwitchbtst.setDisplayedChild(1);
                            }
                        } catch (Exception e) {
                            tvBTST.setText(R.string.looks_like_no_data);
                            viewSwitchbtst.setDisplayedChild(0);
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tvBTST.setText(R.string.looks_like_no_data);
                        viewSwitchbtst.setDisplayedChild(0);
                        error.printStackTrace();
                    }
                }
        ) {
            /**
             * Passing some request headers to pass credential for authnticate server
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", StatVar.bOfficeToken);
                headers.put("userid", "30");
                headers.put("password", "PASSWORD_PLACEHOLDER");
                return headers;
            }
        });
    }

    /**
     * Tags the request with TAG, the same string LedgerScripWise uses, records it for cancellation
     * in onDestroy, and then hands it to the application-wide queue from MyApplication.
     */
    private void addToRequestQueue(Request req) {
        req.setTag(TAG);
        pendingRequests.add(req);
        ((MyApplication) getApplication()).getQueue().add(req);
    }

    /**
     * Required by OnClickInterface; nothing in this screen reacts to a column click.
     */
    @Override
    public void onColClick(int position, boolean isCash) {

    }

    @Override
    public void onDestroy() {
        // Requests are cancelled before super.onDestroy, because Volley does not deliver responses
        // for cancelled requests, so no handler writes to the views of a destroyed activity.
        for (Request req : pendingRequests) {
            req.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each arrow toggles its own section. For example, if llPool is visible, tapping ivPool
        // hides it and sets the arrow's scaleY to -1; a second tap shows it again with scaleY 1.
        switch (view.getId()) {
            case R.id.ivPool:
                // Looks the layout up again by id rather than using the llPool field; both refer
                // to the same view.
                View vP = findViewById(R.id.llPool);
                ImageView ivP = (ImageView) view;
                if (vP.getVisibility() == View.VISIBLE) {
                    vP.setVisibility(View.GONE);
                    ivP.setScaleY(-1);
                } else {
                    vP.setVisibility(View.VISIBLE);
                    ivP.setScaleY(1);
                }
                break;
            // In the collateral section the scale signs are swapped compared with the pool
            // section: collapsing sets scaleY 1 and expanding sets -1.
            case R.id.ivCollateral:
                View vC = findViewById(R.id.llCollateral);
                ImageView ivC = (ImageView) view;
                if (vC.getVisibility() == View.VISIBLE) {
                    vC.setVisibility(View.GONE);
                    ivC.setScaleY(1);
                } else {
                    vC.setVisibility(View.VISIBLE);
                    ivC.setScaleY(-1);
                }
                break;
            // The DP section uses the same sign mapping as collateral: 1 when hidden and -1 when
            // shown.
            case R.id.ivDP:
                View vDP = findViewById(R.id.llDP);
                ImageView ivDP = (ImageView) view;
                if (vDP.getVisibility() == View.VISIBLE) {
                    vDP.setVisibility(View.GONE);
                    ivDP.setScaleY(1);
                } else {
                    vDP.setVisibility(View.VISIBLE);
                    ivDP.setScaleY(-1);
                }
                break;
            // The BTST section also uses 1 when hidden and -1 when shown.
            case R.id.ivBTST:
                View vB = findViewById(R.id.llBTST);
                ImageView ivB = (ImageView) view;
                if (vB.getVisibility() == View.VISIBLE) {
                    vB.setVisibility(View.GONE);
                    ivB.setScaleY(1);
                } else {
                    vB.setVisibility(View.VISIBLE);
                    ivB.setScaleY(-1);
                }
                break;
        }
    }
}
