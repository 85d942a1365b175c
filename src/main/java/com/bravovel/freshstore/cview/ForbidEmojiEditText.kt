/*
 * Adds one input filter that rebuilds each inserted text code point by code point, keeping every
 * code point that isEmoji does not flag.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An EditText that takes no emoji: typed or pasted emoji (and other pictographs) are dropped. */
class ForbidEmojiEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        // Appended to the existing filters, so a length limit set in XML still applies.
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val cp = Character.codePointAt(source, i)
                if (!isEmoji(cp)) kept.appendCodePoint(cp)
                i += Character.charCount(cp)
            }
            // null accepts the input unchanged; otherwise the kept text replaces it. For example,
            // 'a', U+1F600 (two chars) and 'b' become "ab".
            if (kept.length == end - start) null else kept
        }
    }

    /**
     * Any code point above U+FFFF counts, plus the listed symbol blocks and joiners.
     */
    private fun isEmoji(cp: Int): Boolean =
        Character.isSupplementaryCodePoint(cp) || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF ||
            cp in 0xFE00..0xFE0F || cp == 0x200D || cp == 0x20E3
}
