package unnamed

/**
 * Ignores both outcomes, so the birthday row keeps the picked date even if the update fails.
 */
class BirthdayUpdateCallback(activity: CompositeDisposable?) :
    JsonObserver<ApiResponse?>("UserInfoFragment", activity) {
    override fun onSuccess(result: String?) {}
    override fun onError(e: Throwable?, errorMsg: String?) {}
}
