/*
 * Adds Context helpers: a reified lookup of a system service by its class, and two overloads that
 * obtain a styled TypedArray, run the block with it as receiver and then recycle it.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

inline fun <reified T: Any> Context.getSystemService(): T? = ContextCompat.getSystemService(this, T::class.java)

fun Context.withStyledAttributes(
        @StyleRes styleResId: Int,
        attrs: IntArray,
        block: TypedArray.() -> Unit
) {
    val typedArray = obtainStyledAttributes(styleResId, attrs)
    typedArray.block()
    // After recycle the array must not be read again, so the block must not keep a reference to
    // it.
    typedArray.recycle()
}

fun Context.withStyledAttributes(
        set: AttributeSet? = null,
        attrs: IntArray,
        @AttrRes defStyleAttr: Int = 0,
        @StyleRes defStyleRes: Int = 0,
        block: TypedArray.() -> Unit
) {
    val typedArray = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
    typedArray.block()
    typedArray.recycle()
}
