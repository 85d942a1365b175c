// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static shopserver.Endpoints.str;

/**
 * The shop's goods: categories, products with their SKUs and stock, the home and cart-page
 * layouts, product specifications, details and search. Prices are whole rupiah.
 */
final class Catalog {
    private final ShopServer server;
    private final JsonObject state;

    Catalog(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    // ---- endpoints ----

    /** POST product/category/list {level, shopid} -> the category tree (childList; status "2" = hidden). */
    JsonObject categoryList(Request r) {
        return ShopServer.ok(state.getAsJsonArray("categories").deepCopy());
    }

    /**
     * POST product/product/queryProductByCategory {firstAppCategoryId, secondAppCategoryId,
     * recommend, pageNumber, pageSize} -> {list}: the products of the second-level category, else
     * of the first-level one, else (recommend "true") the best sellers; in-stock first.
     */
    JsonObject productsByCategory(Request r) {
        String first = r.param("firstAppCategoryId"), second = r.param("secondAppCategoryId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products()) {
            JsonObject[] cats = categoriesOf(p);
            if (given(second)) {
                if (cats[1] != null && second.equals(str(cats[1], "id"))) found.add(p);
            } else if (given(first)) {
                if (cats[0] != null && first.equals(str(cats[0], "id"))) found.add(p);
            } else if ("true".equals(r.param("recommend"))) {
                found.add(p);
            }
        }
        if (!given(second) && !given(first)) found.sort((a, b) -> Integer.compare(intOf(b, "sold"), intOf(a, "sold")));
        found.sort((a, b) -> Boolean.compare(stock(b) > 0, stock(a) > 0));
        JsonObject page = new JsonObject();
        page.add("list", dtos(page(found, r)));
        return ShopServer.ok(page);
    }

    /**
     * POST index/index/Layout/queryHomeLayout {shopId, logisticType, userId} -> the home page's
     * blocks (HomeBeanDataInfo list) with their products, coupons and flash-sale end filled in.
     */
    JsonObject homeLayout(Request r) {
        return ShopServer.ok(layout("homeLayout", null));
    }

    /**
     * POST index/index/Layout/queryShopCartLayout {shopId, logisticType, marketId} -> the cart
     * page's blocks (12 recommendations, leaving out what the user's cart holds; 17 invite; 5 tips).
     */
    JsonObject cartLayout(Request r) {
        return ShopServer.ok(layout("cartLayout", server.user(r)));
    }

    /** POST index/index/Layout/queryMineLayout {shopId} -> the mine page's rows (type, bgimgUrl, field04 subject kind, jumpNo/jumpId). */
    JsonObject mineLayout(Request r) {
        return ShopServer.ok(layout("mineLayout", null));
    }

    /** POST index/index/Layout/querySearchLayout {shopId} -> the search page's blocks (17 invite picture, 12 best sellers). */
    JsonObject searchLayout(Request r) {
        return ShopServer.ok(layout("searchLayout", null));
    }

    /**
     * POST cart/cart/specifications {productId, shopId} (a product or one of its SKUs) -> the
     * product's specifications and SKUs (status "0" = sold out).
     */
    JsonObject specifications(Request r) {
        JsonObject p = productOf(r.param("productId"));
        if (p == null) return ShopServer.error(404002, "no such product");
        JsonObject d = new JsonObject();
        d.addProperty("name", str(p, "name"));
        d.addProperty("coverImage", str(p, "coverImage"));
        JsonObject cheapest = cheapestSku(p);
        d.addProperty("sellPrice", cheapest.get("sellPrice").getAsLong());
        d.addProperty("marketPrice", cheapest.get("marketPrice").getAsLong());
        d.add("specifications", p.has("specifications") ? p.get("specifications").deepCopy() : new JsonArray());
        JsonArray skus = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.add("specIds", s.get("specIds").deepCopy());
            o.addProperty("presell", false);
            o.addProperty("deliveryTimeStr", "");
            o.addProperty("deliveryStartTime", 0);
            o.addProperty("skuId", str(s, "skuId"));
            o.addProperty("status", intOf(s, "stock") > 0 ? "1" : "0");
            o.addProperty("stock", intOf(s, "stock"));
            o.addProperty("sellPrice", s.get("sellPrice").getAsLong());
            o.addProperty("marketPrice", s.get("marketPrice").getAsLong());
            o.addProperty("coverImage", str(p, "coverImage"));
            skus.add(o);
        }
        d.add("skus", skus);
        return ShopServer.ok(d);
    }

    /**
     * POST product/product/queryProductInfo {productId, shopId} (a product, one of its SKUs, or a
     * package) -> the product's details: prices of its cheapest SKU in stock, status "0" when sold
     * out, the cover and the further pictures (shop.json's images), categories, the shop's name,
     * and for a package its products (productDTOS).
     */
    JsonObject productInfo(Request r) {
        String id = r.param("productId");
        JsonObject combo = byId(state.getAsJsonArray("combos"), id);
        JsonObject p = combo != null ? null : productOf(id);
        if (combo == null && p == null) return ShopServer.error(404002, "no such product");
        JsonObject d;
        JsonArray parts = new JsonArray();
        if (combo != null) {
            d = new JsonObject();
            for (JsonElement e : combo.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject(), part = productOf(str(item, "skuId")), sku = sku(str(item, "skuId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", str(part, "id"));
                o.addProperty("name", str(part, "name") + " x" + intOf(item, "num"));
                o.addProperty("coverImage", str(part, "coverImage"));
                o.addProperty("sellPrice", sku.get("sellPrice").getAsLong());
                o.addProperty("marketPrice", sku.get("marketPrice").getAsLong());
                o.addProperty("status", intOf(sku, "stock") > 0 ? 1 : 0);
                parts.add(o);
            }
            long price = combo.get("sellPrice").getAsLong(), market = comboMarketPrice(combo);
            d.addProperty("id", str(combo, "id"));
            d.addProperty("name", str(combo, "name"));
            d.addProperty("coverImage", str(combo, "coverImage"));
            d.addProperty("sellPoint", "Paket hemat " + rupiah(market - price));
            d.addProperty("sellPrice", price);
            d.addProperty("marketPrice", market);
            d.addProperty("stock", String.valueOf(comboStock(combo)));
            d.addProperty("status", comboStock(combo) > 0 ? "1" : "0");
        } else {
            d = dto(p);
        }
        JsonObject shop = null;
        for (JsonElement e : state.getAsJsonArray("shops")) {
            if (str(e.getAsJsonObject(), "shopId").equals(r.param("shopId"))) shop = e.getAsJsonObject();
        }
        d.addProperty("shopId", shop == null ? "" : str(shop, "shopId"));
        d.addProperty("shopName", shop == null ? "" : str(shop, "shopName"));
        d.addProperty("field05", "");
        d.addProperty("isPresell", "0");
        d.addProperty("tagImg", "");
        JsonArray images = new JsonArray();
        if (p != null && p.has("images")) {
            for (JsonElement e : p.getAsJsonArray("images")) {
                JsonObject image = new JsonObject();
                image.addProperty("file", e.getAsString());
                images.add(image);
            }
        }
        d.add("productImageDtoList", images);
        d.add("productDTOS", parts);
        List<JsonObject> comments = commentsOf(str(d, "id"));
        JsonObject reviews = new JsonObject();
        double stars = 0;
        for (JsonObject c : comments) stars += c.get("level").getAsDouble();
        reviews.addProperty("total", comments.size());
        reviews.addProperty("productStarLevel", comments.isEmpty() ? 0 : Math.round(stars * 10 / comments.size()) / 10.0);
        reviews.add("commentVos", toArray(comments.subList(0, Math.min(2, comments.size()))));
        d.add("productComments", reviews);
        return ShopServer.ok(d);
    }

    /**
     * POST product/app/comments/page {productId, pageNumber, pageSize} -> the product's reviews,
     * newest first: records and total (at the top of the answer, where the reviews page reads
     * them, and in dataInfo).
     */
    JsonObject commentPage(Request r) {
        JsonObject p = productOf(r.param("productId"));
        List<JsonObject> comments = commentsOf(p == null ? "" : str(p, "id"));
        JsonObject d = new JsonObject();
        d.add("records", toArray(page(comments, r)));
        d.addProperty("total", comments.size());
        JsonObject answer = ShopServer.ok(d);
        answer.add("records", d.get("records"));
        answer.addProperty("total", comments.size());
        return answer;
    }

    /**
     * POST product/product/queryPromotion {productId, shopId} -> what applies to the product: its
     * promotions (singlePromotion), the coupons the user may collect for it (coupons), the
     * packages holding it (combineWidget) and, in a flash sale, the sale's end (countDownWidget).
     */
    JsonObject promotionsOf(Request r) {
        JsonObject p = productOf(r.param("productId"));
        if (p == null) return ShopServer.error(404002, "no such product");
        String id = str(p, "id");
        JsonArray single = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("promotions")) {
            JsonObject promo = e.getAsJsonObject();
            if (!promo.getAsJsonArray("productIds").contains(new JsonPrimitive(id))) continue;
            boolean reduce = "reduce".equals(str(promo, "type"));
            JsonObject o = new JsonObject();
            o.addProperty("promotionId", str(promo, "id"));
            o.addProperty("tagName", str(promo, "tag"));
            o.addProperty("type", reduce ? "1" : "2");
            o.addProperty("img", "");
            o.addProperty("desc", "Belanja " + rupiah(intOf(promo, "threshold")) + (reduce ? " hemat " + rupiah(intOf(promo, "reduce"))
                    : " dapat " + str(productOf(str(promo, "giftSkuId")), "name")));
            single.add(o);
        }
        JsonArray packages = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("combos")) {
            JsonObject combo = e.getAsJsonObject();
            JsonArray parts = new JsonArray();
            boolean holds = false;
            for (JsonElement i : combo.getAsJsonArray("items")) {
                JsonObject part = productOf(str(i.getAsJsonObject(), "skuId")), dto = dto(part);
                holds |= id.equals(str(part, "id"));
                dto.addProperty("id", Long.parseLong(str(part, "id"))); // Product.id is a number
                parts.add(dto);
            }
            if (!holds) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(combo, "id"));
            o.addProperty("desc", str(combo, "name") + ", hemat " + rupiah(comboMarketPrice(combo) - combo.get("sellPrice").getAsLong()));
            o.add("productList", parts);
            packages.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("coupons", new Coupons(server).offeredFor(server.user(r), id));
        d.add("singlePromotion", single);
        JsonObject combine = new JsonObject();
        combine.add("products", packages);
        d.add("combineWidget", combine);
        for (JsonElement e : state.getAsJsonArray("spikeActivities")) {
            JsonObject spike = e.getAsJsonObject();
            if (!spike.getAsJsonArray("productIds").contains(new JsonPrimitive(id))) continue;
            JsonObject w = new JsonObject();
            w.addProperty("title", str(spike, "title"));
            w.addProperty("expireAt", slotEnd(System.currentTimeMillis(), intOf(spike, "slotHours")));
            d.add("countDownWidget", w);
        }
        return ShopServer.ok(d);
    }

    /** POST index/index/Layout/queryOperationInfo {shopId} -> the home blocks of daily new (9) and recommended (11) products. */
    JsonObject operationInfo(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement b : layout("homeLayout", null)) {
            int type = b.getAsJsonObject().get("typeNo").getAsInt();
            if (type == 9 || type == 11) out.add(b);
        }
        return ShopServer.ok(out);
    }

    // ---- layouts ----

    /**
     * The blocks of state[key], each with its products (productIds, a flash sale, or best sellers);
     * shown all of today unless the data sets showStartAt/showEndAt; countdownTo "HH:mm" sets
     * field02 (a tip's countdown end) to the next such time.
     */
    private JsonArray layout(String key, JsonObject user) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : state.getAsJsonArray(key)) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (b.has("showStartAt") && b.get("showStartAt").getAsLong() > now) continue;
            if (b.has("showEndAt") && b.get("showEndAt").getAsLong() < now) continue;
            if (!b.has("showStartAt")) b.addProperty("showStartAt", midnight(now));
            if (!b.has("showEndAt")) b.addProperty("showEndAt", midnight(now) + 24 * 3600_000L - 1);
            if (b.has("countdownTo")) {
                String[] hm = b.remove("countdownTo").getAsString().split(":");
                long at = midnight(now) + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60_000L;
                b.addProperty("field02", String.valueOf(at > now ? at : at + 24 * 3600_000L));
            }
            List<JsonObject> list = new ArrayList<>();
            if (b.has("productIds")) {
                for (JsonElement id : b.remove("productIds").getAsJsonArray()) list.add(productOf(id.getAsString()));
            }
            if (b.has("spikeId")) {
                JsonObject spike = byId(state.getAsJsonArray("spikeActivities"), b.remove("spikeId").getAsString());
                b.addProperty("actionEndAt", slotEnd(now, intOf(spike, "slotHours")));
                for (JsonElement id : spike.getAsJsonArray("productIds")) list.add(productOf(id.getAsString()));
            }
            if (b.has("recommend")) {
                b.remove("recommend");
                for (JsonObject p : products()) {
                    if (stock(p) > 0 && (user == null || !Cart.holdsProduct(user, this, str(p, "id")))) list.add(p);
                }
                list.sort((x, y) -> Integer.compare(intOf(y, "sold"), intOf(x, "sold")));
            }
            b.add("productListDTOs", dtos(list));
            if (b.has("couponIds")) {
                JsonArray coupons = new JsonArray();
                for (JsonElement id : b.remove("couponIds").getAsJsonArray()) {
                    for (JsonElement c : state.getAsJsonArray("coupons")) {
                        if (c.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) coupons.add(c.deepCopy());
                    }
                }
                b.add("couponInfos", coupons);
            }
            out.add(b);
        }
        return out;
    }

    /** The end of the current flash-sale slot: slots of {@code hours} hours from midnight (Jakarta time). */
    static long slotEnd(long now, int hours) {
        int h = hours <= 0 ? 24 : hours;
        return midnight(now) + ((now - midnight(now)) / (h * 3600_000L) + 1) * h * 3600_000L;
    }

    /** Today's midnight in Jakarta (the shop's time), as epoch milliseconds. */
    static long midnight(long now) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta"), Locale.US);
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- products ----

    List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("products")) list.add(e.getAsJsonObject());
        return list;
    }

    /** The product with this id, or the product that has a SKU with this id; else null. */
    JsonObject productOf(String id) {
        if (id == null) return null;
        for (JsonObject p : products()) {
            if (id.equals(str(p, "id")) || skuOf(p, id) != null) return p;
        }
        return null;
    }

    /** The SKU of any product with this skuId, else null. */
    JsonObject sku(String skuId) {
        JsonObject p = productOf(skuId);
        return p == null ? null : skuOf(p, skuId);
    }

    static JsonObject skuOf(JsonObject product, String skuId) {
        for (JsonElement e : product.getAsJsonArray("skus")) {
            if (skuId.equals(str(e.getAsJsonObject(), "skuId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The product's stock over all its SKUs. */
    static int stock(JsonObject product) {
        int n = 0;
        for (JsonElement e : product.getAsJsonArray("skus")) n += intOf(e.getAsJsonObject(), "stock");
        return n;
    }

    /** The reviews of a product (state.comments), newest first. */
    List<JsonObject> commentsOf(String productId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("comments")) {
            if (productId.equals(str(e.getAsJsonObject(), "productId"))) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> str(b, "commentTime").compareTo(str(a, "commentTime")));
        return list;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        return a;
    }

    /** A package's price before its discount: its items at their SKUs' prices. */
    long comboMarketPrice(JsonObject combo) {
        long m = 0;
        for (JsonElement e : combo.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            m += sku(str(item, "skuId")).get("sellPrice").getAsLong() * intOf(item, "num");
        }
        return m;
    }

    /** How many packages the items' stock makes up. */
    int comboStock(JsonObject combo) {
        int s = Integer.MAX_VALUE;
        for (JsonElement e : combo.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            s = Math.min(s, intOf(sku(str(item, "skuId")), "stock") / Math.max(1, intOf(item, "num")));
        }
        return s == Integer.MAX_VALUE ? 0 : s;
    }

    /** The cheapest SKU in stock, else the cheapest. */
    static JsonObject cheapestSku(JsonObject product) {
        JsonObject best = null;
        for (JsonElement e : product.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            boolean inStock = intOf(s, "stock") > 0;
            if (best == null || (inStock && intOf(best, "stock") == 0)) {
                best = s;
            } else if (inStock == intOf(best, "stock") > 0 && s.get("sellPrice").getAsLong() < best.get("sellPrice").getAsLong()) {
                best = s;
            }
        }
        return best;
    }

    /** {first-level, second-level} category of a product (either may be null). */
    JsonObject[] categoriesOf(JsonObject product) {
        String id = str(product, "categoryId");
        for (JsonElement e : state.getAsJsonArray("categories")) {
            JsonObject first = e.getAsJsonObject();
            if (id.equals(str(first, "id"))) return new JsonObject[]{first, null};
            for (JsonElement c : first.getAsJsonArray("childList")) {
                if (id.equals(str(c.getAsJsonObject(), "id"))) return new JsonObject[]{first, c.getAsJsonObject()};
            }
        }
        return new JsonObject[]{null, null};
    }

    /** The products as the app's product list item (ProductListDTOs). */
    JsonArray dtos(List<JsonObject> products) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) if (p != null) a.add(dto(p));
        return a;
    }

    JsonObject dto(JsonObject p) {
        JsonObject[] cats = categoriesOf(p);
        JsonObject sku = cheapestSku(p);
        long sell = sku.get("sellPrice").getAsLong(), market = sku.get("marketPrice").getAsLong();
        int stock = stock(p), sold = intOf(p, "sold");
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("productId", str(p, "id"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("coverImage", str(p, "coverImage"));
        o.addProperty("imgUrl", str(p, "coverImage"));
        o.addProperty("description", str(p, "description"));
        o.addProperty("sellPoint", str(p, "sellPoint"));
        o.addProperty("sellPrice", sell);
        o.addProperty("marketPrice", market);
        o.addProperty("discount", market > sell ? String.valueOf(100 - sell * 100 / market) : "");
        o.addProperty("stock", String.valueOf(stock));
        o.addProperty("status", stock > 0 ? "1" : "0");
        o.addProperty("onShelfStatus", "1");
        o.addProperty("type", p.getAsJsonArray("skus").size() > 1 ? "2" : "1");
        o.addProperty("productType", p.getAsJsonArray("skus").size() > 1 ? "2" : "1");
        o.addProperty("isPresell", p.has("isPresell") ? str(p, "isPresell") : "0");
        o.addProperty("firstAppCategoryId", cats[0] == null ? "" : str(cats[0], "id"));
        o.addProperty("firstAppCategoryName", cats[0] == null ? "" : str(cats[0], "name"));
        o.addProperty("secondAppCategoryId", cats[1] == null ? "" : str(cats[1], "id"));
        o.addProperty("secondAppCategoryName", cats[1] == null ? "" : str(cats[1], "name"));
        o.addProperty("appCategoryName", cats[1] == null ? "" : str(cats[1], "name"));
        o.add("productLabels", p.has("productLabels") ? p.get("productLabels").deepCopy() : new JsonArray());
        o.add("listTagsUrl", new JsonArray());
        o.addProperty("sellNumber", String.valueOf(sold));
        o.addProperty("virtualSales", String.valueOf(sold));
        o.addProperty("sellNumberTag", sold > 0 ? "Terjual " + sold : "");
        o.addProperty("stockProgress", sold + stock == 0 ? 0 : sold * 100 / (sold + stock));
        return o;
    }

    // ---- helpers ----

    /** One page of a list: pageNumber (from 1) and pageSize (default 20) of the request. */
    static <T> List<T> page(List<T> all, Request r) {
        int size = Math.max(1, parseInt(r.param("pageSize"), 20));
        int from = (Math.max(1, parseInt(r.param("pageNumber"), 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The element of {@code items} whose "id" is {@code id}, or null. */
    static JsonObject byId(JsonArray items, String id) {
        if (items == null || id == null) return null;
        for (JsonElement e : items) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean given(String s) {
        return s != null && !s.isEmpty() && !"null".equals(s);
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static int intOf(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** 22000 -> "Rp22.000". */
    static String rupiah(long amount) {
        return "Rp" + String.format(Locale.US, "%,d", amount).replace(',', '.');
    }
}
