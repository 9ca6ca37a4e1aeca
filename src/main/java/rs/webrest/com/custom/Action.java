/*
 * Looks up one security by exchange, segment and id, then opens a trade, quote or chart screen for
 * it or adds it to a watchlist, and records it in a saved recent-symbol map. action does the
 * lookup on a worker thread through fetchSymDetailParams, HttpFetch and JsonReader, then branches
 * on the type string. The "add" branch chains three steps: callWatchNames fetches the watchlist
 * names, createAddDialog shows them in a spinner, and addScrip posts the chosen list and symbol.
 * The dialog, nameList, spWatchName and myTrace fields are shared across these steps and across
 * calls. The lot-weight and symbol-search methods instead wait for HttpFetch's returned response
 * on the calling thread.
 */
package rs.webrest.com.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.screen.Chart;
import rs.webrest.com.screen.Main;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.screen.PlaceOrder;
import rs.webrest.com.screen.SnapQuote;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class Action {
    /**
     * The loading dialog from action. callWatchNames dismisses it on the "add" path, and
     * addScrip's success listener later reassigns this field to its confirmation dialog.
     */
    private Dialog dialog;
    /**
     * Watchlist names that callWatchNames fills and createAddDialog's adapter reads, so it must be
     * set before that dialog is built.
     */
    private ArrayList<String> nameList;
    /**
     * Kept as a field so the Add button listener can read the current selection after the dialog
     * is shown.
     */
    private Spinner spWatchName;
    private String TAG = "custom.Action";
    /**
     * Holds the trace of the most recent request. Each request method starts a new trace here, and
     * its listeners stop whichever trace the field holds when they run.
     */
    private Trace myTrace;

    /**
     * The type is matched case-insensitively against "trade", "snapQuote", "add" and "chart". Any
     * other value still runs the lookup, but no branch acts on the result. A null activity returns
     * before any dialog or request.
     */
    public void action(final int exchID, final int segID, final String secID, final String type, final Activity activity) {
        if (activity == null)
            return;

        dialog = new StatUI(activity).createLoadingDialog(activity.getString(R.string.stdLoad), "");
        // If no loading dialog can be built, no lookup is made at all.
        if (dialog == null)
            return;

        // Cancelable, so the user can close the spinner while the lookup is still running.
        dialog.setCancelable(true);
        dialog.show();

        // The lookup is a blocking HttpFetch call, so it runs here on a new thread rather than on
        // the caller's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gets the two strings that postJsonUrl takes, built from the id triple.
                String[] header = fetchSymDetailParams(exchID, segID, secID);

                HttpFetch httpFetch = new HttpFetch();
                String jsonString = httpFetch.postJsonUrl(header[0], header[1]);

                JsonReader jsonReader = new JsonReader();
                ArrayList<GetSetSymbol> list = jsonReader.srchSymbol(jsonString);

                // A null or empty match list shows the generic error instead. The dismiss and
                // dialog calls are posted to the UI thread.
                if (list == null || list.size() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            StatUI statUI = new StatUI(activity);
                            statUI.createOneBtnDialog(true, activity.getString(R.string.stdErrMsg)).show();
                        }
                    });
                    return;
                }

                // Only the first match is used, even when the search returns several.
                GetSetSymbol object = list.get(0);

                // trade and snapQuote also put the symbol on the application object and save it to
                // recents before the screen opens.
                if (type.equalsIgnoreCase("trade")) {
                    Intent intent = trade(activity, object);
                    dialog.dismiss();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (type.equalsIgnoreCase("snapQuote")) {
                    Intent intent = snapQuote(activity, object);
                    dialog.dismiss();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (type.equalsIgnoreCase("add")) {
                    AppVarHandler appVarHandler = new AppVarHandler(activity);
                    AppVar appVar = appVarHandler.readObject(StatVar.fileName);
                    saveRecent(appVar, appVarHandler, object);
                    callWatchNames(object, activity);
                } else if (type.equalsIgnoreCase("chart")) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, Chart.class);
                    intent.putExtra("object", object);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts to MWList with the session id in the URL. The body is jKey (the stored encoded key)
     * plus jData (the RSA-encrypted JSON {"uid": loginId}). On stat "ok" with a non-empty array,
     * the names go to nameList and the add dialog opens; error messages are mapped to dialogs
     * below.
     */
    private void callWatchNames(final GetSetSymbol object, final Activity activity) {
        dialog.dismiss();
        String sessionId = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("MWList?jsessionid=" + sessionId);

        String loginId = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        JSONObject postData = new JSONObject();
        try {
            postData.put("uid", loginId);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto encrypted = new RSACrypto();
        String jData = encrypted.encryptDataWithKey(activity, postData.toString());

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("jKey", jkey);
        postParams.put("jData", jData);

        // Uses the same trace name, "WatchList", as addScrip.
        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();

        VolleyStringRequestJobject stringRequest = new VolleyStringRequestJobject(Request.Method.POST, url, postParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myTrace.stop();

                        if (activity == null)
                            return;
                        try {

                            String stat = response.getString("stat");

                            // Both stat checks ignore case, so "NOT_OK" or "OK" match as well.
                            if (stat.equalsIgnoreCase("Not_Ok")) {

                                String Emesg = response.getString("Emsg");
                                Emesg = Emesg.toLowerCase().trim();

                                // Emsg is lower-cased and trimmed first, so the cases are written
                                // in lower case. A message that matches none of the three cases
                                // shows nothing.
                                switch (Emesg) {
                                    case "session expired":
                                        StatMethod.sessionExpired(activity);
                                        break;
                                    case "not able to retrieve mwlist":
                                        StatUI statUI = new StatUI(activity);
                                        AlertDialog errDialog = statUI.createOneBtnDialog(true,
                                                "Not able to Retrieve MWlist");
                                        errDialog.show();
                                        break;
                                    case "no_marketwatch":
                                        String msg = "Looks like no watchlists have been created.\nWould you like to create on now?";
                                        statUI = new StatUI(activity);
                                        statUI.createTwoBtnDialog(true, msg, "YES", "NO").create().show();
                                        break;
                                }
                            } else if (stat.equalsIgnoreCase("ok")) {

                                // "values" holds a JSON array as text. For example,
                                // "[\"Mine\",\"Banks\"]" becomes the names Mine and Banks.
                                String value = response.getString("values");

                                // A missing or empty value shows the retrieval error and stops
                                // before parsing.
                                if (value == null || value.equals("")) {
                                    StatUI statUI = new StatUI(activity);
                                    AlertDialog errDialog = statUI.createOneBtnDialog(true,
                                            "Not able to Retrieve MWlist");
                                    errDialog.show();
                                    return;
                                }

                                try {

                                    JSONArray jsonArray = new JSONArray(value);

                                    // An empty array means the user has no watchlists, so the add
                                    // dialog is never built with an empty spinner.
                                    if (jsonArray.length() == 0) {
                                        StatUI statUI = new StatUI(activity);
                                        String message = "Looks like no watchlists have been created yet!";
                                        AlertDialog errDialog = statUI.createOneBtnDialog(true, message);
                                        errDialog.show();
                                        return;
                                    }

                                    ArrayList<String> arrayList = new ArrayList<>(jsonArray.length());
                                    for (int i = 0; i < jsonArray.length(); i++)
                                        arrayList.add(jsonArray.getString(i));

                                    nameList = new ArrayList<>();
                                    nameList = arrayList;

                                    // nameList is set just above, because the adapter in
                                    // createAddDialog reads it.
                                    createAddDialog(object, activity);

                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                }
                            }
                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                            showError(activity.getString(R.string.stdErrMsg), activity);
                        }
                    }
                }, new Response.ErrorListener() {

            // A network failure only stops the trace; the user sees no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
            }
        });

        addToRequestQueue(stringRequest, activity);
    }

    /**
     * Builds a two-button dialog, puts a spinner of nameList inside it, and wires the positive
     * button to addScrip with the selected name.
     */
    private void createAddDialog(final GetSetSymbol object, final Activity activity) {
        StatUI statUI = new StatUI(activity);
        AlertDialog.Builder dialogBuilder = statUI.createTwoBtnDialog(true, "Add to watchlist :", "", "Cancel");
        // This local dialog shadows the field, so the loading dialog reference is left as it was.
        AlertDialog dialog = dialogBuilder.create();

        LayoutInflater dialogLayout = dialog.getLayoutInflater();
        View metalDialogView = dialogLayout.inflate(R.layout.dialog_watch_names, null);

        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.sp_prod_dialog, nameList);
        adapter.setDropDownViewResource(R.layout.splist_white);

        spWatchName = metalDialogView.findViewById(R.id.spWatchNameDWN);
        spWatchName.setAdapter(adapter);

        dialog.setView(metalDialogView);

        // Set after create() and before show(), this replaces the empty positive label with "Add"
        // and its listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                // getSelectedItem is non-null here because callWatchNames returns on an empty list
                // before this dialog exists.
                String watchName = spWatchName.getSelectedItem().toString().trim();
                addScrip(watchName, object, activity);
            }
        });
        dialog.show();
    }

    /**
     * Every request gets the same empty tag and goes onto the shared queue from MyApplication.
     */
    private void addToRequestQueue(Request req, Activity activity) {
        req.setTag("");
        ((MyApplication) activity.getApplication()).getQueue().add(req);
    }

    /**
     * Posts {uid, MWname, mWString} to AddMultiScripsToMW, where mWString is "exchange|id".
     * Segment D forces NFO and C forces CDS; E and M keep the symbol's exchange, and M on NCDEX
     * sends the trading symbol instead of the security id. For example, segment D with secId 12345
     * gives "NFO|12345".
     */
    private void addScrip(final String watchName, final GetSetSymbol object, final Activity activity) {
        String secId = object.getSecID();
        String exch = object.getExch();

        if (object.getSeg().equalsIgnoreCase("E")) {
            exch = object.getExch();
        } else if (object.getSeg().equalsIgnoreCase("D")) {
            exch = "NFO";
        } else if (object.getSeg().equalsIgnoreCase("C")) {
            exch = "CDS";
        } else if (object.getSeg().equalsIgnoreCase("M")) {
            if (exch.equalsIgnoreCase("ncdex")) {
                secId = object.getTradeSym();
            }
        }

        String mWString = exch + "|" + secId;
        ESI_Master esi_master = new ESI_Master();
        esi_master.getExch(exch, object.getInst());

        String sessionId = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("AddMultiScripsToMW?jsessionid=" + sessionId);

        String loginId = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        JSONObject postData = new JSONObject();
        try {
            postData.put("uid", loginId);
            postData.put("MWname", watchName);
            postData.put("mWString", mWString);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String jKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto rsaCrypto = new RSACrypto();
        String jData = rsaCrypto.encryptDataWithKey(activity, postData.toString());

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("jKey", jKey);
        postParams.put("jData", jData);

        // Starts a new trace that replaces the field, so this call's listeners stop this one.
        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();

        VolleyStringRequestJobject request = new VolleyStringRequestJobject(Request.Method.POST, url, postParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myTrace.stop();
                        if (activity == null)
                            return;

                        try {

                            // Here stat is trimmed before the comparison, unlike in
                            // callWatchNames.
                            String stat = response.getString("stat").trim();

                            if (stat.equalsIgnoreCase("Ok")) {
                                String result = response.getString("Result").trim();
                                // Only a "success" Result shows the confirmation; any other Result
                                // is ignored silently.
                                if (result.equalsIgnoreCase("success")) {
                                    // For example, "'GOLD' added in 'Mine' successfully!".
                                    String addedSuccess = "'" + object.getTradeSym() + "' added" +
                                            " in '" + watchName + "' successfully!";
                                    String title = null;
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                                    dialogBuilder.setTitle(title);
                                    dialogBuilder.setMessage(addedSuccess);

                                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // OK opens Main with whichScreen 0 and the chosen
                                            // watchlist name as extras.
                                            Intent intent = new Intent(activity, Main.class);
                                            intent.putExtra("whichScreen", 0);
                                            intent.putExtra("watchname", watchName);
                                            activity.startActivity(intent);
                                        }
                                    });
                                    // The success listener assigns the class-level dialog field
                                    // here.
                                    dialog = dialogBuilder.create();
                                    dialog.show();
                                }
                            } else if (stat.equalsIgnoreCase("Not_Ok")) {
                                String EMsg = response.getString("Emsg").trim();

                                // A "Session Expired" message goes through the session-expiry
                                // handler; any other Emsg is shown to the user as-is.
                                if (EMsg.equalsIgnoreCase("Session Expired")) {
                                    StatMethod.sessionExpired(activity);
                                } else {
                                    showError(EMsg, activity);
                                }
                            }

                        } catch (Exception e) {
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
            }
        });

        addToRequestQueue(request, activity);
    }

    /**
     * Callers reach this from Volley response listeners, which deliver on the main thread, so the
     * dialog can be shown directly.
     */
    private void showError(final String EMsg, final Activity activity) {
        StatUI statUI = new StatUI(activity);
        AlertDialog errDialog = statUI.createOneBtnDialog(true, EMsg);
        errDialog.show();
    }

    /**
     * Wraps {Exch, ScripId, Segment} with StatVar.tokenReqCode and the scrip-data URL through
     * RequestHeader. The returned pair goes straight to postJsonUrl.
     */
    public String[] fetchSymDetailParams(int exchID, int segID, String secID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("ScripId", secID);
            jsonObject.put("Segment", segID);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        RequestHeader requestHeader = new RequestHeader();
        String[] params = requestHeader.createRequestHeader(StatVar.tokenReqCode, jsonObject.toString(), Url.getScripData());
        return params;
    }

    /**
     * The symbol is handed to PlaceOrder through the application object, not an Intent extra, and
     * is skipped when null. A null symbol or unreadable AppVar ends in saveRecent's catch, so
     * nothing is written.
     */
    public Intent trade(final Context context, final GetSetSymbol object) {
        Intent intent = new Intent(context, PlaceOrder.class);
        intent.setAction("trade");
        if (object != null)
            ((MyApplication) context.getApplicationContext()).setGetSetSymbol(object);

        AppVarHandler appVarHandler = new AppVarHandler(context);
        AppVar appVar = appVarHandler.readObject(StatVar.fileName);
        saveRecent(appVar, appVarHandler, object);
        return intent;
    }

    /**
     * Same steps as trade, but targets SnapQuote with the action "snapQuote".
     */
    public Intent snapQuote(final Context context, final GetSetSymbol object) {
        Intent intent = new Intent(context, SnapQuote.class);
        intent.setAction("snapQuote");
        if (object != null)
            ((MyApplication) context.getApplicationContext()).setGetSetSymbol(object);

        AppVarHandler appVarHandler = new AppVarHandler(context);
        AppVar appVar = appVarHandler.readObject(StatVar.fileName);
        saveRecent(appVar, appVarHandler, object);
        return intent;
    }

    /**
     * The map is kept in insertion order. A key that is already present returns at once without
     * writing, so the first-use position is kept. A new key is appended, and the whole AppVar is
     * rewritten to StatVar.fileName. The same appVar is returned, changed in place.
     */
    public AppVar saveRecent(AppVar appVar, AppVarHandler appVarHandler, GetSetSymbol object) {
        try {
            LinkedHashMap<String, GetSetSymbol> recentMap = appVar.recentMap;
            if (recentMap == null) {
                // recentSize is only the initial capacity here; nothing in this method trims the
                // map to that size.
                recentMap = new LinkedHashMap<>(StatVar.recentSize);
            } else {
                if (recentMap.containsKey(object.getKey()))
                    return appVar;
            }
            recentMap.put(object.getKey(), object);
            appVar.recentMap = recentMap;

            appVarHandler.writeObject(StatVar.fileName, appVar);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        return appVar;
    }

    /**
     * Reads the login id and passes it to setLotWeight, which waits for the HTTP response on the
     * calling thread.
     */
    public void configLotWeight(Context context) {
        String loginId = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
        setLotWeight(context, loginId);
    }

    private void setLotWeight(Context context, String accNumber) {
        String encodedId = StatMethod.getStrPref(context, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("SetLotWeight?jsessionid=" + encodedId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", accNumber);
            // Requests lot units for both MCX and NCDEX in a single call.
            jsonObject.put("sLotWt", "MCX|Lots,NCDEX|Lots");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        String jKey = StatMethod.getStrPref(context, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto rsaCrypto = new RSACrypto();
        String jData = rsaCrypto.encryptDataWithKey(context, jsonObject.toString());

        // Unlike the Volley calls, jKey and jData are sent as one "jKey=...&jData=..." string.
        String key = "jKey=";
        String data = "&jData=";
        String queryString = key + jKey + data + jData;

        myTrace = FirebasePerformance.getInstance().newTrace("ActionLotWeight");
        myTrace.start();

        HttpFetch httpFetch = new HttpFetch();
        String response = httpFetch.postMapUrl(url, queryString);
        try {
            myTrace.stop();

            JSONObject jsonReader = new JSONObject(response);
            String stat = jsonReader.getString("stat").trim();
            // Only an "Ok" stat sets both static flags to true; any other stat leaves them as they
            // were.
            if (stat.equalsIgnoreCase("Ok")) {
                StatVar.mcxInLots = true;
                StatVar.ncdexInLots = true;
            }
        } catch (Exception e) {
            myTrace.stop();
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Sends request code 217 for the NCDEX commodity segment with the given id list. A null or
     * empty response returns an empty list; otherwise the result is whatever srchSymbol returns,
     * which action treats as possibly null.
     */
    public ArrayList<GetSetSymbol> tradeSymSearch(JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", ESI_Master.iNCDEX);
            jsonObject.put("Seg", ESI_Master.iNCDEX_M);
            jsonObject.put("ScripIdISIN", jsonArray);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        RequestHeader requestHeader = new RequestHeader();
        String[] params = requestHeader.createRequestHeader(217, jsonObject.toString(), Url.getScripData());

        HttpFetch httpFetch = new HttpFetch();
        String returnData = httpFetch.postJsonUrl(params[0], params[1]);

        if (returnData == null || returnData.equals(""))
            return new ArrayList<>();
        else {
            JsonReader jsonReader = new JsonReader();
            ArrayList<GetSetSymbol> list = jsonReader.srchSymbol(returnData);
            return list;
        }
    }

    /**
     * Sends request code 213, converting the exchange and segment names to ids with ESI_Master,
     * and passes SecIdxCode as -1. Empty-response handling is the same as in tradeSymSearch.
     */
    public ArrayList<GetSetSymbol> secIDSearch(String exch, String seg, JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        ESI_Master esi_master = new ESI_Master();
        try {
            jsonObject.put("Exch", esi_master.getExchID(exch));
            jsonObject.put("Seg", esi_master.getSegID(exch, seg));
            jsonObject.put("ScripIdLst", jsonArray);
            jsonObject.put("SecIdxCode", -1);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        RequestHeader requestHeader = new RequestHeader();
        String[] params = requestHeader.createRequestHeader(213, jsonObject.toString(), Url.getScripData());

        HttpFetch httpFetch = new HttpFetch();
        String returnData = httpFetch.postJsonUrl(params[0], params[1]);

        if (returnData == null || returnData.equals(""))
            return new ArrayList<>();
        else {
            JsonReader jsonReader = new JsonReader();
            ArrayList<GetSetSymbol> list = jsonReader.srchSymbol(returnData);
            return list;
        }
    }
}
