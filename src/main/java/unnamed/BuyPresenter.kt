/*
 * Builds parameter maps for two product API calls, a stock check and a presale product page query,
 * and sends them through ApiClient. Successful results go to view.onResponse with a string key,
 * "addAmount" or "initData", so one callback can tell the two apart. Failures go to
 * view.showToast. Each subscription is registered with the shared compositeDisposable, so
 * disposing it stops every pending request.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.annotation.SuppressLint
import android.util.ArrayMap

class BuyPresenter(var view: ProductBuyView, var compositeDisposable: CompositeDisposable) {

    @SuppressLint("CheckResult")
    fun addProductAmount(pId:String?,handlerCode:Int,num:Int?,actId:Long,skuId:Long,setErrUi:Boolean = false) {
        val params = ArrayMap<String, String>()
        params["userId"] = ""
        params["shopId"] = AppConfig.shopId
        params["productId"] =pId
        params["num"] = num.toString()
        params["skuId"] = pId
        ApiClient.getInstance().create(ProductApi::class.java)
            .checkStock(params)
            .subscribeStringResult({
                view.onResponse(it,"addAmount",handlerCode,pId,actId,skuId,setErrUi)
            },{
                view.showToast(it)
            },compositeDisposable)
    }

    @SuppressLint("CheckResult")
    fun loadProducts(pId: String?, orderBy: String?, pageNum: Int){

        val params: ArrayMap<String, String> = ArrayMap()
        params.put("shopId", AppConfig.shopId)
        params["productId"] = pId
        params["pageSize"] = "10"
        params["pageNumber"] = pageNum.toString()
        // dateDesc is added only when orderBy is non-empty, so otherwise no sort key is sent.
        if (orderBy.isNotEmpty()) {
            params["dateDesc"] = orderBy
        }

        ApiClient.getInstance().create(ProductApi::class.java).queryPresellProductPageNew(params)
            .subscribeStringResult({
             // Page loads pass Int.MAX_VALUE as handlerCode and 0 for actId and skuId, together
             // with the "initData" key.
             view.onResponse(it,"initData",Int.MAX_VALUE,pId,0,0,false)
            },{
                view.showToast(it)
            },compositeDisposable)

    }
}
