/*
 * Builds the mine tab from two parts: fixed entries, most of them behind a login check, and a list
 * whose rows come from the server's mine layout. initView wires every click and then starts
 * loadMineLayout, which fills the shared items list that the adapter shows and the row click
 * reads. Pages shown as fragments open through the parent MainFragment's startFragment, activities
 * start directly, and routed pages open inside FragmentWrapperActivity. showUser runs from
 * onSupportVisible, so the user's name and phone are refreshed each time the tab comes back into
 * view.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.HomeBean
import com.bravovel.freshstore.bean.MineItemBean
import com.bravovel.freshstore.ui.electronicInvoice.TaxBillIndexActivity
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.ui.other.SettingActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The mine tab's page: who is logged in (or a login prompt), the entries to my orders, my coupons,
 * the settings, customer service, my addresses and my pick-up point, and the page's list from the
 * mine layout's blocks; a row opens the page its block points at (HomeItemClickAction). The
 * points mall and the daily sign-in open by their routes.
 */
class MineFragment : BaseFragment() {

    /**
     * The adapter holds this same list, so the rows change by clearing and refilling it and then
     * calling notifyDataSetChanged.
     */
    private val items = mutableListOf<MineItemBean>()
    private val adapter = MineListAdapter(items)

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.mineRecyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // A tap past the end of the list, or on a row without a block, does nothing. Otherwise
        // HomeItemClickAction handles the block's jumpNo and jumpId.
        adapter.setOnItemClickListener { _, _, position ->
            val info = items.getOrNull(position)?.info ?: return@setOnItemClickListener
            HomeItemClickAction(info, this).onJump(position, info.jumpNo, info.jumpId ?: "")
        }
        // Tapping the name only runs the login check; nothing else happens here.
        view.findViewById<View>(R.id.tv_userName).setOnClickListener { LoginChecker.checkLogin(context) }
        view.findViewById<View>(R.id.tv_myOrders).setOnClickListener {
            // Each gated entry opens only when checkLogin returns true. The cast assumes this tab
            // sits inside a MainFragment and throws ClassCastException anywhere else. Tab 0 is the
            // all-orders tab.
            if (LoginChecker.checkLogin(context)) (parentFragment as MainFragment).startFragment(OrderTabFragment.newInstance(0))
        }
        view.findViewById<View>(R.id.tv_myCoupons).setOnClickListener {
            if (LoginChecker.checkLogin(context)) OpenMainFragmentAction(this).invoke()
        }
        // Settings opens without a login check.
        view.findViewById<View>(R.id.tv_setting).setOnClickListener { startActivity(Intent(_mActivity, SettingActivity::class.java)) }
        view.findViewById<View>(R.id.tv_service).setOnClickListener { showServiceChoice() }
        view.findViewById<View>(R.id.tv_myAddress).setOnClickListener {
            if (LoginChecker.checkLogin(context)) (parentFragment as MainFragment).startFragment(DefaultAddressFragment())
        }
        view.findViewById<View>(R.id.tv_myPickPoint).setOnClickListener {
            if (LoginChecker.checkLogin(context)) (parentFragment as MainFragment).startFragment(ColonelSelectFragment.newInstance("mine"))
        }
        view.findViewById<View>(R.id.tv_groupLeader).setOnClickListener {
            if (LoginChecker.checkLogin(context)) (parentFragment as MainFragment).startFragment(GroupLeaderFragment())
        }
        view.findViewById<View>(R.id.tv_taxInvoice).setOnClickListener {
            if (LoginChecker.checkLogin(context)) startActivity(Intent(_mActivity, TaxBillIndexActivity::class.java))
        }
        view.findViewById<View>(R.id.tv_myEvaluation).setOnClickListener {
            if (LoginChecker.checkLogin(context)) (parentFragment as MainFragment).startFragment(EvaluationCenterFragment())
        }
        view.findViewById<View>(R.id.tv_pointsMall).setOnClickListener {
            // The points mall route carries the last city under WebViewFragment.ARG_REDIRECT.
            if (LoginChecker.checkLogin(context)) openRoute("/main/duiba", Bundle().apply { putString(WebViewFragment.ARG_REDIRECT, AppConfig.lastCity) })
        }
        view.findViewById<View>(R.id.tv_dailySign).setOnClickListener {
            if (LoginChecker.checkLogin(context)) openRoute("/main/sign", Bundle())
        }
        // Runs on every initView, so a recreated view reloads the layout.
        loadMineLayout()
    }

    /** Customer service: online (the service page) or by phone (AppConfig.servicePhone, dialled). */
    private fun showServiceChoice() {
        ServiceDialogFragment().apply {
            setResultListener {
                // The dialog reports "0" for the online choice. Any other result starts
                // ACTION_DIAL, which fills in the dialer but places no call.
                if (it == "0") (this@MineFragment.parentFragment as MainFragment).startFragment(ServiceFragment())
                else this@MineFragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (AppConfig.servicePhone ?: ""))))
            }
        }.show(childFragmentManager, "ServiceDialogFragment")
    }

    /** Opens the page at a route path (the points mall's, the daily sign-in's) on a page of its own. */
    private fun openRoute(path: String, args: Bundle) {
        // Path and args travel together as the "route" extra of the wrapper activity's intent.
        startActivity(Intent(_mActivity, FragmentWrapperActivity::class.java).putExtra("route", RouteInfo(path, args)))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        showUser()
    }

    /** The user's name and phone, as HomePresenter stored them; a login prompt when logged out. */
    private fun showUser() {
        // onSupportVisible can arrive when there is no view; in that case this returns without
        // touching anything.
        val name = view?.findViewById<TextView>(R.id.tv_userName) ?: return
        val phone = view?.findViewById<TextView>(R.id.tv_userPhone) ?: return
        if (LoginChecker.isLoggedIn()) {
            name.text = SpUtil.getString(_mActivity, "nickName", "")
            phone.text = LoginChecker.getPhone()
        } else {
            name.setText(R.string.login_title)
            phone.text = ""
        }
    }

    private fun loadMineLayout() {
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.getShopId()
        // The request runs on the io scheduler and its result is handled on the main thread, and
        // the subscription joins compositeDisposable. On failure the stack trace is printed and
        // the previous rows stay.
        compositeDisposable.add(ApiClient.getInstance().create(HomeApi::class.java).getMineLayout(params)
            .map { JsonUtils.fromJson(it.string(), HomeBean::class.java) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                items.clear()
                // One row per block: its title and icon, and a subject shown as text (field04 "1")
                // or as a picture (field04 "2") from its first detail.
                bean.dataInfo?.forEach { info ->
                    val detail = info.layoutDetailBeans?.firstOrNull()
                    // For example, a block whose field04 is "2" takes its first detail's imgUrl as
                    // the subject. Any other field04 takes textInfo instead, and a block without
                    // details gets null.
                    items.add(MineItemBean(info.type, info.bgimgUrl, info.field04,
                        if (info.field04 == "2") detail?.imgUrl else detail?.textInfo, false, info))
                }
                // A full refresh, since the whole list was replaced.
                adapter.notifyDataSetChanged()
            }, { it.printStackTrace() }))
    }

    companion object {
        /** Opens the page that the last tapped entry (AppConfig.unreadCount, deviceVersion) points at. */
        @JvmStatic
        fun openHomeTab(fragment: MineFragment) {
            HomeLayoutJumper.jumpToH5(AppConfig.unreadCount, AppConfig.deviceVersion, SOURCE_MINE, isNeedLogin = false)
        }

        /** The mine page as a jump's source. */
        private const val SOURCE_MINE = 5
    }
}
