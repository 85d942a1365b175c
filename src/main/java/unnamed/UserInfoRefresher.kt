/*
 * Posts an Intent whose type extra is MineFragment on RxBus; subscribers match on that extra.
 */
package unnamed

import android.content.Context
import android.content.Intent

/** Tells the pages showing the user's profile (the mine tab) that it changed. */
object UserInfoRefresher {
    fun refresh(context: Context) {
        RxBus.instance.post(Intent().putExtra("type", "MineFragment"))
    }
}
