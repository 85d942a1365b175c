/*
 * Hosts TaxBillIndexFragment as the only root fragment in fl_container, with horizontal slide
 * animations between fragments.
 */
package com.bravovel.freshstore.ui.electronicInvoice

import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import unnamed.TaxBillIndexFragment

@Deprecated("开票数据 弃用")
class TaxBillIndexActivity : BaseActivity() {
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tax_bill_index
    }

    override fun init() {
        // An existing fragment is reused, for example one restored when the activity is recreated,
        // so a second root is not loaded on top of it.
        var fragment = findFragment(TaxBillIndexFragment::class.java)
        if (fragment == null) {
            fragment = TaxBillIndexFragment()
            loadRootFragment(R.id.fl_container, fragment)
        }

    }


}
