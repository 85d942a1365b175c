/*
 * A centred dialog from dialog_subscribe whose one button, subscribeOkTv, closes it; nothing is
 * reported back to the caller.
 */
package unnamed

import android.view.View
import com.bravovel.freshstore.R

/** Tells the user how to follow the shop's official account, from the pay result's banner. */
class SubscribeDialogFragment : BaseDialogFragment2() {

    override fun getLayoutId(): Int = R.layout.dialog_subscribe

    override fun initView(view: View) {
        setCenterPosition()
        view.findViewById<View>(R.id.subscribeOkTv).setOnClickListener { dismiss() }
    }
}
