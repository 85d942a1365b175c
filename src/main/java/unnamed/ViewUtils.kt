/*
 * Provides View and TextView extensions for visibility, fades, reading text, paint styling, focus
 * and snapshots. Helpers on nullable receivers accept null and either do nothing or return 0 or
 * null. The toggle helpers route through makeVisible, makeGone and makeInvisible. The first two
 * write visibility only when it differs, while makeInvisible always writes it. The fade helpers
 * set the final visibility first and then run an alpha animation with fillAfter, so the last alpha
 * stays applied.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.text.Editable
import android.text.TextPaint
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

fun View?.makeVisible() {
    this?.also {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }
}

fun View?.makeGone() {
    this?.also {
        if (visibility != View.GONE) {
            visibility = View.GONE
        }
    }
}

fun View?.makeInvisible() {
    this?.also {
        visibility = View.INVISIBLE
    }
}

fun View?.toggleVisible(visible: Boolean) {
    if(visible) this?.makeVisible() else this?.makeGone()
}

fun View?.toggleGone(gone: Boolean) {
    if(gone) this?.makeGone() else this?.makeVisible()
}

/** Shown while visible holds, else gone (toggleVisible). */
fun View?.visibleIf(visible: Boolean) = toggleVisible(visible)

/** Gone while gone holds, else shown (toggleGone). */
fun View?.goneIf(gone: Boolean) = toggleGone(gone)

fun View?.toggleInvisible(invisible: Boolean) {
    if(invisible) this?.makeInvisible() else this?.makeVisible()
}


fun View?.fadeIn(duration: Long = 500L) {
    this?.visibility = View.VISIBLE
    this?.let {
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = duration
        fadeIn.fillAfter = true
        this.startAnimation(fadeIn)
    }
}

fun View?.fadeOut(duration: Long = 500L) {
    this?.visibility = View.GONE
    this?.let {
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = duration
        fadeOut.fillAfter = true
        this.startAnimation(fadeOut)
    }
}

fun View?.fadeOutInvisible(duration: Long = 500L) {
    this?.visibility = View.INVISIBLE
    if(this == null) return
    val fadeOut = AlphaAnimation(1f, 0f)
    fadeOut.duration = duration
    fadeOut.fillAfter = true
    this.startAnimation(fadeOut)
}

fun View?.animateAlpha(alpha: Float, duration: Long = 0L) {
    // A NaN alpha is ignored, and the default duration of 0 moves straight to the target alpha.
    if(alpha.isNaN() || this == null) return
    this.animate()?.alpha(alpha)?.setDuration(duration)?.start()
}

fun View.bindEnabledTo(et: EditText, method: () -> Boolean) {
    et.addTextChangedListener(object: SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Re-evaluates method on every text change, so the enabled state follows the field's
            // contents.
            this@bindEnabledTo.isEnabled = method()
        }
    })
}

fun EditText.watchMinLength(minLength: Int, valueOk: (Boolean) -> Unit) {
    addTextChangedListener(object: SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            val text = s.toString()
            // Reports on each edit whether the text has at least minLength characters; with
            // minLength 6, "abc" gives false.
            valueOk(text.length >= minLength)
        }
    })
}

fun RecyclerView?.findFirstVisiblePosition(): Int {
    // Returns 0 when the view is null or its layout manager is not a LinearLayoutManager; an empty
    // list gives RecyclerView.NO_POSITION from the manager.
    return (this?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
}

fun TextView.getTrimmedText() : String = text.toString().trim()

fun TextView.getTextWithoutSpaces(): String {
    // Trims the ends first and then removes each plain space inside, so " 12 34 " becomes "1234";
    // tabs stay.
    return this.getTrimmedText().replace(" ", "")
}

fun TextView.applyGradientText(content: String, colors: IntArray) {
    val paint: TextPaint = paint
    val width = paint.measureText(content)
    // The gradient spans x from 0 to the measured width of content and y from 0 to |top| - bottom
    // of the font metrics, and it clamps beyond that. LinearGradient needs at least two colors,
    // and colors[0] also becomes the text color.
    val textShader: Shader = LinearGradient(
        0F,
        0F, width, abs(paint.fontMetrics.top) - paint.fontMetrics.bottom, colors, null,
        Shader.TileMode.CLAMP
    )
    paint.shader = textShader
    setTextColor(colors[0])
}

fun TextView.applyErrorGradient(content: String) {
    applyGradientText(content, intArrayOf(Color.parseColor("#90FF4A4A"), Color.parseColor("#FF4A4A")))
}

fun TextView.applyUnderline() {
    // Flags are replaced rather than combined, so calling applyStrikeThrough afterwards drops the
    // underline; anti-aliasing is set again after the reset.
    with(paint) { flags = Paint.UNDERLINE_TEXT_FLAG
        isAntiAlias = true
    }
}

fun TextView.applyStrikeThrough() {
    with(paint) { flags = Paint.STRIKE_THRU_TEXT_FLAG
        isAntiAlias = true
    }
}


fun EditText.requestEditFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    this.findFocus()
}

fun setClickListeners(view: Array<View?>, onClickListener: View.OnClickListener) {
    for (it in view) {
        it?.setOnClickListener(onClickListener)
    }
}

fun setBold(view: Array<TextView?>, isBold: Boolean = true) {
    for (it in view) {
        if(it == null) continue
        it.paint.isFakeBoldText = isBold
    }
}

/**
 * Spins the view a full turn about its centre every 800 ms, linearly and without end.
 */
fun startSpin(mView: View) {
    val animRot = RotateAnimation(
        0f,
        360F,
        RotateAnimation.RELATIVE_TO_SELF, 0.5F,
        RotateAnimation.RELATIVE_TO_SELF, 0.5F
    )
    animRot.duration = 800
    animRot.fillAfter = true
    animRot.repeatMode = RotateAnimation.RESTART
    val interpolator = LinearInterpolator()
    animRot.interpolator = interpolator
    animRot.repeatCount = RotateAnimation.INFINITE
    mView.startAnimation(animRot)
}

fun View.setRoundedCorners(radius: Float) {
    // Below Lollipop nothing happens; otherwise the radius is converted from dp to px for the
    // outline clip.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        clipToOutline = true
        outlineProvider = RoundedOutlineProvider(SizeUtils.dpToPx(radius))
    }
}

/** A picture of the view as it is drawn now; null without a view or before it has a size. */
fun View?.createBitmap(): Bitmap? {
    if (this == null || width <= 0 || height <= 0) return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
