/*
 * Shows the result screen after an order is paid, with the order's amounts, items, delivery fee,
 * buyer details and follow-up prompts. initView reads the arguments bundle written by newInstance,
 * sets success or failure text, then starts several independent requests. These are the share
 * popup, the trade query, the order details, the account banner and the group link, and each fills
 * its part of the layout when it returns on the main thread. Subscriptions go into
 * compositeDisposable, and views are looked up through a per-view cache that onDestroyView
 * empties.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.OfficialBean
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.cview.LeftRightView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.lib.base.entities.AddGroupBean
import com.bravovel.freshstore.lib.base.entities.AddGroupBeanContext
import com.bravovel.freshstore.lib.base.entities.GetActivityShareResult
import com.bravovel.freshstore.utils.LocationClient
import com.bravovel.freshstore.widget.round.RoundFrameLayout
import java.io.Serializable

class PayStatusFragment : BaseFragment() {
    /**
     * Read from the arguments in initView; it chooses the success or failure text and whether the
     * order-details callback must still load the account banner.
     */
    var payStatus: Boolean? = false
    /**
     * Stays null until the loadJoinGroup response arrives, so a tap on the join button before then
     * passes null to openUrl.
     */
    private var groupLink: String? = null

    // 缓存 findViewById 的结果
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Writes the argument keys that initView reads back; a null payStatus is stored as false.
     */
    companion object Factory {
        fun newInstance(
            orderId: String?,
            payStatus: Boolean?,
            dataInfo: Serializable?, bundle: Bundle?
        ): PayStatusFragment {
            val args = Bundle()
            args.putBoolean("payStatus", payStatus ?: false)
            args.putSerializable("dataInfo", dataInfo)
            args.putBundle("bundle", bundle)
            args.putString("orderId", orderId)
            val meager = PayStatusFragment()
            meager.arguments = args
            return meager
        }
    }

    /**
     * Looks a view up once in the current fragment view and keeps it by id; while getView() is
     * null it returns null without caching, so a later call can still find it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> view(id: Int): T? {
        var found = viewCache[id]
        if (found == null) {
            found = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = found
        }
        return found as T
    }

    override fun getLayoutId() = R.layout.paystatusfragment
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val browseBundle = arguments?.getBundle("bundle")
        payStatus = arguments?.getBoolean("payStatus")
        val returnCode = arguments?.getString("returnCode")
        // 通过事件总线广播当前页面
        val intent = Intent();
        intent.putExtra("typeName", "PayStatusFragment");
        RxBus.instance.post(intent);
        val orderId = arguments?.getString("orderId")

        // The success branch loads the banner and asks whether a share popup should appear for
        // this order.
        if (payStatus == true) {
            view<TitleBarView>(R.id.tbv_title)?.setTextValue(getString(R.string.sailors_shop_order_create_order_success))
            view<TextView>(R.id.tv_payStatus)?.text =
                getString(R.string.sailors_shop_order_create_order_success)
            view<TextView>(R.id.tv_payStatusText)?.text =
                getString(R.string.sailors_shop_order_product_on_the_way)
            loadAccountBanner()
            // BaseObserver takes the composite, so this request is disposed with the fragment.
            ApiClient.getInstance().create(ActivityShareApi::class.java).getActivityShare(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<GetActivityShareResult?>(compositeDisposable) {
                    override fun onResult(result: GetActivityShareResult?) {
                        // The popup is shown only when the response has dataInfo and its display
                        // flag is set.
                        if (result != null && result.dataInfo != null && result.dataInfo.display) {
                            val shareDialog = ShareDialogBuilder(
                                _mActivity,
                                result.dataInfo
                            )
                                .create {
                                    val redPacketInfo = result.dataInfo?.redpacketInfo
                                    ShareUtils.shareActivity(
                                        _mActivity,
                                        result.dataInfo?.sharedTitle,
                                        redPacketInfo?.sharedPicture,
                                        redPacketInfo?.id,
                                        redPacketInfo?.sharingId ?: null
                                    )
                                    orderId?.also { orderId ->
                                        Analytics.trackShare(result.dataInfo, orderId, "分享", "popupClick")
                                    }
                                }

                            // Dismissing the popup reveals the floating share icon and logs the
                            // give-up action; only after this does the icon get a click handler
                            // that shares again and logs an icon click.
                            shareDialog.setOnDismissListener {
                                view<ImageView>(R.id.share_iv)?.visibility = View.VISIBLE
                                orderId?.also { orderId ->
                                    Analytics.trackShare(
                                        result.dataInfo,
                                        orderId,
                                        getString(R.string.sailors_give_up),
                                        "popupClick"
                                    )
                                }
                                view<ImageView>(R.id.share_iv)
                                    ?.setOnClickListener { _ ->
                                        val redPacketInfo = result.dataInfo?.redpacketInfo
                                        ShareUtils.shareActivity(
                                            _mActivity,
                                            result.dataInfo?.sharedTitle,
                                            redPacketInfo?.sharedPicture,
                                            redPacketInfo?.id,
                                            redPacketInfo?.sharingId ?: null
                                        )
                                        orderId?.also { orderId ->
                                            Analytics.trackShare(
                                                result.dataInfo,
                                                orderId,
                                                "浮窗分享",
                                                "iconClick"
                                            )
                                        }
                                    }

                            }

                            shareDialog.show()
                        }
                    }
                })
        } else {
            // The failure branch sets fixed failure texts and relabels the amount row; the title
            // bar lookup is non-null asserted here, unlike the other views.
            view<TitleBarView>(R.id.tbv_title)!!.setTextValue("交易失败")
            view<TextView>(R.id.tv_payStatus)?.text = "交易失败"
            view<TextView>(R.id.tv_payStatusText)?.text = "遗憾o(╥﹏╥)o出错了!"
            view<LeftRightView>(R.id.lfv3)?.leftTextValue = "应付金额"
        }
        // newInstance never puts returnCode, so for fragments made by it the value is null and the
        // trade query always runs; both callbacks are empty, so its result is ignored.
        if ("6001" != returnCode) {
            val status = ArrayMap<String, String>()
            // A missing orderId is sent as an empty string rather than left out.
            status["orderId"] = orderId ?: ""
            val observable = ApiClient.getInstance().create(OrderService::class.java).queryTrade(status)
            subscribe(observable, {}, {}, compositeDisposable)
        }
        val information = ArrayMap<String, String>()
        information["orderId"] = orderId ?: ""
        val info =
            ApiClient.getInstance().create(OrderService::class.java).getOrderInfo(information)
        // Fills the page from the order details; it runs on each successful getOrderInfo result
        // passed by subscribeSafely.
        val consumer: (BaseBean<OrderInfo>) -> Unit = {
            val orderNoString = it.returnCode.toString()
            if ("0" == it.dataInfo?.isFreight || TextUtils.isEmpty(it.dataInfo?.isFreight)) {
                // 不显示运费
                view<RelativeLayout>(R.id.rl_Delivery)?.visibility = View.GONE
            } else {
                // The delivery row shows only when isFreight is neither "0" nor empty; its info
                // icon further needs a non-empty feeRule, which the tip dialog then displays.
                view<RelativeLayout>(R.id.rl_Delivery)?.visibility = View.VISIBLE
                view<LeftRightView>(R.id.lfv_Delivery)?.rightTextValue =
                    it.dataInfo?.freightFeeConvert
                view<ImageView>(R.id.iv_Delivery)?.visibility =
                    if (TextUtils.isEmpty(it.dataInfo?.feeRule)) View.GONE else View.VISIBLE
                view<ImageView>(R.id.iv_Delivery)?.setOnClickListener { _ ->
                    FreightTipDialog.newInstance(it.dataInfo?.feeRule)
                        .show(childFragmentManager, "FreightTipDialogFragment")
                }
            }
            val orderProductAdapter = OrderItemBuyAdapter(it.dataInfo?.orderItemList)
            view<RecyclerView>(R.id.mRecyclerView)?.adapter =
                orderProductAdapter
            if (it.dataInfo?.orderStatus == "20") {
                if (payStatus == false) loadAccountBanner()
                view<TitleBarView>(R.id.tbv_title)?.setTextValue(getString(R.string.sailors_shop_order_create_order_success))
                view<TextView>(R.id.tv_payStatus)?.text =
                    getString(R.string.sailors_shop_order_create_order_success)
                view<TextView>(R.id.tv_payStatusText)?.text =
                    getString(R.string.sailors_shop_order_product_on_the_way)
                view<LeftRightView>(R.id.lfv3)!!.leftTextValue =
                    getString(R.string.sailors_shop_confirm_order_real_amount)
            }
            view<TextView>(R.id.tv_gps)?.setOnClickListener { _ ->
                if (PermissionHelper.checkPermission(_mActivity, PermissionHelper.getPermission())) {
                    // With the permission granted, navigation starts from 0.0, 0.0 as origin and
                    // goes to the pickup point, which also falls back to 0.0 when missing.
                    PermissionHelper.navigateTo(
                        0.0,
                        0.0,
                        it.dataInfo?.pickInfo?.latitude ?: 0.0,
                        it.dataInfo?.pickInfo?.longitude ?: 0.0,
                        ""
                    )
                } else {
                    // Without the permission, a location is requested with the value 2000, and
                    // navigation runs from it only when both coordinates are nonzero.
                    val disposable = LocationClient.createLocationObservable(
                        2000,
                        _mActivity
                    )
                        .subscribe { location ->
                            if (location.latitude != 0.0 && location.longitude != 0.0) {
                                PermissionHelper.navigateFromLocation(
                                    location.latitude,
                                    location.longitude,
                                    it.dataInfo?.pickInfo?.latitude ?: 0.0,
                                    it.dataInfo?.pickInfo?.longitude ?: 0.0,
                                    ""
                                )
                            }
                        }
                    // Adding the location subscription to the composite lets it be disposed with
                    // the other requests.
                    compositeDisposable?.add(disposable)
                }

            }
            view<LeftRightView>(R.id.lfv1)!!.rightTextValue =
                PriceFormatter.format(it.dataInfo?.productAmount?.toDouble()?.toString())
            view<LeftRightView>(R.id.lfv2)!!.rightTextValue =
                PriceFormatter.format(
                    it.dataInfo?.discountAmount
                )
            view<LeftRightView>(R.id.lfv3)!!.rightTextValue =
                PriceFormatter.format(it.dataInfo?.paymentAmount?.toDouble()?.toString())

            //AppsFlyer购买数据
            try {
                // Reports the purchase to AppsFlyer with price, order number, order id and total
                // quantity.
                val tagName = "af_purchase"
                val eventMap = HashMap<String, Any>()
                eventMap["af_price"] = it.dataInfo?.paymentAmount.toString() //交易额
                eventMap["af_content"] = it.dataInfo?.orderNo.toString() //成功提交结账的内容
                eventMap["af_order_id"] = it.dataInfo?.orderId.toString() //订单id
                // Quantity is the sum of every item's productNum via parseIntSafe; items with "2"
                // and "3" give "5".
                var num = 0
                it.dataInfo?.orderItemList?.let { orderItems ->
                    orderItems.forEach { orderItem ->
                        num += NumberUtils.parseIntSafe(orderItem.productNum)
                    }
                }
                eventMap["af_quantity"] = num.toString()
                AppsFlyerLib.getInstance().logEvent(Utils.getApp(), tagName, eventMap)
            } catch (e: Exception) {
                // Any exception while building or sending the event is only printed, so the rest
                // of the page is unaffected.
                e.printStackTrace()
            }
        }

        // The order-details request is tied to compositeDisposable; errors are mapped to their
        // string form.
        subscribeSafely(
            compositeDisposable,
            info,
            consumer,
            { it.toString() }
        )
        // A second bus event of type "ShopCartFragment" is posted after the requests are started.
        val intent2 = Intent()
        intent2.putExtra("type", "ShopCartFragment");
        RxBus.instance.post(intent2);

        // The title bar's right action opens ServiceFragment on top of this one.
        view<TitleBarView>(R.id.tbv_title)!!.setOnRightClickListener {
            start(ServiceFragment())
        }

        // The copy button copies the order row's titleValue, not the rightTextValue set below, and
        // does nothing when that value is empty.
        view<TextView>(R.id.tv_copy)!!.setOnClickListener {
            val cmb =
                _mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (!TextUtils.isEmpty(view<LeftRightView>(R.id.lfv4)?.titleValue)) {
                cmb.setPrimaryClip(ClipData.newPlainText("OrderId", view<LeftRightView>(R.id.lfv4)?.titleValue))
                ToastUtils.showShort(
                    _mActivity.getString(R.string.sailors_shop_order_copy_order_no_success)
                )
            }
        }

        view<RoundFrameLayout>(R.id.joinWhatsAppGroup)!!.setOnClickListener {
            openUrl(_mActivity, groupLink)
        }

        // Nested scrolling is turned off on the item list, and its layout manager is set here,
        // before the order details can arrive.
        val manager = LinearLayoutManager(_mActivity)
        view<RecyclerView>(R.id.mRecyclerView)?.isNestedScrollingEnabled = false
        view<RecyclerView>(R.id.mRecyclerView)?.layoutManager = manager

        // Buyer name, phone, address, order number, time and pay type come from the nested bundle
        // given to newInstance, not from the order-details response.
        view<TextView>(R.id.tv_buyerInfo)?.text =
            browseBundle?.getString("receiveName").toString() + " " + browseBundle?.getString("receivePhone")
                .toString()
        view<TextView>(R.id.tv_buyerAddress)?.text =
            browseBundle?.getString("receiveAddress").toString()
        view<LeftRightView>(R.id.lfv4)!!.rightTextValue =
            browseBundle?.getString("orderNo")
        view<LeftRightView>(R.id.lfv5)!!.rightTextValue =
            browseBundle?.getString("orderTime")
        view<LeftRightView>(R.id.lrv_payType)!!.rightTextValue =
            browseBundle?.getString("payType")
        // The group prompt loads last; it is independent of payStatus.
        loadJoinGroup()
    }

    /**
     * Wires the account text to open the subscribe dialog, then fetches the text to show with
     * pageType "1".
     */
    private fun loadAccountBanner() {
        view<TextView>(R.id.tvAccount)!!.setOnClickListener {
            SubscribeDialogFragment().show(childFragmentManager, "subsclibe")
        }
        val map = ArrayMap<String, String>()
        map["userId"] = AppConfig.userId
        map["pageType"] = "1"
        val call = ApiClient.getInstance().create(ConfigApi::class.java).getOfficialInfo(map)
        subscribe(call, {
            if (it != null) {
                // The raw response is parsed into OfficialBean, and the text is replaced only when
                // returnCode is "200000" and isShow is "1".
                val package1: OfficialBean? = JsonUtils.fromJson(it, OfficialBean::class.java)
                if (null != package1 && package1.returnCode == "200000" && package1.dataInfo?.isShow == "1") {
                    val strBuffer = StringBuffer()
                    package1.dataInfo?.list?.forEach {
                        // Each entry becomes one font tag, so color #f00 with words "Hi" gives
                        // <font color=#f00>Hi</font>; the entries are joined and rendered with
                        // Html.fromHtml.
                        val words = "<font color=" + it.color + ">" + it.words + "</font>"
                        strBuffer.append(words)
                    }
                    view<TextView>(R.id.tvAccount)?.setText(Html.fromHtml(strBuffer.toString()))
                }
            }
        }, {}, compositeDisposable)
    }

    /**
     * Clearing the cache keeps view() from returning views of a destroyed hierarchy once the
     * fragment gets a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Fetches the group invite for the current user and shows the invite block only when it has a
     * non-empty link.
     */
    private fun loadJoinGroup() {
        val userId = AppConfig.userId
        // With no user id, no request is made, so groupLink stays null.
        if (userId.isEmptyOrNull()) return

        ApiClient.getInstance()
            .create(WhatsappApi::class.java)
            .queryJoinGroup(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<AddGroupBean?>(compositeDisposable) {
                override fun onResult(t: AddGroupBean?) {
                    t?.let {
                        val dataInfo = it.dataInfo
                        if (null != dataInfo) {
                            // groupLink is stored for the join button's click handler; the same
                            // title fills both the heading and the button text.
                            groupLink = dataInfo.btton?.link
                            view<TextView>(R.id.joinTitleTv)?.text = dataInfo.title
                            view<TextView>(R.id.joinButtonTv)?.text = dataInfo.title
                            (view<LinearLayout>(R.id.joinWhatsAppGroupLayout)).toggleVisible(!groupLink.isNullOrEmpty())
                            (view<RoundFrameLayout>(R.id.joinWhatsAppGroup)).toggleVisible(!groupLink.isNullOrEmpty())
                            // The list is filled even when the link is empty and the block is
                            // hidden.
                            showJoinList(dataInfo.context)
                        }
                    }
                }
            })
    }

    /**
     * Each call builds a new adapter and layout manager for the list and hands it the entries,
     * which may be null.
     */
    private fun showJoinList(context: List<AddGroupBeanContext>?) {
        val adapter = WhatsappJoinAdapter()
        view<RecyclerView>(R.id.joinList)?.layoutManager =
            LayoutManagers.createVerticalListLayoutManager(_mActivity)
        view<RecyclerView>(R.id.joinList)?.adapter = adapter
        adapter.setList(context)
    }


}
