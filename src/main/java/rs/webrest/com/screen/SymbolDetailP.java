/*
 * Fetches the details of one symbol. getSymDetails posts the given JSON to url plus ScripData on a
 * new thread, parses the reply with JsonReader.srchSymbol and hands the first symbol to the
 * SymDetailI listener on the UI thread. An empty reply or an empty parsed list calls
 * errorSymDetail instead.
 */
package rs.webrest.com.screen;

import android.app.Activity;

import java.util.ArrayList;

import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

public class SymbolDetailP {
  private SymDetailI symDetailI;
  private String TAG = "Presenters.SymbolDetailP";
  private Activity activity;
  private Service service;

  public SymbolDetailP(SymDetailI symDetailI, Activity activity) {
    this.activity = activity;
    this.symDetailI = symDetailI;
    service = new Service();

  }



  /**
   * Returns at once, because the request runs on its own thread. The catch covers only creating
   * and starting that thread, not the work inside run.
   */
  public void getSymDetails(final String url, final String data) {
    try {

      Thread thread = new Thread(new Runnable() {
        public void run() {
          String urlDetail = url + "ScripData";
          HttpFetch objHttp = new HttpFetch();
          String response = objHttp.postJsonUrl(urlDetail, data);
          if (response.equalsIgnoreCase("")) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                symDetailI.errorSymDetail();
              }
            });
          } else {
            JsonReader reader = new JsonReader();
            ArrayList<GetSetSymbol> initArrayList = reader.srchSymbol(response);
            if (initArrayList == null || initArrayList.size() == 0) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  symDetailI.errorSymDetail();
                }
              });
            } else {
              // Only the first parsed symbol is delivered; any further entries are ignored.
              final GetSetSymbol symObject = initArrayList.get(0);
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  symDetailI.successSymDetail(symObject);
                }
              });
            }
          }
        }
      });
      thread.start();
    } catch (Exception e) {
      symDetailI.errorSymDetail();
      StatMethod.sendCrashlytics(e);
    }
  }

  //**********Interface
  public interface SymDetailI {
    void successSymDetail(GetSetSymbol symSingle);

    void paramErrorSymDetail();

    void errorSymDetail();

    void internetErrorSymDetail();

  }
}
