/*
 * Shows the symbols of one market watch as a checkable list and deletes the checked ones through
 * an encrypted POST request. onCreate reads the watch name, the list of watch names and an
 * optional symbol list from the Intent, and init wires the spinner, the select-all toggle and the
 * delete button. Picking another watch calls callGetScrips, which fetches that watch's symbols and
 * passes them to refreshList to rebuild the adapter. The delete button builds an "exch|id" string
 * from the checked rows and confirms with the user. callDeleteScrip then sends it and removes the
 * deleted keys from the adapter on success. The fields currWatchName, adapter, posList,
 * loadingDialog and myTrace are shared by these callbacks.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_DelSym;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetDelSym;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.JsonReader;

public class DeleteSymbols extends Activity {
    private ListView listView;
    private ViewSwitcher viewSwitcher;
    private ImageSwitcher selectAll;
    private ILBA_DelSym adapter;
    private Spinner spWatchName;
    /**
     * Name of the watch being shown; it is sent as "MWname" in both requests and replaced whenever
     * the spinner changes.
     */
    private String currWatchName = "";
    /**
     * Spinner entries from the "nameList" extra; init reads index 0 when no valid watch name was
     * passed, so it is expected to be present and non-empty.
     */
    private ArrayList<String> watchNameList;
    private Dialog dialog;
    private Dialog loadingDialog;
    private AppVarHandler objHandler;
    /**
     * Row indexes of the checked symbols, kept as strings; the delete button rebuilds it and the
     * confirm dialogs read it back when the user agrees.
     */
    ArrayList<String> posList = new ArrayList<>();
    private String userID = "";
    private String tokenID = "";
    /**
     * A single field reused by both requests: each call replaces it with a new "WatchList" trace,
     * and each listener stops whatever trace the field holds when the response arrives.
     */
    private Trace myTrace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_symbols);
        Intent intent = getIntent();
        if(intent.hasExtra("watchName")){
            currWatchName = intent.getStringExtra("watchName");
        }
        if(intent.hasExtra("nameList")){
            watchNameList = (ArrayList<String>) intent.getSerializableExtra("nameList");
        }
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Reads the stored login and token preferences, binds the views and listeners, selects the
     * starting watch and shows any list passed in the Intent.
     */
    private void init(){
        userID = StatMethod.getStrPref(this, StatVar.loginID_Pref,StatVar.loginID_Pref);
        tokenID = StatMethod.getStrPref(this, StatVar.token_Pref,StatVar.token_Pref);
        listView = (ListView)findViewById(R.id.listViewDS);
        viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitchDS);
        selectAll = (ImageSwitcher)findViewById(R.id.imgSwitchDS);

        // The ImageSwitcher's child shows the toggle state: child 0 means nothing bulk-selected,
        // so a tap checks every row; child 1 unchecks every row. Both branches act on the adapter
        // that refreshList assigns.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectAll.getDisplayedChild() == 0) {
                    selectAll.setDisplayedChild(1);
                    adapter.selectAll(true);
                }
                else {
                    selectAll.setDisplayedChild(0);
                    adapter.selectAll(false);
                }

            }
        });
        setOnDelListener();
        spWatchName = (Spinner)findViewById(R.id.spWatchNameDS);
        int position = 0;
        // If the passed name is found, for example "B" in ["A","B"], position becomes 1. Otherwise
        // the first watch is used and its name is stored in currWatchName.
        if(currWatchName != null && !currWatchName.equals("") && watchNameList.contains(currWatchName)){
            position = watchNameList.indexOf(currWatchName);
        } else{
            currWatchName = watchNameList.get(0);
        }

        ArrayAdapter<String> spAdapter = new ArrayAdapter(this, R.layout.sp_watchname, watchNameList);
        spAdapter.setDropDownViewResource(R.layout.splist_watchname);
        spWatchName.setAdapter(spAdapter);
        spWatchName.setSelection(position);
        // The tag records the position already shown. The listener compares against it, so the
        // callback fired by this initial setSelection does not refetch the same watch.
        spWatchName.setTag(position);

        spWatchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When a different watch is picked, its symbols are fetched, the tag is moved to
                // the new position and the select-all toggle is reset, because the new list starts
                // unchecked.
                if ((Integer) parent.getTag() == position) {
                    return;
                }
                currWatchName = watchNameList.get(position);
                callGetScrips();
                parent.setTag(position);
                selectAll.setDisplayedChild(0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.imgBackDS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A symbol list passed by the caller is shown straight away without a network call;
        // otherwise the list stays empty until another watch is picked.
        if (getIntent().hasExtra("scripList")) {
            ArrayList<GetSetSymbol> scripList = (ArrayList<GetSetSymbol>) getIntent().getSerializableExtra("scripList");
            if (scripList != null || (scripList != null && scripList.size() != 0)) {
                refreshList(scripList);
            }
        }
    }

    /**
     * Fetches the symbols of currWatchName. The JSON body {uid, MWname} is encrypted with
     * RSACrypto and sent as "jData" together with the stored key as "jKey".
     */
    private void callGetScrips(){
        showDialog("Fetching scrips...",false);

        // The session id from preferences goes into the query string as jsessionid; the same
        // pattern is used for the delete request.
        String url = Url.omneUrl("MarketWatch?jsessionid="+StatMethod.getStrPref(DeleteSymbols.this, StatVar.encodedID_pref,StatVar.encodedID_pref));
        String userID = StatMethod.getStrPref(DeleteSymbols.this, StatVar.loginID_Pref,StatVar.loginID_Pref);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", userID);
            object.put("MWname", currWatchName);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            showDialog(getString(R.string.stdErrMsg),true);
        }

        String decodedKey = StatMethod.getStrPref(DeleteSymbols.this, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
        String encryptData = new RSACrypto().encryptDataWithKey(DeleteSymbols.this, object.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jKey", decodedKey);
        params.put("jData", encryptData);

        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();
        VolleyStringRequestJobject m_re = new VolleyStringRequestJobject(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                myTrace.stop();
                try {
                    String stat = response.getString("stat");
                    // On "Not_Ok" the lowercased, trimmed Emsg is matched: "session expired" goes
                    // to the session-expired handling and "not able to retrieve marketwatch" shows
                    // the standard error. Other messages match neither case.
                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        String error = response.getString("Emsg").toLowerCase().trim();
                        switch (error) {
                            case "session expired":
                                StatMethod.sessionExpired(DeleteSymbols.this);
                                break;
                            case "not able to retrieve marketwatch":
                                showDialog(getString(R.string.stdErrMsg),true);
                        }
                    } else if (stat.equalsIgnoreCase("ok")) {
                        // An empty "values" string, a value containing "no market watch", or a
                        // parsed list that is null or empty all lead to the same "no scrips"
                        // message. Only a non-empty list reaches refreshList.
                        String values = response.getString("values").trim();
                        if (values.equals("")) {
                            showDialog("Looks like no scrips have been added yet!",true);
                            return;
                        } else {
                            if (values.toLowerCase().contains("no market watch")) {
                                showDialog("Looks like no scrips have been added yet!",true);
                                return;
                            } else {
                                JsonReader reader = new JsonReader();
                                ArrayList<GetSetSymbol> list = reader.mwScrips(values);
                                if(list == null || list.size() == 0){
                                    showDialog("Looks like no scrips have been added yet!",true);
                                }
                                else {
                                    refreshList(list);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                    showDialog(getString(R.string.stdErrMsg),true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
                showDialog(getString(R.string.stdErrMsg),true);
            }
        });
        addToRequestQueue(m_re);
    }

    /**
     * Switches the ViewSwitcher back to child 0, hiding the list, and passes the message and flag
     * to StatUI.showLoading.
     */
    private void showDialog(String msg, boolean show){
        viewSwitcher.setDisplayedChild(0);
        StatUI.showLoading(DeleteSymbols.this,show,msg);
    }

    /**
     * Converts each fetched symbol into a row model for the delete adapter, building the display
     * symbol, description and exchange label from its segment or instrument. It then installs a
     * new adapter and switches to the list view.
     */
    private void refreshList(ArrayList<GetSetSymbol> scripList){
        ArrayList<GetSetDelSym> dataSet = new ArrayList<>(scripList.size());
        for(GetSetSymbol obj: scripList){
            GetSetDelSym delObj = new GetSetDelSym();
            delObj.setTradeSym(obj.getTradeSym());
            delObj.setSecID(obj.getSecID());
            delObj.setExchString(obj.getExch());
            delObj.setKey(obj.getKey());
            // The instrument is uppercased so the "FUT" and "OPT" prefix checks ignore case; the
            // segment codes "C", "E" and "M" are compared exactly and are tested first.
            String inst = obj.getInst().toUpperCase();
            String stripSeg = obj.getSeg();
            if (stripSeg.equals("C")) {
                delObj.setSymbol(obj.getUnderlying());
                String expDate = obj.getExpDate() + " " + "FUT";
                delObj.setSymName(expDate);
                delObj.setExch("CDS");
            } else if(stripSeg.equals("E")){
                delObj.setSymbol(obj.getSymShort());
                delObj.setSymName(obj.getSymLong());
                delObj.setExch(obj.getExch());
            } else if (stripSeg.equals("M")) {
                delObj.setSymbol(obj.getUnderlying());
                String expDate = obj.getExpDate() + " " + "FUT" + " " + obj.getExch();
                delObj.setSymName(expDate);
                delObj.setExch(obj.getExch());
            } else if (inst.startsWith("FUT")) {
                delObj.setSymbol(obj.getUnderlying());
                String expDate = obj.getExpDate() + " " + "FUT" + " " + obj.getExch();
                delObj.setSymName(expDate);
                // The derivative exchange label is the first character of the exchange plus "FO",
                // for example "XYZ" becomes "XFO".
                String exchName = obj.getExch().charAt(0) + "FO";
                delObj.setExch(exchName);
            } else if (inst.startsWith("OPT")) {
                delObj.setSymbol(obj.getUnderlying());
                // Option rows read "<expiry> <option type> <rupee sign><strike> <exch>".
                String expDate = obj.getExpDate() + " " + obj.getOptnType() + " " + getString(R.string.rupee) + obj.getStrkPrc() + " " + obj.getExch();
                delObj.setSymName(expDate);
                String exchName = obj.getExch().charAt(0) + "FO";
                delObj.setExch(exchName);
            }
                // The row is added even when no branch matched; it then carries only the trade
                // symbol, security id, exchange string and key.
                dataSet.add(delObj);
        }
        adapter = new ILBA_DelSym(DeleteSymbols.this, dataSet);
        listView.setAdapter(adapter);
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Shows a one-button dialog from StatUI and returns it, or returns null when StatUI produced
     * none.
     */
    public Dialog showErrorMsg(String msg){
        StatUI statUI = new StatUI(DeleteSymbols.this);
        Dialog dialog = statUI.createOneBtnDialog(true,msg);
        if(dialog != null){
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Collects the indexes of checked rows and asks for confirmation. A single row is named in the
     * prompt by its trade symbol; several rows are reported as a count. Each confirm builds the
     * request string and calls callDeleteScrip.
     */
    private void setOnDelListener(){
        findViewById(R.id.btnDelDS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list comes from the current adapter, so indexes in posList refer to
                // positions in this same list, which the confirm handlers read through tempList.
                final ArrayList<GetSetDelSym> tempList = adapter.getList();
                 posList = new ArrayList<>();
                for(int i=0 ; i < tempList.size() ; i++){
                    if(tempList.get(i).isChecked()){
                        posList.add(i+"");
                    }
                }
                if(posList.size() == 0){
                   showErrorMsg("Please select one or more scripts to be deleted !");
                    return;
                }
                else{
                    // With one row the request string is "exch|secID"; for an "ncdex" exchange,
                    // compared ignoring case, the trade symbol takes the place of the security id.
                    if(posList.size() == 1){
                        GetSetDelSym obj = tempList.get(Integer.parseInt(posList.get(0)));
                        StatUI statUI = new StatUI(DeleteSymbols.this);
                        AlertDialog.Builder builder = statUI.createTwoBtnDialog(true, "Are you sure you want to delete '"+obj.getTradeSym()+"' from '"+currWatchName+"' ?",getString(R.string.yes),getString(R.string.no));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int pos = Integer.parseInt(posList.get(0));
                                GetSetDelSym obj = tempList.get(pos);
                                ArrayList<String> keyList = new ArrayList<>();
                                String exchStr = obj.getExch() ;
                                String secID = obj.getSecID();
                                keyList.add(obj.getKey());
                                String mwString = exchStr + "|";
                                if(exchStr.equalsIgnoreCase("ncdex")){
                                    mwString = mwString + obj.getTradeSym();
                                } else{
                                    mwString = mwString + secID;
                                }
                                // callDeleteScrip creates and shows loadingDialog when it is null,
                                // so it is non-null for the dismiss that follows. Setting it to
                                // null makes the next delete build a fresh one.
                                callDeleteScrip(keyList,mwString,obj,false);
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                if(selectAll.getDisplayedChild() == 1){
                                    selectAll.setDisplayedChild(0);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else{
                        StatUI statUI = new StatUI(DeleteSymbols.this);
                        AlertDialog.Builder builder = statUI.createTwoBtnDialog(true, "Are you sure you want to delete "+posList.size()+" scripts from '"+currWatchName+"' ?",getString(R.string.yes),getString(R.string.no));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ArrayList<String> keyList = new ArrayList<>();
                                GetSetDelSym obj = null;
                                String mwString = "";
                                String exchStr = "";
                                String secID = "";
                                // entries are joined as "exch|id#exch|id..."
                                for(int i=0 ; i < posList.size() ; i++){
                                    int pos = Integer.parseInt(posList.get(i));
                                    obj = tempList.get(pos);
                                    exchStr = obj.getExch();
                                    secID = obj.getSecID();
                                    // For example, rows ("A","11") and ("NCDEX", trade symbol "S")
                                    // produce "A|11#NCDEX|S", and keyList holds both keys in the
                                    // same order.
                                    if(exchStr.equalsIgnoreCase("ncdex")){
                                        secID = obj.getTradeSym();
                                    }
                                    mwString = mwString + exchStr + "|" + secID;
                                    keyList.add(obj.getKey());
                                    if(i < posList.size()-1){
                                        mwString = mwString + "#";
                                    }
                                }
                                // obj is the last selected row; with isMultiple set to true,
                                // callDeleteScrip reads its fields but shows no per-symbol success
                                // message.
                                callDeleteScrip(keyList,mwString,obj,true);
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                if(selectAll.getDisplayedChild() == 1){
                                    selectAll.setDisplayedChild(0);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Sends the delete request for mWString on currWatchName. On success it removes every key in
     * keyList from the adapter's rows. For a single delete it also shows a confirmation whose OK
     * button leaves the screen.
     */
    private void callDeleteScrip(final ArrayList<String> keyList, String mWString, final GetSetDelSym obj , final boolean isMultiple){
        if(loadingDialog == null){
            StatUI statUI = new StatUI(DeleteSymbols.this);
            String title = getString(R.string.stdLoad);
            loadingDialog = statUI.createLoadingDialog(title,"");
        }
        loadingDialog.show();
        // These captured values are not used in the listeners below; only tradeSym appears, in the
        // single-delete message.
        final String secID = obj.getSecID();
        final String exchName = obj.getExch();
        final String uniquekey = obj.getKey();
        final String tradeSym = obj.getTradeSym();

        String url = Url.omneUrl("DeleteMultiMWScrips?jsessionid="+ StatMethod.getStrPref(DeleteSymbols.this, StatVar.encodedID_pref,StatVar.encodedID_pref));
        String userID = StatMethod.getStrPref(DeleteSymbols.this, StatVar.loginID_Pref,StatVar.loginID_Pref);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", userID);
            object.put("MWname", currWatchName);
            object.put("mWString", mWString);
        } catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        String decodedKey = StatMethod.getStrPref(DeleteSymbols.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String encryptData = new RSACrypto().encryptDataWithKey(DeleteSymbols.this, object.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jKey", decodedKey);
        params.put("jData", encryptData);

        myTrace = FirebasePerformance.getInstance().newTrace("WatchList");
        myTrace.start();
        VolleyStringRequestJobject m_re = new VolleyStringRequestJobject(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                myTrace.stop();
                try{
                    String stat = response.getString("stat").trim();
                    // On "Not_Ok" an Emsg of "Session Expired", compared ignoring case, triggers
                    // the session-expired handling; any other message is shown to the user as
                    // returned.
                    if(stat.equalsIgnoreCase("Not_Ok")){
                        String errMsg = response.getString("Emsg").trim();
                        if(errMsg.equalsIgnoreCase("Session Expired")){
                            StatMethod.sessionExpired(DeleteSymbols.this);
                            return;
                        } else {
                            StatUI ui = new StatUI(DeleteSymbols.this);
                            Dialog dialog = ui.createOneBtnDialog(true, errMsg);
                            dialog.show();
                            return;
                        }
                    }
                    else if(stat.equalsIgnoreCase("Ok")){
                        String result = response.getString("Result").trim();
                        if(result.equalsIgnoreCase("success")){
                            // The success dialog is assigned to the activity's dialog field, and
                            // its OK button closes this screen through onBackPressed.
                            if(!isMultiple) {
                                String message = "'" + tradeSym + "' deleted successfully!";
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeleteSymbols.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(null);
                                builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                                dialog = builder.create();
                                dialog.show();
                            }
                            // A copy of the adapter's rows is edited rather than the rows
                            // themselves, and the result is handed to datasetChange.
                            ArrayList<GetSetDelSym> oldScrips = adapter.getList();
                            int size = oldScrips.size();

                            ArrayList<GetSetDelSym> updatedList = new ArrayList<GetSetDelSym>(size);
                            updatedList.addAll(oldScrips);

                            String key = "";

                            // For each deleted key, only the first row whose key matches, ignoring
                            // case, is removed; the inner loop breaks right after, so removing an
                            // item does not skip the next index.
                            for(int i=0; i<keyList.size(); i++){
                                key = keyList.get(i);

                                for(int j = 0; j< updatedList.size(); j++){
                                    GetSetDelSym sym = updatedList.get(j);
                                    String symKey = sym.getKey();
                                    if(symKey.equalsIgnoreCase(key)){
                                        updatedList.remove(j);
                                        break;
                                    }
                                }
                            }

                            adapter.datasetChange(updatedList);
                        }
                    }
                } catch(Exception e){
                    // A malformed response, such as a missing "stat" or "Result", ends here and
                    // shows the standard error after hiding any loading dialog.
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    showErrorMsg(getString(R.string.stdErrMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myTrace.stop();
                Log.e("delScripsError==>",error.toString());
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                showErrorMsg(getString(R.string.stdErrMsg));
            }
        });
        addToRequestQueue(m_re);
    }

    /**
     * Tags the request with "DeleteSymbols" so this screen's requests can be found on the shared
     * Volley queue held by the application object, for example to cancel them with cancelAll.
     */
    private void addToRequestQueue(Request request){
        request.setTag("DeleteSymbols");
        ((MyApplication)getApplication()).getQueue().add(request);
    }
}
