/*
 * Runs a product search screen. Typing fetches suggestions. Pressing search, or picking a
 * suggestion, a history tag or a hot tag, records the text and queries the search API; the reply
 * fills a header list of results plus a product grid below it. SearchFragment owns the views,
 * adapters and list state. The small function classes above it plug into RxJava chains that do
 * database and network work on the io scheduler and deliver results on the main thread. Those
 * chains write pageNumber and keyword back into the fragment and end in onSuccess, which rebuilds
 * resultList and originalList; the sort bar then reorders a sorted copy, and sort type 0 restores
 * originalList.
 */
package unnamed

import io.reactivex.ObservableSource
import okhttp3.ResponseBody as ApiResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.Observable as ApiCall
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SuggestModel
import com.bravovel.freshstore.db.AppDataBase
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.LogUtils as AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity as ListItemEntity
import java.lang.Long as CompareUtils
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.FeedBackItemEntity
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.RandomHotProductBean
import com.bravovel.freshstore.bean.SearchBean
import com.bravovel.freshstore.bean.SearchRecommendBean
import com.bravovel.freshstore.bean.SearchRecommendDataInfo
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.bean.TextItemEntity
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import java.net.SocketException
import java.util.ArrayList
import kotlinx.android.synthetic.main.searchfragment.*
import org.json.JSONObject

/**
 * Used as the flatMap step after a suggestion is picked: it turns the chosen text into a
 * first-page search request and records that text on the fragment.
 */
class SuggestRequestFunction(private val fragment: SearchFragment) : (String) -> ObservableSource<out ApiResponse> {

    override fun invoke(it: String): ObservableSource<out ApiResponse> {

        val map = ArrayMap<String, String>()
        // pageNumber is reset to 1 before it is put into the map, so every new keyword starts from
        // the first page; pageSize is the fragment's fixed 500.
        fragment.pageNumber = 1
        map.put("shopId", AppConfig.shopId)
        map.put("pageNumber", fragment.pageNumber.toString())
        map.put("pageSize", fragment.pageSize.toString())
        map.put("goodsInfo", it)

        // This runs inside the chain that SuggestResultHandler subscribes on the io scheduler, so
        // the fragment fields are written from that thread before the request is even sent.
        fragment.keyword = it
        return ApiClient.getInstance().create(SearchApi::class.java).querySearchPage(map)
    }
}

/**
 * Receives the body of the search started by tapping a suggestion.
 */
class SuggestResultSubscriber(
    private val fragment: SearchFragment,
    compositeDisposable: CompositeDisposable
) : JsonObserver<ApiResponse>(compositeDisposable) {

    /**
     * A failed request only hides the keyboard; the result list keeps whatever it showed before.
     */
    override fun onFailed(e: Throwable?, message: String?) {
        KeyboardUtils2.hideSoftInput(fragment.hostActivity)
    }

    override fun onSuccess(json: String?) {
        LogUtils.e("search")
        // The empty tag sends the body down onSuccess's search-result branch, because only the tag
        // "queryRandomHotProduct" selects the other branch.
        fragment.onSuccess(json, "")
    }
}

/**
 * Builds the suggestion list from a querySuggest reply; query is the text that was in the field
 * when the request was sent, and it is handed to each SearchPresenter it creates.
 */
class SuggestResultHandler(
    private val fragment: SearchFragment,
    private val query: CharSequence?
) : (String?) -> Unit {

    override fun invoke(data: String?) {
        // A null body leaves the current suggestion adapter untouched.
        if (data == null) {
            return
        }
        val model = JsonUtils.fromJson(data, SuggestModel::class.java)
        // An empty presenter is attached first, so the failure branch below has an adapter to
        // clear and to put the empty view on; the success branch then replaces it with a filled
        // one.
        fragment.presenter = SearchPresenter(query.toString(), ArrayList())
        val querySuggestRecyclerView = R.id.querySuggestRecyclerView
        (fragment.findCachedViewById(querySuggestRecyclerView) as RecyclerView).adapter = fragment.presenter

        // 200000 is the success code these replies use; onApiResult and onSuccess test the same
        // value.
        if (model.returnCode == 200000) {
            fragment.presenter = SearchPresenter(query.toString(), model.dataInfo)
            (fragment.findCachedViewById(querySuggestRecyclerView) as RecyclerView).adapter = fragment.presenter
            // The click listener is set only on the filled adapter, so the empty-view adapter from
            // the first step never reacts to taps.
            fragment.presenter?.setOnItemClickListener { adapter, view, i ->
                onSuggestItemClick(fragment, adapter, view, i)
            }
        } else {
            // Any non-success code shows searchemptyview2 in the suggestion list instead of
            // entries.
            val emptyView = View.inflate(fragment.hostActivity, R.layout.searchemptyview2, null)
            fragment.presenter?.data?.clear()
            fragment.presenter?.setEmptyView(emptyView)
            fragment.presenter?.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Fills the search field with the tapped suggestion and drops its focus. It then saves the
         * text to history and searches with it; the reply goes through SuggestResultSubscriber to
         * onSuccess.
         */
        fun onSuggestItemClick(fragmentInstance: SearchFragment, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            (fragmentInstance.findCachedViewById(R.id.et_search) as EditText?)?.let { searchField ->
                val suggestAdapter = fragmentInstance.presenter
                // The presenter's data holds plain strings, so the tapped entry can go straight
                // into setText and into the String chain below.
                val suggestions = suggestAdapter?.data
                val selected = suggestions?.get(position)
                searchField.setText(selected)
            }
            (fragmentInstance.findCachedViewById(R.id.et_search) as EditText?)?.clearFocus()

            // The text is read from the adapter again rather than from the field, so the search
            // uses exactly the tapped entry.
            val selected = fragmentInstance.presenter?.data?.get(position)
            val searchAction = SearchSaveAction(fragmentInstance)
            val searchRequest = SuggestRequestFunction(fragmentInstance)
            // doOnNext saves history before flatMap starts the request. Both run on the io
            // scheduler, and only the result is observed on the main thread.
            ApiCall
                .just<String>(selected)
                .doOnNext { searchAction(it) }
                .flatMap { searchRequest(it) }
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(SuggestResultSubscriber(fragmentInstance, fragmentInstance.compositeDisposable))
        }
    }

    /**
     * Records a suggestion pick: it sends the analytics event for that entry point, then rewrites
     * the history entry for the text.
     */
    class SearchSaveAction(private val fragment: SearchFragment) : (String?) -> Unit {

        override fun invoke(query: String?) {
            // Null or empty text is neither tracked nor stored.
            if (query != null && !TextUtils.isEmpty(query)) {
                val searchText = fragment.getString(R.string.search_result_eleven)
                fragment.onHistoryStatus(searchText)

                val db = AppDataBase.getInstance(fragment.hostActivity)
                // Whatever rows queryList returns for this text are deleted before a new item with
                // the same text is inserted, so the text is written again as a fresh row.
                val existingHistory = db.historicalDao().queryList(query, query)
                existingHistory.size.toString()
                AppDataBase.getInstance(fragment.hostActivity).historicalDao().delete(existingHistory)
                val item = SearchHistoryItem(query, query)
                AppDataBase.getInstance(fragment.hostActivity).historicalDao().insert(item)
            }
        }
    }
}

/** Ascending by sell number; items with status "0" sort after the others. */
class SellNumberComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * Maps each item to a Long key and compares the keys. Only itemType 0 entries whose
     * productType is the search_result string (set in onSuccess) get a real key. Every other row
     * keys to Long.MAX_VALUE and so collects at the end. A status "0" item has Int.MAX_VALUE
     * added: status "1" with 5 sold keys to 5, status "0" with 3 sold keys to 2147483650, so the
     * first sorts ahead.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MAX_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                // For any status other than "0", sellNumber is dereferenced with !!; in the status
                // "0" branch a missing count counts as 0.
                first = if (entity.status != "0") entity.sellNumber!!.toLong() else Int.MAX_VALUE + (entity.sellNumber?.toLong() ?: 0L)
            }
        }
        var second = Long.MAX_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellNumber!!.toLong() else Int.MAX_VALUE + (entity.sellNumber?.toLong() ?: 0L)
            }
        }
        // CompareUtils is an alias of java.lang.Long, so this is Long.compare on the two keys.
        return CompareUtils.compare(first, second)
    }
}

/** Ascending by sell price; items with status "0" sort after the others. */
class SellPriceComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * Uses the same key scheme as SellNumberComparator, applied to sellPrice. A status "0" price
     * of 300 becomes 2147483947 and sorts after every normal price below that. Rows that are not
     * tagged search_result products key to Long.MAX_VALUE and end the list.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MAX_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                first = if (entity.status != "0") entity.sellPrice else Int.MAX_VALUE + entity.sellPrice
            }
        }
        var second = Long.MAX_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellPrice else Int.MAX_VALUE + entity.sellPrice
            }
        }
        return CompareUtils.compare(first, second)
    }
}

/** Ascending by sell price minus market price; items with status "0" sort after the others. */
class SellMarketDiffComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * The key is sellPrice minus marketPrice, so the largest markdown comes first; price 80 with
     * market price 100 keys to -20. Status "0" items add Long.MAX_VALUE minus Int.MAX_VALUE, which
     * lifts them far above any normal difference. Untagged rows key to Long.MAX_VALUE.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MAX_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                first = if (entity.status != "0") entity.sellPrice - entity.marketPrice else entity.sellPrice - entity.marketPrice + (Long.MAX_VALUE - Int.MAX_VALUE)
            }
        }
        var second = Long.MAX_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellPrice - entity.marketPrice else entity.sellPrice - entity.marketPrice + (Long.MAX_VALUE - Int.MAX_VALUE)
            }
        }
        return CompareUtils.compare(first, second)
    }
}

/** Descending by sell number; items with status "0" sort after the others. */
class SellNumberDescComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * Keys for o2 go into first and keys for o1 into second, so comparing them gives the reverse
     * order. The default Long.MIN_VALUE is the lowest key, and in reverse order that puts untagged
     * rows last. Status "0" items add Int.MIN_VALUE: 3 sold becomes -2147483645, below every
     * normal count, so they follow the normal items.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MIN_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                first = if (entity.status != "0") entity.sellNumber!!.toLong() else Int.MIN_VALUE + (entity.sellNumber?.toLong() ?: 0L)
            }
        }
        var second = Long.MIN_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellNumber!!.toLong() else Int.MIN_VALUE + (entity.sellNumber?.toLong() ?: 0L)
            }
        }
        return CompareUtils.compare(first, second)
    }
}

/** Descending by sell price; items with status "0" sort after the others. */
class SellPriceDescComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * Descends by swapping operands as SellNumberDescComparator does. Here status "0" prices are
     * shifted by Long.MIN_VALUE instead: price 300 keys to Long.MIN_VALUE + 300, below every
     * normal price but above untagged rows at Long.MIN_VALUE itself. A status "0" price of 0 ties
     * with those rows.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MIN_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                first = if (entity.status != "0") entity.sellPrice else Long.MIN_VALUE + entity.sellPrice
            }
        }
        var second = Long.MIN_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellPrice else Long.MIN_VALUE + entity.sellPrice
            }
        }
        return CompareUtils.compare(first, second)
    }
}

/** Descending by sell price minus market price; items with status "0" sort after the others. */
class SellMarketDiffDescComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

    /**
     * Descends on sellPrice minus marketPrice, so items priced furthest above market come first. A
     * status "0" item priced 80 with market price 100 keys to Int.MIN_VALUE - 20, which places it
     * after normal items and before untagged rows at Long.MIN_VALUE.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MIN_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                first = if (entity.status != "0") entity.sellPrice - entity.marketPrice else Int.MIN_VALUE + entity.sellPrice - entity.marketPrice
            }
        }
        var second = Long.MIN_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                second = if (entity.status != "0") entity.sellPrice - entity.marketPrice else Int.MIN_VALUE + entity.sellPrice - entity.marketPrice
            }
        }
        return CompareUtils.compare(first, second)
    }
}

/**
 * Wipes every stored history row and ignores the Boolean it receives. It is the doOnNext step of
 * the delete-button chain, so it runs on the io scheduler before ClearHistoryAction updates the
 * screen.
 */
class DeleteAllHistoryAction(private val fragment: SearchFragment) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        AppDataBase.getInstance(fragment.hostActivity).historicalDao().deleteAll()
    }
}

/**
 * Runs on the main thread after the database wipe: it empties the in-memory list that the history
 * tag adapter shows and hides the whole history section.
 */
class ClearHistoryAction(private val fragment: SearchFragment) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        fragment.historyList.clear()
        (fragment.findCachedViewById(R.id.ll_history) as LinearLayout).visibility = View.GONE
    }
}

/**
 * History step of the keyboard search chain. The lookup uses the field's current text while the
 * inserted item uses the emitted keyword; the editor listener writes that keyword into the field
 * just before emitting, so there both hold the same text. An empty field skips the step.
 */
class SearchAndSaveAction(private val fragment: SearchFragment) : (String) -> Unit {

    override fun invoke(keyword: String) {
        if (!TextUtils.isEmpty((fragment.findCachedViewById(R.id.et_search) as EditText?)?.text.toString())) {
            val dao = AppDataBase.getInstance(fragment.hostActivity).historicalDao()
            val existingHistory = dao.queryList(
                (fragment.findCachedViewById(R.id.et_search) as EditText?)?.text.toString(),
                (fragment.findCachedViewById(R.id.et_search) as EditText?)?.text.toString()
            )
            existingHistory.size.toString()
            AppDataBase.getInstance(fragment.hostActivity).historicalDao().delete(existingHistory)
            val item = SearchHistoryItem(keyword, keyword)
            AppDataBase.getInstance(fragment.hostActivity).historicalDao().insert(item)
        }
    }
}

/**
 * flatMap step of the keyboard search. It resets pageNumber to 1, stores the keyword on the
 * fragment, and returns the querySearchPage observable with the same parameter set
 * SuggestRequestFunction builds.
 */
class SearchRequestFunction(private val fragment: SearchFragment) : (String) -> ObservableSource<out ApiResponse> {

    override fun invoke(keyword: String): ObservableSource<out ApiResponse> {
        val params = ArrayMap<String, String>()
        fragment.pageNumber = 1
        params.put("shopId", AppConfig.shopId)
        params.put("pageNumber", fragment.pageNumber.toString())
        params.put("pageSize", fragment.pageSize.toString())
        params.put("goodsInfo", keyword)

        fragment.keyword = keyword
        return ApiClient.getInstance().create(SearchApi::class.java).querySearchPage(params)
    }
}

/**
 * History step used when a hot-search tag is tapped. Empty text is skipped; otherwise the rows
 * queryList returns for the text are removed and a new item is inserted.
 */
class SaveHistoryAction(private val fragment: SearchFragment) : (String) -> Unit {

    override fun invoke(query: String) {
        if (!TextUtils.isEmpty(query)) {
            val db = AppDataBase.getInstance(fragment.hostActivity)
            val existingHistory = db.historicalDao().queryList(query, query)
            if (existingHistory != null) {
                AppDataBase.getInstance(fragment.hostActivity).historicalDao().delete(existingHistory)
            }
            val item = SearchHistoryItem(query, query)
            AppDataBase.getInstance(fragment.hostActivity).historicalDao().insert(item)
        }
    }
}

/**
 * Passed as the second callback of subscribeStringResult for suggestions, where nothing needs to
 * happen.
 */
object NoopStringAction : (String?) -> Unit {
    override fun invoke(ignored: String?) {
        // No-op
    }
}

/**
 * Consumer for the hot-tag history chain; once SaveHistoryAction has run, the emitted text needs
 * no further handling.
 */
object NoopStringConsumer : (String) -> Unit {
    override fun invoke(ignored: String) {
        // No-op
    }
}

/**
 * Error consumer for the delete-history chain. Because ClearHistoryAction is then never called, a
 * failed wipe leaves the history section on screen as it was.
 */
object IgnoreErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // No-op
    }
}

/**
 * The search screen: it holds the input, suggestion list, history and hot-search tags, sort bar,
 * result header list and product grids. Replies from CartPresenter, network callbacks and search
 * bodies arrive through onApiResult, onApiError, onFailure, onSkuAction and onSuccess.
 */
class SearchFragment : BaseFragment(), CartView, SearchResultView {
    /**
     * The grid under the result header; it shows the search_hint_six section of a search reply.
     */
    var searchResultAdapter: ProductListAdapter? = null
    /**
     * Products shown before any search, filled by the home-layout entry with typeNo 12 or by a
     * queryRandomHotProduct reply.
     */
    var firstDisplayAdapter: ProductListAdapter? = null
    /**
     * Suggestion list adapter; a new one is created for every suggestion reply.
     */
    var presenter: SearchPresenter? = null
    /**
     * The base fragment's activity, exposed so the helper classes above can reach it.
     */
    val hostActivity get() = _mActivity
    var historyAdapter: HistoryTagAdapter? = null
    var headRecyclerView: RecyclerView? = null
    /**
     * Adapter inside the header of the result grid; it holds resultList, with product rows, the
     * related-products header and the feedback row.
     */
    var resultAdapter: SuggestAdapter? = null
    var headNameView: TextView? = null
    /**
     * Page title from the sourceTitle argument, sent with every searchButtonClick event.
     */
    var sourceTitle: String? = ""
    /**
     * Copy of the stored history shown by historyAdapter; history tag clicks index into it.
     */
    var historyList: ArrayList<SearchHistoryItem> = ArrayList()
    /**
     * Unsorted copy of the result rows; sort type 0 puts it back into resultAdapter.
     */
    var originalList: ArrayList<ListItemEntity> = ArrayList()
    /**
     * Result rows in reply order, rebuilt by onSuccess and handed to resultAdapter.
     */
    val resultList = ArrayList<ListItemEntity>()
    /**
     * Initial backing list of searchResultAdapter; later contents arrive through setList.
     */
    val productList = ArrayList<ProductListDTOs>()
    var shopCartHelper: CartPresenter? = null
    /**
     * Last SKU dialog built by onSkuAction; it is dismissed when an add-to-cart reply succeeds.
     */
    private var skuDialog: SkuSelectDialog? = null
    var historyManager: SearchHistoryManager? = null
    var loadingDialog: LoadingDialogFragment? = null
    /**
     * fromType and categoryId are passed unchanged to HomeLayoutJumper.jumpToH5 when the invite
     * page is requested over RxBus; this file never changes them.
     */
    var fromType: Int = 0
    var categoryId: String? = "0"

    var pageNumber = 1
    /**
     * Every search asks for up to 500 items on page 1; pageNumber is reset before each request and
     * never advanced here.
     */
    val pageSize = 500
    /**
     * Text of the latest search, set by the request functions and by history tag clicks;
     * searchFromArguments leaves it unchanged.
     */
    var keyword: String? = null
    /**
     * Image the fly-to-cart animation starts from. Each add-to-cart click sets it before the
     * request, so onApiResult animates the product that was tapped.
     */
    var cartAnimImage: ImageView? = null

    /**
     * Set when initView runs; trackPushRemainTime measures how long the screen stayed open from
     * here.
     */
    private var startTime: Long = 0

    /**
     * Shared by the keyboard search and the argument-driven search. A null or empty body is
     * handled like a failure and only hides the keyboard.
     */
    private val searchObserver = object : JsonObserver<ApiResponse>(compositeDisposable) {
        override fun onFailed(e: Throwable?, message: String?) {
            KeyboardUtils2.hideSoftInput(_mActivity)
        }

        override fun onSuccess(t: String?) {
            AppLog.e("search")
            if (!isEmptyOrNull(t)) onSuccess(t, "")
            else KeyboardUtils2.hideSoftInput(_mActivity)
        }
    }

    /**
     * Builds the screen in order: listeners for refresh, the sort bar and RxBus, the cart count,
     * the header and grids with their click handlers, and the input handlers. It then loads
     * history and hot searches, runs the argument search and loads the invite banner. The adapter
     * setup has to finish before searchFromArguments, because that reply is drawn into the
     * adapters created here.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis();
        // Shared by several click handlers below to close the keyboard before navigating.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        historyManager = SearchHistoryManager(this)
        tv_refresh?.setOnClickListener { view ->
            loadInviteBanner()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        KeyboardUtils2.showSoftInput(_mActivity, et_search)
        // Type 0 restores originalList. Types 1, 2 and 3 choose sales count, price, or price minus
        // market price, with SORTUP ascending and SORTDOWN descending; any other sortType leaves
        // the list as it is. The sort builds a new list from the adapter's current rows with
        // sortedWith, which is stable, so rows with equal keys keep their current relative order.
        sortTitleView?.setOnSortChangeListener { type, sortType ->
            if (type == 0) {
                resultAdapter?.setList(originalList)
            } else {
                var comparator: Comparator<ListItemEntity>? = null
                when (type) {
                    1 -> comparator = if (sortType == "SORTUP") {
                        SellNumberComparator(this@SearchFragment)
                    } else if (sortType == "SORTDOWN") {
                        SellNumberDescComparator(this@SearchFragment)
                    } else {
                        null
                    }
                    2 -> comparator = if (sortType == "SORTUP") {
                        SellPriceComparator(this@SearchFragment)
                    } else if (sortType == "SORTDOWN") {
                        SellPriceDescComparator(this@SearchFragment)
                    } else {
                        null
                    }
                    3 -> comparator = if (sortType == "SORTUP") {
                        SellMarketDiffComparator(this@SearchFragment)
                    } else if (sortType == "SORTDOWN") {
                        SellMarketDiffDescComparator(this@SearchFragment)
                    } else {
                        null
                    }
                }
                if (comparator != null && resultAdapter != null) {
                    val list = resultAdapter?.data?.sortedWith(comparator)
                    resultAdapter?.setList(list)
                }
            }
        }
        // Intents on the bus are either a navigation request (TAGNAME TO_NEXT_PAGE with path
        // toInvitePage) or a cart count under CARTCOUNT; a missing count sets the badge to 0.
        // showCartCount posts the second kind, so this screen also receives its own updates.
        val mSearchDispose =
            RxBus.instance.ofType(Intent::class.java).subscribe { intent ->
                if (intent != null) {
                    if ("TO_NEXT_PAGE" == intent.getStringExtra("TAGNAME")) {
                        if (intent.getStringExtra("path") == "toInvitePage") {
                            HomeLayoutJumper.jumpToH5(fromType, categoryId, 14)
                        }
                    } else {
                        val cartCount = intent.getStringExtra("CARTCOUNT")
                        iv_shopCart?.setUnreadCount(if (cartCount != null) Integer.parseInt(
                            cartCount
                        ) else 0)
                    }
                }
            }
        compositeDisposable.add(mSearchDispose)
        // The cart count is fetched once at start; the reply comes back to onApiResult with
        // actionType getCartProductNum.
        shopCartHelper = CartPresenter(this, compositeDisposable)
        shopCartHelper?.getCartProductNum()
        // 搜索输入框关键字
        et_search?.setHint(arguments?.getString("keyWord"))
        // Read again by onHistoryStatus for every analytics event.
        sourceTitle = arguments?.getString("sourceTitle")

        // 默认搜索结果展示
        val resultList =
            ArrayList<ListItemEntity>()
        // The result list lives in a header view of the grid, so results scroll together with the
        // search_hint_six products below them.
        val headView = View.inflate(_mActivity, R.layout.searchview_head, null)
        headRecyclerView =
            headView.findViewById<View>(R.id.head_RecyclerView) as RecyclerView
        headNameView = headView.findViewById<View>(R.id.tv_HeadName) as TextView
        headRecyclerView?.setLayoutManager(LinearLayoutManager(_mActivity))
        // This local resultList shadows the field and serves only as the adapter's empty starting
        // data; onSuccess later passes the field's list to setList.
        resultAdapter = SuggestAdapter(resultList)
        headRecyclerView?.setAdapter(resultAdapter)
        val headSpacing: Int = DensityUtils.dp2px(4f)
        headRecyclerView?.addItemDecoration(
            RectSpacingDecoration(
                0,
                0,
                headSpacing,
                headSpacing
            )
        )
        val manager = LayoutManagers.createStaggeredGridLayoutManager()

        // 默认商品列表
        val searchResultList: RecyclerView? = recyclerView
        searchResultList?.setLayoutManager(manager)

        //搜索结果：搜索到的商品
        searchResultAdapter = ProductListAdapter(
            productList,
            arrayOf(
                "search",
                getString(R.string.search_result_two),
                getString(
                    R.string.search_result_seven
                )
            )
        )
        searchResultList?.setAdapter(searchResultAdapter)
        searchResultAdapter?.addHeaderView(headView)
        // 随机展示商品列表
        var mRandomParams = arrayOf("0", "", "", "")
        // Starts with an empty list; loadInviteBanner or a queryRandomHotProduct reply fills it.
        firstDisplayAdapter = ProductListAdapter(
            ArrayList(),
            mRandomParams,
            tagSpanCount = 3
        )
        val firstDisplayList: RecyclerView? = firstDisplay_rv
        firstDisplayList?.setLayoutManager(LayoutManagers.createStaggeredGridLayoutManager())
        firstDisplayList?.addItemDecoration(
            StaggeredGridDividerDecoration(
                DensityUtils.dp2px(
                    7f
                )
            )
        )
        firstDisplayList?.setAdapter(firstDisplayAdapter)
        // A null position is ignored. The product image at that position becomes the start of the
        // cart animation, the add is tracked, and one unit is added; an isPresell of "3" is passed
        // through as "3" and any other value as "0".
        firstDisplayAdapter?.setOnCartClickListener { position, _, _, _ ->
            if (position != null) {
                cartAnimImage = firstDisplayAdapter?.getViewByPosition(position, R.id.iv_productImage) as ImageView
                val productListDTOs = firstDisplayAdapter?.data?.get(position) as ProductListDTOs
                trackAddToCart(productListDTOs)
                shopCartHelper?.addToCart(
                    AppConfig.deviceIdFallback,
                    productListDTOs.id, AppConfig.shopId,
                    1,
                    "shopCartASActionJoinSKU",
                    "", "0",
                    if ("3" == (firstDisplayAdapter?.data?.get(position) as ProductListDTOs).isPresell) "3" else "0",
                    _mActivity
                )
            }
        }
        // Any child click in the first-display grid is handled as an add-to-cart, with the same
        // arguments the cart listener above uses.
        firstDisplayAdapter?.setOnItemChildClickListener { adapter, view, position2 ->
            val imageView = firstDisplayAdapter?.getViewByPosition(position2, R.id.iv_productImage)
            cartAnimImage = imageView as ImageView
            val productListDTOs = firstDisplayAdapter?.data?.get(position2) as ProductListDTOs
            trackAddToCart(productListDTOs)
            shopCartHelper?.addToCart(
                AppConfig.deviceIdFallback, productListDTOs.id,
                AppConfig.shopId, 1, "shopCartASActionJoinSKU", "", "0",
                if ("3" == (firstDisplayAdapter?.data?.get(position2) as ProductListDTOs).isPresell) "3" else "0",
                _mActivity
            )
        }
        // Tapping a product closes the keyboard and opens its detail page with source "4", the
        // same value the result grid uses.
        firstDisplayAdapter?.setOnItemClickListener { adapter, view, position ->
            imm.hideSoftInputFromWindow(
                (context as Activity).currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            val productItem = firstDisplayAdapter?.data?.get(position) as ProductListDTOs
            startFragment(CommodityDetailFragment.newInstance(productItem.id, "4"))
        }
        searchResultAdapter?.setOnItemClickListener { adapter, view, position ->
            imm.hideSoftInputFromWindow(
                (context as Activity).currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            val productItem = searchResultAdapter?.data?.get(position) as ProductListDTOs
            startFragment(CommodityDetailFragment.newInstance(productItem.id, "4"))
        }
        // The result grid's adapter supplies the product id, presell flag and image itself; clicks
        // that come without an image are ignored.
        searchResultAdapter?.setOnCartClickListener { _, productId, presell, animImg ->
            if (animImg != null) {
                cartAnimImage = animImg
                shopCartHelper?.addToCart(
                    AppConfig.deviceIdFallback,
                    productId, AppConfig.shopId, 1,
                    "shopCartASActionJoinSKU", "", "0", presell, _mActivity
                )
            }
        }
        iv_shopCart?.setOnClickListener { view ->
            imm.hideSoftInputFromWindow(
                (context as Activity).currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            startActivity(Intent(_mActivity, ShopCartActivity::class.java))
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Result rows are either products or the feedback entry: a product opens its detail page,
        // and the feedback entry opens the feedback form with the typed text.
        resultAdapter?.setOnItemClickListener { adapter, view, position ->
            imm.hideSoftInputFromWindow(
                (context as Activity).currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            // For a non-product row the casts below throw inside this try, so no searchResultClick
            // event is sent, but the navigation after the catch still runs.
            try {
                // 点击搜索下拉框
                val obj = JSONObject()
                obj.put(
                    "key_word",
                    et_search.text.toString()
                ) //关键词
                obj.put("key_word_classify", (resultAdapter?.data?.get(position) as ProductListDTOs).secondAppCategoryName)
                //关键词类目
                obj.put("position_number", position) //位置编号
                obj.put(
                    "commodity_id",
                    (resultAdapter?.data?.get(position) as ProductListDTOs).id
                ) //商品id
                obj.put(
                    "commodity_name",
                    (resultAdapter?.data?.get(position) as ProductListDTOs).name
                ) //商品名称
                SensorsDataAPI.sharedInstance().track("searchResultClick", obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (resultAdapter?.data?.get(position) is ProductListDTOs) {
                val productItem = resultAdapter?.data?.get(position) as ProductListDTOs
                startFragment(
                    CommodityDetailFragment.newInstance(
                        productItem.id,
                        "4"
                    )
                )
            } else if (resultAdapter?.data?.get(position) is FeedBackItemEntity) {
                startFragment(
                    SearchFeedbackFragment.newInstance(
                        et_search?.text.toString()
                    )
                )
            }
        }
        // The feedback button opens the feedback form. Other child clicks act as cart buttons. A
        // product with field05 set opens its detail page with source "2". isPresell "2" goes to
        // querySku with this fragment as the callback. Anything else adds one unit directly.
        resultAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.mb_feedback) {
                startFragment(
                    SearchFeedbackFragment.newInstance(
                        et_search?.text.toString()
                    )
                )
            } else {
                val view1 = resultAdapter?.getViewByPosition(position, R.id.iv_image)
                // Rows without an iv_image ImageView are skipped entirely, tracking included.
                if (view1 is ImageView) {
                    cartAnimImage = view1
                    if (resultAdapter?.data?.get(position) is ProductListDTOs) {
                        trackAddToCart(resultAdapter?.data?.get(position) as? ProductListDTOs)
                        if (!TextUtils.isEmpty((resultAdapter?.data?.get(position) as ProductListDTOs).field05)) {
                            // 详情
                            startFragment(
                                CommodityDetailFragment.newInstance(
                                    (resultAdapter?.data?.get(position) as ProductListDTOs).id,
                                    "2"
                                )
                            )
                        } else {
                            // 预售提醒
                            if ("2" == (resultAdapter?.data?.get(position) as ProductListDTOs).isPresell) {
                                shopCartHelper?.querySku(
                                    (resultAdapter?.data?.get(position) as? ProductListDTOs)?.id,
                                    this@SearchFragment
                                )
                            } else {
                                shopCartHelper?.addToCart(
                                    AppConfig.deviceIdFallback,
                                    (resultAdapter?.data?.get(position) as ProductListDTOs).id,
                                    AppConfig.shopId,
                                    1,
                                    "shopCartASActionJoinSKU",
                                    "",
                                    "0",
                                    if ("3" == (resultAdapter?.data?.get(position) as ProductListDTOs).isPresell
                                    ) "3" else "0",
                                    _mActivity
                                )
                            }
                        }
                    }
                }
            }
        }
        // Back and home both clear focus and pop through onBackPressed; only back also hides the
        // keyboard.
        iv_back?.setOnClickListener {
            et_search?.clearFocus()
            hideSoftInput()
            _mActivity.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tv_tohome?.setOnClickListener {
            et_search?.clearFocus()
            _mActivity.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The wipe runs on the io scheduler before the screen is cleared on the main thread.
        // Errors go to IgnoreErrorAction, so on failure nothing on screen changes.
        iv_delete?.setOnClickListener {
            val observable = ApiCall.just(true).doOnNext(DeleteAllHistoryAction(this))
                .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
            val disposable = observable.subscribe(ClearHistoryAction(this), IgnoreErrorAction)
            compositeDisposable.add(disposable)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        querySuggestRecyclerView.setLayoutManager(LinearLayoutManager(_mActivity))
        // Only IME_ACTION_SEARCH is handled. Returning true consumes the action; every other path
        // returns false, including other actions, empty input and a caught exception.
        et_search?.setOnEditorActionListener { v, actionId, event ->
            // 键盘搜索
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    //点击键盘输入框的搜索
                    if (TextUtils.isEmpty(et_search?.text.toString()) &&
                        TextUtils.isEmpty(et_search?.hint.toString())
                    ) {
                        ToastHelper.show(
                            _mActivity,
                            getString(R.string.search_result_nine)
                        )
                        return@setOnEditorActionListener false
                    }
                    // An empty field falls back to the hint, which holds the keyWord argument. For
                    // example, with hint "milk" and no typed text, "milk" is written into the
                    // field and searched.
                    var query = if (!TextUtils.isEmpty(et_search?.text.toString())) {
                        et_search?.text.toString()
                    } else {
                        et_search?.hint.toString()
                    }
                    et_search?.setText(query)
                    onHistoryStatus(getString(R.string.search_result_eight))
                    // History is saved in doOnNext before flatMap sends the request. Both run on
                    // the io scheduler, and searchObserver receives the body on the main thread.
                    val searchObservable = ApiCall.just(query).doOnNext(SearchAndSaveAction(this))
                        .flatMap(SearchRequestFunction(this)).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                    searchObservable.subscribe(searchObserver)
                    return@setOnEditorActionListener true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            false
        }
        // Reacts only while the field has focus. Clearing the text hides suggestions, results and
        // the sort bar and shows the hot-search block ll0 again. Any text shows the suggestion
        // list and sends one querySuggest request per change.
        et_search?.setOnTextChanged { s ->
            if (et_search?.hasFocus() == true && TextUtils.isEmpty(s.toString())) {
                querySuggestRecyclerView.visibility = View.GONE
                recyclerView.visibility = View.GONE
                sortTitleView?.visibility = View.GONE
                //让热门搜索可见
                ll0.visibility = View.VISIBLE
            } else if (et_search?.hasFocus() == true && !TextUtils.isEmpty(s.toString())) {
                try {
                    querySuggestRecyclerView.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    sortTitleView?.visibility = View.GONE
                    ll0.visibility = View.GONE
                    if (!TextUtils.isEmpty(s)) {
                        val mSuggestParams = ArrayMap<String, String>()
                        mSuggestParams["goodsInfo"] = s.toString()
                        mSuggestParams["shopId"] = AppConfig.getShopId()
                        val suggestObservable = ApiClient.getInstance().create(
                            SearchApi::class.java
                        ).querySuggest(mSuggestParams)
                        // SuggestResultHandler is given the text as it was at this change and
                        // rebuilds the suggestion adapter when the reply arrives.
                        suggestObservable.subscribeStringResult(
                            SuggestResultHandler(this@SearchFragment, s),
                            NoopStringAction,

                            compositeDisposable
                        )
                    } else {
                        recyclerView.visibility = View.GONE
                        sortTitleView.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        //搜索历史记录
        val historyObservable = ApiCall.create<List<SearchHistoryItem>> {
            // Emits the full stored history once, read on the io scheduler; no onComplete is sent.
            it.onNext(AppDataBase.getInstance(_mActivity)
                .historicalDao().all)
        }
            .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
        // On the main thread, rows go to onHistoryLoaded and errors to onHistoryError.
        val disposable = historyObservable.subscribe({
            onHistoryLoaded(it)
        }) {
            onHistoryError(it)
        }
        compositeDisposable.add(disposable)
        //搜索推荐
        val hotObservable = ApiClient.getInstance().create(SearchApi::class.java).queryHotSearch(
                kotlin.run {
            // Hot searches ask for the shop's first 30 entries.
            val hotSearchParams = ArrayMap<String, String>()
                    hotSearchParams["shopId"] = AppConfig.getShopId()
                    hotSearchParams["pageNumber"] = "1"
                    hotSearchParams["pageSize"] = "30"
            hotSearchParams
        }).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                // A null body, missing dataInfo or a parse error leaves the hot-tag layout empty,
                // and request failures are ignored.
                hotObservable.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                    override fun onSuccess(t: String?) {
                        if (t == null) {
                            return
                        }
                        try {
                            val searchInfo = JsonUtils.fromJson(
                                t,
                                SearchRecommendBean::class.java
                            )
                            if (searchInfo.dataInfo == null) {
                                return
                            }
                            val datas = searchInfo.dataInfo as MutableList<SearchRecommendDataInfo>
                            val recommendAdapter =
                                HotSearchTagAdapter(
                                    _mActivity,
                                    datas
                                )
                            hot_flowlayout?.setAdapter(recommendAdapter)
                            // A tap stores the text through SaveHistoryAction on the io scheduler
                            // and through historyManager. It then fills the field, drops its focus
                            // and sends searchButtonClick with the search_rem area. Returning true
                            // marks the click as handled.
                            hot_flowlayout?.setOnTagClickListener { view16, p1, parent ->
                                val item = recommendAdapter.items[p1] as SearchRecommendDataInfo
                                val searchTextStr = item.searchText
                                val p2pObservable = ApiCall.just(searchTextStr).doOnNext(SaveHistoryAction(this@SearchFragment))
                                    .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                                p2pObservable.subscribe { NoopStringConsumer(it) }
                                historyManager?.saveHistory(
                                    searchTextStr,
                                    true,
                                    false,
                                    compositeDisposable
                                )
                                et_search?.setText(searchTextStr)
                                et_search?.clearFocus()
                                onHistoryStatus(getString(R.string.search_rem))
                                true
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailed(e: Throwable?, message: String?) {

                    }
                })
        // Runs after the adapters and observers above exist, because its reply is drawn into them.
        searchFromArguments()
        loadInviteBanner()
    }

    /**
     * A SocketException shows the generic network message; any other error is shown as its
     * toString text.
     */
    private fun onHistoryError(it: Throwable) {
        if (it is SocketException) {
            ToastHelper.show(
                _mActivity,
                getString(R.string.message_network_error)
            )
        } else {
            ToastHelper.show(
                _mActivity,
                it.toString()
            )
        }
    }

    /**
     * Appends the loaded rows to historyList rather than replacing it, then builds the tag adapter
     * over that list. A non-empty history hides the result grid and sort bar and shows the history
     * section; an empty one hides the section.
     */
    private fun onHistoryLoaded(it: List<SearchHistoryItem>) {
        try {
            if (it.isNotEmpty()) {
                historyList.addAll(it)
                historyAdapter = HistoryTagAdapter(
                    _mActivity, historyList
                )
                history_flowlayout?.setAdapter(historyAdapter)
                // A tag click stores the text as keyword, saves it again through historyManager,
                // fills the field, and sends searchButtonClick with the search_result_twelve area;
                // p1 indexes historyList.
                history_flowlayout?.setOnTagClickListener { view16, p1, parent ->
                    if (historyList.size > 0) {
                        et_search?.clearFocus()
                        keyword = historyList[p1].keyword
                        historyManager?.saveHistory(
                            historyList[p1].keyword,
                            true,
                            false,
                            compositeDisposable
                        )
                        et_search?.setText(historyList[p1].keyword)
                        onHistoryStatus(getString(R.string.search_result_twelve))
                    }
                    true
                }
                recyclerView.visibility = View.GONE
                sortTitleView?.visibility = View.GONE
                // 搜索历史数据
                ll_history.visibility = View.VISIBLE
            } else {
                ll_history.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends searchButtonClick with the current field text, the area the search came from and
     * sourceTitle. Each entry point passes its own string resource as the area. Any JSON or
     * tracking exception is printed and swallowed.
     */
    fun onHistoryStatus(searchTermsArea: String) {
        try {
            val obj = JSONObject()
            obj.put(
                "key_word",
                et_search.text.toString()
            ) //关键词
            obj.put("search_terms_area", searchTermsArea) //搜索词来源区域
            obj.put("source_title", sourceTitle) //页面标题
            SensorsDataAPI.sharedInstance().track("searchButtonClick", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a null product every product field is put as null, and org.json drops a key whose value
     * is null, so the event then carries only the quantity, store, entrance and operation fields.
     */
    fun trackAddToCart(product: ProductListDTOs?) {
        try {
            val obj = JSONObject()
            obj.put("commodity_id", product?.id)
            obj.put("commodity_name", product?.name)
            obj.put("first_commodity", product?.firstAppCategoryName)
            obj.put("second_commodity", product?.secondAppCategoryName)
            obj.put("third_commodity", product?.appCategoryName)
            obj.put("original_price", product?.marketPrice)
            obj.put("present_price", product?.sellPrice)
            obj.put("commodity_quantity", 1)
            obj.put("store_id", AppConfig.getShopId())
            obj.put("store_name", "")
            obj.put("shoppingcart_entrance", "搜索结果页")
            obj.put("operation_name", "")
            obj.put("operation_belong_area", "")
            SensorsDataAPI.sharedInstance().track("addToShoppingcart", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dwell time is reported when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        trackPushRemainTime()
    }

    /**
     * Routes CartPresenter replies by actionType. getCartProductNum with code 200000 sets the
     * badge from dataInfo, or 0. Any other actionType is an add-to-cart reply. On 200000 it closes
     * the SKU dialog, shows a non-empty message, and animates from cartAnimImage to the cart icon
     * before updating the count in the animation callback. On 401 it opens login; other codes show
     * the server message.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) {
            return
        }
        try {
            if ("getCartProductNum" == actionType) {
                if ("200000" == JSONObject(result).optString("returnCode")
                ) {
                    iv_shopCart.setUnreadCount(JSONObject(result).optInt("dataInfo", 0))
                }
            } else {
                if ("200000" == JSONObject(result).optString("returnCode")) {
                    skuDialog?.dismiss()
                    if (!TextUtils.isEmpty(JSONObject(result).optString("message"))
                    ) {
                        ToastHelper.show(
                            _mActivity,
                            JSONObject(result).optString("message")
                        )
                    }
                    CartAnimator.animateToCart(_mActivity, cartAnimImage, iv_shopCart) {
                        showCartCount(
                            result,
                            it
                        )
                    }
                } else if ("401" == JSONObject(result).optString(
                        "returnCode"
                    )
                ) {
                    startActivity(Intent(_mActivity, LoginActivity::class.java))
                } else {
                    ToastHelper.show(
                        _mActivity,
                        JSONObject(result).optString("message")
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int = R.layout.searchfragment


    /**
     * Matches on substrings of the error text: any text containing "401" opens login, otherwise
     * text containing "500" shows the server-busy message, and all other errors stay silent.
     */
    override fun onApiError(apiName: String, error: String?) {
        if (error?.contains("401") == true) {
            startActivity(Intent(_mActivity, LoginActivity::class.java))
        } else if (error?.contains("500") == true) {
            ToastHelper.show(
                _mActivity,
                getString(R.string.sailors_shop_common_server_busy)
            )
        }
    }

    /**
     * Only messages containing "500" produce a toast, the server-busy one.
     */
    override fun onFailure(message: String?) {
        if (message?.contains("500") == true) {
            ToastHelper.show(
                _mActivity,
                getString(R.string.sailors_shop_common_server_busy)
            )
        }
    }

    /**
     * Looks the id up in the fragment's root view on every call, and returns null whenever that
     * view is null.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /**
     * Sends only when the arguments carry a non-empty jumpType, which newInstance does not set.
     * remainTime is endTime minus startTime in milliseconds: opened at 1000 and closed at 6000
     * gives 5000.
     */
    fun trackPushRemainTime() {

        try {
            var endTime = System.currentTimeMillis()

            var type = arguments?.getString("jumpType")
            if (TextUtils.isEmpty(type)) {
                return
            }
            val mobileStr = EventTracker.getInstance().getString("mobile")
            val obj = JSONObject()
            obj.put("type", type)
            obj.put("userId", AppConfig.deviceIdFallback)
            obj.put("phone_number", mobileStr)
            obj.put("startTime", startTime)
            obj.put("endTime", endTime)
            obj.put("remainTime", endTime - startTime)
            obj.put("push_id", AppConfig.fcmConfig?.msgId)
            SensorsDataAPI.sharedInstance().track("AppPushRemainTime", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a SKU dialog for the product. A SKU with an empty name is added straight to the cart,
     * one unit with the given resourceId, and the dialog is not shown. Otherwise the dialog opens
     * in childFragmentManager. There, buy now goes to ConfirmOrderFragment with the chosen items
     * and delivery end time, and add to cart sends the chosen SKU and quantity with an empty
     * resourceId.
     */
    override fun onSkuAction(
        sku: SkuSpecifications,
        productId: String?,
        field05: String?,
        actionType: String,
        resourceId: String,
        activityType: String?,
        reminderWay: String?
    ) {
        skuDialog = SkuSelectDialog(
            sku,
            productId,
            source = SearchFragment::class.java.simpleName
        ).also {
            it.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
                override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                    // 预售跳往确认订单页
                    val fragment = ConfirmOrderFragment.newInstance(
                        "AdvanceSaleFragment", list, deliveryEndTime
                    )
                    startFragment(fragment)
                }

                override fun onAddToCart(skus: Skus, i: Int) {
                    shopCartHelper?.addSkuToCart(
                        skus.skuId, field05, i,
                        actionType, "", activityType, reminderWay,
                        _mActivity
                    )
                }
            })
        }
        if (TextUtils.isEmpty(sku.name)) {
            shopCartHelper?.addSkuToCart(
                productId, field05, 1,
                actionType, resourceId, activityType, reminderWay, _mActivity
            )
        } else {
            skuDialog?.showDialog(
                childFragmentManager
            )
        }
    }

    /**
     * Runs a search at start when autoSearch is true and keyWord is non-empty. It builds the same
     * first-page request as the keyboard search but saves no history, sends no analytics event and
     * leaves keyword unchanged; the body goes to searchObserver.
     */
    fun searchFromArguments() {
        val mKeyWord = arguments?.getString("keyWord")
        val needSearch = arguments?.getBoolean("autoSearch", false)?:false
        if (needSearch && !mKeyWord.isNullOrEmpty()) {
            val searchParams = ArrayMap<String, String>()
            pageNumber = 1
            searchParams["shopId"] = AppConfig.getShopId()
            searchParams["pageNumber"] = pageNumber.toString()
            searchParams["pageSize"] = pageSize.toString()
            searchParams["goodsInfo"] = mKeyWord
            ApiClient.getInstance().create(
                SearchApi::class.java
            ).querySearchPage(searchParams)
                .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                    .subscribe(searchObserver)
        }
    }

    /**
     * Draws one of two replies, chosen by tag: "queryRandomHotProduct" fills the first-display
     * grid, and anything else is a search body. Any parse or view exception is printed, and the
     * screen keeps what was already set.
     */
    override fun onSuccess(data: String?, tag: String? ) {
        if (data == null) {
            return
        }
        try {
            if ("queryRandomHotProduct" == tag) {
                val bean = JsonUtils.fromJson(
data, RandomHotProductBean::class.java)
                // On a failure code the refresh button and both tips are hidden while the grid
                // keeps its old items. On success the list is replaced, and buttonStatus "0" shows
                // the refresh button with the title and desc texts.
                if (200000 != bean.returnCode) {
                    tv_refresh?.visibility = View.GONE
                    tv_search_tips?.visibility = View.GONE
                    tv_search_tips2?.visibility = View.GONE
                } else {
                    firstDisplayAdapter?.setList(bean.dataInfo?.list)
                    if ("0" == bean.buttonStatus) {
                        tv_refresh?.visibility = View.VISIBLE
                        tv_search_tips?.visibility = View.VISIBLE
                        tv_search_tips?.text = bean.dataInfo?.title
                        tv_search_tips2?.visibility = View.VISIBLE
                        tv_search_tips2?.text = bean.dataInfo?.desc
                    } else {
                        tv_refresh?.visibility = View.GONE
                        tv_search_tips?.visibility = View.GONE
                        tv_search_tips2?.visibility = View.GONE
                    }
                }
            } else {
                AppLog.e("search")
                val searchInfo = JsonUtils.fromJson(data, SearchBean::class.java)
                // Both lists are cleared before the sections are read, so they describe only this
                // reply.
                resultList.clear()
                originalList.clear()
                ll0?.visibility = View.GONE
                iv_shopCart?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                sortTitleView?.visibility = View.VISIBLE
                // Resets the sort bar to its default selection for the new result set.
                sortTitleView?.onSortSelected(0, true)
                // dataInfo is a list of titled sections matched against localized strings:
                // search_result holds direct hits and search_hint_four holds related products. If
                // neither is present, the empty view is shown instead.
                val isNoResult = searchInfo.dataInfo?.any { search -> getString(R.string.search_result) == search?.title }?:false
                val isSearchHintFour = searchInfo.dataInfo?.any { search -> getString(R.string.search_hint_four) == search?.title }?:false
                if (isNoResult || isSearchHintFour) {
                    // 搜索到商品
                    val iterator = searchInfo.dataInfo?.iterator()
                    while (iterator?.hasNext() == true) {//判断是否有下一个
                        val info = iterator.next()
                        if (getString(R.string.search_result) == info?.title) {
                            // 搜索结果
                            for (outterInfo in info.list) {
                                // This tag is what lets the comparators rank these items;
                                // search_hint_four items get a different tag and so sort to the
                                // end in every order.
                                outterInfo.productType = getString(R.string.search_result)
                            }
                            resultList.addAll(info.list)
                            originalList.addAll(info.list)
                        } else if (getString(R.string.search_hint_four) == info?.title) {
                            for (outterInfo in info.list) {
                                outterInfo.productType = getString(R.string.search_hint_four)
                            }
                            // In both lists, the related section is preceded by a TextItemEntity
                            // header.
                            resultList.add(TextItemEntity(getString(R.string.search_hint_four)))
                            resultList.addAll(info.list)
                            originalList.add(TextItemEntity(getString(R.string.search_hint_four)))
                            originalList.addAll(info.list)
                        }
                    }
                    // The feedback row goes right before the first header, or at the end if there
                    // is none. Hits [A, B] and related [C] give [A, B, header, C]; the header is
                    // at index 2, so the result is [A, B, feedback, header, C]. Because both lists
                    // were built identically, the same index works for originalList.
                    if (resultList.isNotEmpty()) {
                        val hintTextItem =
                            resultList.firstOrNull { it is TextItemEntity }
                        val index = resultList.indexOf(hintTextItem)
                        if (index == -1) {
                            resultList.add(FeedBackItemEntity(getString(R.string.search_hint_five)))
                            originalList.add(FeedBackItemEntity(getString(R.string.search_hint_five)))
                        } else {
                            resultList.add(
                                index,FeedBackItemEntity(getString(R.string.search_hint_five))
                            )
                            originalList.add(
                                index,FeedBackItemEntity(getString(R.string.search_hint_five))
                            )
                        }
                    }

                    sortTitleView?.visibility = View.VISIBLE
                    resultAdapter?.setList(resultList)
                    headNameView?.visibility = View.GONE

                } else {
                    // 空白页
                    sortTitleView?.visibility = View.GONE
                    headNameView?.visibility = View.VISIBLE
                    // The empty view carries the no-result text and its own feedback button, which
                    // opens the form with the typed text.
                    val emptyView = View.inflate(_mActivity, R.layout.searchemptyview, null)
                    emptyView.findViewById<TextView>(R.id.tv_tips_empty)
                        .setText(getString(R.string.search_result_no))
                    emptyView.findViewById<MaterialButton>(R.id.mb_feedback).setOnClickListener {
                        startFragment(
                            SearchFeedbackFragment.newInstance(
                                et_search?.text.toString()
                            )
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    resultAdapter?.setEmptyView(emptyView)
                    resultAdapter?.notifyDataSetChanged()

                }
                // The search_hint_six section is handed to the grid below the header whatever the
                // header found. When it is missing or empty, the header title is hidden.
                val notPurchase = searchInfo.dataInfo?.firstOrNull { getString(R.string.search_hint_six) == it?.title }
                var newList =  notPurchase?.list
                if (newList == null || newList.isEmpty()) {
                    headNameView?.visibility = View.GONE
                }
                searchResultAdapter?.setList(newList)
                recyclerView?.visibility = View.VISIBLE
                // The keyboard is closed once results are drawn.
                KeyboardUtils2.hideSoftInput(_mActivity)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the shop's home layout. Two entry types are used: typeNo 17 for the invite image
     * and typeNo 12 for the first-display products. The refresh button calls this again.
     */
    fun loadInviteBanner() {
        val loadInviteBannerParams = ArrayMap<String, Any?>()
        loadInviteBannerParams["shopId"] = AppConfig.getShopId()
        val inviteObservable = ApiClient.getInstance().create(
            HomeApi::class.java
        ).getHomeLayout(loadInviteBannerParams)
            .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
        val disposable = inviteObservable.subscribe({
            onInviteBannerLoaded(it)
        }) {
            onInviteBannerError(it)
        }
        compositeDisposable.add(disposable)
    }

    /**
     * Any error hides the invite image and logs the error.
     */
    private fun onInviteBannerError(error: Throwable) {
        inviteIv?.makeGone()
        LogUtils.e("===>${error}")
    }

    private fun onInviteBannerLoaded(
        bean: BaseBean<List<HomeBeanDataInfo>>
    ) {
        // Entries are read in order, so if several have typeNo 17 each rebinds the same image and
        // the last one wins.
        if (bean.isSuccess) {
            bean.dataInfo?.forEach { info ->
                if (info.typeNo == 17) {
                    inviteIv?.makeVisible()
                    inviteIv?.loadImage(info.bgimgUrl ?: "")
                    val builder = TrackEventBuilder.create(
                        info.id.toString(),
                        info.columnName,
                        info.field03,
                        1,
                        info.type
                    )
                    // Marks the exposure event as coming from the search page before it is sent.
                    builder.properties?.put("page_type", "搜索页")
                    TrackHelper.track(builder)
                    // Touch handling on the image is delegated to HomeLayoutJumper, with a
                    // SearchResultClickHandler built from the entry and this fragment.
                    HomeLayoutJumper.bindTouchListener(
                        inviteIv,
                        info,
                        SearchResultClickHandler(info, this)
                    )
                } else if (info.typeNo == 12) {
                    // toggleVisible is given whether this entry has any products.
                    tv_search_tips.toggleVisible(info.productListDTOs.isNotEmpty())
                    firstDisplayAdapter?.setList(info.productListDTOs)
                }
            }
        } else {
            inviteIv?.makeGone()
        }
    }

    // 更新购物车角标并广播数量
    private fun showCartCount(dataInfo: String, animator: Animator?) {
        iv_shopCart?.visibility = View.VISIBLE
        if (iv_shopCart != null) {
            val count: String = JSONObject(dataInfo).optString("dataInfo", "0")
            iv_shopCart.setUnreadCount(count.toInt())
        }
        val intent = Intent()
        // The same count string is posted under CARTCOUNT, the key the initView subscriber reads,
        // so this screen's badge is set again by its own broadcast.
        intent.putExtra("CARTCOUNT", JSONObject(dataInfo).optString("dataInfo", "0"))
        RxBus.instance.post(intent)

    }

    companion object {
        /**
         * Stores the three values under the keys initView and searchFromArguments read. keyWord
         * becomes the field hint and the auto-search text, sourceTitle goes into analytics, and
         * autoSearch defaults to false.
         */
        fun newInstance(
            keyWord: String?,
            sourceTitle: String?,
            autoSearch: Boolean = false
        ): SearchFragment {
            val args = Bundle()
            args.putString("keyWord", keyWord)
            args.putBoolean("autoSearch", autoSearch)
            args.putString("sourceTitle", sourceTitle)
            val fragment =
                SearchFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
