/*
 * A query callback that takes a nullable value and tag on success, or a nullable message on
 * failure.
 */
package unnamed

interface QueryCallback {
    fun onSuccess(value: String?, tag: String?)
    fun onFailure(message: String?)
}
