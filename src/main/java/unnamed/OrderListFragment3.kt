/*
 * Shows the orders in status WAIT_ORDER, 15 per page, with data fetched by OrderListPresenter. A
 * pull to refresh resets to page 1 with the tag REFRESH. Scrolling to the end raises the page and
 * asks again with the tag LOADMORE. The presenter answers through onSuccess and onFailure, which
 * pass the request's tag back so each branch can tell the replies apart. The row action buttons
 * pick their behaviour from the text they show.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderListBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import me.yokeyword.fragmentation.SupportFragment
import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2
import unnamed.JsonUtils as JsonParser

@SensorsDataIgnoreTrackAppViewScreen
class OrderListFragment3 : BaseFragment(),QueryCallback{

    override fun getLayoutId() = R.layout.list_fragment

    var adapter: OrderListAdapter? = null

    /**
     * Last page asked for; requestNextPage raises it before the call, and onFailure lowers it
     * again.
     */
    var page = 1
    /**
     * Also decides whether more pages exist: only a reply of exactly 15 items keeps load-more
     * open.
     */
    val pageSize = 15
    val orderStatus = "WAIT_ORDER"
    var orders : ArrayList<OrderInfo> = ArrayList()
    var presenter : OrderListPresenter?  = null

    var payChannel : String =  "ALIPAY_APP"

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The fragment passes itself as the QueryCallback, so every reply comes back through
        // onSuccess or onFailure.
        presenter = OrderListPresenter(this,compositeDisposable)

        getView()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(context)

        adapter = OrderListAdapter(orders)
        getView()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter

        adapter?.setOnLoadMore({
            requestNextPage()
        }, getView()?.findViewById<RecyclerView>(R.id.mRecyclerView))

        // The action is chosen by comparing the button text with string resources, so the same
        // text must be shown on the button for the branch to run.
        adapter?.setOnItemChildClickListener { adapter, childView, position ->
            when (childView.id) {
                R.id.tv_action1 -> if (childView is TextView) {
                    val tv = childView
                    val text = tv.text.toString()
                    if (text == getString(R.string.sailors_shop_order_one_more_order)) {
                        // The fragment must sit inside a SupportFragment parent; any other parent
                        // makes this cast throw.
                        val parent = parentFragment as SupportFragment
                        val id = this@OrderListFragment3.adapter?.data?.get(position)?.id
                        parent.start(ShopCartFragment.createWithOrderId(id))
                    } else if (text == getString(R.string.sailors_shop_order_cancel_order)) {

                        DialogFactory.create(supportActivity).showConfirm(
                            null,
                            supportActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                            supportActivity.getString(R.string.sailors_shop_common_yes),
                            supportActivity.getString(R.string.sailors_shop_common_no),
                            { dialog, v ->
                                val info = try {
                                    this@OrderListFragment3.adapter?.data?.get(position)
                                }catch (e: Exception){
                                    e.printStackTrace()
                                    null
                                }
                                info?.let {
                                    // The tag cancelOrder sends the reply to the cancel branch of
                                    // onSuccess, not to the list parsing.
                                    presenter?.cancelOrder(it.id,"",it.orderNo,"cancelOrder")
                                }
                            }, { dialog, v -> })

                    }else if(text == getString(R.string.sailors_shop_foreman_to_contact_with_leader)){
                        val mitraId = this@OrderListFragment3.adapter?.data?.get(position)?.pickPointId
                        // The pick point id is cached only when it is present; the query below
                        // runs even when it is null.
                        if(mitraId!=null) PickPointCache.save(mitraId)
                        ApiClient.getInstance().create(OrderService::class.java).queryColonelInfo(mitraId).subscribeStringResult({ response ->
                            if (response == null) return@subscribeStringResult

                            try {
                                // The reply is parsed as OrderColonelData and the foreman's phone
                                // number is dialled; parse errors are only logged, and request
                                // errors are shown as a toast.
                                JsonParser.DEFAULT.fromJson(response, OrderColonelData::class.java)?.let {
                                    KeyboardUtils2.callPhone(activity, it.dataInfo.foremanPhoneNum)

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }, {message ->  ToastUtils2.show(supportActivity,message.toString())},compositeDisposable)
                    }
                }

                R.id.tv_action2 -> if (childView is TextView) {
                    val tv = childView
                    val text = tv.text.toString()
                    if (text == getString(R.string.sailors_shop_order_cancel_order)) {
                        // The second button handles only cancellation; any other text does
                        // nothing.
                        DialogFactory.create(supportActivity).showConfirm(
                            null,
                            supportActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                            supportActivity.getString(R.string.sailors_shop_common_yes),
                            supportActivity.getString(R.string.sailors_shop_common_no),
                            { dialog, v ->
                                presenter?.cancelOrder(
                                    this@OrderListFragment3.adapter?.data?.get(position)?.id,"",this@OrderListFragment3.adapter?.data?.get(position)?.orderNo,"cancelOrder")
                            }, { dialog, v -> })

                    }
                }
            }
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            val parent = parentFragment as SupportFragment
            // Tapping a row opens the order detail through the parent fragment, using the id at
            // that position.
            parent.start(OrderDetailFragment.newInstance(this@OrderListFragment3.adapter?.data?.get(position)?.id))
        }

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The refresh layout is set up only on lazy init; its autoRefresh then starts the first
        // load.
        initRefreshLayout()
    }

    override fun onSuccess(content: String?, tag: String?) {
        if(content == null) return
        if(tag == "cancelOrder"){
            // a response starting with "200000" reloads the list
            if (!TextUtils.isEmpty(content) && content.startsWith("200000")) {
                ToastUtils2.show(supportActivity, JSONObject(content).optString("message"))
                initRefreshLayout()
            } else {
                ToastUtils2.show(supportActivity, JSONObject(content).optString("message"))
            }

            return
        }

        val result: OrderListBean? =JsonParser.DEFAULT.fromJson(content,OrderListBean::class.java)
        if(tag == "REFRESH"){
            // A non-empty list replaces the adapter data; a missing or empty list shows the empty
            // view and clears any rows already shown.
            if(result?.dataInfo?.list!=null && result?.dataInfo?.list!!.isNotEmpty())
                adapter?.setNewData(result?.dataInfo?.list)
            else{
                val viewEmpty: View=  View.inflate(supportActivity,R.layout.emptyview,null)
                viewEmpty.findViewById<ImageView>(R.id.iv_image_empty).setBackgroundResource(R.drawable.iv_empty_orderlist)
                viewEmpty.findViewById<TextView>(R.id.tv_tips_empty).setText(getString(R.string.sailors_shop_order_no_data))
                adapter?.emptyView = viewEmpty
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
            }

        }else{
            val pageCount = result?.dataInfo?.list?.size
            // For example, a page of 15 items calls loadMoreComplete, while 7 items, or a null
            // list (its size is null, not 15), calls loadMoreEnd.
            val hasMore = pageCount == pageSize
            if(hasMore) adapter?.loadMoreComplete() else adapter?.loadMoreEnd()
            result?.dataInfo?.list?.apply { adapter?.addData(this) }
        }
    }
    /**
     * A failed load-more goes back a page, so the next one asks for it again.
     */
    override fun onFailure(content: String?) {
        if (adapter?.loadMoreModule?.isLoading == true) {
            page--
            adapter?.loadMoreFail()
        }
    }

    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).setRefreshHeader(MaterialHeader(supportActivity).setColorSchemeColors(ContextCompat.getColor(supportActivity,R.color.colorPrimary)))
        // finishRefresh runs right after the request is sent, so the header closes before the data
        // arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { refreshLayout -> requestFirstPage();refreshLayout.finishRefresh()}
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).autoRefresh()
    }

    fun requestNextPage() {
        // From page 1 this asks for page 2.
        val nextPage = ++page
        presenter?.queryOrders(orderStatus,nextPage , pageSize , "LOADMORE")
    }

    fun requestFirstPage() {
        // Resetting the page here makes later load-more calls count up from 1 again.
        page=1
        presenter?.queryOrders(orderStatus, 1, pageSize , "REFRESH")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Arguments are empty; the fragment's behaviour comes only from its fixed status and page
         * size.
         */
        fun newInstance(): OrderListFragment3 {
            val args = Bundle()
            val fragment = OrderListFragment3()
            fragment.arguments = args
            return fragment
        }
    }
}
