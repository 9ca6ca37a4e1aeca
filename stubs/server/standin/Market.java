/*
 * Stand-in for the broker's servers (not part of the app): the market of the stand-in server.
 * Scrip master (data/scrips.json), indices and world indices (data/indices.json) and their
 * prices, which move: a ticker moves every price by a small random step once a second while the
 * session (data/indices.json "session") is open, within the scrip's circuit limits, and keeps
 * open/high/low, volume, open interest, the last trade and a five-level book.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Loads the scrip master, indices and world indices from the JSON data files into memory and
 * answers lookups over them. The prices are generated here: each opens at a random value near the
 * file's close and then takes seeded Gaussian steps. The broker's servers instead report trades
 * from the exchanges, so no figure here reflects a real market.
 */
public class Market {

    /** Exchange ids and segment ids as the app's ESI master (and masters.json) give them. */
    public static final int NSE = 1, BSE = 2, MCX = 3, NCDEX = 4;
    public static final int SEG_NSE_E = 1, SEG_NSE_D = 2, SEG_NSE_C = 3, SEG_BSE_E = 4, SEG_MCX = 5, SEG_NCDEX = 6;
    static final int HISTORY = 400;

    /** One price that moves. */
    public static class Price {
        public double close, open, ltp, high, low, atp, turnover;
        public long volume, oi, lastQty, totalBuy, totalSell;
        public String lastTradeTime = "";
        public final List<Double> history = new ArrayList<>();

        synchronized void trade(double p, long qty, String time) {
            if (volume == 0 && open == 0)
                open = p;
            ltp = p;
            high = Math.max(high, p);
            low = low == 0 ? p : Math.min(low, p);
            volume += qty;
            turnover += p * qty;
            atp = volume == 0 ? p : turnover / volume;
            lastQty = qty;
            lastTradeTime = time;
            history.add(p);
            if (history.size() > HISTORY)
                history.remove(0);
        }

        public synchronized double change() {
            return ltp - close;
        }

        public synchronized double pChange() {
            return close == 0 ? 0 : (ltp - close) * 100.0 / close;
        }
    }

    public static class Scrip {
        public String exch, seg, inst, secId, symbol, name = "", isin = "", series = "", optType = "", underlyingId = "",
                sector = "", lotUnit = "", tradeSym;
        public double tick, strike, lowerCkt, upperCkt;
        public long lot, multiplier = 1;
        public int expiryOffset = -1, expiryRow = 0;
        public LocalDate expiry;
        public final Price price = new Price();

        public int exchId() {
            return Market.exchId(exch);
        }

        public int segId() {
            switch (exch) {
                case "NSE":
                    return seg.equals("D") ? SEG_NSE_D : seg.equals("C") ? SEG_NSE_C : SEG_NSE_E;
                case "BSE":
                    return SEG_BSE_E;
                case "MCX":
                    return SEG_MCX;
                default:
                    return SEG_NCDEX;
            }
        }

        /** The order exchange: NSE, BSE, NFO, CDS, MCX, NCDEX. */
        public String tradeExch() {
            if (exch.equals("NSE") && seg.equals("D"))
                return "NFO";
            if (exch.equals("NSE") && seg.equals("C"))
                return "CDS";
            return exch;
        }

        /** The app's row key: secId-seg-exch. */
        public String key() {
            return secId + "-" + seg + "-" + exch;
        }

        public boolean isDerivative() {
            return expiry != null;
        }

        public boolean isOption() {
            return !optType.isEmpty();
        }
    }

    public static class Index {
        public int id;
        public String feedName, masterName = "", exch = "";
        public final Price price = new Price();
    }

    private final Random random;
    public final List<Scrip> scrips = new ArrayList<>();
    public final Map<Integer, Index> indices = new LinkedHashMap<>();
    public final Map<String, Price> world = new LinkedHashMap<>();
    private final JsonObject session;
    private ScheduledExecutorService ticker;
    private volatile boolean ticking;

    public Market(long seed) {
        random = new Random(seed);
        JsonObject scripData = Store.readJson("scrips.json").getAsJsonObject();
        JsonObject indexData = Store.readJson("indices.json").getAsJsonObject();
        session = indexData.getAsJsonObject("session");
        Map<Integer, String[]> master = new LinkedHashMap<>();
        JsonArray mst = Store.readJson("masters.json").getAsJsonObject().getAsJsonArray("MstData").get(3).getAsJsonArray();
        for (JsonElement e : mst) {
            JsonObject o = e.getAsJsonObject();
            master.put(o.get("IndexSecId").getAsInt(), new String[]{Store.str(o, "Name"), Store.str(o, "ExchId")});
        }
        for (JsonElement e : indexData.getAsJsonArray("indices")) {
            JsonObject o = e.getAsJsonObject();
            Index ix = new Index();
            ix.id = o.get("id").getAsInt();
            ix.feedName = Store.str(o, "feedName");
            String[] m = master.get(ix.id);
            if (m != null) {
                ix.masterName = m[0];
                ix.exch = m[1];
            }
            seed(ix.price, o.get("close").getAsDouble(), ix.id == 50 || ix.feedName.endsWith("INR") ? 0.0025 : 0.01);
            indices.put(ix.id, ix);
        }
        for (JsonElement e : indexData.getAsJsonArray("world")) {
            JsonObject o = e.getAsJsonObject();
            Price p = new Price();
            seed(p, o.get("close").getAsDouble(), 0.01);
            world.put(Store.str(o, "name"), p);
        }
        for (JsonElement e : scripData.getAsJsonArray("scrips")) {
            JsonObject o = e.getAsJsonObject();
            Scrip s = new Scrip();
            s.exch = Store.str(o, "exch");
            s.seg = Store.str(o, "seg");
            s.inst = Store.str(o, "inst");
            s.secId = Store.str(o, "secId");
            s.symbol = Store.str(o, "symbol");
            s.name = o.has("name") ? Store.str(o, "name") : s.symbol;
            s.isin = Store.str(o, "isin");
            s.series = Store.str(o, "series");
            s.sector = Store.str(o, "sector");
            s.optType = Store.str(o, "optType");
            s.underlyingId = Store.str(o, "underlyingId");
            s.lotUnit = Store.str(o, "lotUnit");
            s.tick = o.get("tick").getAsDouble();
            s.lot = o.get("lot").getAsLong();
            s.multiplier = o.has("multiplier") ? o.get("multiplier").getAsLong() : 1;
            s.strike = o.has("strike") ? o.get("strike").getAsDouble() : 0;
            if (o.has("expiry")) {
                s.expiryOffset = o.get("expiry").getAsInt();
                s.expiry = expiry(s.expiryOffset);
                s.expiryRow = s.expiryOffset + 1;
            }
            s.tradeSym = tradeSymbol(s);
            double close = o.get("close").getAsDouble();
            double band = s.isOption() ? 0.9 : s.isDerivative() ? 0.2 : 0.1;
            s.lowerCkt = round(close * (1 - band), s.tick);
            s.upperCkt = round(close * (1 + band), s.tick);
            seed(s.price, close, s.tick);
            // the day so far: some volume traded at the opening price
            s.price.volume = s.lot * (500 + random.nextInt(5000)) * (s.isDerivative() ? 1 : 20);
            s.price.turnover = s.price.volume * s.price.open;
            s.price.oi = s.isDerivative() ? s.lot * (2000 + random.nextInt(8000)) : 0;
            scrips.add(s);
        }
    }

    // ---------------------------------------------------------------- contracts

    /** Last Thursday of the month `offset` months from now; a month whose last Thursday passed counts from the next. */
    static LocalDate expiry(int offset) {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));
        LocalDate first = today.withDayOfMonth(1);
        LocalDate lastThu = first.with(TemporalAdjusters.lastInMonth(DayOfWeek.THURSDAY));
        if (lastThu.isBefore(today))
            first = first.plusMonths(1);
        return first.plusMonths(offset).with(TemporalAdjusters.lastInMonth(DayOfWeek.THURSDAY));
    }

    static String tradeSymbol(Scrip s) {
        if (!s.isDerivative())
            return s.series.isEmpty() || s.exch.equals("BSE") ? s.symbol : s.symbol + "-" + s.series;
        String ym = s.expiry.format(java.time.format.DateTimeFormatter.ofPattern("yyMMM", Locale.ENGLISH)).toUpperCase(Locale.ROOT);
        if (s.exch.equals("NCDEX"))
            return s.symbol + s.expiry.format(java.time.format.DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH)).toUpperCase(Locale.ROOT);
        if (s.isOption())
            return s.symbol + ym + fmt(s.strike, "#.####") + s.optType;
        return s.symbol + ym + "FUT";
    }

    public static int exchId(String exch) {
        switch (exch.toUpperCase(Locale.ROOT)) {
            case "NSE":
            case "NFO":
            case "CDS":
                return NSE;
            case "BSE":
            case "BFO":
                return BSE;
            case "MCX":
                return MCX;
            case "NCDEX":
                return NCDEX;
            default:
                return -1;
        }
    }

    /** The scrip with this exchange id and security id; the segment tells NSE cash, F&O and currency apart. */
    public Scrip find(int exch, int seg, String secId) {
        if (secId == null)
            return null;
        String id = secId.trim();
        Scrip any = null;
        for (Scrip s : scrips) {
            if (s.exchId() == exch && s.secId.equals(id)) {
                if (exch != NSE || s.segId() == seg)
                    return s;
                any = s;
            }
        }
        return any;
    }

    /** A scrip by order exchange (NSE, NFO, CDS, BSE, MCX, NCDEX) and token or trading symbol. */
    public Scrip findByTradeExch(String tradeExch, String tokenOrSym) {
        if (tradeExch == null || tokenOrSym == null)
            return null;
        for (Scrip s : scrips)
            if (s.tradeExch().equalsIgnoreCase(tradeExch.trim())
                    && (s.secId.equals(tokenOrSym.trim()) || s.tradeSym.equalsIgnoreCase(tokenOrSym.trim())))
                return s;
        return null;
    }

    public Scrip findByKey(String key) {
        for (Scrip s : scrips)
            if (s.key().equalsIgnoreCase(key))
                return s;
        return null;
    }

    public List<Scrip> byIsin(String isin) {
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : scrips)
            if (!s.isin.isEmpty() && s.isin.equalsIgnoreCase(isin.trim()))
                l.add(s);
        return l;
    }

    public Scrip byTradeSym(int exch, String sym) {
        for (Scrip s : scrips)
            if ((exch <= 0 || s.exchId() == exch) && s.tradeSym.equalsIgnoreCase(sym.trim()))
                return s;
        return null;
    }

    /** Futures on an underlying (index id, cash scrip id or commodity code), nearest expiry first. */
    public List<Scrip> futures(String underlyingId) {
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : scrips)
            if (s.isDerivative() && !s.isOption() && s.underlyingId.equals(underlyingId))
                l.add(s);
        l.sort((a, b) -> a.expiry.compareTo(b.expiry));
        return l;
    }

    public List<Scrip> options(String underlyingId, int expiryRow) {
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : scrips)
            if (s.isOption() && s.underlyingId.equals(underlyingId) && (expiryRow <= 0 || s.expiryRow == expiryRow))
                l.add(s);
        l.sort((a, b) -> Double.compare(a.strike, b.strike));
        return l;
    }

    /** The spot price of an underlying: an index value, or the NSE cash price. */
    public Price spot(String underlyingId) {
        try {
            Index ix = indices.get(Integer.parseInt(underlyingId));
            if (ix != null)
                return ix.price;
        } catch (NumberFormatException e) {
            // a commodity code
        }
        Scrip cash = find(NSE, SEG_NSE_E, underlyingId);
        if (cash != null)
            return cash.price;
        List<Scrip> f = futures(underlyingId);
        return f.isEmpty() ? null : f.get(0).price;
    }

    // ---------------------------------------------------------------- session and ticks

    /** "1" open, "0" pre-open, "-1" closed, on the exchange clock and the hours of data/indices.json. */
    public String status() {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(Store.str(session, "zone")));
        String day = now.getDayOfWeek().name().substring(0, 3);
        boolean tradingDay = false;
        for (JsonElement d : session.getAsJsonArray("days"))
            tradingDay |= d.getAsString().equalsIgnoreCase(day);
        if (!tradingDay)
            return "-1";
        int m = now.getHour() * 60 + now.getMinute();
        int pre = minutes(Store.str(session, "preOpen")), open = minutes(Store.str(session, "open")), close = minutes(Store.str(session, "close"));
        if (m >= open && m < close)
            return "1";
        if (m >= pre && m < open)
            return "0";
        return "-1";
    }

    public boolean isOpen() {
        return status().equals("1");
    }

    /** Changes the trading hours ("HH:mm"), e.g. for a test of the closed market. */
    public synchronized void setSession(String preOpen, String open, String close) {
        session.addProperty("preOpen", preOpen);
        session.addProperty("open", open);
        session.addProperty("close", close);
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    void startTicking() {
        if (ticker != null)
            return;
        ticking = true;
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(() -> {
            try {
                if (ticking && isOpen())
                    tick();
            } catch (Throwable t) {
                System.err.println("stand-in ticker: " + t);
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    void stopTicking() {
        ticking = false;
        if (ticker != null)
            ticker.shutdownNow();
        ticker = null;
    }

    /** Pauses or resumes the moving prices (tests that read a price twice). */
    public void setTicking(boolean on) {
        ticking = on;
    }

    /** Moves every price one step. */
    public synchronized void tick() {
        String time = timeNow();
        for (Index ix : indices.values())
            step(ix.price, ix.id == 50 || ix.feedName.endsWith("INR") ? 0.0025 : 0.01, 0.0004, 0, 0, time, 0);
        for (Price p : world.values())
            step(p, 0.01, 0.0003, 0, 0, time, 0);
        for (Scrip s : scrips) {
            double vol = s.isOption() ? 0.006 : 0.0008;
            step(s.price, s.tick, vol, s.lowerCkt, s.upperCkt, time, s.lot * (1 + random.nextInt(20)));
            if (s.isDerivative())
                s.price.oi = Math.max(s.lot, s.price.oi + s.lot * (random.nextInt(41) - 20));
        }
    }

    private void step(Price p, double tick, double vol, double lo, double hi, String time, long qty) {
        synchronized (p) {
            double next = p.ltp * (1 + random.nextGaussian() * vol);
            if (lo > 0)
                next = Math.max(lo, next);
            if (hi > 0)
                next = Math.min(hi, next);
            next = round(next, tick);
            if (next <= 0)
                next = tick;
            p.trade(next, qty, time);
            p.totalBuy = Math.max(0, p.totalBuy + (random.nextInt(2001) - 1000));
            p.totalSell = Math.max(0, p.totalSell + (random.nextInt(2001) - 1000));
        }
    }

    private void seed(Price p, double close, double tick) {
        p.close = close;
        double open = round(close * (1 + random.nextGaussian() * 0.003), tick);
        p.open = open;
        p.ltp = open;
        p.high = open;
        p.low = open;
        p.atp = open;
        p.lastTradeTime = timeNow();
        p.totalBuy = 1000 + random.nextInt(50000);
        p.totalSell = 1000 + random.nextInt(50000);
        p.history.add(open);
    }

    /** Five bid and five ask levels around the last price: {orders, qty, price} each. */
    public double[][] depth(Scrip s, boolean bids) {
        // The book is invented rather than taken from resting orders. A Random seeded from the
        // security id and the last price in ticks gives the same five levels for as long as the
        // price stays unchanged, placed exactly one tick apart from the last price outward.
        double[][] d = new double[5][3];
        Random r = new Random(s.secId.hashCode() * 31L + (long) (s.price.ltp / s.tick) + (bids ? 7 : 13));
        for (int i = 0; i < 5; i++) {
            d[i][0] = 1 + r.nextInt(12);
            d[i][1] = s.lot * (1 + r.nextInt(40));
            d[i][2] = round(s.price.ltp + (bids ? -(i + 1) : (i + 1)) * s.tick, s.tick);
        }
        return d;
    }

    // ---------------------------------------------------------------- formats

    static String timeNow() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static double round(double v, double tick) {
        if (tick <= 0)
            return v;
        double r = Math.round(v / tick) * tick;
        return Math.round(r * 10000.0) / 10000.0;
    }

    public static String fmt(double v, String pattern) {
        DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return f.format(v);
    }

    /** Decimals for a scrip's prices: 4 for currency, 2 otherwise. */
    public static String px(Scrip s, double v) {
        return fmt(v, s.seg.equals("C") ? "0.0000" : "0.00");
    }

    public static String expiryText(Scrip s) {
        return s.expiry == null ? "" : s.expiry.format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
    }

    public static LocalTime nowTime() {
        return LocalTime.now(ZoneId.of("Asia/Kolkata"));
    }
}
