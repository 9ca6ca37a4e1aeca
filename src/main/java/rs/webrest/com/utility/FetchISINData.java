package rs.webrest.com.utility;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.Url;

/**
 * Looks up ISINs in batches on a background thread and collects every returned object in jArray. A
 * "fetchisindata" broadcast tells listeners to read getJArray.
 */
public class FetchISINData extends Thread {
    private JSONArray jArray;
    private ArrayList<String> isinList;
    private int exchID, segID;
    private Context context;
    private String seg;

    public FetchISINData(Context context, ArrayList<String> isinList, int exchID, int segID) {
        jArray = new JSONArray();
        this.exchID = exchID;
        this.segID = segID;
        this.context = context;
        this.seg = seg;

        this.isinList = isinList;

    }

    @Override
    public void run() {
        super.run();
        int totalLength = isinList.size();
        // An empty list sends the broadcast and returns here.
        if (totalLength == 0) {
            context.sendBroadcast(new Intent("fetchisindata"));
            return;
        }

        int limit = 45;
        // Integer division happens before the double conversion, so Math.ceil has no effect. For
        // 100 ISINs: 99/45 = 2, giving 3 passes (0–45, 45–90, 90–100).
        double rem = (totalLength - 1) / limit;
        int totalIterations = (int) Math.ceil(rem) + 1;

        int startIndex = 0, endIndex = limit;
        int prevStart = -1, retriedStart = -1;
        for (int i = 1; i <= totalIterations; i++) {
            // The first resend of a batch gets an extra pass so later batches are still fetched.
            if (startIndex == prevStart && startIndex != retriedStart) {
                retriedStart = startIndex;
                totalIterations++;
            }
            prevStart = startIndex;
            // Clamp so the last batch stops at the list end and subList does not throw.
            if (endIndex > totalLength) endIndex = totalLength;
            // batch of up to 45 ISINs
            List<String> tempList = isinList.subList(startIndex, endIndex);
            JSONArray isinArray = new JSONArray();
            for (int j = 0; j < tempList.size(); j++)
                isinArray.put(tempList.get(j));

            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("Exch", exchID);
                dataObj.put("Seg", segID);
                dataObj.put("ScripIdISIN", isinArray);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            RequestHeader requestHeader = new RequestHeader();
            String[] route = requestHeader.createRequestHeader(215, dataObj.toString(), Url.getLiveProtBroacCast());
            HttpFetch fetchObj = new HttpFetch();
            String response = fetchObj.postUrl(route[0], route[1]);

            // A batch that gets no usable response is sent again on the next pass; its first
            // resend adds one pass.
            if (response != null && !response.equals("")) {
                try {
                    JSONArray arrOfStatus = new JSONArray(response);
                    if (arrOfStatus.length() == 0) continue;

                    for (int ii = 0; ii < arrOfStatus.length(); ii++) {
                        JSONObject jsonObject = arrOfStatus.getJSONObject(ii);
                        jArray.put(jsonObject);
                    }

                    // advance to the next batch only after a non-empty response
                    startIndex = endIndex;
                    endIndex = endIndex + limit;
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        }
        // This is sent after all passes, even if some batches returned nothing.
        Intent sendData = new Intent("fetchisindata");
        context.sendBroadcast(sendData);

    }

    private String getCurrDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat newFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return newFormat.format(date);
    }

    public JSONArray getJArray() {
        return jArray;
    }

    public String getSegment() {
        return seg;
    }
}
