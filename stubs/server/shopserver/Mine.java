// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static shopserver.Endpoints.str;

/**
 * The mine tab: the user's profile changes, the message centre (the user's messages from
 * state "messages", by kind: 1 promotions, 2 logistics, 3 system) and the customer service number.
 */
final class Mine {
    private static final List<String> PROFILE = Arrays.asList("nickName", "sex", "birthday", "portrait");

    private final ShopServer server;
    private final JsonObject state;

    Mine(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * PUT or POST user/update {nickName?, sex? ("0"/"1"), birthday? ("dd-MM-yyyy"), portrait?} (login)
     * -> the fields given (non-blank) are stored on the user; dataInfo = the stored profile.
     */
    JsonObject update(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        String sex = r.param("sex");
        if (sex != null && !sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) return ShopServer.error(400001, "sex is 0 or 1");
        String birthday = r.param("birthday");
        if (birthday != null && !birthday.isEmpty() && !birthday.matches("\\d{2}-\\d{2}-\\d{4}")) return ShopServer.error(400002, "birthday is dd-MM-yyyy");
        boolean changed = false;
        for (String key : PROFILE) {
            String value = r.param(key);
            if (value == null || value.trim().isEmpty()) continue;
            u.addProperty(key, value.trim());
            changed = true;
        }
        if (!changed) return ShopServer.error(400000, "nothing to update");
        return ShopServer.ok(profile(u));
    }

    /** The user's profile as user/query and user/update answer it: id, phoneNumber and the PROFILE fields. */
    static JsonObject profile(JsonObject u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", str(u, "userId"));
        d.addProperty("phoneNumber", str(u, "phone"));
        for (String key : PROFILE) d.addProperty(key, str(u, key));
        return d;
    }

    /** POST message/message/unreadCount (login) -> total unread, and per kind the unread count with the latest message's title. */
    JsonObject unreadCount(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        String[] kinds = {"coupon", "express", "system"};
        int[] counts = new int[3];
        String[] titles = new String[3];
        String[] latest = new String[3];
        for (JsonObject m : messagesOf(u, 0)) {
            int k = m.get("type").getAsInt() - 1;
            if (k < 0 || k > 2) continue;
            if (m.get("read").getAsInt() == 0) counts[k]++;
            if (latest[k] == null || str(m, "createdTime").compareTo(latest[k]) > 0) {
                latest[k] = str(m, "createdTime");
                titles[k] = str(m, "title");
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", counts[0] + counts[1] + counts[2]);
        for (int k = 0; k < 3; k++) {
            d.addProperty(kinds[k], counts[k]);
            d.addProperty(kinds[k] + "Title", titles[k]);
        }
        return ShopServer.ok(d);
    }

    /** POST message/message/customerService -> the customer service phone (config customerServicePhone). */
    JsonObject customerService(Request r) {
        return ShopServer.ok(new JsonPrimitive(str(state.getAsJsonObject("config"), "customerServicePhone")));
    }

    /**
     * POST message/message/page {type, pageNumber, pageSize} (login) -> {returnCode, records}: the
     * user's messages of the kind, newest page first, each page oldest first (the page shows the
     * newest at the bottom and puts older pages above).
     */
    JsonObject page(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        int type, number, size;
        try {
            type = Integer.parseInt(r.param("type"));
            number = Integer.parseInt(r.param("pageNumber"));
            size = Integer.parseInt(r.param("pageSize"));
        } catch (RuntimeException ex) {
            return ShopServer.error(400000, "type, pageNumber and pageSize required");
        }
        if (number < 1 || size < 1) return ShopServer.error(400000, "pageNumber and pageSize start at 1");
        List<JsonObject> list = messagesOf(u, type);
        list.sort((a, b) -> str(b, "createdTime").compareTo(str(a, "createdTime")));
        int from = Math.min((number - 1) * size, list.size()), to = Math.min(from + size, list.size());
        List<JsonObject> page = new ArrayList<>(list.subList(from, to));
        Collections.reverse(page);
        JsonArray records = new JsonArray();
        for (JsonObject m : page) {
            JsonObject o = m.deepCopy();
            o.remove("userId");
            records.add(o);
        }
        JsonObject answer = ShopServer.ok(null);
        answer.add("records", records);
        return answer;
    }

    /** POST message/message/read {id: one id or ids joined by commas} (login) -> the user's messages of those ids are read; dataInfo = how many changed. */
    JsonObject read(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        String ids = r.param("id");
        if (ids == null || ids.trim().isEmpty()) return ShopServer.error(400000, "id required");
        List<String> wanted = Arrays.asList(ids.split("\\s*,\\s*"));
        int changed = 0;
        for (JsonObject m : messagesOf(u, 0)) {
            if (wanted.contains(str(m, "id")) && m.get("read").getAsInt() == 0) {
                m.addProperty("read", 1);
                changed++;
            }
        }
        return ShopServer.ok(new JsonPrimitive(changed));
    }

    /** The user's messages (live objects), of one kind, or all when type is 0. */
    private List<JsonObject> messagesOf(JsonObject user, int type) {
        List<JsonObject> out = new ArrayList<>();
        if (!state.has("messages")) return out;
        for (JsonElement e : state.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "userId").equals(str(user, "userId"))) continue;
            if (type == 0 || m.get("type").getAsInt() == type) out.add(m);
        }
        return out;
    }
}
