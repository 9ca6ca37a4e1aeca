/*
 * Stand-in for the broker's servers (not part of the app): the SignalR price hub at
 * BASE + "signalr/", in the protocol the SignalR client stand-in documents at the top of
 * stubs/sdk/microsoft/aspnet/signalr/client/hubs/HubConnection.java:
 *   POST connect {"hubs":[..]} -> {"connectionId"}; GET events?connectionId= -> text/event-stream
 *   of "data: {"hub","method","args":[..]}" lines; POST invoke {"connectionId","hub","method",
 *   "args"} -> {"result"}; POST disconnect {"connectionId"} -> {}.
 *
 * Hub "FeedHub" (connection/WatchlistHub1): AddScrip/DelScrip(secIds[], segId) subscribe to the
 * touchline, event RecvTlData "EXCH|SEG|SECID|ltp|vol|chg|%chg"; AddScripMBP/DelScripMBP to the
 * market depth, event RecvMbpData "EXCH|SEG|SECID|ltp|open|high|low|close|atp|vol|ltq|ltt|oi|
 * totBuy|totSell|d1..d5" (each level "bOrd,bQty,bPrc,aOrd,aQty,aPrc"); AddScripTLM/DelScripTLM to
 * both, event RecvData "EXCH|SEG|SECID|ltp|chg|close|vol|high|low|open|atp|tradedValue|ltq|ltt|
 * %chg|lastQty|oi|totBuy|totSell|d1..d5"; AddIndex/DelIndex(indexIds[]), event IndexReceived
 * "I|id|value|chg|%chg". Events come with each tick of the market (once a second) and once at
 * once for a new subscription. segId 1-3 are NSE (cash, F&O, currency), 4 BSE, 5 MCX, 6 NCDEX.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.Market.Index;
import standin.Market.Price;
import standin.Market.Scrip;

public class Hub {

    static final String FEED_HUB = "feedhub";
    static final String END = "\u0000end";

    /** One client connection: its subscriptions and its queue of events not yet sent. */
    static class Conn {
        final String id;
        final Set<String> hubs = new LinkedHashSet<>();
        final Set<Scrip> tl = ConcurrentHashMap.newKeySet(), mbp = ConcurrentHashMap.newKeySet(), tlm = ConcurrentHashMap.newKeySet();
        final Set<Integer> indices = ConcurrentHashMap.newKeySet();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        Conn(String id) {
            this.id = id;
        }
    }

    private final StandIn server;
    private final Market market;
    private final Map<String, Conn> conns = new ConcurrentHashMap<>();
    private int counter;
    private ScheduledExecutorService pusher;

    Hub(StandIn server) {
        this.server = server;
        this.market = server.market;
    }

    /** The event stream holds its request open, so it is served outside the usual reply path. */
    static boolean isUpgradeOrStream(StandIn.Req req) {
        return req.method.equals("GET") && req.path.replaceAll("/+$", "").endsWith("/signalr/events");
    }

    StandIn.Reply handle(StandIn.Req req) {
        server.store.log.add("signalr/" + req.rest);
        JsonObject body;
        try {
            body = req.body == null || req.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(req.body).getAsJsonObject();
        } catch (Exception e) {
            return error(400, "the body is no JSON object");
        }
        switch (req.rest.replaceAll("/+$", "")) {
            case "connect":
                return connect(body);
            case "invoke":
                return invoke(body);
            case "disconnect": {
                Conn c = conns.remove(Store.str(body, "connectionId"));
                if (c != null)
                    c.events.offer(END);
                return StandIn.Reply.json("{}");
            }
            default:
                return error(404, "no hub path " + req.rest);
        }
    }

    static StandIn.Reply error(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        StandIn.Reply r = StandIn.Reply.json(o);
        r.status = status;
        return r;
    }

    private synchronized StandIn.Reply connect(JsonObject body) {
        Conn c = new Conn("c" + (++counter));
        if (body.has("hubs") && body.get("hubs").isJsonArray())
            for (JsonElement h : body.getAsJsonArray("hubs"))
                c.hubs.add(h.getAsString().toLowerCase(Locale.ROOT));
        conns.put(c.id, c);
        startPusher();
        JsonObject o = new JsonObject();
        o.addProperty("connectionId", c.id);
        return StandIn.Reply.json(o);
    }

    private StandIn.Reply invoke(JsonObject body) {
        Conn c = conns.get(Store.str(body, "connectionId"));
        if (c == null)
            return error(404, "unknown connection");
        String hub = Store.str(body, "hub").toLowerCase(Locale.ROOT);
        String method = Store.str(body, "method").toLowerCase(Locale.ROOT);
        JsonArray args = body.has("args") && body.get("args").isJsonArray() ? body.getAsJsonArray("args") : new JsonArray();
        server.store.log.add("hub " + hub + "." + method + " " + args);
        if (!hub.equals(FEED_HUB))
            return error(400, "hub " + Store.str(body, "hub") + " is not served");
        List<String> ids = new ArrayList<>();
        if (args.size() > 0 && args.get(0).isJsonArray())
            for (JsonElement e : args.get(0).getAsJsonArray())
                ids.add(e.getAsString().trim());
        int seg = args.size() > 1 && args.get(1).isJsonPrimitive() ? args.get(1).getAsInt() : 0;
        int added = 0;
        switch (method) {
            case "addscrip":
            case "addscripmbp":
            case "addscriptlm":
            case "delscrip":
            case "delscripmbp":
            case "delscriptlm": {
                Set<Scrip> set = method.endsWith("mbp") ? c.mbp : method.endsWith("tlm") ? c.tlm : c.tl;
                for (String id : ids) {
                    Scrip s = market.find(exchOfSeg(seg), seg, id);
                    if (s == null)
                        continue;
                    if (method.startsWith("add")) {
                        set.add(s);
                        queueScrip(c, s, set == c.tl, set == c.mbp, set == c.tlm);
                    } else {
                        set.remove(s);
                    }
                    added++;
                }
                break;
            }
            case "addindex":
            case "delindex":
                for (String id : ids) {
                    Index ix;
                    try {
                        ix = market.indices.get(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                        ix = null;
                    }
                    if (ix == null)
                        continue;
                    if (method.startsWith("add")) {
                        c.indices.add(ix.id);
                        c.events.offer(event("IndexReceived", indexText(ix)));
                    } else {
                        c.indices.remove(ix.id);
                    }
                    added++;
                }
                break;
            default:
                return error(400, "method " + Store.str(body, "method") + " is not served");
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", added);
        return StandIn.Reply.json(o);
    }

    static int exchOfSeg(int seg) {
        switch (seg) {
            case Market.SEG_BSE_E:
                return Market.BSE;
            case Market.SEG_MCX:
                return Market.MCX;
            case Market.SEG_NCDEX:
                return Market.NCDEX;
            default:
                return Market.NSE;
        }
    }

    /** Serves GET events: the queued events, then each new one, until the connection ends. */
    void stream(HttpExchange ex, StandIn.Req req) {
        Conn c = conns.get(req.query.getOrDefault("connectionId", ""));
        try {
            if (c == null) {
                byte[] b = "{\"error\":\"unknown connection\"}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(404, b.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            OutputStream o = ex.getResponseBody();
            while (true) {
                String e = c.events.poll(15, TimeUnit.SECONDS);
                if (e == END || conns.get(c.id) != c)
                    break;
                String line = e == null ? ": keep-alive\n\n" : "data: " + e + "\n\n";
                o.write(line.getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
            o.close();
        } catch (Exception e) {
            // the client went away: drop its connection
            if (c != null)
                conns.remove(c.id, c);
        } finally {
            ex.close();
        }
    }

    private synchronized void startPusher() {
        if (pusher != null)
            return;
        pusher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-hub");
            t.setDaemon(true);
            return t;
        });
        pusher.scheduleAtFixedRate(this::push, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /** One round of events for every subscription (the market ticks once a second too). */
    void push() {
        try {
            if (!market.isOpen())
                return;
            for (Conn c : conns.values()) {
                for (Integer id : c.indices)
                    c.events.offer(event("IndexReceived", indexText(market.indices.get(id))));
                Set<Scrip> all = new LinkedHashSet<>(c.tl);
                all.addAll(c.mbp);
                all.addAll(c.tlm);
                for (Scrip s : all)
                    queueScrip(c, s, c.tl.contains(s), c.mbp.contains(s), c.tlm.contains(s));
            }
        } catch (Throwable t) {
            System.err.println("stand-in hub: " + t);
        }
    }

    private void queueScrip(Conn c, Scrip s, boolean tl, boolean mbp, boolean tlm) {
        if (tl)
            c.events.offer(event("RecvTlData", tlText(s)));
        if (mbp)
            c.events.offer(event("RecvMbpData", mbpText(s)));
        if (tlm)
            c.events.offer(event("RecvData", tlmText(s)));
    }

    static String event(String method, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("hub", "FeedHub");
        o.addProperty("method", method);
        JsonArray a = new JsonArray();
        a.add(arg);
        o.add("args", a);
        return o.toString();
    }

    String indexText(Index ix) {
        Price p = ix.price;
        synchronized (p) {
            String f = ix.feedName.toLowerCase(Locale.ROOT).endsWith("inr") ? "0.0000" : "0.00";
            return "I|" + ix.id + "|" + Market.fmt(p.ltp, f) + "|" + Market.fmt(p.change(), f) + "|" + Market.fmt(p.pChange(), "0.00");
        }
    }

    String tlText(Scrip s) {
        Price p = s.price;
        synchronized (p) {
            return s.exch + "|" + s.seg + "|" + s.secId + "|" + Market.px(s, p.ltp) + "|" + p.volume + "|"
                    + Market.px(s, p.change()) + "|" + Market.fmt(p.pChange(), "0.00");
        }
    }

    private String depthText(Scrip s) {
        double[][] b = market.depth(s, true), a = market.depth(s, false);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++)
            sb.append('|').append((long) b[i][0]).append(',').append((long) b[i][1]).append(',').append(Market.px(s, b[i][2]))
                    .append(',').append((long) a[i][0]).append(',').append((long) a[i][1]).append(',').append(Market.px(s, a[i][2]));
        return sb.toString();
    }

    String mbpText(Scrip s) {
        Price p = s.price;
        synchronized (p) {
            return s.exch + "|" + s.seg + "|" + s.secId + "|" + Market.px(s, p.ltp) + "|" + Market.px(s, p.open) + "|"
                    + Market.px(s, p.high) + "|" + Market.px(s, p.low) + "|" + Market.px(s, p.close) + "|"
                    + Market.px(s, p.atp) + "|" + p.volume + "|" + p.lastQty + "|" + p.lastTradeTime + "|" + p.oi + "|"
                    + p.totalBuy + "|" + p.totalSell + depthText(s);
        }
    }

    String tlmText(Scrip s) {
        Price p = s.price;
        synchronized (p) {
            return s.exch + "|" + s.seg + "|" + s.secId + "|" + Market.px(s, p.ltp) + "|" + Market.px(s, p.change()) + "|"
                    + Market.px(s, p.close) + "|" + p.volume + "|" + Market.px(s, p.high) + "|" + Market.px(s, p.low) + "|"
                    + Market.px(s, p.open) + "|" + Market.px(s, p.atp) + "|" + Market.fmt(p.turnover, "0.00") + "|"
                    + p.lastQty + "|" + p.lastTradeTime + "|" + Market.fmt(p.pChange(), "0.00") + "|" + p.lastQty + "|"
                    + p.oi + "|" + p.totalBuy + "|" + p.totalSell + depthText(s);
        }
    }

    void close() {
        if (pusher != null)
            pusher.shutdownNow();
        for (Conn c : conns.values())
            c.events.offer(END);
        conns.clear();
    }
}
