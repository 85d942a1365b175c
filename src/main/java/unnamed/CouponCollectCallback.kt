package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.BaseResult
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.bravovel.freshstore.module.commodity.view.PromotionView

class CouponCollectCallback(private val fragment: CommodityDetailFragment2, private val coupon: Coupon, disposable: CompositeDisposable) : ApiObserver<BaseResult>(disposable) {
    /**
     * Both lookups tolerate a missing promotion view, so callbacks arriving after it is gone do
     * nothing to it.
     */
    override fun onFinish() {
        val dialog = fragment.findViewCached<PromotionView>(R.id.promotionView)
        dialog?.dismissCouponDialog()
        fragment.navigateToLoginStatic()
    }

    /**
     * On failure the coupon is marked not collected and the message is shown.
     */
    override fun onError(msg: String?) {
        ToastHelper.show(fragment.hostActivity, msg)
        val dialog = fragment.findViewCached<PromotionView>(R.id.promotionView)
        dialog?.updateCouponCollected(coupon, false)
    }

    /**
     * On success the coupon is marked collected so the dialog reflects it.
     */
    override fun onSuccess(data: BaseResult?) {
        ToastHelper.show(fragment.hostActivity, fragment.hostActivity.getString(R.string.coupon_get_success))
        val view = fragment.findViewCached<PromotionView>(R.id.promotionView)
        view?.updateCouponCollected(coupon, true)
    }
}
