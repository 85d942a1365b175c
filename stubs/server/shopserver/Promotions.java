// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static shopserver.Catalog.byId;
import static shopserver.Catalog.given;
import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Promotions: the flash sale's sessions (state.spikeActivities: a sale runs in slots of slotHours
 * from midnight, today's slot and the ones after it each a session selling the sale's productIds),
 * the pre-sale (state.presell: delivery dates, each with its products, ordered ahead and checked
 * against stock), the discount packages (state.combos) of a product, the new products' landing
 * pages (state.slidePages), a category's products page by page, and the home page's popup
 * (state.validPopup) with the pre-sale products a user may receive.
 */
final class Promotions {
    private static final long HOUR = 3600_000L;
    /** Sessions a flash sale shows: the running one and the next ones. */
    private static final int SESSIONS = 3;

    private final ShopServer server;
    private final JsonObject state;
    private final Catalog catalog;

    Promotions(ShopServer server, Catalog catalog) {
        this.server = server;
        this.state = server.state();
        this.catalog = catalog;
    }

    /**
     * POST index/index/Layout/querySeckillPage {jumpId: the sale (the first one when absent),
     * shopId} -> dataInfo.tabs: its sessions from the running slot on, each {seckillId, startAt,
     * expireAt, banner, jumpNo, jumpId, prefecturePrefix, prefectureSuffix}.
     */
    JsonObject sessions(Request r) {
        JsonObject sale = sale(r.param("jumpId"));
        if (sale == null) return ShopServer.error(404005, "no such flash sale");
        JsonArray tabs = new JsonArray();
        for (JsonObject session : sessionsOf(sale)) tabs.add(session);
        JsonObject d = new JsonObject();
        d.add("tabs", tabs);
        return ShopServer.ok(d);
    }

    /**
     * POST index/index/Layout/querySeckillProductPage {jumpId, seckillId, pageNumber, pageSize}
     * -> dataInfo.tabs: the session seckillId names, with one page of its products (productList)
     * and an empty prefectureProductList; unknown session: 404005.
     */
    JsonObject sessionProducts(Request r) {
        JsonObject sale = sale(r.param("jumpId"));
        if (sale == null) return ShopServer.error(404005, "no such flash sale");
        for (JsonObject session : sessionsOf(sale)) {
            if (!str(session, "seckillId").equals(r.param("seckillId"))) continue;
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement id : sale.getAsJsonArray("productIds")) products.add(catalog.productOf(id.getAsString()));
            session.add("productList", catalog.dtos(Catalog.page(products, r)));
            session.add("prefectureProductList", new JsonArray());
            JsonArray tabs = new JsonArray();
            tabs.add(session);
            JsonObject d = new JsonObject();
            d.add("tabs", tabs);
            return ShopServer.ok(d);
        }
        return ShopServer.error(404005, "no such session");
    }

    /**
     * POST index/index/Layout/new/queryPresellProductPage {productId, dateDesc, pageNumber,
     * pageSize} -> {returnCode, img, dateDescs: the delivery dates' labels, presellProductInfo:
     * the date dateDesc names (else the first one holding productId, else the first) with its
     * dateTime ("yyyy-MM-dd", days ahead of today) and one page of its products}, at the top of
     * the answer.
     */
    JsonObject presellPage(Request r) {
        JsonObject presell = state.getAsJsonObject("presell");
        JsonArray dates = presell.getAsJsonArray("dates");
        JsonObject date = null;
        JsonArray labels = new JsonArray();
        for (JsonElement e : dates) {
            JsonObject d = e.getAsJsonObject();
            labels.add(str(d, "dateDesc"));
            if (date == null && given(r.param("dateDesc")) && str(d, "dateDesc").equals(r.param("dateDesc"))) date = d;
        }
        for (JsonElement e : dates) {
            if (date == null && given(r.param("productId")) && holds(e.getAsJsonObject(), r.param("productId"))) date = e.getAsJsonObject();
        }
        if (date == null) date = dates.get(0).getAsJsonObject();
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement id : date.getAsJsonArray("productIds")) products.add(catalog.productOf(id.getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject p : Catalog.page(products, r)) {
            JsonObject sku = Catalog.cheapestSku(p);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            o.addProperty("coverImage", str(p, "coverImage"));
            o.addProperty("sellPrice", sku.get("sellPrice").getAsLong());
            o.addProperty("marketPrice", sku.get("marketPrice").getAsLong());
            o.addProperty("amount", 0);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("dateDesc", str(date, "dateDesc"));
        info.addProperty("dateTime", LocalDate.now(ZoneId.systemDefault()).plusDays(intOf(date, "daysAhead")).toString());
        info.add("productList", list);
        JsonObject o = ShopServer.ok(null);
        o.remove("dataInfo");
        o.addProperty("img", str(presell, "img"));
        o.add("dateDescs", labels);
        o.add("presellProductInfo", info);
        return o;
    }

    /**
     * POST cart/app/checkStock {productId/skuId, num} -> whether num of it can be had: 200000; a
     * product with several SKUs answers 403003 (choose one), too few in stock 400010.
     */
    JsonObject checkStock(Request r) {
        String id = given(r.param("skuId")) ? r.param("skuId") : r.param("productId");
        JsonObject p = catalog.productOf(id);
        if (p == null) return ShopServer.error(404002, "no such product");
        JsonObject sku = Catalog.skuOf(p, id);
        if (sku == null && p.getAsJsonArray("skus").size() > 1) return ShopServer.error(403003, "Pilih varian dulu");
        if (sku == null) sku = p.getAsJsonArray("skus").get(0).getAsJsonObject();
        int stock = intOf(sku, "stock");
        if (Catalog.parseInt(r.param("num"), 1) > stock) return ShopServer.error(400010, "Stok tinggal " + stock);
        return ShopServer.ok(null);
    }

    /**
     * POST product/package/queryPackagePage {productId, pageNumber, pageSize} -> {returnCode,
     * pageData}: the packages holding the product, each {id, packingName, totalPrice (the
     * package's price), promoted (what it saves), status "1", productLists}.
     */
    JsonObject packagePage(Request r) {
        JsonObject product = catalog.productOf(r.param("productId"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("combos")) {
            JsonObject combo = e.getAsJsonObject();
            JsonArray parts = new JsonArray();
            boolean holds = product == null;
            for (JsonElement i : combo.getAsJsonArray("items")) {
                JsonObject part = catalog.productOf(str(i.getAsJsonObject(), "skuId"));
                holds |= product != null && str(product, "id").equals(str(part, "id"));
                JsonObject dto = catalog.dto(part);
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "name", "coverImage", "sellPrice", "marketPrice", "firstAppCategoryName", "secondAppCategoryName"}) item.add(key, dto.get(key));
                item.addProperty("status", 1);
                parts.add(item);
            }
            if (!holds) continue;
            long price = combo.get("sellPrice").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("id", str(combo, "id"));
            o.addProperty("packingName", str(combo, "name"));
            o.addProperty("totalPrice", price);
            o.addProperty("promoted", catalog.comboMarketPrice(combo) - price);
            o.addProperty("status", "1");
            o.add("productLists", parts);
            found.add(o);
        }
        JsonObject o = ShopServer.ok(null);
        o.remove("dataInfo");
        JsonArray page = new JsonArray();
        for (JsonObject p : Catalog.page(found, r)) page.add(p);
        o.add("pageData", page);
        return o;
    }

    /** POST index/index/Layout/querySlidePage {jumpId, shopId} -> dataInfo {title, products}: the landing page jumpId names (the first when absent). */
    JsonObject slidePage(Request r) {
        JsonArray pages = state.getAsJsonArray("slidePages");
        JsonObject page = given(r.param("jumpId")) ? byId(pages, r.param("jumpId")) : pages.get(0).getAsJsonObject();
        if (page == null) return ShopServer.error(404006, "no such page");
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement id : page.getAsJsonArray("productIds")) products.add(catalog.productOf(id.getAsString()));
        JsonObject d = new JsonObject();
        d.addProperty("title", str(page, "title"));
        d.add("products", catalog.dtos(products));
        return ShopServer.ok(d);
    }

    /**
     * POST product/product/queryProductPage {firstCategoryId, secondCategoryId, pageNumber,
     * pageSize} -> {returnCode, records: one page of the category's products (the second-level
     * one when given), total}, at the top of the answer.
     */
    JsonObject productPage(Request r) {
        String first = r.param("firstCategoryId"), second = r.param("secondCategoryId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : catalog.products()) {
            JsonObject[] cats = catalog.categoriesOf(p);
            JsonObject cat = given(second) ? cats[1] : cats[0];
            String want = given(second) ? second : first;
            if (!given(want) || (cat != null && want.equals(str(cat, "id")))) found.add(p);
        }
        JsonObject o = ShopServer.ok(null);
        o.remove("dataInfo");
        o.add("records", catalog.dtos(Catalog.page(found, r)));
        o.addProperty("total", found.size());
        return o;
    }

    /**
     * POST popup/valid (login) -> the popup the home page is to show now: state.validPopup while
     * enabled (else null), its type (1 an activity, 2 coupons, 3 an invite, 4 the pre-sale products
     * to receive, which the app asks coupon/product/receive for) and its contents: popup (the
     * activity: id, name, imgUrl, jumpNo, jumpId, hotspot), coupon (registerCoupon and
     * normalCoupon: desc and couponRes, the coupon templates of couponIds) and inviteReward
     * (status, couponList the templates of couponIds, productList the products of productIds,
     * popupMessage).
     */
    JsonObject validPopup(Request r) {
        if (server.user(r) == null) return ShopServer.notLoggedIn();
        JsonObject popup = state.getAsJsonObject("validPopup");
        if (popup == null || !popup.get("enabled").getAsBoolean()) return ShopServer.ok(JsonNull.INSTANCE);
        JsonObject d = popup.deepCopy();
        d.remove("enabled");
        for (String key : new String[]{"registerCoupon", "normalCoupon"}) {
            JsonObject list = d.getAsJsonObject("coupon").getAsJsonObject(key);
            list.add("couponRes", templates(list.remove("couponIds")));
        }
        JsonObject invite = d.getAsJsonObject("inviteReward");
        invite.add("couponList", templates(invite.remove("couponIds")));
        JsonArray products = new JsonArray();
        for (JsonElement id : invite.remove("productIds").getAsJsonArray()) {
            JsonObject p = catalog.productOf(id.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("productName", str(p, "name"));
            o.addProperty("marketPrice", Catalog.cheapestSku(p).get("marketPrice").getAsString());
            o.addProperty("coverImage", str(p, "coverImage"));
            products.add(o);
        }
        invite.add("productList", products);
        return ShopServer.ok(d);
    }

    /** POST popup/report {userId, popupId} (login) -> the popup is kept as shown to the user (users[].shownPopups). */
    JsonObject popupReport(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        if (!user.has("shownPopups")) user.add("shownPopups", new JsonArray());
        user.getAsJsonArray("shownPopups").add(r.param("popupId"));
        return ShopServer.ok(null);
    }

    /**
     * POST coupon/product/receive?userId (login) -> the pre-sale products the user may receive:
     * those of the soonest delivery date (state.presell's first), productId the first of them,
     * cutPriceReceivePopProductVos each {productId, productName, sellerPrice and orginPrice (its
     * cheapest SKU's sell and market prices), productNum 1}.
     */
    JsonObject receive(Request r) {
        if (server.user(r) == null) return ShopServer.notLoggedIn();
        JsonArray ids = state.getAsJsonObject("presell").getAsJsonArray("dates").get(0).getAsJsonObject().getAsJsonArray("productIds");
        JsonArray vos = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject p = catalog.productOf(id.getAsString()), sku = Catalog.cheapestSku(p);
            JsonObject o = new JsonObject();
            o.addProperty("productId", str(p, "id"));
            o.addProperty("productName", str(p, "name"));
            o.addProperty("sellerPrice", sku.get("sellPrice").getAsLong());
            o.addProperty("orginPrice", sku.get("marketPrice").getAsLong());
            o.addProperty("productNum", 1);
            vos.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("productId", ids.get(0));
        d.add("cutPriceReceivePopProductVos", vos);
        return ShopServer.ok(d);
    }

    /**
     * The coupon templates of ids as the popups' coupons: id and couponId (the template),
     * couponName, promotionValue, useThreshold, promotionDesc, sinceAt (now) and expireAt (its
     * validDays on).
     */
    private JsonArray templates(JsonElement ids) {
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject t = byId(state.getAsJsonArray("coupons"), id.getAsString());
            JsonObject o = new JsonObject();
            o.add("id", t.get("id"));
            o.add("couponId", t.get("id"));
            o.addProperty("couponName", str(t, "couponName"));
            o.addProperty("promotionValue", intOf(t, "value"));
            o.addProperty("useThreshold", intOf(t, "useThreshold"));
            o.addProperty("promotionDesc", Coupons.terms(t));
            o.addProperty("sinceAt", now);
            o.addProperty("expireAt", now + intOf(t, "validDays") * 24 * HOUR);
            out.add(o);
        }
        return out;
    }

    private JsonObject sale(String id) {
        JsonArray sales = state.getAsJsonArray("spikeActivities");
        return given(id) ? byId(sales, id) : sales.size() == 0 ? null : sales.get(0).getAsJsonObject();
    }

    /** The sale's sessions: the slot running now and the next ones, at most SESSIONS. */
    private List<JsonObject> sessionsOf(JsonObject sale) {
        long hours = Math.max(1, intOf(sale, "slotHours"));
        long end = Catalog.slotEnd(System.currentTimeMillis(), (int) hours);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < SESSIONS; i++) {
            long to = end + i * hours * HOUR, from = to - hours * HOUR;
            JsonObject s = new JsonObject();
            s.addProperty("seckillId", str(sale, "id") + "-" + from);
            s.addProperty("startAt", from);
            s.addProperty("expireAt", to);
            s.addProperty("banner", str(sale, "banner"));
            s.addProperty("jumpNo", 0);
            s.addProperty("jumpId", "");
            s.addProperty("prefecturePrefix", "");
            s.addProperty("prefectureSuffix", "");
            out.add(s);
        }
        return out;
    }

    private static boolean holds(JsonObject date, String productId) {
        for (JsonElement id : date.getAsJsonArray("productIds")) if (id.getAsString().equals(productId)) return true;
        return false;
    }
}
