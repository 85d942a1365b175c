package unnamed

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AutocompleteItemBean
import com.bravovel.freshstore.bean.GeocodeBean
import com.bravovel.freshstore.bean.GeocodeBeanResult
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.fragment_mitra_search.*
import org.json.JSONObject

/**
 * Lets the user type a place query, runs a text search through PlacesApi and lists the results.
 * Picking a result (or the single saved history entry) writes its coordinates and formatted
 * address into AppConfig, stores it as the next history entry, sets RESULT_OK and pops this
 * fragment.
 */
class AddressSearchFragment : BaseFragment() {

    /**
     * Search results and history share one list view, and whichever adapter is attached decides
     * which list the user sees.
     */
    private val searchAdapter = AddressAdapter()

    private val historyAdapter = AddressAdapter()

    /**
     * Holds the trimmed text of the most recent search attempt, including the empty case.
     */
    private var keyword: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_mitra_search
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        mListView.layoutManager = LayoutManagers.createVerticalListLayoutManager(context = _mActivity)
        cityTv.setOnClickListener {
            // Opens the region picker at its province level, and the chosen city is shown by
            // showCurrentCity when this fragment becomes visible again.
            start(AddressSelectFragment.newInstance(0, AddressPicker.Level.PROVINCE.value))
        }
        toSearchTv.setOnClickListener {
            SensorsDataAPI.sharedInstance().track("addrSearchBtnClick")
            // The loading state is shown only for explicit searches, so auto-search while typing
            // does not flash the placeholder.
            mPlaceholderView?.showLoading()
            searchAddress(false)
        }
        mPlaceholderView.setOnPlaceholderListener {
            searchAddress(false)
        }
        // Search-as-you-type is enabled only when the stored flag equals 1, and the default of 0
        // keeps it off.
        if (EventTracker.getInstance().getInt("key_place_auto_search", 0) == 1) {
            toSearchEdit.setOnTextChanged {
                searchAddress(true)
            }
        }
        toSearchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPlaceholderView?.showLoading()
                searchAddress(false)
            }
            // Returning true consumes every editor action, not just IME_ACTION_SEARCH.
            true
        }
        searchAdapter.setOnItemClickListener { adapter, view, position ->
            val item = searchAdapter.getItem(position)
            if (item != null) {
                // The second argument is sent as is_history_addr_selected: 0 here for a search
                // result, 1 below for the history entry.
                selectAddress(item, 0)
            }
        }
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            val item = historyAdapter.getItem(position)
            if (item != null) {
                selectAddress(item, 1)
            }
        }
        // Runs once per view creation, so the history list is shown until the first successful
        // search swaps in searchAdapter.
        loadHistory()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-read on every return to this fragment, so a city picked in AddressSelectFragment
        // appears without reloading the view.
        showCurrentCity()
    }

    // Shows the last selected address as the only history entry
    private fun loadHistory() {
        // A missing or unparsable saved entry is swallowed, leaving the list empty and the hint
        // hidden.
        try {
            val json = EventTracker.getInstance().getString("key_autocomplete_item_bean")
            if (!json.isNullOrEmpty()) {
                val item = json.fromJson<GeocodeBeanResult>()
                mListView?.adapter = historyAdapter
                historyAdapter.setList(arrayListOf(item))
                hintTv?.makeVisible()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun searchAddress(isAutoSearch: Boolean) {
        keyword = toSearchEdit.text.toString().trim()
        // An empty query clears the previous results and hides the placeholder instead of calling
        // the API.
        if (keyword.isEmptyOrNull()) {
            mPlaceholderView?.hideAll()
            searchAdapter.setList(ArrayList())
            ToastUtils.showShort(getString(R.string.mine_search_keyword_must_not_be_null))
            return
        }
        if (!isAutoSearch) {
            // Auto-search keeps the keyboard open so the user can keep typing.
            KeyboardUtils.hideSoftInput(_mActivity)
        }
        val params = JSONObject()
        params.put("source_type", 1)
        params.put("search_text", keyword)
        SensorsDataAPI.sharedInstance().track("addrSearchGoogleMapTextSearch", params)
        val args = ArrayMap<String, String>()
        args["language"] = "in-ID"
        args["query"] = keyword
        // The search is biased to the device position only when AppConfig reports one, for example
        // "-6.2,106.8".
        if (AppConfig.hasLocation()) {
            args["location"] = "${AppConfig.latitude},${AppConfig.longitude}"
        }
        args["key"] = AppConfig.mapApiKey
        api<PlacesApi>()
                .textSearch(args)
                .subscribeStringResult({ json ->
                    if (json == null) return@subscribeStringResult
                    val result = json.fromJson<GeocodeBean>()
                    // Any status other than "OK" shows the empty state, but the list keeps
                    // whatever adapter and items it had.
                    if (result.status == "OK") {
                        hintTv?.makeGone()
                        val geocodeItems = result.results
                        mListView?.adapter = searchAdapter
                        searchAdapter.setList(geocodeItems)
                        showResults(geocodeItems)
                    } else {
                        showResults(null)
                    }
                    val paramsJson = JSONObject()
                    // The raw response string is tracked as-is for every response, matched or not.
                    paramsJson.put("addr_search_result", json)
                    paramsJson.put("source_type", 1)
                    SensorsDataAPI.sharedInstance().track("addrSearchResult", paramsJson)
                }, {
                    // On failure the placeholder is hidden.
                    mPlaceholderView?.hideAll()
                }, compositeDisposable)
    }

    private fun selectAddress(item: GeocodeBeanResult, isHistory: Int) {
        val params = JSONObject()
        params.put("is_history_addr_selected", isHistory)
        params.put("addr_selected_desc", item.name)
        // Without a location nothing is stored and the screen stays open, but the selection event
        // is still tracked.
        val location = item.geometry.location
        if (location != null) {
            AppConfig.latitudeText = location.lat.toString()
            AppConfig.longitudeText = location.lng.toString()
            AppConfig.locationAddress = item.formatted_address
            params.put("addr_selected_longitude", location.lng)
            params.put("addr_selected_latitude", location.lat)
            // Saving the chosen item here is what loadHistory reads back as the single history
            // entry.
            EventTracker.getInstance().putString("key_autocomplete_item_bean", item.toJson())
            // The result must be set before the back press so the previous screen receives
            // RESULT_OK when this fragment is popped.
            setFragmentResult(Activity.RESULT_OK, null)
            _mActivity.onBackPressed()
        }
        SensorsDataAPI.sharedInstance().track("addrSearchResultSelect", params)
    }

    private fun showCurrentCity() {
        //设置搜索地址
        val localAddress = (orDefault(AddressPicker.selectedProvince, "") + orDefault(AddressPicker.selectedCity, "") + orDefault(AddressPicker.selectedArea, "") + orDefault(AddressPicker.district, ""))
        if (!localAddress.isNullOrEmpty()) {
            cityTv.text = AddressPicker.selectedCity
        }
        LogUtils.d("======>$localAddress")
    }

    /**
     * Resolves an autocomplete item to coordinates by place_id, then follows the same store,
     * result and back flow as selectAddress, using the item's main_text as the tracked
     * description.
     */
    private fun fetchPlaceDetails(item: AutocompleteItemBean, isHistory: Int) {
        val args = ArrayMap<String, String>()
        args["language"] = "in-ID"
        args["place_id"] = item.place_id
        args["key"] = AppConfig.mapApiKey
        api<PlacesApi>()
                .placeDetails(args)
                .subscribeStringResult({ json ->
                    if (json == null) return@subscribeStringResult
                    try {
                        val result = json.fromJson<GeocodeBean>()
                        if (result.status == "OK") {
                            val params = JSONObject()
                            params.put("is_history_addr_selected", isHistory)
                            params.put("addr_selected_desc", item.structured_formatting?.main_text)
                            val items = result.result
                            if (items != null) {
                                val location = items.geometry.location
                                if (location != null) {
                                    AppConfig.latitudeText = location.lat.toString()
                                    AppConfig.longitudeText = location.lng.toString()
                                    AppConfig.locationAddress = items.formatted_address
                                    params.put("addr_selected_longitude", location.lng)
                                    params.put("addr_selected_latitude", location.lat)
                                    // Here the autocomplete item, not the details result, is
                                    // written under the history key.
                                    EventTracker.getInstance().putString("key_autocomplete_item_bean", item.toJson())
                                    setFragmentResult(Activity.RESULT_OK, null)
                                    _mActivity.onBackPressed()
                                }
                            }
                            SensorsDataAPI.sharedInstance().track("addrSearchResultSelect", params)
                        } else {
                            // A non-OK details status shows the API's error_message and leaves the
                            // screen open.
                            ToastUtils.showShort(result.error_message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, { msg ->
                    ToastUtils.showShort(msg)
                }, compositeDisposable)
    }

    /**
     * Accepts any list type and treats null the same as empty, showing the no-data placeholder.
     * Otherwise it hides the placeholder.
     */
    private fun showResults(data: List<*>?) {
        if (data.isNullOrEmpty()) {
            mPlaceholderView?.apply {
                val emptyTips = getString(R.string.mitra_pick_select_no_data)
                showEmpty(R.drawable.app_ic_mitra_no_data, emptyTips)
            }
        } else {
            mPlaceholderView?.hideAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides any keyboard left open by the search field when the view is torn down.
        KeyboardUtils.hideSoftInput(_mActivity)
    }

    /**
     * Binds each result's name and formatted address into the row layout, and a null item passes
     * null to both text views.
     */
    private inner class AddressAdapter : BaseAdapter2<GeocodeBeanResult, BaseViewHolder>(R.layout.holder_item_mitra_search_address) {

        override fun convert(helper: BaseViewHolder, item: GeocodeBeanResult?) {
            helper.setText(R.id.nameTv, item?.name)
            helper.setText(R.id.addressTv, item?.formatted_address)
        }
    }

    companion object {

        /**
         * Takes no arguments: all state comes from AppConfig, AddressPicker and the stored history
         * entry.
         */
        fun newInstance() = AddressSearchFragment()
    }
}
