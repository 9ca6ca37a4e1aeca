/*
 * Runs a login handshake and a set of account requests against a remote API, and reports each
 * outcome through a LoginI callback. getInitialKey fetches a server public key and a count value.
 * generatePublicPrivate then builds a fresh RSA pair off the calling thread and encrypts its PEM
 * public key under the server key. getPreAuthKey sends that and gets back a third key, which it
 * decrypts, hashes and stores in preferences with an encoded login id. The later requests read
 * that stored id and hash back and send their JSON payload, encrypted by RSACrypto, in a
 * jKey/jData map, so the handshake has to finish first. The action field decides whether the
 * handshake ends in quick login or in the forgot, unblock or reset request.
 */
package rs.webrest.com.Presenter;

import android.app.Activity;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.RSAKeyPair;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

/**
 * Holds the state for one login flow: the constructors and updateValues fill in the user fields,
 * the handshake fills in the keys, and every request reports back to the LoginI given at
 * construction.
 */
public class LoginP {
    private String TAG = "Presenters.BulkBlockP";
    private LoginI LoginI;
    /**
     * Each traced request replaces this field with a new trace. A callback stops whatever trace
     * the field holds when it runs, which is not always the one its own request started.
     */
    private Trace myTrace;
    /**
     * A null action makes the handshake end in getQuickLogin; any other value sends it to
     * getForgotPwd. pwd and pan start as empty strings, so quick login sends "" for them unless
     * updateValues ran first. PAN and Email are read only by getForgotPwd. initialKey and
     * tomcatCount come from the first handshake response.
     */
    private String action, pwd = "", pan = "", loginID, PAN, Email, initialKey, tomcatCount;
    private Service service;
    private Activity activity;
    /**
     * privateKey is assigned on the key-generation thread and handed to successPwd and
     * successDisplayQuestion, so it stays null until generatePublicPrivate has run. privateKey2
     * keeps the same key as passed into getPreAuthKey.
     */
    private PrivateKey privateKey, privateKey2;

    /**
     * Callbacks are called from Retrofit response handlers, which run on the main thread on
     * Android, except the key-generation error, which is posted there explicitly. errorL covers
     * non-2xx replies and a failed "stat" check, errorParamL covers parse or crypto exceptions,
     * and networkErrorL covers transport failures.
     */
    public interface LoginI {
        void successL(String data);

        void errorL();

        /**
         * The second argument is the private key generated during the handshake, not a key taken
         * from the response.
         */
        void successPwd(String data, PrivateKey privateKey2);

        void successDisplayQuestion(String data, PrivateKey privateKey2);

        void successSetImageList(String data);

        void successSaveAns(String data);

        void success2FA(String data);

        void successLM(String data);

        void errorBPL();

        void successChange(String data);

        void successQuickLogin(String data);

        void successToken(String data);

        void errorParamL();

        void errorQuickLogin();

        void networkErrorL();
    }


    /**
     * The callback object is cast to Activity, so it must be one or the constructor throws
     * ClassCastException. action stays null, so a handshake started from here ends in quick login.
     */
    public LoginP(LoginI homeI) {
        this.LoginI = homeI;
        service = new Service();
        activity = (Activity) LoginI;
    }

    /**
     * Use this form when the callback is not itself an Activity; preferences and UI-thread posting
     * go through the given activity.
     */
    public LoginP(LoginI LoginI, Activity activity) {
        this.LoginI = LoginI;
        service = new Service();
        this.activity = activity;
    }

    /**
     * Sets action, so the handshake ends in getForgotPwd. Only "forgot", "unblock" or "reset" (any
     * case) make that method send a request; any other non-null value builds the body and sends
     * nothing.
     */
    public LoginP(LoginI LoginI, String loginID, String PAN, String Email, String action) {
        this.loginID = loginID;
        this.PAN = PAN;
        this.Email = Email;
        this.LoginI = LoginI;
        this.action = action;
        service = new Service();
        activity = (Activity) LoginI;
    }
    /**
     * Call this before getInitialKey when quick login needs credentials, because getQuickLogin
     * reads pwd and pan from these fields. getInitialKey sets loginID again from its own argument.
     */
    public void updateValues(String userID, String userPwd, String pan){
        try {
            this.loginID = userID;
            this.pwd = userPwd;
            this.pan = pan;
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }
    /**
     * First step of the handshake. loginID must be non-null here because getPreAuthKey
     * Base64-encodes its bytes.
     */
    public void getInitialKey(String loginID) {
        this.loginID = loginID;
        myTrace = FirebasePerformance.getInstance().newTrace("Login");
        myTrace.start();
        service.getOmneAPI().getInitialKey()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            JsonObject res = response.body();
                            // A null or empty JSON body counts as an error, so nothing is parsed
                            // and no keys are generated.
                            if (res == null || res.size() == 0) {
                                LoginI.errorL();
                                return;
                            }
                            String data = res.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String stat = jsonObject.getString("stat");
                                // The trim makes padded values such as " OK " pass; any other
                                // status stops the chain with errorL.
                                stat = stat.trim().toLowerCase();
                                if (!stat.equalsIgnoreCase("ok")) {
                                    LoginI.errorL();
                                    return;
                                }
                                initialKey = jsonObject.getString("publicKey");
                                tomcatCount = jsonObject.getString("tomcatCount");
                                // The count is stored in preferences and also passed on, where it
                                // becomes the suffix of the encoded login id.
                                StatMethod.savePrefs(activity, StatVar.tomcatcount, StatVar.tomcatcount, tomcatCount);
                                // publicKey arrives as URL-safe Base64 of PEM text. Decoding it
                                // gives the PEM string that getPublicKeyFromPemData parses on the
                                // background thread.
                                byte[] publicByte = Base64.decode(initialKey, Base64.URL_SAFE);
                                String strPublicKey = new String(publicByte, "UTF-8");
                                generatePublicPrivate(strPublicKey, tomcatCount);
                            } catch (Exception e) {
                                LoginI.errorParamL();
                                StatMethod.sendCrashlytics(e);
                            }
                        } else {
                            LoginI.errorL();
                        }
                    }


                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        t.printStackTrace();
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * Stands apart from the handshake: no keys or stored id are used, and the token goes straight
     * to successToken.
     */
    public void getPortToken(String mobileNumber) {
        JSONObject jsonParamObject = new JSONObject();
        try {
            jsonParamObject.put("ClientID", mobileNumber);
            jsonParamObject.put("BusinessID", "Rupeeseed");
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        // The parameters are built with org.json and then re-parsed into a Gson JsonObject,
        // because the Retrofit method takes the Gson type.
        JsonElement jsonElement = new JsonParser().parse(jsonParamObject.toString());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        service.getTokenPort().getTokenPort(jsonObject)
                .enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (response.isSuccessful()) {
                            JsonArray array = response.body();
                            try {
                                // Only the first array element's access_token is used. An empty
                                // array, a missing field or a null body throws inside this try and
                                // ends in errorParamL.
                                JSONArray array1 = new JSONArray(array.toString());
                                JSONObject json = array1.getJSONObject(0);
                                String token = json.getString("access_token");
                                token = token.trim();
                                LoginI.successToken(token);
                            } catch (Exception e) {
                                LoginI.errorParamL();
                                StatMethod.sendCrashlytics(e);
                            }

                        } else {
                            LoginI.errorL();
                        }
                    }


                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        t.printStackTrace();
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * Key generation and the following request run on a new thread so the slow RSA work stays off
     * the caller's thread. Because of this, getPreAuthKey is called from the background thread,
     * and the error path posts errorParamL back with runOnUiThread.
     */
    private void generatePublicPrivate(String strPublicKey, String tomcatCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RSACrypto rsaCrypto = new RSACrypto();

                    //private and public key
                    RSAKeyPair rsaKeyPair = rsaCrypto.generateNestKeyPair(2048);
                    // The server key parsed from PEM is used only to encrypt the new public key.
                    // The new pair's private key is what later decrypts the server's reply.
                    PublicKey publicKey = rsaCrypto.getPublicKeyFromPemData(strPublicKey);
                    String pemPublicKey2 = rsaKeyPair.getPemPublicKey();
                    String encryptedKey = rsaCrypto.encrypt(pemPublicKey2, publicKey, 512);
                    privateKey = rsaKeyPair.getPrivateKey();
                    String strPrivateKey = rsaKeyPair.getPemPrivateKey();

                    // The new PEM private and public keys are saved to preferences before the
                    // request is sent.
                    StatMethod.savePrefs(activity, "strPrivKey", "strPrivKey", strPrivateKey);
                    StatMethod.savePrefs(activity, "publicKey2", "publicKey2", pemPublicKey2);
                    // jKey for this request is the StatMethod.encodeSHA256 value of the server PEM
                    // key, while jData carries the encrypted new public key.
                    String encodeKey = StatMethod.encodeSHA256(strPublicKey);
                    getPreAuthKey(encryptedKey, encodeKey, tomcatCount, privateKey);

                } catch (Exception e) {
                    StatMethod.fbReport(e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginI.errorParamL();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the id that every later request uses as its path argument: URL-safe Base64 of
     * loginID, trimmed to drop the newline Android's encoder appends without NO_WRAP, then "." and
     * the count. For example, loginID "AB" with count "3" gives "QUI=.3".
     */
    private void getPreAuthKey(String encryptedKey, String encodeKey, String tomcatVersion, PrivateKey privateKey2) {

        // The parameter has the same name as the field, so this line copies the key into the
        // field.
        this.privateKey2 = privateKey2;
        String encodedID = Base64.encodeToString(loginID.getBytes(), Base64.URL_SAFE).trim();
        encodedID = encodedID + "." + tomcatVersion;
        StatMethod.savePrefs(activity, StatVar.tomcatVersion, StatVar.tomcatVersion, tomcatVersion);
        StatMethod.savePrefs(activity, StatVar.encodedID_pref, StatVar.encodedID_pref, encodedID);
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodeKey);
        body.put("jData", encryptedKey);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getPreAuthKey(encodedID, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String stat = jsonObject.getString("stat");
                                stat = stat.trim();
                                // Only the literal "Not_Ok" (any case) stops here. Any other
                                // status goes on, and a missing publicKey3 then throws and gives
                                // errorParamL.
                                if (stat.equalsIgnoreCase("Not_Ok")) {
                                    LoginI.errorL();
                                    return;
                                }
                                String publicKey3 = jsonObject.getString("publicKey3");
                                RSACrypto rsaCrypto = new RSACrypto();
                                // The reply's publicKey3 is decrypted with the private key
                                // generated in generatePublicPrivate. The result is saved, and its
                                // SHA-256 value becomes encodedKey_pref, which every later request
                                // sends as jKey.
                                String genPublicKey3 = rsaCrypto.decrypt(publicKey3, privateKey2);
                                StatMethod.savePrefs(activity, StatVar.publicKey_pref, StatVar.publicKey_pref, genPublicKey3);
                                String encodedKey = StatMethod.encodeSHA256(genPublicKey3);
                                StatMethod.savePrefs(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref, encodedKey);
                                // The constructor used decides the branch: action is null unless
                                // the five-argument constructor set it.
                                if (action == null) {
                                    getQuickLogin();
                                } else {
                                    getForgotPwd();
                                }
                            } catch (Exception e) {
                                LoginI.errorParamL();
                                StatMethod.sendCrashlytics(e);
                            }

                        } else {
                            LoginI.errorL();
                        }
                    }


                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        LoginI.networkErrorL();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Reads the encoded id back from preferences instead of taking it as an argument, so it
     * depends on getPreAuthKey having saved it. pwd and pan come from updateValues and are sent as
     * they are.
     */
    private void getQuickLogin() {
        try {

            String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
            String version = StatMethod.getAppVersion(activity);
            String imei = StatMethod.getStrPref(activity, StatVar.imei_Pref, StatVar.imei_Pref);
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("Source", "MOB");
                paramObject.put("apkVersion", version);
                paramObject.put("uid", loginID);
                paramObject.put("loginDevice", "android");
                paramObject.put("pwd", pwd);
                paramObject.put("imei", imei);
                paramObject.put("panOrdob", pan);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
            RSACrypto crypto = new RSACrypto();
            // The whole JSON payload is encrypted as one string. RSACrypto gets the activity along
            // with the text.
            String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
            HashMap<String, String> body = new HashMap<>();
            body.put("jKey", encodedKey);
            body.put("jData", encData);
            myTrace = FirebasePerformance.getInstance().newTrace("login");
            myTrace.start();
            service.getOmneAPI().getQuickLogin(id, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            myTrace.stop();
                            // Unlike the other requests, a non-2xx reply or an exception here
                            // reports errorQuickLogin rather than errorL. A null body throws
                            // inside the inner try and ends the same way.
                            if (response.isSuccessful()) {
                                try {
                                    if (response.isSuccessful()) {
                                        String data = response.body().toString();
                                        LoginI.successQuickLogin(data);
                                    } else {
                                        LoginI.errorQuickLogin();
                                    }

                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    LoginI.errorQuickLogin();
                                }

                            } else {
                                LoginI.errorQuickLogin();
                            }
                        }


                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            myTrace.stop();
                            LoginI.networkErrorL();
                        }
                    });
        } catch (Exception e) {
            Crashlytics.logException(e);
            LoginI.errorQuickLogin();
        }
    }

    /**
     * Sends only the uid, encrypted, with no performance trace; a 2xx body goes to successLM
     * unparsed.
     */
    private void getLoginMode() {

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("uid", loginID);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        service.getOmneAPI().getLoginMode(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            LoginI.successLM(data);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * The uid in the payload comes from the loginID field, while the userID argument is used as
     * the request's path id in place of the stored encoded id.
     */
    public void getLogin2FA(String userID) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("uid", loginID);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getLogin2FA(userID, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            LoginI.success2FA(data);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        LoginI.networkErrorL();
                    }
                });
    }


    /**
     * An empty password returns errorBPL without a request. The password is passed through
     * StatMethod.encodeSHA2561000 before it is encrypted into the payload. The argument has the
     * same name as the field pwd, and the field is not changed.
     */
    public void getPwdAuth(String pwd) {

        String userID = loginID;
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        if (pwd.equals("")) {
            LoginI.errorBPL();
            return;
        }

        String strPwd = StatMethod.encodeSHA2561000(pwd);
        String version = StatMethod.getAppVersion(activity);
        String imei = StatMethod.getStrPref(activity, StatVar.imei_Pref, StatVar.imei_Pref);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("uid", userID);
            paramObject.put("pwd", strPwd);
            // "ftl" is always sent as "N" from this method.
            paramObject.put("ftl", "N");
            paramObject.put("apk", version);
            paramObject.put("Imei", imei);
            paramObject.put("loginDevice", "android");
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }

        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getPwdAuth(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            // Passes the handshake's private key with the raw response text; it is
                            // null if the handshake never reached key generation.
                            LoginI.successPwd(data, privateKey);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * The chosen answer is sent under the key "index" along with the stored uid.
     */
    public void getSaveAns(String ans) {

        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String loginID = this.loginID;
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("uid", loginID);
            paramObject.put("index", ans);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getSaveAns(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            LoginI.successSaveAns(data);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * Sends the stored hash as jKey with an empty jData, so this request carries no encrypted
     * payload and no trace.
     */
    public void getDisplayQuestion() {
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", "");
        service.getOmneAPI().getDisplayQuestion(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            LoginI.successDisplayQuestion(data, privateKey);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * Same empty-payload request shape as getDisplayQuestion, but traced; the raw body goes to
     * successSetImageList.
     */
    public void getImageList() {
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", "");
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getSetImageList(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            LoginI.successSetImageList(data);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        myTrace.stop();
                        LoginI.networkErrorL();
                    }
                });
    }

    /**
     * action chooses both the payload field and the endpoint. "forgot" and "reset" send the
     * identifier as "pan", "unblock" sends it as "dobOrpan". For example, action "Unblock" builds
     * {uid, email, dobOrpan} and calls getUnblockUser.
     */
    public void getForgotPwd() {

        String data = "";
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("uid", loginID);
            paramObject.put("email", Email);
            if (action.equalsIgnoreCase("forgot") || action.equalsIgnoreCase("reset")) {
                paramObject.put("pan", PAN);
            } else if (action.equalsIgnoreCase("unblock")) {
                paramObject.put("dobOrpan", PAN);
            }
            // If building the JSON throws, data stays "" and that empty string is what gets
            // encrypted and sent.
            data = paramObject.toString();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, data);
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        // All three branches report a 2xx body through the same successL callback, so the caller
        // cannot tell from the callback which endpoint answered.
        if (action.equalsIgnoreCase("forgot")) {
            service.getOmneAPI().getForgotPwd(id, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            myTrace.stop();
                            if (response.isSuccessful()) {
                                String data = response.body().toString();
                                LoginI.successL(data);
                            } else {
                                LoginI.errorL();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            myTrace.stop();
                            LoginI.networkErrorL();
                        }
                    });
        } else if (action.equalsIgnoreCase("unblock")) {
            service.getOmneAPI().getUnblockUser(id, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            myTrace.stop();
                            if (response.isSuccessful()) {
                                String data = response.body().toString();
                                LoginI.successL(data);
                            } else {
                                LoginI.errorL();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            myTrace.stop();
                            LoginI.networkErrorL();

                        }
                    });
        } else if (action.equalsIgnoreCase("reset")) {
            service.getOmneAPI().getReset2FA(id, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            myTrace.stop();
                            if (response.isSuccessful()) {
                                String data = response.body().toString();
                                LoginI.successL(data);
                            } else {
                                LoginI.errorL();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            myTrace.stop();
                            LoginI.networkErrorL();
                        }
                    });
        }
    }

    /**
     * The old and new passwords are placed in the payload as given, without the hashing getPwdAuth
     * applies. The uid comes from the userName argument rather than the loginID field.
     */
    public void getChangePwd(String userName, String oldPwd, String newPwd) {
        String id = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = "Changepwd" + "?jsessionid=" + id;
        Url.omneUrl(url);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("uid", userName);
            paramObject.put("sOldPwd", oldPwd);
            paramObject.put("sNewPwd", newPwd);
            // The transaction-password fields are sent empty with sTxFlag "NO", so this request
            // changes only the login password.
            paramObject.put("sOldTPwd", "");
            paramObject.put("sNewTPwd", "");
            paramObject.put("sTxFlag", "NO");
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String encData = crypto.encryptDataWithKey(activity, paramObject.toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("jKey", encodedKey);
        body.put("jData", encData);
        myTrace = FirebasePerformance.getInstance().newTrace("login");
        myTrace.start();
        service.getOmneAPI().getChangePwd(id, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        myTrace.stop();
                        if (response.isSuccessful()) {
                            String data = response.body().toString();
                            // The raw body goes to successChange unparsed; the caller must read
                            // any status inside it.
                            LoginI.successChange(data);
                        } else {
                            LoginI.errorL();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        myTrace.stop();
                        LoginI.networkErrorL();

                    }
                });
    }


}
