/*
 * Shows a searchable, paged user list with pull-to-refresh and summary counts. UserListPresenter
 * fetches data and reports back through onUserListLoaded, onSummaryLoaded and onError. page and
 * keyword are shared by all requests. loadMore raises page before asking, and onError lowers it
 * again if load-more was in flight. Searching sets keyword and reloads from page 1, while
 * pull-to-refresh clears keyword first. Each list request carries "REFRESH" or "LOADMORE", which
 * onUserListLoaded uses to replace or append rows.
 */
package unnamed

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.UserListBean
import com.bravovel.freshstore.bean.UserListRecords
import com.bravovel.freshstore.bean.UserSummary
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastHelper as ToastUtils2

class UserListFragment : BaseFragment(), UserApi.UserCallback {

    val presenter by lazy { UserListPresenter(this, compositeDisposable) }
    private val adapter = UserListAdapter()

    /**
     * 1-based. It is raised before a load-more request is sent, so a failed request must undo it.
     */
    var page = 1
    private var keyword = ""

    companion object {
        fun newInstance() = UserListFragment()
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_user_list

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setStatusBarView(this.view?.findViewById(R.id.stateBarView))
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.run {
            this.layoutManager = LayoutManagers.createVerticalListLayoutManager(this@UserListFragment.mContext)
        }

        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.run {
            adapter = this@UserListFragment.adapter
        }
        presenter.loadInitialData()
        adapter.setOnLoadMoreListener({ handleLoadMore() }, this.view?.findViewById(R.id.mRecyclerView))
        this.view?.findViewById<ImageView>(R.id.ib_back)?.setOnClickListener { v ->
            onBackClick(v)
        }

        initSwipeLayout()

        adapter.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position) }

        val editText: EditText = this.view!!.findViewById(R.id.userSearchEt)
        editText.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }
    }


    override fun onError(msg: String?) {
        LogUtils.d("UserListFragment", "==>$msg")
        // A failed refresh leaves page at 1. Only a failed load-more is rolled back, so the next
        // attempt asks for the same page again.
        if (adapter.loadMoreModule.isLoading) {
            page--
            adapter.loadMoreFail()
        }
    }

    override fun onSummaryLoaded(t: UserSummary?) {
        t?.run {
            view?.findViewById<TextView>(R.id.totalTv)?.text = total.toString()
            view?.findViewById<TextView>(R.id.todayTv)?.text = today.toString()
            view?.findViewById<TextView>(R.id.weekTv)?.text = week.toString()
            view?.findViewById<TextView>(R.id.monthTv)?.text = month.toString()
        }
    }

    fun initSwipeLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(
            MaterialHeader(mContext)
                .setColorSchemeColors(ContextCompat.getColor(mContext, R.color.colorPrimary))
        )
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener { layout ->
            handleRefresh(layout)
        }
        // Starting the refresh here runs handleRefresh, which sends the first user-list request.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh()
    }

    fun loadMore() {
        page++
        presenter.getUserList(page, keyword, "LOADMORE")
    }

    fun refresh() {
        page = 1
        presenter.getUserList(page, keyword, "REFRESH")
    }

    private fun handleRefresh(refreshLayout: RefreshLayout) {
        keyword = ""
        refresh()
        // The header is dismissed right after the request is sent, not when its response arrives.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
    }

    private fun handleLoadMore() {
        loadMore()
    }

    @SensorsDataInstrumented
    private fun onBackClick(it: View) {
        onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads from the fragment's own UserListAdapter rather than the untyped adapter parameter.
        val data = this@UserListFragment.adapter.getItem(position)
        data?.let {
            if (view.id == R.id.itemMoreTv) {
                startFragment(UserOrderFragment.newInstance(it.userId))
            } else if (view.id == R.id.itemLinkIv) {
                KeyboardUtils2.callPhone(mContext, it.phoneNumber.toString())
            }
        }
    }

    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val text = view!!.findViewById<EditText>(R.id.userSearchEt).text.toString()
            // Example: "  bob " becomes "bob", and the search restarts at page 1 with that
            // keyword.
            keyword = if (text.isNullOrEmpty()) "" else text.trim().toString()
            refresh()
            true
        } else false
    }

    override fun onUserListLoaded(t: UserListBean, msg: String?) {
        //成功
        t.records?.let { items ->
            if (msg == null || msg == "REFRESH") adapter.setNewData(items)
            else adapter.addData(items)
            //判断是否有下一页
            if (t.pageCount == page) adapter.loadMoreEnd() else adapter.loadMoreComplete()
        }
        // An empty load-more page leaves the existing rows in place. Only an empty refresh clears
        // the list and shows the end-of-list toast.
        if (t.records.isNullOrEmpty()) {
            if (msg == "REFRESH") {
                adapter.setNewData(emptyList())
                ToastUtils2.showToast(this@UserListFragment.context, this@UserListFragment.getString(R.string.brvah_load_end))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
