package unnamed

import android.os.Bundle
import android.view.View

import com.bravovel.freshstore.R

class UserOrderFragment : BaseFragment() {

    companion object{
        /**
         * The id is kept in a plain field and in the arguments Bundle, so a recreated page keeps it.
         */
        fun newInstance(userId:Long):UserOrderFragment{
            val fragment = UserOrderFragment()
            fragment.userId = userId
            fragment.arguments = Bundle().apply { putLong("userId", userId) }
            return fragment
        }
    }


    var userId = 0L

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_order
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        userId = arguments?.getLong("userId", userId) ?: userId
        // The user id goes to the child list along with a first argument of -1.
        replaceFragment(R.id.contentLayout,GroupOrderListFragment.newInstance(-1,userId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
