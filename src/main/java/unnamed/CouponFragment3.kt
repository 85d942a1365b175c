/*
 * Shows a paged coupon list in a RecyclerView, fetching pages through a CouponPresenter that
 * reports back via onResponse with a tag of "REFRESH" or "LOADMORE". initView wires up the list,
 * the adapter callbacks and a delayed first refresh. refresh resets page to 1 and loadMore
 * advances it. onResponse either replaces the adapter data, showing an empty view when the page is
 * empty, or appends it and tells the adapter whether more pages may follow. Views are looked up
 * through a per-fragment cache that onDestroyView clears, so lookups after the view is recreated
 * find the new instances.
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
import com.bravovel.freshstore.data.DialogButBean
import com.bravovel.freshstore.data.PageData
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 优惠券Fragment3
 */
@SensorsDataIgnoreTrackAppViewScreen
class CouponFragment3:BaseFragment(), NetworkCallback {

    companion object {
        fun newInstance(): CouponFragment3 {
            return CouponFragment3()
        }
    }
    /**
     * Created in initView; until then every presenter?. call is a no-op.
     */
    var presenter: CouponPresenter? = null
    var adapter: CouponAdapter? = null
    /**
     * The list given to the adapter's constructor; this fragment never writes to it, and later
     * changes go through setNewData and addData.
     */
    var pageData: ArrayList<PageData> = ArrayList<PageData>()
    /**
     * One-based page index, reset to 1 by refresh and incremented only in loadMore, just before
     * the request.
     */
    var page: Int = 1
    /**
     * Also serves as the "more pages may exist" threshold: a page of exactly 15 items keeps
     * load-more open, while fewer items close it.
     */
    val pageSize: Int = 15
    /**
     * Passed unchanged as the first argument of every loadCoupons call.
     */
    val type: String = "2";
    override fun getLayoutId(): Int = R.layout.coupon3fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        presenter = CouponPresenter(this, compositeDisposable)

        // The layout manager is set before the adapter is attached further down.
        getCachedView(R.id.mRecyclerView).let {
            (it as RecyclerView?)?.layoutManager = LinearLayoutManager(context)
        }
        adapter = CouponAdapter(pageData, 3)
        // 10 dp converted to pixels and used for both spacing arguments of the decoration.
        var spacing = DensityUtils.dp2px(10f)
        getCachedView(R.id.mRecyclerView).let {
            (it as RecyclerView?)?.addItemDecoration(
                RectSpacingDecoration(spacing, spacing)
            )
        }
        (getCachedView(R.id.mRecyclerView) as RecyclerView).adapter =
            adapter
        adapter?.setOnLoadMoreListener({
            var  fragment = this
            fragment.loadMore()
        }, getCachedView(R.id.mRecyclerView) as RecyclerView)
        // Row clicks have no effect; only the child views handled below respond.
        adapter?.setOnItemClickListener { adapter, view, position ->  }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            var  fragment = this
            when (view.id) {
                // Opens the detail dialog only when the row exists and its unusableReasonDetail is
                // non-null.
                R.id.noticeIv -> {
                    val pageData = this@CouponFragment3.adapter?.getItem(position)
                    pageData?.let {
                        it.unusableReasonDetail?.let {
                            fragment.showDetailDialog(it)
                        }
                    }
                }
                // Queries the server with this row's couponId, and with its id sent as couponNo.
                R.id.tv_remark_tip -> {
                    val paramMap = ArrayMap<String, String?>()
                    paramMap["couponId"] = fragment.adapter?.data?.get(position)?.couponId
                    paramMap["couponNo"] = fragment.adapter?.data?.get(position)?.id

                    ApiClient.getInstance().create(CouponService::class.java).queryCouponAddress(paramMap)
                        .subscribeStringResult({ string ->
                            val obj = JSONObject(string)
                            // Only the return code "200000" leads to a dialog; other codes and the
                            // error callback do nothing.
                            if ("200000" == obj.optString("returnCode")) {
                                val builder = java.lang.StringBuilder()
                                val dataInfo = JSONObject(string).optJSONObject("dataInfo")
                                // Each address goes on its own line, followed by the fixed "Dapat
                                // Digunakan" line. For addresses A and B the message is
                                // "A\nB\nDapat Digunakan". A missing or empty list shows
                                // dataInfo's popUp text instead.
                                val addressList = JSONObject(string).optJSONObject("dataInfo").optJSONArray("addressList")
                                if (addressList != null && addressList.length() > 0) {
                                    for (i in 0 until addressList.length()) {
                                        val itemJSONObject = addressList.get(i) as JSONObject
                                        builder.append(itemJSONObject.optString("address"))
                                        builder.append("\n")
                                    }
                                    builder.append("Dapat Digunakan")
                                } else {
                                    builder.append(dataInfo.optString("popUp"))
                                }
                                // Empty title and a single confirm button; both click callbacks do
                                // nothing.
                                DialogFactory.create(fragment._mActivity)
                                    .showConfirmDialog(
                                        "",
                                        builder.toString(),
                                        fragment.getString(R.string.message_affirm),
                                        "",
                                        { _, _ -> },
                                        { _, _ -> })
                            }
                        }, {}, fragment.compositeDisposable)

                }
            }
        }
        // The first load waits 500 ms and runs on the main thread. Adding it to
        // compositeDisposable disposes it together with the network requests.
        compositeDisposable.add(
            Flowable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { refresh() }
        )

    }

    override fun onResponse(response: String?, tag: String?) {
        // A null or empty response is ignored and leaves the adapter's load-more state as it was.
        if (response == null) {
            return
        }

        if (!TextUtils.isEmpty(response)) {
            val bean = JsonUtils.DEFAULT.fromJson(response, OrderBean::class.java)
            if (bean.returnCode == 200000) {
                // A "REFRESH" response replaces the list; any other tag appends to it.
                if ("REFRESH" == tag) {
                    // Only an explicitly empty list shows the empty view. A null pageData goes to
                    // setNewData(null) instead.
                    if (bean.pageData != null && bean.pageData!!.isEmpty()) {
                        val emptyview = View.inflate(_mActivity, R.layout.emptyview, null)
                        emptyview.findViewById<View>(R.id.rootLayout)
                            .setBackgroundColor(DeviceUtils.getColor(R.color.color_f2))
                        val textView = emptyview.findViewById<TextView>(R.id.tv_tips_empty)
                        textView.setText(getString(R.string.sailors_shop_coupon_no_related_data))
                        adapter?.setNewData(ArrayList())
                        adapter?.setEmptyView(emptyview)
                    } else {
                        adapter?.setNewData(bean.pageData)
                    }
                } else {
                    if (bean.pageData != null) {
                        adapter?.addData(bean.pageData!!)
                    }
                    // A page of 15 items calls loadMoreComplete, so the adapter may ask again. A
                    // page of 9 items, or a null page, calls loadMoreEnd.
                    if (bean.pageData != null && bean.pageData!!.size == pageSize) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }
            } else {
                // Any non-success code stops further load-more attempts.
                adapter?.loadMoreEnd()
            }

        }
    }

    fun loadMore() {
        // Checks the total number of items shown, not the size of the last page. If a refresh
        // returned 12 items, no request is sent and load-more ends.
        val size = adapter?.data?.size ?: 0
        if (size >= pageSize) {
            // Incremented before the request, so the first load-more after a refresh asks for page
            // 2.
            page++
            presenter?.loadCoupons(type, "212", page, pageSize, "LOADMORE")
        } else {
            adapter?.loadMoreEnd()
        }

    }

    fun refresh() {
        page = 1
        presenter?.loadCoupons(type, "212", page, pageSize, "REFRESH")

    }

    /**
     * Shows the text in a dialog with a single confirm button whose sizes are converted from dp.
     */
    fun showDetailDialog(content: String) {
        val buttonBeans = arrayListOf(DialogButBean(getString(com.bravovel.freshstore.R.string.message_affirm), DeviceUtils.getColor(
            com.bravovel.freshstore.R.color.white),
            com.bravovel.freshstore.R.color.colorPrimaryDark, 0, 0, 0, 0, 0, 0, 0f, DensityUtils.dp2px(40f),
            DensityUtils.dp2px(223f)
        ))
        CommonDialog.create().setTitle(getString(com.bravovel.freshstore.R.string.sailors_shop_coupon_detail))
            .setMessage(content).setData(buttonBeans).setBottomMargin(DensityUtils.dp2px(6f)).showDialog(childFragmentManager)
    }

    /**
     * Does nothing; all results are handled in onResponse.
     */
    override fun onDataLoaded(tag: String?) {
    }

    /**
     * Maps a view id to its view; entries remain until clearViewCache runs.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        // The non-local return yields null without storing anything when there is no view or the
        // id is not found, so a later call searches again.
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed keeps stale views from the old hierarchy from being
        // returned.
        clearViewCache()
    }
}
