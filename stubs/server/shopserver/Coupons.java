// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Coupons. state.coupons holds the shop's coupon templates (id, alias, couponName, value off,
 * useThreshold, rangeType 0 every product or 1 its productIds, quota per user, total, validDays);
 * each user's coupons are users[].coupons: id, templateId, alias, couponName, value,
 * useThreshold, state ("unused", "used", "expired"), receivedAt and expireAt (epoch ms).
 */
final class Coupons {
    private static final long DAY = 24 * 3600_000L;

    private final ShopServer server;
    private final JsonObject state;

    Coupons(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * POST coupon/couponInfo/receive {alias, userId, shopId} (login) -> the user gets a coupon of
     * the template, unused, valid for its validDays; refused once the user holds its quota or all
     * of its total are given out.
     */
    JsonObject receive(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject template = byAlias(r.param("alias"));
        if (template == null) return ShopServer.error(404003, "Kupon tidak ditemukan");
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
            o.addProperty("promotionDesc", "Belanja " + Catalog.rupiah(intOf(t, "useThreshold")) + " hemat " + Catalog.rupiah(intOf(t, "value")));
            for (String key : new String[]{"value", "useThreshold", "rangeType", "quota", "total"}) o.addProperty(key, intOf(t, key));
            o.addProperty("preferentialType", 2);
            o.addProperty("status", 1);
            o.addProperty("isCollected", user != null && held(user, t) >= Math.max(1, intOf(t, "quota")));
            out.add(o);
        }
        return out;
    }

    private JsonObject byAlias(String alias) {
        for (JsonElement e : state.getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "alias").equals(alias)) return e.getAsJsonObject();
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
