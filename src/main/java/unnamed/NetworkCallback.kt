/*
 * Receives response strings and loaded data; every argument may be null.
 */
package unnamed

interface NetworkCallback {
    fun onResponse(success: String?, errorMessage: String?)
    fun onDataLoaded(data: String?)
}
