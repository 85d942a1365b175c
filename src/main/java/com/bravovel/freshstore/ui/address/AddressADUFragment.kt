/*
 * A screen that adds or edits a delivery address. newInstance stores a mode string and an address
 * record as arguments. initView reads them, fills the form when editing, and wires the submit
 * button. Submitting checks four text fields, builds a parameter map from the form and from fields
 * set by the area picker and by map-selection events on RxBus, then calls addAddress or
 * updateAddress off the main thread. On success it posts an Intent on RxBus and navigates back.
 * Views are looked up through a cache that onDestroyView clears.
 */
package com.bravovel.freshstore.ui.address

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.cview.ForbidEmojiEditText
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.cview.ToggleButton
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import java.net.SocketException
import unnamed.AddressApi
import unnamed.ApiClient
import unnamed.AreaPickerDialog
import unnamed.BaseFragment
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import unnamed.Obsolete
import unnamed.RxBus
import unnamed.ToastHelper as ToastUtils2

@SensorsDataIgnoreTrackAppViewScreen
@Obsolete(message = "添加收货人")
class AddressADUFragment : BaseFragment() {

    /**
     * In edit mode initView shows the record's region in the label but does not copy it here, so
     * these change only through the area picker or the setters, and are sent as they are, possibly
     * null.
     */
    private var province: String? = null //省
    private var city: String? = null //市
    private var area: String? = null //区
    /**
     * Filled as strings from the map-selection event on RxBus and sent unchanged, so they are null
     * until a location has been picked.
     */
    private var latitude: String? = null
    private var longitude: String? = null
    /**
     * Null in add mode unless set; in edit mode copied from dataInfo.id and sent as the "id"
     * parameter.
     */
    private var addressId: String? = null
    private var voidFirst: Void? = null
    private var voidSecond: Void? = null
    private var myReceiver: MyReceiver? = null // 声明一个广播。

    // Views already looked up, keyed by their id
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // Both arguments are always stored, but dataInfo is read only in edit mode, which is any
        // type other than "ADD" or null.
        fun newInstance(type: String?, dataInfo: AddressListDataInfo): AddressADUFragment {
            val args = Bundle()
            args.putString("type", type)
            args.putSerializable("dataInfo", dataInfo)
            val fragment = AddressADUFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun setVoidFirst(s: Void?) {
        this.voidFirst = s
    }

    fun getAddressId(): String? =
        addressId

    fun getLongitude(): String? =
        longitude

    fun getLatitude(): String? =
        latitude

    fun getProvince(): String? =
        province

    fun getArea(): String? =
        area

    fun setArea(s: String?) {
        this.area = s
    }

    fun setProvince(s: String?) {
        this.province = s
    }

    fun getVoidSecond(): Void? =
        voidSecond

    fun getCity(): String? =
        city

    fun getLocation(): IntArray {
        return location
    }

    fun getVoidFirst(): Void? =
        voidFirst

    fun setAddressId(s: String?) {
        this.addressId = s
    }

    fun setCity(s: String?) {
        this.city = s
    }

    fun setVoidSecond(s: Void?) {
        this.voidSecond = s
    }

    fun setLatitude(s: String?) {
        this.latitude = s
    }

    fun setLongitude(s: String?) {
        this.longitude = s
    }

    fun setLocation(i: IntArray) {
        location = i
    }


    private var location = intArrayOf(0, 0)

    override fun getLayoutId(): Int {
        return R.layout.addressadufragment
    }

    //注册广播
    fun registerAddressReceiver() {
        // Each call creates and registers a new receiver for this single action.
        myReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.bravovel.freshstore.ui.address.LocationBroadcast")
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= 33) _mActivity.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED) else _mActivity.registerReceiver(myReceiver, filter)
    }

    /**
     * Blank text counts as empty, which matches the trim applied when the parameters are built.
     */
    fun TextView.isFilled(): Boolean =
        !text.toString().isBlank()

    override fun initView(
        rootView: View?,
        savedInstanceState: Bundle?
    ) {
        registerAddressReceiver()
        // Bundle.getString returns the default when the key is missing or holds null, so only a
        // non-null value other than "ADD" selects edit mode.
        val type = arguments?.getString("type", "ADD")
        if (type == "ADD") {
            findViewCached<TitleBarView>(R.id.tbv_title)!!.setTextValue("添加收货人")
            findViewCached<MaterialButton>(R.id.mb_adu)?.text = "添加收货人"
        } else {
            findViewCached<TitleBarView>(R.id.tbv_title)!!.setTextValue("修改收货人")
            findViewCached<MaterialButton>(R.id.mb_adu)?.text = "修改收货人"

            // Edit mode requires the dataInfo argument, because this plain cast throws if it is
            // absent.
            val dataInfo = arguments?.getSerializable("dataInfo") as AddressListDataInfo
            findViewCached<ForbidEmojiEditText>(R.id.et_receiveName)!!.setText(dataInfo.receiveName)
            findViewCached<EditText>(R.id.et_receivePhone)!!.setText(dataInfo.receivePhone)
            // Same "prefix + province + city + area" format that the picker listener writes, so
            // both paths look alike.
            findViewCached<TextView>(R.id.tv_area)?.text =
                "所在地区    ${dataInfo.province}${dataInfo.city}${dataInfo.area}"
            findViewCached<TextView>(R.id.et_details)!!.setText(dataInfo.street)
            findViewCached<ForbidEmojiEditText>(R.id.et_address)!!.setText(dataInfo.addrDetail)
            addressId =dataInfo.id
            // The toggle is open only when status is 1, and submit maps it back to "1" or "0".
            findViewCached<ToggleButton>(R.id.toggle)?.setOpen(dataInfo.status == 1)
        }
        findViewCached<MaterialButton>(R.id.mb_adu)!!.setOnClickListener {
            // Values are nullable because the region fields, id and coordinates may still be null
            // when they go out.
            val params: MutableMap<String, String?> = ArrayMap()
            params["receiveName"] = findViewCached<ForbidEmojiEditText>(R.id.et_receiveName)!!.text.toString().trim()
            params["receivePhone"] = findViewCached<EditText>(R.id.et_receivePhone)!!.text.toString().trim()
            params["province"] = province
            params["city"] = city
            params["area"] = area
            params["street"] = findViewCached<TextView>(R.id.et_details)!!.text.toString().trim()
            params["id"] = addressId
            params["addrDetail"] = findViewCached<ForbidEmojiEditText>(R.id.et_address)!!.text.toString().trim()
            params["status"] = if (findViewCached<ToggleButton>(R.id.toggle)!!.isOpen) "1" else "0"

            // Checks run in order of name, phone, street and house number; the first empty one
            // shows its toast and stops the click. Region and coordinates are not checked.
            if (!findViewCached<ForbidEmojiEditText>(R.id.et_receiveName)!!.isFilled()) {
                ToastUtils2.show(_mActivity, "请输入收货人姓名")
                return@setOnClickListener
            } else if (!findViewCached<EditText>(R.id.et_receivePhone)!!.isFilled()) {
                ToastUtils2.show(_mActivity, "请输入收货人手机号")
                return@setOnClickListener
            } else if (!findViewCached<TextView>(R.id.et_details)!!.isFilled()) {
                ToastUtils2.show(_mActivity, "请输入收货人详细地址")
                return@setOnClickListener
            } else if (!findViewCached<ForbidEmojiEditText>(R.id.et_address)!!.isFilled()) {
                ToastUtils2.show(_mActivity, "请输入楼栋及门牌号")
                return@setOnClickListener
            }
            params["street"] = findViewCached<TextView>(R.id.et_details)!!.text.toString().trim()
            params["latitude"] = latitude
            params["longitude"] = longitude
            params["addrDetail"] = findViewCached<ForbidEmojiEditText>(R.id.et_address)!!.text.toString().trim()
            params["status"] = if (findViewCached<ToggleButton>(R.id.toggle)!!.isOpen) "1" else "0"

            // Both endpoints get the same map, and the mode alone chooses which one is called.
            val observable = if (type == "ADD") {
                ApiClient.getInstance().create(AddressApi::class.java).addAddress(params)
            } else {
                ApiClient.getInstance().create(AddressApi::class.java).updateAddress(params)
            }
            // The request runs on the io scheduler and the result is handled on the main thread,
            // so toasts and navigation touch the UI safely; the subscription is kept in
            // compositeDisposable.
            val disposable = observable.subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe({
                    // 成功时的回调
                    val data = it.string()
                    // Success is judged by a substring match on the raw response body, not by
                    // parsing it; any other body shows the failure toast for the current mode.
                    if (data.contains("200000")) {
                        if (type == "ADD") {
                            ToastUtils2.show(_mActivity, "添加用户成功")
                        } else {
                            ToastUtils2.show(_mActivity, "修改用户成功")
                        }
                        // The Intent carries "AddressADUFragment" = true. This fragment's own
                        // RxBus listener ignores it because it has no matching TAGNANE extra.
                        val intent = Intent()
                        intent.putExtra("AddressADUFragment", true)
                        RxBus.instance.post(intent)
                        _mActivity.onBackPressed()
                    } else {
                        if (type == "ADD")
                            ToastUtils2.show(_mActivity, "添加用户失败")
                        else
                            ToastUtils2.show(_mActivity, "修改用户失败")
                    }

                }, {
                    // A SocketException shows the network-error string resource; any other error
                    // shows its toString().
                    if (it is SocketException) { //无网络
                        ToastUtils2.show(_mActivity, getString(R.string.message_network_error))
                    } else {
                        ToastUtils2.show(_mActivity, it.toString())
                    }
                })
            compositeDisposable.add(disposable)
        }
        // 监听地图选址结果
        val disposable = RxBus.instance.ofType(Intent::class.java)
            .subscribe {
                if ("SelectMapActivity" == it?.getStringExtra("TAGNANE") && !TextUtils.isEmpty(
                        it.getStringExtra(
                            "VALUE"
                        )
                    )
                ) {
                    findViewCached<TextView>(R.id.et_details)!!.text = it.getStringExtra("VALUE")
                    longitude = it.getStringExtra("longitude")
                    latitude = it.getStringExtra("latitude")
                }
            }
        disposable?.let {
            compositeDisposable.add(it)
        }

        findViewCached<TextView>(R.id.tv_area)?.setOnClickListener {
            val dialog = AreaPickerDialog(_mActivity)
            dialog.show()
            // The listener is attached after show(); the dialog must not deliver a selection
            // before this call.
            dialog.setOnAreaSelectListener(object : AreaPickerDialog.OnAreaSelectListener {
                override fun onAreaSelected(province: String?, city: String?, county: String?) {
                    // The qualifier is needed because the callback parameters have the same names
                    // as the fields.
                    this@AddressADUFragment.province = province
                    this@AddressADUFragment.city = city
                    this@AddressADUFragment.area=county
                    findViewCached<TextView>(R.id.tv_area)?.text = "所在地区    $province$city$county"
                }
            })
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached as T
    }

    fun clearFindViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // The super call runs first, then the cached views of the destroyed layout are dropped.
        super.onDestroyView()
        clearFindViewCache()
    }

    /*监听广播*/
    class MyReceiver : BroadcastReceiver() { // 创建一个广播
        /**
         * A static nested class, so it keeps no reference to the fragment.
         */
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
        val bundle=intent.extras
            bundle?.get("lat").toString()
            bundle?.get("lng").toString()
            bundle?.get("lng").toString()
        }
    }
}
