// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Where goods go: the user's delivery addresses (user.addresses; status 1 = the default, at most
 * one; each keeps the shop that delivers to it), the store that delivers to a position (a shop's
 * deliveryKm), the regions of the address picker (state.regions, a tree by parentId), the shops'
 * pick-up points by distance, and the point the user is bound to (user.pickPointId).
 */
final class Addresses {
    private static final String[] FIELDS = {"receiveName", "receivePhone", "province", "city", "area", "street", "addrDetail"};

    private final ShopServer server;
    private final JsonObject state;

    Addresses(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /** GET user/useraddr/queryAll (login) -> the user's addresses, the default first, each with showAddr. */
    JsonObject queryAll(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : addresses(user)) list.add(shown(e.getAsJsonObject()));
        list.sort((a, b) -> Integer.compare(intOf(b, "status"), intOf(a, "status")));
        return ShopServer.ok(Catalog.toArray(list));
    }

    /**
     * POST user/useraddr/saveAndUse {receiveName, receivePhone, province, city, area, street,
     * addrDetail, latitude, longitude, status} (login) -> the stored address (a new id).
     */
    JsonObject saveAndUse(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject a = new JsonObject();
        String missing = fill(a, r);
        if (missing != null) return ShopServer.error(400000, missing + " required");
        int next = Math.max(1, intOf(user, "nextAddressId"));
        a.addProperty("id", "a" + next);
        user.addProperty("nextAddressId", next + 1);
        keepServingShop(a);
        addresses(user).add(a);
        keepOneDefault(user, a);
        return ShopServer.ok(shown(a));
    }

    /** POST user/useraddr/updateAndUse {id, the fields of saveAndUse} (login) -> the changed address. */
    JsonObject updateAndUse(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject a = Catalog.byId(addresses(user), r.param("id"));
        if (a == null) return ShopServer.error(404003, "no such address");
        JsonObject changed = a.deepCopy();
        String missing = fill(changed, r);
        if (missing != null) return ShopServer.error(400000, missing + " required");
        for (String key : changed.keySet()) a.add(key, changed.get(key));
        keepServingShop(a);
        keepOneDefault(user, a);
        return ShopServer.ok(shown(a));
    }

    /** POST user/useraddr/delete {id} (login) -> removes the address; a user's only one left becomes the default. */
    JsonObject delete(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject a = Catalog.byId(addresses(user), r.param("id"));
        if (a == null) return ShopServer.error(404003, "no such address");
        addresses(user).remove(a);
        if (addresses(user).size() == 1) addresses(user).get(0).getAsJsonObject().addProperty("status", 1);
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /**
     * POST store/shop/match {longitude, latitude} -> the store that delivers to the position (the
     * nearest shop whose deliveryKm reaches it): match, id, business_startTime, business_endTime;
     * match false when none does.
     */
    JsonObject storeMatch(Request r) {
        double[] at = Endpoints.position(r);
        if (at == null) return ShopServer.error(400000, "longitude and latitude required");
        double lng = at[0], lat = at[1];
        JsonObject shop = servingShop(lng, lat);
        JsonObject d = new JsonObject();
        d.addProperty("match", shop != null);
        if (shop != null) {
            d.addProperty("id", str(shop, "shopId"));
            d.addProperty("business_startTime", str(shop, "businessStart"));
            d.addProperty("business_endTime", str(shop, "businessEnd"));
        }
        return ShopServer.ok(d);
    }

    /** GET user/region/list?parentId -> the regions under parentId (0: the provinces), [{id, name}]. */
    JsonObject regionList(Request r) {
        int parent = Catalog.parseInt(r.param("parentId"), 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (intOf(region, "parentId") != parent) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", intOf(region, "id"));
            o.addProperty("name", str(region, "name"));
            out.add(o);
        }
        return ShopServer.ok(out);
    }

    /**
     * POST store/pickPoint/list {longitude, latitude} -> every shop's pick-up points, nearest first:
     * pickPointId, pickName, pickAddr, latitude, longitude, distanceDesc ("350m", "1.2km"),
     * foremanPhoto, enable.
     */
    JsonObject pickPointList(Request r) {
        double[] at = Endpoints.position(r);
        if (at == null) return ShopServer.error(400000, "longitude and latitude required");
        double lng = at[0], lat = at[1];
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement s : state.getAsJsonArray("shops")) {
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("pickPoints")) {
                JsonObject point = p.getAsJsonObject(), o = new JsonObject();
                double km = Endpoints.km(lng, lat, point);
                o.addProperty("pickPointId", str(point, "pickPointId"));
                o.addProperty("pickName", str(point, "pickName"));
                o.addProperty("pickAddr", str(point, "pickAddr"));
                o.addProperty("latitude", point.get("latitude").getAsDouble());
                o.addProperty("longitude", point.get("longitude").getAsDouble());
                o.addProperty("distance", km);
                o.addProperty("distanceDesc", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km));
                o.addProperty("foremanPhoto", str(point, "foremanPhoto"));
                o.addProperty("enable", enabled(point));
                points.add(o);
            }
        }
        points.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        for (JsonObject o : points) o.remove("distance");
        return ShopServer.ok(Catalog.toArray(points));
    }

    /** POST address/bindPickPoint {userId, pickPointId} (login) -> binds the user to an enabled pick-up point. */
    JsonObject bindPickPoint(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject point = pickPoint(r.param("pickPointId"));
        if (point == null) return ShopServer.error(404004, "no such pick point");
        if (!enabled(point)) return ShopServer.error(400001, "pick point out of service");
        user.addProperty("pickPointId", str(point, "pickPointId"));
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /**
     * POST store/pickPoint/default {longitude, latitude} (login) -> dataInfo: the pick-up point the
     * user is bound to (shopId, pickPointId, pickName, pickAddr, latitude, longitude, distance in
     * metres, foremanPhoto, enable), null before one is chosen; extendInfo: state.pickPointInfo.
     */
    JsonObject defaultPickPoint(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject point = pickPoint(str(user, "pickPointId"));
        JsonObject d = null;
        if (point != null) {
            d = new JsonObject();
            d.addProperty("shopId", str(shopOf(str(point, "pickPointId")), "shopId"));
            for (String key : new String[]{"pickPointId", "pickName", "pickAddr", "foremanPhoto"}) d.addProperty(key, str(point, key));
            d.addProperty("latitude", point.get("latitude").getAsDouble());
            d.addProperty("longitude", point.get("longitude").getAsDouble());
            try {
                double km = Endpoints.km(Double.parseDouble(r.param("longitude")), Double.parseDouble(r.param("latitude")), point);
                d.addProperty("distance", String.valueOf(Math.round(km * 1000)));
            } catch (RuntimeException noPosition) {
                d.addProperty("distance", "");
            }
            d.addProperty("enable", enabled(point));
        }
        JsonObject answer = ShopServer.ok(d == null ? JsonNull.INSTANCE : d);
        answer.add("extendInfo", state.has("pickPointInfo") ? state.get("pickPointInfo").deepCopy() : new JsonArray());
        return answer;
    }

    /** GET store/pickPoint/routeLines -> a delivery line per shop: the shop, then its pick-up points [{latitude, longitude}]. */
    JsonObject routeLines(Request r) {
        JsonArray lines = new JsonArray();
        for (JsonElement s : state.getAsJsonArray("shops")) {
            JsonArray line = new JsonArray();
            line.add(position(s.getAsJsonObject()));
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("pickPoints")) line.add(position(p.getAsJsonObject()));
            lines.add(line);
        }
        return ShopServer.ok(lines);
    }

    // ---- helpers ----

    /** The nearest shop whose delivery area (deliveryKm around it) holds the position, or null. */
    private JsonObject servingShop(double lng, double lat) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : state.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            double km = Endpoints.km(lng, lat, shop);
            if (shop.has("deliveryKm") && km <= shop.get("deliveryKm").getAsDouble() && km < bestKm) {
                best = shop;
                bestKm = km;
            }
        }
        return best;
    }

    /** An address keeps the shop that delivers to its position (shopId), none when no shop does. */
    private void keepServingShop(JsonObject a) {
        a.remove("shopId");
        if (!a.has("latitude") || !a.has("longitude")) return;
        JsonObject shop = servingShop(a.get("longitude").getAsDouble(), a.get("latitude").getAsDouble());
        if (shop != null) a.addProperty("shopId", str(shop, "shopId"));
    }

    private static JsonObject position(JsonObject place) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", place.get("latitude").getAsDouble());
        o.addProperty("longitude", place.get("longitude").getAsDouble());
        return o;
    }

    /** The shop that holds the pick-up point with this id, or null. */
    JsonObject shopOf(String pickPointId) {
        for (JsonElement s : state.getAsJsonArray("shops")) {
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("pickPoints")) {
                if (str(p.getAsJsonObject(), "pickPointId").equals(pickPointId)) return s.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject pickPoint(String pickPointId) {
        JsonObject shop = shopOf(pickPointId);
        if (shop == null) return null;
        for (JsonElement p : shop.getAsJsonArray("pickPoints")) {
            if (str(p.getAsJsonObject(), "pickPointId").equals(pickPointId)) return p.getAsJsonObject();
        }
        return null;
    }

    /** A pick-up point is in service unless its "enable" says false. */
    private static boolean enabled(JsonObject point) {
        return !point.has("enable") || point.get("enable").getAsBoolean();
    }

    private static JsonArray addresses(JsonObject user) {
        if (!user.has("addresses")) user.add("addresses", new JsonArray());
        return user.getAsJsonArray("addresses");
    }

    /** Copies the request's fields into the address; the name of the first one missing, else null. */
    private static String fill(JsonObject a, Request r) {
        for (String key : FIELDS) {
            String v = r.param(key);
            if (v != null) a.addProperty(key, v.trim());
        }
        for (String key : new String[]{"latitude", "longitude"}) {
            if (Catalog.given(r.param(key))) a.addProperty(key, Double.parseDouble(r.param(key)));
        }
        if (r.param("status") != null) a.addProperty("status", "1".equals(r.param("status")) ? 1 : 0);
        for (String key : new String[]{"receiveName", "receivePhone", "street", "addrDetail"}) {
            if (str(a, key).isEmpty()) return key;
        }
        return null;
    }

    /** A new default address takes the default from the others; a user's only address is the default. */
    private static void keepOneDefault(JsonObject user, JsonObject a) {
        JsonArray all = addresses(user);
        if (all.size() == 1) a.addProperty("status", 1);
        if (intOf(a, "status") != 1) return;
        for (JsonElement e : all) {
            if (e.getAsJsonObject() != a) e.getAsJsonObject().addProperty("status", 0);
        }
    }

    private static JsonObject shown(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.addProperty("showAddr", (str(a, "street") + " " + str(a, "addrDetail")).trim());
        return o;
    }
}
