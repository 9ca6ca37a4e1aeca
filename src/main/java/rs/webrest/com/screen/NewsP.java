/*
 * Presenter for news requests. Each public method builds a JSON request body with RequestObj,
 * sends it asynchronously through Retrofit, converts the returned JSON array into typed objects
 * with Gson, and reports the result through the NewsI callbacks. Every response or failure clears
 * the shared service field. Requests on an instance must therefore be started before its first
 * callback arrives.
 */
package rs.webrest.com.screen;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class NewsP {
    private Service service;
    private NewsI newsI;
    private String TAG = "Presenters.NewsP";
    private Activity activity;

    /**
     * Implemented by the calling screen. errorNews signals a rejected or unreadable response,
     * internetErrorNews a failed call, and paramErrorNews an array that cannot be mapped to the
     * model type; one response can trigger more than one of these methods.
     */
    public static interface NewsI {
        void successNews(List<GetSetNewsNew> newsNews);

        void successNewsSection(List<GetSetSectionNGson> newsNews);

        void successCorpNews(List<GetSetCorpNewsGson> newsNews);

        void errorNews();

        void internetErrorNews();

        void paramErrorNews();
    }

    public NewsP(NewsI newsI, Activity activity) {
        this.activity = activity;
        this.newsI = newsI;
        service = new Service();
    }

    /**
     * Requests one page of general news. The stored login id is added to the request body along
     * with the filters and paging values.
     */
    public void allNews(String input, String output, String sector, int pagenumber, int no_of_news) {
        String uid = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
        JsonObject hash = new RequestObj().newsObj(input, output, sector, pagenumber, no_of_news, uid);

        Call<JsonArray> call = service.getData(Service.newsAll).allNews(hash);


        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Cleared as soon as any response arrives, whatever its outcome.
                service = null;
                if (response.isSuccessful()) {
                    try {
                        // The body is turned into text and parsed again as an array. Text that is
                        // not a JSON array throws here, which leads to errorNews and a crash
                        // report.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        List<GetSetNewsNew> getSetNewsNewList = new ArrayList<>();
                        Gson gson = new GsonBuilder().create();
                        try {
                            // Arrays.asList wraps the parsed array in a fixed-size list.
                            getSetNewsNewList = Arrays.asList(gson.fromJson(jsonArray.toString(), GetSetNewsNew[].class));

                            // An empty result triggers errorNews; since execution continues,
                            // successNews is then also called with the empty list.
                            if (getSetNewsNewList.size() == 0){
                                newsI.errorNews();
                            }
                        } catch (Exception e) {
                            // After a mapping failure the empty list is kept, so paramErrorNews is
                            // followed by successNews with no items.
                            newsI.paramErrorNews();
                        }
                        newsI.successNews(getSetNewsNewList);
                    } catch (Exception e) {
                        newsI.errorNews();
                        StatMethod.sendCrashlytics(e);
                    }
                } else {
                    newsI.errorNews();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                service = null;
                newsI.internetErrorNews();
            }
        });
    }

    /**
     * Requests the news section list from the fundamentals endpoint. Unlike allNews, an empty
     * result goes straight to successNewsSection.
     */
    public void corpNewsSector() {
        JsonObject hash = new RequestObj().getCorpNewsSector();

        Call<JsonArray> call = service.getData(Service.fundamentalUrl).corpNews(hash);


        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                service = null;
                if (response.isSuccessful()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        List<GetSetSectionNGson> getSetNewsNews = new ArrayList<>();
                        Gson gson = new GsonBuilder().create();
                        try {
                            getSetNewsNews = Arrays.asList(gson.fromJson(jsonArray.toString(), GetSetSectionNGson[].class));
                        } catch (Exception e) {
                            newsI.paramErrorNews();
                        }
                        newsI.successNewsSection(getSetNewsNews);
                    } catch (Exception e) {
                        newsI.errorNews();
                        StatMethod.sendCrashlytics(e);
                    }
                } else {
                    newsI.errorNews();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                service = null;
                newsI.internetErrorNews();
            }
        });
    }

    /**
     * Requests company news for one scrip id through the same endpoint and service method as
     * corpNewsSector; only the request body differs. Errors are reported through the same
     * callbacks, in the same pattern.
     */
    public void corpNews(String scripId) {
        JsonObject hash = new RequestObj().getCorpNews(scripId);

        Call<JsonArray> call = service.getData(Service.fundamentalUrl).corpNews(hash);


        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                service = null;
                if (response.isSuccessful()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        List<GetSetCorpNewsGson> getSetNewsNews = new ArrayList<>();
                        Gson gson = new GsonBuilder().create();
                        try {
                            getSetNewsNews = Arrays.asList(gson.fromJson(jsonArray.toString(), GetSetCorpNewsGson[].class));
                        } catch (Exception e) {
                            newsI.paramErrorNews();
                        }
                        newsI.successCorpNews(getSetNewsNews);
                    } catch (Exception e) {
                        newsI.errorNews();
                        StatMethod.sendCrashlytics(e);
                    }
                } else {
                    newsI.errorNews();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                service = null;
                newsI.internetErrorNews();
            }
        });
    }
}
