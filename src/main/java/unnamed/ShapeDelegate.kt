/*
 * Builds a view's background from styled attributes and setters: a solid or linear-gradient fill,
 * corner radii, a stroke, and pressed-state variants. The constructor reads the RoundTextView
 * attributes into fields. Each setter changes a field and calls updateBackground, which rebuilds
 * the background from all fields. That is either a RippleDrawable around the normal
 * GradientDrawable, or a StateListDrawable holding normal and pressed GradientDrawables; for a
 * TextView it also installs a pressed text color. Int.MAX_VALUE in a press color field means not
 * set.
 */
package unnamed

import com.bravovel.freshstore.R
import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class ShapeDelegate(
        private val view: View,
        private val context: Context,
        attr: AttributeSet?
) {
    private  var backgroundColor = 0    //背景色
    private  var backgroundPressColor = 0   //按下时的背景颜色
    private  var cornerRadius = 0   //圆角半径
    private  var cornerRadiusTL = 0   //圆角半径
    private  var cornerRadiusTR = 0   //圆角半径
    private  var cornerRadiusBL = 0   //圆角半径
    private  var cornerRadiusBR = 0   //圆角半径
    private  var strokeWidth = 0    //边框宽度
    private  var strokeColor = 0    //边框颜色
    private  var strokePressColor = 0   //按下时的边框颜色
    /**
     * Int.MAX_VALUE, the attribute default, leaves the text colors untouched.
     */
    private  var textPressColor = 0 //按下时的文字颜色

    private  var radiusHalfHeight = false   //圆角半径是否为高度的一半
    private  var widthHeightEqual = false   //宽高是否相等

    private  var rippleEnable = false   //是否开启水波纹效果

    private  var gradualOrientationTopBottom = false    //背景渐变方向(是否上下)

    /**
     * Reused on every updateBackground for the unpressed look; pressGradientDrawable plays the
     * same role for the pressed state.
     */
    private val gradientDrawable = GradientDrawable()

    private val pressGradientDrawable = GradientDrawable()

    private var backgroundColors: IntArray = intArrayOf()    //背景渐变色

    private var backgroundPressColors: IntArray = intArrayOf() //按下时的背景渐变色

    /**
     * Holds x and y radius pairs for top-left, top-right, bottom-right and bottom-left, in that
     * order.
     */
    private val cornerRadii = FloatArray(8) //使用数组确保只创建一次

    /**
     * Sets one drawable from the given fill and stroke color plus the shared corner and
     * stroke-width fields. It is called for the normal drawable and, with press values, for the
     * pressed one.
     */
    private fun applyGradientDrawable(drawable: GradientDrawable, color: Int, colors: IntArray, strokeColor: Int) {
        if (colors.isNotEmpty()) {
            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            if (gradualOrientationTopBottom) {
                drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            } else {
                drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
            drawable.colors = colors
        } else {
            drawable.setColor(color)
        }

        // Any positive per-corner radius switches to per-corner mode and cornerRadius is then
        // ignored; corners left at 0 stay square. Example: TL=8 and the rest 0 give
        // [8,8,0,0,0,0,0,0].
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            cornerRadii[0] = cornerRadiusTL.toFloat()
            cornerRadii[1] = cornerRadiusTL.toFloat()

            cornerRadii[2] = cornerRadiusTR.toFloat()
            cornerRadii[3] = cornerRadiusTR.toFloat()

            cornerRadii[4] = cornerRadiusBR.toFloat()
            cornerRadii[5] = cornerRadiusBR.toFloat()

            cornerRadii[6] = cornerRadiusBL.toFloat()
            cornerRadii[7] = cornerRadiusBL.toFloat()

            drawable.cornerRadii = cornerRadii
        } else {
            drawable.setCornerRadius(cornerRadius.toFloat())
        }

        drawable.setStroke(strokeWidth, strokeColor)
    }

    fun setRadiusHalfHeight(radiusHalfHeight: Boolean) {
        this.radiusHalfHeight = radiusHalfHeight
        updateBackground()
    }

    fun setWidthHeightEqual(widthHeightEqual: Boolean) {
        this.widthHeightEqual = widthHeightEqual
        updateBackground()
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        updateBackground()
    }

    fun setStrokePressColor(strokePressColor: Int) {
        this.strokePressColor = strokePressColor
        updateBackground()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        // Takes dp and stores pixels, so getStrokeWidth returns pixels, not the value passed in.
        this.strokeWidth = dpToPx(strokeWidth.toFloat())
        updateBackground()
    }

    fun setTextPressColor(textPressColor: Int) {
        this.textPressColor = textPressColor
        updateBackground()
    }

    fun spToPx(sp: Float): Int {
        return (context.resources.displayMetrics.scaledDensity * sp + 0.5f).toInt()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, like spToPx. Example: density
     * 2.625 and 3 dp give 7.875 + 0.5 = 8.375, stored as 8.
     */
    fun dpToPx(dp: Float): Int {
        return (context.resources.displayMetrics.density * dp + 0.5f).toInt()
    }

    fun getBackgroundColor(): Int {
        return backgroundColor
    }

    fun  getBackgroundPressColor(): Int {
        return backgroundPressColor
    }

    fun getCornerRadius(): Int {
        return cornerRadius
    }

    fun getCornerRadiusBL(): Int {
        return cornerRadiusBL
    }

    fun getCornerRadiusBR(): Int {
        return cornerRadiusBR
    }

    fun getCornerRadiusTL(): Int {
        return cornerRadiusTL
    }

    fun getCornerRadiusTR(): Int {
        return cornerRadiusTR
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun createColorStateList(normalColor: Int, pressedColor: Int): ColorStateList {
        // ColorStateList takes the first matching entry. The empty state set matches everything,
        // so it must stay last. Pressed, focused or activated gets pressedColor; any other state
        // gets normalColor.
        val colors = intArrayOf(pressedColor, pressedColor, pressedColor, normalColor)
        val states = arrayOfNulls<IntArray?>(4)
        states[0] = intArrayOf(android.R.attr.state_pressed)
        states[1] = intArrayOf(android.R.attr.state_focused)
        states[2] = intArrayOf(android.R.attr.state_activated)
        states[3] = intArrayOf()
        // All four slots are filled above, so the cast to non-null arrays holds.
        return ColorStateList(states as Array<IntArray>, colors)
    }

    fun getStrokeColor(): Int {
        return strokeColor
    }

    fun getStrokePressColor(): Int {
        return strokePressColor
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    fun getTextPressColor(): Int {
        return textPressColor
    }

    fun isRadiusHalfHeight(): Boolean {
        return radiusHalfHeight
    }

    fun isWidthHeightEqual(): Boolean {
        return widthHeightEqual
    }

    /**
     * Reads each RoundTextView attribute once at construction. Dimension attributes arrive in
     * pixels, while setCornerRadius and setStrokeWidth take dp.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView)

        backgroundColor = a.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0)
        // Press colors default to Int.MAX_VALUE, which updateBackground reads as not set; plain
        // colors default to 0.
        backgroundPressColor = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Int.MAX_VALUE)
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0)
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0)
        strokeColor = a.getColor(R.styleable.RoundTextView_rv_strokeColor, 0)
        strokePressColor = a.getColor(R.styleable.RoundTextView_rv_strokePressColor, Int.MAX_VALUE)
        textPressColor = a.getColor(R.styleable.RoundTextView_rv_textPressColor, Int.MAX_VALUE)

        radiusHalfHeight = a.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false)
        widthHeightEqual = a.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false)

        cornerRadiusTL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0)
        cornerRadiusTR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0)
        cornerRadiusBL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0)
        cornerRadiusBR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0)

        // Ripple defaults to on, so the StateListDrawable path runs only when this is false or
        // below Lollipop.
        rippleEnable = a.getBoolean(R.styleable.RoundTextView_rv_isRippleEnable, true)

        // A gradient color equal to its default counts as not given, and gradient colors are used
        // only when backgroundColor is 0.
        var backgroundColorStart = a.getColor(R.styleable.RoundTextView_rv_backgroundColorStart, -0x2)
        var backgroundColorCenter = a.getColor(R.styleable.RoundTextView_rv_backgroundColorCenter, -0x2)
        var backgroundColorEnd = a.getColor(R.styleable.RoundTextView_rv_backgroundColorEnd, -0x2)
        gradualOrientationTopBottom = a.getBoolean(R.styleable.RoundTextView_rv_backgroundGradualOrientationTopBottom, false)
        // Start, center and end give a three-color gradient, and start with end gives two. Any
        // other combination leaves backgroundColors empty, so the solid backgroundColor is drawn.
        if (backgroundColor == 0 && backgroundColorStart != -0x2 && backgroundColorCenter != -0x2 && backgroundColorEnd != -0x2) {
            backgroundColors = intArrayOf(backgroundColorStart, backgroundColorCenter, backgroundColorEnd)
        } else if (backgroundColor == 0 && backgroundColorStart != -0x2 && backgroundColorEnd != -0x2) {
            backgroundColors = intArrayOf(backgroundColorStart, backgroundColorEnd)
        }

        var backgroundPressColorStart = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColorStart, -0x1)
        var backgroundPressColorCenter = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColorCenter, -0x1)
        var backgroundPressColorEnd = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColorEnd, -0x1)
        // backgroundPressColor defaults to Int.MAX_VALUE, so press gradient colors are read only
        // when rv_backgroundPressColor is given explicitly as 0.
        if (backgroundPressColor == 0 && backgroundPressColorStart != -0x1 && backgroundPressColorCenter != -0x1 && backgroundPressColorEnd != -0x1) {
            backgroundPressColors = intArrayOf(backgroundPressColorStart, backgroundPressColorCenter, backgroundPressColorEnd)
        } else if (backgroundPressColor == 0 && backgroundPressColorStart != -0x1 && backgroundPressColorEnd != -0x1) {
            backgroundPressColors = intArrayOf(backgroundPressColorStart, backgroundPressColorEnd)
        }

        a.recycle()
    }


    /****
     * 设置背景颜色
     * @param backgroundColor 背景颜色
     */
    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        // Clearing both gradient arrays lets the solid color show, since applyGradientDrawable
        // prefers a non-empty gradient.
        this.backgroundColors = intArrayOf()
        backgroundPressColors = intArrayOf()
        updateBackground()
    }

    /****
     * 设置渐变色
     * @param colors 渐变色组
     */
    fun setBackgroundColors(colors: IntArray) {
        // backgroundColor is kept but not drawn while this array is non-empty; an empty array
        // falls back to it.
        this.backgroundColors = colors
        updateBackground()
    }

    /****
     * 设置按下的颜色
     * @param backgroundPressColor 按下的颜色
     */
    fun setBackgroundPressColor(backgroundPressColor: Int) {
        // Any value but Int.MAX_VALUE enables the pressed drawable in the non-ripple path; in the
        // ripple path it is the ripple's pressed color.
        this.backgroundPressColor = backgroundPressColor
        updateBackground()
    }

    /****
     * 设置按下渐变色
     * @param colors 渐变色组
     */
    fun setBackgroundPressColors(colors: IntArray) {
        this.backgroundPressColors = colors
        updateBackground()
    }

    /**
     * Rebuilds the whole background from the current fields and assigns it to the view. Every
     * setter calls this, so each change costs one rebuild.
     */
    fun updateBackground() {
        val stateListDrawable = StateListDrawable()
        // With ripple on, the ripple color alone marks presses, so strokePressColor and
        // backgroundPressColors are not applied in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnable) {
            stateListDrawable.apply {
                applyGradientDrawable(gradientDrawable, backgroundColor, backgroundColors, strokeColor)
                // The ripple takes the normal drawable as content and no mask.
                val drawable = RippleDrawable(
                        createColorStateList(backgroundColor, backgroundPressColor), gradientDrawable, null)
                view.background = drawable
            }
        } else {
            stateListDrawable.apply {
                applyGradientDrawable(gradientDrawable, backgroundColor, backgroundColors, strokeColor)
                addState(intArrayOf(-android.R.attr.state_pressed), gradientDrawable)
                // A pressed entry is added only when some press setting exists; unset press values
                // fall back to the normal ones. Example: with only strokePressColor set and no
                // press gradient, the pressed drawable has a solid backgroundColor fill and the
                // press stroke.
                if (backgroundPressColor != Int.MAX_VALUE || backgroundPressColors.isNotEmpty() || strokePressColor != Int.MAX_VALUE) {
                    val tmpBackgroundPressColor = if (backgroundPressColor == Int.MAX_VALUE) backgroundColor else backgroundPressColor
                    applyGradientDrawable(pressGradientDrawable, tmpBackgroundPressColor, backgroundPressColors, if (strokePressColor == Int.MAX_VALUE) strokeColor else strokePressColor)
                    addState(intArrayOf(android.R.attr.state_pressed), pressGradientDrawable)
                }
            }
            view.background = stateListDrawable
        }

        // Builds a two-state list from the current default text color, so other states the
        // previous list separated, such as disabled, now share that color.
        if (view is TextView && textPressColor != Int.MAX_VALUE) {
            val defaultTextColor = (view as TextView).textColors
            val textColors = ColorStateList(arrayOf(
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_pressed)
            ), intArrayOf(defaultTextColor.defaultColor, textPressColor));
            (view as TextView).setTextColor(textColors)
        }
    }

    /****
     * 设置圆角半径
     * @param cornerRadius 圆角半径
     */
    fun setCornerRadius(cornerRadius: Int) {
        // Converts dp to pixels, unlike the per-corner setters below, which store pixels as given.
        this.cornerRadius = dpToPx(cornerRadius.toFloat())
        updateBackground()
    }

    /**
     * Stored without conversion; any positive per-corner value overrides cornerRadius in
     * applyGradientDrawable.
     */
    fun setCornerRadiusBL(cornerRadiusBL: Int) {
        this.cornerRadiusBL = cornerRadiusBL
        updateBackground()
    }

    fun setCornerRadiusBR(cornerRadiusBR: Int) {
        this.cornerRadiusBR = cornerRadiusBR
        updateBackground()
    }

    fun setCornerRadiusTL(cornerRadiusTL: Int) {
        this.cornerRadiusTL = cornerRadiusTL
        updateBackground()
    }

    fun setCornerRadiusTR(cornerRadiusTR: Int) {
        this.cornerRadiusTR = cornerRadiusTR
        updateBackground()
    }

    /**
     * Placed after all properties, so it runs after their initializers, which would otherwise
     * overwrite the values read here. It does not call updateBackground, so the view's background
     * is set only by a later setter or updateBackground call.
     */
    init {
        initAttributes(context, attr)
    }
}
