// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.Endpoints.str;

/**
 * The points mall: the start-up config's "dbredirect" names the path that signs the user in to
 * the mall (state "pointsMall", the mall's address) and answers the mall page for them.
 */
final class PointsMall {
    private final ShopServer server;
    private final JsonObject state;

    PointsMall(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * GET points/mall/autologin (login) -> {returnCode 200000, data: the mall's page signed in as
     * the user: its address with uid (the user's id) and credits (the user's points)}.
     */
    JsonObject autoLogin(Request r) {
        JsonObject u = server.user(r);
        if (u == null) return ShopServer.notLoggedIn();
        String mall = str(state.getAsJsonObject("pointsMall"), "url");
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 200000);
        o.addProperty("message", "success");
        o.addProperty("data", mall + "?uid=" + str(u, "userId")
                + "&credits=" + (u.has("points") ? u.get("points").getAsInt() : 0));
        return o;
    }
}
