/*
 * Shows the outcome of an evaluation and then recommends products. initView reads the two flags
 * from the arguments and sets the status icon, the texts and two buttons. Each button's current
 * label decides in handleResultButton whether a back-home or back-to-cart event goes out on RxBus
 * before the page closes. The same method loads home data and fills a staggered grid with at most
 * six products from the block with typeNo 12. Cart actions go through CartPresenter, and replies
 * arrive in the CartActionView callbacks onApiResult and onApiError, which share the adapter,
 * homeInfo, cartAnimImage and skuDialog fields with initView.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.CartView as CartActionView
import unnamed.CommodityDetailFragment as CommodityDetailFragment2
import unnamed.MainFragment as MainFragment2
import unnamed.ProductListAdapter as ProductAdapter
import unnamed.ToastHelper as ToastUtils2

/**
 * 评价结果页面
 */
class EvaluationResultFragment : BaseFragment(), CartActionView {
    /**
     * Set through newInstance, which also puts both flags in the arguments; a fragment built any
     * other way starts with both flags false.
     */
    private var paySuccess = false

    private val hostActivity get() = _mActivity
    private var positiveEvaluation = false

    /**
     * Keyed by view id, so repeated findCachedView calls skip findViewById; it only holds views of
     * the current view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() = viewCache.clear()

    fun findCachedView(id: Int): View? {
        // A cached view wins; otherwise the fragment's view is searched and only a non-null hit is
        // stored. Before the view exists, or after it is destroyed, view is null and the result is
        // null.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied here so that a recreated view hierarchy never gets views from the destroyed one.
        clearViewCache()
    }

    override fun getLayoutId(): Int = R.layout.fragment_evaluation_result

    companion object {
        fun newInstance(
            isSuccess: Boolean,
            isPositiveEvaluation: Boolean = false
        ): EvaluationResultFragment {
            return EvaluationResultFragment().apply {
                paySuccess = isSuccess
                positiveEvaluation = isPositiveEvaluation
                arguments = Bundle().apply {
                    putBoolean("paySuccess", isSuccess)
                    putBoolean("positiveEvaluation", isPositiveEvaluation)
                }
            }
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Arguments take priority over the fields because they survive recreation while the fields
        // do not. A missing bundle or key keeps the current field value through the default and
        // the elvis fallback.
        paySuccess = arguments?.getBoolean("paySuccess", paySuccess) ?: paySuccess
        positiveEvaluation = arguments?.getBoolean("positiveEvaluation", positiveEvaluation) ?: positiveEvaluation
        // The two branches give the buttons different labels: on success left is back to cart and
        // right is back home; otherwise left is back home and right is evaluate again. The layout
        // must contain ivStatus and tvStatus, because their non-null casts throw otherwise.
        if (paySuccess) {
            (findCachedView(R.id.ivStatus) as ImageView).setImageResource(R.drawable.app_order_pay_success)
            (findCachedView(R.id.tvStatus) as TextView).text =
                getString(R.string.evaluate_success)
            (findCachedView(R.id.tvSuccessTip) as TextView?)?.let {
                ViewUtils.makeVisible(it)
            }
            (findCachedView(R.id.tvSuccessTip) as TextView?)?.text =
                getString(if (positiveEvaluation) R.string.positive_evaluate_tip else R.string.negative_evaluation_tip)

            (findCachedView(R.id.tvLeft) as RoundTextView?)?.text =
                getString(R.string.back_to_shop_cart)
            (findCachedView(R.id.tvRight) as RoundTextView?)?.text =
                getString(R.string.back_home)
        } else {
            (findCachedView(R.id.ivStatus) as ImageView).setImageResource(R.drawable.app_order_pay_fail)
            (findCachedView(R.id.tvStatus) as TextView).text =
                getString(R.string.evaluate_fail)
            (findCachedView(R.id.tvSuccessTip) as TextView?)?.let {
                ViewUtils.makeGone(it)
            }
            (findCachedView(R.id.tvLeft) as RoundTextView?)?.text =
                getString(R.string.back_home)
            (findCachedView(R.id.tvRight) as RoundTextView?)?.text =
                getString(R.string.evaluate_again)
        }
        (findCachedView(R.id.tvLeft) as RoundTextView?)?.setOnClickListener {
            // The label is read at click time, so the action follows the button's current text;
            // labels must equal the strings handleResultButton compares.
            handleResultButton((findCachedView(R.id.tvLeft) as RoundTextView?)?.text.toString())
        }
        (findCachedView(R.id.tvRight) as RoundTextView?)?.setOnClickListener {
            handleResultButton((findCachedView(R.id.tvRight) as RoundTextView?)?.text.toString())
        }
        // An empty string is the default, and the service icon is only set when a number is
        // stored. The right-click listener is attached either way with this same value.
        val phone = EventTracker.getInstance().getString("key_customer_service_phone", "")
        if (!TextUtils.isEmpty(phone)) {
            (findCachedView(R.id.tbv_title) as TitleBarView?)?.setImageViewRightValue(
                ContextCompat.getDrawable(
                    hostActivity,
                    R.drawable.ic_customer_service
                )
            )
        }
        (findCachedView(R.id.tbv_title) as TitleBarView?)?.setOnRightClickListener {
            callCustomerService(
                phone
            )
        }
        // --- recommend list ---
        val layoutManager = LayoutManagers.createStaggeredGridLayoutManager()
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.let {
            it.layoutManager = layoutManager
        }
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.addItemDecoration(
            StaggeredGridDividerDecoration(
                DensityUtils.dp2px(7f)
            )
        )
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.isFocusable = false
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.isFocusableInTouchMode = false
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.setHasFixedSize(true)
        // 设置 adapter
        adapter = ProductAdapter(
            ArrayList(), arrayOf(getString(R.string.edit_evaluation), getString(R.string.edit_evaluation), getString(R.string.mine_recommend))
        )
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.adapter = adapter
        // One presenter is created per initView and shared by the adapter listeners below; it
        // works with the fragment's compositeDisposable.
        val cartPresenter = CartPresenter(this, compositeDisposable)
        // The business value prefers columnName and falls back to type when columnName is empty.
        // homeInfo stays null until the recommend request returns, so taps before that pass null
        // fields. The position is used directly as an index into the adapter data.
        adapter?.setOnItemClickListener { _, _, position ->
            val business = if (StringChecks.isEmpty(homeInfo?.columnName)) homeInfo?.type else homeInfo?.columnName
            // Inside MainFragment2 the parent starts the detail page; otherwise this fragment
            // starts it with launch mode 1.
            if (parentFragment is MainFragment2) {
                (parentFragment as MainFragment2).startFragment(
                    CommodityDetailFragment2.newInstanceWithOperation(
                        adapter?.getData()?.get(position)?.id,
                        "5",
                        homeInfo?.field03,
                        business,
                        "1",
                        homeInfo?.columnName
                    )
                )
            } else {
                startWithLaunchMode(
                    CommodityDetailFragment2.newInstanceWithOperation(
                        adapter?.getData()?.get(position)?.id,
                        "5",
                        homeInfo?.field03,
                        business,
                        "1",
                        homeInfo?.columnName
                    ), 1
                )
            }
        }
        // Keeps the tapped image as the start of the cart animation, then hands the index to
        // submitSku. The parent is passed as MainFragment2, or as null when the parent is of
        // another type.
        adapter?.setAdvListener { indexM, imageView ->
            this.cartAnimImage = imageView

            if (parentFragment is MainFragment2) {
                cartPresenter?.submitSku(
                    indexM,
                    parentFragment as? MainFragment2
                )
            } else {
                cartPresenter?.submitSku(
                    indexM,
                    parentFragment as? MainFragment2
                )
            }
        }
        // Adds one unit under the action type "shopCartASActionJoinSKU". onApiResult and
        // onApiError match on this string to handle the reply.
        adapter?.setItemListener { index, productListDTO, msg, imageView ->
            this.cartAnimImage = imageView
            cartPresenter?.addToCart(
                productListDTO,
                AppConfig.shopId,
                1,
                "shopCartASActionJoinSKU",
                "",
                "0",
                msg,
                hostActivity
            )
            // The tracking runs in a try block, so a JSON error only prints a stack trace; the
            // cart request above has already been sent.
            try {
                val jsonObject = JSONObject()
                // The adapter index is shifted by the header count to reach the data index, so
                // index 3 with one header reads item 2. A missing index counts as 0, and getOrNull
                // gives null when out of range, so the event is then sent with null fields.
                val position = (index ?: 0) - (adapter?.getHeaderCount() ?: 0)
                val list = adapter?.getData()?.getOrNull(position)
                jsonObject.put("commodity_id", list?.id) // 商品id
                jsonObject.put("commodity_name", list?.name) // 商品name
                jsonObject.put("first_commodity", list?.firstAppCategoryName)
                jsonObject.put("second_commodity", list?.secondAppCategoryName)
                jsonObject.put("third_commodity", list?.appCategoryName)
                jsonObject.put("original_price", list?.marketPrice)
                jsonObject.put("present_price", list?.sellPrice)
                jsonObject.put("commodity_quantity", 1)
                jsonObject.put("store_id", AppConfig.shopId)
                jsonObject.put("store_name", "")
                jsonObject.put("shoppingcart_entrance", "购物车")
                jsonObject.put("operation_name", homeInfo?.field03)
                // Same choice as the business value on item click: columnName when non-empty,
                // otherwise type.
                jsonObject.put(
                    "operation_belong_area",
                    if (StringChecks.isNotEmpty(homeInfo?.columnName)) homeInfo?.columnName else homeInfo?.type
                )
                SensorsDataAPI.sharedInstance().track("addToShoppingcart", jsonObject)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // load recommend data
        val params: MutableMap<String, Any> = ArrayMap()
        // Sends the shop id and the logistic type as a string. A failed response is dropped
        // silently, and errors go to ThrowableLogger.
        params["shopId"] = AppConfig.shopId
        params["logisticType"] = LogisticsConfig.getLogisticType().toString()
        ApiClient.getInstance()
            .create(HomeApi::class.java)
            .getHomeData(params)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(
                { response ->
                    if (response.isSuccess) {
                        // Each block with typeNo 12 overwrites homeInfo and the list, so the last
                        // such block in the response wins. Blocks of other types are skipped.
                        response.dataInfo?.let { list ->
                            list.forEach { homeBeanDataInfo ->
                                if (homeBeanDataInfo.typeNo == 12) {
                                    (findCachedView(R.id.tvRecommend) as TextView?)?.let {
                                        // The visibility of tvRecommend is switched according to
                                        // whether this block has any products.
                                        ViewUtils.toggleVisible(
                                            it,
                                            homeBeanDataInfo.productListDTOs.isEmpty()
                                        )
                                    }
                                    homeInfo = homeBeanDataInfo
                                    var productList: MutableList<ProductListDTOs> = ArrayList()
                                    if (homeBeanDataInfo.productListDTOs
                                            .isNotEmpty()
                                    ) {
                                        // Caps the list at six: 10 products give the first 6, 4
                                        // give all 4, and none give an empty list that clears the
                                        // grid. toMutableList copies, so the adapter does not hold
                                        // a view of the response list.
                                        productList = if (homeBeanDataInfo.productListDTOs.size > 6
                                        ) {
                                            homeBeanDataInfo.productListDTOs.subList(
                                                0,
                                                6
                                            ).toMutableList()
                                        } else {
                                            homeBeanDataInfo.productListDTOs.toMutableList()
                                        }
                                    }
                                    adapter?.setList(productList)
                                }
                            }
                        }
                    }
                },
                ThrowableLogger
            )
    }

    override fun onSkuAction(
        sku: SkuSpecifications, source: String?, skuStatus: String?,
        actionType: String, resourceId: String, businessNo: String?, businessType: String?
    ) {
        // Kept in skuDialog so that onApiResult can dismiss it once an add-to-cart succeeds.
        skuDialog = SkuSelectDialog(
            sku, source, false,
            EvaluationResultFragment::class.java.simpleName
        )
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            // Under MainFragment2 the parent starts the page, otherwise this fragment does.
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                if (parentFragment is MainFragment2) {
                    (parentFragment as MainFragment2).startFragment(
                        ConfirmOrderFragment.newInstance(
                            "AdvanceSaleFragment",
                            list,
                            deliveryEndTime
                        )
                    )
                } else {
                    start(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime))
                }
            }

            // A new presenter sharing compositeDisposable sends the chosen SKU with the actionType
            // given to onSkuAction. Only replies for "shopCartASActionJoinSKU" are handled in
            // onApiResult.
            override fun onAddToCart(skus: Skus, productId: Int) {
                CartPresenter(
                    this@EvaluationResultFragment,
                    compositeDisposable
                ).addToCart(skus.skuId, skuStatus, productId, actionType, "", businessNo, businessType, hostActivity)
            }
        })
        // Shown on the child fragment manager, so the dialog belongs to this fragment.
        skuDialog?.showDialog(this.childFragmentManager)
    }

    private var adapter: ProductAdapter? = null

    private var homeInfo: HomeBeanDataInfo? = null
    /**
     * A null result is ignored, and so are action types other than the one matched below. The
     * result must be JSON text, because each JSONObject(result) call parses it again and throws
     * otherwise.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) return
        if (actionType == "shopCartASActionJoinSKU") {
            // "200000" is treated as success: the SKU dialog closes, any message is shown, the
            // animation runs toward vBottom and the cart count is posted. The count comes from
            // dataInfo and defaults to "0".
            if (JSONObject(result).optString("returnCode") == "200000") {
                skuDialog?.dismiss()
                val intent = Intent()
                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                    ToastUtils2.show(
                        hostActivity,
                        JSONObject(result).optString("message")
                    )
                }
                // The count is posted right away below and again when the animation callback runs;
                // both posts use the same Intent object.
                CartAnimator.playAnimation(
                    hostActivity, cartAnimImage,
                    ((findCachedView(R.id.vBottom)))
                ) {
                    intent.putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
                    intent.putExtra("type", "ShopCartFragment")
                    RxBus.get().post(intent)
                }
                intent.putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
                intent.putExtra("type", "ShopCartFragment")
                RxBus.get().post(intent)
            } else if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                ToastUtils2.show(
                    activity,
                    JSONObject(result).optString("message")
                )
            }
        }
    }

    private var cartAnimImage: ImageView? = null
    /**
     * For the add-to-cart action, an error text containing "401" anywhere opens the login screen;
     * other errors are ignored.
     */
    override fun onApiError(apiName: String, result: String?) {
        if (apiName == "shopCartASActionJoinSKU") {
            if (result?.contains("401") == true) {
                startActivity(Intent(hostActivity, LoginActivity::class.java))
            }
        }
    }

    private var skuDialog: SkuSelectDialog? = null

    /**
     * Dials the number through KeyboardUtils2, then tracks customerServiceBtnClick with position 0
     * and the number, which may be empty.
     */
    private fun callCustomerService(phone: String?) {
        KeyboardUtils2.callPhone(hostActivity, phone)
        //神策埋点-点击客服电话
        val jsonObject = JSONObject()
        jsonObject.put("current_position", 0)
        jsonObject.put("current_phone_num", phone)
        SensorsDataAPI.sharedInstance().track("customerServiceBtnClick", jsonObject)
    }

    /**
     * The text is compared with localized strings, so any label that matches none of them does
     * nothing. Both back actions post an actionType event before finishPage; evaluate again just
     * closes the page.
     */
    fun handleResultButton(text: String) {
        when (text) {
            getString(R.string.back_home) -> {
                // 返回首页
                val intent = Intent().apply { putExtra("actionType", "backHome") }
                RxBus.get().post(intent)
                finishPage()
            }

            getString(R.string.back_to_shop_cart) -> {
                val intent = Intent().apply { putExtra("actionType", "back_to_shop_cart") }
                RxBus.get().post(intent)
                finishPage()
            }

            getString(R.string.evaluate_again) -> {
                // 重新评价 — 返回上一页面
                finishPage()
            }
        }
    }
}
