/*
 * Shows the owner's iv_share icon when the bean has non-empty share content or any cut info, and
 * hides it otherwise.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ShareDataBean
import kotlin.jvm.internal.Lambda

class UpdateShareIconAction(
    private val bean: ShareDataBean,
    private val owner: H5Fragment
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // A missing iv_share view makes either branch a no-op.
        if (isNotEmpty(bean.getShareContent())
            || bean.getCutInfo() != null
        ) {
            (owner.findCachedViewById(R.id.iv_share) as ImageView?)
                ?.makeVisible()
        } else {
            (owner.findCachedViewById(R.id.iv_share) as ImageView?)
                ?.makeGone()
        }
    }

}
