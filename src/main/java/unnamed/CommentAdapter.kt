/*
 * Binds product reviews into list rows: the unit and quantity, the rating, the avatar, the date,
 * the phone, the text and up to three photos. Taps on the photo views are passed to the
 * item-child-click listener that the hosting screen sets.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.widget.ImageView
import android.widget.RatingBar
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommentVos

class CommentAdapter :
    BaseAdapter2<CommentVos, BaseViewHolder>(R.layout.holder_item_goods_evaluate) {

    init {
        // Registering these ids makes taps on the three photos reach setOnItemChildClickListener
        // instead of the whole-row click.
        addChildClickViewIds(R.id.imageIv1, R.id.imageIv2, R.id.imageIv3)
    }

    override fun convert(helper: BaseViewHolder, item: CommentVos?) {
        val imageIv1 = helper.getView<ImageView>(R.id.imageIv1)
        val imageIv2 = helper.getView<ImageView>(R.id.imageIv2)
        val imageIv3 = helper.getView<ImageView>(R.id.imageIv3)

        item?.run {
            // This reads, for example, "500g X3". It is hidden when productNum is 0 or negative.
            helper.setText(R.id.unitAlainTv, "$unitAlain X$productNum")
            helper.setVisible(R.id.unitAlainTv, productNum > 0)

            helper.getView<RatingBar>(R.id.ratingBar).rating = level

            val avatarIv = helper.getView<ImageView>(R.id.avatarIv)
            avatarIv.loadRoundedImage(this.userPhoto)

            helper.setText(R.id.dateTv, commentTime)
            helper.setText(R.id.userPhoneTv, userPhone)
            helper.setText(R.id.infoTv, comment)

            // When photos is null or empty the image views are not reloaded. Hiding their
            // container keeps the row from showing them.
            helper.setVisible(R.id.imageLayout, !photos.isNullOrEmpty())
            photos?.takeIf { !it.isNullOrEmpty() }?.let {
                // photos is a comma-separated list, and only its first three entries are shown.
                // For example, "a,b" leaves url3 null, so imageIv3 is gone.
                val photoList = it.split(",")
                val url1: String? = photoList.getOrNull(0)
                val url2: String? = photoList.getOrNull(1)
                val url3: String? = photoList.getOrNull(2)
                imageIv1.loadRoundedImage(url1, 8f)
                imageIv2.loadRoundedImage(url2, 8f)
                imageIv3.loadRoundedImage(url3, 8f)

                helper.setGone(R.id.imageIv1, url1.isNullOrEmpty())
                helper.setGone(R.id.imageIv2, url2.isNullOrEmpty())
                helper.setGone(R.id.imageIv3, url3.isNullOrEmpty())
            }
        }
    }
}
