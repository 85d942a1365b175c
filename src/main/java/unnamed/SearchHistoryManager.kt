package unnamed

import android.util.ArrayMap
import io.reactivex.disposables.CompositeDisposable

/** Sends the search screens' requests and hands the answers to the view. */
class SearchHistoryManager(private val view: SearchResultView) {

    /** Reports a search word that found nothing useful, with the user's comment. */
    fun submitFeedback(userId: String?, word: String, content: String, disposables: CompositeDisposable?) {
        val params = ArrayMap<String, String>()
        params["userId"] = userId.orEmpty()
        params["keyword"] = word
        params["content"] = content
        ApiClient.getInstance().create(SearchApi::class.java).addSearchFeedback(params)
            .subscribeStringResult({ view.onSuccess(it, "") }, { view.onFailure(it) }, disposables)
    }
}
