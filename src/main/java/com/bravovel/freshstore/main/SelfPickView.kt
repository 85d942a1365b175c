/*
 * Shows a self-pickup location label and opens a selection screen when it is tapped.
 * setAddressInfo and applyPickAddress update the label, pickAddress and mode, and both pass the
 * mode to LogisticsConfig. setAddressInfo always ends in showDefaultHint, which leaves mode at 2.
 * Login state decides which hint text appears, and the tap handler reads mode to choose the screen
 * it opens.
 */
package com.bravovel.freshstore.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import kotlinx.android.synthetic.main.layout_self_pick_view2.view.*

import org.json.JSONObject

import unnamed.MainFragment as MainFragment2
import unnamed.ChooseAddressFragment
import unnamed.MitraSelectFragment
import unnamed.LogisticsConfig
import unnamed.LoginChecker
import unnamed.getString
import unnamed.highlightSpans
import unnamed.nonEmptyOr
import unnamed.NoValue as None
import unnamed.Option
import unnamed.Some

/**
 * 自提站点选择视图
 */
class SelfPickView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set from the chosen address's pickAddr or by applyPickAddress. clearAddress leaves it
     * unchanged, and each tap sends it with the tracking event.
     */
    var pickAddress: String? = null

    /** 当前选择自提地址：地址信息 */
    var addressInfo: AddressListDataInfo? = null
        private set

    /** 模式：0->初始，1->已应用自提社区，2->默认提示 */
    private var mode: Int = 0

    init {
        // Inflates the layout into this view, which provides the locationTv and rootLayout used
        // below.
        LayoutInflater.from(context).inflate(R.layout.layout_self_pick_view2, this)
    }

    /** 清除地址 */
    fun clearAddress() {
        addressInfo = null
    }

    fun hasAddress() = addressInfo != null

    /** 设置地址 */
    fun setAddressInfo(info: AddressListDataInfo?) {
        this.addressInfo = info
        if (info != null) {
            pickAddress = info.pickAddr
            locationTv?.let { tv ->
                val text = String.format(getString(R.string.mitra_pick_distribution), info.pickName)
                // Bolds only the pickName inside the formatted mitra_pick_distribution text.
                tv.text = text.highlightSpans(arrayOf(info.pickName.orEmpty()), color = R.color.color_333333, isBold = true)
            }
        }
        // Sets mode to 2. When info is non-null it returns before touching the label, so the
        // highlighted text stays.
        showDefaultHint()
    }

    /** 应用自提社区 */
    fun applyPickAddress(pickAddress: String?) {
        this.pickAddress = pickAddress
        mode = 1
        // Drops any stored address, so a later showDefaultHint shows a hint instead of returning
        // early.
        clearAddress()
        LogisticsConfig.setPickMode(mode)
        // None here means logged in, and Some means not logged in.
        val loginResult: Option<Unit> = if (LoginChecker.isLoggedIn()) {
            None
        } else {
            locationTv?.text = getString(R.string.mitra_pick_select_hint2)
            Some(Unit)
        }
        when (loginResult) {
            is Some -> loginResult.data
            None -> {
                // When logged in, shows pickAddress through nonEmptyOr, with hint3 as the
                // alternative.
                locationTv?.text = pickAddress.nonEmptyOr(getString(R.string.mitra_pick_select_hint3))
            }
        }
    }

    /**
     * Null until applyPickAddress or showDefaultHint has run, because only they change mode from
     * 0.
     */
    fun getChangeMitraLayout(): View? = if (mode != 0) rootLayout else null

    /** 显示默认提示 */
    fun showDefaultHint() {
        mode = 2
        LogisticsConfig.setPickMode(2)
        // Runs after mode is updated, so even with an address set the mode still becomes 2.
        if (hasAddress()) return

        val loginResult: Option<Unit> = if (LoginChecker.isLoggedIn()) {
            None
        } else {
            locationTv?.text = getString(R.string.mitra_pick_select_hint2)
            Some(Unit)
        }
        when (loginResult) {
            is Some -> loginResult.data
            None -> {
                // Logged in with no address: shows the generic hint1.
                locationTv?.text = getString(R.string.mitra_pick_select_hint1)
            }
        }
    }

    /** 绑定点击事件：埋点后打开对应的选择页面 */
    fun bindClickListener(parent: MainFragment2?) {
        locationTv?.setOnClickListener {
            val trackProps = JSONObject()
            trackProps.put("current_status_init", "")
            trackProps.put("current_status_pp", pickAddress)
            SensorsDataAPI.sharedInstance().track("homeAddressClick", trackProps)
            // Mode is read at tap time. Mode 1 opens address selection with no login check, while
            // 0 or 2 opens mitra selection only if checkLogin passes.
            if (mode == 1) {
                // 显示地址选择页面
                parent?.startFragment(ChooseAddressFragment())
            } else if (LoginChecker.checkLogin(context)) {
                Some(parent?.startFragment(MitraSelectFragment.newInstance("home")))
            }
        }
    }
}
