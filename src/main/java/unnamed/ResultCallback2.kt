/*
 * Callback reporting success with clientId and sign, or failure with a message.
 */
package unnamed

interface ResultCallback2 {
    /**
     * 成功回调
     */
    fun onSuccess(clientId: String?, sign: String?)

    /**
     * 失败回调
     */
    fun onFailure(errorMessage: String?)
}
