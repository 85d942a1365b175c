/*
 * Base class for the app's dialog fragments. The fragment inflates the layout named by
 * getLayoutId. onViewCreated applies the cancel rules and then runs initView followed by
 * setupView. onStart applies the size and gravity to the window and tells the Callback the dialog
 * is showing. onDismiss tells the Callback the dialog has closed. Gravity lives in a field rather
 * than only on the window, so a position chosen before the dialog exists still takes effect when
 * the dialog starts.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialogs: shows the layout that getLayoutId names, at the bottom of the screen
 * (or centred after setCenterPosition), sized by getDialogWidth and getDialogHeight, and tells its
 * Callback when it shows and when it is dismissed.
 */
abstract class BaseDialogFragment2 : DialogFragment() {

    interface Callback {
        fun onShow()
        fun onDismiss()
    }

    open class EmptyCallback : Callback {
        override fun onShow() {}
        override fun onDismiss() {}
    }

    /**
     * There is one callback at a time, and each setCallback call replaces the previous one; with
     * none set, show and dismiss notify no one.
     */
    private var callback: Callback? = null
    private var gravity = Gravity.BOTTOM

    abstract fun getLayoutId(): Int

    open fun initView(view: View) {}

    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun isDialogCancelable(): Boolean = true

    /** Whether a touch outside the dialog closes it. */
    open fun isCanceledOnTouchOutside(): Boolean = isDialogCancelable()

    /** Called after initView, with the same view. */
    open fun setupView(view: View) {}

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setCenterPosition() {
        gravity = Gravity.CENTER
        // If the dialog already exists, its window moves now. Before the dialog is created, only
        // the field changes, and onStart applies it.
        dialog?.window?.setGravity(gravity)
    }

    fun isDialogShowing(): Boolean = dialog?.isShowing == true

    fun showDialog(manager: FragmentManager) {
        // The class's simple name is the fragment tag, so every dialog of one class shares the
        // same tag.
        show(manager, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel rules are read from the overridable methods here, each time a view is created.
        // With the defaults, the back key and a touch outside both close the dialog.
        isCancelable = isDialogCancelable()
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        initView(view)
        setupView(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // The size is set in onStart, once the window exists. With the defaults, the window
            // spans the screen's width and is as tall as its content.
            it.setLayout(getDialogWidth(), getDialogHeight())
            it.setGravity(gravity)
        }
        // onShow runs on every onStart, so it fires again when the dialog returns to the
        // foreground, not only the first time.
        callback?.onShow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismiss()
    }
}
