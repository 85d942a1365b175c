/*
 * Shows a paged, pull-to-refresh list of a product's reviews. A refresh resets pageNumber to 1 and
 * load-more reuses it. Each successful response either replaces or appends the adapter data,
 * advances the page, and decides whether more pages exist from the returned total. Tapping a
 * review photo opens a preview of all that review's photos at the tapped position.
 */
package unnamed

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommentBean
import com.bravovel.freshstore.ui.ImagePreviewerActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.fragment_goods_reviews_list.*
import unnamed.DensityUtils.dp2px
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import okhttp3.ResponseBody as ApiResponse

class GoodsReviewsFragment : BaseFragment() {

    private val commentAdapter = CommentAdapter()
    /**
     * This is the next page to request. The value 1 also means the response replaces the list
     * instead of appending to it.
     */
    private var pageNumber = 1
    private var pageSize = 20

    private var productId: String? = ""


    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_reviews_list
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The argument is preferred so that the id survives when the fragment is recreated without
        // newInstance.
        productId = arguments?.getString("productId") ?: productId
        initSwipeLayout()

        val padding = dp2px(10f)
        mRecyclerView.setPadding(padding, padding ,padding, padding)
        mRecyclerView.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(0, dp2px(10F)))
        mRecyclerView.adapter = commentAdapter
        // These are the photo taps registered inside CommentAdapter.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            onImageClick(adapter as BaseAdapter2<*, *>, view, position)
        }
    }

    private fun initSwipeLayout() {
        swipeLayout?.setRefreshHeader(
            MaterialHeader(_mActivity).setColorSchemeColors(
                ContextCompat.getColor(
                    _mActivity,
                    R.color.colorPrimary
                )
            )
        )

        swipeLayout?.setOnRefreshListener { onRefresh(it) }
        swipeLayout?.setOnLoadMoreListener { onLoadMore(it) }
        swipeLayout?.setRefreshFooter(ClassicsFooter(context))
        // This triggers onRefresh, which performs the first load.
        swipeLayout?.autoRefresh()
    }


    private fun onRefresh(refreshLayout: RefreshLayout) {
        pageNumber = 1
        loadData()
        // The refresh indicator is closed right after the request starts, not when the response
        // arrives.
        swipeLayout?.finishRefresh()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNumber was already advanced by the last successful load, so this requests the
        // following page.
        loadData()
    }


    private fun onImageClick(adapter: BaseAdapter2<*, *>, view: View, position: Int) {

        commentAdapter.getItem(position)?.let {
            val imageList = ArrayList<String>()
            // The index follows from which of the three views was tapped. It matches the split
            // order that CommentAdapter uses for the first three photos.
            val arrayUrls = it.photos.split(",")
            val currentIndex = when (view.id) {
                R.id.imageIv2 -> 1
                R.id.imageIv3 -> 2
                else -> 0
            }

            imageList.addAll(arrayUrls)
            // 启动大图预览 Activity
            ImagePreviewerActivity.startWithPosition(_mActivity, imageList, currentIndex)
        }
    }


    private fun loadData() {
        val map = ArrayMap<String, Any?>()
        map["pageNumber"] = pageNumber.toString()
        map["pageSize"] = pageSize.toString()
        map["productId"] = productId

        ApiClient.getInstance().create(OrderService::class.java)
            .queryCommentPage(map)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onSuccess(apiData: String?) {
                    apiData ?: return

                    try {
                        val categoryData = JsonUtils.DEFAULT.fromJson(apiData, CommentBean::class.java)
                        // pageNumber is incremented only on success, so a failed page is requested
                        // again on the next load-more.
                        if (pageNumber == 1) {
                            commentAdapter.setNewData(categoryData.records)
                        } else {
                            categoryData.records?.let {
                                commentAdapter.addData(it)
                            }
                        }
                        pageNumber++

                        if (commentAdapter.data.isEmpty()) {
                            mPlaceholderView?.showEmpty()
                        } else {
                            mPlaceholderView?.hideAll()
                        }

                        // For example, with a total of 45 and pages of 20, the list holds 40 after
                        // page 2 and more can load. After page 3 it holds 45, and load-more is
                        // disabled.
                        if (commentAdapter.data.size < categoryData.total) {
                            swipeLayout?.finishLoadMore()
                        } else {
                            swipeLayout?.finishLoadMoreWithNoMoreData()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailed(e: Throwable?, errorMsg: String?) {
                    // A failure leaves the existing data in place but shows the error placeholder.
                    mPlaceholderView?.showError()
                    swipeLayout?.finishLoadMore()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(productId: String?): GoodsReviewsFragment {
            val fragment = GoodsReviewsFragment()
            fragment.productId = productId
            // The id is stored both in the field and in arguments, and initView reads arguments
            // first.
            fragment.arguments = Bundle().apply { putString("productId", productId) }
            return fragment
        }
    }

}
