/*
 * Reads the Play install referrer, parses its query parameters, stores attribution values through
 * EventTracker and then reports the app launch. startConnection builds the client and connects.
 * When setup finishes with OK, readInstallReferrer parses the referrer string, and every path of
 * the setup callback ends the connection. referrerClient is the state shared between the callback
 * and the read. reportAppLaunch sends the launch report only while the stored AppLaunch flag is
 * true, and sets it to false first.
 */
package unnamed

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import me.jessyan.autosize.utils.LogUtils
import org.json.JSONException
import unnamed.NumberUtils as UrlParamParser

class InstallReferrerTracker(
    val context: Context
) {
    /**
     * Set by startConnection and read by the callbacks; it stays null until startConnection runs.
     */
    private var referrerClient: InstallReferrerClient? = null

    fun startConnection() {
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient?.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    try {
                        // If the client is null or not ready the callback returns at once; the
                        // finally block still ends the connection.
                        referrerClient?.takeIf { it.isReady } ?: return

                        when (responseCode) {
                            // Only OK reads the referrer; the two listed failure codes are just
                            // logged and any other code does nothing.
                            InstallReferrerClient.InstallReferrerResponse.OK -> readInstallReferrer()

                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> LogUtils.e(
                                "========>FEATURE_NOT_SUPPORTED"
                            )

                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> LogUtils.e(
                                "========>SERVICE_UNAVAILABLE"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        endConnection()
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    endConnection()
                }
            })
        } catch (e: Exception) {
            // A failure while building or connecting also ends the connection.
            e.printStackTrace()
            endConnection()
        }
    }

    private fun endConnection() {
        try {
            referrerClient?.endConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readInstallReferrer() {
        try {
            val referrerDetails = referrerClient?.installReferrer
            referrerDetails?.let { details ->
                val params = UrlParamParser.parseQueryParams(details.installReferrer)
                val utmSource = params["utm_source"]
                val utmMedium = params["utm_medium"]
                val utmContent = params["utm_content"]
                val userId = params["userId"]
                val mobile = params["phoneNumber"]
                val jumpNo = params["jumpNo"]
                val jumpId = params["jumpId"]
                val activeId = params["activeId"]
                val sourceType = params["sourceType"]
                val channel = params["channel"]

                // A non-empty jumpNo takes priority: user id, jump and source values are stored,
                // and phone number and activeId only when non-empty. Otherwise utm_content is
                // stored only when utm_source contains "H5".
                if (StringChecks.isNotEmpty(jumpNo)) {
                    EventTracker.getInstance().putString("utm_user_id", userId)
                    if (StringChecks.isNotEmpty(mobile)) {
                        EventTracker.getInstance().putString("utm_phone_number", mobile)
                    }
                    if (StringChecks.isNotEmpty(activeId)) {
                        EventTracker.getInstance().putString("utm_active_id", activeId)
                    }
                    EventTracker.getInstance().putString("utm_jump_no", jumpNo)
                    EventTracker.getInstance().putString("utm_jump_id", jumpId)
                    EventTracker.getInstance().putString("utm_source_type", sourceType)
                } else if (StringChecks.isNotEmpty(utmContent)) {
                    if (utmSource?.contains("H5") == true) EventTracker.getInstance().putString("utm_content", utmContent)
                }
                // The raw referrer string is stored and reportAppLaunch is called whichever branch
                // ran above.
                EventTracker.getInstance().putString("key_user_source", details.installReferrer)
                reportAppLaunch(utmSource, utmContent, utmMedium, channel, details.installReferrer)
                LogUtils.e("========>Install:" + params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    fun reportAppLaunch(utmSource: String?, utmContent: String?, utmMedium: String?, channel: String?, installReferrer: String?) {
        // With a default of true, the report is sent unless AppLaunch was stored as false earlier;
        // the flag is set to false before reporting.
        EventTracker.getInstance().getBoolean("AppLaunch", true)?.takeIf { it }?.let {
            EventTracker.getInstance().putBoolean("AppLaunch", false)
            LaunchReporter.reportLaunch(utmSource, utmContent, utmMedium, installReferrer, "1", channel)
        }
    }
}
