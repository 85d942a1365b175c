// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Recipes. state.cookbooks holds them (id, name, description, sellingPoint, pictures and video,
 * productionTime, categories, steps, productIds: the ingredients from the catalog, saleNum: the
 * times their ingredients went to a cart from the recipe, collectionNum: how many users keep it);
 * each user's favourites are users[].cookbooks (recipe ids).
 */
final class Cookbook {
    private final ShopServer server;
    private final JsonObject state;
    private final Catalog catalog;
    private final Cart cart;

    Cookbook(ShopServer server, Catalog catalog, Cart cart) {
        this.server = server;
        this.state = server.state();
        this.catalog = catalog;
        this.cart = cart;
    }

    // ---- endpoints ----

    /**
     * POST cookbook/detail {cookBookId} -> the recipe (CookModel's dataInfo): its steps, its
     * ingredients as products (status "1" in stock, "0" sold out), collectionStatus for the user.
     */
    JsonObject detail(Request r) {
        JsonObject c = recipe(r.param("cookBookId"));
        if (c == null) return ShopServer.error(404006, "no such recipe");
        JsonObject d = summary(c, server.user(r));
        for (String key : new String[]{"description", "coverPicture", "primaryId", "primaryName", "secondaryId", "secondaryName"}) {
            d.addProperty(key, str(c, key));
        }
        d.addProperty("status", "1");
        JsonArray steps = new JsonArray();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("steps")) {
            JsonObject s = new JsonObject();
            s.addProperty("id", str(c, "id") + "-" + (++n));
            s.addProperty("cookBookId", str(c, "id"));
            s.addProperty("stepSort", String.valueOf(n));
            s.addProperty("stepContent", e.getAsString());
            s.addProperty("stepPicture", "");
            steps.add(s);
        }
        d.add("cookStepDTOS", steps);
        JsonArray products = new JsonArray();
        for (JsonObject p : ingredients(c)) {
            JsonObject o = catalog.dto(p);
            o.addProperty("sellPriceCovert", o.get("sellPrice").getAsLong());
            o.addProperty("marketPriceCovert", o.get("marketPrice").getAsLong());
            o.addProperty("amount", "1");
            products.add(o);
        }
        d.add("productCategoryDTOS", products);
        return ShopServer.ok(d);
    }

    /** POST cookbook/collection/check {cookBookId} (login) -> dataInfo: whether the user keeps the recipe. */
    JsonObject isCollection(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        return ShopServer.ok(new JsonPrimitive(kept(user).contains(new JsonPrimitive(r.param("cookBookId")))));
    }

    /**
     * POST cookbook/collection/update {cookBookId, operateType "1" keep, else let go} (login): the
     * user's favourites and the recipe's collectionNum change; keeping a kept one answers 400005.
     */
    JsonObject updateCollection(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject c = recipe(r.param("cookBookId"));
        if (c == null) return ShopServer.error(404006, "no such recipe");
        JsonArray kept = kept(user);
        JsonPrimitive id = new JsonPrimitive(str(c, "id"));
        if ("1".equals(r.param("operateType"))) {
            if (kept.contains(id)) return ShopServer.error(400005, "Sudah ada di favorit");
            kept.add(id);
            c.addProperty("collectionNum", intOf(c, "collectionNum") + 1);
            return message("Disimpan ke favorit");
        }
        if (kept.remove(id)) c.addProperty("collectionNum", intOf(c, "collectionNum") - 1);
        return message("Dihapus dari favorit");
    }

    /**
     * POST cookbook/cart/add {cookBookId, productList: [{productId, amount}]} (login) -> dataInfo:
     * the cart count. Each ingredient goes in as its cheapest SKU in stock, as far as the stock
     * allows; the recipe's saleNum counts the add. None in stock: 400120.
     */
    JsonObject addToCart(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        boolean added = false;
        JsonArray list = r.body.has("productList") ? r.body.getAsJsonArray("productList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = catalog.productOf(str(item, "productId"));
            if (p == null || Catalog.stock(p) == 0) continue;
            int amount = Math.max(1, Catalog.parseInt(str(item, "amount"), 1));
            JsonObject answer = cart.add(user, str(Catalog.cheapestSku(p), "skuId"), amount);
            added |= intOf(answer, "returnCode") == 200000;
        }
        if (!added) return ShopServer.error(400120, "Bahan resep ini sedang habis");
        JsonObject c = recipe(r.param("cookBookId"));
        if (c != null) c.addProperty("saleNum", intOf(c, "saleNum") + 1);
        return cart.cartProductNum(r);
    }

    /** POST product/product/cookBook {proId, userId, shopId} -> the recipes that use the product (id, name, sellingPoint, coverThumPicture). */
    JsonObject forProduct(Request r) {
        JsonObject p = catalog.productOf(r.param("proId"));
        JsonArray list = new JsonArray();
        for (JsonObject c : recipes()) {
            if (p != null && c.getAsJsonArray("productIds").contains(new JsonPrimitive(str(p, "id")))) list.add(summary(c, server.user(r)));
        }
        return ShopServer.ok(list);
    }

    /**
     * POST cookbook/search {keyword, sortInfoList: [{orderBy saleNum or conllectionNum, sortType 2
     * most first, 1 fewest first}], pageNumber, pageSize} -> one page of the recipes whose name or
     * ingredients hold the keyword (any case; an empty one holds all), in the order asked, else as
     * kept.
     */
    JsonObject search(Request r) {
        String word = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : recipes()) {
            StringBuilder text = new StringBuilder(str(c, "name"));
            for (JsonObject p : ingredients(c)) text.append('\n').append(str(p, "name"));
            if (text.toString().toLowerCase(Locale.ROOT).contains(word)) found.add(c);
        }
        JsonArray sorts = r.body.has("sortInfoList") && r.body.get("sortInfoList").isJsonArray() ? r.body.getAsJsonArray("sortInfoList") : new JsonArray();
        for (JsonElement e : sorts) {
            JsonObject s = e.getAsJsonObject();
            String key = "conllectionNum".equals(str(s, "orderBy")) ? "collectionNum" : "saleNum";
            Comparator<JsonObject> order = Comparator.comparingInt(c -> intOf(c, key));
            found.sort("1".equals(str(s, "sortType")) ? order : order.reversed());
        }
        return list(Catalog.page(found, r), server.user(r));
    }

    /** POST cookbook/recommend {pageNumber, pageSize} -> one page of all recipes, the most kept first. */
    JsonObject recommend(Request r) {
        List<JsonObject> all = recipes();
        all.sort(Comparator.comparingInt((JsonObject c) -> intOf(c, "collectionNum")).reversed());
        return list(Catalog.page(all, r), server.user(r));
    }

    // ---- helpers ----

    private JsonObject list(List<JsonObject> recipes, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject c : recipes) a.add(summary(c, user));
        return ShopServer.ok(a);
    }

    /** A recipe as the lists show it (CookbookListResult.Cookbook, CookModel.DataInfo). */
    private JsonObject summary(JsonObject c, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "sellingPoint", "coverThumPicture", "coverVideo", "productionTime"}) {
            o.addProperty(key, str(c, key));
        }
        o.addProperty("collectionNum", String.valueOf(intOf(c, "collectionNum")));
        o.addProperty("saleNum", String.valueOf(intOf(c, "saleNum")));
        o.addProperty("collectionStatus", user != null && kept(user).contains(new JsonPrimitive(str(c, "id"))) ? "1" : "0");
        StringBuilder names = new StringBuilder();
        for (JsonObject p : ingredients(c)) names.append(names.length() == 0 ? "" : ",").append(str(p, "name"));
        o.addProperty("proNames", names.toString());
        return o;
    }

    private List<JsonObject> recipes() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("cookbooks")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject recipe(String id) {
        return Catalog.byId(state.getAsJsonArray("cookbooks"), id);
    }

    private List<JsonObject> ingredients(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("productIds")) {
            JsonObject p = catalog.productOf(e.getAsString());
            if (p != null) list.add(p);
        }
        return list;
    }

    /** The user's favourite recipes' ids (users[].cookbooks), made on first use. */
    private static JsonArray kept(JsonObject user) {
        if (!user.has("cookbooks")) user.add("cookbooks", new JsonArray());
        return user.getAsJsonArray("cookbooks");
    }

    private static JsonObject message(String text) {
        JsonObject o = ShopServer.ok(null);
        o.addProperty("message", text);
        return o;
    }
}
