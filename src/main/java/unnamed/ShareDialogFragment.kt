/*
 * Subclasses supply a layout and, optionally, a size. The fragment inflates the layout, hands the
 * view to the one-argument onViewCreated, and in onStart sizes the window and pins it to the
 * bottom of the screen, by default full width and content height.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the bottom sheets (share, pay method): shows getLayoutId at the bottom of the screen,
 * sized by resolveWidth and resolveHeight, and hands the view to onViewCreated(view).
 */
abstract class ShareDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    open fun resolveWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun resolveHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun onViewCreated(view: View) {}

    fun showDialog(manager: FragmentManager) {
        // The tag is the concrete subclass's name, so each kind of sheet is found by its own tag.
        show(manager, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onStart() {
        super.onStart()
        // A missing dialog or window skips sizing, so the defaults are never applied.
        dialog?.window?.let {
            it.setLayout(resolveWidth(), resolveHeight())
            it.setGravity(Gravity.BOTTOM)
        }
    }
}
