// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import static shopserver.Catalog.byId;
import static shopserver.Catalog.given;
import static shopserver.Catalog.intOf;
import static shopserver.Endpoints.str;

/**
 * Reviews of finished orders. state.commentTags holds the tags a review may pick (id, type 1
 * product, 2 packing, 3 pick-up, 4 delivery, desc). A finished (completed) order's review is kept
 * in the order, users[].orders[].comments [{type, productId, level 1-5, tags (ids joined by
 * commas), comment, photos (addresses joined by commas)}] with its commentTime, and the order is
 * then reviewed; each product part also joins that product's reviews (state.comments, which the
 * details and the reviews page list) under the order's number. Deleting the review takes both away
 * and the order may be reviewed again.
 */
final class Reviews {
    private final ShopServer server;
    private final JsonObject state;
    private final Catalog catalog;

    Reviews(ShopServer server, Catalog catalog) {
        this.server = server;
        this.state = server.state();
        this.catalog = catalog;
    }

    /** GET product/app/comments/tags -> the tags a review may pick (commentTags). */
    JsonObject tags(Request r) {
        return ShopServer.ok(state.getAsJsonArray("commentTags").deepCopy());
    }

    /**
     * POST order/app/comments/v2 {orderNo, comments: [{type, productId, level, tags, comment,
     * photos}]} (login) -> the order's review is kept and the order is reviewed. An order not
     * completed or already reviewed: 403022; no product part, a level outside 1-5, a product not in
     * the order or a tag of another part: 400023.
     */
    JsonObject add(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject order = order(user, r.param("orderNo"));
        if (order == null) return ShopServer.error(404005, "Pesanan tidak ditemukan");
        if (!"completed".equals(str(order, "status")) || reviewed(order)) return ShopServer.error(403022, "Pesanan tidak bisa diulas");
        JsonArray parts = r.body.has("comments") && r.body.get("comments").isJsonArray() ? r.body.getAsJsonArray("comments") : new JsonArray();
        int products = 0;
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            int type = intOf(part, "type"), level = intOf(part, "level");
            if (type < 1 || type > 4 || level < 1 || level > 5) return ShopServer.error(400023, "Nilai 1-5 untuk setiap bagian");
            for (String id : str(part, "tags").split(",")) {
                JsonObject tag = byId(state.getAsJsonArray("commentTags"), id.trim());
                if (given(id.trim()) && (tag == null || intOf(tag, "type") != type)) return ShopServer.error(400023, "Tag tidak dikenal: " + id);
            }
            if (type == 1) {
                if (item(order, str(part, "productId")) == null) return ShopServer.error(400023, "Produk tidak ada di pesanan");
                products++;
            }
        }
        if (products == 0) return ShopServer.error(400023, "Ulas produknya");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        order.add("comments", parts.deepCopy());
        order.addProperty("commentTime", time);
        order.addProperty("reviewed", true);
        JsonArray all = state.getAsJsonArray("comments");
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            if (intOf(part, "type") != 1) continue;
            JsonObject c = new JsonObject();
            c.addProperty("orderNo", str(order, "orderId"));
            c.addProperty("productId", str(part, "productId"));
            String phone = str(user, "phone");
            c.addProperty("userPhone", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone);
            c.addProperty("userPhoto", str(user, "portrait"));
            c.addProperty("level", intOf(part, "level"));
            c.addProperty("comment", str(part, "comment"));
            c.addProperty("photos", str(part, "photos"));
            c.addProperty("unitAlain", "");
            c.addProperty("productNum", intOf(item(order, str(part, "productId")), "num"));
            c.addProperty("commentTime", time);
            all.add(c);
        }
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /** DELETE order/app/comments/v2/{orderNo} (login) -> the order's review is gone; an order without one: 404024. */
    JsonObject delete(Request r) {
        if (!"DELETE".equals(r.method)) return ShopServer.error(405000, "DELETE only");
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject order = order(user, r.path.substring(r.path.lastIndexOf('/') + 1));
        if (order == null) return ShopServer.error(404005, "Pesanan tidak ditemukan");
        if (!reviewed(order) || !order.has("comments")) return ShopServer.error(404024, "Belum ada ulasan");
        for (Iterator<JsonElement> it = state.getAsJsonArray("comments").iterator(); it.hasNext(); ) {
            if (str(order, "orderId").equals(str(it.next().getAsJsonObject(), "orderNo"))) it.remove();
        }
        order.remove("comments");
        order.remove("commentTime");
        order.addProperty("reviewed", false);
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /**
     * A reviewed order's review as the review lists show it (OrderInfo.orderComment): the products'
     * mean level (one decimal), the first product comment written and all the product photos; null
     * for an order without a review.
     */
    static JsonObject orderComment(JsonObject order) {
        if (!order.has("comments")) return null;
        double sum = 0;
        int n = 0;
        String comment = "";
        JsonArray photos = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("comments")) {
            JsonObject part = e.getAsJsonObject();
            if (intOf(part, "type") != 1) continue;
            sum += intOf(part, "level");
            n++;
            if (comment.isEmpty()) comment = str(part, "comment");
            for (String photo : str(part, "photos").split(",")) {
                if (given(photo.trim()) && !photos.contains(new JsonPrimitive(photo.trim()))) photos.add(photo.trim());
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("starLevel", n == 0 ? 0 : Math.round(sum * 10 / n) / 10.0);
        c.addProperty("comment", comment);
        c.add("photos", photos);
        return c;
    }

    static boolean reviewed(JsonObject order) {
        return order.has("reviewed") && order.get("reviewed").getAsBoolean();
    }

    /** The user's order with this number (orderId), or null. */
    private static JsonObject order(JsonObject user, String orderNo) {
        if (!given(orderNo) || !user.has("orders")) return null;
        for (JsonElement e : user.getAsJsonArray("orders")) {
            if (orderNo.equals(str(e.getAsJsonObject(), "orderId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The order's line of this product (by its productId, or the product of its SKU), or null. */
    private JsonObject item(JsonObject order, String productId) {
        if (!given(productId)) return null;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = catalog.productOf(item.has("productId") ? str(item, "productId") : str(item, "skuId"));
            if (product != null && productId.equals(str(product, "id"))) return item;
        }
        return null;
    }
}
