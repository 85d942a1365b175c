/*
 * Builds a configurable dialog with an optional title, a content area holding either a text
 * message or a caller's view, and a row or list of buttons. Callers chain the setters, which only
 * store values in fields; initView reads all of them when the dialog's view is created, so
 * settings must be made before then to take effect. Button data goes from setData or
 * addDefaultButtons into the shared buttons list, which ButtonAdapter renders. A tap goes through
 * onAdapterItemClick to the listener and then, unless turned off, dismisses the dialog.
 * positionCenter picks between a fixed-width centred dialog and a bottom style with only the top
 * corners rounded.
 */
package unnamed

import com.bravovel.freshstore.R
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.data.DialogButBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.widget.round.RoundConstraintLayout
import com.bravovel.freshstore.widget.round.RoundFrameLayout
import com.bravovel.freshstore.widget.round.RoundTextView

class CommonDialog : BaseDialogFragment2() {
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var rootLayout: RoundConstraintLayout? = null
    private var contentLayout: FrameLayout? = null
    private var titleView: RoundTextView? = null
    private var listView: RecyclerView? = null
    private var bottomLine: View? = null

    private var listener: OnCommonDialogListener? = null
    private var message: CharSequence? = null
    private var customView: View? = null
    private var titleTextSize = 0f
    private var noButtons = false
    private var height = 0
    private var bottomMargin = 0
    private var padding = 0
    private var topMargin = 0
    private var hideBottomLine = false
    private var textColor = R.color.color_666666
    private var textSize = 16f
    private var isCenter = true
    private var positionCenter = true
    private var title = ""
    private var titleColor = R.color.color_333333
    private var titleBackgroundColor = R.color.transparent
    /**
     * Fallback button background in ButtonAdapter, used when an item sets neither bgColor1 nor
     * bgColor2.
     */
    private var backgroundColor = R.color.transparent
    private var backgroundRes = R.color.white
    private var dismissOnClick = true
    /**
     * Live list shared with the adapter and returned by getButtons, so changes made through either
     * show up in the next setList.
     */
    private val buttons = ArrayList<DialogButBean>()
    /**
     * Built with this dialog so the adapter can read horizontal, hideBottomLine and
     * backgroundColor while binding rows.
     */
    private val adapter = ButtonAdapter(this)
    /**
     * Only used when positionCenter is false; the centred dialog always takes its width from
     * DensityUtils.dp2px(300.0f).
     */
    private var width = -1
    private var cancelable = true
    private var cornerRadius = 8
    private var horizontal = true

    companion object {
        /** The same as create(). */
        fun newDialog(): CommonDialog = create()

        fun create () : CommonDialog {
            return CommonDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.base_common_dialog
    }

    override fun getDialogHeight(): Int {
        // A height of 0, the default, means the dialog wraps its content.
        return if (height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height
    }

    override fun getDialogWidth(): Int {
        return if (this.positionCenter) {
            DensityUtils.dp2px(300.0f)
        } else width
    }

    override fun initView(view: View) {
        rootLayout = view.findViewById(R.id.dialogRootLayout)
        contentLayout = view.findViewById(R.id.dialogContentLayout)
        titleView = view.findViewById(R.id.dialogLoadingTitle)
        listView = view.findViewById(R.id.baseDialogList)
        bottomLine = view.findViewById(R.id.bottomLine)

        // Starts the content area empty before exactly one message or custom view is added further
        // down.
        contentLayout?.removeAllViews()

        rootLayout?.getDelegate()?.setBackgroundColor(
            NetworkUtils.getColorSafe(context, backgroundRes))

        if (positionCenter) {
            setCenterPosition()
        } else {
            // Bottom style: the lower corners stay square and the top ones get cornerRadius passed
            // through DensityUtils.dp2px.
            rootLayout?.getDelegate()?.apply {
                setCornerRadiusBL(0)
                setCornerRadiusBR(0)
                setCornerRadiusTL(DensityUtils.dp2px(cornerRadius.toFloat()))
                setCornerRadiusTR(DensityUtils.dp2px(cornerRadius.toFloat()))
            }
        }
        if (cornerRadius != 0) {
            titleView?.getDelegate()?.setCornerRadius(cornerRadius)
            rootLayout?.getDelegate()?.setCornerRadius(cornerRadius)
        }
        if (bottomMargin != 0) {
            (rootLayout?.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin = bottomMargin
        }
        if (padding != 0) {
            rootLayout?.setPadding(0, 0, 0, padding)
        }
        // Shifts the button list down from the content above it; left alone when 0.
        if (topMargin != 0) {
            (listView?.layoutParams as ConstraintLayout.LayoutParams).topMargin = topMargin
        }

        titleView.toggleVisible(title.isNotEmpty())
        ViewUtils2.setTextColors(titleView,
            NetworkUtils.getColorSafe(context, titleColor))
        titleView?.text = title
        if (titleTextSize != 0f) {
            titleView?.textSize = titleTextSize
        }
        titleView?.getDelegate()?.setBackgroundColor(
            NetworkUtils.getColorSafe(context, titleBackgroundColor))

        // With setNoButtons the divider and list are hidden, and neither default buttons nor the
        // RecyclerView are set up.
        if (noButtons) {
            bottomLine.makeGone()
            listView.makeGone()
        } else {
            // Fills in the two default buttons only if no data was given, so setupRecyclerView
            // never meets an empty list on this path.
            addDefaultButtons()
            setupRecyclerView()
        }

        if (hideBottomLine) {
            bottomLine.makeGone()
        }
        // The content area takes the dialog height minus the title bar, if a title is shown
        val h = if (title.isNotEmpty()) DensityUtils.dp2px(50.0f) else 0
        val w = getDialogHeight()
        // A positive height loses the title bar's share; WRAP_CONTENT, being negative, passes
        // through unchanged. For example, if dp2px(50) gives 150, a height of 600 leaves 450 for
        // the content.
        val h2 = if (w > 0) w - h else w
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h2)
        // A message takes priority: a custom view is only used when no message was set.
        if (message == null && customView == null) {
            contentLayout.makeGone()
        } else if (message != null) {
            val view3 = TextView(
                context
            )
            view3.setTextColor(NetworkUtils.getColorSafe(context, textColor))
            view3.textSize = textSize
            view3.text = message
            val px = DensityUtils.dp2px(13.0f)
            view3.setPadding(px, DensityUtils.dp2px(5.0f), px, px)
            // isCenter, set last by setMessage or setCustomView, centres the text; else a centred
            // dialog adds it as is, and the bottom style wraps it in a ScrollView with its own
            // height in place of h2 so long text can scroll.
            if (isCenter) {
                layoutParams.gravity = 17
                view3.gravity = Gravity.CENTER
                contentLayout?.addView(view3, layoutParams)
            } else if (positionCenter) {
                contentLayout?.addView(view3, layoutParams)
            } else {
                layoutParams.height = DensityUtils.dp2px(400.0f)
                val scrollView = ScrollView(
                    context
                )
                scrollView.addView(view3)
                contentLayout?.addView(scrollView, layoutParams)
            }
        } else {
            if (isCenter) {
                layoutParams.gravity = 17
            }
            // A view that still has a parent cannot be added to another one, so its old parent is
            // emptied first.
            if (customView?.parent != null) {
                (customView?.parent as? ViewGroup)?.removeAllViews()
            }
            contentLayout?.addView(customView, layoutParams)
        }
    }

    /**
     * Returns the live list, not a copy; edits change what the dialog shows when it sets up its
     * buttons.
     */
    fun getButtons(): MutableList<DialogButBean> {
        return buttons
    }

    /**
     * Binds one DialogButBean per row, applying text, icon, size, colour, corners, dimensions and
     * background from the item.
     */
    class ButtonAdapter(val dialog: CommonDialog) : BaseAdapter2<DialogButBean, BaseViewHolder>
            (R.layout.base_item_common_dialog) {
        override fun convert(holder: BaseViewHolder, item: DialogButBean) {
            val baseDialogItemTv = R.id.baseDialogItemTv
            holder.setText(baseDialogItemTv, item.txt)
            val view = holder.getView<TextView>(baseDialogItemTv)

            item.drawable?.let { ViewUtils2.setDrawable(view, it, item.position) }

            // The divider under a button shows only in the horizontal layout, never after the last
            // button, and never when setHideBottomLine was called.
            val isLast = holder.adapterPosition == data.size - 1
            holder.setVisible(R.id.lineView,
                this.dialog.horizontal && !isLast && !this.dialog.hideBottomLine)
            view.textSize = item.textSize
            holder.setTextColor(baseDialogItemTv, item.color)
            holder.getView<RoundFrameLayout>(R.id.dialogButtonLayout).let {
                // A positive uniform corner wins; otherwise the four per-corner values are applied
                // one by one.
                if (item.corner>0) {
                    it.getDelegate().setCornerRadius(item.corner)
                } else {
                    it.getDelegate().setCornerRadiusBL(item.cornerBL)
                    it.getDelegate().setCornerRadiusBR(item.cornerBR)
                    it.getDelegate().setCornerRadiusTL(item.cornerTL)
                    it.getDelegate().setCornerRadiusTR(item.cornerTR)
                }
                if (item.height > 0) it.layoutParams.height = item.height
                if (item.width > 0) it.layoutParams.width = item.width
                // Both colours set passes them together; one set uses that one alone; neither set
                // falls back to the dialog's backgroundColor.
                if (item.bgColor1 != 0 || item.bgColor2 != 0) {
                    if (item.bgColor1 != 0 && item.bgColor2 != 0) {
                        it.getDelegate().setBackgroundColors(intArrayOf(NetworkUtils.getColorSafe(context, item.bgColor1),
                            NetworkUtils.getColorSafe(context, item.bgColor2)))
                    } else if (item.bgColor1 != 0) {
                        it.getDelegate().setBackgroundColor(NetworkUtils.getColorSafe(context, item.bgColor1))
                    } else if (item.bgColor2 != 0) {
                        it.getDelegate().setBackgroundColor(NetworkUtils.getColorSafe(context, item.bgColor2))
                    } else {
                        it.getDelegate().setBackgroundColor(NetworkUtils.getColorSafe(context, this.dialog.backgroundColor))
                    }
                } else {
                    it.getDelegate().setBackgroundColor(NetworkUtils.getColorSafe(context, this.dialog.backgroundColor))
                }
            }
        }
    }

    /**
     * Calls the listener first, with the tapped item, and only then dismisses, so the listener
     * runs while the dialog is still showing.
     */
    private fun onAdapterItemClick(
        dialog: CommonDialog,
        itemAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        dialog.listener?.onItemClick(dialog, position, dialog.adapter.getItem(position))
        if (dialog.dismissOnClick) {
            dialog.dismiss()
        }
    }

    private fun setupRecyclerView() {
        if (buttons.isEmpty()) return

        // The grid gets one column per button, so all buttons sit in one row; with the two
        // defaults that is two columns.
        if (horizontal) {
            listView?.layoutManager =
                LayoutManagers.createGridLayoutManager(context, buttons.size)
        } else {
            listView?.layoutManager =
                LayoutManagers.createVerticalListLayoutManager(context)
        }
        listView?.adapter = adapter
        this.itemDecoration?.let {
            listView?.addItemDecoration(it)
        }
        // The click handler is set here, so clicks only reach the listener once setupRecyclerView
        // has run from initView.
        adapter.setOnItemClickListener { adapter, view, position ->
            this@CommonDialog.onAdapterItemClick(this, adapter, view, position)
        }
        adapter.setList(this.buttons)
    }

    fun setNotCancelable(): CommonDialog {
        cancelable = false
        return this
    }

    fun setBackgroundRes(background: Int): CommonDialog {
        backgroundRes = background
        return this
    }

    fun setBackgroundColor(color: Int): CommonDialog {
        backgroundColor = color
        return this
    }

    fun setCorner(radius: Int): CommonDialog {
        cornerRadius = radius
        return this
    }

    fun setTopMargin(margin: Int): CommonDialog {
        topMargin = margin
        return this
    }

    /**
     * Shares isCenter with setMessage, so whichever of the two is called last decides the
     * alignment.
     */
    fun setCustomView(view: View, isCenter: Boolean = true): CommonDialog {
        customView = view
        this.isCenter = isCenter
        return this
    }

    /** The dialog with this view as its content (setCustomView), to be shown with showDialog. */
    fun createFragment(view: View): CommonDialog = setCustomView(view)

    fun setMessage(
        text: CharSequence,
        color: Int = R.color.color_666666,
        txtSize: Float = 14.0f,
        isCenter: Boolean = true
    ): CommonDialog {
        message = text
        textColor = color
        this.isCenter = isCenter
        textSize = txtSize
        return this
    }

    fun setData(
        data: List<DialogButBean>,
        isHorizontal: Boolean = true,
        itemDecoration: RecyclerView.ItemDecoration? = null
    ): CommonDialog {
        this.itemDecoration = itemDecoration
        horizontal =isHorizontal
        // After setNoButtons the given data is dropped, but the decoration and orientation are
        // still stored; call setData first to keep its list.
        if (!noButtons) {
            buttons.clear()
            buttons.addAll(data)
            adapter.setList(buttons)
        }
        return this
    }

    /**
     * Adds the two default buttons, with the shown labels and colours, only when the list is
     * empty, so repeated calls never add duplicates.
     */
    fun addDefaultButtons(): CommonDialog {
        if (buttons.isEmpty()) {
            buttons.apply {
                add(DialogButBean("取消",
                    NetworkUtils.getColorSafe(context, R.color.color_666666)))
                add(DialogButBean("确定",
                    NetworkUtils.getColorSafe(context, R.color.color_90c340)))
            }
        }
        return this
    }


    fun setHeight(height: Int): CommonDialog {
        this.height = height
        return this
    }


    fun setBottomMargin(margin: Int): CommonDialog {
        bottomMargin = margin
        return this
    }

    fun setPadding(padding: Int): CommonDialog {
        this.padding = padding
        return this
    }

    fun setWidth(width: Int): CommonDialog {
        this.width = width
        return this
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }


    override fun isDialogCancelable(): Boolean {
        return cancelable
    }

    fun setNoButtons(): CommonDialog {
        noButtons = true
        return this
    }

    fun setHideBottomLine(): CommonDialog {
        hideBottomLine = true
        return this
    }

    /**
     * defDismiss false keeps the dialog open after a tap, leaving any dismiss to the listener.
     */
    fun setOnCommonDialogListener(
        onCommonDialogListener: OnCommonDialogListener,
        defDismiss: Boolean = true
    ): CommonDialog {
        dismissOnClick = defDismiss
        listener = onCommonDialogListener
        return this
    }

    /**
     * false switches to the bottom style: width from setWidth, top-only rounded corners, and a
     * scrollable message when not centred.
     */
    fun setPositionCenter(positionIsCenter: Boolean): CommonDialog {
        this.positionCenter = positionIsCenter
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An empty title hides the title view and gives the content the whole height; a titleTxtSize
     * of 0 keeps the layout's own text size.
     */
    fun setTitle(
        title: String = "",
        titleColor: Int = R.color.text_333333,
        titleBackgroundColor: Int = R.color.white,
        titleTxtSize: Float = 0f
    ): CommonDialog {
        this.title = title
        this.titleColor = titleColor
        this.titleBackgroundColor = titleBackgroundColor
        this.titleTextSize = titleTxtSize
        return this
    }

    /**
     * position is the tapped index in the adapter, and item is what the adapter returns for it.
     */
    interface OnCommonDialogListener {
        fun onItemClick(
            dialog: CommonDialog,
            position: Int,
            item: DialogButBean?
        )
    }
}
