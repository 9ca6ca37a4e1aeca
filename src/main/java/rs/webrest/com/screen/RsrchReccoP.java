/*
 * Fetches three lists from the service at Url.pnNotiUrl through Retrofit and reports each outcome
 * to an RsrchReccoI. Every method builds its body with RequestObj and enqueues asynchronously. A
 * non-empty result goes to the matching success method, while an empty result or any parsing
 * exception goes to parseError. Transport failures go to networkError. A non-successful HTTP
 * status is routed differently per method: errorR for getCalls, networkError for getGenMsgs and
 * error for getReport. The last result of each call is kept in a field and overwritten by the next
 * one.
 */
package rs.webrest.com.screen;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

public class RsrchReccoP
{
    private List<GetSetRsrchModel> callList;
    private List<GetSetGenMsgs> msgsList;
    private List<GetSetRPReport> reportList;
    /**
     * Retrofit on Android runs these callbacks on the main thread, so implementations can update
     * views directly.
     */
    private RsrchReccoI rsrchReccoI;
    private Activity activity;
    private String TAG="Presenters.BasketP";
    private Service service;



    public RsrchReccoP(RsrchReccoI rsrchReccoI,Activity activity){
        this.activity=activity;
        this.rsrchReccoI=rsrchReccoI;
        service=new Service();
    }

    public void getCalls(String category){
        // The two-argument RequestObj sends StatVar.fileName as it is, skipping the "guest"
        // fallback of the no-argument constructor.
        JsonObject corpNewsObj = new RequestObj(StatVar.fileName, "A").getPnMainObj("", 758,category);
        service.getData(Url.pnNotiUrl).rsrchMsgs(corpNewsObj).enqueue(new Callback<List<GetSetRsrchModel>>() {
            @Override
            public void onResponse(Call<List<GetSetRsrchModel>> call, Response<List<GetSetRsrchModel>> response){
                if(response.isSuccessful()){
                    try {
                        // A null body throws on size(), and the catch reports it as parseError.
                        callList=response.body();
                        if(callList.size()==0){
                            rsrchReccoI.parseError();

                        }else{
                            rsrchReccoI.success(callList);
                        }

                    }catch (Exception e){
                        Crashlytics.logException(e);
                        rsrchReccoI.parseError();

                    }

                }else{
                    rsrchReccoI.errorR();

                }

            }

            @Override
            public void onFailure(Call<List<GetSetRsrchModel>> call, Throwable t) {
                rsrchReccoI.networkError();

            }
        });
    }

    public void getGenMsgs(){
        // The no-argument RequestObj falls back to "guest" and "G" when no user is stored.
        JsonObject corpNewsObj = new RequestObj().getPnMainObj("", 713,"");
        service.getData(Url.pnNotiUrl).gnrlMsgs(corpNewsObj).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response){
                if(response.isSuccessful()){
                    try {
                        Gson gson=new GsonBuilder().create();
                        msgsList=new ArrayList<>();
                        // The JsonArray is turned back into text and parsed by Gson into an array.
                        // Arrays.asList wraps that array in a fixed-size list, and a null body
                        // ends up in parseError.
                        msgsList= Arrays.asList(gson.fromJson(response.body().toString(),GetSetGenMsgs[].class));

                        if(msgsList.size()==0){
                            rsrchReccoI.parseError();

                        }else{
                            rsrchReccoI.successGenMsgs(msgsList);
                        }

                    }catch (Exception e){
                        Crashlytics.logException(e);
                        rsrchReccoI.parseError();

                    }

                }else{
                    // Unlike getCalls, a non-successful HTTP status is reported here as
                    // networkError.
                    rsrchReccoI.networkError();

                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                rsrchReccoI.networkError();

            }
        });
    }

    public void getReport(){
        // Uses the report body shape, with its header under "pRequest".
        JsonObject corpNewsObj = new RequestObj().getRsrchRepMainObj("",744);
        service.getData(Url.pnNotiUrl).reports(corpNewsObj).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response){
                if(response.isSuccessful()){
                    try {
                        Gson gson=new GsonBuilder().create();
                        reportList=new ArrayList<>();
                        reportList= Arrays.asList(gson.fromJson(response.body().toString(),GetSetRPReport[].class));

                        if(reportList.size()==0){
                            rsrchReccoI.parseError();

                        }else{
                            rsrchReccoI.successReport(reportList);
                        }

                    }catch (Exception e){
                        StatMethod.sendCrashlytics(e);
                        rsrchReccoI.parseError();

                    }

                }else{
                    // A non-successful HTTP status here is reported through error().
                    rsrchReccoI.error();

                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                rsrchReccoI.networkError();

            }
        });
    }




    /**
     * Each fetch ends in exactly one call: its own success method, parseError, networkError, or
     * errorR or error for a non-successful HTTP status from getCalls or getReport.
     */
    public interface RsrchReccoI{

        void success(List<GetSetRsrchModel> rsrchMdls);
        void successGenMsgs(List<GetSetGenMsgs> genMsgs);
        void successReport(List<GetSetRPReport> genMsgs);
        void errorR();
        void error();
        void networkError();
        void parseError();

    }





}
