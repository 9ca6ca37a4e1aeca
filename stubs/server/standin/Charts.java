/*
 * Stand-in for the broker's servers (not part of the app): the chart server (chart/Request) and
 * the chart page the Chart screen loads in its WebView (chart/chart.html).
 *
 * Intraday bars are recorded here: once a second every price of Market (indices and scrips) is
 * sampled into one-minute bars (open, high, low, close, volume traded in the minute) while the
 * server runs. Daily bars: today's from the price itself; the five sessions before it from
 * data/history.json for the equities it knows; older days (and every earlier day of indices and
 * derivatives) are a random walk back from the oldest known close, seeded by the symbol and
 * scaled by its historical volatility, so the same symbol always gets the same past.
 *
 * Codes: 129 {Exch, SecIdxCode, Seg}: the current day's bar {Start_Time, Open, High, Low, Close,
 * LTT}; 133: bars [{Start_Time, Open, High, Low, Close, Volume}] of the symbol named by Sym
 * (index feed name or trading symbol, as the dashboard sends it) or by Exch/Seg/SecIdxCode (as
 * the chart page sends it); IntHist "I" intraday with Period minutes a bar (1 when not a
 * number), "H" history with Period "D", "W" or "M" and Bars days of history (default 250).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.Envelope.Env;
import standin.Market.Index;
import standin.Market.Price;
import standin.Market.Scrip;

public class Charts {

    static final int MAX_MINUTES = 24 * 60;

    /** One bar. start: epoch millis of its first minute (intraday) or of its day (daily). */
    static class Bar {
        long start;
        double open, high, low, close;
        long volume;

        Bar(long start, double price) {
            this.start = start;
            open = high = low = close = price;
        }

        void add(double price, long vol) {
            high = Math.max(high, price);
            low = Math.min(low, price);
            close = price;
            volume += vol;
        }
    }

    /** The minute bars of one price and the volume seen at the last sample. */
    private static class Series {
        final List<Bar> bars = new ArrayList<>();
        long lastVolume = -1;
    }

    private final MarketData data;
    private final Market market;
    private final Map<Price, Series> minutes = new IdentityHashMap<>();
    private final ScheduledExecutorService sampler;
    private volatile boolean seenRunning;

    Charts(MarketData data) {
        this.data = data;
        this.market = data.market;
        sampler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-charts");
            t.setDaemon(true);
            return t;
        });
        sample();
        sampler.scheduleAtFixedRate(() -> {
            try {
                // once this server has run, a stopped or replaced one's market is not the
                // running one any more: stop sampling it
                boolean mine = StandIn.market() == market;
                if (mine)
                    seenRunning = true;
                if (seenRunning && !mine)
                    sampler.shutdown();
                else
                    sample();
            } catch (Throwable t) {
                System.err.println("stand-in charts: " + t);
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    StandIn.Reply envelope(Env e) {
        if (e.code == 129)
            return StandIn.Reply.json(dayBar(e));
        return StandIn.Reply.json(bars(e));
    }

    // ---------------------------------------------------------------- sampling

    private void sample() {
        long minute = System.currentTimeMillis() / 60000L * 60000L;
        for (Index ix : market.indices.values())
            sample(ix.price, minute);
        for (Scrip s : market.scrips)
            sample(s.price, minute);
    }

    private void sample(Price p, long minute) {
        double ltp;
        long vol;
        synchronized (p) {
            ltp = p.ltp;
            vol = p.volume;
        }
        synchronized (minutes) {
            Series sr = minutes.computeIfAbsent(p, k -> new Series());
            long dv = sr.lastVolume < 0 ? 0 : Math.max(0, vol - sr.lastVolume);
            sr.lastVolume = vol;
            Bar last = sr.bars.isEmpty() ? null : sr.bars.get(sr.bars.size() - 1);
            if (last == null || last.start != minute) {
                last = new Bar(minute, ltp);
                sr.bars.add(last);
                if (sr.bars.size() > MAX_MINUTES)
                    sr.bars.remove(0);
            }
            last.add(ltp, dv);
        }
    }

    // ---------------------------------------------------------------- what a request names

    /** The price a request names and a name for its history (symbol); null when none. */
    private Object[] resolve(Env e) {
        String sym = e.s("Sym").trim();
        if (!sym.isEmpty()) {
            for (Index ix : market.indices.values())
                if (ix.feedName.equalsIgnoreCase(sym) || ix.masterName.equalsIgnoreCase(sym))
                    return new Object[]{ix.price, data.indexSymbol(ix), null};
            for (Scrip s : market.scrips)
                if (s.tradeSym.equalsIgnoreCase(sym))
                    return new Object[]{s.price, s.symbol, s};
            for (Scrip s : market.scrips)
                if (!s.isDerivative() && s.symbol.equalsIgnoreCase(sym))
                    return new Object[]{s.price, s.symbol, s};
            return null;
        }
        int exch = e.i("Exch", 0);
        String id = e.s("SecIdxCode").trim();
        if (exch == 0) {
            try {
                Index ix = market.indices.get(Integer.parseInt(id));
                if (ix != null)
                    return new Object[]{ix.price, data.indexSymbol(ix), null};
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        Scrip s = market.find(exch, e.i("Seg", 0), id);
        return s == null ? null : new Object[]{s.price, s.symbol, s};
    }

    // ---------------------------------------------------------------- 129

    /** 129: today's bar of a scrip or index; LTT the last trade's time. */
    JsonObject dayBar(Env e) {
        JsonObject o = new JsonObject();
        Object[] r = resolve(e);
        if (r == null)
            return o;
        Price p = (Price) r[0];
        Scrip s = (Scrip) r[2];
        int d = s != null && s.seg.equals("C") ? 4 : 2;
        synchronized (p) {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            o.addProperty("Start_Time", f.format(new Date()));
            o.addProperty("Open", Market.fmt(p.open, d == 4 ? "0.0000" : "0.00"));
            o.addProperty("High", Market.fmt(p.high, d == 4 ? "0.0000" : "0.00"));
            o.addProperty("Low", Market.fmt(p.low, d == 4 ? "0.0000" : "0.00"));
            o.addProperty("Close", Market.fmt(p.ltp, d == 4 ? "0.0000" : "0.00"));
            o.addProperty("Volume", p.volume);
            o.addProperty("LTT", p.lastTradeTime);
        }
        return o;
    }

    // ---------------------------------------------------------------- 133

    JsonArray bars(Env e) {
        JsonArray a = new JsonArray();
        Object[] r = resolve(e);
        if (r == null)
            return a;
        Price p = (Price) r[0];
        String period = e.s("Period").trim().toUpperCase(Locale.ROOT);
        List<Bar> bars;
        SimpleDateFormat f;
        if (e.s("IntHist").trim().equalsIgnoreCase("H")) {
            int n = e.i("Bars", 250);
            bars = daily(p, (String) r[1], (Scrip) r[2], Math.max(1, Math.min(n, 2000)));
            if (period.equals("W") || period.equals("M"))
                bars = groupCalendar(bars, period.equals("W"));
            f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        } else {
            int m;
            try {
                m = Math.max(1, Integer.parseInt(period));
            } catch (NumberFormatException ex) {
                m = 1;
            }
            bars = intraday(p, m);
            f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        }
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        for (Bar b : bars) {
            JsonObject o = new JsonObject();
            o.addProperty("Start_Time", f.format(new Date(b.start)));
            o.addProperty("Open", MarketData.num(b.open, 4));
            o.addProperty("High", MarketData.num(b.high, 4));
            o.addProperty("Low", MarketData.num(b.low, 4));
            o.addProperty("Close", MarketData.num(b.close, 4));
            o.addProperty("Volume", b.volume);
            a.add(o);
        }
        return a;
    }

    /** The recorded minute bars grouped by m minutes (buckets on the clock: 09:15, 09:20 ...). */
    List<Bar> intraday(Price p, int m) {
        List<Bar> out = new ArrayList<>();
        synchronized (minutes) {
            Series sr = minutes.get(p);
            if (sr == null)
                return out;
            Bar cur = null;
            for (Bar b : sr.bars) {
                long bucket = b.start / (m * 60000L) * (m * 60000L);
                if (cur == null || cur.start != bucket) {
                    cur = new Bar(bucket, b.open);
                    out.add(cur);
                }
                cur.add(b.high, 0);
                cur.add(b.low, 0);
                cur.add(b.close, b.volume);
            }
        }
        return out;
    }

    /** n daily bars up to today, oldest first. */
    List<Bar> daily(Price p, String symbol, Scrip s, int n) {
        List<LocalDate> days = MarketData.previousSessions(Math.max(0, n - 1));
        MarketData.Hist h = data.hist(s);
        double sigma = data.volatility(symbol) / Math.sqrt(252);
        long seed = symbol.toUpperCase(Locale.ROOT).hashCode() * 7919L;
        double tick = s == null ? 0.01 : s.tick;
        double[] closes = new double[days.size()];
        long volBase;
        synchronized (p) {
            for (int i = 0; i < closes.length; i++) {
                if (h != null && i < 5)
                    closes[i] = h.close[i];
                else if (i == 0)
                    closes[i] = p.close;
                else
                    closes[i] = Market.round(within(h, i, closes[i - 1] / (1 + new Random(mix(seed, i)).nextGaussian() * sigma)), tick);
            }
            volBase = h != null ? h.avgVol22 : p.volume;
        }
        List<Bar> out = new ArrayList<>();
        for (int i = closes.length - 1; i >= 0; i--) {
            long start = days.get(i).atStartOfDay(ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli();
            double prev = i + 1 < closes.length ? closes[i + 1] : closes[i];
            Bar b = new Bar(start, prev);
            b.close = closes[i];
            if (h != null && i < 5) {
                b.high = h.high[i];
                b.low = h.low[i];
                b.open = Math.max(b.low, Math.min(b.high, prev));
                b.volume = h.volume[i];
            } else {
                Random r = new Random(mix(seed * 31, i));
                b.open = Market.round(prev * (1 + r.nextGaussian() * sigma / 3), tick);
                b.open = Market.round(within(h, i, b.open), tick);
                b.high = Market.round(within(h, i, Math.max(b.open, b.close) * (1 + Math.abs(r.nextGaussian()) * sigma / 2)), tick);
                b.low = Market.round(within(h, i, Math.min(b.open, b.close) * (1 - Math.abs(r.nextGaussian()) * sigma / 2)), tick);
                b.volume = (long) (volBase * (0.6 + r.nextDouble() * 0.8));
            }
            out.add(b);
        }
        long today = LocalDate.now(ZoneId.of("Asia/Kolkata")).atStartOfDay(ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli();
        synchronized (p) {
            Bar b = new Bar(today, p.open);
            b.high = p.high;
            b.low = p.low;
            b.close = p.ltp;
            b.volume = p.volume;
            out.add(b);
        }
        return out;
    }

    /**
     * A price of the i-th session before today kept inside the highest high and lowest low that
     * history.json gives for the shortest period holding that session (2, 4, 13, 52 weeks), so the
     * chart agrees with the scans; a price past a bound is reflected back inside it.
     */
    static double within(MarketData.Hist h, int i, double v) {
        if (h == null)
            return v;
        int weeks = i < 10 ? 2 : i < 20 ? 4 : i < 65 ? 13 : i < 260 ? 52 : 0;
        Double hi = h.periodHigh.get(weeks), lo = h.periodLow.get(weeks);
        if (hi == null || lo == null)
            return v;
        if (v > hi)
            v = hi - (v - hi);
        if (v < lo)
            v = lo + (lo - v);
        return Math.max(lo, Math.min(hi, v));
    }

    /** A seed for day i of a symbol (scrambled: java.util.Random's first draws follow nearby seeds). */
    static long mix(long seed, long i) {
        long z = seed + i * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Daily bars grouped by ISO week (weekly) or calendar month. */
    static List<Bar> groupCalendar(List<Bar> days, boolean weekly) {
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        String curKey = "";
        for (Bar b : days) {
            LocalDate d = new Date(b.start).toInstant().atZone(ZoneId.of("Asia/Kolkata")).toLocalDate();
            String key = weekly ? d.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : d.getYear() + "-" + d.getMonthValue();
            if (cur == null || !key.equals(curKey)) {
                cur = new Bar(b.start, b.open);
                curKey = key;
                out.add(cur);
            }
            cur.add(b.high, 0);
            cur.add(b.low, 0);
            cur.add(b.close, b.volume);
        }
        return out;
    }

    // ---------------------------------------------------------------- the page

    /**
     * chart/chart.html: the chart page, data/chart.html (looked up where Store looks for the data
     * files: -Dstandin.data, DATA_DIR under the working directory or a parent, the class path).
     */
    StandIn.Reply page(StandIn.Req req) {
        try {
            List<java.io.File> tries = new ArrayList<>();
            if (System.getProperty("standin.data") != null)
                tries.add(new java.io.File(System.getProperty("standin.data"), "chart.html"));
            for (java.io.File d = new java.io.File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile())
                tries.add(new java.io.File(new java.io.File(d, Store.DATA_DIR), "chart.html"));
            for (java.io.File f : tries)
                if (f.isFile())
                    return StandIn.Reply.html(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            try (InputStream in = Charts.class.getResourceAsStream("/standin/data/chart.html")) {
                if (in != null)
                    return StandIn.Reply.html(StandIn.readAll(in));
            }
        } catch (Exception ex) {
            return StandIn.Reply.status(500, "stand-in: chart page: " + ex);
        }
        return StandIn.Reply.status(404, "stand-in: chart page not found");
    }
}
