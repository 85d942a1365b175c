// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * The daily sign-in: a user signs in once a day (users[].signDays, "yyyy-MM-dd" in the server's
 * time zone); state.signIn.gifts names the weekdays (1 Monday .. 7 Sunday) that carry a gift, a
 * coupon (giftId, couponName, preferentialType "1" an amount off: value, "2" a discount:
 * discount, e.g. 85 for 15% off; promotionDesc, useThreshold, validDays) the user gets on
 * signing in that day, into users[].coupons.
 */
final class SignIn {
    private static final long DAY = 24 * 3600_000L;

    private final ShopServer server;
    private final JsonObject state;

    SignIn(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * POST coupon/user/queryHistory {userId} (login) -> dataInfo: hit, the days signed in a row up
     * to today (or yesterday while today is not signed yet); signInfos, Monday to Sunday of this
     * week, each {signed, gifted, giftId}.
     */
    JsonObject history(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        LocalDate today = today();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        JsonArray week = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            JsonObject gift = giftOn(day);
            JsonObject info = new JsonObject();
            info.addProperty("signed", signed(u, day));
            info.addProperty("gifted", gift != null);
            info.addProperty("giftId", gift == null ? 0 : gift.get("giftId").getAsLong());
            week.add(info);
        }
        JsonObject d = new JsonObject();
        d.addProperty("hit", String.valueOf(streak(u, today)));
        d.add("signInfos", week);
        return ShopServer.ok(d);
    }

    /**
     * POST coupon/user/signin {userId, signAt} (login) -> today is signed; refused when it already
     * is. dataInfo: hit (days in a row), and the day's gift as coupon (now the user's), or, on a
     * day without one, fetchMsg telling how many days to the week's next gift (null when none is
     * left) and fetchResCode 0.
     */
    JsonObject signIn(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        LocalDate today = today();
        if (signed(u, today)) return ShopServer.error(400201, "Kamu sudah masuk hari ini");
        if (!u.has("signDays")) u.add("signDays", new JsonArray());
        u.getAsJsonArray("signDays").add(today.toString());
        JsonObject d = new JsonObject();
        d.addProperty("hit", String.valueOf(streak(u, today)));
        JsonObject gift = giftOn(today);
        if (gift != null) {
            d.add("coupon", give(u, gift));
            d.addProperty("fetchResCode", 1);
        } else {
            d.add("coupon", JsonNull.INSTANCE);
            int days = daysToNextGift(today);
            d.addProperty("fetchMsg", days > 0 ? "Hadiah berikutnya " + days + " hari lagi" : null);
            d.addProperty("fetchResCode", 0);
        }
        return ShopServer.ok(d);
    }

    /** POST coupon/activity/query {id} -> the gift's coupon: id, couponName, preferentialType, value, discount, promotionDesc, useThreshold, status. */
    JsonObject gift(Request r) {
        for (JsonElement e : gifts()) {
            JsonObject g = e.getAsJsonObject();
            if (!str(g, "giftId").equals(r.param("id"))) continue;
            JsonObject d = new JsonObject();
            d.addProperty("id", g.get("giftId").getAsLong());
            for (String key : new String[]{"couponName", "preferentialType", "promotionDesc"}) d.addProperty(key, str(g, key));
            d.addProperty("description", str(g, "promotionDesc"));
            for (String key : new String[]{"value", "discount", "useThreshold"}) d.addProperty(key, intOf(g, key));
            d.addProperty("status", 1);
            return ShopServer.ok(d);
        }
        return ShopServer.error(404201, "Hadiah tidak ditemukan");
    }

    /** The gift's coupon into the user's coupons (unused, valid validDays); the coupon as the sign-in answers it. */
    private JsonObject give(JsonObject u, JsonObject gift) {
        long now = System.currentTimeMillis();
        if (!u.has("coupons")) u.add("coupons", new JsonArray());
        JsonArray held = u.getAsJsonArray("coupons");
        JsonObject c = new JsonObject();
        c.addProperty("id", "s" + str(gift, "giftId") + "-" + today());
        c.addProperty("templateId", gift.get("giftId").getAsLong());
        c.addProperty("couponName", str(gift, "couponName"));
        c.addProperty("value", intOf(gift, "value"));
        c.addProperty("useThreshold", intOf(gift, "useThreshold"));
        c.addProperty("state", "unused");
        c.addProperty("receivedAt", now);
        c.addProperty("expireAt", now + intOf(gift, "validDays") * DAY);
        held.add(c);

        boolean amount = "1".equals(str(gift, "preferentialType"));
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", str(c, "id"));
        for (String key : new String[]{"couponName", "preferentialType", "promotionDesc"}) coupon.addProperty(key, str(gift, key));
        coupon.addProperty("description", str(gift, "promotionDesc"));
        coupon.addProperty("discount", intOf(gift, "discount"));
        coupon.addProperty("promotionValue", amount ? intOf(gift, "value") : intOf(gift, "discount"));
        coupon.addProperty("useThreshold", intOf(gift, "useThreshold"));
        coupon.addProperty("sinceAt", now);
        coupon.addProperty("expireAt", c.get("expireAt").getAsLong());
        coupon.addProperty("isRandom", 0);
        coupon.addProperty("otherRestrict", 0);
        return coupon;
    }

    /** Days signed in a row that end today, or yesterday when today is not signed. */
    private static int streak(JsonObject u, LocalDate today) {
        LocalDate day = signed(u, today) ? today : today.minusDays(1);
        int n = 0;
        while (signed(u, day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    private static boolean signed(JsonObject u, LocalDate day) {
        return u.has("signDays") && u.getAsJsonArray("signDays").contains(new JsonPrimitive(day.toString()));
    }

    /** Days from today to the next gift day of this week, or 0 when none is left. */
    private int daysToNextGift(LocalDate today) {
        for (int d = today.getDayOfWeek().getValue() + 1; d <= 7; d++) {
            if (giftOn(today.plusDays(d - today.getDayOfWeek().getValue())) != null) return d - today.getDayOfWeek().getValue();
        }
        return 0;
    }

    private JsonObject giftOn(LocalDate day) {
        for (JsonElement e : gifts()) {
            if (intOf(e.getAsJsonObject(), "weekday") == day.getDayOfWeek().getValue()) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray gifts() {
        JsonObject signIn = state.getAsJsonObject("signIn");
        return signIn != null && signIn.has("gifts") ? signIn.getAsJsonArray("gifts") : new JsonArray();
    }

    /** Today in the server's time zone. */
    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }
}
