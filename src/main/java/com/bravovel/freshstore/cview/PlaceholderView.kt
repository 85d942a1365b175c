/*
 * Frame layout that inflates one placeholder layout and switches among its loading, error and
 * empty panels on request. Each show method calls makeGone on the other panels before calling
 * makeVisible on its own. Every lookup goes through findCachedView, which keeps each found view by
 * id so later calls skip findViewById. A tap on the retry view switches to loading first and then
 * runs the stored listener.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravovel.freshstore.R
import unnamed.isNotEmpty
import unnamed.makeGone
import unnamed.makeVisible

/**
 *描述 空视图
 *
 */

class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Retry callback, set directly or through setOnPlaceholderListener; when it is null a retry
     * tap still switches to the loading panel.
     */
    var listener: (() -> Unit)? = null
    /**
     * Maps a view id to the view found for it; ids that find nothing are never stored, so they are
     * searched again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * This block must come after viewCache is declared, because initViews calls findCachedView;
     * declared later, viewCache would still be null here.
     */
    init {
        initViews(context)
    }

    /**
     * 初始化布局
     * @param context Context
     */
    private fun initViews(context: Context) {
        // With this as root the layout's views are attached to this frame and the call returns
        // this, so later lookups search the inflated content.
        val view = View.inflate(context, R.layout.placeholder_layout, this)
        // Loading is shown before the callback so the callback can go on to showEmpty or showError
        // without its state being overwritten.
        view.findViewById<TextView>(R.id.btn_dsl).setOnClickListener {
            showLoading()
            listener?.invoke()
        }
        // 空视图点击不做处理
        (findCachedView(R.id.emptyView) as LinearLayout).setOnClickListener {}
    }

    /**
     * 是否正在loading
     * @return Boolean
     */
    fun isLoading(): Boolean {
        // The nullable cast lets a missing loadingView yield false instead of throwing.
        val loadingView = (findCachedView(R.id.loadingView) as FrameLayout?)
        return loadingView != null && loadingView.visibility == View.VISIBLE
    }

    /**
     * 隐藏所有
     */
    fun hideAll() {
        (findCachedView(R.id.loadingView) as FrameLayout?)?.makeGone()
        (findCachedView(R.id.errorLayout) as LinearLayout?)?.makeGone()
        (findCachedView(R.id.emptyView) as LinearLayout?)?.makeGone()
    }

    /**
     * 显示空视图
     * @param icon Int
     * @param emptyValue String
     */
    fun showEmpty(icon: Int = 0, emptyValue: String = "") {
        // hideAll runs first so any error or loading panel is cleared before the empty panel is
        // revealed.
        hideAll()
        (findCachedView(R.id.emptyView) as LinearLayout?)?.makeVisible()
        // An icon of 0 or an empty text keeps what the layout or an earlier call set, so
        // showEmpty() with defaults only switches panels.
        if (icon != 0) {
            (findCachedView(R.id.emptyIv) as ImageView?)?.setImageResource(icon)
        }
        if (emptyValue.isNotEmpty()) {
            (findCachedView(R.id.emptyTv) as TextView?)?.text = emptyValue
        }
    }

    /**
     * 显示错误试图
     * @param errorTip String?
     */
    /** The error state with its own text. */
    fun showDefaultError() = showError()

    /**
     * Instead of hideAll this hides the two other panels itself; when the imported isNotEmpty is
     * false for errorTip, the previous error text stays.
     */
    fun showError(errorTip: String? = "") {
        (findCachedView(R.id.loadingView) as FrameLayout?)?.makeGone()
        (findCachedView(R.id.emptyView) as LinearLayout?)?.makeGone()
        (findCachedView(R.id.errorLayout) as LinearLayout?)?.makeVisible()
        if (errorTip.isNotEmpty()) {
            (findCachedView(R.id.errorTv) as TextView?)?.text = errorTip
        }
    }

    /**
     * 显示loading视图
     */
    fun showLoading() {
        (findCachedView(R.id.errorLayout) as LinearLayout?)?.makeGone()
        (findCachedView(R.id.emptyView) as LinearLayout?)?.makeGone()
        (findCachedView(R.id.loadingView) as FrameLayout?)?.makeVisible()
    }

    /**
     * 设置空视图背景色
     * @param color Int
     */
    fun setEmptyViewBackgroundColor(color: Int) {
        (findCachedView(R.id.emptyView) as LinearLayout?)?.setBackgroundColor(color)
    }

    /**
     * 设置错误视图背景色
     * @param backgroundColor Int
     */
    fun setErrorViewBackgroundColor(backgroundColor: Int) {
        (findCachedView(R.id.errorLayout) as LinearLayout?)?.setBackgroundColor(
            backgroundColor
        )
    }

    /**
     * 设置重试回调监听
     * @param listener Function0<Unit>
     */
    fun setOnPlaceholderListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * 清除视图缓存
     */
    fun clearCachedViews() {
        // After clearing, each id is found again with findViewById on its first use, so views
        // inflated anew are not served from old entries.
        viewCache.clear()
    }

    /**
     * 查找并缓存视图
     * @param id Int
     * @return View?
     */
    private fun findCachedView(id: Int): View? {
        // The return inside getOrPut leaves findCachedView itself, so a missing id gives null with
        // nothing put in the map, while a found view is stored and returned on every later call.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

}
