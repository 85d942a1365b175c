/*
 * Fetches one level of the region tree on an IO thread and hands the list, or the error text, to
 * the view on the main thread.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Loads the regions under a parent region (0: the provinces) for the address picker. */
class AddressSelectPresenter(val view: AddressSelectView, val compositeDisposable: CompositeDisposable) {
    fun loadAddressList(parentId: Int) {
        // Each call builds a fresh AddressApi from the shared client, so nothing is cached between
        // levels.
        ApiClient.getInstance().create(AddressApi::class.java).getAddressList(parentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<List<AddressData>>(compositeDisposable) {
                // The list reaches the view exactly as delivered and may be null; nothing is
                // filtered or sorted here.
                override fun onSuccess(t: List<AddressData>?) = view.onAddressListLoaded(t)
                override fun onError(message: String?) = view.onError(message)
            })
    }
}
