package unnamed

import wendu.dsbridge.CompletionHandler

/**
 * The page host JsBridge forwards to: each call from the page's JavaScript arrives with its
 * payload and the name of the bridge method the page called.
 */
interface WebViewHost {
    fun onJsCall(json: String, type: String)

    /** The handler answers the page later, when the host has the result. */
    fun onJsAsyncCall(json: String, type: String, handler: CompletionHandler<Any>)
}
