/*
 * Stand-in for the broker's servers (trading API "omne", the push/feed/scrip/quote envelope
 * servers, the portfolio and token hosts, back office, research and news services, the SignalR
 * price hub). None of them can be had here, so this one small program on the JDK's HTTP server
 * takes their place on 127.0.0.1. It is not part of the app.
 *
 * Start:  java -cp <classes> standin.StandIn [port]        (port 8765 by default)
 * Tests:  StandIn.start(8765); ... StandIn.store() / StandIn.market() ... ; StandIn.stop();
 *
 * The paths follow the table at the top of src/main/java/rs/webrest/com/global/Url.java (BASE =
 * http://127.0.0.1:8765/). ROUTES below maps each path prefix to the part of the server that
 * answers it; the rest of the path after the prefix names the endpoint (omne) or is ignored
 * (envelope servers, which dispatch on the envelope's RequestCode).
 *
 * State is seeded from stubs/server/standin/data/*.json (see Store and Market) and changes with
 * the requests; every reply is computed from the request and that state.
 *
 * MarketData answers the market scans and lists, strategies, charts and the chart page,
 * fundamentals, research and notifications, news and the back office (its header lists them).
 * Trading answers the omne trading endpoints (watchlists, order entry, order/trade books, order
 * history, positions and conversion, holdings, limits, SecurityInfo, LTPCoverpercentage) over the
 * per-client state of Accounts (data/trading.json); Portfolio the portfolio host (Assetwise,
 * Portfolio, Dashboard, ClientTransactions) and envelope code 222; Search the Solr core (solr/scrip/select)
 * and envelope code 201 (their headers list them).
 *
 * Not served yet (the app calls them; a request gets 404 or stat Not_Ok "not served"):
 *   omne: LoginMode, Login2FA, Login, NormalLogin, SetImage, SaveImages, ValidPwd,
 *         Displayquestions, ValidAns, SaveAns (the older login screens), GetLotWeight,
 *         SqrOffHolding, SquareOffPosition;
 *   push/PushNReq code 619 (Main's device info, Service.userInfo);
 *   BSEStarMFAPI/ (the IPO / mutual fund login page).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandIn {

    public static final int DEFAULT_PORT = 8765;

    /** The parts of the server a route can lead to. */
    enum Part { OMNE, ENVELOPE, WORLD_INDICES, NOTI, HUB, CHART_PAGE, PORTFOLIO, TOKEN, WEB, BACKOFFICE, LEDGER, FDATA, NEWS, SOLR, IPO }

    /**
     * Path prefix (after the leading "/") -> part. Longest prefix wins. Mirrors Url.java's table;
     * the last group are the literal hosts of the code, which keep their paths (Url.local).
     */
    static final Map<String, Part> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("omne/", Part.OMNE);
        ROUTES.put("push/PushNReq", Part.ENVELOPE);
        ROUTES.put("feed/Request", Part.ENVELOPE);
        ROUTES.put("broadcast/Request", Part.ENVELOPE);
        ROUTES.put("scrip/Request", Part.ENVELOPE);
        ROUTES.put("quotes/Request", Part.ENVELOPE);
        ROUTES.put("data/Request", Part.ENVELOPE);
        ROUTES.put("strategy/Request", Part.ENVELOPE);
        ROUTES.put("chart/Request", Part.ENVELOPE);
        ROUTES.put("fundamental/Request", Part.ENVELOPE);
        ROUTES.put("eod/Request", Part.ENVELOPE);
        ROUTES.put("markets/Request", Part.ENVELOPE);
        ROUTES.put("portfolio/ScripData", Part.ENVELOPE);
        ROUTES.put("analytic/ScripData", Part.ENVELOPE);
        ROUTES.put("markets/WorldIndices", Part.WORLD_INDICES);
        ROUTES.put("noti/", Part.NOTI);
        ROUTES.put("signalr/", Part.HUB);
        ROUTES.put("chart/chart.html", Part.CHART_PAGE);
        ROUTES.put("portfolio/", Part.PORTFOLIO);
        ROUTES.put("basket/", Part.WEB);
        ROUTES.put("box/", Part.WEB);
        ROUTES.put("web/", Part.WEB);
        ROUTES.put("backoffice/", Part.BACKOFFICE);
        ROUTES.put("ledger/", Part.LEDGER);
        ROUTES.put("TradeMobiServices_V3/api/GetToken/", Part.TOKEN);
        ROUTES.put("FundamentalService/api/FS/", Part.FDATA);
        ROUTES.put("RNService/api/RN/", Part.NEWS);
        ROUTES.put("solr/scrip/", Part.SOLR);
        ROUTES.put("BSEStarMFAPI/", Part.IPO);
    }

    /** One request as the parts see it. */
    public static class Req {
        public String method, path, rest, rawQuery, body, contentType;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            return null;
        }
    }

    /** One reply: status, content type, body. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public String body = "";

        public static Reply json(Object jsonElementOrString) {
            Reply r = new Reply();
            r.body = String.valueOf(jsonElementOrString);
            return r;
        }

        public static Reply text(String text) {
            Reply r = new Reply();
            r.contentType = "text/plain; charset=utf-8";
            r.body = text;
            return r;
        }

        public static Reply html(String html) {
            Reply r = new Reply();
            r.contentType = "text/html; charset=utf-8";
            r.body = html;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = text(text);
            r.status = status;
            return r;
        }
    }

    private static StandIn current;

    private final ServerSocket front;
    private final HttpServer server;
    private final ExecutorService pool;
    final Store store;
    final Market market;
    final Keys keys;
    final Envelope envelope;
    final Omne omne;
    final Others others;
    final Hub hub;
    final Accounts accounts;
    final Trading trading;
    final Portfolio portfolio;
    final Search search;
    final MarketData marketData;
    final String base;

    private StandIn(int port, long seed) throws Exception {
        store = new Store(seed);
        market = new Market(seed);
        keys = new Keys();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        base = "http://127.0.0.1:" + front.getLocalPort() + "/";
        envelope = new Envelope(this);
        omne = new Omne(this);
        others = new Others(this);
        hub = new Hub(this);
        accounts = new Accounts(store, market);
        trading = new Trading(this);
        portfolio = new Portfolio(this);
        search = new Search(this);
        marketData = new MarketData(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = any free port) unless one is already running,
     * and returns the port it listens on. Prices start moving at once (Market).
     */
    public static synchronized int start(int port) {
        if (current != null)
            return current.port();
        try {
            long seed = Long.parseLong(System.getProperty("standin.seed", "20241202"));
            StandIn s = new StandIn(port, seed);
            s.server.start();
            s.pool.execute(s::front);
            s.market.startTicking();
            current = s;
            return s.port();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on port " + port + ": " + e, e);
        }
    }

    /** Stops the running stand-in (if any) and forgets its state. */
    public static synchronized void stop() {
        if (current == null)
            return;
        current.market.stopTicking();
        current.hub.close();
        current.trading.close();
        try {
            current.front.close();
        } catch (Exception e) {
            // already closed
        }
        current.server.stop(0);
        current.pool.shutdownNow();
        current = null;
    }

    public static synchronized boolean isRunning() {
        return current != null;
    }

    /** The running server's state (users, guests and their OTPs, keys, request log). */
    public static synchronized Store store() {
        return current == null ? null : current.store;
    }

    /** The running server's market (scrips, indices, prices). */
    public static synchronized Market market() {
        return current == null ? null : current.market;
    }

    /** The running server's trading state (watchlists, orders, trades, positions, holdings, funds per client). */
    public static synchronized Accounts accounts() {
        return current == null ? null : current.accounts;
    }

    /** The running server's trading API part (orders for tests that start from an order the app did not enter). */
    public static synchronized Trading trading() {
        return current == null ? null : current.trading;
    }

    /** The running server's data parts (scans, charts, research, news, back office). */
    public static synchronized MarketData marketData() {
        return current == null ? null : current.marketData;
    }

    public int port() {
        return front.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int p = start(port);
        System.out.println("stand-in server listening on http://127.0.0.1:" + p + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * The front on the public port. The JDK's server answers 400 to a request line with a raw '{'
     * or '}' in it (FragSearchSymbol's Solr queries carry {!q.op=AND ...} as written), so each
     * connection is handed on to it with those of its request line escaped. Every reply closes
     * its connection (exchange), so a connection carries one request.
     */
    private void front() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (Exception e) {
                // stopped
            }
        }
    }

    private void relay(Socket c) {
        try (c; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
            pool.execute(() -> {
                try (c) {
                    s.getInputStream().transferTo(c.getOutputStream());
                } catch (Exception e) {
                    // either side went away
                }
            });
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && b != '\n')
                line.write(b);
            String first = line.toString(StandardCharsets.ISO_8859_1).replace("{", "%7B").replace("}", "%7D") + "\n";
            s.getOutputStream().write(first.getBytes(StandardCharsets.ISO_8859_1));
            in.transferTo(s.getOutputStream());
        } catch (Exception e) {
            // either side went away
        }
    }

    private void exchange(HttpExchange ex) {
        Reply reply;
        Req req = new Req();
        ex.getResponseHeaders().set("Connection", "close");
        try {
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            req.path = ex.getRequestURI().getRawPath();
            req.rawQuery = ex.getRequestURI().getRawQuery();
            req.query = parseForm(req.rawQuery);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                if (!h.getValue().isEmpty())
                    req.headers.put(h.getKey(), h.getValue().get(0));
            req.contentType = req.header("Content-Type");
            req.body = readAll(ex.getRequestBody());
            if (req.contentType != null && req.contentType.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))
                req.form = parseForm(req.body);
            if (Hub.isUpgradeOrStream(req) && req.path.startsWith("/signalr/")) {
                req.rest = req.path.substring("/signalr/".length());
                hub.stream(ex, req);
                return;
            }
            reply = dispatch(req);
        } catch (Throwable t) {
            reply = Reply.status(500, "stand-in error: " + t);
            System.err.println("stand-in: " + req.method + " " + req.path + " -> " + t);
        }
        try {
            byte[] b = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, b.length == 0 ? -1 : b.length);
            if (b.length > 0) {
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    Reply dispatch(Req req) throws Exception {
        String p = URLDecoder.decode(req.path, StandardCharsets.UTF_8.name());
        while (p.startsWith("/"))
            p = p.substring(1);
        String best = null;
        for (String prefix : ROUTES.keySet())
            if (p.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                best = prefix;
        if (best == null) {
            store.log.add(p + " (no route)");
            return Reply.status(404, "stand-in: no route for /" + p);
        }
        req.rest = p.substring(best.length());
        switch (ROUTES.get(best)) {
            case OMNE:
                return omne.handle(req);
            case ENVELOPE:
                return envelope.handle(req);
            case HUB:
                return hub.handle(req);
            case PORTFOLIO:
                return portfolio.handle(req);
            case SOLR:
                return search.handle(req);
            default:
                return others.handle(ROUTES.get(best), req);
        }
    }

    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            bo.write(b, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parses "a=1&b=2". A value with a '%' in it is URL-decoded (Retrofit and Volley encode the
     * fields); one without is taken as sent, so a raw base64 jData (HttpFetch.postMapUrl sends the
     * body unencoded) keeps its '+' signs.
     */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty())
            return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8.name());
                if (v.indexOf('%') >= 0)
                    v = URLDecoder.decode(v, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                // keep as sent
            }
            m.put(k, v);
        }
        return m;
    }

    static List<String> list(String... s) {
        List<String> l = new ArrayList<>();
        for (String x : s)
            l.add(x);
        return l;
    }
}
