/*
 * Joins the request parts with the caller's timestamp and nonce, with no separators between them,
 * and hashes the text; each byte becomes two lowercase hex digits, 64 in all.
 */
package unnamed

import okhttp3.Request
import okio.Buffer
import java.security.MessageDigest

/**
 * Signs a request: SHA-256 over its method, path, query, body, time stamp and nonce, in hex.
 */
object SignatureUtil {
    @JvmStatic
    fun sign(request: Request, timestamp: String, nonce: String): String {
        val body = Buffer().also { request.body()?.writeTo(it) }.readUtf8()
        val text = request.method() + request.url().encodedPath() + (request.url().encodedQuery() ?: "") + body + timestamp + nonce
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
