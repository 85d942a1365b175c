/*
 * Combines two sources in one disposable group: an RxBus subscription that pushes every posted
 * cart count to badge on the main thread, and, for a logged-in user, a one-off server fetch of the
 * current count.
 */
package unnamed

import android.content.Intent
import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Keeps a cart badge showing the cart's count: the server's count for a logged-in user at once,
 * then each count the pages post on RxBus (an Intent's CARTCOUNT). Disposing the result ends it.
 */
object ShopCartBadgeBinder {

    @JvmStatic
    fun bind(badge: Consumer<Int>): Disposable {
        val binding = CompositeDisposable()
        binding.add(RxBus.instance.ofType(Intent::class.java)
            .filter { it.hasExtra("CARTCOUNT") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { badge.accept(NumberUtils.parseIntSafe(it.getStringExtra("CARTCOUNT"))) })
        if (LoginChecker.isLoggedIn()) {
            val params = ArrayMap<String, String?>()
            params["userId"] = AppConfig.userId
            params["shopId"] = AppConfig.getShopId()
            ApiClient.getInstance().create(ProductApi::class.java).cartProductNum(params).subscribeStringResult(
                { badge.accept(JSONObject(it ?: "{}").optInt("dataInfo", 0)) }, {}, binding
            )
        }
        return binding
    }
}
