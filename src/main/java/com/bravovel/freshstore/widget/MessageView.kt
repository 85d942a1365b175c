/*
 * Inflates view_message into itself and only ever changes the badge. For example, 150 shows "99+"
 * and 5 shows "5", while 0 or a negative count hides the badge, though its text is still set.
 */
package com.bravovel.freshstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bravovel.freshstore.R

/** The messages icon with its unread count (hidden at 0, "99+" above 99). */
class MessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_message, this)
    }

    fun setUnreadCount(count: Int) {
        val badge = findViewById<TextView>(R.id.tv_unreadCount)
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        badge.text = if (count > 99) "99+" else count.toString()
    }
}
