/*
 * Stand-in for the broker's servers (not part of the app): the trading endpoints of the trading
 * API "omne" (form posts of jKey/jData, answered by Omne's session keys; see Omne). Every call
 * needs a logged-in session and acts on the account of its user (Accounts).
 *
 * Watchlists: MWList {uid} -> values (JSON array text of names) or Not_Ok "no_marketwatch";
 * MarketWatch {uid, MWname} -> values (JSON array text of rows with the live price);
 * AddMultiScripsToMW {uid, MWname, mWString "EXCH|id#EXCH|id"} creates the list when new and
 * adds the scrips; AddScripsToMW {uid, MWname, Exchange, Symbol} adds one; DeleteMW {uid, MWName};
 * DeleteMultiMWScrips {uid, MWname, mWString}.
 *
 * Orders: PlaceOrder {exch, TokenNo, Tsym, Ttranstype B/S, prctyp L/MKT/SL/SL-M (or LIMIT/MARKET),
 * qty, discqty, Price, TrigPrice, Pcode, Ret, DateDays, AMO, MktPro} -> NOrdNo;
 * user/bo/placeorder {exch, TokenNo, Ttranstype, qty, Price, prctyp, SqrOffvalue, SLvalue,
 * SqrOffAbsOrticks/SLAbsOrticks, trailingSL, tSLticks} -> NOrdNo; ModifyOrder {Nstordno, Prctype,
 * Price, Qty, Dscqty, Trgprc, Validity, DateDays}; CancelOrder {NestOrd}; ExecuteExitOrder
 * {NestOrd, s_sImOrderNumb} (cover order) and user/bo/exitorder {nestordernumber, SyomOrderId}.
 * An order is refused (Not_Ok, nothing booked) when the request itself is wrong (unknown scrip,
 * side, price type, product, validity or quantity); it is booked and rejected (status
 * "rejected" with RejReason, as the exchange or risk check would) when a rule of the market or
 * the account fails: lot multiple, maximum size, tick, circuit band, trigger side, cover range,
 * holdings for a delivery sell, margin, closed market without AMO. Working orders are matched
 * against Market's prices at once and then twice a second: a market order fills at the best
 * bid/ask, a limit order met on entry fills at the best price and later at its own price when
 * the last price crosses it, a stop-loss order waits ("trigger pending") until the last price
 * reaches its trigger; IOC orders not filled at once are cancelled; AMO orders wait for the
 * market to open. Cover orders book a stop-loss leg when the entry fills; bracket orders a target
 * and a stop-loss leg (one cancels the other; a trailing stop follows the price).
 *
 * Books: OrderBook, TradeBook, OrderHistory {NOrdNo}, PositionBook, PartialPositionconvertion,
 * Holding {Pcode CNC|MTF}, Limits {product ""|MTF}, SecurityInfo {Exchange, SrchFor},
 * LTPCoverpercentage {Exchange, Symbol, Transtype}. Book endpoints answer JSON arrays whose
 * every element carries stat; an empty book is one Not_Ok element.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.Accounts.Account;
import standin.Accounts.Event;
import standin.Accounts.Holding;
import standin.Accounts.Order;
import standin.Accounts.Position;
import standin.Accounts.Trade;
import standin.Accounts.WatchEntry;
import standin.Market.Price;
import standin.Market.Scrip;

public class Trading {

    private final StandIn server;
    private final Store store;
    private final Market market;
    private final Accounts accounts;
    private ScheduledExecutorService matcher;

    Trading(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
        this.accounts = server.accounts;
        matcher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-matcher");
            t.setDaemon(true);
            return t;
        });
        matcher.scheduleAtFixedRate(() -> {
            try {
                matchAll();
            } catch (Throwable t) {
                System.err.println("stand-in matcher: " + t);
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    void close() {
        if (matcher != null)
            matcher.shutdownNow();
        matcher = null;
    }

    /** Answers a trading endpoint of the omne API; null when ep is none of them. */
    StandIn.Reply handle(String ep, StandIn.Req req) {
        switch (ep) {
            case "MWList":
                return obj(req, this::mwList);
            case "MarketWatch":
                return obj(req, this::marketWatch);
            case "AddMultiScripsToMW":
                return obj(req, this::addScrips);
            case "AddScripsToMW":
                return obj(req, this::addScripOld);
            case "DeleteMW":
                return obj(req, this::deleteWatchlist);
            case "DeleteMultiMWScrips":
                return obj(req, this::deleteScrips);
            case "SecurityInfo":
                return obj(req, this::securityInfo);
            case "LTPCoverpercentage":
                return obj(req, this::ltpCover);
            case "PlaceOrder":
                return obj(req, this::placeOrder);
            case "user/bo/placeorder":
                return obj(req, this::placeBracketOrder);
            case "ModifyOrder":
                return obj(req, this::modifyOrder);
            case "CancelOrder":
                return obj(req, this::cancelOrder);
            case "ExecuteExitOrder":
                return obj(req, (c, a) -> exitOrder(a, c.s("NestOrd"), c.s("s_sImOrderNumb")));
            case "user/bo/exitorder":
                return obj(req, (c, a) -> exitOrder(a, c.s("nestordernumber"), c.s("SyomOrderId")));
            case "OrderBook":
                return arr(req, this::orderBook);
            case "TradeBook":
                return arr(req, this::tradeBook);
            case "OrderHistory":
                return arr(req, this::orderHistory);
            case "PositionBook":
                return arr(req, this::positionBook);
            case "PartialPositionconvertion":
                return obj(req, this::convertPosition);
            case "Holding":
                return obj(req, this::holdings);
            case "Limits":
                return obj(req, this::limits);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- plumbing

    interface ObjCall {
        JsonObject run(Omne.Call c, Account a);
    }

    interface ArrCall {
        JsonArray run(Omne.Call c, Account a);
    }

    /** The session of the call: jKey must be a logged-in session key and a uid in jData its user. */
    private Omne.Call open(StandIn.Req req) {
        Omne.Call c = server.omne.session(req, "uid");
        if (c.error == null && accounts.account(c.key.uid) == null)
            c.error = Omne.SESSION_EXPIRED;
        return c;
    }

    private StandIn.Reply obj(StandIn.Req req, ObjCall call) {
        Omne.Call c = open(req);
        if (c.error != null) {
            JsonObject o = Omne.notOk(c.error);
            o.addProperty("emsg", c.error);
            return StandIn.Reply.json(o);
        }
        Account a = accounts.account(c.key.uid);
        synchronized (a) {
            match(a);
            JsonObject r = call.run(c, a);
            if (r.has("Emsg") && !r.has("emsg"))
                r.addProperty("emsg", r.get("Emsg").getAsString());
            return StandIn.Reply.json(r);
        }
    }

    private StandIn.Reply arr(StandIn.Req req, ArrCall call) {
        Omne.Call c = open(req);
        if (c.error != null)
            return StandIn.Reply.json(notOkArray(c.error));
        Account a = accounts.account(c.key.uid);
        synchronized (a) {
            match(a);
            JsonArray r = call.run(c, a);
            return StandIn.Reply.json(r.size() == 0 ? notOkArray("No Data") : r);
        }
    }

    static JsonArray notOkArray(String emsg) {
        JsonArray a = new JsonArray();
        a.add(Omne.notOk(emsg));
        return a;
    }

    static JsonObject result(String result) {
        JsonObject o = Omne.ok();
        o.addProperty("Result", result);
        return o;
    }

    static String amt(double v) {
        double r = Math.round(v * 100) / 100.0;
        return Market.fmt(r == 0 ? 0 : r, "0.00");
    }

    static double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static long parseQty(String s) {
        try {
            return Long.parseLong(s.trim().replace(",", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    /** The exchange segment code of the order and position books: nse_cm, nse_fo, cde_fo, bse_cm, mcx_fo, ncx_fo. */
    static String exseg(Scrip s) {
        switch (s.tradeExch()) {
            case "NFO":
                return "nse_fo";
            case "CDS":
                return "cde_fo";
            case "BSE":
                return "bse_cm";
            case "MCX":
                return "mcx_fo";
            case "NCDEX":
                return "ncx_fo";
            default:
                return "nse_cm";
        }
    }

    /** Numerators and denominators of the price and quantity ratio (MCX, NCDEX contract multiplier; 1000 for currency). */
    static void addRatios(JsonObject o, Scrip s) {
        long gen = s.seg.equals("M") ? s.multiplier : s.seg.equals("C") ? 1000 : 1;
        o.addProperty("GeneralNumerator", String.valueOf(gen));
        o.addProperty("GeneralDenomenator", "1");
        o.addProperty("PriceNumerator", "1");
        o.addProperty("PriceDenomenator", "1");
    }

    static boolean onTick(double price, double tick) {
        double n = price / tick;
        return Math.abs(n - Math.rint(n)) < 1e-6;
    }

    // ---------------------------------------------------------------- watchlists

    JsonObject mwList(Omne.Call c, Account a) {
        if (a.watchlists.isEmpty())
            return Omne.notOk("no_marketwatch");
        JsonArray names = new JsonArray();
        for (String n : a.watchlists.keySet())
            names.add(n);
        JsonObject o = Omne.ok();
        o.addProperty("values", names.toString());
        return o;
    }

    JsonObject marketWatch(Omne.Call c, Account a) {
        String name = a.watchlistName(c.s("MWname"));
        if (name == null)
            return Omne.notOk("Not able to retrieve MarketWatch");
        List<WatchEntry> list = a.watchlists.get(name);
        JsonObject o = Omne.ok();
        if (list.isEmpty()) {
            o.addProperty("values", "No market watch scrips in " + name);
            return o;
        }
        JsonArray rows = new JsonArray();
        for (WatchEntry e : list) {
            Scrip s = e.scrip;
            Price p = s.price;
            JsonObject r = new JsonObject();
            synchronized (p) {
                r.addProperty("Exchange", s.tradeExch());
                r.addProperty("TradSym", s.tradeSym);
                r.addProperty("token", s.secId);
                r.addProperty("SymbolName", s.name);
                r.addProperty("Instrument", s.inst);
                r.addProperty("ltp", Market.px(s, p.ltp));
                r.addProperty("Change", Market.px(s, p.change()));
                r.addProperty("PerChange", Market.fmt(p.pChange(), "0.00"));
                r.addProperty("TradeVolume", String.valueOf(p.volume));
                r.addProperty("expdate", s.expiry == null ? "0" : String.valueOf(s.expiry.atStartOfDay().toEpochSecond(ZoneOffset.ofHoursMinutes(5, 30))));
                r.addProperty("tcksize", Market.fmt(s.tick, "0.####"));
                r.addProperty("lotsize", String.valueOf(s.lot));
            }
            rows.add(r);
        }
        o.addProperty("values", rows.toString());
        return o;
    }

    /** Adds the scrips of mWString to the list, making the list when it is new. */
    JsonObject addScrips(Omne.Call c, Account a) {
        List<Scrip> scrips = new ArrayList<>();
        for (String part : c.s("mWString").split("#")) {
            if (part.trim().isEmpty())
                continue;
            Scrip s = accounts.scripOf(part);
            if (s == null)
                return Omne.notOk("Invalid scrip " + part.trim());
            scrips.add(s);
        }
        return add(a, c.s("MWname"), scrips);
    }

    /** The older single-scrip form {MWname, Exchange, Symbol}. */
    JsonObject addScripOld(Omne.Call c, Account a) {
        Scrip s = accounts.scripOf(c.s("Exchange"), c.s("Symbol"));
        if (s == null)
            return Omne.notOk("Invalid scrip " + c.s("Exchange") + "|" + c.s("Symbol"));
        List<Scrip> l = new ArrayList<>();
        l.add(s);
        return add(a, c.s("MWname"), l);
    }

    private JsonObject add(Account a, String requested, List<Scrip> scrips) {
        String name = requested == null ? "" : requested.trim();
        if (name.isEmpty() || name.contains(" "))
            return Omne.notOk("Invalid watchlist name");
        if (scrips.isEmpty())
            return Omne.notOk("No scrips to add");
        String existing = a.watchlistName(name);
        if (existing == null && a.watchlists.size() >= accounts.maxWatchlists())
            return Omne.notOk("You can create at most " + accounts.maxWatchlists() + " watchlists");
        List<WatchEntry> list = existing == null ? new ArrayList<WatchEntry>() : a.watchlists.get(existing);
        List<Scrip> fresh = new ArrayList<>();
        for (Scrip s : scrips) {
            boolean there = fresh.contains(s);
            for (WatchEntry e : list)
                there |= e.scrip == s;
            if (!there)
                fresh.add(s);
        }
        if (fresh.isEmpty())
            return Omne.notOk("Scrip already exists in watchlist " + (existing == null ? name : existing));
        if (list.size() + fresh.size() > accounts.maxWatchScrips())
            return Omne.notOk("A watchlist can hold at most " + accounts.maxWatchScrips() + " scrips");
        for (Scrip s : fresh)
            list.add(new WatchEntry(s));
        if (existing == null)
            a.watchlists.put(name, list);
        return result("success");
    }

    JsonObject deleteWatchlist(Omne.Call c, Account a) {
        String name = a.watchlistName(c.s("MWName").isEmpty() ? c.s("MWname") : c.s("MWName"));
        if (name == null)
            return Omne.notOk("Watchlist " + c.s("MWName") + " does not exist");
        a.watchlists.remove(name);
        return result("Watchlist '" + name + "' deleted successfully");
    }

    JsonObject deleteScrips(Omne.Call c, Account a) {
        String name = a.watchlistName(c.s("MWname"));
        if (name == null)
            return Omne.notOk("Watchlist " + c.s("MWname") + " does not exist");
        List<WatchEntry> list = a.watchlists.get(name);
        int removed = 0;
        for (String part : c.s("mWString").split("#")) {
            Scrip s = accounts.scripOf(part);
            if (s == null)
                continue;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).scrip == s) {
                    list.remove(i);
                    removed++;
                    break;
                }
            }
        }
        if (removed == 0)
            return Omne.notOk("Scrip not found in watchlist " + name);
        return result("success");
    }

    // ---------------------------------------------------------------- scrip information

    /** SecurityInfo {Exchange NSE/BSE/MCX/NCDEX, SrchFor secId or NCDEX trading symbol}. */
    JsonObject securityInfo(Omne.Call c, Account a) {
        Scrip s = accounts.scripOf(c.s("Exchange"), c.s("SrchFor"));
        if (s == null)
            return Omne.notOk("No security information for " + c.s("SrchFor"));
        JsonObject o = Omne.ok();
        o.addProperty("Symbol", s.symbol);
        o.addProperty("TradingSymbol", s.tradeSym);
        o.addProperty("CompanyName", s.name);
        o.addProperty("Exchange", s.tradeExch());
        o.addProperty("InstrumentName", s.inst);
        if (!s.isin.isEmpty())
            o.addProperty("ISIN", s.isin);
        if (!s.series.isEmpty())
            o.addProperty("Series", s.series);
        if (s.expiry != null)
            o.addProperty("ExpiryDate", Market.expiryText(s));
        if (s.isOption()) {
            o.addProperty("StrikePrice", Market.fmt(s.strike, "0.00##"));
            o.addProperty("OptionType", s.optType);
        }
        o.addProperty("TickSize", Market.fmt(s.tick, "0.00##"));
        o.addProperty("Blq", s.lot);
        o.addProperty("DeliveryUnits", s.lotUnit.isEmpty() ? (s.seg.equals("E") ? "Shares" : "Units") : s.lotUnit);
        o.addProperty("MaxOrderSize", String.valueOf(Accounts.maxOrderLots(s)));
        o.addProperty("Freeze", String.valueOf(Accounts.maxOrderLots(s) * s.lot));
        o.addProperty("DPR1", Market.px(s, s.lowerCkt));
        o.addProperty("DPR2", Market.px(s, s.upperCkt));
        addRatios(o, s);
        return o;
    }

    /** LTPCoverpercentage: the band the stop-loss of a cover order on this side must lie in. */
    JsonObject ltpCover(Omne.Call c, Account a) {
        Scrip s = accounts.scripOf(c.s("Exchange"), c.s("Symbol"));
        if (s == null)
            return Omne.notOk("Invalid scrip " + c.s("Symbol"));
        String side = c.s("Transtype").toUpperCase(Locale.ROOT);
        if (!side.equals("B") && !side.equals("S"))
            return Omne.notOk("Invalid transaction type");
        double[] band = coverBand(s, side.equals("B"));
        JsonObject o = Omne.ok();
        o.addProperty("Ltp", Market.px(s, s.price.ltp));
        o.addProperty("TriggerPriceRange", Market.px(s, band[0]) + "-" + Market.px(s, band[1]));
        o.addProperty("Decprc", s.seg.equals("C") ? 4 : 2);
        o.addProperty("Coverprc", accounts.coverPercent(s));
        return o;
    }

    /** The stop-loss band of a cover order: below the last price for a buy, above it for a sell. */
    double[] coverBand(Scrip s, boolean buy) {
        double ltp = s.price.ltp, d = ltp * accounts.coverPercent(s) / 100;
        return buy ? new double[]{Market.round(ltp - d, s.tick), ltp} : new double[]{ltp, Market.round(ltp + d, s.tick)};
    }

    // ---------------------------------------------------------------- order entry

    static String priceType(String p) {
        switch (p.trim().toUpperCase(Locale.ROOT)) {
            case "L":
            case "LIMIT":
                return "L";
            case "MKT":
            case "MARKET":
                return "MKT";
            case "SL":
                return "SL";
            case "SL-M":
            case "SLM":
                return "SL-M";
            default:
                return null;
        }
    }

    static String validity(String v) {
        String u = v.trim().toUpperCase(Locale.ROOT);
        switch (u) {
            case "DAY":
            case "IOC":
            case "GTC":
            case "GTD":
            case "EOS":
            case "GTDYS":
                return u;
            default:
                return null;
        }
    }

    /** True when the login's product map (users.json "products") lists the product for the exchange. */
    boolean productAllowed(Scrip s, String product) {
        JsonObject prods = store.usersConfig().getAsJsonObject("products");
        for (String seg : prods.keySet()) {
            JsonObject bySeg = prods.getAsJsonObject(seg);
            if (!bySeg.has(s.tradeExch()))
                continue;
            for (JsonElement e : bySeg.getAsJsonArray(s.tradeExch()))
                if (e.getAsString().equalsIgnoreCase(product))
                    return true;
        }
        // carry-forward of cash equity is delivery
        return s.seg.equals("E") && product.equals("NRML");
    }

    static boolean delivery(Scrip s, String product) {
        return s.seg.equals("E") && (product.equals("CNC") || product.equals("MTF") || product.equals("NRML"));
    }

    /** The scrip of an order request: exchange and token, else exchange and trading symbol. */
    private Scrip orderScrip(String exch, String token, String tsym) {
        Scrip s = accounts.scripOf(exch, token);
        if (s == null)
            s = accounts.scripOf(exch, tsym);
        return s;
    }

    JsonObject placeOrder(Omne.Call c, Account a) {
        Scrip s = orderScrip(c.s("exch"), c.s("TokenNo"), c.s("Tsym"));
        if (s == null)
            return Omne.notOk("Invalid scrip " + c.s("exch") + " " + c.s("Tsym"));
        Order o = new Order();
        o.scrip = s;
        o.uid = a.user.uid;
        String err = fill(o, c.s("Ttranstype"), c.s("prctyp"), c.s("Pcode"), c.s("Ret"), c.s("qty"), c.s("discqty"),
                c.s("Price"), c.s("TrigPrice"), c.s("DateDays"));
        if (err != null)
            return Omne.notOk(err);
        if (!productAllowed(s, o.product))
            return Omne.notOk("Product " + o.product + " is not allowed for " + s.tradeExch());
        if (o.product.equals("BO"))
            return Omne.notOk("Bracket orders go to user/bo/placeorder");
        o.amo = c.s("AMO").equalsIgnoreCase("YES");
        o.mktPro = c.s("MktPro").isEmpty() ? "NA" : c.s("MktPro");
        o.source = c.s("orderSource");
        String rej = rules(a, o);
        if (rej == null && o.product.equals("CO"))
            rej = coverRules(o);
        return book(a, o, rej);
    }

    /**
     * Places an order for a client as the PlaceOrder endpoint does for the client's session: jData
     * holds that endpoint's fields. For tests whose job starts from an order already placed.
     */
    public JsonObject placeOrder(String uid, JsonObject jData) {
        Account a = accounts.account(uid);
        Omne.Call c = new Omne.Call();
        c.data = jData;
        synchronized (a) {
            match(a);
            return placeOrder(c, a);
        }
    }

    JsonObject placeBracketOrder(Omne.Call c, Account a) {
        Scrip s = orderScrip(c.s("exch"), c.s("TokenNo"), c.s("Tsym"));
        if (s == null)
            return Omne.notOk("Invalid scrip " + c.s("exch") + " " + c.s("TokenNo"));
        Order o = new Order();
        o.scrip = s;
        o.uid = a.user.uid;
        String err = fill(o, c.s("Ttranstype"), c.s("prctyp"), "BO", c.s("Ret").isEmpty() ? "DAY" : c.s("Ret"), c.s("qty"),
                c.s("discqty"), c.s("Price"), "0", "NA");
        if (err != null)
            return Omne.notOk(err);
        if (!productAllowed(s, "BO"))
            return Omne.notOk("Product BO is not allowed for " + s.tradeExch());
        double target = parse(c.s("SqrOffvalue")), stop = parse(c.s("SLvalue")), trail = parse(c.s("tSLticks"));
        if (Double.isNaN(target) || target <= 0)
            return Omne.notOk("Invalid square off value");
        if (Double.isNaN(stop) || stop <= 0)
            return Omne.notOk("Invalid stop loss value");
        boolean ticks = c.s("SqrOffAbsOrticks").equalsIgnoreCase("ticks") || c.s("SqrOffAbsOrticks").equalsIgnoreCase("T");
        o.boTarget = ticks ? target * s.tick : target;
        ticks = c.s("SLAbsOrticks").equalsIgnoreCase("ticks") || c.s("SLAbsOrticks").equalsIgnoreCase("T");
        o.boStop = ticks ? stop * s.tick : stop;
        if (c.s("trailingSL").equalsIgnoreCase("Y") && !Double.isNaN(trail) && trail > 0)
            o.boTrail = trail * s.tick;
        o.source = c.s("orderSource");
        String rej = rules(a, o);
        if (rej == null && !o.priceType.equals("L") && !o.priceType.equals("MKT"))
            rej = "Bracket orders must be limit or market orders";
        if (rej == null && (!onTick(o.boTarget, s.tick) || !onTick(o.boStop, s.tick)))
            rej = "Square off and stop loss values must be multiples of the tick size " + Market.fmt(s.tick, "0.00##");
        return book(a, o, rej);
    }

    /** Reads the order fields; a message when one is malformed. */
    private String fill(Order o, String side, String prctyp, String product, String ret, String qty, String dq,
                        String price, String trig, String dateDays) {
        String sd = side.trim().isEmpty() ? "" : side.trim().substring(0, 1).toUpperCase(Locale.ROOT);
        if (!sd.equals("B") && !sd.equals("S"))
            return "Invalid transaction type";
        o.side = sd;
        o.priceType = priceType(prctyp);
        if (o.priceType == null)
            return "Invalid price type " + prctyp;
        o.product = product.trim().toUpperCase(Locale.ROOT);
        if (o.product.isEmpty())
            return "Invalid product";
        o.validity = validity(ret);
        if (o.validity == null)
            return "Invalid validity " + ret;
        o.qty = parseQty(qty);
        if (o.qty <= 0)
            return "Invalid quantity";
        o.discQty = dq.trim().isEmpty() ? 0 : parseQty(dq);
        if (o.discQty < 0)
            return "Invalid disclosed quantity";
        o.price = o.priceType.equals("L") || o.priceType.equals("SL") ? parse(price) : 0;
        o.trigger = o.priceType.startsWith("SL") || o.product.equals("CO") ? parse(trig) : 0;
        if (Double.isNaN(o.price) || Double.isNaN(o.trigger))
            return "Invalid price";
        if (o.validity.startsWith("GTD")) {
            try {
                LocalDate d = LocalDate.parse(dateDays.trim(), DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH));
                o.gtdDate = d.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
                if (d.isBefore(Accounts.today()))
                    return "GTD date cannot be in the past";
                if (o.scrip.expiry != null && d.isAfter(o.scrip.expiry))
                    return "GTD date cannot be after the expiry date";
            } catch (Exception e) {
                return "Invalid GTD date " + dateDays;
            }
        }
        return null;
    }

    /** The rules of the market and the account; the reason an order is rejected, or null. */
    private String rules(Account a, Order o) {
        Scrip s = o.scrip;
        long step = Accounts.qtyStep(a, s);
        if (o.qty % step != 0)
            return "Quantity should be a multiple of the lot size " + step;
        long lots = o.qty / step;
        if (lots > Accounts.maxOrderLots(s))
            return "Quantity exceeds the maximum order size of " + Accounts.maxOrderLots(s) + " lots";
        if (o.discQty > o.qty)
            return "Disclosed quantity cannot be greater than quantity";
        if (o.priceType.equals("L") || o.priceType.equals("SL")) {
            String e = priceRule(s, o.price, "Price");
            if (e != null)
                return e;
        }
        if (o.priceType.startsWith("SL")) {
            String e = priceRule(s, o.trigger, "Trigger price");
            if (e != null)
                return e;
            if (o.priceType.equals("SL") && o.isBuy() && o.trigger > o.price)
                return "Trigger price cannot be greater than the limit price for a buy order";
            if (o.priceType.equals("SL") && !o.isBuy() && o.trigger < o.price)
                return "Trigger price cannot be less than the limit price for a sell order";
        }
        if (!market.isOpen() && !o.amo)
            return "Market is closed. Place an after market order (AMO)";
        if (o.amo && (o.product.equals("CO") || o.product.equals("BO")))
            return "After market orders are not allowed for CO and BO";
        if (o.validity.equals("IOC") && o.amo && !market.isOpen())
            return "IOC orders cannot be placed after market hours";
        if (!o.isBuy() && (o.product.equals("CNC") || o.product.equals("MTF")) && s.seg.equals("E")) {
            Holding h = a.holding(s.isin, o.product.equals("MTF"));
            long sellable = h == null ? 0 : h.sellable() + h.huQty();
            long pendingSells = 0;
            for (Order p : a.orders)
                if (p.working() && !p.isBuy() && p.product.equals(o.product) && p.scrip.isin.equals(s.isin))
                    pendingSells += p.pending();
            if (pendingSells + o.qty > sellable)
                return "Insufficient holdings. Sellable quantity is " + Math.max(0, sellable - pendingSells);
        }
        double need = required(a, o), free = available(a);
        if (need > free + 1e-6)
            return "Insufficient funds. Required margin " + amt(need) + ", available margin " + amt(free);
        return null;
    }

    private static String priceRule(Scrip s, double price, String what) {
        if (price <= 0)
            return what + " should be greater than zero";
        if (!onTick(price, s.tick))
            return what + " should be a multiple of the tick size " + Market.fmt(s.tick, "0.00##");
        if (price < s.lowerCkt || price > s.upperCkt)
            return what + " " + Market.px(s, price) + " is outside the circuit limits " + Market.px(s, s.lowerCkt)
                    + " - " + Market.px(s, s.upperCkt);
        return null;
    }

    /** A cover order's stop-loss must lie inside the band of LTPCoverpercentage. */
    private String coverRules(Order o) {
        if (!o.priceType.equals("L") && !o.priceType.equals("MKT"))
            return "Cover orders must be limit or market orders";
        if (o.trigger <= 0 || !onTick(o.trigger, o.scrip.tick))
            return "Invalid stop loss trigger price for the cover order";
        double[] band = coverBand(o.scrip, o.isBuy());
        if (o.trigger < band[0] || o.trigger > band[1])
            return "Stop loss trigger price should be between " + Market.px(o.scrip, band[0]) + " - " + Market.px(o.scrip, band[1]);
        return null;
    }

    /** Books the order (rejected when rej is set) and matches it; the reply of the placing call. */
    private JsonObject book(Account a, Order o, String rej) {
        o.ordNo = accounts.nextOrderNo();
        o.placed = Accounts.stamp();
        event(o, "put order req received");
        event(o, "validation pending");
        if (rej != null) {
            o.status = Accounts.REJECTED;
            o.rejReason = rej;
            event(o, Accounts.REJECTED);
        } else {
            o.exchOrdNo = exchangeOrderNo(o);
            event(o, Accounts.OPEN_PENDING);
            if (o.amo && !market.isOpen())
                o.status = Accounts.AMO;
            else
                o.status = o.priceType.startsWith("SL") ? Accounts.TRIGGER_PENDING : Accounts.OPEN;
            event(o, o.status);
        }
        a.orders.add(o);
        evaluate(a, o);
        JsonObject r = Omne.ok();
        r.addProperty("NOrdNo", o.ordNo);
        return r;
    }

    private static String exchangeOrderNo(Order o) {
        // The exchange order number is built locally from the exchange id and this account's order
        // counter. On a real market, the exchange itself assigns that number when it accepts the
        // order.
        return String.format(Locale.ROOT, "%d%015d", o.scrip.exchId(), Long.parseLong(o.ordNo.substring(6)) + 1000000L);
    }

    private static void event(Order o, String status) {
        Event e = new Event();
        e.status = status;
        e.time = Accounts.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH));
        e.qty = o.qty;
        e.price = o.status != null && o.status.equals(Accounts.COMPLETE) ? o.avgPrice : o.price;
        e.trigger = o.trigger;
        e.priceType = o.priceType;
        e.discQty = o.discQty;
        e.validity = o.validity;
        o.history.add(e);
        o.updated = Accounts.stamp();
    }

    JsonObject modifyOrder(Omne.Call c, Account a) {
        Order o = a.order(c.s("Nstordno"));
        if (o == null)
            return Omne.notOk("Order " + c.s("Nstordno") + " not found");
        if (!o.working())
            return Omne.notOk("Order " + o.ordNo + " cannot be modified as it is " + o.status);
        Order m = new Order();
        m.scrip = o.scrip;
        m.uid = o.uid;
        m.amo = o.amo;
        String prctyp = c.s("Prctype").isEmpty() ? o.priceType : c.s("Prctype");
        String err = fill(m, o.side, prctyp, o.product, c.s("Validity").isEmpty() ? o.validity : c.s("Validity"),
                c.s("Qty").isEmpty() ? String.valueOf(o.qty) : c.s("Qty"), c.s("Dscqty"), c.s("Price"), c.s("Trgprc"),
                c.s("DateDays"));
        if (err != null)
            return Omne.notOk(err);
        if (!o.parentNo.isEmpty()) {
            // a leg keeps its kind: the stop-loss leg moves its trigger, the target leg its price
            if (m.qty != o.qty)
                return Omne.notOk("The quantity of a cover or bracket order leg cannot be modified");
            m.priceType = o.priceType;
            if (o.legRole.equals("SL")) {
                m.price = o.price;
                m.trigger = parse(c.s("Trgprc"));
                Order parent = a.order(o.parentNo);
                String e = priceRule(o.scrip, m.trigger, "Trigger price");
                if (e == null && parent != null && parent.product.equals("CO")) {
                    double[] band = coverBand(o.scrip, parent.isBuy());
                    if (m.trigger < band[0] || m.trigger > band[1])
                        e = "Trigger price should be between " + Market.px(o.scrip, band[0]) + " - " + Market.px(o.scrip, band[1]);
                }
                if (e != null)
                    return Omne.notOk(e);
            } else {
                m.trigger = 0;
                String e = priceRule(o.scrip, m.price, "Price");
                if (e != null)
                    return Omne.notOk(e);
            }
        } else {
            if (m.qty <= o.filledQty)
                return Omne.notOk("Quantity cannot be less than the filled quantity " + o.filledQty);
            if (o.product.equals("CO")) {
                m.trigger = c.s("Trgprc").isEmpty() ? o.trigger : parse(c.s("Trgprc"));
                String e = coverRules(m);
                if (e != null && m.trigger != o.trigger)
                    return Omne.notOk(e);
            }
            if (o.product.equals("BO") && !m.priceType.equals("L") && !m.priceType.equals("MKT"))
                return Omne.notOk("Bracket orders must be limit or market orders");
            // the order's own margin is free again while the new one is checked
            String prev = o.status;
            o.status = Accounts.CANCELLED;
            String rej = rules(a, m);
            o.status = prev;
            if (rej != null)
                return Omne.notOk(rej);
        }
        event(o, "modify order req received");
        event(o, "modify validation pending");
        o.priceType = m.priceType;
        o.price = m.price;
        o.trigger = m.trigger;
        o.qty = m.qty;
        o.discQty = m.discQty;
        o.validity = m.validity;
        o.gtdDate = m.gtdDate;
        o.seen = false;
        event(o, Accounts.MODIFY_PENDING);
        if (!o.status.equals(Accounts.AMO))
            o.status = o.priceType.startsWith("SL") ? Accounts.TRIGGER_PENDING : Accounts.OPEN;
        event(o, o.status);
        evaluate(a, o);
        return result("Order number : " + o.ordNo);
    }

    JsonObject cancelOrder(Omne.Call c, Account a) {
        Order o = a.order(c.s("NestOrd"));
        if (o == null)
            return Omne.notOk("Order " + c.s("NestOrd") + " not found");
        if (!o.parentNo.isEmpty())
            return Omne.notOk("Legs of cover and bracket orders can only be exited");
        if (!o.working())
            return Omne.notOk("Order " + o.ordNo + " cannot be cancelled as it is " + o.status);
        cancel(o, "");
        return result("Cancelled order no : " + o.ordNo);
    }

    private void cancel(Order o, String reason) {
        event(o, "cancel order req received");
        event(o, "cancel pending");
        o.status = Accounts.CANCELLED;
        o.rejReason = reason;
        event(o, Accounts.CANCELLED);
    }

    /**
     * Exits a cover or bracket order (named by the entry or by a leg and its parent number): an
     * entry not yet filled is cancelled; after the fill the working legs are closed, the stop-loss
     * leg at the market price and the others cancelled.
     */
    JsonObject exitOrder(Account a, String ordNo, String parentNo) {
        Order named = a.order(ordNo);
        Order parent = parentNo != null && !parentNo.trim().isEmpty() ? a.order(parentNo) : named;
        if (parent == null || named == null)
            return Omne.notOk("Order " + ordNo + " not found");
        if (!parent.product.equals("CO") && !parent.product.equals("BO"))
            return Omne.notOk("Order " + parent.ordNo + " is not a cover or bracket order");
        if (parent.working()) {
            cancel(parent, "Exited by user");
            return result("Exit order placed for " + parent.ordNo);
        }
        List<Order> legs = new ArrayList<>();
        for (Order l : a.orders)
            if (parent.ordNo.equals(l.parentNo) && l.working())
                legs.add(l);
        if (legs.isEmpty())
            return Omne.notOk("Order " + parent.ordNo + " has no open leg to exit");
        Order closing = null;
        for (Order l : legs)
            if (l.legRole.equals("SL"))
                closing = l;
        if (closing == null)
            closing = legs.get(0);
        for (Order l : legs)
            if (l != closing)
                cancel(l, "Exited by user");
        event(closing, "modify order req received");
        closing.priceType = "MKT";
        closing.price = 0;
        closing.trigger = 0;
        closing.status = Accounts.OPEN;
        event(closing, Accounts.OPEN);
        if (market.isOpen())
            fillAtMarket(a, closing);
        return result("Exit order placed for " + parent.ordNo);
    }

    // ---------------------------------------------------------------- matching

    private void matchAll() {
        for (Account a : accounts.all()) {
            synchronized (a) {
                match(a);
            }
        }
    }

    /** Moves every working order of the account as far as the present prices allow. */
    void match(Account a) {
        for (Order o : new ArrayList<>(a.orders))
            evaluate(a, o);
    }

    private void evaluate(Account a, Order o) {
        if (!o.working())
            return;
        Scrip s = o.scrip;
        boolean open = market.isOpen();
        if (o.status.equals(Accounts.AMO)) {
            if (!open)
                return;
            o.status = o.priceType.startsWith("SL") ? Accounts.TRIGGER_PENDING : Accounts.OPEN;
            event(o, o.status);
        }
        if (!open)
            return;
        // Working orders are matched only against the scrip's last traded price and the top depth
        // level. A real exchange matches each order against the other orders resting in its book.
        double ltp = s.price.ltp;
        if (o.status.equals(Accounts.TRIGGER_PENDING)) {
            trail(o, ltp);
            boolean hit = o.isBuy() ? ltp >= o.trigger : ltp <= o.trigger;
            if (!hit) {
                o.seen = true;
                return;
            }
            if (o.priceType.equals("SL-M")) {
                o.status = Accounts.OPEN;
                fillAtMarket(a, o);
                return;
            }
            o.status = Accounts.OPEN;
            event(o, Accounts.OPEN);
            o.seen = false;
        }
        if (o.priceType.equals("MKT") || o.priceType.equals("SL-M")) {
            fillAtMarket(a, o);
            return;
        }
        double[] best = best(s, o.isBuy());
        if (!o.seen) {
            boolean marketable = o.isBuy() ? o.price >= best[0] : o.price <= best[0];
            o.seen = true;
            if (marketable) {
                fill(a, o, best[0]);
                return;
            }
        } else if (o.isBuy() ? ltp <= o.price : ltp >= o.price) {
            fill(a, o, o.price);
            return;
        }
        if (o.validity.equals("IOC")) {
            o.status = Accounts.CANCELLED;
            o.rejReason = "IOC order cancelled as it was not matched at once";
            event(o, Accounts.CANCELLED);
        }
    }

    /** The best price on the other side of the book (the ask for a buy, the bid for a sell), inside the circuit band. */
    private double[] best(Scrip s, boolean buy) {
        // Only the first depth level's price is used, and its quantity is ignored, so any size
        // fills at that price. On a real exchange, a large market order uses up the best level and
        // fills the rest at worse prices further down the book.
        double[][] d = market.depth(s, !buy);
        double p = d[0][2];
        if (s.upperCkt > 0)
            p = Math.min(s.upperCkt, Math.max(s.lowerCkt, p));
        return new double[]{p, d[0][1]};
    }

    private void fillAtMarket(Account a, Order o) {
        fill(a, o, best(o.scrip, o.isBuy())[0]);
    }

    /** A trailing stop moves its trigger by whole steps as the price moves away from it. */
    private void trail(Order o, double ltp) {
        if (o.boTrail <= 0)
            return;
        if (o.trailRef == 0)
            o.trailRef = ltp;
        // the stop of a long position (a sell leg) rises with the price, that of a short one falls
        double moved = o.isBuy() ? o.trailRef - ltp : ltp - o.trailRef;
        long steps = (long) Math.floor(moved / o.boTrail + 1e-9);
        if (steps <= 0)
            return;
        double shift = steps * o.boTrail;
        o.trigger = Market.round(o.isBuy() ? o.trigger - shift : o.trigger + shift, o.scrip.tick);
        o.trailRef = o.isBuy() ? o.trailRef - shift : o.trailRef + shift;
    }

    /** Fills the whole pending quantity at price: trade, position, holding, ledger, legs. */
    private void fill(Account a, Order o, double price) {
        Scrip s = o.scrip;
        price = Market.round(price, s.tick);
        long q = o.pending();
        o.avgPrice = o.filledQty == 0 ? price : (o.avgPrice * o.filledQty + price * q) / (o.filledQty + q);
        o.filledQty += q;
        o.status = Accounts.COMPLETE;
        event(o, Accounts.COMPLETE);

        Trade t = new Trade();
        t.fillId = accounts.nextFillId();
        t.ordNo = o.ordNo;
        t.exchOrdNo = o.exchOrdNo;
        t.product = o.product;
        t.side = o.side;
        t.scrip = s;
        t.qty = q;
        t.price = price;
        t.date = Accounts.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        t.time = Accounts.now().format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH));
        a.trades.add(t);

        Position p = a.position(s, o.product);
        if (o.isBuy()) {
            p.dayBuyQty += q;
            p.dayBuyAmt += q * price;
        } else {
            p.daySellQty += q;
            p.daySellAmt += q * price;
        }
        if (delivery(s, o.product))
            holdingFill(a, s, o.product.equals("MTF"), o.isBuy(), q, price);
        a.ledger.add(Accounts.txn(s, o.side, o.product, q, price, Accounts.today()));

        if (o.parentNo.isEmpty() && (o.product.equals("CO") || o.product.equals("BO")))
            addLegs(a, o, price);
        if (!o.parentNo.isEmpty())
            for (Order l : a.orders)
                if (l != o && o.parentNo.equals(l.parentNo) && l.working())
                    cancel(l, "Cancelled as leg " + o.ordNo + " was executed");
    }

    private void holdingFill(Account a, Scrip s, boolean mtf, boolean buy, long q, double price) {
        Holding h = accounts.newHolding(a, s.isin, mtf);
        if (h == null)
            return;
        if (buy) {
            long before = h.holdQty();
            h.avg = before + q == 0 ? price : (h.avg * before + price * q) / (before + q);
            h.t1Qty += q;
        } else {
            h.usedQty += q;
        }
    }

    /** The legs of a cover order (stop-loss) and a bracket order (target and stop-loss). */
    private void addLegs(Account a, Order entry, double price) {
        Scrip s = entry.scrip;
        String exitSide = entry.isBuy() ? "S" : "B";
        Order sl = leg(entry, exitSide, "SL");
        sl.priceType = "SL-M";
        sl.trigger = entry.product.equals("CO") ? entry.trigger
                : Market.round(entry.isBuy() ? price - entry.boStop : price + entry.boStop, s.tick);
        sl.boTrail = entry.boTrail;
        sl.status = Accounts.TRIGGER_PENDING;
        event(sl, Accounts.TRIGGER_PENDING);
        if (entry.product.equals("BO")) {
            Order tg = leg(entry, exitSide, "TARGET");
            tg.priceType = "L";
            tg.price = Market.round(entry.isBuy() ? price + entry.boTarget : price - entry.boTarget, s.tick);
            tg.status = Accounts.OPEN;
            tg.seen = true;
            event(tg, Accounts.OPEN);
            a.orders.add(tg);
        }
        a.orders.add(sl);
    }

    private Order leg(Order entry, String side, String role) {
        Order l = new Order();
        l.ordNo = accounts.nextOrderNo();
        l.uid = entry.uid;
        l.scrip = entry.scrip;
        l.product = entry.product;
        l.side = side;
        l.validity = "DAY";
        l.qty = entry.filledQty;
        l.parentNo = entry.ordNo;
        l.legRole = role;
        l.placed = Accounts.stamp();
        l.exchOrdNo = exchangeOrderNo(l);
        l.source = entry.source;
        event(l, "put order req received");
        return l;
    }

    // ---------------------------------------------------------------- margins and funds

    /** The margin an order blocks when it executes; the part that closes an open position needs none. */
    double required(Account a, Order o) {
        if (o.status != null && !o.working())
            return 0;
        Scrip s = o.scrip;
        if (!o.parentNo.isEmpty())
            return 0;
        if (delivery(s, o.product) && !o.isBuy())
            return 0;
        Position p = a.positions.get(s.key() + "|" + o.product);
        long net = p == null ? 0 : p.net();
        long q = o.pending();
        long closing = o.isBuy() ? (net < 0 ? Math.min(q, -net) : 0) : (net > 0 ? Math.min(q, net) : 0);
        long adding = q - closing;
        if (adding <= 0)
            return 0;
        double px = o.priceType.equals("L") || o.priceType.equals("SL") ? o.price
                : o.priceType.equals("SL-M") ? o.trigger : s.price.ltp;
        return adding * Accounts.valueFactor(a, s) * Accounts.marginPrice(s, o.isBuy(), px) * accounts.marginRate(s, o.product, o.isBuy());
    }

    /** The margin an open position holds: its open quantity at its average price. */
    double positionMargin(Account a, Position p) {
        long net = p.net();
        if (net == 0)
            return 0;
        boolean longPos = net > 0;
        double avg = longPos ? p.buyAvg() : p.sellAvg();
        return Math.abs(net) * Accounts.valueFactor(a, p.scrip) * Accounts.marginPrice(p.scrip, longPos, avg)
                * accounts.marginRate(p.scrip, p.product, longPos);
    }

    static double realised(Account a, Position p) {
        long closed = Math.min(p.buyQty(), p.sellQty());
        return closed * (p.sellAvg() - p.buyAvg()) * Accounts.valueFactor(a, p.scrip);
    }

    static double unrealised(Account a, Position p) {
        long net = p.net();
        if (net == 0)
            return 0;
        double ltp = p.scrip.price.ltp;
        double avg = net > 0 ? p.buyAvg() : p.sellAvg();
        return net * (ltp - avg) * Accounts.valueFactor(a, p.scrip);
    }

    /** Collateral at the last price, after the haircut: pledged DP shares still held, and MTF stock kept as collateral. */
    double collateral(Account a, String productFilter) {
        double v = 0;
        for (Holding h : a.holdings.values()) {
            if (!h.mtf && h.huQty() > 0 && inScope("CNC", productFilter))
                v += h.huQty() * h.scrip().price.ltp;
            if (h.mtf && !h.colType.isEmpty() && inScope("MTF", productFilter))
                v += Math.max(0, h.holdQty()) * h.scrip().price.ltp;
        }
        return v * (1 - accounts.margin("COLLATERAL_HAIRCUT"));
    }

    /** The client's share of the settled MTF stock (the day's MTF buys are counted as positions). */
    double mtfHoldingMargin(Account a) {
        double v = 0;
        for (Holding h : a.holdings.values())
            if (h.mtf && h.colType.isEmpty())
                v += Math.max(0, h.dpQty - h.usedQty) * h.avg * accounts.margin("MTF");
        return v;
    }

    /** Margin in use: open positions, settled MTF stock and working orders, plus any realised loss. */
    public double utilised(Account a, String productFilter) {
        double used = inScope("MTF", productFilter) ? mtfHoldingMargin(a) : 0, realised = 0;
        for (Position p : a.positions.values()) {
            if (!inScope(p.product, productFilter))
                continue;
            used += positionMargin(a, p);
            realised += realised(a, p);
        }
        for (Order o : a.orders)
            if (o.working() && inScope(o.product, productFilter))
                used += required(a, o);
        return used + Math.max(0, -realised);
    }

    static boolean inScope(String product, String filter) {
        return filter == null || (filter.equals("MTF") ? product.equals("MTF") : !product.equals("MTF"));
    }

    /** What the app shows as available: opening + ad hoc + collateral + notional - pay-out - utilised + pay-in. */
    double available(Account a) {
        return a.user.openingBalance + a.adhoc + collateral(a, null) + a.notional - a.payout - utilised(a, null) + a.payin;
    }

    // ---------------------------------------------------------------- books

    JsonArray orderBook(Omne.Call c, Account a) {
        JsonArray rows = new JsonArray();
        List<Order> l = new ArrayList<>(a.orders);
        Collections.reverse(l);
        for (Order o : l) {
            Scrip s = o.scrip;
            JsonObject r = Omne.ok();
            r.addProperty("Nstordno", o.ordNo);
            r.addProperty("ExchOrdID", o.exchOrdNo);
            r.addProperty("RequestID", o.requestId);
            r.addProperty("Trsym", s.tradeSym);
            r.addProperty("Sym", s.symbol);
            r.addProperty("Scripname", s.name);
            r.addProperty("token", s.secId);
            r.addProperty("Exchange", s.tradeExch());
            r.addProperty("Exseg", exseg(s));
            r.addProperty("Trantype", o.side);
            r.addProperty("Prctype", o.priceType);
            r.addProperty("Prc", Market.px(s, o.price));
            r.addProperty("Avgprc", Market.px(s, o.avgPrice));
            r.addProperty("Qty", String.valueOf(o.qty));
            r.addProperty("Fillshares", String.valueOf(o.filledQty));
            r.addProperty("Dscqty", String.valueOf(o.discQty));
            r.addProperty("Trgprc", Market.px(s, o.trigger));
            r.addProperty("Validity", o.validity);
            r.addProperty("Ordvaldate", o.gtdDate.isEmpty() ? "--" : o.gtdDate);
            r.addProperty("Mktpro", o.mktPro);
            r.addProperty("RefLmtPrice", o.price);
            r.addProperty("COPercentage", o.product.equals("CO") || o.product.equals("BO") ? accounts.coverPercent(s) : 0.0);
            r.addProperty("RejReason", o.rejReason);
            r.addProperty("Status", o.status);
            r.addProperty("SyomOrderId", o.parentNo);
            r.addProperty("Pcode", o.product);
            r.addProperty("ExchConfrmtime", o.updated);
            r.addProperty("OrderedTime", o.placed);
            r.addProperty("user", o.uid);
            r.addProperty("reporttype", o.filledQty > 0 ? "fill" : "NA");
            r.addProperty("bqty", String.valueOf(s.lot));
            addRatios(r, s);
            rows.add(r);
        }
        return rows;
    }

    JsonArray tradeBook(Omne.Call c, Account a) {
        JsonArray rows = new JsonArray();
        List<Trade> l = new ArrayList<>(a.trades);
        Collections.reverse(l);
        for (Trade t : l) {
            Scrip s = t.scrip;
            JsonObject r = Omne.ok();
            r.addProperty("Exchange", s.tradeExch());
            r.addProperty("Tsym", s.tradeSym);
            r.addProperty("Symbol", s.secId);
            r.addProperty("Pcode", t.product);
            r.addProperty("Nstordno", t.ordNo);
            r.addProperty("ExchordID", t.exchOrdNo);
            r.addProperty("Trantype", t.side);
            r.addProperty("FillId", t.fillId);
            r.addProperty("Fillqty", String.valueOf(t.qty));
            r.addProperty("Price", Market.px(s, t.price));
            r.addProperty("Filldate", t.date);
            r.addProperty("Filltime", t.time);
            r.addProperty("bqty", String.valueOf(s.lot));
            addRatios(r, s);
            rows.add(r);
        }
        return rows;
    }

    JsonArray orderHistory(Omne.Call c, Account a) {
        JsonArray rows = new JsonArray();
        Order o = a.order(c.s("NOrdNo"));
        if (o == null)
            return rows;
        Scrip s = o.scrip;
        List<Event> l = new ArrayList<>(o.history);
        Collections.reverse(l);
        for (Event e : l) {
            JsonObject r = Omne.ok();
            r.addProperty("Nstordno", o.ordNo);
            r.addProperty("Trsym", s.tradeSym);
            r.addProperty("Action", o.side);
            r.addProperty("Ordtype", e.priceType);
            r.addProperty("Qty", String.valueOf(e.qty));
            r.addProperty("Prc", Market.px(s, e.price));
            r.addProperty("triggerprice", Market.px(s, e.trigger));
            r.addProperty("disclosedqty", String.valueOf(e.discQty));
            r.addProperty("duration", e.validity);
            r.addProperty("Status", e.status);
            r.addProperty("ExchTimeStamp", e.time);
            r.addProperty("rejectionreason", e.status.equals(Accounts.REJECTED) ? o.rejReason : "");
            r.addProperty("bqty", String.valueOf(s.lot));
            addRatios(r, s);
            rows.add(r);
        }
        return rows;
    }

    JsonArray positionBook(Omne.Call c, Account a) {
        JsonArray rows = new JsonArray();
        for (Position p : a.positions.values()) {
            if (p.buyQty() == 0 && p.sellQty() == 0)
                continue;
            Scrip s = p.scrip;
            boolean day = p.dayBuyQty + p.daySellQty > 0, cf = p.cfBuyQty + p.cfSellQty > 0;
            long net = p.net();
            JsonObject r = Omne.ok();
            r.addProperty("Type", day && cf ? "DAYNET" : day ? "DAY1" : "CF1");
            r.addProperty("Token", s.secId);
            r.addProperty("Tsym", s.tradeSym);
            r.addProperty("Symbol", s.symbol);
            r.addProperty("Exchange", s.tradeExch());
            r.addProperty("Exchangeseg", exseg(s));
            r.addProperty("Pcode", p.product);
            r.addProperty("Opttype", s.isOption() ? s.optType : "XX");
            r.addProperty("LTP", Market.px(s, s.price.ltp));
            r.addProperty("BLQty", String.valueOf(s.lot));
            r.addProperty("Netqty", String.valueOf(net));
            r.addProperty("Bqty", String.valueOf(p.dayBuyQty));
            r.addProperty("Sqty", String.valueOf(p.daySellQty));
            r.addProperty("Fillbuyqty", String.valueOf(p.dayBuyQty));
            r.addProperty("Fillsellqty", String.valueOf(p.daySellQty));
            r.addProperty("Buyavgprc", Market.px(s, p.dayBuyQty == 0 ? 0 : p.dayBuyAmt / p.dayBuyQty));
            r.addProperty("Sellavgprc", Market.px(s, p.daySellQty == 0 ? 0 : p.daySellAmt / p.daySellQty));
            r.addProperty("Fillbuyamt", amt(p.dayBuyAmt));
            r.addProperty("Fillsellamt", amt(p.daySellAmt));
            r.addProperty("CFbuyqty", String.valueOf(p.cfBuyQty));
            r.addProperty("CFsellqty", String.valueOf(p.cfSellQty));
            r.addProperty("CFBuyavgprc", Market.px(s, p.cfBuyQty == 0 ? 0 : p.cfBuyAmt / p.cfBuyQty));
            r.addProperty("CFSellavgprc", Market.px(s, p.cfSellQty == 0 ? 0 : p.cfSellAmt / p.cfSellQty));
            r.addProperty("FillbuyamtCF", amt(p.cfBuyAmt));
            r.addProperty("FillsellamtCF", amt(p.cfSellAmt));
            r.addProperty("NetBuyavgprc", Market.px(s, p.buyAvg()));
            r.addProperty("NetSellavgprc", Market.px(s, p.sellAvg()));
            r.addProperty("MtoM", amt(unrealised(a, p)));
            r.addProperty("realisedprofitloss", amt(realised(a, p)));
            r.addProperty("Netamt", amt(p.daySellAmt + p.cfSellAmt - p.dayBuyAmt - p.cfBuyAmt));
            r.addProperty("BEP", Market.px(s, net == 0 ? 0 : (p.dayBuyAmt + p.cfBuyAmt - p.daySellAmt - p.cfSellAmt) / net));
            r.addProperty("sSqrflg", net != 0 ? "Y" : "N");
            r.addProperty("s_NetQtyPosConv", net != 0 && !convertTargets(s, p.product).isEmpty() ? "Y" : "N");
            addRatios(r, s);
            rows.add(r);
        }
        return rows;
    }

    /** The products a position of this product may be converted to. */
    List<String> convertTargets(Scrip s, String product) {
        List<String> l = new ArrayList<>();
        String[] family = s.seg.equals("E") ? new String[]{"CNC", "MIS"} : new String[]{"NRML", "MIS"};
        boolean member = false;
        for (String f : family)
            member |= f.equals(product);
        if (!member)
            return l;
        for (String f : family)
            if (!f.equals(product) && productAllowed(s, f))
                l.add(f);
        return l;
    }

    /**
     * PartialPositionconvertion {Pcode, Ptocode, Exchange, Token, Tsym, Qty, Transtype B/S (the
     * side of the part converted), Type D (day) / C (carried forward)}: moves quantity at its
     * average price from one product to the other, and the shares between positions and holdings.
     */
    JsonObject convertPosition(Omne.Call c, Account a) {
        Scrip s = orderScrip(c.s("Exchange"), c.s("Token"), c.s("Tsym"));
        if (s == null)
            return Omne.notOk("Invalid scrip " + c.s("Tsym"));
        String from = c.s("Pcode").toUpperCase(Locale.ROOT), to = c.s("Ptocode").toUpperCase(Locale.ROOT);
        if (!convertTargets(s, from).contains(to))
            return Omne.notOk("Conversion from " + from + " to " + to + " is not allowed");
        Position p = a.positions.get(s.key() + "|" + from);
        if (p == null || p.net() == 0)
            return Omne.notOk("No open position to convert");
        long qty = parseQty(c.s("Qty"));
        if (qty <= 0 || qty % Accounts.qtyStep(a, s) != 0)
            return Omne.notOk("Invalid quantity");
        boolean buy = c.s("Transtype").equalsIgnoreCase("B");
        boolean dayPart = !c.s("Type").equalsIgnoreCase("C");
        long part = dayPart ? (buy ? p.dayBuyQty - p.daySellQty : p.daySellQty - p.dayBuyQty)
                : (buy ? p.cfBuyQty - p.cfSellQty : p.cfSellQty - p.cfBuyQty);
        if (qty > part)
            return Omne.notOk("Quantity cannot be greater than the open quantity " + Math.max(0, part));
        double avg = dayPart ? (buy ? p.dayBuyAmt / p.dayBuyQty : p.daySellAmt / p.daySellQty)
                : (buy ? p.cfBuyAmt / p.cfBuyQty : p.cfSellAmt / p.cfSellQty);
        boolean toDelivery = delivery(s, to), fromDelivery = delivery(s, from);
        if (toDelivery && !buy) {
            Holding h = a.holding(s.isin, false);
            if (h == null || h.sellable() < qty)
                return Omne.notOk("Insufficient holdings to convert a sell of " + qty + " to " + to);
        }
        Position q = a.position(s, to);
        // the margin of the converted part under the new product must be free: undone when it takes the funds below zero
        double freeBefore = available(a);
        move(p, dayPart, buy, -qty, avg);
        move(q, dayPart, buy, qty, avg);
        double freeAfter = available(a);
        if (freeAfter < -1e-6 && freeAfter < freeBefore - 1e-6) {
            move(q, dayPart, buy, -qty, avg);
            move(p, dayPart, buy, qty, avg);
            return Omne.notOk("Insufficient funds to convert to " + to);
        }
        if (fromDelivery)
            holdingFill(a, s, false, !buy, qty, avg);
        if (toDelivery)
            holdingFill(a, s, false, buy, qty, avg);
        return result("Position of " + qty + " " + s.tradeSym + " converted from " + from + " to " + to);
    }

    private static void move(Position p, boolean day, boolean buy, long qty, double avg) {
        if (day && buy) {
            p.dayBuyQty += qty;
            p.dayBuyAmt += qty * avg;
        } else if (day) {
            p.daySellQty += qty;
            p.daySellAmt += qty * avg;
        } else if (buy) {
            p.cfBuyQty += qty;
            p.cfBuyAmt += qty * avg;
        } else {
            p.cfSellQty += qty;
            p.cfSellAmt += qty * avg;
        }
    }

    /** Holding {Pcode CNC|MTF} -> HoldingVal rows. */
    JsonObject holdings(Omne.Call c, Account a) {
        boolean mtf = c.s("Pcode").equalsIgnoreCase("MTF");
        JsonArray rows = new JsonArray();
        for (Holding h : a.holdingList(mtf)) {
            if (h.holdQty() + h.usedQty <= 0)
                continue;
            Scrip s = h.scrip();
            JsonObject r = new JsonObject();
            r.addProperty("Exch1", h.nse != null ? "nse_cm" : "0");
            r.addProperty("Token1", h.nse != null ? h.nse.secId : "0");
            r.addProperty("Nsetsym", h.nse != null ? h.nse.tradeSym : "");
            r.addProperty("Exch2", h.bse != null ? "bse_cm" : "0");
            r.addProperty("Token2", h.bse != null ? h.bse.secId : "0");
            r.addProperty("Bsetsym", h.bse != null ? h.bse.tradeSym : "");
            r.addProperty("Exch3", "0");
            r.addProperty("Token3", "0");
            r.addProperty("isin", h.isin);
            r.addProperty("Holdqty", String.valueOf(h.holdQty()));
            r.addProperty("SellableQty", String.valueOf(h.sellable()));
            r.addProperty("Usedqty", String.valueOf(h.usedQty));
            r.addProperty("HUqty", String.valueOf(h.huQty()));
            r.addProperty("WHqty", "0");
            r.addProperty("Price", Market.px(s, h.avg));
            r.addProperty("Ltp", Market.px(s, s.price.ltp));
            if (mtf)
                r.addProperty("Coltype", h.colType.isEmpty() ? "--" : h.colType);
            rows.add(r);
        }
        JsonObject o = Omne.ok();
        o.add("HoldingVal", rows);
        return o;
    }

    /** Limits {segment ALL, product "" or MTF}: the funds and the margins in use. */
    JsonObject limits(Omne.Call c, Account a) {
        String filter = c.s("product").equalsIgnoreCase("MTF") ? "MTF" : "";
        double span = 0, exposure = 0, var = 0, cncVar = 0, premium = 0, co = 0, bo = 0;
        double realised = 0, unrealised = 0, cncRealised = 0, cncUnrealised = 0, cncSellCredit = 0;
        for (Position p : a.positions.values()) {
            if (!inScope(p.product, filter))
                continue;
            double m = positionMargin(a, p);
            String kind = marginKind(p.scrip, p.product, p.net() > 0);
            switch (kind) {
                case "span":
                    // The margin of a span position or order is split here in a fixed proportion:
                    // three quarters to span and one quarter to exposure. Real SPAN and exposure
                    // margins are computed separately from the exchange's risk parameters, so
                    // their ratio varies.
                    span += m * 0.75;
                    exposure += m * 0.25;
                    break;
                case "premium":
                    premium += m;
                    break;
                case "cnc":
                    cncVar += m;
                    break;
                case "co":
                    co += m;
                    break;
                case "bo":
                    bo += m;
                    break;
                default:
                    var += m;
            }
            if (delivery(p.scrip, p.product)) {
                cncRealised += realised(a, p);
                cncUnrealised += unrealised(a, p);
                cncSellCredit += p.daySellAmt;
            } else {
                realised += realised(a, p);
                unrealised += unrealised(a, p);
            }
        }
        for (Order o : a.orders) {
            if (!o.working() || !inScope(o.product, filter))
                continue;
            double m = required(a, o);
            switch (marginKind(o.scrip, o.product, o.isBuy())) {
                case "span":
                    span += m * 0.75;
                    exposure += m * 0.25;
                    break;
                case "premium":
                    premium += m;
                    break;
                case "cnc":
                    cncVar += m;
                    break;
                case "co":
                    co += m;
                    break;
                case "bo":
                    bo += m;
                    break;
                default:
                    var += m;
            }
        }
        if (filter.equals("MTF"))
            cncVar += mtfHoldingMargin(a);
        double utilised = utilised(a, filter);
        JsonObject o = Omne.ok();
        o.addProperty("OpeningBalance", amt(a.user.openingBalance));
        o.addProperty("PayinAmt", amt(a.payin));
        o.addProperty("PayoutAmt", amt(a.payout));
        o.addProperty("adhocmargin", amt(a.adhoc));
        o.addProperty("Adhoc", amt(a.adhoc));
        o.addProperty("adhocscripmargin", amt(0));
        o.addProperty("directcollateralvalue", amt(collateral(a, filter)));
        o.addProperty("notionalcash", amt(a.notional));
        o.addProperty("StockValuation", amt(0));
        o.addProperty("cncsellcreditpresent", amt(cncSellCredit));
        o.addProperty("spanmargin", amt(span));
        o.addProperty("exposuremargin", amt(exposure));
        o.addProperty("varmargin", amt(var));
        o.addProperty("cncMarginVarPrsnt", amt(cncVar));
        o.addProperty("premiumpresent", amt(premium));
        o.addProperty("COMarginRequired", amt(co));
        o.addProperty("BOmarginRequired", amt(bo));
        o.addProperty("scripbasketmargin", amt(0));
        o.addProperty("nfospreadbenefit", amt(0));
        o.addProperty("cdsspreadbenefit", amt(0));
        o.addProperty("mfssamountused", amt(0));
        o.addProperty("Utilizedamount", amt(utilised));
        o.addProperty("realisedmtom", amt(realised));
        o.addProperty("unrealisedmtom", amt(unrealised));
        o.addProperty("cncrealizedmtomprsnt", amt(cncRealised));
        o.addProperty("cncunrealizedmtomprsnt", amt(cncUnrealised));
        o.addProperty("BookedPNL", amt(realised + cncRealised));
        o.addProperty("UnbookedPNL", amt(unrealised + cncUnrealised));
        o.addProperty("Net", amt(available(a)));
        return o;
    }

    private static String marginKind(Scrip s, String product, boolean buy) {
        if (product.equals("CO"))
            return "co";
        if (product.equals("BO"))
            return "bo";
        if (delivery(s, product))
            return "cnc";
        if (s.seg.equals("E"))
            return "var";
        if (s.isOption() && buy)
            return "premium";
        return "span";
    }
}
