package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.hubs.HubConnection),
 * which no registry serves. A small client of its own design that talks plain HTTP + JSON to the
 * stand-in server's hub path. It has only what the app calls.
 *
 * PROTOCOL
 *
 * Base B: the URL given to the constructor without trailing '/', with "/signalr" appended when
 * useDefaultUrl is true and it doesn't end with "/signalr" already. So "http://127.0.0.1:8765/" and
 * "http://127.0.0.1:8765/signalr/" both give B = http://127.0.0.1:8765/signalr. A non-empty
 * queryString is appended to every request URL. Bodies are UTF-8 JSON
 * (Content-Type: application/json; charset=utf-8). Hub, method and event names are sent as the
 * app spells them ("FeedHub", "AddScrip"); the server should match them case-insensitively.
 *
 * 1. POST B/connect        {"hubs":["FeedHub"]}
 *    -> 200 {"connectionId":"c1"}
 *    The server makes a connection with an empty event queue. "hubs" lists the proxies made with
 *    createHubProxy() before start().
 *
 * 2. GET  B/events?connectionId=c1        (Accept: text/event-stream)
 *    -> 200, Content-Type: text/event-stream, body kept open (chunked). Each event is one line
 *    "data: {"hub":"FeedHub","method":"RecvTlData","args":["22|EQ|NSE|..."]}" and an empty line.
 *    Events queued since /connect are sent first, then each new one as it comes, in order.
 *    The server ends this response when the connection is ended by /disconnect (the client
 *    cannot cut it itself). It may send comment lines (": keep-alive") and the client skips them.
 *    Unknown connectionId -> 404. Because this request stays open, the server must serve requests
 *    on a thread pool (HttpServer.setExecutor(Executors.newCachedThreadPool())).
 *
 * 3. POST B/invoke         {"connectionId":"c1","hub":"FeedHub","method":"AddScrip",
 *                           "args":[["NSE|22","BSE|500325"],5]}
 *    -> 200 {"result":<any JSON or null>}; on failure 4xx/5xx {"error":"text"} (404: unknown
 *    connection). "args" is Gson's form of the Java arguments in order: String[] -> array of
 *    strings, int -> number, String -> string, a model object -> an object of its fields by Java
 *    field name (a char field -> a one-letter string). The client doesn't wait for the reply; it
 *    only logs it. Calls of one connection are sent one at a time, in the order made.
 *
 * 4. POST B/disconnect     {"connectionId":"c1"}
 *    -> 200 {}; the server drops the connection and its subscriptions and ends its event stream.
 *    It is sent after the calls invoked before stop().
 *
 * Event arguments: a handler subscribed with HubProxy.on(event, handler, Type.class) gets args[0]:
 * String gets a JSON string's content, any other JSON as its text; org.json JSONObject/JSONArray
 * are parsed from that text; other types are read with Gson. No args -> null.
 *
 * STATES. start() goes Disconnected -> Connecting at once, then on its own thread: /connect, open
 * the event stream, -> Connected (the connected() callbacks run), then reads events on that thread
 * and hands each to its hub's proxy. If a step fails or the server ends the stream, -> Disconnected.
 * stop() goes -> Disconnected at once on the caller's thread. Every change is told to the
 * stateChanged() callbacks on the thread that made it; changes of an ended start() are not told.
 */
public class HubConnection {
    private static final int CONNECT_TIMEOUT_MS = 10000, READ_TIMEOUT_MS = 30000;

    private final String baseUrl;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private final List<Runnable> connectedCallbacks = new ArrayList<>();
    private final List<StateChangedCallback> stateCallbacks = new CopyOnWriteArrayList<>();

    private final Object lock = new Object();
    private ConnectionState state = ConnectionState.Disconnected;
    // Each start() and stop() makes a new generation; a receive thread of an older one stays quiet.
    private int generation;
    private boolean connectedNow;
    private String connectionId;
    private ExecutorService sender;
    private ServerSentEventsTransport transport;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        if (useDefaultUrl && !base.endsWith("/signalr")) base = base + "/signalr";
        this.baseUrl = base;
        this.queryString = queryString == null ? "" : queryString;
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    public HubProxy createHubProxy(String hubName) {
        synchronized (lock) {
            String key = hubName.toLowerCase(Locale.ROOT);
            HubProxy proxy = proxies.get(key);
            if (proxy == null) proxies.put(key, proxy = new HubProxy(this, hubName));
            return proxy;
        }
    }

    /** Runs callback on every connect from now on, and at once if connected already. */
    public void connected(Runnable callback) {
        boolean runNow;
        synchronized (lock) {
            connectedCallbacks.add(callback);
            runNow = connectedNow;
        }
        if (runNow) callback.run();
    }

    public void stateChanged(StateChangedCallback callback) {
        stateCallbacks.add(callback);
    }

    public ConnectionState getState() {
        synchronized (lock) {
            return state;
        }
    }

    /** Connects in the background (see STATES at the top); does nothing unless Disconnected. */
    public void start(final ServerSentEventsTransport transport) {
        final int gen;
        final List<String> hubs = new ArrayList<>();
        synchronized (lock) {
            if (state != ConnectionState.Disconnected) return;
            gen = ++generation;
            this.transport = transport;
            connectedNow = false;
            connectionId = null;
            sender = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "hub-send");
                t.setDaemon(true);
                return t;
            });
            for (HubProxy proxy : proxies.values()) hubs.add(proxy.getHubName());
        }
        setState(gen, ConnectionState.Connecting);
        Thread receiver = new Thread(() -> connectAndReceive(gen, transport, hubs), "hub-receive " + hubs);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void stop() {
        ConnectionState old;
        String id;
        ExecutorService oldSender;
        ServerSentEventsTransport oldTransport;
        synchronized (lock) {
            if (state == ConnectionState.Disconnected) return;
            generation++;
            old = state;
            state = ConnectionState.Disconnected;
            connectedNow = false;
            id = connectionId;
            connectionId = null;
            oldSender = sender;
            sender = null;
            oldTransport = transport;
            transport = null;
        }
        oldTransport.close();
        if (id != null) {
            final JsonObject body = new JsonObject();
            body.addProperty("connectionId", id);
            oldSender.execute(() -> {
                try {
                    post("/disconnect", body);
                } catch (IOException e) {
                    logger.log("disconnect failed: " + e, LogLevel.Information);
                }
            });
        }
        oldSender.shutdown();
        logger.log("stopped", LogLevel.Information);
        for (StateChangedCallback callback : stateCallbacks) callback.stateChanged(old, ConnectionState.Disconnected);
    }

    /** Called by HubProxy.invoke: queues the call to go out on this connection's sender thread. */
    void send(String hub, String method, JsonArray args) {
        final JsonObject body = new JsonObject();
        ExecutorService queue;
        synchronized (lock) {
            queue = state == ConnectionState.Connected ? sender : null;
            body.addProperty("connectionId", connectionId);
        }
        if (queue == null) {
            logger.log("not connected: " + hub + "." + method + " dropped", LogLevel.Critical);
            return;
        }
        body.addProperty("hub", hub);
        body.addProperty("method", method);
        body.add("args", args);
        try {
            queue.execute(() -> {
                try {
                    JsonObject reply = post("/invoke", body);
                    logger.log(hub + "." + method + " -> " + reply.get("result"), LogLevel.Verbose);
                } catch (IOException e) {
                    logger.log(hub + "." + method + " failed: " + e.getMessage(), LogLevel.Critical);
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            logger.log("stopped: " + hub + "." + method + " dropped", LogLevel.Critical);
        }
    }

    private void connectAndReceive(int gen, ServerSentEventsTransport transport, List<String> hubs) {
        try {
            JsonObject request = new JsonObject();
            JsonArray names = new JsonArray();
            for (String hub : hubs) names.add(hub);
            request.add("hubs", names);
            String id = post("/connect", request).get("connectionId").getAsString();
            boolean current;
            synchronized (lock) {
                current = gen == generation;
                if (current) connectionId = id;
            }
            if (!current) {
                // stop() came while connecting and had no id to end: end it here.
                JsonObject body = new JsonObject();
                body.addProperty("connectionId", id);
                post("/disconnect", body);
                return;
            }
            transport.open(url("/events") + (queryString.isEmpty() ? "?" : "&") + "connectionId=" + URLEncoder.encode(id, "UTF-8"));
            if (setState(gen, ConnectionState.Connected)) logger.log("connected as " + id, LogLevel.Information);
            // After a stop() this returns at once (the transport is closed).
            transport.receive(data -> {
                if (isCurrent(gen)) dispatch(data);
            });
        } catch (IOException | RuntimeException e) {
            if (isCurrent(gen)) logger.log("connection failed: " + e, LogLevel.Critical);
        }
        setState(gen, ConnectionState.Disconnected);
    }

    private void dispatch(String data) {
        try {
            JsonObject event = JsonParser.parseString(data).getAsJsonObject();
            String hub = event.get("hub").getAsString();
            String method = event.get("method").getAsString();
            JsonElement args = event.get("args");
            HubProxy proxy;
            synchronized (lock) {
                proxy = proxies.get(hub.toLowerCase(Locale.ROOT));
            }
            if (proxy == null) {
                logger.log("event for unknown hub " + hub + ": " + method, LogLevel.Verbose);
                return;
            }
            proxy.deliver(method, args != null && args.isJsonArray() ? args.getAsJsonArray() : null);
        } catch (RuntimeException e) {
            logger.log("bad event skipped: " + data + " (" + e + ")", LogLevel.Critical);
        }
    }

    private boolean isCurrent(int gen) {
        synchronized (lock) {
            return gen == generation;
        }
    }

    /**
     * Changes the state if gen is still the current start, then tells the callbacks. Disconnected
     * also ends the start's sender; Connected runs the connected() callbacks.
     */
    private boolean setState(int gen, ConnectionState newState) {
        ConnectionState old;
        List<Runnable> onConnected = new ArrayList<>();
        ExecutorService oldSender = null;
        synchronized (lock) {
            if (gen != generation || state == newState) return false;
            old = state;
            state = newState;
            connectedNow = newState == ConnectionState.Connected;
            if (connectedNow) onConnected.addAll(connectedCallbacks);
            if (newState == ConnectionState.Disconnected) {
                connectionId = null;
                oldSender = sender;
                sender = null;
                transport = null;
            }
        }
        if (oldSender != null) oldSender.shutdown();
        logger.log("state " + old + " -> " + newState, LogLevel.Verbose);
        for (StateChangedCallback callback : stateCallbacks) callback.stateChanged(old, newState);
        for (Runnable callback : onConnected) callback.run();
        return true;
    }

    private String url(String path) {
        return baseUrl + path + (queryString.isEmpty() ? "" : "?" + queryString);
    }

    private JsonObject post(String path, JsonObject body) throws IOException {
        HttpURLConnection http = Platform.createConnection(new URL(url(path)));
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setConnectTimeout(CONNECT_TIMEOUT_MS);
            http.setReadTimeout(READ_TIMEOUT_MS);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = http.getResponseCode();
            String text = read(code < 400 ? http.getInputStream() : http.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) throw new IOException(path + " answered HTTP " + code + ": " + text);
            return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } finally {
            http.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
