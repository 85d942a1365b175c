// Stand-in for the grocery shop's HTTP server (the real one can't be had): the app's launch
// reports, kept in the state (launchReports) where a test reads them.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The launch reports that the app sends once per install, with the install referrer's attribution. */
final class Launches {
    private static final String[] FIELDS = {"utmSource", "utmContent", "utmMedium", "installReferrer", "type", "channel"};
    private final JsonObject state;

    Launches(ShopServer server) {
        this.state = server.state();
    }

    /**
     * POST app/launch/report {utmSource, utmContent, utmMedium, installReferrer, type, channel}
     * (header deviceId) -> the report is kept, with the device, in launchReports.
     */
    JsonObject report(Request r) {
        JsonObject report = new JsonObject();
        report.addProperty("deviceId", r.header("deviceId") == null ? "" : r.header("deviceId"));
        for (String field : FIELDS) report.addProperty(field, r.param(field) == null ? "" : r.param(field));
        if (!state.has("launchReports")) state.add("launchReports", new JsonArray());
        state.getAsJsonArray("launchReports").add(report);
        return ShopServer.ok(null);
    }
}
