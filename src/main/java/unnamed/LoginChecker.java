/*
 * Static access to the login session and profile kept in the application's "share_date"
 * SharedPreferences. Writes use apply, so they do not block the caller. isLoggedIn only checks
 * that getToken returns a non-empty token, and the checkLogin overloads use it to decide whether
 * to open LoginActivity. saveLoginInfo and logout also update AppConfig.userId, and logout posts a
 * zero cart count on the RxBus.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.bravovel.freshstore.login.LoginActivity;

/**
 * Tells whether a user is logged in, from the token that login stores, and sends the user to the
 * login page where an action needs one.
 */
public class LoginChecker {

    public static String getToken() {
        // The token comes from NetworkUtils, not from the preferences read here; isLoggedIn and
        // both checkLogin overloads depend on it.
        return NetworkUtils.getToken();
    }

    /** The number being logged in with, country code first, e.g. "628123456789". */
    public static void setPhone(String phone) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPhone right after sees the new value.
        preferences().edit().putString("phone", phone).apply();
    }

    /** The signed-in user's name as login stored it ("" before one is known). */
    public static String getUserName() {
        return preferences().getString("nickName", "");
    }

    public static String getPhone() {
        // Returns "" until setPhone stores a number. This key, "phone", is not the "mobile" key
        // that saveLoginInfo writes.
        return preferences().getString("phone", "");
    }

    /** The logged-in user's number, as login stored it ("" before a login). */
    public static String getPhoneNumber() {
        // Among these methods, only saveLoginInfo writes "mobile".
        return preferences().getString("mobile", "");
    }

    public static void setInviteCode(String inviteCode) {
        preferences().edit().putString("invite_code", inviteCode).apply();
    }

    /** A number as it is shown to the user: "+628123456789". */
    public static String formatPhone(String phone) {
        // No digits are checked or removed, and a null phone gives "+null".
        return "+" + phone;
    }

    public static String getInviteCode() {
        return preferences().getString("invite_code", "");
    }

    /** Starts a session: the token (read by isLoggedIn and sent by ApiClient), or none to end it. */
    public static void setToken(String token) {
        // SharedPreferences treats a null value as a removal of the key.
        preferences().edit().putString("token", token).apply();
    }

    /**
     * Keeps a login's session and profile: the token, the user id (sent as the userId header),
     * the number, name and picture; the default address of an earlier account is dropped.
     */
    public static void saveLoginInfo(com.bravovel.freshstore.bean.LoginUserInfo.DataInfo info) {
        // All six values go into one edit, so they are saved together. A null field removes its
        // key instead of storing null.
        preferences().edit().putString("token", info.getToken()).putString("userId", info.getUserId())
                .putString("mobile", info.getPhoneNumber()).putString("nickName", info.getNickName())
                .putString("protrait", info.getProtrait()).putString("DefaultAddress", "").apply();
        // A null user id becomes "", so AppConfig.userId is never null after a login.
        AppConfig.userId = info.getUserId() == null ? "" : info.getUserId();
        // The fallback device id copies the user id, so it too is "" when the id is missing.
        AppConfig.deviceIdFallback = AppConfig.userId;
    }

    private static SharedPreferences preferences() {
        // The preferences are fetched on each call; Android keeps one instance per name, so
        // repeated calls return the same object.
        return Utils.getApp().getSharedPreferences("share_date", Context.MODE_PRIVATE);
    }

    /** The market (the pick-up point's store) the user shops at, "" before one is chosen. */
    public static String getMarketId() {
        return preferences().getString("marketId", "");
    }

    /**
     * Ends the session: the token and user id that login stored are removed, and the user id the
     * requests send; the cart badge is emptied (a CARTCOUNT of 0 on the bus), as no cart is open.
     */
    public static void logout() {
        // Only token and userId are removed. The phone, name, picture, invite code and market stay
        // stored.
        preferences().edit().remove("token").remove("userId").apply();
        AppConfig.userId = "";
        // The Intent carries only CARTCOUNT, so MainFragment's bus handler sets the cart badge to
        // 0.
        RxBus.Companion.getInstance().post(new Intent().putExtra("CARTCOUNT", "0"));
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public static boolean checkLogin(Context context) {
        // Opens the login page when no user is logged in.
        return checkLogin(context, true);
    }

    /**
     * True when a user is logged in. Otherwise false, and the login page opens with the login
     * source (for tracking) and the path of the page to go on to; after login, LoginActivity
     * posts that path on the RxBus as a TO_NEXT_PAGE intent.
     */
    public static boolean checkLogin(Context context, String source, String nextPagePath) {
        if (isLoggedIn()) {
            return true;
        }
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("key_login_source", source);
            intent.putExtra("key_login_next_page_path", nextPagePath);
            if (!(context instanceof android.app.Activity)) {
                // A non-Activity context, such as the application, needs NEW_TASK to start an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // Also false when context is null, though then no page opens.
        return false;
    }

    /**
     * True when a user is logged in. Otherwise false, and with showLogin the login page opens.
     */
    public static boolean checkLogin(Context context, boolean showLogin) {
        if (isLoggedIn()) {
            return true;
        }
        // With showLogin false, this is a plain check with no side effect.
        if (showLogin && context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }
}
