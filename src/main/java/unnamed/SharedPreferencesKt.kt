/*
 * Runs the caller's edits on a new editor, then saves with synchronous commit when requested,
 * otherwise with asynchronous apply.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
inline fun SharedPreferences.edit(
    commit: Boolean = false,
    action: SharedPreferences.Editor.() -> Unit
) {
    this.edit().also {
        action(it)
        if (commit) it.commit() else it.apply()
    }
}
