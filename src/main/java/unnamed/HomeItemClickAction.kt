/*
 * Handles a jump click on a home item. It records an analytics event describing the item, stores
 * the jump number and code in AppConfig, and then opens the home tab. When the item's field02 is
 * "1", it first requires login.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.HomeBeanDataInfo

internal class HomeItemClickAction(private val info: HomeBeanDataInfo, private val fragment: MineFragment) : JumpListener {
    override fun onJump(rawIndex: Any, rawJumpNo: Any, rawJumpCode: Any) {
        // The casts run outside the try block, so a non-Number rawJumpNo throws ClassCastException
        // to the caller.
        val jumpNo = (rawJumpNo as Number).toInt()
        val jumpCode = rawJumpCode as String?
        try {
            val map = ArrayMap<String, String?>()
            map["page_type"] = "我的"
            map["operation_belong_area"] = info.columnName
            map["operation_name"] = info.field03
            map["operation_id"] = jumpCode
            map["current_url"] = "jumpNo=$jumpNo&jumpId=$jumpCode"
            Analytics.track(map)
            AppConfig.unreadCount = jumpNo
            AppConfig.deviceVersion = jumpCode
            if ("1" == info.field02) {
                val currentActivity = fragment.activity
                // If the login check fails, the handler returns without opening the home tab.
                if (!LoginChecker.checkLogin(currentActivity, "5", "toH5Activity")) {
                    return
                }
            }
            MineFragment.openHomeTab(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
