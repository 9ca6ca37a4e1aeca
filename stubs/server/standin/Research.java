/*
 * Stand-in for the broker's servers (not part of the app): the notification / research server
 * (BASE "noti/": noticlient/GetResearchMsg, noticlient/GetGenMsg, ResearchReport/GetReport and
 * the report files ResearchReport/File/<n>.pdf), the quote server's notices (code 210) and the
 * trading API's research messages (user/news).
 *
 * From data/research.json: the research calls, priced from the previous close of their scrip and
 * open ("a") until the live price reaches the target or the stop loss, the call's validity ends
 * or the desk closed it ("closed"); the reports; the general notices. Each client also gets
 * transactional notices made from the back office: its ledger receipts, payments and bills, and
 * the reports it asked to be mailed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.Envelope.Env;
import standin.Market.Price;
import standin.Market.Scrip;

/**
 * Serves research calls, notices and reports from research.json, with their times counted back
 * from the server's start. A call is priced from its scrip's previous close by percentage offsets
 * rounded to the tick, so close 200 with target 5 gives 210 before rounding. It counts as closed
 * once the day's high or low crosses the target or stop, its validity passes, or it is flagged
 * closed. Notices add a client's back-office entries and mail requests to the general ones. Lists
 * are sorted newest first by their ISO time strings. Report files are one-page PDFs whose xref
 * table holds the byte offset of each object.
 */
public class Research {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    private final MarketData data;
    private final Store store;
    private final Market market;
    private final JsonObject desk;
    /** When the server started: "minutes before now" in the data file count from here. */
    private final LocalDateTime started = LocalDateTime.now(ZoneId.of("Asia/Kolkata"));

    Research(MarketData data) {
        this.data = data;
        this.store = data.store;
        this.market = data.market;
        desk = Store.readJson("research.json").getAsJsonObject();
    }

    StandIn.Reply handle(StandIn.Req req) {
        String rest = req.rest;
        JsonObject body;
        try {
            body = req.body == null || req.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(req.body).getAsJsonObject();
        } catch (Exception e) {
            return StandIn.Reply.status(400, "stand-in: noti/" + rest + " needs a JSON body");
        }
        switch (rest) {
            case "noticlient/GetResearchMsg": {
                String category = Store.str(body, "Category").trim();
                return StandIn.Reply.json(category.isEmpty() ? shown(calls("")) : calls(category));
            }
            case "noticlient/GetGenMsg": {
                JsonObject h = body.has("header") ? body.getAsJsonObject("header") : new JsonObject();
                return StandIn.Reply.json(generalMessages(Store.str(h, "UserId"), Store.str(h, "UserType")));
            }
            case "ResearchReport/GetReport":
                return StandIn.Reply.json(reports());
            default:
                if (rest.startsWith("ResearchReport/File/"))
                    return reportFile(rest.substring("ResearchReport/File/".length()));
                return StandIn.Reply.status(404, "stand-in: noti/" + rest + " is not served");
        }
    }

    /** 210: the notices of the envelope's user, newest first: [{msg, dt "dd/MM/yyyy HH:mm:ss"}]. */
    StandIn.Reply envelope(Env e) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        JsonArray a = new JsonArray();
        for (JsonElement x : generalMessages(e.userId, e.userType)) {
            JsonObject m = x.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("msg", Store.str(m, "RM_MSG"));
            o.addProperty("dt", LocalDateTime.parse(Store.str(m, "RM_DATE"), ISO).format(f));
            a.add(o);
        }
        return StandIn.Reply.json(a);
    }

    private LocalDateTime minutesAgo(long m) {
        return started.minusMinutes(m);
    }

    // ---------------------------------------------------------------- calls

    static boolean isBuy(String calltype) {
        String c = calltype.trim().toLowerCase(Locale.ROOT);
        return !(c.startsWith("sell") || c.equals("reduce") || c.equals("stbt"));
    }

    /** The research calls of a category ("" = all), newest first, in the keys of GetSetRsrchModel. */
    JsonArray calls(String category) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement x : desk.getAsJsonArray("calls")) {
            JsonObject c = x.getAsJsonObject();
            if (!category.isEmpty() && !Store.str(c, "category").equalsIgnoreCase(category))
                continue;
            JsonObject o = call(c);
            if (o != null)
                rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "senttime")).reversed());
        return MarketData.toArray(rows);
    }

    /**
     * The calls a category's list shows: the open ones, Hold calls left out. Asked for with no
     * category (the research calls' tiles), the desk answers these, so each tile counts its open calls.
     */
    static JsonArray shown(JsonArray calls) {
        JsonArray a = new JsonArray();
        for (JsonElement x : calls) {
            JsonObject o = x.getAsJsonObject();
            if (Store.str(o, "status").equals("a") && !Store.str(o, "calltype").equalsIgnoreCase("Hold"))
                a.add(o);
        }
        return a;
    }

    /** One call as the app reads it, null when its scrip is not in the market. */
    JsonObject call(JsonObject c) {
        Scrip s = market.find(Market.exchId(Store.str(c, "exch")), 0, Store.str(c, "secId"));
        if (s == null)
            return null;
        Price p = s.price;
        double close, ltp, hi, lo;
        synchronized (p) {
            close = p.close;
            ltp = p.ltp;
            hi = p.high;
            lo = p.low;
        }
        String calltype = Store.str(c, "calltype");
        boolean buy = isBuy(calltype);
        double entry = Market.round(close * (1 + c.get("entry").getAsDouble() / 100), s.tick);
        double target = Market.round(close * (1 + c.get("target").getAsDouble() / 100), s.tick);
        double target2 = c.get("target2").getAsDouble() == 0 ? 0 : Market.round(close * (1 + c.get("target2").getAsDouble() / 100), s.tick);
        double stop = c.get("stop").getAsDouble() == 0 ? 0 : Market.round(close * (1 + c.get("stop").getAsDouble() / 100), s.tick);
        LocalDateTime sent = minutesAgo(c.get("sent").getAsLong());
        LocalDateTime until = sent.plusDays(c.get("valid").getAsLong());
        boolean hitTarget = buy ? hi >= target : lo <= target;
        boolean hitStop = stop != 0 && (buy ? lo <= stop : hi >= stop);
        boolean closed = (c.has("closed") && c.get("closed").getAsBoolean()) || hitTarget || hitStop
                || until.isBefore(LocalDateTime.now(ZoneId.of("Asia/Kolkata")));
        JsonObject o = new JsonObject();
        o.addProperty("symbol", s.symbol);
        o.addProperty("exch", s.exch);
        o.addProperty("seg", s.inst);
        o.addProperty("scripID", s.secId);
        o.addProperty("isin", s.isin);
        o.addProperty("category", Store.str(c, "category"));
        o.addProperty("subcategory", Store.str(c, "subcategory"));
        o.addProperty("calltype", calltype);
        o.addProperty("callprice", entry);
        o.addProperty("stoplossprice", stop);
        o.addProperty("targetprice", target);
        o.addProperty("targetprice1", target2);
        o.addProperty("senttime", sent.format(ISO));
        o.addProperty("status", closed ? "closed" : "a");
        o.addProperty("callexpiry", until.format(ISO));
        o.addProperty("contractexpiry", s.expiry == null ? "" : s.expiry.atTime(15, 30).format(ISO));
        o.addProperty("optionttype", s.isOption() ? s.optType : "");
        o.addProperty("strikeprice", s.isOption() ? s.strike : 0);
        o.addProperty("action", buy ? "BUY" : "SELL");
        o.addProperty("type", "r");
        o.addProperty("cmp", Market.px(s, ltp));
        return o;
    }

    /**
     * user/news {user}: the calls as research messages [{text, time, stat}], newest first; each
     * element carries stat "Ok" (the app looks at the first one's).
     */
    StandIn.Reply omneNews(StandIn.Req req) {
        Omne.Call c = data.server.omne.session(req, "user");
        JsonArray a = new JsonArray();
        if (c.error != null) {
            a.add(Omne.notOk(c.error));
            return StandIn.Reply.json(a);
        }
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        for (JsonElement x : calls("")) {
            JsonObject k = x.getAsJsonObject();
            String text = Store.str(k, "action") + " " + Store.str(k, "symbol") + " (" + Store.str(k, "category") + "): "
                    + Store.str(k, "calltype") + " " + Store.str(k, "callprice") + ", target " + Store.str(k, "targetprice")
                    + (k.get("stoplossprice").getAsDouble() == 0 ? "" : ", stop loss " + Store.str(k, "stoplossprice"))
                    + (Store.str(k, "status").equals("a") ? "" : " [closed]");
            JsonObject o = new JsonObject();
            o.addProperty("stat", "Ok");
            o.addProperty("text", text);
            o.addProperty("time", LocalDateTime.parse(Store.str(k, "senttime"), ISO).format(f));
            a.add(o);
        }
        if (a.size() == 0)
            a.add(Omne.notOk("No Data"));
        return StandIn.Reply.json(a);
    }

    // ---------------------------------------------------------------- notices

    /**
     * GetGenMsg: the general notices for everyone and, for a client (UserType C or a known client
     * code), the transactional ones made from its back-office records, newest first.
     */
    JsonArray generalMessages(String userId, String userType) {
        List<JsonObject> rows = new ArrayList<>();
        int id = 1;
        for (JsonElement x : desk.getAsJsonArray("messages")) {
            JsonObject m = x.getAsJsonObject();
            rows.add(message(id++, "General", Store.str(m, "text"), minutesAgo(m.get("minutes").getAsLong()), "ALL",
                    Store.str(m, "weburl"), Store.str(m, "media")));
        }
        Store.User u = store.user(userId);
        if (u != null && !userType.equalsIgnoreCase("G")) {
            DateTimeFormatter d = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
            for (BackOffice.Entry e : data.backOffice.entries(u.uid)) {
                String amt = "Rs " + Market.fmt(Math.abs(e.amount), "#,##0.00");
                String text;
                switch (e.voucher) {
                    case "Receipt":
                        text = amt + " has been credited to your trading account on " + e.date.format(d) + ".";
                        break;
                    case "Payment":
                        text = amt + " has been paid out to your bank account on " + e.date.format(d) + ".";
                        break;
                    case "Bill":
                        text = "Contract note for your " + e.entity + " " + e.segment + " trades of " + e.date.format(d)
                                + " has been sent to " + u.email + ". Net " + (e.amount < 0 ? "payable " : "receivable ") + amt + ".";
                        break;
                    default:
                        text = e.narration + ": " + amt + (e.amount < 0 ? " debited" : " credited") + " on " + e.date.format(d) + ".";
                        break;
                }
                rows.add(message(id++, "Transactional", text, e.date.atTime(19, 0), u.uid, "", ""));
            }
            synchronized (data.backOffice.requests) {
                for (JsonObject r : data.backOffice.requests)
                    if (Store.str(r, "clientcode").equalsIgnoreCase(u.uid))
                        rows.add(message(id++, "Transactional", "Your " + Store.str(r, "requesttype").toLowerCase(Locale.ROOT)
                                        + " request for " + Store.str(r, "fromdate") + " to " + Store.str(r, "todate")
                                        + " has been received (request " + r.get("requestid").getAsInt() + ").",
                                started, u.uid, "", ""));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "RM_DATE")).reversed());
        return MarketData.toArray(rows);
    }

    private static JsonObject message(int id, String type, String text, LocalDateTime at, String client, String url, String media) {
        JsonObject o = new JsonObject();
        o.addProperty("RM_MsgType", type);
        o.addProperty("RM_MSG", text);
        o.addProperty("RM_TYPE", type.substring(0, 1));
        o.addProperty("RM_SM_SCRIP_ID", "");
        o.addProperty("RM_DATE", at.format(ISO));
        o.addProperty("RM_CLIENT_ID", client);
        o.addProperty("RM_SENT_BY", type.equals("General") ? "Admin" : "Back Office");
        o.addProperty("RN_MEDIA_TYPE", media.isEmpty() ? "" : "image");
        o.addProperty("RNM_SENDERIP", "");
        o.addProperty("RNM_MEDIAFILE", media);
        o.addProperty("RNM_ID", String.valueOf(id));
        o.addProperty("RM_EXPIRY_DATE", at.plusDays(30).format(ISO));
        o.addProperty("RM_USER_TYPE", client.equals("ALL") ? "A" : "C");
        o.addProperty("RM_SOURCE_TYPE", "A");
        o.addProperty("RM_WEBURL", url);
        o.addProperty("Is_Scheduled", "N");
        return o;
    }

    // ---------------------------------------------------------------- reports

    /** GetReport: the reports, newest first; MediaUrl the report's file here ("" when it has none). */
    JsonArray reports() {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray all = desk.getAsJsonArray("reports");
        for (int i = 0; i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("ReportName", Store.str(r, "name"));
            o.addProperty("ReportDesc", Store.str(r, "desc"));
            o.addProperty("Createddate", started.toLocalDate().minusDays(r.get("days").getAsLong()).atTime(8, 30).format(ISO));
            boolean file = !(r.has("nofile") && r.get("nofile").getAsBoolean());
            o.addProperty("MediaUrl", file ? data.server.base + "noti/ResearchReport/File/" + (i + 1) + ".pdf" : "");
            o.addProperty("Category", Store.str(r, "category"));
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "Createddate")).reversed());
        return MarketData.toArray(rows);
    }

    /** ResearchReport/File/<n>.pdf: a one-page PDF with the report's name, date and summary. */
    StandIn.Reply reportFile(String name) {
        JsonArray all = desk.getAsJsonArray("reports");
        int n;
        try {
            n = Integer.parseInt(name.replace(".pdf", ""));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > all.size())
            return StandIn.Reply.status(404, "stand-in: no report " + name);
        JsonObject r = all.get(n - 1).getAsJsonObject();
        String date = started.toLocalDate().minusDays(r.get("days").getAsLong()).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        StandIn.Reply reply = new StandIn.Reply();
        reply.contentType = "application/pdf";
        reply.body = pdf(Store.str(r, "name"), Store.str(r, "category") + " research, " + date, Store.str(r, "desc"));
        return reply;
    }

    /** A minimal PDF 1.4 document of three lines of text (Helvetica); ASCII text only. */
    static String pdf(String... lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 56 780 Td 18 TL");
        for (String l : lines)
            content.append(" (").append(l.replaceAll("[^\\x20-\\x7E]", " ").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        content.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString();
    }
}
