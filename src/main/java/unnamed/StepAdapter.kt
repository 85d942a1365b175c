/*
 * Fills cook_step_item rows from recipe steps; the step number comes from the row's position, not
 * from the data, and a picture loads through ImageLoader2 only when the step has one.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A recipe's cooking steps in order: number, text and picture (hidden when there is none). */
class StepAdapter(data: MutableList<CookModel.CookStepDTOS>?) :
    BaseAdapter2<CookModel.CookStepDTOS, BaseViewHolder>(R.layout.cook_step_item, data) {

    override fun convert(helper: BaseViewHolder, item: CookModel.CookStepDTOS?) {
        // layoutPosition is zero-based, so the first row reads as step 1 through the
        // cook_step_number string.
        helper.setText(R.id.tv_step_sort, context.getString(R.string.cook_step_number, helper.layoutPosition + 1))
        helper.setText(R.id.tv_step_content, item?.stepContent)
        val picture = helper.getView<ImageView>(R.id.iv_step_picture)
        if (item?.stepPicture.isNotEmpty()) {
            picture.visibility = View.VISIBLE
            ImageLoader2.loadImage(context, item?.stepPicture, picture)
        } else {
            picture.visibility = View.GONE
        }
    }

    /** Replaces the steps shown; null shows none. */
    fun setSteps(steps: List<CookModel.CookStepDTOS>?) {
        // The numbers follow the new list's order, since they come from position.
        setList(steps)
    }
}
