/*
 * Relays scanner trend updates from the "RealTimeDataHub" SignalR hub as "HighLowHub" broadcasts.
 * Running the thread calls createHub, which connects over server-sent events and, once connected,
 * calls init. init subscribes to NotifyTrend and flushes any JoinScanner requests that were queued
 * in reqList while the connection was not yet up. sendRequest and init share the reqList lock, so
 * each request is either sent at once or queued for that flush. disconnect sends LeaveScanner and
 * stops the connection.
 */
package rs.webrest.com.connection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONObject;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/****************************************************************************
 ***  A class for creating HighLowHub connection and broadcasting         ***
 ***  the trend data received for the joined scanner requests             ***
 ****************************************************************************/

public class HighLowHub extends Thread {

    private String TAG = "connection.HighLowHub", connHub = "RealTimeDataHub", joinScanner = "JoinScanner",
            notifyTrend = "NotifyTrend", leaveScanner = "LeaveScanner";
    private static int reconnCounter = 10;

    // requests made before the connection was up, sent once connected
    private ArrayList<String> reqList = new ArrayList<>();

    private HubProxy proxy;
    private HubConnection connection;
    private Context context;

    public HighLowHub(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        createHub();
    }

    public void createHub() {
        try {
            Platform.loadPlatformComponent(new AndroidPlatformComponent());
            // The logger discards every message.
            Logger logger = new Logger() {
                @Override
                public void log(String message, LogLevel level) {
                }
            };
            connection = new HubConnection(StatVar.hubUrl, "", true, logger);
            final ServerSentEventsTransport sse = new ServerSentEventsTransport(connection.getLogger());
            proxy = connection.createHubProxy(connHub);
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

    private void init() {
        // receiving top trnd...
        proxy.on(notifyTrend, new SubscriptionHandler1<JSONObject>() {
            @Override
            public void run(JSONObject msg) {
                // Each non-null trend object is forwarded unchanged as JSON text in the "data"
                // extra.
                if (msg != null) {
                    String tslData = msg.toString();
                    context.sendBroadcast(new Intent("HighLowHub").putExtra("data", tslData));
                }
            }
        }, JSONObject.class);

        // Holding the lock while flushing makes concurrent sendRequest calls wait, so no request
        // is queued between sending the backlog and clear(). The nested sendRequest call re-enters
        // the same monitor on this thread, which Java allows.
        synchronized (reqList) {
            if (reqList.size() != 0) {
                for (String req : reqList) {
                    sendRequest(req);
                }
                reqList.clear();
            }
        }
    }

    /**
     * The connection check and the queueing happen under the same lock as init's flush. Each
     * request therefore goes out as JoinScanner now or later, never neither. A repeated request is
     * sent once per call.
     */
    public void sendRequest(String data) {
        synchronized (reqList) {
            if (isConnected()) {
                Log.e(TAG, data);
                proxy.invoke(joinScanner, data);
            } else {
                reqList.add(data);
            }
        }
    }

    /**
     * Expects createHub to have built the connection first, because proxy and connection are used
     * without a null check. LeaveScanner is sent with data before the connection is stopped.
     */
    public void disconnect(String data) {
        reconnCounter = 10;
        proxy.invoke(leaveScanner, data);
        connection.stop();
    }

    public boolean isConnected() {
        if (connection == null) return false;
        return connection.getState() == ConnectionState.Connected;
    }
}
