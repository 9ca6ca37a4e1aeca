/*
 * Volley request that sends a string body and hands the listener the raw response text wrapped in
 * a JSON object under the key "data", without parsing the text as JSON.
 */
package rs.webrest.com.global;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

public class VRObjectString extends JsonRequest<JSONObject> {
    private String data;
    public VRObjectString(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener)
    {
        super(method, url, requestBody, listener, errorListener);
        setRetryPolicy(new VolleyCustomRetryPolicy());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        try {
            // The charset comes from the Content-Type header, falling back to the request's
            // protocol charset; a body abc becomes {"data":"abc"}, and any failure is reported and
            // delivered to the error listener as a ParseError.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject result = new JSONObject();
            result.put("data",data);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return Response.error(new ParseError(e));
        }
    }
}
