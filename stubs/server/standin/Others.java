/*
 * Stand-in for the broker's servers (not part of the app): the smaller hosts. The portfolio token
 * service (TradeMobiServices_V3/api/GetToken/TokenKey), the world indices of the index panel
 * (markets/WorldIndices) and the web pages the app opens in WebViews (fund transfer links from
 * DefaultLogin, basket, box).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Logs each request to the store's log, then routes it by part. A token request for a known client
 * with a non-empty BusinessID gets a random token, recorded in store.portTokens against the
 * client's uid so the portfolio calls can look it up later. World indices copy each price while
 * holding its lock. Web pages show the escaped path and the client named in the query. Six other
 * parts go to marketData.other, and anything else gets 404.
 */
public class Others {

    private final StandIn server;
    private final Store store;
    private final Market market;

    Others(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
    }

    StandIn.Reply handle(StandIn.Part part, StandIn.Req req) {
        store.log.add(part + " " + req.rest);
        switch (part) {
            case TOKEN:
                return portfolioToken(req);
            case WORLD_INDICES:
                return StandIn.Reply.json(worldIndices());
            case WEB:
                return webPage(req);
            case BACKOFFICE:
            case LEDGER:
            case NOTI:
            case NEWS:
            case FDATA:
            case CHART_PAGE:
                return server.marketData.other(part, req);
            default:
                return StandIn.Reply.status(404, "stand-in: " + req.path + " is not served");
        }
    }

    /** TokenKey {ClientID, BusinessID} -> [{access_token, token_type, expires_in}] for a known client. */
    StandIn.Reply portfolioToken(StandIn.Req req) {
        if (!req.rest.equals("TokenKey"))
            return StandIn.Reply.status(404, "stand-in: no token endpoint " + req.rest);
        JsonObject body;
        try {
            body = JsonParser.parseString(req.body).getAsJsonObject();
        } catch (Exception e) {
            return StandIn.Reply.status(400, "stand-in: TokenKey needs a JSON body");
        }
        Store.User u = store.user(Store.str(body, "ClientID"));
        if (u == null || Store.str(body, "BusinessID").isEmpty()) {
            StandIn.Reply r = StandIn.Reply.json("[{\"error\":\"invalid_client\"}]");
            r.status = 400;
            return r;
        }
        String token = store.randomToken(24);
        store.portTokens.put(token, u.uid);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", token);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", 86399);
        t.addProperty("ClientID", u.uid);
        JsonArray a = new JsonArray();
        a.add(t);
        return StandIn.Reply.json(a);
    }

    /** {"Table 0":[{Index_name, LastTraded, PrevClose, pchange, Last_upd_time}]} of the moving world indices. */
    JsonObject worldIndices() {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Market.Price> e : market.world.entrySet()) {
            Market.Price p = e.getValue();
            JsonObject o = new JsonObject();
            synchronized (p) {
                o.addProperty("Index_name", e.getKey());
                o.addProperty("LastTraded", Market.fmt(p.ltp, "0.00"));
                o.addProperty("PrevClose", Market.fmt(p.close, "0.00"));
                o.addProperty("pchange", Market.fmt(p.pChange(), "0.00"));
                o.addProperty("Last_upd_time", p.lastTradeTime);
            }
            rows.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("Table 0", rows);
        return r;
    }

    /** The web pages: a short page naming what it is and for whom (from the query). */
    StandIn.Reply webPage(StandIn.Req req) {
        String who = req.query.getOrDefault("sLoginId", req.query.getOrDefault("clientCode", ""));
        Store.User u = store.user(who);
        String title = req.path.replaceAll("^/+", "");
        StringBuilder h = new StringBuilder("<html><head><title>").append(esc(title)).append("</title></head><body>");
        h.append("<h3>").append(esc(title)).append("</h3>");
        if (u != null)
            h.append("<p>").append(esc(u.name)).append(" (").append(esc(u.uid)).append(")</p>");
        else if (!who.isEmpty())
            h.append("<p>Unknown client ").append(esc(who)).append("</p>");
        h.append("</body></html>");
        return StandIn.Reply.html(h.toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
