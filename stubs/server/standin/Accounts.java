/*
 * Stand-in for the broker's servers (not part of the app): the trading state of each client.
 * Seeded from stubs/server/standin/data/trading.json (watchlists, DP and MTF holdings, carried
 * forward positions, funds of the day), then changed by the trading API (Trading): watchlists
 * are created, filled and emptied; orders enter the order book and fill against the moving
 * prices of Market; fills make trades, positions and, for delivery products, holdings; the
 * ledger of transactions (past buys of the holdings and carried positions, and every fill of the
 * day) feeds the portfolio host (Portfolio). Margins and limits are computed from that state.
 *
 * Quantities are kept as the app sends them: shares or units for NSE/BSE/NFO, lots for CDS, and
 * for MCX/NCDEX lots when the client's lot weight (SetLotWeight) says "Lots", else units.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Market.Scrip;

public class Accounts {

    static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");

    /** Statuses as the app compares them (lower case). */
    public static final String OPEN = "open", OPEN_PENDING = "open pending", TRIGGER_PENDING = "trigger pending",
            MODIFY_PENDING = "modify pending", COMPLETE = "complete", REJECTED = "rejected", CANCELLED = "cancelled",
            AMO = "after market order req received";

    /** One scrip in a watchlist. */
    public static class WatchEntry {
        public final Scrip scrip;

        WatchEntry(Scrip scrip) {
            this.scrip = scrip;
        }
    }

    /** One step of an order's life, as OrderHistory reports it. */
    public static class Event {
        public String status, time, priceType;
        public long qty;
        public double price, trigger;
        public long discQty;
        public String validity;
    }

    public static class Order {
        public String ordNo, exchOrdNo = "", uid, product, side, priceType, validity, gtdDate = "", status,
                rejReason = "", parentNo = "", legRole = "", requestId = "1", placed, updated, mktPro = "NA", source = "";
        public boolean amo;
        public Scrip scrip;
        public long qty, discQty, filledQty;
        public double price, trigger, avgPrice;
        /** Bracket order: target and stop-loss distances (absolute), trailing step (absolute, 0 = none). */
        public double boTarget, boStop, boTrail;
        /** The best price seen since a trailing stop was armed. */
        public double trailRef;
        /** Evaluated at least once by the matcher (a limit order met on entry takes the best price). */
        public boolean seen;
        public final List<Event> history = new ArrayList<>();

        public boolean working() {
            return status.equals(OPEN) || status.equals(OPEN_PENDING) || status.equals(TRIGGER_PENDING)
                    || status.equals(MODIFY_PENDING) || status.equals(AMO);
        }

        public boolean isBuy() {
            return side.equals("B");
        }

        public long pending() {
            return qty - filledQty;
        }
    }

    public static class Trade {
        public String fillId, ordNo, exchOrdNo, product, side, date, time;
        public Scrip scrip;
        public long qty;
        public double price;
    }

    /** A net position of one scrip and product: the day's fills and the carried-forward part. */
    public static class Position {
        public final Scrip scrip;
        public String product;
        public long dayBuyQty, daySellQty, cfBuyQty, cfSellQty;
        public double dayBuyAmt, daySellAmt, cfBuyAmt, cfSellAmt;

        Position(Scrip scrip, String product) {
            this.scrip = scrip;
            this.product = product;
        }

        public long buyQty() {
            return dayBuyQty + cfBuyQty;
        }

        public long sellQty() {
            return daySellQty + cfSellQty;
        }

        public long net() {
            return buyQty() - sellQty();
        }

        public double buyAvg() {
            return buyQty() == 0 ? 0 : (dayBuyAmt + cfBuyAmt) / buyQty();
        }

        public double sellAvg() {
            return sellQty() == 0 ? 0 : (daySellAmt + cfSellAmt) / sellQty();
        }
    }

    /** Shares of one ISIN in the DP (or held under MTF). */
    public static class Holding {
        public final String isin;
        public final boolean mtf;
        public Scrip nse, bse;
        public long dpQty, t1Qty, usedQty, pledged;
        public double avg;
        public String colType = "";

        Holding(String isin, boolean mtf) {
            this.isin = isin;
            this.mtf = mtf;
        }

        /** Shares still held: settled plus bought today, less sold today. */
        public long holdQty() {
            return dpQty + t1Qty - usedQty;
        }

        public long sellable() {
            return Math.max(0, holdQty() - pledged);
        }

        /** Pledged shares still held (HUqty): the client may sell them too, besides sellable(). */
        public long huQty() {
            return Math.min(pledged, Math.max(0, holdQty()));
        }

        public Scrip scrip() {
            return nse != null ? nse : bse;
        }
    }

    /** One line of the ledger of transactions (the portfolio host's report). */
    public static class Txn {
        public LocalDate date;
        public Scrip scrip;
        public String side, product;
        public long qty;
        public double price;
    }

    public static class Account {
        public final Store.User user;
        public final Map<String, List<WatchEntry>> watchlists = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Trade> trades = new ArrayList<>();
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final Map<String, Holding> holdings = new LinkedHashMap<>();
        public final List<Txn> ledger = new ArrayList<>();
        public double payin, payout, adhoc, notional;

        Account(Store.User user) {
            this.user = user;
        }

        public Order order(String ordNo) {
            for (Order o : orders)
                if (o.ordNo.equals(ordNo == null ? "" : ordNo.trim()))
                    return o;
            return null;
        }

        public List<String> watchlistNames() {
            return new ArrayList<>(watchlists.keySet());
        }

        /** The watchlist of this name (any case), null when none. */
        public String watchlistName(String name) {
            for (String n : watchlists.keySet())
                if (n.equalsIgnoreCase(name == null ? "" : name.trim()))
                    return n;
            return null;
        }

        public Position position(Scrip s, String product) {
            return positions.computeIfAbsent(s.key() + "|" + product, k -> new Position(s, product));
        }

        public Holding holding(String isin, boolean mtf) {
            return holdings.get((mtf ? "MTF|" : "") + isin);
        }

        public Collection<Holding> holdingList(boolean mtf) {
            List<Holding> l = new ArrayList<>();
            for (Holding h : holdings.values())
                if (h.mtf == mtf)
                    l.add(h);
            return l;
        }

        /** True when MCX/NCDEX quantities of this client are in lots (SetLotWeight). */
        public boolean inLots(Scrip s) {
            return user.lotWeight.toUpperCase(Locale.ROOT).contains(s.exch.toUpperCase(Locale.ROOT) + "|LOTS");
        }
    }

    private final Store store;
    private final Market market;
    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private long orderSeq, fillSeq;

    public Accounts(Store store, Market market) {
        this.store = store;
        this.market = market;
        this.data = Store.readJson("trading.json").getAsJsonObject();
    }

    // ---------------------------------------------------------------- accounts

    /** The account of a client, made (and seeded from trading.json) on first use; null for an unknown uid. */
    public synchronized Account account(String uid) {
        Store.User u = store.user(uid);
        if (u == null)
            return null;
        Account a = accounts.get(u.uid);
        if (a == null) {
            a = new Account(u);
            seed(a);
            accounts.put(u.uid, a);
        }
        return a;
    }

    public synchronized List<Account> all() {
        return new ArrayList<>(accounts.values());
    }

    private void seed(Account a) {
        JsonObject all = data.getAsJsonObject("accounts");
        if (!all.has(a.user.uid))
            return;
        JsonObject o = all.getAsJsonObject(a.user.uid);
        if (o.has("watchlists")) {
            JsonObject w = o.getAsJsonObject("watchlists");
            for (String name : w.keySet()) {
                List<WatchEntry> l = new ArrayList<>();
                for (JsonElement e : w.getAsJsonArray(name)) {
                    Scrip s = scripOf(e.getAsString());
                    if (s != null)
                        l.add(new WatchEntry(s));
                }
                a.watchlists.put(name, l);
            }
        }
        seedHoldings(a, o, "holdings", false);
        seedHoldings(a, o, "mtfHoldings", true);
        if (o.has("positions")) {
            for (JsonElement e : o.getAsJsonArray("positions")) {
                JsonObject p = e.getAsJsonObject();
                Scrip s = scripOf(Store.str(p, "entry"));
                if (s == null)
                    continue;
                long qty = p.get("qty").getAsLong();
                double avg = p.get("avg").getAsDouble();
                Position pos = a.position(s, Store.str(p, "product"));
                if (qty > 0) {
                    pos.cfBuyQty += qty;
                    pos.cfBuyAmt += qty * avg;
                } else {
                    pos.cfSellQty += -qty;
                    pos.cfSellAmt += -qty * avg;
                }
                a.ledger.add(txn(s, qty > 0 ? "B" : "S", pos.product, Math.abs(qty), avg, daysAgo(p)));
            }
        }
        if (o.has("funds")) {
            JsonObject f = o.getAsJsonObject("funds");
            a.payin = num(f, "payin");
            a.payout = num(f, "payout");
            a.adhoc = num(f, "adhoc");
            a.notional = num(f, "notional");
        }
    }

    private void seedHoldings(Account a, JsonObject o, String key, boolean mtf) {
        if (!o.has(key))
            return;
        for (JsonElement e : o.getAsJsonArray(key)) {
            JsonObject h = e.getAsJsonObject();
            Holding hd = newHolding(a, Store.str(h, "isin"), mtf);
            if (hd == null)
                continue;
            hd.dpQty = h.get("qty").getAsLong();
            hd.avg = h.get("avg").getAsDouble();
            hd.pledged = h.has("pledged") ? h.get("pledged").getAsLong() : 0;
            hd.colType = Store.str(h, "coltype");
            a.ledger.add(txn(hd.scrip(), "B", mtf ? "MTF" : "CNC", hd.dpQty, hd.avg, daysAgo(h)));
        }
    }

    /** A holding of this ISIN for the account, with its NSE and BSE listings; null when the ISIN is unknown. */
    Holding newHolding(Account a, String isin, boolean mtf) {
        Holding h = a.holding(isin, mtf);
        if (h != null)
            return h;
        h = new Holding(isin, mtf);
        for (Scrip s : market.byIsin(isin)) {
            if (s.exch.equals("NSE") && s.seg.equals("E"))
                h.nse = s;
            else if (s.exch.equals("BSE"))
                h.bse = s;
        }
        if (h.scrip() == null)
            return null;
        a.holdings.put((mtf ? "MTF|" : "") + isin, h);
        return h;
    }

    private static LocalDate daysAgo(JsonObject o) {
        return today().minusDays(o.has("daysAgo") ? o.get("daysAgo").getAsLong() : 1);
    }

    static Txn txn(Scrip s, String side, String product, long qty, double price, LocalDate date) {
        Txn t = new Txn();
        t.scrip = s;
        t.side = side;
        t.product = product;
        t.qty = qty;
        t.price = price;
        t.date = date;
        return t;
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    // ---------------------------------------------------------------- scrips of the trading API

    /** "EXCH|token" (or "NCDEX|tradingSymbol") as the watchlists and the order entry name a scrip. */
    public Scrip scripOf(String entry) {
        if (entry == null)
            return null;
        String[] p = entry.trim().split("\\|");
        if (p.length != 2)
            return null;
        return scripOf(p[0], p[1]);
    }

    /**
     * A scrip by trading exchange (NSE, BSE, NFO, CDS, MCX, NCDEX, also BFO) and token or trading
     * symbol. An exchange that names the whole house (NSE for an NFO or CDS token, as the app
     * sends when it deletes a derivative from a watchlist) finds the token in any of its segments.
     */
    public Scrip scripOf(String exch, String tokenOrSym) {
        if (exch == null || tokenOrSym == null || tokenOrSym.trim().isEmpty())
            return null;
        Scrip s = market.findByTradeExch(exch.trim(), tokenOrSym.trim());
        if (s != null)
            return s;
        int id = Market.exchId(exch.trim());
        if (id < 0)
            return null;
        s = market.find(id, 0, tokenOrSym.trim());
        return s != null ? s : market.byTradeSym(id, tokenOrSym.trim());
    }

    // ---------------------------------------------------------------- numbers

    public JsonObject config() {
        return data;
    }

    public double margin(String key) {
        return data.getAsJsonObject("margins").get(key).getAsDouble();
    }

    public double charge(String key) {
        return data.getAsJsonObject("charges").get(key).getAsDouble();
    }

    public double coverPercent(Scrip s) {
        JsonObject c = data.getAsJsonObject("cover");
        return c.has(s.inst) ? c.get(s.inst).getAsDouble() : 3.0;
    }

    public int maxWatchlists() {
        return data.get("maxWatchlists").getAsInt();
    }

    public int maxWatchScrips() {
        return data.get("maxWatchScrips").getAsInt();
    }

    /** Rupees per unit of quantity per rupee of price: 1000 for currency lots, the contract multiplier (times the lot in lot mode) for commodities. */
    public static double valueFactor(Account a, Scrip s) {
        if (s.seg.equals("C"))
            return 1000;
        if (s.seg.equals("M"))
            return s.multiplier * (a.inLots(s) ? s.lot : 1);
        return 1;
    }

    /** The step a quantity must be a multiple of: the lot, or 1 when the quantity is already in lots. */
    public static long qtyStep(Account a, Scrip s) {
        if (s.seg.equals("C") || (s.seg.equals("M") && a.inLots(s)))
            return 1;
        return Math.max(1, s.lot);
    }

    /** Maximum order size in lots (SecurityInfo's MaxOrderSize); larger orders are refused. */
    public static long maxOrderLots(Scrip s) {
        if (s.seg.equals("E"))
            return 100000;
        if (s.seg.equals("M"))
            return 200;
        return 100;
    }

    /**
     * The margin rate of a product on a scrip for an order or position of that side: the share of
     * the traded value that is blocked. Long options pay their premium in full.
     */
    public double marginRate(Scrip s, String product, boolean buy) {
        String p = product.toUpperCase(Locale.ROOT);
        if (p.equals("CO") || p.equals("BO"))
            return margin(p);
        if (s.seg.equals("E")) {
            if (p.equals("MIS"))
                return margin("MIS_EQUITY");
            if (p.equals("MTF"))
                return buy ? margin("MTF") : 0;
            return buy ? margin("CNC") : 0;
        }
        double rate;
        if (s.isOption())
            rate = buy ? 1.0 : (s.seg.equals("C") ? margin("CURRENCY") : margin("OPT_SELL"));
        else if (s.seg.equals("C"))
            rate = margin("CURRENCY");
        else if (s.exch.equals("MCX"))
            rate = margin("MCX");
        else if (s.exch.equals("NCDEX"))
            rate = margin("NCDEX");
        else
            rate = margin("FUT");
        if (p.equals("MIS") && !(s.isOption() && buy))
            rate *= margin("MIS_FACTOR");
        return rate;
    }

    /** The value the margin of an option seller is taken on: the strike (a short option risks the underlying). */
    static double marginPrice(Scrip s, boolean buy, double price) {
        return s.isOption() && !buy ? Math.max(price, s.strike) : price;
    }

    // ---------------------------------------------------------------- ids and times

    public synchronized String nextOrderNo() {
        orderSeq++;
        return today().format(DateTimeFormatter.ofPattern("yyMMdd", Locale.ENGLISH)) + String.format(Locale.ROOT, "%09d", orderSeq);
    }

    public synchronized String nextFillId() {
        return String.valueOf(++fillSeq);
    }

    public static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    public static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    /** "17-Dec-2026 10:15:02", the order book's times. */
    public static String stamp() {
        return now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH));
    }
}
