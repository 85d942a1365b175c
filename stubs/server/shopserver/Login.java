// Stand-in for the grocery shop's HTTP server (the real one can't be had): the phone login of
// LoginApi. The text message / WhatsApp / call that carries the code is not rebuilt: the code the
// stand-in generates is kept per number in the state (login.codes), where a test reads it.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Login by phone and verification code: the channels a code goes by, send a code, log in with it
 * (making the account on the first login), bind a WeChat profile to a number. Each login gives the user a new token.
 */
final class Login {
    private static final String[] CHANNELS = {"", "SMS", "Telepon", "WhatsApp"};
    private final JsonObject state;
    private final SecureRandom random = new SecureRandom();

    Login(ShopServer server) {
        this.state = server.state();
    }

    /**
     * GET auth/login/config -> {channels}: how a code may be sent (login.channels: type "1" SMS,
     * "2" call, "3" WhatsApp; stalledSec before the others are offered; polling, pollingTillSec),
     * the first the one a code goes by first.
     */
    JsonObject config(Request r) {
        JsonObject d = new JsonObject();
        d.add("channels", login().getAsJsonArray("channels").deepCopy());
        return ShopServer.ok(d);
    }

    /** POST auth/login/sendverifycode {phoneNumber, type 1 SMS | 2 call | 3 WhatsApp} -> a new code kept for the number. */
    JsonObject sendCode(Request r) {
        String phone = normal(r.param("phoneNumber"));
        if (!phone.matches("\\d{8,13}")) return ShopServer.error(400001, "Nomor telepon tidak valid");
        for (JsonElement blocked : login().getAsJsonArray("blockedPhones")) {
            if (phone.equals(normal(blocked.getAsString()))) return ShopServer.error(406000, "Nomor ini tidak dapat menerima kode");
        }
        int type = Catalog.parseInt(r.param("type"), 3);
        JsonObject entry = new JsonObject();
        entry.addProperty("code", String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        entry.addProperty("type", type);
        entry.addProperty("tries", 0);
        codes().add(phone, entry);
        JsonObject answer = ShopServer.ok(null);
        answer.addProperty("message", "Kode dikirim lewat " + CHANNELS[type >= 1 && type <= 3 ? type : 3]);
        return answer;
    }

    /** POST auth/login/verifycode {phoneNumber, verifyCode, inviteCode} (header rid after the limit) -> the user and a new token. */
    JsonObject logIn(Request r) {
        String phone = normal(r.param("phoneNumber"));
        JsonObject refused = check(phone, r.param("verifyCode"), r.header("rid"));
        if (refused != null) return refused;
        JsonObject user = userOf(phone);
        boolean register = user == null;
        if (register) user = newUser(phone);
        return session(user, register);
    }

    /** POST auth/login/bindphone {phoneNumber, verifyCode, openId, unionId, sex, nickName, headimgurl} -> the number's user, bound, and a new token. */
    JsonObject bindPhone(Request r) {
        String phone = normal(r.param("phoneNumber"));
        JsonObject refused = check(phone, r.param("verifyCode"), null);
        if (refused != null) return refused;
        JsonObject user = userOf(phone);
        boolean register = user == null;
        if (register) user = newUser(phone);
        for (String key : new String[]{"openId", "unionId"}) {
            if (r.param(key) != null) user.addProperty(key, r.param(key));
        }
        if (Endpoints.str(user, "nickName").isEmpty() && r.param("nickName") != null) user.addProperty("nickName", r.param("nickName"));
        if (r.param("headimgurl") != null) user.addProperty("portrait", r.param("headimgurl"));
        return session(user, register);
    }

    /** Null when the code is the one sent to the number (it is then used up), else the refusal. */
    private JsonObject check(String phone, String code, String rid) {
        JsonObject entry = codes().getAsJsonObject(phone);
        if (entry == null) return ShopServer.error(400002, "Minta kode verifikasi dulu");
        int tries = entry.get("tries").getAsInt();
        int max = login().get("maxVerifyTimes").getAsInt();
        if (tries >= max && (rid == null || rid.isEmpty())) {
            JsonObject limit = new JsonObject();
            limit.addProperty("maxVerifyTimes", max);
            limit.addProperty("code", 1);
            limit.addProperty("rejectMsg", "Terlalu banyak percobaan (maks. " + max + ")");
            JsonObject answer = ShopServer.error(401099, "Terlalu banyak percobaan");
            answer.add("dataInfo", limit);
            return answer;
        }
        if (!Endpoints.str(entry, "code").equals(code == null ? "" : code.trim())) {
            entry.addProperty("tries", tries + 1);
            return ShopServer.error(400003, "Kode verifikasi salah");
        }
        codes().remove(phone);
        return null;
    }

    private JsonObject session(JsonObject user, boolean register) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject d = new JsonObject();
        d.addProperty("token", Endpoints.str(user, "token"));
        d.addProperty("userId", Endpoints.str(user, "userId"));
        d.addProperty("phoneNumber", Endpoints.str(user, "phone"));
        d.addProperty("nickName", Endpoints.str(user, "nickName"));
        d.addProperty("protrait", Endpoints.str(user, "portrait"));
        d.addProperty("register", register);
        JsonObject answer = ShopServer.ok(d);
        answer.addProperty("message", register ? "Akun dibuat, selamat datang" : "Berhasil masuk");
        return answer;
    }

    private JsonObject userOf(String phone) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (phone.equals(normal(Endpoints.str(u.getAsJsonObject(), "phone")))) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject newUser(String phone) {
        JsonArray users = state.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + (users.size() + 1));
        user.addProperty("phone", phone);
        user.addProperty("nickName", "");
        user.addProperty("portrait", "");
        user.addProperty("sex", "");
        user.addProperty("birthday", "");
        user.add("cart", new JsonArray());
        user.addProperty("nextMixId", 1);
        user.add("addresses", new JsonArray());
        user.addProperty("nextAddressId", 1);
        user.add("orders", new JsonArray());
        users.add(user);
        return user;
    }

    /** The number without its country code (62) or trunk 0: "6281234567890" and "081234567890" are "81234567890". */
    static String normal(String phone) {
        String p = phone == null ? "" : phone.replaceAll("[\\s+-]", "");
        if (p.startsWith("62")) p = p.substring(2);
        if (p.startsWith("0")) p = p.substring(1);
        return p;
    }

    private JsonObject login() {
        return state.getAsJsonObject("login");
    }

    private JsonObject codes() {
        JsonObject login = login();
        if (!login.has("codes")) login.add("codes", new JsonObject());
        return login.getAsJsonObject("codes");
    }
}
