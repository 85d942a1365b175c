/*
 * Shows a share dialog with a four-column grid of fixed chat and social platforms and a copy
 * button. When the share data carries cut info, it also shows a product card with prices, new-user
 * and old-user helper options, and a segmented price progress row. Callers build the dialog
 * through a newInstance factory, which fills the private fields before initView reads them to fill
 * the views and record analytics events. Picking a platform hands everything to ShareHelper and
 * then closes the dialog. A pre-draw listener writes the measured root height back into
 * dialogHeight so the window fits its content.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PriceSegments
import com.bravovel.freshstore.bean.ShareBean
import com.bravovel.freshstore.bean.ShareDataBean
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import kotlinx.android.synthetic.main.dialog_share.view.*

import org.json.JSONObject

class ShareDialog2 : BaseDialogFragment2() {
    /**
     * Zero means not yet measured. The value is internal so that ShareDialogPreDrawListener can
     * store the measured height here.
     */
    internal var dialogHeight = 0
    override fun getDialogHeight(): Int =
        if (dialogHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else dialogHeight
    private var shareContent: String? = null
    private var shareImageUrl: String? = null
    private var shareBitmap: Bitmap? = null
    private var sourceType: String? = null
    private var progressList: RecyclerView? = null
    private var shareData: ShareDataBean? = null
    private var newUserCutLayout: RoundLinearLayout? = null
    private var oldUserCutLayout: RoundLinearLayout? = null
    private val shareAdapter = ShareAdapter()
    private val progressAdapter = ProgressAdapter()
    /**
     * The value is 1 when the new-user cut layout is selected and 2 when the old-user one is. It
     * starts at 1.
     */
    private var userType = 1

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun getLayoutId(): Int = R.layout.dialog_share

    override fun initView(view: View) {
        super.initView(view)
        view.rootLayout.apply {
            // The listener measures rootLayout before the first draw and sets the window to that
            // width and height.
            viewTreeObserver?.addOnPreDrawListener(ShareDialogPreDrawListener(this, this@ShareDialog2))
        }

        // Logs that the dialog was opened, with the source type that newInstance set. It is null
        // when the caller gave none.
        SensorsDataAPI.sharedInstance().track("sharePlatformAlert", JSONObject().apply {
            put("source_type", sourceType)
        })
        progressList = view.progressList

        val orderInfoLayout: View? = view.orderInfoLayout
        val shareLayout1: View? = view.shareLayout1
        val shareLayout2: View? = view.shareLayout2
        newUserCutLayout = view.newUserCutLayout
        oldUserCutLayout = view.oldUserCutLayout
        newUserCutLayout?.setOnClickListener { onNewUserCutClick(it) }
        oldUserCutLayout?.setOnClickListener { onOldUserCutClick(it) }

        view.mRecyclerView.apply {
            // With four columns, the seven platforms below fill one row of four and a second row
            // of three.
            layoutManager = GridLayoutManager(this@ShareDialog2.context, 4)
            adapter = shareAdapter
        }
        val platformList = arrayListOf(
            ShareBean("Whatsapp", "com.whatsapp", R.drawable.icon_whatsapp),
            ShareBean("Facebook", "com.facebook.katana", R.drawable.icon_facebook),
            ShareBean("Instagram", "com.instagram.android", R.drawable.icon_instagram),
            ShareBean("Telegram", "org.telegram.messenger", R.drawable.icon_telegram),
            ShareBean("Messenger", "com.facebook.orca", R.drawable.icon_messenger),
            ShareBean("Twitter", "com.twitter.android", R.drawable.icon_twitter),
            ShareBean("Line", "jp.naver.line.android", R.drawable.icon_line)
        )
        view.copyTv.setOnClickListener { onCopyClick(it) }
        view.shareContentTv.text = shareContent
        view.closeIv.setOnClickListener { onCloseClick(it) }
        shareAdapter.setList(platformList)
        // Sends the tapped platform together with the stored text, image URL, source type and
        // bitmap, then dismisses the dialog whether or not sharing worked.
        shareAdapter.setOnItemClickListener { adapter, _, position ->
            val platform = shareAdapter.getItem(position)
            ShareHelper.shareToPlatform(
                platform,
                shareContent,
                shareImageUrl,
                sourceType,
                shareBitmap
            )
            dismiss()
        }
        // This block runs only when shareData has cutInfo, which is possible only through the
        // ShareDataBean factory. It switches from shareLayout1 to shareLayout2 and shows the order
        // card.
        shareData?.cutInfo?.let {
            val personPriceStr = PriceFormatter.format(it.subPrice)
            var cutHint = getString(R.string.bargain_order_info_4)
                .format(personPriceStr)
                .highlightSpans(
                    arrayOf(personPriceStr,
                    "FREE GIFT"),
                    color = R.color.color_FF6256,
                    isBold = true
                )
            view.goodsCutTv.text = cutHint
            cutHint = getString(R.string.bargain_order_info_5)
                .format(it.subPriceNeedNewUser.toString())
                .highlightSpans(arrayOf(it.subPriceNeedNewUser.toString(), "*Pengguna Baru"), color = R.color.color_722966, isBold = true)
            view.cutPriceHintTv1.text = cutHint
            // The third format argument joins the two counts, so 2 helped out of 5 gives "2/5".
            // That string is highlighted along with each number on its own.
            cutHint = getString(R.string.bargain_order_info_6)
                .format(
                    it.oldUserJoinMaxNum,
                    it.helpedOldUserCount,
                    "${it.helpedOldUserCount}/${it.oldUserJoinMaxNum}"
                )
                .highlightSpans(
                    arrayOf(it.oldUserJoinMaxNum.toString(),
                    it.helpedOldUserCount.toString(),
                    "${it.helpedOldUserCount}/${it.oldUserJoinMaxNum}",
                    "*Pengguna Lama"),
                    color = R.color.color_597024,
                    isBold = true
                )
            view.cutPriceHintTv2.text = cutHint
            orderInfoLayout?.makeVisible()
            shareLayout1?.makeGone()
            shareLayout2?.makeVisible()
            view.findViewById<ImageView>(R.id.goodsIv).loadRoundedImage(it.productPhoto, 8f)
            val priceTv = view.priceTv
            view.nameTv?.let { nameTv ->
                nameTv.text = it.productName
            }

            priceTv?.let { tv ->
                tv.text = PriceFormatter.format(it.orginPrice)
            }
            // strike through the original price
            priceTv?.paint?.apply {
                // Assigning the flags replaces every flag the paint had before with only
                // strike-through and anti-alias.
                flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            view.cutPriceTv1.text = PriceFormatter.format(it.newUserCutPrice)
            view.cutPriceTv2.text = PriceFormatter.format(it.olcUserCutPrice)
            view.goodsCutProgress.progress = NumberUtils.parseIntSafe(it.priceProgress?.showProgress)

            // The span count equals the number of segments, so all segments sit in one row. For
            // example, 4 segments give 4 columns. With no segments, the list gets no adapter or
            // data.
            val size = it.priceProgress?.priceSegments?.size ?: 0
            if (size > 0) {
                progressList?.apply {
                    layoutManager = GridLayoutManager(context, size)
                    adapter = progressAdapter
                }
                progressAdapter.setNewData(it.priceProgress?.priceSegments)
            }
        }
    }

    private fun onNewUserCutClick(view: View) {
        userType = 1
        updateUserTypeSelection()
    }

    private fun onOldUserCutClick(view: View) {
        userType = 2
        updateUserTypeSelection()
    }

    /**
     * Clears the stroke on both layouts before setting the stroke on the selected one, so exactly
     * one is outlined. It then logs the user type as source_type.
     */
    fun updateUserTypeSelection() {
        oldUserCutLayout.setLayoutHighlight(false)
        newUserCutLayout.setLayoutHighlight(false)
        when (userType) {
            1 -> newUserCutLayout.setLayoutHighlight(true)
            2 -> oldUserCutLayout.setLayoutHighlight(true)
        }
        SensorsDataAPI.sharedInstance().track("promotShareUserValueButtonClick", JSONObject().apply {
            put("source_type", userType)
        })
    }

    /**
     * Shows the highlight with a colorPrimaryDark stroke and removes it with a transparent stroke.
     * A null layout is left alone.
     */
    fun RoundLinearLayout?.setLayoutHighlight(isHighlight: Boolean) {
        isHighlight.yes {
            this?.getDelegate()?.let {
                it.setStrokeColor(DeviceUtils.instance.getColor(R.color.colorPrimaryDark))
            }
        }.otherwise {
            this?.getDelegate()?.setStrokeColor(
                DeviceUtils.instance.getColor(
                    R.color.transparent
                )
            )
        }
    }

    private fun onCopyClick(view: View?) {
        val data = shareData
        SensorsDataAPI.sharedInstance().track("copyClickOnSharePage", JSONObject().apply {
            // Sends 1 when the share data has cut info and 0 otherwise.
            put("current_channel", if (data?.cutInfo == null) 0 else 1)
        })
        // Copies the share text, or falls back to the image URL when the text is empty.
        ClipboardUtils.copyText(
            if (shareContent.isNotEmpty()) shareContent else shareImageUrl
        )
        ToastHelper.show(getString(R.string.sailors_shop_order_copy_order_no_success))
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * adapter 分享到
     */
    inner class ShareAdapter :
        BaseAdapter2<ShareBean, BaseViewHolder>(R.layout.holder_item_share) {
        override fun convert(helper: BaseViewHolder, item: ShareBean?) {
            helper.setText(R.id.shareNameTv, item?.platform)
            item?.let {
                (helper.getView(R.id.shareIconIv) as ImageView).setImageResource(it.icon)
            }
        }
    }

    /**
     * Draws each price segment as its price label plus a progress icon. The first segment's icon
     * is hidden, and the last one always shows ic_share_pro_3.
     */
    inner class ProgressAdapter :
        BaseAdapter2<PriceSegments, BaseViewHolder>(R.layout.holder_item_share_progress) {
        override fun convert(helper: BaseViewHolder, item: PriceSegments?) {
            val isGone = helper.adapterPosition == 0
            val last = helper.adapterPosition == data.size - 1
            // Only the first segment hides its icon.
            helper.setGone(R.id.iconIv, isGone)
            helper.setText(R.id.nameTv, (item?.price).toString())
            // Shows ic_share_pro_1 for a full segment and ic_share_pro_2 otherwise, but the last
            // position overrides both. With 3 segments where all are full, position 1 shows pro_1
            // and position 2 shows pro_3.
            helper.setImageResource(R.id.iconIv, when {
                item?.full == true -> R.drawable.ic_share_pro_1
                else -> R.drawable.ic_share_pro_2
            }.run {
                if (last) R.drawable.ic_share_pro_3 else this
            })
        }
    }

    companion object {

        @JvmOverloads
        fun newInstance(shareData: ShareDataBean?, shareImgUrl: String?, bitmap: Bitmap? = null): ShareDialog2 {
            val dialog = ShareDialog2()
            dialog.shareContent = shareData?.shareContent
            dialog.shareImageUrl = shareImgUrl
            dialog.shareData = shareData
            dialog.shareBitmap = bitmap
            dialog.sourceType = shareData?.sourceType
            return dialog
        }

        /**
         * This factory has no ShareDataBean, so the dialog never shows the cut-info section and
         * the copy event reports channel 0.
         */
        @JvmOverloads
        fun newInstance(shareContent: String?, shareImgUrl: String?, sourceType: String? = null, bitmap: Bitmap? = null): ShareDialog2 {
            val dialog = ShareDialog2()
            dialog.shareContent = shareContent
            dialog.shareImageUrl = shareImgUrl
            dialog.sourceType = sourceType
            dialog.shareBitmap = bitmap
            return dialog
        }
    }
}
