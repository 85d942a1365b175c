/*
 * Binds each menu row: title and left icon, then either subject text or a right-side image chosen
 * by subjectType, the red dot flag, and a divider on every row but the last.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.MineItemBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 我的列表适配器
 */
class MineListAdapter(data: MutableList<MineItemBean>) : BaseAdapter2<MineItemBean, BaseViewHolder>(R.layout.mine_list_item, data) {

    override fun convert(helper: BaseViewHolder, bean: MineItemBean?) {
        try {
            helper.setText(R.id.tvTitle, bean?.title)
            ImageLoader2.load(context, bean?.icon, helper.getView(R.id.ivLeftIcon))
            // A null bean or a subjectType other than "1" or "2" leaves both right-side views as
            // the recycled row last set them.
            when (bean?.subjectType) {
                "1" -> {
                    helper.setVisible(R.id.tvSubject, true)
                    helper.setVisible(R.id.ivRightIcon, false)
                    helper.setText(R.id.tvSubject, bean.subject)
                }

                "2" -> {
                    helper.setVisible(R.id.tvSubject, false)
                    helper.setVisible(R.id.ivRightIcon, true)
                    ImageLoader2.loadImage(context, bean.subject, helper.getView(R.id.ivRightIcon))
                }
            }
            helper.setVisible(R.id.vRedDot, bean?.showRedDot ?: false)
            // With 5 items, position 4 equals size - 1, so only that row hides its divider.
            helper.setVisible(R.id.vDivider, helper.layoutPosition != data.size - 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
