// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Search over the catalog: a product matches when every word of the text is found in its name or
 * description (case-insensitive). Searched words are counted in
 * state.search.counts, which ranks the hot words; feedback goes to state.search.feedback.
 */
final class Search {
    private final JsonObject state;
    private final Catalog catalog;

    Search(ShopServer server, Catalog catalog) {
        this.state = server.state();
        this.catalog = catalog;
    }

    /**
     * POST search/search/querySearchPage {goodsInfo, pageNumber, pageSize, shopId} -> sections
     * [{title, list}]: the matches (titled search.resultTitle), the other products of the matches'
     * categories, or with no match those of categories named like the text (relatedTitle), and
     * best sellers outside both (recommendTitle). The app tells the sections apart by these titles.
     */
    JsonObject searchPage(Request r) {
        String text = r.param("goodsInfo") == null ? "" : r.param("goodsInfo").trim();
        JsonObject conf = conf();
        if (!text.isEmpty()) {
            JsonObject counts = conf.getAsJsonObject("counts");
            String key = text.toLowerCase(Locale.ROOT);
            counts.addProperty(key, intOf(counts, key) + 1);
        }
        List<JsonObject> found = new ArrayList<>(), related = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject p : catalog.products()) if (!text.isEmpty() && matches(p, text, true)) found.add(p);
        for (JsonObject p : catalog.products()) {
            if (found.contains(p)) continue;
            boolean near = false;
            for (JsonObject f : found) near |= str(f, "categoryId").equals(str(p, "categoryId"));
            if (near || (found.isEmpty() && !text.isEmpty() && matches(p, text, false))) related.add(p);
            else if (Catalog.stock(p) > 0) others.add(p);
        }
        others.sort((a, b) -> Integer.compare(intOf(b, "sold"), intOf(a, "sold")));
        JsonArray sections = new JsonArray();
        if (!found.isEmpty()) sections.add(section(str(conf, "resultTitle"), Catalog.page(found, r)));
        if (!related.isEmpty()) sections.add(section(str(conf, "relatedTitle"), related));
        if (!others.isEmpty()) sections.add(section(str(conf, "recommendTitle"), others.subList(0, Math.min(6, others.size()))));
        return ShopServer.ok(sections);
    }

    /** POST search/search/querySuggest {goodsInfo, shopId} -> product and category names containing the text. */
    JsonObject suggest(Request r) {
        String text = r.param("goodsInfo") == null ? "" : r.param("goodsInfo").trim().toLowerCase(Locale.ROOT);
        JsonArray names = new JsonArray();
        if (text.isEmpty()) return ShopServer.ok(names);
        List<String> all = new ArrayList<>();
        for (JsonObject p : catalog.products()) all.add(str(p, "name"));
        for (JsonElement c : state.getAsJsonArray("categories")) {
            all.add(str(c.getAsJsonObject(), "name"));
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("childList")) all.add(str(s.getAsJsonObject(), "name"));
        }
        for (String n : all) {
            if (n.toLowerCase(Locale.ROOT).contains(text) && !names.contains(new JsonPrimitive(n))) names.add(n);
        }
        return ShopServer.ok(names);
    }

    /**
     * POST search/search/queryHotSearch {shopId, pageNumber, pageSize} -> [{searchText}]: the most
     * searched words, then the best sellers' names.
     */
    JsonObject hotSearch(Request r) {
        List<String> words = new ArrayList<>(conf().getAsJsonObject("counts").keySet());
        JsonObject counts = conf().getAsJsonObject("counts");
        words.sort((a, b) -> Integer.compare(intOf(counts, b), intOf(counts, a)));
        List<JsonObject> best = catalog.products();
        best.sort((a, b) -> Integer.compare(intOf(b, "sold"), intOf(a, "sold")));
        for (JsonObject p : best) if (!words.contains(str(p, "name"))) words.add(str(p, "name"));
        JsonArray out = new JsonArray();
        for (String w : Catalog.page(words, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("searchText", w);
            out.add(o);
        }
        return ShopServer.ok(out);
    }

    /**
     * POST search/search/queryRandomHotProduct {shopId} -> {list, title, desc} and buttonStatus
     * "0" (beside dataInfo): six best sellers in stock, the next six on each call.
     */
    JsonObject randomHotProduct(Request r) {
        List<JsonObject> best = new ArrayList<>();
        for (JsonObject p : catalog.products()) if (Catalog.stock(p) > 0) best.add(p);
        best.sort((a, b) -> Integer.compare(intOf(b, "sold"), intOf(a, "sold")));
        JsonObject conf = conf();
        int from = intOf(conf, "hotTurn") * 6 % Math.max(1, best.size());
        conf.addProperty("hotTurn", intOf(conf, "hotTurn") + 1);
        List<JsonObject> six = new ArrayList<>();
        for (int i = 0; i < Math.min(6, best.size()); i++) six.add(best.get((from + i) % best.size()));
        JsonObject d = new JsonObject();
        d.add("list", catalog.dtos(six));
        d.addProperty("title", str(conf, "hotTitle"));
        d.addProperty("desc", str(conf, "hotDesc"));
        JsonObject answer = ShopServer.ok(d);
        answer.addProperty("buttonStatus", best.size() > 6 ? "0" : "1");
        return answer;
    }

    /** POST search/feedback/addSearchFeedback {userId, keyword, content} -> stores it; dataInfo true. */
    JsonObject feedback(Request r) {
        if (!Catalog.given(r.param("keyword"))) return ShopServer.error(400000, "keyword required");
        JsonObject f = new JsonObject();
        f.addProperty("userId", r.param("userId") == null ? "" : r.param("userId"));
        f.addProperty("keyword", r.param("keyword"));
        f.addProperty("content", r.param("content") == null ? "" : r.param("content"));
        f.addProperty("at", System.currentTimeMillis());
        conf().getAsJsonArray("feedback").add(f);
        return ShopServer.ok(new JsonPrimitive(true));
    }

    // ---- helpers ----

    private JsonObject conf() {
        JsonObject s = state.getAsJsonObject("search");
        if (!s.has("counts")) s.add("counts", new JsonObject());
        if (!s.has("feedback")) s.add("feedback", new JsonArray());
        return s;
    }

    private JsonObject section(String title, List<JsonObject> products) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add("list", catalog.dtos(products));
        return o;
    }

    /** Every word of {@code text} in the product's name or description (byName), else in its category names. */
    private boolean matches(JsonObject p, String text, boolean byName) {
        JsonObject[] cats = catalog.categoriesOf(p);
        String hay = (byName ? str(p, "name") + " " + str(p, "description")
                : (cats[0] == null ? "" : str(cats[0], "name")) + " " + (cats[1] == null ? "" : str(cats[1], "name")))
                .toLowerCase(Locale.ROOT);
        for (String w : text.toLowerCase(Locale.ROOT).split("\\s+")) if (!hay.contains(w)) return false;
        return true;
    }
}
