/*
 * Default methods link the two naming schemes: onJsCall forwards to onJsMessage, and onJsAsyncCall
 * to onJsCallWithHandler. Both of those do nothing by default. Overriding a bridge name cuts the
 * link, so the matching message name is then never called.
 */
package unnamed

import wendu.dsbridge.CompletionHandler

/**
 * The page host JsBridge forwards to: each call from the page's JavaScript arrives with its
 * payload and the name of the bridge method the page called. A host answers either under the
 * bridge's names (onJsCall, onJsAsyncCall) or under the message names (onJsMessage,
 * onJsCallWithHandler), which the bridge's names hand on to.
 */
interface WebViewHost {
    fun onJsCall(json: String, type: String) = onJsMessage(json, type)

    /** The handler answers the page later, when the host has the result. */
    fun onJsAsyncCall(json: String, type: String, handler: CompletionHandler<Any>) {
        // Generic types are erased, so the cast only relabels the handler to take null results and
        // checks nothing at run time.
        @Suppress("UNCHECKED_CAST")
        onJsCallWithHandler(json, type, handler as CompletionHandler<Any?>)
    }

    fun onJsMessage(json: String, type: String) {}

    fun onJsCallWithHandler(json: String, type: String, handler: CompletionHandler<Any?>) {}
}

/** A page host under the name the points-mall page gives it. */
typealias OnBackPressListener = WebViewHost
