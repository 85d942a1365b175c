/*
 * Shows a free-shipping threshold message above a two-column grid of products grouped under tabs,
 * and lets the user open a product, open a preorder page or add an item to the cart. initView
 * reads the "tips" and "fromType" arguments, sets up both presenters and requests the tab titles.
 * onResponse builds the tabs from that title response. Selecting a tab requests that tab's
 * products, which onResponse then places in the grid. Cart results arrive in onApiResult: a
 * successful add posts the new cart count on the message bus and re-fetches cart details, and that
 * response rewrites the fee message.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.DistribuModel
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ShopCartModel
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.login.LoginActivity
import kotlinx.android.synthetic.main.distributionfeefragment.*
import org.json.JSONObject
import unnamed.SpanUtils as TextSpanUtils
import unnamed.JsonUtils as DefaultValue
import unnamed.RxBus as MessageBus

class DistributionFeeFragment : BaseFragment(), ShopCartView, CartView {
    /**
     * Kept as a field so onApiResult can dismiss the dialog once an add-to-cart call succeeds.
     */
    private var selectDialog: SkuSelectDialog? = null
    var presenter: FocusQueryPresenter? = null
    var deliveryPresenter: CartPresenter? = null
    /**
     * Set in initView and read again in onApiResult, where "ShopCartFragment" selects the
     * highlighted remaining-amount wording instead of the plain threshold wording.
     */
    var fromType: String? = null

    override fun getLayoutId(): Int {
        return R.layout.distributionfeefragment
    }

    override fun initView(v: View?, savedInstanceState: Bundle?) {
        val tips = arguments?.getString("tips")
        fromType = arguments?.getString("fromType")
        if ("ShopCartFragment" == fromType) {
            val btn: MaterialButton? = mb_back
            btn?.text = "去购物车"
            if (!TextUtils.isEmpty(tips) && tips != null) {
                // If the tip lacks 差, nothing is assigned, so tv_Delivery keeps its layout text in
                // this branch.
                if (tips.contains("差")) {
                    // Colors from just after the first 差 up to index length-1. For a 10-character
                    // tip with 差 at index 6, the range is 7 to 9, so the final character stays
                    // outside the colored span.
                    val content = TextSpanUtils.applyColorSpan(
                        tips, tips.indexOf("差") + 1, tips.length - 1,
                        ContextCompat.getColor(_mActivity, R.color.colorAccent)
                    )
                    val tvDelivery: TextView? = tv_Delivery
                    tvDelivery?.text = content
                }
            }
        } else {
            val btn: MaterialButton? = mb_back
            btn?.text = _mActivity.getString(R.string.shop_car_hint_six)
            val tvDelivery: TextView? = tv_Delivery
            tvDelivery?.text = tips
        }
        presenter = FocusQueryPresenter(this)
        // The response comes back through onResponse with actionType
        // "queryFreightCollectPageTitle" and is used to build the tabs.
        presenter?.queryFreightCollectPageTitle("", compositeDisposable)
        deliveryPresenter = CartPresenter(this, compositeDisposable)
        // Spacing of 10 for a grid of two columns, matching the GridLayoutManager span count set
        // below.
        val gifts = GridSpaceDecoration(context, 10.0f, 2)
        val rv: RecyclerView? = mRecyclerView
        rv?.layoutManager = GridLayoutManager(_mActivity, 2)
        rv?.addItemDecoration(gifts)
        val tableLayout: TabLayout? = tabLayout
        tableLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab's visible text is the query key. Its result reaches onResponse under a
                // different actionType, so it takes the product-list branch.
                presenter?.queryFreightCollectPage(tab?.text?.toString(), compositeDisposable)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        val btn: MaterialButton? = mb_back
        // Always navigates back, whatever label the button was given above.
        btn?.setOnClickListener { _mActivity.onBackPressed() }
    }

    override fun onApiError(apiName: String, message: String?) {}
    override fun onResponse(respose: String?, actionType: String?) {
        if (respose == null) {
            return
        }
        if (!TextUtils.isEmpty(respose)) {
            val distribuModel = DefaultValue.fromJson(respose, DistribuModel::class.java)
            if ("200000" == distribuModel.returnCode) {
                if ("queryFreightCollectPageTitle" == actionType) {
                    // Six or more tabs scroll; five or fewer share the width in fixed mode.
                    if (distribuModel.dataInfo.size > 5) {
                        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                    } else {
                        tabLayout.tabMode = TabLayout.MODE_FIXED
                    }
                    distribuModel.dataInfo?.let {
                        it.forEach { info ->
                            tabLayout?.addTab(tabLayout.newTab().setText(info.focusName))
                        }
                    }
                } else {
                    // Cleared first so a tab whose groups are all empty shows an empty grid rather
                    // than the previous tab's products.
                    mRecyclerView?.adapter = null
                    distribuModel.dataInfo?.let {
                        // Each group with products installs a new adapter, so when several groups
                        // have products, the last one is the one displayed.
                        it.forEach {
                            if (it != null && it.products != null && !it.products!!.isEmpty()) {
                                val adapter = ProductListAdapter(it.products, arrayOf())
                                mRecyclerView?.adapter = adapter
                                adapter.setOnItemClickListener { _, _, position ->
                                    start(
                                        CommodityDetailFragment.newInstance(adapter.data.get(position).id, "10")
                                    )
                                }
                                // Opens the preorder page only when LoginChecker.checkLogin
                                // returns true.
                                adapter.setOnAdvClickListener { pId, view ->
                                    if (LoginChecker.checkLogin(_mActivity)) {
                                        start(AdvanceSaleFragment.newInstance(pId))
                                    }
                                }
                                // Always adds quantity 1, and a null position falls back to item
                                // 0. isPresell "3" is passed on as "3"; any other value becomes
                                // "0".
                                adapter.setOnCartClickListener { position, pid, num, view ->
                                    deliveryPresenter?.addToCart(
                                        AppConfig.deviceIdFallback,
                                        adapter.data[position ?: 0].id,
                                        AppConfig.shopId,
                                        1,
                                        "shopCartASActionJoinSKU",
                                        "",
                                        "0",
                                        if ("3" == adapter.data[position ?: 0].isPresell) "3" else "0",
                                        _mActivity
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh SkuSelectDialog on every call. When sku.name is empty, the dialog is skipped
     * and joinSku is called directly with quantity 1 and the given resourceId. Otherwise the
     * dialog is shown: its add-to-cart passes the chosen skuId and count with an empty resourceId,
     * and buy-now opens ConfirmOrderFragment labelled "AdvanceSaleFragment".
     */
    override fun onSkuAction(sku: SkuSpecifications, pId: String?, name: String?, actionType: String, resourceId: String, min: String?, limitCount: String?) {
        selectDialog = SkuSelectDialog(sku, pId, false, DistributionFeeFragment::class.java.simpleName)
        selectDialog!!.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                start(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime))
            }

            override fun onAddToCart(skus: Skus, number: Int) {
                deliveryPresenter?.joinSku(skus.skuId, name, number, actionType, "", min, limitCount, _mActivity)
            }
        })
        if (TextUtils.isEmpty(sku.name)) {
            deliveryPresenter?.joinSku(pId, name, 1, actionType, resourceId, min, limitCount, _mActivity)
        } else {
            if (selectDialog != null) {
                selectDialog!!.showDialog(childFragmentManager)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hands the caller a result of -1 with an empty bundle every time this view is destroyed.
        setFragmentResult(-1, Bundle())
    }

    override fun onApiResult(response: String?, actionType: String) {
        if (response == null) {
            return
        }
        if ("shopCartDetails" == actionType) {
            val model = DefaultValue.fromJson(response, ShopCartModel::class.java)
            // Here returnCode is compared as a number, while the other responses compare the
            // string "200000".
            if (model.returnCode == 200000) {
                val tvDelivery: TextView? = tv_Delivery
                // An isFreight value of "0" hides the message. A null freightInfo leaves both the
                // text and the visibility unchanged.
                if ("0" == model.dataInfo?.isFreight()) {
                    tvDelivery?.visibility = View.GONE
                } else {
                    if (model.dataInfo?.freightInfo != null) {
                        if ("0" != model.dataInfo?.freightInfo?.freightFee) {
                            if ("ShopCartFragment" == fromType) {
                                // With freightAmount 99 and subAmount 20, the span starts after 差
                                // and stops before the final character, so only "20" is colored.
                                val tips = "实付满"+model.dataInfo?.freightInfo?.freightAmount+"元包邮，还差" + model.dataInfo?.freightInfo?.subAmount + "元"
                                val content = TextSpanUtils.applyColorSpan(
                                    tips, tips.indexOf("差") + 1, tips.length - 1,
                                    ContextCompat.getColor(_mActivity, R.color.colorAccent)
                                )

                                tvDelivery?.text = content

                            } else {
                                tvDelivery?.text = "实付满"+model.dataInfo?.freightInfo?.freightAmount + "元包邮"
                            }
                        } else {
                            tvDelivery?.text = "已包邮，快去结算吧!"
                        }
                        tvDelivery?.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // Any actionType other than shopCartDetails is treated as an add-to-cart response, and
            // the body is re-parsed for each field read.
            if ("200000" == JSONObject(
                    response
                ).optString("returnCode")
            ) {
                //添加购物车
                if (selectDialog != null) {
                    selectDialog!!.dismiss()
                }
                // A server message is shown only when it is non-empty and not "success".
                if (!TextUtils.isEmpty(JSONObject(response).optString("message"))
                    && "success" != JSONObject(response).optString("message")
                ) {
                    ToastHelper.show(
                        _mActivity, JSONObject(
                            response
                        ).optString("message")
                    )
                }
                // The Intent only carries the "CARTCOUNT" extra, taken from dataInfo as a string,
                // for subscribers of the message bus.
                val i: Intent = Intent()
                i.putExtra(
                    "CARTCOUNT", JSONObject(
                        response
                    ).optString("dataInfo")
                )
                MessageBus.instance.post(i)
                // Uses actionType "shopCartDetails", so the response comes back to the first
                // branch above and refreshes the fee message.
                deliveryPresenter?.getCartProducts("", "shopCartDetails")
            } else if ("401" == JSONObject(
                    response
                ).optString("returnCode")
            ) {
                // A returnCode of "401" sends the user to LoginActivity; any other code shows the
                // server message.
                val intent: Intent = Intent(_mActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                ToastHelper.show(
                    getActivity(), JSONObject(
                        response
                    ).optString("message")
                )
            }
        }
    }

    override fun onError(response: String?, actionType: String?) {}



    companion object {
        /**
         * Both values are stored as arguments and read back in initView, and either may be null.
         */
        fun newInstance(tips: String?, fromType: String?): DistributionFeeFragment {
            val fragment = DistributionFeeFragment()
            val args = Bundle()
            args.putString("tips", tips)
            args.putString("fromType", fromType)
            fragment.arguments = args
            return fragment
        }
    }
}
