/*
 * Runs the address list page on the shared fragment base. It uses one private row adapter, a
 * lazily made StorePresenter that calls back through AddressCallback, and the fragment's
 * compositeDisposable for every request. Reads go through getAddressList, and changes go through
 * send, which parses the raw reply and reloads on success. Setting a default takes two steps with
 * the store lookup between them, so the update itself only runs from onStoreMatched.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressInfo
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.ui.address.AddressADUActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * The user's delivery addresses (user/useraddr/queryAll), the default first. The title's add and a
 * row's edit open the address page (AddressADUActivity); a row's "set as default" first asks which
 * store serves the address (StorePresenter): when one does, that store is now the one in use and
 * the address becomes the default (updateAndUse, status 1), else the page says no store delivers
 * there; delete asks first. The list loads again each time the page shows and when an address page
 * posts its change.
 */
open class BaseAddressFragment : BaseFragment(), AddressCallback {

    /**
     * One adapter for the page's whole life; loadAddresses replaces its rows each time.
     */
    private val adapter = AddressRowAdapter()
    /**
     * Built on the first set-as-default tap, sharing the fragment's compositeDisposable.
     */
    private val storePresenter by lazy { StorePresenter(this, compositeDisposable) }

    override fun getLayoutId(): Int = R.layout.fragment_address_list

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.addressRv).apply {
            layoutManager = LinearLayoutManager(_mActivity)
            adapter = this@BaseAddressFragment.adapter
        }
        view.findViewById<TitleBarView>(R.id.addressTitleBar).setOnRightClickListener {
            // UPDATE 1 opens the address page for a new address; edit passes 0 along with the
            // address's fields.
            startActivity(Intent(_mActivity, AddressADUActivity::class.java).putExtra("UPDATE", "1"))
        }
        // Only these three ids raise child clicks; a tap on the row itself does nothing.
        adapter.addChildClickViewIds(R.id.addressDefaultTv, R.id.addressEditTv, R.id.addressDeleteTv)
        adapter.setOnItemChildClickListener { _, child, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            // The row is looked up by position at tap time, so a tap on a row that a reload has
            // removed does nothing.
            when (child.id) {
                R.id.addressDefaultTv -> chooseDefault(item, position)
                R.id.addressEditTv -> edit(item)
                R.id.addressDeleteTv -> askDelete(item)
            }
        }
        // Any Intent posted on the bus with typeName SelectAddressFragment reloads the list.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java)
            .filter { "SelectAddressFragment" == it.getStringExtra("typeName") }
            .subscribe { loadAddresses() })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloading on every visible event keeps the list current after the address page closes,
        // even when no bus post came.
        loadAddresses()
    }

    private fun loadAddresses() {
        ApiClient.getInstance().create(AddressApi::class.java).getAddressList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<List<AddressInfo>>(compositeDisposable) {
                override fun onSuccess(t: List<AddressInfo>?) {
                    adapter.setList(t)
                    view?.findViewById<View>(R.id.addressEmptyTv)?.toggleGone(!t.isNullOrEmpty())
                }

                override fun onFailure(errStr: String?) {
                    ToastHelper.show(_mActivity, errStr)
                }
            })
    }

    /** The store lookup goes first; onStoreMatched makes the address the default when a store serves it. */
    private fun chooseDefault(item: AddressInfo, position: Int) {
        // The row's position and id go along, so onStoreMatched can find the row again once the
        // presenter answers.
        storePresenter.requestStores(item.longitude, item.latitude, position, item.id.orEmpty(), "1", item.receiveName.orEmpty(),
            item.province.orEmpty(), item.city.orEmpty(), item.area.orEmpty(), item.showAddr.orEmpty(), "0")
    }

    override fun onStoreMatched(result: String?, position: Int?, type: String) {
        // Any result but success, including null, means no store delivers there, and the default
        // stays unchanged.
        if (result != "success") {
            ToastHelper.show(_mActivity, getString(R.string.home_hint_seven))
            return
        }
        // Acts only if the row at position still has the id carried in type; a list reloaded in
        // between, or a null position, drops the update.
        val item = adapter.data.getOrNull(position ?: -1)?.takeIf { it.id == type } ?: return
        val params = addressParams(item)
        // Only the default flag and the shop now in use are added to the row's own fields: a row
        // with id 7 goes back with status 1 and the matched shopId.
        params["status"] = "1"
        params["shopId"] = AppConfig.getShopId()
        send(ApiClient.getInstance().create(AddressApi::class.java).updateAddress(params), R.string.address_default_success)
    }

    override fun showError(message: String?) {
        ToastHelper.show(_mActivity, message)
    }

    private fun edit(item: AddressInfo) {
        // The address page gets UPDATE 0, status and coordinates as text, and every field of
        // addressParams as its own extra.
        val intent = Intent(_mActivity, AddressADUActivity::class.java)
            .putExtra("UPDATE", "0")
            .putExtra("status", item.status.toString())
            .putExtra("latitude", item.latitude.toString())
            .putExtra("longitude", item.longitude.toString())
        addressParams(item).forEach { (key, value) -> intent.putExtra(key, value) }
        startActivity(intent)
    }

    private fun askDelete(item: AddressInfo) {
        // Nothing is sent unless the dialog reports a confirm, and only the id goes to the server.
        DetailDialog(_mActivity, R.style.lib_pub_dialog_style, getString(R.string.address_delete_ask)) { dialog, result ->
            if (result) {
                dialog.dismiss()
                val params: MutableMap<String, String?> = ArrayMap()
                params["id"] = item.id
                send(ApiClient.getInstance().create(AddressApi::class.java).deleteAddress(params), R.string.address_delete_success)
            }
        }.withTitle(getString(R.string.hint)).show()
    }

    /** The address's own fields, as the address requests send them. */
    private fun addressParams(item: AddressInfo): MutableMap<String, String?> {
        // Latitude, longitude and status are left out, so each caller adds what it needs.
        val params: MutableMap<String, String?> = ArrayMap()
        params["id"] = item.id
        params["receiveName"] = item.receiveName
        params["receivePhone"] = item.receivePhone
        params["province"] = item.province
        params["city"] = item.city
        params["area"] = item.area
        params["street"] = item.street
        params["addrDetail"] = item.addrDetail
        return params
    }

    /** Sends a change: on success its message shows and the list loads again, else the server's message shows. */
    private fun send(call: Observable<ResponseBody>, successText: Int) {
        call.subscribeStringResult({ body ->
            val answer = JSONObject(body.orEmpty())
            // Only returnCode 200000 counts as success. Any other code, or a body without one
            // (optInt reads it as 0), shows the reply's message instead.
            if (answer.optInt("returnCode") == 200000) {
                ToastHelper.show(_mActivity, getString(successText))
                loadAddresses()
            } else {
                ToastHelper.show(_mActivity, answer.optString("message"))
            }
        }, ShowErrorAction, compositeDisposable)
    }

    /** A row: receiver and phone, the address, the default tag or "set as default", edit and delete. */
    private class AddressRowAdapter : BaseQuickAdapter<AddressInfo, BaseViewHolder>(R.layout.item_address_manage) {
        override fun convert(holder: BaseViewHolder, item: AddressInfo) {
            holder.setText(R.id.addressNameTv, item.receiveName)
            holder.setText(R.id.addressPhoneTv, item.receivePhone)
            holder.setText(R.id.addressShowTv, item.showAddr)
            // Status 1 marks the default: it shows the tag and hides the set-as-default button,
            // while any other status does the reverse.
            holder.setGone(R.id.addressDefaultTagTv, item.status != 1)
            holder.setGone(R.id.addressDefaultTv, item.status == 1)
        }
    }
}
