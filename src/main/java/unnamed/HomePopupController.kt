/*
 * Decides which home-page popup to show for a ValidPopup and runs what its buttons do.
 * showValidPopup sends a show event, then dispatches on the popup type. Promotion and coupon
 * dialogs are shown directly. Invite popups are shown through two remembered dialog references
 * that stop duplicates. Presale receiving first fetches data over the network and only then opens
 * a popup. Button clicks either open routed pages in FragmentWrapperActivity, push fragments
 * through startTargetFragment, or hand a category id to the callback set with setClassifyListener.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import com.blankj.utilcode.util.LogUtils
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductReceiveBean
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.lib.base.entities.QueryCouponWhenEnterShopV2Result
import com.bravovel.freshstore.lib.base.entities.QueryPromotionWhenEnterShopResult
import com.bravovel.freshstore.lib.base.entities.ValidPopup
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import me.yokeyword.fragmentation.ISupportFragment
import org.json.JSONObject

/**
 * 首页弹窗控制器
 */
class HomePopupController(val fragment: BaseFragment) {

    // 邀请奖励弹窗（status == 3 → InviteRewardDialog，否则 → InviteDialogFragment）
    private var popupDialog: InviteDialogFragment? = null
    /**
     * Both references stay set after their dialogs close, so the duplicate check in showValidPopup
     * depends on isDialogShowing rather than on null.
     */
    private var inviteDialog: InviteRewardDialog? = null

    // 分类跳转回调：活动弹窗点击"分类"时调用
    private var classifyCallback: (Long) -> Unit = {}

    /**
     * 设置分类跳转回调
     */
    fun setClassifyListener(listener: (Long) -> Unit) {
        // Until a listener is set, the default no-op callback is used, so a category click in the
        // promotion dialog only dismisses the dialog.
        this.classifyCallback = listener
    }

    /**
     * 活动弹窗点击回调处理
     */
    private fun onPromotionItemClick(
        dataInfo: QueryPromotionWhenEnterShopResult.DataInfo?,
        type: String?,
        id: String?,
        promotionDialog: PromotionDialog
    ) {
        // The event is tracked before any navigation, for every click including unknown types.
        // operation_rank is filled with the jump type string, not a position.
        val args = ArrayMap<String, Any?>()
        args["page_type"] = "活动页"
        args["operation_name"] = dataInfo?.name
        args["operation_id"] = id
        args["operation_rank"] = type
        Analytics.track(args)

        // Types with no branch, including null, do nothing after tracking. Only the category
        // branch dismisses the dialog; every other branch leaves it open.
        when (type) {
            "1", "12", "13" -> {
                val wrapper = Intent(
                    fragment.context,
                    FragmentWrapperActivity::class.java
                )
                val param = Bundle()
                // The URL is built by concatenation, so type "12", id "88" and shop id "5" give
                // H5_BASE_URL + "?jumpNo=12&jumpId=88&shopId=5". A null id becomes the text "null"
                // in the URL.
                param.putString(
                    "URL",
                    AppConfig.H5_BASE_URL + "?jumpNo=" + type + "&jumpId=" + id +
                            "&shopId=" + AppConfig.getShopId()
                )
                param.putString("jumpNo", type)
                param.putString("jumpId", id)

                val routeInfo = RouteInfo("/main/h5", param)
                wrapper.putExtra("route", routeInfo)
                fragment.startActivity(wrapper)
            }

            "2" -> {
                //商品
                val wrapper = Intent(
                    fragment.context,
                    FragmentWrapperActivity::class.java
                )
                val param = Bundle()
                param.putString("souce", "1")
                param.putString("productId", id)
                val routeInfo = RouteInfo("/commodity/detail", param)
                wrapper.putExtra("route", routeInfo)
                fragment.startActivity(wrapper)
            }

            "3" -> {
                //分类
                classifyCallback.invoke(NumberUtils.run { id.parseLongSafe() })
                promotionDialog.dismiss()
            }

            "5" -> {
                //限时秒杀
                //跳转页面
                val wrapper = Intent(
                    fragment.context,
                    FragmentWrapperActivity::class.java
                )
                val routeInfo = RouteInfo("/commodity/spike", null)
                wrapper.putExtra("route", routeInfo)
                fragment.startActivity(wrapper)
            }

            "6" -> {
                // The !! cannot fail here, because this branch is only reached when type equals
                // "6".
                HomeLayoutJumper.jumpToH5(type!!, id, 4)
            }

            "19", "20" -> {
                // Unlike types 1, 12 and 13, this route gets no URL entry, only jumpNo and jumpId.
                val wrapper = Intent(
                    fragment.context,
                    FragmentWrapperActivity::class.java
                )
                val param = Bundle()
                param.putString("jumpNo", type)
                param.putString("jumpId", id)
                val routeInfo = RouteInfo("/main/h5", param)
                wrapper.putExtra("route", routeInfo)
                fragment.startActivity(wrapper)
            }
        }
    }

    /**
     * 显示活动弹窗
     */
    fun showPromotionPopup(dataInfo: QueryPromotionWhenEnterShopResult.DataInfo?) {
        // The dialog is shown before the login check, so guests still see it. Any exception from
        // building the dialog or the request is printed and swallowed.
        try {
            PromotionDialog(fragment.context, dataInfo)
                .setOnItemClick { type, id, promotionDialog ->
                    onPromotionItemClick(dataInfo, type, id, promotionDialog)
                }
                .show()

            // The display report is sent only for a logged-in user, where userId is neither "-1"
            // nor empty.
            if (AppConfig.userId == "-1" || android.text.TextUtils.isEmpty(AppConfig.userId)) {
                return
            }

            val param: MutableMap<String, Any?> = ArrayMap()
            if (AppConfig.userId != "-1" && !android.text.TextUtils.isEmpty(AppConfig.userId)) {
                param["userId"] = AppConfig.userId
            } else {
                param["userId"] = ""
            }
            param["popupId"] = dataInfo?.id
            // Fire-and-forget: success is ignored and errors go to ErrorLogger. This subscription
            // is not added to the fragment's compositeDisposable.
            ApiClient.getInstance()
                .create(PopupService::class.java)
                .report(param)
                .subscribeOn(Schedulers.io())
                .subscribe({}, ErrorLogger.instance)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 请求并显示预售商品领取弹窗
     */
    fun subscribeProductReceive() {
        // Adding the request to the fragment's compositeDisposable ties it to that container.
        // Results are observed on the main thread because the handler opens UI.
        fragment.compositeDisposable.add(
            ApiClient.getInstance()
                .create(CouponService::class.java)
                .receiveProduct(AppConfig.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProductReceiveHandler(this),
                    ErrorLogger.instance
                )
        )
    }

    /**
     * 预售商品领取结果处理器
     */
    private class ProductReceiveHandler(private val controller: HomePopupController) :
        Function1<Response<ProductReceiveBean>, Unit> {
        /**
         * The handler keeps the controller so the success path can reach the fragment's
         * childFragmentManager and startTargetFragment.
         */
        override fun invoke(p1: Response<ProductReceiveBean>) {
            p1.handleReceiveResult(controller)
        }

        /**
         * 处理预售商品领取结果，成功时显示领取弹窗
         */
        private fun Response<ProductReceiveBean>.handleReceiveResult(controller: HomePopupController) {
            // A response that is not successful shows nothing. On success, dataInfo is passed as
            // the popup's bean, and AdvanceSaleCallback is attached as its onStart action.
            takeIf { isSuccess }?.also {
                ReceivePopupController(
                    controller.fragment.childFragmentManager
                )
                    .showReceivePopup(
                        bean = dataInfo,
                        onStart = ProductReceiveHandler.AdvanceSaleCallback(controller = controller)
                    )
            }
        }

        /**
         * Receives the list of products picked in the receive popup when its start action fires.
         */
        private class AdvanceSaleCallback(private val controller: HomePopupController) :
            Function1<ArrayList<ProductCanBuyBean>, Unit> {
            override fun invoke(p1: ArrayList<ProductCanBuyBean>) {
                p1.handleProductSelection(controller = controller)
            }

            /**
             * 处理商品选择结果
             */
            private fun ArrayList<ProductCanBuyBean>.handleProductSelection(
                controller: HomePopupController
            ) {
                // The click event, with button_type 4, is tracked even when the list is empty.
                // Navigation to order confirmation happens only for a non-empty list.
                val leadingParams: JSONObject = JSONObject()
                leadingParams.put("button_type", 4)
                leadingParams.put("phone_number", LoginChecker.getPhone())
                SensorsDataAPI.sharedInstance().track("homePopupCutAKnifeButtonClick", leadingParams)
                if (isNotEmpty()) {
                    // The current time in milliseconds is passed as a string, alongside the source
                    // tag "AdvanceSaleFragment" and the selected products.
                    val target = ConfirmOrderFragment.newInstance(
                        "AdvanceSaleFragment",
                        this,
                        System.currentTimeMillis().toString()
                    )
                    controller.startTargetFragment(target)
                }
            }
        }
    }

    /**
     * 显示定向卷弹窗
     */
    fun showCouponDialog(couponInfo: QueryCouponWhenEnterShopV2Result.QueryCouponShopV2ResultDataInfo?) {
        // The dialog opens only when the register coupon or the normal coupon has a non-empty
        // couponRes. With neither, nothing happens.
        takeIf {
            couponInfo?.registerCoupon?.couponRes?.isNotEmpty() == true
                    || couponInfo?.normalCoupon?.couponRes?.isNotEmpty() == true
        }?.also {
            // The register coupon is preferred when its list is non-empty; otherwise the normal
            // coupon is used. For example, an empty register list and a normal list of 2 items
            // selects the normal coupon. The !! holds because the condition above is false for a
            // null couponInfo.
            CouponDialog(fragment.context, couponInfo!!.registerCoupon?.takeIf { it.couponRes?.isNotEmpty() == true } ?: couponInfo.normalCoupon).apply {
                // Back press and outside taps cannot close this dialog, so it must be closed from
                // inside.
                setCancelable(false)
                setOnEventButtonClickListener {
                    trackDirectionalTicketClick()
                }
                show()
            }
        }
    }

    /**
     * 定向卷弹窗点击处理
     */
    private fun trackDirectionalTicketClick() {
        // Navigation happens first, then the click is tracked with button_type 2.
        startTargetFragment(FragmentSelector())
        val leadingParams: JSONObject = JSONObject()
        leadingParams.put("button_type", 2)
        leadingParams.put("phone_number", LoginChecker.getPhone())
        SensorsDataAPI.sharedInstance().track("homePopupDirectionalTicketButtonClick", leadingParams)
    }

    /**
     * 根据 ValidPopup 的 type 字段路由到对应的弹窗处理方法
     * 功能说明：
     * 1、type=1 → 活动弹窗（showPromotionPopup）
     * 2、type=2 → 优惠券弹窗（showCouponDialog）
     * 3、type=3 → 邀请奖励弹窗
     * 4、type=4 → 预售商品领取弹窗（subscribeProductReceive）
     */
    fun showValidPopup(validPopup: ValidPopup?) {
        // A null popup is ignored. For a non-null one, the show event is sent before dispatch,
        // even for types that have no branch.
        validPopup?.run {
            try {
                // 构建埋点参数，记录每个弹窗的展示情况
                val properties: JSONObject = JSONObject()
                properties.put("popup_type", type)
                properties.put("phone_number", LoginChecker.getPhone())
                SensorsDataAPI.sharedInstance().track("homePopupShow", properties)
                // 根据弹窗类型调用对应的展示方法
                when (type) {
                    1 -> showPromotionPopup(popup)
                    2 -> showCouponDialog(coupon)
                    3 -> {
                        // Copying the field into a local val lets the null check smart-cast it for
                        // the status branches.
                        val inviteReward = inviteReward
                        if (inviteReward != null) {
                            // 对应弹窗已在显示时不再重复弹出
                            if (inviteReward.status == 3) {
                                // When status is 3, a new reward dialog is created only if none
                                // exists or the previous one is no longer showing. create may
                                // return null, in which case nothing is shown but the reference is
                                // still replaced.
                                if (inviteDialog == null || !inviteDialog!!.isDialogShowing()) {
                                    val inviteFragment = InviteRewardDialog.create(
                                        inviteReward.couponList, inviteReward.productList
                                    )
                                    inviteDialog = inviteFragment
                                    inviteFragment?.apply {
                                        show(object : InviteRewardDialog.Callback {
                                            override fun onInviteButtonClick() {
                                                // Invite button: opens FragmentSelector, then tracks
                                                // the click with button_type 3.
                                                startTargetFragment(FragmentSelector())
                                                val paramsStatistics: JSONObject = JSONObject()
                                                paramsStatistics.put("button_type", 3)
                                                paramsStatistics.put(
                                                    "phone_number",
                                                    LoginChecker.getPhone()
                                                )
                                                SensorsDataAPI.sharedInstance().track(
                                                    "homePopupInviteButtonClick",
                                                    paramsStatistics
                                                )
                                            }
                                        })?.showDialog(fragment.childFragmentManager)
                                    }
                                }
                            } else {
                                // Any status other than 3 shows the message-only invite dialog,
                                // using the same not-already-showing guard.
                                if (popupDialog == null || !popupDialog!!.isDialogShowing()) {
                                    val inviteFragment =
                                        InviteDialogFragment.newInstance(inviteReward.popupMessage)

                                    popupDialog = inviteFragment
                                    inviteFragment?.showDialog(fragment.childFragmentManager)
                                }
                            }
                        }
                    }

                    // Nothing is shown immediately; the popup appears only after
                    // subscribeProductReceive gets a successful response.
                    4 -> subscribeProductReceive()
                }
            } catch (e: Exception) {
                // Failures in tracking or dialog setup are printed, and the caller continues
                // normally.
                e.printStackTrace()
            }
        }
    }

    /**
     * 错误日志记录器
     */
    private class ErrorLogger : (Throwable) -> Unit {
        /**
         * Passing this as onError means RxJava does not raise its missing-error-handler exception.
         * Errors are only written as debug logs.
         */
        override fun invoke(p1: Throwable) {
            p1.logError()
        }

        /**
         * 记录错误日志
         */
        private fun Throwable.logError() {
            LogUtils.d("===>$this")
        }

        companion object {
            /**
             * One shared instance serves as the error consumer for both network calls.
             */
            val instance = ErrorLogger()
        }
    }

    /**
     * 启动目标 Fragment
     */
    fun startTargetFragment(targetFragment: ISupportFragment) {
        // Every navigation in this controller goes through the host fragment's startFragment.
        fragment.startFragment(targetFragment)
    }

    companion object {
        /**
         * 上报弹窗展示埋点
         */
        fun trackPopupShow(popupType: Int) {
            // Unlike the event sent from showValidPopup, this one carries only popup_type, with no
            // phone_number.
            val properties: JSONObject = JSONObject()
            properties.apply {
                put("popup_type", popupType)
            }
            SensorsDataAPI.sharedInstance().track("homePopupShow", properties)
        }

        /**
         * 上报弹窗关闭按钮点击埋点
         */
        fun trackClick(popupType: Int) {
            // The close event carries popup_type and the phone number but no button_type.
            val properties = JSONObject()
            properties.put("popup_type", popupType)
            properties.put("phone_number", LoginChecker.getPhone())
            SensorsDataAPI.sharedInstance().track("homePopupCloseButtonClick", properties)
        }
    }
}
