/*
 * Drives a symbol autocomplete. The adapter's filter passes each typed constraint to
 * runQueryOnBackgroundThread, which turns it into a wildcard Solr query and sends it
 * asynchronously through Service with Retrofit. The returned JSON docs are converted into
 * GetSetSymbol lists. Results never come back as a cursor: they reach the SearchResultsI listener
 * on the UI thread through sendSuccess, or through sendError, which maps codes 1, 2 and 3 to the
 * three error callbacks. The volatile term field is shared between the filter thread and the
 * Retrofit callbacks, so only the reply for the latest text is delivered.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.Presenter.GetSetSymbolNew;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

/**
 * Uses SimpleCursorAdapter for its filtering hook; the cursor passed to the constructor and
 * returned from the query method is null, and the popup list is fed through the listener instead.
 */
public class SearchResultsP extends SimpleCursorAdapter  {




  /**
   * Column-to-view mapping required by the SimpleCursorAdapter constructor: symbol_name goes to
   * android.R.id.text1 in each row.
   */
  static final String[] from = { "symbol_name" };
  static final int[] to = { android.R.id.text1 };

  /**
   * Latest normalized search text. It is volatile because it is written on the filter's background
   * thread and read in the Retrofit callbacks to drop stale replies.
   */
  private volatile String term = "";
  /**
   * Solr field names, joined with commas into the fl parameter so that each returned document
   * carries these fields.
   */
  private String Sid_s="Sid_s";
  private String Seg_s="Seg_s";
  private String Sym_t="Sym_t";
  private String Ticker_t="Ticker_t";
  private String TradeSym_t="TradeSym_t";
  private String CompName_t="CompName_t";
  private String Inst_s="Inst_s";
  private String Series_s="Series_s";
  private String ExpDate_s="ExpDate_s";
  private String OptType_s="OptType_s";
  private String Strike_d="Strike_d";
  private String ExpCode_s="ExpCode_s";
  private String UnderLyingId_s="UnderLyingId_s";
  private String _Exch_s="_Exch_s";
  private String NSE_tick_size_d="NSE_tick_size_d";
  private String NSE_Regular_lot_i="NSE_Regular_lot_i";
  private String Mcx_Multiplier_i="Mcx_Multiplier_i";
  private String SearcTerm_s="SearcTerm_s";
  private String ISIN_code_s="ISIN_code_s";
  private String LOT_UNITS_s="LOT_UNITS_s";
  private String volume_i="volume_i";
  private String ExchTradingSymbol_s="ExchTradingSymbol_s";
  private String Upper_ckt_d="Upper_ckt_d";
  private String LoweCkt_d="LoweCkt_d";


  private String assType;
  private String fnoType;
  private SearchResultsI searchResultsI;
  private Activity activity;
  private HttpFetch fetchObj;

  public SearchResultsP(SearchResultsI searchResultsI, Activity act,
                        String assType, String fnoType) {
    // The adapter starts with a null cursor; R.layout.auto_popup is the row layout.
    super(act, R.layout.auto_popup, null, from, to);
    this.assType = assType;
    this.fnoType = fnoType;
    activity = act;
    this.searchResultsI = searchResultsI;
    fetchObj = new HttpFetch();
  }


  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // A null constraint sends no request and still returns null.
    if (constraint != null) {
      // Upper-cased and trimmed, so " tata " becomes "TATA". Text that still contains a space
      // after trimming is treated as several words.
      term = constraint.toString().toUpperCase().trim();
      String q;
      try {
        Service service = new Service();
        LinkedHashMap<String, String> urlMap = new LinkedHashMap<>();
        urlMap.put("wt", "json");
        urlMap.put("indent", "false");

        // Both branches build the same query: the escaped term wrapped in wildcards. For example,
        // RELIANCE gives {!q.op=AND df=SearcTerm_s}*RELIANCE* against SearcTerm_s.
        if (!term.contains(" ")) {// if one search term
          if (!term.matches("^[a-zA-Z]*$")) { // not only letters
            q="{!q.op=AND df=SearcTerm_s}*"+escapeQuery(term)+"*";
          }else {
            q="{!q.op=AND df=SearcTerm_s}*"+escapeQuery(term)+"*";
          }

        } else {
          // more than one search term
          try {
            // Each word gets a trailing wildcard, and a word that is not letters-only also gets a
            // leading one. TATA MOT builds ...*TATA* *MOT* *; the next lines drop the last '*' and
            // the trailing space, giving {!q.op=AND df=SearcTerm_s}*TATA* *MOT*, where q.op=AND
            // requires every word to match.
            String[] termArr = term.split(" ");
            String qTer = "";
            qTer="{!q.op=AND df=SearcTerm_s}*";
            for(String s:termArr){
              if(!s.matches("^[a-zA-Z]*$")){
                qTer=qTer+"*"+escapeQuery(s)+"* *";
              }else {
                qTer=qTer+escapeQuery(s)+"* *";
              }
            }
            q=qTer.substring(0,qTer.length()-1); // drop the trailing '*'
            q=q.trim();
          } catch (Exception e) {
            // Fallback if building the multi-word query throws: spaces are removed and a single
            // prefix-only query is sent.
            term = term.replace(" ", "");
            q="{!q.op=AND df=SearcTerm_s}"+escapeQuery(term)+"*";
          }

        }
        urlMap.put("q",q);

        List<String> filterL = new ArrayList<>();
        // Negative filter query that removes the listed exchange and segment or instrument
        // combinations from the results.
        filterL.add("-((_Exch_s:NSE AND Seg_s:M)OR(_Exch_s:BSE AND Seg_s:M)OR(_Exch_s:BSE AND Seg_s:D)OR(_Exch_s:MCX AND Inst_s:COM)OR(_Exch_s:BSE AND Seg_s:C))");
        // Requests at most 200 documents, sorted by instrument, then by expiry and strike
        // ascending, with higher volume first among ties.
        urlMap.put("rows","200");
        urlMap.put("sort","Inst_s  asc, ExpDate_s asc, Strike_d asc, volume_i desc");

        urlMap.put("fl",Sid_s+","+
                Seg_s+","+Sym_t+","+Ticker_t+","+TradeSym_t+","+
                CompName_t+","+Inst_s+","+
                Series_s+","+ExpDate_s+","+OptType_s+","+
                Strike_d+","+ExpCode_s+","+UnderLyingId_s+","+
                _Exch_s+","+NSE_tick_size_d+","+
                NSE_Regular_lot_i+","+Mcx_Multiplier_i+","+SearcTerm_s+","+
                ISIN_code_s+","+LOT_UNITS_s+","+volume_i+","+ExchTradingSymbol_s
        +","+Upper_ckt_d+","+LoweCkt_d);

        // enqueue returns at once, so the request completes on Retrofit's side while this method
        // goes on to return null.
        Call<JsonObject> jsonObjectCall = service.getData(Service.solrAll).solrObjS(urlMap,filterL);
        // Captures the term this request was made for. Each callback compares it with the current
        // term and ignores the reply if newer text has been typed since.
        final String reqTerm = term;
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
          @Override
          public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (!reqTerm.equals(term)) {
              return;
            }
            try{
              // A null body throws here and ends up as error 2 in the catch below, the same as
              // malformed JSON.
              JSONObject jsonObject = new JSONObject(response.body().toString());
              JSONObject object =jsonObject.getJSONObject("response");
              JSONArray jsonArray = object.getJSONArray("docs");
              Gson gson = new GsonBuilder().create();
              // Gson maps the docs array into GetSetSymbolNew objects, which
              // JsonReader.srchSymbol2 converts to GetSetSymbol; a null or empty result becomes
              // error 1.
              final List<GetSetSymbolNew> list2 = Arrays.asList(gson.fromJson(jsonArray.toString(), GetSetSymbolNew[].class));
              ArrayList<GetSetSymbol> smbolList = new JsonReader().srchSymbol2(list2);
              if (smbolList == null || smbolList.size() == 0) {
                sendError(1);
              }else {
                sendSuccess(smbolList);
              }
            }catch (Exception e){
              sendError(2);
            }
          }

          @Override
          public void onFailure(Call<JsonObject> call, Throwable t) {
            if (!reqTerm.equals(term)) {
              return;
            }
            // A network failure for the current term is reported as error 3.
            sendError(3);
          }

        });


      } catch (Exception e) {
        // An exception while building the request is reported as error 2.
        sendError(2);
      }

    }

    // Always null here: results reach the listener asynchronously, not through the adapter's
    // cursor.
    return null;
  }

  /**
   * Reads the whole body of a GET to url as text in the platform default charset, 1024 chars at a
   * time, with a 10 second connect timeout. On any exception it reports to crash reporting and
   * returns what was read so far, possibly an empty string. Only the outermost reader that was
   * created is closed, which also closes the streams it wraps.
   */
  public String getUrl(String url) {
    InputStream inputStream = null;
    InputStreamReader isr = null;
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = null;
    try {
      URL urlObj = new URL(url);
      URLConnection conn = urlObj.openConnection();
      if (conn != null) {
        conn.setConnectTimeout(10000);
      }
      if (conn != null && conn.getInputStream() != null) {
        inputStream = conn.getInputStream();
        isr = new InputStreamReader(inputStream, Charset.defaultCharset());
        reader = new BufferedReader(isr);
        char[] chars = new char[1024]; // can be any size
        int read;
        while ((read = reader.read(chars)) != -1) {
          builder.append(chars, 0, read);
        }
      }

    } catch (Exception ex) {
      StatMethod.sendCrashlytics(ex);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        } else if (isr != null) {
          isr.close();
        } else if (inputStream != null) {
          inputStream.close();
        }
      } catch (Exception ignored) {
      }
    }
    return builder.toString();
  }

  /**
   * Puts a backslash before each Solr query syntax character in the list, so user text is searched
   * literally. For example, M&M becomes M\&M and BAJAJ-AUTO becomes BAJAJ\-AUTO; letters, digits
   * and spaces pass unchanged.
   */
  private static String escapeQuery(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0) {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
  /**
   * The senders post to the UI thread because they are called from Retrofit callbacks or the
   * filter thread.
   */
  private void sendSuccess(final ArrayList<GetSetSymbol> list) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run () {
        searchResultsI.showSearchResults(list);
      }
    });
  }

  private void sendSuccessOpt(final ArrayList<String> list) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run () {
        searchResultsI.showSearchOpt(list);
      }
    });
  }

  /**
   * A code outside 1 to 3 matches no case, so no listener method is called.
   */
  private void sendError(final int code) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run () {
        switch (code) {
          case 1:
            searchResultsI.errorResults();
            break;
          case 2:
            searchResultsI.paramErrorResults();
            break;
          case 3:
            searchResultsI.interentErrorResults();
            break;
        }

      }
    });
  }




  interface SearchResultsI {
    void showSearchResults(ArrayList<GetSetSymbol> result);

    void showSearchOpt(ArrayList<String> result);

    void errorResults();

    void interentErrorResults();

    void paramErrorResults();
  }

  /**
   * Returns "500" only when assType is FNO or COMM and fnoType is opt (case ignored), and "50"
   * otherwise. A null assType makes the switch throw NullPointerException.
   */
  private String getRow() {
    String row = "50";
    switch (assType) {
      case "equity":
        row = "50";
        break;
      case "FNO":
        if (fnoType.equalsIgnoreCase("fut")) {
          // futures keep the default
        } else if (fnoType.equalsIgnoreCase("opt")) {
          row = "500";
        }
        break;
      case "COMM": {
        if (fnoType.equalsIgnoreCase("fut")) {
          // futures keep the default
        } else if (fnoType.equalsIgnoreCase("opt")) {
          row = "500";
        }
      }
      break;
      case "CURR":
        break;
      case "DEBT":
        break;
      default:
    }

    return row;
  }

  /**
   * Builds a request body such as {"Search":"TATA","ReqNo":1,"SegName":"D"} for FNO; CURR gives C,
   * COMM gives M and anything else E. A null assType throws inside the try, so the returned JSON
   * then lacks SegName.
   */
  private String createScripDetail(String search, int req) {
    JSONObject jsonReq = new JSONObject();
    try {
      jsonReq.put("Search", search);
      jsonReq.put("ReqNo", req);
      String segName = "E";
      switch (assType) {
        case "FNO":
          segName = "D";
          break;
        case "CURR":
          segName = "C";
          break;
        case "COMM":
          segName = "M";
          break;
      }
      jsonReq.put("SegName", segName);
    } catch (Exception ignored) {

    }
    return jsonReq.toString();
  }

}

//solr.codes = 1 means searchTerm exist but data not found
//solr.codes = 2 means parameter issue
//solr.codes = 3 means internet issue
