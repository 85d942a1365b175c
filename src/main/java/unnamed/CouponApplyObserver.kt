/*
 * Receives the coupon-exchange result: an error message is toasted on the host activity, and
 * success reloads the list from page 1.
 */
package unnamed

import android.widget.Toast
import com.bravovel.freshstore.lib.base.entities.BaseResult
import io.reactivex.disposables.CompositeDisposable

class CouponApplyObserver(private val fragment: CouponFragment, compositeDisposable: CompositeDisposable?) :
    ApiObserver<BaseResult>(compositeDisposable) {
    override fun onError(msg: String?) {
        Toast.makeText(CouponFragment.getHostActivity(fragment), msg, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(response: BaseResult?) {
        fragment.refreshData()
    }

}
