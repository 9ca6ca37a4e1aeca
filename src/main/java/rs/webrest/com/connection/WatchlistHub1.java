/*
 * Keeps a SignalR connection to the "FeedHub" hub at StatVar.hubUrl over server-sent events and
 * relays market data pushed by the server. Each pushed message is pipe-delimited; it is
 * reformatted and rebroadcast as a "watchlistHub" intent whose "type" extra is 10 for index, 20
 * for touchline, 30 for depth and 40 for combined data. Callers subscribe and unsubscribe through
 * addScript, delScript, addIndex and delIndex, which reach the hub only while connected. addScript
 * saves the latest request per type when offline, and init replays those once connected. The
 * connection starts when run() calls createHub, and disconnect(true) stops it so the state
 * callback rebuilds it after a growing delay.
 */
package rs.webrest.com.connection;

import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;
import java.util.Arrays;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONArray;

import rs.webrest.ar.R;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/**
 * Extends Thread so start() runs createHub on a new thread; reconnects later call run() directly,
 * so they run on whichever thread invokes them.
 */
public class WatchlistHub1 extends Thread{
    private String TAG = "connection.WatchlistHub1";

    private Context context;

    private HubConnection connection;
    private HubProxy proxy;
    private String connHub = "FeedHub";

    /**
     * Read by the push handlers each time a message arrives, so changing them later takes effect
     * at once; tlMbp is set only in the constructor and does not follow later changes to touchLine
     * or mbp.
     */
    public boolean touchLine = false, mbp = false, index = false, tlMbp = false;

    /**
     * Set by disconnect; while true, every move to Disconnected triggers a delayed rebuild.
     */
    private boolean isReconnect = false;
    /**
     * Server event names registered in init and removed in disconnect.
     */
    private String tickTL = "RecvTlData";
    private String tickMBP = "RecvMbpData";
    private String tickTLMBP = "RecvData";
    private String tickIdx = "IndexReceived";

    private String nifty, bNifty, sensex;
    /**
     * Two decimals by default and four for series "c"; for example, 74.5 becomes "74.50" or
     * "74.5000". formatter holds whichever one the current message chose.
     */
    private DecimalFormat pcdf = new DecimalFormat("#0.00");
    private DecimalFormat currDf = new DecimalFormat("#0.0000"), formatter;

    /**
     * Hub method names; each add/del pair belongs to one of the type codes below.
     */
    private String invokeAddTL = "AddScrip";
    private String invokeDelTL = "DelScrip";

    private String invokeAddMBP = "AddScripMBP";
    private String invokeDelMBP = "DelScripMBP";

    private String invokeAddTLM = "AddScripTLM";
    private String invokeDelTLM = "DelScripTLM";

    private String invokeAddI = "AddIndex";
    private String invokeDelI = "DelIndex";

    /**
     * addScript and delScript switch on the first three codes and ignore typeI or any other value;
     * indices go through addIndex and delIndex instead.
     */
    public final int typeTL = 1;
    public final int typeMBP = 2;
    public final int typeTLM = 3;
    public final int typeI = 4;

    // Requests made while disconnected, stored as "type|[scrips]|depth" and replayed on connect
    private String lastTlReq = "", lastMReq = "", lastTMReq = "";

    public WatchlistHub1(Context context, boolean touchLine, boolean mbp, boolean index) {
        this.context = context;
        this.touchLine = touchLine;
        this.mbp = mbp;
        this.index = index;
        this.tlMbp = this.touchLine &&this.mbp;

        nifty = context.getResources().getString(R.string.nifty_val);
        bNifty = context.getResources().getString(R.string.bank_nifty_val);
        sensex = context.getResources().getString(R.string.sensex_val);
    }

    @Override
    public void run() {
        // No Runnable was passed to the Thread constructor, so Thread.run does nothing here.
        super.run();
        createHub();
    }

    public void createHub() {
        try {
            Platform.loadPlatformComponent(new AndroidPlatformComponent());

            Logger logger = new Logger() {
                @Override
                public void log(String message, LogLevel level) {
                }
            };

            // Each createHub call builds a new connection and proxy, so a reconnect replaces both
            // and init registers the handlers again on the new proxy.
            connection = new HubConnection(StatVar.hubUrl, "", true, logger);
            ServerSentEventsTransport transport = new ServerSentEventsTransport(connection.getLogger());
            proxy = connection.createHubProxy(connHub);

            // Example: reconnCounter starts at 10, so the first retry waits 5 s, the next 10 s and
            // then 15 s. It is reset to 10 only when disconnect runs while connected.
            connection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                    if (newState == ConnectionState.Disconnected) {
                        if (isReconnect) {
                            // Wait reconnCounter * 500 ms, growing the delay on every retry
                            try {
                                for (int i = 0; i < reconnCounter; i++) {
                                    Thread.sleep(500);
                                }
                            } catch (Exception ex) {}
                            reconnCounter = reconnCounter+10;
                            run();
                        }
                    }
                }
            });

            // Subscribing and replaying wait for this callback so they run against a live
            // connection.
            connection.connected(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            connection.start(transport);
        }
        catch (Exception ex) {
            // Errors from building or starting are only reported; nothing here retries them.
            StatMethod.sendCrashlytics(ex);
        }
    }

    private void init() {
        // Each handler drops null messages and forwards only when its flag is set.
        proxy.on(tickTL, new SubscriptionHandler1<String>() {
            @Override
            public void run(String m) {
                if (m!=null && touchLine) sendTL(m);
            }
        },String.class);

        proxy.on(tickMBP, new SubscriptionHandler1<String>() {
            @Override
            public void run(String m) {
                if (m!=null && mbp) sendMBP(m);
            }
        },String.class);

        proxy.on(tickTLMBP, new SubscriptionHandler1<String>() {
            @Override
            public void run(String m) {
                if (m!=null && tlMbp) sendTL_MBP(m);
            }
        },String.class);

        proxy.on(tickIdx, new SubscriptionHandler1<String>() {
            @Override
            public void run(String m) {
                if (m!=null && index) sendIndex(m);
            }
        },String.class);

        // Replays the saved slots in the order TL, MBP, TLM; addScript clears each slot once its
        // invoke has been sent.
        if(!lastTlReq.equals(""))  sendPreviousReq(lastTlReq);
        if(!lastMReq.equals(""))  sendPreviousReq(lastMReq);
        if(!lastTMReq.equals(""))  sendPreviousReq(lastTMReq);
        // Sent after the replay so receivers can send their current requests on the fresh
        // connection.
        context.sendBroadcast(new Intent("sendrequest"));
    }

    private void sendPreviousReq(String req) {
        try {
            // Expects the layout written by addScript. If parsing fails, the error is reported and
            // addScript is not reached, so the saved string stays in its slot for the next
            // connect.
            String data[] = req.split("\\|");
            int type = Integer.parseInt(data[0]);
            int depth = Integer.parseInt(data[2]);
            JSONArray array = new JSONArray(data[1]);
            String list[] = new String[array.length()];
            for (int i = 0; i < array.length(); i++)
                list[i] = array.get(i).toString();

            addScript(list, depth, type);
        }
        catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }
    }

    /**
     * When connected, invokes the hub method for the type and clears that type's saved slot.
     * Otherwise it stores the request for init to replay.
     */
    public void addScript(String scripList[], int depth, int type) {
        if(isConnected()) {
            switch (type) {
                case typeTL:
                    proxy.invoke(invokeAddTL, scripList, depth);
                    lastTlReq = "";
                    break;

                case typeMBP:
                    proxy.invoke(invokeAddMBP, scripList, depth);
                    lastMReq = "";
                    break;

                case typeTLM:
                    proxy.invoke(invokeAddTLM, scripList, depth);
                    lastTMReq = "";
                    break;
            }
        } else {
            switch (type) {
                case typeTL:
                    // Only the latest request per type is kept, and a newer one overwrites it.
                    // Example: type 1, {"A","B"}, depth 5 is stored as "1|["A","B"]|5".
                    // sendPreviousReq parses the middle part back as a JSON array.
                    lastTlReq = type + "|" + new JSONArray(Arrays.asList(scripList)).toString() + "|" + depth;
                    break;

                case typeMBP:
                    lastMReq = type + "|" + new JSONArray(Arrays.asList(scripList)).toString() + "|" + depth;
                    break;

                case typeTLM:
                    lastTMReq = type + "|" + new JSONArray(Arrays.asList(scripList)).toString() + "|" + depth;
                    break;
            }
        }
    }

    /**
     * Sends nothing and saves nothing while disconnected.
     */
    public void delScript(String scripList[], int pos, int type) {
        if(isConnected()) {
            switch (type) {
                case typeTL:
                    proxy.invoke(invokeDelTL, scripList, pos);
                    break;

                case typeMBP:
                    proxy.invoke(invokeDelMBP, scripList, pos);
                    break;

                case typeTLM:
                    proxy.invoke(invokeDelTLM, scripList, pos);
                    break;
            }
        }
    }

    /**
     * Sleeps 500 ms on the caller's thread before invoking. Wrapping the list in Object[] passes
     * it as one argument instead of spreading it as varargs. The index flag is set only after a
     * connected invoke.
     */
    public void addIndex(String[] list) {
        if(isConnected()) {
            try{Thread.sleep(500);}catch (Exception ex){}
            proxy.invoke(invokeAddI,new Object[]{list});
            index = true;
        }
    }

    /**
     * Leaves the index flag as it is.
     */
    public void delIndex(String[] list) {
        if(isConnected()){
            try{Thread.sleep(500);}catch (Exception ex){}
            proxy.invoke(invokeDelI, new Object[]{list});
        }
    }

    /**
     * Static, so all instances share one backoff value.
     */
    private static int reconnCounter = 10;
    /**
     * Connected: the counter is reset, handlers are removed and the connection is stopped; the
     * callback then reconnects if isReconn is true. Still connecting or reconnecting: stopping
     * forces the Disconnected transition. Otherwise a reconnect request builds a new connection on
     * the caller's thread, unless a reconnect was already pending on an existing connection.
     */
    public void disconnect(boolean isReconn) {
        boolean wasReconn = this.isReconnect;
        this.isReconnect = isReconn;
        if(isConnected()) {
            reconnCounter = 10;
            proxy.removeSubscription(tickIdx);
            proxy.removeSubscription(tickTLMBP);
            proxy.removeSubscription(tickTL);
            proxy.removeSubscription(tickMBP);
            connection.stop();
        } else if(isReconn && connection != null && connection.getState() != ConnectionState.Disconnected) {
            connection.stop();
        } else if(isReconn && !(wasReconn && connection != null)) run();
    }

    public boolean isConnected() {
        // Connecting and Reconnecting count as not connected.
        return connection != null && connection.getState() == ConnectionState.Connected;
    }

    /**
     * Input fields are code|series|exc|ltp|vol|change|percent. For example,
     * "7|EQ|E1|101.5|2000|1.5|1.50" becomes "E1-EQ-7,101.50,1.50,1.50,2000"; percent and volume
     * pass through unformatted.
     */
    private void sendTL(String data) {
        String out;
        String[] dat = data.split("\\|");
        // Messages with other than 7 fields are ignored. The broadcast (type 20) is
        // "exc-series-code,ltp,change,percent,volume", the order its readers parse.
        if (dat.length != 7) return;

        String code = dat[0].trim();
        String series = dat[1].trim();
        String exc = dat[2].trim();
        String ltp = dat[3].trim();
        String vol = dat[4].trim();
        String tchg = dat[5].trim();
        String per = dat[6].trim();
        // The series check ignores case, so both "c" and "C" get four decimals.
        switch (series.toLowerCase()) {
            case "c":
                formatter = currDf;
                break;

            default:
                formatter = pcdf;
                break;
        }

        // If ltp or change is not numeric, NumberFormatException leaves the handler and nothing is
        // broadcast.
        out = exc+"-"+series+"-"+code + "," + formatter.format(Double.parseDouble(ltp)) + "," + formatter.format(Double.parseDouble(tchg)) + "," + per + "," + vol;
        if (!out.equals("")) context.sendBroadcast(new Intent("watchlistHub").putExtra("type", 20).putExtra("data", out));
    }

    /**
     * Builds key,ltp,change,field14,volume,open,high,low,close,average,field13 and then five depth
     * levels, each "|a,b,price,c,d,price", followed by |bBid|bOffer.
     */
    private void sendTL_MBP(String data) {
        String out;
        String[] dat = data.split("\\|");
        // At least 24 fields are required. Fields 12 and 15 are not read.
        if (dat.length < 24) return;

        String code = dat[0].trim();
        String series = dat[1].trim();
        String exc = dat[2].trim();

        switch (series.toLowerCase()) {
            case "c":
                formatter = currDf;
                break;

            default:
                formatter = pcdf;
                break;
        }

        String ltp = formatter.format(Double.parseDouble(dat[3].trim()));
        // Change always uses two decimals, whatever the series.
        String chg = pcdf.format(Double.parseDouble(dat[4].trim()));
        String cp = formatter.format(Double.parseDouble(dat[5].trim()));
        String vol = dat[6].trim();
        String high = formatter.format(Double.parseDouble(dat[7].trim()));
        String low = formatter.format(Double.parseDouble(dat[8].trim()));
        String open = formatter.format(Double.parseDouble(dat[9].trim()));
        String avg = formatter.format(Double.parseDouble(dat[10].trim()));
        String trdV = formatter.format(Double.parseDouble(dat[11].trim()));
        String oi = dat[16].trim();
        String bBid = dat[17].trim();
        String bOffer = dat[18].trim();

        String bid1 = dat[19].trim();
        String bid2 = dat[20].trim();
        String bid3 = dat[21].trim();
        String bid4 = dat[22].trim();
        String bid5 = dat[23].trim();

        out = exc+"-"+series+"-"+code + "," + ltp + "," + chg + "," + dat[14].trim() + "," + vol + "," + open + "," + high + "," + low + "," + cp + "," + avg + ","+ dat[13].trim();
        for (String b : new String[]{bid1, bid2, bid3, bid4, bid5}) {
            // Each depth entry must have at least six comma parts; fewer throws and the message is
            // dropped. Only parts 2 and 5 are reformatted.
            String[] depth = b.split(",");
            out = out + "|" + depth[0] + "," + depth[1] + "," + formatter.format(Double.parseDouble(depth[2])) + "," + depth[3] + ","+depth[4] + ","+formatter.format(Double.parseDouble(depth[5]));
        }
        out = out + "|"+bBid+"|"+bOffer;

        Intent i = new Intent("watchlistHub");
        i.putExtra("type", 40);
        i.putExtra("data", out);
        context.sendBroadcast(i);
    }

    /**
     * Needs at least 20 fields and does not read fields 8 to 11. It builds
     * key,ltp,open,high,low,close,field12 followed by the same depth and best bid/offer tail as
     * the combined feed.
     */
    private void sendMBP(String data) {
        String out;
        String[] dat = data.split("\\|");
        if (dat.length < 20) return;

        String code = dat[0].trim();
        String series = dat[1].trim();
        String exc = dat[2].trim();

        switch (series.toLowerCase()) {
            case "c":
                formatter = currDf;
                break;

            default:
                formatter = pcdf;
                break;
        }

        String ltp = formatter.format(Double.parseDouble(dat[3].trim()));
        String open = formatter.format(Double.parseDouble(dat[4].trim()));
        String high = formatter.format(Double.parseDouble(dat[5].trim()));
        String low = formatter.format(Double.parseDouble(dat[6].trim()));
        String cp = formatter.format(Double.parseDouble(dat[7].trim()));
        String oi = dat[12].trim();
        String bBid = dat[13].trim();
        String bOffer = dat[14].trim();

        String bid1 = dat[15].trim();
        String bid2 = dat[16].trim();
        String bid3 = dat[17].trim();
        String bid4 = dat[18].trim();
        String bid5 = dat[19].trim();

        out = exc+"-"+series+"-"+code + "," + ltp + "," + open + "," + high + "," + low + "," + cp + "," + oi;
        for (String b : new String[]{bid1, bid2, bid3, bid4, bid5}) {
            String[] depth = b.split(",");
            out = out + "|" + depth[0] + "," + depth[1] + "," + formatter.format(Double.parseDouble(depth[2])) + "," + depth[3] + ","+depth[4] + ","+formatter.format(Double.parseDouble(depth[5]));
        }
        out = out + "|"+bBid+"|"+bOffer;

        Intent i = new Intent("watchlistHub");
        i.putExtra("type", 30);
        i.putExtra("data", out);
        context.sendBroadcast(i);
    }

    /**
     * Needs exactly five fields and does not read field 0. For example, "x|11|2500.456|12.3|0.49"
     * becomes "11,2500.46,0.49,12.30". Percent comes before change here, the reverse of the
     * touchline order.
     */
    private void sendIndex(String data) {
        String out;
        String[] dat = data.split("\\|");
        if (dat.length != 5) return;

        String code = dat[1].trim();
        String ltp = dat[2].trim();
        String tchg = dat[3].trim();
        String per = dat[4].trim();
        String price;

        switch (code) {
            // Only code "50" gets four decimals for its price; every other code gets two.
            case "50":
                price = currDf.format(Double.parseDouble(ltp));
                break;

            default:
                price = pcdf.format(Double.parseDouble(ltp));
                break;
        }

        String change = pcdf.format(Double.parseDouble(tchg));

        out = code + "," + price + "," + pcdf.format(Double.parseDouble(per)) + "," + change;
        if (!out.equals("")) context.sendBroadcast(new Intent("watchlistHub").putExtra("type", 10).putExtra("data", out));
    }
}
