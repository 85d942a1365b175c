package unnamed

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/** Resource values of the running app; also reached as DeviceUtils.instance. */
object DeviceUtils {
    val instance: DeviceUtils
        get() = this

    /** The application's context. */
    val appContext: Context
        get() = Utils.getApp()

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)
}
