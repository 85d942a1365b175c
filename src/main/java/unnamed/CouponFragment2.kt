/*
 * Shows a paged coupon list and, when a coupon's remark tip is tapped, pops up the addresses where
 * it can be used. initView sets up the presenter, adapter and listeners, then schedules the first
 * refresh 500 ms later. refresh and loadMore both ask the presenter for a page tagged "REFRESH" or
 * "LOADMORE", and the presenter answers through onResponse. onResponse uses that tag to either
 * replace the adapter's data or append to it and set the load-more state. pageIndex is the shared
 * page counter: refresh resets it to 1 and loadMore advances it.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderBean
import com.bravovel.freshstore.data.PageData
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import kotlinx.android.synthetic.main.coupon2fragment.*
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

@SensorsDataIgnoreTrackAppViewScreen
class CouponFragment2 : BaseFragment(), NetworkCallback {


    /**
     * The adapter is built over this list, so it starts as the adapter's backing data until
     * setNewData swaps in a response list.
     */
    var pageList: ArrayList<PageData> = ArrayList()
    var adapter: CouponAdapter? = null
    var presenter: CouponPresenter? = null
    /**
     * 1-based page number sent with every request; changed only by refresh (reset) and loadMore
     * (increment).
     */
    var pageIndex = 1
    val pageSize = 15
    val channelId = "1"

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The fragment is passed as the NetworkCallback, so every page the presenter loads comes
        // back through onResponse with the tag given to loadCoupons.
        presenter = CouponPresenter(this, compositeDisposable)
        (mRecyclerView as RecyclerView?)?.layoutManager = LinearLayoutManager(context)
        adapter = CouponAdapter(pageList, 2)
        val spaceValue = DensityUtils.dp2px(10.0f)
        mRecyclerView?.addItemDecoration(RectSpacingDecoration(spaceValue, spaceValue))
        mRecyclerView.adapter = adapter
        // The adapter calls loadMore when the list is scrolled to its end, until loadMoreEnd has
        // been signalled.
        adapter?.setOnLoadMoreListener({ loadMore() }, mRecyclerView)

        adapter?.setOnItemClickListener { adapter, view, position ->

        }

        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Asks the server for the addresses of the tapped coupon, sending its couponId and
                // its id as couponNo, and shows them in a confirm dialog.
                R.id.tv_remark_tip -> {
                    val map = ArrayMap<String, String?>()
                    map["couponId"] = adapter?.data?.get(position)?.couponId
                    map["couponNo"] = adapter?.data?.get(position)?.id
                    var call =
                        ApiClient.getInstance().create(CouponService::class.java).queryCouponAddress(map)
                    // The error handler is empty, so a failed query shows nothing; the request is
                    // added to compositeDisposable along with the fragment's other work.
                    call.subscribeStringResult({
                        // The dialog is shown only when returnCode equals "200000"; any other
                        // response is ignored.
                        if ("200000" == JSONObject(it).optString("returnCode")) {
                            var address = ""
                            var addressList =
                                JSONObject(it).optJSONObject("dataInfo").optJSONArray("addressList")
                            var dataInfo = JSONObject(it).optJSONObject("dataInfo")
                            // Example: addresses "A" and "B" give the text "A\nB\nDapat
                            // Digunakan", one address per line followed by that fixed line.
                            if (addressList != null && addressList.length() > 0) {
                                for (index in 0 until addressList.length()) {
                                    address += (addressList.get(index) as JSONObject).optString("address")
                                    address += "\n"
                                }
                                address += "Dapat Digunakan"
                            } else {
                                // With no address list, the dialog shows the server's popUp text
                                // instead.
                                address += dataInfo.optString("popUp")
                            }

                            DialogFactory.create(_mActivity).showConfirmDialog(
                                "",
                                address,
                                getString(R.string.message_affirm),
                                "",
                                { dialog, btnType ->

                                },
                                { dialog, btnType ->

                                })
                        }
                    }, { }, compositeDisposable)
                }
            }
        }

        val refreshRequester: (Long) -> Unit =
            { refresh() }
        // The first load runs 500 ms after setup, on the main thread; the timer is added to
        // compositeDisposable with the other subscriptions.
        Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(refreshRequester).also(compositeDisposable::add)
    }

    override fun onResponse(result: String?, type: String?) {
        // Null or empty responses are dropped without touching the list or its load-more state.
        if (result == null) return
        if (!TextUtils.isEmpty(result)) {
            val orderBean = JsonUtils.fromJson(result, OrderBean::class.java)
            if (orderBean.returnCode == 200000) {
                // A refresh replaces the whole list; any other tag appends to it.
                if ("REFRESH" == type) {
                    // An empty first page clears the list and shows the empty view with its "no
                    // related data" tip on the f2 background.
                    if (orderBean.pageData == null || orderBean.pageData.isEmpty()) {
                        val emptyView =
                            View.inflate(_mActivity, R.layout.emptyview, null)
                        (emptyView.findViewById(R.id.rootLayout) as View).setBackgroundColor(
                            DeviceUtils.getColor(R.color.color_f2)
                        )
                        (emptyView.findViewById(R.id.tv_tips_empty) as TextView).text =
                            getString(R.string.sailors_shop_coupon_no_related_data)
                        adapter?.setNewData(ArrayList())
                        adapter?.setEmptyView(emptyView)
                    } else {
                        if (orderBean.pageData.size <= pageSize) {
                            adapter?.loadMoreEnd()
                        }
                        adapter?.setNewData(orderBean.pageData)
                    }
                } else {
                    // Example with pageSize 15: a page of 15 items calls loadMoreComplete so
                    // another page can be requested, 7 items calls loadMoreEnd, and an empty page
                    // also ends loading.
                    if (orderBean.pageData != null && !orderBean.pageData.isEmpty()) {
                        adapter?.addData(orderBean.pageData)
                        if (orderBean.pageData == null || orderBean.pageData.size != pageSize) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                        }
                    } else { //orders 为空表示没有更多数据了
                        adapter?.loadMoreEnd()
                    }
                }
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.coupon2fragment

    override fun onDataLoaded(msg: String?) {
    }

    fun loadMore() {
        // Another page is requested only when the list already holds at least pageSize items; with
        // 10 items, loading ends without a request.
        if ((adapter?.data?.size ?: 0) >= pageSize) {
            pageIndex++
            presenter?.loadCoupons(channelId, "212", pageIndex, pageSize, "LOADMORE")
        } else {
            adapter?.loadMoreEnd()
        }
    }


    /**
     * 网络请求刷新数据
     */
    fun refresh() {
        // The page counter is reset before the request, so the next loadMore after a refresh asks
        // for page 2.
        pageIndex = 1
        presenter?.loadCoupons(channelId, "212", pageIndex, pageSize, "REFRESH")
    }

    companion object {
        fun newInstance(): CouponFragment2 {
            return CouponFragment2()
        }
    }

}
