/*
 * Fills an inflated goods-detail layout from a product query bean and from separately supplied
 * extras: broadcast, countdown, detail images, discounts, coupons and recommendations.
 * bindGoodsInfo refills imageUrls before calling setupBanner, and the banner, its page counter and
 * the image previewer all read that one list. Click callbacks are kept in fields and read only
 * when a click happens, so their setters may be called before or after binding. The detail images
 * switch from a one-image preview to a full list through the imagesExpanded flag and a second call
 * of bindDetailImages. The sell-point WebView is removed when the view leaves the window.
 */
package com.bravovel.freshstore.ui.details

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.listener.OnPageChangeListener

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommodityBroadCast
import com.bravovel.freshstore.bean.DetailImageDTO
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.QueryInfoBean
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.bravovel.freshstore.lib.base.entities.Discount
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult
import com.bravovel.freshstore.lib.base.view.CountDownView
import com.bravovel.freshstore.ui.ImagePreviewerActivity
import com.bravovel.freshstore.widget.round.RoundTextView
import com.youth.banner.Banner

import java.util.ArrayList

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import unnamed.BannerImageLoader
import unnamed.CommentAdapter
import unnamed.CommodityTagAdapter
import unnamed.GoodsCouponAdapter as CouponAdapter
import unnamed.HomeLayoutJumper
import unnamed.ImageLoader2 as ImageLoader
import unnamed.LoginChecker as LoginManager
import unnamed.PriceFormatter
import unnamed.ProductListAdapter
import unnamed.SpaceItemDecoration as SpacingItemDecoration
import unnamed.SpanUtils
import unnamed.LayoutManagers.createHorizontalListLayoutManager
import unnamed.LayoutManagers.createVerticalListLayoutManager
import unnamed.dp
import unnamed.getString
import unnamed.loadImageWithPlaceholder
import unnamed.loadRoundedImage
import unnamed.makeGone
import unnamed.makeVisible
import unnamed.BaseAdapter2
import unnamed.currentImageView
import unnamed.toggleGone
import unnamed.toggleVisible
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsDetailsInfoView
/**
 * Generates the one-, two- and three-argument constructors, including the (Context, AttributeSet)
 * form Android calls when it inflates a view from XML.
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // Created once and reused; setActivities only swaps its list and click listener.
    private val discountAdapter = DiscountAdapter()
    private val reviewsAdapter: CommentAdapter = CommentAdapter()
    // Assigned in initViews, which runs from init, so markCouponCollected and setCouponData can
    // always use it.
    private lateinit var couponAdapter: CouponAdapter
    // The same list object is cleared and refilled on each non-null bind, never reassigned, and is
    // handed to the banner and the previewer.
    private val imageUrls = ArrayList<String>()
    private var goodsInfo: QueryInfoBean? = null
    // The three callbacks stay null until their setters run; a click before that does nothing.
    private var onCouponClick: ((Coupon) -> Unit)? = null
    private var onMoreReviewsClick: (() -> Unit)? = null
    private var onVoucherClick: (() -> Unit)? = null
    // Starts false and is only ever set to true, so once expanded, later bindDetailImages calls
    // keep showing every image.
    private var imagesExpanded = false

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_goods_details_info, this, true)

        // Must run after inflation because it looks up the inflated views.
        initViews()
    }

    private fun initViews() {
        couponAdapter = CouponAdapter(true)
        // Item decorations are added here, once per view, because each addItemDecoration call adds
        // a further decoration whose spacing would stack on rebinding.
        findViewById<RecyclerView>(R.id.voucherList)?.apply {
            layoutManager = createHorizontalListLayoutManager(context)
            adapter = couponAdapter
            addItemDecoration(SpacingItemDecoration(8f.dp, 12f.dp, 0))
        }
        // This decoration is added here rather than in bindGuessYouLike for the same reason: that
        // method may run more than once.
        findViewById<RecyclerView>(R.id.guessYouLikeList)
            ?.addItemDecoration(SpacingItemDecoration(2f.dp, 12f.dp, 0))
        findViewById<TextView>(R.id.voucherTv)?.setOnClickListener { onVoucherClick?.invoke() }
        findViewById<TextView>(R.id.moreReviewsTv)?.setOnClickListener {
            onMoreReviewsClick?.invoke()
        }
    }

    // With a null bean nothing is rebound, yet setupBanner and bindReviews still run and work with
    // whatever imageUrls held from an earlier bind.
    fun bindGoodsInfo(d: QueryInfoBean?, shareImage: BannerImageLoader?) {
        goodsInfo = d
        if (d != null) {
            // The cover image always goes first, so banner position 0, the "1/N" counter and the
            // previewer start index all refer to the cover. Product images follow in list order.
            // The list is cleared first, so images from an earlier bind are not kept.
            imageUrls.clear()
            imageUrls.add(d.coverImage)
            // Entries without a file are skipped; a cover plus three image entries, one with a
            // null file, gives three URLs and a counter of "1/3".
            d.productImageDtoList?.forEach { it.file?.let(imageUrls::add) }
            // The countdown is shared with bindCountDown; whichever of the two runs last sets the
            // title and end time. A missing sellEndTime is passed as 0L.
            d.presellProductDTO?.let {
                findViewById<CountDownView>(R.id.countDownView)
                    ?.setLayoutRes(R.layout.include_spike_time_goods)
                findViewById<CountDownView>(R.id.countDownView)
                    ?.findViewById<TextView>(R.id.titleTV)?.text = d.presellProductDTO?.activeLabel
                findViewById<CountDownView>(R.id.countDownView)
                    ?.startCountDown(d.presellProductDTO?.sellEndTime ?: 0L)
                findViewById<CountDownView>(R.id.countDownView)?.makeVisible()
            }
            findViewById<TextView>(R.id.goodsNameTv)?.text = d.name

            // Add WebView to sellPointLayout
            findViewById<ViewGroup>(R.id.sellPointLayout)?.removeAllViews()
            // The layout was cleared just above, so a rebind replaces the WebView instead of
            // adding a second one; with no sell point it stays empty and infoLayout3 is hidden
            // further down.
            if (SpanUtils.isNotEmpty(d.sellPoint)) {
                val webView = HomeLayoutJumper.createWebView(context)
                // The HTML string is loaded with a null base URL and UTF-8 encoding, not fetched
                // from a URL.
                webView.loadDataWithBaseURL(null, d.sellPoint, "text/html", "UTF-8", null)
                findViewById<ViewGroup>(R.id.sellPointLayout)?.addView(webView)
            }

            // For discount "15" the label is "15% OFF"; when it is missing the text falls back to
            // "0% OFF", but the next line hides the view in that case.
            val discount = SpanUtils.orDefault(d.discount, "0") + "% OFF"
            findViewById<RoundTextView>(R.id.discountTv)?.text = discount
            (findViewById<RoundTextView>(R.id.discountTv)).toggleVisible(SpanUtils.isNotEmpty(d.discount))

            findViewById<TextView>(R.id.commentTv)?.text = d.comment

            d.quotaItemInfo?.let { quotaInfo ->
                val quotaTv = findViewById<TextView>(R.id.quotaTv)
                // Only timeType "0" to "3" select a format string; any other value leaves quotaTv
                // with its earlier text, while infoLayout2 is still shown because quotaItemInfo is
                // non-null.
                when (quotaInfo.timeType) {
                    "0" -> quotaTv?.text =
                        String.format(getString(R.string.goods_info_quota), quotaInfo.quota)

                    "1" -> quotaTv?.text =
                        String.format(getString(R.string.goods_info_quota_d), quotaInfo.quota)

                    "2" -> quotaTv?.text =
                        String.format(getString(R.string.goods_info_quota_w), quotaInfo.quota)

                    "3" -> quotaTv?.text =
                        String.format(getString(R.string.goods_info_quota_m), quotaInfo.quota)
                }
            }

            // One value drives both the bar and its label: stockProgress 40 sets the bar to 40 and
            // the label to the formatted string plus "%". The whole block is shown only when the
            // value is above 0.
            findViewById<ProgressBar>(R.id.stockProgressPb).progress = d.stockProgress
            findViewById<TextView>(R.id.seckillTv)?.text =
                String.format(getString(R.string.spike_progress), d.stockProgress) + "%"

            (findViewById<LinearLayout>(R.id.infoLayout1)).toggleVisible(SpanUtils.isNotEmpty(d.comment))
            (findViewById<LinearLayout>(R.id.infoLayout2)).toggleVisible(d.quotaItemInfo != null)
            (findViewById<LinearLayout>(R.id.infoLayout3)).toggleVisible(SpanUtils.isNotEmpty(d.sellPoint))
            (findViewById<LinearLayout>(R.id.seckillLayout)).toggleVisible(d.stockProgress > 0)

            findViewById<TextView>(R.id.sellNumberTagTv)?.text = SpanUtils.textOrDefault(d.sellNumberTag)

            // A missing stock shows as "Stok：0".
            findViewById<TextView>(R.id.stockTv)?.text = "Stok：" + SpanUtils.orDefault(d.stock, "0")

            findViewById<TextView>(R.id.goodsPriceTv)?.text = PriceFormatter.format(d.getSellPrice())
            findViewById<TextView>(R.id.marketPriceTv)?.apply {
                text = PriceFormatter.format(d.getMarketPrice())
                // The flags are assigned rather than or-ed, so any other paint flags on this view
                // are replaced by strike-through and anti-aliasing.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }

            // When productComments is null the header texts and rating bars keep their earlier
            // values, and the reviewsLayout check below hides the section because the null chain
            // is not true.
            d.productComments?.let { comments ->
                reviewsAdapter.setList(comments.commentVos)
                findViewById<TextView>(R.id.reviewsTv)?.text =
                    comments.productStarLevel.toString()
                findViewById<MaterialRatingBar>(R.id.ratingBarReviews)?.rating =
                    comments.productStarLevel
                findViewById<TextView>(R.id.reviewsCountTv)?.text =
                    "(" + comments.total + ")"

                // The second star display is hidden unless the star level is above 0.
                findViewById<TextView>(R.id.leaveTv)?.text =
                    comments.productStarLevel.toString()
                findViewById<MaterialRatingBar>(R.id.ratingBar)?.rating =
                    comments.productStarLevel
                (findViewById<TextView>(R.id.leaveTv)).toggleVisible(comments.productStarLevel > 0)
                (findViewById<MaterialRatingBar>(R.id.ratingBar)).toggleVisible(comments.productStarLevel > 0)
            }

            (findViewById<ConstraintLayout>(R.id.reviewsLayout)).toggleVisible(d.productComments?.commentVos?.isNotEmpty() == true)
            // TAG列表
            d.listTagsUrl?.let {
                // A null tag list leaves rvTag untouched; an empty list hides it. A non-empty list
                // gets a new adapter on every bind.
                val rvTag: RecyclerView? = findViewById(R.id.rvTag)
                rvTag?.toggleGone(it.isEmpty())
                if (it.isNotEmpty()) {
                    rvTag?.layoutManager = createHorizontalListLayoutManager(context)
                    val adapter = CommodityTagAdapter()
                    rvTag?.adapter = adapter
                    adapter.setList(it)
                }

            }

            val deliveryBuilder = StringBuilder()
            // Index of the last entry: for ["A","B","C"] it is 2, so newlines follow indexes 0 and
            // 1 and the text is "A\nB\nC" with no trailing newline. A null list gives -1, the loop
            // never runs and the text is empty.
            val typeSize = (d.expressTimeTypes?.size ?: 0) - 1
            d.expressTimeTypes?.forEachIndexed { index, s ->
                deliveryBuilder.append(s)
                if (index < typeSize) deliveryBuilder.append("\n")
            }
            findViewById<TextView>(R.id.deliveryLayout).text = deliveryBuilder
        }

        // These two run on every call, even with a null bean.
        setupBanner(shareImage)
        bindReviews()
    }

    fun bindBroadcast(cast: CommodityBroadCast?) {
        // A null broadcast changes nothing; an empty userLogo hides the image but the content text
        // is still set.
        cast ?: return
        if (TextUtils.isEmpty(cast.userLogo))
            findViewById<ImageView>(R.id.ivBroadcastImg)?.makeGone()
        else
            findViewById<ImageView>(R.id.ivBroadcastImg)?.apply {
                makeVisible()
                loadImageWithPlaceholder(cast.userLogo, R.drawable.icon_placeholder)
            }
        findViewById<TextView>(R.id.tvBroadcastContent)?.text = cast.content
    }

    // The counter is shown only when imageUrls has entries. A banner tap opens the previewer on
    // the full list at the tapped position, and the counter is reset to the first page, for
    // example "1/4".
    private fun setupBanner(shareImage: BannerImageLoader?) {
        (findViewById<RoundTextView>(R.id.imageCountTv)).toggleVisible(imageUrls.isNotEmpty())
        findViewById<Banner<String?, BannerImageLoader>>(R.id.photoBanner)?.setOnBannerListener { _, it ->
            ImagePreviewerActivity.startWithPosition(context, imageUrls, it)
        }
        // With a null shareImage the banner is given no images here, though the listeners below
        // are still set.
        shareImage?.showIn(findViewById<Banner<String?, BannerImageLoader>>(R.id.photoBanner), imageUrls)
        findViewById<Banner<String?, BannerImageLoader>>(R.id.photoBanner)?.addOnPageChangeListener(object :
            OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                updateImageCount(position)
            }
        })
        updateImageCount(0)
    }

    // The flag is set on the passed object even when it is not in the adapter. indexOf compares
    // with equals, and only a match at index 0 or above redraws a row.
    fun markCouponCollected(coupon: Coupon) {
        coupon.isCollected = true
        couponAdapter.data.indexOf(coupon).takeIf { it >= 0 }?.let { index ->
            couponAdapter.notifyItemChanged(index)
        }
    }

    // Banner positions start at 0, so page 0 of 4 shows "1/4".
    private fun updateImageCount(position: Int) {
        val text = "${position + 1}/${imageUrls.size}"
        findViewById<RoundTextView>(R.id.imageCountTv)?.text = text
    }

    // A null widget returns at once and leaves the countdown as it was. Unlike the presell path in
    // bindGoodsInfo, the view is made visible before its layout is set.
    fun bindCountDown(widget: QueryPromotionResult.CountDownWidget?) {
        val w = widget ?: return
        findViewById<CountDownView>(R.id.countDownView)?.makeVisible()
        findViewById<CountDownView>(R.id.countDownView)?.setLayoutRes(R.layout.include_spike_time_goods)
        findViewById<CountDownView>(R.id.countDownView)
            ?.findViewById<TextView>(R.id.titleTV)?.text = w.title
        findViewById<CountDownView>(R.id.countDownView)?.startCountDown(w.expireAt)
    }

    // Called on every bindGoodsInfo, so it reassigns the layout manager, adapter and child-click
    // listener each time. The tapped item's photos string is split on commas; imageIv2 opens the
    // previewer at 1, imageIv3 at 2, any other child at 0. For "a,b,c", tapping imageIv3 opens
    // "c".
    fun bindReviews() {
        // reviews
        findViewById<RecyclerView>(R.id.reviewsList)?.apply {
            isNestedScrollingEnabled = false
            layoutManager = createVerticalListLayoutManager(context)
            adapter = reviewsAdapter
            reviewsAdapter.setOnItemChildClickListener { _, v, position ->
                val item = reviewsAdapter.getItem(position)
                item?.let {
                    val photos = ArrayList<String>()
                    it.photos.split(",").apply {
                        val startPos = when (v.id) {
                            R.id.imageIv2 -> 1
                            R.id.imageIv3 -> 2
                            else -> 0
                        }

                        photos.addAll(this)
                        ImagePreviewerActivity.startWithPosition(context, photos, startPos)
                    }
                }
            }
        }
    }

    fun getReviewsLocation(): Int {
        // top is measured from the parent, not the screen, and is 0 before layout or when the view
        // is missing.
        return findViewById<ConstraintLayout>(R.id.reviewsLayout)?.top ?: 0
    }

    fun getImageView(): ImageView? {
        val banner = findViewById<Banner<*, *>>(R.id.photoBanner)
        // The safe cast yields null when the banner is missing or its current view is not an
        // ImageView.
        return banner?.currentImageView as? ImageView
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val sellPointView =
            findViewById<FrameLayout>(R.id.sellPointLayout)
        // Removing the WebView here means it must be created again by a later bindGoodsInfo call.
        sellPointView?.removeAllViews()
    }


    fun bindDetailImages(list: List<DetailImageDTO>?) {
        // A null or empty list returns before clearing, so images from an earlier call stay on
        // screen.
        if (list.isNullOrEmpty()) return

        findViewById<LinearLayout>(R.id.imageLayout)?.removeAllViews()
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Expanded mode inflates one row per image and loads each file into it.
        if (imagesExpanded) {
            list.forEach { image ->
                View.inflate(context, R.layout.sptpadapter, null).apply {
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    this.layoutParams = layoutParams
                    ImageLoader.loadImage(
                        context,
                        image.file,
                        imageView,
                        Int.MIN_VALUE,
                        Int.MIN_VALUE
                    )
                    this@GoodsDetailsInfoView.findViewById<LinearLayout>(R.id.imageLayout)?.addView(this)
                }
            }
        } else {
            // 预览模式
            val firstImage = list.getOrNull(0)
            // Preview mode shows only the first image; the more row appears only when the list has
            // more than one entry.
            View.inflate(context, R.layout.sptpadapter, null).apply {
                val imageView = findViewById<ImageView>(R.id.iv_image)
                val moreLayout = findViewById<View>(R.id.moreLayout)
                val expandBtn = findViewById<View>(R.id.imgMoreTv)

                moreLayout.toggleVisible(list.size > 1)

                // The tap sets the flag and calls this method again, which clears imageLayout and
                // takes the expanded branch with the same list.
                expandBtn.setOnClickListener {
                    imagesExpanded = true
                    bindDetailImages(list)
                }

                ImageLoader.loadImage(
                    context,
                    firstImage?.file,
                    imageView,
                    Int.MIN_VALUE,
                    Int.MIN_VALUE
                )
                this.layoutParams = layoutParams
                this@GoodsDetailsInfoView.findViewById<LinearLayout>(R.id.imageLayout)?.addView(this)
            }
        }
    }

    // The click listener is replaced on every call, and the section is hidden when the list is
    // null or empty.
    fun setActivities(list: List<Discount>?, onActivityClick: (Discount) -> Unit) {
        val rvActivities = findViewById<RecyclerView>(R.id.activityList)
        rvActivities?.let {
            it.layoutManager = createHorizontalListLayoutManager(it.context)
            it.adapter = discountAdapter
            discountAdapter.setList(list)

            discountAdapter.setOnItemClickListener { _, _, position ->
                onActivityClick(discountAdapter.getItem(position))
            }
        }

        (findViewById<LinearLayout>(R.id.activityLayout)).toggleVisible(list != null && list.isNotEmpty())
    }

    // The section is hidden for a null or empty list. A child tap reaches onCouponClick only after
    // checkLogin returns true, and does nothing while the callback is unset.
    fun setCouponData(list: List<Coupon>?) {
        (findViewById<LinearLayout>(R.id.voucherLayout)).toggleVisible(list != null && list.isNotEmpty())

        couponAdapter.setOnItemChildClickListener { _, _, position ->
            if (LoginManager.checkLogin(context)) {
                couponAdapter.getItem(position)?.also { coupon -> onCouponClick?.invoke(coupon) }
            }
        }

        couponAdapter.setList(list)
    }

    fun setOnCouponClickListener(onCouponClick: (Coupon) -> Unit) {
        this.onCouponClick = onCouponClick
    }

    fun setOnMoreReviewsClick(onMoreReviewsClick: () -> Unit) {
        this.onMoreReviewsClick = onMoreReviewsClick
    }

    fun setOnVoucherClick(onVoucherClick: () -> Unit) {
        this.onVoucherClick = onVoucherClick
    }

    // A null or empty list hides the section; a null list also leaves the RecyclerView with its
    // earlier adapter. Otherwise a new adapter is built on every call, its cart clicks go to
    // listener and item taps pass the item id to onGoodsClick.
    fun bindGuessYouLike(
        list: List<ProductListDTOs>?,
        onGoodsClick: (String?) -> Unit,
        listener: (Int?, String?, String?, ImageView?) -> Unit
    ) {
        (findViewById<LinearLayout>(R.id.guessYouLikeLayout)).toggleVisible(list != null && list.isNotEmpty())

        list?.also { items ->
            val adapter = ProductListAdapter(
                items, arrayOf("goodsDetails", "\u5546\u54c1\u8be6\u60c5", "\u731c\u4f60\u559c\u6b22"),
                tagSpanCount = 1, isMin = 0
            )
            findViewById<RecyclerView>(R.id.guessYouLikeList)?.also {
                it.layoutManager = createHorizontalListLayoutManager(it.context)
                it.adapter = adapter
            }
            adapter.setOnCartClickListener(listener)

            adapter.setOnItemClickListener { _, _, position ->
                onGoodsClick(adapter.getItem(position)?.id)
            }
        }

    }

    // Binds only the rounded image of each discount; a null item passes a null URL to
    // loadRoundedImage.
    private inner class DiscountAdapter :
        BaseAdapter2<Discount, BaseViewHolder>(R.layout.holder_item_goods_activity) {
        override fun convert(helper: BaseViewHolder, item: Discount?) {
            helper.getView<ImageView>(R.id.activityIv).loadRoundedImage(item?.img)
        }
    }
}
