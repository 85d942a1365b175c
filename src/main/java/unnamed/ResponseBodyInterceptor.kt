/*
 * Lets subclasses rewrite HTTP responses as text. intercept sends the request, buffers the whole
 * body, unzips it when Content-Encoding is gzip, decodes it with the declared charset or UTF-8,
 * and hands the string to transformBody, whose Response is returned. A null body or a
 * Content-Length of 0 returns the response unchanged.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.io.IOException
import java.nio.charset.StandardCharsets

/**
 * Okhttp拦截器的使用,对返回的响应进行拦截。将返回数据转换成string传递给子类完成处理，再返回修改之后的数据
 *
 */
abstract class ResponseBodyInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        val response = chain.proceed(request )
        val responseBody = response.body()
        if (responseBody != null) {

            val contentLength = responseBody.contentLength()
            val source = responseBody.source()
            // Loads the entire body into the source's buffer without consuming it. The string is
            // read from a clone, so the original body stays readable if a subclass returns the
            // response it was given.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer()
            val isGzip = "gzip".equals(
                response.headers().get("Content-Encoding"),
                ignoreCase = true
            ) // 请注意此处接口请求 Header 中需要包含 "Content-Encoding", "gzip"
            if (isGzip) { // 如果是gzip压缩后的数据则使用GzipSource进行解压
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }
            val contentType = responseBody.contentType()
            val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            // An unknown length of -1 still gets transformed; only an exact 0 is skipped.
            if (contentLength != 0L) {
                val result = buffer.clone().readString(charset)
                return transformBody(response, url, result)
            }
        }

        return response
    }

    /**
     * 转换响应体
     *
     * @param url  请求接口的 URL
     * @param body 原返回体
     */
    abstract fun transformBody(response: Response, url: String, body: String): Response
}
