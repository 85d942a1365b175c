// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonObject;

/** One endpoint. Returns the whole answer envelope (use ShopServer.ok / ShopServer.error). */
public interface Handler {
    JsonObject handle(Request request);
}
