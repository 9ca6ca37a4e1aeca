/*
 * Stand-in for the broker's servers (not part of the app): the envelope servers (push server
 * PushNReq, live feed, scrip master, quotes, chart, market data, strategy, fundamentals, EOD).
 * Every request is a JSON envelope {Count, Data (a JSON *string*), DoCompress, RequestCode,
 * Reserved, Source, UserId, UserType} (utility/RequestHeader); the reply is chosen by
 * RequestCode and computed from Data and the state of Store and Market.
 *
 * Codes: 130 version check, 601 push registration, 602 guest OTP check, 604 OTP resend,
 * 608 device registration; 103 index/touchline rows, 128 market status, 131 touchline,
 * 146 broadcast rows, 150/151/152 pipe-separated ticks, 203 full quote, 207/213/215/217 scrip
 * master lookups, 117 futures of an underlying, 118 option chain, 119 put/call ratio;
 * 201 scrip search (Search), 222 portfolio scrip data (Portfolio); 129/133 charts and every
 * other code of the market data, strategy, fundamentals and notices servers (MarketData).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.Market.Index;
import standin.Market.Price;
import standin.Market.Scrip;

public class Envelope {

    /** One parsed envelope. data is the parsed Data when it is JSON, else the text in dataText. */
    public static class Env {
        public int code;
        public String userId = "", userType = "", dataText = "", reserved = "";
        public JsonElement data = JsonNull.INSTANCE;
        public JsonObject raw;

        public JsonObject obj() {
            return data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        }

        public String s(String k) {
            JsonObject o = obj();
            return o.has(k) && !o.get(k).isJsonNull() ? (o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString()) : "";
        }

        public int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** A list field that may be a JSON array, a JSON array in a string, or a comma list. */
        public List<String> list(String k) {
            List<String> l = new ArrayList<>();
            JsonObject o = obj();
            if (!o.has(k) || o.get(k).isJsonNull())
                return l;
            JsonElement e = o.get(k);
            if (e.isJsonPrimitive()) {
                String t = e.getAsString().trim();
                if (t.startsWith("[")) {
                    try {
                        e = JsonParser.parseString(t);
                    } catch (Exception ex) {
                        return l;
                    }
                } else {
                    for (String x : t.split(","))
                        if (!x.trim().isEmpty())
                            l.add(x.trim());
                    return l;
                }
            }
            if (e.isJsonArray())
                for (JsonElement x : e.getAsJsonArray())
                    l.add(x.isJsonPrimitive() ? x.getAsString().trim() : x.toString());
            return l;
        }
    }

    private final StandIn server;
    private final Store store;
    private final Market market;

    Envelope(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
    }

    static Env parse(String body) {
        Env e = new Env();
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        e.raw = o;
        e.code = o.has("RequestCode") ? o.get("RequestCode").getAsInt() : -1;
        e.userId = Store.str(o, "UserId");
        e.userType = Store.str(o, "UserType");
        e.reserved = Store.str(o, "Reserved");
        if (o.has("Data") && !o.get("Data").isJsonNull()) {
            JsonElement d = o.get("Data");
            if (d.isJsonPrimitive()) {
                e.dataText = d.getAsString();
                String t = e.dataText.trim();
                if (t.startsWith("{") || t.startsWith("[")) {
                    try {
                        e.data = JsonParser.parseString(t);
                    } catch (Exception ex) {
                        e.data = JsonNull.INSTANCE;
                    }
                }
            } else {
                e.data = d;
                e.dataText = d.toString();
            }
        }
        return e;
    }

    StandIn.Reply handle(StandIn.Req req) {
        Env e;
        try {
            e = parse(req.body);
        } catch (Exception ex) {
            store.log.add(req.path + " bad envelope");
            return StandIn.Reply.status(400, "stand-in: the body is no request envelope");
        }
        store.log.add(req.path + " " + e.code);
        switch (e.code) {
            case 130:
                return StandIn.Reply.json(versionCheck(e));
            case 601:
                return StandIn.Reply.json(pushRegistration(e));
            case 602:
                return StandIn.Reply.text(store.validateOtp(e.userId, e.dataText));
            case 604:
                return StandIn.Reply.json(resendOtp(e));
            case 608:
                return StandIn.Reply.json(deviceRegistration(e));
            case 103:
                return StandIn.Reply.json(indexOrTouchlineRows(e));
            case 128:
                return StandIn.Reply.text(market.status());
            case 131:
                return StandIn.Reply.json(touchline(e));
            case 146:
                return StandIn.Reply.json(broadcastRows(e));
            case 150:
            case 151:
            case 152:
                return StandIn.Reply.text(ticks(e));
            case 203:
                return StandIn.Reply.json(fullQuote(e));
            case 207:
                return StandIn.Reply.json(lookup(e));
            case 213:
                return StandIn.Reply.json(lookupList(e));
            case 215:
            case 217:
                return StandIn.Reply.json(lookupIsinOrSymbol(e));
            case 117:
                return StandIn.Reply.json(futuresOf(e));
            case 118:
                return StandIn.Reply.json(optionChain(e));
            case 119:
                return StandIn.Reply.json(putCallRatio(e));
            case 201:
                return StandIn.Reply.json(server.search.scripSearch(e));
            case 222:
                return StandIn.Reply.json(server.portfolio.scripData(e));
            case 129:
            case 133:
                return server.marketData.charts.envelope(e);
            default:
                StandIn.Reply data = server.marketData.envelope(e);
                if (data != null)
                    return data;
                return StandIn.Reply.status(404, "stand-in: request code " + e.code + " is not served");
        }
    }

    // ---------------------------------------------------------------- push server

    /** 130: the update the app's APP_VERSION needs, the login id it goes on with, and the masters. */
    JsonObject versionCheck(Env e) {
        JsonObject r = new JsonObject();
        String flag = store.updateFlag(e.s("APP_VERSION"));
        addVersion(r, flag);
        r.addProperty("LoginId", knownLoginId(e.userId));
        r.add("MstData", store.mstData());
        return r;
    }

    private void addVersion(JsonObject r, String flag) {
        JsonObject cur = store.currentRelease();
        if (flag == null) {
            r.addProperty("Status", "STOK");
        } else {
            r.addProperty("Status", "STVC");
            r.addProperty("Flag", flag);
        }
        r.addProperty("UpdatedVersion", Store.str(cur, "version"));
        r.addProperty("ReleaseDate", Store.str(cur, "releaseDate"));
        r.addProperty("Description", Store.str(cur, "description"));
    }

    /** The id as the server knows it (a client code or guest id, in its own spelling), else "guest". */
    private String knownLoginId(String id) {
        Store.User u = store.user(id);
        if (u != null)
            return u.uid;
        Store.Guest g = id == null ? null : store.guestByLoginId(id.trim());
        if (g != null)
            return g.loginId;
        return "guest";
    }

    /** 601: push token of a client or guest; the app looks for "success". */
    JsonObject pushRegistration(Env e) {
        JsonObject r = new JsonObject();
        String id = e.s("Id");
        Store.User u = store.user(id);
        Store.Guest g = store.guestByLoginId(id);
        if (u != null) {
            u.pushToken = e.s("RegId");
            r.addProperty("Status", "success");
        } else if (g != null) {
            r.addProperty("Status", "success");
        } else {
            r.addProperty("Status", "failure");
            r.addProperty("Msg", "unknown id " + id);
        }
        return r;
    }

    /** 604: a new OTP for the mobile number (sent with the country code 91). */
    JsonObject resendOtp(Env e) {
        String mob = e.s("Mob").replaceAll("[^0-9]", "");
        if (mob.length() == 12 && mob.startsWith("91"))
            mob = mob.substring(2);
        JsonObject r = new JsonObject();
        Store.Guest g = store.guestsByMobile.get(mob);
        if (g == null)
            g = store.guestByLoginId(e.userId);
        if (g == null) {
            r.addProperty("Status", "STER");
            r.addProperty("Msg", "No registration pending for this number");
            return r;
        }
        store.newOtp(g);
        r.addProperty("Status", "STOK");
        r.addProperty("Msg", "OTP sent to +91 " + g.mobile);
        return r;
    }

    /**
     * 608: registers the device of a client (UserType C, UserId = client code) or a guest
     * (MRM_USER_TYPE G, MOB_NUMBER). STVC when the app must be updated first; STDO when the id is
     * on 5 other devices and OVERRIDE_REG is false; STEX when the guest's subscription ended;
     * STAR when the guest number is already registered; STOK otherwise (a new guest number gets
     * an OTP).
     */
    JsonObject deviceRegistration(Env e) {
        JsonObject r = new JsonObject();
        String flag = store.updateFlag(e.s("APP_VERSION"));
        String type = e.s("MRM_USER_TYPE");
        if (!type.equals("C") && !type.equals("G"))
            type = e.userType;
        String imei = e.s("MRM_IMEI_NUMBER");
        boolean override = e.s("OVERRIDE_REG").equalsIgnoreCase("true");
        if ("MAN".equals(flag)) {
            addVersion(r, flag);
            r.addProperty("LoginId", knownLoginId(e.userId));
            r.add("MstData", store.mstData());
            return r;
        }
        if (type.equals("G")) {
            String mob = e.s("MOB_NUMBER").replaceAll("[^0-9]", "");
            if (mob.length() == 12 && mob.startsWith("91"))
                mob = mob.substring(2);
            Store.Guest g = mob.isEmpty() ? store.guestByLoginId(e.userId) : store.guestsByMobile.get(mob);
            if (g != null && g.registered) {
                r.addProperty("LoginId", g.loginId);
                if (Store.expired(g.validTill)) {
                    r.addProperty("Status", "STEX");
                } else if (!g.imei.isEmpty() && !g.imei.equals(imei) && !override && store.devices(g.loginId).size() >= 5) {
                    r.addProperty("Status", "STDO");
                } else {
                    g.imei = imei;
                    store.addDevice(g.loginId, imei);
                    r.addProperty("Status", "STAR");
                    r.add("MstData", store.mstData());
                }
                return r;
            }
            if (mob.length() < 10) {
                r.addProperty("Status", "STER");
                r.addProperty("LoginId", e.userId);
                r.addProperty("Msg", "A valid mobile number is needed");
                return r;
            }
            g = store.guestForMobile(mob);
            g.imei = imei;
            store.newOtp(g);
            r.addProperty("Status", "STOK");
            r.addProperty("LoginId", g.loginId);
            r.add("MstData", store.mstData());
            return r;
        }
        Store.User u = store.user(e.userId);
        if (u == null) {
            r.addProperty("Status", "STER");
            r.addProperty("LoginId", e.userId);
            r.addProperty("Msg", "Invalid user id");
            return r;
        }
        r.addProperty("LoginId", u.uid);
        List<String> devs = store.devices(u.uid);
        if (!devs.contains(imei) && devs.size() >= 5 && !override) {
            r.addProperty("Status", "STDO");
            return r;
        }
        store.addDevice(u.uid, imei);
        u.imei = imei;
        u.pushToken = e.s("MRM_REG_NUMBER");
        r.addProperty("Status", flag == null ? "STOK" : "STVC");
        if (flag != null)
            r.addProperty("Flag", flag);
        r.add("MstData", store.mstData());
        return r;
    }

    // ---------------------------------------------------------------- live feed

    /**
     * 103: with Exch 0 the index rows of ScripIdLst; with an exchange, touchline rows of those
     * scrips (the index panel's MCX future) or, with SecIdxCode, of that one scrip.
     */
    JsonArray indexOrTouchlineRows(Env e) {
        JsonArray a = new JsonArray();
        int exch = e.i("Exch", 0);
        List<String> ids = e.list("ScripIdLst");
        if (exch == 0) {
            if (ids.isEmpty() && e.i("SecIdxCode", -1) > 0)
                ids.add(String.valueOf(e.i("SecIdxCode", -1)));
            for (String id : ids) {
                Index ix;
                try {
                    ix = market.indices.get(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ex) {
                    ix = null;
                }
                if (ix == null)
                    continue;
                JsonObject o = new JsonObject();
                Price p = ix.price;
                synchronized (p) {
                    boolean inr = ix.feedName.toLowerCase(Locale.ROOT).endsWith("inr");
                    o.addProperty("iIdxId", ix.id);
                    o.addProperty("sIndexName", ix.feedName);
                    o.addProperty("fIndexValue", num(p.ltp, inr ? 4 : 2));
                    o.addProperty("fChange", num(p.change(), inr ? 4 : 2));
                    o.addProperty("fPercentChange", num(p.pChange(), 2));
                    o.addProperty("fOpenValue", num(p.open, inr ? 4 : 2));
                    o.addProperty("fHighValue", num(p.high, inr ? 4 : 2));
                    o.addProperty("fLowValue", num(p.low, inr ? 4 : 2));
                    o.addProperty("fClosingValue", num(p.close, inr ? 4 : 2));
                    o.addProperty("fLastUpdatedTime", p.lastTradeTime);
                }
                a.add(o);
            }
            return a;
        }
        if (ids.isEmpty() && e.i("SecIdxCode", -1) > 0)
            ids.add(String.valueOf(e.i("SecIdxCode", -1)));
        for (String id : ids) {
            Scrip s = market.find(exch, e.i("Seg", 0), id);
            if (s != null)
                a.add(broadcast(s));
        }
        return a;
    }

    /** 131: {SId, Vol, ltp, Chg, PChg} of each scrip in ScripIdLst. */
    JsonArray touchline(Env e) {
        JsonArray a = new JsonArray();
        for (String id : e.list("ScripIdLst")) {
            Scrip s = market.find(e.i("Exch", 0), e.i("Seg", 0), id);
            if (s == null)
                continue;
            Price p = s.price;
            JsonObject o = new JsonObject();
            synchronized (p) {
                o.addProperty("SId", s.secId);
                o.addProperty("Vol", String.valueOf(p.volume));
                o.addProperty("ltp", num(p.ltp, 4));
                o.addProperty("Chg", num(p.change(), 4));
                o.addProperty("PChg", num(p.pChange(), 2));
            }
            a.add(o);
        }
        return a;
    }

    /** 146: broadcast rows of each scrip in ScripIdLst. */
    JsonArray broadcastRows(Env e) {
        JsonArray a = new JsonArray();
        for (String id : e.list("ScripIdLst")) {
            Scrip s = market.find(e.i("Exch", 0), e.i("Seg", 0), id);
            if (s != null)
                a.add(broadcast(s));
        }
        return a;
    }

    JsonObject broadcast(Scrip s) {
        Price p = s.price;
        JsonObject o = new JsonObject();
        JsonObject h = new JsonObject();
        h.addProperty("ei", s.exch);
        h.addProperty("seg", s.seg);
        synchronized (p) {
            o.add("bHeader", h);
            o.addProperty("iExchSecurityId", s.secId);
            o.addProperty("fLastTradedPrice", num(p.ltp, 4));
            o.addProperty("fAverageTradePrice", num(p.atp, 4));
            o.addProperty("fClosePrice", num(p.close, 4));
            o.addProperty("fOpenPrice", num(p.open, 4));
            o.addProperty("fHighPrice", num(p.high, 4));
            o.addProperty("fLowPrice", num(p.low, 4));
            o.addProperty("fNetPriceChange", num(p.change(), 4));
            o.addProperty("fPer_Chng", num(p.pChange(), 2));
            double[][] b = market.depth(s, true), a = market.depth(s, false);
            o.addProperty("fTouchBuyPrice", num(b[0][2], 4));
            o.addProperty("fTouchSellPrice", num(a[0][2], 4));
            o.addProperty("iTouchBuyQty", (long) b[0][1]);
            o.addProperty("iTouchSellQty", (long) a[0][1]);
            o.addProperty("iVolTradedToday", p.volume);
            o.addProperty("iLastTradeQty", p.lastQty);
            o.addProperty("sLastTradeTime", p.lastTradeTime);
            o.addProperty("iOI", p.oi);
            o.addProperty("iTotalBuyQty", p.totalBuy);
            o.addProperty("iTotalSellQty", p.totalSell);
        }
        return o;
    }

    /**
     * 150/151/152: records joined by '^', fields by '|'. 150 on an equity segment (1, 4) and 152
     * give the short layout EXCH|SEG|SECID|ltp|chg|%chg|vol; 150 otherwise and 151 give the long
     * layout [1]SEG [2]SECID [3]ltp [4]atp [5]open [6]high [7]low [8]close [9]chg [10]%chg
     * [11..14] best bid/ask price and qty [15]ltq [16]OI [17]totBuy [18]totSell [19]vol
     * [20]last trade time [21]OI change [22..26] depth "bidOrd#bidQty#bidPrc#askOrd#askQty#askPrc".
     */
    String ticks(Env e) {
        int seg = e.i("Seg", 0);
        boolean mini = e.code == 152 || (e.code == 150 && (seg == Market.SEG_NSE_E || seg == Market.SEG_BSE_E));
        StringBuilder sb = new StringBuilder();
        for (String id : e.list("ScripIdLst")) {
            Scrip s = market.find(e.i("Exch", 0), seg, id);
            if (s == null)
                continue;
            Price p = s.price;
            List<String> f = new ArrayList<>();
            synchronized (p) {
                f.add(s.exch);
                f.add(s.seg);
                f.add(s.secId);
                f.add(Market.px(s, p.ltp));
                if (mini) {
                    f.add(Market.px(s, p.change()));
                    f.add(Market.fmt(p.pChange(), "0.00"));
                    f.add(String.valueOf(p.volume));
                } else {
                    double[][] b = market.depth(s, true), a = market.depth(s, false);
                    f.add(Market.px(s, p.atp));
                    f.add(Market.px(s, p.open));
                    f.add(Market.px(s, p.high));
                    f.add(Market.px(s, p.low));
                    f.add(Market.px(s, p.close));
                    f.add(Market.px(s, p.change()));
                    f.add(Market.fmt(p.pChange(), "0.00"));
                    f.add(Market.px(s, b[0][2]));
                    f.add(String.valueOf((long) b[0][1]));
                    f.add(Market.px(s, a[0][2]));
                    f.add(String.valueOf((long) a[0][1]));
                    f.add(String.valueOf(p.lastQty));
                    f.add(String.valueOf(p.oi));
                    f.add(String.valueOf(p.totalBuy));
                    f.add(String.valueOf(p.totalSell));
                    f.add(String.valueOf(p.volume));
                    f.add(p.lastTradeTime);
                    f.add("0");
                    for (int i = 0; i < 5; i++)
                        f.add((long) b[i][0] + "#" + (long) b[i][1] + "#" + Market.px(s, b[i][2]) + "#"
                                + (long) a[i][0] + "#" + (long) a[i][1] + "#" + Market.px(s, a[i][2]));
                }
            }
            if (sb.length() > 0)
                sb.append('^');
            sb.append(String.join("|", f));
        }
        return sb.toString();
    }

    /** 203: the whole quote of one scrip (SecIdxCode) with depth, ranges and pivot levels. */
    JsonObject fullQuote(Env e) {
        Scrip s = market.find(e.i("Exch", 0), e.i("Seg", 0), String.valueOf(e.i("SecIdxCode", -1)));
        JsonObject r = new JsonObject();
        if (s == null)
            return r;
        Price p = s.price;
        JsonObject b = broadcast(s);
        JsonArray mbp = new JsonArray();
        double[][] bid = market.depth(s, true), ask = market.depth(s, false);
        for (int i = 0; i < 5; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("iBuyordno", (long) bid[i][0]);
            d.addProperty("iBuyqty", (long) bid[i][1]);
            d.addProperty("fBuyprice", num(bid[i][2], 4));
            d.addProperty("iSellordno", (long) ask[i][0]);
            d.addProperty("iSellqty", (long) ask[i][1]);
            d.addProperty("fSellprice", num(ask[i][2], 4));
            mbp.add(d);
        }
        b.add("submbp", mbp);
        b.addProperty("sLastUpdateTime", p.lastTradeTime);
        r.add("Bcastdata", b);
        synchronized (p) {
            double hi = p.high, lo = p.low, cl = p.close;
            double pivot = (hi + lo + p.ltp) / 3;
            r.addProperty("Tper_change", num(p.pChange(), 2));
            r.addProperty("_52WeekHigh", num(Math.max(hi, cl * 1.28), 2));
            r.addProperty("_52WeekLow", num(Math.min(lo, cl * 0.74), 2));
            r.addProperty("MonthHigh", num(Math.max(hi, cl * 1.06), 2));
            r.addProperty("MonthLow", num(Math.min(lo, cl * 0.95), 2));
            r.addProperty("_1WeekHigh", num(Math.max(hi, cl * 1.025), 2));
            r.addProperty("_1WeekLow", num(Math.min(lo, cl * 0.98), 2));
            r.addProperty("_2WeekHigh", num(Math.max(hi, cl * 1.04), 2));
            r.addProperty("_2WeekLow", num(Math.min(lo, cl * 0.965), 2));
            r.addProperty("LowerCircut", num(s.lowerCkt, 2));
            r.addProperty("UpperCircut", num(s.upperCkt, 2));
            r.addProperty("PivotPoint", num(pivot, 2));
            r.addProperty("R1", num(2 * pivot - lo, 2));
            r.addProperty("S1", num(2 * pivot - hi, 2));
            r.addProperty("R2", num(pivot + (hi - lo), 2));
            r.addProperty("S2", num(pivot - (hi - lo), 2));
            r.addProperty("R3", num(hi + 2 * (pivot - lo), 2));
            r.addProperty("S3", num(lo - 2 * (hi - pivot), 2));
            r.addProperty("OI", p.oi);
        }
        return r;
    }

    // ---------------------------------------------------------------- scrip master

    /** The scrip master record the app reads (JsonReader.readJsonObjSym). */
    JsonObject record(Scrip s) {
        JsonObject o = new JsonObject();
        o.addProperty("EXCHANGE_ID", s.exch);
        o.addProperty("SEGMENTCODE", s.seg);
        o.addProperty("INSTRUMENT_NAME", s.inst);
        o.addProperty("EXCH_SECURITY_ID", s.secId);
        o.addProperty("SYMBOL_NAME", s.name);
        o.addProperty("SYMBOL", s.isDerivative() ? s.symbol : s.symbol);
        o.addProperty("TRADING_SYMBOL", s.tradeSym);
        o.addProperty("NSE_TICK_SIZE", s.tick);
        o.addProperty("LOWER_CURCUIT_LIMIT", s.lowerCkt);
        o.addProperty("UPPER_CURCUIT_LIMIT", s.upperCkt);
        // ddMMMyy, as the readers of the master's expiry parse it (FragPortfolio, IndicesMain, PlaceOrder's GTD check)
        o.addProperty("EXPIRY_DATE", s.expiry == null ? "" : s.expiry.format(java.time.format.DateTimeFormatter.ofPattern("ddMMMyy", Locale.ENGLISH)));
        o.addProperty("NSE_REGULAR_LOT", s.lot);
        o.addProperty("OPTION_TYPE", s.isOption() ? s.optType : "XX");
        o.addProperty("UNDERLYING_SYM", s.isDerivative() ? s.symbol : s.symbol);
        o.addProperty("UNDERLYING_ASSET", s.underlyingId.isEmpty() ? s.secId : s.underlyingId);
        o.addProperty("EXP_DATE", Market.expiryText(s));
        o.addProperty("EXPIRY_ROW_NO", String.valueOf(s.expiryRow));
        o.addProperty("LOT_UNIT", s.lotUnit);
        o.addProperty("MULTIPLIER", s.multiplier);
        o.addProperty("STRIKE_PRICE", s.isOption() ? Market.fmt(s.strike, "0.0000") : "");
        o.addProperty("GROUP_SERIES_INDICATOR", s.series);
        o.addProperty("ISIN_CODE", s.isin);
        o.addProperty("LTP", num(s.price.ltp, 4));
        return o;
    }

    /**
     * 207: {Exch, ScripId, Segment} -> the one record as an object (FragOrderStatus reads it as a
     * JSON object; the other callers take an object or an array), an empty array when unknown.
     */
    JsonElement lookup(Env e) {
        Scrip s = market.find(e.i("Exch", 0), e.i("Segment", e.i("Seg", 0)), e.s("ScripId"));
        if (s == null && e.i("Exch", 0) == Market.NCDEX)
            s = market.byTradeSym(Market.NCDEX, e.s("ScripId"));
        return s != null ? record(s) : new JsonArray();
    }

    /** 213: {Exch, Seg, ScripIdLst:[ids]} -> the records. */
    JsonArray lookupList(Env e) {
        JsonArray a = new JsonArray();
        for (String id : e.list("ScripIdLst")) {
            Scrip s = market.find(e.i("Exch", 0), e.i("Seg", 0), id);
            if (s != null)
                a.add(record(s));
        }
        return a;
    }

    /** 215: ISINs -> the NSE and BSE equity records; 217: NCDEX trading symbols -> records. */
    JsonArray lookupIsinOrSymbol(Env e) {
        JsonArray a = new JsonArray();
        for (String id : e.list("ScripIdISIN")) {
            if (e.code == 217) {
                Scrip s = market.byTradeSym(Market.NCDEX, id);
                if (s == null)
                    s = market.find(Market.NCDEX, Market.SEG_NCDEX, id);
                if (s != null)
                    a.add(record(s));
            } else {
                for (Scrip s : market.byIsin(id))
                    a.add(record(s));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- quotes

    /** 117: futures of the underlying SecIdxCode with the spot. Exp codes count from 1 (near). */
    JsonObject futuresOf(Env e) {
        JsonObject r = new JsonObject();
        String und = String.valueOf(e.i("SecIdxCode", -1));
        Price spot = market.spot(und);
        JsonArray fut = new JsonArray();
        for (Scrip s : market.futures(und)) {
            Price p = s.price;
            JsonObject o = new JsonObject();
            synchronized (p) {
                o.addProperty("SId", s.secId);
                o.addProperty("Seg", s.segId());
                o.addProperty("Xch", s.exchId());
                o.addProperty("Ltp", num(p.ltp, 4));
                o.addProperty("C", num(p.change(), 4));
                o.addProperty("PC", num(p.pChange(), 2));
                o.addProperty("Vol", p.volume);
                o.addProperty("exp", Market.expiryText(s));
                o.addProperty("ExpCd", s.expiryRow);
                o.addProperty("OI", p.oi);
            }
            fut.add(o);
        }
        if (spot != null) {
            synchronized (spot) {
                r.addProperty("SpotP", num(spot.ltp, 4));
                r.addProperty("SpotV", spot.volume);
            }
        } else {
            r.addProperty("SpotP", 0);
            r.addProperty("SpotV", 0);
        }
        r.add("Fut", fut);
        return r;
    }

    /** 118: calls and puts of UnderlyingSId for expiry Exp (1 near), each with ITM/OTM flag. */
    JsonObject optionChain(Env e) {
        String und = e.s("UnderlyingSId");
        int exp = e.i("Exp", 1);
        Price spot = market.spot(und);
        double sp = spot == null ? 0 : spot.ltp;
        JsonArray ce = new JsonArray(), pe = new JsonArray();
        for (Scrip s : market.options(und, exp)) {
            Price p = s.price;
            JsonObject o = new JsonObject();
            synchronized (p) {
                o.addProperty("Xch", s.exchId());
                o.addProperty("Seg", s.segId());
                o.addProperty("SId", s.secId);
                o.addProperty("Ltp", num(p.ltp, 4));
                o.addProperty("Vol", p.volume);
                o.addProperty("Stk", num(s.strike, 4));
                o.addProperty("OP", num(p.pChange(), 2));
                boolean itm = s.optType.equals("CE") ? s.strike < sp : s.strike > sp;
                o.addProperty("OPFlg", itm ? "I" : "O");
                o.addProperty("OI", p.oi);
            }
            (s.optType.equals("CE") ? ce : pe).add(o);
        }
        JsonObject r = new JsonObject();
        r.add("CE", ce);
        r.add("PE", pe);
        return r;
    }

    /** 119: open interest of calls and puts per expiry (up to 3) and their ratio. */
    JsonObject putCallRatio(Env e) {
        String und = String.valueOf(e.i("SecIdxCode", -1));
        JsonArray rows = new JsonArray();
        for (int exp = 1; exp <= 3; exp++) {
            long oic = 0, oip = 0;
            for (Scrip s : market.options(und, exp)) {
                if (s.optType.equals("CE"))
                    oic += s.price.oi;
                else
                    oip += s.price.oi;
            }
            if (oic == 0 && oip == 0)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("OIC", oic);
            o.addProperty("OIP", oip);
            o.addProperty("Rto", num(oic == 0 ? 0 : (double) oip / oic, 2));
            o.addProperty("exp", String.valueOf(exp));
            rows.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("CE", rows);
        return r;
    }

    static Double num(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }
}
