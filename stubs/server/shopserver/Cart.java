// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.Catalog.byId;
import static shopserver.Catalog.intOf;
import static shopserver.Catalog.rupiah;
import static shopserver.Endpoints.str;

/**
 * The logged-in user's cart: users[].cart holds lines {mixId, skuId or comboId, num, checked}.
 * Every answer is worked out from the lines, the products' prices and stock, the promotions and
 * the freight rule.
 */
final class Cart {
    private final ShopServer server;
    private final JsonObject state;
    private final Catalog catalog;

    Cart(ShopServer server, Catalog catalog) {
        this.server = server;
        this.state = server.state();
        this.catalog = catalog;
    }

    // ---- endpoints ----

    /**
     * POST cart/cart/addSku {productId/skuId (or a package as resourceId), num, ...} (login) -> dataInfo: the cart count. A
     * product with several SKUs answers 403003 (choose one); more than the stock answers 400010.
     */
    JsonObject addSku(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        String id = Catalog.given(r.param("skuId")) ? r.param("skuId") : r.param("productId");
        // a package (CartPresenter.addCombine) comes by its id as resourceId, with no product
        if (!Catalog.given(id)) id = r.param("resourceId");
        return add(user, id, Math.max(1, Catalog.parseInt(r.param("num"), 1)));
    }

    /** Adds add of the product, SKU or package id to the user's cart, as addSku does; answers as addSku. */
    JsonObject add(JsonObject user, String id, int add) {
        JsonObject combo = byId(state.getAsJsonArray("combos"), id);
        String key = combo != null ? "comboId" : "skuId";
        if (combo == null) {
            JsonObject p = catalog.productOf(id);
            if (p == null) return ShopServer.error(404002, "no such product");
            if (Catalog.skuOf(p, id) == null) {
                if (p.getAsJsonArray("skus").size() > 1) return ShopServer.error(403003, "Pilih varian dulu");
                id = str(p.getAsJsonArray("skus").get(0).getAsJsonObject(), "skuId");
            }
        }
        JsonObject line = null;
        for (JsonObject l : lines(user)) if (id.equals(str(l, key))) line = l;
        int num = (line == null ? 0 : intOf(line, "num")) + add;
        int stock = new Unit(line != null ? line : newLine(key, id, 0)).stock;
        if (stock <= 0) return ShopServer.error(400011, "Stok habis");
        if (num > stock) return ShopServer.error(400010, "Stok tinggal " + stock);
        if (line == null) {
            line = newLine(key, id, num);
            line.addProperty("mixId", "m" + intOf(user, "nextMixId"));
            user.addProperty("nextMixId", intOf(user, "nextMixId") + 1);
            user.getAsJsonArray("cart").add(line);
        }
        line.addProperty("num", num);
        line.addProperty("checked", true);
        return ShopServer.ok(new JsonPrimitive(count(user)));
    }

    /**
     * POST cart/cart/changeNumber {resourceId: the line's mixId, num: the change, e.g. 1 or -1}
     * (login) -> dataInfo: the cart count. A line that reaches 0 is removed; more than the stock
     * answers 400010.
     */
    JsonObject changeNumber(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject line = line(user, r.param("resourceId"));
        if (line == null) return ShopServer.error(404003, "no such cart line");
        int delta = Catalog.parseInt(r.param("num"), 0);
        int num = intOf(line, "num") + delta;
        int stock = new Unit(line).stock;
        if (delta > 0 && num > stock) return ShopServer.error(400010, "Stok tinggal " + stock);
        if (num <= 0) user.getAsJsonArray("cart").remove(line);
        line.addProperty("num", num);
        return ShopServer.ok(new JsonPrimitive(count(user)));
    }

    /** POST cart/cart/deleteZeroProduct {skuId: the line's mixId} (login) -> the cart count. */
    JsonObject deleteZeroProduct(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject line = line(user, r.param("skuId"));
        if (line == null) return ShopServer.error(404003, "no such cart line");
        user.getAsJsonArray("cart").remove(line);
        return ShopServer.ok(new JsonPrimitive(count(user)));
    }

    /**
     * POST cart/cart/removeSku {mixList: [mixId...]} (login) -> the cart count. A mixId names a
     * line, a promotion group (all its lines) or "invalid" (all lines out of stock).
     */
    JsonObject removeSku(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<String> ids = new ArrayList<>();
        if (r.body.has("mixList")) for (JsonElement e : r.body.getAsJsonArray("mixList")) if (!e.isJsonNull()) ids.add(e.getAsString());
        for (JsonObject l : lines(user)) {
            Unit u = new Unit(l);
            if (ids.contains(str(l, "mixId")) || ids.contains(u.groupId())) user.getAsJsonArray("cart").remove(l);
        }
        return ShopServer.ok(new JsonPrimitive(count(user)));
    }

    /** POST cart/cart/removeProducts {mixList: [{mixId, checked}]} (login) -> sets the selection; answers the cart. */
    JsonObject select(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        if (r.body.has("mixList")) {
            for (JsonElement e : r.body.getAsJsonArray("mixList")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject line = line(user, str(c, "mixId"));
                if (line != null && c.has("checked") && !c.get("checked").isJsonNull()) line.add("checked", c.get("checked"));
            }
        }
        return ShopServer.ok(view(user));
    }

    /**
     * POST cart/app/v2/reBuy {orderId, shopId} (login) -> puts the order's items (users[].orders[].items
     * {skuId or comboId, num}) back in the cart, as much as the stock allows; dataInfo: the cart count.
     * Nothing in stock: 400011.
     */
    JsonObject reBuy(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject order = null;
        if (user.has("orders")) {
            for (JsonElement e : user.getAsJsonArray("orders")) {
                if (str(e.getAsJsonObject(), "orderId").equals(r.param("orderId"))) order = e.getAsJsonObject();
            }
        }
        if (order == null) return ShopServer.error(404005, "no such order");
        boolean added = false;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            String key = item.has("comboId") ? "comboId" : "skuId", id = str(item, key);
            JsonObject line = null;
            for (JsonObject l : lines(user)) if (id.equals(str(l, key))) line = l;
            if (line == null) line = newLine(key, id, 0);
            int num = Math.min(intOf(line, "num") + intOf(item, "num"), new Unit(line).stock);
            if (num <= intOf(line, "num")) continue;
            if (!line.has("mixId")) {
                line.addProperty("mixId", "m" + intOf(user, "nextMixId"));
                user.addProperty("nextMixId", intOf(user, "nextMixId") + 1);
                user.getAsJsonArray("cart").add(line);
            }
            line.addProperty("num", num);
            line.addProperty("checked", true);
            added = true;
        }
        return added ? ShopServer.ok(new JsonPrimitive(count(user))) : ShopServer.error(400011, "Stok habis");
    }

    /** POST cart/cart/cartProducts {shopId} (login) -> the cart (ShopCartModel's dataInfo). */
    JsonObject cartProducts(Request r) {
        JsonObject user = server.user(r);
        return user == null ? ShopServer.notLoggedIn() : ShopServer.ok(view(user));
    }

    /** POST cart/cart/simpleCart ?shopId (login) -> {totalCount, totalMoney, totalDiscount}. */
    JsonObject simpleCart(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject v = view(user), d = new JsonObject();
        d.add("totalCount", v.get("totalCount"));
        d.add("totalMoney", v.get("totalMoney"));
        d.add("totalDiscount", v.get("discountTotalMoney"));
        return ShopServer.ok(d);
    }

    /** POST cart/cart/cartProductNum {userId, shopId} -> dataInfo: the cart count (0 when not logged in). */
    JsonObject cartProductNum(Request r) {
        JsonObject user = server.user(r);
        return ShopServer.ok(new JsonPrimitive(user == null ? 0 : count(user)));
    }

    /** POST cart/cart/logisticDesc -> pick-up and express texts; the express one states the freight rule. */
    JsonObject logisticDesc(Request r) {
        JsonObject d = state.getAsJsonObject("logisticDesc").deepCopy();
        JsonObject f = state.getAsJsonObject("freight");
        d.addProperty("expressContent", "Diantar ke rumah, ongkir " + rupiah(intOf(f, "fee"))
                + ", gratis untuk belanja min. " + rupiah(intOf(f, "freeAmount")));
        return ShopServer.ok(d);
    }

    /**
     * POST index/index/Layout/queryFreightCollectPage {shopId, focusName} -> [{focusName,
     * products}]: per first-level category, the products in stock that the cart does not hold,
     * cheapest first; focusName "" or "all" gives every category, else the one named.
     */
    JsonObject freightCollectPage(Request r) {
        JsonObject user = server.user(r);
        String focus = r.param("focusName");
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("categories")) {
            String name = str(e.getAsJsonObject(), "name");
            if (Catalog.given(focus) && !"all".equals(focus) && !focus.equals(name)) continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : catalog.products()) {
                JsonObject first = catalog.categoriesOf(p)[0];
                if (first == e && Catalog.stock(p) > 0 && (user == null || !holdsProduct(user, catalog, str(p, "id")))) list.add(p);
            }
            if (list.isEmpty()) continue;
            list.sort((a, b) -> Long.compare(Catalog.cheapestSku(a).get("sellPrice").getAsLong(), Catalog.cheapestSku(b).get("sellPrice").getAsLong()));
            JsonObject g = new JsonObject();
            g.addProperty("focusName", name);
            g.add("products", catalog.dtos(list));
            out.add(g);
        }
        return ShopServer.ok(out);
    }

    /**
     * POST index/index/Layout/queryCollectPage {collectId: a promotion's id (a coupon template's
     * when collectType is "3"), pageNumber, pageSize} -> {pageData, pageCount, chainId "0"}: its
     * products in stock, cheapest first.
     */
    JsonObject collectPage(Request r) {
        JsonObject promo = byId(state.getAsJsonArray("3".equals(r.param("collectType")) ? "coupons" : "promotions"), r.param("collectId"));
        if (promo == null) return ShopServer.error(404004, "no such promotion");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : promo.getAsJsonArray("productIds")) {
            JsonObject p = catalog.productOf(id.getAsString());
            if (p != null && Catalog.stock(p) > 0) list.add(p);
        }
        list.sort((a, b) -> Long.compare(Catalog.cheapestSku(a).get("sellPrice").getAsLong(), Catalog.cheapestSku(b).get("sellPrice").getAsLong()));
        int size = Math.max(1, Catalog.parseInt(r.param("pageSize"), 10));
        JsonObject d = new JsonObject();
        d.add("pageData", catalog.dtos(Catalog.page(list, r)));
        d.addProperty("pageCount", Math.max(1, (list.size() + size - 1) / size));
        d.addProperty("total", list.size());
        d.addProperty("chainId", "0");
        return ShopServer.ok(d);
    }

    /**
     * GET order/app/queryUnPayInfoForNewUser (login) -> {newUser, orderId, desc}: a user with no
     * paid order yet is new; orderId is that user's unpaid order, if any (users[].orders).
     */
    JsonObject unpaidInfoForNewUser(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        boolean paid = false;
        String unpaid = "";
        if (user.has("orders")) {
            for (JsonElement e : user.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("unpaid".equals(str(o, "status"))) unpaid = str(o, "orderId");
                else if (!"cancelled".equals(str(o, "status"))) paid = true;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("newUser", !paid);
        d.addProperty("orderId", paid ? "" : unpaid);
        d.addProperty("desc", !paid && !unpaid.isEmpty() ? "Kamu masih punya pesanan yang belum dibayar" : "");
        return ShopServer.ok(d);
    }

    // ---- the cart as the app shows it ----

    /**
     * The cart: groups (mixList: 0 a single line, 1 a reduce promotion's lines, 2 a package, 3 a
     * gift promotion's lines with the gift on top, 4 lines out of stock), counts, totals of the
     * selected lines in stock, the freight state and the gift shortage prompt.
     */
    JsonObject view(JsonObject user) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Map<String, Long> promoSum = new HashMap<>();
        long goods = 0, market = 0;
        int settle = 0;
        for (JsonObject l : lines(user)) {
            Unit u = new Unit(l);
            boolean checked = l.get("checked").getAsBoolean();
            if (u.stock > 0 && checked) {
                goods += u.price * u.num;
                market += (u.market > 0 ? u.market : u.price) * u.num;
                settle += u.num;
                if (u.promo != null) promoSum.merge(str(u.promo, "id"), u.price * u.num, Long::sum);
            }
            JsonObject g = groups.get(u.groupId());
            if (g == null) {
                g = new JsonObject();
                g.addProperty("mixId", u.groupId());
                g.addProperty("renderType", u.renderType());
                g.addProperty("active", true);
                g.add("products", new JsonArray());
                groups.put(u.groupId(), g);
            }
            if (u.combo != null) {
                g.addProperty("checked", checked);
                g.addProperty("num", u.num);
                g.addProperty("stock", String.valueOf(u.stock));
                g.addProperty("mixActualPrice", String.valueOf(u.price));
                g.addProperty("mixMarkedPrice", String.valueOf(u.market));
                g.addProperty("collectTitle", u.name);
                g.addProperty("collectTag", "Paket");
                g.addProperty("collectDesc", u.market > u.price ? "Hemat " + rupiah(u.market - u.price) : "");
                for (JsonElement e : u.combo.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    Unit part = new Unit(newLine("skuId", str(item, "skuId"), intOf(item, "num") * u.num));
                    g.getAsJsonArray("products").add(part.productCart(str(l, "mixId"), checked));
                }
            } else {
                g.getAsJsonArray("products").add(u.productCart(str(l, "mixId"), u.stock > 0 ? checked : null));
                if (u.stock > 0) g.addProperty("checked", checked && (!g.has("checked") || g.get("checked").getAsBoolean()));
            }
        }

        long promoOff = 0;
        JsonObject prompt = null;
        for (JsonObject g : groups.values()) {
            JsonObject promo = byId(state.getAsJsonArray("promotions"), str(g, "mixId"));
            if (promo == null) continue;
            long sum = promoSum.getOrDefault(str(promo, "id"), 0L), threshold = intOf(promo, "threshold");
            boolean met = sum >= threshold;
            g.addProperty("active", met); // the cart shows the gap (collectDesc) of a promotion not yet met
            String more = "Belanja " + rupiah(threshold - sum) + " lagi";
            g.addProperty("collectTitle", str(promo, "title"));
            g.addProperty("collectTag", str(promo, "tag"));
            g.addProperty("collectId", str(promo, "id"));
            g.addProperty("collectSku", str(promo, "id"));
            g.addProperty("collectPro", "");
            g.addProperty("collectType", "5");
            if ("reduce".equals(str(promo, "type"))) {
                long off = intOf(promo, "reduce");
                if (met) promoOff += off;
                g.addProperty("collectDesc", met ? "Sudah hemat " + rupiah(off) : more + ", hemat " + rupiah(off));
            } else {
                JsonObject gift = catalog.productOf(str(promo, "giftSkuId"));
                JsonObject giftSku = catalog.sku(str(promo, "giftSkuId"));
                int giftNum = intOf(promo, "giftNum");
                boolean short_ = intOf(giftSku, "stock") < giftNum;
                g.addProperty("collectDesc", met ? "Dapat hadiah " + str(gift, "name") : more + " untuk dapat hadiah");
                JsonObject w = new JsonObject();
                w.addProperty("productId", str(gift, "id"));
                w.addProperty("desc", str(gift, "name"));
                w.addProperty("num", met ? String.valueOf(giftNum) : "0");
                w.addProperty("stockDesc", short_ ? " (stok habis)" : "");
                w.addProperty("tag", "Hadiah");
                g.add("layerWidget", w);
                if (met && short_) {
                    prompt = new JsonObject();
                    prompt.addProperty("title", "Hadiah habis, lanjutkan tanpa hadiah?");
                    JsonArray records = new JsonArray();
                    JsonObject rec = new JsonObject();
                    rec.addProperty("name", str(gift, "name"));
                    rec.addProperty("coverImage", str(gift, "coverImage"));
                    records.add(rec);
                    prompt.add("records", records);
                }
            }
        }

        long total = goods - promoOff;
        JsonObject f = state.getAsJsonObject("freight");
        long free = intOf(f, "freeAmount"), fee = intOf(f, "fee");
        boolean freight = total > 0 && total < free;
        JsonObject fi = new JsonObject();
        fi.addProperty("warn", freight ? "Belanja " + rupiah(free - total) + " lagi untuk gratis ongkir" : "Gratis ongkir");
        fi.addProperty("feeRule", "Ongkir " + rupiah(fee) + ", gratis untuk belanja min. " + rupiah(free));
        fi.addProperty("freightFee", String.valueOf(freight ? fee : 0));
        fi.addProperty("freightAmount", String.valueOf(free));
        fi.addProperty("subAmount", String.valueOf(Math.max(0, free - total)));

        JsonObject d = new JsonObject();
        JsonArray mix = new JsonArray();
        for (JsonObject g : groups.values()) mix.add(g);
        d.add("mixList", mix);
        d.addProperty("totalCount", count(user));
        d.addProperty("settlementCount", settle);
        d.addProperty("totalMoney", String.valueOf(total));
        d.addProperty("discountTotalMoney", String.valueOf(market - goods + promoOff));
        d.addProperty("isFreight", freight ? "1" : "0");
        d.add("freightInfo", fi);
        JsonObject bar = new JsonObject();
        bar.addProperty("doShow", false);
        d.add("barInfo", bar);
        d.add("promptInfo", prompt == null ? JsonNull.INSTANCE : prompt);
        return d;
    }

    /** One cart line priced: a SKU of a product, or a package (combo) of SKUs. */
    private final class Unit {
        final JsonObject line, combo, product, sku, promo;
        final long price, market;
        final int stock, num;
        final String name;

        Unit(JsonObject line) {
            this.line = line;
            num = intOf(line, "num");
            combo = byId(state.getAsJsonArray("combos"), str(line, "comboId"));
            if (combo != null) {
                product = sku = promo = null;
                price = combo.get("sellPrice").getAsLong();
                market = catalog.comboMarketPrice(combo);
                stock = catalog.comboStock(combo);
                name = str(combo, "name");
            } else {
                product = catalog.productOf(str(line, "skuId"));
                sku = Catalog.skuOf(product, str(line, "skuId"));
                price = sku.get("sellPrice").getAsLong();
                market = sku.get("marketPrice").getAsLong();
                stock = intOf(sku, "stock");
                name = str(product, "name") + specText();
                JsonObject found = null;
                for (JsonElement e : state.getAsJsonArray("promotions")) {
                    for (JsonElement id : e.getAsJsonObject().getAsJsonArray("productIds")) {
                        if (id.getAsString().equals(str(product, "id"))) found = e.getAsJsonObject();
                    }
                }
                promo = found;
            }
        }

        /** " (1 sisir)" for a SKU with specification values, else "". */
        private String specText() {
            List<String> values = new ArrayList<>();
            for (JsonElement id : sku.getAsJsonArray("specIds")) {
                for (JsonElement spec : product.has("specifications") ? product.getAsJsonArray("specifications") : new JsonArray()) {
                    for (JsonElement v : spec.getAsJsonObject().getAsJsonArray("values")) {
                        if (id.getAsString().equals(str(v.getAsJsonObject(), "specId"))) values.add(str(v.getAsJsonObject(), "value"));
                    }
                }
            }
            return values.isEmpty() ? "" : " (" + String.join(", ", values) + ")";
        }

        String groupId() {
            if (stock <= 0) return "invalid";
            if (promo != null) return str(promo, "id");
            return str(line, "mixId");
        }

        int renderType() {
            if (stock <= 0) return 4;
            if (combo != null) return 2;
            if (promo != null) return "reduce".equals(str(promo, "type")) ? 1 : 3;
            return 0;
        }

        /** The line as the app's ProductCart; checked null leaves it out (lines that can't be bought). */
        JsonObject productCart(String mixId, Boolean checked) {
            JsonObject o = new JsonObject();
            o.addProperty("mixId", mixId);
            o.addProperty("productId", str(product, "id"));
            o.addProperty("productName", name);
            o.addProperty("coverImage", str(product, "coverImage"));
            o.addProperty("num", num);
            o.addProperty("stock", String.valueOf(stock));
            o.addProperty("stockState", num <= stock ? "1" : "0");
            o.addProperty("actualPrice", String.valueOf(price));
            o.addProperty("markedPrice", String.valueOf(market));
            o.addProperty("deliveryWriting", "");
            o.addProperty("quota", "");
            o.addProperty("type", "1");
            o.add("tags", product.has("productLabels") ? product.get("productLabels").deepCopy() : new JsonArray());
            o.add("listTagsUrl", new JsonArray());
            if (checked != null) o.addProperty("checked", checked);
            return o;
        }
    }

    // ---- for orders ----

    /**
     * The user's selected lines in stock as order items: {skuId or comboId, productId, name,
     * coverImage, num, price, marketPrice}; lines short of stock are left out (see loseProducts).
     */
    JsonArray orderItems(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonObject l : lines(user)) {
            Unit u = new Unit(l);
            if (u.stock <= 0 || u.num > u.stock || !l.get("checked").getAsBoolean()) continue;
            JsonObject item = new JsonObject();
            if (u.combo != null) {
                item.addProperty("comboId", str(u.combo, "id"));
                item.addProperty("productId", str(u.combo, "id"));
                item.addProperty("coverImage", str(u.combo, "coverImage"));
            } else {
                item.addProperty("skuId", str(u.sku, "skuId"));
                item.addProperty("productId", str(u.product, "id"));
                item.addProperty("coverImage", str(u.product, "coverImage"));
            }
            item.addProperty("name", u.name);
            item.addProperty("num", u.num);
            item.addProperty("price", u.price);
            item.addProperty("marketPrice", u.market > 0 ? u.market : u.price);
            items.add(item);
        }
        return items;
    }

    /** The selected lines with less stock than asked: {productName, coverImage, sellPrice, num, stockInfo}. */
    JsonArray lose(JsonObject user) {
        JsonArray lose = new JsonArray();
        for (JsonObject l : lines(user)) {
            Unit u = new Unit(l);
            if (u.stock <= 0 || u.num <= u.stock || !l.get("checked").getAsBoolean()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("productName", u.name);
            o.addProperty("coverImage", u.combo != null ? str(u.combo, "coverImage") : str(u.product, "coverImage"));
            o.addProperty("sellPrice", u.price);
            o.addProperty("num", u.num);
            o.addProperty("stockInfo", "Stok tinggal " + u.stock);
            lose.add(o);
        }
        return lose;
    }

    /** Takes the lines that orderItems gives out of the user's cart. */
    void removeOrdered(JsonObject user) {
        for (JsonObject l : lines(user)) {
            Unit u = new Unit(l);
            if (u.stock > 0 && u.num <= u.stock && l.get("checked").getAsBoolean()) user.getAsJsonArray("cart").remove(l);
        }
    }

    // ---- helpers ----

    private static JsonObject newLine(String key, String id, int num) {
        JsonObject l = new JsonObject();
        l.addProperty(key, id);
        l.addProperty("num", num);
        l.addProperty("checked", true);
        return l;
    }

    /** A copy of the user's lines (so callers may remove from the cart while looping). */
    private static List<JsonObject> lines(JsonObject user) {
        if (!user.has("cart")) user.add("cart", new JsonArray());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("cart")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject line(JsonObject user, String mixId) {
        for (JsonObject l : lines(user)) if (str(l, "mixId").equals(mixId)) return l;
        return null;
    }

    /** The cart count: the units of all lines. */
    private static int count(JsonObject user) {
        int n = 0;
        for (JsonObject l : lines(user)) n += intOf(l, "num");
        return n;
    }

    /** Whether any line of the user's cart is a SKU of this product. */
    static boolean holdsProduct(JsonObject user, Catalog catalog, String productId) {
        for (JsonObject l : lines(user)) {
            JsonObject p = l.has("skuId") ? catalog.productOf(str(l, "skuId")) : null;
            if (p != null && productId.equals(str(p, "id"))) return true;
        }
        return false;
    }
}
