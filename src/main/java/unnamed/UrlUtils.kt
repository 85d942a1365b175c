/*
 * Takes the text after the first '?', splits it into '&'-separated pairs and URL-decodes each key
 * and value as UTF-8.
 */
package unnamed

import java.net.URLDecoder

/** Reads links. */
object UrlUtils {
    /** The query parameters of text such as "?status=1&orderNo=A1" (or of a whole link), decoded. */
    fun getQueryParams(text: String): Map<String, String> {
        // Text without '?' counts as the query in full; anything after '#' is dropped.
        val query = text.substringAfter('?', text).substringBefore('#')
        return query.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            // A pair without '=' maps to "", a repeated key keeps its last value, and '+' decodes
            // to a space.
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}
