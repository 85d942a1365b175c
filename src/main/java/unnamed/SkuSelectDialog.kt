/*
 * A dialog that lets the user pick one value in each specification group of a product, set a
 * quantity, and then add the matching SKU to the cart or buy it now through a listener. Each group
 * is drawn by a SizeSelectView that reports picks to onSizeSelected. That method records the pick
 * in selectedSpecValues and calls updateSelection, which refreshes the other groups' stock, the
 * price, the cover image and the buttons. filterSkus turns the chosen spec ids into matching SKUs.
 * Both purchase actions work only once every group has a pick. Show, click and dismiss events are
 * sent to Sensors analytics.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuItemValue
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.SkuSpecificationsItem
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.main.shopcart.SizeSelectView
import com.bravovel.freshstore.widget.qmui.QMUIFloatLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.json.JSONArray
import org.json.JSONObject

class SkuSelectDialog : BaseDialogFragment2, SizeSelectView.OnSizeSelectClickListener {

    /**
     * Product data from the constructor; while it is null, no specification groups are built and
     * the price and cover fields stay unset.
     */
    private var specifications: SkuSpecifications? = null
    private var spuId: String? = null
    private var presell: Boolean = false
    private var source: String? = null

    /**
     * Measured root size, written by the pre-draw listener; 0 means not measured yet, and
     * getDialogWidth and getDialogHeight then fall back to WRAP_CONTENT and MATCH_PARENT.
     */
    private var height = 0
    private var width = 0
    private var addToCartButton: RoundTextView? = null
    private var coverImage: ImageView? = null
    private var presellIcon: ImageView? = null
    private var buyNowButton: RoundTextView? = null
    private var sizeCountView: RoundTextView? = null
    private var preTitleView: TextView? = null
    private var priceView: TextView? = null
    private var originalPriceView: TextView? = null

    /**
     * Set when initView runs; onDismiss subtracts it from the dismiss time to report how long the
     * dialog stayed open.
     */
    private var showTimeMillis: Long = 0

    private var buttonClickListener: OnButtonClickListener? = null
    //已选择的规格: header -> specId
    private val selectedSpecValues: HashMap<String, String> = HashMap()
    /**
     * One entry per specification header. Its size equals the size of selectedSpecValues only when
     * every group has a pick, which is the completeness test used by the buy, cart and update
     * paths. A repeated header replaces the earlier entry.
     */
    private val sizeSelectViews: HashMap<String, SizeSelectView?> = HashMap()

    /**
     * Leaves specifications null, so the dialog shows no groups and the purchase buttons have no
     * SKU data to use.
     */
    constructor() : super()

    constructor(
        sku: SkuSpecifications?,
        productId: String?,
        presell: Boolean = false,
        source: String?
    ) : super() {
        specifications = sku
        spuId = productId
        this.presell = presell
        this.source = source
    }

    /** The choice for sku, currentSkuId preselected, asked from the page fromFragment. */
    constructor(sku: SkuSpecifications?, currentSkuId: String?, fromFragment: String?) : this(sku, currentSkuId, false, fromFragment)

    /**
     * onBuyNow receives a one-item list built from the first matching SKU, falling back to product
     * prices. onAddToCart is called only when some SKU matched the selection.
     */
    interface OnButtonClickListener {
        fun onBuyNow(data: ArrayList<ProductCanBuyBean>, deliveryStartTime: String)
        fun onAddToCart(sku: Skus, count: Int)
    }

    /**
     * Sends the show event, binds views and click handlers, builds one selector per specification
     * group, and then auto-picks groups that have a single option.
     */
    override fun initView(view: View) {
        super.initView(view)
        showTimeMillis = System.currentTimeMillis()

        // Any exception while building or sending the analytics payload is printed and swallowed,
        // so view setup below still runs.
        try {
            val eventBill = JSONObject()
            eventBill.put("spu_id", spuId)
            eventBill.put("source", source)
            eventBill.put("store_id", AppConfig.shopId)
            specifications?.let {
                it.skus?.let {

                    val jsonArray = JSONArray()
                    it.forEach { sku ->
                        val skuJSONObject = JSONObject()
                        skuJSONObject.put("commodity_id", sku.skuId)
                        skuJSONObject.put("status", sku.status)
                        skuJSONObject.put("presell", sku.presell)
                        skuJSONObject.put("sell_price", sku.sellPrice)
                        skuJSONObject.put("market_price", sku.marketPrice)
                        jsonArray.put(skuJSONObject)
                    }
                    // The SKU list is stored as a JSON string under sku_info, not as a nested
                    // array.
                    eventBill.put("sku_info", jsonArray.toString())
                }
            }
            SensorsDataAPI.sharedInstance().track("SPUAlertShowEnterView",eventBill)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        addToCartButton = view.findViewById(R.id.addToShopCarTv)
        presellIcon = view.findViewById(R.id.presellIv)
        buyNowButton = view.findViewById(R.id.promptlyBuyTv)
        sizeCountView = view.findViewById(R.id.sizeCountTv)
        preTitleView = view.findViewById(R.id.preTitleTv)
        val subButton = view.findViewById<RoundTextView>(R.id.sizeSubTv)
        val addButton: RoundTextView? = view.findViewById(R.id.sizeAddTv)
        coverImage = view.findViewById(R.id.imageIv)
        val titleView: TextView = view.findViewById(R.id.nameTv)
        priceView = view.findViewById(R.id.priceTv)
        originalPriceView = view.findViewById(R.id.originalPriceTv)
        val sizeLayout = view.findViewById<LinearLayout>(R.id.sizeSelectLayout)

        originalPriceView?.let {
            it.applyStrikeThrough()
        }

        val rootView = view.findViewById<View>(R.id.rootLayout)
        // Runs once before the first draw, because the listener removes itself. It caps the
        // measured height at the screen height minus 300 px and resizes the window; for example, a
        // 2000 px layout on a 1920 px screen becomes 1620 px tall.
        rootView.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                rootView.viewTreeObserver.removeOnPreDrawListener(this)
                height = rootView.measuredHeight
                width = rootView.measuredWidth
                val maxHeight = ScreenUtils.getScreenHeight() - 300
                if (height > maxHeight) {
                    height = maxHeight
                }
                dialog?.window?.setLayout(width, height)
                return true
            }
        })

        buyNowButton?.setOnClickListener { onBuyNowClick(it) }
        addToCartButton?.setOnClickListener { onAddToCartClick(it) }
        // Both quantity handlers get the minus button, so its color can show whether the count is
        // above its minimum.
        subButton?.setOnClickListener { onSizeSubClick(subButton, it) }
        addButton?.setOnClickListener { onSizeAddClick(subButton, it) }

        val closeButton: View? = view.findViewById(R.id.closeIv)
        closeButton?.setOnClickListener { onCloseClick(it) }

        // Until every group is picked, the header shows product-level name, price, market price
        // and cover.
        specifications?.let {
            coverImage?.run {
                loadRoundedImage(it.coverImage)
            }

            titleView.text = it.name
            priceView?.text = NumberUtils.formatPrice(it.sellPrice.toString())
            originalPriceView?.text = NumberUtils.formatPrice(it.marketPrice.toString())

            //规格选择组件
            val specValues: List<SkuSpecificationsItem>? = it.specifications
            // Each specification group gets its own selector, registered under its header, with
            // this dialog as its listener.
            specValues?.forEach {
                val sizeSelectView = context?.let { SizeSelectView(it) }
                sizeSelectViews[it.header] = sizeSelectView
                sizeSelectView?.bindSpecification(it)

                sizeSelectView?.setOnSizeSelectClickListener(this)
                sizeLayout.addView(sizeSelectView)
            }
        }

        // For any group with exactly one option, a click is performed on that option's view so it
        // starts out picked.
        sizeSelectViews.forEach {
            val floatLayout = it.value?.findViewById<QMUIFloatLayout>(R.id.sizeLayout)
            if (floatLayout?.childCount == 1) {
                it.value?.findViewById<RoundTextView>(R.id.itemTv)?.performClick()
            }
        }
    }

    @SensorsDataInstrumented
    private fun onCloseClick(view: View?) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onBuyNowClick(view: View?) {
        // Nothing happens except click tracking unless every group has a pick. When all are
        // picked, the dialog sends the event, hands one item to the listener and closes.
        val dataList = ArrayList<ProductCanBuyBean>()
        if (sizeSelectViews.size == selectedSpecValues.size) {
            val size: String? = sizeCountView?.text?.toString()
            val sizeCount = NumberUtils.parseIntSafe(size)

            var skusSpecIds = mutableListOf<String>()
            // HashMap order is irrelevant here, since filterSkus only counts how many requested
            // ids each SKU contains.
            selectedSpecValues.forEach() {
                skusSpecIds.add(it.value)
            }
            val filterSkus = filterSkus(skusSpecIds)
            // The first matching SKU is used. If none matched, the item gets a null id and the
            // product-level sell and market prices.
            val sku = filterSkus.getOrNull(0)
            val eventBill = JSONObject()
            eventBill.put("commodity_id", sku?.skuId)
            eventBill.put("commodity_quantity", sizeCount)
            eventBill.put("store_id", AppConfig.shopId)
            SensorsDataAPI.sharedInstance().track("SPUAlertShowBuyClick",eventBill)

            this.specifications?.let {
                dataList.add(
                    ProductCanBuyBean(
                        sku?.skuId,
                        it.name,
                        sku?.sellPrice ?: it.sellPrice, sku?.marketPrice ?: it.marketPrice,
                        sizeCount, true
                    )
                )
            }
            buttonClickListener?.onBuyNow(dataList, sku?.deliveryStartTime.toString())
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onAddToCartClick(view: View?) {
        // Same completeness test and SKU lookup as buy-now. Unlike buy-now, the dialog stays open,
        // and the listener is skipped when no SKU matched.
        if (sizeSelectViews.size == selectedSpecValues.size) {

            val size: String? = sizeCountView?.text?.toString()
            val sizeCount = NumberUtils.parseIntSafe(size)

            var itemList = mutableListOf<String>()
            selectedSpecValues.forEach() {
                itemList.add(it.value)
            }
            val allItemList = filterSkus(itemList)
            val sku = allItemList.getOrNull(0)

            val eventBill = JSONObject()
            eventBill.put("commodity_id", sku?.skuId)
            eventBill.put("commodity_quantity", sizeCount)
            eventBill.put("store_id", AppConfig.shopId)
            SensorsDataAPI.sharedInstance().track("SPUAlertShowAddShoppingCartClick", eventBill)
            sku?.let {  buttonClickListener?.onAddToCart(sku, sizeCount) }

            LogUtils.d("====>allItemList=$allItemList")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onSizeSubClick(subButton: RoundTextView, view: View?) {
        // Decrements only when the count is above 1, so this button never takes it below 1.
        val size: String? = sizeCountView?.text.toString()
        val sizeCount = NumberUtils.parseIntSafe(size)

        if (sizeCount > 1) sizeCountView?.text = (sizeCount - 1).toString()
        // Going from 2 to 1 greys the minus button to show the minimum; for example, 3 to 2 leaves
        // it in the primary color.
        if (sizeCount == 2) {
            subButton.getDelegate().setBackgroundColor(
                ColorUtils.getColor(R.color.color_DDDDDD)
            )
        } else {
            subButton.getDelegate().setBackgroundColor(
                ColorUtils.getColor(R.color.colorPrimaryDark)
            )
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onSizeAddClick(subButton: RoundTextView, view: View?) {
        val size: String? = sizeCountView?.text.toString()
        var sizeCount = NumberUtils.parseIntSafe(size)

        // Increments with no upper bound, then re-colors the minus button in the primary color.
        sizeCountView?.let {
            it.text = (++sizeCount).toString()
        }

        subButton.getDelegate().setBackgroundColor(
            ColorUtils.getColor(R.color.colorPrimaryDark)
        )

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Callback from each SizeSelectView. A pick stores its spec id under the group header,
     * replacing an earlier pick in the same group; a deselect removes the header.
     */
    override fun onSizeSelected(
        selected: Boolean,
        header: String,
        skuItem: SkuItemValue
    ) {
        if (selected) {
            selectedSpecValues[header] = skuItem.specId
        } else {
            selectedSpecValues.remove(header)
            sizeSelectViews[header]
        }

        // Add-to-cart is enabled and colored only when every group has a pick; otherwise it is
        // disabled and shown in the lighter color.
        val selectedAll = sizeSelectViews.size == selectedSpecValues.size

        addToCartButton?.isEnabled = selectedAll
        if (selectedAll) {
            addToCartButton?.getDelegate()?.setBackgroundColor(
                ColorUtils.getColor(R.color.colorPrimaryDark)
            )
        } else {
            addToCartButton?.getDelegate()?.setBackgroundColor(
                ColorUtils.getColor(R.color.color_C6E08E)
            )
        }

        updateSelection(selected, header, skuItem)
    }

    /**
     * Narrows the other groups to what fits the spec id that just changed, then refreshes the
     * quantity, price, image and buttons depending on whether the selection is complete.
     */
    private fun updateSelection(
        selected: Boolean,
        header: String,
        skuItem: SkuItemValue
    ) {
        // SKUs whose spec ids include the changed value; other groups receive this list through
        // updateStock when the change was a pick.
        val itemList = filterSkus(listOf(skuItem.specId))
        LogUtils.d("====>itemList=$itemList")

        //交互更新规格选择组件
        sizeSelectViews.forEach {
            val sizeSelectView = it.value
            // The group that changed is left alone. Every other group is reset, and after a pick
            // it is also given itemList, so a deselect leaves them reset only.
            if (it.key != header) {
                sizeSelectView?.resetItems()
                if (selected) {
                    sizeSelectView?.updateStock(itemList)
                }
            }
        }

        //交互更新界面
        if (sizeSelectViews.size == selectedSpecValues.size) {
            val size: String? = sizeCountView?.text.toString()
            val sizeCount = NumberUtils.parseIntSafe(size)

            // A count of 0, set below whenever the selection was incomplete, becomes 1 once every
            // group is picked.
            if (sizeCount == 0) sizeCountView?.text = "1"

            //所有规格都选完了才能更新
            val selectedSpecIds = mutableListOf<String>()
            selectedSpecValues.forEach() {
                selectedSpecIds.add(it.value)
            }
            val allItemList = filterSkus(selectedSpecIds)
            // The SKU matching all picked spec ids. A null result leaves presell false and passes
            // the null values to the price and image updates.
            val sku = allItemList.getOrNull(0)
            val presell = sku?.presell ?: false

            preTitleView?.text = sku?.deliveryTimeStr
            priceView?.text = NumberUtils.formatPrice(sku?.sellPrice.toString())
            originalPriceView?.text = NumberUtils.formatPrice(sku?.marketPrice.toString())

            coverImage?.run {
                loadRoundedImage(sku?.coverImage)
            }

            // The delivery note is visible only for a presell SKU with non-empty delivery text.
            // The buy-now button becomes visible on every complete selection.
            val show = presell && sku?.deliveryTimeStr.isNotEmpty()
            preTitleView.toggleVisible(show)
            buyNowButton?.visibility = View.VISIBLE

            LogUtils.d("====>allItemList=$allItemList")
        } else {
            // Incomplete selection: the quantity resets to 0, presell and buy-now elements are
            // hidden, and the product-level prices and cover are shown again.
            sizeCountView?.text = "0"
            presellIcon?.let { it.makeGone() }
            preTitleView?.let { it.makeGone() }
            buyNowButton?.let { it.makeGone() }

            specifications?.let {
                priceView?.text = NumberUtils.formatPrice(it.sellPrice.toString())
                originalPriceView?.text = NumberUtils.formatPrice(it.marketPrice.toString())
                coverImage?.run {
                    loadRoundedImage(it.coverImage)
                }
            }
        }
    }

    /**
     * Keeps each SKU whose specIds contain every requested id, counting equal pairs. For example,
     * request [a, b] matches specIds [a, b, c] with 2 matches but not [a, c] with 1. An empty
     * request matches every SKU. With no specifications or no skus, the result is empty.
     */
    private fun filterSkus(skusSpecIds: List<String>): ArrayList<Skus> {
        val resultSkus = ArrayList<Skus>()
        //筛选出满足条件的SKU
        specifications?.let { specifications ->
            specifications.skus?.let {
                it.forEach { skus ->
                    var matchCount = 0
                    skus.specIds.forEach {
                        skusSpecIds.forEach { specId ->
                            if (specId == it) matchCount++
                        }
                    }
                    if (skusSpecIds.size == matchCount) {
                        resultSkus.add(skus)
                    }
                }
            }
        }
        return resultSkus
    }

    override fun getTheme(): Int = R.style.dialog

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener) {
        buttonClickListener = onButtonClickListener
    }

    override fun getLayoutId(): Int = R.layout.dialog_size_select

    override fun getDialogWidth(): Int = if (width == 0) ViewGroup.LayoutParams.WRAP_CONTENT else width

    override fun getDialogHeight(): Int = if (height == 0) ViewGroup.LayoutParams.MATCH_PARENT else height

    /**
     * Sends the start time, end time and stay duration in milliseconds. currentTimeMillis is read
     * twice, so end_time and stay_duration can be out of step by a millisecond.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val eventBill = JSONObject()
        eventBill.put("start_time", showTimeMillis)
        eventBill.put("end_time", System.currentTimeMillis())
        eventBill.put("stay_duration", System.currentTimeMillis() - showTimeMillis)
        SensorsDataAPI.sharedInstance().track("SPUAlertShowEndView",eventBill)
    }
}
