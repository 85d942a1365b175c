/*
 * Builds search and feedback requests, sends them through ApiClient and reports the answers to a
 * SearchResultView. Searches page forward through pageNumber, which this instance keeps across
 * calls, and can first rewrite the keyword's history row before the request goes out.
 */
package unnamed

import android.util.ArrayMap
import com.blankj.utilcode.util.Utils
import com.bravovel.freshstore.db.AppDataBase
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** Sends the search screens' requests and hands the answers to the view. */
class SearchHistoryManager(private val view: SearchResultView) {

    /** Reports a search word that found nothing useful, with the user's comment. */
    fun submitFeedback(userId: String?, word: String, content: String, disposables: CompositeDisposable?) {
        val params = ArrayMap<String, String>()
        // A null userId is sent as an empty string.
        params["userId"] = userId.orEmpty()
        params["keyword"] = word
        params["content"] = content
        ApiClient.getInstance().create(SearchApi::class.java).addSearchFeedback(params)
            .subscribeStringResult({ view.onSuccess(it, "") }, { view.onFailure(it) }, disposables)
    }

    /**
     * Shared by every saveHistory call on this instance: a new search resets it to 1 and each
     * loadMore adds 1, so search, more, more requests pages 1, 2 and 3.
     */
    private var pageNumber = 1

    /**
     * Searches keyword (page 1, or the next page with loadMore) and hands the answer to
     * view.onSuccess(json, ""). With save, the keyword is first stored as the newest history entry
     * (an equal entry is removed first, so it is stored once).
     */
    fun saveHistory(keyword: String?, save: Boolean, loadMore: Boolean, disposables: CompositeDisposable?) {
        val word = keyword.orEmpty()
        pageNumber = if (loadMore) pageNumber + 1 else 1
        val params = ArrayMap<String, String>()
        params["shopId"] = AppConfig.getShopId()
        params["pageNumber"] = pageNumber.toString()
        params["pageSize"] = PAGE_SIZE.toString()
        params["goodsInfo"] = word
        // Starting from just(word) puts the history write into the same chain, so it runs only on
        // subscription and before the search request.
        Observable.just(word)
            .doOnNext {
                // Empty keywords are searched but never stored.
                if (save && it.isNotEmpty()) {
                    val dao = AppDataBase.getInstance(Utils.getApp()).historicalDao()
                    // Deleting the matching rows before inserting gives the re-added row the
                    // highest uid, so getAll lists it first.
                    dao.delete(dao.queryList(it, it))
                    dao.insert(SearchHistoryItem(it, it))
                }
            }
            .flatMap { ApiClient.getInstance().create(SearchApi::class.java).querySearchPage(params) }
            .subscribeStringResult({ view.onSuccess(it, "") }, { view.onFailure(it) }, disposables)
    }

    companion object {
        /** The same page size as the search screen's own requests. */
        const val PAGE_SIZE = 500
    }
}
