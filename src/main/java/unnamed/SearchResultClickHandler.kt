/*
 * Handles a tap on a search-result entry as a function of (position, flag, categoryId). It logs an
 * analytics event that describes the entry and stores flag and categoryId on the search fragment.
 * It then opens the target through HomeLayoutJumper. When info.field02 is "1", the jump is gated
 * on a login check and abandoned if that check fails.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.HomeBeanDataInfo

class SearchResultClickHandler(private val info: HomeBeanDataInfo, private val searchFragment: SearchFragment) : (Int, Int, String) -> Unit {
    override fun invoke(position: Int, flag: Int, categoryId: String) {
        try {
            val param = ArrayMap<String, String?>()
            param["page_type"] = "搜索页"
            param["operation_belong_area"] = info.columnName
            param["operation_name"] = info.field03
            param["operation_id"] = categoryId
            // For example, flag 3 with categoryId "A1" gives "jumpNo=3&jumpId=A1".
            param["current_url"] = "jumpNo=$flag&jumpId=$categoryId"
            Analytics.track(param)
            // Set before the login gate, so these values are stored even when the jump is
            // abandoned.
            searchFragment.fromType = flag
            searchFragment.categoryId = categoryId
            if (info.field02 == "1") {
                val hostActivity = searchFragment.hostActivity
                if (!LoginChecker.checkLogin(hostActivity, "14", "toInviteCartPage")) {
                    return
                }
            }
            // Entries that need login were already checked above, so the jump itself is told not
            // to require it.
            HomeLayoutJumper.jumpToH5(flag, categoryId, 14, isNeedLogin = false)

        } catch (e: Exception) {
            // Any failure in tracking or navigation is only logged.
            e.printStackTrace()
        }
    }
}
