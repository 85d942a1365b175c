/*
 * Callback that delivers three nullable strings in one onResult call.
 */
package unnamed

interface TripleStringCallback {
    fun onResult(s1: String?, s2: String?, s3: String?)
}
