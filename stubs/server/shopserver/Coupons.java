// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Coupons. state.coupons holds the shop's coupon templates (id, alias, couponName, value off,
 * useThreshold, rangeType 0 every product or 1 its productIds, quota per user, total, validDays;
 * code, the exchange code that gives it; shopIds, the shops where it can be used, all when absent);
 * each user's coupons are users[].coupons: id, templateId, alias, couponName, value,
 * useThreshold, state ("unused", "used", "expired"), receivedAt and expireAt (epoch ms).
 */
final class Coupons {
    private static final long DAY = 24 * 3600_000L;
    /** The states by my coupons' isUsed ("0", "1", "2"). */
    private static final String[] STATES = {"unused", "used", "expired"};

    private final ShopServer server;
    private final JsonObject state;

    Coupons(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * POST coupon/couponInfo/receive and coupon/couponInfo/claim {alias, userId, shopId} (login)
     * -> the user gets a coupon of the template, unused, valid for its validDays; refused once the
     * user holds its quota or all of its total are given out.
     */
    JsonObject receive(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject template = byKey("alias", r.param("alias"));
        if (template == null) return ShopServer.error(404003, "Kupon tidak ditemukan");
        return give(user, template);
    }

    /**
     * POST coupon/coupon/exchange {userId, code} (login) -> the coupon of the template whose code
     * it is (any case), given as receive gives it; an unknown code is refused.
     */
    JsonObject exchange(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        String code = r.param("code") == null ? "" : r.param("code").trim();
        JsonObject template = code.isEmpty() ? null : byKey("code", code);
        if (template == null) return ShopServer.error(404005, "Kode kupon tidak valid");
        return give(user, template);
    }

    private JsonObject give(JsonObject user, JsonObject template) {
        if (held(user, template) >= Math.max(1, intOf(template, "quota"))) return ShopServer.error(400031, "Kupon sudah diambil");
        if (given(template) >= intOf(template, "total")) return ShopServer.error(400032, "Kupon sudah habis");
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + (given(null) + 1));
        c.addProperty("templateId", template.get("id").getAsLong());
        for (String key : new String[]{"alias", "couponName"}) c.addProperty(key, str(template, key));
        c.addProperty("value", intOf(template, "value"));
        c.addProperty("useThreshold", intOf(template, "useThreshold"));
        c.addProperty("state", "unused");
        c.addProperty("receivedAt", now);
        c.addProperty("expireAt", now + intOf(template, "validDays") * DAY);
        couponsOf(user).add(c);
        return ShopServer.ok(c.deepCopy());
    }

    /**
     * POST coupon/couponInfo/user/list {isUsed "0" unused, "1" used, "2" expired, pageNumber,
     * pageSize} (login) -> pageData: a page of the user's coupons in that state (stateOf), newest
     * first, as my coupons' rows: id (the coupon's number), couponId (its template), couponName,
     * amount, threshold, validity, rangeType, promotionDesc, and why an expired one can't be used
     * (unusableReasonDetail).
     */
    JsonObject userList(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        int kind = Catalog.parseInt(r.param("isUsed"), -1);
        if (kind < 0 || kind >= STATES.length) return ShopServer.error(400000, "isUsed is 0, 1 or 2");
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : couponsOf(user)) {
            if (stateOf(e.getAsJsonObject(), now).equals(STATES[kind])) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(b.get("receivedAt").getAsLong(), a.get("receivedAt").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject c : Catalog.page(list, r)) {
            JsonObject t = byKey("id", str(c, "templateId"));
            JsonObject o = row(c);
            o.addProperty("rangeType", t == null ? 0 : intOf(t, "rangeType"));
            o.addProperty("promotionDesc", terms(c));
            if (kind == 2) o.addProperty("unusableReasonDetail", "Kupon kedaluwarsa sejak " + day(c.get("expireAt").getAsLong()));
            rows.add(o);
        }
        JsonObject answer = ShopServer.ok(null);
        answer.add("pageData", rows);
        return answer;
    }

    /**
     * POST coupon/couponInfo/address {couponId, couponNo} (login) -> where the user's coupon
     * couponNo can be used: addressList [{address}], the shops its template names (shopIds), every
     * shop when it names none; popUp instead when no shop is left.
     */
    JsonObject address(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject coupon = null;
        for (JsonElement e : couponsOf(user)) {
            if (str(e.getAsJsonObject(), "id").equals(r.param("couponNo"))) coupon = e.getAsJsonObject();
        }
        JsonObject template = coupon == null ? null : byKey("id", str(coupon, "templateId"));
        if (template == null) return ShopServer.error(404006, "Kupon tidak ditemukan");
        JsonArray shops = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (template.has("shopIds") && !template.getAsJsonArray("shopIds").contains(shop.get("shopId"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("address", str(shop, "shopName") + ", " + str(shop, "address"));
            shops.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("addressList", shops);
        if (shops.size() == 0) d.addProperty("popUp", "Kupon ini tidak berlaku di toko mana pun");
        return ShopServer.ok(d);
    }

    /** A user's coupon as the app's coupon rows show it: id (its number), couponId (its template), couponName, amount, threshold, validity. */
    static JsonObject row(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("couponId", str(c, "templateId"));
        o.addProperty("couponName", str(c, "couponName"));
        o.addProperty("amount", Catalog.rupiah(intOf(c, "value")));
        o.addProperty("threshold", intOf(c, "useThreshold") > 0 ? "Min. belanja " + Catalog.rupiah(intOf(c, "useThreshold")) : "Tanpa minimum belanja");
        o.addProperty("validity", "Berlaku s/d " + day(c.get("expireAt").getAsLong()));
        return o;
    }

    /**
     * The coupon's state: as kept ("unused", "used" once an order used it, "expired"), but an
     * unused one whose expireAt has passed is "expired".
     */
    static String stateOf(JsonObject coupon, long now) {
        String kept = str(coupon, "state");
        return "unused".equals(kept) && coupon.get("expireAt").getAsLong() <= now ? "expired" : kept;
    }

    /** The templates that apply to the product, as the details page's coupons (isCollected once the user holds its quota). */
    JsonArray offeredFor(JsonObject user, String productId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("coupons")) {
            JsonObject t = e.getAsJsonObject();
            boolean applies = intOf(t, "rangeType") == 0 || (t.has("productIds") && t.getAsJsonArray("productIds").contains(new JsonPrimitive(productId)));
            if (!applies || !t.has("value")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id").getAsLong());
            for (String key : new String[]{"alias", "couponName"}) o.addProperty(key, str(t, key));
            o.addProperty("promotionDesc", terms(t));
            for (String key : new String[]{"value", "useThreshold", "rangeType", "quota", "total"}) o.addProperty(key, intOf(t, key));
            o.addProperty("preferentialType", 2);
            o.addProperty("status", 1);
            o.addProperty("isCollected", user != null && held(user, t) >= Math.max(1, intOf(t, "quota")));
            out.add(o);
        }
        return out;
    }

    /** "Belanja <threshold> hemat <value>": the terms of a template or a coupon. */
    static String terms(JsonObject t) {
        return "Belanja " + Catalog.rupiah(intOf(t, "useThreshold")) + " hemat " + Catalog.rupiah(intOf(t, "value"));
    }

    /** The day of an epoch-ms time, dd-MM-yyyy. */
    private static String day(long millis) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(millis));
    }

    /** The template whose key is value (a code in any case), or null. */
    private JsonObject byKey(String key, String value) {
        for (JsonElement e : state.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** How many coupons of the template the user holds, in any state. */
    private int held(JsonObject user, JsonObject template) {
        int n = 0;
        for (JsonElement c : couponsOf(user)) {
            if (c.getAsJsonObject().get("templateId").getAsLong() == template.get("id").getAsLong()) n++;
        }
        return n;
    }

    /** How many coupons of the template all users hold (of every template when null). */
    private int given(JsonObject template) {
        int n = 0;
        for (JsonElement u : state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            n += template == null ? couponsOf(user).size() : held(user, template);
        }
        return n;
    }

    private static JsonArray couponsOf(JsonObject user) {
        if (!user.has("coupons")) user.add("coupons", new JsonArray());
        return user.getAsJsonArray("coupons");
    }
}
