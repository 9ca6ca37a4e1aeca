/*
 * Builds Retrofit clients for several HTTP back ends and runs a Solr search whose outcome is
 * delivered through overridable hooks. Paths declares the endpoints, and four getters each bind
 * that one interface to a different base URL with its own timeouts. solar builds Solr query
 * parameters and sends them asynchronously through getData(solrAll). It answers with
 * returnJsonArray on success or returnError on failure, each tagged with the caller's requestCode.
 * The hooks are empty here, so results reach a caller only by subclassing.
 */
package rs.webrest.com.global;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rs.webrest.com.getset.GetSetRsrchModel;

public class Service {

    /**
     * These three base addresses are static and not final, so any code can replace them; each
     * passes through Url.local once, when the class loads.
     */
    public static String fundamentalUrl = Url.local("https://analytics.tradeapp.example/FundamentalService/api/FS/");
    public static String newsAll = Url.local("http://news.tradeapp.example:8080/RNService/api/RN/");
    public static String solrAll = Url.local("https://data.tradeapp.example/solr/scrip/");

    /**
     * isinID is a fixed 1, while the Strings below hold index field names in the same _s/_t suffix
     * style as the Inst_s filter in solar.
     */
    public final int isinID = 1;
    public String ISIN = "ISIN_code_s";
    public String CompName_t = "CompName_t";
    public String Ticker_t = "Ticker_t";
    public String TradeSym_t = "TradeSym_t";
    public String sector = "Sector_s";
    public String sid = "Sid_s";

    /**
     * url and pushUrl copy Url's values when each Service is created, so a later change to Url
     * affects only Services built afterwards.
     */
    private String url = Url.omneUrl;
    private String pushUrl = Url.pushUrl;
    private String tokenPort = Url.local("https://www.tradeapp.example/TradeMobiServices_V3/api/GetToken/");

    /**
     * Each path is relative, so the same method reaches a different server depending on which
     * getter produced the Paths instance.
     */
    public interface Paths {

        @GET("select")
        Call<JsonObject> solrObj(@QueryMap LinkedHashMap<String, String> param);

        @GET("select")
        Call<JsonObject> solrObjS(@QueryMap HashMap<String, String> param, @Query("fq") List<String> fq);

        @POST("GetInitialKey")
        Call<JsonObject> getInitialKey();

        /**
         * The form endpoints carry the session id in the query string and send the params map as a
         * URL-encoded body.
         */
        @FormUrlEncoded
        @POST("LoginMode")
        Call<JsonObject> getLoginMode(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("Login2FA")
        Call<JsonObject> getLogin2FA(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("DefaultLogin")
        Call<JsonObject> getDefaultLogin(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("quickLogin")
        Call<JsonObject> getQuickLogin(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("user/reset2fa")
        Call<JsonObject> getReset2FA(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("Displayquestions")
        Call<JsonObject> getDisplayQuestion(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("SetImage")
        Call<JsonObject> getSetImageList(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("SaveImages")
        Call<JsonObject> getSaveAns(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("SaveAns")
        Call<JsonObject> getSetSaveAns(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("ValidPwd")
        Call<JsonObject> getPwdAuth(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("ForgotPassword")
        Call<JsonObject> getForgotPwd(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("UnblockUser")
        Call<JsonObject> getUnblockUser(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("ValidAns")
        Call<JsonObject> getSetValidAns(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @FormUrlEncoded
        @POST("Changepwd")
        Call<JsonObject> getChangePwd(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @POST("GetRNewsAll")
        Call<JsonArray> allNews(@Body JsonObject jsonObject);

        @POST("FData")
        Call<JsonArray> corpNews(@Body JsonObject jsonObject);

        @POST("TokenKey")
        Call<JsonArray> getTokenPort(@Body JsonObject jsonObject);

        @FormUrlEncoded
        @POST("GetPreAuthenticationKey")
        Call<JsonObject> getPreAuthKey(@Query("jsessionid") String jSessionId, @FieldMap HashMap<String, String> params);

        @POST("noticlient/GetResearchMsg")
        Call<List<GetSetRsrchModel>> rsrchMsgs(@Body JsonObject jsonObject);

        @POST("noticlient/GetGenMsg")
        Call<JsonArray> gnrlMsgs(@Body JsonObject jsonObject);

        @POST("ResearchReport/GetReport")
        Call<JsonArray> reports(@Body JsonObject jsonObject);

        /**
         * userInfo and checkVersion post to the same path and differ only in the body the caller
         * builds.
         */
        @POST("PushNReq")
        Call<JsonObject> userInfo(@Body JsonObject jsonObject);

        @POST("PushNReq")
        Call<JsonObject> checkVersion(@Body JsonObject jsonObject);
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call, with a one-minute connect, 30-second
     * read and 15-second write timeout.
     */
    public Paths getOmneAPI() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Paths.class);
    }

    /**
     * Same timeouts as getOmneAPI, but bound to tokenPort.
     */
    public Paths getTokenPort() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(tokenPort)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Paths.class);
    }


    /**
     * Uses shorter limits than the two getters above (30-second connect and read, 5-second write)
     * and binds to pushUrl.
     */
    public Paths getpushNoti() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(pushUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Paths.class);
    }

    /**
     * Binds Paths to any base URL with the same limits as getpushNoti; Retrofit throws
     * IllegalArgumentException here if the URL's path does not end in a slash.
     */
    public Paths getData(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Paths.class);
    }

    /**
     * These four hooks do nothing in this class; solar's results reach a caller only through a
     * subclass that overrides them and matches them up by requestCode.
     */
    public void returnJsonArray(JSONArray result, int requestCode) {

    }

    public void returnJsonObject(JSONObject result, int requestCode) {

    }

    public void returnString(String result, int requestCode) {

    }

    public void returnError(int requestCode) {

    }

    /**
     * Returns at once; the outcome arrives later through returnJsonArray or returnError.
     */
    public void solar(final int requestCode, int rows, String df, String search, Boolean isPhrase, String op, String fields, String sortField, String sortOrder, String Source, final boolean isEquity) {
        try {
            // A LinkedHashMap keeps insertion order, so the parameters go out as wt, indent, rows,
            // sort, fl, q, fq.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("wt", "json");
            params.put("indent", "true");
            params.put("rows", rows + "");
            // An empty sortField leaves out sort and an empty fields leaves out fl; a null value
            // for either throws, which the outer catch only reports, so no hook is called.
            if (!sortField.equals(""))
                params.put("sort", sortField + " " + sortOrder);
            if (!fields.equals(""))
                params.put("fl", fields);
            // With df "CompName_t" and search "abc", isPhrase true gives q "CompName_t:abc", and
            // false gives "{!q.op=AND df=CompName_t}abc", which makes every term in search
            // required.
            String query = df + ":" + search;
            params.put("q", isPhrase ? query : "{!q.op=AND df=" + df + "}" + search);
            // isEquity true keeps only documents with Inst_s EQUITY; false instead excludes any
            // document matching one of the three InvestmentPlan_txt or divPay_txt clauses.
            params.put("fq", isEquity ? "("+"Inst_s"+": "+"EQUITY"+")" : "-(" +
                    "(" + "InvestmentPlan_txt" + ":\"Direct plan\")" +
                    "OR(" + "divPay_txt" + ":QUARTERLY)" +
                    "OR(" + "divPay_txt" + ":WEEKLY)" +
                    ")");
            Source.split("||");
            getData(Service.solrAll).solrObj(params).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A non-2xx status goes straight to returnError without reading the body.
                    if (response.isSuccessful()) {
                        try {
                            // The Gson body is turned back into text and reparsed with org.json so
                            // the hook receives a JSONArray; a null body or a missing response or
                            // docs key throws and ends in returnError.
                            JSONObject root = new JSONObject(response.body().toString());
                            JSONArray jsonArray = root.getJSONObject("response").getJSONArray("docs");
                            returnJsonArray(jsonArray, requestCode);
                        } catch (Exception e) {
                            // Parse failures are reported through StatMethod before the error hook
                            // runs, so the caller still hears back.
                            StatMethod.sendCrashlytics(e);
                            returnError(requestCode);
                        }
                    } else {
                        returnError(requestCode);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network failures and cancellations also end in returnError.
                    returnError(requestCode);
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building the request are only reported, and no hook fires
            // for them.
            StatMethod.sendCrashlytics(e);
        }
    }
}
