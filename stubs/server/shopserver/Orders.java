// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import static shopserver.Catalog.byId;
import static shopserver.Catalog.given;
import static shopserver.Catalog.intOf;
import static shopserver.Catalog.rupiah;
import static shopserver.Endpoints.str;

/**
 * The user's orders, users[].orders[]: made from the cart's selected lines (which leave the cart)
 * or from the products of a buy-now, with their amounts, the way they are got (logisticType "1"
 * picked up at pickPointId, "2" delivered to the receiver), the coupon taken and a status that
 * the app's calls change. An order holds:
 * <pre>
 *   orderId (= orderNo), orderType ("0" cart, "2" buy-now), status, logisticType, shopId, pickPointId,
 *   receiverName/receiverPhone/receiverAddress, items [{skuId or comboId, productId, name, coverImage,
 *   num, price, marketPrice}], productAmount, discountAmount (promotions), couponNo, couponAmount,
 *   freightAmount, paymentAmount (whole rupiah), payType ("0" cash on delivery, else the channel's
 *   code; "" before a pay type is chosen), postTime, expiredTime, payTime, deliverTime, successTime,
 *   cancelTime, deliveryStartTime, deliveryEndTime (epoch ms), cancelReasons, reviewed, refunds
 *   [{refundId, items [{itemId, num, amount}], amount, refundType, reason, remark, pics, state,
 *   applyTime, doneTime}]
 * </pre>
 * status: unpaid (10) until paid online or booked for cash on delivery, then toSend (20),
 * delivering (30, set by the shop), completed (40, by the shop) or cancelled (70). A paid order
 * that is cancelled is refunded at once. Refund states: 10 waiting for review, 50 refunded, 60
 * withdrawn. Coupons are the user's users[].coupons (see Coupons): one that an order takes is
 * marked used, and unused again when the order is cancelled.
 */
final class Orders {
    /** How long an order may wait for its payment. */
    static final long PAY_MILLIS = 15 * 60_000L;

    private final ShopServer server;
    private final JsonObject state;
    private final Catalog catalog;
    private final Cart cart;
    private final Addresses addresses;

    Orders(ShopServer server, Catalog catalog, Cart cart) {
        this.server = server;
        this.state = server.state();
        this.catalog = catalog;
        this.cart = cart;
        this.addresses = new Addresses(server);
    }

    // ---- checkout (order confirmation, placing the order) ----

    /**
     * POST order/app/v4/checkOrderInfo {shopId, orderType ("2": buy-now of orderItemList
     * [{productId, skuId, num}], else the cart's selected lines), couponNo, selfSufficient,
     * pickPointId} (login) -> what the order would be: productAmount, discountAmount (promotions),
     * couponAmount, freightAmount and paymentAmount (for selfSufficient "true" a pick-up, else a
     * delivery), settlementCount, loseProducts (selected lines with less stock than asked),
     * freightInfo, couponDetailInfo (the user's unused coupons, each usable or not on this order)
     * and logisticsProductGroupDTO (both ways side by side). Nothing to order: 400020; a coupon
     * that can't be used: 403011.
     */
    JsonObject checkout(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        Draft d = draft(user, r);
        if (d.items.size() == 0 && d.lose.size() == 0) return ShopServer.error(400020, "Pilih barang dulu");
        if (d.error != null) return d.error;
        boolean pick = !"false".equals(r.param("selfSufficient"));
        JsonObject o = new JsonObject();
        o.addProperty("productAmount", d.goods);
        o.addProperty("discountAmount", d.promotion);
        o.addProperty("couponAmount", d.couponAmount);
        o.addProperty("freightAmount", pick ? 0 : d.freight());
        o.addProperty("paymentAmount", d.payment(pick));
        int count = 0;
        for (JsonElement e : d.items) count += intOf(e.getAsJsonObject(), "num");
        o.addProperty("settlementCount", count);
        o.add("loseProducts", d.lose);
        o.add("freightInfo", d.freightInfo(pick));
        o.add("couponDetailInfo", couponDetail(user, d.goods - d.promotion));
        o.add("logisticsProductGroupDTO", productGroup(d));
        return ShopServer.ok(o);
    }

    /**
     * POST order/app/v2/add (OrderInfoBean: orderScene as orderType, cartItemList for a buy-now,
     * couponCode, psType 1 pick-up / 2 delivery, userAddrId the delivery address or the pick-up
     * point, shopId) (login) -> {orderId, orderNo, paymentAmount}: an unpaid order of the same
     * lines and amounts as checkOrderInfo; a cart's lines leave the cart, the stock goes down and
     * a coupon taken is marked used. A delivery needs one of the user's addresses: 400021.
     */
    JsonObject add(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        Draft d = draft(user, r);
        if (d.error != null) return d.error;
        if (d.lose.size() > 0) return ShopServer.error(400010, "Stok tidak cukup");
        if (d.items.size() == 0) return ShopServer.error(400020, "Pilih barang dulu");
        boolean pick = Catalog.parseInt(r.param("psType"), 1) != 2;
        JsonObject order = new JsonObject();
        String no = nextOrderNo();
        order.addProperty("orderId", no);
        order.addProperty("orderNo", no);
        order.addProperty("orderType", d.buyNow ? "2" : "0");
        order.addProperty("status", "unpaid");
        order.addProperty("logisticType", pick ? "1" : "2");
        order.addProperty("shopId", given(r.param("shopId")) ? r.param("shopId") : str(state.getAsJsonObject("config"), "defaultShopId"));
        if (pick) {
            String point = given(r.param("userAddrId")) ? r.param("userAddrId") : str(user, "pickPointId");
            if (addresses.pickPoint(point) == null) return ShopServer.error(403010, "Pilih titik jemput dulu");
            order.addProperty("pickPointId", point);
        } else {
            JsonObject a = byId(user.getAsJsonArray("addresses"), r.param("userAddrId"));
            if (a == null) return ShopServer.error(400021, "Pilih alamat pengiriman dulu");
            order.addProperty("receiverName", str(a, "receiveName"));
            order.addProperty("receiverPhone", str(a, "receivePhone"));
            order.addProperty("receiverAddress", (str(a, "street") + " " + str(a, "addrDetail")).trim());
            order.addProperty("pickPointId", str(user, "pickPointId"));
        }
        order.add("items", d.items);
        order.addProperty("productAmount", d.goods);
        order.addProperty("discountAmount", d.promotion);
        order.addProperty("couponNo", d.coupon == null ? "" : str(d.coupon, "id"));
        order.addProperty("couponAmount", d.couponAmount);
        order.addProperty("freightAmount", pick ? 0 : d.freight());
        order.addProperty("paymentAmount", d.payment(pick));
        order.addProperty("payType", "");
        long now = System.currentTimeMillis();
        order.addProperty("postTime", now);
        order.addProperty("expiredTime", now + PAY_MILLIS);
        long[] window = deliveryWindow(order, now);
        order.addProperty("deliveryStartTime", window[0]);
        order.addProperty("deliveryEndTime", window[1]);
        order.addProperty("reviewed", false);
        order.add("refunds", new JsonArray());
        if (d.coupon != null) d.coupon.addProperty("state", "used");
        changeStock(d.items, -1);
        if (!d.buyNow) cart.removeOrdered(user);
        if (!user.has("orders")) user.add("orders", new JsonArray());
        user.getAsJsonArray("orders").add(order);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", no);
        o.addProperty("orderNo", no);
        o.addProperty("paymentAmount", String.valueOf(d.payment(pick)));
        return ShopServer.ok(o);
    }

    /** An order in the making: its items, amounts and coupon (or the error that stops it). */
    private final class Draft {
        JsonArray items = new JsonArray(), lose = new JsonArray();
        long goods, promotion, couponAmount;
        JsonObject coupon;
        JsonObject error;
        boolean buyNow;

        long freight() {
            JsonObject f = state.getAsJsonObject("freight");
            long total = goods - promotion;
            return total > 0 && total < intOf(f, "freeAmount") ? intOf(f, "fee") : 0;
        }

        long payment(boolean pick) {
            return goods - promotion - couponAmount + (pick ? 0 : freight());
        }

        JsonObject freightInfo(boolean pick) {
            JsonObject f = state.getAsJsonObject("freight");
            long total = goods - promotion, free = intOf(f, "freeAmount"), fee = pick ? 0 : freight();
            JsonObject fi = new JsonObject();
            fi.addProperty("warn", fee > 0 ? "Belanja " + rupiah(free - total) + " lagi untuk gratis ongkir" : "Gratis ongkir");
            fi.addProperty("feeRule", "Ongkir " + rupiah(intOf(f, "fee")) + ", gratis untuk belanja min. " + rupiah(free));
            fi.addProperty("showSupplementOrder", fee > 0);
            fi.addProperty("freightFee", String.valueOf(fee));
            fi.addProperty("freightFeeConvert", String.valueOf(fee));
            fi.addProperty("freightAmount", String.valueOf(free));
            fi.addProperty("subAmount", String.valueOf(Math.max(0, free - total)));
            return fi;
        }
    }

    /** The lines of the order the request asks for, priced, with the coupon applied. */
    private Draft draft(JsonObject user, Request r) {
        Draft d = new Draft();
        d.buyNow = "2".equals(r.param("orderType")) || "2".equals(r.param("orderScene"));
        JsonArray asked = r.body.has("orderItemList") ? r.body.getAsJsonArray("orderItemList")
                : r.body.has("cartItemList") ? r.body.getAsJsonArray("cartItemList") : new JsonArray();
        if (d.buyNow) {
            for (JsonElement e : asked) {
                JsonObject a = e.getAsJsonObject();
                String id = given(str(a, "skuId")) ? str(a, "skuId") : str(a, "productId");
                JsonObject p = catalog.productOf(id);
                if (p == null) continue;
                JsonObject sku = Catalog.skuOf(p, id) != null ? Catalog.skuOf(p, id) : Catalog.cheapestSku(p);
                JsonObject item = new JsonObject();
                item.addProperty("skuId", str(sku, "skuId"));
                item.addProperty("productId", str(p, "id"));
                item.addProperty("name", str(p, "name"));
                item.addProperty("coverImage", str(p, "coverImage"));
                item.addProperty("num", Math.max(1, intOf(a, "num")));
                item.addProperty("price", sku.get("sellPrice").getAsLong());
                item.addProperty("marketPrice", sku.get("marketPrice").getAsLong());
                if (intOf(item, "num") > intOf(sku, "stock")) d.lose.add(lose(item, intOf(sku, "stock")));
                else d.items.add(item);
            }
        } else {
            d.items = cart.orderItems(user);
            d.lose = cart.lose(user);
        }
        for (JsonElement e : d.items) d.goods += lineAmount(e.getAsJsonObject());
        if (!d.buyNow) {
            JsonObject view = cart.view(user);
            long total = Long.parseLong(str(view, "totalMoney"));
            long all = d.goods;
            for (JsonElement e : d.lose) all += e.getAsJsonObject().get("sellPrice").getAsLong() * Math.max(1, intOf(e.getAsJsonObject(), "num"));
            d.promotion = Math.max(0, all - total);
        }
        String couponNo = given(r.param("couponNo")) ? r.param("couponNo") : r.param("couponCode");
        if (given(couponNo)) {
            d.coupon = coupon(user, couponNo);
            if (d.coupon == null || !usable(d.coupon, d.goods - d.promotion)) {
                d.error = ShopServer.error(403011, "Kupon tidak bisa dipakai");
                return d;
            }
            d.couponAmount = Math.min(intOf(d.coupon, "value"), d.goods - d.promotion);
        }
        return d;
    }

    private static JsonObject lose(JsonObject item, int stock) {
        JsonObject o = new JsonObject();
        o.addProperty("productName", str(item, "name"));
        o.addProperty("coverImage", str(item, "coverImage"));
        o.addProperty("sellPrice", item.get("price").getAsLong());
        o.addProperty("num", intOf(item, "num"));
        o.addProperty("stockInfo", "Stok tinggal " + stock);
        return o;
    }

    private static long lineAmount(JsonObject item) {
        return item.get("price").getAsLong() * intOf(item, "num");
    }

    /** The goods by the way they are got: all of them either way (none is pick-up only here). */
    private JsonObject productGroup(Draft d) {
        JsonObject g = new JsonObject();
        JsonArray pickGroups = new JsonArray();
        pickGroups.add(goodsGroup("Ambil di titik jemput", d.items));
        g.add("chooseSelfPickProducts", pickGroups);
        g.add("chooseSelfPickFreightInfo", d.freightInfo(true));
        g.add("chooseSelfPickPayChannels", payChannels());
        g.addProperty("chooseSelfPickPaymentAmount", String.valueOf(d.payment(true)));
        g.add("chooseExpressProducts", goodsGroup("Diantar ke alamat", d.items));
        g.add("chooseExpressFreightInfo", d.freightInfo(false));
        g.add("chooseExpressPayChannels", payChannels());
        g.addProperty("chooseExpressPaymentAmount", String.valueOf(d.payment(false)));
        g.add("selfPickProducts", new JsonArray());
        g.addProperty("pickAndExpressProductAmount", String.valueOf(d.goods));
        g.addProperty("pickProductAmount", "0");
        return g;
    }

    private static JsonObject goodsGroup(String method, JsonArray items) {
        JsonObject g = new JsonObject();
        g.addProperty("deliveryMethod", method);
        JsonArray covers = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), c = new JsonObject();
            c.addProperty("id", str(item, "productId"));
            c.addProperty("productId", given(str(item, "skuId")) ? str(item, "skuId") : str(item, "comboId"));
            c.addProperty("productName", str(item, "name"));
            c.addProperty("coverImage", str(item, "coverImage"));
            c.addProperty("productNum", intOf(item, "num"));
            c.addProperty("salePrice", item.get("price").getAsLong());
            c.addProperty("gifts", "N");
            covers.add(c);
        }
        g.add("orderItems", covers);
        return g;
    }

    // ---- coupons ----

    /** The user's coupon with this id (users[].coupons), or null (also when the user has no such list). */
    private static JsonObject coupon(JsonObject user, String id) {
        return user.has("coupons") ? byId(user.getAsJsonArray("coupons"), id) : null;
    }

    /** Unused and not expired, and the order (after promotions) reaches its threshold. */
    private static boolean usable(JsonObject coupon, long total) {
        return "unused".equals(Coupons.stateOf(coupon, System.currentTimeMillis())) && total > 0 && total >= intOf(coupon, "useThreshold");
    }

    /** {couponList}: the user's unused coupons as the app's coupon rows, each usable or not on an order of total. */
    private static JsonObject couponDetail(JsonObject user, long total) {
        JsonArray list = new JsonArray();
        if (user.has("coupons")) {
            for (JsonElement e : user.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (!"unused".equals(Coupons.stateOf(c, System.currentTimeMillis()))) continue;
                JsonObject row = Coupons.row(c);
                row.addProperty("usable", usable(c, total));
                if (!usable(c, total)) row.addProperty("unusableReasonDetail", "Belanja " + rupiah(intOf(c, "useThreshold") - total) + " lagi");
                list.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.add("couponList", list);
        return o;
    }

    // ---- payment ----

    /** The pay channels (shop.json payChannels): groups of channels, each with its number (0 cash on delivery). */
    private JsonArray payChannels() {
        return state.getAsJsonArray("payChannels").deepCopy();
    }

    /**
     * GET order/app/pay/info ?orderNo (login) -> {choosePayType, otherPayType, orderExpireMillis}:
     * the order's online channels, and cash on delivery under "more", each {payType, payTypeStr,
     * channel}; the order must still wait for its payment (else 403012).
     */
    JsonObject payInfo(Request r) {
        JsonObject order = waitingOrder(r);
        if (order == null) return notPayable(r);
        JsonArray online = new JsonArray(), other = new JsonArray();
        for (JsonElement e : payChannels()) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subChannels")) {
                JsonObject sub = s.getAsJsonObject(), type = new JsonObject();
                type.addProperty("payType", String.valueOf(intOf(sub, "no")));
                type.addProperty("payTypeStr", str(sub, "channel"));
                type.addProperty("isCheck", false);
                type.addProperty("isOpen", false);
                type.add("channel", sub.deepCopy());
                (intOf(sub, "no") == 0 ? other : online).add(type);
            }
        }
        JsonObject d = new JsonObject();
        d.add("choosePayType", online);
        d.add("otherPayType", other);
        d.addProperty("orderExpireMillis", order.get("expiredTime").getAsLong() - System.currentTimeMillis());
        return ShopServer.ok(d);
    }

    /** GET order/app/v2/pay/info ?orderNo&paymentVersion (login) -> {payChannels, orderExpireMillis} of an order waiting for its payment. */
    JsonObject payMethods(Request r) {
        JsonObject order = waitingOrder(r);
        if (order == null) return notPayable(r);
        JsonObject d = new JsonObject();
        d.add("payChannels", payChannels());
        d.addProperty("orderExpireMillis", order.get("expiredTime").getAsLong() - System.currentTimeMillis());
        return ShopServer.ok(d);
    }

    /**
     * POST pay/paidOrder {type "cod" or "payerMax", externalId (the order), amount, detail
     * {paymentMethod, targetOrg}} (login) -> cash on delivery books the order (toSend, payType
     * "0"); an online channel answers the channel's page (extend.redirectUrl) and leaves the order
     * unpaid until the channel reports the payment (ShopServer.payByChannel). The amount must be
     * the order's (400030).
     */
    JsonObject paidOrder(Request r) {
        JsonObject order = waitingOrder(r);
        if (order == null) return notPayable(r);
        if (Catalog.parseInt(r.param("amount"), -1) != order.get("paymentAmount").getAsLong()) return ShopServer.error(400030, "Jumlah tidak sesuai");
        JsonObject d = new JsonObject();
        if ("cod".equals(r.param("type"))) {
            order.addProperty("payType", "0");
            order.addProperty("status", "toSend");
            order.remove("payChannel");
        } else {
            JsonObject detail = r.body.has("detail") ? r.body.getAsJsonObject("detail") : new JsonObject();
            JsonObject sub = null;
            for (JsonElement e : state.getAsJsonArray("payChannels")) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subChannels")) {
                    JsonObject c = s.getAsJsonObject();
                    if (intOf(c, "no") != 0 && str(c, "paymentMethod").equals(str(detail, "paymentMethod")) && str(c, "targetOrg").equals(str(detail, "targetOrg"))) sub = c;
                }
            }
            if (sub == null) return ShopServer.error(400031, "Metode pembayaran tidak dikenal");
            order.addProperty("payChannel", intOf(sub, "no"));
            JsonObject extend = new JsonObject();
            extend.addProperty("redirectUrl", server.baseUrl() + "pay/page/" + str(order, "orderNo"));
            d.add("extend", extend);
        }
        return ShopServer.ok(d);
    }

    /**
     * What the payment channel does once the user has paid: the order waiting for the channel
     * (an online payment started with pay/paidOrder) is paid. False when there is none.
     */
    static boolean payByChannel(JsonObject state, String orderNo) {
        JsonObject order = find(state, orderNo);
        if (order == null || !"unpaid".equals(str(order, "status")) || !order.has("payChannel")) return false;
        order.addProperty("payType", String.valueOf(intOf(order, "payChannel")));
        order.remove("payChannel");
        order.addProperty("status", "toSend");
        order.addProperty("payTime", System.currentTimeMillis());
        return true;
    }

    /**
     * POST order/app/v2/payOrder {orderSource, orderNo} (login) -> the order's payment for the
     * pay result page: status "SUCCESS" once paid or booked for cash on delivery, else "UNPAID"
     * (or "CLOSED"), orderId, externalId, logisticType, paymentAmount, payType, the pick-up
     * point leader's phone.
     */
    JsonObject payResult(Request r) {
        return withOrder(r, "orderNo", (user, order) -> {
            String status = str(order, "status");
            JsonObject d = new JsonObject();
            d.addProperty("status", "unpaid".equals(status) ? "UNPAID" : "cancelled".equals(status) ? "CLOSED" : "SUCCESS");
            d.addProperty("orderId", str(order, "orderId"));
            d.addProperty("externalId", str(order, "orderNo"));
            d.addProperty("logisticType", Catalog.parseInt(str(order, "logisticType"), 1));
            d.addProperty("paymentAmount", String.valueOf(order.get("paymentAmount").getAsLong()));
            d.addProperty("payType", Catalog.parseInt(str(order, "payType"), -1));
            JsonObject point = addresses.pickPoint(str(order, "pickPointId"));
            d.addProperty("foremanPhoneNumber", point == null ? "" : str(point, "foremanPhone"));
            return ShopServer.ok(d);
        });
    }

    /** GET order/app/order/getPayResult ?orderNo -> the pay result's texts: customer service's phone, the guidelines and their leader keyword (shop.json payResult). */
    JsonObject payResultTexts(Request r) {
        JsonObject d = state.getAsJsonObject("payResult").deepCopy();
        d.addProperty("customerServicePhoneNumber", str(state.getAsJsonObject("config"), "customerServicePhone"));
        return ShopServer.ok(d);
    }

    /**
     * GET coupon/invite/popupAfterOrder (login) -> the invite popup after an order (state
     * invitePopup: titles, logo, rewardSkuIds as its gift products) for a user with an order;
     * 404006 when there is none.
     */
    JsonObject invitePopup(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject popup = state.getAsJsonObject("invitePopup");
        if (popup == null || !user.has("orders") || user.getAsJsonArray("orders").size() == 0) return ShopServer.error(404006, "Tidak ada");
        JsonObject d = popup.deepCopy();
        JsonArray rewards = new JsonArray();
        if (d.has("rewardSkuIds")) {
            for (JsonElement id : d.remove("rewardSkuIds").getAsJsonArray()) {
                JsonObject p = catalog.productOf(id.getAsString()), sku = catalog.sku(id.getAsString());
                if (p == null || sku == null) continue;
                JsonObject product = new JsonObject(), reward = new JsonObject();
                product.addProperty("productName", str(p, "name"));
                product.addProperty("marketPrice", String.valueOf(sku.get("marketPrice").getAsLong()));
                product.addProperty("coverImage", str(p, "coverImage"));
                reward.add("product", product);
                rewards.add(reward);
            }
        }
        d.add("extraRewardList", rewards);
        return ShopServer.ok(d);
    }

    /**
     * POST index/index/Layout/queryRecommend {shopId, logisticType} -> {field03 and columnName (the
     * title), productListDTOs}: products in stock that the user has not ordered yet, best sellers first
     * (all of them when there is no user).
     */
    JsonObject recommend(Request r) {
        JsonObject user = server.user(r);
        List<String> ordered = new ArrayList<>();
        if (user != null && user.has("orders")) {
            for (JsonElement o : user.getAsJsonArray("orders")) {
                for (JsonElement i : o.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject p = catalog.productOf(str(i.getAsJsonObject(), "skuId"));
                    if (p != null) ordered.add(str(p, "id"));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : catalog.products()) if (Catalog.stock(p) > 0 && !ordered.contains(str(p, "id"))) list.add(p);
        list.sort((a, b) -> Integer.compare(intOf(b, "sold"), intOf(a, "sold")));
        JsonObject d = new JsonObject();
        d.addProperty("field03", "Rekomendasi");
        d.addProperty("columnName", "Rekomendasi");
        d.add("productListDTOs", catalog.dtos(list.subList(0, Math.min(6, list.size()))));
        return ShopServer.ok(d);
    }

    /** POST index/index/Layout/queryPromotionPopup {apiVersion} -> the promotion popup (state promotionPopup); 404006 when there is none. */
    JsonObject promotionPopup(Request r) {
        JsonElement popup = state.get("promotionPopup");
        return popup == null || popup.isJsonNull() ? ShopServer.error(404006, "Tidak ada") : ShopServer.ok(popup.deepCopy());
    }

    // ---- the order lists and details ----

    /** An order as the app reads it (OrderInfo): its code, amounts, times, lines, pick-up point and latest after-sale. */
    private JsonObject view(JsonObject order) {
        long now = System.currentTimeMillis();
        String status = str(order, "status");
        JsonObject o = new JsonObject();
        for (String key : new String[]{"orderId", "orderNo", "orderType", "logisticType", "pickPointId", "payType", "receiverName", "receiverPhone"}) {
            o.addProperty(key, str(order, key));
        }
        o.addProperty("id", str(order, "orderId"));
        o.addProperty("orderStatus", code(order));
        o.addProperty("receiverAddress", str(order, "receiverAddress"));
        o.addProperty("receiverStreet", "");
        o.addProperty("showAddr", str(order, "receiverAddress"));
        for (String key : new String[]{"productAmount", "discountAmount", "paymentAmount", "couponAmount"}) {
            o.addProperty(key, String.valueOf(order.get(key).getAsLong()));
        }
        long freight = order.get("freightAmount").getAsLong();
        o.addProperty("freightFee", String.valueOf(freight));
        o.addProperty("freightFeeConvert", String.valueOf(freight));
        o.addProperty("isFreight", freight > 0 ? "1" : "0");
        JsonObject f = state.getAsJsonObject("freight");
        o.addProperty("feeRule", "Ongkir " + rupiah(intOf(f, "fee")) + ", gratis untuk belanja min. " + rupiah(intOf(f, "freeAmount")));
        o.addProperty("chargeFee", "0");
        o.addProperty("postTime", order.get("postTime").getAsLong());
        o.addProperty("expiredTime", order.get("expiredTime").getAsLong());
        o.addProperty("nowTime", now);
        o.addProperty("surplusPayTime", "unpaid".equals(status) ? Math.max(0, order.get("expiredTime").getAsLong() - now) : 0);
        o.addProperty("paymentTime", time(order, "payTime"));
        if (order.has("successTime")) o.addProperty("successTime", String.valueOf(time(order, "successTime")));
        long start = time(order, "deliveryStartTime"), end = time(order, "deliveryEndTime");
        o.addProperty("deliveryStartTime", String.valueOf(start));
        o.addProperty("deliveryEndTime", String.valueOf(end));
        o.addProperty("stopTime", start);
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(start));
        String hours = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start)) + "-" + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(end));
        o.addProperty("deliveryDateWriting", day);
        o.addProperty("deliveryTimeWriting", day + " " + hours);
        o.addProperty("deliveryWriting", ("1".equals(str(order, "logisticType")) ? "Ambil " : "Diantar ") + day + " " + hours);
        o.addProperty("expire", "completed".equals(status) && !order.get("reviewed").getAsBoolean() ? "1" : "2");
        o.addProperty("isComment", order.get("reviewed").getAsBoolean() ? "0" : "1");
        o.addProperty("waitDeliveryNum", "toSend".equals(status) || "delivering".equals(status) ? 1 : 0);
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject(), v = new JsonObject();
            String itemId = itemId(order, index++);
            v.addProperty("id", itemId);
            v.addProperty("picPath", str(item, "coverImage"));
            v.addProperty("productId", str(item, "productId"));
            v.addProperty("productName", str(item, "name"));
            v.addProperty("productNum", String.valueOf(intOf(item, "num")));
            v.addProperty("sellPrice", item.get("price").getAsLong());
            v.addProperty("productAmount", lineAmount(item));
            v.addProperty("promotionAmount", lineAmount(item));
            v.addProperty("gift", "N");
            JsonObject refund = refundOf(order, itemId);
            if (refund != null) {
                v.addProperty("refundStatus", intOf(refund, "state"));
                v.addProperty("isRefund", intOf(refund, "state") != 60);
            }
            items.add(v);
        }
        o.add("orderItemList", items);
        JsonObject review = Reviews.orderComment(order);
        if (review != null) o.add("orderComment", review);
        JsonObject point = addresses.pickPoint(str(order, "pickPointId"));
        if (point != null) {
            JsonObject pick = new JsonObject();
            pick.addProperty("shopName", str(point, "pickName"));
            pick.addProperty("shopAddress", str(point, "pickAddr"));
            pick.addProperty("phone", str(point, "foremanPhone"));
            pick.addProperty("latitude", point.get("latitude").getAsDouble());
            pick.addProperty("longitude", point.get("longitude").getAsDouble());
            o.add("pickInfo", pick);
        }
        JsonArray refunds = order.getAsJsonArray("refunds");
        if (refunds.size() > 0) {
            JsonObject last = refunds.get(refunds.size() - 1).getAsJsonObject(), vo = new JsonObject();
            vo.addProperty("refundId", str(last, "refundId"));
            vo.addProperty("applyAmountConvert", String.valueOf(last.get("amount").getAsLong()));
            vo.addProperty("chargeFee", "0");
            vo.addProperty("refundStatus", intOf(last, "state"));
            JsonArray lines = new JsonArray();
            for (JsonElement e : last.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject(), l = new JsonObject();
                l.addProperty("orderItemId", str(i, "itemId"));
                l.addProperty("refundQuantity", intOf(i, "num"));
                l.addProperty("realRefundAmount", String.valueOf(i.get("amount").getAsLong()));
                lines.add(l);
            }
            vo.add("refundItems", lines);
            o.add("refundOrderVo", vo);
        }
        return o;
    }

    /** The app's status code: 10 unpaid, 20 to send, 30 on its way, 40 completed, 70 closed. */
    private static String code(JsonObject order) {
        switch (str(order, "status")) {
            case "unpaid": return "10";
            case "toSend": return "20";
            case "delivering": return "30";
            case "completed": return "40";
            default: return "70";
        }
    }

    private static long time(JsonObject order, String key) {
        return order.has(key) ? order.get(key).getAsLong() : 0;
    }

    /**
     * GET order/app/getOrderInfo ?orderId (login) -> the order (OrderInfo). An unpaid order past
     * its payment time closes first.
     */
    JsonObject detail(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            closeIfExpired(order);
            return ShopServer.ok(view(order));
        });
    }

    /**
     * GET order/app/queryOrderListInfo ?orderType ("" all, WAIT_PAY, WAIT_ORDER to send, COMPLETE
     * delivered (on its way to be received, or received: the list that offers their after-sales),
     * CLOSED, and the review centre's NO_COMMENT / COMMENT: completed and not yet / already
     * reviewed), pageNumber, pageSize (login) -> {list, total}: newest first.
     */
    JsonObject list(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<JsonObject> found = ordersOf(user, r.param("orderType"));
        JsonArray list = new JsonArray();
        for (JsonObject o : Catalog.page(found, r)) list.add(view(o));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", found.size());
        return ShopServer.ok(d);
    }

    /** GET order/app/queryOrderNumber (login) -> how many of the user's orders each list holds: {ALL, WAIT_PAY, WAIT_ORDER, COMPLETE, CLOSED}. */
    JsonObject count(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject d = new JsonObject();
        for (String type : new String[]{"", "WAIT_PAY", "WAIT_ORDER", "COMPLETE", "CLOSED"}) {
            d.addProperty(type.isEmpty() ? "ALL" : type, ordersOf(user, type).size());
        }
        return ShopServer.ok(d);
    }

    /** The user's orders of a list type, newest first (unpaid orders past their time close first). */
    private static List<JsonObject> ordersOf(JsonObject user, String type) {
        List<JsonObject> found = new ArrayList<>();
        if (!user.has("orders")) return found;
        for (JsonElement e : user.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            closeIfExpired(o);
            String status = str(o, "status");
            boolean in;
            switch (given(type) ? type : "") {
                case "WAIT_PAY": in = "unpaid".equals(status); break;
                case "WAIT_ORDER": in = "toSend".equals(status); break;
                case "COMPLETE": in = "delivering".equals(status) || "completed".equals(status); break;
                case "CLOSED": in = "cancelled".equals(status); break;
                case "NO_COMMENT": in = "completed".equals(status) && !Reviews.reviewed(o); break;
                case "COMMENT": in = "completed".equals(status) && Reviews.reviewed(o); break;
                default: in = true;
            }
            if (in) found.add(o);
        }
        found.sort((a, b) -> Long.compare(b.get("postTime").getAsLong(), a.get("postTime").getAsLong()));
        return found;
    }

    /** An unpaid order whose payment time is over is closed. */
    private static void closeIfExpired(JsonObject order) {
        if ("unpaid".equals(str(order, "status")) && System.currentTimeMillis() >= order.get("expiredTime").getAsLong()) {
            order.addProperty("status", "cancelled");
            order.addProperty("cancelTime", order.get("expiredTime").getAsLong());
        }
    }

    /** GET order/app/order/getCancelReasons -> the reasons an order may be cancelled for (shop.json cancelReasons: name, type 2 the one typed in). */
    JsonObject cancelReasons(Request r) {
        return ShopServer.ok(state.getAsJsonArray("cancelReasons").deepCopy());
    }

    /**
     * POST order/app/cancleOrder {orderId, cancelList [{type, name}]} (login) -> cancels the
     * order while it is unpaid or waiting to be sent (a pick-up order only until its pick-up
     * window starts); on its way, completed or closed it can't be: 403020. The stock and a coupon
     * taken come back; a paid order is refunded at once.
     */
    JsonObject cancel(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            closeIfExpired(order);
            String status = str(order, "status");
            long now = System.currentTimeMillis();
            boolean pickStarted = "1".equals(str(order, "logisticType")) && now >= time(order, "deliveryStartTime");
            if (!"unpaid".equals(status) && !("toSend".equals(status) && !pickStarted)) {
                return ShopServer.error(403020, "Pesanan ini tidak bisa dibatalkan");
            }
            order.addProperty("status", "cancelled");
            order.addProperty("cancelTime", now);
            order.remove("payChannel");
            order.add("cancelReasons", r.body.has("cancelList") ? r.body.get("cancelList").deepCopy() : new JsonArray());
            changeStock(order.getAsJsonArray("items"), 1);
            JsonObject coupon = coupon(user, str(order, "couponNo"));
            if (coupon != null) coupon.addProperty("state", "unused");
            if ("toSend".equals(status) && !"0".equals(str(order, "payType"))) {
                JsonObject refund = newRefund(order, order.getAsJsonArray("items").size(), "20", "Pesanan dibatalkan", now);
                refund.addProperty("amount", order.get("paymentAmount").getAsLong());
                refund.addProperty("state", 50);
                refund.addProperty("doneTime", now);
            }
            return ShopServer.ok(JsonNull.INSTANCE);
        });
    }

    /**
     * GET order/app/getLogisticsDetail ?orderId (login) -> the order with its parcels
     * (orderTrack.trackDetails: express, trackNo, trackHistory [{state 100 to send, 200 sent,
     * 300 to receive, 400 received, stateDesc, trackTime}]) as far as its status has gone.
     */
    JsonObject logistics(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            JsonObject o = view(order);
            String status = str(order, "status");
            JsonArray history = new JsonArray();
            if (order.has("payTime") || "0".equals(str(order, "payType"))) {
                history.add(track(100, "Pesanan sedang disiapkan", time(order, order.has("payTime") ? "payTime" : "postTime")));
            }
            if ("delivering".equals(status) || "completed".equals(status)) {
                history.add(track(200, "Pesanan dikirim dari toko", time(order, "deliverTime")));
                history.add(track(300, "1".equals(str(order, "logisticType")) ? "Pesanan tiba di titik jemput" : "Pesanan dalam perjalanan", time(order, "deliverTime")));
            }
            if ("completed".equals(status)) history.add(track(400, "Pesanan diterima", time(order, "successTime")));
            JsonObject parcel = new JsonObject();
            boolean pick = "1".equals(str(order, "logisticType"));
            parcel.addProperty("express", pick ? "" : "Kurir Toko");
            parcel.addProperty("trackNo", pick ? "" : "TRK" + str(order, "orderNo"));
            parcel.add("trackHistory", history);
            JsonArray parcels = new JsonArray();
            if (!"unpaid".equals(status) && !"cancelled".equals(status)) parcels.add(parcel);
            JsonObject orderTrack = new JsonObject();
            orderTrack.add("trackDetails", parcels);
            o.add("orderTrack", orderTrack);
            return ShopServer.ok(o);
        });
    }

    private static JsonObject track(int state, String desc, long time) {
        JsonObject t = new JsonObject();
        t.addProperty("state", state);
        t.addProperty("stateDesc", desc);
        t.addProperty("trackTime", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(time)));
        return t;
    }

    /**
     * GET order/app/v1/selectDeliveryTime ?shopId -> {storeDeliveryTimes: [{dateText,
     * storeDeliveryTimes [{startTime, endTime, timeText, remark, check}]}]}: today's slots still
     * ahead and tomorrow's, two hours each within the shop's hours (selfPickStart-selfPickEnd);
     * the first is the fastest.
     */
    JsonObject deliveryTimes(Request r) {
        JsonObject d = new JsonObject();
        d.add("storeDeliveryTimes", slots(r.param("shopId"), System.currentTimeMillis()));
        return ShopServer.ok(d);
    }

    private JsonArray slots(String shopId, long now) {
        JsonObject shop = null;
        for (JsonElement s : state.getAsJsonArray("shops")) {
            if (str(s.getAsJsonObject(), "shopId").equals(shopId)) shop = s.getAsJsonObject();
        }
        if (shop == null) shop = state.getAsJsonArray("shops").get(0).getAsJsonObject();
        int open = minutes(str(shop, "selfPickStart")), close = minutes(str(shop, "selfPickEnd"));
        JsonArray days = new JsonArray();
        boolean first = true;
        for (int day = 0; day < 2; day++) {
            long midnight = Catalog.midnight(now) + day * 86_400_000L;
            JsonArray slots = new JsonArray();
            for (int m = open; m + 120 <= close; m += 120) {
                long start = midnight + m * 60_000L;
                if (start <= now) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("startTime", String.valueOf(start));
                slot.addProperty("endTime", String.valueOf(start + 120 * 60_000L));
                slot.addProperty("timeText", String.format(Locale.US, "%02d:%02d-%02d:%02d", m / 60, m % 60, (m + 120) / 60, (m + 120) % 60));
                slot.addProperty("remark", first ? "Tercepat" : "");
                slot.addProperty("check", false);
                first = false;
                slots.add(slot);
            }
            if (slots.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("dateText", day == 0 ? "Hari ini" : "Besok");
            o.add("storeDeliveryTimes", slots);
            days.add(o);
        }
        return days;
    }

    /**
     * POST order/app/updateReserveTime {orderId, deliveryStartTime, deliveryEndTime} (login) -> the
     * order's delivery window is moved to one of its shop's slots, while the order is unpaid or
     * waiting to be sent (else 403021); a window that is no slot: 400022.
     */
    JsonObject updateReserveTime(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            String status = str(order, "status");
            if (!"unpaid".equals(status) && !"toSend".equals(status)) return ShopServer.error(403021, "Waktu pengiriman tidak bisa diubah");
            for (JsonElement day : slots(str(order, "shopId"), System.currentTimeMillis())) {
                for (JsonElement s : day.getAsJsonObject().getAsJsonArray("storeDeliveryTimes")) {
                    JsonObject slot = s.getAsJsonObject();
                    if (str(slot, "startTime").equals(r.param("deliveryStartTime")) && str(slot, "endTime").equals(r.param("deliveryEndTime"))) {
                        order.addProperty("deliveryStartTime", Long.parseLong(str(slot, "startTime")));
                        order.addProperty("deliveryEndTime", Long.parseLong(str(slot, "endTime")));
                        return ShopServer.ok(JsonNull.INSTANCE);
                    }
                }
            }
            return ShopServer.error(400022, "Waktu pengiriman tidak tersedia");
        });
    }

    /** GET store/pickPoint/colonel ?pickPointId -> {foremanPhoneNum}: the pick-up point leader's phone. */
    JsonObject colonel(Request r) {
        JsonObject point = addresses.pickPoint(r.param("pickPointId"));
        if (point == null) return ShopServer.error(404001, "Titik jemput tidak ditemukan");
        JsonObject d = new JsonObject();
        d.addProperty("foremanPhoneNum", str(point, "foremanPhone"));
        return ShopServer.ok(d);
    }

    /**
     * POST order/app/payOrder {orderNo, totalFee, payType} (login) -> a payment through payType,
     * which must be one of the shop's channels (by its code) for an order waiting for its payment:
     * like pay/paidOrder, the order then waits for the channel. Other channels: 400031.
     */
    JsonObject createPayment(Request r) {
        JsonObject order = waitingOrder(r);
        if (order == null) return notPayable(r);
        for (JsonElement e : state.getAsJsonArray("payChannels")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subChannels")) {
                JsonObject c = s.getAsJsonObject();
                if (intOf(c, "no") != 0 && str(c, "channel").equals(r.param("payType"))) {
                    order.addProperty("payChannel", intOf(c, "no"));
                    return ShopServer.ok(JsonNull.INSTANCE);
                }
            }
        }
        return ShopServer.error(400031, "Metode pembayaran tidak dikenal");
    }

    /**
     * POST order/app/comment/add {orderId, deliveryStar, qualityStar, descriptionStar, message}
     * (login) -> the completed order's review (its stars): the order is marked reviewed; an order
     * not completed or already reviewed: 403022.
     */
    JsonObject comment(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            if (!"completed".equals(str(order, "status")) || order.get("reviewed").getAsBoolean()) return ShopServer.error(403022, "Pesanan tidak bisa diulas");
            JsonObject review = new JsonObject();
            for (String key : new String[]{"deliveryStar", "qualityStar", "descriptionStar"}) review.addProperty(key, Catalog.parseInt(r.param(key), 0));
            review.addProperty("message", r.param("message") == null ? "" : r.param("message"));
            order.add("review", review);
            order.addProperty("reviewed", true);
            return ShopServer.ok(JsonNull.INSTANCE);
        });
    }

    // ---- the orders of a pick-up point's leader (users[].leaderOf: the pick-up point) ----

    /** The orders placed at the pick-up point the user leads, all users', newest first: [order, its buyer]. */
    List<JsonObject[]> ledOrders(JsonObject leader) {
        List<JsonObject[]> found = new ArrayList<>();
        if (leader == null || !given(str(leader, "leaderOf"))) return found;
        for (JsonElement u : state.getAsJsonArray("users")) {
            for (JsonObject o : ordersOf(u.getAsJsonObject(), "")) {
                if (str(o, "pickPointId").equals(str(leader, "leaderOf"))) found.add(new JsonObject[]{o, u.getAsJsonObject()});
            }
        }
        found.sort((a, b) -> Long.compare(b[0].get("postTime").getAsLong(), a[0].get("postTime").getAsLong()));
        return found;
    }

    /** The led order's code: 0 to confirm (paid, not sent), 21 on its way, 40 completed, 70 closed; unpaid ones are left out (-1). */
    static int ledCode(JsonObject order) {
        switch (str(order, "status")) {
            case "toSend": return 0;
            case "delivering": return 21;
            case "completed": return 40;
            case "cancelled": return 70;
            default: return -1;
        }
    }

    /**
     * GET order/app/foreman/queryOrderList ?orderStatus (absent: all), buyerId, pageNumber,
     * pageSize (login) -> {records}: the led pick-up point's orders.
     */
    JsonObject ledList(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject[] ob : ledOrders(user)) {
            int c = ledCode(ob[0]);
            if (c < 0 || (given(r.param("orderStatus")) && Catalog.parseInt(r.param("orderStatus"), -2) != c)) continue;
            if (given(r.param("buyerId")) && !r.param("buyerId").equals(str(ob[1], "userId"))) continue;
            found.add(ob);
        }
        JsonArray records = new JsonArray();
        for (JsonObject[] ob : Catalog.page(found, r)) {
            JsonObject o = ob[0], rec = new JsonObject();
            rec.addProperty("id", str(o, "orderId"));
            rec.addProperty("orderNo", str(o, "orderNo"));
            rec.addProperty("buyerId", str(ob[1], "userId"));
            rec.addProperty("buyerPhone", str(ob[1], "phone"));
            rec.addProperty("orderStatus", ledCode(o));
            rec.addProperty("postTime", o.get("postTime").getAsLong());
            rec.addProperty("paymentAmountConvert", String.valueOf(o.get("paymentAmount").getAsLong()));
            int n = 0;
            for (JsonElement i : o.getAsJsonArray("items")) n += intOf(i.getAsJsonObject(), "num");
            rec.addProperty("productNum", n);
            records.add(rec);
        }
        JsonObject answer = ShopServer.ok(JsonNull.INSTANCE);
        answer.add("records", records);
        return answer;
    }

    /** GET order/app/foreman/finishDelivery ?orderNo (login) -> the led order, on its way, is handed over: completed. Else 403023. */
    JsonObject ledFinish(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        for (JsonObject[] ob : ledOrders(user)) {
            JsonObject o = ob[0];
            if (!str(o, "orderNo").equals(r.param("orderNo"))) continue;
            if (!"delivering".equals(str(o, "status"))) return ShopServer.error(403023, "Pesanan belum bisa diserahkan");
            o.addProperty("status", "completed");
            o.addProperty("successTime", System.currentTimeMillis());
            return ShopServer.ok(JsonNull.INSTANCE);
        }
        return ShopServer.error(404005, "Pesanan tidak ditemukan");
    }

    /** GET order/app/foreman/queryOrderDetail ?orderNo (login) -> the led order in full (GroupOrderDetail). */
    JsonObject ledDetail(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        for (JsonObject[] ob : ledOrders(user)) {
            JsonObject o = ob[0];
            if (!str(o, "orderNo").equals(r.param("orderNo"))) continue;
            JsonObject v = view(o), d = new JsonObject();
            d.addProperty("orderNo", str(o, "orderNo"));
            d.addProperty("orderStatus", ledCode(o));
            d.addProperty("postTime", o.get("postTime").getAsLong());
            d.addProperty("receiverPhone", str(ob[1], "phone"));
            d.add("deliveryStartTime", v.get("deliveryStartTime"));
            d.add("deliveryEndTime", v.get("deliveryEndTime"));
            d.addProperty("productAmountConvert", str(v, "productAmount"));
            d.addProperty("discountAmountConvert", str(v, "discountAmount"));
            d.addProperty("freightFeeConvert", str(v, "freightFee"));
            d.addProperty("paymentAmountConvert", str(v, "paymentAmount"));
            d.addProperty("feeRule", str(v, "feeRule"));
            JsonArray items = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("orderItemList")) {
                JsonObject i = e.getAsJsonObject(), item = new JsonObject();
                item.addProperty("productName", str(i, "productName"));
                item.addProperty("promotionAmountConvert", str(i, "promotionAmount"));
                item.addProperty("productNum", Catalog.parseInt(str(i, "productNum"), 0));
                item.addProperty("picPath", str(i, "picPath"));
                items.add(item);
            }
            d.add("orderItemList", items);
            return ShopServer.ok(d);
        }
        return ShopServer.error(404005, "Pesanan tidak ditemukan");
    }

    // ---- after-sales ----

    /** The id of the order's line at index. */
    private static String itemId(JsonObject order, int index) {
        return str(order, "orderId") + "-" + (index + 1);
    }

    /** The order's line with this id and its index, or null. */
    private static JsonObject item(JsonObject order, String itemId) {
        JsonArray items = order.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) if (itemId(order, i).equals(itemId)) return items.get(i).getAsJsonObject();
        return null;
    }

    /** The after-sale (not withdrawn) that holds this line of the order, or null. */
    private static JsonObject refundOf(JsonObject order, String itemId) {
        for (JsonElement e : order.getAsJsonArray("refunds")) {
            JsonObject refund = e.getAsJsonObject();
            if (intOf(refund, "state") == 60) continue;
            for (JsonElement i : refund.getAsJsonArray("items")) if (str(i.getAsJsonObject(), "itemId").equals(itemId)) return refund;
        }
        return null;
    }

    /** A new after-sale of the order's first count lines, all of each (its amount and state left to the caller). */
    private JsonObject newRefund(JsonObject order, int count, String refundType, String reason, long now) {
        int seq = state.has("nextRefundSeq") ? state.get("nextRefundSeq").getAsInt() : 1;
        state.addProperty("nextRefundSeq", seq + 1);
        JsonObject refund = new JsonObject();
        refund.addProperty("refundId", "RF" + String.format(Locale.US, "%05d", seq));
        JsonArray items = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject line = order.getAsJsonArray("items").get(i).getAsJsonObject(), ri = new JsonObject();
            ri.addProperty("itemId", itemId(order, i));
            ri.addProperty("num", intOf(line, "num"));
            ri.addProperty("amount", lineAmount(line));
            items.add(ri);
        }
        refund.add("items", items);
        refund.addProperty("refundType", refundType);
        refund.addProperty("reason", reason);
        refund.addProperty("remark", "");
        refund.add("pics", new JsonArray());
        refund.addProperty("applyTime", now);
        order.getAsJsonArray("refunds").add(refund);
        return refund;
    }

    /** GET order/app/orderRefund/reason ?refundType (10 refund, 20 return and refund) -> [{recordNo, recordInfo}] (shop.json refundReasons). */
    JsonObject refundReasons(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("refundReasons")) {
            JsonObject reason = e.getAsJsonObject();
            if (!given(r.param("refundType")) || reason.getAsJsonArray("refundTypes").contains(new JsonPrimitive(r.param("refundType")))) {
                JsonObject o = new JsonObject();
                o.addProperty("recordNo", str(reason, "recordNo"));
                o.addProperty("recordInfo", str(reason, "recordInfo"));
                out.add(o);
            }
        }
        return ShopServer.ok(out);
    }

    /**
     * GET order/app/orderRefund/queryRefundItem ?orderId, orderItemId (its lines' ids, comma
     * separated) (login) -> {orderItemVos}: those lines of the order as the refund page shows
     * them.
     */
    JsonObject refundItems(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            JsonArray vos = new JsonArray();
            for (String id : (r.param("orderItemId") == null ? "" : r.param("orderItemId")).split(",")) {
                JsonObject line = item(order, id.trim());
                if (line == null) continue;
                JsonObject vo = new JsonObject();
                vo.addProperty("id", id.trim());
                vo.addProperty("productName", str(line, "name"));
                vo.addProperty("promotionAmountConvert", rupiah(lineAmount(line)));
                vo.addProperty("productNum", intOf(line, "num"));
                vo.addProperty("picPath", str(line, "coverImage"));
                vo.addProperty("gift", "N");
                vos.add(vo);
            }
            JsonObject d = new JsonObject();
            d.add("orderItemVos", vos);
            return ShopServer.ok(d);
        });
    }

    /**
     * POST order/app/orderRefund/add (RefundInfoRequest: orderId, orderItemIds, refundType,
     * refundReason, refundRemark, refundPics) (login) -> {refundId}: an after-sale of those lines,
     * waiting for review (10), for their amounts (the amount asked can't be more). Only a paid
     * order (not unpaid, not closed) and lines without an after-sale: 403024; no such line: 400023.
     */
    JsonObject addRefund(Request r) {
        return withOrder(r, "orderId", (user, order) -> {
            String status = str(order, "status");
            if ("unpaid".equals(status) || "cancelled".equals(status)) return ShopServer.error(403024, "Pesanan ini tidak bisa diajukan");
            List<String> ids = new ArrayList<>();
            for (String id : (r.param("orderItemIds") == null ? "" : r.param("orderItemIds")).split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
            if (ids.isEmpty()) return ShopServer.error(400023, "Pilih barang dulu");
            long amount = 0;
            JsonArray items = new JsonArray();
            for (String id : ids) {
                JsonObject line = item(order, id);
                if (line == null) return ShopServer.error(400023, "Barang tidak ditemukan");
                if (refundOf(order, id) != null) return ShopServer.error(403024, "Barang ini sudah diajukan");
                JsonObject ri = new JsonObject();
                ri.addProperty("itemId", id);
                ri.addProperty("num", intOf(line, "num"));
                ri.addProperty("amount", lineAmount(line));
                items.add(ri);
                amount += lineAmount(line);
            }
            long asked = Catalog.parseInt(r.param("refundAmount"), (int) amount);
            JsonObject refund = newRefund(order, 0, given(r.param("refundType")) ? r.param("refundType") : "10", "", System.currentTimeMillis());
            refund.add("items", items);
            refund.addProperty("amount", Math.min(asked, amount));
            refund.addProperty("reason", r.param("refundReason") == null ? "" : r.param("refundReason"));
            refund.addProperty("remark", r.param("refundRemark") == null ? "" : r.param("refundRemark"));
            JsonArray pics = new JsonArray();
            for (String p : (r.param("refundPics") == null ? "" : r.param("refundPics")).split(",")) if (!p.trim().isEmpty()) pics.add(p.trim());
            refund.add("pics", pics);
            refund.addProperty("state", 10);
            JsonObject d = new JsonObject();
            d.addProperty("refundId", str(refund, "refundId"));
            return ShopServer.ok(d);
        });
    }

    /** The user's after-sale with this id and its order: [order, refund], or null. */
    private static JsonObject[] refund(JsonObject user, String refundId) {
        if (user == null || !user.has("orders")) return null;
        for (JsonElement o : user.getAsJsonArray("orders")) {
            for (JsonElement e : o.getAsJsonObject().getAsJsonArray("refunds")) {
                if (str(e.getAsJsonObject(), "refundId").equals(refundId)) return new JsonObject[]{o.getAsJsonObject(), e.getAsJsonObject()};
            }
        }
        return null;
    }

    /** POST order/app/orderRefund/cancel {refundId} (login) -> the after-sale is withdrawn (60) while it waits for review (10); else 403025. */
    JsonObject cancelRefund(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject[] found = refund(user, r.param("refundId"));
        if (found == null) return ShopServer.error(404007, "Pengajuan tidak ditemukan");
        if (intOf(found[1], "state") != 10) return ShopServer.error(403025, "Pengajuan ini tidak bisa dibatalkan");
        found[1].addProperty("state", 60);
        found[1].addProperty("doneTime", System.currentTimeMillis());
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /**
     * GET order/app/orderRefund/queryRefundInfo ?refundId (login) -> the after-sale
     * (QueryRefundInfoResult): its first line's product, amounts, reason, pictures, state and the
     * time line of its states, latest first.
     */
    JsonObject refundInfo(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject[] found = refund(user, r.param("refundId"));
        if (found == null) return ShopServer.error(404007, "Pengajuan tidak ditemukan");
        JsonObject order = found[0], refund = found[1];
        JsonObject first = refund.getAsJsonArray("items").get(0).getAsJsonObject();
        JsonObject line = item(order, str(first, "itemId"));
        JsonObject product = new JsonObject();
        product.addProperty("productName", str(line, "name"));
        product.addProperty("productSalePrice", String.valueOf(line.get("price").getAsLong()));
        product.addProperty("coverImage", str(line, "coverImage"));
        product.addProperty("purchaseQuantity", String.valueOf(intOf(line, "num")));
        int quantity = 0;
        for (JsonElement e : refund.getAsJsonArray("items")) quantity += intOf(e.getAsJsonObject(), "num");
        int state = intOf(refund, "state");
        JsonArray tree = new JsonArray();
        if (refund.has("doneTime")) tree.add(step(state == 60 ? "Pengajuan dibatalkan" : state == 50 ? "Dana dikembalikan" : "Pengajuan ditolak", refund.get("doneTime").getAsLong()));
        tree.add(step("Pengajuan dikirim, menunggu ditinjau", refund.get("applyTime").getAsLong()));
        JsonObject d = new JsonObject();
        d.addProperty("id", str(refund, "refundId"));
        d.add("refundProductVo", product);
        d.addProperty("refundReasonValue", reasonText(str(refund, "reason")));
        d.addProperty("complainDetail", str(refund, "remark"));
        d.add("timeTrees", tree);
        d.addProperty("applyAmount", String.valueOf(refund.get("amount").getAsLong()));
        d.addProperty("refundStatus", state);
        d.addProperty("refundQuantity", String.valueOf(quantity));
        d.add("complainAlbumList", refund.get("pics").deepCopy());
        d.addProperty("rejectReason", str(refund, "rejectReason"));
        d.addProperty("refundType", str(refund, "refundType"));
        d.addProperty("confirmAmount", String.valueOf(state == 50 ? refund.get("amount").getAsLong() * 100 : 0));
        return ShopServer.ok(d);
    }

    private static JsonObject step(String desc, long time) {
        JsonObject s = new JsonObject();
        s.addProperty("statusDesc", desc);
        s.addProperty("handTime", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(time)));
        return s;
    }

    /** The reason's text (shop.json refundReasons) for its code, else the reason as given. */
    private String reasonText(String reason) {
        for (JsonElement e : state.getAsJsonArray("refundReasons")) {
            if (str(e.getAsJsonObject(), "recordNo").equals(reason)) return str(e.getAsJsonObject(), "recordInfo");
        }
        return reason;
    }

    // ---- reading and writing the state ----

    /** The logged-in user's order that the request names (param key) handed to work; else 401, or 404005 for no such order. */
    private JsonObject withOrder(Request r, String key, BiFunction<JsonObject, JsonObject, JsonObject> work) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        JsonObject order = order(user, r.param(key));
        if (order == null) return ShopServer.error(404005, "Pesanan tidak ditemukan");
        return work.apply(user, order);
    }

    /** The user's order (by orderId or orderNo, the same here), or null. */
    private static JsonObject order(JsonObject user, String id) {
        if (user == null || id == null || !user.has("orders")) return null;
        for (JsonElement e : user.getAsJsonArray("orders")) {
            if (id.equals(str(e.getAsJsonObject(), "orderId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Any user's order with this number, or null. */
    static JsonObject find(JsonObject state, String orderNo) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            JsonObject o = order(u.getAsJsonObject(), orderNo);
            if (o != null) return o;
        }
        return null;
    }

    /** The user's order named by orderNo (or externalId) that still waits for its payment, or null. */
    private JsonObject waitingOrder(Request r) {
        JsonObject order = order(server.user(r), given(r.param("orderNo")) ? r.param("orderNo") : r.param("externalId"));
        if (order == null || !"unpaid".equals(str(order, "status"))) return null;
        if (System.currentTimeMillis() >= order.get("expiredTime").getAsLong()) return null;
        return order;
    }

    private JsonObject notPayable(Request r) {
        return server.user(r) == null ? ShopServer.notLoggedIn() : ShopServer.error(403012, "Pesanan tidak bisa dibayar");
    }

    /** "SO" + today + a number that grows with each order (state nextOrderSeq). */
    private String nextOrderNo() {
        int seq = state.has("nextOrderSeq") ? state.get("nextOrderSeq").getAsInt() : 1;
        state.addProperty("nextOrderSeq", seq + 1);
        return "SO" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%03d", seq);
    }

    /** The items' SKUs (a package's parts) gain (sign 1) or lose (-1) their numbers in stock. */
    private void changeStock(JsonArray items, int sign) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject combo = byId(state.getAsJsonArray("combos"), str(item, "comboId"));
            if (combo != null) {
                for (JsonElement part : combo.getAsJsonArray("items")) {
                    JsonObject p = part.getAsJsonObject();
                    addStock(str(p, "skuId"), sign * intOf(p, "num") * intOf(item, "num"));
                }
            } else {
                addStock(str(item, "skuId"), sign * intOf(item, "num"));
            }
        }
    }

    private void addStock(String skuId, int n) {
        JsonObject sku = catalog.sku(skuId);
        if (sku != null) sku.addProperty("stock", intOf(sku, "stock") + n);
    }

    /**
     * The order's delivery (or pick-up) window: the next day's pick-up hours of its shop
     * (selfPickStart-selfPickEnd).
     */
    private long[] deliveryWindow(JsonObject order, long now) {
        JsonObject shop = null;
        for (JsonElement s : state.getAsJsonArray("shops")) {
            if (str(s.getAsJsonObject(), "shopId").equals(str(order, "shopId"))) shop = s.getAsJsonObject();
        }
        String start = shop == null ? "08:00" : str(shop, "selfPickStart"), end = shop == null ? "20:00" : str(shop, "selfPickEnd");
        long day = Catalog.midnight(now) + 86_400_000L;
        return new long[]{day + minutes(start) * 60_000L, day + minutes(end) * 60_000L};
    }

    static int minutes(String hm) {
        String[] p = hm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }
}
