/*
 * Stand-in for the broker's servers (not part of the app): the portfolio host (BASE +
 * "portfolio/"), computed from the clients' trading state (Accounts) and the moving prices.
 *
 *   GET  Assetwise?ClientCode=<uid>&SelectedValue=summary -> {"Table 0":[{Current_Value,
 *        Purchase_Value, GainLoss, UnrealisedPer}]} of the DP and MTF holdings at the last price.
 *   POST Portfolio {Segment: Equity|Derivative|Commodity|Currency, clientCode} with
 *        "Authorization: Bearer <token of GetToken/TokenKey>" -> {"Table":[rows]}, or
 *        {"Result":"No Data Found"} when the segment holds nothing. Equity rows are the holdings
 *        (ScripCode/scheme_nam given when the scrip is listed on BSE, else left for the app to
 *        find by ISIN); the other segments are the open positions of NFO, MCX/NCDEX and CDS.
 *   POST Dashboard {clientCode} (same token) -> {"Table":[rows]}: one row per asset class of the
 *        DP and MTF holdings, then "Grand Total" (Assets, Total Investment, Portfolio Value,
 *        Today’s Gain/Loss and PercentChange, Overall Gain/Loss and GainLossPercent, Prev Close Rate).
 *   POST ClientTransactions {Segment, clientCode, schemeName} (same token) -> {"Table":[rows]}:
 *        the ledger of that instrument (the buys behind the holdings and carried positions, and
 *        every fill of the day) with its charges at the rates of trading.json; an empty equity
 *        schemeName (Transactions from the drawer) gives the ledger of every equity scrip.
 * A missing or unknown token, or one of another client, is answered 401.
 *
 * Also envelope code 222 (portfolio/ScripData): Data = JSON array of {Symbol, segId, ExpDate
 * (yyyy-MM-dd), exch, inst, strike, optionType} -> the scrip master records of those contracts.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.Accounts.Account;
import standin.Accounts.Holding;
import standin.Accounts.Position;
import standin.Accounts.Txn;
import standin.Market.Scrip;

public class Portfolio {

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.ENGLISH);

    private final StandIn server;
    private final Store store;
    private final Market market;
    private final Accounts accounts;

    Portfolio(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
        this.accounts = server.accounts;
    }

    StandIn.Reply handle(StandIn.Req req) {
        store.log.add("portfolio/" + req.rest);
        switch (req.rest) {
            case "Assetwise":
                return assetwise(req);
            case "Portfolio":
            case "Dashboard":
            case "ClientTransactions":
                return withToken(req);
            default:
                return StandIn.Reply.status(404, "stand-in: portfolio/" + req.rest + " is not served");
        }
    }

    // ---------------------------------------------------------------- summary

    StandIn.Reply assetwise(StandIn.Req req) {
        Account a = accounts.account(req.query.getOrDefault("ClientCode", ""));
        JsonObject r = new JsonObject();
        if (a == null) {
            r.addProperty("Result", "Invalid client code");
            return StandIn.Reply.json(r);
        }
        if (!req.query.getOrDefault("SelectedValue", "summary").equalsIgnoreCase("summary")) {
            r.addProperty("Result", "Unknown selection " + req.query.get("SelectedValue"));
            return StandIn.Reply.json(r);
        }
        double cur = 0, pur = 0;
        synchronized (a) {
            for (Holding h : a.holdings.values()) {
                long q = h.holdQty();
                cur += q * h.scrip().price.ltp;
                pur += q * h.avg;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("Current_Value", Trading.amt(cur));
        row.addProperty("Purchase_Value", Trading.amt(pur));
        row.addProperty("GainLoss", Trading.amt(cur - pur));
        row.addProperty("UnrealisedPer", Trading.amt(pur == 0 ? 0 : (cur - pur) * 100 / pur));
        JsonArray t = new JsonArray();
        t.add(row);
        r.add("Table 0", t);
        return StandIn.Reply.json(r);
    }

    // ---------------------------------------------------------------- token calls

    private StandIn.Reply withToken(StandIn.Req req) {
        String auth = req.header("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("(?i)^\\s*bearer\\s*", "").trim();
        String uid = token.isEmpty() ? null : store.portTokens.get(token);
        JsonObject body;
        try {
            body = JsonParser.parseString(req.body).getAsJsonObject();
        } catch (Exception e) {
            return StandIn.Reply.status(400, "stand-in: a JSON body is needed");
        }
        if (uid == null || !uid.equalsIgnoreCase(Store.str(body, "clientCode"))) {
            StandIn.Reply r = StandIn.Reply.json("{\"Message\":\"Authorization has been denied for this request.\"}");
            r.status = 401;
            return r;
        }
        Account a = accounts.account(uid);
        String segment = Store.str(body, "Segment");
        JsonArray rows;
        synchronized (a) {
            if (req.rest.equals("Portfolio"))
                rows = portfolio(a, segment);
            else if (req.rest.equals("Dashboard"))
                rows = dashboard(a);
            else
                rows = transactions(a, segment, Store.str(body, "schemeName"));
        }
        JsonObject r = new JsonObject();
        if (rows == null || rows.size() == 0)
            r.addProperty("Result", "No Data Found");
        else
            r.add("Table", rows);
        return StandIn.Reply.json(r);
    }

    /** The segment of a scrip as the portfolio host names it. */
    static String segmentOf(Scrip s) {
        if (s.seg.equals("E"))
            return "Equity";
        if (s.seg.equals("C"))
            return "Currency";
        if (s.seg.equals("M"))
            return "Commodity";
        return "Derivative";
    }

    JsonArray portfolio(Account a, String segment) {
        JsonArray rows = new JsonArray();
        if (segment.equalsIgnoreCase("Equity")) {
            for (Holding h : a.holdings.values()) {
                long q = h.holdQty();
                if (q <= 0)
                    continue;
                JsonObject r = new JsonObject();
                r.addProperty("ScripCode", h.bse != null ? h.bse.secId : "");
                r.addProperty("scheme_nam", h.bse != null ? h.bse.symbol : "");
                r.addProperty("series", h.nse != null ? h.nse.series : h.bse.series);
                r.addProperty("Isin", h.isin);
                r.addProperty("osunits", q);
                r.addProperty("pur_nav", round2(h.avg));
                r.addProperty("pur_val", round2(q * h.avg));
                rows.add(r);
            }
            return rows;
        }
        for (Position p : a.positions.values()) {
            Scrip s = p.scrip;
            long net = p.net();
            if (net == 0 || !segmentOf(s).equalsIgnoreCase(segment) || s.seg.equals("E"))
                continue;
            boolean longPos = net > 0;
            double avg = longPos ? p.buyAvg() : p.sellAvg();
            String inst = s.isOption() ? "OPT" : "FUT";
            JsonObject r = new JsonObject();
            r.addProperty("inst_type", inst);
            r.addProperty("FnoType", longPos ? "long" : "short");
            r.addProperty("trxprice", round4(avg));
            r.addProperty("Expiry_date", s.expiry.format(YMD));
            if (s.seg.equals("M")) {
                long units = net * (a.inLots(s) ? s.lot : 1) * s.multiplier;
                r.addProperty("contract_name", s.isOption() ? s.symbol + "," + s.optType : s.symbol);
                r.addProperty("Exchange", s.exch.equals("NCDEX") ? "NCDX" : "MCX");
                r.addProperty("Quantity", net);
                r.addProperty("Lot", s.lot);
                r.addProperty("LotC", units);
                r.addProperty("strike_price", s.isOption() ? Market.fmt(s.strike, "0.##") : "0");
                r.addProperty("Exposurevalue", round2(exposure(s, longPos, units, avg)));
            } else if (s.seg.equals("C")) {
                long units = (s.isOption() && !longPos ? Math.abs(net) : net) * 1000;
                r.addProperty("contract_name", s.isOption() ? s.symbol + "," + Market.fmt(s.strike, "0.####") + "," + s.optType : s.symbol);
                r.addProperty("Exchange", "CDS");
                r.addProperty("Quantity", units);
                r.addProperty("LotC", net);
                r.addProperty("Exposurevalue", round2(exposure(s, longPos, units, avg)));
            } else {
                long units = s.isOption() && !longPos ? Math.abs(net) : net;
                r.addProperty("contract_name", s.isOption() ? s.symbol + "," + Market.fmt(s.strike, "0.##") + "," + s.optType : s.symbol + ",FUT");
                r.addProperty("Quantity", units);
                r.addProperty("ExposureValue", round2(exposure(s, longPos, units, avg)));
            }
            rows.add(r);
        }
        return rows;
    }

    /** The dashboard's rows: invested, value and today's gain of the holdings per asset class, and their total. */
    JsonArray dashboard(Account a) {
        Map<String, double[]> classes = new LinkedHashMap<>();
        for (Holding h : a.holdings.values()) {
            long q = h.holdQty();
            Market.Price p = h.scrip().price;
            double[] c = classes.computeIfAbsent(segmentOf(h.scrip()), k -> new double[3]);
            c[0] += q * h.avg;
            c[1] += q * p.ltp;
            c[2] += q * p.close;
        }
        double[] total = new double[3];
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, double[]> e : classes.entrySet()) {
            for (int i = 0; i < 3; i++)
                total[i] += e.getValue()[i];
            rows.add(dashRow(e.getKey(), e.getValue()));
        }
        rows.add(dashRow("Grand Total", total));
        return rows;
    }

    /** One dashboard row from {invested, value, value at the previous close}. */
    static JsonObject dashRow(String assets, double[] c) {
        JsonObject r = new JsonObject();
        r.addProperty("Assets", assets);
        r.addProperty("Total Investment", round2(c[0]));
        r.addProperty("Portfolio Value", round2(c[1]));
        r.addProperty("Today’s Gain/Loss", round2(c[1] - c[2]));
        r.addProperty("Today’s PercentChange", Market.fmt(c[2] == 0 ? 0 : (c[1] - c[2]) * 100 / c[2], "0.00"));
        r.addProperty("Overall Gain/Loss", round2(c[1] - c[0]));
        r.addProperty("Overall GainLossPercent", round2(c[0] == 0 ? 0 : (c[1] - c[0]) * 100 / c[0]));
        r.addProperty("Prev Close Rate", round2(c[2]));
        return r;
    }

    /**
     * What the position cost, in the app's valuation (FragPortfolio): price times signed units;
     * a short option is valued from its strike, (strike - premium) for a call and (strike +
     * premium) for a put, times the units.
     */
    static double exposure(Scrip s, boolean longPos, long units, double avg) {
        if (s.isOption() && !longPos)
            return (s.optType.equals("PE") ? s.strike + avg : s.strike - avg) * Math.abs(units);
        return avg * units;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double round4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    // ---------------------------------------------------------------- transactions

    /** True when the ledger line is of the instrument the scheme name names (an empty equity one: any scrip). */
    static boolean named(Scrip s, String segment, String schemeName) {
        if (!segmentOf(s).equalsIgnoreCase(segment))
            return false;
        if (s.seg.equals("E") && schemeName.isEmpty())
            return true;
        String[] p = schemeName.split(",");
        if (p.length == 0 || !p[0].trim().equalsIgnoreCase(s.symbol))
            return false;
        if (s.seg.equals("E"))
            return true;
        if (p.length < 2 || s.expiry == null)
            return false;
        LocalDate exp = parseDate(p[1].trim());
        if (exp == null || !exp.equals(s.expiry))
            return false;
        if (p.length >= 4) {
            if (!s.isOption() || !p[3].trim().equalsIgnoreCase(s.optType))
                return false;
            double strike = Trading.parse(p[2]);
            return !Double.isNaN(strike) && Math.floor(strike) == Math.floor(s.strike);
        }
        return !s.isOption();
    }

    /** Expiry dates as the app writes them in scheme names: dd-MMM-yy (also yyyy-MM-dd). */
    static LocalDate parseDate(String t) {
        String[] pats = {"dd-MMM-yy", "d-MMM-yy", "dd-MMM-yyyy", "yyyy-MM-dd"};
        for (String pat : pats) {
            try {
                return LocalDate.parse(t, new java.time.format.DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendPattern(pat).toFormatter(Locale.ENGLISH));
            } catch (Exception e) {
                // next pattern
            }
        }
        return null;
    }

    JsonArray transactions(Account a, String segment, String schemeName) {
        JsonArray rows = new JsonArray();
        for (Txn t : a.ledger) {
            Scrip s = t.scrip;
            if (!named(s, segment, schemeName))
                continue;
            boolean buy = t.side.equals("B");
            double factor = Accounts.valueFactor(a, s);
            double value = t.qty * t.price * factor;
            double[] ch = charges(s, t.product, buy, value);
            double total = ch[0] + ch[1] + ch[2] + ch[3] + ch[4];
            JsonObject r = new JsonObject();
            if (s.seg.equals("E")) {
                double net = buy ? value + total : value - total;
                r.addProperty("Transaction_Date", t.date.format(MDY));
                r.addProperty("FullName", s.name);
                r.addProperty("qty", t.qty);
                r.addProperty("TrdPrice", round4(t.price));
                r.addProperty("Transaction_price", round4(net / (t.qty * factor)));
                r.addProperty("Transaction_Value", round2(net));
                r.addProperty("Transaction_Type", delivery(t.product) ? "Delivery" : "Intraday");
                r.addProperty("B/S", buy ? "Buy" : "Sell");
                r.addProperty("Brokerage", round2(ch[0]));
                r.addProperty("STT", round2(ch[1]));
                r.addProperty("Trx. Chrg + SebiTax", round2(ch[2]));
                r.addProperty("Stamp Duty", round2(ch[3]));
                r.addProperty("Service Tax", round2(ch[4]));
            } else {
                r.addProperty("Trx. Date", t.date.format(MDY));
                r.addProperty("Symbol", s.symbol);
                r.addProperty("Expiry Date", s.expiry.format(MDY));
                r.addProperty(s.seg.equals("M") ? "Strike_Price" : "Strike Price", round4(s.strike));
                r.addProperty("Option Type", s.isOption() ? s.optType : "FF");
                r.addProperty("Buy Qty", buy ? t.qty : 0);
                r.addProperty("Buy Price", buy ? round4(t.price) : 0);
                r.addProperty("Sell Qty", buy ? 0 : t.qty);
                r.addProperty("Sell Price", buy ? 0 : round4(t.price));
                r.addProperty("TrdPrice", round4(t.price));
                r.addProperty("brokerage", round2(ch[0]));
                r.addProperty("STT", round2(ch[1]));
                r.addProperty("Trx. Chrg + SebiTax", round2(ch[2]));
                r.addProperty("Stamp duty", round2(ch[3]));
                r.addProperty("Service Tax", round2(ch[4]));
            }
            rows.add(r);
        }
        return rows;
    }

    static boolean delivery(String product) {
        return product.equals("CNC") || product.equals("MTF") || product.equals("NRML");
    }

    /** {brokerage, STT, transaction + SEBI charges, stamp duty, GST} of a trade of this value. */
    double[] charges(Scrip s, String product, boolean buy, double value) {
        boolean deliv = s.seg.equals("E") && delivery(product);
        double brokerage = Math.min(value * accounts.charge("brokerage"), accounts.charge("brokerageCap"));
        double stt;
        if (s.seg.equals("E"))
            stt = deliv ? value * accounts.charge("sttDelivery") : buy ? 0 : value * accounts.charge("sttIntradaySell");
        else if (s.seg.equals("D"))
            stt = buy ? 0 : value * accounts.charge(s.isOption() ? "sttOptSell" : "sttFutSell");
        else
            stt = 0;
        double txn = value * (accounts.charge("txn") + accounts.charge("sebi"));
        double stamp = buy ? value * accounts.charge(deliv ? "stampDelivery" : "stampOther") : 0;
        double gst = (brokerage + txn) * accounts.charge("gst");
        return new double[]{brokerage, stt, txn, stamp, gst};
    }

    // ---------------------------------------------------------------- envelope 222

    /** 222: the records of the contracts the portfolio rows describe. */
    JsonArray scripData(Envelope.Env e) {
        JsonArray out = new JsonArray();
        Set<Scrip> seen = new LinkedHashSet<>();
        List<JsonObject> wanted = new ArrayList<>();
        if (e.data.isJsonArray()) {
            for (JsonElement x : e.data.getAsJsonArray())
                if (x.isJsonObject())
                    wanted.add(x.getAsJsonObject());
        } else if (e.data.isJsonObject()) {
            wanted.add(e.data.getAsJsonObject());
        }
        for (JsonObject w : wanted) {
            int exch = (int) Trading.parse(Store.str(w, "exch"));
            int seg = (int) Trading.parse(Store.str(w, "segId"));
            String sym = Store.str(w, "Symbol").trim(), inst = Store.str(w, "inst").trim().toUpperCase(Locale.ROOT);
            String opt = Store.str(w, "optionType").trim().toUpperCase(Locale.ROOT);
            LocalDate exp = parseDate(Store.str(w, "ExpDate").trim());
            double strike = Trading.parse(Store.str(w, "strike"));
            for (Scrip s : market.scrips) {
                if (s.exchId() != exch || s.segId() != seg || !s.symbol.equalsIgnoreCase(sym))
                    continue;
                if (!inst.isEmpty() && !s.inst.toUpperCase(Locale.ROOT).startsWith(inst))
                    continue;
                if (exp != null && !exp.equals(s.expiry))
                    continue;
                if (opt.equals("CE") || opt.equals("PE")) {
                    if (!s.isOption() || !s.optType.equals(opt))
                        continue;
                    if (!Double.isNaN(strike) && strike > 0 && Math.abs(strike - s.strike) > 1e-6)
                        continue;
                }
                if (seen.add(s))
                    out.add(server.envelope.record(s));
            }
        }
        return out;
    }
}
