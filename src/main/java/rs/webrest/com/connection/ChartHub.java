/*
 * Fetches chart data over a SignalR hub connection on its own thread. Starting the thread runs
 * createHub, which connects to the "ChartHub" hub at StatVar.hubUrl over server-sent events. When
 * the connection comes up, init subscribes to the chart-data and completion messages and then
 * invokes GetChart with a header and a request model built from the constructor parameters. Each
 * received JSON array is reshaped by sendChartData and broadcast as a "charthub" intent. An "eod"
 * completion flag stops the connection.
 */
package rs.webrest.com.connection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DecimalFormat;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import rs.webrest.com.getset.signalr.ChartsRequestModel;
import rs.webrest.com.getset.signalr.RequestHeader;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/****************************************************************************
 ***  A class for creating ChartHub connection and getting chart data     ***
 ***  for Passed strikPrc, inst, symbol, period etc Params                ***
 ****************************************************************************/


public class ChartHub extends Thread {

    /**
     * The hub name and the GetChart, RecvChartData and RecvCompleted method names must match the
     * server hub's names exactly.
     */
    private String TAG = "connection.ChartHub", connHub = "ChartHub", exch = "", seg = "", inst = "", expCode = "",
            chartType = "", optnType = "", strkPrc = "", symbol = "", period = "", GetChartData = "GetChart",
            RecvChartData = "RecvChartData", RecvCompleted = "RecvCompleted", Series = "", url = "",userID="",userType="";
    private DecimalFormat pcdf = new DecimalFormat("#0.00");

    private HubProxy proxy;
    private HubConnection connection;
    private Context context;

    /**
     * Expects at least twelve params in this order: exchange, segment, instrument, expiry code,
     * chart type, option type, strike price, symbol, period, user id, user type, series. Fewer
     * raise ArrayIndexOutOfBoundsException. The hub URL is captured here from StatVar.hubUrl.
     */
    public ChartHub(Context context, String... params) {
        this.context = context;
        exch = params[0];
        seg = params[1];
        inst = params[2];
        expCode = params[3];
        chartType = params[4];
        optnType = params[5];
        strkPrc = params[6];
        symbol = params[7];
        period = params[8];
        userID = params[9];
        userType=params[10];
        Series = params[11];
        url = StatVar.hubUrl;
    }

    /**
     * Only the first character of chartType and seg is sent, so an empty string throws
     * StringIndexOutOfBoundsException. Period must parse as an int. For example, chartType "Hist"
     * with period "5" gives IntHist 'H' and Period 5.
     */
    private ChartsRequestModel createReqObj() {
        ChartsRequestModel chm = new ChartsRequestModel();
        chm.setE(exch);
        chm.setExp(expCode);
        chm.setI(inst);
        chm.setIntHist(chartType.charAt(0));
        chm.setOT(optnType);
        chm.setS(seg.charAt(0));
        chm.setStk(strkPrc);
        chm.setSym(symbol);
        chm.setPeriod(Integer.parseInt(period));
        chm.setSeries(Series);
        return chm;
    }

    private RequestHeader createReqHeader() {
        RequestHeader reqHead = new RequestHeader();
        reqHead.setUserId(userID);
        reqHead.setUserType(userType);
        return  reqHead;
    }

    @Override
    public void run() {
        // This thread has no Runnable target, so super.run() does nothing and all the work is
        // createHub.
        super.run();

        createHub();
    }

    public void createHub() {
        try {

            Platform.loadPlatformComponent(new AndroidPlatformComponent());

            Logger logger = new Logger() {
                @Override
                public void log(String message, LogLevel level) {

                    Log.w(TAG + ".run", level + "===" + message);
                }
            };

            connection = new HubConnection(url, "", true, logger);

            final ServerSentEventsTransport sse = new ServerSentEventsTransport(connection.getLogger());

            proxy = connection.createHubProxy(connHub);

            // init is registered before start, so the subscriptions and the GetChart call happen
            // only once the connection is up. Any setup exception is reported and swallowed, and
            // isConnected then stays false.
            connection.connected(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });

            connection.start(sse);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Handlers are attached before GetChart is invoked so that no early reply arrives with nothing
     * listening.
     */
    private void init(){

        // receiving chart data...
        proxy.on(RecvChartData, new SubscriptionHandler1<String>() {
            @Override
            public void run(String msg) {

                if (msg == null) return;
                try {

                    // nextValue turns a quoted JSON string into its inner text and a raw array
                    // into a JSONArray whose toString gives the same array text. Both payload
                    // forms therefore parse on the next line.
                    String msgType = new JSONTokener(msg).nextValue().toString();

                    JSONArray dataAry = new JSONArray(msgType);

                    sendChartData(dataAry);


                } catch (Exception e) {

                    StatMethod.sendCrashlytics(e);
                }
            }
        }, String.class);

        // Getting flag when end of day..
        proxy.on(RecvCompleted, new SubscriptionHandler1<String>() {
            @Override
            public void run(String flag) {

                // The match is trimmed and case-insensitive, so " EOD " also stops the connection.
                if (flag != null && flag.trim().equalsIgnoreCase("eod"))
                    disconnect(false);
            }
        }, String.class);

        ChartsRequestModel reqObj = createReqObj();
        RequestHeader reqHead = createReqHeader();
        proxy.invoke(GetChartData, reqHead, reqObj);
    }

    public void disconnect(boolean isDestroyed) {

        // Stops a connecting or live connection; does nothing before one is created.
        if (connection != null)
            connection.stop();
    }

    public boolean isConnected() {

        if (connection == null) return false;

        return  connection.getState() == ConnectionState.Connected;
    }

    /**
     * Rewrites each object in place, for example {"Start_Time":"t","LTT":x,"O":1} becomes
     * {"O":1,"Date":"t"}. An object without Start_Time makes getString throw, and the whole array
     * is then dropped with no broadcast.
     */
    private void sendChartData(JSONArray dataAry) {

        try {

            for (int i = 0; i < dataAry.length(); i++) {

                JSONObject chartobj = dataAry.getJSONObject(i);
                chartobj.put("Date", chartobj.getString("Start_Time"));
                chartobj.remove("LTT");
                chartobj.remove("Start_Time");
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            dataAry = null;
        }

        if (dataAry != null)
            context.sendBroadcast(new Intent("charthub").putExtra("data", dataAry.toString()));
    }
}
