/*
 * Stand-in for the broker's servers (not part of the app): scrip search.
 *
 * The Solr core BASE + "solr/scrip/select" over a document per scrip of Market's scrip master
 * (fields as Presenter/GetSetSymbolNew maps them: Sid_s, Seg_s, _Exch_s, Inst_s, Sym_t,
 * CompName_t, TradeSym_t, Ticker_t, Series_s, ExpDate_s, OptType_s, Strike_d, ExpCode_s,
 * UnderLyingId_s, NSE_tick_size_d, NSE_Regular_lot_i, Mcx_Multiplier_i, LOT_UNITS_s, ISIN_code_s,
 * SearcTerm_s, volume_i, LoweCkt_d, Upper_ckt_d, Sector_s ..., and the scrip master names
 * EXCHANGE_ID, SEGMENTCODE, EXCH_SECURITY_ID, SYMBOL, ISIN_CODE, LTP). Parameters: q (with local
 * params {!q.op=AND df=field}; terms field:value, field:(a OR b), bare terms on df, * and ?
 * wildcards, AND / OR / NOT / -, parentheses), any number of fq, sort "f asc, g desc", rows,
 * start, fl. Reply {"responseHeader":{..},"response":{"numFound","start","docs"}}.
 *
 * Envelope code 201 (the older search of SearchSymbol / FragSearchSymbol): Data {Count, Exchid,
 * InstrumentId, ReqNo, Search} -> scrip master records of that exchange and instrument; ReqNo 1
 * lists the contracts of the underlying named by Search, ReqNo 0 those whose names contain it
 * (for an option instrument, ReqNo 0 gives the underlying names only, as a JSON array of strings:
 * the option calculator and SearchSymbol list names first and ask ReqNo 1 for the contracts).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Market.Scrip;

public class Search {

    private final StandIn server;
    private final Store store;
    private final Market market;

    Search(StandIn server) {
        this.server = server;
        this.store = server.store;
        this.market = server.market;
    }

    StandIn.Reply handle(StandIn.Req req) {
        store.log.add("solr/scrip/" + req.rest);
        if (!req.rest.equals("select"))
            return StandIn.Reply.status(404, "stand-in: solr/scrip/" + req.rest + " is not served");
        Map<String, List<String>> params = params(req.rawQuery);
        if (req.method.equals("POST") && req.body != null && !req.body.isEmpty())
            params.putAll(params(req.body));
        try {
            return StandIn.Reply.json(select(params));
        } catch (IllegalArgumentException e) {
            JsonObject err = new JsonObject();
            JsonObject h = new JsonObject();
            h.addProperty("status", 400);
            err.add("responseHeader", h);
            JsonObject m = new JsonObject();
            m.addProperty("msg", e.getMessage());
            m.addProperty("code", 400);
            err.add("error", m);
            StandIn.Reply r = StandIn.Reply.json(err);
            r.status = 400;
            return r;
        }
    }

    /** A query string with repeated keys (fq), every value URL-decoded. */
    static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null)
            return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
            m.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    private static String one(Map<String, List<String>> p, String k, String def) {
        List<String> l = p.get(k);
        return l == null || l.isEmpty() ? def : l.get(0);
    }

    // ---------------------------------------------------------------- documents

    /** The index document of a scrip. */
    JsonObject doc(Scrip s) {
        JsonObject d = new JsonObject();
        d.addProperty("id", s.key());
        d.addProperty("Sid_s", s.secId);
        d.addProperty("Seg_s", s.seg);
        d.addProperty("_Exch_s", s.exch);
        d.addProperty("Inst_s", s.inst);
        d.addProperty("Sym_t", s.symbol);
        d.addProperty("CompName_t", s.name);
        d.addProperty("TradeSym_t", s.tradeSym);
        d.addProperty("ExchTradingSymbol_s", s.tradeSym);
        d.addProperty("Ticker_t", s.symbol);
        d.addProperty("Series_s", s.series);
        d.addProperty("ExpDate_s", s.expiry == null ? "1980-01-01T00:00:00Z"
                : s.expiry.format(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH)) + "T00:00:00Z");
        d.addProperty("OptType_s", s.isOption() ? s.optType : "XX");
        d.addProperty("Strike_d", s.strike);
        d.addProperty("ExpCode_s", String.valueOf(s.expiryRow));
        d.addProperty("UnderLyingId_s", s.underlyingId.isEmpty() ? s.secId : s.underlyingId);
        d.addProperty("NSE_tick_size_d", s.tick);
        d.addProperty("NSE_Regular_lot_i", s.lot);
        d.addProperty("Mcx_Multiplier_i", s.multiplier);
        d.addProperty("LOT_UNITS_s", s.lotUnit);
        d.addProperty("ISIN_code_s", s.isin);
        d.addProperty("Sector_s", s.sector);
        d.addProperty("Gsm_s", "");
        d.addProperty("ExchStatus_s", "A");
        d.addProperty("Face_value_s", s.seg.equals("E") ? "1" : "");
        d.addProperty("LoweCkt_d", s.lowerCkt);
        d.addProperty("Upper_ckt_d", s.upperCkt);
        d.addProperty("volume_i", s.price.volume);
        d.addProperty("SearcTerm_s", (s.symbol + " " + s.name + " " + s.tradeSym + " " + s.tradeExch()).toUpperCase(Locale.ROOT));
        // the scrip master names, stored beside the index fields
        d.addProperty("EXCHANGE_ID", s.exch);
        d.addProperty("SEGMENTCODE", s.seg);
        d.addProperty("EXCH_SECURITY_ID", s.secId);
        d.addProperty("SYMBOL", s.symbol);
        d.addProperty("ISIN_CODE", s.isin);
        d.addProperty("LTP", Market.px(s, s.price.ltp));
        return d;
    }

    JsonObject select(Map<String, List<String>> p) {
        String q = one(p, "q", "*:*");
        Query query = Query.parse(q, null);
        List<Query> filters = new ArrayList<>();
        for (String fq : p.getOrDefault("fq", new ArrayList<String>()))
            if (!fq.trim().isEmpty())
                filters.add(Query.parse(fq, null));
        List<JsonObject> hits = new ArrayList<>();
        for (Scrip s : market.scrips) {
            JsonObject d = doc(s);
            boolean ok = query.matches(d);
            for (Query f : filters)
                ok &= f.matches(d);
            if (ok)
                hits.add(d);
        }
        String sort = one(p, "sort", "");
        if (!sort.trim().isEmpty())
            hits.sort(comparator(sort));
        int start = (int) Math.max(0, Trading.parse(one(p, "start", "0")));
        double rowsD = Trading.parse(one(p, "rows", "10"));
        int rows = Double.isNaN(rowsD) ? 10 : (int) Math.max(0, rowsD);
        String fl = one(p, "fl", "").trim();
        JsonArray docs = new JsonArray();
        for (int i = start; i < hits.size() && docs.size() < rows; i++)
            docs.add(fields(hits.get(i), fl));
        JsonObject r = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("status", 0);
        // QTime is always 1 here, whatever the search costs. Solr reports the time it actually
        // spent.
        header.addProperty("QTime", 1);
        JsonObject echo = new JsonObject();
        for (Map.Entry<String, List<String>> e : p.entrySet())
            echo.addProperty(e.getKey(), String.join(" | ", e.getValue()));
        header.add("params", echo);
        r.add("responseHeader", header);
        JsonObject resp = new JsonObject();
        resp.addProperty("numFound", hits.size());
        resp.addProperty("start", start);
        resp.add("docs", docs);
        r.add("response", resp);
        return r;
    }

    static JsonObject fields(JsonObject d, String fl) {
        if (fl.isEmpty() || fl.equals("*"))
            return d;
        JsonObject o = new JsonObject();
        // Only exact field names are kept here, so a glob such as Sym* or a pseudo-field such as
        // score yields nothing. Solr's fl accepts both.
        for (String f : fl.split("[,\\s]+"))
            if (d.has(f))
                o.add(f, d.get(f));
        return o;
    }

    static java.util.Comparator<JsonObject> comparator(String sort) {
        java.util.Comparator<JsonObject> c = null;
        for (String part : sort.split(",")) {
            String[] t = part.trim().split("\\s+");
            if (t.length == 0 || t[0].isEmpty())
                continue;
            final String f = t[0];
            // A sort part with no direction sorts ascending here. Solr rejects such a sort spec
            // because it cannot determine asc or desc.
            final boolean desc = t.length > 1 && t[1].equalsIgnoreCase("desc");
            java.util.Comparator<JsonObject> one = (x, y) -> {
                int r = compareValues(x.has(f) ? x.get(f).getAsString() : null, y.has(f) ? y.get(f).getAsString() : null);
                return desc ? -r : r;
            };
            c = c == null ? one : c.thenComparing(one);
        }
        return c == null ? (x, y) -> 0 : c;
    }

    private static int compareValues(String a, String b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : 1) : -1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    // ---------------------------------------------------------------- query language

    /** A parsed Solr query: a term, a negation, or an AND / OR of queries. */
    abstract static class Query {
        abstract boolean matches(JsonObject d);

        static final Pattern LOCAL = Pattern.compile("^\\s*\\{!([^}]*)\\}");

        static Query parse(String text, String defaultField) {
            String df = defaultField;
            boolean andDefault = false;
            Matcher m = LOCAL.matcher(text);
            if (m.find()) {
                for (String kv : m.group(1).trim().split("\\s+")) {
                    int i = kv.indexOf('=');
                    if (i < 0)
                        continue;
                    String k = kv.substring(0, i), v = kv.substring(i + 1);
                    if (k.equals("df"))
                        df = v;
                    else if (k.equals("q.op"))
                        andDefault = v.equalsIgnoreCase("AND");
                }
                text = text.substring(m.end());
            }
            Parser p = new Parser(tokens(text), andDefault);
            if (p.toks.isEmpty())
                return new Term(null, "*");
            Query q = p.or(df);
            if (p.pos < p.toks.size())
                throw new IllegalArgumentException("Cannot parse '" + text + "': unexpected " + p.toks.get(p.pos));
            return q;
        }

        /** Splits into "(", ")", quoted phrases and terms (a term may end with ':' before a group). */
        static List<String> tokens(String s) {
            List<String> l = new ArrayList<>();
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')') {
                    l.add(String.valueOf(c));
                    i++;
                } else {
                    StringBuilder b = new StringBuilder();
                    boolean quoted = false;
                    while (i < s.length()) {
                        char d = s.charAt(i);
                        if (d == '"') {
                            quoted = !quoted;
                            b.append(d);
                            i++;
                            continue;
                        }
                        if (!quoted && (Character.isWhitespace(d) || d == '(' || d == ')'))
                            break;
                        if (d == '\\' && i + 1 < s.length()) {
                            b.append(d).append(s.charAt(i + 1));
                            i += 2;
                            continue;
                        }
                        b.append(d);
                        i++;
                    }
                    l.add(b.toString());
                }
            }
            return l;
        }
    }

    static class Parser {
        final List<String> toks;
        final boolean andDefault;
        int pos;

        Parser(List<String> toks, boolean andDefault) {
            this.toks = toks;
            this.andDefault = andDefault;
        }

        String peek() {
            return pos < toks.size() ? toks.get(pos) : null;
        }

        Query or(String df) {
            Query left = and(df);
            while ("OR".equals(peek()) || "||".equals(peek())) {
                pos++;
                left = new Bool(false, left, and(df));
            }
            return left;
        }

        Query and(String df) {
            Query left = clause(df);
            while (true) {
                String t = peek();
                if (t == null || t.equals(")") || t.equals("OR") || t.equals("||"))
                    return left;
                if (t.equals("AND") || t.equals("&&")) {
                    pos++;
                    left = new Bool(true, left, clause(df));
                } else {
                    left = new Bool(andDefault, left, clause(df));
                }
            }
        }

        Query clause(String df) {
            String t = peek();
            if (t == null)
                throw new IllegalArgumentException("Cannot parse query: it ends too early");
            pos++;
            if (t.equals("NOT") || t.equals("-") || t.equals("!"))
                return new Not(clause(df));
            if (t.equals("+"))
                return clause(df);
            if (t.startsWith("-") && t.length() > 1) {
                toks.set(--pos, t.substring(1));
                return new Not(clause(df));
            }
            if (t.startsWith("+") && t.length() > 1) {
                toks.set(--pos, t.substring(1));
                return clause(df);
            }
            if (t.equals("*:*"))
                return new Term("*", "*");
            if (t.equals("(")) {
                Query q = or(df);
                expectClose();
                return q;
            }
            // Range syntax such as Strike_d:[100 TO 200] is not understood here. Its pieces become
            // ordinary terms, while Solr would match the range.
            int colon = fieldColon(t);
            if (colon > 0) {
                String field = t.substring(0, colon), value = t.substring(colon + 1);
                if (value.isEmpty()) {
                    if ("(".equals(peek())) {
                        pos++;
                        Query q = or(field);
                        expectClose();
                        return q;
                    }
                    // "field: value" with a space after the colon
                    String v = peek();
                    if (v == null || v.equals(")"))
                        throw new IllegalArgumentException("Cannot parse query: no value for " + field);
                    pos++;
                    return new Term(field, v);
                }
                return new Term(field, value);
            }
            return new Term(df, t);
        }

        void expectClose() {
            if (!")".equals(peek()))
                throw new IllegalArgumentException("Cannot parse query: missing )");
            pos++;
        }

        /** The colon that ends a field name (not an escaped one, not inside quotes). */
        static int fieldColon(String t) {
            if (t.startsWith("\""))
                return -1;
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                if (c == '\\') {
                    i++;
                    continue;
                }
                if (c == ':')
                    return i;
                if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.'))
                    return -1;
            }
            return -1;
        }
    }

    static class Bool extends Query {
        final boolean and;
        final Query a, b;

        Bool(boolean and, Query a, Query b) {
            this.and = and;
            this.a = a;
            this.b = b;
        }

        boolean matches(JsonObject d) {
            return and ? a.matches(d) && b.matches(d) : a.matches(d) || b.matches(d);
        }
    }

    static class Not extends Query {
        final Query q;

        Not(Query q) {
            this.q = q;
        }

        boolean matches(JsonObject d) {
            return !q.matches(d);
        }
    }

    /** field:value. A text field (_t) matches on any of its words or the whole; wildcards * and ?; numbers by value. */
    static class Term extends Query {
        final String field, value;
        final Pattern pattern;

        Term(String field, String value) {
            this.field = field;
            String v = value.replace("\\", "");
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                v = v.substring(1, v.length() - 1);
            this.value = v;
            StringBuilder re = new StringBuilder();
            for (char c : v.toCharArray()) {
                if (c == '*')
                    re.append(".*");
                else if (c == '?')
                    re.append('.');
                else
                    re.append(Pattern.quote(String.valueOf(c)));
            }
            // Every field is matched without regard to case here, string (_s) fields included.
            // Solr's string fields compare values exactly, case included.
            pattern = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }

        boolean matches(JsonObject d) {
            if (field == null)
                return value.equals("*");
            if (field.equals("*") && value.equals("*"))
                return true;
            if (!d.has(field) || d.get(field).isJsonNull())
                return false;
            JsonElement e = d.get(field);
            String text = e.getAsString();
            if (value.equals("*"))
                return !text.isEmpty();
            if (field.endsWith("_d") || field.endsWith("_i")) {
                double want = Trading.parse(value);
                if (!Double.isNaN(want))
                    return Math.abs(want - e.getAsDouble()) < 1e-9;
            }
            if (pattern.matcher(text).matches())
                return true;
            if (field.endsWith("_t") || field.endsWith("_txt")) {
                for (String w : text.split("[^A-Za-z0-9&.-]+"))
                    if (!w.isEmpty() && pattern.matcher(w).matches())
                        return true;
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- envelope 201

    /**
     * 201: records of one exchange and instrument, by underlying (ReqNo 1) or by a part of the
     * name; an option instrument's ReqNo 0 gives the distinct underlying names instead.
     */
    JsonArray scripSearch(Envelope.Env e) {
        int exch = e.i("Exchid", 0), instId = e.i("InstrumentId", 0), count = e.i("Count", 50), reqNo = e.i("ReqNo", 0);
        String search = e.s("Search").trim().toUpperCase(Locale.ROOT);
        String instName = null;
        int segId = 0;
        for (JsonElement x : store.mstData().get(2).getAsJsonArray()) {
            JsonObject o = x.getAsJsonObject();
            if (o.get("INST_ID").getAsInt() == instId) {
                instName = Store.str(o, "INST_NAME");
                segId = o.get("SEG_ID").getAsInt();
            }
        }
        JsonArray out = new JsonArray();
        for (Scrip s : market.scrips) {
            if (out.size() >= Math.max(1, count))
                break;
            if (exch > 0 && s.exchId() != exch)
                continue;
            if (instName != null && (!s.inst.equalsIgnoreCase(instName) || s.segId() != segId))
                continue;
            if (!search.isEmpty()) {
                boolean hit = reqNo == 1 ? s.symbol.equalsIgnoreCase(search)
                        : (s.symbol + " " + s.name + " " + s.tradeSym).toUpperCase(Locale.ROOT).contains(search);
                if (!hit)
                    continue;
            }
            if (reqNo == 0 && instName != null && instName.toUpperCase(Locale.ROOT).startsWith("OPT")) {
                if (!out.contains(new JsonPrimitive(s.symbol)))
                    out.add(s.symbol);
                continue;
            }
            out.add(server.envelope.record(s));
        }
        return out;
    }
}
