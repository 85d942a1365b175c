/*
 * Handles a coupon-collect response for a commodity detail fragment, finding its PromotionView
 * through the fragment's view each time. Success shows a toast and marks the coupon collected, an
 * error shows the message and marks it not collected, and onFinish closes the coupon dialog and
 * opens login.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.BaseResult
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.bravovel.freshstore.module.commodity.view.PromotionView
import io.reactivex.disposables.CompositeDisposable

class CouponCollectCallback(private val fragment: CommodityDetailFragment, private val coupon: Coupon?, disposable: CompositeDisposable) : ApiObserver<BaseResult>(disposable) {
    override fun onFinish() {
        // With no fragment view, dismissal is skipped but login navigation still runs.
        val dialog = fragment.view?.findViewById<PromotionView>(R.id.promotionView)
        dialog?.dismissCouponDialog()
        fragment.navigateToLogin()
    }

    override fun onError(msg: String?) {
        ToastHelper.show(fragment.requireActivity(), msg)
        val dialog = fragment.view?.findViewById<PromotionView>(R.id.promotionView)
        dialog?.updateCouponCollected(coupon, false)
    }

    override fun onSuccess(data: BaseResult?) {
        ToastHelper.show(fragment.requireActivity(), fragment.requireActivity().getString(R.string.coupon_get_success))
        val view = fragment.view?.findViewById<PromotionView>(R.id.promotionView)
        view?.updateCouponCollected(coupon, true)
    }
}
