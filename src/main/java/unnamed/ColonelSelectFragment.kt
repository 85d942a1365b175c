/*
 * Lets the user pick a pickup point from a list loaded for the device's current or searched
 * location, and saves that pick as the default. initView wires up the list, the header link, the
 * address field and an RxBus subscription. Presenter callbacks (onColonelDataLoaded,
 * onSubmitResult, onAddressLoaded) then update the view. The location comes either from
 * LocationClient after a permission check or from the Places autocomplete screen; both paths set
 * AppConfig.locationAddress and reload the list. The companion's entryMode is set by newInstance
 * and shared by all instances, and it decides whether a successful pick returns a result or posts
 * an RxBus event and goes back.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.ColonelData
import com.bravovel.freshstore.cview.SlideRecyclerView
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.ui.colonel.ColonelDefaultView
import com.bravovel.freshstore.utils.LocationClient
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

@Deprecated("弃用，新版使用 MitraSelectFragment")
class ColonelSelectFragment : BaseFragment(), AddressApi.Callback, AddressCallback {
    private val adapter = PickPointAdapter()
    /**
     * Lazy, so the presenter is built on first use in initView. It gets this fragment as its
     * callback and the fragment's compositeDisposable.
     */
    private val presenter by lazy { MapAddressPresenter(this, compositeDisposable) }
    override fun getLayoutId(): Int = R.layout.fragment_colonel_selected
    /**
     * Becomes true only when a logged-in user taps a list item, and nothing shown here resets it.
     */
    private var hasPickedPoint = false

    @SuppressLint("InflateParams")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Runs before the list is set up: either starts a location fix right away or shows the
        // permission dialog.
        checkLocationPermission()
        this.view?.findViewById<SlideRecyclerView>(R.id.recycler_view_list)?.layoutManager =
            LayoutManagers.createVerticalListLayoutManager(_mActivity)
        this.view?.findViewById<SlideRecyclerView>(R.id.recycler_view_list)?.adapter = adapter

        // Inflated without a parent, which is why InflateParams is suppressed; it is attached to
        // the list through addHeaderView below.
        val headerView = layoutInflater.inflate(R.layout.footer_colonel_selected, null)
        headerView.findViewById<TextView>(R.id.colonelLinkTv).setOnClickListener {
            // The header link opens an H5 page inside FragmentWrapperActivity through the
            // "/main/h5" route, with empty jumpNo and jumpId.
            val intent = Intent(_mActivity, FragmentWrapperActivity::class.java)
            val bundle = Bundle()
            bundle.putString(
                "URL", "${AppConfig.H5_BASE_URL}/invitejob.html?stateid=1"
            )
            bundle.putString("jumpNo", "")
            bundle.putString("jumpId", "")
            intent.putExtra(
                "route",
                RouteInfo("/main/h5", bundle)
            )
            startActivity(intent)
        }
        adapter.addHeaderView(headerView)
        // The pickup point list always loads, but the current address loads only when checkLogin
        // returns true.
        presenter.loadColonels()
        if (LoginChecker.checkLogin(_mActivity, false))
            presenter.loadAddress()

        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { info ->
                if (LoginChecker.checkLogin(_mActivity)) {
                    // This flag is set before selectPickPoint so that the address reload in
                    // onSubmitResult, in confirm mode, reaches the result-returning branch of
                    // onAddressLoaded.
                    hasPickedPoint = true
                    showLoading(getString(R.string.later))
                    presenter.selectPickPoint(info.pickPointId, info.distanceDesc)
                }
            }
        }

        requireView().findViewById<RoundTextView>(R.id.tv_alter).setOnClickListener {
            openPlaceAutocomplete()
        }

        requireView().findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // A tap retries location only while the field shows the failure text, which
            // refreshAddressText and startLocation also write as their fallback.
            if (requireView().findViewById<TextView>(R.id.tv_address).text.toString() ==
                getString(R.string.home_get_location_fail)
            )
                checkLocationPermission()
        }

        // Reloads the address after a "LoginFragment" event, and starts location when a
        // requestCode 272 event arrives without isRefuse. A refusal does nothing. The subscription
        // is added to compositeDisposable.
        RxBus.instance.ofType(Intent::class.java).subscribe {
            val typeName = it.getStringExtra("typeName")
            if ("LoginFragment" == typeName) {
                presenter.loadAddress()
            }
            // Defaults to 0, so intents without this extra never reach the location branch.
            val requestCode = it.getIntExtra("requestCode", 0)
            val isRefuse = it.getBooleanExtra("isRefuse", false)
            if (requestCode == 272) {
                if (isRefuse) {

                } else {
                    startLocation()
                }
            }
        }.also { compositeDisposable.add(it) }
    }

    override fun showError(message: String?) {
        ToastHelper.show(_mActivity, message)
    }

    /**
     * Unlike showError, this also hides the loading dialog shown by an item click.
     */
    override fun onError2(message: String?) {
        ToastHelper.show(_mActivity, message)
        hideLoading()
    }

    override fun refreshAddressText() {
        super.refreshAddressText()
        view?.findViewById<TextView>(R.id.tv_address)?.text =
            AppConfig.locationAddress.orDefault(getString(R.string.home_get_location_fail))
    }

    @Throws(JSONException::class)
    override fun onSubmitResult(json: String) {
        val jsonObject = JSONObject(json)
        // Only returnCode "200000" counts as success. Any other code, or a missing one (optString
        // gives ""), shows no message and only hides the loading dialog.
        if (jsonObject.optString("returnCode") == "200000") {
            ToastHelper.show(_mActivity, getString(R.string.colonel_set_success))
            // In confirm mode the screen is not closed here. The reloaded address flows into
            // onAddressLoaded, which returns it to the caller. Other modes broadcast the change and go
            // back at once.
            if (entryMode == "confirm") {
                presenter.loadAddress()
            } else {
                val intent = Intent()
                intent.putExtra("typeName", "setDefaultPickAddress")
                RxBus.instance.post(intent)
                // The flag is set before going back, so the previous screen can read it when it
                // resumes.
                AppConfig.hasUpdate = true
                _mActivity.onBackPressed()
            }
        }
        hideLoading()
    }

    override fun onStoreMatched(json: String?, position: Int?, type: String) {
        // Only the literal "success" is accepted. The type argument becomes the new location
        // address.
        if ("success" == json) {
            val intent = Intent()
            intent.putExtra("typeName", "SelectAddressFragment")
            // locationAddress is set before posting, so subscribers reading it see the new value.
            AppConfig.locationAddress = type
            RxBus.instance.post(intent)
        } else {
            ToastHelper.show(_mActivity, getString(R.string.home_hint_seven))
        }
    }

    override fun onAddressLoaded(bean: AddressBean?) {
        bean?.dataInfo?.let { data ->
            requireView().findViewById<ColonelDefaultView>(R.id.colonelDefault).visibility = View.VISIBLE
            requireView().findViewById<ColonelDefaultView>(R.id.colonelDefault)?.bindData(data)
            // These writes happen on every address load, including the ones in initView and after
            // login, not only after a pick.
            SpUtil.put(_mActivity, "pickPointId", data.pickPointId)
            AppConfig.shopId = data.shopId

            // onAddressLoaded also runs for the loadAddress calls in initView and after login. Without
            // the hasPickedPoint check, confirm mode would return a result and close the screen as
            // soon as it opened. Only a pick made here closes it.
            if (entryMode == "confirm" && hasPickedPoint) {
                // The caller receives the loaded data, serialized under "addressListDataInfo".
                val bundle = Bundle().apply {
                    putSerializable("addressListDataInfo", data)
                }
                setFragmentResult(Activity.RESULT_OK, bundle)
                _mActivity.onBackPressed()
            }
        }
    }


    private fun requestLocationPermission() {
        // PermissionHelper.request gets a lambda that opens settings. Location starts only when
        // the call returns true.
        if (PermissionHelper.request(_mActivity) {
                PermissionHelper.openSettings(_mActivity)
            }) {
            startLocation()
        }
    }

    private fun checkLocationPermission() {
        if (PermissionHelper.hasLocationPermission(_mActivity)) {
            startLocation()
        } else {
            // Records is_permit false, using whatever coordinates AppConfig holds at that moment.
            trackCurrentLocation(false)
            // Cancelling this dialog leaves the screen through onBackPressed.
            showPermissionDialog()
        }
    }


    override fun onColonelDataLoaded(data: ColonelData) {
        data.dataInfo?.let {
            // The hint is made visible only for a non-empty list, and is never hidden again here.
            // A null dataInfo leaves both the hint and the list unchanged.
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_hint_view).visibility = View.VISIBLE
            }
        }
        data.dataInfo?.let { adapter.setList(it) }
    }

    private fun startLocation() {
        // A fix is used only when both coordinates are non-zero. For example, latitude 0.0 with
        // any longitude is ignored, so the list is not reloaded and nothing is tracked.
        LocationClient.createLocationObservable(2000, _mActivity)
            .subscribe {
                if (it.latitude != 0.0 && it.longitude != 0.0) {
                    presenter.loadColonels()
                    trackCurrentLocation(true)
                    // The address text is refreshed only in fetchAddress's callback, after the
                    // reverse lookup has had its chance to update AppConfig.locationAddress.
                    PermissionHelper.fetchAddress(_mActivity) {
                        view?.findViewById<TextView>(R.id.tv_address)?.text =
                            AppConfig.locationAddress.orDefault(getString(R.string.home_get_location_fail))
                    }
                }
            }.also { compositeDisposable?.add(it) }
    }

    private fun trackSearchLocation() {
        // Sends the coordinates in AppConfig at call time, so it runs after onActivityResult
        // stores the searched place's text values.
        SensorsDataAPI.sharedInstance().track("userSearchLocation", JSONObject().apply {
            put("userId", AppConfig.deviceIdFallback)
            put("longitude", AppConfig.longitude)
            put("latitude", AppConfig.latitude)
        })
    }

    private fun trackCurrentLocation(isPermit: Boolean) {
        SensorsDataAPI.sharedInstance().track("userCurrentLocation", JSONObject().apply {
            put("userId", AppConfig.deviceIdFallback)
            put("longitude", AppConfig.longitude)
            put("latitude", AppConfig.latitude)
            put("is_permit", isPermit)
        })
    }

    private fun openPlaceAutocomplete() {
        // The click is tracked before the autocomplete screen opens, whether or not the user then
        // picks a place.
        val source = JSONObject()
        source.put("source", "1")
        source.put("appName", DeviceUtils.getAppLabel())
        SensorsDataAPI.sharedInstance().track("googleMapsPlacesAPIClick", source)
        // Set the fields to specify which types of place data to return after the user has made a selection.
        val fields = Place.Field.values().toList()
        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .setHint("Cari")
            .build(_mActivity)
        // Request code 88 must match the check in onActivityResult, or the chosen place is
        // ignored.
        startActivityForResult(intent, 88)
    }

    private fun showPermissionDialog() {
        DialogFactory.create(requireContext())
            .showConfirmDialog(getString(R.string.permission_apply), getString(R.string.permission_apply_set),
                getString(R.string.permission_apply_to_set), getString(R.string.cancel), { _, _ ->
                    requestLocationPermission()
                }) { _, _ ->
                _mActivity.onBackPressed()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search, or a null data intent, leaves the address and the list as they were.
        if (requestCode == 88) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val place = Autocomplete.getPlaceFromIntent(data)
                    val latLng = place.latLng
                    // When latLng is null, the safe call yields null and toString stores the text
                    // "null" in both fields.
                    AppConfig.longitudeText = latLng?.longitude.toString()
                    AppConfig.latitudeText = latLng?.latitude.toString()
                    trackSearchLocation()
                    AppConfig.locationAddress = place.name
                    view?.findViewById<TextView>(R.id.tv_address)?.text =
                        AppConfig.locationAddress
                        .orDefault(getString(R.string.home_get_location_fail))
                    presenter.loadColonels()//根据当前位置获取自提点列表
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * A companion var, so every call to newInstance overwrites the mode for all instances.
         * Before any call it is "", which takes the non-confirm branches.
         */
        var entryMode: String? = ""
        fun newInstance(from: String?): ColonelSelectFragment {
            entryMode = from
            return ColonelSelectFragment()
        }

    }
}
