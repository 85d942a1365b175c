/*
 * Shows a sales summary and a per-day detail list for the position passed in the arguments.
 * initView creates the presenter, then sets up pull-to-refresh, whose automatic first refresh
 * calls loadData, so the presenter must exist before setupRefreshLayout runs. The presenter
 * answers through onDataLoaded or onFailure. The fragment's detailList is the list handed to the
 * adapter, and it is cleared and refilled on each successful load.
 */
package com.bravovel.freshstore.ui.groupleadercenter.salescenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SalesListBean
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject
import unnamed.BaseFragment
import unnamed.PriceFormatter
import unnamed.JsonUtils as JsonParser
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.SalesCenterPresenter
import unnamed.SalesCenterView
import unnamed.SalesDetailItem
import unnamed.SalesListAdapter
import me.yokeyword.fragmentation.SupportFragment
import unnamed.ToastHelper as ToastUtils2
import unnamed.showToastIfNotBlank

class SalesCenterListFragment : BaseFragment(), SalesCenterView {
    var presenter: SalesCenterPresenter? = null
    var adapter: SalesListAdapter? = null
    var detailList = arrayListOf<SalesDetailItem>()
    /**
     * Starts at 1, then initView overwrites it from the arguments, also falling back to 1.
     */
    var position: Int? = 1

    @SuppressLint("InflateParams")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // When newInstance received null, no "position" key is stored and getInt returns the
        // default 1.
        position = arguments?.getInt("position", 1)
        presenter = SalesCenterPresenter(this, compositeDisposable)
        setupRefreshLayout()
        requireView().findViewById<RecyclerView>(R.id.bottom_recyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.bottom_recyclerView).setHasFixedSize(true)
        // This layout manager refuses vertical scrolling and nested scrolling is disabled above,
        // so the list never scrolls on its own.
        requireView().findViewById<RecyclerView>(R.id.bottom_recyclerView).layoutManager =
                object : LinearLayoutManager(activity) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        // The adapter is built over the fragment's own detailList, which onDataLoaded rebuilds
        // before calling setNewData.
        adapter = SalesListAdapter(detailList)
        requireView().findViewById<RecyclerView>(R.id.bottom_recyclerView).adapter = adapter
        adapter?.setEnableLoadMore(false)
        requireView().findViewById<TextView>(R.id.tv_commission_description).setOnClickListener {
            // Opens the commission description from the parent fragment
            (parentFragment as SupportFragment).start(CommissionDescriptionFragment.newInstance(position!!))
        }
    }

    fun setupRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)
                ?.setRefreshHeader(
                        MaterialHeader(mContext).setColorSchemeColors(
                                ContextCompat.getColor(mContext, R.color.colorPrimary)
                        )
                )
        // Each pull, and the autoRefresh below, goes through onRefresh and then loadData.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener { refreshLayout -> this@SalesCenterListFragment.onRefresh(refreshLayout) }
        // Starts the first load without waiting for the user to pull.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh()
    }

    /**
     * finishRefresh runs right after the request is started, so the spinner stops whether or not
     * the response has arrived.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
    }

    fun loadData() {
        // The position is sent as text, for example 1 becomes "1".
        presenter?.loadSalesList("$position")
    }

    companion object {
        /**
         * The position is stored only when it is non-null, which leaves initView to apply its
         * default.
         */
        fun newInstance(position: Int?): SalesCenterListFragment {
            return SalesCenterListFragment().apply {
                arguments = Bundle().apply {
                    position?.let {
                        putInt("position", it)
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onDataLoaded(response: String?, message: String?) {
        // An empty or missing response shows the presenter's message, if that message is not
        // blank.
        if (response.isNullOrEmpty()) {
            showToastIfNotBlank(message)
        } else {
            // Only a response containing the success code carries data; otherwise its message is shown
            if (response.contains("200000")) {
                // After this, every branch only touches views when the parsed dataInfo is
                // non-null.
                val bean = JsonParser.DEFAULT.fromJson(response, SalesListBean::class.java)
                bean.dataInfo?.apply {
                    summary.apply {
                        // The turnover values pass through Double before formatting, so 12 reaches
                        // PriceFormatter as "12.0".
                        requireView().findViewById<TextView>(R.id.tv_order_num_value_total).text = countInt
                        requireView().findViewById<TextView>(R.id.tv_order_amount_value_total).text =
                                PriceFormatter.format(orderTurnoverInt.toDouble().toString())
                        requireView().findViewById<TextView>(R.id.tv_order_income_value).text =
                                PriceFormatter.format(turnoverInt.toDouble().toString())
                        requireView().findViewById<TextView>(R.id.tv_order_num_value_new_user)
                                .text = newOrderCount
                        requireView().findViewById<TextView>(R.id.tv_order_amount_value_old_user)
                                .text = oldOrderCount
                    }
                    // Inside this apply, the bare detailList is the response's list. The
                    // fragment's list is reached only through the qualified this. When the
                    // response list is null or empty, the adapter shows the empty view, its data
                    // is cleared, and the method returns before any copying.
                    if (this.detailList.isNullOrEmpty()) {
                        @SuppressLint("inflateParams")
                        val emptyView = View.inflate(mContext, R.layout.emptyview, null)
                        emptyView.findViewById<TextView>(R.id.tv_tips_empty)
                                .text = getString(R.string.sailors_shop_order_no_data)
                        adapter?.setEmptyView(emptyView)
                        adapter?.data?.clear()
                        adapter?.notifyDataSetChanged()
                        return
                    }
                    detailList?.apply {
                        // Each response entry is copied into a SalesDetailItem with its date,
                        // count, turnover and predicted income, replacing the previous contents.
                        this@SalesCenterListFragment.detailList.clear()
                        this.forEach {
                            val tt1 = SalesDetailItem(it.date, it.count, it.turnover, it.predictIncome)
                            this@SalesCenterListFragment.detailList.add(tt1)
                        }
                    }
                    adapter?.setNewData(this@SalesCenterListFragment.detailList)
                }
            } else {
                // A response without the success code is parsed as JSON, and its "message" field
                // is shown. optString gives an empty string when that field is absent.
                ToastUtils2.show(mContext, JSONObject(response).optString("message"))
            }
        }
    }

    override fun onFailure(message: String?) {
        // A failed request only shows its message; the current list and summary are left as they
        // were.
        showToastIfNotBlank(message)
    }

    override fun getLayoutId(): Int {
        return R.layout.salescenterlistfragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
