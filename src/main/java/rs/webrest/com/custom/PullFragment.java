/*
 * Fragment base that polls symbol requests through a single-thread executor running one long-lived
 * loop, and pushes results to refreshData on the UI thread. init runs once the host activity
 * exists. startThread shuts down any previous executor, builds the bodies with fetchTlLargeStr in
 * createRequest and submits run. run posts each body with postJsonUrlI, parses the replies with
 * readLargeTlString into totalMap, and sleeps delay seconds between passes. stopThread's
 * shutdownNow interrupts that loop.
 */
package rs.webrest.com.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;

import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.screen.FragPortfolio;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public abstract class PullFragment extends Fragment implements IPull, Runnable {
    private ScheduledExecutorService tlThreadSvc;
    private HashMap<String, ArrayList<String>> keyMap;
    private ArrayList<String> keyList;
    private ArrayList<String> reqList;
    private int delay = 1;
    private String url = "";
    private ESI_Master master;
    private HttpFetch httpFetch;
    private JsonReader jReader;
    private HashMap<String, GetSetTL> totalMap;
    private JSONArray jArray;
    private String allData = "";
    private Thread threadObj;
    private String TAG = "custom.PullFragment";

    private Fragment currFrag;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public HashMap<String, ArrayList<String>> getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(HashMap<String, ArrayList<String>> keyMap) {
        this.keyMap = keyMap;
        this.keyList = new ArrayList<>();
        if (this.keyMap != null && this.keyMap.size() != 0) this.keyList = new ArrayList<>(this.keyMap.keySet());
    }

    public ESI_Master getMaster() {
        return master;
    }

    private void init() {
        delay = getResources().getInteger(R.integer.shortDelay);
        // currFrag is whatever fragment sits in flFrameMain when init runs. It is not refreshed
        // later, so every createRequest relies on this one check.
        currFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.flFrameMain);
        // run counts delay in seconds, so a portfolio polls every 300 seconds, which is five
        // minutes.
        if (currFrag instanceof FragPortfolio) { delay = 300; }
        master = ((MyApplication) getActivity().getApplication()).getMaster();
        jReader = new JsonReader();
        httpFetch = new HttpFetch();
        totalMap = new HashMap<>();
        jArray = new JSONArray();
    }

    public void startThread() {
        stopThread();
        createRequest();
        if (reqList == null) return;
        if (reqList.size() == 0) return;
        // Uses submit instead of a schedule because run loops and sleeps by itself, so one task
        // holds the executor until it is interrupted.
        tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
        tlThreadSvc.submit(this);
    }

    public void stopThread() {
        try {
            if (tlThreadSvc != null) {
                // shutdownNow interrupts the running loop. Setting the field to null makes a
                // second stopThread call do nothing.
                tlThreadSvc.shutdownNow();
                tlThreadSvc = null;
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void createRequest() {
        reqList = new ArrayList<>();
        JSONArray jArr;
        int totalSize, cenSize, count;
        String exchStr, segStr, receivedJson;
        String[] resultUrls = new String[2];
        for (String key : keyList) {
            String[] keyArr = key.split("-");
            exchStr = keyArr[0];
            segStr = keyArr[1];
            int ex = master.getExchID(exchStr);
            int seg = master.getSegID(exchStr, segStr);
            jArr = new JSONArray();
            ArrayList<String> tempArr = keyMap.get(key);
            // Keys whose symbol list is missing or empty produce no request.
            if (tempArr == null || tempArr.size() == 0)
                continue;
            totalSize = tempArr.size();
            cenSize = tempArr.size();
            int where = 45;
            int start = 0;
            // large symbol lists are sent in several requests, 45 symbols at a time
            if (cenSize > 45) {
                // The portfolio keeps its 300-second delay even for long lists, while other
                // fragments switch to the long delay.
                if (!(currFrag instanceof FragPortfolio))
                    delay = getResources().getInteger(R.integer.longDelay);
                // Rounded up: 100 symbols give 3 chunks, [0,45), [45,90) and [90,100); 90 give 2.
                count = (int) Math.ceil(totalSize / 45.0);
                for (int i = 1; i <= count; ++i) {
                    if (where > totalSize) {
                        where = totalSize;
                    }
                    List<String> listData = tempArr.subList(start, where);
                    jArr = new JSONArray(listData);
                    // Index 0 of the returned pair becomes the URL and index 1 the body that gets
                    // posted.
                    String[] params = StatMethod.fetchTlLargeStr(ex, seg, jArr);
                    resultUrls = params;
                    receivedJson = params[1];
                    reqList.add(receivedJson);
                    start = where;
                    where = where + 45;
                }
            } else {
                jArr = new JSONArray(tempArr);
                resultUrls = StatMethod.fetchTlLargeStr(ex, seg, jArr);
                receivedJson = resultUrls[1];
                reqList.add(receivedJson);
            }
        }
        // When no request was built, url keeps its value; otherwise it takes the last request's
        // URL.
        if (resultUrls[0] == null)
            return;
        url = resultUrls[0];
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                totalMap.clear();
                for (String jStr : reqList) {
                    String received = httpFetch.postJsonUrlI(url, jStr);
                    if (received == null || received.equals("")) {
                        continue;
                    }
                    // An interrupt during this 200 ms pause throws InterruptedException and ends
                    // the loop.
                    Thread.sleep(200);
                    try {
                        allData += "^" + received;
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                        continue;
                    }
                    // Each reply is parsed into keyed entries. With putAll, a later chunk replaces
                    // an earlier entry that has the same key.
                    HashMap<String, GetSetTL> tempMap = jReader.readLargeTlString(received);
                    totalMap.putAll(tempMap);
                }
                // Removes the first '^'. After one pass with replies a and b, "^a^b" becomes
                // "a^b". allData is never reset, so it keeps replies from every pass.
                if (!allData.equals("")) allData = allData.replaceFirst("\\^", "");
                // A detached fragment has no activity, so the loop ends instead of posting.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This class assigns jArray only in init, so this call receives the array
                        // created there.
                        refreshData(jArray);
                        refreshData(totalMap);
                    }
                });
                // Sleeps delay seconds in one-second steps, so shutdownNow stops the loop within
                // its current step.
                int a = 0;
                while (a < delay) {
                    a++;
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        } catch (Exception e) {
            // any other error ends the polling and is reported
            Log.e(TAG, "polling stopped", e);
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces totalMap with a new map rather than clearing it. A running loop fills the new
        // map from its next pass onward.
        totalMap = new HashMap<>();
    }
}
