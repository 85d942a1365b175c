package unnamed;

import com.bravovel.freshstore.data.DetectPackageConfig;
import com.bravovel.freshstore.data.FCMBean;

/**
 * The app's settings for this run: the server address, the shop in use, the located position and
 * what the start-up config delivered.
 */
public class AppConfig {

    /**
     * The shop server's address. The start command and the tests point it at the server stand-in.
     */
    public static String baseUrl = "https://api.shop.example/";

    public static String shopId;

    /** The address of the shop's web pages (H5), opened with jumpNo, jumpId and shopId. */
    public static String H5_BASE_URL = "https://h5.shop.example/";

    /** The group-buy params (URL-encoded) a link brought, kept until an H5 page creates the group. */
    public static String groupParams;

    /** True keeps web pages on the hardware layer even on devices that get a software layer. */
    public static boolean forceHardwareLayer;

    /** The jumpNo and jumpId of the last H5 page opened from a home layout. */
    public static int unreadCount;
    public static String deviceVersion;
    public static String defaultShopId;
    public static String userId = "";

    /** The id sent as userId by pages that have no logged-in id at hand; "" until set. */
    public static String deviceIdFallback = "";

    /** The located position as text; "" until a fix arrives. */
    public static String latitudeText = "";
    public static String longitudeText = "";

    /** The device's last located position (0 until a fix arrives); LocationClient sets it. */
    public static double latitude;
    public static double longitude;

    /** The text of the located address ("" until known), shown on the pick-up point page. */
    public static String locationAddress = "";

    /** True once the user has set a pick-up point on the pick-up point page. */
    public static boolean colonelSetDone;

    /** The key sent to the maps web services (directions); "" until the config delivers one. */
    public static String mapApiKey = "";

    public static String serviceHours;
    public static String servicePhone;
    public static String lastCity;
    public static String lastAddress;

    /** The page a push message asked for, kept until the main screen opens it. */
    public static FCMBean fcmConfig;
    public static DetectPackageConfig detectPackageConfig;

    public static String getShopId() {
        return shopId;
    }

    /** The shop the user shops in (getShopId). */
    public static String currentShopId() {
        return getShopId();
    }

    public static String getLatitude() {
        return latitudeText;
    }

    public static String getLongitude() {
        return longitudeText;
    }

    /** True once a position has been located (neither axis 0). */
    public static boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    /** True once a store serves the position in use (StorePresenter's match). */
    public static boolean isLoginPending;

    /** The matched store's business start and end, as times of today in milliseconds (StorePresenter). */
    public static long latitudeCache;
    public static long longitudeCache;

    /** True once the user has changed the pick-up point, until the pages that show it have reloaded. */
    public static boolean hasUpdate;
}
