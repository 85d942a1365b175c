/*
 * A full-screen hint dialog that shows an image made from an anchor view. It positions that image
 * over the anchor's spot in the window, shifted up by the status-bar height, and dismisses on
 * okView.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bravovel.freshstore.R
import com.blankj.utilcode.util.BarUtils as StatusBarUtil
import com.blankj.utilcode.util.ScreenUtils

class SelfPickHintDialog : BaseDialogFragment2() {

    private var anchorView: View? = null

    companion object {
        /**
         * The anchor must be set through create before initView runs, because initView reads it to
         * build the image and its position.
         */
        fun create(anchorView: View?): SelfPickHintDialog {
            val dialog = SelfPickHintDialog()
            dialog.anchorView = anchorView
            return dialog
        }
    }

    override fun initView(view: View) {
        super.initView(view)

        view.findViewById<View>(R.id.okView).setOnClickListener {
            dismiss()
        }

        // Uses the anchor as it looks when the dialog's view is built.
        val bitmap = anchorView.createBitmap()
        view.findViewById<ImageView>(R.id.hintIv).setImageBitmap(bitmap)

        val loc = IntArray(2)
        // With a null anchor, loc stays {0, 0}, so the image sits at the left edge with a negative
        // top margin.
        anchorView?.getLocationInWindow(loc)
        val x = loc.getOrNull(0) ?: 0
        val y = loc.getOrNull(1) ?: 0

        val ivLayout = view.findViewById<View>(R.id.ivLayout).layoutParams as? LinearLayout.LayoutParams
        ivLayout?.marginStart = x
        // Example: anchor at window y = 300 with a 72-pixel status bar gives a top margin of 228.
        ivLayout?.topMargin = y - StatusBarUtil.getStatusBarHeight()
    }

    /**
     * Width and height both take the full screen size, so margins measured in window coordinates
     * line up with the anchor.
     */
    override fun getDialogWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.getScreenHeight()
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_self_pick_hint
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
