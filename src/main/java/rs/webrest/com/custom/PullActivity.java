/*
 * Activity base that polls symbol requests on a plain thread, which loops until it is interrupted.
 * onPostCreate runs init. setKeyMap supplies the exchange-segment keys. startThread interrupts any
 * earlier loop, builds request bodies through createRequest and starts a new thread that calls
 * run. Each pass posts every body to the shared URL and appends each reply to allData. It merges
 * the readTl1 entries into totalMap, sends jArray and totalMap to refreshData on the UI thread,
 * and then sleeps delay seconds.
 */
package rs.webrest.com.custom;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;

import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public abstract class PullActivity extends Activity implements IPull, Runnable {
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
    /**
     * Collects replies separated by '^'. It is never reset here, so it holds the replies from
     * every pass.
     */
    private String allData = "";
    private Thread threadObj;
    private String TAG = "custom.PullFragment";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // init needs the application and resources. startThread called before this point would hit
        // a null master inside createRequest.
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
        master = ((MyApplication) getApplication()).getMaster();
        jReader = new JsonReader();
        httpFetch = new HttpFetch();
        totalMap = new HashMap<>();
        jArray = new JSONArray();
    }

    public void startThread() {
        // Interrupts the earlier loop before a new one starts, so only the new thread keeps
        // polling once the old one sees the interrupt.
        stopThread();
        createRequest();
        // With no keys, no request is built and no thread starts.
        if (reqList == null) return;
        if (reqList.size() == 0) return;
        threadObj = new Thread(new Runnable() {
            @Override
            public void run() {
                PullActivity.this.run();
            }
        });
        threadObj.start();
    }

    public void stopThread() {
        try {
            // On the first call threadObj is null. The resulting exception is caught and reported,
            // not thrown.
            threadObj.interrupt();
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
            totalSize = tempArr.size();
            cenSize = tempArr.size();
            int where = 45;
            int start = 0;
            // large symbol lists are sent in several requests, 45 symbols at a time
            if (cenSize > 45) {
                // Any key with more than 45 symbols switches to the long delay, and later calls do
                // not switch it back.
                delay = getResources().getInteger(R.integer.longDelay);
                // Rounded up: 100 symbols give ceil(100/45) = 3 chunks, [0,45), [45,90) and
                // [90,100).
                count = (int) Math.ceil(totalSize / 45.0);
                for (int i = 1; i <= count; ++i) {
                    if (where > totalSize) {
                        where = totalSize;
                    }
                    List<String> listData = tempArr.subList(start, where);
                    // Builds the array directly from the sublist, with one element per symbol.
                    jArr = new JSONArray(listData);
                    String[] params = StatMethod.fetchMiniTlParams(ex, seg, jArr);
                    resultUrls = params;
                    receivedJson = params[1];
                    reqList.add(receivedJson);
                    start = where;
                    where = where + 45;
                }
            } else {
                jArr = new JSONArray(tempArr);
                resultUrls = StatMethod.fetchMiniTlParams(ex, seg, jArr);
                receivedJson = resultUrls[1];
                reqList.add(receivedJson);
            }
        }
        // Keeps the first URL ever built. If no key produced a request, url is left as it was.
        if (url.equals("") && resultUrls[0] != null)
            url = resultUrls[0];
    }

    @Override
    public void run() {
        try {
            // The interrupt flag is checked once per pass. An interrupt during a sleep ends the
            // loop through InterruptedException instead.
            while (!Thread.currentThread().isInterrupted()) {
                Log.e(TAG, this.toString() + "==============");
                totalMap.clear();
                for (String jStr : reqList) {
                    String received = httpFetch.postJsonUrl(url, jStr);
                    if (received == null || received.equals("")) {
                        continue;
                    }
                    try {
                        // Waits 200 ms after each non-empty reply. An interrupt here is rethrown,
                        // and the outer catch ends the loop.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw e;
                    }
                    try {
                        allData += "^" + received;

                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                        continue ;
                    }
                    HashMap<String, GetSetTL> tempMap = jReader.readTl1(received);
                    totalMap.putAll(tempMap);
                }
                // Removes the first '^' in the string. After a first pass with replies a and b,
                // "^a^b" becomes "a^b".
                if (!allData.equals("")) allData = allData.replaceFirst("\\^", "");
                // A finishing activity ends the loop without posting anything to the UI thread.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This class assigns jArray only in init, so this call receives the array
                        // created there.
                        refreshData(jArray);
                        refreshData(totalMap);
                    }
                });
                // Sleeps delay seconds in one-second steps. An interrupt during any step ends the
                // loop.
                int a = 0;
                while (a < delay) {
                    a++;
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException e) {
            // Interrupts from stopThread end up here, and the thread finishes.
            Log.e(TAG, "thread interrupted");
        } catch (Exception e) {
            // any other error ends the polling and is reported
            StatMethod.sendCrashlytics(e);
        }
    }
}
