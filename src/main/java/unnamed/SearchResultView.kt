/*
 * Receives search results as raw text, or a failure message, from subscribeStringResult's
 * callbacks.
 */
package unnamed

/** What SearchHistoryManager reports back to its screen. */
interface SearchResultView {

    /** response is the server's JSON text; extra tags the request ("" when none). */
    fun onSuccess(response: String?, extra: String?)

    fun onFailure(message: String?)
}
