// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.Catalog.given;
import static shopserver.Catalog.page;
import static shopserver.Endpoints.str;

/**
 * Tax invoices. A user's requests are users[].invoices: id, invoiceType ("1" personal, "2"
 * company, with its taxpayer number invoiceTaxNo), invoiceTitle, invoiceAmount (whole rupiah, the
 * orders' paymentAmount together), userPhone, userEmail, orderList (order numbers), createdTime
 * (epoch ms) and status ("0" requested, "1" issued; issuing is the shop's part). An order of the
 * user's users[].orders can be invoiced once paid (a payTime, or completed) and not cancelled, and
 * only by one request.
 */
final class Invoices {
    private final ShopServer server;

    Invoices(ShopServer server) {
        this.server = server;
    }

    /**
     * GET order/app/Invoice/orderList?pageNumber&pageSize (login) -> the user's orders that can be
     * invoiced, newest first: [{orderNo, paymentAmount, postTime}].
     */
    JsonObject orderList(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject order : orders(user)) {
            if (invoiceable(order) && invoiceOf(user, number(order)) == null) open.add(order);
        }
        open.sort((a, b) -> Long.compare(longOf(b, "postTime"), longOf(a, "postTime")));
        return ShopServer.ok(rows(page(open, r)));
    }

    /**
     * POST order/app/Invoice/apply {invoiceType, invoiceTitle, invoiceTaxNo, invoiceAmount,
     * userPhone, userEmail, orderList} (login) -> the request kept, status "0"; dataInfo its id.
     * Refused: a title, e-mail or phone missing, or a company's taxpayer number (400041); no order
     * (400042); an order that is not the user's, not paid or already invoiced (403041); an amount
     * other than the orders' (403042).
     */
    JsonObject apply(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        String type = "2".equals(r.param("invoiceType")) ? "2" : "1";
        for (String key : new String[]{"invoiceTitle", "userEmail", "userPhone"}) {
            if (!given(r.param(key))) return ShopServer.error(400041, "Data faktur belum lengkap");
        }
        if ("2".equals(type) && !given(r.param("invoiceTaxNo"))) return ShopServer.error(400041, "Data faktur belum lengkap");
        JsonArray wanted = r.body.has("orderList") && r.body.get("orderList").isJsonArray() ? r.body.getAsJsonArray("orderList") : new JsonArray();
        if (wanted.size() == 0) return ShopServer.error(400042, "Pilih pesanan dulu");
        long total = 0;
        JsonArray numbers = new JsonArray();
        for (JsonElement e : wanted) {
            JsonObject order = order(user, e.getAsString());
            if (order == null || !invoiceable(order) || invoiceOf(user, e.getAsString()) != null || numbers.contains(e)) {
                return ShopServer.error(403041, "Pesanan tidak bisa dibuatkan faktur");
            }
            total += longOf(order, "paymentAmount");
            numbers.add(e.getAsString());
        }
        if (!String.valueOf(total).equals(r.param("invoiceAmount"))) return ShopServer.error(403042, "Jumlah faktur tidak sesuai");
        JsonArray invoices = invoices(user);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", "inv" + (invoices.size() + 1));
        invoice.addProperty("invoiceType", type);
        invoice.addProperty("invoiceTitle", r.param("invoiceTitle"));
        invoice.addProperty("invoiceTaxNo", "2".equals(type) ? r.param("invoiceTaxNo") : "");
        invoice.addProperty("invoiceAmount", total);
        invoice.addProperty("userPhone", r.param("userPhone"));
        invoice.addProperty("userEmail", r.param("userEmail"));
        invoice.add("orderList", numbers);
        invoice.addProperty("createdTime", System.currentTimeMillis());
        invoice.addProperty("status", "0");
        invoices.add(invoice);
        return ShopServer.ok(invoice.get("id"));
    }

    /**
     * GET order/app/Invoice/history?pageNumber&pageSize (login) -> {list: the user's requests,
     * newest first, each with orderCount (its orders) and without its order numbers}.
     */
    JsonObject history(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : invoices(user)) all.add(e.getAsJsonObject());
        all.sort((a, b) -> Long.compare(longOf(b, "createdTime"), longOf(a, "createdTime")));
        JsonArray list = new JsonArray();
        for (JsonObject invoice : page(all, r)) {
            JsonObject o = invoice.deepCopy();
            o.remove("orderList");
            o.addProperty("orderCount", invoice.getAsJsonArray("orderList").size());
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ShopServer.ok(d);
    }

    /** GET order/app/Invoice/history/orderDetail?invoiceId (login) -> the orders of the user's request, as orderList gives them; an unknown id: 404041. */
    JsonObject historyOrders(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        for (JsonElement e : invoices(user)) {
            JsonObject invoice = e.getAsJsonObject();
            if (!str(invoice, "id").equals(r.param("invoiceId"))) continue;
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement no : invoice.getAsJsonArray("orderList")) {
                JsonObject order = order(user, no.getAsString());
                if (order != null) orders.add(order);
            }
            return ShopServer.ok(rows(orders));
        }
        return ShopServer.error(404041, "Faktur tidak ditemukan");
    }

    /** Paid (a payTime, or completed) and not cancelled. */
    static boolean invoiceable(JsonObject order) {
        String status = str(order, "status");
        return !"cancelled".equals(status) && (order.has("payTime") || "completed".equals(status));
    }

    private static JsonArray rows(List<JsonObject> orders) {
        JsonArray rows = new JsonArray();
        for (JsonObject order : orders) {
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", number(order));
            o.addProperty("paymentAmount", longOf(order, "paymentAmount"));
            o.addProperty("postTime", longOf(order, "postTime"));
            rows.add(o);
        }
        return rows;
    }

    /** The user's request that covers order number no, or null. */
    private JsonObject invoiceOf(JsonObject user, String no) {
        for (JsonElement e : invoices(user)) {
            for (JsonElement n : e.getAsJsonObject().getAsJsonArray("orderList")) {
                if (n.getAsString().equals(no)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject order(JsonObject user, String no) {
        for (JsonObject order : orders(user)) {
            if (number(order).equals(no)) return order;
        }
        return null;
    }

    private static List<JsonObject> orders(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user.has("orders")) for (JsonElement e : user.getAsJsonArray("orders")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray invoices(JsonObject user) {
        if (!user.has("invoices")) user.add("invoices", new JsonArray());
        return user.getAsJsonArray("invoices");
    }

    /** The order's number: orderNo, else orderId. */
    static String number(JsonObject order) {
        return order.has("orderNo") ? str(order, "orderNo") : str(order, "orderId");
    }

    /** A whole number of the object (an amount or epoch ms), 0 when absent. */
    static long longOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }
}
