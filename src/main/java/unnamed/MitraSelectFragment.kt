/*
 * Shows pick points on a map and in a list inside a bottom sheet, lets the user select one by
 * tapping a marker or a list row, and submits the choice through MapAddressPresenter. initView
 * wires clicks, the RxBus listener and the list, then requests the map. onMapReady installs the
 * camera and marker listeners and centres the camera. The presenter reports back through
 * onColonelDataLoaded, onAddressLoaded, onSubmitResult and onError2. Selection rebuilds markers
 * through selectPickPoint, setTimerAndMarker and updateMarker, which may request a walking route
 * and draw it. Several fields coordinate these callbacks: markerMap, selectedIndex, locationReady,
 * mapSettled, skipCameraCallback and the companion's sourceFrom.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.ColonelData
import com.bravovel.freshstore.bean.Location2
import com.bravovel.freshstore.bean.MarkerDataInfo
import com.bravovel.freshstore.bean.RoutesData
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.ui.colonel.ColonelDefaultView
import com.bravovel.freshstore.utils.LocationClient
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import android.animation.AnimatorListenerAdapter as SimpleAnimatorListener
import android.location.Location
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import unnamed.AppConfig as AppConfig2
import unnamed.LoginChecker as AccountUtils
import unnamed.RxTaskRunner.runDelayed
import unnamed.BroadcastCallback as NetCallback

/**
 * Implements OnMapReadyCallback to receive the map, and AddressApi.Callback so the presenter built
 * with this fragment can deliver loaded lists, the default address, submit results and errors.
 */
@Route(path = "/main/mitraSelectFragment")
class MitraSelectFragment : BaseFragment(), OnMapReadyCallback,
    AddressApi.Callback {
    override fun getLayoutId(): Int = R.layout.fragment_mitra_select

    companion object {

        /**
         * Lives in the companion, so one value is shared by every instance; "confirm" switches
         * onSubmitResult and onAddressLoaded to the return-a-result path.
         */
        private var sourceFrom: String? = ""

        fun getSourceFrom(): String? {
            return sourceFrom
        }

        /**
         * Writes the shared sourceFrom before constructing, so calling it again also changes the
         * behaviour of any instance that already exists.
         */
        fun newInstance(sourceFrom: String?): MitraSelectFragment {
            setSourceFrom(sourceFrom)
            return MitraSelectFragment()
        }

        fun setSourceFrom(sourceFrom: String?) {
            MitraSelectFragment.sourceFrom = sourceFrom
        }
    }

    /**
     * Lazy, and shares compositeDisposable, so the presenter's subscriptions are disposed together
     * with the fragment's own.
     */
    private val mitraPresenter by lazy { MapAddressPresenter(this, compositeDisposable) }
    /**
     * Inflated once and added as the adapter's header, which puts the data rows one position below
     * their data index; the marker click handler scrolls to selectedIndex + 1 for this reason.
     */
    private val headerView: View by lazy {
        View.inflate(_mActivity, R.layout.head_mitra_select, null)
    }
    private val mAdapter = PickPointAdapter()
    /**
     * Keys are pick point ids plus the fixed key used for the user's own location marker. Values
     * may be null when addMarker ran without a map or a position.
     */
    private val markerMap = hashMapOf<String?, Marker?>()
    private var googleMap: GoogleMap? = null
    private var bottomSheet: BottomSheetBehavior<View>? = null
    private var noPermissionView: View? = null
    /**
     * Holds the last zoom seen by the camera move listener and is reused by
     * resetToCurrentLocation, so re-centring keeps the user's zoom.
     */
    private var zoomLevel = 14f
    /**
     * moveCamera returns early when asked for this same target again.
     */
    private var lastCameraTarget: LatLng? = null
    private var routeDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null

    /**
     * Mirrors the last state reported by the sheet callback; it starts half expanded because
     * setupBottomSheet puts the sheet there.
     */
    private var sheetState = BottomSheetBehavior.STATE_HALF_EXPANDED
    /**
     * Stays at -1 until a list row or marker is chosen; the confirm button reads the adapter item
     * at this index.
     */
    private var selectedIndex = -1
    /**
     * Decides whether the confirm layout may show. selectPickPoint sets it, onColonelDataLoaded
     * clears it, and collapsing the sheet sets it so the layout returns when the sheet opens
     * again.
     */
    private var locationReady = false
    /**
     * Stays false until 500 ms after a list load has placed the camera. While false, camera idle
     * events reload nothing and onColonelDataLoaded may still move the camera. onSupportVisible
     * resets it.
     */
    private var mapSettled = false
    private var visibleBounds: LatLngBounds? = null
    /**
     * Set before a programmatic pan to a marker, so the following idle event returns instead of
     * reloading the list around the new centre.
     */
    private var skipCameraCallback = false

    // == 输入状态 ==
    private var pendingConfirm = false


    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        // The placeholder stays in its loading state until onColonelDataLoaded or loadNearbyPoints
        // hides it, or until onError2 shows its error state.
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView).showLoading()
        setStatusBarView(requireView().findViewById<View>(R.id.statusViewBar))
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.mapFragment) as? SupportMapFragment
        // The map arrives later, in onMapReady. Until then googleMap is null and every map call
        // made through it does nothing.
        mapFragment?.getMapAsync(this)
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener { _mActivity.onBackPressed() }
        // Retry from the error placeholder repeats both initial loads.
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView).setOnPlaceholderListener {
            loadRouteLines()
            loadNearbyPoints()
        }
        noPermissionView = headerView.findViewById<View>(R.id.noPermissionLayout)
        headerView.findViewById<View>(R.id.openPermissionTv).setOnClickListener {
            requestLocationPermission()
        }

        requireView().findViewById<TextView>(R.id.locationTv).setOnClickListener {
            checkPermissionAndLocate()
        }
        requireView().findViewById<RoundLinearLayout>(R.id.searchLayout)
            .setOnClickListener {
                SensorsDataAPI.sharedInstance()
                    .track("activeSearchClick")
                val i = AddressSearchFragment.newInstance()
                startForResult(i, 12001)
            }

        view?.findViewById<RecyclerView>(R.id.mitraList)?.layoutManager =
            LayoutManagers.createVerticalListLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.mitraList)?.adapter = mAdapter
        mAdapter.addHeaderView(headerView)

        // Handles two kinds of broadcast. A login result reloads the default address. Requests
        // tagged 272 start locating unless the user refused, and both outcomes are tracked. Other
        // intents fall through; a missing requestCode reads as 0.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java)
            .subscribe { intent ->
                if ("LoginFragment" == intent.getStringExtra("typeName")) {
                    mitraPresenter.loadAddress()
                }
                val mResquestCode = intent.getIntExtra("requestCode", 0)
                val isRefuse = intent.getBooleanExtra("isRefuse", false)
                when (mResquestCode) {
                    272 -> {
                        if (!isRefuse) {
                            startLocating()
                        }
                        trackLocationPermission(!isRefuse)
                    }
                }
            })


        // Works only when the user is logged in and a point exists at selectedIndex. The loading
        // dialog shown here is hidden in onSubmitResult or onError2.
        requireView().findViewById<RoundTextView>(R.id.affirmButton).setOnClickListener {
            // 登录检查
            val point = mAdapter.getItem(selectedIndex)
            if (AccountUtils.checkLogin(_mActivity)) {
                if (point != null) {
                    pendingConfirm = true
                    showLoading(getString(R.string.later))
                    mitraPresenter.selectPickPoint(
                        point.pickPointId,
                        point.distanceDesc
                    )
                }
            }
        }

        // Both coordinates are stored as strings that default to "0". A zero in either one counts
        // as "no fix", which sends the user through the permission and locate path; otherwise the
        // camera pans to the fix without changing zoom.
        requireView().findViewById<ImageView>(R.id.loadMyLocationTv)
            .setOnClickListener {
                val lat =
                    NumberUtils.parseDoubleSafe(
                        EventTracker.getInstance().getString(
                            "LATITUDE",
                            "0"
                        )
                    )
                val lon =
                    NumberUtils.parseDoubleSafe(
                        EventTracker.getInstance().getString(
                            "LONGITUDE",
                            "0"
                        )
                    )
                if (lat == 0.0 || lon == 0.0) {
                    checkPermissionAndLocate()
                } else {
                    val latLng = LatLng(lat, lon)
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
                }
            }

        // Toggles the tapped point and rebuilds the markers with isClick false, so updateMarker
        // may pan to a point that lies off screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            val point = mAdapter.getItem(position)
            if (point != null) {
                selectPickPoint(point.pickPointId, false)
            }
            selectedIndex = position
        }

        loadRouteLines()
        updateLocationViews()
        // Posted so that the sheet view has been laid out before BottomSheetBehavior attaches and
        // the map margin is computed.
        post { setupBottomSheet() }
    }

    // ==================== 地图就绪 ====================

    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(googleMap: GoogleMap?) {
        // Any exception during setup is printed, and the remaining listeners and camera placement
        // are skipped.
        try {
            this.googleMap = googleMap
            view?.findViewById<ImageView>(R.id.loadMyLocationTv)?.makeVisible()

            // After a zoom change while a location is stored, the camera snaps back to that
            // location at the new zoom. Example: a pinch from 14 to 15 moves the camera to the
            // stored point at zoom 15, so zoom stays anchored on the user.
            googleMap?.setOnCameraMoveListener {
                val zoom = googleMap.cameraPosition.zoom
                if (zoom != zoomLevel && AppConfig2.hasLocation()) {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(AppConfig2.latitude, AppConfig2.longitude), zoom
                        )
                    )
                }
                zoomLevel = zoom
            }
            googleMap?.setOnCameraIdleListener {
                // The centre pin appears at the first idle after location permission is granted.
                val centerIv = view?.findViewById<ImageView>(R.id.centerIndexIv)
                if (centerIv != null && centerIv.visibility != View.VISIBLE &&
                    PermissionHelper.hasLocationPermission(_mActivity)
                ) {
                    view?.findViewById<ImageView>(R.id.centerIndexIv)?.makeVisible()
                }
                if (!mapSettled) return@setOnCameraIdleListener
                val camera = googleMap.cameraPosition.target
                val lat = camera.latitude.toString()
                val lng = camera.longitude.toString()
                // Compares the camera centre, as text, with the last centre stored in latitudeText
                // and longitudeText; a match, or a pending skip from updateMarker, ends the
                // handling and clears the flag.
                if (lat == AppConfig2.latitudeText || lng == AppConfig2.longitudeText || skipCameraCallback) {
                    skipCameraCallback = false
                    return@setOnCameraIdleListener
                }
                // Location.distanceBetween writes the distance in metres into the first array
                // element; here it is measured from the stored location to the camera centre.
                val dis = FloatArray(1).also {
                    Location.distanceBetween(AppConfig2.latitude, AppConfig2.longitude, camera.latitude, camera.longitude, it)
                }[0]
                // Stored before the 30 m test, so even a small drift becomes the new comparison
                // point. requestRoute also parses these texts as its route origin.
                AppConfig2.latitudeText = lat
                AppConfig2.longitudeText = lng
                // A centre within 30 of the stored location, in metres, does not reload the list.
                if (dis < 30) return@setOnCameraIdleListener
                // Landing exactly on the route destination cancels a pending route request and
                // skips the reload.
                if (camera == routeDestination) {
                    routeDisposable?.dispose()
                    return@setOnCameraIdleListener
                }
                if (PermissionHelper.hasLocationPermission(_mActivity)) {
                    mitraPresenter.loadColonels(camera.latitude, camera.longitude)
                }
                // Runs the callback when location is denied, and shows the failure text only if an
                // address was stored earlier.
                PermissionHelper.onLocationDenied(_mActivity) {
                    if (!AppConfig2.locationAddress.isNullOrEmpty()) {
                        showLocationFail()
                    }
                }
                skipCameraCallback = false
            }
            // Markers made by addMarker carry their MarkerDataInfo as the tag. Returning true
            // consumes the click, so the map's default behaviour of centring and opening an info
            // window does not run.
            googleMap?.setOnMarkerClickListener { marker ->
                val info = marker.tag as? MarkerDataInfo
                if (info != null) {
                    if (sheetState == BottomSheetBehavior.STATE_COLLAPSED ||
                        sheetState == BottomSheetBehavior.STATE_EXPANDED
                    ) {
                        // The sheet is brought to half height so that both the map and the list
                        // stay visible.
                        bottomSheet?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    }
                    selectedIndex = selectPickPoint(info.pickPointId, true)
                    val manager =
                        (view?.findViewById<RecyclerView>(R.id.mitraList)?.layoutManager as? LinearLayoutManager)
                    manager?.scrollToPositionWithOffset(selectedIndex + 1, 0)
                }
                true
            }
            // Uses the stored location when one exists, otherwise a fixed fallback coordinate.
            // This call records lastCameraTarget, so the move inside resetToCurrentLocation to the
            // same stored point is skipped.
            moveCamera(
                if (AppConfig2.hasLocation())
                    LatLng(AppConfig2.latitude, AppConfig2.longitude)
                else
                    LatLng(-6.2087634, 106.845599),
                zoomLevel
            )
            resetToCurrentLocation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== 生命周期 ====================
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Cleared so the next list load can place the camera again.
        mapSettled = false
        if (!AppConfig2.locationAddress.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.locationTv)?.text = AppConfig2.locationAddress
            view?.findViewById<TextView>(R.id.locationTv)?.makeVisible()
        }
        loadNearbyPoints()
        // After 300 ms, a set colonelSetDone flag (set on the non-confirm submit path) closes this
        // page and re-broadcasts the default address. The flag is not cleared here.
        runDelayed(300L) {
            if (AppConfig2.colonelSetDone) {
                _mActivity.onBackPressed()
                notifyDefaultPickAddress()
            }
        }
    }

    // ==================== 底部弹窗 ====================

    private fun setupBottomSheet() {
        val bottomSheetView = view?.findViewById<RoundLinearLayout>(R.id.bottomSheet)
        // Without the sheet view, bottomSheet stays null and every later call through it does
        // nothing.
        if (bottomSheetView == null) return

        bottomSheet = BottomSheetBehavior.from(bottomSheetView)
        // 列表未滚动到顶部且处于展开状态时传 false，其余情况传 true
        view?.findViewById<RecyclerView>(R.id.mitraList)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    // Example: when the sheet is expanded and the list is scrolled down, dragging
                    // is disabled so the gesture scrolls the list. At the top of the list, or in
                    // any other sheet state, the sheet can be dragged.
                    val atTop = !rv.canScrollVertically(-1)
                    bottomSheet?.setDraggable(atTop || sheetState != BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        )
        // A slide of 0.5 matches the half-expanded start, before any onSlide arrives.
        setMapBottomMargin(0.5f)
        bottomSheet?.state = BottomSheetBehavior.STATE_HALF_EXPANDED

        bottomSheet?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bs: View, slide: Float) = setMapBottomMargin(slide)

            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(sheet: View, state: Int) {
                sheetState = state
                when (state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        if (locationReady) {
                            view?.findViewById<FrameLayout>(R.id.affirmLayout)?.makeVisible()
                        }
                    }
                    // Collapsing hides a visible confirm layout but sets locationReady, so
                    // half-expanded and expanded states show it again.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottomSheet?.setDraggable(true)
                        if (requireView().findViewById<FrameLayout>(R.id.affirmLayout)
                                .visibility == View.VISIBLE
                        ) {
                            view?.findViewById<FrameLayout>(R.id.affirmLayout)
                                ?.makeGone()
                            locationReady = true
                        }
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        if (locationReady) {
                            view?.findViewById<FrameLayout>(R.id.affirmLayout)?.makeVisible()
                        }
                    }
                }
            }
        })

        // On ACTION_DOWN the sheet toggles: half-expanded goes to collapsed, and collapsed or
        // expanded goes to half-expanded. The handler returns false so the touch keeps
        // propagating; performClick is called for accessibility.
        view?.findViewById<RoundLinearLayout>(R.id.mitraMoreView)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (sheetState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                } else if (sheetState == BottomSheetBehavior.STATE_COLLAPSED ||
                    sheetState == BottomSheetBehavior.STATE_EXPANDED
                ) {
                    bottomSheet?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
                bottomSheet?.setDraggable(true)
            }
            v.performClick()
            false
        }
    }

    private fun updateLocationViews() {
        // The permission prompt in the header shows only without permission. The location text
        // shows with permission or when an address is already stored.
        val hasPermission = PermissionHelper.hasLocationPermission(_mActivity)
        noPermissionView.toggleVisible(!hasPermission)
        (view?.findViewById<TextView>(R.id.locationTv)).toggleVisible(hasPermission || !AppConfig2.locationAddress.isNullOrEmpty())
    }

    // ==================== 地址回调 ====================

    override fun onAddressLoaded(addressBean: AddressBean?) {
        // 已有默认地址
        addressBean?.dataInfo?.let { info ->
            headerView.findViewById<ColonelDefaultView>(R.id.colonelDefault).apply {
                // Shows the saved default point in the header, draws its marker with index 2f,
                // caches its id and stores its shop id.
                makeVisible()
                bindData(info)
            }
            drawMarker(
                MarkerDataInfo(
                    info.pickPointId,
                    LatLng(info.latitude, info.longitude),
                    info.pickName,
                    index = 2f
                )
            )
            PickPointCache.save(info.pickPointId)
            AppConfig2.shopId = info.shopId

            // Only a confirm press in the "confirm" flow returns this address to the caller and
            // closes the page; plain loads just broadcast it.
            if ("confirm" == sourceFrom && pendingConfirm) {
                val bundle = Bundle().apply {
                    putSerializable("addressListDataInfo", info)
                }
                setFragmentResult(-1, bundle)
                _mActivity.onBackPressed()
            }
            // 通知外部
            notifyDefaultPickAddress()
        }
        // 提示信息
        addressBean?.extendInfo?.let { items ->
            val item = items.firstOrNull { it.type == 5 }
            headerView.findViewById<View>(R.id.hintLayout).setOnClickListener {
                try {
                    SensorsDataAPI.sharedInstance()
                        .track("ppModeInfoClick")
                    val linkItem = items.firstOrNull { it.type == 6 }
                    startActivity(Intent().apply {
                        action = "android.intent.action.VIEW"
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        data = Uri.parse(linkItem?.title)
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            item?.let {
                (headerView.findViewById<TextView>(R.id.titleTv)).text = it.title
                (headerView.findViewById<TextView>(R.id.descTv)).text = it.desc
                // Whether the hint is visible is decided by a separate new-user query.
                checkHintVisibility()
            }
        }
    }

    @Throws(JSONException::class)
    override fun onSubmitResult(json: String) {
        // Malformed JSON throws JSONException out of this method, as @Throws declares.
        val returnCode = JSONObject(json).optString("returnCode")
        // Only "200000" counts as success; any other code just hides the loading dialog.
        if ("200000" == returnCode) {
            ToastHelper.show(_mActivity, getString(R.string.colonel_set_success))
            if ("confirm" == sourceFrom) {
                // In the "confirm" flow the address is reloaded; with pendingConfirm already set,
                // onAddressLoaded then returns it and closes the page.
                mitraPresenter.loadAddress()
            } else {
                _mActivity.onBackPressed()
                AppConfig2.colonelSetDone = true
                // 通知外部
                notifyDefaultPickAddress()
            }
        }
        hideLoading()
    }

    override fun onError2(s: String?) {
        view?.findViewById<FrameLayout>(R.id.affirmLayout)?.makeGone()
        // The error state's retry listener from initView repeats both loads.
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView).showError()
        ToastHelper.show(_mActivity, s)
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a blink sequence that is still running, so no timer ticks reach the map after the
        // view is gone.
        timerDisposable?.dispose()
        // 移除地图容器中的视图
        view?.findViewById<FrameLayout>(R.id.mapLayout)?.let {
            it.removeAllViews()
        }
        // 清理经纬度
        AppConfig2.latitudeText = "0.0"
        AppConfig2.longitudeText = "0.0"
    }

    private fun notifyDefaultPickAddress() {
        val intent = Intent().apply {
            putExtra("typeName", "setDefaultPickAddress")
        }
        // This fragment's own RxBus subscriber also receives this intent, but it ignores it: the
        // typeName differs from "LoginFragment" and requestCode defaults to 0.
        RxBus.instance.post(intent)
    }

    // ==================== 地图工具方法 ====================

    // == 常量 ==
    private val HALF_SHEET_PEEK_DP = 120

    /**
     * Bottom margin = half the screen height × slide + 120 dp. Example: a 2000 px screen at slide
     * 0.5 with 120 dp = 360 px gives 1000 × 0.5 + 360 = 860 px, keeping the map's visible part
     * above the sheet.
     */
    private fun setMapBottomMargin(slideOffset: Float) {
        try {
            val offset = DensityUtils.dp2px(HALF_SHEET_PEEK_DP.toFloat())
            val mapParams = view?.findViewById<FrameLayout>(R.id.mapLayout)
                ?.layoutParams as? RelativeLayout.LayoutParams
            val halfScreenHeight = ScreenUtils.getScreenHeight() / 2
            mapParams?.bottomMargin = (halfScreenHeight * slideOffset).toInt() + offset
            view?.findViewById<FrameLayout>(R.id.mapLayout)?.layoutParams = mapParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the current stored coordinates and whether location was permitted. The caller passes
     * the permission outcome, not a request state.
     */
    private fun trackLocationPermission(asking: Boolean) {
        val jsonObject = JSONObject()
        jsonObject.put("userId", AppConfig2.userId)
        jsonObject.put("longitude", AppConfig2.longitude)
        jsonObject.put("latitude", AppConfig2.latitude)
        jsonObject.put("is_permit", asking)
        jsonObject.put("source", 2)
        SensorsDataAPI.sharedInstance()
            .track("userCurrentLocation", jsonObject)
    }

    /**
     * The marker is anchored at its centre and layered by the info's index. Its tag holds the info
     * for the click listener. The map entry is replaced even when no marker was created.
     */
    private fun addMarker(markerInfo: MarkerDataInfo?, bitmap: Bitmap) {
        markerInfo?.let {
            val position = markerInfo.latLng
            var marker: Marker? = null
            if (position != null) {
                marker = googleMap?.addMarker(
                    MarkerOptions()
                        .anchor(.5f, .5f)
                        .zIndex(markerInfo.index)
                        .position(position)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(bitmap)
                        )
                )
            }
            marker?.tag = it
            markerMap[markerInfo.pickPointId] = marker
        }
    }

    /**
     * intervalRange emits 1 to 6, the first after 500 ms and then every 500 ms, so one run lasts 3
     * s. Odd ticks 1, 3 and 5 remove the marker and even ticks 2, 4 and 6 redraw it, so the run
     * ends with the marker shown. Starting a new run cancels the old one.
     */
    private fun startBlinkTimer(marker: MarkerDataInfo?) {
        timerDisposable?.dispose()
        Observable.intervalRange(1L, 6L, 500L, 500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Keeping the disposable lets the next call or onDestroyView cancel this run.
                    timerDisposable = d
                }

                override fun onNext(it: Long) {
                    if (it % 2f == 0f)
                        drawMarker(marker, false)
                    else markerMap[marker?.pickPointId]?.remove()
                    LogUtils.d(">>>>>>>>>>$it")
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * With shouldBlink set, drawing is left to the blink timer's even ticks. Otherwise a marker
     * view is inflated: the address shows only for a selected marker and the distance only for a
     * clicked one. The view is snapshotted into a bitmap, and no marker is added if the snapshot
     * is null.
     */
    private fun drawMarker(marker: MarkerDataInfo?, shouldBlink: Boolean = false) {
        marker?.let {
            if (shouldBlink) {
                startBlinkTimer(it)
                return@let
            }
            val mView = View.inflate(_mActivity, R.layout.layout_map_marker, null)
            val addressTv = mView.findViewById<TextView>(R.id.addressTv)
            val distanceTv = mView.findViewById<TextView>(R.id.distanceTv)
            val mapMarkerIv = mView.findViewById<ImageView>(R.id.markerIv)
            addressTv.toggleVisible(!marker.address.isNullOrEmpty() && marker.isSelect())
            distanceTv.toggleVisible(!marker.distance.isNullOrEmpty() && marker.isClick())
            mapMarkerIv.setImageResource(marker.getResource())
            addressTv.text = marker.address
            distanceTv.text = marker.distance

            val bitmap = captureBitmap(mView) ?: return
            addMarker(marker, bitmap)
        }
    }

    /**
     * An UNSPECIFIED measure lets the view take its natural size, and the layout at the origin
     * makes it drawable before the drawing cache is read. The cache can be null, for example for a
     * zero-size view.
     */
    private fun captureBitmap(view: View): Bitmap? {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }

    // == 网点选择 ==

    @SuppressLint("NotifyDataSetChanged")
    private fun selectPickPoint(pickPointId: String?, isClick: Boolean): Int {
        var pos = 0
        mAdapter.data.forEachIndexed { i, it ->
            if (pickPointId == it.pickPointId) {
                it.isSelect = !it.isSelect
                // 收起状态时不显示确认按钮
                locationReady = it.isSelect && sheetState != BottomSheetBehavior.STATE_COLLAPSED
                (view?.findViewById<FrameLayout>(R.id.affirmLayout)).toggleVisible(locationReady)
                pos = i
            } else it.isSelect = false
            setTimerAndMarker(
                MarkerDataInfo(
                    it.pickPointId,
                    LatLng(it.latitude, it.longitude),
                    it.pickAddr,
                    isMapClick = isClick
                ).apply { setIndex(it.isSelect) }
            )
        }
        mAdapter.notifyDataSetChanged()
        return pos
    }

    /**
     * Removes the route line and the previous own-location marker stored under the fixed key, then
     * redraws that marker at the stored location with index 4f and centres the camera at the
     * current zoom.
     */
    private fun resetToCurrentLocation() {
        visibleBounds = null
        routePolyline?.remove()
        markerMap["9999999"]?.remove()
        markerMap.remove("9999999")
        val latLng = LatLng(AppConfig2.latitude, AppConfig2.longitude)
        drawMarker(MarkerDataInfo("9999999", latLng, index = 4f))
        moveCamera(latLng, zoomLevel)
    }

    private fun moveCamera(latLng: LatLng, zoom: Float = 0f) {
        // LatLng compares by value, so the same coordinates twice cause only one move.
        if (lastCameraTarget == latLng) return
        // A zero latitude or longitude skips the move but is still recorded as the last target. A
        // zoom of 0 keeps the map's current zoom.
        if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
            if (zoom > 0f) googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            else googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
        lastCameraTarget = latLng
    }

    // ==================== 权限 ====================
    private fun showPermissionDialog() {
        // The positive button asks for location permission again; cancel does nothing.
        DialogHelper.with(requireContext()).show(
            getString(R.string.permission_apply),
            getString(R.string.permission_apply_set),
            getString(R.string.permission_apply_to_set),
            getString(R.string.cancel),
            { dialog, view -> requestLocationPermission() },
            { dialog, view -> }
        )
    }

    /**
     * With permission already granted, locating starts only when checkAndRequest returns true; the
     * location views are refreshed either way. Without permission, only the request is made.
     */
    private fun requestLocationPermission() {
        if (PermissionHelper.hasLocationPermission(_mActivity)) {
            val enabled = PermissionHelper.checkAndRequest(_mActivity) {
                PermissionHelper.requestLocation(_mActivity)
            }
            updateLocationViews()
            if (enabled) {
                startLocating()
            }
            return
        }
        PermissionHelper.requestLocation(_mActivity)
    }

    private fun checkPermissionAndLocate() {
        if (PermissionHelper.hasLocationPermission(_mActivity)) {
            startLocating()
        } else {
            // Records the missing permission before the dialog asks for it.
            trackLocationPermission(false)
            showPermissionDialog()
        }
    }

    // ==================== 路线 ====================

    private var routeDestination: LatLng? = null
    private var routePolyline: Polyline? = null
    private fun requestRoute(markerInfo: MarkerDataInfo?) {
        // Cancels an earlier request so that an older response cannot redraw after a newer
        // selection.
        routeDisposable?.dispose()
        val destination = markerInfo?.latLng
        routeDestination = destination
        if (destination == null || !AppConfig2.hasLocation()) return
        // The origin is the camera centre last stored by the idle listener, not the GPS fix; zero
        // in either coordinate ends the request.
        val lat = NumberUtils.parseDoubleSafe(AppConfig2.latitudeText)
        val lon = NumberUtils.parseDoubleSafe(AppConfig2.longitudeText)
        if (lat == 0.0 || lon == 0.0) return

        val params = ArrayMap<String, String>().apply {
            put("language", "in-ID")
            put("origin", "$lat,$lon")
            put("mode", "walking")
            put("destination", "${routeDestination?.latitude},${routeDestination?.longitude}")
            put("key", AppConfig2.mapApiKey)
        }
        ApiClient.getInstance().create(ApiService::class.java)
            .requestRoute(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {
                    routeDisposable = d
                }

                // Only status "OK" is used. The first leg of the first route supplies the distance
                // text, or "" when missing. Redrawing the marker with a non-empty distance keeps
                // updateMarker from requesting the route again. The analytics event is chosen by
                // where the click came from.
                override fun onNext(t: ResponseBody) {
                    val json = t.string() ?: return
                    val data = JsonUtils.fromJson(json, RoutesData::class.java)
                    if ("OK" != data.status) return
                    val routeDistance = data.routes?.getOrNull(0)?.legs?.getOrNull(0)?.distance
                    markerInfo?.distance =
                        routeDistance?.text.orEmpty()
                    setTimerAndMarker(markerInfo)
                    drawRoutePolyline(data)
                    val jsonObject = JSONObject().apply {
                        put("pick_point_id", markerInfo?.pickPointId)
                        put("pick_point_distance", markerInfo?.distance)
                    }
                    if (markerInfo != null) {
                        if (markerInfo.isMapClick)
                            SensorsDataAPI.sharedInstance()
                                .track("ppOnMapClick", jsonObject)
                        else
                            SensorsDataAPI.sharedInstance()
                                .track("ppInListClick", jsonObject)
                    }
                }

                // Network and parse errors are dropped; the marker simply stays without a
                // distance.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    // 更新marker
    private fun setTimerAndMarker(markerInfo: MarkerDataInfo?) {
        // Only points that already have a marker are redrawn; unknown ids are ignored.
        val marker = markerMap[markerInfo?.pickPointId]
        if (marker != null) {
            updateMarker(marker, markerInfo)
        }
    }

    private fun updateMarker(marker: Marker?, markerInfo: MarkerDataInfo?) {
        if (marker != null && markerInfo != null) {
            marker.remove()
            // The redraw reuses the old marker's position, so the info's own latLng is
            // overwritten.
            markerInfo.latLng = marker.position
            drawMarker(markerInfo)
            if (markerInfo.isClick()) {
                if (!markerInfo.isMapClick) {
                    // List clicks pan only when the marker lies outside the visible region, and
                    // mark the next idle event to be skipped so the pan does not reload the list.
                    // Map clicks never pan.
                    val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
                    if (bounds != null && !bounds.contains(marker.position)) {
                        skipCameraCallback = true
                        moveCamera(marker.position)
                    }
                }
                if (markerInfo.distance.isNullOrEmpty()) {
                    requestRoute(markerInfo)
                }
            } else {
                // Because selectPickPoint redraws every item, each unclicked point removes the
                // current route line; the clicked point's route is drawn again when its response
                // arrives.
                routePolyline?.remove()
            }
        }
    }

    private fun drawRoutePolyline(routesData: RoutesData) {
        val polylineOptions = PolylineOptions().apply {
            color(DeviceUtils.getColor(R.color.color_3284FF))
            width(DensityUtils.dp2px(4f).toFloat())
        }
        // Every step adds its start and then its end, across all routes and legs in order, so the
        // line is built from step endpoints only.
        routesData.routes?.forEach { route ->
            route.legs?.forEach { leg ->
                leg.steps?.forEach { step ->
                    polylineOptions.add(LatLng(step.start_location.lat, step.start_location.lng))
                    polylineOptions.add(LatLng(step.end_location.lat, step.end_location.lng))
                }
            }
        }
        // At most one route polyline is kept; a new one replaces the previous one.
        routePolyline?.remove()
        routePolyline = googleMap?.addPolyline(polylineOptions)
    }

    /**
     * Holds the lines returned by getRouteLines; each successful load removes the lines on the map
     * before drawing the new set.
     */
    private val polylines = arrayListOf<Polyline?>()
    private var lineBounds: LatLngBounds? = null
    private var shakeAnimator: Animator? = null
    private fun loadRouteLines() {
        ApiClient.getInstance().create(ApiService::class.java).getRouteLines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetCallback<List<List<Location2>>>(compositeDisposable) {
                override fun onSuccess(data: List<List<Location2>>?) {
                    polylines.forEach { it?.remove() }
                    data?.forEach { it ->
                        addRouteLine(it)
                    }
                }

                override fun onError(msg: String?) {
                }
            })
    }

    private fun addRouteLine(lika: List<Location2>?) {
        // Uses 2 dp, thinner than the 4 dp walking route, and collects the line's points into
        // bounds as it goes.
        val polylineOptions = PolylineOptions().apply {
            color(DeviceUtils.getColor(R.color.color_3284FF))
            width(DensityUtils.dp2px(2f).toFloat())
        }
        val boundsBuilder = LatLngBounds.builder()
        lika?.forEach {
            val latLng = LatLng(it.latitude, it.longitude)
            polylineOptions.add(latLng)
            boundsBuilder.include(latLng)
        }
        // Overwritten on every call with points, so after a load lineBounds holds the bounds of
        // the last non-empty line added.
        if (!lika.isNullOrEmpty()) {
            lineBounds = boundsBuilder.build()
        }
        // Without a map the polyline is null but is still recorded.
        val polyline = googleMap?.addPolyline(polylineOptions)
        polylines.add(polyline)
    }

    private fun shakeView(view: View?) {
        // The view moves 0 → 30 → 0 → 0 px along X over 1 s with a bounce, three times in all
        // (repeatCount 2), after a 3 s start delay. The end listener restarts it while the
        // fragment is added, so one cycle lasts about 6 s and the shaking loops until the fragment
        // is detached.
        ObjectAnimator.ofFloat(
            view,
            "translationX",
            0f,
            30f,
            0f,
            0f
        ).apply {
            duration = 1000
            interpolator = BounceInterpolator()
            repeatCount = 2
            startDelay = 3000
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (isAdded) {
                        shakeView(view)
                    }
                }
            })
            // Keeping the animator lets checkHintVisibility avoid starting a second loop.
            shakeAnimator = this
            start()
        }
    }

    private fun checkHintVisibility() {
        subscribeSafely(
            compositeDisposable,
            ApiClient.getInstance().create(OrderService::class.java)
                .queryIsNewUser(AppConfig2.userId, "1"),
            onNext = {
                if (it.returnCode == 200000) {
                    // A null dataInfo counts as 0. Only 1 makes the user new, which shows the
                    // hint; for other users the hint is hidden and the finger view starts shaking
                    // after 2 s unless it is already running.
                    val isNewUser = (it.dataInfo ?: 0) == 1
                    val hintLayout = headerView.findViewById<View>(R.id.hintLayout)
                    hintLayout?.toggleVisible(isNewUser)
                    if (!isNewUser) {
                        val mView = headerView.findViewById<View>(R.id.fingerIv)
                        compositeDisposable.add(
                            runDelayed(2000L) {
                                if (shakeAnimator?.isStarted != true) shakeView(mView)
                            }
                        )
                    }
                }
            },
            onError = {},
        )
    }

    private fun loadNearbyPoints() {
        // Without a stored location nothing is loaded and the placeholder is simply hidden. The
        // address loads only when the login check, run with false, passes.
        if (AppConfig2.hasLocation()) {
            mitraPresenter.loadColonels()
            if (AccountUtils.checkLogin(_mActivity, false)) {
                mitraPresenter.loadAddress()
            }
        } else {
            view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.hideAll()
        }
    }

    private fun startLocating() {
        // Each emission with non-zero coordinates reloads the points and re-centres on the user.
        // The permission event is tracked as granted for every emission, even ones with zero
        // coordinates.
        val observable = LocationClient.createLocationObservable(2000, _mActivity)
        val disposable = observable.subscribe {
            if (it.latitude != 0.0 && it.longitude != 0.0) {
                mitraPresenter.loadColonels()
                resetToCurrentLocation()
                PermissionHelper.onLocationDenied(_mActivity) {
                    showLocationFail()
                }
            }
            trackLocationPermission(true)
        }
        compositeDisposable?.add(disposable)
    }

    override fun onColonelDataLoaded(colonelData: ColonelData) {
        // Every new list hides the confirm layout and clears locationReady, because the old
        // selection no longer applies.
        updateLocationViews()
        view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.hideAll()
        view?.findViewById<FrameLayout>(R.id.affirmLayout)?.makeGone()
        if (visibleBounds == null)
            visibleBounds = googleMap?.projection?.visibleRegion?.latLngBounds
        // 清理旧 marker
        locationReady = false
        routePolyline?.remove()
        // Markers whose info index is 1f or 3f are removed; the default-address marker (2f) and
        // own-location marker (4f) drawn in this file stay. The keys are copied into a list first,
        // so the map is not changed while it is being filtered.
        val toRemove = markerMap.filter { it.value?.tag is MarkerDataInfo }
            .filter { it.value?.let { (it.tag as? MarkerDataInfo)?.let { marker -> marker.index == 1f || marker.index == 3f } } ?: false }
            .keys
            .toList()
        toRemove.forEach { markerMap[it]?.apply { remove() } }
        toRemove.forEach { markerMap.remove(it) }

        val result = colonelData.dataInfo
        if (result != null) {
            (headerView.findViewById<View>(R.id.nearbyTv)).toggleVisible(result.isNotEmpty())
            // The bounds start at the user's location and take in every point. The first point is
            // drawn through the blink timer; the rest appear immediately.
            mAdapter.setList(result)
            val bounds = LatLngBounds.builder()
            val myLatLng = LatLng(AppConfig2.latitude, AppConfig2.longitude)
            bounds.include(myLatLng)
            result.forEachIndexed { index, point ->
                val latLng = LatLng(point.latitude, point.longitude)
                bounds.include(latLng)
                drawMarker(
                    MarkerDataInfo(
                        point.pickPointId,
                        latLng,
                        point.pickAddr
                    ),
                    index == 0
                )
            }

            // Once settled, new lists do not move the camera, and the settle timer is not
            // restarted.
            if (mapSettled) return

            // With route-line bounds that contain the user, the camera fits the user plus all
            // points with 0 padding. With bounds that do not contain the user, it centres on the
            // user. Without any route lines the camera stays where it is.
            val boundsBounds = bounds.build()
            if (lineBounds != null) {
                if (lineBounds?.contains(myLatLng)!!) {
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBounds, 0))
                } else {
                    moveCamera(myLatLng)
                }
            }
            runDelayed(500L) {
                mapSettled = true
            }
        }
    }

    private fun showLocationFail() {
        // Shows the stored address, or the location-failure string through nonEmptyOr when none is
        // stored.
        view?.findViewById<TextView>(R.id.locationTv)?.text =
            AppConfig2.locationAddress.nonEmptyOr(getString(R.string.home_get_location_fail))
    }
}
