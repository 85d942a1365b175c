// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Map;

/** What a handler gets: method, path (no leading slash), query parameters, headers, JSON body. */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** Case-insensitive. */
    public final Headers headers;
    /** Never null: an empty object when there was no body or it was neither JSON nor a form. */
    public final JsonObject body;

    Request(String method, String path, Map<String, String> query, Headers headers, JsonObject body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** A body field (numbers and booleans as text), else the query parameter, else null. */
    public String param(String name) {
        JsonElement e = body.get(name);
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        return query.get(name);
    }
}
