/*
 * Inflates service_fragment and adds no setup; initView and onDestroyView do nothing beyond the
 * base class.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.bravovel.freshstore.R

/**
 * 在线客服
 */
class ServiceFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.service_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
