/*
 * Each invocation, whatever its tick value, reloads the collect status, promotion, recommendations
 * and shop list for the fragment's current productId.
 */
package unnamed

class DebounceClick(private val presenter: CollectionPresenter, private val fragment: CommodityDetailFragment): Function1<Long, Unit> {
    fun onTick(millisUntilFinished: Long) {
        presenter.updateCollectStatus(fragment.productId)
        presenter.loadPromotion(fragment.productId)
        presenter.loadRecommend(fragment.productId, fragment.productId, AppConfig.shopId)
        ViewPresenter(fragment).requestShopList(fragment.compositeDisposable)
    }

    override fun invoke(tick: Long) {
        onTick(tick)
    }
}
