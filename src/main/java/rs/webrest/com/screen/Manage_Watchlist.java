/*
 * Lets the user create and delete named watchlists, shown in a ListView whose ILBA_WatchNames
 * adapter reads nameList, which starts from the nameList intent extra. Create, delete and list
 * requests each build a JSON body with the stored login ID and pass it through
 * RSACrypto.encryptDataWithKey. They send the stored key as jKey and that output as jData to an
 * endpoint carrying the stored session ID, through the application's shared Volley queue. Deletes
 * arrive as a CustomName broadcast, acted on only between onResume and onPause, and each delete
 * response triggers a fresh fetch of the names.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_WatchNames;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class Manage_Watchlist extends FragmentActivity {

    /**
     * Tag put on the create, list and delete requests, since all three are queued through
     * addToRequestQueue.
     */
    private String TAG = "screen.Manage_Watchlist";
    private String userID = "", tokenID = "";
    private Dialog loadingDialog, dialog;

    private Trace myTrace;
    private ListView listViewP, listViewC;
    private EditText etWatchName;
    private TextView tvAdd;

    private ILBA_WatchNames cAdapter, pAdapter;
    private ArrayList<String> nameList;
    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_watchlist);

        nameList = new ArrayList<>();

        // When the nameList extra is present it replaces the empty default. The cast checks only
        // for ArrayList, and the elements are assumed to be strings.
        Intent intent = getIntent();
        if (intent.hasExtra("nameList")) {
            nameList = (ArrayList<String>) intent.getSerializableExtra("nameList");
        }

        // getSerializableExtra can yield null even when the key exists, so this guard keeps
        // nameList non-null for initLists and for the delete receiver.
        if (nameList == null) nameList = new ArrayList<>();

        init();
    }

    private void init() {
        userID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        tokenID = StatMethod.getStrPref(this, StatVar.token_Pref, StatVar.token_Pref);

        listViewC = (ListView) findViewById(R.id.listCustomMW);
        etWatchName = (EditText) findViewById(R.id.etCreate_MW);
        tvAdd = (TextView) findViewById(R.id.tvAddMW);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot start another create while
                // one is pending. addNewWatch re-enables it on a validation failure, and the
                // create callbacks re-enable it on any server reply or error.
                tvAdd.setEnabled(false);
                addNewWatch();
            }
        });

        // This must run after listViewC is looked up above, because it sets the adapter on that
        // view.
        initLists();

        findViewById(R.id.ivBackMW).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide-out animation is applied here, so exits through back that dialogs trigger
        // further down use the same transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initLists() {
        // The adapter is built once over the current nameList. Later fetches hand it the
        // replacement list through dataSetChange instead of building a new adapter.
        cAdapter = new ILBA_WatchNames(this, nameList, true);
        listViewC.setAdapter(cAdapter);
    }

    /**
     * Handles delete requests sent as a broadcast with action CustomName and the extras type and
     * pos. When pos is missing it defaults to -1, and such broadcasts are ignored.
     */
    private BroadcastReceiver DelWatchlist = new BroadcastReceiver() {

        public void onReceive(Context context, final Intent intent) {

            if (intent.getAction().equalsIgnoreCase("CustomName")) {

                String type = intent.getStringExtra("type");
                final int position = intent.getIntExtra("pos", -1);

                if (position != -1) {
                    if (nameList != null && type.equalsIgnoreCase("delete")) {
                        // The last remaining watchlist can never be deleted. With [Tech] the user
                        // only sees an error, while [Tech, Bank] goes on to a confirmation.
                        if (nameList.size() == 1) {
                            showErrorMsg("Oops! No more watchlists to delete !");
                        } else {
                            // The name is read now and captured by the dialog, so the confirmed
                            // delete targets the tapped row even if a fetch replaces nameList in
                            // the meantime.
                            final String name = nameList.get(position);
                            // The builder gets an empty positive label. The Delete button is
                            // attached afterwards with setButton so that its click can show
                            // loading and send the request.
                            final AlertDialog alert = new StatUI(Manage_Watchlist.this).createTwoBtnDialog(true, "Are you sure you want to delete '" + name +"' ?", "", getString(R.string.cancel)).create();
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showLoading(true);
                                    callDeleteWatch(name);
                                }
                            });
                            alert.show();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        //Delete Watchlist Broadcast
        try {
            // The receiver is registered here and unregistered in onPause, so deletes are handled
            // only while this screen is in the foreground. Exceptions from either call are
            // swallowed, including unregistering a receiver that was never registered.
            StatMethod.registerAppReceiver(Manage_Watchlist.this, DelWatchlist, new IntentFilter("CustomName"));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Delete Watchlist Broadcast
        try {
            unregisterReceiver(DelWatchlist);
        } catch (Exception ignored) {
        }
    }

    private void addNewWatch() {
        // The text is trimmed first, which drops surrounding spaces: " Tech " becomes "Tech" and
        // is accepted, while "My Tech" still contains a space and is rejected. Each rejection
        // re-enables tvAdd, because no request will run to do it.
        String name = etWatchName.getText().toString().trim();
        if (name.equals("")) {
            tvAdd.setEnabled(true);
            showErrorMsg("Looks like you have not entered a valid name !");
        } else if(name.contains(" ")) {
            tvAdd.setEnabled(true);
            showErrorMsg("Name cannot contain space characters !");
        } else {
            showLoading(true);
            createNewWatch(name);
        }
    }

    private void showLoading(boolean isShow) {
        // The loading dialog is created lazily and then reused. The first call always shows it, so
        // a first call with false shows it and then dismisses it right away.
        if (loadingDialog == null) {
            loadingDialog = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
            loadingDialog.show();
        }

        if (isShow) loadingDialog.show();
        else loadingDialog.dismiss();
    }

    private Dialog showErrorMsg(String message) {
        AlertDialog errDialog = new StatUI(this).createOneBtnDialog(true, message);
        errDialog.show();
        return errDialog;
    }

    private void createNewWatch(final String name) {

        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        // The session ID from preferences goes into the URL as jsessionid. callWatchNames and
        // callDeleteWatch repeat the same preference reads, JSON body and jKey/jData map.
        String url = Url.omneUrl("AddMultiScripsToMW?jsessionid=" + encodedID);

        String profileID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        //json String
        JSONObject dataJson = new JSONObject();
        // A failed put is only reported to Crashlytics. The request still goes out with whatever
        // fields were set before the failure.
        try {
            dataJson.put("uid", profileID);
            // Every create sends the same fixed mWString value, whatever name was entered.
            dataJson.put("mWString", "NSE|11536#");
            dataJson.put("MWname", name);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        //retrieve stored encoded key
        String aesKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsaCrypto = new RSACrypto();
        String jsonDataStr = rsaCrypto.encryptDataWithKey(this, dataJson.toString());

        HashMap<String, String> map = new HashMap<>();
        // The stored key pref is sent unchanged, and the two entries reach
        // VolleyStringRequestJobject as a map.
        map.put("jKey", aesKey);
        map.put("jData", jsonDataStr);

        Request request = new VolleyStringRequestJobject(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The button is re-enabled before parsing, so it recovers even when the
                    // response is malformed and the catch below runs.
                    tvAdd.setEnabled(true);
                    String stat = response.getString("stat").trim();
                    // Only stat Ok combined with Result "success" opens the follow-up dialog,
                    // although loading is dismissed for any Ok.
                    if (stat.equalsIgnoreCase("Ok")) {
                        String resp = response.getString("Result").trim();
                        showLoading(false);
                        if (resp.equalsIgnoreCase("success")) {
                            String msg = name + " Watchlist created successfully...Would you like to add scrips to your watchlist ?";

                            AlertDialog.Builder builder = new AlertDialog.Builder(Manage_Watchlist.this,
                                    R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(null);
                            builder.setMessage(msg);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // OK opens Main with whichScreen 3 and finishes this screen,
                                    // so pressing back in Main does not come back here.
                                    startActivity(new Intent(Manage_Watchlist.this, Main.class).
                                            putExtra("whichScreen", 3));
                                    finish();
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            dialog = builder.create();
                            dialog.show();
                        }
                    } else if (stat.equalsIgnoreCase("Not_Ok")) {
                        showLoading(false);
                        String msg = response.getString("Emsg").trim();

                        if (msg.equalsIgnoreCase("Session Expired")) {
                            StatMethod.sessionExpired(Manage_Watchlist.this);
                        } else if (msg.toLowerCase().contains("already")) {
                            new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, "Watchlist Already Exist!!...").show();
                        } else {
                            new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, msg).show();
                        }
                    }
                } catch (Exception e) {
                    showLoading(false);
                    showErrorMsg(getString(R.string.stdErrMsg));
                    StatMethod.sendCrashlytics(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                showErrorMsg(getString(R.string.stdErrMsg));
                tvAdd.setEnabled(true);
            }
        });

        addToRequestQueue(request);

    }

    /**
     * Fetches the current watchlist names and swaps them into nameList. It is called only after a
     * delete response and shows no loading dialog of its own.
     */
    private void callWatchNames() {

        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("MWList?jsessionid=" + encodedID);

        String profileID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        //json String
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("uid", profileID);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        //retrieve stored encoded key
        String aesKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsaCrypto = new RSACrypto();
        String jsonDataStr = rsaCrypto.encryptDataWithKey(this, dataJson.toString());

        HashMap<String, String> map = new HashMap<>();
        map.put("jKey", aesKey);
        map.put("jData", jsonDataStr);

        Request request = new VolleyStringRequestJobject(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String stat = response.getString("stat");

                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        // Emsg is lowercased and trimmed before the switch, so "Session Expired "
                        // matches the "session expired" case. Messages that match no case are
                        // dropped without any feedback.
                        String msg = response.getString("Emsg").toLowerCase().trim();

                        switch (msg) {
                            case "session expired":
                                StatMethod.sessionExpired(Manage_Watchlist.this);
                                break;
                            case "not able to retrieve mwlist":
                                new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                                break;
                            case "no_marketwatch":
                                String alertMsg = "Looks like no watchlists have been created.\nWould you like to create one now?";

                                Dialog marketWatchNoWatch = new StatUI(Manage_Watchlist.this).createTwoBtnDialog(true, alertMsg, "YES", "NO").create();
                                marketWatchNoWatch.show();
                                break;
                        }

                    } else if (stat.equalsIgnoreCase("ok")) {

                        try {
                            String values = response.getString("values");

                            // values is a JSON array encoded as a string and is parsed separately.
                            // An empty string shows the retrieve error, and "[]" shows the
                            // no-watchlists message. A missing key throws and reaches the catch
                            // below.
                            if (values != null && !values.equals("")) {

                                try {
                                    JSONArray resultArray = new JSONArray(values);
                                    if (resultArray.length() == 0)
                                        new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, "Looks like no watchlists have been created yet!").show();
                                    else {

                                        // The fetched names are collected in order into a new
                                        // list. For example, a server reply of ["A","B"] leaves
                                        // exactly two rows even if nameList held three names
                                        // before the delete.
                                        ArrayList<String> tempList = new ArrayList<>(resultArray.length());

                                        for (int i = 0; i < resultArray.length(); i++) {
                                            String name = resultArray.getString(i);
                                            tempList.add(name);
                                        }

                                        //Replace list to avoid duplicates
                                        nameList = tempList;
                                        cAdapter.dataSetChange(nameList);
                                        etWatchName.setText("");
                                    }
                                } catch (Exception e) {
                                    showErrorMsg(getString(R.string.stdErrMsg));
                                    StatMethod.sendCrashlytics(e);
                                }
                            } else {
                                new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, "Not able to Retrieve MWlist").show();
                            }
                        } catch (Exception e) {
                            showErrorMsg(getString(R.string.stdErrMsg));
                        }
                    }
                } catch (Exception e) {
                    showErrorMsg(getString(R.string.stdErrMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMsg(getString(R.string.stdErrMsg));
            }
        });

        addToRequestQueue(request);
    }

    /**
     * Deletes the named watchlist on the server. The caller has already shown the loading dialog,
     * which the Ok, Not_Ok, exception and error paths dismiss.
     */
    private void callDeleteWatch(String watchName) {

        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("DeleteMW?jsessionid=" + encodedID);

        String profileID = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);

        //json String
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("uid", profileID);
            dataJson.put("MWName", watchName);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        //retrieve stored encoded key
        String aesKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsaCrypto = new RSACrypto();
        String jsonDataStr = rsaCrypto.encryptDataWithKey(this, dataJson.toString());

        HashMap<String, String> map = new HashMap<>();
        map.put("jKey", aesKey);
        map.put("jData", jsonDataStr);

        Request request = new VolleyStringRequestJobject(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Whichever branch runs here, including a failure caught below, the name list is
                // fetched again afterwards. The network error path does not fetch it again.
                try {

                    String stat = response.getString("stat");

                    if (stat.equalsIgnoreCase("Not_Ok")) {

                        showLoading(false);
                        // A Not_Ok reply shows Emsg when it is present. Otherwise Result is read,
                        // and only a Result of "Session Expired" in any case ends the session.
                        if (response.has("Emsg")) {
                            String msg = response.getString("Emsg");
                            new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, msg).show();

                        } else {

                            String Result = response.getString("Result");
                            if (Result.equalsIgnoreCase("Session Expired")) {
                                StatMethod.sessionExpired(Manage_Watchlist.this);
                            } else {
                                new StatUI(Manage_Watchlist.this).createOneBtnDialog(true, Result).show();
                            }
                        }

                    } else if (stat.equalsIgnoreCase("Ok")) {
                        showLoading(false);
                        String resp = response.getString("Result");

                        AlertDialog.Builder builder = new AlertDialog.Builder(Manage_Watchlist.this,
                                R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(null);
                        builder.setMessage(resp);
                        // OK leaves the screen through onBackPressed, while the re-fetch queued
                        // after this handler still goes out.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    showLoading(false);
                    showErrorMsg(getString(R.string.stdErrMsg));
                    StatMethod.sendCrashlytics(e);
                }
                //Re-fetch names list
                callWatchNames();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                showErrorMsg(getString(R.string.stdErrMsg));
            }
        });

        addToRequestQueue(request);
    }

    private void addToRequestQueue(Request request) {
        // Tagging lets the shared queue cancel this screen's requests as a group by TAG.
        request.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(request);
    }

}
