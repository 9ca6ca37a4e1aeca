/*
 * Volley request that sends a string body and parses the response into a JSON object, using the
 * custom retry policy and logging each URL at error level when the request is built.
 */
package rs.webrest.com.global;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

public class VolleyRequestJsonObject extends JsonRequest<JSONObject> {
    private String TAG = "global.VolleyRequestJsonObject";
    private String jsonObjectString;
    public VolleyRequestJsonObject(int method, String url, String requestBody,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        Log.e(TAG,url);
        setRetryPolicy(new VolleyCustomRetryPolicy());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            jsonObjectString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A body that is not an object, such as [1], makes the JSONObject constructor throw,
            // so the exception is reported and the error listener receives a ParseError; cache
            // metadata comes from the response headers.
            return Response.success(new JSONObject(jsonObjectString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return Response.error(new ParseError(e));
        }
    }
}
