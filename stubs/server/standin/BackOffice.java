/*
 * Stand-in for the broker's servers (not part of the app): the back office (BASE "backoffice/":
 * TokenGenerate.svc, ClientData.svc), its ledger service (BASE "ledger/GetLedger/") and the
 * trading API's GetOMSessionToken (fund transfer pages) and user/account/details.
 *
 * Records per client come from data/backoffice.json and users.json. The ledger is the money
 * entries of data/backoffice.json (receipts, payments, journals) and a bill for each day, exchange
 * and segment the client traded in (Accounts' transactions: equity buys and sells, option
 * premiums; futures are settled by the mark-to-market, which the stand-in does not keep), with
 * the balance carried so that it stands at users.json openingBalance when today begins (the
 * trading API's opening balance). Security holdings are the client's holdings in Accounts,
 * valued at the live price of Market. Every back-office reply is {Result, ResultData, ResultMessage} (the
 * ledger's {ResultId, ResultData, ResultMessage}); ResultData carries JSON as text, or null when
 * there is nothing, which the app reads as the text "null". GetToken/<apiUser>/<password> hands
 * out a token; every ClientData call must bring one in its Token header. Report requests
 * (InsertDetails) are queued in `requests` (for tests).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.Market.Scrip;

/**
 * handle routes each request by its part and path: the ledger's GetLedger and every ClientData
 * method first check the Token header against the set filled by token(), and a ClientData method
 * takes the client code from the path after its name or else from a clientcode query parameter of
 * any case. The per-client methods go through clientList or clientObject, which refuse an unknown
 * code and wrap the rows in result() as JSON text. entries() merges the configured money entries
 * with the day bills that bills() builds from Accounts' transactions, sorted by date. ledger()
 * then adds every entry to the balance from startBalance before filtering by segment and period,
 * so each row's balance includes entries that are filtered out. lines() splits each Accounts
 * holding into DP, COLLATERAL, MTF, POOL and BTST lines that the holding reports value at Market's
 * last traded price, and omne() maps new fund-transfer session tokens to the client's uid in
 * omSessions.
 */
public class BackOffice {

    /** One ledger entry with its date. */
    public static class Entry {
        public LocalDate date;
        public String voucher, entity, segment, narration;
        public double amount;
    }

    private final MarketData data;
    private final Store store;
    private final JsonObject config;
    /** Tokens handed out by GetToken. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Fund transfer session tokens (GetOMSessionToken) -> client code. */
    public final Map<String, String> omSessions = new ConcurrentHashMap<>();
    /** Report requests taken by InsertDetails, oldest first. */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<JsonObject>());

    BackOffice(MarketData data) {
        this.data = data;
        this.store = data.store;
        config = Store.readJson("backoffice.json").getAsJsonObject();
    }

    // ---------------------------------------------------------------- routing

    StandIn.Reply handle(StandIn.Part part, StandIn.Req req) {
        String rest = req.rest;
        if (part == StandIn.Part.LEDGER) {
            if (rest.replace("/", "").equalsIgnoreCase("GetLedger")) {
                String token = req.header("Token");
                if (token == null || !tokens.contains(token.trim())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ResultId", "0");
                    o.add("ResultData", JsonNull.INSTANCE);
                    o.addProperty("ResultMessage", "Invalid Token");
                    return StandIn.Reply.json(o);
                }
                return StandIn.Reply.json(ledger(req));
            }
            return StandIn.Reply.status(404, "stand-in: ledger/" + rest + " is not served");
        }
        if (rest.startsWith("TokenGenerate.svc/GetToken/"))
            return StandIn.Reply.json(token(rest.substring("TokenGenerate.svc/GetToken/".length())));
        if (!rest.startsWith("ClientData.svc/"))
            return StandIn.Reply.status(404, "stand-in: backoffice/" + rest + " is not served");
        String method = rest.substring("ClientData.svc/".length());
        String pathClient = "";
        int slash = method.indexOf('/');
        if (slash >= 0) {
            // GetClientData/clientcode=<id>: the client code is in the path
            String tail = method.substring(slash + 1);
            pathClient = tail.contains("=") ? tail.substring(tail.indexOf('=') + 1) : tail;
            method = method.substring(0, slash);
        }
        String token = req.header("Token");
        if (token == null || !tokens.contains(token.trim()))
            return StandIn.Reply.json(result("0", null, "Invalid Token"));
        String client = pathClient.isEmpty() ? query(req, "clientcode") : pathClient;
        switch (method) {
            case "CheckDetails":
                return StandIn.Reply.json(checkDetails(body(req)));
            case "InsertDetails":
                return StandIn.Reply.json(insertDetails(body(req)));
            case "GetScripWiseDataDetails":
                return StandIn.Reply.json(clientList(client, this::scripWise));
            case "GetAccountWiseDetails":
                return StandIn.Reply.json(clientList(client, this::accountWise));
            case "GetClientDetailForPOOL":
                return StandIn.Reply.json(clientList(client, c -> holdingRows(c, "POOL")));
            case "GetClientDetailForColleteralAccnt":
                return StandIn.Reply.json(clientList(client, c -> holdingRows(c, "COLLATERAL")));
            case "GetClientDetailForDPAccount":
                return StandIn.Reply.json(clientList(client, c -> holdingRows(c, "DP")));
            case "GetClientDetailForBTST":
                return StandIn.Reply.json(clientList(client, c -> holdingRows(c, "BTST")));
            case "GetClientData":
                return StandIn.Reply.json(clientList(client, this::personal));
            case "GetClientConcernContactDetails":
                return StandIn.Reply.json(clientObject(client, this::concern));
            case "GetBankDetails":
                return StandIn.Reply.json(clientObject(client, this::bank));
            case "GetClientTradingAccountDetails":
                return StandIn.Reply.json(clientObject(client, this::trading));
            case "GetDPAccountDetails":
                return StandIn.Reply.json(clientObject(client, this::dpAccount));
            default:
                return StandIn.Reply.status(404, "stand-in: ClientData.svc/" + method + " is not served");
        }
    }

    /** A query parameter by name, any case (the app writes Clientcode and ClientCode). */
    private static String query(StandIn.Req req, String name) {
        for (Map.Entry<String, String> q : req.query.entrySet())
            if (q.getKey().equalsIgnoreCase(name))
                return q.getValue().trim();
        return "";
    }

    private static JsonObject body(StandIn.Req req) {
        try {
            return JsonParser.parseString(req.body).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static JsonObject result(String result, JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        if (data == null || data.isJsonNull())
            o.add("ResultData", JsonNull.INSTANCE);
        else
            o.addProperty("ResultData", data.isJsonPrimitive() ? data.getAsString() : data.toString());
        o.addProperty("ResultMessage", message);
        return o;
    }

    /** The back-office record of a client, null when there is none. */
    JsonObject client(String code) {
        JsonObject cl = config.getAsJsonObject("clients");
        for (Map.Entry<String, JsonElement> e : cl.entrySet())
            if (e.getKey().equalsIgnoreCase(code == null ? "" : code.trim()))
                return e.getValue().getAsJsonObject();
        return null;
    }

    private interface Rows {
        JsonElement of(String client);
    }

    private JsonObject clientList(String code, Rows rows) {
        if (client(code) == null)
            return result("0", null, "Invalid client code " + code);
        JsonElement a = rows.of(store.user(code).uid);
        if (a.isJsonArray() && a.getAsJsonArray().size() == 0)
            return result("1", a, "No records found");
        return result("1", a, "Success");
    }

    private JsonObject clientObject(String code, Rows rows) {
        if (client(code) == null)
            return result("0", null, "Invalid client code " + code);
        return result("1", rows.of(store.user(code).uid), "Success");
    }

    // ---------------------------------------------------------------- token

    /** GetToken/<apiUser>/<password>: a new token for the back-office API user. */
    JsonObject token(String rest) {
        String[] p = rest.split("/");
        if (p.length < 2 || !p[0].equals(Store.str(config, "apiUser")) || p[1].trim().isEmpty())
            return result("0", null, "Invalid user");
        String t = store.randomToken(16);
        tokens.add(t);
        return result("1", new com.google.gson.JsonPrimitive(t), "Success");
    }

    /** True when the token was handed out by GetToken (tests). */
    public boolean validToken(String t) {
        return t != null && tokens.contains(t);
    }

    // ---------------------------------------------------------------- ledger

    /** The client's ledger entries, oldest first: the money entries and the bills of the trades. */
    public List<Entry> entries(String code) {
        List<Entry> l = new ArrayList<>();
        JsonObject c = client(code);
        if (c == null)
            return l;
        for (JsonElement x : c.getAsJsonArray("ledger")) {
            JsonObject o = x.getAsJsonObject();
            Entry e = new Entry();
            e.date = MarketData.tradingDay(-o.get("days").getAsInt());
            e.voucher = Store.str(o, "voucher");
            e.entity = Store.str(o, "entity");
            e.segment = Store.str(o, "segment");
            e.narration = Store.str(o, "narration");
            e.amount = o.get("amount").getAsDouble();
            l.add(e);
        }
        l.addAll(bills(code));
        l.sort((a, b) -> a.date.compareTo(b.date));
        return l;
    }

    /**
     * One bill per day, exchange and segment of the client's transactions in Accounts: the value
     * sold less the value bought (equities; option premiums), named by what was traded.
     */
    List<Entry> bills(String code) {
        Map<String, Entry> bills = new LinkedHashMap<>();
        Accounts.Account a = data.server.accounts.account(code);
        if (a == null)
            return new ArrayList<>();
        synchronized (a) {
            for (Accounts.Txn t : new ArrayList<>(a.ledger)) {
                Scrip s = t.scrip;
                if (s == null || (s.isDerivative() && !s.isOption()))
                    continue;
                String segment = s.seg.equals("E") ? "CASH" : s.seg.equals("D") ? "FNO" : s.seg.equals("C") ? "CDS" : "COMM";
                String entity = s.seg.equals("M") ? s.exch : s.exch.equals("BSE") ? "BSE" : "NSE";
                Entry e = bills.get(t.date + "|" + entity + "|" + segment);
                if (e == null) {
                    e = new Entry();
                    e.date = t.date;
                    e.voucher = "Bill";
                    e.entity = entity;
                    e.segment = segment;
                    e.narration = "Bill for trades of the day:";
                    bills.put(t.date + "|" + entity + "|" + segment, e);
                }
                boolean buy = t.side.toUpperCase(Locale.ROOT).startsWith("B");
                double value = t.qty * t.price * Accounts.valueFactor(a, s);
                e.amount += buy ? -value : value;
                e.narration += (e.narration.endsWith(":") ? " " : ", ") + (buy ? "buy " : "sell ") + s.tradeSym + " " + t.qty;
            }
        }
        for (Entry e : bills.values())
            e.amount = Math.round(e.amount * 100) / 100.0;
        return new ArrayList<>(bills.values());
    }

    /** The balance before the first entry: users.json openingBalance less everything before today. */
    double startBalance(String code, List<Entry> all) {
        double b = store.user(code).openingBalance;
        LocalDate today = LocalDate.now(java.time.ZoneId.of("Asia/Kolkata"));
        for (Entry e : all)
            if (e.date.isBefore(today))
                b -= e.amount;
        return b;
    }

    private static boolean segmentMatches(Entry e, String segment) {
        String s = segment == null ? "" : segment.trim().toUpperCase(Locale.ROOT);
        switch (s) {
            case "":
            case "ALL":
                return true;
            case "COMMARCL":
            case "MCXFUTURES":
                return e.segment.equalsIgnoreCase("COMM");
            case "NSECAPITAL":
                return !e.segment.equalsIgnoreCase("COMM");
            default:
                return e.segment.equalsIgnoreCase(s) || e.entity.equalsIgnoreCase(s);
        }
    }

    private static LocalDate date(String text, String pattern) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * GetLedger {FrmDate, ToDate (yyyy-MM-dd), clientcode, segment}: the entries of the period
     * with the running balance.
     */
    JsonObject ledger(StandIn.Req req) {
        JsonObject b = body(req);
        JsonObject o = new JsonObject();
        String code = Store.str(b, "clientcode");
        LocalDate from = date(Store.str(b, "FrmDate"), "yyyy-MM-dd"), to = date(Store.str(b, "ToDate"), "yyyy-MM-dd");
        Store.User u = store.user(code);
        String msg;
        JsonArray rows = new JsonArray();
        if (u == null || client(code) == null)
            msg = "Invalid client code";
        else if (from == null || to == null)
            msg = "Invalid dates";
        else if (from.isAfter(to))
            msg = "From date is after to date";
        else {
            List<Entry> all = entries(code);
            double bal = startBalance(code, all);
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
            for (Entry e : all) {
                bal += e.amount;
                if (!segmentMatches(e, Store.str(b, "segment")))
                    continue;
                if (e.date.isBefore(from) || e.date.isAfter(to))
                    continue;
                JsonObject r = new JsonObject();
                r.addProperty("Amount", Market.fmt(e.amount, "0.00"));
                r.addProperty("newbalance", Market.fmt(bal, "0.00"));
                r.addProperty("ENTITY", e.entity);
                r.addProperty("SEGMENT", e.segment);
                r.addProperty("VOUDT", e.date.format(f));
                r.addProperty("edt", (e.voucher.equals("Bill") ? MarketData.tradingDayAfter(e.date, 1) : e.date).format(f));
                r.addProperty("Vdesc", e.voucher);
                r.addProperty("narration", e.narration);
                rows.add(r);
            }
            msg = rows.size() == 0 ? "No ledger entries for the period" : "Success";
        }
        o.addProperty("ResultId", rows.size() == 0 ? "0" : "1");
        if (rows.size() == 0)
            o.add("ResultData", JsonNull.INSTANCE);
        else
            o.addProperty("ResultData", rows.toString());
        o.addProperty("ResultMessage", msg);
        return o;
    }

    // ---------------------------------------------------------------- e-mailed reports

    /**
     * CheckDetails {FrmDate, ToDate (dd-MM-yyyy), clientcode, mode, segment}: whether the report
     * has data: mode 3 ledger entries in the period; 1 a contract note: a bill on the trade date
     * (ToDate); 2 STT certificate and 4 P&L: bills in the period. ResultData ["valid=true"].
     */
    JsonObject checkDetails(JsonObject b) {
        String code = Store.str(b, "clientcode");
        if (client(code) == null)
            return result("0", null, "Invalid client code");
        LocalDate from = date(Store.str(b, "FrmDate"), "dd-MM-yyyy"), to = date(Store.str(b, "ToDate"), "dd-MM-yyyy");
        if (from == null || to == null)
            return result("0", null, "Invalid dates");
        if (from.isAfter(to))
            return result("0", null, "From date is after to date");
        int mode;
        try {
            mode = Integer.parseInt(Store.str(b, "mode").trim());
        } catch (NumberFormatException e) {
            return result("0", null, "Invalid mode");
        }
        String segment = Store.str(b, "segment");
        int n = 0;
        for (Entry e : entries(code)) {
            if (!segmentMatches(e, segment))
                continue;
            boolean bill = e.voucher.equals("Bill");
            switch (mode) {
                case 1:
                    n += bill && e.date.equals(to) ? 1 : 0;
                    break;
                case 3:
                    n += !e.date.isBefore(from) && !e.date.isAfter(to) ? 1 : 0;
                    break;
                default:
                    n += bill && !e.date.isBefore(from) && !e.date.isAfter(to) ? 1 : 0;
                    break;
            }
        }
        JsonArray a = new JsonArray();
        a.add("valid=" + (n > 0));
        String none = mode == 1 ? "No trades on " + Store.str(b, "ToDate") : "No data for the period";
        return result("1", a, n > 0 ? "Success" : none);
    }

    /** InsertDetails: queues an e-mailed report for a known client and report type. */
    JsonObject insertDetails(JsonObject b) {
        String code = Store.str(b, "clientcode");
        Store.User u = store.user(code);
        if (u == null || client(code) == null)
            return result("0", null, "Invalid client code");
        String type = Store.str(b, "requesttype").trim().toUpperCase(Locale.ROOT);
        if (!type.equals("LEDGER") && !type.equals("COMMON CONTRACT") && !type.equals("STT CERTIFICATE") && !type.equals("PNL"))
            return result("0", null, "Invalid request type " + type);
        JsonObject r = b.deepCopy();
        int id;
        synchronized (requests) {
            id = requests.size() + 1;
            r.addProperty("requestid", id);
            requests.add(r);
        }
        return result("1", new com.google.gson.JsonPrimitive(String.valueOf(id)),
                "Your " + type.toLowerCase(Locale.ROOT) + " will be mailed to " + u.email);
    }

    // ---------------------------------------------------------------- holdings

    /** One holding line: the scrip, the account it sits in and the shares. */
    static class Line {
        Scrip scrip;
        String account;
        long qty;
        String isin;
    }

    /**
     * The client's holdings in Accounts by account: DP the settled shares not pledged,
     * COLLATERAL the pledged ones and the margin-funded stock held as collateral, MTF the other
     * margin-funded stock, POOL the shares bought today (still in the broker's pool), BTST those
     * of them sold again today.
     */
    List<Line> lines(String code) {
        List<Line> l = new ArrayList<>();
        Accounts.Account a = data.server.accounts.account(code);
        if (a == null)
            return l;
        synchronized (a) {
            for (Accounts.Holding h : a.holdings.values()) {
                Scrip s = h.scrip();
                if (h.mtf) {
                    add(l, s, h.isin, h.colType.isEmpty() ? "MTF" : "COLLATERAL", h.holdQty());
                    continue;
                }
                add(l, s, h.isin, "DP", h.dpQty - h.pledged);
                add(l, s, h.isin, "COLLATERAL", h.pledged);
                add(l, s, h.isin, "POOL", h.t1Qty);
                add(l, s, h.isin, "BTST", Math.min(h.t1Qty, h.usedQty));
            }
        }
        return l;
    }

    private static void add(List<Line> l, Scrip s, String isin, String account, long qty) {
        if (s == null || qty <= 0)
            return;
        Line x = new Line();
        x.scrip = s;
        x.isin = isin;
        x.account = account;
        x.qty = qty;
        l.add(x);
    }

    /** Rows {scriptName, qty, amount} of one account; collateral rows with their haircut and benefit. */
    JsonArray holdingRows(String code, String account) {
        JsonArray a = new JsonArray();
        double hc = data.server.accounts.margin("COLLATERAL_HAIRCUT") * 100;
        for (Line h : lines(code)) {
            if (!h.account.equals(account))
                continue;
            Scrip s = h.scrip;
            double value = h.qty * s.price.ltp;
            JsonObject o = new JsonObject();
            o.addProperty("scriptName", s.symbol);
            o.addProperty("qty", h.qty);
            o.addProperty("amount", MarketData.num(value, 2));
            if (account.equals("COLLATERAL")) {
                o.addProperty("ccode", code);
                o.addProperty("cl_rate", MarketData.num(s.price.close, 2));
                o.addProperty("isin", h.isin);
                o.addProperty("scriptcode", s.secId);
                o.addProperty("series", s.series);
                o.addProperty("Haircut", hc);
                o.addProperty("CollateralBenefit", MarketData.num(value * (1 - hc / 100), 2));
            }
            a.add(o);
        }
        return a;
    }

    /** GetScripWiseDataDetails: every holding line {Account, Quantity, Symbol, Value} (text). */
    JsonArray scripWise(String code) {
        JsonArray a = new JsonArray();
        for (Line h : lines(code)) {
            JsonObject o = new JsonObject();
            o.addProperty("Account", h.account);
            o.addProperty("Quantity", String.valueOf(h.qty));
            o.addProperty("Symbol", h.scrip.symbol);
            o.addProperty("Value", Market.fmt(h.qty * h.scrip.price.ltp, "0.00"));
            a.add(o);
        }
        return a;
    }

    /** GetAccountWiseDetails: per account the shares and value held {Account, Quantity, Symbol (scrip count), Value}. */
    JsonArray accountWise(String code) {
        Map<String, double[]> acc = new LinkedHashMap<>();
        for (Line h : lines(code)) {
            double[] t = acc.computeIfAbsent(h.account, k -> new double[3]);
            t[0] += h.qty;
            t[1] += h.qty * h.scrip.price.ltp;
            t[2]++;
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : acc.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Account", e.getKey());
            o.addProperty("Quantity", String.valueOf((long) e.getValue()[0]));
            o.addProperty("Symbol", (long) e.getValue()[2] + " scrips");
            o.addProperty("Value", Market.fmt(e.getValue()[1], "0.00"));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- profile

    JsonArray personal(String code) {
        Store.User u = store.user(code);
        JsonObject c = client(code);
        JsonObject o = new JsonObject();
        o.addProperty("AadharNumber", Store.str(c, "aadhaar"));
        o.addProperty("Address", Store.str(c, "address"));
        o.addProperty("DOB", u.dob);
        o.addProperty("FullName", u.name);
        o.add("LandlineNumber", c.getAsJsonArray("landlines").deepCopy());
        o.addProperty("MTFStatus", Store.str(c, "mtf"));
        o.addProperty("MobNumber", u.mobile);
        o.addProperty("PanNumber", u.pan);
        o.addProperty("email", u.email);
        o.addProperty("sex", Store.str(c, "sex"));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    JsonObject concern(String code) {
        JsonObject br = client(code).getAsJsonObject("branch");
        JsonObject o = new JsonObject();
        o.addProperty("FullName", Store.str(br, "contact"));
        o.addProperty("email", Store.str(br, "email"));
        o.addProperty("MobNumber", Store.str(br, "mobile"));
        o.addProperty("Address", Store.str(br, "address"));
        return o;
    }

    JsonObject bank(String code) {
        JsonObject bk = client(code).getAsJsonObject("bank");
        JsonObject o = new JsonObject();
        o.addProperty("AccountNumber", Store.str(bk, "account"));
        o.addProperty("BankName", Store.str(bk, "bank"));
        o.addProperty("IFSCCode", Store.str(bk, "ifsc"));
        return o;
    }

    JsonObject trading(String code) {
        JsonObject c = client(code), tr = c.getAsJsonObject("trading");
        JsonObject o = new JsonObject();
        o.addProperty("Branch", Store.str(c.getAsJsonObject("branch"), "name"));
        o.addProperty("ClientType", Store.str(tr, "clientType"));
        o.addProperty("SubBroker", Store.str(tr, "subBroker"));
        JsonArray segs = new JsonArray();
        for (JsonElement x : tr.getAsJsonArray("segments")) {
            JsonArray s = x.getAsJsonArray();
            JsonObject so = new JsonObject();
            so.addProperty("Exchange", s.get(0).getAsString());
            so.addProperty("Segment", s.get(1).getAsString());
            so.addProperty("ECNStatus", s.get(2).getAsString());
            segs.add(so);
        }
        o.add("SegmentList", segs);
        return o;
    }

    JsonObject dpAccount(String code) {
        JsonObject dp = client(code).getAsJsonObject("dp");
        JsonObject o = new JsonObject();
        o.addProperty("AMCAmount", Market.fmt(dp.get("amc").getAsDouble(), "0.00"));
        o.addProperty("AMCDueDate", LocalDate.now().plusDays(dp.get("amcDueDays").getAsInt())
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)));
        o.addProperty("DPAccountNumber", Store.str(dp, "account"));
        o.addProperty("DPLedger", Market.fmt(dp.get("ledger").getAsDouble(), "0.00"));
        o.add("JointHolder", dp.getAsJsonArray("joint").deepCopy());
        o.add("NomineeName", dp.getAsJsonArray("nominees").deepCopy());
        o.addProperty("POAStatus", Store.str(dp, "poa"));
        return o;
    }

    // ---------------------------------------------------------------- trading API

    StandIn.Reply omne(String ep, StandIn.Req req) {
        if (ep.equals("GetOMSessionToken")) {
            Omne.Call c = data.server.omne.session(req, "uid");
            if (c.error != null)
                return StandIn.Reply.json(Omne.notOk(c.error));
            String t = store.randomToken(12);
            omSessions.put(t, c.key.uid);
            JsonObject o = Omne.ok();
            o.addProperty("SessionToken", t);
            return StandIn.Reply.json(o);
        }
        // user/account/details {acctId}
        Omne.Call c = data.server.omne.session(req, null);
        if (c.error != null)
            return StandIn.Reply.json(Omne.notOk(c.error));
        Store.User u = store.user(c.key.uid);
        String acct = c.s("acctId").trim();
        if (u == null || (!acct.isEmpty() && !acct.equalsIgnoreCase(u.accountId)))
            return StandIn.Reply.json(Omne.notOk("Invalid account id"));
        JsonObject o = Omne.ok();
        o.addProperty("accountId", u.accountId);
        o.addProperty("accountName", u.name);
        o.addProperty("accountStatus", u.locked ? "Blocked" : "Active");
        JsonObject bo = client(u.uid);
        o.addProperty("accountType", bo == null ? "Individual" : Store.str(bo.getAsJsonObject("trading"), "clientType"));
        o.addProperty("sBrokerName", u.broker);
        o.addProperty("emailAddr", u.email);
        return StandIn.Reply.json(o);
    }
}
