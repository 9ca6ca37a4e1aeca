/*
 * Builds the JSON envelope the server expects for each request and pairs it with the target URL.
 * The default constructor takes user id and type from StatVar, falling back to "guest" and "G";
 * the second takes them as given. Most envelopes carry Count, Data, DoCompress false, RequestCode,
 * Reserved, Source "A", UserId and UserType, and the variants differ in Count, Reserved and
 * sometimes the user fields. Methods returning String[] put the URL at index 0 and the body at
 * index 1, the pair passed to HttpFetch.postUrl.
 */
package rs.webrest.com.utility;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

public class RequestHeader {

    String TAG = "getset.RequestHeader";
    private String userType = "", userID = "";

    /**
     * Null or empty StatVar values fall back; an empty fileName, for example, gives userID
     * "guest".
     */
    public RequestHeader() {
        if (StatVar.fileName != null && !StatVar.fileName.equals(""))
            userID = StatVar.fileName;
        else
            userID = "guest";

        if (StatVar.userType != null && !StatVar.userType.equals(""))
            userType = StatVar.userType;
        else
            userType = "G";
    }

    /**
     * Stored without the null-or-empty fallback the default constructor applies.
     */
    public RequestHeader(String uID, String uT) {
        userID = uID;
        userType = uT;
    }

    /**
     * Standard envelope with Count 50 and an empty Reserved. Data is an already serialized payload
     * string, so it is embedded as a quoted JSON string, not a nested object.
     */
    public String[] createRequestHeader(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        // On a JSONException the error is reported and the partly built object is still returned,
        // here and in every builder below.
        try {

            jObj.put("Count", 50);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Differs from createRequestHeader only in the fixed Reserved value and in UserType, which is
     * always "C" whatever the instance holds.
     */
    public String[] createRequestHeadercheckversion(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 50);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "AR0140");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", "C");
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Uses no instance fields: the login ID and session token come from stored preferences and the
     * URL is fixed and passed through Url.local. The body has only LoginId, Source and SessionNo,
     * with no request code.
     */
    public String[] createRequestiPO(Activity context) {
        String ID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String session = StatMethod.getStrPref(context, StatVar.token_Pref, StatVar.token_Pref);
        String url = Url.local("https://ipo.broker.example:6030/BSEStarMFAPI/BSEStarMFServices.ThirdPartyLogin");

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("LoginId", ID);
            jObj.put("Source", "A");
            jObj.put("SessionNo", session);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Same as createRequestHeader except that Count is 1.
     */
    public String[] createRequestHeaderChart(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 1);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }


    /**
     * Returns only the body string with no URL; its content matches createSingleRequestHeader
     * field for field.
     */
    public String createRequestHeaderSingle(int reqCode, String data) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Count", 50);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "YES0124");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        return jObj.toString();
    }

    /**
     * Count 100 with the instance's own user id and type.
     */
    public String[] createSrchReqHeader(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 100);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }

        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Ignores the instance's user fields: the user id comes from the argument and UserType is
     * always "G".
     */
    public String[] createGReqHeader(int reqCode, String data, String url, String userId) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 100);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userId);
            jObj.put("UserType", "G");
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }

        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Count 50 and Reserved "YES0124", body only.
     */
    public String createSingleRequestHeader(int reqCode, String data) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Count", 50);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "YES0124");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        return jObj.toString();
    }

    /**
     * Count 20 with the instance's user fields.
     */
    public String[] createRequestHeaderNews(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 20);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);

        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }

        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }

    /**
     * Count 5 with the instance's user fields.
     */
    public String[] createDeliReqHeader(int reqCode, String data, String url) {

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("Count", 5);
            jObj.put("Data", data);
            jObj.put("DoCompress", false);
            jObj.put("RequestCode", reqCode);
            jObj.put("Reserved", "");

            jObj.put("Source", "A");
            jObj.put("UserId", userID);
            jObj.put("UserType", userType);
        } catch (JSONException je) {
            StatMethod.sendCrashlytics(je);
        }
        String[] route = new String[2];
        route[0] = url;
        route[1] = jObj.toString();
        return route;
    }


    /**
     * Returns null for every input, so callers receive no body and must check for null.
     */
    public String createServiceHeader1(Activity context, String data, String url) {
        return null;
    }

}
