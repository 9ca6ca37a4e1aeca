/*
 * Registers this device's push token with the server on a background thread. run reads the stored
 * IMEI, model and OS version, builds a JSON body with the login ID, token and user type, wraps it
 * through RequestHeader with request code 601 and posts it to Url.pushReq(). Only a response
 * containing "success" stores "true" under StatVar.gcmRegister; other results leave that
 * preference untouched.
 */
package rs.webrest.com.utility;

import android.content.Context;

import org.json.JSONObject;

import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

public class RegOnClientServer extends Thread {
    private String loginID = "";
    private String regID = "";
    private char userType;
    private String TAG = "utility.RegOnClientServer";
    private Context context;

    public RegOnClientServer(Context context, String loginID, String regID, char userType) {
        this.loginID = loginID;
        this.regID = regID;
        this.userType = userType;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        JSONObject jObj = new JSONObject();
        // If a put fails, the catch reports the error and the partly filled object is still sent
        // below.
        try {
            String imeiNo = StatMethod.getStrPref(context, StatVar.imei_Pref, StatVar.imei_Pref);
            String model = StatMethod.getStrPref(context, StatVar.model_Pref, StatVar.model_Pref);
            String androidVersion = StatMethod.getStrPref(context, StatVar.build_Pref, StatVar.build_Pref);

            jObj.put("IMEI", imeiNo);

            jObj.put("Id", loginID);
            jObj.put("ModelNo", model);
            jObj.put("OS", "Android");
            jObj.put("OSVer", androidVersion);
            jObj.put("RegId", regID);
            jObj.put("TnCFlg", 89);
            jObj.put("UType", userType);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        RequestHeader rh = new RequestHeader();
        String[] route = rh.createRequestHeader(601, jObj.toString(), Url.pushReq());
        HttpFetch fetchObj = new HttpFetch();
        String response = fetchObj.postUrl(route[0], route[1]);
        if (response != null && !response.equals("")) {
            // This is a substring match, so any response text that contains "success" counts as
            // registered.
            if (response.contains("success")) {
                StatMethod.savePrefs(context, StatVar.gcmRegister, StatVar.gcmRegister, "true");
            }
        }
    }
}
