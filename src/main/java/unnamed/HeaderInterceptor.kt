/*
 * OkHttp interceptor that puts a shopId header on every request that passes through it.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the shop that the app currently shows to every request, so the server answers for it.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Falls back to the default shop and then to an empty string, so the header is always
        // sent. header() replaces any shopId the request already carries.
        val shopId = AppConfig.shopId ?: AppConfig.defaultShopId ?: ""
        return chain.proceed(chain.request().newBuilder().header("shopId", shopId).build())
    }
}
