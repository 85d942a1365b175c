/*
 * Shows one order's logistics detail. It fetches the record for orderId, then fills either a
 * pick-up block or a delivery-address block, and pages one track fragment per shipment in a
 * ViewPager. newInstance stores orderId in the field and in the arguments, and initView reads it
 * back from the arguments. initData starts the first load, and the placeholder's retry listener
 * starts later ones. Each load first shows the loading placeholder. It then hides it on success,
 * or shows the error state for an unsuccessful response, a parse or binding exception, or a
 * request failure.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.PhoneUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfoData
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.widget.round.RoundTextView

class ProductNavigator : BaseFragment() {


    /**
     * Set by newInstance, which also puts it in the fragment's arguments.
     */
    private var orderId: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_logistics_detail


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The argument value wins. The field is the fallback, and it is empty when the fragment
        // was built without newInstance.
        orderId = arguments?.getString("orderId") ?: orderId
        // Converts 10 dp to pixels for the gap between adjacent track pages.
        this.view?.findViewById<ViewPager>(R.id.vpContent)
            ?.pageMargin = DensityUtils.dp2px(10f)


        // Retry reruns the same request for the same orderId.
        this.view?.findViewById<PlaceholderView>(R.id.placeholderView)
            ?.setOnPlaceholderListener {
                loadData()
            }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        loadData()

    }

    /**
     * Every view lookup goes through view?. If the view is gone when the response arrives, each
     * update is skipped instead of throwing.
     */
    private fun loadData() {
        view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showLoading()


        // orderId is the only request parameter.
        val orderInfoCall = ApiClient.getInstance().create(OrderService::class.java).getLogisticsDetail(
            ArrayMap<String, Any>().apply {
                put("orderId", orderId)

            }
        )


        orderInfoCall.subscribeStringResult({ result ->
            if (result != null) {
                // Any exception while parsing the JSON or filling the views switches to the error
                // state and is only printed.
                try {
                    val orderInfo = JsonUtils.fromJson(
                        result,
                        OrderInfoData::class.java
                    )
                    if (orderInfo.isSuccess) {
                        view?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
                        orderInfo.dataInfo.let {

                            view?.findViewById<TextView>(R.id.tvDeliveryTime)?.text =
                                it.deliveryDateWriting
                            view?.findViewById<TextView>(R.id.tvPickUpTime)?.text =
                                it.deliveryTimeWriting

                            // Only the exact value "1" selects the pick-up layout. Any other
                            // value, including null, uses the delivery-address layout.
                            if (it.logisticType == "1") {
                                view?.findViewById<LinearLayout>(R.id.llPickInfo)
                                    ?.makeVisible()

                                // pickInfo is read with safe calls. If it is missing, null is
                                // passed to the image loader and to the name and address views.
                                view?.findViewById<ImageView>(R.id.ivMitraAvatar)?.loadRoundedImage(
                                    it.pickInfo?.photo,
                                    8f
                                )
                                view?.findViewById<TextView>(R.id.tvMitraName)?.text =
                                    it.pickInfo?.shopName
                                view?.findViewById<TextView>(R.id.tvMitraPhone)?.text =
                                    "Tel:" + it.pickInfo?.phone
                                view?.findViewById<TextView>(R.id.tvMitraAddress)?.text =
                                    it.pickInfo?.shopAddress

                                // The number is read when the icon is tapped. If it is absent, an
                                // empty string is dialled.
                                view?.findViewById<ImageView>(R.id.ivPhone)
                                    ?.setOnClickListener { _ ->
                                        PhoneUtils.dial(it.pickInfo?.phone ?: "")
                                    }

                                view?.findViewById<RoundTextView>(R.id.tvLogisticType)?.text =
                                    getString(R.string.confirm_order_self_delivery)

                            } else {
                                view?.findViewById<LinearLayout>(R.id.llReceverInfo)
                                    ?.makeVisible()
                                view?.findViewById<TextView>(R.id.tvReceiveAddress)?.text =
                                    it.showAddr
                                view?.findViewById<TextView>(R.id.tvNamePhone)?.text =
                                    it.receiverName + "  " + it.receiverPhone
                                view?.findViewById<TextView>(R.id.tvPackage)
                                    ?.makeVisible()

                                // The label ends with the shipment count. For example, three track
                                // details give the package string followed by " ( 3 )".
                                view?.findViewById<TextView>(R.id.tvPackage)?.text =
                                    getString(R.string.mine_logistics_detail_package) + " ( " + it.orderTrack.trackDetails.size + " )"

                                view?.findViewById<RoundTextView>(R.id.tvLogisticType)?.text =
                                    getString(R.string.confirm_order_express_delivery)
                            }

                            // Builds one page per track detail, in list order. The boolean passed
                            // is true when that detail's trackNo is null or empty.
                            val mFragments = ArrayList<Fragment>()
                            for (trackDetail in it.orderTrack.trackDetails) {
                                mFragments.add(
                                    LogisticsTrackFragment.newInstance(TextUtils.isEmpty(trackDetail.trackNo), trackDetail)
                                )
                            }

                            // The adapter is set only when fragmentManager is non-null. An empty
                            // track list gives the pager an adapter with no pages.
                            fragmentManager?.let { manager ->
                                view?.findViewById<ViewPager>(R.id.vpContent)?.adapter =
                                    FragmentAdapter(manager, mFragments)
                                view?.findViewById<ViewPager>(R.id.mViewPager)?.setOffscreenPageLimit(
                                    mFragments.size
                                )
                            }

                        }
                    } else {
                        // The server answered but reported failure. Shows the error state, and
                        // shows the server message as a toast only if it is not blank.
                        view?.findViewById<PlaceholderView>(R.id.placeholderView)
                            ?.showError()

                        showToastIfNotBlank(orderInfo.message)
                    }
                } catch (e: Exception) {
                    view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()

                    e.printStackTrace()
                }
            }
        }, { _ ->
            view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
            // Reached on request failure rather than on a bad response, so the toast shows the
            // generic connection-failure text.
            showToastResource(R.string.sailors_shop_common_net_connect_fail)
        }, compositeDisposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * The only place orderId is given, so create the fragment through this method.
         */
        fun newInstance(orderId: String): ProductNavigator {
            val fragment =
                ProductNavigator()


            fragment.orderId = orderId
            // initView reads this bundle value back into orderId, so it is the value loadData
            // sends after the view is created.
            fragment.arguments = Bundle().apply { putString("orderId", orderId) }
            return fragment
        }
    }


}
