/*
 * Shows one category of messages (promotion, logistics or system) as a list, loaded page by page
 * from BroadcastApi.getMessages and opened into another screen when tapped. Loads start on first
 * display, on pull-to-refresh and on placeholder retry, all going through loadMessages with the
 * shared pageNumber, which rises after each parsed response. The first page replaces the list and
 * scrolls to its last row, while later pages are inserted at the top. When scrolling stops, when
 * the fragment becomes visible and after each load, updateToTopHint marks the visible rows read,
 * locally and on the server, and refreshes the unread badge, which scrolls to the last unread row
 * when tapped. A tapped message's JSON payload is parsed as FCMBean, and its jumpType picks a
 * route activity, a fragment, or an RxBus broadcast followed by pop.
 */
package unnamed

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.ProductCanBuyBean as CutPriceReceivePopProductVos
import com.bravovel.freshstore.bean.MessageBean
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.data.FCMBean
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.widget.round.RoundTextView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.ISupportFragment
import okhttp3.ResponseBody as ApiResponse
import unnamed.JsonUtils as GsonParser

class MessagePageFragment : BaseFragment() {

    /**
     * One of the TYPE_ constants; it is sent as the request "type" and picks the title, which is
     * empty for any other value.
     */
    private var messageType = 0
    /**
     * Next page to request; it only increases, since no path resets it to 1, and it advances only
     * after a response is parsed, so a failed request retries the same page.
     */
    var pageNumber = 1
    val pageSize = 15
    /**
     * Created in initView; every use is null-safe, so calls made before that do nothing.
     */
    private var adapter: MessageAdapter? = null

    companion object {
        val TYPE_PROMOTION = 1
        val TYPE_LOGISTICS = 2
        val TYPE_SYSTEM = 3

        fun newInstance(type: Int): MessagePageFragment {
            // The type is set on the instance and in the arguments; left at 0, it gives an empty
            // title.
            return MessagePageFragment().apply {
                messageType = type
                arguments = Bundle().apply { putInt("messageType", type) }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The argument wins over the field, because recreating the fragment keeps its arguments
        // but resets the field to 0; with no arguments or no key, the field value stays.
        messageType = arguments?.getInt("messageType", messageType) ?: messageType

        initRefreshLayout()

        val title = when (messageType) {
            MessagePageFragment.TYPE_PROMOTION -> getString(R.string.promotional_activities)
            MessagePageFragment.TYPE_LOGISTICS -> getString(R.string.logitisc_message)
            MessagePageFragment.TYPE_SYSTEM -> getString(R.string.system_message)
            else -> ""
        }

        // 设置按钮阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.view?.findViewById<RoundTextView>(R.id.toTopTv)?.let { tv ->
                tv.elevation = 2F
            }
        }
        // Tapping the badge scrolls to the last unread message.
        this.view?.findViewById<RoundTextView>(R.id.toTopTv)?.setOnClickListener {
            scrollToUnread()
        }

        // 设置标题和消息列表
        this.view?.findViewById<TitleBarView>(R.id.tbvTitle)?.setTitle(title)
        this.view?.findViewById<RecyclerView>(R.id.rvMessage)?.run {
            // The scroll helpers below cast this to LinearLayoutManager with as?, so they do
            // nothing if a different manager is returned.
            layoutManager = LayoutManagers.createVerticalListLayoutManager(_mActivity)
        }
        adapter = MessageAdapter()
        this.view?.findViewById<RecyclerView>(R.id.rvMessage)?.adapter = adapter
        // Only the idle state triggers marking, so rows passed during a fling are not marked read.
        this.view?.findViewById<RecyclerView>(R.id.rvMessage)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateToTopHint()
                }
            }
        })

        this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.apply {
            val color = ContextCompat.getColor(_mActivity, R.color.color_F2F3F4)
            setEmptyViewBackgroundColor(color)
        }?.setOnPlaceholderListener {
            loadMessages()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val message =
                adapter?.data?.getOrNull(position) ?: return@setOnItemClickListener

            // 未读，先标记已读
            if (message.isRead == 0) {
                // The server call's result is ignored; the adapter is updated at once, so the row
                // and badge change whether or not the request succeeds.
                markAsRead(message.id)
                adapter?.markReadById(message.id)
            }

            if (message.data == null || TextUtils.isEmpty(message.data)) {
                return@setOnItemClickListener
            }

            // Any exception from parsing or navigation is only printed, so a bad payload makes the
            // tap do nothing; jumpType values not listed below also do nothing.
            try {
                val bean = Gson().fromJson(message.data, FCMBean::class.java)
                when (bean.jumpType) {
                    "1" -> {

                        // Type "1" opens the H5 route only when jumpUrl is non-empty.
                        isNotEmptyText(bean.jumpUrl).ifTrue {
                            val bundle = Bundle()
                            bundle.putString("URL", bean.jumpUrl)
                            startRouteActivity("/main/h5", bundle, bean.jumpType)
                        }

                    }

                    "2" -> {
                        // Types "2", "6" and "10" post an Intent whose actionType tells RxBus
                        // subscribers where to go, then pop this fragment.
                        val intent = Intent()
                        intent.putExtra("actionType", "backHome")
                        RxBus.instance.post(intent)
                        pop()
                    }

                    "3" -> {
                        val bundle = Bundle()
                        bundle.putString("jumpNo", bean.jumpNo)
                        bundle.putString("jumpId", bean.jumpId)
                        startRouteActivity("/main/h5", bundle, bean.jumpType)
                    }

                    "4" -> {

                        // Type "4" fills a missing jumpNo with "6" and a missing jumpId with "1"
                        // before routing.
                        isEmptyOrNull(bean.jumpNo).ifTrue {
                            bean.jumpNo = "6"
                        }

                        isEmptyOrNull(bean.jumpId).ifTrue {
                            bean.jumpId = "1"
                        }
                        val bundle = Bundle()
                        bundle.putString("jumpNo", bean.jumpNo)
                        bundle.putString("jumpId", bean.jumpId)
                        startRouteActivity("/main/h5", bundle, bean.jumpType)
                    }

                    "5" -> {
                        openFragment(
                            SearchFragment.newInstance(
                                bean.param, "首页", true
                            )
                        )
                    }
                    "6" -> {
                        val intent = Intent()
                        intent.putExtra("actionType", "back_to_mine")
                        RxBus.instance.post(intent)
                        pop()
                    }

                    "7" -> {
                        openFragment(
                            LimitDiscountsFragment.newInstance(
                                1, "", "", bean.jumpType
                            )
                        )
                    }
                    "8", "9" -> {
                        // Types "8" and "9" share FragmentSelector, which receives jumpType to
                        // tell them apart.
                        val fragment = FragmentSelector()
                        fragment.setJumpType(bean.jumpType)
                        openFragment(fragment)
                    }
                    "10" -> {
                        val intent = Intent()
                        intent.putExtra("actionType", "back_to_shop_cart")
                        RxBus.instance.post(intent)
                        pop()
                    }

                    "11", "12", "13" -> {
                        // Types "11" to "13" open order details only when orderId is non-empty.
                        isNotEmptyText(bean.orderId).ifTrue {
                            openFragment(OrderDetailFragment.newInstance(bean.orderId))
                        }
                    }

                    "14" -> {
                        val bundle = Bundle()
                        bundle.putString("productId", bean.productId)
                        startRouteActivity("/commodity/detail", bundle, bean.jumpType)
                    }

                    "15" -> {
                        val bundle = Bundle()
                        bundle.putString("jumpId", bean.jumpId)
                        startRouteActivity("/commodity/spike", bundle, bean.jumpType)
                    }

                    "19" -> {
                        HomeLayoutJumper.jumpToH5(19, "0", 19)
                    }

                    "20" -> {
                        try {
                            // Type "20" decodes the items string into the product list and opens
                            // order confirmation with it; empty items open nothing, and the inner
                            // catch keeps a decode failure local.
                            bean.items.isNullOrEmpty().ifFalse {
                                val couponList =
                                    GsonParser.fromJsonType(
                                        bean.items.orEmpty(),
                                        CutPriceListType().type
                                    ) as ArrayList<CutPriceReceivePopProductVos>?
                                openFragment(
                                    ConfirmOrderFragment.newInstance(
                                        "AdvanceSaleFragment",
                                        couponList ?: arrayListOf(), System.currentTimeMillis().toString()
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    "21" -> {
                        // A null orderId is passed as an empty string.
                        openFragment(ProductNavigator.newInstance(bean.orderId ?: ""))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The loading state matters: onFailed shows the error view only while loading, so a failed
        // refresh over existing rows keeps the list.
        this.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showLoading()
        loadMessages()
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshes read marks and the badge when returning to this screen.
        updateToTopHint()
    }

    private fun loadMessages() {
        val params = ArrayMap<String, Any>()
        params["type"] = messageType
        params["pageNumber"] = pageNumber
        params["pageSize"] = pageSize

        // The request runs on the io scheduler and results arrive on the main thread, where the
        // views are touched; the observer is given compositeDisposable.
        val observable = ApiClient.getInstance().create(BroadcastApi::class.java).getMessages(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {

            override fun onFailed(throwable: Throwable?, errorMsg: String?) {
                // The refresh spinner is stopped on both failure and success.
                view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()

                if (view?.findViewById<PlaceholderView>(R.id.placeholderView)?.isLoading() == true) {
                    view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                }

                ToastUtils.showShort(errorMsg)
            }

            override fun onSuccess(json: String?) {
                view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
                if (json == null) {
                    // A null body hides the placeholder but leaves the list and pageNumber
                    // unchanged.
                    view?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
                    return
                }

                try {

                    val bean = GsonParser.fromJson(json, MessageBean::class.java)
                    val beans = bean.records?.toMutableList()
                    if (pageNumber == 1) {
                        adapter?.setList(beans)
                        // The first page jumps to its last row; with 15 records the target is
                        // index 14.
                        scrollToPosition((beans?.size ?: 0) - 1)
                    } else {
                        // Later pages go to index 0, ahead of the rows already shown; null records
                        // add nothing.
                        beans?.let { adapter?.addData(0, it) }
                    }
                    // Advances even when the page was empty.
                    pageNumber++

                    val isEmpty = adapter?.data?.isEmpty() == true
                    if (isEmpty) {
                        view?.findViewById<PlaceholderView>(R.id.placeholderView)
                            ?.showEmpty(R.drawable.ic_empty_message, getString(R.string.no_message_temp))
                    } else {
                        view?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
                    }

                    // The badge refresh is not run inline but passed to
                    // ConditionUtils.postDelayedWithHandle with 100L.
                    ConditionUtils.postDelayedWithHandle(100L) {
                        updateToTopHint()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * @return >= 0 未读消息
     */
    fun findLastUnreadIndex(): Int {
        // Scans every row and keeps the last unread index, so unread rows at 2 and 7 give 7; it
        // stays -1 when none are unread or the adapter is null.
        var index = -1
        adapter?.data?.forEachIndexed { i, message ->
            message.isUnRead.ifTrue {
                index = i
            }
        }
        return index
    }

    fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(
            MaterialHeader(_mActivity).setColorSchemeColors(
                ContextCompat.getColor(_mActivity, R.color.colorPrimary)
            )
        )


        // Pull-to-refresh requests the next pageNumber rather than reloading page 1; with
        // load-more disabled below, this is the only way to page.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener {
            loadMessages()
        }

        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setEnableLoadMore(false)
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshFooter(ClassicsFooter(context))
    }

    override fun onDestroy() {
        // The broadcast runs after super.onDestroy so RxBus subscribers can recount unread
        // messages once this screen is gone.
        super.onDestroy()
        val intent = Intent()
        intent.putExtra("actionType", "updateUnreadCount")
        RxBus.instance.post(intent)
    }

    /**
     * 先转到空白Activity，然后在根据routeInfo转到目标页面
     */
    fun startRouteActivity(route: String, bundle: Bundle? = null, jumpType: String) {
        val intent = Intent(_mActivity, FragmentWrapperActivity::class.java)
        intent.putExtra("route", RouteInfo(route, bundle))
        intent.putExtra("jumpType", jumpType)
        startActivity(intent)
    }

    fun scrollToUnread(): Int {
        // Returns -1 and does not scroll when no message is unread.
        val position = findLastUnreadIndex()
        if (position >= 0) {
            smoothScrollToPosition(position)
        }
        return position
    }

    fun markAsRead(message: String) {
        // Blank ids are skipped without a request.
        if (isEmptyOrNull(message)) {
            return
        }
        val params: ArrayMap<String, Any> = ArrayMap()
        // The string goes out unchanged as "id", whether it is one message id or what
        // getIdsAndMarkRead returned.
        params.put("id", message)

        var observable = ApiClient.getInstance().create(BroadcastApi::class.java).markRead(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe(MarkReadCallback(compositeDisposable))
    }

    /**
     * The !! throws if the view or RecyclerView is missing; offset 0 puts the target row at the
     * top edge.
     */
    fun scrollToPosition(position: Int) {
        (view?.findViewById<RecyclerView>(R.id.rvMessage)!!.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            position, 0
        )
    }

    fun openFragment(targetFragment: ISupportFragment) {
        start(targetFragment, 2)
    }

    /**
     * 滚动到指定位置
     */
    fun smoothScrollToPosition(position: Int) {
        val layoutManager =
            ((view?.findViewById<RecyclerView>(R.id.rvMessage)?.layoutManager) as? LinearLayoutManager)
        // The scroller is given its target before starting; nothing scrolls if the layout manager
        // is not a LinearLayoutManager.
        val linearSmoothScroller: RecyclerView.SmoothScroller = SmoothLinearScroller(_mActivity)

        linearSmoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    private fun updateToTopHint() {
        val layoutManager =
            view?.findViewById<RecyclerView>(R.id.rvMessage)?.layoutManager as? LinearLayoutManager
                ?: return
        // Returns -1 (RecyclerView.NO_POSITION) for an empty list, and that value is passed to the
        // adapter as is.
        val visiblePosition: Int = layoutManager.findFirstVisibleItemPosition()

        // A null result means no request; any string is sent to the server.
        adapter?.getIdsAndMarkRead(visiblePosition)?.apply {
            markAsRead(this)
        }

        // Counted after getIdsAndMarkRead, so rows it just marked are left out of the badge.
        val total = adapter?.data?.count { it.isUnRead } ?: 0
        val text = "$total pesan baru"
        view?.findViewById<RoundTextView>(R.id.toTopTv)?.text = text
        // The badge is hidden when nothing is unread.
        view?.findViewById<RoundTextView>(R.id.toTopTv).toggleVisible(total > 0)

    }
}
