/*
 * Shows the coupon list passed in through the arguments, split into a usable section and an
 * unusable section, and lets the user pick a usable coupon or choose not to use one. newInstance
 * stores the coupon info and the current selection id under fixed keys, and initView reads them
 * back, builds both lists, and wires the listeners. Each choice is returned as a fragment result
 * with idValue and nameValue, and the fragment then leaves. Tapping a child view of a usable
 * coupon requests its allowed addresses and shows them in a dialog.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CouponDetailInfo
import com.bravovel.freshstore.data.PageData
import kotlinx.android.synthetic.main.couponorderfragment.*
import org.json.JSONObject

class CouponOrderFragment : BaseFragment() {

    /**
     * Only this adapter gets a selected id and click listeners, so only usable coupons can be
     * picked.
     */
    var enabledAdapter: CouponAdapter? = null
    var disabledAdapter: CouponAdapter? = null

    override fun getLayoutId(): Int = R.layout.couponorderfragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        val value = arguments?.getSerializable("value")

        // A missing id falls back to the same value that the not-use option sends, so in that case
        // the not-use option starts out selected.
        val selectedCouponId = arguments?.getString("selectedCouponId") ?: ""
        rvEnable?.layoutManager = LinearLayoutManager(_mActivity)
        rvDisable?.layoutManager = LinearLayoutManager(_mActivity)
        val spacing = DensityUtils.dp2px(10f)
        rvEnable?.addItemDecoration(RectSpacingDecoration(spacing, spacing))
        rvDisable?.addItemDecoration(RectSpacingDecoration(spacing, spacing))

        val enableList = mutableListOf<PageData>()
        val disableList = mutableListOf<PageData>()

        enabledAdapter = CouponAdapter(enableList, 0)
        disabledAdapter = CouponAdapter(disableList, 0)
        rvEnable.adapter = enabledAdapter
        rvDisable.adapter = disabledAdapter

        // The loading state is replaced within this same call by hideAll or showEmpty, because the
        // data comes from the arguments and not from a request.
        placeholderView?.showLoading()
        val couponDetailInfo = value as? CouponDetailInfo
        val couponList = couponDetailInfo?.couponList
        // A null info object, a null list, or an empty list all take the else branch, which hides
        // both sections and shows the empty state.
        if (!couponList.isNullOrEmpty()) {
            placeholderView?.hideAll()
            couponList.forEach {
                // Each coupon goes into exactly one list according to its usable flag. For
                // example, coupons flagged true, false, true give two enabled items and one
                // disabled item.
                if (it.usable) {
                    enableList.add(it)
                } else {
                    disableList.add(it)
                }
            }
            // A section is visible only when its list has items.
            llEnable?.apply {
                ViewUtils.toggleVisible(
                    llEnable, enableList.isNotEmpty()
                )
            }
            llDisable?.apply {
                ViewUtils.toggleVisible(
                    llDisable,
                    disableList.isNotEmpty()
                )
            }
            // Both lists were filled after the adapters were built, so each adapter is told to
            // refresh here.
            enabledAdapter?.notifyDataSetChanged()
            disabledAdapter?.notifyDataSetChanged()
            llNotUse?.isSelected = selectedCouponId == ""
            enabledAdapter?.setSelectedId(selectedCouponId)
            // Choosing not to use a coupon returns an empty id with the localized not-use label,
            // clears the adapter's selection, and then leaves.
            llNotUse?.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("idValue", "")
                    putString(
                        "nameValue",
                        getString(R.string.sailors_shop_coupon_will_not_use)
                    )
                }
                llNotUse?.isSelected = true
                enabledAdapter?.setSelectedId("")
                // The result is set before leaving so that it is in place when this fragment
                // closes.
                setFragmentResult(Activity.RESULT_OK, bundle)
                _mActivity.onBackPressed()
            }
            enabledAdapter?.setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position] as PageData
                enabledAdapter?.setSelectedId(item.id)
                val bundle = Bundle().apply {
                    putString("idValue", item.id)
                    putString("nameValue", item.couponName)
                }
                setFragmentResult(Activity.RESULT_OK, bundle)
                _mActivity.onBackPressed()
            }
            // Show the addresses where the coupon can be used in a dialog
            enabledAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val param = ArrayMap<String, String?>().apply {
                    // Both values are read from the enabled adapter's data at the tapped position:
                    // the couponId, and the id sent as couponNo.
                    put("couponId", enabledAdapter?.data?.get(position)?.couponId)
                    put("couponNo", enabledAdapter?.data?.get(position)?.id)
                }

                // The response arrives as a raw string and is parsed below. The error callback
                // does nothing, and the call is passed compositeDisposable.
                subscribeStringResult(
                    ApiClient.instance.create(CouponService::class.java)
                        .queryCouponAddress(param), {
                        // Only a response whose returnCode equals this string opens a dialog. Any
                        // other code is ignored without feedback.
                        if ("200000" == JSONObject(it).optString("returnCode")) {

                            val stringBuilder = StringBuilder()
                            val dialogInfo =
                                JSONObject(it).optJSONObject("dataInfo")
                            val dialogMessageList =
                                JSONObject(it).optJSONObject("dataInfo")
                                    .optJSONArray("addressList")
                            // When there are addresses, the message lists one address per line and
                            // then a fixed closing line, so addresses A and B give "A\nB\n"
                            // followed by the closing text. When there are none, dataInfo's popUp
                            // text is shown instead.
                            if (dialogMessageList != null && dialogMessageList.length() > 0) {
                                for (i in 0 until dialogMessageList.length()) {
                                    val dialogMessage =
                                        dialogMessageList.get(i) as JSONObject
                                    stringBuilder.append(
                                        dialogMessage.optString(
                                            "address"
                                        )
                                    )
                                    stringBuilder.append("\n")
                                }
                                stringBuilder.append("Dapat Digunakan")
                            } else {
                                stringBuilder.append(dialogInfo.optString("popUp"))
                            }
                            // The dialog has an empty title, a confirm label taken from resources,
                            // an empty second label, and click handlers that do nothing.
                            DialogFactory.create(_mActivity)
                                .show(
                                    "",
                                    stringBuilder.toString()
                                        ?: "限特定地区可用,具体请咨询客服",
                                    getString(R.string.message_affirm),
                                    "",
                                    { dialog, view -> },
                                    { dialog, view -> }
                                )
                        }
                    },
                    {},
                    compositeDisposable
                )
            }
        } else {
            llEnable?.apply { ViewUtils.makeGone(this) }
            llDisable?.apply { ViewUtils.makeGone(this) }
            placeholderView?.showEmpty()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The coupon info is stored as a Serializable, so initView gets it back through
         * getSerializable and a safe cast.
         */
        fun newInstance(value: CouponDetailInfo?, selectedCouponId: String) =
            CouponOrderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("value", value)
                    putString("selectedCouponId", selectedCouponId)
                }
            }
    }
}
