/*
 * Bottom-anchored share dialog: every constructor runs initView, which inflates the layout and
 * wires its three buttons. The two share choices report 0 or 1 to listener and then close the
 * dialog. The close button only dismisses. The window is stretched to full width, sized to its
 * content in height and pinned to the bottom edge.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import com.bravovel.freshstore.R

/**
 * 自定义底部Dialog
 *
 */
class BottomShareDialog : Dialog {

  /**
   * Read inside the click handlers at tap time, not at initView time, so a listener set after
   * construction still gets the call; with none set, a share tap only closes the dialog.
   */
  var listener: ShareListener? = null

  constructor(context: Context) : super(context, R.style.bottom_dialog) {
    initView(context)
  }

  constructor(context: Context, themeResId: Int) : super(context, themeResId) {
    initView(context)
  }

  constructor(
    context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener
  ) : super(context, cancelable, cancelListener) {
    initView(context)
  }

  fun addOnClickListener(listener: ShareListener) {
    this.listener = listener
  }

  fun initView(context: Context) {
    val inflater = LayoutInflater.from(context)
    // Inflated with a null root, so the layout's own root size attributes are not applied; the
    // window attributes set below decide the size.
    val dialog = inflater.inflate(R.layout.bottomsharedialog, null, false)
    dialog.findViewById<TextView>(R.id.tv_weChat).setOnClickListener {
      // 0 is sent for the tv_weChat entry and 1 for tv_pyq below; the listener tells the two
      // choices apart only by this number.
      listener?.onShare(0)
      dismiss()
    }
    dialog.findViewById<TextView>(R.id.tv_pyq).setOnClickListener {
      listener?.onShare(1)
      dismiss()
    }
    dialog.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
    setContentView(dialog)

    // window can be null, hence the safe calls; when it is null, no width, height or gravity is
    // applied.
    val shareWindow = window
    val params = shareWindow?.attributes
    params?.width = WindowManager.LayoutParams.MATCH_PARENT
    params?.height = WindowManager.LayoutParams.WRAP_CONTENT
    shareWindow?.attributes = params
    shareWindow?.setGravity(Gravity.BOTTOM)

  }
}
