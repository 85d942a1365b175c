/*
 * Presents an address-picking screen with three lists: the user's saved addresses, up to two
 * self-pickup points, and reverse-geocoded places near the stored coordinates. Each time the
 * screen becomes visible, it hides the saved-address section, reloads it when logged in, then
 * checks location permission. When permission is granted, startLocating fills the current-location
 * line and may ask locationPresenter for pickup points. Choosing a saved address writes its
 * coordinates to AppConfig and posts RxBus events, and the screen's own subscription then closes
 * it. Choosing a pickup point goes through the presenter, which reports back through
 * onSubmitResult, onColonelDataLoaded or onError2. All subscriptions share compositeDisposable.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.AddressInfo
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.ui.address.AddressADUFragment
import com.bravovel.freshstore.bean.ChooseAddressEvent
import com.bravovel.freshstore.bean.ColonelData
import com.bravovel.freshstore.bean.GeocodeBean
import com.bravovel.freshstore.bean.GeocodeBeanResult
import com.bravovel.freshstore.bean.SearchAddressChooseEvent
import com.bravovel.freshstore.bean.SelfPickPointInfo
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.utils.LocationClient
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_choose_address.*

import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2

class ChooseAddressFragment : BaseFragment(), AddressApi.Callback {
    private val requestCode = 0x10086

    private var myAddressAdapter: AddressAdapter? = null
    private var nearbyAdapter: NearbyAddressAdapter? = null
    private var selfPromotionAdapter: PickPointAdapter? = null

    /**
     * Built on first access so it gets this fragment as its callback and shares
     * compositeDisposable, which lets its requests end with the fragment's other subscriptions.
     */
    val locationPresenter: MapAddressPresenter by lazy {
        MapAddressPresenter(this, compositeDisposable)
    }

    /**
     * Taken from LogisticsConfig.isEnabled() in initView, not from the login state; it only
     * decides whether startLocating loads pickup points.
     */
    private var isLogin: Boolean = false

    /**
     * Set only through newInstance; when true, startLocating skips loadColonels in both of its
     * branches.
     */
    private var hasLocation = false

    override fun getLayoutId(): Int = R.layout.fragment_choose_address

    /**
     * Assigned only in loadNearbyAddresses, so reading it before that call, as onMoreAddressClick
     * does, throws UninitializedPropertyAccessException.
     */
    private lateinit var nearbyAddressList: List<GeocodeBeanResult>
    private lateinit var tenNearbyAddressList: List<GeocodeBeanResult>
    /**
     * Result whose coordinates equal the device's exactly; it is shown in the current-location
     * line and removed from the full nearby list.
     */
    private var currentGeocodeResult: GeocodeBeanResult? = null
    /**
     * Kept so onSubmitResult can copy its coordinates into AppConfig once the presenter reports
     * success.
     */
    private var selectedPickPoint: SelfPickPointInfo? = null

    /**
     * Adapters are created and attached before initClickListeners, because that method registers
     * its item listeners on these adapter instances.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        isLogin = LogisticsConfig.isEnabled()
        rvMyAddress?.layoutManager = LinearLayoutManager(_mActivity)
        rvSelfPromotin?.layoutManager = LinearLayoutManager(_mActivity)
        rvNearby?.layoutManager = LinearLayoutManager(_mActivity)
        myAddressAdapter = AddressAdapter()
        selfPromotionAdapter = PickPointAdapter()
        nearbyAdapter = NearbyAddressAdapter()
        rvMyAddress?.adapter = myAddressAdapter
        rvSelfPromotin?.adapter = selfPromotionAdapter
        rvNearby?.adapter = nearbyAdapter
        // 关闭选择地址页面
        compositeDisposable.add(RxBus.instance.ofType(SearchAddressChooseEvent::class.java).subscribe {
            pop()
        })
        // onAddressItemClick posts AddressWrapper, so tapping a saved address closes this screen
        // through this subscription.
        compositeDisposable.add(RxBus.instance.ofType(AddressWrapper::class.java).subscribe {
            pop()
        })

        initClickListeners()
    }

    override fun onAddressLoaded(address: AddressBean?) {
    }

    fun initClickListeners() {
        // The right title button opens the add-address form with an empty data object.
        titleBarView?.setOnRightClickListener {
            onTitleRightClick()
        }
        llSearch?.setOnClickListener { view ->
            onSearchClick(view)
        }
        tvLogin?.setOnClickListener { view ->
            onLoginClick(view)
        }
        llMoreAddress?.setOnClickListener { view ->
            onMoreAddressClick(view)
        }
        tvCurrentLocation?.setOnClickListener { view ->
            onCurrentLocationClick(view)
        }
        // Nearby address
        nearbyAdapter?.setOnItemChildClickListener { _, view, position ->
            onItemChildClick(view, position)
        }
        // Set current location text to locating
        tvCurrentLocation?.text = getString(R.string.mine_choose_address_current_location_locating)
        myAddressAdapter?.setOnItemClickListener { _, view, position ->
            onAddressItemClick(view, position)
        }
        selfPromotionAdapter?.setOnItemClickListener { _, view, position ->
            onPickPointItemClick(view, position)
        }
    }

    /**
     * getOrNull ignores a position that no longer exists in the list; the loading state stays
     * until the presenter calls onSubmitResult or onError2.
     */
    private fun onPickPointItemClick(view: View?, position: Int) {
        val adapterList = selfPromotionAdapter?.data ?: return
        val item = adapterList.getOrNull(position) ?: return
        selectedPickPoint = item
        showLoading(getString(R.string.sailors_loading2))
        locationPresenter.selectPickPoint(item.pickPointId, item.distanceDesc)
    }

    private fun onTitleRightClick() {
        startFragment(AddressADUFragment.newInstance("ADD", AddressListDataInfo()))
    }

    @SensorsDataInstrumented
    private fun onSearchClick(view: View?) {
        // The search screen opens only with location permission, otherwise the permission dialog
        // is shown; the click is tracked in both cases.
        if (PermissionHelper.hasLocationPermission(_mActivity)) {
            startFragment(AddressSearchFragment2())
        } else {
            showPermissionDialog()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onLoginClick(view: View?) {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        // Tells the login screen which page started the login.
        intent.putExtra("key_login_source", "选择地址")
        startActivity(intent)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onMoreAddressClick(view: View?) {
        // Swaps the ten-item list for the full list and hides the button, so it can only be used
        // once per load.
        nearbyAdapter?.setList(nearbyAddressList)
        llMoreAddress?.gone()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onCurrentLocationClick(view: View?) {
        // ivArrow is shown only after locating fails, so a tap then opens the add-address form;
        // otherwise the tap is only tracked.
        if (ivArrow.visibility == View.VISIBLE) {
            startFragment(AddressADUFragment.newInstance("ADD", AddressListDataInfo()))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun loadNearbyAddresses() {
        // Both lists are reset first, so a null, failed or non-OK response leaves them empty
        // rather than uninitialized or holding old data.
        tenNearbyAddressList = ArrayList()
        nearbyAddressList = ArrayList()

        val longitude = AppConfig.getLongitude()
        val latitude = AppConfig.getLatitude()
        val params: ArrayMap<String, String> = ArrayMap()
        // Set location coordinates
        params["latlng"] = latitude.toString() + "," + longitude
        // Set language to Indonesian
        params["language"] = "ID"
        // Set rank by distance
        params["rankby"] = "distance"
        params["key"] = AppConfig.mapApiKey
        ApiClient.getInstance().create(AddressApi::class.java).geocode(params).subscribeStringResult({ data: String? ->
            data ?: return@subscribeStringResult
            try {
                val geocodeBean = JsonUtils.fromJson(data, GeocodeBean::class.java)
                // Any status other than "OK" only shows error_message as a toast and leaves the
                // lists empty.
                if (geocodeBean.status == "OK") {
                    val results = geocodeBean.results
                    if (results.isNullOrEmpty()) {
                        llNearbyAddress?.gone()
                        return@subscribeStringResult
                    }

                    // current location in the nearby address list
                    for (geocodeBeanResult in results) {
                        // Matching compares string forms, so it needs exact equality: 1.23 does
                        // not match 1.2300001. If several results match, the last one wins, and if
                        // none match, currentGeocodeResult keeps its earlier value.
                        if (latitude.toString() == geocodeBeanResult.geometry.location?.lat.toString()) {
                            if (longitude.toString() == geocodeBeanResult.geometry.location?.lng.toString()) {
                                currentGeocodeResult = geocodeBeanResult
                                tvCurrentLocation?.text =
                                        getString(R.string.mine_choose_address_current_location) + geocodeBeanResult.formatted_address
                            }
                        }
                    }
                    // Copies results so the removal does not change results; removing a null or
                    // absent value leaves the list unchanged.
                    nearbyAddressList = results.toMutableList()
                    (nearbyAddressList as MutableCollection<GeocodeBeanResult?>).remove(currentGeocodeResult)
                    // The threshold and the first ten items come from results, which still holds
                    // the current-location entry. With 12 results and one match, the button shows,
                    // the short list is results[0..9], and the full list has 11.
                    if (results.size > 10) {
                        llMoreAddress.show()
                        tenNearbyAddressList = results.subList(0, 10).toMutableList()
                        nearbyAdapter?.setList(tenNearbyAddressList)
                    } else {
                        llMoreAddress.gone()
                        nearbyAdapter?.setList(nearbyAddressList)
                    }
                    llNearbyAddress?.show()
                } else {
                    ToastUtils2.show(geocodeBean.error_message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ShowErrorAction, compositeDisposable)
    }

    private fun onItemChildClick(view: View, position: Int) {
        // Only the llLocation child of a nearby item reacts; it reruns the permission check and
        // locating.
        if (view.id == R.id.llLocation) {
            checkLocationPermission()
        }
    }

    private fun onAddressItemClick(view: View?, position: Int) {
        val adapterList = myAddressAdapter?.data ?: return
        val item = adapterList.getOrNull(position) ?: return
        // The coordinates are stored as text. A null showAddr is sent as an empty string.
        AppConfig.latitudeText = item.latitude.toString()
        AppConfig.longitudeText = item.longitude.toString()
        RxBus.instance.post(ChooseAddressEvent(false, "", item.showAddr ?: ""))
        RxBus.instance.post(AddressWrapper(item))
    }

    fun checkLocationPermission() {
        if (PermissionHelper.hasLocationPermission(_mActivity)) {
            startLocating()
        } else {
            // A denied permission is reported to analytics before the dialog is shown.
            trackUserLocation(false)
            showPermissionDialog()
        }
    }

    fun startLocating() {
        // A fresh fix is requested only while AppConfig.locationAddress is empty; otherwise the
        // cached address is shown at once.
        if (TextUtils.isEmpty(AppConfig.locationAddress)) {
            val disposable = LocationClient.createLocationObservable(2000, _mActivity).subscribe {
                // A zero in either coordinate counts as a failed fix and shows ivArrow, which
                // makes the current-location line open the add-address form.
                if (it.longitude == 0.0 || it.latitude == 0.0) {
                    tvCurrentLocation?.text =
                            getString(R.string.mine_choose_address_current_location_failed)
                    ivArrow?.show()
                } else {
                    trackUserLocation(true)
                    // The line is filled inside fetchAddress's callback, reading
                    // AppConfig.locationAddress there, so the text changes only when that callback
                    // runs.
                    PermissionHelper.fetchAddress(_mActivity) {
                        tvCurrentLocation?.text =
                                getString(R.string.mine_choose_address_current_location) + AppConfig.locationAddress
                    }
                    // load colonels
                    if (isLogin) {
                        if (!hasLocation) {
                            locationPresenter.loadColonels()
                        }
                    }
                    ivArrow?.gone()
                }
            }
            compositeDisposable?.add(disposable)
        } else {
            ivArrow?.gone()
            tvCurrentLocation?.text =
                    getString(R.string.mine_choose_address_current_location) + AppConfig.locationAddress
            // load colonels
            if (isLogin) {
                if (!hasLocation) {
                    locationPresenter.loadColonels()
                }
            }
        }
    }

    fun requestLocationPermission() {
        // When request returns true, locating starts at once; the lambda passed to it opens the
        // app settings through PermissionHelper.openSettings.
        if (PermissionHelper.request(_mActivity) {
                    PermissionHelper.openSettings(_mActivity)
                }) {
            startLocating()
        }
    }

    fun showPermissionDialog() {
        // Arguments are title, message, confirm text and cancel text. Confirm requests permission,
        // and cancel marks locating as failed.
        DialogFactory.create(requireContext()).showConfirmDialog(
                getString(R.string.permission_apply), getString(R.string.permission_apply_set), getString(R.string.permission_apply_to_set),
                getString(R.string.cancel), { dialog, view ->
                    requestLocationPermission()
                }) { dialog, view ->
            tvCurrentLocation?.text =
                    getString(R.string.mine_choose_address_current_location_failed)
        }
    }

    /**
     * The coordinates are read from AppConfig, so when permission is denied they are whatever
     * values were stored last.
     */
    private fun trackUserLocation(isPermit: Boolean) {
        val properties = JSONObject()
        properties.put("userId", AppConfig.deviceIdFallback)
        properties.put("longitude", AppConfig.getLongitude())
        properties.put("latitude", AppConfig.getLatitude())
        properties.put("is_permit", isPermit)
        SensorsDataAPI.sharedInstance().track("userCurrentLocation", properties)
    }

    fun loadMyAddresses() {
        // The request runs on the io scheduler and callbacks run on the main thread. A null list
        // leaves the section as onSupportVisible hid it.
        ApiClient.getInstance().create(AddressApi::class.java).getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BroadcastCallback<List<AddressInfo>>(compositeDisposable) {
                    override fun onSuccess(data: List<AddressInfo>?) {
                        if (data == null) return
                        if (data.isEmpty()) {
                            llMyAddress.gone()
                        } else {
                            llMyAddress.show()
                            rvMyAddress.show()
                            myAddressAdapter?.setList(data)
                        }
                    }

                    override fun onFailure(msg: String?) {
                        ToastUtils2.show(msg)
                    }
                })
    }

    /**
     * Runs on every return to this screen. It hides all address sections first, so data from an
     * earlier visit is not shown before the reload.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        llMyAddress?.gone()
        llUnlogin?.gone()
        rvMyAddress?.gone()
        if (LoginChecker.isLoggedIn()) {
            loadMyAddresses()
        } else {
            // When logged out, the section is shown with only the login prompt, and rvMyAddress
            // stays hidden.
            llMyAddress.show()
            llUnlogin.show()
        }
        checkLocationPermission()
    }

    override fun onSubmitResult(json: String) {
        hideLoading()
        // If selectedPickPoint is null, the safe call gives null and toString stores the text
        // "null".
        AppConfig.latitudeText = selectedPickPoint?.latitude.toString()
        AppConfig.longitudeText = selectedPickPoint?.longitude.toString()
        val intent = Intent()
        intent.putExtra("typeName", "setDefaultPickAddress")
        // Listeners tell this event apart by the typeName extra "setDefaultPickAddress"; the
        // screen pops after posting it.
        RxBus.instance.post(intent)
        pop()
    }

    override fun onColonelDataLoaded(data: ColonelData) {
        // A null dataInfo leaves the adapter and section unchanged. A list of 5 is cut to a copy
        // of its first 2.
        val dataList = data.dataInfo ?: return
        // Leave only top 2 items
        val realList = if (dataList.size > 2) {
            ArrayList(dataList.subList(0, 2))
        } else {
            dataList
        }
        selfPromotionAdapter?.setList(realList)
        llSelfPromotion?.let {
            // The pickup section is hidden when the trimmed list is empty and shown otherwise.
            it.toggleGone(realList.isEmpty())
        }
    }

    override fun onError2(msg: String?) {
        // This also ends the loading state started by onPickPointItemClick, and it hides the
        // pickup section.
        hideLoading()
        ToastUtils2.show(_mActivity, msg)
        llSelfPromotion?.gone()
    }

    companion object {
        /**
         * needCallback is stored in hasLocation; true stops startLocating from loading pickup
         * points.
         */
        fun newInstance(needCallback: Boolean = false) =
                ChooseAddressFragment().apply {
                    this.hasLocation = needCallback
                }
    }

}
