/*
 * Shows a paged list of order evaluations for the type passed to newInstance, with
 * pull-to-refresh, load-more and a placeholder for the loading, empty and error states. Every load
 * goes through loadEvaluations. It sends orderType, a page number and PAGE_SIZE to OrderService,
 * and on the main thread it either replaces the rows (refresh) or appends them and updates the
 * load-more state. pageNumber is shared state: loadNextPage raises it before requesting, a
 * successful refresh resets it to 1, and a failed later page lowers it again. Deleting posts
 * DeleteEvaluationEvent once the server accepts it, and that event or CommitEvaluationEvent makes
 * the list reload.
 */
package unnamed

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommitEvaluationEvent
import com.bravovel.freshstore.bean.DeleteEvaluationEvent
import com.bravovel.freshstore.bean.OrderEvaluationListBean
import com.bravovel.freshstore.bean.OrderInfo
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.fragment_evaluation_list.*
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import kotlinx.android.synthetic.main.fragment_evaluation_list.mPlaceholderView
import kotlinx.android.synthetic.main.fragment_evaluation_list.mPlaceholderView as placeholderView
import unnamed.ToastHelper as ToastUtils2

class EvaluationListFragment : BaseFragment() {
    companion object {
        /**
         * These values are sent to the server as orderType, and COMMENT_KEY also selects the
         * adapter's mode.
         */
        val NO_COMMENT_KEY = "NO_COMMENT"
        val COMMENT_KEY = "COMMENT"

        /** The keys under the names the review centre uses. */
        val noCommentTag = NO_COMMENT_KEY
        val commentTag = COMMENT_KEY

        /**
         * orderType is set straight on the new instance (and in its arguments); only COMMENT_KEY
         * switches the adapter flag in initView.
         */
        fun newInstance(type: String): EvaluationListFragment =
            EvaluationListFragment().apply {
                this.orderType = type
                arguments = Bundle().apply { putString("orderType", type) }
            }

    }

    /**
     * This is the 1-based number of the page last requested by load-more, and it starts at page 1.
     */
    var pageNumber: Int = 1
    private var adapter: OrderEvaluationAdapter? = null //商品评价列表
    private var orderType: String = ""
    val PAGE_SIZE: Int = 15

    override fun getLayoutId(): Int = R.layout.fragment_evaluation_list

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The arguments win over the field, so the type still holds when the fragment is rebuilt
        // from its arguments.
        orderType = arguments?.getString("orderType") ?: orderType
        initRefreshLayout()
        mRecyclerView?.layoutManager = LayoutManagers.createVerticalListLayoutManager(_mActivity)
        // The flag is true only for COMMENT_KEY, so any other type, including an empty one, gets
        // the other mode.
        adapter = OrderEvaluationAdapter(orderType == COMMENT_KEY)
        mRecyclerView?.adapter = adapter
        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvEvaluate -> {
                    // The nullable cast lets a null item reach the null check instead of throwing.
                    var orderInfo = adapter?.getItem(position) as OrderInfo?;
                    if (orderInfo != null && orderInfo.orderItemList != null) {
                        // The evaluation page opens only when this fragment is hosted inside
                        // EvaluationCenterFragment; in any other host the tap does nothing.
                        if(parentFragment is EvaluationCenterFragment) {
                            (parentFragment as EvaluationCenterFragment).startFragment(
                                    EvaluationFragment.newInstance(
                                            orderInfo.orderNo,
                                            orderInfo.orderItemList,
                                            orderInfo.logisticType
                                    )
                            )
                        }
                    }
                }
                R.id.llDelete -> {
                    var orderInfo = adapter?.getItem(position) as OrderInfo?;
                    if (orderInfo != null) {
                        ConfirmDialog(_mActivity, getString(R.string.delete_evaluation_alert)).setOnConfirmListener {
                            // The row at position is not removed directly; the list is reloaded
                            // when DeleteEvaluationEvent arrives.
                            deleteEvaluation(orderInfo.orderNo, position)
                        }
                                .show()
                    }
                }
            }
        }
        adapter?.setOnLoadMoreListener({
            loadNextPage()
        }, mRecyclerView
        )
        mPlaceholderView?.setEmptyViewBackgroundColor(ContextCompat.getColor(_mActivity, R.color.color_F2F3F4))
        mPlaceholderView?.setErrorViewBackgroundColor(ContextCompat.getColor(_mActivity, R.color.color_F2F3F4))
        mPlaceholderView?.setOnPlaceholderListener {
            loadEvaluations()
        }
        //监听评价信息事件
        compositeDisposable.add(RxBus.getInstance().ofType<CommitEvaluationEvent>(CommitEvaluationEvent::class.java ).subscribe{
            // Resetting to page 1 and clearing the rows before a non-refresh load sends the reply
            // to the first-page branch, which shows either the empty view or the appended rows.
            pageNumber = 1
            adapter?.data?.clear()
            adapter?.notifyDataSetChanged()
            placeholderView?.showLoading()
            loadEvaluations()
        })
        //监听删除评价事件
        compositeDisposable.add(RxBus.getInstance().ofType<DeleteEvaluationEvent>(DeleteEvaluationEvent::class.java ).subscribe{
            // A delete reloads through the refresh path, which swaps in page 1 with setList and
            // leaves the load-more state unchanged.
            refreshEvaluations()
        })
        mPlaceholderView?.showLoading()
        loadEvaluations()
    }

    /** An order whose number is missing is named by an empty one. */
    @JvmName("deleteEvaluationOf")
    private fun deleteEvaluation(orderNo: String?, position: Int) = deleteEvaluation(orderNo ?: "", position)

    //删除评价
    private fun deleteEvaluation(orderNo: String, position: Int) {
        // The loading dialog is hidden in both onSuccess and onError, so any reply closes it.
        showLoadingDialog(getString(R.string.sailors_loading2))
        val cu = ApiClient.getInstance().create(OrderService::class.java)
                .deleteEvaluation(orderNo)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
        cu.subscribe(object : BroadcastCallback<Any?>(compositeDisposable) {
            override fun onSuccess(t: Any?) {
                hideLoadingDialog()
                // Every subscriber to this event reloads, including this fragment through its
                // subscription in initView.
                RxBus.getInstance().post(DeleteEvaluationEvent())
            }

            override fun onError(what: String?) {
                hideLoadingDialog()
                ToastUtils2.show(what)
            }
        })
    }

    //    商品评价
    fun loadEvaluations(isRefresh: Boolean = false) {
        val params = ArrayMap<String, Any?>().apply {
            put("orderType", orderType)
            // A refresh always asks for page 1, but pageNumber itself is reset only when that
            // reply succeeds.
            put("pageNumber", if (isRefresh) 1 else pageNumber)
            put("pageSize", PAGE_SIZE)
        }
        val cu = ApiClient.getInstance().create(OrderService::class.java)
                .queryEvaluationOrderList(params)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
        cu.subscribe(object : BroadcastCallback<OrderEvaluationListBean>(compositeDisposable) {
            override fun onSuccess(t: OrderEvaluationListBean?) {
                // A null list returns early and leaves the placeholder, the rows and the load-more
                // state untouched.
                if (t?.list == null)  return

                if (isRefresh) {
                    pageNumber = 1
                    // A refresh returns before loadMoreComplete or loadMoreEnd, so it never
                    // changes the load-more state.
                    adapter?.setList(t.list)
                    if (t.list.isEmpty())    mPlaceholderView?.showEmpty() else mPlaceholderView?.hideAll()
                    return
                }
                // An empty later page falls to the else branch, adds nothing and, having fewer
                // than PAGE_SIZE items, goes to loadMoreEnd.
                if(pageNumber == 1 && t.list.isEmpty()){
                    mPlaceholderView?.showEmpty()
                }
                else {
                    adapter?.addData(t.list)
                    mPlaceholderView?.hideAll()
                    // Example: any page with 15 items goes to loadMoreComplete; any page
                    // with under 15 goes to loadMoreEnd.
                    if (t.list.size == PAGE_SIZE) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }
            }

            override fun onError(what: String?) {
                //占位图，失败展示失败
                if (mPlaceholderView?.isLoading() ?: false) mPlaceholderView?.showError()
                // For example, if load-more raised pageNumber from 2 to 3 and the request fails,
                // it drops back to 2, so the next load-more asks for page 3 again.
                if (!isRefresh && pageNumber > 1) {
                    pageNumber--
                    adapter?.loadMoreFail()
                }
                ToastUtils2.show(what)
            }
        })
    }

    private fun initRefreshLayout() {
        swipeLayout?.setRefreshHeader(MaterialHeader(_mActivity).setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary)))
        swipeLayout?.setOnRefreshListener {
            refreshEvaluations()
            // finishRefresh is called as soon as the request starts, not when the reply arrives.
            swipeLayout?.finishRefresh()
        }
    }

    //下拉刷新
    fun refreshEvaluations() {
        // A refresh keeps pageNumber as it is until the reply succeeds, so a failed refresh does
        // not lose the current page count.
        loadEvaluations(true)
    }

    //上拉加载
    fun loadNextPage() {
        // The increment happens before the request. After a full first page of 15, load-more asks
        // for page 2.
        pageNumber++
        loadEvaluations()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
