/*
 * Sends encrypted login requests for a two-question step, a five-question step and a default
 * login, and reports each outcome through the LoginQAI callbacks. The listener given to the
 * constructor must also be an Activity, because it is cast to one and used to read the stored
 * session id, key and device id from preferences. Each request method follows the same steps:
 * encrypt a JSON payload with RSACrypto, send it as jData with the stored key as jKey, start a
 * Firebase Performance trace, and enqueue a Retrofit call. That call's callback stops the trace
 * and chooses success, error or networkError.
 */
package rs.webrest.com.Presenter;

import android.app.Activity;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

public class LoginQAP {

    private String TAG = "Presenter.LoginQAP";

    private LoginQAI loginQAI;
    private Service service;
    private Activity activity;

    /**
     * Replaced by each request. The callbacks read this field when they run, so they stop
     * whichever trace was started most recently.
     */
    private Trace myTrace;

    /**
     * A reply with a non-2xx status goes to error. A call that gets no usable reply, through a
     * network or conversion failure, goes to networkError.
     */
    public interface LoginQAI {

        void successTwoQuestion(String response);

        void successFiveQuestion(String response);

        void successDefaultLogin(String response);

        void error();

        void networkError();
    }

    public LoginQAP(LoginQAI loginQAI) {
        this.loginQAI = loginQAI;
        service = new Service();
        // Throws ClassCastException unless the listener is an Activity. This one reference serves
        // both the preference reads and the encryption call.
        activity = (Activity) loginQAI;
    }

    public void getTwoquestions(JSONObject sendJsonData) {

        // Read again on every request, so a session id stored after this presenter was built is
        // still picked up.
        final String sessionId = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

        String encodedkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rsa = new RSACrypto();
        // Only the payload is encrypted. The stored key travels beside it, unencrypted, as jKey.
        String strEnc = rsa.encryptDataWithKey(activity, sendJsonData.toString());


        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", encodedkey);
        params.put("jData", strEnc);

        myTrace = FirebasePerformance.getInstance().newTrace("LoginQA");
        myTrace.start();

        // enqueue returns at once and the callback runs later, so the caller learns the result
        // only through LoginQAI.
        Call<JsonObject> call = service.getOmneAPI().getSetValidAns(sessionId, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                myTrace.stop();

                if (response.isSuccessful()) {
                    // The JSON body is passed on as a string for the listener to parse.
                    String strResult = response.body().toString();
                    loginQAI.successTwoQuestion(strResult);
                } else {
                    loginQAI.error();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                myTrace.stop();
                loginQAI.networkError();
            }
        });
    }

    public void getFivequestions(JSONObject sendJsonData) {

        final String sessionId = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

        String encodedkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto rsa = new RSACrypto();
        String strEnc = rsa.encryptDataWithKey(activity, sendJsonData.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", encodedkey);
        params.put("jData", strEnc);

        myTrace = FirebasePerformance.getInstance().newTrace("LoginQA");
        myTrace.start();

        // Same flow as getTwoquestions, but it calls getSetSaveAns and reports through
        // successFiveQuestion.
        Call<JsonObject> call = service.getOmneAPI().getSetSaveAns(sessionId, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                myTrace.stop();

                if (response.isSuccessful()) {
                    String strResult = response.body().toString();
                    loginQAI.successFiveQuestion(strResult);
                } else {
                    loginQAI.error();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                myTrace.stop();
                loginQAI.networkError();
            }
        });
    }

    public void getDefaultLogin(String mpin) {

        final String sessionId = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

        Url.omneUrl("DefaultLogin?jsessionid=" + sessionId);

        final String appId = StatMethod.getStrPref(activity, StatVar.imei_Pref, StatVar.imei_Pref);

        // Unlike the other two methods, this one builds its own payload: the given mpin goes under
        // uid and the stored device id under imei. It then follows the same encrypt-and-send
        // steps.
        JSONObject jobjsend = new JSONObject();
        try {
            jobjsend.put("uid", mpin);
            jobjsend.put("imei", appId);
        } catch (Exception e) {
        }

        String encodedkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto rsa = new RSACrypto();
        String strEnc = rsa.encryptDataWithKey(activity, jobjsend.toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("jKey", encodedkey);
        params.put("jData", strEnc);

        myTrace = FirebasePerformance.getInstance().newTrace("LoginQA");
        myTrace.start();

        Call<JsonObject> call = service.getOmneAPI().getDefaultLogin(sessionId, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                myTrace.stop();

                if (response.isSuccessful()) {
                    String strResult = response.body().toString();
                    loginQAI.successDefaultLogin(strResult);
                } else {
                    loginQAI.error();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                myTrace.stop();
                loginQAI.networkError();
            }
        });
    }
}
