/*
 * Builds the cookbook's analytics properties as JSONObjects and sends each event through
 * SensorsDataAPI's shared instance. Null inputs still send the event, just with fewer properties.
 */
package unnamed;

import com.bravovel.freshstore.module.cookbook.ui.data.CookModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cookbook's analytics events.
 */
public class CookTracker {

    /** A recipe page was shown. */
    public static void trackView(CookModel.DataInfo dataInfo) {
        // An event is sent even for a null recipe, with empty properties.
        track("CookbookView", recipe(dataInfo));
    }

    /** The one-tap buy of a recipe's ingredients was pressed. */
    public static void trackDetail(CookModel.DataInfo dataInfo) {
        track("CookbookBuyAll", recipe(dataInfo));
    }

    /** An ingredient went into the cart; source tells from where. */
    public static void trackAddToCart(CookModel.ProductCategoryDTOS product, String source) {
        // A null product still sends the event with only source. A JSONException leaves whatever
        // properties were already added and the event is still tracked.
        JSONObject properties = new JSONObject();
        try {
            if (product != null) {
                properties.put("product_id", product.id);
                properties.put("product_name", product.name);
                properties.put("price", product.sellPrice);
            }
            properties.put("source", source);
        } catch (JSONException ignored) {
        }
        track("AddToCart", properties);
    }

    private static JSONObject recipe(CookModel.DataInfo dataInfo) {
        JSONObject properties = new JSONObject();
        // Null gives an empty property object instead of failing.
        if (dataInfo == null) return properties;
        try {
            properties.put("cookbook_id", dataInfo.id);
            properties.put("cookbook_name", dataInfo.name);
        } catch (JSONException ignored) {
        }
        return properties;
    }

    private static void track(String event, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
