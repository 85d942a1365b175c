/*
 * Shows two tabs in a view pager with a tab strip, built from list fragments made with
 * noCommentTag and commentTag. It also listens on the shared RxBus for Intents whose actionType is
 * backHome or back_to_shop_cart. For either one it posts a navigation Intent and closes itself.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bravovel.freshstore.R
import kotlinx.android.synthetic.main.fragment_evaluation_center.*

class EvaluationCenterFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_evaluation_center
    }

    /** Leaves the review centre. */
    private fun closePage() = pop()

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val titles = arrayOf(
            getString(R.string.evaluation_center_wait_evaluate),
            getString(R.string.evaluation_center_evaluated)
        )
        val mSupportFragments = ArrayList<Fragment>()
        mSupportFragments.add(
            EvaluationListFragment.newInstance(
                EvaluationListFragment.noCommentTag
            )
        )
        mSupportFragments.add(
            EvaluationListFragment.newInstance(
                EvaluationListFragment.commentTag
            )
        )
        mViewPager?.apply {
            adapter = FragmentAdapter(childFragmentManager, mSupportFragments, titles)
        }
        // The page limit equals the page count, here 2, so neither list is torn down when the user
        // switches tabs.
        mViewPager?.offscreenPageLimit =
            mSupportFragments.size
        mTabLayout.setTabAnimation(TabAnimation(mActivity))
        mTabLayout?.setViewPager(mViewPager)

        // The subscription is held in compositeDisposable, and Intents with any other actionType,
        // or with none, are ignored.
        this.compositeDisposable.add(RxBus.bus.ofType(Intent::class.java).subscribe {
            when (it.getStringExtra("actionType")) {
                // 返回首页
                "backHome" -> {
                    val intent = Intent()
                    intent.putExtra("HomeFragment", "HomeFragment")
                    // This Intent has no actionType extra, so this fragment's own subscriber
                    // ignores it when it comes back on the bus.
                    RxBus.bus.post(intent)
                    closePage()
                }
                // 返回购物车
                "back_to_shop_cart" -> {
                    val intent = Intent()
                    intent.putExtra("ShopCartFragment", "ShopCartFragment")
                    RxBus.bus.post(intent)
                    closePage()
                }
            }
        })
    }
}
