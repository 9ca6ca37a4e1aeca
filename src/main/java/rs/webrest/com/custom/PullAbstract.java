/*
 * Polls a server on a fixed delay for the symbols in a key map and hands the replies to the
 * subclass's refreshData on the UI thread. setKeyMap must run first, because createRequest walks
 * keyList. Keys have the form exchange-segment and map to symbol lists. startThread calls
 * createRequest to build the request bodies and the shared URL, then schedules run on a
 * single-thread executor. run posts every body, collects the reply objects into jArray and the
 * readTl1 entries into totalMap, and passes both on. createRequest can raise delay, so it runs
 * before the schedule reads that value.
 */
package rs.webrest.com.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public abstract class PullAbstract implements IPull, Runnable {
    private ScheduledExecutorService tlThreadSvc;
    private HashMap<String, ArrayList<String>> keyMap;
    private ArrayList<String> keyList;
    private ArrayList<String> reqList;
    /**
     * Seconds between the end of one poll and the start of the next. init sets the short value,
     * and createRequest may switch it to the long one.
     */
    private int delay = 1;
    private Activity activity;
    private String url = "";
    private ESI_Master master;
    private HttpFetch httpFetch;
    private JsonReader jReader;
    private HashMap<String, GetSetTL> totalMap;
    private JSONArray jArray;

    public PullAbstract(Activity act) {
        this.activity = act;
        init();
    }

    public HashMap<String, ArrayList<String>> getKeyMap() {
        return keyMap;
    }

    /**
     * keyList is rebuilt from the map; a null or empty map leaves no keys.
     */
    public void setKeyMap(HashMap<String, ArrayList<String>> keyMap) {
        this.keyMap = keyMap;
        this.keyList = new ArrayList<>();
        if (this.keyMap != null && this.keyMap.size() != 0) this.keyList = new ArrayList<>(this.keyMap.keySet());
    }

    public ESI_Master getMaster() {
        return master;
    }

    public void init() {
        delay = activity.getResources().getInteger(R.integer.shortDelay);
        master = ((MyApplication) activity.getApplication()).getMaster();
        jReader = new JsonReader();
        httpFetch = new HttpFetch();
        totalMap = new HashMap<>();
        jArray = new JSONArray();

    }

    public void startThread() {
        createRequest();
        // Shuts down any previous executor so that only one poller is running.
        if (tlThreadSvc != null) tlThreadSvc.shutdownNow();
        tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
        tlThreadSvc.scheduleWithFixedDelay(this, 0, delay, TimeUnit.SECONDS);
    }

    public void stopThread() {
        if (tlThreadSvc != null) tlThreadSvc.shutdownNow();
    }

    @Override
    public void createRequest() {
        reqList = new ArrayList<>();
        JSONArray jArr;
        int totalSize, cenSize, count;
        String exchStr, segStr, receivedJson;
        String[] resultUrls = new String[2];
        // Each key is split on '-'. A key with no '-' fails when index 1 is read.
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
            // start and where mark the current chunk as a half-open range of the symbol list.
            int where = 45;
            int start = 0;
            // large symbol lists are sent in several requests, 45 symbols at a time
            if (cenSize > 45) {
                // Any key with more than 45 symbols sets the long delay for the whole poller.
                // Nothing here sets it back to the short value.
                delay = activity.getResources().getInteger(R.integer.longDelay);
                // Rounded up: 100 symbols give ceil(100/45) = 3 chunks, [0,45), [45,90) and
                // [90,100).
                count = (int) Math.ceil(totalSize / 45.0);
                for (int i = 1; i <= count; ++i) {
                    jArr = new JSONArray();
                    // Clamps the end of the last chunk. For 100 symbols, the third chunk ends at
                    // 100 instead of 135.
                    if (where > totalSize) {
                        where = totalSize;
                    }
                    List<String> listData = tempArr.subList(start, where);
                    for (String str : listData) jArr.put(str);
                    // Index 0 of the returned pair is used as the URL and index 1 as the body that
                    // gets posted.
                    String[] params = StatMethod.fetchMiniTlParams(ex, seg, jArr);
                    resultUrls = params;
                    receivedJson = params[1];
                    reqList.add(receivedJson);
                    start = where;
                    where = where + 45;
                }
            } else {
                for (String str : tempArr) jArr.put(str);
                resultUrls = StatMethod.fetchMiniTlParams(ex, seg, jArr);
                receivedJson = resultUrls[1];
                reqList.add(receivedJson);
            }
        }
        // Only the first URL ever built is kept. With an empty keyList, resultUrls holds only
        // nulls and url stays as it was.
        if (url.equals("") && resultUrls[0] != null)
            url = resultUrls[0];
    }

    @Override
    public void run() {
        totalMap.clear();
        jArray = new JSONArray();
        for (String jStr : reqList) {
            String received = httpFetch.postJsonUrl(url, jStr);
            // A null or empty reply skips just that request, and the rest of the poll continues.
            if (received == null || received.equals("")) {
                continue ;
            }
            try {
                // A reply that is not a JSON array is reported and skipped, so it never reaches
                // readTl1.
                JSONArray tempArray = new JSONArray(received);
                if (tempArray.length() == 0)
                    continue ;
                for (int x = 0; x < tempArray.length(); x++) {
                    JSONObject tempObj = tempArray.getJSONObject(x);
                    jArray.put(tempObj);
                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
                continue ;
            }
            // The same reply is parsed again into keyed entries. With putAll, a later chunk
            // replaces an earlier entry that has the same key.
            HashMap<String, GetSetTL> tempMap = jReader.readTl1(received);
            totalMap.putAll(tempMap);
        }
        if (activity == null)  return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // refreshData receives the raw array first, then the keyed map.
                refreshData(jArray);
                refreshData(totalMap);
            }
        });
    }
}
