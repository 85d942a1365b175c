/*
 * create builds the dialog only when at least one coupon or product exists, flattening both into
 * name/value pairs. show only stores the Callback and returns the same dialog, so the caller still
 * displays it. When the base class builds the view, initView hands the pairs to a vertical
 * RewardAdapter and wires the invite button and the close icon. The dialog is sized to the whole
 * screen.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.ProductData
import com.bravovel.freshstore.lib.base.entities.QueryCouponWhenEnterShopV2Result
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The home page's invite-reward popup: the coupons and products an invite earned, and a button
 * that asks for more invites (the Callback).
 */
class InviteRewardDialog : BaseDialogFragment2() {

    interface Callback {
        fun onInviteButtonClick()
    }

    companion object {
        /** Null when there is no reward to show. */
        fun create(
            couponList: List<QueryCouponWhenEnterShopV2Result.Coupon>?,
            productList: List<ProductData>?
        ): InviteRewardDialog? {
            // Both lists null or empty gives null, so callers can skip an empty popup; one
            // non-empty list is enough.
            if (couponList.isNullOrEmpty() && productList.isNullOrEmpty()) return null
            return InviteRewardDialog().apply {
                // Coupons come first, each as its name and promotion text. Products follow, each
                // as its name and formatted market price.
                couponList?.forEach { rewards.add(Pair(it.couponName, it.promotionDesc)) }
                productList?.forEach { rewards.add(Pair(it.productName, NumberUtils.formatPrice(it.marketPrice))) }
            }
        }
    }

    /**
     * Filled by create before any view exists, then handed to the adapter in initView.
     */
    private val rewards = mutableListOf<Pair<String?, String?>>()
    private var callback: Callback? = null

    /**
     * Returns this so the caller can chain its own showing of the dialog. Until this is called,
     * callback stays null.
     */
    fun show(callback: Callback): InviteRewardDialog {
        this.callback = callback
        return this
    }

    override fun getLayoutId() = R.layout.dialog_invite_reward

    /**
     * Width and height are both the full screen's, so the layout alone decides where the card
     * sits.
     */
    override fun getDialogWidth() = ScreenUtils.getScreenWidth()

    override fun getDialogHeight() = ScreenUtils.getScreenHeight()

    override fun getTheme() = R.style.dialog

    override fun initView(view: View) {
        super.initView(view)
        view.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            adapter = RewardAdapter().apply { setList(rewards) }
        }
        view.findViewById<View>(R.id.inviteButton).setOnClickListener {
            // The callback runs before the dialog is dismissed. It is skipped when show was never
            // given one.
            callback?.onInviteButtonClick()
            dismiss()
        }
        view.findViewById<View>(R.id.closeIv).setOnClickListener { dismiss() }
    }

    /** A reward's name and what it is worth. */
    class RewardAdapter : BaseAdapter2<Pair<String?, String?>, BaseViewHolder>(R.layout.holder_item_invite_reward) {
        /**
         * A null item sets both texts to null.
         */
        override fun convert(helper: BaseViewHolder, item: Pair<String?, String?>?) {
            helper.setText(R.id.nameTv, item?.first)
            helper.setText(R.id.amountTv, item?.second)
        }
    }
}
