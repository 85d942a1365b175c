/*
 * Draws each label as a star whose lit state and caption come from its row position and the
 * current rating.
 */
package unnamed

import android.view.View
import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The stars of a rating, one per label (worst to best): the stars up to the rating given with
 * setRating are lit, and the rated star shows its label.
 */
class StarAdapter : BaseAdapter2<String, BaseViewHolder>(R.layout.item_star) {
    private var rating = 0

    override fun convert(helper: BaseViewHolder, item: String) {
        val position = helper.bindingAdapterPosition
        // With rating 3, positions 0 to 2 are lit and only position 2 shows its label; rating 0
        // lights none and labels none.
        helper.getView<View>(R.id.ivStar).isSelected = position < rating
        helper.setText(R.id.tvStarLabel, if (position == rating - 1) item else "")
    }

    /** Lights the first rating stars (1 to 5; 0 none). */
    fun setRating(rating: Int) {
        this.rating = rating
        notifyDataSetChanged()
    }
}
