/*
 * Times each call around chain.proceed and logs its URL, HTTP status code and the elapsed
 * milliseconds.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * In debug builds: logs how long each request took and the HTTP status it got.
 */
class DebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        // If proceed throws, the log line is skipped, so only requests that got an answer are
        // logged.
        val response = chain.proceed(chain.request())
        Logger.log("${chain.request().url()} -> ${response.code()} in ${System.currentTimeMillis() - start} ms")
        return response
    }
}
