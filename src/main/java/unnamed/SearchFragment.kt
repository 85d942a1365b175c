package unnamed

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

/**
 * Builds the first-page search request for a suggestion. pageNumber is reset to 1 before it goes
 * into the params, so a new query never continues the previous query's paging.
 */
class SuggestRequestFunction(private val fragment: SearchFragment) : (String) -> ObservableSource<out ApiResponse> {

    override fun invoke(it: String): ObservableSource<out ApiResponse> {

        val map = ArrayMap<String, String>()
        fragment.pageNumber = 1
        map.put("shopId", AppConfig.shopId)
        map.put("pageNumber", fragment.pageNumber.toString())
        map.put("pageSize", fragment.pageSize.toString())
        map.put("goodsInfo", it)

        // Stored so later page loads reuse the same search text.
        fragment.keyword = it
        return ApiClient.getInstance().create(SearchApi::class.java).querySearchPage(map)
    }
}

class SuggestResultSubscriber(
    private val fragment: SearchFragment,
    compositeDisposable: CompositeDisposable
) : JsonObserver<ApiResponse>(compositeDisposable) {

    /**
     * Failures only hide the keyboard; the current list and any error text stay as they are.
     */
    override fun onError(e: Throwable?, message: String?) {
        KeyboardUtils.hideKeyboard(fragment.hostActivity)
    }

    override fun onNext(json: String?) {
        LogUtils.e("search")
        fragment.onSearchResponse(json, "")
    }
}

class SuggestResultHandler(
    private val fragment: SearchFragment,
    private val query: CharSequence?
) : (String?) -> Unit {

    /**
     * A null payload leaves the current adapter untouched.
     */
    override fun invoke(data: String?) {
        if (data == null) {
            return
        }
        val model = JsonUtils.DEFAULT.fromJson(data, SuggestModel::class.java)
        // An empty adapter is installed first, so the list never keeps showing suggestions from an
        // earlier query.
        fragment.presenter = SearchPresenter(query.toString(), ArrayList())
        val querySuggestRecyclerView = R.id.querySuggestRecyclerView
        (fragment.findCachedViewById(querySuggestRecyclerView) as RecyclerView).adapter = fragment.presenter

        // Only a returnCode of 200000 fills the list and enables item clicks. Any other code keeps
        // the empty adapter and shows the empty view.
        if (model.returnCode == 200000) {
            fragment.presenter = SearchPresenter(query.toString(), model.dataInfo)
            (fragment.findCachedViewById(querySuggestRecyclerView) as RecyclerView).adapter = fragment.presenter
            fragment.presenter?.setOnItemClickListener { adapter, view, i ->
                onSuggestItemClick(fragment, adapter, view, i)
            }
        } else {
            val emptyView = View.inflate(fragment.hostActivity, R.layout.searchemptyview2, null)
            fragment.presenter?.data?.clear()
            fragment.presenter?.setEmptyView(emptyView)
            fragment.presenter?.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Copies the tapped suggestion into the search field, then saves it to history and
         * searches it. position must be a valid index into the presenter's data.
         */
        fun onSuggestItemClick(fragmentInstance: SearchFragment, adapter: BaseAdapter2<*, *>, view: View, position: Int) {
            (fragmentInstance.findCachedViewById(R.id.et_search) as EditText?)?.let { searchField ->
                val suggestAdapter = fragmentInstance.presenter
                val suggestions = suggestAdapter?.data
                val selected = suggestions?.get(position)
                searchField.setText(selected)
            }
            (fragmentInstance.findCachedViewById(R.id.et_search) as EditText?)?.clearFocus()

            val selected = fragmentInstance.presenter?.data?.get(position)
            val searchAction = SearchSaveAction(fragmentInstance)
            val searchRequest = SuggestRequestFunction(fragmentInstance)
            // doOnNext saves history before flatMap sends the request. The database and network
            // work run on the io scheduler, and results come back on the main thread for UI
            // updates.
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
     * A null or empty query is neither tracked nor saved. Otherwise, matching history rows are
     * deleted before the insert, so the query is stored exactly once.
     */
    class SearchSaveAction(private val fragment: SearchFragment) : (String?) -> Unit {

        override fun invoke(query: String?) {
            if (query != null && !TextUtils.isEmpty(query)) {
                val searchText = fragment.getString(R.string.search_result_eleven)
                fragment.trackSearchButton(searchText)

                val db = AppDataBase.getInstance(fragment.hostActivity)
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
     * o1 and o2 must be ListItemEntity, and any with itemType 0 must be ProductListDTOs, or the
     * casts throw. Entries that are not itemType 0 with the matching productType keep
     * Long.MAX_VALUE and sort last.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MAX_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                // Status "0" is shifted up by Int.MAX_VALUE, so sellNumber 5 becomes 2147483652
                // and sorts after an active item with 1000. A null sellNumber counts as 0 here,
                // but throws for other statuses.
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
        return CompareUtils.compare(first, second)
    }
}

/** Ascending by sell price; items with status "0" sort after the others. */
class SellPriceComparator<T>(private val fragment: SearchFragment) : Comparator<T> {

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

    override fun compare(o1: T, o2: T): Int {
        var first = Long.MAX_VALUE
        if ((o1 as ListItemEntity).itemType == 0) {
            val entity = o1 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                // The status "0" offset is Long.MAX_VALUE - Int.MAX_VALUE. A diff of -50 becomes
                // Long.MAX_VALUE - 2147483697, which is still below the Long.MAX_VALUE given to
                // non-matching entries.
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
     * The operands are swapped (first comes from o2), so an ascending compare gives descending
     * order. Non-matching entries keep Long.MIN_VALUE and therefore sort last.
     */
    override fun compare(o1: T, o2: T): Int {
        var first = Long.MIN_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                // Status "0" is shifted down by Int.MIN_VALUE, so sellNumber 5 becomes -2147483643
                // and sorts after active items.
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

    override fun compare(o1: T, o2: T): Int {
        var first = Long.MIN_VALUE
        if ((o2 as ListItemEntity).itemType == 0) {
            val entity = o2 as ProductListDTOs
            if (entity.productType == fragment.getString(R.string.search_result)) {
                // Status "0" becomes Long.MIN_VALUE + sellPrice. It stays above the Long.MIN_VALUE
                // of non-matching entries, so those still come last.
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

class DeleteAllHistoryAction(private val fragment: SearchFragment) : (Boolean) -> Unit {

    /**
     * The flag is not consulted; every call removes all stored history rows.
     */
    override fun invoke(confirmed: Boolean) {
        AppDataBase.getInstance(fragment.hostActivity).historicalDao().deleteAll()
    }
}

class ClearHistoryAction(private val fragment: SearchFragment) : (Boolean) -> Unit {

    /**
     * Clears only the in-memory list and hides the history section. Stored rows are left to
     * DeleteAllHistoryAction.
     */
    override fun invoke(confirmed: Boolean) {
        fragment.historyList.clear()
        (fragment.findCachedViewById(R.id.ll_history) as LinearLayout).visibility = View.GONE
    }
}

class SearchAndSaveAction(private val fragment: SearchFragment) : (String) -> Unit {

    override fun invoke(keyword: String) {
        // Deduplication is keyed on the field's current text, while the inserted row uses the
        // keyword argument.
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

class SearchRequestFunction(private val fragment: SearchFragment) : (String) -> ObservableSource<out ApiResponse> {

    override fun invoke(keyword: String): ObservableSource<out ApiResponse> {
        // Same request as SuggestRequestFunction, and it also resets paging to page 1.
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

class SaveHistoryAction(private val fragment: SearchFragment) : (String) -> Unit {

    override fun invoke(query: String) {
        if (!TextUtils.isEmpty(query)) {
            val db = AppDataBase.getInstance(fragment.hostActivity)
            val existingHistory = db.historicalDao().queryList(query, query)
            // When the lookup returns rows, they are removed first so the query is stored once.
            if (existingHistory != null) {
                AppDataBase.getInstance(fragment.hostActivity).historicalDao().delete(existingHistory)
            }
            val item = SearchHistoryItem(query, query)
            AppDataBase.getInstance(fragment.hostActivity).historicalDao().insert(item)
        }
    }
}

object NoopStringAction : (String?) -> Unit {
    override fun invoke(ignored: String?) {
        // No-op
    }
}

object NoopStringConsumer : (String) -> Unit {
    override fun invoke(ignored: String) {
        // No-op
    }
}

object IgnoreErrorAction : (Throwable) -> Unit {
    /**
     * Swallows the error; nothing is logged or shown.
     */
    override fun invoke(throwable: Throwable) {
        // No-op
    }
}
