/*
 * Stand-in for the broker's servers (not part of the app): the news service
 * (RNService/api/RN/: GetRNewsAll and the story pages Article/<id>) and the fundamentals
 * service's corporate news (FundamentalService/api/FS/FData: RequestCode 4002 the sections,
 * 4001 the articles of one section), from data/news.json. Times are minutes before the server
 * started; the news service gives them in UTC.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.Envelope.Env;

public class News {

    private final MarketData data;
    private final JsonObject news;
    private final ZonedDateTime started = ZonedDateTime.now(ZoneId.of("Asia/Kolkata"));

    News(MarketData data) {
        this.data = data;
        news = Store.readJson("news.json").getAsJsonObject();
    }

    StandIn.Reply handle(StandIn.Part part, StandIn.Req req) {
        if (part == StandIn.Part.NEWS) {
            if (req.rest.startsWith("Article/"))
                return article(req.rest.substring("Article/".length()));
            if (!req.rest.equals("GetRNewsAll"))
                return StandIn.Reply.status(404, "stand-in: RNService/api/RN/" + req.rest + " is not served");
            try {
                return StandIn.Reply.json(allNews(JsonParser.parseString(req.body).getAsJsonObject()));
            } catch (Exception e) {
                return StandIn.Reply.status(400, "stand-in: GetRNewsAll needs a JSON body");
            }
        }
        if (!req.rest.equals("FData"))
            return StandIn.Reply.status(404, "stand-in: FundamentalService/api/FS/" + req.rest + " is not served");
        Env e;
        try {
            e = Envelope.parse(req.body);
        } catch (Exception ex) {
            return StandIn.Reply.status(400, "stand-in: FData needs a request envelope");
        }
        data.store.log.add("FData " + e.code);
        if (e.code == 4002)
            return StandIn.Reply.json(sections());
        if (e.code == 4001)
            return StandIn.Reply.json(articles(e));
        return StandIn.Reply.status(404, "stand-in: FData request code " + e.code + " is not served");
    }

    private ZonedDateTime at(JsonObject o) {
        return started.minusMinutes(o.get("minutes").getAsLong());
    }

    /**
     * GetRNewsAll {pRequest, rn_source, rn_symbol, rn_category, PageNumber, pageSize}: the stories
     * matching the filters that are not empty, newest first, one page of them.
     */
    JsonArray allNews(JsonObject b) {
        String source = Store.str(b, "rn_source").trim(), symbol = Store.str(b, "rn_symbol").trim(), cat = Store.str(b, "rn_category").trim();
        int page = b.has("PageNumber") ? Math.max(1, b.get("PageNumber").getAsInt()) : 1;
        int size = b.has("pageSize") ? Math.max(1, b.get("pageSize").getAsInt()) : 20;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement x : news.getAsJsonArray("items")) {
            JsonObject n = x.getAsJsonObject();
            if ((!source.isEmpty() && !Store.str(n, "source").equalsIgnoreCase(source))
                    || (!symbol.isEmpty() && !Store.str(n, "symbol").equalsIgnoreCase(symbol))
                    || (!cat.isEmpty() && !Store.str(n, "category").equalsIgnoreCase(cat)))
                continue;
            items.add(n);
        }
        items.sort(Comparator.comparingLong((JsonObject n) -> n.get("minutes").getAsLong()));
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
            JsonObject n = items.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("rn_title", Store.str(n, "title"));
            o.addProperty("rn_description", Store.str(n, "description"));
            o.addProperty("rn_source", Store.str(n, "source"));
            o.addProperty("rn_time", at(n).withZoneSameInstant(ZoneOffset.UTC).format(utc));
            o.addProperty("rn_symbol", Store.str(n, "symbol"));
            o.addProperty("rn_link", data.server.base + "RNService/api/RN/Article/" + n.get("id").getAsInt());
            o.addProperty("rn_image_link", "");
            o.addProperty("rn_category", Store.str(n, "category"));
            a.add(o);
        }
        return a;
    }

    /** Article/<id>: the story's page. */
    StandIn.Reply article(String id) {
        for (JsonElement x : news.getAsJsonArray("items")) {
            JsonObject n = x.getAsJsonObject();
            if (String.valueOf(n.get("id").getAsInt()).equals(id.trim())) {
                String when = at(n).format(DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale.ENGLISH));
                return StandIn.Reply.html("<html><head><title>" + Others.esc(Store.str(n, "title")) + "</title></head><body><h3>"
                        + Others.esc(Store.str(n, "title")) + "</h3><p><i>" + Others.esc(Store.str(n, "source")) + ", " + when
                        + "</i></p><p>" + Others.esc(Store.str(n, "description")) + "</p></body></html>");
            }
        }
        return StandIn.Reply.status(404, "stand-in: no story " + id);
    }

    /** 4002: the sections [{SectionName}]. */
    JsonArray sections() {
        JsonArray a = new JsonArray();
        for (JsonElement s : news.getAsJsonArray("sections")) {
            JsonObject o = new JsonObject();
            o.addProperty("SectionName", s.getAsString());
            a.add(o);
        }
        return a;
    }

    /**
     * 4001 Data {origin: section, StrtCnt, EndCnt, symbol}: the section's articles (of the symbol
     * when given), newest first, numbers StrtCnt to EndCnt (from 1): {HEADING, SECTIONNAME,
     * ARTTEXT, DATE "dd/MM/yyyy HH:mm:ss", TIME "HH:mm"}.
     */
    JsonArray articles(Env e) {
        String section = e.s("origin").trim(), symbol = e.s("symbol").trim();
        int from = Math.max(1, e.i("StrtCnt", 1)), to = e.i("EndCnt", 20);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement x : news.getAsJsonArray("articles")) {
            JsonObject n = x.getAsJsonObject();
            if (!Store.str(n, "section").equalsIgnoreCase(section))
                continue;
            if (!symbol.isEmpty() && !Store.str(n, "symbol").equalsIgnoreCase(symbol))
                continue;
            l.add(n);
        }
        l.sort(Comparator.comparingLong((JsonObject n) -> n.get("minutes").getAsLong()));
        JsonArray a = new JsonArray();
        for (int i = from - 1; i < l.size() && i < to; i++) {
            JsonObject n = l.get(i);
            LocalDateTime t = at(n).toLocalDateTime();
            JsonObject o = new JsonObject();
            o.addProperty("HEADING", Store.str(n, "heading"));
            o.addProperty("SECTIONNAME", Store.str(n, "section"));
            o.addProperty("ARTTEXT", Store.str(n, "text"));
            o.addProperty("DATE", t.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)));
            o.addProperty("TIME", t.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH)));
            a.add(o);
        }
        return a;
    }
}
