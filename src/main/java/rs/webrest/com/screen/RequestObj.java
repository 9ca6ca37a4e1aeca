/*
 * Builds JSON request bodies for several server calls. Most methods fill org.json objects and then
 * reparse their string into a Gson JsonObject; createScriptObject returns the string itself.
 * userID and userType are fixed at construction and used by getPnMainObj and getRsrchRepMainObj,
 * while userInfo uses only userType. newsObj takes its user id as an argument and sends a fixed
 * user type. getCorpNews and getCorpNewsSector wrap their data through
 * RequestHeader.createRequestHeaderSingle.
 */
package rs.webrest.com.screen;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.RequestHeader;

public class RequestObj
{
    private String userID = "", userType = "";

    public RequestObj()
    {
        // Falls back to defaults: a null or empty StatVar.fileName gives "guest", and a null or
        // empty StatVar.userType gives "G".
        if (StatVar.fileName == null||StatVar.fileName.equals(""))
            userID = "guest";
        else
            userID = StatVar.fileName;

        if (StatVar.userType == null || StatVar.userType.equals(""))
            userType = "G";
        else
            userType = StatVar.userType;
    }

    /**
     * The values are taken as given, with no fallback. Android's JSONObject.put removes the key
     * when the value is null, so a null here drops UserId or UserType from the header.
     */
    public RequestObj(String userID, String userType)
    {
        this.userID = userID;
        this.userType = userType;
    }

    public JsonObject newsObj(String rnSource, String rnSymbol, String rnCategory, int pageNumber, int pageSize,
                              String uId)
    {
        JSONObject inner = new JSONObject();
        JSONObject outer = new JSONObject();
        try
        {
            // The header uses the uId argument and a fixed "C", never the fields of this object.
            inner.put("RequestCode", 6001);
            inner.put("UserId", uId);
            inner.put("UserType", "C");
            inner.put("Source", "M");
            inner.put("DoCompress", false);
            inner.put("Reserved", "JMF1408");
            inner.put("Count", 100);
        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }
        // A separate try block, so a failure while filling the header does not stop the outer
        // fields from being added.
        try
        {
            outer.put("pRequest", inner);
            outer.put("rn_source", rnSource);
            outer.put("rn_symbol", rnSymbol);
            outer.put("rn_category", rnCategory);
            outer.put("PageNumber", pageNumber);
            outer.put("pageSize", pageSize);

        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }
        // Serialising and reparsing converts the org.json tree into the Gson type the callers
        // expect.
        return new JsonParser().parse(outer.toString()).getAsJsonObject();
    }

    public String createScriptObject(int exCode, int scripCode, String type)
    {
        JSONObject indRequest = new JSONObject();

        try
        {
            indRequest.put("Exch", exCode);
            indRequest.put("ScripId", type);
            indRequest.put("Segment", scripCode);
        }
        catch (Exception exp)
        {
            com.crashlytics.android.Crashlytics.logException(exp);
        }

        // Returns the string even after a failure, holding only the keys set before the exception.
        return indRequest.toString();
    }

    public JsonObject getCorpNews(String origin)
    {
        JSONObject outer = new JSONObject();
        try
        {
            outer.put("origin", origin);
            // Always asks for the fixed range 1 to 20 with an empty symbol.
            outer.put("StrtCnt", 1);
            outer.put("EndCnt", 20);
            outer.put("symbol", "");
        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }

        // Creating the request header
        RequestHeader headReq = new RequestHeader();
        // The body is passed as a string with code 4001, and the wrapped string it returns is
        // reparsed.
        String strTradReq = headReq.createRequestHeaderSingle(4001, outer.toString());

        return new JsonParser().parse(strTradReq).getAsJsonObject();
    }

    public JsonObject getPnMainObj(String data, int reqCode, String category)
    {
        JSONObject header = new JSONObject();
        JSONObject main = new JSONObject();

        try
        {
            // Same header layout as getRsrchRepMainObj; here it is nested under "header", and
            // there under "pRequest".
            header.put("Count", 50);
            header.put("Data", data);
            header.put("DoCompress", false);
            header.put("RequestCode", reqCode);
            header.put("Reserved", "");
            header.put("Source", "A");
            header.put("UserId", userID);
            header.put("UserType", userType);

            main.put("header", header);
            main.put("Symbol", "");
            main.put("Category", category);
            main.put("SubCategory", "");
            main.put("Action", "");
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }

        return new JsonParser().parse(main.toString()).getAsJsonObject();
    }

    public JsonObject getCorpNewsSector()
    {
        RequestHeader headReq = new RequestHeader();
        // Sends an empty data string with code 4002.
        String strTradReq = headReq.createRequestHeaderSingle(4002, "");
        return new JsonParser().parse(strTradReq).getAsJsonObject();
    }

    public JsonObject getRsrchRepMainObj(String data, int reqCode)
    {
        JSONObject header = new JSONObject();
        JSONObject main = new JSONObject();

        try
        {
            header.put("Count", 50);
            header.put("Data", data);
            header.put("DoCompress", false);
            header.put("RequestCode", reqCode);
            header.put("Reserved", "");
            header.put("Source", "A");
            header.put("UserId", userID);
            header.put("UserType", userType);

            // Every report field is sent empty, with only the header carrying values.
            main.put("pRequest", header);
            main.put("ReportID", "");
            main.put("ReportName", "");
            main.put("MediaUrl", "");
            main.put("ReportDesc", "");
            main.put("ReportStatus", "");
            main.put("UpdatedBy", "");
            main.put("UpdatedIP", "");
            main.put("Createddate", "");
            main.put("Updateddate", "");
            main.put("MediaType", "");
        }
        catch (JSONException e)
        {
            StatMethod.sendCrashlytics(e);
        }

        return new JsonParser().parse(main.toString()).getAsJsonObject();
    }

    public JsonObject userInfo(String userId, String category, String subCategory, String token, String tokens, String os,
                               String Alias, JSONObject jsonObject)
    {
        JSONObject inner = new JSONObject();

        try
        {
            inner.put("RequestCode", 619);
            inner.put("UserId", userId);
            inner.put("UserType", userType);
            inner.put("Source", "A");
            inner.put("DoCompress", false);
            inner.put("Reserved", "");
            // jsonObject is embedded as a string, not as a nested object. A null jsonObject throws
            // here, and the catch returns the header without Data or Count.
            inner.put("Data", jsonObject.toString());
            inner.put("Count", 50);
        }

        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
            Crashlytics.logException(e);
        }

        return new JsonParser().parse(inner.toString()).getAsJsonObject();
    }
}
