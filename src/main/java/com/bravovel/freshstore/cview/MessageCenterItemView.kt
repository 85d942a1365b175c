/*
 * Inflates its layout into itself, sets the title once from XML, and lets callers update the
 * message text and the badge.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bravovel.freshstore.R

/** A row of the message centre: the kind's title (mc_title), its latest message and unread count. */
class MessageCenterItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_message_center_item, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.MessageCenterItemView)
        findViewById<TextView>(R.id.tv_messageTitle).text = a.getString(R.styleable.MessageCenterItemView_mc_title)
        a.recycle()
    }

    fun setContent(content: String?) {
        // Looks the view up on every call instead of keeping it.
        findViewById<TextView>(R.id.tv_messageContent).text = content
    }

    fun setUnreadCount(count: Int) {
        val badge = findViewById<TextView>(R.id.tv_messageUnread)
        // A count of zero or less hides the badge.
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Caps the shown number: 150 shows "99+" and 5 shows "5". The text is set even while the
        // badge is hidden.
        badge.text = if (count > 99) "99+" else count.toString()
    }
}
