// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler gets: method, path (no leading slash), query parameters, headers, JSON body, raw body. */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** Case-insensitive. */
    public final Headers headers;
    /** Never null: an empty object when there was no body or it was neither JSON nor a form. */
    public final JsonObject body;
    /** The body's bytes as sent (empty when there was none). */
    public final byte[] raw;

    Request(String method, String path, Map<String, String> query, Headers headers, JsonObject body, byte[] raw) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.raw = raw;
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

    /** One part of a multipart/form-data body: its name, file name (or null), type and bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The parts of a multipart/form-data body by name; empty for any other body. */
    public Map<String, Part> parts() {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.toLowerCase().startsWith("multipart/") || at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + "boundary=".length()).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int from = indexOf(raw, boundary, 0);
        while (from >= 0) {
            int start = from + boundary.length + 2; // past the boundary and its CRLF ("--" ends the body)
            int next = indexOf(raw, boundary, start);
            if (next < 0 || start > raw.length) break;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String name = null, fileName = null, contentType = null;
            for (String line : new String(raw, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) contentType = line.substring("content-type:".length()).trim();
                if (lower.startsWith("content-disposition:")) {
                    name = quoted(line, "name=");
                    fileName = quoted(line, "filename=");
                }
            }
            // the part's data ends at the CRLF before the next boundary
            if (name != null) parts.put(name, new Part(name, fileName, contentType, Arrays.copyOfRange(raw, headersEnd + 4, next - 2)));
            from = next;
        }
        return parts;
    }

    /** The quoted value after key (e.g. name="file") in a header line, or null. */
    private static String quoted(String line, String key) {
        int i = line.indexOf("; " + key);
        if (i < 0) return null;
        int open = line.indexOf('"', i), close = open < 0 ? -1 : line.indexOf('"', open + 1);
        return close < 0 ? null : line.substring(open + 1, close);
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - wanted.length; i++) {
            for (int j = 0; j < wanted.length; j++) if (data[i + j] != wanted[j]) continue outer;
            return i;
        }
        return -1;
    }
}
