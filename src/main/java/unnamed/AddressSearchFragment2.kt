/*
 * Address search page: the typed keyword is sent to the Places text-search endpoint, and the JSON
 * reply is parsed into GeocodeBean and shown in a NearbyAddressAdapter list. The PlaceholderView
 * shows loading, empty and error states. A search starts from the search button, the keyboard
 * search action or the placeholder's retry. It can also start on every text change when the
 * key_place_auto_search setting is 1. Tapping a result saves its coordinates into AppConfig, posts
 * a ChooseAddressEvent on RxBus, then closes ChooseAddressFragment and this page.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ChooseAddressEvent
import com.bravovel.freshstore.bean.GeocodeBean
import com.bravovel.freshstore.cview.PlaceholderView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2

/**
 * 搜索地址
 */
class AddressSearchFragment2 : BaseFragment() {

    /**
     * Null until initView builds it with false; item clicks read their address from its data.
     */
    private var adapter: NearbyAddressAdapter? = null

    /**
     * Holds the trimmed query of the latest performSearch call and is overwritten on every call.
     */
    private var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_address
    }

    override fun initView(view: View?, bundle: Bundle?) {
        this.view?.findViewById<RecyclerView>(R.id.rvAddress)?.layoutManager = LinearLayoutManager(_mActivity)
        adapter = NearbyAddressAdapter(false)
        this.view?.findViewById<RecyclerView>(R.id.rvAddress)?.adapter = adapter

        // Retry reruns the search with whatever text is in the field, without calling showLoading
        // first.
        this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.setOnPlaceholderListener {
            performSearch()
        }

        this.view?.findViewById<TextView>(R.id.tvSearch)?.setOnClickListener {

            SensorsDataAPI.sharedInstance().track("addrSearchBtnClick")

            this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showLoading()

            performSearch()
        }

        // Returns true for every action, so the field consumes all editor actions and not only
        // IME_ACTION_SEARCH.
        this.requireView().findViewById<EditText>(R.id.etKeyword).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showLoading()

                performSearch()
            }
            return@setOnEditorActionListener true
        }

        // 自动搜索
        val autoSearch = EventTracker.getInstance().getInt("key_place_auto_search", 0)
        // With the setting at 1, each text change searches with delay = true, which leaves the
        // keyboard open while typing.
        if (autoSearch == 1) {
            val etKeyword = this.requireView().findViewById<EditText>(R.id.etKeyword)
            etKeyword.setOnTextChanged {

                performSearch(true)
            }
        }

        // getOrNull turns a stale position into null, so such a tap does nothing.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val address = this.adapter?.data?.getOrNull(position)
            if (address != null) {
                // A null location gives the literal text "null" here, because a null Double
                // converts to that string.
                AppConfig.latitudeText = address.geometry.location?.lat.toString()
                AppConfig.longitudeText = address.geometry.location?.lng.toString()

                RxBus.instance.post(ChooseAddressEvent(false, "", address.formatted_address))

                // Closes the parent chooser first, then this page, so both leave together after a
                // pick.
                val fragment = findFragment(ChooseAddressFragment::class.java)
                fragment.closePage()
                closePage()
            }
        }

    }

    /**
     * delay is true only on the auto-search path, and its only effect is to skip hiding the
     * keyboard.
     */
    private fun performSearch(delay: Boolean = false) {
        keyword = this.view?.findViewById<EditText>(R.id.etKeyword)?.text.toString().trim()
        // An empty or all-blank query clears the list, hides the placeholder and shows a toast. No
        // request is sent.
        if (TextUtils.isEmpty(keyword)) {
            this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
            adapter?.setNewData(ArrayList())
            ToastUtils2.show(getString(R.string.mine_search_keyword_must_not_be_null))
            return
        }

        if (!delay) {
            KeyboardUtils.hideSoftInput(_mActivity)
        }

        val propertyJson = JSONObject()
        propertyJson.put("source_type", 2)
        propertyJson.put("search_text", keyword)
        SensorsDataAPI.sharedInstance().track("addrSearchGoogleMapTextSearch", propertyJson)

        val params = ArrayMap<String, String>()
        // The location bias is added only when AppConfig has a location, formatted as "lat,lng",
        // for example "-6.2,106.8".
        if (AppConfig.hasLocation()) {
            params["location"] = "${AppConfig.latitude},${AppConfig.longitude}"
        }
        // The language parameter is always "ID", whatever the device locale.
        params["language"] = "ID"
        params["query"] = keyword
        params["key"] = AppConfig.mapApiKey

        val cu = ApiClient.getInstance().create(PlacesApi::class.java)
            .textSearch(params)
        // The subscription goes into compositeDisposable, so its lifetime is tied to that
        // container.
        cu.subscribeStringResult(
            onSuccess = {
                if (it == null) return@subscribeStringResult
                try {
                    val response = JsonUtils.DEFAULT.fromJson<GeocodeBean>(it, GeocodeBean::class.java)
                    // An "OK" reply with no results shows the empty state. Any other status shows
                    // the error state and toasts error_message.
                    if (response.status == "OK") {
                        val results = response.results
                        if (results.isNullOrEmpty()) {
                            this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showEmpty(emptyValue = getString(R.string.mine_search_address_no_result))
                        } else {
                            adapter?.setList(results)
                            this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
                        }
                    } else {
                        this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                        ToastUtils2.show(response.error_message)
                    }

                    // The raw reply is tracked for any reply that parses, OK or not. A parse
                    // failure jumps to the catch and is not tracked.
                    val sensorParams = JSONObject()
                    sensorParams.put("addr_search_result", it)
                    sensorParams.put("source_type", 2)
                    SensorsDataAPI.sharedInstance().track("addrSearchResult", sensorParams)

                } catch (e: Exception) {
                    this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                    e.printStackTrace()
                }
            },
            onError = {
                if (it == null) return@subscribeStringResult

                this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                ToastUtils2.show(it)
            },
            disposables = compositeDisposable
        )
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
