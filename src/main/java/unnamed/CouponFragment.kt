/*
 * Shows the user's coupons in a paged RecyclerView and reacts to taps on its rows. refreshData and
 * loadMore call the presenter's loadCoupons with the tag "REFRESH" or "LOADMORE". onResponse
 * compares its from argument with "REFRESH", then either replaces the list or appends a page and
 * settles the adapter's load-more state. pageIndex holds the paging state: refreshData resets it
 * and loadMore advances it. A typed code goes to exchangeCoupon, and its observer calls
 * refreshData on success. compositeDisposable is handed to the presenter and to every request
 * subscription made here.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderBean
import com.bravovel.freshstore.data.PageData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.coupon1fragment.*
import me.yokeyword.fragmentation.SupportFragment
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SensorsDataIgnoreTrackAppViewScreen
class CouponFragment:BaseFragment(), NetworkCallback {

    companion object {
        fun create(): CouponFragment {
            return CouponFragment()
        }

        // Lets the separate callback classes reach the protected host activity
        @JvmStatic
        fun getHostActivity(fragment: CouponFragment) = fragment._mActivity
    }
    var adapter: CouponAdapter? = null
    var presenter:CouponPresenter? = null
    var pageDataList = arrayListOf<PageData>()

    /**
     * Page number of the latest loadCoupons request; refreshData resets it to 1 and loadMore
     * raises it.
     */
    var pageIndex = 1
    /**
     * Rows per request, and also the threshold that loadMore and onResponse use to judge whether
     * another page may exist.
     */
    val pageSize = 15
    /**
     * Passed unchanged as the first loadCoupons argument; the same-named local in
     * onCouponApplyClick is the input field, not this value.
     */
    val couponCode = "0"


    override fun getLayoutId(): Int {
        return R.layout.coupon1fragment
    }



    override fun onDataLoaded(content: String?) {

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {

        presenter = CouponPresenter(this, compositeDisposable)
        mRecyclerView?.run {
            layoutManager = LinearLayoutManager(this@CouponFragment.context)
        }

        adapter = CouponAdapter(pageDataList, 1)
        mRecyclerView.adapter = adapter

        val spacingInPixels = DensityUtils.dp2px(10f)
        mRecyclerView?.addItemDecoration(RectSpacingDecoration(spacingInPixels, spacingInPixels))

        // Reaching the list end calls loadMore; the matching reply settles the load-more state in
        // onResponse.
        adapter?.setOnLoadMoreListener({ loadMore() }, mRecyclerView)

        adapter?.setOnItemChildClickListener { adapter, view1, i ->
            onItemChildClick(adapter, view1, i)
        }


        // refreshData runs in the callback given to subscribe. The subscription is kept in
        // compositeDisposable, the same container handed to the presenter and the request
        // observers.
        compositeDisposable.add(Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            refreshData()
        })

        coupon_code_btn?.setOnClickListener {
            onCouponApplyClick(it)
        }
    }

    private fun onItemChildClick(adapter1: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // The remark tip queries the coupon's allowed addresses, with couponNo taken from the
        // row's id. AddressCheckCallback shows the reply, and EmptyStringCallback is passed as the
        // second callback.
        if (view.id == R.id.tv_remark_tip) {
            val paramsMap = ArrayMap<String, String?>()
            paramsMap["couponId"] = adapter?.data?.get(i)?.couponId
            paramsMap["couponNo"] = adapter?.data?.get(i)?.id
            val cu = ApiClient.getInstance().create(CouponService::class.java).queryCouponAddress(paramsMap)
            cu.subscribeStringResult(AddressCheckCallback(this), EmptyStringCallback, compositeDisposable)
        } else {
            // Every other child click first records a viewMoreClick analytics event for the row,
            // with empty commodity fields.
            if (context == null) return
            val pageDataInfo = adapter1.data[i] as PageData

            val jsonObject = JSONObject()
            jsonObject.put("page_type", "优惠券")
            jsonObject.put("commodity_id", "")
            jsonObject.put("commodity_name", "")
            jsonObject.put("promotion_id", pageDataInfo.couponId)
            jsonObject.put("promotion_name", pageDataInfo.couponName)

            SensorsDataAPI.sharedInstance().track("viewMoreClick", jsonObject)

            // rangeType 0 pops this screen, then posts an Intent with the Coupon2Fragment extra on
            // RxBus. Any other value starts CollectBillsFragment in the parent, passing the row id
            // twice and the fixed "3". In both branches, content containing the marker text shows
            // the package-check dialog instead.
            if (pageDataInfo.rangeType == 0) {
                if (pageDataInfo.content?.contains("小程序") == true) {
                    showWeChatRequiredDialog(_mActivity, pageDataInfo.popUp)
                } else {
                    _mActivity.onBackPressed()

                    val intent = Intent()
                    intent.putExtra("Coupon2Fragment", "Coupon2Fragment")

                    RxBus.instance.post(intent)
                }
            } else {
                if (pageDataInfo.content?.contains("小程序") == true) {
                    showWeChatRequiredDialog(_mActivity, pageDataInfo.popUp)
                } else {
                    (parentFragment as SupportFragment).start(
                        CollectBillsFragment.newInstance(
                            pageDataInfo.id,
                            pageDataInfo.id,
                            pageDataInfo.couponId,
                            "3",
                            pageDataInfo.promotionDesc
                        )
                    )
                }
            }
        }
    }

    /**
     * Null, empty or non-200000 replies change nothing; any from other than "REFRESH" is treated
     * as an appended page.
     */
    override fun onResponse(content: String?, from: String?) {
        if (content == null) return
        if (!TextUtils.isEmpty(content)) {
            val mOrderBean = JsonUtils.fromJson(content, OrderBean::class.java)
            if (mOrderBean.returnCode == 200000) {
                //下拉刷新
                if ("REFRESH" == from) {

                    // Only an empty non-null page gets the empty view. A null pageData still goes
                    // to setList.
                    if (mOrderBean.pageData != null && mOrderBean.pageData!!.isEmpty()) {
                        // Builds the empty view with a recoloured background and a no-data
                        // message, and clears the adapter before showing it.
                        val mEmptyView = View.inflate(_mActivity, R.layout.emptyview, null)
                        mEmptyView.findViewById<View>(R.id.rootLayout).setBackgroundColor(DeviceUtils.getColor(R.color.color_f2))
                        mEmptyView.findViewById<TextView>(R.id.tv_tips_empty).text = getString(R.string.sailors_shop_coupon_no_related_data)
                        adapter?.setNewData(ArrayList())
                        adapter?.setEmptyView(mEmptyView)
                    } else {
                        adapter?.setList(mOrderBean.pageData)
                    }

                } else {
                    // A present page is appended. A full page of 15 rows then calls
                    // loadMoreComplete, so another page may be requested; 7 rows or a null page
                    // call loadMoreEnd.
                    if (mOrderBean.pageData != null) {
                        adapter?.addData(mOrderBean.pageData!!)
                    }
                    //加载更多
                    if (mOrderBean.pageData != null && mOrderBean.pageData!!.size == pageSize) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }
            }
        }
    }


    /**
     * Restarts paging at 1 with the REFRESH tag; the startup timer and a successful coupon
     * exchange both call it.
     */
    fun refreshData() {
        pageIndex = 1
        presenter?.loadCoupons(couponCode, "", pageIndex, pageSize, "REFRESH")
    }

    fun loadMore() {
        // A next page is requested only when the adapter already holds at least pageSize rows. For
        // example, 9 rows after a refresh call loadMoreEnd and make no request.
        if ((adapter?.data?.size ?: 0) >= pageSize) {
            pageIndex += 1
            presenter?.loadCoupons(couponCode, "", pageIndex, pageSize, "LOADMORE")

        } else {
            adapter?.loadMoreEnd()
        }
    }

    /**
     * When the com.tencent.mm package is installed, popUp appears in a confirm dialog: confirming
     * launches that package and cancelling does nothing. Otherwise only a toast appears.
     */
    fun showWeChatRequiredDialog(activity: Activity, popUp: String?) {
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            DialogFactory.create(activity).showConfirmDialog(
                null,
                popUp,
                getString(R.string.message_affirm),
                getString(R.string.cancel),
                { dialog: AlertDialog, view: View -> onDialogConfirm(dialog, view) },
                { dialog: AlertDialog, view: View -> onDialogDismiss(dialog, view) }
            )
        } else {
            ToastHelper.show(activity, "请先安装微信")
        }
    }


    private fun onDialogDismiss(dialog: AlertDialog, view: View) {

    }

    private fun onDialogConfirm(dialog: AlertDialog, view: View) {
        AppUtils.launchApp("com.tencent.mm")
    }

    @SensorsDataInstrumented
    private fun onCouponApplyClick(view: View) {
        // This local is the input field and shadows the couponCode property.
        val couponCode = coupon_code_et
        val code = couponCode?.text?.toString()
        // An empty entry toasts and returns without a request; the click still reaches the
        // analytics helper on this path and on the normal one.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(_mActivity, "Masukkan kode kupon", Toast.LENGTH_SHORT).show()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The field is cleared only after its text was copied into code, so the request still
        // sends what was typed.
        coupon_code_et?.text?.clear()
        val params = ArrayMap<String, Any?>()
        params["userId"] = AppConfig.userId
        params["code"] = code
        // The exchange runs on the io scheduler and delivers its result on the main thread.
        ApiClient.getInstance().create(CouponApi::class.java).exchangeCoupon(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CouponApplyObserver(this, compositeDisposable))
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


}
