package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.LogLevel;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.hubs.HubProxy), which
 * no registry serves: one hub of a HubConnection. invoke() calls a hub method on the server;
 * on() subscribes a handler to a hub event, and removeSubscription() drops an event's handlers.
 * Event names match case-insensitively. How an event's first argument becomes the handler's type
 * is told at deliver(); the wire protocol is at the top of HubConnection.
 */
public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Gson gson = new Gson();
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();

    private static class Subscription {
        final SubscriptionHandler1<Object> handler;
        final Class<?> type;

        @SuppressWarnings("unchecked")
        Subscription(SubscriptionHandler1<?> handler, Class<?> type) {
            this.handler = (SubscriptionHandler1<Object>) handler;
            this.type = type;
        }
    }

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        synchronized (subscriptions) {
            String key = eventName.toLowerCase(Locale.ROOT);
            List<Subscription> list = subscriptions.get(key);
            if (list == null) subscriptions.put(key, list = new ArrayList<>());
            list.add(new Subscription(handler, parameter1));
        }
    }

    public void removeSubscription(String eventName) {
        synchronized (subscriptions) {
            subscriptions.remove(eventName.toLowerCase(Locale.ROOT));
        }
    }

    /** Sends the call; it doesn't wait for the server, whose result or error is only logged. */
    public void invoke(String method, Object... args) {
        connection.send(hubName, method, gson.toJsonTree(args == null ? new Object[0] : args).getAsJsonArray());
    }

    /**
     * Hands an event to the handlers subscribed to it, each getting the first argument as its
     * type: String gets a JSON string's content and any other JSON as its text; org.json's
     * JSONObject/JSONArray are parsed from that text; other types are read with Gson. No argument
     * gives null. A handler that throws is logged and the others still run.
     */
    void deliver(String method, JsonArray args) {
        List<Subscription> list;
        synchronized (subscriptions) {
            List<Subscription> found = subscriptions.get(method.toLowerCase(Locale.ROOT));
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list == null) {
            connection.getLogger().log("no handler for " + hubName + "." + method, LogLevel.Verbose);
            return;
        }
        JsonElement arg = args != null && args.size() > 0 ? args.get(0) : null;
        for (Subscription subscription : list) {
            try {
                subscription.handler.run(decode(arg, subscription.type));
            } catch (Exception e) {
                connection.getLogger().log("handler of " + hubName + "." + method + " failed: " + e, LogLevel.Critical);
            }
        }
    }

    private Object decode(JsonElement arg, Class<?> type) throws Exception {
        if (arg == null || arg.isJsonNull()) return null;
        String text = arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isString() ? arg.getAsString() : arg.toString();
        if (type == String.class) return text;
        if (type == JSONObject.class) return new JSONObject(text);
        if (type == JSONArray.class) return new JSONArray(text);
        return gson.fromJson(arg, type);
    }
}
