/*
 * Receives Firebase push messages and turns most of them into analytics events and tappable
 * notifications. Messages that carry the af-uinstall-tracking key are dropped, and showType "2"
 * only posts a CutPushEvent on the app event bus. Every other message is first recorded in
 * SensorsData through trackPushEvent, using its jump fields and, when logged in, the user's id and
 * phone. A notification follows only if it has both a title and a body, and tapping it opens
 * SplashActivity with the message extras. A refreshed token is passed to AppsFlyer.
 */
package com.bravovel.freshstore.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bravovel.freshstore.SplashActivity
import com.bravovel.freshstore.data.CutPushEvent
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.RxBus as AppEventBus
import unnamed.LoginChecker as LoginManager
import unnamed.NotificationHelper

class MsgService() : FirebaseMessagingService() {

    /**
     * 保存push事件
     */
    fun trackPushEvent(data: Bundle?) {
        // A missing bundle or key becomes an empty string, so the event is still sent with blank
        // fields; any exception is printed and swallowed.
        try {
            val type = data?.getString("jumpType") ?: ""
            val jumpId = data?.getString("jumpId") ?: ""
            val productId = data?.getString("productId") ?: ""
            val pushId = data?.getString("pushId") ?: ""
            val json = JSONObject()
            json.put("type", type)
            json.put("push_id", pushId)
            // userId and phone_number are added only for a logged-in user, while shopId is always
            // sent.
            if (LoginManager.isLoggedIn()) {
                json.put("userId", AppConfig.userId)
                json.put("phone_number", LoginManager.getPhoneNumber())
            }
            json.put("shopId", AppConfig.shopId)
            json.put("productId", productId)
            json.put("activityId", jumpId)
            SensorsDataAPI.sharedInstance().track("receiveNotificationMessage", json)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    override fun onCreate() {
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        try {
            // Returns before tracking, so these messages leave no analytics event and no
            // notification.
            if (message.data.containsKey("af-uinstall-tracking")) {
                return
            }
            val data = message.toIntent().extras
            val showType = data?.getString("showType") ?: ""
            // showType "2" is silent: it only notifies listeners and is neither tracked nor shown.
            if (showType == "2") {
                AppEventBus.EventBusInstance.post(CutPushEvent())
                return
            }
            // Tracking runs before the title check, so data-only messages are still recorded even
            // though nothing is displayed.
            trackPushEvent(data)

            val title = message.notification?.title ?: ""
            val content = message.notification?.body ?: ""
            if (title.isEmpty() || content.isEmpty()) return

            val intent = Intent()
            intent.setClass(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Copying the extras lets SplashActivity read fields such as jumpType, jumpId and
            // productId when the notification is tapped.
            if (data != null) {
                intent.putExtras(data)
            }
            PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Each message's intent keeps its own request code, so a later one can't overwrite its extras.
            val notificationId = NotificationHelper.nextId()
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // The same notificationId serves as the PendingIntent request code and the
            // notification id.
            NotificationHelper(baseContext).showNotification(title, content, pendingIntent, notificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Giving AppsFlyer the new token lets its uninstall-tracking pushes keep reaching this
        // device.
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }
}
