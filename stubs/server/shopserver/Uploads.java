// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static shopserver.Endpoints.str;

/**
 * File uploads (the user's portrait): the server keeps each file and serves it at its address;
 * state.uploads lists them (id, userId, name, contentType, size, resource).
 */
final class Uploads {
    private final ShopServer server;
    private final JsonObject state;

    Uploads(ShopServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * POST file/upload, a multipart body with the part "file" (login) -> dataInfo {baseUrl,
     * resource}: the file is kept and GET baseUrl + "/" + resource answers with it.
     */
    JsonObject upload(Request r) {
        JsonObject user = server.user(r);
        if (user == null) return ShopServer.notLoggedIn();
        Request.Part file = r.parts().get("file");
        if (file == null || file.data.length == 0) return ShopServer.error(400000, "file required");
        if (!state.has("uploads")) state.add("uploads", new JsonArray());
        JsonArray uploads = state.getAsJsonArray("uploads");
        String id = "f" + (uploads.size() + 1);
        String name = file.fileName == null ? "" : file.fileName;
        String resource = str(user, "userId") + "/" + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        server.keep("files/" + resource, file);
        JsonObject kept = new JsonObject();
        kept.addProperty("id", id);
        kept.addProperty("userId", str(user, "userId"));
        kept.addProperty("name", name);
        kept.addProperty("contentType", file.contentType == null ? "" : file.contentType);
        kept.addProperty("size", file.data.length);
        kept.addProperty("resource", resource);
        uploads.add(kept);
        JsonObject d = new JsonObject();
        d.addProperty("baseUrl", server.baseUrl() + "files");
        d.addProperty("resource", resource);
        return ShopServer.ok(d);
    }
}
