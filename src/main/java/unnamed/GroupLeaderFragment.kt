/*
 * Shows a group leader dashboard with a banner, this month's commission and withdrawable amounts,
 * and order figures for today or yesterday, and sends taps on its labels to other screens.
 * initView builds the banner, then loadGroupLeaderInfo fetches the leader info on the IO scheduler
 * and handles the result on the main thread. After a successful result, it fills in the two
 * amounts and chains into loadSalesData("1") for today's figures. The tab clicks call
 * loadSalesData again with "1" or "2". Three boolean fields hold the masking and tab state across
 * clicks. Every request's Disposable goes into the shared disposables container.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.GroupLeaderInfo
import com.bravovel.freshstore.bean.SalesData
import com.bravovel.freshstore.login.LoginActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.youth.banner.Banner
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.disposables.Disposable as RxDisposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.ApiClient as HttpClient
import unnamed.AppConfig as AppConfig2
import unnamed.LoginChecker as LoginManager
import unnamed.OrderTabFragment as OrderListFragment

class GroupLeaderFragment :
    BaseFragment(),
    View.OnClickListener {

    /**
     * Starts true, meaning the amount is shown. Each tap on iv_month_commission_vis flips it, and
     * onClick swaps the visible views and the icon to match.
     */
    var commissionVisible = true
    /**
     * Works the same way as commissionVisible, but for the withdrawable amount and the
     * iv_withdrawable_vis button.
     */
    var withdrawableVisible = true
    override fun getLayoutId(): Int {
        return R.layout.groupleaderfragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The banner and the info request start first. Then all twelve views get this fragment as
     * their click listener, so every tap goes through onClick.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setupBanner()
        loadGroupLeaderInfo()
        requireView().findViewById<ImageButton>(R.id.iv_month_commission_vis).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.iv_withdrawable_vis).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sale_data).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_users).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_withdrawable).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_notify).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_today).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_yesterday).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_group_all_order).setOnClickListener(this)
    }

    /**
     * Fetches the leader info with no arguments. It uses context!!, so it must be called while the
     * fragment is attached.
     */
    fun loadGroupLeaderInfo() {
        val paramsMap = ArrayMap<String, String>()
        paramsMap["option"] = "6"
        val groupLeaderInfo = HttpClient.getInstance().create(LeaderApi::class.java).getGroupLeaderInfo()
        val observable = groupLeaderInfo.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
        observable.subscribe(object : ResultSubscriber<GroupLeaderInfo?>(
            context!!
        ) {
            // The subscription is kept in disposables, the same container that loadSalesData's
            // subscriptions go into.
            override fun onSubscribe(disposable: RxDisposable) {
                disposables.add(disposable)
            }

            // On a failure, only a non-blank errorMsg is shown, and the views keep whatever text
            // they had.
            override fun onError(e: Throwable, errorMsg: String) {
                showToastIfNotBlank(errorMsg)
            }

            override fun onNext(demo: BaseBean<GroupLeaderInfo?>) {
                // The views are filled only when returnCode is 200000. Any other code shows the
                // response message as a toast instead.
                if (200000 == demo.returnCode) {
                    val dataInfo = demo.dataInfo
                    if (dataInfo != null) {
                        // If monthlyStat is missing, this returns early, so neither amount is set
                        // and the sales figures are never requested.
                        val monthlyStat = dataInfo.monthlyStat ?: return
                        requireView().findViewById<TextView>(R.id.tv_commission_value)
                            .setText(monthlyStat.predictIncome.toDouble().toString().formatMoney())
                        requireView().findViewById<TextView>(R.id.tv_withdrawable_value)
                            .setText(monthlyStat.withdrawableIncome.toDouble().toString().formatMoney())
                        // The first sales load uses "1", the same value the today tab sends, which
                        // matches todayTabSelected starting as true.
                        loadSalesData("1")
                    }
                } else {
                    showToastIfNotBlank(demo.message)
                }
            }
        })
    }

    /**
     * The type is sent as the option parameter. onClick passes "1" for the today tab and "2" for
     * the yesterday tab.
     */
    fun loadSalesData(type: String) {
        val paramsMap = ArrayMap<String, String>()
        paramsMap["option"] = type
        val salesData = HttpClient.getInstance().create(LeaderApi::class.java).getSalesData(paramsMap)
        val observable = salesData.subscribeOn(
            IoScheduler.io()
        ).observeOn(
            MainScheduler.mainThread()
        )
        observable.subscribe(object : ResultSubscriber<SalesData?>(
            context!!
        ) {
            // This subscription joins the one from loadGroupLeaderInfo in disposables.
            override fun onSubscribe(disposable: RxDisposable) {
                disposables.add(disposable)
            }

            override fun onError(e: Throwable, errorMsg: String) {
                showToastIfNotBlank(errorMsg)
            }

            override fun onNext(demo: BaseBean<SalesData?>) {
                // This uses the same returnCode rule as the leader info: 200000 fills the three
                // views, and anything else shows a toast.
                if (demo.returnCode == 200000) {
                    val dataInfo = demo.dataInfo
                    if (dataInfo != null) {
                        val summary = dataInfo.summary
                        requireView().findViewById<TextView>(R.id.tv_order_num).setText(summary.countInt)
                        requireView().findViewById<TextView>(R.id.tv_order_amount).setText(
                            (summary.orderTurnoverInt?.toDouble()?.toString()).formatMoney()
                        )
                        requireView().findViewById<TextView>(R.id.tv_order_income).setText(
                            summary.turnoverInt?.toDouble().toString().formatMoney())
                    }
                } else {
                    showToastIfNotBlank(demo.message)
                }
            }
        })
    }

    /**
     * Subclassing TypeToken keeps the List<String> type argument available at runtime, so Gson can
     * read it through type.
     */
    private class StringListTypeToken : TypeToken<List<String>>()

    /**
     * This is true while the today tab is highlighted. The tab branches check it so that tapping
     * the tab that is already selected neither restyles anything nor reloads data.
     */
    var todayTabSelected = true

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        when (view?.id) {
            // Hiding shows the placeholder TextView, sets the amount layout to GONE and switches
            // the icon to money_invisible. Showing reverses all three steps.
            R.id.iv_month_commission_vis -> if (commissionVisible) {
                commissionVisible = false
                requireView().findViewById<TextView>(R.id.tv_commission_value_gone).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_commission_value_visible).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.iv_month_commission_vis)
                    .setImageResource(R.drawable.money_invisible)
            } else {
                commissionVisible = true
                requireView().findViewById<TextView>(R.id.tv_commission_value_gone).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_commission_value_visible).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.iv_month_commission_vis)
                    .setImageResource(R.drawable.money_visible)
            }
            // This mirrors the commission toggle, using the withdrawable views and the
            // withdrawableVisible flag.
            R.id.iv_withdrawable_vis -> if (withdrawableVisible) {
                withdrawableVisible = false
                requireView().findViewById<TextView>(R.id.tv_withdrawable_value_gone).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_withdrawable_value_visible).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.iv_withdrawable_vis)
                    .setImageResource(R.drawable.money_invisible)
            } else {
                withdrawableVisible = true
                requireView().findViewById<TextView>(R.id.tv_withdrawable_value_gone).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_withdrawable_value_visible).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.iv_withdrawable_vis)
                    .setImageResource(R.drawable.money_visible)
            }
            // The sales data label and the more link both open SalesDataFragment with argument 1.
            R.id.tv_sale_data, R.id.tv_more -> startFragment(SalesDataFragment.newInstance(1))
            R.id.tv_my_users -> startFragment(UserListFragment.newInstance())
            // TextUtils.isEmpty treats a null token the same as an empty one, so without a token
            // the user is sent to LoginActivity instead of the order list.
            R.id.tv_order -> if (!TextUtils.isEmpty(LoginManager.getToken())) {
                startFragment(OrderListFragment.newInstance(1))
            } else {
                startActivity(Intent(mContext, LoginActivity::class.java))
            }
            R.id.tv_withdrawable, R.id.tv_notify, R.id.tv_setting -> {}
            // Both tabs are restyled before the reload, so the highlighted tab always matches the
            // option sent ("1" for today).
            R.id.tv_tab_today -> {
                if (!todayTabSelected) {
                    todayTabSelected = true
                    requireView().findViewById<TextView>(R.id.tv_tab_today)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    requireView().findViewById<TextView>(R.id.tv_tab_today)
                        .setBackgroundResource(R.drawable.tab_today_selected)
                    requireView().findViewById<TextView>(R.id.tv_tab_yesterday)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.all3))
                    requireView().findViewById<TextView>(R.id.tv_tab_yesterday)
                        .setBackgroundResource(R.drawable.tab_yesterday_unselected)
                    loadSalesData("1")
                }
            }
            // This is the mirror of the today branch: it highlights yesterday, dims today and
            // requests option "2".
            R.id.tv_tab_yesterday -> {
                if (todayTabSelected) {
                    todayTabSelected = false
                    requireView().findViewById<TextView>(R.id.tv_tab_today)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.all3))
                    requireView().findViewById<TextView>(R.id.tv_tab_today)
                        .setBackgroundResource(R.drawable.tab_today_unselected)
                    requireView().findViewById<TextView>(R.id.tv_tab_yesterday)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    requireView().findViewById<TextView>(R.id.tv_tab_yesterday)
                        .setBackgroundResource(R.drawable.tab_yesterday_selected)
                    loadSalesData("2")
                }
            }
            // This uses the same token check as tv_order, but opens the order list with argument
            // 0.
            R.id.tv_group_all_order -> if (!TextUtils.isEmpty(LoginManager.getToken())) {
                startFragment(OrderListFragment.newInstance(0))
            } else {
                startActivity(Intent(mContext, LoginActivity::class.java))
            }
        }
        // This runs after the when for every click, including clicks that no branch handles and a
        // null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * If GROUP_CENTER_BANNERS is null or empty, the banner is hidden. Otherwise the banner is
     * shown and the config is parsed as a JSON list of strings.
     */
    fun setupBanner() {
        if (AppConfig2.GROUP_CENTER_BANNERS.isNullOrEmpty()) {
            requireView().findViewById<Banner<*, *>>(R.id.banner_group_center).visibility = View.GONE
        } else {
            requireView().findViewById<Banner<*, *>>(R.id.banner_group_center).visibility = View.VISIBLE
            val urlListType = StringListTypeToken().type
            val urlDataBytes = AppConfig2.GROUP_CENTER_BANNERS
            val urlList = JsonUtils.DEFAULT.fromJsonType<List<String>>(urlDataBytes,
                urlListType
            )
            // The loop time is set on the banner first, and then that same banner is passed to
            // BannerImageLoader along with the parsed list.
            BannerImageLoader(false, null, null).showIn(requireView().findViewById<Banner<*, *>>(R.id.banner_group_center).setLoopTime(5000), urlList)
        }
    }
}
