/*
 * Stand-in for the broker's servers (not part of the app): the market data server's scans and
 * lists (data/Request, markets/Request, eod/Request, and the scan/delivery codes of the feed and
 * quote servers), the trading API's market status and exchange messages, and the entry point of
 * the other data parts (Strategy, Charts, Fundamentals, Research, News, BackOffice).
 *
 * Every list is computed from the moving prices of Market and the day before, as
 * data/history.json gives it (the last five sessions, period highs and lows, average volumes of
 * each equity; as multiples of the previous close), data/indexmembers.json (which scrips make an
 * index or sector filter, SecIdxCode) and data/eod.json (corporate actions, deals, exchange
 * messages).
 *
 * Envelope codes: 100 period highs/lows, 101 circuit breakers, 102 resistance/support breaches,
 * 115 their counts, 105 long/short build-up, 106 unusual volume, 107 potential volume,
 * 108 open = high/low, 109 calendar spread changes, 110 rise & fall, 120 top gainers/losers,
 * 121 top volume, 134 market overview per index, 122 corporate actions, 123 bulk deals,
 * 124 block deals, 208 the scan flags of one scrip, 209 five days of volume and delivery;
 * handed on: 111-114 and 132 (Strategy), 129 and 133 (Charts), 3001-3004 (Fundamentals),
 * 210 (Research). Trading API: MarketStatus, ExchangeMessage; handed on: user/news (Research),
 * GetOMSessionToken and user/account/details (BackOffice).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Envelope.Env;
import standin.Market.Index;
import standin.Market.Price;
import standin.Market.Scrip;

public class MarketData {

    /** The day before of one equity, in prices (history.json's multiples times the previous close). */
    static class Hist {
        /** The last five sessions, newest first. */
        double[] close = new double[5], high = new double[5], low = new double[5], delivery = new double[5];
        long[] volume = new long[5];
        /** Highest high / lowest low before today over 1, 2, 4, 13, 52 weeks. */
        final Map<Integer, Double> periodHigh = new HashMap<>(), periodLow = new HashMap<>();
        long avgVol22;

        long avgVol5() {
            long t = 0;
            for (long v : volume)
                t += v;
            return t / volume.length;
        }

        /** Classic floor pivots of the previous session: P, R1..R3 (index 1..3), S1..S3 (index -1..-3). */
        double level(int k) {
            double h = high[0], l = low[0], c = close[0], p = (h + l + c) / 3;
            switch (k) {
                case 1:
                    return 2 * p - l;
                case 2:
                    return p + (h - l);
                case 3:
                    return h + 2 * (p - l);
                case -1:
                    return 2 * p - h;
                case -2:
                    return p - (h - l);
                case -3:
                    return l - 2 * (h - p);
                default:
                    return p;
            }
        }
    }

    final StandIn server;
    final Store store;
    final Market market;
    final Strategy strategy;
    final Charts charts;
    final Fundamentals fundamentals;
    final Research research;
    final News news;
    public final BackOffice backOffice;
    private final JsonObject history, members, eod;
    /** Sector group id -> (name, exchange) from the masters (Type S). */
    private final Map<Integer, String[]> sectors = new LinkedHashMap<>();
    /** Index id -> its symbol in the masters (SymbolName, e.g. NIFTY, BANKNIFTY). */
    private final Map<Integer, String> indexSymbols = new HashMap<>();
    /** Open interest of each derivative when the server started: the day's opening OI. */
    private final Map<Scrip, Long> openOi = new HashMap<>();

    MarketData(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
        history = Store.readJson("history.json").getAsJsonObject();
        members = Store.readJson("indexmembers.json").getAsJsonObject();
        eod = Store.readJson("eod.json").getAsJsonObject();
        for (JsonElement e : store.mstData().get(3).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (Store.str(o, "Type").equals("S"))
                sectors.put(o.get("IndexSecId").getAsInt(), new String[]{Store.str(o, "Name"), Store.str(o, "ExchId")});
            else
                indexSymbols.put(o.get("IndexSecId").getAsInt(), Store.str(o, "SymbolName"));
        }
        for (Scrip s : market.scrips)
            if (s.isDerivative())
                openOi.put(s, s.price.oi);
        strategy = new Strategy(this);
        charts = new Charts(this);
        fundamentals = new Fundamentals(this);
        research = new Research(this);
        news = new News(this);
        backOffice = new BackOffice(this);
    }

    // ---------------------------------------------------------------- entry points

    /** The envelope codes of the data parts; null when the code is none of theirs. */
    StandIn.Reply envelope(Env e) {
        switch (e.code) {
            case 100:
                return StandIn.Reply.json(highLow(e));
            case 101:
                return StandIn.Reply.json(circuitBreakers(e));
            case 102:
                return StandIn.Reply.json(levelBreaches(e));
            case 115:
                return StandIn.Reply.json(levelCounts(e));
            case 105:
                return StandIn.Reply.json(buildUp(e));
            case 106:
                return StandIn.Reply.json(unusualVolume(e));
            case 107:
                return StandIn.Reply.json(potentialVolume(e));
            case 108:
                return StandIn.Reply.json(openHighLow(e));
            case 109:
                return StandIn.Reply.json(spreadChanges(e));
            case 110:
                return StandIn.Reply.json(riseFall(e));
            case 120:
            case 121:
                return StandIn.Reply.json(movers(e));
            case 134:
                return StandIn.Reply.json(overview(e));
            case 122:
                return StandIn.Reply.json(corporateActions());
            case 123:
            case 124:
                return StandIn.Reply.json(deals(e.code == 123 ? "bulkDeals" : "blockDeals"));
            case 208:
                return StandIn.Reply.json(scanFlags(e));
            case 209:
                return StandIn.Reply.json(delivery(e));
            case 111:
            case 112:
            case 113:
            case 114:
            case 132:
                return strategy.envelope(e);
            case 129:
            case 133:
                return charts.envelope(e);
            case 3001:
            case 3002:
            case 3003:
            case 3004:
                return fundamentals.envelope(e);
            case 210:
                return research.envelope(e);
            default:
                return null;
        }
    }

    /** The trading API endpoints of the data parts; null when the endpoint is none of theirs. */
    StandIn.Reply omne(String ep, StandIn.Req req) {
        switch (ep) {
            case "MarketStatus":
                return StandIn.Reply.json(marketStatus(req));
            case "ExchangeMessage":
                return StandIn.Reply.json(exchangeMessage(req));
            case "user/news":
                return research.omneNews(req);
            case "GetOMSessionToken":
            case "user/account/details":
                return backOffice.omne(ep, req);
            default:
                return null;
        }
    }

    /** The other hosts of the data parts (back office, notifications, news, fundamentals, chart page). */
    StandIn.Reply other(StandIn.Part part, StandIn.Req req) {
        switch (part) {
            case BACKOFFICE:
            case LEDGER:
                return backOffice.handle(part, req);
            case NOTI:
                return research.handle(req);
            case NEWS:
            case FDATA:
                return news.handle(part, req);
            case CHART_PAGE:
                return charts.page(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- universe

    /** Exchange id of a segment id (1-3 NSE, 4 BSE, 5 MCX, 6 NCDEX). */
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

    /**
     * The scrips of a request: segment Seg (the exchange follows from it when Exch is not sent),
     * and when SecIdxCode names an index or sector group, only its members (derivatives: those
     * whose underlying is a member).
     */
    List<Scrip> universe(Env e, int seg) {
        int exch = e.i("Exch", 0);
        if (exch <= 0)
            exch = exchOfSeg(seg);
        int idx = e.i("SecIdxCode", -1);
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : market.scrips) {
            if (s.exchId() != exch || (seg > 0 && s.segId() != seg))
                continue;
            if (idx > 0 && !isMember(idx, s))
                continue;
            l.add(s);
        }
        return l;
    }

    /** Cash equities of the request's exchange (Seg 1 NSE or 4 BSE). */
    List<Scrip> equities(Env e) {
        int seg = e.i("Seg", Market.SEG_NSE_E);
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : universe(e, seg))
            if (!s.isDerivative())
                l.add(s);
        return l;
    }

    boolean isMember(int idx, Scrip s) {
        String[] sector = sectors.get(idx);
        if (sector != null)
            return sector[1].equalsIgnoreCase(s.exch) && sector[0].equalsIgnoreCase(s.sector);
        if (!members.has(String.valueOf(idx)))
            return false;
        Index ix = market.indices.get(idx);
        if (ix != null && !ix.exch.isEmpty() && !ix.exch.equalsIgnoreCase(s.exch))
            return false;
        for (JsonElement m : members.getAsJsonArray(String.valueOf(idx)))
            if (m.getAsString().equalsIgnoreCase(s.symbol))
                return true;
        return false;
    }

    /** The members of an index or sector group on its exchange (cash scrips). */
    List<Scrip> members(int idx) {
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : market.scrips)
            if (!s.isDerivative() && isMember(idx, s))
                l.add(s);
        return l;
    }

    /** The day before of an equity (null for derivatives and scrips history.json does not know). */
    Hist hist(Scrip s) {
        if (s == null || s.isDerivative())
            return null;
        JsonObject eq = history.getAsJsonObject("equities");
        if (!eq.has(s.symbol))
            return null;
        JsonObject o = eq.getAsJsonObject(s.symbol);
        double c0 = s.price.close;
        Hist h = new Hist();
        JsonArray days = o.getAsJsonArray("days");
        for (int i = 0; i < 5 && i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            h.close[i] = Market.round(c0 * d.get("c").getAsDouble(), s.tick);
            h.high[i] = Market.round(c0 * d.get("h").getAsDouble(), s.tick);
            h.low[i] = Market.round(c0 * d.get("l").getAsDouble(), s.tick);
            h.volume[i] = d.get("v").getAsLong();
            h.delivery[i] = d.get("d").getAsDouble();
        }
        h.close[0] = c0;
        for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("high").entrySet())
            h.periodHigh.put(Integer.parseInt(p.getKey()), Market.round(c0 * p.getValue().getAsDouble(), s.tick));
        for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("low").entrySet())
            h.periodLow.put(Integer.parseInt(p.getKey()), Market.round(c0 * p.getValue().getAsDouble(), s.tick));
        h.avgVol22 = o.get("avgVol22").getAsLong();
        return h;
    }

    /** Annual historical volatility (fraction) of an underlying symbol; 20 % when not listed. */
    double volatility(String symbol) {
        JsonObject v = history.getAsJsonObject("volatility");
        return (v.has(symbol) ? v.get(symbol).getAsDouble() : 20.0) / 100.0;
    }

    /** The masters' symbol of an index (NIFTY for NIFTY 50), else its feed name. */
    String indexSymbol(Index ix) {
        String s = indexSymbols.get(ix.id);
        return s == null || s.isEmpty() ? ix.feedName : s;
    }

    double riskFreeRate() {
        return history.get("riskFreeRate").getAsDouble() / 100.0;
    }

    /** Open interest now against the day's opening OI, in % (0 when none). */
    double oiChangePct(Scrip s) {
        Long o = openOi.get(s);
        if (o == null || o == 0)
            return 0;
        return (s.price.oi - o) * 100.0 / o;
    }

    long oiChange(Scrip s) {
        Long o = openOi.get(s);
        return o == null ? 0 : s.price.oi - o;
    }

    /** The dates of the previous sessions, newest first (weekdays before today). */
    static List<LocalDate> previousSessions(int n) {
        List<LocalDate> l = new ArrayList<>();
        LocalDate d = LocalDate.now(ZoneId.of("Asia/Kolkata"));
        while (l.size() < n) {
            d = d.minusDays(1);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
                l.add(d);
        }
        return l;
    }

    /** The weekday n trading days from today (n < 0: before). */
    static LocalDate tradingDay(int n) {
        return tradingDayAfter(LocalDate.now(ZoneId.of("Asia/Kolkata")), n);
    }

    /** The weekday n trading days from the date d (n < 0: before). */
    static LocalDate tradingDayAfter(LocalDate d, int n) {
        int step = n < 0 ? -1 : 1;
        for (int i = 0; i < Math.abs(n); ) {
            d = d.plusDays(step);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
                i++;
        }
        return d;
    }

    /** "HH:mm:ss" of a "dd/MM/yyyy HH:mm:ss" time. */
    static String timeOf(String ddMMyyyyTime) {
        int sp = ddMMyyyyTime.indexOf(' ');
        return sp < 0 ? ddMMyyyyTime : ddMMyyyyTime.substring(sp + 1);
    }

    private int count(Env e) {
        int c = e.raw != null && e.raw.has("Count") ? e.raw.get("Count").getAsInt() : 50;
        return c <= 0 ? 50 : c;
    }

    private static <T> List<T> first(List<T> l, int n) {
        return l.size() <= n ? l : new ArrayList<>(l.subList(0, n));
    }

    static Double num(double v, int decimals) {
        return Envelope.num(v, decimals);
    }

    // ---------------------------------------------------------------- 100, 101: highs, lows, circuits

    /**
     * 100: equities whose high (H) or low (L) today went past the highest high / lowest low of the
     * period before today. DayLevelIndicator 1, 2, 4, 52 weeks; 0 = trading at the day's high/low
     * now; -1 = any of them, each row naming the longest period it broke.
     */
    JsonArray highLow(Env e) {
        int ind = e.i("DayLevelIndicator", -1);
        boolean high = !e.s("TypeFlag").equalsIgnoreCase("L");
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            Price p = s.price;
            int level;
            double price;
            synchronized (p) {
                if (ind == -1) {
                    level = -1;
                    for (int w : new int[]{0, 1, 2, 4, 52})
                        if (broke(h, p, w, high))
                            level = w;
                } else {
                    level = broke(h, p, ind, high) ? ind : -1;
                }
                price = high ? p.high : p.low;
            }
            if (level < 0)
                continue;
            JsonObject o = new JsonObject();
            o.add("TouchLineMbp", server.envelope.broadcast(s));
            o.addProperty("Price", num(price, 2));
            o.addProperty("SymbolName", s.symbol);
            o.addProperty("DayLevelIndicator", level);
            o.addProperty("Time", timeOf(p.lastTradeTime));
            rows.add(o);
        }
        sortByChange(rows, "TouchLineMbp", high);
        return toArray(first(rows, count(e)));
    }

    private static boolean broke(Hist h, Price p, int weeks, boolean high) {
        if (weeks == 0)
            return high ? p.ltp >= p.high : p.ltp <= p.low;
        Double lvl = high ? h.periodHigh.get(weeks) : h.periodLow.get(weeks);
        if (lvl == null)
            return false;
        return high ? p.high > lvl : p.low < lvl;
    }

    /** 101: equities that touched their upper (H) or lower (L) circuit limit today; Price = the limit. */
    JsonArray circuitBreakers(Env e) {
        boolean upper = !e.s("TypeFlag").equalsIgnoreCase("L");
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Price p = s.price;
            boolean hit;
            synchronized (p) {
                hit = upper ? p.high >= s.upperCkt - s.tick / 2 : p.low <= s.lowerCkt + s.tick / 2;
            }
            if (!hit)
                continue;
            JsonObject o = new JsonObject();
            o.add("TouchLineMbp", server.envelope.broadcast(s));
            o.addProperty("SymbolName", s.symbol);
            o.addProperty("Price", num(upper ? s.upperCkt : s.lowerCkt, 2));
            rows.add(o);
        }
        sortByChange(rows, "TouchLineMbp", upper);
        return toArray(first(rows, count(e)));
    }

    // ---------------------------------------------------------------- 102, 115: pivot levels

    /** The zone the price is in: 3, 2, 1 above R3, R2, R1; -1..-3 below S1..S3; 0 between S1 and R1. */
    static int zone(Hist h, double ltp) {
        for (int k = 3; k >= 1; k--)
            if (ltp >= h.level(k))
                return k;
        for (int k = 3; k >= 1; k--)
            if (ltp <= h.level(-k))
                return -k;
        return 0;
    }

    /**
     * 102: TypeFlag R with DayLevelIndicator k: equities trading above Rk (and below the next
     * level); S: below Sk; P (or level 0): between S1 and R1 that crossed the pivot today.
     */
    JsonArray levelBreaches(Env e) {
        String type = e.s("TypeFlag").toUpperCase(Locale.ROOT);
        int k = e.i("DayLevelIndicator", 0);
        if (type.equals("P"))
            k = 0;
        int want = type.equals("S") ? -k : k;
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            Price p = s.price;
            double ltp, hi, lo;
            synchronized (p) {
                ltp = p.ltp;
                hi = p.high;
                lo = p.low;
            }
            int z = zone(h, ltp);
            if (z != want)
                continue;
            double pivot = h.level(0);
            if (want == 0 && !(lo <= pivot && pivot <= hi))
                continue;
            int sign = type.equals("S") ? -1 : 1;
            JsonObject o = new JsonObject();
            o.add("TouchLineMbp", server.envelope.broadcast(s));
            o.addProperty("SymbolName", s.symbol);
            o.addProperty("Time", timeOf(p.lastTradeTime));
            o.addProperty("Pivot", num(pivot, 2));
            for (int i = 1; i <= 3; i++)
                o.addProperty("Price" + i, num(h.level(sign * i), 2));
            String msg;
            if (want > 0)
                msg = "Trading above R" + want + " (" + Market.fmt(h.level(want), "0.00") + ")";
            else if (want < 0)
                msg = "Trading below S" + (-want) + " (" + Market.fmt(h.level(want), "0.00") + ")";
            else
                msg = (ltp >= pivot ? "Crossed above" : "Slipped below") + " the pivot (" + Market.fmt(pivot, "0.00") + ")";
            o.addProperty("Message", msg);
            rows.add(o);
        }
        sortByChange(rows, "TouchLineMbp", !type.equals("S"));
        return toArray(first(rows, count(e)));
    }

    /** 115: how many equities are in each zone (PivotCount: between S1 and R1, pivot crossed today). */
    JsonObject levelCounts(Env e) {
        int[] c = new int[7];
        int pivot = 0;
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            Price p = s.price;
            synchronized (p) {
                int z = zone(h, p.ltp);
                if (z == 0) {
                    if (p.low <= h.level(0) && h.level(0) <= p.high)
                        pivot++;
                } else {
                    c[z + 3]++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("R1Count", c[4]);
        o.addProperty("R2Count", c[5]);
        o.addProperty("R3Count", c[6]);
        o.addProperty("PivotCount", pivot);
        o.addProperty("S1Count", c[2]);
        o.addProperty("S2Count", c[1]);
        o.addProperty("S3Count", c[0]);
        return o;
    }

    // ---------------------------------------------------------------- 105-110: volume, OI, spreads

    /**
     * 105: futures of the request's exchange (underlying in SecIdxCode's members when given) with
     * open interest up since the open: TypeFlag 1 price up (long build-up), -1 price down (short).
     */
    JsonArray buildUp(Env e) {
        boolean longs = !e.s("TypeFlag").trim().equals("-1");
        int exch = e.i("Exch", 0) > 0 ? e.i("Exch", 0) : exchOfSeg(e.i("Seg", 1));
        int idx = e.i("SecIdxCode", -1);
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : market.scrips) {
            if (s.exchId() != exch || !s.isDerivative() || s.isOption() || s.segId() == Market.SEG_NSE_C)
                continue;
            if (idx > 0 && !underlyingIn(idx, s))
                continue;
            Price p = s.price;
            double pc;
            synchronized (p) {
                pc = p.pChange();
            }
            if (oiChange(s) <= 0 || (longs ? pc <= 0 : pc >= 0))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("BuildType", longs ? "Long Build Up" : "Short Build Up");
            o.addProperty("Exch", s.exch);
            o.addProperty("Ltp", num(p.ltp, 2));
            o.addProperty("OI", num(oiChangePct(s), 2));
            o.addProperty("PerChange", num(pc, 2));
            o.addProperty("Symbol", s.symbol + " " + Market.expiryText(s));
            o.addProperty("ScripId", Long.parseLong(s.secId));
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("OI").getAsDouble()));
        return toArray(first(rows, count(e)));
    }

    private boolean underlyingIn(int idx, Scrip d) {
        if (String.valueOf(idx).equals(d.underlyingId))
            return true;
        for (Scrip m : members(idx))
            if (m.secId.equals(d.underlyingId) || m.symbol.equalsIgnoreCase(d.symbol))
                return true;
        return false;
    }

    /** One row of the unusual / potential volume scans. */
    private JsonObject volumeRow(Scrip s, Hist h) {
        Price p = s.price;
        JsonObject o = new JsonObject();
        synchronized (p) {
            long a5 = h.avgVol5(), a22 = h.avgVol22;
            boolean up = p.ltp >= p.close;
            o.addProperty("Avg_Trade_Price", num(p.atp, 2));
            o.addProperty("Flag", up ? "H" : "L");
            o.addProperty("HLPrice", num(up ? p.high : p.low, 2));
            o.addProperty("Ltp", num(p.ltp, 2));
            o.addProperty("ScripId", Integer.parseInt(s.secId));
            o.addProperty("Symbol", s.symbol);
            o.addProperty("Time", timeOf(p.lastTradeTime));
            o.addProperty("Volume_Traded", p.volume);
            o.addProperty("Net_Price_Change", num(p.pChange(), 2));
            o.addProperty("AvgVol5", a5);
            o.addProperty("AvgVol22", a22);
            o.addProperty("PerAbvAgvVol5", num(a5 == 0 ? 0 : (p.volume - a5) * 100.0 / a5, 2));
            o.addProperty("PerAbvAgvVol22", num(a22 == 0 ? 0 : (p.volume - a22) * 100.0 / a22, 2));
        }
        return o;
    }

    /** 106: equities that traded more today than their 5-day (DayLevelIndicator 5) or 22-day average. */
    JsonArray unusualVolume(Env e) {
        int days = e.i("DayLevelIndicator", 5) == 22 ? 22 : 5;
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            long avg = days == 22 ? h.avgVol22 : h.avgVol5();
            if (s.price.volume <= avg)
                continue;
            rows.add(volumeRow(s, h));
        }
        String key = days == 22 ? "PerAbvAgvVol22" : "PerAbvAgvVol5";
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get(key).getAsDouble()));
        return toArray(first(rows, count(e)));
    }

    /**
     * 107: equities on their way to an unusual day: volume today above 75 % of the 5-day average
     * and the price 1 % or more away from the previous close. PerAbvAgvVol5 is a whole number.
     */
    JsonArray potentialVolume(Env e) {
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            Price p = s.price;
            long a5 = h.avgVol5();
            if (p.volume < a5 * 0.75 || Math.abs(p.pChange()) < 1.0)
                continue;
            JsonObject o = volumeRow(s, h);
            o.addProperty("PerAbvAgvVol5", Math.round(o.get("PerAbvAgvVol5").getAsDouble()));
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -Math.abs(o.get("Net_Price_Change").getAsDouble())));
        return toArray(first(rows, count(e)));
    }

    /** 108: equities whose open is the day's high (H: never traded above it) or low (L). */
    JsonArray openHighLow(Env e) {
        boolean high = !e.s("TypeFlag").equalsIgnoreCase("L");
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Price p = s.price;
            boolean hit;
            synchronized (p) {
                hit = high ? p.high <= p.open : p.low >= p.open;
            }
            if (!hit)
                continue;
            JsonObject o = new JsonObject();
            o.add("bcastdata", server.envelope.broadcast(s));
            o.addProperty("sSymbol", s.symbol);
            o.addProperty("OI", String.valueOf(p.oi));
            rows.add(o);
        }
        sortByChange(rows, "bcastdata", !high);
        return toArray(first(rows, count(e)));
    }

    /**
     * 109: calendar spreads of the NSE futures: DayLevelIndicator 1 near-next, 2 next-far,
     * 3 near-far. Spread = later contract - earlier contract; ICurSpread = the same at the
     * previous closes. TypeFlag L: the spread widened, S: it narrowed.
     */
    JsonArray spreadChanges(Env e) {
        int ind = e.i("DayLevelIndicator", 1);
        boolean widened = !e.s("TypeFlag").equalsIgnoreCase("S");
        int a = ind == 2 ? 1 : 0, b = ind == 1 ? 1 : 2;
        Map<String, List<Scrip>> byUnderlying = new LinkedHashMap<>();
        for (Scrip s : market.scrips)
            if (s.exchId() == Market.NSE && s.segId() == Market.SEG_NSE_D && s.isDerivative() && !s.isOption())
                byUnderlying.computeIfAbsent(s.underlyingId, k -> new ArrayList<>()).add(s);
        List<JsonObject> rows = new ArrayList<>();
        for (List<Scrip> futs : byUnderlying.values()) {
            futs.sort((x, y) -> x.expiry.compareTo(y.expiry));
            if (futs.size() <= b)
                continue;
            Scrip near = futs.get(a), far = futs.get(b);
            double cur = far.price.ltp - near.price.ltp, init = far.price.close - near.price.close;
            double chg = cur - init;
            if (widened ? chg <= 0 : chg >= 0)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("Change", num(chg, 2));
            o.addProperty("CurSpread", num(cur, 2));
            o.addProperty("ICurSpread", num(init, 2));
            o.addProperty("PerChange", num(init == 0 ? 0 : chg * 100.0 / Math.abs(init), 2));
            o.addProperty("ScripId", Long.parseLong(near.secId));
            o.addProperty("SymbolName", near.symbol + " " + shortExpiry(near) + "-" + shortExpiry(far));
            rows.add(o);
        }
        return toArray(rows);
    }

    static String shortExpiry(Scrip s) {
        return s.expiry.format(DateTimeFormatter.ofPattern("MMMyy", Locale.ENGLISH)).toUpperCase(Locale.ROOT);
    }

    /**
     * 110: equities whose price and volume both rose (TypeFlag 1) or whose price fell on rising
     * volume (-1) against three sessions ago: RS_PRICE_CHANGE_PER = ltp against the close three
     * sessions back, RS_VOL_CHANGE_PER = today's volume against the average of the last three.
     */
    JsonArray riseFall(Env e) {
        boolean rise = !e.s("TypeFlag").trim().equals("-1");
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : equities(e)) {
            Hist h = hist(s);
            if (h == null)
                continue;
            Price p = s.price;
            double pc3, vc3, ltp, pc;
            synchronized (p) {
                double base = h.close[3];
                long avg3 = (h.volume[0] + h.volume[1] + h.volume[2]) / 3;
                pc3 = base == 0 ? 0 : (p.ltp - base) * 100.0 / base;
                vc3 = avg3 == 0 ? 0 : (p.volume - avg3) * 100.0 / avg3;
                ltp = p.ltp;
                pc = p.pChange();
            }
            if (vc3 <= 0 || (rise ? pc3 <= 0 : pc3 >= 0))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("RS_SYMBOL", s.symbol);
            o.addProperty("RS_EXCH_ID", s.exch);
            o.addProperty("RS_PRICE_CHANGE_PER", num(pc3, 2));
            o.addProperty("RS_VOL_CHANGE_PER", num(vc3, 2));
            o.addProperty("RS_SECURITY_ID", Long.parseLong(s.secId));
            o.addProperty("LTP", num(ltp, 2));
            o.addProperty("PERCHNG", num(pc, 2));
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> (rise ? -1 : 1) * o.get("RS_PRICE_CHANGE_PER").getAsDouble()));
        return toArray(first(rows, count(e)));
    }

    // ---------------------------------------------------------------- 120, 121, 134: movers, overview

    /**
     * 120: top gainers (TypeFlag G) / losers (L) of the segment, by the day's change
     * (DayLevelIndicator 1) or the week's (2: against the close five sessions back, equities
     * only); 121: the most traded by volume. Derivative rows name "SYM|EXPIRY|STRIKE|TYPE|INST".
     */
    JsonArray movers(Env e) {
        int seg = e.i("Seg", Market.SEG_NSE_E);
        boolean weekly = e.code == 120 && e.i("DayLevelIndicator", 1) == 2;
        String flag = e.s("TypeFlag").toUpperCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : universe(e, seg)) {
            Price p = s.price;
            double pc;
            synchronized (p) {
                pc = p.pChange();
            }
            if (weekly) {
                Hist h = hist(s);
                if (h == null)
                    continue;
                pc = h.close[4] == 0 ? 0 : (p.ltp - h.close[4]) * 100.0 / h.close[4];
            }
            if (e.code == 120 && (flag.equals("L") ? pc >= 0 : pc <= 0))
                continue;
            JsonObject o = new JsonObject();
            o.add("bcastdata", server.envelope.broadcast(s));
            o.addProperty("sSymbol", moverSymbol(s));
            o.addProperty("Tper_change", num(pc, 2));
            rows.add(o);
        }
        if (e.code == 121)
            rows.sort(Comparator.comparingLong((JsonObject o) -> -o.getAsJsonObject("bcastdata").get("iVolTradedToday").getAsLong()));
        else
            rows.sort(Comparator.comparingDouble((JsonObject o) -> (flag.equals("L") ? 1 : -1) * o.get("Tper_change").getAsDouble()));
        return toArray(first(rows, count(e)));
    }

    static String moverSymbol(Scrip s) {
        if (!s.isDerivative())
            return s.symbol;
        String strike = s.isOption() ? Market.fmt(s.strike, "0.####") : "0";
        return s.symbol + "|" + Market.expiryText(s) + "|" + strike + "|" + (s.isOption() ? s.optType : "XX") + "|" + s.inst;
    }

    /**
     * 134: one row per index and sector group of the exchange (Exch 1 NSE, 2 BSE) with members:
     * advances, declines, unchanged, the index's change (the members' average where the index
     * has no value), market cap (Rs crore, shares from data/fundamentals.json) and volume; first
     * an "All" row for the whole exchange, which the app leaves out.
     */
    JsonArray overview(Env e) {
        int exch = e.i("Exch", 0) > 0 ? e.i("Exch", 0) : exchOfSeg(e.i("Seg", 1));
        String exchName = exch == Market.BSE ? "BSE" : exch == Market.MCX ? "MCX" : exch == Market.NCDEX ? "NCDEX" : "NSE";
        JsonArray a = new JsonArray();
        List<Scrip> all = new ArrayList<>();
        for (Scrip s : market.scrips)
            if (!s.isDerivative() && s.exch.equals(exchName))
                all.add(s);
        a.add(overviewRow("All", all, null));
        for (JsonElement m : store.mstData().get(3).getAsJsonArray()) {
            JsonObject o = m.getAsJsonObject();
            if (!Store.str(o, "ExchId").equalsIgnoreCase(exchName) || Store.str(o, "Type").equals("C"))
                continue;
            int id = o.get("IndexSecId").getAsInt();
            List<Scrip> mem = members(id);
            if (mem.isEmpty())
                continue;
            a.add(overviewRow(Store.str(o, "Name"), mem, market.indices.get(id)));
        }
        return a;
    }

    private JsonObject overviewRow(String name, List<Scrip> mem, Index ix) {
        int adv = 0, dec = 0, net = 0;
        double mcap = 0, sumPc = 0;
        long vol = 0;
        for (Scrip s : mem) {
            Price p = s.price;
            synchronized (p) {
                if (p.ltp > p.close)
                    adv++;
                else if (p.ltp < p.close)
                    dec++;
                else
                    net++;
                sumPc += p.pChange();
                vol += p.volume;
                mcap += p.ltp * fundamentals.shares(s) / 1e7;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("PChng", num(ix != null ? ix.price.pChange() : (mem.isEmpty() ? 0 : sumPc / mem.size()), 2));
        o.addProperty("MCap", num(mcap, 2));
        o.addProperty("Adv", adv);
        o.addProperty("Dec", dec);
        o.addProperty("Net", net);
        o.addProperty("TVol", vol);
        return o;
    }

    // ---------------------------------------------------------------- 122-124: end of day

    /** 122: the corporate actions of data/eod.json with their dates (dd-MMM-yyyy) from today. */
    JsonArray corporateActions() {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement x : eod.getAsJsonArray("corporateActions")) {
            JsonObject c = x.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("Symbol", Store.str(c, "symbol"));
            o.addProperty("Purpose", Store.str(c, "purpose"));
            o.addProperty("Recorded_Date", tradingDay(c.get("recordDays").getAsInt()).format(f));
            o.addProperty("Exp_Date", tradingDay(c.get("exDays").getAsInt()).format(f));
            o.addProperty("days", c.get("exDays").getAsInt());
            rows.add(o);
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("days").getAsInt()));
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            o.remove("days");
            a.add(o);
        }
        return a;
    }

    /** 123 bulk / 124 block deals: the deals of data/eod.json, priced from the scrip's previous close. */
    JsonArray deals(String which) {
        JsonArray a = new JsonArray();
        for (JsonElement x : eod.getAsJsonArray(which)) {
            JsonObject d = x.getAsJsonObject();
            Scrip s = null;
            for (Scrip c : market.scrips)
                if (!c.isDerivative() && c.exch.equalsIgnoreCase(Store.str(d, "exch")) && c.symbol.equalsIgnoreCase(Store.str(d, "symbol")))
                    s = c;
            if (s == null)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("Exch", s.exch);
            o.addProperty("Symbol", s.symbol);
            o.addProperty("Client_Name", Store.str(d, "client"));
            o.addProperty("Buy_Sell", Store.str(d, "side"));
            o.addProperty("Quantity", String.valueOf(d.get("qty").getAsLong()));
            o.addProperty("TradedPrice", Market.fmt(Market.round(s.price.close * d.get("price").getAsDouble(), s.tick), "0.00"));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- 208, 209: one scrip

    /**
     * 208: the scan flags of one equity (SecIdxCode): CF circuit H/L/N; _52, _3M, _1M, _2W, _1W,
     * Day: H/L/N as the period high/low was broken today (Day: trading at the day's high/low);
     * RnS: the R/S level passed (0-3); PF 1 when the price moved 1 % or more on volume above the
     * 5-day average; UF 5 / 22 when today's volume beat the 5-day / 22-day average, else 0.
     */
    JsonObject scanFlags(Env e) {
        Scrip s = market.find(e.i("Exch", 1), e.i("Seg", 1), e.s("SecIdxCode"));
        JsonObject o = new JsonObject();
        Hist h = hist(s);
        if (s == null || h == null)
            return o;
        Price p = s.price;
        synchronized (p) {
            o.addProperty("PerChng", num(p.pChange(), 2));
            o.addProperty("CF", p.high >= s.upperCkt - s.tick / 2 ? "H" : p.low <= s.lowerCkt + s.tick / 2 ? "L" : "N");
            o.addProperty("_52", hln(h, p, 52));
            o.addProperty("_3M", hln(h, p, 13));
            o.addProperty("_1M", hln(h, p, 4));
            o.addProperty("_2W", hln(h, p, 2));
            o.addProperty("_1W", hln(h, p, 1));
            o.addProperty("Day", hln(h, p, 0));
            o.addProperty("RnS", Math.abs(zone(h, p.ltp)));
            long a5 = h.avgVol5();
            o.addProperty("PF", p.volume > a5 && Math.abs(p.pChange()) >= 1.0 ? "1" : "0");
            o.addProperty("UF", p.volume > a5 ? "5" : p.volume > h.avgVol22 ? "22" : "0");
        }
        return o;
    }

    private static String hln(Hist h, Price p, int weeks) {
        return broke(h, p, weeks, true) ? "H" : broke(h, p, weeks, false) ? "L" : "N";
    }

    /**
     * 209: the last five sessions of an equity (UnderlyingSId; a derivative's request names its
     * underlying): Dt dd/MM/yyyy, Vol, Del (delivered shares), PerChng (delivery %), Price (close).
     */
    JsonArray delivery(Env e) {
        JsonArray a = new JsonArray();
        String id = e.s("UnderlyingSId");
        Scrip s = market.find(e.i("Exch", 1), e.i("Seg", 1), id);
        if (s == null || s.isDerivative())
            s = market.find(Market.NSE, Market.SEG_NSE_E, id);
        Hist h = hist(s);
        if (h == null)
            return a;
        List<LocalDate> days = previousSessions(5);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        for (int i = 4; i >= 0; i--) {
            JsonObject o = new JsonObject();
            o.addProperty("Dt", days.get(i).format(f));
            o.addProperty("Vol", String.valueOf(h.volume[i]));
            o.addProperty("Del", String.valueOf(Math.round(h.volume[i] * h.delivery[i] / 100.0)));
            o.addProperty("PerChng", num(h.delivery[i], 2));
            o.addProperty("Price", num(h.close[i], 2));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- trading API

    static final String[] ORDER_EXCHANGES = {"NSE", "BSE", "NFO", "CDS", "MCX", "NCDEX"};

    private static boolean knownExchange(String x) {
        for (String k : ORDER_EXCHANGES)
            if (k.equalsIgnoreCase(x))
                return true;
        return false;
    }

    /**
     * MarketStatus {Exchange}: the sessions of the exchange as the clock and the trading hours
     * (Market.status) make them: normal market, pre-open, after-market orders.
     */
    JsonObject marketStatus(StandIn.Req req) {
        Omne.Call c = server.omne.session(req, null);
        if (c.error != null)
            return Omne.notOk(c.error);
        String x = c.s("Exchange").trim();
        if (!knownExchange(x))
            return Omne.notOk("Invalid Exchange");
        String st = market.status();
        JsonArray a = new JsonArray();
        a.add(mode("Normal Market", st.equals("1") ? "Open" : "Closed"));
        if (!x.equalsIgnoreCase("MCX") && !x.equalsIgnoreCase("NCDEX") && !x.equalsIgnoreCase("CDS"))
            a.add(mode("Pre Open", st.equals("0") ? "Open" : "Closed"));
        a.add(mode("After Market Order", st.equals("1") ? "Closed" : "Open"));
        JsonObject o = Omne.ok();
        o.add("Marketstaus", a);
        return o;
    }

    private static JsonObject mode(String mode, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("MarketMode", mode);
        o.addProperty("MktStatus", status);
        return o;
    }

    /**
     * ExchangeMessage {Exch}: the exchange's messages of data/eod.json, newest first, as
     * "dd-MMM-yyyy HH:mm:ss::EXCH::text" joined by the two characters "/n"; "No Data" when none.
     */
    JsonObject exchangeMessage(StandIn.Req req) {
        Omne.Call c = server.omne.session(req, null);
        if (c.error != null)
            return Omne.notOk(c.error);
        String x = c.s("Exch").trim().toUpperCase(Locale.ROOT);
        if (!knownExchange(x))
            return Omne.notOk("Invalid Exchange");
        JsonObject all = eod.getAsJsonObject("exchangeMessages");
        List<JsonObject> msgs = new ArrayList<>();
        if (all.has(x))
            for (JsonElement m : all.getAsJsonArray(x))
                msgs.add(m.getAsJsonObject());
        msgs.sort(Comparator.comparingInt((JsonObject m) -> m.get("minutes").getAsInt()));
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        StringBuilder sb = new StringBuilder();
        for (JsonObject m : msgs) {
            if (sb.length() > 0)
                sb.append("/n");
            sb.append(f.format(new Date(System.currentTimeMillis() - m.get("minutes").getAsLong() * 60000L)))
                    .append("::").append(x).append("::").append(Store.str(m, "text"));
        }
        JsonObject o = Omne.ok();
        o.addProperty("Exchmsg", sb.length() == 0 ? "No Data" : sb.toString());
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Sorts rows by the % change of their touchline object (largest first when desc). */
    private static void sortByChange(List<JsonObject> rows, String tl, boolean desc) {
        rows.sort(Comparator.comparingDouble((JsonObject o) -> {
            JsonObject b = o.getAsJsonObject(tl);
            double pc = b.get("fPer_Chng").getAsDouble();
            return desc ? -pc : pc;
        }));
    }

    static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows)
            a.add(o);
        return a;
    }
}
