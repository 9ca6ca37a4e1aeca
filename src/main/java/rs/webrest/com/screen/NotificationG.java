/*
 * Lists the user's notifications. init finds the views, reads the stored login id, and then starts
 * a background task. The task posts a request built by RequestHeader with code 210, and the reply
 * is parsed with JsonReader. On success the list adapter is set and the loading text is hidden;
 * otherwise the loading text is replaced by a no-data message.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.com.adapter.ILBA_Notify;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetNotify;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class NotificationG extends Activity {
    private String login = "";
    private ListView listViewN;
    private TextView tvLoadN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_g);
        init();
    }

    private void init() {
        tvLoadN = (TextView) findViewById(R.id.tvLoadN);
        listViewN = (ListView) findViewById(R.id.listViewN);
        // Must be read before the task starts, because doInBackground builds its request header
        // from this field.
        login = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        new GetNotificatns().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class GetNotificatns extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The first two entries of the returned array are passed to postJsonUrl, in that
            // order.
            String[] headParam = new RequestHeader(login, StatVar.userType)
                    .createRequestHeader(210, "", Url.getQuotes());

            String rowData = new HttpFetch().postJsonUrl(headParam[0], headParam[1]);
            return rowData;
        }

        @Override
        protected void onPostExecute(String rawData) {
            super.onPostExecute(rawData);
            // A null reply, an empty reply, and a reply that parses to no items all end in the
            // same no-data message.
            if (rawData != null && !rawData.equals("")) {
                ArrayList<GetSetNotify> notifyArrayList = new JsonReader().fetchNotificatns(rawData);
                if (notifyArrayList != null && notifyArrayList.size() != 0) {
                    tvLoadN.setVisibility(View.GONE);
                    ILBA_Notify ilbaGlobalIndex = new ILBA_Notify(NotificationG.this, notifyArrayList);
                    listViewN.setAdapter(ilbaGlobalIndex);
                } else {
                    tvLoadN.setText(R.string.looks_like_no_data);
                }
            } else {
                tvLoadN.setText(R.string.looks_like_no_data);
            }
        }
    }
}
