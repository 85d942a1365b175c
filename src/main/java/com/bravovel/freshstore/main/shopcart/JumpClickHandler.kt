/*
 * Handles a tap on the cart page's invite entry. When the fragment has inviteInfo, it sends an
 * analytics map, stores the jump values in AppConfig and posts a JumpEvent on RxBus. A null
 * inviteInfo does nothing. Any exception is printed and swallowed, which also skips the event.
 */
package com.bravovel.freshstore.main.shopcart

import android.util.ArrayMap
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.JumpEvent
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.LoginChecker
import unnamed.RxBus

class JumpClickHandler(
    private val fragment: ShopCartFragment
) : (Int, Int, String?) -> Unit {

    override fun invoke(messageCount: Int, jumpNo: Int, jumpId: String?) {
        onJumpClick(messageCount, jumpNo, jumpId)
    }

    fun onJumpClick(messageCount: Int, jumpNo: Int, jumpId: String?) {
        try {
            val inviteBean: HomeBeanDataInfo? = fragment.inviteInfo
            if (inviteBean != null) {
                val arrayMap = ArrayMap<String, String?>()
                arrayMap["page_type"] = "购物车"
                arrayMap["operation_belong_area"] = inviteBean.columnName
                arrayMap["operation_name"] = inviteBean.field03
                arrayMap["operation_id"] = jumpId
                // Example: jumpNo 5 and jumpId "ab" give jumpNo=5&jumpId=ab; a null jumpId is
                // written as null.
                arrayMap["current_url"] = "jumpNo=$jumpNo&jumpId=$jumpId"
                Analytics.track(arrayMap)

                // The JumpEvent below is built from these AppConfig fields, so they must be set
                // before it is posted.
                AppConfig.unreadCount = jumpNo
                AppConfig.deviceVersion = jumpId

                // When field02 is "1" a login check runs first; a failed check returns without
                // posting the event.
                if (inviteBean.field02 == "1") {
                    if (!LoginChecker.checkLogin(fragment.requireActivity(), "3", "toInviteCartPage")) {
                        return
                    }
                }
                RxBus.instance
                    .post(JumpEvent(AppConfig.unreadCount, AppConfig.deviceVersion, 13))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
