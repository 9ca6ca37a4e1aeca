/*
 * Stand-in for the broker's servers (not part of the app): the fundamentals server
 * (fundamental/Request) behind the quote screen. Request Data {Exch, SecID}: the company is the
 * symbol of that scrip in data/fundamentals.json; the reply is worked out from its yearly
 * figures and, for market cap, P/E and yield, from the live price.
 *
 * Codes: 3001 key ratios per year; 3002 standalone and 3003 consolidated profit and loss per
 * year; 3004 shareholding. Years are listed oldest first, from the second year of the file on
 * (the first one only gives the growth of the next).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.Envelope.Env;
import standin.Market.Scrip;

public class Fundamentals {

    private final MarketData data;
    private final Market market;
    private final JsonObject companies;

    Fundamentals(MarketData data) {
        this.data = data;
        this.market = data.market;
        companies = Store.readJson("fundamentals.json").getAsJsonObject().getAsJsonObject("companies");
    }

    StandIn.Reply envelope(Env e) {
        Scrip s = market.find(e.i("Exch", 1), e.i("Exch", 1) == Market.BSE ? Market.SEG_BSE_E : Market.SEG_NSE_E, e.s("SecID"));
        JsonObject c = s == null || s.isDerivative() || !companies.has(s.symbol) ? null : companies.getAsJsonObject(s.symbol);
        if (c == null)
            return StandIn.Reply.json(new JsonArray());
        switch (e.code) {
            case 3001:
                return StandIn.Reply.json(keyRatios(s, c));
            case 3002:
            case 3003:
                return StandIn.Reply.json(profitAndLoss(c, e.code == 3003));
            default:
                return StandIn.Reply.json(shareHolding(c));
        }
    }

    /** Shares outstanding of an equity (0 when data/fundamentals.json does not list it). */
    double shares(Scrip s) {
        if (s == null || s.isDerivative() || !companies.has(s.symbol))
            return 0;
        return companies.getAsJsonObject(s.symbol).get("shares").getAsDouble();
    }

    private static double d(JsonObject y, String k) {
        return y.has(k) ? y.get(k).getAsDouble() : 0;
    }

    private static boolean bank(JsonObject c) {
        return c.get("sectorCode").getAsInt() == 6;
    }

    /** Net profit of a year (Rs crore). */
    private static double netProfit(JsonObject y, boolean bank) {
        return pbt(y, bank) - d(y, "tax");
    }

    private static double pbt(JsonObject y, boolean bank) {
        if (bank)
            return d(y, "interestEarned") - d(y, "interestExpended") + d(y, "otherIncome") - d(y, "expenses") - d(y, "provisions");
        return d(y, "revenue") + d(y, "otherIncome") - d(y, "expenses") - d(y, "depreciation") - d(y, "interest");
    }

    /** Sales (interest earned for banks) and operating profit before provisions / EBITDA. */
    private static double sales(JsonObject y, boolean bank) {
        return bank ? d(y, "interestEarned") : d(y, "revenue");
    }

    private static double ebitda(JsonObject y, boolean bank) {
        if (bank)
            return d(y, "interestEarned") - d(y, "interestExpended") + d(y, "otherIncome") - d(y, "expenses");
        return d(y, "revenue") + d(y, "otherIncome") - d(y, "expenses");
    }

    private static double growth(double now, double before) {
        return before == 0 ? 0 : (now - before) * 100.0 / Math.abs(before);
    }

    private static double ratio(double a, double b) {
        return b == 0 ? 0 : a / b;
    }

    /** 3001: the key ratios of each year; market cap (Rs crore), P/E and yield at today's price. */
    JsonArray keyRatios(Scrip s, JsonObject c) {
        boolean bank = bank(c);
        double shares = c.get("shares").getAsDouble();
        double ltp = s.price.ltp;
        JsonArray years = c.getAsJsonArray("years");
        JsonArray a = new JsonArray();
        for (int i = 1; i < years.size(); i++) {
            JsonObject y = years.get(i).getAsJsonObject(), p = years.get(i - 1).getAsJsonObject();
            double np = netProfit(y, bank), eps = np * 1e7 / shares, bv = d(y, "netWorth") * 1e7 / shares;
            double rev = sales(y, bank), nw = d(y, "netWorth"), debt = d(y, "debt");
            double pbdit = ebitda(y, bank), pbit = pbdit - d(y, "depreciation"), pbdt = pbdit - d(y, "interest");
            double adv = d(y, "advances");
            JsonObject o = new JsonObject();
            o.addProperty("Yr_End", y.get("yr").getAsString());
            o.addProperty("SECTOR_CODE", String.valueOf(c.get("sectorCode").getAsInt()));
            o.addProperty("CD_CO_MCAP", MarketData.num(ltp * shares / 1e7, 2));
            o.addProperty("Yield", MarketData.num(ratio(d(y, "dps"), ltp) * 100, 2));
            o.addProperty("FD_BK_VAL", MarketData.num(bv, 2));
            o.addProperty("FD_EPS", MarketData.num(eps, 2));
            o.addProperty("CD_F_VALUE", c.get("faceValue").getAsDouble());
            o.addProperty("CD_CO_PE", MarketData.num(ratio(ltp, eps), 2));
            // banks
            o.addProperty("NIM", MarketData.num(ratio(d(y, "interestEarned") - d(y, "interestExpended"), adv) * 100, 2));
            o.addProperty("PGNPA", MarketData.num(ratio(d(y, "grossNpa"), adv) * 100, 2));
            o.addProperty("PNNPA", MarketData.num(ratio(d(y, "netNpa"), adv) * 100, 2));
            o.addProperty("Profit", MarketData.num(growth(np, netProfit(p, bank)), 2));
            o.addProperty("CrDR", MarketData.num(growth(adv, d(p, "advances")), 2));
            o.addProperty("LLP", MarketData.num(ratio(d(y, "provisions"), pbdit), 2));
            o.addProperty("OP", MarketData.num(growth(pbdit, ebitda(p, bank)), 2));
            // growth
            o.addProperty("STO", MarketData.num(growth(rev, sales(p, bank)), 2));
            o.addProperty("EG", MarketData.num(growth(pbdit, ebitda(p, bank)), 2));
            o.addProperty("NP", MarketData.num(growth(np, netProfit(p, bank)), 2));
            // leverage, liquidity, returns, turnover
            o.addProperty("Debt_EQ_Ratio", MarketData.num(ratio(debt, nw), 2));
            o.addProperty("LT_DEQ", MarketData.num(ratio(d(y, "ltDebt"), nw), 2));
            o.addProperty("Cr_Ratio", MarketData.num(ratio(d(y, "currentAssets"), d(y, "currentLiabilities")), 2));
            o.addProperty("PayOut", MarketData.num(ratio(d(y, "dps"), eps) * 100, 2));
            o.addProperty("Ret_CM_Per", MarketData.num(ratio(pbit, nw + debt) * 100, 2));
            o.addProperty("Ret_NW_Per", MarketData.num(ratio(np, nw) * 100, 2));
            o.addProperty("Fxd_Assets", MarketData.num(ratio(rev, d(y, "fixedAssets")), 2));
            o.addProperty("Inv", MarketData.num(ratio(rev, d(y, "inventory")), 2));
            o.addProperty("Debtors", MarketData.num(ratio(rev, d(y, "debtors")), 2));
            o.addProperty("Tot_TO", MarketData.num(ratio(rev, nw + debt), 2));
            o.addProperty("Int_Cover_Ratio", MarketData.num(ratio(pbit, d(y, "interest")), 2));
            // margins
            o.addProperty("Op_Pft_Mrgin_Per", MarketData.num(ratio(rev - d(y, "expenses"), rev) * 100, 2));
            o.addProperty("Profit_Bfr_Int", MarketData.num(ratio(pbit, rev) * 100, 2));
            o.addProperty("Gross_PM_Per", MarketData.num(ratio(pbdt, rev) * 100, 2));
            o.addProperty("Cash_PM_Per", MarketData.num(ratio(np + d(y, "depreciation"), rev) * 100, 2));
            o.addProperty("Ad_NPM_Per", MarketData.num(ratio(np, rev) * 100, 2));
            a.add(o);
        }
        return a;
    }

    /**
     * 3002 standalone (TOTINCHYL, TOTEXPHYL, NP) / 3003 consolidated (TOTINC, TOTEXP, NPAMI: net
     * profit after minority interest) profit and loss; the rest alike (Rs crore; BV, FV, EPS in Rs).
     */
    JsonArray profitAndLoss(JsonObject c, boolean consolidated) {
        boolean bank = bank(c);
        double f = consolidated ? c.get("consolidated").getAsDouble() : 1.0;
        double shares = c.get("shares").getAsDouble();
        JsonArray years = c.getAsJsonArray("years");
        JsonArray a = new JsonArray();
        for (int i = 1; i < years.size(); i++) {
            JsonObject y = years.get(i).getAsJsonObject();
            double income = bank ? d(y, "interestEarned") + d(y, "otherIncome") : d(y, "revenue") + d(y, "otherIncome");
            double pbt = pbt(y, bank), np = netProfit(y, bank);
            double interest = bank ? d(y, "interestExpended") : d(y, "interest");
            double expenses = income - pbt;
            JsonObject o = new JsonObject();
            o.addProperty("Yr_End", y.get("yr").getAsString());
            o.addProperty("SECTOR_CODE", String.valueOf(c.get("sectorCode").getAsInt()));
            if (consolidated) {
                o.addProperty("TOTINC", MarketData.num(income * f, 2));
                o.addProperty("TOTEXP", MarketData.num(expenses * f, 2));
                o.addProperty("NPAMI", MarketData.num(np * f * (1 - c.get("minorityShare").getAsDouble()), 2));
            } else {
                o.addProperty("TOTINCHYL", MarketData.num(income, 2));
                o.addProperty("TOTEXPHYL", MarketData.num(expenses, 2));
                o.addProperty("NP", MarketData.num(np, 2));
            }
            o.addProperty("DEPN", MarketData.num(d(y, "depreciation") * f, 2));
            o.addProperty("INT", MarketData.num(interest * f, 2));
            o.addProperty("PBT", MarketData.num(pbt * f, 2));
            o.addProperty("BV", MarketData.num(d(y, "netWorth") * 1e7 / shares, 2));
            o.addProperty("FV", c.get("faceValue").getAsDouble());
            o.addProperty("NII", MarketData.num(bank ? (d(y, "interestEarned") - d(y, "interestExpended")) * f : 0, 2));
            o.addProperty("OTHINC", MarketData.num(d(y, "otherIncome") * f, 2));
            o.addProperty("EPS", MarketData.num(np * f * 1e7 / shares, 2));
            o.addProperty("STO", MarketData.num(sales(y, bank) * f, 2));
            o.addProperty("EXPENSES", MarketData.num(d(y, "expenses") * f, 2));
            a.add(o);
        }
        return a;
    }

    /** 3004: shareholding in % and in shares; public & others is what the other groups leave. */
    JsonArray shareHolding(JsonObject c) {
        JsonObject h = c.getAsJsonObject("holding");
        double total = c.get("shares").getAsDouble();
        double pro = h.get("promoters").getAsDouble(), fo = h.get("foreign").getAsDouble(), in = h.get("institutions").getAsDouble();
        double gov = h.get("government").getAsDouble(), corp = h.get("corporates").getAsDouble();
        double pub = Math.max(0, 100 - pro - fo - in - gov - corp);
        JsonObject o = new JsonObject();
        o.addProperty("NSFORN_TOT", Math.round(total * fo / 100));
        o.addProperty("NSINST_TOT", Math.round(total * in / 100));
        o.addProperty("NSGOVT_TOT", Math.round(total * gov / 100));
        o.addProperty("TNPCORHOL", Math.round(total * corp / 100));
        o.addProperty("TPROMOTERS", Math.round(total * pro / 100));
        o.addProperty("TPUBOTH", Math.round(total * pub / 100));
        o.addProperty("NTOTSHARE", Math.round(total));
        o.addProperty("NFORN_TOT", fo);
        o.addProperty("NINST_TO", in);
        o.addProperty("NGOVT_TOT", gov);
        o.addProperty("HTNPCORHOL", corp);
        o.addProperty("HTPROMOTERS", pro);
        o.addProperty("HTPUBOTH", MarketData.num(pub, 2));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
