// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

/**
 * The endpoints. Each is one small method, all registered in {@link #register}. Handlers run
 * while holding the server's lock, so they may read and change {@code state} freely.
 */
final class Endpoints {
    private final ShopServer server;
    private final JsonObject state;
    private final Addresses addresses;

    private Endpoints(ShopServer server) {
        this.server = server;
        this.state = server.state();
        this.addresses = new Addresses(server);
    }

    /** The one place where paths are mapped to handlers. */
    static void register(ShopServer server) {
        Endpoints e = new Endpoints(server);
        server.route("app/config/startup", e::startupConfig);
        server.route("address/query", e::addressQuery);
        server.route("layout/ad/detail", e::splashAd);
        server.route("app/link/check", e::linkCheck);
        server.route("user/query", e::userQuery);
        server.route("user/useraddr/queryAll", e.addresses::queryAll);
        server.route("user/useraddr/saveAndUse", e.addresses::saveAndUse);
        server.route("user/useraddr/updateAndUse", e.addresses::updateAndUse);
        // AddressApi.getAddressList(parentId) (the address picker's regions) has no path in the first commit: path given here
        server.route("user/region/list", e.addresses::regionList);
        server.route("store/pickPoint/list", e.addresses::pickPointList);
        // ApiService.bindPickPoint (choosing a pick-up point) has no path in the first commit: path given here
        server.route("address/bindPickPoint", e.addresses::bindPickPoint);
        // ApiService.getAddress / getRouteLines (the pick-up point map) have no path in the first commit: paths given here
        server.route("store/pickPoint/default", e.addresses::defaultPickPoint);
        server.route("store/pickPoint/routeLines", e.addresses::routeLines);
        // AddressApi.deleteAddress and StoreApi.queryStore / matchStore (the store that delivers to an address) have no path in the first commit: paths given here
        server.route("user/useraddr/delete", e.addresses::delete);
        server.route("store/shop/match", e.addresses::storeMatch);
        server.route("order/app/order/queryIsNewUser", e::isNewUser);
        // OrderService.queryShopInfoById (the order confirmation's pick-up window) has no path in the first commit: path given here
        server.route("store/shop/queryShopInfoById", e::shopInfo);

        Catalog catalog = new Catalog(server);
        server.route("product/category/list", catalog::categoryList);
        server.route("product/product/queryProductByCategory", catalog::productsByCategory);
        // HomeApi.getHomeData has no path in the first commit: this is the one given to it
        server.route("index/index/Layout/queryHomeLayout", catalog::homeLayout);
        server.route("index/index/Layout/queryShopCartLayout", catalog::cartLayout);
        // HomeApi.getMineLayout (the mine page's rows) has no path in the first commit: path given here
        server.route("index/index/Layout/queryMineLayout", catalog::mineLayout);
        // HomeApi.getHomeLayout (the search page's blocks) has no path in the first commit: path given here
        server.route("index/index/Layout/querySearchLayout", catalog::searchLayout);
        server.route("cart/cart/specifications", catalog::specifications);
        // the product details' "queryProductInfo" call has no API method in the first commit: path given here
        server.route("product/product/queryProductInfo", catalog::productInfo);
        server.route("index/index/Layout/queryOperationInfo", catalog::operationInfo);
        // the details' promotions (QueryPromotionResult) have no API method in the first commit: path given here
        server.route("product/product/queryPromotion", catalog::promotionsOf);
        server.route("product/app/comments/page", catalog::commentPage);

        Cart cart = new Cart(server, catalog);
        server.route("cart/cart/addSku", cart::addSku);
        server.route("cart/cart/changeNumber", cart::changeNumber);
        server.route("cart/cart/deleteZeroProduct", cart::deleteZeroProduct);
        server.route("cart/cart/removeSku", cart::removeSku);
        server.route("cart/cart/removeProducts", cart::select);
        server.route("cart/cart/cartProducts", cart::cartProducts);
        server.route("cart/cart/simpleCart", cart::simpleCart);
        server.route("cart/cart/cartProductNum", cart::cartProductNum);
        server.route("cart/cart/logisticDesc", cart::logisticDesc);
        // OrderService.queryFreightCollectPage; HomeApi.query (FocusQueryPresenter, no path yet) asks the same
        server.route("index/index/Layout/queryFreightCollectPage", cart::freightCollectPage);
        // CollectBillsPresenter (missing) has no path in the first commit: this is the one given to it
        server.route("index/index/Layout/queryCollectPage", cart::collectPage);
        server.route("cart/app/v2/reBuy", cart::reBuy);
        server.route("order/app/queryUnPayInfoForNewUser", cart::unpaidInfoForNewUser);

        Search search = new Search(server, catalog);
        server.route("search/search/querySearchPage", search::searchPage);
        server.route("search/search/querySuggest", search::suggest);
        server.route("search/search/queryHotSearch", search::hotSearch);
        server.route("search/search/queryRandomHotProduct", search::randomHotProduct);
        server.route("search/feedback/addSearchFeedback", search::feedback);

        // mine
        Mine mine = new Mine(server);
        server.route("user/update", mine::update);
        // BroadcastApi (the message centre, RecommendFragment/MessagePageFragment; missing in the first commit): paths given here
        server.route("message/message/unreadCount", mine::unreadCount);
        server.route("message/message/customerService", mine::customerService);
        server.route("message/message/page", mine::page);
        server.route("message/message/read", mine::read);

        // orders: checkout, payment, the order lists and details, after-sales
        Orders orders = new Orders(server, catalog, cart);
        server.route("order/app/v4/checkOrderInfo", orders::checkout);
        server.route("order/app/v2/add", orders::add);
        server.route("order/app/pay/info", orders::payInfo);
        server.route("order/app/v2/pay/info", orders::payMethods);
        server.route("pay/paidOrder", orders::paidOrder);
        server.route("order/app/v2/payOrder", orders::payResult);
        server.route("order/app/order/getPayResult", orders::payResultTexts);
        server.route("coupon/invite/popupAfterOrder", orders::invitePopup);
        // HomeApi.getRecommendList / getPromotionInfo (the pay result page) have no path in the first commit: paths given here
        server.route("index/index/Layout/queryRecommend", orders::recommend);
        server.route("index/index/Layout/queryPromotionPopup", orders::promotionPopup);
        server.route("order/app/getOrderInfo", orders::detail);
        server.route("order/app/queryOrderListInfo", orders::list);
        server.route("order/app/queryOrderNumber", orders::count);
        server.route("order/app/order/getCancelReasons", orders::cancelReasons);
        server.route("order/app/cancleOrder", orders::cancel);
        server.route("order/app/getLogisticsDetail", orders::logistics);
        server.route("order/app/v1/selectDeliveryTime", orders::deliveryTimes);
        server.route("order/app/updateReserveTime", orders::updateReserveTime);
        server.route("order/app/payOrder", orders::createPayment);
        server.route("order/app/comment/add", orders::comment);
        server.route("store/pickPoint/colonel", orders::colonel);
        // OrderQueryService / GroupOrderApi (the orders of a pick-up point's leader) have no path in the first commit: paths given here
        server.route("order/app/foreman/queryOrderList", orders::ledList);
        server.route("order/app/foreman/finishDelivery", orders::ledFinish);
        server.route("order/app/foreman/queryOrderDetail", orders::ledDetail);

        // the group leader centre: LeaderApi has no path in the first commit (paths given here); UserApi's members
        Leaders leaders = new Leaders(server, orders);
        server.route("group/app/group/leader/info", leaders::info);
        server.route("group/app/group/sales/data", leaders::data);
        server.route("group/app/group/sales/list", leaders::list);
        server.route("group/app/group/commission", leaders::commission);
        server.route("group/app/group/user/list", leaders::userList);
        server.route("group/app/group/user/summary", leaders::userSummary);
        server.route("order/app/orderRefund/reason", orders::refundReasons);
        server.route("order/app/orderRefund/queryRefundItem", orders::refundItems);
        server.route("order/app/orderRefund/add", orders::addRefund);
        server.route("order/app/orderRefund/cancel", orders::cancelRefund);
        // RefundInfoApi.queryRefundInfo (the after-sale page) has no path in the first commit: path given here
        server.route("order/app/orderRefund/queryRefundInfo", orders::refundInfo);

        // login
        Login login = new Login(server);
        server.route("auth/login/sendverifycode", login::sendCode);
        server.route("auth/login/verifycode", login::logIn);
        server.route("auth/login/bindphone", login::bindPhone);
        server.route("auth/login/config", login::config);

        // the user's picture (UploadApi; missing in the first commit): path given here
        Uploads uploads = new Uploads(server);
        server.route("file/upload", uploads::upload);

        // coupons (CouponApi/CouponService; missing in the first commit): paths given here. Collected from a
        // product's details (receive), the home's coupon block (claim) or by a code (exchange); my coupons
        // by state (user/list) and where one can be used (address)
        Coupons coupons = new Coupons(server);
        server.route("coupon/couponInfo/receive", coupons::receive);
        server.route("coupon/couponInfo/claim", coupons::receive);
        server.route("coupon/coupon/exchange", coupons::exchange);
        server.route("coupon/couponInfo/user/list", coupons::userList);
        server.route("coupon/couponInfo/address", coupons::address);

        // reviews of finished orders: the tags, an order's review written and deleted (the DELETE names the order in its path)
        Reviews reviews = new Reviews(server, catalog);
        server.route("product/app/comments/tags", reviews::tags);
        server.route("order/app/comments/v2", reviews::add);
        server.route("order/app/comments/v2/*", reviews::delete);

        // the launch report (LaunchReporter, missing in the first commit): path given here
        Launches launches = new Launches(server);
        server.route("app/launch/report", launches::report);

        // recipes
        Cookbook cookbook = new Cookbook(server, catalog, cart);
        server.route("cookbook/detail", cookbook::detail);
        server.route("cookbook/collection/check", cookbook::isCollection);
        // CookbookApi.toggleCollection (the recipe search's favourite; no path in the first commit) asks the same path
        server.route("cookbook/collection/update", cookbook::updateCollection);
        server.route("cookbook/cart/add", cookbook::addToCart);
        server.route("product/product/cookBook", cookbook::forProduct);
        // CookbookApi.searchCookbook / recommendCookbook (the recipe search) have no path in the first commit: paths given here
        server.route("cookbook/search", cookbook::search);
        server.route("cookbook/recommend", cookbook::recommend);

        // the points mall
        PointsMall mall = new PointsMall(server);
        // the start-up config's dbredirect (ConfigApi.requestRedirect, a full address) names no path in the first commit: path given here
        server.route("points/mall/autologin", mall::autoLogin);

        // the daily sign-in
        SignIn signIn = new SignIn(server);
        server.route("coupon/user/queryHistory", signIn::history);
        server.route("coupon/user/signin", signIn::signIn);
        server.route("coupon/activity/query", signIn::gift);

        // promotions
        Promotions promotions = new Promotions(server, catalog);
        // SpikeApi (the flash sale) has no paths in the first commit: the ones given in SpikeApi
        server.route("index/index/Layout/querySeckillPage", promotions::sessions);
        server.route("index/index/Layout/querySeckillProductPage", promotions::sessionProducts);
        server.route("index/index/Layout/new/queryPresellProductPage", promotions::presellPage);
        server.route("cart/app/checkStock", promotions::checkStock);
        server.route("product/package/queryPackagePage", promotions::packagePage);
        // HomeApi.getSlidePage and ProductApi.queryProductList have no path in the first commit: paths given here
        server.route("index/index/Layout/querySlidePage", promotions::slidePage);
        server.route("product/product/queryProductPage", promotions::productPage);
        // HomeApi.getValidPopup, PopupService.report and CouponService.receiveProduct (the home's popups) have no path in the first commit: paths given here
        server.route("popup/valid", promotions::validPopup);
        server.route("popup/report", promotions::popupReport);
        server.route("coupon/product/receive", promotions::receive);

        // tax invoices (InvoiceService): requests for the user's paid orders, kept with their state
        Invoices invoices = new Invoices(server);
        server.route("order/app/Invoice/orderList", invoices::orderList);
        server.route("order/app/Invoice/apply", invoices::apply);
        server.route("order/app/Invoice/history", invoices::history);
        server.route("order/app/Invoice/history/orderDetail", invoices::historyOrders);
    }

    /** POST app/config/startup -> the "config" object. */
    private JsonObject startupConfig(Request r) {
        return ShopServer.ok(state.get("config"));
    }

    /**
     * POST address/query {longitude, latitude} (login) -> the pick point the user is bound to
     * (address/bindPickPoint) and its shop, else the nearest shop and, within it, the nearest pick
     * point; address and distance (km, 2 decimals) are those of the pick point.
     */
    private JsonObject addressQuery(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        double[] at = position(r);
        if (at == null) return ShopServer.error(400000, "longitude and latitude required");
        double lng = at[0], lat = at[1];
        JsonObject bound = addresses.pickPoint(str(user, "pickPointId"));
        JsonObject shop = bound != null ? addresses.shopOf(str(bound, "pickPointId")) : nearest(state.getAsJsonArray("shops"), lng, lat);
        if (shop == null) return ShopServer.error(404001, "no shop");
        JsonObject pick = bound != null ? bound : nearest(shop.getAsJsonArray("pickPoints"), lng, lat);
        JsonObject place = pick != null ? pick : shop;

        JsonObject d = new JsonObject();
        d.addProperty("shopId", str(shop, "shopId"));
        d.addProperty("shopName", str(shop, "shopName"));
        d.addProperty("pickPointId", pick == null ? "" : str(pick, "pickPointId"));
        d.addProperty("pickName", pick == null ? "" : str(pick, "pickName"));
        d.addProperty("pickAddr", pick == null ? str(shop, "address") : str(pick, "pickAddr"));
        d.addProperty("distance", String.format(Locale.US, "%.2f", km(lng, lat, place)));
        return ShopServer.ok(d);
    }

    /** POST layout/ad/detail -> the splash ad when enabled, else null. */
    private JsonObject splashAd(Request r) {
        JsonObject ad = state.getAsJsonObject("splashAd");
        if (ad == null || !ad.has("enabled") || !ad.get("enabled").getAsBoolean()) {
            return ShopServer.ok(JsonNull.INSTANCE);
        }
        JsonObject d = ad.deepCopy();
        d.remove("enabled");
        return ShopServer.ok(d);
    }

    /** POST app/link/check {jumpNo, jumpId, channel} -> whether the jump target exists. */
    private JsonObject linkCheck(Request r) {
        String list = "5".equals(r.param("jumpNo")) ? "spikeActivities" : "h5Pages";
        return ShopServer.ok(new JsonPrimitive(findById(list, r.param("jumpId")) != null));
    }

    /** GET user/query (login) -> the user's profile: id, phoneNumber, nickName, portrait, sex ("0"/"1"), birthday. */
    private JsonObject userQuery(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        return ShopServer.ok(Mine.profile(u));
    }

    /** GET store/shop/queryShopInfoById?shopId -> the shop: shopId, shopName, address, its daily pick-up window selfPick_startTime/selfPick_endTime ("HH:mm"). */
    private JsonObject shopInfo(Request r) {
        for (JsonElement e : state.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!str(shop, "shopId").equals(r.param("shopId"))) continue;
            JsonObject d = new JsonObject();
            for (String key : new String[]{"shopId", "shopName", "address"}) d.addProperty(key, str(shop, key));
            d.addProperty("selfPick_startTime", str(shop, "selfPickStart"));
            d.addProperty("selfPick_endTime", str(shop, "selfPickEnd"));
            return ShopServer.ok(d);
        }
        return ShopServer.error(404001, "no shop");
    }

    /** GET order/app/order/queryIsNewUser?userId&logisticType -> 1 when the user (by token, else userId) has no order yet, else 0. */
    private JsonObject isNewUser(Request r) {
        JsonObject user = server.user(r);
        if (user == null && state.has("users")) {
            for (JsonElement u : state.getAsJsonArray("users")) {
                if (str(u.getAsJsonObject(), "userId").equals(r.param("userId"))) user = u.getAsJsonObject();
            }
        }
        boolean ordered = user != null && user.has("orders") && user.getAsJsonArray("orders").size() > 0;
        return ShopServer.ok(new JsonPrimitive(ordered ? 0 : 1));
    }

    // ---- helpers ----

    /** The element of state[list] whose "id" is {@code id}, or null. */
    JsonObject findById(String list, String id) {
        JsonArray items = state.getAsJsonArray(list);
        if (items == null || id == null) return null;
        for (JsonElement e : items) {
            if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject nearest(JsonArray places, double lng, double lat) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        if (places == null) return null;
        for (JsonElement e : places) {
            double k = km(lng, lat, e.getAsJsonObject());
            if (k < bestKm) {
                bestKm = k;
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    /** The request's longitude and latitude, or null when either is missing or no number. */
    static double[] position(Request r) {
        try {
            return new double[]{Double.parseDouble(r.param("longitude")), Double.parseDouble(r.param("latitude"))};
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** Haversine distance in km from (lng, lat) to a place with "longitude"/"latitude". */
    static double km(double lng, double lat, JsonObject place) {
        double lng2 = place.get("longitude").getAsDouble(), lat2 = place.get("latitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
