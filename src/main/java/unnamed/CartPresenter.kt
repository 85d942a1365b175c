/*
 * Sends cart, order-check, cookbook, re-buy and SKU-specification requests through service
 * interfaces created by ApiClient, and passes each answer back to CartView. Each request method
 * builds a parameter map (or a ProductCartReqs body) and subscribes. The JSON goes to
 * view.onApiResult with a tag string the view uses to tell results apart, and failures go to
 * view.onApiError with a tag. Most calls run on the io scheduler and are observed on the Android
 * main thread. joinSku is the hub of the add-to-cart path: many wrapper methods end in it, and on
 * one server return code it calls loadSkuSpecifications, which hands parsed specifications to
 * view.onSkuAction. Every subscription receives the compositeDisposable given at construction.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable as DisposableGroup
import okhttp3.ResponseBody as ApiResponse
import io.reactivex.schedulers.Schedulers as BackgroundSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import io.reactivex.Observable as ApiObservable
import android.content.Intent
import android.util.ArrayMap
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bravovel.freshstore.bean.CheckList
import com.bravovel.freshstore.bean.ProductCartReqs
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.SkuSpecificationsBean
import com.bravovel.freshstore.login.LoginActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivity
import java.util.HashMap

/**
 * view receives every result and error this class reports, and compositeDisposable is passed to
 * each observer and subscribeStringResult call the class makes.
 */
class CartPresenter(var view: CartView, var compositeDisposable: DisposableGroup) {

    /**
     * 组合商品加购
     */
    fun addCombine(productId: String?, num: Int?, resourceId: String?, purchaseCase: String?, purchaseType: String?) {
        // productId is sent as both productId and skuId, and num goes through toString, so a null
        // num is sent as the text "null".
        val paramsMap = ArrayMap<String, String?>()
        paramsMap.clear()
        paramsMap["userId"] = ""
        paramsMap["productId"] = productId
        paramsMap["skuId"] = productId
        paramsMap["shopId"] = AppConfig.shopId
        paramsMap["num"] = num.toString()
        paramsMap["resourceId"] = resourceId
        paramsMap["purchaseCase"] = purchaseCase
        paramsMap["purchaseType"] = purchaseType
        // The answer is not parsed here: the view gets the raw JSON tagged addCombine, and an
        // error carries the throwable's toString rather than a server message.
        val shopCartASActionJoinSKU: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).addSku(paramsMap)
        shopCartASActionJoinSKU.subscribeStringResult({ jsonString ->
            view.onApiResult(jsonString, "addCombine")
        }, {
            view.onApiError("addCombine", it.toString())
        }, compositeDisposable)
    }

    /**
     * 修改购物车product数量
     */
    fun changeNumber(productId: String?, num: Int?, resourceId: String?, purchaseCase: String?, purchaseType: String?) {
        // Builds the same parameters as addCombine but sends them through changeNumber; the view
        // tells the two apart by the tag changeNumber.
        val paramsMap = ArrayMap<String, String?>()
        paramsMap.clear()
        paramsMap.clear()
        paramsMap["userId"] = ""
        paramsMap["productId"] = productId
        paramsMap["skuId"] = productId
        paramsMap["shopId"] = AppConfig.shopId
        paramsMap["num"] = num.toString()
        paramsMap["resourceId"] = resourceId
        paramsMap["purchaseCase"] = purchaseCase
        paramsMap["purchaseType"] = purchaseType
        val shopCartASActionJoinSKU: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).changeNumber(paramsMap)
        shopCartASActionJoinSKU.subscribeStringResult({ jsonString ->
            view.onApiResult(jsonString, "changeNumber")
        }, {
            view.onApiError("changeNumber", it.toString())
        }, compositeDisposable)
    }


    /**
     * 结算信息
     */
    fun checkOrderInfo(couponNo: String?, storeLeave: String?, isCheckCoupon: String?, selfSufficient: String?, selectType: String?, pickPointId: String) {
        val reqMap = ArrayMap<String, Any?>()
        reqMap["shopId"] = AppConfig.shopId
        reqMap["userId"] = "1"
        reqMap["couponNo"] = couponNo
        // Longitude and latitude are read from AppConfig at the moment of the call, so the check
        // uses the last stored location.
        reqMap["longitude"] = AppConfig.getLongitude()
        reqMap["latitude"] = AppConfig.getLatitude()
        reqMap["isCheckCoupon"] = isCheckCoupon //是否校验优惠券
        // Only the exact string "1" becomes "true"; null, "0" or any other value sends "false".
        // Example: selfSufficient "1" gives "true", "01" gives "false".
        reqMap["selfSufficient"] = if ("1" == selfSufficient) "true" else "false" //是否自提
        reqMap["orderType"] = selectType
        reqMap["pickPointId"] = pickPointId //自提门店
        // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread)
        // makes the view callbacks below run on the Android main thread, where they may touch
        // views.
        ApiClient.getInstance().create(OrderService::class.java).checkOrderInfo(reqMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable?, s: String?) {
                    // The error carries the message string JsonObserver passes in, under the same
                    // tag checkOrderInfo as the success case.
                    view.onApiError("checkOrderInfo", s)
                }
                override fun onSuccess(t: String?) {
                    view.onApiResult(t, "checkOrderInfo")
                }
            })

    }

    /**
     * Sends a deletion request for skuId under the configured user; success reaches the view
     * tagged delZeroProduct.
     */
    fun delZeroProduct(skuId: String?, userId: String?) {
        val queryMap = ArrayMap<String, String?>()
        queryMap.clear()
        queryMap["userId"] = AppConfig.userId
        queryMap["skuId"] = skuId
        queryMap["productId"] = userId
        ApiClient.getInstance().create(CartApi::class.java).deleteZeroProduct(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable, s: String) {
                    view.onApiError("getCartProductNum", s)
                }

                override fun onSuccess(json: String) {
                    view.onApiResult(json, "delZeroProduct")
                }
            })
    }

    /**
     * 删除指定商品
     */
    fun deleteProducts(sku_id: MutableList<String>, userId: String?, delProductsList: MutableList<String?>, actionType: String) {
        // The body carries the caller's userId, the configured shop and delProductsList under the
        // key mixList.
        val reqMap = ArrayMap<String, Any?>()
        reqMap["userId"] = userId
        reqMap["shopId"] = AppConfig.shopId
        reqMap["mixList"] = delProductsList
        val shopcartRemoveSKU: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).removeSku(reqMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
        shopcartRemoveSKU.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(e: Throwable?, message: String?) {
                // Both outcomes are tagged with the caller's actionType, so one method can serve
                // several screens, each listening for its own tag.
                view.onApiError(actionType, message)
            }

            override fun onSuccess(data: String?) {
                view.onApiResult(data, actionType)
            }
        })
    }


    /**
     * Fetches the number of products in the cart; loadData and refresh both end here, and the
     * answer is tagged getCartProductNum.
     */
    fun getCartProductNum() {
        val queryMap = ArrayMap<String, String?>()
        queryMap.clear()
        queryMap["userId"] = AppConfig.userId
        // A shopId of "-1" is replaced by a fixed shop id before the request; any other value,
        // including null, is sent as it is.
        queryMap["shopId"] = if ("-1" == AppConfig.shopId) "53363130" else AppConfig.shopId
        ApiClient.getInstance().create(ProductApi::class.java).cartProductNum(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable, s: String) {
                    view.onApiError("getCartProductNum", s)
                }

                override fun onSuccess(json: String) {
                    view.onApiResult(json, "getCartProductNum")
                }
            })
    }

    /**
     * 简单购物车
     */
    fun getSimpleCart(shopId: String?) {
        // shopId is passed straight to simpleCart as an argument rather than in a parameter map.
        val shopCartASActionJoinSKU: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).simpleCart(shopId)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
        shopCartASActionJoinSKU.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
            // On failure the view is not told anything; only a successful answer reaches it,
            // tagged simpleCart.
            override fun onFailed(e: Throwable?, s: String?) {}
            override fun onSuccess(t: String?) {
                view.onApiResult(t, "simpleCart")
            }
        })
    }

    /**
     * 食谱
     */
    fun cookBook(userId: String?) {
        val queryMap = ArrayMap<String, String?>()
        // The argument named userId is sent under proId, while the user id itself comes from
        // AppConfig.userId.
        queryMap["proId"] = userId
        queryMap["userId"] = AppConfig.userId
        ApiClient.getInstance().create(ProductApi::class.java).cookBook(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                // Failures are dropped silently; only success reaches the view, tagged cookBook.
                override fun onFailed(e: Throwable?, s: String?) {}
                override fun onSuccess(t: String?) {
                    view.onApiResult(t, "cookBook")
                }
            })
    }

    /**
     * Sends orderId, AppConfig.userId and shopId to the order service's reBuy call; only success
     * reaches the view, tagged reBuy.
     */
    fun reBuy(orderId: String?, deviceId: String?, shopId: String?) {
        val queryMap = ArrayMap<String, String?>()
        queryMap.clear()
        queryMap["orderId"] = orderId
        queryMap["userId"] = AppConfig.userId
        queryMap["shopId"] = shopId
        ApiClient.getInstance().create(OrderService::class.java).reBuy(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable?, s: String?) {}
                override fun onSuccess(t: String?) {
                    view.onApiResult(t, "reBuy")
                }
            })
    }

    /**
     * Adds skuId to the cart and decides from the server's return code what happens next. skuId is
     * sent as both productId and skuId, channelId as purchaseCase and channelVersion as
     * purchaseType. An af_add_to_cart event is logged before the request is made.
     */
    fun joinSku(skuId: String?, shopId: String?, joinCount: Int?, actionType: String, resourceId: String, channelId: String?, channelVersion: String?, activity: SupportActivity?, refreshBuildView: Boolean = false) {
        val queryMap = ArrayMap<String, String?>()
        val shopCartASActionJoinSKU = ApiClient.getInstance().create(CartApi::class.java)
        queryMap.clear()
        queryMap["userId"] = AppConfig.userId
        queryMap["productId"] = skuId
        queryMap["skuId"] = skuId
        queryMap["shopId"] = shopId
        queryMap["num"] = joinCount.toString()
        queryMap["resourceId"] = resourceId
        queryMap["purchaseCase"] = channelId
        queryMap["purchaseType"] = channelVersion
        // Boolean toString sends exactly "true" or "false", so the server receives
        // refreshBuildView on every call, "false" unless a caller passes true.
        queryMap["refreshBuildView"] = refreshBuildView.toString()
        // An exception from the analytics call is caught and printed, so it does not stop the
        // add-to-cart request below.
        try {
            val afInAppEventParameters: MutableMap<String, Any?> = HashMap()
            // toString on nullable values means a null skuId, channelVersion or joinCount is
            // logged as the text "null".
            afInAppEventParameters["af_content_id"] = skuId.toString()
            afInAppEventParameters["af_content_type"] = channelVersion.toString()
            afInAppEventParameters["af_quantity"] = joinCount.toString()
            AppsFlyerLib.getInstance().logEvent(Utils.getApp(), "af_add_to_cart", afInAppEventParameters)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val execute: ApiObservable<ApiResponse> = shopCartASActionJoinSKU.addSku(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
        execute.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(e: Throwable?, s: String?) {
                // Transport failures are tagged shopCartASActionJoinSKU, not actionType;
                // actionType is used only for a successful result.
                view.onApiError("shopCartASActionJoinSKU", s)
            }

            override fun onSuccess(t: String?) {
                // A null body ends handling without any callback to the view.
                if (t == null) {
                    return
                }
                try {
                    // The body is parsed only to read isSuccess, returnCode and message; on
                    // success the view still gets the raw string t.
                    val result = JsonUtils.fromJson(t, Response::class.java)
                    if (result.isSuccess) {
                        view.onApiResult(t, actionType)
                    } else if (result.returnCode == 443004) {
                        activity?.start(MainFragment.newInstance())
                        ToastUtils.showShort(result.message)
                    } else if (result.returnCode == 403003) {
                        loadSkuSpecifications(skuId, shopId, actionType, resourceId, channelId, channelVersion)
                    } else if (result.returnCode == 401) {
                        //未登录
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity?.startActivity(intent)
                    } else {
                        ToastUtils.showShort(result.message)
                        view.onApiError("shopCartASActionJoinSKU", result.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /** Adds a chosen SKU (or a product without SKUs) to the cart: joinSku with these values. */
    fun addSkuToCart(skuId: String?, shopId: String?, joinCount: Int?, actionType: String, resourceId: String, channelId: String?, channelVersion: String?, activity: SupportActivity?) {
        // refreshBuildView keeps its default of false on this path.
        joinSku(skuId, shopId, joinCount, actionType, resourceId, channelId, channelVersion, activity)
    }

    /**
     * Asks for a product's specifications in the current shop; the view then lets the user
     * choose one (onSkuAction). host is the page the choice is made for.
     */
    fun querySku(productId: String?, host: ISupportFragment?) {
        // Uses the current AppConfig.shopId, the tag shopCartASActionJoinSKU, an empty resourceId
        // and "0" for both channel values, which onSkuAction later receives.
        loadSkuSpecifications(productId, AppConfig.shopId, "shopCartASActionJoinSKU", "", "0", "0")
    }

    /** The same as querySku, as the recommendation lists call it. */
    fun submitSku(productId: String?, host: ISupportFragment?) = querySku(productId, host)

    /** The same as addSkuToCart. */
    fun addToCart(skuId: String?, shopId: String?, num: Int?, actionType: String, resourceId: String, channelId: String?, channelVersion: String?, activity: SupportActivity?) =
        addSkuToCart(skuId, shopId, num, actionType, resourceId, channelId, channelVersion, activity)

    /** Loads the cart data a product page shows (the count on the cart badge). */
    fun loadData(productId: String?) {
        getCartProductNum()
    }

    /** Reloads the cart count. */
    fun refresh() {
        getCartProductNum()
    }

    /**
     * 加购
     */
    fun addToCart(userId: String?, productId: String?, shopId: String?, num: Int?, actionType: String, resourceId: String, purchaseCase: String?, purchaseType: String?, activity: SupportActivity) {
        // userId is not forwarded. joinSku always sends AppConfig.userId as userId, and
        // refreshBuildView keeps its default of false.
        joinSku(productId, shopId, num, actionType, resourceId, purchaseCase, purchaseType, activity)
    }

    /**
     * 购物车信息
     */
    fun getCartProducts(userId: String, actionType: String) {
        // Only the configured shopId is sent; both outcomes carry the caller's actionType as tag.
        val queryMap = ArrayMap<String, String?>()
        queryMap.clear()
        queryMap["shopId"] = AppConfig.shopId
        val execute: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).cartProducts(queryMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
        execute.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(e: Throwable?, s: String?) {
                view.onApiError(actionType, s)
            }

            override fun onSuccess(t: String?) {
                view.onApiResult(t, actionType)
            }
        })
    }


    /**
     * sku 规格
     */
    fun loadSpecifications(skuId: String?, eventModel: CartEvent?, select: Int = 0) {
        // Same request as loadSkuSpecifications but fixed to AppConfig.shopId. select is handed to
        // onSkuAction in the resourceId position as text, for example select 2 becomes "2", with
        // "0" for both channel values.
        val reqMap = ArrayMap<String, String?>()
        reqMap["productId"] = skuId
        reqMap["shopId"] = AppConfig.shopId
        ApiClient.getInstance().create(CartApi::class.java).specifications(reqMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable?, s: String?) {
                    view.onApiError("specifications", s)
                }

                override fun onSuccess(t: String?) {
                    try {
                        if (t == null) return
                        // The body is parsed as SkuSpecificationsBean and read as
                        // Response<SkuSpecifications>; dataInfo holds the specifications passed
                        // on.
                        val responseCt: Response<SkuSpecifications> = JsonUtils.fromJson(t, SkuSpecificationsBean::class.java)
                        if (responseCt.isSuccess()) {
                            // On a failing server result only a toast is shown; the view receives
                            // neither onSkuAction nor onApiError.
                            view.onSkuAction(responseCt.dataInfo, skuId, AppConfig.shopId, "shopCartASActionJoinSKU", select.toString(), "0", "0")
                        } else ToastUtils.showShort(responseCt.message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * sku 规格
     */
    fun loadSkuSpecifications(skuId: String?, shopId: String?, actionType: String, resourceId: String, channelId: String?, channelVersion: String?) {
        // Fetches the specifications of skuId, sent as productId, in shopId. On success it hands
        // them, with all the add-to-cart context unchanged, to view.onSkuAction. joinSku calls it
        // on return code 403003 and querySku calls it directly.
        val reqMap = ArrayMap<String, String?>()
        reqMap["productId"] = skuId
        reqMap["shopId"] = shopId
        ApiClient.getInstance().create(CartApi::class.java).specifications(reqMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(e: Throwable?, s: String?) {
                    view.onApiError("specifications", s)
                }

                override fun onSuccess(t: String?) {
                    // A null body is ignored before parsing, so the view gets no callback for it.
                    if (t == null) return
                    try {
                        val responseCt: Response<SkuSpecifications> = JsonUtils.fromJson(t, SkuSpecificationsBean::class.java)
                        // A failing server result only shows the message as a toast; the view is
                        // not told.
                        if (responseCt.isSuccess()) {
                            view.onSkuAction(responseCt.dataInfo, skuId, shopId, actionType, resourceId, channelId, channelVersion)
                        } else ToastUtils.showShort(responseCt.message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * 删除指定商品
     */
    fun removeProducts(shopId: String?, delProductsList: MutableList<CheckList>, actionType: String) {
        // ProductCartReqs is built from the caller's shopId, delProductsList and AppConfig.shopId,
        // in that order.
        val reqMap = ProductCartReqs(shopId, delProductsList, AppConfig.shopId)
        val shopCartASActionJoinSKU: ApiObservable<ApiResponse> = ApiClient.getInstance().create(CartApi::class.java).removeProducts(reqMap)
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
        // Both outcomes carry the caller's actionType as tag, like deleteProducts.
        shopCartASActionJoinSKU.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(e: Throwable?, message: String?) {
                view.onApiError(actionType, message)
            }

            override fun onSuccess(data: String?) {
                view.onApiResult(data, actionType)
            }
        })
    }

    /** A product tapped on a list: its specifications are asked for, to choose one (querySku). */
    fun addItemToCart(productId: String?, host: ISupportFragment?) = querySku(productId, host)

    /** The same as addToCart. */
    fun addSkuWithAction(userId: String?, skuId: String?, shopId: String?, num: Int?, actionType: String, resourceId: String, channelId: String?, channelVersion: String?, activity: SupportActivity) =
        addToCart(userId, skuId, shopId, num, actionType, resourceId, channelId, channelVersion, activity)
    /** addToCart under the names the product list pages call it by. */
    fun addProductToCart(userId: String?, productId: String?, shopId: String?, num: Int?, actionType: String, resourceId: String, purchaseCase: String?, purchaseType: String?, activity: SupportActivity) =
        addToCart(userId, productId, shopId, num, actionType, resourceId, purchaseCase, purchaseType, activity)

    /**
     * Another name for addToCart with the same parameters; it ends in joinSku with
     * refreshBuildView false.
     */
    fun addGoodsToCart(userId: String?, productId: String?, shopId: String?, num: Int?, actionType: String, resourceId: String, purchaseCase: String?, purchaseType: String?, activity: SupportActivity) =
        addToCart(userId, productId, shopId, num, actionType, resourceId, purchaseCase, purchaseType, activity)
}
