// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.Catalog.given;
import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * The group leader centre. A leader is a user with users[].leaderOf (the pick-up point led, see
 * Orders); the leader's sales are the orders placed at that point and paid or booked (not unpaid,
 * not cancelled). The commission on them is shop.json's commission: ratio percent of each line
 * (price x num), or the product's own ratio (commission.products). The leader's members are the
 * users whose leaderId is the leader's userId, joined at joinTime (epoch ms). Date ranges (option):
 * 1 today, 2 yesterday, 3 the last 7 days, 4 this week (from Monday), 5 this month, 6 last month.
 * Amounts are whole rupiah.
 */
final class Leaders {
    private final ShopServer server;
    private final Orders orders;

    Leaders(ShopServer server, Orders orders) {
        this.server = server;
        this.orders = orders;
    }

    /** GET group/app/group/leader/info (login, a leader) -> {monthlyStat: {predictIncome: this month's commission, withdrawableIncome: that of the completed orders}}. */
    JsonObject info(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        long[] month = range(5);
        long predict = 0, withdrawable = 0;
        for (JsonObject[] ob : sales(leader, month)) {
            long c = commission(ob[0]);
            predict += c;
            if ("completed".equals(str(ob[0], "status"))) withdrawable += c;
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("predictIncome", predict);
        stat.addProperty("withdrawableIncome", withdrawable);
        JsonObject d = new JsonObject();
        d.add("monthlyStat", stat);
        return ShopServer.ok(d);
    }

    /** GET group/app/group/sales/data ?option (login, a leader) -> {summary} of the range. */
    JsonObject data(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        JsonObject d = new JsonObject();
        d.add("summary", summary(leader, sales(leader, range(Catalog.parseInt(r.param("option"), 1)))));
        return ShopServer.ok(d);
    }

    /** GET group/app/group/sales/list ?option (login, a leader) -> {summary, detailList: [{date, count, turnover, predictIncome}] a day with orders each, newest first}. */
    JsonObject list(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        List<JsonObject[]> sales = sales(leader, range(Catalog.parseInt(r.param("option"), 1)));
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject[] ob : sales) {
            String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date(ob[0].get("postTime").getAsLong()));
            JsonObject row = days.get(day);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("date", day);
                row.addProperty("count", "0");
                row.addProperty("turnover", 0);
                row.addProperty("predictIncome", 0);
                days.put(day, row);
            }
            row.addProperty("count", String.valueOf(Integer.parseInt(row.get("count").getAsString()) + 1));
            row.addProperty("turnover", row.get("turnover").getAsLong() + ob[0].get("paymentAmount").getAsLong());
            row.addProperty("predictIncome", row.get("predictIncome").getAsLong() + commission(ob[0]));
        }
        JsonArray detail = new JsonArray();
        for (JsonObject row : days.values()) detail.add(row);
        JsonObject d = new JsonObject();
        d.add("summary", summary(leader, sales));
        d.add("detailList", detail);
        return ShopServer.ok(d);
    }

    /**
     * GET group/app/group/commission ?option (login, a leader) -> {totalPredictIncome, plainProduct:
     * {turnover, ratio, predictIncome}, specialProducts: [{productName, turnover, ratio, predictIncome}]}.
     */
    JsonObject commission(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        JsonObject rules = rules();
        JsonObject plain = product(null, rules.get("ratio").getAsInt());
        Map<String, JsonObject> special = new LinkedHashMap<>();
        long total = 0;
        for (JsonObject[] ob : sales(leader, range(Catalog.parseInt(r.param("option"), 1)))) {
            for (JsonElement e : ob[0].getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                String id = str(item, "productId");
                JsonObject row = plain;
                if (rules.getAsJsonObject("products").has(id)) {
                    row = special.get(id);
                    if (row == null) special.put(id, row = product(str(item, "name"), rules.getAsJsonObject("products").get(id).getAsInt()));
                }
                long line = item.get("price").getAsLong() * intOf(item, "num");
                long income = line * Integer.parseInt(row.get("ratio").getAsString()) / 100;
                row.addProperty("turnover", row.get("turnover").getAsLong() + line);
                row.addProperty("predictIncome", row.get("predictIncome").getAsLong() + income);
                total += income;
            }
        }
        JsonArray specials = new JsonArray();
        for (JsonObject row : special.values()) specials.add(row);
        JsonObject d = new JsonObject();
        d.addProperty("totalPredictIncome", total);
        d.add("plainProduct", plain);
        d.add("specialProducts", specials);
        return ShopServer.ok(d);
    }

    /**
     * POST group/app/group/user/list {pageNumber, pageSize, keyword: part of the phone, "" all}
     * (login, a leader) -> {records: [{userId, phoneNumber, turnover, createTime, orderCount,
     * lastOrderTime}] newest member first, pageCount}; turnover and the orders are the member's at
     * the led pick-up point.
     */
    JsonObject userList(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        String keyword = given(r.param("keyword")) ? r.param("keyword") : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject member : members(leader)) {
            if (str(member, "phone").contains(keyword)) found.add(member);
        }
        found.sort((a, b) -> Long.compare(b.get("joinTime").getAsLong(), a.get("joinTime").getAsLong()));
        List<JsonObject[]> sales = sales(leader, new long[]{0, Long.MAX_VALUE});
        JsonArray records = new JsonArray();
        for (JsonObject member : Catalog.page(found, r)) {
            long turnover = 0, last = 0;
            int count = 0;
            for (JsonObject[] ob : sales) {
                if (ob[1] != member) continue;
                count++;
                turnover += ob[0].get("paymentAmount").getAsLong();
                last = Math.max(last, ob[0].get("postTime").getAsLong());
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("userId", Long.parseLong(str(member, "userId")));
            rec.addProperty("phoneNumber", str(member, "phone"));
            rec.addProperty("turnover", String.valueOf(turnover));
            rec.addProperty("createTime", day(member.get("joinTime").getAsLong()));
            rec.addProperty("orderCount", count);
            rec.addProperty("lastOrderTime", count == 0 ? "-" : day(last));
            records.add(rec);
        }
        int size = Math.max(1, Catalog.parseInt(r.param("pageSize"), 20));
        JsonObject d = new JsonObject();
        d.add("records", records);
        d.addProperty("pageCount", Math.max(1, (found.size() + size - 1) / size));
        return ShopServer.ok(d);
    }

    /** POST group/app/group/user/summary (login, a leader) -> {total, today, week, month}: the members, and those who joined today, this week, this month. */
    JsonObject userSummary(Request r) {
        JsonObject leader = server.user(r);
        if (leader == null) return ShopServer.notLoggedIn();
        if (!given(str(leader, "leaderOf"))) return notLeader();
        List<JsonObject> members = members(leader);
        JsonObject d = new JsonObject();
        d.addProperty("total", members.size());
        String[] keys = {"today", "week", "month"};
        int[] options = {1, 4, 5};
        for (int i = 0; i < keys.length; i++) {
            long[] range = range(options[i]);
            int n = 0;
            for (JsonObject m : members) if (within(m.get("joinTime").getAsLong(), range)) n++;
            d.addProperty(keys[i], n);
        }
        return ShopServer.ok(d);
    }

    // ---- helpers ----

    /** The leader's sales placed within range: [order, its buyer]. */
    private List<JsonObject[]> sales(JsonObject leader, long[] range) {
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject[] ob : orders.ledOrders(leader)) {
            int code = Orders.ledCode(ob[0]);
            if (code >= 0 && code != 70 && within(ob[0].get("postTime").getAsLong(), range)) found.add(ob);
        }
        return found;
    }

    /** {countInt, orderTurnoverInt, turnoverInt (the commission), newOrderCount, oldOrderCount}: an order is a new buyer's when it is the buyer's first at the point. */
    private JsonObject summary(JsonObject leader, List<JsonObject[]> sales) {
        List<JsonObject[]> all = sales(leader, new long[]{0, Long.MAX_VALUE});
        Set<JsonObject> firsts = new HashSet<>();
        Set<JsonObject> buyers = new HashSet<>();
        for (int i = all.size() - 1; i >= 0; i--) {   // oldest first
            if (buyers.add(all.get(i)[1])) firsts.add(all.get(i)[0]);
        }
        long amount = 0, income = 0;
        int fresh = 0;
        for (JsonObject[] ob : sales) {
            amount += ob[0].get("paymentAmount").getAsLong();
            income += commission(ob[0]);
            if (firsts.contains(ob[0])) fresh++;
        }
        JsonObject s = new JsonObject();
        s.addProperty("countInt", String.valueOf(sales.size()));
        s.addProperty("orderTurnoverInt", amount);
        s.addProperty("turnoverInt", income);
        s.addProperty("newOrderCount", String.valueOf(fresh));
        s.addProperty("oldOrderCount", String.valueOf(sales.size() - fresh));
        return s;
    }

    /** The leader's commission on an order: each line's price x num at its product's ratio. */
    private long commission(JsonObject order) {
        JsonObject rules = rules();
        long sum = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject own = rules.getAsJsonObject("products");
            int ratio = own.has(str(item, "productId")) ? own.get(str(item, "productId")).getAsInt() : rules.get("ratio").getAsInt();
            sum += item.get("price").getAsLong() * intOf(item, "num") * ratio / 100;
        }
        return sum;
    }

    private JsonObject rules() {
        return server.state().getAsJsonObject("commission");
    }

    private static JsonObject product(String name, int ratio) {
        JsonObject row = new JsonObject();
        if (name != null) row.addProperty("productName", name);
        row.addProperty("turnover", 0);
        row.addProperty("ratio", String.valueOf(ratio));
        row.addProperty("predictIncome", 0);
        return row;
    }

    private List<JsonObject> members(JsonObject leader) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement u : server.state().getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "leaderId").equals(str(leader, "userId"))) found.add(u.getAsJsonObject());
        }
        return found;
    }

    /** [from, to) in epoch ms of date range option (1 today ... 6 last month; anything else: today). */
    static long[] range(int option) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        long day = 24 * 3600_000L;
        switch (option) {
            case 2: return new long[]{today - day, today};
            case 3: return new long[]{today - 6 * day, today + day};
            case 4:
                int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;   // days since Monday
                return new long[]{today - back * day, today + day};
            case 5:
                c.set(Calendar.DAY_OF_MONTH, 1);
                return new long[]{c.getTimeInMillis(), today + day};
            case 6:
                c.set(Calendar.DAY_OF_MONTH, 1);
                long to = c.getTimeInMillis();
                c.add(Calendar.MONTH, -1);
                return new long[]{c.getTimeInMillis(), to};
            default: return new long[]{today, today + day};
        }
    }

    private static boolean within(long t, long[] range) {
        return t >= range[0] && t < range[1];
    }

    private static String day(long millis) {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(millis));
    }

    private static JsonObject notLeader() {
        return ShopServer.error(403050, "Bukan ketua kelompok");
    }
}
