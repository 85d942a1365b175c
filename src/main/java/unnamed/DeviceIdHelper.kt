/*
 * Returns the Android ID when it is non-empty. Otherwise it returns a UUID kept under "DEVICE_ID"
 * in EventTracker, creating and saving one when none is stored. Any exception produces a fresh
 * UUID that replaces the stored one.
 */
package unnamed

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import java.util.UUID

object DeviceIdHelper {

    @JvmStatic
    fun getDeviceId(): String {
        return try {
            var ids = DeviceUtils.getAndroidID()
            if (!TextUtils.isEmpty(ids)) return ids

            ids = EventTracker.getInstance().getString("DEVICE_ID")
            if (!TextUtils.isEmpty(ids)) return ids

            ids = UUID.randomUUID().toString()
            EventTracker.getInstance().putString("DEVICE_ID", ids)
            return ids
        } catch (e: Exception) {
            e.printStackTrace()

            val uuid = UUID.randomUUID().toString()
            EventTracker.getInstance().putString("DEVICE_ID", uuid)
            return uuid
        }
    }
}
