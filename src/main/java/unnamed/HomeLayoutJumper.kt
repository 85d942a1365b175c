/*
 * Turns home-page layout data into navigation. bindTouchListener hooks an image view so that, on
 * each finger lift, handleTouch rebuilds the hot-zone rectangles from the layout beans' percentage
 * boxes and reports the jump data of every zone hit. jumpToH5 checks the jump number and, by
 * default, login, then openH5Page logs an analytics event and opens the "/main/h5" route in
 * FragmentWrapperActivity.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import com.bravovel.freshstore.BaseApplication
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.Area
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.LayoutDetailBean
import com.bravovel.freshstore.lib.base.RouteInfo
import com.blankj.utilcode.util.Utils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject

object HomeLayoutJumper {

    /**
     * 处理触摸事件，抬起时按热区回调对应的跳转信息
     */
    fun handleTouch(
        listReal: ArrayList<Area>,
        info: HomeBeanDataInfo?,
        listener: (Int, Int, String) -> Unit,
        view: View,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                val x = event.x
                val y = event.y
                "downx：" + x + "()downy:" + y
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
            }

            MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
            }

            // Zones are rebuilt from the view's size at each lift. The list is rebuilt in
            // layoutDetailBeans order, so the Area at each index matches the bean at that index.
            MotionEvent.ACTION_UP -> {
                view.performClick()
                listReal.clear()
                // Example: leftPer 0.1 and widthPer 0.3 on a 1000 px wide view give edges at 100
                // and 400. A missing key makes optDouble return NaN, so that zone never matches.
                // Malformed textInfo makes the JSONObject constructor throw out of the handler.
                info?.layoutDetailBeans?.forEachIndexed { _, bean ->
                    val textInfo = JSONObject(bean.textInfo)
                    listReal.add(
                        Area(
                            textInfo.optDouble("leftPer") * view.width,
                            textInfo.optDouble("topPer") * view.height,
                            (textInfo.optDouble("leftPer") + textInfo.optDouble("widthPer")) * view.width,
                            (textInfo.optDouble("topPer") + textInfo.optDouble("heightPer")) * view.height,
                        )
                    )
                }

                // Bounds are strict, so a touch exactly on an edge misses. Overlapping zones each
                // call the listener, in list order, with the section's typeNo and the hit bean's
                // jumpNo and jumpId, or 0 and "" when absent.
                listReal.forEachIndexed { index, area ->
                    if (event.x > area.sw && event.x < area.ew && event.y > area.sh && event.y < area.eh) {
                        listener(
                            info?.typeNo ?: 0,
                            info?.layoutDetailBeans?.getOrNull(index)?.jumpNo ?: 0,
                            info?.layoutDetailBeans?.getOrNull(index)?.jumpId ?: ""
                        )
                    }
                }
            }
        }
        // Consuming the DOWN event keeps MOVE and UP coming to this view, and performClick is
        // called by hand on lift.
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context): WebView {
        val webView1 = WebView(context)
        webView1.setBackgroundColor(0x00000000)
        webView1.settings.apply {
            val default = WebSettings.getDefaultUserAgent(BaseApplication.appContext)
            userAgentString = "$default/HATATA"
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowContentAccess = true
            allowFileAccess = true
            setSupportZoom(false)
            builtInZoomControls = false
            domStorageEnabled = true
            loadWithOverviewMode = true
        }
        return webView1
    }

    /**
     * 根据配送开始和结束时间格式化为可读字符串
     * @param deliveryStartTime 开始时间
     * @param deliveryEndTime 结束时间
     * @return 格式化后的字符串
     */
    fun formatDeliveryTime(deliveryStartTime: String?, deliveryEndTime: String?): String {
        // Gives the start date followed by the start and end times joined by a hyphen. Each part
        // comes from DateFormatter.
        return "${DateFormatter.DateFormat(deliveryStartTime, "dd-MM-yyyy")} ${
            DateFormatter.DateFormat(
                deliveryStartTime, "HH:mm"
            )
        }-${DateFormatter.DateFormat(deliveryEndTime, "HH:mm")}"
    }

    /**
     * 绑定触摸事件监听
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindTouchListener(
        view: ImageView?,
        info: HomeBeanDataInfo?,
        listener: (Int, Int, String) -> Unit
    ) {
        // Each bound view gets one list, captured by its listener and reused across touches.
        val listReal: ArrayList<Area> = arrayListOf()
        view?.setOnTouchListener { v, event ->
            handleTouch(listReal, info, listener, v, event)
        }
    }


    /**
     * 通用 H5 页面打开
     */
    fun openH5Page(jumpNo: Any?, jumpId: String?, source_type: Int, utmSource: String? = "") {
        // Any exception from tracking, URL building or starting the activity is caught and
        // printed, so a failed open shows nothing.
        try {
            val context = Utils.getApp()


            val jsobj = JSONObject()
            jsobj.put("source_type", source_type)
            jsobj.put("jumpNo", jumpNo)
            SensorsDataAPI.sharedInstance().track(
                "inviteSourceView",
                jsobj
            )


            // utmSource is appended directly after the shop id with no separator, so it must carry
            // its own leading separator or be empty.
            val url =
                "${AppConfig.H5_BASE_URL}?jumpNo=${jumpNo}&jumpId=${jumpId}&shopId=${AppConfig.getShopId()}$utmSource"
            val intent = Intent(context, FragmentWrapperActivity::class.java)
            intent.putExtra("route", RouteInfo("/main/h5", Bundle().apply {
                putString("URL", url)
                putString("jumpNo", jumpNo.toString())
                putString("jumpId", jumpId.toString())
                putInt("source_type", source_type)
            }))
            // The context is the application rather than an activity, so startActivity needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun jumpToH5(
        jumpNo: Any,
        jumpId: String?,
        source_type: Int,
        utmSource: String = "",
        isNeedLogin: Boolean = true
    ) {

        // A jump number that NumberUtils.parseIntSafe reads as below 1 ends the call with no page
        // opened and nothing stored.
        if (NumberUtils.parseIntSafe(jumpNo) < 1) return
        // These values are stored before the login check, so they stay set even if login fails.
        AppConfig.unreadCount = NumberUtils.parseIntSafe(jumpNo)
        AppConfig.deviceVersion = jumpId
        val context = Utils.getApp()

        // 需要登录时，仅在登录校验通过后打开页面
        isNeedLogin.takeIf { it }?.let {
            // The let block yields Unit whether or not the check passes, so the elvis branch opens
            // the page only when isNeedLogin is false and takeIf gives null.
            if (LoginChecker.checkLogin(context))
                openH5Page(jumpNo, jumpId, source_type, utmSource)
        } ?: openH5Page(jumpNo, jumpId, source_type, utmSource)
    }

    /** The same as jumpToH5 (a page by its jumpNo and jumpId, opened from source). */
    fun dispatch(jumpNo: Any, jumpId: String?, source: Int) = jumpToH5(jumpNo, jumpId, source)
}
