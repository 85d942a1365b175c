/*
 * Builds order requests, sends them through an OrderService created from ApiClient, and reports
 * each answer to the view with a tag string naming the call. Every request subscribes on the io
 * scheduler and observes on the Android main thread, with compositeDisposable passed to its
 * observer. Some methods fill the shared params field, clearing it first, and the others build a
 * local map. Only some methods forward failures to view.onFailure; the rest give the view no
 * callback when a call fails.
 */
package unnamed

import okhttp3.ResponseBody as ApiResponse
import io.reactivex.schedulers.Schedulers as RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.util.ArrayMap
import com.bravovel.freshstore.bean.CancelBean
import com.bravovel.freshstore.bean.OrderInfoBean
import com.bravovel.freshstore.bean.OrderItem
import com.bravovel.freshstore.bean.RefundInfoRequest

class OrderListPresenter(var view: QueryCallback, var compositeDisposable: CompositeDisposable) {

    /**
     * Reused by cancelRefund, payOrder, queryRefundItem and updateReserveTime. Each of them clears
     * it before filling it, so its contents are those of whichever ran last.
     */
    val params: ArrayMap<String, String?> = ArrayMap()

    /**
     * The type argument is never sent; it comes back to the view as the success tag. A failure
     * reaches no view method.
     */
    fun cancelOrder(
        orderNo: String?,
        orderId: String?,
        reason: String?,
        type: String?,
        itemsCancel: List<CancelBean>? = null
    ) {
        // This map is local and typed Any?, so the list of CancelBean can sit beside the strings.
        // A null itemsCancel is stored as a null value under cancelList. The keys take the values
        // written below as they stand.
        val params = ArrayMap<String, Any?>().apply {
            put("orderId", orderNo)
            put("userId", AppConfig.userId)
            put("orderNo", reason)
            put("cancelList", itemsCancel)
        }
        ApiClient.getInstance().create(OrderService::class.java).cancelOrder(params)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, type)
                }

                override fun onFailed(throwable: Throwable?, e: String?) {

                }

            })
    }


    /**
     * Posts the order through createOrderV1. A failure message goes to view.onFailure, and a
     * success is tagged createOrder.
     */
    fun createOrder(
        buyerPhone: String,
        buyerName: String,
        productAmount: String,
        discountAmount: String,
        paymentAmount: String,
        isHaveInvoice: String,
        invoiceTitle: String?,
        receiverName: String,
        receiverPhone: String,
        receiverArea: String?,
        receiverAddressDetail: String?,
        receiverNumber: String?,
        receiverPostcode: String,
        receiverAddress: String,
        payType: String,
        orderSource: String,
        orderScene: String?,
        bindFreightId: String?,
        orderComment: String?,
        cartItemList: ArrayList<OrderItem>?,
        ipAddress: String,
        orderPromotionDetail: String,
        shopId: String,
        cmId: String?,
        couponCode: String?,
        invoiceContent: String?,
        invoiceType: String?,
        invoiceProof: String?,
        invoicePersonName: String?,
        invoiceMobile: String?,
        haveReceivingCode: String?,
        parameterMap: ArrayMap<String, String>?,
        haveBack: Boolean,
        userAddrId: String,
        psType: Int,
        deliveryType: Int,
        haveTopic: Boolean,
        freeGoodsList: ArrayList<OrderItem>?,
    ) {
        // OrderInfoBean takes its arguments by position, in an order that differs from this
        // method's parameters: userAddrId follows invoiceType, and haveBack follows
        // haveReceivingCode. Any change to either list must keep the positions matched.
        val params = OrderInfoBean(
            buyerPhone,
            buyerName,
            productAmount,
            discountAmount,
            paymentAmount,
            isHaveInvoice,
            invoiceTitle,
            receiverName,
            receiverPhone,
            receiverArea,
            receiverAddressDetail,
            receiverNumber,
            receiverPostcode,
            receiverAddress,
            payType,
            orderSource,
            orderScene,
            bindFreightId,
            orderComment,
            cartItemList,
            ipAddress,
            orderPromotionDetail,
            shopId,
            cmId,
            couponCode,
            invoiceContent,
            invoiceType,
            userAddrId,
            invoiceProof,
            invoicePersonName,
            invoiceMobile,
            haveReceivingCode,
            haveBack,
            psType,
            deliveryType,
            haveTopic,
            freeGoodsList
        )

        // parameterMap is passed to createOrderV1 next to the body rather than inside it.
        ApiClient.getInstance().create(OrderService::class.java).createOrderV1(params, parameterMap)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(throwable: Throwable?, message: String?) {
                    this@OrderListPresenter.view.onFailure(message)
                }

                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, "createOrder")
                }
            })
    }


    /**
     * Uses the subscribeStringResult helper instead of a JsonObserver, tagging results
     * getCancelReasons. The second lambda it is given is empty.
     */
    fun loadCancelReasons() {
        ApiClient.getInstance().create(OrderService::class.java).getCancelReasons()
            .subscribeStringResult({ result -> view.onSuccess(result, "getCancelReasons") }, {}, compositeDisposable)
    }


    /**
     * 查询是否灰度支付
     */
    fun queryGrayPay(userId: String? = null) {
        // A null userId falls back to AppConfig.userId, so calling with no argument queries the
        // stored user.
        ApiClient.getInstance().create(OrderService::class.java).isGrayPay(userId ?: AppConfig.userId)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(throwable: Throwable?, message: String?) {
                    this@OrderListPresenter.view.onFailure(message)
                }

                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, "isGrayPay")
                }
            })
    }


    /**
     * pageIndex is nullable and is turned into text with toString, so null is sent as the string
     * "null". The caller's type comes back as the tag.
     */
    fun queryOrders(orderType: String?, pageIndex: Int?, pageSize: Int, type: String?) {
        val params = ArrayMap<String, String?>().apply {
            put("userId", AppConfig.userId)
            put("orderType", orderType)
            put("pageNumber", pageIndex.toString())
            put("pageSize", pageSize.toString())
        }
        ApiClient.getInstance().create(OrderService::class.java).queryOrderList(params)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(throwable: Throwable?, message: String?) {
                    this@OrderListPresenter.view.onFailure(message)
                }

                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, type)
                }
            })
    }


    /*
        取消售后
     */
    fun cancelRefund(refundId: String?) {
        // Clearing first removes keys that payOrder or another user of the shared map left behind.
        params.clear()
        params.put("userId", AppConfig.userId)
        params.put("refundId", refundId)

        ApiClient.getInstance().create(OrderService::class.java).cancelRefund(params)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(throwable: Throwable?, message: String?) {

                }

                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, "orderRefundcance")
                }
            })
    }

    /*
         查询售后原因
      */
    fun queryRefundReasons(redundType: String?) {
        // Sends a fresh one-key map, putting redundType under refundType, and tags the results
        // orderRefundreason.
        val params = ArrayMap<String, String?>().apply {
            put("refundType", redundType)
        }
        ApiClient.getInstance().create(OrderService::class.java).getRefundReasons(params)
            .subscribeStringResult({ result -> view.onSuccess(result, "orderRefundreason") }, {}, compositeDisposable)

    }

    /*
         三方支付接口
      */
    fun payOrder(
        orderNo: String?,
        orderId: String?,
        totalFee: String?,
        payType: String?,
        context: Context,
    ) {
        // Fills the shared map with the payment fields. orderSource is a fixed "2", and context is
        // not used here.
        params.clear()
        params.put("orderNo", orderNo)
        params.put("userId", AppConfig.userId)
        params.put("orderId", orderId)
        params.put("totalFee", totalFee)
        params.put("orderSource", "2")
        params.put("payType", payType)
        params.put("openId", "")
        // The local address is read on the calling thread, while the map is still being built and
        // before the request moves to io.
        params.put("ipAddress", NetworkUtils.getLocalIpAddress())

        ApiClient.getInstance().create(OrderService::class.java).createPayment(params)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onFailed(throwable: Throwable?, message: String?) {
                    this@OrderListPresenter.view.onFailure(message)
                }

                override fun onSuccess(`object`: String?) {
                    view.onSuccess(`object`, "payOrder")
                }
            })
    }


    /*
         售后列表/订单售后 API
      */
    fun queryRefundItem(orderId: String?, orderItemId: String?) {
        // Shared map again: orderId, orderItemId and userId. Results go through
        // subscribeStringResult tagged queryRefundItem.
        params.clear()

        params.put("orderId", orderId)
        params.put("orderItemId", orderItemId)
        params.put("userId", AppConfig.userId)

        ApiClient.getInstance().create(OrderService::class.java).queryRefundItems(params)
            .subscribeStringResult({ result -> view.onSuccess(result, "queryRefundItem") }, {}, compositeDisposable)
    }

    /*
        申请售后
     */
    fun checkOrderInfo(refl: RefundInfoRequest?) {
        // refl is passed to addRefund as is, even when null. Failures are ignored, and a success
        // is tagged checkOrderInfo.
        ApiClient.getInstance().create(OrderService::class.java).addRefund(refl)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread()).subscribe(object :
            JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(throwable: Throwable?, message: String?) {
            }

            override fun onSuccess(`object`: String?) {
                view.onSuccess(`object`, "checkOrderInfo")
            }
        })
    }

    /*
        预约时间设置
     */

    fun updateReserveTime(orderNo: String?, startTime: String?, endTime: String?) {
        // The value of orderNo is stored under the orderId key, next to the two delivery time
        // bounds.
        params.clear()

        params.put("orderId", orderNo)
        params.put("deliveryStartTime", startTime)
        params.put("deliveryEndTime", endTime)

        ApiClient.getInstance().create(OrderService::class.java).updateReserveTime(params)
            .subscribeOn(RxSchedulers.io()).observeOn(UiSchedulers.mainThread()).subscribe(object :
            JsonObserver<ApiResponse>(compositeDisposable) {
            override fun onFailed(throwable: Throwable?, message: String?) {

            }

            override fun onSuccess(`object`: String?) {
                view.onSuccess(`object`, "updateReserveTime")
            }
        })
    }
}
