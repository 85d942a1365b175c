/*
 * Shows presale products for one delivery date at a time, lets the user choose quantities and
 * sends the choices to order confirmation. BuyPresenter loads pages for the chosen date and
 * product id and answers through onResponse, where "initData" fills the date tabs and product grid
 * and "addAmount" confirms a quantity change. Each server-bound quantity change sets pendingAmount
 * first, and only a successful answer adds it to the grid item and, through addToSelection, to
 * selectedByPosition, which refreshTotals and the buy button read. Paging, date switches and RxBus
 * order events all reset or advance the shared pageNo, requestedPage and needsInit counters.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AdvanceSaleEntity
import com.bravovel.freshstore.bean.AdvanceSaleList
import com.bravovel.freshstore.bean.AdvanceSaleTabBean
import com.bravovel.freshstore.bean.ProductBean2
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.login.LoginActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.advancesalefragment.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the view for both the buy presenter (product pages and amount changes) and the cart
 * presenter (SKU dialog and cart joins), so answers from both land on the same fragment state.
 */
class AdvanceSaleFragment : BaseFragment(), ProductBuyView, CartView {

    /**
     * Product block from the last successful page response; checkout and the date-switch dialog
     * take dateTime from it.
     */
    var advanceSaleList: AdvanceSaleList? = null
    private var dateTabAdapter: AdvanceSaleTabAdapter? = null
    /**
     * Index of the highlighted date tab. It is set from the server's dateDesc when the tabs are
     * first built, then from tab clicks, and every successful page response applies it again.
     */
    var selectedTabIndex: Int = 0
    private var presenter: BuyPresenter? = null
    /**
     * Last page number the scroll listener handed to loadProducts. When it equals pageNo, that
     * page has already been requested, so further bottom scrolls do not request it again. Every
     * fresh load resets it to 0.
     */
    private var requestedPage: Int = 0
    /**
     * Next page to request. It starts at 1 and rises only when a response page holds products, so
     * a value of 1 also tells onResponse to replace the grid rather than append to it.
     */
    private var pageNo: Int = 1
    /**
     * Rebuilt from selectedByPosition on each buy tap and handed to ConfirmOrderFragment.
     */
    var selectedProducts = ArrayList<ProductCanBuyBean>()
    var deliveryDate: String? = null
    /**
     * Product id sent with loadProducts; it comes from the arguments and becomes null once the
     * user switches date or an order is created.
     */
    private var productId: String? = null
    private var selectedDate: String? = null
    private var cartHelper: CartPresenter? = null
    private var productAdapter: AdvanceSaleProductAdapter? = null
    var totalCount: Int = 0
    var totalPrice: Long = 0
    /**
     * SKU chosen before this screen opened; on the first page it supplies the name, id and prices
     * of the entry added for the matching item. It is cleared after an order is created.
     */
    private var pendingProduct: ProductCanBuyBean? = null
    /**
     * Count that a pending add request will apply. On success it is added to the item amount and
     * to the selection. A failed request clears it.
     */
    var pendingAmount: Int = 0
    private var skuDialog: SkuSelectDialog? = null
    /**
     * True from the start of a fresh load until its response arrives; the scroll listener does not
     * page while it is set.
     */
    private var needsInit: Boolean = false
    var editPosition: Int = 0
    /**
     * Selection per grid position: each position maps a product or SKU id to its chosen entry, so
     * one grid item can hold several SKUs. Totals and checkout read only this map, not the grid
     * amounts.
     */
    private val selectedByPosition: HashMap<Int, HashMap<String?, ProductCanBuyBean>> =
        HashMap()
    /**
     * Start of the visit, used for the stay duration reported in onDestroyView.
     */
    private var startTime: Long = 0
    /**
     * Banner image URL from the first page response, reported with banner clicks.
     */
    private var bannerUrl: String = ""

    companion object {
        // 工厂方法
        fun newInstance(
            productId: String?,
            sku: Skus? = null,
            productName: String? = "",
            amount: Int = 1
        ): AdvanceSaleFragment {
            // The bean exists only when a SKU is given; it takes amount as its quantity and is
            // flagged as presale.
            val bean = sku?.let {
                ProductCanBuyBean(
                    it.skuId,
                    productName,
                    it.sellPrice,
                    it.marketPrice,
                    amount,
                    true
                )
            }

            val args = Bundle()
            args.putString("productId", productId)
            bean?.let {
                args.putSerializable("skuProduct", it)
            }
            // amount is always stored, so the fallback of 1 in initView applies only when the
            // fragment has no arguments.
            args.putInt("amount", amount)

            val advanceSaleFragment = AdvanceSaleFragment()
            advanceSaleFragment.arguments = args
            return advanceSaleFragment
        }
    }

    override fun getLayoutId(): Int = R.layout.advancesalefragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        LogUtils.e("advance")
        productId = arguments?.getString("productId")
        pendingProduct = arguments?.getSerializable("skuProduct") as? ProductCanBuyBean
        // Becomes the amount marked on the matching grid item when the first page arrives.
        pendingAmount = arguments?.getInt("amount") ?: 1
        pageNo = 1
        requestedPage = 0
        // Blocks paging until the first page comes back.
        needsInit = true
        cartHelper = CartPresenter(this, compositeDisposable)
        presenter = BuyPresenter(this, compositeDisposable)
        presenter?.loadProducts(productId, selectedDate, pageNo)
        // Order screens report back on RxBus through Intent extras, and typeName selects which of
        // three resets runs.
        val intentObserver = RxBus.instance
            .ofType(Intent::class.java)
            .subscribe({ intent: Intent? ->
                if (intent != null) {
                    if ("ConfirmOrderFragment" == intent.getStringExtra("typeName")) {
                        val productIdList = intent.getStringArrayListExtra("productIdList")
                        val invalidNumList = intent.getStringArrayListExtra("invalidNumList")
                        // Ids and counts are paired by index, so this runs only when both lists
                        // are present, non-empty and of equal size. Example: ids [a, b] with
                        // counts [2, 1] lower item a by 2 and item b by 1.
                        if (invalidNumList != null && invalidNumList.size != 0 && productIdList != null && productIdList.size == invalidNumList.size) {
                            var i = 0
                            for (proId in productIdList) {
                                val productList = productAdapter?.data
                                if (productList != null) {
                                    for (bean in productList) {
                                        if (bean.id == proId) {
                                            // If the fallback call yields null, the count is taken
                                            // as 1.
                                            bean.amount =
                                                bean.amount - Integer.parseInt(
                                                    invalidNumList[i].nonEmptyOr("1") ?: "1"
                                                )
                                        }
                                    }
                                }
                                i++
                            }
                            // The grid is redrawn once after all ids are handled; refreshTotals
                            // recomputes the totals from selectedByPosition.
                            productAdapter?.notifyDataSetChanged()
                            refreshTotals()
                        }
                    } else if ("PayStatusFragment" == intent.getStringExtra("typeName")) {
                        // After payment, every positive grid amount is set back to zero.
                        val productList = productAdapter?.data
                        if (productList != null) {
                            for (productBean2 in productList) {
                                if (productBean2.amount > 0) {
                                    productBean2.amount = 0
                                }
                            }
                        }
                        productAdapter?.notifyDataSetChanged()
                        refreshTotals()
                    } else if (intent.getStringExtra("typeName") == "createOrder") {
                        // After an order is created, page 1 of the current date reloads with no
                        // preselected product, so the grid is replaced and no item is marked.
                        pendingProduct = null
                        productId = null
                        selectedByPosition.clear()
                        refreshTotals()
                        needsInit = true
                        pageNo = 1
                        requestedPage = 0
                        presenter?.loadProducts(productId, selectedDate, pageNo)
                    }
                }
            }, { })
        compositeDisposable.add(intentObserver)
        val initialTabs = ArrayList<AdvanceSaleTabBean>()
        dateTabAdapter = AdvanceSaleTabAdapter(initialTabs)
        val linearLayoutManager = LinearLayoutManager(_mActivity)
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, which lays the date tabs out in a
        // sideways strip.
        linearLayoutManager.orientation = 0
        recyclerTabView?.let { recyclerView ->
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = dateTabAdapter
        }


        // Switching dates while any grid item is above zero asks for confirmation first, because
        // the switch drops the selection; otherwise the tab switches and page 1 of the new date
        // loads at once.
        dateTabAdapter?.setOnItemClickListener { adapter, view, position ->

            var status =
                productAdapter?.data?.any { any -> any.amount > 0 }

            val date = dateTabAdapter?.getItem(position)?.textValue

            if (status == true) {
                showSwitchDateDialog(
                    date,
                    position
                )
            } else {
                // On this path selectedDate changes before the reload, and the tab is highlighted
                // now rather than when the response arrives.
                selectedDate = date
                refreshTotals()
                dateTabAdapter?.selectPosition(position)
                selectedTabIndex = position
                needsInit = true
                pageNo = 1
                requestedPage = 0
                presenter?.loadProducts(productId, selectedDate, 1)//重新初始化
            }

            // The date-change event is tracked on every tap, including taps that only open the
            // dialog.
            val jsonObject = JSONObject()
            jsonObject.put(
                "delivery_date_desc", date
            )
            SensorsDataAPI.sharedInstance()
                .track("presellChangeDateClick", jsonObject)
        }
        productAdapter = AdvanceSaleProductAdapter(ArrayList<ProductBean2>())
        mRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager =
                LayoutManagers.createGridLayoutManager(_mActivity, 2)
            recyclerView.adapter = productAdapter
        }
        // Opens the product detail with request code 10086; onFragmentResult handles what it
        // returns.
        productAdapter?.setOnItemClickListener { adapter, view, position ->
            val productList: MutableList<ProductBean2>?  = productAdapter?.data
            val bean: ProductBean2? = productList?.get(position)
            startForResult(
                CommodityDetailFragment.newInstance(
                    bean?.id,
                    "AAAAAAAAAAAA"
                ), 10086
            )

        }
        iv_image?.setOnClickListener { v ->
            val jsonObject = JSONObject()
            jsonObject.put("banner_Img_url", bannerUrl)
            SensorsDataAPI.sharedInstance().track("presellBannerClick", jsonObject)
        }
        productAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(view, position)
        }
        // Checkout needs a login token; without one, the login screen opens instead.
        mb_buy?.setOnClickListener { v ->
            selectedProducts.clear()
            if (!TextUtils.isEmpty(LoginChecker.getToken())) {
                var count = 0
                // Every selected entry is collected, including entries reduced to zero, but
                // checkout goes ahead only when their counts add up to more than zero.
                for ((_, productMap) in selectedByPosition) {
                    for ((_, selected) in productMap) {
                        selectedProducts.add(selected)
                        count += selected.num
                    }
                }
                deliveryDate = advanceSaleList?.dateTime
                if (selectedProducts.isNotEmpty() && count > 0) {
                    // JSONObject.put can throw JSONException, so the tracking is wrapped; if it
                    // fails, the error is printed and checkout still opens.
                    try {
                        val array = JSONArray()
                        for (bean in selectedProducts) {
                            val item = JSONObject()
                            item.put("commodity_id", bean.productId)
                            item.put("sell_price", bean.sellPrice)
                            item.put("commodity_quantity", bean.num)
                            array.put(item)
                        }
                        val jsonObject = JSONObject()
                        jsonObject.put("presell_product_info", array.toString())
                        jsonObject.put("delivery_date", deliveryDate)
                        jsonObject.put("delivery_date_desc", advanceSaleList?.dateDesc)
                        SensorsDataAPI.sharedInstance().track("presellCheckoutClick", jsonObject)
                    } catch (e: Exception) {

                        e.printStackTrace()
                    }
                    startFragment(
                        ConfirmOrderFragment.newInstance(
                            "AdvanceSaleFragment",
                            selectedProducts,
                            deliveryDate
                        )
                    )
                } else {
                    ToastUtils.showShort(getString(R.string.pre_sale_add_more))
                }
            } else {
                goToLogin()
            }
        }
        // Pages load when a scroll settles at the very bottom. Example: the first page arrives and
        // pageNo becomes 2 while requestedPage is 0, so the next bottom scroll requests page 2 and
        // sets requestedPage to 2. An empty page leaves pageNo equal to requestedPage, which stops
        // further requests.
        mRecyclerView?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1)) {
                    // Skips paging while the first page of a fresh load is still pending.
                    if (needsInit) {
                        return
                    }
                    if (requestedPage != pageNo) {
                        presenter?.loadProducts(productId, selectedDate, pageNo)
                        requestedPage = pageNo
                    }
                }
            }
        })
        SensorsDataAPI.sharedInstance().track("presellEnterPageView")
    }

    /**
     * Handles the add, reduce and count views of a grid item. Add and count edits go through the
     * server and change amounts only in onResponse, while reduce changes the grid and the
     * selection locally.
     */
    private fun onItemChildClick(view: View?, position: Int) {
        val viewId = view?.id
        if (viewId == R.id.tv_add) {
            val bean = productAdapter?.data?.get(position)
            // The server receives the new total (amount plus one), while pendingAmount holds the
            // step of 1 that onResponse adds on success.
            pendingAmount = 1
            presenter?.addProductAmount(
                bean?.id,
                position,
                bean?.amount?.plus(1),
                bean?.sellPrice ?: 0L,
                bean?.marketPrice ?: 0L
            )
        } else if (viewId == R.id.tv_reduce) {
            val productMap = selectedByPosition[position]
            if (productMap != null) {
                // isPresale ends up true when any entry at this position is a presale SKU.
                var isPresale = false
                for ((_, value) in productMap) {
                    if (value.isAdvanceSale) {
                        isPresale = value.isAdvanceSale
                    }
                }
                // 只有一个非预售规格时逐个减少，否则整项清空
                if (productMap.size <= 1 && !isPresale) {
                    // The lookup uses the grid item's own id, so an entry stored under a SKU id is
                    // not found and nothing changes. Example: an item amount of 2 and an entry num
                    // of 2 both drop to 1; at 1, both reach 0 and the entry stays with a count of
                    // zero.
                    val selected = productMap[productAdapter?.data?.get(position)?.id]
                    if (selected != null) {
                        if (productAdapter?.data?.get(position)?.amount!! >= 1) {
                            selected.num = selected.num - 1
                            productAdapter?.data?.get(position)?.amount =
                                productAdapter?.data?.get(position)?.amount!! - 1
                            productAdapter?.notifyItemChanged(position)
                        }
                    }
                } else {
                    // Several entries, or any presale SKU, are not reduced one by one, so the
                    // whole position is cleared and the item shows zero.
                    productMap.clear()
                    productAdapter?.data?.get(position)?.amount = 0
                    productAdapter?.notifyItemChanged(position)
                }
            }
            refreshTotals()
        } else if (viewId == R.id.tv_countValueX) {
            val count = productAdapter?.data?.get(position)?.amount ?: 0
            pendingAmount = count
            editPosition = position
            val amountDialog = ChangeNumDialogFragment.newInstance(200, count.toString())
            amountDialog.show(childFragmentManager, "TAG")
            // The request asks for the typed value. On success, onResponse adds the difference
            // held in pendingAmount to the amount the item then holds.
            amountDialog.setValueListener { input: String ->
                val inputAmount = NumberUtils.parseIntSafe(input)
                // Example: a count of 5 and an input of 8 give pendingAmount 3; an input of 2
                // gives -3, which lowers both the item and its selection entry.
                pendingAmount = inputAmount - count
                presenter?.addProductAmount(
                    productAdapter?.data?.get(position)?.id,
                    position,
                    inputAmount,
                    0L,
                    0L
                )
            }
        }
    }

    /**
     * Answers to both presenter request types arrive here, with type naming which one. The
     * position, productId, prices and isPresale that come with an "addAmount" answer are passed on
     * to addToSelection.
     */
    override fun onResponse(
        response: String?,
        type: String,
        position: Int,
        productId: String?,
        sellPrice: Long,
        originPrice: Long,
        isPresale: Boolean
    ) {
        // A null response is ignored; after a fresh load, needsInit then stays true and bottom
        // scrolls do not page.
        if (response == null) {
            return
        }
        if ("initData" == type) {
            // Cleared before the code check, so paging resumes even after an error response.
            needsInit = false
            val entity = JsonUtils.fromJson(
                response,
                AdvanceSaleEntity::class.java
            )
            // 200000 means success and 401 sends the user to login; any other code shows the
            // server's message.
            if (200000 == entity.returnCode) {
                advanceSaleList = entity.presellProductInfo
                // Tabs and banner are built only from a response that arrives while the tab list
                // is empty, and later pages and date switches keep them. The tab whose text equals
                // the returned dateDesc becomes selectedTabIndex.
                if (dateTabAdapter?.data?.isEmpty() == true) {
                    ImageLoader2.load(
                        _mActivity, entity.img, iv_image
                    )
                    bannerUrl = entity.img

                    val dates = ArrayList<AdvanceSaleTabBean>()

                    entity.dateDescs?.forEachIndexed { index, s ->
                        if (entity.presellProductInfo?.dateDesc == s) {
                            selectedTabIndex = index
                        }
                        dates.add(AdvanceSaleTabBean(s, false))
                    }
                    dateTabAdapter?.setList(dates)
                }
                // The item whose id matches this answer's productId shows pendingAmount as its
                // amount, so a product opened from elsewhere appears already chosen.
                entity.presellProductInfo?.productList?.let { productList ->
                    for (bean in productList) {
                        if (bean.id == productId) {
                            bean.amount = pendingAmount
                            break
                        }
                    }
                }
                dateTabAdapter?.selectPosition(selectedTabIndex)
                recyclerTabView?.scrollToPosition(
                    selectedTabIndex
                )
                // On page 1 the grid is replaced, and the matching item also gets a selection
                // entry of pendingAmount; later pages are appended without touching the selection.
                if (pageNo == 1) {
                    productAdapter?.setList(entity.presellProductInfo?.productList)
                    productAdapter?.data?.forEachIndexed { index, productBean2 ->
                        if (productId == productBean2.id) {
                            // Each selectValue call receives hasProduct, the pendingProduct value
                            // and the grid item's or response's value, so the entry's name, id and
                            // prices follow the preselected SKU when one was passed in.
                            val hasProduct = pendingProduct != null
                            addToSelection(
                                index,
                                ConditionUtils.selectValue(
                                    hasProduct,
                                    pendingProduct?.productName,
                                    productBean2.name
                                ),
                                ConditionUtils.selectValue(
                                    hasProduct,
                                    pendingProduct?.productId,
                                    productId
                                ),
                                ConditionUtils.selectValue(
                                    hasProduct,
                                    pendingProduct?.sellPrice ?: 0L,
                                    productBean2.sellPrice
                                ),
                                ConditionUtils.selectValue(
                                    hasProduct,
                                    pendingProduct?.marketPrice ?: 0L,
                                    productBean2.marketPrice
                                ),
                                true
                            )
                        }
                    }
                } else {
                    entity.presellProductInfo?.productList?.let { productList ->
                        productAdapter?.addData(productList)
                    }
                }
                refreshTotals()
                // pageNo advances only when this page had products, so paging ends at the first
                // empty page.
                entity.presellProductInfo?.productList?.let { productList ->
                    if (productList.isNotEmpty()) {
                        pageNo++
                    }
                }
            } else if (401 == entity.returnCode) {
                goToLogin()
            } else {
                ToastUtils.showShort(entity.message)
            }
        } else if ("addAmount" == type) {
            // Success adds pendingAmount to the item's current amount instead of using the
            // requested total, so the request and pendingAmount must describe the same step.
            val json = JSONObject(response)
            val code = json.optString("returnCode")
            if ("200000" == code) {
                val productList = productAdapter?.data
                // getOrNull keeps a position outside the grid, such as -1, from throwing; such an
                // answer changes no item but still adds to the selection under that position.
                val productBean2 =
                    if (productList != null) productList.getOrNull(position) else null
                var count = 0
                if (productBean2 != null) {
                    count = productBean2.amount
                }
                val productList2 = productAdapter?.data
                val productBean2Amount =
                    if (productList2 != null) productList2.getOrNull(position) else null
                productBean2Amount?.amount = count + pendingAmount
                productAdapter?.notifyItemChanged(position)
                addToSelection(position, productBean2?.name, productId, sellPrice, originPrice, isPresale)
                refreshTotals()
            } else if ("401" == code) {
                goToLogin()
            } else if (code == "403003") {
                // Code 403003 fetches the product's specifications through the cart presenter,
                // passing the same position.
                cartHelper?.loadSpecifications(productId, null, position)
            } else {
                ToastUtils.showShort(json.optString("message"))
                // Item amounts change only after a successful request, so a rejected request
                // only clears pendingAmount.
                pendingAmount = 0
            }
        }
    }

    /**
     * Confirms a date switch that would drop the chosen items. Giving up zeroes every grid amount,
     * clears selectedByPosition, forgets the product id and loads page 1 of the new date;
     * onResponse then highlights the tab from selectedTabIndex.
     */
    fun showSwitchDateDialog(date: String?, position: Int) {
        val jsonObject = JSONObject()
        jsonObject.put(
            "leave_presell_page",
            getString(R.string.sailors_nopay)
        )
        SensorsDataAPI.sharedInstance()
            .track("presellSwitchDateAlert", jsonObject)
        DialogFactory.create(_mActivity)
            .showConfirmDialog(
                getString(R.string.sailors_shop_common_kindly_remind),
                ContextCompat.getColor(_mActivity, R.color.black),
                getString(R.string.sailors_nopay),
                getString(R.string.sailors_later),
                ContextCompat.getColor(_mActivity, R.color.lib_pub_color_blue),
                getString(R.string.sailors_give_up),
                ContextCompat.getColor(_mActivity, R.color.all8),
                {
                    dialog, view ->
//                    点击不操作
                },
                {
                    dialog, view ->
//                    清空已选商品并切换日期
                    val products = productAdapter?.data
                    if (products != null) {
                        for (bean in products) {
                            bean.amount = 0
                        }
                    }
                    selectedByPosition.clear()
                    refreshTotals()
                    // deliveryDate is read before the reload, so it still holds the previous
                    // block's dateTime.
                    deliveryDate = advanceSaleList?.dateTime
                    selectedDate = date
                    needsInit = true
                    pendingAmount = 0
                    productId = null
                    pageNo = 1
                    requestedPage = 0
                    selectedTabIndex = position
                    presenter?.loadProducts(productId, selectedDate, pageNo)
                }
            )
    }

    /**
     * Same confirmation dialog as the date switch, but giving up leaves the screen through the
     * activity's back handling.
     */
    fun showLeaveDialog() {
        DialogFactory.create(_mActivity)
            .showConfirmDialog(
                getString(R.string.sailors_shop_common_kindly_remind),
                ContextCompat.getColor(_mActivity, R.color.black),
                getString(R.string.sailors_nopay),
                getString(R.string.sailors_later),
                ContextCompat.getColor(_mActivity, R.color.lib_pub_color_blue),
                getString(R.string.sailors_give_up),
                ContextCompat.getColor(_mActivity, R.color.all8),
                {
                    dialog, view ->
//                    点击不操作
                },
                {
                    dialog, view ->
                    _mActivity.onBackPressed()
                }
            )
    }


    /**
     * Totals come only from selectedByPosition: the count sums each entry's num, and the price
     * sums sellPrice times num. Example: entries of 2 at 1500 and 1 at 300 give a count of 3 and a
     * price of 3300, which is passed to the formatter as a float string.
     */
    private fun refreshTotals() {
        totalCount = 0
        totalPrice = 0
        for ((_, value) in selectedByPosition) {
            for ((_, value1) in value) {
                totalCount += value1.num
                totalPrice += value1.sellPrice * value1.num
            }
        }
        tv_totalMoney?.text =
            PriceFormatter.format(totalPrice.toFloat().toString())
        tv_selectCount?.text = "${getString(
            R.string.sailors_has_choice
        )}(${totalCount})"
    }

    /**
     * Opens the SKU picker for a product. Buying goes straight to order confirmation. Adding a
     * presale SKU goes through addProductAmount at the position parsed from resourceId, while
     * other SKUs are joined to the cart, whose answer arrives in onApiResult.
     */
    override fun onSkuAction(sku: SkuSpecifications, skuId: String?, productId: String?, actionType: String,
        resourceId: String, imagePath: String?, skuName: String?) {
        skuDialog = SkuSelectDialog(
            sku, skuId, true,
            AdvanceSaleFragment::class.java.simpleName
        )
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(
                list: ArrayList<ProductCanBuyBean>,
                deliveryEndTime: String
            ) {
                val confirmOrderFragment = ConfirmOrderFragment.newInstance(
                    "AdvanceSaleFragment",
                    list,
                    deliveryEndTime
                )
                startFragment(confirmOrderFragment)
            }

            override fun onAddToCart(skus: Skus, amount: Int) {
                val presell = skus.presell
                if (presell) {
                    skuDialog?.dismiss()
                    // pendingAmount is the whole chosen amount; on success it is added to the grid
                    // item and to an entry keyed by the SKU id.
                    pendingAmount = amount
                    presenter?.addProductAmount(
                        skus.skuId,
                        NumberUtils.parseIntSafe(resourceId),
                        amount,
                        skus.sellPrice,
                        skus.marketPrice,
                        true
                    )
                } else {
                    cartHelper?.joinSku(
                        skus.skuId,
                        productId,
                        amount,
                        actionType,
                        "",
                        imagePath,
                        skuName,
                        _mActivity
                    )
                }
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    /**
     * Handles cart answers. Success dismisses the picker, shows any message and posts the new cart
     * count on RxBus as CARTCOUNT, defaulting to "0". That Intent has no typeName, so if this
     * fragment's own observer receives it, none of its branches run. Parse errors are printed and
     * ignored.
     */
    override fun onApiResult(result: String?, actionType: String) {
        try {
            if (result == null) {
                return
            }
            val message = JSONObject(result).optString("message")
            val code = JSONObject(result).optString("returnCode")
            if ("200000" == code) {
                skuDialog?.dismiss()
                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                    ToastUtils.showShort(message)
                }
                val carData = Intent()
                carData.putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
                val carDataEvent = RxBus.instance
                carDataEvent.post(carData)
            } else if ("401" == code) {
                goToLogin()
            } else {
                ToastUtils.showShort(message)
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    override fun onApiError(apiName: String, throwable: String?) {
        // Any error text that contains 401 is treated as a lapsed login.
        if (throwable?.contains("401") == true) {
            goToLogin()
        }
    }

    override fun showToast(message: String?) {
        ToastUtils.showShort(message)
    }

    /**
     * Leaving while any grid amount is above zero tracks the event and shows a leave prompt, and
     * the value of setConfirmAction becomes the return value that decides whether the back press
     * is consumed. With no chosen items, the default back handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        val shouldConfirmLeave = productAdapter?.data?.let { bean ->
            if (bean.isEmpty()) {
                false
            } else {
                bean.any { any -> any.amount > 0 }
            }
        }
        if (shouldConfirmLeave == true) {
            val jsonObject = JSONObject()
            jsonObject.put("leave_presell_page", getString(R.string.sailors_nopay))
            SensorsDataAPI.sharedInstance().track("presellLeaveAlert", jsonObject)
            var saleAdDialogFragment =
                SaleAdDialogFragment.newInstance()
            saleAdDialogFragment.show(childFragmentManager, "121212")
            return saleAdDialogFragment.setConfirmAction {
                _mActivity.pop()
            }
        }
        return super.onBackPressedSupport()
    }

    fun goToLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        // Tags the login screen with the presale source label.
        intent.putExtra("key_login_source", "预售")
        startActivity(intent)
    }

    /**
     * Adds pendingAmount to the entry for productId at this position, creating the position map
     * and the entry when they are missing. An existing entry keeps its first name and prices and
     * takes only the new presale flag. Example: an entry with num 2 and a pendingAmount of 3 ends
     * at 5.
     */
    private fun addToSelection(
        position: Int,
        productName: String?,
        productId: String?,
        sellPrice: Long,
        originPrice: Long,
        isPresale: Boolean
    ) {
        var productMap = selectedByPosition[position]
        if (productMap == null) {
            productMap = HashMap()
        }
        var selected = productMap[productId]
        if (selected != null) {
            selected.num += pendingAmount
            selected.isAdvanceSale = isPresale
        } else {
            selected = ProductCanBuyBean(
                productId,
                productName,
                sellPrice,
                originPrice,
                pendingAmount,
                isPresale
            )
        }
        productMap[productId] = selected
        selectedByPosition[position] = productMap
        LogUtils.d(">>>>>>>>${selectedByPosition}")
    }

    /**
     * Reports the time from the start in initView until the view is destroyed; tracking failures
     * are printed and ignored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("start_time", startTime)
            jsonObject.put("end_time", System.currentTimeMillis())
            jsonObject.put("stay_duration", System.currentTimeMillis() - startTime)
            SensorsDataAPI.sharedInstance()
                .track("presellEndPageView", jsonObject)

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * A return from product detail under request code 10086 with a non-empty product id adds one
     * unit of that product, the same way as the add button. position is -1 when no grid item has
     * that id, and it stays 0 only when the grid has no data.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 10086) {
            val productId = data?.getString("productId")
            var position = 0
            val productBean2Amount = productAdapter?.data?.firstOrNull { productBean -> productBean.id == productId }?.amount
            val productBean2SellPrice = productAdapter?.data?.firstOrNull { productBean -> productBean.id == productId }?.sellPrice ?: 0L
            val productBean2MarketPrice = productAdapter?.data?.firstOrNull { productBean -> productBean.id == productId }?.marketPrice ?: 0L
            productAdapter?.data?.let {
                position = it.indexOfFirst { productBean -> productBean.id == productId }
            }
            if (!TextUtils.isEmpty(productId)) {
                //详情返回加入购物车
                pendingAmount = 1
                presenter?.addProductAmount(productId,
                    position,
                    productBean2Amount?.plus(1),
                    productBean2SellPrice,
                    productBean2MarketPrice
                )
            }
        }
    }
}
