/*
 * Stand-in for the broker's servers (not part of the app): the strategy / analytics server
 * (strategy/Request). Option scans over the NSE index and stock options of Market, priced with
 * Black-Scholes: the implied volatility is solved from the option's last price, the greeks use
 * it, the theoretical price uses the underlying's historical volatility (data/history.json
 * "volatility") and the risk-free rate there; time to expiry in days to the expiry date / 365.
 *
 * Codes: 111 in-the-money / 112 out-of-the-money options for a covered call (Data "CE",
 * bullish) or covered put ("PE", bearish); 113 long straddles (neutral); 114 the IV scanner of
 * calls or puts; 132 the option chain analytics of an index {IID, OP, ExpCode}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Envelope.Env;
import standin.Market.Price;
import standin.Market.Scrip;

public class Strategy {

    /** Price and greeks of one option. theta per day, vega and rho per 1 %. */
    static class Greeks {
        double price, delta, gamma, theta, vega, rho;
    }

    private final MarketData data;
    private final Market market;

    Strategy(MarketData data) {
        this.data = data;
        this.market = data.market;
    }

    StandIn.Reply envelope(Env e) {
        switch (e.code) {
            case 111:
            case 112:
                return StandIn.Reply.json(coveredOptions(e.dataText.trim().toUpperCase(Locale.ROOT), e.code == 111));
            case 113:
                return StandIn.Reply.json(straddles());
            case 114:
                return StandIn.Reply.json(ivScanner(e.dataText.trim().toUpperCase(Locale.ROOT)));
            case 132:
                return StandIn.Reply.json(indexAnalytics(e));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- Black-Scholes

    /** Standard normal cumulative distribution (Abramowitz & Stegun 26.2.17). */
    static double cnd(double x) {
        double k = 1.0 / (1.0 + 0.2316419 * Math.abs(x));
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        double v = 1.0 - pdf(x) * poly;
        return x >= 0 ? v : 1.0 - v;
    }

    static double pdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    static Greeks blackScholes(boolean call, double s, double k, double t, double r, double sigma) {
        Greeks g = new Greeks();
        if (s <= 0 || k <= 0)
            return g;
        if (t <= 0 || sigma <= 0) {
            g.price = Math.max(0, call ? s - k : k - s);
            g.delta = call ? (s > k ? 1 : 0) : (s < k ? -1 : 0);
            return g;
        }
        double sq = Math.sqrt(t);
        double d1 = (Math.log(s / k) + (r + sigma * sigma / 2) * t) / (sigma * sq), d2 = d1 - sigma * sq;
        double disc = Math.exp(-r * t);
        if (call) {
            g.price = s * cnd(d1) - k * disc * cnd(d2);
            g.delta = cnd(d1);
            g.theta = (-s * pdf(d1) * sigma / (2 * sq) - r * k * disc * cnd(d2)) / 365;
            g.rho = k * t * disc * cnd(d2) / 100;
        } else {
            g.price = k * disc * cnd(-d2) - s * cnd(-d1);
            g.delta = cnd(d1) - 1;
            g.theta = (-s * pdf(d1) * sigma / (2 * sq) + r * k * disc * cnd(-d2)) / 365;
            g.rho = -k * t * disc * cnd(-d2) / 100;
        }
        g.gamma = pdf(d1) / (s * sigma * sq);
        g.vega = s * pdf(d1) * sq / 100;
        return g;
    }

    /** The volatility at which Black-Scholes gives the price (bisection); 0 when none does. */
    static double impliedVol(boolean call, double price, double s, double k, double t, double r) {
        if (price <= 0 || t <= 0)
            return 0;
        double lo = 0.0001, hi = 5.0;
        if (blackScholes(call, s, k, t, r, hi).price < price || blackScholes(call, s, k, t, r, lo).price > price)
            return 0;
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (blackScholes(call, s, k, t, r, mid).price > price)
                hi = mid;
            else
                lo = mid;
        }
        return (lo + hi) / 2;
    }

    /** Years to the expiry date (counting the expiry day itself); at least one day. */
    static double years(Scrip s) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Asia/Kolkata")), s.expiry) + 1;
        return Math.max(1, days) / 365.0;
    }

    /** The NSE index and stock options with a spot price, one type (CE/PE) or both (""). */
    private List<Scrip> options(String type) {
        List<Scrip> l = new ArrayList<>();
        for (Scrip s : market.scrips)
            if (s.isOption() && s.exchId() == Market.NSE && s.segId() == Market.SEG_NSE_D
                    && (type.isEmpty() || s.optType.equals(type)) && market.spot(s.underlyingId) != null)
                l.add(s);
        return l;
    }

    private double spot(Scrip s) {
        Price p = market.spot(s.underlyingId);
        synchronized (p) {
            return p.ltp;
        }
    }

    private double spotClose(Scrip s) {
        return market.spot(s.underlyingId).close;
    }

    private JsonObject geekObject(Greeks g, double theoretical, boolean asText) {
        JsonObject o = new JsonObject();
        put(o, "Delta", g.delta, 4, asText);
        put(o, "Theta", g.theta, 4, asText);
        put(o, "Gamma", g.gamma, 6, asText);
        put(o, "Rho", g.rho, 4, asText);
        put(o, "Vega", g.vega, 4, asText);
        put(o, "Theoretical_prc", theoretical, 2, asText);
        return o;
    }

    private static void put(JsonObject o, String k, double v, int decimals, boolean asText) {
        if (asText)
            o.addProperty(k, Market.fmt(v, decimals == 2 ? "0.00" : decimals == 4 ? "0.0000" : "0.000000"));
        else
            o.addProperty(k, MarketData.num(v, decimals));
    }

    // ---------------------------------------------------------------- 111-114

    /**
     * 111/112: options of one type in (111) or out of (112) the money. PerReturn is what writing
     * the option against the underlying earns if the price stays: the bid less the intrinsic
     * value, in % of the spot. TotPremium = bid x lot.
     */
    JsonArray coveredOptions(String type, boolean itm) {
        if (!type.equals("CE") && !type.equals("PE"))
            return new JsonArray();
        boolean call = type.equals("CE");
        double r = data.riskFreeRate();
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : options(type)) {
            double sp = spot(s);
            boolean in = call ? s.strike < sp : s.strike > sp;
            if (in != itm)
                continue;
            Price p = s.price;
            double ltp, bid;
            long vol;
            synchronized (p) {
                ltp = p.ltp;
                vol = p.volume;
                bid = market.depth(s, true)[0][2];
            }
            double t = years(s);
            double iv = impliedVol(call, ltp, sp, s.strike, t, r);
            Greeks g = blackScholes(call, sp, s.strike, t, r, iv > 0 ? iv : data.volatility(s.symbol));
            double theo = blackScholes(call, sp, s.strike, t, r, data.volatility(s.symbol)).price;
            double intrinsic = Math.max(0, call ? sp - s.strike : s.strike - sp);
            JsonObject o = new JsonObject();
            o.addProperty("ScripId", s.secId);
            o.addProperty("Symbol", s.symbol);
            o.addProperty("Exch", s.exch);
            o.addProperty("TotPremium", MarketData.num(bid * s.lot, 2));
            o.addProperty("UnderlyingPrice", MarketData.num(sp, 2));
            o.addProperty("PerReturn", MarketData.num((bid - intrinsic) * 100.0 / sp, 2));
            o.addProperty("BidPrice", MarketData.num(bid, 2));
            o.addProperty("Volume", String.valueOf(vol));
            o.addProperty("IV", MarketData.num(iv * 100, 2));
            o.addProperty("OptionPrice", MarketData.num(ltp, 2));
            o.add("OptGeek", geekObject(g, theo, false));
            o.addProperty("Expiry", Market.expiryText(s));
            o.addProperty("OptType", s.optType);
            o.addProperty("StrikePrice", MarketData.num(s.strike, 2));
            o.addProperty("UnderlyingId", s.underlyingId);
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("PerReturn").getAsDouble()));
        return MarketData.toArray(rows);
    }

    /**
     * 113: long straddles: every strike with both a call and a put of the same expiry. TAskPremium
     * = call ask + put ask; MinSwing = the move (in % of the spot) that pays it back; AnnualV = the
     * underlying's historical volatility %, DailyV = AnnualV / sqrt(252).
     */
    JsonArray straddles() {
        Map<String, Scrip[]> pairs = new LinkedHashMap<>();
        for (Scrip s : options("")) {
            Scrip[] pr = pairs.computeIfAbsent(s.underlyingId + "|" + s.expiry + "|" + s.strike, k -> new Scrip[2]);
            pr[s.optType.equals("CE") ? 0 : 1] = s;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip[] pr : pairs.values()) {
            if (pr[0] == null || pr[1] == null)
                continue;
            Scrip ce = pr[0], pe = pr[1];
            double sp = spot(ce);
            double ask = market.depth(ce, false)[0][2] + market.depth(pe, false)[0][2];
            double annual = data.volatility(ce.symbol) * 100;
            JsonObject o = new JsonObject();
            o.addProperty("SymbolName", ce.symbol + " " + Market.fmt(ce.strike, "0.##"));
            o.addProperty("TAskPremium", MarketData.num(ask, 2));
            o.addProperty("MinSwing", MarketData.num(ask * 100.0 / sp, 2));
            o.addProperty("Exch", ce.exch);
            o.addProperty("CallLtp", MarketData.num(ce.price.ltp, 2));
            o.addProperty("PutLtp", MarketData.num(pe.price.ltp, 2));
            o.addProperty("UnderLyingLtp", MarketData.num(sp, 2));
            o.addProperty("Strike", MarketData.num(ce.strike, 2));
            o.addProperty("Symbol", ce.symbol);
            o.addProperty("PutScripId", pe.secId);
            o.addProperty("CallScripId", ce.secId);
            o.addProperty("Expiry", Market.expiryText(ce));
            o.addProperty("LotSize", ce.lot);
            o.addProperty("UnderLyingId", ce.underlyingId);
            o.addProperty("CallOI", ce.price.oi);
            o.addProperty("PutOI", pe.price.oi);
            o.addProperty("DailyV", MarketData.num(annual / Math.sqrt(252), 2));
            o.addProperty("AnnualV", MarketData.num(annual, 2));
            o.addProperty("CallVolume", ce.price.volume);
            o.addProperty("PutVolume", pe.price.volume);
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> o.get("MinSwing").getAsDouble()));
        return MarketData.toArray(rows);
    }

    /** 114: calls (Data "CE") or puts ("PE") by implied volatility, highest first. */
    JsonArray ivScanner(String type) {
        if (!type.equals("CE") && !type.equals("PE"))
            return new JsonArray();
        boolean call = type.equals("CE");
        double r = data.riskFreeRate();
        List<JsonObject> rows = new ArrayList<>();
        for (Scrip s : options(type)) {
            double sp = spot(s), t = years(s);
            Price p = s.price;
            double ltp = p.ltp;
            double iv = impliedVol(call, ltp, sp, s.strike, t, r);
            Greeks g = blackScholes(call, sp, s.strike, t, r, iv > 0 ? iv : data.volatility(s.symbol));
            double theo = blackScholes(call, sp, s.strike, t, r, data.volatility(s.symbol)).price;
            Price und = market.spot(s.underlyingId);
            JsonObject o = new JsonObject();
            o.addProperty("ScripId", s.secId);
            o.addProperty("Symbol", s.symbol);
            o.addProperty("Exch", s.exch);
            o.addProperty("IV", MarketData.num(iv * 100, 2));
            o.addProperty("Volume", String.valueOf(p.volume));
            o.addProperty("BidPrice", MarketData.num(market.depth(s, true)[0][2], 2));
            o.addProperty("UnderlyingVolume", String.valueOf(und.volume));
            o.addProperty("OI", String.valueOf(p.oi));
            o.addProperty("Expiry", Market.expiryText(s));
            o.addProperty("StrikePrice", MarketData.num(s.strike, 2));
            o.addProperty("OptType", s.optType);
            o.addProperty("LTP", MarketData.num(ltp, 2));
            o.add("OptGeek", geekObject(g, theo, false));
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("IV").getAsDouble()));
        return MarketData.toArray(rows);
    }

    // ---------------------------------------------------------------- 132

    /**
     * 132 {IID, OP, ExpCode}: the calls or puts of the index for that expiry (1 near) by strike:
     * OI and its change since the open, volume, IV now and its change against the IV of the
     * previous closes, the spot, the option's price, the greeks (as text).
     */
    JsonArray indexAnalytics(Env e) {
        String und = e.s("IID").trim();
        String type = e.s("OP").trim().toUpperCase(Locale.ROOT);
        int exp = e.i("ExpCode", 1);
        boolean call = !type.equals("PE");
        double r = data.riskFreeRate();
        JsonArray a = new JsonArray();
        if (market.spot(und) == null)
            return a;
        for (Scrip s : market.options(und, exp)) {
            if (!s.optType.equals(call ? "CE" : "PE"))
                continue;
            double sp = spot(s), t = years(s);
            Price p = s.price;
            double ltp, close;
            long vol, oi;
            synchronized (p) {
                ltp = p.ltp;
                close = p.close;
                vol = p.volume;
                oi = p.oi;
            }
            double iv = impliedVol(call, ltp, sp, s.strike, t, r);
            double ivClose = impliedVol(call, close, spotClose(s), s.strike, t + 1 / 365.0, r);
            Greeks g = blackScholes(call, sp, s.strike, t, r, iv > 0 ? iv : data.volatility(s.symbol));
            double theo = blackScholes(call, sp, s.strike, t, r, data.volatility(s.symbol)).price;
            JsonObject o = new JsonObject();
            o.addProperty("Stk", MarketData.num(s.strike, 2));
            o.addProperty("OI", oi);
            o.addProperty("OIChng", data.oiChange(s));
            o.addProperty("Vol", vol);
            o.addProperty("IV", MarketData.num(iv * 100, 2));
            o.addProperty("IVPChng", MarketData.num(ivClose == 0 ? 0 : (iv - ivClose) * 100.0 / ivClose, 2));
            o.addProperty("OIPChng", MarketData.num(data.oiChangePct(s), 2));
            o.addProperty("SpotP", Market.fmt(sp, "0.00"));
            o.addProperty("StockP", Market.fmt(ltp, "0.00"));
            o.addProperty("SId", Long.parseLong(s.secId));
            o.addProperty("UId", Long.parseLong(und));
            o.add("OGeeks", geekObject(g, theo, true));
            a.add(o);
        }
        return a;
    }
}
