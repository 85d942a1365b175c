/*
 * Callback receiving either loaded operation info or a failure message.
 */
package unnamed

interface FailureListener {
    fun onOperationInfoLoaded(data: String?)

    fun onFailure(errorMsg: String?)
}
