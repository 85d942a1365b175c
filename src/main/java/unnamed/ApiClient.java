/*
 * Builds one shared HTTP stack: an OkHttpClient with fixed timeouts and a chain of interceptors,
 * wrapped in a Retrofit instance that turns service interfaces into RxJava 2 calls with Gson
 * bodies. Each request passes first through intercept, which adds authentication, signing and
 * device headers, then the body logger, then HeaderInterceptor, and, in debug builds only,
 * DebugInterceptor. getInstance and defaultClient hand out one lazily built instance, and callers
 * get typed services from create.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API client.
 */
public class ApiClient {

    /**
     * Applied to both the connect and the write timeout in the constructor.
     */
    public static final int CONNECT_TIMEOUT_SECONDS = 15;
    public static final int READ_TIMEOUT_SECONDS = 15;
    public static final int RETRY_DELAY_MS = 1000;

    /**
     * Stays null until the first getInstance or defaultClient call builds it.
     */
    public static ApiClient instance;

    public OkHttpClient client;
    public Retrofit retrofit;

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // 添加自定义header
        String appVersion = AppUtils.getAppVersionName();
        // The version name is read once, here, so every request made through this client carries
        // that same value.
        builder.addInterceptor(chain -> ApiClient.intercept(appVersion, chain));
        //日志打印
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(Logger::log);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);

        builder.addInterceptor(new HeaderInterceptor());

        // The debug interceptor is added only when the app is a debuggable build, and it runs
        // last.
        if (AppUtils.isAppDebug()) {
            builder.addInterceptor(new DebugInterceptor());
        }

        client = builder.build();

        // The base URL is read from AppConfig at construction time, so a later change to
        // AppConfig.baseUrl does not reach this instance.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    /**
     * Builds the header set for one request. The signature is computed over the original request
     * before any header is added, together with a millisecond timestamp and a 32-character nonce
     * (a 36-character UUID with its four hyphens removed). With no token, Authorization is sent
     * with an empty value. addHeader appends rather than replaces, so a header the caller already
     * set, such as Content-Type, ends up sent twice.
     */
    public static Response intercept(String version, Interceptor.Chain chain) throws IOException {
        String token = NetworkUtils.getToken();
        Request request = chain.request();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        String signature = SignatureUtil.sign(request, timestamp, nonce);
        String deviceShum = SmAntiFraud.getDeviceId();
        Request newRequest = request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", TextUtils.isEmpty(token) ? "" : "Bearer " + token)
                .addHeader("version", version)
                .addHeader("timeStamp", timestamp)
                .addHeader("nonce", nonce)
                .addHeader("userSource", EventTracker.getInstance().getString("key_user_source"))
                .addHeader("channel", "Android")
                .addHeader("deviceId", DeviceIdHelper.getDeviceId())
                .addHeader("userId", AppConfig.userId)
                .addHeader("signature", signature)
                .addHeader("deviceId_shum", deviceShum)
                .addHeader("netType", NetworkUtils.getNetType())
                .addHeader("ip", NetworkUtils.getLocalIpAddress())
                .addHeader("isSimulator", String.valueOf(DeviceUtils.isEmulator()))
                .addHeader("isRoot", String.valueOf(NetworkUtils.INSTANCE.hasBusybox()))
                .addHeader("Accept-Language", LanguageUtil.getLanguage())
                .addHeader("osVersion", Build.VERSION.RELEASE)
                .addHeader("deviceType", Build.MODEL)
                .build();
        return chain.proceed(newRequest);
    }

    /**
     * Create service.
     *
     * @param clazz The class of service.
     * @param <T>   The type of service.
     * @return service instance.
     */
    public <T> T create(Class<T> clazz) {
        // Retrofit builds a proxy for the interface, and its calls run through the client and
        // interceptors above.
        return retrofit.create(clazz);
    }

    public OkHttpClient getClient() {
        return client;
    }



    /** The same as getInstance(). */
    public static ApiClient defaultClient() {
        return getInstance();
    }
}
